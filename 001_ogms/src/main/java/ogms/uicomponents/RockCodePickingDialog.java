package ogms.uicomponents;

import java.awt.BorderLayout;

import ogms.context.SessionWorkspace;
import ogms.utilities.ResourceLoader;

/**
 * Wrapper dialog for the {@link LibraryPanel} that allows the user to choose
 * a drawing code.
 *
 */
public class RockCodePickingDialog extends GenericDialog {

    public RockCodePickingDialog() {
        this.setLocationRelativeTo(SessionWorkspace.getMainWindow());
        setTitle("Choose Drawing Code");
        setSize(400, 600);
        setModal(true);
        setIconImage(ResourceLoader.getInstance().getImage("dictionary.gif"));
        buildUI();
        // The dialog is modal, so the constructor returns only after it is hidden.
        this.setVisible(true);
    }

    private void buildUI() {
        this.setLayout(new BorderLayout());

        LibraryPanel lp = new LibraryPanel();
        // The panel is given this dialog as its calling dialog.
        lp.setCallingDialog(this);
        this.add(lp);
    }
}
