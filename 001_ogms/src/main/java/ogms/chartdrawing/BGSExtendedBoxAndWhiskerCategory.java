/*
 * Holds one chart category: its display name, the BGSExtendedBoxAndWhiskerDataset drawn for it,
 * and originalDatasetSize, which the renderer prints above that category's track.
 */
package ogms.chartdrawing;

import ogms.statistics.BGSExtendedBoxAndWhiskerDataset;

public class BGSExtendedBoxAndWhiskerCategory 
{
	String categoryName;
	/**
	 * Has no setter, so it is fixed at construction.
	 */
	int originalDatasetSize = 0;
	BGSExtendedBoxAndWhiskerDataset dataset;
	
	public BGSExtendedBoxAndWhiskerCategory(String categoryName,
			int originalDatasetSize, BGSExtendedBoxAndWhiskerDataset bwDataset) 
	{
		this.categoryName = categoryName;
		this.dataset = bwDataset;
		this.originalDatasetSize = originalDatasetSize;
	}
	
	public String getCategoryName() 
	{
		return categoryName;
	}
	public void setCategoryName(String categoryName) 
	{
		this.categoryName = categoryName;
	}
	public BGSExtendedBoxAndWhiskerDataset getDataset() 
	{
		return dataset;
	}
	public void setDataset(BGSExtendedBoxAndWhiskerDataset dataset) 
	{
		this.dataset = dataset;
	}

	public int getOriginalDatasetSize() 
	{
		return originalDatasetSize;
	}

}
