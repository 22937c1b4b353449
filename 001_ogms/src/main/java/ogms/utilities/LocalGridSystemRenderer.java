/*
 * Draws the local grid squares held in SessionWorkspace onto a Graphics2D, adding detail where a
 * square meets the viewport. The constructor stores its arguments and draws at once, unless the
 * squares, scope, scale or viewport is null. Each square's corners go through
 * translateBNGToPanelXY, then renderLevel picks the detail. Level 1, or any square off the
 * viewport, shows only the outline and its key. Level 2 adds a labelled 10 by 10 grid, and level 3
 * adds four labelled quadrants per cell. Level 4 draws the quadrants unlabelled, plus a further
 * labelled 10 by 10 grid in cells touching the viewport.
 */
package ogms.utilities;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import ogms.context.SessionWorkspace;
import ogms.uicomponents.translate.MapScaling;
import ogms.uicomponents.translate.MapScope;
import ogms.uicomponents.translate.PanelCoordinateTranslation;

import uk.ac.draviren.squirrel.api.geometry.Coord;

public class LocalGridSystemRenderer {
    private Graphics2D g2d;

    private MapScope scope;

    private MapScaling scale;

    private Rectangle2D viewport;

    private int renderLevel;

    public LocalGridSystemRenderer(Graphics2D g2d, MapScope scope,
	    MapScaling scale, Rectangle2D viewport, int renderLevel) {
	this.g2d = g2d;
	this.scope = scope;
	this.scale = scale;
	this.renderLevel = renderLevel;
	this.viewport = viewport;

	if (SessionWorkspace.getLocalGridSystemSquares() == null
		|| scope == null || scale == null || viewport == null) {
	    return;
	}

    render();
    }

    private void render() {
    	g2d.setPaint(Color.GRAY);

	    for (String key : SessionWorkspace.getLocalGridSystemSquares()
		    .keySet()) {
		Rectangle2D realWorldSquare = SessionWorkspace
			.getLocalGridSystemSquares().get(key);

		if (realWorldSquare != null) {
		    Point2D.Double llcXY = PanelCoordinateTranslation
			    .translateBNGToPanelXY(new Coord(realWorldSquare
				    .getMinX(), realWorldSquare.getMinY()), scope,
				    scale);
		    Point2D.Double urcXY = PanelCoordinateTranslation
			    .translateBNGToPanelXY(new Coord(realWorldSquare
				    .getMaxX(), realWorldSquare.getMaxY()), scope,
				    scale);

		    // Panel y grows downward, so the upper-right corner has the smaller y: height is the
		    // llc y minus the urc y, and the rectangle starts at the urc y, its top edge. For
		    // example, llc (100, 400) and urc (300, 200) give a 200 by 200 square at (100, 200).
		    double widthXY = urcXY.getX() - llcXY.getX();

		    double heightXY = llcXY.getY() - urcXY.getY();

		    Rectangle2D.Double square = new Rectangle2D.Double(llcXY
			    .getX(), urcXY.getY(), widthXY, heightXY);

		    // draw the square, then its sub divisions and their keys
		    // if the render level asks for them

		    g2d.setStroke(new BasicStroke(2.0f));
		    g2d.draw(square);

		    // A square that merely overlaps the viewport is subdivided, not only one that contains
		    // it.
		    if (renderLevel > 1 && viewport != null
			    && (square.contains(viewport) || square.intersects(viewport))) {
			g2d.setStroke(new BasicStroke(1.0f));
			// contains or intersects the viewport if so render further
			// subdivisions
			double rWidth = square.getWidth();

			double rHeight = square.getHeight();

			// Each cell is a tenth of the square's width and height.
			double deltaX = rWidth / 10.0;

			double deltaY = rHeight / 10.0;

			int tileNo = 0;

			double xOrigin = square.getMinX();

			// Because panel y grows downward, maxY is the bottom edge, so the walk starts at the
			// bottom-left cell. It climbs each column, then steps right, making tileNo's first
			// digit the column from the left and its second the row counting up. For example, tile
			// 37 is the fourth column, eighth row up.
			double yOrigin = square.getMaxY() - deltaY;

			for (int ei = 0; ei < 10; ei++) {
			    for (int ni = 0; ni < 10; ni++) {
				Rectangle2D.Double tmpR = new Rectangle2D.Double(
					xOrigin, yOrigin, deltaX, deltaY);

				// on level 3 or 4 show square into which we
				// are zooming
				if (renderLevel == 3) {
				    g2d.setStroke(new BasicStroke(2.0f));
				}
				
				if (renderLevel == 4) {
				    g2d.setStroke(new BasicStroke(3.0f));
				}

				g2d.draw(tmpR);

				String subKey = new StringBuilder(String.valueOf(tileNo))
					.toString();

				// Pads to two digits, so tile 7 becomes "07" and every sub-key is the square's key
				// plus exactly two digits.
				if (subKey.length() == 1) {
				    subKey = new StringBuilder("0").append(
					    subKey).toString();
				}

				subKey = new StringBuilder(key).append(subKey)
					.toString();

				// Only level 2 labels whole cells; levels 3 and 4 label quadrants or inner tiles
				// instead.
				if (renderLevel == 2) {
				    int keyWidth = g2d.getFontMetrics()
					    .stringWidth(subKey);

				    g2d.drawString(subKey, (int) (tmpR
					    .getCenterX() - keyWidth / 2),
					    (int) (tmpR.getCenterY() + 3.0));
				}

				if (renderLevel == 3 || renderLevel == 4) {
				    // Each quadrant is half the cell each way. Since yOrigin is the cell's top
				    // edge on screen, nw and ne form the upper half and sw and se the lower.
				    double quadrantWidth = deltaX / 2.0;
				    double quadrantHeight = deltaY / 2.0;

				    Rectangle2D.Double nw = new Rectangle2D.Double(
					    xOrigin, yOrigin, quadrantWidth,
					    quadrantHeight);
				    Rectangle2D.Double ne = new Rectangle2D.Double(
					    xOrigin + quadrantWidth, yOrigin,
					    quadrantWidth, quadrantHeight);
				    Rectangle2D.Double se = new Rectangle2D.Double(
					    xOrigin + quadrantWidth, yOrigin
						    + quadrantHeight,
					    quadrantWidth, quadrantHeight);
				    Rectangle2D.Double sw = new Rectangle2D.Double(
					    xOrigin, yOrigin + quadrantHeight,
					    quadrantWidth, quadrantHeight);

				    g2d.setStroke(new BasicStroke(1.0f));
				    
				    if (renderLevel == 4) {
				    	g2d.setStroke(new BasicStroke(2.0f));
				    }
				    g2d.draw(sw);
				    g2d.draw(nw);
				    g2d.draw(ne);
				    g2d.draw(se);

				    // Quadrant labels are the cell sub-key plus NW, NE, SE or SW. Level 4 draws
				    // the same lines at width 2 without labels.
				    if (renderLevel == 3) {
					drawCentreLabel(new StringBuilder(
						subKey).append("NW")
						.toString(), nw, g2d);
					drawCentreLabel(new StringBuilder(
						subKey).append("NE")
						.toString(), ne, g2d);
					drawCentreLabel(new StringBuilder(
						subKey).append("SE")
						.toString(), se, g2d);
					drawCentreLabel(new StringBuilder(
						subKey).append("SW")
						.toString(), sw, g2d);
				    }

				}

				// Level 4 subdivides only the cells that touch the viewport; other cells keep just
				// their outline and quadrants.
				if (renderLevel == 4
					&& (tmpR.contains(viewport) || tmpR
						.intersects(viewport))) {
				    g2d.setStroke(new BasicStroke(1.0f));

				    // need to render level 4

				    double rWidth2 = tmpR.getWidth();

				    double rHeight2 = tmpR.getHeight();

				    double deltaX2 = rWidth2 / 10.0;

				    double deltaY2 = rHeight2 / 10.0;

				    int tileNo2 = 0;

				    double xOrigin2 = tmpR.getMinX();

				    // Uses the same walk as the outer grid: start at the bottom of a column, move
				    // up, then reset and step right.
				    double yOrigin2 = tmpR.getMaxY() - deltaY2;

				    for (int eii = 0; eii < 10; eii++) {
					for (int nii = 0; nii < 10; nii++) {
					    Rectangle2D.Double tmpR2 = new Rectangle2D.Double(
						    xOrigin2, yOrigin2,
						    deltaX2, deltaY2);

					    g2d.draw(tmpR2);

					    yOrigin2 -= deltaY2;

					    String subKey2 = new StringBuilder(
						    String.valueOf(tileNo2)).toString();

					    if (subKey2.length() == 1) {
						subKey2 = new StringBuilder(
							"0").append(subKey2)
							.toString();
					    }

					    // interleave the easting and northing digits of
					    // both levels
					    subKey2 = new StringBuilder(
						    subKey.substring(
							    subKey.length() - 2,
							    subKey.length() - 1))
						    .append(
							    subKey2.toCharArray()[0])
						    .append(
							    subKey.substring(
								    subKey
									    .length() - 1,
								    subKey
									    .length()))
						    .append(
							    subKey2.toCharArray()[1])
						    .toString();

					    // The preceding step builds: outer column digit, inner column digit, outer
					    // row digit, inner row digit. For example, outer sub-key ending "37" and
					    // inner tile 52 give "3572". This line prefixes the square's key.
					    subKey2 = new StringBuilder(key)
						    .append(subKey2).toString();

					    int keyWidth2 = g2d
						    .getFontMetrics()
						    .stringWidth(subKey2);

					    g2d
						    .drawString(
							    subKey2,
							    (int) (tmpR2
								    .getCenterX() - keyWidth2 / 2),
							    (int) (tmpR2
								    .getCenterY() + 3.0));
					    tileNo2++;
					}
					yOrigin2 = tmpR.getMaxY() - deltaY2;
					xOrigin2 += deltaX2;
				    }
				}

				yOrigin -= deltaY;
				tileNo++;

			    }
			    // After ten cells a column is finished, so y returns to the bottom row and x moves
			    // one cell right.
			    yOrigin = square.getMaxY() - deltaY;
			    xOrigin += deltaX;
			}
		    } else {
		    	// The key is centred in the square. Subtracting half the height from the llc y
		    	// reaches the vertical middle, and +5 lowers the baseline.
		    	int keyWidth = g2d.getFontMetrics().stringWidth(key);
		    	g2d.drawString(key, (int) (llcXY.getX() + widthXY
		    			/ 2.0 - keyWidth / 2), (int) (llcXY.getY()
		    					- heightXY / 2.0 + 5));
		    }

		    // Leaves the stroke at width 1 after each square, and so after rendering ends.
		    g2d.setStroke(new BasicStroke(1.0f));
		}
	    }
    }

    /**
     * Centres the label horizontally, using integer division of its width. The +3 lowers the
     * baseline so the text sits near the vertical centre.
     */
    private void drawCentreLabel(String label, Rectangle2D r, Graphics2D g2d) {
	int labelWidth = g2d.getFontMetrics().stringWidth(label);

	g2d.drawString(label, (int) (r.getCenterX() - labelWidth / 2),
		(int) (r.getCenterY() + 3.0));
    }

}
