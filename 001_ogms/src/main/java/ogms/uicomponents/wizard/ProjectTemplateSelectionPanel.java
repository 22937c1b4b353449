/*
 * Paints the given template names as stacked green buttons with the application icon and
 * highlights the one under the pointer. The first paint builds a map from each name to its
 * rectangle, and later paints reuse those rectangles. mouseMoved hit-tests the map and repaints,
 * and the hovered rectangle is then drawn darker with a grey outline.
 */
package ogms.uicomponents.wizard;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

import ogms.context.SessionWorkspace;
import ogms.utilities.ResourceLoader;

/**
 * This class provides a panel showing project templates.
 */
public class ProjectTemplateSelectionPanel extends JPanel implements MouseMotionListener {
	private Image hogIcon 
		= ResourceLoader
				.getInstance()
				.getImage(SessionWorkspace.getApplicationIcon());
	private static final Color stdGreen = new Color(51, 153, 51);
	private static final Color lighterGreen = new Color(71, 173, 71);
	private static final Color darkerGreen = new Color(31, 133, 31);
	/**
	 * Replaced by the list passed to the constructor; a null list paints only the heading.
	 */
	private List<String> templates = new ArrayList<String>();
	/**
	 * Keyed by template name, so duplicate names share one entry holding the later row's
	 * rectangle.
	 */
	private Map<String, RoundRectangle2D> buttons;
	/**
	 * Once true, rectangles are never rebuilt, so they keep the width from the first paint.
	 */
	private boolean buttonsInitialized = false;
	/**
	 * Compared by identity with the map's rectangles during painting.
	 */
	private RoundRectangle2D hoverButton = null;
	
	public static final ProjectTemplateSelectionPanel getInstance(List<String> availableTemplates) {
		return new ProjectTemplateSelectionPanel(availableTemplates);
	}
	
	private ProjectTemplateSelectionPanel(List<String> availableTemplates) {
		addMouseMotionListener(this);
		templates = availableTemplates;		
	}
		
	@Override
	public void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D)g;
		
		Font stdFont = g2d.getFont();
		Font boldFont = stdFont.deriveFont(Font.BOLD);
		
		if (!buttonsInitialized) {
			buttons = new HashMap<String, RoundRectangle2D>();
		}
		
		//paint the background
		Rectangle2D.Double bgr
			= new Rectangle2D.Double(0,0,getWidth(),getHeight());
		g2d.setPaint(stdGreen);
		g2d.fill(bgr);
		g2d.setPaint(Color.WHITE);
		
		//draw heading/title
		g2d.setFont(boldFont);		
		g2d.drawString("Available Project Templates" , 20, 20);
		g2d.setFont(stdFont);
		
		//draw actual elements representing the templates
		double yPos = 50;
		double margin = 10;
		// Rows are 30 px high with a 5 px gap, so they start at y 50, 85 and 120.
		double buttonHeight = 30;
		if (templates != null) {			
			double buttonWidth = getWidth()-margin*2;
			for (String t : templates) {
				RoundRectangle2D templateRectangle;				
				if (!buttonsInitialized) {
					templateRectangle = new RoundRectangle2D.Double(
							10,yPos,buttonWidth,buttonHeight,7,7);
					buttons.put(t, templateRectangle);
				}
				else {
					templateRectangle = buttons.get(t);
				}
				boolean buttonActive = false;
				if (hoverButton != null
						&& templateRectangle==hoverButton) {
					//highlight the button the mouse is hovering over
					g2d.setPaint(darkerGreen);
					g2d.fill(templateRectangle);
					g2d.setPaint(Color.LIGHT_GRAY);
					g2d.draw(templateRectangle);
					buttonActive = true;
				}
				
				// A white box 6 px larger than the icon is drawn behind it.
				Rectangle2D.Double iconBG 
					= new Rectangle2D.Double(22,yPos+3,hogIcon.getWidth(null)+6,hogIcon.getHeight(null)+6);
				g2d.setPaint(Color.WHITE);
				g2d.fill(iconBG);
				
				g2d.drawImage(hogIcon
						, 25,(int)(yPos+6),hogIcon.getWidth(null),hogIcon.getHeight(null),null);
				g2d.setPaint(Color.WHITE);				
				g2d.drawString(t , 50, (int)(yPos+20));
				//use padding between buttons
				yPos+=buttonHeight+5;				
			}
		}
		buttonsInitialized = true;	
	}
	public void mouseDragged(MouseEvent arg0) {
		
	}
	public void mouseMoved(MouseEvent e) {
		hoverButton=null;
		Point p = e.getPoint();
		// Before the first paint there are no rectangles, so hover stays cleared.
		if (buttons == null)
			return;
		
		for (String t : buttons.keySet()) {
			RoundRectangle2D r = buttons.get(t);
			// If rectangles overlapped, the last match in key order would win.
			if (r.contains(p)) {
				hoverButton = r;
			}
		}
		this.validate();
		this.repaint();
	}
	
	
	
}
