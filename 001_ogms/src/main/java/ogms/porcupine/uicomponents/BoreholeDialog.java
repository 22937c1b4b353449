package ogms.porcupine.uicomponents;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ogms.context.SessionWorkspace;
import ogms.uicomponents.GenericDialog;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.metadata.IDGenerator;

/**
 * <b>Description: </b>
 * <br>Dialog class for creating/modifying a borehole element. Allows the user to set attributes 
 * such as ID and start height directly, generate an ID or obtain the start height from the
 * active surface layer.
 * 
 */

public class BoreholeDialog extends GenericDialog{
	
	private Borehole borehole;
	private JTextField idField,xField,yField,heightField;
	private JButton getStartButton;
	private boolean ok = false;
	/**
	 * Sentinel for values that are "not set or unparsable". Only values strictly greater than it
	 * are written, so a parse failure, NaN, "-Infinity" or exactly -Double.MAX_VALUE leaves the
	 * borehole unchanged.
	 */
	private static double RANGE_CHECK = -Double.MAX_VALUE;
	/**
	 * @param bh the borehole that this dialog is applied to
	 */
	public BoreholeDialog(Borehole bh){
		setLocationRelativeTo(SessionWorkspace.getMainWindow());
		setModal(true);
		borehole = bh;
		//set properties
		setIconImage(ResourceLoader.getInstance().getImage("log.gif"));
	    setTitle("Borehole Collar");
	    setLayout(new BorderLayout());
	    add(buildMainPanel(),BorderLayout.CENTER);
	    add(buildButtonPanel(),BorderLayout.SOUTH);
		pack();
		setVisible(true);
	}
	
	/**
	 * Checks the OK status of the dialog
	 * @return true if the ok button was pressed, false if the cancel button was pressed
	 */
	public boolean ok(){
		return ok;
	}
	
	
	private java.awt.Component buildMainPanel(){
		JPanel p = new JPanel(new GridLayout(2,1));

		// Filled row by row with three cells per row. Blank labels pad the third column so each
		// button sits beside its own field.
		JPanel top = new JPanel(new GridLayout(4,3));
		p.add(top);
		String id = borehole.getLocationID();
		idField = new JTextField(id);
		xField = new JTextField(""+borehole.getX());
		yField = new JTextField(""+borehole.getY());
		String heightValue = "UNSPECIFIED";
		if (borehole.getZ()>RANGE_CHECK)
			 heightValue = ""+borehole.getZ();
		heightField = new JTextField(heightValue);
		
	    //the get elevation button
		getStartButton = new JButton("<<< Set from Surface Layer");
		getStartButton.setToolTipText("Obtain an elevation value from the active surface layer");
		getStartButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				if (SessionWorkspace.getModelCap()!=null){
					// Two decimals with no forced leading zero: 7.5 shows as "7.50" and 0.25 as
					// ".25". Both still parse in commit.
					DecimalFormat df = new DecimalFormat("#.00",new DecimalFormatSymbols(Locale.US));
					double tmpX;
					double tmpY;
					try {
						tmpX = Double.parseDouble(xField.getText());
						tmpY = Double.parseDouble(yField.getText());
						heightField.setText(df.format(SessionWorkspace.getModelCap().getElevationAt(new Coord(tmpX,tmpY))));
					} catch (NumberFormatException e1) {
						e1.printStackTrace();
					}
				}
			}
		});
		// Disabled when no surface layer exists at build time. The listener checks again at click
		// time.
		if (SessionWorkspace.getModelCap()==null)
			getStartButton.setEnabled(false);
		
		//the generate id button
		JButton getIDButton = new JButton("<<< Generate ID");
		getIDButton.setToolTipText("Generate a random ID");
		getIDButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Replaces whatever ID was typed.
				idField.setText(IDGenerator.generateBasicUID()+"");
			}
		});
		
		//add components
		top.add(new JLabel("Location ID"));
		top.add(idField);
		top.add(getIDButton);
		top.add(new JLabel("X"));
		top.add(xField);
		 top.add(new JLabel(""));
		 top.add(new JLabel("Y"));
		top.add(yField);
		top.add(new JLabel(""));
		 top.add(new JLabel("Start"));
		top.add(heightField);
		top.add(getStartButton);
		
	    return p;
	}
	
	private java.awt.Component buildButtonPanel(){
		JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				String id = getBHID();
				// A blank or whitespace-only ID keeps the dialog open and nothing is committed.
				if (id==null || id.trim().length()<1){
					JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "Please enter a value for ID", "ID Field Empty", JOptionPane.ERROR_MESSAGE);
					return;
				}
				ok = true;
				commit();
				setVisible(false);
			}
		});
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				ok = false;
				setVisible(false);
			}
		});
		p.add(okButton);
		p.add(cancelButton);
		return p;
	}
	
	/**
	 * The ID is always written untrimmed. X and Y are written only together, when both parse; for
	 * example, Y = "abc" leaves both unchanged. The collar height is written only when it parses.
	 */
	private void commit(){
		//commit changes to the borehole object
		String id = this.getBHID();borehole.setLocationID(id);
		String start =this.getBHHeight();
		double newX=RANGE_CHECK;
		double newY=RANGE_CHECK;
		try{
			newX = Double.parseDouble(xField.getText());
			newY = Double.parseDouble(yField.getText());
		}catch (NumberFormatException e){
			
		}
		if (newX >RANGE_CHECK && newY >RANGE_CHECK){
			borehole.setX(newX);
			borehole.setY(newY);
		}
		double startD = RANGE_CHECK;
		try{
			startD = Double.parseDouble(start);
		}catch (Exception e){
			
		}
		if (startD >RANGE_CHECK){
			borehole.setCollarHeight(startD);
		}
	}
	
	/**
	 * @return the id of the borehole specified in the dialog
	 */
	public String getBHID(){
		return idField.getText();
		
	}
	
	/**
	 * @return the start height of the borehole specified in the dialog
	 */
	public String getBHHeight(){
		return heightField.getText();
		
	}
}
