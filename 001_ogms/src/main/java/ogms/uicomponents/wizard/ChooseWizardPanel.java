/*
 * Paints a two-option chooser by hand and starts the standard or Great Britain project wizard
 * through SessionWorkspace when one option is clicked. paintComponent both draws the two rounded
 * button areas and stores their shapes, and the mouse handlers hit-test those stored shapes.
 * Pointer movement saves a point and repaints, so hover adds an outline, an underline and an
 * explanation line at the bottom. Pressing sets a highlight flag that fills the button on the next
 * paint.
 */
package ogms.uicomponents.wizard;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JPanel;

import ogms.context.SessionWorkspace;
import ogms.utilities.ResourceLoader;

public class ChooseWizardPanel extends JPanel implements MouseMotionListener, MouseListener {
	/**
	 * Loaded once per instance and drawn beside both options.
	 */
	private Image hogIcon = ResourceLoader.getInstance().getImage("wizard.gif");
	/**
	 * Null until the first mouse move, so no hover effects are drawn before then.
	 */
	private Point latestMousePoint;
	/**
	 * Recorded during painting and null before the first paint, hence the null checks in the click
	 * and press handlers.
	 */
	private RoundRectangle2D.Double startStandardButton;
	private RoundRectangle2D.Double startGreatBritainButton;
	/**
	 * Set by a press inside the button; the fill is drawn only while the pointer is also over that
	 * button.
	 */
	private boolean highlightStandard;
	private boolean highlightGB;
	
	/**
	 * Each call builds a new panel with its own listeners.
	 */
	public static final ChooseWizardPanel getInstance() {
		return new ChooseWizardPanel();
	}
	
	private ChooseWizardPanel() {		
		addMouseMotionListener(this);
		addMouseListener(this);
	}
		
	@Override
	public void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D)g;
		
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		
		Font stdFont = g2d.getFont();
		Font boldFont = stdFont.deriveFont(Font.BOLD);
		
		//make background clean
		g2d.setPaint(Color.WHITE);
		// The whole area is filled white because super.paintComponent is not called.
		Rectangle2D.Double bg= new Rectangle2D.Double(0,0,this.getWidth(),this.getHeight());
		g2d.fill(bg);
		
		g2d.setPaint(Color.BLACK);
		g2d.setFont(boldFont);		
		g2d.drawString("Choose a configuration wizard" , 20, 20);
		g2d.setFont(stdFont);
		g2d.drawString("Don't worry, you can switch wizards at any time" , 20, 35);
		
		// Spans the panel minus 10 px on each side and is recomputed each paint, so hit areas
		// follow resizes.
		int buttonWidth = getWidth()-20;
		int yPos = 50;
		
		boolean explainStandard = false;
		boolean explainGB = false;
		
		RoundRectangle2D.Double button1 
			= new RoundRectangle2D.Double(10, yPos, buttonWidth, 50, 10, 10);		
		// Stored so clicks are tested against the same shape that was just drawn.
		startStandardButton = button1;		
		g2d.setFont(boldFont);
		if (latestMousePoint != null) {
			if (button1.contains(latestMousePoint)) {
				explainStandard = true;
				g2d.setPaint(Color.LIGHT_GRAY);
				g2d.draw(button1);
				if (highlightStandard) {
					g2d.fill(button1);
				}
				// Sits 2 px below the title baseline at yPos+20 and is as wide as the bold title
				// text.
				Line2D.Double underline = new Line2D.Double(
						80,yPos+22,80+g2d.getFontMetrics().stringWidth("Standard Project"), yPos+22);
				g2d.setPaint(Color.GRAY);
				g2d.draw(underline);
			}
		}
		g2d.drawImage(hogIcon, 20,yPos+6,hogIcon.getWidth(null),hogIcon.getHeight(null),null);
		g2d.setPaint(Color.BLACK);
		
		g2d.drawString("Standard Project" , 80, yPos+20);
		g2d.setFont(stdFont);
		g2d.drawString("Configure your project using the standard project wizard" , 80, yPos+40);
		
		// The next button starts 75 px lower, a 50 px height plus a 25 px gap, so at y 125.
		yPos+=75;
		
		RoundRectangle2D.Double button2 
			= new RoundRectangle2D.Double(10, yPos, buttonWidth, 50, 10, 10);
		startGreatBritainButton = button2;
		g2d.setFont(boldFont);
		if (latestMousePoint != null) {
			if (button2.contains(latestMousePoint)) {
				explainGB = true;
				g2d.setPaint(Color.LIGHT_GRAY);
				g2d.draw(button2);
				if (highlightGB) {
					g2d.fill(button2);
				}
				Line2D.Double underline = new Line2D.Double(
						80,yPos+22,80+g2d.getFontMetrics().stringWidth("GB Project"), yPos+22);
				g2d.setPaint(Color.GRAY);
				g2d.draw(underline);
			}
		}
		g2d.drawImage(hogIcon, 20,yPos+6,hogIcon.getWidth(null),hogIcon.getHeight(null),null);
		g2d.setPaint(Color.BLACK);
		g2d.setFont(boldFont);		
		g2d.drawString("GB Project" , 80, yPos+20);
		g2d.setFont(stdFont);
		g2d.drawString("Configure your project using the Great Britain project wizard" , 80, yPos+40);	
		
		String stdText = "Set up a project in any geographical location.";
		String gbText = "If you're in Great Britain, this wizard gives you extra data layer options.";
		
		// At most one hover flag is set because the two buttons do not overlap.
		if (explainStandard) {
			g2d.drawString(stdText, 10, this.getHeight()-10);
		}
		else if (explainGB) {
			g2d.drawString(gbText, 10, this.getHeight()-10);
		}
		
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF);
	}
	
	public void mouseDragged(MouseEvent arg0) {
		
		
	}
	public void mouseMoved(MouseEvent e) {
		latestMousePoint = e.getPoint();
		this.validate();
		this.repaint();
	}

	/**
	 * This is when user clicks on the project wizard buttons
	 */
	public void mouseClicked(MouseEvent e) {
		Point p = e.getPoint();
		// The Standard button is tested first; a point inside neither button does nothing.
		if (startStandardButton !=null && startStandardButton.contains(p)) {		
			SessionWorkspace.startProjectWizard("STANDARD");
		}
		else if (startGreatBritainButton != null && startGreatBritainButton.contains(p)) {
			SessionWorkspace.startProjectWizard("GREAT_BRITAIN");			
		}
	}

	public void mouseEntered(MouseEvent arg0) {
		
		
	}

	public void mouseExited(MouseEvent arg0) {
		
		
	}

	public void mousePressed(MouseEvent e) {
		// Both flags are reset first so a press outside either button clears any highlight.
		highlightStandard = false;
		highlightGB = false;
		Point p = e.getPoint();
		if (startStandardButton !=null && startStandardButton.contains(p)) {		
			highlightStandard = true;
		}
		else if (startGreatBritainButton != null && startGreatBritainButton.contains(p)) {
			highlightGB = true;
		}	
		this.validate();
		this.repaint();
	}

	public void mouseReleased(MouseEvent arg0) {
		// Cleared without a repaint, so a fill already drawn stays until the next repaint, such as
		// the next mouse move.
		highlightStandard = false;
		highlightGB = false;
		
	}

}
