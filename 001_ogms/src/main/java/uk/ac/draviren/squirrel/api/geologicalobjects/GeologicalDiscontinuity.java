package uk.ac.draviren.squirrel.api.geologicalobjects;

import uk.ac.draviren.squirrel.api.io.Writable;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.Named;

/**
 * GeologicalDiscontinuity represents an abstraction of any geological boundary 
 * and discontinuity.<p>
 * GeologicalDiscontinuity is a lightweight data structure for managing a geological 
 * discontinuity. It does finesse the issue where a classic boundary, an erratic 
 * discontinuity like a dyke-body or even a complex discontinuity, like a fault are 
 * all effectively the same thing. In all cases, there is behaviour across the boundary 
 * is distinct, whilst behaviour within the faces of the boundary is homogenous

 *
 */
public class GeologicalDiscontinuity implements Named, Writable {
 
	/**
	 * Enumeration for Discontinuity types.
	 *
	 */
	public enum DISCONTINUITYTYPE 
	{
		/**
		* DISCONTINUITYTYPE.STRATIGRAPHICBASE represents a simple stratigraphic boundary between two layers
		*/
		STRATIGRAPHICBASE("Stratigraphic Base"),
		/**
		 * DISCONTINUITYTYPE.UNCONFORMABLESTRATIGRAPHICBASE represents an unconformable stratigraphic boundary between two layers
		 */
		UNCONFORMABLESTRATIGRAPHICBASE("Unconformable Stratigraphic Base"),
		/**
		* DISCONTINUITYTYPE.CONTACTMETAMORPHIC represents a boundary between a local homogeneous metamorphic zone, and a surrounding 'cover' rock
		*/
		CONTACTMETAMORPHIC("Contact Metamorphic"),
		/**
		* DISCONTINUITYTYPE.IGNEOUSPLUTON represents a boundary between a local homogeneous igneous pluton zone, and a surrounding 'cover' rock 
		*/
		IGNEOUSPLUTON("Igneous Pluton"), 
		/**
		* DISCONTINUITYTYPE.IGNEOUSDYKE represents a boundary between a local homogeneous igneous dyke zone, and a surrounding 'cover' rock 
		*/
		IGNEOUSDYKE("Igneous Dyke"),
		/**
		* DISCONTINUITYTYPE.UNCONFORMITY represents a boundary between two units, where one unit has removed another. 
		*/
		UNCONFORMITY("Unconformity"),
		/**
		* DISCONTINUITYTYPE.SALTBODY represents a boundary between a local homogeneous saltbody zone, and a surrounding 'cover' rock 
		*/
		SALTBODY("Salt body"),
		/**
		* DISCONTINUITYTYPE.FRACTUREZONE represents a boundary between a local homogeneous fracture zone, and a surrounding 'cover' rock 
		*/
		FRACTUREZONE("Fracture Zone"),
		/**
		* DISCONTINUITYTYPE.ALTERATIONZONE represents a boundary between two layers, where one layer represents a chemically altered zone 
		*/
		ALTERATIONZONE("Alteration Zone");
		
		/**
		 * Human-readable text for each constant, returned by getBoundaryTypeAsDescriptiveText();
		 * it differs from name().
		 */
		String discontinuityTypeDescription;
		
		DISCONTINUITYTYPE(String s) {
			this.discontinuityTypeDescription =s;
		}
		/**
		 * discontinuityTypeDescription() 
		 * @return Common textual description of the discountinuity type 
		 */
		public String discontinuityTypeDescription() {
			return discontinuityTypeDescription;
		}
	};
	
	/**
	 * Simple constructor, given a pre-defined discontinuity type.  
	 * @param boundaryType type of the discontinuity
	 */
	public GeologicalDiscontinuity(DISCONTINUITYTYPE boundaryType)
	{
		// The field initializer gives STRATIGRAPHICBASE to the no-argument constructor. Here the
		// default is replaced by the argument, even when that argument is null.
		this.boundaryType = boundaryType;
	}
	
	/**
	 * Simple constructor.  
	 * The data content of the constructed does not have attributions.
	 */
	public GeologicalDiscontinuity()
	{
	}
	/**
	 * Type of the discontinuity.
	 */
	private DISCONTINUITYTYPE boundaryType = DISCONTINUITYTYPE.STRATIGRAPHICBASE;
	/**
	 * Name for the discontinuity. Note that name is 
	 * optional. 
	 */
	private String name;
	/**
	 * The surface attributes that can be associated with a surface.
	 * These populate a simple set of attributes, and are for multiple, 
	 * but limited usage. 
	 */
	private AuxiliaryAttributes surfaceAttributes = null;
	
	/**
	 * Optional AuxiliaryAttributes for the surface, which can be used 
	 * for lightwight tagging and meta-data purposes.   
	 * @return A collection (a List) of the attributes for the discontinuity, can return null 
	 */
	public AuxiliaryAttributes getSurfaceAttributes() {
		// Null until setSurfaceAttributes or addAttributeForSurface is called.
		return surfaceAttributes;
	}
	
	/**
	 * Optional AuxiliaryAttributes for the surface, which can be used 
	 * for lightwight tagging and meta-data purposes.   
	 * @param surfaceAttributes A collection (a List) of the attributes for the discontinuity.
	 */
	public void setSurfaceAttributes(AuxiliaryAttributes surfaceAttributes) {
		this.surfaceAttributes = surfaceAttributes;
	}
	
	/** 
	 * Get the type of the discontinuity. This allows clients to make a contextual display of facets with different behaviours.
	 * The contextual representation maybe colour, textures or other presentation mechanisms. 
	 * @return DISCONTINUITYTYPE
	 */
	public DISCONTINUITYTYPE getBoundaryType() {
		return boundaryType;
	}
	
	/** 
	 * Set the type of the discontinuity. This allows clients to make a contextual display of facets with different behaviours.
	 * The contextual representation maybe colour, textures or other presentation mechanisms. 
	 * @param boundaryType DISCONTINUITYTYPE to be set
	 */
	public void setBoundaryType(DISCONTINUITYTYPE boundaryType) {
		this.boundaryType = boundaryType;
	}
	
	/**
	 * Get Name for the discontinuity. Name is an optional attribute 
	 * depending on the modelling needs.  
	 * @return Name of the discountinuity or null.
	 */
	@Override
	public String getName() {
		// May be null, unlike GeologicalObject.getName(), which substitutes the text "NULL".
		return name;
	}
	
	/**
	 * Set the optional Name for the discontinuity. The item is optional depending on the modelling needs.   
	 * @param name Name of the discontinuity
	 */
	@Override
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Helper function for adding attribute to a discontinuity surface.
	 * @param name Name for the attribute.
	 * @param value String value for the attribute.
	 */
	public void addAttributeForSurface(String name, String value) {
		AuxiliaryAttribute aa = new AuxiliaryAttribute(name, value);
	    if (surfaceAttributes == null) {
	    	surfaceAttributes = new AuxiliaryAttributes();
	    }
	    surfaceAttributes.setAuxiliaryAttribute(aa);
	}
	
	/**
	 * Get a textual description of boundary type.
	 * @return Textual description of the discontinuity type.
	 */
	public String getBoundaryTypeAsDescriptiveText()
	{
		// Requires a non-null boundaryType, which holds for the no-argument constructor unless
		// null is later set or passed.
		return boundaryType.discontinuityTypeDescription();
	}

}
