/*
 * Builds the settings column for a section window: a vertical stack of buttons whose listeners act
 * on the cross-section and graphics panel that the parent window returns at click time. Buttons
 * that change the section stack a named undo entry on that cross-section before calling the
 * change. The three profile buttons and the simplify button first ask for a yes/no confirmation,
 * so declining leaves both the section and the undo stack untouched. The display toggles flip a
 * flag on the graphics panel, rebuild the related intersection data and redraw.
 */
package ogms.uicomponents;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import ogms.api.stratigraphy.RockCodeLibrary;
import ogms.context.SessionWorkspace;
import ogms.stratigraphy.StratChecker;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.geometry.CrossSectionGeomUtils;
import uk.ac.draviren.squirrel.api.geometry.CrossSectionUtils;
import uk.ac.draviren.squirrel.api.undo.Undoer;

public class SectionWindowSettingsPanel extends JPanel
{
   /**
    * Owning window; listeners fetch the cross-section and graphics panel through it on each click
    * rather than caching them, so every click acts on whatever the window returns at that moment.
    */
   private SectionWindow parentWindow;
   
   /**
    * Package-private, so only classes in this package can create the panel; the buttons are built
    * straight away from the given window.
    */
   SectionWindowSettingsPanel(SectionWindow parent)
   {
      parentWindow = parent;
      
      buildUI();
   }
   
   private void buildUI()
   {
      // BoxLayout stacks the buttons top to bottom and places each one by its alignmentX, which is
      // why the buttons set LEFT_ALIGNMENT one by one.
      setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
      
      // Auto snap lines
      JButton autoSnapButton = new JButton("Snap");
      autoSnapButton.setAlignmentX(LEFT_ALIGNMENT);
      autoSnapButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            // Stack undo
            Undoer.stackUndoable(parentWindow.getCrossSection(), "Snap");
            parentWindow.getCrossSection().autoDetectAllSnapsBetweenCorrelationLines(0.1);
            // Edits redraw with refreshGraphics(true), while the display toggles further down pass
            // false.
            parentWindow.getGraphicsPanel().refreshGraphics(true);
         }
      });
      // The snap button is always created but only added when isBuild() reports false, so it never
      // appears in a build session.
      if (SessionWorkspace.isBuild() == false)
         add(autoSnapButton);
      
      // Trim
      JButton trimButton = new JButton("Trim");
      trimButton.setEnabled(true);
      trimButton.setAlignmentX(LEFT_ALIGNMENT);
      trimButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            // Stack undo
            Undoer.stackUndoable(parentWindow.getCrossSection(), "Trim");
            // Trimming is done by a static helper working directly on the window's cross-section,
            // and unlike the profile actions it asks for no confirmation.
            CrossSectionGeomUtils.trimToWExtent(parentWindow.getCrossSection());
            parentWindow.getGraphicsPanel().refreshGraphics(true);
         }
      });
      add(trimButton);
      
      // Re-load Profile(s)
      ImageIcon profilesIcon = new ImageIcon(ResourceLoader.getInstance().getImage("profiles.gif"));
      JButton reloadProfileButton = new JButton("Update profiles", profilesIcon);
      reloadProfileButton.setAlignmentX(LEFT_ALIGNMENT);
      reloadProfileButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            // Check if no alteration required
            int theSelection = JOptionPane.showConfirmDialog(parentWindow,
                                                             "Are you sure you want to reload profiles?\n\nAny linework snapped to the terrain profile may be adversely affected.",
                                                             "Profile Update?",
                                                             JOptionPane.YES_NO_OPTION);
            // Any answer but Yes, including closing the dialog, returns before the undo entry is
            // stacked, so a declined reload leaves no undo step behind.
            if (theSelection != JOptionPane.YES_OPTION)
               return;
            // Stack undo
            Undoer.stackUndoable(parentWindow.getCrossSection(), "Re-load Profile(s)");
            // This listener does not refresh the graphics panel itself, unlike the snap and trim
            // buttons.
            parentWindow.reloadProfile();
         }
      });
      add(reloadProfileButton);
      
      // Create fixed elevation profile
      JButton fixedProfileButton = new JButton("Create fixed elevation profile", profilesIcon);
      fixedProfileButton.setAlignmentX(LEFT_ALIGNMENT);
      fixedProfileButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            // Check if no alteration required
            int theSelection = JOptionPane.showConfirmDialog(parentWindow,
                                                             "Are you sure you want to generate a fixed elevation profile?",
                                                             "Profile Update?",
                                                             JOptionPane.YES_NO_OPTION);
            // Same confirm-then-stack order as the reload button: declining leaves the undo stack
            // untouched.
            if (theSelection != JOptionPane.YES_OPTION)
               return;
            // Stack undo
            Undoer.stackUndoable(parentWindow.getCrossSection(), "Create Fixed Elevation Profile");
            parentWindow.generateFixedProfile();
         }
      });
      add(fixedProfileButton);
      
      // Create elevation profile from borehole tops
      JButton bhProfileButton = new JButton("Create elevation profile from borehole tops", profilesIcon);
      bhProfileButton.setAlignmentX(LEFT_ALIGNMENT);
      bhProfileButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            // Check if no alteration required
            int theSelection = JOptionPane.showConfirmDialog(parentWindow,
                                                             "Are you sure you want to generate an elevation profile from borehole tops?",
                                                             "Profile Update?",
                                                             JOptionPane.YES_NO_OPTION);
            if (theSelection != JOptionPane.YES_OPTION)
               return;
            // Stack undo
            Undoer.stackUndoable(parentWindow.getCrossSection(), "Create Elevation Profile From Borehole Tops");
            parentWindow.generateProfileFromBoreholeTops();
         }
      });
      add(bhProfileButton);
      
      // Simplify profile
      JButton simplifyProfileButton = new JButton("Simplify profiles");
      simplifyProfileButton.setAlignmentX(LEFT_ALIGNMENT);
      simplifyProfileButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            // Check if no alteration required
            int theSelection = JOptionPane.showConfirmDialog(parentWindow,
                                                             "Are you sure you want to simplify the profile?",
                                                             "Simplify Profile?",
                                                             JOptionPane.YES_NO_OPTION);
            // Three steps follow, each able to abort: this confirmation, the choice of
            // simplification type and the tolerance entry; no undo is stacked and nothing is
            // simplified until all three succeed.
            if (theSelection != JOptionPane.YES_OPTION)
               return;
            
            // Get type of simplification
            JRadioButton r1 = new JRadioButton("Simplify Terrain Only");
            r1.setToolTipText("Only simplify the model cap profile");
            
            JRadioButton r2 = new JRadioButton("Simplify Modelled Object Profiles Only");
            r2.setToolTipText("Simplify modelled grid profiles (but NOT the model cap profile)");
            
            JRadioButton r3 = new JRadioButton("Simplify All");
            r3.setToolTipText("Simplify all profiles");
            
            // Grouping makes the three choices mutually exclusive, and preselecting Simplify All
            // means one is always selected, so the final else below stands for r3.
            ButtonGroup rg = new ButtonGroup();
            rg.add(r1);
            rg.add(r2);
            rg.add(r3);
            r3.setSelected(true);
            
            JPanel updateOptionsPanel = new JPanel();
            updateOptionsPanel.setLayout(new GridLayout(3, 1));
            updateOptionsPanel.add(r1);
            updateOptionsPanel.add(r2);
            updateOptionsPanel.add(r3);
            
            // The radio panel is shown inside an OK/Cancel dialog; Cancel or closing it returns
            // before anything changes.
            int action = JOptionPane.showConfirmDialog(parentWindow, updateOptionsPanel, "Select Type of Update Required", JOptionPane.OK_CANCEL_OPTION);
            if (action != JOptionPane.OK_OPTION)
               return;
            
            // 1 = terrain only, 2 = modelled objects only, 3 = all
            int typeVal = -1;
            if (r1.isSelected())
               typeVal = 1;
            else if (r2.isSelected())
               typeVal = 2;
            else
               typeVal = 3;
            
            // Get tolerance
            String tolVal = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Enter tolerance value (m)", "Tolerance", JOptionPane.QUESTION_MESSAGE);
            // showInputDialog returns null when cancelled and parseDouble then throws, as it does
            // for text that is not a number, so both end in the silent return below before any
            // undo is stacked. For example "0.5" gives a tolerance of 0.5 m, while "abc" or Cancel
            // does nothing. The catch spans the whole block, so an exception from the
            // simplification or the redraw also ends there without a message, after the undo entry
            // was stacked.
            try
            {
               double tol = Double.parseDouble(tolVal);
               
               // Stack undo
               Undoer.stackUndoable(parentWindow.getCrossSection(), "Simplify Profile");
               // typeVal picks which profiles are simplified, using the 1, 2 or 3 mapping set
               // above.
               CrossSectionUtils.simplifyProfile(parentWindow.getCrossSection(), tol, typeVal);
               
               parentWindow.getGraphicsPanel().refreshGraphics(true);
               
               JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "Simplification complete", "Done", JOptionPane.INFORMATION_MESSAGE);
            }
            catch (Exception ee)
            {
               // Cancelled
               return;
            }
         }
      });
      add(simplifyProfileButton);
      
      // Check order of geological events
      JButton checkStratItem = new JButton("Check geological sequence");
      checkStratItem.setAlignmentX(LEFT_ALIGNMENT);
      checkStratItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            // The sequence check runs without stacking an undo entry or asking for a redraw here.
            StratChecker.checkStratOrder(parentWindow.getCrossSection());
         }
      });
      add(checkStratItem);
      
      // Animate
      JButton animateItem = new JButton("Animate");
      animateItem.setAlignmentX(LEFT_ALIGNMENT);
      animateItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            parentWindow.animate();
         }
      });
      add(animateItem);
      
      // Show or hide cropline markers
      JButton cropMarkersItem = new JButton("Show/Hide Cropline Markers");
      cropMarkersItem.setAlignmentX(LEFT_ALIGNMENT);
      cropMarkersItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            // The current flag is read and written back inverted, so each click alternates between
            // showing and hiding; the intersection list is rebuilt on every click, whether markers
            // were just turned on or off.
            parentWindow.getGraphicsPanel().setShowCroplineMarkers(!parentWindow.getGraphicsPanel().showCroplineMarkers());
            parentWindow.getGraphicsPanel().generateCroplineIntersectionList();
            parentWindow.getGraphicsPanel().refreshGraphics(false);
         }
      });
      add(cropMarkersItem);
      
      // Show structure contours
      JButton contoursItem = new JButton("Show/Hide Structure Contours");
      contoursItem.setAlignmentX(LEFT_ALIGNMENT);
      contoursItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            // Same toggle pattern as the cropline markers, rebuilding the structure contour
            // intersections before the redraw.
            parentWindow.getGraphicsPanel().setShowContourMarkers(!parentWindow.getGraphicsPanel().showContourMarkers());
            parentWindow.getGraphicsPanel().detectStructureContourIntersects();
            parentWindow.getGraphicsPanel().refreshGraphics(false);
         }
      });
      add(contoursItem);
      
      // Paste structure contours
      JButton pasteContoursItem = new JButton("Add Structure Contours To Profile");
      pasteContoursItem.setAlignmentX(LEFT_ALIGNMENT);
      pasteContoursItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            // Stack undo
            Undoer.stackUndoable(parentWindow.getCrossSection(), "Add Structure Contours To Profile");
            // Inserting contours is undoable, but unlike the other edits no refresh is requested
            // from this listener.
            parentWindow.getGraphicsPanel().insertStructureContours();
         }
      });
      add(pasteContoursItem);
      
      // Quick stats
      JButton calcStats = new JButton("Quick Stats");
      calcStats.setToolTipText("Display some basic statistics about the polygons in the section");
      calcStats.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            // Statistics are computed and shown by the window; no undo entry is stacked.
            parentWindow.calcStats();
         }
      });
      add(calcStats);
      
      // Generate random colours
      JButton generateColours = new JButton("Generate Colours");
      generateColours.setToolTipText("Generate random colours for any unassigned units");
      generateColours.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            // Colours are generated for the cross-section's correlated units through the shared
            // rock code library, with no undo entry stacked for the change.
            RockCodeLibrary.generateRandomColours(parentWindow.getCrossSection().getCorrelatedUnits(), false);
         }
      });
      add(generateColours);
   }
}
