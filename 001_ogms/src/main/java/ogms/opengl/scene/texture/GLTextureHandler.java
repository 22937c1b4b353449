/*
 * Keeps a list of textured objects and draws each one's texture container every frame.
 * addTexturable builds a container through updateTexture when the object has none, which copies
 * the vertex, normal and texture-coordinate arrays into direct buffers and copies scale and
 * translation from a GLNode or GLGroup. draw holds the list's lock while it iterates.
 */
package ogms.opengl.scene.texture;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL4bc;

import java.nio.FloatBuffer;
import java.util.ArrayList;

import ogms.opengl.scene.Drawable;
import ogms.opengl.scene.GLGroup;
import ogms.opengl.shapes.GLNode;

/**
 * Handles, displays and manages all {@link GLTexturable} objects. 
 * draws and binds textures ( with GL textures ) passed as image file paths to Objects / {@link GLTextureContainer}.
 */
public class GLTextureHandler implements Drawable 
{
	private ArrayList<GLTexturable> texturedObjects;
	
	public GLTextureHandler()
	{
		texturedObjects = new ArrayList<GLTexturable>();
	}
	
	@Override
	public void draw(GL4bc gl) 
	{
		synchronized(texturedObjects)
		{
			for(GLTexturable o : texturedObjects)
			{
				if(o.getTexture() != null)
				{
					// Objects whose container is null, for instance because updateTexture returned
					// early, are skipped.
					if(o.getTexture().isVisible())
						o.getTexture().draw(gl);
				}
			}
		}
	}
	
	public void addTexturable(GLTexturable tex)
	{
		//create the texture container if the object has none yet
		if(tex.getTexture() == null)
			updateTexture(tex);
			
		// The object is listed even if no container could be built, so draw skips it until a later
		// updateTexture succeeds.
		texturedObjects.add(tex);
	}
	
	
	public void updateTexture(GLTexturable tex)
	{
		// If any input is missing, the object keeps whatever container it already has.
		if(tex.getImgPath() == null || tex.getTexVertices() == null || tex.getTexNormals() == null || tex.getTexCoordinates() == null)
		{
			return;
		}

		FloatBuffer verts = Buffers.newDirectFloatBuffer(tex.getTexVertices());
		FloatBuffer norms = Buffers.newDirectFloatBuffer(tex.getTexNormals());
		FloatBuffer texs = Buffers.newDirectFloatBuffer(tex.getTexCoordinates());
		int wrapS = tex.getWrapS();
		int wrapT = tex.getWrapT();
		
		// Three floats per vertex: 18 floats give 6 vertices, drawn as two triangles.
		GLTextureContainer newTexC = new GLTextureContainer(tex.getImgPath(), verts, norms, texs, 
				tex.getTexVertices().length / 3, wrapS, wrapT);
		
		//adapt to scaling of texturable object
		if(tex instanceof GLNode)
			newTexC.setTransforms(((GLNode) tex).getScaleX(), ((GLNode) tex).getScaleY(), ((GLNode) tex).getScaleZ(),
					((GLNode) tex).getTranslateX(), ((GLNode) tex).getTranslateY(), ((GLNode) tex).getTranslateZ());

		else if(tex instanceof GLGroup)
			newTexC.setTransforms(((GLGroup) tex).getScaleX(), ((GLGroup) tex).getScaleY(), ((GLGroup) tex).getScaleZ(),
					((GLGroup) tex).getTranslateX(), ((GLGroup) tex).getTranslateY(), ((GLGroup) tex).getTranslateZ());
		
		// Replaces any earlier container; the new one loads its image on its first draw.
		tex.setTexture(newTexC);
	}
	
	public void removeTexture(GLTexturable tex)
	{
		texturedObjects.remove(tex);
		tex.setTexture(null);
	}
	
	public void setScaleZ(float scaleZ)
	{
		// Every container gets x and y scale 1 and zero translation, dropping the transforms
		// copied in updateTexture.
		for(GLTexturable o : texturedObjects)
			if(o.getTexture() != null)
				o.getTexture().setTransforms(1, 1, scaleZ, 0, 0, 0);
	}
	
}
