/*
 * Declares an empty class with no members of its own.
 */
package ogms.api.stratigraphy;

public class StratEntityType
{
}
