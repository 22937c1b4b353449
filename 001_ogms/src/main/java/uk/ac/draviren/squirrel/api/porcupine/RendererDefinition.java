package uk.ac.draviren.squirrel.api.porcupine;

import java.util.HashSet;
import java.util.Set;

/**
 * Defines the characteristics of a renderer
 */
public class RendererDefinition {

	// define renderer types
	/** Undefined renderer type */
	public static final int TYPE_UNDEFINED = -1;
	/** Track renderer type */
	public static final int TYPE_TRACK_RENDERER = 1;

	/** The name of the renderer definition */
	private String name;

	/** The type of renderer defined by this renderer definition */
	private int type;

	/** The name of the class implementing the renderer definition */
	private String implementingClassName;

	/** Determines whether measurements are required for renderers based on this definition */
	private boolean measurementRequired;

	/** Determines whether the renderers based on this definition are in situ or not */
	private boolean inSitu = false;

	/**
	 * Determines whether the renderers based on this definition are samples or not
	 */
	private boolean sample = false;

	/** Any fields that are expected to contain multiple values */
	private Set<String> multiFields = new HashSet<String>();


	/**
	 * Default constructor
	 */
	public RendererDefinition() {}


	/**
	 * Gets the name of the renderer definition
	 * 
	 * @return the name
	 */
	public String getName() {
		return name;
	}


	/**
	 * Sets the name of the renderer definition
	 * 
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}


	/**
	 * Gets the type of renderers defined by this renderer definition
	 * 
	 * @return the type
	 */
	public int getType() {
		// A definition whose type was never set reports 0, which matches neither constant.
		return type;
	}


	/**
	 * Sets the type of renderers defined by this renderer definition
	 * 
	 * @param type the type to set
	 */
	public void setType(int type) {
		this.type = type;
	}


	/**
	 * Sets the type of renderer defined by this renderer definition with a string
	 * 
	 * @param typeStr The string that defines the type
	 */
	public void setTypeString(String typeStr) {
		// Null and any string other than "TRACK", in any case, both map to TYPE_UNDEFINED.
		if (typeStr == null) {
			setType(TYPE_UNDEFINED);
		} else if (typeStr.equalsIgnoreCase("TRACK")) {
			setType(TYPE_TRACK_RENDERER);
		} else {
			setType(TYPE_UNDEFINED);
		}
	}


	/**
	 * Returns true if renderers based on this definition are track renderers or false if not
	 * 
	 * @return true if renderers based on this definition are track renderers
	 */
	public boolean isTrackRenderer() {
		if (getType() == TYPE_TRACK_RENDERER) {
			return true;
		}

		return false;
	}


	/**
	 * Gets the name of the class implementing the renderer definition
	 * 
	 * @return the implementingClassName
	 */
	public String getImplementingClassName() {
		return implementingClassName;
	}


	/**
	 * Sets the name of the class implementing the renderer definition
	 * 
	 * @param implementingClassName the name of the implementingClass to set
	 */
	public void setImplementingClassName(String implementingClassName) {
		this.implementingClassName = implementingClassName;
	}


	/**
	 * Gets the value of whether measurements are required for renderers based on this definition
	 * 
	 * @return the measurementRequired
	 */
	public boolean isMeasurementRequired() {
		// False unless set.
		return measurementRequired;
	}


	/**
	 * Sets the value of whether measurements are required for renderers based on this definition
	 * 
	 * @param measurementRequired the value for measurementRequired to set
	 */
	public void setMeasurementRequired(boolean measurementRequired) {
		this.measurementRequired = measurementRequired;
	}


	/**
	 * Determines the in situ status of the renderer definition
	 * 
	 * @return true if the renderers based on this definition are in situ
	 */
	public boolean isInSitu() {
		return inSitu;
	}


	/**
	 * Sets the in situ status of the renderer definition
	 * 
	 * @param inSitu true if the renderers based on this definition are in situ
	 */
	public void setInSitu(boolean inSitu) {
		this.inSitu = inSitu;
	}


	/**
	 * Determines the sample status of the renderer definition
	 * 
	 * @return true if the renderer based on this definition is a sample
	 */
	public boolean isSample() {
		return sample;
	}


	/**
	 * Sets the sample status of the renderer definition
	 * 
	 * @param b true if the renderer based on this definition is a sample
	 */
	public void setIsSample(boolean b) {
		this.sample = b;
	}


	/**
	 * Adds the name of a field defined as expecting multiple values
	 * 
	 * @param s The field name
	 */
	public void addMultiField(String s) {
		// Being a set, a repeated name is kept once; names are case-sensitive.
		multiFields.add(s);
	}


	/**
	 * Determines if there are any defined fields expecting multiple values
	 * 
	 * @return true if there are any defined fields expecting multiple values, or else false
	 */
	public boolean hasMultiFields() {
		// multiFields is created with the object and not reassigned in this class.
		if ((multiFields != null) && (multiFields.size() > 0)) {
			return true;
		}

		return false;
	}


	/**
	 * Returns the set of field names defined as expecting multiple values
	 * 
	 * @return the set of multi-value field names
	 */
	public Set<String> getMultiFields() {
		// Returns the set itself, so the caller's changes alter this definition.
		return multiFields;
	}

}
