/*
 * Wraps one AuxiliaryAttributes holder behind a private constructor, so instances come only from
 * newInstance and the holder is never replaced.
 */
package uk.ac.draviren.squirrel.api.metadata;

public class GenericAttributedObject implements FlexibleAttribution {

	private AuxiliaryAttributes attrs = new AuxiliaryAttributes();
	private GenericAttributedObject(){}
	public static GenericAttributedObject newInstance()
	{
		return new GenericAttributedObject();
	}

	public AuxiliaryAttributes getAuxiliaryAttributes() {
		return attrs;
	}

}
