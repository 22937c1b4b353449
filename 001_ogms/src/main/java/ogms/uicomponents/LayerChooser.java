/*
 * A modal dialog that lets the user pick session layers to add to a 2D map window. On construction
 * it gathers the workspace's layerable objects that the window configuration does not already
 * hold, sorted by label without regard to case. It splits them into a data-layer list and a
 * web-map-service list, each with its own search field. Since the dialog is modal and buildUI
 * shows it, newInstance returns only after Apply or Cancel/Skip hides it. The caller then reads
 * changesApplied and getSelectedLayers, which joins the selections from both lists.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

import ogms.api.image.GeoregisteredImage;
import ogms.context.SessionWorkspace;
import ogms.net.wms.WebMapServiceLayer;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.session.Layerable;
import uk.ac.draviren.squirrel.api.session.MapWindowConfiguration;
import uk.ac.draviren.squirrel.api.session.WindowLayer;

public class LayerChooser extends GenericDialog
{

	private MapWindowConfiguration mapConfig;
	private JList<Layerable> availableList;
	private JList<Layerable> availableWMS;
	
	/**
	 * Only the Apply button sets this to true, and Cancel/Skip sets it back to false, so callers
	 * should check it before they use the selection.
	 */
	private boolean applied = false;
	/**
	 * This only changes the cancel button's label to "Skip"; it does not change which layers are
	 * gathered or which can be selected.
	 */
	private boolean newWindow = false;
	
	private LayerChooser(JFrame parent, MapWindowConfiguration mc, boolean newWindow)
	{
		super(parent, "Choose Layers  [Click to Select, Hold CTRL to Select Multiple Layers]");
		this.newWindow = newWindow;
		setLocationRelativeTo(parent);
		
		// This must be assigned before buildUI, because gatherLayers reads it while the lists are
		// being built.
		this.mapConfig = mc;
		
		setModal(true);
		setIconImage(ResourceLoader.getInstance().getImage("addData.gif"));
		
		buildUI();
	}
	
	public static LayerChooser newInstance(JFrame parent, MapWindowConfiguration mc, boolean newWindow)
	{
		return new LayerChooser(parent, mc, newWindow);
	}

	private void buildUI()
	{
		setLayout(new BorderLayout());
		
		add(buildListComponent(), BorderLayout.CENTER);
		add(buildButtonPanel(), BorderLayout.SOUTH);
		
		setSize(750, 500);
		// The dialog is modal, so this call blocks until a button hides the dialog, and the
		// constructor finishes only after the user has chosen.
		setVisible(true);
	}

	@SuppressWarnings("unchecked")
	private Component buildListComponent()
	{
		JPanel splitListPanel = new JPanel(new GridLayout(1, 2));
		splitListPanel.setBackground(Color.WHITE);
		
		//this list only contains the available layers for this particular window!
		List<Layerable> availableLayers = gatherLayers();
		ListModel<Layerable> layer1ListModel = new DefaultListModel<Layerable>();
		availableList = new JList<Layerable>(layer1ListModel);
		availableList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		availableList.setCellRenderer(new LayerListCellRenderer());
		
		ListModel<Layerable> layer2ListModel = new DefaultListModel<Layerable>();
		availableWMS = new JList<Layerable>(layer2ListModel);
		availableWMS.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		availableWMS.setCellRenderer(new LayerListCellRenderer());
		
		// Layers that are WebMapServiceLayer instances go to the right-hand list and all others go
		// to the left. Both keep the sorted order from gatherLayers.
		for(Layerable layer : availableLayers)
		{
			if(layer instanceof WebMapServiceLayer)
				((DefaultListModel<Layerable>)layer2ListModel).addElement(layer);
			else
				((DefaultListModel<Layerable>)layer1ListModel).addElement(layer);
		}
		
		JPanel leftPanel = new JPanel(new BorderLayout());
		JLabel label1 = new JLabel("Data Layers");
		label1.setBackground(Color.WHITE);
		leftPanel.add(label1, BorderLayout.NORTH);
		
		JPanel rightPanel = new JPanel(new BorderLayout());
		JLabel label2 = new JLabel("Web Services");
		label2.setBackground(Color.WHITE);
		rightPanel.add(label2, BorderLayout.NORTH);
		
		JScrollPane p1 = new JScrollPane(availableList);
		JScrollPane p2 = new JScrollPane(availableWMS);
		leftPanel.add(p1, BorderLayout.CENTER);
		rightPanel.add(p2, BorderLayout.CENTER);

		// Each search field gets the model and list of its own side only.
		JTextField userSearchBar = new ListSearchField(availableWMS.getWidth(), layer1ListModel, availableList);
		JTextField wmsSearchBar = new ListSearchField(availableWMS.getWidth(), layer2ListModel, availableWMS);
		leftPanel.add(userSearchBar, BorderLayout.SOUTH);
		rightPanel.add(wmsSearchBar, BorderLayout.SOUTH);
		
		splitListPanel.add(leftPanel);
		splitListPanel.add(rightPanel);
		
		return splitListPanel;
	}

	private Component buildButtonPanel()
	{
		JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
		
		JButton okButton = new JButton("Apply");
		okButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e)
			{
				applied = true;
				setVisible(false);
			}
			
		});
		
		String cancelLabel = "Cancel";
		if(newWindow)
			cancelLabel = "Skip";
		JButton cancelButton = new JButton(cancelLabel);
		cancelButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e)
			{
				applied = false;
				setVisible(false);
			}
		
		});
		p.add(okButton);
		p.add(cancelButton);
		
		return p;
	}
	
	public boolean changesApplied()
	{
		return applied;
	}

	public List<Layerable> getSelectedLayers()
	{
		List<Layerable> selectedLayers = new ArrayList<Layerable>();
		// Data-layer selections come first, then web-service selections, each in list order; the
		// result is empty when nothing is selected.
		selectedLayers.addAll(availableList.getSelectedValuesList());
		selectedLayers.addAll(availableWMS.getSelectedValuesList());
		return selectedLayers;
	}
	
	public MapWindowConfiguration getConfiguration()
	{
		return mapConfig;
	}
	
	private List<Layerable> gatherLayers()
	{
		MapWindowConfiguration mc = getConfiguration();

		//get all available
		List<Layerable> availableLayers = new ArrayList<Layerable>();
		
		for(Layerable l : SessionWorkspace.getLayerableObjects(false))
		{
			boolean layerFound = false;
			
			for(WindowLayer wl : mc.getLayers())
			{
				// Window layers without data are skipped before getLayer or getName is read, so
				// they never hide a workspace layer.
				if(!wl.hasLayerData())
					continue;
				
				// A layer counts as already present if it is equal to the window's layer, or if
				// the names match ignoring case and the types are the same. For example, a
				// workspace layer labelled "Geology" is left out when the window holds "GEOLOGY"
				// of the same type.
				if(wl.getLayer().equals(l) || (wl.getName().equalsIgnoreCase(l.getLayerLabel()) && wl.getType() == l.getLayerType()))
				{
					layerFound = true;
					break;
				}
			}
			
			if(layerFound)
				continue;
			
			// Image layers whose file no longer exists on disk are never offered.
			if(l instanceof GeoregisteredImage && !((GeoregisteredImage) l).getFile().exists())
				continue;

			// Images that are not georegistered are offered only when the window already has
			// layers.
			if(l instanceof GeoregisteredImage && !((GeoregisteredImage) l).isGeoRegistered() && !mc.hasLayers())
				continue;
						
			availableLayers.add(l);
			// The list is sorted again after every addition, so it is in label order when it is
			// returned.
			if(availableLayers != null)
				Collections.sort(availableLayers, layerComparator);
		}
		
		return availableLayers;
	}
	
	/**
	 * This compares upper-cased labels. "alpha" therefore sorts before "Beta", although a plain
	 * compareTo would put "Beta" first because 'B' (66) is less than 'a' (97). Labels that differ
	 * only in case compare as equal.
	 */
	private static final Comparator<Layerable> layerComparator = new Comparator<Layerable>()
			{
				@Override
				public int compare(Layerable l1, Layerable l2)
				{
					return l1.getLayerLabel().toUpperCase().compareTo(l2.getLayerLabel().toUpperCase());
				}
			};
}
