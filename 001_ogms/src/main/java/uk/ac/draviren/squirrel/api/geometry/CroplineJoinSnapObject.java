/*
 * Cropline snap object whose type is reset to CROPLINE_JOIN after the parent constructor has set
 * CROPLINE.
 */
package uk.ac.draviren.squirrel.api.geometry;

public class CroplineJoinSnapObject extends CroplineSnapObject
{    

    public CroplineJoinSnapObject(String rockCode)
        {
        	super(rockCode);
        	this.type = CROPLINE_JOIN;
        }

}
