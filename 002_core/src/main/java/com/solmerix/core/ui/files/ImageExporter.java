/*
 * Holds the display options for one image: file path, scale, aspect, border, label, caption,
 * title, subtitle and several layout flags. It also offers a static resizeImage that shrinks a
 * picture file to at most 1410 pixels on its longest side. The setters turn a null caption, title
 * or subtitle into an empty string. getTitle and getSubtitle trim their text, which lets hasText
 * treat whitespace-only text as absent. The licence flag is not stored; it is asked of
 * LicenceStatus on each call.
 */
package com.solmerix.core.ui.files;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import com.solmerix.core.borehole2.LicenceStatus;

public class ImageExporter
{
  private String filePath = null;
  private boolean keepAspect;
  private double scale;
  private boolean bordered;
  private String label;
  private String caption;
  private boolean visible = true;
  private boolean grayscale = false;
  private boolean compact = false;
  private boolean centered = true;
  private boolean shadowed = false;
  private boolean printable = true;
  private String title = "";
  private String subtitle = "";

  /**
   * Reads the source image, scales it down if needed, and writes it in the format named by the
   * output file's extension. Images already within the limit are rewritten at their original size.
   */
  public static void resizeImage(String inputImagePath, String outputImagePath, int maxQuality)
    throws IOException
  {
    File inputFile = new File(inputImagePath);
    BufferedImage inputImage = ImageIO.read(inputFile);

    int originalWidth = inputImage.getWidth();
    int originalHeight = inputImage.getHeight();

    int maxPixels = 1410;
    float scale = 1.0F;

    int largest = Math.max(originalWidth, originalHeight);

    // The scale shrinks the longest side to 1410. A 2820 x 1880 photo gets 0.5 and becomes 1410 x
    // 940, while a 1000 x 800 image keeps scale 1.
    if (largest > maxPixels) {
      scale = (float) maxPixels / largest;
    }

    int newWidth = Math.round(originalWidth * scale);
    int newHeight = Math.round(originalHeight * scale);

    // A BufferedImage cannot be created with TYPE_CUSTOM, so such sources map to ARGB when their
    // colour model has alpha and to RGB otherwise.
    int imageType = inputImage.getType() != BufferedImage.TYPE_CUSTOM ? inputImage.getType()
      : (inputImage.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
    BufferedImage outputImage = new BufferedImage(newWidth, newHeight, imageType);

    Graphics2D g2d = outputImage.createGraphics();
    // Bilinear interpolation blends neighbouring pixels, which smooths the downscaled result.
    g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
    g2d.drawImage(inputImage, 0, 0, newWidth, newHeight, null);
    g2d.dispose();
    try
    {
      String extension = "";
      // The format is the text after the last dot, lower-cased, so out.JPG is written as jpg. A
      // path without a dot gives an empty format; no writer matches it and an IOException follows.
      int i = outputImagePath.lastIndexOf('.');
      if (i >= 0) {
        extension = outputImagePath.substring(i + 1).toLowerCase();
      }
      boolean success = ImageIO.write(outputImage, extension, new File(outputImagePath));
      if (!success) {
        throw new IOException("No image writer for format \"" + extension + "\"");
      }
    }
    catch (IOException e) {
      System.err.println("Error saving the resized image: " + e.getMessage());
      throw e;
    }
  }

  /**
   * Each value goes through its setter, so null caption, title and subtitle arguments are stored
   * as empty strings.
   */
  public ImageExporter(String file, boolean nvisible, boolean naspect, double nscale, String nlabel, boolean nbordered, String ncaption, String nsubtitle, String ntitle, boolean compact, boolean grayscale, boolean ncentered, boolean nshadowed, boolean printable)
  {
    setFilePath(file);
    setVisible(nvisible);
    setKeepAspect(naspect);
    setScale(nscale);
    setBordered(nbordered);
    setCaption(ncaption);
    setSubtitle(nsubtitle); setTitle(ntitle);
    setCompact(compact);
    setGrayscale(grayscale);
    setLabel(nlabel);
    setCentered(ncentered);
    setShadowed(nshadowed);
    setPrintable(printable);
  }

  public String getFilePath() {
    return this.filePath;
  }

  public void setFilePath(String filePath) {
    this.filePath = filePath;
  }

  public boolean isKeepAspect() {
    return this.keepAspect;
  }

  public void setKeepAspect(boolean keepAspect) {
    this.keepAspect = keepAspect;
  }

  public double getScale() {
    return this.scale;
  }

  public void setScale(double scale) {
    this.scale = scale;
  }

  public String getLabel() {
    return this.label;
  }

  public void setLabel(String latitude) {
    this.label = latitude;
  }

  /** True in a licensed copy, which draws water levels on cross-sections. */
  public boolean isLicensed() {
    return LicenceStatus.isLicensed();
  }

  public boolean isVisible() {
    return this.visible;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public String getCaption() {
    return this.caption;
  }

  public void setCaption(String caption) {
    // Null becomes empty, so after construction getCaption does not return null.
    if (caption == null) {
      caption = "";
    }
    this.caption = caption;
  }

  public String getTitle() {
    // Trimmed on every read; the stored text keeps its surrounding spaces.
    return this.title.trim();
  }

  public void setTitle(String nTitle) {
    if (nTitle == null) {
      nTitle = "";
    }
    this.title = nTitle;
  }

  public String getSubtitle() {
    return this.subtitle.trim();
  }

  public void setSubtitle(String nSubTitle) {
    if (nSubTitle == null) {
      nSubTitle = "";
    }
    this.subtitle = nSubTitle;
  }

  public boolean hasText() {
    // A title and subtitle made only of whitespace count as no text, because both getters trim.
    return (getTitle().length() > 0) || (getSubtitle().length() > 0);
  }

  public boolean isBordered() {
    return this.bordered;
  }

  public void setBordered(boolean bordered) {
    this.bordered = bordered;
  }

  public boolean isCompact() {
    return this.compact;
  }

  public void setCompact(boolean compact) {
    this.compact = compact;
  }

  public boolean isGrayscale() {
    return this.grayscale;
  }

  public void setGrayscale(boolean grayscale) {
    this.grayscale = grayscale;
  }

  public boolean isCentered() {
    return this.centered;
  }

  public void setCentered(boolean centered) {
    this.centered = centered;
  }

  public boolean isShadowed() {
    return this.shadowed;
  }

  public void setShadowed(boolean shadowed) {
    this.shadowed = shadowed;
  }

  public boolean isPrintable() {
    return this.printable;
  }

  public void setPrintable(boolean printable) {
    this.printable = printable;
  }
}
