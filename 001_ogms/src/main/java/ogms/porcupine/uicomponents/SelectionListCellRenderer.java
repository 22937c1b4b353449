package ogms.porcupine.uicomponents;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import ogms.utilities.ResourceLoader;

/**
 * Class to contain/deal with individual list cells with icons and options
 * selected/unselected
 */
public class SelectionListCellRenderer extends JPanel implements ListCellRenderer 
{       
    /**
     * A JList uses one renderer instance for every cell, so each call below resets every property
     * it sets.
     */
    public SelectionListCellRenderer()
    {
        setOpaque(true);
        setBorder(noFocusBorder);
        setLayout(new FlowLayout(FlowLayout.LEFT));   
        add(label);
    }

    /**
     * Static and instance field initialisers run before the constructor body, so label already
     * exists when add(label) runs even though it is declared below.
     */
    protected static Border noFocusBorder = new EmptyBorder(0, 0, 0, 0);   
    private JLabel label = new JLabel();

    public Component getListCellRendererComponent(JList list, Object value,
            int index, boolean isSelected, boolean cellHasFocus) 
    {
        // value must not be null.
        String option = value.toString();

        // The label is transparent so the panel's row band colour shows through it.
        label.setOpaque(false);
        //Get and set option name for display.
        label.setText(option);                     

        //Render default sequence symbols for all options.          
        label.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("sw_off.png")));  

        /*Render banding of cell rows for ease of use. */
        if ((index%2 == 0)) //Even rows.
        {
            setBackground(Color.white);
        }
        else //Odd rows. 
        {
            setBackground(new Color(225,225,225));
        } 

        //Show selection if a cell is selected.
        if(isSelected) 
        {
            //Render selected sequence symbols for all options.
            label.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("sw.png")));  
        }

        setForeground(Color.black);
        label.setFont(list.getFont());
        setBorder(noFocusBorder);
        return this;
    }     
}
