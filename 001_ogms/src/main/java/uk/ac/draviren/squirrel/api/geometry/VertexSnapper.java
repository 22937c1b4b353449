package uk.ac.draviren.squirrel.api.geometry;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.Iterator;
import java.util.List;

import uk.ac.draviren.squirrel.api.geologicalobjects.CorrelationLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.Cropline;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.DiscontinuityRepresentation;
import uk.ac.draviren.squirrel.api.geologicalobjects.MappedFault;
import uk.ac.draviren.squirrel.api.geologicalobjects.Unconformity;
import uk.ac.draviren.squirrel.api.util.geom.PointLineUtils;

/**
 * <p>The methods in this class modify the snap parameters of both
 * WZVertex objects and Coord objects.</p>
 * <p>Snaps can be applied directly for most cases. The exception is when a crop line vertex 
 * is snapped to a mapped fault. In this case the vertex coordinates are modified 
 * so that it snaps exactly to the intersecting fault segment. This is done using 
 * the checkForFaultSnap() method.</p>
 */
public class VertexSnapper {
	
	/**
	 * Matches the descriptor ignoring case. Any descriptor not listed here is taken as a rock
	 * code: it becomes a correlation line snap, or a subcrop arrow snap when cropMarkerSnap is
	 * set. cropMarkerSnap is unboxed, so it must not be null for fault, profile or rock-code
	 * descriptors.
	 */
	public static void snapToObjectByString(WZVertex wzv, String snapDescriptor, Boolean cropMarkerSnap) {
		if (snapDescriptor != null) {
			if (snapDescriptor.equalsIgnoreCase("FAULT_SNAP")) {
				if (cropMarkerSnap) {
					snapToFaultCrop(wzv);
				}
				else {
					snapToFault(wzv);
				}
				
			} else if (snapDescriptor.equalsIgnoreCase("FAULTFAULT_SNAP")) {
				snapFaultToFault(wzv);
				
			} else if (snapDescriptor.equalsIgnoreCase("PROFILE_SNAP")) {
				if (cropMarkerSnap) {
					snapToOutCropArrow(wzv);
				}
				else {
					snapToOutcrop(wzv);
				}
				
			} else if (snapDescriptor.equalsIgnoreCase("SECTION_SNAP")) {
				snapToSection(wzv);

			} else if (snapDescriptor.equalsIgnoreCase("SECTION_EXTENT")) {
				snapToSectionExtent(wzv);
				
			} else if (snapDescriptor.equalsIgnoreCase("BOREHOLE")) {
				snapToBorehole(wzv);
				
			} else if (snapDescriptor.equalsIgnoreCase("SUBDIVISION_MARKER")) {
				markAsSubdivision(wzv);
				
			} else {
				if (cropMarkerSnap) {
					snapToSubCropArrow(wzv, snapDescriptor);
				}
				else {
					snapToCorrelationLine(wzv, snapDescriptor);
				}
				
			}
		}
		else {
			// A null descriptor clears any existing snap rather than leaving it in place.
			wzv.setSnapObject(null);
		}
	}
	
	public static void snapToSectionExtent(WZVertex wzv) {
		wzv.setSnapObject(new SectionExtentSnapObject());
	}
	
	/**
	 * Snap WZVertex to closest fault
	 * @param wzv
	 */
	public static void snapToFault(WZVertex wzv) {
		wzv.setSnapObject(new FaultSnapObject());
	}
	
	/**
	 * Add snap information to a WZVertex that is a fault crop line marker
	 * @param wzv
	 */
	public static void snapToFaultCrop(WZVertex wzv) {
		FaultSnapObject fso = new FaultSnapObject();
		// The crop-line flag is what separates a crop marker snap from a plain fault snap of the
		// same class.
		fso.setCropLineSnap(true);
		wzv.setSnapObject(fso);
	}
	
	/**
	 * Ywise faults only can be snapped to one other fault. In this instance,
	 * the new fault on the "branch" side will either carry the
	 * attributes of the fault it has been snapped to, or the attributes of the "other side"
	 * of the branch (presuming it will be snapped or joined to something).
	 * @param wzv
	 * @param attributionForInterveningSpace
	 */
	public static void snapFaultToFault(WZVertex wzv, String attributionForInterveningSpace) {
		wzv.setSnapObject(new FaultFaultSnapObject(attributionForInterveningSpace));
	}
	public static void snapFaultToFault(WZVertex wzv) {
		wzv.setSnapObject(new FaultFaultSnapObject());
	}

	/**
	 * Allows a CroplineCoord to be snapped to a fault instead of a WZVertex. This is to allow the drawing
	 * of cross cutting croplines
	 * @param cc
	 */
	public static void snapToFault(CroplineCoord cc) {
		cc.setSnapObject(new FaultSnapObject());
	}
	
	public static void snapToFault(MappedFaultCoord mfc) {
		mfc.setSnapObject(new FaultSnapObject());
	}
	
	/**
	 * Add snap information to a WZVertex
	 * @param wzv 
	 * @param rockCode - Rock code to which WZ vertex is snapped to
	 */
	public static void snapToCorrelationLine(WZVertex wzv, String rockCode) {
		wzv.setSnapObject(new CorrelationLineSnapObject(rockCode));
	}
	
	public static void snapToOutcrop(WZVertex wzv) {
		wzv.setSnapObject(new OutcropSnapObject());
	}
	
	public static void snapToSection(WZVertex wzv) {
		wzv.setSnapObject(new SectionSnapObject());
	}
	
	public static void snapToBorehole(WZVertex wzv) {
		wzv.setSnapObject(new BoreholeSnapObject());
	}
	
	/**
	 * Resets the snap information in the WZVertex
	 * @param wzv
	 */
	public static void removeSnap(WZVertex wzv) {
		wzv.setSnapObject(null);
	}

	/**
	 * Snap a mapped fault or crop line coordinate to a crop line instead of a WZVertex. This is to allow the drawing
	 * of a mapped fault abutting or crossing unit boundaries
	 * @param c - MappedFaultCoord or CroplineCoord
	 * @param rockCode - for the appropriate crop line
	 */
	public static void snapToCropline(Coord c, String rockCode) {
		// Anything that is not a MappedFaultCoord is cast to CroplineCoord, so other Coord types
		// throw ClassCastException.
		if (c instanceof MappedFaultCoord) {
			((MappedFaultCoord)c).setSnapObject(new CroplineSnapObject(rockCode));
		}
		else {
			((CroplineCoord)c).setSnapObject(new CroplineSnapObject(rockCode));
		}
	}
	
	public static void snapToOutCropArrow(WZVertex wzv) {
		OutcropSnapObject oso = new OutcropSnapObject();
		oso.setCropLineSnap(true);
		wzv.setSnapObject(oso);
	}
	
	public static void snapToSubCropArrow(WZVertex wzv, String rockCode) {
		CorrelationLineSnapObject clso = new CorrelationLineSnapObject(rockCode);
		clso.setCropLineSnap(true);
		wzv.setSnapObject(clso);
	}
	
	/**
	 * Crop line end vertices can be made to snap to the nearest fault. The segment between the end 
	 * vertex and its neighbour is tested against each mapped fault segment. If they cross, the end 
	 * vertex is moved to the point where the fault and the crop line intersect, and a matching 
	 * coordinate is inserted into the fault.
	 * @param cc - The end vertex of the crop line
	 * @param cl - The current crop line
	 * @param faults - The list of mapped fault that the crop line is to be snapped to
	 * @return boolean - true = the end segment crosses a mapped fault. Prevents the same vertex being 
	 * snapped to another fault.
	 */
	public static boolean checkForFaultSnap(CroplineCoord cc, Cropline cl, List<MappedFault> faults) {
		// Lines with fewer than three coordinates are never snapped to a fault.
		if (cl.getCoordinates().size() < 3) {
			return false;
		}
		// An end that already has a snap keeps it and is reported as not crossing.
		if (cc.isSnapped()) {
			return false;
		}
		CroplineCoord lineEndVertex = null;
		// cc is expected to be the first or last node. Its neighbour is the second coordinate or
		// the second to last one.
		if (cl.isFirstNode(cc)) {
			lineEndVertex = cl.getCoordinates().get(1);
		}
		else if (cl.isLastNode(cc)){
			lineEndVertex = cl.getCoordinates().get(cl.getCoordinates().size() - 2);
		}
		Point2D.Double result;
		Line2D.Double l1 = new Line2D.Double(new Point2D.Double(cc.getX(), cc.getY()), new Point2D.Double(lineEndVertex.getX(), lineEndVertex.getY()));
		Line2D.Double l2;
		for (MappedFault mf : faults) {
			// Faults are walked as segments (i-1, i). A fault with fewer than two coordinates
			// contributes no segment.
			for (int i = 1; i < mf.getCoordinates().size(); i++) {
				PointXY mfc1 = (PointXY) mf.getCoordinates().get(i - 1);
				PointXY mfc2 = (PointXY) mf.getCoordinates().get(i);
				l2 = new Line2D.Double(new Point2D.Double(mfc1.getX(), mfc1.getY()), new Point2D.Double(mfc2.getX(), mfc2.getY()));
				// The first crossing segment ends the whole search with true, even if no usable
				// intersection point is produced and cc is left where it was.
				if (l1.intersectsLine(l2)) {
					Point2D.Double dummy = new Point2D.Double(-1000000, -1000000);
					result = dummy; // sentinel value until an intersection is found
					if (PointLineUtils.lineLineIntersect2D(l1, l2, result)) {
						if (!(result.x < -999999)) {
							// result is replaced with the point derived from the fault segment at
							// result.x. A null return leaves both cc and the fault unchanged.
							result = PointLineUtils.forceNewPointOnLineToCorrectZPosition(l2, result.x);
							if (result != null) {
								// A value at or below -999999 on either axis is treated as the
								// sentinel, not as a real coordinate.
								if ((result.getX() > -999999) && (result.getY() > -999999)) {
									cc.setX(result.getX());
									cc.setY(result.getY());
									snapToFault(cc);
									// The matching fault coordinate is snapped back to the crop
									// line, so both objects record the junction.
									MappedFaultCoord mfc = new MappedFaultCoord(result.getX(), result.getY());
									snapToCropline(mfc, cl.getRockCode());
									// Index i places the new coordinate between mfc1 and mfc2. The
									// method returns straight after, so the shifted indices are
									// never iterated.
									mf.insertCoord(i, mfc);
									mf.getGeoObjectModifications().setModified(true);
								}
							}
						}
					}
					
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Join a crop line vertex to a stratigraphic crop line
	 * @param cc
	 * @param rockCode
	 */
	public static void joinToCropline(CroplineCoord cc, String rockCode) {
		cc.setSnapObject(new CroplineJoinSnapObject(rockCode));
	}
	
	
	public static void joinToCorrelationLine(WZVertex wzv, String rockCode) {
		wzv.setSnapObject(new CorrelationLineJoinSnapObject(rockCode));
	}
	
	/**
	 * Only ends with no snap are marked. Returns true if at least one end was marked.
	 */
	public static boolean markAsSubdivision(CorrelationLine cl) {
		boolean lineMarked = false;
		if (!cl.getFirstVertex().isSnapped()) {
			markAsSubdivision(cl.getFirstVertex());
			lineMarked = true;
			
		}
		if (!cl.getLastVertex().isSnapped()) {
			markAsSubdivision(cl.getLastVertex());
			lineMarked = true;
		}	
		return lineMarked;
	}
	
	/**
	 * Mark a WZVertex as being a vertical line break in a correlation line
	 * @param wzv
	 */
	public static void markAsSubdivision(WZVertex wzv) {
		wzv.setSnapObject(new SubdivisionMarkerSnapObject());
	}
	
	/**
	 * Only ends currently marked as subdivisions are cleared. Other snaps stay in place.
	 */
	public static boolean unMarkAsSubdivision(CorrelationLine cl) {
		boolean lineUnMarked = false;
		if (cl.getFirstVertex().isSubdivisionMarker()) {
			removeSnap(cl.getFirstVertex());
			lineUnMarked = true;
			
		}
		if (cl.getLastVertex().isSubdivisionMarker()) {
			removeSnap(cl.getLastVertex());
			lineUnMarked = true;
		}	
		return lineUnMarked;
	}
	
	/**
	 * Copies only the kind of snap into a fresh snap object. Crop-line flags are not carried over.
	 * An unsnapped source, or a snap kind not listed here such as section extent or borehole,
	 * leaves newWZ unchanged.
	 */
	public static void copySnapFromExistingWZ(WZVertex wz, WZVertex newWZ) {
		if (!wz.isSnapped()) {
			return;
		}
		if (wz.isSnappedToFault()) {
			VertexSnapper.snapToFault(newWZ);
			return;
		} else if (wz.isSnappedToCorrelationLine()) {
			// The rock code is taken from the snap object's toString via getSnappedObjectName.
			VertexSnapper.snapToCorrelationLine(newWZ, wz.getSnappedObjectName());
			return;
		} else if (wz.isJoinedToCorrelationLine()) {
			VertexSnapper.joinToCorrelationLine(newWZ, wz.getSnappedObjectName());	
		} else if (wz.isSnappedToCrossingSection()) {
			VertexSnapper.snapToSection(newWZ);
		} else if (wz.isSnappedToYFault()) {
			VertexSnapper.snapFaultToFault(newWZ);
		} else if (wz.isSnappedToFault()) {
			VertexSnapper.snapToFault(newWZ);
		} else if (wz.isSubdivisionMarker()) {
			VertexSnapper.markAsSubdivision(newWZ);
		} else if (wz.isSnappedToOutcrop()) {
			VertexSnapper.snapToOutcrop(newWZ);
		}
	}
	
	/**
	 * Null arguments, or a snap object that is not a DiscontinuityRepresentation, make this a
	 * no-op.
	 */
	public static void setDiscontinuityRepresentation(WZVertex vertex, Unconformity uc, CrossSection cs) {
		if ((vertex == null) || (uc == null) || (cs == null)) {
			return;
		}
		if (!vertex.isSnappedAndUnconformityCompatible()) {
			return;
		}

		// The compatibility check above guarantees this cast matches the snap object.
		DiscontinuityRepresentation snapA = (DiscontinuityRepresentation)vertex.getSnappedObject();
		snapA.setDiscontinuityRepresentation(uc);
		if (cs.hasCorrelationLines()) {
			boolean matchFound = false;
			//As a convenience, we search all the vertices to find one that is coincident with the current vertex
			//Having done this, we add the unconformity type to that vertex too
			for (CorrelationLine cl : cs.getCorrelationLines()) {
				Iterator iterator = cl.getVertices().iterator();
				while (iterator.hasNext()) {
					WZVertex wzv = (WZVertex) iterator.next();
					// The vertex itself is excluded by identity. A coincident partner, within the
					// isCoincident tolerance, receives the same unconformity.
					if ((wzv.isSnappedAndUnconformityCompatible()) && (wzv != vertex) && vertex.isCoincident(wzv)) {
						DiscontinuityRepresentation snapB = (DiscontinuityRepresentation)wzv.getSnappedObject();
						snapB.setDiscontinuityRepresentation(uc);
						System.out.println("Tagging unconformity onto vertex on other side of snap");
						matchFound = true;
						break;
					}
					// once a match exists, only the first vertex of each remaining line is checked
					if (matchFound) {
						break;
					}
				}
			}
		}
	}

}
