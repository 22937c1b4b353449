package uk.ac.draviren.squirrel.api.io.gsi3d;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.CorrelationLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.Cropline;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.GeologicalObject;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.metadata.IdentityAttribute;

/**
 * Reads in the following types of data:
 * <ul>
 * <li>Cross-section</li>
 * <li>Cropline</li>
 * <li>Borehole</li>
 * </ul>
 */
public class GSIPRLoader extends DefaultHandler {

	private CorrelationLine currentLine;
	private CrossSection currentSection;
	private List<GeologicalObject> sections;
	private List<GeologicalObject> croplines;
	private List<Borehole> boreholes;

	private String currentElement;

	/**Aggregates characters [0-n] into a string.**/
	private StringBuffer tagContents = new StringBuffer();
	private String filePath;
	private boolean readingMap;
	private String currentCroplineName;
	private Cropline currentCropline;
	private boolean readingSection = false;

	/**
	 * Allows to read a new GSIPR file
	 * @param path file path of the GSIPR file
	 */
	public GSIPRLoader(String path)
	{
		// Parsing happens inside the constructor. Errors are only printed, so a failed load leaves
		// every getter returning null.
		filePath = path;
		try
		{
			load();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Loads the file.
	 */
	private void load() throws Exception
	{
		// A null or missing path prints a message and leaves all lists null, with no exception.
		if (filePath == null || (new File(filePath)).exists() == false)
		{
			System.err.println((new StringBuilder()).append("Cannot find GSIPR at : ").append(filePath).toString());

			return;
		}
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// do not resolve external entities or DTDs
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		SAXParser saxParser = factory.newSAXParser();
		saxParser.parse(filePath, this);
	}

	/**
     * Extracts all characters between <element> content </element>  
     */
	@Override
	public void characters(char[] ch, int start, int length)
	{
		// SAX may deliver one element's text in several calls, so the chunks are appended. The
		// buffer is only reset when BOHRKOORDINATEN, LINE or POLYGON starts.
		tagContents = tagContents.append(ch, start, length);
	}

	/**
	 * Checks the start tag and handles accordingly
	 * @param uri , localName - ignored
	 * @param qName - the tag name
	 * @param attributes - set of attributes for the tag
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		currentElement = qName;
		if (qName.equalsIgnoreCase("PROFILVIEWOBJECT")) {
			readingSection = true;
			// for crossections
			if (sections == null) {
				sections = new ArrayList<GeologicalObject>();
			}

			currentSection = new CrossSection();
			// The section is added to the list before any of its children are read, and later
			// elements fill it in place.
			sections.add(currentSection);			
			String aCrossSectionName = attributes.getValue("NAME");
			if (aCrossSectionName != null) {
				currentSection.setName(aCrossSectionName);
			}

		} else if (qName.equalsIgnoreCase("SCHICHTOBJECT") ||
				qName.equalsIgnoreCase("UNITOBJECT")) {
			readingMap = true;
			// for croplines				
			currentCroplineName = attributes.getValue("NAME");				
		} else if (qName.equalsIgnoreCase("BOHRKOORDINATEN")) {
			tagContents = new StringBuffer();
		} else if (qName.equalsIgnoreCase("LINE") || qName.equalsIgnoreCase("POLYGON")) {
			tagContents = new StringBuffer();

			// Inside a section, only LINE becomes a correlation line. POLYGON, or LINE outside a
			// section, becomes a cropline while a map object is open.
			if (readingSection && qName.equalsIgnoreCase("LINE")) {
				currentLine = new CorrelationLine();
				String clName = attributes.getValue("NAME");
				if (clName != null) {
					currentLine.setRockCode(clName);
				}// if clName
				// readingSection is only set together with a new currentSection, so this is
				// non-null here.
				currentSection.addCorrelationLine(currentLine);
			} else if (readingMap) {
				// for croplines
				if (croplines == null) {
					croplines = new ArrayList<GeologicalObject>();
				}// if croplines ==null

				currentCropline = new Cropline();
				// The cropline takes the enclosing object's NAME as its rock code, which may be
				// null if the attribute is absent.
				currentCropline.setRockCode(currentCroplineName);
				croplines.add(currentCropline);					
			}// if reading section				
		}//if attributes
	}

	/**
	 * Checks the end tag and handles accordingly
	 * @param uri , localName - ignored
	 * @param qName - the tag name
	 */
	@Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        currentElement = "";

		if (qName.equalsIgnoreCase("PROFILVIEWOBJECT")) {
			readingSection = false;
		} else if (qName.equalsIgnoreCase("SCHICHTOBJECT") || qName.equalsIgnoreCase("UNITOBJECT")) {
			readingMap = false;
			currentCroplineName = null;
		} else if (qName.equalsIgnoreCase("BOHRKOORDINATEN")) { // borehole
			// Each non-blank line is id, x, y and an optional start height, separated by tabs, for
			// example "BH1\t400.5\t200.0\t12.3".
			String[] lines = tagContents.toString().split("\n");
			for (String s : lines) {
				if (s == null || s.trim().length() == 0) {
					continue;
				}
				String[] values = s.split("\t");
				String bhid = values[0];

				double x = Double.parseDouble(values[1]);
				double y = Double.parseDouble(values[2]);

				String start = null;
				if (values.length > 3) {
					start = values[3];
				}

				PointXY position;
				// The id "Coordinate", in any case, gives a plain coordinate rather than a named
				// borehole.
				if (bhid.equalsIgnoreCase("Coordinate")) {
					position = new Coord(x, y);
				} else {

					position = new Borehole();
					position.setX(x);
					position.setY(y);
					if (start != null) {
						// An unparseable start height is printed, and the borehole is kept without
						// it.
						try {
							((Borehole)position).setStartHeight(Double.parseDouble(start));
						} catch(NumberFormatException e) {
							e.printStackTrace();
						}
					}
					((Borehole)position).getGeoObjectIdentifier().addAdditionalIdentityAttribute(new IdentityAttribute("GSIPR ID", bhid));
					((Borehole)position).setName(bhid);
				}
				// Inside a section, positions go onto the section's map line in file order.
				// Everywhere else they are collected as stand-alone boreholes.
				if (readingSection && currentSection != null) {
					currentSection.getMapLine().addPosition(position);
				} else if (position instanceof Borehole) {
					if (boreholes == null) {
						boreholes = new ArrayList<Borehole>();
					}
					boreholes.add((Borehole) position);
				}
			}
			// reading the points of the correlation line or crop line	
		} else if (qName.equalsIgnoreCase("LINE") || qName.equalsIgnoreCase("POLYGON")) {

			if (readingSection && qName.equalsIgnoreCase("LINE")) {
				String[] lines = tagContents.toString().split("\n");
				if (readingSection && currentSection != null && currentLine != null) {
					for (String s : lines) {
						if (s == null || s.trim().length() == 0) {
							continue;
						}

						String[] values = s.split("\t");
						// Only lines with exactly two tab-separated values become vertices. Other
						// lines are skipped without notice.
						if (values.length == 2) {
							double w = Double.parseDouble(values[0].trim());
							double z = Double.parseDouble(values[1].trim());
							currentLine.addVertex(new WZVertex(w, z));
						}// if values.length
					}// for s
				}							
			} else if (readingMap) {
				String[] lines = tagContents.toString().split("\n");
				// for crop line
				if (currentCropline != null) {
					for (String s : lines) {
						if (s == null || s.trim().length() == 0) {
							continue;
						}

						String[] values = s.split("\t");
						if (values.length == 2) {
							double x = Double.parseDouble(values[0].trim());
							double y = Double.parseDouble(values[1].trim());
							currentCropline.addCoordinate(x, y);
						}// if values.length
					}// for s
				}// if current cropline not null.					
			}			
		}
    }

	/**
	 * Retrieves the list of Cross Sections (if any)
	 * @return the list as {@link ArrayList} of {@link GeologicalObject}
	 */
	public ArrayList<GeologicalObject> getCrossSections() {
		// The cast holds because the list is always created as an ArrayList. The result is null
		// when no section was read.
		return (ArrayList<GeologicalObject>) sections;
	}

	/**
	 * Retrieves the list of Croplines (if any)
	 * @return the list as {@link ArrayList} of {@link GeologicalObject}
	 */
	public ArrayList<GeologicalObject> getCroplines() {
		return (ArrayList<GeologicalObject>) croplines;
	}

	/**
	 * Retrieves the list of Boreholes (if any) read outside the Cross Sections
	 * @return the list as {@link List} of {@link Borehole}
	 */
	public List<Borehole> getBoreholes() {
		return boreholes;
	}
}
