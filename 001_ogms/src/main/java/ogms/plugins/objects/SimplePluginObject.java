package ogms.plugins.objects;

/**
 * This is a generic interface that all plugin objects need to
 * implement. For example, the plugin architecture will allow
 * plugins to get access to boreholes on the map window. All those
 * 'internal' objects need to implement the SimplePluginObject.
 *
 */
public interface SimplePluginObject {

    /**
     * Sets the native object the plugin object is an interface for
     * @param o the native object to wrap
     */
    public void setNativeObject(Object o);
}
