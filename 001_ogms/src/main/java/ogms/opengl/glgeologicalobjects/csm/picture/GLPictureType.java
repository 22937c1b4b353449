/*
 * Rendering styles that the picture factory can choose between.
 */
package ogms.opengl.glgeologicalobjects.csm.picture;

public enum GLPictureType
{
    BOARD,
    CROSS,
    SOLID;
}
