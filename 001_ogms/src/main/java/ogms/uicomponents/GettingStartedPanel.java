package ogms.uicomponents;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;

import javax.swing.BoxLayout;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkListener;

import ogms.context.SessionWorkspace;

/**
 * Creates a panel which opens a single web page showing how to use the
 * software.
 */
@SuppressWarnings("serial")
public class GettingStartedPanel extends JPanel {
    /**
     * Constructor
     */
    public GettingStartedPanel() {
        this.buildUI();
    }
    
    /**
     * Build the UI.
     */
    private void buildUI() {
        try {
            // The path lies beneath the documentation directory of the session home.
            File file = new File(SessionWorkspace.getHome().getDocumentationDirectoryPath(), "HTML" + File.separator + "Welcome.html");
            JEditorPane editorPane = new JEditorPane();
            editorPane.setPage(file.toURI().toURL());
            editorPane.setEditable(false);
            
            // Links clicked in the page are passed to this listener. A non-editable JEditorPane is
            // needed for hyperlink events to fire.
            HyperlinkListener hyperlinkListener = new HogHyperlinkListener(editorPane);
            editorPane.addHyperlinkListener(hyperlinkListener);
            
            JScrollPane scrollPane = new JScrollPane();
            scrollPane.getViewport().add(editorPane, BorderLayout.CENTER);
            
            this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            this.add(scrollPane, BorderLayout.CENTER);
        } 
        catch (IOException e) {
            System.err.println("Unable to load: " + e);
        }
    }
    
}
