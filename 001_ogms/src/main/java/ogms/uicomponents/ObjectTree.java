package ogms.uicomponents;

import java.awt.Color;

import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.TreeSelectionModel;

/**
 * JTree extended to display tooltips and use a custom cell renderer.
 *
 * @see     javax.swing.JTree
 * @see     javax.swing.ToolTipManager
 */
public class ObjectTree extends JTree {

    private TreeLabelRenderer renderer = new TreeLabelRenderer();

    /**
     * Constructor.
     */
    public ObjectTree() {
        super();
        setLargeModel(true);
        putClientProperty("JTree.lineStyle", "Angled");
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        setDragEnabled(true);
        // Without this registration a JTree shows no tooltips for its cells.
        ToolTipManager.sharedInstance().registerComponent(this);
        this.setCellRenderer(renderer);
    } //end constructor

    /**
     * Returns the tooltip text, or an empty string if there is none.
     */
    @Override
    public String getToolTipText() {
        // Never returns null; a missing tip becomes the empty string.
        String tip = super.getToolTipText();
        if (tip != null) {
            return tip;
        } else {
            return "";
        }
    } //end getToolTipText()

    /**
     * Sets the colour of the tree text.
     * @param c the colour of the text
     */
    public void setTextColour( Color c ) {
        // Colours go to the tree's renderer, not to the JTree itself, so they only change how
        // cells are drawn.
        renderer.setTextColour( c );
    }

    /**
     * Sets the background color of the tree
     * @param c the color to be set
     */
    public void setBackgroundColour(Color c) {
        renderer.setBackgroundColour(c);
    }

    /**
     * Sets the color of the selected background color of the tree
     * @param c the color to be set
     */
    public void setSelectedBackgroundColour( Color c ) {
        renderer.setSelectedBackgroundColour( c );
    }
}
