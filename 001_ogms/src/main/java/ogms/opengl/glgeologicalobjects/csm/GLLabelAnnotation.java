/*
 * Draws the filled background box for a plain text label. The constructor copies the text, font
 * size 10, inset 15 and the LABEL_COLOUR material from the label. Unlike a callout, it has no
 * offset and no leader line. setTransparency converts transparency to material alpha and then
 * passes it on to the base class.
 */
package ogms.opengl.glgeologicalobjects.csm;

import com.jogamp.opengl.GL4bc;

import java.awt.Color;

import ogms.opengl.light.GLMaterial;

import uk.ac.draviren.squirrel.api.annotations.Label;

public class GLLabelAnnotation extends GLAnnotation
{

    private GLMaterial lightMaterial;

    public GLLabelAnnotation (final Label label)
    {
        super (label);
        setName (label.getText ());
        setFontSize (10);
        // An empty or missing colour falls back to the same green default as callouts; non-numeric
        // text throws NumberFormatException.
        String col = label.getAuxiliaryAttributes ().getAttributeValue ("LABEL_COLOUR");
        if (col == null || col.equals (""))
            col = new Color (62, 128, 24).getRGB () + "";
        final Color c = new Color (Integer.parseInt (col));
        lightMaterial = new GLMaterial (c);
        setInset (15);
    }

    @Override
    public void drawAnnotation (final GL4bc gl)
    {
        lightMaterial.draw (gl);
        // square background
        gl.glBegin (GL4bc.GL_QUADS);
        gl.glVertex3f (-getInset (), -getInset (), 0.0f);
        // For example, an 8-character name reaches x = 8*5+15 = 55.
        gl.glVertex3f (getName ().length ()
                * (getFontSize () / 2)
                + getInset (),
                -getInset (), 0.f);
        gl.glVertex3f (getName ().length ()
                * (getFontSize () / 2)
                + getInset (),
                getFontSize () + getInset (), 0.0f);
        gl.glVertex3f (-getInset (), getFontSize () + getInset (), 0.0f);
        gl.glEnd ();
    }

    @Override
    public void setTransparency (final float transparency)
    {
        lightMaterial.setAlpha (1 - transparency);
        super.setTransparency (transparency);
    }

}
