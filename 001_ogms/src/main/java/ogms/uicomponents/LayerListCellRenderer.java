/*
 * Draws each layer list entry as a panel holding one label with the layer's text and an icon
 * chosen by its type code. Rows alternate between white and light grey, and selected rows turn
 * blue. The same renderer instance is returned for every cell, so each call resets the background,
 * foreground, font and border. The icons are loaded once by a static initializer and shared by all
 * instances.
 */
package ogms.uicomponents;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.session.Layerable;
import uk.ac.draviren.squirrel.api.session.WindowLayer;

public class LayerListCellRenderer extends JPanel implements ListCellRenderer<Layerable>
{
	private static ImageIcon BOREHOLE_ICON;
	private static ImageIcon SECTION_ICON;
	private static ImageIcon IMAGE_ICON;
	private static ImageIcon TOPO_ICON;
	private static ImageIcon GRATICULE_ICON;
	private static ImageIcon LAYER_ICON;
	private static ImageIcon SITE_ICON;
	private static ImageIcon SHAPES_ICON;
	private static ImageIcon LOCATIONS_ICON;
	private static ImageIcon PHASES_ICON;
	private static ImageIcon WMS_ICON;
	private static ImageIcon LABEL_ICON;
	private static ImageIcon GENERIC_ICON;
	
	/**
	 * This empty border is applied whether or not the cell has focus, so focused cells get no
	 * focus outline.
	 */
	protected final Border noFocusBorder = new EmptyBorder(0,0,0,0);
	private JLabel label;
	
    static
    {
    	// This runs once when the class loads, before any renderer is built, so getLayerIcon never
    	// sees icons that are not yet set.
    	initIcons();
    }
    
    public LayerListCellRenderer()
    {
        super();
        label = new JLabel();
        setOpaque(true);
        setLayout(new FlowLayout(FlowLayout.LEFT));
        add(label);
    }

    @Override
    public Component getListCellRendererComponent(JList<? extends Layerable> list, Layerable value, 
            int index, boolean isSelected, boolean cellHasFocus) 
    {
        // The label is transparent so the panel's striped or selected background shows through it.
        label.setOpaque(false);
        label.setText(value.getLayerLabel());
        label.setIcon(getLayerIcon(value));
        // Even rows are white and odd rows are grey (225,225,225). For example, indices 0, 1 and 2
        // come out white, grey and white.
        if(index %2 ==0)
            setBackground(Color.white);
        else
            setBackground(new Color(225, 225, 225));
        
        // Selection overrides the stripe colour whatever the row index.
        if(isSelected)            
            setBackground(new Color(91,155,213));        
        
        setForeground(Color.black);
        
        label.setFont(list.getFont());
        setBorder(noFocusBorder);
        
        // The panel is shared across cells, which is why every property above is set on each call.
        return this;
    }

	// picks the icon by the layer type code
	public ImageIcon getLayerIcon(Layerable l)
	{
		// The layer's type code is compared with each WindowLayer constant in turn, and the first
		// match wins. Any unmatched code falls back to GENERIC_ICON.
		if(l.getLayerType() == WindowLayer.BOREHOLE)
			return BOREHOLE_ICON;
		else if(l.getLayerType() == WindowLayer.CROSS_SECTION)
			return SECTION_ICON;
		else if(l.getLayerType() == WindowLayer.IMAGE)
			return IMAGE_ICON;
		else if(l.getLayerType() == WindowLayer.BASEMAP)
			return TOPO_ICON;
		else if(l.getLayerType() == WindowLayer.GRATICULE)
			return GRATICULE_ICON;
		else if(l.getLayerType() == WindowLayer.LAYER_MODEL)
			return LAYER_ICON;
		else if(l.getLayerType() == WindowLayer.SITE_BOUNDARY)
			return SITE_ICON;
		else if(l.getLayerType() == WindowLayer.SHAPE_LAYER)
			return SHAPES_ICON;
		else if(l.getLayerType() == WindowLayer.POINT_LAYER)
			return LOCATIONS_ICON;
		else if(l.getLayerType() == WindowLayer.CSM_PHASE)
			return PHASES_ICON;
		else if(l.getLayerType() == WindowLayer.WMS)
			return WMS_ICON;
		else if(l.getLayerType() == WindowLayer.ANNOTATIONS)
			return LABEL_ICON;
		else
			return GENERIC_ICON;
	}

	
	/**
	 * Each icon wraps the image that ResourceLoader returns for its file name.
	 */
	private static void initIcons()
	{
		BOREHOLE_ICON = new ImageIcon(ResourceLoader.getInstance().getImage("boreholes.gif"));
		SECTION_ICON = new ImageIcon(ResourceLoader.getInstance().getImage("cs.gif"));
		IMAGE_ICON = new ImageIcon(ResourceLoader.getInstance().getImage("image.gif"));
		TOPO_ICON = new ImageIcon(ResourceLoader.getInstance().getImage("roadmap.gif"));
		GRATICULE_ICON = new ImageIcon(ResourceLoader.getInstance().getImage("gridgraticule.gif"));
		LAYER_ICON = new ImageIcon(ResourceLoader.getInstance().getImage("layermodel.gif"));
		SITE_ICON = new ImageIcon(ResourceLoader.getInstance().getImage("site.gif"));
		SHAPES_ICON = new ImageIcon(ResourceLoader.getInstance().getImage("shapes.gif"));
		LOCATIONS_ICON = new ImageIcon(ResourceLoader.getInstance().getImage("loca.gif"));
		PHASES_ICON = new ImageIcon(ResourceLoader.getInstance().getImage("phases.gif"));
		WMS_ICON = new ImageIcon(ResourceLoader.getInstance().getImage("wms.gif"));
		LABEL_ICON = new ImageIcon(ResourceLoader.getInstance().getImage("label.gif"));
		GENERIC_ICON = new ImageIcon(ResourceLoader.getInstance().getImage("allsort.gif"));
	}
}
