package ogms.api.reference;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ogms.api.util.NameValuePair;

import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.ExternalProject;

/**
 * Dictionary of AGS codes that additionally holds units and templates for its attributes.
 */
public class AGSFieldsExtendedDictionary extends Dictionary {
	
	private List<NameValuePair> additionalAttributeUnits;
	private List<NameValuePair> additionalAttributeTemplates;

	/**
	 * Every instance starts with DATA_SOURCE set to "AGS", so the auxiliary attributes are never
	 * null here and the source getters below can use them without a null check.
	 */
	public AGSFieldsExtendedDictionary(String name) {
		super(name);
		addDictionaryAuxiliaryAttribute("DATA_SOURCE", "AGS");
	}

	/**
	 * @return the additionalAttributeUnits
	 */
	public List<NameValuePair> getAdditionalAttributeUnits() {
		return additionalAttributeUnits;
	}

	/**
	 * @param additionalAttributeUnits the additionalAttributeUnits to set
	 */
	public void setAdditionalAttributeUnits(List<NameValuePair> additionalAttributeUnits) {
		this.additionalAttributeUnits = additionalAttributeUnits;
	}

	/**
	 * @return the additionalAttributeTemplates
	 */
	public List<NameValuePair> getAdditionalAttributeTemplates() {
		return additionalAttributeTemplates;
	}

	/**
	 * @param additionalAttributeTemplates the additionalAttributeTemplates to set
	 */
	public void setAdditionalAttributeTemplates(List<NameValuePair> additionalAttributeTemplates) {
		this.additionalAttributeTemplates = additionalAttributeTemplates;
	}

	/**
	 * Pairs are appended, not replaced, so a repeated name leaves the earlier pair first, and that
	 * earlier pair is the one getAttributeValue returns.
	 */
	public void addAttributeTemplate(String name, String template) {
		if (additionalAttributeTemplates == null) {
			additionalAttributeTemplates = new ArrayList<NameValuePair>();
		}
		NameValuePair nvPair = new NameValuePair(name, template);
		additionalAttributeTemplates.add(nvPair);
	}
	
	public void addAttributeUnits(String name, String units) {
		if (additionalAttributeUnits == null) {
			additionalAttributeUnits = new ArrayList<NameValuePair>();
		}
		NameValuePair nvPair = new NameValuePair(name, units);
		additionalAttributeUnits.add(nvPair);
	}
	
	// Values containing "yy" are treated as templates, everything else as units
	public void addAttribute(String name,String value) {
		// A null value throws NullPointerException. For example, "dd/mm/yyyy" goes to the
		// templates and "kN/m2" goes to the units.
		if (value.contains("yy"))
			addAttributeTemplate(name, value);
		else
			addAttributeUnits(name, value);
	}
	
	/**
	 * Units are searched before templates, so a name present in both lists yields the units value.
	 * Returns null when the name is in neither list or both lists are unset.
	 */
	public String getAttributeValue(String name) {
		String returnString = null;
		boolean isFound = false;
		if (additionalAttributeUnits != null) {
			for (NameValuePair atttributeValue : additionalAttributeUnits) {
				if (atttributeValue.getName().equals(name)) {
					returnString = atttributeValue.getValue();
					isFound = true;
					break;
				}
			}
		}
		if (!isFound && additionalAttributeTemplates != null) {
			for (NameValuePair atttributeValue : additionalAttributeTemplates) {
				if (atttributeValue.getName().equals(name)) {
					returnString = atttributeValue.getValue();
					isFound = true;
					break;
				}
			}
		}
		return returnString;
		
	}
	
	/**
	 * Returns the file path of an absolute path to the AGS file that this dictionary was populated from.
	 * @return File path of an absolute path to the text file. Null if no reference present.
	 */
	public String getAGSFileSource() {
		AuxiliaryAttributes aas = this.getAuxiliaryAttributes();
		String retString=null;
		
		// Both source getters return null unless DATA_SOURCE still holds "AGS".
		AuxiliaryAttribute dataSourceAttribute = aas.getAuxiliaryAttribute("DATA_SOURCE");
		if (dataSourceAttribute != null && dataSourceAttribute.getValue().equals("AGS")) {
			AuxiliaryAttribute fileNameAttribute = aas.getAuxiliaryAttribute("DATA_SOURCE_AGS_FILE");
			if (fileNameAttribute != null) {
				retString = fileNameAttribute.getValue();
			}
		}					
		return retString;
	}
	
	/**
	 * Returns the identifying uid of an external AGS project that this dictionary was populated from. 
	 * @return The project uid. Null if no reference present.
	 */
	public String getAGSProjectSource() {
		AuxiliaryAttributes aas = this.getAuxiliaryAttributes();		
		String retString = null;
				
		AuxiliaryAttribute dataSourceAttribute = aas.getAuxiliaryAttribute("DATA_SOURCE");
		if (dataSourceAttribute != null && dataSourceAttribute.getValue().equals("AGS")) {
			AuxiliaryAttribute projectNameAttribute = aas.getAuxiliaryAttribute("DATA_SOURCE_AGS_PROJECT");
			if (projectNameAttribute != null) {
				retString = projectNameAttribute.getValue();
			}
		}							
		return retString;
	}
	
	public boolean hasDataSource() {
		// True when either a file path or a project uid has been recorded under an "AGS" data
		// source.
		if (getAGSFileSource() == null && getAGSProjectSource()== null) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Sets the file that this dictionary was populated from.
	 * @param fileReference Absolute path to the text file used to populate this dictionary.
	 */
	public void setAGSSource(File fileReference) {
		// Stores the absolute path, so a relative File is resolved against the working directory
		// at the time of the call.
		addDictionaryAuxiliaryAttribute("DATA_SOURCE_AGS_FILE", fileReference.getAbsolutePath());
		//need to remove a project reference if still in place?????
	}
	
	/**
	 * Sets the external AGS project that this dictionary was populated from.
	 * @param project The project that this dictionary originated from.
	 */
	public void setAGSSource(ExternalProject project) {
		// Each reference is written only when present, so a project with no uid or no source file
		// leaves any earlier value of that attribute in place.
		if (project.getUid()!=null) {
			addDictionaryAuxiliaryAttribute("DATA_SOURCE_AGS_PROJECT", project.getUid());			
		}
		if (project.getSourceFile() != null) {
			addDictionaryAuxiliaryAttribute("DATA_SOURCE_AGS_FILE", project.getSourceFile().getAbsolutePath());
		}
		//need to remove a file reference if still in place?????
	}
	
}
