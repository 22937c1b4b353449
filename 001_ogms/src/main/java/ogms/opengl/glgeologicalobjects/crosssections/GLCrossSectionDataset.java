/*
 * Builds one GLCrossSection per input section and merges their geometry for drawing in two passes.
 * S1 flattens each modelled object's triangles into vertex and normal arrays. S2 gathers those
 * arrays from visible sections by modelled object name into one GLCrossSectionDatasetTypeContainer
 * per name, shows the containers and hides the per-section groups. Transparency and visibility are
 * also pushed to image boards, which are not nodes. publish builds a separate dataset, optimises
 * it with OBJ output, waits for it and exports it twice.
 */
package ogms.opengl.glgeologicalobjects.crosssections;

import java.io.File;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JFileChooser;

import ogms.context.SessionWorkspace;
import ogms.opengl.glgeologicalobjects.GLGeoScene;
import ogms.opengl.glgeologicalobjects.GLGeologicalObject;
import ogms.opengl.glgeologicalobjects.GLModelledObject;
import ogms.opengl.glgeologicalobjects.loading.G3DWriter;
import ogms.opengl.scene.GLGroup;
import ogms.opengl.shapes.GLNode;
import ogms.opengl.shapes.quad.Quadrilatteral;
import ogms.opengl.shapes.tri.GLTriangle;

import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;

/**
 * OpenGL representation of a CrossSectionDataset object
 * <p>
 */
public class GLCrossSectionDataset extends GLGeologicalObject {

    /**
     * Keyed by section name; a second section with the same name replaces the map entry, although
     * both are added as nodes.
     */
    private HashMap<String, GLCrossSection> crossSections;
    /**
     * Merged containers keyed by modelled object name. They persist across optimisations and are
     * reused or hidden rather than removed.
     */
    private HashMap<String, GLCrossSectionDatasetTypeContainer> crossSectionTypes;

    public GLCrossSectionDataset(List<CrossSection> sections) {
        super("Cross Sections");
        crossSections = new HashMap<String, GLCrossSection>();
        crossSectionTypes = new HashMap<String, GLCrossSectionDatasetTypeContainer>();

        for (CrossSection crossSection : sections) {
            GLCrossSection section = new GLCrossSection(crossSection);
            addSection(section);
        }
    }

    private void addSection(GLCrossSection section) {
        this.addNode(section);
        crossSections.put(section.getDataObject().getName(), section);
    }

    @Override
    public void openSettingsPanel() {

    }

    @Override
    public void optimiseGroup() {
        // The plain optimisation used by the scene never asks for OBJ output.
        optimiseGroup(false);
    }

    /**
     * Optimise the dataset in 2 steps
     *
     * @param produceOBJ
     */
    public void optimiseGroup(boolean produceOBJ) {
        // S1 never produces OBJ; only the merged containers from S2 get the flag. S2 reads the
        // arrays S1 has just set, so S1 must run first.
        optimiseS1(false);
        System.out.println("Sections S1 Optimised");
        optimiseS2(produceOBJ);
        System.out.println("Sections S2 Optimised");
    }

    /**
     * for each lithotype combine all arrays into 1 (make visible in case others were turned off)
     * make all children groups invisible
     *
     * @param produceOBJ
     */
    public void optimiseS2(boolean produceOBJ) {
        // create a map of all the modelled objects that need to be changed
        HashMap<String, ArrayList<FloatBuffer>> typeMap = new HashMap<String, ArrayList<FloatBuffer>>();

        // extract all info from visible groups
        for (GLGroup cs : getGroups()) {
            // Only visible sections contribute. Their child groups are read even though an earlier
            // S2 pass hid them, because only the section's own flag is checked.
            if (cs.isVisible()) {
                for (GLGroup mo : cs.getGroups()) {
                    if (mo instanceof GLModelledObject) {
                        // Same-named objects from different sections share one list, which is how
                        // they merge into a single container.
                        ArrayList<FloatBuffer> type = typeMap.get(((GLModelledObject) mo).getName());
                        if (type == null) {
                            typeMap.put(((GLModelledObject) mo).getName(), new ArrayList<FloatBuffer>());
                            type = typeMap.get(((GLModelledObject) mo).getName());
                        }
                        for (FloatBuffer fb : ((GLModelledObject) mo).getArrays()) {
                            type.add(fb);
                        }
                    }
                }
            }
        }

        // process info for each group
        for (String type : typeMap.keySet()) {
            ArrayList<Float> vert = new ArrayList<Float>();
            ArrayList<Float> norm = new ArrayList<Float>();
            ArrayList<FloatBuffer> data = typeMap.get(type);
            // Buffers are read in pairs: an even index holds vertices and the next index holds
            // their normals, so the order from getArrays must be kept.
            for (int i = 0; i < data.size(); i += 2) {
                FloatBuffer fbv = data.get(i);
                FloatBuffer fbn = data.get(i + 1);
                for (int j = 0; j < fbv.limit(); j++) {
                    float v = fbv.get();
                    // Non-finite values become 0, so a NaN coordinate or normal component is
                    // stored as 0 in the merged arrays.
                    if (Float.isNaN(v) || Float.isInfinite(v)) {
                        v = 0;
                    }
                    vert.add(v);
                }
                for (int j = 0; j < fbn.limit(); j++) {
                    float n = fbn.get();
                    if (Float.isNaN(n) || Float.isInfinite(n)) {
                        n = 0;
                    }
                    norm.add(n);
                }
                // The reads above use relative get and advance the position to the limit.
                // Rewinding returns it to 0, so later reads of these buffers start from the
                // beginning again.
                fbv.rewind();
                fbn.rewind();
            }
            GLCrossSectionDatasetTypeContainer cont = crossSectionTypes.get(type);
            if (cont == null) {
                // if group for type does not exist then create it
                cont = new GLCrossSectionDatasetTypeContainer(vert, norm, type, true);
                cont.setArrays(vert, norm, produceOBJ);
                crossSectionTypes.put(type, cont);
                this.addNode(cont);
            } else {
                // if it exits then add info to it and set it to visible
                // (becaue it may have been set invisible if part of a group mad invisble)
                cont.setArrays(vert, norm, produceOBJ);
                // The container may have been hidden by an earlier pass in which its type had no
                // visible source.
                cont.setVisible(true);
            }
        }
        // set all lithotypes not in info just collected to not visible
        for (String csType : crossSectionTypes.keySet()) {
            // Types with no visible source this time are hidden but kept, so they can be reused
            // later.
            if (!typeMap.keySet().contains(csType)) {
                crossSectionTypes.get(csType).setVisible(false);
            }
        }
        
        // set all other objects to not visible
        for (GLCrossSection cs : crossSections.values()) {
            // The merged containers now draw this geometry, so each section's own groups are
            // hidden. The sections themselves keep their visibility.
            for (GLGroup g : cs.getGroups()) {
                g.setVisible(false);
            }
        }
    }

    /**
     * for each GLModelledObject
     * - create arrays of GLTriangle info
     * - combine and set as the modelled objects arrays
     *
     * @param produceOBJ
     */
    public void optimiseS1(boolean produceOBJ) {
        // Unlike S2, this pass covers every section, visible or not.
        for (GLGroup cs : getGroups()) {
            for (GLGroup mo : cs.getGroups()) {
                if (mo instanceof GLModelledObject) {
                    ArrayList<Float> vert = new ArrayList<Float>();
                    ArrayList<Float> norm = new ArrayList<Float>();
                    for (GLNode n : mo.getAllNodes()) {
                        if (n instanceof GLTriangle) {
                            GLTriangle t = (GLTriangle) n;
                            // Row 0 is used as the normal, and rows 1 onward as vertices. Each
                            // vertex gets its own copy of that normal, so the two lists stay the
                            // same length: one normal row and three vertex rows give three
                            // vertices, each paired with the same normal.
                            float[][] v = t.getOptimised();
                            for (int i = 1; i < v.length; i++) {
                                float[] vertex = v[i];
                                add(vert, vertex);
                                add(norm, v[0]);
                            }
                        }
                    }
                    ((GLModelledObject) mo).setArrays(vert, norm, produceOBJ);
                }
            }
        }
    }

    private void add(ArrayList<Float> to, float[] from) {
        for (float f : from) {
            to.add(f);
        }
    }

    /**
     * Swaps one section for a rebuilt one. The old section's visibility is carried over, and the
     * dataset is re-optimised so the merged containers reflect the new data.
     */
    public synchronized void updateSection(GLCrossSection sceneSection, CrossSection crossSection) {
        // remove old section
        boolean sceneSectionVis = sceneSection.isVisible();
        // The old section's map entry is removed and the new section is added below.
        this.getGroups().remove(sceneSection);
        // Removes the first map entry whose value is this section object, whatever its key.
        crossSections.values().remove(sceneSection);

        // remove any old images and Quads from the texture handler
        if (sceneSection.getImages() != null) {
            for (GLCrossSectionImage imgs : sceneSection.getImages()) {
                for (Quadrilatteral tbl : imgs.getImageBoards()) {
                    // The old image boards' textures are released from the shared texture handler
                    // because the rebuilt section creates new boards.
                    GLGeoScene.getTextureHandler().removeTexture(tbl);
                }
            }
        }

        // create new section
        sceneSection = new GLCrossSection(crossSection);
        sceneSection.setVisible(sceneSectionVis);

        crossSections.put(sceneSection.getName(), sceneSection);

        // add new section to the group and optimise group
        this.addNode(sceneSection);
        // The old section is no longer among the groups, so its geometry drops out of the merged
        // containers; types it alone supplied become hidden.
        optimiseGroup();
    }

    @Override
    public void setTransparency(float transparency) {
        // Materials take alpha as 1 minus transparency, so a transparency of 0.25 gives alpha
        // 0.75. Image boards take the transparency value itself.
        super.setTransparency(transparency);
        for (GLCrossSection cs : crossSections.values()) {
            for (GLGroup g : cs.getGroups()) {
                if (g instanceof GLModelledObject) {
                    ((GLModelledObject)g).getLightMaterial().setAlpha(1-transparency);
                }
            }
        }
        for (GLCrossSectionDatasetTypeContainer cs : crossSectionTypes.values()) {
            if (cs instanceof GLModelledObject) {
                ((GLModelledObject)cs).getLightMaterial().setAlpha(1-transparency);
            }
        }
        for (GLCrossSection cs : crossSections.values()) {
            if (cs.getImages() != null) {
                for (GLCrossSectionImage g : cs.getImages()) {
                    if (g.getImageBoards() != null) {
                        for (Quadrilatteral q : g.getImageBoards()) {
                            q.setTransparency(transparency);
                        }
                    }
                }
            }
        }

    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // The map is still null while the superclass constructor runs, so this guard covers any
        // call made before it is assigned.
        if (crossSections != null) {
            for (GLCrossSection cs : crossSections.values()) {
                if (cs.getImages() != null) {
                    for (GLCrossSectionImage g : cs.getImages()) {
                        if (g.getImageBoards() != null) {
                            for (Quadrilatteral q : g.getImageBoards()) {
                                q.setVisible(visible);
                            }
                        }
                    }
                }
            }
        }
    }

    public HashMap<String, GLCrossSection> getCrossSections() {
        return crossSections;
    }

    public HashMap<String, GLCrossSectionDatasetTypeContainer> getCrossSectionTypes() {
        return crossSectionTypes;
    }

    private void export(File folder, boolean splitByLitho) {
        // Polls every 100 ms, with no limit, until the map exists and then until every container
        // reports its OBJ data. With no types, it goes straight to writing.
        while (crossSectionTypes == null) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        for (String s : crossSectionTypes.keySet()) {
            while (!crossSectionTypes.get(s).hasOBJ()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // Writes whatever containers exist at this point, split or combined by lithology as
        // requested.
        G3DWriter.writeSections(folder, this, splitByLitho);
    }

    public void publish(File f) {
        if (f == null) {
            // With no folder given, a folder chooser is shown; cancelling leaves f null and
            // nothing is exported.
            JFileChooser chooser = new JFileChooser();
            chooser.setDialogTitle("Select a Folder To Export To");
            chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            int returnVal = chooser.showSaveDialog(SessionWorkspace.getMainWindow());
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                f = chooser.getSelectedFile();
            }
        }
        if (f != null) {
            // A fresh dataset built from the session's cross sections is optimised and exported,
            // so the dataset shown in the scene is not changed. Optimising with OBJ on is what
            // lets the export loops finish.
            GLCrossSectionDataset glcsds = new GLCrossSectionDataset(SessionWorkspace.getCrossSections());
            glcsds.optimiseGroup(true);
            // The same dataset is written twice, first split by lithology and then not split.
            glcsds.export(f, true);
            glcsds.export(f, false);
        }
    }
}
