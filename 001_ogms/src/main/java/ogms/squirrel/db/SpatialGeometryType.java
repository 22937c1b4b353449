package ogms.squirrel.db;

import java.util.EnumSet;

import oracle.spatial.geometry.JGeometry;

public final class SpatialGeometryType 
{
	
	/**
	 * The geometry types which Oracle supports
	 *
	 */
	public static enum GeometryTypes 
	{
		/**
		 * Order matters: each constant's ordinal indexes oracleTypeCodes and oracleElementTypes,
		 * so adding or reordering constants must be mirrored in both arrays.
		 */
		POINT,  MULTIPOINT,  LINE,  MULTIPARTLINE,  POLYGON,  MULTIPARTPOLYGON,  COLLECTION,  LRSLINE, LRSPOLYGON, D3POINT, D3LINE, D3POLYGON, D3MULTIPARTLINE, D3MULTIPARTPOLYGON;
	}

	/**
 	 * This maps the geometry types in the geometries enum to the oracle type codes
 	 * where each on is the postion in this array corresponds to the enum item in 
 	 * the enum array.
 	 * e.g. oracleTypeCodes array {2001,2005,2002..}
 	 * 		GeometryTypes enum    {POINT,MULTIPOINT,LINE..}
 	*/
	public final static int oracleTypeCodes[] = {
		2001,2005,2002,2006,2003,2007,
		2004,3302,3303,3001,3002,
		3003, 3006, 3007
	};
	
	/**
 	 * This is similar to oracleTypeCodes but for the element types
  	*/
	public final static int oracleElementTypes[] = {
		1,1,2,2,1003,1003, 
		0,2, 1003,
		1,2, 1003,2, 1003//3D stuff
	};
	
	
	/** 
	 * The GeometryTypes items which represent (multiple) polylines. Added for utility convenience.
	*/
	
	public static EnumSet<GeometryTypes> LineSet = EnumSet.noneOf(GeometryTypes.class);
	
	/** 
	 * The GeometryTypes items which represent polygons. Added for utility convenience.
	*/
	
	
	public static EnumSet<GeometryTypes> PolygonSet  = EnumSet.noneOf(GeometryTypes.class);
	
	/** 
	 * The GeometryTypes items which represent points. Added for utility convenience.
	 */
	
	public static EnumSet<GeometryTypes> PointSet  = EnumSet.noneOf(GeometryTypes.class);
	
	static
	{
		// Types are classed by name suffix, so LRSLINE, D3LINE and MULTIPARTLINE go to LineSet and
		// MULTIPOINT and D3POINT go to PointSet. COLLECTION ends in none of the suffixes and joins
		// no set.
		for (GeometryTypes geomType: GeometryTypes.values())
		{
			// 0123456
			// POLYGON
			// we want to match end of the string up to 'LINE' 'POLYGON' etc
			if (geomType.toString().length()>=4 && geomType.toString().substring(geomType.toString().length()-4).equals("LINE"))
			{
				LineSet.add(geomType);
			}
			else if (geomType.toString().length()>=7 && geomType.toString().substring(geomType.toString().length()-7).equals("POLYGON"))
			{
				PolygonSet.add(geomType);
			}
			else if (geomType.toString().length()>=5 && geomType.toString().substring(geomType.toString().length()-5).equals("POINT"))
			{
				PointSet.add(geomType);
			}
			
		}
	}
	
	
	/**
	 * Only the first two digits change, so any type sharing the last two digits maps: LINE 2002
	 * and D3LINE 3002 both give 3302 LRSLINE. Returns null when no code matches, e.g. POINT 2001
	 * gives 3301, which is not in the table. Null input throws on ordinal().
	 */
	public static GeometryTypes convertNormalToLRSGeometry(GeometryTypes theNormalType)
	{
		GeometryTypes returnType = null;
		int posn = 0;
		// e.g.
		// 2002 LINE       to
		// 3302 LRSLINE
		String oracleTypeCode = new Integer(oracleTypeCodes[theNormalType.ordinal()]).toString();
		// change first 2 digits...
		String newOracleTypeCode = "33"+oracleTypeCode.substring(2);
		Integer newOracleCodeAsInteger = new Integer(newOracleTypeCode);
		for (int typeCode: oracleTypeCodes)
		{
			// test is we have a match with the new Oracle Type Code
			if (Integer.valueOf(typeCode).equals(newOracleCodeAsInteger))
			{
				// we have match to new oracle type code found
				returnType = GeometryTypes.values()[posn];
				break;
			}
			posn++;
		}
		return returnType;
	}
	
	/**
	 * Inverse of the above: LRSPOLYGON 3303 gives 2003 POLYGON, and D3POINT 3001 also gives 2001
	 * POINT. Returns null if the 20xx code is absent.
	 */
	public static GeometryTypes convertLRSToNormalGeometry(GeometryTypes theLRSType)
	{
		GeometryTypes returnType = null;
		int posn = 0;
		// e.g.
		// 3302 LRSLINE       to
		// 2002 LINE
		String oracleTypeCode = new Integer(oracleTypeCodes[theLRSType.ordinal()]).toString();
		// change first 2 digits...
		String newOracleTypeCode = "20"+oracleTypeCode.substring(2);
		Integer newOracleCodeAsInteger = new Integer(newOracleTypeCode);
		for (int typeCode: oracleTypeCodes)
		{
			// test is we have a match with the new Oracle Type Code
			if (Integer.valueOf(typeCode).equals(newOracleCodeAsInteger))
			{
				// we have match to new oracle type code found
				returnType = GeometryTypes.values()[posn];
				break;
			}
			posn++;
		}
		return returnType;
	}
		
	/**
	 * This method checks to see whether a feature is an LRS geometry.
 	 * @return true if this is an lrs geoemtry
 	*/
	
	public static boolean isLRSGeometry(GeometryTypes eGeomType) {
		boolean isLRS = false;
		int sub = 0;	
		for (GeometryTypes gType: GeometryTypes.values()) 
		{
			if (gType.equals(eGeomType))
			{		
				// LRS types are exactly those whose code starts with "33". A null argument matches
				// nothing and gives false.
				if (new Integer(oracleTypeCodes[sub]).toString().substring(0,2).equals("33"))
				{
						isLRS = true;
				}
				break;
			}
			else
			{
				sub++;
			}
		}
		return (isLRS);
		
	}
	
	public static boolean isLineGeometry(GeometryTypes eGeomType) {
		boolean isLine = false;
		for (GeometryTypes gType: LineSet) 
		{
			if (gType.equals(eGeomType))
			{		
					isLine = true;
					break;
			}
		}
		return (isLine);
		
	}

	public static boolean isPolygonGeometry(GeometryTypes eGeomType) {
		boolean isPolygon = false;
		for (GeometryTypes gType: PolygonSet) 
		{
			if (gType.equals(eGeomType))
			{		
				isPolygon = true;
				break;
			}
		}
		return (isPolygon);
		
	}
	
	public static boolean isPointGeometry(GeometryTypes eGeomType) {
		boolean isPoint = false;
		for (GeometryTypes gType: PointSet) 
		{
			if (gType.equals(eGeomType))
			{		
				isPoint = true;
				break;
			}
		}
		return (isPoint);
		
	}

	

/**
 * This mothod checks to see whether a feature is a 3D geometry.
 * @return true if this is a 3D geoemtry
 */
public static boolean is3DGeometry(GeometryTypes eGeomType) {
	boolean is3D = false;
	int sub = 0;
	for (GeometryTypes gType: GeometryTypes.values()) 
	{
			if (gType.equals(eGeomType))
			{
				// 3D codes start with "30" (3001 to 3007), so the LRS 33xx codes are excluded
				// here.
				if (new Integer(oracleTypeCodes[sub]).toString().substring(0,2).equals("30"))
			{
				is3D = true;
			}
			break;
		}
		else
		{
			sub++;
		}
	}
	return (is3D);
	
}
	
/**
 * This mothod checks to see whether a feature is a geometry made up of triplets of ordinates e.g is is 3D or LRS
 * @return true if this is a 3D geoemtry ie double precision floating point times 3...
 */
public static boolean isTripletGeometry(GeometryTypes eGeomType) {
	boolean isTriplet = false;
	int sub = 0;
	for (GeometryTypes gType: GeometryTypes.values()) 
	{
			if (gType.equals(eGeomType))
			{
				// A leading "3" covers both the 3D (30xx) and LRS (33xx) codes, since both carry
				// three ordinates per vertex.
				if (new Integer(oracleTypeCodes[sub]).toString().substring(0,1).equals("3"))
			{
				isTriplet = true;
			}
			break;
		}
		else
		{
			sub++;
		}
	}
	return (isTriplet);
	
}
	
/**
 * This mothod checks to see whether a feature is a multipart geometry (eg multipolygon instead of polygon)
 * @return true if this is a multipart geometry
 */
public static boolean isMultipartGeometry(GeometryTypes eGeomType) {
	boolean isMultipart = false;
	int sub = 0, lastDigit = 0;
	for (GeometryTypes gType: GeometryTypes.values()) 
	{
		if (gType.equals(eGeomType))
		{
			// substring(3) takes the fourth digit, so this assumes four-digit codes. Digits 5 to 7
			// are the multi types, e.g. 2007 gives 7, true. COLLECTION 2004 gives 4, false.
			lastDigit = Integer.parseInt(new Integer(oracleTypeCodes[sub]).toString().substring(3));
			if (lastDigit >= 5)
			{
				isMultipart = true;
			}
			break;
		}
		else
		{
			sub++;
		}
	}
	return (isMultipart);
	
}
	

	
/**
 * This mothod checks to see whether a feature is a LRS geometry.
*/

public static boolean isLRSGeometry(JGeometry oracleGeometry) {
	// A null geometry throws NullPointerException.
	return (oracleGeometry.isLRSGeometry());
}

/**
 * Method which is sed to split a multipart geometry into singlepart geometries e.g. a multipartpolygon 
 * into several polygons. The below method provides the singlepart types given the multipart type.
 * @param multipartGType - SpatialGeometryType.GeometryTypes - the multipart version of the geometry
 * e.g. SpatialGeometryType.GeometryTypes.MULTIPARTPOLYGON
 * @return SpatialGeometryType.GeometryTypes geometry type as above e.g. SpatialGeometryType.GeometryTypes.POLYGON
 */

public static GeometryTypes getPostSeparationMultipartGeometryType(GeometryTypes multipartGType)
{
	// Strips "MULTIPART" and keeps a leading "D3": D3MULTIPARTPOLYGON becomes D3POLYGON and
	// MULTIPARTLINE becomes LINE. MULTIPOINT and other names without "MULTIPART" return null. Null
	// input throws.
	String multipartGTypeStr = multipartGType.toString();
	String retString = null;
	String mpString = "MULTIPART", d3String = "D3";
	int posnInString = 0;
	GeometryTypes eReturnGType = null;
	// check for presence of mp string
	posnInString = multipartGTypeStr.indexOf(mpString);
	if (posnInString >= 0)
	{
		posnInString += mpString.length();
		if (multipartGTypeStr.substring(0,2).equals(d3String))
		{
			retString = d3String+multipartGTypeStr.substring(posnInString);
		}
		else
		{
			retString = multipartGTypeStr.substring(posnInString);
		}
		for (GeometryTypes gType: GeometryTypes.values())
		{
			if (retString.equals(gType.toString()))
			{
				eReturnGType = gType;
					}
				}
				
			}
	return eReturnGType;
		}

	
/**
 * This mothod returns the oracle type of an enumerated geometry
 * is supported
 * @param eGeomType the type
 * @return the oracle geometry type code
 */
public static int getOracleType(GeometryTypes eGeomType) {
	// Integer.MIN_VALUE comes back only when no constant matches, which for enum input means null.
	int iGeometryType = Integer.MIN_VALUE;
	int sub = 0;
	for (GeometryTypes gType: GeometryTypes.values()) 
	{
		if (gType.equals(eGeomType))
		{
			iGeometryType = oracleTypeCodes[sub];
			break;
		}
		else
		{
			sub++;
		}
	}
	return (iGeometryType);
}
	
/**
 * This mothod returns the oracle element type of an enumerated geometry
 * is supported
 * @param eGeomType the type
 * @return the oracle geometry type code
 */
public static int getOracleElementType(GeometryTypes eGeomType)
{
	int iGeometryType = Integer.MIN_VALUE;
	int sub = 0;
	for (GeometryTypes gType: GeometryTypes.values()) 
	{
		if (gType.equals(eGeomType))
		{
			iGeometryType = oracleElementTypes[sub];
			break;
		}
		else
		{
			sub++;
		}
	}
	return (iGeometryType);
}
	

}
