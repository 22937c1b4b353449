/*
 * A map-plane data point tagged with where it was observed, as borehole, surface outcrop or
 * seismic, and always weighted 1.
 */
package uk.ac.draviren.squirrel.api.geologicalobjects;

import uk.ac.draviren.squirrel.api.geometry.PointXY;

public class ObservedDataPoint extends DataPoint2D {
	
	public enum OBSERVEDDATASOURCETYPE{
		BOREHOLE,
		SURFACEOUTCROP,
		SEISMIC
	}

	public ObservedDataPoint(PointXY position) {
		super(position);		
	}
	
	public ObservedDataPoint(PointXY position, OBSERVEDDATASOURCETYPE source){
		super(position);
		setDataSourceType(source);
	}
	
	/**
	 * Left null by the one-argument constructor; getDataSourceType needs it set, through the other
	 * constructor or setDataSourceType, because it calls toString on it.
	 */
	private OBSERVEDDATASOURCETYPE dataSourceType;	
	
	public void setDataSourceType(OBSERVEDDATASOURCETYPE dataSourceType) {
		this.dataSourceType = dataSourceType;
	}

	@Override
	public double getDataWeighting() {
		return 1D;
	}

	@Override
	public String getDataSourceType() {		
		return dataSourceType.toString();
	}

}
