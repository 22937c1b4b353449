/*
 * Each round trip follows one pattern: GOWriter.open with a type constant, one or more write
 * calls, and close with the target path, after which the matching GOReader method reads the file
 * back and selected fields are compared. The writer is used only through static calls that take no
 * handle, so the tests open, write and close one file at a time. Layer schemes are written with a
 * single call instead, and the dictionary and project files are written as literal XML, since only
 * reading them is tested. The last test fixes what each reader gives for a truncated or absent
 * file: some return an empty list or null, others throw IOException.
 */
package uk.ac.draviren.squirrel.api.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import ogms.api.reference.Dictionary;
import ogms.api.stratigraphy.LayerScheme;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.MapShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.Polygon3D;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.TriangleMesh;
import uk.ac.draviren.squirrel.api.geometry.Vertex3d;
import uk.ac.draviren.squirrel.api.metadata.MetadataRecord;
import uk.ac.draviren.squirrel.api.porcupine.Template;
import uk.ac.draviren.squirrel.api.porcupine.TemplateFactory;
import uk.ac.draviren.squirrel.api.sitemodel.ConnectedBox;
import uk.ac.draviren.squirrel.api.sitemodel.NetworkDiagram;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;
import uk.ac.draviren.squirrel.api.sitemodel.Receptor;
import uk.ac.draviren.squirrel.api.sitemodel.SiteAssessment;
import uk.ac.draviren.squirrel.api.sitemodel.Source;

/**
 * Writes objects with GOWriter, reads them back with GOReader and compares them; also checks that
 * broken or missing files give the results the callers expect instead of an exception.
 */
class GOReaderRoundTripTest {

    @TempDir
    Path dir;

    /**
     * Resolves a file name inside this test's temporary folder.
     */
    private String path(String name) {
        return new File(dir.toFile(), name).getPath();
    }

    @Test
    void boreholesRoundTrip() {
        BoreholeDataset bds = new BoreholeDataset("site survey", "DS1");
        Borehole bh = new Borehole();
        // The auxiliary attribute and the two vertices, a collar and a point 20 m below it at the
        // same position, are the fields compared after reading.
        bh.getAuxiliaryAttributes().setAuxiliaryAttribute("DRILLER", "ACME");
        bh.getGeometry().addVertex(new Vertex3d(412000.0, 285000.0, 52.3));
        bh.getGeometry().addVertex(new Vertex3d(412000.0, 285000.0, 32.3));
        bds.addBorehole(bh);

        String file = path("p.boreholes.goml");
        // This test expects both open and close to return false; the other tests ignore the
        // results.
        assertFalse(GOWriter.open(GOWriter.TYPE_BOREHOLE));
        // The dataset is written first and then its borehole, and the file read back must hold one
        // dataset with exactly one borehole.
        GOWriter.write(bds);
        GOWriter.write(bh);
        assertFalse(GOWriter.close(file));

        ArrayList<BoreholeDataset> read = GOReader.readBoreholes(file);
        assertEquals(1, read.size());
        BoreholeDataset rds = read.get(0);
        assertEquals(bds.getName(), rds.getName());
        assertEquals(bds.getSource(), rds.getSource());
        assertEquals(1, rds.getBoreholeCount());
        Borehole rbh = rds.getBoreholes().get(0);
        assertEquals("ACME", rbh.getAuxiliaryAttributes().getAuxiliaryAttribute("DRILLER").getValue());
        List<Vertex3d> vs = rbh.getGeometry().getVertices();
        assertEquals(2, vs.size());
        assertEquals(412000.0, vs.get(0).getX(), 1e-9);
        assertEquals(285000.0, vs.get(0).getY(), 1e-9);
        assertEquals(52.3, vs.get(0).getZ(), 1e-9);
        assertEquals(32.3, vs.get(1).getZ(), 1e-9);
    }

    @Test
    void crossSectionsRoundTrip() {
        CrossSection cs = new CrossSection();
        cs.setName("A-B");
        // The section's map line has two positions, which must come back in the same order with
        // both coordinates.
        cs.getMapLine().addPosition(new Coord(100.0, 200.0));
        cs.getMapLine().addPosition(new Coord(300.0, 400.0));

        String file = path("p.cross-sections.goml");
        GOWriter.open(GOWriter.TYPE_CROSS_SECTION);
        GOWriter.write(cs);
        GOWriter.close(file);

        ArrayList<CrossSection> read = GOReader.readCrossSections(file);
        assertEquals(1, read.size());
        CrossSection rcs = read.get(0);
        assertEquals("A-B", rcs.getName());
        List<PointXY> coords = rcs.getMapLine().getCoordinates();
        assertEquals(2, coords.size());
        assertEquals(100.0, coords.get(0).getX(), 1e-9);
        assertEquals(200.0, coords.get(0).getY(), 1e-9);
        assertEquals(300.0, coords.get(1).getX(), 1e-9);
        assertEquals(400.0, coords.get(1).getY(), 1e-9);
    }

    @Test
    void shapesRoundTrip() {
        // One named layer holding a single three-point shape.
        MapShapeLayer layer = MapShapeLayer.newInstance("FIELDS");
        MapShape shape = new MapShape();
        shape.setName("field 1");
        shape.addCoord(new Coord(0.0, 0.0));
        shape.addCoord(new Coord(10.0, 0.0));
        shape.addCoord(new Coord(10.0, 5.0));
        layer.addMapShape(shape);

        String file = path("p.shapes.goml");
        GOWriter.open(GOWriter.TYPE_SHAPE);
        GOWriter.write(layer);
        GOWriter.close(file);

        List<MapShapeLayer> read = GOReader.readShapes(file);
        assertEquals(1, read.size());
        assertEquals("FIELDS", read.get(0).getName());
        assertEquals(1, read.get(0).getShapes().size());
        List<? extends PointXY> vs = read.get(0).getShapes().get(0).getVertices();
        assertEquals(3, vs.size());
        // The third vertex, (10, 5), shows that the vertex order is kept.
        assertEquals(10.0, vs.get(2).getX(), 1e-9);
        assertEquals(5.0, vs.get(2).getY(), 1e-9);
    }

    @Test
    void templateRoundTrip() {
        // Only the template's name, units per page and number of track definitions are compared,
        // not the tracks themselves.
        Template t = TemplateFactory.createBasicTemplate("Basic");

        String file = path("Basic.template.goml");
        GOWriter.open(GOWriter.TYPE_TEMPLATE);
        GOWriter.write(t);
        GOWriter.close(file);

        List<Template> read = GOReader.readTemplates(file);
        assertEquals(1, read.size());
        Template rt = read.get(0);
        assertEquals("Basic", rt.getName());
        assertEquals(t.getUnitsPerPage(), rt.getUnitsPerPage(), 1e-9);
        assertEquals(t.getTrackDefinitions().size(), rt.getTrackDefinitions().size());
    }

    @Test
    void siteAssessmentRoundTripKeepsEachNetworkDiagramsOwnHiddenComponents() {
        SiteAssessment sa = SiteAssessment.newInstance();
        Source landfill = new Source();
        landfill.setName("Landfill");
        Receptor residents = new Receptor();
        residents.setName("Residents");
        // Both components belong to the assessment and to phase P1; each of the two diagrams shows
        // one of them as a box and hides the other.
        sa.addModelComponent(landfill);
        sa.addModelComponent(residents);
        Phase ph = new Phase();
        ph.setName("P1");
        ph.addModelComponent(landfill);
        ph.addModelComponent(residents);
        sa.addPhase(ph);
        NetworkDiagram first = NetworkDiagram.newInstance(0, ph, "first");
        first.addComponentBox(residents, ConnectedBox.newInstance(residents, 10, 10, 80, 40, 5, first));
        first.addHiddenComponent(landfill);
        ph.addNetworkDiagram(first);
        NetworkDiagram second = NetworkDiagram.newInstance(0, ph, "second");
        second.addComponentBox(landfill, ConnectedBox.newInstance(landfill, 10, 10, 80, 40, 5, second));
        second.addHiddenComponent(residents);
        ph.addNetworkDiagram(second);

        String file = path("p.site.goml");
        GOWriter.open(GOWriter.TYPE_SITE_ASSESSMENT);
        GOWriter.write(sa);
        GOWriter.close(file);

        List<String> hidden = new ArrayList<>();
        // Diagrams are read back in phase order, and each is summarised as its name followed by
        // the names of its hidden components.
        for (NetworkDiagram nd : GOReader.readSiteAssessment(file).getPhase("P1").getNetWorkDiagrams()) {
            List<String> names = new ArrayList<>();
            nd.getHiddenComponents().forEach(mc -> names.add(mc.getName()));
            hidden.add(nd.getName() + " " + names);
        }
        // Hidden components must stay with their own diagram; a landfill or residents entry under
        // the wrong diagram would change these strings.
        assertEquals(List.of("first [Landfill]", "second [Residents]"), hidden);
    }

    @Test
    void metadataRoundTrip() {
        // The record's identifier and comment are the only fields compared.
        MetadataRecord rec = new MetadataRecord("M1", null);
        rec.setComment("checked in the field");

        String file = path("p.metadata.goml");
        GOWriter.open(GOWriter.TYPE_METADATA);
        GOWriter.write(rec);
        GOWriter.close(file);

        List<MetadataRecord> read = GOReader.readMetadata(file);
        assertEquals(1, read.size());
        assertEquals("M1", read.get(0).getMetadataID());
        assertEquals("checked in the field", read.get(0).getComment());
    }

    @Test
    void triangleMeshRoundTrip() throws IOException {
        TriangleMesh mesh = new TriangleMesh();
        mesh.setName("BASE");
        // The colour is given as red, green and blue components and is read back as a
        // java.awt.Color.
        mesh.setColour(12, 34, 56);
        mesh.addVertex(new Vertex3d(0.0, 0.0, 1.0));
        mesh.addVertex(new Vertex3d(10.0, 0.0, 2.0));
        mesh.addVertex(new Vertex3d(0.0, 10.0, 3.0));
        // Triangle vertex indices start at 1: the triangle (1, 2, 3) uses the three vertices added
        // above, and getVertex(3) returns the third one, with z 3.0.
        mesh.addTriangle(1, 2, 3);
        Polygon3D boundary = new Polygon3D();
        boundary.addVertex(new Vertex3d(0.0, 0.0, 1.0));
        boundary.addVertex(new Vertex3d(10.0, 0.0, 2.0));
        boundary.addVertex(new Vertex3d(0.0, 10.0, 3.0));
        // The boundary polygon repeats the mesh's three vertices and is read back as a separate
        // list.
        mesh.addBoundaryPolygon(boundary);

        String file = path("base.goml");
        GOWriter.open(GOWriter.TYPE_TRIANGLE_MESH);
        GOWriter.write(mesh);
        GOWriter.close(file);

        TriangleMesh read = GOReader.readTriangleMesh(file);
        assertEquals("BASE", read.getName());
        assertEquals(new Color(12, 34, 56), read.getColour());
        assertEquals(3, read.getVertices().size());
        assertEquals(3.0, read.getVertex(3).getZ(), 1e-9);
        assertEquals(1, read.getTriangles().size());
        assertEquals(1, read.getTriangles().get(0).getV1());
        assertEquals(3, read.getTriangles().get(0).getV3());
        assertEquals(1, read.getBoundaryPolygons().size());
        assertEquals(3, read.getBoundaryPolygons().get(0).getVertices().size());
    }

    @Test
    void layerSchemesRoundTrip() throws IOException {
        LayerScheme scheme = LayerScheme.newInstance("SITE");
        // addCode returns the new entry, so CLAY gets a colour while SAND is left without one.
        scheme.addCode("CLAY").setColour(new Color(255, 200, 0));
        scheme.addCode("SAND");
        List<LayerScheme> schemes = new ArrayList<LayerScheme>();
        schemes.add(scheme);

        String file = path("p.layerschemes.goml");
        // Layer schemes are written by one call that takes the list and the path, with no open or
        // close.
        GOWriter.writeLayerSchemes(schemes, file);

        List<LayerScheme> read = GOReader.readLayerSchemes(file);
        assertEquals(1, read.size());
        assertEquals("SITE", read.get(0).getName());
        assertEquals(2, read.get(0).getEntries().size());
        assertEquals(new Color(255, 200, 0), read.get(0).getEntryByCode("CLAY").getColour());
        // An entry written without a colour must come back without one.
        assertFalse(read.get(0).getEntryByCode("SAND").hasColour());
    }

    @Test
    void dictionaryAndProjectAreRead() throws IOException {
        // the .godic form written by SessionWorkspace.saveCodingScheme
        String dic = path("CODING_SCHEME.godic");
        // The entity &amp; in the entry value must be decoded, so the value reads as "Clay &
        // silt".
        Files.writeString(Path.of(dic), "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n<GeologicalObjects>\n"
                + "<dictionary name=\"CODING_SCHEME\" source=\"CODING_SCHEME.godic\" description=\"Rock Classification Scheme\">\n"
                + "\t<dictionary_entry name=\"CLAY\" value=\"Clay &amp; silt\" />\n</dictionary>\n</GeologicalObjects>");
        Dictionary d = GOReader.readDictionary(dic);
        assertEquals("CODING_SCHEME", d.getName());
        assertEquals("Clay & silt", d.getEntry("CLAY").getValue());

        // the .gop form written by WorkspaceSaver
        String gop = path("p.gop");
        // The project holds a default exaggeration, a surface layer name, one project field and a
        // default template name.
        Files.writeString(Path.of(gop), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<GeologicalObjectProject>\n"
                + "<DefaultExaggeration value=\"2.5\" />\n<SurfaceLayer name=\"TOPO\" />\n"
                + "<ProjectField name=\"CLIENT\" value=\"Acme\" />\n<DefaultTemplate name=\"Basic\" />\n</GeologicalObjectProject>\n");
        WorkspaceHandler wsh = GOReader.readProject(gop);
        // The exaggeration comes back as the string "2.5", not as a number.
        assertEquals("2.5", wsh.getDefaultExaggeration());
        assertEquals("TOPO", wsh.getSurfaceLayerName());
        assertEquals("Basic", wsh.getDefaultTemplateName());
        assertEquals("Acme", wsh.getProjectMetadataAttributes().getAuxiliaryAttribute("CLIENT").getValue());
    }

    @Test
    void brokenOrMissingFilesGiveTheCallersResults() throws IOException {
        String broken = path("broken.goml");
        // The document stops inside unclosed elements, so any XML parse of it fails.
        Files.writeString(Path.of(broken), "<GeologicalObjects objecttype=\"CROSS_SECTION\"><cross_section name=\"A\"><section_map_positions>");
        // Nothing is ever written to this path, so the file does not exist.
        String missing = path("missing.goml");

        // readers whose callers catch nothing: an empty list (or null) and a printed message
        assertTrue(GOReader.readCrossSections(broken).isEmpty());
        assertTrue(GOReader.readBoreholes(missing).isEmpty());
        assertTrue(GOReader.readTemplates(broken).isEmpty());
        assertNull(GOReader.readProject(broken));
        assertNull(GOReader.readStratColumn(missing));
        // readers whose callers catch IOException
        assertThrows(IOException.class, () -> GOReader.readTriangleMesh(broken));
        assertThrows(IOException.class, () -> GOReader.readDictionary(missing));
        assertThrows(IOException.class, () -> GOReader.readSpatialCoveage(broken));
        assertThrows(IOException.class, () -> GOReader.readLayerSchemes(missing));

        // a well-formed file of another kind holds no mesh: MainWindow reports "incorrect format"
        String other = path("other.goml");
        // A shape file with one empty layer is well formed but holds no mesh.
        GOWriter.open(GOWriter.TYPE_SHAPE);
        GOWriter.write(MapShapeLayer.newInstance("EMPTY"));
        GOWriter.close(other);
        // The mesh reader returns null for it instead of throwing, while the shape reader still
        // returns a result.
        assertNull(GOReader.readTriangleMesh(other));
        assertNotNull(GOReader.readShapes(other));
    }
}
