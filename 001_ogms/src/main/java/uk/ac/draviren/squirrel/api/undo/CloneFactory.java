package uk.ac.draviren.squirrel.api.undo;

import java.util.ArrayList;
import java.util.List;

import uk.ac.draviren.squirrel.api.annotations.Annotation;
import uk.ac.draviren.squirrel.api.annotations.AnnotationCollection;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.MapLine;
import uk.ac.draviren.squirrel.api.geometry.MapPoint;
import uk.ac.draviren.squirrel.api.geometry.MapPointLayer;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.MapShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.PrimitiveShape;
import uk.ac.draviren.squirrel.api.metadata.CrossSectionModificationInfo;
import uk.ac.draviren.squirrel.api.session.CrossSectionLayer;

/**
 * This class provides a factory method to produce clones of the objects in impacted layer. 
 * This serves as the model for the Undo and Redo operations.
 *
 */
public class CloneFactory {

	/**
	 * Static factory method, to clone any of the supported Undoable objects
	 * 
	 * If making a clone of a layer then note that only the raw contents of the layer are cloned.
	 * 
	 * @param u something that can be cloned.
	 * @return a clone of the undoable object passed in, or null if the type is not supported.
	 */
	public static Undoable makeClone(Undoable u){

		// Null input gives null, the same result as an unsupported type.
		if (u==null)
			return null;
		
		// Cross section layers are rebuilt one section at a time instead of through a layer copy
		// method.
		if (u instanceof CrossSectionLayer){

			// An empty source layer still gives a new empty layer, never null.
			CrossSectionLayer csl = new CrossSectionLayer();
			if (((CrossSectionLayer)u).getCrossSections().size()>0){
				
				System.out.println("Cloning cross sections...");

				List<CrossSection> clonedCrossSections = new ArrayList<CrossSection>();
				for (CrossSection cs: ((CrossSectionLayer)u).getCrossSections()){
					
					CrossSection clone = new CrossSection();
					// This copies the map line, name and modification flags. The five calls below
					// copy the sub-layers, so the clone is complete only after all six calls.
					cloneCrossSection(cs, clone);
					
					CrossSectionCloneFactory.cloneCorrelationLines(cs, clone);
					CrossSectionCloneFactory.cloneFaultSticks(cs, clone);
					CrossSectionCloneFactory.cloneProfileLines(cs, clone);
					CrossSectionCloneFactory.cloneShapeLayers(cs, clone);
					CrossSectionCloneFactory.cloneAnnotationLayers(cs, clone);
				
					clonedCrossSections.add(clone);
				}
				csl.setCrossSections(clonedCrossSections);
				
				return csl;
			} else 
				return csl;
		} else if (u instanceof MapShapeLayer){
			
			// Map shape, map point and annotation layers rely on their own deepCopy methods.
			MapShapeLayer clone = ((MapShapeLayer)u).deepCopy(true);
			
			return clone;
			
		} else if (u instanceof MapPointLayer){
			return ((MapPointLayer)u).deepCopy();
		} else if (u instanceof AnnotationCollection){
			return ((AnnotationCollection)u).deepCopy();
		}
		
		// Any other type, BoreholeDataset included, is not cloned and gives null.
		return null;
	}
	
	/**
	 * Completely replaces the contents of the passed in Undoable 'u' with the contents of the LayerableState 
	 * 
	 * @param u The undoable object that is to be overwritten by the contents of the passed in 'state'
	 * @param state The stored state whose contents are copied into 'u'
	 */
	public static void pasteClone(Undoable u, LayerableState state){

		// Each branch clears u before refilling it, so afterwards u holds only what the stored
		// state holds. Stored cross sections are cloned again, so the same state can be pasted
		// more than once.
		if (u instanceof CrossSectionLayer){

			((CrossSectionLayer)u).getCrossSections().clear();
			
			// If the stored layer has no sections, u is left with none.
			if (((CrossSectionLayer)state.getState()).getCrossSections().size()>0){
				
				List<CrossSection> clonedCrossSections = new ArrayList<CrossSection>();
				
				for (CrossSection cs:((CrossSectionLayer)state.getState()).getCrossSections()){
				
					CrossSection clone = new CrossSection();
					cloneCrossSection(cs, clone);
					
					CrossSectionCloneFactory.cloneCorrelationLines(cs, clone);
					CrossSectionCloneFactory.cloneFaultSticks(cs, clone);
					CrossSectionCloneFactory.cloneProfileLines(cs, clone);
					CrossSectionCloneFactory.cloneShapeLayers(cs, clone);
					CrossSectionCloneFactory.cloneAnnotationLayers(cs, clone);
				
					clonedCrossSections.add(clone);
				}
				
				//put the cloned cross sections back into the layer
				((CrossSectionLayer)u).setCrossSections(clonedCrossSections);
				return;
			}
			
		} else if (u instanceof MapShapeLayer){
			
			MapShapeLayer masterObj = ((MapShapeLayer)u); 
			MapShapeLayer cloneObj = ((MapShapeLayer) state.getState()).deepCopy(true); 
			// The shapes passed to u are read from a copy of the stored state, so the stored
			// state keeps its own shapes.
			masterObj.clear();
			
			if (cloneObj.hasMapShapes()){
				
				for (MapShape ms:cloneObj.getShapes())
					masterObj.addMapShape(ms);
				
			} 
			
			if (cloneObj.hasPrimitiveShapes()){
				
				for (PrimitiveShape ps:cloneObj.getPrimitiveShapes())
					masterObj.addPrimitiveShape(ps);
				
			}		
			
			return;
			
		} else if (u instanceof MapPointLayer){
			
			MapPointLayer masterObj = ((MapPointLayer)u); 
			MapPointLayer cloneObj = (MapPointLayer) state.getState(); 
			masterObj.clear();
			
			if (cloneObj.hasMapPoints()){
				
				for (MapPoint mp:cloneObj.getPoints())
					masterObj.addMapPoint(mp);
				
			} 
			
			return;
			
		
		} else if (u instanceof AnnotationCollection){
			AnnotationCollection masterObj = ((AnnotationCollection)u); 
			AnnotationCollection cloneObj = (AnnotationCollection) state.getState();
			masterObj.clear();
			
			if (cloneObj.hasAnnotations()){
				
				for (Annotation annotation:cloneObj.getAnnotations())
					masterObj.add(annotation);
				
			}
			
			return;
		} else if (u instanceof BoreholeDataset){
			BoreholeDataset masterObj = ((BoreholeDataset)u); 
			BoreholeDataset cloneObj = (BoreholeDataset) state.getState();
			masterObj.clear();
			
			if (cloneObj.hasBoreholes()){
				for (Borehole b:cloneObj.getBoreholes()){
					masterObj.add(b);
				}
			}
			return;
		}
		
		return;
	}


	/**
	 * Copies the map line coordinates into a new MapLine, the name, and three modification flags.
	 * Sub-layers are left to CrossSectionCloneFactory.
	 */
	private static void cloneCrossSection(CrossSection cs, CrossSection clone) {
		//Step 1 clone the cross section	
		MapLine mapLine = new MapLine();
		// A new MapLine is built for the clone. The PointXY instances are passed to it as they
		// are.
		for (PointXY eachCoord:cs.getMapLine().getCoordinates())
			mapLine.addPosition(eachCoord);
		clone.setMapLine(mapLine);
		
		clone.setName(cs.getName());
		
		CrossSectionModificationInfo gom = new CrossSectionModificationInfo();
		// Only the correlation-line, name and deleted flags are carried onto the clone's own
		// modification info.
		clone.getGeoObjectModifications().setCorrelationLineModified(cs.getGeoObjectModifications().isCorrelationLineModified());
		clone.getGeoObjectModifications().setCrossSectionNameModified(cs.getGeoObjectModifications().isCrossSectionNameModified());
		clone.getGeoObjectModifications().setDeleted(cs.getGeoObjectModifications().isDeleted());
	}
	
}
