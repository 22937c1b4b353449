package uk.ac.draviren.squirrel.api.porcupine;

/**
 * Dimension type used in CSS style description.
 */
public enum DimensionType {

    /**
     * toString gives the CSS unit suffix, "px" or "%".
     */
    PIXEL {
        public String toString() {
            return "px";
        }
    },
    PERCENTAGE {
        public String toString() {
            return "%";
        }
    };
}
