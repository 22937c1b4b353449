package ogms.opengl.glgeologicalobjects;

import uk.ac.draviren.squirrel.api.session.WindowLayer;

public class WindowLayer3D extends WindowLayer{
	
	public static final int MO = 13;
	
	/**
	 * The 3D Geological object which this WindowLayer3D represents.
	 */
	private GLGeologicalObject drawableObject;
	
	/**
	 * @return the represented Geological object.
	 */
	public GLGeologicalObject getDrawableObject() {
		return drawableObject;
	}
	
	public void setDrawableObject(GLGeologicalObject o)
	{
		this.drawableObject = o;
		// super is called so the value is not pushed back into the object it came from.
		super.setVisible(o.isVisible()); // implicitly override the WindowLayers base visibility to reflect the assoc3d object.
		// The 0 to 1 transparency becomes a truncated percentage, so 0.257 gives 25.
		super.setTransparency((int)(o.getTransparency()*100)); //also the WL transparency must reflect the Drawables.
	}	
	
	/**
	 * When we set the visibility of the window layer this also synchronises the layer visibility and 
	 * it's drawable geological object.
	 * @param b true if the layer and drawable geological object are set to be visible in the 3d viewer
	 */
	@Override
	public void setVisible(boolean b) {
		super.setVisible(b);
		if(getDrawableObject()!=null)
		{
			getDrawableObject().setVisible(b);
		}
	}
	
	
	@Override
	public void setTransparency(Integer i) {
		super.setTransparency(i);
		
		// The percentage becomes a fraction, so 40 gives 0.4. i must not be null, because unboxing
		// it would throw.
		float f = (float)i;
		f=f/100f;
		
		if(getDrawableObject()!=null)
		{
			getDrawableObject().setTransparency(f);
		}
	}

}
