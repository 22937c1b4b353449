package ogms.uicomponents;

import java.awt.Dimension;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.Scrollable;
import ogms.context.DrawableMapShapeLayer;
import ogms.context.LayerQueryEngine;
import ogms.context.SessionWorkspace;
import ogms.context.ShapeLayerManager;
import ogms.renderers.DrawableMapShape;
import ogms.uicomponents.translate.PanelCoordinateTranslation;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.Cropline;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geometry.CroplineCoord;
import uk.ac.draviren.squirrel.api.geometry.CrossSectionUtils;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.MapShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.MapShapePolygon;
import uk.ac.draviren.squirrel.api.geometry.MapShapeSplitter;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.metadata.IdentifyResult;
import uk.ac.draviren.squirrel.api.metadata.SideAttribute;
import uk.ac.draviren.squirrel.api.modifier.ObjectModifier;
import uk.ac.draviren.squirrel.api.session.CrossSectionLayer;
import uk.ac.draviren.squirrel.api.session.WindowLayer;
import uk.ac.draviren.squirrel.api.undo.Undoable;
import uk.ac.draviren.squirrel.api.util.geom.CoordinateConverter;
import uk.ac.draviren.squirrel.api.util.geom.ObjectSelectorUtils;
import uk.ac.draviren.squirrel.api.util.geom.PixelTransformer;
import uk.ac.draviren.squirrel.api.util.geom.PointLineUtils;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;

/**
 * Map view panel that turns mouse picks into map-grid positions and uses them to build
 * cross-sections, query layers, select boreholes, cut shapes and set line sides.
 */
public class MapPanel extends JPanel implements Scrollable, MouseMotionListener, MouseListener, KeyListener, ClockWatcher, PixelTransformer {

	private MapWindow controllingWindow = null;

	//Pixel accuracy of mouse clicks.
	private int pixelTolerance = 4;

	/**
	 * Hit area in panel pixels; a click inside it while the AGS layer is active asks for a bulk
	 * download instead of running an identify query.
	 */
	private Rectangle2D.Double agsButton = null;

	private void createNewCrossSection(CrossSectionLayer csl) {
		if (csl.getDrawingShape().getVertices().size() < 2) {
			JOptionPane.showMessageDialog(controllingWindow,
					"There was a problem with the drawing of the line for\n" +
							"the new cross-section.\n\n" +
							"Cross-section lines must have at least two points.",
					"Drawing error!",
					JOptionPane.ERROR_MESSAGE);
			// The drawing is cleared on this error path as well as after a normal finish, so an
			// unfinished line never stays on the map.
			csl.cancelDrawing();
			return;
		}

		String theName = JOptionPane.showInputDialog(this, "Name", "New Section", JOptionPane.QUESTION_MESSAGE);
		// A cancelled dialog gives null and a blank name is refused; both fall through to clearing
		// the drawing with nothing created.
		if (theName != null && theName.trim().length() > 0) {
			// The undo state is saved before the section exists, so undoing removes the whole new
			// section.
			stackUndoable((Undoable) controllingWindow.getActiveLayer().getLayer(), "Create new cross section");
			CrossSection cs = SessionWorkspace.createNewCrossSection(theName);
			for (PointXY p : csl.getDrawingShape().getVertices()) {

				PointXY csPosition = p;
				Point2D.Double screenPos = PanelCoordinateTranslation.translateBNGToPanelXY(csPosition,
						controllingWindow.getScope(),
						controllingWindow.getScaling());
				// A vertex that lands on a borehole within the click tolerance is replaced by the
				// borehole itself, so the section line passes through it. The pixel position is
				// truncated to whole pixels first.
				Borehole bh = findWhichBorehole((int) screenPos.getX(),
						(int) screenPos.getY());

				if (bh != null) {
					csPosition = bh;
				}

				cs.getMapLine().addPosition(csPosition);
			}

			SessionWorkspace.addGeologicalObject(cs);

			// This runs only after the section is added to the workspace, so the layer and the
			// intersect pass both see the new section.
			csl.setCrossSections(SessionWorkspace.getCrossSections());

			// Intersects are rebuilt for every section against every shape, not only for the new
			// one.
			CrossSectionUtils.generateMapIntersects(SessionWorkspace.getCrossSections(), SessionWorkspace.getShapes());
		}

		csl.cancelDrawing();
	}

	private void queryActiveLayer(MouseEvent e) {
		int x = e.getX();
		int y = e.getY();

		WindowLayer activeLayer = controllingWindow.getActiveLayer();

		if ((activeLayer != null) && (activeLayer.isVisible())) {
			if (isAGSWMSActive() && agsButton != null && agsButton.contains(e.getPoint())) {
				int answer = JOptionPane.showConfirmDialog(null,
						"Attempt bulk download of all AGS records\n" +
								"visible in the map?\n\n" +
								"This may take some time.",
						"Bulk Download?",
						JOptionPane.YES_NO_OPTION);
				if (answer == JOptionPane.YES_OPTION) {
					Point2D.Double topLeft = PanelCoordinateTranslation.translatePanelXYToBNG(0.0, 0.0,
							getScope(),
							getScaling());

					Point2D.Double bottomRight = PanelCoordinateTranslation.translatePanelXYToBNG(getWidth(), getHeight(),
							getScope(),
							getScaling());

					double xmin = topLeft.getX();
					// Panel y grows downward, so the bottom edge gives the lower northing and the
					// top edge the higher one.
					double ymin = bottomRight.getY();
					double xmax = bottomRight.getX();
					double ymax = topLeft.getY();

					try {
						LayerQueryEngine.bulkDownloadAGS(xmin, ymin, xmax, ymax);
					} catch (IOException e1) {
						e1.printStackTrace();
					}

				}
				// Returning here keeps a button click from also running an identify query.
				return;
			}

			Point2D.Double bng = PanelCoordinateTranslation.translatePanelXYToBNG(x, y, getScope(), getScaling());

			// This local 5-pixel value is the one used here, not the 4-pixel field.
			double pixelTolerance = 5.0;
			Point2D.Double radiusToleranceOffsetPos = PanelCoordinateTranslation.translatePanelXYToBNG(x + pixelTolerance, y, getScope(), getScaling());
			// Converts the pixel tolerance to map units at the current scale; for example, at 2 m
			// per pixel a 5-pixel offset gives a 10 m search radius.
			double radiusTolerance = radiusToleranceOffsetPos.getX() - bng.getX();

			IdentifyResult result = LayerQueryEngine.query(e, activeLayer, bng.getX(), bng.getY(), radiusTolerance, controllingWindow);

			controllingWindow.setIdentifyResult(result, activeLayer);
		} else {
			controllingWindow.setIdentifyResult(null, null);
		}

	}

	public void checkForOpenSectionWindows(CrossSection cs) {
		if (SessionWorkspace.getListSectionWindows() == null || SessionWorkspace.getListSectionWindows().size() <= 0) {
			return;
		}

		for (SectionWindow sw : SessionWorkspace.getListSectionWindows()) {
			// Open windows are matched to the section by hash code.
			if (sw.getCrossSection().hashCode() == cs.hashCode()) {
				LinkedHashMap<PointXY, Double> newMapLineCoordinates = new LinkedHashMap<PointXY, Double>();
				newMapLineCoordinates = CoordinateConverter.convertMaplineCoordsToM(cs.getMapLine());
				// New coordinates must be set before the polygons are rebuilt and the panel
				// redrawn, or the window redraws the old geometry.
				sw.getGraphicsPanel().getDrawableSection().setMMapLineCoordinates(newMapLineCoordinates);
				sw.getGraphicsPanel().getDrawableSection().updatePolygons();
				sw.getGraphicsPanel().refreshGraphics(true);
			}
		}
	}

	public void selectObjects(MapShape cutPath, boolean select) {
		if (cutPath == null) {
			return;
		}

		if (cutPath instanceof MapShapePolygon) {
			List<Borehole> selection = ObjectSelectorUtils.selectBoreholes(cutPath,
					SessionWorkspace.getBoreholes());
			if (selection != null && selection.size() > 0) {
				if (select) {
					SessionWorkspace.addToSelection(selection);
				} else {
					SessionWorkspace.removeFromSelection(selection);
				}
			}
		} else {
			// A cancelled or blank entry leaves this at zero, which the check below rejects.
			double bufferDist = 0.0;
			String bufferStr = JOptionPane.showInputDialog(controllingWindow,
					"Buffer",
					"Enter Buffer Distance (m)",
					JOptionPane.QUESTION_MESSAGE);
			if (bufferStr != null && bufferStr.trim().length() > 0) {
				try {
					bufferDist = Double.parseDouble(bufferStr);
				} catch (Exception e) {
					System.err.println("Buffer distance must be a number");
					return;
				}
			}

			if (bufferDist <= 0.0) {
				System.err.println("Buffer distance must be greater than zero");
				return;
			}

			MapShapePolygon bufferPolygon = PointLineUtils.bufferLine(cutPath, bufferDist);
			bufferPolygon.setName(bufferDist + "m BUFFER POLYGON");
			if (bufferPolygon != null) {
				// The buffer is added to the workspace and drawn, so it stays visible after the
				// selection.
				SessionWorkspace.addShape(bufferPolygon);
				addMapShape(bufferPolygon);
				List<Borehole> selection = ObjectSelectorUtils.selectBoreholes(bufferPolygon,
						SessionWorkspace.getBoreholes());
				if (selection != null && selection.size() > 0) {
					if (select) {
						SessionWorkspace.addToSelection(selection);
					} else {
						SessionWorkspace.removeFromSelection(selection);
					}
				}
			}
		}
	}

	private void cutShapes(MapShape cutPath, boolean discard) {
		ShapeLayerManager.getLayers();
		JList list = new JList(ShapeLayerManager.getLayers().toArray());
		list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		list.setLayoutOrientation(JList.VERTICAL);
		list.setVisibleRowCount(-1);
		JScrollPane listScroller = new JScrollPane(list);
		listScroller.setPreferredSize(new Dimension(250, 80));
		int result = JOptionPane.showConfirmDialog(controllingWindow,
				listScroller,
				"Choose Which ShapeLayers To Include",
				JOptionPane.OK_CANCEL_OPTION);

		if (result == JOptionPane.OK_OPTION) {
			// Layers are picked by equality with the listed entries; if nothing is selected,
			// nothing is cut.
			List selected = list.getSelectedValuesList();

			for (MapShapeLayer msl : ShapeLayerManager.getLayers()) {
				if (selected.contains(msl)) {
					for (WindowLayer wl : controllingWindow.getMapWindowConfiguration().getLayers()) {
						if (wl.getLayer() instanceof DrawableMapShapeLayer && ((DrawableMapShapeLayer) wl.getLayer()).getParentLayer().equals(msl)) {
							DrawableMapShapeLayer dmsl = (DrawableMapShapeLayer) wl.getLayer();
							// Lines are cut before the discard pass, so the discard pass sees the
							// cut pieces.
							doCutLines(cutPath, msl, dmsl);
							if (discard) {
								List<MapShape> discardPile = MapShapeSplitter.discardLines(cutPath, msl.getShapes());
								if (discardPile != null && discardPile.size() > 0) {
									for (MapShape c : discardPile) {
										msl.removeMapShape(c);
										for (DrawableMapShape dms : dmsl.getDrawableShapes()) {
											if (dms.getShape().equals(c)) {
												dmsl.getDrawableShapes().remove(dms);
												// The break leaves the loop right after the removal,
												// so the iterator is not advanced over the changed
												// list.
												break;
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

	private void doCutLines(MapShape cutPath, MapShapeLayer shapeLayer,
							DrawableMapShapeLayer dmsl) {
		if (cutPath == null || shapeLayer == null) {
			return;
		}
		// New pieces are added only to the drawable layer passed in.
		List<MapShape> newShapes = MapShapeSplitter.doCutLines(cutPath, shapeLayer.getShapes());
		if (newShapes != null && newShapes.size() > 0) {
			for (MapShape newShape : newShapes) {
				DrawableMapShape dms = new DrawableMapShape(newShape, controllingWindow);
				dmsl.addDrawableMapShape(dms);
			}
		}
	}

	/**
	 * Sets which side of a cropline is marked. The segment is the one whose two endpoints have the
	 * lowest mean distance to the pick. A pick at (0,1) against segment (0,0)-(2,0) scores (1 +
	 * 2.236) / 2 = 1.618. With fewer than two coordinates no segment is found and nothing changes.
	 */
	private void attachSideToActiveCropline(Point2D.Double sidePickPos, Cropline cropline) {
		double closestDistance = Double.MAX_VALUE;
		int closestSegment = -1;
		for (int i = 0; i < cropline.getCoordinates().size() - 1; i++) {
			CroplineCoord c1 = cropline.getCoordinates().get(i);
			CroplineCoord c2 = cropline.getCoordinates().get(i + 1);
			double d1 = PointLineUtils.detectDistanceBetweenPoints2D(new Point2D.Double(c1.getX(), c1.getY()),
					new Point2D.Double(sidePickPos.getX(), sidePickPos.getY()));
			double d2 = PointLineUtils.detectDistanceBetweenPoints2D(new Point2D.Double(c2.getX(), c2.getY()),
					new Point2D.Double(sidePickPos.getX(), sidePickPos.getY()));

			double aveDist = (d1 + d2) / 2.0;
			if (aveDist < closestDistance) {
				closestDistance = aveDist;
				closestSegment = i;
			}
		}

		if (closestSegment >= 0) {
			CroplineCoord c1 = cropline.getCoordinates().get(closestSegment);
			CroplineCoord c2 = cropline.getCoordinates().get(closestSegment + 1);
			int side = PointLineUtils.pointLeftOrRightOfLine(new Point2D.Double(c1.getX(), c1.getY()),
					new Point2D.Double(c2.getX(), c2.getY()),
					sidePickPos);
			// A pick exactly on the line, where side is zero, counts as LEFT.
			if (side < 0) {
				cropline.setSideAttribute(SideAttribute.RIGHT);
			} else {
				cropline.setSideAttribute(SideAttribute.LEFT);
			}

			// Marks the cropline as modified and refreshes the tree so the new side shows there.
			ObjectModifier.firstGeogicalObjectMod(cropline);

			SessionWorkspace.refreshTreePane();
		}
	}

	/**
	 * Same segment choice and side rule as for croplines, but stores the side as text and neither
	 * records a modification nor refreshes the tree.
	 */
	private void attachSideToActiveMapShape(Point2D.Double sidePickPos, MapShape shape) {
		double closestDistance = Double.MAX_VALUE;
		int closestSegment = -1;
		for (int i = 0; i < shape.getVertices().size() - 1; i++) {
			PointXY c1 = shape.getVertices().get(i);
			PointXY c2 = shape.getVertices().get(i + 1);
			double d1 = PointLineUtils.detectDistanceBetweenPoints2D(new Point2D.Double(c1.getX(), c1.getY()),
					new Point2D.Double(sidePickPos.getX(), sidePickPos.getY()));
			double d2 = PointLineUtils.detectDistanceBetweenPoints2D(new Point2D.Double(c2.getX(), c2.getY()),
					new Point2D.Double(sidePickPos.getX(), sidePickPos.getY()));

			double aveDist = (d1 + d2) / 2.0;
			if (aveDist < closestDistance) {
				closestDistance = aveDist;
				closestSegment = i;
			}
		}

		if (closestSegment >= 0) {
			PointXY c1 = shape.getVertices().get(closestSegment);
			PointXY c2 = shape.getVertices().get(closestSegment + 1);
			int side = PointLineUtils.pointLeftOrRightOfLine(new Point2D.Double(c1.getX(), c1.getY()),
					new Point2D.Double(c2.getX(), c2.getY()),
					sidePickPos);
			if (side < 0) {
				shape.setSideAttribute("RIGHT");
			} else {
				shape.setSideAttribute("LEFT");
			}
		}
	}
}
