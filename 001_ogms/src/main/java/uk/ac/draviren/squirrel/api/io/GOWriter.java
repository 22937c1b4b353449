/*
 * Builds one in-memory DOM document of geological, modelling and session objects and saves it as
 * indented XML. Separately, it writes layer schemes as plain text. A caller first calls open with
 * a type code, which creates the document and a GeologicalObjects root labelled with that type.
 * The caller then calls write once per object, which picks a private writer by runtime class to
 * append an element subtree, and finally calls close for a file or toStringXML for text. The
 * document, root and type code are static fields shared by all calls, so only one document can be
 * under construction at a time.
 */
package uk.ac.draviren.squirrel.api.io;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import ogms.api.grid.CategorizedProperty;
import ogms.api.grid.GridPropertyCategory;
import ogms.api.grid.GridPropertyDefinition;
import ogms.api.grid.Regular3DGrid;
import ogms.api.image.VerticalRegisteredImage;
import ogms.api.reference.Dictionary;
import ogms.api.reference.DictionaryEntry;
import ogms.api.stratigraphy.LayerEntry;
import ogms.api.stratigraphy.LayerScheme;
import ogms.api.stratigraphy.RockCodeLibrary;
import ogms.api.stratigraphy.StratColumn;
import ogms.api.stratigraphy.StratColumnNode;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import uk.ac.draviren.squirrel.api.annotations.Annotation;
import uk.ac.draviren.squirrel.api.annotations.AnnotationCollection;
import uk.ac.draviren.squirrel.api.annotations.Arrow;
import uk.ac.draviren.squirrel.api.annotations.Callout;
import uk.ac.draviren.squirrel.api.annotations.Label;
import uk.ac.draviren.squirrel.api.annotations.Picture;
import uk.ac.draviren.squirrel.api.annotations.Shape;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeMarker;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholePick;
import uk.ac.draviren.squirrel.api.geologicalobjects.CorrelationLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.Cropline;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.DiscontinuityRepresentation;
import uk.ac.draviren.squirrel.api.geologicalobjects.DownholeInSituMeasurement;
import uk.ac.draviren.squirrel.api.geologicalobjects.FaultStick;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.MappedFault;
import uk.ac.draviren.squirrel.api.geologicalobjects.PickBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.Profile;
import uk.ac.draviren.squirrel.api.geologicalobjects.ProfileLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.RasterTransect;
import uk.ac.draviren.squirrel.api.geologicalobjects.ShapeLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.Unconformity;
import uk.ac.draviren.squirrel.api.geometry.CompoundMapShapePolygon;
import uk.ac.draviren.squirrel.api.geometry.CorrelationLineSnapObject;
import uk.ac.draviren.squirrel.api.geometry.CroplineCoord;
import uk.ac.draviren.squirrel.api.geometry.FaultFaultSnapObject;
import uk.ac.draviren.squirrel.api.geometry.FaultSnapObject;
import uk.ac.draviren.squirrel.api.geometry.MapPoint;
import uk.ac.draviren.squirrel.api.geometry.MapPointLayer;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.MapShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.MapShapePolygon;
import uk.ac.draviren.squirrel.api.geometry.MappedFaultCoord;
import uk.ac.draviren.squirrel.api.geometry.OutcropSnapObject;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.Polygon3D;
import uk.ac.draviren.squirrel.api.geometry.PrimitiveShape;
import uk.ac.draviren.squirrel.api.geometry.ProfileShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.SectionExtentSnapObject;
import uk.ac.draviren.squirrel.api.geometry.SpatialCoverage;
import uk.ac.draviren.squirrel.api.geometry.Triangle3d;
import uk.ac.draviren.squirrel.api.geometry.TriangleMesh;
import uk.ac.draviren.squirrel.api.geometry.Vertex3d;
import uk.ac.draviren.squirrel.api.geometry.WZRasterCell;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.io.ags.InSituMarkerReadingCollection;
import uk.ac.draviren.squirrel.api.io.ags.Sample;
import uk.ac.draviren.squirrel.api.io.ags.TestReading;
import uk.ac.draviren.squirrel.api.io.ags.TestResult;
import uk.ac.draviren.squirrel.api.metadata.AGSMetadataRecord;
import uk.ac.draviren.squirrel.api.metadata.AtomicDatastoreTransaction;
import uk.ac.draviren.squirrel.api.metadata.AuditTrail;
import uk.ac.draviren.squirrel.api.metadata.Auditable;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.CompositeFeature;
import uk.ac.draviren.squirrel.api.metadata.ExternalProject;
import uk.ac.draviren.squirrel.api.metadata.Feature;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.metadata.IdentityAttribute;
import uk.ac.draviren.squirrel.api.metadata.MetadataEntry;
import uk.ac.draviren.squirrel.api.metadata.MetadataIdentifier;
import uk.ac.draviren.squirrel.api.metadata.MetadataRecord;
import uk.ac.draviren.squirrel.api.metadata.ProjectManager;
import uk.ac.draviren.squirrel.api.metadata.Trackable;
import uk.ac.draviren.squirrel.api.metadata.references.BasicReference;
import uk.ac.draviren.squirrel.api.model.GridInfo;
import uk.ac.draviren.squirrel.api.model.LayerModel;
import uk.ac.draviren.squirrel.api.model.ModelLayer;
import uk.ac.draviren.squirrel.api.model.OBJObject;
import uk.ac.draviren.squirrel.api.porcupine.Template;
import uk.ac.draviren.squirrel.api.porcupine.TemplateField;
import uk.ac.draviren.squirrel.api.porcupine.TrackDefinition;
import uk.ac.draviren.squirrel.api.porcupine.TrackDefinitionObject;
import uk.ac.draviren.squirrel.api.porcupine.TrackStyle;
import uk.ac.draviren.squirrel.api.properties.PhysicalPropertyMeasurement;
import uk.ac.draviren.squirrel.api.session.LogWindowConfiguration;
import uk.ac.draviren.squirrel.api.session.MapWindowConfiguration;
import uk.ac.draviren.squirrel.api.session.ProfileWindowLayer;
import uk.ac.draviren.squirrel.api.session.SectionWindowConfiguration;
import uk.ac.draviren.squirrel.api.session.ThreeDeeWindowConfiguration;
import uk.ac.draviren.squirrel.api.session.WindowLayer;
import uk.ac.draviren.squirrel.api.sitemodel.CSMManager;
import uk.ac.draviren.squirrel.api.sitemodel.ConnectedBox;
import uk.ac.draviren.squirrel.api.sitemodel.Linkage;
import uk.ac.draviren.squirrel.api.sitemodel.ModelComponent;
import uk.ac.draviren.squirrel.api.sitemodel.NetworkDiagram;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;
import uk.ac.draviren.squirrel.api.sitemodel.Receptor;
import uk.ac.draviren.squirrel.api.sitemodel.SiteAssessment;
import uk.ac.draviren.squirrel.api.sitemodel.StyleCarrier;
import uk.ac.draviren.squirrel.api.summarydata.GeologicalDetail;
import uk.ac.draviren.squirrel.api.summarydata.GeologicalSummary;
import uk.ac.draviren.squirrel.api.tabular.Table;
import uk.ac.draviren.squirrel.api.util.time.TimeInterval;
import uk.ac.draviren.squirrel.api.util.time.TimeKeeper;

/**
 * This class provides a means of writing SQUIRREL GeologicalObject data into a GO XML file.
 */
public class GOWriter {

    /**
     * The document under construction. It is created by open and read by every writer, by close
     * and by toStringXML. It stays null until open first succeeds, so a write before any open
     * dereferences null and throws.
     */
    private static Document doc = null;
    /**
     * GeologicalObjects root of doc. Most writers append their top-level element here.
     * writeBorehole and writeSiteAssessment instead nest under the root's last child when one
     * exists.
     */
    private static Element theRoot = null;
    /**
     * Type codes passed to open. getTypeAsString turns each into the objecttype attribute value on
     * the root. TYPE_UNKNOWN, and any code without a case, adds no attribute.
     */
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_CROSS_SECTION = 1;
    public static final int TYPE_CROPLINE = 2;
    public static final int TYPE_BOREHOLE = 3;
    public static final int TYPE_FAULT_TRACE = 4;
    public static final int TYPE_PHYSICAL_PROPERTY = 5;
    public static final int TYPE_SHAPE = 6;
    public static final int TYPE_GEOLOGICAL_SEQUENCE = 7;
    public static final int TYPE_TRIANGLE_MESH = 8;
    public static final int TYPE_SPATIAL_COVERAGE = 9;
    public static final int TYPE_FEATURE = 10;
    public static final int TYPE_REFERENCES = 11;
    public static final int TYPE_METADATA = 12;
    public static final int TYPE_GEOLOGICAL_SUMMARY = 13;
    public static final int TYPE_TEMPLATE = 14;
    public static final int TYPE_TRACKSTYLE = 15;
    public static final int TYPE_GRID_3D = 16;
    public static final int TYPE_UNCONFORMITY = 17;
    public static final int TYPE_MODEL = 18;
    public static final int TYPE_SITE_ASSESSMENT = 19;
    public static final int TYPE_SESSION_CONFIG = 20;
    public static final int TYPE_POINT = 21;
    public static final int TYPE_ANNOTATION = 22;
    public static final int TYPE_OBJ = 23;
    public static final int TYPE_CODING_SCHEME = 24;
    public static final int TYPE_LAYER_SCHEME = 25;
    /**
     * Type code of the current document. open sets it and passes it to getTypeAsString to label
     * the root.
     */
    private static int objectType = GOWriter.TYPE_UNKNOWN;
    // getting system dependent newline
    private static final String nl = System.getProperty("line.separator");

    /**
     * Convenient lookup for object text types
     *
     * @param code object type code
     * @return the type name, or null for an unknown code
     */
    public static String getTypeAsString(int code) {
        String typeName;
        // Each known code maps to an upper-case label that open stores verbatim as the root's
        // objecttype attribute, so changing a label here changes every file written afterwards
        // with that code.
        switch (code) {
            case GOWriter.TYPE_UNKNOWN:
                typeName = null;
                break;
            case GOWriter.TYPE_CROSS_SECTION:
                typeName = "CROSS_SECTION";
                break;
            case GOWriter.TYPE_CROPLINE:
                typeName = "CROPLINE";
                break;
            case GOWriter.TYPE_BOREHOLE:
                typeName = "BOREHOLE";
                break;
            case GOWriter.TYPE_FAULT_TRACE:
                typeName = "FAULT_TRACE";
                break;
            case GOWriter.TYPE_PHYSICAL_PROPERTY:
                typeName = "PHYSICAL_PROPERTY";
                break;
            case GOWriter.TYPE_SHAPE:
                typeName = "SHAPE";
                break;
            case GOWriter.TYPE_GEOLOGICAL_SEQUENCE:
                typeName = "GEOLOGICAL_SEQUENCE";
                break;
            case GOWriter.TYPE_TRIANGLE_MESH:
                typeName = "TRIANGLE_MESH";
                break;
            case GOWriter.TYPE_SPATIAL_COVERAGE:
                typeName = "SPATIAL_COVERAGE";
                break;
            case GOWriter.TYPE_FEATURE:
                typeName = "FEATURE";
                break;
            case GOWriter.TYPE_REFERENCES:
                // The plural constant maps to the singular label REFERENCE, so a references
                // document is labelled objecttype="REFERENCE".
                typeName = "REFERENCE";
                break;
            case GOWriter.TYPE_METADATA:
                typeName = "METADATA";
                break;
            case GOWriter.TYPE_GEOLOGICAL_SUMMARY:
                typeName = "GEOLOGICAL_SUMMARY";
                break;
            case GOWriter.TYPE_TEMPLATE:
                typeName = "TEMPLATE";
                break;
            case GOWriter.TYPE_TRACKSTYLE:
                typeName = "TRACKSTYLE";
                break;
            case GOWriter.TYPE_GRID_3D:
                typeName = "GRID_3D";
                break;
            case GOWriter.TYPE_UNCONFORMITY:
                typeName = "UNCONFORMITY";
                break;
            case GOWriter.TYPE_MODEL:
                typeName = "MODEL";
                break;
            case GOWriter.TYPE_SITE_ASSESSMENT:
                typeName = "SITE_ASSESSMENT";
                break;
            case GOWriter.TYPE_SESSION_CONFIG:
                typeName = "SESSION_CONFIG";
                break;
            case GOWriter.TYPE_POINT:
                typeName = "POINT";
                break;
            case GOWriter.TYPE_ANNOTATION:
                typeName = "ANNOTATION";
                break;
            case GOWriter.TYPE_OBJ:
                typeName = "OBJ";
                break;
            case GOWriter.TYPE_CODING_SCHEME:
                typeName = "CODING_SCHEME";
                break;            
            // Codes with no case fall through to null, and open then writes a root without an
            // objecttype attribute. This includes TYPE_LAYER_SCHEME (25) and any value above 25 or
            // below 0.
            default:
                typeName = null;
                break;
        }
        return typeName;
    }

    /**
     * This method is invoked prior to any write calls. It creates a new XML document whose root element carries the
     * object type.
     *
     * @param type object type code
     * @return flag to indicate if the method has failed to configure the XML tree to write.
     */
    public static boolean open(int type) {
        try {
            // The type is recorded before the builder is created, so the new code is kept even if
            // configuration then fails and the old document stays in place.
            objectType = type;
            // A fresh factory and builder are made on every call. The previous document and root
            // are replaced wholesale rather than cleared, so objects written before this open are
            // not carried over.
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

            // root elements
            doc = docBuilder.newDocument();
            // Every element written later hangs, directly or through nesting, beneath this single
            // root.
            theRoot = doc.createElement("GeologicalObjects");
            String typeStr = GOWriter.getTypeAsString(objectType);
            // A null label leaves the root without objecttype. For example, open(3) gives
            // objecttype="BOREHOLE", while open(0) and open(25) give none.
            if (typeStr != null) {
                Attr attrName = doc.createAttribute("objecttype");
                attrName.setValue(typeStr);
                theRoot.setAttributeNode(attrName);

            }

            // The root must be attached as the document element before close or toStringXML
            // serialise doc, or they would output an empty document.
            doc.appendChild(theRoot);
        } catch (ParserConfigurationException pce) {
            pce.printStackTrace();
            // The returned flag is inverted relative to success: true means the builder could not
            // be configured. In that case doc and theRoot keep whatever an earlier open left.
            return true;

        }
        // false reports that a fresh, empty document with its root is ready for write calls.
        return false;
    }

    /**
     * This method handles the writing of the XML file. The open method should have previously been invoked.
     *
     * @param filePath path of the file to write
     * @return flag to indicate if writing failed
     */
    public static boolean close(String filePath) {
        try {
            // A default identity transformer copies the DOM to the file unchanged apart from the
            // output formatting set below.
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            DOMSource source = new DOMSource(doc);
            StreamResult result = new StreamResult(new File(filePath));
            // Indenting is switched on, and a processor-specific indent-amount property asks for
            // two spaces per nesting level. A processor that does not recognise that property
            // keeps its own default amount.
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");

            // The document is not cleared by serialising. close can therefore be called again, or
            // followed by toStringXML, and gives the same content until the next open.
            transformer.transform(source, result);

            System.out.println("Object(s) saved");

        } catch (TransformerException tfe) {
            tfe.printStackTrace();
            // true signals failure, the same convention as open. The partially written file may
            // remain at filePath.
            return true;

        }
        return false;
    }

    /**
     * This method returns a string representation of the XML that would be written if the close method were invoked
     * directly after it.
     *
     * @return a String representation of the XMl doc being created, this method does not destroy the XML doc.
     */
    public static String toStringXML() {
        try {
            // Serialises the same doc into memory without the indent properties that close sets.
            // The string has the same elements but is not pretty-printed.
            DOMSource domSource = new DOMSource(doc);
            StringWriter writer = new StringWriter();
            StreamResult result = new StreamResult(writer);
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();
            transformer.transform(domSource, result);
            // StringWriter needs no flush. The call is harmless, and the buffer is read directly
            // afterwards.
            writer.flush();
            return writer.toString();
        } catch (TransformerException ex) {
            ex.printStackTrace();
            // Failure is reported as null, unlike the boolean flags of open and close, so callers
            // must test for null.
            return null;
        }
    }

    /**
     * This method is for the writing of the xml doc, the gObj must be a subclass of Writable it is then resolved to the
     * correct write method which manages the type of Writable object passed in.
     *
     * @param gObj object to write
     */
    public static void write(Writable gObj) {
        // The instanceof chain runs top to bottom, and the first matching branch is the only
        // writer called. An object whose class matches none of the branches is silently ignored
        // and adds nothing. A type that extends or implements another listed type must be tested
        // before it, or the more general writer would capture it.
        if (gObj instanceof CrossSection) {
            GOWriter.writeCrossSection((CrossSection) gObj);
        } else if (gObj instanceof SpatialCoverage) {
            GOWriter.writeSpatialCoverage((SpatialCoverage) gObj);
        } else if (gObj instanceof TriangleMesh) {
            GOWriter.writeTriangleMesh((TriangleMesh) gObj);
        } else if (gObj instanceof Cropline) {
            GOWriter.writeCropline((Cropline) gObj);
        } else if (gObj instanceof BoreholeDataset) {
            GOWriter.writeBoreholeDataset((BoreholeDataset) gObj);
        } else if (gObj instanceof Borehole) {
            GOWriter.writeBorehole((Borehole) gObj);
        } else if (gObj instanceof MappedFault) {
            GOWriter.writeMappedFault((MappedFault) gObj);
        } else if (gObj instanceof StratColumn) {
            GOWriter.writeStratColumn((StratColumn) gObj);
        } else if (gObj instanceof PhysicalPropertyMeasurement) {
            GOWriter.writePhysicalPropertyMeasurement((PhysicalPropertyMeasurement) gObj);
        } else if (gObj instanceof MapShapeLayer) {
            GOWriter.writeMapShapeLayer((MapShapeLayer) gObj);
        } else if (gObj instanceof MapPointLayer) {
            GOWriter.writeMapPointLayer((MapPointLayer) gObj);
        } else if (gObj instanceof MapPoint) {
            GOWriter.writeMapPoint((MapPoint) gObj);
        } else if (gObj instanceof Feature) {
            GOWriter.writeFeature((Feature) gObj);
        } else if (gObj instanceof BasicReference) {
            GOWriter.writeReference((BasicReference) gObj);
        } else if (gObj instanceof MetadataRecord) {
            GOWriter.writeMetadata((MetadataRecord) gObj);
        } else if (gObj instanceof GeologicalSummary) {
            GOWriter.writeGeologicalSummary((GeologicalSummary) gObj);
        } else if (gObj instanceof Template) {
            GOWriter.writeTemplate((Template) gObj);
        } else if (gObj instanceof TrackStyle) {
            GOWriter.writeTrackStyle((TrackStyle) gObj);
        } else if (gObj instanceof Regular3DGrid) {
            GOWriter.writeGrid3D((Regular3DGrid) gObj);
        } else if (gObj instanceof Unconformity) {
            GOWriter.writeUnconformity((Unconformity) gObj);
        } else if (gObj instanceof LayerModel) {
            GOWriter.writeLayerModel((LayerModel) gObj);
        } else if (gObj instanceof SiteAssessment) {
            GOWriter.writeSiteAssessment((SiteAssessment) gObj);
        } else if (gObj instanceof MapWindowConfiguration) {
            GOWriter.writeSessionConfiguration((MapWindowConfiguration) gObj);
        } else if (gObj instanceof SectionWindowConfiguration) {
            GOWriter.writeSessionConfiguration((SectionWindowConfiguration) gObj);
        } else if (gObj instanceof TimeKeeper) {
            GOWriter.writeTime((TimeKeeper) gObj);
        } else if (gObj instanceof ThreeDeeWindowConfiguration) {
            GOWriter.writeSessionConfiguration((ThreeDeeWindowConfiguration) gObj);
        } else if (gObj instanceof AnnotationCollection) {
            GOWriter.writeAnnotations((AnnotationCollection) gObj);
        } else if (gObj instanceof OBJObject) {
            GOWriter.writeOBJObject((OBJObject) gObj);
        } else if (gObj instanceof LogWindowConfiguration) {
            GOWriter.writeSessionConfiguration((LogWindowConfiguration) gObj);
        } else if (gObj instanceof Dictionary) {
            GOWriter.writeCodingScheme((Dictionary) gObj);
        } 
    }

    /**
     * Writes an AnnotationLayer under the root with the layer's name. When the layer has no
     * annotations it returns at once, so the layer's own FlexiAttributes are omitted as well.
     */
    private static void writeAnnotations(AnnotationCollection layer) {
        Element annotationLayerElem = GOWriter.doc.createElement("AnnotationLayer");
        GOWriter.theRoot.appendChild(annotationLayerElem);
        Attr attrLayerName = GOWriter.doc.createAttribute("name");
        attrLayerName.setValue(layer.getName());
        annotationLayerElem.setAttributeNode(attrLayerName);
        if (layer.getAnnotations() == null || layer.getAnnotations().size() <= 0) {
            return;
        }
        // Each annotation becomes an Annotation child whose type attribute comes from its
        // subclass. A subclass outside the five tested still gets the attribute attached, but no
        // value is ever set on it.
        for (Annotation annotation : layer.getAnnotations()) {
            Element annotationElem = GOWriter.doc.createElement("Annotation");
            annotationLayerElem.appendChild(annotationElem);
            Attr attrType = GOWriter.doc.createAttribute("type");
            if (annotation instanceof Label) {
                attrType.setValue("LABEL");
            } else if (annotation instanceof Callout) {
                attrType.setValue("CALLOUT");
            } else if (annotation instanceof Picture) {
                attrType.setValue("PICTURE");
            } else if (annotation instanceof Arrow) {
                attrType.setValue("ARROW");
            } else if (annotation instanceof Shape) {
                attrType.setValue("SHAPE");
            }
            annotationElem.setAttributeNode(attrType);
            // The cast requires every Annotation to also be FlexibleAttribution. Its attributes
            // become unfiltered FlexiAttribute children of the Annotation element.
            GOWriter.writeFlexibleAttribution((FlexibleAttribution) annotation, annotationElem);
        }
        //write flexible attributes
        GOWriter.writeFlexibleAttribution(layer, annotationLayerElem);
    }

    /**
     * Writes a DrawingCodes element listing each dictionary entry name. It then writes a Legend of
     * colours taken from the static RockCodeLibrary project colours, not from the dictionary. Both
     * are appended directly to the root.
     */
    private static void writeCodingScheme(Dictionary dic) {
        Element drawingCodesElem = GOWriter.doc.createElement("DrawingCodes");
        GOWriter.theRoot.appendChild(drawingCodesElem);        
        // A null or empty entry list leaves DrawingCodes present but with no DrawingCode children.
        if (dic.getEntriesAsList() != null && dic.getEntriesAsList().size() > 0) {
        for(DictionaryEntry de:dic.getEntriesAsList()){
        Element codeElem = GOWriter.doc.createElement("DrawingCode");
        drawingCodesElem.appendChild(codeElem);
        Attr attrName = GOWriter.doc.createAttribute("name");
        attrName.setValue(de.getName());
        codeElem.setAttributeNode(attrName);
        }
        } 
        
        // The Legend element is appended whenever project colours exist. Its LegendCode children
        // are written only if the dictionary also has entries, so an empty dictionary gives an
        // empty Legend.
        if (RockCodeLibrary.getProjectColours() != null && RockCodeLibrary.getProjectColours().size() > 0) {
        Element coloursElem = GOWriter.doc.createElement("Legend");
        GOWriter.theRoot.appendChild(coloursElem);
        if (dic.getEntriesAsList() != null && dic.getEntriesAsList().size() > 0) {
            // One LegendCode per colour name, in the key iteration order of the project colour
            // map.
            for(String colName:RockCodeLibrary.getProjectColours().keySet()){
            Element legendCodeElem = GOWriter.doc.createElement("LegendCode");
            coloursElem.appendChild(legendCodeElem);
            Attr attrName = GOWriter.doc.createAttribute("name");
            attrName.setValue(colName);
            legendCodeElem.setAttributeNode(attrName);
            Color color = RockCodeLibrary.getProjectColours().get(colName);
            Attr attrRGB = GOWriter.doc.createAttribute("colour");
            // Colours are written as comma-separated decimal RGB with alpha dropped. For example,
            // red 128, green 64, blue 0 gives "128,64,0".
            attrRGB.setValue(color.getRed()+","+color.getGreen()+","+color.getBlue());
            legendCodeElem.setAttributeNode(attrRGB);            
        
        }
        }
            
        }
        
    }

    /**
     * Writes a TimeKeeper under the root. Its attributes are the string forms of start, end,
     * current position, interval unit, step count, cumulative flag and date format.
     */
    private static void writeTime(TimeKeeper t) {
        Element timeKeeperElem = GOWriter.doc.createElement("TimeKeeper");
        GOWriter.theRoot.appendChild(timeKeeperElem);

        Attr attrStart = GOWriter.doc.createAttribute("start");
        // Concatenating with an empty string turns any value into text. A null object becomes the
        // literal "null" rather than causing a failure.
        attrStart.setValue(t.getStart() + "");
        timeKeeperElem.setAttributeNode(attrStart);

        Attr attrEnd = GOWriter.doc.createAttribute("end");
        attrEnd.setValue(t.getEnd() + "");
        timeKeeperElem.setAttributeNode(attrEnd);

        Attr attrPos = GOWriter.doc.createAttribute("position");
        attrPos.setValue(t.getTimestamp() + "");
        timeKeeperElem.setAttributeNode(attrPos);

        Attr attrUnit = GOWriter.doc.createAttribute("chronounit");
        attrUnit.setValue(t.getIntervalChronoUnit() + "");
        timeKeeperElem.setAttributeNode(attrUnit);

        Attr attrSteps = GOWriter.doc.createAttribute("steps");
        attrSteps.setValue(t.getIntervalStep() + "");
        timeKeeperElem.setAttributeNode(attrSteps);

        Attr attrCumu = GOWriter.doc.createAttribute("cumulative");
        attrCumu.setValue(t.isCumulative() + "");
        timeKeeperElem.setAttributeNode(attrCumu);
        
        Attr attrFormat= GOWriter.doc.createAttribute("format");
        // The date format goes through the same concatenation, so a keeper without a format writes
        // format="null".
        attrFormat.setValue(t.getDateFormat()+ "");
        timeKeeperElem.setAttributeNode(attrFormat);
    }

    /**
     * Writes a Feature with name, type and optional mid. It then adds one CompositeObject child
     * per key of the feature-object map, carrying that key as fid; the mapped objects themselves
     * are not written.
     */
    private static void writeFeature(Feature f) {
        Element featureElem = GOWriter.doc.createElement("Feature");
        GOWriter.theRoot.appendChild(featureElem);

        Attr attrName = GOWriter.doc.createAttribute("name");
        attrName.setValue(f.getName());
        featureElem.setAttributeNode(attrName);

        Attr attrType = GOWriter.doc.createAttribute("type");
        attrType.setValue(f.getType());
        featureElem.setAttributeNode(attrType);

        // attachMIDs adds mid only when the feature has a metadata ID, so features without one
        // carry just name and type.
        attachMIDs(f, featureElem);

        // The order of CompositeObject children follows the map's key iteration order. A feature
        // with no composite objects gets no children.
        for (String s : f.getFeatureObjects().keySet()) {
            Element objectElem = GOWriter.doc.createElement("CompositeObject");
            featureElem.appendChild(objectElem);

            Attr attrFid = GOWriter.doc.createAttribute("fid");
            attrFid.setValue(s);
            objectElem.setAttributeNode(attrFid);
        }

    }

    /**
     * Writes a Reference with description, type and id. Of these, only path is guarded and is
     * omitted when the reference has none.
     */
    private static void writeReference(BasicReference ref) {
        Element featureElem = GOWriter.doc.createElement("Reference");
        GOWriter.theRoot.appendChild(featureElem);

        Attr attrDesc = GOWriter.doc.createAttribute("description");
        attrDesc.setValue(ref.getDescription());
        featureElem.setAttributeNode(attrDesc);

        Attr attrType = GOWriter.doc.createAttribute("type");
        attrType.setValue(ref.getType());
        featureElem.setAttributeNode(attrType);

        Attr attrID = GOWriter.doc.createAttribute("id");
        attrID.setValue(ref.getID());
        featureElem.setAttributeNode(attrID);

        if (ref.getPath() != null) {
            Attr attrPath = GOWriter.doc.createAttribute("path");
            attrPath.setValue(ref.getPath());
            featureElem.setAttributeNode(attrPath);
        }

    }
    
    /**
     * Writes an OBJ element with the object's name. If the object holds an underlying file object,
     * that object's path is stored as the path attribute; the content is not embedded.
     */
    private static void writeOBJObject(OBJObject gObj) {
        Element featureElem = GOWriter.doc.createElement("OBJ");
        GOWriter.theRoot.appendChild(featureElem);

        Attr attrDesc = GOWriter.doc.createAttribute("name");
        attrDesc.setValue(gObj.getName());
        featureElem.setAttributeNode(attrDesc);     
        
        if (gObj.getObj() != null) {
            Attr attrPath = GOWriter.doc.createAttribute("path");
            attrPath.setValue(gObj.getObj().getPath());
            featureElem.setAttributeNode(attrPath);
        }

    }    

    /**
     * Writes a MetadataRecord with its mid, optional comment and audit trail, then one
     * MetadataEntry per entry. Each entry's citationid, description, name and value are written
     * only when non-null, and each entry carries its own audit trail.
     */
    private static void writeMetadata(MetadataRecord rec) {
        Element elem = GOWriter.doc.createElement("MetadataRecord");
        GOWriter.theRoot.appendChild(elem);

        Attr attrID = GOWriter.doc.createAttribute("mid");
        attrID.setValue(rec.getMetadataID());
        elem.setAttributeNode(attrID);

        if (rec.getComment() != null) {
            Attr attrComm = GOWriter.doc.createAttribute("comment");
            attrComm.setValue(rec.getComment());
            elem.setAttributeNode(attrComm);
        }

        // The record's audit attributes go on the record element itself, before any entry children
        // are added.
        GOWriter.attachAuditTrail(rec, elem);

        // A record without entries ends here as an element with attributes only.
        if (!rec.hasEntries()) {
            return;
        }

        Element elem2;
        for (MetadataEntry entry : rec.getEntries()) {
            elem2 = GOWriter.doc.createElement("MetadataEntry");
            elem.appendChild(elem2);
            if (entry.getReferenceID() != null) {
                Attr attrCID = GOWriter.doc.createAttribute("citationid");
                attrCID.setValue(entry.getReferenceID());
                elem2.setAttributeNode(attrCID);
            }

            if (entry.getDescription() != null) {
                Attr attrEDesc = GOWriter.doc.createAttribute("description");
                attrEDesc.setValue(entry.getDescription());
                elem2.setAttributeNode(attrEDesc);
            }

            if (entry.getName() != null) {
                Attr attrEntryName = GOWriter.doc.createAttribute("name");
                attrEntryName.setValue(entry.getName());
                elem2.setAttributeNode(attrEntryName);
            }

            if (entry.getValue() != null) {
                Attr attrEntryValue = GOWriter.doc.createAttribute("value");
                attrEntryValue.setValue(entry.getValue());
                elem2.setAttributeNode(attrEntryValue);
            }
            GOWriter.attachAuditTrail(entry, elem2);
        }
    }

    /**
     * Writes a Geological_Summary under the root with one Unit per geological detail. Each Unit
     * carries name, elevation range, optional thickness statistics and total line length.
     */
    private static void writeGeologicalSummary(GeologicalSummary sum) {
        Element elem = GOWriter.doc.createElement("Geological_Summary");
        GOWriter.theRoot.appendChild(elem);
        // An empty detail list leaves an empty Geological_Summary element.
        if (sum.getGeologicaldetails().size() <= 0) {
            return;
        }
        Element elem2;
        for (GeologicalDetail det : sum.getGeologicaldetails()) {
            elem2 = GOWriter.doc.createElement("Unit");
            elem.appendChild(elem2);

            Attr attrName = GOWriter.doc.createAttribute("Name");
            // The unit's Name attribute is its rock code.
            attrName.setValue(det.getRockCode());
            elem2.setAttributeNode(attrName);

            // MaxElevation takes getMaxDepth and MinElevation takes getMinDepth. A reader must
            // apply the same pairing to map them back.
            Attr attrMaxE = GOWriter.doc.createAttribute("MaxElevation");
            attrMaxE.setValue(det.getMaxDepth() + "");
            elem2.setAttributeNode(attrMaxE);

            Attr attrMinE = GOWriter.doc.createAttribute("MinElevation");
            attrMinE.setValue(det.getMinDepth() + "");
            elem2.setAttributeNode(attrMinE);

            // The three thickness statistics are written together, only when the maximum thickness
            // is positive. A unit with maximum thickness 0 gets neither average nor standard
            // deviation, even if those are non-zero.
            if (det.getMaxThickness() > 0) {
                Attr attrMaxT = GOWriter.doc.createAttribute("MaxThickness");
                attrMaxT.setValue(det.getMaxThickness() + "");
                elem2.setAttributeNode(attrMaxT);

                Attr attrAvgT = GOWriter.doc.createAttribute("AvgThickness");
                attrAvgT.setValue(det.getAvgThickness() + "");
                elem2.setAttributeNode(attrAvgT);

                Attr attrStDT = GOWriter.doc.createAttribute("ThicknessStandardDeviation");
                attrStDT.setValue(det.getThicknessStandardDeviation() + "");
                elem2.setAttributeNode(attrStDT);
            }

            // TotalLength comes from the detail's line length and is written for every unit,
            // whatever its thickness.
            Attr attrTotLen = GOWriter.doc.createAttribute("TotalLength");
            attrTotLen.setValue(det.getLineLength() + "");
            elem2.setAttributeNode(attrTotLen);

        }
    }

    /**
     * Writes a Discontinuity with the unconformity's name and a fixed type of unconformity.
     * writeVertexDetails refers to the same name in a vertex's discontinuity attribute.
     */
    private static void writeUnconformity(Unconformity uc) {
        Element featureElem = GOWriter.doc.createElement("Discontinuity");
        GOWriter.theRoot.appendChild(featureElem);

        Attr attrName = GOWriter.doc.createAttribute("name");
        attrName.setValue(uc.getName());
        featureElem.setAttributeNode(attrName);

        Attr attrType = GOWriter.doc.createAttribute("type");
        attrType.setValue("unconformity");
        featureElem.setAttributeNode(attrType);

    }

    /**
     * Adds creator and timestamp attributes from an object's audit trail to an existing element. A
     * null object, element or trail adds nothing.
     */
    private static void attachAuditTrail(Auditable auditable, Element element) {
        if (auditable == null || element == null) {
            return;
        }

        if (auditable.getAuditTrail() == null) {
            return;
        }

        AuditTrail at = auditable.getAuditTrail();
        Attr attrCreator = GOWriter.doc.createAttribute("creator");
        attrCreator.setValue(at.getCreator());
        element.setAttributeNode(attrCreator);

        Attr attrTime = GOWriter.doc.createAttribute("timestamp");
        // The timestamp is written as whatever string form getCreationTimeStamp gives, with no
        // date formatting applied.
        attrTime.setValue(at.getCreationTimeStamp() + "");
        element.setAttributeNode(attrTime);
    }

    /**
     * Writes a ShapeLayer under the root with three kinds of child, in this order: Shape children
     * for polylines, PrimitiveShape children for geometric primitives, then the layer's own
     * FlexiAttributes.
     */
    private static void writeMapShapeLayer(MapShapeLayer layer) {
        Element shapeLayerElem = GOWriter.doc.createElement("ShapeLayer");
        GOWriter.theRoot.appendChild(shapeLayerElem);
        Attr attrLayerName = GOWriter.doc.createAttribute("name");
        attrLayerName.setValue(layer.getName());
        shapeLayerElem.setAttributeNode(attrLayerName);

        if (layer.getShapes() != null && layer.getShapes().size() > 0) {
            for (MapShape shape : layer.getShapes()) {
                // Null shapes and shapes with fewer than two vertices are skipped entirely. A
                // single-vertex shape therefore produces no Shape element and does not reappear on
                // reading.
                if (shape != null && shape.getNumVertices() >= 2) {
                    Element shapeElem = GOWriter.doc.createElement("Shape");
                    shapeLayerElem.appendChild(shapeElem);

                    Attr attrName = GOWriter.doc.createAttribute("name");
                    attrName.setValue(shape.getName());
                    shapeElem.setAttributeNode(attrName);

                    Element shapeCoordinates = GOWriter.doc.createElement("Coordinates");
                    shapeElem.appendChild(shapeCoordinates);

                    Element position;

                    // Vertices are written in the shape's own order, so a reader can rebuild the
                    // polyline direction.
                    for (PointXY coord : shape.getVertices()) {
                        position = GOWriter.doc.createElement("coordinate");
                        shapeCoordinates.appendChild(position);

                        Attr attrX = GOWriter.doc.createAttribute("x");
                        // Double.toString switches to scientific notation at ten million and
                        // above. An easting of 450000 is written as "450000.0", but 12000000 is
                        // written as "1.2E7".
                        attrX.setValue(Double.toString(coord.getX()));
                        position.setAttributeNode(attrX);

                        Attr attrY = GOWriter.doc.createAttribute("y");
                        attrY.setValue(Double.toString(coord.getY()));
                        position.setAttributeNode(attrY);

                    }

                    // Shape attributes are filtered: a null attribute, a null value, or a value
                    // whose string form is empty is left out. writeFlexibleAttribution writes all
                    // of them.
                    if (!shape.getAuxiliaryAttributes().isEmpty()) {

                        for (AuxiliaryAttribute auxAttr : shape.getAuxiliaryAttributes().getAuxiliaryAttributes().values()) {
                            if (auxAttr != null && auxAttr.getValue() != null
                                    && (auxAttr.getValueAsString().length() > 0)) {
                                Element attrElem = GOWriter.doc.createElement("FlexiAttribute");
                                shapeElem.appendChild(attrElem);
                                Attr aAttr = GOWriter.doc.createAttribute("name");
                                aAttr.setValue(auxAttr.getName());
                                attrElem.setAttributeNode(aAttr);
                                Attr bAttr = GOWriter.doc.createAttribute("value");
                                bAttr.setValue(auxAttr.getValue());
                                attrElem.setAttributeNode(bAttr);
                            }
                        }
                    }
                }
            }
        }

        // Primitive shapes are written after all polyline shapes. Each gets a type from
        // getTypeAsString, an ORIGIN child with x and y, and a SHAPE_DIMENSIONS child with height
        // and width.
        if (layer.getPrimitiveShapes() != null && layer.getPrimitiveShapes().size() > 0) {
            for (PrimitiveShape ps : layer.getPrimitiveShapes()) {
                Element shapeElem = GOWriter.doc.createElement("PrimitiveShape");
                shapeLayerElem.appendChild(shapeElem);

                Attr typeAttr = GOWriter.doc.createAttribute("type");
                typeAttr.setValue(ps.getTypeAsString());
                shapeElem.setAttributeNode(typeAttr);

                Element shapeOrigin = GOWriter.doc.createElement("ORIGIN");
                shapeElem.appendChild(shapeOrigin);

                Attr attrX = GOWriter.doc.createAttribute("x");
                attrX.setValue(Double.toString(ps.getOrigin().getX()));
                shapeOrigin.setAttributeNode(attrX);

                Attr attrY = GOWriter.doc.createAttribute("y");
                attrY.setValue(Double.toString(ps.getOrigin().getY()));
                shapeOrigin.setAttributeNode(attrY);

                Element dimensions = GOWriter.doc.createElement("SHAPE_DIMENSIONS");
                shapeElem.appendChild(dimensions);

                Attr height = GOWriter.doc.createAttribute("height");
                height.setValue(Double.toString(ps.getHeight()));
                dimensions.setAttributeNode(height);

                Attr width = GOWriter.doc.createAttribute("width");
                width.setValue(Double.toString(ps.getWidth()));
                dimensions.setAttributeNode(width);

                // Only rectangles with an image get an IMAGE child. Its url attribute stores the
                // image's cache file location as returned, not the image data.
                if (ps.isRectangle() && ps.getImage() != null) {
                    Element image = GOWriter.doc.createElement("IMAGE");
                    shapeElem.appendChild(image);

                    Attr imageName = GOWriter.doc.createAttribute("name");
                    imageName.setValue(ps.getImage().getName());
                    image.setAttributeNode(imageName);

                    Attr imagePath = GOWriter.doc.createAttribute("url");
                    String url = ps.getImage().getCacheFileLocation();
                    imagePath.setValue(url);
                    image.setAttributeNode(imagePath);
                }

                // Primitives have no isEmpty guard. The loop simply runs zero times for an empty
                // attribute set and applies the same empty-value filter as for shapes.
                for (AuxiliaryAttribute auxAttr : ps.getAuxiliaryAttributes().getAuxiliaryAttributes().values()) {
                    if (auxAttr != null && auxAttr.getValue() != null && (auxAttr.getValueAsString().length() > 0)) {
                        Element attrElem = GOWriter.doc.createElement("FlexiAttribute");
                        shapeElem.appendChild(attrElem);
                        Attr aAttr = GOWriter.doc.createAttribute("name");
                        aAttr.setValue(auxAttr.getName());
                        attrElem.setAttributeNode(aAttr);
                        Attr bAttr = GOWriter.doc.createAttribute("value");
                        bAttr.setValue(auxAttr.getValue());
                        attrElem.setAttributeNode(bAttr);
                    }
                }
            }
        }

        // Layer-level attributes come last, after every Shape and PrimitiveShape. The count is
        // printed to standard output before they are written.
        if (!layer.getAuxiliaryAttributes().isEmpty()) {
            System.out.println("num flexi atts layer:" + layer.getAuxiliaryAttributes().getNumAttributes());
            for (AuxiliaryAttribute auxAttr : layer.getAuxiliaryAttributes().getAuxiliaryAttributes().values()) {
                if (auxAttr != null && auxAttr.getValue() != null && (auxAttr.getValueAsString().length() > 0)) {
                    Element attrElem = GOWriter.doc.createElement("FlexiAttribute");
                    shapeLayerElem.appendChild(attrElem);
                    Attr aAttr = GOWriter.doc.createAttribute("name");
                    aAttr.setValue(auxAttr.getName());
                    attrElem.setAttributeNode(aAttr);
                    Attr bAttr = GOWriter.doc.createAttribute("value");
                    bAttr.setValue(auxAttr.getValue());
                    attrElem.setAttributeNode(bAttr);
                }
            }
        }

    }

    /**
     * Writes a PointLayer under the root. The layer's FlexiAttributes come first, then one
     * MapPoint per point with x, y and that point's own unfiltered FlexiAttributes.
     */
    private static void writeMapPointLayer(MapPointLayer layer) {
        Element shapeLayerElem = GOWriter.doc.createElement("PointLayer");
        GOWriter.theRoot.appendChild(shapeLayerElem);
        GOWriter.writeFlexibleAttribution(layer, shapeLayerElem);
        // A layer without points ends here, holding only its attributes.
        if (!layer.hasMapPoints()) {
            return;
        }
        Element pointElem;
        for (MapPoint p : layer.getPoints()) {
            pointElem = GOWriter.doc.createElement("MapPoint");
            
            Attr attrX = GOWriter.doc.createAttribute("x");
            // Coordinates here are concatenated with an empty string rather than passed to
            // Double.toString. For a primitive double both give the same text.
            attrX.setValue(p.getX()+"");
            pointElem.setAttributeNode(attrX);
            
            Attr attrY = GOWriter.doc.createAttribute("y");
            attrY.setValue(p.getY()+"");
            pointElem.setAttributeNode(attrY);
            
            GOWriter.writeFlexibleAttribution(p, pointElem);
            
            shapeLayerElem.appendChild(pointElem);
        }
    }

    /**
     * Shared helper that turns every auxiliary attribute of an object into a FlexiAttribute child
     * with name and value. It returns early if the object, its attribute set or the parent is
     * null.
     */
    private static void writeFlexibleAttribution(FlexibleAttribution attrObj, Element parentElement) {
        if (attrObj == null || attrObj.getAuxiliaryAttributes() == null || parentElement == null) {
            return;
        }
        Attr attrName;
        Attr attrValue;
        Element attrElem;
        // No value filtering is done here, so an attribute with an empty value still produces an
        // element. Child order follows the iteration order of the underlying map.
        for (AuxiliaryAttribute attr : attrObj.getAuxiliaryAttributes().getAuxiliaryAttributes().values()) {
            attrElem = GOWriter.doc.createElement("FlexiAttribute");
            parentElement.appendChild(attrElem);
            attrName = GOWriter.doc.createAttribute("name");
            attrName.setValue(attr.getName());
            attrElem.setAttributeNode(attrName);
            attrValue = GOWriter.doc.createAttribute("value");
            attrValue.setValue(attr.getValue());
            attrElem.setAttributeNode(attrValue);
        }
    }

    /**
     * Writes a standalone Point directly under the root. Its single coordinate is nested in
     * Coordinates/coordinate, the same layout as a Shape, and it carries no FlexiAttributes.
     */
    private static void writeMapPoint(MapPoint point) {
        Element shapeElem = GOWriter.doc.createElement("Point");
        GOWriter.theRoot.appendChild(shapeElem);

        Attr attrName = GOWriter.doc.createAttribute("name");
        attrName.setValue(point.getName());

        shapeElem.setAttributeNode(attrName);
        Element shapeCoordinates = GOWriter.doc.createElement("Coordinates");
        shapeElem.appendChild(shapeCoordinates);
        Element position = GOWriter.doc.createElement("coordinate");
        shapeCoordinates.appendChild(position);
        Attr attrX = GOWriter.doc.createAttribute("x");
        attrX.setValue(Double.toString(point.getX()));
        position.setAttributeNode(attrX);

        Attr attrY = GOWriter.doc.createAttribute("y");
        attrY.setValue(Double.toString(point.getY()));
        position.setAttributeNode(attrY);

    }

    /**
     * Writes a physicalpropertymeasurement under the root with x, y, an optional z range, the
     * property name and its value as text.
     */
    private static void writePhysicalPropertyMeasurement(PhysicalPropertyMeasurement prop) {
        Element propElem = GOWriter.doc.createElement("physicalpropertymeasurement");
        GOWriter.theRoot.appendChild(propElem);
        Attr attrX = GOWriter.doc.createAttribute("x");
        attrX.setValue(Double.toString(prop.getX()));
        propElem.setAttributeNode(attrX);
        Attr attrY = GOWriter.doc.createAttribute("y");
        attrY.setValue(Double.toString(prop.getY()));
        propElem.setAttributeNode(attrY);
        // zmin and zmax are written only as a pair, and only when the measurement reports a z, so
        // a 2D measurement has neither.
        if (prop.hasZ()) {
            Attr attrZMin = GOWriter.doc.createAttribute("zmin");
            attrZMin.setValue(Double.toString(prop.getZMin()));
            propElem.setAttributeNode(attrZMin);

            Attr attrZMax = GOWriter.doc.createAttribute("zmax");
            attrZMax.setValue(Double.toString(prop.getZMax()));
            propElem.setAttributeNode(attrZMax);
        }
        Attr attrName = GOWriter.doc.createAttribute("name");
        attrName.setValue(prop.getName());
        propElem.setAttributeNode(attrName);
        Attr attrValue = GOWriter.doc.createAttribute("value");
        attrValue.setValue(prop.getValue());
        propElem.setAttributeNode(attrValue);
    }

    /**
     * Writes a mappedfault with identity, modification, checkout, feature and metadata attributes,
     * an optional subsurface flag, and its coordinates.
     */
    private static void writeMappedFault(MappedFault mf) {
        Element mappedFaultElem = GOWriter.doc.createElement("mappedfault");
        GOWriter.theRoot.appendChild(mappedFaultElem);
        GOWriter.attachIdentifiers(mf, mappedFaultElem);
        GOWriter.attachModificationStatus(mf, mappedFaultElem);
        GOWriter.attachCheckoutStatus(mf, mappedFaultElem);
        GOWriter.attachFIDs(mf, mappedFaultElem);
        GOWriter.attachMIDs(mf, mappedFaultElem);
        // subsurface is only ever written as TRUE. A fault at the surface omits it, so absence
        // means at surface.
        if (!mf.isAtSurface()) {
            Attr attrSubsurface = GOWriter.doc.createAttribute("subsurface");
            attrSubsurface.setValue("TRUE");
            mappedFaultElem.setAttributeNode(attrSubsurface);
        }

        Element croplineCoordinates = GOWriter.doc.createElement("coordinates");
        mappedFaultElem.appendChild(croplineCoordinates);
        Element position;
        // Coordinates are written in the fault's own order under a lower-case coordinates element,
        // unlike the capitalised Coordinates used by croplines.
        for (PointXY coord : mf.getCoordinates()) {
            position = GOWriter.doc.createElement("coordinate");
            croplineCoordinates.appendChild(position);

            Attr attrX = GOWriter.doc.createAttribute("x");
            attrX.setValue(Double.toString(coord.getX()));
            position.setAttributeNode(attrX);

            Attr attrY = GOWriter.doc.createAttribute("y");
            attrY.setValue(Double.toString(coord.getY()));
            position.setAttributeNode(attrY);

            // Every coordinate must be a MappedFaultCoord. Any other PointXY in the list throws
            // ClassCastException here, after its x and y have already been appended.
            MappedFaultCoord mfc = (MappedFaultCoord) coord;

            // Snapped vertices record the snapped object's name as snap. Unsnapped vertices carry
            // only x and y.
            if (mfc.isSnapped()) {
                Attr attrVertexSnap = GOWriter.doc.createAttribute("snap");
                attrVertexSnap.setValue(mfc.getSnappedObjectName());
                position.setAttributeNode(attrVertexSnap);
            }

        }
    }

    /**
     * Writes a strat_column that flattens the node tree into strat_entity elements. Each entity
     * carries its name, a comma-separated children list and its entity's non-empty
     * FlexiAttributes. The tree shape survives only through those children lists.
     */
    private static void writeStratColumn(StratColumn sc) {
        Element scElem = GOWriter.doc.createElement("strat_column");
        GOWriter.theRoot.appendChild(scElem);
        // Presence is tested with getNodes, while the loop walks getAllNodes. When getNodes is
        // null or empty, not even strat_entities is written.
        if (sc.getNodes() != null && sc.getNodes().size() > 0) {
            Element entitiesElem = GOWriter.doc.createElement("strat_entities");
            scElem.appendChild(entitiesElem);
            Element node2;
            for (StratColumnNode scn : sc.getAllNodes()) {
                node2 = GOWriter.doc.createElement("strat_entity");
                entitiesElem.appendChild(node2);

                Attr attrName = GOWriter.doc.createAttribute("name");
                attrName.setValue(scn.getName());
                node2.setAttributeNode(attrName);

                if (scn.hasChildren()) {
                    Attr attrChildren = GOWriter.doc.createAttribute("children");
                    // Child names are joined with commas and no spaces. The counter i adds a
                    // separator after every child except the last, so children Top, Mid, Base give
                    // "Top,Mid,Base".
                    String childrenStr = "";
                    int i = 0;
                    for (StratColumnNode childNode : scn.getChildren()) {
                        childrenStr += childNode.getName();
                        if (i < (scn.getChildren().size() - 1)) {
                            childrenStr += ",";
                        }
                        i++;
                    }
                    attrChildren.setValue(childrenStr);
                    node2.setAttributeNode(attrChildren);
                }

                // Each node's entity must be non-null, because its attribute set is read here
                // without a guard.
                if (!scn.getEntity().getAuxiliaryAttributes().isEmpty()) {
                    for (AuxiliaryAttribute auxAttr : scn.getEntity().getAuxiliaryAttributes().getAuxiliaryAttributes().values()) {
                        if (auxAttr != null && auxAttr.getValue() != null
                                && (auxAttr.getValueAsString().length() > 0)) {
                            Element attrElem = GOWriter.doc.createElement("FlexiAttribute");
                            node2.appendChild(attrElem);
                            Attr aAttr = GOWriter.doc.createAttribute("name");
                            aAttr.setValue(auxAttr.getName());
                            attrElem.setAttributeNode(aAttr);
                            Attr bAttr = GOWriter.doc.createAttribute("value");
                            bAttr.setValue(auxAttr.getValue());
                            attrElem.setAttributeNode(bAttr);
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes one Borehole with its sections in this fixed order: FlexiAttributes, 3D geometry, in
     * situ measurement groups, laboratory samples, then logs. Each section is written only when
     * present.
     */
    private static void writeBorehole(Borehole bh) {
        Element boreholeElem = GOWriter.doc.createElement("Borehole");
        Element rootElement = null;
        // If the root already has children, the Borehole is nested inside the most recently
        // appended one instead of the root. Writing a BoreholeDataset and then its boreholes
        // therefore places them under that dataset. The last child must be an Element, or the cast
        // fails.
        if (GOWriter.theRoot.hasChildNodes()) {
            rootElement = (Element) GOWriter.theRoot.getLastChild();
        } else {
            rootElement = GOWriter.theRoot;
        }
        rootElement.appendChild(boreholeElem);

        // Borehole attributes skip null values and empty strings, the same filter used by the
        // shape writers.
        if (!bh.getAuxiliaryAttributes().isEmpty()) {

            for (AuxiliaryAttribute auxAttr : bh.getAuxiliaryAttributes().getAuxiliaryAttributes().values()) {
                if (auxAttr != null && auxAttr.getValue() != null
                        && (auxAttr.getValueAsString().length() > 0)) {
                    Element attrElem = GOWriter.doc.createElement("FlexiAttribute");
                    boreholeElem.appendChild(attrElem);
                    Attr aAttr = GOWriter.doc.createAttribute("name");
                    aAttr.setValue(auxAttr.getName());
                    attrElem.setAttributeNode(aAttr);
                    Attr bAttr = GOWriter.doc.createAttribute("value");
                    bAttr.setValue(auxAttr.getValue());
                    attrElem.setAttributeNode(bAttr);
                }
            }
        }

        // attempt to write geometry if it exists
        if (bh.getGeometry().hasGeometry()) {
            Element geomElem = GOWriter.doc.createElement("BoreholeGeom");
            boreholeElem.appendChild(geomElem);

            if (!bh.getGeometry().getAuxiliaryAttributes().isEmpty()) {

                for (AuxiliaryAttribute auxAttr : bh.getGeometry().getAuxiliaryAttributes().getAuxiliaryAttributes().values()) {
                    if (auxAttr != null && auxAttr.getValue() != null
                            && (auxAttr.getValueAsString().length() > 0)) {
                        Element attrElem = GOWriter.doc.createElement("FlexiAttribute");
                        geomElem.appendChild(attrElem);
                        Attr aAttr = GOWriter.doc.createAttribute("name");
                        aAttr.setValue(auxAttr.getName());
                        attrElem.setAttributeNode(aAttr);
                        Attr bAttr = GOWriter.doc.createAttribute("value");
                        bAttr.setValue(auxAttr.getValue());
                        attrElem.setAttributeNode(bAttr);
                    }
                }
            }

            for (Vertex3d v3d : bh.getGeometry().getVertices()) {
                Element vertexElem = GOWriter.doc.createElement("Vertex3d");
                geomElem.appendChild(vertexElem);

                // Each Vertex3d writes only the coordinates it has. A vertex known only by depth,
                // for example, gives a Vertex3d element with a z attribute alone.
                if (v3d.hasX()) {
                    Attr xAttr = GOWriter.doc.createAttribute("x");
                    xAttr.setValue(v3d.getX() + "");
                    vertexElem.setAttributeNode(xAttr);
                }

                if (v3d.hasY()) {
                    Attr yAttr = GOWriter.doc.createAttribute("y");
                    yAttr.setValue(v3d.getY() + "");
                    vertexElem.setAttributeNode(yAttr);
                }

                if (v3d.hasZ()) {
                    Attr zAttr = GOWriter.doc.createAttribute("z");
                    zAttr.setValue(v3d.getZ() + "");
                    vertexElem.setAttributeNode(zAttr);
                }
            }

        }

        // In situ data goes into one insitu element. Each interval measurement code becomes a
        // measurementgroup whose type is that code.
        if (bh.hasInSituMeasurements()) {
            Element inSituElem = GOWriter.doc.createElement("insitu");
            boreholeElem.appendChild(inSituElem);
            Element measurementGroupElem;
            Element sampleElem;

            // add interval based
            for (DownholeInSituMeasurement dm : bh.getIntervalMeasurements()) {
                measurementGroupElem = GOWriter.doc.createElement("measurementgroup");
                inSituElem.appendChild(measurementGroupElem);
                Attr measTypeAttr = GOWriter.doc.createAttribute("type");
                measTypeAttr.setValue(dm.getMeasurementCode());
                measurementGroupElem.setAttributeNode(measTypeAttr);

                if (dm.getIntervalMeasurements() != null) {
                    for (BoreholeMarker bi : dm.getIntervalMeasurements()) {
                        // Markers not flagged as in situ tests are skipped and leave no sample
                        // element.
                        if (bi.isInSituTest()) {
                            sampleElem = GOWriter.doc.createElement("sample");
                            measurementGroupElem.appendChild(sampleElem);
                            // base is always the marker depth. Interval markers also write top, so
                            // a pick gives base only, while an interval might give top=2.0
                            // base=3.5.
                            Attr measBaseAttr = GOWriter.doc.createAttribute("base");
                            measBaseAttr.setValue(bi.getDepth() + "");
                            sampleElem.setAttributeNode(measBaseAttr);
                            if (bi instanceof BoreholeInterval) {
                                BoreholeInterval biTMP = (BoreholeInterval) bi;
                                Attr measTopAttr = GOWriter.doc.createAttribute("top");
                                measTopAttr.setValue(biTMP.getTop() + "");
                                sampleElem.setAttributeNode(measTopAttr);
                            }
                            // The marker's reading collection must be non-null, because its test
                            // readings are read without a guard. Null readings in the list are
                            // skipped.
                            InSituMarkerReadingCollection s = bi.getMarkerReadingCollection();

                            List<TestReading> tests = s.getTestReadings();

                            if (tests != null && tests.size() > 0) {

                                for (TestReading test : tests) {
                                    if (test == null) {
                                        continue;
                                    }

                                    List<TestResult> results = test.getTestResults();
                                    if (results != null && results.size() > 0) {
                                        for (TestResult result : results) {
                                            // A testresult element is created for every result,
                                            // even one without attributes, so empty results still
                                            // appear as empty elements.
                                            Element testElem = GOWriter.doc.createElement("testresult");
                                            sampleElem.appendChild(testElem);

                                            AuxiliaryAttributes rattrs = result.getAuxiliaryAttributes();

                                            if (rattrs != null && !rattrs.isEmpty()) {
                                                for (AuxiliaryAttribute aa : rattrs.getAuxiliaryAttributes().values()) {

                                                    Element attrElem = GOWriter.doc.createElement("FlexiAttribute");
                                                    testElem.appendChild(attrElem);

                                                    Attr nameAttr = GOWriter.doc.createAttribute("name");
                                                    nameAttr.setValue(aa.getName());
                                                    attrElem.setAttributeNode(nameAttr);

                                                    Attr valueAttr = GOWriter.doc.createAttribute("value");
                                                    valueAttr.setValue(aa.getValue());
                                                    attrElem.setAttributeNode(valueAttr);

                                                }
                                            }
                                        }
                                    }

                                }

                            }

                        }
                    }
                }

            }

        }

        // write out measurements        
        if (bh.getCoreSampleIntervalTests() != null && bh.getCoreSampleIntervalTests().getIntervalTests() != null) {
            Element labMeasurementsElem = GOWriter.doc.createElement("samples");
            boreholeElem.appendChild(labMeasurementsElem);
            Element markerElem;

            for (BoreholeMarker marker : bh.getCoreSampleIntervalTests().getIntervalTests()) {
                markerElem = GOWriter.doc.createElement("sample");
                labMeasurementsElem.appendChild(markerElem);
                Attr baseAttr = GOWriter.doc.createAttribute("base");
                baseAttr.setValue(marker.getDepth() + "");
                markerElem.setAttributeNode(baseAttr);
                if (marker instanceof BoreholeInterval) {
                    Attr topAttr = GOWriter.doc.createAttribute("top");
                    topAttr.setValue(((BoreholeInterval) marker).getTop() + "");
                    markerElem.setAttributeNode(topAttr);
                }
                AuxiliaryAttributes sampleFlexiAttrs = marker.getAuxiliaryAttributes();
                if (sampleFlexiAttrs != null && !sampleFlexiAttrs.isEmpty()) {
                    for (AuxiliaryAttribute aa : sampleFlexiAttrs.getAuxiliaryAttributes().values()) {
                        Element flexAttr = GOWriter.doc.createElement("FlexiAttribute");
                        markerElem.appendChild(flexAttr);
                        Attr nameAttr = GOWriter.doc.createAttribute("name");
                        nameAttr.setValue(aa.getName());
                        flexAttr.setAttributeNode(nameAttr);

                        Attr valueAttr = GOWriter.doc.createAttribute("value");
                        valueAttr.setValue(aa.getValue());
                        flexAttr.setAttributeNode(valueAttr);
                    }
                }

                // Identifiers are attached after the FlexiAttribute children. Any
                // AlternateIdentifier elements therefore follow them inside the sample.
                GOWriter.attachIdentifiers(marker, markerElem);

                if (marker.getTestReadings() != null) {
                    // The readings holder must be a Sample. Each reading becomes a testgroup named
                    // by its test, and each result's attribution becomes FlexiAttributes under a
                    // testresult.
                    Sample sample = (Sample) marker.getTestReadings();

                    List<TestReading> testReadingResultAttributionList = sample.getTestReadings();

                    for (TestReading reading : testReadingResultAttributionList) {
                        Element measureType = GOWriter.doc.createElement("testgroup");
                        markerElem.appendChild(measureType);
                        Attr mtAttr = GOWriter.doc.createAttribute("name");
                        mtAttr.setValue(reading.getTestName());
                        measureType.setAttributeNode(mtAttr);

                        Element measureValueElem;
                        Element measurementAttribute;
                        for (TestResult tResult : reading.getTestResults()) {
                            measureValueElem = GOWriter.doc.createElement("testresult");
                            measureType.appendChild(measureValueElem);

                            for (AuxiliaryAttribute aa : tResult.getResultAttribution().getAuxiliaryAttributes().values()) {
                                measurementAttribute = GOWriter.doc.createElement("FlexiAttribute");
                                measureValueElem.appendChild(measurementAttribute);

                                Attr nameAttr = GOWriter.doc.createAttribute("name");
                                nameAttr.setValue(aa.getName());
                                measurementAttribute.setAttributeNode(nameAttr);

                                Attr valueAttr = GOWriter.doc.createAttribute("value");
                                valueAttr.setValue(aa.getValue());
                                measurementAttribute.setAttributeNode(valueAttr);
                            }
                        }

                    }

                }

            }

        }

        // Logs are the last section, so a borehole without logs is complete at this point.
        if (!bh.hasLogs()) {
            return;
        }

        Element logElem;
        for (BoreholeLog log : bh.getLogs()) {
            logElem = GOWriter.doc.createElement("BoreholeLog");
            boreholeElem.appendChild(logElem);
            GOWriter.attachIdentifiers(log, logElem);
            // Any log that is not interval based is labelled PICK_BASED and is later cast to
            // PickBasedBoreholeLog. Every log must therefore be one of these two kinds.
            Attr typeAttr = GOWriter.doc.createAttribute("type");
            if (log instanceof IntervalBasedBoreholeLog) {
                typeAttr.setValue("INTERVAL_BASED");
            } else {
                typeAttr.setValue("PICK_BASED");
            }
            logElem.setAttributeNode(typeAttr);

            Attr nameAttr = GOWriter.doc.createAttribute("name");
            nameAttr.setValue(log.getName());
            logElem.setAttributeNode(nameAttr);

            // Log and marker attributes in this section are written unfiltered, so empty values
            // appear as FlexiAttributes.
            if (!log.getAuxiliaryAttributes().isEmpty()) {

                for (AuxiliaryAttribute auxAttr : log.getAuxiliaryAttributes().getAuxiliaryAttributes().values()) {
                    Element attrElem = GOWriter.doc.createElement("FlexiAttribute");
                    logElem.appendChild(attrElem);
                    Attr aAttr = GOWriter.doc.createAttribute("name");
                    aAttr.setValue(auxAttr.getName());
                    attrElem.setAttributeNode(aAttr);
                    Attr bAttr = GOWriter.doc.createAttribute("value");
                    bAttr.setValue(auxAttr.getValue());
                    attrElem.setAttributeNode(bAttr);
                }
            }
            Element markerElem;
            if (log instanceof IntervalBasedBoreholeLog) {
                IntervalBasedBoreholeLog castLog = (IntervalBasedBoreholeLog) log;
                if (castLog.getMarkers() != null) {
                    for (BoreholeInterval i : castLog.getMarkers()) {
                        markerElem = GOWriter.doc.createElement("BoreholeMarker");
                        logElem.appendChild(markerElem);

                        // Only interval markers get identifiers; pick markers carry just base and
                        // attributes.
                        GOWriter.attachIdentifiers(i, markerElem);

                        Attr baseAttr = GOWriter.doc.createAttribute("base");
                        // For intervals, base comes from getBase and top from getTop. Picks
                        // further down store getDepth in the same base attribute.
                        baseAttr.setValue(i.getBase() + "");
                        markerElem.setAttributeNode(baseAttr);

                        Attr topAttr = GOWriter.doc.createAttribute("top");
                        topAttr.setValue(i.getTop() + "");
                        markerElem.setAttributeNode(topAttr);

                        if (!i.getAuxiliaryAttributes().isEmpty()) {

                            for (AuxiliaryAttribute auxAttr : i.getAuxiliaryAttributes().getAuxiliaryAttributes().values()) {
                                Element attrElem = GOWriter.doc.createElement("FlexiAttribute");
                                markerElem.appendChild(attrElem);
                                Attr aAttr = GOWriter.doc.createAttribute("name");
                                aAttr.setValue(auxAttr.getName());
                                attrElem.setAttributeNode(aAttr);
                                Attr bAttr = GOWriter.doc.createAttribute("value");
                                bAttr.setValue(auxAttr.getValue());
                                attrElem.setAttributeNode(bAttr);
                            }
                        }

                    }
                }

            } else {

                PickBasedBoreholeLog castLog = (PickBasedBoreholeLog) log;
                if (castLog.getMarkers() != null) {
                    for (BoreholePick p : castLog.getMarkers()) {
                        markerElem = GOWriter.doc.createElement("BoreholeMarker");
                        logElem.appendChild(markerElem);

                        Attr baseAttr = GOWriter.doc.createAttribute("base");
                        baseAttr.setValue(p.getDepth() + "");
                        markerElem.setAttributeNode(baseAttr);

                        if (!p.getAuxiliaryAttributes().isEmpty()) {

                            for (AuxiliaryAttribute auxAttr : p.getAuxiliaryAttributes().getAuxiliaryAttributes().values()) {
                                Element attrElem = GOWriter.doc.createElement("FlexiAttribute");
                                markerElem.appendChild(attrElem);
                                Attr aAttr = GOWriter.doc.createAttribute("name");
                                aAttr.setValue(auxAttr.getName());
                                attrElem.setAttributeNode(aAttr);
                                Attr bAttr = GOWriter.doc.createAttribute("value");
                                bAttr.setValue(auxAttr.getValue());
                                attrElem.setAttributeNode(bAttr);
                            }
                        }
                    }

                }

            }

        }
    }

    /**
     * Writes a Cropline under the root with the usual identity and status attributes, its side
     * attribute, an optional fault_crop flag and its ordered coordinates.
     */
    private static void writeCropline(Cropline cl) {
        Element croplineElem = GOWriter.doc.createElement("Cropline");
        GOWriter.theRoot.appendChild(croplineElem);

        // attachIdentifiers uses the cropline's rock code rather than its identifier name for the
        // name attribute.
        GOWriter.attachIdentifiers(cl, croplineElem);
        GOWriter.attachModificationStatus(cl, croplineElem);
        GOWriter.attachCheckoutStatus(cl, croplineElem);
        GOWriter.attachFIDs(cl, croplineElem);
        GOWriter.attachMIDs(cl, croplineElem);

        Attr attrSide = GOWriter.doc.createAttribute("attr_side");
        // The side attribute must be non-null, because its toString is written as attr_side
        // without a guard.
        attrSide.setValue(cl.getSideAttribute().toString());
        croplineElem.setAttributeNode(attrSide);

        if (cl.isFaultCrop()) {
            Attr faultCropAttr = GOWriter.doc.createAttribute("fault_crop");
            faultCropAttr.setValue("true");
            croplineElem.setAttributeNode(faultCropAttr);
        }

        Element croplineCoordinates = GOWriter.doc.createElement("Coordinates");
        croplineElem.appendChild(croplineCoordinates);
        Element position;
        for (CroplineCoord coord : cl.getCoordinates()) {
            position = GOWriter.doc.createElement("coordinate");
            croplineCoordinates.appendChild(position);

            Attr attrX = GOWriter.doc.createAttribute("x");
            attrX.setValue(Double.toString(coord.getX()));
            position.setAttributeNode(attrX);

            Attr attrY = GOWriter.doc.createAttribute("y");
            attrY.setValue(Double.toString(coord.getY()));
            position.setAttributeNode(attrY);

            // A coordinate joined to another cropline records join, not snap, even though both
            // hold the snapped object's name. The two attributes never appear on the same
            // coordinate.
            if (coord.isJoinedToCropline()) {
                Attr attrVertexJoin = GOWriter.doc.createAttribute("join");
                attrVertexJoin.setValue(coord.getSnappedObjectName());
                position.setAttributeNode(attrVertexJoin);
            } else if (coord.isSnapped()) {
                Attr attrVertexSnap = GOWriter.doc.createAttribute("snap");
                attrVertexSnap.setValue(coord.getSnappedObjectName());
                position.setAttributeNode(attrVertexSnap);
            }
        }
    }

    /**
     * Writes a cross_section in this order: identity and segment attributes, the map line's
     * FlexiAttributes and coordinates, buffers, registered images, profile, correlation lines,
     * fault sticks, shape layers, annotation layers and raster transects.
     */
    private static void writeCrossSection(CrossSection cs) {
        Element crossSectionElem = GOWriter.doc.createElement("cross_section");
        GOWriter.theRoot.appendChild(crossSectionElem);

        GOWriter.attachIdentifiers(cs, crossSectionElem);
        GOWriter.attachModificationStatus(cs, crossSectionElem);
        GOWriter.attachCheckoutStatus(cs, crossSectionElem);
        GOWriter.attachFIDs(cs, crossSectionElem);
        GOWriter.attachMIDs(cs, crossSectionElem);
        GOWriter.attachSegmentInfo(cs, crossSectionElem);

        // section_map_positions is appended before the map-line FlexiAttributes but filled after
        // them. In the output it therefore precedes those FlexiAttribute siblings.
        Element sectionMapPositions = GOWriter.doc.createElement("section_map_positions");
        crossSectionElem.appendChild(sectionMapPositions);
        Element position;

        // write out flexiattributes
        AuxiliaryAttributes mlAttrs = cs.getMapLine().getAuxiliaryAttributes();

        if (mlAttrs != null && !mlAttrs.isEmpty()) {
            Element flexAttrElem;
            Attr flexNameAttr;
            Attr flexValueAttr;
            for (AuxiliaryAttribute aa : mlAttrs.getAuxiliaryAttributes().values()) {
                // Here attributes with a null name or value are skipped, but empty strings are
                // kept. This filter differs from the one in the shape writers.
                if (aa == null || aa.getName() == null || aa.getValue() == null) {
                    continue;
                }
                flexAttrElem = GOWriter.doc.createElement("FlexiAttribute");
                crossSectionElem.appendChild(flexAttrElem);

                flexNameAttr = GOWriter.doc.createAttribute("name");
                flexNameAttr.setValue(aa.getName());
                flexAttrElem.setAttributeNode(flexNameAttr);

                flexValueAttr = GOWriter.doc.createAttribute("value");
                flexValueAttr.setValue(aa.getValue());
                flexAttrElem.setAttributeNode(flexValueAttr);
            }
        }

        
        for (PointXY coord : cs.getMapLine().getCoordinates()) {
            position = GOWriter.doc.createElement("coordinate");
            sectionMapPositions.appendChild(position);

            // Map-line vertices that are boreholes carry bhid: their location ID when identified,
            // otherwise -1. Plain vertices have no bhid at all.
            if (coord instanceof Borehole) {
                Borehole bh = (Borehole) coord;
                if (bh.hasIdentifier()) {
                    Attr attrID = GOWriter.doc.createAttribute("bhid");
                    attrID.setValue(((Borehole) coord).getLocationID() + "");
                    position.setAttributeNode(attrID);
                } else {
                    Attr attrID = GOWriter.doc.createAttribute("bhid");
                    attrID.setValue("-1");
                    position.setAttributeNode(attrID);
                }
            }
            Attr attrX = GOWriter.doc.createAttribute("x");
            attrX.setValue(Double.toString(coord.getX()));
            position.setAttributeNode(attrX);

            Attr attrY = GOWriter.doc.createAttribute("y");
            attrY.setValue(Double.toString(coord.getY()));
            position.setAttributeNode(attrY);
        }

        // buffered_objects is added whenever the section has projected objects, even if no
        // distance qualifies, which leaves it empty.
        if (cs.getProjectedObjects() != null && cs.getProjectedObjects().size() > 0) {
            Element bufferedObjectsElem = GOWriter.doc.createElement("buffered_objects");
            crossSectionElem.appendChild(bufferedObjectsElem);
            if (cs.getBufferDistances() != null) {
                Element bufferElem;
                // Only positive distances are written, with object_type as the raw integer key.
                // For example, distances {3: 50, 5: 0, 7: -10} give one buffer with distance 50
                // and object_type 3.
                for (int objType : cs.getBufferDistances().keySet()) {
                    int distance = 0;
                    if (cs.getBufferDistances().get(objType) > 0) {
                        distance = cs.getBufferDistances().get(objType);
                    }
                    if (distance > 0) {
                        bufferElem = GOWriter.doc.createElement("buffer");
                        bufferedObjectsElem.appendChild(bufferElem);
                        Attr attrDistance = GOWriter.doc.createAttribute("distance");
                        attrDistance.setValue(distance + "");
                        bufferElem.setAttributeNode(attrDistance);

                        Attr attrObjType = GOWriter.doc.createAttribute("object_type");
                        attrObjType.setValue(objType + "");
                        bufferElem.setAttributeNode(attrObjType);
                    }
                }
            }
        }

        Element sectionImage;
        Attr attrTLW;
        Attr attrTLZ;
        Attr attrBRW;
        Attr attrBRZ;
        Attr attrUrl;

        if (cs.getAssociatedImages() != null) {
            // Each registered image stores its name and its top-left and bottom-right corners as
            // along-section w and elevation z values.
            for (VerticalRegisteredImage image : cs.getAssociatedImages()) {
                sectionImage = GOWriter.doc.createElement("image_file");
                crossSectionElem.appendChild(sectionImage);

                attrUrl = GOWriter.doc.createAttribute("name");
                attrUrl.setValue(image.getName() + "");
                sectionImage.setAttributeNode(attrUrl);

                attrTLW = GOWriter.doc.createAttribute("top_left_w");
                attrTLW.setValue(image.getTopLeft().getW() + "");
                sectionImage.setAttributeNode(attrTLW);

                attrTLZ = GOWriter.doc.createAttribute("top_left_z");
                attrTLZ.setValue(image.getTopLeft().getZ() + "");
                sectionImage.setAttributeNode(attrTLZ);

                attrBRW = GOWriter.doc.createAttribute("bottom_right_w");
                attrBRW.setValue(image.getBottomRight().getW() + "");
                sectionImage.setAttributeNode(attrBRW);

                attrBRZ = GOWriter.doc.createAttribute("bottom_right_z");
                attrBRZ.setValue(image.getBottomRight().getZ() + "");
                sectionImage.setAttributeNode(attrBRZ);
            }
        }

        Element line;

        // The profile is written only when the GoWriterPreferences profile flag is on and the
        // section has a valid profile. Attributes, identifiers and vertices come from the first
        // profile line alone; any further lines are not written.
        if (GoWriterPreferences.getWriteprofile() && cs.hasValidProfile()) {
            Profile profile = cs.getProfile();
            line = GOWriter.doc.createElement("profile_line");
            crossSectionElem.appendChild(line);

            // write out flexiattributes
            AuxiliaryAttributes profileAttrs = profile.getProfileLines().get(0).getAuxiliaryAttributes();

            if (profileAttrs != null && !profileAttrs.isEmpty()) {
                Element flexAttrElem;
                Attr flexNameAttr;
                Attr flexValueAttr;
                for (AuxiliaryAttribute aa : profileAttrs.getAuxiliaryAttributes().values()) {
                    if (aa == null || aa.getName() == null || aa.getValue() == null) {
                        continue;
                    }
                    flexAttrElem = GOWriter.doc.createElement("FlexiAttribute");
                    line.appendChild(flexAttrElem);

                    flexNameAttr = GOWriter.doc.createAttribute("name");
                    flexNameAttr.setValue(aa.getName());
                    flexAttrElem.setAttributeNode(flexNameAttr);

                    flexValueAttr = GOWriter.doc.createAttribute("value");
                    flexValueAttr.setValue(aa.getValue());
                    flexAttrElem.setAttributeNode(flexValueAttr);
                }
            }

            // The first profile line must be a ProfileLine for these casts. Its modification
            // status is written, but its checkout status is not.
            GOWriter.attachIdentifiers((ProfileLine) profile.getProfileLines().get(0), line);
            GOWriter.attachModificationStatus((ProfileLine) profile.getProfileLines().get(0), line);

            Attr attrSRC = GOWriter.doc.createAttribute("source");
            // source records where the profile came from, as given by getProfileSource.
            attrSRC.setValue(profile.getProfileSource());
            line.setAttributeNode(attrSRC);

            for (WZVertex mz : profile.getProfileLines().get(0).getVertices()) {
                GOWriter.writeVertexDetails(line, mz);
            }

        }

        // Each correlation line becomes a line element. Its name comes from the rock code via
        // attachIdentifiers, and its vertices are written by writeVertexDetails.
        if (cs.getCorrelationLines() != null) {
            for (CorrelationLine cl : cs.getCorrelationLines()) {
                line = GOWriter.doc.createElement("line");
                crossSectionElem.appendChild(line);
                GOWriter.attachIdentifiers(cl, line);
                GOWriter.attachModificationStatus(cl, line);
                for (WZVertex wz : cl.getVertices()) {
                    GOWriter.writeVertexDetails(line, wz);
                }

            }
        }

        Attr faultAttach;

        if (cs.getFaultStickLines() != null) {
            for (FaultStick ft : cs.getFaultStickLines()) {
                line = GOWriter.doc.createElement("fault_line");
                crossSectionElem.appendChild(line);
                // attached_to_mapped_fault appears only as true. A fault stick that is not snapped
                // to a mapped fault omits it.
                if (ft.isSnappedToMappedFault()) {
                    faultAttach = GOWriter.doc.createAttribute("attached_to_mapped_fault");
                    faultAttach.setValue("true");
                    line.setAttributeNode(faultAttach);
                }
                GOWriter.attachIdentifiers(ft, line);
                GOWriter.attachModificationStatus(ft, line);
                GOWriter.attachMIDs(ft, line);
                GOWriter.attachFIDs(ft, line);
                for (WZVertex wz : ft.getVertices()) {
                    GOWriter.writeVertexDetails(line, wz);
                }

            }
        }

        if (cs.hasShapeLayers()) {
            Element shapeLayerElem;
            Attr attrName;
            Attr attrCSMLayer;
            Element flexAttrElem;
            Attr flexNameAttr;
            Attr flexValueAttr;
            AuxiliaryAttributes slAttrs;
            Attr typeAttr;
            Element shapeOrigin;
            Attr attrX;
            Attr attrY;
            Element dimensions;
            Attr height;
            Attr width;
            Element image;
            Attr imageName;
            Attr imagePath;
            Element sourceElem;
            for (ProfileShapeLayer layer : cs.getAllShapeLayers()) {
                shapeLayerElem = GOWriter.doc.createElement("shape_layer");
                crossSectionElem.appendChild(shapeLayerElem);

                attrName = GOWriter.doc.createAttribute("name");
                attrName.setValue(layer.getLayerLabel());
                shapeLayerElem.setAttributeNode(attrName);

                // CSM_layer is always written, as either true or false, unlike most flags in this
                // writer, which are omitted when false.
                attrCSMLayer = GOWriter.doc.createAttribute("CSM_layer");

                if (layer.isCSMLayer()) {
                    attrCSMLayer.setValue("true");
                } else {
                    attrCSMLayer.setValue("false");
                }

                shapeLayerElem.setAttributeNode(attrCSMLayer);

                // write out flexiattributes
                AuxiliaryAttributes layerAttrs = layer.getAuxiliaryAttributes();

                if (layerAttrs != null && !layerAttrs.isEmpty()) {

                    for (AuxiliaryAttribute aa : layerAttrs.getAuxiliaryAttributes().values()) {
                        if (aa == null || aa.getName() == null || aa.getValue() == null) {
                            continue;
                        }
                        flexAttrElem = GOWriter.doc.createElement("FlexiAttribute");
                        shapeLayerElem.appendChild(flexAttrElem);

                        flexNameAttr = GOWriter.doc.createAttribute("name");
                        flexNameAttr.setValue(aa.getName());
                        flexAttrElem.setAttributeNode(flexNameAttr);

                        flexValueAttr = GOWriter.doc.createAttribute("value");
                        flexValueAttr.setValue(aa.getValue());
                        flexAttrElem.setAttributeNode(flexValueAttr);
                    }
                }

                if (layer.getShapes() != null) {
                    // Each shape_line writes its vertices before its FlexiAttributes, so the
                    // vertex children come first.
                    for (ShapeLine sl : layer.getShapes()) {
                        line = GOWriter.doc.createElement("shape_line");
                        shapeLayerElem.appendChild(line);
                        GOWriter.attachIdentifiers(sl, line);
                        GOWriter.attachModificationStatus(sl, line);
                        for (WZVertex wz : sl.getVertices()) {
                            GOWriter.writeVertexDetails(line, wz);
                        }
                        slAttrs = sl.getAuxiliaryAttributes();

                        if (slAttrs != null && !slAttrs.isEmpty()) {

                            for (AuxiliaryAttribute aa : slAttrs.getAuxiliaryAttributes().values()) {
                                if (aa == null || aa.getName() == null || aa.getValue() == null) {
                                    continue;
                                }
                                flexAttrElem = GOWriter.doc.createElement("FlexiAttribute");
                                line.appendChild(flexAttrElem);

                                flexNameAttr = GOWriter.doc.createAttribute("name");
                                flexNameAttr.setValue(aa.getName());
                                flexAttrElem.setAttributeNode(flexNameAttr);

                                flexValueAttr = GOWriter.doc.createAttribute("value");
                                flexValueAttr.setValue(aa.getValue());
                                flexAttrElem.setAttributeNode(flexValueAttr);
                            }
                        }

                    }
                }

                if (layer.hasPrimitiveShapes()) {

                    for (PrimitiveShape ps : layer.getPrimitiveShapes()) {

                        // Only primitives whose attributes include a CSM_HANDLE key become
                        // CSM_SHAPE elements. Primitives with no attributes, or without that key,
                        // are not written at all.
                        if (ps.getAuxiliaryAttributes().isEmpty()) {
                            continue;
                        }

                        if (!ps.getAuxiliaryAttributes().getAuxiliaryAttributes().containsKey("CSM_HANDLE")) {
                            continue;
                        }

                        sourceElem = GOWriter.doc.createElement("CSM_SHAPE");
                        shapeLayerElem.appendChild(sourceElem);

                        typeAttr = GOWriter.doc.createAttribute("type");
                        typeAttr.setValue(ps.getTypeAsString());
                        sourceElem.setAttributeNode(typeAttr);

                        shapeOrigin = GOWriter.doc.createElement("ORIGIN");
                        sourceElem.appendChild(shapeOrigin);

                        attrX = GOWriter.doc.createAttribute("x");
                        attrX.setValue(Double.toString(ps.getOrigin().getX()));
                        shapeOrigin.setAttributeNode(attrX);

                        attrY = GOWriter.doc.createAttribute("y");
                        attrY.setValue(Double.toString(ps.getOrigin().getY()));
                        shapeOrigin.setAttributeNode(attrY);

                        dimensions = GOWriter.doc.createElement("SHAPE_DIMENSIONS");
                        sourceElem.appendChild(dimensions);

                        height = GOWriter.doc.createAttribute("height");
                        height.setValue(Double.toString(ps.getHeight()));
                        dimensions.setAttributeNode(height);

                        width = GOWriter.doc.createAttribute("width");
                        width.setValue(Double.toString(ps.getWidth()));
                        dimensions.setAttributeNode(width);

                        if (ps.isRectangle() && ps.getImage() != null) {
                            image = GOWriter.doc.createElement("IMAGE");
                            sourceElem.appendChild(image);

                            imageName = GOWriter.doc.createAttribute("name");
                            imageName.setValue(ps.getImage().getName());
                            image.setAttributeNode(imageName);

                            imagePath = GOWriter.doc.createAttribute("url");
                            String url = ps.getImage().getCacheFileLocation();
                            imagePath.setValue(url);
                            image.setAttributeNode(imagePath);
                        }

                        // The empty-value filter applies here, unlike the null-only filter used
                        // for layer and line attributes in this method.
                        for (AuxiliaryAttribute auxAttr : ps.getAuxiliaryAttributes().getAuxiliaryAttributes().values()) {
                            if (auxAttr != null && auxAttr.getValue() != null && (auxAttr.getValueAsString().length() > 0)) {
                                Element attrElem = GOWriter.doc.createElement("FlexiAttribute");
                                sourceElem.appendChild(attrElem);
                                Attr aAttr = GOWriter.doc.createAttribute("name");
                                aAttr.setValue(auxAttr.getName());
                                attrElem.setAttributeNode(aAttr);
                                Attr bAttr = GOWriter.doc.createAttribute("value");
                                bAttr.setValue(auxAttr.getValue());
                                attrElem.setAttributeNode(bAttr);
                            }
                        }

                    }
                }

            }
        }

        if (cs.hasAnnotationLayers()) {
            Element annotationLayerElem;
            Attr attrName;
            Element flexAttrElem;
            Attr flexNameAttr;
            Attr flexValueAttr;
            AuxiliaryAttributes aAttrs;
            AuxiliaryAttributes layerAttrs;
            Attr typeAttr;
            // Section annotation layers use lower-case element names and the layer label. This
            // layout differs from the standalone AnnotationLayer written by writeAnnotations.
            for (AnnotationCollection layer : cs.getAnnotationLayers()) {
                annotationLayerElem = GOWriter.doc.createElement("annotation_layer");
                crossSectionElem.appendChild(annotationLayerElem);

                attrName = GOWriter.doc.createAttribute("name");
                attrName.setValue(layer.getLayerLabel());
                annotationLayerElem.setAttributeNode(attrName);

                // write out flexiattributes
                layerAttrs = layer.getAuxiliaryAttributes();

                if (layerAttrs != null && !layerAttrs.isEmpty()) {

                    for (AuxiliaryAttribute aa : layerAttrs.getAuxiliaryAttributes().values()) {
                        if (aa == null || aa.getName() == null || aa.getValue() == null) {
                            continue;
                        }
                        flexAttrElem = GOWriter.doc.createElement("FlexiAttribute");
                        annotationLayerElem.appendChild(flexAttrElem);

                        flexNameAttr = GOWriter.doc.createAttribute("name");
                        flexNameAttr.setValue(aa.getName());
                        flexAttrElem.setAttributeNode(flexNameAttr);

                        flexValueAttr = GOWriter.doc.createAttribute("value");
                        flexValueAttr.setValue(aa.getValue());
                        flexAttrElem.setAttributeNode(flexValueAttr);
                    }
                }

                if (layer.hasAnnotations()) {
                    for (Annotation annotation : layer.getAnnotations()) {
                        line = GOWriter.doc.createElement("annotation");
                        annotationLayerElem.appendChild(line);
                        // Unlike writeAnnotations, an annotation of an unrecognised subclass gets
                        // no type attribute at all here.
                        if (annotation instanceof Label) {
                            typeAttr = GOWriter.doc.createAttribute("type");
                            typeAttr.setValue("LABEL");
                            line.setAttributeNode(typeAttr);
                        } else if (annotation instanceof Callout) {
                            typeAttr = GOWriter.doc.createAttribute("type");
                            typeAttr.setValue("CALLOUT");
                            line.setAttributeNode(typeAttr);
                        } else if (annotation instanceof Picture) {
                            typeAttr = GOWriter.doc.createAttribute("type");
                            typeAttr.setValue("PICTURE");
                            line.setAttributeNode(typeAttr);
                        } else if (annotation instanceof Arrow) {
                            typeAttr = GOWriter.doc.createAttribute("type");
                            typeAttr.setValue("ARROW");
                            line.setAttributeNode(typeAttr);
                        } else if (annotation instanceof Shape) {
                            typeAttr = GOWriter.doc.createAttribute("type");
                            typeAttr.setValue("SHAPE");
                            line.setAttributeNode(typeAttr);
                        }
                        aAttrs = annotation.getAuxiliaryAttributes();
                        if (aAttrs != null && !aAttrs.isEmpty()) {

                            for (AuxiliaryAttribute aa : aAttrs.getAuxiliaryAttributes().values()) {
                                if (aa == null || aa.getName() == null || aa.getValue() == null) {
                                    continue;
                                }
                                flexAttrElem = GOWriter.doc.createElement("FlexiAttribute");
                                line.appendChild(flexAttrElem);

                                flexNameAttr = GOWriter.doc.createAttribute("name");
                                flexNameAttr.setValue(aa.getName());
                                flexAttrElem.setAttributeNode(flexNameAttr);

                                flexValueAttr = GOWriter.doc.createAttribute("value");
                                flexValueAttr.setValue(aa.getValue());
                                flexAttrElem.setAttributeNode(flexValueAttr);
                            }
                        }

                    }
                }
            }
        }

        if (cs.hasRasterTransects()) {
            Element transect;
            Attr nameAttr;
            Attr cellAttr;
            Attr datumAttr;
            Element cellElem;
            Attr wAttr;
            Attr zAttr;
            Attr vAttr;
            for (RasterTransect rt : cs.getRasterTransects()) {
                // Null transects are skipped without leaving an element.
                if (rt == null) {
                    continue;
                }
                transect = GOWriter.doc.createElement("raster_transect");
                crossSectionElem.appendChild(transect);

                nameAttr = GOWriter.doc.createAttribute("name");
                nameAttr.setValue(rt.getName());
                transect.setAttributeNode(nameAttr);

                cellAttr = GOWriter.doc.createAttribute("cellsize");
                cellAttr.setValue(rt.getCellSize() + "");
                transect.setAttributeNode(cellAttr);

                // datum="DATUM_DEPTH" marks transects with relative depths. Transects with
                // absolute depths carry no datum.
                if (rt.isRelativeDepth()) {
                    datumAttr = GOWriter.doc.createAttribute("datum");
                    datumAttr.setValue("DATUM_DEPTH");
                    transect.setAttributeNode(datumAttr);
                }

                if (rt.hasData()) {
                    // Each raster cell gives its along-section w, its z and its value v, in the
                    // transect's data order.
                    for (WZRasterCell cell : rt.getData()) {
                        cellElem = GOWriter.doc.createElement("cell");
                        transect.appendChild(cellElem);

                        wAttr = GOWriter.doc.createAttribute("w");
                        wAttr.setValue(cell.getW() + "");
                        cellElem.setAttributeNode(wAttr);

                        zAttr = GOWriter.doc.createAttribute("z");
                        zAttr.setValue(cell.getZ() + "");
                        cellElem.setAttributeNode(zAttr);

                        vAttr = GOWriter.doc.createAttribute("v");
                        vAttr.setValue(cell.getValue() + "");
                        cellElem.setAttributeNode(vAttr);
                    }
                }

            }
        }
    }

    /**
     * Appends one vertex child for a section line with w and z. Depending on how it is snapped, it
     * adds join or snap plus extra attributes, an optional discontinuity name and a category.
     * Profile, correlation, fault and shape lines all use it.
     */
    private static void writeVertexDetails(Element line, WZVertex wz) {
        Element vertex = GOWriter.doc.createElement("vertex");
        line.appendChild(vertex);

        Attr attrVertexW = GOWriter.doc.createAttribute("w");
        attrVertexW.setValue(Double.toString(wz.getW()));
        vertex.setAttributeNode(attrVertexW);

        Attr attrVertexZ = GOWriter.doc.createAttribute("z");
        attrVertexZ.setValue(Double.toString(wz.getZ()));
        vertex.setAttributeNode(attrVertexZ);

        if (wz.isSnapped()) {

            // A vertex joined to another correlation line records join only. None of the
            // snapped-object checks in the else branch run for it.
            if (wz.isJoinedToCorrelationLine()) {
                Attr attrVertexJoin = GOWriter.doc.createAttribute("join");
                attrVertexJoin.setValue(wz.getSnappedObjectName());
                vertex.setAttributeNode(attrVertexJoin);
            } else {

                Attr attrVertexSnap = GOWriter.doc.createAttribute("snap");
                attrVertexSnap.setValue(wz.getSnappedObjectName());
                vertex.setAttributeNode(attrVertexSnap);

                // The snapped object's class picks at most one extra attribute, and the first
                // matching branch wins. Correlation-line, outcrop and fault snaps add
                // snappedtocropline=true when on a cropline. Fault-to-fault and section-extent
                // snaps add a non-blank rock_code.
                if (wz.getSnappedObject() instanceof CorrelationLineSnapObject
                        && ((CorrelationLineSnapObject) wz.getSnappedObject()).isSnappedToCropline()) {
                    Attr attrSnappedtoCropline = GOWriter.doc.createAttribute("snappedtocropline");
                    attrSnappedtoCropline.setValue("true");
                    vertex.setAttributeNode(attrSnappedtoCropline);
                } else if (wz.getSnappedObject() instanceof OutcropSnapObject
                        && ((OutcropSnapObject) wz.getSnappedObject()).isSnappedToCropline()) {
                    Attr attrSnappedtoCropline = GOWriter.doc.createAttribute("snappedtocropline");
                    attrSnappedtoCropline.setValue("true");
                    vertex.setAttributeNode(attrSnappedtoCropline);
                } else if (wz.getSnappedObject() instanceof FaultSnapObject
                        && ((FaultSnapObject) wz.getSnappedObject()).isSnappedToCropline()) {
                    Attr attrSnappedtoCropline = GOWriter.doc.createAttribute("snappedtocropline");
                    attrSnappedtoCropline.setValue("true");
                    vertex.setAttributeNode(attrSnappedtoCropline);
                } else if (wz.getSnappedObject() instanceof FaultFaultSnapObject) {
                    String rockCode = ((FaultFaultSnapObject) wz.getSnappedObject()).getRockCode();
                    if (rockCode != null && rockCode.trim().length() > 0) {
                        Attr attrYSnapRockCode = GOWriter.doc.createAttribute("rock_code");
                        attrYSnapRockCode.setValue(rockCode);
                        vertex.setAttributeNode(attrYSnapRockCode);

                    }

                } else if (wz.isSnappedToSectionExtent() && ((SectionExtentSnapObject) wz.getSnappedObject()).getRockCode() != null) {
                    String rockCode = ((SectionExtentSnapObject) wz.getSnappedObject()).getRockCode();
                    if (rockCode != null && rockCode.trim().length() > 0) {
                        Attr attrYSnapRockCode = GOWriter.doc.createAttribute("rock_code");
                        attrYSnapRockCode.setValue(rockCode);
                        vertex.setAttributeNode(attrYSnapRockCode);

                    }
                }

            }
            // This check runs for joined and snapped vertices alike. The discontinuity attribute
            // names the Unconformity behind the snapped object, matching the name
            // writeUnconformity writes.
            if (wz.isSnappedAndUnconformityCompatible()) {
                DiscontinuityRepresentation dRep = (DiscontinuityRepresentation) wz.getSnappedObject();
                // The representation must be an Unconformity or null; null leaves the attribute
                // off.
                Unconformity uc = (Unconformity) dRep.getDiscontinuityRepresentation();
                if (uc != null) {
                    Attr attrUC = GOWriter.doc.createAttribute("discontinuity");
                    attrUC.setValue(uc.getName());
                    vertex.setAttributeNode(attrUC);
                }
            }
        }

        // Vertices in the default category omit category. Any other category is written as its
        // numeric code.
        if (!wz.isDefaultcategory()) {
            Attr attrVertexCategory = GOWriter.doc.createAttribute("category");
            attrVertexCategory.setValue(wz.getNumericCategory() + "");
            vertex.setAttributeNode(attrVertexCategory);
        }

    }

    /**
     * Writes a triangle_mesh with name, an optional colour, a vertices list, a triangles list and
     * optional boundary polygons of 3D vertices.
     */
    private static void writeTriangleMesh(TriangleMesh tMesh) {
        Element tMeshElem = GOWriter.doc.createElement("triangle_mesh");
        GOWriter.theRoot.appendChild(tMeshElem);

        Attr attrName = GOWriter.doc.createAttribute("name");
        attrName.setValue(tMesh.getName());
        tMeshElem.setAttributeNode(attrName);

        if (tMesh.getColour() != null) {
            Attr attrColour = GOWriter.doc.createAttribute("colour");

            int r = tMesh.getColour().getRed();
            int g = tMesh.getColour().getGreen();
            int b = tMesh.getColour().getBlue();
            // The colour is joined as red, green and blue with alpha dropped. For example,
            // Color(255, 128, 0) is written as "255,128,0".
            String colourStr = r + "," + g + "," + b;

            attrColour.setValue(colourStr);
            tMeshElem.setAttributeNode(attrColour);
        }

        // Both containers are appended before either is filled, so vertices always precede
        // triangles in the output.
        Element vertices = GOWriter.doc.createElement("vertices");
        tMeshElem.appendChild(vertices);
        Element triangles = GOWriter.doc.createElement("triangles");
        tMeshElem.appendChild(triangles);

        Element mesh_vertex;

        // Vertices are written in the mesh's own list order.
        for (Vertex3d v3d : tMesh.getVertices()) {
            mesh_vertex = GOWriter.doc.createElement("mesh_vertex");
            vertices.appendChild(mesh_vertex);

            Attr attrVertexX = GOWriter.doc.createAttribute("x");
            attrVertexX.setValue(v3d.getX() + "");
            mesh_vertex.setAttributeNode(attrVertexX);

            Attr attrVertexY = GOWriter.doc.createAttribute("y");
            attrVertexY.setValue(v3d.getY() + "");
            mesh_vertex.setAttributeNode(attrVertexY);

            Attr attrVertexZ = GOWriter.doc.createAttribute("z");
            attrVertexZ.setValue(v3d.getZ() + "");
            mesh_vertex.setAttributeNode(attrVertexZ);
        }

        for (Triangle3d t3d : tMesh.getTriangles()) {
            Element triangle = GOWriter.doc.createElement("triangle");
            triangles.appendChild(triangle);
            // v1, v2 and v3 are the values Triangle3d holds for its corners, written as given with
            // no translation.
            Attr attrVertex1 = GOWriter.doc.createAttribute("v1");
            attrVertex1.setValue(t3d.getV1() + "");
            triangle.setAttributeNode(attrVertex1);

            Attr attrVertex2 = GOWriter.doc.createAttribute("v2");
            attrVertex2.setValue(t3d.getV2() + "");
            triangle.setAttributeNode(attrVertex2);

            Attr attrVertex3 = GOWriter.doc.createAttribute("v3");
            attrVertex3.setValue(t3d.getV3() + "");
            triangle.setAttributeNode(attrVertex3);

        }

        // Boundary polygons are appended after triangles. Each becomes a polygon element with
        // poly_vertex children carrying x, y and z.
        if (tMesh.getBoundaryPolygons() != null && tMesh.getBoundaryPolygons().size() > 0) {
            Element polyElem;
            Element poly_vertex;
            Attr attrVertexX;
            Attr attrVertexY;
            Attr attrVertexZ;
            for (Polygon3D meshPoly : tMesh.getBoundaryPolygons()) {
                polyElem = GOWriter.doc.createElement("polygon");
                tMeshElem.appendChild(polyElem);

                for (Vertex3d v3d : meshPoly.getVertices()) {
                    poly_vertex = GOWriter.doc.createElement("poly_vertex");
                    polyElem.appendChild(poly_vertex);
                    attrVertexX = GOWriter.doc.createAttribute("x");
                    attrVertexX.setValue(v3d.getX() + "");
                    poly_vertex.setAttributeNode(attrVertexX);

                    attrVertexY = GOWriter.doc.createAttribute("y");
                    attrVertexY.setValue(v3d.getY() + "");
                    poly_vertex.setAttributeNode(attrVertexY);

                    attrVertexZ = GOWriter.doc.createAttribute("z");
                    attrVertexZ.setValue(v3d.getZ() + "");
                    poly_vertex.setAttributeNode(attrVertexZ);

                }

            }

        }
    }

    /**
     * Writes a coverage with name and type. Each compound polygon is then expanded by
     * createPolygonHierarchy into nested cpolygons elements under it.
     */
    private static void writeSpatialCoverage(SpatialCoverage sCoverage) {
        Element sCoverageElem = GOWriter.doc.createElement("coverage");
        GOWriter.theRoot.appendChild(sCoverageElem);

        Attr attrName = GOWriter.doc.createAttribute("name");
        attrName.setValue(sCoverage.getName());
        sCoverageElem.setAttributeNode(attrName);

        Attr attrType = GOWriter.doc.createAttribute("type");
        attrType.setValue(sCoverage.getType());
        sCoverageElem.setAttributeNode(attrType);

        if (sCoverage.getCoveragePolygons() != null) {

            for (CompoundMapShapePolygon eachCPoly : sCoverage.getCoveragePolygons()) {
                GOWriter.createPolygonHierarchy(eachCPoly, eachCPoly.getInnerPolygons(), sCoverageElem);
            }
        }
    }

    /**
     * Writes a Template's page settings as attributes, then CrossSectionAppearance, an optional
     * Header with logo, title and fields, an optional Footer with label and dictionary names, and
     * Tracks with their definitions.
     */
    private static void writeTemplate(Template template) {
        Element templateElem = GOWriter.doc.createElement("Template");
        GOWriter.theRoot.appendChild(templateElem);
        Attr attrAGSLogo = GOWriter.doc.createAttribute("agslogo");
        attrAGSLogo.setValue(template.isAGSLogoVisible() + "");
        templateElem.setAttributeNode(attrAGSLogo);
        Attr attrStDepth = GOWriter.doc.createAttribute("startdepth");
        attrStDepth.setValue(template.getStartDepth() + "");
        templateElem.setAttributeNode(attrStDepth);
        Attr attrEndDepth = GOWriter.doc.createAttribute("enddepth");
        attrEndDepth.setValue(template.getEndDepth() + "");
        templateElem.setAttributeNode(attrEndDepth);
        Attr attrWidth = GOWriter.doc.createAttribute("width");
        // Width, like the margins, header heights and track heights below, must be non-null,
        // because toString is called on it directly.
        attrWidth.setValue(template.getWidth().toString() + "");
        templateElem.setAttributeNode(attrWidth);

        // The test calls toString on the margin object, so the margin object itself must exist;
        // the attribute is then written.
        if (template.getLeftMargin().toString() != null) {
            Attr attrLeftMargin = GOWriter.doc.createAttribute("leftmargin");
            attrLeftMargin.setValue(template.getLeftMargin().toString() + "");
            templateElem.setAttributeNode(attrLeftMargin);
        }

        if (template.getTopMargin().toString() != null) {
            Attr attrTopMargin = GOWriter.doc.createAttribute("topmargin");
            attrTopMargin.setValue(template.getTopMargin().toString() + "");
            templateElem.setAttributeNode(attrTopMargin);
        }

        if (template.getPageMargin().toString() != null) {
            Attr attrPageMargin = GOWriter.doc.createAttribute("pagemargin");
            attrPageMargin.setValue(template.getPageMargin().toString() + "");
            templateElem.setAttributeNode(attrPageMargin);
        }

        // The four pagination attributes are written only for paginated templates: unitsperpage,
        // pagesize, pageaspect (the portrait flag as true or false) and unitstype.
        if (template.isPaginated()) {
            Attr attrUPP = GOWriter.doc.createAttribute("unitsperpage");
            attrUPP.setValue(template.getUnitsPerPage() + "");
            templateElem.setAttributeNode(attrUPP);
        }

        if (template.isPaginated()) {
            Attr attrUPP = GOWriter.doc.createAttribute("pagesize");
            attrUPP.setValue(template.getPageSize() + "");
            templateElem.setAttributeNode(attrUPP);
        }

        if (template.isPaginated()) {
            Attr attrUPP = GOWriter.doc.createAttribute("pageaspect");
            attrUPP.setValue(template.isPortrait() + "");
            templateElem.setAttributeNode(attrUPP);
        }

        if (template.isPaginated()) {
            Attr attrUnitType = GOWriter.doc.createAttribute("unitstype");
            attrUnitType.setValue(template.getUnitTypeAsString());
            templateElem.setAttributeNode(attrUnitType);
        }

        // Font sizes below 6 points are not written. A size of 5 is dropped, while 6 is kept.
        if (template.getFontPointSize() >= 6) {
            Attr attrFontPoint = GOWriter.doc.createAttribute("fontpoint");
            attrFontPoint.setValue(template.getFontPointSize() + "");
            templateElem.setAttributeNode(attrFontPoint);
        }

        if (template.getFontName() != null) {
            Attr attrFontName = GOWriter.doc.createAttribute("fontname");
            attrFontName.setValue(template.getFontName());
            templateElem.setAttributeNode(attrFontName);
        }

        Element templateCrossSectionAppearanceElem = GOWriter.doc.createElement("CrossSectionAppearance");
        templateElem.appendChild(templateCrossSectionAppearanceElem);
        // CrossSectionAppearance always carries borehole width, primary column index and collar
        // height mode, whether or not the template is paginated.
        Attr attrBhWidth = GOWriter.doc.createAttribute("width");
        attrBhWidth.setValue(template.getBoreholeWidth() + "");
        templateCrossSectionAppearanceElem.setAttributeNode(attrBhWidth);
        Attr attrPrimaryBhCol = GOWriter.doc.createAttribute("primarycolumn");
        attrPrimaryBhCol.setValue(template.getPrimaryBoreholeColumnIndex() + "");
        templateCrossSectionAppearanceElem.setAttributeNode(attrPrimaryBhCol);
        Attr attrCollarHeightMode = GOWriter.doc.createAttribute("heightmode");
        attrCollarHeightMode.setValue(template.getCollarHeightMode() + "");
        templateCrossSectionAppearanceElem.setAttributeNode(attrCollarHeightMode);

        if (template.getHeader() != null) {
            Element templateHeaderElem = GOWriter.doc.createElement("Header");
            templateElem.appendChild(templateHeaderElem);
            Attr attrNumCols = GOWriter.doc.createAttribute("cols");
            attrNumCols.setValue(template.getHeader().getNumColumns() + "");
            templateHeaderElem.setAttributeNode(attrNumCols);
            Attr attrNumRows = GOWriter.doc.createAttribute("rows");
            attrNumRows.setValue(template.getHeader().getNumRows() + "");
            templateHeaderElem.setAttributeNode(attrNumRows);
            Attr attrHeight = GOWriter.doc.createAttribute("height");
            attrHeight.setValue(template.getHeader().getHeight().toString() + "");
            templateHeaderElem.setAttributeNode(attrHeight);
            Attr attrBorder = GOWriter.doc.createAttribute("border");
            // border is always written, as true or false.
            if (template.getHeader().hasBorder()) {
                attrBorder.setValue("true");
            } else {
                attrBorder.setValue("false");
            }
            templateHeaderElem.setAttributeNode(attrBorder);

            Element templateLogoElem = GOWriter.doc.createElement("Logo");
            templateHeaderElem.appendChild(templateLogoElem);
            Attr attrLogoVisible = GOWriter.doc.createAttribute("visible");
            attrLogoVisible.setValue(template.getHeader().isLogoVisible() + "");
            templateLogoElem.setAttributeNode(attrLogoVisible);
            Attr attrLogo = GOWriter.doc.createAttribute("path");
            attrLogo.setValue(template.getHeader().getLogoFilePath());
            templateLogoElem.setAttributeNode(attrLogo);
            if (template.getHeader().getLogoWidth().toString() != null) {
                Attr attrLogoWidth = GOWriter.doc.createAttribute("width");
                attrLogoWidth.setValue(template.getHeader().getLogoWidth().toString());
                templateLogoElem.setAttributeNode(attrLogoWidth);
            }

            // A Title element appears only when a title width exists. Its width, height and text
            // are then added individually.
            if (template.getHeader().getTitleWidth() != null && template.getHeader().getTitleWidth().toString() != null) {
                Element templateTitleElem = GOWriter.doc.createElement("Title");
                templateHeaderElem.appendChild(templateTitleElem);
                if (template.getHeader().getTitleWidth().toString() != null) {
                    Attr attrTitleWidth = GOWriter.doc.createAttribute("width");
                    attrTitleWidth.setValue(template.getHeader().getTitleWidth().toString());
                    templateTitleElem.setAttributeNode(attrTitleWidth);
                }

                if (template.getHeader().getTitleHeight().toString() != null) {
                    Attr attrTitleHeight = GOWriter.doc.createAttribute("height");
                    attrTitleHeight.setValue(template.getHeader().getTitleHeight().toString());
                    templateTitleElem.setAttributeNode(attrTitleHeight);
                }

                if (template.getHeader().getTitleString() != null) {
                    Attr attrTitleValue = GOWriter.doc.createAttribute("value");
                    attrTitleValue.setValue(template.getHeader().getTitleString());
                    templateTitleElem.setAttributeNode(attrTitleValue);
                }
            }

            if (template.getHeader().getFields() != null && template.getHeader().getFields().size() > 0) {
                Element templateHeaderFieldsElem = GOWriter.doc.createElement("Fields");
                templateHeaderElem.appendChild(templateHeaderFieldsElem);

                // The Field element is appended before the null check, so a null field still
                // leaves an empty Field. The number of Field elements therefore matches the list
                // size.
                for (TemplateField tf : template.getHeader().getFields()) {
                    Element templateHeaderFieldElem = GOWriter.doc.createElement("Field");
                    templateHeaderFieldsElem.appendChild(templateHeaderFieldElem);
                    if (tf == null) {
                        continue;
                    }
                    if (tf.getFieldName() != null) {
                        Attr attrFieldName = GOWriter.doc.createAttribute("name");
                        attrFieldName.setValue(tf.getFieldName());
                        templateHeaderFieldElem.setAttributeNode(attrFieldName);
                    }
                    if (tf.getTitle() != null) {
                        Attr attrFieldTitle = GOWriter.doc.createAttribute("title");
                        attrFieldTitle.setValue(tf.getTitle());
                        templateHeaderFieldElem.setAttributeNode(attrFieldTitle);
                    }
                    if (tf.getValue() != null) {
                        Attr attrFieldValue = GOWriter.doc.createAttribute("value");
                        attrFieldValue.setValue(tf.getValue());
                        templateHeaderFieldElem.setAttributeNode(attrFieldValue);
                    }
                }
            }
        }

        if (template.getFooter() != null) {
            Element templateFooterElem = GOWriter.doc.createElement("Footer");
            templateElem.appendChild(templateFooterElem);
            Attr attrHeight = GOWriter.doc.createAttribute("height");
            attrHeight.setValue(template.getFooter().getHeight().toString() + "");
            templateFooterElem.setAttributeNode(attrHeight);
            // The footer label is optional. Each dictionary name listed on the footer becomes a
            // Dictionary element.
            if (template.getFooter().hasLabel()) {
                Element labelElem = GOWriter.doc.createElement("Label");
                templateFooterElem.appendChild(labelElem);
                Attr attrFieldName = GOWriter.doc.createAttribute("value");
                attrFieldName.setValue(template.getFooter().getLabel());
                labelElem.setAttributeNode(attrFieldName);
            }

            if (template.getFooter().hasDictionaries()) {
                for (String dicName : template.getFooter().getDictionaries()) {
                    Element dicElem = GOWriter.doc.createElement("Dictionary");
                    templateFooterElem.appendChild(dicElem);
                    Attr attrFieldName = GOWriter.doc.createAttribute("name");
                    attrFieldName.setValue(dicName);
                    dicElem.setAttributeNode(attrFieldName);
                }
            }
        }

        // Tracks appears only when there is at least one track definition, and it then needs both
        // its height and its header height.
        if (template.getTrackDefinitions() != null && template.getTrackDefinitions().size() > 0) {
            Element templateTrackElem = GOWriter.doc.createElement("Tracks");
            templateElem.appendChild(templateTrackElem);
            Attr attrHeight = GOWriter.doc.createAttribute("height");
            attrHeight.setValue(template.getTracksHeight().toString() + "");
            templateTrackElem.setAttributeNode(attrHeight);
            Attr attrHeaderHeight = GOWriter.doc.createAttribute("headerheight");
            attrHeaderHeight.setValue(template.getTracksHeaderHeight().toString() + "");
            templateTrackElem.setAttributeNode(attrHeaderHeight);
            for (TrackDefinition td : template.getTrackDefinitions()) {
                Element templateTrackDefnElem = GOWriter.doc.createElement("TrackDefinition");
                templateTrackElem.appendChild(templateTrackDefnElem);
                // style and renderer are optional, but width is always written and must be
                // non-null.
                if (td.getTrackStyleName() != null) {
                    Attr attrTDStyle = GOWriter.doc.createAttribute("style");
                    attrTDStyle.setValue(td.getTrackStyleName().toString());
                    templateTrackDefnElem.setAttributeNode(attrTDStyle);
                }
                if (td.getRendererDefinition() != null) {
                    Attr attrRenderer = GOWriter.doc.createAttribute("renderer");
                    attrRenderer.setValue(td.getRendererDefinition().getImplementation());
                    templateTrackDefnElem.setAttributeNode(attrRenderer);
                }
                Attr attrTDWidth = GOWriter.doc.createAttribute("width");
                attrTDWidth.setValue(td.getWidth().toString());
                templateTrackDefnElem.setAttributeNode(attrTDWidth);

                AuxiliaryAttributes tdAttrs = td.getAuxiliaryAttributes();
                if (tdAttrs != null && !tdAttrs.isEmpty()) {
                    Element flexAttrElem;
                    Attr flexNameAttr;
                    Attr flexValueAttr;
                    // Track attributes skip null names and values but keep empty strings.
                    for (AuxiliaryAttribute aa : tdAttrs.getAuxiliaryAttributes().values()) {
                        if (aa == null || aa.getName() == null || aa.getValue() == null) {
                            continue;
                        }
                        flexAttrElem = GOWriter.doc.createElement("FlexiAttribute");
                        templateTrackDefnElem.appendChild(flexAttrElem);

                        flexNameAttr = GOWriter.doc.createAttribute("name");
                        flexNameAttr.setValue(aa.getName());
                        flexAttrElem.setAttributeNode(flexNameAttr);

                        flexValueAttr = GOWriter.doc.createAttribute("value");
                        flexValueAttr.setValue(aa.getValue());
                        flexAttrElem.setAttributeNode(flexValueAttr);
                    }
                }

                if (td.getTrackDefinitionObjects() != null && td.getTrackDefinitionObjects().size() > 0) {
                    // Each TrackDefinitionObject element holds only FlexiAttributes. An object
                    // with no attributes gives an empty element.
                    for (TrackDefinitionObject tdo : td.getTrackDefinitionObjects()) {
                        Element templateTrackDefnObjElem = GOWriter.doc.createElement("TrackDefinitionObject");
                        templateTrackDefnElem.appendChild(templateTrackDefnObjElem);

                        AuxiliaryAttributes attrs = tdo.getAuxiliaryAttributes();
                        if (attrs != null && !attrs.isEmpty()) {
                            Element flexAttrElem;
                            Attr flexNameAttr;
                            Attr flexValueAttr;
                            for (AuxiliaryAttribute aa : attrs.getAuxiliaryAttributes().values()) {
                                if (aa == null || aa.getName() == null || aa.getValue() == null) {
                                    continue;
                                }
                                flexAttrElem = GOWriter.doc.createElement("FlexiAttribute");
                                templateTrackDefnObjElem.appendChild(flexAttrElem);

                                flexNameAttr = GOWriter.doc.createAttribute("name");
                                flexNameAttr.setValue(aa.getName());
                                flexAttrElem.setAttributeNode(flexNameAttr);

                                flexValueAttr = GOWriter.doc.createAttribute("value");
                                flexValueAttr.setValue(aa.getValue());
                                flexAttrElem.setAttributeNode(flexValueAttr);
                            }
                        }

                    }
                }
            }
        }

    }

    /**
     * Writes a TrackStyle with its name and four display flags. Each flag is written explicitly as
     * true or false, so all four attributes are always present.
     */
    private static void writeTrackStyle(TrackStyle trackStyle) {
        Element trackStyleElem = GOWriter.doc.createElement("TrackStyle");
        GOWriter.theRoot.appendChild(trackStyleElem);

        Attr attrName = GOWriter.doc.createAttribute("name");
        attrName.setValue(trackStyle.getStyleName());
        trackStyleElem.setAttributeNode(attrName);

        Attr attrLogScale = GOWriter.doc.createAttribute("logscale");
        if (trackStyle.isLogScale()) {
            attrLogScale.setValue("true");
        } else {
            attrLogScale.setValue("false");
        }
        trackStyleElem.setAttributeNode(attrLogScale);

        Attr attrFlippedDiagram = GOWriter.doc.createAttribute("flippeddiagram");
        if (trackStyle.isFlippedDiagram()) {
            attrFlippedDiagram.setValue("true");
        } else {
            attrFlippedDiagram.setValue("false");
        }
        trackStyleElem.setAttributeNode(attrFlippedDiagram);

        Attr attrGridLinesVertical = GOWriter.doc.createAttribute("gridlinesvertical");
        if (trackStyle.isGridLinesVertical()) {
            attrGridLinesVertical.setValue("true");
        } else {
            attrGridLinesVertical.setValue("false");
        }
        trackStyleElem.setAttributeNode(attrGridLinesVertical);

        Attr attrGridLinesHorizontal = GOWriter.doc.createAttribute("gridlineshorizontal");
        if (trackStyle.isGridLinesHorizontal()) {
            attrGridLinesHorizontal.setValue("true");
        } else {
            attrGridLinesHorizontal.setValue("false");
        }
        trackStyleElem.setAttributeNode(attrGridLinesHorizontal);

    }

    /**
     * Adds fid only when the object has a feature ID.
     */
    private static void attachFIDs(CompositeFeature cf, Element docElement) {
        if (cf.hasFeatureID()) {
            Attr attr = GOWriter.doc.createAttribute("fid");
            attr.setValue(cf.getFeatureID());
            docElement.setAttributeNode(attr);
        }
    }

    /**
     * Adds mid only when the object has a metadata ID.
     */
    private static void attachMIDs(MetadataIdentifier md, Element docElement) {
        if (md.hasMetadataID()) {
            Attr attr = GOWriter.doc.createAttribute("mid");
            attr.setValue(md.getMetadataID());
            docElement.setAttributeNode(attr);
        }
    }

    /**
     * For a section that is a segment of a longer one, writes segment=true and the start and end
     * positions along the line. A section that is not a segment gets none of the three.
     */
    private static void attachSegmentInfo(CrossSection cs, Element docElement) {
        if (cs.isSegment()) {
            Attr attrSeg = GOWriter.doc.createAttribute("segment");
            attrSeg.setValue("true");
            docElement.setAttributeNode(attrSeg);

            Attr attrSegStart = GOWriter.doc.createAttribute("segment-start");
            attrSegStart.setValue(cs.getSegmentStartW() + "");
            docElement.setAttributeNode(attrSegStart);

            Attr attrSegEnd = GOWriter.doc.createAttribute("segment-end");
            attrSegEnd.setValue(cs.getSegmentEndW() + "");
            docElement.setAttributeNode(attrSegEnd);
        }
    }

    /**
     * Copies an object's geo-object identifier onto an element: name, goid, optional isuniversalid
     * and version, and AlternateIdentifier children. An object without an identifier gets none of
     * these, not even goid.
     */
    private static void attachIdentifiers(Trackable gObj, Element docElement) {
        if (gObj.getGeoObjectIdentifier() != null) {
            Attr attrInformalName = GOWriter.doc.createAttribute("name");
            String val = gObj.getGeoObjectIdentifier().getName();
            // For croplines and correlation lines, name is the rock code rather than the
            // identifier's name. If the chosen value is null, name is left off.
            if (gObj instanceof Cropline) {
                val = ((Cropline) gObj).getRockCode();
            } else if (gObj instanceof CorrelationLine) {
                val = ((CorrelationLine) gObj).getRockCode();
            }

            if (val != null) {
                attrInformalName.setValue(val);
                docElement.setAttributeNode(attrInformalName);
            }

            Attr attrGOID = GOWriter.doc.createAttribute("goid");
            attrGOID.setValue(gObj.getGeoObjectIdentifier().getUid() + "");
            docElement.setAttributeNode(attrGOID);

            // isuniversalid appears only when true, so its value is always "true".
            if (gObj.getGeoObjectIdentifier().isUniversalIdentifier()) {
                Attr attrIsUniversal = GOWriter.doc.createAttribute("isuniversalid");
                attrIsUniversal.setValue(gObj.getGeoObjectIdentifier().isUniversalIdentifier() + "");
                docElement.setAttributeNode(attrIsUniversal);
            }

            // -1 means no version number. Version 0 is written, but -1 is not.
            if (gObj.getGeoObjectIdentifier().getVersionNumber() != -1) {
                Attr attrVERSION = GOWriter.doc.createAttribute("version");
                attrVERSION.setValue(gObj.getGeoObjectIdentifier().getVersionNumber() + "");
                docElement.setAttributeNode(attrVERSION);
            }

            if (gObj.getGeoObjectIdentifier().hasAlternateIdentifiers()) {

                Element altIdElem;
                Attr attrName;
                Attr attrValue;
                Attr attrSrc;
                // Null identity attributes are skipped. Each remaining one becomes a child
                // element, so identifier elements can appear among an element's other children.
                for (IdentityAttribute id : gObj.getGeoObjectIdentifier().getAdditionalIdentityAttributes().values()) {
                    if (id == null) {
                        continue;
                    }
                    altIdElem = GOWriter.doc.createElement("AlternateIdentifier");
                    docElement.appendChild(altIdElem);

                    attrName = GOWriter.doc.createAttribute("name");
                    attrName.setValue(id.getName());
                    altIdElem.setAttributeNode(attrName);

                    attrValue = GOWriter.doc.createAttribute("value");
                    attrValue.setValue(id.getValue());
                    altIdElem.setAttributeNode(attrValue);
                    // source is written only when it is non-blank after trimming, so a source of
                    // spaces only is dropped.
                    if (id.getSource() != null && id.getSource().trim().length() > 0) {
                        attrSrc = GOWriter.doc.createAttribute("source");
                        attrSrc.setValue(id.getSource());
                        altIdElem.setAttributeNode(attrSrc);

                    }

                }

            }

        }
    }

    /**
     * Only modified objects are marked. The modifications object must be non-null, because
     * isModified is called on it unguarded.
     */
    private static void attachModificationStatus(Trackable gObj, Element docElement) {
        if (gObj.getGeoObjectModifications().isModified()) {
            Attr attrLineModified = GOWriter.doc.createAttribute("modified");
            attrLineModified.setValue("true");
            docElement.setAttributeNode(attrLineModified);
        }
    }

    /**
     * checked_out holds the ID of the user who checked the object out. Objects not checked out
     * carry nothing.
     */
    private static void attachCheckoutStatus(AtomicDatastoreTransaction gObj, Element docElement) {
        if (gObj.getCheckoutInfo() != null && gObj.getCheckoutInfo().isCheckedOut()) {
            Attr attrLineModified = GOWriter.doc.createAttribute("checked_out");
            attrLineModified.setValue(gObj.getCheckoutInfo().getUserID());
            docElement.setAttributeNode(attrLineModified);
        }
    }

    /**
     * Flattens a compound polygon and its descendants into nested cpolygons elements. Each holds
     * one named polygon with its coordinates, and the nesting depth follows each polygon's level
     * number.
     */
    private static void createPolygonHierarchy(CompoundMapShapePolygon theCompoundPolygon, List<CompoundMapShapePolygon> recursiveList,
            Element parentElem) {
        // The deepest level among all polygons sizes prevElem. prevElem holds the latest cpolygons
        // element placed at each level.
        List<CompoundMapShapePolygon> cmp = theCompoundPolygon.getRecursivePolygonList();
        int maxElem = 0;
        for (CompoundMapShapePolygon eachCMP : cmp) {
            maxElem = Math.max(eachCMP.getLevelNo(), maxElem);
        }
        Element[] prevElem = new Element[maxElem + 1];

        for (CompoundMapShapePolygon eachCMP : cmp) {
            Element cPolysElem = GOWriter.doc.createElement("cpolygons");
            // A polygon at level n greater than 0 goes inside the latest cpolygons at level n-1,
            // so each such polygon must come after one at the level above. For example, levels 0,
            // 1, 2, 1 place both 1s under the 0 and the 2 under the first 1.
            if (eachCMP.getLevelNo() > 0) {
                prevElem[eachCMP.getLevelNo() - 1].appendChild(cPolysElem);
            } else {
                parentElem.appendChild(cPolysElem);
            }
            // Recording the element after placing it lets deeper polygons attach to it. A later
            // polygon at the same level replaces it as the parent for what follows.
            prevElem[eachCMP.getLevelNo()] = cPolysElem;

            Element polygonElem = GOWriter.doc.createElement("polygon");
            cPolysElem.appendChild(polygonElem);
            MapShapePolygon mSPoly = eachCMP.getPrimitivePolygon();
            Attr attrPolyName = GOWriter.doc.createAttribute("name");
            attrPolyName.setValue(mSPoly.getName());
            polygonElem.setAttributeNode(attrPolyName);

            Element coordsElem = GOWriter.doc.createElement("coordinates");
            polygonElem.appendChild(coordsElem);
            for (PointXY eachCoord : mSPoly.getVertices()) {
                Element coordElem = GOWriter.doc.createElement("coordinate");
                coordsElem.appendChild(coordElem);
                Attr attrX = GOWriter.doc.createAttribute("x");
                attrX.setValue(eachCoord.getX() + "");
                coordElem.setAttributeNode(attrX);
                Attr attrY = GOWriter.doc.createAttribute("y");
                attrY.setValue(eachCoord.getY() + "");
                coordElem.setAttributeNode(attrY);
            }
        }
    }

    /**
     * Writes a BoreholeDataset with name, source, type, non-empty FlexiAttributes and table UUIDs.
     * If ProjectManager links the dataset to an external project, it also writes that project's
     * main data and its file and Tran metadata records.
     */
    private static void writeBoreholeDataset(BoreholeDataset bds) {
        Element boreholeDatasetElem = GOWriter.doc.createElement("BoreholeDataset");
        GOWriter.theRoot.appendChild(boreholeDatasetElem);

        Attr nameAttr = GOWriter.doc.createAttribute("name");
        nameAttr.setValue(bds.getName());
        boreholeDatasetElem.setAttributeNode(nameAttr);

        Attr sourceAttr = GOWriter.doc.createAttribute("source");
        sourceAttr.setValue(bds.getSource());
        boreholeDatasetElem.setAttributeNode(sourceAttr);
        
        Attr typeAttr = GOWriter.doc.createAttribute("type");
        // The type is written through string concatenation of whatever getType returns.
        typeAttr.setValue(bds.getType()+"");
        boreholeDatasetElem.setAttributeNode(typeAttr);

        if (!bds.getAuxiliaryAttributes().isEmpty()) {
            for (AuxiliaryAttribute auxAttr : bds.getAuxiliaryAttributes().getAuxiliaryAttributes().values()) {
                if (auxAttr != null && auxAttr.getValue() != null && (auxAttr.getValueAsString().length() > 0)) {
                    Element attrElem = GOWriter.doc.createElement("FlexiAttribute");
                    boreholeDatasetElem.appendChild(attrElem);
                    Attr aAttr = GOWriter.doc.createAttribute("name");
                    aAttr.setValue(auxAttr.getName());
                    attrElem.setAttributeNode(aAttr);

                    Attr bAttr = GOWriter.doc.createAttribute("value");
                    bAttr.setValue(auxAttr.getValue());
                    attrElem.setAttributeNode(bAttr);
                }
            }
        }

        if (bds.getTableManager().hasTables()) {
            Element tablesElem = GOWriter.doc.createElement("Tables");
            boreholeDatasetElem.appendChild(tablesElem);
            // Tables are referenced by UUID only; their contents are not written here.
            for (Table t : bds.getTableManager().getAllTables()) {
                Element tableElem = GOWriter.doc.createElement("Table");
                tablesElem.appendChild(tableElem);

                Attr aAttr = GOWriter.doc.createAttribute("uuid");
                aAttr.setValue(t.getUUID());
                tableElem.setAttributeNode(aAttr);

            }

        }


        // The external project is looked up by the dataset itself. A dataset with no linked
        // project ends here.
        ExternalProject externalProject = ProjectManager.getExternalProjectByContents(bds);
        if (externalProject == null) {
            return;
        }
        Element externalProjElem = GOWriter.doc.createElement("ExternalProject");
        boreholeDatasetElem.appendChild(externalProjElem);

        AuxiliaryAttributes pattrs = externalProject.getMainDataAsAuxiliaryAttributes();
        if (pattrs != null && !pattrs.isEmpty()) {

            List<String> attrNames = new ArrayList<>();
            attrNames.addAll(pattrs.getAvailableAttributeNames());
            // Attribute names are sorted, so the FlexiAttribute order does not depend on map
            // order. String sorting is case-sensitive: b, A, a become A, a, b.
            Collections.sort(attrNames);

            AuxiliaryAttribute auxAttr;
            Element attrElem;
            Attr aAttr;
            Attr bAttr;
            for (String s : attrNames) {
                auxAttr = pattrs.getAuxiliaryAttribute(s);
                if (auxAttr != null && auxAttr.getValue() != null && (auxAttr.getValueAsString().length() > 0)) {
                    attrElem = GOWriter.doc.createElement("FlexiAttribute");
                    externalProjElem.appendChild(attrElem);
                    aAttr = GOWriter.doc.createAttribute("name");
                    aAttr.setValue(auxAttr.getName());
                    attrElem.setAttributeNode(aAttr);
                    bAttr = GOWriter.doc.createAttribute("value");
                    bAttr.setValue(auxAttr.getValue());
                    attrElem.setAttributeNode(bAttr);
                }
            }
        }

        List<AGSMetadataRecord> fileMeta = externalProject.getAGSFileMetadata();
        // A null list omits FileMetadata, while an empty list writes it with no records. Each
        // record's attributes are name-sorted and filtered in the same way.
        if (fileMeta != null) {
            Element fileMetaElem = GOWriter.doc.createElement("FileMetadata");

            externalProjElem.appendChild(fileMetaElem);
            Element fileMetaRecordElem;
            for (AGSMetadataRecord record : fileMeta) {
                fileMetaRecordElem = GOWriter.doc.createElement("FileMetadataRecord");
                fileMetaElem.appendChild(fileMetaRecordElem);

                AuxiliaryAttributes recordAttrs = record.getAttributes();
                if (recordAttrs != null && !recordAttrs.isEmpty()) {

                    List<String> attrNames = new ArrayList<>();
                    attrNames.addAll(recordAttrs.getAvailableAttributeNames());
                    Collections.sort(attrNames);

                    AuxiliaryAttribute auxAttr;
                    Element attrElem;
                    Attr aAttr;
                    Attr bAttr;
                    for (String s : attrNames) {
                        auxAttr = recordAttrs.getAuxiliaryAttribute(s);
                        if (auxAttr != null && auxAttr.getValue() != null && (auxAttr.getValueAsString().length() > 0)) {
                            attrElem = GOWriter.doc.createElement("FlexiAttribute");
                            fileMetaRecordElem.appendChild(attrElem);
                            aAttr = GOWriter.doc.createAttribute("name");
                            aAttr.setValue(auxAttr.getName());
                            attrElem.setAttributeNode(aAttr);
                            bAttr = GOWriter.doc.createAttribute("value");
                            bAttr.setValue(auxAttr.getValue());
                            attrElem.setAttributeNode(bAttr);
                        }
                    }
                }
            }

        }

        List<AGSMetadataRecord> tranMeta = externalProject.getAGSTranMetadata();
        // Tran metadata follows the same rules as the file metadata above, under its own element
        // names.
        if (tranMeta != null) {
            Element tranMetaElem = GOWriter.doc.createElement("TranMetadata");

            externalProjElem.appendChild(tranMetaElem);
            Element tranMetaRecordElem;
            for (AGSMetadataRecord record : tranMeta) {
                tranMetaRecordElem = GOWriter.doc.createElement("TranMetadataRecord");
                tranMetaElem.appendChild(tranMetaRecordElem);

                AuxiliaryAttributes recordAttrs = record.getAttributes();
                if (recordAttrs != null && !recordAttrs.isEmpty()) {

                    List<String> attrNames = new ArrayList<>();
                    attrNames.addAll(recordAttrs.getAvailableAttributeNames());
                    Collections.sort(attrNames);

                    AuxiliaryAttribute auxAttr;
                    Element attrElem;
                    Attr aAttr;
                    Attr bAttr;
                    for (String s : attrNames) {
                        auxAttr = recordAttrs.getAuxiliaryAttribute(s);
                        if (auxAttr != null && auxAttr.getValue() != null && (auxAttr.getValueAsString().length() > 0)) {
                            attrElem = GOWriter.doc.createElement("FlexiAttribute");
                            tranMetaRecordElem.appendChild(attrElem);
                            aAttr = GOWriter.doc.createAttribute("name");
                            aAttr.setValue(auxAttr.getName());
                            attrElem.setAttributeNode(aAttr);
                            bAttr = GOWriter.doc.createAttribute("value");
                            bAttr.setValue(auxAttr.getValue());
                            attrElem.setAttributeNode(bAttr);
                        }
                    }
                }
            }

        }


    }

    /**
     * Writes a regular_grid_3d with name, cell counts, cell sizes and origin. It then writes one
     * grid_property per property definition with name and type. Categorized properties add a
     * category child for each category, with its name and numeric value.
     */
    private static void writeGrid3D(Regular3DGrid r) {
        Element gridElem = GOWriter.doc.createElement("regular_grid_3d");
        GOWriter.theRoot.appendChild(gridElem);
        GOWriter.addAttribute("name", r.getName(), gridElem);
        GOWriter.addAttribute("nx", r.getNx() + "", gridElem);
        GOWriter.addAttribute("ny", r.getNy() + "", gridElem);
        GOWriter.addAttribute("nz", r.getNz() + "", gridElem);
        GOWriter.addAttribute("dx", r.getDx() + "", gridElem);
        GOWriter.addAttribute("dy", r.getDy() + "", gridElem);
        GOWriter.addAttribute("dz", r.getDz() + "", gridElem);
        GOWriter.addAttribute("xorig", r.getOrigin().getX() + "", gridElem);
        GOWriter.addAttribute("yorig", r.getOrigin().getY() + "", gridElem);
        GOWriter.addAttribute("zorig", r.getOrigin().getZ() + "", gridElem);

        if (r.hasProperties()) {
            Element propElem;

            // Properties are written in the iteration order of the grid's property map values.
            for (GridPropertyDefinition gpd : r.getProperties().values()) {
                propElem = GOWriter.doc.createElement("grid_property");
                gridElem.appendChild(propElem);
                GOWriter.addAttribute("name", gpd.getName(), propElem);
                GOWriter.addAttribute("type", gpd.getTypeAsString(), propElem);

                if (gpd instanceof CategorizedProperty) {
                    CategorizedProperty cp = (CategorizedProperty) gpd;
                    if (cp.hasCategories()) {
                        Element catElem;
                        for (GridPropertyCategory gpc : cp.getCategories()) {
                            catElem = GOWriter.doc.createElement("category");
                            propElem.appendChild(catElem);
                            GOWriter.addAttribute("name", gpc.getName(), catElem);
                            GOWriter.addAttribute("val", gpc.getCatValue() + "", catElem);
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes a LayerModel whose geometry comes from the master grid: origin x and y, row and
     * column counts, and cell size. It adds timebased=TRUE for time-based models, model
     * FlexiAttributes, and one Layer per layer.
     */
    private static void writeLayerModel(LayerModel o) {
        GridInfo gi = o.getMasterGrid();

        Element oElem = GOWriter.doc.createElement("LayerModel");
        GOWriter.theRoot.appendChild(oElem);

        Attr attrName = GOWriter.doc.createAttribute("name");
        attrName.setValue(o.getName());
        oElem.setAttributeNode(attrName);

        Attr attrX = GOWriter.doc.createAttribute("x");
        attrX.setValue(gi.getOrigin().getX() + "");
        oElem.setAttributeNode(attrX);

        Attr attrY = GOWriter.doc.createAttribute("y");
        attrY.setValue(gi.getOrigin().getY() + "");
        oElem.setAttributeNode(attrY);

        Attr attrRows = GOWriter.doc.createAttribute("rows");
        attrRows.setValue(gi.getRowCount() + "");
        oElem.setAttributeNode(attrRows);

        Attr attrCols = GOWriter.doc.createAttribute("cols");
        attrCols.setValue(gi.getColumnCount() + "");
        oElem.setAttributeNode(attrCols);

        Attr attrCell = GOWriter.doc.createAttribute("cellsize");
        attrCell.setValue(gi.getCellsize() + "");
        oElem.setAttributeNode(attrCell);
        
        if(o.isTimeBased()){
        Attr attrTime = GOWriter.doc.createAttribute("timebased");
        attrTime.setValue("TRUE");
        oElem.setAttributeNode(attrTime);            
        }

        // Model-level attributes are written unfiltered. The layer attributes below are filtered
        // on empty values.
        for (AuxiliaryAttribute auxAttr : o.getAuxiliaryAttributes().getAuxiliaryAttributes().values()) {
            Element attrElem = GOWriter.doc.createElement("FlexiAttribute");
            oElem.appendChild(attrElem);
            Attr aAttr = GOWriter.doc.createAttribute("name");
            aAttr.setValue(auxAttr.getName());
            attrElem.setAttributeNode(aAttr);
            Attr bAttr = GOWriter.doc.createAttribute("value");
            bAttr.setValue(auxAttr.getValue());
            attrElem.setAttributeNode(bAttr);

        }

        if (o.hasLayers()) {

            for (ModelLayer layer : o.getLayers()) {
                Element layerElem = GOWriter.doc.createElement("Layer");
                oElem.appendChild(layerElem);
                if (!layer.getAuxiliaryAttributes().isEmpty()) {

                    for (AuxiliaryAttribute auxAttr : layer.getAuxiliaryAttributes().getAuxiliaryAttributes().values()) {
                        if (auxAttr != null && auxAttr.getValue() != null && (auxAttr.getValueAsString().length() > 0)) {
                            Element attrElem = GOWriter.doc.createElement("FlexiAttribute");
                            layerElem.appendChild(attrElem);
                            Attr aAttr = GOWriter.doc.createAttribute("name");
                            aAttr.setValue(auxAttr.getName());
                            attrElem.setAttributeNode(aAttr);
                            Attr bAttr = GOWriter.doc.createAttribute("value");
                            bAttr.setValue(auxAttr.getValue());
                            attrElem.setAttributeNode(bAttr);
                        }
                    }
                }
                
                // A layer's time interval is stored as two extra FlexiAttributes, START_TIMESTAMP
                // and END_TIMESTAMP, after its own attributes. A layer attribute that already has
                // one of those names would therefore appear twice.
                if(layer.hasTimeInterval()){
                    TimeInterval t=layer.getTimeInterval();
                    Element attrElemA = GOWriter.doc.createElement("FlexiAttribute");
                    layerElem.appendChild(attrElemA);
                    Attr aAttr = GOWriter.doc.createAttribute("name");
                    aAttr.setValue("START_TIMESTAMP");
                    attrElemA.setAttributeNode(aAttr);
                    Attr bAttr = GOWriter.doc.createAttribute("value");
                    bAttr.setValue(t.getStart()+"");
                    attrElemA.setAttributeNode(bAttr);
                    
                    Element attrElemB = GOWriter.doc.createElement("FlexiAttribute");
                    layerElem.appendChild(attrElemB);
                    Attr cAttr = GOWriter.doc.createAttribute("name");
                    cAttr.setValue("END_TIMESTAMP");
                    attrElemB.setAttributeNode(cAttr);
                    Attr dAttr = GOWriter.doc.createAttribute("value");
                    dAttr.setValue(t.getEnd()+"");
                    attrElemB.setAttributeNode(dAttr);
                    
                }
                
                // Each input source becomes a LayerInput element holding that source's attributes,
                // unfiltered.
                if (layer.hasInputSources()) {
                    for (AuxiliaryAttributes inputAttrs : layer.getInputSources()) {
                        Element attrLayerInput = GOWriter.doc.createElement("LayerInput");
                        layerElem.appendChild(attrLayerInput);

                        for (AuxiliaryAttribute inputAttribute : inputAttrs.getAuxiliaryAttributes().values()) {
                            Element attrElem = GOWriter.doc.createElement("FlexiAttribute");
                            attrLayerInput.appendChild(attrElem);
                            Attr nAttr = GOWriter.doc.createAttribute("name");
                            nAttr.setValue(inputAttribute.getName());
                            attrElem.setAttributeNode(nAttr);
                            Attr vAttr = GOWriter.doc.createAttribute("value");
                            vAttr.setValue(inputAttribute.getValue());
                            attrElem.setAttributeNode(vAttr);
                        }
                    }
                }

            }
        }

    }

    /**
     * Writes a Site with PHASE elements, CSM_COMPONENT elements, CSM_LINKAGE elements for complete
     * linkages, and then each phase's network diagrams. Diagrams and phases refer to components by
     * handle.
     */
    private static void writeSiteAssessment(SiteAssessment site) {
        Element siteElem = GOWriter.doc.createElement("Site");
        Element rootElement = null;
        // As in writeBorehole, an existing last child of the root becomes the parent, and the root
        // is used only when it is empty.
        if (GOWriter.theRoot.hasChildNodes()) {
            rootElement = (Element) GOWriter.theRoot.getLastChild();
        } else {
            rootElement = GOWriter.theRoot;
        }
        rootElement.appendChild(siteElem);

        //<PHASE>
        //<ModelComponents><Component handle="dasdas"></Component></ModelComponents>
        //<COLOUR_SETTINGS/>
        //<STYLE_SETTINGS/>
        //</PHASE>
        if (site.hasPhases()) {
           
            for (Phase ph : site.getPhases()) {
                Element phaseElem = GOWriter.doc.createElement("PHASE");
                siteElem.appendChild(phaseElem);

                // add any model components if they exist
                if (ph.hasModelComponents()) {
                    // A phase lists its components by handle only. Their content is written once,
                    // later, as CSM_COMPONENT.
                    Element componentsElem = GOWriter.doc.createElement("ModelComponents");
                    phaseElem.appendChild(componentsElem);
                    Element handleElem;
                    Attr handleAttr;
                    for (String handle : ph.getModelComponentHandles()) {
                        handleElem = GOWriter.doc.createElement("Component");
                        componentsElem.appendChild(handleElem);
                        handleAttr = GOWriter.doc.createAttribute("handle");
                        handleAttr.setValue(handle);
                        handleElem.setAttributeNode(handleAttr);
                    }
                }

                // write colour settings
                Element csmElem = GOWriter.doc.createElement("COLOUR_SETTINGS");
                phaseElem.appendChild(csmElem);
                Element sourceElem;
                Attr attrColour;
                if (ph.getSourceColour() != null) {
                    sourceElem = GOWriter.doc.createElement("SOURCE");
                    csmElem.appendChild(sourceElem);
                    attrColour = GOWriter.doc.createAttribute("colour");
                    // Colours here are Color.getRGB, a signed packed ARGB integer, rather than the
                    // r,g,b text used by meshes. Opaque pure red, for example, gives -65536.
                    attrColour.setValue(ph.getSourceColour().getRGB() + "");
                    sourceElem.setAttributeNode(attrColour);
                }

                if (ph.getPathwayColour() != null) {
                    Element pathwayElem = GOWriter.doc.createElement("PATHWAY");
                    csmElem.appendChild(pathwayElem);
                    attrColour = GOWriter.doc.createAttribute("colour");
                    attrColour.setValue(ph.getPathwayColour().getRGB() + "");
                    pathwayElem.setAttributeNode(attrColour);
                }

                if (ph.getReceptorColour() != null) {
                    Element receptorElem = GOWriter.doc.createElement("RECEPTOR");
                    csmElem.appendChild(receptorElem);
                    attrColour = GOWriter.doc.createAttribute("colour");
                    attrColour.setValue(ph.getReceptorColour().getRGB() + "");
                    receptorElem.setAttributeNode(attrColour);
                }

                if (ph.getContaminantColour() != null) {
                    Element contaminantElem = GOWriter.doc.createElement("CONTAMINANT");
                    csmElem.appendChild(contaminantElem);
                    attrColour = GOWriter.doc.createAttribute("colour");
                    attrColour.setValue(ph.getContaminantColour().getRGB() + "");
                    contaminantElem.setAttributeNode(attrColour);
                }

                // write any style settings
                Element styleElem = GOWriter.doc.createElement("STYLE_SETTINGS");
                phaseElem.appendChild(styleElem);
                Element sourceStyleElem;
                Element receptorStyleElem;
                Element contaminantStyleElem;
                Element pathwayStyleElem;
                Element attrElem;
                Attr aAttr;
                Attr bAttr;
                if (ph.getSourceStyle() != null) {
                    sourceStyleElem = GOWriter.doc.createElement("SOURCE");
                    styleElem.appendChild(sourceStyleElem);
                    // write any flexitatts
                    if (!ph.getSourceStyle().getAuxiliaryAttributes().isEmpty()) {

                        for (AuxiliaryAttribute auxAttr : ph.getSourceStyle().getAuxiliaryAttributes().getAuxiliaryAttributes().values()) {
                            if (auxAttr != null && auxAttr.getValue() != null
                                    && (auxAttr.getValueAsString().length() > 0)) {
                                attrElem = GOWriter.doc.createElement("FlexiAttribute");
                                sourceStyleElem.appendChild(attrElem);
                                aAttr = GOWriter.doc.createAttribute("name");
                                aAttr.setValue(auxAttr.getName());
                                attrElem.setAttributeNode(aAttr);
                                bAttr = GOWriter.doc.createAttribute("value");
                                bAttr.setValue(auxAttr.getValue());
                                attrElem.setAttributeNode(bAttr);
                            }
                        }
                    }
                }

                if (ph.getReceptorStyle() != null) {
                    receptorStyleElem = GOWriter.doc.createElement("RECEPTOR");
                    styleElem.appendChild(receptorStyleElem);
                    // write any flexitatts
                    if (!ph.getReceptorStyle().getAuxiliaryAttributes().isEmpty()) {

                        for (AuxiliaryAttribute auxAttr : ph.getReceptorStyle().getAuxiliaryAttributes().getAuxiliaryAttributes().values()) {
                            if (auxAttr != null && auxAttr.getValue() != null
                                    && (auxAttr.getValueAsString().length() > 0)) {
                                attrElem = GOWriter.doc.createElement("FlexiAttribute");
                                receptorStyleElem.appendChild(attrElem);
                                aAttr = GOWriter.doc.createAttribute("name");
                                aAttr.setValue(auxAttr.getName());
                                attrElem.setAttributeNode(aAttr);
                                bAttr = GOWriter.doc.createAttribute("value");
                                bAttr.setValue(auxAttr.getValue());
                                attrElem.setAttributeNode(bAttr);
                            }
                        }
                    }

                }

                if (ph.getContaminantStyle() != null) {
                    contaminantStyleElem = GOWriter.doc.createElement("CONTAMINANT");
                    styleElem.appendChild(contaminantStyleElem);
                    // write any flexitatts
                    if (!ph.getContaminantStyle().getAuxiliaryAttributes().isEmpty()) {

                        for (AuxiliaryAttribute auxAttr : ph.getContaminantStyle().getAuxiliaryAttributes().getAuxiliaryAttributes().values()) {
                            if (auxAttr != null && auxAttr.getValue() != null
                                    && (auxAttr.getValueAsString().length() > 0)) {
                                attrElem = GOWriter.doc.createElement("FlexiAttribute");
                                contaminantStyleElem.appendChild(attrElem);
                                aAttr = GOWriter.doc.createAttribute("name");
                                aAttr.setValue(auxAttr.getName());
                                attrElem.setAttributeNode(aAttr);
                                bAttr = GOWriter.doc.createAttribute("value");
                                bAttr.setValue(auxAttr.getValue());
                                attrElem.setAttributeNode(bAttr);
                            }
                        }
                    }

                }

                if (ph.getPathwayStyle() != null) {
                    pathwayStyleElem = GOWriter.doc.createElement("PATHWAY");
                    styleElem.appendChild(pathwayStyleElem);
                    // write any flexitatts
                    if (!ph.getPathwayStyle().getAuxiliaryAttributes().isEmpty()) {

                        for (AuxiliaryAttribute auxAttr : ph.getPathwayStyle().getAuxiliaryAttributes().getAuxiliaryAttributes().values()) {
                            if (auxAttr != null && auxAttr.getValue() != null
                                    && (auxAttr.getValueAsString().length() > 0)) {
                                attrElem = GOWriter.doc.createElement("FlexiAttribute");
                                pathwayStyleElem.appendChild(attrElem);
                                aAttr = GOWriter.doc.createAttribute("name");
                                aAttr.setValue(auxAttr.getName());
                                attrElem.setAttributeNode(aAttr);
                                bAttr = GOWriter.doc.createAttribute("value");
                                bAttr.setValue(auxAttr.getValue());
                                attrElem.setAttributeNode(bAttr);
                            }
                        }
                    }
                }

                //Add any other phase flexiattribs
                if (!ph.getAuxiliaryAttributes().isEmpty()) {

                    // The phase's own attributes follow its settings children inside PHASE.
                    for (AuxiliaryAttribute auxAttr : ph.getAuxiliaryAttributes().getAuxiliaryAttributes().values()) {
                        if (auxAttr != null && auxAttr.getValue() != null
                                && (auxAttr.getValueAsString().length() > 0)) {
                            attrElem = GOWriter.doc.createElement("FlexiAttribute");
                            phaseElem.appendChild(attrElem);
                            aAttr = GOWriter.doc.createAttribute("name");
                            aAttr.setValue(auxAttr.getName());
                            attrElem.setAttributeNode(aAttr);
                            bAttr = GOWriter.doc.createAttribute("value");
                            bAttr.setValue(auxAttr.getValue());
                            attrElem.setAttributeNode(bAttr);
                        }
                    }
                }
            }
        }

        Element sourceElem;
        Attr typeAttr;
        Element attrElem;
        Attr aAttr;
        Attr bAttr;
        if (site.hasModelComponents()) {
            for (ModelComponent mc : site.getAllSiteComponents()) {
                sourceElem = GOWriter.doc.createElement("CSM_COMPONENT");
                siteElem.appendChild(sourceElem);

                typeAttr = GOWriter.doc.createAttribute("type");
                // The component type string comes from CSMManager and is keyed on the component's
                // class.
                typeAttr.setValue(CSMManager.getModelComponentTypeAsString(mc));
                sourceElem.setAttributeNode(typeAttr);

                if (!mc.getAuxiliaryAttributes().isEmpty()) {

                    for (AuxiliaryAttribute auxAttr : mc.getAuxiliaryAttributes().getAuxiliaryAttributes().values()) {
                        if (auxAttr != null && auxAttr.getValue() != null
                                && (auxAttr.getValueAsString().length() > 0)) {
                            attrElem = GOWriter.doc.createElement("FlexiAttribute");
                            sourceElem.appendChild(attrElem);
                            aAttr = GOWriter.doc.createAttribute("name");
                            aAttr.setValue(auxAttr.getName());
                            attrElem.setAttributeNode(aAttr);
                            bAttr = GOWriter.doc.createAttribute("value");
                            bAttr.setValue(auxAttr.getValue());
                            attrElem.setAttributeNode(bAttr);
                        }
                    }
                }
                //add any aquifer definitions
                if (mc instanceof Receptor) {

                    Receptor r = (Receptor) mc;
                    // Aquifer children are written only for receptors that are aquifers and have
                    // at least one rock code, with one Aquifer element per code.
                    if (r.isAquifer() && r.getAquiferRockCodes() != null && r.getAquiferRockCodes().size() > 0) {
                        for (String rockCode : r.getAquiferRockCodes()) {
                            Element aquiferElem = GOWriter.doc.createElement("Aquifer");
                            sourceElem.appendChild(aquiferElem);
                            Attr rockCodeAttr = GOWriter.doc.createAttribute("rockcode");
                            rockCodeAttr.setValue(rockCode);
                            aquiferElem.setAttributeNode(rockCodeAttr);
                        }

                    }
                }

            }

        }

        if (site.hasLinkages()) {
            for (Linkage link : site.getLinkages()) {
                // Incomplete linkages are skipped. Complete ones need both ends to be present,
                // because their handles are read without a guard.
                if (!link.isComplete()) {
                    continue;
                }
                sourceElem = GOWriter.doc.createElement("CSM_LINKAGE");
                siteElem.appendChild(sourceElem);

                ModelComponent from = link.getFrom();
                Attr fromAttr = GOWriter.doc.createAttribute("from");
                fromAttr.setValue(from.getHandle());
                sourceElem.setAttributeNode(fromAttr);
                ModelComponent to = link.getTo();
                Attr toAttr = GOWriter.doc.createAttribute("to");
                toAttr.setValue(to.getHandle());
                sourceElem.setAttributeNode(toAttr);

                // broken_reason is written only together with broken=TRUE.
                if (link.isBroken()) {
                    Attr brokenAttr = GOWriter.doc.createAttribute("broken");
                    brokenAttr.setValue("TRUE");
                    sourceElem.setAttributeNode(brokenAttr);
                    Attr brokenReasonAttr = GOWriter.doc.createAttribute("broken_reason");
                    brokenReasonAttr.setValue(link.getBrokenReason());
                    sourceElem.setAttributeNode(brokenReasonAttr);

                }
            }
        }

        // Phases are walked a second time, so all network diagrams follow the components and
        // linkages. Each diagram is a Site-level sibling tagged with its phase's name, not nested
        // in PHASE.
        if (site.hasPhases()) {
            for (Phase ph : site.getPhases()) {
                if (!ph.hasNetworkDiagrams()) {
                    continue;
                }

                for (NetworkDiagram nd : ph.getNetWorkDiagrams()) {
                    sourceElem = GOWriter.doc.createElement("NETWORK_DIAGRAM");
                    siteElem.appendChild(sourceElem);

                    Attr nameAttr = GOWriter.doc.createAttribute("name");
                    nameAttr.setValue(nd.getName());
                    sourceElem.setAttributeNode(nameAttr);
                    Attr diagramTypeAttr = GOWriter.doc.createAttribute("type");
                    diagramTypeAttr.setValue(nd.getDiagramType() + "");
                    sourceElem.setAttributeNode(diagramTypeAttr);

                    Attr phaseAttr = GOWriter.doc.createAttribute("phase");
                    phaseAttr.setValue(ph.getName());
                    sourceElem.setAttributeNode(phaseAttr);

                    Element componentElem;
                    Attr handleAttr;
                    Attr xAttr;
                    Attr yAttr;
                    Attr hAttr;
                    Attr wAttr;
                    Attr roundingAttr;
                    Attr manuallySizedAttr;
                    if (nd.hasComponentBoxes()) {
                        // Each component box records its component handle, position, size, corner
                        // rounding and whether it was sized manually.
                        for (ConnectedBox cb : nd.getComponentBoxes().values()) {

                            componentElem = GOWriter.doc.createElement("NETWORK_D_COMPONENT");
                            sourceElem.appendChild(componentElem);

                            ModelComponent mc = cb.getModelComponent();

                            handleAttr = GOWriter.doc.createAttribute("handle");
                            handleAttr.setValue(mc.getHandle());
                            componentElem.setAttributeNode(handleAttr);

                            xAttr = GOWriter.doc.createAttribute("x");
                            xAttr.setValue(cb.getX() + "");
                            componentElem.setAttributeNode(xAttr);

                            yAttr = GOWriter.doc.createAttribute("y");
                            yAttr.setValue(cb.getY() + "");
                            componentElem.setAttributeNode(yAttr);

                            hAttr = GOWriter.doc.createAttribute("h");
                            hAttr.setValue(cb.getHeight() + "");
                            componentElem.setAttributeNode(hAttr);

                            wAttr = GOWriter.doc.createAttribute("w");
                            wAttr.setValue(cb.getWidth() + "");
                            componentElem.setAttributeNode(wAttr);

                            roundingAttr = GOWriter.doc.createAttribute("rounding");
                            roundingAttr.setValue(cb.getArcHeight() + "");
                            componentElem.setAttributeNode(roundingAttr);
                            
                            manuallySizedAttr = GOWriter.doc.createAttribute("manually_sized");
                            manuallySizedAttr.setValue("false");
                            if (cb.isManuallySized()){
                                manuallySizedAttr.setValue("true");
                            }
                            componentElem.setAttributeNode(manuallySizedAttr);
                            
                            
                            
                            if (!cb.getAuxiliaryAttributes().isEmpty()) {

                                for (AuxiliaryAttribute auxAttr : cb.getAuxiliaryAttributes().getAuxiliaryAttributes().values()) {
                                    if (auxAttr != null && auxAttr.getValue() != null
                                            && (auxAttr.getValueAsString().length() > 0)) {
                                        attrElem = GOWriter.doc.createElement("FlexiAttribute");
                                        componentElem.appendChild(attrElem);
                                        aAttr = GOWriter.doc.createAttribute("name");
                                        aAttr.setValue(auxAttr.getName());
                                        attrElem.setAttributeNode(aAttr);
                                        bAttr = GOWriter.doc.createAttribute("value");
                                        bAttr.setValue(auxAttr.getValue());
                                        attrElem.setAttributeNode(bAttr);
                                    }
                                }
                            }

                            // Style and linkage colour are looked up by the box's component in the
                            // diagram's maps. A component missing from a map simply gets nothing
                            // from it.
                            if (nd.getStyleMap().containsKey(mc)) {
                                StyleCarrier sc = nd.getStyleMap().get(mc);
                                if (!sc.getAuxiliaryAttributes().isEmpty()) {

                                    for (AuxiliaryAttribute auxAttr : sc.getAuxiliaryAttributes().getAuxiliaryAttributes().values()) {
                                        if (auxAttr != null && auxAttr.getValue() != null
                                                && (auxAttr.getValueAsString().length() > 0)) {
                                            attrElem = GOWriter.doc.createElement("FlexiAttribute");
                                            componentElem.appendChild(attrElem);
                                            aAttr = GOWriter.doc.createAttribute("name");
                                            aAttr.setValue(auxAttr.getName());
                                            attrElem.setAttributeNode(aAttr);
                                            bAttr = GOWriter.doc.createAttribute("value");
                                            bAttr.setValue(auxAttr.getValue());
                                            attrElem.setAttributeNode(bAttr);
                                        }
                                    }
                                }
                            }

                            if (nd.getColourMap().containsKey(mc)) {
                                Color c = nd.getColourMap().get(mc);
                                Attr colourAttr = GOWriter.doc.createAttribute("linkage_colour");
                                colourAttr.setValue(c.getRGB() + "");
                                componentElem.setAttributeNode(colourAttr);

                            }

                            if (cb.getInList() != null && cb.getInList().size() > 0) {
                                Element inComponentElem;
                                Attr inHandleAttr;
                                for (ModelComponent inComponent : cb.getInList()) {
                                    // Self-references are skipped by a case-insensitive handle
                                    // match, so a component in its own in or out list is not
                                    // written as its own neighbour.
                                    if (inComponent.getHandle().equalsIgnoreCase(cb.getModelComponent().getHandle())) {
                                        continue;
                                    }
                                    inComponentElem = GOWriter.doc.createElement("IN_COMPONENT");
                                    componentElem.appendChild(inComponentElem);
                                    inHandleAttr = GOWriter.doc.createAttribute("handle");
                                    inHandleAttr.setValue(inComponent.getHandle());
                                    inComponentElem.setAttributeNode(inHandleAttr);
                                }
                            }

                            if (cb.getOutList() != null && cb.getOutList().size() > 0) {
                                Element outComponentElem;
                                Attr outHandleAttr;
                                for (ModelComponent outComponent : cb.getOutList()) {
                                    if (outComponent.getHandle().equalsIgnoreCase(cb.getModelComponent().getHandle())) {
                                        continue;
                                    }
                                    outComponentElem = GOWriter.doc.createElement("OUT_COMPONENT");
                                    componentElem.appendChild(outComponentElem);
                                    outHandleAttr = GOWriter.doc.createAttribute("handle");
                                    outHandleAttr.setValue(outComponent.getHandle());
                                    outComponentElem.setAttributeNode(outHandleAttr);
                                }
                            }

                        }

                        // Hidden components and labels are written only inside diagrams that have
                        // component boxes.
                        if (nd.hasHiddenComponents()) {
                            for (ModelComponent mc : nd.getHiddenComponents()) {
                                Element hiddenComponentElem = GOWriter.doc.createElement("HIDDEN_COMPONENT");
                                sourceElem.appendChild(hiddenComponentElem);
                                handleAttr = GOWriter.doc.createAttribute("handle");
                                handleAttr.setValue(mc.getHandle());
                                hiddenComponentElem.setAttributeNode(handleAttr);

                            }

                        }

                        if (nd.hasLabels()) {

                            for (uk.ac.draviren.squirrel.api.sitemodel.Label l : nd.getLabels()) {
                                Element labelElem = GOWriter.doc.createElement("NETWORK_D_LABEL");
                                sourceElem.appendChild(labelElem);

                                Attr textAttr = GOWriter.doc.createAttribute("text");
                                textAttr.setValue(l.getText());
                                labelElem.setAttributeNode(textAttr);

                                xAttr = GOWriter.doc.createAttribute("x");
                                xAttr.setValue(l.getX() + "");
                                labelElem.setAttributeNode(xAttr);

                                yAttr = GOWriter.doc.createAttribute("y");
                                yAttr.setValue(l.getY() + "");
                                labelElem.setAttributeNode(yAttr);

                                hAttr = GOWriter.doc.createAttribute("h");
                                hAttr.setValue(l.getH() + "");
                                labelElem.setAttributeNode(hAttr);

                                wAttr = GOWriter.doc.createAttribute("w");
                                wAttr.setValue(l.getW() + "");
                                labelElem.setAttributeNode(wAttr);

                                // Arrow coordinates are written only when both are numbers. If
                                // either is NaN, both are omitted.
                                if (!Double.isNaN(l.getArrowX()) && !Double.isNaN(l.getArrowY())) {
                                    Attr arrowXAttr = GOWriter.doc.createAttribute("arrowx");
                                    arrowXAttr.setValue(l.getArrowX() + "");
                                    labelElem.setAttributeNode(arrowXAttr);

                                    Attr arrowYAttr = GOWriter.doc.createAttribute("arrowy");
                                    arrowYAttr.setValue(l.getArrowY() + "");
                                    labelElem.setAttributeNode(arrowYAttr);

                                }
                            }
                        }
                    }
             
                // Diagram-level attributes are written whether or not the diagram has component
                // boxes.
                if (!nd.getAuxiliaryAttributes().isEmpty()) {

                                for (AuxiliaryAttribute auxAttr : nd.getAuxiliaryAttributes().getAuxiliaryAttributes().values()) {
                                    if (auxAttr != null && auxAttr.getValue() != null
                                            && (auxAttr.getValueAsString().length() > 0)) {
                                        attrElem = GOWriter.doc.createElement("FlexiAttribute");
                                        sourceElem.appendChild(attrElem);
                                        aAttr = GOWriter.doc.createAttribute("name");
                                        aAttr.setValue(auxAttr.getName());
                                        attrElem.setAttributeNode(aAttr);
                                        bAttr = GOWriter.doc.createAttribute("value");
                                        bAttr.setValue(auxAttr.getValue());
                                        attrElem.setAttributeNode(bAttr);
                                    }
                                }
                            } 

                } 
            }
        }

    }

    /**
     * Writes a MapWindowConfiguration with name, view centre, pixel-to-metre ratio, optional
     * canvas colour, filtered FlexiAttributes and one WindowLayer per layer.
     */
    private static void writeSessionConfiguration(MapWindowConfiguration mwc) {
        
        Element mapWindowConfigurationElem = GOWriter.doc.createElement("MapWindowConfiguration");
        GOWriter.theRoot.appendChild(mapWindowConfigurationElem);

        Attr nameAttr = GOWriter.doc.createAttribute("name");
        nameAttr.setValue(mwc.getName());
        mapWindowConfigurationElem.setAttributeNode(nameAttr);

        Attr centrePointXAttr = GOWriter.doc.createAttribute("centrepointx");
        centrePointXAttr.setValue(mwc.getCentrePoint().getX() + "");
        mapWindowConfigurationElem.setAttributeNode(centrePointXAttr);

        Attr centrePointYAttr = GOWriter.doc.createAttribute("centrepointy");
        centrePointYAttr.setValue(mwc.getCentrePoint().getY() + "");
        mapWindowConfigurationElem.setAttributeNode(centrePointYAttr);

        Attr pixelMetreRatioAttr = GOWriter.doc.createAttribute("pixelmetreratio");
        pixelMetreRatioAttr.setValue(mwc.getPixelMetreRatio() + "");
        mapWindowConfigurationElem.setAttributeNode(pixelMetreRatioAttr);

        // A null or white canvas writes no canvasColour. Any other colour is stored as its packed
        // RGB integer.
        if (mwc.getCanvasColour() != null && !mwc.getCanvasColour().equals(Color.WHITE)) {
            Attr colourAttr = GOWriter.doc.createAttribute("canvasColour");
            colourAttr.setValue(mwc.getCanvasColour().getRGB() + "");
            mapWindowConfigurationElem.setAttributeNode(colourAttr);
        }

        if (!mwc.getAuxiliaryAttributes().isEmpty()) {

            for (AuxiliaryAttribute auxAttr : mwc.getAuxiliaryAttributes().getAuxiliaryAttributes().values()) {
                if (auxAttr != null && auxAttr.getValue() != null
                        && (auxAttr.getValueAsString().length() > 0)) {
                    Element attrElem = GOWriter.doc.createElement("FlexiAttribute");
                    mapWindowConfigurationElem.appendChild(attrElem);
                    Attr aAttr = GOWriter.doc.createAttribute("name");
                    aAttr.setValue(auxAttr.getName());
                    attrElem.setAttributeNode(aAttr);
                    Attr bAttr = GOWriter.doc.createAttribute("value");
                    bAttr.setValue(auxAttr.getValue());
                    attrElem.setAttributeNode(bAttr);
                }
            }
        }

        if (mwc.hasLayers()) {
            for (WindowLayer wl : mwc.getLayers()) {
                // Each layer name is printed to standard output as it is written.
                System.out.println("Writing layer:" + wl.getName());
                Element windowLayerElem = GOWriter.doc.createElement("WindowLayer");
                mapWindowConfigurationElem.appendChild(windowLayerElem);

                Attr layerLabelAttr = GOWriter.doc.createAttribute("name");
                layerLabelAttr.setValue(wl.getName());
                windowLayerElem.setAttributeNode(layerLabelAttr);

                if (!wl.getAuxiliaryAttributes().isEmpty()) {

                    for (AuxiliaryAttribute auxAttr : wl.getAuxiliaryAttributes().getAuxiliaryAttributes().values()) {
                        if (auxAttr != null && auxAttr.getValue() != null
                                && (auxAttr.getValueAsString().length() > 0)) {
                            Element attrElem = GOWriter.doc.createElement("FlexiAttribute");
                            windowLayerElem.appendChild(attrElem);
                            Attr aAttr = GOWriter.doc.createAttribute("name");
                            aAttr.setValue(auxAttr.getName());
                            attrElem.setAttributeNode(aAttr);
                            Attr bAttr = GOWriter.doc.createAttribute("value");
                            bAttr.setValue(auxAttr.getValue());
                            attrElem.setAttributeNode(bAttr);
                        }
                    }

                }

            }
        }

    }

    /**
     * Writes a SectionWindowConfiguration with name, optional non-white canvas colour, vertical
     * exaggeration, filtered FlexiAttributes and one ProfileWindowLayer per layer.
     */
    private static void writeSessionConfiguration(SectionWindowConfiguration swc) {
        Element sectionWindowConfigurationElem = GOWriter.doc.createElement("SectionWindowConfiguration");
        GOWriter.theRoot.appendChild(sectionWindowConfigurationElem);
        Attr nameAttr = GOWriter.doc.createAttribute("name");
        nameAttr.setValue(swc.getName());
        sectionWindowConfigurationElem.setAttributeNode(nameAttr);

        if (swc.getCanvasColour() != null && !swc.getCanvasColour().equals(Color.WHITE)) {
            Attr colourAttr = GOWriter.doc.createAttribute("canvasColour");
            colourAttr.setValue(swc.getCanvasColour().getRGB() + "");
            sectionWindowConfigurationElem.setAttributeNode(colourAttr);
        }

        // A vertical exaggeration of 0 is replaced by 1 on the configuration object itself, so
        // writing changes the caller's object. Other values, including negatives, are written
        // unchanged.
        if (swc.getVerticalExag() == 0) {
            swc.setVerticalExag(1);
        }

        Attr vertExagAttr = GOWriter.doc.createAttribute("verticalexaggeration");
        vertExagAttr.setValue(swc.getVerticalExag() + "");
        sectionWindowConfigurationElem.setAttributeNode(vertExagAttr);

        if (!swc.getAuxiliaryAttributes().isEmpty()) {

            for (AuxiliaryAttribute auxAttr : swc.getAuxiliaryAttributes().getAuxiliaryAttributes().values()) {
                if (auxAttr != null && auxAttr.getValue() != null
                        && (auxAttr.getValueAsString().length() > 0)) {
                    Element attrElem = GOWriter.doc.createElement("FlexiAttribute");
                    sectionWindowConfigurationElem.appendChild(attrElem);
                    Attr aAttr = GOWriter.doc.createAttribute("name");
                    aAttr.setValue(auxAttr.getName());
                    attrElem.setAttributeNode(aAttr);
                    Attr bAttr = GOWriter.doc.createAttribute("value");
                    bAttr.setValue(auxAttr.getValue());
                    attrElem.setAttributeNode(bAttr);
                }
            }
        }

        if (swc.hasLayers()) {
            for (ProfileWindowLayer wl : swc.getLayers()) {
                System.out.println("Writing layer:" + wl.getName());
                Element windowLayerElem = GOWriter.doc.createElement("ProfileWindowLayer");
                sectionWindowConfigurationElem.appendChild(windowLayerElem);

                Attr layerLabelAttr = GOWriter.doc.createAttribute("name");
                layerLabelAttr.setValue(wl.getName());
                windowLayerElem.setAttributeNode(layerLabelAttr);

                if (!wl.getAuxiliaryAttributes().isEmpty()) {

                    for (AuxiliaryAttribute auxAttr : wl.getAuxiliaryAttributes().getAuxiliaryAttributes().values()) {
                        if (auxAttr != null && auxAttr.getValue() != null
                                && (auxAttr.getValueAsString().length() > 0)) {
                            Element attrElem = GOWriter.doc.createElement("FlexiAttribute");
                            windowLayerElem.appendChild(attrElem);
                            Attr aAttr = GOWriter.doc.createAttribute("name");
                            aAttr.setValue(auxAttr.getName());
                            attrElem.setAttributeNode(aAttr);
                            Attr bAttr = GOWriter.doc.createAttribute("value");
                            bAttr.setValue(auxAttr.getValue());
                            attrElem.setAttributeNode(bAttr);
                        }
                    }
                }
            }
        }

    }

    /**
     * Writes only a name and the filtered FlexiAttributes for the 3D window; all of its settings
     * travel as attributes.
     */
    private static void writeSessionConfiguration(ThreeDeeWindowConfiguration twc) {
        Element threeDeeWindowConfigurationElem = GOWriter.doc.createElement("threedeewindowconfiguration");
        GOWriter.theRoot.appendChild(threeDeeWindowConfigurationElem);

        Attr nameAttr = GOWriter.doc.createAttribute("name");
        nameAttr.setValue(twc.getName());
        threeDeeWindowConfigurationElem.setAttributeNode(nameAttr);

        if (!twc.getAuxiliaryAttributes().isEmpty()) {

            for (AuxiliaryAttribute auxAttr : twc.getAuxiliaryAttributes().getAuxiliaryAttributes().values()) {

                if (auxAttr != null && auxAttr.getValue() != null
                        && (auxAttr.getValueAsString().length() > 0)) {
                    Element attrElem = GOWriter.doc.createElement("FlexiAttribute");
                    threeDeeWindowConfigurationElem.appendChild(attrElem);
                    Attr aAttr = GOWriter.doc.createAttribute("name");
                    aAttr.setValue(auxAttr.getName());
                    attrElem.setAttributeNode(aAttr);
                    Attr bAttr = GOWriter.doc.createAttribute("value");
                    bAttr.setValue(auxAttr.getValue());
                    attrElem.setAttributeNode(bAttr);
                }
            }
        }

    }

    /**
     * Has the same shape as the 3D window writer, but emits a logwindowconfiguration element.
     */
    private static void writeSessionConfiguration(LogWindowConfiguration lwc) {
        Element threeDeeWindowConfigurationElem = GOWriter.doc.createElement("logwindowconfiguration");
        GOWriter.theRoot.appendChild(threeDeeWindowConfigurationElem);

        Attr nameAttr = GOWriter.doc.createAttribute("name");
        nameAttr.setValue(lwc.getName());
        threeDeeWindowConfigurationElem.setAttributeNode(nameAttr);

        if (!lwc.getAuxiliaryAttributes().isEmpty()) {

            for (AuxiliaryAttribute auxAttr : lwc.getAuxiliaryAttributes().getAuxiliaryAttributes().values()) {

                if (auxAttr != null && auxAttr.getValue() != null
                        && (auxAttr.getValueAsString().length() > 0)) {
                    Element attrElem = GOWriter.doc.createElement("FlexiAttribute");
                    threeDeeWindowConfigurationElem.appendChild(attrElem);
                    Attr aAttr = GOWriter.doc.createAttribute("name");
                    aAttr.setValue(auxAttr.getName());
                    attrElem.setAttributeNode(aAttr);
                    Attr bAttr = GOWriter.doc.createAttribute("value");
                    bAttr.setValue(auxAttr.getValue());
                    attrElem.setAttributeNode(bAttr);
                }
            }
        }

    }

    /**
     * Write out a set of attributes
     *
     * @param attrs attributes to write
     */
    public static void writeAttributes(AuxiliaryAttributes attrs) {
        // Public entry point outside the write dispatch. A null set adds nothing, but it still
        // needs a document from open.
        if (attrs == null) {
            return;
        }

        // Appends an Attributes element directly to the root, alongside any objects already
        // written.
        Element attrsElem = GOWriter.doc.createElement("Attributes");
        GOWriter.theRoot.appendChild(attrsElem);

        Element attrElem;
        Attr value;
        for (AuxiliaryAttribute attr : attrs.getAuxiliaryAttributes().values()) {
            attrElem = GOWriter.doc.createElement("Attribute");
            attrsElem.appendChild(attrElem);

            // Each Attribute element carries one XML attribute named after the auxiliary
            // attribute. A name DEPTH with value 12 gives an Attribute element with DEPTH="12". A
            // name that is not a legal XML name makes createAttribute throw a DOMException.
            value = GOWriter.doc.createAttribute(attr.getName());
            value.setValue(attr.getValue());
            attrElem.setAttributeNode(value);
        }
    }

    /**
     * Creates and sets one attribute on an element. writeGrid3D uses it for all its attributes.
     */
    private static void addAttribute(String name, String value, Element parent) {
        Attr attr = GOWriter.doc.createAttribute(name);
        attr.setValue(value);
        parent.setAttributeNode(attr);
    }

    /**
     * Writes layer schemes as tab-separated text, not XML, and never touches doc, so it needs no
     * open or close. Each scheme starts with a SCHEME:name line, followed by one line per entry.
     */
    public static void writeLayerSchemes(Collection<LayerScheme> schemes, String path) throws IOException {
        // A null collection or path returns before the file is opened, so no file is created or
        // truncated.
        if (schemes == null || path == null) {
            return;
        }
        // FileWriter creates the file or truncates an existing one as soon as it is constructed,
        // before any scheme is written.
        FileWriter filew = new FileWriter(path);
        BufferedWriter buffw = new BufferedWriter(filew);
        try {
        String entryStr;
        Color c;
        for (LayerScheme scheme : schemes) {
            buffw.write("SCHEME:" + scheme.getName() + GOWriter.nl);
            if (scheme.hasEntries()) {
                for (LayerEntry entry : scheme.getEntries()) {
                    entryStr = entry.getCode();
                    // Colour columns are added only when the entry has a colour, and the ornament
                    // only after a colour. An entry with an ornament but no colour writes its code
                    // alone. Code SAND with colour 200, 180, 90 and ornament dots gives those five
                    // fields separated by tabs.
                    if (entry.hasColour()) {
                        c = entry.getColour();
                        entryStr += "\t" + c.getRed() + "\t" + c.getGreen() + "\t" + c.getBlue();
                        if (entry.hasOrnament()) {
                            entryStr += "\t" + entry.getOrnament();
                        }
                    }
                    // Lines end with the platform's line separator, read once from system
                    // properties into nl.
                    buffw.write(entryStr + GOWriter.nl);
                }
            }
        }
        buffw.flush();
        } finally {
        // Closing in finally releases the file even when a write fails, and the IOException still
        // reaches the caller.
        buffw.close();
        }
    }

}
