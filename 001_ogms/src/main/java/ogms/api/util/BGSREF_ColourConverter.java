package ogms.api.util;

import java.awt.Color;

/**
 * <p>
 * Title: BGSREF_ColourConverter
 * </p>
 * <p>
 * Description: This object takes a BGREF and converts it to a useable
 * java.awt.Color for drawing purposes
 *
 */
public class BGSREF_ColourConverter {

    // Tint percentages, indexed by a single BGSREF digit
    private static double[] percentages = {
        0, 7, 14, 21, 31, 42, 54, 67, 80, 100
    };

    /**
     * This method takes a BGSREF code and converts it to a local java Colour
     * object
     *
     * @param bgsref the BGSREF code containing the colour digits
     * @return the converted Java Color object
     */
    public static Color convertBGSREF(String bgsref) {
        // Only the first three characters are read, as yellow, cyan, magenta. Each must be a digit
        // 0-9, otherwise parseInt or the array index throws.
        Color tmpColour;
        // split the BGSREF into Y C M
        int yellow = Integer.parseInt(bgsref.substring(0, 1));
        int cyan = Integer.parseInt(bgsref.substring(1, 2));
        int magenta = Integer.parseInt(bgsref.substring(2, 3));

        // Get the percentages
        double percY = percentages[yellow] * 2.55;
        double percC = percentages[cyan] * 2.55;
        double percM = percentages[magenta] * 2.55;

        // Now calculate the RBG values
        int r = (int) (255 - percC);
        // Each ink takes away its opposite light channel. Digit 5 gives 42 * 2.55 = 107.1, and 255
        // - 107.1 truncates to 147.
        int g = (int) (255 - percM);
        int b = (int) (255 - percY);

        // Return the newly created Color
        tmpColour = new Color(r, g, b);

        // Example: "900" gives full yellow, so the colour is (255, 255, 0).
        return tmpColour;
    }
}
