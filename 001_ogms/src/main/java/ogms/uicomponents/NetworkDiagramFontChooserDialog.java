/*
 * Shows a modal font picker for a network diagram panel, seeded from either one box's font or the
 * whole diagram's font, and on Apply writes the chosen size, style and family back as strings. The
 * private constructor stores the panel and box, builds the UI, packs and shows the dialog, so
 * newInstance returns only after Apply or Cancel has hidden it. A null box selects diagram-wide
 * mode, which also offers a checkbox that, when ticked, removes the font size, style and name
 * auxiliary attributes from every component box.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import ogms.fontChooser.JFontChooser;
import ogms.uicomponents.csm.NetworkDiagramPanel;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.sitemodel.ConnectedBox;
import uk.ac.draviren.squirrel.api.style.StyleUtilities;

/**
 * A dialog that sets a font to be used by all boxes or a single box in a 
 * NetworkDiagram. Font, style or size can be set.
 */
public class NetworkDiagramFontChooserDialog extends GenericDialog 
{
    /**
     * Picker whose selected size, style and family are read by done when Apply is pressed.
     */
    private JFontChooser fontChooser;
    
    private NetworkDiagramPanel networkDiagramPanel;
    
    /**
     * Box being edited, or null when the diagram-wide font is edited; this decides both the
     * seeding branch in buildUI and the write-back branch in done.
     */
    private ConnectedBox connBox;
    
    /**
     * Only laid out when connBox is null, so its state matters only in diagram mode.
     */
    private JCheckBox globalFont;
    
    private NetworkDiagramFontChooserDialog(
        NetworkDiagramPanel ndp, ConnectedBox cb)
    {
        networkDiagramPanel = ndp;
        connBox = cb;
        
        setTitle("Change Diagram Font");
        
        // Set icon
        setIconImage(ResourceLoader.getInstance().getImage("font.gif"));
        
        // Set before setVisible so that showing the dialog blocks until done hides it; the
        // settings have therefore been written, or skipped, by the time the constructor returns.
        setModal(true);
                
        // buildUI must run before pack, since pack sizes the window from the components buildUI
        // adds.
        buildUI();
        pack();
        setVisible(true);
    }
    
    /**
     * Create a new NetworkDiagramFontChooserDialog.
     * @param ndp The NetworkDiagramPanel whose font is being changed.
     * @param cb The ConnectedBox whose font is being changed. Set to null to 
     * change the whole NetworkDiagram's font.
     * @return The newly created NetworkDiagramFontChooserDialog.
     */
    public static NetworkDiagramFontChooserDialog newInstance(
        NetworkDiagramPanel ndp, ConnectedBox cb)
    {
        return new NetworkDiagramFontChooserDialog(ndp, cb);
    }
    
    private void buildUI()
    {
        JPanel top = (JPanel)getContentPane();
        top.setLayout(new BorderLayout());
        
        fontChooser = new JFontChooser();
        
        fontChooser = new JFontChooser();
        
        // A null name and zero size act as "unknown" markers; the check further down seeds the
        // chooser only when a name and a positive size were found.
        String name = null;
        int size = 0;
        int style = 0;
        if(connBox != null)
        {           
            // If the box has no font, name stays null and the chooser keeps its own default
            // selection.
            if(connBox.getFont() != null)
            {
                name = connBox.getFont().getName();
                size = connBox.getFont().getSize();
                
                // A box font with no name falls back to the panel's current Graphics font for both
                // name and size.
                if (name == null)
                {
                    name = networkDiagramPanel.getGraphics().getFont().
                        getFontName();
                    size = networkDiagramPanel.getGraphics().getFont().
                        getSize();
                }
                
                style = connBox.getFont().getStyle();
                // A style of -1 is treated as unset and replaced by the panel's Graphics font
                // style.
                if(style == -1)
                    style = networkDiagramPanel.getGraphics().getFont().
                        getStyle();
            } 
                
        }
        else
        {
            // The default font supplies name and size when the diagram has no font, and the style
            // when the diagram's style is -1.
            Font f = NetworkDiagramPanel.getDefaultfont();
            if (networkDiagramPanel.getNetworkDiagram().getFont() != null)
            {
                name = networkDiagramPanel.getNetworkDiagram().getFont().
                    getName();
                size = networkDiagramPanel.getNetworkDiagram().getFont().
                    getSize();
            }
            else
            {
                name = f.getFontName();
                size = f.getSize();
            }
            
            // When the diagram has no font, style stays 0 (Font.PLAIN) rather than taking the
            // default font's style, because only -1 triggers the fallback below.
            if (networkDiagramPanel.getNetworkDiagram().getFont() != null)
            {
                style = networkDiagramPanel.getNetworkDiagram().getFont().
                    getStyle();
            }
                
            if(style == -1)
            {
                style = f.getStyle();
            }
        }
        
        // For example name "Serif", style 1 and size 12 select a bold 12-point Serif; a size of 0
        // or a null name leaves the chooser untouched.
        if(name != null && style > -1 && size > 0)
        {
            Font f = new Font(name, style, size);
            fontChooser.setSelectedFont(f);
        }
        
        top.add(fontChooser, BorderLayout.NORTH);
        
        // Create global settings panel
        JPanel globalSettingsPanel = new JPanel();
        
        // Create the global font checkbox
        JLabel globalFontLabel = new JLabel("Apply Font to All Boxes");
        globalFont = new JCheckBox();
        
        globalSettingsPanel.add(globalFontLabel);
        globalSettingsPanel.add(globalFont);
        
        // The checkbox is created in both modes but only offered when editing the whole diagram.
        if (connBox == null)
            top.add(globalSettingsPanel, BorderLayout.CENTER);
        
        JButton applyButton = new JButton("Apply");
        applyButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Apply writes the selection back and then hides the dialog.
                done(true);
            }
        });
        
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Cancel only hides the dialog; nothing is written.
                done(false);
            }
        });
        
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.add(applyButton);
        buttonPanel.add(cancelButton);
        
        top.add(buttonPanel, BorderLayout.SOUTH);    
        
    }
    
    private void done(boolean apply)
    {
        if(apply)
        {
            // If no ConnectedBox was selected, then the Font for the whole
            // NetworkDiagram must be set.
            if (connBox == null)
            {
                // Size and style are stored as decimal strings, so size 14 becomes "14" and bold
                // style 1 becomes "1".
                networkDiagramPanel.getNetworkDiagram().setFontSize(Integer.toString(
                        fontChooser.getSelectedFontSize()));                  

                networkDiagramPanel.getNetworkDiagram().setFontStyle(Integer.toString(
                        fontChooser.getSelectedFontStyle()));

                networkDiagramPanel.getNetworkDiagram().setFontName(
                        fontChooser.getSelectedFontFamily());  
                // Check the global font checkbox
                if (globalFont.isSelected())
                    // Remove all Font settings for the ConnectedBoxes in the
                    // NetworkDiagram
                    removeAllConnBoxFonts();
            }
            else
            {
                // Same write-back on the single box, leaving the diagram font and the other boxes
                // unchanged.
                connBox.setFontSize(Integer.toString(
                        fontChooser.getSelectedFontSize()));

                connBox.setFontStyle(Integer.toString(
                        fontChooser.getSelectedFontStyle()));

                connBox.setFontName(
                        fontChooser.getSelectedFontFamily()); 
            }              
        }
        
        // Hiding the modal dialog releases the blocked setVisible call in the constructor,
        // returning control to newInstance's caller.
        setVisible(false);
    }
    
    private void removeAllConnBoxFonts()
    {
        // Runs after the diagram font has been set, and removes the three font attributes from
        // each box in the diagram's component-box map.
        for (ConnectedBox cb : networkDiagramPanel.getNetworkDiagram().
                getComponentBoxes().values())
        {
            cb.getAuxiliaryAttributes().removeAuxiliaryAttribute(
                    StyleUtilities.FONT_SIZE);
            cb.getAuxiliaryAttributes().removeAuxiliaryAttribute(
                    StyleUtilities.FONT_STYLE);
            cb.getAuxiliaryAttributes().removeAuxiliaryAttribute(
                    StyleUtilities.FONT_NAME);
        }
    }
}
