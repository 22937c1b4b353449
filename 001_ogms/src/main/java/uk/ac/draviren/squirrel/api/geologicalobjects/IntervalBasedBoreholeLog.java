package uk.ac.draviren.squirrel.api.geologicalobjects;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;

/**
 * Borehole log whose markers are depth intervals with a top and a base. The constructor always
 * sets the log type to interval based.
 */
public class IntervalBasedBoreholeLog extends BoreholeLog implements IntervalLogDataSourceTransactionElement {
	
	private List<BoreholeInterval> markers;

	public IntervalBasedBoreholeLog(){
		super();
		setLogType(BoreholeLogType.INTERVAL_BASED);
	}
	
	/**
	 * Keeps the given list itself rather than a copy, so the caller and this log share it.
	 */
	protected void setIntervalMarkers(ArrayList<BoreholeInterval> intList) {
		this.markers = intList;	
	}
	
	@Override
	public List<BoreholeInterval> getMarkers(){
		return markers;
	}
	
	@Override
	protected <E extends BoreholeMarker> void setMarkers(List<E> markerList) {
		// Only an ArrayList gets past this cast; any other List implementation throws
		// ClassCastException. Element types are not checked at runtime.
		setIntervalMarkers((ArrayList<BoreholeInterval>) markerList);		
	}
	
	/**
	 * Among intervals whose attribute named field equals val (ignoring case), returns the one with
	 * the smallest top. The log's highest marker counts only when exportEndsOfLog is true. Ties
	 * keep the earlier interval. Null when there are no markers or no match.
	 */
	public BoreholeInterval getTopValue(String val, String field, boolean exportEndsOfLog){
		if(getMarkers()!=null){
		BoreholeInterval highestBase = null;
		for(BoreholeInterval bi: getMarkers()){
			AuxiliaryAttribute aa = bi.getAuxiliaryAttributes().getAuxiliaryAttribute(field);
			if(aa!=null && aa.getValue() != null && aa.getValue().equalsIgnoreCase(val)){
				boolean isHighestMarker = isHighestMarker(bi);
				if(!isHighestMarker || (isHighestMarker && exportEndsOfLog)){
					if(highestBase==null || bi.getTop()<highestBase.getTop()){
						highestBase = bi;
					}
				}
			}
		}
		return highestBase;
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Mirror of getTopValue: returns the matching interval with the largest base. The lowest
	 * marker counts only when exportEndsOfLog is true.
	 */
	public BoreholeInterval getBaseValue(String val, String field, boolean exportEndsOfLog){
		if(getMarkers()!=null){
		BoreholeInterval lowestBase = null;
		for(BoreholeInterval bi: getMarkers()){
			AuxiliaryAttribute aa = bi.getAuxiliaryAttributes().getAuxiliaryAttribute(field);
			if(aa!=null && aa.getValue() != null && aa.getValue().equalsIgnoreCase(val)){
				boolean isLowestMarker = isLowestMarker(bi);
				if(!isLowestMarker || (isLowestMarker && exportEndsOfLog)){
					if(lowestBase==null || bi.getBase()>lowestBase.getBase()){
						lowestBase = bi;
					}
				}
			}
		}
		return lowestBase;
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Returns the interval above a new interval.  The new interval is tested by its top value.  If the
	 * new interval would be placed first in the list, null is returned.
	 */
	public BoreholeInterval getIntervalAboveNewBoreholeInterval(BoreholeInterval interval)
	{
		BoreholeInterval previousInterval = null;
		
		//first check the top of this new interval to see if it is the first one in the log
		if(getMarkers()!=null && getMarkers().size() > 0 && interval.getTop() <= getMarkers().get(0).getTop()){
			return null;
		}
		
		// Assumes markers are sorted by ascending top. Returns the last interval whose top is
		// strictly above the new top. Example: tops 0, 5 and 10 with a new top of 7 give the
		// interval at 5.
		if(getMarkers()!=null && getMarkers().size() > 0){
			for(BoreholeInterval bi: getMarkers()){
				if(bi.getTop() < interval.getTop()){
					previousInterval = bi;
				}
				else
				{
					return previousInterval;
				}
			}
			//if we get to the end without managing to discern a suitable marker
			return getMarkers().get(getMarkers().size()-1);
		}
		
		return null;
	}
	
	/**
	 * Returns the interval below a new interval.  The new interval is tested by its base value.  If the
	 * new interval would be placed last in the list, null is returned.
	 */
	public BoreholeInterval getIntervalBelowNewBoreholeInterval(BoreholeInterval interval)
	{
		//first check the base of this new interval to see if it is the last one in the log
		if(getMarkers()!=null && getMarkers().size() > 0 && interval.getBase() >= getMarkers().get(getMarkers().size()-1).getBase()){
			return null;
		}
		
		// Returns the first interval whose top is at or below the new interval's top. Example:
		// tops 0, 5 and 10 with a new top of 7 give the interval at 10.
		if(getMarkers()!=null && getMarkers().size() > 0){
			for(BoreholeInterval bi: getMarkers()){
				if(bi.getTop() >= interval.getTop()){
					return bi;
				}
			}
			
			//reached when no interval starts at or below the top of the new interval
			return null;
		}
		return null;				
	}
	
	
	/**
	 * Returns the interval above this interval, or null if you have provided the first interval.
	 */
	public BoreholeInterval getIntervalAbove(BoreholeInterval bi){
		// Membership is tested by reference, not equals. An interval not in the list gives null.
		if(isHighestMarker(bi)){
			return null;
		}
		BoreholeInterval previousInterval = null;
		for(BoreholeInterval interval : getMarkers()){
			if(bi == interval){
				return previousInterval;
			}
			else
			{
				previousInterval = interval;
			}
		}
		return null;
	}
	
	/**
	 * Returns the interval below this interval, or null if you have provided the last interval.
	 */
	public BoreholeInterval getIntervalBelow(BoreholeInterval bi){
		// Matches by reference, like getIntervalAbove.
		if(isLowestMarker(bi)){
			return null;
		}
		boolean matchFound = false;
		for(BoreholeInterval interval : getMarkers()){
			if(matchFound){
				return interval;
			}
			else
			{
				if(bi == interval){
					matchFound = true;
				}
			}
		}
		return null;
	}
	
	/**
	 * Deepest base over all intervals, starting from 0, so bases that are all negative give 0.
	 * Example: bases 3, 12 and 8 give 12.
	 */
	public double getCumulativeMarkerBase(){
		double d=0;
		for(BoreholeInterval interval : getMarkers()){
			double maxVal = Math.max(d, interval.getBase());
			d = maxVal;
		}
		return d;
	}

	public BoreholeInterval getMarkerByValue(String attrName, String value){
		if(hasMarkers()){
			for(BoreholeInterval li:getMarkers()){
				AuxiliaryAttribute aa = li.getAuxiliaryAttributes().getAuxiliaryAttribute(attrName);				
				if((aa!=null) && aa.getValue() != null && aa.getValue().equalsIgnoreCase(value)){
					return li;
				}
			}
		}
		return null;
	}
	
	/**
	 * Both bounds are strict, so a depth lying exactly on a top or base matches nothing. Returns
	 * an empty string when no interval contains the depth.
	 */
	public String getIntervalAttributeValueByDepth(String attrName, double depth){
		for(BoreholeInterval bi : getMarkers()){
			if(bi.getTop()<depth && bi.getBase()>depth){
				return bi.getAttributeValue(attrName);
			}
		}						
		return "";
	}
	
	/**
	 * Empties the list in place, so a list handed to setIntervalMarkers is emptied too.
	 */
	public void clear(){
		if(markers!= null)
			markers.clear();
	}
}
