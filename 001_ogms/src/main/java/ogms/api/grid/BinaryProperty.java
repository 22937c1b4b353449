/*
 * A grid property definition for true or false cells, stored as one byte each and labelled BINARY.
 */
package ogms.api.grid;

public class BinaryProperty extends GridPropertyDefinition {

	public static final short FALSE = 0;
	public static final short TRUE = 1;
	
	public long getByteSize() {
		return 1;
	}

	public String toString() {
		return getName() + "   [BINARY]";
	}
	
	@Override
	public String getTypeAsString() {
		return "BINARY";
	}
}
