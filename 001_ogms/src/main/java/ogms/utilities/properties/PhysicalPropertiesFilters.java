/*
 * Lets the user narrow the session's physical-property groups by measurement type. It collects
 * every group key from the session properties manager and offers them in a cascading list filter
 * dialog. If the filter is applied, each group whose key is not among the chosen names is removed
 * from the manager, and the session tree is refreshed.
 */
package ogms.utilities.properties;

import java.util.ArrayList;

import ogms.context.PhysicalPropertyKeyedGrouping;
import ogms.context.SessionWorkspace;
import ogms.porcupine.filters.uicomponents.CascadingListFilterDialog;

/**
 * Helper class to create the various property filters
 */
public class PhysicalPropertiesFilters {
    
    public static void filterByMeasType() {
        // Get Distinct group names in properties
        ArrayList<String> groupNames = new ArrayList<>();
        for (PhysicalPropertyKeyedGrouping group : SessionWorkspace.getPhysicalPropertiesManager().getAllGroups()) {
            groupNames.add(group.getKey());
        }
        
        CascadingListFilterDialog filter = 
            new CascadingListFilterDialog(groupNames, "Filter By Measure Type Name", true);
        
        if (filter.isApplied()) {
            
            for (String gName : groupNames) {
                boolean keeper = false;
                // Names are compared ignoring case, so a choice of "density" keeps a group keyed
                // "Density".
                for (String keeperName : filter.getCascadingPreferences()) {
                    if (keeperName.equalsIgnoreCase(gName)) {
                        keeper = true;
                        break;
                    }
                }
                if (!keeper) {
                    SessionWorkspace.getPhysicalPropertiesManager().removeGroupByKey(gName);
                }
            }                
            // The tree is refreshed once, after all removals, and only when the filter was
            // applied.
            SessionWorkspace.updateTree();
        }
    }
}
