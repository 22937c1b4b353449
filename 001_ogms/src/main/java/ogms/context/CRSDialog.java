package ogms.context;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Asks for the coordinate reference system of a file being loaded and, optionally, one to
 * reproject it to. The systems offered are those the session can convert between: British
 * National Grid and WGS 84.
 */
public class CRSDialog extends JDialog {

	/**
	 * A coordinate reference system by its EPSG code, and whether its x (east) axis comes first in
	 * the system's own definition. Shapefiles store x first whatever the system.
	 */
	public static class CRSData {
		public static final CRSData BNG = new CRSData(27700, "British National Grid (EPSG:27700)");
		public static final CRSData WGS84 = new CRSData(4326, "WGS 84 (EPSG:4326)");

		private final int epsgCode;
		private final String name;
		private boolean xAxisFirst = true;

		private CRSData(int epsgCode, String name) {
			this.epsgCode = epsgCode;
			this.name = name;
		}

		public int getEpsgCode() {
			return epsgCode;
		}

		/**
		 * Returns a copy with the given axis order.
		 */
		public CRSData setXaxisFirst(boolean xAxisFirst) {
			CRSData copy = new CRSData(epsgCode, name);
			copy.xAxisFirst = xAxisFirst;
			return copy;
		}

		public String toString() {
			return name;
		}
	}

	private JComboBox<CRSData> sourceCombo = new JComboBox<CRSData>(new CRSData[] { CRSData.BNG, CRSData.WGS84 });
	private JComboBox<CRSData> targetCombo = new JComboBox<CRSData>(new CRSData[] { CRSData.BNG, CRSData.WGS84 });
	private JCheckBox reprojectCheck = new JCheckBox("Reproject to");
	private boolean selectionMade = false;

	/**
	 * Shows the dialog for the named file; it returns when the user has chosen or cancelled.
	 * allowReprojection offers the target system; modal blocks the caller until then.
	 */
	public CRSDialog(JPanel parent, String fileName, boolean allowReprojection, boolean modal) {
		super(parent == null ? null : SwingUtilities.getWindowAncestor(parent), "Coordinate System: " + fileName);
		setModal(modal);
		JPanel choices = new JPanel(new GridLayout(0, 2, 5, 5));
		choices.add(new JLabel("Coordinate system of the file"));
		choices.add(sourceCombo);
		if (allowReprojection) {
			choices.add(reprojectCheck);
			choices.add(targetCombo);
		}
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		JButton ok = new JButton("OK");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectionMade = true;
				setVisible(false);
			}
		});
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		buttons.add(ok);
		buttons.add(cancel);
		setLayout(new BorderLayout());
		add(choices, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(parent);
		setVisible(true);
	}

	public boolean selectionMade() {
		return selectionMade;
	}

	public CRSData getSourceCrsData() {
		return (CRSData) sourceCombo.getSelectedItem();
	}

	public CRSData getTargetCrsData() {
		return (CRSData) targetCombo.getSelectedItem();
	}

	public boolean doReprojection() {
		return reprojectCheck.isSelected() && getSourceCrsData().getEpsgCode() != getTargetCrsData().getEpsgCode();
	}
}
