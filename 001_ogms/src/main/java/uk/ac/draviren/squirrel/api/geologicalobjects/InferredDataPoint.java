package uk.ac.draviren.squirrel.api.geologicalobjects;

import uk.ac.draviren.squirrel.api.geometry.PointXY;

/**
 * Class InferredDataPoint is a sub-class of {@link DataPoint2D}, representing 
 * a data point inferred based on the use of one of a grouped sets of methodologies.   
 * For example, but not limited to
 *  
 * <ul>
 *   <li> linear projection from given points.</li>
 *   <li> Crop calculated from known spring positions.</li>
 *   <li> Phantom data based on artificially scaling true data.</li> 
 * </ul> 
 *
 *
 *
 */
public class InferredDataPoint extends DataPoint2D {
	
	/**
	 * Every source carries a weighting of 1.0, so the source type does not change
	 * getDataWeighting().
	 */
	public enum INFERREDDATASOURCETYPE {
		 CROPLINE(1.0), 
		 CORRELATIONLINE(1.0), 
		 PHANTOMPOINT(1.0);
		
		 double dataSourceWeighting;
		 
		 INFERREDDATASOURCETYPE(double weighting) {
			 this.dataSourceWeighting = weighting;
		 }
		 
		 double dataSourceWeighting() {
			 return dataSourceWeighting;
		 }
		 
		 /**
		  * Returns the constant's name, e.g. "CROPLINE".
		  */
		 String inferredDataSourceType() {
			 return this.toString();
		 }
	};
	
	private INFERREDDATASOURCETYPE dataSourceType;
	
	/**
	 * Construct the InferredDataPoint without a data source type
	 * @param position the position of the point
	 */
	public InferredDataPoint(PointXY position)
	{
		// Leaves the data source type null; getDataWeighting() and getDataSourceType() dereference
		// it, so setDataSourceType must be called before either.
		super(position);
	}
	
	/**
	 * Construct the InferredDataPoint
	 * @param position the position of the point
	 * @param source the source type that tells what stage was involved in the data or attribute inference   
	 */
	public InferredDataPoint(PointXY position, INFERREDDATASOURCETYPE source) {
		super(position);
		this.setDataSourceType(source);
	}

	/**
	 * Returns the enum value itself, while getDataSourceType() returns its name as a String.
	 */
	public INFERREDDATASOURCETYPE getEDataSourceType() {
		return dataSourceType;
	}

	public void setDataSourceType(INFERREDDATASOURCETYPE theType) {
		this.dataSourceType = theType;
	}
	
	 /**
	 * Returns the weighting that should be applied to this data point (i.e. in downstream interpolation operations).  
	 * @return The weighting.  Note we return a double, so should be a value between 0 and 1.
	 */
	@Override
	public double getDataWeighting()
	{
		return this.dataSourceType.dataSourceWeighting();
	}

	/**
	 * Returns the data source type.
	 * @return The data source type.
	 */
	@Override
	public String getDataSourceType()
	{
		return this.dataSourceType.inferredDataSourceType();
	}
	
}
