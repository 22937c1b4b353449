/*
 * Renders a geological object in OpenGL and builds Wavefront OBJ and MTL text for export. Geometry
 * is drawn in one of two ways: immediate mode through the nodes returned by getAllNodes, or
 * client-side vertex and normal arrays once setArrays has loaded them. The bounding box and centre
 * come from the first vertex list seen, and the box is cached in bb. produceOBJ fills obj, faces
 * and mtl on a worker thread and sets the volatile ready flag last, so callers should check hasOBJ
 * before reading getOBJ or getMtl.
 */
package ogms.opengl.glgeologicalobjects;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2ES1;
import com.jogamp.opengl.GL4bc;

import java.io.File;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ogms.io.exporters.UnityExporter;
import ogms.opengl.ColourMap;
import ogms.opengl.glgeologicalobjects.surfaces.GLDTM;
import ogms.opengl.light.GLMaterial;
import ogms.opengl.shapes.GLNode;
import ogms.opengl.shapes.quad.Cuboid;

public abstract class GLModelledObject extends GLGeologicalObject{

    private ArrayList<GLNode> allNodes;
    private GLMaterial lightMaterial;
    private boolean arrays, initArrays;
    private FloatBuffer vertexArray, normalArray;
    private int vertexCount, arrayType = GL4bc.GL_QUADS;
    private float centerX, centerY, centerZ;
    private Cuboid bb;

    private ArrayList<String> obj;
    private ArrayList<String> faces;
    private ArrayList<String> mtl;
    private volatile boolean ready;

    public GLModelledObject(String name){
        super(name);
        lightMaterial = ColourMap.getColour(name);
    }

    public GLModelledObject(ArrayList<Float> vert, ArrayList<Float> norm, String name, boolean triangles) {
        this(name);
        if(triangles){
            arrayType = GL.GL_TRIANGLES;
        }

        lightMaterial = ColourMap.getColour(name);
        // getBoundingBox also stores its result in the field bb and sets the centre, so this local
        // copy only feeds addNode.
        Cuboid bb = getBoundingBox(vert);
        addNode(bb);
        setArrays(vert,norm);
    }

    @Override
    public void drawGroups(GL4bc gl) {

        // Without arrays, each node emits its own vertices inside one GL_QUADS block, and the node
        // list is fetched once and kept. The material is applied inside glBegin so that it covers
        // every node.
        if(!hasArrays()){
            if(allNodes==null)
                allNodes = getAllNodes();
            gl.glBegin(GL4bc.GL_QUADS);
            getLightMaterial().draw(gl);

            for(GLNode n:allNodes){
                n.drawOptimised(gl);
            }

            gl.glEnd();
        }
        else {

            // initArrays is set by the list-based setArrays, so the client states are enabled once
            // on the next draw after new data arrives.
            if(initArrays){
                gl.glEnableClientState(GL2ES1.GL_VERTEX_ARRAY);
                gl.glEnableClientState(GL2ES1.GL_NORMAL_ARRAY);
                initArrays = false;
            }
            if(vertexCount > 0){
                getLightMaterial().draw(gl);
                gl.glVertexPointer(3, GL.GL_FLOAT, 0, vertexArray);
                gl.glNormalPointer(GL.GL_FLOAT, 0, normalArray);

                // vertexCount counts vertices, not floats: 12 floats give 4 vertices, which is one
                // quad or one triangle plus a leftover vertex.
                gl.glDrawArrays( arrayType, 0, vertexCount);
            }
        }
    }

    public Cuboid getBoundingBox(ArrayList<Float> vert){
    	if(bb == null)
    	{
	        ArrayList<Float> xs = new ArrayList<Float>();
	        ArrayList<Float> ys = new ArrayList<Float>();
	        ArrayList<Float> zs = new ArrayList<Float>();

	        // The i+2 bound keeps only complete x,y,z triples, so any trailing one or two values
	        // are ignored.
	        for(int i=0;i+2<vert.size();i+=3){
	            xs.add(vert.get(i));
	            ys.add(vert.get(i+1));
	            zs.add(vert.get(i+2));
	        }

	        // When there is no complete triple, an empty Cuboid is used and the centre keeps its
	        // previous value. For example, x values -2 and 4 give cx 1 and width 6.
	        if(!xs.isEmpty()&&!ys.isEmpty()&&!zs.isEmpty()){

	            float minx = Collections.min(xs);
	            float miny = Collections.min(ys);
	            float minz = Collections.min(zs);
	            float maxz = Collections.max(zs);
	            float maxy = Collections.max(ys);
	            float maxx = Collections.max(xs);


	            float cx = (minx+maxx)/2; // find the center x,y,z
	            float cy = (miny+maxy)/2;
	            float cz = (minz+maxz)/2;

	            float w = maxx-minx;  // get the width height and length
	            float h = maxy-miny;
	            float d = maxz-minz;

	            setCenterX(cx);
	            setCenterY(cy);
	            setCenterZ(cz);

	            bb = new Cuboid(cx,cy,cz,w,h,d);
	        }
	        else bb = new Cuboid();
    	}
    	return bb;
    }

    /**
     * The caller passes count as a number of vertices. This overload changes neither the arrays
     * flag nor initArrays.
     */
    public void setArrays(FloatBuffer vert, FloatBuffer norm, int count){
        vertexArray = vert;
        normalArray = norm;
        vertexCount = count;
    }

    public void setArrays(ArrayList<Float> vert, ArrayList<Float> norm){
    	setArrays(vert,norm,false);
    }

    public void setArrays(ArrayList<Float> vert, ArrayList<Float> norm, boolean produceOBJ){
        // The flag is cleared first, so an empty vertex list leaves drawGroups on the node path
        // rather than drawing zero-length arrays.
        setArrays(false);
        setArrays(getFloatBuffer(vert),getFloatBuffer(norm),vert.size()/3);
        initArrays = true;
        if(vertexCount>0){
            setArrays(true);
            
            if(produceOBJ)
            {
            	produceOBJ(vert,norm);
            }
        }
    }

    private FloatBuffer getFloatBuffer(List<Float> l){
        // A direct buffer is used because glVertexPointer reads client memory. The rewind on the
        // next lines puts the position back to 0 after filling.
        FloatBuffer b = Buffers.newDirectFloatBuffer(l.size());
        for(Float f:l){
            b.put(f);
        }
        b.rewind();
        return b;
    }

	/**
	 * OBJ indices are 1-based and offset shifts them so several objects can share one file. With
	 * offset 100, the first face starts at vertex 101. obj must already exist, which produceOBJ
	 * ensures.
	 */
	public void populateOBJFaces(int offset) {

		if(faces != null && !faces.isEmpty())
		{
			removeOBJFaces();
		}

		faces = new ArrayList<String>();

		if(arrayType == GL4bc.GL_QUADS)
		{
			// each quad is written as two triangles
			for(int i=offset+1;i<offset+getVertexCount();i=i+4)
			{
				// With offset 0 this gives "f 1//1 2//2 3//3\nf 1//1 3//3 4//4\n": vertex and
				// normal share one index, with no texture index.
				String[] s =
				{"f",i+"//"+i,(i+1)+"//"+(i+1),(i+2)+"//"+(i+2)+"\n"+"f",i+"//"+i,(i+2)+"//"+(i+2),(i+3)+"//"+(i+3)+"\n"};
				String line = String.join(" ", s);
				faces.add(line);
			}
		}
		else if(arrayType == GL.GL_TRIANGLES)
		{
			// Textured meshes use the v/vt/vn form with the same index for all three, which relies
			// on one texture coordinate per vertex.
			if(getTexture() != null)
			{
				for(int i=offset+1;i<offset+getVertexCount();i=i+3)
				{
					String[] s =
					{"f",i+"/"+i+"/"+i,(i+1)+"/"+(i+1)+"/"+(i+1),(i+2)+"/"+(i+2)+"/"+(i+2)+"\n"};
					String line = String.join(" ", s);
					faces.add(line);
				}
			}
			else
			{
				for(int i=offset+1;i<offset+getVertexCount();i=i+3)
				{
					String[] s =
					{"f",i+"//"+i,(i+1)+"//"+(i+1),(i+2)+"//"+(i+2)+"\n"};
					String line = String.join(" ", s);
					faces.add(line);
				}
			}
		}

		// Faces go after all v, vn and vt lines, so a regenerated set replaces the old tail.
		obj.addAll(faces);
	}

	private void removeOBJFaces()
	{
		// This finds the first line starting with "f" and removes everything from that index to
		// the end. Index 0 holds the mtllib line and is never removed.
		int i = -1;

		for(String string : obj)
		{
			if(string != null){
				if(string.startsWith("f")) {
					i = obj.indexOf(string);
					break;
				}
			}
		}

		if(i>0)
		{
			int s = obj.size();

			for(int index=i;index<s;index++)
			{
				// Each removal shifts the rest down, so removing at i repeatedly clears the tail.
				obj.remove(i);
			}
		}
	}

	public void produceOBJ(ArrayList<Float> vert, ArrayList<Float> norm)
	{
		// ready stays false until both obj and mtl are complete.
		setOBJ(false);
		Thread t = new Thread(new Runnable() { // build the OBJ data on a separate thread

		@Override
		public void run() {

		    obj = new ArrayList<>();
		    faces = new ArrayList<String>(); // faces are appended after the vertex data

		    obj.add("mtllib "+getName()+".mtl\n");
		    obj.add("usemtl "+getName()+"\n");
		    obj.add("g "+getName()+"\n");


		    for(int i=0; i<vert.size();i=i+3){

		    	String[] s = null;

		    	if(UnityExporter.isUnityExport())
		    	{
		    		// For Unity export, positions are shifted by the exporter midpoint and scaled,
		    		// then written as x, -z, y.
		    		float unitXVert = (vert.get(i)-UnityExporter.getMidPointX())*UnityExporter.getScaleFactor();
		   	    	float unitYVert = (vert.get(i+1)+UnityExporter.getMidPointY())*UnityExporter.getScaleFactor();
		   	    	float unitZVert = (vert.get(i+2)+UnityExporter.getMidPointZ())*UnityExporter.getScaleFactor();

		        	String[] string = {"v",Float.toString(unitXVert),Float.toString(-unitZVert),Float.toString(unitYVert),"\n"};
		        	s = string;
		    	}
		    	else
		    	{
		        	// Otherwise y and z are negated. Normals below get the same negation but no
		        	// Unity axis swap.
		        	String[] string = {"v",Float.toString(vert.get(i)),Float.toString(-vert.get(i+1)),Float.toString(-vert.get(i+2)),"\n"};
		        	s = string;
		    	}
		    	String line = String.join(" ", s);
		        obj.add(line);
		    }

		    for(int i=0; i<norm.size();i=i+3){

		        String[] s = {"vn",Float.toString(norm.get(i)),Float.toString(-norm.get(i+1)),Float.toString(-norm.get(i+2)),"\n"};
		        String line = String.join(" ", s);
		        obj.add(line);
	        }

	        float[] tc = getTexCoordinates();

	        if(tc!=null && tc.length>0){
	            for(int i=0;i<tc.length;i+=2)
	            {
	            	String line = "";

	            	// For GLDTM, coordinates whose index lies past half the array are written as 0
	            	// 0.
	            	if(GLModelledObject.this instanceof GLDTM
	            			&& i > tc.length/2)
            		{
	            		String[] s = {"vt","0","0","\n"};
	            		line = String.join(" ", s);
            		}
	            	else
	            	{
	            		String[] s = {"vt",tc[i]+"",tc[i+1]+"","\n"};
	            		line = String.join(" ", s);
	            	}

	            	obj.add(line);
	            }
	        }

	        synchronized(obj){
	        	populateOBJFaces(0);
	        }

	        // fullPath false makes texture maps name only the image file, not its directory.
	        produceMTL(tc, false);
	        setOBJ(true);
		}
		});
		t.start();
	}

	public void produceMTL(float[] tc, boolean fullPath)
	{
		mtl = new ArrayList<String>();

		// Ka and Kd repeat the material colour values, and Ks adds 0.1 to each one. For example,
		// 0.5 becomes 0.6.
		mtl.add("newmtl "+getName()+"\n"+"Ka ");

		for(Float f : getLightMaterial().getColour()){
            mtl.add(f+" ");
        }
        mtl.add("\n"+"Kd ");

        for(Float f : getLightMaterial().getColour()){
            mtl.add(f+" ");
        }

        mtl.add("\n"+"Ks ");

        for(Float f : getLightMaterial().getColour()){
            mtl.add(Float.toString(f+0.1f)+" ");
        }

        // Texture maps are written only when both coordinates and a texture exist.
        if(tc != null && tc.length > 0 && getTexture() != null)
        {
        	File f = new File(getImgPath());
        	String img = f.getName();

        	if(fullPath)
        	{
        		img = f.getAbsolutePath();
        	}

        	mtl.add("\nmap_ka ");
        	mtl.add(img);
        	mtl.add("\nmap_kd ");
        	mtl.add(img);
        	mtl.add("\nmap_ks ");
        	mtl.add(img);
        }
	}

	public ArrayList<String> getOBJ()
	{
		return obj;
	}

	public ArrayList<String> getMtl()
	{
		return mtl;
	}

	public void setOBJ(boolean b)
	{
		ready = b;
	}

	public boolean hasOBJ()
	{
		return ready;
	}

    @Override
    public void openSettingsPanel() {
    }

    /**Getters and Setters*/
    public GLMaterial getLightMaterial() {
        return lightMaterial;
    }

    public void setLightMaterial(GLMaterial lightMaterial) {
        this.lightMaterial = lightMaterial;
    }

    public boolean hasArrays() {
        return arrays;
    }

    public void setArrays(boolean arrays) {
        this.arrays = arrays;
    }

    public int getVertexCount() {
        return vertexCount;
    }

    public void setVertexCount(int vertexCount) {
        this.vertexCount = vertexCount;
    }

    @Override
    public void setTransparency(float transparency) {
        // Transparency is stored as alpha, so 0.25 transparency gives alpha 0.75.
        getLightMaterial().setAlpha(1f - transparency);
    }

    public float getCenterX() {
        return centerX;
    }

    private void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    private void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    public float getCenterZ() {
        return centerZ;
    }

    private void setCenterZ(float centerZ) {
        this.centerZ = centerZ;
    }

    public FloatBuffer[] getArrays() {
        FloatBuffer[] ret = {vertexArray, normalArray};
        return ret;
    }

    @Override
    public float[] getTexVertices() {
        // The buffer is read from its current position to its limit, then rewound so that drawing
        // and later reads start at 0.
        float[] ret = new float[vertexCount*3];
        int i=0;
        while(vertexArray.hasRemaining()){
            ret[i] = vertexArray.get();
            i++;
        }
        vertexArray.rewind();
        return ret;
    }

    @Override
    public float[] getTexNormals() {
        float[] ret = new float[vertexCount*3];
        int i=0;
        while(normalArray.hasRemaining()){
            ret[i] = normalArray.get();
            i++;
        }
        normalArray.rewind();
        return ret;
    }

    /**
     * The primitive type set here governs both glDrawArrays and how populateOBJFaces groups
     * vertices.
     */
    public void setDrawTriangles(boolean tris){
        if(tris)
            arrayType = GL.GL_TRIANGLES;
        else
            arrayType = GL4bc.GL_QUADS;
    }


}
