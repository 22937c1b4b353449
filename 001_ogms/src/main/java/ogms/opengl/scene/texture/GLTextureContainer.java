package ogms.opengl.scene.texture;

import com.jogamp.opengl.GL4bc;
import com.jogamp.opengl.util.texture.Texture;
import com.jogamp.opengl.util.texture.TextureIO;

import java.awt.Color;
import java.io.File;
import java.nio.FloatBuffer;

import ogms.opengl.light.GLMaterial;
import ogms.opengl.scene.Drawable;

/**
 * All data structures needed by a TextureHandler for drawing a texture to a structure.
 * Including details of the lighting colouration, texture image, scaling and translation, as well as all the buffers for the vertices, coordinates
 * etc...
 */
public class GLTextureContainer implements Drawable
{
	//Scaling and translation of object
	private float scaleX = 1f;
	private float scaleY = 1f;
	private float scaleZ = 1f;
	private float translateX = 0f;
	private float translateY = 0f;
	private float translateZ = 0f;
	
	//lighting and texture
	private GLMaterial mat;
	private Texture tex;
	private String path;
	
	private int vertexCount;
	
	private boolean visible;
	
	//object internal structures
	private FloatBuffer vertexBuffer;
	private FloatBuffer normalBuffer;
	private FloatBuffer textureBuffer;
	
	private int wrapS;
	private int wrapT;
	
	/**
	 * GL setup waits for the first draw because it needs a live GL context.
	 */
	private boolean init = true;
	/**
	 * A 50% alpha grey material that setColour(null) falls back to.
	 */
	private final GLMaterial defaultMat = new GLMaterial(new Color(0.8f, 0.8f, 0.8f, 0.5f));
	
	public GLTextureContainer(String path, FloatBuffer vb, FloatBuffer nb, FloatBuffer tb, int vertexCount, int wrapS, int wrapT) 
	{
		this.path = path;
		this.vertexBuffer = vb;
		this.normalBuffer = nb;
		this.textureBuffer = tb;
		this.vertexCount = vertexCount;
		this.wrapS = wrapS;
		this.wrapT = wrapT;
		
		mat = defaultMat;
		visible = true;
	}
	
	/**
	 *  Load texture using a filepath
	 * @param gl
	 */
	private void loadTexture(GL4bc gl)
	{
		String fileName = path;
		tex = null;
		try
		{
			// Loads without mipmaps, so the min filter is set to NEAREST too. If loading fails,
			// the error is printed and tex stays null.
			tex = TextureIO.newTexture(new File(fileName), false);
			tex.setTexParameteri(gl, GL4bc.GL_TEXTURE_MAG_FILTER, GL4bc.GL_NEAREST);
			tex.setTexParameteri(gl, GL4bc.GL_TEXTURE_MIN_FILTER, GL4bc.GL_NEAREST);
	
		}
		catch (Exception e) 
		{
			System.out.println("Error loading texture " + fileName);
			e.printStackTrace();
		}
	}
	
	@Override
	public void draw(GL4bc gl)
	{
		//Initialise texture variables with OpenGL context
		if(init)
		{
			loadTexture(gl);
	
			// MODULATE multiplies the texture colour by the lit material colour.
			gl.glTexEnvf(GL4bc.GL_TEXTURE_ENV, GL4bc.GL_TEXTURE_ENV_MODE, GL4bc.GL_MODULATE);
			// Vertex and normal arrays are enabled only once here. The texture coordinate array is
			// enabled and disabled on every draw.
			gl.glEnableClientState(GL4bc.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL4bc.GL_NORMAL_ARRAY);
			
			// The wrap fields are only read here, so setWrapS or setWrapT after the first draw
			// does not change the loaded texture.
			if(tex != null)
			{
				tex.setTexParameterf(gl, GL4bc.GL_TEXTURE_WRAP_S, wrapS);
				tex.setTexParameterf(gl, GL4bc.GL_TEXTURE_WRAP_T, wrapT);
			}
			
			init = false;
		}
	
		if(tex == null)
			return;
	
		//Colour the object and set texture draw variables
		gl.glPushMatrix();
		// Scaling before translating puts the translation in scaled units. With scaleZ 2 and
		// translateZ 1, z moves by 2.
		gl.glScalef(getScaleX(), getScaleY(), getScaleZ());
		gl.glTranslatef(getTranslateX(), getTranslateY(), getTranslateZ());
	
		//Enable states
		gl.glEnableClientState(GL4bc.GL_TEXTURE_COORD_ARRAY);
		tex.bind(gl);
		tex.enable(gl);
		gl.glEnable(GL4bc.GL_TEXTURE_2D);
	
		//colour mat
		mat.draw(gl);
	
		// Drawing triangles using the vertex, normal and texture coordinate arrays
		gl.glVertexPointer(3, GL4bc.GL_FLOAT, 0, vertexBuffer);
		gl.glNormalPointer(GL4bc.GL_FLOAT, 0, normalBuffer);
		gl.glTexCoordPointer(2, GL4bc.GL_FLOAT, 0, textureBuffer);
	
		//draw the texture
		gl.glDrawArrays(GL4bc.GL_TRIANGLES, 0, vertexCount);
		
		//disable states
		gl.glDisable(GL4bc.GL_TEXTURE_2D);
  		tex.disable(gl);
  		gl.glDisableClientState(GL4bc.GL_TEXTURE_COORD_ARRAY);
  		
  		gl.glPopMatrix();
	}
	
	public float getScaleX() 
	{
		return scaleX;
	}

	public float getScaleY() 
	{
		return scaleY;
	}

	public float getScaleZ()
	{
		return scaleZ;
	}

	public float getTranslateX() 
	{
		return translateX;
	}

	public float getTranslateY() 
	{
		return translateY;
	}

	public float getTranslateZ() 
	{
		return translateZ;
	}

	public void setTransforms(float sx, float sy, float sz, float tx, float ty, float tz)
	{
		this.scaleX = sx;
		this.scaleY = sy;
		this.scaleZ = sz;
		this.translateX = tx;
		this.translateY = ty;
		this.translateZ = tz;
	}

	public void setColour(GLMaterial mat) 
	{
		this.mat = mat;
		if(mat == null)
			this.mat = this.defaultMat;
	}

	public GLMaterial getLightMaterial() 
	{
		return mat;
	}
	
	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	public int getWrapS() {
		return wrapS;
	}

	public void setWrapS(int wrapS) {
		this.wrapS = wrapS;
	}

	public int getWrapT() {
		return wrapT;
	}

	public void setWrapT(int wrapT) {
		this.wrapT = wrapT;
	}

	public String getPath()
	{
		return this.path;
	}
}
