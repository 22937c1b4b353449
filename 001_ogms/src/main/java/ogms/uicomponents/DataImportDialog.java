/*
 * Builds a modal Swing dialog that lists importable data sources in up to three tabs (databases,
 * files, web services) and, on OK, creates an instance of the loader class named by the chosen
 * entry. The constructor fills three DataAction lists, builds the tabs from them, restores the tab
 * last used in the session, then shows the dialog. Each list's selection listener writes the
 * chosen action into one shared field and shows its description in the hint area, and the OK
 * handler reads that field. Both buttons save the selected tab index into SessionWorkspace so the
 * next dialog opens on the same tab.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import ogms.context.SessionWorkspace;
import ogms.io.DataAction;
import ogms.io.DataActionComparator;
import ogms.utilities.ResourceLoader;

public class DataImportDialog extends GenericDialog {
  /**
   * Entries for each tab, filled once by initDataActions; the tab builders copy them into their
   * JLists with toArray, so changes made after buildUI do not reach the lists.
   */
  private List<DataAction> fileActions;
  private List<DataAction> databaseActions;
  private List<DataAction> webServiceActions;
  /**
   * Shows the description of the most recently selected entry, starting with a prompt text until
   * something is chosen.
   */
  private JTextArea hintsArea;
  /**
   * Read by both buttons to store the selected tab; it is created in buildTabPanel, so it is null
   * until buildUI has run.
   */
  private JTabbedPane tabs;

  /**
   * The selected action, chosen when the user clicks on an item in one of the lists.
   */
  private DataAction selectedAction = null;

  public DataImportDialog(Component parent) {
    setIconImage(ResourceLoader.getInstance().getImage("addData16.gif"));
    setTitle("Import Data");
    setLocationRelativeTo(parent);
    setSize(600, 700);
    // The lists must exist before buildUI because the tab builders read them, and the tab restore
    // must follow buildUI because tabs is created there.
    initDataActions();
    buildUI();
    // -1 means no tab was stored this session. The stored index counts tabs as they were added:
    // internal users get three tabs (0 Databases, 1 Files, 2 Web Services), other users only the
    // Files tab at 0.
    if (SessionWorkspace.getLastActiveDataImportTabIndex() != -1) {
      tabs.setSelectedIndex(SessionWorkspace.getLastActiveDataImportTabIndex());
    }
    // With the dialog modal, setVisible(true) blocks here until a button hides it, so the
    // constructor returns only after the user has finished with the dialog.
    setModal(true);
    setVisible(true);
  }

  /**
   * Each entry holds the fully qualified loader class name that doLoad instantiates by reflection,
   * plus a label, description and icon for the list. Each list is sorted with DataActionComparator
   * once filled, so the display order follows that comparator rather than the order in which
   * entries are added.
   */
  private void initDataActions() {
    fileActions = new ArrayList<DataAction>();
    databaseActions = new ArrayList<DataAction>();
    webServiceActions = new ArrayList<DataAction>();
    DataAction bhFileAction = new DataAction();
    bhFileAction.setActionName("ogms.io.loaders.BoreholeFileLoader");
    bhFileAction.setLabel("Borehole Data");
    bhFileAction.setDescription("Import borehole data from a delimited text file (*.csv, *.dat, *.txt, *.bid).");
    bhFileAction.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("log.gif")));
    fileActions.add(bhFileAction);
    DataAction lasFileAction = new DataAction();
    lasFileAction.setActionName("ogms.io.loaders.LASFileLoader");
    lasFileAction.setLabel("Well Log Data (*.LAS)");
    lasFileAction.setDescription("Import well log curve data from a LAS file.");
    lasFileAction.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("curve.gif")));
    fileActions.add(lasFileAction);
    DataAction imageFileAction = new DataAction();
    imageFileAction.setActionName("ogms.io.loaders.ImageLoader");
    imageFileAction.setLabel("Images");
    imageFileAction.setDescription("Import images, including geo-registered images.");
    imageFileAction.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("picture.gif")));
    fileActions.add(imageFileAction);
    DataAction gridFileAction = new DataAction();
    gridFileAction.setActionName("ogms.io.loaders.AsciiGridLoader");
    gridFileAction.setLabel("Ascii Grid (*.ASC)");
    gridFileAction.setDescription("Import raster grid data from an ESRI-format ASCII grid file.");
    gridFileAction.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("grid.gif")));
    fileActions.add(gridFileAction);

    Collections.sort(fileActions, new DataActionComparator());
    DataAction sobiAction = new DataAction();
    sobiAction.setActionName("ogms.io.loaders.SOBILoader");
    sobiAction.setLabel("SOBI");
    // The embedded newline splits this hint over two lines in the hint area.
    sobiAction.setDescription("Borehole position data from the Single Onshore Borehole Index database.\n" +
        "Logs from the Borehole Geology database can be attached to these records.");
    sobiAction.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("getboreholes.gif")));
    databaseActions.add(sobiAction);
    DataAction ssdAction = new DataAction();
    ssdAction.setActionName("ogms.io.loaders.SSDLoader");
    ssdAction.setLabel("SSD");
    ssdAction.setDescription("Borehole position data from the Stratigraphic Surfaces database.");
    ssdAction.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("getboreholes.gif")));
    databaseActions.add(ssdAction);
    DataAction propBaseAction = new DataAction();
    propBaseAction.setActionName("ogms.io.loaders.PropBASELoader");
    propBaseAction.setLabel("PropBASE");
    propBaseAction.setDescription("Load property values from PropBASE.");
    propBaseAction.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("propertiesdb.gif")));
    databaseActions.add(propBaseAction);
    DataAction geotechAction = new DataAction();
    geotechAction.setActionName("ogms.io.loaders.GeotechnicalLoader");
    geotechAction.setLabel("Geotechnical");
    geotechAction.setDescription("Load geotechnical borehole positions from the geotechnical database.");
    geotechAction.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("geotechdb.gif")));
    databaseActions.add(geotechAction);
    DataAction dadAction = new DataAction();
    dadAction.setActionName("ogms.io.loaders.DADLoader");
    dadAction.setLabel("DAD");
    dadAction.setDescription("Load records from the Digital Accessions Database.");
    dadAction.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("daddb.gif")));
    databaseActions.add(dadAction);
    DataAction slidesAction = new DataAction();
    slidesAction.setActionName("ogms.io.loaders.LandslidesLoader");
    slidesAction.setLabel("Landslides");
    slidesAction.setDescription("Load information from the Landslides database.");
    slidesAction.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("landslidesdb.gif")));
    databaseActions.add(slidesAction);
    // The Postcode entry is offered only when a postcode data file is configured in the session.
    if (SessionWorkspace.getPostcodeDataFile()!=null) {
      DataAction postcodeAction = new DataAction();
      postcodeAction.setActionName("ogms.io.loaders.PostcodeLoader");
      postcodeAction.setLabel("Postcode");
      postcodeAction.setDescription("Load a postcode position from a data file.");
      postcodeAction.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("postcodedb.gif")));
      databaseActions.add(postcodeAction);
    }
    DataAction dicAction = new DataAction();
    dicAction.setActionName("ogms.io.loaders.DictionaryLoader");
    dicAction.setLabel("Dictionary");
    dicAction.setDescription("Load values from a corporate dictionary table.");
    dicAction.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("dictionarydb.gif")));
    databaseActions.add(dicAction);
    // GOS is offered only when the session flag enables it, while MOS below is always added.
    if (SessionWorkspace.isIncludeGOS()) {
      DataAction gosAction = new DataAction();
      gosAction.setActionName("ogms.io.loaders.GOSLoader");
      gosAction.setLabel("GOS");
      gosAction.setDescription("Load objects from the Geological Object Store (linework database).");
      gosAction.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("addFromDB.gif")));
      databaseActions.add(gosAction);
    }
    DataAction mosAction = new DataAction();
    mosAction.setActionName("ogms.io.loaders.MOSLoader");
    mosAction.setLabel("MOS");
    mosAction.setDescription("Load objects from the Modelled Object Store (model database).");
    mosAction.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("addFromDB.gif")));
    databaseActions.add(mosAction);
    Collections.sort(databaseActions, new DataActionComparator());
    // The web service list has a single entry, so its sort leaves it unchanged.
    DataAction eaFloodAction = new DataAction();
    eaFloodAction.setActionName("ogms.io.loaders.EAFloodLoader");
    eaFloodAction.setLabel("Environment Agency Flood Areas (Centroid Labels)");
    eaFloodAction.setDescription("Load Environment Agency Flood Area (centroid labels) from web service.");
    eaFloodAction.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("wms.gif")));
    webServiceActions.add(eaFloodAction);
    Collections.sort(webServiceActions, new DataActionComparator());
  }

  /**
   * Hint area on top, tabs in the centre, buttons at the bottom. The preferred height of 125
   * leaves room for several wrapped description lines; with word wrap not turned on, lines break
   * at characters rather than at word boundaries.
   */
  private void buildUI() {
    hintsArea = new JTextArea();
    hintsArea.setPreferredSize(new Dimension(580, 125));
    hintsArea.setLineWrap(true);
    hintsArea.setText("Select a data type.");
    setLayout(new BorderLayout());
    add(hintsArea, BorderLayout.NORTH);
    add(buildTabPanel(), BorderLayout.CENTER);
    add(buildButtonPanel(), BorderLayout.SOUTH);
  }

  private Component buildButtonPanel() {
    JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
    JButton okButton = new JButton("OK");
    okButton.addActionListener(new ActionListener() {
      /**
       * Invoked when an action occurs.
       */
      public void actionPerformed(ActionEvent e) {
        // Loads before hiding the dialog; doLoad also saves the selected tab index.
        doLoad();
        setVisible(false);
      }
    });
    p.add(okButton);
    JButton closeButton = new JButton("Close");
    closeButton.addActionListener(new ActionListener() {
      /**
       * Invoked when an action occurs.
       */
      public void actionPerformed(ActionEvent e) {
        // Close stores the tab as well, so reopening shows the same tab even when nothing was
        // loaded.
        SessionWorkspace.setLastActiveDataImportTabIndex(tabs.getSelectedIndex());
        setVisible(false);
      }
    });
    p.add(closeButton);
    return p;
  }

  /**
   * When no entry has been selected, only the tab index is saved. Otherwise the class is looked up
   * by name and one instance is created through its public no-argument constructor. The instance
   * is not kept, so any effect comes from constructing it. A missing class, an abstract class or
   * an inaccessible constructor only prints a stack trace, and the OK handler still hides the
   * dialog afterwards.
   */
  private void doLoad() {
    SessionWorkspace.setLastActiveDataImportTabIndex(tabs.getSelectedIndex());

    // instantiate the loader class named in the action
    if (selectedAction!=null && selectedAction.getActionName()!=null) {
      try {
        Class<?> c = Class.forName(selectedAction.getActionName());
        c.newInstance();
      } catch (InstantiationException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Adds tabs in the order Databases, Files, Web Services, with the first and last only for
   * internal users. tabIndex counts the tabs added so far, so setIconAt targets the tab just
   * added: Files lands at index 1 for an internal user and at 0 for anyone else.
   */
  private Component buildTabPanel() {
    tabs = new JTabbedPane();
    int tabIndex = 0;
    if (SessionWorkspace.isInternalUser()) {
      tabs.add("From Databases", buildDatabasesTab());
      tabs.setIconAt(tabIndex, new ImageIcon(ResourceLoader.getInstance().getImage("databaseConnection.gif")));
      tabIndex++;
    }
    tabs.add("From Files", buildFilesTab());
    tabs.setIconAt(tabIndex, new ImageIcon(ResourceLoader.getInstance().getImage("file.gif")));
    tabIndex++;
    if (SessionWorkspace.isInternalUser()) {
      tabs.add("From Web Services", buildWebTab());
      tabs.setIconAt(tabIndex, new ImageIcon(ResourceLoader.getInstance().getImage("wms.gif")));
      tabIndex++;
    }      
    return tabs;
  }

  /**
   * The selected action is one field shared by all three tabs, so the last selection in any tab
   * wins. Switching tabs does not clear it, and OK loads whatever was chosen last, even if that
   * was on another tab.
   */
  private Component buildDatabasesTab() {
    JPanel p = new JPanel(new BorderLayout());
    final JList list = new JList(databaseActions.toArray());
    list.setCellRenderer(new DataActionRenderer());
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    list.addListSelectionListener(new ListSelectionListener() {
      /**
       * Called whenever the value of the selection changes.
       * @param e the event that characterizes the change.
       */
      public void valueChanged(ListSelectionEvent e) {
        // Acts only once the selection has settled, skipping the intermediate events fired while a
        // change is still in progress. A null value, as when the selection is cleared, leaves the
        // previous choice and hint in place.
        if (!e.getValueIsAdjusting()) {
          if (list.getSelectedValue() != null) {
            DataAction da = (DataAction) list.getSelectedValue();
            hintsArea.setText(da.getDescription());
            selectedAction = da;
          }
        }
      }
    });
    p.add(new JScrollPane(list), BorderLayout.CENTER);
    return p;
  }

  /**
   * Same selection handling as the databases tab, applied to the file loaders.
   */
  private Component buildFilesTab() {
    JPanel p = new JPanel(new BorderLayout());
    final JList list = new JList(fileActions.toArray());
    list.setCellRenderer(new DataActionRenderer());
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    list.addListSelectionListener(new ListSelectionListener() {
      /**
       * Called whenever the value of the selection changes.
       * @param e the event that characterizes the change.
       */
      public void valueChanged(ListSelectionEvent e) {
        if (!e.getValueIsAdjusting()) {
          if (list.getSelectedValue() != null) {
            DataAction da = (DataAction) list.getSelectedValue();
            hintsArea.setText(da.getDescription());
            selectedAction = da;
          }
        }
      }
    });
    p.add(new JScrollPane(list), BorderLayout.CENTER);
    return p;
  }

  /**
   * Same selection handling again for the web service entries; this tab is built only for internal
   * users.
   */
  private Component buildWebTab() {
    JPanel p = new JPanel(new BorderLayout());
    final JList list = new JList(webServiceActions.toArray());
    list.setCellRenderer(new DataActionRenderer());
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    list.addListSelectionListener(new ListSelectionListener() {
      /**
       * Called whenever the value of the selection changes.
       * @param e the event that characterizes the change.
       */
      public void valueChanged(ListSelectionEvent e) {
        if (!e.getValueIsAdjusting()) {
          if (list.getSelectedValue() != null) {
            DataAction da = (DataAction) list.getSelectedValue();
            hintsArea.setText(da.getDescription());
            selectedAction = da;
          }
        }
      }
    });
    p.add(new JScrollPane(list), BorderLayout.CENTER);
    return p;
  }

}
