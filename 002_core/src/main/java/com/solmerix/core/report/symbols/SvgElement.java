package com.solmerix.core.report.symbols;

/**
 * Implementations return one complete SVG element ending with LINE_SEPARATOR. PatternTile skips a
 * null return.
 */
public interface SvgElement {

  /**
   * Renders this element into its string representation (full SVG code) for the current scene offset.
   * @param xPos The x offset of the element in scene coordinates
   * @param yPos The y offset of the element in scene coords
   * @return the SVG code of the element
   */
  public String render(double xPos, double yPos);
  
}
