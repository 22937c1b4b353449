package uk.ac.draviren.squirrel.api.undo;

import uk.ac.draviren.squirrel.api.annotations.AnnotationCollection;
import uk.ac.draviren.squirrel.api.geologicalobjects.CorrelationLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.FaultStick;
import uk.ac.draviren.squirrel.api.geologicalobjects.Profile;
import uk.ac.draviren.squirrel.api.geologicalobjects.ProfileLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.ShapeLine;
import uk.ac.draviren.squirrel.api.geometry.PrimitiveShape;
import uk.ac.draviren.squirrel.api.geometry.ProfileShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;

/**
 * This class provides factory and clone methods to clone a cross section object without reference back to objects composed inside 
 * This serves as the model for the Undo implementation
 *
 */
public class CrossSectionCloneFactory {

	/**
	 * Static factory method, clone a cross section
	 * 
	 * @param cs The cross section to be cloned
	 * @return A clone of the layers of the cross section passed in.
	 */
	public static CrossSection makeClone(CrossSection cs){
		
		// Null gives null. Only the sub-layers are copied onto the new section. The name, map line
		// and modification info of cs are not set here.
		if (cs==null)
			return null;
		
		CrossSection clone = new CrossSection();
		
		cloneCorrelationLines(cs, clone);
		
		cloneFaultSticks(cs, clone);
		
		cloneProfileLines(cs, clone);
		
		cloneShapeLayers(cs, clone);
		
		cloneAnnotationLayers(cs, clone);
		
		return clone;
		
	}
	
	/**
	 * 
	 * @param cs the source cross section to clone annotation layers from
	 * @param clone the destination, target cross section that the cloned annotation layers will be attached to
	 */
	public static void cloneAnnotationLayers(CrossSection cs, CrossSection clone){
		
		// Each annotation layer is copied with its own deepCopy and attached to the target as an
		// existing layer.
		if (cs.hasAnnotationLayers()){
			for (AnnotationCollection ac:cs.getAnnotationLayers()){
				AnnotationCollection cloneLayer = ac.deepCopy();
				clone.addExistingAnnotationLayer(cloneLayer);
			}
		}
	}
	
	/**
	 * 
	 * @param cs the source cross section to clone correlation line from
	 * @param clone the destination, target cross section that the cloned correlation line will be attached to
	 */
	public static void cloneCorrelationLines(CrossSection cs, CrossSection clone){
		
		// With a null list there is nothing to copy, and the target keeps any correlation lines it
		// already has.
		if (cs.getCorrelationLines()==null)
			return;
		
		for (CorrelationLine cl: cs.getCorrelationLines()){
			
			CorrelationLine ccl = new CorrelationLine();
			
			String rockCode = cl.getRockCode();
			
			ccl.setRockCode(rockCode);
			
			// The identifier and modification objects are handed over from the source, not rebuilt
			// like the vertices.
			ccl.setGoi(cl.getGeoObjectIdentifier());
			
			ccl.setGom(cl.getGeoObjectModifications());
			

			for (WZVertex vertex:cl.getVertices()){
				
				double w = vertex.getW();
				double z = vertex.getZ();
				
				int numericCategory = vertex.getNumericCategory();
				
				// Each vertex is rebuilt from w, z and numeric category. The snap target is set
				// only when the source vertex is snapped, and the snapped object itself is not
				// cloned.
				WZVertex cVertex = new WZVertex(w,z);
				
				cVertex.setNumericCategory(numericCategory);
			
				if (vertex.isSnapped()){
					cVertex.setSnapObject(vertex.getSnappedObject());
				}
				
				ccl.addVertex(cVertex);
			}
			
			clone.addCorrelationLine(ccl);
		}
	}
	
	
	
	/**
	 * Copies fault sticks with the same per-vertex rebuild used for correlation lines. Returns
	 * early when the source list is null.
	 */
	public static void cloneFaultSticks(CrossSection cs, CrossSection clone){
		
		if (cs.getFaultStickLines()==null){
			return;
		}
		
		//Sub-layer: Fault Sticks
		for (FaultStick fs: cs.getFaultStickLines()){
			
			FaultStick cfs = new FaultStick();
			
			cfs.setGoi(fs.getGeoObjectIdentifier());
			
			cfs.setGom(fs.getGeoObjectModifications());
			
			for (WZVertex vertex:fs.getVertices()){
				
				double w = vertex.getW();
				double z = vertex.getZ();
				
				int numericCategory = vertex.getNumericCategory();
				
				WZVertex cVertex = new WZVertex(w,z);
				
				cVertex.setNumericCategory(numericCategory);
			
				if (vertex.isSnapped()){
					cVertex.setSnapObject(vertex.getSnappedObject());
				}
				
				cfs.addVertex(cVertex);
			}
			
			clone.addFaultStick(cfs);
		}
	}

	/**
	 * When cs has no profile, the target's profile is left as it was. pasteClone sets it to null
	 * first for that reason.
	 */
	public static void cloneProfileLines(CrossSection cs, CrossSection clone){
	
		if(cs.getProfile()==null)
			return;
				
		Profile clonedProfile = new Profile();
		
		clonedProfile.setProfileSource(cs.getProfile().getProfileSource());
		
		for (ProfileLine pl: cs.getProfile().getProfileLines()){
			
			
			ProfileLine cpl = new ProfileLine();
			
			cpl.setGoi(pl.getGeoObjectIdentifier());
			
			cpl.setGom(pl.getGeoObjectModifications());
				
			for (WZVertex vertex:pl.getVertices()){
				
				double w = vertex.getW();
				double z = vertex.getZ();
				
				int numericCategory = vertex.getNumericCategory();
				
				WZVertex cVertex = new WZVertex(w,z);
				
				cVertex.setNumericCategory(numericCategory);
			
				if (vertex.isSnapped()){
					cVertex.setSnapObject(vertex.getSnappedObject());
				}
				
				cpl.addVertex(cVertex);
			}
			
			clonedProfile.addProfileLine(cpl);
		}
		
		clone.setProfile(clonedProfile);		
	}

	public static void cloneShapeLayers(CrossSection cs, CrossSection clone) {
		
		if(!cs.hasShapeLayers())
			return;
				
			for (ProfileShapeLayer psl:cs.getAllShapeLayers()){
			
				// The new layer keeps the source's name, CSM flag and UUID, so source and clone
				// share a UUID.
				ProfileShapeLayer cloneLayer = ProfileShapeLayer.newInstance(psl.getName());
			
				cloneLayer.setAsCSMLayer(psl.isCSMLayer());
				
				cloneLayer.setUUID(psl.getUUID());
				
				clone.addExistingShapeLayer(cloneLayer);
				
				if(psl.hasShapes()){
				
					System.out.println("Shape layer has:"+psl.getShapes().size()+" shapes");
					
					for (ShapeLine sl:psl.getShapes()){
					
						ShapeLine csl = new ShapeLine();
						
						csl.setGoi(sl.getGeoObjectIdentifier());
						
						csl.setGom(sl.getGeoObjectModifications());
						
						// A null or empty vertex list gives a shape line with no vertices.
						if(sl.getVertices()!= null && sl.getVertices().size()>0){
							for (WZVertex vertex:sl.getVertices()){
									
								double w = vertex.getW();
								double z = vertex.getZ();
									
								int numericCategory = vertex.getNumericCategory();
									
								WZVertex cVertex = new WZVertex(w,z);
									
								cVertex.setNumericCategory(numericCategory);
								
								if (vertex.isSnapped()){
									cVertex.setSnapObject(vertex.getSnappedObject());
								}
									
								csl.addVertex(cVertex);
							}
						}
						
						//clone the auxiliary attributes...
						AuxiliaryAttributes slAttrs = sl.getAuxiliaryAttributes();
						if (slAttrs!=null && !slAttrs.isEmpty()){
							for (AuxiliaryAttribute aa:slAttrs.getAuxiliaryAttributes().values()){
								// Attributes with a null name or value are left out of the copy.
								if (aa!=null && aa.getName()!=null && aa.getValue()!=null){
									AuxiliaryAttribute newAA = new AuxiliaryAttribute(aa.getName(), aa.getValue());
									csl.getAuxiliaryAttributes().setAuxiliaryAttribute(newAA);
								}
							}
						}
						
						
						cloneLayer.addShape(csl);
						
					}
				}
				
				if(psl.hasPrimitiveShapes()){
					
					System.out.println("Shape layer has:"+psl.getPrimitiveShapes().size()+" primitive shapes");
					
					for (PrimitiveShape ps:psl.getPrimitiveShapes()){
						
						PrimitiveShape cps = new PrimitiveShape();
						
						// Only origin, height, width, type and attributes are set on the new
						// primitive shape. The origin object is passed as it is.
						cps.setOrigin(ps.getOrigin());
						
						cps.setHeight(ps.getHeight());
						
						cps.setWidth(ps.getWidth());
						
						cps.setType(ps.getType());
						
						//clone the auxiliary attributes...
						AuxiliaryAttributes psAttrs = ps.getAuxiliaryAttributes();
						if (psAttrs!=null && !psAttrs.isEmpty()){
							for (AuxiliaryAttribute aa:psAttrs.getAuxiliaryAttributes().values()){
								if (aa!=null && aa.getName()!=null && aa.getValue()!=null){
									AuxiliaryAttribute newAA = new AuxiliaryAttribute(aa.getName(), aa.getValue());
									cps.getAuxiliaryAttributes().setAuxiliaryAttribute(newAA);
								}
							}
						}
						
						//TODO fix deep cloning of primitive shapes, clone the area, layer, material etc. Not sure if the shallow clone here causes issues.
						cloneLayer.addPrimitiveShape(cps);
						
					}
				}
				
			}
	}

	/**
	 * Copies the contents of state into cs.
	 * cs is the instance that will be changed directly (i.e. the one sitting on the mapview 
	 * and showing up as a layer in the GUI).
	 * @param cs the cross section to overwrite
	 * @param state the stored state to copy from
	 */
	public static void pasteClone(CrossSection cs, CrossSection state) {
		//remove everything from cs, then clone the contents of state into it
		cs.removeAllCorrelationLines();
		// Everything is removed before cloning because the clone methods add to what is already
		// there. cloneProfileLines also leaves the profile alone when state has none. Without this
		// clearing, old items would remain next to the restored ones.
		cs.removeAllFaultSticks();
		cs.setProfile(null);
		cs.removeAllShapeLayers();
		cs.removeAllAnnotationLayers();
		
		cloneCorrelationLines(state, cs);
		cloneFaultSticks(state, cs);
		cloneProfileLines(state, cs);
		cloneShapeLayers(state, cs);
		cloneAnnotationLayers(state, cs);
		
	}
}
