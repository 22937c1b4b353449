package uk.ac.draviren.squirrel.api.metadata;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple container holding a List of {@link Feature}s.
 */
public class FeatureCollection {
	
	private List<Feature> features;
	
	public List<Feature> getFeatures(){
		return features;
	}
	
	public boolean hasFeatures(){
		if(getFeatures() != null && getFeatures().size() > 0)
			return true;
		return false;
	}
	
	public void addFeature(Feature f){
		// The list is created on the first add. The same Feature can be added more than once.
		if(features == null)features = new ArrayList<Feature>();
		
		features.add(f);
	}
	
	/**
	 * Returns the {@link Feature}(s) that contain(s) the specified object.
	 * @param fo The object for which the parent {@link Feature}s are being sought.
	 * @return The parent <code>Feature</code>s, otherwise null if none was found, or this {@link FeatureCollection} contains no {@link Feature}s.
	 * Only the Features are returned, not the list of attributed <code>CompositeFeature</code>s within.  Please call {@link Feature#getFeatureObjects()} to see the list.
	 */
	public List<Feature> getParentFeatures(CompositeFeature fo){
	
		List<Feature> matches = null;
		
		// Returns null, never an empty list, when there are no features or no match. Callers must
		// check for null.
		if(hasFeatures()){
			for(Feature f:getFeatures()){
				if(f.containsFeatureObject( fo )){
					if(matches == null) matches = new ArrayList<Feature>();
					matches.add( f );
				}
			}
			return matches;
		}
		
		return matches;
	}
	
}
