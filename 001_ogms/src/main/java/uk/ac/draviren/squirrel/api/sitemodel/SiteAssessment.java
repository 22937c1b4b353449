package uk.ac.draviren.squirrel.api.sitemodel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import uk.ac.draviren.squirrel.api.geometry.PrimitiveShape;
import uk.ac.draviren.squirrel.api.io.Writable;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;

/**
 * Site Assessment.
 * A site assessment is the definition of a Conceptual Site Model
 */
public class SiteAssessment implements Writable { 
 
    /**
     * Created lazily by addPhase or getPhases, so it stays null until one of them runs; hasPhases
     * reads the field directly and does not create it.
     */
    private Set<Phase> phases;
    /**
     * Sources, contaminants, pathways and receptors share this one set. The per-type getters
     * filter it with instanceof, so nothing else needs to stay in step with it.
     */
    private Set<ModelComponent> components;
    private Set<Linkage> linkages;
    /**
     * Created lazily. getCSMPrimitiveShapes can replace null with an empty list without changing
     * what hasPrimitiveShapes reports.
     */
    private List<PrimitiveShape> csmPrimitiveShapes; 
    
    /**
     * Constructor
     */
    private SiteAssessment(){      
 
    }
    /**
     * Factory method which creates an assessment and instantiates its collections
     */
    public static SiteAssessment newInstance(){
        // The constructor is private so every instance comes through here. init() must run before
        // use: the add, remove and clear methods for components and linkages use those sets
        // without a null check.
        SiteAssessment sa = new SiteAssessment();
        sa.init();
        return sa;
    }
    
    /**
     * Only components and linkages are created eagerly; phases and csmPrimitiveShapes are created
     * on first use.
     */
    private void init(){
        this.components = new HashSet<>(); 
        this.linkages = new HashSet<>();   
    }
    
   /**
     * Add a site assessment phase.
     * @param p the phase to add 
     * 
*/
    public void addPhase(Phase p) {
        // A null phase is ignored. Duplicates, as judged by Phase's equals and hashCode, are
        // dropped by the set.
        if (p != null) {
            if (this.phases == null) {
                this.phases = new HashSet<>();
            }
            this.phases.add(p);
        }
    }

    /**
     * Get all phases defined in this site assessment.
     * @return the phases as a set.
     */
    public Set<Phase> getPhases() {
        if (this.phases == null) {
            this.phases = new HashSet<>();
        }
        return this.phases;
    }

    /**
     * Get a phase by name
     * @param p the name of the phase to retrieve
     * @return the phase whose name matches the value specified (case insensitive search) or null of it is not found.
     */
    public Phase getPhase(String p){
        Phase retPhase = null;
        // The match ignores case. If several phases share a name that differs only in case, the
        // one returned depends on HashSet iteration order.
        for (Phase phase : this.getPhases()) {
            if (phase.getName().equalsIgnoreCase(p)){
                retPhase = phase;
                break;
            }
        }
        return retPhase;
    }

    /**
     * Find the first phase (if any) which contains the specified model component reference.
     * @param mc the model component to search for
     * @return the first phase which contains the specified model component, or null if none are found.
     */
    public Phase findPhaseForModelComponent(ModelComponent mc){
        if (hasPhases()){
            // "First" follows HashSet iteration order, so when several phases hold the component,
            // which one is returned is unspecified.
            for (Phase p : getPhases() ){
                if (p.containsComponent(mc))
                    return p;
            }
        }
        return null;
    }

    /**
     * Add a Source to the set of components.
     * 
     * @param s the source to add
     */
    public void addSource(Source s) {
        // The handle is worked out from the sources already present before this one is added. Any
        // handle the source already had is overwritten. With S1 and S3 present, the new source
        // becomes S4.
        if (s != null) {
            // place into collection
             s.setHandle(this.getNextHandle(this.getSources(),"S"));
            this.components.add(s);
        }
    }

    /**
     * Get the set of sources known to this site assessment.
     *
     * @return source set.
     */
    public  Set<Source> getSources() { 
        // A fresh set is built on every call. Changing the returned set does not change the
        // assessment.
        Set<Source> retSet = new HashSet<>();
        for (ModelComponent mc: this.getAllSiteComponents()){
            if (mc instanceof Source){
                retSet.add((Source)mc);
            }
        }
        return retSet;
    }
    

    /**
     * Get sources defined for the specified phase.
     * @param p the phase to search for
     * @return the sources defined for the specified phase, or null if there are none
     */
    public Set<Source> getSources(Phase p){
        // Matching uses the source's PHASE auxiliary attribute, compared with the phase name
        // case-sensitively, not the phase's handle list used by getSourcesByPhase. p must not be
        // null. Returns null, not an empty set, when nothing matches.
        Set<Source> sourcesForPhase = null;
        for (Source eachSource : this.getSources() ){
            AuxiliaryAttribute attr = eachSource.getAuxiliaryAttributes().getAuxiliaryAttribute("PHASE");
            if (attr != null && attr.hasValue() && attr.getValue().equals(p.getName())){
                if (sourcesForPhase == null)
                    sourcesForPhase = new HashSet<>();
                sourcesForPhase.add(eachSource);
            }
        }
        return sourcesForPhase;
    }
    
    
    /**
     * Add a Contaminant to the set of components.
     * 
     * @param c the contaminant to add
     */
    public void addContaminant(Contaminant c) {
        if (c != null) {
            // place into collection
             c.setHandle(this.getNextHandle(this.getContaminants(),"C"));
            this.components.add(c);
        }
    }

    /**
     * Get the set of contaminants known to this site assessment.
     *
     * @return contaminants set.
     */
    public Set<Contaminant> getContaminants() {
        Set<Contaminant> retSet = new HashSet<>();
        for (ModelComponent mc: this.getAllSiteComponents()){
            if (mc instanceof Contaminant){
                retSet.add((Contaminant)mc);
            }
        }
        return retSet;
    }
    

    /**
     * Add a pathway to the set of components.
     * 
     * @param p the pathway to add
     */
    public void addPathway(Pathway p) {
        if (p != null) {
            // place into collection
             p.setHandle(this.getNextHandle(this.getPathways(),"P"));
            this.components.add(p);
        }
    }

    /**
     * Get the set of pathways known to this site assessment.
     *
     * @return pathway set.
     */
    public Set<Pathway> getPathways() {
        Set<Pathway> retSet = new HashSet<>();
        for (ModelComponent mc: this.getAllSiteComponents()){
            if (mc instanceof Pathway){
                retSet.add((Pathway)mc);
            }
        }
        return retSet;
    }
    /**
     * Add a receptor to the set of components.
     * 
     * @param r the receptor to add
     */
    public void addReceptor(Receptor r) {
        if (r != null) {
            // place into collection
            r.setHandle(this.getNextHandle(this.getReceptors(),"R"));
            this.components.add(r);
        }
    }

    /**
     * Get the set of receptors known to this site assessment.
     * @return receptor set.
     */
    public Set<Receptor> getReceptors() {
        Set<Receptor> retSet = new HashSet<>();
        for (ModelComponent mc: this.getAllSiteComponents()){
            if (mc instanceof Receptor){
                retSet.add((Receptor)mc);
            }
        }
        return retSet;
    }

    /**
     * Get receptors defined for the specified phase.
     * @param p the phase to search for
     * @return the Receptors defined for the specified phase, or null if there are none
     */
    public Set<Receptor> getReceptors(Phase p){
        Set<Receptor> receptorsForPhase = null;
        for (Receptor eachReceptor : this.getReceptors() ){
            AuxiliaryAttribute attr = eachReceptor.getAuxiliaryAttributes().getAuxiliaryAttribute("PHASE");
            // Same rules as getSources(Phase): the PHASE attribute must equal the phase name
            // case-sensitively, p must be non-null, and the result is null when nothing matches.
            if (attr != null && attr.hasValue() && attr.getValue().equals(p.getName())){
                if (receptorsForPhase == null)
                    receptorsForPhase = new HashSet<>();
                receptorsForPhase.add(eachReceptor);
            }
        }
        return receptorsForPhase;
    }

    /**
     * Get a combined collection of all modelComponents declared irrespective of their phase.
     * @return the combined collection
     */
    public Set<ModelComponent> getAllSiteComponents(){
        // Returns the live set, so changes made by a caller change this assessment.
        return this.components;
    } 

    /**
     * Get ModelComponent objects by the object class name.
     * 
     * @param componentType the name of the class implementing ModelComponent
     * interface
     * @return a set of model components of the specified type or
     * null if the component class is invalid.
     */
    public Set<? extends ModelComponent> getModelComponentsByType(String componentType) {
        // Names must match these simple class names exactly, including case. A null componentType
        // throws NullPointerException.
        if (componentType.equals("Receptor")) {
            return getReceptors();
        } else if (componentType.equals("Source")) {
            return getSources();
        } else if (componentType.equals("Contaminant")) {
            return getContaminants();
        } else if (componentType.equals("Pathway")) {
            return getPathways();
        }
        System.out.println("Invalid model component type requested");
        return null;
    }

    /**
     * Get the site model components assigned to the specified phase
     * @param p the phase to search for.  If null, the returned set will be empty.
     * @param includeContaminants false to exclude contaminants from returned set
     * @return a set of model components assigned to the phase of the specified name
     */
    public Set<ModelComponent> getModelComponentsByPhase(Phase p, boolean includeContaminants){
        // The result is a HashSet, so the sorted order of the per-type sets is not kept.
        Set<ModelComponent> components = new HashSet<>();        
        if (p == null || !p.hasModelComponents() )
            return components; // empty set
        
        
        components.addAll(this.getSourcesByPhase(p));
        components.addAll(this.getPathwaysByPhase(p));
        components.addAll(this.getReceptorsByPhase(p));
        if (includeContaminants)
            components.addAll(this.getContaminantsByPhase(p));
        
        return components;
    }
    /**
     * Get Source objects assigned to the specified phase name.
     * 
     * @param p the phase
     * @return a sorted set of source objects, empty if there are none.
     */
    public Set<ModelComponent> getSourcesByPhase(Phase p) {
        // A TreeSet keeps its elements in ModelComponentComparator order and treats two components
        // that the comparator ranks equal as one entry.
        Set<ModelComponent> components = new TreeSet<ModelComponent>(new ModelComponentComparator());
        if (!this.hasSources() || p == null || !p.hasModelComponents() )
            return components;

        // Handles are compared ignoring case. Each handle in the phase is checked against every
        // source.
        for (String handle: p.getModelComponentHandles()){
            for (Source o: this.getSources()){
                if (o.getHandle().equalsIgnoreCase(handle))
                    components.add(o);
            }
        }
        return components;
    }

    /**
     * Get Pathway objects assigned to the specified phase name.
     * 
     * @param p the phase
     * @return a sorted set of pathway objects, empty if there are none.
     */
    public Set<ModelComponent> getPathwaysByPhase(Phase p) {
        Set<ModelComponent> components = new TreeSet<ModelComponent>(new ModelComponentComparator());
        if (!this.hasPathways() || p == null || !p.hasModelComponents() )
            return components;

        for (String handle: p.getModelComponentHandles()){
            for (Pathway o: this.getPathways()){
                if (o.getHandle().equalsIgnoreCase(handle))
                    components.add(o);
            }
        }
        return components;
    }
    
    /**
     * Get Receptor objects assigned to the specified phase name.
     * 
     * @param p the phase
     * @return a sorted set of receptor objects, empty if there are none.
     */
    public Set<ModelComponent> getReceptorsByPhase(Phase p) {
        Set<ModelComponent> components = new TreeSet<ModelComponent>(new ModelComponentComparator());
        if (!this.hasReceptors() || p == null || !p.hasModelComponents() )
            return components;

        for (String handle: p.getModelComponentHandles()){
            for (Receptor o: this.getReceptors()){
                if (o.getHandle().equalsIgnoreCase(handle))
                    components.add(o);
            }
        }
        return components;
    }
    
    /**
     * Get Contaminant objects assigned to the specified phase name.
     * 
     * @param p the phase
     * @return a sorted set of contaminant objects, empty if there are none.
     */
    public Set<ModelComponent> getContaminantsByPhase(Phase p) {
        Set<ModelComponent> components = new TreeSet<ModelComponent>(new ModelComponentComparator());
        if (!this.hasContaminants() || p == null || !p.hasModelComponents() )
            return components;
        
        for (String handle: p.getModelComponentHandles()){
            for (Contaminant o: this.getContaminants()){
                if (o.getHandle().equalsIgnoreCase(handle))
                    components.add(o);
            }
        }
        return components;
    }

    /**
     * Test that there are receptors.
     * @return true if there are receptors
     */
    public boolean hasReceptors(){
        // Builds the whole filtered set just to test for emptiness, so the check costs a full scan
        // of the components.
        Set<Receptor> s =this.getReceptors();
        if (s != null && !s.isEmpty())
            return true;
        else
            return false;
    }
    /**
     * Test that there are sources.
     * @return true if there are sources
     */
    public boolean hasSources(){
        Set<Source> s=this.getSources();
        if (s != null && !s.isEmpty())
            return true;
        else
            return false;
    }
    /**
     * Test that there are contaminants.
     * @return true if there are contaminants
     */
    public boolean hasContaminants(){
        Set<Contaminant> s=this.getContaminants();
        if (s != null && !s.isEmpty())
            return true;
        else
            return false;	
    }
    
    /**
     * Test that there are pathways.
     * @return true if there are pathways
     */
    public boolean hasPathways(){
        Set<Pathway> s=this.getPathways();
        if (s != null && !s.isEmpty())
            return true;
        else
            return false;	
    }
    /**
     * Test whether the assessment contains any phases.
     * @return true if there are any phases
     */
    public boolean hasPhases(){
        if (this.phases != null && this.phases.size()>0){
            return true;
        }
        return false;
    }

    /**
     * Test whether the assessment contains any primitive shapes.
     * @return true if there are any primitive shapes
     */
    public boolean hasPrimitiveShapes(){
        if (this.csmPrimitiveShapes != null && this.csmPrimitiveShapes.size()>0){
            return true;
        }
        return false;
    }

    
    /**
     * Returns the next available (sequential) handle for the given model component collection. 
     */
    public String getNextHandle(Set<? extends ModelComponent> mComponents, String handlePrefix){
        String retVal;
        // Numbering is per prefix, and the caller passes only the components of one type. An empty
        // or null set starts at 1.
        if (mComponents == null || mComponents.size()<=0){
            retVal = handlePrefix + "1";
        } else {
            int lastNumberAllocated = 0;
            for (ModelComponent mc: mComponents){
                // Every handle in the set must be the prefix followed by decimal digits, or
                // parseInt throws NumberFormatException. Only the prefix length is skipped, not
                // its text. Comparison is numeric, so {P2, P10} gives P11. Gaps left by removals
                // are never reused.
                lastNumberAllocated = Math.max(lastNumberAllocated, Integer.parseInt(mc.getHandle().substring(handlePrefix.length())));
            }     
            
            retVal = handlePrefix + (++lastNumberAllocated);           
        }
        return retVal;
    }
    /**
     * Tests whether there are any model components present in the assessment.
     * @return true if there are model components present in the assessment.
     */
    public boolean hasModelComponents(){
        // This can run up to four full scans, one per type.
        if (this.hasContaminants() || this.hasSources() || this.hasPathways()
			|| this.hasReceptors() )
            return true;
        else
            return false;
    }
    /**
     * Adds the specified model component to the appropriate collection. 
     */
    public void addModelComponent(ModelComponent mc) {
        // Contaminant is tested first, so a class that is more than one of these types is added as
        // a contaminant. Null and any other type are ignored without error.
        if (mc instanceof Contaminant) {
            this.addContaminant((Contaminant)mc);
        } else if (mc instanceof Source) {
            this.addSource((Source)mc);
        } else if (mc instanceof Pathway) {
            this.addPathway((Pathway)mc);
        } else if (mc instanceof Receptor) {
            this.addReceptor((Receptor)mc);
        }
    }

    /**
     * Retrieve a ModelComponent by its handle.
     * @param handle CSM_HANDLE value
     * @return the ModelComponent or null if no component matches the handle specified.
     */
    public ModelComponent getModelComponentByHandle(String handle) {
        ModelComponent retValue = null;

        // Handle comparison ignores case. If handles clash, which component is returned depends on
        // set iteration order.
        for (ModelComponent mc : this.getAllSiteComponents()) {
            if (mc.getHandle().equalsIgnoreCase(handle)) {
                retValue = mc;
                break;
            }
        }

        return retValue;
    }


    /**
     * This method retrieves the relationship between two model components if one exists.
     *
     * @param from the from model component.
     * @param to   the to model component.
     * @return the Linkage or null if none exists
     */
    public Linkage getLinkage(ModelComponent from, ModelComponent to) {
        if (from == null || to == null) {
            return null;
        }
        for (Linkage link : this.getLinkages()) {
            // Matches on object identity (==), not equals, so an equal but distinct component
            // instance will not be found.
            if (link.getFrom() == from && link.getTo() == to) {
                return link;
            }
        } // for
        return null;
    }

    /**
     * Retrieves the collection of relationships in this structure
     *
     */
    public Set<Linkage> getLinkages() {
        // Returns the live set; callers can change the assessment's linkages through it.
        return linkages;
    }

    /**
     * Tests whether there are any linkages present in the model.
     *
     * @return true if there are linkages defined on this model, false
     * otherwise
     */
    public boolean hasLinkages() {
        if (linkages == null || linkages.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * This method adds a new linkage between model components in the model.
     *
     * @param link the new linkage to add
     */
    public void addLinkage(Linkage link) {
        // Duplicates, as judged by Linkage's equals and hashCode, are not added twice.
        linkages.add(link);
    }

    /**
     * Removes the specified linkage
     * @param link the Linkage to remove from the model
     */
    public void removeLinkage(Linkage link) {
       linkages.remove(link);
    }


    /**
     * Remove a ModelComponent from the model.
     * This method will remove the component and any links associated with it.
     * @param mc the model component to remove.
     * @return the removed linkages, or null if the model has no components
     */
    public List<Linkage> removeModelComponent(ModelComponent mc) {
        // Returns null only when the assessment has no components. Otherwise it returns a list,
        // which may be empty. Phase handle lists are not changed.
        if (this.components == null || this.components.isEmpty()){
            return null;
        }
        this.components.remove(mc);

        // If the model component is referenced in one of the current linkages, remove those linkages.
        List<Linkage> deleteCandidates = new ArrayList<>();
        // Matches are collected first and removed afterwards. Removing while iterating the live
        // linkage set would throw ConcurrentModificationException.
        for (Linkage linkage : this.getLinkages()){
            if (linkage.referencesComponent(mc)){
                deleteCandidates.add(linkage);
            }
        }
        for (Linkage linkage : deleteCandidates){
            this.removeLinkage(linkage);
        }
        return deleteCandidates;
    }
	
    /**
     * This finds components which are linked to the specified
     * component through a valid linkage. That is the specified
     * component link TO this component through a linkage where
     * the target can be a component itself.
     *
     * @param mc - the component to lookup.
     * @return the components to which this component is connected
     * to by a complete linkage.
     */
    public Set<ModelComponent> getComponentsLinkedTo(ModelComponent mc) {
        Set<ModelComponent> results = new HashSet<>();
        if (mc == null) {
            return results;
        }

        for (Linkage o : this.getLinkages()) {
            // Only complete linkages count, and the match is by identity. Results are the targets
            // of links leaving mc.
            if (o.isComplete() && o.getFrom() == mc) {
                results.add(o.getTo());
            }
        }

        return results;

    }

    /**
     * This finds components which are linked from the specified component through a valid linkage. 
     * That is the specified component is linked FROM other components through a complete linkage.
     *
     * @param mc - the component to lookup.
     * @return the components from which this component is connected
     * to by a complete linkage.
     */
    public Set<ModelComponent> getComponentsLinkedFrom(ModelComponent mc) {
        Set<ModelComponent> results = new HashSet<>();
        if (mc == null) {
            return results;
        }

        for (Linkage o : this.getLinkages()) {
            // Only complete linkages count, and the match is by identity. Results are the origins
            // of links arriving at mc.
            if (o.isComplete() && o.getTo() == mc) {
                results.add(o.getFrom());
            }
        }

        return results;

    }

    /**
     * Find contaminants where a link exists from to a specific source.
     *
     * @param o the source which is the root case of the pathway
     * @return a set of contaminants linked to the source
     */
    public Set<ModelComponent> getContaminantsLinkedTo(Source o) {
        Set<ModelComponent> cons = new HashSet<>();
        if (o == null) {
            return cons;
        }

        // Unlike the getComponentsLinked methods, this does not check isComplete. It looks for
        // links going from a contaminant to the given source.
        for (Linkage link : this.getLinkages()) {
            ModelComponent from = link.getFrom();
            ModelComponent to = link.getTo();
            if (from instanceof Contaminant && to == o) {
                cons.add(from);
            }
        }

        return cons;
    }
    /**
     * Find Sources where a link exists from the specified contaminant.
     * 
     * @param o the contaminant to trace
     * @return all sources traceable from the specified contaminant
     */
    public Set<ModelComponent> getSourcesLinkedTo(Contaminant o){
        Set<ModelComponent> srcs = new HashSet<>();
        if (o == null) {
            return srcs;
        }

        // Looks at links from the given contaminant, matched by identity, to a source.
        // Completeness is not checked.
        for (Linkage link : this.getLinkages()) {
            ModelComponent from = link.getFrom();
            ModelComponent to = link.getTo();
            if (from == o && to instanceof Source) {
                srcs.add(to);
            }
        }
        return srcs;
    }

    /**
     * Find pathways where a link exists from the specified contaminant to a pathway.
     * @param o the contaminant to trace
     * @return  pathways traceable from the specified contaminant
     */
    public Set<ModelComponent> getPathwaysLinkedTo(Contaminant o){
        Set<ModelComponent> srcs = new HashSet<>();
        if (o == null) {
            return srcs;
        }

        // Looks at links from the given contaminant, matched by identity, to a pathway.
        // Completeness is not checked.
        for (Linkage link : this.getLinkages()) {
            ModelComponent from = link.getFrom();
            ModelComponent to = link.getTo();
            if (from == o && to instanceof Pathway) {
                srcs.add(to);
            }
        }
        return srcs;
    }
    
    /**
     * Adds a CSM graphical primitive object to the list of shapes recorded for
     * this site assessment.
     *
     * @param ps the PrimitiveShape to add
     */
    public void addCSMPrimitiveShape(PrimitiveShape ps) {
        if (this.csmPrimitiveShapes == null) {
            this.csmPrimitiveShapes = new ArrayList<>();
        }
        // The shape is appended without a null or duplicate check.
        this.csmPrimitiveShapes.add(ps);
    }

    /**
     * Gets the list of shapes assigned to this assessment
     *
     * @return a list of PrimitiveShape elements defined on this assessment or
     * an empty list if none exist.
     */
    public List<PrimitiveShape> getCSMPrimitiveShapes() {
        if (this.csmPrimitiveShapes == null) {
            this.csmPrimitiveShapes = new ArrayList<>();
        }

        return this.csmPrimitiveShapes;
    }
    
    /**
     * Sets the collection of graphical primitive shapes against the receiver.
     * @param shapes the shapes to set; ignored if null
     */
    public void setCSMPrimitiveShapes(List<PrimitiveShape> shapes){
        if (shapes != null){
            // The given list is kept as it is, not copied, so later changes the caller makes to it
            // show up here.
            this.csmPrimitiveShapes = shapes;
        }
    }

    /**
     * Removes all model components from the structure
     */
    public void removeAllModelComponents(){
        // Linkages are left untouched and can still refer to the removed components;
        // removeAllLinkages clears them separately.
        this.components.clear();
    }
    /**
     * Removes all linkages from the structure
     */
    public void removeAllLinkages(){
        this.linkages.clear();
    }
    /**
     * Removes all component by phase. This will also remove any related linkages.
     * @param p the phase whose components are removed
     */
    public void removeAllModelComponentsByPhase(Phase p){
        
        // Phase membership here comes from the phase's handle list, not the PHASE attribute. The
        // phase itself stays in the assessment.
        Set<ModelComponent> phaseComponents = this.getModelComponentsByPhase(p, true); // include contaminants
        // also identify linkages to be removed
        Set<Linkage> links = new HashSet<Linkage>();
        // Linkages are chosen before any component is removed: a linkage goes if either end
        // belongs to the phase.
        for (Linkage l: this.linkages){
            if (phaseComponents.contains(l.getFrom()) || phaseComponents.contains(l.getTo())){
                links.add(l);
            }
        }

       this.components.removeAll(phaseComponents);
       this.linkages.removeAll(links);
    }
}
