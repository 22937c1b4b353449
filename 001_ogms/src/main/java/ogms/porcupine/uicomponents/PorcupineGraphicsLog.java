package ogms.porcupine.uicomponents;

import java.awt.Graphics2D;

import ogms.uicomponents.translate.Scaling;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;

/**
 * Base of the drawable logs of a PorcupineDocument: the document it belongs to, its header and the
 * borehole it comes from.
 */
public abstract class PorcupineGraphicsLog {

	protected PorcupineDocument document;
	protected PorcupineHeader header;
	protected Borehole parent;

	/**
	 * Draws the log below its header, shifted by xTrans and yTrans.
	 */
	public abstract void draw(Graphics2D g2d, int xTrans, int yTrans, Scaling bScale);

	public PorcupineHeader getHeader() {
		return header;
	}

	/**
	 * @return the name of the borehole the log belongs to
	 */
	public String getName() {
		return parent.getName();
	}
}
