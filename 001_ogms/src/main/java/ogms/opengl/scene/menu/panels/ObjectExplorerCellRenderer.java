/*
 * Paints each GLGroup row of a JList as a custom card, reusing this one label for every row.
 * getListCellRendererComponent copies the row index, value, selection state, title and icon into
 * fields, and paintComponent later reads those fields to draw the row: a gradient background, a
 * checkbox, the icon, a shortened title, a transparency slider, and settings and delete buttons.
 * Fixed icons are loaded once into static fields on the first render. Colour swatch icons are
 * built on demand and cached by name in a shared static map.
 */
package ogms.opengl.scene.menu.panels;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import ogms.context.SessionWorkspace;
import ogms.opengl.glgeologicalobjects.GLGeologicalObject;
import ogms.opengl.glgeologicalobjects.GLModelledObject;
import ogms.opengl.glgeologicalobjects.WindowLayer3D;
import ogms.opengl.glgeologicalobjects.boreholes.GLBorehole;
import ogms.opengl.glgeologicalobjects.boreholes.GLBoreholeGeologyInterval;
import ogms.opengl.glgeologicalobjects.boreholes.GLBoreholeInsituInterval;
import ogms.opengl.glgeologicalobjects.boreholes.GLBoreholeLog;
import ogms.opengl.glgeologicalobjects.crosssections.GLCrossSection;
import ogms.opengl.glgeologicalobjects.crosssections.GLCrossSectionDatasetTypeContainer;
import ogms.opengl.glgeologicalobjects.crosssections.GLSectionPolygon;
import ogms.opengl.glgeologicalobjects.layermodel.GLLayer;
import ogms.opengl.glgeologicalobjects.layermodel.GLLayerCell;
import ogms.opengl.glgeologicalobjects.layermodel.GLLayerModel;
import ogms.opengl.glgeologicalobjects.obj.GLOBJObject;
import ogms.opengl.glgeologicalobjects.shapes.GLMapPoint;
import ogms.opengl.scene.GLGroup;
import ogms.opengl.scene.menu.components.LayerControl3DDeleteButton;
import ogms.opengl.shapes.GLNode;
import ogms.uicomponents.CheckboxButton;
import ogms.uicomponents.SettingsButton;
import ogms.utilities.ResourceLoader;

public class ObjectExplorerCellRenderer extends JLabel implements ListCellRenderer<GLGroup>{
	
	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

	/**
	 * These icons are static, so every renderer instance shares them; they stay null until the
	 * first call to getListCellRendererComponent loads them.
	 */
	private static ImageIcon genericImg = null;
	private static ImageIcon boreholeImg = null;
	private static ImageIcon boreholeLogImg = null;
	/**
	 * Geology intervals, cross-section containers, section polygons and layers all use this one
	 * name-keyed cache, so the first swatch built for a name is reused by any later item with that
	 * name, whatever its type.
	 */
	private static HashMap<String, ImageIcon> boreholeIntervalImgMap = null;
	private static ImageIcon csImg = null;
	private static ImageIcon lmImg = null;
	private static ImageIcon ptImg = null;
	private static ImageIcon allsortImg = null;
	
    /**
     * These three fields are written by getListCellRendererComponent and read by paintComponent,
     * so they always describe the row most recently configured.
     */
    private boolean selected;
    private GLGroup value;
    private int rowIndex;
    
    /**
     * The layout values derive from the row height: rowCentreY is 45/2 = 22 and rowBottomY is 0+45
     * = 45.
     */
    private int rowHeight = 45;
    private int rowCentreY = rowHeight/2;
    private int checkSize = 24;
    private int rowTopY = 0;
    private int rowBottomY = rowTopY+rowHeight;
    private int sliderWidth = 100;
    private int buttonSize = 16;
	
	
	@Override
	public Component getListCellRendererComponent(JList<? extends GLGroup> list, 
			GLGroup value, int index, boolean isSelected, boolean cellHasFocus) {
		// Only boreholeImg is tested, but all the static icons and the cache map are assigned
		// together in this block, so one null check covers them all.
		if(boreholeImg == null) {
			genericImg = new ImageIcon(ResourceLoader.getInstance().getImage("tick.gif"));
			csImg = new ImageIcon(ResourceLoader.getInstance().getImage(SessionWorkspace.getApplicationIcon()));
			lmImg = new ImageIcon(ResourceLoader.getInstance().getImage("feature.gif"));
			ptImg = new ImageIcon(ResourceLoader.getInstance().getImage("loca.gif"));
			allsortImg = new ImageIcon(ResourceLoader.getInstance().getImage("allsort.gif"));
			boreholeImg = new ImageIcon(ResourceLoader.getInstance().getImage("boreholes.gif"));
			boreholeLogImg = new ImageIcon(ResourceLoader.getInstance().getImage("log.gif"));
			boreholeIntervalImgMap = new HashMap<String, ImageIcon>();
		}
		// These fields must be set before the label is returned, because the list paints it right
		// away using them.
		setRowIndex(index);
		setValue(value);
        setSelected(isSelected);
		setText(getObjectTitle(value));
		setIcon(getObjectIcon(value));
		  
        if (isSelected) {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
        }
        else {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
        }
        
        setEnabled(list.isEnabled());
        setFont(list.getFont());
        setOpaque(true);
        // The same label is returned for every row and reconfigured on each call, so it must not
        // keep per-row state beyond these fields.
        return this;
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		// get some rendering hints
		RenderingHints defaultHints = g2d.getRenderingHints();
		RenderingHints antiAlias = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		int w = getWidth();
		
		// The last 30 pixels are kept free of text for the settings and delete buttons, which are
		// drawn at w-22.
		int maxTextPos = w-30;
		
		// The checkbox, settings and delete buttons all act on this layer; a value that is not a
		// GLGeologicalObject leaves it with no drawable object attached.
		WindowLayer3D layer = new WindowLayer3D();
		if(getValue() instanceof GLGeologicalObject)
			layer.setDrawableObject((GLGeologicalObject)getValue());
		
		// Draw the coloured box
        Rectangle2D.Double rowBox = new Rectangle2D.Double(0, rowTopY, w, rowHeight-1);
        
        Point2D.Double gpP1 = new Point2D.Double(rowBox.getCenterX(), rowBox.getMinY());
        Point2D.Double gpP2 = new Point2D.Double(rowBox.getCenterX(), rowBox.getMaxY());
        
        // Even rows get a grey-to-white gradient and odd rows a blue-to-white one; the selected
        // check below overrides both with orange.
        if(getRowIndex()%2 == 0) {
        	Paint gp = new GradientPaint(gpP1, new Color(245, 245, 245), gpP2, Color.WHITE);
        	g2d.setPaint(gp);
        } else {
        	Paint gp = new GradientPaint(gpP1, new Color(205, 230, 247), gpP2, Color.WHITE);
        	g2d.setPaint(gp);
        }
        
        if(isSelected()) {
        	Paint gp = new GradientPaint(gpP1, Color.ORANGE, gpP2, Color.WHITE);
        	g2d.setPaint(gp);
        }
        
        g2d.setRenderingHints(antiAlias);
        //draw some inner rounded corners
        RoundRectangle2D.Double rowBoxRound = new RoundRectangle2D.Double(rowBox.getX(), rowBox.getY(), rowBox.getWidth(), rowBox.getHeight(), 10, 10);
        g2d.fill(rowBoxRound);
        
        
        // The checkbox is vertically centred: its top is 22 - 24/2 = 10 and its left edge is at x
        // 10.
        CheckboxButton cbb = new CheckboxButton(10, rowCentreY - (checkSize/2), checkSize, checkSize, layer);
        cbb.draw(g2d);
        
        int iconYPos = (int) (rowBox.getMinY()+5);
        // If the checkbox spans x 10 to 34, the slider starts at 34+15 = 49 and the icon is drawn
        // at 44.
        int sliderXPos = (int) (cbb.getBounds2D().getMaxX()+15);
        int iconXPos = sliderXPos-5;
        getIcon().paintIcon(this, g2d, iconXPos, iconYPos);
        
        int textStartPos = iconXPos+22;
        int textSpace = maxTextPos-textStartPos;
        
        String adjustedLabel = getText();
        int strWidth = g2d.getFontMetrics().stringWidth(adjustedLabel);
        // The title is shortened by growing a prefix one character at a time until it is wider
        // than textSpace-10, then adding "..". For example, with textSpace 100 the loop stops at
        // the first prefix wider than 90 pixels, and that prefix is the one kept.
        if(strWidth>textSpace){
        	boolean space = true;
        	int i=1;
        	while(space){
        		String testStr = getText().substring(0, i);
            	int tmpStrWidth = g2d.getFontMetrics().stringWidth(testStr);
            	adjustedLabel = testStr;
            	if(tmpStrWidth > textSpace-10){
            		adjustedLabel += "..";
            		break;
            	}
            	i++;
        	}
        }
        
        g2d.setPaint(Color.BLACK);
        g2d.setRenderingHints(defaultHints);
        // The title baseline sits 17 pixels below the row top, which puts it in the upper part of
        // the 45-pixel row, above the slider.
        g2d.drawString(adjustedLabel, iconXPos+22, rowTopY+(17));
        
        // draw the slider
        float trans = ObjectExplorer.getInstance(null).getObjectTransparency(getValue());
        Line2D.Double slider = new Line2D.Double(sliderXPos, rowBottomY-12, sliderXPos+sliderWidth, rowBottomY-12);
        g2d.draw(slider);
        
        // Transparency maps to the bar position in reverse. A value of 1 puts the bar at
        // sliderXPos, 0 puts it at the right end, and 0.25 puts it 100 - 25 = 75 pixels in.
        double sliderBarPos = sliderXPos + (sliderWidth-(sliderWidth*(double)trans));
        // The bar is 10 wide, centred on sliderBarPos, and runs from y 26 to 41, across the track
        // at 33.
        RoundRectangle2D.Double sliderBar = new RoundRectangle2D.Double(sliderBarPos-5, rowBottomY-19, 10, 15, 6, 6);
        // Green is the normal bar colour; selected rows switch it to orange.
        g2d.setColor(new Color(62, 128, 24));
        if(isSelected()) {
        	g2d.setPaint(Color.ORANGE);
        }
        g2d.setRenderingHints(antiAlias);
        g2d.fill(sliderBar);
        g2d.setRenderingHints(defaultHints);
        
        g2d.setRenderingHints(antiAlias);
        g2d.setRenderingHints(defaultHints);
        
        // Both buttons share the column at w-22. Settings is drawn at y 22-18 = 4 and delete at y
        // 24, above and below the row centre.
        SettingsButton sb = new SettingsButton(w - 22, rowCentreY - (buttonSize + 2), buttonSize, buttonSize, layer);
        sb.draw(g2d);
        
        LayerControl3DDeleteButton db = new LayerControl3DDeleteButton(w - 22, rowCentreY+2, buttonSize, buttonSize, layer);
        db.draw(g2d);
        
        g2d.setRenderingHints(defaultHints);
	}
	
	/**
	 * The title is chosen by an ordered instanceof chain, and the first match wins. The
	 * GLGeologicalObject branch sits late so that the narrower checks before it are tried first.
	 */
	private String getObjectTitle(GLGroup value) {
		String s = "No Name";
		if(value instanceof GLBorehole)
			s = ((GLGeologicalObject) value).getName();
		else if(value instanceof GLBoreholeLog)
			s = "Log : " + ((GLBoreholeLog)value).getName();
		else if(value instanceof GLBoreholeGeologyInterval)
			s = (((GLBoreholeGeologyInterval)value).getValue());
		else if(value instanceof GLBoreholeInsituInterval)
			s = (((GLBoreholeInsituInterval)value).getMeasurementValue());
		else if(value instanceof GLCrossSection)
			s = ((GLCrossSection)value).getName();
		else if(value instanceof GLCrossSectionDatasetTypeContainer)
			s = ((GLCrossSectionDatasetTypeContainer)value).getName();
		else if(value instanceof GLSectionPolygon)
			s = ((GLSectionPolygon)value).getName();
		else if(value instanceof GLLayerModel)
			s = ((GLLayerModel)value).getName();
		else if(value instanceof GLLayer)
			s = ((GLLayer)value).getName();
		else if(value instanceof GLOBJObject)
			s = ((GLOBJObject)value).getName();
		else if(value instanceof GLGeologicalObject)
			s = ((GLGeologicalObject)value).getName();
		else if(value instanceof GLLayerCell)
			s = "Cell";
		else {
			// A group matching none of the listed types takes the name of its first node. get(0)
			// on an empty node list would throw, so such a group must hold at least one node.
			s = value.getAllNodes().get(0).getName();
		}
		
		// Any branch can yield null, for example a name or value that was never set, so every
		// result is normalised to "No Name".
		if(s == null)
			s = "No Name";
		return s;
	}
	
	/**
	 * Types with no branch here, and types listed in getObjectTitle but not here, such as
	 * GLBoreholeInsituInterval and GLLayerCell, keep the generic icon.
	 */
	private ImageIcon getObjectIcon(GLGroup value) {
		ImageIcon icon = genericImg;
		if(value instanceof GLBorehole)
			icon = boreholeImg;
		else if(value instanceof GLBoreholeLog)
			icon = boreholeLogImg;
		else if(value instanceof GLBoreholeGeologyInterval) {
			// A cache miss builds a swatch; createImageIconForGeologyItem stores it, so later rows
			// with the same value reuse it.
			icon = boreholeIntervalImgMap.get(((GLBoreholeGeologyInterval)value).getValue());
			if(icon == null) {
				icon = createImageIconForGeologyItem(((GLBoreholeGeologyInterval)value).getValue());
			}
		} else if(value instanceof GLCrossSection)
			icon = csImg;
		else if(value instanceof GLCrossSectionDatasetTypeContainer) {
			icon = boreholeIntervalImgMap.get(((GLCrossSectionDatasetTypeContainer)value).getName());
			if(icon == null) {
				icon = createImageIconForGeologyItem(((GLCrossSectionDatasetTypeContainer)value).getName());
			}
		} else if(value instanceof GLSectionPolygon) {
			icon = boreholeIntervalImgMap.get(((GLSectionPolygon)value).getName());
			if(icon == null) {
				icon = createImageIconForGeologyItem(((GLSectionPolygon)value).getName());
			}
		} else if(value instanceof GLLayerModel)
			icon = lmImg;
		else if(value instanceof GLLayer) {
			icon = boreholeIntervalImgMap.get(((GLLayer)value).getName());
			if(icon == null) {
				// A layer's swatch takes its colour from the layer's light material rather than
				// from the workspace rock colours.
				icon = createImageIconForModelLayer(((GLLayer)value).getLightMaterial().getAWTColour(), ((GLLayer)value).getName());
			}
		} else if(value instanceof GLMapPoint)
			icon = ptImg;
		else if(value instanceof GLModelledObject)
			icon = allsortImg;
		
		return icon;
	}
	
    /**
     * Builds a solid buttonSize x buttonSize (16 x 16) swatch filled with the workspace rock
     * colour for the name, and caches it under that name.
     */
    private ImageIcon createImageIconForGeologyItem(String name) {
        BufferedImage image =
                new BufferedImage(buttonSize, buttonSize, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setPaint(SessionWorkspace.getRockColour(name));
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        ImageIcon icon = new ImageIcon(image);
        boreholeIntervalImgMap.put(name, icon);
        return icon;
    }
    
    /**
     * Builds a 16 x 16 swatch of the given colour and caches it under the layer name, sharing the
     * key space with the rock swatches.
     */
    private ImageIcon createImageIconForModelLayer(Color c, String name) {
        BufferedImage image =
                new BufferedImage(buttonSize, buttonSize, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setPaint(c);
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        ImageIcon icon = new ImageIcon(image);
        boreholeIntervalImgMap.put(name, icon);
        return icon;
    }

	
	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public GLGroup getValue() {
		return value;
	}

	public void setValue(GLGroup value) {
		this.value = value;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

}
