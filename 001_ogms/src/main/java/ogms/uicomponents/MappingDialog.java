package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

import ogms.context.SessionWorkspace;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.porcupine.BoreholeFieldPickPanel;
import uk.ac.draviren.squirrel.api.porcupine.FieldMapping;

/**
 * A dialog used in the field mapping process of a file import
 */
public class MappingDialog extends GenericDialog {
	// the data being mapped
	private List<Borehole> data;
	
	// the panel through which field mapping is performed
	private BoreholeFieldPickPanel pickPanel;
	
	// true if the dialog was closed with Cancel
	private boolean cancelled = false;
	
	/**
	 * Constructor builds the UI and displays itself
	 * @param data the data to be mapped
	 */
	private MappingDialog(List<Borehole> data) {
		// create dialog
		this.data = data;
		// The constructor shows the dialog itself. Because it is modal, newInstance returns only
		// after Apply or Cancel hides it.
		setIconImage(ResourceLoader.getInstance().getImage(SessionWorkspace.getApplicationIcon()));
		setTitle("Field Mapping");
		buildUI();
		setBounds(0, 0, 400, 230);
		// Modality must be set before setVisible, or the constructor would not block.
		setModal(true);
		setVisible(true);
	}
	
	/**
	 * Create a mapping dialog for the given boreholes
	 * @param data the data to be mapped
	 * @return the dialog
	 */
	public static MappingDialog newInstance(List<Borehole> data) {
		return new MappingDialog(data);
	}
	
	/**
	 * Builds UI components
	 */
	private void buildUI() {
		setLayout(new BorderLayout());
		
		// field pick panel
		pickPanel = BoreholeFieldPickPanel.newInstance(data, null, true);
		add(pickPanel, BorderLayout.CENTER); 
		
		// buttons
		JPanel buttons = new JPanel();
		buttons.setLayout(new FlowLayout(FlowLayout.CENTER));
		JButton apply = new JButton("Apply");
		apply.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Apply hides the dialog, so getFieldMapping returns the panel's current mapping.
				apply();
			}
		});
		
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelled = true;
				setVisible(false);
			}
		});
		
		// add buttons
		buttons.add(apply);
		buttons.add(cancel);
		add(buttons, BorderLayout.SOUTH);
	}
	
	/**
	 * Close the dialog
	 */
	private void apply() {
    	setVisible(false);
	}
	
	/**
	 * Get the field to table column mapping
	 * @return the mapping, or null if the dialog was cancelled
	 */
	public FieldMapping getFieldMapping() {
		if (cancelled) {
			return null;
		}
		return pickPanel.getFieldMapping();
	}
}
