/*
 * Lays the session textures out as a grid of tiles, five per row, each filled with its texture
 * image and labelled with its rock code underneath. Painting and getSelectedTexture both place
 * tiles through getTileBounds, so a point maps to the same texture that was drawn there. The
 * texture list is read again on every paint and lookup. After the list changes, refreshGraphics
 * must be called so the preferred size, and with it the scroll area, matches the new row count.
 */
package ogms.porcupine.uicomponents;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.JPanel;

import ogms.api.stratigraphy.RockCodeTexture;
import ogms.api.stratigraphy.TextureImageLoader;

/**
 * Palette of the session textures, drawn as labelled tiles in rows, from which one texture is
 * picked by clicking its tile. The texture of the interval being edited is outlined.
 */
public class TextureScroller extends JPanel {

	private static final int TILE = 60;
	private static final int GAP = 10;
	private static final int LABEL = 15;
	private static final int COLUMNS = 5;

	private PorcupineGraphicsInterval interval;

	public TextureScroller(PorcupineGraphicsInterval interval) {
		this.interval = interval;
		setBackground(Color.white);
		refreshGraphics();
	}

	/**
	 * Resizes the palette to the current session textures and repaints it.
	 */
	public void refreshGraphics() {
		// Rounds the row count up: 11 textures over 5 columns give (11 + 4) / 5 = 3 rows, and an
		// empty list gives 0 rows and a height of just GAP.
		int rows = (TextureImageLoader.getSessionTextures().size() + COLUMNS - 1) / COLUMNS;
		setPreferredSize(new Dimension(COLUMNS * (TILE + GAP) + GAP, rows * (TILE + GAP + LABEL) + GAP));
		revalidate();
		repaint();
	}

	private Rectangle getTileBounds(int index) {
		int col = index % COLUMNS;
		int row = index / COLUMNS;
		// Example: tile 7 sits in column 2, row 1, at x = 10 + 2 * 70 = 150 and y = 10 + 1 * 85 =
		// 95.
		return new Rectangle(GAP + col * (TILE + GAP), GAP + row * (TILE + GAP + LABEL), TILE, TILE);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2d = (Graphics2D) g;
		ArrayList<RockCodeTexture> textures = TextureImageLoader.getSessionTextures();
		for (int i = 0; i < textures.size(); i++) {
			RockCodeTexture texture = textures.get(i);
			Rectangle r = getTileBounds(i);
			BufferedImage img = texture.getTexture();
			if (img != null) {
				g2d.setPaint(new TexturePaint(img, new Rectangle(0, 0, img.getWidth(), img.getHeight())));
				g2d.fill(r);
			}
			// File paths are compared ignoring case; a null current texture or path outlines no
			// tile.
			RockCodeTexture current = interval.getTexture();
			boolean selected = current != null && current.getFilePath() != null
					&& current.getFilePath().equalsIgnoreCase(texture.getFilePath());
			g2d.setPaint(selected ? Color.red : Color.black);
			g2d.setStroke(new BasicStroke(selected ? 3f : 1f));
			g2d.draw(r);
			g2d.setStroke(new BasicStroke(1f));
			g2d.setPaint(Color.black);
			g2d.drawString(texture.getRockCode(), r.x, r.y + TILE + LABEL - 3);
		}
	}

	/**
	 * @return the texture whose tile holds the point, or null
	 */
	public RockCodeTexture getSelectedTexture(int x, int y) {
		ArrayList<RockCodeTexture> textures = TextureImageLoader.getSessionTextures();
		for (int i = 0; i < textures.size(); i++) {
			if (getTileBounds(i).contains(x, y)) {
				return textures.get(i);
			}
		}
		return null;
	}
}
