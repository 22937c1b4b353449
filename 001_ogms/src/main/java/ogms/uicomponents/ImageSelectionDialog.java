package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import ogms.api.image.GenericImage;

/**
 * Image Selection Dialog. Provided with a list of images to choose from, this
 * dialog provides options for associating or de-associating the selected
 * image, or cancelling the dialog.
 */
public class ImageSelectionDialog extends GenericDialog {

    /**
     * Last list selection. It stays null until the user picks an item, and Cancel resets it to
     * null.
     */
    private GenericImage selectedImage = null;
    private ImagePreviewPane imagePane;
    private List<GenericImage> images;
    /**
     * Only the Associate button sets this true, so Disassociate and Cancel both leave it false.
     * Callers should also check getSelectedImage for null, because Associate can be pressed with
     * nothing selected.
     */
    private boolean associate = false;

    /**
     * Creates a new <code>ImageSelectionDialog</code> with the specified list
     * of images to choose from.
     *
     * @param images images to choose from
     */
    public ImageSelectionDialog(List<GenericImage> images) {
        this.images = images;
        setTitle("Select Image");
        setSize(700, 400);
        setModal(true);
        buildUI();
        // The dialog is modal, so this call blocks until a button hides it. The getters are meant
        // to be read after the constructor returns.
        setVisible(true);
    }

    private void buildUI() {
        setLayout(new BorderLayout());

        JPanel mainPanel = new JPanel(new GridLayout(1, 2));
        add(mainPanel, BorderLayout.CENTER);

        DefaultListModel<GenericImage> listModel = new DefaultListModel<>();

        final JList<GenericImage> imgList = new JList<>(listModel);
        // The listener reads imagePane, which is only assigned further down. Selection events
        // arrive only once the dialog is shown, and by then it is set.
        imgList.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Skips intermediate events while the selection is still changing, and skips a
                // cleared selection, so the preview and selectedImage only ever take a real list
                // item.
                if (!e.getValueIsAdjusting() && imgList.getSelectedValue() != null) {
                    imagePane.setVisible(false);
                    imagePane.setImage(imgList.getSelectedValue());
                    imagePane.setVisible(true);
                    selectedImage = imgList.getSelectedValue();
                }
            }
        });
        if (images != null) {
            for (GenericImage img : images) {
                listModel.addElement(img);
            }
        }
        imgList.setBorder(BorderFactory.createLoweredBevelBorder());
        mainPanel.add(new JScrollPane(imgList));
        imagePane = new ImagePreviewPane(null);
        mainPanel.add(imagePane);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        JButton associateButton = new JButton("Associate");
        associateButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                associate = true;
                setVisible(false);
            }
        });
        JButton disassociateButton = new JButton("Disassociate");
        disassociateButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                associate = false;
                setVisible(false);
            }
        });

        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                selectedImage = null;
                setVisible(false);
            }
        });

        buttonPanel.add(associateButton);
        buttonPanel.add(disassociateButton);
        buttonPanel.add(cancelButton);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * Returns the selected image.
     *
     * @return the selected image
     */
    public GenericImage getSelectedImage() {
        return selectedImage;
    }

    /**
     * Checks whether the user chose to associate or disassociate the selected
     * image.
     *
     * @return true if the user chose to associate the image
     */
    public boolean isAssociated() {
        return associate;
    }
}
