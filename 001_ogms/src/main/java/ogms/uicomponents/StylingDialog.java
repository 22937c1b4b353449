/*
 * Builds a modal Swing dialog that edits the line pattern, line weight, line ends, line, fill and
 * font colours, and fill transparency of a Stylable object. The constructor first copies the
 * object's current style attributes, then buildUI creates the controls. Every control listener
 * writes its change straight into the object through StyleUtilities and calls refreshGraphics,
 * which rebuilds the preview and redraws a SectionPanel or MapPanel parent. As a result, OK only
 * hides the dialog, Cancel puts the copied attributes back, and Clear Styling removes the style
 * keys. getStylePanel moves the built panels into a new panel so the editor can be embedded
 * elsewhere.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.geologicalobjects.ProfileLine;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.style.Stylable;
import uk.ac.draviren.squirrel.api.style.StyleUtilities;

@SuppressWarnings("serial")
public class StylingDialog extends GenericDialog {

  /**
   * Panel the dialog is centred on, handed to each ColourButton and redrawn by refreshGraphics
   * when it is a SectionPanel or MapPanel.
   */
  private JPanel parent = null;

  /**
   * Object being edited; the constructor and buildUI also cast it to FlexibleAttribution to reach
   * its attributes, so it must implement both.
   */
  private Stylable styleableObject;

  private JComboBox<ImageIcon> lineStyleCombo = null;

  private JSpinner lineWeightSpinner = null;

  private JComboBox<String> lineEndsCombo = null;

  private JLabel lineStyle;
  private JLabel lineWeight;
  private JLabel lineEnds;

  private JSlider transparencySlider;

  private JPanel lineStyleP;
  private JPanel linePatternP;
  private JPanel lineWeightP;
  private JPanel lineEndsP;
  private JPanel wlePanel;

  private JPanel imagePanel = new JPanel();
  private JPanel settingsPanel = new JPanel();

  /**
   * Separate copies of the style attributes as they were when the dialog opened, null where a key
   * was absent; cancel restores them.
   */
  private AuxiliaryAttribute origLineColour;
  private AuxiliaryAttribute origFillColour;
  private AuxiliaryAttribute origLineWeight;
  private AuxiliaryAttribute origLineEnds;
  private AuxiliaryAttribute origLinePattern;
  private AuxiliaryAttribute origFillTransparency;

  /**
   * Current combo and spinner choices, read by getPreviewImage (style index) and kept in step by
   * the listeners.
   */
  private int selectedStyleIndex = 0;
  private int selectedWeight = 1;
  private int selectedEndsIndex = 0;

  /**
   * Same object as this, used by refreshGraphics to pack the dialog.
   */
  private StylingDialog self;

  /**
   * True only when the dialog is constructed without being shown; only then is a font colour
   * button added.
   */
  private boolean fontColour = true;

  /**
   * Shows the dialog at once; because it is modal, the call blocks until OK, Cancel or Clear
   * Styling hides it.
   */
  public StylingDialog(JPanel parentPanel, Stylable styleable) {
    this(parentPanel, styleable, true);
  }

  public StylingDialog(JPanel parentPanel, Stylable styleable, boolean setVisible) {
    self = this; //restricted use of self reference
    parent = parentPanel;
    styleableObject = styleable;

    // Throws ClassCastException if the Stylable does not also implement FlexibleAttribution.
    AuxiliaryAttributes auxAttrs = ((FlexibleAttribution)styleableObject).getAuxiliaryAttributes();

    if (auxAttrs != null) {
      // Each snapshot is a new attribute built from the stored name and value, so cancel has its
      // own object holding the opening values.
      if (auxAttrs.getAuxiliaryAttribute(StyleUtilities.LINE_COLOUR) != null)
        origLineColour = new AuxiliaryAttribute(auxAttrs.getAuxiliaryAttribute(StyleUtilities.LINE_COLOUR).getName(),
                                                auxAttrs.getAuxiliaryAttribute(StyleUtilities.LINE_COLOUR).getValue());

      if (auxAttrs.getAuxiliaryAttribute(StyleUtilities.FILL_COLOUR) != null)
        origFillColour = new AuxiliaryAttribute(auxAttrs.getAuxiliaryAttribute(StyleUtilities.FILL_COLOUR).getName(),
                                                auxAttrs.getAuxiliaryAttribute(StyleUtilities.FILL_COLOUR).getValue());

      if (auxAttrs.getAuxiliaryAttribute(StyleUtilities.LINE_WEIGHT) != null)
        origLineWeight = new AuxiliaryAttribute(auxAttrs.getAuxiliaryAttribute(StyleUtilities.LINE_WEIGHT).getName(),
                                                auxAttrs.getAuxiliaryAttribute(StyleUtilities.LINE_WEIGHT).getValue());

      if (auxAttrs.getAuxiliaryAttribute(StyleUtilities.LINE_ENDS) != null)
        origLineEnds = new AuxiliaryAttribute(auxAttrs.getAuxiliaryAttribute(StyleUtilities.LINE_ENDS).getName(),
                                              auxAttrs.getAuxiliaryAttribute(StyleUtilities.LINE_ENDS).getValue());

      if (auxAttrs.getAuxiliaryAttribute(StyleUtilities.LINE_PATTERN) != null)
        origLinePattern = new AuxiliaryAttribute(auxAttrs.getAuxiliaryAttribute(StyleUtilities.LINE_PATTERN).getName(),
                                                 auxAttrs.getAuxiliaryAttribute(StyleUtilities.LINE_PATTERN).getValue());

      if (auxAttrs.getAuxiliaryAttribute(StyleUtilities.FILL_TRANSPARENCY) != null)
        origFillTransparency = new AuxiliaryAttribute(auxAttrs.getAuxiliaryAttribute(StyleUtilities.FILL_TRANSPARENCY).getName(),
                                                      auxAttrs.getAuxiliaryAttribute(StyleUtilities.FILL_TRANSPARENCY).getValue());
    }

    setIconImage(ResourceLoader.getInstance().getImage("style.gif"));
    setTitle("Style Settings");
    setBounds(0, 0, 800, 700);
    // Bounds are set first so centring has a size to use, but pack below then resizes the dialog
    // to its contents.
    setLocationRelativeTo(parentPanel);

    // An embedded editor (not shown) gets the extra font colour control; a shown dialog does not.
    if (setVisible) {
      fontColour = false;
    }

    buildUI();
    pack();
    // Modality is set before setVisible, since a modal dialog only blocks the caller if it is
    // modal when shown.
    setModal(true);//stops users interacting with other gui elements whilst editing
    this.setVisible(setVisible);
  }

  private void buildUI() {
    // Set the layout manager
    setLayout(new BorderLayout());
    JPanel contentPane = (JPanel)getContentPane();
    contentPane.setBackground(Color.WHITE);
    contentPane.setLayout(new BorderLayout());


    /** MAIN STYLING PANEL **/
    /** IMAGES PANEL **/

    imagePanel.setBackground(Color.WHITE);
    imagePanel.setPreferredSize(new Dimension(150, 100));
    imagePanel.setLayout(new BorderLayout());
    imagePanel.setBorder(new TitledBorder("Line Preview"));

    /** SETTINGS **/
    settingsPanel.setBackground(Color.WHITE);
    settingsPanel.setLayout(new BorderLayout());
    // The settings controls sit on the left and the line preview on the right.
    contentPane.add(settingsPanel, BorderLayout.WEST);//settingsPanel = WEST
    contentPane.add(imagePanel, BorderLayout.EAST); //imagePanel = EAST


    AuxiliaryAttributes auxAttrs = ((FlexibleAttribution)styleableObject).getAuxiliaryAttributes();

    /** LINE STYLING **/

    lineStyleP = new JPanel();
    settingsPanel.add(lineStyleP, BorderLayout.NORTH);//lineStyleP = NORTH
    lineStyleP.setBackground(Color.WHITE);
    lineStyleP.setBorder(new TitledBorder("Line Styling"));
    lineStyleP.setLayout(new BorderLayout());

    lineStyle = new JLabel("Line Style");
    linePatternP = new JPanel();
    linePatternP.setBackground(Color.WHITE);
    linePatternP.add(lineStyle);

    // Combo icons are drawn with no colour, weight 0 and flat caps; their list order defines the
    // style index used throughout.
    List<BufferedImage> lineImages = StyleUtilities.getLineImages(null, 0, StyleUtilities.CAP_FLAT);//TODO: check use of null here...
    ImageIcon[] items = new ImageIcon[lineImages.size()];
    for(int i = 0; i < items.length; ++i){
      items[i] = new ImageIcon(lineImages.get(i));
    }
    lineStyleCombo = new JComboBox<ImageIcon>(items);
    lineStyleCombo.setBackground(Color.WHITE);
    lineStyleCombo.setPreferredSize(new Dimension(150, 25));
    lineStyleCombo.setToolTipText("Choose a line style");

    // An absent or empty pattern keeps index 0, the first pattern in the list.
    if(!auxAttrs.isEmpty()){
      String lpStr = auxAttrs.getAttributeValue(StyleUtilities.LINE_PATTERN);
      if(lpStr.length() > 0){
    	  selectedStyleIndex = getCurrentLineStyle();
      }
    }

    // The initial selection is made before the listener is added, so building the dialog writes
    // nothing to the object.
    lineStyleCombo.setSelectedIndex(selectedStyleIndex);



    // Maps the chosen index to a dash pattern and its name, stores it, and fills in a weight of 1
    // and flat ends when none are stored.
    lineStyleCombo.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
        String dashPatternStr;
        float[] dashPattern = StyleUtilities.getStylePattern(lineStyleCombo.getSelectedIndex());
        dashPatternStr = StyleUtilities.getPatternName(dashPattern);
        StyleUtilities.setLinePattern(styleableObject, dashPatternStr);

        // A weight of -1 from StyleUtilities is treated as no weight stored.
        if(StyleUtilities.getLineWeight(styleableObject) == -1){
          StyleUtilities.setLineWeight(styleableObject, 1);
        }

        // An empty ends string is treated as no line ends stored.
        if(StyleUtilities.getLineEnds(styleableObject).length() == 0){
          StyleUtilities.setLineEnds(styleableObject, StyleUtilities.CAP_FLAT);
        }

        selectedStyleIndex = lineStyleCombo.getSelectedIndex();

        refreshGraphics();
      }
    });


    linePatternP.add(lineStyleCombo);
    lineStyleP.add(linePatternP, BorderLayout.NORTH);
    /** END LINE STYLING **/

    /**LINE WEIGHT STYLING**/
    wlePanel = new JPanel();
    wlePanel.setLayout(new BorderLayout());
    wlePanel.setBackground(Color.white);

    lineWeight = new JLabel("Line Weight");
    lineWeightP = new JPanel();
    lineWeightP.setBackground(Color.WHITE);
    lineWeightP.add(lineWeight);

    // Spinner starts at 1 and allows 0 to 20 in steps of 1.
    lineWeightSpinner = new JSpinner(new SpinnerNumberModel(1, 0, 20, 1));
    lineWeightSpinner.setToolTipText("Set the width of the line (line weight)");
    selectedWeight = 1;

    if(!auxAttrs.isEmpty()){
      String lwStr = auxAttrs.getAttributeValue(StyleUtilities.LINE_WEIGHT);
      if(lwStr.length() > 0){
        // A non-numeric stored weight makes parseInt throw NumberFormatException and aborts
        // building the dialog.
        selectedWeight = Integer.parseInt(lwStr);
      }
    }
    // Set before the change listener is registered, so the stored weight is not written back
    // during construction.
    lineWeightSpinner.setValue(selectedWeight);
    lineWeightSpinner.addChangeListener(new ChangeListener(){
      public void stateChanged(ChangeEvent e){
          // The cast holds because the spinner model was built from int values.
          StyleUtilities.setLineWeight(styleableObject, (Integer) lineWeightSpinner.getValue());
          selectedWeight = (Integer)lineWeightSpinner.getValue();
          refreshGraphics();

      }});
    lineWeightP.add(lineWeightSpinner);
    wlePanel.add(lineWeightP, BorderLayout.WEST);

    /** LINE ENDS **/

    lineEndsP = new JPanel();
    lineEndsP.setBackground(Color.WHITE);
    lineEnds = new JLabel("Line End");
    lineEndsP.add(lineEnds);

    // The end names are copied in the key iteration order of the mappings, which fixes the combo
    // order and indexes.
    String[] endsValues = new String[StyleUtilities.getLineEndMappings().size()];

    int i = 0;
    for(String end : StyleUtilities.getLineEndMappings().keySet()){
      endsValues[i] = end;
      i++;
    }

    lineEndsCombo = new JComboBox<String>(endsValues);
    lineEndsCombo.setBackground(Color.WHITE);
    lineEndsCombo.setPreferredSize(new Dimension(70, 25));
    lineEndsCombo.setToolTipText("Choose a line end style");

    // Default is the third entry, so at least three mappings are needed or setSelectedIndex throws
    // IllegalArgumentException.
    selectedEndsIndex = 2;
    if(!auxAttrs.isEmpty()){
      String leStr = auxAttrs.getAttributeValue(StyleUtilities.LINE_ENDS);

      if(leStr.length() > 0){
        // If the stored value is not in the list, the uneditable combo keeps its current
        // selection, the first entry, and index 0 is used.
        lineEndsCombo.setSelectedItem(leStr);
        selectedEndsIndex = lineEndsCombo.getSelectedIndex();
      }
    }

    lineEndsCombo.setSelectedIndex(selectedEndsIndex);

    lineEndsCombo.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
        // The selected end name is written directly as the line ends value.
        StyleUtilities.setLineEnds(styleableObject, (String) lineEndsCombo.getSelectedItem());
        selectedEndsIndex = lineEndsCombo.getSelectedIndex();
        refreshGraphics();
      }
    });

    lineEndsP.add(lineEndsCombo);

    wlePanel.add(lineEndsP, BorderLayout.EAST);

    lineStyleP.add(wlePanel, BorderLayout.SOUTH);
    
    
    /** COLOURS **/

    JPanel cPanel = new JPanel();
    cPanel.setBackground(Color.WHITE);
    cPanel.setLayout(new BorderLayout());
    // This title is on settingsPanel, which holds the line styling, colour buttons and
    // transparency slider together.
    settingsPanel.setBorder(new TitledBorder("Colours"));
    Color colour = Color.black;
    if(!auxAttrs.isEmpty()){
      String lcStr = auxAttrs.getAttributeValue(StyleUtilities.LINE_COLOUR);
      if(lcStr.length() > 0){
        // Colours are stored as decimal strings of packed RGB; "16711680" (0xFF0000) gives pure
        // red, and any alpha bits are ignored.
        colour = new Color(Integer.valueOf(lcStr).intValue());
      }
    }

    // The button is given the attribute key and parent panel it works with.
    JButton lineColourButton = new ColourButton((FlexibleAttribution)styleableObject,
        ResourceLoader.getInstance().getImage("polyline.gif"), StyleUtilities.LINE_COLOUR,
        "Line", parent);
    lineColourButton.setPreferredSize(new Dimension(40, 25));
    lineColourButton.setToolTipText("Click to change line colour");
    lineColourButton.setContentAreaFilled(false);//make this transparent to stop it painting over everything
    lineColourButton.setBorder(new LineBorder(Color.LIGHT_GRAY));

    lineColourButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {//if we make colour changes refresh the image panel

          refreshGraphics();
        }
    });

    // Rebuilds the preview whenever focus returns to the button, in addition to the refresh on
    // click.
    lineColourButton.addFocusListener(new FocusListener(){
		public void focusLost(FocusEvent e) {
		}

		public void focusGained(FocusEvent e) {
      refreshGraphics();
		}
    });

    // The preview built just after this reads the weight spinner and ends combo, so it can only be
    // made once both exist.
    cPanel.add(lineColourButton, BorderLayout.CENTER);

    //get the preview image
    imagePanel.add(getPreviewImage(), BorderLayout.CENTER);

    colour = Color.black;
    if(!auxAttrs.isEmpty()){
      String fcStr = auxAttrs.getAttributeValue(StyleUtilities.FILL_COLOUR);
      if(fcStr.length() > 0){
        colour = new Color(Integer.valueOf(fcStr).intValue());
      }
    }

    JButton fillColourButton = new ColourButton((FlexibleAttribution)styleableObject, ResourceLoader.getInstance().getImage("paintcan.gif"), StyleUtilities.FILL_COLOUR, "Fill", parent);
    fillColourButton.setToolTipText("Click to change fill colour");
    fillColourButton.setPreferredSize(new Dimension(40, 25));
    fillColourButton.setContentAreaFilled(false);
    fillColourButton.setBorder(new LineBorder(Color.LIGHT_GRAY));

    fillColourButton.addActionListener(new ActionListener() {
       public void actionPerformed(ActionEvent e)
       {
         refreshGraphics();
      }
    });

    // Profile lines get no fill colour button.
    if(!(styleableObject instanceof ProfileLine)){
      cPanel.add(fillColourButton, BorderLayout.WEST);
    }

    //the font colour option is only offered when the dialog is built without being shown
    if(fontColour){
      if(!auxAttrs.isEmpty()){
        String fontCStr = auxAttrs.getAttributeValue(StyleUtilities.FONT_COLOUR);
        if(fontCStr.length() > 0){
          colour = new Color(Integer.valueOf(fontCStr).intValue());
        }
      }

      JButton fontColourButton = new ColourButton((FlexibleAttribution)styleableObject, ResourceLoader.getInstance().getImage("font.gif"), "FONT_COLOUR", "Font", parent);
      fontColourButton.setToolTipText("Click to change font colour");
      fontColourButton.setPreferredSize(new Dimension(40, 25));
      fontColourButton.setContentAreaFilled(false);
      fontColourButton.setBorder(new LineBorder(Color.LIGHT_GRAY));

      fontColourButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e)
         {
           refreshGraphics();

        }
      });

      cPanel.add(fontColourButton, BorderLayout.EAST);
    }

    settingsPanel.add(cPanel, BorderLayout.WEST);

    //add the fill transparency panel
    JPanel transPanel = new JPanel();
    // The transparency panel is only added for objects that are not profile lines; its slider is
    // still built and wired either way.
    if(!(styleableObject instanceof ProfileLine)){
      settingsPanel.add(transPanel, BorderLayout.CENTER);
      transPanel.setBackground(Color.WHITE);
    }

    JLabel fillTransparency = new JLabel("Fill Transparency");
    transPanel.add(fillTransparency);

    // The stored transparency must lie between 0 and 255, otherwise the JSlider constructor throws
    // IllegalArgumentException.
    transparencySlider = new JSlider(0, 255, StyleUtilities.getFillTransparency(styleableObject));
    transPanel.add(transparencySlider);
    transparencySlider.setBackground(Color.WHITE);
    transparencySlider.setToolTipText("Slide to change fill transparency");

    transparencySlider.addChangeListener(new ChangeListener(){
      public void stateChanged(ChangeEvent e){
          // Each slider move writes the new value to the object at once, so dragging updates the
          // preview and parent repeatedly.
          StyleUtilities.setFillTransparency(styleableObject, transparencySlider.getValue());
          selectedEndsIndex = lineEndsCombo.getSelectedIndex();
          refreshGraphics();
      }});

    /** BUTTON PANEL **/
    JPanel buttonPanel = new JPanel();
    buttonPanel.setBackground(Color.WHITE);
    JButton ok = new JButton("OK");
    ok.setFont(new Font("Calibri", Font.PLAIN, 14));
    ok.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // Changes are already on the object, so OK only has to hide the dialog.
            ok();
        }
    });
    buttonPanel.add(ok);

    // Add the cancel button
    JButton cancel = new JButton("Cancel");
    cancel.setFont(new Font("Calibri", Font.PLAIN, 14));
    cancel.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            cancel();
        }
    });
    buttonPanel.add(cancel);

    // Removes all six style keys rather than restoring them.
    JButton remove = new JButton("Clear Styling");
    remove.setFont(new Font("Calibri", Font.PLAIN, 14));
    remove.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        remove();
      }
    });

    buttonPanel.add(remove);
    contentPane.add(buttonPanel, BorderLayout.SOUTH);
  }

  /**
   * Turns the stored pattern into a combo index; the action listener does the reverse with
   * getStylePattern, so both rely on the same ordering as getLineImages.
   */
  private int getCurrentLineStyle(){
	  return StyleUtilities.getLinePatternIndex(StyleUtilities.getLinePattern(styleableObject));
  }

  private void setColour(JButton cButton) {
    Color tmpColour = JColorChooser.showDialog(cButton, "Select colour", cButton.getBackground());
    if (tmpColour != null) {
        cButton.setBackground(tmpColour);
    }
  }

  /**
   * Removes the six style keys, then puts back each one that had a snapshot, so a key absent at
   * opening stays absent. Nothing is restored when the attribute set is empty.
   */
  private void cancel() {
    //restore original styling attributes
    AuxiliaryAttributes auxAttrs = ((FlexibleAttribution)styleableObject).getAuxiliaryAttributes();

    // An empty set means nothing was written since opening, so there is nothing to undo.
    if(!auxAttrs.isEmpty()){
      auxAttrs.removeAuxiliaryAttribute(StyleUtilities.LINE_COLOUR);
      auxAttrs.removeAuxiliaryAttribute(StyleUtilities.FILL_COLOUR);
      auxAttrs.removeAuxiliaryAttribute(StyleUtilities.LINE_WEIGHT);
      auxAttrs.removeAuxiliaryAttribute(StyleUtilities.LINE_ENDS);
      auxAttrs.removeAuxiliaryAttribute(StyleUtilities.LINE_PATTERN);
      auxAttrs.removeAuxiliaryAttribute(StyleUtilities.FILL_TRANSPARENCY);

      if(origLineColour != null) auxAttrs.setAuxiliaryAttribute(origLineColour);
      if(origFillColour != null) auxAttrs.setAuxiliaryAttribute(origFillColour);
      if(origLineWeight != null) auxAttrs.setAuxiliaryAttribute(origLineWeight);
      if(origLineEnds != null) auxAttrs.setAuxiliaryAttribute(origLineEnds);
      if(origLinePattern != null) auxAttrs.setAuxiliaryAttribute(origLinePattern);
      if(origFillTransparency != null) auxAttrs.setAuxiliaryAttribute(origFillTransparency);
    }
    // hide the dialog
    this.setVisible(false);
  }

  /**
   * Edits were applied live by the listeners, so accepting them only needs the dialog hidden.
   */
  private void ok() {
    // hide the dialog
    this.setVisible(false);
  }

  /**
   * Deletes the six style keys so the object has no own styling, then hides the dialog.
   */
  private void remove(){
    System.out.println("removing all styling....");
    AuxiliaryAttributes auxAttrs = ((FlexibleAttribution)styleableObject).getAuxiliaryAttributes();

    if(!auxAttrs.isEmpty()){
      auxAttrs.removeAuxiliaryAttribute(StyleUtilities.LINE_COLOUR);
      auxAttrs.removeAuxiliaryAttribute(StyleUtilities.FILL_COLOUR);
      auxAttrs.removeAuxiliaryAttribute(StyleUtilities.LINE_PATTERN);
      auxAttrs.removeAuxiliaryAttribute(StyleUtilities.LINE_WEIGHT);
      auxAttrs.removeAuxiliaryAttribute(StyleUtilities.LINE_ENDS);
      auxAttrs.removeAuxiliaryAttribute(StyleUtilities.FILL_TRANSPARENCY);
    }
    // hide the dialog
    this.setVisible(false);
  }

  /**
   * Regenerates every line image with the stored line colour (black if none), the spinner weight
   * and the chosen ends, then returns the one at selectedStyleIndex. That index must be within the
   * image list.
   */
  private JLabel getPreviewImage(){
    Color colour = Color.BLACK;
    AuxiliaryAttributes auxAttrs = ((FlexibleAttribution)styleableObject).getAuxiliaryAttributes();

    if(!auxAttrs.isEmpty()){
      String lcStr = auxAttrs.getAttributeValue(StyleUtilities.LINE_COLOUR);
      if(lcStr.length() > 0){
        colour = new Color(Integer.valueOf(lcStr).intValue());
      }
    }

    List<BufferedImage> lineImages = StyleUtilities.getLineImages(colour, (Integer)lineWeightSpinner.getValue(),
                                                                  (String) lineEndsCombo.getSelectedItem());
    ImageIcon[] items = new ImageIcon[lineImages.size()];
    for(int i = 0; i < items.length; ++i){
      items[i] = new ImageIcon(lineImages.get(i));
    }

    JLabel imageLabel = new JLabel(items[selectedStyleIndex]);
    imageLabel.setPreferredSize(new Dimension(100, 50));
    return imageLabel;
  }

  /**
   * Adding these panels to a new container removes them from the dialog, because a Swing component
   * has one parent. Calling this moves the editor out of the dialog, and lineStyleP is also taken
   * out of settingsPanel.
   */
  public JPanel getStylePanel(){
    JPanel ret = new JPanel(new BorderLayout());
    ret.add(lineStyleP, BorderLayout.CENTER);
    ret.add(imagePanel, BorderLayout.EAST);
    ret.add(settingsPanel, BorderLayout.SOUTH);

    return ret;
  }

  /**
   * Replaces the preview label, repacks the dialog to fit it, and redraws the parent so the live
   * edits appear in the main view.
   */
  private void refreshGraphics() {
      imagePanel.removeAll();
      imagePanel.add(getPreviewImage(), BorderLayout.CENTER);
      self.pack();
      imagePanel.validate();
      imagePanel.repaint();

      //ensure that profiles etc are redrawn...
      if(parent instanceof SectionPanel) {
        ((SectionPanel)parent).refreshGraphics(false);
      }
      else if (parent instanceof MapPanel) {
        ((MapPanel)parent).refreshGraphics();
      }
  }
}
