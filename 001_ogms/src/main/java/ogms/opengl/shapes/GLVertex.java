/*
 * Adds a normal (nx, ny, nz) to the position vector, with its own flag for whether a normal has
 * been set, plus a list of int arrays added through addUseIndex. The normal setters and the
 * six-argument constructor set that flag, and the other constructors clear it.
 */
package ogms.opengl.shapes;

import java.util.ArrayList;

public class GLVertex extends GLVector {
	private boolean normals;
	private float nx, ny, nz;
	
	private ArrayList<int[]> useIndex;
	
	/**
	 * Starts at the origin but clears the values flag, so hasValues reports false until a
	 * coordinate setter runs.
	 */
	public GLVertex(){
		this(0f,0f);
		setValues(false);
	}
	
	public GLVertex(float x, float y){
		this(x,y,0f);
	}
	
	public GLVertex(float x, float y, float z){
		super(x,y,z);
		useIndex = new ArrayList<int[]>();
		setNormals(false);
	}
	
	public GLVertex(float x, float y, float z, float nx, float ny, float nz){
		super(x,y,z);
		this.nx=nx; this.ny=ny; this.nz=nz;
		useIndex = new ArrayList<int[]>();
		setNormals(true);
	}
	
	@Override
	public String toString() {
		return "("+getX()+","+getY()+","+getZ()+")\n \n |"+
				getNx()+"|\n |"+getNy()+"|\n |"+getNz()+"|";
	}
	
	public float getNx() {
		return nx;
	}

	public void setNx(float nx) {
		this.nx = nx; setNormals(true);
	}

	public float getNy() {
		return ny;
	}

	public void setNy(float ny) {
		this.ny = ny; setNormals(true);
	}

	public float getNz() {
		return nz;
	}

	public void setNz(float nz) {
		this.nz = nz; setNormals(true);
	}
	
	public float[] getNv(){
		float[] v = {nx,ny,nz};
		return v;
	}
	
	/**
	 * Any array whose length is not three is ignored, leaving the normal and its flag unchanged.
	 */
	public void setNormal( float[] n ){
		if(n.length==3){
			nx = n[0]; ny = n[1]; nz = n[2]; setNormals(true);
		}
	}

	public boolean hasNormals() {
		return normals;
	}

	public void setNormals(boolean normals) {
		this.normals = normals;
	}

	public void addUseIndex(int[] i){
		useIndex.add(i);
	}
	
	public ArrayList<int[]> getUseIndex(){
		return useIndex;
	}
	
}
