package uk.ac.draviren.squirrel.api.porcupine;

import ogms.api.reference.DictionaryManager;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeMarker;

/**
 * Class representing a document, collection of all the information 
 * required to construct the log view
 * 
 * @see Template
 * @see Borehole
 *
 */
public class Document {    
    
    
    /**
     * Null until setDictionaryManager is called.
     */
    private DictionaryManager dictionaryManager;

    /** Being viewed borehole */
    private Borehole borehole;
    
    /** The currently used template */
    private Template template;
    
    /** Indicates whether the template is currently being edited */
    private boolean templateEditMode = false;
    
    /**
     * Keeps track of the dataset from which the Borehole was loaded.
     */
    private BoreholeDataset parentFolder;
    
    /**
     * -1 means no marker depth has been seen yet, and getMaxDepth returns -1 until then.
     */
    private double maxDepth = -1d;
    
    /**
     * Default constructor
     */
    public Document() {
        super();        
    }
    
    /**
     * Sets the dictionary manager of this document
     * @param dicMan
     */
    public void setDictionaryManager(DictionaryManager dicMan) {
        this.dictionaryManager = dicMan;
    }
    
    /**
     * @return The dicManager 
     */
    public DictionaryManager getDictionaryManager() {
        return this.dictionaryManager;
    }
    
    /**
     * @return Returns the borehole.
     */
    public Borehole getBorehole() {
        return borehole;
    }
    /**
     * @param borehole The borehole to set.
     */
    public void setBorehole(Borehole borehole) {
        this.borehole = borehole;
    }
    /**
     * @return Returns the template.
     */
    public Template getTemplate() {
        return template;
    }
    /**
     * @param template The template to set.
     */
    public void setTemplate(Template template) {
        this.template = template;
    }
    
    /**
     * Activates/deactivates the template edit mode.
     */
    public void toggleTemplateEditMode() {
    	// Each call flips the mode, so paired calls restore the original state.
    	this.templateEditMode = !this.templateEditMode;
    }
    
    /**
     * @return boolean indicating if the template is currently being edited.
     */
    public boolean isTemplateEditMode() {
    	return templateEditMode;
    }
    
    /**
     * Fits the document to the page.
     * This is delegated to the template.
     */
    public void fitToPage() {
    	
    	System.out.println("Fitting document to page");
    	
    	// Requires a template to be set; with none, getTemplate() returns null and this call
    	// throws NullPointerException.
    	this.getTemplate().fitToPage();
    }
    
    /**
     * Sets the parent dataset of this Document.
     * This is required in order to link back to the dataset for saving.
     * @param dataset
     */
    public void setParentDataset(BoreholeDataset dataset) {
        this.parentFolder = dataset;
    }
    
    /**
     * Gets the parent dataset of this Document.
     * This is required in order to link back to the dataset for saving.
     * @return The parent dataset for this document.
     */
    public BoreholeDataset getParentDataset() {
        return this.parentFolder;
    }
    
    /**
     * Update the maximum depth in the document.
     * @param log
     */
    public void updateMaxDepth(BoreholeLog log) {
        // A null log or one without markers leaves the maximum unchanged.
        if (log == null || !log.hasMarkers()) {
            return;
        }
        
        for (BoreholeMarker marker : log.getMarkers()) {
            // The maximum only ever grows and is never reset; for example, depths 12.5 and 30
            // leave 30, even if a later log is shallower.
            this.maxDepth = Math.max(this.maxDepth, marker.getDepth());
        }
    }
    
    /**
     * @return current max depth.
     */
    public double getMaxDepth() {
        return this.maxDepth;
    }

}
