/*
 * Holds one header cell: an optional field name, title and value. A cell counts as defined only
 * when its value is non-null, so a blank cell whose value is "" is defined. copy returns a new
 * field carrying the same three strings.
 */
package uk.ac.draviren.squirrel.api.porcupine;

public class TemplateField {

    private String title = null;
    private String fieldName = null;
    private String value = null;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    /**
     * Title and field name play no part here; only value decides.
     */
    public boolean isDefined() {
        if (this.getValue() != null) {
            return true;
        }
        return false;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String v) {
        this.value = v;
    }

    /**
     * Java strings are immutable, so sharing them keeps the copy unaffected by later setter calls
     * on the original.
     */
    public TemplateField copy() {
        String fieldSTR = this.getFieldName();
        String titleSTR = this.getTitle();
        String valueSTR = this.getValue();

        TemplateField copy = new TemplateField();
        copy.setFieldName(fieldSTR);
        copy.setTitle(titleSTR);
        copy.setValue(valueSTR);

        return copy;
    }
}
