package ogms.uicomponents;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * Panel that paints one image at its top left corner and asks for the image's size.
 */
@SuppressWarnings("serial")
public class ImageRenderingPanel extends JPanel {

	private Image image;

	public ImageRenderingPanel(Image image) {
		this.image = image;
		setPreferredSize(new Dimension(image.getWidth(null), image.getHeight(null)));
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		g.drawImage(image, 0, 0, this);
	}
}
