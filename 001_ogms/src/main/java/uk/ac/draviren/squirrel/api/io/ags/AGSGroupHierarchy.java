package uk.ac.draviren.squirrel.api.io.ags;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Class detailing each Group in an AGS file, its respective children and a parent heirarchy
 * link to its Parent group. This structure enables looping over 
 * a particular tree structure to gather all the associated BoreholeComponents of a particular
 * heirarchy.
 *
 */
public class AGSGroupHierarchy {
	
	/** The head group of this hierarchy section. */
	protected AGSGroup headGroup = null;
	
	/** The (depth) level of this group in the AGS File hierarchy. */
	protected int level;
	
	/** 
	 * The (potential) child groups of this particular AGS group (as defined by the ID column),
	 * the ability to walk the heirarchy of given groups and record.
	 */
	protected List<AGSGroupHierarchy> childGroups;
	
	/** The parent group of this AGS Group in the AGS File. */
	protected AGSGroupHierarchy parentGroup;
	
	/**
	 * Adds the child group to the heirarchy for this AGS group.
	 *
	 * @param childHG the child hg
	 */
	public void addChildGroup (AGSGroupHierarchy childHG) {
		// The child list is created lazily, so a null list marks a leaf, which toString reports as
		// the base of the hierarchy.
		if (this.childGroups == null) {
			this.childGroups = new ArrayList<AGSGroupHierarchy>();
		}
		this.childGroups.add(childHG);
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Recurses into every child, so the output covers the whole subtree. The parent is only
		// named, not expanded, which avoids looping back up.
		StringBuffer sb = new StringBuffer();
		if (this.headGroup != null) {
			sb.append("Head Group: " + this.headGroup.getName() + "\n");
		}
		sb.append("Level: " + this.level + "\n");
		sb.append("Children: " + "\n");
		if (this.childGroups != null) {
			for (AGSGroupHierarchy childGroup : this.childGroups) {
				sb.append(childGroup.toString() + "\n");
			}
		}
		else {
			sb.append("***** BASE of Hierarchy *****\n\n");
		}
		if (this.parentGroup != null && this.parentGroup.headGroup != null) {
			// Only named when the parent has a head group set.
			sb.append("Parent: " + this.parentGroup.headGroup.getName() + "\n");
		}
		return sb.toString();
	}
}
