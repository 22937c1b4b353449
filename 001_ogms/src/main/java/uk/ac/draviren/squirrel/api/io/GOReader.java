package uk.ac.draviren.squirrel.api.io;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import ogms.api.chaffinch.Grid2DDataObject;
import ogms.api.grid.Regular3DGrid;
import ogms.api.reference.Dictionary;
import ogms.api.stratigraphy.LayerEntry;
import ogms.api.stratigraphy.LayerScheme;
import ogms.api.stratigraphy.StratColumn;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import uk.ac.draviren.squirrel.api.annotations.AnnotationCollection;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.Cropline;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.GeologicalDiscontinuity;
import uk.ac.draviren.squirrel.api.geologicalobjects.MappedFault;
import uk.ac.draviren.squirrel.api.geometry.MapPointLayer;
import uk.ac.draviren.squirrel.api.geometry.MapShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.Polygon3D;
import uk.ac.draviren.squirrel.api.geometry.SpatialCoverage;
import uk.ac.draviren.squirrel.api.geometry.TriangleMesh;
import uk.ac.draviren.squirrel.api.geometry.Vertex3d;
import uk.ac.draviren.squirrel.api.metadata.CompositeFeature;
import uk.ac.draviren.squirrel.api.metadata.DownholeMeasurementBasis;
import uk.ac.draviren.squirrel.api.metadata.Feature;
import uk.ac.draviren.squirrel.api.metadata.GeotechMeasurementMetadata;
import uk.ac.draviren.squirrel.api.metadata.MetadataRecord;
import uk.ac.draviren.squirrel.api.metadata.references.BasicReference;
import uk.ac.draviren.squirrel.api.model.LayerModel;
import uk.ac.draviren.squirrel.api.model.OBJObject;
import uk.ac.draviren.squirrel.api.porcupine.Template;
import uk.ac.draviren.squirrel.api.properties.PhysicalConstant;
import uk.ac.draviren.squirrel.api.properties.PhysicalPropertyMeasurement;
import uk.ac.draviren.squirrel.api.session.SessionConfiguration;
import uk.ac.draviren.squirrel.api.sitemodel.SiteAssessment;

/**
 * This class reads back the GO XML files that {@link GOWriter} writes (and the layer scheme text
 * file), one static method per kind of object, using the SAX handlers of this package. A path may
 * be a local file path or an http(s) URL.
 * <p>
 * The readers without a throws clause print a message when the file cannot be read or parsed and
 * return an empty list (or null for a single object). The readers declared to throw IOException
 * report every read or format problem as an IOException.
 */
public class GOReader {

    /**
     * Parses the file or URL at path with the given handler.
     *
     * @param path file path or http(s) URL
     * @param handler handler that collects the objects
     * @throws IOException if the file cannot be read or is not well-formed, or the handler fails on its content
     */
    private static void parse(String path, DefaultHandler handler) throws IOException {
        try {
            if (path.startsWith("http://") || path.startsWith("https://")) {
                InputStream in = new URL(path).openStream();
                try {
                    SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
                } finally {
                    in.close();
                }
            } else {
                SAXParserFactory.newInstance().newSAXParser().parse(new File(path), handler);
            }
        } catch (SAXException | ParserConfigurationException | RuntimeException e) {
            throw new IOException("The file " + path + " is not in the expected format: " + e.getMessage(), e);
        }
    }

    /**
     * Parses like {@link #parse(String, DefaultHandler)} but prints the problem instead of throwing.
     *
     * @return true if the whole file was read
     */
    private static boolean tryParse(String path, DefaultHandler handler) {
        try {
            parse(path, handler);
            return true;
        } catch (IOException e) {
            System.err.println("Could not read " + path + ": " + e.getMessage());
            return false;
        }
    }

    /**
     * Reads a project (.gop) file.
     *
     * @param path path of the .gop file
     * @return the handler holding the linked meshes, grids, images and project settings, or null
     */
    public static WorkspaceHandler readProject(String path) {
        WorkspaceHandler handler = new WorkspaceHandler();
        return tryParse(path, handler) ? handler : null;
    }

    public static ArrayList<BoreholeDataset> readBoreholes(String path) {
        BoreholeHandler handler = new BoreholeHandler();
        return tryParse(path, handler) ? handler.getBoreholeDatasets() : new ArrayList<BoreholeDataset>();
    }

    public static ArrayList<CrossSection> readCrossSections(String path) {
        CrossSectionHandler handler = new CrossSectionHandler();
        return tryParse(path, handler) ? handler.getCrossSections() : new ArrayList<CrossSection>();
    }

    public static ArrayList<Cropline> readCroplines(String path) {
        CroplineHandler handler = new CroplineHandler();
        return tryParse(path, handler) ? handler.getCroplines() : new ArrayList<Cropline>();
    }

    public static ArrayList<MappedFault> readMappedFaults(String path) {
        MappedFaultHandler handler = new MappedFaultHandler();
        return tryParse(path, handler) ? handler.getMappedFaults() : new ArrayList<MappedFault>();
    }

    public static ArrayList<OBJObject> readOBJs(String path) {
        OBJHandler handler = new OBJHandler();
        return tryParse(path, handler) ? handler.getOBJs() : new ArrayList<OBJObject>();
    }

    public static List<MapShapeLayer> readShapes(String path) {
        ShapesHandler handler = new ShapesHandler();
        return tryParse(path, handler) ? handler.getLayers() : new ArrayList<MapShapeLayer>();
    }

    public static List<MapPointLayer> readPoints(String path) {
        PointsHandler handler = new PointsHandler();
        return tryParse(path, handler) ? handler.getLayers() : new ArrayList<MapPointLayer>();
    }

    public static List<AnnotationCollection> readAnnotations(String path) {
        AnnotationsHandler handler = new AnnotationsHandler();
        return tryParse(path, handler) ? handler.getLayers() : new ArrayList<AnnotationCollection>();
    }

    public static List<MetadataRecord> readMetadata(String path) {
        MetadataHandler handler = new MetadataHandler();
        return tryParse(path, handler) ? handler.getRecords() : new ArrayList<MetadataRecord>();
    }

    public static ArrayList<PhysicalPropertyMeasurement> readPhysicalProperties(File file) {
        PhysicalPropertiesHandler handler = new PhysicalPropertiesHandler();
        return tryParse(file.getPath(), handler) ? handler.getPhysicalProperties() : new ArrayList<PhysicalPropertyMeasurement>();
    }

    /**
     * Reads log templates. Every template gets the name of the file, without its folder and
     * without ".template.goml" (or, for another name, without its extension).
     */
    public static List<Template> readTemplates(String path) {
        String name = new File(path).getName();
        name = name.substring(name.lastIndexOf('\\') + 1);
        if (name.toLowerCase().endsWith(".template.goml")) {
            name = name.substring(0, name.length() - ".template.goml".length());
        } else if (name.lastIndexOf('.') > 0) {
            name = name.substring(0, name.lastIndexOf('.'));
        }
        TemplateHandler handler = new TemplateHandler(name);
        return tryParse(path, handler) ? handler.getTemplates() : new ArrayList<Template>();
    }

    public static StratColumn readStratColumn(String path) {
        HierarchicalStratColumnHandler handler = new HierarchicalStratColumnHandler();
        return tryParse(path, handler) ? handler.getStratColumn() : null;
    }

    /**
     * Reads a geological sequence from a tab-separated text file.
     *
     * @param hierarchical true if the file holds parent codes
     */
    public static StratColumn readStratColumnSpreadsheet(String path, boolean hierarchical) {
        if (hierarchical) {
            return new HierarchicalStratColumnFromSpreadsheetHandler(path).getStratColumn();
        }
        return new StratColumnFromSpreadsheetHandler(path).getStratColumn();
    }

    /**
     * Reads features, joining them to the given objects by feature id.
     */
    public static List<Feature> readFeatures(String path, List<? extends CompositeFeature> compositeCandidates) {
        FeatureHandler handler = new FeatureHandler(compositeCandidates);
        return tryParse(path, handler) ? handler.getFeatures() : new ArrayList<Feature>();
    }

    public static List<BasicReference> readReferences(String path) {
        ReferenceHandler handler = new ReferenceHandler();
        return tryParse(path, handler) ? handler.getReferences() : new ArrayList<BasicReference>();
    }

    public static List<GeologicalDiscontinuity> readDiscontinuities(String path) {
        DiscontinuitiesHandler handler = new DiscontinuitiesHandler();
        return tryParse(path, handler) ? handler.getDiscontinuities() : new ArrayList<GeologicalDiscontinuity>();
    }

    public static List<LayerModel> readModels(String path) {
        LayerModelHandler handler = new LayerModelHandler();
        return tryParse(path, handler) ? handler.getModels() : new ArrayList<LayerModel>();
    }

    public static SiteAssessment readSiteAssessment(String path) {
        SiteAssessmentHandler handler = new SiteAssessmentHandler();
        return tryParse(path, handler) ? handler.getSiteAssessment() : null;
    }

    public static SessionConfiguration readSessionConfiguration(String path) {
        SessionConfigurationHandler handler = new SessionConfigurationHandler();
        return tryParse(path, handler) ? handler.getSessionConfiguration() : null;
    }

    public static List<PhysicalConstant> readPhysicalConstants(String path) {
        PhysicalConstantsHandler handler = new PhysicalConstantsHandler();
        return tryParse(path, handler) ? handler.getConstants() : new ArrayList<PhysicalConstant>();
    }

    public static ArrayList<Regular3DGrid> read3DGrids(String path) {
        RegularGrid3DHandler handler = new RegularGrid3DHandler();
        return tryParse(path, handler) ? handler.getGrids() : new ArrayList<Regular3DGrid>();
    }

    /**
     * Opens a binary 2D grid (.bgrid), named after its file without the extension.
     *
     * @return the grid, or null if the file could not be read
     */
    public static Grid2DDataObject loadGrid2D(String path) {
        Grid2DDataObject grid = new Grid2DDataObject(path);
        if (grid.getFastGrid() == null) {
            System.err.println("Could not read grid " + path);
            return null;
        }
        String name = new File(path).getName();
        if (name.lastIndexOf('.') > 0) {
            name = name.substring(0, name.lastIndexOf('.'));
        }
        grid.setName(name);
        return grid;
    }

    /**
     * Reads the mapping of geotechnical measurements to database tables: one
     * <code>&lt;GeotechMeasurementMetadata type units table column fkreference datatype basis/&gt;</code>
     * element per measurement, basis being INSITU or LABSAMPLE.
     */
    public static ArrayList<GeotechMeasurementMetadata> readGeotechnicalMeasurementMetadata(String path) {
        final ArrayList<GeotechMeasurementMetadata> list = new ArrayList<GeotechMeasurementMetadata>();
        DefaultHandler handler = new DefaultHandler() {
            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) {
                if (qName.equalsIgnoreCase("GeotechMeasurementMetadata")) {
                    GeotechMeasurementMetadata gmm = new GeotechMeasurementMetadata();
                    gmm.setMeasurementType(attributes.getValue("type"));
                    gmm.setMeasurementUnits(attributes.getValue("units"));
                    gmm.setOracleTableName(attributes.getValue("table"));
                    gmm.setOracleColumnName(attributes.getValue("column"));
                    gmm.setFkReference(attributes.getValue("fkreference"));
                    gmm.setDataType(attributes.getValue("datatype"));
                    gmm.setBasis(DownholeMeasurementBasis.getMeasurementBasis(attributes.getValue("basis")));
                    list.add(gmm);
                }
            }
        };
        return tryParse(path, handler) ? list : new ArrayList<GeotechMeasurementMetadata>();
    }

    public static Dictionary readDictionary(String path) throws IOException {
        DictionaryHandler handler = new DictionaryHandler();
        parse(path, handler);
        return handler.getDictionary();
    }

    /**
     * Reads the first triangle_mesh of the file.
     *
     * @return the mesh, or null if the file holds none
     */
    public static TriangleMesh readTriangleMesh(String path) throws IOException {
        TriangleMeshHandler handler = new TriangleMeshHandler();
        parse(path, handler);
        return handler.mesh;
    }

    public static SpatialCoverage readSpatialCoveage(String path) throws IOException {
        SpatialCoverageHandler handler = new SpatialCoverageHandler();
        parse(path, handler);
        return handler.getCoverage();
    }

    /**
     * Reads the project coding scheme into the project layer scheme of RockCodeLibrary.
     *
     * @return what ProjectCodingSchemeHandler gives (no dictionary)
     */
    public static Dictionary readProjectCodingScheme(String path) throws IOException {
        ProjectCodingSchemeHandler handler = new ProjectCodingSchemeHandler();
        parse(path, handler);
        return handler.getDictionary();
    }

    /**
     * Reads the text written by {@link GOWriter#writeLayerSchemes}: a line "SCHEME:name" starts a
     * scheme, each following line is CODE[\tR\tG\tB[\tORNAMENT]].
     */
    public static List<LayerScheme> readLayerSchemes(String path) throws IOException {
        List<LayerScheme> schemes = new ArrayList<LayerScheme>();
        BufferedReader buffr = new BufferedReader(new FileReader(path));
        try {
            LayerScheme scheme = null;
            String line;
            while ((line = buffr.readLine()) != null) {
                if (line.startsWith("SCHEME:")) {
                    scheme = LayerScheme.newInstance(line.substring("SCHEME:".length()));
                    schemes.add(scheme);
                } else if (scheme != null && line.trim().length() > 0) {
                    String[] vals = line.split("\t");
                    LayerEntry entry = scheme.addCode(vals[0]);
                    if (vals.length >= 4) {
                        entry.setColour(new Color(Integer.parseInt(vals[1]), Integer.parseInt(vals[2]), Integer.parseInt(vals[3])));
                    }
                    if (vals.length >= 5) {
                        entry.setOrnament(vals[4]);
                    }
                }
            }
        } catch (IllegalArgumentException e) {
            throw new IOException("Bad colour in layer scheme file " + path, e);
        } finally {
            buffr.close();
        }
        return schemes;
    }

    /**
     * SAX handler for the triangle_mesh elements written by GOWriter: vertices (mesh_vertex),
     * triangles (v1, v2, v3, 1-based vertex numbers) and boundary polygons (poly_vertex).
     */
    private static class TriangleMeshHandler extends DefaultHandler {

        private TriangleMesh mesh = null;
        private Polygon3D polygon = null;
        /** Set while inside the first triangle_mesh only. */
        private boolean reading = false;

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            if (qName.equalsIgnoreCase("triangle_mesh") && mesh == null) {
                mesh = new TriangleMesh();
                mesh.setName(attributes.getValue("name"));
                String colour = attributes.getValue("colour");
                if (colour != null) {
                    String[] rgb = colour.split(",");
                    mesh.setColour(Integer.parseInt(rgb[0].trim()), Integer.parseInt(rgb[1].trim()), Integer.parseInt(rgb[2].trim()));
                }
                reading = true;
            } else if (!reading) {
                return;
            } else if (qName.equalsIgnoreCase("mesh_vertex")) {
                mesh.addVertex(vertex(attributes));
            } else if (qName.equalsIgnoreCase("triangle")) {
                mesh.addTriangle(Integer.parseInt(attributes.getValue("v1")), Integer.parseInt(attributes.getValue("v2")),
                        Integer.parseInt(attributes.getValue("v3")));
            } else if (qName.equalsIgnoreCase("polygon")) {
                polygon = new Polygon3D();
                mesh.addBoundaryPolygon(polygon);
            } else if (qName.equalsIgnoreCase("poly_vertex") && polygon != null) {
                polygon.addVertex(vertex(attributes));
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            if (qName.equalsIgnoreCase("triangle_mesh")) {
                reading = false;
            } else if (qName.equalsIgnoreCase("polygon")) {
                polygon = null;
            }
        }

        private static Vertex3d vertex(Attributes attributes) {
            return new Vertex3d(Double.parseDouble(attributes.getValue("x")), Double.parseDouble(attributes.getValue("y")),
                    Double.parseDouble(attributes.getValue("z")));
        }
    }
}
