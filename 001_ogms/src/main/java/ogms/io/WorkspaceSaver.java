/*
 * Saves the current session as a project XML file plus a set of side files that share its name
 * stem, and keeps the project's LINKED_DATA_CACHE folder of image copies in step with the loaded
 * images. save writes small XML elements directly: exaggeration, surface layer, grids, project
 * fields, image references and default template. Then, for each kind of loaded object, it opens
 * GOWriter, writes the objects and closes it to a path such as stem.faults.goml, ORing each close
 * result into one failure flag. For each image it calls createWorldFile before copyImageFiles.
 * Once all images are handled it calls deleteUnusedImageFilesFromCache. All input is read from
 * static session managers, and nothing is kept between calls.
 */
package ogms.io;

import java.awt.geom.Point2D;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ogms.api.chaffinch.GridDataObject;
import ogms.api.image.GenericImage;
import ogms.api.image.GeoregisteredImage;
import ogms.api.stratigraphy.LayerScheme;
import ogms.api.stratigraphy.RockCodeLibrary;
import ogms.context.AnnotationsLayerManager;
import ogms.context.PhysicalPropertyKeyedGrouping;
import ogms.context.PointLayerManager;
import ogms.context.SessionWorkspace;
import ogms.context.ShapeLayerManager;
import ogms.opengl.glgeologicalobjects.GLGeoScene;
import ogms.porcupine.rockheadtools.RockheadSession;
import ogms.uicomponents.LogWindow;
import ogms.uicomponents.MapWindow;
import ogms.uicomponents.SectionWindow;
import ogms.uicomponents.translate.PanelCoordinateTranslation;

import uk.ac.draviren.squirrel.api.annotations.AnnotationCollection;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.MappedFault;
import uk.ac.draviren.squirrel.api.geologicalobjects.Unconformity;
import uk.ac.draviren.squirrel.api.geometry.GenericGeometry;
import uk.ac.draviren.squirrel.api.geometry.MapPointLayer;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.MapShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.MultiMapShapePolygon;
import uk.ac.draviren.squirrel.api.geometry.PrimitiveShape;
import uk.ac.draviren.squirrel.api.geometry.ShapeGroup;
import uk.ac.draviren.squirrel.api.geometry.SpatialCoverage;
import uk.ac.draviren.squirrel.api.io.GOWriter;
import uk.ac.draviren.squirrel.api.metadata.Feature;
import uk.ac.draviren.squirrel.api.metadata.MetadataRecord;
import uk.ac.draviren.squirrel.api.metadata.MetadataRecordCollection;
import uk.ac.draviren.squirrel.api.metadata.references.BasicReference;
import uk.ac.draviren.squirrel.api.model.Model;
import uk.ac.draviren.squirrel.api.model.OBJObject;
import uk.ac.draviren.squirrel.api.porcupine.Template;
import uk.ac.draviren.squirrel.api.properties.PhysicalPropertyMeasurement;
import uk.ac.draviren.squirrel.api.session.GroundhogProject;
import uk.ac.draviren.squirrel.api.session.LogWindowConfiguration;
import uk.ac.draviren.squirrel.api.session.MapWindowConfiguration;
import uk.ac.draviren.squirrel.api.session.SectionWindowConfiguration;
import uk.ac.draviren.squirrel.api.session.ThreeDeeWindowConfiguration;
import uk.ac.draviren.squirrel.api.sitemodel.CSMManager;
import uk.ac.draviren.squirrel.api.sitemodel.SiteAssessment;
import uk.ac.draviren.squirrel.api.tabular.Table;
import uk.ac.draviren.squirrel.api.tabular.TableImporter;
import uk.ac.draviren.squirrel.api.util.time.TimeKeeper;

/**
 * Utility class for writing out the current ogms workspace session.
 */
public class WorkspaceSaver {

	/**
	 * Save the workspace to the file specified by fileName
	 * 
	 * @param fileName
	 * @return false if any of the project's files could not be written
	 */
	public static boolean save(final String fileName) {
		// Declared outside the try block so the finally block can close it even when a later step
		// throws.
		BufferedWriter buffw = null;
		// Each GOWriter.close result is ORed in, so one true result makes save return false while
		// the later side files are still attempted.
		boolean failed = false;
		try {
			final String nl = System.getProperty("line.separator");
			final FileWriter filew = new FileWriter(fileName);
			buffw = new BufferedWriter(filew);
			buffw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + nl);
			buffw.write("<GeologicalObjectProject>" + nl);
			// Only a positive exaggeration is recorded; zero or a negative value leaves the
			// element out.
			if (SessionWorkspace.getDefaultVerticalExaggeration() > 0)
				buffw.write("<DefaultExaggeration value=\"" + SessionWorkspace.getDefaultVerticalExaggeration()
						+ "\" />" + nl);// write out any default vertical exaggeration
			if (SessionWorkspace.getModelCap() != null)
				buffw.write("<SurfaceLayer name=\"" + escapeXml(SessionWorkspace.getModelCap().getName()) + "\" />" + nl);// write out the name
					// of the model cap (aka surface layer)
			if (SessionWorkspace.getLoadedGrids() != null && SessionWorkspace.getLoadedGrids().size() > 0) {
				// Only the name of each grid goes into the XML, not its data.
				for (final GridDataObject gdo : SessionWorkspace.getLoadedGrids()) {
					buffw.write("<GridDataObject name=\"" + escapeXml(gdo.getName()) + "\" />" + nl);// write out the name of each data
																							// grid
				}
			}
			// Project fields whose value is null or only whitespace are skipped.
			final GroundhogProject gp = SessionWorkspace.getProject();
			if (gp != null) {
				// write out any non-empty auxiliary attribute fields of the project
				for (final String field : gp.getAuxiliaryAttributes().getAvailableAttributeNames()) {
					final String val = gp.getAuxiliaryAttributes().getAttributeValue(field);
					if (val != null && val.trim().length() > 0)
						buffw.write("<ProjectField name=\"" + escapeXml(field) + "\" value=\"" + escapeXml(val) + "\" />" + nl);
				}
			}
			// Stays null unless at least one image is loaded, and it is passed to
			// deleteUnusedImageFilesFromCache only in that branch, so that method always receives
			// a filled list.
			List<GenericImage> images = null;
			if (SessionWorkspace.getLoadedImages() != null && SessionWorkspace.getLoadedImages().size() > 0) {
				for (final GenericImage eachFile : SessionWorkspace.getLoadedImages()) {
					// write out a reference to each linked image file
					buffw.write("<ImageFile url=\"" + escapeXml(eachFile.getFile().getPath()) + "\"" + " name=\"" + escapeXml(eachFile.getName())
							+ "\" />" + nl);

					if (images == null)
						images = new ArrayList<GenericImage>();
					images.add(eachFile);

					// write out a world file if this image has already been registered
					if (eachFile instanceof GeoregisteredImage && ((GeoregisteredImage) eachFile).isGeoRegistered())
						WorkspaceSaver.createWorldFile(eachFile);

					// Runs after createWorldFile, so a world file just set on the image is copied
					// into the cache together with the image.
					WorkspaceSaver.copyImageFiles(eachFile);// copy the image into the project's local cache
				}
				// Runs after every image has been copied, so the cache is compared against the
				// full image list rather than only the images handled so far.
				WorkspaceSaver.deleteUnusedImageFilesFromCache(images);
			} else {// remove files from cache if they've been removed from the current session
				// With no images loaded, every file in the cache is deleted, world files included.
				final File cacheFolder = new File(SessionWorkspace.getCurrentProjectDirectory() + File.separator + "LINKED_DATA_CACHE");
				if (cacheFolder.exists())
					for (final File file : cacheFolder.listFiles())
						file.delete();
			}
			if (SessionWorkspace.getDefaultTemplate() != null)
				buffw.write("<DefaultTemplate name=\"" + escapeXml(SessionWorkspace.getDefaultTemplate().getName()) + "\" />" + nl);
			// The root element closes here. Everything after this goes to separate files named
			// from fileStub, and buffw itself is closed only near the end.
			buffw.write("</GeologicalObjectProject>" + nl);
			// For fileName C:/proj/site.goml the stem is C:/proj/site, giving paths such as
			// C:/proj/site.models.goml; a name with no dot makes substring throw, and that
			// exception is not caught by this method.
			final String fileStub = fileName.substring(0, fileName.lastIndexOf("."));
			// Each block below runs only when its data is present; absent data writes nothing, and
			// a side file left from an earlier save is not removed.
			if (SessionWorkspace.hasModels()) {// write out any models
				final String filePath = fileStub + ".models.goml";
				GOWriter.open(18);
				for (final Model m : SessionWorkspace.getModels())
					GOWriter.write(m);
				failed |= GOWriter.close(filePath);
			}
			if (SessionWorkspace.hasModelledOBJObjects()) {// write out any obj objects
				final String objFilePath = fileStub + ".objs.goml";
				GOWriter.open(23);
				for (final OBJObject obj : SessionWorkspace.getModelledOBJObjects())
					GOWriter.write(obj);
				failed |= GOWriter.close(objFilePath);
			}
			if (SessionWorkspace.getFeatureCollection().hasFeatures()) {// write out any available features
				final String featuresFilePath = fileStub + ".features.goml";
				GOWriter.open(10);
				for (final Feature f : SessionWorkspace.getFeatureCollection().getFeatures())
					GOWriter.write(f);
				failed |= GOWriter.close(featuresFilePath);
			}
			Collection<BasicReference> refs = SessionWorkspace.getReferences();
			if (refs != null && refs.size() > 0) {// write out any available references
				final String refsFilePath = fileStub + ".references.goml";
				GOWriter.open(11);
				for (final BasicReference ref : refs)
					GOWriter.write(ref);
				failed |= GOWriter.close(refsFilePath);
			}
			final MetadataRecordCollection mLib = SessionWorkspace.getMetadataLibrary();
			if (mLib != null && mLib.hasRecords()) {// write out any available metadata records
				final String metaFilePath = fileStub + ".metadata.goml";
				GOWriter.open(12);
				for (final MetadataRecord rec : mLib.getRecords())
					GOWriter.write(rec);
				failed |= GOWriter.close(metaFilePath);
			}
			final List<CrossSection> loadedSections = SessionWorkspace.getCrossSections();
			if (loadedSections != null && loadedSections.size() > 0) {// write out any available cross section layers
				final String crossSectionFilePath = fileStub + ".cross-sections.goml";
				GOWriter.open(1);
				for (final CrossSection cs : loadedSections)
					GOWriter.write(cs);
				failed |= GOWriter.close(crossSectionFilePath);
			}
			// Unlike most blocks, this one needs only a non-null list, so an empty dataset list
			// still opens and closes GOWriter for the boreholes file.
			if (SessionWorkspace.getBoreholeDatasets() != null) {//write out any available borehole datasets
				final String boreholeFilePath = fileStub + ".boreholes.goml";
				GOWriter.open(3);
				final String fileSeparator = System.getProperty("file.separator");
				final File f = new File(fileName);
				// For C:/proj/site.goml, tables go to C:/proj/LOCATION DATA TABLES/site/.
				final String projectName = f.getName().substring(0, f.getName().lastIndexOf("."));
				final File parentTableFolder = new File(f.getParentFile().getPath() + fileSeparator + "LOCATION DATA TABLES");
				final File tableFolder = new File(parentTableFolder.getPath() + fileSeparator + projectName);
				// The folder is emptied first, so tables removed from the session do not survive
				// into the saved project.
				if (tableFolder.exists()) {
					final File[] existingFilesInSubFolder = tableFolder.listFiles();
					if (existingFilesInSubFolder != null && existingFilesInSubFolder.length > 0)
						for (final File existingFile : existingFilesInSubFolder)
							existingFile.delete();
				}
				for (final BoreholeDataset bds : SessionWorkspace.getBoreholeDatasets()) {
					// Each dataset is written before its own boreholes, keeping a dataset and its
					// boreholes adjacent in the file.
					GOWriter.write(bds);// write out each loaded borehole dataset
					if (bds != null && bds.getBoreholeCount() > 0) {
						for (final Borehole bh : bds.getBoreholes())
							GOWriter.write(bh);// write out each loaded borehole
					}
					if (bds.getTableManager().hasTables()) {// write out the tables too if they exist
						// mkdir creates a single level, so the parent folder has to exist before
						// the project subfolder is made.
						if (!parentTableFolder.exists())
							parentTableFolder.mkdir();
						if (!tableFolder.exists())
							tableFolder.mkdir();
						for (final Table t : bds.getTableManager().getAllTables()) {
							// A dataset BH1 with table Logs gives BH1.Logs.table.goml. Tables are
							// saved through TableImporter rather than GOWriter, so they do not
							// feed into failed.
							final String tableFilePath = tableFolder + fileSeparator + bds.getName() + "." + t.getName()
									+ ".table.goml";
							TableImporter.saveTable(t, tableFilePath);
						}
					}
				}
				failed |= GOWriter.close(boreholeFilePath);
			}
			final List<MappedFault> loadedFaults = SessionWorkspace.getMappedFaults();
			if (loadedFaults != null && loadedFaults.size() > 0) {// write out any loaded mapped faults
				final String faultsFilePath = fileStub + ".faults.goml";
				GOWriter.open(4);
				for (final MappedFault mf : loadedFaults)
					GOWriter.write(mf);
				failed |= GOWriter.close(faultsFilePath);
			}
			if (SessionWorkspace.getPhysicalPropertiesManager() != null
					&& SessionWorkspace.getPhysicalPropertiesManager().hasData()) {// write out any available physical property
																					// measurements
				final String propertiesFilePath = fileStub + ".physical-properties.goml";
				GOWriter.open(5);
				// Measurements from every group are flattened into one file, with no group
				// boundary written.
				for (final PhysicalPropertyKeyedGrouping group : SessionWorkspace.getPhysicalPropertiesManager().getAllGroups())
					for (final PhysicalPropertyMeasurement prop : group)
						GOWriter.write(prop);
				failed |= GOWriter.close(propertiesFilePath);
			}
			// Declared outside the block so the second shapes block below can write the same group
			// layers again.
			final List<MapShapeLayer> groupLayers = new ArrayList<MapShapeLayer>();
			if (SessionWorkspace.getShapeGroups() != null && SessionWorkspace.getShapeGroups().size() > 0) {// write out any
																											// single
																											// encapsulated
																											// layers of
																											// map shape
																											// objects
				final String shapesFilePath = fileStub + ".shapes.goml";
				GOWriter.open(6);
				// GOWriter writes shapes only within a layer: each group goes out as a layer of its name
				for (final ShapeGroup eachSG : SessionWorkspace.getShapeGroups()) {
					final MapShapeLayer groupLayer = MapShapeLayer.newInstance(eachSG.getShapeGroupName());
					// Plain map shapes are added directly, and a multi-polygon is split into its
					// member polygons; any other geometry type is left out of the layer.
					for (final GenericGeometry gg : eachSG.getGenericGeometry()) {
						System.out.println("Outputting shape of type " + gg.getClass().getName());
						if (gg instanceof MapShape)
							groupLayer.addMapShape((MapShape) gg);
						else if (gg instanceof MultiMapShapePolygon) {
							final MultiMapShapePolygon mmsp = (MultiMapShapePolygon) gg;
							for (final MapShape msp : mmsp.getPolygons())
								groupLayer.addMapShape(msp);
						}
					}
					groupLayers.add(groupLayer);
					GOWriter.write(groupLayer);
				}
				failed |= GOWriter.close(shapesFilePath);
			}
			// Reopens the same stem.shapes.goml path whenever a layer list or the CSM layer
			// exists, so closing it replaces whatever the shape-group block wrote.
			if (ShapeLayerManager.getLayers() != null || ShapeLayerManager.getCSMLayer() != null) {// write out any layers of
																									// map shape objects
				final String shapesFilePath = fileStub + ".shapes.goml";
				GOWriter.open(6);
				for (final MapShapeLayer groupLayer : groupLayers)// the same file: keep the shape groups written above
					GOWriter.write(groupLayer);
				if (ShapeLayerManager.getLayers() != null) {
					for (final MapShapeLayer msl : ShapeLayerManager.getLayers()) {
						// The cache location is set on every shape image before the layer is
						// written, so the saved layer refers to the project's cache copy.
						if (msl.hasPrimitiveShapes()) {
							// point each shape image at the project's local cache
							for (final PrimitiveShape ps : msl.getPrimitiveShapes())
								if (ps.getImage() != null)
									ps.getImage().setCacheFileLocation(
											SessionWorkspace.getCurrentProjectDirectory() + File.separator + "LINKED_DATA_CACHE" + File.separator);
						}
						GOWriter.write(msl);
					}
				}
				if (ShapeLayerManager.getCSMLayer() != null)
					GOWriter.write(ShapeLayerManager.getCSMLayer());
				failed |= GOWriter.close(shapesFilePath);
			}
			if (PointLayerManager.hasLayers()) {// write out any layers of points objects
				final String path = fileStub + ".points.goml";
				GOWriter.open(21);
				for (final MapPointLayer layer : PointLayerManager.getLayers())
					GOWriter.write(layer);
				failed |= GOWriter.close(path);
			}
			if (AnnotationsLayerManager.hasLayers()) {// write out any layers of annotation objects
				final String path = fileStub + ".annotations.goml";
				GOWriter.open(22);
				for (final AnnotationCollection ac : AnnotationsLayerManager.getLayers())
					GOWriter.write(ac);
				failed |= GOWriter.close(path);
			}
			// A site with no phases is not written.
			final SiteAssessment site = CSMManager.getSite();// write out any site model if it exists
			if (site != null && site.getPhases().size() > 0) {
				final String siteFilePath = fileStub + ".siteassessment.goml";
				// The CSM layer's primitive shapes are copied onto the site before writing, so the
				// site file carries them.
				if (ShapeLayerManager.getCSMLayer() != null && ShapeLayerManager.getCSMLayer().hasPrimitiveShapes())
					site.setCSMPrimitiveShapes(ShapeLayerManager.getCSMLayer().getPrimitiveShapes());
				GOWriter.open(19);
				GOWriter.write(site);
				failed |= GOWriter.close(siteFilePath);
			}
			final Collection<LayerScheme> schemes = RockCodeLibrary.getLayerSchemes();
			if (schemes != null) {// write out any stratigraphic layer schemes
				final String layerSchemesFilePath = fileStub + ".layerschemes.goml";
				// Layer schemes are written in a single call. Any exception here is logged and
				// marks failure, but the remaining steps still run.
				try {
					GOWriter.writeLayerSchemes(schemes, layerSchemesFilePath);
				} catch (final Exception e) {
					System.err.println("Problem writing layer schemes file " + e);
					e.printStackTrace();
					failed = true;
				}
			}
			// Only templates flagged as project templates are saved, each to its own file named
			// after the template in the project directory rather than next to fileStub.
			if (SessionWorkspace.getTemplates() != null && SessionWorkspace.getTemplates().size() > 0) {
				for (final Template t : SessionWorkspace.getTemplates())
					if (t.isProjectTemplate()) {// template was created specifically for this project - write out template file
												// at the root directory of the project
						final String templateFilePath = SessionWorkspace.getCurrentProjectDirectory() + File.separator + t.getName()
								+ ".template.goml";
						System.out.println("saving template to:" + templateFilePath);
						GOWriter.open(14);
						GOWriter.write(t);
						failed |= GOWriter.close(templateFilePath);
					}
			}
			// The session config file is written if any one of the four window kinds is present.
			if (SessionWorkspace.getListMapWindows() != null && SessionWorkspace.getListMapWindows().size() > 0
					|| SessionWorkspace.getListSectionWindows() != null && SessionWorkspace.getListSectionWindows().size() > 0
					|| SessionWorkspace.getLogWindows() != null && SessionWorkspace.getLogWindows().size() > 0
					|| GLGeoScene.getConfigs() != null && GLGeoScene.getConfigs().size() > 0) {
				final String sessionConfigPath = fileStub + ".sessionconfig.goml";// write out window appearance config
				GOWriter.open(20);
				if (SessionWorkspace.getListMapWindows() != null && SessionWorkspace.getListMapWindows().size() > 0)
					for (final MapWindow mw : SessionWorkspace.getListMapWindows()) {
						Point2D.Double topLeft = null;
						Point2D.Double bottomRight = null;
						topLeft = PanelCoordinateTranslation.translatePanelXYToBNG(0d, 0d, mw.getScope(), mw.getScaling());
						bottomRight = PanelCoordinateTranslation.translatePanelXYToBNG(mw.getWidth(), mw.getHeight(),
								mw.getScope(), mw.getScaling());
						final MapWindowConfiguration mwc = mw.getMapWindowConfiguration();
						// The map extent is taken from the graphics panel corners: panel (0,0)
						// gives bng1 and the panel's width and height give bng2.
						final Point2D.Double bng1 = PanelCoordinateTranslation.translatePanelXYToBNG(0d, 0d, mw.getScope(),
								mw.getScaling());
						final Point2D.Double bng2 = PanelCoordinateTranslation.translatePanelXYToBNG(mw.getGraphicsPanel()
								.getWidth(), mw.getGraphicsPanel().getHeight(), mw.getScope(), mw.getScaling());
						final double bngWidth = bng2.getX() - bng1.getX();
						// With bng1 x 400000, bng2 x 401000 and a panel 500 pixels wide, the ratio
						// is 1000 / 500 = 2.0.
						final double pixelMetreRatio = bngWidth / mw.getGraphicsPanel().getWidth();
						final double mapWidth = Math.abs(bng2.getX() - bng1.getX());
						final double mapHeight = Math.abs(bng2.getY() - bng1.getY());
						// The centre subtracts half the height from bng1 because panel (0,0) is
						// the top-left corner. For bng1 (400000, 300000) and bng2 (401000,
						// 299200), the centre is (400500, 299600).
						final Point2D.Double centrePoint = new Point2D.Double(bng1.getX() + mapWidth / 2, bng1.getY()
								- mapHeight / 2);
						mwc.setCentrePoint(centrePoint);
						mwc.setPixelMetreRatio(pixelMetreRatio);
						mwc.setCanvasColour(mw.getGraphicsPanel().getBackgroundColour());
						GOWriter.write(mwc);
					}
				if (SessionWorkspace.getListSectionWindows() != null
						&& SessionWorkspace.getListSectionWindows().size() > 0) {
					for (final SectionWindow sw : SessionWorkspace.getListSectionWindows()) {
						final SectionWindowConfiguration swc = sw.getWindowConfiguration();
						// A zero exaggeration in the configuration is treated as unset and is
						// replaced by the window's current scaling value.
						if (swc.getVerticalExag() == 0d)
							swc.setVerticalExag(sw.getScaling().getVerticalExag());
						GOWriter.write(swc);
					}
					// When section windows exist, the default TimeKeeper is written here, after
					// the section configurations.
					final TimeKeeper tk = SessionWorkspace.getDefaultTimeKeeper();
					GOWriter.write(tk);
				}
				if (SessionWorkspace.getLogWindows() != null && SessionWorkspace.getLogWindows().size() > 0)
					for (final LogWindow lw : SessionWorkspace.getLogWindows()) {
						final LogWindowConfiguration lwc = lw.getWindowConfiguration();
						GOWriter.write(lwc);
					}
				final TimeKeeper tk = SessionWorkspace.getDefaultTimeKeeper();
				// This check mirrors the section branch above, so the TimeKeeper is written
				// exactly once per config file.
				if (SessionWorkspace.getListSectionWindows() == null
						|| SessionWorkspace.getListSectionWindows().size() == 0)
					GOWriter.write(tk);
				if (GLGeoScene.getConfigs() != null && GLGeoScene.getConfigs().size() > 0)
					for (final ThreeDeeWindowConfiguration twc : GLGeoScene.getConfigs())
						GOWriter.write(twc);
				failed |= GOWriter.close(sessionConfigPath);
			}
			if (SessionWorkspace.getStratColumn() != null) {// write out any loaded stratographic column information
				final String stratFilePath = fileStub + ".strat_column.goml";
				GOWriter.open(7);
				GOWriter.write(SessionWorkspace.getStratColumn());
				failed |= GOWriter.close(stratFilePath);
			}
			if (SessionWorkspace.getCoverages() != null) {// write out any spatial coverage files
				final String stratFilePath = fileStub + ".spatial_coverages.goml";
				GOWriter.open(9);
				for (final SpatialCoverage sc : SessionWorkspace.getCoverages())
					GOWriter.write(sc);
				failed |= GOWriter.close(stratFilePath);
			}
			final List<Unconformity> loadedUCs = SessionWorkspace.getUnconformities();
			if (loadedUCs != null && loadedUCs.size() > 0) {// write out any data associated with unconformity surfaces
				final String ucFilePath = fileStub + ".discontinuities.goml";
				GOWriter.open(17);
				for (final Unconformity cs : loadedUCs)
					GOWriter.write(cs);
				failed |= GOWriter.close(ucFilePath);
			}
			// The project XML is flushed and closed only after all side files; the second close in
			// the finally block has no further effect on a closed BufferedWriter.
			buffw.flush();
			filew.flush();
			buffw.close();
			filew.close();
			// Rockhead records go to a plain .dat file after the project XML is closed, and this
			// step does not change failed.
			if (RockheadSession.hasRecords()) {// write out any rockhead alteration records
				final String datPath = fileStub + ".rockheadalterations.dat";
				RockheadSession.writeAlterationRecordsToFile(new File(datPath));
			}
		} catch (final IOException e) {
			// An IOException stops the remaining steps. Files already written stay on disk, and
			// save returns false.
			e.printStackTrace();
			failed = true;
		} finally {
			if (buffw != null)
				try {
					buffw.close();
				} catch (final IOException ex) {
					ex.printStackTrace();
				}
		}
		return !failed;
	}

	/**
	 * takes into account currently loaded images - checks the linked data cache folder and removes any files that do not
	 * match the name of a loaded image
	 * 
	 * @param images
	 */
	private static void deleteUnusedImageFilesFromCache(final List<GenericImage> images) {
		// Builds the same cache path that copyImageFiles writes into.
		final File cacheFolder = new File(SessionWorkspace.getCurrentProjectDirectory() + File.separator + "LINKED_DATA_CACHE");
		if (cacheFolder.exists()) {
			final File[] files = cacheFolder.listFiles();
			List<File> filesToDelete = null;
			// Cache files are matched to images by the part of each name before its first dot,
			// ignoring case. Image Site.Map.jpg and cache file site.jgw both give site, so the
			// cache file is kept.
			for (int i = 0; i < files.length; i++) {
				final File cacheFile = files[i];
				boolean fileExists = false;
				File worldFile = null;
				for (final GenericImage image : images) {
					final GenericImage saveFile = image;
					// A cache file with no dot in its name can match no image, so it is always
					// marked for deletion.
					if (cacheFile.getName().contains(".")) {
						if (saveFile
								.getFile()
								.getName()
								.substring(0, saveFile.getFile().getName().indexOf("."))
								.equalsIgnoreCase(
										cacheFile.getName().substring(0, cacheFile.getName().indexOf("."))))
							fileExists = true;
						if (fileExists) {
							if (saveFile instanceof GeoregisteredImage)
								worldFile = ((GeoregisteredImage) saveFile).getWorldFile();
							break;
						}
					}
				}
				// Deletions are collected and carried out only after every cache file has been
				// compared.
				if (!fileExists) {
					if (filesToDelete == null)
						filesToDelete = new ArrayList<File>();
					filesToDelete.add(cacheFile);
					if (worldFile != null)
						filesToDelete.add(worldFile);
				}
			}
			if (filesToDelete != null)
				for (final File eachFile : filesToDelete) {
					System.out.println("deleting:" + eachFile.getName());
					eachFile.delete();
				}
		}
	}

	/**
	 * Simple method to copy file from its linked location into the local holding cache for use with goml projects
	 * 
	 * @param imageFile
	 */
	private static void copyImageFiles(final GenericImage imageFile) {
		InputStream is = null;
		OutputStream os = null;
		InputStream iws = null;
		OutputStream ows = null;

		try {
			// A missing source file returns without creating the cache folder or copying anything.
			if (!imageFile.getFile().exists())
				return;
			is = new FileInputStream(new File(imageFile.getFile().getPath()));

			// The cache folder is created on first use; if it cannot be made, the copy is
			// abandoned.
			final File cacheFolder = new File(SessionWorkspace.getCurrentProjectDirectory() + File.separator + "LINKED_DATA_CACHE");
			if (!cacheFolder.exists())
				if (!cacheFolder.mkdir()) {
					System.out.println("Failed to create LINKED_DATA_CACHE directory for holder copy of image file");
					return;
				}

			// The copy is named after the image's name rather than its file name, and it
			// overwrites any existing cache file with that name.
			os = new FileOutputStream(new File(SessionWorkspace.getCurrentProjectDirectory() + File.separator + "LINKED_DATA_CACHE" + File.separator
					+ imageFile.getName()));
			final byte[] buffer = new byte[1024];
			int length;
			// Copies in 1024-byte chunks until read returns -1 at the end of the file.
			while ((length = is.read(buffer)) > 0)
				os.write(buffer, 0, length);
			// The world file is copied only when it is set on the image and exists on disk;
			// createWorldFile sets it for registered images.
			if (imageFile instanceof GeoregisteredImage) {
				if (((GeoregisteredImage) imageFile).getWorldFile() != null
						&& ((GeoregisteredImage) imageFile).getWorldFile().exists()) {
					iws = new FileInputStream(new File(((GeoregisteredImage) imageFile).getWorldFile().getPath()));
					ows = new FileOutputStream(
							new File(SessionWorkspace.getCurrentProjectDirectory() + File.separator + "LINKED_DATA_CACHE" + File.separator
									+ ((GeoregisteredImage) imageFile).getWorldFile().getName()));
					final byte[] bufferW = new byte[1024];
					int lengthW;
					while ((lengthW = iws.read(bufferW)) > 0)
						ows.write(bufferW, 0, lengthW);
				}
			}
		} catch (final Exception ex) {
			// Any failure is only logged, so a failed copy never makes save return false.
			System.out.println("Problem reading image file:" + imageFile.getFile().getPath());
			ex.printStackTrace();
		} finally {
			// Every stream opened above is closed here, whichever step failed.
			try {
				if (is != null)
					is.close();
				if (os != null)
					os.close();
				if (iws != null)
					iws.close();
				if (ows != null)
					ows.close();
			} catch (final IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Writes a world file for the georegistered image alongside the image file
	 * 
	 * @param imageFile
	 */
	private static void createWorldFile(final GenericImage imageFile) {
		// The content follows the six-line world-file layout: pixel size in x, two rotation terms
		// fixed at 0, pixel size in y, then the x and y of the upper-left pixel's centre.
		final StringBuffer content = new StringBuffer();
		content.append(((GeoregisteredImage) imageFile).getPixelSizeX() + "\n");
		content.append("0 \n");
		content.append("0 \n");
		content.append(((GeoregisteredImage) imageFile).getPixelSizeY() + "\n");
		content.append(((GeoregisteredImage) imageFile).getXulPixelCentre() + "\n");
		content.append(((GeoregisteredImage) imageFile).getYulPixelCentre() + "\n");
		try {
			String ext = "";
			System.out.println("Image file:" + imageFile.getFile().getPath());
			// The extension is chosen from the upper-cased path, so photo.Jpeg gets jgw, .png gets
			// pgw and .gif gets gfw.
			if (imageFile.getFile().getPath().toUpperCase().endsWith("JPG")
					|| imageFile.getFile().getPath().toUpperCase().endsWith("JPEG"))
				ext = "jgw";
			else if (imageFile.getFile().getPath().toUpperCase().endsWith("PNG"))
				ext = "pgw";
			else if (imageFile.getFile().getPath().toUpperCase().endsWith("GIF"))
				ext = "gfw";
			// Any other format returns here, so no world file is written and the image's world
			// file is left as it was.
			if (ext.length() == 0)
				return;
			// The path is kept up to and including its last dot, so C:/maps/photo.jpeg becomes
			// C:/maps/photo.jgw, written beside the original image rather than in the cache.
			final String worldFileName = imageFile.getFile().getPath()
					.substring(0, imageFile.getFile().getPath().lastIndexOf(".") + 1) + ext;
			// The world file is set on the image before writing, so the image refers to it even if
			// the write then fails.
			final File worldFile = new File(worldFileName);
			((GeoregisteredImage) imageFile).setWorldFile(worldFile);
			final FileWriter filew = new FileWriter(worldFileName);
			final BufferedWriter buffw = new BufferedWriter(filew);
			// Both writers are closed even if the write throws, and the exception is then handled
			// by the catch blocks below.
			try {
				buffw.write(content.toString());
				buffw.flush();
			} finally {
				buffw.close();
				filew.close();
			}
		} catch (final FileNotFoundException e) {
			e.printStackTrace();
			System.out.println("problem creating world file");
		} catch (final IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The ampersand is replaced first so the entities added afterwards are not escaped again; a<b
	 * & "c" becomes a&lt;b &amp; &quot;c&quot;, and a null input becomes the text null.
	 */
	private static String escapeXml(final String s) {
		return String.valueOf(s).replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
