package ogms.uicomponents;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * ExportOptionChooser allows a user to select options that will be used
 * when exporting data.
 * <p>
 * NOTE: At present, the only options available are Lithology | Lithostratigraphy
 * 
 */
public class ExportOptionChooser extends JPanel
{
	private JComboBox lithStratCombo;
	private JLabel lithStratLabel;
	
	/**
	 * ExportOptionChooser Constructor
	 * @param traceLines
	 */
	public ExportOptionChooser(boolean traceLines)
	{
		buildUI(traceLines);
	}
	
	/**
	 * buildUI
	 * @param traceLines
	 */
	private void buildUI(boolean traceLines)
	{
		// Four rows hold two components, so the label and combo take the top half and the rest
		// stays empty.
		setLayout(new GridLayout(4,1));
		
		EmptyBorder padding = new EmptyBorder(10,10,10,10);
		// Padding is the outer border, so the 10-pixel gap lies outside the "Options" frame.
		Border border = BorderFactory.createCompoundBorder(padding, new TitledBorder("Options"));
		setBorder(border);
		
		@SuppressWarnings("unused")
		Font font1 = new Font("Sans-serif", Font.BOLD, 14);
		
		// LithStrat combo
		JLabel lithStratLabel = new JLabel("Lith/Strat?");
		lithStratLabel.setPreferredSize(new Dimension(150,20));
		lithStratCombo = new JComboBox<Object>();
		lithStratCombo.addItem("Lithology");
		lithStratCombo.addItem("LithoStratigraphy");
		lithStratCombo.setToolTipText("Choose between lithology & lithostratigraphy values");
		lithStratCombo.setSelectedItem("Lithology");

		// add components
		add(lithStratLabel);
		add(lithStratCombo);
	}

	/**
	 * getLithStratChoice
	 * @return lithstrat choice
	 */
	public String getLithStratChoice()
	{
		// Only the two strings added above can be selected, so the cast holds. Callers get exactly
		// "Lithology" or "LithoStratigraphy".
		return (String) lithStratCombo.getSelectedItem();
	}

}
