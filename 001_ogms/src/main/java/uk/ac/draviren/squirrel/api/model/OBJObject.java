package uk.ac.draviren.squirrel.api.model;

import java.io.File;

import uk.ac.draviren.squirrel.api.io.Writable;
import uk.ac.draviren.squirrel.api.metadata.Named;
import uk.ac.draviren.squirrel.api.session.Layerable3D;

/**
 * Simple method for holding a reference to an OBJ file - we're not doing much
 * here in terms of size!
 */
public class OBJObject implements Layerable3D, Named, Writable
{

  /**
   * Holds only a file reference and a name; the file contents are never read here.
   */
  private String name;

  private File obj;

  /**
   * Simple method to hold an OBJ File in memory - not doing much with it.
   * Simply allows a reference to be held.
   * 
   * @param shapeFile
   */
  public OBJObject(File shapeFile)
  {
    // The name is taken from the file name. A null file throws NullPointerException here.
    setName(shapeFile.getName());
    setObj(shapeFile);
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public File getObj()
  {
    return obj;
  }

  public void setObj(File obj)
  {
    this.obj = obj;
  }
  
  public String toString()
  {
    return getName();
  }

  /* (non-Javadoc)
   * @see uk.ac.draviren.squirrel.api.session.Layerable#getLayerLabel()
   */
  @Override
  public String getLayerLabel()
  {
    return getName();
  }

  /* (non-Javadoc)
   * @see uk.ac.draviren.squirrel.api.session.Layerable#getLayerType()
   */
  @Override
  public int getLayerType()
  {
    // Every instance reports the same fixed layer type code.
    return 10;
  }

  /* (non-Javadoc)
   * @see uk.ac.draviren.squirrel.api.session.Layerable#getBounds()
   */
  @Override
  public double[] getBounds()
  {
    //Not interested in bbox for this class...
    return null;
  }
  
}
