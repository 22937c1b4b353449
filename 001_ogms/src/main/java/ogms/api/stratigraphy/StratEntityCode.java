/*
 * Declares an empty class with no fields, constructors or methods.
 */
package ogms.api.stratigraphy;

public class StratEntityCode
{
}
