package ogms.renderers;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import ogms.api.stratigraphy.RockCodeLibrary;
import ogms.context.SessionWorkspace;
import ogms.uicomponents.SectionWindow;
import ogms.uicomponents.translate.PanelCoordinateTranslation;

import uk.ac.draviren.squirrel.api.annotations.Annotation;
import uk.ac.draviren.squirrel.api.annotations.AnnotationCollection;
import uk.ac.draviren.squirrel.api.annotations.AnnotationRenderer;
import uk.ac.draviren.squirrel.api.annotations.AnnotationsLibrary;
import uk.ac.draviren.squirrel.api.annotations.Picture;
import uk.ac.draviren.squirrel.api.annotations.Shape;
import uk.ac.draviren.squirrel.api.annotations.ShapePath;
import uk.ac.draviren.squirrel.api.annotations.VectorGraphic;
import uk.ac.draviren.squirrel.api.datamanipulation.CrossSectionMarker;
import uk.ac.draviren.squirrel.api.geologicalobjects.CorrelationLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.ProfileLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.ProfilePointValues;
import uk.ac.draviren.squirrel.api.geologicalobjects.ProfileRaster;
import uk.ac.draviren.squirrel.api.geologicalobjects.ShapeLine;
import uk.ac.draviren.squirrel.api.geometry.CrossSectionUtils;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.PrimitiveShape;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.interpolation.ColourRamp;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.session.ProfileWindowLayer;
import uk.ac.draviren.squirrel.api.sitemodel.CSMManager;
import uk.ac.draviren.squirrel.api.sitemodel.ModelComponent;
import uk.ac.draviren.squirrel.api.util.geom.PointLineUtils;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;

public class DrawableSection implements ClockWatcher {

	private CrossSection cs = null;
	private SectionWindow sectionWindow = null;
	private BasicStroke normalLine = new BasicStroke(2.0f);
	private BasicStroke thinLongDottedLine = new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10.0f, new float[] { 8.0f, 10.0f }, 0.0f);
	private int pixelTolerance = 4;
	/**
	 * -1 means no marker is currently snapped to.
	 */
	private double snapWPos = -1;
	
	private void drawMarker(Graphics2D g2d, CrossSectionMarker marker, String reqdValue) {
		
		FlexibleAttribution shape = marker.getShape();
		Double wPos = marker.getWPos();

		// The arrow is at least 50 px and grows to the label width, so the rotated label fits
		// along it.
		int arrowLength = 50;
		
		if (reqdValue != null) {
			int widthName = g2d.getFontMetrics().stringWidth(reqdValue);
			arrowLength = Math.max(arrowLength, widthName);
		}
		
		Color newColour;
		if (shape instanceof MapShape) {
			newColour = ((MapShape)shape).getColour();
		} else {
			newColour = ((PrimitiveShape)shape).getColour();
		}
		
		// Black shapes take their colour from the rock code, first the marker's GEOLOGY attribute,
		// then the parent layer's NAME.
		if (newColour != null && newColour.equals(Color.black)) {
			if (marker.getAttributeValue("GEOLOGY") != null) {
				newColour = RockCodeLibrary.getColourByName(marker.getAttributeValue("GEOLOGY"));
			}
			else if (marker.getParentLayer().getAttributeValue("NAME") != null) {
				newColour = RockCodeLibrary.getColourByName(marker.getParentLayer().getAttributeValue("NAME"));
			}
		}
		
		g2d.setColor(newColour);
		g2d.setStroke(normalLine);
		String zValue = shape.getAuxiliaryAttributes().getAttributeValue("z");
		
		if (zValue.equals(""))
			zValue = shape.getAuxiliaryAttributes().getAttributeValue("Z");

		WZVertex wz1;
		
		// A z attribute that is not a number falls back to the terrain elevation. That branch uses
		// 0.0 unless the profile gives exactly one elevation at wPos. With no z attribute, the
		// first of several elevations is used and 0.0 only when there are none.
		if (!zValue.equals("")) {
			
			double z;
			
			try {
				
				z = Double.parseDouble(zValue);
				wz1 = new WZVertex(wPos, z);
				
			} catch (Exception ex) {
				
				System.out.println("cannot convert z value to a number - using terrain elevation");
				
				ProfileLine pLine = (ProfileLine)cs.getProfile().getProfileLines().get(0);
				List<Double> zVals = pLine.getElevationAtW(wPos);
				
				if (zVals.size() != 1) {
					wz1 = new WZVertex(wPos, 0.0);
				} else {
					wz1 = new WZVertex(wPos, zVals.get(0));
				}
				
			}
			
		} else {
			
			ProfileLine pLine = (ProfileLine)cs.getProfile().getProfileLines().get(0);
			List<Double> zVals = pLine.getElevationAtW(wPos);

			if (zVals.size() == 0) {
				wz1 = new WZVertex(wPos, 0.0);
			} else {
				wz1 = new WZVertex(wPos, zVals.get(0));
			}
			
		}
		
		Point2D.Double firstPt = PanelCoordinateTranslation.translatePanelWZToXY(wz1, sectionWindow.getScaling(), sectionWindow.getScope());
		// Screen y grows downward, so subtracting arrowLength puts the tail above the ground
		// point.
		Point2D.Double lastPt = new Point2D.Double(firstPt.getX(), firstPt.getY() - arrowLength);
		
		Line2D.Double line = new Line2D.Double(firstPt.getX(), firstPt.getY(), lastPt.getX(), lastPt.getY());
		
		g2d.draw(line);
		
		Line2D.Double arr1 = new Line2D.Double(firstPt, new Point2D.Double(firstPt.getX() + 10, firstPt.getY() - 10));
		Line2D.Double arr2 = new Line2D.Double(firstPt, new Point2D.Double(firstPt.getX() - 10, firstPt.getY() - 10));
		
		g2d.draw(arr1);
		g2d.draw(arr2);

		boolean drawGuideLines = sectionWindow.getGraphicsPanel().getPrintCSMGuideLines();
		boolean snapped = false;
		
		if (getActiveLine() != null && 
				getActiveLine() instanceof ShapeLine) {
			
			ModelComponent activeMC = CSMManager.getCSMObject((FlexibleAttribution)getActiveLine());
			
			if (drawGuideLines && getActiveNode() != null && activeMC != null) {
									
					int tolerance = 10;
					Point2D.Double activePt = PanelCoordinateTranslation.translatePanelWZToXY(getActiveNode(), sectionWindow.getScaling(), sectionWindow.getScope());
					
					// When the active ShapeLine node is within 10 px of this marker, a dotted
					// guide is drawn to the panel bottom and snapWPos records the marker's W.
					// Otherwise snapWPos falls back to -1, so the value left afterwards comes from
					// the last marker drawn.
					if (Math.abs(activePt.getX() - firstPt.getX()) < tolerance && !snapped) {
						
						WZVertex wz2 = new WZVertex(wPos, getSectionZMin());
						Point2D.Double pixelPos = PanelCoordinateTranslation.translatePanelWZToXY(wz2, sectionWindow.getScaling(), sectionWindow.getScope());
						Point2D.Double bottomLinePos = new Point2D.Double(pixelPos.getX(), sectionWindow.getGraphicsPanel().getHeight());
						
						g2d.setColor(Color.GRAY);
						g2d.setStroke(thinLongDottedLine);
						
						Line2D.Double guideLine = new Line2D.Double(firstPt, bottomLinePos);
						g2d.draw(guideLine);
						
						snapWPos = wPos;
						snapped = true;
						
					} else {
						
						if (!snapped)
							snapWPos = -1;
						
					}
				}

			} else if (getActiveLine() != null && 
					getActiveLine() instanceof CorrelationLine && 
					sectionWindow.getAssocMarkerWindowProfileLayer() != null && 
					getActiveNode() != null && 
					(getActiveNode() == getActiveLine().getFirstVertex() || getActiveNode() == getActiveLine().getLastVertex())) {

				String rockCode = ((CorrelationLine)getActiveLine()).getGeologicalAttribution().getRockCode();
				// Only a marker whose label matches the correlation line's rock code, ignoring
				// case, can snap an end vertex of that line.
				if (reqdValue != null && reqdValue.equalsIgnoreCase(rockCode)) {

					if (getActiveNode().getW() > wPos - sectionWindow.getScaling().calculateWZTolerance(pixelTolerance)[0] &&
							getActiveNode().getW() < wPos + sectionWindow.getScaling().calculateWZTolerance(pixelTolerance)[0]) {

						WZVertex wzTop = new WZVertex(wPos - sectionWindow.getScaling().calculateWZTolerance(pixelTolerance)[0], getSectionZMax());
						WZVertex wzBottom = new WZVertex(wzTop.getW(), getSectionZMin());

						Point2D.Double p1 = PanelCoordinateTranslation.translatePanelWZToXY(wzTop, sectionWindow.getScaling(), sectionWindow.getScope());
						Point2D.Double p2 = PanelCoordinateTranslation.translatePanelWZToXY(wzBottom, sectionWindow.getScaling(), sectionWindow.getScope());
						g2d.setPaint(SessionWorkspace.getRockColour(rockCode));
						g2d.drawLine((int)p1.x, (int)p1.y, (int)p2.x, (int)p2.y);

						// Tolerance doubles with the pixel count, so with pixelTolerance 4 the
						// second line lands at wPos plus one 4 px tolerance. The two lines bracket
						// the snap band.
						wzTop.setW(wzTop.getW() + sectionWindow.getScaling().calculateWZTolerance(pixelTolerance * 2)[0]);  
						wzBottom.setW(wzBottom.getW() + sectionWindow.getScaling().calculateWZTolerance(pixelTolerance * 2)[0]);
						p1 = PanelCoordinateTranslation.translatePanelWZToXY(wzTop, sectionWindow.getScaling(), sectionWindow.getScope());
						p2 = PanelCoordinateTranslation.translatePanelWZToXY(wzBottom, sectionWindow.getScaling(), sectionWindow.getScope());
						g2d.drawLine((int)p1.x, (int)p1.y, (int)p2.x, (int)p2.y);
						
						snapWPos = wPos;
						snapped = true;
						
					} else {
						
						if (!snapped)
							snapWPos = -1;
						
					}		
				
				}
					
		}
		
		if (!shape.getAuxiliaryAttributes().getAttributeValue("HOG_SIDE_ATTRIBUTE").equals("") && shape instanceof MapShape) {
			
			String side = determinePresenceSide(shape, shape.getAuxiliaryAttributes().getAttributeValue("HOG_SIDE_ATTRIBUTE"), wPos);		
			
			// Moves firstPt to mid-arrow, so the side arrow and the label both start halfway up
			// the marker.
			firstPt = new Point2D.Double(firstPt.getX(), firstPt.getY() - arrowLength/2);
			
			// Any result other than "right", including "", draws the arrow to the left.
			if (side.equalsIgnoreCase("right")) {
				
				lastPt = new Point2D.Double(firstPt.getX() + 20, firstPt.getY());

				arr1 = new Line2D.Double(lastPt, new Point2D.Double(lastPt.getX() - 10, lastPt.getY() + 5));
				arr2 = new Line2D.Double(lastPt, new Point2D.Double(lastPt.getX() - 10, lastPt.getY() - 5));
				
			} else {
				
				lastPt = new Point2D.Double(firstPt.getX() - 20, firstPt.getY());

				arr1 = new Line2D.Double(lastPt, new Point2D.Double(lastPt.getX() + 10, lastPt.getY() + 5));
				arr2 = new Line2D.Double(lastPt, new Point2D.Double(lastPt.getX() + 10, lastPt.getY() - 5));
				
			}
			
			line = new Line2D.Double(firstPt.getX(), firstPt.getY(), lastPt.getX(), lastPt.getY());
			
			g2d.draw(line);			
			g2d.draw(arr1);
			g2d.draw(arr2);
			
		}

		g2d.setColor(Color.BLACK);
		if (reqdValue != null) {
			AffineTransform origAT = g2d.getTransform();
			// Rotating 270 degrees about firstPt makes the label run bottom-to-top along the
			// marker. The offsets apply in the rotated frame, and the original transform is
			// restored so later drawing is not rotated.
			AffineTransform at = AffineTransform.getRotateInstance(Math.toRadians(270), firstPt.getX(), firstPt.getY());
			g2d.transform(at);
			g2d.drawString(reqdValue, (int)firstPt.getX() + 10, (int)firstPt.getY() - 5);
			g2d.setTransform(origAT);
		}
				
	}
	
	/**
	 * Draws annotations onto the Graphics2D component passed in.
	 * @param g2d
	 * @param wl
	 */
	public void drawAnnotations(Graphics2D g2d, ProfileWindowLayer wl, Annotation activeAnnotation) {
		
		AnnotationCollection ac = (AnnotationCollection)wl.getLayer();
		
		for (Annotation annotation: ac.getAnnotations()) {
			
			// The picture or shape path is looked up by name on first draw and cached on the
			// annotation. An annotation whose lookup fails is skipped this paint and looked up
			// again on the next.
			if (annotation instanceof Picture && ((Picture)annotation).getVg() == null) {
				VectorGraphic vg = AnnotationsLibrary.getVectorGraphic(((Picture)annotation).getName());
				
				if (vg == null)
					continue;
				
				((Picture)annotation).setVg(vg);
			} else if (annotation instanceof Shape && ((Shape)annotation).getPath() == null) {
				ShapePath path = AnnotationsLibrary.getShape(annotation.getAuxiliaryAttributes().getAttributeValue("NAME"));
				
				if (path == null)
					continue;
				
				((Shape)annotation).setPath(path);
			}
			
	
			AnnotationRenderer.render(annotation, 
					g2d, 
					sectionWindow.getGraphicsPanel(), 
					sectionWindow.getActiveLayer() == wl, 
					ac, 
					activeAnnotation);
			
		}
		
		g2d.setPaint(Color.BLACK);
	}	
	
	/**
	 * Draws the point values layer
	 * @param g2d
	 * @param wl
	 */
	public void drawPointValuesLayer(Graphics2D g2d, 
			ProfileWindowLayer wl) {
		
		ProfilePointValues points = (ProfilePointValues)wl.getLayer();
		double min = Double.MAX_VALUE;
		double max = -Double.MAX_VALUE;
		
		for (WZVertex wzv: points.getPoints()) {
			// VAL must parse as a number on every point, or the whole layer fails to draw. With no
			// points, min and max keep their initial extremes and those are what the key shows.
			double val = Double.valueOf(wzv.getAuxiliaryAttributes().getAttributeValue("VAL"));			
			min = Math.min(min, val);
			max = Math.max(max, val);
		}
		
		double range = max - min;
		double step = range / 255.0;
		ColourRamp cr = ColourRamp.getCIVIDIS();
				
		for (WZVertex wzv: points.getPoints()) {
			
			WZVertex tmpV = wzv;
			
			if (points.isDepthDatum()) {
				
				double elevAtW = 0.0;
				
				try {
					elevAtW = (Double)cs.getProfile().getFirstProfileGeometry().getElevationAtW(wzv.getW()).get(0);
				} catch (Exception ex) {					
				}
				
				// Converts elevation to depth below the surface, e.g. surface 120 and z 95 give
				// depth 25. If the elevation lookup fails, depth is -z.
				double depth = elevAtW - wzv.getZ();			
				WZVertex wzDepth = new WZVertex(wzv.getW(), depth);			
				tmpV = wzDepth;
			}
			
			Point2D.Double p = PanelCoordinateTranslation.translatePanelWZToXY(tmpV, sectionWindow.getScaling(), sectionWindow.getScope());
			Ellipse2D.Double dot = new Ellipse2D.Double(p.getX() - 5, p.getY() - 5, 10, 10);
			
			double val = Double.valueOf(wzv.getAuxiliaryAttributes().getAttributeValue("VAL"));			
					
			double offset = val - min;
			// Normalises to 0..1 for the ramp. When all values are equal, range is 0 and this is
			// 0/0, which is NaN.
			double indexPos = offset / range;
			int steps = (int)(offset / step);
			steps = Math.max(0, steps);
			steps = Math.min(255, steps);
			
			g2d.setPaint(cr.getColourAt(indexPos));
			g2d.fill(dot);
		}
		
		//draw a colour key...
		g2d.setPaint(Color.BLACK);
		g2d.drawString(min + "", sectionWindow.getGraphicsPanel().getWidth() - 75, 10);
		g2d.drawString(max + "", sectionWindow.getGraphicsPanel().getWidth() - 75, 110);
		
		// The key is 100 one-pixel rows from y 10 to 109, running from the min label at the top to
		// the max label at the bottom.
		for (int i=0; i<100; i++) {
			g2d.setPaint(cr.getColourAt(i / 100.0));
			Rectangle2D.Double r = new Rectangle2D.Double(sectionWindow.getGraphicsPanel().getWidth() - 100, 10+i, 10.0, 1.0);
			g2d.fill(r);
		}
	}
	
	/**
	 * Draws the bounding box of a raster layer.
	 * @param g2d
	 * @param wl
	 */
	public void drawRasterLayer(Graphics2D g2d, ProfileWindowLayer wl) {
		
		ProfileRaster raster = (ProfileRaster)wl.getLayer();
		
		double anchorW = raster.getAnchorW();
		double anchorZ = raster.getAnchorZ();
		
		double halfWCell = raster.getCellsizeW() / 2.0;
		double halfZCell = raster.getCellsizeZ() / 2.0;
		
		// The anchor is treated as a cell centre, so each edge is pushed out by half a cell. E.g.
		// anchorW 100, cellsize 10 and 5 columns give a box from W 95 to 155.
		double maxW = anchorW + (raster.getNumColumns() * raster.getCellsizeW());
		double maxZ = anchorZ - (raster.getNumRows() * raster.getCellsizeZ());
		
		WZVertex topLeft = new WZVertex(anchorW - halfWCell, anchorZ + halfZCell);
		WZVertex bottomRight = new WZVertex(maxW + halfWCell, maxZ - halfZCell);
		
		Point2D.Double p1 = PanelCoordinateTranslation.translatePanelWZToXY(topLeft, sectionWindow.getScaling(), sectionWindow.getScope());
		Point2D.Double p2 = PanelCoordinateTranslation.translatePanelWZToXY(bottomRight, sectionWindow.getScaling(), sectionWindow.getScope());
		Rectangle2D.Double bbox = new Rectangle2D.Double(p1.getX(), p1.getY(), p2.getX() - p1.getX(), p2.getY() - p1.getY());
		
		g2d.setPaint(Color.BLACK);
		g2d.draw(bbox);
	}
	
	/**
	 * Returns which side of the section the shape's presence lies on, as "LEFT" or "RIGHT", or ""
	 * when no shape edge crosses the section at exactly wPos or the edge's start point lies on the
	 * section line. The match uses exact double equality.
	 */
	private String determinePresenceSide(FlexibleAttribution shape, String side, double wPos) {

		PointXY prevXY = null;
		
		int sideInt = 0;
		
		done:
			
		for (PointXY xy: cs.getCoordinates()) {
			
			if (prevXY == null) {
				prevXY = xy;
				continue;
			}
			

			Line2D.Double segment = new Line2D.Double(prevXY.getX(), prevXY.getY(), xy.getX(), xy.getY());
				
			PointXY prevShapeXY = null;
			boolean lineIntersectsSegment = false;
			
			for (PointXY shapeXY: ((MapShape)shape).getVertices()) {
				
				if (prevShapeXY == null) {
					prevShapeXY = shapeXY;
					continue;
				}
				
				Line2D.Double shapeSegment = new Line2D.Double(prevShapeXY.getX(), prevShapeXY.getY(), shapeXY.getX(), shapeXY.getY());
						
				if (shapeSegment.intersectsLine(segment)) {
					
					Point2D.Double result = new Point2D.Double(-1, -1);
					
					PointLineUtils.lineLineIntersect2D(shapeSegment, segment, result);
					
					if (result.x > 0) {	
					
						// Only a crossing whose computed W equals wPos exactly counts, so the side
						// is taken from the shape edge that produced this marker.
						double wPosNew = CrossSectionUtils.determineWPos(cs, (Point2D.Double)segment.getP1(), (Point2D.Double)segment.getP2(), result);					
						
						if (wPosNew == wPos) {
							lineIntersectsSegment = true;
							// Breaks before prevShapeXY advances, so prevShapeXY stays the start
							// point of the matching edge used below.
							break;	
						}
						
					} 
					
				}
				
				prevShapeXY = shapeXY;
			}
			
			if (lineIntersectsSegment) {
				
				sideInt = PointLineUtils.pointLeftOrRightOfLine(new Point2D.Double(prevXY.getX(), prevXY.getY()), new Point2D.Double(xy.getX(), xy.getY()), new Point2D.Double(prevShapeXY.getX(), prevShapeXY.getY()));					
				break done;
			
			}
			
			prevXY = xy;	
			
		}


	// A result of 1 flips the requested side and -1 keeps it, so the same attribute reads
	// correctly whichever way the shape edge runs against the section.
	if (sideInt == 1) {
		
		if (side.equalsIgnoreCase("LEFT")) {
			return "RIGHT";
		} else {
			return "LEFT";
		}
		
	} else if (sideInt == -1) {
		
		if (side.equalsIgnoreCase("LEFT")) {
			return "LEFT";
		} else {
			return "RIGHT";
		}
			
	}
	
	return "";

}

	public double getSnapWPos() {
		return snapWPos;
	}
	
	/**
	 * Returns evenly spaced sample positions along the given section.
	 * @param cs
	 * @param maxNodes
	 */
	private List<Double> calculateProfilePoints(CrossSection cs, int maxNodes) {
		
		double sectionLength = cs.getLength();

		int numNodesAtFullResolution = 200;
		
		//cap...
		if (maxNodes > numNodesAtFullResolution) {
			maxNodes = numNodesAtFullResolution;
		} else if (maxNodes < 5) {
			maxNodes = 5;
		}
		
		double sampleSpacing = sectionLength / (double)(maxNodes);
		
		List<Double> wSamplePositions = new ArrayList<Double>();
		List<Double> samplePoints = new ArrayList<Double>();
		
		for (int i=0; i<=maxNodes; i++) {
			double wSample = i * sampleSpacing;
			wSamplePositions.add(wSample);
			samplePoints.add(wSample);
		}
		
		return samplePoints;
	}
	
	private void drawEndMarkers(Graphics2D g2d) {
		
			double zm = sectionWindow.getScope().getZMax();
			
			Point2D.Double p1 = PanelCoordinateTranslation.translatePanelWZToXY(new WZVertex(0.0, zm), sectionWindow.getScaling(), sectionWindow.getScope());
			Point2D.Double p2 = PanelCoordinateTranslation.translatePanelWZToXY(new WZVertex(cs.getLength(), zm), sectionWindow.getScaling(), sectionWindow.getScope());
			
			// Labels sit 50 px above the top of the scope, but never higher than y 15, so they
			// stay on the panel.
			int labelZ = (int)Math.max(p1.getY() - 50, 15);
			
			Font f = g2d.getFont();
			
			g2d.setFont(f.deriveFont(Font.BOLD));
			g2d.drawString("A", (int)p1.getX() - 3, labelZ);
			g2d.drawString("A'", (int)p2.getX() - 3, labelZ);
			
			g2d.setFont(f);
	}
	
}
