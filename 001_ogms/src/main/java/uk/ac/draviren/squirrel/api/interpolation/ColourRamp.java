/*
 * Keeps an ordered list of colours and turns a fraction between 0 and 1 into one entry:
 * getColourAt scales the fraction by the entry count from getSteps, floors it to an index and
 * clamps that index to the last entry. A ramp comes either empty from newInstance or already
 * filled from the preset factory, which appends 256 fixed RGB entries in order. Callers may append
 * their own entries with addColour and empty the ramp with clear, and these change the same list
 * that getColourAt reads. At least one colour must be present before any lookup.
 */
package uk.ac.draviren.squirrel.api.interpolation;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * Class to create a list of colour acrross a discrete range using various
 * methods
 */
public class ColourRamp {

    // Internal list of colours
    private List<Color> colours = new ArrayList<>();

    /**
     * Private constructor for creating instance
     */
    private ColourRamp() {
    }

    /**
     * Create a new instance of this class
     * 
     * @return a new, empty colour ramp
     */
    public static ColourRamp newInstance() {
        // The constructor is private, so this method and the preset factory are the only ways to
        // get an instance. Each call returns a separate ramp with its own new, empty list, so
        // ramps never share entries.
        return new ColourRamp();
    }

    /**
     * Reset colour range for next set
     */
    public void clear() {
        // Empties the list in place rather than replacing it, so a list reference obtained earlier
        // from getColours also becomes empty. The ramp can then be refilled with addColour, but
        // getColourAt must not be called until it is.
        this.colours.clear();
    }

    /**
     * 
     * @return the list of colours in this ramp
     */
    public List<Color> getColours() {
        // Returns the internal list itself, not a copy, so adding, removing or reordering through
        // it changes what getSteps counts and what getColourAt returns.
        return this.colours;
    }

    /**
     * Add a color to the pallette
     * 
     * @param c
     */
    public void addColour(Color c) {
        // Appends at the end, so entry order is the order of calls and fixes which band of
        // positions maps to this colour. Duplicate and null colours are both accepted; a null
        // entry would be returned unchanged by getColourAt.
        this.colours.add(c);
    }

    /**
     * Return the number of colour entries
     * 
     * @return the number of colours in this ramp
     */
    public int getSteps() {
        // Counts entries with duplicates included. getColourAt multiplies the position by this
        // value to pick an index, so for the preset ramp it is 256 and each entry covers a band
        // 1/256 wide.
        return this.getColours().size();
    }

    /**
     * Return the relevant colour between 0 and 1 for the given position
     * 
     * @param position
     * @return the colour at the given position
     */
    public Color getColourAt(double position) {

        // Ensure value is within valid range
        position = Math.min(1, position);
        // Clamps the position to the range 0 to 1: 1.7 becomes 1 and -0.3 becomes 0. A NaN
        // position passes both Math calls unchanged, and the int cast below turns NaN into 0, so
        // NaN yields the first colour.
        position = Math.max(0, position);

        // First calculate the relevant listposition
        double sizeD = this.getSteps();
        // Each entry covers an equal band of width 1/steps. With 256 entries, 0.5 gives
        // floor(128.0) = 128 and 0.9999 gives floor(255.97) = 255; 0 always gives index 0.
        int listPos = (int) Math.floor(sizeD * position);

        // Now check for out of range issue
        listPos = Math.min(listPos, this.getSteps() - 1);
        // Only a position of exactly 1.0 reaches an index equal to the step count (256 for the
        // preset), and the clamp above brings it back to the last entry. With no entries the index
        // becomes -1 and List.get throws IndexOutOfBoundsException.
        return this.getColours().get(listPos);
    }

    /**
     * Create a Cividis colour range (0,0 blue 1,1 yellow with grey in between)
     * 
     * @return the Cividis colour ramp
     */
    public static ColourRamp getCIVIDIS() {
        // Create new ramp using private constructor
        ColourRamp r = ColourRamp.newInstance();
        // Now add all relevant colurs
        r.addColour(new Color(0, 32, 76));
        // Entry 0 is added on the line above and entries continue in call order, so this is index
        // 1; list index i is returned for positions from i/256 up to, but not including,
        // (i+1)/256.
        r.addColour(new Color(0, 32, 78));
        r.addColour(new Color(0, 33, 80));
        r.addColour(new Color(0, 34, 81));
        r.addColour(new Color(0, 35, 83));
        r.addColour(new Color(0, 35, 85));
        r.addColour(new Color(0, 36, 86));
        r.addColour(new Color(0, 37, 88));
        r.addColour(new Color(0, 38, 90));
        r.addColour(new Color(0, 38, 91));
        r.addColour(new Color(0, 39, 93));
        r.addColour(new Color(0, 40, 95));
        r.addColour(new Color(0, 40, 97));
        r.addColour(new Color(0, 41, 99));
        r.addColour(new Color(0, 42, 100));
        r.addColour(new Color(0, 42, 102));
        r.addColour(new Color(0, 43, 104));
        r.addColour(new Color(0, 44, 106));
        r.addColour(new Color(0, 45, 108));
        r.addColour(new Color(0, 45, 109));
        r.addColour(new Color(0, 46, 110));
        r.addColour(new Color(0, 46, 111));
        r.addColour(new Color(0, 47, 111));
        // This entry repeats the one before it, so indexes 22 and 23 return equal colours; the
        // list keeps such repeats, and removing one would shift every later entry down one band.
        r.addColour(new Color(0, 47, 111));
        r.addColour(new Color(0, 48, 111));
        r.addColour(new Color(0, 49, 111));
        r.addColour(new Color(0, 49, 111));
        r.addColour(new Color(0, 50, 110));
        r.addColour(new Color(0, 51, 110));
        r.addColour(new Color(0, 52, 110));
        r.addColour(new Color(0, 52, 110));
        r.addColour(new Color(1, 53, 110));
        r.addColour(new Color(6, 54, 110));
        r.addColour(new Color(10, 55, 109));
        r.addColour(new Color(14, 55, 109));
        r.addColour(new Color(18, 56, 109));
        r.addColour(new Color(21, 57, 109));
        r.addColour(new Color(23, 57, 109));
        r.addColour(new Color(26, 58, 108));
        r.addColour(new Color(28, 59, 108));
        r.addColour(new Color(30, 60, 108));
        r.addColour(new Color(32, 60, 108));
        r.addColour(new Color(34, 61, 108));
        r.addColour(new Color(36, 62, 108));
        r.addColour(new Color(38, 62, 108));
        r.addColour(new Color(39, 63, 108));
        r.addColour(new Color(41, 64, 107));
        r.addColour(new Color(43, 65, 107));
        r.addColour(new Color(44, 65, 107));
        r.addColour(new Color(46, 66, 107));
        r.addColour(new Color(47, 67, 107));
        r.addColour(new Color(49, 68, 107));
        r.addColour(new Color(50, 68, 107));
        r.addColour(new Color(51, 69, 107));
        r.addColour(new Color(53, 70, 107));
        r.addColour(new Color(54, 70, 107));
        r.addColour(new Color(55, 71, 107));
        r.addColour(new Color(56, 72, 107));
        r.addColour(new Color(58, 73, 107));
        r.addColour(new Color(59, 73, 107));
        r.addColour(new Color(60, 74, 107));
        r.addColour(new Color(61, 75, 107));
        r.addColour(new Color(62, 75, 107));
        r.addColour(new Color(64, 76, 107));
        r.addColour(new Color(65, 77, 107));
        r.addColour(new Color(66, 78, 107));
        r.addColour(new Color(67, 78, 107));
        r.addColour(new Color(68, 79, 107));
        r.addColour(new Color(69, 80, 107));
        r.addColour(new Color(70, 80, 107));
        r.addColour(new Color(71, 81, 107));
        r.addColour(new Color(72, 82, 107));
        r.addColour(new Color(73, 83, 107));
        r.addColour(new Color(74, 83, 107));
        r.addColour(new Color(75, 84, 107));
        r.addColour(new Color(76, 85, 107));
        r.addColour(new Color(77, 85, 107));
        r.addColour(new Color(78, 86, 107));
        r.addColour(new Color(79, 87, 108));
        r.addColour(new Color(80, 88, 108));
        r.addColour(new Color(81, 88, 108));
        r.addColour(new Color(82, 89, 108));
        r.addColour(new Color(83, 90, 108));
        r.addColour(new Color(84, 90, 108));
        r.addColour(new Color(85, 91, 108));
        r.addColour(new Color(86, 92, 108));
        r.addColour(new Color(87, 93, 109));
        r.addColour(new Color(88, 93, 109));
        r.addColour(new Color(89, 94, 109));
        r.addColour(new Color(90, 95, 109));
        r.addColour(new Color(91, 95, 109));
        r.addColour(new Color(92, 96, 109));
        r.addColour(new Color(93, 97, 110));
        r.addColour(new Color(94, 98, 110));
        r.addColour(new Color(95, 98, 110));
        r.addColour(new Color(95, 99, 110));
        r.addColour(new Color(96, 100, 110));
        r.addColour(new Color(97, 101, 111));
        r.addColour(new Color(98, 101, 111));
        r.addColour(new Color(99, 102, 111));
        r.addColour(new Color(100, 103, 111));
        r.addColour(new Color(101, 103, 111));
        r.addColour(new Color(102, 104, 112));
        r.addColour(new Color(103, 105, 112));
        r.addColour(new Color(104, 106, 112));
        r.addColour(new Color(104, 106, 112));
        r.addColour(new Color(105, 107, 113));
        r.addColour(new Color(106, 108, 113));
        r.addColour(new Color(107, 109, 113));
        r.addColour(new Color(108, 109, 114));
        r.addColour(new Color(109, 110, 114));
        r.addColour(new Color(110, 111, 114));
        r.addColour(new Color(111, 111, 114));
        r.addColour(new Color(111, 112, 115));
        r.addColour(new Color(112, 113, 115));
        r.addColour(new Color(113, 114, 115));
        r.addColour(new Color(114, 114, 116));
        r.addColour(new Color(115, 115, 116));
        r.addColour(new Color(116, 116, 117));
        r.addColour(new Color(117, 117, 117));
        r.addColour(new Color(117, 117, 117));
        r.addColour(new Color(118, 118, 118));
        r.addColour(new Color(119, 119, 118));
        r.addColour(new Color(120, 120, 118));
        r.addColour(new Color(121, 120, 119));
        r.addColour(new Color(122, 121, 119));
        r.addColour(new Color(123, 122, 119));
        r.addColour(new Color(123, 123, 120));
        // Index 128: a position of 0.5 gives floor(256 × 0.5) = 128 and returns this entry.
        r.addColour(new Color(124, 123, 120));
        r.addColour(new Color(125, 124, 120));
        r.addColour(new Color(126, 125, 120));
        r.addColour(new Color(127, 126, 120));
        r.addColour(new Color(128, 126, 120));
        r.addColour(new Color(129, 127, 120));
        r.addColour(new Color(130, 128, 120));
        r.addColour(new Color(131, 129, 120));
        r.addColour(new Color(132, 129, 120));
        r.addColour(new Color(133, 130, 120));
        r.addColour(new Color(134, 131, 120));
        r.addColour(new Color(135, 132, 120));
        r.addColour(new Color(136, 133, 120));
        r.addColour(new Color(137, 133, 120));
        r.addColour(new Color(138, 134, 120));
        r.addColour(new Color(139, 135, 120));
        r.addColour(new Color(140, 136, 120));
        r.addColour(new Color(141, 136, 120));
        r.addColour(new Color(142, 137, 120));
        r.addColour(new Color(143, 138, 120));
        r.addColour(new Color(144, 139, 120));
        r.addColour(new Color(145, 140, 120));
        r.addColour(new Color(146, 140, 120));
        r.addColour(new Color(147, 141, 120));
        r.addColour(new Color(148, 142, 120));
        r.addColour(new Color(149, 143, 120));
        r.addColour(new Color(150, 143, 119));
        r.addColour(new Color(151, 144, 119));
        r.addColour(new Color(152, 145, 119));
        r.addColour(new Color(153, 146, 119));
        r.addColour(new Color(154, 147, 119));
        r.addColour(new Color(155, 147, 119));
        r.addColour(new Color(156, 148, 119));
        r.addColour(new Color(157, 149, 119));
        r.addColour(new Color(158, 150, 118));
        r.addColour(new Color(159, 151, 118));
        r.addColour(new Color(160, 152, 118));
        r.addColour(new Color(161, 152, 118));
        r.addColour(new Color(162, 153, 118));
        r.addColour(new Color(163, 154, 117));
        r.addColour(new Color(164, 155, 117));
        r.addColour(new Color(165, 156, 117));
        r.addColour(new Color(166, 156, 117));
        r.addColour(new Color(167, 157, 117));
        r.addColour(new Color(168, 158, 116));
        r.addColour(new Color(169, 159, 116));
        r.addColour(new Color(170, 160, 116));
        r.addColour(new Color(171, 161, 116));
        r.addColour(new Color(172, 161, 115));
        r.addColour(new Color(173, 162, 115));
        r.addColour(new Color(174, 163, 115));
        r.addColour(new Color(175, 164, 115));
        r.addColour(new Color(176, 165, 114));
        r.addColour(new Color(177, 166, 114));
        r.addColour(new Color(178, 166, 114));
        r.addColour(new Color(180, 167, 113));
        r.addColour(new Color(181, 168, 113));
        r.addColour(new Color(182, 169, 113));
        r.addColour(new Color(183, 170, 112));
        r.addColour(new Color(184, 171, 112));
        r.addColour(new Color(185, 171, 112));
        r.addColour(new Color(186, 172, 111));
        r.addColour(new Color(187, 173, 111));
        r.addColour(new Color(188, 174, 110));
        r.addColour(new Color(189, 175, 110));
        r.addColour(new Color(190, 176, 110));
        r.addColour(new Color(191, 177, 109));
        r.addColour(new Color(192, 177, 109));
        r.addColour(new Color(193, 178, 108));
        r.addColour(new Color(194, 179, 108));
        r.addColour(new Color(195, 180, 108));
        r.addColour(new Color(197, 181, 107));
        r.addColour(new Color(198, 182, 107));
        r.addColour(new Color(199, 183, 106));
        r.addColour(new Color(200, 184, 106));
        r.addColour(new Color(201, 184, 105));
        r.addColour(new Color(202, 185, 105));
        r.addColour(new Color(203, 186, 104));
        r.addColour(new Color(204, 187, 104));
        r.addColour(new Color(205, 188, 103));
        r.addColour(new Color(206, 189, 103));
        r.addColour(new Color(208, 190, 102));
        r.addColour(new Color(209, 191, 102));
        r.addColour(new Color(210, 192, 101));
        r.addColour(new Color(211, 192, 101));
        r.addColour(new Color(212, 193, 100));
        r.addColour(new Color(213, 194, 99));
        r.addColour(new Color(214, 195, 99));
        r.addColour(new Color(215, 196, 98));
        r.addColour(new Color(216, 197, 97));
        r.addColour(new Color(217, 198, 97));
        r.addColour(new Color(219, 199, 96));
        r.addColour(new Color(220, 200, 96));
        r.addColour(new Color(221, 201, 95));
        r.addColour(new Color(222, 202, 94));
        r.addColour(new Color(223, 203, 93));
        r.addColour(new Color(224, 203, 93));
        r.addColour(new Color(225, 204, 92));
        r.addColour(new Color(227, 205, 91));
        r.addColour(new Color(228, 206, 91));
        r.addColour(new Color(229, 207, 90));
        r.addColour(new Color(230, 208, 89));
        r.addColour(new Color(231, 209, 88));
        r.addColour(new Color(232, 210, 87));
        r.addColour(new Color(233, 211, 86));
        r.addColour(new Color(235, 212, 86));
        r.addColour(new Color(236, 213, 85));
        r.addColour(new Color(237, 214, 84));
        r.addColour(new Color(238, 215, 83));
        r.addColour(new Color(239, 216, 82));
        r.addColour(new Color(240, 217, 81));
        r.addColour(new Color(241, 218, 80));
        r.addColour(new Color(243, 219, 79));
        r.addColour(new Color(244, 220, 78));
        r.addColour(new Color(245, 221, 77));
        r.addColour(new Color(246, 222, 76));
        r.addColour(new Color(247, 223, 75));
        r.addColour(new Color(249, 224, 73));
        r.addColour(new Color(250, 224, 72));
        r.addColour(new Color(251, 225, 71));
        r.addColour(new Color(252, 226, 70));
        r.addColour(new Color(253, 227, 69));
        r.addColour(new Color(255, 228, 67));
        r.addColour(new Color(255, 229, 66));
        r.addColour(new Color(255, 230, 66));
        r.addColour(new Color(255, 231, 67));
        r.addColour(new Color(255, 232, 68));
        // The final entry, index 255, is returned for positions from 255/256 up to 1.0, the last
        // of these through the clamp in getColourAt.
        r.addColour(new Color(255, 233, 69));

        // Each call builds and fills a new ramp, so changes a caller makes through addColour,
        // clear or the returned list affect only that instance and not later calls.
        return r;
    }

}
