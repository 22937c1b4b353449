/*
 * Bundles a name, a DerivedPointCloud and a TinIndex of triangles. The cloud and index start as
 * new empty objects and the name starts null; the setters swap in whole replacement objects.
 */
package uk.ac.draviren.squirrel.api.geologicalobjects;

public class Tin  {

    private String name;
    private DerivedPointCloud pointCloud = new DerivedPointCloud();
    private TinIndex tinIndex = new TinIndex();

    public Tin() {
        // No work
    }

    public String getName() {
        return name;
    }

    public DerivedPointCloud getPointCloud() {
        return pointCloud;
    }

    public TinIndex getTinIndex() {
        return tinIndex;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPointCloud(DerivedPointCloud pointCloud) {
        this.pointCloud = pointCloud;
    }

    public void setTinIndex(TinIndex ti) {
        this.tinIndex = ti;
    }

}
