/*
 * Wraps a network diagram window in a modal dialog that the Escape key hides. One factory builds a
 * new diagram of a given type for a phase. The other shows an existing network diagram and takes
 * its title from that diagram's name. Once the modal dialog is hidden, callers can reach the
 * diagram panel through getNetworkDiagramPanel.
 */
package ogms.uicomponents.csm;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.sitemodel.NetworkDiagram;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;

public class NetworkDiagramDialog extends JDialog{

    private int diagramType = -1;
    private Phase phase;
    private NetworkDiagramWindow networkDiagramWindow;
    private NetworkDiagram networkDiagram;


    /**
     * This constructor leaves the networkDiagram field null, and that is what makes buildUI create
     * a type-based window.
     */
    private NetworkDiagramDialog(String title, int diagramType, Phase ph){

        this.diagramType = diagramType;
    	this.phase = ph;
        setModal(true);
        enableEscapeToClose();
        buildUI();
        setSize(1200, 600);
        setTitle(title);
        setIconImage(ResourceLoader.getInstance().getImage("networkDiagram.gif"));
    }


    /**
     * The diagram type stays at -1 here, because the window reads the type from the diagram
     * itself.
     */
    private NetworkDiagramDialog(NetworkDiagram networkDiagram, Phase ph){

        phase = ph;
        // The diagram must be stored before buildUI runs, because buildUI picks the window variant
        // by whether this field is null.
        this.networkDiagram = networkDiagram;
        setModal(true);
        enableEscapeToClose();
        buildUI();
        setSize(1500, 600);
        setTitle(networkDiagram.getName());
        setIconImage(ResourceLoader.getInstance().getImage("networkDiagram.gif"));
    }

    /** Enables the use of the Escape key to close the dialog. **/
    private void enableEscapeToClose(){

        KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);

        Action escapeAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // Escape hides the dialog rather than disposing it, so a modal show returns and
                // the diagram panel can still be read.
                setVisible(false); //hide the dialog
            }
        };

        // The binding is made on the root pane with WHEN_IN_FOCUSED_WINDOW, so Escape works
        // whichever child component has focus.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escape, "ESCAPE");
        getRootPane().getActionMap().put("ESCAPE", escapeAction);
    }

    public static NetworkDiagramDialog newInstance(String title, int diagramType, Phase ph){
        return new NetworkDiagramDialog(title, diagramType, ph);
    }

    public static NetworkDiagramDialog newInstance(NetworkDiagram networkDiagram, Phase ph){
        return new NetworkDiagramDialog(networkDiagram, ph);
    }

    private void buildUI(){

        JPanel mainPanel = (JPanel) getContentPane();
        mainPanel.setLayout(new BorderLayout());

        if(networkDiagram == null){

            networkDiagramWindow = NetworkDiagramWindow.newInstance(diagramType, phase);
        }else{

            networkDiagramWindow = NetworkDiagramWindow.newInstance(networkDiagram, phase);
        }

        mainPanel.add(networkDiagramWindow);
    }

    public NetworkDiagramPanel getNetworkDiagramPanel(){

        return networkDiagramWindow.getNetworkDiagramPanel();
    }
}
