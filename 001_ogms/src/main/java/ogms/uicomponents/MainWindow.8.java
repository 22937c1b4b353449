package ogms.uicomponents;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;
import ogms.context.SessionWorkspace;
import ogms.context.ShapeLayerManager;
import ogms.licensing.LicenseManager;
import ogms.utilities.MeshAssociator;
import ogms.utilities.ResourceLoader;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geometry.MapShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.SpatialCoverage;
import uk.ac.draviren.squirrel.api.geometry.TriangleMesh;
import uk.ac.draviren.squirrel.api.io.GOReader;
import uk.ac.draviren.squirrel.api.licensing.WebLicensingUtils;
import uk.ac.draviren.squirrel.api.porcupine.Template;

public class MainWindow extends JFrame
{

  private Component mainPanel = null;

  private MainWindow mw;

  /**
   * Builds the menu item that upgrades the edition from an email address and a license key. The
   * upgrade runs only after the entry dialog and then the terms dialog both pass.
   */
  private JMenuItem activateProfessionalEdition()
  {
    JMenuItem activateProfessionalEditionItem = new JMenuItem(
            "Activate Professional Edition");
    activateProfessionalEditionItem
      .setToolTipText("Use a license key to enable additional features available in Professional Edition");
    activateProfessionalEditionItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        JPanel activationPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.gridwidth = 2;
        c.insets = new Insets(3, 3, 3, 3);
        c.gridwidth = GridBagConstraints.REMAINDER;
        activationPanel
          .add(new JLabel("Please supply the following information"), c);
        c.gridwidth = 2;
        activationPanel.add(new JLabel("Email Address:"), c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        JTextField emailAddressField = new JTextField();
        emailAddressField.setPreferredSize(new Dimension(100, 20));
        activationPanel.add(emailAddressField, c);
        c.gridwidth = 3;
        activationPanel.add(new JLabel("License Key:"), c);
        final JTextField licenseKeyField = new JTextField();
        licenseKeyField.setPreferredSize(new Dimension(150, 20));
        activationPanel.add(licenseKeyField, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        JButton pasteButton = new JButton("Paste");
        pasteButton.setToolTipText("Paste the text on the clipboard into the key field");
        pasteButton.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e)
          {
            Clipboard clipboard = Toolkit.getDefaultToolkit()
                    .getSystemClipboard();
            DataFlavor flavor = DataFlavor.stringFlavor;
            if (clipboard.isDataFlavorAvailable(flavor)) {
              try {
                String text = (String) clipboard.getData(flavor);

                if (text != null) {
                  // Surrounding whitespace is dropped, so a key copied with a trailing newline or
                  // spaces is pasted as the bare key.
                  licenseKeyField.setText(text.trim());
                }
              }
              catch (Exception ex) {
                // A clipboard that changes or is busy between the flavor check and the read is
                // only logged. The key field keeps its previous text.
                System.err.println("Couldn't paste value");
              }
            }
          }
        });
        activationPanel.add(pasteButton, c);
        // Display the window
        int action = JOptionPane.showConfirmDialog(MainWindow.this.mw,
                activationPanel, "Activate Professional Edition",
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
                null);
        // Only an explicit Cancel returns here. Any other result goes on to the terms dialog.
        if (action == JOptionPane.CANCEL_OPTION) {
          return;
        }

        LicensingDialog termsDialog = new LicensingDialog();
        // Declining the terms ends the action without contacting the license manager, even after
        // OK.
        if (!termsDialog.isTermsAccepted()) {
          return;
        }

        // ok pressed
        if ((action == JOptionPane.OK_OPTION && !licenseKeyField.getText()
                .equals("")) || !emailAddressField.getText().equals("")) {
          // Both values are passed exactly as typed. Only the pasted key is trimmed. On success
          // the new edition applies only after a restart, as the message says.
          if (LicenseManager.upgradeUserAccount(licenseKeyField.getText(),
                  emailAddressField.getText())) {
            JOptionPane.showMessageDialog(MainWindow.this.mw,
                    SessionWorkspace
                      .getApplicationName()
                            + " edition has been successfully upgraded.\n"
                            + "Please re-start to use the new edition.",
                    "Upgrade Success", JOptionPane.INFORMATION_MESSAGE);
          }
          else {
            JOptionPane
              .showMessageDialog(
                      MainWindow.this.mw,
                      "It was not possible to upgrade your "
                              + SessionWorkspace.getApplicationName()
                              + " edition.\n\n"
                              + "Please try again, pasting the license key carefully and\n"
                              + "making sure to enter your email in lower-case.\n\n"
                              + "If the problems persists, please contact support@vendor.example for advice.",
                      "Upgrade Failure", JOptionPane.INFORMATION_MESSAGE);
          }
        }
      }
    });
    return activateProfessionalEditionItem;
  }

  /**
   * Create a JMenuItem for writing an encrypted web access key file.
   */
  private JMenuItem secureWebFileKey()
  {
    JMenuItem secureWebFileKeyItem = new JMenuItem(
            "Create Secure Web Access File");
    secureWebFileKeyItem
      .setToolTipText("Create a file for use by web delivery hosts");
    secureWebFileKeyItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        JPanel passwordPanel = new JPanel();
        passwordPanel.add(new JLabel("Password"));
        JPasswordField passwordField = new JPasswordField();
        passwordField.setPreferredSize(new Dimension(100, 20));
        passwordPanel.add(passwordField);
        // The button pressed is not inspected. The typed password alone decides whether to
        // continue.
        JOptionPane.showConfirmDialog(mw, passwordPanel, "Password Required",
                JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null);
        char[] password = passwordField.getPassword();
        if (isPasswordCorrect(password)) {
          String licenseeName = JOptionPane.showInputDialog(mw,
                  "Enter Licensee Name", "Licensee name",
                  JOptionPane.QUESTION_MESSAGE);
          // A null name means the input dialog was cancelled or closed, and nothing further
          // happens.
          if (licenseeName != null) {
            JPanel expiryPanel = new JPanel();
            expiryPanel.add(new JLabel("Duration in Years"));
            String expiryStr = "1";
            JTextField expiryJTextField = new JTextField(expiryStr);
            expiryPanel.add(expiryJTextField);

            JOptionPane.showMessageDialog(mw, expiryPanel, "Expiry",
                    JOptionPane.QUESTION_MESSAGE);
            try {
              System.out.println("Duration:" + expiryJTextField.getText());
              // Non-numeric text throws NumberFormatException here. It is caught by the outer
              // handler, and no key or file is produced.
              int durationInYears = Integer.parseInt(expiryJTextField
                .getText());
              // This product is computed in int arithmetic and is 3,600,000, which fits. The day
              // and year values are long from here on.
              long hour = 1000 * 60 * 60;// 1 hr in millis
              long day = hour * 24;
              long year = day * 365;// one year as an assumption

              // One year is 31,536,000,000 ms. A two-year duration adds 63,072,000,000 ms to the
              // current time. Leap days are not counted, so four years come to 1,460 days.
              long expiryValue = System.currentTimeMillis()
                      + (year * durationInYears);

              try {
                // The encrypted key is read back through a separate getter. This call must
                // therefore come first on every run.
                WebLicensingUtils.encryptKey(licenseeName, expiryValue);

                String encryptedKey = WebLicensingUtils.getEncryptedKey();
                // Display a file chooser
                JFileChooser chooser = new JFileChooser();
                FileNameExtensionFilter filter = new FileNameExtensionFilter(
                        "DAT file (*.dat)", "dat");
                chooser.setFileFilter(filter);

                chooser.setDialogTitle("Save Web Secure File");
                chooser.setCurrentDirectory(SessionWorkspace
                  .getCurrentProjectDirectory());

                int returnVal = chooser.showSaveDialog(mw);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                  String fileName = chooser.getSelectedFile().getPath();
                  // The check ignores case, so "KEY.DAT" is kept as is and "key" becomes
                  // "key.dat".
                  if (!fileName.toLowerCase().endsWith(".dat")) {
                    fileName = fileName + ".dat";
                  }
                  File existFile = new File(fileName);
                  // Starts at 0, which equals YES_OPTION. A file that does not exist yet is
                  // written without a prompt.
                  int theSelection = 0;
                  if (existFile.exists()) {
                    theSelection = JOptionPane.showConfirmDialog(mainPanel,
                            "File Exists. Overwrite?", "File exists",
                            JOptionPane.YES_NO_OPTION);
                  }
                  // Answering No to the overwrite prompt ends the action without writing.
                  if (theSelection == JOptionPane.YES_OPTION) {
                    try {
                      // The false argument truncates any existing file rather than appending to
                      // it.
                      FileWriter filew = new FileWriter(fileName, false);
                      BufferedWriter buffw = new BufferedWriter(filew);
                      buffw.write(encryptedKey);
                      buffw.flush();
                      buffw.close();
                      filew.close();
                      JOptionPane.showMessageDialog(SessionWorkspace
                        .getMainWindow(), "The file was created.",
                              "File Created", JOptionPane.INFORMATION_MESSAGE);
                    }
                    catch (Exception ex) {
                      ex.printStackTrace();
                    }
                    System.out.println(fileName);
                  }
                  else {
                    JOptionPane.showMessageDialog(SessionWorkspace
                      .getMainWindow(), "The session was not saved.",
                            "Session Not Saved",
                            JOptionPane.INFORMATION_MESSAGE);
                  }
                }// end if(returnVal)
              }// end try
              catch (Exception ex) {
                // Any exception from encryption, the file chooser or path handling reaches this
                // handler. The write itself has its own handler above.
                ex.printStackTrace();
                System.err.println("Erroneous expiry:"
                        + expiryJTextField.getText());
                JOptionPane.showMessageDialog(mw,
                        "Invalid expiry date entered -no license key generated",
                        "Invalid Expiry Date", JOptionPane.ERROR_MESSAGE);
              }
            }// end try
            catch (Exception ex) {
              ex.printStackTrace();
              System.err.println("Erroneous expiry:"
                      + expiryJTextField.getText());
              JOptionPane.showMessageDialog(mw,
                      "Invalid expiry date entered -no license key generated",
                      "Invalid Expiry Date", JOptionPane.ERROR_MESSAGE);
            }
          }
        }
        else {
          JOptionPane.showMessageDialog(mw, "Contact support@vendor.example",
                  "Incorrect Password", JOptionPane.WARNING_MESSAGE);
        }
      }//end action performed
    });
    return secureWebFileKeyItem;
  }

  /**
   * Builds the menu item that shows the current edition and, for Professional, the expiry date
   * when one is set.
   */
  private JMenuItem showLicenseInfo()
  {
    JMenuItem showLicenseInfoItem = new JMenuItem("Show License Information");
    showLicenseInfoItem
      .setToolTipText("Queries and displays the edition type and, if appropriate, expiry date");
    showLicenseInfoItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e)
      {

        JPanel statusPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.gridwidth = 2;
        c.insets = new Insets(3, 3, 3, 3);
        c.gridwidth = GridBagConstraints.REMAINDER;

        // The checks run in a fixed order: Internal takes precedence over Professional, and
        // anything else is reported as Community.
        if (LicenseManager.isInternalVersion()) {
          JLabel statusLabel = new JLabel("***Internal Edition***");
          statusPanel.add(statusLabel, c);
        }
        else if (LicenseManager.isProfessionalVersion()) {
          JLabel statusLabel = new JLabel("***Professional Edition***");
          statusPanel.add(statusLabel, c);
          if (LicenseManager.getExpiryDate() != null) {
            // The pattern is day/month/four-digit year, with zero-padded day and month.
            String expiryDate = LicenseManager.getExpiryDate().format(
                    DateTimeFormatter.ofPattern("dd/MM/yyyy"));
            JLabel expiryDateLabel = new JLabel("Expiry Date:" + expiryDate);
            statusPanel.add(expiryDateLabel);
          }
        }
        else {
          JLabel statusLabel = new JLabel("***Community Edition***");
          statusPanel.add(statusLabel, c);
        }
        JOptionPane
          .showMessageDialog(mw, statusPanel, "License Information",
                  JOptionPane.INFORMATION_MESSAGE);
      }
    });
    return showLicenseInfoItem;
  }

  /**
   * Builds the menu item that reads cross-sections from a .goml file into the session.
   */
  private JMenuItem loadCrossSectionsMenuItem()
  {
    JMenuItem menuItem = new JMenuItem("Cross-Sections");
    menuItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage(
            "SECTIONS2.gif")));

    menuItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event)
      {
        // Display a file chooser
        JFileChooser chooser = new JFileChooser();
        FileNameExtensionFilter filter = new FileNameExtensionFilter(
                "Geological Object XML File (*.goml)", "goml");
        chooser.setFileFilter(filter);
        chooser.setDialogTitle("Open Cross Section File");
        chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
        int returnVal = chooser.showOpenDialog(getWindow());
        if (returnVal == JFileChooser.APPROVE_OPTION) {
          String fileName = chooser.getSelectedFile().getPath();
          ArrayList<CrossSection> tmpCS = null;
          if (fileName != null) {
            // The remembered directory is updated before reading. The next chooser opens here even
            // if the read fails.
            SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
            tmpCS = GOReader.readCrossSections(fileName);
            // The list is added exactly as the reader returned it.
            SessionWorkspace.addGeologicalObjects(tmpCS);
          }
        }
      }
    });
    return menuItem;
  }

  /**
   * Create a JMenuItem for loading shape files.
   */
  private JMenuItem loadShapesMenuItem()
  {
    JMenuItem menuItem = new JMenuItem("Shapes");
    menuItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage(
            "shapes.gif")));

    menuItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event)
      {
        JFileChooser chooser = new JFileChooser();
        FileNameExtensionFilter filter = new FileNameExtensionFilter(
                "Geological Object XML File (*.goml)", "goml");
        chooser.setFileFilter(filter);
        chooser.setDialogTitle("Open Shapes File");
        chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
        int returnVal = chooser.showOpenDialog(getWindow());
        if (returnVal == JFileChooser.APPROVE_OPTION) {
          String fileName = chooser.getSelectedFile().getPath();
          if (fileName != null) {
            SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
            List<MapShapeLayer> tmpSHP = GOReader.readShapes(fileName);
            // A null or empty result adds no layers, but the progress widget below still reports
            // completion.
            if (tmpSHP != null && tmpSHP.size() > 0) {
              for (MapShapeLayer layer : tmpSHP) {
                System.out.println(">>>>> Adding shape layer "
                        + layer.getName());
                ShapeLayerManager.addExistingLayer(layer);
              }
            }
            // The progress widget is a Swing component, so its update is queued onto the event
            // dispatch thread.
            SwingUtilities.invokeLater(new Runnable() {
              @Override
              public void run()
              {
                String message = "Shapes Loaded";
                int percent = 100;
                SessionWorkspace.getProgressWidget().setString(
                        message + " " + percent + "%");
                SessionWorkspace.getProgressWidget().setValue(percent);
              }
            });
          }
        }
      }
    });
    return menuItem;
  }

  /**
   * Create a JMenuItem for loading borehole metadata.
   */
  private JMenuItem loadBoreholesMenuItem()
  {
    JMenuItem menuItem = new JMenuItem("Boreholes");
    menuItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage(
            "boreholes.gif")));
    menuItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event)
      {
        JFileChooser chooser = new JFileChooser();
        FileNameExtensionFilter filter = new FileNameExtensionFilter(
                "Geological Object XML File (*.goml)", "goml");
        chooser.setFileFilter(filter);
        chooser.setDialogTitle("Open Borehole File");
        chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
        int returnVal = chooser.showOpenDialog(getWindow());
        if (returnVal == JFileChooser.APPROVE_OPTION) {
          String fileName = chooser.getSelectedFile().getPath();
          if (fileName != null) {
            SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
            ArrayList<BoreholeDataset> tmpBH = GOReader
              .readBoreholes(fileName);
            for (BoreholeDataset bds : tmpBH) {
              // The file path is prefixed to each dataset's source with no separator. For example,
              // "bh.goml" and "A1" give "bh.gomlA1".
              bds.setSource(fileName + bds.getSource());
              SessionWorkspace.addBoreholeDataset(bds);
            }
          }
        }
      }
    });
    return menuItem;
  }

  /**
   * Create a JMenuItem for loading borehole log templates.
   */
  private JMenuItem loadLogTemplatesMenuItem()
  {
    JMenuItem menuItem = new JMenuItem("Borehole Log Templates");
    menuItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage(
            "template.gif")));
    menuItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event)
      {
        JFileChooser chooser = new JFileChooser();
        FileNameExtensionFilter filter = new FileNameExtensionFilter(
                "Geological Object XML File (*.goml)", "goml");
        chooser.setFileFilter(filter);
        chooser.setDialogTitle("Open Log Template File");
        chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
        int returnVal = chooser.showOpenDialog(getWindow());
        if (returnVal == JFileChooser.APPROVE_OPTION) {
          String fileName = chooser.getSelectedFile().getPath();
          if (fileName != null) {
            // Unlike the other loaders, this one leaves the remembered directory unchanged.
            List<Template> templates = GOReader.readTemplates(fileName);
            for (Template t : templates) {
              SessionWorkspace.addTemplate(t);
              // The template combo is refreshed once per added template.
              SessionWorkspace.getMainWindow().updateTemplateCombo();
            }
          }
        }
      }
    });
    return menuItem;
  }

  /**
   * Create a JMenuItem for loading triangle mesh surfaces.
   */
  private JMenuItem loadTINMenuItem()
  {
    JMenuItem menuItem = new JMenuItem("Triangle Mesh");
    menuItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage(
            "tin.gif")));
    menuItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event)
      {
        JFileChooser chooser = new JFileChooser();
        FileNameExtensionFilter filter = new FileNameExtensionFilter(
                "Geological Object XML File (*.goml)", "goml");
        chooser = new JFileChooser();
        filter = new FileNameExtensionFilter(
                "Geological Object XML File (*.goml)", "goml");
        chooser.setFileFilter(filter);
        chooser.setDialogTitle("Open Triangle Mesh File");
        chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
        int returnVal = chooser.showOpenDialog(getWindow());
        if (returnVal == JFileChooser.APPROVE_OPTION) {
          String tinFileName = chooser.getSelectedFile().getPath();
          try {
            SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
            TriangleMesh tMesh = GOReader.readTriangleMesh(tinFileName);

            // A mesh is added only when it is non-null and has at least one triangle. Anything
            // else is reported as a format error.
            if (tMesh != null && tMesh.getTriangles().size() > 0) {
              SessionWorkspace.addMeshObject(tMesh);
              // The association is built after the mesh has been added to the session.
              MeshAssociator.buildSpatialCoverageAssociation(tMesh);
              JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
                      "Mesh " + tMesh.getName() + " loaded", "Mesh loaded",
                      JOptionPane.INFORMATION_MESSAGE);
            }
            else {
              JOptionPane
                .showMessageDialog(
                        SessionWorkspace.getMainWindow(),
                        "The file specified is in an incorrect format.",
                        "Cannot load file", JOptionPane.ERROR_MESSAGE);
            }
          }
          catch (IOException e) {
            JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
                    "The mesh file could not be loaded.", "Cannot load file",
                    JOptionPane.ERROR_MESSAGE);
          }
          catch (NullPointerException en) {
            JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
                    "The file specified is in an incorrect format.",
                    "Cannot load file", JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    });
    return menuItem;
  }

  /**
   * Builds the menu item that reads a spatial coverage and associates it with the loaded meshes.
   */
  private JMenuItem loadSpatialCoverageMenuItem()
  {
    JMenuItem menuItem = new JMenuItem("Spatial Coverage");
    menuItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage(
            "coverage.gif")));
    menuItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event)
      {
        JFileChooser chooser = new JFileChooser();
        FileNameExtensionFilter filter = new FileNameExtensionFilter(
                "Geological Object XML File (*.goml)", "goml");
        chooser.setFileFilter(filter);
        chooser.setDialogTitle("Open Spatial Coverage File");
        chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
        int returnVal = chooser.showOpenDialog(getWindow());
        SpatialCoverage sc = null;
        if (returnVal == JFileChooser.APPROVE_OPTION) {
          // The remembered directory is updated before the read, so it changes even when loading
          // fails.
          SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
          String scFileName = chooser.getSelectedFile().getPath();
          try {
            sc = GOReader.readSpatialCoveage(scFileName);
            // The coverage returned by the reader is associated with meshes without a null check
            // here. Only IOException is handled below.
            MeshAssociator.associateSpatialCoverageToMesh(sc);
          }
          catch (IOException e) {
            JOptionPane
            .showMessageDialog(SessionWorkspace.getMainWindow(),
                    "The coverage file could not be loaded.",
                    "Cannot load file", JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    });
    return menuItem;
  }
  /**
   * Builds the menu item that loads the geological sequence, replacing the session's current one.
   */
  private JMenuItem loadStratColumnMenuItem()
  {
    JMenuItem stratColumnItem = new JMenuItem("Geological Sequence");
    stratColumnItem.setIcon(new ImageIcon(ResourceLoader.getInstance()
      .getImage("stratcolumn.gif")));
    stratColumnItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        // Display a file chooser
        JFileChooser chooser = new JFileChooser();
        FileNameExtensionFilter filter = new FileNameExtensionFilter(
                "Geological Object XML File (*.goml)", "goml");
        chooser.setFileFilter(filter);
        chooser.setDialogTitle("Open Geological Sequence File");
        chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
        int returnVal = chooser.showOpenDialog(getWindow());
        if (returnVal == JFileChooser.APPROVE_OPTION) {
          String fileName = chooser.getSelectedFile().getPath();
          if (fileName != null) {
            SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
            SessionWorkspace.setStratColumn(GOReader.readStratColumn(fileName));
            // Refreshing after setStratColumn keeps the property combo in step with the sequence
            // just loaded.
            updatePropertyCombo();
          }
        }
      }
    });
    return stratColumnItem;
  }

}
