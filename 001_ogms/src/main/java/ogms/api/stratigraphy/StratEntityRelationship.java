/*
 * Declares an empty class; it holds no state or behaviour.
 */
package ogms.api.stratigraphy;

public class StratEntityRelationship
{
}
