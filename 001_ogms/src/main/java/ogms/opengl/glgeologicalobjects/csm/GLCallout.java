/*
 * Builds a text callout. The constructor takes the text, a fixed font size and inset, a fill
 * colour and an X/Y offset from the callout data. drawAnnotation then paints a box sized from the
 * text length, plus a leader line from the box origin back by that offset. setTransparency keeps
 * the material alpha in step with the base class transparency.
 */
package ogms.opengl.glgeologicalobjects.csm;

import com.jogamp.opengl.GL4bc;

import java.awt.Color;

import ogms.opengl.light.GLMaterial;

import uk.ac.draviren.squirrel.api.annotations.Callout;

/**
 * Callout annotation: a coloured background box with a leader line back to the
 * anchor point.
 */
public class GLCallout extends GLAnnotation
{

    private GLMaterial lightMaterial;

    public GLCallout (final Callout callout)
    {
        super (callout);
        setName (callout.getText ());
        setFontSize (10);
        setInset (15);
        // LABEL_COLOUR must be a decimal integer colour in the form Color.getRGB produces. The
        // green default is a negative string because getRGB sets the alpha byte, and
        // Integer.parseInt accepts the sign. Non-numeric text throws NumberFormatException.
        String col = callout.getAuxiliaryAttributes ().getAttributeValue ("LABEL_COLOUR");
        if (col == null || col.equals (""))
            col = new Color (62, 128, 24).getRGB () + "";
        final Color c = new Color (Integer.parseInt (col));
        lightMaterial = new GLMaterial (c);
        setTranslateX ((float) callout.getOffsetX ());
        setTranslateY (-(float) callout.getOffsetY ());
    }

    @Override
    public void drawAnnotation (final GL4bc gl)
    {
        lightMaterial.draw (gl);

        // square background
        gl.glBegin (GL4bc.GL_QUADS);
        gl.glVertex3f (-getInset (), -getInset (), 0.0f);
        // The box width grows with the number of characters. A 7-character name at font size 10
        // gives 7*5+15 = 50, so the box spans -15..50 in x and -15..25 in y.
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

        gl.glBegin (GL4bc.GL_LINES);
        gl.glVertex3f (0, 0, 0);

        // The end point is the opposite of the translation stored in the constructor (offsetX,
        // -offsetY), so the leader runs from the shifted origin back across the same offset.
        gl.glVertex3f (-( float ) ((Callout) getDataObject ()).getOffsetX (), ( float ) ((Callout) getDataObject ())
                .getOffsetY (), 0);
        gl.glEnd ();
    }

    @Override
    public void setTransparency (final float transparency)
    {
        // A transparency of 0.25 gives the background an alpha of 0.75.
        lightMaterial.setAlpha (1 - transparency);
        super.setTransparency (transparency);
    }

}
