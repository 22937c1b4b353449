/*
 * Builds a new JLabel for each node of a Swing data tree, choosing its icon, text, tooltip, font
 * and colours from what the node holds. getTreeCellRendererComponent tests the node's user object
 * against a fixed, ordered chain of types. When none matches, it compares the node text with known
 * folder names, and as a last resort it shows the plain node text. Text for stored geological
 * objects comes from populateObjectInfoString and its status helpers, borehole marker text from
 * setLabelTextForBoreholeMarkerAttribution and buildSampleInfoForLabel, and icons from static
 * images loaded by the constructor or from small images painted on demand. Rock colours, selection
 * state, dictionaries and session modes are read from SessionWorkspace and related session classes
 * at paint time, so each repaint shows their current state.
 */
package ogms.uicomponents;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import ogms.api.chaffinch.Grid2DDataObject;
import ogms.api.chaffinch.GridMetadata;
import ogms.api.grid.GridPropertyCategory;
import ogms.api.grid.GridPropertyDefinition;
import ogms.api.grid.Regular3DGrid;
import ogms.api.image.GenericImage;
import ogms.api.image.GeoregisteredImage;
import ogms.api.reference.Dictionary;
import ogms.api.reference.DictionaryEntry;
import ogms.api.stratigraphy.RockCodeLibrary;
import ogms.api.stratigraphy.RockCodeTexture;
import ogms.api.stratigraphy.StratColumnNode;
import ogms.context.PhysicalPropertyKeyedGrouping;
import ogms.context.SessionWorkspace;
import ogms.io.DatabaseHandler;
import ogms.net.wms.WebMapService;
import ogms.net.wms.WebMapServiceLayer;
import ogms.porcupine.PorcupineSession;
import ogms.porcupine.rockheadtools.RockheadBoreholeAlterationRecord;
import ogms.porcupine.rockheadtools.RockheadFilters;
import ogms.porcupine.rockheadtools.RockheadSession;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.annotations.AnnotationCollection;
import uk.ac.draviren.squirrel.api.cultural.Place;
import uk.ac.draviren.squirrel.api.cultural.Postcode;
import uk.ac.draviren.squirrel.api.geologicalobjects.AtomicGeologicalObject;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeGeometry;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeMarker;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholePick;
import uk.ac.draviren.squirrel.api.geologicalobjects.Contour;
import uk.ac.draviren.squirrel.api.geologicalobjects.ContourMap;
import uk.ac.draviren.squirrel.api.geologicalobjects.Cropline;
import uk.ac.draviren.squirrel.api.geologicalobjects.CroplineGroup;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.DownholeInSituMeasurement;
import uk.ac.draviren.squirrel.api.geologicalobjects.FaultStick;
import uk.ac.draviren.squirrel.api.geologicalobjects.FaultStickHorizonInstance;
import uk.ac.draviren.squirrel.api.geologicalobjects.FaultStickHorizonProperties;
import uk.ac.draviren.squirrel.api.geologicalobjects.FaultStickProperties;
import uk.ac.draviren.squirrel.api.geologicalobjects.GeologicalObject;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.MappedFault;
import uk.ac.draviren.squirrel.api.geologicalobjects.PickBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.ProfilePointValues;
import uk.ac.draviren.squirrel.api.geologicalobjects.Unconformity;
import uk.ac.draviren.squirrel.api.geometry.CompoundMapShapePolygon;
import uk.ac.draviren.squirrel.api.geometry.MapPoint;
import uk.ac.draviren.squirrel.api.geometry.MapPointLayer;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.MapShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.MultiMapShapePolygon;
import uk.ac.draviren.squirrel.api.geometry.ProfileShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.ShapeGroup;
import uk.ac.draviren.squirrel.api.geometry.SpatialCoverage;
import uk.ac.draviren.squirrel.api.geometry.TriangleMesh;
import uk.ac.draviren.squirrel.api.geometry.Vertex3d;
import uk.ac.draviren.squirrel.api.io.ags.Sample;
import uk.ac.draviren.squirrel.api.io.ags.TestReading;
import uk.ac.draviren.squirrel.api.io.ags.TestResult;
import uk.ac.draviren.squirrel.api.io.resources.FileResource;
import uk.ac.draviren.squirrel.api.io.resources.FileSet;
import uk.ac.draviren.squirrel.api.io.resources.FileSetManager;
import uk.ac.draviren.squirrel.api.io.shapefile.ShapeType;
import uk.ac.draviren.squirrel.api.metadata.AtomicDatastoreTransaction;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.CheckoutInfo;
import uk.ac.draviren.squirrel.api.metadata.Feature;
import uk.ac.draviren.squirrel.api.metadata.IdentityAttribute;
import uk.ac.draviren.squirrel.api.metadata.LabSampleBasedAttribute;
import uk.ac.draviren.squirrel.api.metadata.MetadataEntry;
import uk.ac.draviren.squirrel.api.metadata.MetadataRecord;
import uk.ac.draviren.squirrel.api.metadata.SideAttribute;
import uk.ac.draviren.squirrel.api.metadata.approvals.Approval;
import uk.ac.draviren.squirrel.api.metadata.references.BGSAccession;
import uk.ac.draviren.squirrel.api.metadata.references.BasicReference;
import uk.ac.draviren.squirrel.api.model.LayerModel;
import uk.ac.draviren.squirrel.api.model.Model;
import uk.ac.draviren.squirrel.api.model.ModelLayer;
import uk.ac.draviren.squirrel.api.porcupine.LayoutConfig;
import uk.ac.draviren.squirrel.api.porcupine.RendererDefinition;
import uk.ac.draviren.squirrel.api.porcupine.Template;
import uk.ac.draviren.squirrel.api.porcupine.TemplateField;
import uk.ac.draviren.squirrel.api.porcupine.TemplateFooter;
import uk.ac.draviren.squirrel.api.porcupine.TemplateHeader;
import uk.ac.draviren.squirrel.api.porcupine.TrackDefinition;
import uk.ac.draviren.squirrel.api.porcupine.TrackDefinitionObject;
import uk.ac.draviren.squirrel.api.porcupine.TrackRendererDefinition;
import uk.ac.draviren.squirrel.api.porcupine.TrackStyle;
import uk.ac.draviren.squirrel.api.properties.PhysicalConstant;
import uk.ac.draviren.squirrel.api.properties.PhysicalPropertyMeasurement;
import uk.ac.draviren.squirrel.api.sitemodel.CSMManager;
import uk.ac.draviren.squirrel.api.sitemodel.Contaminant;
import uk.ac.draviren.squirrel.api.sitemodel.Linkage;
import uk.ac.draviren.squirrel.api.sitemodel.ModelComponent;
import uk.ac.draviren.squirrel.api.sitemodel.NetworkDiagram;
import uk.ac.draviren.squirrel.api.sitemodel.Pathway;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;
import uk.ac.draviren.squirrel.api.sitemodel.Receptor;
import uk.ac.draviren.squirrel.api.sitemodel.Source;
import uk.ac.draviren.squirrel.api.tabular.Table;
import uk.ac.draviren.squirrel.api.tabular.TableManager;
import uk.ac.draviren.squirrel.api.util.time.TimeInterval;
import uk.ac.draviren.squirrel.api.util.time.TimeKeeper;

/**
 * Renderer for OGMS data tree, renders item information based on the object
 * type.
 */
public class TreeLabelRenderer extends DefaultTreeCellRenderer {
	private static final long serialVersionUID = 1L;
	/**
	 * The icon images are static, so every renderer instance shares them. The constructor loads
	 * each one only while its field is still null, so the image resources are read when the first
	 * renderer is built and later instances reuse them.
	 */
	private static ImageIcon sectionIcon = null;
	private static ImageIcon sectionIconDB = null;
	private static ImageIcon sectionIconDBMOD = null;
	private static ImageIcon croplineIcon = null;
	private static ImageIcon geologicalObjectsIcon = null;
	private static ImageIcon loadLibraryIcon = null;
	private static ImageIcon boreholeDatasetIcon = null;
	private static ImageIcon boreholeDatasetIconDB = null;
	private static ImageIcon boreholeIcon = null;
	private static ImageIcon boreholesWaterIcon = null;
	private static ImageIcon generalLocaIcon = null;
	private static ImageIcon faultIcon = null;
	private static ImageIcon faultSubsurfaceIcon = null;
	private static ImageIcon faultStickIcon = null;
	private static ImageIcon foldIcon = null;
	private static ImageIcon dipStrikeIcon = null;
	private static ImageIcon structureContourIcon = null;
	private static ImageIcon propertiesMeasurementsIcon = null;
	private static ImageIcon inSituIcon = null;
	private static ImageIcon geotechIcon = null;
	private static ImageIcon modelledObjectIcon = null;
	private static ImageIcon workspaceIcon = null;
	private static ImageIcon referenceObjectsIcon = null;

	private static ImageIcon stratColumnIcon = null;
	private static ImageIcon gridIcon = null;
	private static ImageIcon wmsIcon = null;
	private static ImageIcon grid2DIcon = null;
	private static ImageIcon grid3DIcon = null;
	private static ImageIcon grid3DTimeIcon = null;
	private static ImageIcon geodeIcon = null;
	private static ImageIcon geologyIcon = null;
	private static ImageIcon filingCabinetIcon = null;
	private static ImageIcon tinIcon = null;
	private static ImageIcon postboxIcon = null;
	private static ImageIcon shapesIcon = null;
	private static ImageIcon coverageIcon = null;
	private static ImageIcon pointsIcon = null;
	private static ImageIcon intervalIcon = null;
	private static ImageIcon modifiedLogIcon = null;
	private static ImageIcon pickIcon = null;
	private static ImageIcon markerIcon = null;
	private static ImageIcon dicIcon = null;
	private static ImageIcon dicsIcon = null;
	private static ImageIcon curveIcon = null;
	private static ImageIcon imagesIcon = null;
	private static ImageIcon placesIcon = null;
	private static ImageIcon featureIcon = null;
	private static ImageIcon metadataNotesIcon = null;
	private static ImageIcon defaultReferenceIcon = null;
	private static ImageIcon model3DIcon = null;
	private static ImageIcon mapRefIcon = null;
	private static ImageIcon stackIcon = null;
	private static ImageIcon datasetIcon = null;
	private static ImageIcon templateIcon = null;
	private static ImageIcon headerIcon = null;
	private static ImageIcon footerIcon = null;
	private static ImageIcon logpanelIcon = null;
	private static ImageIcon rendererIcon = null;
	private static ImageIcon gridTickIcon = null;
	private static ImageIcon gridCrossIcon = null;
	private static ImageIcon ucIcon = null;
	private static ImageIcon attributesIcon = null;
	private static ImageIcon testResultIcon = null;
	private static ImageIcon layerModelIcon = null;
	private static ImageIcon transectsIcon = null;
	private static ImageIcon timestepIcon = null;
	private static ImageIcon timestampIcon = null;
	private static ImageIcon folderIcon = null;
	private static ImageIcon leakingBarrelIcon = null;
	private static ImageIcon pathwayIcon = null;
	private static ImageIcon receptorIcon = null;
	private static ImageIcon siteIcon=null;
	private static ImageIcon networkDiagramIcon=null;
	private static ImageIcon phasesIcon=null;
	private static ImageIcon zonesIcon=null;
	private static ImageIcon fileIcon=null;
	private static ImageIcon layerModelsIcon=null;
	private static ImageIcon cubeModelsIcon=null;
	private static ImageIcon locaIcon=null;
	private static ImageIcon bgsIcon=null;
	private static ImageIcon picklistIcon=null;
	private static ImageIcon annotationsIcon=null;
	private static ImageIcon linkageIcon=null;
	private static ImageIcon tickIcon=null;
	// ======================================================================//
	private static final DecimalFormat dp2Format = new DecimalFormat("0.00");
	/**
	 * Approval times in getApprovedStatus are shown as hour:minute, then "on", then
	 * day-month-year. dateFormat2 below puts the day first with "at" before the time and is used
	 * for metadata entry creation times. Both instances are shared by every render.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm 'on' dd-MM-yyyy");
	private static final SimpleDateFormat dateFormat2 = new SimpleDateFormat("dd-MM-yyyy 'at' HH:mm");
	// GUI
	private Font standardFont = (new JLabel("a")).getFont();
	private Font boldFont = new Font(standardFont.getFontName(), Font.BOLD, standardFont.getSize());
	/**
	 * Default row colours. selectedBG fills selected rows, colourBG fills the others, and
	 * colourForeground is the starting text colour. Each call builds a new label, so changes
	 * through the setters below show on the next paint of each row.
	 */
	private Color selectedBG = new Color(236, 243, 247);
	private Color colourBG = Color.WHITE;
	private Color colourForeground = Color.BLACK;
	// for icon fast-access
	private CubicCurve2D croplineCurveIcon;
	private GeneralPath sideSeedIcon;
	// For renderer icons
	private HashMap<String, ImageIcon> rendererIcons;

	/**
	 * Constructor, load icons
	 */
	public TreeLabelRenderer() {
		// Each icon is loaded only if its static field is still null, so only the first renderer
		// reads the image files. Several fields point at the same image file, so they look
		// identical in the tree: the two dictionary icons use one file, and the geological-objects
		// and reference-objects folders use another.
		if (linkageIcon == null)
			linkageIcon = new ImageIcon(ResourceLoader.getInstance().getImage("linkage.gif"));
		if (annotationsIcon == null)
			annotationsIcon = new ImageIcon(ResourceLoader.getInstance().getImage("label.gif"));
		if (networkDiagramIcon == null)
			networkDiagramIcon = new ImageIcon(ResourceLoader.getInstance().getImage("networkDiagram.gif"));
		if (picklistIcon == null)
			picklistIcon = new ImageIcon(ResourceLoader.getInstance().getImage("picklist.gif"));
		if (bgsIcon == null)
			bgsIcon = new ImageIcon(ResourceLoader.getInstance().getImage("bgs.gif"));
		if (locaIcon == null)
			locaIcon = new ImageIcon(ResourceLoader.getInstance().getImage("locapin.gif"));
		if (generalLocaIcon == null)
			generalLocaIcon = new ImageIcon(ResourceLoader.getInstance().getImage("loca.gif"));
		if (layerModelsIcon == null)
			layerModelsIcon = new ImageIcon(ResourceLoader.getInstance().getImage("layer.gif"));
		if (cubeModelsIcon == null)
			cubeModelsIcon = new ImageIcon(ResourceLoader.getInstance().getImage("cube.gif"));
		if (siteIcon == null)
			siteIcon = new ImageIcon(ResourceLoader.getInstance().getImage("site.gif"));
		if (phasesIcon == null)
			phasesIcon = new ImageIcon(ResourceLoader.getInstance().getImage("phases.gif"));
		if (zonesIcon == null)
			zonesIcon = new ImageIcon(ResourceLoader.getInstance().getImage("zones.gif"));
		if (fileIcon == null)
			fileIcon = new ImageIcon(ResourceLoader.getInstance().getImage("file.gif"));
		if (leakingBarrelIcon == null)
			leakingBarrelIcon = new ImageIcon(ResourceLoader.getInstance().getImage("leakingBarrel.gif"));
		if (pathwayIcon == null)
			pathwayIcon = new ImageIcon(ResourceLoader.getInstance().getImage("pathway.gif"));
		if (receptorIcon == null)
			receptorIcon = new ImageIcon(ResourceLoader.getInstance().getImage("receptor.gif"));
		if (folderIcon == null)
			folderIcon = new ImageIcon(ResourceLoader.getInstance().getImage("folder.gif"));
		if (geodeIcon == null)
			geodeIcon = new ImageIcon(ResourceLoader.getInstance().getImage("cs.gif"));
		if (geologyIcon == null)
			geologyIcon = new ImageIcon(ResourceLoader.getInstance().getImage("geology.gif"));
		if (filingCabinetIcon == null)
			filingCabinetIcon = new ImageIcon(ResourceLoader.getInstance().getImage("filingcabinet.gif"));
		if (faultIcon == null)
			faultIcon = new ImageIcon(ResourceLoader.getInstance().getImage("faults.gif"));
		if (faultSubsurfaceIcon == null)
			faultSubsurfaceIcon = new ImageIcon(ResourceLoader.getInstance().getImage("faultsubsurface.gif"));
		if (faultStickIcon == null)
			faultStickIcon = new ImageIcon(ResourceLoader.getInstance().getImage("faultstick.gif"));
		if (foldIcon == null)
			foldIcon = new ImageIcon(ResourceLoader.getInstance().getImage("foldaxis.gif"));
		if (dipStrikeIcon == null)
			dipStrikeIcon = new ImageIcon(ResourceLoader.getInstance().getImage("dipstrike.gif"));
		if (structureContourIcon == null)
			structureContourIcon = new ImageIcon(ResourceLoader.getInstance().getImage("structurecontour.gif"));
		if (propertiesMeasurementsIcon == null)
			propertiesMeasurementsIcon = new ImageIcon(ResourceLoader.getInstance().getImage("physicalproperties.gif"));
		if (inSituIcon == null)
			inSituIcon = new ImageIcon(ResourceLoader.getInstance().getImage("insitumeasurement.gif"));
		if (geotechIcon == null)
			geotechIcon = new ImageIcon(ResourceLoader.getInstance().getImage("geotechnical.gif"));
		if (modelledObjectIcon == null)
			modelledObjectIcon = new ImageIcon(ResourceLoader.getInstance().getImage("modelled_objects.gif"));
		if (boreholeDatasetIcon == null)
			boreholeDatasetIcon = new ImageIcon(ResourceLoader.getInstance().getImage("borehole_dataset.gif"));
		if (boreholeDatasetIconDB == null)
			boreholeDatasetIconDB = new ImageIcon(ResourceLoader.getInstance().getImage("molehill.gif"));
		if (boreholeIcon == null)
			boreholeIcon = new ImageIcon(ResourceLoader.getInstance().getImage("boreholes.gif"));
		if (boreholesWaterIcon == null)
			boreholesWaterIcon = new ImageIcon(ResourceLoader.getInstance().getImage("boreholeswater.gif"));
		if (sectionIcon == null)
			sectionIcon = new ImageIcon(ResourceLoader.getInstance().getImage("SECTIONS2.gif"));
		if (sectionIconDB == null)
			sectionIconDB = new ImageIcon(ResourceLoader.getInstance().getImage("SECTIONS2_DB.gif"));
		if (sectionIconDBMOD == null)
			sectionIconDBMOD = new ImageIcon(ResourceLoader.getInstance().getImage("SECTIONS2_DB_MOD.gif"));
		if (croplineIcon == null)
			croplineIcon = new ImageIcon(ResourceLoader.getInstance().getImage("cropline.gif"));
		if (geologicalObjectsIcon == null)
			geologicalObjectsIcon = new ImageIcon(ResourceLoader.getInstance().getImage("FOLDER2.gif"));
		if (loadLibraryIcon == null)
			loadLibraryIcon = new ImageIcon(ResourceLoader.getInstance().getImage("legend.gif"));
		if (workspaceIcon == null)
			workspaceIcon = new ImageIcon(ResourceLoader.getInstance().getImage("hammer.gif"));
		if (referenceObjectsIcon == null)
			referenceObjectsIcon = new ImageIcon(ResourceLoader.getInstance().getImage("FOLDER2.gif"));
		if (stratColumnIcon == null)
			stratColumnIcon = new ImageIcon(ResourceLoader.getInstance().getImage("stratcolumn.gif"));
		if (gridIcon == null)
			gridIcon = new ImageIcon(ResourceLoader.getInstance().getImage("grid.gif"));
		if (grid2DIcon == null)
			grid2DIcon = new ImageIcon(ResourceLoader.getInstance().getImage("grid2d.gif"));
		if (grid3DIcon == null)
			grid3DIcon = new ImageIcon(ResourceLoader.getInstance().getImage("grid3d.gif"));
		if (grid3DTimeIcon == null)
			grid3DTimeIcon = new ImageIcon(ResourceLoader.getInstance().getImage("grid3dtime.gif"));
		if (wmsIcon == null)
			wmsIcon = new ImageIcon(ResourceLoader.getInstance().getImage("wms.gif"));
		if (tinIcon == null)
			tinIcon = new ImageIcon(ResourceLoader.getInstance().getImage("tin.gif"));
		if (postboxIcon == null)
			postboxIcon = new ImageIcon(ResourceLoader.getInstance().getImage("postbox.gif"));
		if (intervalIcon == null)
			intervalIcon = new ImageIcon(ResourceLoader.getInstance().getImage("log.gif"));
		if (modifiedLogIcon == null)
			modifiedLogIcon = new ImageIcon(ResourceLoader.getInstance().getImage("modifiedLog.gif"));
		if (pickIcon == null)
			pickIcon = new ImageIcon(ResourceLoader.getInstance().getImage("picklog.gif"));
		if (markerIcon == null)
			markerIcon = new ImageIcon(ResourceLoader.getInstance().getImage("marker.gif"));
		if (dicIcon == null)
			dicIcon = new ImageIcon(ResourceLoader.getInstance().getImage("dictionary.gif"));
		if (dicsIcon == null)
			dicsIcon = new ImageIcon(ResourceLoader.getInstance().getImage("dictionary.gif"));
		if (shapesIcon == null)
			shapesIcon = new ImageIcon(ResourceLoader.getInstance().getImage("shapes.gif"));
		if (coverageIcon == null)
			coverageIcon = new ImageIcon(ResourceLoader.getInstance().getImage("coverage.gif"));
		if (pointsIcon == null)
			pointsIcon = new ImageIcon(ResourceLoader.getInstance().getImage("point.gif"));
		if (curveIcon == null)
			curveIcon = new ImageIcon(ResourceLoader.getInstance().getImage("curve.gif"));
		if (imagesIcon == null)
			imagesIcon = new ImageIcon(ResourceLoader.getInstance().getImage("image.gif"));
		if (placesIcon == null)
			placesIcon = new ImageIcon(ResourceLoader.getInstance().getImage("place.gif"));
		if (featureIcon == null)
			featureIcon = new ImageIcon(ResourceLoader.getInstance().getImage("feature.gif"));
		if (metadataNotesIcon == null)
			metadataNotesIcon = new ImageIcon(ResourceLoader.getInstance().getImage("metanotes.gif"));
		if (defaultReferenceIcon == null)
			defaultReferenceIcon = new ImageIcon(ResourceLoader.getInstance().getImage("library.gif"));
		if (model3DIcon == null)
			model3DIcon = new ImageIcon(ResourceLoader.getInstance().getImage("3dmodel.gif"));
		if (mapRefIcon == null)
			mapRefIcon = new ImageIcon(ResourceLoader.getInstance().getImage("mapref.gif"));
		if (stackIcon == null)
			stackIcon = new ImageIcon(ResourceLoader.getInstance().getImage("stack.gif"));
		if (datasetIcon == null)
			datasetIcon = new ImageIcon(ResourceLoader.getInstance().getImage("dataset.gif"));
		if (templateIcon == null)
			templateIcon = new ImageIcon(ResourceLoader.getInstance().getImage("template.gif"));
		if (headerIcon == null)
			headerIcon = new ImageIcon(ResourceLoader.getInstance().getImage("header.gif"));
		if (footerIcon == null)
			footerIcon = new ImageIcon(ResourceLoader.getInstance().getImage("footer.gif"));
		if (logpanelIcon == null)
			logpanelIcon = new ImageIcon(ResourceLoader.getInstance().getImage("logpanel.gif"));
		if (rendererIcon == null)
			rendererIcon = new ImageIcon(ResourceLoader.getInstance().getImage("renderer.gif"));
		if (gridTickIcon == null)
			gridTickIcon = new ImageIcon(ResourceLoader.getInstance().getImage("grid_bin_tick.gif"));
		if (gridCrossIcon == null)
			gridCrossIcon = new ImageIcon(ResourceLoader.getInstance().getImage("grid_bin_cross.gif"));
		if (ucIcon == null)
			ucIcon = new ImageIcon(ResourceLoader.getInstance().getImage("unconformity.gif"));
		if (attributesIcon == null)
			attributesIcon = new ImageIcon(ResourceLoader.getInstance().getImage("attrs.gif"));
		if (testResultIcon == null)
			testResultIcon = new ImageIcon(ResourceLoader.getInstance().getImage("testresult.gif"));
		if (layerModelIcon == null)
			layerModelIcon = new ImageIcon(ResourceLoader.getInstance().getImage("layermodel.gif"));
		if (transectsIcon == null)
			transectsIcon = new ImageIcon(ResourceLoader.getInstance().getImage("transect.gif"));
		if (timestepIcon == null)
			timestepIcon = new ImageIcon(ResourceLoader.getInstance().getImage("timestep.gif"));
		if (timestampIcon == null)
			timestampIcon = new ImageIcon(ResourceLoader.getInstance().getImage("time.gif"));
		if (tickIcon == null)
			tickIcon = new ImageIcon(ResourceLoader.getInstance().getImage("tick.gif"));
	}

	/**
	 * Only stores the colour; it applies to labels built afterwards, so the tree must repaint
	 * before existing rows change. Several branches later overwrite the text colour of particular
	 * rows, for example geology logs, templates and selected geological objects.
	 */
	public void setTextColour(Color c) {
		this.colourForeground = c;
	}

	/**
	 * Background for unselected rows. The label is opaque, so this colour fills the whole cell.
	 */
	public void setBackgroundColour(Color c) {
		this.colourBG = c;
	}

	/**
	 * Background for selected rows. Selected rows also get a thin line border in a fixed RGB
	 * colour, while unselected rows get an empty border.
	 */
	public void setSelectedBackgroundColour(Color c) {
		this.selectedBG = c;
	}

	/**
	 * Creates a label ImageIcon suitable to differentiate the objects in the
	 * hierarchy
	 * 
	 * @param colours
	 * @param ornaments
	 * @return ImageIcon
	 */
	private ImageIcon getSquareIcon(List<Color> colours, List<RockCodeTexture> ornaments) {
		// Each colour becomes a 16 by 16 box placed left to right, so n colours give an image 16n
		// wide and 16 high. For example, two colours give a 32 by 16 image with boxes starting at
		// x 0 and x 16. A null or empty list gives one white 16 by 16 square. Ornaments are read
		// at the same index as colours, so the list must be at least as long as the colour list; a
		// null ornament means a plain colour.
		int height = 16;
		int width = 16;
		double totalWidth = width;
		if (colours != null && colours.size() > 0)
			totalWidth = width * colours.size();
		// The width is cast from the double total. The ARGB type keeps unpainted pixels
		// transparent.
		BufferedImage image = new BufferedImage((int) totalWidth, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = (Graphics2D) image.getGraphics();
		// The outer outline is one pixel smaller than the image in each direction, so its right
		// and bottom edges fall on the last pixel column and row and stay visible.
		Rectangle2D.Double r = new Rectangle2D.Double(0, 0, totalWidth - 1, height - 1);
		if (colours != null && colours.size() > 0) {
			int xPos = 0;
			int i = 0;
			for (Color c : colours) {
				Rectangle2D.Double subBox = new Rectangle2D.Double(xPos, 0, width, height);
				g2d.setPaint(c);
				g2d.fill(subBox);
				// A texture is painted over the solid fill with a TexturePaint anchored at the
				// image origin, so its pattern tiles from the image's top left corner rather than
				// from the corner of each box.
				RockCodeTexture tex = ornaments.get(i);
				if (tex != null) {
					BufferedImage bi = tex.getTexture();
					if (bi != null) {
						TexturePaint tp = new TexturePaint(bi, new Rectangle(0, 0, bi.getWidth(), bi.getHeight()));
						g2d.setPaint(tp);
						g2d.fill(subBox);
					}
				}
				// Each box gets its own black outline so that neighbouring colours stay visibly
				// separate before the outer outline is drawn.
				g2d.setPaint(Color.BLACK);
				g2d.draw(subBox);
				xPos = xPos + width;
				i++;
			}
		} else {
			g2d.setPaint(Color.WHITE);
			g2d.fill(r);
		}
		// The outer outline is drawn last so it frames every box, or the single white square when
		// no colours were given.
		g2d.setPaint(Color.BLACK);
		g2d.draw(r);
		return new ImageIcon(image);
	}

	/**
	 * Builds a new opaque JLabel on each call instead of configuring this renderer, so nothing
	 * carries over from the previous row. Only the node value and the selected flag affect the
	 * result. The steps are fixed: base colours and border, then one long branch chain that sets
	 * icon, text and tooltip, and finally a selection-colour override for selected geological
	 * objects.
	 */
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		JLabel label = new JLabel();
		label.setForeground(colourForeground);
		// A plain JLabel is transparent by default. Opaque lets the background colours set below
		// be painted.
		label.setOpaque(true);

		DefaultMutableTreeNode node = null;

		Object o = ((DefaultMutableTreeNode) value);
		if (o instanceof DefaultMutableTreeNode) {
			node = (DefaultMutableTreeNode) o;

			// A node whose toString is null stops here with a fixed warning text. It skips the
			// background, border, icon and selection handling below.
			if (node.toString() == null) {
				label.setText("!!! EMPTY NODE VALUE !!!");
				return label; // this kind of node doesn't deserve any more time
								// to render!
			}

			// Selection changes only the background and border here. The text colour of selected
			// rows stays colourForeground unless a later branch changes it.
			if (selected) {
				label.setBackground(selectedBG);
				Border border = BorderFactory.createLineBorder(new Color(182, 209, 224));
				label.setBorder(border);
			} else {
				label.setBackground(colourBG);
				// Unselected AtomicGeologicalObjects flagged as deleted in the datastore get light
				// grey text; every other unselected row gets colourForeground. Later branches may
				// still overwrite this colour, for example geology logs, which reset it.
				if (node.getUserObject() != null)
					if (node.getUserObject() instanceof AtomicGeologicalObject) {
						// use light grey for deleted
						AtomicGeologicalObject agObject = (AtomicGeologicalObject) node.getUserObject();
						if (agObject.isDeletedInDatastore())
							label.setForeground(Color.LIGHT_GRAY);
						else
							label.setForeground(colourForeground);
					} else {
						label.setForeground(colourForeground);
					}
				else {
					label.setForeground(colourForeground);
				}
				Border noBorder = BorderFactory.createEmptyBorder();
				label.setBorder(noBorder);
			}

			// == == ===
			// AG object rendering
			// == == ===

			if (node.getUserObject() instanceof TriangleMesh) {
				// From here a single if/else chain takes the first match. User-object types are
				// tested in a fixed order, with some folder names checked by node text in between,
				// and the plain node text is the final fallback. Reordering branches changes the
				// label of any user object that is an instance of more than one of these types.
				TriangleMesh tMesh = (TriangleMesh) node.getUserObject();
				label.setIcon(tinIcon);
				label.setText(tMesh.getName());

				// The Z limits are rounded by formatting to two decimals and parsing back.
				// Locale.ROOT keeps a dot separator, so Double.valueOf can read the text under any
				// default locale. For example, a minimum of -12.3456 becomes -12.35. A maximum of
				// 5 prints as 5.0, because the parsed double is concatenated rather than the
				// formatted string.
				DecimalFormat rootFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.ROOT));
				double minZ2DP = Double.valueOf(rootFormat.format(tMesh.getMinZ()));
				double maxZ2DP = Double.valueOf(rootFormat.format(tMesh.getMaxZ()));
				label.setToolTipText("Triangle mesh: " + tMesh.getName() + " [Range " + minZ2DP + "m to " + maxZ2DP
						+ "m]");
			} else {
				// Annotation collections show only their name, with the shared annotations icon
				// that the "Annotations" folder also uses.
				if (node.getUserObject() instanceof AnnotationCollection) {
					AnnotationCollection ac = (AnnotationCollection) node.getUserObject();				
					label.setIcon(annotationsIcon);
					label.setText(ac.getName());
				}else {
					if (node.getUserObject() instanceof Vertex3d) {
						Vertex3d v = (Vertex3d) node.getUserObject();
						// Vertices get no icon and no tooltip; the text is whatever
						// Vertex3d.toString returns.
						label.setText(v.toString());
					} else {
						if (node.getUserObject() instanceof BoreholeGeometry) {
							BoreholeGeometry b = (BoreholeGeometry) node.getUserObject();
							// The singular is kept for zero or one vertex. For example, 3 vertices
							// give "Geometry  [3 vertices]" and 0 gives "Geometry  [0 vertex]".
							String vLabel = "vertex";
							if (b.getNumVertices() > 1) {
								vLabel = "vertices";
							}
							label.setText("Geometry  [" + b.getNumVertices() + " " + vLabel + "]");
						} else {
							if (node.getUserObject() instanceof BasicReference) {
								BasicReference ref = (BasicReference) node.getUserObject();
								String desc = ref.getDescription();
								// A missing description is shown as the literal NULL. Descriptions
								// of 100 or more characters are cut to their first 100 and
								// followed by three dots, so the row stays short; the tooltip
								// carries the type, path and ID instead.
								if (desc == null) {
									desc = "NULL";
								}
								String lbl = null;
								int labelLength = 100;
								if (desc.length() < labelLength) {
									lbl = desc;
								} else {
									lbl = desc.substring(0, labelLength) + "...";
								}
								label.setText(lbl);
								// A null path becomes an empty string, so the tooltip still reads
								// "type -   [id]" rather than showing null.
								String pathStr = ref.getPath() == null ? "" : ref.getPath();
								label.setToolTipText(ref.getType() + " - " + pathStr + "  [" + ref.getID() + "]");
								String typeStr = ref.getType();
								// The reference type picks the icon, ignoring case: SCAN, MODEL,
								// PUBLICATION and MAP each have their own icon, and any other type
								// keeps the default reference icon. The MetadataEntry branch
								// repeats this mapping for entries that point at a reference.
								ImageIcon refIcon = defaultReferenceIcon;
								if (typeStr.equalsIgnoreCase("SCAN")) {
									refIcon = imagesIcon;
								} else {
									if (typeStr.equalsIgnoreCase("MODEL")) {
										refIcon = model3DIcon;
									} else {
										if (typeStr.equalsIgnoreCase("PUBLICATION")) {
											refIcon = dicIcon;
										} else {
											if (typeStr.equalsIgnoreCase("MAP"))
												refIcon = mapRefIcon;
										}
									}
								}
								label.setIcon(refIcon);
							} else {
								if (node.getUserObject() instanceof BGSAccession) {
									BGSAccession acc = (BGSAccession) node.getUserObject();
									// Accession records show their ID and title joined by a
									// hyphen, with no icon or tooltip.
									label.setText(acc.getId() + " - " + acc.getTitle());
								} else {
									// This folder is recognised by its node text, not by its user
									// object. It is tested in the middle of the type checks, so it
									// takes precedence over every type tested after it.
									if (node.toString().equalsIgnoreCase("BGS Accessions")) {
										label.setText(node.toString());
										label.setToolTipText("Northwind Digital Accession Records (DAD)");
										label.setIcon(stackIcon);
									} else {
										if (node.getUserObject() instanceof Postcode) {
											// The code is upper-cased for both label and tooltip.
											// toUpperCase returns a new string, so the stored code
											// keeps its original case.
											Postcode codePt = (Postcode) node.getUserObject();
											label.setIcon(postboxIcon);
											label.setText(codePt.getCode().toUpperCase());
											label.setToolTipText("Postcode "
													+ codePt.getCode().toUpperCase());
										} else {
											if (node.getUserObject() instanceof Place) {
												Place place = (Place) node.getUserObject();
												label.setIcon(placesIcon);
												label.setText(place.getPlacename());
												// Places show their name, with the x and y
												// coordinates as the tooltip.
												label.setToolTipText(place.getX() + ", " + place.getY());
											} else {
												if (node.getUserObject() instanceof PhysicalPropertyKeyedGrouping) {
													PhysicalPropertyKeyedGrouping group = (PhysicalPropertyKeyedGrouping) node
															.getUserObject();
													// The label is the grouping key, then its
													// description in brackets when the PRB_MEAS_TYPE
													// dictionary exists and has an entry for the key,
													// then a numeric marker. For example, key K with
													// entry value V on a numeric group gives "K (V)
													// -- NUMERIC --". The same text is used for the
													// tooltip.
													String labelStr = group.getKey();
													Dictionary propDic = SessionWorkspace.getDictionaryManager()
															.getDictionary("PRB_MEAS_TYPE");
													if (propDic != null) {
														DictionaryEntry de = propDic.getEntry(group.getKey());
														if (de != null) {
															labelStr += " (" + de.getValue() + ")";
														}
													}
													if (group.isNumeric()) {
														labelStr += "    -- NUMERIC --";
													}
													label.setText(labelStr);
													label.setToolTipText(labelStr);
												} else {
													if (node.getUserObject() instanceof PhysicalPropertyMeasurement) {
														PhysicalPropertyMeasurement prop = (PhysicalPropertyMeasurement) node
																.getUserObject();
														// The text is built as " name = value", an optional
														// " / description", a comma, then a depth part and
														// the x, y position. With a Z range the depth part
														// reads "from min m to max m"; with a single Z the
														// maximum is used as the point depth. Without Z only
														// the comma comes before the coordinates, for
														// example " P = 2.5, [x, y]". The text starts with a
														// space.
														String labelStr = "";
														labelStr += " " + prop.getName() + " = " + prop.getValue();
														String desc = prop.getDescription();
														if (desc != null && !desc.isEmpty()) {
															labelStr += " / "+desc;
														}
														labelStr += ",";
														if (prop.hasZ()) {
															if (prop.isZRange())
																labelStr += " from " + prop.getZMin() + "m to " + prop.getZMax() + "m";
															else
																labelStr += " at " + prop.getZMax() + "m";
														}
														labelStr += " [" + prop.getX() + ", " + prop.getY() + "]";
														label.setText(labelStr);
														label.setToolTipText(labelStr);
													} else {
														if (node.getUserObject() instanceof PhysicalConstant) {
															PhysicalConstant pc = (PhysicalConstant) node
																	.getUserObject();
															// Physical constants show "name = value", with their
															// description as the tooltip.
															label.setText(pc.getName() + " = " + pc.getValue());
															label.setToolTipText(pc.getDescription());
														} else {
															if (node.getUserObject() instanceof CroplineGroup) {
																CroplineGroup aCroplineGroup = (CroplineGroup) node
																		.getUserObject();
																// Colour and texture are both looked up by the
																// group's rock code. Without a colour no icon is
																// set, even if a texture exists for that code.
																Color c = SessionWorkspace.getRockColour(aCroplineGroup
																		.getRockCode());
																RockCodeTexture tex = RockCodeLibrary
																		.getTexture(aCroplineGroup.getRockCode());
																if (c != null) {
																	label.setIcon(getColorSquareAsIcon(c, tex, false));
																}
																label.setText(aCroplineGroup.getRockCode());
																label.setToolTipText(aCroplineGroup.getRockCode());
															} else {
																if (node.getUserObject() instanceof Cropline) {
																	Cropline aCropline = (Cropline) node.getUserObject();
																	// isFaultCrop() croplines are drawn red whatever
																	// colour their rock code has.
																	// populateObjectInfoString is evaluated twice, once
																	// for the text and once for the tooltip, so its
																	// work, including the
																	// DatabaseHandler.findNewerVersion call, runs twice
																	// per paint.
																	Color c = SessionWorkspace.getRockColour(aCropline.getRockCode());
																	if (aCropline.isFaultCrop()) {
																		c = Color.RED;
																	}
																	if (c != null) {
																		label.setIcon(getCroplineIcon(c, aCropline));
																	}
																	label.setText(populateObjectInfoString(aCropline));
																	label.setToolTipText(populateObjectInfoString(aCropline));
																} else {
																	if (node.getUserObject() instanceof CrossSection) {
																		CrossSection aCrossSection = (CrossSection) node.getUserObject();
																		// Segments append their start and end values, each
																		// with an m suffix, to the shared object info text.
																		// The result is used for both label and tooltip.
																		String labelText = "";
																		labelText += populateObjectInfoString(aCrossSection);
																		if (aCrossSection.isSegment()) {
																			labelText += " [SEGMENT " + aCrossSection.getSegmentStartW() + "m to " + aCrossSection.getSegmentEndW() + "m] ";
																		}
																		label.setText(labelText);
																		label.setToolTipText(labelText);
																	} else {
																		if (node.getUserObject() instanceof BoreholeDataset) {
																			BoreholeDataset bds = (BoreholeDataset) node.getUserObject();
																			// Nothing is set when the dataset has no borehole
																			// list, so the row keeps the empty label created
																			// above. The count reads EMPTY for zero and is
																			// singular or plural otherwise. A non-empty
																			// AGS_VERSION attribute is appended, so three
																			// boreholes give "Name [3 BOREHOLES] [AGS x]".
																			if (bds != null && bds.getBoreholes() != null) {
																				String obsCountStr = "EMPTY";
																				int obsCount = bds.getBoreholes().size();
																				if (obsCount > 0) {
																					obsCountStr = obsCount + " BOREHOLE";
																					if (obsCount > 1)
																						obsCountStr += "S";
																				}
																				String labelText = bds.getName() + " [" + obsCountStr + "]";
																				String agsVersion = bds.getAuxiliaryAttributes().getAttributeValue("AGS_VERSION");
																				if (agsVersion.length() > 0) {
																					labelText += " [AGS " + agsVersion + "]";
																				}
																				// The database-aware icon appears only for internal
																				// users. Everyone else, and datasets that are not
																				// database-aware, get the plain borehole icon.
																				if (bds.isDatabaseAware() && SessionWorkspace.isInternalUser()) {
																					label.setIcon(boreholeDatasetIconDB);
																				} else {
																					label.setIcon(boreholeIcon);
																				}
																				label.setText(labelText);
																				label.setToolTipText(labelText);
																			}
																		} else {
																			if (node.getUserObject() instanceof Borehole) {
																				Borehole bh = (Borehole) node.getUserObject();
																				String labelText = "";

																				// The location ID comes first and a distinct name
																				// follows in brackets: ID BH1 with name Well A gives
																				// "BH1 [Well A]". A name equal to the ID, ignoring
																				// case, is dropped, so "BH1" appears once. When both
																				// are blank, a fixed no-ID warning is shown.
																				String locaID = bh.getLocationID();
																				String name = bh.getName();
																				if (name.equalsIgnoreCase(locaID)) // only
																													// show
																													// one
																													// name
																				{
																					name = "";
																				}
																				if (locaID.trim().length() > 0) {
																					labelText = locaID;
																					if (name.trim().length() > 0) {
																						labelText += " [";
																					}
																				}
																				if (name.trim().length() > 0) {
																					labelText += name + "]";
																				}
																				if (labelText.trim().length() < 1) {
																					labelText = "Borehole Object - NO ID!";
																				}

																				label.setText(labelText);
																				label.setToolTipText(labelText);
																			} else {
																				boolean isBorehole = (node.getUserObject() instanceof Borehole);
																				if (node.getUserObject() instanceof IntervalBasedBoreholeLog) {
																					IntervalBasedBoreholeLog log = (IntervalBasedBoreholeLog) node
																							.getUserObject();

																					// The icon shows whether the log carries unsaved
																					// modifications. The text starts with "Geology Log "
																					// and the name, then each additional identity
																					// attribute as "[name:value]", then the auxiliary
																					// attributes' label string.
																					if (log.getGeoObjectModifications().isModified()) {
																						label.setIcon(modifiedLogIcon);
																					} else {
																						label.setIcon(intervalIcon);
																					}
																					String labelText = "Geology Log ";
																					if (log.getName() != null) {
																						labelText += log.getName()
																								+ "  ";
																					}

																					if (log.getGeoObjectIdentifier()
																							.hasAlternateIdentifiers()) {
																						for (IdentityAttribute attr : log
																								.getGeoObjectIdentifier()
																								.getAdditionalIdentityAttributes()
																								.values()) {
																							labelText += " ["
																									+ attr.getName()
																									+ ":"
																									+ attr.getValue()
																									+ "] ";
																						}
																					}

																					labelText += log
																							.getAuxiliaryAttributes()
																							.toLabelString(true);

																					// =====
																					// dilly
																					// code
																					// for
																					// RH
																					// labelling

																					if (SessionWorkspace.isWorkingOnRockhead()) // show
																																// the
																																// detected
																																// RH
																																// value
																																// in
																																// the
																																// title
																					{
																						// Only in Rockhead working mode,
																						// RockheadFilters.detectRockhead picks an interval
																						// using the session's valid rockhead codes. The
																						// interval is appended as "[base surface value @
																						// base depth]". A missing or blank base surface
																						// value is replaced by a fixed base-of-log note.
																						BoreholeInterval rhInterval = RockheadFilters
																								.detectRockhead(
																										RockheadSession
																												.getValidRockheadCodes(),
																										log);
																						if (rhInterval != null) {
																							String baseAttrVal = "BASE OF LOG (TD marker absent?)";
																							if (rhInterval
																									.getBaseSurfaceAttribute() != null
																									&& rhInterval
																											.getBaseSurfaceAttribute()
																											.getValue() != null
																									&& rhInterval
																											.getBaseSurfaceAttribute()
																											.getValue()
																											.trim()
																											.length() > 0) {
																								baseAttrVal = rhInterval
																										.getBaseSurfaceAttribute()
																										.getValue();
																							}
																							labelText += " ["
																									+ baseAttrVal
																									+ " @ "
																									+ rhInterval
																											.getBase()
																									+ "]";
																						}
																						// if we find an alteration
																						// record associated with this
																						// log then show that in bold
																						// too!
																					}
																					// Bold red text if the interp is
																					// in overwrite mode
																					if (PorcupineSession
																							.interpInEditModeContains(log)) {
																						// Logs being edited in the current Porcupine
																						// interpretation are shown in bold red. All other
																						// logs are reset to the standard font in black,
																						// which replaces both the deleted-object grey and
																						// any custom text colour set earlier for this row.
																						label.setFont(boldFont);
																						label.setForeground(Color.RED);
																					} else {
																						label.setFont(standardFont);
																						label.setForeground(Color.BLACK);
																					}
																					// For RH - show details of any
																					// other RH object represented by
																					// this record
																					if (log.getParentRecord() != null
																							&& SessionWorkspace.isWorkingOnRockhead()) {
																						try {
																							// The alteration record is found by a key that joins
																							// the parent record's UID, the INTERPRETER identity
																							// value and the CONTENT_CODE identity value with
																							// hyphens, for example "17-AB-XY". Any exception
																							// while building the key or reading the record is
																							// caught, and the label keeps the text built so far.
																							String rhKey = log.getParentRecord()
																									.getGeoObjectIdentifier()
																									.getUid()
																									+ "-"
																									+ log.getGeoObjectIdentifier()
																											.getAdditionalIdentityAttribute("INTERPRETER")
																											.getValue()
																									+ "-"
																									+ log.getGeoObjectIdentifier()
																											.getAdditionalIdentityAttribute("CONTENT_CODE")
																											.getValue();
																							RockheadBoreholeAlterationRecord rec = RockheadSession
																									.getRockheadAlterationRecordByInterpretation(rhKey);
																							// A found record makes the row bold, and its state
																							// picks the prefix and colour in this order.
																							// Modified records are un-committed and red.
																							// Otherwise, records that are not up to date are
																							// out-of-date in a fixed RGB colour, with a note
																							// when cragFound is true. Otherwise, up-to-date
																							// rejections get "(REJECTION)" in grey. Any other
																							// record keeps the existing-alteration prefix and
																							// the current colour.
																							if (rec != null) {
																								label.setFont(boldFont);
																								String startText = "  [EXISTING ALTERATION: ";
																								if (rec.isModified()) {
																									startText = "  [!!! UN-COMMITTED ALTERATION: ";
																									label.setForeground(Color.RED);
																								} else {
																									if (!rec.isUpToDate()) {
																										startText = "  [!!! OUT-OF-DATE ALTERATION: ";
																										if (rec.cragFound()) {
																											startText += " CRAG CODE DETECTED! ";
																										}
																										label.setForeground(new Color(
																												0,
																												153,
																												51));
																									} else {
																										if (rec.isUpToDate()
																												&& rec.isRejection()) {
																											startText += "(REJECTION) ";
																											label.setForeground(Color.GRAY);
																										}
																									}
																								}
																								// The suffix lists the new rockhead type, depth and
																								// modeller, and the record time. getDateTime gives
																								// the time in milliseconds, which is formatted as
																								// day/month/year with hours, minutes and seconds.
																								// The bracket is closed after the time.
																								labelText += startText
																										+ rec.getNewRockheadType()
																										+ " at "
																										+ rec.getNewDepthToRockhead()
																										+ " by "
																										+ rec.getRockheadModeller()
																										+ " on "
																										+ new SimpleDateFormat(
																												"dd/MM/yyyy HH:mm:ss")
																												.format(new Date(
																														rec.getDateTime()))
																										+ "]";
																							}
																						} catch (Exception e) {
																						} // no src code/CID?
																					}

																					// Geology logs get only their text set here; no
																					// tooltip is assigned in this branch.
																					label.setText(labelText);
																				} else {
																					if (node.getUserObject() instanceof PickBasedBoreholeLog) {
																						PickBasedBoreholeLog log = (PickBasedBoreholeLog) node
																								.getUserObject();
																						// Pick logs show their name and the auxiliary
																						// attributes' label string, with the pick icon; the
																						// tooltip shows only the name.
																						label.setIcon(pickIcon);
																						String labelText = "";
																						if (log.getName() != null) {
																							labelText += log.getName()
																									+ "  ";
																						}

																						labelText += log.getAuxiliaryAttributes()
																								.toLabelString(true);
																						label.setText(labelText);
																						label.setToolTipText(log
																								.getName() + "");
																					} else {
																						if (node.getUserObject() instanceof BoreholeInterval) {
																							BoreholeInterval m = (BoreholeInterval) node
																									.getUserObject();
																							// Up to two colour boxes are built, first from the
																							// LITHOLOGY attribute and then from LITHOSTRAT, each
																							// with the texture for the same code. A colour and
																							// its ornament are added together so the lists stay
																							// index-aligned, as getSquareIcon requires. A code
																							// without a colour adds nothing, and with neither
																							// the icon is a plain white square.
																							Color lithColour = null;
																							Color stratColour = null;
																							RockCodeTexture lithTex = null;
																							RockCodeTexture stratTex = null;
																							ImageIcon icon = null;
																							AuxiliaryAttribute lithAttr = null;
																							if (m.getAuxiliaryAttributes() != null) {
																								lithAttr = m
																										.getAuxiliaryAttributes()
																										.getAuxiliaryAttribute(
																												"LITHOLOGY");
																							}
																							if (lithAttr != null) {
																								lithColour = SessionWorkspace
																										.getRockColour(lithAttr
																												.getValue());
																								lithTex = RockCodeLibrary
																										.getTexture(lithAttr
																												.getValue());
																							}
																							AuxiliaryAttribute stratAttr = null;
																							if (m.getAuxiliaryAttributes() != null) {
																								stratAttr = m
																										.getAuxiliaryAttributes()
																										.getAuxiliaryAttribute(
																												"LITHOSTRAT");
																							}
																							if (stratAttr != null) {
																								stratColour = SessionWorkspace
																										.getRockColour(stratAttr
																												.getValue());
																								stratTex = RockCodeLibrary
																										.getTexture(stratAttr
																												.getValue());
																							}
																							List<Color> colours = new ArrayList<Color>();
																							List<RockCodeTexture> ornaments = new ArrayList<RockCodeTexture>();
																							if (lithColour != null) {
																								colours.add(lithColour);
																								ornaments.add(lithTex);
																							}
																							if (stratColour != null) {
																								colours.add(stratColour);
																								ornaments.add(stratTex);
																							}
																							label.setIcon(getSquareIcon(
																									colours,
																									ornaments));
																							// Only the first attribute in the map's iteration
																							// order is checked. When it is a
																							// LabSampleBasedAttribute, the attribute part of the
																							// text is left out; the depth part is still written.
																							boolean showAttribution = true;
																							if (m.getAuxiliaryAttributes() != null
																									&& m.getAuxiliaryAttributes()
																											.getAuxiliaryAttributes() != null
																									&& !m.getAuxiliaryAttributes()
																											.isEmpty()) {
																								// check 1st attr, is
																								// sample-derived?
																								AuxiliaryAttribute initialAttribute = (AuxiliaryAttribute) m
																										.getAuxiliaryAttributes()
																										.getAuxiliaryAttributes()
																										.values()
																										.toArray()[0];
																								if (initialAttribute instanceof LabSampleBasedAttribute) {
																									showAttribution = false; // if
																																// created
																																// from
																																// lab
																																// report,
																																// we
																																// don't
																																// need
																																// a
																																// duplicate
																																// attribution
																																// summary
																																// attr
																								}
																							}

																							// The helper appends to this buffer and returns the
																							// same buffer, so reassigning it keeps the same
																							// object.
																							StringBuffer labelStringBuffer = new StringBuffer();
																							// IMPORTANT: Decide if the
																							// non-lab attributes to be
																							// attributed here are
																							// LITHOLOGY and LITHOSTRAT
																							// ONLY
																							List<String> attrsToLabel = new ArrayList<String>();
																							// Only these two attributes are written, in this
																							// order, so no other interval attribute reaches the
																							// tree text, however many the interval holds.
																							attrsToLabel.add("LITHOLOGY");
																							attrsToLabel.add("LITHOSTRAT");
																							labelStringBuffer = setLabelTextForBoreholeMarkerAttribution(
																									m,
																									labelStringBuffer,
																									showAttribution,
																									attrsToLabel);

																							// Any base surface value makes the row bold. The
																							// values RH, RA, RO or RU, in any case, also turn
																							// the text blue.
																							if (m.getBaseSurfaceAttribute() != null
																									&& m.getBaseSurfaceAttribute()
																											.getValueAsString() != null) {
																								label.setFont(boldFont);
																								if (m.getBaseSurfaceAttribute()
																										.getValueAsString()
																										.equalsIgnoreCase("RH")
																										|| m.getBaseSurfaceAttribute()
																												.getValueAsString()
																												.equalsIgnoreCase(
																														"RA")
																										|| m.getBaseSurfaceAttribute()
																												.getValueAsString()
																												.equalsIgnoreCase(
																														"RO")
																										|| m.getBaseSurfaceAttribute()
																												.getValueAsString()
																												.equalsIgnoreCase(
																														"RU")) {
																									label.setForeground(Color.BLUE);
																								}
																							}

																							String labelText = labelStringBuffer
																									.toString();

																							// Sample intervals are prefixed with "SAMPLE - " and
																							// followed directly by buildSampleInfoForLabel's
																							// reference and type summary. For example, an
																							// interval with no lithology attributes, reference
																							// 12 and type T reads "SAMPLE - 1.50 to 3.00m   [#
																							// 12, T]".
																							if (m.isSample()) {
																								labelText = "SAMPLE - "
																										+ labelText;
																								Sample s = m.getSampleFromThisHorizon();
																								labelText += buildSampleInfoForLabel(
																										m, s);
																							}
																							label.setText(labelText);
																							label.setToolTipText(labelText);
																						} else {
																							if (node.getUserObject() instanceof BoreholePick) {
																								BoreholePick m = (BoreholePick) node
																										.getUserObject();
																								// Picks pass no attribute filter, so every non-empty
																								// auxiliary attribute is written after the depth.
																								// showAttribution is always true here, and the
																								// sample handling matches the interval branch.
																								label.setIcon(markerIcon);

																								boolean showAttribution = true;
																								StringBuffer labelStringBuffer = new StringBuffer();
																								labelStringBuffer = setLabelTextForBoreholeMarkerAttribution(
																										m,
																										labelStringBuffer,
																										showAttribution,
																										null);

																								String labelText = labelStringBuffer
																										.toString();

																								if (m.isSample()) {
																									labelText = "SAMPLE - "
																											+ labelText;
																									Sample s = m.getSampleFromThisHorizon();
																									labelText += buildSampleInfoForLabel(
																											m, s);
																								}
																								label.setText(labelText);
																								label.setToolTipText(labelText);
																							} else {
																								// The holder's single attribute gives "[name =
																								// value]" and a one-box swatch coloured by looking
																								// its value up as a rock code. With no attribute the
																								// text is "?" and the box is white. The tooltip is
																								// set only when the attribute has a description.
																								if (node.getUserObject() instanceof BoreholeMarkerAttributeHolder) {
																									BoreholeMarkerAttributeHolder holder = (BoreholeMarkerAttributeHolder) node
																											.getUserObject();
																									AuxiliaryAttribute attr = holder
																											.getAttribute();
																									String labelText = "?";
																									Color c = Color.WHITE;
																									RockCodeTexture tex = null;
																									if (attr != null) {
																										labelText = "["
																												+ attr.getName()
																												+ " = "
																												+ attr.getValue()
																												+ "]";
																										c = SessionWorkspace
																												.getRockColour(attr
																														.getValue());
																										tex = RockCodeLibrary
																												.getTexture(attr
																														.getValue());
																									}
																									List<Color> cList = new ArrayList<Color>();
																									cList.add(c);
																									List<RockCodeTexture> ornaments = new ArrayList<RockCodeTexture>();
																									ornaments
																											.add(tex);
																									label.setText(labelText);
																									label.setIcon(getSquareIcon(
																											cList,
																											ornaments));
																									if (attr != null && attr
																											.getDescription() != null) {
																										label.setToolTipText(attr
																												.getDescription());
																									}
																								} else {
																									if (node.getUserObject() instanceof MapPointLayer) {
																										MapPointLayer layer = (MapPointLayer) node
																												.getUserObject();
																										// The point count is appended as LOCATION or
																										// LOCATIONS: one point gives "[1 LOCATION]" and four
																										// give "[4 LOCATIONS]". A layer that reports no map
																										// points shows "[EMPTY]".
																										String txt = layer.getName();
																										if (layer.hasMapPoints()) {
																											int pCount = layer.getPoints().size();
																											txt += " [" + pCount + " LOCATION";
																											if (pCount > 1)
																												txt += "S";
																											txt += "]";
																										} else {
																											txt += " [EMPTY]";
																										}
																										label.setText(txt);
																										label.setIcon(generalLocaIcon);
																									} else {
																										if (node.getUserObject() instanceof MappedFault) {
																											MappedFault mf = (MappedFault) node.getUserObject();

																											// For MappedFault objects the icon and tooltip show
																											// whether the trace lies at the surface or in the
																											// subsurface. The stick count is appended only when
																											// sticks are associated, for example "  (3 sticks)".
																											if (mf.isAtSurface()) {
																												label.setIcon(faultIcon);
																											} else {
																												label.setIcon(faultSubsurfaceIcon);
																											}

																											String stickString = "";
																											if (mf.hasAssociatedFaultSticks()) {
																												stickString = "  (" + mf.getAssociatedFaultSticks().size() + " sticks)";
																											}
																											label.setText("FAULT TRACE  " + populateObjectInfoString(mf) + stickString);

																											String subsurfaceStr = "";
																											if (!mf.isAtSurface())
																												subsurfaceStr = "  [in subsurface]";

																											label.setToolTipText("Mapped fault object" + subsurfaceStr);

																										} else {
																											if (node.getUserObject() instanceof FaultStick) {
																												FaultStick fs = (FaultStick) node.getUserObject();
																												label.setIcon(faultStickIcon);

																												// The text is the FaultStick's name, or a fixed
																												// title when it has none. Then comes the parent
																												// cross-section name when there is one, then every
																												// horizon instance across all horizon properties as
																												// " rockCode/type".
																												String csStr = "";
																												if (fs.getParentSection() != null)
																													csStr = "  [Cross-section " + fs.getParentSection().getName() + "]";

																												String fspStr = "";

																												FaultStickProperties fsp = fs.getFaultStickProperties();
																												if (fsp != null) {
																													if (fsp.hasHorizons()) {
																														for (FaultStickHorizonProperties fshp : fsp.getHorizonProperties()) {
																															for (FaultStickHorizonInstance fshi : fshp.getHorizonInstances()) {
																																fspStr += " " + fshi.getRockCode() + "/" + fshi.getTypeAsString();
																															}
																														}

																													}
																												}

																												String nameStr = "FAULT STICK";
																												if (fs.getName() != null)
																													nameStr = fs.getName();

																												label.setText(nameStr + csStr + fspStr);
																												label.setToolTipText("Fault stick object");
																											} else {
																												if (node.getUserObject() instanceof DownholeInSituMeasurement) {
																													DownholeInSituMeasurement dism = (DownholeInSituMeasurement) node.getUserObject();

																													// The observation count comes from the interval
																													// measurement list and is left out when that list is
																													// null. The tooltip carries the measurement type.
																													String s = dism.getMeasurementCode();

																													List<BoreholeMarker> markers = dism.getIntervalMeasurements();
																													if (markers != null) {
																														s += " [" + markers.size() + " observations]";
																													}

																													label.setText(s);
																													label.setToolTipText(dism.getMeasurementType()); // set
																																						// tooltip
																																						// text
																												} else {
																													if (node.getUserObject() instanceof Dictionary) { // Dictionary
																																									// as
																																									// an
																																									// object
																																									// in
																																									// this
																																									// context
																																									// is
																																									// in
																																									// use
																																									// in
																																									// the
																																									// workspace
																																									// tree
																																									// -
																																									// this
																																									// should
																																									// override
																																									// any
																																									// other
																																									// objects
																																									// that
																																									// implement
																																									// this
																																									// interface!
																														Dictionary dic = (Dictionary) node.getUserObject();

																														// Identity comparison (==) matches only the exact
																														// rock-code dictionary instance held by
																														// RockCodeLibrary. That dictionary is shown bold.
																														// Both cases read "name (N entries)".
																														if (dic == RockCodeLibrary.getDictionary()) // render
																																									// rock
																																									// codes
																																									// dictionary
																																									// in
																																									// bold
																														{
																															Font font = label.getFont();
																															// A local bold font is derived from the label's
																															// current font. It shadows the boldFont field of the
																															// same name within this block.
																															Font boldFont = new Font(
																																	font.getFontName(),
																																	Font.BOLD,
																																	font.getSize());

																															label.setFont(boldFont);
																															label.setText(dic.getName()
																																	+ " ("
																																	+ dic.size()
																																	+ " entries)");
																														} else {
																															label.setText(dic.getName()
																																	+ " ("
																																	+ dic.size()
																																	+ " entries)");
																														}
																														// The tooltip adds the description in brackets and
																														// the source after "SOURCE:", each only when it is
																														// non-null.
																														String tts = dic.getName();
																														String description = dic.getDescription();
																														String source = dic.getSource();
																														if (description != null)
																															tts += " ("
																																	+ description
																																	+ ")";
																														if (source != null)
																															tts += " SOURCE: "
																																	+ source;

																														label.setToolTipText(tts);
																													} else {
																														if (node.getUserObject() instanceof Unconformity) {
																															Unconformity uc = (Unconformity) node.getUserObject();
																															label.setText(uc.getName());
																														} else {
																															if (node.getUserObject() instanceof Grid2DDataObject) {
																																Grid2DDataObject gdo = (Grid2DDataObject) node.getUserObject();
																																// The session's model cap is recognised by identity,
																																// not by equality. That grid is later shown bold and
																																// tagged as the surface layer.
																																boolean isModelCap = false;
																																if (SessionWorkspace.getModelCap() == gdo)
																																	isModelCap = true;

																																String extraMsg = "";

																																// The thickness test assigns rather than appends, so
																																// a grid that is both true/false and thickness shows
																																// only THICKNESS GRID. The home-folder tag is
																																// checked before the project-folder tag, so only one
																																// of them appears.
																																if (gdo.isTrueFalseGrid())
																																	extraMsg = " TRUE/FALSE GRID";
																																if (gdo.isThicknessGrid())
																																	extraMsg = " THICKNESS GRID";

																																if (gdo.isHomeFolderObject())
																																	extraMsg += " [HOME FOLDER]";
																																else
																																	if (gdo.isProjectFolderObject())
																																		extraMsg += " [PROJECT FOLDER]";

																																label.setIcon(grid2DIcon);

																																GridMetadata gridMeta = gdo.getFastGrid().getMetadata();

																																// The cell count is rows times columns: 100 rows and
																																// 250 columns give 25000 cells. The origin is
																																// printed from the grid metadata's xll and yll node
																																// values, followed by the cell size and the row and
																																// column counts.
																																String dimensionStr = "   Origin: "
																																		+ gridMeta.getXllnode()
																																		+ ","
																																		+ gridMeta.getYllnode()
																																		+ " ["
																																		+ (gridMeta.getNrows() * gridMeta.getNcols())
																																		+ " cells, cellsize:"
																																		+ gridMeta.getCellsize()

																																		+ ", ROWS:"

																																		+ gridMeta.getNrows()

																																		+ ", COLS:"

																																		+ gridMeta.getNcols()
																																		+ "]";

																																if (isModelCap) {

																																	Font font = label.getFont();
																																	Font boldFont = new Font(
																																			font.getFontName(),
																																			Font.BOLD,
																																			font.getSize());
																																	label.setFont(boldFont);

																																	label.setText(gdo.getName()
																																			+ dimensionStr
																																			+ " - SURFACE LAYER"
																																			+ extraMsg);
																																} else {
																																	label.setText(gdo.getName() + dimensionStr + extraMsg);
																																}

																																// The tooltip explains the folder scope. A grid in
																																// neither folder gets an empty tooltip.
																																String tt = "";
																																if (gdo.isHomeFolderObject()) {
																																	tt = "This grid is in your HOME folder configuration and is available across all projects";
																																} else {
																																	if (gdo.isProjectFolderObject())
																																		tt = "This grid is in your PROJECT folder and is available to only this project";
																																}
																																label.setToolTipText(tt);
																															} else {
																																if (node.getUserObject() instanceof MapShape) {
																																	MapShape ms = (MapShape) node.getUserObject();
																																	label.setIcon(shapesIcon);
																																	// Shapes that CSMManager recognises as CSM objects
																																	// are labelled from their CSM_HANDLE attribute, plus
																																	// the name of the site model component with that
																																	// handle, followed by the shape name in brackets.
																																	// Handle H1 naming component Well gives "CSM:  H1
																																	// Well [shape]"; the double space comes from the
																																	// prefix and the added separator. Without a handle
																																	// the text is "CSM:  [shape]".
																																	if (CSMManager.isCSMObject(ms)) {
																																		AuxiliaryAttribute handleAttr = ms.getAuxiliaryAttributes().getAuxiliaryAttribute("CSM_HANDLE");
																																		String csmLabel = "CSM: ";
																																		if (handleAttr != null) {
																																			csmLabel += " " + handleAttr.getValue();
																																			ModelComponent mc = CSMManager.getSite()
																																					.getModelComponentByHandle(handleAttr.getValue());
																																			if (mc != null) {
																																				csmLabel += " " + mc.getName();
																																			}
																																		}

																																		label.setText(csmLabel + " [" + ms.getName()
																																				+ "]");
																																	} else {
																																		label.setText(ms.getName());
																																	}
																																} else {
																																	if (node.getUserObject() instanceof MapPoint) {
																																		MapPoint ms = (MapPoint) node.getUserObject();
																																		label.setIcon(pointsIcon);
																																		label.setText(ms.getName());
																																	} else {
																																		if (node.getUserObject() instanceof SpatialCoverage) {
																																			SpatialCoverage sc = (SpatialCoverage) node.getUserObject();
																																			label.setIcon(shapesIcon);
																																			label.setText(sc.getName());
																																		} else {
																																			if (node.getUserObject() instanceof CompoundMapShapePolygon) {
																																				CompoundMapShapePolygon cmp = (CompoundMapShapePolygon) node.getUserObject();
																																				label.setIcon(shapesIcon);
																																				label.setText(cmp.getPrimitivePolygon().getName());
																																			} else {
																																				if (node.getUserObject() instanceof ShapeGroup) {
																																					ShapeGroup sg = (ShapeGroup) node.getUserObject();
																																					// The icon follows the group's shape type. Polygons
																																					// use the coverage icon and points use the points
																																					// icon; lines, and any other type, use the cropline
																																					// icon.
																																					if (sg.getShapeType() == ShapeType.LINE) {
																																						label.setIcon(croplineIcon);
																																					} else {
																																						if (sg.getShapeType() == ShapeType.POLYGON) {
																																							label.setIcon(coverageIcon);
																																						} else {
																																							if (sg.getShapeType() == ShapeType.POINT) {
																																								label.setIcon(pointsIcon);
																																							} else {
																																								label.setIcon(croplineIcon);
																																							}
																																						}
																																					}

																																					// The shape count is the size of the group's generic
																																					// geometry list, for example "Roads (12 shapes)".
																																					label.setText(sg.getShapeGroupName()
																																							+ " ("
																																							+ sg.getGenericGeometry().size()
																																							+ " shapes)");
																																				} else {
																																					if (node.getUserObject() instanceof MapShapeLayer) { // shape
																																																		// layer--->
																																																		// "Layer
																																																		// of
																																																		// cropline(s),
																																																		// polygon(s)..."
																																																		// icon
																																																		MapShapeLayer msl = (MapShapeLayer) node.getUserObject();
																																																		String s = msl.getName();
																																																		// Map shapes and primitive shapes are counted
																																																		// together. A total of exactly one gives SHAPE and
																																																		// any other total gives SHAPES, so 2 map shapes plus
																																																		// 1 primitive shape give "[3 SHAPES]". A layer with
																																																		// neither kind shows "[EMPTY]".
																																																		if (!msl.hasMapShapes() && !msl.hasPrimitiveShapes()) {
																																																			s += " [EMPTY]";
																																																		} else {
																																																			int numShapes = 0;
																																																			if (msl.hasMapShapes()) {
																																																				numShapes = msl.getShapes().size();
																																																			}
																																																			if (msl.hasPrimitiveShapes()) {
																																																				numShapes += msl.getPrimitiveShapes().size();
																																																			}
																																																			if (numShapes == 1) {
																																																				s += " [" + numShapes + " SHAPE]";
																																																			} else {
																																																				s += " [" + numShapes + " SHAPES]";
																																																			}
																																																		}
																																																		label.setText(s);
																																																		label.setToolTipText(msl.getName());
																																																		label.setIcon(shapesIcon);
																																					} else {
																																						if (node.getUserObject() instanceof ProfileShapeLayer) { // shape
																																																					// layer--->
																																																					// "Layer
																																																					// of
																																																					// cropline(s),
																																																					// polygon(s)..."
																																																					// icon
																																																					ProfileShapeLayer msl = (ProfileShapeLayer) node.getUserObject();
																																																					String s = msl.getName();
																																																					// Profile layers use the same counting as map shape
																																																					// layers, with hasShapes and getShapes for the
																																																					// profile shapes.
																																																					if (!msl.hasShapes() && !msl.hasPrimitiveShapes()) {
																																																						s += " [EMPTY]";
																																																					} else {
																																																						int numShapes = 0;
																																																						if (msl.hasShapes()) {
																																																							numShapes = msl.getShapes().size();
																																																						}
																																																						if (msl.hasPrimitiveShapes()) {
																																																							numShapes += msl.getPrimitiveShapes().size();
																																																						}
																																																						if (numShapes == 1) {
																																																							s += " [" + numShapes + " SHAPE]";
																																																						} else {
																																																							s += " [" + numShapes + " SHAPES]";
																																																						}
																																																					}
																																																					label.setText(s);
																																																					label.setToolTipText(msl.getName());
																																																					label.setIcon(shapesIcon);
																																						} else {
																																							if (node.getUserObject() instanceof Regular3DGrid) {
																																								Regular3DGrid gdo = (Regular3DGrid) node
																																										.getUserObject();

																																								// A grid with a time value gets the time-grid icon.
																																								// The cell count is nX times nY times nZ, so 10, 20
																																								// and 5 give 1000 cells. The count is followed by
																																								// the three spacings and the three counts.
																																								if (gdo.getTime() == null) {
																																									label.setIcon(grid3DIcon);
																																								} else {
																																									label.setIcon(grid3DTimeIcon);
																																								}
																																								label.setText(gdo.getName() + "   Origin: " + gdo.getOrigin().getX() + "," + gdo.getOrigin().getY() + "," + gdo.getOrigin().getZ() + " ["
																																										+ gdo.getNx()
																																										* gdo.getNy()
																																										* gdo.getNz()
																																										+ " cells, dX:" + gdo.getDx()
																																										+ ", dY:" + gdo.getDy()
																																										+ ", dZ:" + gdo.getDz()
																																										+ ", nX:" + gdo.getNx()
																																										+ ", nY:" + gdo.getNy()
																																										+ ", nZ:" + gdo.getNz() + "]");

																																								// The tooltip lists the property names,
																																								// comma-separated in the properties map's key order,
																																								// or reads "No Properties".
																																								String ttt = "No Properties";
																																								if (gdo.hasProperties()) {
																																									ttt = "";
																																									boolean first = true;
																																									for (String s : gdo.getProperties().keySet()) {
																																										if (!first)
																																											ttt += ", ";
																																										ttt += s;
																																										first = false;
																																									}
																																								}
																																								label.setToolTipText(ttt);
																																							} else {
																																								if (node.getUserObject() instanceof GridPropertyDefinition) {
																																									GridPropertyDefinition gpd = (GridPropertyDefinition) node
																																											.getUserObject();
																																									label.setText("Property: "
																																											+ gpd.toString());
																																									// The file status is shown only when the parent is a
																																									// Regular3DGrid. The tooltip is the property's data
																																									// file path with "[File Exists]" or "[No File]", and
																																									// the icon is a tick or a cross to match.
																																									if (gpd.hasParent() && gpd.getParent() instanceof Regular3DGrid) {
																																										Regular3DGrid r3d = (Regular3DGrid) gpd
																																												.getParent();
																																										String ttt = r3d.getPropertyFilePath(gpd);
																																										if (r3d.hasDataFile(gpd)) {
																																											ttt += " [File Exists]";
																																											label.setIcon(gridTickIcon);
																																										} else {
																																											ttt += " [No File]";
																																											label.setIcon(gridCrossIcon);
																																										}
																																										label.setToolTipText(ttt);
																																									}
																																								} else {
																																									if (node.getUserObject() instanceof GridPropertyCategory) {
																																										GridPropertyCategory gpc = (GridPropertyCategory) node
																																												.getUserObject();
																																										// The category name is looked up as a rock code to
																																										// get a colour and texture. The label also shows the
																																										// category's value in the data file, which is
																																										// repeated in the tooltip.
																																										Color c = SessionWorkspace
																																												.getRockColour(gpc
																																														.getName());
																																										RockCodeTexture tex = RockCodeLibrary
																																												.getTexture(gpc
																																														.getName());
																																										if (c != null) {
																																											label.setIcon(getColorSquareAsIcon(
																																													c,
																																													tex,
																																													false));
																																										}
																																										label.setText(gpc
																																												.getName()
																																												+ "   [ "
																																												+ gpc.getCatValue()
																																												+ " ]");
																																										label.setToolTipText("VALUE IN DATA FILE: "
																																												+ gpc.getCatValue());
																																									} else {
																																										if (node.getUserObject() instanceof StratColumnNode) {
																																											StratColumnNode scn = (StratColumnNode) node
																																													.getUserObject();

																																											// The swatch uses the node name as a rock code. The
																																											// tooltip lists the entity's attribute names sorted
																																											// alphabetically, each followed by a comma. For
																																											// example, keys B and A give "Name   + [A, B, ]".
																																											Color c = SessionWorkspace
																																													.getRockColour(scn
																																															.getName());
																																											RockCodeTexture tex = RockCodeLibrary
																																													.getTexture(scn
																																															.getName());

																																											if (c != null) {
																																												label.setIcon(getColorSquareAsIcon(
																																														c,
																																														tex,
																																														false));
																																											}
																																											label.setText(scn
																																													.getName());

																																											String scnStr = scn
																																													.getName();
																																											if (!scn.getEntity()
																																													.getAuxiliaryAttributes()
																																													.isEmpty()) {
																																												ArrayList<String> keys = new ArrayList<String>();
																																												for (String s : scn.getEntity()
																																														.getAuxiliaryAttributes()
																																														.getAuxiliaryAttributes()
																																														.keySet())
																																													keys.add(s);
																																												Collections
																																														.sort(keys);
																																												scnStr += "   + [";
																																												for (String key : keys)
																																													scnStr += key
																																															+ ", ";
																																												scnStr += "]";

																																											}
																																											label.setToolTipText(scnStr);
																																										} else {
																																											if (node.getUserObject() instanceof DictionaryEntry) {
																																												DictionaryEntry nvp = (DictionaryEntry) node.getUserObject();

																																												SessionWorkspace
																																														.getRockColour(nvp
																																																.getName());

																																												// Dictionary entries show "name - value" as text
																																												// only, with no icon or tooltip.
																																												String deLabel = nvp
																																														.getName()
																																														+ " - "
																																														+ nvp.getValue();

																																												label.setText(deLabel);
																																											} else {
																																												if (node.getUserObject() instanceof AuxiliaryAttribute) {
																																													AuxiliaryAttribute attr = (AuxiliaryAttribute) node.getUserObject();
																																													// The default text is "[name = value]". The tooltip
																																													// is the description, or "No description" when it is
																																													// null or empty.
																																													String attrLabel = "[" + attr.getName() + " = " + attr.getValue() + "]";
																																													String desc = attr.getDescription();
																																													if (desc != null && !desc.isEmpty())
																																														label.setToolTipText(attr.getDescription());
																																													else
																																														label.setToolTipText("No description");

																																													// For timestamp attributes, the value is read as a
																																													// long, formatted by the session's default
																																													// TimeKeeper and used as the text, followed by any
																																													// time label in brackets. When that keeper is
																																													// enabled, values inside its active range are blue
																																													// and others light grey. Timestep and file-set
																																													// attributes keep the default text and only change
																																													// the icon.
																																													if (attr.isTimestamp()) {
																																														label.setIcon(timestampIcon);
																																														long longVal = attr.getValueAsLong();
																																														TimeKeeper tk = SessionWorkspace.getDefaultTimeKeeper();
																																														String dateTime = tk.getFormattedDateTime(longVal);
																																														attrLabel = dateTime;
																																														String timeLabel = attr.getTimeLabel();
																																														if (timeLabel != null) {
																																															attrLabel += " [" + timeLabel + "]";
																																														}
																																														if (tk.isEnabled()) {
																																															boolean active = tk.valueInActiveRange(longVal);
																																															if (!active)
																																																label.setForeground(Color.LIGHT_GRAY);
																																															else
																																																label.setForeground(Color.BLUE);
																																														}
																																													} else {
																																														if (attr.isTimestep()) {
																																															label.setIcon(timestepIcon);
																																														} else {
																																															if (attr.isFileSet()) {
																																																label.setIcon(folderIcon);
																																															}
																																														}
																																													}

																																													label.setText(attrLabel);
																																												} else {
																																													if (node.getUserObject() instanceof WebMapService) {
																																														WebMapService wms = (WebMapService) node.getUserObject();
																																														// The name or the title may be null. With both the
																																														// text is "name - title", with only a name it is
																																														// "name - ", with only a title it is the title, and
																																														// with neither it is empty. The layer branch below
																																														// follows the same rule.
																																														String name = wms.getName();
																																														String title = wms.getTitle();
																																														String labelStr = "";
																																														if (name != null)
																																															labelStr += name + " - ";
																																														if (title != null)
																																															labelStr += title;
																																														label.setText(labelStr);
																																													} else {
																																														if (node.getUserObject() instanceof WebMapServiceLayer) {
																																															WebMapServiceLayer wmsl = (WebMapServiceLayer) node.getUserObject();
																																															String name = wmsl.getName();
																																															String title = wmsl.getTitle();
																																															String labelStr = "";
																																															if (name != null)
																																																labelStr += name + " - ";
																																															if (title != null)
																																																labelStr += title;
																																															label.setText(labelStr);
																																														} else {
																																															if (node.getUserObject() instanceof GenericImage) {
																																																GenericImage im = (GenericImage) node.getUserObject();

																																																// An image whose file does not exist is marked as
																																																// not loaded. Otherwise, a GeoregisteredImage that
																																																// reports registration is marked Geo-Registered. The
																																																// tooltip is the file's string form.
																																																String labelStr = im.getName();
																																																if (im instanceof GenericImage && !im.getFile().exists()) {
																																																	labelStr += " [not loaded]";
																																																} else {
																																																	if (im instanceof GeoregisteredImage && ((GeoregisteredImage) im).isGeoRegistered()) {
																																																		labelStr += " [Geo-Registered]";
																																																	}
																																																}
																																																label.setText(labelStr);
																																																label.setToolTipText(im.getFile() + "");
																																															} else {
																																																if (node.getUserObject() instanceof ContourMap) {
																																																	ContourMap cm = (ContourMap) node.getUserObject();
																																																	label.setText(cm.getName());
																																																} else {
																																																	if (node.getUserObject() instanceof Contour) {
																																																		Contour c = (Contour) node.getUserObject();
																																																		// Contours show only their elevation followed by
																																																		// "m".
																																																		label.setText(c.getElevation() + "m");
																																																	} else {
																																																		if (node.getUserObject() instanceof MultiMapShapePolygon) {
																																																			label.setIcon(shapesIcon);
																																																			label.setText("Multipolygon");
																																																		} else {
																																																			if (node.getUserObject() instanceof Template) {
																																																				Template t = (Template) node.getUserObject();
																																																				// The default template is bold and blue and tagged
																																																				// [DEFAULT]; otherwise project templates are tagged
																																																				// [PROJECT]. An asterisk marks unsaved changes, so a
																																																				// modified project template reads "name [PROJECT]
																																																				// *".
																																																				String labelTXT = t.getName();
																																																				if (t.isDefaultTemplate()) {
																																																					label.setFont(boldFont);
																																																					label.setForeground(Color.BLUE);
																																																					labelTXT += " [DEFAULT]";
																																																				} else {
																																																					if (t.isProjectTemplate()) {
																																																						labelTXT += " [PROJECT]";
																																																					}
																																																				}
																																																				if (t.isModified()) {
																																																					labelTXT += " *";
																																																				}
																																																				label.setText(labelTXT);
																																																			} else {
																																																				if (node.getUserObject() instanceof TemplateHeader) {
																																																					label.setIcon(headerIcon);
																																																					label.setText("Header");
																																																				} else {
																																																					if (node.getUserObject() instanceof TemplateFooter) {
																																																						label.setIcon(footerIcon);
																																																						label.setText("Footer");
																																																					} else {
																																																						if (node.getUserObject() instanceof TrackDefinition) {
																																																							TrackDefinition td = (TrackDefinition) node.getUserObject();
																																																							String lbl = "!UNKNOWN TRACK TYPE!";
																																																							// The text is the renderer implementation name. The
																																																							// icon comes from the per-renderer cache in
																																																							// getRendererIcon and stays unset when none can be
																																																							// made. A track with no renderer definition shows a
																																																							// fixed unknown-type warning.
																																																							if (td.getRendererDefinition() != null) {
																																																								lbl = td.getRendererDefinition().getImplementation();

																																																								ImageIcon icon = getRendererIcon(td.getRendererDefinition());
																																																								if (icon != null)
																																																									label.setIcon(icon);
																																																							}
																																																							label.setText(lbl);
																																																						} else {
																																																							if (node.getUserObject() instanceof TrackDefinitionObject) {
																																																								TrackDefinitionObject tdo = (TrackDefinitionObject) node.getUserObject();
																																																								// The text is the field mapping, followed by each
																																																								// auxiliary attribute as "[name - value]" in the
																																																								// map's iteration order.
																																																								String lbl = tdo.getFieldMapping();
																																																								AuxiliaryAttributes attrs = tdo.getAuxiliaryAttributes();
																																																								if (attrs != null && !attrs.isEmpty()) {
																																																									for (AuxiliaryAttribute aa : attrs.getAuxiliaryAttributes().values())
																																																										lbl += " [" + aa.getName() + " - " + aa.getValue() + "]";
																																																								}
																																																								label.setText(lbl);
																																																							} else {
																																																								if (node.getUserObject() instanceof TemplateField) {
																																																									TemplateField tf = (TemplateField) node.getUserObject();

																																																									// A field without a name shows "Undefined".
																																																									if (tf.getFieldName() != null) {
																																																										label.setText(tf.getFieldName());
																																																									} else {
																																																										label.setText("Undefined");
																																																									}
																																																								} else {
																																																									if (node.getUserObject() instanceof TrackStyle) {
																																																										TrackStyle t = (TrackStyle) node.getUserObject();
																																																										label.setText(t.getStyleName());
																																																									} else {

																																																										if (node.getUserObject() instanceof ProfilePointValues) {
																																																											ProfilePointValues p = (ProfilePointValues) node.getUserObject();
																																																											label.setText(p.getName());
																																																										} else {
																																																											if (node.getUserObject() instanceof Feature) {
																																																												Feature f = (Feature) node.getUserObject();
																																																												label.setIcon(featureIcon);
																																																												// The text is "name   [type]", followed by "Empty"
																																																												// when there are no objects, or by the object count
																																																												// otherwise. The tooltip repeats the name.
																																																												String labelStr = f.getName() + "   [" + f.getType() + "]";
																																																												if (f.getFeatureCount() == 0) {
																																																													labelStr += "   Empty";
																																																												} else {
																																																													labelStr += "   " + f.getFeatureCount() + " objects";
																																																												}
																																																												label.setText(labelStr);
																																																												label.setToolTipText("Feature: " + f.getName());
																																																											} else {
																																																												if (node.getUserObject() instanceof MetadataRecord) {
																																																													MetadataRecord metadata = (MetadataRecord) node.getUserObject();
																																																													// A metadata record is shown under a fixed title,
																																																													// with its metadata ID only in the tooltip.
																																																													label.setText("METADATA");
																																																													label.setIcon(metadataNotesIcon);
																																																													label.setToolTipText("Metadata Entries   [ID:" + metadata.getMetadataID() + "]");
																																																												} else {
																																																													if (node.getUserObject() instanceof MetadataEntry) {
																																																														MetadataEntry metadata = (MetadataEntry) node.getUserObject();
																																																														// The creation time from the audit trail is
																																																														// formatted with dateFormat2 as day-month-year,
																																																														// "at", then hour:minute. The text is "name=value"
																																																														// when a name exists, then "REF[description]" when
																																																														// the reference resolves, then the creator and time
																																																														// in brackets.
																																																														String dateTime = dateFormat2.format(new Date(metadata.getAuditTrail().getCreationTimeStamp()));
																																																														String tooltipStr = "Added by " + metadata.getAuditTrail().getCreator();
																																																														if (metadata.getDescription() != null)
																																																															tooltipStr += ",  " + metadata.getDescription();
																																																														String labelStr = "";
																																																														if (metadata.getName() != null) {
																																																															labelStr += metadata.getName() + "=" + metadata.getValue();
																																																														}
																																																														ImageIcon refIcon = defaultReferenceIcon;
																																																														// When the entry's reference ID resolves, the
																																																														// reference type picks the icon with the same
																																																														// mapping as the BasicReference branch. The type
																																																														// also prefixes the tooltip, for example "MAP: Added
																																																														// by ...".
																																																														if (metadata.getReferenceID() != null) {
																																																															BasicReference ref = SessionWorkspace.getReferenceManager()
																																																																	.getReference(metadata.getReferenceID());
																																																															if (ref != null) {
																																																																labelStr += "  REF[" + ref.getDescription() + "]";
																																																																String typeStr = ref.getType();
																																																																if (typeStr.equalsIgnoreCase("SCAN")) {
																																																																	refIcon = imagesIcon;
																																																																} else {
																																																																	if (typeStr.equalsIgnoreCase("MODEL")) {
																																																																		refIcon = model3DIcon;
																																																																	} else {
																																																																		if (typeStr.equalsIgnoreCase("PUBLICATION")) {
																																																																			refIcon = dicIcon;
																																																																		} else {
																																																																			if (typeStr.equalsIgnoreCase("MAP"))
																																																																				refIcon = mapRefIcon;
																																																																		}
																																																																	}
																																																																}
																																																																tooltipStr = typeStr + ": " + tooltipStr;

																																																															}

																																																														}
																																																														label.setText(labelStr + "   [" + metadata.getAuditTrail().getCreator() + " - " + dateTime + "]");
																																																														label.setIcon(refIcon);
																																																														label.setToolTipText(tooltipStr);
																																																													} else {
																																																														if (node.getUserObject() instanceof RendererDefinition) {
																																																															RendererDefinition def = (RendererDefinition) node.getUserObject();

																																																															label.setText(def.getName());

																																																															// Only track renderers get an icon. A temporary
																																																															// TrackRendererDefinition carries the definition's
																																																															// name as its implementation, so getRendererIcon
																																																															// uses the cache keyed by implementation name. This
																																																															// row and any track row naming the same
																																																															// implementation share one icon.
																																																															if (def.getType() == RendererDefinition.TYPE_TRACK_RENDERER) {
																																																																TrackRendererDefinition trd = new TrackRendererDefinition();
																																																																trd.setImplementation(def.getName());
																																																																ImageIcon icon = getRendererIcon(trd);
																																																																if (icon != null)
																																																																	label.setIcon(icon);
																																																															}
																																																														} else {
																																																															if (node.getUserObject() instanceof TestReading) {
																																																																TestReading test = (TestReading) node.getUserObject();

																																																																label.setText("GROUP: " + test.getTestName());

																																																																// The label always shows the group name. The tooltip
																																																																// is set only when the name is found in the
																																																																// AGS_4_GROUPS dictionary or, failing that, in
																																																																// AGS_3_1_GROUPS. It then gives the entry value,
																																																																// plus any "standard" attribute in brackets.
																																																																DictionaryEntry de = SessionWorkspace
																																																																		.getDictionaryManager()
																																																																		.getEntryByCode("AGS_4_GROUPS", test.getTestName());

																																																																if (de == null) // try " (3.1) " version!
																																																																	de = SessionWorkspace
																																																																			.getDictionaryManager()
																																																																			.getEntryByCode("AGS_3_1_GROUPS", test.getTestName());

																																																																if (de != null) {

																																																																	String labelValue = de.getValue();
																																																																	// should
																																																																	// have
																																																																	// standard
																																																																	// attr...
																																																																	AuxiliaryAttribute stdAttr = de
																																																																			.getAuxiliaryAttributes()
																																																																			.getAuxiliaryAttribute("standard");

																																																																	if (stdAttr != null)
																																																																		labelValue += " [" + stdAttr.getValue() + "]";

																																																																	label.setToolTipText(labelValue);

																																																																}

																																																															} else {
																																																																if (node.getUserObject() instanceof TestResult) {
																																																																	TestResult result = (TestResult) node.getUserObject();

																																																																	// Every test result shows the same fixed text, icon
																																																																	// and tooltip; nothing is read from the result
																																																																	// itself.
																																																																	label.setIcon(testResultIcon);
																																																																	label.setText("RECORD");
																																																																	label.setToolTipText("Record or test result");
																																																																} else {
																																																																	if (node.getUserObject() instanceof Model) {
																																																																		Model m = (Model) node.getUserObject();
																																																																		// Time-based models are tagged [TIME BASED]. The
																																																																		// layer-models icon is set first, and a LayerModel
																																																																		// that is a block geology model replaces it with the
																																																																		// feature icon.
																																																																		String labelText = m.getName();

																																																																		if (m.isTimeBased())
																																																																			labelText += " [TIME BASED]";

																																																																		label.setText(labelText);

																																																																		label.setToolTipText(m.getDescription());

																																																																		label.setIcon(layerModelsIcon);

																																																																		if (m instanceof LayerModel) {
																																																																			LayerModel lm = (LayerModel) m;
																																																																			if (lm.isBlockGeologyModel())
																																																																				label.setIcon(featureIcon);
																																																																		}

																																																																	} else {
																																																																		if (node.getUserObject() instanceof ModelLayer) {
																																																																			ModelLayer layer = (ModelLayer) node.getUserObject();

																																																																			// A preferred colour wins and then no texture is
																																																																			// used. Without one, colour and texture come from
																																																																			// the layer name used as a rock code. No icon is set
																																																																			// when neither source gives a colour.
																																																																			Color c = layer.getPreferredColour();

																																																																			RockCodeTexture tex = null;
																																																																			if (c == null) {
																																																																				c = SessionWorkspace.getRockColour(layer.getName());
																																																																				tex = RockCodeLibrary.getTexture(layer.getName());
																																																																			}

																																																																			if (c != null) {
																																																																				label.setIcon(getColorLayerAsIcon(c, tex));
																																																																			}

																																																																			// The text adds the layer type, the 2D area when a
																																																																			// parent model exists, and the min and max values to
																																																																			// two decimals, for example " Min: 1.00 Max: 12.50".
																																																																			// A time interval, when present, is appended as
																																																																			// "start to end" formatted by the default
																																																																			// TimeKeeper.
																																																																			String layerText = layer.getName() + " [MODEL LAYER, " + layer.getTypeAsString() + "]";

																																																																			LayerModel parentModel = layer.getParentModel();
																																																																			if (parentModel != null) {

																																																																				double area = layer.getArea2D(parentModel);

																																																																				layerText += " Area: " + dp2Format.format(area);

																																																																			}

																																																																			double minVal = layer.getMinVal();
																																																																			double maxVal = layer.getMaxVal();
																																																																			layerText += " Min: " + dp2Format.format(minVal);
																																																																			layerText += " Max: " + dp2Format.format(maxVal);

																																																																			TimeInterval ti = layer.getTimeInterval();
																																																																			if (ti != null) {

																																																																				String fromStr = SessionWorkspace.getDefaultTimeKeeper().getFormattedDateTime(ti.getStart());
																																																																				String toStr = SessionWorkspace.getDefaultTimeKeeper().getFormattedDateTime(ti.getEnd());
																																																																				layerText += " " + fromStr + " to " + toStr;

																																																																			}

																																																																			label.setText(layerText);

																																																																		} else {
																																																																			if (node.getUserObject() instanceof FileSetManager) {
																																																																				// The file set manager's home folder is shown as its
																																																																				// tooltip.
																																																																				FileSetManager fsm = (FileSetManager) node.getUserObject();
																																																																				label.setText(fsm.getName());
																																																																				label.setToolTipText(fsm.getHomeFolder());
																																																																				label.setIcon(folderIcon);
																																																																			} else {
																																																																				if (node.getUserObject() instanceof FileSet) {
																																																																					FileSet fs = (FileSet) node.getUserObject();
																																																																					label.setText(fs.getName());
																																																																					label.setToolTipText("File set");
																																																																					label.setIcon(folderIcon);
																																																																				} else {
																																																																					// File resources show their name with a generic
																																																																					// tooltip and no icon.
																																																																					if (node.getUserObject() instanceof FileResource) {
																																																																						FileResource fr = (FileResource) node.getUserObject();
																																																																						label.setText(fr.getName());
																																																																						label.setToolTipText("File-based resource");
																																																																					} else {
																																																																						// From here the chain matches nodes by their text
																																																																						// against folder names, ignoring case; each match
																																																																						// picks a fixed icon and often a fixed tooltip.
																																																																						// Several branches also write a fixed spelling as
																																																																						// the text, so a node named in another case shows
																																																																						// the canonical spelling.
																																																																						if (node.toString().equalsIgnoreCase("Meshes")) {
																																																																							label.setIcon(tinIcon);
																																																																							label.setText("Meshes");
																																																																						} else {
																																																																							if (node.toString().equalsIgnoreCase("Places")) {
																																																																								label.setIcon(placesIcon);
																																																																								label.setText("Places");
																																																																							} else {
																																																																								if (node.toString().equalsIgnoreCase("Postcodes")) {
																																																																									label.setIcon(postboxIcon);
																																																																									label.setText("Postcodes");
																																																																								} else {
																																																																									if (node.toString().equalsIgnoreCase("Shapes")) {
																																																																										label.setIcon(shapesIcon);
																																																																										label.setText("Shapes");
																																																																									} else {
																																																																										if (node.toString().equalsIgnoreCase("Layers")) {
																																																																											label.setIcon(shapesIcon);
																																																																											label.setText("Layers");
																																																																										} else {
																																																																											if (node.toString().equalsIgnoreCase("Spatial Coverages")) {
																																																																												label.setIcon(coverageIcon);
																																																																												label.setText("Spatial Coverages");
																																																																											} else {
																																																																												if (node.toString().equalsIgnoreCase("Points")) {
																																																																													label.setIcon(pointsIcon);
																																																																													label.setText("Points");
																																																																												} else {
																																																																													if (node.toString().equalsIgnoreCase("Images")) {
																																																																														label.setIcon(imagesIcon);
																																																																														label.setText("Images");
																																																																														label.setToolTipText("Images and photographs, etc.");
																																																																													} else {
																																																																														if (node.toString().equalsIgnoreCase("Geological Sequence")) {
																																																																															label.setIcon(stratColumnIcon);
																																																																															label.setText("Geological Sequence");
																																																																														} else {
																																																																															if (node.toString().equalsIgnoreCase("Features")) {
																																																																																label.setIcon(featureIcon);
																																																																																label.setText("Features");
																																																																																label.setToolTipText("Features are collections of existing objects from other folders");
																																																																															} else {
																																																																																if (node.toString().equalsIgnoreCase("Models")) {
																																																																																	label.setIcon(featureIcon);
																																																																																	label.setText("Models");
																																																																																	label.setToolTipText("Layer models and block models");
																																																																																} else {
																																																																																	if (node.toString().equalsIgnoreCase("AGS File Sets")) {
																																																																																		label.setText("AGS File Sets");
																																																																																		label.setToolTipText("Collections of related files from AGS imports");
																																																																																		label.setIcon(folderIcon);
																																																																																	} else {
																																																																																		if (node.toString().equalsIgnoreCase("Physical Properties")) {
																																																																																			label.setIcon(propertiesMeasurementsIcon);
																																																																																			label.setText("Physical Properties");
																																																																																		} else {
																																																																																			if (node.toString().equalsIgnoreCase("Network Diagrams")) {
																																																																																				label.setIcon(networkDiagramIcon);
																																																																																				label.setText("Network Diagrams");
																																																																																			} else {
																																																																																				if (node.toString().equalsIgnoreCase("Site / Project")) {
																																																																																					label.setIcon(siteIcon);
																																																																																					label.setText("Site / Project");
																																																																																					label.setToolTipText("Site / project data");
																																																																																				} else {
																																																																																					if (node.toString().equalsIgnoreCase("Contaminants")) {
																																																																																						// Contaminants reuse the physical properties icon,
																																																																																						// as do Physical Constants further down.
																																																																																						label.setIcon(propertiesMeasurementsIcon);
																																																																																						label.setText("Contaminants");
																																																																																					} else {

																																																																																						if (node.toString().equalsIgnoreCase("Sources")) {
																																																																																							label.setIcon(leakingBarrelIcon);
																																																																																							label.setText("Sources");
																																																																																						} else {

																																																																																							if (node.toString().equalsIgnoreCase("Pathways")) {
																																																																																								label.setIcon(pathwayIcon);
																																																																																								label.setText("Pathways");
																																																																																							} else {

																																																																																								if (node.toString().equalsIgnoreCase("Receptors")) {
																																																																																									label.setIcon(receptorIcon);
																																																																																									label.setText("Receptors");
																																																																																								} else {
																																																																																									if (node.toString().equalsIgnoreCase("Physical Constants")) {
																																																																																										label.setIcon(propertiesMeasurementsIcon);
																																																																																										label.setText("Physical Constants");
																																																																																									} else {
																																																																																										if (node.toString().equalsIgnoreCase("Reference Grids")) {
																																																																																											label.setIcon(gridIcon);
																																																																																											label.setText("Reference Grids");
																																																																																											label.setToolTipText("Baseline elevation models, Etc.");
																																																																																										} else {
																																																																																											if (node.toString().equalsIgnoreCase("Web Map Services")) {
																																																																																												label.setIcon(wmsIcon);
																																																																																												label.setText("Web Map Services");
																																																																																											} else {
																																																																																												if (node.toString().equalsIgnoreCase("Pick Lists")) {
																																																																																													label.setIcon(picklistIcon);
																																																																																													label.setText("Pick Lists");
																																																																																												} else {
																																																																																													if (node.toString().equalsIgnoreCase("Las Files")) {
																																																																																														label.setIcon(curveIcon);
																																																																																														label.setText("Las Files");
																																																																																													} else {

																																																																																														if (node.toString().equalsIgnoreCase("Map Linework")) {
																																																																																															label.setIcon(croplineIcon);
																																																																																															label.setText("Map Linework");
																																																																																															label.setToolTipText("Geological map linework (croplines)");
																																																																																														} else {
																																																																																															if (node.toString().equalsIgnoreCase("Cross-Sections")) {
																																																																																																label.setIcon(geodeIcon);
																																																																																																label.setText(node.toString());
																																																																																																label.setToolTipText(node.toString());
																																																																																															} else {
																																																																																																if (node.toString().equalsIgnoreCase("Annotations")) {
																																																																																																	label.setIcon(annotationsIcon);
																																																																																																	label.setText(node.toString());
																																																																																																	label.setToolTipText(node.toString());
																																																																																																} else {
																																																																																																	if (node.toString().equalsIgnoreCase("Geological Structure")) {
																																																																																																		label.setIcon(geologyIcon);
																																																																																																		label.setText(node.toString());
																																																																																																		label.setToolTipText("Geological structure");
																																																																																																	} else {
																																																																																																		if (node.toString().equalsIgnoreCase("Workspace")) {
																																																																																																			label.setIcon(workspaceIcon);
																																																																																																			label.setText(node.toString());
																																																																																																			label.setToolTipText(node.toString());
																																																																																																		} else {
																																																																																																			if (node.toString().equalsIgnoreCase("System Objects")) {
																																																																																																				label.setIcon(filingCabinetIcon);
																																																																																																				label.setText("System Objects");
																																																																																																				label.setToolTipText("System-wide objects");
																																																																																																			} else {
																																																																																																				if (node.toString().equalsIgnoreCase("Mapped Faults")) {
																																																																																																					label.setIcon(faultIcon);
																																																																																																					label.setText(node.toString());
																																																																																																					label.setToolTipText(node.toString());
																																																																																																				} else {
																																																																																																					if (node.toString().equalsIgnoreCase("Unconformities")) {
																																																																																																						label.setIcon(ucIcon);
																																																																																																						label.setText(node.toString());
																																																																																																						label.setToolTipText(node.toString());
																																																																																																					} else {
																																																																																																						if (node.toString().equalsIgnoreCase("Fold Axes")) {
																																																																																																							label.setIcon(foldIcon);
																																																																																																							label.setText(node.toString());
																																																																																																							label.setToolTipText(node.toString());
																																																																																																						} else {
																																																																																																							if (node.toString().equalsIgnoreCase("Dip and Azimuth Measurements")) {
																																																																																																								label.setIcon(dipStrikeIcon);
																																																																																																								label.setText(node.toString());
																																																																																																								label.setToolTipText(node.toString());
																																																																																																							} else {
																																																																																																								if (node.toString().equalsIgnoreCase("Structure Contours")) {
																																																																																																									label.setIcon(structureContourIcon);
																																																																																																									label.setText(node.toString());
																																																																																																									label.setToolTipText(node.toString());
																																																																																																								} else {
																																																																																																									if (node.toString().equalsIgnoreCase("Modelled objects")) {
																																																																																																										label.setIcon(modelledObjectIcon);
																																																																																																										label.setText(node.toString());
																																																																																																										label.setToolTipText(node.toString());
																																																																																																									} else {
																																																																																																										if (node.toString().equalsIgnoreCase("Location Layers")) {
																																																																																																											// Location Layers and the next folder are the last
																																																																																																											// names tested before the chain returns to
																																																																																																											// user-object type checks.
																																																																																																											label.setIcon(locaIcon);
																																																																																																											label.setText("Location Layers");
																																																																																																											label.setToolTipText("Boreholes, Observations, Point Clouds, Sensor Nodes...");
																																																																																																										} else {
																																																																																																											if (node.toString().equalsIgnoreCase("Shape Layers")) {
																																																																																																												label.setText("Shape Layers");
																																																																																																												label.setToolTipText("Lines, Polygons...");
																																																																																																												label.setIcon(shapesIcon);
																																																																																																											} else {
																																																																																																												// These folder objects are matched by name as well
																																																																																																												// as type. Only three names set text, icon and
																																																																																																												// tooltip; a folder with any other name leaves the
																																																																																																												// label as it was created.
																																																																																																												if (node.getUserObject() instanceof BoreholeRelatedTreeFolder) {
																																																																																																													BoreholeRelatedTreeFolder folder = (BoreholeRelatedTreeFolder) node.getUserObject();
																																																																																																													String folderName = folder.getName();
																																																																																																													if (folderName.equalsIgnoreCase("Measurements and Tests")) {
																																																																																																														label.setIcon(inSituIcon);
																																																																																																														label.setText(folderName);
																																																																																																														label.setToolTipText(folderName);
																																																																																																													} else {
																																																																																																														if (folderName.equalsIgnoreCase("In Situ")) {
																																																																																																															label.setText(folderName);
																																																																																																															label.setToolTipText(folderName);
																																																																																																															label.setIcon(geotechIcon);
																																																																																																														} else {
																																																																																																															if (folderName.equalsIgnoreCase("Sample Tests / Lab")) {
																																																																																																																label.setText(folderName);
																																																																																																																label.setToolTipText("Samples and laboratory test results");
																																																																																																																label.setIcon(propertiesMeasurementsIcon);
																																																																																																															}
																																																																																																														}
																																																																																																													}

																																																																																																												} else {
																																																																																																													// Attribute collections are shown under a fixed
																																																																																																													// title with the attributes icon, whatever they
																																																																																																													// contain.
																																																																																																													if (node.getUserObject() instanceof AuxiliaryAttributes) {
																																																																																																														label.setText("Attributes");
																																																																																																														label.setIcon(attributesIcon);
																																																																																																													} else {
																																																																																																														if (node.getUserObject() instanceof Phase) {
																																																																																																															Phase p = (Phase) node.getUserObject();
																																																																																																															label.setText(p.getName());
																																																																																																														} else {
																																																																																																															if (node.getUserObject() instanceof Source) {
																																																																																																																Source s = (Source) node.getUserObject();
																																																																																																																// Site model components show "name   [handle]" and
																																																																																																																// use their description as the tooltip when it is
																																																																																																																// present. Contaminant, Pathway and Receptor below
																																																																																																																// follow the same pattern.
																																																																																																																label.setText(s.getName() + "   [" + s.getHandle() + "]");
																																																																																																																if (s.getDescription() != null)
																																																																																																																	label.setToolTipText(s.getDescription());
																																																																																																															} else {
																																																																																																																if (node.getUserObject() instanceof Contaminant) {
																																																																																																																	Contaminant c = (Contaminant) node.getUserObject();
																																																																																																																	label.setText(c.getName() + "   [" + c.getHandle() + "]");
																																																																																																																	if (c.getDescription() != null)
																																																																																																																		label.setToolTipText(c.getDescription());
																																																																																																																} else {
																																																																																																																	if (node.getUserObject() instanceof Pathway) {
																																																																																																																		Pathway p = (Pathway) node.getUserObject();
																																																																																																																		label.setText(p.getName() + "   [" + p.getHandle() + "]");
																																																																																																																		if (p.getDescription() != null)
																																																																																																																			label.setToolTipText(p.getDescription());
																																																																																																																	} else {
																																																																																																																		if (node.getUserObject() instanceof Receptor) {
																																																																																																																			Receptor r = (Receptor) node.getUserObject();
																																																																																																																			label.setText(r.getName() + "   [" + r.getHandle() + "]");
																																																																																																																			if (r.getDescription() != null)
																																																																																																																				label.setToolTipText(r.getDescription());
																																																																																																																		} else {
																																																																																																																			if (node.getUserObject() instanceof Linkage) {

																																																																																																																				Linkage linkage = (Linkage) node.getUserObject();

																																																																																																																				// The text runs from the source component to the
																																																																																																																				// target component, each with its handle in
																																																																																																																				// brackets. A broken linkage shows the tick icon
																																																																																																																				// with its broken reason as the tooltip; an unbroken
																																																																																																																				// one has no icon and a fixed tooltip.
																																																																																																																				ModelComponent from = linkage.getFrom();
																																																																																																																				ModelComponent to = linkage.getTo();

																																																																																																																				String linkageLabelText = from.getName() + "   [" + from.getHandle() + "]" + "  --->   " + to.getName() + "   [" + to.getHandle() + "]";

																																																																																																																				if (linkage.isBroken()) {
																																																																																																																					label.setIcon(tickIcon);
																																																																																																																					label.setToolTipText(linkage.getBrokenReason());
																																																																																																																				} else {
																																																																																																																					label.setToolTipText("Linkage not yet broken in the model");
																																																																																																																				}

																																																																																																																				label.setText(linkageLabelText);
																																																																																																																			} else {
																																																																																																																				if (node.getUserObject() instanceof NetworkDiagram) {
																																																																																																																					NetworkDiagram nd = (NetworkDiagram) node.getUserObject();

																																																																																																																					label.setText(nd.getName());

																																																																																																																				} else {
																																																																																																																					// Table managers show a fixed title and dataset
																																																																																																																					// icon.
																																																																																																																					if (node.getUserObject() instanceof TableManager) {
																																																																																																																						label.setText("Data Tables");
																																																																																																																						label.setToolTipText("Tabular data (tests, installation, instrumentation) attached to this dataset");
																																																																																																																						label.setIcon(datasetIcon);
																																																																																																																					} else {
																																																																																																																						if (node.getUserObject() instanceof Table) {
																																																																																																																							Table t = (Table) node.getUserObject();

																																																																																																																							// The table name is followed by the AGS_4_GROUPS
																																																																																																																							// dictionary value when one is found. Only that
																																																																																																																							// dictionary is tried here, whereas test readings
																																																																																																																							// also fall back to AGS_3_1_GROUPS.
																																																																																																																							String labelText = t.getName();
																																																																																																																							// table description from the
																																																																																																																							// dictionary lookup system
																																																																																																																							DictionaryEntry de = SessionWorkspace
																																																																																																																									.getDictionaryManager()
																																																																																																																									.getEntryByCode("AGS_4_GROUPS", t.getName());

																																																																																																																							if (de != null) {

																																																																																																																								labelText += "  -  " + de.getValue();
																																																																																																																							}

																																																																																																																							label.setText(labelText);

																																																																																																																							String tts = "";

																																																																																																																							// The tooltip lists at most the first five column
																																																																																																																							// names, each followed by ", ", for example "A, B,
																																																																																																																							// C, D, E, ". A table with fewer columns lists them
																																																																																																																							// all.
																																																																																																																							int i = 1;
																																																																																																																							int colsToShowInTTS = 5;
																																																																																																																							for (String s : t.getColumnNamesAsArray()) {
																																																																																																																								if (i > colsToShowInTTS)
																																																																																																																									break;
																																																																																																																								tts += s + ", ";
																																																																																																																								i++;
																																																																																																																							}

																																																																																																																							label.setToolTipText(tts);

																																																																																																																						} else {
																																																																																																																							// From here the chain returns to folder names,
																																																																																																																							// mostly reference and template folders, each
																																																																																																																							// matched by node text.
																																																																																																																							if (node.toString().equalsIgnoreCase("Secondary Attributes")) {
																																																																																																																								label.setText(node.toString());
																																																																																																																								label.setToolTipText(node.toString());
																																																																																																																							} else {
																																																																																																																								if (node.toString().equalsIgnoreCase("References")) {
																																																																																																																									label.setText(node.toString());
																																																																																																																									label.setToolTipText(node.toString());
																																																																																																																									label.setIcon(defaultReferenceIcon);
																																																																																																																								} else {
																																																																																																																									if (node.toString().equalsIgnoreCase("General References")) {
																																																																																																																										label.setText(node.toString());
																																																																																																																										label.setIcon(defaultReferenceIcon);
																																																																																																																									} else {
																																																																																																																										if (node.toString().equalsIgnoreCase("Map References")) {
																																																																																																																											label.setText(node.toString());
																																																																																																																											label.setIcon(mapRefIcon);
																																																																																																																										} else {
																																																																																																																											if (node.toString().equalsIgnoreCase("Model References")) {
																																																																																																																												label.setText(node.toString());
																																																																																																																												label.setIcon(model3DIcon);
																																																																																																																											} else {
																																																																																																																												if (node.toString().equalsIgnoreCase("Publication References")) {
																																																																																																																													label.setText(node.toString());
																																																																																																																													label.setIcon(dicIcon);
																																																																																																																												} else {
																																																																																																																													if (node.toString().equalsIgnoreCase("Scan References")) {
																																																																																																																														label.setText(node.toString());
																																																																																																																														label.setIcon(imagesIcon);
																																																																																																																													} else {
																																																																																																																														if (node.toString().equalsIgnoreCase("Dataset References")) {
																																																																																																																															label.setText(node.toString());
																																																																																																																															label.setIcon(datasetIcon);
																																																																																																																														} else {
																																																																																																																															if (node.toString().equalsIgnoreCase("Log Templates")) {
																																																																																																																																label.setText(node.toString());
																																																																																																																																label.setToolTipText("Borehole log templates");
																																																																																																																																label.setIcon(templateIcon);
																																																																																																																															} else {
																																																																																																																																if (node.toString().equalsIgnoreCase("Renderers")) {
																																																																																																																																	label.setText(node.toString());
																																																																																																																																	label.setIcon(rendererIcon);
																																																																																																																																} else {
																																																																																																																																	if (node.toString().equalsIgnoreCase("Log Panel")) {
																																																																																																																																		label.setText(node.toString());
																																																																																																																																		label.setIcon(logpanelIcon);
																																																																																																																																	} else {

																																																																																																																																		if (node.toString().equalsIgnoreCase("Transects")) {
																																																																																																																																			label.setText(node.toString());
																																																																																																																																			label.setIcon(transectsIcon);
																																																																																																																																		} else {

																																																																																																																																			if (node.toString().equalsIgnoreCase("Phases")) {
																																																																																																																																				label.setText("Phases");
																																																																																																																																				label.setToolTipText("Site/project phases");
																																																																																																																																				label.setIcon(phasesIcon);
																																																																																																																																			} else {
																																																																																																																																				if (node.toString().equalsIgnoreCase("Zones")) {
																																																																																																																																					label.setText("Zones");
																																																																																																																																					label.setToolTipText("Site/project zones");
																																																																																																																																					label.setIcon(zonesIcon);
																																																																																																																																				} else {
																																																																																																																																					if (node.toString().equalsIgnoreCase("Associated Files")) {
																																																																																																																																						label.setText("Associated Files");
																																																																																																																																						label.setToolTipText("Additional files associated with this project (IMAGES, PDF, EXCEL, Etc.)");
																																																																																																																																						label.setIcon(fileIcon);
																																																																																																																																					} else {
																																																																																																																																						if (node.toString().equalsIgnoreCase("Layer Models")) {
																																																																																																																																							label.setText("Layer Models");
																																																																																																																																							label.setToolTipText("Layer models");
																																																																																																																																							label.setIcon(layerModelIcon);
																																																																																																																																						} else {
																																																																																																																																							if (node.toString().equalsIgnoreCase("Volume Models")) {
																																																																																																																																								label.setText("Volume Models");
																																																																																																																																								label.setToolTipText("Cube/voxel models");
																																																																																																																																								label.setIcon(cubeModelsIcon);
																																																																																																																																							} else {
																																																																																																																																								if (node.toString().equalsIgnoreCase("BGS Objects")) {
																																																																																																																																									label.setText("BGS Objects");
																																																																																																																																									label.setToolTipText("Northwind internal-version specific objects");
																																																																																																																																									label.setIcon(bgsIcon);
																																																																																																																																								} else {

																																																																																																																																									// This is the last named folder. A node that matches
																																																																																																																																									// nothing shows its own text as both label and
																																																																																																																																									// tooltip, with no icon.
																																																																																																																																									if (node.toString().equalsIgnoreCase("Pollutant Linkages")) {
																																																																																																																																										label.setText("Pollutant Linkages");
																																																																																																																																										label.setToolTipText("CSM Linkages");
																																																																																																																																										label.setIcon(linkageIcon);
																																																																																																																																									} else {
																																																																																																																																										// END
																																																																																																																																										// of
																																																																																																																																										// the
																																																																																																																																										// whole
																																																																																																																																										// statement
																																																																																																																																										// above!

																																																																																																																																										label.setText(node.toString());
																																																																																																																																										label.setToolTipText(node.toString());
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
					}
				}
			}
		}
		// if this is a highlighted object, display it in the selection colour
		if (node.getUserObject() instanceof GeologicalObject) {
			// After the chain, any GeologicalObject selected in the session is recoloured with the
			// session selection colour. This overrides every colour set above, including the red
			// and black of geology logs and the grey of deleted objects.
			GeologicalObject go = (GeologicalObject) node.getUserObject();
			if (SessionWorkspace.isObjectSelected(go)) // show in selection
														// colour when
														// highlighted
			{
				label.setForeground(SessionWorkspace.getSelectionColour());
			}
		}

		return label;
	}

	/**
	 * Builds the sample reference/type suffix for a sample marker label
	 * 
	 * @param m
	 * @param s
	 * @return
	 */
	private String buildSampleInfoForLabel(BoreholeMarker m, Sample s) {

		// The result is UNTESTED SAMPLE only when there is neither a Sample object nor any
		// attribute on the marker. Otherwise the text depends only on the SAMP_REF and SAMP_TYPE
		// attributes, so a marker with a Sample but neither attribute gives an empty string.
		AuxiliaryAttributes sampAttrs = m.getAuxiliaryAttributes();
		if (s == null && sampAttrs.isEmpty()) // if no sample object AND no
												// sample read attributes!
		{
			return "UNTESTED SAMPLE";
		}

		String extra = "";

		String refField = "SAMP_REF";
		String typeField = "SAMP_TYPE";
		String extraRefLabel = null;
		String extraTypeLabel = null;
		AuxiliaryAttribute sampRefAttribute = sampAttrs.getAuxiliaryAttribute(refField);
		if (sampRefAttribute != null) {
			extraRefLabel = "# " + sampRefAttribute.getValue();

		}

		AuxiliaryAttribute sampTypeAttribute = sampAttrs.getAuxiliaryAttribute(typeField);
		// A SAMP_TYPE value is replaced by its entry in the dictionary of the same name. A blank
		// entry value falls back to the entry name, and a missing dictionary or entry keeps the
		// raw code.
		if (sampTypeAttribute != null) {
			extraTypeLabel = sampTypeAttribute.getValue();
			Dictionary sampTypeDic = SessionWorkspace.getDictionaryManager().getDictionary(typeField);
			if (sampTypeDic != null) {
				DictionaryEntry de = sampTypeDic.getEntry(sampTypeAttribute.getValue());
				if (de != null) {

					String dicVal = de.getValue();
					if (dicVal != null && dicVal.trim().length() == 0) {
						dicVal = de.getName();
					}

					extraTypeLabel = dicVal;

				}
			}

		}

		// The parts are wrapped in one pair of brackets. Reference 12 with type T gives "[# 12,
		// T]", a reference alone gives "[# 12]", and a type alone gives "[T]". No leading space is
		// added, so the text joins the caller's label directly.
		if (extraRefLabel != null || extraTypeLabel != null) {
			extra += "[";
			if (extraRefLabel != null)
				extra += extraRefLabel;
			if (extraTypeLabel != null) {
				if (extraRefLabel != null)
					extra += ", ";
				extra += extraTypeLabel;
			}
			extra += "]";
		}

		return extra;
	}

	// Renderer icon handling

	/**
	 * Return an appropriate icon for a renderer definition
	 * 
	 * @param trd
	 * @return
	 */
	private ImageIcon getRendererIcon(TrackRendererDefinition trd) {
		// Returns null when there is no definition. Icons are cached per renderer by
		// implementation name; on a miss, LayoutConfig creates a renderer instance just to ask for
		// its icon. If that throws, a message goes to standard error and null is returned without
		// caching, so the next paint tries again.
		if (trd == null)
			return null;

		if (rendererIcons == null) {
			rendererIcons = new HashMap<String, ImageIcon>();
		}

		ImageIcon icon = rendererIcons.get(trd.getImplementation());
		if (icon == null) {
			try {
				ImageIcon tmpIcon = LayoutConfig.createRendererInstance(trd.getImplementation()).getIcon();
				rendererIcons.put(trd.getImplementation(), tmpIcon);
				icon = tmpIcon;
			} catch (Exception e) {
				System.err.println("Renderer icon could not be created");
			}
		}
		return icon;
	}

	/**
	 * Helper method to get the displayable info for a geological object in the
	 * form of a string suitable for tree node labels, or tooltips
	 * 
	 * @param go
	 * @return
	 */
	private String populateObjectInfoString(GeologicalObject go) {
		// Gathers the status parts first: the checked-out user, the version, the approval and the
		// trimming text. It adds "*" for unsaved changes and " OUT OF DATE! " when DatabaseHandler
		// finds a newer version of the UID. The checkout and version helpers cast to
		// AtomicDatastoreTransaction, so every object passed here must implement it.
		String extraMessages = getCheckedOutInfo(go);
		String version = getVersionInfo(go);
		String approved = getApprovedStatus(go);
		String trimmed = getTrimmingInfo(go);
		if (go.getGeoObjectModifications().isModified())
			extraMessages += "*";

		if (DatabaseHandler.findNewerVersion(go.getGeoObjectIdentifier().getUid()) != null) {
			extraMessages += " OUT OF DATE! ";
		}

		// The visible name is the object's name unless it is null or the literal text NULL in any
		// case. Then the UID is used if it is not -1; otherwise the text is "No Name", except that
		// croplines get an empty name.
		String gosInfo = "";
		if (go.getName() != null && !go.getName().equalsIgnoreCase("NULL")) {
			gosInfo += go.getName();
		} else {
			if (go.getGeoObjectIdentifier() != null && go.getGeoObjectIdentifier().getUid() != -1L) {
				gosInfo += go.getGeoObjectIdentifier().getUid();
			} else {
				if (!(go instanceof Cropline)) {
					gosInfo += "No Name";
				}
			}
		}

		// Only internal users see the bracketed status block, and only for objects whose UID is
		// not -1. For example, name F1, UID 42, version 3, checked out by u1 with unsaved changes
		// gives "F1  [In GOS: 42 v3 , CURRENTLY CHECKED OUT BY u1*]".
		if (SessionWorkspace.isInternalUser() && go.getGeoObjectIdentifier().getUid() != -1L)
		{
			gosInfo += "  [In GOS: " + go.getGeoObjectIdentifier().getUid() + version + trimmed + extraMessages + approved + "]";
		}
		return gosInfo;
	}

	/**
	 * Get checked-out status info string for a go
	 * 
	 * @param go
	 * @return
	 */
	private String getCheckedOutInfo(GeologicalObject go) {
		// Returns " , CURRENTLY CHECKED OUT BY user", with a space before the comma, when the
		// object is checked out, and an empty string otherwise, so callers can concatenate without
		// null checks. The cast requires the object to implement AtomicDatastoreTransaction.
		String extraMessages = null;
		CheckoutInfo coInfo = ((AtomicDatastoreTransaction) go).getCheckoutInfo();
		if (coInfo.isCheckedOut())
			extraMessages = ", CURRENTLY CHECKED OUT BY " + coInfo.getUserID();
		if (extraMessages != null) {
			extraMessages = " " + extraMessages;
		} else {
			extraMessages = "";
		}
		return extraMessages;
	}

	/**
	 * Get version number info for a go
	 * 
	 * @param go
	 * @return
	 */
	private String getVersionInfo(GeologicalObject go) {
		// Version numbers above zero become " vN", so 3 gives " v3"; zero or a negative number
		// gives an empty string, which keeps unversioned objects free of a version tag.
		long versionNo = 0;

		String version = null;
		versionNo = go.getGeoObjectIdentifier().getVersionNumber();
		((AtomicDatastoreTransaction) go).getCheckoutInfo();
		if (versionNo > 0) {
			version = " v" + versionNo;
		} else {
			version = "";
		}
		return version;
	}

	/**
	 * Get any trimming info for a go
	 * 
	 * @param go
	 * @return
	 */
	private String getTrimmingInfo(GeologicalObject go) {
		// Returns a leading-space note when the identifier reports it was trimmed by the search
		// extent, and an empty string otherwise.
		String trimmedStr = null;
		if (go.getGeoObjectIdentifier().isTrimmed()) {
			trimmedStr = " Trimmed by search extent";
		} else {
			trimmedStr = "";
		}
		return trimmedStr;
	}

	/**
	 * Get information as to whether a go has been approved or not
	 * 
	 * @param go
	 * @return
	 */
	private String getApprovedStatus(GeologicalObject go) {
		// Approval text appears only when the identifier has a version, that version has an
		// approval history and the latest status is in the approval chain. It then reads ", status
		// set by approver at time", with the time formatted by dateFormat. Any other case gives an
		// empty string.
		String approved = null;
		if (go.getGeoObjectIdentifier().getVersion() != null && go.getGeoObjectIdentifier().getVersion().getApprovalHistory() != null
				&& go.getGeoObjectIdentifier().getVersion().getApprovalHistory().getLatestApprovalStatus().isInApprovalChain()) {
			Approval a = go.getGeoObjectIdentifier().getVersion().getApprovalHistory().getLatestApprovalStatus();
			approved = ", " + a.getStatus() + " set by " + a.getApprover().getName() + " at " + dateFormat.format(new Date(a.getStatusSetTimestampAsMillisecs()));
		} else {
			approved = "";
		}
		return approved;
	}

	/**
	 * Creates a label ImageIcon suitable to differentiate the objects in the
	 * hierarchy
	 * 
	 * @param c
	 * @param tex
	 * @param grade
	 * @return
	 */
	private ImageIcon getColorSquareAsIcon(Color c, RockCodeTexture tex, boolean grade) {
		// The image is 18 by 18 but the square spans 0 to 16, leaving a transparent strip on the
		// right and bottom. With grade set, the colour fades to white over 20 pixels, past the
		// square's edge, so its right side never becomes pure white. Every call in this class
		// passes false.
		ImageIcon icon = null;
		BufferedImage image = new BufferedImage(18, 18, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = (Graphics2D) image.getGraphics();
		Rectangle2D.Double r = new Rectangle2D.Double(0, 0, 16, 16);
		if (grade) {
			GradientPaint gradient = new GradientPaint(0f, 0f, c, 20f, 0f, Color.WHITE);
			g2d.setPaint(gradient);
		} else {
			g2d.setPaint(c);
		}
		g2d.fill(r);

		// overwrite with rock type texture
		if (tex != null) {
			BufferedImage bi = tex.getTexture();
			if (bi != null) {
				TexturePaint tp = new TexturePaint(bi, new Rectangle(0, 0, bi.getWidth(), bi.getHeight()));
				g2d.setPaint(tp);
				g2d.fill(r);
			}
		}

		g2d.setColor(Color.BLACK);
		g2d.draw(r);
		icon = new ImageIcon(image);
		return icon;
	}

	/**
	 * The image is 18 wide, or 36 when the cropline has a side attribute other than UNDEFINED,
	 * which leaves room for the side marker to the right of the curve. The curve is drawn in the
	 * given colour with a 2-pixel stroke.
	 */
	private ImageIcon getCroplineIcon(Color c, Cropline line) {
		ImageIcon icon = null;
		boolean hasSide = false;
		int width = 18; // by default iconwidth is 18
		SideAttribute sideAttribute = line.getSideAttribute();
		if (sideAttribute != null)
		{
			if (sideAttribute != SideAttribute.UNDEFINED) {
				width = 36;
				hasSide = true;
			}

		}
		BufferedImage image = new BufferedImage(width, 18, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = (Graphics2D) image.getGraphics();

		BasicStroke stroke = new BasicStroke(2);
		g2d.setColor(c);
		g2d.setStroke(stroke);
		g2d.draw(getCurvyLineIcon());
		// A selected cropline also gets a 16 by 16 box in the session selection colour, drawn with
		// the 2-pixel stroke still active, around the curve area.
		if (SessionWorkspace.isObjectSelected(line)) {
			Rectangle2D.Double selectedBox = new Rectangle2D.Double(0, 0, 16, 16);
			g2d.setPaint(SessionWorkspace.getSelectionColour());
			g2d.draw(selectedBox);
		}

		// draw 'sidedness' if cropline object has sideAttribute and it is L or
		// R
		if (hasSide) {
			// The same pair of opposite-pointing triangles is drawn for any defined side value. It
			// is filled in the line colour and then outlined in black with a 1-pixel stroke, so it
			// stays visible when the line colour is pale.
			g2d.setColor(c);
			g2d.fill(getSideSeedIcon());

			g2d.setStroke(new BasicStroke(1));
			g2d.setPaint(Color.BLACK);
			g2d.draw(getSideSeedIcon());

		}

		icon = new ImageIcon(image);
		return icon;
	}

	/**
	 * The control points trace an S-shaped cubic from (0,16) to (16,4) within the 16-pixel icon
	 * area. The curve is built once per renderer and reused.
	 */
	private CubicCurve2D getCurvyLineIcon() {
		if (croplineCurveIcon == null) {
			croplineCurveIcon = new CubicCurve2D.Double();
			croplineCurveIcon.setCurve(0, 16, 4, 0, 12, 16, 16, 4);
		}
		return croplineCurveIcon;
	}

	/**
	 * seed-type icon to show leftwards and rightwards indication of geological
	 * sequence
	 * 
	 * @return
	 */
	private GeneralPath getSideSeedIcon() {
		// Two triangles fill the extra width of a wide icon. The first points left with its tip at
		// x 20 and its base at x 26; the second points right with its tip at x 35 and its base at
		// x 29. Both span y 4 to y 16.
		if (sideSeedIcon == null) {
			sideSeedIcon = new GeneralPath();
			sideSeedIcon.moveTo(20, 10);
			sideSeedIcon.lineTo(26, 4);
			sideSeedIcon.lineTo(26, 16);
			sideSeedIcon.closePath();
			sideSeedIcon.moveTo(35, 10);
			sideSeedIcon.lineTo(29, 4);
			sideSeedIcon.lineTo(29, 16);
			sideSeedIcon.closePath();
		}
		return sideSeedIcon;
	}

	/**
	 * Helper method to create display string for marker attributes
	 * 
	 * @param m
	 * @param sb
	 * @param showAttribution
	 * @param specificAttributes
	 * @return
	 */
	private StringBuffer setLabelTextForBoreholeMarkerAttribution(BoreholeMarker m, StringBuffer sb, boolean showAttribution, List<String> specificAttributes) {
		// Intervals write their depth span to two decimals. An equal top and base give one value,
		// for example "2.00m   "; otherwise the span reads "top to base", so 1.5 and 3 give "1.50
		// to 3.00m   ".
		if (m instanceof BoreholeInterval) {
			// TODO: handle NaN depth (show as a "point of interest")
			sb.append(((((BoreholeInterval) m).getTop() == (((BoreholeInterval) m).getBase()) ? "" + (dp2Format.format(((BoreholeInterval) m).getBase())) : (dp2Format.format(((BoreholeInterval) m).getTop()) + " to " + dp2Format.format(((BoreholeInterval) m).getBase()))) + "m")
					+ "   ");
		} else {
			// depth is undefined for "observation with no depth" - but
			// attribution can still be shown!

			String pickDepthLabel = m.getDepth() + "m  ";
			// Other markers print the raw double depth, so 4.5 gives "4.5m  ". A NaN depth is
			// replaced by the no-depth text, and attributes are still appended below.
			if (Double.isNaN(m.getDepth())) {
				pickDepthLabel = "Observation (no depth)";
			}
			sb.append(pickDepthLabel);
		}

		// In-situ test markers get an [In-Situ] tag after the depth, before any attributes.
		if (m.isInSituTest()) {
			sb.append(" [In-Situ]");
		}

		// now append any generic attributes
		if (showAttribution
				&& m.getAuxiliaryAttributes() != null
				&& m.getAuxiliaryAttributes().getAuxiliaryAttributes() != null) {
			// With no filter, every attribute with a non-empty value is appended in the map's
			// iteration order. With a filter, only the named attributes are appended, in the
			// filter's order, and absent or empty ones are skipped. Each is added as
			// nameValueToString returns it, with no separator added here.
			if (specificAttributes == null) // no attr name filter
			{
				for (AuxiliaryAttribute auxAtt : m.getAuxiliaryAttributes().getAuxiliaryAttributes().values()) {
					if (auxAtt.getValue() != null && !auxAtt.getValue().isEmpty()) {
						sb.append(auxAtt.nameValueToString());

					}
				}
			} else // specific and personalised!
			{
				for (String attrName : specificAttributes) {
					AuxiliaryAttribute auxAtt = m.getAuxiliaryAttributes().getAuxiliaryAttributes().get(attrName);
					if (auxAtt != null) {
						if (auxAtt.getValue() != null && !auxAtt.getValue().isEmpty()) {
							sb.append(auxAtt.nameValueToString());
						}
					}
				}
				// Both returns hand back the buffer that was passed in, after appending to it, so
				// callers may use either the argument or the result.
				return sb;
			}
		}
		return sb;
	}

	/**
	 * Draws a label ImageIcon representing a layer, rather than a square or
	 * line, used by the model layer trees
	 * 
	 * @param c
	 * @param tex
	 * @return
	 */
	private ImageIcon getColorLayerAsIcon(Color c, RockCodeTexture tex) {
		// Draws a slanted parallelogram as a layer icon. A light grey copy shifted 2 pixels right
		// and down acts as a shadow, then come the coloured shape, an optional texture and a black
		// outline. The 27 by 20 image covers the shadow, which reaches x 25 and y 18.
		ImageIcon icon = null;
		BufferedImage image = new BufferedImage(27, 20, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = (Graphics2D) image.getGraphics();

		// draw shadow
		GeneralPath shadow = new GeneralPath();
		shadow.moveTo(10.0f, 2.0f);
		shadow.lineTo(25.0f, 2.0f);
		shadow.lineTo(19.0f, 18.0f);
		shadow.lineTo(2.0f, 18.0f);
		shadow.closePath();
		g2d.setPaint(Color.LIGHT_GRAY);
		g2d.fill(shadow);

		GeneralPath gp = new GeneralPath();
		gp.moveTo(8.0f, 0.0f);
		gp.lineTo(23.0f, 0.0f);
		gp.lineTo(17.0f, 16.0f);
		gp.lineTo(0.0f, 16.0f);
		gp.closePath();

		// The coloured face is filled after the shadow so it covers the shadow's overlapping area,
		// leaving only a 2-pixel grey edge on the right and bottom.
		g2d.setPaint(c);
		g2d.fill(gp);

		// overwrite with texture
		if (tex != null) {

			BufferedImage bi = tex.getTexture();
			if (bi != null) {
				TexturePaint tp = new TexturePaint(bi, new Rectangle(0, 0, bi.getWidth(), bi.getHeight()));
				g2d.setPaint(tp);
				g2d.fill(gp);
			}
		}

		// The black outline is drawn last so neither the fill nor the texture covers it.
		g2d.setColor(Color.BLACK);
		g2d.draw(gp);
		icon = new ImageIcon(image);
		return icon;
	}

}
