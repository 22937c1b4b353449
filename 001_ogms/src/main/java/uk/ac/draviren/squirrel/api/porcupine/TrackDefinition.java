/*
 * Describes one track of a log page: its width, track type, renderer definition, a style chosen by
 * name, and an ordered list of TrackDefinitionObjects. The object list and the auxiliary
 * attributes are both created lazily. A new definition therefore returns null from
 * getTrackDefinitionObjects until an object is added, while getAuxiliaryAttributes never returns
 * null.
 */
package uk.ac.draviren.squirrel.api.porcupine;

import java.util.ArrayList;
import java.util.List;

import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;

public class TrackDefinition implements FlexibleAttribution {

    private AuxiliaryAttributes attrs = null;

    private TrackRendererDefinition rendererDefinition;

    private TrackType trackType;

    private List<TrackDefinitionObject> trackDefinitionObjects;

    private String trackStyleName;

    private TemplateDimension width;

    public TrackType getTrackType() {
        return trackType;
    }

    public void setTrackType(TrackType trackType) {
        this.trackType = trackType;
    }

    public TemplateDimension getWidth() {
        return width;
    }

    /**
     * Wraps the width string, such as "100%", in a new TemplateDimension on every call.
     */
    public void setWidth(String width) {
        this.width = new TemplateDimension(width);
    }

    public List<TrackDefinitionObject> getTrackDefinitionObjects() {
        return trackDefinitionObjects;
    }

    public void setTrackDefinitionObjects(List<TrackDefinitionObject> trackDefinitionObjects) {
        this.trackDefinitionObjects = trackDefinitionObjects;
    }

    /**
     * Null objects are skipped. The list is created on the first non-null add and keeps the order
     * of addition.
     */
    public void addTrackDefinitionObject(TrackDefinitionObject tDO) {
        if (tDO != null) {
            if (trackDefinitionObjects == null) {
                trackDefinitionObjects = new ArrayList<TrackDefinitionObject>();
            }
            trackDefinitionObjects.add(tDO);
        }
    }

    public String getTrackStyleName() {
        return trackStyleName;
    }

    public void setTrackStyleName(String trackStyleName) {
        this.trackStyleName = trackStyleName;
    }

    /**
     * Returns the first style whose name equals trackStyleName ignoring case. It returns null when
     * styles is null or empty or no name matches.
     */
    public TrackStyle getTrackStyle(List<TrackStyle> styles) {
        if (styles != null && styles.size() > 0) {
            for (TrackStyle style : styles) {
                if (style.getStyleName().equalsIgnoreCase(this.getTrackStyleName())) {
                    return style;
                }
            }
        }
        return null;
    }

    public TrackRendererDefinition getRendererDefinition() {
        return rendererDefinition;
    }

    public void setRendererDefinition(TrackRendererDefinition rendererDefinition) {
        this.rendererDefinition = rendererDefinition;
    }

    @Override
    public AuxiliaryAttributes getAuxiliaryAttributes() {
        // Created on first access, so callers such as TemplateFactory can set attributes directly
        // on the returned object without a setter.
        if (attrs == null) {
            attrs = new AuxiliaryAttributes();
        }
        return attrs;
    }
}
