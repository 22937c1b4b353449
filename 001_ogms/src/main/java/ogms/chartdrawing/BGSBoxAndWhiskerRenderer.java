/*
 * Draws a custom box-and-whisker chart onto a Graphics2D, with one vertical track per category
 * showing whiskers from the dataset minimum and maximum to the outer percentiles and a stack of
 * percentile boxes between them. Categories are collected with addDataset and labels with
 * setLabels before render is called. render first has drawYAxis compute a rounded lower bound and
 * a pixels-per-unit ratio shared by every track, then sorts the categories and draws them left to
 * right at trackWidth spacing. getPreferredSize reports the area render uses for the current
 * category count.
 */
package ogms.chartdrawing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ogms.statistics.BGSExtendedBoxAndWhiskerDataset;
import ogms.statistics.StatisticsFactory;

public class BGSBoxAndWhiskerRenderer 
{
	/**
	 * Orders by category name with String.compareTo, so upper-case names sort before lower-case
	 * ones.
	 */
	class BGSExtendedBoxAndWhiskerCategoryComparator implements 
		Comparator<BGSExtendedBoxAndWhiskerCategory> 
		{
			public int compare(BGSExtendedBoxAndWhiskerCategory cat1, 
					BGSExtendedBoxAndWhiskerCategory cat2) 
			{
				String str1 = cat1.getCategoryName();
				String str2 = cat2.getCategoryName();
				return str1.compareTo(str2);
			}
		}
	
	private List<BGSExtendedBoxAndWhiskerCategory> categoryList = 
		new ArrayList<BGSExtendedBoxAndWhiskerCategory>();
	/**
	 * Pixel layout: each category gets a trackWidth-wide column, margin surrounds the plot area,
	 * and trackHeight is the pixel height that the y-axis range is mapped onto.
	 */
	private static float trackWidth = 100;
	private static final float margin = 140;
	private static final float trackHeight = 600;
	/**
	 * Pixels added to the box width at each step toward the middle percentile and removed at each
	 * step after it.
	 */
	private static final float boxDrawingIncrementer = 6;
	private String title, xAxisLabel, yAxisLabel;
	
	public void addDataset(BGSExtendedBoxAndWhiskerCategory dataset)
	{
		categoryList.add(dataset);
	}
	
	/**
	 * labelStrings[0] = title
	 * labelStrings[1] = xAxis label
	 * labelStrings[2] = yAxis label
	 * @param labelStrings
	 */
	public void setLabels(String[] labelStrings)
	{
		// labelStrings must hold at least three entries.
		title = labelStrings[0];
		xAxisLabel = labelStrings[1];
		yAxisLabel = labelStrings[2];
	}
	
	public void render(Graphics2D g2d, int x, int y) 
	{
		// With no categories only a placeholder is drawn, which also keeps the global min and max
		// below from being infinite.
		if ( categoryList == null || categoryList.size() == 0 )
		{
			g2d.drawString("NO DATA", x, (int)(y + margin));
			return;
		}
		
		System.out.println("getGlobalDataMin() " + getGlobalDataMin());
		System.out.println("getGlobalDataMax() " + getGlobalDataMax());

		double range = getGlobalDataMax() - getGlobalDataMin();
		double unitRatio = trackHeight / range;
		
		// Screen y grows downward, so drawing starts at the bottom edge of the track and values
		// are placed by subtracting from it.
		double yPos = y + margin + trackHeight;
		double xPos = x + margin + trackWidth/2;
						
		g2d.drawString(title, (int)(x + xPos), 10);

		double[] offsetPositions = drawYAxis(g2d, yPos, x + margin, trackHeight);
		// The ratio is replaced by the one matching drawYAxis's rounded bounds, so the tracks line
		// up with the tick marks.
		unitRatio = offsetPositions[2];
		
		//draw a box around the whole graph
		Rectangle2D.Double box = new Rectangle2D.Double(
				x+margin, y+margin, trackWidth * categoryList.size(), trackHeight);
		g2d.draw(box);
		
		//sort list
		categoryList = sortCategories(categoryList);
		
		for (BGSExtendedBoxAndWhiskerCategory category : categoryList)
		{
			// Each track restarts at the bottom edge of the plot.
			yPos = y + margin + trackHeight;
			
			BGSExtendedBoxAndWhiskerDataset trackData = category.getDataset();
			double min = trackData.getMinValue();
			double max = trackData.getMaxValue();
			
			float boxWidth = 8;
			
			//rotate graphics to draw category name above the graph box
			int xb = (int)xPos; 
			int yb = (int)(y + margin - 30);
			// The transform is saved and restored so the 300-degree rotation applies only to the
			// category name.
			AffineTransform origTrans = g2d.getTransform();
			//rotate around the coordinates containing the text to be rotated.
			g2d.rotate(Math.toRadians(300d), xb, yb);

			//draw the track label
			g2d.drawString(category.getCategoryName(), xb, yb);
			g2d.setTransform(origTrans);
			
			g2d.drawString(new Integer(category.getOriginalDatasetSize()).toString(), (int)xPos, (int)(y + margin - 10));
			
			List<Double> plottablePercentileValueList = trackData.getPercentileValues();

			// A dataset with no plottable percentiles gets no boxes or whiskers, only its labels.
			if ( ! plottablePercentileValueList.isEmpty() ) 
			{
				//draw whisker from min to plottable bottom percentile
				double v1 = min;
				double v2 = plottablePercentileValueList.get(0);
				double lineHeight = (v2 - v1) * unitRatio;
				// Moves up from the axis lower bound to the dataset minimum; with lower bound
				// -1000, min 100 and ratio 600/22000 that is 30 pixels.
				yPos -= (min - offsetPositions[0]) * unitRatio;
				Point2D.Double wp1 = new Point2D.Double(xPos, yPos);
				Point2D.Double wp2 = new Point2D.Double(xPos, yPos - lineHeight);
				Line2D.Double whiskerLine1 = new Line2D.Double(wp1, wp2);
				g2d.draw(whiskerLine1);
				yPos = yPos - lineHeight;

				// middleBox1 is the first of the two central boxes, which are always white; the
				// others alternate, with evenSet choosing the phase so the pattern mirrors around
				// the middle. For 7 percentiles middleBox1 is 3 and evenSet is true, so boxes 1 to
				// 6 are white, black, white, white, black, white.
				int middleBox1 = plottablePercentileValueList.size()/2;
				boolean evenSet = (middleBox1 - 1) % 2 == 0;
				
				if ( plottablePercentileValueList.size() != 1 ) 
				{
					// Box i spans percentiles i-1 to i and is stacked on top of the previous box.
					for (int i=1; i < plottablePercentileValueList.size(); i++) 
					{
						v1 = plottablePercentileValueList.get(i-1);
						v2 = plottablePercentileValueList.get(i);
						double boxHeight = (v2 - v1) * unitRatio;
						
						Rectangle2D.Double pBox = new Rectangle2D.Double(
								xPos-boxWidth/2, yPos-boxHeight, boxWidth, boxHeight);
						
						if (i == (middleBox1) || i == (middleBox1+1)) 
						{
							g2d.setPaint(Color.WHITE);
						} 
						else 
						{	
							if (i < middleBox1) 
							{
								if ( evenSet )
									if ( i%2 == 0)
										g2d.setPaint(Color.BLACK);
									else
										g2d.setPaint(Color.WHITE);
								else
									if ( i%2 == 0)
										g2d.setPaint(Color.WHITE);
									else
										g2d.setPaint(Color.BLACK);
								
							} 
							else 
							{
								if ( evenSet )
									if ( i%2 == 0)
										g2d.setPaint(Color.WHITE);
									else
										g2d.setPaint(Color.BLACK);
								else
									if ( i%2 == 0)
										g2d.setPaint(Color.BLACK);
									else
										g2d.setPaint(Color.WHITE);
							}
						}
						g2d.fill(pBox);
						// The outline is always black so white boxes stay visible.
						g2d.setPaint(Color.BLACK);
						g2d.draw(pBox);
						yPos = yPos - boxHeight;
						
						// Width grows before the middle index and shrinks after it; with 7
						// percentiles the boxes are 8, 14, 20, 20, 14 and 8 pixels wide.
						if (i < plottablePercentileValueList.size()/2) 
							boxWidth = boxWidth + boxDrawingIncrementer;
						else if ( i > plottablePercentileValueList.size()/2 ) 
							boxWidth = boxWidth - boxDrawingIncrementer;
					}
				} 
				else 
				{
					// With one percentile there is no box, only a 16-pixel horizontal line at the
					// point where the lower whisker ended.
					v1 = plottablePercentileValueList.get(0);
					Point2D.Double p1 = new Point2D.Double(xPos-boxWidth, yPos); 
					Point2D.Double p2 = new Point2D.Double(xPos+boxWidth, yPos); 
					Line2D.Double medianLine = new Line2D.Double(p1, p2);
					g2d.draw(medianLine);
				} 
				
				//draw whisker from top plottable percentile to max
				v1 = plottablePercentileValueList.get(
						plottablePercentileValueList.size()-1);
				v2 = max;
				lineHeight = (v2 - v1) * unitRatio;
				wp1 = new Point2D.Double(xPos, yPos);
				wp2 = new Point2D.Double(xPos, yPos - lineHeight);
				Line2D.Double whiskerLine2 = new Line2D.Double(wp1, wp2);
				g2d.draw(whiskerLine2);		
			} 
			// The next track is one trackWidth to the right; tracks without percentiles still take
			// up their column.
			xPos = xPos + trackWidth;
		}
	}

	/**
	 * Moves the first category named "all" (any case) to the front and sorts the rest by name,
	 * reordering the given list in place and returning it. When there is no such category,
	 * removing null leaves the list unchanged.
	 */
	private List<BGSExtendedBoxAndWhiskerCategory> sortCategories(
			List<BGSExtendedBoxAndWhiskerCategory> categoryList) 
	{
		//role out category named "all" for special treatment
		BGSExtendedBoxAndWhiskerCategory categoryStore = null;
		for (int i=0; i<categoryList.size(); i++) 
		{
			BGSExtendedBoxAndWhiskerCategory category = categoryList.get(i);
			if ( category.getCategoryName().equalsIgnoreCase("all") ) 
			{
				categoryStore = category;
				break;
			}
		}
		categoryList.remove(categoryStore);
		
		//sort alphabetically
		Comparator<BGSExtendedBoxAndWhiskerCategory> comparator = 
		    new BGSExtendedBoxAndWhiskerCategoryComparator();
		Collections.sort(categoryList, comparator);

		//put "all" category back at start of list
		if (categoryStore != null) 
			categoryList.add(0, categoryStore);
		
		return categoryList;
	}
	
	/**
	 * Highest dataset maximum across all categories; negative infinity for an empty list.
	 */
	private double getGlobalDataMax() 
	{
		double maxStore = Double.NEGATIVE_INFINITY;
		
		for (BGSExtendedBoxAndWhiskerCategory category : categoryList)
		{
			BGSExtendedBoxAndWhiskerDataset bwDataset = category.getDataset();
			double maxDataValue = bwDataset.getMaxValue();
			if ( maxDataValue > maxStore )
				maxStore = maxDataValue;
		}
		
		return maxStore;
	}

	/**
	 * Lowest dataset minimum across all categories; positive infinity for an empty list.
	 */
	private double getGlobalDataMin() 
	{
		double minStore = Double.POSITIVE_INFINITY;
		
		for (BGSExtendedBoxAndWhiskerCategory category : categoryList)
		{
			BGSExtendedBoxAndWhiskerDataset bwDataset = category.getDataset();
			double minDataValue = bwDataset.getMinValue();
			if ( minDataValue < minStore )
				minStore = minDataValue;
		}
		
		return minStore;
	}

	/**
	 * Draws the y-axis ticks, tick labels and axis title, and returns {lowerBoundary,
	 * upperBoundary, pixels per unit}. The bounds are the global min and max rounded outward to a
	 * power of ten taken from the digit count of the range, with the step chosen to give about 20
	 * ticks.
	 */
	private double[] drawYAxis(Graphics2D g2d, double yStartPosn, double xPosn,
			double trackHeight) 
	{
		double[] offsets = new double[3];
		
		char decimalPoint = '.';
		float lineWidth = 6;
		int incrementalFactor = 20;
		
		double minValue = getGlobalDataMin();
		double maxValue = getGlobalDataMax();
		
		//find the magnitude of the data range: the position of the decimal point,
		//or the negated count of leading zeros after "0." for ranges below 1
		//e.g. if range is 20533.0, exponentPosn = 5
		double dataRange = maxValue - minValue;
		String dataRangeStr = new Double(dataRange).toString();
		
		int sub = 0;
		int exponentPosn = 0;
		// A leading minus sign is skipped before the digits are counted.
		if ( dataRangeStr.charAt(0) == '-')
			sub++;
		
		// For example, a range of 0.0042 gives exponentPosn -2, so factor below is -4.
		if ( dataRangeStr.substring(0,2).equals("0.")) 
		{
			sub = sub + 2;
			
			while ( sub < dataRangeStr.length() && 
					dataRangeStr.charAt(sub) == '0' ) 
			{
				sub++;
				exponentPosn++;
			}
			
			while ( sub < dataRangeStr.length() )
				sub++;

			exponentPosn = exponentPosn * -1;
		}
		else
		{
			while ( sub < dataRangeStr.length() && 
					dataRangeStr.charAt(sub) != decimalPoint )
				sub++;

			if ( sub < dataRangeStr.length() && 
					dataRangeStr.charAt(sub) == decimalPoint ) 
			{
				exponentPosn = sub;
				sub++;
				
				while ( sub < dataRangeStr.length() ) //skip string beyond d.p. 
					sub++;
			}
		}
		
		//where exponentPosn == 2, this equates to 10 to the power of 0.
		//where exponentPosn == 3, this equates to 10 to the power of 1.
		int factor = exponentPosn - 2;
		
		// With min 100 and max 20633 the range 20533.0 gives factor 3, so the lower bound is 0 -
		// 1000 = -1000 and the upper bound is 20000 + 1000 = 21000.
		double lowerBoundary = 
			((int)(minValue / Math.pow(10d, factor)) * 
					Math.pow(10d, factor)) - (Math.pow(10d, factor));

		double upperBoundary = 
			((int)(maxValue / Math.pow(10d, factor)) * 
					Math.pow(10d, factor)) + (Math.pow(10d, factor));

		if ((upperBoundary - maxValue) < 0) //if rounding puts upper bound below the max
			upperBoundary = maxValue;

		if ((minValue - lowerBoundary) < 0) //if rounding puts lower bound above the min
			lowerBoundary = minValue;
		
		// In that example the step is 22000 / 20 = 1100; truncating to one decimal leaves it
		// unchanged, giving 21 ticks from -1000 to 21000.
		double incrementerA = (upperBoundary - lowerBoundary) / incrementalFactor;
		
		double incrementerB = (int)(incrementerA * 10d) / 10d;

		if (incrementerB == 0f) //avoid a zero increment
			incrementerB = incrementerB + Math.pow(10d, factor);
		// Adds one unit of 10^factor when truncation dropped more than half a unit.
		if ((incrementerA - incrementerB) > 0.5 * Math.pow(10d, factor))
			incrementerB = incrementerB + Math.pow(10d, factor);
		
		// Pixels per data unit over the rounded range, 600 / 22000 in the example.
		double unitRatio = trackHeight / (upperBoundary - lowerBoundary);
		
		offsets[0] = lowerBoundary;
		offsets[1] = upperBoundary;
		offsets[2] = unitRatio;
		
		double yPos = yStartPosn;
		
		for (double yValue = lowerBoundary; 
					yValue <= upperBoundary; yValue += incrementerB) 
		{
			Point2D.Double p1 = new Point2D.Double(xPosn - lineWidth, yPos);
			Point2D.Double p2 = new Point2D.Double(xPosn + lineWidth, yPos);
			Line2D.Double medianLine = new Line2D.Double(p1, p2);
			
			g2d.draw(medianLine);
			
			double tickValuePosn = xPosn - lineWidth * 5;

			String yValueStr = 		
				new Double(StatisticsFactory.
					getFloatValueToSigDigits(yValue, 5)).toString();
			g2d.drawString(yValueStr, (int)tickValuePosn - 20, (int)yPos + 5);

			// Each following tick sits one step times the ratio higher on screen.
			yPos = yPos - (incrementerB * unitRatio);
		}
		
		int xa = 25;
		int ya = (int)(trackHeight / 1.25);
		AffineTransform origTrans = g2d.getTransform();
		
		//rotate around the coordinates containing the text to be rotated.
		g2d.rotate(Math.toRadians(270d), 25, ya);
		g2d.drawString(yAxisLabel, xa, ya);
		g2d.setTransform(origTrans);
		
		return offsets;
	}
	
	/**
	 * Width is two margins plus one track per category, height two margins plus the track; five
	 * categories give 780 by 880 pixels.
	 */
	public Dimension getPreferredSize()
	{
		double width = margin*2 + (trackWidth * categoryList.size());
		
		double height = margin*2 + trackHeight;
				
		return new Dimension((int)width, (int)height);
	}
}
