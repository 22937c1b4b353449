/*
 * Provides a program entry point whose main method does nothing and returns at once.
 */
package ogms.crypt;

public class EncryptTest {

	public static void main( String []args ){
	}

}
