package ogms.uicomponents;

import com.qoppa.pdfWriter.PDFDocument;
import com.qoppa.pdfWriter.PDFPage;
import java.awt.Graphics2D;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.Scrollable;
import ogms.context.SessionWorkspace;
import ogms.context.ShapeLayerManager;
import ogms.licensing.LicenseManager;
import ogms.renderers.DrawablePrimitiveShape;
import ogms.renderers.DrawableSection;
import ogms.sitemodel.ModelComponentFactory;
import ogms.uicomponents.translate.PanelCoordinateTranslation;

import uk.ac.draviren.squirrel.api.annotations.Annotation;
import uk.ac.draviren.squirrel.api.annotations.AnnotationCollection;
import uk.ac.draviren.squirrel.api.annotations.Arrow;
import uk.ac.draviren.squirrel.api.annotations.Callout;
import uk.ac.draviren.squirrel.api.annotations.Label;
import uk.ac.draviren.squirrel.api.annotations.Picture;
import uk.ac.draviren.squirrel.api.annotations.Shape;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.ShapeLine;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.PrimitiveShape;
import uk.ac.draviren.squirrel.api.geometry.ProfileShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.session.ProfileGeologyLayer;
import uk.ac.draviren.squirrel.api.session.ProfileLayerable;
import uk.ac.draviren.squirrel.api.session.ProfileWindowLayer;
import uk.ac.draviren.squirrel.api.session.TerrainProfileLayer;
import uk.ac.draviren.squirrel.api.sitemodel.CSMManager;
import uk.ac.draviren.squirrel.api.sitemodel.ModelComponent;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;
import uk.ac.draviren.squirrel.api.util.geom.PixelTransformer;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;

/**
 * Draws one cross-section and turns mouse and key input into edits of its shapes and annotations.
 * The panel passes itself as the pixel transformer for annotation hit tests.
 */
public class SectionPanel extends JPanel implements Scrollable, MouseMotionListener, MouseListener, KeyListener,
												ClockWatcher, PixelTransformer{

	private SectionWindow controllingWindow = null;
	private CrossSection cs = null;
	private DrawableSection ds = null;
	private Point2D.Double previousMouse = null;
	private Point2D.Double penStart = null;
	private Point2D.Double topLeftScreen = null;
	private Point2D.Double bottomRightScreen = null;
	private int sliderPosition = -1;
	private ProfileFloatingPalette palette = null;
	
	
	//Findactive section for primitive shapes
	
	public void findActivePrimitiveShape(int mx, int my){
		ProfileWindowLayer activeLayer = controllingWindow.getActiveLayer();
		if (activeLayer == null) return;
		ProfileLayerable layerable = controllingWindow.getActiveLayer().getLayer();
		if (layerable == null) return;
		if (layerable instanceof ProfileShapeLayer || layerable instanceof Phase)
		{
			ProfileShapeLayer psl = null;
			if (layerable instanceof ProfileShapeLayer) psl = (ProfileShapeLayer)layerable;
			else if (layerable instanceof Phase) psl = cs.getCSMLayer();
			if (psl == null || psl.hasPrimitiveShapes() == false) return;
			for (PrimitiveShape shape : psl.getPrimitiveShapes()){
				if (ds.getDrawablePrimitiveShapes() != null){
					for (DrawablePrimitiveShape dps : ds.getDrawablePrimitiveShapes()){
						if (dps.getPrimitiveShape() == shape) {
							ds.setActivePrimitiveShape(dps.touchingPrimitiveShapeBoundary(mx, my, controllingWindow));
							// Each matching shape overwrites the active shape with its hit result.
							// Only a non-null result stops the search, so a miss on the last match
							// leaves that miss in place.
							if (ds.getActivePrimitiveShape() != null) return;
						}
					}
				}
			}
		}
	}
	
	
	public void setPrimitiveShapeDrawingMode(int mx, int my){
		if (ds.getActivePrimitiveShape() != null){
			topLeftScreen = PanelCoordinateTranslation.translatePanelWZToXY(new WZVertex(ds.getActivePrimitiveShape().getOrigin().getX(), 
					ds.getActivePrimitiveShape().getOrigin().getY()), controllingWindow.getScaling(), controllingWindow.getScope());
			bottomRightScreen = PanelCoordinateTranslation.translatePanelWZToXY(new WZVertex(ds.getActivePrimitiveShape().getOrigin().getX() + ds.getActivePrimitiveShape().getWidth(), 
					ds.getActivePrimitiveShape().getOrigin().getY() + ds.getActivePrimitiveShape().getHeight()), controllingWindow.getScaling(), controllingWindow.getScope());
			int deltaX1 = (int)Math.abs(topLeftScreen.getX() - mx);
			int deltaY1 = (int)Math.abs(topLeftScreen.getY() - my);
			// Pressing within 20 pixels of the origin corner starts a drag and within 20 of the
			// opposite corner a resize. The origin is tested first, so on a shape smaller than 20
			// pixels, drag wins.
			if (deltaX1 < 20 && deltaY1 < 20) {controllingWindow.getDrawingModes().setShapeDrag(); return;}
			int deltaX2 = (int)Math.abs(bottomRightScreen.getX() - mx);
			int deltaY2 = (int)Math.abs(bottomRightScreen.getY() - my);
			if (deltaX2 < 20 && deltaY2 < 20) {controllingWindow.getDrawingModes().setShapeResize(); return;}
			// Pressing away from both corners ends any drag or resize left from an earlier press.
			if (controllingWindow.getDrawingModes().shapeDragging() || controllingWindow.getDrawingModes().shapeResizing()){
				System.out.println("setPrimitiveStuff");
				controllingWindow.getDrawingModes().setDefaultMode();
			}
		}
	}
	
	
	private void buildPrimitiveShape(String type, MouseEvent e){
		Point2D.Double end = new Point2D.Double(e.getX(), e.getY());
		// A click with no drag would give a zero-size shape, so the end point is moved one pixel
		// right and down; a press and release at (100,100) builds from (100,100) to (101,101).
		if (end.getX() == penStart.getX() && end.getY() == penStart.getY()){
			end.x = end.x + 1;
			end.y = end.y + 1;
		}
		PrimitiveShape ps = ModelComponentFactory.buildPrimitiveShape(type, penStart, end, controllingWindow);
		if (ps != null) {
			DrawablePrimitiveShape dps = new DrawablePrimitiveShape(ps);
			ds.createDrawablePrimitiveShape(dps);
			if (controllingWindow.getActiveLayer() != null && (controllingWindow.getActiveLayer().getLayer() instanceof ProfileShapeLayer || controllingWindow.getActiveLayer().getLayer() instanceof Phase)){
				System.out.println("drawing shape in shape layer");
				if (controllingWindow.getActiveLayer().getLayer() instanceof ProfileShapeLayer){
					ProfileShapeLayer psl = (ProfileShapeLayer)controllingWindow.getActiveLayer().getLayer();
					stackUndoable("Draw/adjust primitive shape");
					psl.addPrimitiveShape(ps);
				}
				if (controllingWindow.getActiveLayer().getLayer() instanceof Phase){
					Phase p = (Phase)controllingWindow.getActiveLayer().getLayer();
					// A phase without a CSM cannot take shapes. The check comes after the drawable
					// was created, and returns before the shape reaches any layer.
					if (p.hasCSM() == false) {
						JOptionPane.showMessageDialog(this, "Active phase must have a CSM before drawing shapes",
								"Cannot Draw New Shape", JOptionPane.ERROR_MESSAGE);
						return;
					}
					stackUndoable("Draw/adjust primitive shape");
					cs.getCSMLayer().addPrimitiveShape(ps);
				}
				ds.setActivePrimitiveShape(ps);
				// The pen start is cleared only once the shape is stored in a layer.
				penStart = null;
				refreshGraphics(false);
			}
		}
	}


	public int getSliderPosition() {
		return sliderPosition;
	}


	public void setSliderPosition(int sliderPosition) {
		this.sliderPosition = sliderPosition;
	}
	
	
	/**
	 * The active layer must be a Phase or the cast throws. With no CSM model nothing changes and
	 * false is returned. If no component of the given type is found, the shape is deleted (line
	 * from the drawable section, primitive from the workspace) and false is returned.
	 */
	private boolean linkShapeToModelComponent(FlexibleAttribution shape, String type){
		Phase p = (Phase)controllingWindow.getActiveLayer().getLayer();
		if (ModelComponentFactory.csmModelExists(controllingWindow, p)){
			ModelComponent mc = ModelComponentFactory.getModelComponent(type, controllingWindow, p, false);
			if (mc == null){
				if (shape instanceof ShapeLine){
					ds.setActiveLine((ShapeLine)shape);
					ds.deleteLine();
				}
				else if (shape instanceof PrimitiveShape){
					SessionWorkspace.removePrimitiveShape((PrimitiveShape)shape);
				}
				return false;
			}
			else {
				CSMManager.linkShapeToModelComponent(shape, mc);
				return true;
			}
		}
		return false;
	}
	
	
	public boolean copyPrimitiveShape(){
		boolean includePhases = false;
		// Phases are offered as targets only for a CSM shape on an active phase, or when a shape
		// layer is active.
		if ((controllingWindow.getActiveLayer().getLayer() instanceof Phase && CSMManager.isCSMObject(ds.getActivePrimitiveShape())) ||
			controllingWindow.getActiveLayer().getLayer() instanceof ProfileShapeLayer){
		
			includePhases = true;
		}
		FlexibleAttribution selectedLayer = ShapeLayerManager.selectLayer(this, includePhases, cs);
		if (selectedLayer != null){
			boolean inclFlex = true;
			PrimitiveShape newShape = ds.getActivePrimitiveShape().deepCopy(inclFlex);
			if (selectedLayer instanceof ProfileShapeLayer){
				for (ProfileWindowLayer wl : controllingWindow.getWindowConfiguration().getLayers()){
					// The window layer is matched by identity with the chosen layer. The copy is
					// nudged only when it lands in the active layer, so it does not cover the
					// original.
					if (wl.getLayer() instanceof ProfileShapeLayer && (ProfileShapeLayer)wl.getLayer() == selectedLayer){
						if (wl.getLayer().equals(controllingWindow.getActiveLayer().getLayer())){
							Point2D.Double newCoord = nudgeNewPrimitiveShapeOrigin(newShape);
							newShape.setOrigin(new Coord(newCoord.x, newCoord.y));
						}
					}
				}
			}
			else {
				if (selectedLayer.equals(controllingWindow.getActiveLayer().getLayer())){					
					Point2D.Double newCoord = nudgeNewPrimitiveShapeOrigin(newShape);
					newShape.setOrigin(new Coord(newCoord.x, newCoord.y));
				}
			}
			if (selectedLayer instanceof ProfileShapeLayer){
				DrawablePrimitiveShape newDPS = new DrawablePrimitiveShape(newShape);
				ds.createDrawablePrimitiveShape(newDPS);
				((ProfileShapeLayer)selectedLayer).addPrimitiveShape(newShape);
				ProfileWindowLayer pwl = null;
				if (controllingWindow.getWindowConfiguration().hasLayers()){
					for (ProfileWindowLayer wl : controllingWindow.getWindowConfiguration().getLayers()){
						if (wl.getLayer() instanceof ProfileShapeLayer && (ProfileShapeLayer)wl.getLayer() == selectedLayer) pwl = wl;
					}
				}
				// A shape layer with no window layer yet gets a new one, and it is made visible
				// and active so the copy shows.
				if (pwl == null) pwl = createNewLayer(selectedLayer);
				pwl.setVisible(true);
				controllingWindow.setActiveLayer(pwl);
				// After a copy into a shape layer, no primitive stays selected; the phase branch
				// leaves the selection as it was.
				ds.setActivePrimitiveShape(null);
			}
			else {
				boolean success = true;
				if (!selectedLayer.equals(controllingWindow.getActiveLayer().getLayer())){
					if (controllingWindow.getWindowConfiguration().getLayer((Phase)selectedLayer) != null)
						controllingWindow.setActiveLayer(controllingWindow.getWindowConfiguration().getLayer((Phase)selectedLayer));
					else {
						ProfileWindowLayer wl = new ProfileWindowLayer();
						wl.setLayer((Phase)selectedLayer);
						controllingWindow.getWindowConfiguration().addLayer(wl);
					}
					controllingWindow.getActiveLayer().setVisible(true);
					// A copy into another phase is linked to an "Unknown" component. On failure
					// the copy has already been removed, so it is not added to the CSM layer.
					if (!linkShapeToModelComponent((FlexibleAttribution)newShape, "Unknown")){
						success = false;
					}
				}
			
				if (success == false) return success;
				cs.getCSMLayer().addPrimitiveShape(newShape);
				DrawablePrimitiveShape dps = new DrawablePrimitiveShape(newShape);
				ds.createDrawablePrimitiveShape(dps);
			}
			refreshGraphics(false);
			return true;
		}
		return false;
	}
	
	
	private Point2D.Double nudgeNewPrimitiveShapeOrigin(PrimitiveShape newShape){
		
		// The copy is shifted 50 pixels right and down on screen, then mapped back to model units,
		// so the model offset depends on the current scaling. The pixel position is truncated
		// first; (120.7, 80.2) becomes (170, 130).
		Point2D.Double pixelXY = PanelCoordinateTranslation.translatePanelWZToXY(new WZVertex(newShape.getOrigin().getX(), newShape.getOrigin().getY()), controllingWindow.getScaling(), controllingWindow.getScope());
		pixelXY.x = pixelXY.getX() + 50;
		pixelXY.y = pixelXY.getY() + 50;
		Point2D.Double newCoord = PanelCoordinateTranslation.translatePanelXYToWZ((int)pixelXY.getX(), (int)pixelXY.getY(), controllingWindow.getScaling(), controllingWindow.getScope());
		return newCoord;
	}

	/**
	 * Every vertex moves by the same 50-pixel screen offset, with the same truncation as
	 * nudgeNewPrimitiveShapeOrigin. The old vertices are cleared before the new list is set.
	 */
	private void nudgeNewShape(ShapeLine newShape){
		List<WZVertex> newVertices = new ArrayList<WZVertex>();
		for (WZVertex wz : newShape.getVertices()){
			Point2D.Double pixelXY = PanelCoordinateTranslation.translatePanelWZToXY(new WZVertex(wz.getW(), wz.getZ()), controllingWindow.getScaling(), controllingWindow.getScope());
			pixelXY.x = pixelXY.getX() + 50;
			pixelXY.y = pixelXY.getY() + 50;
			Point2D.Double newCoord = PanelCoordinateTranslation.translatePanelXYToWZ((int)pixelXY.getX(), (int)pixelXY.getY(), controllingWindow.getScaling(), controllingWindow.getScope());
			newVertices.add(new WZVertex(newCoord.getX(), newCoord.getY()));
		}
		newShape.removeAllVertices();
		newShape.setVertices(newVertices);
	}
	
	
	public ProfileWindowLayer createNewLayer(FlexibleAttribution selectedLayer){
		ProfileWindowLayer wl = new ProfileWindowLayer();
		wl.setName(((ProfileShapeLayer)selectedLayer).getName());
		wl.setType(7);
		wl.setLayer((ProfileShapeLayer)selectedLayer);
		controllingWindow.getWindowConfiguration().insertLayer(wl);
		return wl;
	}
	
	
	
	public boolean copyShape(boolean makeNewShape){
		boolean includePhases = false;
		// As in copyPrimitiveShape, but phases are also offered only in the professional version.
		if (LicenseManager.isProfessionalVersion() && ((controllingWindow.getActiveLayer().getLayer() instanceof Phase && CSMManager.isCSMObject((ShapeLine)ds.getActiveLine())) ||
			controllingWindow.getActiveLayer().getLayer() instanceof ProfileShapeLayer)){
		
			includePhases = true;
		}
		FlexibleAttribution selectedLayer = ShapeLayerManager.selectLayer(this, includePhases, cs);
		if (selectedLayer != null){
			boolean inclFlex = true;
			ShapeLine newShape = ((ShapeLine)ds.getActiveLine()).deepCopy(inclFlex);
			if (selectedLayer instanceof ProfileShapeLayer){
				for (ProfileWindowLayer wl : controllingWindow.getWindowConfiguration().getLayers()){
					if (wl.getLayer() instanceof ProfileShapeLayer && (ProfileShapeLayer)wl.getLayer() == selectedLayer){
						if (wl.getLayer().equals(controllingWindow.getActiveLayer().getLayer())){
							// When makeNewShape is false this is a move, and a move into the same
							// layer is refused before anything changes.
							if (makeNewShape == false){
								JOptionPane.showMessageDialog(this, "Cannot move shape within the same layer", 
										"Cannot Move Shape", JOptionPane.ERROR_MESSAGE);
								return false;
							}
							nudgeNewShape(newShape);
						}
					}
				}
			}
			else {
				if (selectedLayer.equals(controllingWindow.getActiveLayer().getLayer())){
					if (makeNewShape == false){
						JOptionPane.showMessageDialog(this, "Cannot move shape within the same layer", 
								"Cannot Move Shape", JOptionPane.ERROR_MESSAGE);
						return false;
					}
					else nudgeNewShape(newShape);
				}
			}
			if (selectedLayer instanceof ProfileShapeLayer){
				((ProfileShapeLayer)selectedLayer).addShape(newShape);
				ProfileWindowLayer pwl = null;
				if (controllingWindow.getWindowConfiguration().hasLayers()){
					for (ProfileWindowLayer wl : controllingWindow.getWindowConfiguration().getLayers()){
						if (wl.getLayer() instanceof ProfileShapeLayer && (ProfileShapeLayer)wl.getLayer() == selectedLayer) pwl = wl;
					}
				}
				if (pwl == null) pwl = createNewLayer(selectedLayer);
				pwl.setVisible(true);
				controllingWindow.setActiveLayer(pwl);
			}
			else {
				boolean success = true;
				if (!selectedLayer.equals(controllingWindow.getActiveLayer().getLayer())){
					if (controllingWindow.getWindowConfiguration().getLayer((Phase)selectedLayer) != null)
						controllingWindow.setActiveLayer(controllingWindow.getWindowConfiguration().getLayer((Phase)selectedLayer));
					else {
						ProfileWindowLayer wl = new ProfileWindowLayer();
						wl.setLayer((Phase)selectedLayer);
						controllingWindow.getWindowConfiguration().addLayer(wl);
					}
					controllingWindow.getActiveLayer().setVisible(true);
					if (!linkShapeToModelComponent((FlexibleAttribution)newShape, "Unknown")){
						success = false;
					}
				}

				if (success == false) return success;
				cs.getCSMLayer().addShape(newShape);
			}
			refreshGraphics(false);
			return true;
		}
		return false;
	}

	
	
	
	
	/**
	 * The palette is shown only for layer kinds that can be drawn on or annotated. A missing
	 * active layer or layer object means no palette.
	 */
	private boolean paletteRequired(){
		ProfileWindowLayer layer = controllingWindow.getActiveLayer();
		if (layer == null) return false;
		ProfileLayerable dataObj = controllingWindow.getActiveLayer().getLayer();
		if (dataObj == null) return false;
		if (dataObj instanceof ProfileShapeLayer || dataObj instanceof ProfileGeologyLayer || 
				dataObj instanceof Phase || dataObj instanceof TerrainProfileLayer || dataObj instanceof AnnotationCollection) return true;
		return false;
	}
	
	
	private void movePalette(MouseEvent e){
		if (palette == null) return;
		// Moves the palette by the mouse travel since the last event; previousMouse must already
		// be set.
		double deltaX = e.getX() - previousMouse.getX();
		double deltaY = e.getY() - previousMouse.getY();
		palette.translate(deltaX, deltaY);
	}
	
	
	public void resetPalette(){
		if (palette != null) palette.reset();
	}



	public void renderPDF(PDFDocument pdfDoc){
        //	add the current panel to a new pdf page
        //	get a pageformat object to specify the panel metrics
        Paper p = new Paper(); 
        // The page is exactly the panel's size with the whole page imageable, so each panel pixel
        // maps to one page unit with no margin.
        double w = this.getWidth();
        double h = this.getHeight();
        p.setSize(w, h);
        p.setImageableArea(0, 0, w, h); 
        
        PageFormat pf = new PageFormat();
        
        pf.setPaper(p);
        //create the new pdf page
        PDFPage newPage = pdfDoc.createPage(pf);
     	//render this panel to the pdf page
     	Graphics2D g2d = newPage.createGraphics();
     	//render on the graphics object / that means render this panel
     	this.paintComponent(g2d);
     	//add the new page to the document
     	pdfDoc.addPage(newPage);
	}
	
	
	
	private Label findActiveLabel(int x, int y, AnnotationCollection ac){
		if (ac != null){
			for (Label l : ac.getLabels()){
				if (l.hit(x, y, this, ac)) return l;
			}
		}
		return null;
	}
	
	private Callout findActiveCalloutByAnchor(int x, int y, AnnotationCollection ac){
		if (ac != null){
			for (Callout c : ac.getCallouts()){
				if (c.hit(x, y, this, ac)) return c;
			}
		}
		return null;
	}
	
	/**
	 * Unlike findActiveCalloutByAnchor, this tests the callout's label box, not the callout as a
	 * whole.
	 */
	private Callout findActiveCalloutByLabel(int x, int y, AnnotationCollection ac){
		if (ac != null){
			for (Callout c : ac.getCallouts()){
				if (c.hitLabel(x, y, this)) return c;
			}
		}
		return null;
	}
	
	private Picture findActivePicture(int x, int y, AnnotationCollection ac){
		if (ac != null){
			for (Picture p : ac.getPictures()){
				if (p.hit(x, y, this, ac)) return p;
			}
		}
		return null;
	}
	
	/**
	 * Returns the first picture whose resize handle is under the point, in collection order.
	 */
	private Picture findResizePicture(int x, int y, AnnotationCollection ac){
		if (ac != null){
			for (Picture p : ac.getPictures()){
				if (p.resize(x, y, this)) return p;
			}
		}
		return null;
	}
	
	private Arrow findActiveArrow(int x, int y, AnnotationCollection ac){
		if (ac != null){
			for (Arrow a : ac.getArrows()){
				if (a.hit(x, y, this, ac)) return a;
			}
		}
		return null;
	}
	
	private Arrow findResizeArrow(int x, int y, AnnotationCollection ac){
		if (ac != null){
			for (Arrow p : ac.getArrows()){
				if (p.resize(x, y, this)) return p;
			}
		}
		return null;
	}
	
	private Shape findActiveShape(int x, int y, AnnotationCollection ac){
		if (ac != null){
			ArrayList<Shape> shapes = new ArrayList<Shape>();
			shapes.addAll(ac.getShapes());
			// The copy is reversed so the last shape in the collection is tested first. Reversing
			// a copy leaves the list from getShapes in its own order.
			Collections.reverse(shapes);
			for (Shape a : shapes){
				if (a.hit(x, y, this, ac)) return a;
			}
		}
		return null;
	}
	
	private Annotation findActiveAnnotation(int x, int y, AnnotationCollection ac){
		if (ac != null){
			if (ac.hasAnnotations()){
				// Same last-first order as the shape search; an empty collection gives null.
				List<Annotation> annos = new ArrayList<Annotation>();
				annos.addAll(ac.getAnnotations());
				Collections.reverse(annos);
				for (Annotation a : annos){
					if (a.hit(x, y, this, ac)) return a;
				} 
			}
		}
		return null;
	}
	
		
}
