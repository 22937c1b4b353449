package ogms.uicomponents.stratigraphy;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import ogms.api.stratigraphy.RockCodeLibrary;
import ogms.api.stratigraphy.RockCodeTexture;

/**
 *  LibraryListCellRenderer provides custom colours for the alternating rows
 *  in the library list.
 */
public class LibraryListCellRenderer extends JPanel implements ListCellRenderer {
	//-- Attributes
	protected static Border noFocusBorder = new EmptyBorder(0, 0, 0, 0);
	private JLabel label;
	private String texturePaint = "";
	/**Flag to indicate whether the codes displayed should include the dsc text.*/
	private boolean simple = false;
	/**Background colour of the selected row.*/
	private Color groundhogGreen = new Color(51,153,51);
	
	//-- Constructors
	public LibraryListCellRenderer() {
		label = new JLabel();
		setOpaque(true);
		setBorder(noFocusBorder);
		setLayout(new FlowLayout(FlowLayout.LEFT));
		add(label);
	}//end of constructor
	
	//-- Methods
	public void setSimple(boolean b) {
		this.simple = b;
	}//end of method<setSimple>

	public boolean isSimple() {
		return simple;
	}//end of method<isSimple>

	@Override
	public Component getListCellRendererComponent(JList list, 
			Object value, int index, boolean isSelected, boolean cellHasFocus) {
		label.setOpaque(false);
		String name = value.toString();
		String desc = RockCodeLibrary.getDescriptionForCode(name);
		String lbl = value.toString();
		// Simple mode shows just the code. Otherwise the description is added only when it exists
		// and differs from the code ignoring case, e.g. code X with description Y reads "X (Y)".
		if(!isSimple()) {
			if(desc!=null && !desc.equalsIgnoreCase(name)) {
				lbl += " (" + desc + ")";
			}//end of if(desc!=null && !desc.equalsIgnoreCase(name))
		}//end of if(!isSimple())
		// The project check comes first, so a project code is tagged PROJECT even when it is named
		// SHAPE or FAULT. Other codes get WORKSPACE, except SHAPE and FAULT, which get no tag.
		boolean isProjectCode = RockCodeLibrary.isProjectCode(value.toString());
		if(isProjectCode) {
			lbl += "       (PROJECT)";
		} else if (!name.equalsIgnoreCase("SHAPE") && !name.equalsIgnoreCase("FAULT")){
			lbl += "       (WORKSPACE)";
		}//end of else if if(isProjectCode)
		
		if (name.equalsIgnoreCase("SHAPE"))
			lbl += " [Generic Drawing Code]";			
		
		label.setText(lbl);
		if (isSelected) {
			// Selected rows are green with white text. Other rows alternate white and light grey
			// by even or odd index, with black text.
			setBackground(groundhogGreen);
			label.setForeground(Color.WHITE);
		} else if (index % 2 == 0) {
			setBackground(Color.white);
			label.setForeground(Color.black);
		} else {
			setBackground(new Color(225, 225, 225));
			label.setForeground(Color.black);
		}//end of else if(index%2==0)
		
		Color c = Color.white;
		c = RockCodeLibrary.getColourByName(name);
		RockCodeTexture tex = RockCodeLibrary.getTexture(name);

		if (c != null) {
			label.setIcon(getColorSquareAsIcon(c,tex,value.toString()));
		}//end of if(c!=null)
		
		Font f = list.getFont();
		// Project codes are shown in bold.
		if(isProjectCode) f = f.deriveFont(Font.BOLD);
		label.setFont(f);
		setBorder(noFocusBorder);
		return this;
	}//end of method<getListCellRendererComponent>

	/**
	 * Return an image of the color for rendering.
	 * @param c the colour of the code
	 * @param tex the texture of the code, may be null
	 * @param code the code name
	 * @return the icon
	 */
	private ImageIcon getColorSquareAsIcon(Color c, RockCodeTexture tex,String code) {
		BufferedImage img = null;
		ImageIcon icon = null;
		// Every icon has the same 45x15 size with a transparent background, so label text starts
		// at the same offset on every row.
		BufferedImage image = new BufferedImage(45, 15 , BufferedImage.TYPE_INT_ARGB); 
		Graphics2D g2d = (Graphics2D)image.getGraphics();
		
		// FAULT and SHAPE ignore the code's colour and texture. FAULT draws two offset red
		// squares, and SHAPE draws a single black line.
		if (code.equalsIgnoreCase("FAULT")) {
			Rectangle2D.Double r1 = new Rectangle2D.Double(0, 0, 12, 12); // x,y,w,h
			Rectangle2D.Double r2 = new Rectangle2D.Double(12, 4, 12, 12);
			g2d.setPaint(Color.RED);	        
			g2d.fill(r1);
			g2d.fill(r2);
			g2d.setColor(Color.BLACK);
			g2d.draw(r1);
			g2d.draw(r2);
		} else if (code.equalsIgnoreCase("SHAPE")) {
			Line2D.Double l1 = new Line2D.Double(0, 6, 21, 6);
			g2d.setPaint(Color.BLACK);	        
			g2d.draw(l1);
		} else {
			Rectangle2D.Double r = new Rectangle2D.Double(0, 0, 21, 13); // x,y,w,h
			g2d.setColor(c);
			g2d.fill(r);
			// The texture is painted over the flat colour, so its transparent pixels show the code
			// colour. It tiles from the origin at its own size.
			if(tex!=null) {
				BufferedImage bi = tex.getTexture();
				if(bi!=null) {
					TexturePaint	tp = new TexturePaint(bi,new Rectangle(0, 0, bi.getWidth(), bi.getHeight()));
					g2d.setPaint(tp);
					g2d.fill(r);
				}//end of if(bi!=null)
			}//end of if(tex!=null)		
			// The outline is drawn last so it sits on top of the fill.
			g2d.setColor(Color.black);
			g2d.draw(r);
		}//end of if else (code.equalsIgnoreCase("FAULT"))
		icon = new ImageIcon(image);
		return icon;
	}//end of method<getColorSquareAsIcon>	
}//end of class<LibraryListCellRenderer>
