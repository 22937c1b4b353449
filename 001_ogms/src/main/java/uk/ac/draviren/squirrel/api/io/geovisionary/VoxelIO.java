/*
 * Exports a Regular3DGrid as a volume description and reads one back. For each categorized
 * property, write produces three files in outputFolder that share the property's name: an XML
 * descriptor, a .raw file with one byte per cell, and a 255-pixel .png colour strip. The steps run
 * in the order XML, RAW, PNG, and the XML refers to the other two by name. Grid axes are written
 * in X, Z, Y order. readXML goes the other way, parsing a descriptor with a SAX handler and
 * returning the grid that handler builds.
 */
package uk.ac.draviren.squirrel.api.io.geovisionary;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.List;

import javax.imageio.ImageIO;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import ogms.api.grid.CategorizedProperty;
import ogms.api.grid.GridPropertyCategory;
import ogms.api.grid.Regular3DGrid;
import ogms.api.grid.Voxel;
import ogms.api.stratigraphy.RockCodeLibrary;



public class VoxelIO {

	/**
	 * A null outputFolder writes nothing. The three writers share one try block, so an IOException
	 * in an earlier one skips the later ones. The exception is only printed and is not passed to
	 * the caller.
	 */
	public static void write(Regular3DGrid r3d,
			List<CategorizedProperty> channels, String outputFolder) {
		if (outputFolder == null)
			return;

		try {
			writeXML(r3d, channels, outputFolder);
			writeRAW(r3d, channels, outputFolder);
			writePNG(channels, outputFolder);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds a one-row palette per channel. Pixel i shows the colour of the category whose value
	 * is i, found through the category's name, or the library default colour when there is no such
	 * category.
	 */
	private static void writePNG(List<CategorizedProperty> channels,
			String outputFolder) throws IOException {

		for (CategorizedProperty channel : channels) {

			String imagePath = outputFolder + File.separator + channel.getName() + ".png";

			BufferedImage img = new BufferedImage(255, 1,
					BufferedImage.TYPE_INT_ARGB);

			// Column 0 matches the fixed index-0 "UNKNOWN" entry in the XML table and the 0
			// written to the raw file for uncategorised cells.
			img.setRGB(0, 0, Color.RED.getRGB());

			// Columns run from 1 to 254; the image has no column 255.
			for (int i = 1; i < 255; i++) {

				Color c = RockCodeLibrary.getDefaultColour();
				GridPropertyCategory cat = channel.getCategory(i);

				if (cat != null)
					c = RockCodeLibrary.getColourByName(cat.getName());

				img.setRGB(i, 0, c.getRGB());
			}

			ImageIO.write(img, "png", new File(imagePath));
		}
	}

	private static void writeXML(Regular3DGrid r3d,
			List<CategorizedProperty> channels, String outputFolder)
			throws IOException {

		// Writes nothing when the grid is null or the channel list is null or empty.
		if (r3d != null && channels != null && channels.size() >= 1) {
		} else
			return;

		for (CategorizedProperty channel : channels)
		{

			String xmlPath = outputFolder + File.separator + channel.getName() + ".xml";
			FileWriter filew = new FileWriter(xmlPath);
			BufferedWriter buffw = new BufferedWriter(filew);

			String nl = System.getProperty("line.separator");

			buffw.write("<gv-volume>" + nl);


			// Y and Z are swapped relative to the grid. Each maximum is origin plus extent on that
			// axis. For example, origin (10, 20, 5) with extents (100, 50, 30) gives min "10, 5,
			// 20" and max "110, 35, 70".
			String boxMinStr = r3d.getOrigin().getX() + ", "
					+ r3d.getOrigin().getZ() + ", " + r3d.getOrigin().getY();

			String boxMaxStr = (r3d.getOrigin().getX() + r3d.getDimX()) + ", "
					+ (r3d.getOrigin().getZ() + r3d.getDimZ()) + ", "
					+ (r3d.getOrigin().getY() + r3d.getDimY());

			// The local and world boxes get identical values, and azimuth and dip are fixed at 0.
			buffw.write("<volume cell-size=\"" + r3d.getDx() + ", "
					+ r3d.getDz() + ", " + r3d.getDy() + "\"" + " cell-count=\""
					+ r3d.getNx() + ", " + r3d.getNz() + ", " + r3d.getNy()
					+ "\"" + " local-box-min=\"" + boxMinStr
					+ "\" local-box-max=\"" + boxMaxStr + "\"" + " world-box-min=\""
					+ boxMinStr + "\" world-box-max=\"" + boxMaxStr + "\""
					+ " azimuth=\"0.0\" dip=\"0.0\">" + nl);

			buffw.write("<lithography image-file=\"" + channel.getName()
					+ ".png" + "\" field=\"" + channel.getName() + "\"/>" + nl);

			buffw.write("<table>" + nl);

			buffw.write("<litho index=\"" + 0 + "\" sym=\"" + "UNKNOWN"
					+ "\" />" + nl);

			for (GridPropertyCategory gpc : channel.getCategories())
			{
				buffw.write("<litho index=\"" + gpc.getCatValue() + "\" sym=\""
						+ gpc.getName() + "\" />" + nl);
			}

			buffw.write("</table>" + nl);

			// uint8 matches the single byte per cell that writeRAW writes.
			buffw.write("<channel field=\"" + channel.getName()
					+ "\" filename=\"" + channel.getName() + ".raw\" "
					+ "file-type=\"raw\" " + "element-type=\"uint8\" "
					+ "min=\"0.0\" max=" + "\"1.0\" />" + nl);

			buffw.write("</volume>" + nl);
			buffw.write("</gv-volume>" + nl);

			buffw.flush();
			filew.flush();
			buffw.close();
			filew.close();
		}
	}

	/**
	 * For each channel, visits every cell with x varying fastest, then z, then y. Each cell is
	 * read into a Voxel and the low 8 bits of its category value are written, or 0 when the cell
	 * has no category; for example, a value of 300 is stored as 44.
	 */
	private static void writeRAW(Regular3DGrid r3d,
			List<CategorizedProperty> channels, String outputFolder) throws IOException {

		if (r3d != null && channels != null && channels.size() >= 1) {
		} else
			return;


		for (CategorizedProperty channel : channels) {

			// The channel is made the grid's query property before any of its voxels are read.
			r3d.setQueryProperty(channel);

			String rawPath = outputFolder + File.separator + channel.getName() + ".raw";


			FileOutputStream fos = new FileOutputStream(rawPath);
			FileChannel out = fos.getChannel();
			try {

			int cellnum = 1;

			for (int yi = 0; yi < r3d.getNy(); yi++) {
				for (int zi = 0; zi < r3d.getNz(); zi++) {
					for (int xi = 0; xi < r3d.getNx(); xi++) {

						long vx = xi, vy = yi, vz = zi;

						Voxel v = new Voxel(r3d, vx, vy, vz);


						r3d.read(v);


						int i = 0;
						GridPropertyCategory catProp = v
								.getCategoryValue(channel);

						if (catProp != null)
							i = catProp.getCatValue();

						char c = (char) (i & 0xff);

						cellnum++;

						// Only one byte is put; flip sets the limit to 1, so each write emits
						// exactly one byte even though the buffer holds two.
						ByteBuffer bb = ByteBuffer.allocate(2);

						byte b = (byte) c;
						bb.put(b);

						bb.flip();

						out.write(bb);

						cellnum++;

					}

				}
			}
			} finally {
				// The channel and stream are closed even when a read or write inside the loop
				// throws.
				out.close();
				fos.close();
			}

			// The grid is closed inside the loop, once for each channel's file.
			r3d.close();
			
		}
	}

	public static void readRAW(String path) throws IOException {

	}

	/**
	 * Turns off external general and parameter entities before parsing. The returned grid is named
	 * after the file name without its folder, so "/data/vol.xml" gives "vol.xml". Any exception is
	 * printed and null is returned.
	 */
	public static Regular3DGrid readXML(String fileName) {
		try {
			
			GeoVisionaryVolumeXMLHandler handler = new GeoVisionaryVolumeXMLHandler();
			
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Do not resolve external entities from the input file
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = factory.newSAXParser();
			saxParser.parse(fileName, handler);
			
			Regular3DGrid r3d = handler.getGrid();
			
			if (r3d != null)
				r3d.setName( (new File(fileName)).getName() );
			
			return  r3d;
			
		} catch (Exception e) {
			
			e.printStackTrace();
			return null;
		}
	}

	@SuppressWarnings("unused")
	private static void writeRAW_2(Regular3DGrid r3d,
			List<CategorizedProperty> channels) throws IOException {

		System.out.println("writeRAW_2()");

		if (r3d != null && channels != null && channels.size() >= 1) {
			System.out.println("VoxelWriter.writeRAW()   " + channels.size()
					+ " channels");
		} else
			return;

		for (CategorizedProperty channel : channels) {

			r3d.setQueryProperty(channel);

			String rawPath = "C:\\Voxels\\GeoVisionary Tests\\EXPORTS\\"
					+ channel.getName() + "_2.raw";

			System.out.println("Writing raw to " + rawPath);

			FileOutputStream fos = new FileOutputStream(rawPath);
			FileChannel out = fos.getChannel();

			int cellnum = 1;

			for (int zi = 0; zi < r3d.getNz(); zi++) {
				for (int yi = 0; yi < r3d.getNy(); yi++) {
					System.out.println((zi + 1 + r3d.getNz() * (yi + 1))
							+ " of " + (r3d.getNz() * r3d.getNy()));
					for (int xi = 0; xi < r3d.getNx(); xi++) {

						long vx = xi, vy = (r3d.getNy() - yi - 1L), vz = zi;

						Voxel v = new Voxel(r3d, vx, vy, vz);

						System.out.println("Writing out voxel from r3d at "
								+ vx + "," + vy + "," + vz);

						r3d.read(v);


						int i = 0;
						GridPropertyCategory catProp = v
								.getCategoryValue(channel);

						if (catProp != null)
							i = catProp.getCatValue();

						char c = (char) (i & 0xff);

						cellnum++;

						ByteBuffer bb = ByteBuffer.allocate(2);

						byte b = (byte) c;
						bb.put(b);

						bb.flip();

						out.write(bb);

						cellnum++;

					}

				}
			}
			out.close();
			fos.close();

			r3d.close();
		}
	}




}
