/*
 * Swing panel that draws the extended box-and-whisker chart by handing its stored categories and
 * labels to a new BGSBoxAndWhiskerRenderer on every repaint.
 */
package ogms.chartdrawing;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.List;

import javax.swing.JPanel;

public class BGSBoxAndWhiskerPanel extends JPanel 
{
	private static final long serialVersionUID = 1L;
	private List<BGSExtendedBoxAndWhiskerCategory> categoryList;
	private String[] labels;

	public BGSBoxAndWhiskerPanel(
			List<BGSExtendedBoxAndWhiskerCategory> categoryList, String[] labels) 
	{
		this.categoryList = categoryList;
		this.labels = labels;
	}

	@Override
	public void paintComponent(Graphics g) 
	{
		super.paintComponent(g);
		Graphics2D g2d = (Graphics2D)g;
		
		BGSBoxAndWhiskerRenderer bwRenderer = new BGSBoxAndWhiskerRenderer();
		for (BGSExtendedBoxAndWhiskerCategory ebwCategory : categoryList) 
			bwRenderer.addDataset(ebwCategory);
		
		bwRenderer.setLabels(labels);
		
		// Taking the preferred size from the renderer lets an enclosing scroll pane size its view
		// to the chart, whose width grows with the category count.
		setPreferredSize(bwRenderer.getPreferredSize());
		
		bwRenderer.render(g2d, 0, 0);
	}
	
}
