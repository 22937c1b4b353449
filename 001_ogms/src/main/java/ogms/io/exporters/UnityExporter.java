package ogms.io.exporters;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import ogms.context.SessionWorkspace;
import ogms.uicomponents.MapWindow;
import ogms.uicomponents.SectionWindow;

/**
 * State of a whole-scene export of the 3D window for Unity: while it is on, the scene's OBJ
 * vertices are moved about the midpoint of the scene bounds and scaled by the scale factor. Also
 * captures the open map and section windows as images for the export's table of contents.
 */
public class UnityExporter {

	private static boolean unityExport = false;
	private static float minX, maxX, minY, maxY, minZ, maxZ;
	private static float scaleFactor = 1f;

	public static void setUnityExport(boolean export) {
		unityExport = export;
	}

	public static boolean isUnityExport() {
		return unityExport;
	}

	public static void setBounds(float minX, float maxX, float minY, float maxY, float minZ, float maxZ) {
		UnityExporter.minX = minX;
		UnityExporter.maxX = maxX;
		UnityExporter.minY = minY;
		UnityExporter.maxY = maxY;
		UnityExporter.minZ = minZ;
		UnityExporter.maxZ = maxZ;
	}

	public static float getMinX() {
		return minX;
	}

	public static float getMaxX() {
		return maxX;
	}

	public static float getMinY() {
		return minY;
	}

	public static float getMaxY() {
		return maxY;
	}

	public static float getMinZ() {
		return minZ;
	}

	public static float getMaxZ() {
		return maxZ;
	}

	/**
	 * Sets the scale factor so that the largest extent of the bounds becomes targetSize units.
	 */
	public static void calculateScaleFactor(int targetSize) {
		float largest = Math.max(maxX - minX, Math.max(maxY - minY, maxZ - minZ));
		scaleFactor = largest > 0 ? targetSize / largest : 1f;
	}

	public static float getScaleFactor() {
		return scaleFactor;
	}

	public static float getMidPointX() {
		return (minX + maxX) / 2f;
	}

	public static float getMidPointY() {
		return (minY + maxY) / 2f;
	}

	public static float getMidPointZ() {
		return (minZ + maxZ) / 2f;
	}

	/**
	 * Writes each open map window as Map_n.png and each open section window as Section_n.png into
	 * the folder, and returns the names of the files written.
	 */
	public static List<String> captureWindowsAsImages(File folder) {
		List<String> names = new ArrayList<String>();
		int n = 1;
		for (MapWindow mw : SessionWorkspace.getListMapWindows()) {
			String name = "Map_" + n++ + ".png";
			try {
				ImageIO.write(mw.getGraphicsPanel().toImage(), "png", new File(folder, name));
				names.add(name);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		n = 1;
		for (SectionWindow sw : SessionWorkspace.getListSectionWindows()) {
			String name = "Section_" + n++ + ".png";
			try {
				ImageIO.write(sw.getGraphicsPanel().toImage(), "png", new File(folder, name));
				names.add(name);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return names;
	}
}
