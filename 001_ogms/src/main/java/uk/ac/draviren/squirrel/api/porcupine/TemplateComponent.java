package uk.ac.draviren.squirrel.api.porcupine;

import java.util.ArrayList;
import java.util.List;

/**
 * A header or footer region of a {@link Template}, laid out as a table of fields.
 */
public class TemplateComponent {
  
  private int numColumns;
  
  private int numRows;
  
  /**
   * Fields are held row by row, so cell (r, c) sits at index c + r * numColumns. The list is
   * expected to hold numRows * numColumns entries.
   */
  private List<TemplateField> fieldControl;
  
  private TemplateDimension height;
  
  private boolean border;
  
  
  /**
   * @return the numColumns
   */
  public int getNumColumns() {
    return numColumns;
  }

  /**
   * @param numColumns the numColumns to set
   */
  public void setNumColumns(int numColumns) {
    this.numColumns = numColumns;
  }

  /**
   * @return the numRows
   */
  public int getNumRows() {
    return numRows;
  }

  /**
   * @param numRows the numRows to set
   */
  public void setNumRows(int numRows) {
    this.numRows = numRows;
  }

  public TemplateDimension getHeight() {
      return height;
  }

  public void setHeight(String height) {
      this.height = new TemplateDimension(height);
  }

  public boolean hasBorder() {
      return border;
  }

  public void setBorder(boolean border) {
      this.border = border;
  }
  
  /**
   * Re-initialise the fields TemplateField list. The fields argument should contain a list of the field names
   * present in the project data, as the names will link to actual borehole data fields.  The list
   * should be in the order that it is to be presented by default, with the intention that the user
   * can re-order them manually.
   */
  public void initialiseFieldControl(List<String> fields)
  {
    // Appends to any existing fields without clearing them, and each title starts as the field
    // name. fields must not be null.
    if (fieldControl == null)
    {
      fieldControl = new ArrayList<TemplateField>();
    }
    
    TemplateField tempHF;
    for (String field : fields)
    {
      tempHF = new TemplateField();
      tempHF.setFieldName(field);
      tempHF.setTitle(field);
      fieldControl.add(tempHF);
    }
  }
  
  public List<TemplateField> getFields()
  {
    return this.fieldControl;
  }
  
  public void setFields(List<TemplateField> f)
  {
    this.fieldControl = f;
  }
  
  public TemplateField getField(int r, int c)
  {
    System.out.println("Getting field at r/c " + r + "," + c);
    // With 3 columns, row 1 column 2 is index 5. An index past the end gives null, and a negative
    // one makes the list throw.
    int indexPos = c + (r * this.numColumns);
    System.out.println("The requested field is at position " + indexPos + " in the fields list");
    
    if (indexPos < this.fieldControl.size())
    {
      return this.fieldControl.get(indexPos);
    }
    else
    {
      return null;
    }
  }
  
  public boolean isFieldNull(int r, int c)
  {
    // The cell must exist, since getField returns null past the end of the list. Placeholder cells
    // report true.
    if (getField(r,c).getFieldName() == null)
    {
      return true;
    }
    else
    {
      return false;
    }
  }
  
  //a null argument adds an empty placeholder field
  public void addField(TemplateField tHF) {
    
    if (this.fieldControl == null)
    {
      this.fieldControl = new ArrayList<TemplateField>();
    }
    
    if (tHF == null)
    {
      tHF = new TemplateField();
      tHF.setFieldName(null);
    }
    
    this.fieldControl.add(tHF);
  }
  
  public void insertField(String fieldName, String title, int row, int col) {
    // Field names are unique ignoring case, so a duplicate is reported and skipped. title must not
    // be null, and an empty title falls back to the field name.
    if (findField(fieldName) != null)
    {
      System.out.println("Cannot add field:" + fieldName + " - already exists");
      return;
    }
    
    TemplateField newTHF = new TemplateField();
    newTHF.setFieldName(fieldName);
    if (!(title.equals("")))
    {
      newTHF.setTitle(title);
    }
    else
    {
      newTHF.setTitle(fieldName);
    }
    // The insert index is col + row * numColumns, matching getField. The field list must already
    // exist and be at least that long.
    int position = col + (row * this.numColumns);
    this.fieldControl.add(position, newTHF);
  }
  
  private TemplateField findField(String fieldName)
  {
    if (this.fieldControl != null)
    {
      for (TemplateField tHF : fieldControl)
      {
        if (tHF.getFieldName() != null && tHF.getFieldName().equalsIgnoreCase(fieldName))
        {
          return tHF;
        }
      }
    }
    
    return null;
  }
  
  public void removeField(String fieldName)
  {
    TemplateField tHF = findField(fieldName);
    if (tHF != null)
    {
      fieldControl.remove(tHF);
    }
    else
    {
      System.out.println("Field:" + fieldName + " does not exist - not removed");
    }
    
  }
  
  /**
   * Create a copy of this {@link TemplateComponent}.
   * @param type 'H' for a header copy, anything else for a footer copy.
   * @return a copy of this {@link TemplateComponent}.
   */
  protected TemplateComponent copy(char type) {
	  TemplateComponent newTC;
	  // With 'H' this object must be a TemplateHeader, and otherwise a TemplateFooter, or the
	  // casts below throw.
	  if (type == 'H') {
		  newTC = new TemplateHeader();
	  } else {
		  newTC = new TemplateFooter();
	  }
	  
	  //Do common elements...
	  newTC.setBorder(this.hasBorder());
	  newTC.setHeight(this.getHeight().toString());
	  newTC.setNumColumns(this.getNumColumns());
	  newTC.setNumRows(this.getNumRows());
	  
	  //now do header/footer specifics...
	  if (newTC instanceof TemplateHeader) {
		  ((TemplateHeader)newTC).setLogoFilePath(((TemplateHeader)this).getLogoFilePath());
		  if (((TemplateHeader)this).getLogoWidth() != null) {
			  ((TemplateHeader)newTC).setLogoWidth(((TemplateHeader)this).getLogoWidth().toString());
		  }
		  if (((TemplateHeader)this).getTitleWidth() != null) {
			  ((TemplateHeader)newTC).setTitleWidth(((TemplateHeader)this).getTitleWidth().toString());
		  }
		  if (((TemplateHeader)this).getTitleHeight() != null) {
			  ((TemplateHeader)newTC).setTitleHeight(((TemplateHeader)this).getTitleHeight().toString());
		  }
		  if (((TemplateHeader)this).getTitleString() != null) {
			  ((TemplateHeader)newTC).setTitleString(((TemplateHeader)this).getTitleString());
		  }
	  }
	  if (newTC instanceof TemplateFooter) {
		  if (((TemplateFooter)this).hasLabel()) {
			  ((TemplateFooter) newTC).setLabel(((TemplateFooter)this).getLabel());
		  }
	  }
	  
	  // With no source fields the copy's field list stays null.
	  if (this.getFields() != null && this.getFields().size() > 0) {
		  //Handles fields data
		  TemplateField newTHF;
		  for (TemplateField tf : this.getFields()) {
			  newTHF = tf.copy();
			  newTC.addField(newTHF);
		  }
		  return newTC;
	  } else {
		  //if fields is empty or has nothing in, just return newTC.
		  return newTC;
	  }	  
  }

  
  /**
   * Add a row to the [header/footer] template table
   */
  public void addRow() {
    // The new row's placeholders go at the end of the list, which in row order is the new last
    // row.
    this.setNumRows(this.getNumRows() + 1);
    
    //add n new fields to the fields list where n is the number of columns
    for (int i = 0; i < getNumColumns(); i++)
    {
      this.addField(null);
    }
  }
  
  /**
   * Remove a row from the [header/footer] template table
   */
  public void removeRow() {
    this.setNumRows(this.getNumRows() - 1);
    
    //keep only the first rows * columns fields
    List<TemplateField> fieldsTMP = new ArrayList<TemplateField>();
    
    // Requires at least numRows * numColumns fields. At zero rows or fewer the list ends up empty.
    for (int i = 0; i < (this.getNumRows() * this.getNumColumns()); i++)
    {
      fieldsTMP.add(this.fieldControl.get(i));
    }
    
    fieldControl = fieldsTMP;
    
  }
  
  /**
   * Add a column to the [header/footer] template table
   */
  public void addColumn() {
    this.setNumColumns(this.getNumColumns() + 1);
    
    //add r new fields to the fields list where r is the number of rows
    for (int i = 0; i < getNumRows(); i++)
    {
      // Each placeholder is moved to the end of its row, keeping the list size at rows * columns.
      this.addField(null);
      this.fieldControl.add((i + 1) * getNumColumns() - 1, this.fieldControl.remove(this.fieldControl.size() - 1));
    }
  }
  
  /**
   * Remove a column from the [header/footer] template table
   */
  public void removeColumn() {
    this.setNumColumns(this.getNumColumns() - 1);
    
    //keep the first columns fields of each row
    List<TemplateField> fieldsTMP = new ArrayList<TemplateField>();
    
    // Skips the last cell of each row, using the previous row width as the stride.
    for (int i = 0; i < (this.getNumRows() * this.getNumColumns()); i++)
    {
      fieldsTMP.add(this.fieldControl.get((i / this.getNumColumns()) * (this.getNumColumns() + 1) + (i % this.getNumColumns())));
    }
    
    fieldControl = fieldsTMP;
    
  }
  
}
