package ogms.api.graph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import uk.ac.draviren.squirrel.api.geologicalobjects.Cropline;
import uk.ac.draviren.squirrel.api.geologicalobjects.CroplineGroup;
import uk.ac.draviren.squirrel.api.geologicalobjects.MappedFeature;
import uk.ac.draviren.squirrel.api.geologicalobjects.ObjectCloner;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.FaultAndCroplineUtils;
import uk.ac.draviren.squirrel.api.geometry.MapShapePolygon;
import uk.ac.draviren.squirrel.api.geometry.SpatialCoverage;
import uk.ac.draviren.squirrel.api.metadata.SideAttribute;
import uk.ac.draviren.squirrel.api.util.geom.PointLineUtils;

/**
 * The PolygonBuilder works on any list of linework passed in. Shapes
 * are taken from croplines that are already closed polygons and from
 * lines cut against a boundary mask, and are collected into
 * SpatialCoverage objects keyed by rock code.
 * 
 */
public class PolygonBuilder {

	private HashMap<String, SpatialCoverage> computedCoverages;
	private List<CroplineGroup> croplines;
	private MapShapePolygon boundary;

	/**
	 * A null or empty list leaves croplines null, so build() stops at once. The list is copied,
	 * but the groups are shared.
	 */
	private PolygonBuilder(final List<CroplineGroup> list, final MapShapePolygon boundary) {
		if (list != null) {
			if (list.size() > 0) {
				croplines = new ArrayList<CroplineGroup>();
				croplines.addAll(list);
			}
		}
		this.boundary = boundary;
	}

	public static PolygonBuilder createBuilder(final List<CroplineGroup> list, final MapShapePolygon boundary) {
		return new PolygonBuilder(list, boundary);
	}

	/**
	 * Keys are upper case, so lookups ignore case. A null name throws NullPointerException once
	 * the map exists.
	 */
	private SpatialCoverage getCoverage(final String name) {
		if (computedCoverages == null) {
			return null;
		} else {
			return computedCoverages.get(name.toUpperCase());
		}
	}

	/**
	 * A null or empty name creates nothing and returns null.
	 */
	private SpatialCoverage initCoverage(final String name) {
		if ((name != null)
			&& (name.length() >= 1)) {
			if (computedCoverages == null) {
				computedCoverages = new HashMap<String, SpatialCoverage>();
			}
			final SpatialCoverage sc = new SpatialCoverage(name
					.toUpperCase());
			// Called only when no coverage exists for this name, so nothing is overwritten.
			computedCoverages.put(name.toUpperCase(), sc);
			return sc;
		} else {
			return null;
		}
	}

	public void build() {

		// Stop if no viable lines
		if ((getCroplines() != null)
				&& (getCroplines().size() > 0)) {
			// continue
		} else {
			System.out.println("Builder has no linework!");
			return;
		}

		System.out.println("Building polygons for "
				+ getCroplines().size() + " unit coverages");

		// Coverages build up across all groups, and shapes whose rock codes differ only by case
		// share one coverage. Calling build() again adds the same shapes a second time.
		for (final CroplineGroup cg : getCroplines()) {
			final List<Cropline> detectedPolygons = new ArrayList<Cropline>();

			// First mop up any lines that are already polygons
			for (final Cropline c : cg.getCroplines()) {
				if (c.isPolygon()) {
					// Before adding it, one must first test what side it's on
					// so get clockwise or not...
					System.out
							.println("Found a cropline that is also a polygon!");
					// A closed line with SideAttribute.UNDEFINED is never taken as a standalone
					// polygon here.
					if (c.getSideAttribute() != SideAttribute.UNDEFINED) {

						final boolean cw = PointLineUtils.isPolygonClockwise(c
								.getVertices());
						System.out.println("Polygon clockwise? " + cw);
						boolean standAlonePoly = false;
						// The line counts only when its orientation and side agree: clockwise with
						// RIGHT, or anticlockwise with LEFT. Other closed lines go on to the
						// boundary step.
						if (cw
								&& (c.getSideAttribute() == SideAttribute.RIGHT)) {
							standAlonePoly = true;
						} else if ((!cw)
								&& (c.getSideAttribute() == SideAttribute.LEFT)) {
							standAlonePoly = true;
						}

						if (standAlonePoly) {
							final MapShapePolygon msp = new MapShapePolygon();
							for (final Coord coord : c.getVertices()) {
								msp.addCoord(coord);
							}
							addShapeToCoverage(msp, c.getRockCode());
							// Recorded so the boundary pass below skips this line.
							detectedPolygons.add(c);
						}
					}
				}
			}

			// Without a boundary, only the standalone closed polygons above reach a coverage.
			if (this.boundary != null) {
				// Lines are first trimmed/split at the edge of the masking
				// boundary. Those not lying outside the boundary are added
				// to the coverage, excepting any polygons already added
				// above.

				System.out.println("Builder has a boundary shape");

				final List<Cropline> used = new ArrayList<Cropline>();
				final List<Cropline> discards = new ArrayList<Cropline>();

				final List<Cropline> allLines = new ArrayList<Cropline>();
				for (final Cropline c : cg.getCroplines()) {
					// Membership here depends on Cropline.equals.
					if (!detectedPolygons.contains(c)) {
						allLines.add(ObjectCloner.clone(c));
					}
				}

				System.out.println("Master list of croplines has "
						+ allLines.size());

				// Lines produced by cutting at the boundary are added to
				// the master list.
				final List<MappedFeature> newLines = FaultAndCroplineUtils
						.doCutLines(this.boundary, allLines);
				
				System.out.println("Clipping has created " + newLines.size()
						+ " new lines");
	
				// Only Cropline results are kept; other feature types from the cut are dropped.
				if ((newLines != null)
						&& (newLines.size() > 0)) {
					for (final MappedFeature m : newLines) {
						if (m instanceof Cropline) {
							allLines.add((Cropline)m);
						}
					}
				}

				final List<MappedFeature> discardPile = FaultAndCroplineUtils
						.discardLines(this.boundary, allLines);
				
				// Each line not in the discard pile becomes a polygon from its vertices, whether
				// or not the line is closed.
				for (final Cropline c : allLines) {
					if (!discardPile.contains(c)) {
						final MapShapePolygon msp = new MapShapePolygon();
						for (final Coord coord : c.getVertices()) {
							msp.addCoord(coord);
						}
						this.addShapeToCoverage(msp,c.getRockCode());
					}
				}
				System.out.println("Now need to thrown away " + discardPile.size() + " lines which are outisde the calculation boundary");
			}

		}
	}

	/**
	 * A null or empty rock code has no coverage, so the shape is not added.
	 */
	private void addShapeToCoverage(final MapShapePolygon msp, final String rockCode) {
		if ((rockCode == null)
			|| (rockCode.length() < 1)) {
			return;
		}
		SpatialCoverage sc = this.getCoverage(rockCode);
		if (sc == null) {
			sc = this.initCoverage(rockCode);
		}
		sc.addMapPolygon(msp);

	}

	public List<CroplineGroup> getCroplines() {
		return croplines;
	}

	public boolean hasCoverages() {
		if ((computedCoverages == null)
			|| (computedCoverages.size() <= 0)) {
			return false;
		} else {
			return true;
		}
	}

	public int getNumCoverages() {
		if ((computedCoverages == null)
			|| (computedCoverages.size() <= 0)) {
			return 0;
		} else {
			return computedCoverages.size();
		}
	}

	/**
	 * Matches ignore case, because keys are stored in upper case.
	 */
	public boolean hasCoverage(final String name) {
		if ((name != null)
			&& (name.length() >= 1)
			&& hasCoverages()) {
			if (getCoverages().get(name.toUpperCase())
					!= null) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Returns the internal map, not a copy. It is null until the first shape is added.
	 */
	public HashMap<String, SpatialCoverage> getCoverages() {
		return computedCoverages;
	}

	

}
