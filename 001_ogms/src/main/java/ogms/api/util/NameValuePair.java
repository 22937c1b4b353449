package ogms.api.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;

/**
 * A name with a string value. The value may hold a list of values joined by
 * {@link AuxiliaryAttributes#LIST_DELIMITER_VALUE}.
 */
public class NameValuePair {

	private String name;
	private String value;

	public NameValuePair() {
	}

	public NameValuePair(String name) {
		this.name = name;
	}

	public NameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * @return The values held in the value string, in order; empty if there is no value.
	 */
	public List<String> getValueAsList() {
		if (value == null || value.isEmpty()) {
			return new ArrayList<String>();
		}
		return new ArrayList<String>(Arrays.asList(value.split(AuxiliaryAttributes.LIST_DELIMITER_VALUE, -1)));
	}

	/**
	 * Same as {@link #getValueAsList()}.
	 */
	public List<String> getValuesFromStringAsList() {
		return getValueAsList();
	}

	/**
	 * Appends a value to the list; the first value added to an empty pair becomes the whole value.
	 */
	public void addValueToList(String valueToAdd) {
		if (value == null || value.isEmpty()) {
			value = valueToAdd;
		} else {
			value = value + AuxiliaryAttributes.LIST_DELIMITER_VALUE + valueToAdd;
		}
	}

	/**
	 * Replaces the value with the given values joined by the list delimiter.
	 */
	public void setListOfStrings(List<String> values) {
		value = String.join(AuxiliaryAttributes.LIST_DELIMITER_VALUE, values);
	}

	/**
	 * @return " [name:value] ", the form used in labels.
	 */
	public String nameValueToString() {
		return " [" + name + ":" + value + "] ";
	}

	/**
	 * @param ignoreNullValues If true a pair without a value gives an empty string.
	 * @return The label form of this pair, see {@link #nameValueToString()}.
	 */
	public String toString(boolean ignoreNullValues) {
		if (ignoreNullValues && value == null) {
			return "";
		}
		return nameValueToString();
	}

	public String getShortToString(boolean ignoreNullValues) {
		return toString(ignoreNullValues);
	}

	public String toString() {
		return name + "=" + value;
	}
}
