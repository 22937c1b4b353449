package ogms.uicomponents;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import ogms.api.reference.Dictionary;
import ogms.api.reference.DictionaryEntry;
import ogms.context.SessionWorkspace;

/**
 * A dialog that lets user choose the citation for a piece of data, with one
 * tab per citation type.
 *	
 */
public class CitationDialog extends GenericDialog {

	/**
	 * The dialog is modal and made visible here, so the constructor returns only after it is
	 * closed.
	 */
	public CitationDialog() {
		setTitle("Choose Citation");
		setSize(700, 400);
		setModal(true);
		buildUI();
		setVisible(true);
	}

	private void buildUI() {
		Dictionary citationTypes = SessionWorkspace.getDictionaryManager().getDictionary("CITATION_TYPES");
		
		JTabbedPane jtp = new JTabbedPane();
		
		// One empty tab is added per CITATION_TYPES entry, in list order.
		for (DictionaryEntry de : citationTypes.getEntriesAsList()) {
			jtp.addTab(de.getName(), new JPanel());
		}
		
		add(jtp, BorderLayout.CENTER);
	}
	
	
}
