/*
 * Shows a modal dialog for picking which boreholes to export to PDF, which template to use, and an
 * output folder. Because the constructor makes the dialog modal and then shows it, newInstance
 * returns only after Export or Cancel has hidden it. The caller then reads the result through
 * confirm(), getTemplate(), isUsePreferredTemplate(), isUseSingleDocument(), getSelectedFile() and
 * getSelectedBoreholes(). The checkbox listeners keep the two option flags current, and
 * boreholeCheckMap links each borehole to its tick box so the selection can be read back.
 */
package ogms.porcupine.uicomponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import ogms.context.SessionWorkspace;
import ogms.uicomponents.GenericDialog;
import ogms.utilities.ResourceLoader;
import ogms.utilities.TemplateNameComparator;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.porcupine.Template;

/**
 * Dialog class for choosing records to export in batch mode
 * to PDF files
 */

public class BatchPDFExportDialog extends GenericDialog {
	/**
	 * The list passed to the factory. If it is null, no tick boxes are built and
	 * getSelectedBoreholes returns an empty list.
	 */
	private List<Borehole> boreholes;
	private List<Borehole> selectedBoreholes = new ArrayList<Borehole>();
	/**
	 * Set only when the folder chooser is approved. The apply flag becomes true exactly when this
	 * is non-null.
	 */
	private File outputFolder;
	/**
	 * Starts as true to match the initial state of the preferred-template checkbox, so the getter
	 * is correct even if the box is never clicked.
	 */
	private boolean preferredTemplate=true;
	/**
	 * Starts as false to match the initial state of the single-document checkbox.
	 */
	private boolean singleDocument = false;
	private JComboBox<Template> templateCombo = null;
	private boolean apply = false;
	/**
	 * A HashMap keyed by Borehole. If the same borehole appears twice in the list, both boxes are
	 * shown but only the second one is kept here and consulted.
	 */
	private Map<Borehole,JCheckBox> boreholeCheckMap = new HashMap<Borehole,JCheckBox>();
	
	/**
	 * Returns only after the user has closed the dialog, because the constructor blocks in
	 * setVisible(true).
	 */
	public static BatchPDFExportDialog newInstance(List<Borehole> list){
		return new BatchPDFExportDialog(list);
	}
	
	private BatchPDFExportDialog(List<Borehole> list){
		// Must come before setVisible(true) so that the call blocks until apply() or cancel()
		// hides the dialog.
		setModal(true);
		toFront();
		setIconImage(ResourceLoader.getInstance().getImage("pdf.gif"));
		boreholes = list;
		setTitle("Export PDF");
		setSize(600,600);
		setLocationRelativeTo(SessionWorkspace.getMainWindow());
		// The components are built before the dialog is shown. The flags and map are filled here.
		buildUI();
		setVisible(true);
	} 
	
	
	private void buildUI(){
		JPanel mainPanel = (JPanel)getContentPane();
		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(buildToolBar(),BorderLayout.NORTH);
		mainPanel.add(buildListPanel(),BorderLayout.CENTER);
		mainPanel.add(buildButtonPanel(),BorderLayout.SOUTH);
	}
	
	private java.awt.Component buildToolBar() {
		JToolBar jtb = new JToolBar();
		jtb.setFloatable(false);
		//template
		templateCombo = new JComboBox<Template>();
		templateCombo.setToolTipText("Choose a log template");
		List<Template> templates = new ArrayList<Template>();
		for (Template t: SessionWorkspace.getTemplates()){
			templates.add(t);
		}
		// Copies the session templates into a list so they can be sorted by name before they go
		// into the combo.
		Collections.sort(templates, new TemplateNameComparator());
		for (Template t: templates){
			templateCombo.addItem(t);
		}
		// Preselects the session default. On this non-editable combo, an item that is not in the
		// list leaves the first added template selected.
		templateCombo.setSelectedItem(SessionWorkspace.getDefaultTemplate());
		jtb.add(templateCombo);
		
		//preferred templates
		final JCheckBox preferredTemplateCheck = new JCheckBox("Use Preferred Templates",true);
		preferredTemplateCheck.setToolTipText("If boreholes have preferred templates set, use those as a preference");
		preferredTemplateCheck.addActionListener(new ActionListener(){
			public void actionPerformed (ActionEvent e){
				preferredTemplate = preferredTemplateCheck.isSelected();
			}
		});
		jtb.add(preferredTemplateCheck);
		
		//document or directory
		final JCheckBox singleDocumentCheck = new JCheckBox("Single Document",false);
		singleDocumentCheck.setToolTipText("Save all logs to a single PDF document");
		singleDocumentCheck.addActionListener(new ActionListener(){
			public void actionPerformed (ActionEvent e){
				singleDocument = singleDocumentCheck.isSelected();
			}
		});
		jtb.add(singleDocumentCheck);
		return jtb;
	}

	private java.awt.Component buildListPanel(){
		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p,BoxLayout.Y_AXIS));
		p.setBackground(Color.WHITE);
		if (boreholes!=null){
			for (Borehole b: boreholes){
				// Each borehole starts ticked and is labelled with its location ID.
				JCheckBox jcb = new JCheckBox(b.getLocationID(),true);
				jcb.setBackground(Color.WHITE);
				p.add(jcb);
				boreholeCheckMap.put(b, jcb);
			}
		}
		return new JScrollPane(p);
	}
	
	
	/**
	 * True only after Export with a chosen folder and at least one ticked box. For example, if a
	 * folder is approved but Select None was pressed, the result is false.
	 */
	public boolean confirm(){
		if (apply && !getSelectedBoreholes().isEmpty())
			return true;
		return false;
	}
	
	public Template getTemplate(){
		return (Template)templateCombo.getSelectedItem();
	}
	
	public boolean isUsePreferredTemplate(){
		return preferredTemplate;
	}
	
	public boolean isUseSingleDocument(){
		return singleDocument;
	}
	
	public File getSelectedFile(){
		return outputFolder;
	}
	
	/**
	 * Builds a new list on each call in the order of the original borehole list, not in the map's
	 * order. Boreholes with no mapped box are skipped.
	 */
	public  List<Borehole> getSelectedBoreholes(){
		List<Borehole> selectedBoreholes = new ArrayList<Borehole>();
		if (boreholes==null)
			return selectedBoreholes;
		for (Borehole b: boreholes){
			JCheckBox jcb = boreholeCheckMap.get(b);
			if (jcb !=null && jcb.isSelected())
				selectedBoreholes.add(b);
		}
		return selectedBoreholes;
	}

	
	private java.awt.Component buildButtonPanel(){
		JPanel p = new JPanel();
		JButton selectAllButton = new JButton("Select All");
		selectAllButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				for (JCheckBox jcb: boreholeCheckMap.values()){
					jcb.setSelected(true);
				}
			}
		});
		p.add(selectAllButton);
		
		JButton selectNoneButton = new JButton("Select None");
		selectNoneButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				for (JCheckBox jcb: boreholeCheckMap.values()){
					jcb.setSelected(false);
				}
			}
		});
		p.add(selectNoneButton);
		
		JButton applyButton = new JButton("Export");
		applyButton.setToolTipText("Choose a folder to export the selected records");
		applyButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				apply();
			}
		});
		p.add(applyButton);

		
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				cancel();
			}
		});
		p.add(cancelButton);
		
		return p;
	}
	
	private void apply(){
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setDialogTitle("PDF export - select an output folder");
		fileChooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int option = fileChooser.showSaveDialog(SessionWorkspace.getMainWindow());
		if (option == JFileChooser.APPROVE_OPTION) {
			// The path is also shown in the title. The chooser's directory becomes the session's
			// current directory for later choosers.
			outputFolder = fileChooser.getSelectedFile();
			setTitle("Export PDF: " + outputFolder.getPath());
			SessionWorkspace.setCurrentDirectory(fileChooser.getCurrentDirectory());
		}
		// If the chooser is cancelled, outputFolder stays null, so apply is false and confirm()
		// returns false. The dialog still closes.
		apply = (outputFolder!=null);
		setVisible(false);
	}
	
	private void cancel(){
		// Clears the flag so that confirm() returns false whatever was ticked.
		apply = false;
		setVisible(false);
	}
}
