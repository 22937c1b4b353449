/*
 * Renders each list entry as a panel holding one label, with alternating row colours and a blue
 * highlight for the selected entry. The same panel and label are reused for every cell, so each
 * call resets the text, font and background.
 */
package uk.ac.draviren.squirrel.api.porcupine;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class SelectionListCellRenderer extends JPanel  implements ListCellRenderer {
    protected static Border noFocusBorder = new EmptyBorder(0,0,0,0);

    private JLabel label;

    public SelectionListCellRenderer() {
      super();
      label = new JLabel();
      setOpaque(true);
      setBorder(noFocusBorder);
      this.setLayout(new FlowLayout(FlowLayout.LEFT));
      this.add(label);
    }

    public Component getListCellRendererComponent(JList list,
      Object value, // value to display
      int index, // cell index
      boolean isSelected, // is the cell selected
      boolean cellHasFocus) // the list and the cell have the focus
    {
    
      // The label stays transparent so the panel's row colour shows behind the text.
      label.setOpaque(false);
      String data = value.toString();
      label.setText(data);

       // Even indexes are white and odd indexes grey; the selection colour set next overrides
       // both.
       if(index%2==0) setBackground(Color.white);
       else setBackground(new Color(225,225,225));
       if(isSelected){
         setBackground(new Color(91,155,213));
       }

      setForeground(Color.black);
      label.setFont(list.getFont());

      setBorder(noFocusBorder);

      return this;
    }
  }
