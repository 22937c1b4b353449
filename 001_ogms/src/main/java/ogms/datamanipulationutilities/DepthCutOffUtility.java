/*
 * Trims the correlation lines of cross-sections at a chosen elevation, dropping every vertex whose
 * Z is below it. interactiveCut picks the sections (one given section, the selected ones or all in
 * the workspace), asks for the elevation through doCutDepthInput and passes both to cut. cut
 * splits each affected line into runs of vertices at or above the cut-off and closes each run with
 * a vertex interpolated at the cut-off by addNewVertex. The rebuilt pieces replace the original
 * lines in the section. Each changed section is pushed onto the undo stack, and every section in
 * the list is auto-snapped afterwards.
 */
package ogms.datamanipulationutilities;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import ogms.context.SessionWorkspace;

import uk.ac.draviren.squirrel.api.datamanipulation.ObjectSelectionManager;
import uk.ac.draviren.squirrel.api.geologicalobjects.CorrelationLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geometry.CrossSectionGeomUtils;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.undo.Undoer;
import uk.ac.draviren.squirrel.api.util.geom.PointLineUtils;

public class DepthCutOffUtility {

    /**
     * A null cs means every section in the workspace, narrowed to the selected cross-sections only
     * when some are selected and the user answers yes; otherwise only cs is cut.
     */
    public static void interactiveCut(CrossSection cs) {

        List<CrossSection> sections = new ArrayList<CrossSection>();

        if (cs != null) {
            sections.add(cs);
        } else {
            sections = SessionWorkspace.getCrossSections();
            if (ObjectSelectionManager.hasCrossSectionsSelected()) {
                int answer = JOptionPane.showConfirmDialog(null,
                        "Some cross-sections are selected. Would you like to\napply the cut-off only to the selected objects?", "Apply To Selection?",
                        JOptionPane.YES_NO_OPTION);
                if (answer == JOptionPane.YES_OPTION) {
                    sections = ObjectSelectionManager.getSelectedCrossSections();
                }
            }
        }

        // With nothing to cut, the user is never asked for a depth.
        if (sections == null || sections.size() == 0) {
            return;
        }

        double zCutOff = doCutDepthInput();
        // NaN means the user cancelled the depth prompt.
        if (Double.isNaN(zCutOff)) {
            return;
        }
        cut(sections, zCutOff);
    }

    public static double doCutDepthInput() {
        // Double.MAX_VALUE marks that no number has been parsed yet, so the dialog repeats after
        // each entry that fails to parse.
        double zCutOff = Double.MAX_VALUE;
        while (zCutOff == Double.MAX_VALUE) {
            String depthCutOff = JOptionPane.showInputDialog(null,
                    "Enter a depth cutoff elevation value (m) relative to OD: ",
                    "Enter Value", JOptionPane.QUESTION_MESSAGE);
            if (depthCutOff == null) {
                // Cancelling or closing the dialog returns NaN. Typing NaN also parses to NaN,
                // which the caller treats the same way as a cancel.
                return Double.NaN;
            }
            try {
                zCutOff = Double.parseDouble(depthCutOff);
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(null,
                        "Cut-off value must be a number",
                        "Data entry Problem", JOptionPane.ERROR_MESSAGE);
            }
        }
        return zCutOff;
    }

    public static void cut(List<CrossSection> sections, double zCutOff) {

        if (sections == null || sections.size() == 0) {
            return;
        }

        for (CrossSection eachCS : sections) {
            if (eachCS.hasCorrelationLines()) {
                List<CorrelationLine> newLines = new ArrayList<CorrelationLine>();
                List<CorrelationLine> removeLines = new ArrayList<CorrelationLine>();

                for (CorrelationLine eachCL : eachCS.getCorrelationLines()) {

                    // Holds the indices of vertices strictly below the cut-off; a vertex exactly
                    // at the cut-off is kept.
                    List<Integer> belowCutoffVertexIndices = new ArrayList<Integer>();

                    for (int i = 0; i < eachCL.getNumVertices(); i++) {
                        WZVertex eachVertex = eachCL.getVertices().get(i);
                        if (eachVertex.getZ() < zCutOff) {
                            belowCutoffVertexIndices.add(i);
                        }
                    }
                    if (belowCutoffVertexIndices.size() > 0) {

                        // Any line with a vertex below the cut-off is replaced, so the original is
                        // queued for removal and its surviving parts are rebuilt as new lines with
                        // the same rock code.
                        removeLines.add(eachCL);

                        // if whole line is below cut-off depth it is simply removed
                        if (belowCutoffVertexIndices.size() == eachCL.getNumVertices()) {
                            continue;
                        }

                        boolean isGap = false;
                        int vi = 0;

                        CorrelationLine cl = new CorrelationLine();
                        cl.setRockCode(eachCL.getRockCode());
                        newLines.add(cl);
                        boolean prevNodeAboveCutOff = false;
                        boolean nextNodeAboveCutOff = false;
                        
                        // Walks the vertices in order and appends kept ones to the current piece.
                        // With Z values 5, -2, 4 and a cut-off of 0, the first piece is 5 plus a
                        // crossing at 0 on the 5 to -2 segment. A new piece then starts with the
                        // crossing on the -2 to 4 segment and ends with 4, giving two lines of two
                        // vertices each.
                        for (WZVertex wzv : eachCL.getVertices()) {

                            WZVertex v1 = null;
                            WZVertex v2 = null;

                            if (belowCutoffVertexIndices.contains(vi)) {

                                if (vi > 0 && !belowCutoffVertexIndices.contains(vi-1) ){
                                    prevNodeAboveCutOff = true;
                                } else {
                                    prevNodeAboveCutOff = false;                                    
                                }
                                
                                if (vi < eachCL.getVertices().size()-1 && !belowCutoffVertexIndices.contains(vi+1) ){
                                    nextNodeAboveCutOff = true;
                                } else {
                                    nextNodeAboveCutOff = false;                                    
                                }

                                // A kept vertex before a dropped one closes the current piece with
                                // the crossing point.
                                if (prevNodeAboveCutOff) {
                                    v1 = eachCL.getVertices().get(vi - 1);
                                    v2 = eachCL.getVertices().get(vi);
                                    addNewVertex(cl, v1, v2, zCutOff);
                                }

                                // A kept vertex after a dropped one starts a new piece whose first
                                // vertex is the crossing point. A lone dropped vertex between two
                                // kept ones triggers both branches.
                                if (nextNodeAboveCutOff) {
                                    cl = new CorrelationLine();
                                    cl.setRockCode(eachCL.getRockCode());
                                    newLines.add(cl);
                                    v1 = eachCL.getVertices().get(vi);
                                    v2 = eachCL.getVertices().get(vi + 1);
                                    addNewVertex(cl, v1, v2, zCutOff);
                                }

                            } else {
                                cl.addVertex(wzv);
                            }
                            vi++;
                        }
                    }
                }
                
                if (removeLines.size() > 0 || newLines.size() > 0) {
                    
                    // Removals are applied before the new pieces are added to the same section.
                    if (removeLines.size() > 0) {
                        for (CorrelationLine eachRemovedLine : removeLines) {
                            eachCS.removeCorrelationLine(eachRemovedLine, true);
                        }
                    }
               
                    if (newLines.size() > 0) {
                        for (CorrelationLine eachNewLine : newLines) {
                            // Pieces with fewer than two vertices are discarded, such as the empty
                            // first piece when a line starts below the cut-off.
                            if (eachNewLine.getVertices().size() > 1) {
                                eachCS.addCorrelationLine(eachNewLine);
                            }
                        }
                    }

                    // One undo entry per changed section, recorded after its lines are replaced.
                    Undoer.stackUndoable(eachCS, "Depth Trim");
                }
                
            }
            // Runs for every section in the list, including those without correlation lines or
            // with nothing trimmed, using a tolerance of 0.01.
            CrossSectionGeomUtils.autoSnap(eachCS, 0.01);
        }
    }
    
    // adds a vertex where the segment v1-v2 crosses the cut-off elevation
    private static void addNewVertex(CorrelationLine cl, WZVertex v1, WZVertex v2, double zCutOff) {
        // The segment is built from v2 to v1 in (W, Z) coordinates. It is passed with the cut-off
        // to PointLineUtils, and the returned x becomes the W of the new vertex at the cut-off
        // elevation.
        Line2D.Double l1 = new Line2D.Double(new Point2D.Double(v2.getW(), v2.getZ()), new Point2D.Double(v1.getW(), v1.getZ()));
        Point2D.Double result = new Point2D.Double(-1, -1);
        result = PointLineUtils.forceNewPointOnLineToCorrectWPosition(l1, zCutOff);
        // A vertex is added only when the returned W is positive, so a result at W zero or below
        // leaves the piece without its crossing point.
        if (result.x > 0) {
            WZVertex baseVertex = new WZVertex(result.x, zCutOff);
            // The new vertex takes its numeric category from v1, the first of the two vertices
            // passed in.
            baseVertex.setNumericCategory(v1.getNumericCategory());
            cl.addVertex(baseVertex);
        }
    } 
}
