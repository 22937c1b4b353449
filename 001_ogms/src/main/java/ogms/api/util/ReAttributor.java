/*
 * Applies one rock code substitution across a list of cross sections, cropline segments or mapped
 * fault traces by calling changeRockCode(oldCode, newCode) on each element in list order. The
 * three static methods share the same guard and loop and keep no state.
 */
package ogms.api.util;

import java.util.List;

import uk.ac.draviren.squirrel.api.geologicalobjects.Cropline;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.MappedFault;

/**
 * Provides the ability to change the rock code of multiple cross sections,
 * cropline segments and fault traces.
 * 
 */
public class ReAttributor {

    public static void reAttributeCrossSections(List<CrossSection> sections, String oldCode, String newCode) {

        // A null or empty list, or a null code on either side, returns at once and changes
        // nothing.
        if (sections == null || sections.size() == 0 || oldCode == null || newCode == null) {
            return;
        }

        for (CrossSection cs : sections) {
            cs.changeRockCode(oldCode, newCode);
        }
    }

    public static void reAttributeCroplines(List<Cropline> lines, String oldCode, String newCode) {

        if (lines == null || lines.size() == 0 || oldCode == null || newCode == null) {
            return;
        }

        for (Cropline line : lines) {
            line.changeRockCode(oldCode, newCode);
        }

    }

    public static void reAttributeFaultTraces(List<MappedFault> traces, String oldCode, String newCode) {

        if (traces == null || traces.size() == 0 || oldCode == null || newCode == null) {
            return;
        }

        for (MappedFault trace : traces) {
            trace.changeRockCode(oldCode, newCode);
        }

    }
}
