/*
 * Records a directed link from one model component to another, with a broken flag and reason that
 * can be set and cleared. Endpoints are compared by handle in equals but by object identity in
 * referencesComponent.
 */
package uk.ac.draviren.squirrel.api.sitemodel;

/**
 * This class represents a <em>Linkage</em> in the Squirrel Project's Conceptual Site Model.
 *
 *
 * @see uk.ac.draviren.squirrel.api.sitemodel.ModelComponent
 */
public class Linkage {

    private ModelComponent from;
    private ModelComponent to;
    private boolean broken;
    private String brokenReason;

    private Linkage() {
    }

    public static Linkage newInstance() {
        return new Linkage();
    }

    public ModelComponent getFrom() {
        return from;
    }

    /**
     * Null is ignored here and in setTo, so once an endpoint is set it cannot be cleared.
     */
    public void setFrom(ModelComponent modelComponent) {
        if (modelComponent == null) {
            return;
        }
        from = modelComponent;
    }

    public ModelComponent getTo() {
        return to;
    }

    public void setTo(ModelComponent modelComponent) {
        if (modelComponent == null) {
            return;
        }
        to = modelComponent;
    }

    public boolean hasFrom() {
        if (getFrom() != null) {
            return true;
        } else {
            return false;
        }
    }

    public boolean hasTo() {
        if (getTo() != null) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isComplete() {
        if (hasFrom() && hasTo()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A missing end gives an empty string, as in toString, where a link with only a source A
     * prints as "A --> ".
     */
    public String getToHandle() {
        if (hasTo()) {
            return getTo().getHandle();
        } else {
            return "";
        }

    }

    public String getFromHandle() {
        if (hasFrom()) {
            return getFrom().getHandle();
        } else {
            return "";
        }
    }

    public String toString() {
        String from = "";
        String to = "";
        if (hasFrom()) {
            from = getFrom().getHandle();
        }
        if (hasTo()) {
            to = getTo().getHandle();
        }
        return from + " --> " + to;
    }

    @Override
    public boolean equals(Object other) {
        // Two different linkages are equal only when this one is complete and both ends match by
        // handle ignoring case, so A --> B equals a --> b. An incomplete linkage is equal only to
        // itself.
        if (other != null) {
            if (other instanceof Linkage) {
                if (other == this) {
                    return true;
                }
                if (!hasFrom() || !hasTo()) {
                    return false;
                }
                Linkage otherLinkage = (Linkage) other;
                if (getFromHandle().equalsIgnoreCase(otherLinkage.getFromHandle())
                        && getToHandle().equalsIgnoreCase(otherLinkage.getToHandle())) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    public boolean isBroken() {
        return broken;
    }

    /**
     * The reason is kept until unBreakLinkage clears it together with the flag.
     */
    public void breakLinkage(String reason) {
        broken = true;
        brokenReason = reason;
    }

    public void unBreakLinkage() {
        broken = false;
        brokenReason = null;
    }

    public String getBrokenReason() {
        return brokenReason;
    }

    public boolean referencesComponent(ModelComponent mc) {
        if (mc == null) {
            return false;
        }
        // Compares by identity, so a different component object with the same handle does not
        // count.
        if (mc == this.getFrom() || mc == this.getTo()) {
            return true;
        } else {
            return false;
        }
    }
}
