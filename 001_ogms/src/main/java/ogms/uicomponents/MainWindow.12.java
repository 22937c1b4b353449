package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import ogms.api.stratigraphy.StratBuilder;
import ogms.api.stratigraphy.StratColumn;
import ogms.api.stratigraphy.StratColumnNode;
import ogms.context.SessionWorkspace;
import ogms.licensing.LicenseManager;
import ogms.uicomponents.stratigraphy.StratCodeSorter;
import ogms.utilities.ResourceLoader;
import uk.ac.draviren.squirrel.api.io.GOWriter;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.porcupine.Template;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;

@SuppressWarnings("serial")
public class MainWindow extends JFrame {
  private JSplitPane jsp1;
  private JTabbedPane toolbar;
  private Component mainPanel = null;
  private JPanel topPanel = null;

  private JTabbedPane mapTabs;
  private JTabbedPane sectionTabs;

  private JLabel lineStyleLabel;

  private JComboBox capCombo;

  private JComboBox templateCombo;

  private List<JFrame> listOpenWindows;

  /**
   * @param mw - The log window being added
   */
  public void addLogWindowToTabs(final LogWindow mw) {

    // When windows are undocked or the map tabs are not built yet, nothing happens here; the
    // window is not added to any container.
    if (SessionWorkspace.windowsDocked() && mapTabs != null) {
      String title = mw.getName();
      // The tab title is the window's unique id rather than its name, so indexOfTab finds this tab
      // even when two log windows share a name. The visible name comes from the tab component set
      // below.
      mapTabs.addTab(mw.getUniqueId()+"", mw);
      mapTabs.setSelectedComponent(mw);
      int index = mapTabs.indexOfTab(mw.getUniqueId()+"");

      JPanel pnlTab = new JPanel(new GridBagLayout());
      pnlTab.setOpaque(false);
      JLabel lblTitle = new JLabel(title + "   ");
      JLabel lbl = new JLabel(new ImageIcon(ResourceLoader.getInstance().getImage("closetab.gif")));
      lbl.setToolTipText("Close Tab");
      final LogWindow windowToClose = mw;
      System.out.println("added close label to tab");
      lbl.addMouseListener(new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent e) {
          if (e.getButton() == MouseEvent.BUTTON1) {
            // The index is looked up at click time instead of reusing the one found when the tab
            // was added, because closing earlier tabs shifts the indices of later ones.
            mapTabs.removeTabAt(mapTabs.indexOfTab(mw.getUniqueId()+""));
            // Dropping the window from the session list as well keeps dockUndockAllWindows from
            // floating a closed window into its own frame.
            SessionWorkspace.getLogWindows().remove(windowToClose);
          } else if (e.getButton() == MouseEvent.BUTTON3) {
            JPopupMenu pm = new JPopupMenu();
            JMenuItem all = new JMenuItem("Close All");
            all.setToolTipText("Close all open map and log windows");
            all.addActionListener(new ActionListener() {
              @Override
              public void actionPerformed(ActionEvent arg0) {
                // Close All empties the tab pane and both the map and log lists in the session, so
                // none of them are floated on the next undock.
                mapTabs.removeAll();
                SessionWorkspace.getListMapWindows().removeAll(
                    SessionWorkspace.getListMapWindows());
                SessionWorkspace.getLogWindows().removeAll(
                    SessionWorkspace.getLogWindows());
              }
            });
            pm.add(all);
            pm.show(lbl, e.getX(), e.getY());
          }
        }

      });
      // The title cell takes any spare width (weightx 1) and the close icon keeps its natural size
      // (weightx 0).
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.weightx = 1;
      pnlTab.add(lblTitle, gbc);
      gbc.gridx++;
      gbc.weightx = 0;
      pnlTab.add(lbl, gbc);
      // This replaces the id shown as the tab title with the window name and a close icon.
      mapTabs.setTabComponentAt(index, pnlTab);

    }
  }



  
  /**
   * Rebuilds the column from the session's geological objects and stores it in the session before
   * reading it back. An empty or null column only shows a warning and leaves the property combo
   * untouched.
   */
  public void buildStratColumn() {
   
    //create a stratigraphic column from global list of geoobj's
    StratBuilder sb = new StratBuilder();
    SessionWorkspace.setStratColumn(sb.buildStratigraphicColumn(SessionWorkspace.getGeologicalObjects()));
    
    ArrayList<String> allCodes = new ArrayList<String>();
    StratColumn sc = SessionWorkspace.getStratColumn();
    
    if (sc != null && !sc.isEmpty()) {
      for (StratColumnNode scn : sc.getNodes()) {
        allCodes.add(scn.getName());
      }
      //show the dialog
      StratCodeSorter scs = new StratCodeSorter(
          SessionWorkspace.getStratColumn().getAllNodes());
      scs.setVisible(true);
  
      // Runs after the sorter dialog has been made visible.
      updatePropertyCombo();
    }else{
      JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
          "The stratigraphic column is empty", "Column is empty",
          JOptionPane.WARNING_MESSAGE);
    }
}
  
  
  /**
   * @param sectionWindow
   *          - The Section window being added
   */
  public void addSectionWindowToTabs(final SectionWindow sectionWindow) {

    if (SessionWorkspace.windowsDocked() && sectionTabs != null) {

      String tmpTitle = sectionWindow.getCrossSection().getName();

      // Finds a free tab title: "A", then "A(1)", "A(2)" and so on. The name is rebuilt from the
      // base each time, so suffixes never stack as "A(1)(2)". The loop tries at most as many
      // suffixes as there are tabs.
      int i = 0;
      while (sectionTabs.indexOfTab(tmpTitle) != -1
          && i < sectionTabs.getTabCount()) {
        i++;
        tmpTitle = sectionWindow.getCrossSection().getName();
        tmpTitle = tmpTitle + "(" + i + ")";
      }
      final String title = tmpTitle;
      sectionWindow.setName(tmpTitle);
      sectionTabs.addTab(title, sectionWindow);
      sectionTabs.setSelectedComponent(sectionWindow);
      int index = sectionTabs.indexOfTab(title);

      JPanel pnlTab = new JPanel(new GridBagLayout());
      pnlTab.setOpaque(false);
      JLabel lblTitle = new JLabel(title + "   ");
      JLabel lbl = new JLabel(new ImageIcon(ResourceLoader.getInstance()
          .getImage("closetab.gif")));
      lbl.setToolTipText("Close Tab");
      final SectionWindow windowToClose = sectionWindow;

      lbl.addMouseListener(new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent e) {
          if (e.getButton() == MouseEvent.BUTTON1) {
            // The title is looked up at click time for the same reason as in addLogWindowToTabs:
            // indices shift when other tabs close.
            sectionTabs.removeTabAt(sectionTabs.indexOfTab(title));
            SessionWorkspace.getListSectionWindows().remove(windowToClose);
          } else if (e.getButton() == MouseEvent.BUTTON3) {
            JPopupMenu pm = new JPopupMenu();
            JMenuItem all = new JMenuItem("Close All");
            all.setToolTipText("Close all open map and log windows");
            all.addActionListener(new ActionListener() {
              @Override
              public void actionPerformed(ActionEvent arg0) {
                sectionTabs.removeAll();
                SessionWorkspace
                    .getListSectionWindows()
                    .removeAll(SessionWorkspace.getListSectionWindows());
              }
            });
            pm.add(all);
            pm.show(lbl, e.getX(), e.getY());
          }
        }
      });
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.weightx = 1;
      pnlTab.add(lblTitle, gbc);
      gbc.gridx++;
      gbc.weightx = 0;
      pnlTab.add(lbl, gbc);
      sectionTabs.setTabComponentAt(index, pnlTab);

    }

  }

  public JLabel getLineStyleLabel() {
    return this.lineStyleLabel;
  }

  /**
   * This is the selected index of the toolbar tabs, not of the map or section tabs.
   */
  public int getTabFocusIndex() {
    return this.toolbar.getSelectedIndex();
  }

  public JTabbedPane getMapTabs() {
    return this.mapTabs;
  }

  public JTabbedPane getSectionTabs() {
    return this.sectionTabs;
  }

  public void addWindowToList(JFrame win) {
    listOpenWindows.add(win);
  }

  private void checkSave() {
    if (SessionWorkspace.checkForUnsavedModifiedObjects()) {
      int theSelection = JOptionPane.showConfirmDialog(mainPanel,
          "You have made changes to object(s). Would you like to save to XML?",
          "Save check", JOptionPane.YES_NO_OPTION);
      if (theSelection == JOptionPane.YES_OPTION) {
        saveProject();
      }
    }
  }

  private void checkSaveTemplates() {
    if (SessionWorkspace.checkForUnsavedModifiedTemplates()) {
      int theSelection = JOptionPane.showConfirmDialog(mainPanel,
          "You have made changes to template(s). Would you like to save them?",
          "Save check", JOptionPane.YES_NO_OPTION);
      if (theSelection == JOptionPane.YES_OPTION) {
        saveTemplates();
      }
    }
  }

  public List<JFrame> getListOpenWindows() {
    return this.listOpenWindows;
  }

  
  /**
   * Toggles windows between docked and undocked
   */
  public void dockUndockAllWindows() {
    // The flag is flipped before the panel is rebuilt, so buildMainPanel lays out for the new
    // state.
    SessionWorkspace.setWindowsDocked(!SessionWorkspace.windowsDocked());

    topPanel.remove(mainPanel);
    topPanel.add(buildMainPanel(), BorderLayout.CENTER);
    topPanel.validate();

    if (!SessionWorkspace.windowsDocked()) {
      // The list is created lazily on the first undock.
      if (listOpenWindows == null)
        listOpenWindows = new ArrayList<JFrame>();

      for (LogWindow lw : SessionWorkspace.getLogWindows()) {
        GenericFrame aWindow = new GenericFrame(lw);
        listOpenWindows.add(aWindow);
      }

      for (MapWindow mapWindow : SessionWorkspace.getListMapWindows()) {
        GenericFrame aWindow = new GenericFrame(mapWindow);
        listOpenWindows.add(aWindow);
      }

      for (JPanel sectionWindow : SessionWorkspace.getListSectionWindows()) {
        GenericFrame aWindow = new GenericFrame(sectionWindow);
        listOpenWindows.add(aWindow);
      }

    } else {
      // Re-docking hides every floating frame and then forgets it. The windows themselves stay in
      // the session lists.
      for (JFrame eachWindow : listOpenWindows) {
        eachWindow.setVisible(false);
      }
      listOpenWindows.clear();
    }
  }

  /**
   * Unlike dockUndockAllWindows, this does not call validate on topPanel.
   */
  public void rebuildLeftPanel() {
    topPanel.remove(mainPanel);
    topPanel.add(buildMainPanel(), BorderLayout.CENTER);
  }

  public void minimizeMapWindow() {
    // A proportional divider location only takes effect once the split pane is realised and on
    // screen. At 0.0 all space goes to the second component, so the map sits first and the section
    // second. As a result, minimising the map equals maximising the section.
    jsp1.setDividerLocation(0.0);
    this.validate();
    this.repaint();
  }

  public void restoreMapWindow() {
    jsp1.setDividerLocation(0.5);
    this.validate();
    this.repaint();
  }

  public void maximizeMapWindow() {
    jsp1.setDividerLocation(1.0);
    this.validate();
    this.repaint();
  }

  public void minimizeSectionWindow() {
    jsp1.setDividerLocation(1.0);
    this.validate();
    this.repaint();
  }

  public void restoreSectionWindow() {
    jsp1.setDividerLocation(0.5);
    this.validate();
    this.repaint();
  }

  public void maximizeSectionWindow() {
    jsp1.setDividerLocation(0.0);
    this.validate();
    this.repaint();
  }

  public JComboBox getCapCombo() {
    return capCombo;
  }

  
  /**
   * Checks and asks user if he/she wants to save before closing and removes
   * from SessionWorkspace
   */
  private void closeGroundhog() {
    /*
     * If the home controller is currently processing a file, warn user about
     * corruption
     */
    if (SessionWorkspace.getHome().isConversionInProgres()) {
      int closeYesNo = JOptionPane
          .showConfirmDialog(
              this,
              "You should not close "+SessionWorkspace.getApplicationName()+" at this time, as it is currently processing a file conversion"
                  + "\t\t\t\t\t\t\t\n" + "Force closure anyway (this may result in corrupted files)?",
              "Close Goundhog?", JOptionPane.YES_NO_OPTION);
      // Only an explicit No aborts here. Dismissing this dialog carries on with the close.
      if (closeYesNo == JOptionPane.NO_OPTION) {
        return;
      }
    }
    String settingsPath=SessionWorkspace.getWorkspacePath()+"\\SETTINGS.goml";
    
    AuxiliaryAttributes settings = new AuxiliaryAttributes();
    Template t = SessionWorkspace.getDefaultTemplate();
    
    if (t != null) {

      String defaultTemplateName = t.getName();

      settings.setAuxiliaryAttribute("DefaultTemplate", defaultTemplateName);
      // The target path is given only at close, after the attributes have been written.
      GOWriter.open(-1);

      GOWriter.writeAttributes(settings);
      GOWriter.close(settingsPath);

    }

    if (SessionWorkspace.checkForUnsavedModifiedTemplates()) {
      int theSelection = JOptionPane.showConfirmDialog(mainPanel,
          "You have made changes to borehole log templates.\n\nWould you like to save these changes before closing "
              + SessionWorkspace.getApplicationName() + "?",
          "Save Templates?", JOptionPane.YES_NO_OPTION);
      if (theSelection == JOptionPane.YES_OPTION) {
        saveTemplates();
      }
    }

    String[] buttons = { "Save Project and Exit", "Exit Without Saving",
        "Cancel" };
    int action = JOptionPane.showOptionDialog(
        mainPanel,
        "Are you sure you want to close "+SessionWorkspace.getApplicationName()+"?"
            + "\n\nPlease note that any unsaved work will be lost\n",
        "Close "+SessionWorkspace.getApplicationName()+"?", JOptionPane.DEFAULT_OPTION,
        JOptionPane.QUESTION_MESSAGE, null, buttons, buttons[0]);

    // Stays true for "Exit Without Saving". A save that returns false keeps the application open.
    boolean success = true;
    if (action == 0) {
      success = saveProject();
    }
    // dismissing the dialog counts as Cancel
    if ((action != 2) && (action != JOptionPane.CLOSED_OPTION) && success) {
      SessionWorkspace.closeSession();
      System.exit(0);
    }

  }

  /**
   * @param input
   *          The password to be checked
   * @return - A boolean indicating whether the given password was the correct
   *         one
   */
  private static boolean isPasswordCorrect(char[] input) {
    // Input must be non-null. The result is true only when both arrays have the same length and
    // every char matches in order.
    boolean isCorrect = true;
    char[] correctPassword = LicenseManager.getUpgradepassword();

    if (input.length != correctPassword.length) {
      isCorrect = false;
    } else {
      isCorrect = Arrays.equals(input, correctPassword);
    }
    return isCorrect;
  }
  
  
  public void updatePhaseCombo(Collection<Phase> phases) {
    if (phases == null) {
      return;
    }
  }

  /**
   * Sets the active template in the combo
   * 
   * @param t
   *          The template to be set as the active one in the combo
   */
  public void setActiveTemplateInCombo(Template t) {
    // For a non-editable combo, a template that is not in the model (compared with equals) leaves
    // the current selection unchanged.
    templateCombo.setSelectedItem(t);
    
  }

}
