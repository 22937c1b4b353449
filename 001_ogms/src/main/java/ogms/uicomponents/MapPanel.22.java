package ogms.uicomponents;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JColorChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.Scrollable;
import ogms.api.image.GeoregisteredImage;
import ogms.context.DrawableMapShapeLayer;
import ogms.context.SessionWorkspace;
import ogms.net.wms.WebMapService;
import ogms.net.wms.WebMapServiceLayer;
import ogms.renderers.DrawablePrimitiveShape;
import ogms.sitemodel.ModelComponentFactory;
import ogms.uicomponents.translate.PanelCoordinateTranslation;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.annotations.Annotation;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.MapShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.PrimitiveShape;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.session.WindowLayer;
import uk.ac.draviren.squirrel.api.sitemodel.CSMManager;
import uk.ac.draviren.squirrel.api.sitemodel.ModelComponent;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;
import uk.ac.draviren.squirrel.api.util.geom.PixelTransformer;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;
import uk.ac.draviren.squirrel.api.util.time.TimeKeeper;

/**
 * Panel that draws the map window's layers and handles pointer interaction. It keeps drawable
 * shapes keyed by shape hash code and one cached WMS image per WMS layer.
 */
public class MapPanel extends JPanel implements Scrollable, MouseMotionListener, MouseListener, KeyListener, ClockWatcher, PixelTransformer
{
	
	/** The responsible MapWindow */
	private MapWindow controllingWindow = null;
	
	/** MapContext */
	private MapContext mc = null;
	
	/**
	 * Data structure containing the shape and the derived
	 * graphical object used for rendering and interaction.
	 * Key: The hash code for the PrimitiveShape
	 */
	private Map<Integer, DrawablePrimitiveShape> drawableCSMPShapes = new HashMap<Integer, DrawablePrimitiveShape>();
	
	/** 
	 * Object being hovered over 
	 */
	private Object hoverObject = null;
	
	/** Cache of WMS images */
	private HashMap<WebMapServiceLayer, BufferedImage> wmsImageCache = new HashMap<WebMapServiceLayer, BufferedImage>();
	
	/** Force the refresh of all WMS images */
	private boolean forceWMSUpdate = true;
	
	/** Active image */
	private GeoregisteredImage activeImage = null;
	
	/** Active primitive shape */
	private PrimitiveShape activePrimitiveShape = null;
	
	/** Screen positions of the image corner cross-hairs */
	private Point2D.Double topLeftScreen, bottomRightScreen;
	
	/** Slider position */
	private int sliderPosition = -1;
	
	/** The current time position and stamp */
	private TimeKeeper tk;
	
	
	/**
	 * Find the active image, if any
	 * @param mx The x value in pixels
	 * @param my The y value in pixels
	 */
	public void findActiveImage(int mx, int my)
	{
		// Only the window's active layer is considered, and only when it is a visible, registered
		// GeoregisteredImage. A hit on a corner cross-hair sets drag or resize mode; otherwise the
		// active image is cleared.
		GeoregisteredImage gri;
		double bngWidth, bngHeight;
		double deltaX, pixWidthScreen, pixHeightScreen;
		int deltaX1, deltaX2, deltaY1, deltaY2;
		BufferedImage bi;
		
		// Only look for images when the window has layers
		if(controllingWindow.getMapWindowConfiguration().getLayers() != null && controllingWindow.getMapWindowConfiguration().getLayers().size() > 0)
		{
			for(WindowLayer wl : controllingWindow.getMapWindowConfiguration().getLayers())
			{
				// Only handle the active layer
				if(wl != controllingWindow.getActiveLayer())
					continue;
					
				if(wl.getLayer() instanceof GeoregisteredImage && wl.isVisible())
				{
					gri = (GeoregisteredImage) wl.getLayer();
					
					if(gri.isRegistered())
					{
						try
						{
							// Cache to project directory
							if(gri.getCacheFileLocation().equals(""))
								gri.setCacheFileLocation(SessionWorkspace.getCurrentProjectDirectory().getAbsolutePath());
							
							bi = gri.getBufferedImage();
						}
						catch (IOException e)
						{
							System.err.println("Image " + gri.getFile().getName() + " could not be loaded");
							// Returning here also skips the mode revert at the end, so any drag or
							// resize mode already set is left as it is.
							return;
						}
						
						if(bi != null)
						{
							bngWidth = bi.getWidth() * gri.getPixelSizeX();
							bngHeight = bi.getHeight() * gri.getPixelSizeY();

							topLeftScreen = PanelCoordinateTranslation.translateBNGToPanelXY(new Coord(gri.getXulPixelCentre(), gri.getYulPixelCentre()), controllingWindow.getScope(), controllingWindow.getScaling());
							bottomRightScreen = PanelCoordinateTranslation.translateBNGToPanelXY(new Coord(gri.getXulPixelCentre() + bngWidth, gri.getYulPixelCentre() + bngHeight), controllingWindow.getScope(), controllingWindow.getScaling());
							
							// Check the distance between the corners
							deltaX = (bottomRightScreen.x - topLeftScreen.x);
							// Images narrower than 150 screen pixels are not offered for dragging
							// or resizing. This uses continue rather than return, so the drawing
							// mode is still reverted after the loop.
							if(deltaX < 150)
								continue;
							
							// Screen size of one image pixel. For example, a 1000-pixel-wide image
							// spanning 500 screen pixels gives 0.5.
							pixWidthScreen = (bottomRightScreen.x - topLeftScreen.x) / bi.getWidth();
							pixHeightScreen = (bottomRightScreen.y - topLeftScreen.y) / bi.getHeight();
							
							// Hovering over top left cross-hair?
							deltaX1 = (int) Math.abs(topLeftScreen.getX() - (pixWidthScreen / 2.0) - mx);
							deltaY1 = (int) Math.abs(topLeftScreen.getY() - (pixHeightScreen / 2.0) - my);
							// The hit box is any point less than 20 pixels away on both axes.
							// Top-left is tested first, so where the two boxes overlap, dragging
							// wins over resizing.
							if(deltaX1 < 20 && deltaY1 < 20)
							{
								// Returning here skips the mode revert at the end, so the drag
								// mode just set stays in force.
								activeImage = gri;
								controllingWindow.getMapDrawingModes().setImageDrag();
								this.hoverObject = activeImage;
								return;
							}
							
							// Hovering over bottom right cross-hair?
							deltaX2 = (int) Math.abs(bottomRightScreen.getX() - (pixWidthScreen / 2.0) - mx);
							deltaY2 = (int) Math.abs(bottomRightScreen.getY() - (pixHeightScreen / 2.0) - my);
							if(deltaX2 < 20 && deltaY2 < 20)
							{
								activeImage = gri;
								controllingWindow.getMapDrawingModes().setImageResize();
								this.hoverObject = activeImage;
								return;
							}
							
							// Default - no active image
							activeImage = null;
							
							// Only an image hover is cleared, so a hover on a shape is kept.
							if(hoverObject instanceof GeoregisteredImage)
								hoverObject = null;
						}
					}
				}
			}
		}
		
		// Revert to default drawing mode
		if((controllingWindow.getMapDrawingModes().imageDragging() || controllingWindow.getMapDrawingModes().imageResizing())) 
			controllingWindow.getMapDrawingModes().setDefaultMode();
	}
	
	
	/**
	 * Clear the active georeferenced image
	 */
	public void clearActiveImage()
	{
		activeImage = null;
		
		// Revert to default drawing mode
		if((controllingWindow.getMapDrawingModes().imageDragging() || controllingWindow.getMapDrawingModes().imageResizing())) 
			controllingWindow.getMapDrawingModes().setDefaultMode();
	}
	
	/** 
	 * Remove active primitive shape (if any)
	 */
	public void clearActivePrimitiveShape()
	{
		// Drawable shapes are keyed by the shape's hash code. Editing a shape changes that hash,
		// so a failed lookup falls back to an identity search over all values.
		if(activePrimitiveShape != null)
		{
			if(drawableCSMPShapes.containsKey(activePrimitiveShape.hashCode()))
			{
				DrawablePrimitiveShape dps = drawableCSMPShapes.get(activePrimitiveShape.hashCode());
				dps.setActive(false);
			}
			// Shape has been edited so look for the shape with the new hashcode
			else if(drawableCSMPShapes.size() > 0)
			{
				for(DrawablePrimitiveShape dps : drawableCSMPShapes.values())
				{
					if(dps.getPrimitiveShape() == activePrimitiveShape)
						dps.setActive(false);
				}
			}
			
			activePrimitiveShape = null;
		}
		
		// Revert to default drawing mode
		if((controllingWindow.getMapDrawingModes().shapeDragging() || controllingWindow.getMapDrawingModes().shapeResizing())) 
			controllingWindow.getMapDrawingModes().setDefaultMode();
	}
	
	public int getSliderPosition()
	{
		return sliderPosition;
	}
	
	public void setSliderPosition(int sliderPosition)
	{
		this.sliderPosition = sliderPosition;
	}
	
	/**
	 * Convert the current map view to an image
	 * @return Map image
	 */
	public BufferedImage toImage()
	{
		// Uses the panel's current size. A zero width or height makes the BufferedImage
		// constructor throw IllegalArgumentException.
		BufferedImage im = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB);
		paint(im.getGraphics());
		return im;
	}
	
	/**
	 * Convert the current map view to an image showing layers ONLY (no background)
	 * @return Map image
	 */
	public BufferedImage toImageContent()
	{
		BufferedImage im = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB);
		im.getGraphics().setColor(Color.WHITE);
		im.getGraphics().drawRect(0, 0, getWidth(), getHeight());
		
		// Only the layers are drawn here, not the rest of the panel painting.
		drawLayers((Graphics2D)im.getGraphics());
		return im;
	}
	
	@Override
	/**
	 * On receiving a clock update - refresh the map view
	 */
	public void updateClockWatcher(TimeKeeper tk)
	{
		// The keeper is stored even when null, but only a non-null one triggers a repaint.
		this.tk = tk;
		
		if(tk != null)
		{
			this.validate();
			this.repaint();
		}
	}
	
	/**
	 * Build a site investigation JMenu
	 * @param shape The shape PrimitiveShape shape to set
	 * @return The menu
	 */
	private JMenu buildCSMMenu(final PrimitiveShape shape)
	{
		// The four CSM items link the shape to the named component type. The colour item acts only
		// when the shape is a CSM object and the active layer is a Phase.
		JMenu siteMenu; 
		JMenuItem changeShapeColourItem;
		
		siteMenu = new JMenu("Site Investigation");
		siteMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("site.gif")));
		
		// Add source
		JMenuItem item1 = new JMenuItem("Source");
		item1.setToolTipText("Set as a SOURCE object in the CSM");
		item1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Link Shape to CSM Model Component
				linkShapeToModelComponent(shape, "Source");
			}
		});
		siteMenu.add(item1);
		
		// Add pathway
		JMenuItem item2 = new JMenuItem("Pathway");
		item2.setToolTipText("Set as a PATHWAY object in the CSM");
		item2.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Link Shape to CSM Model Component
				linkShapeToModelComponent(shape, "Pathway");
			}
		});
		siteMenu.add(item2);
		
		// Add receptor
		JMenuItem item3 = new JMenuItem("Receptor");
		item3.setToolTipText("Set as a RECEPTOR object in the CSM");
		item3.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Link Shape to CSM Model Component
				linkShapeToModelComponent(shape, "Receptor");
			}
		});
		siteMenu.add(item3);
		
		// Add contaminant
		JMenuItem item4 = new JMenuItem("Contaminant");
		item4.setToolTipText("Set as a CONTAMINANT object in the CSM");
		item4.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Link Shape to CSM Model Component
				linkShapeToModelComponent(shape, "Contaminant");
			}
		});
		siteMenu.add(item4);
		
		changeShapeColourItem = new JMenuItem("Change Shape Colour");
		changeShapeColourItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("colour.gif")));
		changeShapeColourItem.setToolTipText("Change the colour of this shape");
		changeShapeColourItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if(CSMManager.isCSMObject(shape) && controllingWindow.getActiveLayer().getLayer() instanceof Phase)
				{
					Phase p = (Phase) controllingWindow.getActiveLayer().getLayer();
					String csmHandle = shape.getAuxiliaryAttributes().getAuxiliaryAttribute("CSM_HANDLE").getValue();
					
					// Change all shapes
					int action = JOptionPane.showConfirmDialog(SessionWorkspace.getMainWindow(),
							   "Do you wish to change the colour of all " + csmHandle + " objects\n(clicking 'no' will change the colour for this shape only)",
							   "Colour Change Confirmation", JOptionPane.YES_NO_OPTION);
					
					// The chooser starts at the phase's source colour.
					Color tmpColour = JColorChooser.showDialog(SessionWorkspace.getMainWindow(), "Select Colour", p.getSourceColour());
					
					if(tmpColour != null)
					{
						// A Yes answer passes false and any other answer passes true, as the
						// dialog text says No affects this shape only. Closing the dialog counts
						// as No.
						if(action == JOptionPane.YES_OPTION)
							shape.setColour(tmpColour, false);
						else
							shape.setColour(tmpColour, true);
					}
					
					// Runs even when the colour chooser was cancelled.
					refreshGraphics();
				}
			}
		});
		siteMenu.add(changeShapeColourItem);
		
		return siteMenu;
	}
	
	/**
	 * Build a site assessment JMenu
	 * @param shape The shape MapShape shape to set
	 * @return The menu
	 */
	private JMenu buildSiteAssessmentMenu(final MapShape shape)
	{
		// Boundary status comes from the name, ignoring case. It is fixed when the menu is built,
		// so the toggle acts on the state at build time and the menu must be rebuilt to reflect a
		// change.
		boolean isBoundary = shape.getName().equalsIgnoreCase("Site Boundary") ? true : false;
		
		JMenu siteMenu; 
		siteMenu = new JMenu("Site Investigation");
		siteMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("site.gif")));
		
		String sbLabelSet = "Set As Site Boundary";
		String sbLabelUnset = "Unset As Site Boundary";
		
		// Toggles the shape between site boundary and normal shape
		final JMenuItem sbShapeItem = new JMenuItem(sbLabelSet);
		
		if(isBoundary)
			sbShapeItem.setText(sbLabelUnset);
		
		sbShapeItem.setToolTipText("Set this shape as a site boundary polygon");
		sbShapeItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if(isBoundary)
				{
					// Clearing the name is what unsets the boundary.
					shape.setName("");
				}
				else
				{
					shape.setName("Site Boundary");
				}
			}
		});
		siteMenu.add(sbShapeItem);
		
		// Site boundary shapes get no CSM component items.
		if(!isBoundary)
		{
			// Add source
			JMenuItem item1 = new JMenuItem("Source");
			item1.setToolTipText("Set as a SOURCE object in the CSM");
			item1.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Link Shape to CSM Model Component
					linkShapeToModelComponent(shape, "Source");
				}
			});
			siteMenu.add(item1);
			
			// Add pathway
			JMenuItem item2 = new JMenuItem("Pathway");
			item2.setToolTipText("Set as a PATHWAY object in the CSM");
			item2.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Link Shape to CSM Model Component
					linkShapeToModelComponent(shape, "Pathway");
				}
			});
			siteMenu.add(item2);
			
			// Add receptor
			JMenuItem item3 = new JMenuItem("Receptor");
			item3.setToolTipText("Set as a RECEPTOR object in the CSM");
			item3.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Link Shape to CSM Model Component
					linkShapeToModelComponent(shape, "Receptor");
				}
			});
			siteMenu.add(item3);
			
			// Add contaminant
			JMenuItem item4 = new JMenuItem("Contaminant");
			item4.setToolTipText("Set as a CONTAMINANT object in the CSM");
			item4.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Link Shape to CSM Model Component
					linkShapeToModelComponent(shape, "Contaminant");
				}
			});
			siteMenu.add(item4);	
		}
		
		return siteMenu;
	}
	
	/**
	 * @return A list of the drawable primitive shapes
	 */
	public List<DrawablePrimitiveShape> getDrawablePrimitiveShapes()
	{
		// Returns a new list, so changes to it leave the shape map untouched.
		return new ArrayList<DrawablePrimitiveShape>(drawableCSMPShapes.values());
	}
	
	
	/**
	 * Draw a Web Map Service
	 * @param g2d The Graphics object
	 * @param wl The WindowLayer object
	 */
	private void drawWMS(Graphics2D g2d, WindowLayer wl)
	{
		// A cached image is reused only when no forced update is pending and the pen or polyline
		// tool is in use. Otherwise the image is fetched on every call.
		WebMapServiceLayer wmsl = (WebMapServiceLayer) wl.getLayer();
		BufferedImage img = null;
		
		// Check that the WMS layer is at a visible scale
		if(checkWMSVisible(wmsl))
		{
			// Check whether the image has already been drawn and a cache exists
			// Only use cache when pen/polyline tool in use
			if(!forceWMSUpdate && (controllingWindow.getMapDrawingModes().penTool() || controllingWindow.getMapDrawingModes().polylineTool()) && wmsImageCache.containsKey(wmsl))
			{
				img = wmsImageCache.get(wmsl);
			}
			else
			{
				// Get parent WMS
				WebMapService tmpWMS = SessionWorkspace.getWmsManager().getParentService(wmsl);
				
				// Left top bounding box is at 0, 0
				Point2D.Double topLeft = PanelCoordinateTranslation.translatePanelXYToBNG(0, 0, controllingWindow.getScope(), controllingWindow.getScaling());
				
				// Bottom right bounding box is at <width>, <height>
				Point2D.Double bottomRight = PanelCoordinateTranslation.translatePanelXYToBNG(getWidth(), getHeight(), controllingWindow.getScope(), controllingWindow.getScaling());
				
				// Bounding box order is the x of the left edge, the y of the bottom edge, the x of
				// the right edge, then the y of the top edge, taken from the two panel corners.
				double[] bboxVals = new double[4];
				bboxVals[0] = topLeft.getX();
				bboxVals[1] = bottomRight.getY();
				bboxVals[2] = bottomRight.getX();
				bboxVals[3] = topLeft.getY();
				
				// Build the image URL
				String wmsURL = tmpWMS.buildImageURL(wmsl, bboxVals, getWidth()+"", getHeight()+"");
				
				try 
				{
					// Get the image
					img = ImageIO.read(new URL(wmsURL));
	
					// Cache image
					wmsImageCache.put(wmsl, img);
				} 
				catch (Exception e) 
				{
					// Remove image from cache (if exists)
					wmsImageCache.remove(wmsl);
					
					// A failed fetch leaves no cache entry, so the next paint tries again.
					e.printStackTrace();
				} 
			}
			
			// Draw image using graphics2D
			if(img != null)
				g2d.drawImage(img, 0, 0, this);
		}
		else
		{
			g2d.setPaint(Color.RED);
			// The message is placed 225 pixels in from the right edge and 20 pixels up from the
			// bottom.
			g2d.drawString("WMS Layer(s) not visible at this scale!" , getWidth() - 225  , getHeight() - 20);
		}
		
		// The force flag is cleared after the first WMS layer drawn, even when that layer was not
		// visible. A later WMS layer in the same paint may then be served from its cache.
		forceWMSUpdate = false;
	}
	
	/**
	 * Check that the WMS layer is visible at the current scale
	 * @param wmsl Web Map Service layer
	 * @return True if visible, otherwise false
	 */
	private boolean checkWMSVisible(WebMapServiceLayer wmsl)
	{
		// Map scale to 1:
		Point2D.Double bng1 = PanelCoordinateTranslation.translatePanelXYToBNG(0, 0, controllingWindow.getScope(), controllingWindow.getScaling());
		// Ground distance covered by one screen pixel, measured between panel x 0 and x 1.
		Point2D.Double bng2 = PanelCoordinateTranslation.translatePanelXYToBNG(1, 0, controllingWindow.getScope(), controllingWindow.getScaling());
		
		double pixelWidthBNGm = bng2.getX() - bng1.getX();
		
		// Screen approximation
		double pixelWidthPhysicalmm = 0.297;
		
		double pixelWidthBNGmm = pixelWidthBNGm * 1000;
		// A pixel is assumed to be 0.297 mm wide on screen. For example, 2 m per pixel is 2000 mm
		// / 0.297, about 6734, so the scale is 1:6734.
		double oneToScale = pixelWidthBNGmm / pixelWidthPhysicalmm;
		
		// Scale range of the WMS layer
		double[] minMaxScale = wmsl.getMinMaxScale();
			
		// A layer with no scale range is visible at every scale.
		if(minMaxScale != null)
		{
			// Both limits are inclusive, and the array is read as minimum then maximum.
			if(oneToScale < minMaxScale[0] || oneToScale > minMaxScale[1])
				return false;
		}
		
		// MinMax scale does not exist - assume visible at all scales
		return true;
	}

	/**
	 * Tag an annotation as a site investigation component
	 * @param a The annotation to tag
	 * @param csmComponentType Type of CSM component
	 */
	private void linkToModelComponent(Annotation a, String csmComponentType)
	{
		// Always passes false for the type change flag.
		linkAnnotationToModelComponent(a, csmComponentType, false);
	}
	
	/**
	 * Returns false when there are no phases, the user declines, no component is created, or the
	 * chosen phase has no CSM. A null phase from choosePhase skips tagging yet still returns true.
	 */
	private boolean linkAnnotationToModelComponent(Annotation a, String csmComponentType, Boolean typeChange)
	{
		// First get available CSM phases
		Set<Phase> phases = CSMManager.getSite().getPhases();
		
		if(phases.isEmpty())
		{
			JOptionPane.showMessageDialog(this, "There are no CSM phases in the project", "No Phases", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		else
		{
			Phase p;
			
			// Get the chosen model phase
			if(phases.size() > 1)
				p = choosePhase(phases);
			else
				p = (Phase) phases.toArray()[0];
			
			if(p != null && p.hasCSM())
			{
				int answer = JOptionPane.showConfirmDialog(controllingWindow, "Tag this annotation as a CSM component?", "Tag Annotation?", JOptionPane.YES_NO_OPTION);
				
				if(answer != JOptionPane.YES_OPTION)
					return false;
								
				// Create a CSM model component in the site model
				ModelComponent mc = ModelComponentFactory.getModelComponent(csmComponentType, controllingWindow, p, typeChange);
				
				if(mc == null)
					return false;
				
				a.getAuxiliaryAttributes().setAttributeValue("CSM_HANDLE", mc.getHandle());
				a.getAuxiliaryAttributes().setAttributeValue("CSM_TYPE", CSMManager.getModelComponentTypeAsString(mc));
			}
			// Phase chosen but it has no CSM
			else if(p != null)
			{
				JOptionPane.showMessageDialog(this, "There are no CSM phases in the project", "No Phases", JOptionPane.WARNING_MESSAGE);
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Choose a phase from the available CSM phases
	 * @param phases CSM phases
	 * @return Chosen phase
	 */
	private Phase choosePhase(Set<Phase> phases)
	{
		Object[] availablePhases = phases.toArray();
		Phase selectedPhase;
		List<Phase> ps = new ArrayList<Phase>();
		
		// Add only phases with a CSM
		for(Object o : availablePhases)
		{
			// Only phases with a CSM are offered.
			if(((Phase)o).hasCSM())
				ps.add((Phase)o);
		}
		
		if(ps.size() > 0)
		{
			// Returns null when the dialog is cancelled.
			selectedPhase = (Phase) JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), 
					  "Select Phase", 
					  "Select Phase", 
					  JOptionPane.QUESTION_MESSAGE, 
					  null, // no custom icon
					  ps.toArray(), // CSM Phases (using the Phase toString() method)
					  null); // default selection
		}
		else
		{
			JOptionPane.showMessageDialog(this, "There are no CSM phases in the project", "No Phases", JOptionPane.WARNING_MESSAGE);
			return null;
		}
		
		return selectedPhase;
	}

	/**
	 * The active layer must be a Phase, or the cast throws ClassCastException.
	 */
	private boolean linkShapeToModelComponent(FlexibleAttribution shape, String type)
	{
		Phase p = (Phase) controllingWindow.getActiveLayer().getLayer();
				
		if(ModelComponentFactory.csmModelExists(controllingWindow, p))
		{
			ModelComponent mc = ModelComponentFactory.getModelComponent(type, controllingWindow, p, false);

			// When no component is created, the shape is removed from the workspace rather than
			// left untagged.
			if(mc != null)
			{
				CSMManager.linkShapeToModelComponent(shape, mc);
				return true;
			}
			else
			{
				// Model not linked so remove
				if(shape instanceof MapShape)
					SessionWorkspace.removeShape((MapShape) shape);
				else if(shape instanceof PrimitiveShape)
				{
					SessionWorkspace.removePrimitiveShape((PrimitiveShape) shape);
					// Cleared so the panel no longer points at a removed shape.
					activePrimitiveShape = null;
				}
				
				return false;
			}
		}
		else
			return false;
	}
	
	public boolean setCSMComponent(FlexibleAttribution shape)
	{
		String type = "Unknown";
		boolean linked;
		
		// Tests run in this order and the first match wins. A shape matching none passes "Unknown"
		// on as the type.
		if(CSMManager.isSource(shape))
			type = "Source";
		else if(CSMManager.isReceptor(shape))
			type = "Receptor";
		else if(CSMManager.isPathway(shape))
			type = "Pathway";
		else if(CSMManager.isContaminant(shape))
			type = "Contaminant";
		
		linked = linkShapeToModelComponent(shape, type);
		
		return linked;
	}
	
	
	
	/***
	 * Create a copy of a layer
	 * @param selectedLayer The layer to create a copy of
	 * @return A copied layer
	 */
	public WindowLayer createNewLayer(FlexibleAttribution selectedLayer)
	{
		// The selected layer must be a MapShapeLayer, or the casts throw ClassCastException.
		WindowLayer wl = new WindowLayer();
		wl.setName(((MapShapeLayer)selectedLayer).getName());
		DrawableMapShapeLayer dmsl = DrawableMapShapeLayer.newInstance((MapShapeLayer) selectedLayer);
		wl.setType(7);
		dmsl.setName(((MapShapeLayer)selectedLayer).getName());

		wl.setLayer(dmsl);
		controllingWindow.getMapWindowConfiguration().insertLayer(wl);

		wl.setVisible(true);
		// The new layer is inserted, made visible and becomes the active layer.
		controllingWindow.setActiveLayer(wl);
		
		return wl;
	}
	
}
