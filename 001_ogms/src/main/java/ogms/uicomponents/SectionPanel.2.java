package ogms.uicomponents;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.Scrollable;
import ogms.api.image.GenericImage;
import ogms.context.SessionWorkspace;
import ogms.licensing.LicenseManager;
import ogms.renderers.DrawableSection;
import ogms.renderers.PolygonWZ;
import ogms.sitemodel.ModelComponentFactory;
import ogms.uicomponents.translate.PanelCoordinateTranslation;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.annotations.Annotation;
import uk.ac.draviren.squirrel.api.annotations.AnnotationCollection;
import uk.ac.draviren.squirrel.api.annotations.AnnotationsLibrary;
import uk.ac.draviren.squirrel.api.annotations.Arrow;
import uk.ac.draviren.squirrel.api.annotations.Callout;
import uk.ac.draviren.squirrel.api.annotations.Label;
import uk.ac.draviren.squirrel.api.annotations.Picture;
import uk.ac.draviren.squirrel.api.annotations.Shape;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.CorrelationLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.ProfileLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.ShapeLine;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.CrossSectionUtils;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.ProfileShapeLayer;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.modifier.ObjectModifier;
import uk.ac.draviren.squirrel.api.session.ProfileBoreholeLayer;
import uk.ac.draviren.squirrel.api.session.ProfileGeologyLayer;
import uk.ac.draviren.squirrel.api.session.ProfileWindowLayer;
import uk.ac.draviren.squirrel.api.session.SectionWindowConfiguration;
import uk.ac.draviren.squirrel.api.sitemodel.CSMManager;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;
import uk.ac.draviren.squirrel.api.sitemodel.Receptor;
import uk.ac.draviren.squirrel.api.style.Stylable;
import uk.ac.draviren.squirrel.api.util.geom.PixelTransformer;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;

/**
 * Panel in which the user creates and edits vector data and annotations for display in the section window.
 */

public class SectionPanel extends JPanel implements Scrollable, MouseMotionListener, MouseListener, KeyListener, ClockWatcher, PixelTransformer {

	// The window that controls this panel
	private SectionWindow controllingWindow=null;

	// The two data structures that control what goes on within this panel
	private CrossSection cs=null;
	/**
	 * The drawable state for the section: the active line, node, shape and hit testing.
	 */
	private DrawableSection ds=null;

	JPanel snappedConfirmPanel=null;

	/**
	 * Set on each double click. This method never resets it.
	 */
	private boolean doubleClick=false;

	private ProfileFloatingPalette palette = null;

	// The active label
	private Label activeLabel;

	// The active callout
	private Callout activeCallout;

	// have we clicked on a callout label (not the actual callout square)?
	private boolean dragCalloutByLabel=false;

	// The active picture
	private Picture activePicture;

	// The active arrow
	private Arrow activeArrow;

	// The active shape
	private Shape activeShape;

	// The start move position of the label
	private Point2D.Double startLabelDragPos=null;

	// The start move position of the callout
	private Point2D.Double startCalloutDragPos=null;

	// Is the picture moving?
	private boolean pictureMoving=false;

	// Is the picture resizing?
	private boolean pictureResizing=false;

	/**
	 * The annotation found by the last plain left click. It is replaced on every such click,
	 * including with null.
	 */
	private Annotation activeAnnotation;



	/**
	 * Mouse clicked handler.  Double clicks finish or edit lines, right clicks show popup menus and
	 * single left clicks draw, place annotations or select objects.
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		// Left clicks inside the floating palette go only to the palette and return before zoom
		// cancelling or drawing.
		if (palette!=null && paletteRequired()){
			if (e.getButton()==MouseEvent.BUTTON1) {
				if (palette.mouseInPalette(e)){
					palette.mouseClicked(e);
					return;
				}
			}
		}

		// Any click outside the palette ends zoom-in mode before the click is handled.
		if (controllingWindow.getDrawingModes().zoomIn()){
			controllingWindow.cancelZoomIn();
		}

		// Double-clicking
	    if (e.getClickCount()==2){

	    	// Only an exact double click gets here. Triple and longer clicks fall through both
	    	// branches and do nothing more. The flag is set here but never cleared in this method.
	    	doubleClick=true;

	    	// Ensure that if we've started dragging something it doesn't take place
	    	if (!controllingWindow.getDrawingModes().dragging() && (!controllingWindow.getDrawingModes().defaultMode() || ds.getActiveLine()!=null)){

	    		// If we're drawing a line  ....
	    		if (controllingWindow.getDrawingModes().newLine()){
	    			// If this is a phase, link the line to a model component
	    			if (controllingWindow.getActiveLayer().getLayer() instanceof Phase){
	    				// If linking to a model component fails, the unfinished shape is removed
	    				// and the pen cancelled. The early return skips the undo entry, so nothing
	    				// is left to undo.
	    				boolean success=linkShapeToModelComponent((FlexibleAttribution) ds.getActiveLine(), "Unknown");
	    				if (!success){
	    					cs.getCSMLayer().removeShape((ShapeLine) ds.getActiveLine());
	    					controllingWindow.cancelPen();
	    					return;
	    				}
	    			}

	    			controllingWindow.setCursor(controllingWindow.getDefaultCursor());
	    			// The undo entry is stacked before the line is forced left to right, then
	    			// polygons are refreshed and the line deactivated, in that order.
	    			stackUndoable("New Digitized Line");
	    			CrossSectionUtils.forceLineLeftToRight(ds.getActiveLine());
	    			// Profile lines do not take part in polygon building, so only other line types
	    			// trigger a polygon rebuild.
	    			boolean refreshPolygons=!(ds.getActiveLine() instanceof ProfileLine);
	    			refreshGraphics(refreshPolygons);
	    			ds.deactivateLine(true);

	    			if (ds.getActiveLine() instanceof CorrelationLine){
	    				controllingWindow.forceGeologyVisible();
	    			}
	    		}
	    		// If we're drawing polygons ... do pretty much the same
	    		else if (controllingWindow.getDrawingModes().polygonTool()){
	    			// If this is a phase, link the polygon to a model component
	    			if (controllingWindow.getActiveLayer().getLayer() instanceof Phase){
	    				boolean success=linkShapeToModelComponent((FlexibleAttribution) ds.getActiveLine(), "Unknown");
	    				if (!success){
	    					cs.getCSMLayer().removeShape((ShapeLine) ds.getActiveLine());
	    					controllingWindow.cancelPen();
	    					return;
	    				}
	    			}
	    			controllingWindow.setCursor(controllingWindow.getDefaultCursor());
	    			// Close the polygon by repeating the first vertex
	    			ds.appendNodeToActiveLine(new Point2D.Double(ds.getActiveLine().getFirstVertex().getW(), ds.getActiveLine().getFirstVertex().getZ()));

	    			stackUndoable("New Digitized Line");
	    			refreshGraphics(true);
	    		}
	    		// ... otherwise, check whether we're adding stuff to an existing line
	    		else{
	    			// Find anything that is in the active line - if so, delete it
	    			ds.findActiveLineNode(e.getX(), e.getY());
	    			// findActiveLineNode sets the active node. A double click on an existing
	    			// vertex deletes it, and a double click elsewhere on the active line inserts
	    			// one.
	    			if (ds.getActiveNode()!=null){
	    				ds.deleteLineNode(e.getX(), e.getY());
	    				stackUndoable("Delete Vertex");
	    				refreshGraphics(true);
	    				ObjectModifier.firstLineMod(ds.getActiveLine(),cs);
	    				SessionWorkspace.refreshTreePane();
	    			}
	    			// An active line but no node - insert a new vertex
	    			else if (ds.getActiveLine() != null){
	    				ds.insertLineNode(e.getX(), e.getY());
	    				stackUndoable("Add vertex");
	    				refreshGraphics(true);
	    				ObjectModifier.firstLineMod(ds.getActiveLine(),cs);
	    				SessionWorkspace.refreshTreePane();
	    			}
	    		}
	    	}
	    	// This runs after any double click while a pen mode is on, even when a drag blocked
	    	// the finishing step above.
	    	if (controllingWindow.getDrawingModes().polygonTool() || controllingWindow.getDrawingModes().newLine()){
          		controllingWindow.cancelPen();
          		palette.reset();
          	}
        }
	    else if (e.getClickCount()==1) {
	    	// If this is the 3rd mouse button ....
	    	if (e.getButton()==e.BUTTON3){
	    	  // The crossing section and borehole lookups run before findActiveLineNode, which may
	    	  // make a line active.
	    	  CrossSection crossingSection = ds.findCrossingSection(e.getX(),e.getY());

	    	  Borehole bh=null;
	    	  bh=ds.findBorehole(e.getX(), e.getY());
	    	  // If no borehole is under the cursor, a projected borehole at that point is used
	    	  // instead.
	    	  if (bh==null){
	    		  // NB not sure whether we should actually do this
	    		  bh=ds.findProjectedBorehole(e.getX(), e.getY());
	    	  }
	    	  // Only allow if visible layer - otherwise unvisible boreholes give this menu
	    	  if (bh!=null){
	    		  // The loop has no break, so any hidden borehole layer clears the match, even if
	    		  // another borehole layer is visible.
	    		  SectionWindowConfiguration swc = controllingWindow.getWindowConfiguration();
	    		  if (swc.hasLayers()){
	    			  for (ProfileWindowLayer pwl : swc.getLayers()){
	    				  if (pwl.getLayer() instanceof ProfileBoreholeLayer){
	    					  if (!pwl.isVisible()){
	    						  bh=null;
	    					  }
	    				  }
	    			  }
	    		  }
	    	  }
	    	  ds.findActiveLineNode(e.getX(), e.getY());

	    	  // if there is an active line then offer remove option
	    	  if (ds.getActiveLine()!=null){
	    		  // An active line takes precedence over every other right-click menu. The flag
	    		  // lets the line menu know a crossing section is also under the cursor.
	    		  showRClickLinePopup(e, crossingSection != null);
	    	  }
	    	  else if (crossingSection!=null || bh!=null){
		    	  // The crossing-section entries come before the borehole entries when both match.
		    	  List<JMenuItem> items = new ArrayList<JMenuItem>();
		    		if (crossingSection!=null){
		    			items.addAll(getRClickCrossingSectionPopupOptions(crossingSection));
		    		}
		    		if (bh!=null){
		    			items.addAll(getRClickBoreholePositionPopupOptions(bh));
		    		}
		    		JPopupMenu pm = new JPopupMenu();
		    		for (JMenuItem item : items){
		    			pm.add(item);
		    		}
		    		pm.show(this, e.getX(), e.getY());
	    	  }
	    	  else if (controllingWindow.getActiveLayer()!=null && controllingWindow.getActiveLayer().getLayer() instanceof ProfileGeologyLayer
	    			  && ds.findActivePolygon(e.getX(), e.getY())!=null){
	    		  // This is a second lookup of the same polygon, kept final so the menu listeners
	    		  // can use it.
	    		  final PolygonWZ pwz = ds.findActivePolygon(e.getX(), e.getY());
	    		  // Firstly, check whether this site is a professional version
	    		  if (LicenseManager.isProfessionalVersion()){
	    			  JMenu siteMenu=new JMenu("Site Investigation");
					  siteMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("site.gif")));

	    			  JMenuItem item1;
	    			  // If this rock is already classed as an aquifer, allow user to untag it
	    			  if (CSMManager.isTaggedInAquifer(pwz.getRockName())){
	    				  item1=new JMenuItem("Un-Tag as Aquifer?");
	    				  item1.setToolTipText("Untag rock type as an aquifer");
	    				  item1.addActionListener(new ActionListener(){
	    					  @Override
							public void actionPerformed(ActionEvent e){
	    						  CSMManager.untagRockAsAquifer(pwz.getRockName());
	    					  }
	    				  });
	    			  }
	    			  // Otherwise, allow user to tag it
	    			  else{
	    				  item1=new JMenuItem("Tag as Aquifer?");
	    				  item1.setToolTipText("Tag rock type as an aquifer");
	    				  item1.addActionListener(new ActionListener(){
	    					  @Override
							public void actionPerformed(ActionEvent e){
	    						  Receptor r=null;
	    						  Phase p=SessionWorkspace.choosePhase();
	    						  // If the phase chooser is cancelled, nothing is tagged.
	    						  if (p==null){
	    							  return;
	    						  }

	    						  // Tagging needs an existing model for the chosen phase and a
	    						  // Receptor component. If either is missing, the click does
	    						  // nothing.
	    						  if (ModelComponentFactory.csmModelExists(controllingWindow,p)){
	    							  r=(Receptor) ModelComponentFactory.getModelComponent("Receptor", controllingWindow, p,false);
	    							  if (r!=null){
	    								  int answer=JOptionPane.showConfirmDialog(controllingWindow, "Tag this rock unit as an aquifer", "Tag Aquifer?", JOptionPane.YES_NO_OPTION);
	    								  // YES_NO_OPTION dialogs return YES_OPTION, which has the
	    								  // same value as OK_OPTION, so only "Yes" goes on to tag
	    								  // the rock.
	    								  if (answer!=JOptionPane.OK_OPTION){
	    									  return;
	    								  }
	    								  if (!r.isAquifer()){
	    									  r.setAquifer(true);
	    								  }
	    								  // The rock code is stored in upper case whatever case
	    								  // the polygon's rock name uses.
	    								  r.addAquiferRockCode(pwz.getRockName().toUpperCase());
	    							  }
	    						  }
	    					  }
	    				  });
	    			  }
	    			  siteMenu.add(item1);

	    			  JPopupMenu pm = new JPopupMenu();
	    			  pm.add(siteMenu);
	    			  pm.show(this, e.getX(), e.getY());
	    		  }
	    	  }
	    	  else if (controllingWindow.getActiveLayer()!=null && (controllingWindow.getActiveLayer().getLayer() instanceof Phase
	    			  || controllingWindow.getActiveLayer().getLayer() instanceof ProfileShapeLayer)){
	    		  // An already active shape is reused. A hit test runs only when none is active.
	    		  if (ds.getActivePrimitiveShape()==null){
	    			  findActivePrimitiveShape(e.getX(), e.getY());
	    		  }
	    		  if (ds.getActivePrimitiveShape()!=null){
	    			  if (LicenseManager.isProfessionalVersion()){
		    			  JPopupMenu pm = new JPopupMenu();
		    			  if (controllingWindow.getActiveLayer()!=null
		    					&& controllingWindow.getActiveLayer().getLayer() instanceof Phase){
		    				  pm.add(buildSiteAssessmentMenu(ds.getActivePrimitiveShape()));
		    			  }
		    			  JMenuItem changeShapeCoordItem = new JMenuItem("Change Shape Co-ordinates");
		    			  changeShapeCoordItem.setToolTipText("Manually change the co-ordinates used for this shape");
		    			  changeShapeCoordItem.addActionListener(new ActionListener(){
		    				  @Override
							public void actionPerformed(ActionEvent e){
		    					  // Corners are rounded to whole units by adding 0.5 and
		    					  // truncating, so 12.5 becomes 13 and 12.4 becomes 12. Truncation
		    					  // goes toward zero, so -2.7 becomes -2.
		    					  int tlx = (int) (ds.getActivePrimitiveShape().getOrigin().getX()+0.5);
		    					  int tly = (int) (ds.getActivePrimitiveShape().getOrigin().getY()+0.5);
		    					  int brx;
		    					  int bry;
		    					  // If reading the current extent throws, the action is abandoned
		    					  // before the dialog opens.
		    					  try{
		    						  brx = (int) (ds.getActivePrimitiveShape().getOrigin().getX()+ds.getActivePrimitiveShape().getWidth()+0.5);
		    						  bry = (int) (ds.getActivePrimitiveShape().getOrigin().getY()+ds.getActivePrimitiveShape().getHeight()+0.5);
		    					  }
		    					  catch (Exception ex){
		    						  System.out.println("Problem getting shape co-ordinates");
		    						  return;
		    					  }
		    					  SpatialExtentPanel spe = new SpatialExtentPanel(tlx, tly, brx, bry);
		    					  // If all four values come back as zero, this is taken as a
		    					  // cancelled dialog and the shape is left unchanged.
		    					  if (spe.getTopLeftX()==0 && spe.getTopLeftY()==0 && spe.getBottomRightX()==0 && spe.getBottomRightY()==0){
		    						  return;
		    					  }
		    					  Coord tl = new Coord(spe.getTopLeftX(), spe.getTopLeftY());
		    					  Coord br = new Coord(spe.getBottomRightX(), spe.getBottomRightY());
		    					  // Size is taken from the two corners, for example top-left
		    					  // (10,20) and bottom-right (40,65) give width 30 and height 45.
		    					  // The corner order is not checked, so swapped corners give
		    					  // negative sizes.
		    					  double width = br.getX()-tl.getX();
		    					  double height = br.getY()-tl.getY();
		    					  ds.getActivePrimitiveShape().setOrigin(tl);
		    					  ds.getActivePrimitiveShape().setWidth(width);
		    					  ds.getActivePrimitiveShape().setHeight(height);
		    					  refreshGraphics(false);
		    				  }
		    			  });
		    			  pm.add(changeShapeCoordItem);

		    			  if (ds.getActivePrimitiveShape().isRectangle()){
		    				  JMenuItem attachImageItem = new JMenuItem("Associate/Disassociate Image");
		    				  attachImageItem.setToolTipText("Attach an image to this shape");
		    				  attachImageItem.addActionListener(new ActionListener(){
		    					  @Override
								public void actionPerformed(ActionEvent e){
		    						  // With no loaded images the menu item does nothing and no
		    						  // dialog opens.
		    						  if (SessionWorkspace.getLoadedImages()==null
		    								  || SessionWorkspace.getLoadedImages().size()<=0){
		    							  return;
		    						  }
		    						  ImageSelectionDialog isd = new ImageSelectionDialog(SessionWorkspace.getLoadedImages());
		    						  if (isd.getSelectedImage()!=null && isd.isAssociated()){
		    							  GenericImage gi = isd.getSelectedImage();
		    							  System.out.println("Image name = "+gi.getName());
		    							  ds.getActivePrimitiveShape().setImage(gi);
		    						  }
		    						  else if (isd.getSelectedImage()!=null && !isd.isAssociated()){
		    							  GenericImage gi = isd.getSelectedImage();
		    							  // The image is cleared only if the current image's name
		    							  // matches the selected one, ignoring case.
		    							  if (ds.getActivePrimitiveShape().getImage()!=null
		    									  && ds.getActivePrimitiveShape().getImage().getName().equalsIgnoreCase(gi.getName())){
		    								  ds.getActivePrimitiveShape().setImage(null);
		    							  }
		    						  }
		    						  refreshGraphics(false);
		    					  }
		    				  });
		    				  pm.add(attachImageItem);
		    			  }

		    			  // Shape-layer entries are appended last, after the site and co-ordinate
		    			  // items.
		    			  buildShapeLayerMenu(ds.getActivePrimitiveShape(), pm, e);
		    			  pm.show(this, e.getX(), e.getY());
	    			  }

	    		  }
	    		  else{
	    			  showDefaultPopup(e);
	    		  }
	    	  }

	    	  else if (controllingWindow.getActiveLayer()!=null && controllingWindow.getActiveLayer().getLayer() instanceof AnnotationCollection){
	    		  Annotation annotation=findActiveAnnotation(e.getX(), e.getY(), (AnnotationCollection) controllingWindow.getActiveLayer().getLayer());
	    		  if (annotation!=null){
	    			  showAnnotationPopupMenu(annotation, (AnnotationCollection) controllingWindow.getActiveLayer().getLayer(), e);
	    		  }
	    		  else{
	    			  showDefaultPopup(e);
	    		  }
	    	  }
	    	  else{
	    		  // Generic popup
	    		  showDefaultPopup(e);
	    	  }
	    	  // Every right-click branch ends with a plain redraw without a polygon rebuild.
	    	  refreshGraphics(false);
	    	}
	    	// ... otherwise ...
	    	else {
	    		// The active layer is read once here and reused by all the annotation steps below.
	    		ProfileWindowLayer al = controllingWindow.getActiveLayer();

	            	if (controllingWindow.getDrawingModes().polygonTool() || controllingWindow.getDrawingModes().newLine()){
	            		// This warning does not stop the click. The line or polygon node below is
	            		// still added when the pen modes are on.
	            		if (controllingWindow.getActiveLayer()==null
	            				|| (controllingWindow.getActiveLayer().getType().intValue()!=1001
	            						&& controllingWindow.getActiveLayer().getType().intValue()!=8
	            								&& controllingWindow.getActiveLayer().getType().intValue()!=7)){
				        	JOptionPane.showMessageDialog(this,
				    				"Please ensure a drawable layer is activated before trying to draw",
				    				"Select Drawing Layer", JOptionPane.WARNING_MESSAGE);

				        }

	            		// Newline mode
	            		if (controllingWindow.getDrawingModes().newLine()){
	            			System.out.println("new line mode.....");
	            			// The first click in new-line mode creates the line and makes the
	            			// new-line unit visible, so the line can be seen while drawing.
	            			if (ds.getActiveLine()==null){
	            			System.out.println("active line null");
		            			ds.addLine(e.getX(), e.getY());

								boolean isNewLineCodeVisible = controllingWindow.isUnitVisible(SessionWorkspace.getNewLineName());

								if (!isNewLineCodeVisible){
									controllingWindow.updateVisibilityOfLines(SessionWorkspace.getNewLineName(), true);
								}
	            			}
		        			// Each click is converted from panel pixels to W/Z section
		        			// co-ordinates using the current scaling and scope.
		        			Point2D.Double wzPos = PanelCoordinateTranslation.translatePanelXYToWZ(e.getX(), e.getY(),
		        			controllingWindow.getScaling(),controllingWindow.getScope());
		        			ds.appendNodeToActiveLine(wzPos);
			        		boolean refreshPolygons=!(ds.getActiveLine() instanceof ProfileLine);
			        		refreshGraphics(refreshPolygons);
	            		}
	            		// Polygon mode
	            		else if (controllingWindow.getDrawingModes().polygonTool()){
	            			if (ds.getActiveLine()==null){
		            			ds.addLine(e.getX(), e.getY());
	            			}
		        			Point2D.Double wzPos = PanelCoordinateTranslation.translatePanelXYToWZ(e.getX(), e.getY(),
		        			controllingWindow.getScaling(),controllingWindow.getScope());
		        			ds.appendNodeToActiveLine(wzPos);

			        		// Polygons are not rebuilt while a polygon is still open. The rebuild
			        		// happens when a double click closes it.
			        		refreshGraphics(false);
	            		}
	            	}

	            	boolean promptForCSM=false;

	            	// Prompt for CSM management when adding text boxes, pictures and shapes etc.
				    if (al!=null && al.getLayer() instanceof AnnotationCollection){
				    	AnnotationCollection ac = (AnnotationCollection)al.getLayer();
						String prompt=ac.getAuxiliaryAttributes().getAttributeValue("PROMPT_CSM_TAG");
					 	// The CSM prompt is used only when the site has at least one phase and the
					 	// layer attribute is "true" in any case.
					 	if (!(CSMManager.getSite().getPhases().isEmpty()) && prompt.equalsIgnoreCase("true")){
							promptForCSM=true;
					 	}
				    }

		        	if (controllingWindow.isLabelMode() && al!=null
		        			&& al.getLayer() instanceof AnnotationCollection){
		        		Point2D.Double wzPos = PanelCoordinateTranslation.translatePanelXYToWZ(e.getX(), e.getY(),
		        				controllingWindow.getScaling(),controllingWindow.getScope());
		        		PointXY editedPoint=new Coord(wzPos.getX(),wzPos.getY());

		        		if (editedPoint!=null){
		        			placeShape("Text Box.ghsp",true,(AnnotationCollection) al.getLayer(),editedPoint, promptForCSM);
		        		}
		        	}

		        	if (controllingWindow.isCalloutMode() && al!=null
		        			&& al.getLayer() instanceof AnnotationCollection){

		        		Point2D.Double wzPos = PanelCoordinateTranslation.translatePanelXYToWZ(e.getX(), e.getY(),
		        				controllingWindow.getScaling(),controllingWindow.getScope());
		        		PointXY editedPoint=new Coord(wzPos.getX(),wzPos.getY());

		        		if (editedPoint!=null){
		        			placeShape("Callout SW.ghsp",true,(AnnotationCollection) al.getLayer(),editedPoint, promptForCSM);
		        		}
		        	}

		        	if (controllingWindow.isArrowMode() && al!=null
		        			&& al.getLayer() instanceof AnnotationCollection){

		        		Point2D.Double wzPos = PanelCoordinateTranslation.translatePanelXYToWZ(e.getX(), e.getY(),
		        				controllingWindow.getScaling(),controllingWindow.getScope());
		        		PointXY editedPoint=new Coord(wzPos.getX(),wzPos.getY());

		        		if (editedPoint!=null){
		        			placeShape("Right Arrow.ghsp",false,(AnnotationCollection) al.getLayer(),editedPoint, promptForCSM);
		        		}
		        	}

                    // The user has placed the picture on the map - should create a picture object,
		        	// add it to the active annotation layer, and draw it.
	            	if (controllingWindow.isPictureMode() && al!=null
	            			&& al.getLayer() instanceof AnnotationCollection){

	            		Point2D.Double wzPos = PanelCoordinateTranslation.translatePanelXYToWZ(e.getX(), e.getY(),
	            				controllingWindow.getScaling(),controllingWindow.getScope());
	            		// The point where the anchor of the object was clicked
	            		PointXY editedPoint=new Coord(wzPos.getX(),wzPos.getY());

		        		if (editedPoint!=null){
		        			// Picture placement needs at least one vector graphic in the library.
		        			// Otherwise the click places nothing.
		        			if (AnnotationsLibrary.getVectorGraphics().size()>0){
		        				AnnotationCollection ac = (AnnotationCollection) al.getLayer();
		        				SelectPictureDialog spd = new SelectPictureDialog();
		        				Picture p = spd.getSelectedPicture();
		        				if (p!=null){
		        					p.setName(p.getVg().getName());
		        					p.setAnchorPoint(editedPoint.getX(), editedPoint.getY());

		        					// Set the scaling according to the value of the layer RESIZE_ON_ZOOM
									if (ac.getAttrValue("RESIZE_ON_ZOOM").equalsIgnoreCase("true")){
										// At 100% this needs to be 1!!!
										double xRatio=(1.0/getScale());
										double yRatio=(1.0/getScale());
										p.setScaleRatios(xRatio, yRatio);
									}

		        					// The link prompt runs before the picture is added. The
		        					// picture is added whether or not linking succeeds.
		        					if (promptForCSM){
		        						linkAnnotationToModelComponent(p, "Source",true);
		        					}
		        					ac.add(p);
		        				}
		        				refreshGraphics(false);
		        			}
		        		}
			        }

			    	if (!controllingWindow.isShapeMode() && al!=null
			    			&& al.getLayer() instanceof AnnotationCollection){

	            		Annotation annotation = findActiveAnnotation(e.getX(), e.getY(), (AnnotationCollection)al.getLayer());
	            		if (annotation!=null) {
	            			if (annotation instanceof Shape) {
	            				// A settings hit opens the dialog only on the shape that is
	            				// already active. The return skips the selection and lookups
	            				// below.
	            				if (annotation.equals(((AnnotationCollection)al.getLayer()).getActive())) {
	            					if (((Shape)annotation).isSettingsHit()) {
	            						ShapeSettingsDialog.newInstance((Shape)annotation, this);
	            						return;
	            					}
	            				}
	            			}
	            		}
	            	}

	            	if (!controllingWindow.isShapeMode()
	            			&& !controllingWindow.isLabelMode()
	            			&& al!=null
	            			&& al.getLayer() instanceof AnnotationCollection) {
	            		// Every such click replaces the active annotation and clears the
	            		// collection's selection. Only a Shape is made active again, so clicking
	            		// empty space deselects.
	            		activeAnnotation = findActiveAnnotation(e.getX(), e.getY(), (AnnotationCollection)al.getLayer());
	            		((AnnotationCollection)al.getLayer()).setActive(null);
	            		if (activeAnnotation instanceof Shape){
	            			Shape as = (Shape)activeAnnotation;
	            			activeShape = (Shape)activeAnnotation;
	            			((AnnotationCollection)al.getLayer()).setActive(activeAnnotation);
	            			SessionWorkspace.doFormatPaint(as);
	            		}
	            	}

	            	if (controllingWindow.isShapeMode() && al!=null
	            			&& al.getLayer() instanceof AnnotationCollection){
	            		Point2D.Double bngPos = PanelCoordinateTranslation.translatePanelXYToWZ(e.getX(), e.getY(),
	            				controllingWindow.getScaling(),controllingWindow.getScope());

	            		PointXY editedPoint=new Coord(bngPos.getX(),bngPos.getY());

		        		if (editedPoint!=null){
		        			if (AnnotationsLibrary.getShapes().size()>0){

		        				AnnotationCollection ac = (AnnotationCollection) al.getLayer();
		        				SelectShapeAnnotationDialog spd = new SelectShapeAnnotationDialog();
		        				Shape p = spd.getSelectedShape();
		        				if (p!=null){
		        					p.setName(p.getPath().getName());
		        					p.setAnchorPoint(editedPoint.getX(), editedPoint.getY());
		        					// The shape takes the layer's LAYER_SCALE value when it is
		        					// placed.
		        					String layerScale = ac.getAuxiliaryAttributes().getAttributeValue("LAYER_SCALE");
		        					p.getAuxiliaryAttributes().setAttributeValue("LAYER_SCALE", layerScale);
		        					// Unlike pictures, shapes are added before the link prompt, so
		        					// they stay in the layer even if linking fails.
		        					ac.add(p);

		        					boolean successfulLink=false;
		        					if (promptForCSM){
		        						successfulLink=linkAnnotationToModelComponent(p, "Source",true);
		        						if (successfulLink){
		        							// A linked shape drops its TEXT attribute, and the
		        							// text prompt below is skipped.
		        							p.getAuxiliaryAttributes().removeAuxiliaryAttribute("TEXT");
		        						}
		        					}

		        					if ((!promptForCSM || !successfulLink)
		        							&& (p.getAuxiliaryAttributes().getAttributeValue("NAME").contains("Text Box")
		        				        	|| p.getAuxiliaryAttributes().getAttributeValue("NAME").contains("Callout"))){
				        				String text=JOptionPane.showInputDialog("Add Text");
									 	// Cancelling the text prompt leaves the TEXT attribute as
									 	// it was.
									 	if (text!=null){
									 		p.getAuxiliaryAttributes().setAttributeValue("TEXT", text);
									 	}
				        			}

		        					// Text boxes lose their fill and line colours whatever the
		        					// template set.
		        					if (p.getAuxiliaryAttributes().getAttributeValue("NAME").contains("Text Box")){
		        						p.getAuxiliaryAttributes().removeAuxiliaryAttribute("FILL_COLOUR");
		        						p.getAuxiliaryAttributes().removeAuxiliaryAttribute("LINE_COLOUR");
		        					}

		        				}
		        				refreshGraphics(false);
		        			}
	            		}
	            	}

	            	// When not drawing, select a line or shape under the cursor
		        	if (!controllingWindow.getDrawingModes().penTool() && !controllingWindow.getDrawingModes().newLine()
		        			&& !controllingWindow.getDrawingModes().polygonTool() && controllingWindow.getActiveLayer()!=null
		        			&& !clickedOnSyleSettings(e)){
		        		// try to find a line which the user has clicked on
		        		ds.setActiveLine(ds.findWhichLine(e.getX(), e.getY()));
		        		// Even if no line activated, create the settings button anyway
		        		ds.createSettingsButton(new Point2D.Double(e.getX(),e.getY()));
		        		// If no line was activated, activate shape
		        		if (ds.getActiveLine() == null){
		        			// The settings button is created before the line check and removed
		        			// again when no line was hit. Only then is a primitive shape looked
		        			// for.
		        			ds.clearSettingsButton();
		        			findActivePrimitiveShape(e.getX(), e.getY());
		        		}
		        		// Format painting applies only to ShapeLine lines.
		        		if (ds.getActiveLine()!=null && ds.getActiveLine() instanceof ShapeLine){
		        			Stylable styable= (Stylable) ds.getActiveLine();
		        			SessionWorkspace.doFormatPaint(styable);
		        		}
		        		refreshGraphics(false);
		        	}

		        	// See if one of the labels has been clicked on
		        	if (al!=null && al.hasLayerData()
		        			&& al.getLayer() instanceof AnnotationCollection){
		        		// The label, callout, picture and arrow lookups all run, so one click can
		        		// set several of them.
		        		activeLabel=findActiveLabel(e.getX(), e.getY(), (AnnotationCollection) al.getLayer());
		        		if (activeLabel!=null){
		        			startLabelDragPos = new Point2D.Double(e.getX(),e.getY());
		        		}
		        		// If not, maybe we've clicked a callout?
		        		dragCalloutByLabel=false;
		        		// An anchor hit takes precedence over a label hit. The flag records which
		        		// one started the drag.
		        		Callout c=findActiveCalloutByAnchor(e.getX(), e.getY(),(AnnotationCollection) al.getLayer());
		        		if (c==null){
		        			c=findActiveCalloutByLabel(e.getX(), e.getY(),(AnnotationCollection) al.getLayer());
		        			if (c!=null){
		        				dragCalloutByLabel=true;
		        			}
		        		}
		        		activeCallout=c;
		        		System.out.println("Active callout? "+ (activeCallout!=null));
		        		if (activeCallout!=null){
		        			startCalloutDragPos = new Point2D.Double(e.getX(), e.getY());
		        		}
		        		// See if one of the pictures has been clicked on
		        		pictureMoving=false;
		        		pictureResizing=false;
		        		// A hit on the picture body means move. Only if there is none is a resize
		        		// handle tested.
		        		activePicture=findActivePicture(e.getX(), e.getY(), (AnnotationCollection) al.getLayer());
		        		if (activePicture!=null){
		        			pictureMoving=true;
		        		}
		        		if (activePicture==null){
		        			activePicture=findResizePicture(e.getX(), e.getY(), (AnnotationCollection) al.getLayer());
		        			if (activePicture!=null){
		        				pictureResizing=true;
		        			}
		        		}
		        		// See if one of the arrows has been clicked on
		        		activeArrow=findActiveArrow(e.getX(), e.getY(), (AnnotationCollection) al.getLayer());
		        	}

            }

	    	// This runs after every single click, left or right, hiding the confirm panel and
	    	// adding it to this panel again.
	    	if (snappedConfirmPanel!=null){
	  	    	snappedConfirmPanel.setVisible(false);
	  	    	add(snappedConfirmPanel);
	  		    refreshGraphics(false);
	    	}

	    }
	}

}
