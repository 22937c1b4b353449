/*
 * Draws a Swing scatter plot of x,y observations with a grid, the point of means, a least-squares
 * line and Pearson's r, all scaled from data zero up to rounded-up axis maxima. updateStats fills
 * the shared bounds, axis limits, means, line and coefficient fields, and paintComponent and both
 * coordinate converters read them. After any change to the observation list, updateStats must run
 * before the next repaint. Moving the mouse highlights an observation near the cursor and shows
 * its residual. Clicking appends a new observation at the clicked data position and recomputes
 * everything.
 */
package uk.ac.draviren.squirrel.api.math.plots;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;

import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.math.LineEquation;
import uk.ac.draviren.squirrel.api.math.stats.StatisticsUtils;

/**
 * Plots observations of pairs of numerical values in a scatter plot. Displays
 * line of best fit and means of X and Y values.
 */
public class ScatterPlotPanel extends JPanel implements MouseMotionListener, MouseListener{
	
	/**
	 * Held by reference, not copied: mouseClicked appends to this list, so the caller's list
	 * changes and must support add.
	 */
	private List<PointXY> observations;
	/**
	 * Bounds over the non-null observations, recomputed by updateRange; the raw maxima also set
	 * the end of the fitted line and the corner label.
	 */
	private double minX, maxX, minY, maxY;
	private double xRange, yRange;
	private double xBar, yBar;
	/**
	 * Pixel band on every side between the panel edge and the chart rectangle; axis labels and
	 * tick values are drawn inside this band.
	 */
	private double pageMargin  = 50d;
	private PointXY origin;
	/**
	 * Last cursor location in screen pixels; it stays null until the first mouse move, and
	 * convertScreenToDataXY then reports it as 0,0.
	 */
	private Point2D.Double currentMousePosition;
	/**
	 * Null whenever there are no observations; painting checks this before drawing the line or its
	 * equation.
	 */
	private LineEquation lineOfBestFit;
	/**
	 * Observation under the cursor, found by mouseMoved and matched by reference identity when
	 * painting.
	 */
	private PointXY activeObservation;
	private String xLabel = "X";
	private String yLabel = "Y";
	/**
	 * Upper axis limits from clampUpwards; each axis always spans from 0 to these values, so every
	 * screen conversion divides by them.
	 */
	private double maxXClamped;
	private double maxYClamped;
	/**
	 * Grid step per axis, returned with the clamped limit; the limit divided by the step gives the
	 * number of grid intervals.
	 */
	private double xIncrement;
	private double yIncrement;
	private double pearson;
	
	/**
	 * Registers the panel as its own mouse listener, stores the list and labels, then computes the
	 * statistics so the first paint has axis limits to scale by.
	 */
	public ScatterPlotPanel(List<PointXY> obs, String xLabel, String yLabel){
		
		this.addMouseMotionListener(this);
		this.addMouseListener(this);
		
		this.observations = obs;
		this.xLabel = xLabel;
		this.yLabel = yLabel;
		
		updateStats();
		
		origin = new Coord(0d, 0d);
		
	}

	/**
	 * Each step reads only the observation list, so the order does not matter; call this after
	 * every change to the list.
	 */
	private void updateStats() {
		updateRange();
		updateMeans();
		updateLineOfBestFit();
		updatePearsonCoefficient();
	}

	private void updatePearsonCoefficient() {
		pearson = StatisticsUtils.getPearsonsCoefficient(getObservations());
	}

	private void updateLineOfBestFit() {
		// Cleared first so that an empty list leaves the line null instead of keeping a fit to
		// earlier data.
		lineOfBestFit = null;
		if(hasObservations())
			lineOfBestFit = StatisticsUtils.getLineOfBestFit(getObservations());
	}

	private void updateMeans() {

		// With no observations both means stay 0.
		xBar = 0;
		yBar = 0;
		
		if(hasObservations()){
		
			// Splits the coordinates into two lists because getMean works on a single list of
			// values.
			List<Double> obsX = new ArrayList<Double>();
			List<Double> obsY = new ArrayList<Double>();
			for(PointXY obs : observations){
				obsX.add(obs.getX());
				obsY.add(obs.getY());
			}
			
			xBar = StatisticsUtils.getMean(obsX);
			yBar = StatisticsUtils.getMean(obsY);
			
		}

	}

	private void resetRange() {
		// Starting at the opposite extremes lets the first non-null observation set both bounds.
		// The negative of MAX_VALUE is used because Double.MIN_VALUE is the smallest positive
		// double.
		minX = Double.MAX_VALUE;
		maxX = -Double.MAX_VALUE;
		minY = Double.MAX_VALUE;
		maxY = -Double.MAX_VALUE;
	}
	
	private void updateRange(){

		resetRange();
		
		if(hasObservations()){
		
			for(PointXY obs : getObservations()){
				
				// Null entries are skipped here, so they do not affect the bounds.
				if(obs != null){
				
					minX = Math.min(minX, obs.getX());
					minY = Math.min(minY, obs.getY());
					
					maxX = Math.max(maxX, obs.getX());
					maxY = Math.max(maxY, obs.getY());
					
				}
				
			}
	
			xRange = maxX - minX;
			yRange = maxY - minY;
			
			// Only the maxima are clamped because the axes start at 0. With the sample data, maxX
			// 2390.36 gives a fifth of 478.07, a step of 500 and a limit of 2500. maxY 25.13 gives
			// a fifth of 5.03, a step of 10 and a limit of 30.
			double[] xClampInfo = clampUpwards(maxX);
			maxXClamped = xClampInfo[0];
			xIncrement = xClampInfo[1];
			
			double[] yClampInfo = clampUpwards(maxY);
			maxYClamped = yClampInfo[0];
			yIncrement = yClampInfo[1];

		}
		
	}
	
	/**
	 * Rounds the value up to the next multiple of a step chosen from the size
	 * of the value.
	 * @param value the value to round up
	 * @return the rounded value followed by the step used
	 */
	private double[] clampUpwards(double value){
		
		// The step grows with a fifth of the value, keeping the number of grid intervals small.
		// For example, 24 gives a fifth of 4.8, a step of 5 and a result of 25.
		double oneFifth = value / 5d;
		double increment = 1;
		if(oneFifth < 5){
			increment = 5;
		}else if(oneFifth < 10){
			increment = 10;
		}else if(oneFifth < 20){
			increment = 20;
		}else if(oneFifth < 50){
			increment = 50;
		}else if(oneFifth < 100){
			increment = 100;
		}else if(oneFifth < 500){
			increment = 500;
		}else if(oneFifth < 1000){
			increment = 1000;
		}else{
			// Above the table the step is the power of ten at or above the fifth. For example,
			// 20000 gives a fifth of 4000, log10 3.6 rounds up to 4, and the step is 10000.
			increment = Math.pow(10, Math.ceil(Math.log10(oneFifth)));
		}
		
		double remainder = value % increment;
		// An exact multiple still moves up a whole step, so a positive value always ends strictly
		// below the limit. For example, 20 with a step of 5 gives a remainder of 0 and a result of
		// 25.
		double clampValue = value + increment - remainder;
		
		System.out.println("Clamping "+value+" up to "+clampValue+" using step of "+increment);
		
		return new double[] {clampValue, increment};
	}

	private List<PointXY> getObservations() {
		return this.observations;
	}

	/**
	 * True only for a non-null, non-empty list; the range, means, line and grid drawing all depend
	 * on this.
	 */
	public boolean hasObservations(){
		if(this.observations != null && !this.observations.isEmpty()){
			return true;
		}
		return false;
	}
	
	@Override
	public void paintComponent(Graphics g){
		
		// Paints on a copy so the colour changes and the final dispose leave the caller's Graphics
		// untouched.
		Graphics2D g2d = (Graphics2D) g.create();
		
		Rectangle2D.Double background = new Rectangle2D.Double(0, 0, getWidth(), getHeight());
		g2d.setPaint(Color.WHITE);
		g2d.fill(background);
		
		// Chart area inset by the margin on all four sides; the converters use the same inset
		// sizes.
		Rectangle2D.Double chartBounds = new Rectangle2D.Double(pageMargin, pageMargin, getWidth() - (pageMargin*2d), getHeight() - (pageMargin*2d));
		
		g2d.setPaint(Color.WHITE);
		g2d.fill(chartBounds);
		g2d.setPaint(Color.BLACK);
		g2d.draw(chartBounds);
		
		if(hasObservations()){
			
			// VERTICAL GRID LINES
			int xGridCount = (int)(maxXClamped / xIncrement);
			// The loop is inclusive, so count+1 lines are drawn: 2500/500 = 5 intervals gives six
			// lines labelled 0, 500 up to 2500.
			for(int i = 0; i <= xGridCount; i++) {
				
				double incrementX = (getWidth() - (pageMargin * 2d)) / xGridCount;
				double xPos = pageMargin + (incrementX * i);
				
				Line2D.Double lineX = new Line2D.Double(xPos, pageMargin, xPos, getHeight() - pageMargin);
				g2d.draw(lineX);
				
				// Data value at this grid line, spread evenly from 0 up to the clamped limit.
				double xPosition = (maxXClamped / xGridCount) * i;
				String xAsString = xPosition+"";
				g2d.drawString(xAsString, (int)xPos, (int)(getHeight() - (pageMargin / 2d)));
				
			}
			
			// HORIZONTAL GRID LINES
			int yGridCount = (int)(maxYClamped / yIncrement);
			for(int i = 0; i <= yGridCount; i++) {
				
				double incrementY = (getHeight() - (pageMargin * 2d)) / yGridCount;
				// Screen y grows downward from the top of the chart, so the first horizontal line
				// is the highest data value.
				double yPos = pageMargin + (incrementY * i);
				
				Line2D.Double lineY = new Line2D.Double(pageMargin, yPos, getWidth() - pageMargin, yPos);
				g2d.draw(lineY);
				
				// The printed label is the limit minus this offset: with a limit of 30 and a step
				// of 10, lines from top to bottom read 30, 20, 10, 0.
				double yPosition = (maxYClamped / yGridCount) * i;
				
				// show y-axis in reverse
				g2d.drawString(""+(maxYClamped - yPosition), 0, (int)yPos+10);
				
			}
			
			for(PointXY dataPoint : getObservations()){
				
				// draw data points
				Point2D.Double screenPosition = convertDataToScreenXY(dataPoint);
				// Subtracting 3 centres the 6-pixel dot on the converted position.
				double dotX = screenPosition.getX() - 3; 
				double dotY = screenPosition.getY() - 3;
	
				g2d.setPaint(Color.BLACK);
				
				if(dataPoint == activeObservation){
					
					g2d.setPaint(Color.RED);
					
					// The residual is the observed y minus the fitted line's y at the same x; a
					// point above the line gives a positive error.
					double expectedValue = (lineOfBestFit.getGradient() * dataPoint.getX()) + lineOfBestFit.getIntercept();
					double predictedError = dataPoint.getY() - expectedValue;
					String pointLabel = "Error = "+predictedError;
					int errorLabelOffset = -20;
					int valueLabelOffset = -5;
					// For a point below the line the labels move beneath it, because positive
					// offsets go down on screen: the error label goes to +30 and the value label
					// to +15.
					if(predictedError < 0){
						errorLabelOffset = Math.abs(errorLabelOffset) + 10;
						valueLabelOffset = Math.abs(valueLabelOffset) + 10;
					}
					g2d.drawString(pointLabel, (int)(screenPosition.getX() + 15), (int)(screenPosition.getY() + errorLabelOffset));
					// Point on the fitted line directly above or below the observation; joining
					// the two draws the residual as a red segment.
					PointXY pt = new Coord(dataPoint.getX(), expectedValue);
					Point2D.Double expectedPosition = convertDataToScreenXY(pt);
					g2d.drawString("("+dataPoint.getX() + "," + dataPoint.getY()+")", (int)(screenPosition.getX() + 15), (int)(screenPosition.getY() + valueLabelOffset));

					Line2D.Double errorLine = new Line2D.Double(expectedPosition , screenPosition);
					g2d.draw(errorLine);
					
				}
				
				Ellipse2D.Double dot = new Ellipse2D.Double(dotX, dotY, 6, 6);
				g2d.fill(dot);
				
			}
		
		}
		
		// Draw means
		Point2D.Double screenPosition = convertDataToScreenXY(new Coord(xBar, yBar));
		// The mean marker is painted red after the observations, so it sits on top of any dot at
		// the same place.
		double dotX = screenPosition.getX() - 3; 
		double dotY = screenPosition.getY() - 3;

		g2d.setPaint(Color.RED);
		
		Ellipse2D.Double dot = new Ellipse2D.Double(dotX, dotY, 6, 6);
		g2d.fill(dot);
		
		// draw line of best fit
		
		if(lineOfBestFit != null){

			// The line runs from x = 0 to the raw maximum x, not the clamped limit, so it ends at
			// the rightmost observation.
			double y1 = (lineOfBestFit.getGradient() * 0d) + lineOfBestFit.getIntercept();
			double y2 = (lineOfBestFit.getGradient() * maxX) + lineOfBestFit.getIntercept();
			
			PointXY p1 = new Coord(0d, y1);
			PointXY p2 = new Coord(maxX, y2);
			
			Point2D.Double lineP1 = convertDataToScreenXY(p1);
			Point2D.Double lineP2 = convertDataToScreenXY(p2);
			
			Line2D.Double line = new Line2D.Double(lineP1, lineP2);
			
			g2d.setPaint(Color.BLUE);
			g2d.draw(line);
			g2d.setPaint(Color.BLACK);
			
		}
		
		// Converts the stored cursor pixel position back to data units for the readout.
		Point2D.Double currP = convertScreenToDataXY(currentMousePosition);
		g2d.drawString("Cursor position: "+currP.getX()+","+currP.getY(), 10, 15);
		g2d.drawString("X mean: "+xBar+", Y mean: "+yBar, 10, 30);
		if(lineOfBestFit != null){
			g2d.drawString("y = "+lineOfBestFit.getGradient()+" x + "+lineOfBestFit.getIntercept(), 10, 45);
		}
		
		g2d.drawString("0,0", 10, (int) (getHeight() - (pageMargin / 2d)));
		// The corner label shows the raw maxima, while the grid goes up to the clamped limits.
		g2d.drawString(maxX+","+maxY, (int) (getWidth() - pageMargin), (int) (pageMargin / 2d));
		
		g2d.drawString(xLabel, getWidth() / 2, (int) (getHeight() - (pageMargin / 2d)));
		g2d.drawString(yLabel, 0, getHeight() / 2);
		
		g2d.drawString("r = "+pearson, (int) (pageMargin + 10), (int) (pageMargin + 15));
		
		g2d.dispose();
		
	}

	/**
	 * Maps x linearly from 0 through the clamped limit across the chart width, and flips y so that
	 * larger values sit higher. In a 400x400 panel with limits 2500 and 30, the point (1000, 15)
	 * maps to x = 50 + 1000×0.12 = 170 and y = 400 − 50 − 15×10 = 200.
	 */
	private java.awt.geom.Point2D.Double convertDataToScreenXY(PointXY dataPoint) {
		
		double sizeX = getWidth() - (pageMargin * 2d);
		double sizeY = getHeight() - (pageMargin * 2d);
		
		double scaleX = sizeX / (maxXClamped);
		double scaleY = sizeY / (maxYClamped);

		double screenX = pageMargin + (dataPoint.getX() * scaleX);
		double screenY = getHeight() - pageMargin - (dataPoint.getY() * scaleY);
		
		return new Point2D.Double(screenX, screenY);
		
	}
	
	/**
	 * Inverse of convertDataToScreenXY: in the same panel, the screen point (170, 200) gives
	 * (120/0.12, (300 − 150)/10) = (1000, 15).
	 */
	private Point2D.Double convertScreenToDataXY(Point2D.Double screenPoint) {
		
		if(screenPoint == null){
			return new Point2D.Double(0d, 0d);
		}
		
		double sizeX = getWidth() - (pageMargin * 2d);
		double sizeY = getHeight() - (pageMargin * 2d);
		
		double scaleX = sizeX / (maxXClamped);
		double scaleY = sizeY / (maxYClamped);

		double dataX = (screenPoint.getX() - pageMargin) / scaleX;
		double dataY = (sizeY - (screenPoint.getY() - pageMargin)) / scaleY;
		
		return new Point2D.Double(dataX, dataY);
		
	}

	@Override
	public void mouseDragged(MouseEvent me) {}

	/**
	 * Records the cursor, then picks the first observation in list order whose dot lies within a
	 * 5-pixel box of it. The repaint then updates the highlight, residual and cursor readout.
	 */
	@Override
	public void mouseMoved(MouseEvent me) {
		
		Point p = me.getPoint();
		setCurrentMousePosition(new Point2D.Double(p.getX(), p.getY()));
		
		// Check for active things, e.g. highlighted/selected points etc.
		
		this.activeObservation = null;
		
		for(PointXY obs : getObservations()){
			
			Point2D.Double screenObs = convertDataToScreenXY(obs);
			
			double dX = Math.abs(p.getX() - screenObs.getX());
			double dY = Math.abs(p.getY() - screenObs.getY());
			// Both distances must be under 5 pixels, so the test area is a square, not a circle.
			// The break keeps the earliest match when dots overlap.
			if(dX < 5 && dY < 5){
				activeObservation = obs;
				break;
			}
			
		}
	
		validate();
		repaint();
		
	}

	private void setCurrentMousePosition(Point2D.Double p) {
		this.currentMousePosition = p;
	}
	
	/**
	 * Opens a 400x400 demonstration window with a mutable sample list, so clicks can add points to
	 * it.
	 */
	public static void main(String[] args){
		
		JFrame f = new JFrame("Test");
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.setBounds(0, 0, 400, 400);
		JPanel mainPanel = (JPanel) f.getContentPane();
		mainPanel.setLayout(new BorderLayout());
		
		List<PointXY> data = new ArrayList<PointXY>();

		data.add(new Coord(1382.6928, 13.87770398));
		data.add(new Coord(1404.6384, 13.44891886));
		data.add(new Coord(1444.2624, 13.92327834));
		data.add(new Coord(1479.924, 14.37116195));
		data.add(new Coord(1627.4472, 15.96467888));
		data.add(new Coord(1655.7936, 16.2916284));
		data.add(new Coord(1672.5576, 16.48578485));
		data.add(new Coord(1404.6384, 13.444782));
		data.add(new Coord(1923.1032, 20.26645754));
		data.add(new Coord(1987.7208, 19.94860911));
		data.add(new Coord(2013.6288, 19.994804));
		data.add(new Coord(2041.3656, 20.32713143));
		data.add(new Coord(2264.1744, 23.07814067));
		data.add(new Coord(2264.4792, 23.10089338));
		data.add(new Coord(2288.2536, 23.06366168));
		data.add(new Coord(2390.3616, 25.12795282));
		data.add(new Coord(2224.4368, 20.68221157));
		data.add(new Coord(2224.132, 20.66635362));
		data.add(new Coord(2222.3032, 20.65945886));
		data.add(new Coord(2219.2552, 20.73943808));
		data.add(new Coord(2218.9504, 20.7359907));
		data.add(new Coord(2216.8168, 20.6325693));
		data.add(new Coord(2214.988, 20.64566934));
		data.add(new Coord(2213.9212, 20.511911));
		data.add(new Coord(2204.32, 20.55879537));
		data.add(new Coord(2200.6624, 20.48088458));
		data.add(new Coord(2195.938, 20.48433196));
		data.add(new Coord(2192.89, 20.48088458));
		data.add(new Coord(2092.7632, 19.65971866));
		data.add(new Coord(2087.76448, 19.65627128));
		data.add(new Coord(2086.0576, 19.65902919));
		data.add(new Coord(2081.1808, 19.65902919));
		data.add(new Coord(2078.7424, 19.66247657));
		data.add(new Coord(1690.1148, 18.91646354));
		data.add(new Coord(1691.1816, 18.97644795));
		data.add(new Coord(1693.43712, 18.55242021));
		data.add(new Coord(1694.86968, 18.5668992));
		data.add(new Coord(1646.64, 17.87838847));
		data.add(new Coord(1644.5, 17.85556681));
		data.add(new Coord(1635.44, 17.76552125));
		data.add(new Coord(1638.04, 17.79110081));
		data.add(new Coord(1706.272, 19.02815865));
		data.add(new Coord(1700.7856, 20.95317564));
		data.add(new Coord(1697.4328, 18.76408934));
		data.add(new Coord(1486.2064, 16.12615416));
		data.add(new Coord(1479.8056, 15.95654307));
		data.add(new Coord(1459.9936, 15.68213162));
		data.add(new Coord(1443.5344, 15.49390467));
		data.add(new Coord(1434.6952, 15.39186222));
		data.add(new Coord(1426.4656, 15.29878296));
		data.add(new Coord(1422.5032, 15.26430916));
		data.add(new Coord(1419.1504, 15.27120392));
		data.add(new Coord(1416.4072, 15.62628406));
		data.add(new Coord(1413.9688, 15.3063672));
		data.add(new Coord(1410.9208, 15.35669895));
		data.add(new Coord(1407.2632, 15.29050925));
		data.add(new Coord(1405.1296, 15.36773056));
		data.add(new Coord(1402.0816, 15.4270255));
		data.add(new Coord(1400.8624, 15.35669895));
		data.add(new Coord(1393.5472, 15.29119873));
		data.add(new Coord(1392.328, 15.54147852));
		data.add(new Coord(1389.8896, 15.23535117));
		data.add(new Coord(1357.8856, 14.93336068));
		data.add(new Coord(1356.3616, 15.07608222));
		data.add(new Coord(1351.18, 14.83338666));
		data.add(new Coord(1359.98792, 14.86854994));
		data.add(new Coord(1363.12736, 14.86854994));
		data.add(new Coord(1373.4296, 14.92163959));
		data.add(new Coord(1382.60408, 15.04091894));
		data.add(new Coord(436.1704, 3.71627564));
		data.add(new Coord(437.78584, 3.7231704));
		data.add(new Coord(439.066, 3.70938088));
		data.add(new Coord(439.2184, 3.71627564));
		data.add(new Coord(440.7424, 3.71627564));
		data.add(new Coord(442.5712, 3.71627564));
		data.add(new Coord(445.6192, 3.71627564));
		data.add(new Coord(447.1432, 3.7231704));
		data.add(new Coord(448.3624, 3.73006516));
		data.add(new Coord(449.5816, 3.7404073));
		data.add(new Coord(451.7152, 3.76109158));
		data.add(new Coord(453.2392, 3.7748811));
		data.add(new Coord(906.8652, 9.67334828));
		data.add(new Coord(973.9212, 10.39729808));
		data.add(new Coord(1058.9604, 11.26603784));
		data.add(new Coord(872.3192, 9.42513692));
		data.add(new Coord(737.9024, 7.9979216));
		data.add(new Coord(1008.0648, 11.6176706));
		
		for(int i = 0; i < 1000; i++){
			new Coord(Math.random() * 1000d, Math.random() * 10000d);
		}
		
		// The axis labels are passed here; the plot fills the centre of the frame's border layout.
		ScatterPlotPanel plot = new ScatterPlotPanel(data, "Stress", "Depth");
		mainPanel.add(plot, BorderLayout.CENTER);
		
		f.setVisible(true);
		
	}

	@Override
	public void mouseClicked(MouseEvent me) {
		
		// The click is turned into data units with the current axis limits before the new point is
		// added to the shared list.
		Point2D.Double p = convertScreenToDataXY(new Point2D.Double(me.getX(), me.getY()));
		observations.add(new Coord(p.getX(), p.getY()));
		// Recomputing after the add may change the bounds, the clamped limits, the means, the
		// fitted line and r, so later conversions use the new scale.
		updateStats();
		validate();
		repaint();
		
	}

	@Override
	public void mouseEntered(MouseEvent me) {}

	@Override
	public void mouseExited(MouseEvent me) {}

	@Override
	public void mousePressed(MouseEvent me) {}

	@Override
	public void mouseReleased(MouseEvent me) {}
	
}
