/*
 * Declares an empty public class with no fields or methods.
 */
package ogms.io;

public class SaveToXML {

}
