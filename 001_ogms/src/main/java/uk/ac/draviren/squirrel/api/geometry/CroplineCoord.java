package uk.ac.draviren.squirrel.api.geometry;

import uk.ac.draviren.squirrel.api.metadata.NumericCategory;

public class CroplineCoord extends Coord
{
	private SnapObject snappedObject;
	private NumericCategory category;

	public CroplineCoord(double x, double y)
    {
        super(x,y);
        // New coordinates start in category 0.
        setDefaultCategory();
    }

	
    /* getters and setters for snappedObject instance variable. */

    public SnapObject getSnappedObject() {
	return snappedObject;
    }

    /** set the object snapped to, we need to know the type of this object
     * to define the operations in case it is dragged around etc.
     */
    public void setSnapObject(SnapObject snapObject){
	this.snappedObject = snapObject;	
    }


    /** check if this coordinate is snapped to a Fault */
    public boolean isSnappedToFault(){
	if(isSnapped()){
	    if(getSnappedObject().getType() == SnapObject.FAULT){     // if snapped to a fault
		return true;
	    }
	}
	return false;
    }

    /**
     * do any snapping that may be appropriate given the name of the 
     * correlation object, named here by its rock code.
     */
    public void snapToObject(String name)
    {
    }

    
    public boolean isSnapped(){
	if(snappedObject != null){
	    return true;
	}
	return false;
    }

    
    public String getSnappedObjectName(){


	// Only fault and cropline snaps have names; other types, such as 1 or 8, give null. The casts
	// assume types 7 and 9 come only from CroplineSnapObject and CroplineJoinSnapObject.
	if(getSnappedObject() == null){
	    return null;
	}else if(snappedObject.type == SnapObject.FAULT){

	    return "FAULT";
		
	}else if(snappedObject.type == SnapObject.CROPLINE){
		
	    return ((CroplineSnapObject)getSnappedObject()).getRockCode();
	}else if(snappedObject.type == SnapObject.CROPLINE_JOIN){
		
	    return ((CroplineJoinSnapObject)getSnappedObject()).getRockCode();
	}


	return null;
    }



    public void setDefaultCategory(){
	if(category == null)
	{
	    category = new NumericCategory();
	}
	this.category.setValue(0);
    }
    
    
    /**
     * Creates the category lazily if it is missing; whether a fresh one counts as default is
     * decided by NumericCategory.
     */
    public boolean isDefaultcategory(){
	if(category == null){
	    category = new NumericCategory();
	}
	if(this.category.isDefault()){
	    return true;
	}
	return false;
    }
    
    
    public void setNumericCategory(int value){
	if(category == null){
	    this.category = new NumericCategory();
	}
	this.category.setValue(value);
    }
    
    public int getNumericCategory(){
	if(category == null){
	    this.category = new NumericCategory();
	    this.category.setValue(0);
	}
	return this.category.getValue();
    }
    



     public String toString()
     {
	 return "CroplineCoord: "+super.toString();
     }
    

   public boolean isJoinedToCropline(){
      if(isSnapped()){
	  if(getSnappedObject().getType() == SnapObject.CROPLINE_JOIN){     // if joined to a cropline
	      return true;
	  }
      }
      return false;
  }


   
   /**
    * Compares position only, within 1e-10 on each axis; the snap and the category are ignored.
    */
   public boolean similarTo(CroplineCoord c) {
       
       if (c == null) return false;
  
       // This is an absolute tolerance, so for large coordinates it amounts to exact equality.
       double precision = 0.0000000001;
       
       if ((Math.abs(this.getX() - c.getX()) < precision) && 
               (Math.abs(this.getY() - c.getY()) < precision)) {
               
               return true;
       }
       
       return false;
   }


}
