package ogms.opengl.scene.menu.panels;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import ogms.opengl.ControlPanel;
import ogms.opengl.scene.GLSceneBuilder;
import ogms.opengl.scene.menu.windows.SceneSettingsDialogWindow;
import ogms.utilities.ResourceLoader;

/**
 * 
 * This is an extended JPanel which holds and controls the layer box list which
 * handles all the layers in the loaded scene. It controls adding and removing
 * layers from the scene using the panels methods.
 * 
 * 
 */

public class LayerControl3DContainer extends JPanel {

	private static final long serialVersionUID = 1L;
	private static final int controlHeaderHeight = 30;
	private static ControlPanel controlPanel;
	private static LayerControl3DContainer singleton;
	private LayerControl3D layerControl;
	private JToolBar toolBar;
	private JScrollPane jsp;

	/**
	 * Private constructor which will setup the panel.
	 */
	private LayerControl3DContainer(JPanel parent) {
		// Leaves room below the panel for the 30 pixel header and a further 212 pixels. A parent
		// 600 pixels tall gives a height of 358.
		this.setSize(parent.getWidth(), parent.getHeight()-controlHeaderHeight-212);
		this.setPreferredSize(this.getSize());

		this.setBackground(Color.white);
		// The shared control panel is only replaced when the parent is a ControlPanel. Any other
		// parent leaves the previous value in place, which may be null.
		if (parent instanceof ControlPanel)
			LayerControl3DContainer.setControlPanel((ControlPanel) parent);
		buildUI();
	}

	/**
	 * Used to construct the user interface for this panel. This method will
	 * create the tool bar used to control layers and a scrollable layer list
	 * box to control each layer's properties using a JList. Scrollbars will be
	 * added if needed.
	 */
	private void buildUI() {
		// The tool bar is added before the scroll pane so it comes ahead of the layer list in this
		// panel's layout.
		this.add(buildLayerToolBar());
		// Uses the single instance of the list box to hold the panels
		layerControl = LayerControl3D.getInstance();
		jsp = new JScrollPane(layerControl);
		// The list is 120 pixels shorter than this panel to leave space for the tool bar. setSize
		// applies the same rule on every resize.
		jsp.setSize((int) this.getSize().getWidth(), (int) (this.getSize().getHeight()-120));
		jsp.setPreferredSize(jsp.getSize());
		jsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		this.add(jsp);
	}

	private JToolBar buildLayerToolBar() {
		toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.setBackground(Color.WHITE);
		toolBar.setSize(200, 30);
		toolBar.setPreferredSize(toolBar.getSize());

		// Add layers to the scene
		final JButton addLayersButton = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("addData.gif")));
		addLayersButton.setToolTipText("Add existing layers to this 3D");
		addLayersButton.setBackground(Color.white);
		addLayersButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				layerControl.getSceneManager().addLayersSelection(addLayersButton);
			}

		});
		toolBar.add(addLayersButton);
		// Glue pushes the remaining buttons to the far end of the tool bar, away from the add
		// button.
		toolBar.add(Box.createHorizontalGlue());

		// Scene Settings -> Z-Scale
		JButton settingsButton = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("settings.gif")));
		settingsButton.setToolTipText("Settings (Z Scale)");
		settingsButton.setBackground(Color.white);
		settingsButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				SceneSettingsDialogWindow ssdw = new SceneSettingsDialogWindow("Scene", 0, 0);
				// The dialog opens at the screen origin and is kept above other windows.
				ssdw.setAlwaysOnTop(true);
			}

		});
		toolBar.add(settingsButton);
		
		JButton bgButton = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("colour.gif")));
		bgButton.setToolTipText("Set the background colour of the window");
		bgButton.setBackground(Color.white);
		bgButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				changeCanvasColor();
			}

		});
		toolBar.add(bgButton);

		// Remove all scene layers
		final JButton clearLayersButton = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("trashCan.gif")));
		clearLayersButton.setToolTipText("Remove all layers from 3D");
		clearLayersButton.setBackground(Color.white);
		clearLayersButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The list is refreshed after removal so it no longer shows the removed layers.
				layerControl.getSceneManager().removeAllLayers();
				layerControl.refresh(false);
			}

		});
		toolBar.add(clearLayersButton);

		return toolBar;
	}
	
	private void changeCanvasColor() {
		final float[] c = GLSceneBuilder.getInstance().getBackground().getLightColour();
		JFrame f = new JFrame("");
		f.setSize(new Dimension(700,500));
		f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		// The stored colour holds floats from 0 to 1, which is the range the float Color
		// constructor requires. Values outside it make the constructor throw.
		final JColorChooser cc = new JColorChooser(new Color(c[0], c[1], c[2], c[3]));
		JButton okay = new JButton("Apply");
		
		f.getContentPane().add( cc, BorderLayout.CENTER );
		f.getContentPane().add( okay, BorderLayout.SOUTH );
		
		okay.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				Color uc = cc.getColor();
				// Chooser channels are integers from 0 to 255 and are scaled to 0 to 1 below, so
				// 128 becomes about 0.502.
				float r = uc.getRed();
				float g = uc.getGreen();
				float b = uc.getBlue();
				// Alpha is kept from the current background, so any alpha picked in the chooser is
				// ignored.
				float a = c[3];
				
				// convert range to be 0-1
				r = r/255;
				g = g/255;
				b = b/255;
				
				
				layerControl.getSceneManager().setBackgroundColor3D(r,g,b,a);
				// The frame is disposed when Apply is pressed or when the window is closed.
				f.dispose();
			}
			
		});
		
		
		f.setVisible(true);
	}

	/**
	 * This method will return the single instance of this panel, creating it
	 * on first use.
	 */
	public static LayerControl3DContainer getInstance(JPanel parent) {
		// The parent is only used on the first call. Later calls return the existing panel and
		// ignore the argument.
		if (singleton == null) {
			singleton = new LayerControl3DContainer(parent);
		}

		return singleton;
	}

	public static ControlPanel getControlPanel() {
		return controlPanel;
	}

	public static void setControlPanel(ControlPanel controlPanel) {
		// By assigning this to the object, we can access the instance of the
		// ControlPanel
		LayerControl3DContainer.controlPanel = controlPanel;
	}
	
	@Override
	public void setSize(int x, int y) {
		super.setSize(x, y);

		// The constructor calls setSize before buildUI has created the tool bar and scroll pane,
		// so both may still be null here.
		if (toolBar != null) {
			// The tool bar follows the new width but keeps its own height.
			toolBar.setSize(x, toolBar.getHeight());
			toolBar.setPreferredSize(toolBar.getSize());
		}

		if (jsp != null) {
			// This uses the same 120 pixel allowance as buildUI.
			jsp.setSize(x, y - 120);
			jsp.setPreferredSize(jsp.getSize());
		}
	}

}
