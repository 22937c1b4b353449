/*
 * Command-line entry point that starts a named widget or, with no arguments, prints the widgets it
 * knows. main and call both go to broker. broker first fills the static widgets map with two
 * definitions and then either reports or invokes. invoke picks the widget from the first argument
 * and constructs it, and that constructor carries out the widget's work.
 */
package ogms.uicomponents.widgets;

import java.io.File;
import java.util.HashMap;

import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;

/**
 * This is a broker that takes a parameter for the running of a widget.
 * 
 *
 */
public class OmniholeWidgetBroker {

    private static HashMap<String, WidgetDefinition> widgets = new HashMap<String, WidgetDefinition>();

    public static void main(String[] args){
        
        broker(args);
        
    }
    
    /**
     * For bringing in from command line
     * 
     * @param args
     */
    public static void call(String[] args){

        broker(args);
        
    }

    /**
     * Main function which should be called
     * 
     * @param args
     */
    public static void broker(String[] args){
        // Runs on every call; put replaces the same two keys, so repeated calls do not grow the
        // map.
        initWidgetList();
        
        if (args == null || args.length == 0){
            // print the list of available widgets
            report(null);
        }else {
            invoke(args);
        }
    }
    
    @SuppressWarnings("static-access")
    private static void invoke(String[] args){
    	
        // first argument is the widget name 
        String widgetName = args[0].toUpperCase().trim();
        
        if (widgetName.equalsIgnoreCase("GV_GOCAD_OMNIHOLE")) {
        
        	System.out.println("Starting GV_GOCAD_OMNIHOLE widget");
        	
            WidgetDefinition wDef = widgets.get(widgetName);
            
            // The whole argument array, widget name included, is passed on.
            new GVGOCADOmniholeWidget(wDef, args);
   	    	         
        }
        else if (widgetName.equalsIgnoreCase("BOREHOLE")) {
            System.out.println("Starting Omnihole Wizard widget");
            WidgetDefinition wDef = widgets.get(widgetName);
            // This widget receives only its definition, not the arguments.
            new VulcanBoreholeWidget(wDef);
        }
    }
    
    private static void initWidgetList(){
        // load widget definitions
        WidgetDefinition omniholeWidget = new WidgetDefinition();
        omniholeWidget.setDescription("GOCAD Well Importer");
        omniholeWidget.addParameter("OUTPUT_FOLDER", "Output data folder");
        widgets.put("GV_GOCAD_OMNIHOLE", omniholeWidget);

        
        WidgetDefinition boreholeWidget = new WidgetDefinition();
        boreholeWidget.setDescription("Omnihole Borehole wizard");
        widgets.put("BOREHOLE", boreholeWidget);
    }
    
    /**
     * Report on the widgets currently available
     * @param f
     */
    private static void report(File f){
        
        String nl = System.getProperty("line.separator");
        
        StringBuffer report = new StringBuffer();
        
        // for each of the widgets enter text
        for(String key : widgets.keySet()){
            
            WidgetDefinition wDef = widgets.get(key);
            
            report.append("WIDGET: "+key+" - "+wDef.getDescription()+nl);
            
            int paramNo = 1;
            
            String paramUsageStr = "";
            
            for(AuxiliaryAttribute param : wDef.getParameters()){
                
                report.append("PARAM "+paramNo+": "+nl);
                
                // A widget with one parameter gets one PARAM 1 line and a usage suffix of [PARAM 1
                // = name], using that parameter's name. BOREHOLE has no parameters, so its usage
                // ends after [path to log file].
                paramUsageStr = paramUsageStr + "[PARAM "+paramNo+" = "+param.getName()+"] ";
                
                paramNo++;
                
            }
            
            report.append("USAGE: "+key+" [path to log file] "+paramUsageStr+nl);
            
            report.append(nl+nl);
 
        }
        
        if (f == null){
            // print to system
            System.out.println(report.toString());
        }
    }
}
