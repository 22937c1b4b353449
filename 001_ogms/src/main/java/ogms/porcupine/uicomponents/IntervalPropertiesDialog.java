/*
 * A modal Swing dialog for viewing and editing a single interval of an interval-based borehole
 * log, laid out on an Attributes tab (depths, base-of-bed code, lithology, lithostratigraphy,
 * description) and a Symbology tab (texture, colour, grainsize step, preview). Editing a control
 * only sets a matching change flag and enables Apply, and the symbology controls also update the
 * preview at once. applyChanges later writes each flagged value to the BoreholeInterval or the
 * graphics interval, clears the flag, refreshes the renderer and marks the log modified, but only
 * for the database fields. The dialog is hidden by OK, Next, Delete or the window's close box.
 * Because it is modal, the caller's setVisible(true) returns only then, and the caller can read
 * wasNextIntervalPressed and wasWindowClosed to learn which path was taken.
 */
package ogms.porcupine.uicomponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import ogms.api.reference.Dictionary;
import ogms.api.reference.DictionaryEntry;
import ogms.api.stratigraphy.RockCodeLibrary;
import ogms.api.stratigraphy.RockCodeTexture;
import ogms.api.stratigraphy.TextureImageLoader;
import ogms.context.SessionWorkspace;
import ogms.porcupine.PorcupineSession;
import ogms.uicomponents.DictionaryLookupDialog;
import ogms.uicomponents.GenericDialog;
import ogms.uicomponents.ImperialInputDialog;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;

/**
 * Built once per interval. Whether its inputs are enabled depends on PorcupineSession.isEditable
 * for the owning log, so a read-only log shows the same layout with the editing controls disabled.
 */
public class IntervalPropertiesDialog extends GenericDialog {
	/**
	 * Holds this dialog so the anonymous listeners can pass it as the parent of option panes and
	 * dictionary lookup dialogs.
	 */
	private IntervalPropertiesDialog	thisDialog;
	private PorcupineGraphicsInterval	interval;
	private PorcupineDocumentRenderer	docRenderer;
	private PorcupineGraphicsLog		log;
	private JSpinner					topSpinner;
	private JSpinner					baseSpinner;
	private JSpinner					thicknessSpinner;
	private JTextArea					descriptionTextArea;
	private JComboBox					bbedCombo;
	private JLabel						iconLabel;
	private Icon						icon;
	private JTextField					lithologyTextField;
	private JTextField					lithostratTextField;
	private JTextField					bbedTextField;
	/**
	 * Colour last read back from the colour button after the chooser closed; stays null until the
	 * button is first used, and is written to the interval only while colourChanged is set.
	 */
	private Color						newColour;
	private JButton						colourButton;
	private JComboBox					grainsizeCombo;
	/**
	 * Step category 1 to 5 derived from the interval width in buildGrainsizePanel; it keeps 1 for
	 * widths outside the table and is reassigned on apply, so later combo choices are compared
	 * against the applied step.
	 */
	private int							grainsize			= 1;
	private JComboBox					textureCombo;
	private ImageIcon[]					images;
	private String[]					textureFilePaths;
	private String[]					textureStrings;
	private PorcupineDocument			document;
	private JButton						applyButton;
	private JButton						deleteButton;
	private JButton						okButton;
	private JButton						nextButton;
	private boolean						isEditable			= true;
	private boolean						empty				= false;
	private boolean						exists				= false;
	/**
	 * Each of these change flags is set by a listener and cleared by applyChanges once its value
	 * has been written, so a second apply does not rewrite unchanged fields.
	 */
	private boolean						lithologyChanged	= false;
	private boolean						lithostratChanged	= false;
	private boolean						descriptionChanged	= false;
	private boolean						bbedCodeChanged		= false;
	private boolean						topChanged			= false;
	private boolean						baseChanged			= false;
	private boolean						textureChanged		= false;
	private boolean						colourChanged		= false;
	private boolean						stepChanged			= false;
	private boolean						lithologyError		= false;
	private boolean						lithostratError		= false;
	/**
	 * Set by every applyChanges call; the OK handler checks it before hiding the dialog.
	 */
	private boolean						changesMade			= false;
	/**
	 * True only when the dialog is hidden through the window's close box, which lets the caller
	 * tell that path apart from OK or Next.
	 */
	private boolean						windowClosed		= false;
	private boolean						nextButtonVisible	= false;
	/**
	 * Set only by the Next button, just before the dialog hides.
	 */
	private boolean						nextIntervalPressed	= false;
	/**
	 * Base-of-bed code as last applied: trimmed and upper-cased, or null when the field was blank,
	 * so that the attribute is cleared.
	 */
	private String						bbedCode			= null;

	private JTabbedPane					tabber;
	private JPanel						symbologyPanel;
	private PreviewPanel				previewPanel;
	private TextureScroller				textureScroller;
	/**
	 * Texture that the next apply writes to the interval; null means no texture, which is what the
	 * Clear texture button selects.
	 */
	private RockCodeTexture				chosenTexture		= null;
	private JPanel						depthPanel;

	/**
	 * Both tab panels are built before the document listeners are attached further down. The
	 * listeners refer to the text fields those panels create, and filling the fields before the
	 * listeners exist keeps the initial setText calls from enabling Apply.
	 */
	public IntervalPropertiesDialog(PorcupineGraphicsInterval interval,PorcupineGraphicsLog log,PorcupineDocumentRenderer docRenderer,boolean displayNext) {
		super();
		this.interval = interval;
		this.docRenderer = docRenderer;
		this.log = log;
		thisDialog = this;
		document = docRenderer.getDocument();
		// The log must be a PorcupineGraphicsLogIntervalBased, because it is cast to that type
		// here and again in the delete, modification and interval-count code.
		isEditable = PorcupineSession.isEditable(((PorcupineGraphicsLogIntervalBased) log).getLogObject());

		// Modal, so the caller's setVisible(true) blocks until one of the hide paths runs.
		setModal(true);
		String titleLabel = "Interval Properties";
		if (isEditable) {
			titleLabel += " [EDIT MODE]";
		} else {
			titleLabel += " [READ-ONLY]";
		}
		setTitle(titleLabel);
		toFront();
		tabber = new JTabbedPane();

		tabber.addTab("Attributes",buildAttributesPanel());
		tabber.addTab("Symbology",buildSymbologyPanel());
		
		JPanel buttonPanel = new JPanel();
		applyButton = new JButton("Apply");
		deleteButton = new JButton("Delete interval");
		okButton = new JButton("OK");
		nextButton = new JButton("Next");
		// Apply starts disabled and is enabled by any edit. Next is enabled only at the end of
		// applyChanges.
		applyButton.setEnabled(false);
		nextButton.setEnabled(false);
		applyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				applyChanges();
			}
		});
		deleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				delete();
			}
		});
		nextButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				nextButtonPressed();
			}
		});
		okButton.addActionListener(OK_Tool());
		

		buttonPanel.add(applyButton);
		
		// displayNext chooses Next or Delete for the button bar; the two buttons never appear
		// together.
		if (displayNext) {
			buttonPanel.add(nextButton);
			nextButtonVisible = true;
		} else {
			buttonPanel.add(deleteButton);
		}
		// Delete is enabled only for an editable log that has more than one interval, so the last
		// remaining interval cannot be removed from here.
		if(((PorcupineGraphicsLogIntervalBased)log).getIntervals().size() > 1){
			deleteButton.setEnabled(isEditable);
		} else {
			deleteButton.setEnabled(false);	
		}
		buttonPanel.add(okButton);
		descriptionTextArea.getDocument().addDocumentListener(documentListener());
		lithologyTextField.getDocument().addDocumentListener(lithologyDocumentListener());
		// The same listener factory serves the lithostratigraphy and base-of-bed fields. Each
		// instance recomputes all three change flags on any edit, whichever field fired.
		lithostratTextField.getDocument().addDocumentListener(lithologyDocumentListener());
		bbedTextField.getDocument().addDocumentListener(lithologyDocumentListener());
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(tabber,BorderLayout.CENTER);
		getContentPane().add(buttonPanel,BorderLayout.SOUTH);

		// Closing by the frame hides the dialog instead of disposing it, and records windowClosed
		// so the caller can skip applying or advancing.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent event) {
				windowClosed = true;
				setVisible(false);
			}
		});

		setResizable(false);

		// The dialog is packed before it is positioned, so centring over the main window uses its
		// final size.
		pack();

		// CENTER DIALOG IN VIEW REGION
		setLocationRelativeTo(SessionWorkspace.getMainWindow());
	}
	/*******************************************************
	 * Builds the attributes panel and returns it
	 *******************************************************/
	private JPanel buildAttributesPanel() {
		checkForErrors();

		JPanel attributesPanel = new JPanel(new GridBagLayout());

		iconLabel = new JLabel(new ImageIcon(ResourceLoader.getInstance().getImage("consoleinfo2.gif")));

		Insets insets = new Insets(10,10,10,10);
		// Depth panel top left, surface-name panel top right, and the formation panel below them
		// spanning both columns.
		attributesPanel.add(buildDepthPanel(),createGBC(0,0,1,1,insets));
		attributesPanel.add(buildSurfaceNamePanel(),createGBC(1,0,1,1,insets));
		attributesPanel.add(buildFormationPanel(),createGBC(0,1,2,1,insets));

		return attributesPanel;
	}
	/*******************************************************
	 * Builds the depth panel and returns it
	 *******************************************************/
	private JPanel buildDepthPanel() {
		// Rounds to three decimal places through a scale of 1000, for example 12.34567 gives
		// 12345.67, then 12346, then 12.346.
		double top = (double) Math.round(interval.getTopIntersection() * 1000) / 1000;
		double base = (double) Math.round(interval.getBaseIntersection() * 1000) / 1000;

		double maxDepth = 20000d; // The maximum acceptable value for top and
									// base

		double thickness = base - top;
		double thicknessThreeDP = (double) Math.round(thickness * 1000) / 1000;

		depthPanel = new JPanel(new GridBagLayout());
		depthPanel.setBorder(new TitledBorder("Top/base depths" + "  [" + thicknessThreeDP + "m thick]"));
		depthPanel.setPreferredSize(new Dimension(270,150));

		JLabel topLabel = new JLabel("Top (m):");
		JLabel baseLabel = new JLabel("Base (m):");
		JLabel thicknessLabel = new JLabel("Thickness (m):");
		iconLabel = new JLabel();

		// SpinnerNumberModel rejects an initial value outside its bounds, so the interval's top
		// must lie in 0 to 20000, its base in 0.001 to 20000 and its thickness in 0.001 to 20000
		// when the dialog is built.
		SpinnerModel topSpinnerModel = new SpinnerNumberModel(top,0.0,maxDepth,0.1);
		topSpinner = new JSpinner(topSpinnerModel);
		topSpinner.setEditor(new JSpinner.NumberEditor(topSpinner,"0.000"));
		topSpinner.setPreferredSize(new Dimension(80,20));
		// Moving the top recomputes the thickness as base minus top and pushes it into the
		// thickness spinner. That fires the thickness listener, which sets the base back to top
		// plus thickness and also raises baseChanged.
		topSpinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {

				// Values are read through toString and parseDouble so that the Double held by the
				// model and the Float written back by applyChanges parse the same way.
				double thicknessUpdated = Double.parseDouble(baseSpinner.getValue().toString())
						- Double.parseDouble(topSpinner.getValue().toString());
				double thicknessUpdatedThreeDP = (double) Math.round(thicknessUpdated * 1000) / 1000;
				thicknessSpinner.setValue(thicknessUpdated);
				depthPanel.setBorder(new TitledBorder("Top/base depths" + "  [" + thicknessUpdatedThreeDP + "m thick]"));

				applyButton.setEnabled(true);
				topChanged = true;
				// The border title text has changed, so the panel is laid out and painted again.
				depthPanel.revalidate();
				depthPanel.repaint();

			}
		});
		topSpinner.setEnabled(isEditable);

		SpinnerModel baseSpinnerModel = new SpinnerNumberModel(base,0.001,maxDepth,0.1);

		baseSpinner = new JSpinner(baseSpinnerModel);
		baseSpinner.setEditor(new JSpinner.NumberEditor(baseSpinner,"0.000"));
		baseSpinner.setPreferredSize(new Dimension(80,20));
		baseSpinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// base has changed
				double thicknessUpdated = Double.parseDouble(baseSpinner.getValue().toString())
						- Double.parseDouble(topSpinner.getValue().toString());
				double thicknessUpdatedThreeDP = (double) Math.round(thicknessUpdated * 1000) / 1000;
				thicknessSpinner.setValue(thicknessUpdated);
				depthPanel.setBorder(new TitledBorder("Top/base depths" + "  [" + thicknessUpdatedThreeDP + "m thick]"));

				applyButton.setEnabled(true);
				baseChanged = true;
				depthPanel.revalidate();
				depthPanel.repaint();

			}
		});
		baseSpinner.setEnabled(isEditable);

		SpinnerModel thicknessSpinnerModel = new SpinnerNumberModel(base - top,0.001,maxDepth,0.1);
		thicknessSpinner = new JSpinner(thicknessSpinnerModel);

		thicknessSpinner.setEditor(new JSpinner.NumberEditor(thicknessSpinner,"0.000"));
		thicknessSpinner.setPreferredSize(new Dimension(80,20));
		// A thickness edit keeps the top fixed and moves the base. For example, top 10.0 with
		// thickness 2.5 sets the base to 12.5, which in turn fires the base listener.
		thicknessSpinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// thickness has changed, so move the base
				double thicknessUpdated = Double.parseDouble(thicknessSpinner.getValue().toString());
				double thicknessUpdatedThreeDP = (double) Math.round(thicknessUpdated * 1000) / 1000;
				baseSpinner.setValue(thicknessUpdated + Double.parseDouble(topSpinner.getValue().toString()));
				depthPanel.setBorder(new TitledBorder("Top/base depths" + "  [" + thicknessUpdatedThreeDP + "m thick]"));

				applyButton.setEnabled(true);
				baseChanged = true;
				depthPanel.revalidate();
				depthPanel.repaint();
			}
		});
		thicknessSpinner.setEnabled(isEditable);

		JButton topFeetInchButton = new JButton("ft/in");
		topFeetInchButton.setToolTipText("Enter top as feet and inches");
		// Each ft/in button routes its spinner through doImperial, so the converted value fires
		// the same change listener as spinning would.
		topFeetInchButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doImperial(topSpinner);
			}
		});
		topFeetInchButton.setEnabled(isEditable);

		JButton baseFeetInchButton = new JButton("ft/in");
		baseFeetInchButton.setToolTipText("Enter base as feet and inches");
		baseFeetInchButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doImperial(baseSpinner);
			}
		});
		baseFeetInchButton.setEnabled(isEditable);

		JButton thicknessFeetInchButton = new JButton("ft/in");
		thicknessFeetInchButton.setToolTipText("Enter base as feet and inches");
		thicknessFeetInchButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doImperial(thicknessSpinner);
			}
		});
		thicknessFeetInchButton.setEnabled(isEditable);

		// Typed text reaches the spinner model only when the editor commits it, so key presses
		// flag the change and enable Apply right away.
		KeyListener topKeyListener = new KeyListener() {
			public void keyTyped(KeyEvent e) {
			}

			public void keyPressed(KeyEvent e) {
				applyButton.setEnabled(true);
				topChanged = true;
			}

			public void keyReleased(KeyEvent e) {
			}
		};
		KeyListener baseKeyListener = new KeyListener() {
			public void keyTyped(KeyEvent e) {
			}

			public void keyPressed(KeyEvent e) {
				applyButton.setEnabled(true);
				baseChanged = true;
			}

			public void keyReleased(KeyEvent e) {
			}
		};
		((JSpinner.DefaultEditor) topSpinner.getEditor()).getTextField().addKeyListener(topKeyListener);
		((JSpinner.DefaultEditor) baseSpinner.getEditor()).getTextField().addKeyListener(baseKeyListener);

		Insets insets = new Insets(5,5,10,5);
		// add elements to panel:
		depthPanel.add(topLabel,createGBC(0,0,1,1,insets));
		depthPanel.add(topSpinner,createGBC(1,0,1,1,insets));
		depthPanel.add(topFeetInchButton,createGBC(2,0,1,1,insets));
		depthPanel.add(baseLabel,createGBC(0,1,1,1,insets));
		depthPanel.add(baseSpinner,createGBC(1,1,1,1,insets));
		depthPanel.add(baseFeetInchButton,createGBC(2,1,1,1,insets));
		depthPanel.add(thicknessLabel,createGBC(0,2,1,1,insets));
		depthPanel.add(thicknessSpinner,createGBC(1,2,1,1,insets));
		depthPanel.add(thicknessFeetInchButton,createGBC(2,2,1,1,insets));

		return depthPanel;
	}
	/*******************************************************
	 * Builds the base surface name panel and returns it
	 *******************************************************/
	private JPanel buildSurfaceNamePanel() {
		JPanel surfaceNamePanel = new JPanel(new GridBagLayout());
		surfaceNamePanel.setBorder(new TitledBorder("Base Surface Name"));
		surfaceNamePanel.setPreferredSize(new Dimension(270,150));

		JLabel bbedLabel = new JLabel("Base of bed code: ");

		Dimension tfDim = new Dimension(50,20);

		bbedTextField = new JTextField();
		// The base-of-bed field stays empty when the interval has no borehole interval or no base
		// surface attribute.
		if ((interval.getBoreholeInterval() != null) && (interval.getBoreholeInterval().getBaseSurfaceAttribute()) != null) {
			bbedTextField.setText(interval.getBoreholeInterval().getBaseSurfaceAttribute().getValue());
		}
		bbedTextField.setPreferredSize(tfDim);
		if (bbedTextField.getText() != null) {
			// The current code is looked up in the BASE_BED dictionary so that its entry name can
			// serve as the tooltip when a match exists.
			DictionaryEntry existingEntry = SessionWorkspace.getDictionaryManager().getEntryByCode("BASE_BED",bbedTextField.getText().trim());
			if (existingEntry != null) {
				bbedTextField.setToolTipText(existingEntry.getName());
			}
		}
		bbedTextField.setEnabled(isEditable);

		JButton bbedDictTool = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("dictionary3.gif")));
		bbedDictTool.setEnabled(isEditable);

		// Opens a lookup on the BASE_BED dictionary, or shows an error if it is not loaded. The
		// chosen entry's name is written into the field, which fires the document listener, so
		// bbedCodeChanged and Apply follow exactly as they would for typing.
		bbedDictTool.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Dictionary bbedDic = SessionWorkspace.getDictionaryManager().getDictionary("BASE_BED");
				if (bbedDic != null) {

					DictionaryLookupDialog dld = new DictionaryLookupDialog("BASE OF BED",bbedDic,true);
					dld.showDialog(thisDialog);

					if (dld.getSelectedDictionaryEntry() != null) {
						DictionaryEntry theEntry = dld.getSelectedDictionaryEntry();

						// name is the short code
						String codedValue = theEntry.getName();

						// value is the full description
						String fullDescription = theEntry.getValue();
						setBBEDText(codedValue);
						bbedTextField.setToolTipText(fullDescription);
					}

				} else {
					dictionaryNotLoaded("base of bed");
				}

			}
		});

		Insets insets = new Insets(5,5,10,5);
		surfaceNamePanel.add(bbedLabel, createGBC(0,0,1,1,insets));
		surfaceNamePanel.add(bbedTextField, createGBC(1,0,1,1,insets));
		surfaceNamePanel.add(bbedDictTool, createGBC(2,0,1,1,insets));

		return surfaceNamePanel;
	}
	/*******************************************************
	 * Builds the formation panel and returns it
	 *******************************************************/
	private JPanel buildFormationPanel() {
		JPanel formationPanel = new JPanel(new GridBagLayout());
		formationPanel.setBorder(new TitledBorder("Interval geology"));
		formationPanel.setPreferredSize(new Dimension(560,200));

		JLabel lithologyLabel = new JLabel("Lithology:");
		JLabel lithostratLabel = new JLabel("Lithostratigraphy:");
		JLabel descriptionLabel = new JLabel("Description:");

		Dimension tfDim = new Dimension(290,20);

		lithologyTextField = new JTextField();
		if (interval.getLithology() != null) {
			lithologyTextField.setText(interval.getLithology().getValue());
		}
		lithologyTextField.setPreferredSize(tfDim);
		if (lithologyTextField.getText() != null) {
			lithologyTextField.setToolTipText("DO A DESCRIPTION LOOKUP FOR THE CODE HERE!!!!!");
		}
		lithologyTextField.setEnabled(isEditable);

		lithostratTextField = new JTextField();
		if (interval.getLithostrat() != null) {
			lithostratTextField.setText(interval.getLithostrat().getValue());
		}
		lithostratTextField.setPreferredSize(tfDim);
		if (lithostratTextField.getText() != null) {
			lithostratTextField.setToolTipText("DO A DESCRIPTION LOOKUP FOR THE CODE HERE!!!!!");
		}
		lithostratTextField.setEnabled(isEditable);

		JButton lithologyDictTool = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("dictionary3.gif")));

		JButton lithostratDictTool = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("dictionary3.gif")));

		lithologyDictTool.setEnabled(isEditable);

		lithostratDictTool.setEnabled(isEditable);

		// Same lookup flow as the base-of-bed button, but against the LITHOLOGY dictionary and
		// writing into the lithology field.
		lithologyDictTool.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (SessionWorkspace.getDictionaryManager().getDictionary("LITHOLOGY") != null) {

					DictionaryLookupDialog dld = new DictionaryLookupDialog("LITHOLOGY",SessionWorkspace.getDictionaryManager().getDictionary("LITHOLOGY"),true);
					dld.showDialog(thisDialog);

					if (dld.getSelectedDictionaryEntry() != null) {
						DictionaryEntry theEntry = dld.getSelectedDictionaryEntry();

						// name is the short code
						String codedValue = theEntry.getName();

						// value is the full description
						String fullDescription = theEntry.getValue();
						setLithologyText(codedValue);
						lithologyTextField.setToolTipText(fullDescription);
					}

				} else {
					dictionaryNotLoaded("lithology");
				}
			}
		});
		// Same lookup flow again, against the LITHOSTRAT dictionary and writing into the
		// lithostratigraphy field.
		lithostratDictTool.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (SessionWorkspace.getDictionaryManager().getDictionary("LITHOSTRAT") != null) {

					DictionaryLookupDialog dld = new DictionaryLookupDialog("LITHOSTRAT",SessionWorkspace.getDictionaryManager().getDictionary("LITHOSTRAT"),true);
					dld.showDialog(thisDialog);						

					if (dld.getSelectedDictionaryEntry() != null) {
						DictionaryEntry theEntry = dld.getSelectedDictionaryEntry();

						// name is the short code
						String codedValue = theEntry.getName();

						// value is the full description
						String fullDescription = theEntry.getValue();
						setLithostratText(codedValue);
						lithostratTextField.setToolTipText(fullDescription);
					}

				} else {
					dictionaryNotLoaded("lithostratigraphy");
				}
			}
		});
		Dimension descriptionDim = new Dimension(345,60);

		Font font = getFont();
		// Borrows the spinner's border so the description box matches the other inputs. This
		// depends on buildDepthPanel having already run, which the build order in
		// buildAttributesPanel guarantees.
		Border textFieldBorder = baseSpinner.getBorder();
		descriptionTextArea = new JTextArea();
		descriptionTextArea.setEditable(isEditable);
		descriptionTextArea.setBackground(Color.white);
		descriptionTextArea.setLineWrap(true);
		descriptionTextArea.setWrapStyleWord(true);
		descriptionTextArea.setFont(font);

		// Unlike the base-of-bed field, this line requires the interval to have a borehole
		// interval. A missing DESCRIPTION attribute leaves the text area empty.
		AuxiliaryAttribute auxAttribute = interval.getBoreholeInterval().getAuxiliaryAttributes().getAuxiliaryAttribute("DESCRIPTION");
		String desc = "";
		if (auxAttribute != null) {
			desc = auxAttribute.getValue();
		}

		descriptionTextArea.setText(desc);

		JScrollPane descriptionScroller = new JScrollPane();
		descriptionScroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		descriptionScroller.getViewport().add(descriptionTextArea);
		descriptionScroller.setPreferredSize(descriptionDim);
		descriptionScroller.setBorder(textFieldBorder);

		// Scrolls back to the top so that a long description opens at its first line.
		int minimum = descriptionScroller.getVerticalScrollBar().getMinimum();
		descriptionScroller.getVerticalScrollBar().setValue(minimum);

		JLabel errorLabel = new JLabel();
		errorLabel.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("error3.gif")));
		
		Insets insets1 = new Insets(5,5,10,5);
		Insets insets2 = new Insets(5,5,10,25);
		// add elements to panel:
		formationPanel.add(lithologyLabel,createGBC(0,0,1,1,insets2));
		formationPanel.add(lithologyTextField,createGBC(1,0,1,1,insets1));
		formationPanel.add(lithologyDictTool,createGBC(2,0,1,1,insets1));
		if (lithologyError) {
			formationPanel.add(errorLabel,createGBC(3,0,1,1,insets1));
		}
		formationPanel.add(lithostratLabel,createGBC(0,1,1,1,insets2));
		formationPanel.add(lithostratTextField,createGBC(1,1,1,1,insets1));
		formationPanel.add(lithostratDictTool,createGBC(2,1,1,1,insets1));
		if (lithologyError) {
			formationPanel.add(errorLabel,createGBC(3,1,1,1,insets1));
		}
		formationPanel.add(descriptionLabel,createGBC(0,2,1,1,insets2));
		formationPanel.add(descriptionScroller,createGBC(1,2,2,1,insets1));

		return formationPanel;
	}
	/**
	 * Shows the imperial input dialog and reads its metric value afterwards. The spinner is
	 * updated only when that value is strictly positive (greater than Double.MIN_VALUE); zero or a
	 * negative result leaves it unchanged.
	 */
	private void doImperial(JSpinner spinner) {
		ImperialInputDialog imperialDialog = new ImperialInputDialog();
		imperialDialog.setLocationRelativeTo(this);
		imperialDialog.setVisible(true);
		double metricValue = imperialDialog.getMetricValue();
		if (metricValue > Double.MIN_VALUE) {
			spinner.setValue(metricValue);
		}
	}
	/**
	 * Texture chooser on the left spanning three rows, with colour, grainsize and preview stacked
	 * on the right.
	 */
	private JPanel buildSymbologyPanel() {
		JPanel symbologyPanel = new JPanel(new GridBagLayout());

		// The preview takes colour, texture and grainsize changes at once, while the interval
		// itself receives them only on apply.
		previewPanel = new PreviewPanel(interval);

		previewPanel.setBorder(new TitledBorder("Preview"));
		previewPanel.setPreferredSize(new Dimension(140,200));

		Insets insets = new Insets(5,5,5,5);

		symbologyPanel.add(buildTexturePanel(),createGBC(0,0,1,3,insets));
		symbologyPanel.add(buildColourPanel(),createGBC(1,0,1,1,insets));
		symbologyPanel.add(buildGrainsizePanel(),createGBC(1,1,1,1,insets));
		symbologyPanel.add(previewPanel,createGBC(1,2,1,1,insets));

		return symbologyPanel;
	}
	private JPanel buildTexturePanel() {
		JPanel texturePanel = new JPanel(new BorderLayout());
		texturePanel.setBorder(new TitledBorder("Textures"));
				
		JButton noTextureButton = new JButton("Clear texture");
		noTextureButton.setToolTipText("Clears the texture setting from this interval");
		
		// Clearing selects the null texture and flags it, so the next apply removes the interval's
		// texture.
		noTextureButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				chosenTexture = null;
				previewPanel.setTexture(null);
				textureChanged = true;
				applyButton.setEnabled(true);
			}
		});
		
		// Adds every library texture to the session, then redraws the scroller so the new entries
		// become visible.
		JButton loadAllTexturesButton = new JButton("Import all textures from library");
		loadAllTexturesButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				showAllTextures();
				textureScroller.refreshGraphics();
			}
		});
		
		JButton browseButton = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("BROWSE.gif")));
		browseButton.setToolTipText("Browse for image files");
		browseButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				loadTexture();
			}
		});
		
		textureScroller = new TextureScroller(interval);
		textureScroller.setPreferredSize(textureScroller.getPreferredSize());
		// A single left click picks the texture under the pointer. The preview, the flag and Apply
		// are updated only when the click hits a texture.
		textureScroller.addMouseListener(new MouseListener(){

			public void mouseClicked(MouseEvent e) {
				if(e.getClickCount() == 1 && e.getButton() == MouseEvent.BUTTON1){
					chosenTexture = textureScroller.getSelectedTexture(e.getX(), e.getY());
					if(chosenTexture != null){
						previewPanel.setTexture(chosenTexture);
						textureChanged = true;
						applyButton.setEnabled(true);
					}
				}
			}

			public void mouseEntered(MouseEvent e) {
			}

			public void mouseExited(MouseEvent e) {
			}

			public void mousePressed(MouseEvent e) {
			}

			public void mouseReleased(MouseEvent e) {
			}
			
		});
		
		JScrollPane scroller = new JScrollPane(textureScroller);
		scroller.setPreferredSize(new Dimension(400,300));
		scroller.setViewportView(textureScroller);
				
		JPanel textureButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		
		textureButtonPanel.add(noTextureButton);
		textureButtonPanel.add(loadAllTexturesButton);
		textureButtonPanel.add(browseButton);
		
		texturePanel.add(textureButtonPanel,BorderLayout.NORTH);
		texturePanel.add(scroller,BorderLayout.CENTER);
		
		return texturePanel;
	}
	private JPanel buildColourPanel() {
		JPanel colourPanel = new JPanel();
		colourPanel.setBorder(new TitledBorder("Colour"));
		colourPanel.setPreferredSize(new Dimension(140,70));

		JLabel colourLabel = new JLabel("Colour:");

		Dimension buttonDim = new Dimension(70,20);
		colourButton = new JButton();
		colourButton.setPreferredSize(buttonDim);
		// Filling of the content area is turned off and the button made opaque so that its
		// background paints as a plain colour swatch showing the interval's current colour.
		colourButton.setBackground(interval.getColour());
		colourButton.setContentAreaFilled(false);
		colourButton.setOpaque(true);
		// setColour leaves the button showing either the picked colour or, on cancel, the
		// interval's own colour, so the background read back here is the value to preview.
		colourButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setColour();
				newColour = colourButton.getBackground();
				previewPanel.setColour(newColour);
				if (newColour != interval.getColour()) {
					colourChanged = true;
					applyButton.setEnabled(true);
				}
			}
		});

		Insets insets = new Insets(5,5,5,5);
		// colourPanel uses JPanel's default FlowLayout, which ignores the constraints object, so
		// the label and button simply flow left to right.
		colourPanel.add(colourLabel, createGBC(0,0,1,1,insets));
		colourPanel.add(colourButton, createGBC(1,0,1,1,insets));

		return colourPanel;
	}
	private JPanel buildGrainsizePanel() {
		JPanel grainsizePanel = new JPanel();
		grainsizePanel.setBorder(new TitledBorder("Grainsize"));
		grainsizePanel.setPreferredSize(new Dimension(140,70));

		JLabel grainsizeLabel = new JLabel("Step:");

		Dimension grainsizeDim = new Dimension(70,20);

		double intervalWidth = 5d;
		intervalWidth = interval.getWidth();
		// Maps widths 20, 40, 60, 80 and 100 to steps 1 to 5; for example a width of 60 gives step
		// 3, and the combo opens on "3".
		if (intervalWidth == 20d) {
			grainsize = 1;
		} else if (intervalWidth == 40d) {
			grainsize = 2;
		} else if (intervalWidth == 60d) {
			grainsize = 3;
		} else if (intervalWidth == 80d) {
			grainsize = 4;
		} else if (intervalWidth == 100d) {
			grainsize = 5;
		}
		String[] grainsizes = { "1","2","3","4","5" };

		grainsizeCombo = new JComboBox<String>(grainsizes);
		grainsizeCombo.setPreferredSize(grainsizeDim);
		// The initial selection is made before the listener is added, so opening the dialog does
		// not count as a step change.
		grainsizeCombo.setSelectedItem(Integer.toString(grainsize));
		grainsizeCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The preview follows every selection, but the step is flagged only when it
				// differs from the last applied grainsize.
				int selected = Integer.parseInt(grainsizeCombo.getSelectedItem().toString());
				previewPanel.setGrainsize(selected);
				if (selected != grainsize) {
					stepChanged = true;
					applyButton.setEnabled(true);
				}
			}
		});

		Insets insets = new Insets(5,5,5,5);
		grainsizePanel.add(grainsizeLabel, createGBC(0,0,1,1,insets));
		grainsizePanel.add(grainsizeCombo, createGBC(1,0,1,1,insets));

		return grainsizePanel;
	}

	/**
	 * A cancelled chooser returns null, and the button then reverts to the interval's colour
	 * instead of keeping an earlier unapplied pick.
	 */
	private void setColour() {
		Color tmpColour = JColorChooser.showDialog(colourButton,"Select colour",colourButton.getBackground());

		if (tmpColour != null) {
			colourButton.setBackground(tmpColour);
		} else {
			colourButton.setBackground(interval.getColour());
		}
	}

	/**
	 * Builds an icon from a file path. A null path prints a message to standard error and returns
	 * null.
	 */
	protected static ImageIcon createImageIcon(String path) {
		if (path != null) {
			return new ImageIcon(path);
		} else {
			System.err.println("Couldn't find file");
			return null;
		}
	}

	/**
	 * With edits pending (Apply enabled), the user is asked whether to apply them. Yes applies
	 * them, and because applyChanges sets changesMade, the dialog hides while empty and exists
	 * remain false. No hides without applying. Closing the question box leaves the dialog open.
	 */
	private ActionListener OK_Tool() {
		ActionListener myActionListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (applyButton.isEnabled()) {
					int choice = JOptionPane.showConfirmDialog(thisDialog,"Would you like to apply changes?","Apply changes",JOptionPane.YES_NO_OPTION);
					if (choice == JOptionPane.YES_OPTION) {
						applyChanges();
						if (!empty && !exists && changesMade) {
							doValidation();
							setVisible(false);

						}

					} else if (choice == JOptionPane.NO_OPTION) {
						setVisible(false);
					}
				} else {
					doValidation();

					setVisible(false);
				}
			}
		};
		return myActionListener;
	}

	/**
	 * Compares each of the three fields case-insensitively with the value stored on the interval,
	 * treating a missing value as "". For example, a stored "sand" and a typed "SAND" count as
	 * unchanged. Typing back to the original clears the flag, but Apply stays enabled.
	 */
	private DocumentListener lithologyDocumentListener() {
		DocumentListener docListener = new DocumentListener() {
			// Plain text fields report content edits only through insert and remove events, so
			// this attribute-change callback has nothing to do.
			public void changedUpdate(DocumentEvent e) {
			}

			public void insertUpdate(DocumentEvent e) {
				enableButton(e);
			}

			public void removeUpdate(DocumentEvent e) {
				enableButton(e);
			}

			private void enableButton(DocumentEvent documentEvent) {
				applyButton.setEnabled(true);

				String lithValue = "";
				if ((interval.getLithology() != null) && (interval.getLithology().getValue() != null)) {
					lithValue = interval.getLithology().getValue();
				}

				String stratValue = "";
				if ((interval.getLithostrat() != null) && (interval.getLithostrat().getValue() != null)) {
					stratValue = interval.getLithostrat().getValue();
				}

				String bbedValue = "";
				if ((interval.getBoreholeInterval().getBaseSurfaceAttribute() != null)
						&& (interval.getBoreholeInterval().getBaseSurfaceAttribute().getValue() != null)) {
					bbedValue = interval.getBoreholeInterval().getBaseSurfaceAttribute().getValue();
				}

				if (lithologyTextField.getText().equalsIgnoreCase(lithValue)) {
					lithologyChanged = false;
				} else {
					lithologyChanged = true;
				}

				if (lithostratTextField.getText().equalsIgnoreCase(stratValue)) {
					lithostratChanged = false;
				} else {
					lithostratChanged = true;
				}

				if (bbedTextField.getText().equalsIgnoreCase(bbedValue)) {
					bbedCodeChanged = false;
				} else {
					bbedCodeChanged = true;
				}

			}
		};
		return docListener;
	}

	/**
	 * Any insert or removal in the description flags it as changed, even if the text ends up
	 * identical to the original.
	 */
	private DocumentListener documentListener() {
		DocumentListener docListener = new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {
			}

			public void insertUpdate(DocumentEvent e) {
				enableButton(e);
			}

			public void removeUpdate(DocumentEvent e) {
				enableButton(e);
			}

			private void enableButton(DocumentEvent documentEvent) {
				applyButton.setEnabled(true);
				descriptionChanged = true;
			}
		};
		return docListener;
	}

	/**
	 * Marks the interval, its parent log and the borehole manager's record as modified so the log
	 * needs saving. Nothing is marked when the log object is null.
	 */
	private void setModificationStatus() {
		IntervalBasedBoreholeLog parentInterpretation = ((PorcupineGraphicsLogIntervalBased) log).getLogObject();
		if (parentInterpretation != null) {
			interval.getBoreholeInterval().getGeoObjectModifications().setModified(true);
			parentInterpretation.getGeoObjectModifications().setModified(true);
			SessionWorkspace.getBoreholeManager().setObjectModified(parentInterpretation,true);
		}
	}

	/**
	 * Each flagged field is written to the model and its flag cleared, then the renderer is
	 * refreshed and any lithology warnings are shown.
	 */
	private void applyChanges() {
		BoreholeInterval boreholeInterval = interval.getBoreholeInterval();
		
		// Set when one of the DB-specific fields (lithology, lithostrat, top,
		// base, base of bed code, description) has been edited; colour, grainsize and
		// texture changes don't mark the log as modified.
		boolean dbParametersModified = false;
		
		Boolean lithologyExists = false;
		// Dictionary membership is checked on the upper-cased text before anything is written. A
		// read-only log counts as existing so that no warning is shown.
		if (isEditable) {
			
			Dictionary lithologyDic = SessionWorkspace.getDictionaryManager().getDictionary("LITHOLOGY");
			if (lithologyDic != null && lithologyDic.getEntry(lithologyTextField.getText().toUpperCase()) != null) {
				lithologyExists = true;
			} else {
				lithologyExists = false;
			}
		} else {
			lithologyExists = true;
		}
		
		
		if (lithologyChanged) {
			boreholeInterval.setLithology(lithologyTextField.getText());
			// Setting a lithology may change the interval's automatic colour and texture, so the
			// colour button and preview are refreshed from the interval. A colour or texture
			// picked in this same apply still wins, because those are written further down.
			interval.autoUpdateColourAndTexture(lithologyTextField.getText());
			colourButton.setBackground(interval.getColour());
			previewPanel.setColour(interval.getColour());
			previewPanel.setTexture(interval.getTexture());
			dbParametersModified = true;
		}
		if (lithostratChanged) {
			String lithoStrat = lithostratTextField.getText();
			// Entering NONE in any letter case clears the lithostratigraphy by writing null.
			if(lithoStrat.equalsIgnoreCase("NONE")){
				lithoStrat = null;
			}
			boreholeInterval.setLithostrat(lithoStrat);
			lithostratChanged = false;
			dbParametersModified = true;
		}
		if ((topChanged) || (baseChanged)) {

			float topVal = Float.parseFloat(topSpinner.getValue().toString());
			float baseVal = Float.parseFloat(baseSpinner.getValue().toString());

			// A base at or above the top is reset to 1 m below it; for example top 10 with base 9
			// becomes base 11.
			if (baseVal <= topVal) {
				JOptionPane.showMessageDialog(this,
						"The drilled-depth value specified for the interval base must\n"
								+ "be greater than the value specified for the top. The base value\n"
								+ "will be automatically set 1m below the top. ","Base is above top",JOptionPane.ERROR_MESSAGE);
				baseVal = topVal + 1f;
				baseSpinner.setValue(baseVal);
			}

			// The US symbols guarantee a '.' decimal point for Float.valueOf. For example top 10.0
			// and base 10.0004 format to "0.000", which is below 0.001, so the base becomes
			// 10.001.
			DecimalFormat threeDP = new DecimalFormat("0.000",new DecimalFormatSymbols(Locale.US));
			if (Float.valueOf(threeDP.format(baseVal - topVal)).floatValue() < 0.001) {
				JOptionPane.showMessageDialog(this,
						"The thickness value specified for the interval must\n" + "be equal to or greater than 0.001m. The base value\n"
								+ "will be automatically set 0.001m below the top. ","Inappropriate interval thickness",JOptionPane.ERROR_MESSAGE);
				baseVal = topVal + 0.001f;
				baseSpinner.setValue(baseVal);
			}
			// Setting the base spinner above raises baseChanged and Apply again through its
			// listener. Both flags are therefore cleared here, after those calls, and Apply is
			// disabled further down.
			boreholeInterval.setTop(topVal);
			boreholeInterval.setBase(baseVal);
			topChanged = false;
			baseChanged = false;
			dbParametersModified = true;
		}
		if (bbedCodeChanged) {
			// The code is stored trimmed and upper-cased; a blank field gives null, which clears
			// the attribute.
			bbedCode = bbedTextField.getText().trim().toUpperCase();
			if(bbedCode.equalsIgnoreCase("")){
				bbedCode = null;
			}
			boreholeInterval.setBaseSurfaceAttribute(bbedCode);
			bbedCodeChanged = false;
			dbParametersModified = true;
		}
		if (descriptionChanged) {
			boreholeInterval.getAuxiliaryAttributes().setAuxiliaryAttribute("DESCRIPTION",descriptionTextArea.getText());
			descriptionChanged = false;
			dbParametersModified = true;
		}
		if ((newColour != null) && (colourChanged)) {			
			interval.setColour(newColour);
			colourChanged = false;
		}
		if (stepChanged) {
			
			// Updating grainsize to the applied step makes later combo selections compare against
			// it.
			grainsize = Integer.parseInt(grainsizeCombo.getSelectedItem().toString());
			interval.setWidthByCategory(grainsize);
			stepChanged = false;
		}
		if (textureChanged) {
			interval.setTexture(chosenTexture);
			textureChanged = false;
		}

		docRenderer.refreshGraphics();
		// Resets the field to the lithology as the interval now reports it. That setText fires the
		// document listener, so the flag reset and the disabling of Apply must come after it.
		lithologyTextField.setText(interval.getLithology() != null ? interval.getLithology().getValue() : "");
		lithologyChanged = false;
		applyButton.setEnabled(false);
		nextButton.setEnabled(true);
		changesMade = true;

		// A blank lithology and an unknown code each draw a warning. An unknown code that is still
		// a valid unlithified-deposits code is accepted with a note naming its first character as
		// the dominant lithology.
		if (lithologyTextField.getText().trim().length() < 1) {
			JOptionPane.showMessageDialog(thisDialog,"Lithology field is blank.\n" + "This may cause certain functions to behave erratically.","Lithology Not Specified",
					JOptionPane.WARNING_MESSAGE);
		} else if (!lithologyExists) {
			if (RockCodeLibrary.isValidUnlithifiedDepositsCode(lithologyTextField.getText().toUpperCase())) {
				JOptionPane.showMessageDialog(thisDialog,"The lithology code entered is not in the master dictionary.\n"
						+ "but it is a valid compound lithology code. The first character\n" + "of the code "
						+ lithologyTextField.getText().toUpperCase().substring(0,1) + " will be used as the dominant lithology.",
						"Lithology Not Recognized",JOptionPane.WARNING_MESSAGE);
			} else {
				JOptionPane.showMessageDialog(thisDialog,"The lithology code entered is not in the master dictionary.\n" + "This may cause certain functions to behave erratically.",
						"Lithology Not Recognized",JOptionPane.WARNING_MESSAGE);
			}

		}
		
		// If a DB-specific parameter has been modified (e.g. lithology, base),
		// mark the log (interpretation) as modified so it requires saving.
		if(dbParametersModified){
			this.setModificationStatus();
		}
		
		
	}

	/**
	 * Replaces every character with a code below 31, including tab and newline, with '?', then
	 * writes the text back; for example "a\nb" becomes "a?b".
	 */
	private void checkDescription() {
		String textToCheck = descriptionTextArea.getText();
		char[] chars = textToCheck.toCharArray();
		String processedString = "";
		for (int index = 0; index < chars.length; index++)

		{
			if (chars[index] < (char) 31) {
				chars[index] = '?';
			}
		}
		StringBuilder sb = new StringBuilder();
		for (int index = 0; index < chars.length; index++) {
			sb.append(chars[index]);
		}

		descriptionTextArea.setText(sb.toString());
	}

	/**
	 * Converts an ImageIcon into a BufferedImage.
	 */
	private BufferedImage getBufImage(ImageIcon icon) {
		Image image = icon.getImage();
		BufferedImage bufferedImage = new BufferedImage(image.getWidth(null),image.getHeight(null),BufferedImage.TYPE_INT_ARGB);
		Graphics graphics = bufferedImage.getGraphics();
		graphics.drawImage(image,0,0,null);
		graphics.dispose();
		return bufferedImage;
	}

	private ArrayList<String> buildLithologyDictionary() {
		return null;
	}

	private ArrayList<String> buildLithostratDictionary() {
		return null;
	}

	private ArrayList<String> buildBBEDCodeDictionary() {
		return null;
	}

	/**
	 * These setters go through the text field, so the document listener recomputes the change
	 * flags and enables Apply just as typing would.
	 */
	public void setBBEDText(String s) {
		bbedTextField.setText(s);
	}

	public void setLithologyText(String s) {
		lithologyTextField.setText(s);
	}

	public void setLithostratText(String s) {
		lithostratTextField.setText(s);
	}

	private void doValidation() {

	}

	private void checkForErrors() {
		System.out.println("Lithology contains errors = " + lithologyError);
	}

	/**
	 * Yes removes the interval from the log and hides the dialog, leaving nextIntervalPressed and
	 * windowClosed false. No leaves the dialog open and unchanged.
	 */
	private void delete() {
		// remove this interval

		int choice = JOptionPane.showConfirmDialog(thisDialog,"Are you sure you want to delete this interval?","Delete interval",JOptionPane.YES_NO_OPTION);
		if (choice == JOptionPane.YES_OPTION) {
			((PorcupineGraphicsLogIntervalBased) log).removeInterval(interval);
			setVisible(false);
		}

	}

	/**
	 * Pending edits are applied first, then the dialog records that Next was pressed and hides so
	 * the caller can open the following interval.
	 */
	private void nextButtonPressed() {
		if (applyButton.isEnabled()) {
			applyChanges();
			doValidation();
			nextIntervalPressed = true;
			setVisible(false);
		} else {
			doValidation();
			nextIntervalPressed = true;
			setVisible(false);
		}
	}

	/**
	 * Adds every library texture to the session; the caller redraws the scroller afterwards.
	 */
	private void showAllTextures() {
		TextureImageLoader.addAllAvailableTexturesToSession();
	}

	/**
	 * The texture code is the file name up to its first dot; for example "clay.v2.png" gives
	 * "clay". A name with no dot makes substring throw, which the catch reports as an unreadable
	 * file. The scroller is redrawn whether or not the load succeeded.
	 */
	private void loadTexture() {
		JFileChooser chooser = new JFileChooser();
		FileNameExtensionFilter filter = new FileNameExtensionFilter("Image files (*.png, *.gif, *.jpg)","png","gif","jpg");
		chooser.setFileFilter(filter);
		int returnVal = chooser.showOpenDialog(this);
		if(returnVal == JFileChooser.APPROVE_OPTION) {
			try {
				System.out.println("Opening file: " + chooser.getSelectedFile().getName());
				File f = chooser.getSelectedFile();
				String code = f.getName().substring(0, f.getName().indexOf("."));
				String path = f.getPath();
								
				RockCodeTexture texture = new RockCodeTexture(code, path);
				
				// Add texture to the session.
				TextureImageLoader.addSessionTexture(texture);
				
			} catch (Exception e) {
				JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
			    		"Porcupine cannot read this data file.\n\n"
			    		+ "The file may be inaccessible or in the wrong format.",
			    		"Problem loading file",JOptionPane.ERROR_MESSAGE);
			}
			textureScroller.refreshGraphics();
		}
	}

	/**
	 * Weights stay at zero, so extra space is not shared out. Only the column decides the anchor
	 * and fill.
	 */
	private GridBagConstraints createGBC(int x,int y,int gridwidth,int gridheight,Insets insets) {
		GridBagConstraints c = new GridBagConstraints();
		c.insets = insets;
		c.gridx = x;
		c.gridy = y;
		c.gridwidth = gridwidth;
		c.gridheight = gridheight;
		// first column anchors west, the rest east
		c.anchor = (x == 0) ? GridBagConstraints.WEST : GridBagConstraints.EAST;
		// first column fills both ways, the rest horizontally
		c.fill = (x == 0) ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
		return c;
	}

	/**
	 * Shows an error naming the dictionary that is not loaded, with this dialog as the parent.
	 */
	private void dictionaryNotLoaded(String dict) {
		JOptionPane.showMessageDialog(this,"The " + dict + " dictionary is not loaded.","Dictionary not loaded",JOptionPane.ERROR_MESSAGE);
	}

	// METHODS USED BY EXTERNAL CLASSES
	public boolean wasNextIntervalPressed() {
		return nextIntervalPressed;
	}
	/**
	 * True only when the close box hid the dialog, as opposed to OK, Next or Delete.
	 */
	public boolean wasWindowClosed() {
		return windowClosed;
	}

}
