package uk.ac.draviren.squirrel.api.porcupine;

/**
 * A named paper size for printed logs, with width and height in centimetres (portrait).
 */
public class PageSize {

  private final String name;
  private final double width;
  private final double height;

  public PageSize(String name, double width, double height) {
    this.name = name;
    this.width = width;
    this.height = height;
  }

  public String getName() {
    return name;
  }

  public double getWidth() {
    return width;
  }

  public double getHeight() {
    return height;
  }

  /** @return The width in pixels, at {@link BoreholeLogHelper#getPixelsPerCM()}. */
  public double getWidthPixels() {
    return width * BoreholeLogHelper.getPixelsPerCM();
  }

  /** @return The height in pixels, at {@link BoreholeLogHelper#getPixelsPerCM()}. */
  public double getHeightPixels() {
    return height * BoreholeLogHelper.getPixelsPerCM();
  }

  /**
   * The name: shown in the page size chooser and written as a template's "pagesize", which
   * {@link Template#setPageSizeByName(String)} reads back.
   */
  public String toString() {
    return name;
  }
}
