/*
 * Paints one row per layer of the current GLSceneManager, with a check box, a type icon, a label
 * that is cut to fit, a transparency slider and four action buttons, and turns mouse input into
 * changes on those layers. Each paintComponent call rebuilds the buttons, rowAreas and
 * sliderBarAreas hit-test collections, and every mouse handler tests points against whatever the
 * last paint stored. Pressing a slider handle sets activeBarLayer so mouseDragged changes that
 * layer's transparency. Pressing a row body starts a drag box that mouseReleased turns into
 * insertLayerAt, or into removeLayer and addLayer. Clicks invoke a button or toggle the selected
 * layer, and a right click also opens a popup.
 */
package ogms.opengl.scene.menu.panels;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import ogms.api.image.GeoregisteredImage;
import ogms.context.DrawableMapShapeLayer;
import ogms.net.wms.WebMapServiceLayer;
import ogms.opengl.glgeologicalobjects.GLGeologicalObject;
import ogms.opengl.glgeologicalobjects.WindowLayer3D;
import ogms.opengl.scene.GLSceneBuilder;
import ogms.opengl.scene.GLSceneManager;
import ogms.opengl.scene.menu.components.LayerControl3DDeleteButton;
import ogms.opengl.scene.menu.components.LayerControl3DFilterButton;
import ogms.opengl.scene.menu.components.LayerControl3DObjectExplorerButton;
import ogms.opengl.scene.menu.components.LayerControl3DSettingsButton;
import ogms.uicomponents.CheckboxButton;
import ogms.uicomponents.GenericButton;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.annotations.AnnotationCollection;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geometry.MapPointLayer;
import uk.ac.draviren.squirrel.api.model.LayerModel;
import uk.ac.draviren.squirrel.api.session.BasemapLayer;
import uk.ac.draviren.squirrel.api.session.CrossSectionLayer;
import uk.ac.draviren.squirrel.api.session.GraticuleLayer;
import uk.ac.draviren.squirrel.api.session.SiteBoundaryLayer;
import uk.ac.draviren.squirrel.api.session.WindowLayer;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;

/**
 * Singleton panel listing the layers of the 3D scene. It is set up using
 * setSceneManager; other code then works on getSceneManager and calls
 * refresh().
 */
public class LayerControl3D extends JPanel implements MouseListener,
		MouseMotionListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Icons are loaded once per instance when the panel is built; paintComponent draws each at its
	 * own natural width and height.
	 */
	private Image csIcon = ResourceLoader.getInstance().getImage("cs.gif");
	private Image bhIcon = ResourceLoader.getInstance().getImage("boreholes.gif");
	private Image imIcon = ResourceLoader.getInstance().getImage("image.gif");
	private Image gratIcon = ResourceLoader.getInstance().getImage("gridgraticule.gif");
	private Image lmIcon = ResourceLoader.getInstance().getImage("feature.gif");
	private Image rmIcon = ResourceLoader.getInstance().getImage("roadmap.gif");
	private Image sbIcon = ResourceLoader.getInstance().getImage("site.gif");
	private Image wmsIcon = ResourceLoader.getInstance().getImage("wms.gif");
	private Image allsortIcon = ResourceLoader.getInstance().getImage("allsort.gif");
	private Image shapesIcon = ResourceLoader.getInstance().getImage("shapes.gif");
	private Image locationsIcon = ResourceLoader.getInstance().getImage("loca.gif");
	private Image phaseIcon = ResourceLoader.getInstance().getImage("phases.gif");
	private Image labelIcon = ResourceLoader.getInstance().getImage("label.gif");
	private Image moIcon = ResourceLoader.getInstance().getImage("modelled_objects.gif");
	
	/**
	 * Fixed height of each layer row in pixels; it sets both the row positions and the panel
	 * height, so row 2 spans y 90 to 135.
	 */
	private static int rowHeight = 45;
	/**
	 * Holds the buttons from the last paint only, so clicks and hovers are tested against what is
	 * on screen.
	 */
	private List<GenericButton> buttons = new ArrayList<GenericButton>();
	/**
	 * Keys are fresh rectangles made on each paint, so handlers find a row by walking keySet and
	 * testing contains rather than by lookup.
	 */
	private Map<Rectangle2D.Double, WindowLayer> rowAreas = 
		new HashMap<Rectangle2D.Double, WindowLayer>();
	/**
	 * Maps each slider handle drawn in the last paint to its layer; mousePressed checks these
	 * before buttons or rows.
	 */
	private Map<RoundRectangle2D.Double, WindowLayer> sliderBarAreas =
		new HashMap<RoundRectangle2D.Double, WindowLayer>();
	private WindowLayer activeLayer; // Selected layer
	/**
	 * Set when a slider handle is pressed and read by mouseDragged; mouseReleased and row clicks
	 * clear it, and while set the handle is painted orange.
	 */
	private WindowLayer activeBarLayer;
	private Point prevMouse; // previous mouse position, for drag
	private int sliderWidth = 75; // Length of layer transparency slider bar
	/**
	 * Set together with draggableBox by a left press on a row body, and cleared on every release.
	 */
	private WindowLayer draggableLayer;
	private Rectangle2D.Double draggableBox;
	/**
	 * Left end of the slider line, overwritten for each row during paint; mouseDragged uses the
	 * value from the last row painted.
	 */
	private int sliderXPos;
	/**
	 * Stays null unless mouseMoved found the pointer over a button, so tooltips are only drawn for
	 * buttons.
	 */
	private Point hoverPoint;

	/**
	 * The scene manager that contains the layers shown in this panel.
	 */
	private GLSceneManager sceneManager = new GLSceneManager();

	/**
	 * Lazily created by getInstance; the constructor is private so this is the only instance.
	 */
	private static LayerControl3D singleton;

	/**
	 * The panel listens to its own mouse events, so every handler below works in panel
	 * coordinates.
	 */
	private LayerControl3D() {

		setSize(180, 200);
		setPreferredSize(getSize());
		this.addMouseListener(this);
		this.addMouseMotionListener(this);

	}

	/**
	 * Returns the single instance of this panel, creating it on first use.
	 * Work on the layers is done through its scene manager.
	 * 
	 * @return the panel instance
	 */
	public static LayerControl3D getInstance() {

		// Created on first call with no locking, so it assumes calls come from a single thread
		// such as the Swing event thread.
		if (singleton == null) {

			singleton = new LayerControl3D();

		}

		return singleton;

	}

	@Override
	protected void paintComponent(Graphics g) {

		Graphics2D g2d = (Graphics2D) g;
		RenderingHints defaultHints = g2d.getRenderingHints();
		RenderingHints antiAlias = new RenderingHints(
				RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		// Hit-test collections are emptied here and refilled as each row is drawn, so they always
		// match the rows now on screen.
		buttons.clear();
		sliderBarAreas.clear();
		rowAreas.clear();
		GenericButton hoverButton = null;

		// Ask Scene Manager for all layers and draw one row per layer

		int numLayers = 0;
		// With no layers the count stays 0 and the panel just fills its parent.
		if (sceneManager.hasLayers()) {
			numLayers = sceneManager.getLayers().size();
		}

		// Grows the panel to fit every row, for example 10 layers need 450 pixels, so with a 300
		// pixel parent the panel becomes 450 tall; otherwise it matches the parent height.
		if (numLayers * rowHeight > this.getParent().getHeight()) {
			this.setSize(this.getWidth(), numLayers * rowHeight);
			this.setPreferredSize(this.getSize());
		} else {
			this.setSize(this.getWidth(), this.getParent().getHeight());
			this.setPreferredSize(this.getSize());
		}

		// Width is taken from the parent, so rows span the parent's visible width.
		int w = this.getParent().getWidth();
		int h = this.getHeight();

		// Leaves 55 pixels on the right for the two button columns at w - 44 and w - 22.
		int maxTextPos = w - 55;

		// Draw a rectangle the whole height of the panel
		Rectangle2D.Double bg = new Rectangle2D.Double(0, 0, w, h);
		g2d.setPaint(Color.WHITE);
		g2d.fill(bg);

		int checkSize = 24;
		int buttonSize = 16;

		// For each row, draw stuff
		int rowIndex = 0;

		for (WindowLayer layer : sceneManager.getLayers()) {

			// Row 3, for example, has top 135, bottom 180 and centre 157.
			int rowTopY = rowIndex * rowHeight;
			int rowBottomY = rowTopY + rowHeight;
			int rowCentreY = rowTopY + rowHeight / 2;

			// Draw an alternating gradient rectangle from top of row to bottom
			Rectangle2D.Double rowBox = new Rectangle2D.Double(0, rowTopY, w,
					rowHeight - 1);
			// The box is one pixel shorter than rowHeight, which leaves a gap so adjacent row
			// rectangles never overlap in hit tests.
			rowAreas.put(rowBox, layer);

			Paint gp;

			Point2D.Double gpP1 = new Point2D.Double(rowBox.getCenterX(),
					rowBox.getMinY());
			Point2D.Double gpP2 = new Point2D.Double(rowBox.getCenterX(),
					rowBox.getMaxY());

			// Even rows get a grey gradient and odd rows a light blue one; the selected layer
			// overrides either with orange.
			if (rowIndex % 2 == 0) {
				gp = new GradientPaint(gpP1, new Color(245, 245, 245), gpP2,
						Color.WHITE);
				g2d.setPaint(gp);
			} else {
				gp = new GradientPaint(gpP1, new Color(205, 230, 247), gpP2,
						Color.WHITE);
				g2d.setPaint(gp);
			}
			if (layer == activeLayer) {
				gp = new GradientPaint(gpP1, Color.ORANGE, gpP2, Color.WHITE);
				g2d.setPaint(gp);
			}

			g2d.setRenderingHints(antiAlias);

			RoundRectangle2D.Double rowBoxRound = new RoundRectangle2D.Double(
					rowBox.getX(), rowBox.getY(), rowBox.getWidth(),
					rowBox.getHeight(), 10, 10);

			g2d.fill(rowBoxRound);

			// Draw a checkbox button
			CheckboxButton cbb = new CheckboxButton(10, rowCentreY
					- checkSize / 2, checkSize, checkSize, layer);
			buttons.add(cbb);
			cbb.draw(g2d);

			// Draw a layer type icon

			int iconYPos = (int) (rowBox.getMinY() + 5);

			// The slider starts 15 pixels right of the check box, and the icon sits 5 pixels left
			// of that start.
			sliderXPos = (int) (cbb.getBounds2D().getMaxX() + 15);
			int iconXPos = sliderXPos - 5;

			int iw;
			int ih;

			// The first matching layer type picks the icon; a basemap also matches by type code 3,
			// a WindowLayer3D matches by layer type 13, and anything else gets allsortIcon.
			if (layer.getLayer() instanceof CrossSectionLayer) {

				iw = this.csIcon.getWidth(null);
				ih = this.csIcon.getHeight(null);

				g2d.drawImage(csIcon, iconXPos, iconYPos, iw, ih, null);

			} else if (layer.getLayer() instanceof BoreholeDataset) {

				iw = this.bhIcon.getWidth(null);
				ih = this.bhIcon.getHeight(null);

				g2d.drawImage(bhIcon, iconXPos, iconYPos, iw, ih, null);

			} else if (layer.getLayer() instanceof GeoregisteredImage) {

				iw = this.imIcon.getWidth(null);
				ih = this.imIcon.getHeight(null);

				g2d.drawImage(imIcon, iconXPos, iconYPos, iw, ih, null);

			}else if (layer.getLayer() instanceof GraticuleLayer) {
			    
			    iw = this.gratIcon.getWidth(null);
                ih = this.gratIcon.getHeight(null);

                g2d.drawImage(gratIcon, iconXPos, iconYPos, iw, ih, null);
			    
			    
			}else if (layer.getLayer() instanceof LayerModel) {
			    
			    iw = this.lmIcon.getWidth(null);
                ih = this.lmIcon.getHeight(null);

                g2d.drawImage(lmIcon, iconXPos, iconYPos, iw, ih, null);
			    
			    
			}  else if (layer.getLayer() instanceof BasemapLayer
					|| layer.getType() == 3) {

				iw = this.rmIcon.getWidth(null);
				ih = this.rmIcon.getHeight(null);

				g2d.drawImage(rmIcon, iconXPos, iconYPos, iw, ih, null);

			} else if (layer.getLayer() instanceof SiteBoundaryLayer) {

				iw = this.sbIcon.getWidth(null);
				ih = this.sbIcon.getHeight(null);

				g2d.drawImage(sbIcon, iconXPos, iconYPos, iw, ih, null);

			} else if (layer.getLayer() instanceof WebMapServiceLayer) {

				iw = this.wmsIcon.getWidth(null);
				ih = this.wmsIcon.getHeight(null);

				g2d.drawImage(wmsIcon, iconXPos, iconYPos, iw, ih, null);

			} else if (layer.getLayer() instanceof DrawableMapShapeLayer) {
				iw = this.shapesIcon.getWidth(null);
				ih = this.shapesIcon.getHeight(null);

				g2d.drawImage(shapesIcon, iconXPos, iconYPos, iw, ih, null);

			} else if (layer.getLayer() instanceof Phase) {
				iw = this.phaseIcon.getWidth(null);
				ih = this.phaseIcon.getHeight(null);

				g2d.drawImage(phaseIcon, iconXPos, iconYPos, iw, ih, null);

			} else if (layer.getLayer() instanceof MapPointLayer) {
				iw = this.locationsIcon.getWidth(null);
				ih = this.locationsIcon.getHeight(null);

				g2d.drawImage(locationsIcon, iconXPos, iconYPos, iw, ih, null);

			} else if (layer.getLayer() instanceof AnnotationCollection) {
				iw = this.labelIcon.getWidth(null);
				ih = this.labelIcon.getHeight(null);

				g2d.drawImage(labelIcon, iconXPos, iconYPos, iw, ih, null);

			}else if (layer instanceof WindowLayer3D && ((WindowLayer3D) layer).getLayer().getLayerType() == 13) {
            	iw = this.moIcon.getWidth(null);
            	ih = this.moIcon.getHeight(null);

                g2d.drawImage(moIcon, iconXPos, iconYPos, iw, ih, null);
		    
		    } else {

				iw = this.allsortIcon.getWidth(null);
				ih = this.allsortIcon.getHeight(null);

				g2d.drawImage(allsortIcon, iconXPos, iconYPos, iw, ih, null);

			}

			// Draw label

			int textStartPos = iconXPos + 22;
			// Space available for the label, running from 22 pixels right of the icon to
			// maxTextPos.
			int textSpace = maxTextPos - textStartPos;

			String adjustedLabel = layer.getLabel();
			int strWidth = g2d.getFontMetrics().stringWidth(adjustedLabel);
			// Grows a prefix one character at a time until it is wider than textSpace - 10, then
			// appends "..". Because the full label is wider than textSpace, the loop always stops
			// within the label. The kept prefix is the first one that overflows.
			if (strWidth > textSpace) {

				boolean space = true;
				int i = 1;
				while (space) {
					String testStr = layer.getLabel().substring(0, i);
					int tmpStrWidth = g2d.getFontMetrics().stringWidth(testStr);
					adjustedLabel = testStr;
					if (tmpStrWidth > textSpace - 10) {

						adjustedLabel = adjustedLabel + "..";
						space = false;
					}
					i++;

				}

			}

			g2d.setPaint(Color.BLACK);

			g2d.setRenderingHints(defaultHints);

			// The label baseline is 17 pixels below the row top, at the same x as textStartPos.
			g2d.drawString(adjustedLabel, iconXPos + 22, rowTopY + 17);

			// Draw Transparency Slider
			int trans = layer.getTransparency();

			// The slider line runs sliderWidth pixels along a y 12 above the row bottom.
			Line2D.Double slider = new Line2D.Double(sliderXPos, rowBottomY
					- 12, sliderXPos + sliderWidth, rowBottomY - 12);
			g2d.draw(slider);

			// Transparency 0 puts the handle at the right end and 100 at the left; with trans 40
			// the handle is 75 - 30 = 45 pixels from the start.
			double sliderBarPos = sliderXPos + (sliderWidth - 
					(double)sliderWidth * (double)trans / 100.0);

			// The 10 by 15 handle is centred on sliderBarPos and spans 19 to 4 pixels above the
			// row bottom, straddling the line.
			RoundRectangle2D.Double sliderBar = new RoundRectangle2D.Double(
					sliderBarPos - 5, rowBottomY - 19, 10, 15, 6, 6);
			sliderBarAreas.put(sliderBar, layer);
			g2d.setColor(new Color(62, 128, 24));
			
			if (activeBarLayer == layer) {
				g2d.setPaint(Color.ORANGE);
			}
			
			g2d.setRenderingHints(antiAlias);

			g2d.fill(sliderBar);

			g2d.setRenderingHints(defaultHints);

			g2d.setRenderingHints(antiAlias);
			g2d.setRenderingHints(defaultHints);

			g2d.setRenderingHints(antiAlias);

			// The four buttons form a 2 by 2 grid: settings and filter sit above the row centre,
			// and explorer and delete sit below it.
			LayerControl3DObjectExplorerButton slb = new LayerControl3DObjectExplorerButton(
					w - 44, rowCentreY + 2, buttonSize, buttonSize, layer);
			buttons.add(slb);
			slb.draw(g2d);
			
			// Only the first button that contains hoverPoint, in drawing order, supplies the
			// tooltip.
			if (hoverButton == null) hoverButton = checkButtonHover(slb);

			g2d.setRenderingHints(defaultHints);

			LayerControl3DFilterButton fb = new LayerControl3DFilterButton(w
					- 22, rowCentreY - (buttonSize + 2), buttonSize,
					buttonSize, layer);
			buttons.add(fb);
			fb.draw(g2d);
			
			if (hoverButton == null) hoverButton = checkButtonHover(fb);

			g2d.setRenderingHints(antiAlias);

			LayerControl3DSettingsButton sb = new LayerControl3DSettingsButton(
					w - 44, rowCentreY - (buttonSize + 2), buttonSize,
					buttonSize, layer);
			buttons.add(sb);
			sb.draw(g2d);
			
			if (hoverButton == null) hoverButton = checkButtonHover(sb);

			LayerControl3DDeleteButton db = new LayerControl3DDeleteButton(w
					- 22, rowCentreY + 2, buttonSize, buttonSize, layer);
			buttons.add(db);
			db.draw(g2d);
			
			if (hoverButton == null) hoverButton = checkButtonHover(db);

			g2d.setRenderingHints(defaultHints);

			// The drag box is drawn while painting the last row, so it lies above every row.
			if (draggableBox != null && rowIndex == sceneManager.getLayers().size() - 1) {

				g2d.setComposite(AlphaComposite.getInstance(
						AlphaComposite.SRC_OVER, 0.5f)); // Draw half transparent
				g2d.setColor(new Color(62, 128, 24));
				g2d.fill(draggableBox);
				g2d.setComposite(AlphaComposite.getInstance(
						AlphaComposite.SRC_OVER, 1.0f)); // Back to opaque

				String dragLabel = "DRAG TO RE-ORDER";
				int labelWidth = g2d.getFontMetrics().stringWidth(dragLabel);
				g2d.setPaint(Color.WHITE);
				// Centres the hint text horizontally and roughly vertically inside the moving box.
				g2d.drawString(dragLabel, (int) (draggableBox.getCenterX() - labelWidth / 2),
						(int) (draggableBox.getCenterY() + 
						g2d.getFontMetrics().getHeight() / 2));

			}

			rowIndex++;

		}
		
		// Show tooltip if hovering over something
		
		if (hoverButton != null && hoverPoint != null) {
			
			int labelWidth = g2d.getFontMetrics().stringWidth(hoverButton.getLabel());
			double labelXPos = hoverPoint.getX() - (double)labelWidth - 10.0;
			double labelYPos = hoverPoint.getY() + 20.0;
			
			Rectangle2D.Double box = new Rectangle2D.Double(
					labelXPos - 5.0, labelYPos - (double)g2d.getFontMetrics().getHeight(), labelWidth + 10, 20.0);
			g2d.setPaint(new Color(255,255,225));
			g2d.fill(box);
			g2d.setPaint(Color.BLACK);
			g2d.draw(box);
			g2d.drawString(hoverButton.getLabel(), (int)labelXPos, (int)labelYPos);
			
		}

	}
	
	/**
	 * Check whether the mouse pointer is over this button, and hence 
	 * whether to show the tooltip for it
	 */
	private GenericButton checkButtonHover(GenericButton b) {
		// Returns the button itself so callers can keep the first match with a null check.
		if (hoverPoint != null && b.contains(hoverPoint)) {
			return b;
		}
		return null;
	}
	
	/**
	 * Request a refresh, of both this canvas and the underlying Map GL
	 * component
	 */
	private void refresh() {
		// Always also refreshes the 3D scene.
		refresh(true);
	}

	/**
	 * Request a refresh of this canvas, and of the underlying Map GL
	 * component if updateMap is set
	 * @param updateMap whether to refresh the 3D scene too
	 */
	public void refresh(boolean updateMap) {
		// validate runs before repaint so any size change made in paintComponent is laid out;
		// refresh3D runs only when updateMap is true.
		this.validate();
		this.repaint();
		if (updateMap) sceneManager.refresh3D();
	}

	/**
	 * Set the selected active Layer, with an orange gradient. Selecting the
	 * already active layer deselects it.
	 */
	public void setActiveLayer(WindowLayer wl) {

		// Passing the layer that is already active clears the selection, and passing null always
		// leaves nothing selected.
		if (activeLayer == wl) {

			// Deselect the layer
			activeLayer = null;

		} else {

			activeLayer = wl;
		}
		// Web map service, borehole and map point layers get a hint tooltip; any other selection,
		// or none, blanks it.
		if (wl != null && wl.getLayer() != null
				&& (wl.getLayer() instanceof WebMapServiceLayer
				
				|| wl.getLayer() instanceof BoreholeDataset

				|| wl.getLayer() instanceof MapPointLayer)) {

			this.setToolTipText("Click On Object To Identify");

		} else {

			this.setToolTipText("");

		}

	}

	/**
	 * Show the popup menu for this row
	 * 
	 * @param w
	 *            Window Object containing our layer
	 * @param x
	 *            mouse x coord
	 * @param y
	 *            mouse y coord
	 */
	private void showPopupMenu(final WindowLayer w, int x, int y) {

		// A new single-item menu is built on each right click, and its action opens that row's
		// layer in the object explorer.
		JPopupMenu pm = new JPopupMenu();

		JMenuItem item1 = new JMenuItem("Open "
				+ w.getLayer().getLayerLabel() + " In Object Explorer");
		item1.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				openInObjectExplorer(w);

			}
		});

		pm.add(item1);

		pm.show(this, x, y);

	}

	/**
	 * Opens this data set in 3D object explorer
	 */
	public void openInObjectExplorer(WindowLayer w) {

		// Loads the layer's objects into the object explorer after clearing its view stack, then
		// clicks the header of the open panel and then the explorer's header to switch panels.
		GLGeologicalObject[] data = this.sceneManager.getLayerData(w);
		ObjectExplorer.getInstance(null).clearViewStack();
		ObjectExplorer.getInstance(null).setListData(data);

		LayerControl3DContainer.getControlPanel().getCurrentOpenPanel()
				.getHeaderButton().doClick();
		LayerControl3DContainer.getControlPanel().getObjectExplorer()
				.getHeaderButton().doClick();
		
		// refresh() already calls refresh3D, so the 3D scene is refreshed twice here.
		this.refresh();

		sceneManager.refresh3D();

	}

	/**
	 * Tells us whether the point lies on any button
	 */
	private boolean buttonArea(Point point) {

		// Tests against the buttons from the last paint; mousePressed uses it so a press on a
		// button never starts a row drag.
		for (GenericButton area : buttons) {
			if (area.contains(point)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void mouseDragged(MouseEvent e) {

		// Clamps x to the slider and maps it to transparency 100 - 100 * offset / sliderWidth, so
		// x at sliderXPos + 30 gives 100 - 40 = 60. A hidden layer is made visible first.
		if (activeBarLayer != null) {

			if (!activeBarLayer.isVisible()) activeBarLayer.setVisible(true);
			
			int mouseX = e.getX();

			if (mouseX < sliderXPos) {
				mouseX = sliderXPos;
			} else if (mouseX > sliderXPos + this.sliderWidth) {
				mouseX = sliderXPos + this.sliderWidth;
			}
			
			int offset = mouseX - sliderXPos;
			int transValue = 100 - (int)(100.0 * ((double)offset / (double)sliderWidth));
			activeBarLayer.setTransparency(transValue);
			
			this.refresh();

		}

		// Moves the drag box by the vertical distance since the last event and repaints only this
		// panel.
		if (draggableLayer != null && draggableBox != null) {
			
			// Returns from the whole handler when no press position is stored.
			if (prevMouse == null) return;
			
			double yTrans = e.getY() - prevMouse.getY();

			draggableBox.setRect(draggableBox.getX(), draggableBox.getY() + yTrans, 
					draggableBox.getWidth(), draggableBox.getHeight());
			
			this.refresh(false);
			
			prevMouse = new Point(e.getX(), e.getY());
			
		}

	}

	@Override
	public void mouseMoved(MouseEvent e) {

		// Cleared on every move so the tooltip goes away once the pointer leaves all buttons.
		hoverPoint = null;
		
		for (GenericButton b : buttons) {
			
			if (b.contains(e.getPoint())) {
				hoverPoint = e.getPoint();
				break;
			}
		}
		
		// Repaints on every move, without touching the 3D scene, so the tooltip follows the
		// pointer.
		refresh(false);
	}

	@Override
	public void mouseClicked(MouseEvent e) {

		// Check if a button was clicked:
		for (GenericButton b : buttons) {

			// The first button containing the point handles the click and the method returns, so
			// row selection is skipped.
			if (b.contains(e.getPoint())) {
				System.out.println("Button of type "
						+ b.getClass().getName() + " clicked");
				b.invoke();
				this.refresh();
				// Suppress potential multiple button results for overlapping
				// 'buttons'
				return;
			}

		}

		// A click on a row body toggles that layer's selection.
		if (!rowAreas.isEmpty()) {

			for (Rectangle2D.Double r : rowAreas.keySet()) {

				if (r.contains(e.getPoint())) {

					WindowLayer w = rowAreas.get(r);
					
					if (activeLayer == w) {
						this.setActiveLayer(null);
					} else {
						this.setActiveLayer(w);
					}

					// If right click, show popup menu
					if (e.getButton() == MouseEvent.BUTTON3) {

						// A right click on the selected row first toggles it off, so it is
						// selected again here before the popup opens.
						if (activeLayer == null) {
							this.setActiveLayer(w);
						}

						this.showPopupMenu(w, e.getX(), e.getY());
					}

					// Any row click ends slider selection.
					activeBarLayer = null;
					this.refresh();

					return;
				}
			}
		}

	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {

		// Slider handles are checked first and for any mouse button, so a press on a handle never
		// starts a row drag.
		if (!sliderBarAreas.isEmpty()) {
			for (RoundRectangle2D.Double bar : sliderBarAreas.keySet()) {
				if (bar.contains(e.getPoint())) {
					activeBarLayer = sliderBarAreas.get(bar);
					refresh();
					return;
				}
			}
		}
		
		// Only the left button starts a row drag, and only when the press is not on a button.
		if (e.getButton() == MouseEvent.BUTTON1) {

			if (buttonArea(e.getPoint())) {

				return;

			} else {

				if (!rowAreas.isEmpty()) {

					for (Rectangle2D.Double r : rowAreas.keySet()) {

						if (r.contains(e.getPoint())) {

							WindowLayer w = rowAreas.get(r);

							draggableLayer = w;

							draggableBox = new Rectangle2D.Double(r.getX(), r
									.getY(), r.getWidth(), r.getHeight());

							this.prevMouse = new Point(e.getX(), e.getY());

						}
					}

				}

			}

		}

	}

	@Override
	public void mouseReleased(MouseEvent e) {
		
		// On a left release over another row, the dragged layer is passed to insertLayerAt with
		// that row as target. maxY ends as the lowest row centre. Releasing below it without a
		// drop removes the layer and adds it back, unless the release is at or below the panel
		// bottom, which leaves it removed.
		if (draggableLayer != null) { // Were we dragging a layer?

			if (e.getButton() == MouseEvent.BUTTON1) {

				// Get the row this is released over

				if (!rowAreas.isEmpty()) {

					double maxY = 0;

					boolean dropped = false; // Track whether the layer is
												// dropped over a possible
												// target
					for (Rectangle2D.Double r : rowAreas.keySet()) {

						if (r.contains(e.getPoint())) {

							WindowLayer w = rowAreas.get(r);

							if (w != draggableLayer) {
								GLSceneManager manager = sceneManager;
								manager.insertLayerAt(draggableLayer, w);
								dropped = true;
								refresh(false);
							}

						}

						maxY = Math.max(maxY, r.getCenterY());

					}

					if (!dropped && e.getPoint().getY() > maxY) {

						GLSceneManager manager = sceneManager;
						manager.removeLayer(draggableLayer);
						if (e.getPoint().getY() < this.getHeight()) {
							manager.addLayer(draggableLayer);
						}

					}

				}

			}

		}

		// Draggable operation should be done
		
		activeBarLayer = null;
		// Drag and slider state is reset after every release, whatever the button, so the next
		// press starts fresh.
		draggableLayer = null;
		draggableBox = null;
		prevMouse = null;

		// Refreshes the 3D scene too, since a drag may have reordered or removed layers.
		this.refresh(true);

		// Need to update object explorer too

		ObjectExplorer.getInstance(null).refresh();

	}

	/**
	 * Replaces the scene manager used by this panel, carrying over the hot bar
	 * and the layers of the previous one.
	 * 
	 * @param sceneManager the new scene manager
	 */
	public void setSceneManager(GLSceneManager sceneManager) {

		// Carry the old scene manager's state over to the new one

		sceneManager.setHotBar(this.sceneManager.getHotBar());

		// The new manager takes the old manager's hot bar, the shared GLSceneBuilder scene and
		// every old layer in iteration order before it replaces the field.
		sceneManager.setScene(GLSceneBuilder.getInstance());

		for (WindowLayer l : this.sceneManager.getLayers()) {
			sceneManager.addLayer(l);
		}

		this.sceneManager = sceneManager;

	}

	/**
	 * Returns the manager this panel paints from; setSceneManager replaces it.
	 */
	public GLSceneManager getSceneManager() {

		return sceneManager;
	}

	/**
	 * 
	 * Returns the currently active layer
	 * 
	 * @return active layer
	 */
	public WindowLayer getActiveLayer() {
		// Null when no row is selected.
		return activeLayer;
	}

}
