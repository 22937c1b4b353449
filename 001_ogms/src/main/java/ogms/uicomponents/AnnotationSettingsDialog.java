/*
 * A modal Swing dialog that edits the label and display settings kept as attributes on one
 * annotation collection, with an arrow settings panel shown as a second tab. The constructor and
 * buildUI read the collection's current attributes to preset the colour fields, font chooser and
 * check boxes, but nothing is written back until apply runs. apply copies every control's state
 * into the collection, converts picture scale ratios when dynamic resizing is switched on or off,
 * forwards to the arrow settings dialog and hides the window. applyInAction is true only while
 * apply is running.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import ogms.context.SessionWorkspace;
import ogms.fontChooser.JFontChooser;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.annotations.Annotation;
import uk.ac.draviren.squirrel.api.annotations.AnnotationCollection;
import uk.ac.draviren.squirrel.api.annotations.Picture;
import uk.ac.draviren.squirrel.api.util.geom.PixelTransformer;

public class AnnotationSettingsDialog extends GenericDialog
{
  /**
   * Collection that every setting is read from and written to; the embedded arrow settings dialog
   * is given the same collection.
   */
  private AnnotationCollection ac;
  private JFontChooser fontChooser;
  /**
   * Null means no colour is pending, and apply then leaves the stored LABEL_COLOUR as it is; the
   * same rule holds for tmpTxtColour.
   */
  private Color tmpColour = null; // background colour
  private Color tmpTxtColour = null; // text colour
  private JCheckBox resizeCB;
  private JCheckBox picLabelCB;
  private JCheckBox tagCSMPromptCB;
  /**
   * Used as the owner of the colour choosers and as the source of default fonts and map scale; the
   * font and scale code casts it to MapWindow or SectionWindow.
   */
  private JComponent parentWindow;
  private boolean applyInAction;
    /**
     * Built in buildUI; only its main panel is shown, as the "Arrow Settings" tab.
     */
    private ArrowSettingsDialog asd;
  
  /** Creates a new instance of AnnotationSettingsDialog */
  public AnnotationSettingsDialog(AnnotationCollection anColl, JComponent parentWindow)
  {
    ac = anColl;
    this.parentWindow = parentWindow;
    applyInAction = false;
    
    // Being modal, a call to setVisible(true) blocks its caller until Apply, Cancel or Reset
    // Default hides the dialog.
    setModal(true);
    
    // An empty attribute means no colour is stored. Stored colours are packed RGB ints written by
    // apply through getRGB, so opaque red is kept as "-65536" and parsed back into the same
    // colour.
    if(!"".equals(ac.getAttrValue("LABEL_COLOUR")))
    {
      tmpColour = new Color(Integer.parseInt(ac.getAttrValue("LABEL_COLOUR")));
    }
    
    if(!"".equals(ac.getAttrValue("LABEL_TEXT_COLOUR")))
    {
    	tmpTxtColour = new Color(Integer.parseInt(ac.getAttrValue("LABEL_TEXT_COLOUR")));
    }
    
    // buildUI runs last because it reads ac, parentWindow and the two preset colours.
    buildUI();
  }
  
  private void buildUI()
  {
    this.setTitle("Annotation Settings");
    this.setLocationRelativeTo(SessionWorkspace.getMainWindow());
    
    this.setIconImage(ResourceLoader.getInstance().getImage("label.gif"));
    
    // Add main panel
    this.setLayout(new BorderLayout());
    JTabbedPane tabPanel = new JTabbedPane();
    JPanel mainPanel = new JPanel();
    mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
    // The arrow dialog receives this dialog as well as the collection, so both apply methods can
    // see each other's in-progress flag.
    asd = new ArrowSettingsDialog(null, parentWindow, false, ac, this);
    tabPanel.addTab("Label Settings", mainPanel);
    
    // Add arrow settings dialog as a tab
    tabPanel.addTab("Arrow Settings", asd.getMainPanel());
    
    this.add(tabPanel, BorderLayout.CENTER);
    
    // Add background colour picker
    JButton labelBG = new JButton("Set Label Colour");
    labelBG.setToolTipText("Set the background colour of the labels");
    labelBG.setAlignmentX(JButton.LEFT_ALIGNMENT);
    labelBG.addActionListener( new ActionListener()
    {
      public void actionPerformed(ActionEvent ee)
      {
        // showDialog returns null when the chooser is cancelled. The check below then falls back
        // to the stored colour, so cancelling discards any earlier unapplied pick and leaves null
        // only when no colour is stored.
        tmpColour = JColorChooser.showDialog(parentWindow,
                                                   "Select Colour",
                                                   tmpColour);
        
        if((tmpColour == null) && (!"".equals(ac.getAttrValue("LABEL_COLOUR"))))
        {
          // if label already has a background colour set then use it
          tmpColour = new Color(Integer.parseInt(ac.getAttrValue("LABEL_COLOUR")));
        }
      }
    });
    
    JPanel colourPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    colourPanel.setBackground(Color.WHITE);
    colourPanel.add(new JLabel("Label Colour "));
    colourPanel.add(labelBG);
    
    // Add text colour picker
    JButton labelTC = new JButton("Set Label Text Colour");
    labelTC.setToolTipText("Set the text colour of the labels");
    labelTC.setAlignmentX(JButton.LEFT_ALIGNMENT);
    labelTC.addActionListener( new ActionListener()
    {
    	public void actionPerformed(ActionEvent ee)
    	{
    		tmpTxtColour = JColorChooser.showDialog(parentWindow, "Select Colour", tmpTxtColour);
    		
    		if((tmpTxtColour == null) && (!"".equals(ac.getAttrValue("LABEL_TEXT_COLOUR"))))
    		{
    			tmpTxtColour = new Color(Integer.parseInt(ac.getAttrValue("LABEL_TEXT_COLOUR")));
    		}
    	}
    });
    
    colourPanel.add(new JLabel("Text Colour "));
    colourPanel.add(labelTC);

    mainPanel.add(colourPanel);
    
    // Add font chooser
    fontChooser = new JFontChooser();
    
    // setting the font of the font chooser
    String name = null;
    // The name comes from the stored FONT attribute if present, otherwise from the parent's
    // graphics panel font; any parent that is not a MapWindow is cast to SectionWindow here.
    if(!(ac.getAttrValue("FONT").equalsIgnoreCase("")))
    {
      name = ac.getAttrValue("FONT");
    }
    else
    {
      if(parentWindow instanceof MapWindow)
      {
        name = ((MapWindow)parentWindow).getGraphicsPanel().getCurrentFont().getFontName();
      }
      else
      {
        name = ((SectionWindow)parentWindow).getGraphicsPanel().getCurrentFont().getFontName();
      }
    }
    
    int size = 0;
    // With no stored size, the size of the parent component's graphics font is used instead.
    if(!(ac.getAttrValue("FONT_SIZE").equalsIgnoreCase("")))
    {
      size = Integer.parseInt(ac.getAttrValue("FONT_SIZE"));
    }
    else
    {
      size = parentWindow.getGraphics().getFont().getSize();
    }
    
    int style = -1;
    // BOLDITALIC is tested first because apply sets BOLD and ITALIC to "true" as well for a bold
    // italic font. BOLD (1) plus ITALIC (2) gives 3, the same value as combining the two flags.
    if(ac.getAttrValue("BOLDITALIC").equalsIgnoreCase("true"))
    {
      style = java.awt.Font.BOLD + java.awt.Font.ITALIC;
    }
    else if(ac.getAttrValue("BOLD").equalsIgnoreCase("true"))
    {
      style = java.awt.Font.BOLD;
    }
    else if(ac.getAttrValue("ITALIC").equalsIgnoreCase("true"))
    {
      style = java.awt.Font.ITALIC;
    }
    else
    {
      style = parentWindow.getGraphics().getFont().getStyle();
    }
    
    // The chooser is preset only when a name and a positive size were found, so a stored FONT_SIZE
    // of "0" leaves the chooser on its own default font.
    if((name != null) && (style > -1) && (size > 0))
    {
      java.awt.Font f = new java.awt.Font(name, style, size);
      fontChooser.setSelectedFont(f);
    }

    mainPanel.add(fontChooser);

    // Add dynamic resizing check box
    JPanel resizePanel = new JPanel();
    resizeCB = new JCheckBox("Dynamic Graphic Sizing");
    resizeCB.setToolTipText("Dynamically re-size graphic objects depending on map zoom level");

    // The box starts from the stored value, which apply later compares against to detect whether
    // the setting changed.
    if(ac.getAttrValue("RESIZE_ON_ZOOM").equalsIgnoreCase("true"))
    {
      resizeCB.setSelected(true);
    }
    else
    {
      resizeCB.setSelected(false);
    }
    resizePanel.add(resizeCB);
    
    mainPanel.add(resizePanel);
    
    // Add show/hide labels check box
    JPanel picLabelPanel = new JPanel();
    picLabelCB = new JCheckBox("Show Labels");
    picLabelCB.setToolTipText("Display a label for each graphic object");
    picLabelCB.setSelected(true); // selected by default
    
    // Any stored value other than "false", in any case, leaves the box ticked; tagCSMPromptCB
    // below follows the same rule.
    if(ac.getAuxiliaryAttributes().getAttributeValue("GRAPHIC_LABELS").equalsIgnoreCase("false"))
    {
      picLabelCB.setSelected(false);
    }
    else
    {
      picLabelCB.setSelected(true);
    }
    picLabelPanel.add(picLabelCB);
    
    //Add option to prompt the user for a CSM tag
    tagCSMPromptCB = new JCheckBox("Prompt for CSM Tag");
    tagCSMPromptCB.setToolTipText("Prompts the use to tag Graphics and Arrows, when there is a CSM present");
    tagCSMPromptCB.setSelected(true); // selected by default
    
    if(ac.getAuxiliaryAttributes().getAttributeValue("PROMPT_CSM_TAG").equalsIgnoreCase("false"))
    {
      tagCSMPromptCB.setSelected(false);
    }
    else
    {
      tagCSMPromptCB.setSelected(true);
    }
    picLabelPanel.add(tagCSMPromptCB);

    mainPanel.add(picLabelPanel);
    
    
    
    // Add buttons
    JPanel buttons = new JPanel();
    buttons.setBackground(Color.WHITE);
    buttons.setLayout(new FlowLayout(FlowLayout.CENTER));
    
    // Apply button
    JButton apply = new JButton("Apply");
    // Apply writes everything and closes; Cancel only hides the dialog, so unapplied colour picks
    // stay in tmpColour and tmpTxtColour.
    apply.addActionListener( new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        apply();
      }
    });
    buttons.add(apply);
    
    // Cancel button
    JButton cancel = new JButton("Cancel");
    cancel.addActionListener( new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        setVisible(false);
      }
    });
    buttons.add(cancel);
    
    // Reset default button
    JButton reset = new JButton("Reset Default");
    reset.addActionListener( new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Remove font attrs from annotations
        ac.getAuxiliaryAttributes().removeAuxiliaryAttribute("FONT");
        ac.getAuxiliaryAttributes().removeAuxiliaryAttribute("FONT_SIZE");
        ac.getAuxiliaryAttributes().removeAuxiliaryAttribute("BOLDITALIC");
        ac.getAuxiliaryAttributes().removeAuxiliaryAttribute("ITALIC");
        ac.getAuxiliaryAttributes().removeAuxiliaryAttribute("BOLD");
        
        // Remove any custom label colours
        ac.getAuxiliaryAttributes().removeAuxiliaryAttribute("LABEL_COLOUR");
        ac.getAuxiliaryAttributes().removeAuxiliaryAttribute("LABEL_TEXT_COLOUR");
        
        // Back to default image size
        ac.getAuxiliaryAttributes().removeAuxiliaryAttribute("RESIZE_ON_ZOOM");
        
        // Show all picture labels by default
        ac.getAuxiliaryAttributes().removeAuxiliaryAttribute("GRAPHIC_LABELS");
        
        // Show prompt for CSM Tag By default
        ac.getAuxiliaryAttributes().removeAuxiliaryAttribute("PROMPT_CSM_TAG");
        
        // Revert to default font
        String name = parentWindow.getGraphics().getFont().getFontName();
        int style = parentWindow.getGraphics().getFont().getStyle();
        int size = parentWindow.getGraphics().getFont().getSize();
        java.awt.Font f = new java.awt.Font(name, style, size);
        fontChooser.setSelectedFont(f);

        // Revert colours and check boxes so apply() does not restore the removed values
        tmpColour = null;
        tmpTxtColour = null;
        resizeCB.setSelected(false);
        picLabelCB.setSelected(true);
        tagCSMPromptCB.setSelected(true);

        apply();
        setVisible(false);
      }
    });
    buttons.add(reset);
    
    // Rescale button
    JButton rescale = new JButton("Rescale");
    rescale.setToolTipText("Rescale every annotation to the relative zoom of the map.");
    buttons.add(rescale);
    
    rescale.addActionListener( new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Only sets the RESCALE attribute and repaints the parent; it neither calls apply nor
        // hides the dialog.
        ac.getAuxiliaryAttributes().setAttributeValue("RESCALE","TRUE");
        parentWindow.validate();
        parentWindow.repaint();
      }
    });
    mainPanel.add(buttons);
    
     
    // Overrides the placement made at the start of buildUI, centring on the active map window
    // instead.
    super.setLocationRelativeTo(SessionWorkspace.getActiveMapWindow());
    this.pack();
  }
  
  public void apply()
  {
    // Set for the whole of apply and cleared only after the window is hidden, so the arrow dialog
    // can see that this apply is running.
    applyInAction = true;
    // apply font to annotations
    Font font = fontChooser.getSelectedFont();
    
    // apply font name
    String fontName = font.getFontName();
    // Font name and size go through getAuxiliaryAttributes, while the flags below go through
    // setAttrValue.
    ac.getAuxiliaryAttributes().setAttributeValue("FONT", fontName);

    // apply font size
    int fontSize = font.getSize();
    ac.getAuxiliaryAttributes().setAttributeValue("FONT_SIZE", Integer.toString(fontSize) );

    // apply bold & italic
    boolean isBoldAndItalic = font.isBold() && font.isItalic();
    if(isBoldAndItalic)
    {
      ac.setAttrValue("BOLDITALIC", "true");
    }
    else
    {
        ac.setAttrValue("BOLDITALIC", "false");
    }
    
    // apply italic
    boolean isItalic = font.isItalic();
    if(isItalic)
    {
      ac.setAttrValue("ITALIC", "true");
    }
    else
    {
        ac.setAttrValue("ITALIC", "false");
    }

    // apply bold
    boolean isBold = font.isBold();
    if(isBold)
    {
      ac.setAttrValue("BOLD", "true");
    }
    else
    {
        ac.setAttrValue("BOLD", "false");
    }
    
    // apply colour
    if(tmpColour != null)
    {
      ac.setAttrValue("LABEL_COLOUR", Integer.toString(tmpColour.getRGB()));
    }
    
    // apply text colour
    if(tmpTxtColour != null)
    {
    	ac.setAttrValue("LABEL_TEXT_COLOUR", Integer.toString(tmpTxtColour.getRGB()));
    }
    
    // apply resize on zoom
    if(resizeCB.isSelected() && !(ac.getAttrValue("RESIZE_ON_ZOOM").equalsIgnoreCase("true")))
    {
      ac.setAttrValue("RESIZE_ON_ZOOM", "true");
      // check for any existing pictures, if they exist then set their scale ratios
      if( (ac.getAnnotations() != null) && (!ac.getAnnotations().isEmpty()) )
      {
        // Only Picture annotations are changed; all other annotation types are skipped.
        Iterator i = ac.getAnnotations().iterator();
        while(i.hasNext())
        {
          Annotation a = (Annotation)i.next();
          if(a instanceof Picture)
          {
            Picture p = (Picture)a;
            
            // apply scale ratios
            double xRatio = p.getScaleRatios()[0];
            double yRatio = p.getScaleRatios()[1];
            
            // The scale comes from the parent's graphics panel as a PixelTransformer, for either a
            // MapWindow or a SectionWindow parent.
            PixelTransformer pt = null;
            if(parentWindow instanceof MapWindow)
            {
              pt = ((MapWindow)parentWindow).getGraphicsPanel();
            }
            else if(parentWindow instanceof SectionWindow)
            {
              pt = ((SectionWindow)parentWindow).getGraphicsPanel();
            }
            
            xRatio = xRatio / (pt.getScale());
            yRatio = yRatio / (pt.getScale());
            ((Picture)a).setScaleRatios(xRatio, yRatio);
          }
        }
      }
    }
    else if(!resizeCB.isSelected() && (ac.getAttrValue("RESIZE_ON_ZOOM").equalsIgnoreCase("true")))
    {
      ac.setAttrValue("RESIZE_ON_ZOOM", "false");
      // check for any existing pictures, if they exist then set their scale ratios
      if( (ac.getAnnotations() != null) && (!ac.getAnnotations().isEmpty()) )
      {
        Iterator i = ac.getAnnotations().iterator();
        while(i.hasNext())
        {
          Annotation a = (Annotation)i.next();
          if(a instanceof Picture)
          {
            Picture p = (Picture)a;
            
            // apply scale ratios
            double xRatio = p.getScaleRatios()[0];
            double yRatio = p.getScaleRatios()[1];
            PixelTransformer pt = null;
            if(parentWindow instanceof MapWindow)
            {
              pt = ((MapWindow)parentWindow).getGraphicsPanel();
            }
            else if(parentWindow instanceof SectionWindow)
            {
              pt = ((SectionWindow)parentWindow).getGraphicsPanel();
            }

            xRatio = xRatio * (pt.getScale());
            yRatio = yRatio * (pt.getScale());
            ((Picture)a).setScaleRatios(xRatio, yRatio);
          }
        }
      }
    }
    
    // apply show pic labels
    if(picLabelCB.isSelected())
    {
      ac.setAttrValue("GRAPHIC_LABELS", "true");
    }
    else
    {
      ac.setAttrValue("GRAPHIC_LABELS", "false");
    }
    
    //apply prompt for CSM Tag
    if(tagCSMPromptCB.isSelected())
    {
      ac.setAttrValue("PROMPT_CSM_TAG", "true");
    }
    else
    {
      ac.setAttrValue("PROMPT_CSM_TAG", "false");
    }
    
    // The arrow dialog's apply is skipped while that dialog reports its own apply in progress.
    if((asd != null) && !asd.isApplyInAction())
    {
        asd.apply();
    }
    
    // The window is hidden before the flag is cleared, so the flag stays true for the whole of
    // apply.
    setVisible(false);
    applyInAction = false;
  }


  /**
   * Read by the arrow settings dialog, in the same way that apply reads that dialog's flag.
   */
  public boolean isApplyInAction() {
      return applyInAction;
  }

  public void setApplyInAction(boolean applyInAction) {
      this.applyInAction = applyInAction;
  }
}
