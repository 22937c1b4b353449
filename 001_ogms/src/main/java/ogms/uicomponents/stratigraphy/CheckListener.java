package ogms.uicomponents.stratigraphy;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import ogms.api.stratigraphy.RockCodeLibrary;
import ogms.context.SessionWorkspace;
import ogms.uicomponents.GenericLinesPanel;
import ogms.uicomponents.LibraryPanel;
import ogms.uicomponents.RockCodePickingDialog;
import ogms.utilities.ResourceLoader;

/**
 * <code>CheckListener</code> handles the listeners for mouse events in a generic JPanel.
 */
public class CheckListener implements MouseListener {
	//-- Attributes
	protected JPanel parent;
	protected JList list;
	protected JPanel controllingWindow;
	
	//-- Constructors
	public CheckListener(JPanel parent) {
		// Only GenericLinesPanel and LibraryPanel parents supply a list, and only
		// GenericLinesPanel supplies a controlling window.
		this.parent = parent;
		//Get the different lists depending on which parent the listener belongs to
		if(this.parent instanceof GenericLinesPanel) {
			this.parent = (GenericLinesPanel)parent;
			this.list = ((GenericLinesPanel)this.parent).getUnitList();
			this.controllingWindow =((GenericLinesPanel)this.parent).getControllingWindow();
		} else if(this.parent instanceof LibraryPanel) {
			this.parent = (LibraryPanel)parent;
			this.list = ((LibraryPanel)(this.parent)).getlibraryList();
		}//end of if(this.parent instanceof GenericLinesPanel)
	}//end of constructor
	
	//-- Methods
	@Override 
	public void mouseClicked(MouseEvent e) {
		// The click first selects the row under the pointer. locationToIndex gives -1 on an empty
		// list, and a point below the last row maps to the nearest row, so a click outside that
		// row's bounds is ignored.
		int hit = list.locationToIndex(e.getPoint());
		if (hit < 0 || !list.getCellBounds(hit, hit).contains(e.getPoint())) return;
		list.setSelectedIndex(hit);
		int index = list.getSelectedIndex();
		// Nothing to act on when no row was hit.
		if (index < 0) return;
		if(parent instanceof LibraryPanel) { //If the parent is a LibraryPanel ...
			if(e.getButton() == e.BUTTON3) { //Perform actions on right mouse click
				// FAULT and SHAPE are built-in codes with no popup menu. This return also skips
				// setting the new line name below.
				if(list.getSelectedValue().equals("FAULT") || list.getSelectedValue().equals("SHAPE")) return; //Cannot do anything with fault or shape
				JPopupMenu pm = new JPopupMenu();
				JMenuItem delete_code = new JMenuItem("Delete Code");
				delete_code.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("trashCan.gif")));
				delete_code.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// A project code is deleted before a workspace code of the same name. The
						// workspace code is kept, and the user is told so.
						if (RockCodeLibrary.getProjectCodesAsList() != null && RockCodeLibrary.getProjectCodesAsList().contains(list.getSelectedValue())) {//If project code exists, delete
							// If a workspace code also exists - inform the user that the project code has been deleted, but the workspace code will be kept
							if(RockCodeLibrary.getCodesAsList().contains(list.getSelectedValue())) {
								JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
										"This code exists in the Workspace coding scheme.\n\nYou will continue to have access to the Workspace code",
										"Workspace Code Exists",
										JOptionPane.WARNING_MESSAGE);
							}//end of if(RockCodeLibrary.getCodesAsList().contains(list.getSelectedValue()))
							RockCodeLibrary.deleteProjectRockCode(list.getSelectedValue().toString());
							// The project colour for the code is dropped together with the code.
							RockCodeLibrary.getProjectColours().remove(list.getSelectedValue().toString());
						} else if(RockCodeLibrary.getCodesAsList().contains(list.getSelectedValue())) {// Otherwise the code must be on the workspace list -- delete it from there
							RockCodeLibrary.deleteRockCode(list.getSelectedValue().toString());
						}//end of if(RockCodeLibrary.getProjectCodesAsList() != null && RockCodeLibrary.getProjectCodesAsList().contains(list.getSelectedValue()))
						((LibraryPanel)parent).updateCodingScheme();
					}//end of method<actionPerformed>
				}); //End of JMenuItem delete

				JMenuItem copy_code = new JMenuItem("Copy Code to Project");
				copy_code.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("copy.gif")));
				copy_code.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Copying only adds a code that is not already in the project list.
						if (RockCodeLibrary.getProjectCodesAsList() == null || !RockCodeLibrary.getProjectCodesAsList().contains(list.getSelectedValue())) { //If code not already there ...
							RockCodeLibrary.addProjectRockCode(list.getSelectedValue().toString(),"");
						}//end of if(RockCodeLibrary.getProjectCodesAsList() == null || !RockCodeLibrary.getProjectCodesAsList().contains(list.getSelectedValue()))
						((LibraryPanel)parent).updateCodingScheme();
					}//end of method<actionPerformed>
				}); //End of JMenuItem copy

				// Copy is offered only for workspace codes that are not yet project codes.
				if (RockCodeLibrary.getProjectCodesAsList() == null || !RockCodeLibrary.getProjectCodesAsList().contains(list.getSelectedValue())) {
					if(RockCodeLibrary.getCodesAsList().contains(list.getSelectedValue())) {
						pm.add(copy_code);
					}//end of if(RockCodeLibrary.getCodesAsList().contains(list.getSelectedValue()))
				}//end of if (RockCodeLibrary.getProjectCodesAsList() == null || !RockCodeLibrary.getProjectCodesAsList().contains(list.getSelectedValue()))

				JMenuItem edit_code = new JMenuItem("Edit Code");
				edit_code.setToolTipText("Edit the current codes colour");
				edit_code.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// The code is read once, when Edit is chosen, and captured by the Apply
						// handler. A later change of selection does not change which code gets the
						// colour.
						String code = list.getSelectedValue().toString();
						Color c = RockCodeLibrary.getColourByName(code);
						final JFrame f = new JFrame("");
						f.setSize(700,500);
						f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

						final JColorChooser cc = new JColorChooser(c);
						JButton okay = new JButton("Apply");

						f.getContentPane().add(cc,BorderLayout.CENTER);
						f.getContentPane().add(okay,BorderLayout.SOUTH);

						okay.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								Color uc = cc.getColor();
								// The colour goes to the project scheme when a project code
								// exists, otherwise to the workspace.
								if(RockCodeLibrary.getProjectCodesAsList() != null 
										&& RockCodeLibrary.getProjectCodesAsList().contains(code)) {
									RockCodeLibrary.addProjectColour(code, uc);
								} else { //If it's not already a project code, just store a new Colour on the workspace
									RockCodeLibrary.addColour(code, uc);
								}//end of else <if(RockCodeLibrary.getProjectCodesAsList() != null ...
								((LibraryPanel)parent).updateCodingScheme();
								// The chooser is closed only by Apply. Closing it any other way
								// keeps the old colour.
								f.dispose();
							}//end of method<actionPerformed>
						});

						f.setVisible(true);
					}//end of method<actionPerformed>
				});
				pm.add(edit_code);
				pm.show(list, e.getX(), e.getY());
			} else {
				((LibraryPanel)this.parent).addRecent((String)list.getModel().getElementAt(index));
				if(((LibraryPanel)this.parent).getCallingDialog() instanceof RockCodePickingDialog) {
					((LibraryPanel)this.parent).getCallingDialog().setVisible(false);
				}//end of if
			}//end of if(e.getButton() == e.BUTTON3)
		}//end of if(parent instanceof LibraryPanel)
		// This runs for every parent type and every button, after a popup has been shown too. So a
		// right click also makes the code the new line name.
		SessionWorkspace.setNewLineName((String)list.getModel().getElementAt(index));
		SessionWorkspace.refreshSelectedCodeInAllWindows();
	}//end of method<mouseClicked>
	
	/**
	 * Only clicks are handled. Press, release, enter and exit do nothing.
	 */
	@Override
	public void mousePressed(MouseEvent e) {}

	@Override
	public void mouseReleased(MouseEvent e) {} 

	@Override
	public void mouseEntered(MouseEvent e) {}

	@Override
	public void mouseExited(MouseEvent e) {}
}//end of CheckListener<class>
