/*
 * Lists the roles an imported column can play; each constant holds a display label, and toString
 * returns that label instead of the constant name.
 */
package uk.ac.draviren.squirrel.api.io;

/**
 * Options for roles of columns.
 */
public enum ImportFieldType
{

  IGNORE_FIELD("IGNORE"),
  ID_FIELD("ID Field"),
  X_FIELD("X"),
  Y_FIELD("Y"),
  GL_FIELD("Ground Level"),
  FROM_FIELD("From Depth"),
  TO_FIELD("To Depth"),
  BH_FIELD("Borehole Attribute"),
  LOG_FIELD("Geology Log Attribute"),
  INSITU_FIELD("In-Situ Test Attribute"),
  LAB_FIELD("Lab Test Attribute");

  private String label;

  ImportFieldType(String str)
  {
    label = str;
  }

  public String getLabel()
  {
    return label;
  }

  public String toString()
  {
    return getLabel();
  }
}
