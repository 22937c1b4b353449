package ogms.uicomponents;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.Scrollable;
import ogms.api.image.GeoregisteredImage;
import ogms.context.DrawableMapShapeLayer;
import ogms.context.PhysicalPropertyKeyedGrouping;
import ogms.context.SessionWorkspace;
import ogms.context.ShapeLayerManager;
import ogms.renderers.DrawableCropline;
import ogms.renderers.DrawableMapLine;
import ogms.renderers.DrawableMapPoint;
import ogms.renderers.DrawableMapShape;
import ogms.renderers.DrawableMappedFaultLine;
import ogms.renderers.MapObject;
import ogms.uicomponents.translate.PanelCoordinateTranslation;

import uk.ac.draviren.squirrel.api.annotations.Annotation;
import uk.ac.draviren.squirrel.api.annotations.AnnotationCollection;
import uk.ac.draviren.squirrel.api.annotations.AnnotationsLibrary;
import uk.ac.draviren.squirrel.api.annotations.Picture;
import uk.ac.draviren.squirrel.api.annotations.Shape;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.Cropline;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.MappedFault;
import uk.ac.draviren.squirrel.api.geometry.CompoundMapShapePolygon;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.CrossSectionUtils;
import uk.ac.draviren.squirrel.api.geometry.MapPoint;
import uk.ac.draviren.squirrel.api.geometry.MapPointLayer;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.MapShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.PrimitiveShape;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.metadata.references.BGSAccession;
import uk.ac.draviren.squirrel.api.properties.PhysicalPropertyMeasurement;
import uk.ac.draviren.squirrel.api.session.CrossSectionLayer;
import uk.ac.draviren.squirrel.api.session.Layerable;
import uk.ac.draviren.squirrel.api.session.WindowLayer;
import uk.ac.draviren.squirrel.api.sitemodel.CSMManager;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;
import uk.ac.draviren.squirrel.api.util.geom.PixelTransformer;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;

/**
 * Map view panel. A single mouseClicked handler dispatches on the palette, the mouse button, the
 * click count and the drawing mode.
 */
public class MapPanel extends JPanel implements Scrollable, MouseMotionListener,  MouseListener, KeyListener, ClockWatcher, PixelTransformer{
	
	
	private boolean propertiesVisible=true;
	
	private MapWindow controllingWindow=null;
	private MapContext mc=null;
	private List<MapObject> mapObjects = null;
	private MapObject active = null;
	private WZVertex detectedWPos=null;
	private boolean extendingSection = false;
	private boolean modifyingSection = false;
	private DrawableMapLine activeExtendingSectionObject=null;
	private GeoregisteredImage activeImage=null;
	private PrimitiveShape activePrimitiveShape=null;
	private MapPanel self;
	private FloatingPalette palette = null;
	private Shape activeShape;
	private Annotation activeAnnotation;
	
	
	@Override
	public void mouseClicked(MouseEvent e){
		// A point pick records the BNG position but does not return, so the click is still handled
		// below.
		if(controllingWindow.isPointPickMode()) {
			PointPicker pp = controllingWindow.getPointPicker();
			Point2D.Double bngPos = PanelCoordinateTranslation.translatePanelXYToBNG(e.getX(), e.getY(), controllingWindow.getScope(), controllingWindow.getScaling());
			pp.setXPickPoint(bngPos.getX());
			
			pp.setYPickPoint(bngPos.getY());
			
		}
		
		//if no palette, then will not do anything, otherwise if e isn't in palette nothing happens
		if(palette != null) {
			// Only left clicks inside the palette are consumed, and only while a palette is
			// required. Right clicks fall through to the map.
			if ((paletteRequired()) && (e.getButton() == MouseEvent.BUTTON1)) {
				if(palette.mouseInPalette(e)) {
					palette.mouseClicked(e);
					return;
				}
			}
		}
		
		WindowLayer activeLayer = controllingWindow.getActiveLayer();
		
		Layerable activeLayerable = null;
		if(activeLayer != null) {
			activeLayerable = activeLayer.getLayer();
		}				
			
		// Runs for every click the palette does not consume, before any button or mode handling.
		queryActiveLayer(e);
		
		
		// Right clicks only open menus or end a section, and they never reach the click-count
		// branches below. Hit tests run in a fixed priority: borehole, map point on the active
		// point layer, polygon in polygon chooser mode, map object, image, primitive shape,
		// annotation, then the general menu.
		if (e.getButton() == MouseEvent.BUTTON3){
			
			if (controllingWindow.getMapDrawingModes().isConstructingSection()){
			//finish making the section
				controllingWindow.finishSection();
				refreshGraphics();				
				return;
			}
			else{
				//Find if it's over a borehole
				Borehole bh = findWhichBorehole(e.getX(), e.getY());
				if (bh !=null){
					showBoreholeContextPopupMenu(bh,e);
					return;
				}
				
				if (activeLayerable != null && activeLayerable instanceof MapPointLayer){
					MapPointLayer layer = (MapPointLayer)activeLayerable;
					MapPoint p = this.findPointByScreenPosition(e.getX(), e.getY(), layer);
					if (p != null){
						showMapPointContextMenu(layer,p,e);
						return;
					}
				}
				
				BGSAccession acc = null;
				if (acc != null){
					System.out.println("Found an accession");
					showAccessionContextPopupMenu(acc,e);
				}
				else if (controllingWindow.getMapDrawingModes().polygonChooser()){
					CompoundMapShapePolygon cmp = findWhichPolygon(e.getX(), e.getY());
					if (cmp != null){
						showPolygonPickingMenu(cmp, e);
					}
				}
				else{
					detectedWPos = new WZVertex(-1.0,-1.0);
					//first of all, find if it's over a line or not
					MapObject mo = findWhichMapObject(e.getX(), e.getY());
					
					if (mo != null){
						
							if (mo instanceof DrawableMapLine){
							
								((DrawableMapLine)mo).getCrossSection();
							
								int selInd = ((DrawableMapLine)mo).getSelectedNodeIndex();
							
								// An index of -1 means no node is selected. Only a selected
								// borehole node gets the borehole menu; everything else gets the
								// section menu.
								if (selInd!=-1 && ((DrawableMapLine)mo).getCoordinates().get(selInd) instanceof Borehole){
									showBoreholeContextPopupMenu((Borehole)((DrawableMapLine)mo).getCoordinates().get(selInd),e);
								}

								else{
									//show the slice menu, if it hasn't hit a point on the slice
									showSectionContextPopupMenu((DrawableMapLine)mo, e);
								}
							}
							else if (mo instanceof DrawableCropline){
								Cropline cl = ((DrawableCropline)mo).getCropline();
								showCroplineContextPopupMenu(cl,e);
							}
							else
							if (mo  instanceof DrawableMappedFaultLine){
								MappedFault mf = ((DrawableMappedFaultLine)mo).getMappedFault();
								showFaultContextPopupMenu(mf, e);
							} else if (mo instanceof DrawableMapShape) {
								
								DrawableMapShape dms = (DrawableMapShape) mo;
								
								showShapeContextPopupMenu(dms, e);
								
							}
						
					}
					else{
						//Find if it's over an image
						findActiveImage(e.getX(),e.getY());
						if (activeImage != null){
							showImageMenu(e);
						}
						else{
							// The primitive shape menu opens only when this click hits the shape
							// that was already active. The field is cleared first so the search
							// reflects this click alone. Hitting a different shape leaves that new
							// shape active and shows no menu.
							if (activePrimitiveShape != null){
								PrimitiveShape ps = activePrimitiveShape;
								activePrimitiveShape = null;
								findActivePrimitiveShape(e.getX(), e.getY());
								if (activePrimitiveShape != null && activePrimitiveShape == ps){
									
									showPrimitiveShapePopupMenu(e);
								}
							}
							else if (activeLayerable != null && activeLayerable instanceof AnnotationCollection) {
								
								Annotation a = findActiveAnnotation(e.getX(), e.getY(), (AnnotationCollection)activeLayerable);
								
								if (a!=null){
									showAnnotationPopupMenu(a, (AnnotationCollection)activeLayerable, e);
								}
							}
							else{
						
								showContextMenu(e);
							}
						}
					}
				}
			}
		}
		else if(e.getClickCount()==2 ){
			if(controllingWindow.getMapDrawingModes().polylineTool()){
				//double click means it is the last node
				
				if (active instanceof DrawableCropline){
					// Croplines and faults are added to the context only once the line is finished
					// by the double click.
					controllingWindow.getContext().getCroplines().add(((DrawableCropline)active).getCropline());
				}
				else if (active instanceof DrawableMappedFaultLine){
					controllingWindow.getContext().getMappedFaults().add(((DrawableMappedFaultLine)active).getMappedFault());
				}
				
				
				
				if (active instanceof DrawableMapShape && controllingWindow.getActiveLayer().getLayer() instanceof Phase){
					
					setCSMComponent (((DrawableMapShape)active).getShape());	
					
				}	
				
				if(active instanceof DrawableMapShape){
					
					
					// The last node is moved to the click position, with snapping applied unless
					// Ctrl is held. A snapped end turns the shape into a polygon and drops the
					// selection.
					active.setActiveNode((PointXY) active.getCoordinates().get(active.getCoordinates().size()-1));
					boolean snapped = active.moveActiveNode(e.getX(),e.getY(),!e.isControlDown());
					if (snapped){
						if(active!=null){
							
							if (active instanceof DrawableMapShape){
								
								
								convertShapeToPolygon(((DrawableMapShape)active).getShape());
							}
							
							active.setActive(false);
							setActiveObject(null);
						}
					}
					else if (controllingWindow.getActiveLayer().getLayer() instanceof DrawableMapShapeLayer && 
							active instanceof DrawableMapShape){
						DrawableMapShapeLayer dmsl = (DrawableMapShapeLayer)controllingWindow.getActiveLayer().getLayer();
						MapShape activeMS = ((DrawableMapShape)active).getShape();
						
						// When the end is joined onto another line in the layer, the shape being
						// drawn is removed from the workspace.
						if (((DrawableMapShape)active).findAndJoinLine(e.getX(),e.getY(), dmsl)){
							//Joined two MapShapes together
							SessionWorkspace.removeShape(activeMS);
							
							
						}
					}
				
				}
				
				setAffectedSectionFlag(active);
				active.setActive(false);
				
				setActiveObject(null);
				// activeLayerable was captured at the start of the click, so a finished line on a
				// cross-section layer becomes a new cross-section there.
				if (activeLayerable instanceof CrossSectionLayer){
					CrossSectionLayer csl = (CrossSectionLayer)activeLayerable;
					createNewCrossSection(csl);
				}
				
				refreshGraphics();
			}
			else if (controllingWindow.getMapDrawingModes().polygonTool()){
				// if not, double click means it is the last node
				// so end o polygon - line by putting first node in at end
				
				Point2D.Double firstNode = new Point2D.Double(((PointXY)active.getCoordinates().get(0)).getX(), ((PointXY)active.getCoordinates().get(0)).getY());
				active.addNode(firstNode, 0);

				if (active instanceof DrawableMapShape && controllingWindow.getActiveLayer().getLayer() instanceof Phase){
					
					setCSMComponent (((DrawableMapShape)active).getShape());	
					
				}	
 				

				setAffectedSectionFlag(active);

				active.setActive(false);
				setActiveObject(null);
				
		
				refreshGraphics();				
				
			}
			else if (!controllingWindow.getMapDrawingModes().dragging() && (!controllingWindow.getMapDrawingModes().defaultMode() || active!=null)){
				findActiveLineNode(e.getX(),e.getY());
				if(active!=null){
					if (controllingWindow.getActiveLayer().getLayer() instanceof DrawableMapShapeLayer) {
						stackUndoable(((DrawableMapShapeLayer)controllingWindow.getActiveLayer().getLayer()).getParentLayer(),"Deleting/inserting node");
					}
					else if (controllingWindow.getActiveLayer().getLayer() instanceof Phase){
						stackUndoable(ShapeLayerManager.getCSMLayer(),"Deleting/inserting node");
					}
					
					// With a node under the cursor the double click deletes it; otherwise a node
					// is inserted at the click.
					if (active.getActiveNode()!=null) {
						active.deleteNode(e.getX(),e.getY());	
					}
					else {
						
						active.insertNode(e.getX(),e.getY());
					}
					
					setAffectedSectionFlag(active);
					
					refreshGraphics();
				}
			}
		}
		
		else if (e.getClickCount() == 1){
			
			if (controllingWindow.isLocaMode() && activeLayerable != null && (activeLayerable instanceof BoreholeDataset || activeLayerable instanceof MapPointLayer)){
				Point2D.Double bngPos;
				// Ctrl lets the user type a coordinate for map point layers only; boreholes always
				// use the clicked position. Cancelling the dialog keeps the clicked position.
				if (e.isControlDown() && !(activeLayerable instanceof BoreholeDataset)){
					bngPos = PanelCoordinateTranslation.translatePanelXYToBNG(e.getX(), e.getY(), controllingWindow.getScope(), controllingWindow.getScaling());
					PointXY mousePosition = new Coord(bngPos.getX(), bngPos.getY());
					PointXY inputPoint = new CoordinateInputDialog(mousePosition,"Enter Coordinate",SessionWorkspace.getMainWindow(),true).getCoordinate();
					
					if(inputPoint!= null) bngPos = new Point2D.Double(inputPoint.getX(), inputPoint.getY());
				}
				else bngPos = PanelCoordinateTranslation.translatePanelXYToBNG(e.getX(), e.getY(), controllingWindow.getScope(), controllingWindow.getScaling());
				
				
				
				PointXY editedPoint = new Coord(bngPos.getX(), bngPos.getY());
				if (editedPoint != null){
					if (activeLayerable instanceof BoreholeDataset){
						BoreholeDataset bds = (BoreholeDataset)activeLayerable;
						SessionWorkspace.createNewBorehole(editedPoint, bds);
					}
					else {
						MapPointLayer layer = (MapPointLayer)activeLayerable;
						MapPoint p = new MapPoint(editedPoint);
						
						//Stack undoable action
						stackUndoable(layer,"Add Point");
						
						layer.addMapPoint(p);
					}
					refreshGraphics();
				}
				refreshGraphics();
			}
			
		    // The CSM link prompt is offered only when the collection's PROMPT_CSM_TAG is "true"
		    // in any case and the site has at least one phase. Undo is stacked for every single
		    // click on an annotation collection, before knowing whether anything is added.
		    boolean promptForCSM=false;
		    
			if (activeLayerable != null && activeLayerable instanceof AnnotationCollection){
				
				//Stack undoable action
				stackUndoable((AnnotationCollection)activeLayerable,"Add annotation");
				
			
				String prompt = ((AnnotationCollection)activeLayerable).getAuxiliaryAttributes().getAttributeValue("PROMPT_CSM_TAG");
				
			    if (!CSMManager.getSite().getPhases().isEmpty() && prompt.equalsIgnoreCase("true"))
			        promptForCSM = true;
			}
		    
		
			if (controllingWindow.isLabelMode() && activeLayerable != null && activeLayerable instanceof AnnotationCollection){
				Point2D.Double bngPos = PanelCoordinateTranslation.translatePanelXYToBNG(e.getX(), e.getY(), controllingWindow.getScope(), controllingWindow.getScaling());
				PointXY editedPoint = new Coord(bngPos.getX(), bngPos.getY());
				if (editedPoint != null){
					placeShape("Text Box.ghsp",true,(AnnotationCollection)activeLayerable, editedPoint,promptForCSM);
				}
			}
			
			if (controllingWindow.isCalloutMode() && activeLayerable != null && activeLayerable instanceof AnnotationCollection){
	
				Point2D.Double bngPos = PanelCoordinateTranslation.translatePanelXYToBNG(e.getX(), e.getY(), controllingWindow.getScope(), controllingWindow.getScaling());
				PointXY editedPoint = new Coord(bngPos.getX(), bngPos.getY());
				if (editedPoint != null){
					placeShape("Callout SW.ghsp",true,(AnnotationCollection)activeLayerable, editedPoint,promptForCSM);
				}
			}
			
			if (controllingWindow.isArrowMode() && activeLayerable != null && activeLayerable instanceof AnnotationCollection){
				
				
				Point2D.Double bngPos = PanelCoordinateTranslation.translatePanelXYToBNG(e.getX(), e.getY(), controllingWindow.getScope(), controllingWindow.getScaling());
				PointXY editedPoint = new Coord(bngPos.getX(), bngPos.getY());
				if (editedPoint != null){
					placeShape("Left Arrow.ghsp",false,(AnnotationCollection)activeLayerable, editedPoint,promptForCSM);
				}
			}
			
			if (controllingWindow.isPictureMode() && activeLayerable != null && activeLayerable instanceof AnnotationCollection){
	
				
				Point2D.Double bngPos = PanelCoordinateTranslation.translatePanelXYToBNG(e.getX(), e.getY(), controllingWindow.getScope(), controllingWindow.getScaling());
				PointXY editedPoint = new Coord(bngPos.getX(), bngPos.getY());
			
				if (editedPoint != null && AnnotationsLibrary.getVectorGraphics().size() > 0 ){
			
					AnnotationCollection ac = (AnnotationCollection)activeLayerable;
					
					SelectPictureDialog spd = new SelectPictureDialog();
					
					Picture p = spd.getSelectedPicture();
					
					if (p != null){
					
						p.setName(p.getVg().getName());
					
						p.setAnchorPoint(editedPoint.getX(),editedPoint.getY());
						
						// Pictures on a collection that resizes on zoom get the inverse of the
						// current scale, so a scale of 2.0 gives ratios of 0.5 on both axes.
						if (ac.getAttrValue("RESIZE_ON_ZOOM").equalsIgnoreCase("true")) {
							
							double xRatio = 1.0/this.getScale();
							double yRatio = 1.0/this.getScale();
							
							
							p.setScaleRatios(xRatio,yRatio);
							
							
						}
						
						ac.add(p);
				
						if (promptForCSM) {
							linkAnnotationToModelComponent(p,"Source",true);
						}
					}
					
					refreshGraphics();
				}
				
				
			}
			
			if (!controllingWindow.isShapeMode() && activeLayerable != null && activeLayerable instanceof AnnotationCollection) {
				
				Annotation a = findActiveAnnotation(e.getX(), e.getY(), (AnnotationCollection)activeLayerable);
				
				// The settings button is honoured only on the collection's active shape. Opening
				// the dialog returns at once, skipping the rest of the click, including the final
				// repaint.
				if(a!=null && a instanceof Shape && a.equals(((AnnotationCollection)activeLayerable).getActive())) {
					
					Shape as = (Shape) a;
					
					if(as.isSettingsHit()) {
						//Show dialog explaining settings button
						ShapeSettingsDialog.newInstance((Shape)a,this);
						return;
					}
					
				}
				
				
			}
			
			if (!controllingWindow.isShapeMode() && !controllingWindow.isLabelMode() && activeLayerable != null && activeLayerable instanceof AnnotationCollection
					 ) {
				
				// The collection's active annotation is cleared first, so a click on empty space
				// or on a non-Shape annotation leaves nothing active.
				activeAnnotation = findActiveAnnotation(e.getX(), e.getY(), (AnnotationCollection)activeLayerable);
				
				((AnnotationCollection)activeLayerable).setActive(null);
				
				if (activeAnnotation instanceof Shape) {
					Shape as = (Shape) activeAnnotation;
					
					activeShape = as;
					(((AnnotationCollection)activeLayerable)).setActive(activeAnnotation);
					
					SessionWorkspace.doFormatPaint(as);
				} 
				
			}
			
			if (controllingWindow.isShapeMode() && activeLayerable != null && activeLayerable instanceof AnnotationCollection){
	
				
				Point2D.Double bngPos = PanelCoordinateTranslation.translatePanelXYToBNG(e.getX(), e.getY(), controllingWindow.getScope(), controllingWindow.getScaling());
				
				
				PointXY editedPoint = new Coord(bngPos.getX(), bngPos.getY());
			
				if (editedPoint != null && AnnotationsLibrary.getShapes().size() > 0 ){
			
					AnnotationCollection ac = (AnnotationCollection)activeLayerable;
					
					SelectShapeAnnotationDialog spd = new SelectShapeAnnotationDialog();
					
					Shape p = spd.getSelectedShape();
					
					if (p != null){
					
						p.setName(p.getPath().getName());
					
						p.setAnchorPoint(editedPoint.getX(),editedPoint.getY());
						
						//Inherit scale of collection
						String layerScale = ac.getAuxiliaryAttributes().getAttributeValue("LAYER_SCALE");
						
						p.getAuxiliaryAttributes().setAttributeValue("LAYER_SCALE", layerScale);
						
						
						ac.add(p);
						boolean successfulLink = false;
						// A successful link to a model component drops the TEXT attribute. Text
						// boxes and callouts prompt for text only when no link was made, and a
						// cancelled prompt leaves TEXT untouched.
						if (promptForCSM) {
							successfulLink = linkAnnotationToModelComponent(p,"Source",true);
							
							if (successfulLink){
								p.getAuxiliaryAttributes().removeAuxiliaryAttribute("TEXT");
							}
						}
						
						if ((!promptForCSM || !successfulLink) && (
								(p.getAuxiliaryAttributes().getAttributeValue("NAME").contains("Text Box")
										
										|| p.getAuxiliaryAttributes().getAttributeValue("NAME").contains("Callout")))){
							String text = JOptionPane.showInputDialog("Add Text");
							
							if (text != null){
								p.getAuxiliaryAttributes().setAttributeValue("TEXT",text);
							}
						}
						
						// Text boxes lose their fill and line colours once placed.
						if (p.getAuxiliaryAttributes().getAttributeValue("NAME").contains("Text Box")) {
							p.getAuxiliaryAttributes().removeAuxiliaryAttribute("FILL_COLOUR");
							p.getAuxiliaryAttributes().removeAuxiliaryAttribute("LINE_COLOUR");
							
						}
						
					}
					
					refreshGraphics();
				}
				
				
			}
			
			clearActivePrimitiveShape();
		
			if (e.getButton()==3){
				if(active!=null){
					int answer = JOptionPane.showConfirmDialog(null, "Would you like to delete this line", "Delete line", JOptionPane.YES_NO_OPTION);
					if (answer==JOptionPane.YES_OPTION){
						if(active instanceof DrawableCropline){
							Cropline c = ((DrawableCropline)active).getCropline();
							c.getGeoObjectModifications().setDeleted(true);
						}
						else if(active instanceof DrawableMapLine){
							CrossSection cs = ((DrawableMapLine)active).getCrossSection();
							cs.getGeoObjectModifications().setDeleted(true);
						}
						mapObjects.remove(active);
						refreshGraphics();
					}
				}			
			}		
			else if (active!=null && controllingWindow.getMapDrawingModes().sidePicking()){
				System.out.println("Side pick!");
			
				if (active instanceof DrawableCropline){
					Point2D.Double bngPos = PanelCoordinateTranslation.translatePanelXYToBNG(e.getX(), e.getY(), controllingWindow.getScope(), controllingWindow.getScaling());
					attachSideToActiveCropline(bngPos,((DrawableCropline)active).getCropline());
				}
				else if (active instanceof DrawableMapShape){
					Point2D.Double bngPos = PanelCoordinateTranslation.translatePanelXYToBNG(e.getX(), e.getY(), controllingWindow.getScope(), controllingWindow.getScaling());
					attachSideToActiveMapShape(bngPos,((DrawableMapShape)active).getShape());
				}
				
				controllingWindow.getMapDrawingModes().setDefaultMode();
				
				if(palette != null) {
					palette.toggleOff();
				}
				
					
				
			}
			
			else if (controllingWindow.getMapDrawingModes().polylineTool()){
				// The line is created on the first click of the tool, and every click after that
				// appends a node.
				if (active== null){
					createNewLine();					
				}
				appendNodeToActiveLine(e);

				refreshGraphics();
			}
			
			else if (controllingWindow.getMapDrawingModes().polygonTool()){
				if (active== null){
					createNewLine();
				}
				appendNodeToActiveLine(e.getX(),e.getY());

				refreshGraphics();
			}
			else if (controllingWindow.getMapDrawingModes().defaultMode() && (controllingWindow.getMapDrawingModes().isConstructingSection() || extendingSection || modifyingSection)){
				
				// extendIndex comes from the extending object but is forced to -1 when modifying.
				// Both flags are cleared before the section changes, so the next click starts
				// fresh.
				if (extendingSection || modifyingSection){
					setCursor(controllingWindow.getDefaultCursor());
				}
				//Since we know that there is a crossection under construction
				//and that an extension (at some point) has taken place,
				//then we know that an additional point has been added.
				
				//extending section mode = mapobject list{0..n} - 1
				int extendIndex = -1;
				
				if (activeExtendingSectionObject != null){
					extendIndex = activeExtendingSectionObject.getSelectedExtendIndex();
					if (modifyingSection){
						extendIndex = -1;
					}
				}
				
				
				extendingSection=false;
				modifyingSection=false;
				CrossSection cs = controllingWindow.getCrossSectionUnderConstruction();
				if (cs != null){
					Point2D.Double newPosition = PanelCoordinateTranslation.translatePanelXYToBNG(e.getX(), e.getY(), controllingWindow.getScope(), controllingWindow.getScaling());
				
					Borehole selectedBorehole = findWhichBorehole(e.getX(), e.getY());
					if(selectedBorehole==null){
						PointXY pxy=new Coord(newPosition.x, newPosition.y);
					
						if(e.isControlDown()){
							PointXY editedPoint = new CoordinateInputDialog(pxy,"Add Coordinate",SessionWorkspace.getMainWindow(),true).getCoordinate();
						
							if(editedPoint!=null){
								pxy.setX(editedPoint.getX());
								pxy.setY(editedPoint.getY());
							}
						}		
					
						if (controllingWindow.getMapDrawingModes().isConstructingSection()){
							cs.getMapLine().addCoordinate(pxy.getX(), pxy.getY());
						}
						else if (activeExtendingSectionObject != null){
							// Inserting a position ends the extension: the extending object and
							// the section under construction are both cleared.
							CrossSectionUtils.insertNewPosition(cs, pxy, extendIndex,activeExtendingSectionObject.getSelectedSegmentIndex(),SessionWorkspace.getModelCap(), SessionWorkspace.getMaxProfileNodes());
							checkForOpenSectionWindows(cs);
						
							activeExtendingSectionObject = null;
							controllingWindow.setCrossSectionUnderConstruction(null);
						
							CrossSectionUtils.generateMapIntersects(SessionWorkspace.getCrossSections(), SessionWorkspace.getShapes());
						}
						
						


					}
					else{
						// The borehole itself is used as the section position unless Ctrl is held.
						// With Ctrl, a fresh Coord at the click position is edited instead, so the
						// dialog never changes the borehole's own coordinates.
						PointXY bhPt = selectedBorehole;
						if (e.isControlDown()){
							bhPt = new Coord(newPosition.x, newPosition.y);
							PointXY editedPoint = new CoordinateInputDialog(bhPt,"Add Coordinate",SessionWorkspace.getMainWindow(),true).getCoordinate();
							if(editedPoint!=null){
								bhPt.setX(editedPoint.getX());
								bhPt.setY(editedPoint.getY());
							}
						}
						if (controllingWindow.getMapDrawingModes().isConstructingSection()){
							cs.getMapLine().addPosition(bhPt);
						}
						else if (activeExtendingSectionObject != null){
							
							CrossSectionUtils.insertNewPosition(cs, bhPt, extendIndex,activeExtendingSectionObject.getSelectedSegmentIndex(),SessionWorkspace.getModelCap(), SessionWorkspace.getMaxProfileNodes());
							checkForOpenSectionWindows(cs);
							activeExtendingSectionObject = null;
							controllingWindow.setCrossSectionUnderConstruction(null);
						}
					}
				}
			}
			else{
			
				// The settings button on the active shape works only in the professional edition.
				// It returns before any selection logic, so clicking it never changes the
				// selection.
				if (active != null && active instanceof DrawableMapShape && ((DrawableMapShape)active).detectSettingsButtonClick(new Point2D.Double(e.getX(), e.getY()))) {
					
					if (!SessionWorkspace.isProfessionalEdition()) {
						SessionWorkspace.promptProfessionalOnly(null);
						return;
					}
					
					//Select current layer to do stacking
					//Only interested in drawables layers and phases for style control
			
					MapShapeLayer msl =  null;
					
					if (controllingWindow.getActiveLayer().getLayer() instanceof DrawableMapShapeLayer ) {
						msl = ((DrawableMapShapeLayer)controllingWindow.getActiveLayer().getLayer()).getParentLayer();
						stackUndoable(msl,"Style shape");
					}
					else if (controllingWindow.getActiveLayer().getLayer() instanceof Phase) {
						//Do nothing at the moment
					}
					
					//Show styling dialog
					new StylingDialog(self, ((DrawableMapShape)active).getShape());
					
	
					return;
				}
				
				// Clicking a shape applies the current format paint to it. Cross-section lines are
				// never selected by a single click here.
				MapObject selected = findWhichMapObject(e.getX(),e.getY());
			
				//Handle MapShape settings
				if (selected != null && selected instanceof DrawableMapShape){
					DrawableMapShape dms = (DrawableMapShape)selected;
					MapShape ms = dms.getShape();
					if (ms != null){
						SessionWorkspace.doFormatPaint(ms);
					}
				}
				
				if (selected == null && active!=null && active instanceof DrawableMapShape){
					
					((DrawableMapShape)active).clearSettingsButton();
				}
				
				if (selected != null && !(selected instanceof DrawableMapLine)){
				
					
					if (active != null){
						active.setActive(false);
					}
					// Clicking the already selected point again clears the selection.
					if (selected instanceof DrawableMapPoint && active instanceof DrawableMapPoint && ((DrawableMapPoint)selected).getPoint().equals(((DrawableMapPoint)active).getPoint())){
						//clicked on same point as selected, unselect
						setActiveObject(null);
					}
					else{
						
						selected.setActive(true);
						setActiveObject(selected);
						if (active instanceof DrawableMapShape) {
							
							Point2D.Double p1 = new Point2D.Double(e.getX(), e.getY());
							((DrawableMapShape)active).createSettingsButton(p1);
							
							
						}
					}
					
				}
				else{
				
					if(active!=null){
						if (active instanceof DrawableMapShape) {
							
							
							((DrawableMapShape)active).clearSettingsButton();
						}
						active.setActive(false);	
						setActiveObject(null);
					}
					if (propertiesVisible && SessionWorkspace.getPhysicalPropertiesManager()!= null){
						int hitCount=0;
						String propReport="Property records"+System.getProperty("line.separator");
						Point2D.Double mapPos = PanelCoordinateTranslation.translatePanelXYToBNG(e.getX(), e.getY(), controllingWindow.getScope(), controllingWindow.getScaling());
						ArrayList<PropertyPanel> propPanels = new ArrayList<PropertyPanel>();
						for (PhysicalPropertyKeyedGrouping group : mc.getVisiblePhysicalPropertiesGroups()){
							for (PhysicalPropertyMeasurement pbr : group){
								
							
								double deltaX = Math.abs(mapPos.x-pbr.getX());
								double deltaY = Math.abs(mapPos.y-pbr.getY());
							
								// A record counts as a hit when it lies less than 2 map units away
								// on each axis, which makes a square box rather than a circle.
								// With the click at (100, 200), a record at (101.5, 198.5) is a
								// hit and one at (102, 200) is not, because deltaX is 2 and not
								// below it.
								if (deltaX < 2 && deltaY < 2){
									hitCount+=1;
									propReport+=pbr.toString()+System.getProperty("line.separator");
									PropertyPanel pd = new PropertyPanel(pbr);
									propPanels.add(pd);
								}
							}
						}
						
						if (hitCount > 0){
							PropertyDialog pd = new PropertyDialog();
							for (PropertyPanel pp : propPanels) {
								pd.addPropertyPanel(pp);
							}
							pd.setVisible(true);
						}
					}
				}
			
				// With nothing selected, a primitive shape under the cursor becomes active. If
				// there is none, the drawing mode returns to default.
				if(active==null){
					findActivePrimitiveShape(e.getX(), e.getY());
				}
				
			
				if (activePrimitiveShape==null && active==null){
					controllingWindow.getMapDrawingModes().setDefaultMode();
				}
			}			
		}
		
		// Every path that does not return early ends with a repaint.
		refreshGraphics();
	}
	
};
