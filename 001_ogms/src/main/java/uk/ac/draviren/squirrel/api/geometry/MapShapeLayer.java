/*
 * Holds a named collection of map shapes and primitive shapes. Layer-level metadata such as the
 * name, the CSM flag and the identifier is stored as auxiliary attributes rather than in fields.
 * Both shape lists start null and are created only by the add methods or supplied by the setters,
 * so every reader checks for null or calls hasMapShapes or hasPrimitiveShapes first. Bulk
 * operations walk the map shape list; of these, only copying, clearing and geometry extraction
 * also touch the primitive shapes.
 */
package uk.ac.draviren.squirrel.api.geometry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.interpolation.ModelLayerInput;
import uk.ac.draviren.squirrel.api.io.Writable;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.metadata.IDGenerator;
import uk.ac.draviren.squirrel.api.metadata.Named;
import uk.ac.draviren.squirrel.api.metadata.UUID;
import uk.ac.draviren.squirrel.api.undo.Undoable;
import uk.ac.draviren.squirrel.api.util.geom.PointLineUtils;

/**
 * Grouping of a set of {@link uk.ac.draviren.squirrel.api.geometry.MapShape}
 * and/or {@link uk.ac.draviren.squirrel.api.geometry.PrimitiveShape} objects.
 */
public class MapShapeLayer implements Named, FlexibleAttribution, Writable, 
ModelLayerInput, UUID, Undoable{
	/**
	 * Created on first use by getAuxiliaryAttributes. The constructor's setName call already
	 * forces this, so it is non-null for any instance made through newInstance.
	 */
	private AuxiliaryAttributes attrs;
	
	/**
	 * List of map shapes.
	 */
	private List<MapShape> shapes;
	
	/**
	 * List of primitive shapes.
	 */
	private List<PrimitiveShape> primitiveShapes;
	
	/**
	 * Set and read only through setCoverage and getCoverage; deepCopy does not carry it over to
	 * the copy.
	 */
	private Coverage coverage;

	/**
	 * Private, so newInstance is the only way to build a layer; the name goes straight into the
	 * auxiliary attributes.
	 */
	private MapShapeLayer(String name){
		setName(name);
	}
	
	public static MapShapeLayer newInstance(String name){
		return new MapShapeLayer(name);
	}
	
	@Override
	public String getName() {
		// The name has no field of its own and lives in the SUGGESTED_NAME_FIELD attribute, so
		// this returns null when that attribute is absent.
		AuxiliaryAttribute attr = 
			getAuxiliaryAttributes().getAuxiliaryAttribute(AuxiliaryAttributes.SUGGESTED_NAME_FIELD);
		if (attr != null){
			return attr.getValue();
		}
		return null;
	}

	@Override
	public void setName(String name) {
		getAuxiliaryAttributes().setAuxiliaryAttribute(AuxiliaryAttributes.SUGGESTED_NAME_FIELD, name);		
	}

	@Override
	public AuxiliaryAttributes getAuxiliaryAttributes() {
		if (attrs == null){
			attrs = new AuxiliaryAttributes();
		}
		return attrs;
	}

	public String getAttributeValue(String name){
		// Reads the layer's own attributes, not those of its shapes, and returns the string form
		// of the value, or null when the attribute is absent.
		if (getAuxiliaryAttributes().getAuxiliaryAttributes().size() > 0 
				&& getAuxiliaryAttributes().getAuxiliaryAttributes().containsKey(name)){
			return getAuxiliaryAttributes().getAuxiliaryAttributes().get(name).getValueAsString();
		}
		return null;
	}

	public List<MapShape> getShapes() {
		return shapes;
	}

	public void setShapes(List<MapShape> shapes) {
		// Keeps the caller's list itself, so later add, remove and clear calls change that same
		// list.
		this.shapes = shapes;
	}

	/**
	 * Sets the line weight of every map shape in this layer.
	 */
	public void setLineWidth(int width) {
		// Only map shapes are updated; primitive shapes keep their current weight.
		if (shapes != null) {
			for (MapShape shape : shapes) {
				shape.setLineWeight(width);
			}
		}
	}

	public List<PrimitiveShape> getPrimitiveShapes() {
		return primitiveShapes;
	}

	public void setPrimitiveShapes(List<PrimitiveShape> shapes) {
		this.primitiveShapes = shapes;
	}
	
	/***
	 * Return true if this instance has been flagged as a CSM map layer when constructing the CSM.
	 * @return
	 */
	public boolean isCSMLayer(){
		AuxiliaryAttribute attr = getAuxiliaryAttributes().getAuxiliaryAttribute("CSM_MAP_LAYER");
		// The flag is held as text, so any casing of "true" counts; a missing attribute means
		// false.
		if (attr != null && attr.getValue().equalsIgnoreCase("true")){
			return true;
		}
		return false;
	}

	/***
	 * Flag to indicate that this layer should be incorporated in a CSM model.
	 * @param b
	 */
	public void setAsCSMLayer(boolean b){
		// Written as the text "true" or "false" so that isCSMLayer can read it back from the
		// attributes.
		String boo = "false";
		if (b){
			boo = "true";
		}
		getAuxiliaryAttributes().setAuxiliaryAttribute("CSM_MAP_LAYER", boo);
	}
	
	public void addMapShape(MapShape shape){
		if (shape != null){
			// Null shapes are ignored, and the list is created on the first real add.
			if (shapes == null){
				shapes = new ArrayList<MapShape>();
			}
			shapes.add(shape);
		}
	}
	
	public void addMapShapes(List<MapShape> shapes){
		if (shapes == null || shapes.size() == 0){ return;}
		for (MapShape shape : shapes){
			addMapShape(shape);
		}
	}
	
	public void removeMapShape(MapShape shape){
		// List.remove(Object) drops only the first element equal to shape by equals.
		if (shape != null && getShapes() != null && getShapes().contains(shape)){
			getShapes().remove(shape);
		}
	}
	
	public void addPrimitiveShape(PrimitiveShape shape){
		if (shape != null){
			if (primitiveShapes == null){
				primitiveShapes = new ArrayList<PrimitiveShape>();
			}
			primitiveShapes.add(shape);
		}
	}
	
	public void addPrimitiveShapes(List<PrimitiveShape> shapes){
		if (shapes == null || shapes.size() == 0){ return;}
		for (PrimitiveShape shape : shapes){
			addPrimitiveShape(shape);
		}
	}
	
	public void removePrimitiveShape(PrimitiveShape shape){
		if (shape != null && getPrimitiveShapes() != null && getPrimitiveShapes().contains(shape)){
			getPrimitiveShapes().remove(shape);
		}
	}

	public MapShapeLayer deepCopy(boolean inclFlex){
		// Only the name is carried over from the layer's attributes; the CSM flag, UUID, other
		// attributes and coverage are not. The copy therefore gets a fresh identifier on its first
		// getUUID call. Each shape is copied through its own deepCopy with inclFlex passed
		// through.
		MapShapeLayer newMSL = MapShapeLayer.newInstance( getName() );
		if ( ! hasMapShapes() && ! hasPrimitiveShapes()){
			return newMSL;
		}
		if ( hasMapShapes() ) {
			for (MapShape shape : getShapes()){
				MapShape newMapShape = shape.deepCopy(inclFlex);
				newMSL.addMapShape(newMapShape);
			}
		}
		if (hasPrimitiveShapes()){
			for (PrimitiveShape shape : getPrimitiveShapes()){
				PrimitiveShape newPShape = shape.deepCopy(inclFlex);
				newMSL.addPrimitiveShape(newPShape);
			}	
		}	
		return newMSL;
	}
	
	public boolean hasMapShapes(){
		if (getShapes() == null || getShapes().size() == 0){ return false;}
		return true;
	}
	
	public boolean hasPrimitiveShapes(){
		if (getPrimitiveShapes() == null || getPrimitiveShapes().size() == 0){ return false;}
		return true;
	}
	
	public String toString(){
		return getName();
	}
	
	/**
	 * Retrieve unique identifier for this map shape layer.
	 */
	@Override
	public String getUUID() {
		AuxiliaryAttribute uuidAttr = getAuxiliaryAttributes().getAuxiliaryAttribute("UUID");
		String uuidStr = "";
		// An identifier is generated only when none is stored, and it is written back so that
		// repeated calls return the same value.
		if (uuidAttr == null || uuidAttr.getValue() == null){
			//Auto-assign one
			String newUUID = IDGenerator.generateBasicUID();
			getAuxiliaryAttributes().setAuxiliaryAttribute("UUID", newUUID);
			uuidStr = newUUID;
		} else {
			uuidStr = uuidAttr.getValue();
		}
		return uuidStr;
	}
	
	/**
	 * Check the auxiliary attributes available for this layer
	 * @return
	 */
	public Set<String> getAvailableFields(){
		Set<String> fields = new HashSet<String>();
		// The result is the union of attribute names over map shapes only; primitive shapes add
		// nothing.
		if ( !  hasMapShapes()){return fields;}
		for (MapShape shape : getShapes()){
			if (! shape.getAuxiliaryAttributes().isEmpty()){
				fields.addAll(shape.getAuxiliaryAttributes().getAvailableAttributeNames());
			}
		}
		return fields;
	}
	
	public List<CrossSection> convertToCrossSectionAlignments(String nameField){
		List<CrossSection> sections = new ArrayList<CrossSection>();
		// The counter advances only when a fallback name is used. For example, shapes named "",
		// "X" and "" become "Map Shape 1", "X" and "Map Shape 2".
		int autoNameCounter = 1;
		if ( ! hasMapShapes() ){
			return sections;
		}
		for (MapShape shape : this.getShapes()){
			CrossSection cs = new CrossSection();
			sections.add(cs);
			String name = "";
			if (nameField !=null && nameField.trim().length() > 0){
				name = shape.getAuxiliaryAttributes().getAttributeValue(nameField);
			}
			if (name.equals("")){
				name = "Map Shape "+autoNameCounter++;
			}
			cs.setName(name);
			// Only the x and y of each vertex go into the section's map line.
			for (uk.ac.draviren.squirrel.api.geometry.PointXY p : shape.getVertices()){
				cs.getMapLine().addCoordinate(p.getX(),p.getY());
			}
			// Every attribute of the shape is copied onto its cross-section, including the one
			// used for the name.
			for (String name2 : shape.getAuxiliaryAttributes().getAvailableAttributeNames()){
				cs.getAuxiliaryAttributes().setAttributeValue(name2, shape.getAuxiliaryAttributes().getAttributeValue(name2));
			}
		}

		return sections;
	}
	
	/**
	 * Extract all MapShape and PrimitiveShape objects and add them to a common list.
	 * @return
	 */
	public List<GenericGeometry> getGenericGeometry(){
		// Returns null, not an empty list, when neither list has shapes, so callers must check for
		// null. Map shapes come first, then primitive shapes.
		List<GenericGeometry> shapes = null;
		if ( hasMapShapes() || hasPrimitiveShapes() ) {
			shapes = new ArrayList<GenericGeometry>();
		}
		if ( hasMapShapes()){
			shapes.addAll(getShapes());
		}
		if ( hasPrimitiveShapes() ){
			shapes.addAll(getPrimitiveShapes());
		}
		return shapes;
	}

	public void clear(){
		// Empties the lists in place and leaves them non-null, so a list handed in through a
		// setter is emptied as well.
		if (getShapes() != null){
			getShapes().clear();
		}
		if (getPrimitiveShapes() != null){
			getPrimitiveShapes().clear();
		}
	}
	
	
	public void removeDupliates(){
		List<MapShape> duplicates = new ArrayList<MapShape>();
		if ( ! hasMapShapes() ){
			return;
		}

		// Each shape not already marked as a duplicate marks every other shape with the same
		// geometry. For shapes A, B and C, where only A and B match, A marks B, B is skipped, and
		// only B is removed, so one of each group survives.
		for (MapShape msA : getShapes())   {
			if (duplicates.contains(msA)){
				continue;
			}
			for (MapShape msB : getShapes()) {
				if (msA == msB){
					continue;
				}
				if (msA.hasSameGeometry(msB)){
					duplicates.add(msB);
				}
			}
		}
		// Removal waits until the scan is over because removing inside the loops would change the
		// list being iterated.
		for (MapShape ms : duplicates){
			removeMapShape(ms);
		}
		System.out.println("Removed "+duplicates.size()+" duplicates");
	}
	
	public void setCoverage(Coverage c){
		this.coverage = c;
	}
	
	public Coverage getCoverage(){
		return coverage;
	}
	
	public void simplify(double toleranceM){
		if ( ! hasMapShapes() ){
			return;
		}
		for (MapShape ms : getShapes()){
			// Simplifies each shape in place with the given tolerance; primitive shapes are left
			// alone.
			PointLineUtils.simplifyLine(ms,toleranceM);
		}
	}
	
	public Set<String> getUniqueValuesByField(String field){
		Set<String> values = new HashSet<String>();
		if ( ! hasMapShapes() ){
			return values;
		}
		for (MapShape ms : getShapes()){
			String val = ms.getAttributeValue(field);
			if (val != null && val.length() > 0){
				// Values are trimmed and upper-cased, so "sand " and "Sand" both become "SAND".
				values.add(val.trim().toUpperCase());
			}
		}
		return values;
	}
	
	/***
	 * Extract all {@link MapShape} objects in this layer whose value for the given field
	 * matches the given value (case-insensitive).
	 * @param field
	 * @param value
	 * @return
	 */
	public List<MapShape> extractShapesByFieldValue(String field, String value){
		List<MapShape> matches = new ArrayList<MapShape>();
		if ( ! hasMapShapes() ){
			return matches;
		}
		if (field == null || value == null){return matches;}
		for (MapShape ms : this.getShapes()){
			String val = ms.getAttributeValue(field);
			// The match ignores case but does not trim, so stored values with surrounding spaces
			// do not match.
			if (val != null && val.equalsIgnoreCase(value)){
				matches.add(ms);
			}
		}
		return matches;
	}
	
	/***
	 * Return the minimum bounding box X value.
	 * @return
	 */
	public double getMinX(){
		// NaN marks "no value yet": an empty layer returns NaN, and the first shape's value
		// replaces the seed before any comparison. For shapes with minimum X of 5 and 2, the
		// result is 2.
		double d=Double.NaN;
		if (! hasMapShapes() ){
			return d;
		}
		for (MapShape ms : shapes){
			double compVal = ms.getMinX();
			if (Double.isNaN(d)){
				d = compVal;
			} else {
				d = Math.min(d, compVal);
			}
		}
		return d;
	}

	/***
	 * Return the maximum bounding box X value.
	 * @return
	 */
	public double getMaxX(){
		// Same NaN-seeded scan as getMinX, keeping the largest maximum X.
		double d=Double.NaN;
		if (! hasMapShapes() ){
			return d;
		}
		for (MapShape ms : shapes){
			double compVal = ms.getMaxX();
			if (Double.isNaN(d)){
				d = compVal;
			} else {
				d = Math.max(d, compVal);
			}
		}
		return d;
	}

	/***
	 * Return the minimum bounding box Y value.
	 * @return
	 */
	public double getMinY(){
		// Same NaN-seeded scan as getMinX, over each shape's minimum Y.
		double d=Double.NaN;
		if (! hasMapShapes() ){
			return d;
		}
		for (MapShape ms : shapes){
			double compVal = ms.getMinY();
			if (Double.isNaN(d)){
				d = compVal;
			} else {
				d = Math.min(d, compVal);
			}
		}
		return d;
	}

	/***
	 * Return the maximum bounding box Y value.
	 * @return
	 */
	public double getMaxY(){
		// Same NaN-seeded scan as getMinX, keeping the largest maximum Y.
		double d=Double.NaN;
		if (! hasMapShapes() ){
			return d;
		}
		for (MapShape ms : shapes){
			double compVal = ms.getMaxY();
			if (Double.isNaN(d)){
				d = compVal;
			} else {
				d = Math.max(d, compVal);
			}
		}
		return d;
	}

}
