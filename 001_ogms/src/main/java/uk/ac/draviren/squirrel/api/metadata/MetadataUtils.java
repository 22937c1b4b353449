/*
 * Eight string labels for fault metadata entries: common name, fault type, dip, dip direction,
 * whether the fault is proved at the surface or in the subsurface, and its upward and downward
 * termination levels.
 */
package uk.ac.draviren.squirrel.api.metadata;

/**
 * Labels used for fault metadata entries.
 */
public class MetadataUtils
{
	public static final String FAULT_METADATA_NAME_LABEL = "Common Name";
	public static final String FAULT_METADATA_FAULT_TYPE_LABEL = "Fault Type";
	public static final String FAULT_METADATA_DIP_LABEL = "Fault Dip";
	public static final String FAULT_METADATA_DIP_DIR_LABEL = "Fault Dip Direction";
	public static final String FAULT_METADATA_FAULT_PROVED_SURFACE_LABEL = "Fault Proved At Surface";
	public static final String FAULT_METADATA_FAULT_PROVED_SUBSURFACE_LABEL = "Fault Proved In Subsurface";
	public static final String FAULT_METADATA_FAULT_UP_TERMINATION_LEVEL_LABEL = "Upwards Termination Level";
	public static final String FAULT_METADATA_FAULT_DOWN_TERMINATION_LEVEL_LABEL = "Downwards Termination Level";

}
