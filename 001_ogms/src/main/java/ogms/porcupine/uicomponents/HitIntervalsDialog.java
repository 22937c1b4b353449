package ogms.porcupine.uicomponents;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import ogms.uicomponents.GenericDialog;

/**
 * Dialog to allow User to select an interval at a Graphics Document, if multiple exist at a point.
 */

public class HitIntervalsDialog extends GenericDialog {
	
	/** The Dialog parent component. */
	private Component parent;
	
	/** Ok button. */
	private JButton okButton;
	
	/** Interval list model. */
	private DefaultListModel intervalListModel;
	
	/** list of intervals ready to choose from. */
	private JList intervalList;
	
	/** interval Cell renderer. */
	private SelectionListCellRenderer intervalRenderer;
	
	/**
	 * Listed in this order. The list holds these same objects, so the selection is always one of
	 * them.
	 */
	private ArrayList<PorcupineGraphicsInterval> hitIntervals;
	
	/**
	 * Stays null until OK is pressed; closing the dialog any other way leaves it null.
	 */
	private PorcupineGraphicsInterval selectedInterval = null;
	
	/**
	 * Minimum list width in pixels; buildIntervalList widens it to the widest entry text.
	 */
	private int width = 400;

	
	/**
	 * Construct a modal Dialog and define required listeners.
	 * @param hitIntervals the intervals to choose from
	 */
	public HitIntervalsDialog(ArrayList<PorcupineGraphicsInterval> hitIntervals) {
		this.hitIntervals = hitIntervals;
		
		//make dialog modal
		setModal(true);
		//set title
		setTitle("Select interval to edit");		
		this.toFront();

		//build interval selection panel
		JPanel intervalSelectionPanel = buildIntervalSelectionPanel();
		
		//main panel for interval selection panel
		JPanel mainPanel = new JPanel(new GridBagLayout());
		
		JPanel buttonPanel = new JPanel();

		//ok button
		okButton = new JButton("OK");
		// Disabled until a row is selected, so the OK action always sees a valid index.
		okButton.setEnabled(false);
		//add listener
		okButton.addActionListener(okActionListener());

		
		buttonPanel.add(okButton);
		
		//make and constraints object for panels
		GridBagConstraints c = new GridBagConstraints();
		//set anchor to centre
		c.anchor = GridBagConstraints.CENTER;
		//set insets to 5
		c.insets = new Insets(5, 5, 5, 5);
		//set gridwidth to 1
		c.gridwidth = 1;
		//set GridX to 0
		c.gridx = 0;
		//set GridY to 1
		c.gridy = 1;
		//add Interval Selection Panel
		mainPanel.add(intervalSelectionPanel, c);
		
		this.getContentPane().setLayout(new BorderLayout());
		//add main panel and button panel
		this.getContentPane().add(mainPanel, BorderLayout.CENTER);
		this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		//don't allow resize
		setResizable(false);
		// Packed after every component is added, so the dialog fits the widened list.
		pack();
	}
	
	/** 
	 * Builds the panel holding the interval list.
	 * @return the interval selection panel
	 */
	
	private JPanel buildIntervalSelectionPanel(){
		// Filled before the scroller size is set, so width already covers the widest entry. The
		// model is raw, hence the cast when the selection is read.
		intervalListModel = new DefaultListModel();

		//set model list
		intervalList = new JList(intervalListModel);

		//fill the list model with the hit intervals
		buildIntervalList();
		
		//add list selection listener
		intervalList.addListSelectionListener(new ListSelectionListener(){
			public void valueChanged(ListSelectionEvent e){
				//only act once the selection has settled
				if (!e.getValueIsAdjusting()){
					// -1 means nothing is selected; SINGLE_SELECTION allows at most one row.
					if (intervalList.getSelectedIndex()==-1){
						//no interval selected
						okButton.setEnabled(false);
					}else{
						//an interval has been selected
						okButton.setEnabled(true);
					}
				}
			}
		});
		intervalList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		//list dimension and scroller
		Dimension dim = new Dimension(width,125);
		//create scroller to add list to
		JScrollPane interpreterListScroller = new JScrollPane();
		// Width is 400 or the widest entry, and height is 125; longer lists scroll.
		interpreterListScroller.setPreferredSize(dim);
		interpreterListScroller.getViewport().add(intervalList);
		
		//panel holding the list scroller
		JPanel interpreterPanel = new JPanel(new GridBagLayout());

		//constraints object for panels
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.CENTER;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 1;
		//add list scroller
		interpreterPanel.add(interpreterListScroller, c);
		
		//interval list renderer
		intervalRenderer = new SelectionListCellRenderer();
		//add to interval list
		intervalList.setCellRenderer(intervalRenderer);
		
		intervalList.revalidate();
		intervalList.repaint();
		
		return interpreterPanel;
	}

	/*
	 * Builds/Rebuilds Interval List
	 */
	private void buildIntervalList(){
		//empty each time method called
		intervalListModel.clear();

		// An empty list leaves the model empty, so OK is never enabled.
		if ( !hitIntervals.isEmpty()){
			for(PorcupineGraphicsInterval gi: hitIntervals){ 
				//measure the text to be added
				Font font = intervalList.getFont();
				FontMetrics fm = intervalList.getFontMetrics(font);
				// Measured in the list's font, using the interval's toString text.
				int stringWidth = fm.stringWidth(gi.toString());
				if (stringWidth>width)
					//increase up list width to fit longest name
					width = stringWidth;
				//add element
				intervalListModel.addElement(gi); 
			}
		}

	}
	
	private ActionListener okActionListener() {

		ActionListener myActionListener = new ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				//get selected interval
				int index = intervalList.getSelectedIndex();
				// index is never -1 here, because OK is enabled only while a row is selected.
				selectedInterval = (PorcupineGraphicsInterval) intervalList.getModel().getElementAt(index);
				setVisible(false);
			}
		};

		return myActionListener;
	}

	/**
	 * @return the selectedInterval
	 */
	public PorcupineGraphicsInterval getSelectedInterval() {
		return selectedInterval;
	}
	
	/**
	 * Display the dialog.
	 * @param globalParent the component to place the dialog relative to
	 */
	public void showDialog(Component globalParent) {
		// Blocks until OK hides the dialog or it is closed; read getSelectedInterval afterwards.
		this.parent = globalParent;
		this.setLocationRelativeTo(parent);
		this.setVisible(true);
	}



}
