/*
 * Builds an about dialog that shows itself as soon as it is constructed. The constructor picks an
 * edition label from the session workspace, puts it in the window title, then fills a read-only
 * text area with a version header and fixed contact lines.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import ogms.context.SessionWorkspace;
import ogms.utilities.ResourceLoader;

/**
 * The OGMS about dialog
 */
public class AboutDialog extends GenericDialog {

    /**
     * Edition label shown in both the title and the text header; it stays "Community" unless the
     * workspace reports a professional or internal build.
     */
    private String community = "Community";

    /**
     * Build the about OGMS dialog
     */
    public AboutDialog() {

        setIconImage(ResourceLoader.getInstance().getImage(SessionWorkspace.getApplicationIcon()));
        if (SessionWorkspace.isProfessionalEdition() || SessionWorkspace.isInternalVersion()) {
            this.community = "Professional";
        }
        this.setTitle("About " + SessionWorkspace.getApplicationName() + " Desktop " + this.community + " Version:" + SessionWorkspace.getVersion());
        // The content is built before sizing and showing, so the dialog never appears empty;
        // callers need not call setVisible themselves.
        buildUI();
        setBounds(0, 0, 800, 700);
        setVisible(true);
    }

    /**
     * Create user interface components and add them to the container
    */
    private void buildUI() {
        this.setLayout(new BorderLayout());

        JPanel pnl = new JPanel(new BorderLayout());

        JTextArea jta = new JTextArea();
        jta.setFont(new Font("Courier", Font.PLAIN, 13));
        jta.setBackground(Color.white);
        jta.setForeground(Color.black);
        // Long lines wrap at word boundaries to fit the scroll pane's width.
        jta.setLineWrap(true);
        jta.setWrapStyleWord(true);
        jta.setEditable(false);
        jta.setToolTipText("About");
        pnl.add(new JScrollPane( jta ),BorderLayout.CENTER);

        this.add(pnl,BorderLayout.CENTER);

        // Each appended line ends with the platform's line separator.
        String nl=System.getProperty("line.separator");
        jta.append(SessionWorkspace.getApplicationName() + " Desktop " + this.community + " Version:" + SessionWorkspace.getVersion() + nl);
        jta.append("--------------------------------------------------" + nl);
        jta.append("Copyright Northwind Geodata 2022" + nl + nl);
        jta.append("Developed by Northwind Geodata" + nl + nl);
        jta.append("Contact" + nl);
        jta.append("-------" + nl);
        jta.append("contact@northwind.example" + nl + nl);

    }
}
