/*
 * Shows a toolbar above a PorcupineDesktop. The toolbar's one button asks for a document name,
 * builds a PorcupineDocument from it and passes it to the desktop. The texture library is loaded
 * the first time a document is created while the texture list is empty, and is reused after that.
 */
package ogms.porcupine.uicomponents;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import ogms.api.stratigraphy.TextureImageLoader;
import ogms.porcupine.PorcupineSession;
import ogms.utilities.ResourceLoader;

/**
 * JPanel to display a toolbar and a PorcupineDesktop.
 */
public class PorcupinePanel extends JPanel
{   
    private JToolBar toolbar;
    private PorcupineDesktop desktop;

    /**
     * Default constructor.
     */ 
    public PorcupinePanel()
    {
        buildUI();
    }
    
    /**
     * Builds the UI for the panel.
     */ 
    private void buildUI()
    {
        setLayout(new BorderLayout());
        
        toolbar = new JToolBar();
        // The desktop is kept in a field so that addDocument can reach it; the constructor always
        // runs buildUI, so it is set before any document can be added.
        desktop = new PorcupineDesktop();
        
        final JButton docButton = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("porcupinedocument.gif")));
        docButton.setToolTipText("Create New Blank Log Document");
        docButton.addActionListener(new ActionListener()
        {
            @Override 
            public void actionPerformed(ActionEvent ae)
            {
                PorcupineDocument doc = createNewDocument();
                addDocument(doc);
            }    
        });
        toolbar.add(docButton);
        
        add(toolbar, BorderLayout.NORTH);            
        add(desktop, BorderLayout.CENTER);
    }
    
    /**
     * Create a new blank document.
     */ 
    public PorcupineDocument createNewDocument()
    {
        // A null result means the prompt was cancelled. Only a zero-length name asks again,
        // through recursion, so a name made only of spaces is accepted as typed.
        String docName = JOptionPane.showInputDialog(this, "Please enter a name for the new document:", "Document name", JOptionPane.QUESTION_MESSAGE);
        if (docName == null)
        {
            // User cancelled dialog.
            return null;
        }
        else if (docName.length() == 0)
        {
            // Entered empty string, ask again.
            return createNewDocument();
        }
        else
        {
            // Loads the textures only while the list is empty, so only the first new document
            // triggers the load.
            if (TextureImageLoader.getTextureList().size() == 0)
            {
                TextureImageLoader.buildImageList(PorcupineSession.TEXTURE_LIBRARY_PATH);
            }
            
            return new PorcupineDocument(docName);
        }
    }
    
    /**
     * Add a PorcupineDocument to the PorcupineDesktop.
     */ 
    public void addDocument(PorcupineDocument doc)
    {
        desktop.addDocument(doc);
    }
    
}
