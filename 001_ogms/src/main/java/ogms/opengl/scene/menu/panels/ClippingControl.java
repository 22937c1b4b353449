/*
 * Provides a white panel, reached through a lazily created shared instance, that lists
 * ClippingPlaneController components. The panel's height is set to 200 pixels per controller so
 * the scroll pane around it can fit its contents. The overridden add, remove and removeAll keep
 * the controllers list in step with the panel's child components.
 */
package ogms.opengl.scene.menu.panels;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JPanel;

import ogms.opengl.scene.menu.components.ClippingPlaneController;

public class ClippingControl extends JPanel {
	private static final long serialVersionUID = 1L;
	
	private ArrayList<ClippingPlaneController> controllers;
	
	private static ClippingControl singleton;
	
	public ClippingControl() {
		setSize(180, 400);
		setPreferredSize(getSize());
		setBackground(Color.white);
		controllers = new ArrayList<ClippingPlaneController>();
    }
    
    public static ClippingControl getInstance() {
		if (singleton == null)
			singleton = new ClippingControl();
		return singleton;
	}
    
    public Component add(Component comp) {
    	if (comp instanceof ClippingPlaneController) {
    		controllers.add((ClippingPlaneController)comp);
    		// For example, three controllers give a 180x600 panel.
    		setSize(180, controllers.size()*200);
    		setPreferredSize(getSize());
    	}
    	return super.add(comp);
    }
    
    public void remove(Component comp) {
    	if (comp instanceof ClippingPlaneController) {
    		((ClippingPlaneController)comp).remove(false);
    		controllers.remove((ClippingPlaneController)comp);
    		setSize(180, controllers.size()*200);
    		setPreferredSize(getSize());
    	}
    	super.remove(comp);
    	refresh();
    }
    
    public void removeAll() {
    	// The loop walks a copy because remove changes controllers during the loop, and walking
    	// the list itself would throw ConcurrentModificationException.
    	ArrayList<ClippingPlaneController> controllersClone = new ArrayList<ClippingPlaneController>(this.controllers);
    	for (ClippingPlaneController clippingPlaneController : controllersClone) {
    		this.remove(clippingPlaneController);
		}
    	this.controllers.removeAll(controllers);
    	super.removeAll();
    	setSize(180, controllers.size()*200);
    	setPreferredSize(getSize());
    	refresh();
    	// The 3D view is redrawn once, after every controller has been removed.
    	LayerControl3D.getInstance().getSceneManager().refresh3D();
    }
    
    public ArrayList<ClippingPlaneController> getControllers() {
    	return controllers;
    }

	public void refresh() {
		validate();
		repaint();
	}
}
