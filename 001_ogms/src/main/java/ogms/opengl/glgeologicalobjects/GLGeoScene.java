/*
 * Keeps the 3D geological scene's named view configurations in static state, shared by every
 * instance, and applies or captures them. saveConfig reads the camera, lights, Z scale,
 * background, window layers and clipping planes into comma-separated auxiliary attributes of a new
 * configuration and stores it by name. loadConfig looks a name up in that map and replays those
 * attributes on a background thread, reporting progress through the layer control's scene manager.
 * setConfigs fills the map and then loads the configuration given last. order rearranges scene
 * groups so layer models follow their session model's layer order and top-level groups follow the
 * layer control's order.
 */
package ogms.opengl.glgeologicalobjects;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import ogms.context.SessionWorkspace;
import ogms.opengl.glgeologicalobjects.boreholes.GLBoreholeDataset;
import ogms.opengl.glgeologicalobjects.csm.GLAnnotationLayer;
import ogms.opengl.glgeologicalobjects.layermodel.GLLayer;
import ogms.opengl.glgeologicalobjects.layermodel.GLLayerModel;
import ogms.opengl.light.Light;
import ogms.opengl.scene.GLGroup;
import ogms.opengl.scene.GLSceneBuilder;
import ogms.opengl.scene.Scene;
import ogms.opengl.scene.menu.components.ClippingPlaneController;
import ogms.opengl.scene.menu.panels.ClippingControl;
import ogms.opengl.scene.menu.panels.ConfigurationSelector;
import ogms.opengl.scene.menu.panels.LayerControl3D;
import ogms.opengl.shapes.GLVertex;
import ogms.opengl.shapes.quad.ClippingPlane;

import uk.ac.draviren.squirrel.api.annotations.AnnotationCollection;
import uk.ac.draviren.squirrel.api.model.LayerModel;
import uk.ac.draviren.squirrel.api.model.Model;
import uk.ac.draviren.squirrel.api.model.ModelLayer;
import uk.ac.draviren.squirrel.api.session.Layerable;
import uk.ac.draviren.squirrel.api.session.Layerable3D;
import uk.ac.draviren.squirrel.api.session.ThreeDeeWindowConfiguration;
import uk.ac.draviren.squirrel.api.session.WindowLayer;

/**
 * A subsection of the JOGL scene object. Used for storage of 3D geological
 * information.
 */
public class GLGeoScene extends GLSceneBuilder {

  /**
   * Configurations keyed by name, created lazily by setConfigs, getConfigs and saveConfig and
   * replaced by clearConfigs; a later put under the same name replaces the earlier entry.
   */
  private static HashMap<String, ThreeDeeWindowConfiguration> configs;
  /**
   * Last configuration passed to setCurrentConfig; loadConfig sets it only after all of its steps
   * have run.
   */
  private static ThreeDeeWindowConfiguration currentConfig;
  /**
   * Null until setModelDirectory is called; while null, getCurrentProjectArea falls back to the
   * session project directory.
   */
  private static String modelDirectory = null;

  public GLGeoScene(Scene s) {
    super(s);
  }

  /**
   * Reorders in two passes. First, each layer model group whose name matches a LayerModel in the
   * session has its first N child slots overwritten with its layers in reverse model order, N
   * being the number of model layers matched by name. Second, the scene's top-level group list is
   * overwritten slot by slot with the layer control's order.
   */
  @Override
  public synchronized void order() {
    ArrayList<GLGroup> sceneGroups = new ArrayList<GLGroup>();
    ArrayList<GLGroup> newSceneGroups = new ArrayList<GLGroup>();
    ArrayList<GLLayerModel> layerModels = new ArrayList<GLLayerModel>();

    // Scans a copy of the top-level groups; only GLLayerModel entries take part in the first pass.
    sceneGroups.addAll(getInstance().getGroups());
    for (GLGroup glGroup : sceneGroups) {
      if (glGroup instanceof GLLayerModel) {
        layerModels.add((GLLayerModel) glGroup);
      }
    }
    for (GLLayerModel layerModel : layerModels) {
      // Stays null when no session model has this group's name, and such a layer model is skipped.
      List<ModelLayer> modelOrder = null;
      List<Model> models = SessionWorkspace.getModels();
      if (models != null) {
        for (Model model : SessionWorkspace.getModels()) {
          if (model instanceof LayerModel && model.getName().equals(layerModel.getName())) {
            modelOrder = ((LayerModel) model).getLayers();
            break;
          }
        }
        if (modelOrder == null) {
          continue;
        }
        ArrayList<GLLayer> layers = new ArrayList<GLLayer>();
        for (ModelLayer modelLayer : modelOrder) {
          String layername = modelLayer.getName();
          // only the first layer with a matching name is taken
          for (GLGroup g : layerModel.getGroups()) {
            GLLayer layer = (GLLayer) g;
            if (layer.getName().equals(layername)) {
              layers.add(layer);
              break;
            }
          }
        }
        // The scene group receives the model's layers in reverse; e.g. model layers A, B, C become
        // children C, B, A.
        Collections.reverse(layers);
        // Locks the layer model while its child slots are overwritten, so other code synchronized
        // on it does not see a half-written order.
        synchronized (layerModel) {
          for (int i = 0; i < layers.size(); i++) {
            GLGroup g = layers.get(i);
            // set replaces in place rather than inserting, so the child list keeps its size.
            layerModel.getGroups().set(i, g);
          }
        }
      }
    }
    // Second pass: the layer control's order is written over the scene's top-level groups from
    // index 0.
    ArrayList<GLGroup> lcpOrder = LayerControl3D.getInstance().getSceneManager().getOrder();

    newSceneGroups.addAll(lcpOrder);
    for (int i = 0; i < newSceneGroups.size(); i++) {
      GLGroup g = newSceneGroups.get(i);
      getInstance().getGroups().set(i, g);
    }
  }

  /**
   * Adds or replaces each given configuration by name and makes each one current in turn, so the
   * last in the list ends up current and is loaded asynchronously; then the configuration selector
   * is refreshed. Entries already in the map but absent from the list are kept.
   */
  public static void setConfigs(List<ThreeDeeWindowConfiguration> threeDeeWindows) {
    if (configs == null) {
      configs = new HashMap<String, ThreeDeeWindowConfiguration>();
    }
    for (ThreeDeeWindowConfiguration threeDeeWindowConfiguration : threeDeeWindows) {
      setCurrentConfig(threeDeeWindowConfiguration);
      configs.put(threeDeeWindowConfiguration.getName(), threeDeeWindowConfiguration);
    }
    loadConfig(getCurrentConfig().getName());
    ConfigurationSelector.getInstance().refresh();
  }

  /**
   * Returns a new list in the HashMap's iteration order, which is not the order of insertion; an
   * empty list when nothing is stored.
   */
  public static List<ThreeDeeWindowConfiguration> getConfigs() {
    List<ThreeDeeWindowConfiguration> l = new ArrayList<ThreeDeeWindowConfiguration>();
    if (configs == null)
      configs = new HashMap<String, ThreeDeeWindowConfiguration>();
    for (String key : configs.keySet()) {
      l.add(configs.get(key));
    }
    return l;
  }

  public static List<String> getConfigNames() {
    return new ArrayList<String>(configs.keySet());
  }

  /**
   * Applies the named configuration on a new thread and returns at once, so the scene may not have
   * changed yet when this returns. Steps run in order: background, lights, datasets, camera,
   * clipping planes, Z scale, each followed by a progress-bar update. An unknown name ends the
   * thread with no change. Each attribute is a comma-separated list read by position.
   */
  public static void loadConfig(final String name) {
    Thread thread = new Thread(new Runnable() {

      @Override
      public void run() {
        ThreeDeeWindowConfiguration config = configs.get(name);
        if (config == null) {
          return;
        }
        LayerControl3D.getInstance().getSceneManager().updateProgressBar(0, "Loading Config");

        // background color
        String background = config.getAuxiliaryAttributes().getAttributeValue("background");
        if (background != null && !background.isEmpty()) {
          // Expects red, green and blue as floats, e.g. "0.1,0.2,0.3"; alpha is always set to 1.
          String[] bgValues = background.split(",");
          LayerControl3D.getInstance().getSceneManager()
              .setBackgroundColor3D(Float.parseFloat(bgValues[0]), Float.parseFloat(bgValues[1]), Float.parseFloat(bgValues[2]),
                  1);
        }
        LayerControl3D.getInstance().getSceneManager().updateProgressBar(10, "Background Painted...");

        // Reads attributes light0 to light5; each value is x,y,z,ambient,specular, e.g.
        // "0,10,5,0.2,0.8".
        for (int i = 0; i < 6; i++) {
          // light position
          String lightValue = config.getAuxiliaryAttributes().getAttributeValue("light" + i);
          if (lightValue != null && !lightValue.isEmpty()) {
            String[] lInfo = lightValue.split(",");
            Light existingLight = getInstance().getLight().get(i);
            // A light already held at index i is updated in place; otherwise a new light is built
            // and added.
            if (existingLight != null) {
              existingLight.setLightPos(Float.parseFloat(lInfo[0]), Float.parseFloat(lInfo[1]), Float.parseFloat(lInfo[2]));
              existingLight.setAmbientPower(Float.parseFloat(lInfo[3]));
              existingLight.setSpecularPower(Float.parseFloat(lInfo[4]));
            } else {
              Light light = new Light(Float.parseFloat(lInfo[0]), Float.parseFloat(lInfo[1]), Float.parseFloat(lInfo[2]));
              light.setAmbientPower(Float.parseFloat(lInfo[3]));
              light.setSpecularPower(Float.parseFloat(lInfo[4]));
              getInstance().addLight(light);
            }
          }
        }
        LayerControl3D.getInstance().getSceneManager().updateProgressBar(20, "Lighting Positioned");

        // datasets used
        String datasets = config.getAuxiliaryAttributes().getAttributeValue("datasets");
        if (datasets != null && !datasets.isEmpty()) {
          // Entries come in groups of four, type, name, visible, transparency, as saveConfig
          // writes them; e.g. "2,Wells.SURVEY.DEPTH,true,30" is one entry.
          String[] datasetValues = datasets.split(",");
          for (int i = 0; i < datasetValues.length; i += 4) {
            String type = datasetValues[i];
            String layerName = datasetValues[i + 1];
            String table = null;
            String field = null;
            int layerType = Integer.valueOf(type);
            String[] nameParts = layerName.split("\\.");
            // A name with three or more dot-separated parts that matches no session layerable is
            // read as layer.table.field: "Wells.SURVEY.DEPTH" gives layer "Wells", table "SURVEY",
            // field "DEPTH", and "a.b.c.d" gives layer "a.b". A dotted name that does match a
            // layerable is used whole.
            if (nameParts.length >= 3 && !hasLayerable(layerType, layerName)) {
              int fieldDot = layerName.lastIndexOf('.');
              int tableDot = layerName.lastIndexOf('.', fieldDot - 1);
              field = layerName.substring(fieldDot + 1);
              table = layerName.substring(tableDot + 1, fieldDot);
              layerName = layerName.substring(0, tableDot);
            }
            Layerable3D layerable = null;
            // Matching ignores case; when several candidates match, the last one wins, and no
            // match leaves layerable null.
            for (Layerable3D candidate : SessionWorkspace.getLayerable3DObjects()) {
              if (candidate.getLayerType() == layerType && candidate.getLayerLabel().equalsIgnoreCase(layerName)) {
                layerable = candidate;
              }
            }
            WindowLayer3D wl;
            // A layer already held by the scene manager is reused and only its visibility and
            // transparency change; otherwise a borehole layer is defined when a table and field
            // were split off, and a plain one when not.
            if (!LayerControl3D.getInstance().getSceneManager().containsLayer(layerName)) {
              if (table != null && field != null) {
                wl = LayerControl3D.getInstance().getSceneManager().defineNewBoreholeWindowLayer3D(layerable, table, field);
              } else {
                wl = LayerControl3D.getInstance().getSceneManager().defineNewWindowLayer3D(layerable);
              }
              LayerControl3D.getInstance().getSceneManager().addLayer(wl);
            } else {
              wl = LayerControl3D.getInstance().getSceneManager().getLayerByName(layerName);
            }
            wl.setVisible(Boolean.parseBoolean(datasetValues[i + 2]));
            wl.setTransparency(Integer.parseInt(datasetValues[i + 3]));
          }
        }
        LayerControl3D.getInstance().getSceneManager().updateProgressBar(40, "Datasets in production...");

        // zoom
        String zoom = config.getAuxiliaryAttributes().getAttributeValue("zoom");
        // zoom is one float; pivot and translate are x,y,z, and rotate gives the angles about x, y
        // and z in that order.
        if (zoom != null && !zoom.isEmpty()) {
          getCamera().t.setZoom(Float.parseFloat(zoom));
        }
        // pivotxyz
        String pivotXYZ = config.getAuxiliaryAttributes().getAttributeValue("pivot");
        if (pivotXYZ != null && !pivotXYZ.isEmpty()) {
          String[] pivotValues = pivotXYZ.split(",");
          getCamera().t.setPivot(Float.parseFloat(pivotValues[0]), Float.parseFloat(pivotValues[1]),
              Float.parseFloat(pivotValues[2]));
        }
        // rotatexyz
        String rotationXYZ = config.getAuxiliaryAttributes().getAttributeValue("rotate");
        if (rotationXYZ != null && !rotationXYZ.isEmpty()) {
          String[] rotateValues = rotationXYZ.split(",");
          getCamera().rx.setAngle(Float.parseFloat(rotateValues[0]));
          getCamera().ry.setAngle(Float.parseFloat(rotateValues[1]));
          getCamera().rz.setAngle(Float.parseFloat(rotateValues[2]));
        }
        // translatexyz
        String translateXYZ = config.getAuxiliaryAttributes().getAttributeValue("translate");
        if (translateXYZ != null && !translateXYZ.isEmpty()) {
          String[] translateValues = translateXYZ.split(",");
          getCamera().t.setXYZ(Float.parseFloat(translateValues[0]), Float.parseFloat(translateValues[1]),
              Float.parseFloat(translateValues[2]));
        }
        LayerControl3D.getInstance().getSceneManager().updateProgressBar(50, "Camera Swung..");
        // clipping planes
        ClippingControl.getInstance().removeAll();
        String p = config.getAuxiliaryAttributes().getAttributeValue("plane0");

        // Planes are read only when plane0 is present, after a three-second pause. plane0 to
        // plane4 are then read in order.
        if (p != null && !p.isEmpty()) {
          try {
            Thread.sleep(3000);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
          for (int i = 0; i < 5; i++) {
            // clipping plane position, rotation and slice
            p = config.getAuxiliaryAttributes().getAttributeValue("plane" + i);
            if (p != null && !p.isEmpty()) {
              String[] pInfo = p.split(",");

              // Each plane value is x,y,angle,rotation,clipping,slice,thickness; the fourth value
              // is offset by 90, so a stored 0 becomes 90. Thickness is read only when slice is
              // true.
              ClippingPlane cp = new ClippingPlane(new GLVertex(Float.parseFloat(pInfo[0]), Float.parseFloat(pInfo[1])),
                  Float.parseFloat(pInfo[2]), 90 + Float.parseFloat(pInfo[3]));
              cp.setClipping(Boolean.parseBoolean(pInfo[4]));
              // Slider ranges are taken from the scene's X and Y extents at this moment.
              cp.setSliders(getInstance().getMinX(), getInstance().getMaxX(), getInstance().getMinY(), getInstance().getMaxY());
              cp.setDrawOutline(true);
              if (Boolean.parseBoolean(pInfo[5])) {
                cp.setSlice(true);
                cp.setThickness(Float.parseFloat(pInfo[6]));
              }
              getInstance().addNode(cp);
              ClippingControl.getInstance().add(new ClippingPlaneController(cp));
            }
          }
        }

        LayerControl3D.getInstance().getSceneManager().updateProgressBar(80, "Clipping Applied...");

        String scaleZ = config.getAuxiliaryAttributes().getAttributeValue("scaleZ");
        if (scaleZ != null && !scaleZ.isEmpty()) {
          float val = Float.parseFloat(scaleZ);
          LayerControl3D.getInstance().getSceneManager().setScaleZ(val, true);
        }
        LayerControl3D.getInstance().getSceneManager().updateProgressBar(95, "Scaling run...");

        LayerControl3D.getInstance().getSceneManager().updateProgressBar(100, "Configuration Loaded");
        // Set last, so getCurrentConfig keeps returning the previous configuration while loading
        // runs.
        setCurrentConfig(config);
      }

    });
    thread.start();
  }

  /**
   * Captures the present scene into a new configuration stored under name, replacing any earlier
   * entry with that name; the current configuration is not changed. Camera, light, background and
   * plane strings come from those objects' getters and toString.
   */
  public static void saveConfig(String name) {
    ThreeDeeWindowConfiguration config = new ThreeDeeWindowConfiguration();
    config.setName(name);

    String zoom = (Float.toString(getCamera().t.getZoom()));
    String pivotXYZ = getCamera().t.getPivotString();
    String rotationXYZ = getCamera().getRotateString();
    String translateXYZ = getCamera().t.getTranslateString();

    config.getAuxiliaryAttributes().setAuxiliaryAttribute("zoom", zoom);
    config.getAuxiliaryAttributes().setAuxiliaryAttribute("pivot", pivotXYZ);
    config.getAuxiliaryAttributes().setAuxiliaryAttribute("rotate", rotationXYZ);
    config.getAuxiliaryAttributes().setAuxiliaryAttribute("translate", translateXYZ);

    // One attribute per scene light, numbered from light0.
    for (int i = 0; i < getInstance().getLight().size(); i++) {
      Light l = getInstance().getLight().get(i);
      config.getAuxiliaryAttributes().setAuxiliaryAttribute("light" + i, l.toString());
    }

    String scaleZ = Float.toString(getInstance().getScaleZ());
    config.getAuxiliaryAttributes().setAuxiliaryAttribute("scaleZ", scaleZ);

    String background = getInstance().getBackground().toString();
    config.getAuxiliaryAttributes().setAuxiliaryAttribute("background", background);

    String datasets = "";
    for (WindowLayer wl : LayerControl3D.getInstance().getSceneManager().getLayers()) {
      // Borehole layers append table and field to the name with dots, so each layer still yields
      // four comma-separated values, e.g. "3,Wells.SURVEY.DEPTH,true,0,".
      if (wl.getLayer() instanceof GLBoreholeDataset) {
        datasets += wl.getType() + "," + wl.getName() + "." + ((GLBoreholeDataset) wl.getLayer()).getCurrentTableName() + "."
            + ((GLBoreholeDataset) wl.getLayer()).getCurrentFieldName() + "," + wl.isVisible() + "," + wl.getTransparency()
            + ",";
      } else {
        datasets += wl.getType() + "," + wl.getName() + "," + wl.isVisible() + "," + wl.getTransparency() + ",";
      }
    }
    // The datasets attribute is set only when at least one layer was listed.
    if (!datasets.equals("")) {
      datasets.substring(0, datasets.length() - 2);
      config.getAuxiliaryAttributes().setAuxiliaryAttribute("datasets", datasets);
    }
    // One attribute per scene clipping plane, numbered from plane0; loadConfig reads planes only
    // when plane0 is set.
    for (int i = 0; i < getInstance().getPlanes().size(); i++) {
      ClippingPlane cp = getInstance().getPlanes().get(i);
      config.getAuxiliaryAttributes().setAuxiliaryAttribute("plane" + i, cp.toString());
    }
    if (configs == null) {
      configs = new HashMap<String, ThreeDeeWindowConfiguration>();
    }
    configs.put(name, config);
  }

  /**
   * Never returns null: with no current configuration a new empty one is returned, and it is not
   * stored.
   */
  public static ThreeDeeWindowConfiguration getCurrentConfig() {
    if (currentConfig != null) {
      return currentConfig;
    }
    return new ThreeDeeWindowConfiguration();
  }

  public static void setCurrentConfig(ThreeDeeWindowConfiguration currentConfig) {
    GLGeoScene.currentConfig = currentConfig;
  }

  /**
   * Acts only when a scene instance exists, then calls closePanels before clear3D.
   */
  @Deprecated
  public static void clear() {
    if (getInstance() != null) {
      closePanels();
      getInstance().clear3D();
    }
  }

  private static void closePanels() {
  }

  /**
   * A model directory, when set, takes precedence over the session's project directory, for
   * example "/proj" and "m1" give "/proj/MODELS/m1".
   */
  public static File getCurrentProjectArea(String modelName) {
    if (getModelDirectory() != null) {
      return new File(getModelDirectory() + File.separator + "MODELS" + File.separator + modelName);
    }
    return new File(SessionWorkspace.getCurrentProjectDirectory().toString() + File.separator + "MODELS" + File.separator + modelName);
  }

  public static String getModelDirectory() {
    return modelDirectory;
  }

  public static void setModelDirectory(String modelDirectory) {
    GLGeoScene.modelDirectory = modelDirectory;
  }

  /**
   * Refreshes each top-level annotation layer whose data object equals the given collection;
   * nested groups are not searched.
   */
  public static void updateAnnotations(AnnotationCollection al) {
    for (GLGroup g : getInstance().getGroups()) {
      if (g instanceof GLAnnotationLayer) {
        if (((GLAnnotationLayer) g).getDataObject().equals(al)) {
          ((GLAnnotationLayer) g).updateAnnotations();
        }
      }
    }
  }

  /**
   * Only top-level groups are visited: borehole datasets rotate their labels, annotation layers
   * their annotations, and other groups are left alone.
   */
  @Override
  public void rotateAllLabels() {
    for (GLGroup g : getInstance().getGroups()) {
      if (g instanceof GLBoreholeDataset) {
        ((GLBoreholeDataset) g).rotateLabels();
      } else if (g instanceof GLAnnotationLayer) {
        ((GLAnnotationLayer) g).rotateAnnotations();
      }
    }
  }

  /**
   * Wraps the object in a visible window layer with transparency 0 and adds it to the scene
   * manager; with a null layerable, neither layer nor type is set.
   */
  private static void addLayer(GLGeologicalObject o, Layerable layer, int type) {
    WindowLayer3D wl = new WindowLayer3D();
    if (layer != null) {
      wl.setLayer(layer);
      wl.setType(type);
    }
    wl.setDrawableObject(o);
    wl.setVisible(true);
    wl.setTransparency(0);
    LayerControl3D.getInstance().getSceneManager().addLayer(wl);
  }

  /**
   * Same case-insensitive type-and-label test as loadConfig's lookup, returning true at the first
   * match.
   */
  private static boolean hasLayerable(int layerType, String name) {
    for (Layerable3D candidate : SessionWorkspace.getLayerable3DObjects()) {
      if (candidate.getLayerType() == layerType && candidate.getLayerLabel().equalsIgnoreCase(name)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Replaces the map with an empty one; the current configuration is left as it was.
   */
  public static void clearConfigs() {
    configs = new HashMap<String, ThreeDeeWindowConfiguration>();
  }
}
