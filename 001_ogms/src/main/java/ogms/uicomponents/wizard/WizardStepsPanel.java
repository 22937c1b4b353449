package ogms.uicomponents.wizard;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;

/**
 * Sidebar listing the workflow's steps as clickable buttons. Clicking one tells the parent wizard
 * to switch to that step.
 */
public class WizardStepsPanel extends JPanel implements MouseMotionListener, MouseListener
{
	/**
	 * One shared instance, with the workflow held statically alongside it.
	 */
	private static WizardStepsPanel panel;
	
	/**
	 * Mapping of selectable areas for each step
	 */
	private Map<WizardStep, RoundRectangle2D> buttons;

	/**
	 * Green repaint colour
	 */
	private Color green = new Color(0x339933);
	
	/**
	 * Wizard we are attached to
	 */
	private static WizardWorkflow workflow;
	
	/**
	 * Have we generated the list of buttons to be drawn?
	 */
	private boolean buttonsReady = false;
	
	/**
	 * Active Step
	 */
	private WizardStep activeStep;
	
	/**
	 * The step that the mouse cursor is currently hovering on
	 */
	private WizardStep hoverStep;
	
	/**
	 * The main wizard panel associated with this (to inform of step changes)
	 */
	private MainWizardPanel parent; 
	
	public static WizardStepsPanel getInstance(WizardWorkflow workflow, MainWizardPanel parent)
	{
		// A new panel is built only on first use or when the mode differs. Otherwise the old panel
		// is returned with its original parent, ignoring the one passed. Modes are compared by
		// reference, so an equal but distinct string also forces a rebuild.
		if(panel == null || (WizardStepsPanel.workflow != null && WizardStepsPanel.workflow.getMode() != workflow.getMode()))
		{
			panel = new WizardStepsPanel(workflow, parent);
		}
		
		return panel;
	}
	
	private WizardStepsPanel(WizardWorkflow workflow, MainWizardPanel parent)
	{
		super();

		this.parent = parent;
		WizardStepsPanel.workflow = workflow;
		
		this.addMouseMotionListener(this);
		this.addMouseListener(this);
	}

	
	@Override
	public void paintComponent(Graphics g)
	{
		Graphics2D g2d = (Graphics2D) g;
		
		Font f = g2d.getFont();
		Font bold = f.deriveFont(Font.BOLD);
		
		// Button shapes are laid out on the first paint only and reused afterwards. The mouse
		// handlers read this map.
		if(!buttonsReady)
		{
			// Set up Mapping
			buttons = new HashMap<WizardStep, RoundRectangle2D>();
		}
		
		Rectangle2D.Double bg = new Rectangle2D.Double(0, 0, this.getWidth(), this.getHeight());
		g2d.setPaint(green);
		g2d.fill(bg);
		
		g2d.setPaint(Color.BLACK);
		
		int yPos = 50;
		
		for(WizardStep step: workflow.getSteps())
		{
			// Button Rectangle
			
			RoundRectangle2D button;
			
			if(buttonsReady)
			{
				// Use Existing values, do not recalculate
				button = buttons.get(step);
			}
			else
			{
				// Create and store in mapping
				button = new RoundRectangle2D.Double(10, yPos, 1000, 30, 10, 10);
				buttons.put(step, button);
				
				// The first step in workflow order becomes active by default.
				if(activeStep == null)
				{
					activeStep = step;
				}
			}

			if(step == activeStep)
			{	
				// We are on this particular step
				g2d.setPaint(Color.WHITE);
				g2d.fill(button);
			}
			else if(step == hoverStep)
			{
				// We are hovering on this particular step
				g2d.setPaint(Color.WHITE);
				g2d.draw(button);
			}
			
			g2d.setPaint(Color.WHITE);
			
			if(step == activeStep)
			{
				g2d.setPaint(Color.BLACK);
			}
			
			g2d.setFont(bold);
			
			// Title Text
			g2d.drawString(step.getName(), 20, yPos + 20);
			g2d.setFont(f);
			
			// Add another 40 px after this button
			yPos += 40;
		}
		
		buttonsReady = true;
	}

	/*
	 *  (non-Javadoc)
	 * @see java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseDragged(MouseEvent event)
	{
		
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseMoved(MouseEvent e)
	{
		hoverStep = null;
		
		// HashMap order is unspecified, but buttons do not overlap, so at most one can match.
		for(WizardStep step: buttons.keySet())
		{
			RoundRectangle2D r = buttons.get(step);
			
			if(r.contains(e.getPoint()))
			{
				hoverStep = step;
				break;
			}
		}
		
		this.validate();
		this.repaint();
	}

	
	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseClicked(MouseEvent e)
	{
		// Clearing the hover keeps the clicked step from also being outlined.
		hoverStep = null;
		
		for(WizardStep step: buttons.keySet())
		{
			RoundRectangle2D r = buttons.get(step);
			
			if(r.contains(e.getPoint()))
			{
				switchStep(step);
				break;
			}
		}
	}
	
	/**
	 * Marks the step active here, then lets the parent swap the main content.
	 */
	private void switchStep(WizardStep step)
	{
		activeStep = step;
		
		// Inform parent
		parent.switchStep(step);
		this.validate();
		this.repaint();
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseEntered(MouseEvent event)
	{
		
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseExited(MouseEvent event)
	{
		
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	@Override
	public void mousePressed(MouseEvent event)
	{
		
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseReleased(MouseEvent event)
	{
		
	}

	
	
}
