package ogms.plugins.objects;

/**
 * This is an abstract class that allows a developer to implement
 * the interface <SimplePluginObject> which allows plugins to communicate
 * with internal objects. This abstract version serves merely to differentiate
 * user interface objects and things like boreholes, etc.
 *
 * The idea is that plugins that want access to borehole or map window
 * functionality retrieve objects that implement <SimplePluginObject>
 * wrappers to the actual objects, and the plugin has only those methods
 * that allow it to, for example, retrive the bounding box.
 */
public abstract class SimpleUserInterfaceObject implements SimplePluginObject {

}
