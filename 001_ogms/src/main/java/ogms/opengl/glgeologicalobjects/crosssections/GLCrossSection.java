/*
 * Turns one cross section data object into scene content when constructed. Polygons from
 * SectionPolygonGenerator become GLSectionPolygon child nodes, and each associated vertical image
 * becomes a GLCrossSectionImage. The image boards sit in a separate list rather than among the
 * child nodes, so setVisible passes visibility on to them directly. The list stays null when the
 * section has no images.
 */
package ogms.opengl.glgeologicalobjects.crosssections;

import java.util.ArrayList;
import java.util.List;

import ogms.api.image.VerticalRegisteredImage;
import ogms.opengl.glgeologicalobjects.GLGeologicalObject;
import ogms.opengl.shapes.quad.Quadrilatteral;
import ogms.renderers.PolygonWZ;
import ogms.renderers.SectionPolygonGenerator;

import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;

/**
 * OpenGL representation of a Cross_Section
 * <p>
 *
 */
public class GLCrossSection extends GLGeologicalObject {

    private CrossSection dataObject;
    private ArrayList<GLCrossSectionImage> imgs;

    public GLCrossSection(CrossSection cs) {
        super(cs.getName());
        dataObject = cs;

        // These steps run only after dataObject is stored, because each of them reads it.
        producePolygons();
        produceAnnotations();
        produceImgs();
    }

    private void producePolygons() {
        // Handle Polygons

        SectionPolygonGenerator polygonGenerator = new SectionPolygonGenerator(
                this.getDataObject());
        polygonGenerator.createPolygons();
        List<PolygonWZ> allSectionPolygonsInWZPlane = polygonGenerator
                .getListPolygons();
        for (PolygonWZ polygon : allSectionPolygonsInWZPlane) {
            GLSectionPolygon glsp = new GLSectionPolygon(polygon, this);
            this.addNode(glsp);
        }

    }

    private void produceAnnotations() {

    }

    private void produceImgs() {
        if (dataObject.hasAssociatedImages()) {
            for (VerticalRegisteredImage vri : dataObject.getAssociatedImages()) {
                GLCrossSectionImage glcsi = new GLCrossSectionImage(vri,
                        dataObject);
                // The list is created lazily, so getImages returns null rather than an empty list
                // when there are no images.
                if (imgs == null) {
                    imgs = new ArrayList<GLCrossSectionImage>();
                }
                imgs.add(glcsi);
            }
        }
    }

    @Override
    public void openSettingsPanel() {

    }

    public CrossSection getDataObject() {
        return dataObject;
    }

    public boolean hasPolygons() {
        // This class adds only polygon nodes, so any node at all means at least one polygon was
        // produced.
        if (!getAllNodes().isEmpty()) {
            return true;
        }
        return false;
    }

    public ArrayList<GLCrossSectionImage> getImages() {
        return imgs;
    }

        @Override
        public void setVisible(boolean visible) {
            super.setVisible(visible);
            // Image boards are not child nodes, so the inherited call does not reach them.
            if (imgs != null) {
               for (GLCrossSectionImage i : imgs) {
                   for (Quadrilatteral q: i.getImageBoards()) {
                       q.setVisible(visible);
                   }
               }
            }
        }

}
