/*
 * Draws and edits a network diagram for one phase: each kind of site model component gets its own
 * column of rounded boxes, and coloured connectors run between linked components. Each call to
 * paintComponent rebuilds the column sets from the site model, lays out the boxes, stacking any
 * box the user has not moved, and draws the connectors, labels, images and hover highlights. It
 * also records the connector lines so right-clicks can be hit-tested later. The mouse handlers set
 * the active box, label or label arrow, and dragging moves or resizes it. Releasing the mouse
 * snaps items to the grid, and popup menus change labels, linkages, colours and which components
 * are hidden. Layout state such as boxes, labels, hidden components and colours lives in the
 * NetworkDiagram, so repainting after a change is enough to show it.
 */
package ogms.uicomponents.csm;

import com.qoppa.pdfWriter.PDFDocument;
import com.qoppa.pdfWriter.PDFPage;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JColorChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import ogms.api.image.GenericImage;
import ogms.context.SessionWorkspace;
import ogms.porcupine.filters.uicomponents.CascadingListFilterDialog;
import ogms.uicomponents.ImageSelectionDialog;
import ogms.uicomponents.NetworkDiagramFontChooserDialog;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.sitemodel.CSMConnectedBoxHandleComparator;
import uk.ac.draviren.squirrel.api.sitemodel.CSMManager;
import uk.ac.draviren.squirrel.api.sitemodel.ConnectedBox;
import uk.ac.draviren.squirrel.api.sitemodel.Contaminant;
import uk.ac.draviren.squirrel.api.sitemodel.FinalConnector;
import uk.ac.draviren.squirrel.api.sitemodel.ImageLabel;
import uk.ac.draviren.squirrel.api.sitemodel.Label;
import uk.ac.draviren.squirrel.api.sitemodel.Linkage;
import uk.ac.draviren.squirrel.api.sitemodel.ModelComponent;
import uk.ac.draviren.squirrel.api.sitemodel.NetworkDiagram;
import uk.ac.draviren.squirrel.api.sitemodel.Pathway;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;
import uk.ac.draviren.squirrel.api.sitemodel.Receptor;
import uk.ac.draviren.squirrel.api.sitemodel.Source;
import uk.ac.draviren.squirrel.api.style.StyleUtilities;

public class NetworkDiagramPanel extends JPanel implements MouseMotionListener, MouseListener
{
	/**
	 * Gates every editing handler and menu; the constructor sets it from the session edition, and
	 * mouseMoved ignores it, so hover highlighting works either way.
	 */
	private boolean editable = false;
	
	/**
	 * Grid spacing in pixels, used both for the dashed grid shown while dragging and for snapping
	 * on mouse release.
	 */
	private double snapInterval = 25;

	/**
	 * Last mouse position during a drag; it is set by mousePressed and cleared by mouseReleased,
	 * and each drag step moves items by the difference from it.
	 */
	private Point prevMouse;
	
	private NetworkDiagramWindow parentWindow;
	
	/**
	 * Box under the pointer as found by mouseMoved; handleActive is true when the pointer is also
	 * inside the 20 by 20 pixel resize corner at its bottom right.
	 */
	private ConnectedBox activeBox;
	private boolean handleActive;
	
	/**
	 * Chooses which component kinds form the columns, and in what order, in buildComponentLists
	 * and buildBoxInOutList.
	 */
	private int diagramType;
	private String[] typeLabels;

	/**
	 * One set per column, in the same order as typeLabels, rebuilt by updateModel at the start of
	 * each paint and after a component is hidden.
	 */
	private List<Set<? extends ModelComponent>> values;

	private boolean dragging;

	private Collection<ImageLabel> imageLabels;

	/**
	 * activeLabel is a label whose text box is under the pointer, and activeLabelArrow a label
	 * whose arrow handle is under the pointer; dragging moves the text in the first case and only
	 * the arrow tip in the second.
	 */
	private Label activeLabel;
	private Label activeLabelArrow;
	private boolean typeLabelsInitialized = false;
	/**
	 * Graphics from the most recent paint, kept so menu actions can measure label text with the
	 * same font metrics; those actions need at least one paint to have run first.
	 */
	private Graphics2D graphics;
	private boolean titleLabelInitialized = false;

	/**
	 * Connector line segments into target boxes, rebuilt on each paint and searched by
	 * detectActiveConnector when the user right-clicks.
	 */
	private List<FinalConnector> finalConnectors;

	/**
	 * Dash pattern of 5 pixels on and 5 off, used for the drag grid.
	 */
	private static final float dash1[] = {5.0f}; 
	private static final BasicStroke dashed = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash1, 0.0f);
	private static final Font defaultFont = new Font("SansSerif", Font.BOLD, 18);
	
	/**
	 * Corner arc size for every box; the drag and snap code pass it again whenever they reshape a
	 * box.
	 */
	private double rounding = 10.0d;
	
	private Phase phase;

	private NetworkDiagram networkDiagram;
	
	/**
	 * Instances are made through newInstance; a null diagram means a new NetworkDiagram is
	 * created, with its type labels still to be added on the first paint.
	 */
	private NetworkDiagramPanel(NetworkDiagramWindow p, int diagramType, Phase ph, NetworkDiagram nd)
	{
		this.diagramType = diagramType;
		this.parentWindow = p;
		this.phase = ph;
		this.networkDiagram = nd;

		// A diagram passed in already holds its labels, so both flags are set and paintComponent
		// does not add the column headings again.
		if (this.networkDiagram == null)
		{
			// default new diagram
			networkDiagram = NetworkDiagram.newInstance(this.diagramType, ph, "");
		}
		else
		{
			// an existing diagram already carries its labels
			titleLabelInitialized = true;
			typeLabelsInitialized = true;
		}
		
		this.imageLabels = new ArrayList<ImageLabel>();
		
		addMouseListener(this);
		addMouseMotionListener(this);
		
		// set the sizes of the diagram based on the number of stuff involved
		
		int maxNumComponents = CSMManager.getSite().getContaminantsByPhase(phase).size();
		maxNumComponents = Math.max(maxNumComponents, CSMManager.getSite().getSourcesByPhase(phase).size());
		maxNumComponents = Math.max(maxNumComponents, CSMManager.getSite().getReceptorsByPhase(phase).size());
		maxNumComponents = Math.max(maxNumComponents, CSMManager.getSite().getPathwaysByPhase(phase).size());
		int ySize = maxNumComponents * 200;
		setSize(2500, ySize);
		setPreferredSize(getSize());

		setEditMode();
	}
	
	/**
	 * Editing is switched on only when SessionWorkspace reports the professional edition.
	 */
	private void setEditMode()
	{
		setEditable(SessionWorkspace.isProfessionalEdition());
	}

	public static NetworkDiagramPanel newInstance(NetworkDiagramWindow p, int diagramType, Phase ph, NetworkDiagram nd)
	{
		return new NetworkDiagramPanel(p, diagramType, ph, nd);
	}
	
	/**
	 * Builds one set per column for the diagram type and sets typeLabels to match, so heading i
	 * always belongs to set i; an unknown type leaves the list empty and draws nothing.
	 */
	private List<Set<? extends ModelComponent>> buildComponentLists()
	{
		List<Set<? extends ModelComponent>> values = new ArrayList<Set<? extends ModelComponent>>();
		if (diagramType == CSMManager.DIAGRAM_TYPE_S_P_R)
		{
			typeLabels = new String[]{"SOURCES", "PATHWAYS", "RECEPTORS"};
			values.add(CSMManager.getSite().getSourcesByPhase(phase)); 
			values.add(CSMManager.getSite().getPathwaysByPhase(phase)); 
			values.add(CSMManager.getSite().getReceptorsByPhase(phase));
		}
		else if (diagramType == CSMManager.DIAGRAM_TYPE_C_P_R)
		{
			typeLabels = new String[]{"CONTAMINANTS", "PATHWAYS", "RECEPTORS"};
			values.add(CSMManager.getSite().getContaminantsByPhase(phase));
			values.add(CSMManager.getSite().getPathwaysByPhase(phase)); 
			values.add(CSMManager.getSite().getReceptorsByPhase(phase));
		}
		else if (diagramType == CSMManager.DIAGRAM_TYPE_S_C_P_R)
		{
			typeLabels = new String[]{"SOURCES", "CONTAMINANTS", "PATHWAYS", "RECEPTORS"};
			values.add(CSMManager.getSite().getSourcesByPhase(phase)); 
			values.add(CSMManager.getSite().getContaminantsByPhase(phase));
			values.add(CSMManager.getSite().getPathwaysByPhase(phase)); 
			values.add(CSMManager.getSite().getReceptorsByPhase(phase));
		}
		
		// Exclude hidden objects
		for (Set<? extends ModelComponent> comps : values)
		{
			comps.removeAll(networkDiagram.getHiddenComponents());
		}
		
		return values;
	}

	@Override
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		
		// The broken-link icon, drawn beside any connector whose linkage is marked broken.
		Image crossIcon = ResourceLoader.getInstance().getImage("brokenlinkage.gif");
		
		// The list is replaced before layout, so a right-click only hits connectors drawn by the
		// latest paint.
		finalConnectors = new ArrayList<FinalConnector>();
		
		updateModel();
		
		Graphics2D g2d = (Graphics2D) g;
		this.graphics = g2d;
		// The hints in effect on entry are saved so that anti-aliasing can be switched on just for
		// box outlines and label arrows and then switched off again.
		java.awt.RenderingHints defaultHints = g2d.getRenderingHints();
		RenderingHints antiAlias = new RenderingHints(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
		
		Font f = g2d.getFont();
		f = f.deriveFont(Font.BOLD);
		g2d.setFont(defaultFont);
		
		// If the network diagram specifres a font, use that
		if (networkDiagram.getFont() != null)
		{
			g2d.setFont(networkDiagram.getFont());
		}
		
		Rectangle2D.Double background = new Rectangle2D.Double(0, 0, getWidth(), getHeight());
		g2d.setPaint(Color.WHITE);
		g2d.fill(background);
		
		// The grid shows only during a drag, at snapInterval spacing, to match where boxes will
		// snap on release.
		if (dragging)
		{
			// draw the dragging grid
			g2d.setPaint(Color.LIGHT_GRAY);
			g2d.setStroke(dashed);
			for (double gridX = 0.0d; gridX < getWidth(); gridX += snapInterval)
			{
				Line2D.Double gridLine = new Line2D.Double(gridX, 0, gridX, getHeight());
				g2d.draw(gridLine);
			}
			for (double gridY = 0.0d; gridY < getHeight(); gridY += snapInterval)
			{
				Line2D.Double gridLine = new Line2D.Double(0, gridY, getWidth(), gridY);
				g2d.draw(gridLine);
			}
		}

		g2d.setPaint(Color.BLACK);
		g2d.setStroke(new BasicStroke(1.0f));
		
		// the title label is only flagged as initialised here
		if (!titleLabelInitialized)
		{
			titleLabelInitialized = true;
		}

		// Columns start at x = 50 and step by box width plus 150, so they sit at 50, 470, 890 and
		// 1310; boxes in a column stack down from y = 100.
		double boxWidth = 270;
		double xOffset = 50;
		double yOffset = 100;
		g2d.setPaint(Color.BLACK);
		int i = 0;
		for (Set<? extends ModelComponent> components : values)
		{
			// make sure there is a label for it
			if (!typeLabelsInitialized)
			{
				String typeLabel = "COMPONENT TYPE LABEL!!!";
				if (typeLabels.length > i)
				{
					typeLabel = typeLabels[i];
				}
				int sw = g2d.getFontMetrics().stringWidth(typeLabel);
				int typeLabelXPos = (int) (xOffset + (0.5d * boxWidth) - (0.5d * sw));
				Label typeLabelObj = Label.newInstance(typeLabel);
				typeLabelObj.setX(typeLabelXPos);
				typeLabelObj.setY(50);
				typeLabelObj.setW(sw);
				typeLabelObj.setH(g2d.getFontMetrics().getAscent());
				networkDiagram.addLabel(typeLabelObj);
			}
			
			for (ModelComponent component : components)
			{
				// A component gets a box the first time it is laid out, and the box is stored in
				// the diagram so its position and size last across paints.
				ConnectedBox box = networkDiagram.getComponentBoxes().get(component);
				if (box == null)
				{
					box = ConnectedBox.newInstance(component, xOffset, yOffset, boxWidth, 50.0d, rounding, networkDiagram);
					box.setHiddenComponents(networkDiagram.getHiddenComponents());
					buildBoxInOutList(box);
					networkDiagram.addComponentBox(component, box);
					
					// Add us to the ColourMap - only if we have at least one outbound connection
					if (box.getOutList().size() > 0 && networkDiagram.getColourMap().get(box.getModelComponent()) == null)
					{
						networkDiagram.addColourMap(box.getModelComponent(), new Color((int)(Math.random() * 255.0d), (int)(Math.random() * 255.0d), (int)(Math.random() * 255.0d)));
					}
				}
				else
				{
					// An existing box has its in and out lists rebuilt whenever its out list size
					// differs from the number of components the site links it to.
					if (box.getOutList().size() != CSMManager.getSite().getComponentsLinkedTo(component).size())
					{
						buildBoxInOutList(box);
					}
				}

				// A box the user has not dragged or resized is moved to the running yOffset, so
				// the column keeps stacking as names change height.
				if (!box.isManuallySized())
				{
					box.y = yOffset;
				}
				
				Color typeColour = Color.BLACK;
				Phase p = CSMManager.getSite().findPhaseForModelComponent(component);
				if (component instanceof Source)
				{
					typeColour = p.getSourceColour();
				}
				else if (component instanceof Pathway)
				{
					typeColour = p.getPathwayColour();
				}
				else if (component instanceof Receptor)
				{
					typeColour = p.getReceptorColour();
				}
				else if (component instanceof Contaminant)
				{
					typeColour = p.getContaminantColour();
				}
				g2d.setPaint(typeColour);
				g2d.setStroke(new BasicStroke(3f));
				g2d.setStroke(new BasicStroke(1f));
				g2d.setPaint(Color.BLACK);
				Font normalFont = g2d.getFont();
				if (box.getFont() != null)
				{
					g2d.setFont(box.getFont());
				}
				// The box text is "handle - name", word-wrapped by formatAndDrawText, which also
				// sets the box height and returns the y for the next box.
				String handlePlusName = component.getHandle() + " - " + component.getName();
				
				yOffset = formatAndDrawText(g2d, yOffset, box, handlePlusName);
				
				g2d.setFont(normalFont);
			}
			// get ready for the next one
			xOffset += boxWidth + 150;
			yOffset = 100;
			i++;
		}
		// Headings are added on the first paint only; later paints draw the labels already stored
		// in the diagram.
		typeLabelsInitialized = true;
		
		// Build the Corridors
		List<Rectangle2D.Double> corridors = new ArrayList<Rectangle2D.Double>();
		for (Set<? extends ModelComponent> typeList : values)
		{
			double minX = getWidth();
			double maxX = 0.0d;
			for (ModelComponent mc : typeList)
			{
				ConnectedBox cb = networkDiagram.getComponentBoxes().get(mc);
				if (cb != null && (cb.getOutList().size() > 0 || cb.getInList().size() > 0))
				{
					minX = Math.min(minX, cb.getMinX());
					maxX = Math.max(maxX, cb.getMaxX());
				}
			}
			Rectangle2D.Double r = new Rectangle2D.Double(minX, 0, maxX - minX, getHeight());
			corridors.add(r);
		}
		
		// Build the Connection Corridors
		List<Rectangle2D.Double> connectionCorridors = new ArrayList<Rectangle2D.Double>();
		Rectangle2D.Double prevR = null;
		for (Rectangle2D.Double r : corridors)
		{
			if (prevR != null)
			{
				Rectangle2D.Double conBox = new Rectangle2D.Double(prevR.getMaxX(), 0, r.getMinX() - prevR.getMaxX(), getHeight());
				connectionCorridors.add(conBox);
			}
			prevR = r;
		}

		// Counts, per column, the boxes that will draw an outgoing connector; this count splits
		// the gap to the right of the column into evenly spaced vertical lanes.
		List<Integer> columnCounts = new ArrayList<Integer>();
		for (Set<? extends ModelComponent> typeList : values)
		{
			int boxCount = 0;
			for (ModelComponent mc : typeList)
			{
				ConnectedBox cb = networkDiagram.getComponentBoxes().get(mc);
				if (cb != null && cb.getOutList().size() > 0 && !allHidden(cb.getOutList()))
				{
					boxCount++;
				}
			}
			columnCounts.add(boxCount);
		}
		
		// One counter per column gives each sending box its own lane number, in the handle-sorted
		// order used below.
		List<Integer> verticalConnectorPositionTrackerByCorridor = new ArrayList<Integer>();
		for (Set<? extends ModelComponent> typeList : values)
		{
			verticalConnectorPositionTrackerByCorridor.add(0);
		}

		g2d.setStroke(new BasicStroke(2f));
		
		// build a new Array/List of boxes sorted by component Handle for sensible pathway / receptor positioning
		List<ConnectedBox> handleSortedBoxes = new ArrayList<ConnectedBox>();
		handleSortedBoxes.addAll(networkDiagram.getComponentBoxes().values());
		Collections.sort(handleSortedBoxes, new CSMConnectedBoxHandleComparator());
		
		for (ConnectedBox cb : handleSortedBoxes)
		{
			// Update all the input positioners
			cb.refreshInPositions();

			// The box's column index also picks the connection corridor just to its right.
			int connectionCorridorIndex = -1;
			int typei = 0;
			for (Set<? extends ModelComponent> typeList : values)
			{
				if (typeList.contains(cb.getModelComponent()))
				{
					connectionCorridorIndex = typei;
					break;
				}
				typei++;
			}

			// A box whose every target is hidden draws no connector and takes no lane.
			if (cb.getOutList().size() > 0 && !allHidden(cb.getOutList()))
			{
				// The hovered box draws its connectors in blue; the others use their stored
				// colour, and a random one is stored if none exists.
				if (cb == activeBox)
				{
					g2d.setPaint(Color.BLUE);
				}
				else
				{
					Color boxColour = networkDiagram.getColourMap().get(cb.getModelComponent());
					if (boxColour != null)
					{
						g2d.setPaint(boxColour);
					}
					else
					{
						Color ranColour = new Color((int)(Math.random() * 255.0d), (int)(Math.random() * 255.0d), (int)(Math.random() * 255.0d));
						networkDiagram.addColourMap(cb.getModelComponent(), ranColour);
						g2d.setPaint(ranColour);
					}
				}
				
				// Draw the line to the midpoint
				int nudgeIndex = verticalConnectorPositionTrackerByCorridor.get(connectionCorridorIndex);
				verticalConnectorPositionTrackerByCorridor.set(connectionCorridorIndex, nudgeIndex + 1);
				Rectangle2D.Double corridorBox = connectionCorridors.get(connectionCorridorIndex);
				// Lanes are spaced at corridor width divided by (box count + 1). For example, a
				// 150 pixel gap with 2 sending boxes gives 50, so the first lane is at minX + 50
				// and the second at minX + 100.
				double interval = corridorBox.getWidth() / (columnCounts.get(connectionCorridorIndex) + 1);
				double midX = corridorBox.getMinX() + (interval * (nudgeIndex + 1));

				// The vertical run of the lane covers every entry point of this box's targets plus
				// the box's own centre line, which is added after the loop.
				double minY = Double.MAX_VALUE;
				double maxY = -Double.MAX_VALUE;

				for (ModelComponent mc : cb.getOutList())
				{
					// Targets with no box, for example hidden ones, are skipped, so they add no
					// line and no vertical range.
					ConnectedBox outBox = networkDiagram.getComponentBoxes().get(mc);
					if (outBox == null)
					{
						// ignore things that are not displayed
						continue;
					}
					double connectionPos = outBox.nextInPos();
					
					minY = Math.min(minY, connectionPos);
					maxY = Math.max(maxY, connectionPos);
					
					Line2D lineC = new Line2D.Double(midX, connectionPos, outBox.getMinX(), connectionPos);
					
					// Each horizontal segment into a target is kept with its from and to
					// components for right-click detection and the linkage menu.
					FinalConnector fc = FinalConnector.newInstance(lineC, cb.getModelComponent(), mc);
					finalConnectors.add(fc);
					
					// The linkage may be stored in either direction, so both orders are tried.
					Linkage link = CSMManager.getSite().getLinkage(cb.getModelComponent(), mc);
					if (link == null)
					{
						link = CSMManager.getSite().getLinkage(mc, cb.getModelComponent());
					}
					// A broken linkage is drawn as a thin grey line with the cross icon just left
					// of the target box and the break reason wrapped above the line.
					if (link != null && link.isBroken())
					{
						Color currentColour = g2d.getColor();
						g2d.setStroke(new BasicStroke(1.0f));

						g2d.setPaint(Color.LIGHT_GRAY);
						g2d.draw(lineC);

						g2d.setStroke(new BasicStroke(2f));

						g2d.setPaint(Color.RED);
						int imgWidth = crossIcon.getWidth(null);
						int imgHeight = crossIcon.getHeight(null);
						
						g2d.drawImage(crossIcon, 
								(int)(outBox.getMinX() - imgWidth - 5), 
								(int)(lineC.getY1() - (imgHeight / 2)), 
								imgWidth, 
								imgHeight, 
								null);

						g2d.setPaint(Color.BLACK);
						
						int sw = graphics.getFontMetrics().stringWidth(link.getBrokenReason());

						// draw the broken reason alongside the connector
						double lineLen = lineC.getX2() - lineC.getX1() - imgWidth - 10;
						String brokeReason = link.getBrokenReason();
						
						// A temporary box with no component is built over the line to hold the
						// reason text; formatAndDrawText treats a null component as a case that
						// shifts the box upward over the connector.
						ConnectedBox b = ConnectedBox.newInstance(null, lineC.getX1(), lineC.getY1() - 10, lineLen, 1.0d, 0.0d, networkDiagram);
						formatAndDrawText(g2d, yOffset, b, brokeReason);
		
						g2d.setPaint(currentColour);
					}
					else
					{
						g2d.draw(lineC);
						
						// Draw us a nice behaved little arrow
						GeneralPath arrow = new GeneralPath();
						arrow.moveTo(outBox.getMinX() - 1, connectionPos);
						arrow.lineTo(outBox.getMinX() - 6, connectionPos - 5);
						arrow.lineTo(outBox.getMinX() - 6, connectionPos + 5);
						arrow.closePath();
						Color currentColour = g2d.getColor();
						g2d.setPaint(Color.BLACK);
						g2d.fill(arrow);
						g2d.setPaint(currentColour);
					}
				}
				
				// Draw the line out of the box and the vertical connector
				Line2D lineA = new Line2D.Double(cb.getMaxX(), cb.getCenterY(), midX, cb.getCenterY());
				g2d.draw(lineA);
				
				minY = Math.min(minY, cb.getCenterY());
				maxY = Math.max(maxY, cb.getCenterY());
				
				Line2D lineB = new Line2D.Double(midX, minY, midX, maxY);
				g2d.draw(lineB);
			}
		}
		g2d.setStroke(new BasicStroke(1f));
		g2d.setRenderingHints(antiAlias);
		
		// Draw the main boxes over the finaConnector end caps
		for (ConnectedBox box : networkDiagram.getComponentBoxes().values())
		{
			ModelComponent component = box.getModelComponent();
			
			// Components should be coloured by the phase that they come from.  This saves users getting confused where colours come from.
			// We then allow the colour to be overridden by a custom component line colour.
			
			Color typeColour = Color.BLACK;
			Phase p = CSMManager.getSite().findPhaseForModelComponent(component);
			if (component instanceof Source)
			{
				typeColour = p.getSourceColour();
			}
			else if (component instanceof Pathway)
			{
				typeColour = p.getPathwayColour();
			}
			else if (component instanceof Receptor)
			{
				typeColour = p.getReceptorColour();
			}
			else if (component instanceof Contaminant)
			{
				typeColour = p.getContaminantColour();
			}
			
			// A line colour set through the box menu replaces the phase colour for that box type.
			Color customColour = box.getLineColour();
			if (customColour != null)
			{
				typeColour = customColour;
			}

			g2d.setPaint(typeColour);
			g2d.setStroke(new BasicStroke(3f));
			g2d.draw(box);
			g2d.setStroke(new BasicStroke(1f));
		}
		
		g2d.setRenderingHints(defaultHints);
		
		//paint the labels
		for (Label label : networkDiagram.getLabels())
		{
			g2d.setPaint(label.getColour());
			g2d.setStroke(new BasicStroke(2f));
			// The active label gets a blue frame: its size is remeasured, y is moved down by half
			// the ascent while the frame is drawn, and then y is put back so the text position
			// does not change.
			if (label == activeLabel)
			{
				g2d.setPaint(Color.BLUE);
				label.setW(g2d.getFontMetrics().stringWidth(label.getText()));
				label.setH(g2d.getFontMetrics().getHeight() + (g2d.getFontMetrics().getAscent() / 2));
				label.setY(label.getY() + (g2d.getFontMetrics().getAscent() / 2));
				g2d.draw(label.getBox());
				label.setY(label.getY() - (g2d.getFontMetrics().getAscent() / 2));
			}
			g2d.drawString(label.getText(), (int) label.getX(), (int) label.getY());
			if (label.hasArrow())
			{
				Point2D arrowPt = new Point2D.Double(label.getArrowX(), label.getArrowY());
				Point2D p1 = label.getTopLeft();
				Point2D p2 = label.getBottomLeft();
				Point2D p3 = label.getTopRight();
				Point2D p4 = label.getBottomRight();
				// The arrow runs from its tip to the nearest corner of the label box. Each later
				// corner wins only when it is strictly nearer than all three others, so on a tie
				// the top-left corner is used.
				Point2D closestPoint = p1;
				double p1Dist = arrowPt.distance(p1);
				double p2Dist = arrowPt.distance(p2);
				double p3Dist = arrowPt.distance(p3);
				double p4Dist = arrowPt.distance(p4);
				if (p2Dist < p1Dist && p2Dist < p3Dist && p2Dist < p4Dist)
				{
					closestPoint = p2;
				}
				else if (p3Dist < p1Dist && p3Dist < p2Dist && p3Dist < p4Dist)
				{
					closestPoint = p3;
				}
				else if (p4Dist < p1Dist && p4Dist < p2Dist && p4Dist < p3Dist)
				{
					closestPoint = p4;
				}

				Line2D.Double arrow = new Line2D.Double(label.getArrowX(), label.getArrowY(), closestPoint.getX(), closestPoint.getY());
				if (label == activeLabel || label == activeLabelArrow)
				{
					g2d.setPaint(Color.BLUE);
					g2d.fill(label.getArrowBox());
				}
				g2d.setRenderingHints(antiAlias);
				g2d.draw(arrow);
				g2d.setRenderingHints(defaultHints);
				g2d.setPaint(Color.BLACK);
			}
		}
		
		// paint the images
		for (ImageLabel label : imageLabels)
		{
			try
			{
				g2d.drawImage(label.getImage().getBufferedImage(), label.getX(), label.getY(), label.getW(), label.getH(), null);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		// The hovered box is drawn last: a blue outline with an empty grey handle, or, when the
		// pointer is on the handle, a grey outline with a filled blue handle.
		if (activeBox != null)
		{
			g2d.setPaint(Color.BLUE);
			if (handleActive)
			{
				g2d.setPaint(Color.GRAY);
			}
			g2d.setStroke(new BasicStroke(3f));
			g2d.draw(activeBox);
			
			if (handleActive)
			{
				g2d.setPaint(Color.BLUE);
				Rectangle2D.Double handle = new Rectangle2D.Double(activeBox.getMaxX() - 20, activeBox.getMaxY() - 20, 20, 20);
				g2d.fill(handle);
			}
			else
			{
				g2d.setPaint(Color.GRAY);
				Rectangle2D.Double handle = new Rectangle2D.Double(activeBox.getMaxX() - 20, activeBox.getMaxY() - 20, 20, 20);
				g2d.draw(handle);
			}
			g2d.setStroke(new BasicStroke(1f));
		}
	}

	/**
	 * Word-wraps text into the box's width, sets the box height unless the user sized it, draws
	 * the words, and returns yOffset plus the box height plus 20 as the next box's top. Words are
	 * measured with a trailing space. For example, with a 22 pixel line height and text that needs
	 * 2 lines, the height becomes (2 + 1) * 22 = 66, which leaves one spare line.
	 */
	private double formatAndDrawText(Graphics2D g2d, double yOffset, ConnectedBox box, String inTextString)
	{
		String[] words = inTextString.split("\\s+");
		int largestWordSize = 0;
		for (String wd : words)
		{
			largestWordSize = Math.max(g2d.getFontMetrics().stringWidth(wd + " "), largestWordSize);
		}
		
		// When even a single word is wider than the box, only "... " is drawn and the box height
		// is not changed.
		if (largestWordSize > box.width)
		{
			// a word does not fit - draw an ellipsis instead
			g2d.drawString("... ", (int) (box.getX() + 10), (int) (box.getY() + g2d.getFontMetrics().getHeight()));
			yOffset += box.height + 20;
			return yOffset;
		}
		
		// Count the lines needed
		int numLines = 0;
		int currLineLength = 0;
		for (String wd : words)
		{
			if (currLineLength + g2d.getFontMetrics().stringWidth(wd + " ") > box.width)
			{
				currLineLength = 0;
				numLines++;
			}
			currLineLength += g2d.getFontMetrics().stringWidth(wd + " ");
		}
		numLines++; // on final increment
		
		int boxHeight = 0;
		
		boxHeight = (numLines + 1) * g2d.getFontMetrics().getHeight();
		
		if (!box.isManuallySized())
		{
			box.height = boxHeight;
		}
		
		// boxes without a component (broken reason text) are shifted up to sit over the connector
		if (box.getModelComponent() == null)
		{
			int halfBoxHeight = (int) ((boxHeight / 2.0d) + 0.5) - (g2d.getFontMetrics().getHeight() + 10);
			box.y = box.y - halfBoxHeight - g2d.getFontMetrics().getHeight();
		}
		
		double oneCharWidth = g2d.getFontMetrics().stringWidth(" ");
		double wordXPos = oneCharWidth;
		// Drawing starts one space in from the left and one line down, which gives the baseline of
		// the first line.
		double wordYPos = g2d.getFontMetrics().getHeight();
		for (String word : words)
		{
			int strWidth = g2d.getFontMetrics().stringWidth(word + " ");
			if (wordXPos + strWidth > box.getWidth())
			{
				wordXPos = oneCharWidth;
				wordYPos += g2d.getFontMetrics().getHeight();
			}
			// Stops drawing once the next baseline would fall below the box bottom, which trims
			// text in boxes the user made smaller.
			if (wordYPos > box.getHeight())
			{
				break;
			}
			g2d.drawString(word + " ", (int) (box.getX() + wordXPos), (int) (box.getY() + wordYPos));
			wordXPos += strWidth;
		}
		yOffset += box.height + 20;
		return yOffset;
	}

	/**
	 * Sets the box's inbound and outbound components from the site linkages, then narrows them to
	 * the neighbouring columns of this diagram type. For example, in the
	 * sources-pathways-receptors layout a pathway keeps only sources in and receptors out. Boxes
	 * without a component are left unchanged.
	 */
	private void buildBoxInOutList(ConnectedBox box)
	{
		if (box == null)
		{
			return;
		}
		
		if (box.getModelComponent() == null)
		{
			return;
		}

		ModelComponent component = box.getModelComponent();
		
		box.setInList(CSMManager.getSite().getComponentsLinkedFrom(component));
		box.setOutList(CSMManager.getSite().getComponentsLinkedTo(component));
		
		if (diagramType == CSMManager.DIAGRAM_TYPE_S_P_R)
		{
			if (component instanceof Source)
			{
				box.setInList(new TreeSet<ModelComponent>());
				box.setOutList(CSMManager.getPathways(box.getOutList()));
			}
			else if (component instanceof Pathway)
			{
				box.setInList(CSMManager.getSources(box.getInList()));
				box.setOutList(CSMManager.getReceptors(box.getOutList()));
			}
			else if (component instanceof Receptor)
			{
				box.setInList(CSMManager.getPathways(box.getInList()));
				box.setOutList(new HashSet<ModelComponent>());
			}
			
		}
		else if (diagramType == CSMManager.DIAGRAM_TYPE_C_P_R)
		{
			if (component instanceof Contaminant)
			{
				box.setInList(new HashSet<ModelComponent>());
				box.setOutList(CSMManager.getPathways(box.getOutList()));
			}
			else if (component instanceof Pathway)
			{
				box.setInList(CSMManager.getContaminants(box.getInList()));
				box.setOutList(CSMManager.getReceptors(box.getOutList()));
			}
			else if (component instanceof Receptor)
			{
				box.setInList(CSMManager.getPathways(box.getInList()));
				box.setOutList(new HashSet<ModelComponent>());
			}
		}
		else if (diagramType == CSMManager.DIAGRAM_TYPE_S_C_P_R)
		{
			if (component instanceof Source)
			{
				box.setInList(new HashSet<ModelComponent>());
				box.setOutList(CSMManager.getSite().getContaminantsLinkedTo((Source) component));
			}
			else if (component instanceof Contaminant)
			{
				box.setInList(CSMManager.getSite().getSourcesLinkedTo((Contaminant) component));
				box.setOutList(CSMManager.getSite().getPathwaysLinkedTo((Contaminant) component));
			}
			else if (component instanceof Pathway)
			{
				// In the four-column layout a pathway's inbound sources are removed, so a pathway
				// connects only from contaminants.
				List<ModelComponent> toRemove = new ArrayList<ModelComponent>();
				for (ModelComponent mc : box.getInList())
				{
					if (mc instanceof Source)
					{
						toRemove.add(mc);
					}
				}
				box.getInList().removeAll(toRemove);
			}
		}
	}
	
	/**
	 * True when every component in the set is hidden, and also for an empty set, because
	 * containsAll of nothing is true.
	 */
	private boolean allHidden(Set<ModelComponent> outList)
	{
		return networkDiagram.getHiddenComponents().containsAll(outList);
	}

	
	private void updateModel()
	{
		this.values = buildComponentLists();
	}

	
	/**
	 * Moves whatever mouseMoved marked as active by the change in mouse position since the last
	 * event. A label takes priority over a label arrow, and an arrow over a box. Dragging a box
	 * marks it manually sized, so later paints stop restacking it.
	 */
	public void mouseDragged(MouseEvent e)
	{
		if (!isEditable())
		{
			return;
		}
		dragging = true;
		// The first drag event after a press without prevMouse only switches the grid on; movement
		// starts with the next event.
		if (prevMouse == null)
		{
			return;
		}
		double xTrans = e.getX() - prevMouse.getX();
		double yTrans = e.getY() - prevMouse.getY();
		if (activeLabel != null)
		{
			activeLabel.setX(activeLabel.getX() + xTrans);
			activeLabel.setY(activeLabel.getY() + yTrans);
		}
		else if (activeLabelArrow != null)
		{
			activeLabelArrow.setArrowX(activeLabelArrow.getArrowX() + xTrans);
			activeLabelArrow.setArrowY(activeLabelArrow.getArrowY() + yTrans);
		}
		else if (activeBox != null)
		{
			activeBox.setManuallySized(true);
			// On the handle the width and height grow by the mouse deltas; elsewhere the box moves
			// and keeps its size.
			if (handleActive)
			{
				activeBox.setRoundRect(activeBox.getX(), activeBox.getY(), activeBox.getWidth() + xTrans, activeBox.getHeight() + yTrans, rounding, rounding);
			}
			else 
			{
				activeBox.setRoundRect(activeBox.getX() + xTrans, activeBox.getY() + yTrans, activeBox.getWidth(), activeBox.getHeight(), rounding, rounding);
			}
		}
		validate();
		revalidate();
		repaint();
		parentWindow.revalidate();
		// The base point is reset on every step, so each step applies only the small change since
		// the previous event.
		prevMouse = new Point(e.getX(), e.getY());
	}

	
	/**
	 * Clears all hover state and then finds what is under the pointer. Where boxes overlap, the
	 * last one in the map's iteration order wins. The handle zone is the 20 by 20 pixels just
	 * inside the bottom-right corner, with both distances strictly between 0 and 20.
	 */
	public void mouseMoved(MouseEvent e)
	{
		boolean boxWasActive = activeBox != null;
		activeBox = null;
		handleActive = false;
		activeLabel = null;
		activeLabelArrow = null;
		
		if (boxWasActive)
		{
			repaint();
		}
		for (RoundRectangle2D r : networkDiagram.getComponentBoxes().values())
		{
			if (r.contains(e.getPoint()))
			{
				activeBox = (ConnectedBox) r;
				double handleX = r.getMaxX() - e.getX();
				double handleY = r.getMaxY() - e.getY();
				if (handleX > 0 && handleX < 20 && handleY > 0 && handleY < 20)
				{
					handleActive = true;
				}
			}
		}
		
		for (Label label : networkDiagram.getLabels())
		{
			// A label's arrow handle is checked only when the pointer is not over the label text
			// itself.
			if (label.getBox().contains(e.getPoint()))
			{
				activeLabel = label;
			}
			else
			{
				if (label.hasArrow())
				{
					if (label.getArrowBox().contains(e.getPoint()))
					{
						activeLabelArrow = label;
					}
				}
			}
		}
		
		repaint();
	}
	
	
	/**
	 * Only right-clicks act. A connector within 4 pixels wins first, then the hovered box, then
	 * the hovered label, and otherwise the whitespace menu.
	 */
	public void mouseClicked(MouseEvent e)
	{
		if (!isEditable())
		{
			return;
		}
		if (e.getButton() == MouseEvent.BUTTON3)
		{
			FinalConnector activeConnector = detectActiveConnector(e);
			if (activeConnector != null)
			{
				showFinalLinkageMenu(e, activeConnector);
			}
			else
			{
				if (activeBox != null)
				{
					// The component is found by looking for the map entry whose box is the hovered
					// instance itself, since the menu needs the component rather than its box.
					for (ModelComponent mc : networkDiagram.getComponentBoxes().keySet())
					{
						RoundRectangle2D r = (RoundRectangle2D) networkDiagram.getComponentBoxes().get(mc);
						
						if (r != null && r == activeBox)
						{
							showActiveBoxMenu(mc, e);
							return;
						}
					}
				}
				else
				{
					if (activeLabel != null)
					{
						showLabelMenu(e);
					}
					else
					{
						showWhitespaceMenu(e);
					}
				}
			}
		}
	}
	
	/**
	 * Returns the first stored connector whose segment is within 4 pixels of the click, or null.
	 */
	private FinalConnector detectActiveConnector(MouseEvent e)
	{
		for (Iterator it = finalConnectors.iterator(); it.hasNext();)
		{
			FinalConnector conn = (FinalConnector) it.next();
			Line2D line = conn.getLine();
			double dist = line.ptSegDist(e.getX(), e.getY());
			if (dist < 4)
			{
				return conn;
			}
		}
		return null;
	}
	
	/**
	 * Offers plain labels, arrow labels and images at the click point. Label sizes come from the
	 * font metrics of the last paint.
	 */
	private void showWhitespaceMenu(final MouseEvent me)
	{
		JPopupMenu pm = new JPopupMenu();
		JMenuItem item1 = new JMenuItem("Add Label");
		item1.setToolTipText("Add a label to the diagram");
		item1.addActionListener(new ActionListener()
		{	
			public void actionPerformed(ActionEvent e)
			{
				String s = JOptionPane.showInputDialog(parentWindow, "Label", "Enter label text", JOptionPane.QUESTION_MESSAGE);
				if (s == null || s.trim().length() <= 0)
				{
					return;
				}
				Label label = Label.newInstance(s);
				label.setX(me.getX());
				label.setY(me.getY());
				int sw = graphics.getFontMetrics().stringWidth(label.getText());
				label.setW(sw);
				label.setH(graphics.getFontMetrics().getAscent());
				networkDiagram.addLabel(label);
			}
		});
		pm.add(item1);
		
		JMenuItem item2 = new JMenuItem("Add Arrow Label");
		item2.setToolTipText("Add a label to the diagram");
		item2.addActionListener(new ActionListener()
		{	
			public void actionPerformed(ActionEvent e)
			{
				String s = JOptionPane.showInputDialog(parentWindow, "Label", "Enter label text", JOptionPane.QUESTION_MESSAGE);
				if (s == null || s.trim().length() <= 0)
				{
					return;
				}
				// The arrow tip goes where the user clicked, and the label text 50 pixels right of
				// and below it.
				Label label = Label.newInstance(s);
				label.setArrowX(me.getX());
				label.setArrowY(me.getY());
				label.setX(me.getX() + 50);
				label.setY(me.getY() + 50);
				
				int sw = graphics.getFontMetrics().stringWidth(label.getText());
				label.setW(sw);
				label.setH(graphics.getFontMetrics().getAscent());
				
				networkDiagram.addLabel(label);
			}
		});
		pm.add(item2);
		
		JMenuItem item31 = new JMenuItem("Add Image");
		item31.setToolTipText("Add an image to the diagram");
		item31.addActionListener(new ActionListener()
		{	
			public void actionPerformed(ActionEvent e)
			{
				// Does nothing when no images are loaded or none is chosen.
				if (SessionWorkspace.getLoadedImages() != null && SessionWorkspace.getLoadedImages().size() > 0)
				{
					ImageSelectionDialog isd = new ImageSelectionDialog(SessionWorkspace.getLoadedImages());
					GenericImage gi = isd.getSelectedImage();
					if (gi == null)
					{
						return;
					}
					try
					{
						// The image label starts at the click point at the image's natural pixel
						// size.
						ImageLabel il = ImageLabel.newInstance(gi, me.getX(), me.getY(), gi.getBufferedImage().getWidth(), gi.getBufferedImage().getHeight());
						imageLabels.add(il);
					}
					catch (IOException e1)
					{
						e1.printStackTrace();
					}
				}
			}
		});
		pm.add(item31);
		pm.show(this, me.getX(), me.getY());
	}
	
	/**
	 * The linkage is looked up in both directions, and the menu offers to break it or to restore
	 * it depending on its current state.
	 */
	private void showFinalLinkageMenu(final MouseEvent me, final FinalConnector activeConnector)
	{
		Linkage link = CSMManager.getSite().getLinkage(activeConnector.getFrom(), activeConnector.getTo());
		if (link == null)
		{
			link = CSMManager.getSite().getLinkage(activeConnector.getTo(), activeConnector.getFrom());
		}
		
		JPopupMenu pm = new JPopupMenu();
		
		if (!link.isBroken())
		{
			JMenuItem item1 = new JMenuItem("Break Linkage");
			item1.setToolTipText("Break this linkage");
			item1.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// breakLink returns at once for a direction with no stored linkage, so calling
					// it both ways toggles a linkage stored in either direction.
					breakLink(activeConnector.getTo(), activeConnector.getFrom(), me);
					breakLink(activeConnector.getFrom(), activeConnector.getTo(), me);
					repaint();
				}
			});
			pm.add(item1);
		}
		else
		{
			JMenuItem item1 = new JMenuItem("Un-Break Linkage");
			item1.setToolTipText("Restore this linkage");
			item1.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					breakLink(activeConnector.getTo(), activeConnector.getFrom(), me);
					breakLink(activeConnector.getFrom(), activeConnector.getTo(), me);
					repaint();
				}
			});
			pm.add(item1);
		}
		pm.show(this, me.getX(), me.getY());
	}
	
	/**
	 * Toggles the linkage from one component to the other. Breaking needs a non-blank reason, and
	 * cancelling or leaving it blank changes nothing; restoring asks no question.
	 */
	private void breakLink(ModelComponent from, ModelComponent to, MouseEvent me)
	{
		Linkage linkage = CSMManager.getSite().getLinkage(from, to);
		if (linkage == null)
		{
			return;
		}
		if (!linkage.isBroken())
		{
			String s = JOptionPane.showInputDialog(this, "Method / Reason", "Describe the method or reason", JOptionPane.QUESTION_MESSAGE);
			if (s == null || s.trim().length() <= 0)
			{
				return;
			}
			linkage.breakLinkage(s);
		}
		else
		{
			linkage.unBreakLinkage();
		}
	}

	private void showLabelMenu(final MouseEvent me)
	{
		// The label is captured now, because mouseMoved may clear activeLabel before a menu item
		// is chosen.
		final Label menuLabel = activeLabel;
		JPopupMenu pm = new JPopupMenu();
		JMenuItem item1 = new JMenuItem("Edit Label");
		item1.setToolTipText("Change the label text");
		item1.addActionListener(new ActionListener()
		{	
			public void actionPerformed(ActionEvent e)
			{
				String s = JOptionPane.showInputDialog(parentWindow, "Label", "Enter label text", JOptionPane.QUESTION_MESSAGE);
				if (s == null || s.trim().length() <= 0)
				{
					return;
				}
				menuLabel.setText(s);
				int sw = graphics.getFontMetrics().stringWidth(menuLabel.getText());
				menuLabel.setW(sw);
				menuLabel.setH(graphics.getFontMetrics().getAscent());
				repaint();
			}
		});
		pm.add(item1);

		JMenuItem item2 = new JMenuItem("Remove Label");
		item2.setToolTipText("Remove this label");
		item2.addActionListener(new ActionListener()
		{	
			public void actionPerformed(ActionEvent e)
			{
				networkDiagram.removeLabel(menuLabel);
				repaint();
			}
		});
		pm.add(item2);

		pm.show(this, me.getX(), me.getY());
	}

	/**
	 * Builds the popup menu for a component box: rename, link, hide, box colour, box font and
	 * linkage colour.
	 */
	private void showActiveBoxMenu(final ModelComponent mc, MouseEvent e)
	{
		JPopupMenu pm = new JPopupMenu();
		
		JMenuItem item = new JMenuItem("Re-Name Component");
		item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				String s = JOptionPane.showInputDialog(parentWindow, "Name", "Enter a name for the component", JOptionPane.QUESTION_MESSAGE);
				if (s == null || s.trim().length() <= 0)
				{
					return;
				}
				mc.setName(s.trim());
				repaint();
			}
		});
		pm.add(item);
		
		JMenuItem createLinkageItem = new JMenuItem("Create Linkage");
		createLinkageItem.setToolTipText("Create a pollutant linkage between this object and another");
		createLinkageItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				buildLinkages(mc);
			}
		});
		pm.add(createLinkageItem);
		
		JMenuItem removeItem = new JMenuItem("Hide Component");
		removeItem.setToolTipText("Hide this component in the diagram");
		removeItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// After the component is hidden, the column sets are rebuilt and the stored boxes
				// cleared, so the next paint lays out the boxes that remain.
				hide(mc);
				updateModel();
				networkDiagram.clearComponentBoxes();
			}
		});
		pm.add(removeItem);
		
		JMenuItem boxcolourItem = new JMenuItem("Set Box Colour");
		boxcolourItem.setToolTipText("Set the colour for this box manually");
		boxcolourItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				ConnectedBox cb = networkDiagram.getComponentBoxes().get(mc);
				
				if (cb != null)
				{
					Color existingColour = cb.getLineColour();
					// The box colour sets the outline colour; the linkage colour below sets the
					// colour map entry used for the box's outgoing connectors.
					Color c = JColorChooser.showDialog(boxcolourItem, "Select colour", existingColour);
					if (c != null)
					{
						cb.setLineColour(c);
					}
				}
			}
		});
		pm.add(boxcolourItem);
		
		JMenuItem boxFontItem = new JMenuItem("Set Box Font");
		boxFontItem.setToolTipText("Set the font for this box manually");
		boxFontItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				ConnectedBox cb = networkDiagram.getComponentBoxes().get(mc);
				changeFont(cb);
			}
		});
		pm.add(boxFontItem);
		
		JMenuItem colourItem = new JMenuItem("Set Linkage Colour");
		colourItem.setToolTipText("Set the colour for this linkage manually");
		colourItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				ConnectedBox cb = networkDiagram.getComponentBoxes().get(mc);
				if (cb != null)
				{
					Color existingColour = networkDiagram.getColourMap().get(cb.getModelComponent());
					Color c = JColorChooser.showDialog(colourItem, "Select colour", existingColour);
					if (c != null)
					{
						networkDiagram.addColourMap(cb.getModelComponent(), c);
					}
				}
			}
		});
		pm.add(colourItem);
		
		pm.show(this, e.getX(), e.getY());
	}
	
	private void hide(ModelComponent mc)
	{
		networkDiagram.addHiddenComponent(mc);
	}

	@SuppressWarnings("unused")
	private void reveal(ModelComponent mc)
	{
		networkDiagram.removeHiddenComponent(mc);
	}
	
	/**
	 * Works out the target kind and direction from the component's kind, offers every component of
	 * that kind in this phase not already linked to it, and adds a linkage for each choice.
	 * Receptors and the "Source <-- Contaminant" choice set flipRelationship, so the chosen
	 * component becomes the from end.
	 */
	private void buildLinkages(ModelComponent component)
	{
		int linkFromType = CSMManager.getTypeIntFromObject(component);
		int linkToType = CSMManager.TYPE_UNKNOWN;
		boolean flipRelationship = false;
		if (component instanceof Contaminant)
		{
			String[] buttons = {"Contaminant --> Source", "Contaminant --> Pathway"};
			int action = JOptionPane.showOptionDialog(parentWindow, "For contaminants, you must choose a linkage type", "Choose Type", 
					JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, buttons, buttons[0]);
			// Closing the dialog cancels; any other answer that is not the first button is treated
			// as the second.
			if (action == JOptionPane.CLOSED_OPTION)
			{
				return;
			}
			if (action == 0)
			{
				linkToType = CSMManager.TYPE_SOURCE;
			}
			else
			{
				linkToType = CSMManager.TYPE_PATHWAY;
			}
		}
		else if (component instanceof Source)
		{
			String[] buttons = {"Source <-- Contaminant", "Source --> Pathway"};
			int action = JOptionPane.showOptionDialog(parentWindow, "For sources, you must choose a linkage type", "Choose Type", 
					JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, buttons, buttons[0]);
			if (action == JOptionPane.CLOSED_OPTION)
			{
				return;
			}
			if (action == 0)
			{
				flipRelationship = true;
				linkToType = CSMManager.TYPE_CONTAMINANT;
			}
			else
			{
				linkToType = CSMManager.TYPE_PATHWAY;
			}
		}
		else if (component instanceof Pathway)
		{
			linkToType = CSMManager.TYPE_RECEPTOR;
		}
		else if (component instanceof Receptor)
		{
			flipRelationship = true;
			linkToType = CSMManager.TYPE_PATHWAY;
		}
		
		Set<ModelComponent> matchToList = CSMManager.getObjectsByTypeIntAndPhase(linkToType, phase);
		
		// remove stuff that is already linked to - 
		Set<ModelComponent> alreadyLinkedComponents = new HashSet<ModelComponent>();
		for (ModelComponent mc : matchToList)
		{
			for (Linkage existingLink : CSMManager.getSite().getLinkages())
			{
				if (existingLink.getFromHandle().equalsIgnoreCase(mc.getHandle()) && existingLink.getToHandle().equalsIgnoreCase(component.getHandle()))
				{
					alreadyLinkedComponents.add(existingLink.getFrom());
				}
				else if (existingLink.getToHandle().equalsIgnoreCase(mc.getHandle()) && existingLink.getFromHandle().equalsIgnoreCase(component.getHandle()))
				{
					alreadyLinkedComponents.add(existingLink.getTo());
				}
			}
		}
		if (alreadyLinkedComponents.size() > 0)
		{
			matchToList.removeAll(alreadyLinkedComponents);
		}
		String fromTypeStr = CSMManager.getModelComponentTypeAsString(linkFromType);
		String toTypeStr = CSMManager.getModelComponentTypeAsString(linkToType);
		
		CascadingListFilterDialog chooser = 
				new CascadingListFilterDialog(
						matchToList, 
						"Link " 
							+ fromTypeStr + " " + component.getName() + " [" + component.getHandle() + "]"
							+ " To " 
							+ toTypeStr 
							+ " Objects", 
							true);
		
		ArrayList<String> choices = chooser.getCascadingPreferences();
		
		if(choices==null || choices.isEmpty())
		{
			return;
		}
		
		// Each returned string is matched back to a candidate by its toString text, ignoring case,
		// so every match found gets its own new linkage.
		for (String choice : choices)
		{
			for (ModelComponent mc : matchToList)
			{
				if (mc.toString().equalsIgnoreCase(choice))
				{
					Linkage link = Linkage.newInstance();
					if (flipRelationship)
					{
						link.setTo(component);
						link.setFrom(mc);
					}
					else
					{
						link.setFrom(component);
						link.setTo(mc);
					}
					
					CSMManager.getSite().addLinkage(link);
					
					 // Each new linkage is also added to the session tree; the component's box
					 // lists are rebuilt and all boxes are cleared so the next paint shows the new
					 // connector.
					 SessionWorkspace.addToTree(link);
					 for (ModelComponent modC : networkDiagram.getComponentBoxes().keySet())
					 {
						 if(component==modC)
						 {
							 buildBoxInOutList(networkDiagram.getComponentBoxes().get(modC));
						 }
					 }
					 networkDiagram.clearComponentBoxes();
					 this.validate();
					 this.repaint();
				}
			}
		}
	}
		
	
	public void mouseEntered(MouseEvent e)
	{
		if (!isEditable())
		{
			return;
		}
	}

	
	public void mouseExited(MouseEvent e)
	{
		if (!isEditable())
		{
			return;
		}
	}

	
	/**
	 * Starts a drag by recording the press point, which mouseDragged measures movement from.
	 */
	public void mousePressed(MouseEvent e)
	{
		if (!isEditable())
		{
			return;
		}
		prevMouse = e.getPoint();
	}

	
	/**
	 * Ends the drag and snaps every box down to the grid on each of x, y, width and height, but
	 * only when it is within the first third of a 25 pixel cell. For example, x = 55 gives an
	 * offset of 5, which is under 8.33, so x snaps to 50, while x = 60 gives an offset of 10 and
	 * stays put.
	 */
	public void mouseReleased(MouseEvent e)
	{
		if (!isEditable())
		{
			return;
		}
		dragging = false;
		prevMouse = null;
		for (ConnectedBox box : networkDiagram.getComponentBoxes().values())
		{
			double snapOffsetX = box.getX() % snapInterval;
			if (snapOffsetX < snapInterval / 3.0d)
			{
				box.setRoundRect(box.getX() - snapOffsetX, box.getY(), box.getWidth(), box.getHeight(), rounding, rounding);
			}
			double snapOffsetY = box.getY() % snapInterval;
			if (snapOffsetY < snapInterval / 3.0d)
			{
				box.setRoundRect(box.getX(), box.getY() - snapOffsetY, box.getWidth(), box.getHeight(), rounding, rounding);
			}
			double snapOffsetW = box.getWidth() % snapInterval;
			if (snapOffsetW < snapInterval / 3.0d)
			{
				box.setRoundRect(box.getX(), box.getY(), box.getWidth() - snapOffsetW, box.getHeight(), rounding, rounding);
			}
			double snapOffsetH = box.getHeight() % snapInterval;
			if (snapOffsetH < snapInterval / 3.0d)
			{
				box.setRoundRect(box.getX(), box.getY(), box.getWidth(), box.getHeight() - snapOffsetH, rounding, rounding);
			}
		}
		snapLabelsToGrid();
		validate();
		repaint();
	}

	/**
	 * Uses the same one-third rule as the boxes, measured on each label's box corner, and moves
	 * the label text position by that offset.
	 */
	private void snapLabelsToGrid()
	{
		for (Label label : networkDiagram.getLabels())
		{
			Rectangle2D.Double r = label.getBox();
			double snapOffsetX = r.getX() % snapInterval;
			double snapOffsetY = r.getY() % snapInterval;
			if (snapOffsetX < snapInterval / 3.0d)
			{
				label.setX(label.getX() - snapOffsetX);
			}
			if (snapOffsetY < snapInterval / 3.0d)
			{
				label.setY(label.getY() - snapOffsetY);
			}
		}
	}
	
	/**
	 * @return the editable
	 */
	public boolean isEditable()
	{
		return editable;
	}

	/**
	 * @param editable the editable to set
	 */
	public void setEditable(boolean editable)
	{
		this.editable = editable;
	}
	
	/**
	 * Clears hidden components, boxes, font attributes and styles so the next paint lays
	 * everything out afresh. Only a Yes answer lets it run.
	 */
	public void auto()
	{
		if (!isEditable())
		{
			return;
		}
		int action = JOptionPane.showConfirmDialog(parentWindow, "The auto rebuild will lose all your customisation from this Network Diagram - continue?", "Perfrom Auto Rebuild?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (action != JOptionPane.YES_OPTION)
		{
			return;
		}
		activeBox = null;
		activeLabel = null;		
		networkDiagram.clearHiddenComponents();
		networkDiagram.clearComponentBoxes();
		
		// Remove font information
		networkDiagram.getAuxiliaryAttributes().removeAuxiliaryAttribute(StyleUtilities.FONT_NAME);
		networkDiagram.getAuxiliaryAttributes().removeAuxiliaryAttribute(StyleUtilities.FONT_SIZE);
		networkDiagram.getAuxiliaryAttributes().removeAuxiliaryAttribute(StyleUtilities.FONT_STYLE);
		
		networkDiagram.clearStyleMap();
		validate();
		repaint();
	}
	
	/**
	 * Hides each box that has no outgoing components and no visible incoming ones, then clears the
	 * boxes so the next paint lays out what remains.
	 */
	public void hideOrphans()
	{
		if (!isEditable())
		{
			return;
		}
		for (ConnectedBox box : networkDiagram.getComponentBoxes().values())
		{
			// if outList is empty and inList is empty or all hidden - hide the component
			if (box.getOutList().isEmpty() && (box.getInList().isEmpty() || allHidden(box.getInList())))
			{
				hide(box.getModelComponent());
			}
		}
		networkDiagram.clearComponentBoxes();
		validate();
		repaint();
	}
	
	/**
	 * Paints the whole panel at its current size into an RGB image.
	 */
	public BufferedImage toImage()
	{
		BufferedImage im = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB);
		paint(im.getGraphics());
		return im;
	}
	
	public void resetColours()
	{
		if (!isEditable())
		{
			return;
		}
		
		networkDiagram.clearColourMap();
		validate();
		repaint();
	}

	/**
	 * @return the phase
	 */
	public Phase getPhase()
	{
		return phase;
	}
	
	/**
	 * @return the networkDiagram
	 */
	public NetworkDiagram getNetworkDiagram()
	{
		return networkDiagram;
	}
	
	/**
	 * Opens the font dialog for the box, then snaps labels to the grid and repaints.
	 */
	public void changeFont(ConnectedBox cb)
	{
		NetworkDiagramFontChooserDialog.newInstance(this, cb);
		snapLabelsToGrid();
		validate();
		repaint();
	}
	
	/**
	 * Makes a single PDF page the same size as the panel, with no margins, and paints the diagram
	 * directly into its graphics.
	 */
	public void renderPDF(PDFDocument pdfDoc)
	{
		Paper p = new Paper();
		double w = this.getWidth();
		double h = this.getHeight();
	
		p.setSize(w,h);
		p.setImageableArea(0, 0, w, h);
		
		PageFormat pf = new PageFormat();
		pf.setPaper(p);
		
		PDFPage newPage = pdfDoc.createPage(pf);
		
		java.awt.Graphics2D g2d = newPage.createGraphics();

		this.paintComponent(g2d);
		
		pdfDoc.addPage(newPage);
		
	}

	public static Font getDefaultfont()
	{
		return defaultFont;
	}

	/**
	 * The size wraps the furthest box edges plus 10 pixels; with no boxes it is 110 by 110.
	 */
	@Override
	public Dimension getPreferredSize()
	{
		double width = 100d;
		double height = 100d;
		for (ConnectedBox cb : networkDiagram.getComponentBoxes().values())
		{
			width = Math.max(width, cb.getMaxX());
			height = Math.max(height, cb.getMaxY());
		}
		return new Dimension((int) (width + 10.0d), (int) (height + 10.0d));
	}
}
