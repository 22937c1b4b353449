/*
 * Holds an empty main method, so running it does nothing.
 */
package ogms.net.wms.test;

public class WMSResourceTest
{
	public static void main (String[] args)
	{
	}
}
