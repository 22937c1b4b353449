/*
 * Builds the left-hand control side of the 3D window: a top row of navigation, picking and save
 * buttons above a column of collapsible panels for layer control, object exploration, clipping and
 * saved configurations. The header listeners record which collapsible panel is open, so opening
 * another one calls expandCollapse(true) on the previous one. The save button gathers savable
 * items from the scene manager reached through LayerControl3D, offers them in a dialog and passes
 * the choice to the matching publish or save call. The overridden setSize resizes the child panels
 * and runs again from componentResized whenever this panel changes size.
 */
package ogms.opengl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import ogms.context.SessionWorkspace;
import ogms.io.exporters.UnityExporter;
import ogms.opengl.glgeologicalobjects.GLGeoScene;
import ogms.opengl.glgeologicalobjects.Layerable3DObjectTransferHandler;
import ogms.opengl.scene.menu.CollapsiblePanel;
import ogms.opengl.scene.menu.panels.ClippingControlContainer;
import ogms.opengl.scene.menu.panels.ConfigurationSelector;
import ogms.opengl.scene.menu.panels.ConfigurationSelectorContainer;
import ogms.opengl.scene.menu.panels.LayerControl3D;
import ogms.opengl.scene.menu.panels.LayerControl3DContainer;
import ogms.opengl.scene.menu.panels.ObjectExplorerContainer;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.session.WindowLayer;

/**
 * i. Represents the control (or left) aspect of the 3D window
 * ii. Manages some generic functions for the 3D world
 * iii. Manages the load of new resources in the 3D world from the control panel
 */
public class ControlPanel extends JPanel implements ComponentListener
{
	/** The serial used for serialization */
	private static final long serialVersionUID = 1L;
	
	/** The height of the navigation buttons */
	public static final int buttonHeight = 32;
	
	public static final int NUMBER_OF_COLLAPSIBLE_PANELS = 5;
	
	/** The consistent colour of items selected within the panel's tree */
	public static final Color SELECTED_ITEM_COLOUR = new Color(152, 211, 255, 85);
	
	/** The single size for all the navigation buttons */
	private static final Dimension buttonSize = new Dimension(buttonHeight, buttonHeight);
	
	/** The picking mode icon */
	private static ImageIcon pickIcon;
	/** The navigation mode icon */
	private static ImageIcon moveIcon;
	/** The icon for the 'save' button */
	private static ImageIcon saveIcon;
	
	/** The current open collapsible panel */
	private CollapsiblePanel currentOpenPanel;
	
	/** The instance of the specific collapsible panel which contains the Object Explorer Tree */
	private CollapsiblePanel objectExplorer;
	
	/** The panel which contains all the CollapsiblePanels @see {@link CollapsiblePanel} */
	private JPanel expandablePanels;
	/** The panel which contains the mode and save buttons */
	private JPanel buttonPanel;
	
	/**
	 * The constructor
	 */
	public ControlPanel(int windowHeight){	
		// The overridden setSize runs here before buildUI, while expandablePanels and buttonPanel
		// are still null, so only the base size is set and refresh is called; the 204 width later
		// gives buildUI a button row 200 pixels wide.
		setSize(204, 1000);
		setMinimumSize(getSize());
		setBackground(Color.white);
		setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2, Color.gray));
		setLayout(new BorderLayout());
		// Listening to its own resize events lets componentResized reapply the child sizing
		// through setSize.
		addComponentListener(this);
		this.setTransferHandler(new Layerable3DObjectTransferHandler());
		
		// A missing image falls back to an empty ImageIcon so the buttons are still built; the
		// icons are static, so each new ControlPanel reloads them for every instance.
		Image arrowImg = ResourceLoader.getInstance().getImage("arrow.gif");
		if(arrowImg!=null){
			pickIcon = new ImageIcon(arrowImg);
		}else{
			pickIcon = new ImageIcon();
		}
		Image moveImg = ResourceLoader.getInstance().getImage("move.gif");
		if(moveImg!=null){
			moveIcon = new ImageIcon(moveImg);
		}else{
			moveIcon = new ImageIcon();
		}
		Image saveImg = ResourceLoader.getInstance().getImage("save.gif");
		if(saveImg!=null){
			saveIcon = new ImageIcon(saveImg);
		}else{
			saveIcon = new ImageIcon();
		}
		
		// Called last so the buttons receive the icons loaded above.
		buildUI(windowHeight);
	}
	
	/**
	 * Builds the interface
	 */
	private void buildUI(int windowHeight){
		/////////////////////////////////////////////////////////////////////////////////////////////////////////////
		//Build navigation buttons
		/////////////////////////////////////////////////////////////////////////////////////////////////////////////
		
		buttonPanel = new JPanel();
		buttonPanel.setBackground(Color.white);
		buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		// The width comes from the size set in the constructor, 204 - 4 = 200, and the height 32 +
		// 5 = 37 leaves room for the 32-pixel buttons in the flow layout.
		buttonPanel.setSize(getWidth()-4, buttonHeight+5);
		buttonPanel.setPreferredSize(buttonPanel.getSize());
		add(buttonPanel, BorderLayout.NORTH);
		
		final JToggleButton move = new JToggleButton(moveIcon);
		move.setToolTipText("Enter Navigation Mode");
		move.setPreferredSize(buttonSize);
		move.setBackground(Color.white);
		// Navigation mode starts selected; the two toggle listeners below then keep exactly one of
		// move and pick selected.
		move.setSelected(true);
		
		final JToggleButton pick = new JToggleButton(pickIcon);
		pick.setToolTipText("Enter picking mode");
		pick.setPreferredSize(buttonSize);
		pick.setBackground(Color.white);
		pick.setSelected(false);
		
		final JButton save = new JButton(saveIcon);
		save.setToolTipText("Save the selected layer(.obj) or if none selected, the current scene configuration");
		save.setPreferredSize(buttonSize);
		save.setBackground(Color.white);

		buttonPanel.add(move);
		buttonPanel.add(pick);
		buttonPanel.add(save);
		
		
		/////////////////////////////////////////////////////////////////////////////////////////////////////////////
		//Build layout panels
		/////////////////////////////////////////////////////////////////////////////////////////////////////////////
		
		expandablePanels = new JPanel();
		// With the 1000 passed in by Run3D this gives 880 pixels; setSize later recomputes it as
		// height - 85.
		expandablePanels.setSize(200, windowHeight - 120);
		expandablePanels.setPreferredSize(expandablePanels.getSize());
		expandablePanels.setBackground(Color.white);
		add(expandablePanels, BorderLayout.CENTER);
		
		// Panels are added in display order: layer control, object explorer, clipping,
		// configurations.
		final CollapsiblePanel layerControl = new CollapsiblePanel("Layer Control", 200, LayerControl3DContainer.getInstance(this));
		expandablePanels.add(layerControl);
		
		// The explorer is stored through its setter so getObjectExplorer can hand it to other code
		// and to the listener below.
		setObjectExplorer(new CollapsiblePanel("Object Explorer", 200, ObjectExplorerContainer.getInstance(this)));
	    expandablePanels.add(getObjectExplorer());
		
		final CollapsiblePanel clipControls = new CollapsiblePanel("Clipping Controls", 200, ClippingControlContainer.getInstance(this));
		expandablePanels.add(clipControls);
		final CollapsiblePanel configurations = new CollapsiblePanel("Configurations", 200, ConfigurationSelectorContainer.getInstance(this));
		expandablePanels.add(configurations);
		
		/////////////////////////////////////////////////////////////////////////////////////////////////////////////
		//Add action listeners
		/////////////////////////////////////////////////////////////////////////////////////////////////////////////
		
		//Expand and collapse
		layerControl.getHeaderButton().addActionListener(new ActionListener(){
			// Accordion bookkeeping: a different panel recorded as open gets expandCollapse(true),
			// then a click on the panel already recorded clears the record to null, while any
			// other click records this panel. For example, with Object Explorer open, clicking
			// Layer Control calls expandCollapse(true) on Object Explorer and records Layer
			// Control.
			public void actionPerformed(ActionEvent e){
				if(getCurrentOpenPanel()!=null && !getCurrentOpenPanel().equals(layerControl)){
					getCurrentOpenPanel().expandCollapse(true);
				}
				if(getCurrentOpenPanel()!=null && getCurrentOpenPanel().equals(layerControl)){
					setCurrentOpenPanel(null);
				}else{
					setCurrentOpenPanel(layerControl);
				}
			}
		});
		

		//Expand and collapse
		getObjectExplorer().getHeaderButton().addActionListener(new ActionListener(){
			// Same bookkeeping as the layer control listener, for the object explorer.
			public void actionPerformed(ActionEvent e){
				if(getCurrentOpenPanel()!=null && !getCurrentOpenPanel().equals(getObjectExplorer())){
					getCurrentOpenPanel().expandCollapse(true);
				}
				if(getCurrentOpenPanel()!=null && getCurrentOpenPanel().equals(getObjectExplorer())){
					setCurrentOpenPanel(null);
				}else{
					setCurrentOpenPanel(getObjectExplorer());
				}
			}
		});
		
		//Expand and collapse
		clipControls.getHeaderButton().addActionListener(new ActionListener(){
			// Same bookkeeping as the layer control listener, for the clipping controls.
			public void actionPerformed(ActionEvent e){
				if(getCurrentOpenPanel()!=null && !getCurrentOpenPanel().equals(clipControls)){
					getCurrentOpenPanel().expandCollapse(true);
				}
				if(getCurrentOpenPanel()!=null && getCurrentOpenPanel().equals(clipControls)){
					setCurrentOpenPanel(null);
				}else{
					setCurrentOpenPanel(clipControls);
				}
			}
		});
		
		//Expand and collapse
		configurations.getHeaderButton().addActionListener(new ActionListener(){
			// Same bookkeeping as the layer control listener, for the configurations panel.
			public void actionPerformed(ActionEvent e){
				if(getCurrentOpenPanel()!=null && !getCurrentOpenPanel().equals(configurations)){
					getCurrentOpenPanel().expandCollapse(true);
				}
				if(getCurrentOpenPanel()!=null && getCurrentOpenPanel().equals(configurations)){
					setCurrentOpenPanel(null);
				}else{
					setCurrentOpenPanel(configurations);
				}
			}
		});
		
		move.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) 
			{
				// A selected JToggleButton deselects itself when clicked again, so the clicked
				// mode is forced back on and the other cleared; draw type 0 is used for navigation
				// mode.
				move.setSelected(true);
				pick.setSelected(false);
				LayerControl3D.getInstance().getSceneManager().setDrawType(0);
			}
		});
		pick.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) 
			{
				// Mirror of the move listener: forces picking on, clears move and sets draw type
				// 1.
				pick.setSelected(true);
				move.setSelected(false);
				LayerControl3D.getInstance().getSceneManager().setDrawType(1);
			}
		});
		save.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0){
				// The configurations panel is passed in so saving a window configuration can open
				// it afterwards.
				save(save, configurations);
			}
		});
	}
	
	/**
	 * Get the current open panel
	 */
	public CollapsiblePanel getCurrentOpenPanel(){
		return currentOpenPanel;
	}
	
	/**
	 * Sets the current open panel
	 * @param currentOpenPanel
	 */
	public void setCurrentOpenPanel(CollapsiblePanel currentOpenPanel){
		// This only records the value; it does not itself expand or collapse any panel.
		this.currentOpenPanel = currentOpenPanel;
	}

	public CollapsiblePanel getObjectExplorer() {
		return objectExplorer;
	}

	public void setObjectExplorer(CollapsiblePanel objectExplorer) {
		this.objectExplorer = objectExplorer;
	}
	
	/**
	 * The layout is revalidated before repainting so sizes changed in setSize are laid out before
	 * drawing.
	 */
	public void refresh(){
		validate();
		repaint();
	}
	
	@Override
	public void setSize(int width, int height){
		// Child sizing is skipped while the children are still null, as during the constructor's
		// call. For 204 x 1000 the panel column becomes 200 x 915, each CollapsiblePanel 200 x
		// 1000 and the button row 200 x 37.
		super.setSize(width, height);
		if(expandablePanels!=null){
			expandablePanels.setSize(width-4, height - 85);
			expandablePanels.setPreferredSize(expandablePanels.getSize());
			for(Component c:expandablePanels.getComponents()){
				if(c instanceof CollapsiblePanel){
					c.setSize(width - 4, height);
					c.setPreferredSize(c.getSize());
				}
			}
			
			// This second pass starts only after every collapsible panel has its new size.
			for(Component c:expandablePanels.getComponents()){
				if(c instanceof CollapsiblePanel){
					((CollapsiblePanel)c).expandCollapse(false);
					((CollapsiblePanel)c).expandCollapse(false);
				}
			}
		}
		if(buttonPanel!=null){
			buttonPanel.setSize(width-4, buttonHeight+5);
			buttonPanel.setPreferredSize(buttonPanel.getSize());
		}
		refresh();
	}

	@Override
	public void componentHidden(ComponentEvent arg0) {
		
	}

	@Override
	public void componentMoved(ComponentEvent arg0) {
		
	}

	@Override
	public void componentResized(ComponentEvent arg0) {
		// Feeds the current size back through the overridden setSize so the child panels follow
		// each resize.
		setSize(getWidth(), getHeight());
	}

	@Override
	public void componentShown(ComponentEvent arg0) {
		
	}
	
	/**
	 * Offers the savable items in a dialog and saves the chosen one
	 * @param saveButton
	 */
	private void save(Component saveButton, CollapsiblePanel configurations)
	{
		//Layer types: model, sections, DTM, grid
		int[] supportedLayerTypes = new int[]{5, 1, 3, 15};
		
		// The types are boxed into a list so each layer's type can be checked with contains.
		ArrayList<Integer> slt = new ArrayList<Integer>();
		for(int type : supportedLayerTypes) {
			slt.add(type);
		}
		
		// Keys are the labels shown in the dialog, and a null value marks an entry not tied to one
		// layer. Two layers with the same name give the same key, so the later one from getLayers
		// replaces the earlier.
		HashMap<String, WindowLayer> savableLayers = new HashMap<String, WindowLayer>();
		
		// The recording entry appears only when the scene manager reports a playback.
		if (LayerControl3D.getInstance().getSceneManager().hasPlayback()) {
			savableLayers.put("Recording (.mp4)", null);
		}
		
		if(LayerControl3D.getInstance().getSceneManager().hasLayers()){
			for(WindowLayer wl:LayerControl3D.getInstance().getSceneManager().getLayers()){
				if(slt.contains(wl.getType())){
					savableLayers.put(wl.getName()+" (.obj)", wl);
				}
			}
		}
		// The window configuration entry is always added, so the dialog never has an empty list.
		savableLayers.put("Current Window Configuration", null);
		
		//Whole-scene export is only offered to internal users
		if(SessionWorkspace.isInternalUser()) savableLayers.put("Current Scene (.obj)", null);
		
		// Preselection order: an active playback comes first, then the active layer's .obj entry,
		// otherwise the window configuration.
		String initialValue;
		
		if(LayerControl3D.getInstance().getSceneManager().isOnPlayback()) {
			initialValue = "Recording (.mp4)";
		}
		else if(LayerControl3D.getInstance().getActiveLayer()!=null){
			initialValue = LayerControl3D.getInstance().getActiveLayer().getName()+ " (.obj)";
		}else{
			initialValue = "Current Window Configuration";
		}
		
		// Options are copied in HashMap key order, which is unspecified, so the order of the
		// dialog's list is not fixed.
		String[] options = new String[savableLayers.size()];
		{
			int i=0;
			for(String s:savableLayers.keySet()){
				options[i] = s;
				i++;
			}
		}
		
		// The dialog returns null when cancelled, and then nothing is saved.
		Object choice = JOptionPane.showInputDialog(
				saveButton, 
				"What item would you like to save?", 
				"Save Item", 
				JOptionPane.PLAIN_MESSAGE, 
				new ImageIcon(ResourceLoader.getInstance().getImage(SessionWorkspace.getApplicationIcon())), 
				options, 
				initialValue);
		if(choice!=null){
			String toSave = (String) choice;
			System.out.println("toSave = "+toSave);
			
			// The choice is routed by label text: the recording label, any label containing "
			// (.obj)", or the configuration label.
			if (toSave.equals("Recording (.mp4)")) {
				LayerControl3D.getInstance().getSceneManager().savePlayback();
			}
			else if(toSave.contains(" (.obj)")){
				// Unity export is switched off before each .obj save and switched on only for the
				// whole-scene case.
				UnityExporter.setUnityExport(false);
				// For "Current Scene (.obj)" the stored layer is null, so the active layer is set
				// to null before the scene is published.
				WindowLayer wl = savableLayers.get(toSave);
				LayerControl3D.getInstance().setActiveLayer(wl);
				if(toSave.equals("Current Scene (.obj)") && SessionWorkspace.isInternalUser()){
					UnityExporter.setUnityExport(true);
					System.out.println("publish current scene");
					LayerControl3D.getInstance().getSceneManager().publishCurrentScene();
				}else{
					// Each type in supportedLayerTypes goes to its own publish call; the model and
					// sections calls are passed null.
					if(wl.getType() == 5){
						System.out.println("publish current model");
						LayerControl3D.getInstance().getSceneManager().publishCurrentModel(null);
					}else if(wl.getType() == 1){
						LayerControl3D.getInstance().getSceneManager().publishCurrentSections(null);
					}else if(wl.getType() == 15){
						System.out.println("publish current grid");
						LayerControl3D.getInstance().getSceneManager().publishCurrentGrids();
					}else if(wl.getType() == 3){
						LayerControl3D.getInstance().getSceneManager().publishCurrentDTM();
					}
				}
			}else if(toSave.equals("Current Window Configuration")){
				// A null or blank name (cancel, or only spaces) skips the save, but the
				// configurations panel is still opened.
				String theName = JOptionPane.showInputDialog(saveButton, "Name", "New Configuration", JOptionPane.QUESTION_MESSAGE);
				if(theName!=null && theName.trim().length()>0){
					GLGeoScene.saveConfig(theName);
					ConfigurationSelector.getInstance().refresh();
				}
				// doClick runs the header listener, so any other open panel gets
				// expandCollapse(true) and configurations becomes the recorded open panel.
				if(!configurations.equals(currentOpenPanel)){
					configurations.getHeaderButton().doClick();
				}
			}
		}
	}
}
