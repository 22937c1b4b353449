package ogms.chartdrawing;

import java.util.List;

/**
 * Holds a category name and its raw values for a plain box-and-whisker chart (the extended
 * percentile chart uses BGSExtendedBoxAndWhiskerCategory).
 */
public class BoxAndWhiskerCategory 
{
	String categoryName;
	List<Double> dataset;
	
	public BoxAndWhiskerCategory(String categoryName) 
	{
		this.categoryName = categoryName;
	}
	
	public String getCategoryName() 
	{
		return categoryName;
	}
	public List<Double> getDataset() 
	{
		return dataset;
	}
	public void setDataset(List<Double> dataset) 
	{
		this.dataset = dataset;
	}

}
