/*
 * Abstract collection of a borehole's intervals. Each added interval is kept in a list, in
 * insertion order, and is also attached as a child node. Subclasses report the positions matching
 * a given name.
 */
package ogms.opengl.glgeologicalobjects.boreholes;

import java.util.ArrayList;

import ogms.opengl.glgeologicalobjects.GLGeologicalObject;

public abstract class GLBoreholeLog extends GLGeologicalObject {
    private ArrayList<GLBoreholeInterval> intervals;

    public GLBoreholeLog(String name) {
        super(name);
        intervals = new ArrayList<GLBoreholeInterval>();
    }

    public void addInterval(GLBoreholeInterval e) {
        intervals.add(e);
        this.addNode(e);
    }

    public ArrayList<GLBoreholeInterval> getIntervals() {
        return intervals;
    }

    public abstract int[] getPositionsOf(String name);

    @Override
    public void openSettingsPanel() {

    }

}
