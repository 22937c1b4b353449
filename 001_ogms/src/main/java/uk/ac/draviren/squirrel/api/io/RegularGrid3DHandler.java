/*
 * SAX handler that builds Regular3DGrid objects from regular_grid_3d elements and attaches to each
 * the time settings from grid_4d and property definitions from grid_property, with category
 * children. The fields r3d and gpDef hold the grid and property currently open, so the child
 * elements must come between their parent's start and end tags. Closing a grid_property adds it to
 * the open grid, and closing a grid moves that grid into the list that getGrids returns once
 * parsing has finished.
 */
package uk.ac.draviren.squirrel.api.io;

import java.util.ArrayList;

import ogms.api.grid.BinaryProperty;
import ogms.api.grid.CategorizedProperty;
import ogms.api.grid.Grid4D;
import ogms.api.grid.GridPropertyDefinition;
import ogms.api.grid.NumericProperty;
import ogms.api.grid.Regular3DGrid;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import uk.ac.draviren.squirrel.api.geometry.Vertex3d;

/**
 * Parse an Attributes attached to an XML tag corresponding
 * to a Regular3DGrid into a Regular3DGrid object. This can
 * then be returned, to be added to a session etc.
 * 
 *
 */
public class RegularGrid3DHandler extends DefaultHandler {
	/**
	 * Grid whose start tag has been seen but not its end tag; it is null between grids.
	 */
	private Regular3DGrid r3d = null;
	/**
	 * Created on the first closed grid, so getGrids returns null, not an empty list, for a
	 * document with no grids.
	 */
	private ArrayList<Regular3DGrid> grids3D = null;
	/**
	 * Property being read; category elements add to it only while it is a CategorizedProperty.
	 */
	private GridPropertyDefinition gpDef = null;
	
	public ArrayList<Regular3DGrid> getGrids() {
		return grids3D;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if(qName.equalsIgnoreCase("regular_grid_3d")) {
			
			String name = attributes.getValue("name");
			// All nine size, spacing and origin attributes are parsed without null checks, so the
			// grid tag must carry every one of them.
			int nx = Integer.parseInt(attributes.getValue("nx")),
			    ny = Integer.parseInt(attributes.getValue("ny")),
			    nz = Integer.parseInt(attributes.getValue("nz"));
			double dx = Double.parseDouble(attributes.getValue("dx")),
				   dy = Double.parseDouble(attributes.getValue("dy")),
				   dz = Double.parseDouble(attributes.getValue("dz")),
				   xorig = Double.parseDouble(attributes.getValue("xorig")),
				   yorig = Double.parseDouble(attributes.getValue("yorig")),
				   zorig = Double.parseDouble(attributes.getValue("zorig"));
		
			r3d = new Regular3DGrid();
			r3d.setName(name);
			r3d.setNx(nx);
			r3d.setNy(ny);
			r3d.setNz(nz);
			r3d.setDx(dx);
			r3d.setDy(dy);
			r3d.setDz(dz);
			r3d.setOrigin(new Vertex3d(xorig, yorig, zorig));
		}
		else if(qName.equalsIgnoreCase("grid_4d")) {
			if(r3d != null) {
				// Defaults used when an attribute is absent: 1 step, no increment and a start of
				// -1; a grid_4d outside any open grid is ignored.
				int steps = 1;
				String increment = null;
				long start = -1;
			
				if(attributes.getValue("steps") != null)
					steps = Integer.parseInt(attributes.getValue("steps"));
			
				if(attributes.getValue("increment") != null)
					increment = attributes.getValue("increment");
			
				if(attributes.getValue("start") != null)
					start = Long.parseLong(attributes.getValue("start"));
			
				Grid4D time = new Grid4D(steps, increment, start);
				r3d.setTime(time);
			}
		}
		else if(qName.equalsIgnoreCase("grid_property")) {
			String name = attributes.getValue("name"),
				   type = attributes.getValue("type"),
				   units = attributes.getValue("units");
			
			System.out.println("Adding grid property " + name);
			
			// The type attribute picks the property class and must be present. CATEGORY and BINARY
			// match in any case, and any other value gives a numeric property whose numeric type
			// follows from the name, e.g. "Integer" gives TYPE_INT and "text" gives TYPE_UNKNOWN.
			if(type.equalsIgnoreCase("CATEGORY")) {
				gpDef = new CategorizedProperty();
				gpDef.setName(name);
				System.out.println("Property " + name + " is categoric");
			}
			else if(type.equalsIgnoreCase("BINARY")) {
				gpDef = new BinaryProperty();
				gpDef.setName(name);
				System.out.println("Property " + name + " is binary");
			}
			else {
				gpDef = new NumericProperty();
				gpDef.setName(name);
				System.out.println("Property " + name + " is numeric");
				
				if(type.equalsIgnoreCase("BYTE")) {
					((NumericProperty)gpDef).setNumericType(NumericProperty.TYPE_BYTE);
				}		
				else if(type.equalsIgnoreCase("SHORT")) {
					((NumericProperty)gpDef).setNumericType(NumericProperty.TYPE_SHORT);
				}
				else if(type.equalsIgnoreCase("INT") || type.equalsIgnoreCase("INTEGER")) {
					((NumericProperty)gpDef).setNumericType(NumericProperty.TYPE_INT);
				}
				else if(type.equalsIgnoreCase("LONG")) {
					((NumericProperty)gpDef).setNumericType(NumericProperty.TYPE_LONG);
				}
				else if(type.equalsIgnoreCase("FLOAT")) {
					((NumericProperty)gpDef).setNumericType(NumericProperty.TYPE_FLOAT);
				}	
				else if(type.equalsIgnoreCase("DOUBLE")) {
					((NumericProperty)gpDef).setNumericType(NumericProperty.TYPE_DOUBLE);
				}
				else {
					((NumericProperty)gpDef).setNumericType(NumericProperty.TYPE_UNKNOWN);
				}
				
				// Units are kept only for numeric properties and are dropped for categorised or
				// binary ones.
				if(units != null)
					((NumericProperty)gpDef).setUnits(units);
			}
		}
		else if(qName.equalsIgnoreCase("category")) {
			// The category's val attribute is parsed as an integer code and is paired with its
			// name label.
			if(gpDef != null && gpDef instanceof CategorizedProperty) {
				((CategorizedProperty)gpDef).addCategory(Integer.parseInt(attributes.getValue("val")), attributes.getValue("name"));
			}
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Clearing r3d after storing the grid means a later grid_4d found outside any grid is
		// skipped instead of altering a finished one.
		if(qName.equalsIgnoreCase("regular_grid_3d")) {
			if(grids3D == null)
				grids3D = new ArrayList<Regular3DGrid>();
		
			grids3D.add(r3d);
			r3d = null;
		}
		else if(qName.equalsIgnoreCase("grid_property")) {
			// The property is added only at its end tag, so every category nested inside it is
			// already present when the grid receives it.
			r3d.addProperty(gpDef);
			System.out.println("Added property to grid");
			gpDef = null;
		}
	}
}
