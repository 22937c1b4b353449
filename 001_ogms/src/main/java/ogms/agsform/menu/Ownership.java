/*
 * Two ownership choices, OWNER and PERMISSION, with no other data.
 */
package ogms.agsform.menu;

public enum Ownership {
	OWNER, PERMISSION;
}
