/*
 * Turns a dip measurement into synthetic 3D vertices lying on the plane that the measurement
 * defines. Each method checks isDipMeasurement, parses the dip and azimuth attributes, reads an
 * optional radius and places sample points at set offsets. Elevations come from PointLineUtils for
 * the plane through the point at height z. Non-dip points give an empty list; an unparsable dip or
 * azimuth throws, while a bad optional attribute prints its stack trace and keeps the default.
 */
package uk.ac.draviren.squirrel.api.interpolation;

import java.util.ArrayList;
import java.util.List;

import uk.ac.draviren.squirrel.api.geometry.MapPoint;
import uk.ac.draviren.squirrel.api.geometry.MapPointUtilities;
import uk.ac.draviren.squirrel.api.geometry.Vertex3d;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.util.geom.PointLineUtils;

/**
 * Used to sample various structural measurements into a series of equally spaced 3D points using
 * data from the object and its auxiliary attributes.
 * 
 */

public class StructuralDataProcessor {
	/**
	 * Samples 3 rings of 5 points, 15 in all, at one third, two thirds and all of the radius. With
	 * the default of 500, the rings lie at about 166.7, 333.3 and 500.
	 */
	public static List<Vertex3d> convertTo3DInputs(MapPoint p, double z) throws Exception {
		List<Vertex3d> inputs = new ArrayList<Vertex3d>();

		if (MapPointUtilities.isDipMeasurement(p)) {
			AuxiliaryAttributes attrs = p.getAuxiliaryAttributes();

			double dip = Double.valueOf(attrs.getAttributeValue("dip")).doubleValue();
			double azimuth = Double.valueOf(attrs.getAttributeValue("azimuth")).doubleValue();

			double radius = 500.0D;

			AuxiliaryAttribute radiusAttr = attrs.getAuxiliaryAttribute("RADIUS");

			if (radiusAttr != null) {
				try {
					radius = Double.valueOf(radiusAttr.getValue()).doubleValue();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			int numRings = 3;

			int samplesPerRing = 5;

			// Integer division: 360 / 5 is exactly 72, but a count of 7 would give 51 rather than
			// about 51.43.
			double arcDelta = 360 / samplesPerRing;

			double ringRadiusDelta = radius / numRings;

			for (int i = 0; i < numRings; i++) {
				double ringRadius = ringRadiusDelta * (i + 1);

				double startAngle = 0.0D;

				// Only ring 2 is staggered, starting at 36 degrees, so its samples fall at 36,
				// 108, 180, 252 and 324, between those of rings 1 and 3.
				if ((i + 1) % 2 == 0) {
					startAngle = arcDelta / 2.0D;
				}

				for (int j = 0; j < samplesPerRing; j++) {
					double sampleAngle = startAngle + j * arcDelta;

					// Angles run anticlockwise from the positive x axis, because cos gives x and
					// sin gives y.
					double sampleX = p.getX() + ringRadius * Math.cos(Math.toRadians(sampleAngle));
					double sampleY = p.getY() + ringRadius * Math.sin(Math.toRadians(sampleAngle));

					System.out.println("Ring " + (i + 1) + " of radius " + ringRadius + " sample at "
							+ sampleAngle + " degrees " + "" + "x " + sampleX + " y " + sampleY);

					double contourElev = PointLineUtils.getElevationAtPointOnPlaneDefinedByDipAndAzimuth(p.getX(),
							p.getY(),
							z, dip, azimuth, sampleX, sampleY);

					inputs.add(new Vertex3d(sampleX, sampleY, contourElev));
				}
			}
		}
		return inputs;
	}

	/**
	 * Places two vertices. One lies radius / 20 away, opposite the converted azimuth (5 units for
	 * the default of 100), and the other lies the full radius away along it.
	 */
	public static List<Vertex3d> convertTo3DInputsFanMode(MapPoint p, double z) throws Exception {
		List<Vertex3d> inputs = new ArrayList<Vertex3d>();
		if (MapPointUtilities.isDipMeasurement(p)) {
			AuxiliaryAttributes attrs = p.getAuxiliaryAttributes();
			double dip = Double.valueOf(attrs.getAttributeValue("dip")).doubleValue();
			// Compass 0 becomes 450, the same direction as 90, and compass 90 becomes 360,
			// pointing along positive x.
			double azimuthAttrValue = Double.valueOf(attrs.getAttributeValue("azimuth")).doubleValue();
			// Compass bearing turned into an angle measured anticlockwise from east
			double azimuth = 360.0D - azimuthAttrValue + 90.0D;

			double radius = 100.0D;
			AuxiliaryAttribute radiusAttr = attrs.getAuxiliaryAttribute("RADIUS");

			if (radiusAttr != null) {
				try {
					radius = Double.valueOf(radiusAttr.getValue()).doubleValue();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			double fanAngle = 45.0D;
			AuxiliaryAttribute fanAngleAttr = attrs.getAuxiliaryAttribute("WIDTH ANGLE");
			if (fanAngleAttr != null) {
				try {
					fanAngle = Double.valueOf(fanAngleAttr.getValue()).doubleValue();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			int numRings = 3;
			double ringRadiusDelta = radius / numRings;
			for (int i = 0; i < numRings; i++) {
				double ringRadius = ringRadiusDelta * (i + 1);

				if (i == 0) {
					double sampleAngle1 = azimuth + 180.0D;
					// Sample directions use the converted azimuth, while the plane elevation is
					// given the attribute's compass value.
					inputs.add(elevOnPlane(p, radius / 20.0D, sampleAngle1, z, dip, azimuthAttrValue));
					double sampleAngle2 = azimuth;
					double fanEdgeAngle = azimuth + fanAngle / 2.0D;
				} else if (i == 1) {
					double sampleAngle1 = azimuth;
					double fanEdgeAngle = azimuth + fanAngle / 2.0D;
				} else if (i == 2) {
					double sampleAngle1 = azimuth;
					inputs.add(elevOnPlane(p, ringRadius, sampleAngle1, z, dip, azimuthAttrValue));
				}
			}
		}
		return inputs;
	}

	/**
	 * Offsets p by ringRadius along sampleAngle in degrees and reads the elevation, at that spot,
	 * of the plane through p at height z.
	 */
	private static Vertex3d elevOnPlane(MapPoint p, double ringRadius, double sampleAngle, double z, double dip,
			double azimuth) {
		double sampleX = p.getX() + ringRadius * Math.cos(Math.toRadians(sampleAngle));
		double sampleY = p.getY() + ringRadius * Math.sin(Math.toRadians(sampleAngle));
		double contourElev = PointLineUtils.getElevationAtPointOnPlaneDefinedByDipAndAzimuth(p.getX(), p.getY(), z, dip,
				azimuth,
				sampleX, sampleY);

		return new Vertex3d(sampleX, sampleY, contourElev);
	}

}
