/*
 * Cross-section modification record with three independent flags, for the name, correlation line
 * and map line, each false until set and reported together by toString.
 */
package uk.ac.draviren.squirrel.api.metadata;

public class CrossSectionModificationInfo extends GeoObjectModificationInfo {

	private boolean isCrossSectionNameModfied = false;
	private boolean isCorrelationLineModified = false;
	private boolean isMapLineModified = false;
	
	
	/**
	 * Reassigns the same false values the field initialisers already give.
	 */
	public CrossSectionModificationInfo() {
		  isCrossSectionNameModfied = false;
		  isCorrelationLineModified = false;
		  isMapLineModified = false;
	}
	public boolean isCrossSectionNameModified(){
		return isCrossSectionNameModfied;
	}
	public boolean isCorrelationLineModified(){
		return isCorrelationLineModified;
	}
	public boolean isMapLineModified(){
		return isMapLineModified;
	}
	
	public void setCrossSectionNameModified(boolean name){
		 isCrossSectionNameModfied = name;
	}
	public void setCorrelationLineModified(boolean correlationline){
		 isCorrelationLineModified = correlationline;
	}
	public void setMapLineModified(boolean mapLine){
		 isMapLineModified = mapLine;
	}
	
	/**
	 * Output reads, for example, "isCrossSectionNameModfied: false isCorrelationLineModified: true
	 * isMapLineModified: false", with one label per flag.
	 */
	public String toString(){
		StringBuilder builder = new StringBuilder();
		builder.append("isCrossSectionNameModfied: ");
		builder.append(isCrossSectionNameModfied);
		builder.append(" isCorrelationLineModified: ");
		builder.append(isCorrelationLineModified);
		builder.append(" isMapLineModified: ");
		builder.append(isMapLineModified);
		return builder.toString();
	}
}
