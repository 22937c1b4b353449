/*
 * Lists the two resource kinds a workspace configuration can hold.
 */
package ogms.context;

public enum WorkspaceObjectType
{
	GRID, DICTIONARY;
}
