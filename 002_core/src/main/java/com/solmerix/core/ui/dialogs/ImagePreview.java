/*
 * Listens to the chooser's property changes, loads each newly selected file as an icon, shrinks it
 * to fit a 150-pixel square, and repaints so that paintComponent draws it centred.
 */
package com.solmerix.core.ui.dialogs;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

/**
 * File chooser accessory showing a thumbnail of the selected image file.
 */
public final class ImagePreview extends JComponent implements PropertyChangeListener {

	/**
	 * Longest side, in pixels, that the thumbnail may have.
	 */
	private static final int SIZE = 150;
	private ImageIcon thumbnail = null;

	public ImagePreview(JFileChooser chooser) {
		// Adds 10 pixels to each side of the thumbnail square, which leaves room for the 5-pixel
		// minimum margin that paintComponent keeps.
		setPreferredSize(new Dimension(SIZE + 10, SIZE + 10));
		chooser.addPropertyChangeListener(this);
	}

	@Override
	public void propertyChange(PropertyChangeEvent e) {
		// Other chooser property changes, such as a change of directory, leave the current
		// thumbnail alone.
		if (!JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(e.getPropertyName())) {
			return;
		}
		File file = (File) e.getNewValue();
		// A null selection or a directory ends with no thumbnail, so the preview goes blank.
		thumbnail = null;
		if (file != null && file.isFile()) {
			ImageIcon icon = new ImageIcon(file.getPath());
			// Only images larger than SIZE are scaled, and the longer side is brought down to SIZE
			// while -1 keeps the aspect ratio; for example, 300×200 becomes 150×100.
			if (icon.getIconWidth() > SIZE || icon.getIconHeight() > SIZE) {
				icon = icon.getIconWidth() >= icon.getIconHeight()
						? new ImageIcon(icon.getImage().getScaledInstance(SIZE, -1, Image.SCALE_DEFAULT))
						: new ImageIcon(icon.getImage().getScaledInstance(-1, SIZE, Image.SCALE_DEFAULT));
			}
			thumbnail = icon;
		}
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (thumbnail != null) {
			// Centres the thumbnail but never starts it closer than 5 pixels to the left or top
			// edge.
			int x = Math.max(5, getWidth() / 2 - thumbnail.getIconWidth() / 2);
			int y = Math.max(5, getHeight() / 2 - thumbnail.getIconHeight() / 2);
			thumbnail.paintIcon(this, g, x, y);
		}
	}
}
