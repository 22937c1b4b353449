package ogms.context;

import java.io.File;

import javax.swing.JOptionPane;

/**
 * Asks whether the lines or polygons of a shapefile are loaded as cross-section lines or as a map
 * shape layer. The question is asked when the dialog is made; getResult gives the answer.
 */
public class ShapefileLineLoadChoiceDialog {

	public static final int USER_CANCELLED = 0;
	public static final int USER_CHOSE_XSECTION = 1;
	public static final int USER_CHOSE_MSHP = 2;

	private int result = USER_CANCELLED;

	public ShapefileLineLoadChoiceDialog(String path, ShapefileLoader loader) {
		String[] options = { "Cross-Sections", "Map Shapes" };
		int choice = JOptionPane.showOptionDialog(SessionWorkspace.getMainWindow(),
				"Load the lines of " + new File(path).getName() + " as cross-sections or as map shapes?", "Load Shapefile",
				JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
		if (choice == 0) result = USER_CHOSE_XSECTION;
		else if (choice == 1) result = USER_CHOSE_MSHP;
	}

	public int getResult() {
		return result;
	}
}
