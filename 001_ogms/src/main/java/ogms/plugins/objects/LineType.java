package ogms.plugins.objects;

/**
 * The kinds of line SimpleCrossSection.addLine can create. SimpleLine records one of them as its
 * type.
 */
public enum LineType {
	
	 /**...a  line type for Cross Section Correlation Line */
	 CORRELATION_LINE,
	 /**...a  line type for Cross Section Fault Stick */
	 FAULT_STICK,
	 /**....a  line type for Cross Section Profile Line */
	 PROFILE;

}
