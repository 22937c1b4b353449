/*
 * Named scene group that holds one model layer's slice quads and keeps the ModelLayer it was built
 * from, taking that layer's name as its own.
 */
package ogms.opengl.glgeologicalobjects.layermodel;

import ogms.opengl.glgeologicalobjects.GLModelledObject;

import uk.ac.draviren.squirrel.api.model.ModelLayer;

public class GLModelSliceLayer extends GLModelledObject {
	
	private ModelLayer dataObject;

	public GLModelSliceLayer(ModelLayer dataObject) {
		super(dataObject.getName());
		this.dataObject = dataObject;
	}
	
	public ModelLayer getDataObject() {
		return dataObject;
	}
	
	public void setDataObject(ModelLayer dataObject) {
		this.dataObject = dataObject;
	}

}
