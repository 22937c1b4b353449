/*
 * Converts between an attribute type with two parent values and the text form
 * TYPE(Interpretation:valueA/valueB). For example, "Lith(Interpretation:A/B)" parses to type
 * "Lith" with values "A" and "B", and toString rebuilds that same text.
 */
package ogms.porcupine.uicomponents;

import java.util.ArrayList;
import java.util.List;

import ogms.api.util.NameValuePair;

import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeLog;

/**
 * String representation of the BoreholeDownhole attributes
 */
public class BoreholeDownholeAttributeString {
	public String attributeType = null;
	final char openBracket = '(';
	final char closedBracket = ')';
	final char semicolon= ':';
	final char forwardSlash= '/';
	final String stringA = "Interpretation";
	public List<NameValuePair> parentIdentifyingAttributes = null;
	
	public BoreholeDownholeAttributeString(String attributeType, List<NameValuePair> parentIdentifyingAttributes){
		this.attributeType=attributeType;
		this.parentIdentifyingAttributes=parentIdentifyingAttributes;
	}
	
	/**
	 * Without '(' the whole string is the type and parentIdentifyingAttributes stays null.
	 */
	public BoreholeDownholeAttributeString(String constructedString){
		//String has the form 
		//TYPE(Interpretation:valueA/valueB)
		boolean hasParentAttributes = constructedString.indexOf(this.openBracket) >= 0;
				
		attributeType = hasParentAttributes?
				constructedString.substring(0,constructedString.indexOf(openBracket)): 
					constructedString.substring(0);
		
		//parse parent attributes
		if (hasParentAttributes){
			// Splits on the first ':', '/' and ')' in the string. Any earlier occurrence of one of
			// these shifts the bounds.
			String valueA = constructedString.substring(constructedString.indexOf(semicolon)+1, constructedString.indexOf(forwardSlash));
			String valueB = constructedString.substring(constructedString.indexOf(forwardSlash)+1, constructedString.indexOf(closedBracket));
			parentIdentifyingAttributes = new ArrayList<NameValuePair>();
			// The values are paired with the first two labels from BoreholeLog, in that order.
			parentIdentifyingAttributes.add(new NameValuePair(BoreholeLog.THEWHOANDWHYATTRIBUTELABELS[0], valueA));
			parentIdentifyingAttributes.add(new NameValuePair(BoreholeLog.THEWHOANDWHYATTRIBUTELABELS[1], valueB));
		}
	}
	
	public String toString(){
		String attTypeString = attributeType;
		// Reads entries 0 and 1 of the list, so a non-null list needs at least two entries.
		if (parentIdentifyingAttributes!=null){
			attTypeString+=openBracket
			+stringA +semicolon
			+parentIdentifyingAttributes.get(0).getValue()
			+forwardSlash+
			parentIdentifyingAttributes.get(1).getValue()
			+closedBracket;
		}
		return attTypeString;
	}
}
