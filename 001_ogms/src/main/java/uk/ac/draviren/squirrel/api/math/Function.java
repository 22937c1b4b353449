package uk.ac.draviren.squirrel.api.math;

/**
 * A named mathematical function read from a function file, with an optional description.
 */
public abstract class Function {

    private String name;

    private String description;

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
