/*
 * Holds the file paths of the SVG report templates as public mutable statics, each relative to the
 * working directory, since a relative java.io path resolves there.
 */
package com.solmerix.core.borehole;

public final class TemplatePaths {
  public static String bhTemplate = "./templates/AGS_4_BH.svg";
  public static String bhCombinedTemplate = "./templates/AGS_4_BH_COMBINED.svg";
  public static String dpTemplate = "./templates/AGS_4_DP.svg";
  public static String photoTemplate = "./templates/AGS_4_PHOTO.svg";
  public static String multiPhotoTemplate = "./templates/AGS_4_MULTI-PHOTO.svg";
  public static String supplementary4Template = "./templates/AGS_4_SUPPLEMENTARY.svg";
  public static String supplementary3Template = "./templates/AGS_3_SUPPLEMENTARY.svg";
  public static String bh3Template = "./templates/AGS_3_BH.svg";
  public static String bh3CombinedTemplate = "./templates/AGS_3_BH_COMBINED.svg";
  public static String dp3Template = "./templates/AGS_3_DP.svg";
  public static String keyTemplate = "./templates/key_plain.svg";
  public static String crossSectionTemplate = "./templates/AGS_4_CROSS_SECTION.svg";

  /**
   * Sets the file paths for the svg templates to ./templates/whatever.svg
   */
  public static void resolveTemplatePaths() {

    // Any field that other code has reassigned goes back to ./templates/ plus its fixed file name
    // when this runs. Each name matches the field's initial value, so calling it on an untouched
    // class changes nothing.
    final String path = "./templates/";

    bhTemplate = path + "AGS_4_BH.svg";
    bhCombinedTemplate = path + "AGS_4_BH_COMBINED.svg";
    dpTemplate = path + "AGS_4_DP.svg";
    photoTemplate = path + "AGS_4_PHOTO.svg";
    multiPhotoTemplate = path + "AGS_4_MULTI-PHOTO.svg";
    supplementary4Template = path + "AGS_4_SUPPLEMENTARY.svg";
    supplementary3Template = path + "AGS_3_SUPPLEMENTARY.svg";
    bh3Template = path + "AGS_3_BH.svg";
    bh3CombinedTemplate = path + "AGS_3_BH_COMBINED.svg";
    dp3Template = path + "AGS_3_DP.svg";
    keyTemplate = path + "key_plain.svg";
    crossSectionTemplate = path + "AGS_4_CROSS_SECTION.svg";

  }
}
