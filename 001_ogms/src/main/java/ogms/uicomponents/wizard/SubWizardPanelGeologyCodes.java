/*
 * Draws the project's layer scheme as a vertical list of rows and turns clicks on painted links
 * and arrows into edits of that scheme. paintComponent both renders and records hit regions: each
 * paint first resets the detection shapes and activeCodeDetect, then stores only those under the
 * current mouse position. mouseClicked acts on whatever the last paint recorded, and mouseMoved
 * keeps that current by saving the cursor and repainting. Each change (add, edit, remove, reorder)
 * goes to the shared project LayerScheme, then asks the workspace library panel to refresh its
 * coding scheme before repainting.
 */
package ogms.uicomponents.wizard;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.TextAttribute;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;

import ogms.api.stratigraphy.LayerEntry;
import ogms.api.stratigraphy.LayerScheme;
import ogms.api.stratigraphy.RockCodeLibrary;
import ogms.context.SessionWorkspace;
import ogms.uicomponents.CodeEditingPanel;

public class SubWizardPanelGeologyCodes extends JPanel implements MouseMotionListener, MouseListener
{
	private WizardWorkflow workflow;
	/**
	 * Highlight colour for the hovered add link, arrows and row links.
	 */
	private Color green = new Color(0x339933);
	
	/**
	 * Set by mouseMoved while the cursor is over createLayerArea; it turns the add link green on
	 * the next paint.
	 */
	private boolean hoverCreate = false;
	
	/**
	 * Hit regions that paintComponent fills in only for the control under the cursor; each is null
	 * when no such control was found in the last paint.
	 */
	Rectangle2D.Double removeDetectRect = null;
	Rectangle2D.Double editDetectRect = null;
	/**
	 * Code of the row whose Remove, Edit or arrow control was under the cursor at the last paint;
	 * mouseClicked passes it to the matching action.
	 */
	String activeCodeDetect = null;
	
	GeneralPath upDetect = null;
	GeneralPath downDetect = null;

	/**
	 * Rectangle which can be clicked in order to create a new layer code
	 */
	private Rectangle2D.Double createLayerArea;

	/**
	 * Rectangle which can be clicked on to remove the active Layer Code
	 */
	private Rectangle2D.Double removeArea;

	/**
	 * Rectangle which can be clicked on to edit the active Layer Code
	 */
	private Rectangle2D.Double editArea;

	/**
	 * Current Mouse Position
	 */
	private Point currentMousePos;
	
	/**
	 * Project Scheme
	 */
	private LayerScheme projectScheme;

	/**
	 * Registers itself for its own mouse events; the scheme reference is fetched once here, and
	 * every edit made in this panel goes through that reference.
	 */
	public SubWizardPanelGeologyCodes(WizardWorkflow workflow)
	{
		addMouseMotionListener(this);
		addMouseListener(this);
		this.workflow = workflow;
		projectScheme = RockCodeLibrary.getProjectLayerScheme();
	}

	/* (non-Javadoc)
	 * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
	 */
	@Override
	public void paintComponent(Graphics g)
	{
		Graphics2D g2d = (Graphics2D) g;
		
		// Anti-Aliasing On
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		// Clear all regions
		removeDetectRect = null;
		// Resetting every region before drawing means a click only acts on a control the latest
		// paint saw under the cursor, so a region left over from an earlier position cannot
		// respond.
		editDetectRect = null;
		activeCodeDetect = null;
		upDetect = null;
		downDetect = null;
		
		// Grab attributes of current font
		Font stdFont = g2d.getFont();
		double stdFontHeight = g2d.getFontMetrics().getHeight();
		Font boldFont = stdFont.deriveFont(Font.BOLD);
		
		// Underlining needs a TextAttribute map, since Font style flags cover only bold and
		// italic; this bold underlined font is used for every clickable link.
		Map<TextAttribute, Integer> fontAttributes = new HashMap<TextAttribute, Integer>();
		fontAttributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
		Font boldUnderlineFont = boldFont.deriveFont(fontAttributes);
		
		// Repaint whole window white
		g2d.setPaint(Color.WHITE);
		Rectangle2D.Double bg = new Rectangle2D.Double(0, 0, getWidth(), getHeight());
		g2d.fill(bg);
		
		// Black paint for most text and lines
		g2d.setPaint(Color.BLACK);
		
		// Write header
		g2d.setFont(boldFont);
		g2d.drawString("Edit the list of layer codes within the project and define their sequence", 20, 30);
		
		// "Add a new layer code" link
		g2d.setPaint(Color.BLACK);
		
		if(hoverCreate)
		{
			g2d.setPaint(green);
		}
		
		String createStr = "Add a new layer code";
		g2d.setFont(boldUnderlineFont);
		g2d.drawString(createStr, 20, 60);
		
		double createWidth = g2d.getFontMetrics().stringWidth(createStr);
		double bufHeight = g2d.getFontMetrics().getHeight();
		// The hit box spans the text width and one line height, with its bottom at y 65, 5 px
		// below the baseline at 60, to take in descenders; with a 16 px line height it runs from y
		// 49 to 65.
		createLayerArea = new Rectangle2D.Double(20, (65 - bufHeight), createWidth, bufHeight);
		
		// This position will increase as layers are paint vertically
		double yPos = 100;
		
		// Rows are 40 px tall and stack from y 100 with no gap, so the row at index i starts at
		// 100 + 40 * i; the third entry (index 2) starts at y 180.
		double yIncrement = 40;
		
		// Without a project scheme only the header and add link are drawn, so no row regions exist
		// and only the add link reacts to clicks.
		if(projectScheme != null)
		{
			// Paint out each existing layer code
			g2d.setFont(stdFont);
			g2d.setPaint(Color.BLACK);
			
			for(LayerEntry entry: projectScheme.getEntries())
			{
				// Layer Container
				RoundRectangle2D.Double entryBox = new RoundRectangle2D.Double(20, yPos, (getWidth() - 40), yIncrement, 10, 10);
				
				// Before the first mouse movement currentMousePos is null, so no row counts as
				// hovered and none of its controls can be clicked.
				boolean hovering = currentMousePos != null && entryBox.contains(currentMousePos);
				
				if(hovering)
				{
					// Change line colour
					g2d.setPaint(Color.GRAY);
					g2d.draw(entryBox);
					
				}
				
				// Entries without their own colour show a light grey swatch.
				Color c = Color.LIGHT_GRAY;
				
				// Layer Colour
				if(entry.hasColour())
				{
					// Replace with actual layer colour
					c = entry.getColour();
				}
				
				// The swatch is 40 x 32, inset 10 px from the row's left edge and 4 px from its
				// top and bottom.
				Rectangle2D.Double codeBox = new Rectangle2D.Double(30, yPos + 4, yIncrement, yIncrement - 8);
				
				g2d.setPaint(c);
				g2d.fill(codeBox);
				
				// Outline code box
				g2d.setPaint(Color.BLACK);
				g2d.draw(codeBox);
				
				// Layer Code Character(s)
				g2d.setFont(boldFont);
				// Code text starts at x 80, past the swatch that ends at x 70, with its baseline
				// 10 px above the row's bottom.
				g2d.drawString(entry.getCode(), (int)(20 + yIncrement + 20), (int)(yPos + yIncrement - 10));
				
				// Move Up or Down Arrows
				if(hovering)
				{
					boolean firstEntry = projectScheme.isFirstEntry(entry.getCode());
					boolean lastEntry = projectScheme.isLastEntry(entry.getCode());
					
					// A scheme holding one entry makes it both first and last, so no arrows are
					// drawn for it.
					if(!(firstEntry && lastEntry))
					{
						// Each arrow is a triangle 24 px wide and 12 px tall, centred across the
						// row; the up arrow hangs from 4 px below the row's top, the down arrow
						// sits on a point 4 px above its bottom.
						double arrowDim = 12;
						
						if(!firstEntry)
						{
							// Up facing arrow is required
							GeneralPath upArrow = new GeneralPath();
								
							upArrow.moveTo(entryBox.getCenterX(), entryBox.getMinY() + 4);
							upArrow.lineTo(entryBox.getCenterX() + arrowDim, entryBox.getMinY() + 4 + arrowDim);
							upArrow.lineTo(entryBox.getCenterX() - arrowDim, entryBox.getMinY() + 4 + arrowDim);
							upArrow.closePath();
								
							g2d.setPaint(Color.GRAY);
								
							// Only the arrow under the cursor is stored as a hit region, and it
							// claims activeCodeDetect for this row.
							if(upArrow.contains(currentMousePos))
							{
								// Cursor is over arrow area, highlight and store for detection
								activeCodeDetect = entry.getCode();
								upDetect = upArrow;
								g2d.setPaint(green);
							}
								
							g2d.fill(upArrow);
								
							if(upArrow.contains(currentMousePos))
							{
								g2d.setPaint(Color.BLACK);
								g2d.setFont(stdFont);
								Rectangle arrowBounds = upArrow.getBounds();
								// The label sits just right of the arrow's bounding box and is
								// shown only while the arrow is hovered.
								g2d.drawString("Move Up", (int)(arrowBounds.getMaxX() + 5), (int)(arrowBounds.getMaxY() - 1));
							}
						}
						
						if(!lastEntry)
						{
							// Do Down facing arrow
							GeneralPath downArrow = new GeneralPath();
								
							downArrow.moveTo(entryBox.getCenterX(), entryBox.getMaxY() - 4);
							downArrow.lineTo(entryBox.getCenterX() + arrowDim, entryBox.getMaxY() - 4 - arrowDim);
							downArrow.lineTo(entryBox.getCenterX() - arrowDim, entryBox.getMaxY() - 4 - arrowDim);
							downArrow.closePath();
								
							g2d.setPaint(Color.GRAY);
								
							// Same detection as the up arrow, storing the shape in downDetect
							// instead.
							if(downArrow.contains(currentMousePos))
							{
								activeCodeDetect = entry.getCode();
								downDetect = downArrow;
								g2d.setPaint(green);
							}
								
							g2d.fill(downArrow);
								
							if(downArrow.contains(currentMousePos))
							{
								g2d.setPaint(Color.BLACK);
								g2d.setFont(stdFont);
								Rectangle arrowBounds = downArrow.getBounds();
								g2d.drawString("Move Down", (int)(arrowBounds.getMaxX() + 5), (int)(arrowBounds.getMaxY() - 2));
							}
						}
					}
				}
				
				// Remove Link Element
				String removeLink = "Remove";
				g2d.setFont(boldUnderlineFont);
				// Remove is right-aligned to end 40 px from the panel's right edge, which is 20 px
				// inside the row box.
				double removeWidth = g2d.getFontMetrics().stringWidth(removeLink);
				
				g2d.setPaint(Color.LIGHT_GRAY);
				
				// Outside a hovered row the Remove and Edit links are light grey and get no hit
				// region, so they cannot be clicked.
				if(hovering)
				{
					g2d.setPaint(Color.BLACK);
					
					// Upper Bound of Rectangle
					Rectangle2D.Double removeDetect = new Rectangle2D.Double((getWidth() - 40 - removeWidth),
							yPos + yIncrement - 5 - g2d.getFontMetrics().getHeight(), removeWidth, g2d.getFontMetrics().getHeight());
					
					// The hit box runs from one line height above to 5 px below the text baseline
					// (row bottom minus 10), the same shape as the add link's box.
					if(removeDetect.contains(currentMousePos))
					{
						removeDetectRect = removeDetect;
						activeCodeDetect = entry.getCode();
						g2d.setPaint(green);
					}
				}
				
				g2d.drawString(removeLink, (int)(getWidth() - 40 - removeWidth), (int)(yPos + yIncrement - 10));
				
				// Edit Link
				String editLink = "Edit";
				g2d.setFont(boldUnderlineFont);
				double editWidth = g2d.getFontMetrics().stringWidth(editLink);
				
				g2d.setPaint(Color.LIGHT_GRAY);
				
				if(hovering)
				{
					g2d.setPaint(Color.BLACK);
					
					// Get Bounds of Edit as well, to facilitate click event
					Rectangle2D.Double editDetect = new Rectangle2D.Double((getWidth() - 40 - editWidth - removeWidth - 10),
							yPos + yIncrement - 5 - g2d.getFontMetrics().getHeight(), editWidth, g2d.getFontMetrics().getHeight());
					
					// Hovered over this
					if(editDetect.contains(currentMousePos))
					{
						editDetectRect = editDetect;
						activeCodeDetect = entry.getCode();
						g2d.setPaint(green);
					}
					
				}
				
				g2d.drawString(editLink, (int)(getWidth() - 40 - editWidth - removeWidth - 10), (int)(yPos + yIncrement - 10));

				yPos += yIncrement;
			}
		}
		
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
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
		// hoverCreate is cleared first and set again only if the point is inside the add link, so
		// moving off the link removes its highlight.
		clearHovers();
		Point p = e.getPoint();

		currentMousePos = p;

		// is the user hovering on the add layer button?
		if(createLayerArea != null && createLayerArea.contains(p))
		{
			hoverCreate = true;
		}

		this.validate();
		// The repaint is what refreshes the row hit regions for the new cursor position; without
		// it clicks would be tested against regions from the previous paint.
		this.repaint();
	}

	private void clearHovers()
	{
		hoverCreate = false;
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseClicked(MouseEvent e)
	{
		Point p = e.getPoint();

		// A click on the add link returns at once; the four checks below all run in turn, each
		// passing the code recorded by the last paint.
		if(createLayerArea != null && createLayerArea.contains(p))
		{
			createNewCode();
			return;
		}
		
		if(removeDetectRect != null && removeDetectRect.contains(p))
		{
			removeCode(activeCodeDetect);
		}
		
		if(editDetectRect != null && editDetectRect.contains(p))
		{
			editCode(activeCodeDetect);
		}
		
		if(upDetect != null && upDetect.contains(p))
		{
			moveUp(activeCodeDetect);
		}
		
		if(downDetect != null && downDetect.contains(p))
		{
			moveDown(activeCodeDetect);
		}
	}

	/**
	 * Looks the code up again and does nothing when it is not found; otherwise it reorders the
	 * scheme, refreshes the library panel and repaints.
	 */
	private void moveUp(String code)
	{
		LayerEntry entry = projectScheme.getEntryByCode(code);
		
		if(entry != null)
		{
			projectScheme.moveUp(entry);
			SessionWorkspace.getLibraryPanel().updateCodingScheme();
			this.validate();
			this.repaint();
		}
	}
	
	/**
	 * Mirror of moveUp, moving the entry one place down instead.
	 */
	private void moveDown(String code)
	{
		LayerEntry entry = projectScheme.getEntryByCode(code);
		
		if(entry != null)
		{
			projectScheme.moveDown(entry);
			
			SessionWorkspace.getLibraryPanel().updateCodingScheme();
			this.validate();
			this.repaint();
		}
	}
	/**
	 * A null code, meaning no Edit link was under the cursor at the last paint, is ignored. For a
	 * found entry, the editor opens on it, and the refresh follows without checking changesApplied
	 * as createNewCode does.
	 */
	private void editCode(String code)
	{
		if (code == null)
		{
			return;
		}
		
		LayerEntry entry = projectScheme.getEntryByCode(code);
		
		if(entry != null)
		{
			CodeEditingPanel.newInstance(entry);
			SessionWorkspace.getLibraryPanel().updateCodingScheme();
			this.validate();
			this.repaint();
		}
	}
	
	/**
	 * Deletes by code directly, with no lookup first; a null code is ignored.
	 */
	private void removeCode(String code)
	{
		if (code == null)
		{
			return;
		}

		projectScheme.deleteEntry(code);
		SessionWorkspace.getLibraryPanel().updateCodingScheme();
		this.validate();
		this.repaint();
	}
	

	/**
	 * newInstance(null) opens a blank editor; the entry it returns is added only when the editor
	 * reports changesApplied after newInstance returns.
	 */
	private void createNewCode()
	{
		// Launch Code Editing Panel
		CodeEditingPanel editor = CodeEditingPanel.newInstance(null);

		if(editor.changesApplied())
		{
			// User applied the new entry
			projectScheme.addEntry(editor.getEntry());
			SessionWorkspace.getLibraryPanel().updateCodingScheme();
			this.validate();
			this.repaint();
		}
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
	public void mousePressed(MouseEvent e)
	{
		
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseReleased(MouseEvent e)
	{
		
	}

	
}
