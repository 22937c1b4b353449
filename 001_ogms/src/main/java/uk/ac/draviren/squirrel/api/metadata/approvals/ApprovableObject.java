/*
 * Declares no methods, so implementing it only tags a type.
 */
package uk.ac.draviren.squirrel.api.metadata.approvals;

public interface ApprovableObject {


}
