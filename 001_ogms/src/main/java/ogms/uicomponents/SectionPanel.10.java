package ogms.uicomponents;

import java.awt.Font;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.Scrollable;
import ogms.context.SessionWorkspace;
import ogms.renderers.DrawableSection;
import ogms.sitemodel.ModelComponentFactory;
import ogms.uicomponents.translate.PanelCoordinateTranslation;

import uk.ac.draviren.squirrel.api.annotations.Annotation;
import uk.ac.draviren.squirrel.api.annotations.AnnotationCollection;
import uk.ac.draviren.squirrel.api.annotations.AnnotationsLibrary;
import uk.ac.draviren.squirrel.api.annotations.Arrow;
import uk.ac.draviren.squirrel.api.annotations.Callout;
import uk.ac.draviren.squirrel.api.annotations.Label;
import uk.ac.draviren.squirrel.api.annotations.Picture;
import uk.ac.draviren.squirrel.api.annotations.Shape;
import uk.ac.draviren.squirrel.api.annotations.ShapePath;
import uk.ac.draviren.squirrel.api.geologicalobjects.CorrelationLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.LineInSection;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.sitemodel.CSMManager;
import uk.ac.draviren.squirrel.api.sitemodel.ModelComponent;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;
import uk.ac.draviren.squirrel.api.undo.Undoer;
import uk.ac.draviren.squirrel.api.util.geom.PixelTransformer;
import uk.ac.draviren.squirrel.api.util.geom.PointLineUtils;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;

/**
 * Panel that shows a geological cross-section and handles its annotations,
 * correlation lines and coordinate conversion.
 */
public class SectionPanel extends JPanel implements Scrollable,
        MouseMotionListener, MouseListener, KeyListener, ClockWatcher,
        PixelTransformer {

	/**
     * Handle to the 'parent' window.
     */
    private SectionWindow controllingWindow = null;

    /**
     * Handle to the cross-section being displayed.
     */
    private CrossSection cs = null;

    /**
     * Drawable counterpart of current, underlying, cross-section object. Note
     * that the Drawable object is only persistent with respect to the current
     * instance of the owning SectionPanel: thus we must keep it in sync with
     * the main CrossSection object manually.
     */
    private DrawableSection ds = null;

    private Label activeLabel;
    private Callout activeCallout;
    private Picture activePicture;
    private Arrow activeArrow;
    private Shape activeShape;
    
    /**
     * PixelTransformer implementation.
     * @see uk.ac.draviren.squirrel.api.util.geom.PixelTransformer
     */
    @Override
    public PointXY toScreen(PointXY real) {
        // Screen X comes from W, along the section, and screen Y from Z.
        WZVertex wz = new WZVertex(real.getX(), real.getY());
        Point2D.Double p = PanelCoordinateTranslation.translatePanelWZToXY(wz,
                controllingWindow.getScaling(), controllingWindow.getScope());
                
        return new Coord(p.getX(), p.getY());
    }

    @Override
    public PointXY toReal(PointXY screen) {
        // Screen coordinates are truncated to whole pixels before conversion, so 10.7 becomes 10.
        Point2D.Double p = PanelCoordinateTranslation.translatePanelXYToWZ((int) screen.getX(),
                (int) screen.getY(), controllingWindow.getScaling(),
                controllingWindow.getScope());

        return new Coord(p.getX(), p.getY());
    }

    @Override
    public double getScale() {
        return controllingWindow.getScaling().getScale();
    }

    @Override
    public boolean isResizeOnZoom() {
        // Determine whether the active layer is an annotation layer:
        if (controllingWindow.getActiveLayer().getLayer() instanceof AnnotationCollection) {
            // If a valid AnnotationCollection layer is active, check whether its
            // RESIZE_ON_ZOOM attribute is true:
            if (((AnnotationCollection) controllingWindow.getActiveLayer().getLayer()).getAttrValue("RESIZE_ON_ZOOM").equalsIgnoreCase("true")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Determines whether there is currently an active annotation.
     *
     * @return true if no annotation is active
     */
    private boolean noActiveAnnotation() {
        // True only when all five active annotation handles are null.
        return activeLabel == null
                && activeCallout == null
                && activePicture == null
                && activeArrow == null
                && activeShape == null;
    }

    /**
     * Stacks a newly created Undoable event.
     */
    public void stackUndoable(String description) {
        Undoer.stackUndoable(cs, description);
        // Undo and redo buttons are refreshed so they match the stack that was just changed.
        controllingWindow.enableDisableUndoRedoButtons();
    }

    /**
     * Returns the font to use for drawn labels. Should be the same as used by
     * this component.
     *
     * @return the font of this component
     */
    public Font getCurrentFont() {
        return getFont();
    }
    
    private void linkToModelComponent(Annotation a, String csmComponentType) {
        // Never changes the type of a component the annotation is already tagged to.
        linkAnnotationToModelComponent(a, csmComponentType, false); 
    }

    /**
     * Requests the creation of, and links a newly added annotation to a model
     * component of the given type.
     *
     * @param a The Annotation.
     * @param csmComponentType Type of model component.
     * @param changeType If the node was previously tagged to a CSM and this
     * would change the type of that component, should it be changed?
     */
    private boolean linkAnnotationToModelComponent(Annotation a, String csmComponentType, Boolean changeType) {
        Set<Phase> phases = CSMManager.getSite().getPhases();
        
        // With no phases the user gets a warning and is never asked about tagging.
        if (phases.isEmpty()) {
            JOptionPane.showMessageDialog(this, "There are no CSM phases in the project", "No Phases", JOptionPane.WARNING_MESSAGE);
            return false;
        }
               
        int answer = JOptionPane.showConfirmDialog(controllingWindow, "Tag this annotation as a CSM component?", "Tag Annotation?", JOptionPane.YES_NO_OPTION);
        
        // Any answer other than Yes, including closing the dialog, leaves the annotation untagged.
        if(answer != JOptionPane.YES_OPTION)
            return false;
        
        Phase p;
        
        if (phases.size() > 1) {
             // Gives null if no phase has a CSM or the user cancels.
             p = choosePhase(phases);
        } else {
            // Just the one phase:
            p = (Phase) phases.toArray()[0];
        }
        
        // choosePhase only offers CSM phases, but a single phase is taken without that filter, so
        // it still needs this check.
        if(p != null && p.hasCSM()) {
            ModelComponent mc = ModelComponentFactory.getModelComponent(csmComponentType, controllingWindow, p, changeType); 
            
            if(mc == null) {
                return false;
            }
            
            // The handle and type are stored on the annotation itself, so the tag stays with it.
            a.getAuxiliaryAttributes().setAttributeValue("CSM_HANDLE", mc.getHandle());
            a.getAuxiliaryAttributes().setAttributeValue("CSM_TYPE", CSMManager.getModelComponentTypeAsString(mc));
        } else if(p != null) {
            // This is reached when the only phase has no CSM.
            JOptionPane.showMessageDialog(this, "There are no CSM phases in the project", "No Phases", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Asks the user to choose one of the phases that have a CSM.
     *
     * @return The phase to use, or null if none was chosen.
     */
    private Phase choosePhase(Set<Phase> phases) {
        Object[] availablePhases = phases.toArray();        
        List<Phase> ps = new ArrayList<Phase>();
        
        for(Object o : availablePhases) {
            if(((Phase)o).hasCSM())
                ps.add((Phase)o);
        }
        
        if(ps.size() > 0) { // at least one CSM phase; prompt!
            // The cast is needed because the dialog returns the chosen array element as Object. It
            // gives null on cancel.
            Phase selectedPhase = (Phase)JOptionPane.showInputDialog(
                                            SessionWorkspace.getMainWindow(), 
                                            "Select Phase", 
                                            "Select Phase", 
                                            JOptionPane.QUESTION_MESSAGE,
                                            null, 
                                            ps.toArray(), // collection
                                            null); // initial selection
            
            return selectedPhase;
        }
     
        JOptionPane.showMessageDialog(this, "There are no CSM phases in the project", "No Phases", JOptionPane.WARNING_MESSAGE);
        return null;
    }
    
    /**
     * Splits the line into two at the position of the mouse event.
     * @param line
     * @param e
     */
    private void split(LineInSection line, MouseEvent e) {
        // Check currently drawn selections are non-null and at least two nodes:
        if (line == null || line.getNumVertices() < 2 || e == null) {
            return;
        }

        List<WZVertex> verts = line.getVertices();
        
        // Convert current mouse coordinates into WZ coordinates: 
        Point2D.Double pointInSection = PanelCoordinateTranslation.translatePanelXYToWZ(e.getX(), e.getY(), controllingWindow.getScaling(), controllingWindow.getScope());
        WZVertex splitPos =  new WZVertex(pointInSection.getX(), pointInSection.getY());
        
        // Iterate over all segments and find the one nearest to the current
        // mouse coordinates:
        int vertexSplitIndex = 0;
        // Starting at the largest double means the first segment checked always becomes the
        // nearest so far.
        double dist = Double.MAX_VALUE;
        int splitVertexIndex = -1;

        WZVertex last = null;
        WZVertex next = null;
        
        // There are size - 1 segments. The earlier check for at least two vertices guarantees that
        // next is set after this loop.
        for (int i = 0; i < verts.size() - 1; i++) {
            WZVertex wzv1 = verts.get(i);
            WZVertex wzv2 = verts.get(i + 1);

            // Create a WZVertex to query the polyline[i]/polyline[i + 1]
            // segment with:
            Point2D.Double segP1 = new Point2D.Double(wzv1.getW(), wzv1.getZ());
            Point2D.Double segP2 = new Point2D.Double(wzv2.getW(), wzv2.getZ());
            Point2D.Double queryPt = new Point2D.Double(splitPos.getW(), splitPos.getZ());

            // Segments are ranked by absolute distance.
            double tmpDist = Math.abs(PointLineUtils.shortestDistanceBetweenPointAndLineSegment(segP1, segP2, queryPt));

            if (tmpDist < dist) {
                dist = tmpDist;
                splitVertexIndex = i;
                last = wzv1;
                next = wzv2;
            }
            
        }

        // The nearest segment's end vertex is looked up by value, so l1 keeps the vertices before
        // it and l2 the ones from it on. For A,B,C,D with B-C nearest, insertIndex is 2, l1 is
        // [A,B,P] and l2 is [P,C,D], where P is the mouse point.
        int insertIndex = verts.lastIndexOf(next);
        
        List<WZVertex> l1 = new ArrayList<WZVertex>(verts.subList(0, insertIndex));
        l1.add(new WZVertex(pointInSection.getX(), pointInSection.getY())); // insert point of intersection.

        // Take care to ensure that *both* list (a) begin and (b) end at
        // current pointInSection:
        List<WZVertex> l2 = new ArrayList<WZVertex>();
        l2.add(new WZVertex(pointInSection.getX(), pointInSection.getY())); // insert point of intersection.
        l2.addAll(verts.subList(insertIndex, verts.size()));

        // Keep the correlation code of the line being deleted:
        String oldLineName = null;
        // Only correlation lines carry a rock code; any other line is re-created with a null name.
        if(line instanceof CorrelationLine) {
            oldLineName = ((CorrelationLine) line).getRockCode();
        }
        
        // The original line is deleted before its two halves are added, so the rock code has to be
        // read beforehand.
        ds.setActiveLine(line);
        ds.deleteLine();
        ds.setActiveLine(null);

        // Create, and draw, *two* new lines from the two list segments:
        Point2D.Double p1 = PanelCoordinateTranslation.translatePanelWZToXY(l1.get(0), controllingWindow.getScaling(), controllingWindow.getScope());
        ds.addLine((int)p1.getX(), (int)p1.getY(), oldLineName);
        ds.appendNodeToActiveLine(new Point2D.Double(l1.get(0).getW(), l1.get(0).getZ()));

        for (WZVertex v : l1) {
            ds.appendNodeToActiveLine(new Point2D.Double(v.getW(), v.getZ()));
        }

        // The first half is closed before the second addLine, so each half becomes its own line.
        ds.deactivateLine(true);
        Point2D.Double p2 = PanelCoordinateTranslation.translatePanelWZToXY(l2.get(0), controllingWindow.getScaling(), controllingWindow.getScope());
        ds.addLine((int)p2.getX(), (int)p2.getY(), oldLineName);
        ds.appendNodeToActiveLine(new Point2D.Double(l2.get(0).getW(), l2.get(0).getZ()));

        for (WZVertex v : l2) {
            ds.appendNodeToActiveLine(new Point2D.Double(v.getW(), v.getZ()));
        }

        ds.deactivateLine(true);
        refreshGraphics(true);
    }

    private void placeShape(String shapeName, boolean promptLabel, AnnotationCollection activeLayerable, PointXY editedPoint, boolean promptForCSM) {
        if(shapeName == null) {
            return;
        }
        
        // Nothing is placed while the shapes library is empty.
        if (AnnotationsLibrary.getShapes().size() > 0) {
            AnnotationCollection ac = activeLayerable;
            
                    ShapePath s = AnnotationsLibrary.getShape(shapeName);

                    uk.ac.draviren.squirrel.api.annotations.Shape p = null;

                    if (s != null) {
                        p = new uk.ac.draviren.squirrel.api.annotations.Shape();
                        p.setPath(s);
                        p.setLineWeight(3);
                    }

                    if (p != null) {
                        p.setName(s.getName());
                        p.setAnchorPoint(editedPoint.getX(), editedPoint.getY());
                        // The new shape takes its layer's scale, so it is drawn at the same scale
                        // as the layer.
                        String layerScale = ac.getAuxiliaryAttributes().getAttributeValue("LAYER_SCALE");
                        p.getAuxiliaryAttributes().setAttributeValue("LAYER_SCALE", layerScale);
                        // Text boxes have their fill and line colour attributes removed.
                        if(shapeName.contains("Text Box")) {
                            p.getAuxiliaryAttributes().removeAuxiliaryAttribute("FILL_COLOUR");
                            p.getAuxiliaryAttributes().removeAuxiliaryAttribute("LINE_COLOUR");
                        }
                        
                        
                        ac.add(p);
                        
                        
                        boolean successTag = false;
                        
                        if (promptForCSM) {
                           // Shapes are tagged as Source components, and a different earlier type
                           // may be changed.
                           successTag = linkAnnotationToModelComponent(p, "Source", true);
                        }
                        
                        // Text is asked for only if tagging was skipped or failed.
                        if(promptLabel && !successTag) {
                            String text = JOptionPane.showInputDialog("Add Text");
                            
                            // Cancelling the text prompt leaves TEXT unset.
                            if(text != null) {
                                p.getAuxiliaryAttributes().setAttributeValue("TEXT", text);
                            }
                        }
                    }
                    // Repaints even when no shape of that name exists.
                    refreshGraphics(false);
                
            }
        }

        }
