package ogms.uicomponents;

import java.awt.Color;
import java.awt.FlowLayout;
import java.text.DecimalFormat;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

import ogms.context.SessionWorkspace;

/**
 * The status panel displayed at the bottom of the SectionWindow showing the
 * W- and Z-values of the position of interest corresponding to the current
 * mouse pointer location, as well as the depth and the X- and Y-values.
 */
public class WZLocationPanel extends JPanel {

	/** The section window that controls this panel. */
	private SectionWindow controllingWindow = null;

	/** Label with value corresponding to W for pointer position. */
	private JLabel wValLabel = null;

	/** Label with value corresponding to Z for pointer position. */
	private JLabel zValLabel = null;

	/** Label with value corresponding to depth for pointer position. */
	private JLabel depthValLabel = null;

	/** Label with value corresponding to X for pointer position. */
	private JLabel xValLabel = null;

	/** Label with value corresponding to Y for pointer position. */
	private JLabel yValLabel = null;

	/** Label showing the display month */
	private JLabel monthLabel = null;

	/** Decimal formatter for two places in fixed field format */
	private DecimalFormat twoDPFormat = new DecimalFormat("0.00");

	/**
	 * Free-form hint text, set through setTipLabel.
	 */
	private JLabel tipLabel;

	/**
	 * Creates a new instance of WZLocationPanel.
	 * 
	 * @param sectionWindow
	 *            SectionWindow creating the panel
	 */
	public WZLocationPanel(SectionWindow sectionWindow) {
		this.controllingWindow = sectionWindow;
		setAutoscrolls(true);
		buildPanel();
	}

	/**
	 * Sets up the panel contents.
	 */
	private void buildPanel() {
		setLayout(new FlowLayout(FlowLayout.LEFT));
		JLabel wLabel = new JLabel("W:");
		this.wValLabel = new JLabel();
		JLabel zLabel = new JLabel("Z:");
		this.zValLabel = new JLabel();

		JLabel depthLabel = new JLabel("DEPTH:");
		this.depthValLabel = new JLabel();

		JLabel xLabel = new JLabel("X:");
		this.xValLabel = new JLabel();
		JLabel yLabel = new JLabel("Y:");
		this.yValLabel = new JLabel();

		add(wLabel);
		add(wValLabel);
		add(zLabel);
		add(zValLabel);
		add(depthLabel);
		add(this.depthValLabel);

		add(xLabel);
		add(this.xValLabel);
		add(yLabel);
		add(yValLabel);

		JLabel dateLabelLabel = new JLabel("Average Water Table:");
		this.monthLabel = new JLabel();
		monthLabel.setForeground(Color.red);
		add(Box.createHorizontalGlue());

		tipLabel = new JLabel("");
		add(tipLabel);

	}

	/**
	 * Sets the value corresponding to W shown in the panel.
	 * 
	 * @param mVal
	 *            W-value to diaplay
	 */
	public void setWValLabel(double mVal) {
		// With a '.' separator, 3.14159 shows as 3.14 and 2.5 as 2.50.
		this.wValLabel.setText(this.twoDPFormat.format(mVal));
	}

	/**
	 * Sets the value corresponding to Z shown in the panel.
	 * 
	 * @param zVal
	 *            Z-value to diaplay
	 */
	public void setZValLabel(double zVal) {
		this.zValLabel.setText(this.twoDPFormat.format(zVal));
	}

	/**
	 * Sets the value corresponding to X shown in the panel.
	 * 
	 * @param xVal
	 *            X-value to display
	 */
	public void setXValLabel(double xVal) {
		this.xValLabel.setText(this.twoDPFormat.format(xVal));
		// Stores X without notifying. Observers are notified in setYValLabel, so set X before Y
		// for observers to see both.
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
		// Single notification covering both the X and Y updates.
		SessionWorkspace.getObservable().notifyObservers();
	}

	/**
	 * Sets the string corresponding to Month shown in the panel.
	 * 
	 * @param month
	 *            display month
	 */
	public void setMonthLabel(String month) {
		this.monthLabel.setText(month);
	}

	public void setTipLabel(String tip) {
		this.tipLabel.setText(tip);
	}

	/**
	 * Convenience method to flush any updates on the display.
	 */
	public void refreshGraphics() {
		this.repaint();
	}

	public void setDepthValLabel(double depthValue) {

		// NaN means no depth at this position. Show "?" rather than the formatter's NaN symbol.
		if (java.lang.Double.isNaN(depthValue)) {
			this.depthValLabel.setText("?");
		} else {
			this.depthValLabel.setText(this.twoDPFormat.format(depthValue));
		}

	}

}
