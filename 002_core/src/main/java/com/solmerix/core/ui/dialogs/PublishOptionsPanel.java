package com.solmerix.core.ui.dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import com.solmerix.core.borehole.ScaleOptions;
import com.solmerix.core.ui.publish.PublishSettings;

/**
 * This panel is displayed in a bulk publishing dialog box to allow users to
 * enter options about how they want their documents generated.
 * The chosen values are read back through the getters of this panel.
 */
public final class PublishOptionsPanel extends JPanel {

  /** Controls whether output uses B&W or colour template legend codes */
  private JRadioButton bwRadio;
  /** Controls whether output uses B&W or colour template legend codes */
  private JRadioButton colourRadio;

  /** Controls whether bulk export will produce a single large PDF or many */
  private JRadioButton singlePdfRadio;
  /** Controls whether bulk export will produce a single large PDF or many */
  private JRadioButton individualPdfRadio;

  /** Drop-down list of scale options for output */
  private JComboBox scaleCombo;

  /** Filters whether bulk publish includes boreholes in output */
  private JCheckBox boreholesCheck;
  /** Filters whether bulk publish includes trial pits in output */
  private JCheckBox trialPitsCheck;
  /** Filters whether bulk publish includes dynamic probes in output */
  private JCheckBox dynamicProbesCheck;

  /** Controls whether the output should have a DRAFT watermark */
  private JCheckBox draftCheck;
  /** Controls whether the output should be stamped with status as FINAL */
  private JCheckBox finalCheck;
  /** Controls whether logs should be output as combined logs */
  private JCheckBox combinedTemplateCheck;
  /** Controls whether to generate a key-page on bulk-publish */
  private JCheckBox keyPageCheck;
  /** Controls whether to include photo pages or not */
  private JCheckBox photosCheck;
  /** Controls whether to put up to four photos on each page */
  private JCheckBox fourPhotosCheck;
  /** Controls whether to include supplementary information pages or not */
  private JCheckBox supplementaryInfoCheck;

  /** Name / initials used on 'CHECKED BY' cell in title block */
  private JTextField checkedByField;
  /** Name / initials used on 'APPROVED BY' cell in title block */
  private JTextField approvedByField;

  /**
   * Previously used settings that populate the defaults, may be null.
   */
  private PublishSettings pt;

  /**
   * Construct an options panel populated with previous default values if available.
   * @param settings
   */
  public PublishOptionsPanel(PublishSettings settings){
    // Each control starts at its built-in default, and a non-null settings object then overrides
    // it. With null settings the defaults stand.
    super();
    this.pt = settings;
    this.setLayout(new BorderLayout());
    // Add a margin of 5px around everything
    this.setBorder(new EmptyBorder(5, 5, 5, 5));
    String introText = "<html>Choose which folder to save your PDFs<br/>into, and set your publishing options.<br/><br/></html>";
    JLabel label = new JLabel(introText);
    Font labelFont = new Font("Sans-Serif", Font.BOLD, 14);
    label.setFont(labelFont);
    this.add(label, BorderLayout.NORTH);

    // Two options for colour or black & white output
    this.bwRadio = new JRadioButton("B & W", true);
    this.bwRadio.setToolTipText("Don't use colours for legend codes");
    this.colourRadio = new JRadioButton("Colour");
    this.colourRadio.setToolTipText("Use colours on columns with a legend code");
    // Optionally allow multiple PDFs to be written out
    this.singlePdfRadio = new JRadioButton("Single PDF", true);
    this.singlePdfRadio.setToolTipText("Collate all locations into a single PDF");
    this.individualPdfRadio = new JRadioButton("Individual PDFs");
    this.individualPdfRadio.setToolTipText("Publish each location to a separate PDF");
    // Allow the user to scale the output up and down
    String[] scaleOptions = ScaleOptions.getScaleOptions();
    this.scaleCombo = new JComboBox(scaleOptions);
    // Each ButtonGroup keeps exactly one of its pair selected, so selecting colour or individual
    // PDFs below clears the default B&W or single PDF choice.
    ButtonGroup bwGroup = new ButtonGroup();
    // The default scale is set first. A non-editable JComboBox ignores setSelectedItem for a value
    // not in its list, so a stored scale that is no longer offered leaves this default in place.
    this.scaleCombo.setSelectedItem(ScaleOptions.getDefaultScale());
    bwGroup.add(this.bwRadio);
    bwGroup.add(this.colourRadio);
    ButtonGroup pdfCountGroup = new ButtonGroup();
    pdfCountGroup.add(this.singlePdfRadio);
    pdfCountGroup.add(this.individualPdfRadio);

    // Obey any previous settings for these options, if we have them available
    // otherwise leave defaults in place
    if(this.pt!=null && this.pt.isColour()){
      this.colourRadio.setSelected(true);
    } 
    if(this.pt!=null && !this.pt.isSinglePdf()){
      // Single PDF above is the default
      this.individualPdfRadio.setSelected(true);
    }
    if(this.pt!=null){
      this.scaleCombo.setSelectedItem(this.pt.getOutputScale());
    }

    // Re-use a panel for a 3x2 grid of controls
    JPanel selectionPanel = new JPanel();
    selectionPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    // The 3x2 grid fills row by row in add order: B&W with colour, single with individual PDFs,
    // then the label with the scale combo.
    selectionPanel.setLayout(new GridLayout(3,2));
    selectionPanel.add(this.bwRadio);
    selectionPanel.add(this.colourRadio);
    selectionPanel.add(this.singlePdfRadio);
    selectionPanel.add(this.individualPdfRadio);
    selectionPanel.add(new JLabel("Output scale"));
    selectionPanel.add(this.scaleCombo);
    this.add(selectionPanel, BorderLayout.CENTER);

    // Stack the lower rows in a grid anchored to the south of the panel
    JPanel thirdRow = new JPanel(new GridLayout(5,1));
    // Location type filter checkboxes row
    JPanel fourthRow = new JPanel(new FlowLayout(FlowLayout.LEFT));
    this.boreholesCheck = new JCheckBox("Boreholes", true);
    this.boreholesCheck.setToolTipText("Include CP, RC, RO, WS etc. locations in export");
    this.trialPitsCheck = new JCheckBox("Trial Pits", true );
    this.trialPitsCheck.setToolTipText("Include HP, IP, etc. locations in export");
    this.dynamicProbesCheck = new JCheckBox("Dynamic Probes", true);
    this.dynamicProbesCheck.setToolTipText("Include DP locations in export");
    // If user has cached their earlier settings apply them now
    if(this.pt!=null && !this.pt.isBoreholesIncluded()){
      this.boreholesCheck.setSelected(false);
    }
    if(this.pt!=null && !this.pt.isTrialPitsIncluded()){
      this.trialPitsCheck.setSelected(false);
    }
    if(this.pt!=null && !this.pt.isDynamicProbesIncluded()){
      this.dynamicProbesCheck.setSelected(false);
    }

    // And the population of those checkboxes
    fourthRow.add(this.boreholesCheck);
    fourthRow.add(this.trialPitsCheck);
    fourthRow.add(this.dynamicProbesCheck);
    thirdRow.add(fourthRow);
    JPanel fifthRow;

    this.checkedByField = new JTextField();
    this.checkedByField.setPreferredSize(new Dimension(200,24));
    this.checkedByField.setToolTipText("Enter the name or initials of the checker");
    // Only a non-empty stored name replaces the empty field.
    if(this.pt!=null && this.pt.getCheckedBy().length()>0){
      this.checkedByField.setText(this.pt.getCheckedBy());
    }
    fifthRow = new JPanel(new FlowLayout(FlowLayout.LEFT));
    fifthRow.add(new JLabel("Checked by: "));
    fifthRow.add(this.checkedByField);
    thirdRow.add(fifthRow);

    this.approvedByField = new JTextField();
    this.approvedByField.setPreferredSize(new Dimension(200,24));
    this.approvedByField.setToolTipText("Enter the name or initials of the approver");
    if(this.pt!=null && this.pt.getApprovedBy().length()>0){
      this.approvedByField.setText(this.pt.getApprovedBy());
    }
    fifthRow = new JPanel(new FlowLayout(FlowLayout.LEFT));
    fifthRow.add(new JLabel("Approved by: "));
    fifthRow.add(this.approvedByField);
    thirdRow.add(fifthRow);

    // A panel to display flags and include options
    JPanel expectedFlagsPanel = new JPanel(new GridLayout(4, 2));
    // Status settings
    this.draftCheck = new JCheckBox("Draft watermark", false);
    this.draftCheck.setToolTipText("Add a 'DRAFT' watermark to each page");
    if(this.pt!=null && this.pt.isDraftWatermark()){
      this.draftCheck.setSelected(true);
    }
    
    this.finalCheck = new JCheckBox("Status FINAL?", false);
    this.finalCheck.setToolTipText("Set status as 'FINAL'");
    if(this.pt!=null && this.pt.isStatusFinal()){
      this.finalCheck.setSelected(true); // FINAL status set if this param is true
    }
   
    this.combinedTemplateCheck = new JCheckBox("Combined template", false);
    this.combinedTemplateCheck.setToolTipText("Use the same 'combined log' template for all locations");
    if(this.pt!=null && this.pt.isCombinedTemplate()){
      this.combinedTemplateCheck.setSelected(true);
    }
    
    this.keyPageCheck = new JCheckBox("Include key page", false);
    this.keyPageCheck.setToolTipText("Include a page for abbreviations, symbols and legend? [BULK PUBLISH ONLY]");
    // These four take the stored value outright, so it replaces the default whether true or false.
    if(this.pt!=null){
      this.keyPageCheck.setSelected(this.pt.isKeyPageIncluded());
    }
    // Supplementary information pages
    this.supplementaryInfoCheck = new JCheckBox("Include supplementary info", true);
    this.supplementaryInfoCheck.setToolTipText("Include supplementary info page in logs, if suitable data groups are populated?");
    if(this.pt!=null){
      this.supplementaryInfoCheck.setSelected(this.pt.isSupplementaryInfoIncluded());
    }
    
    this.photosCheck = new JCheckBox("Include photos", true);
    this.photosCheck.setToolTipText("Include photo page(s) in logs, if matching image files are found?");
    if(this.pt!=null){
      this.photosCheck.setSelected(this.pt.isPhotosIncluded());
    }
    
    this.fourPhotosCheck = new JCheckBox("4x photos per-page", false);
    this.fourPhotosCheck.setToolTipText("Check on to put up to four photos on each page");
    if(this.pt!=null){
      this.fourPhotosCheck.setSelected(this.pt.isFourPhotosPerPage());
    }

    // layout checkable options in a grid
    expectedFlagsPanel.add(this.draftCheck);
    expectedFlagsPanel.add(this.finalCheck);
    expectedFlagsPanel.add(this.keyPageCheck);
    expectedFlagsPanel.add(this.supplementaryInfoCheck);
    expectedFlagsPanel.add(this.photosCheck);
    expectedFlagsPanel.add(this.fourPhotosCheck);
    expectedFlagsPanel.add(this.combinedTemplateCheck);
    thirdRow.add(expectedFlagsPanel);

    this.add(thirdRow, BorderLayout.SOUTH);
  }

  /**
   * Query the panel for whether the user wants to output B&W or Colour logs.
   * @return Boolean - true if colour has been requested.
   */
  public final boolean isColour() {
    // The getters read live widget state, so they return whatever is showing when called, not the
    // values passed to the constructor.
    return this.colourRadio.isSelected();
  }

  /**
   * Query whether we should output one large PDF or multiple PDFs when publishing logs.
   * @return Boolean - true if a single PDF is to be written.
   */
  public final boolean isSinglePdf() {
    return this.singlePdfRadio.isSelected();
  }

  /**
   * Return the chosen scale for the output publish
   * @return String An option for scaling the output up and down.
   */
  public final String getOutputScale() {
    // The cast holds because the combo is built only from the String[] scale options.
    return (String)this.scaleCombo.getSelectedItem();
  }
  
  /**
   * USER PROCESS FILTER - Whether to include boreholes in the publish process.
   * @return Return whether the 'boreholes' output is ok
   */
  public final boolean isBoreholesIncluded() {
    return this.boreholesCheck.isSelected();
  }
  
  /**
   * USER PROCESS FILTER - Whether to include trial pits in the publish process.
   * @return Return whether the 'trial pit' output is ok
   */
  public final boolean isTrialPitsIncluded() {
    return this.trialPitsCheck.isSelected();
  }
  
  /**
   * USER PROCESS FILTER - Whether to include dynamic probes in the publish process.
   * @return Return whether the 'dynamic probe' output included
   */
  public final boolean isDynamicProbesIncluded() {
    return this.dynamicProbesCheck.isSelected();
  }

  /**
   * INCLUDE ON BULK PUBLISH - Return whether the user has asked for a 'draft' watermark
   * to be overlaid onto each log.
   * @return Boolean - If true each log will have a watermark
   */
  public final boolean isDraftWatermark() {
    return this.draftCheck.isSelected();
  }

  /**
   * Return whether the user want this group of logs to have the status stamped as
   * 'FINAL' when they're generated.
   * @return Boolean - true if the logs will be stamped status as final
   */
  public final boolean isStatusFinal() {
    return this.finalCheck.isSelected();
  }

  /**
   * INCLUDE ON BULK PUBLISH - Return whether user has requested all logs use the
   * same 'combined log' template to display their content.
   * @return Boolean - true if the user wants the combined template.
   */
  public final boolean isCombinedTemplate() {
    return this.combinedTemplateCheck.isSelected();
  }

  /**
   * Return whether users want to generate an extra page with definitions of
   * the symbols and material legend codes on it.
   * @return Boolean - If true, generate an extra page of abbreviations, symbols and a legend
   */
  public final boolean isKeyPageIncluded() {
    return this.keyPageCheck.isSelected();
  }

  /**
   * Return whether users want photo pages included.
   * @return Boolean - If true, include photo page(s)
   */
  public final boolean isPhotosIncluded() {
    return this.photosCheck.isSelected();
  }
  
  /**
   * Return whether users want up to four photos per page.
   * @return Boolean - If true, include up to four photos per-page
   */
  public final boolean isFourPhotosPerPage() {
    return this.fourPhotosCheck.isSelected();
  }
  
  /**
   * Return whether users want to include a supplementary information page.
   * @return Boolean - If true, include a supplementary information page.
   */
  public final boolean isSupplementaryInfoIncluded() {
    return this.supplementaryInfoCheck.isSelected();
  }

  /**
   * Return whatever name the user has typed into the 'Checked by' box on the export screen.
   * @return String
   */
  public final String getCheckedBy() {
    // The text is returned exactly as typed, possibly empty and untrimmed.
    return this.checkedByField.getText();
  }

  /**
   * Return whatever name the user has typed into the 'Approved by' box on the export screen.
   * @return String
   */
  public final String getApprovedBy() {
    return this.approvedByField.getText();
  }
}
