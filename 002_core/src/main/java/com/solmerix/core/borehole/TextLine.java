/*
 * Holds one wrapped line of label text and a hidden flag, which LabelText checks to decide whether
 * a label shows.
 */
package com.solmerix.core.borehole;

public final class TextLine {
	private String text = null;
	private boolean hidden = false;
	
	public TextLine(String line) {
		text = line;
	}

	public final String getText() {
		return text;
	}

	public final boolean isHidden() {
		return this.hidden;
	}

	public final void setHidden(boolean b) {
		hidden = b;
	}
}
