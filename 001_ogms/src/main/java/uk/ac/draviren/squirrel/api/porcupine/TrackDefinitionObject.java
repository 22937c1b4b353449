package uk.ac.draviren.squirrel.api.porcupine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;

/**
 * 
 * <p>Title: TrackDefinitionObject</p>
 * 
 * <p>Description: Describes the data items which must be extracted from a
 * dataset to draw a track. The details are held as auxiliary attributes.
 * </p>
 * 
 */
public class TrackDefinitionObject implements FlexibleAttribution {
	
	/**
	 * These keys name entries in the auxiliary attributes. The HOG_* keys are reserved and must
	 * not be reused as keys for extra fields.
	 */
	public static final String HOG_FOLDER_KEY = "HOG_FOLDER";
	public static final String HOG_GROUP_KEY = "HOG_GROUP";
	public static final String HOG_FIELD_KEY = "HOG_FIELD";
	public static final String HOG_UNITS_KEY = "HOG_UNITS";
	
	/**
	 * These folder names are matched without regard to case in getAsFieldMapping, which turns them
	 * into folder indices 0, 2 and 3.
	 */
	public static final String FOLDER_LOG = "LOG";
	public static final String FOLDER_INSITU = "INSITU";
	public static final String FOLDER_SAMPLE = "SAMPLE";
	
	public static final String SCALE_FROM = "SCALE_FROM";
	public static final String SCALE_TO = "SCALE_TO";
	
	public static final String LOG_LABEL_KEY = "LOG_LABEL";
	public static final String LABEL_KEY = "LABEL_STRING";
	public static final String MULTI_FIELD_KEY = "MULTI_FIELD_KEYS";

	/**
	 * This is created on first use. Every accessor goes through getAuxiliaryAttributes, so none of
	 * them sees it as null.
	 */
	private AuxiliaryAttributes attrs = null;
	private String units;
	
	/**
	 * 
	 * <p>Description: Tests if folder mapping information is present.
	 *
	 * @return <code>true</code> if some mapping info present.
	 */	
	public boolean hasFolderMapping() {
		AuxiliaryAttribute aa = getAuxiliaryAttributes().getAuxiliaryAttribute(HOG_FOLDER_KEY);
		if (aa != null) return true;
		return false;
	}
	
	/**
	 * 
	 * <p>Description: Get the <b>folder</b> mapping information.
	 * No check is made to check <b>folder</b> value is valid.
	 *
	 * @return folder mapping information or <code>null</code> if none present.
	 */	
	public String getFolderMapping() {
		AuxiliaryAttribute aa = getAuxiliaryAttributes().getAuxiliaryAttribute(HOG_FOLDER_KEY);
		if (aa == null) return null;
		return aa.getValue();
	}
	
	/**
	 * 
	 * <p>Description: Set the <b>folder</b> mapping information.
	 *
	 * @param folder the folder name e.g. LOG
	 */
	public void setFolderMapping(final String folder) {
		getAuxiliaryAttributes().setAuxiliaryAttribute(HOG_FOLDER_KEY, folder);
	}
	
	/**
	 * 
	 * <p>Description: Tests if group mapping information is present.
	 *
	 * @return <code>true</code> if some mapping info present.
	 */
	public boolean hasGroupMapping() {
		AuxiliaryAttribute aa = getAuxiliaryAttributes().getAuxiliaryAttribute(HOG_GROUP_KEY);
		if (aa != null) return true;
		return false;
	}
	
	/**
	 * 
	 * <p>Description: Get the <b>group</b> mapping information.
	 * No check is made to check <b>group</b> value is valid.
	 *
	 * @return group mapping information or <code>null</code> if none present.
	 */
	public String getGroupMapping() {
		AuxiliaryAttribute aa = getAuxiliaryAttributes().getAuxiliaryAttribute(HOG_GROUP_KEY);
		if (aa == null) return null;
		return aa.getValue();
	}
	
	/**
	 * 
	 * <p>Description: Set the <b>group</b> mapping information.
	 *
	 * @param group type of group e.g. BOREHOLE
	 */
	public void setGroupMapping(final String group) {
		getAuxiliaryAttributes().setAuxiliaryAttribute(HOG_GROUP_KEY, group);
	}
	
	/**
	 * 
	 * <p>Description: Tests if <b>field</b> mapping information is present.
	 *
	 * @return <code>true</code> if some mapping info present.
	 */
	public boolean hasFieldMapping() {
		AuxiliaryAttribute aa = getAuxiliaryAttributes().getAuxiliaryAttribute(HOG_FIELD_KEY);
		if (aa != null) return true;
		return false;
	}
	
	/**
	 * 
	 * <p>Description: Get the <b>field</b> mapping information.
	 * No check is made to check <b>field</b> value is valid.
	 *
	 * @return field mapping information or <code>null</code> if none present.
	 */
	public String getFieldMapping() {
		AuxiliaryAttribute aa = getAuxiliaryAttributes().getAuxiliaryAttribute(HOG_FIELD_KEY);
		if (aa == null) return null;
		return aa.getValue();
	}
	
	/**
	 * 
	 * <p>Description: Set the <b>field</b> mapping information.
	 *
	 * @param field the field mapping information
	 */
	public void setFieldMapping(final String field) {
		getAuxiliaryAttributes().setAuxiliaryAttribute(HOG_FIELD_KEY, field);
	}
	
	/**
	 * 
	 * <p>Description: No validation attempt made here to check attributes
	 * are good. Creates the {@link AuxiliaryAttributes} object on first use.
	 *
	 * @return The assumed required {@link AuxiliaryAttributes}
	 */	
	@Override
	public AuxiliaryAttributes getAuxiliaryAttributes() {
		if (attrs == null) {
			attrs = new AuxiliaryAttributes();
		}
		return attrs;
	}
	
	/**
	 * 
	 * <p>Description: Check if a valid label has been provided.
	 *  
	 * @return true if a valid label found.
	 */
	public boolean hasValidLabel() {
		AuxiliaryAttribute aa = getAuxiliaryAttributes().getAuxiliaryAttribute(LABEL_KEY);
		if (aa != null) return true;
		return false;
	}
	
	/**
	 * 
	 * <p>Description: Get the 'nice' label to use for the track 
	 * definition. Falls back to the field mapping if no label is set
	 * ({@link #hasValidLabel()} tests false).
	 *
	 * @return the label
	 */
	public String getLabel() {
		AuxiliaryAttribute aa = getAuxiliaryAttributes().getAuxiliaryAttribute(LABEL_KEY);
		if (aa != null) return aa.getValue();
		else return getFieldMapping();
	}
	
	/**
	 * 
	 * <p>Description: Set the 'nice' label to use for the track 
	 * definition. A <code>null</code> or blank label removes it.
	 *
	 * @param label
	 */
	public void setLabel(final String label) {
		// A null or blank label deletes the entry, so getLabel falls back to the field mapping.
		// Other labels are stored trimmed, so " Gamma " is saved as "Gamma".
		if (label == null || label.trim().length() <= 0) {
			if (getAuxiliaryAttributes().getAuxiliaryAttribute(LABEL_KEY) != null) {
				getAuxiliaryAttributes().removeAuxiliaryAttribute(LABEL_KEY);
			}
		} else {
			getAuxiliaryAttributes().setAuxiliaryAttribute(LABEL_KEY, label.trim());
		}
		
	}
	
	/**
	 * 
	 * <p>Description: Test if a '<i>log label</i>' has been specifically set.
	 * Used to determine if the '<i>nice</i>' label for the track should be 
	 * used or drawn as a curve name.
	 *
	 * @return <code>true</code> if a label has been specified.
	 */
	public boolean hasLogLabel() {
		AuxiliaryAttribute aa = getAuxiliaryAttributes().getAuxiliaryAttribute(LOG_LABEL_KEY);
		// An entry whose value is null counts as no log label.
		if (aa != null && aa.getValue() != null) return true;
		return false;
	}
	
	/**
	 * <p>Description: Get the log label to draw for curve. May be 
	 * <code>null</code> if one has not been specified. (Check with 
	 * {@link #hasLogLabel()} first.
	 *
	 * @return <code>null</code> or a label string.
	 */
	public String getLogLabel() {
		AuxiliaryAttribute aa = getAuxiliaryAttributes().getAuxiliaryAttribute(LOG_LABEL_KEY);
		if (aa != null && aa.getValue() != null) return aa.getValue();
		return null;
	}
	
	/**
	 * <p>Description: Set the label string to use when drawing log curves.
	 * Set to <code>null</code> to indicate the curve name should be used.
	 *
	 * @param logLabel
	 */
	public void setLogLabel(String logLabel) {
		// Removing the entry makes hasLogLabel return false, so the curve name is drawn instead.
		if (logLabel == null) { 
			getAuxiliaryAttributes().removeAuxiliaryAttribute(LOG_LABEL_KEY);
		} else {
			getAuxiliaryAttributes().setAuxiliaryAttribute(LOG_LABEL_KEY, logLabel);
		}
	}
	
	public void setUnits(String units) {
		getAuxiliaryAttributes().setAuxiliaryAttribute(HOG_UNITS_KEY, units);
	}
	
	public String getUnits() {
		AuxiliaryAttribute aa = getAuxiliaryAttributes().getAuxiliaryAttribute(HOG_UNITS_KEY);
		if (aa != null) return aa.getValue();
		// This returns an empty string rather than null when no units are set.
		return "";
	}
	
	/**
     * <p>Description: Set up a new {@link FieldMapping} object with all 
     * required information to allow the required data to be extracted 
     * from a dataset. 
     *
     * @return the pre-filled {@link FieldMapping}.
     */
	public FieldMapping getAsFieldMapping() {

		// A folder string other than the three known names sets no folder on the mapping.
		FieldMapping mapping = FieldMapping.newInstance();

		// map the folder name to its folder index
		if (hasFolderMapping()) {
			String folder = getFolderMapping();
			if (folder.equalsIgnoreCase(FOLDER_LOG)) {
				mapping.setFolder(FieldMapping.INTERVAL);
			} else if (folder.equalsIgnoreCase(FOLDER_INSITU)) {
				mapping.setFolder(FieldMapping.INSITU);
			} else if (folder.equalsIgnoreCase(FOLDER_SAMPLE)) {
				mapping.setFolder(FieldMapping.SAMPLE);
			}
		}
		// The group and field are copied only when their entries exist.
		if (hasGroupMapping()) mapping.setTestClass(getGroupMapping());
		if (hasFieldMapping()) mapping.setResultField(getFieldMapping());

		// add extra fields
		Map<String, String> mfMap = getMultiFieldMappings();
		if (mfMap != null && !mfMap.isEmpty()) {
			// Extra fields are copied only if the mapping provides a multi map. A key already
			// present there is overwritten.
			AuxiliaryAttributes attrs = mapping.getMultiMap();
			if (attrs != null) {
				for (String key : mfMap.keySet()) attrs.setAuxiliaryAttribute(key, mfMap.get(key));
			}
		}

		return mapping;
		
	}
	
	/**
	 * Clear any multi attributes.
	 */
	public void clearMultiAttributes() {
		// This removes every extra field pair at once.
		getAuxiliaryAttributes().removeAuxiliaryAttribute(MULTI_FIELD_KEY);
	}
	
	/**
	 * 
	 * <p>Description: Add the key value pair for each <i>extra</i> field required
	 * to construct the track.
	 *
	 * @param requiredField the required field
	 * @param dataMapping the associated mapping for the extra field. Should not be one of the 
	 * {@link #HOG_FOLDER_KEY}, {@link #HOG_GROUP_KEY} or {@link #HOG_FIELD_KEY} reserved keys.
	 */
	public void addMultiFieldMapping(final String requiredField, final String dataMapping) {
		// The pairs are kept as one flat string, with keys and values separated by "=1=". For
		// example, adding ("A","x") and then ("B","y") gives "A=1=x=1=B=1=y".
		String currentValue = getAuxiliaryAttributes().getAttributeValue(MULTI_FIELD_KEY);
		boolean initialized = (currentValue.length() > 0 ? true : false);
		// The separator goes only between pairs, so an empty value gets no leading separator.
		if (initialized) currentValue += "=1=";
		// A repeated field is appended again rather than replaced. On reading, the later value
		// wins.
		currentValue += requiredField + "=1=" + dataMapping;
		getAuxiliaryAttributes().setAttributeValue(MULTI_FIELD_KEY, currentValue);		
	}
	
	/**
	 * 
	 * <p>Description: Test if a map of extra mappings has been set for this
	 * attribute.
	 *
	 * @return true if field mappings found.
	 */
	public boolean hasMultiFieldMappings() {
		if (getAuxiliaryAttributes().getAttributeValue(MULTI_FIELD_KEY).length() > 0) return true;
		return false;
	}
	
	/**
	 * 
	 * <p>Description: Get the extra mappings.
	 *
	 * @return the extra mappings, empty if none are set.
	 */
	public Map<String, String> getMultiFieldMappings() {
		Map<String, String> mappings = new HashMap<String, String>();
		AuxiliaryAttribute aa = getAuxiliaryAttributes().getAuxiliaryAttribute(MULTI_FIELD_KEY);
		if (aa != null) {
			List<String> vals = aa.getValuesFromStringAsList();
			// The values must come in key/value pairs. An odd count gives an empty map rather than
			// a partial one.
			if (vals != null && vals.size() % 2 == 0) { 
				// Pairs are read in order, so for a duplicated key the last value stays in the
				// map.
				for (int i = 0; i < vals.size() - 1; i+=2) { // iteration step 2
					mappings.put(vals.get(i), vals.get(i + 1));
				}
			}
		}
		return mappings;
	}
	
}
