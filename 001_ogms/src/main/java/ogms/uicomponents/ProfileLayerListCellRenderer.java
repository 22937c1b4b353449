/*
 * Draws each layer in a `JList` as a row holding a type-specific icon and the layer's label. Rows
 * have alternating backgrounds, and selected rows get a blue one. One renderer instance is reused
 * for every cell, so `getListCellRendererComponent` resets all of the row's visual state on each
 * call. The icons are static, loaded once through `ResourceLoader` when the class is initialised,
 * and shared by all instances.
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

import uk.ac.draviren.squirrel.api.session.ProfileLayerable;
import uk.ac.draviren.squirrel.api.session.ProfileWindowLayer;

public class ProfileLayerListCellRenderer extends JPanel implements ListCellRenderer<ProfileLayerable> {

	/**
	 * These icons are shared by every renderer and are filled in by `initIcons` from the static
	 * initializer. GEOLOGY layers reuse `SECTION_ICON`, so they look the same as cross sections.
	 */
	private static ImageIcon BOREHOLE_ICON, SECTION_ICON, IMAGE_ICON, ANCHOR_IMAGE_ICON, TOPO_ICON, GRATICULE_ICON, LAYER_ICON, SHAPES_ICON, PHASES_ICON, TERRAIN_ICON, MARKERS_ICON,GENERIC_ICON,GRID_PROFILE_ICON, ANNOTATION_ICON;
	

	protected final Border noFocusBorder = new EmptyBorder(0, 0, 0, 0);
	
	private JLabel label = new JLabel();
	
	static {
		// Runs once when the class is first loaded, before any instance is constructed, so the
		// icons are set whenever `getLayerIcon` is called.
		ProfileLayerListCellRenderer.initIcons();
	}	

	public ProfileLayerListCellRenderer() {
		// The panel must be opaque for the background colours set per row to be painted; the label
		// is made non-opaque so that colour shows through it.
		setOpaque(true) ;
		setLayout(new FlowLayout(FlowLayout.LEFT));
		add(label);
	}

	/**
	 * Returns this same panel for every cell; the list paints it and then asks for the next one.
	 * Text, icon, background and font are all set on every call so that nothing carries over from
	 * the previous row.
	 */
	public Component getListCellRendererComponent(JList<? extends ProfileLayerable> list, ProfileLayerable value, int index,
			boolean isSelected, boolean cellHasFocus) {

		label.setOpaque(false);
		label.setText(value.getLayerLabel());
		label.setIcon(getLayerIcon(value));
		// Even indexes get white and odd indexes get light grey. For example, index 0 is white and
		// index 3 is grey.
		if (index%2==0) {
			setBackground(Color.white);
		} else {
			setBackground(new Color(225,225,225));
		}

		// This is set after the stripe colour, so selection overrides the stripe on both even and
		// odd rows.
		if (isSelected) {
			setBackground(new Color(91, 155, 213));			
		}
		
		setForeground(Color.black);

		// Uses the list's own font, so the rows follow whatever font the owning list is given.
		label.setFont(list.getFont());
		setBorder(noFocusBorder);

		return this;
	}
	
	
	/**
	 * Compares the layer type against the `ProfileWindowLayer` constants in turn and returns the
	 * icon for the first match. CROSS_SECTION and GEOLOGY both map to `SECTION_ICON`, and any type
	 * not listed gets `GENERIC_ICON`.
	 */
	public ImageIcon getLayerIcon (ProfileLayerable l){
		if (l.getLayerType() == ProfileWindowLayer.BOREHOLE) {
			return BOREHOLE_ICON; 
		} else if (l.getLayerType() == ProfileWindowLayer.CROSS_SECTION) {
			return SECTION_ICON; 
		} else if (l.getLayerType() == ProfileWindowLayer.IMAGE) {
			return IMAGE_ICON;
		} else if (l.getLayerType() == ProfileWindowLayer.ANCHOR_IMAGE) {
			return ANCHOR_IMAGE_ICON; 
		} else if (l.getLayerType() == ProfileWindowLayer.BASEMAP) {
			return TOPO_ICON; 
		} else if (l.getLayerType() == ProfileWindowLayer.GRATICULE) {
			return GRATICULE_ICON;
		} else if (l.getLayerType() == ProfileWindowLayer.LAYER_MODEL) {
			return LAYER_ICON;
		} else if (l.getLayerType() == ProfileWindowLayer.SHAPE_LAYER) {
			return SHAPES_ICON;
		} else if (l.getLayerType() == ProfileWindowLayer.CSM_PHASE) {
			return PHASES_ICON; 
		} else if (l.getLayerType() == ProfileWindowLayer.TERRAIN) {
			return TERRAIN_ICON; 
		} else if (l.getLayerType() == ProfileWindowLayer.MARKERS) {
			return MARKERS_ICON;
		} else if (l.getLayerType() == ProfileWindowLayer.GRID) {
			return GRID_PROFILE_ICON;
		} else if (l.getLayerType() == ProfileWindowLayer.GEOLOGY) {
			return SECTION_ICON;
		} else if (l.getLayerType() == ProfileWindowLayer.ANNOTATION_LAYER) {
			return ANNOTATION_ICON;
		} else {
			return GENERIC_ICON;
		} 
	}
	
	/**
	 * Loads each icon image through the shared `ResourceLoader` instance.
	 */
	private static void initIcons() {
		ProfileLayerListCellRenderer.BOREHOLE_ICON = new ImageIcon(ResourceLoader.getInstance().getImage("boreholes.gif"));
		ProfileLayerListCellRenderer.SECTION_ICON = new ImageIcon(ResourceLoader.getInstance().getImage("cs.gif"));
		ProfileLayerListCellRenderer.IMAGE_ICON = new ImageIcon(ResourceLoader.getInstance().getImage("image.gif"));
		ProfileLayerListCellRenderer.ANCHOR_IMAGE_ICON = new ImageIcon(ResourceLoader.getInstance().getImage("vrimage.gif"));
		ProfileLayerListCellRenderer.TOPO_ICON = new ImageIcon(ResourceLoader.getInstance().getImage("roadmap.gif"));
		ProfileLayerListCellRenderer.GRATICULE_ICON = new ImageIcon(ResourceLoader.getInstance().getImage("gridgraticule.gif"));
		ProfileLayerListCellRenderer.LAYER_ICON = new ImageIcon(ResourceLoader.getInstance().getImage("layermodel.gif"));
		ProfileLayerListCellRenderer.SHAPES_ICON = new ImageIcon(ResourceLoader.getInstance().getImage("shapes.gif"));
		ProfileLayerListCellRenderer.PHASES_ICON = new ImageIcon(ResourceLoader.getInstance().getImage("phases.gif"));
		ProfileLayerListCellRenderer.TERRAIN_ICON = new ImageIcon(ResourceLoader.getInstance().getImage("terrain.gif"));
		ProfileLayerListCellRenderer.MARKERS_ICON = new ImageIcon(ResourceLoader.getInstance().getImage("magnet.gif"));
		ProfileLayerListCellRenderer.GENERIC_ICON = new ImageIcon(ResourceLoader.getInstance().getImage("allsort.gif"));
		ProfileLayerListCellRenderer.GRID_PROFILE_ICON = new ImageIcon(ResourceLoader.getInstance().getImage("grid.gif"));
		ProfileLayerListCellRenderer.ANNOTATION_ICON = new ImageIcon(ResourceLoader.getInstance().getImage("label.gif"));	}

}
