package ogms.opengl.scene.texture;

/**
 * Sets up the texturing of objects, by storing all the variables that are needed for texturing.
 */
public interface GLTexturable 
{
	/**
	 * Path to the location for the texture image.
	 */
	String getImgPath();
	
	/**
	 * Vertices of the structure that the texture is to be drawn onto, coupled to the coordinates of {@link #getTexCoordinates()}.
	 */
	float[] getTexVertices();
	
	/**
	 * Normals of the vertices, in the same order as {@link #getTexVertices()}.
	 */
	float[] getTexNormals();
	
	/**
	 * Set of texture coordinates that are coupled with the structure's vertices {@link #getTexVertices()}.
	 */
	float[] getTexCoordinates();
	
	/**
	 * {@link GLTextureContainer} holds all the buffers and data for the texture mapping an object.
	 */
	GLTextureContainer getTexture();
	
	/**
	 * Sets the current {@link GLTextureContainer}
	 * @param texture
	 */
	void setTexture(GLTextureContainer texture);
	
	/**
	 * Sets up the {@link GLTextureContainer} for this object when a new image is provided.
	 * @param imgFilename - path to texture image
	 */
	void textureWith(String imgFilename);
	
	/**
	 * Wrap modes for the S and T axes. The texture container applies them once, on its first draw.
	 */
	int getWrapS();
	
	int getWrapT();
}
