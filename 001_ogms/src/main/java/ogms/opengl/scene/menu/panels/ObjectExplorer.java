package ogms.opengl.scene.menu.panels;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;

import javax.swing.JList;

import ogms.opengl.ControlPanel;
import ogms.opengl.glgeologicalobjects.GLGeologicalObject;
import ogms.opengl.glgeologicalobjects.boreholes.GLBorehole;
import ogms.opengl.glgeologicalobjects.boreholes.GLBoreholeGeologyLog;
import ogms.opengl.glgeologicalobjects.crosssections.GLCrossSection;
import ogms.opengl.glgeologicalobjects.layermodel.GLLayer;
import ogms.opengl.glgeologicalobjects.obj.GLOBJObject;
import ogms.opengl.scene.GLGroup;
import ogms.opengl.scene.menu.windows.GenericDialogWindow;
import ogms.opengl.scene.menu.windows.ObjectInfoDialogWindow;
import ogms.opengl.scene.menu.windows.SettingsDialogWindow;

/**
 * This singleton is used to house information about the contents of the scene.
 * There will only at any time be one instance of this JList.
 */

public class ObjectExplorer extends JList<GLGroup> implements MouseListener, MouseMotionListener {

	private static final long serialVersionUID = 1L;
	
	public static final int cellHeight = 45;

	/**
	 * This holds the history of displayed lists. viewStackPtr indexes the list on screen, and -1
	 * means the history is empty.
	 */
	private ArrayList<GLGroup[]> viewStack;
	private int viewStackPtr;

	private ArrayList<GenericDialogWindow> openWindows;

	private ObjectExplorerContainer parent;
	private boolean draggingTransSlider;
	/**
	 * Last x position used while dragging the slider. A value of 0 means there is no reference
	 * point yet.
	 */
	private int dragX;
	
	private static ObjectExplorer singleton;

	/**
	 * This constructor will set up the JList.
	 */
	private ObjectExplorer(ObjectExplorerContainer parent) {
		this.parent = parent;
		openWindows = new ArrayList<GenericDialogWindow>();
		setCellRenderer(new ObjectExplorerCellRenderer());
		setFixedCellHeight(cellHeight);
		setFixedCellWidth(180);
		setSelectionBackground(ControlPanel.SELECTED_ITEM_COLOUR);
		setSelectionForeground(Color.BLACK);
		viewStack = new ArrayList<GLGroup[]>();
		viewStackPtr = -1;
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	/**
	 * This method will return the single instance of the class, creating it
	 * on first use.
	 */
	public static ObjectExplorer getInstance(ObjectExplorerContainer parent) {
		if (singleton == null) {
			singleton = new ObjectExplorer(parent);
		}

		return singleton;
	}

	/**
	 * This is an overrided method of JList's setListData(). This overrided
	 * method handles setting a new JList which places the list on top of the
	 * view stack. It also modifies the back and forward buttons. When setting a
	 * new list, the buttons will not be enabled until there is something on the
	 * view stack to go back or forward to.
	 */
	@Override
	public void setListData(GLGroup[] listData) {
		// The new list goes one position above the current one. Entries at or above that position
		// are forward history left by earlier back steps, so they are dropped and forward
		// navigation is turned off.
		viewStackPtr++;
		
		// If the pointer is not at the top of the stack, we need to override
		// this section and store a new list.
		if (viewStack.size() > viewStackPtr) {
			ArrayList<GLGroup[]> vsCopy = new ArrayList<GLGroup[]> (viewStack);
			for (int i = viewStackPtr; i < vsCopy.size(); i++) {
				viewStack.remove(vsCopy.get(i));
			}
			parent.getFwdButton().setEnabled(false);
		}
		
		viewStack.add(listData);
		super.setListData(listData);
		
		// Back is enabled once at least one earlier list lies below the new one.
		if (viewStackPtr > 0) {
			parent.getBackButton().setEnabled(true);
		}
		
		// Dialogs opened for the previous list are hidden, and closeSettings then forgets them.
		for (GenericDialogWindow genericDialogWindow : openWindows) {
			genericDialogWindow.setVisible(false);
		}
		
		closeSettings();
	}

	/**
	 * Moves down the stack meaning it will show the previous list in the view
	 * stack. This will not remove the list that was viewed but instead it will
	 * set the list to be one down in the stack as it is not wanted to just
	 * remove views and the back an forward buttons let you move through the
	 * view stack by setting the displayed list to the one lower in the stack.
	 */
	public void stepDownViewStack() {
		// Requires viewStackPtr to be at least 1, otherwise get is called with -1 and throws.
		// Disabling the back button at 0 keeps this rule. super.setListData moves through the
		// history without pushing onto it.
		viewStackPtr--;
		super.setListData(viewStack.get(viewStackPtr));
		parent.getFwdButton().setEnabled(true);
		if (viewStackPtr < 1) {
			parent.getBackButton().setEnabled(false);
		}
		
		closeSettings();
	}

	/**
	 * Moves the view up in the view stack meaning it will move one view up to
	 * the next item in the stack.
	 */
	public void stepUpViewStack() {
		viewStackPtr++;
		super.setListData(viewStack.get(viewStackPtr));
		parent.getBackButton().setEnabled(true);
		// Forward is disabled once the pointer reaches the last entry. With three entries that
		// happens at index 2.
		if (viewStackPtr > viewStack.size() - 2) {
			parent.getFwdButton().setEnabled(false);
		}
		
		// Windows are only hidden here and stay in openWindows, so the settings button can show
		// them again.
		for (GenericDialogWindow genericDialogWindow : openWindows) {
			genericDialogWindow.setVisible(false);
		}
	}

	/**
	 * This method will clear this list from the view and reset the view stack.
	 * It will completely clear the list.
	 */
	public void clearViewStack() {
		// setListData pushes the empty list and may enable the back button. The buttons and
		// history are therefore reset afterwards, leaving no entries and the pointer at -1.
		setListData(new GLGeologicalObject[0]);
		parent.getBackButton().setEnabled(false);
		parent.getFwdButton().setEnabled(false);
		viewStack = new ArrayList<GLGroup[]>();
		viewStackPtr = -1;
	}
	
	private void closeSettings() {
		for (GenericDialogWindow genericDialogWindow : openWindows) {
			genericDialogWindow.setVisible(false);
		}
			
		// Empties openWindows.
		openWindows.removeAll(openWindows);
	}

	/**
	 * This method will refresh the view.
	 */
	public void refresh() {
		this.validate();
		repaint();
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		setSelectedIndex(locationToIndex(e.getPoint()));
		// If the user double clicks, enter the selected object if it has
		// children.
		if (e.getClickCount() == 2) {
			// Entering replaces the JList model, which clears the selection. The click actions
			// below are then skipped after a successful enter.
			enterObject();
		}
		
		if (getSelectedValue() instanceof GLGroup) {
			identifyClickAction(e);
			// The 3D scene is redrawn after any click action so it matches the list.
			LayerControl3D.getInstance().getSceneManager().refresh3D();
			refresh();
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
		setSelectedIndex(locationToIndex(e.getPoint()));
		if (getSelectedValue() == null) {
			return;
		}
		// Are we clicking in a slider bar?
		float trans = getObjectTransparency(getSelectedValue());
		// The slider track is 100 pixels wide and starts at x 49. Transparency 0 puts the handle
		// at 149, transparency 1 at 49, and 0.25 at 124.
		double sliderBarPos = 49.0 + (100.0 - 100.0 * trans);
		// The handle is 10 by 15 pixels, centred on that x, with its top 19 pixels above the
		// bottom of the selected cell. For the first cell it spans y 26 to 41.
		RoundRectangle2D.Double sliderBar = new RoundRectangle2D.Double(
				sliderBarPos - 5,
				cellHeight * (getSelectedIndex() + 1) - 19, 10, 15, 6, 6);
		if (sliderBar.contains(e.getPoint())) {
			draggingTransSlider = true;
			dragX = e.getX();
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		draggingTransSlider = false;
		dragX = 0;
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (draggingTransSlider) {
			if (dragX == 0) {
				dragX = e.getX();
			}

			// Move the transparency slider
			float dx = e.getX() - dragX;
			// The 100 pixel track covers the full range, so each pixel is worth 0.01. Dragging
			// right lowers transparency, matching the handle position used in mousePressed.
			dx /= 100;
			float nt = getObjectTransparency(getSelectedValue()) - dx;
			// The result is clamped to the range 0 to 1.
			if (nt > 1) {
				nt = 1;
			} else if (nt < 0) {
				nt = 0;
			}
			getSelectedValue().setTransparency(nt);
			// The reference point moves with each event, so every step applies only the latest
			// movement.
			dragX = e.getX();
			refresh();
			LayerControl3D.getInstance().getSceneManager().refresh3D();
		}
	}

	@Override
	public void mouseMoved(MouseEvent e) {
	}

	/**
	 * Called after a visibility toggle.
	 */
	private void dataRefresh() {
		// Only cross sections need their data refreshed here.
		if (getSelectedValue() instanceof GLCrossSection) {
			LayerControl3D.getInstance().getSceneManager().refreshCrossSections();
		}
	}
	
	/**
	 * This method will identify which action to trigger based upon the location
	 * of the click. It determines where the user has clicked and then triggers
	 * the correct method.
	 */
	private void identifyClickAction(MouseEvent e) {
		// Checkbox
		Rectangle2D.Double cbb = new Rectangle2D.Double(10, 10 + cellHeight * (getSelectedIndex()), 24, 24);
		// The checkbox is a 24 pixel square at x 10, starting 10 pixels below the top of the
		// selected cell.
		if (cbb.contains(e.getPoint())) {
			getSelectedValue().setVisible(!getSelectedValue().isVisible());
			dataRefresh();
		}

		// Settings - if a window already references the selected object it is
		// shown again instead of opening a new one.
		Rectangle2D.Double sb = new Rectangle2D.Double(getWidth()-22, 10 + cellHeight * (getSelectedIndex()), 16, 16);
		// The settings icon is a 16 pixel square, 22 pixels in from the right edge, in the same
		// row as the checkbox.
		if (sb.contains(e.getPoint())) {

			// Check for other settings panels by being a referenced object
			boolean toOpen = true;

			for (GenericDialogWindow genericDialogWindow : openWindows) {
				if (genericDialogWindow instanceof SettingsDialogWindow
						&& ((SettingsDialogWindow) genericDialogWindow).getReferencedObject().equals(getSelectedValue())) {
					genericDialogWindow.setVisible(true);
					toOpen = false;
				} else if (genericDialogWindow instanceof ObjectInfoDialogWindow
						&& ((ObjectInfoDialogWindow) genericDialogWindow).getReferencedGroup().equals(getSelectedValue())) {
					genericDialogWindow.setVisible(true);
					toOpen = false;
				}
			}
			
			if (toOpen) {
				// OBJ objects open their own settings panel, which is not tracked in openWindows,
				// so view changes do not hide it.
				if (getSelectedValue() instanceof GLOBJObject) {
					((GLOBJObject) getSelectedValue()).openSettingsPanel();
				} else if (getSelectedValue() instanceof GLGeologicalObject) {
					SettingsDialogWindow sdw = new SettingsDialogWindow(((GLGeologicalObject) getSelectedValue()).getName(), e.getXOnScreen(), e.getYOnScreen(), (GLGeologicalObject) getSelectedValue());
					openWindows.add(sdw);
				} else {
					// ObjectInfoDialogWindow takes a GLGeologicalObject, so any other group is
					// wrapped as the only node of an unnamed holder.
					GLGeologicalObject gobj = new GLBoreholeGeologyLog(""); // This object is only used to place in the info window - nothing fancy!
					gobj.addNode(getSelectedValue());
					ObjectInfoDialogWindow oidw = new ObjectInfoDialogWindow("Info", e.getXOnScreen(), e.getYOnScreen(), gobj);
					openWindows.add(oidw);
				}
			}
		}
		
		// Button 3 is the right mouse button. This runs in addition to any checkbox or settings
		// action above.
		if (e.getButton() == MouseEvent.BUTTON3) {
			// When clicking right, we want to centre the object
			LayerControl3D.getInstance().getSceneManager().centreObject(getSelectedValue());
		}
	}

	/**
	 * Method enterObject() is to set the list to have the objects which are
	 * children of the currently selected object. If this item has no children,
	 * no list will be set and the method will just return. If not, it will
	 * transfer all the children into an array and call setListData() so a new
	 * list is placed on top of the view stack for the parent to then be able
	 * to view.
	 */
	private void enterObject() {
		GLGroup tempArray[];
		boolean isBorehole = getSelectedValue() instanceof GLBorehole;
		if (getSelectedValue() == null) {
			return;
		}

		ArrayList<GLGroup> children = new ArrayList<GLGroup>(
				getSelectedValue().getGroups());
		// An object without children leaves the current list and history unchanged.
		if (children.size() > 0) {
			tempArray = new GLGroup[children.size()];
			for (int i = 0; i < tempArray.length; i++) {
				tempArray[i] = children.get(i);
			}
			setListData(tempArray);
		}
	}

	public float getObjectTransparency(GLGroup o) {
		float trans;
		if (o instanceof GLLayer) {
			// Layers and OBJ objects store opacity as material alpha, so transparency is 1 minus
			// alpha. An alpha of 0.8 gives 0.2.
			trans = 1 - ((GLLayer) o).getLightMaterial().getAlpha();
		} else if (o instanceof GLOBJObject) {
			trans = 1 - ((GLOBJObject) o).getLightMaterial().getAlpha();
		} else {
			trans = o.getTransparency();
		}

		return trans;
	}

}
