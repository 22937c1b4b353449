package uk.ac.draviren.squirrel.api.geometry;

import java.util.ArrayList;
import java.util.List;

import uk.ac.draviren.squirrel.api.geologicalobjects.GeologicalObject;
import uk.ac.draviren.squirrel.api.io.Writable;
import uk.ac.draviren.squirrel.api.metadata.GeoObjectIdentifier;
import uk.ac.draviren.squirrel.api.metadata.GeoObjectModificationInfo;

/**
 * This class represents the spatial coverage of a geological layer or 3d property. 
 */
public class SpatialCoverage extends GeologicalObject implements Writable{
	private List<CompoundMapShapePolygon> coveragePolygons; //If the size == 1, then polygon is not compound
	private String type = null; //contours, mesh HDA, ...
	private int serialNumber = Integer.MIN_VALUE;

	public SpatialCoverage(String name){
		super();
		setName(name);
	}
	
	public SpatialCoverage(){}
	
	/**
	 * @return the list of compound map polygons describing the coverage
	 */
	public List<CompoundMapShapePolygon> getCoveragePolygons() {
		return coveragePolygons;
	}

	/**
	 * Sets the map polygons that describe the coverage
	 * @param coveragePolygons
	 */
	public void setCoveragePolygons(List<CompoundMapShapePolygon> coveragePolygons) {
		this.coveragePolygons = coveragePolygons;
	}
	
	//Adding the primitive polygons to coveragePolygons list and return the respective Compound representation.
    //This method is generally used to add primitive polygons that remain apart i.e. maintain a 'flat' state. 
    public CompoundMapShapePolygon addMapPolygon(MapShapePolygon thePolygon){
    	// A null polygon adds nothing and returns null.
    	if(thePolygon == null) return null;
    	CompoundMapShapePolygon cmp = new CompoundMapShapePolygon(thePolygon);
    	addCompoundPolygon(cmp);    	
    	return cmp;
    }
    
    //Adding the compound map polygon objects to Spatial coverage object
    public void addCompoundPolygon(CompoundMapShapePolygon thePolygon){
    	if(coveragePolygons == null) coveragePolygons = new ArrayList<CompoundMapShapePolygon>();
    	coveragePolygons.add(thePolygon);
    }

	
	/**
	 * Names the coverage object
	 * @param name
	 */
	
	@Override
	public String getName(){
		return getGeoObjectIdentifier().getName();
	}
	
	@Override
	public void setName(String name){
		// The identifier is created on first use, so setName and setId both work on an object
		// built with the no-argument constructor.
		if(this.getGeoObjectIdentifier() == null){
			this.setGeoObjectIdentifier(new GeoObjectIdentifier());
		}
		this.getGeoObjectIdentifier().setName(name);
	}
	
	public void setId(long id){
		if(this.getGeoObjectIdentifier() == null){
			this.setGeoObjectIdentifier(new GeoObjectIdentifier());
		}
		this.getGeoObjectIdentifier().setUid(id);
	}
	
	/**
	 * Tests to see if this object has any polygon representing the spatial
	 * coverage of a geological object
	 * @return
	 */
	public boolean isEmptyCoverage(){
		// A list that was never set counts as empty, and so does an allocated list that holds
		// no polygons.
		if(coveragePolygons == null || coveragePolygons.isEmpty()){
			return true;
		}
		return false;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	// For a given list, the following function prepares the hierarchy of compound polygons
    // This process prepares the hierarchy by identifying the polygons that lie inside another
	public void createCompoundPolygonHierarchy(){
		List<CompoundMapShapePolygon> listRemovePolys = null;

		if(this.getCoveragePolygons() != null) {
			// Each unordered pair is visited once (j starts at i+1). The test is run in one
			// direction and the flag says which polygon holds the other.
			for (int i=0; i<this.getCoveragePolygons().size();i++){
				CompoundMapShapePolygon cmsp1 = this.getCoveragePolygons().get(i);
				for(int j=i+1; j<this.getCoveragePolygons().size(); j++) {
					CompoundMapShapePolygon cmsp2 = this.getCoveragePolygons().get(j);
					// Pairs with equal hash codes are skipped, for example the same polygon listed
					// twice, so a polygon is never nested inside itself.
					if(cmsp1.hashCode() != cmsp2.hashCode()){
					int insideFlag = PolygonUtils.checkIfPolygon1InsidePolygon2(cmsp1.getPrimitivePolygon(), cmsp2.getPrimitivePolygon());
					
						// A flag of 0 means neither polygon lies inside the other. A flag of 2
						// nests cmsp2 under cmsp1, and a flag of 1 nests cmsp1 under cmsp2.
						if(insideFlag != 0){
							if(listRemovePolys == null) listRemovePolys = new ArrayList<CompoundMapShapePolygon>();
							if(insideFlag == 2){
								cmsp1.addInnerCompoundMapPolygon(cmsp2);
								listRemovePolys.add(cmsp2);
								System.out.println("polygon2 lies within polygon1");
							}
							else if(insideFlag == 1){
								cmsp2.addInnerCompoundMapPolygon(cmsp1);
								listRemovePolys.add(cmsp1);
								System.out.println("polygon1 lies within polygon2");
							}
						}
					}
				}
			}

			// Nested polygons are removed only after both loops finish, so the indexes i and j
			// stay valid while the list is being walked.
			if(listRemovePolys != null) this.getCoveragePolygons().removeAll(listRemovePolys);
			
			if(listRemovePolys != null) listRemovePolys.clear();				

			List<CompoundMapShapePolygon> allPolys = getCoveragePolygons();
			// This second pass looks through each top-level polygon's nested tree. Where the same
			// instance appears twice, the entry with the lower level number is removed.
			for(CompoundMapShapePolygon eachPoly : allPolys){
				
				List<CompoundMapShapePolygon> recurPolys = eachPoly.getRecursivePolygonList();

				for (int i=0; i<recurPolys.size();i++){
					for(int j=i+1; j<recurPolys.size();j++){
						// Identity comparison: only the same object counts as a duplicate.
						if(recurPolys.get(i) == recurPolys.get(j)){
							System.out.println("found duplicate polygon");
							if(recurPolys.get(i).getLevelNo() < recurPolys.get(j).getLevelNo()){
								listRemovePolys.add(recurPolys.get(i));
								this.removeCompoundMapShapePolygon(recurPolys.get(i));
							}
							else{
								listRemovePolys.add(recurPolys.get(j));	
								this.removeCompoundMapShapePolygon(recurPolys.get(j));
							}
						}
					}
				}
			}//finished removing duplicates
		}	
	}
	
	public void removeCompoundMapShapePolygon(CompoundMapShapePolygon cMSP){

    	// A top-level polygon is removed directly. Otherwise every top-level tree is asked to find
    	// and remove it.
    	if (this.getCoveragePolygons().contains(cMSP)){
    		this.getCoveragePolygons().remove(cMSP);
    	}
    	else{
    		for(CompoundMapShapePolygon eachPoly : this.getCoveragePolygons()){
    			eachPoly.findAndRemovePoly(cMSP);
    		}
    	}
    }

	@Override
	public GeoObjectModificationInfo getGeoObjectModifications() {
		return null;
	}

	public int getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(int serialNumber) {
		this.serialNumber = serialNumber;
	}
}
