/*
 * A modal dialog for choosing 3D layers to add to a scene held by a GLSceneManager. It offers each
 * 3D layerable object from the session workspace, except those the scene already holds, in
 * workspace order and unsorted. Web map service layers are skipped, so only the left-hand "Data
 * Layers" list gets entries. As with the 2D chooser, the constructor shows the modal dialog, so
 * the caller reads changesApplied and getSelectedLayers after newInstance returns.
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

import ogms.context.SessionWorkspace;
import ogms.net.wms.WebMapServiceLayer;
import ogms.opengl.scene.GLSceneManager;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.session.Layerable3D;
import uk.ac.draviren.squirrel.api.session.WindowLayer;

public class LayerChooser3D extends GenericDialog
{
	private static final long serialVersionUID = 1L;
	
	private JList<Layerable3D> availableList;
	private JList<Layerable3D> availableWMS;
	
	private boolean applied = false;
	private boolean newWindow = false;
	
	/**
	 * The scene manager whose current layers are left out of the offered list.
	 */
	private GLSceneManager windowConfig;
	
	private LayerChooser3D(JFrame parent, GLSceneManager sm, boolean newWindow, Component invoker)
	{
		super(parent, "Choose Layers");
		this.newWindow = newWindow;
		// The dialog is placed relative to the invoking component, not the parent frame.
		setLocationRelativeTo(invoker);
		
		// This must be set before buildUI, because gatherLayers reads it through getConfiguration.
		this.windowConfig = sm;
		
		setModal(true);
		setIconImage(ResourceLoader.getInstance().getImage("addData.gif"));
		
		buildUI();
	}
	
	public static LayerChooser3D newInstance(JFrame parent, GLSceneManager sm, boolean newWindow, Component invoker)
	{
		return new LayerChooser3D(parent, sm, newWindow, invoker);
	}

	private void buildUI()
	{
		setLayout(new BorderLayout());
		
		add(buildListComponent(), BorderLayout.CENTER);
		add(buildButtonPanel(), BorderLayout.SOUTH);
		
		setSize(750, 500);
		// The dialog is modal, so this blocks until Apply or Cancel/Skip hides it.
		setVisible(true);
	}

	@SuppressWarnings("unchecked")
	private Component buildListComponent()
	{
		JPanel splitListPanel = new JPanel(new GridLayout(1, 2));
		
		//this list only contains the available layers for this particular window!
		List<Layerable3D> availableLayers = gatherLayers();
		ListModel<Layerable3D> layer1ListModel = new DefaultListModel<Layerable3D>();
		availableList = new JList<Layerable3D>(layer1ListModel);
		availableList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		availableList.setCellRenderer(new LayerListCellRenderer());
		
		for(Layerable3D layer : availableLayers)
		{
			// WebMapServiceLayer entries are dropped, so only non-WMS layers are listed.
			if(layer instanceof WebMapServiceLayer)
				continue;
			else
				((DefaultListModel<Layerable3D>)layer1ListModel).addElement(layer);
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
		
		// Only the data-layer list gets a search field.
		JTextField userSearchBar = new ListSearchField(availableList.getWidth(), layer1ListModel, availableList);
		leftPanel.add(userSearchBar, BorderLayout.SOUTH);
		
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
				// Apply and Cancel/Skip both only hide the dialog and record the choice. The scene
				// itself is not changed here.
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

	public List<Layerable3D> getSelectedLayers()
	{
		List<Layerable3D> selectedLayers = new ArrayList<Layerable3D>();
		// Only selections from the left-hand list are returned, in list order; the result is empty
		// when nothing is selected.
		selectedLayers.addAll(availableList.getSelectedValuesList());
		return selectedLayers;
	}
	
	public GLSceneManager getConfiguration()
	{
		return windowConfig;
	}
	
	private List<Layerable3D> gatherLayers()
	{
		//get all available
		List<Layerable3D> availableLayers = new ArrayList<Layerable3D>();
		
		// The workspace objects are copied into a new list, so the removals below only affect this
		// copy.
		availableLayers.addAll(SessionWorkspace.getLayerable3DObjects());
		//remove any we already have
		for(WindowLayer wl : getConfiguration().getLayers())
		{
			// Removal uses equals and drops only the first matching entry. There is no
			// name-and-type match here, unlike the 2D chooser.
			availableLayers.remove(wl.getLayer());
		}
		
		return availableLayers;
	}
}
