/*
 * Assigns a LEFT or RIGHT side attribute to map croplines by matching each one against correlated
 * extents of the same rock code in the cross sections. predictSides first recalculates the
 * correlated extents on every section. For each cropline it then finds an extent line whose first
 * or last point lies within 1 unit of a cropline segment, and classifies a nearby interior vertex
 * of that extent against the segment. Progress goes to an optional progress bar through the Swing
 * event queue, so setProgressWidget must be called before predictSides for updates to appear.
 */
package ogms.api.stratigraphy;

import java.awt.geom.Point2D;
import java.util.List;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.MapLine;
import uk.ac.draviren.squirrel.api.geometry.CorrelatedExtent;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.MapShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.util.geom.PointLineUtils;

public class SidePredictor {

	/**
	 * Shapes taken from the layer at construction; predictSides writes the side attribute onto
	 * these shapes.
	 */
	private List <MapShape> croplines;
	private List <CrossSection> sections;
	private JProgressBar progressBar = null;
	
	public SidePredictor (MapShapeLayer layer, List <CrossSection> sections) {
		
		croplines = layer.getShapes();
		this.sections = sections;
	}
	
	/**
	 * With overwrite false, lines that already have a non-empty side attribute are skipped;
	 * attrType names the attribute whose value is used as the rock code.
	 */
	public void predictSides(boolean overwrite, final String attrType) {
		
		System.out.println("predictSides()");
		
		// Calculate correlations on all cross sections
		for (CrossSection cs : sections) {
			cs.calculateCorrelatedExtents();
		}
		
		int totalLines = croplines.size();
		int currentLine = 0;
		
		// Now interrogate
		for (MapShape line : croplines) {
			
			if (overwrite || line.getSideAttribute() == null || line.getSideAttribute().isEmpty()) {
				
				// Only processed lines are counted, so skipped lines keep the bar below 100%; for
				// example, 10 lines with 4 skipped finish at 60%.
				currentLine++;
				
				// Update GUI
				if (progressBar != null) {
					
					double totalD = totalLines;
					double currD  = currentLine;
					
					double pcD = (currD / totalD) * 100;
					// Copied into a final local because the Runnable runs later on the event
					// thread; for example, 3 of 8 lines gives 37.5, which truncates to 37.
					final int percent = (int)pcD;
										
					SwingUtilities.invokeLater(new Runnable() {
						
						@Override
						public void run() {
							
							progressBar.setString("Predicting cropline side info " + percent + "%");
							progressBar.setValue(percent);
						}
					});
				}
				
				String rockCode = line.getAttributeValue(attrType);
				
				System.out.println("Checking line " + currentLine + " of " + totalLines + " (" + rockCode + ")");
				
				boolean sideApplied = false;
				
				for (CrossSection cs : sections) {
					
					CorrelatedExtent extent = cs.getCorrelatedExtentForRockCode(rockCode);
					
					if (extent != null) {
						
						// this extent is visible on this cs
						for (MapLine ce : extent.getListMapLines()) {
							
							// The seed vertex is index 1 or numVertices-2, so it differs from both
							// endpoints only when there are at least 3 points; with 2 points the
							// seed would be the endpoint lying on the cropline itself.
							if (ce.getCoordinates().size() < 3) {
								
								// too few points to predict anything here
								continue;
							}
							
							// Grab the end points of the extent
							PointXY p1 = ce.getFirstCoord();
							PointXY p2 = ce.getLastCoord();
							
							// If they are within 1 unit of a cropline with this rock code...
							for (int i = 0; i < line.getVertices().size() - 1; i++) {
								
								// Iterate over crop line segments and figure out what side the extent is
								PointXY c1 = (PointXY) line.getVertices().get(i);
								PointXY c2 = (PointXY) line.getVertices().get(i+1);
								
								double p1Dist = PointLineUtils.shortestDistanceBetweenPointAndLineSegment(new Point2D.Double(c1.getX(), c1.getY()), new Point2D.Double(c2.getX(), c2.getY()), new Point2D.Double(p1.getX(), p1.getY()));
								
								// The end point is tested only when the start point is not within
								// 1 unit of this segment.
								if (p1Dist >= 0 && p1Dist < 1) {
									
									// Use the second point from the start of the extent
									PointXY seed = ce.getCoordinates().get(1);
									int side = PointLineUtils.pointLeftOrRightOfLine(new Point2D.Double(c1.getX(), c1.getY()), new Point2D.Double(c2.getX(), c2.getY()), new Point2D.Double(seed.getX(), seed.getY()));
									// A negative result maps to RIGHT and a positive one to LEFT;
									// zero, a seed on the line, sets nothing, and the search moves
									// on to the next segment.
									if (side < 0) {
										line.setSideAttribute("RIGHT");
										sideApplied = true;
										break;
									}
									else if (side > 0) {
										line.setSideAttribute("LEFT");
										sideApplied = true;
										break;
									}
									
								}else {										
									double p2Dist = PointLineUtils.shortestDistanceBetweenPointAndLineSegment(new Point2D.Double(c1.getX(), c1.getY()), new Point2D.Double(c2.getX(), c2.getY()), new Point2D.Double(p2.getX(), p2.getY()));
									
									if (p2Dist >= 0 && p2Dist < 1) {
										
										// Use the second point from the end of the extent
										PointXY seed = ce.getCoordinates().get(ce.getNumVertices() - 2);
										int side = PointLineUtils.pointLeftOrRightOfLine(new Point2D.Double(c1.getX(), c1.getY()), new Point2D.Double(c2.getX(), c2.getY()), new Point2D.Double(seed.getX(), seed.getY()));
										if (side < 0) {
											line.setSideAttribute("RIGHT");
											sideApplied = true;
											break;
										}
										else if (side > 0) {
											line.setSideAttribute("LEFT");
											sideApplied = true;
											break;
										}
									}
								}
							}
							
							// The first side found wins, and these breaks stop the scan of the
							// remaining extent lines and sections.
							if (sideApplied) {
								break;
							}
						}
					}
					if (sideApplied) {
						break;
					}
				}
			}
		}
		
		
		// Update GUI
		if (progressBar != null) {

			// After all lines are done, the bar shows "Done" and resets to zero.
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {

					progressBar.setString("Done");
					progressBar.setValue(0);
				}
			});
		}
		
		System.out.println("predictSides() - DONE");
	}
	
	public void setProgressWidget(JProgressBar progressWidget) {
		
		progressBar = progressWidget;
	}
}
