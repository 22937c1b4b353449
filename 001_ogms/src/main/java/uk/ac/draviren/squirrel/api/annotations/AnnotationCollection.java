package uk.ac.draviren.squirrel.api.annotations;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import uk.ac.draviren.squirrel.api.io.Writable;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.metadata.IDGenerator;
import uk.ac.draviren.squirrel.api.metadata.Named;
import uk.ac.draviren.squirrel.api.metadata.UUID;
import uk.ac.draviren.squirrel.api.session.Layerable;
import uk.ac.draviren.squirrel.api.session.Layerable3D;
import uk.ac.draviren.squirrel.api.session.ProfileLayerable;
import uk.ac.draviren.squirrel.api.session.WindowLayer;
import uk.ac.draviren.squirrel.api.undo.Undoable;

/**
 * When implementing your own annotations you will probably want to use the 
 * Annotation interface. If you do so, be aware that modifying the annotations
 * held in this collection, their order, adding or deleting annotations should be
 * done using the methods of this Collection rather than directly on the List
 * returned by getAnnotations().
 * @see Annotation
 */
public class AnnotationCollection implements Layerable, ProfileLayerable, Layerable3D, FlexibleAttribution, Writable, Undoable, UUID, Named {
	
	/**
	 * Attribute key for the name of the collection.
	 */
	private static final String NAME_FIELD = "NAME";
	/**
	 * The types of collection recognised by the application
	 */
	public static final String MAP_LAYER = "MAP_LAYER";
	public static final String PROFILE_LAYER = "PROFILE_LAYER";
	
	//flexible attributes holder for annotation collection(s)
	//A flag to specify if all the graphic symbols on the map are to be rendered with a fixed
	//physical size.
	public static final String RESIZE_ON_ZOOM = "RESIZE_ON_ZOOM";
	//The name for the flexible attribute used to determine if labels are
	//currently shown or not. 
	public static final String LABELS = "GRAPHIC_LABELS";	
	
	public static final String PROMPT_CSM_TAG = "PROMPT_CSM_TAG";
	/**
	 * The name of the flexible attribute used to store the scaling values for
	 * a scaling layer.
	 */
	public static final String LAYER_SCALE = "LAYER_SCALE";
	
	/**
	 * The flexible attributes, set of key-value pairs that you can associate
	 * with this collection.
	 */
	private AuxiliaryAttributes attributes = new AuxiliaryAttributes();
	
	/**
	 * The list of annotations held within this collection.
	 */
	private List<Annotation> annotations = new ArrayList<Annotation>();
	/**
	 * The list of active annotations held within this collection.
	 * We make this a list rather than just a field because there are operations
	 * you can perform on more than one annotation at a time.
	 */
	private List<Annotation> active = new ArrayList<Annotation>();
	
	/**
	 * One of MAP_LAYER or PROFILE_LAYER
	 */
	private String collectionType;
	
	/**
	 * The only constructor is private - others should call newInstance() which
	 * sets up the necessary tags
	 */
	private AnnotationCollection() {

	};

	/**
	 * Add an annotation to the collection, if the annotation is already in the
	 * collection then the annotation will be added AGAIN.
	 * @param a
	 */
	public void add(Annotation a) {
		// Duplicates are kept. removeAnnotation uses List.remove(Object), so it drops only the
		// first equal entry.
		annotations.add(a);
	}
	
	/**
	 * Insert an annotation at the specified position in the collection.
	 * @param a
	 * @param position
	 */
	private void insert(Annotation a, int position) {
		annotations.add(position, a);
	}

	/**
	 * Get the List
	 */
	public List<Annotation> getAnnotations() {
		// Returns the live list, not a copy. Changes made through it act directly on this
		// collection's contents.
		return annotations;
	}
	
	/**
	 * Gets the number of annotations in the collection.
	 */
	public int getNumAnnotations() {
		return annotations.size();
	}
	
	public boolean hasAnnotations() {
		if (annotations.size() > 0) return true;
		return false;
	}

	/**
	 * Removes an annotation from the collection, if the annotation is not in
	 * the collection then nothing happens.
	 * @param a
	 */
	public void removeAnnotation(Annotation a) {
		annotations.remove(a);
	}
	
	/**
	 * Move the annotation within the list.
	 * @param an
	 * @param moveByTo
	 * @param relativePosition
	 */
	public void moveAnnotation(Annotation an, int moveByTo, boolean relativePosition) {
		// With relativePosition, moveByTo is an offset from the current index. For example, index
		// 2 with moveByTo -1 ends at index 1. The move is skipped if the target falls outside 0 to
		// size-1. Otherwise moveByTo is an absolute index and must lie within the list after
		// removal, or ArrayList.add throws.
		if (an == null) return;
		
		//Work out the position in the list
		int position = -1;
		
		if (relativePosition == true) {
			for (Annotation a: getAnnotations()) {
				// Counting starts at -1, so position equals the index of the first equal
				// annotation when the loop breaks.
				position += 1;
				if (a.equals(an) == true) break;
			}
		}
		
		//Now move. It should be impossible for a user to do something which would try
		//and move the selected annotation to a non-existant position. In the case of
		//absolute positioning - well, tough cheese.
		if (relativePosition == true) {
			if (position > -1 && position + (moveByTo) > -1 && position + (moveByTo) < getNumAnnotations()) {
				// Removal shifts later entries down by one, yet inserting at position+moveByTo
				// still lands the annotation there. For example, [a,b,c,d] moving b by +1 gives
				// [a,c,d] and then [a,c,b,d].
				this.removeAnnotation(an);
				this.insert(an, position + (moveByTo));
			}
		} else {
			this.removeAnnotation(an);
			this.insert(an, moveByTo);
		}
	}

	/**
	 * Set the active annotation, null entries are allowed
	 * @param a
	 */
	public void setActive(Annotation a) {
		// Only slot 0 is ever used. A null argument is stored as is, so getActive then returns
		// null.
		if (active.size() > 0) {
			active.set(0, a);
		} else {
			active.add(a);
		}
	}
	/**
	 * Get the active annotation.
	 */
	public Annotation getActive() {
		if (active.size() > 0) {
			return active.get(0);			
		}
		else return null;
	}
	
	@Override
	public String getName() {
		// The name lives in the attribute set, so replacing the attributes also replaces the name.
		return getAttrValue(NAME_FIELD);
	}
	
	@Override
	public void setName(String name) {
		setAttrValue(NAME_FIELD, name);	
	}

	@Override
	public String getLayerLabel() {
		return getAttrValue(NAME_FIELD);
	}

	@Override
	public int getLayerType() {
		return WindowLayer.ANNOTATIONS;
	}

	/**
	 * Method will AUTOMATICALLY return an empty string
	 * if the attribute doesn't exist. 
	 * @param attrName
	 * @return
	 */
	public String getAttrValue(String attrName) {
		if (attrName == null) return "";
		return getAuxiliaryAttributes().getAttributeValue(attrName);
	}
	
	/**
	 * Will AUTOMATICALLY set the attribute value if it doesn't exist,
	 * if the value doesn't exist then it will also automatically be 
	 * removed. 
	 * @param attrName
	 * @param attrValue
	 */
	public void setAttrValue(String attrName, String attrValue) {
		if (attrName == null) return;
		getAuxiliaryAttributes().setAttributeValue(attrName, attrValue);
	}

	/*
	 * return minx, miny, maxx, maxy, or NaN if no limits can be determined.
	 */
	@Override
	public double[] getBounds() {

		// Start from opposite extremes so the first anchor always replaces them. A value still at
		// its start after the loop means no anchor contributed and is reported as NaN. An empty
		// collection gives {NaN, NaN, NaN, NaN}, and a single anchor at (3, 4) gives {3, 4, 3, 4}.
		double minX = Double.MAX_VALUE;
		double maxX = - Double.MAX_VALUE;
		double minY = Double.MAX_VALUE;
		double maxY = - Double.MAX_VALUE;

		if ((getAnnotations()) != null && (getAnnotations().size() > 0)) {
			for (Annotation a: getAnnotations()) {
				minX = Math.min(minX, a.getAnchorPoint().getX());
				minY = Math.min(minY, a.getAnchorPoint().getY());
				maxX = Math.max(maxX, a.getAnchorPoint().getX());
				maxY = Math.max(maxY, a.getAnchorPoint().getY());
			}

		}

		if (minX == Double.MAX_VALUE)         minX = Double.NaN;
		if (minY == Double.MAX_VALUE)         minY = Double.NaN;
		if (maxX == -Double.MAX_VALUE)        maxX = Double.NaN;
		if (maxY == -Double.MAX_VALUE)        maxY = Double.NaN;

		double[] extent = { minX, minY, maxX, maxY };

		return extent;

	}
	
	@Override
	public AuxiliaryAttributes getAuxiliaryAttributes() {
		return attributes;
	}
	
	/**
	 * Creates a collection with the given name and type, with resizing on zoom,
	 * labels and the CSM tag prompt switched on.
	 * @param layerName
	 * @param type
	 * @return
	 */
	public static AnnotationCollection newInstance(String layerName, String type) {
		AnnotationCollection ac = new AnnotationCollection();
		ac.setName(layerName);
		ac.setCollectionType(type);
		ac.setAttrValue(AnnotationCollection.RESIZE_ON_ZOOM, "true");
		ac.setAttrValue(AnnotationCollection.LABELS,"true"); //labels on by default
		ac.setAttrValue(AnnotationCollection.PROMPT_CSM_TAG,"true"); // Prompt CSM tag by default
		return ac; 
	}

	public String getCollectionType() {
		return collectionType;
	}

	public void setCollectionType(String collectionType) {
		this.collectionType = collectionType;
	}
	
	@Override
	public String toString() {
		return getName();
	}

	public List<Label> getLabels() {
		List<Label> labels = new ArrayList<Label>();
		for (Annotation ac: getAnnotations()) {
			if (ac instanceof Label) labels.add((Label) ac);
		}
		return labels;
	}

	public List<Callout> getCallouts() {
		List<Callout> callouts = new ArrayList<Callout>();
		for (Annotation ac: getAnnotations()) {
			if (ac instanceof Callout) callouts.add((Callout) ac);
		}
		return callouts;
	}
	
	public List<Picture> getPictures() {
		List<Picture> pictures = new ArrayList<Picture>();
		for (Annotation a: getAnnotations()) {
			if (a instanceof Picture) pictures.add((Picture)a);
		}
		return pictures;
	}
	
	public List<Arrow> getArrows() {		
		List<Arrow> arrows = new ArrayList<Arrow>();
		for (Annotation a: getAnnotations()) {
			if (a instanceof Arrow) arrows.add((Arrow)a);
		}
		return arrows;		
	}
	
	public List<Shape> getShapes() {		
		List<Shape> shapes = new ArrayList<Shape>();
		for (Annotation a: getAnnotations()) {
			if (a instanceof Shape) shapes.add((Shape)a);
		}
		return shapes;		
	}

	/**
	 * Make a deep copy of this object that is not linked to the original in any
	 * way. Any modifications made to the deep copy do not affect the original.
	 * Both the annotations and the flexible attributes are deep copied.
	 */
	public AnnotationCollection deepCopy() {
	
		// newInstance sets the defaults first, then the whole attribute set is replaced by a copy
		// of this one. The name, flags and any stored UUID therefore come from the source, not the
		// defaults.
		AnnotationCollection newLayer = AnnotationCollection.newInstance(getName(), getCollectionType());
		
		//Copy the attributes
		newLayer.setAuxiliaryAttributes( this.getAuxiliaryAttributes().deepCopy() );
		
		//Copy the annotations
		if(this.hasAnnotations()) {	
			for(Annotation a: this.getAnnotations()) {
				Annotation newA = a.deepCopy();
				newLayer.add(newA);
			}
			
		}		
		return newLayer;
	}

	public void clear() {
		// Empties only the annotation list. The active slot and the attributes are left as they
		// were.
		this.getAnnotations().clear();
	}

	/**
	 * Can the layer be added to a profile view?
	 */
	public boolean isProfileLayer() {
		
		// Any other type, including null, is not a profile layer. Calling equals on the constant
		// avoids a null check.
		if (PROFILE_LAYER.equals(getCollectionType())) return true;
		
		return false;
	}

	/**
	 * Returns the stored UUID, generating and storing a new one if none is set.
	 */
	@Override
	public String getUUID() {
		
		// The id is assigned lazily. The first call stores a generated id, so later calls, and
		// copies made afterwards, see the same value.
		AuxiliaryAttribute uuidAttr = getAuxiliaryAttributes().getAuxiliaryAttribute("UUID");
		String uuidStr = "";
		
		if (uuidAttr == null || uuidAttr.getValue() == null) {
			String newUUID = IDGenerator.generateBasicUID();
			getAuxiliaryAttributes().setAuxiliaryAttribute("UUID",newUUID);
			uuidStr = newUUID;
		} else {
			uuidStr = uuidAttr.getValue();
		}
		
		return uuidStr;
	}

	public void setUUID(String uUID) {
		getAuxiliaryAttributes().setAuxiliaryAttribute("UUID",uUID);
	}
	
	/**
	 * Sets a whole new set of auxiliary attributes, logically equivalent
	 * to creating a new, empty set of auxiliary attributes and then
	 * adding them one by one.
	 * @param attrs
	 */
	public void setAuxiliaryAttributes(AuxiliaryAttributes attrs) {
		// The given object is kept by reference, not copied.
		attributes = attrs;
	}
	
}
