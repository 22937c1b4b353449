/*
 * Builds textured quadrilaterals that stand a vertical registered image along a cross section's
 * map line. The image file is found by name among the session's loaded images. The image's
 * horizontal span is cut at the points collected by checkForInflection. Each piece gets a front
 * and a back quad, offset either side of the line, with texture S coordinates given by where the
 * piece lies along the image. When no readable file is found, the list of boards stays empty.
 */
package ogms.opengl.glgeologicalobjects.crosssections;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import ogms.api.image.GenericImage;
import ogms.api.image.VerticalRegisteredImage;
import ogms.context.SessionWorkspace;
import ogms.opengl.shapes.GLVertex;
import ogms.opengl.shapes.quad.Face;
import ogms.opengl.shapes.quad.Quadrilatteral;

import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.util.geom.CoordinateConverter;

public class GLCrossSectionImage {

	private ArrayList<Quadrilatteral> image;
	/**
	 * Mid-grey at half alpha, passed to every quad made here.
	 */
	private Color imgDefaultBkgrdColour = new Color(.5f, .5f, .5f, .5f);
	
	public GLCrossSectionImage(VerticalRegisteredImage vri, CrossSection dataObject) {
		image = new ArrayList<Quadrilatteral>();
		developImage(vri, dataObject);
	}

	private void developImage(VerticalRegisteredImage vri, CrossSection dataObject) {
		WZVertex topLeft = vri.getTopLeft();
		WZVertex bottomRight = vri.getBottomRight();
        // Along-section length of the image, used to scale texture coordinates. With the top left
        // at w 100 and the bottom right at w 300, a piece from w 150 to w 250 gets S from 0.25 to
        // 0.75.
        float imgLength = (float) (bottomRight.getW()-topLeft.getW());

		String path = null;
		if (SessionWorkspace.getLoadedImages() != null) {
			for (GenericImage img : SessionWorkspace.getLoadedImages()) {
				// If several loaded images share the name, the last match wins.
				if (img.getName().equals(vri.getName())) {
					path = img.getFile().getAbsolutePath();
				}
			}
		}

		// No readable file means no quads, and getImageBoards returns an empty list.
		if (path == null || !new File(path).canRead()) return;

		/*
		 * need to split the image up at every inflection point into quadrilaterals
		 */
		LinkedHashMap<PointXY, Double> mapline = CoordinateConverter
				.convertMaplineCoordsToM(dataObject.getMapLine());
		ArrayList<WZVertex> vertices = new ArrayList<WZVertex>();
		ArrayList<WZVertex> inflections = new ArrayList<WZVertex>();
		GLCrossSectionPolygonUtils.checkForInflection(mapline, topLeft, bottomRight, vertices, inflections);
		// bottomRight is appended so the last piece ends at the image's right edge and the list
		// holds at least one vertex for the loop.
		vertices.add(bottomRight);

		WZVertex v1 = topLeft;
		int i = 0;
		do {
			WZVertex v2 = vertices.get(i);

		    PointXY v1xy = dataObject.getXY(v1.getW());
			PointXY v2xy = dataObject.getXY(v2.getW());

			// double check that pointXY has been found (if its null image wont process)
			if (v1xy!=null && v2xy!=null) {
				// The endpoint positions come from getXY at each w; if either is null the piece is
				// skipped, but v1 still advances below.
				double dx = v2xy.getX() - v1xy.getX();
				double dy = v2xy.getY() - v1xy.getY();
				double m = dy / dx;
				// im is used as the offset factor, set to 0 when the segment is level in y. With
				// dx 1 and dy 1, m is 1 and im is -1, so the front quad shifts by +0.1 in x and
				// -0.1 in y.
				double im = (dy == 0) ? 0 : -1 / m;

				float nx1 = (float) (v1xy.getX() - .1 * im);
				float ny1 = (float) (v1xy.getY() + .1 * im);
				float nx2 = (float) (v2xy.getX() - .1 * im);
				float ny2 = (float) (v2xy.getY() + .1 * im);

				// Y and z are negated for scene coordinates. The quad spans the image's full
				// height from bottomRight z up to topLeft z, running from v1 to v2.
				Quadrilatteral qFront = new Quadrilatteral(new GLVertex(nx1, -ny1, (float) -bottomRight.getZ()),
						new GLVertex(nx2, -ny2, (float) -bottomRight.getZ()),
						new GLVertex(nx2, -ny2, (float) -topLeft.getZ()),
						new GLVertex(nx1, -ny1, (float) -topLeft.getZ()),
						imgDefaultBkgrdColour, Face.FRONT);

				// The front face maps S increasing from v1 to v2, as in the worked example on the
				// length above.
				qFront.setTexCoordMinS((float) ((v1.getW() - topLeft.getW()) / imgLength));
				qFront.setTexCoordMaxS((float) ((v2.getW() - topLeft.getW()) / imgLength));

				qFront.textureWith(path);
				image.add(qFront);

				nx1 = (float) (v1xy.getX() + .1 * im);
				ny1 = (float) (v1xy.getY() - .1 * im);
				nx2 = (float) (v2xy.getX() + .1 * im);
				ny2 = (float) (v2xy.getY() - .1 * im);

				// The back quad is offset the other way and starts at v2. Its reversed vertex
				// order lets it face the opposite side while still using Face.FRONT.
				Quadrilatteral qBack = new Quadrilatteral(new GLVertex(nx2, -ny2, (float) -bottomRight.getZ()),
						new GLVertex(nx1, -ny1, (float) -bottomRight.getZ()),
						new GLVertex(nx1, -ny1, (float) -topLeft.getZ()),
						new GLVertex(nx2, -ny2, (float) -topLeft.getZ()), 
						imgDefaultBkgrdColour,	Face.FRONT);

				// S is swapped to match the reversed vertex order, so the back shows the image
				// mirrored along the section.
				qBack.setTexCoordMaxS((float) ((v1.getW() - topLeft.getW()) / imgLength));
				qBack.setTexCoordMinS((float) ((v2.getW() - topLeft.getW()) / imgLength));

				qBack.textureWith(path);
				image.add(qBack);
			}
			// The next piece starts where this one ended, even when this piece was skipped.
			v1 = v2;
		} while (++i < vertices.size());
	}

	public ArrayList<Quadrilatteral> getImageBoards() {
		return image;
	}
}
