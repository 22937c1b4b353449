package ogms.porcupine.uicomponents;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import ogms.porcupine.PorcupineSession;

/**
 * Panel that holds each open document as a tab.
 */
class PorcupineDesktop extends JPanel{
	private JTabbedPane docTabs;
	
	public PorcupineDesktop(){
		buildUI();
	}
	
	/*
	 * Build the UI
	 */
	private void buildUI(){
		setLayout(new BorderLayout());
		docTabs = new JTabbedPane();
		add(docTabs, BorderLayout.CENTER);
	}
	
	/**
	 * Adds a document as a new tab and registers it with the session.
	 * @param doc the document to add
	 */
	public void addDocument(PorcupineDocument doc) {
		// The tab title is the document name. There is no duplicate check, so adding the same
		// document twice gives it a second tab and second session entries.
		PorcupineDocumentFrame pdf = new PorcupineDocumentFrame(doc);
		docTabs.addTab(doc.getName(), pdf);
		PorcupineSession.addDocFrame(pdf);
		PorcupineSession.addDocument(doc);
	}
}
