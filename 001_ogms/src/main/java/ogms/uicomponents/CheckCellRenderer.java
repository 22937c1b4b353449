package ogms.uicomponents;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import ogms.context.SessionWorkspace;
import ogms.uicomponents.stratigraphy.UnitListPanel;

/**
 * A single panel, check box and label are returned for every row. Each call therefore sets the
 * text, background and font before returning.
 */
public class CheckCellRenderer extends JPanel implements ListCellRenderer
{
   protected static Border noFocusBorder = new EmptyBorder(0, 0, 0, 0);

   protected JPanel parent;
   private JCheckBox checkBox = new JCheckBox();
   private JLabel label = new JLabel();
   /** Units whose selected row has already toggled them. */
   private Set<String> toggledUnits = new HashSet<String>();

   /**
    * The parent must be a UnitListPanel, because getListCellRendererComponent casts it to one.
    */
   public CheckCellRenderer(UnitListPanel parent) {
      this.parent = parent;
      setOpaque(true);
      setBorder(noFocusBorder);
      setLayout(new FlowLayout(FlowLayout.LEFT));
      add(checkBox);
      add(label);
   }
   
   /**
    * This is called on every repaint of every row. Besides drawing, a row that has just become
    * selected toggles its unit's line visibility in the controlling window, so painting has a side
    * effect.
    */
   public Component getListCellRendererComponent(JList list,Object value, int index, boolean isSelected, boolean cellHasFocus) {
	   
	   label.setOpaque(false);
	   label.setText(value.toString());
	   
	   
	   // Even rows are white and odd rows are grey (225,225,225).
	   if (index % 2  == 0) { // Alternate rows are different colours 
		   setBackground(Color.white);
	   } else {
		   setBackground(new Color(225,225,225));
	   }
	   
	   setForeground(Color.black);	

	   
	   // The shared box shows this row's unit, as the window holds its visibility
	   checkBox.setSelected(((UnitListPanel)parent).getControllingWindow().isUnitVisible(value.toString()));
	   
	   // A selected row toggles its unit once, not again on each repaint while it stays selected
	   if (isSelected && toggledUnits.add(value.toString())) {
			   if (checkBox.isSelected()) {
				   checkBox.setSelected(false); 
				  
				   } else {
					   checkBox.setSelected(true);
					   
				   }
			   // Update the visibility of the lines
			   ((UnitListPanel)parent).getControllingWindow().updateVisibilityOfLines(value.toString(),checkBox.isSelected());
		   } else if (!isSelected) {
			   toggledUnits.remove(value.toString());
		   }

	   Color c = SessionWorkspace.getRockColour(value.toString());
	   if (c != null) {
		   label.setIcon(getColorSquareAsIcon(c));		 
	   } else {
		   label.setIcon(null);
	   }

	   label.setFont(list.getFont());
	   setBorder(noFocusBorder);
	   
	   return this;
      
   }
   
   
   /**
    * Generates a small box of the given colour as an icon
    *
    */
  private ImageIcon getColorSquareAsIcon(Color c) {
      ImageIcon icon = null;
      // The rectangle is 21x13 at the origin, so with its 1 pixel outline it fits inside the 23x15
      // image.
      BufferedImage image    = new BufferedImage(23,15,BufferedImage.TYPE_INT_ARGB);
      Graphics2D g2d = (Graphics2D)image.getGraphics();
      Rectangle2D.Double r  = new Rectangle2D.Double(0,0,21,13);     
      g2d.setColor(c);
      g2d.fill(r);
      g2d.setColor(Color.black);
      g2d.draw(r);
      icon  = new ImageIcon(image);
      return icon;
   }
}
