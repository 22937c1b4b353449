/*
 * Renders one table cell at a time for the application's map objects, choosing an icon and a label
 * from the runtime type of the cell value. The icons are loaded into static fields by the
 * constructor, so every instance shares one set. Each call to getTableCellRendererComponent
 * reconfigures and returns this same component. A cropline group gets a colour-swatch icon drawn
 * on demand by getColorSquareAsIcon instead of a loaded image.
 */
package ogms.uicomponents;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import ogms.api.image.GeoregisteredImage;
import ogms.context.PhysicalPropertyKeyedGrouping;
import ogms.context.SessionWorkspace;
import ogms.net.wms.WebMapServiceLayer;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.CroplineGroup;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.MappedFault;
import uk.ac.draviren.squirrel.api.geometry.MapPoint;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.ShapeGroup;
import uk.ac.draviren.squirrel.api.geometry.SpatialCoverage;
import uk.ac.draviren.squirrel.api.geometry.TriangleMesh;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.sitemodel.CSMManager;
import uk.ac.draviren.squirrel.api.sitemodel.ModelComponent;

/**
 * Provides a cache of icons (object thumbnails) and an override for
 * the default DefaultTableCellRenderer class such that any table
 * may be associated with this one to provide a generic and extensible
 * table renderer for this application.
 */

public class MapTableRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;
	/**
	 * Static icon cache shared by all instances; each field stays null until the first constructor
	 * call loads it.
	 */
	private static ImageIcon sectionIcon = null;
	private static ImageIcon croplineIcon = null;
	private static ImageIcon boreholeIcon = null;
	private static ImageIcon faultIcon = null;
	private static ImageIcon shapeIcon = null;
	private static ImageIcon pointIcon = null;
	private static ImageIcon coverageIcon = null;
	private static ImageIcon triangleMeshIcon = null;
	private static ImageIcon propsIcon = null;
	private static ImageIcon imgIcon = null;
	private static ImageIcon wmsIcon = null;
	
	/**
	 * Each icon is loaded only while its field is still null, so later instances reuse the images
	 * loaded by the first one.
	 */
	public MapTableRenderer() {
		if(sectionIcon == null) {
			sectionIcon = new ImageIcon(ResourceLoader.getInstance().getImage("SECTIONS2.gif"));
		}
		
		if(croplineIcon == null) {
			croplineIcon = new ImageIcon(ResourceLoader.getInstance().getImage("CROPLINES2.gif"));
		}
		
		if(boreholeIcon == null) {
			boreholeIcon = new ImageIcon(ResourceLoader.getInstance().getImage("boreholes.gif"));
		}
		
		if(faultIcon == null) {
			faultIcon = new ImageIcon(ResourceLoader.getInstance().getImage("faults.gif"));
		}
		
		if(shapeIcon == null) {
			shapeIcon = new ImageIcon(ResourceLoader.getInstance().getImage("shapes.gif"));
		}
		
		if(pointIcon == null) {
			pointIcon = new ImageIcon(ResourceLoader.getInstance().getImage("point.gif"));
		}
		
		if(coverageIcon == null) {
			coverageIcon = new ImageIcon(ResourceLoader.getInstance().getImage("coverage.gif"));
		}
		
		if(triangleMeshIcon == null){
			triangleMeshIcon = new ImageIcon(ResourceLoader.getInstance().getImage("tin.gif"));
		}
		
		if(propsIcon == null){
			propsIcon = new ImageIcon(ResourceLoader.getInstance().getImage("physicalproperties.gif"));
		}
		if(imgIcon == null){
			imgIcon = new ImageIcon(ResourceLoader.getInstance().getImage("image.gif"));
		}
		if(wmsIcon == null){
			wmsIcon = new ImageIcon(ResourceLoader.getInstance().getImage("wms.gif"));
		}
	}
	
	/**
	 * Gets a configured table cell renderer for the specified table, value, rows and columns
	 */
	
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,int row, int column) {
		// Opaque so that the component paints its own background behind the icon and text.
		setOpaque(true);
		// Indents the content 10 pixels on the left with no border on any other edge.
		this.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
		
		// The type checks run in order and the first match decides the icon and label, so an
		// object matching several types gets the earliest branch.
		if (value instanceof CrossSection) {
		    CrossSection cs = (CrossSection) value;
		    this.setIcon(sectionIcon);
		    this.setText(cs.getName());
		}else if(value instanceof CroplineGroup){
		    CroplineGroup cg = (CroplineGroup) value;
		    // Cropline groups show a colour swatch for their rock code instead of a fixed icon.
		    // When no colour is known, no icon is shown.
		    Color c = SessionWorkspace.getRockColour(cg.getRockCode());
		    if(c != null){
			    this.setIcon(getColorSquareAsIcon(c,false));
		    } else {
			    this.setIcon(null);
		    }
		    this.setText(cg.getRockCode());
		    
		}else if (value instanceof Borehole){
			Borehole bh = (Borehole) value;
			this.setIcon(boreholeIcon);
			// The label falls back in order: the numeric identifier unless it is -1, then the
			// name, then the LOCA_ID attribute, then an empty string. For example, identifier 42
			// gives "42", while identifier -1 with a null name and LOCA_ID "BH7" gives "BH7".
			String label = "";
			if(bh.getIdentifier() != -1L){
				label = bh.getIdentifier()+"";
			}else if(bh.getName() != null){
				label = bh.getName();
			}else if(bh.getAuxiliaryAttributes().getAuxiliaryAttribute("LOCA_ID") != null){
				label = bh.getAuxiliaryAttributes().getAuxiliaryAttribute("LOCA_ID").getValue();
			}
			this.setText(label);
			
		}else if (value instanceof MappedFault){
			MappedFault mf = (MappedFault) value;
			this.setIcon(faultIcon);
			this.setText(mf.toString());
		}else if (value instanceof MapShape){
			MapShape ms = (MapShape) value;
			this.setIcon(shapeIcon);
			// The label joins "CSM: ", the handle, the model component's name when one is found,
			// and the shape name in brackets. For example, handle H1, component "Clay" and shape
			// "s1" give "CSM:  H1 Clay [s1]", with two spaces because the prefix already ends in a
			// space. Without a handle attribute it is "CSM:  [s1]".
			if(CSMManager.isCSMObject(ms)){
				AuxiliaryAttribute handleAttr = ms.getAuxiliaryAttributes().getAuxiliaryAttribute("CSM_HANDLE");
				String csmLabel = "CSM: ";
				if(handleAttr != null){
					csmLabel += " "+handleAttr.getValue();
    		        ModelComponent mc = CSMManager.getSite().getModelComponentByHandle(handleAttr.getValue());
    		        if(mc!=null){
    		        	csmLabel += " "+mc.getName();
    		        }
				}
				
			    this.setText(csmLabel+" ["+ms.getName()+"]");
			}else{
				this.setText(ms.getName());
			}
		}else if (value instanceof MapPoint) {
		    MapPoint mp = (MapPoint) value;
			this.setIcon(pointIcon);
		    this.setText(mp.getName());
		}else if (value instanceof SpatialCoverage) {
		    SpatialCoverage sc = (SpatialCoverage) value;
			this.setIcon(coverageIcon);
		    this.setText(sc.getName());
		}else if (value instanceof TriangleMesh){
		    TriangleMesh tm = (TriangleMesh) value;
		    this.setIcon(triangleMeshIcon);
		    this.setText(tm.getName());			
		}else if (value instanceof PhysicalPropertyKeyedGrouping){
			PhysicalPropertyKeyedGrouping o = (PhysicalPropertyKeyedGrouping) value;
			this.setIcon(propsIcon);
			this.setText(o.getKey());
		}else if (value instanceof GeoregisteredImage){
			GeoregisteredImage o = (GeoregisteredImage) value;
			this.setIcon(imgIcon);
			// Shows only the file name of the image, not its directory path.
			this.setText(o.getFile().getName());			
		}else if (value instanceof WebMapServiceLayer){
			WebMapServiceLayer o = (WebMapServiceLayer) value;
			this.setIcon(wmsIcon);
			this.setText(o.getName());
		}else if (value instanceof ShapeGroup){
			ShapeGroup o = (ShapeGroup) value;
			// Shape groups share the coverage icon, so the two differ only by their label.
			this.setIcon(coverageIcon);
			this.setText(o.getShapeGroupName());
		}else{
			// A null value or any other type shows its text without an icon, as the default
			// renderer does, rather than the previous cell's label and icon.
			this.setIcon(null);
			this.setValue(value);
		}
		
		// The font is rederived on every call, so a row that was bold while selected returns to
		// plain once it is deselected.
		if (isSelected) {
			setFont(getFont().deriveFont(Font.BOLD));	
		} else {
			setFont(getFont().deriveFont(Font.PLAIN));
		}
		

		// The same component serves every cell, so each branch above sets both the icon and the
		// text; otherwise a cell would show the previous cell's values.
		return this;
	}
	
	
	/**
	 * Builds a swatch icon: a 16 by 16 square filled with the colour and outlined in black. When
	 * grade is true, the fill is a gradient from the colour at x=0 toward white at x=20, so the
	 * right edge at x=16 is still not fully white.
	 */
	private ImageIcon getColorSquareAsIcon(Color c, boolean grade){
		
		ImageIcon icon = null;
		
		// The image is 18 pixels on each side although the square is 16, leaving room for the
		// outline stroke on the right and bottom edges; the unused pixels stay transparent.
		BufferedImage image = new BufferedImage(18, 18, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = (Graphics2D) image.getGraphics();
		Rectangle2D.Double r = new Rectangle2D.Double(0, 0, 16, 16);
		
		if(grade){
			GradientPaint gradient = new GradientPaint(0f, 0f, c, 20f, 0f, Color.WHITE);
			g2d.setPaint(gradient);
		}else{
			g2d.setPaint(c);
		}
		
		g2d.fill(r);
		g2d.setColor(Color.BLACK);
		g2d.draw(r);
		
		icon = new ImageIcon(image);
		
		return icon;
	}
}
