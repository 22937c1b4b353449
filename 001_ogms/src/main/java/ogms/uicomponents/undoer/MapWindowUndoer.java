/*
 * Undo and redo requests for a map window are routed by the runtime type of the object passed in,
 * and objects of any other type are ignored. Each handler first asks UndoManager whether the
 * target can be undone or redone, and does nothing if it cannot. For a Phase the target is the
 * shared CSM layer from ShapeLayerManager rather than the Phase itself. Cross-section and drawable
 * shape layer handlers also rebuild view state around the model change: workspace sections are
 * cleared and refilled and open section windows rebound, or drawable wrappers are discarded and
 * rebuilt from the model layer. The undo and redo paths mirror each other step for step.
 */
package ogms.uicomponents.undoer;

import java.util.ArrayList;

import ogms.context.DrawableMapShapeLayer;
import ogms.context.SessionWorkspace;
import ogms.context.ShapeLayerManager;
import ogms.renderers.DrawableMapShape;
import ogms.renderers.DrawablePrimitiveShape;
import ogms.uicomponents.MapWindow;
import ogms.uicomponents.SectionWindow;

import uk.ac.draviren.squirrel.api.annotations.AnnotationCollection;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geometry.MapPointLayer;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.MapShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.PrimitiveShape;
import uk.ac.draviren.squirrel.api.session.CrossSectionLayer;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;
import uk.ac.draviren.squirrel.api.undo.UndoManager;

public class MapWindowUndoer {

	/**
	 * The instanceof tests run in order and the first match wins, so branch order decides the
	 * handler for an object that is an instance of several of these types.
	 */
	public static void undo(Object o, MapWindow mw) {
		
		if (o instanceof CrossSectionLayer) {
			
			undoCrossSectionLayer((CrossSectionLayer)o, mw);
					
		} else if (o instanceof DrawableMapShapeLayer) {
			
			undoMapShapeLayer((DrawableMapShapeLayer)o, mw);
			
		} else if (o instanceof Phase) {
			
			// The Phase is not passed on; only the session's CSM shape layer is undone.
			undoCSMShapeLayer(mw);
			
		} else if (o instanceof MapPointLayer) {
			
			undoMapPointLayer((MapPointLayer)o);
			
		} else if (o instanceof AnnotationCollection) {
			
			undoAnnotationCollection((AnnotationCollection)o);
			
		} else if (o instanceof BoreholeDataset) {
			
			undoBoreholeDataset((BoreholeDataset)o);
			
		}
		
	}
	public static void redo(Object o, MapWindow mw) {
		
		if (o instanceof CrossSectionLayer) {
			
			redoCrossSectionLayer((CrossSectionLayer)o, mw);
			
			
		} else if (o instanceof DrawableMapShapeLayer) {
			
			redoMapShapeLayer((DrawableMapShapeLayer)o, mw);
			
		} else if (o instanceof Phase) {
			
			redoCSMShapeLayer(mw);
			
		} else if (o instanceof MapPointLayer) {
			
			redoMapPointLayer((MapPointLayer)o);
			
		} else if (o instanceof AnnotationCollection) {
			
			redoAnnotationCollection((AnnotationCollection)o);
			
		} else if (o instanceof BoreholeDataset) {
			
			redoBoreholeDataset((BoreholeDataset)o);
			
		}
	}
	
	private static void undoCrossSectionLayer(CrossSectionLayer csl, MapWindow mw) {
		
		// The workspace's sections are removed before the undo and re-added from the layer's
		// restored list afterwards, so sections the undo took out of the layer do not stay in the
		// workspace.
		if (UndoManager.canUndo((csl))) {
			SessionWorkspace.removeAllCrossSections();
			
			UndoManager.undo(csl);
			
			// Open section windows are matched to restored sections by name, not identity; each
			// match is rebound on the window, its graphics panel and its drawable section, then
			// redrawn, so all three refer to the same restored object.
			for (CrossSection cs : csl.getCrossSections()) {
				mw.getGraphicsPanel().addCrossSectionToList(cs);
				if (SessionWorkspace.getListSectionWindows().size() > 0) {
					for (SectionWindow sw : SessionWorkspace.getListSectionWindows()) {
						if (sw.getCrossSection().getName().equals(cs.getName())) {
							sw.setCrossSection(cs);
							sw.getGraphicsPanel().setSection(cs);
							sw.getGraphicsPanel().getDrawableSection().setCrossSection(cs);
							sw.getGraphicsPanel().refreshGraphics(true);
						}
					}
				}
			}
			// The cast needs the layer's list to be an ArrayList at runtime; any other List type
			// throws ClassCastException here.
			SessionWorkspace.addGeologicalObjects((ArrayList<CrossSection>) csl.getCrossSections());
		}
			
			
	}
	
	/**
	 * Undo history is kept on the model MapShapeLayer behind the drawable layer, so the undo acts
	 * on that model and the drawable lists are rebuilt from it afterwards.
	 */
	private static void undoMapShapeLayer(DrawableMapShapeLayer dmsl, MapWindow mw) {
		MapShapeLayer msl = dmsl.getParentLayer();
		
		if (UndoManager.canUndo((msl))) {
			// Both drawable lists are emptied before the undo, so the rebuild holds exactly one
			// drawable per shape in the restored state and no leftovers from before.
			dmsl.getDrawableShapes().clear();
			dmsl.getDrawablePrimitiveShapes().clear();
			
			UndoManager.undo(msl);
			
			if (msl.hasMapShapes()) {
				for (MapShape ms : msl.getShapes()) {
					// Map shapes get drawables bound to this map window, while primitive shapes
					// below get drawables built from the shape alone.
					DrawableMapShape dms = new DrawableMapShape(ms, mw);
					dmsl.getDrawableShapes().add(dms);
				}
			}
			if (msl.hasPrimitiveShapes()) {
				System.out.println("UNDO: we have :" + msl.getPrimitiveShapes().size() + " p shapes in msl");
				System.out.println("we have :" + dmsl.getDrawablePrimitiveShapes().size() + " p shapes in dmsl");
				for (PrimitiveShape ps : msl.getPrimitiveShapes()) {
					DrawablePrimitiveShape dps = new DrawablePrimitiveShape(ps);
					dmsl.getDrawablePrimitiveShapes().add(dps);
				}
			}
		}
	}
	
	private static void undoCSMShapeLayer(MapWindow mw) {
		
		MapShapeLayer msl = ShapeLayerManager.getCSMLayer();
		
		if (UndoManager.canUndo((msl))) {
			
			UndoManager.undo(msl);
					
		}
	}
	
	/**
	 * Only the model layer changes here; no drawable or window state is rebuilt.
	 */
	private static void undoMapPointLayer(MapPointLayer mpl) {
		
		if (UndoManager.canUndo((mpl))) {
			UndoManager.undo(mpl);
			
		}
	}
	
	private static void undoAnnotationCollection(AnnotationCollection ac) {
		
		if (UndoManager.canUndo((ac))) {
			UndoManager.undo(ac);
			
		}
	}
	
	private static void undoBoreholeDataset(BoreholeDataset bds ) {
		
	}
	
	/**
	 * Same clear, redo, refill and rebind order as undoCrossSectionLayer, driven by the redo
	 * history instead.
	 */
	private static void redoCrossSectionLayer(CrossSectionLayer csl, MapWindow mw) {
		
		if (UndoManager.canRedo((csl))) {
			SessionWorkspace.removeAllCrossSections();
			
			UndoManager.redo(csl);
			
			for (CrossSection cs : csl.getCrossSections()) {
				mw.getGraphicsPanel().addCrossSectionToList(cs);
				if (SessionWorkspace.getListSectionWindows().size() > 0) {
					for (SectionWindow sw : SessionWorkspace.getListSectionWindows()) {
						if (sw.getCrossSection().getName().equals(cs.getName())) {
							sw.setCrossSection(cs);
							sw.getGraphicsPanel().setSection(cs);
							sw.getGraphicsPanel().getDrawableSection().setCrossSection(cs);
							sw.getGraphicsPanel().refreshGraphics(true);
						}
					}
				}
			}
			SessionWorkspace.addGeologicalObjects((ArrayList<CrossSection>) csl.getCrossSections());
		}
			
	}
	
	/**
	 * Same clear-then-rebuild order as undoMapShapeLayer, applied after a redo on the model layer.
	 */
	private static void redoMapShapeLayer(DrawableMapShapeLayer dmsl, MapWindow mw) {
		MapShapeLayer msl = dmsl.getParentLayer();
		
		if (UndoManager.canRedo((msl))) {
			dmsl.getDrawableShapes().clear();
			dmsl.getDrawablePrimitiveShapes().clear();
			
			UndoManager.redo(msl);
			
			if (msl.hasMapShapes()) {
				for (MapShape ms : msl.getShapes()) {
					DrawableMapShape dms = new DrawableMapShape(ms, mw);
					dmsl.getDrawableShapes().add(dms);
				}
			}
			if (msl.hasPrimitiveShapes()) {
				System.out.println("REDO: we have :" + msl.getPrimitiveShapes().size() + " p shapes in msl");
				System.out.println("we have :" + dmsl.getDrawablePrimitiveShapes().size() + " p shapes in dmsl");
				for (PrimitiveShape ps : msl.getPrimitiveShapes()) {
					DrawablePrimitiveShape dps = new DrawablePrimitiveShape(ps);
					dmsl.getDrawablePrimitiveShapes().add(dps);
				}
			}
		}
	}
	
	private static void redoMapPointLayer(MapPointLayer mpl) {
		
		if (UndoManager.canRedo((mpl))) {
			
			UndoManager.redo(mpl);
			
		}
	}
	private static void redoCSMShapeLayer(MapWindow mw) {
		
		MapShapeLayer msl = ShapeLayerManager.getCSMLayer();
		
		if (UndoManager.canRedo((msl))) {
			
			UndoManager.redo(msl);
					
		}
	}
	
	/**
	 * Unlike the other handlers this one is public, so callers can redo an annotation collection
	 * directly as well as through redo.
	 */
	public static void redoAnnotationCollection(AnnotationCollection ac) {
		
		if (UndoManager.canRedo(ac)) {
			UndoManager.redo(ac);
		}
		
	}
	
	private static void redoBoreholeDataset(BoreholeDataset bds ) {
		
	}
}
