/*
 * Wraps a cross section and converts its map line between Point2D.Double lists and the section's
 * own coordinates. It creates correlation lines, fault sticks and profile lines in the section,
 * and presents its linework as SimpleLine objects tagged with a LineType. Attribute reads and
 * writes go to the section's auxiliary attributes. Every method works on the section passed to
 * setNativeObject, so that call must come first.
 */
package ogms.plugins.objects;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import uk.ac.draviren.squirrel.api.geologicalobjects.CorrelationLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.FaultStick;
import uk.ac.draviren.squirrel.api.geologicalobjects.MapLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.Profile;
import uk.ac.draviren.squirrel.api.geologicalobjects.ProfileLine;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;

public class SimpleCrossSection extends SimpleGeologicalObject implements
		SimpleAttribution {

	private CrossSection cs;

	public void setName(String name) {
		((CrossSection) getNativeObject()).setName(name);
	}

	public String getName() {
		return ((CrossSection) getNativeObject()).getName();
	}

	public List<Point2D.Double> getMapLineCoords() {

		// Copies each map line coordinate into a fresh list, so edits to the result do not reach
		// the section.
		List<Point2D.Double> mapLineCoords = new ArrayList<Point2D.Double>();
		for (uk.ac.draviren.squirrel.api.geometry.PointXY pointXY : ((CrossSection) getNativeObject())
				.getMapLine().getCoordinates()) {
			mapLineCoords.add(new Point2D.Double(pointXY.getX(), pointXY.getY()));
		}
		return mapLineCoords;
	}

	/**
	 * A null list leaves the map line as it is. An empty list installs a MapLine with an empty
	 * coordinate list. Otherwise the whole map line is replaced.
	 */
	public void setMapLineCoords(List<Point2D.Double> coords) {
		List<uk.ac.draviren.squirrel.api.geometry.PointXY> mapLineCoords = new ArrayList<uk.ac.draviren.squirrel.api.geometry.PointXY>();
		if (coords == null)
			return;

		for (Point2D.Double p1 : coords) {
			if (mapLineCoords == null)
				mapLineCoords = new ArrayList<uk.ac.draviren.squirrel.api.geometry.PointXY>();
			uk.ac.draviren.squirrel.api.geometry.Coord coord = new uk.ac.draviren.squirrel.api.geometry.Coord(
					p1.getX(), p1.getY());
			mapLineCoords.add(coord);
		}

		// A new MapLine is built and installed without merging the old coordinates. For example,
		// passing two points leaves a map line of exactly those two.
		MapLine mapLine = new MapLine();
		mapLine.setCoordinates(mapLineCoords);
		((CrossSection) this.getNativeObject()).setMapLine(mapLine);
	}

	/**
	 * Returns a new SimpleLine and adds it to the SimpleCrossSection. The
	 * LineInSection added to the CrossSection is either a ProfileLine or
	 * CorrelationLine or FaultStick.
	 */
	public SimpleLine addLine(Enum lineType) {

		SimpleLine simpleLine = new SimpleLine();

		uk.ac.draviren.squirrel.api.geologicalobjects.LineInSection line;

		// Compares by identity against the LineType constants. Any other enum value, or null,
		// returns null and adds nothing.
		if (lineType == LineType.CORRELATION_LINE) {
			line = new uk.ac.draviren.squirrel.api.geologicalobjects.CorrelationLine();
			this.cs.addLine(line);
		} else if (lineType == LineType.FAULT_STICK) {
			line = new uk.ac.draviren.squirrel.api.geologicalobjects.FaultStick();
			this.cs.addLine(line);
		} else if (lineType == LineType.PROFILE) {
			line = new uk.ac.draviren.squirrel.api.geologicalobjects.ProfileLine();
			// Profile lines are not added with addLine. They are collected in the section's
			// Profile, which is created on first use and set back on the section each time.
			Profile p;
			if (this.cs.getProfile() != null)
				p = this.cs.getProfile();
			else
				p = new Profile();
			p.addProfileLine((ProfileLine) line);
			this.cs.setProfile(p);

		} else {
			return null;
		}
		simpleLine.setNativeObject(line);
		// getLines returns null when the section has no linework, hence the fallback to a new
		// list.
		List<SimpleLine> simpleLines = this.getLines();
		if (simpleLines == null)
			simpleLines = new ArrayList<SimpleLine>();
		simpleLines.add(simpleLine);
		return simpleLine;
	}

	public List<SimpleLine> getLines() {
		List<SimpleLine> simpleLines = null;
		// Returns null, not an empty list, when the section has no linework. Otherwise it returns
		// one new wrapper per line, in the order the section gives them.
		if (cs.getAllLineworkInSection() != null
				&& cs.getAllLineworkInSection().size() > 0) {
			for (uk.ac.draviren.squirrel.api.geologicalobjects.LineInSection line : cs
					.getAllLineworkInSection()) {

				if (simpleLines == null)
					simpleLines = new ArrayList<SimpleLine>();
				SimpleLine sLine = new SimpleLine();
				sLine.setNativeObject(line);

				// TODO raise an error if the line is not recognised?
				if (line instanceof CorrelationLine) {
					sLine.setLineType(LineType.CORRELATION_LINE);
				} else if (line instanceof FaultStick) {
					sLine.setLineType(LineType.FAULT_STICK);
				} else if (line instanceof ProfileLine) {
					sLine.setLineType(LineType.PROFILE);
				}
				simpleLines.add(sLine);
			}
			return simpleLines;
		} else {
			return simpleLines;
		}
	}

	public Object getNativeObject() {

		return cs;
	}

	@Override
	public void setNativeObject(Object originallyLoadedObject) {
		// Anything that is not a CrossSection is ignored, and the current section is kept.
		if (originallyLoadedObject instanceof CrossSection)
			cs = (CrossSection) originallyLoadedObject;

	}

	@Override
	public String getValue(String attributeName) {
		AuxiliaryAttribute aa = 
		((CrossSection) this.getNativeObject())
		.getAuxiliaryAttributes().getAuxiliaryAttribute(attributeName);

		return aa.getValueAsString();
	}

	@Override
	public void setValue(String name, String value) {

		// Builds a new attribute from the name and value and passes it to the section's attribute
		// set.
		AuxiliaryAttribute aa = new AuxiliaryAttribute(name, value);
		((CrossSection) this.getNativeObject()).getAuxiliaryAttributes()
				.setAuxiliaryAttribute(aa);
	}

}
