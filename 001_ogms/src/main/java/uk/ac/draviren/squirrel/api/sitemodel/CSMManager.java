package uk.ac.draviren.squirrel.api.sitemodel;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.ShapeLine;
import uk.ac.draviren.squirrel.api.geometry.GenericGeometry;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.PrimitiveShape;
import uk.ac.draviren.squirrel.api.geometry.ProfileShapeLayer;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;

/**
 * <p>
 * A utility class for managing CSMs.
 * </p>
 */
public class CSMManager {

    /**
     * Codes 0 to 3 are what getTypeIntFromObject returns and what getObjectsByTypeInt and
     * getModelComponentTypeAsString(int) accept. -1 marks everything else.
     */
    public static int TYPE_UNKNOWN = -1;
    public static int TYPE_CONTAMINANT = 0;
    public static int TYPE_SOURCE = 1;
    public static int TYPE_PATHWAY = 2;
    public static int TYPE_RECEPTOR = 3;
    //CSM Fields
    public static final String NAME_FIELD = "CSM_NAME";
    public static final String DESCRIPTION_FIELD = "CSM_DESCRIPTION";
    public static final String HANDLE_FIELD = "CSM_HANDLE";
    public static final String TYPE_FIELD = "CSM_TYPE";
    public static final String PHASE_FIELD = "PHASE";
    public static final String AQUIFER_FIELD = "AQUIFER";
    public static final String WATER_LEVEL_FIELD = "WATER TABLE";
    public static final String CSM_MAP_SHAPE_LAYER = "CSM_MAP_LAYER";
    public static final String LABELS_VISIBLE = "LABELS_VISIBLE";
    /**
     * These labels are written as CSM_TYPE values and compared against them ignoring case.
     * getTypeFromObject and getModelComponentTypeAsString return them too.
     */
    public static final String RECEPTOR = "Receptor";
    public static final String SOURCE = "Source";
    public static final String CONTAMINANT = "Contaminant";
    public static final String PATHWAY = "Pathway";
    public static final String UNKNOWN = "Unknown";
    public static final String PHASE_SOURCES_VISIBLE = "SOURCES_VISIBLE";
    public static final String PHASE_PATHWAYS_VISIBLE = "PATHWAYS_VISIBLE";
    public static final String PHASE_RECEPTORS_VISIBLE = "RECEPTORS_VISIBLE";
    public static final String PHASE_CONTAMINANTS_VISIBLE = "CONTAMINANTS_VISIBLE";
    public static final String RECEPTOR_HANDLE = "R";
    public static final String SOURCE_HANDLE = "S";
    public static final String CONTAMINANT_HANDLE = "C";
    public static final String PATHWAY_HANDLE = "P";
    //The site/assessment
    private static SiteAssessment site;
    //Constants for calling the CSM diagram in different formats
    /**
     * This constant is used to return the diagram in S-P-R format.
     */
    public static final int DIAGRAM_TYPE_S_P_R = 1;
    /**
     * This constant is used to return the diagram in C-P-R format.
     */
    public static final int DIAGRAM_TYPE_C_P_R = 2;
    /**
     * This constant is used to return the diagram in S-C-P-R format.
     */
    public static final int DIAGRAM_TYPE_S_C_P_R = 3;
    /**
     * This constant is used to return the diagram in S-P format.
     */
    public static final int DIAGRAM_TYPE_SVP = 4;
    /**
     * This constant is used to return the diagram in C-P format.
     */
    public static final int DIAGRAM_TYPE_CVP = 5;

    public static String getDiagramTypeLabel(int type) {
        // The numbers are the DIAGRAM_TYPE_ constants. For example, 3 gives "Source - Contaminant
        // - Pathway - Receptor". Any other value gives "?".
        if (type == DIAGRAM_TYPE_S_P_R) {
            return "Source - " + PATHWAY + " - " + RECEPTOR;
        } else if (type == DIAGRAM_TYPE_C_P_R) {
            return CONTAMINANT + " - " + PATHWAY + " - " + RECEPTOR;
        } else if (type == DIAGRAM_TYPE_S_C_P_R) {
            return SOURCE + " - " + CONTAMINANT + " - " + PATHWAY + " - " + RECEPTOR;
        } else if (type == DIAGRAM_TYPE_SVP) {
            return "Source - " + PATHWAY;
        } else if (type == DIAGRAM_TYPE_CVP) {
            return CONTAMINANT + " - " + PATHWAY;
        }
        return "?";
    }

    public static SiteAssessment getSite() {
        // The site is created on first use, and every caller shares this one static instance.
        if (site == null) {
            //Create a site if one does not exist
            site = SiteAssessment.newInstance();
        }
        return site;
    }

    /**
     * <p>
     * Sets the site assessment as the general CSM site.</p>
     *
     * @param s - The site assessment to use.
     */
    public static void setSite(SiteAssessment s) {
        // Passing null makes the next getSite call create a fresh site.
        site = s;
    }

    public static void removeSite() {
        // The current site's linkages and components are cleared before the reference is dropped,
        // so anything else holding the same SiteAssessment sees it emptied. A site must already
        // have been set or created.
        site.removeAllLinkages();
        site.removeAllModelComponents();
        site = null;
    }

    /**
     * Only map shapes are considered. The handle attribute is looked up by its exact name and
     * compared case-sensitively, so any shape that has attributes is expected to carry CSM_HANDLE.
     * The result is null, not an empty list, when nothing matches.
     */
    public static List<GenericGeometry> getShapesByModelComponent(ModelComponent component, List<GenericGeometry> ggs) {
        List<GenericGeometry> shapes = null;
        if (ggs != null && ggs.size() > 0) {
            for (GenericGeometry gg : ggs) {
                if (gg instanceof MapShape) {
                    if (!((MapShape) gg).getAuxiliaryAttributes().isEmpty()) {
                        if (((MapShape) gg).getAuxiliaryAttributes().getAuxiliaryAttribute(HANDLE_FIELD).getValueAsString().equals(component.getHandle())) {
                            if (shapes == null) {
                                shapes = new ArrayList<GenericGeometry>();
                            }
                            shapes.add(gg);
                        }
                    }
                }
            }
            return shapes;
        } else {
            return shapes;
        }
    }

    /**
     * <p>
     * Returns a list of map shapes that belong to a particular phase.</p>
     * <p>
     * The list is generated by comparing the handles of the phase's model
     * components with the handle attribute of each map shape.</p>
     * <p>
     * If there are no map shapes that belong to the phase, null will be
     * returned.</p>
     *
     * @param p - The phase to search for
     * @param allMapShapes - The map shapes to search through and compare
     * against the phase.
     * @return List of map shapes or null.
     */
    public static List<MapShape> getShapesByPhase(Phase p, List<MapShape> allMapShapes) {
        return getShapesByPhase(p, allMapShapes, false);
    }

    /**
     * <p>
     * Returns a list of map shapes that belong to a particular phase.</p>
     * <p>
     * The list is generated by comparing the handles of the phase's model
     * components with the handle attribute of each map shape.</p>
     * <p>
     * If there are no map shapes that belong to the phase, null will be
     * returned.</p>
     *
     * @param p - The phase to search for
     * @param allMapShapes - The map shapes to search through and compare
     * against the phase.
     * @param inclBlankPhases - True if you want the void phase (map shapes with
     * no phase) added to the end.
     * @return List of map shapes or null.
     */
    public static List<MapShape> getShapesByPhase(Phase p, List<MapShape> allMapShapes, boolean inclBlankPhases) {
        if (allMapShapes == null) {
            return null;
        }
        List<MapShape> mapShapes = null;
        // Each component in the phase is tested against every shape, so matches are grouped in the
        // set's iteration order rather than the input order. Handle names and values are compared
        // ignoring case.
        Set<ModelComponent> modelComponents = getSite().getModelComponentsByPhase(p, true);
        if (modelComponents != null && modelComponents.size() > 0) {
            for (ModelComponent mc : modelComponents) {
                if (!allMapShapes.isEmpty()) {
                    for (MapShape ms : allMapShapes) {
                        if (!ms.getAuxiliaryAttributes().isEmpty()) {
                            AuxiliaryAttributes attrs = ms.getAuxiliaryAttributes();
                            for (String aaStr : attrs.getAvailableAttributeNames()) {
                                AuxiliaryAttribute aa = ms.getAuxiliaryAttributes().getAuxiliaryAttribute(aaStr);
                                if (aa.getName().equalsIgnoreCase(CSMManager.HANDLE_FIELD)) {
                                    if (aa.getValue().equalsIgnoreCase(mc.getHandle())) {
                                        if (mapShapes == null) {
                                            mapShapes = new ArrayList<MapShape>();
                                        }
                                        mapShapes.add(ms);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Shapes with no phase are appended after the phased ones. When neither group has any
        // shapes the result is null, not an empty list.
        if (inclBlankPhases) {
            if (getShapesWithNoPhase(allMapShapes) != null && getShapesWithNoPhase(allMapShapes).size() > 0) {
                if (mapShapes == null) {
                    mapShapes = new ArrayList<MapShape>();
                }
                mapShapes.addAll(getShapesWithNoPhase(allMapShapes));
            }
        }
        return mapShapes;
    }

    /**
     * <p>
     * Returns a list of the primitive shapes which are linked to a
     * particular phase.</p>
     * <p>
     * The method uses the model components in the specified phase to return
     * those primitive shapes whose handle attribute matches one of them.</p>
     * <p>
     * The method will return null if no primitive shapes were found which were
     * connected to model components in the specified phase.</p>
     *
     * @param p - The phase to search for
     * @param allShapes - All the primitive shapes which might be part of the
     * phase.
     * @return The primitive shapes in the phase, or null if there are none.
     */
    public static List<PrimitiveShape> getPrimitiveShapesByPhase(Phase p, List<PrimitiveShape> allShapes) {
        return getPrimitiveShapesByPhase(p, allShapes, false);
    }

    /**
     * <p>
     * Returns a list of the primitive shapes which are linked to a
     * particular phase.</p>
     * <p>
     * The method uses the model components in the specified phase to return
     * those primitive shapes whose handle attribute matches one of them.</p>
     * <p>
     * The method will return null if no primitive shapes were found which were
     * connected to model components in the specified phase.</p>
     *
     * @param p - The phase to search for
     * @param allShapes - All the primitive shapes which might be part of the
     * phase.
     * @param inclBlankPhases - True if you want the void phase (primitive
     * shapes that aren't part of any phase) included - always appended to the
     * end of the list if so.
     * @return The primitive shapes in the phase, or null if there are none.
     */
    public static List<PrimitiveShape> getPrimitiveShapesByPhase(Phase p, List<PrimitiveShape> allShapes, boolean inclBlankPhases) {
        if (allShapes == null) {
            return null;
        }
        List<PrimitiveShape> shapes = null;
        // Same matching as getShapesByPhase: grouped by component, names and handles ignore case,
        // and shapes with no phase are appended last when asked for.
        Set<ModelComponent> modelComponents = getSite().getModelComponentsByPhase(p, true);
        if (modelComponents != null && modelComponents.size() > 0) {
            for (ModelComponent mc : modelComponents) {
                if (!allShapes.isEmpty()) {
                    for (PrimitiveShape ps : allShapes) {
                        if (!ps.getAuxiliaryAttributes().isEmpty()) {
                            AuxiliaryAttributes attrs = ps.getAuxiliaryAttributes();
                            for (String aaStr : attrs.getAvailableAttributeNames()) {
                                AuxiliaryAttribute aa = ps.getAuxiliaryAttributes().getAuxiliaryAttribute(aaStr);
                                if (aa.getName().equalsIgnoreCase(CSMManager.HANDLE_FIELD)) {
                                    if (aa.getValue().equalsIgnoreCase(mc.getHandle())) {
                                        if (shapes == null) {
                                            shapes = new ArrayList<PrimitiveShape>();
                                        }
                                        shapes.add(ps);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        if (inclBlankPhases) {
            if (getPrimitiveShapesWithNoPhase(allShapes) != null && getPrimitiveShapesWithNoPhase(allShapes).size() > 0) {
                if (shapes == null) {
                    shapes = new ArrayList<PrimitiveShape>();
                }
                shapes.addAll(getPrimitiveShapesWithNoPhase(allShapes));
            }
        }
        return shapes;
    }

    /**
     * <p>
     * Returns a list of the ShapeLine objects which are linked to a
     * particular phase.</p>
     * <p>
     * The method uses the model components in the specified phase to return
     * those ShapeLine objects whose handle attribute matches one of them.</p>
     * <p>
     * The method will return null if no ShapeLine objects were found which
     * were connected to model components in the specified phase.</p>
     *
     * @param p - The phase to search for
     * @param allShapes - All the ShapeLine objects which might be part of the
     * phase.
     * @return The ShapeLine objects in the phase, or null if there are none.
     */
    public static List<ShapeLine> getShapeLinesByPhase(Phase p, List<ShapeLine> allShapes) {
        if (allShapes == null) {
            return null;
        }
        // Unlike the other phase lookups, this one has no option to add shapes with no phase. It
        // returns null when nothing matches.
        List<ShapeLine> shapes = null;
        Set<ModelComponent> modelComponents = getSite().getModelComponentsByPhase(p, true);
        if (modelComponents != null && modelComponents.size() > 0) {
            for (ModelComponent mc : modelComponents) {
                if (!allShapes.isEmpty()) {
                    for (ShapeLine sl : allShapes) {
                        if (!sl.getAuxiliaryAttributes().isEmpty()) {
                            AuxiliaryAttributes attrs = sl.getAuxiliaryAttributes();
                            for (String aaStr : attrs.getAvailableAttributeNames()) {
                                AuxiliaryAttribute aa = sl.getAuxiliaryAttributes().getAuxiliaryAttribute(aaStr);
                                if (aa.getName().equalsIgnoreCase(CSMManager.HANDLE_FIELD)) {
                                    if (aa.getValue().equalsIgnoreCase(mc.getHandle())) {
                                        if (shapes == null) {
                                            shapes = new ArrayList<ShapeLine>();
                                        }
                                        shapes.add(sl);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return shapes;
        } else {
            return shapes;
        }
    }

    /**
     * <p>
     * Returns a list of map shapes that do not belong to any phase, i.e. the
     * void phase.</p>
     * <p>
     * If there are no such map shapes, null will be returned.</p>
     *
     * @param allMapShapes - The map shapes to search through and compare
     * against the available phases.
     * @return List of map shapes or null.
     */
    public static List<MapShape> getShapesWithNoPhase(List<MapShape> allMapShapes) {
        List<MapShape> mapShapes = null;
        Set<ModelComponent> modelComponents = getSite().getAllSiteComponents();
        // Null or empty input returns null, not an empty list.
        if (allMapShapes == null || allMapShapes.isEmpty()) {
            return mapShapes;
        }
        if (modelComponents != null && modelComponents.size() > 0) {
            //Fetch all map shapes with no phase
            for (MapShape ms : allMapShapes) {
                boolean shapeReqd = true;
                // A shape counts as having no phase when it has no attributes, or when its handle
                // matches no component returned by getAllSiteComponents. Both the attribute name
                // and the handle are compared ignoring case.
                if (!ms.getAuxiliaryAttributes().isEmpty()) {
                    for (ModelComponent mc : modelComponents) {
                        AuxiliaryAttributes attrs = ms.getAuxiliaryAttributes();
                        for (String aaStr : attrs.getAvailableAttributeNames()) {
                            AuxiliaryAttribute aa = ms.getAuxiliaryAttributes().getAuxiliaryAttribute(aaStr);
                            if (aa.getName().equalsIgnoreCase(CSMManager.HANDLE_FIELD)) {
                                if (aa.getValue().equalsIgnoreCase(mc.getHandle())) {
                                    //Has valid handle
                                    shapeReqd = false;
                                }
                            }
                        }
                    }
                }
                if (shapeReqd == true) {
                    //No valid handle, add to our "with no phase" list
                    if (mapShapes == null) {
                        mapShapes = new ArrayList<MapShape>();
                    }
                    mapShapes.add(ms);
                }
            }
        } else {
            //No components, so all map shapes are void
            mapShapes = new ArrayList<MapShape>();
            mapShapes.addAll(allMapShapes);
        }
        return mapShapes;
    }

    /**
     * <p>
     * Returns a list of primitive shapes that do not belong to any phase, i.e.
     * the void phase.</p>
     * <p>
     * If there are no such primitive shapes, null will be returned.</p>
     *
     * @param allShapes - The primitive shapes to search through and compare
     * against the available phases.
     * @return List of primitive shapes or null.
     */
    public static List<PrimitiveShape> getPrimitiveShapesWithNoPhase(List<PrimitiveShape> allShapes) {
        List<PrimitiveShape> shapes = null;
        Set<ModelComponent> modelComponents = getSite().getAllSiteComponents();
        // Same rules as getShapesWithNoPhase: null or empty input returns null.
        if (allShapes == null || allShapes.isEmpty()) {
            return shapes;
        }
        if (modelComponents != null && modelComponents.size() > 0) {
            //Fetch all shapes with no phase
            for (PrimitiveShape ps : allShapes) {
                boolean shapeReqd = true;
                // A shape with no attributes, or with a handle matching no site component, goes in
                // the void list.
                if (!ps.getAuxiliaryAttributes().isEmpty()) {
                    for (ModelComponent mc : modelComponents) {
                        AuxiliaryAttributes attrs = ps.getAuxiliaryAttributes();
                        for (String aaStr : attrs.getAvailableAttributeNames()) {
                            AuxiliaryAttribute aa = ps.getAuxiliaryAttributes().getAuxiliaryAttribute(aaStr);
                            if (aa.getName().equalsIgnoreCase(CSMManager.HANDLE_FIELD)) {
                                if (aa.getValue().equalsIgnoreCase(mc.getHandle())) {
                                    //Has valid handle
                                    shapeReqd = false;
                                }
                            }
                        }
                    }
                }
                if (shapeReqd == true) {
                    //No valid handle, add to our "with no phase" list
                    if (shapes == null) {
                        shapes = new ArrayList<PrimitiveShape>();
                    }
                    shapes.add(ps);
                }
            }
        } else {
            //No components, so all shapes are void
            shapes = new ArrayList<PrimitiveShape>();
            shapes.addAll(allShapes);
        }
        return shapes;
    }

    public static boolean isSource(FlexibleAttribution obj) {
        // An object without a CSM_TYPE attribute is not a source. The value is compared ignoring
        // case with the label that linkShapeToModelComponent writes.
        AuxiliaryAttribute typeAttr = obj.getAuxiliaryAttributes().getAuxiliaryAttribute(TYPE_FIELD);
        if (typeAttr != null) {
            if (typeAttr.getValue().equalsIgnoreCase(SOURCE)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isReceptor(FlexibleAttribution obj) {
        // Same rule as isSource, matched against the receptor label.
        AuxiliaryAttribute typeAttr = obj.getAuxiliaryAttributes().getAuxiliaryAttribute(TYPE_FIELD);
        if (typeAttr != null) {
            if (typeAttr.getValue().equalsIgnoreCase(RECEPTOR)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPathway(FlexibleAttribution obj) {
        // Same rule as isSource, matched against the pathway label.
        AuxiliaryAttribute typeAttr = obj.getAuxiliaryAttributes().getAuxiliaryAttribute(TYPE_FIELD);
        if (typeAttr != null) {
            if (typeAttr.getValue().equalsIgnoreCase(PATHWAY)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isContaminant(FlexibleAttribution obj) {
        // Same rule as isSource, matched against the contaminant label.
        AuxiliaryAttribute typeAttr = obj.getAuxiliaryAttributes().getAuxiliaryAttribute(TYPE_FIELD);
        if (typeAttr != null) {
            if (typeAttr.getValue().equalsIgnoreCase(CONTAMINANT)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isCSMObject(FlexibleAttribution obj) {
        if (obj.getAuxiliaryAttributes().isEmpty()) {
            return false;
        }
        // Only the presence of a handle attribute is checked. Whether the handle leads to a
        // component is left to getCSMObject.
        if (obj.getAuxiliaryAttributes().containsAttribute(HANDLE_FIELD)) {
            return true;
        } else {
            return false;
        }
    }

    public static ModelComponent getCSMObject(FlexibleAttribution obj) {
        if (obj.getAuxiliaryAttributes().isEmpty()) {
            return null;
        }
        if (obj.getAuxiliaryAttributes().getAuxiliaryAttribute(HANDLE_FIELD) == null) {
            return null;
        }
        // The handle is resolved through the current site; an object without a handle attribute
        // gives null before any lookup.
        ModelComponent mc = getSite().getModelComponentByHandle(obj.getAuxiliaryAttributes().getAuxiliaryAttribute(HANDLE_FIELD).getValue());
        return mc;
    }

    /**
     * <p>
     * Returns a text representation of the type of model component
     * specified.</p>
     * <p>
     * It returns a text label equivalent of the model component class type, or
     * null if it does not match any known model component or if the model
     * component is null.</p>
     *
     * @param mc - The model component to extract the class identifier from
     * @return A text label representing the class of the model component.
     */
    public static String getModelComponentTypeAsString(ModelComponent mc) {
        if (mc == null) {
            return null;
        }
        // Contaminant is tested before Source, so a component that is both reports as a
        // contaminant. getTypeIntFromObject and getTypeFromObject use the same order.
        if (mc instanceof Contaminant) {
            return CONTAMINANT;
        }
        if (mc instanceof Source) {
            return SOURCE;
        }
        if (mc instanceof Pathway) {
            return PATHWAY;
        }
        if (mc instanceof Receptor) {
            return RECEPTOR;
        }
        return null;
    }

    public static int getTypeIntFromObject(ModelComponent o) {
        if (o == null) {
            return TYPE_UNKNOWN;
        }
        if (o instanceof Contaminant) {
            return TYPE_CONTAMINANT;
        }
        if (o instanceof Source) {
            return TYPE_SOURCE;
        }
        if (o instanceof Pathway) {
            return TYPE_PATHWAY;
        }
        if (o instanceof Receptor) {
            return TYPE_RECEPTOR;
        }
        return TYPE_UNKNOWN;
    }

    public static String getTypeFromObject(ModelComponent o) {
        if (o == null) {
            return UNKNOWN;
        }
        if (o instanceof Contaminant) {
            return CONTAMINANT;
        }
        if (o instanceof Source) {
            return SOURCE;
        }
        if (o instanceof Pathway) {
            return PATHWAY;
        }
        if (o instanceof Receptor) {
            return RECEPTOR;
        }
        return UNKNOWN;
    }

    public static Set<ModelComponent> getObjectsByTypeInt(int i) {
        Set<ModelComponent> matches = new HashSet<ModelComponent>();
        // An unrecognised type code gives an empty set. The result is a new set, so changing it
        // does not add to or remove from the site's own collections.
        if (getSite() == null || !getSite().hasModelComponents()) {
            return matches;
        }
        if (i == TYPE_CONTAMINANT) {
            matches.addAll(getSite().getContaminants());
        } else if (i == TYPE_SOURCE) {
            matches.addAll(getSite().getSources());
        } else if (i == TYPE_PATHWAY) {
            matches.addAll(getSite().getPathways());
        } else if (i == TYPE_RECEPTOR) {
            matches.addAll(getSite().getReceptors());
        }
        return matches;
    }

    /**
     * <p>
     * Returns the specified type of model component within the specified
     * phase.</p>
     *
     * @param i - The model component type to filter the list down to
     * @param ph - The phase to select from
     * @return The model components that exist in the phase and meet the
     * requirements of the int provided, or an empty set if there are none.
     */
    public static Set<ModelComponent> getObjectsByTypeIntAndPhase(int i, Phase ph) {
        Set<ModelComponent> matches = new HashSet<ModelComponent>();
        if (getSite() == null || !getSite().hasModelComponents()) {
            return matches;
        }
        if (i == TYPE_CONTAMINANT) {
            // Same rules as getObjectsByTypeInt, limited to the components the site places in the
            // phase.
            matches.addAll(getSite().getContaminantsByPhase(ph));
        } else if (i == TYPE_SOURCE) {
            matches.addAll(getSite().getSourcesByPhase(ph));
        } else if (i == TYPE_PATHWAY) {
            matches.addAll(getSite().getPathwaysByPhase(ph));
        } else if (i == TYPE_RECEPTOR) {
            matches.addAll(getSite().getReceptorsByPhase(ph));
        }
        return matches;
    }

    public static String getModelComponentTypeAsString(int i) {
        // These numbers follow the TYPE_ constants (0 contaminant to 3 receptor). The labels are
        // upper case and differ from CONTAMINANT, SOURCE and the rest, so they never equal
        // CSM_TYPE values. Any other number, including TYPE_UNKNOWN, gives "UNKNOWN_TYPE".
        if (i == 0) {
            return "CONTAMINANT";
        } else if (i == 1) {
            return "SOURCE";
        } else if (i == 2) {
            return "PATHWAY";
        } else if (i == 3) {
            return "RECEPTOR";
        } else {
            return "UNKNOWN_TYPE";
        }
    }

    public static Set<ModelComponent> getSources(Set<ModelComponent> comps) {
        Set<ModelComponent> matches = new HashSet<ModelComponent>();
        // Null input gives an empty set. A new set holding only sources is built on each call.
        if (comps != null) {
            for (ModelComponent mc : comps) {
                if (mc instanceof Source) {
                    matches.add(mc);
                }
            }
            return matches;
        } else {
            return matches;
        }
    }

    public static Set<ModelComponent> getContaminants(Set<ModelComponent> comps) {
        Set<ModelComponent> matches = new HashSet<ModelComponent>();
        // Null input gives an empty set; only contaminants are kept.
        if (comps != null) {
            for (ModelComponent mc : comps) {
                if (mc instanceof Contaminant) {
                    matches.add(mc);
                }
            }
            return matches;
        } else {
            return matches;
        }
    }

    public static Set<ModelComponent> getPathways(Set<ModelComponent> comps) {
        Set<ModelComponent> matches = new HashSet<ModelComponent>();
        // Null input gives an empty set; only pathways are kept.
        if (comps != null) {
            for (ModelComponent mc : comps) {
                if (mc instanceof Pathway) {
                    matches.add(mc);
                }
            }
            return matches;
        } else {
            return matches;
        }
    }

    public static Set<ModelComponent> getReceptors(Set<ModelComponent> comps) {
        Set<ModelComponent> matches = new HashSet<ModelComponent>();
        // Null input gives an empty set; only receptors are kept.
        if (comps != null) {
            for (ModelComponent mc : comps) {
                if (mc instanceof Receptor) {
                    matches.add(mc);
                }
            }
            return matches;
        } else {
            return matches;
        }
    }

    /**
     * <p>
     * Tags a shape with the handle and type of the specified model
     * component.</p>
     *
     * @param shape - the shape to tag
     * @param mc - the model component to tag the shape with
     */
    public static void linkShapeToModelComponent(FlexibleAttribution shape, ModelComponent mc) {
        // A null component leaves the shape's attributes untouched.
        if (mc == null) {
            return;
        }
        //Set the handle value used to locate the linked component
        AuxiliaryAttribute handleAttr = new AuxiliaryAttribute(HANDLE_FIELD, mc.getHandle());
        // getCSMObject and the shape lookups resolve the handle back to the component. The type
        // copy lets isSource and the other checks classify a shape without that lookup.
        shape.getAuxiliaryAttributes().setAuxiliaryAttribute(handleAttr);
        //Set type attribute for quick identification
        AuxiliaryAttribute typeAttr = new AuxiliaryAttribute(TYPE_FIELD, getTypeFromObject(mc));
        shape.getAuxiliaryAttributes().setAuxiliaryAttribute(typeAttr);
    }

    /**
     * <p>
     * Returns the pathways which sit between a specified receptor and
     * source or contaminant.</p>
     * <p>
     * Only pathways connected to both components are returned.</p>
     */
    public static Set<ModelComponent> getPathways(ModelComponent from, Receptor to) {
        Set<ModelComponent> pathways = new HashSet<ModelComponent>();
        // Anything other than a contaminant or source, including null, gives an empty set after a
        // message on standard error.
        if (!(from instanceof Contaminant) && !(from instanceof Source)) {
            System.err.println("Input is not a contaminant or source");
            return pathways;
        }
        // The result is the intersection of the pathways leading into the receptor and those
        // leading out of the source or contaminant. If S links to P1 and P2, and only P2 and P3
        // link to R, the result is {P2}.
        Set<ModelComponent> pathwaysToReceptors = getPathways(to);
        if (from instanceof Source) {
            Set<ModelComponent> sourceConnected = getPathways((Source) from);
            for (ModelComponent mc : pathwaysToReceptors) {
                if (sourceConnected.contains(mc)) {
                    pathways.add(mc);
                }
            }
        }
        // This is a separate check rather than an else. A component that is both a source and a
        // contaminant gets the union of both intersections.
        if (from instanceof Contaminant) {
            Set<ModelComponent> contamConnected = getPathways((Contaminant) from);
            for (ModelComponent mc : pathwaysToReceptors) {
                if (contamConnected.contains(mc)) {
                    pathways.add(mc);
                }
            }
        }
        return pathways;
    }

    public static Set<ModelComponent> getPathways(Receptor r) {
        Set<ModelComponent> results = new HashSet<ModelComponent>();
        for (Linkage link : getSite().getLinkages()) {
            // Linkages are directed: sources and contaminants link to pathways, and pathways link
            // to receptors. Components are compared by identity, not equals, so an equal but
            // distinct object does not match.
            if (link.getTo() == r && link.getFrom() instanceof Pathway) {
                results.add(link.getFrom());
            }
        }
        return results;
    }

    public static Set<ModelComponent> getPathways(Source s) {
        Set<ModelComponent> results = new HashSet<ModelComponent>();
        for (Linkage link : getSite().getLinkages()) {
            if (link.getFrom() == s && link.getTo() instanceof Pathway) {
                results.add(link.getTo());
            }
        }
        return results;
    }

    public static Set<ModelComponent> getPathways(Contaminant c) {
        Set<ModelComponent> results = new HashSet<ModelComponent>();
        for (Linkage link : getSite().getLinkages()) {
            if (link.getFrom() == c && link.getTo() instanceof Pathway) {
                results.add(link.getTo());
            }
        }
        return results;
    }

    /**
     * <p>
     * Retrieves all objects associated with the model component specified
     * by the handle.</p>
     *
     * @param handle - The handle referencing the model component
     * @param ggs - The collection of available geometries rendered on the map
     * @param sections - The collection of available cross sections.
     * @return All the map/CS shapes associated with the model component
     * specified.
     */
    public static List<FlexibleAttribution> getTaggedObjects(String handle, List<GenericGeometry> ggs, List<CrossSection> sections) {
        List<FlexibleAttribution> taggedObjects = null;
        // Section shapes are only searched when ggs is non-empty. Results come in the order map
        // shapes, primitive shapes, section shapes, and null means nothing was found.
        if (ggs != null && ggs.size() > 0) {
            //======= MAP SHAPE OBJECTS =======\\
            List<FlexibleAttribution> taggedMapShapes = getTaggedMapShapes(handle, ggs);
            if (taggedMapShapes != null) {
                if (taggedObjects == null) {
                    taggedObjects = new ArrayList<FlexibleAttribution>();
                }
                taggedObjects.addAll(taggedMapShapes);
            }
            //======= PRIMITIVE SHAPE OBJECTS =======\\
            List<FlexibleAttribution> taggedPrimitiveShapes = getTaggedPrimitiveShapes(handle, ggs);
            if (taggedPrimitiveShapes != null) {
                if (taggedObjects == null) {
                    taggedObjects = new ArrayList<FlexibleAttribution>();
                }
                taggedObjects.addAll(taggedPrimitiveShapes);
            }
            //======= SECTION OBJECTS =======\\
            List<FlexibleAttribution> taggedSectionShapes = getTaggedSectionShapes(handle, sections);
            if (taggedSectionShapes != null) {
                if (taggedObjects == null) {
                    taggedObjects = new ArrayList<FlexibleAttribution>();
                }
                taggedObjects.addAll(taggedSectionShapes);
            }
        }
        return taggedObjects;
    }

    public static List<FlexibleAttribution> getTaggedMapShapes(String handle, List<GenericGeometry> ggs) {
        System.out.println("checking for tagged map shapes..");
        List<FlexibleAttribution> taggedMapShapes = null;
        if (ggs != null && ggs.size() > 0) {
            //Get tagged map shapes
            for (GenericGeometry gg : ggs) {
                if (gg instanceof MapShape) {
                    MapShape ms = (MapShape) gg;
                    AuxiliaryAttribute handleAttr = ms.getAuxiliaryAttributes().getAuxiliaryAttribute(HANDLE_FIELD);
                    System.out.println("Map shape handle:" + (handleAttr != null ? handleAttr.getValueAsString() : null));
                    System.out.println("handle:" + handle);
                    if (!ms.getAuxiliaryAttributes().isEmpty()) {
                        // The tagged lookups compare handles with equals, so unlike the phase
                        // lookups, case matters here.
                        if (handleAttr != null && handleAttr.getValueAsString().equals(handle)) {
                            //Match
                            if (taggedMapShapes == null) {
                                taggedMapShapes = new ArrayList<FlexibleAttribution>();
                            }
                            taggedMapShapes.add(ms);
                        }
                    }
                }
            }
        }
        if (taggedMapShapes != null) {
            System.out.println("I have found:" + taggedMapShapes.size() + " tagged map shapes");
        }
        return taggedMapShapes;
    }

    public static List<FlexibleAttribution> getTaggedSectionShapes(String handle, List<CrossSection> sections) {
        List<FlexibleAttribution> taggedSectionShapes = null;
        if (sections != null && sections.size() > 0) {
            for (CrossSection cs : sections) {
                if (cs.hasShapeLayers()) {
                    // Every shape layer of every section is walked, collecting both the shape
                    // lines and the primitive shapes whose handle matches exactly.
                    for (ProfileShapeLayer psl : cs.getAllShapeLayers()) {
                        if (psl.hasShapes()) {
                            for (ShapeLine sl : psl.getShapes()) {
                                if (!sl.getAuxiliaryAttributes().isEmpty()) {
                                    if (sl.getAuxiliaryAttributes().containsAttribute(HANDLE_FIELD) && sl.getAuxiliaryAttributes().getAuxiliaryAttribute(HANDLE_FIELD).getValueAsString().equals(handle)) {
                                        //Match
                                        if (taggedSectionShapes == null) {
                                            taggedSectionShapes = new ArrayList<FlexibleAttribution>();
                                        }
                                        taggedSectionShapes.add(sl);
                                    }
                                }
                            }
                        }
                        if (psl.hasPrimitiveShapes()) {
                            for (PrimitiveShape ps : psl.getPrimitiveShapes()) {
                                if (!ps.getAuxiliaryAttributes().isEmpty()) {
                                    if (ps.getAuxiliaryAttributes().containsAttribute(HANDLE_FIELD) && ps.getAuxiliaryAttributes().getAuxiliaryAttribute(HANDLE_FIELD).getValueAsString().equals(handle)) {
                                        //Match
                                        if (taggedSectionShapes == null) {
                                            taggedSectionShapes = new ArrayList<FlexibleAttribution>();
                                        }
                                        taggedSectionShapes.add(ps);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return taggedSectionShapes;
    }

    public static List<FlexibleAttribution> getTaggedPrimitiveShapes(String handle, List<GenericGeometry> ggs) {
        List<FlexibleAttribution> taggedPrimitiveShapes = null;
        if (ggs != null && ggs.size() > 0) {
            //Get primitives we need
            for (GenericGeometry gg : ggs) {
                if (gg instanceof PrimitiveShape) {
                    PrimitiveShape ps = (PrimitiveShape) gg;
                    if (!ps.getAuxiliaryAttributes().isEmpty()) {
                        // Only primitive shapes are taken from ggs; map shapes are gathered by
                        // getTaggedMapShapes.
                        if (ps.getAuxiliaryAttributes().containsAttribute(HANDLE_FIELD) && ps.getAuxiliaryAttributes().getAuxiliaryAttribute(HANDLE_FIELD).getValueAsString().equals(handle)) {
                            //Match
                            if (taggedPrimitiveShapes == null) {
                                taggedPrimitiveShapes = new ArrayList<FlexibleAttribution>();
                            }
                            taggedPrimitiveShapes.add(ps);
                        }
                    }
                }
            }
        }
        return taggedPrimitiveShapes;
    }

    /**
     * <p>
     * Untags a specified object of CSM information.</p>
     *
     * @param object - The object to untag.
     */
    public static void unTagObject(FlexibleAttribution object) {
        AuxiliaryAttributes attrs = object.getAuxiliaryAttributes();
        List<String> attrNames = attrs.getAvailableAttributeNames();
        if (attrNames != null && attrNames.size() > 0) {
            for (String flexName : attrNames) {
                // Only the five fields accepted by isCSMField are removed. AQUIFER, WATER TABLE,
                // COLOUR and all other attributes stay on the object.
                if (isCSMField(flexName)) {
                    //Remove
                    attrs.removeAuxiliaryAttribute(flexName);
                }
            }
        }
    }

    /**
     * <p>
     * Returns true if the field name specified by fieldName is a CSM
     * field.</p>
     *
     * @param fieldName - The field name to check.
     * @return True if the field name is a CSM field, false if not.
     */
    public static boolean isCSMField(String fieldName) {
        // The comparison ignores case, so "csm_handle" counts as a CSM field. AQUIFER_FIELD and
        // WATER_LEVEL_FIELD are not CSM fields by this test. fieldName must not be null.
        if (fieldName.equalsIgnoreCase(NAME_FIELD) || fieldName.equalsIgnoreCase(DESCRIPTION_FIELD)
                || fieldName.equalsIgnoreCase(HANDLE_FIELD) || fieldName.equalsIgnoreCase(TYPE_FIELD)
                || fieldName.equalsIgnoreCase(PHASE_FIELD)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * <p>
     * Returns true if a rock code or named rockhead has been tagged as an
     * aquifer.</p>
     *
     * @param rockCode - The rock code or name to search for; its upper case
     * form is looked up in the codes of the receptors tagged as aquifers.
     * @return True if the rock code specified has been tagged as an aquifer,
     * false if not.
     */
    public static boolean isTaggedInAquifer(String rockCode) {
        if (rockCode == null) {
            return false;
        }
        if (getSite() == null || getSite().getReceptors() == null || getSite().getReceptors().size() <= 0) {
            return false;
        }
        for (Receptor r : getSite().getReceptors()) {
            // The argument is upper-cased before the lookup, so "chalk" finds a stored "CHALK"
            // while a stored "Chalk" is never found. Only receptors flagged as aquifers are
            // searched.
            if (r.isAquifer() && r.hasAquiferRockCodes() && r.getAquiferRockCodes().contains(rockCode.toUpperCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * <p>
     * Removes an aquifer code/name from the receptors in the site that are
     * treated as aquifers.</p>
     *
     * @param rockCode - The code/name to remove.
     */
    public static void untagRockAsAquifer(String rockCode) {
        if (rockCode == null) {
            return;
        }
        if (getSite() == null || getSite().getReceptors() == null || getSite().getReceptors().size() <= 0) {
            return;
        }
        for (Receptor r : getSite().getReceptors()) {
            // The code is removed from every aquifer receptor that lists it, not just the first
            // one found.
            if (r.isAquifer() && r.hasAquiferRockCodes() && r.getAquiferRockCodes().contains(rockCode.toUpperCase())) {
                r.getAquiferRockCodes().remove(rockCode.toUpperCase());
                // A receptor whose last code is removed stops being flagged as an aquifer, so
                // isTaggedInAquifer no longer searches it.
                if (r.getAquiferRockCodes().size() == 0) {
                    r.setAquifer(false);
                }
            }
        }
    }

    /**
     * <p>
     * Returns the color that should be assigned to a specified object in the
     * model, which is a check for Auxiliary Attributes containing information
     * on colour.</p>
     *
     * @param mc - The model component to find the colour for
     * @param f - Unused
     * @return The component's colour, its phase colour for its type, or black.
     */
    public static Color getColour(ModelComponent mc, FlexibleAttribution f) {
        Color c = Color.BLACK;
        // attempt to retrieve colour, default to black if none.
        HashMap<String, AuxiliaryAttribute> attributes = mc.getAuxiliaryAttributes().getAuxiliaryAttributes();
        // The key is matched exactly because this is a plain HashMap lookup, so "Colour" or
        // "colour" falls through to the phase colours.
        if (attributes.containsKey("COLOUR")) {
            String colourStr = attributes.get("COLOUR").getValue();
            // The COLOUR value must be a decimal integer. new Color(int) reads it as packed
            // 0xRRGGBB and ignores the top byte, so the colour is always opaque. For example
            // "16711680" (0xFF0000) gives red 255, green 0, blue 0. A non-numeric value makes
            // Integer.parseInt throw NumberFormatException.
            c = new Color(Integer.parseInt(colourStr));
        } else if (getSite().findPhaseForModelComponent(mc) != null) {
            // Without its own colour, the component takes the colour its phase gives to its type.
            // A component in no phase, or of none of the four types, stays black.
            Phase p = getSite().findPhaseForModelComponent(mc);
            if (getTypeFromObject(mc).equals(SOURCE)) {
                c = p.getSourceColour();
            } else if (getTypeFromObject(mc).equals(RECEPTOR)) {
                c = p.getReceptorColour();
            } else if (getTypeFromObject(mc).equals(PATHWAY)) {
                c = p.getPathwayColour();
            } else if (getTypeFromObject(mc).equals(CONTAMINANT)) {
                c = p.getContaminantColour();
            }
        }
        return c;
    }
}
