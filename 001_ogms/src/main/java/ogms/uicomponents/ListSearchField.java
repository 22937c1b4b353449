/*
 * Filters a JList as the user types. Each key release builds a new model holding the elements of
 * the stored source model whose layer label contains the field text, ignoring case, and installs
 * it on the list. The source model is only assigned in a constructor and never replaced, so
 * shortening the text widens the result again. One constructor serves Layerable lists and the
 * other ProfileLayerable lists; keyReleased uses whichever pair was set, checking the Layerable
 * pair first.
 */
package ogms.uicomponents;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.ListModel;

import uk.ac.draviren.squirrel.api.session.Layerable;
import uk.ac.draviren.squirrel.api.session.ProfileLayerable;

/**
 * This class is used to add a generic list search function to any JList type component
 * It expects a list model and a JList component and notifies the list that it is to update its values
 * 
 */
public class ListSearchField  extends JTextField implements KeyListener,
														    MouseListener{

	/**
	 * Just a class identifier
	 */
	private static final long serialVersionUID = 1L;
	private ListModel<Layerable> list;
	private JList<Layerable>drawableComponent;
	
	private ListModel<ProfileLayerable> profList;
	private JList<ProfileLayerable>profDrawableComponent;

	
	public ListSearchField(int columns, ListModel<? extends Layerable> layerListModel, JList<? extends Layerable> component){
	    
		// Starts with the placeholder text that mouseClicked clears.
		super("Search...", columns);
	    this.setBackground(Color.WHITE);
	    // The wildcard types are cast to Layerable so these fields can hold a model and list of
	    // any Layerable subtype.
	    @SuppressWarnings("unchecked")
		ListModel<Layerable> tempList = (ListModel<Layerable>) layerListModel;
	    list = tempList;
	    
	    @SuppressWarnings("unchecked")
	    JList<Layerable> tempDrawableComponent = (JList<Layerable>)  component;
	    drawableComponent = tempDrawableComponent;
	    
	    this.addMouseListener(this);
	    this.addKeyListener(this);
	}
	
	/**
	 * The boolean only keeps this signature apart from the first constructor, since both erase to
	 * the same parameter types. Its value is not read.
	 */
	public ListSearchField(int columns, ListModel<ProfileLayerable> layerListModel, JList<ProfileLayerable> component, boolean profile){
	    
		super("Search...", columns);
	    this.setBackground(Color.WHITE);
		profList =  layerListModel;
	    
	    profDrawableComponent =  component;

	    
	    this.addMouseListener(this);
	    this.addKeyListener(this);
	}
	
	
	@Override
	public void mouseClicked(MouseEvent event) {
		// Clears only the placeholder, so clicking does not wipe a real search term.
		if (this.getText().equalsIgnoreCase("Search...")) {
			this.setText("");
		}
		
	}
	@Override
	public void mouseEntered(MouseEvent event) {
		//noop
		
	}
	@Override
	public void mouseExited(MouseEvent event) {
		//noop
		
	}
	@Override
	public void mousePressed(MouseEvent event) {
		//noop
		
	}
	@Override
	public void mouseReleased(MouseEvent event) {
		//noop
		
	}
	@Override
	public void keyPressed(KeyEvent event) {
		//noop
		
	}
	@Override
	public void keyReleased(KeyEvent event) {
		
		// Filtering on key release means getText already includes the key just typed. Empty text
		// keeps every element, because every string contains the empty string. For example, text
		// "fa" keeps a label "Fault A", because "FAULT A" contains "FA".
		if (list!=null){
			
			DefaultListModel<Layerable> tempListModel = new DefaultListModel<Layerable>();
			
			for (int i = 0; i < list.getSize(); i++) {
				if (list.getElementAt(i).getLayerLabel().toUpperCase().contains(this.getText().toUpperCase())) {
					tempListModel.addElement(list.getElementAt(i));
				}
			}
			
			drawableComponent.setModel(tempListModel);
			
			drawableComponent.validate();
			drawableComponent.repaint();
			
		}
		else if (profList!=null) {
			
			DefaultListModel<ProfileLayerable> tempListModel = new DefaultListModel<ProfileLayerable>();
			
			for (int i = 0; i < profList.getSize(); i++) {
				if (profList.getElementAt(i).getLayerLabel().toUpperCase().contains(this.getText().toUpperCase())) {
					tempListModel.addElement(profList.getElementAt(i));
				}
			}
			
			profDrawableComponent.setModel(tempListModel);
			
			profDrawableComponent.validate();
			profDrawableComponent.repaint();
			
		}
		

		
	}
	@Override
	public void keyTyped(KeyEvent event) {
		//noop
		
	}
	

}
