/*
 * Swing panel for a wizard that offers eight geological map layers as checkboxes, each with a bold
 * title and a description. The constructor builds the grid, which sets the checkbox fields; the
 * Apply button later reads those fields in applyLayers. On Apply, it gathers every viewable layer
 * from each named web map service the session workspace knows. For each ticked box it takes the
 * first layer whose name matches a fixed string. It adds those layers to the active map window in
 * a fixed order at transparency 50, then refreshes the window once.
 */
package ogms.uicomponents.wizard;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import ogms.context.SessionWorkspace;
import ogms.net.wms.WebMapService;
import ogms.net.wms.WebMapServiceLayer;
import ogms.uicomponents.MapWindow;

import uk.ac.draviren.squirrel.api.session.WindowLayer;

/**
 * Sub panel that allows BGS layers to be detected and activated
 * 
 * Map layer names will be matched by hard coded strings and must match those in the get capabilities provided by the wmc
 * 
 */
public class SubWizardPanelBGSLayers extends JPanel {
	/**
	 * Workflow handed in by the constructor and kept for the panel's lifetime.
	 */
	private WizardWorkflow wizardlyWays;

	/**
	 * Checkbox fields are null until buildLayerChooserPanel assigns them, and applyLayers reads
	 * their selected state when Apply is pressed.
	 */
	private JCheckBox bhCheck;
	private JCheckBox superficialCheck;
	private JCheckBox bedrockCheck;
	private JCheckBox bbdCheck;
	private JCheckBox agsCheck;
	private JCheckBox linearCheck;
	private JCheckBox artificialCheck;
	private JCheckBox massCheck;

	public SubWizardPanelBGSLayers(WizardWorkflow workflow) {
		this.wizardlyWays = workflow;

		// Must run in the constructor so that every checkbox field exists before the Apply button
		// can trigger applyLayers.
		buildUI();
	}

	/**
	 * Build the main UI for the sub wizard panel
	 */
	private void buildUI() {

		this.setBackground(Color.WHITE);
		// PAGE_AXIS stacks children top to bottom; the chooser panel is the only child added.
		this.setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		this.setBorder(new EmptyBorder(10, 10, 10, 10));

		// Create layer chooser panel
		JPanel layerChooser = buildLayerChooserPanel();

		// Pack up and ship out
		this.add(layerChooser);
	}

	/**
	 * Creates a panel with checkbox for selecting map layers Each available layer has a seperate panel row
	 * 
	 * @return the panel displaying the layer selection UI
	 */
	private JPanel buildLayerChooserPanel() {
		// Build panel
		JPanel p = new JPanel();
		p.setBackground(Color.WHITE);
		p.setLayout(new GridBagLayout());
		// One constraints object is reused for every component, so each add sets the fields it
		// depends on again. Fields set once, such as ipady = 5 below, carry over, so every later
		// component also gets 5 extra pixels of height.
		GridBagConstraints c = new GridBagConstraints();

		// Create layout labels
		JLabel label = new JLabel("British Geological Survey - Open Map Layers");
		Font stdFont = label.getFont();
		// The bold variant is derived from the header label's default font and reused for each
		// layer title.
		Font boldFont = stdFont.deriveFont(Font.BOLD);
		label.setFont(boldFont);

		// Header
		c.ipady = 5; // extra vertical space
		c.weightx = 1.0;
		c.weighty = 0.0;
		// Header spans columns 0 and 1 of row 0.
		c.gridwidth = 2;
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		p.add(label, c);

		// Borehole Records BH Layer
		bhCheck = new JCheckBox();
		bhCheck.setBackground(Color.WHITE);
		// Each layer takes two grid rows: row 2k+1 holds the checkbox in column 0 and the title in
		// column 1, and row 2k+2 holds the description. Borehole Records uses rows 1 and 2,
		// Superficial uses 3 and 4, and so on down to Mass Movement at rows 15 and 16.
		c.weightx = 0.1;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 1;
		c.anchor = GridBagConstraints.LINE_START;
		p.add(bhCheck, c);
		JLabel bhLabel = new JLabel("Borehole Records");
		bhLabel.setFont(boldFont);
		c.weightx = 0.5;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.gridx = 1;
		c.gridy = 1;
		c.anchor = GridBagConstraints.LINE_START;
		p.add(bhLabel, c);
		JLabel bhDescLabel = new JLabel("Records of boreholes, shafts and wells from all forms of drilling and site investigation work held by the BGS.");
		// A description starts at column 1 and spans two columns, reaching column 2, so the grid
		// has three columns; the checkbox column stays narrow beside it.
		c.weightx = 0.9;
		c.weighty = 0.0;
		c.gridwidth = 2;
		c.gridx = 1;
		c.gridy = 2;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		p.add(bhDescLabel, c);

		// Superficial Deposits layer
		superficialCheck = new JCheckBox();
		superficialCheck.setBackground(Color.WHITE);
		c.weightx = 0.1;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 3;
		c.anchor = GridBagConstraints.LINE_START;
		p.add(superficialCheck, c);
		JLabel superficialLabel = new JLabel("1:50k Superficial Deposits");
		superficialLabel.setFont(boldFont);
		c.weightx = 0.5;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.gridx = 1;
		c.gridy = 3;
		c.anchor = GridBagConstraints.LINE_START;
		p.add(superficialLabel, c);
		JLabel superficialDescLabel = new JLabel("DiGMapGB-50 Superficial Deposits - Generalised digital geological map data.");
		c.weightx = 0.9;
		c.weighty = 0.0;
		c.gridwidth = 2;
		c.gridx = 1;
		c.gridy = 4;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		p.add(superficialDescLabel, c);

		// Bedrock layer
		bedrockCheck = new JCheckBox();
		bedrockCheck.setBackground(Color.WHITE);
		c.weightx = 0.1;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 5;
		c.anchor = GridBagConstraints.LINE_START;
		p.add(bedrockCheck, c);
		JLabel bedrockLabel = new JLabel("1:50k Bedrock Geology");
		bedrockLabel.setFont(boldFont);
		c.weightx = 0.5;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.gridx = 1;
		c.gridy = 5;
		c.anchor = GridBagConstraints.LINE_START;
		p.add(bedrockLabel, c);
		JLabel bedrockDescLabel = new JLabel("DiGMapGB-50 Bedrock Geology - Generalised digital geological map data.");
		c.weightx = 0.9;
		c.weighty = 0.0;
		c.gridwidth = 2;
		c.gridx = 1;
		c.gridy = 6;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		p.add(bedrockDescLabel, c);

		// Big Borehole Dig layer
		bbdCheck = new JCheckBox();
		bbdCheck.setBackground(Color.WHITE);
		c.weightx = 0.1;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 7;
		c.anchor = GridBagConstraints.LINE_START;
		p.add(bbdCheck, c);
		JLabel bbdLabel = new JLabel("Big Borehole Dig");
		bbdLabel.setFont(boldFont);
		c.weightx = 0.5;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.gridx = 1;
		c.gridy = 7;
		c.anchor = GridBagConstraints.LINE_START;
		p.add(bbdLabel, c);
		JLabel bbcDescLabel = new JLabel("Boreholes available for digitization under the Big Borehole Dig initative.");
		c.weightx = 0.9;
		c.weighty = 0.0;
		c.gridwidth = 2;
		c.gridx = 1;
		c.gridy = 8;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		p.add(bbcDescLabel, c);

		// AGS Borehole layer
		agsCheck = new JCheckBox();
		agsCheck.setBackground(Color.WHITE);
		c.weightx = 0.1;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 9;
		c.anchor = GridBagConstraints.LINE_START;
		p.add(agsCheck, c);
		JLabel agsLabel = new JLabel("AGS Boreholes");
		agsLabel.setFont(boldFont);
		c.weightx = 0.5;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.gridx = 1;
		c.gridy = 9;
		c.anchor = GridBagConstraints.LINE_START;
		p.add(agsLabel, c);
		JLabel agsDescLabel = new JLabel("Downhole SI data that has been donated to BGS in AGS file format.");
		c.weightx = 0.9;
		c.weighty = 0.0;
		c.gridwidth = 2;
		c.gridx = 1;
		c.gridy = 10;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		p.add(agsDescLabel, c);

		// Linear Features layer
		linearCheck = new JCheckBox();
		linearCheck.setBackground(Color.WHITE);
		c.weightx = 0.1;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 11;
		c.anchor = GridBagConstraints.LINE_START;
		p.add(linearCheck, c);
		JLabel linearLabel = new JLabel("1:50k Linear Features");
		linearLabel.setFont(boldFont);
		c.weightx = 0.5;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.gridx = 1;
		c.gridy = 11;
		c.anchor = GridBagConstraints.LINE_START;
		p.add(linearLabel, c);
		JLabel linearDescLabel = new JLabel("DiGMapGB-50 Linear Features - Generalised digital geological map data.");
		c.weightx = 0.9;
		c.weighty = 0.0;
		c.gridwidth = 2;
		c.gridx = 1;
		c.gridy = 12;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		p.add(linearDescLabel, c);

		// Artificial Ground layer
		artificialCheck = new JCheckBox();
		artificialCheck.setBackground(Color.WHITE);
		c.weightx = 0.1;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 13;
		c.anchor = GridBagConstraints.LINE_START;
		p.add(artificialCheck, c);
		JLabel artificialLabel = new JLabel("1:50k Artificial Ground");
		artificialLabel.setFont(boldFont);
		c.weightx = 0.5;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.gridx = 1;
		c.gridy = 13;
		c.anchor = GridBagConstraints.LINE_START;
		p.add(artificialLabel, c);
		JLabel artificialDescLabel = new JLabel("DiGMapGB-50 Artificial Ground - Generalised digital geological map data.");
		c.weightx = 0.9;
		c.weighty = 0.0;
		c.gridwidth = 2;
		c.gridx = 1;
		c.gridy = 14;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		p.add(artificialDescLabel, c);

		// Mass Movement Deposits layer
		massCheck = new JCheckBox();
		massCheck.setBackground(Color.WHITE);
		c.weightx = 0.1;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 15;
		c.anchor = GridBagConstraints.LINE_START;
		p.add(massCheck, c);
		JLabel massLabel = new JLabel("1:50k Mass Movement Deposits");
		massLabel.setFont(boldFont);
		c.weightx = 0.5;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.gridx = 1;
		c.gridy = 15;
		c.anchor = GridBagConstraints.LINE_START;
		p.add(massLabel, c);
		JLabel massDescLabel = new JLabel("DiGMapGB-50 Mass Movement Deposits - Generalised digital geological map data.");
		c.weightx = 0.9;
		c.weighty = 0.0;
		c.gridwidth = 2;
		c.gridx = 1;
		c.gridy = 16;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		p.add(massDescLabel, c);

		// Apply button
		JButton applyButton = new JButton("Apply");
		// The listener runs on the Swing event thread, so applyLayers and its map window calls run
		// there too.
		applyButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				applyLayers();
			}
		});
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.gridx = 1;
		c.gridy = 17;
		// Button sits in column 1 of row 17, below the last description, anchored to the
		// bottom-right of its cell.
		c.anchor = GridBagConstraints.LAST_LINE_END;
		p.add(applyButton, c);

		JLabel fillLabel = new JLabel("");
		c.weightx = 1.0;
		// This empty label is the only component with a nonzero weighty, so it takes all spare
		// vertical space and keeps the rows packed at the top. Its gridwidth of 3 spans every
		// column.
		c.weighty = 1.0;
		c.gridwidth = 3;
		c.gridx = 0;
		c.gridy = 18;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		p.add(fillLabel, c);

		return p;
	}

	/**
	 * Activates any layers items selected, in priority order
	 */
	private void applyLayers() {
		// Check there is an active map window
		MapWindow mw = SessionWorkspace.getActiveMapWindow();
		// With no active map window the method returns before reading any checkbox, so nothing is
		// added or refreshed.
		if (mw == null) {
			return;
		}

		// Collect a list of available layers first
		List<WebMapServiceLayer> layersToActivate = new ArrayList<WebMapServiceLayer>();
		List<WebMapServiceLayer> availableLayers = new ArrayList<WebMapServiceLayer>();
		// If the manager is null, has no service list, or the list is empty, availableLayers stays
		// empty, no box can match, and only the final refresh runs.
		if (SessionWorkspace.getWmsManager() != null && SessionWorkspace.getWmsManager().getServices() != null && SessionWorkspace.getWmsManager().getServices().size() > 0) {
			for (WebMapService wms : SessionWorkspace.getWmsManager().getServices()) {
				// Skip services without a name
				if (wms == null || wms.getName() == null) {
					continue;
				}

				// Grab the layers
				if (wms == null || wms.getViewableLayers() == null) {
					// A service whose viewable layer list is null is skipped.
					continue;
				}
				for (WebMapServiceLayer wmsl : wms.getViewableLayers()) {
					// Each candidate layer name is printed to standard output as it is collected.
					System.out.println(wmsl.getName());
					availableLayers.add(wmsl);
				}
			}
		}

		// Each ticked box scans availableLayers in service order and takes the first layer whose
		// upper-cased name contains the upper-cased key, so matching ignores case. For example,
		// "bgs.50k.superficial.deposits.v2" becomes "BGS.50K.SUPERFICIAL.DEPOSITS.V2", which
		// contains the key. The break adds at most one layer per box, and a box with no match adds
		// nothing without any message.
		if (superficialCheck.isSelected()) {
			for (WebMapServiceLayer wmsl : availableLayers) {
				if (wmsl.getName().toUpperCase().contains("BGS.50k.Superficial.deposits".toUpperCase())) {
					layersToActivate.add(wmsl);
					break;
				}
			}
		}
		// Bedrock key is a prefix-style substring, so any name containing it matches, and the
		// first one in service order wins.
		if (bedrockCheck.isSelected()) {
			for (WebMapServiceLayer wmsl : availableLayers) {
				if (wmsl.getName().toUpperCase().contains("BGS.50k.Bedrock".toUpperCase())) {
					layersToActivate.add(wmsl);
					break;
				}
			}
		}
		if (artificialCheck.isSelected()) {
			for (WebMapServiceLayer wmsl : availableLayers) {
				if (wmsl.getName().toUpperCase().contains("BGS.50k.Artificial.ground".toUpperCase())) {
					layersToActivate.add(wmsl);
					break;
				}
			}
		}
		if (massCheck.isSelected()) {
			for (WebMapServiceLayer wmsl : availableLayers) {
				if (wmsl.getName().toUpperCase().contains("BGS.50k.Mass.movement".toUpperCase())) {
					layersToActivate.add(wmsl);
					break;
				}
			}
		}
		if (linearCheck.isSelected()) {
			for (WebMapServiceLayer wmsl : availableLayers) {
				if (wmsl.getName().toUpperCase().contains("BGS.50k.Linear.features".toUpperCase())) {
					layersToActivate.add(wmsl);
					break;
				}
			}
		}
		if (bbdCheck.isSelected()) {
			for (WebMapServiceLayer wmsl : availableLayers) {
				// Key uses underscores, unlike the dot-separated BGS 50k keys above.
				if (wmsl.getName().toUpperCase().contains("The_Big_Borehole_Dig".toUpperCase())) {
					layersToActivate.add(wmsl);
					break;
				}
			}
		}
		if (agsCheck.isSelected()) {
			for (WebMapServiceLayer wmsl : availableLayers) {
				// Unlike the other boxes, this uses a whole-name comparison ignoring case.
				// "boreholes" matches, but a name such as "AGS Boreholes" or "Boreholes_v2" does
				// not.
				if (wmsl.getName().toUpperCase().equalsIgnoreCase("Boreholes")) {
					layersToActivate.add(wmsl);
					break;
				}
			}
		}
		if (bhCheck.isSelected()) {
			for (WebMapServiceLayer wmsl : availableLayers) {
				// The dot in the key is literal text here, because contains does not treat it as a
				// pattern.
				if (wmsl.getName().toUpperCase().contains("Borehole.records".toUpperCase())) {
					layersToActivate.add(wmsl);
					break;
				}
			}
		}

		// Activate the layers
		WindowLayer wml;
		// Layers are added in the order of the blocks above, not the on-screen order: superficial,
		// bedrock, artificial ground, mass movement, linear features, Big Borehole Dig, AGS, then
		// borehole records.
		for (WebMapServiceLayer wmsl : layersToActivate) {
			if (wmsl != null) {
				// addLayer can return null, so transparency is applied only to layers the map
				// window actually created.
				wml = mw.addLayer(wmsl);
				if (wml != null) {
					// At a bit of transparency
					wml.setTransparency(50);
				}
			}
		}
		// A single refresh follows all additions and runs even when no layer was added.
		mw.refresh();
	}
}
