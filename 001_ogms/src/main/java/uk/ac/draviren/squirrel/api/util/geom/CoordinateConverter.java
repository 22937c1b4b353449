package uk.ac.draviren.squirrel.api.util.geom;

import java.util.LinkedHashMap;

import uk.ac.draviren.squirrel.api.geologicalobjects.MapLine;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.PointXY;

/**
 * Static conversions between distance along a map line (W) and XY points, and between WGS84
 * latitude/longitude, OSGB36 eastings/northings and Mercator.
 */
public class CoordinateConverter {
    /**
     * Converts coordinates of a mapLine into a LinkedHashMap, keyed by Coordinates
     * and values of W.
     * @param theMapLine the map line whose coordinates are measured
     * @return the coordinates mapped to their distance along the map line
     */
    public static LinkedHashMap<PointXY, Double> convertMaplineCoordsToM(MapLine theMapLine) {

        // LinkedHashMap keeps the vertices in line order, and convertMToMaplineXYCoords depends on
        // that order. A vertex that appears twice keeps its first slot in the order but takes the
        // later distance.
        LinkedHashMap<PointXY, Double> wPositions = new LinkedHashMap<>();

        // A line with no coordinates gives an empty map.
        if (theMapLine.getCoordinates().size() > 0) {

            double wPos = 0.0;
            wPositions.put(theMapLine.getCoordinates().get(0), wPos);

            for (int i = 0; i < theMapLine.getCoordinates().size() - 1; i++) {
                PointXY c1 = theMapLine.getCoordinates().get(i);
                PointXY c2 = theMapLine.getCoordinates().get(i + 1);
                // Adds the straight-line length of each segment to the running total. For example,
                // (0,0), (3,4), (3,10) map to 0, 5 and 11.
                wPos = wPos + Math.sqrt(Math.pow(c1.getX() - c2.getX(), 2) + Math.pow(c1.getY() - c2.getY(), 2));
                wPositions.put(theMapLine.getCoordinates().get(i + 1), wPos);
            }

        }

        return wPositions;

    }

	/**
	 * Converts a W position along the mapLine into an xy coordinate.
	 * @param wPos the distance along the map line
	 * @param mMapLineCoords the map line coordinates mapped to their distances along the line
	 * @return the coordinate at the given W position on the map line, or (-1, -1) if it lies outside the line.
	 */
    public static PointXY convertMToMaplineXYCoords(double wPos, LinkedHashMap<PointXY, Double> mMapLineCoords) {

		PointXY xYCoord = null;
		PointXY prevCoord = null;
		double prevWPos = 0.0;
        double currWPos = 0.0;


		// First pass: if wPos is within EPS of a stored distance, return that stored vertex object
		// itself rather than building a new point. Null keys are skipped only in this pass.
		if (wPos >= 0 && mMapLineCoords != null) {
			for (PointXY eachCoord : mMapLineCoords.keySet()) {
                if (eachCoord != null) {
                    currWPos = mMapLineCoords.get(eachCoord);
                    if (wPos > currWPos - GeomProps.EPS && wPos < currWPos + GeomProps.EPS) {
                        xYCoord = eachCoord;
                        return xYCoord;
                    }
                }
			}
		}


	    // Second pass: find the first vertex whose distance is beyond wPos and interpolate
	    // linearly from the previous vertex. For example, with prev (0,0) at 0 and next (3,4) at
	    // 5, wPos 2 gives mRatio 2.5 and the point (1.2, 1.6).
	    if (wPos >= 0 && mMapLineCoords != null) {
            for (PointXY eachCoord : mMapLineCoords.keySet()) {
                currWPos = mMapLineCoords.get(eachCoord);
                if (currWPos > wPos) {
                    double mLineSize = currWPos - prevWPos;
                    double mPortionSize = wPos - prevWPos;
                    double mRatio = mLineSize / mPortionSize;

                    double xPortionSize = 0.0;
                    double xPos = 0.0;
                    double yPortionSize = 0.0;
                    double yPos = 0.0;

                    // With no previous vertex, interpolation runs from the origin (0,0) with
                    // prevWPos 0. A map built by convertMaplineCoordsToM starts at distance 0, so
                    // the first pass catches small wPos before this branch is reached.
                    if (prevCoord != null) {
                        xPortionSize = (eachCoord.getX() - prevCoord.getX()) / mRatio;
                        xPos = prevCoord.getX() + xPortionSize;
                    } else {
                        xPortionSize = eachCoord.getX() / mRatio;
                        xPos = xPortionSize;
                    }

                    if (prevCoord != null) {
                        yPortionSize = (eachCoord.getY() - prevCoord.getY()) / mRatio;
                        yPos = prevCoord.getY() + yPortionSize;
                    } else {
                        yPortionSize = eachCoord.getY() / mRatio;
                        yPos = yPortionSize;
                    }

                    xYCoord = new Coord(xPos, yPos);
                    break;
                }
                prevCoord = eachCoord;
                prevWPos = currWPos;
            }
        }

		// If the loop breaks, currWPos holds the distance of the vertex just past wPos; otherwise
		// it holds the last vertex distance, so a larger wPos is past the end of the line. A
		// negative wPos, a null map or an empty map also gives (-1, -1).
		if (wPos > currWPos || wPos < 0 || xYCoord == null) {
			xYCoord = new Coord(-1.0, -1.0);
		}

		return xYCoord;

	}

    /**
     * Takes degrees and assumes zero height. It goes WGS84 ellipsoid to ECEF, then Helmert to
     * OSGB36, then back to latitude/longitude on the Airy ellipsoid, then Transverse Mercator
     * projection. It returns (easting, northing) in metres, or null if the latitude iteration does
     * not settle.
     */
    public static Coord convertWGS84toOSGB36(double lat, double lon) {

        double PI = Math.PI;

        //convert latitude to wgs84 lat and lon in radians
        double latRad = (lat * PI) / 180;
        double lonRad = (lon * PI) / 180;

        //convert values from wgs84
        double wgsA = 6378137;       //semi-major axis
        double wgsB = 6356752.3141;        //semi-minor axis
        double wgsE2 = 1 - ((wgsB * wgsB) / (wgsA * wgsA));
        // Prime vertical radius of curvature at this latitude on the WGS84 ellipsoid.
        double wgsNu = wgsA / Math.sqrt(1 - (wgsE2 * ((Math.sin(latRad)) * (Math.sin(latRad)))));
        double H = 0;      // height

        double xEcef = (wgsNu + H) * Math.cos(latRad) * Math.cos(lonRad);
        double yEcef = (wgsNu + H) * Math.cos(latRad) * Math.sin(lonRad);
        double zEcef = (((1 - wgsE2) * wgsNu) + H) * Math.sin(latRad);


        // convert to OSGB 3D cartesian coordinates
        double s = 20.4894 * Math.pow(10, -6);      //scale factor
        double tx = -446.448;   //x-shift (m)
        double ty = 125.157;   //y-shift (m)
        double tz = -542.060;   //z-shift (m)

        double rxs = -0.1502;     //x-rotation (arcseconds)
        double rys = -0.2470;     //y-rotation (arcseconds)
        double rzs = -0.8421;     //z-rotation (arcseconds)
        double rx = (rxs*PI)/(180*3600);    //x-rotation (radians)
        double ry = (rys*PI)/(180*3600);    //y-rotation (radians)
        double rz = (rzs*PI)/(180*3600);    //z-rotation (radians)

        // Small-angle Helmert transform: the rotation matrix is linearised, so the off-diagonal
        // terms are just the rotation angles in radians.
        double xHelm = tx + (1+s)*xEcef + (-rz)*yEcef + (ry)*zEcef;
        double yHelm = ty + (rz)*xEcef + (1+s)*yEcef + (-rx)*zEcef;
        double zHelm = tz + (-ry)*xEcef + (rx)*yEcef + (1+s)*zEcef;


        double a = 6377563.396;        //semi major axis
        double b = 6356256.909;        //semi minor axis
        double e2 = 1 - ((b * b) / (a * a));      // eccentricity squared
        double p = Math.sqrt(Math.pow(xHelm,2) + Math.pow(yHelm,2));    // p
        double nu, latold;

        // Iterative latitude from ECEF. Starting latold at 2*pi makes sure the loop runs at least
        // once. A tolerance of 1e-16 rad is below double spacing at latitudes above about 0.5 rad,
        // so the loop ends only when two iterates are exactly equal, or it returns null after
        // 10000 passes.
        lat = Math.atan2(zHelm, (p * (1 - e2)));       // initial value
        latold = 2 * PI;
        nu = 0;

        int iters = 0;

        while (Math.abs(lat - latold) > Math.pow(10, -16)) {
            latold = lat;
            nu = a / (Math.sqrt(1 - (e2 * (Math.pow((Math.sin(latold)), 2)))));
            lat = Math.atan2((zHelm + (e2 * nu * (Math.sin(latold)))), p);
            // give up if the latitude does not converge
            if (++iters > 10000) {
                return null;
            }
        }

        // lat is in radians
        lon = Math.atan2(yHelm, xHelm);
        H = (p / Math.cos(lat)) - nu;

        //Project lat lon to OSGB

        //Constants
        double F0 = 0.9996012717; //scale factor on the central meridian
        double lat0 = 49 * (PI / 180);  //latitude of true origin in radians
        double lon0 = -2 * (PI / 180);  //longtitude of true origin in radians
        double N0 = -100000;  //northing of true origin in meters
        double E0 = 400000;   // easting of  true origin in meters

        double n = (a - b) / (a + b);

        // rho is the meridional radius of curvature scaled by F0. eta2 compares nu (unscaled here,
        // times F0) with rho.
        double rho = (a * F0 * (1 - e2)) * (Math.pow((1 - (e2 * Math.pow((Math.sin(lat)), 2))), -1.5));
        double eta2 = (nu * F0 / rho) - 1;

        // Meridional arc from the true-origin latitude, as a series in n up to n^3. M1..M4 must be
        // combined with alternating signs as in M.
        double M1 = ((1 + n + ((5.0 / 4) * Math.pow(n, 2)) + ((5.0 / 4) * Math.pow(n, 3))) * (lat - lat0));
        double M2 = (((3 * n) + (3 * Math.pow(n, 2)) + ((21.0 / 8) * Math.pow(n, 3))) * Math.sin(lat - lat0) * Math.cos(lat + lat0));
        double M3 = ((15.0 / 8) * Math.pow(n, 2) + (15.0 / 8) * Math.pow(n, 3)) * Math.sin(2 * (lat - lat0)) * Math.cos(2 * (lat + lat0));
        double M4 = (35.0 / 24) * Math.pow(n, 3) * Math.sin(3 * (lat - lat0)) * Math.cos(3 * (lat + lat0));

        double M = b * F0 * (M1 - M2 + M3 - M4);

        double I = M + N0;
        double II = (nu * F0 * Math.sin(lat) * Math.cos(lat)) / 2;
        double III = ((nu * F0 * Math.sin(lat) * (Math.pow(Math.cos(lat), 3))) / 24) * (5 - (Math.pow(Math.tan(lat), 2)) + (9 * eta2));
        double IIIA = ((nu * F0 * Math.sin(lat) * (Math.pow(Math.cos(lat), 5))) / 720) * (61 - (58 * (Math.pow(Math.tan(lat), 2))) + (Math.pow(Math.tan(lat), 4)));
        double IV = nu * F0 * Math.cos(lat);
        double V = ((nu * F0 * (Math.pow(Math.cos(lat), 3))) / 6) * ((nu * F0 / rho) - Math.pow(Math.tan(lat), 2));
        double VI = ((nu * F0 * Math.pow(Math.cos(lat), 5)) / 120) * (5 - (18 * Math.pow(Math.tan(lat), 2)) + Math.pow(Math.tan(lat), 4) + (14 * eta2) - (58 * eta2 * Math.pow(Math.tan(lat), 2)));

        // Series in powers of the longitude difference in radians: even powers build northing, odd
        // powers build easting.
        double N = I + (II * (Math.pow(lon - lon0, 2))) + (III * (Math.pow(lon - lon0, 4))) + (IIIA * (Math.pow(lon - lon0, 6)));
        double E = E0 + (IV * (lon - lon0)) + (V * (Math.pow(lon - lon0, 3))) + (VI * (Math.pow(lon - lon0, 5)));

        return new Coord(E, N);
    }

    /**
     * Projects a latitude and longitude in degrees to an easting and northing.
     * @param lat the latitude in degrees
     * @param lon the longitude in degrees
     * @return the projected coordinate as (easting, northing)
     */
    public static Coord convertLatLongtoBNG(double lat, double lon) {

        // phi and lambda are in radians
        double phi, lambda;

        // Only the WGS84 semi-major axis is used here, and no datum shift is applied, so the
        // projection runs directly on the given ellipsoid values.
        double a, b; // major/minor axes
        a = 6378137;
        b = 6356752.3141;

        // We're in degrees, we need radians
        phi = Math.toRadians(lat);
        lambda = Math.toRadians(lon);

        // Constants
        double F_0 = 0.9996012717;
                    // Scale factor on the central meridian
        double phi_0 = Math.toRadians(49);
                    // Latitude of true origin in radians
        double lambda_0 = Math.toRadians(-2);
                    // Longtitude of true origin in radians
        double N_0 = -100000;
                    // Northing of true origin in meters
        double E_0 = 400000;
                    // Easting of true origin in meters

        // Calculate some variables first
        double e_2 = (a * a - b * b) / (a * a);
        double n =  (a - b) / (a + b);
        double n2 = (a - b) / (a + b) * (a - b) / (a + b);
        double n3 = (a - b) / (a + b) * (a - b) / (a + b) * (a - b) / (a + b);
        double cos_phi = Math.cos(phi);
        double sin_phi = Math.sin(phi);

        // nu and rho already include F_0 here, unlike the other methods, so II..VI below do not
        // multiply by F_0 again.
        double nu    = a * F_0 / Math.sqrt(1 - e_2 * sin_phi * sin_phi);
        double rho   = a * F_0 * (1 - e_2) / Math.pow((1 - e_2 * sin_phi * sin_phi), 1.5);
        double eta_2 = nu / rho - 1;

        // Meridional arc
        double Ma = (1 + n + (5.0 / 4) * n2 + (5.0 / 4) * n3) * (phi - phi_0);

        double Mb = (3 * n + 3 * n * n + (21.0 / 8) * n3) * Math.sin(phi - phi_0) * Math.cos(phi + phi_0);

        double Mc = ((15.0 / 8) * n2 + (15.0 / 8) * n3) * Math.sin(2 * (phi - phi_0)) * Math.cos(2 * (phi + phi_0));

        double Md = (35.0 / 24) * n3 * Math.sin(3 * (phi - phi_0)) * Math.cos(3 * (phi + phi_0));


        double M = b * F_0 * (Ma - Mb + Mc - Md);

        // Project
        double cos_3_phi = cos_phi * cos_phi * cos_phi;
        double cos_5_phi = cos_3_phi * cos_phi * cos_phi;
        double tan2_phi = Math.tan(phi) * Math.tan(phi);
        double tan4_phi = tan2_phi * tan2_phi;

        double I = M + N_0;
        double II = nu / 2 * sin_phi * cos_phi;
        double III = nu / 24 * sin_phi * cos_3_phi * (5 - tan2_phi + 9 * eta_2);
        double IIIA = nu / 720 * sin_phi * cos_5_phi * (61 - 58 * tan2_phi + tan4_phi);
        double IV = nu * cos_phi;
        double V = nu / 6 * cos_3_phi * (nu / rho - tan2_phi);
        double VI = nu / 120 * cos_5_phi * (5 - 18 * tan2_phi + tan4_phi +
                14 * eta_2 - 58 * tan2_phi * eta_2);

        double delta_lambda = lambda - lambda_0;
        double delta_lambda_2 = delta_lambda * delta_lambda;
        double delta_lambda_3 = delta_lambda_2 * delta_lambda;
        double delta_lambda_4 = delta_lambda_3 * delta_lambda;
        double delta_lambda_5 = delta_lambda_4 * delta_lambda;
        double delta_lambda_6 = delta_lambda_5 * delta_lambda;

        // Same series structure as the other projections, with the powers of delta_lambda
        // precomputed.
        double N = I + II * delta_lambda_2 + III * delta_lambda_4 + IIIA * delta_lambda_6;
        double E = E_0 + IV * delta_lambda + V * delta_lambda_3 + VI * delta_lambda_5;

        return new Coord(E, N);
    }


    public static Coord convertWGS84_to_OSBG(Coord wgs84) {

        //!**************************************************************************
        //!	**				Convert WGS 1984 coordinate to radians.
        final double xIn = Math.toRadians(wgs84.getX());
        final double yIn = Math.toRadians(wgs84.getY());


        //!**************************************************************************
        //!**                        Transformation Parameters

        // To convert WGS 1984 coordinates to OSGB 1936 coordinates the following parameters must be used:

        final double s = 20.4894;
        final double tx = -446.448;
        final double ty = 125.157;
        final double rx = -0.1502;
        final double ry = -0.2470;
        final double rz = -0.8421;

		//!Return output vector: these parameters (scale in ppm, rotations in arcseconds) apply to the
        // ECEF position, so the conversion runs through WGS84_to_BNG, which takes latitude (y) then
        // longitude (x) and gives (easting, northing), or null if its latitude does not settle.
        return WGS84_to_BNG(wgs84.getY(), wgs84.getX());

    }


    /**
     * Computes the same chain as convertWGS84toOSGB36. A change to one needs the same change in
     * the other to keep their results equal. Returns null if the latitude iteration does not
     * settle.
     */
    public static Coord WGS84_to_BNG(double lat, double lon) {

        double PI = Math.PI;

        //convert latitude to wgs84 lat and lon in radians
        double latRad = (lat * PI) / 180;
        double lonRad = (lon * PI) / 180;

        //convert values from wgs84
        double wgsA = 6378137;       //semi-major axis
        double wgsB = 6356752.3141;        //semi-minor axis
        double wgsE2 = 1 - ((wgsB * wgsB) / (wgsA * wgsA));
        double wgsNu = wgsA / Math.sqrt(1 - (wgsE2 * (Math.pow(Math.sin(latRad), 2))));
        double H = 0;      // height

        double xEcef = (wgsNu + H) * Math.cos(latRad) * Math.cos(lonRad);
        double yEcef = (wgsNu + H) * Math.cos(latRad) * Math.sin(lonRad);
        double zEcef = (((1 - wgsE2) * wgsNu) + H) * Math.sin(latRad);


        //!**************************************************************************
        //!**                        Transformation Parameters

        // To convert WGS 1984 coordinates to OSGB 1936 coordinates the following parameters must be used:

        double s = 20.4894 * Math.pow(10, -6);      //scale factor
        double tx = -446.448;   //x-shift (m)
        double ty = 125.157;   //y-shift (m)
        double tz = -542.060;   //z-shift (m)

        double rxs = -0.1502;     //x-rotation (arcseconds)
        double rys = -0.2470;     //y-rotation (arcseconds)
        double rzs = -0.8421;     //z-rotation (arcseconds)
        double rx = (rxs*PI)/(180*3600);    //x-rotation (radians)
        double ry = (rys*PI)/(180*3600);    //y-rotation (radians)
        double rz = (rzs*PI)/(180*3600);    //z-rotation (radians)

        double xHelm = tx + (1+s)*xEcef + (-rz)*yEcef + (ry)*zEcef;
        double yHelm = ty + (rz)*xEcef + (1+s)*yEcef + (-rx)*zEcef;
        double zHelm = tz + (-ry)*xEcef + (rx)*yEcef + (1+s)*zEcef;

        //!**************************************************************************
        //!**                Ellipsoid Parameters for OSGB1936	(Airy Ellipsoid).
        double a = 6377563.396;        //semi major axis
        double b = 6356256.909;        //semi minor axis
        double e2 = 1 - ((b * b) / (a * a));      // eccentricity squared
        double p = Math.sqrt(xHelm*xHelm + yHelm*yHelm);    // p
        double nu, latold;

        lat = Math.atan2(zHelm, (p * (1 - e2)));       // initial value
        latold = 2 * PI;
        nu = 0;

        int iters = 0;
        while (Math.abs(lat - latold) > Math.pow(10, -16)) {
            latold = lat;
            nu = a / (Math.sqrt(1 - (e2 * (Math.pow(Math.sin(latold), 2)))));
            lat = Math.atan2((zHelm + (e2 * nu * (Math.sin(latold)))), p);
            // give up if the latitude does not converge
            if (++iters > 10000) {
                return null;
            }
        }

        // lat is in radians
        lon = Math.atan2(yHelm, xHelm);
        H = (p / Math.cos(lat)) - nu;

        //Project lat lon to OSGB

        //Constants
        double F0 = 0.9996012717; //scale factor on the central meridian
        double lat0 = 49 * (PI / 180);  //latitude of true origin in radians
        double lon0 = -2 * (PI / 180);  //longtitude of true origin in radians
        double N0 = -100000;  //northing of true origin in meters
        double E0 = 400000;   // easting of  true origin in meters

        double n = (a - b) / (a + b);

        double rho = (a * F0 * (1 - e2)) * (Math.pow((1 - (e2 * Math.pow((Math.sin(lat)), 2))), -1.5));
        double eta2 = (nu * F0 / rho) - 1;

        double M1 = ((1 + n + ((5.0 / 4) * Math.pow(n, 2)) + ((5.0 / 4) * Math.pow(n, 3))) * (lat - lat0));
        double M2 = (((3 * n) + (3 * Math.pow(n, 2)) + ((21.0 / 8) * Math.pow(n, 3))) * Math.sin(lat - lat0) * Math.cos(lat + lat0));
        double M3 = ((15.0 / 8) * Math.pow(n, 2) + (15.0 / 8) * Math.pow(n, 3)) * Math.sin(2 * (lat - lat0)) * Math.cos(2 * (lat + lat0));
        double M4 = (35.0 / 24) * Math.pow(n, 3) * Math.sin(3 * (lat - lat0)) * Math.cos(3 * (lat + lat0));

        double M = b * F0 * (M1 - M2 + M3 - M4);

        double I = M + N0;
        double II = (nu * F0 * Math.sin(lat) * Math.cos(lat)) / 2;
        double III = ((nu * F0 * Math.sin(lat) * (Math.pow(Math.cos(lat), 3))) / 24) * (5 - (Math.pow(Math.tan(lat), 2)) + (9 * eta2));
        double IIIA = ((nu * F0 * Math.sin(lat) * (Math.pow(Math.cos(lat), 5))) / 720) * (61 - (58 * (Math.pow(Math.tan(lat), 2))) + (Math.pow(Math.tan(lat), 4)));
        double IV = nu * F0 * Math.cos(lat);
        double V = ((nu * F0 * (Math.pow(Math.cos(lat), 3))) / 6) * ((nu * F0 / rho) - Math.pow(Math.tan(lat), 2));
        double VI = ((nu * F0 * Math.pow(Math.cos(lat), 5)) / 120) * (5 - (18 * Math.pow(Math.tan(lat), 2)) + Math.pow(Math.tan(lat), 4) + (14 * eta2) - (58 * eta2 * Math.pow(Math.tan(lat), 2)));

        double N = I + (II * (Math.pow(lon - lon0, 2))) + (III * (Math.pow(lon - lon0, 4))) + (IIIA * (Math.pow(lon - lon0, 6)));
        double E = E0 + (IV * (lon - lon0)) + (V * (Math.pow(lon - lon0, 3))) + (VI * (Math.pow(lon - lon0, 5)));

        return new Coord(E, N);

    }

    /**
     * Converts a BNG coordinate into WGS84.
     * @param E the easting of the point
     * @param N the northing of the point
     * @return a coordinate in WGS84.
     */
    public static Coord BNG_to_WGS84(double E, double N) {

        double PI = Math.PI;

        //!**************************************************************************
        //!**                Ellipsoid Parameters for OSGB1936        (Airy Ellipsoid).
        final double a = 6377563.396;        //!semi major axis
        final double b = 6356256.909;        //!semi minor axis
        final double e2 = 1 - (b * b) / (a * a);      //# eccentricity squared
        final double F0 = 0.9996012717; //!scale factor on the central meridian
        final double lat0 = 49 * (PI / 180);  //!latitude of true origin in radians
        final double lon0 = -2 * (PI / 180);  //!longtitude of true origin in radians
        final double N0 = -100000;  //!northing of true origin in meters
        final double E0 = 400000;   //!easting of  true origin in meters

        //!----------------
        //!Project from OSGB to LatLon

        final double n = (a - b) / (a + b);

        // Steps the latitude from lat0 until the meridional arc M matches N - N0 to within 0.01
        // mm. If N equals N0, the loop does not run and the latitude stays at lat0.
        double lat = lat0;
        double M = 0.0;
        System.out.println("Entering loop A");
        while ((Math.abs(N - N0 - M) >= 0.00001)) {
            lat = ((N - N0 - M) / (a * F0)) + lat;
            double M1 = (1 + n + (1.25 * Math.pow(n, 2)) + 1.25 * Math.pow(n, 3)) * (lat - lat0);
            double M2 = (3 * n + 3 * Math.pow(n, 2) + (2.625 * (Math.pow(n, 3)))) * Math.sin(lat - lat0) * Math.cos(lat + lat0);
            double M3 = ((1.875 * Math.pow(n, 2)) + 1.875 * Math.pow(n, 3)) * Math.sin(2 * (lat - lat0)) * Math.cos(2 * (lat + lat0));
            double M4 = (1.4583333333333333 * Math.pow(n, 3)) * Math.sin(3 * (lat - lat0)) * Math.cos(3 * (lat + lat0));
            M = b * F0 * (M1 - M2 + M3 - M4);
        }

        // nu and rho include F0 here. The ECEF step below divides nu by F0 to get back the true
        // radius.
        double nu = a * F0 / Math.sqrt(1 - e2 * Math.pow(Math.sin(lat),2));
        double rho = a * F0 * (1 - e2) * Math.pow((1 - e2 * Math.pow(Math.sin(lat),2)),-1.5);
        double eta2 = nu / rho - 1;

        double  secLat = 1 / Math.cos(lat);

        double VII = Math.tan(lat) / (2 * rho * nu);
        double VIII = Math.tan(lat) / (24 * rho * Math.pow(nu,3)) * (5 + 3 * Math.pow(Math.tan(lat),2) + eta2 - 9 *  Math.pow(Math.tan(lat),2) * eta2);
        double IX = Math.tan(lat) / (720 * rho * Math.pow(nu,5)) * (61 + 90 * Math.pow(Math.tan(lat),2) + 45 * Math.pow(Math.tan(lat),4));
        double X = secLat / nu;
        double XI = secLat / (6 * Math.pow(nu,3)) * (nu / rho + 2 * Math.pow(Math.tan(lat),2));
        double XII = secLat / (120 * Math.pow(nu,5)) * (5 + 28 * Math.pow(Math.tan(lat),2) + 24 * Math.pow(Math.tan(lat),4));
        double XIIA = secLat / (5040 * Math.pow(nu,7)) * (61 + 662 * Math.pow(Math.tan(lat),2) + 1320 * Math.pow(Math.tan(lat),4) + 720 * Math.pow(Math.tan(lat),6));

        double dE = (E - E0);

        // latPrime and lonPrime are in radians and are on OSGB36, not yet WGS84.
        double latPrime = lat - VII * Math.pow(dE,2) + VIII * Math.pow(dE,4) - IX * Math.pow(dE,6);
        double lonPrime = lon0 + X * dE - XI * Math.pow(dE,3) + XII * Math.pow(dE,5) - XIIA * Math.pow(dE,7);

        double H = 0;  //height


        //!**************************************************************************
        //!**				Convert OSGB 1936 coordinate to Cartesian Coordinate ECEF

        //!**				Calculate ECEF coords from Eastings/Northings.
        double xEcef = (nu / F0 + H)*Math.cos(latPrime) * Math.cos(lonPrime);
        double yEcef = (nu / F0 + H)*Math.cos(latPrime) * Math.sin(lonPrime);
        double zEcef = ((1- e2) * nu / F0 + H)*Math.sin(latPrime);

        //!ECEF - ECEF (Earth Center Earth Fixed coordinates, using Cartesian Coordinates),
        //!		ECEF coordinates are Cartesian coordinates, with the origin at the center of the Earth,
        //!		the Z-axis is parallel to the mean rotational axis of the Earth, and the Y-axis is
        //!		orthogonal to both the X and Z axes such that a right-hand coordinate system is formed.

        //!**************************************************************************
        //!**                                         Transformation Parameters
        double s = -20.4894 * Math.pow(10, -6);      //scale factor
        double tx = 446.448;  //x-shift (m)
        double ty = -125.157;  //y-shift (m)
        double tz = 542.060;  //z-shift (m)

        double rxs = 0.1502;     //x-rotation (arcseconds)
        double rys = 0.2470;     //y-rotation (arcseconds)
        double rzs = 0.8421;     //z-rotation (arcseconds)

        double rx = (rxs*PI)/(180*3600);    //x-rotation (radians)
        double ry = (rys*PI)/(180*3600);    //y-rotation (radians)
        double rz = (rzs*PI)/(180*3600);    //z-rotation (radians)

        //!**************************************************************************
        //!**			Helmert tranformation (OSGB1936 to WGS1984)

        double xHelm = tx + (1+s)*xEcef + (-rz)*yEcef + (ry)*zEcef;
        double yHelm = ty + (rz)*xEcef + (1+s)*yEcef + (-rx)*zEcef;
        double zHelm = tz + (-ry)*xEcef + (rx)*yEcef + (1+s)*zEcef;

        //!**************************************************************************
        //!**                                        Ellipsoid Parameters for WGS84
        //!WGS1984 - World Geodetic System 1984, used in GPS
        final double wgsA = 6378137;  // Semi-major axis of GRS (m)
        final double wgsB = 6356752.3141;  // Semi-minor axis of GRS (m)
        final double wgsE2 = 1 - ((wgsB * wgsB) / (wgsA * wgsA));     // Eccentricity squared

        //!**************************************************************************
        //!**			Convert ECEF back to Lat Long (WGS 1984) using WGS 1984 Ellipsoidal Params

        double p = Math.sqrt(Math.pow(xHelm, 2) + Math.pow(yHelm, 2));

        // Same fixed-point latitude iteration as the forward direction, but on the WGS84
        // ellipsoid. It returns null after 10000 passes.
        lat = Math.atan2(zHelm, p*(1-wgsE2));
        double latold = 2 * PI;
        double nuInit = 0;
        System.out.println("Entering loop B");
        int iters = 0;
        while (Math.abs(lat - latold) > Math.pow(10, -16)) {
            latold = lat;
            nu = wgsA/(Math.sqrt(1-wgsE2*(Math.sin(latold)*Math.sin(latold))));
            lat = Math.atan2((zHelm + wgsE2*nu*Math.sin(latold)),p);
            // give up if the latitude does not converge
            if (++iters > 10000) {
                return null;
            }
        }
        //!**************************************************************************
        //!**			Lat is in radians, convert to Lat Degrees
        double lon = Math.atan2(yHelm, xHelm);
        H = (p/Math.cos(lat))-nuInit;				//!Ellipsoidal Height

        lat = lat * 180/PI;		// !Lat in Decimal Degrees
        lon = lon * 180/PI;		//!Lon in Decimal Degrees

        // Unlike the projection methods, x holds latitude and y holds longitude here, both in
        // decimal degrees.
        return new Coord(lat, lon);

    }

    /**
     * Converts a WGS84 coordinate into a Mercator projection one.
     * @param lat the latitude to project
     * @param lon the longitude to project
     * @return a coordinate in Mercator projection.
     */
    public static Coord WGS84_to_Mercator(double lat, double lon) {
        // Spherical Mercator on radius 6378137 m, where 20037508.34 is pi times that radius. For
        // example, lon 180 gives x 20037508.34 and lat 0 gives y 0. y grows without bound toward
        // the poles.
        double x = (lon * 20037508.34 / 180);
        double y = Math.log(Math.tan((90 + lat) * Math.PI / 360)) / (Math.PI / 180);

        y = (y * 20037508.34 / 180);


        return new Coord(x, y);
    }


}
