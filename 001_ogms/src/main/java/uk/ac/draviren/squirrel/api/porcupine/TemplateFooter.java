/*
 * Footer component with an optional label and a set of dictionary names kept in normalised form.
 * The set is created on the first non-null add and reset to null by removeAllDictionaries, so
 * getDictionaries may return null. hasDictionaries treats null and empty alike.
 */
package uk.ac.draviren.squirrel.api.porcupine;

import java.util.HashSet;
import java.util.Set;

public class TemplateFooter extends TemplateComponent {

    private Set<String> dictionaries;
    private String label;

    public TemplateFooter() {

    }

    public boolean hasLabel() {
        if (this.getLabel() != null) {
            return true;
        }
        return false;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * A null name is ignored and does not create the set.
     */
    public void addDictionary(String name) {
        if (name == null) {
            return;
        }

        if (dictionaries == null) {
            dictionaries = new HashSet<String>();
        }

        // Names are trimmed and upper-cased, so " abc " and "ABC" become one entry.
        dictionaries.add(name.trim().toUpperCase());
    }

    public boolean hasDictionaries() {
        if (dictionaries == null || dictionaries.isEmpty()) {
            return false;
        }
        return true;
    }

    public Set<String> getDictionaries() {
        return dictionaries;
    }

    public void removeAllDictionaries() {
        dictionaries = null;
    }
}
