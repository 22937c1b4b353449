package ogms.plugins.objects;

/**
 * Common base for the simple wrappers around geological objects.
 */
public abstract class SimpleGeologicalObject implements SimplePluginObject {



}
