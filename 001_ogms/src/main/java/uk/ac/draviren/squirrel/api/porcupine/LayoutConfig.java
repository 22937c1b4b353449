package uk.ac.draviren.squirrel.api.porcupine;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes the desired organisation of the layout
 */
public class LayoutConfig {

  // define available page sizes
  private static List<PageSize> pageSizes;

  // define available renderers
  private static List<RendererDefinition> renderers;
  /**
   * Returned by getRendererDefinition whenever a name matches nothing.
   */
  private static RendererDefinition defaultTrackRendererDefinition;

  static {
    initialize();
  }


  /**
   * Initializes the resources for this class
   *
   * @return true if the initialization was OK, else false
   */
  private static boolean initialize() {
    // create default track renderer definition
    defaultTrackRendererDefinition = new RendererDefinition();
    // It is also added to the list, so a lookup by this name returns the same object.
    defaultTrackRendererDefinition.setName("Default Track Renderer");
    defaultTrackRendererDefinition.setType(RendererDefinition.TYPE_TRACK_RENDERER);
    defaultTrackRendererDefinition.setImplementingClassName(
        "uk.ac.draviren.squirrel.api.porcupine.DefaultTrackRenderer");
    defaultTrackRendererDefinition.setMeasurementRequired(true);
    addRendererDefinition(defaultTrackRendererDefinition);

    // all OK
    return true;
  }

  ///////////////////////////////////////////////////////////

  // page sizes

  /**
   * Adds the specified page size to the page sizes collection
   *
   * @param p the page size
   */
  public static void addPageSize(PageSize p) {
    // Null is ignored, so this adder never puts null in the list.
    if (p == null) {
      return;
    }

    // Created on first add; until then getPageSizes returns null.
    if (pageSizes == null) {
      pageSizes = new ArrayList<PageSize>();
    }

    pageSizes.add(p);
  }


  /**
   * Returns true if any page sizes have been defined via the addPageSize method. Otherwise
   * returns false.
   *
   * @return true if any page sizes have been defined
   */
  public static boolean hasPageSizes() {
    if ((pageSizes != null)  && (pageSizes.size() >= 1)) {
      return true;
    }

    return false;
  }


  /**
   * Returns the list of page sizes. If no page sizes have been defined via the addPageSize
   * method, the result will be null. Use the hasPageSizes method to ensure that any page sizes
   * exist and that the result is not null.
   *
   * @return the list of page sizes
   */
  public static List<PageSize> getPageSizes() {
    return pageSizes;
  }


  ///////////////////////////////////////////////////////////

  // renderer definitions


  /**
   * Adds the specified renderer definition to the renderer collection
   *
   * @param r the renderer
   */
  public static void addRendererDefinition(RendererDefinition r) {
    if (r == null) {
      return;
    }

    if (renderers == null) {
      renderers = new ArrayList<RendererDefinition>();
    }

    // Duplicate names are allowed, and lookup returns the first in insertion order.
    renderers.add(r);
  }


  /**
   * Returns true if any renderer definitions have been defined via the addRendererDefinition
   * method. Otherwise returns false.
   *
   * @return true if any renderer definitions have been defined
   */
  public static boolean hasRendererDefinitions() {
    if ((renderers != null)  && (renderers.size() >= 1)) {
      return true;
    }

    return false;
  }


  /**
   * Returns the list of renderer definitions. If no renderer definitions have been defined via
   * the addRendererDefinition method, the result will be null. Use the hasRendererDefinitions
   * method to ensure that the result is not null.
   *
   * @return the list of renderer definitions
   */
  public static List<RendererDefinition> getRendererDefinitions() {
    return renderers;
  }


  /**
   * Returns true if the specified renderer definitions has been defined. Otherwise returns false.
   *
   * @param name the name of the renderer to be found
   * @return true if the renderer is defined
   */
  public static boolean hasRendererDefinition(String name) {
    if (getRendererDefinition(name) != null) {
      return true;
    }

    return false;
  }


  /**
   * Returns the specified renderer definition. If no matching parameter is found, it returns the
   * default track renderer definition.
   *
   * @param name the name of the renderer to be found
   * @return the matching renderer
   */
  public static RendererDefinition getRendererDefinition(String name) {
    if ((name == null) || (getRendererDefinitions() == null)) {
      return null;
    }

    // find the matching renderer definition
    for (RendererDefinition r : getRendererDefinitions()) {
      // Matching ignores case, and null entries and unnamed definitions are skipped.
      if ((r != null) && (r.getName() != null) && (r.getName().equalsIgnoreCase(name))) {
        return r;
      }
    }

    // no matching definition found, return the default track renderer definition
    return getDefaultTrackRendererDefinition();
  }


  /**
   * Returns the default track renderer definition
   *
   * @return      the default track renderer definition
   */
  public static RendererDefinition getDefaultTrackRendererDefinition() {
    // Null until initialize has run.
    return defaultTrackRendererDefinition;
  }


  ///////////////////////////////////////////////////////////

  // factory methods

  /**
   * Creates the specified type of track renderer and sets its data object.
   *
   * @param name the name of the matching renderer definition
   * @param dataObject the data object on which to operate
   *
   * @return            a TrackRenderer instance
   *
   * @throws InstantiationException     if the renderer could not be instantiated
   * @throws IllegalAccessException     if the renderer could not be instantiated
   * @throws ClassNotFoundException     if the renderer could not be instantiated
   */
  public static TrackRenderer createRendererInstance(String name, Object dataObject)
      throws InstantiationException, IllegalAccessException, ClassNotFoundException {
    // An unknown name resolves to the default definition, so its class is created instead.
    RendererDefinition rd = getRendererDefinition(name);

    // The named class must be on the classpath with a public no-argument constructor; a class that
    // is not a TrackRenderer throws ClassCastException here.
    TrackRenderer tr = (TrackRenderer)Class.forName(rd.getImplementingClassName()).newInstance();
    tr.setDataObject(dataObject);

    return tr;
  }


  /**
   * Creates the specified type of track renderer (without setting its data object).
   *
   * @param name the name of the matching renderer definition
   *
   * @return  a TrackRenderer instance
   *
   * @throws InstantiationException     if the renderer could not be instantiated
   * @throws IllegalAccessException     if the renderer could not be instantiated
   * @throws ClassNotFoundException     if the renderer could not be instantiated
   */
  public static TrackRenderer createRendererInstance(String name) throws InstantiationException,
      IllegalAccessException, ClassNotFoundException {
    RendererDefinition rd = getRendererDefinition(name);

    // Same lookup as above, but the caller must set the data object.
    return (TrackRenderer)Class.forName(rd.getImplementingClassName()).newInstance();
  }
}
