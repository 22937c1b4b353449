package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import ogms.context.SessionWorkspace;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geometry.GenericGeometry;
import uk.ac.draviren.squirrel.api.geometry.MapPoint;
import uk.ac.draviren.squirrel.api.geometry.ShapeGroup;
import uk.ac.draviren.squirrel.api.util.geom.ShapeConverter;

/** 
 * Popup window that allows the inputting of various parameters that are necessary in order
 * to perform a conversion of a ShapeGroup into BoreholeDataset.
 * 
 * @see ShapeGroup
 */
public class ConvertShapesToBoreholesDialog extends JDialog{

	private ShapeGroup shapeGroup;
	private BoreholeDataset bds;
	private boolean okd = false;
	private JComboBox<String> nameSelector;
	private JComboBox<String> idSelector;
	private JComboBox<String> collarHeightSelector;
	private String[] valuesArr;
	
	/**
	 * Creates a new dialog based on a given ShapeGroup. Sets up the instance variables: 
	 * ShapeGroup and valuesArr (an empty array).
	 * Finally calls buildUI().
	 * @param shapeGroup the ShapeGroup whose point shapes are to be converted
	 */
	public ConvertShapesToBoreholesDialog(ShapeGroup shapeGroup){
	
		
		this.shapeGroup = shapeGroup;
		this.valuesArr = new String[0];
		
		this.setIconImage(ResourceLoader.getInstance().getImage(SessionWorkspace.getApplicationIcon()));
		this.setTitle("Shape to Borehole Converter");
		buildUI();
	}
	
	/*
	 * creates the main dialog panel and the button panel
	 * along with two individual buttons: OK and Cancel (see ok() method)
	 */
	private void buildUI(){
		JPanel main =(JPanel)this.getContentPane();
		JPanel inputPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		// One extra slot so index 0 is a blank option. A selector left on it passes "" to the
		// converter.
		String namesArr[] = new String[this.shapeGroup.getListAttributes().size()+1];
		namesArr[0] = "";
		int i = 1;
		for (String s : shapeGroup.getListAttributes()) {
			namesArr[i] = s;
			i++;
		}
		
		inputPanel.add(new JLabel("Name"));
		nameSelector = new JComboBox<String>(namesArr);
		nameSelector.setPreferredSize(new Dimension(300,24));
		nameSelector.setMinimumSize(new Dimension(300,24));
		inputPanel.add(nameSelector);
		inputPanel.add(new JLabel("Id"));
		idSelector = new JComboBox<String>(namesArr);
		idSelector.setPreferredSize(new Dimension(300,24));
		idSelector.setMinimumSize(new Dimension(300,24));
		inputPanel.add(idSelector);
		inputPanel.add(new JLabel("Collar Height"));
		collarHeightSelector = new JComboBox<String>(namesArr);
		collarHeightSelector.setPreferredSize(new Dimension(300,24));
		collarHeightSelector.setMinimumSize(new Dimension(300,24));
		inputPanel.add(collarHeightSelector);
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		//add ok and cancel buttons
		JButton ok = new JButton("OK");
		ok.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// ok() runs before okd is set. If it throws, okd stays false and the dialog stays
				// open.
				ok();
				okd=true;
				ConvertShapesToBoreholesDialog.this.setVisible(false);
			}
		});
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				okd=false;
				ConvertShapesToBoreholesDialog.this.setVisible(false);
			}
		});
		buttonPanel.add(ok);
		buttonPanel.add(cancel);
		main.add(inputPanel, BorderLayout.CENTER);
		main.add(buttonPanel, BorderLayout.SOUTH);
		// setModal comes before setVisible, so setVisible blocks and the constructor returns only
		// after OK or Cancel.
		this.pack();
		this.setModal(true);
		this.setVisible(true);
	}
	
	/*
	 * calls the <code>convertShapesToBoreholes()</code> method from the
	 * <code> ShapeConverter </code> class to convert the input points (shapes)
	 * into a BoreholeDataset.
	 */
	private void ok(){
		List<MapPoint> listShapes = new ArrayList<MapPoint>();
		// Only MapPoint geometries are converted; others are skipped, so the list may be empty.
		for (GenericGeometry gg : shapeGroup.getGenericGeometry()) {
			if (gg instanceof MapPoint) {
				listShapes.add((MapPoint) gg);
			}
		}
		bds = new BoreholeDataset();
		bds = ShapeConverter.convertShapesToBoreholes(listShapes, (String)nameSelector.getSelectedItem(), (String)idSelector.getSelectedItem(), (String)collarHeightSelector.getSelectedItem());
		// The converter result may be null; the name is set only when a dataset came back.
		if (bds != null) {
			bds.setName(shapeGroup.getShapeGroupName());
		}
	}
	
	/**
	 * Returns the converted BoreholeDataset (from ShapeGroup input of this dialog).
	 */
	public BoreholeDataset getBoreholeDataset(){
		return bds;
	}
	
}
