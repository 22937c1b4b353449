package ogms.uicomponents;

import java.awt.FlowLayout;
import java.text.DecimalFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;

import ogms.context.SessionWorkspace;

/**
 * The status panel displayed at the bottom of the MapWindow showing the X- and
 * Y-values of the mouse pointer location, the local grid sheet, the elevations
 * of grids under the pointer and the scale of the map tiles shown.
 */
public class XYLocationPanel extends JPanel {

	/** Label with value corresponding to X for pointer position. */
	private JLabel xValLabel = null;

	/** Label with value corresponding to Y for pointer position. */
	private JLabel yValLabel = null;

	/** Label with the local grid sheet reference for pointer position. */
	private JLabel sheetValLabel = null;

	/** Label with the grid elevations for pointer position. */
	private JLabel elevationsValLabel = null;

	/** Label with the scale of the map tiles shown. */
	private JLabel mapScaleLabel = null;

	/** Decimal formatter for two places in fixed field format */
	private DecimalFormat twoDPFormat = new DecimalFormat("0.00");

	/**
	 * Creates a new instance of XYLocationPanel.
	 */
	public XYLocationPanel() {
		setLayout(new FlowLayout(FlowLayout.LEFT));
		xValLabel = new JLabel();
		yValLabel = new JLabel();
		sheetValLabel = new JLabel();
		elevationsValLabel = new JLabel();
		mapScaleLabel = new JLabel();
		add(new JLabel("X:"));
		add(xValLabel);
		add(new JLabel("Y:"));
		add(yValLabel);
		add(sheetValLabel);
		add(mapScaleLabel);
		add(elevationsValLabel);
	}

	/**
	 * Sets the value corresponding to X shown in the panel.
	 * 
	 * @param xVal
	 *            X-value to display
	 */
	public void setXValLabel(double xVal) {
		this.xValLabel.setText(this.twoDPFormat.format(xVal));
		// Observers are notified in setYValLabel, so set X before Y.
		SessionWorkspace.getObservable().setXPos(xVal);
	}

	/**
	 * Sets the value corresponding to Y shown in the panel.
	 * 
	 * @param yVal
	 *            Y-value to display
	 */
	public void setYValLabel(double yVal) {
		this.yValLabel.setText(this.twoDPFormat.format(yVal));
		SessionWorkspace.getObservable().setYPos(yVal);
		SessionWorkspace.getObservable().notifyObservers();
	}

	/**
	 * Sets the local grid sheet reference shown in the panel.
	 */
	public void setSheetValLabel(String sheet) {
		this.sheetValLabel.setText(sheet);
	}

	/**
	 * Sets the grid elevations text shown in the panel.
	 */
	public void setElevationsValLabel(String elevations) {
		this.elevationsValLabel.setText(elevations);
	}

	/**
	 * Sets the map scale shown in the panel as 1:scale; a negative scale clears it.
	 */
	public void setMapScaleLabel(double scale) {
		if (scale < 0) {
			this.mapScaleLabel.setText("");
		} else {
			this.mapScaleLabel.setText("1:" + Math.round(scale));
		}
	}

	/**
	 * Convenience method to flush any updates on the display.
	 */
	public void refreshGraphics() {
		this.repaint();
	}

}
