/*
 * Provides a shared panel that paints one ConfigurationButton per scene configuration known to
 * GLGeoScene, each with a 150x100 thumbnail. The buttons are drawn shapes rather than Swing
 * children, so mouseClicked hit-tests them itself. A hit deselects the previous active button,
 * records and invokes the new one, and refreshes. refresh adds buttons only for configuration
 * names not yet shown, and only when the counts differ. removeAll clears the configurations held
 * by GLGeoScene as well as the buttons.
 */
package ogms.opengl.scene.menu.panels;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

import ogms.context.SessionWorkspace;
import ogms.opengl.glgeologicalobjects.GLGeoScene;
import ogms.opengl.scene.menu.components.ConfigurationButton;
import ogms.uicomponents.GenericButton;

public class ConfigurationSelector extends JPanel implements MouseListener{
	
	private static final long serialVersionUID = 1L;
	
	private static final int configImgWidth = 150;
	private static final int configImgHeight = 100;
	
	private ArrayList<ConfigurationButton> configButtons = new ArrayList<ConfigurationButton>();
	private ConfigurationButton activeButton;
	
	private static ConfigurationSelector singleton;
	
	public ConfigurationSelector() {
		setSize(180, 400);
		setPreferredSize(getSize());
		addMouseListener(this);
    }
    
    public static ConfigurationSelector getInstance() {
		if (singleton == null)
			singleton = new ConfigurationSelector();
		return singleton;
	}
    
    protected void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D)g;
		
		Rectangle2D.Double bg = new Rectangle2D.Double(0, 0, this.getWidth(), this.getHeight());
		g2d.setPaint(Color.WHITE);
		g2d.fill(bg);
		
		for (ConfigurationButton configurationButton : configButtons) {
			configurationButton.draw(g2d);
		}
	}

	/**
	 * First looks for <workspace>/LINKED_IMAGE_CACHE/<name>.png. If that is not an existing file,
	 * it asks the scene manager, through getSceneImage, for a file name in the same folder.
	 */
	private ImageIcon createImageIconForScreenGrab(String name) {
		//Returns an ImageIcon, or null if the image could not be read.
		String cacheFolder = File.separator + "LINKED_IMAGE_CACHE" + File.separator;
		File imageFile = new File(SessionWorkspace.getCurrentDirectory() + cacheFolder + name + ".png");
		if (!imageFile.exists() || !imageFile.isFile()) {
			String component = LayerControl3D.getInstance().getSceneManager().getSceneImage(name);
			imageFile = new File(SessionWorkspace.getCurrentDirectory() + cacheFolder + component);
		}
		try {
			java.awt.Image img = ImageIO.read(imageFile);
			
			// Scales smoothly to exactly 150x100, ignoring aspect ratio, and copies the result
			// into an ARGB BufferedImage for the icon.
			java.awt.Image tmp = img.getScaledInstance(configImgWidth, configImgHeight, Image.SCALE_SMOOTH);
			BufferedImage dimg = new BufferedImage(configImgWidth, configImgHeight, BufferedImage.TYPE_INT_ARGB);

			Graphics2D g2d = dimg.createGraphics();
			g2d.drawImage(tmp, 0, 0, null);
			g2d.dispose();
			
			return new ImageIcon(dimg);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public void refresh() {
		// Only the counts are compared, so changes that leave the count unchanged leave the
		// buttons as they are.
		if (this.configButtons.size() != GLGeoScene.getConfigs().size()) {
			refreshConfigButtons();
		}
		validate();
		repaint();
	}
	
	private void refreshConfigButtons() {
		ArrayList<ConfigurationButton> addButtons = new ArrayList<ConfigurationButton>();
		for (String configName : GLGeoScene.getConfigNames()) {
			boolean present = false;
			for (ConfigurationButton configurationButton : configButtons) {
				// Names are compared case-insensitively, so "Top" and "top" share one button.
				if (configurationButton.getName().equalsIgnoreCase(configName))
					present = true;
			}
			if (!present) {
				// Buttons stack with a 190-pixel pitch from y = 10: the third button, index 2,
				// sits at 10 + 360 + 20 = 390.
				addButtons.add(new ConfigurationButton(
						10, 10+180*(configButtons.size()+addButtons.size())+10*(configButtons.size()+addButtons.size()), 
						configName, createImageIconForScreenGrab(configName), this));
			}
		}
		configButtons.addAll(addButtons);
		// The height is 200 per configuration name, e.g. three names give 180x600.
		setSize(180, 200*GLGeoScene.getConfigNames().size());
		setPreferredSize(getSize());
	}

	public void mouseClicked(MouseEvent e) {
		for (GenericButton b : configButtons) {
			// The first button containing the point wins, and the return stops the search there.
			if (b.contains(e.getPoint())) {
				System.out.println("Button of type " + b.getClass().getName() + " clicked");
				if (activeButton != null)
					activeButton.setSelected(false);
				activeButton = (ConfigurationButton) b;
				b.invoke();
				refresh();
				return;
			}
		}
	}

	/**
	 * These empty methods are required by MouseListener. Only clicks are handled.
	 */
	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public ConfigurationButton getActiveButton() {
		return activeButton;
	}

	public void setActiveButton(ConfigurationButton activeButton) {
		this.activeButton = activeButton;
	}
	
	public void removeAll() {
		// Clearing GLGeoScene's configurations as well as the buttons leaves both counts at zero,
		// so the following refresh repaints without rebuilding.
		GLGeoScene.clearConfigs();
    	this.configButtons.removeAll(configButtons);
    	refresh();
	}
}
