/*
 * Manual check of AuxiliaryAttribute.getValueAsFloat: builds an attribute whose value is the
 * non-numeric text "ABC", prints the attribute, then prints the float result or a NULL message.
 */
package uk.ac.draviren.squirrel.api.metadata.tests;

import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;

public class AuxiliaryAttributeValueAsFloatTest 
{
	public static final void main(String[] args)
	{
		AuxiliaryAttribute aa = new AuxiliaryAttribute();
		aa.setName("FloatValueCollectionTest");
		aa.setValue("ABC");
		aa.setDescription("TestMulti-float value");
		
		System.out.print(aa.toString() + "\n\n");
		
		if(aa.getValueAsFloat() != null)
		{
			System.out.print("Value returned from float value as average is: " + aa.getValueAsFloat().toString() + "\n");
		}
		else
		{
			System.out.print("Value returned from float value as average is NULL");
		}
	}
}
