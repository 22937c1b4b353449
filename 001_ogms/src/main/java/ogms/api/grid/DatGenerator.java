/*
 * Writes one property of a Regular3DGrid to a binary file that holds only empty cells. The file
 * starts with a header: a format short, a one-byte type code, three long cell counts, then three
 * cell sizes and three origin coordinates as doubles. One empty value of the property's width
 * follows for each cell. The grid, property and path are fixed by the constructor, and generate()
 * returns false if any of them is null, the numeric type is not recognised, or writing throws.
 */
package ogms.api.grid;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;

public class DatGenerator {

	Regular3DGrid grid = null;

	GridPropertyDefinition property = null;

	private String filePath = null;

	public DatGenerator(Regular3DGrid grid, GridPropertyDefinition property, String filePath) {
		this.grid = grid;
		this.property = property;

		this.filePath = filePath;
	}

	public synchronized boolean generate() {
		if (grid == null || property == null || filePath == null) {
			return false;
		}
		System.out.println("\ngenerate(" + property.getName() + ")");
		// The cell count is the product of the three axis counts, so a grid of 10 by 20 by 5 cells
		// gives 1000 values after the header.
		long numCells = grid.getNx() * grid.getNy() * grid.getNz();
		System.out.println("numCells: " + numCells + " (" + grid.getNx() + "*" + grid.getNy() + "*" + grid.getNz() + ")");
		System.out.println("Num cells = " + numCells);
		CategorizedProperty cProp = null;
		NumericProperty nProp = null;
		boolean isCategory = false;
		boolean isBinary = false;
		if (property instanceof CategorizedProperty) {
			cProp = (CategorizedProperty) property;
			isCategory = true;
		} else if (property instanceof BinaryProperty) {
			isBinary = true;
		}
		else {
			nProp = (NumericProperty) property;
		}

		// Try-with-resources closes both streams when the method returns early, including from
		// inside the loops.
		try (FileOutputStream fout = new FileOutputStream(filePath);
				DataOutputStream binaryOut = new DataOutputStream(new BufferedOutputStream(fout))) {
			// Write format
			// identifier as hex 0x77AB
			binaryOut.writeShort(0x77AB);
			// Write type code
			if (isCategory) {
				// Category cells are written as 2-byte shorts below.
				binaryOut.writeByte(0x02);
			} else if (isBinary) {
				// Binary cells take type code 1, the same as byte cells, because both are written
				// as a single byte.
				binaryOut.writeByte(0x01);
			} else if (nProp.getNumericType() == NumericProperty.TYPE_BYTE) {
				binaryOut.writeByte(0x01);
			} else if (nProp.getNumericType() == NumericProperty.TYPE_SHORT) {
				binaryOut.writeByte(0x02);
			} else if (nProp.getNumericType() == NumericProperty.TYPE_INT) {
				binaryOut.writeByte(0x03);
			} else if (nProp.getNumericType() == NumericProperty.TYPE_LONG) {
				binaryOut.writeByte(0x04);
			} else if (nProp.getNumericType() == NumericProperty.TYPE_FLOAT) {
				binaryOut.writeByte(0x05);
			} else if (nProp.getNumericType() == NumericProperty.TYPE_DOUBLE) {
				binaryOut.writeByte(0x06);
			} else {
				System.out.println("TYPE_UNKNOWN!!!");
				// An unrecognised numeric type stops the method before the cell counts are
				// written.
				return false;
			}
			// h = n1
			binaryOut.writeLong(grid.getNx());
			// k = n2
			binaryOut.writeLong(grid.getNy());
			// l = n3
			binaryOut.writeLong(grid.getNz());
			// xsize = h0
			binaryOut.writeDouble(grid.getDx());
			// ysize = k0
			binaryOut.writeDouble(grid.getDy());
			// zsize = l0
			binaryOut.writeDouble(grid.getDz());
			// xorigin=o1
			binaryOut.writeDouble(grid.getOrigin().getX());
			// yorigin=o2
			binaryOut.writeDouble(grid.getOrigin().getY());
			// zorigin=o3
			binaryOut.writeDouble(grid.getOrigin().getZ());

			// Prints the header size: 2 + 1 + 3*8 + 6*8 = 75 bytes.
			System.out.println(binaryOut.size() + "");
			// Write the property...
			// loop counter for the progress output
			long loopCount = 0;
			if (isCategory) {
				System.out.println("Will write category property as short integer");
			} else if (!isBinary) {
				System.out.println("Will write numeric property as " + nProp.getTypeAsString());
			}
			// Each pass writes one cell, so 1000 int cells make a file of 75 + 1000*4 = 4075
			// bytes.
			for (long l = 0; l < numCells; l++) {
				loopCount++;
				// Output progress to commandLine (for now)
				if (loopCount % 10000 == 0) {
					// Progress is printed every 10000 cells; for example, 10000 of 40000 prints
					// 25.0%.
					System.out.println("> " + loopCount + " of " + numCells + " - " + (((double) loopCount / (double) numCells) * 100.0d) + "%");
				}

				// Every cell is written as empty, using the largest value
				// of the datatype rather than the lowest.
				// TODO should this have a possible framework setting..?
				if (isCategory) {
					// Category cells use Short.MAX_VALUE, 32767, so each cell takes two bytes,
					// which matches type code 2.
					binaryOut.writeShort(Short.MAX_VALUE);
				} else if (isBinary || nProp.getNumericType() == NumericProperty.TYPE_BYTE) {
					// Binary and byte cells both use 127, the largest byte value.
					binaryOut.writeByte(127);
				} else if (nProp.getNumericType() == NumericProperty.TYPE_SHORT) {
					binaryOut.writeShort(32767);
				} else if (nProp.getNumericType() == NumericProperty.TYPE_INT) {
					binaryOut.writeInt(Integer.MAX_VALUE);
				} else if (nProp.getNumericType() == NumericProperty.TYPE_LONG) {
					binaryOut.writeLong(Long.MAX_VALUE);
				} else if (nProp.getNumericType() == NumericProperty.TYPE_FLOAT) {
					binaryOut.writeFloat(Float.MAX_VALUE);
				} else if (nProp.getNumericType() == NumericProperty.TYPE_DOUBLE) {
					binaryOut.writeDouble(Double.MAX_VALUE);
				} else {
					System.out.println("TYPE_UNKNOWN!!!");
					return false;
				}
			}
			
			binaryOut.flush();
			fout.flush();
			binaryOut.close();
			fout.close();

		} catch (Exception e) {
			// Any write error is printed and returned as false, so callers only learn of the
			// failure from the return value.
			e.printStackTrace();
			return false;
		}

		// True is returned only after every cell has been written and the streams have been
		// flushed.
		return true;
	}
}
