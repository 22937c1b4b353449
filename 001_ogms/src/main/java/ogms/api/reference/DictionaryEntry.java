package ogms.api.reference;

import ogms.api.util.NameValuePair;

import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;

/**
 * A name-value pair in a dictionary that can be flagged as a "stand-alone code" [isCode] or a value.
 */
public class DictionaryEntry extends NameValuePair implements Comparable, FlexibleAttribution {
	
	private boolean isCode = false;
	private AuxiliaryAttributes auxiliaryAttributes;

	public DictionaryEntry(String name, String value) {
		super(name,value);
	}
	
	public DictionaryEntry() {
		super();
	}

	@Override
	public String toString() {
		// isCode decides which part leads. For example, name "CL" with value "Clay" gives "CL -
		// Clay" as a code and "Clay - CL" otherwise. Listing searches match against this text.
		if (isCode) 
			return getName() + " - " + getValue();
		else
			return getValue() + " - " + getName();
	}

	public String displayEntryString() {
		if (isCode) 
			return getName() + " (" + getValue() + ")";
		else
			return getValue() + " (" + getName() + ")";
	}
	
	public void setCode(boolean isCode) {
		this.isCode = isCode;
	}
	
	public boolean isCode() {
		return isCode;
	}

	/**
	 * Returns the result of a String based comparison of the description within the DictionaryEntry<br>
	 * i.e. the return result depends on the String comparison of the getValue() member field
	 */
	@Override
	public int compareTo(Object o) {
		// Throws ClassCastException for anything that is not an entry. Orders by value, unlike
		// DictionaryEntryComparator, which orders by name.
		DictionaryEntry other = (DictionaryEntry) o;
		return getValue().compareTo(other.getValue()); 
  }

	@Override
	public AuxiliaryAttributes getAuxiliaryAttributes() {
		// Created on first access, so callers never get null.
		if (this.auxiliaryAttributes == null) {
			this.auxiliaryAttributes = new AuxiliaryAttributes();
		}
		return this.auxiliaryAttributes;
	}
	
}
