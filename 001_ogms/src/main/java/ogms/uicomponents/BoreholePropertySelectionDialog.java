/*
 * Wraps a BoreholePropertySelectionPanel in a modal dialog for a list of boreholes. On Apply, it
 * maps the chosen folder to a folder name and index. It then builds one 3D point per matching
 * reading marker in each borehole, placed at start height minus marker depth, and prints each
 * point. Either button hides the dialog afterwards.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.datamanipulation.BoreholeUtilities;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeMarker;
import uk.ac.draviren.squirrel.api.geometry.Vertex3d;

/**
 * <p>Dialog for selecting a borehole measurement field.</p>
 */
public class BoreholePropertySelectionDialog extends GenericDialog{
	
	private BoreholePropertySelectionPanel p;
	private List<Borehole> data;

	private BoreholePropertySelectionDialog(final List<Borehole> b){
		data = b;
		setTitle("Select Borehole Field");
		setIconImage(ResourceLoader.getInstance().getImage("settings.gif"));
		setModal(true);
		buildUI();
		pack();
	}
	
	public static BoreholePropertySelectionDialog newInstance(final List<Borehole> b){
		return new BoreholePropertySelectionDialog(b);		
	}
	
	private void buildUI(){
		JPanel top = (JPanel)getContentPane();
		top.setLayout(new BorderLayout());
		p = BoreholePropertySelectionPanel.newInstance(data);
		top.add(p, BorderLayout.CENTER);
		JButton applyButton = new JButton("Apply");
		applyButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				done(true);
			}
		});
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				done(false);
			}
		});
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(applyButton);
		buttonPanel.add(cancelButton);
		top.add(buttonPanel, BorderLayout.SOUTH);
	}
	
	private void done(boolean b){
		if(b){
			String selectedFolder = p.getSelectedFolder() + "";
			int folderIndex = -1;
			// "In-Situ Test" maps to index 2 and "Sample Test" to 3; anything else, including
			// "Interval Log" and the prompt entry, maps to 0.
			if(selectedFolder.equalsIgnoreCase("In-Situ Test")){
				selectedFolder = "INSITU";
				folderIndex = 2;
			}else if(selectedFolder.equalsIgnoreCase("Sample Test")){
				selectedFolder = "SAMPLE";
				folderIndex = 3;
			}else{
				selectedFolder = "INTERVAL";
				folderIndex = 0;
			}
			System.out.println("FOLDER: " + selectedFolder);
			String resultGroup = p.getSelectedTestGroup() + "";
			System.out.println("GROUP: " + resultGroup);
			String resultField = p.getSelectedFieldName() + "";
			System.out.println("FIELD: " + resultField);
			// Markers are requested for the chosen result field together with "__TIMESTAMP__".
			String [] resultFieldsArray = {resultField,"__TIMESTAMP__"};

			List<Vertex3d> points = new ArrayList<Vertex3d>();
			for(Borehole bh:data){
				List<BoreholeMarker> matches = BoreholeUtilities.getReadingMarkers
				(bh, folderIndex, null, resultGroup, resultFieldsArray, null);
				for(BoreholeMarker bi:matches){
					// Elevation is collar height minus depth; for example, a start height of 120
					// and a depth of 15 give z = 105.
					Vertex3d v3d = new Vertex3d(bh.getX(), bh.getY(), bh.getStartHeight() - bi.getDepth());
					System.out.println(v3d);
					points.add(v3d);
				}
			}
			
			
		}
		// Runs for both Apply and Cancel.
		setVisible(false);
	}
	
}
