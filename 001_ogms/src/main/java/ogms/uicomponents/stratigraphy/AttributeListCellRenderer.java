package ogms.uicomponents.stratigraphy;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * <code>AttributeListCellRenderer</code> provides custom colours for the alternating rows
 * in a JList.
 */
public class AttributeListCellRenderer extends JPanel implements ListCellRenderer {
	//-- Attributes
	protected static Border noFocusBorder = new EmptyBorder(0, 0, 0, 0);
	private JLabel label;
	
	//-- Constructors
	public AttributeListCellRenderer() {
		label = new JLabel();
		// Opaque so that the per-row background set in the renderer is actually painted.
		setOpaque(true);
		setBorder(noFocusBorder);
		setLayout(new FlowLayout(FlowLayout.LEFT));
		add(label);
	}//end of constructor
	
	//-- Methods
	@Override
	public Component getListCellRendererComponent(JList list, 
			                    Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// The panel paints the row colour, so the label stays transparent over it.
		label.setOpaque(false);
		label.setText(value.toString());
		// Selection wins over the stripe. Otherwise even rows are white and odd rows light grey,
		// so index 3 is grey.
		if (isSelected) {
			setBackground(new Color(16, 163, 192));
		} else if (index % 2 == 0) {
			setBackground(Color.white);
		} else {
			setBackground(new Color(225, 225, 225));
		}//end of else <if(index%2==0)>
		setForeground(Color.black);
		label.setFont(list.getFont());
		setBorder(noFocusBorder);
		return this;
	}//end of method
}//end of class<AttributeListCellRenderer>
