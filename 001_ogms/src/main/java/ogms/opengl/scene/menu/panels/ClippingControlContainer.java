/*
 * Provides a shared panel that pairs a toolbar with the ClippingControl list in a scroll pane. The
 * add button pops up a menu offering a plane or a slice. Either choice asks the scene manager for
 * a ClippingPlane and adds a ClippingPlaneController for it to the list. The trash button empties
 * the list through ClippingControl.removeAll. setSize is overridden so that resizing the panel
 * also stretches the toolbar and the scroll pane.
 */
package ogms.opengl.scene.menu.panels;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import ogms.opengl.scene.menu.components.ClippingPlaneController;
import ogms.opengl.shapes.quad.ClippingPlane;
import ogms.utilities.ResourceLoader;

public class ClippingControlContainer extends JPanel {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * The scroll pane is made 4 x 30 = 120 pixels shorter than the panel.
	 */
	private static final int controlHeaderHeight = 30;
	
	/**
	 * Created on the first getInstance call. Later calls ignore their parent argument.
	 */
	private static ClippingControlContainer singleton;
	
	private ClippingControl clippingControl;
	private JToolBar toolBar;
	private JScrollPane jsp;
	
	private ClippingControlContainer(JPanel parent) {
		// For example, a 300x800 parent gives a 300x558 panel and a 300x438 scroll pane. This
		// setSize call runs the override below before toolBar and jsp exist.
		setSize(parent.getWidth(), parent.getHeight()-242);
		setPreferredSize(getSize());
		setBackground(Color.white);
		buildUI();
	}

	private void buildUI() {
		add(buildLayerToolBar());
		
		// The scroll pane wraps the shared list, whose preferred height grows by 200 per
		// controller, so scrolling starts once that exceeds the viewport.
		clippingControl = ClippingControl.getInstance();
		
		jsp = new JScrollPane(clippingControl);
		jsp.setSize((int)getSize().getWidth(), (int)(getSize().getHeight()-(controlHeaderHeight*4)));
		jsp.setPreferredSize(jsp.getSize());
		
		add(jsp);
	}
	
	private JToolBar buildLayerToolBar() {
		toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.setBackground(Color.WHITE);
		toolBar.setSize(200, controlHeaderHeight);
		toolBar.setPreferredSize(toolBar.getSize());
		
		JButton addButton = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("addData.gif")));
		addButton.setToolTipText("Add New Clip");
		addButton.setBackground(Color.white);
		addButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				JPopupMenu menu = new JPopupMenu();
				JMenuItem mi = new JMenuItem("Add New Clipping Plane");
				mi.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						addClippingplane(false, false);
					}
				});
				menu.add(mi);
				mi = new JMenuItem("Add New Clipping Slice");
				mi.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						addClippingplane(true, false);
					}
				});
				menu.add(mi);
				// Places the menu directly below the button.
				menu.show(addButton, 0, addButton.getHeight());
			}
		});
		toolBar.add(addButton);
		
		toolBar.add(Box.createHorizontalGlue());
		
		JButton clearLayersButton = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("trashCan.gif")));
		clearLayersButton.setToolTipText("Remove all clipping planes");
		clearLayersButton.setBackground(Color.white);
		clearLayersButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				clippingControl.removeAll();
			}
		});
		toolBar.add(clearLayersButton);
		
    	return toolBar;
	}
	
	/**
	 * Both menu entries pass false for isHorizontal. Only isSlice differs between them.
	 */
	private void addClippingplane(boolean isSlice, boolean isHorizontal) {
		ClippingPlane cp = LayerControl3D.getInstance().getSceneManager().createClippingPlane(isSlice, isHorizontal);
		clippingControl.add(new ClippingPlaneController(cp));
		clippingControl.refresh();
	}
	
	public static ClippingControlContainer getInstance(JPanel parent) {
		if (singleton == null)
			singleton = new ClippingControlContainer(parent);
		return singleton;
	}

	public void setSize(int width, int height) {
		super.setSize(width, height);
		// The null checks cover the call from the constructor, which runs before buildUI has
		// created these fields.
		if (toolBar != null) {
			toolBar.setSize(width, toolBar.getHeight());
			toolBar.setPreferredSize(toolBar.getSize());
		}
		if (jsp != null) {
			jsp.setSize(width, height-(controlHeaderHeight*4));
			jsp.setPreferredSize(jsp.getSize());
		}
	}
}
