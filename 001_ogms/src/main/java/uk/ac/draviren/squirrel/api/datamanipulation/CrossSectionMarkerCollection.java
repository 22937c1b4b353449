package uk.ac.draviren.squirrel.api.datamanipulation;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;

public class CrossSectionMarkerCollection {

	/**
	 * Container for the markers
	 */
	private List<CrossSectionMarker> markers;

	/**
	 * Keeps the given list itself, not a copy, so later adds change the caller's list. It may be
	 * null until the first add.
	 */
	public CrossSectionMarkerCollection(List<CrossSectionMarker> mkrs){
		this.markers = mkrs;
	}

	public void addMarker(CrossSectionMarker m){
		if(m != null){
			if(this.markers == null){
				this.markers = new ArrayList<CrossSectionMarker>();
			}
			this.markers.add(m);
		}
	}

	public void addAllMarkers(List<CrossSectionMarker> mkrs){
		if(mkrs != null && this.markers == null){
			this.markers = new ArrayList<CrossSectionMarker>();
		}
		if(mkrs != null){
			this.markers.addAll(mkrs);
		}
	}
	
	public boolean hasMarkers(){
		if(this.markers != null && this.markers.size() > 0){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Returns the internal list, or null if no list was given and nothing was added.
	 */
	public List<CrossSectionMarker> getMarkers(){
		return this.markers;
	}
	
	/**
	 * Returns a sub-set of markers where the to-be-displayed object has an attribute 'name'
	 * @param name
	 * @return
	 */
	public List<CrossSectionMarker> getMarkersByAttributeName(String name){
		// Null when there are no markers. Once any marker exists the result is a list, possibly
		// empty. The name match is exact, unlike the upper-cased names from getAttributeNames.
		List<CrossSectionMarker> selectedMarkers = null;
		if(this.hasMarkers()){
			for(CrossSectionMarker marker : this.markers){
				if(selectedMarkers == null){
					selectedMarkers = new ArrayList<CrossSectionMarker>();
				}
				if(marker.getShape().getAuxiliaryAttributes().getAuxiliaryAttributes().size() > 0){
					if(marker.getShape().getAuxiliaryAttributes().getAvailableAttributeNames().contains(name)){
						selectedMarkers.add(marker);
					}
				}
			}
			return selectedMarkers;
		}else{
			return selectedMarkers;
		}
	}
	
	/**
	 * Returns a sub-set of markers where the to-be-displayed object has an attribute where its value matches one or more values in 'values'
	 * @param name
	 * @param values
	 * @return
	 */
	public List<CrossSectionMarker> getMarkersByAttributeValues(String name, List<String> values){
		if(values == null || values.size() == 0){
			return null;
		}
		// Unlike getMarkersByAttributeName, this stays null when nothing matches.
		List<CrossSectionMarker> selectedMarkers = null;
		if(this.hasMarkers()){
			for(CrossSectionMarker marker : this.markers){
				//First check the marker has auxiliary attribute objects
				if(marker.getShape().getAuxiliaryAttributes().getAuxiliaryAttributes().size() > 0){
					//Does this marker have the auxiliary attribute in question?
					if(marker.getShape().getAuxiliaryAttributes().getAvailableAttributeNames().contains(name)){
						//Does this marker have one of the required values within the auxiliary attribute in question
						AuxiliaryAttribute attr = marker.getShape().getAuxiliaryAttributes().getAuxiliaryAttribute(name);
						// The value is upper-cased before the lookup, so entries in values must be
						// upper case to match. "**ALL**" as the first entry selects every marker
						// that has the attribute.
						if(values.contains(attr.getValue().toUpperCase()) || values.get(0).equalsIgnoreCase("**ALL**")){
							if(selectedMarkers == null){
								selectedMarkers = new ArrayList<CrossSectionMarker>();
							}
							selectedMarkers.add(marker);
						}
					}
				}
			}
			return selectedMarkers;
		}else{
			return selectedMarkers;
		}
	}	
	
	/**
	 * Returns a list of known-names associated with objects to be displayed on the cross-section
	 * @return
	 */
	public Set<String> getAttributeNames(){
		// Names are upper-cased, trimmed and kept in a sorted set, which removes duplicates. Null
		// when no marker has any names.
		Set<String> names = null;
		if(this.hasMarkers()){
			for(CrossSectionMarker marker : this.markers){
				if(marker.getShape().getAuxiliaryAttributes().getAuxiliaryAttributes().size() > 0){
					if(marker.getShape().getAuxiliaryAttributes().getAvailableAttributeNames() != null 
							&& marker.getShape().getAuxiliaryAttributes().getAvailableAttributeNames().size() > 0){
						if(names == null){
							names = new TreeSet<String>();
						}
						for(String name : marker.getShape().getAuxiliaryAttributes().getAvailableAttributeNames()){
							String uName = name.toUpperCase().trim();
							names.add(uName);
						}
					}
				}
			}
			return names;
		}else{
			return names;
		}
	}
	
}//end CrossSectionMarkerCollection
