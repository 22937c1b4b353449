/*
 * A modal dialog that lists the layers for a window's cross-section that the window does not
 * already show, so the user can pick new ones to add. `gatherLayers` filters the workspace's
 * layers against the configuration's existing layers and sorts them by label. `buildListComponent`
 * then puts web map service layers in the right-hand list and all other layers in the left-hand
 * list. Because the dialog is modal and `buildUI` makes it visible, construction blocks until
 * Apply or Cancel/Skip hides it. After that, callers read `changesApplied` and
 * `getSelectedLayers`.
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
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

import ogms.context.SessionWorkspace;
import ogms.net.wms.WebMapServiceLayer;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.session.ProfileLayerable;
import uk.ac.draviren.squirrel.api.session.ProfileWindowLayer;
import uk.ac.draviren.squirrel.api.session.SectionWindowConfiguration;

public class ProfileLayerChooser extends GenericDialog {
	
	private SectionWindowConfiguration windowConfig;
	private JList availableList;
	private JList availableWMS;
	/**
	 * Only the Apply button sets this to true, so it stays false when the dialog is dismissed with
	 * Cancel or Skip.
	 */
	private boolean applied = false;
	/**
	 * When true, the cancel button is labelled "Skip" instead of "Cancel"; the button's behaviour
	 * is the same either way.
	 */
	private boolean newWindow = false;
	
	/**
	 * Both fields must be assigned before `buildUI`, because `gatherLayers` reads `windowConfig`
	 * and `buildButtonPanel` reads `newWindow`. `setModal` must also come first, so that the
	 * `setVisible` call inside `buildUI` blocks.
	 */
	private ProfileLayerChooser (JFrame parent, SectionWindowConfiguration config, boolean newWindow){
		super(parent, "Choose Layers  [Click to Select, Hold CTRL to Select Multiple Layers]");
		this.newWindow = newWindow;
		setLocationRelativeTo(parent);
		this.windowConfig = config;
		setModal(true);
		setIconImage(ResourceLoader.getInstance().getImage("addData.gif"));
		buildUI();
	}
	
	/**
	 * Returns only after the user has dismissed the dialog, because the constructor shows it
	 * modally.
	 */
	public static ProfileLayerChooser newInstance (JFrame parent, SectionWindowConfiguration config, boolean newWindow) {
		return new ProfileLayerChooser(parent, config, newWindow);
	}

	private void buildUI() {
		setLayout (new BorderLayout());
		add(buildListComponent(), BorderLayout.CENTER);
		add(buildButtonPanel(), BorderLayout.SOUTH);
		// Visibility is set last so that all content is in place first; for this modal dialog the
		// call does not return until the dialog is hidden.
		setSize (750, 500);
		setVisible (true);
	}

	
	
	
	
	private Component buildListComponent() {
		JPanel splitListPanel = new JPanel(new GridLayout(1,2));
		
		List<ProfileLayerable> availableLayers = gatherLayers();
		
		// The models are typed as `ListModel`, which has no add method, so the loop below casts
		// them to `DefaultListModel`.
		ListModel layer1ListModel = new DefaultListModel();
		availableList = new JList(layer1ListModel);
		availableList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		availableList.setCellRenderer(new ProfileLayerListCellRenderer());

		ListModel layer2ListModel = new DefaultListModel();
		availableWMS = new JList(layer2ListModel);
		availableWMS.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		availableWMS.setCellRenderer(new ProfileLayerListCellRenderer());
		
		
		
		// Layers are added in the sorted order from `gatherLayers`, so both lists come out
		// alphabetical by label.
		for (ProfileLayerable layer : availableLayers) {
			if (layer instanceof WebMapServiceLayer){
				((DefaultListModel)layer2ListModel).addElement(layer);
			} else {
				((DefaultListModel)layer1ListModel).addElement(layer);
			}
		}

		
		JPanel leftPanel = new JPanel(new BorderLayout());
		JLabel label1 = new JLabel("Data Layers");
		label1.setBackground(Color.WHITE);
		leftPanel.add(label1, BorderLayout.NORTH);
		
		JPanel rightPanel = new JPanel(new BorderLayout());
		JLabel label2 = new JLabel("Web Services");
		label2.setBackground(Color.WHITE);
		rightPanel.add(label2, BorderLayout.NORTH);
		
		
		JScrollPane leftScroll = new JScrollPane(availableList);
		JScrollPane rightScroll = new JScrollPane(availableWMS);
		
		leftPanel.add(leftScroll, BorderLayout.CENTER);
		rightPanel.add(rightScroll, BorderLayout.CENTER);
		
		// Only the data-layer list gets a search field; the web services list has none.
		leftPanel.add (new ListSearchField(availableList.getWidth(), layer1ListModel, availableList, true), BorderLayout.SOUTH);
		
		
		splitListPanel.add(leftPanel);
		splitListPanel.add(rightPanel);
		return splitListPanel;
	}
	
	private Component buildButtonPanel() {
		JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
		JButton okButton = new JButton("Apply");
		okButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				applied = true;
				// Hiding the dialog releases the modal block, so control returns to the code that
				// created it.
				setVisible(false);
			}
		});
		String cancelLabel="Cancel";
		if (newWindow==true) {	cancelLabel="Skip";}

		JButton cancelButton = new JButton(cancelLabel);
		cancelButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				applied = false;
				setVisible(false);
			}
		});
		p.add(okButton);
		p.add(cancelButton);
		return p;
	}

	public boolean changesApplied() {
		return applied;
	}
	
	/**
	 * Returns a new list holding the left-hand selections followed by the right-hand ones; it is
	 * empty if nothing was selected. Hiding the dialog does not clear the selections, so they can
	 * still be read afterwards.
	 */
	public List<ProfileLayerable> getSelectedLayers() {
		List<ProfileLayerable> selectedLayers = new ArrayList<ProfileLayerable>();
		selectedLayers.addAll(availableList.getSelectedValuesList());
		selectedLayers.addAll(availableWMS.getSelectedValuesList());
		return selectedLayers;
	}
	
	public SectionWindowConfiguration getConfiguration() {
		return windowConfig;
	}
	
	
	/**
	 * Returns a list of the available layers - that is, layers that haven't
	 * already been added to the window
	 */
	private List<ProfileLayerable> gatherLayers() {
		SectionWindowConfiguration config = getConfiguration();
		
		List<ProfileLayerable> availableLayers = new ArrayList<ProfileLayerable>();
		
		// A candidate is excluded if a window layer that has data either equals it, or has the
		// same name (ignoring case) and the same type, provided that type is not MARKERS. For
		// example, a BOREHOLE layer labelled "boreholes" is excluded when the window already has a
		// BOREHOLE layer named "Boreholes", even if they are different objects. A markers layer,
		// however, is excluded only by equality.
		for (ProfileLayerable profileLayer : SessionWorkspace.getProfileLayerableObjects(config.getCrossSection())) {
			boolean layerFound = false;
			for (ProfileWindowLayer windowLayer : config.getLayers()) {
				if ((windowLayer.hasLayerData() && windowLayer.getLayer().equals(profileLayer))||
						(windowLayer.hasLayerData() && 
							windowLayer.getName().equalsIgnoreCase(profileLayer.getLayerLabel()) && 
							windowLayer.getType().intValue()==profileLayer.getLayerType() && 
							windowLayer.getType().intValue()!=ProfileWindowLayer.MARKERS)) {
					layerFound = true;
					break;
				}
			}
			
			if (!layerFound) {
				availableLayers.add(profileLayer);
			}
			
			// The sort runs once per candidate inside the loop; the list that is returned ends up
			// sorted by label.
			if (availableLayers!=null){
			    Collections.sort(availableLayers, layerComparator);
			}
		}
		return availableLayers;
	}
	
	
	/**
	 * Orders layers by their labels in upper case, so letter case does not matter: "alpha" sorts
	 * before "Beta" because "ALPHA" comes before "BETA".
	 */
	private static final Comparator<ProfileLayerable> layerComparator = new Comparator<ProfileLayerable>(){

		public int compare(ProfileLayerable layerA, ProfileLayerable layerB) {
			return (layerA.getLayerLabel().toUpperCase()).compareTo((layerB.getLayerLabel().toUpperCase()));
		}

	};

}
