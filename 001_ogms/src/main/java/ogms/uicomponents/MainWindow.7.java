package ogms.uicomponents;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileNameExtensionFilter;
import ogms.api.reference.Dictionary;
import ogms.api.stratigraphy.TextureImageLoader;
import ogms.context.SessionWorkspace;
import ogms.crypt.LogonEncrypterIII;
import ogms.io.XYZExport;
import ogms.io.exporters.GLEGExport;
import ogms.io.exporters.GVSExport;
import ogms.io.loaders.ImageLoader;
import ogms.licensing.LicenseManager;
import ogms.plugins.PluginManager;
import ogms.utilities.ResourceLoader;
import ogms.webservices.GWSClient;
import uk.ac.draviren.squirrel.api.io.DictionaryImporter;
import uk.ac.draviren.squirrel.api.io.GOReader;
import uk.ac.draviren.squirrel.api.io.function.FunctionReader;
import uk.ac.draviren.squirrel.api.properties.PhysicalConstant;

/**
 * Main application frame. The methods shown build its menus and the items behind them, and each
 * item does its work in its own action listener.
 */
public class MainWindow extends JFrame  {

	private MainWindow mw;
	private JScrollPane scrollingConsole;
	
	/**
	 * Builds the Export menu with five submenus. The GSI3D, GOCAD, GIS and publishing items call
	 * helpers on this window, and the XYZ item runs its export inline.
	 */
	private JMenu buildExportMenu() {
		JMenu exportMenu = new JMenu("Export");
		
		// CREATE EACH TO EXPORT DATA AND ADD TO EXPORT MENU
		JMenu publishingExportMenu = new JMenu("Publishing");
		JMenu gocadExportMenu = new JMenu("GOCAD");
		JMenu gisExportMenu = new JMenu("GIS");

		// GSI3D EXPORT MENU
		JMenu gsi3dExportMenu = new JMenu("GSI3D");

		// ASCII TEXT EXPORT MENU
		JMenu asciiExportMenu = new JMenu("ASCII/Text Files (Generic)");

		// EXPORT GSI3D
		JMenuItem exportGSI3DItem = new JMenuItem("Export Project To GSI3D Format");
		exportGSI3DItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("gsi3dlogo.gif")));
		exportGSI3DItem.setToolTipText("Create a file in gsipr format for the project");
		exportGSI3DItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				exportToGSI3D();
			}
		});
		gsi3dExportMenu.add(exportGSI3DItem);

		// EXPORT GVS
		JMenuItem exportGVSItem = new JMenuItem("Export Geological Sequence To GSI3D GVS Format");
		exportGVSItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("gsi3dlogo.gif")));
		exportGVSItem.setToolTipText("Create a file in gvs format for the project");
		exportGVSItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				GVSExport.exportToGVS(mw);
			}
		});
		gsi3dExportMenu.add(exportGVSItem);

		// EXPORT GLEG
		JMenuItem exportGLEGItem = new JMenuItem("Export Colour Codes To GSI3D GLEG Format");
		exportGLEGItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("gsi3dlogo.gif")));
		exportGLEGItem.setToolTipText("Create a file in gleg format for the project");
		exportGLEGItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				GLEGExport.exportToGLEG(mw);
			}
		});
		gsi3dExportMenu.add(exportGLEGItem);

		// GOCAD PART OF EXPORT MENU
		JMenuItem exportGOCADItem = new JMenuItem("Export Project To GOCAD Format");
		exportGOCADItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				exportToGOCAD();
			}
		});
		gocadExportMenu.add(exportGOCADItem);

		JMenuItem exportGOCADFaultsItem = new JMenuItem("Export Fault Network to GOCAD PLine (*.pl)");
		exportGOCADFaultsItem.setToolTipText("Export attributed fault traces and sticks to PLine format");
		exportGOCADFaultsItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				exportFaultNetworkToGOCAD();
			}
		});
		gocadExportMenu.add(exportGOCADFaultsItem);

		// AGS EXPORT - NOT IMPLEMENTED
		JMenuItem exportAGSLayersItem = new JMenuItem("Export Project As AGS Format");
		exportAGSLayersItem.setEnabled(false);
		exportAGSLayersItem.setToolTipText("Not Implemented");
		exportAGSLayersItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
 			}
		});
		
		// XYZ ASCIII TEXT EXPORT MENU
		JMenuItem exportXYZLayersItem = new JMenuItem("Export Project As XYZ Points");
		exportXYZLayersItem.setEnabled(true);
		exportXYZLayersItem.setToolTipText("Exports linework for selected layers to one or more files");
		exportXYZLayersItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				XYZExport xyz = new XYZExport();

			    if (xyz.getErrorMessage() != null) {
			      JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
					  xyz.getErrorMessage().toString(),
					  "Data Problems Detected",
					  JOptionPane.INFORMATION_MESSAGE);
			    }
			    
			    // Data problems and completion are reported separately, so a single export can
			    // show the warning and then the completion message.
			    if (xyz.exportedOK()) {
			      JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
					  "XZY export completed",
					  "Export Completed",
					  JOptionPane.INFORMATION_MESSAGE);
	
	
			    }
 			}
		});
		asciiExportMenu.add(exportXYZLayersItem);
		
		
		
		
		JMenuItem exportSectionsToShapefileItem = new JMenuItem("Export Cross-Sections To ESRI Shapefile");
		exportSectionsToShapefileItem.setToolTipText("Export cross-sections to ESRI Shapefile");
		exportSectionsToShapefileItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				exportCrossSectionsToShapefile();
 			}
		});
		gisExportMenu.add(exportSectionsToShapefileItem);

		JMenuItem svgExportItem = new JMenuItem("Export Cross-Sections To Vector Graphics (*.SVG)");
		svgExportItem.setToolTipText("Export all cross-sections as vector graphics");
		svgExportItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				exportCrossSectionsToSVG();
 			}
		});
		publishingExportMenu.add(svgExportItem);

		// ADD ALL EXPORTS TO THE EXPORT MENU
		exportMenu.add(asciiExportMenu);
		exportMenu.add(gisExportMenu);
		exportMenu.add(gocadExportMenu);
		exportMenu.add(gsi3dExportMenu); 
		exportMenu.add(publishingExportMenu);
		return(exportMenu);
	}
	
	
	private JMenu buildPluginMenu() {
		System.out.println("BUILDING PLUGIN MENU................");
		

	    // Returns null when there are no plugins, so callers must check for null before adding the
	    // result to a menu bar.
	    if (PluginManager.getPlugins() != null && PluginManager.getPlugins().size() > 0) {
	    	return PluginManager.getPluginMenu();
	    }
	    else {
	    	return null;
	    }
	}

	private void closeWindow() {
		// Only hides the frame and does not dispose it, so it can be shown again with its state
		// intact.
		setVisible(false);
	}
	
	private JPanel buildLeftPanel() {
		scrollingConsole = new JScrollPane();
		scrollingConsole.setBackground(Color.white);
		// The panel uses FlowLayout, which honours preferred size, so the console stays 500 by 700
		// however large the panel becomes.
		scrollingConsole.setPreferredSize(new Dimension(500, 700));

        JPanel treePanel = new JPanel();
        treePanel.add(scrollingConsole);
        return treePanel;
	}
	
	
	/**
	 * Menu to import the data dictionary.
	 * @return JMenuitem
	 */
	private JMenuItem loadDictionaryMenuItem() {
		JMenuItem dicItem = new JMenuItem("Dictionary");
		dicItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("dictionary.gif")));

		dicItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new JFileChooser();
				FileNameExtensionFilter filter = new FileNameExtensionFilter("Dictionary (*.godic)", "godic");
				chooser.setFileFilter(filter);
				chooser.setDialogTitle("Open Dictionary File");
				// The chooser opens in the session's last directory. That directory changes only
				// after an approved selection.
				chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
				int returnVal = chooser.showOpenDialog(getWindow());

				if (returnVal == JFileChooser.APPROVE_OPTION) {
					String fileName = chooser.getSelectedFile().getPath();

					if (fileName != null) {
						// UPDATE DEFAULT DIRECTORY
						SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
						
						Dictionary dic;
						try {
							// The extension test ignores case. The chooser still offers all files,
							// so any file not ending in .godic is read as tab-delimited text
							// instead.
							if(fileName.toUpperCase().endsWith(".GODIC")) {
								dic = GOReader.readDictionary(fileName);
							} else {
								dic = DictionaryImporter.load(fileName, "\t", false);
							}
							// A null dictionary is skipped without any message.
							if (dic != null) {
								SessionWorkspace.addDictionary(dic);
							}
						} catch (IOException e1) {
							// Error
							System.err.println("Dictionary could not be loaded from file");
							// Load failures appear only on the console; the user sees no dialog.
							e1.printStackTrace();

						}
					}
				}
			}
		});
		return dicItem;
	}
	

	/**
	 * Menu item to import a geo-registered image.
	 * 
	 * @return
	 */
	private JMenuItem loadImageMenuItem() {
		JMenuItem menuItem = new JMenuItem("Image  [Including Geo-Registered Images]");
		menuItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("image.gif")));

		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// PULL UP AN IMAGE IMPORT DIALOG
				new ImageLoader();
			}
		});

		return menuItem;
	}


	/**
	 * Menu item to import ornament images from a configurable folder
	 * 
	 * @return
	 */
	private JMenuItem loadOrnamentsFolderItem() {
		JMenuItem menuItem = new JMenuItem("Ornaments Folder");
		menuItem.setToolTipText("Import ornament images from a folder");

		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new JFileChooser();
				chooser.setDialogTitle("Select A Folder To Import From");
				chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
				int returnVal = chooser.showOpenDialog(getWindow());

				if (returnVal == JFileChooser.APPROVE_OPTION) {
					String fileName = chooser.getSelectedFile().getPath();
					if (fileName != null) {
						// UPDATE DEFAULT DIRECTORY
						SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
						TextureImageLoader.addOrnamentsToSession(fileName);
					}
				}
			}
		});

		return menuItem;
	}


	/**
	 * Menu to import WMS Item
	 * 
	 * @return
	 */
	private JMenuItem loadWMSMenuItem() {
		JMenuItem menuItem = new JMenuItem("Web Map Service [WMS]");
		menuItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("wms.gif")));

		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {

				// Ask the user for the URL of a WMS server
				String url = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "WMS URL", "Enter URL", JOptionPane.QUESTION_MESSAGE);
				// A cancelled dialog gives null and blank input is skipped. The tree is refreshed
				// after loading so the new service appears.
				if (url != null && url.trim().length() > 0) {
					// Load the WMS
					SessionWorkspace.getWmsManager().loadWMS(url);
					SessionWorkspace.updateTree();
				}

			}
		});

		return menuItem;
	}

	/**
	 * Import physical constants
	 * 
	 * @return
	 */
	private JMenuItem loadConstantsMenuItem() {
		JMenuItem dicItem = new JMenuItem("Physical Constants");
		dicItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new JFileChooser();
				FileNameExtensionFilter filter = new FileNameExtensionFilter("Physical Constants (*.goconst)", "goconst");
				chooser.setFileFilter(filter);
				chooser.setDialogTitle("Open Constants File");
				chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
				int returnVal = chooser.showOpenDialog(getWindow());

				if (returnVal == JFileChooser.APPROVE_OPTION) {
					String fileName = chooser.getSelectedFile().getPath();

					if (fileName != null) {
						// UPDATE DEFAULT DIRECTORY
						SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
						try {
							// Files without the .goconst extension are ignored silently. If a put
							// throws, the constants already stored stay in the manager and the
							// tree is not refreshed.
							if (fileName.toUpperCase().endsWith(".GOCONST")) {
								for (PhysicalConstant pc : GOReader.readPhysicalConstants(fileName)) {
									SessionWorkspace.getPhysicalConstantsManager().putPhysicalConstant(pc);
								}
								SessionWorkspace.updateTree();
							}
						} catch (Exception e1) {
							// Error
							System.err.println("Constants could not be loaded from file");
							e1.printStackTrace();
						}
					}
				}
			}
		});
		return dicItem;
	}


	/**
	 * Import of Functions
	 * 
	 * @return
	 */
	private JMenuItem loadFunctionsMenuItem() {
		JMenuItem item = new JMenuItem("Depth Functions");
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new JFileChooser();
				FileNameExtensionFilter filter = new FileNameExtensionFilter("Definition File (*.txt)", "txt");
				chooser.setFileFilter(filter);
				chooser.setDialogTitle("Open Functions Definition File");
				chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
				int returnVal = chooser.showOpenDialog(getWindow());

				if (returnVal == JFileChooser.APPROVE_OPTION) {
					String fileName = chooser.getSelectedFile().getPath();

					if (fileName != null) {
						// UPDATE DEFAULT DIRECTORY
						SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
						try {
							// Only files ending in .txt are handed to the reader; anything else is
							// ignored silently.
							if (fileName.toUpperCase().endsWith(".TXT")) {
								FunctionReader.loadFunctions(fileName);
							}
						} catch (Exception e1) {
							// Error
							System.err.println("Functions could not be loaded from file");
							e1.printStackTrace();
						}
					}
				}
			}
		});
		return item;
	}
	
	/**
	 * Menu item to enter the database logon credentials
	 * 
	 * @return
	 */
	private JMenuItem createDatabaseLogonMenuItem() {
		JMenuItem userAccountItem = new JMenuItem("Database Logon");
		userAccountItem.setToolTipText("Provide your ORACLE logon credentials for database access");
		userAccountItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("databaselogon.gif")));

		userAccountItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DatabaseLogonDialog ld = new DatabaseLogonDialog();
				// IF WANT TO REMEMBER - SAVE ENCRYPTED
				if (ld.getUsername() != null && ld.getPassword() != null && ld.isRememberLogon()) {
					LogonEncrypterIII.saveCredentials(ld.getUsername(), ld.getPassword());
				}
			}
		});

		return userAccountItem;
	}

	/**
	 * Menu to create proxy settings
	 * @return
	 */
	private JMenuItem createProxyItem() {
		JMenuItem item = new JMenuItem("Proxy Settings");
		item.setToolTipText("Configure internet proxy settings for accessing web content");
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The reference is never used after construction, hence the suppression.
				@SuppressWarnings("unused")
				ProxyDialog d = new ProxyDialog();
			}
		});

		return item;
	}


	/**
	 * EPSG item
	 * 
	 * @return
	 */
	private JMenuItem createEPSGItem() {
		JMenuItem item = new JMenuItem("EPSG");
		item.setToolTipText("Set the EPSG code in the session");
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String s = JOptionPane.showInputDialog(
						SessionWorkspace.getMainWindow(), "Enter code", "EPSG Code", 
						JOptionPane.QUESTION_MESSAGE);

				// Cancel and whitespace-only input leave the session's code unchanged. Stored
				// values are trimmed.
				if (s != null && s.trim().length() > 0) {
					SessionWorkspace.setEPSG(s.trim());
				}
			}
		});

		return item;
	}

	/**
	 * Menu to create the GWS users credentials.
	 * @return JMenuItem
	 */
	private JMenuItem createGWSUserCredentialsMenuItem() {
		// The label takes the application name at the moment the menu is built.
		JMenuItem userAccountItem = new JMenuItem(SessionWorkspace.getApplicationName() + " Webservices User Credentails");
		userAccountItem.setToolTipText("Provide your customer username and product key for GWS");
		userAccountItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("databaselogon.gif")));

		userAccountItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				GWSUserCredentialsDialog uc = new GWSUserCredentialsDialog();
				// SAVE THE ENTERED CREDENTIALS
				if (uc.getUsername() != null && uc.getProductKey() != null) {					
					GWSClient.saveGWSUserCredentials(uc.getUsername(), uc.getProductKey());
				}
			}
		});

		return userAccountItem;
	}
	
	
	/**
	 * Creates a menu item to facilitate the upgrading of user account
	 * 
	 * @return JMenuItem - A menuItem that can be added to any menu to enable adding user to menu
	 */
	private JMenuItem upgradeUserAccount() {
		JMenuItem upgradeUserAccountItem = new JMenuItem("Upgrade User Account");
		upgradeUserAccountItem.setToolTipText("Generate a key for upgrading user account");
		upgradeUserAccountItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				JPanel passwordPanel = new JPanel();

				passwordPanel.add(new JLabel("Password"));
				JPasswordField passwordField = new JPasswordField();
				passwordField.setPreferredSize(new Dimension(100, 20));
				passwordField.addAncestorListener(new RequestFocusListener());
				passwordPanel.add(passwordField);
				
						String userEmail = JOptionPane.showInputDialog(mw, "Enter user email", "User Email",
								JOptionPane.QUESTION_MESSAGE);

						// Null means the email dialog was cancelled. An empty address still goes
						// on to licence selection.
						if(userEmail!=null) {
							GridBagConstraints c = new GridBagConstraints();
							c.anchor = GridBagConstraints.FIRST_LINE_START;
							// REMAINDER ends the row, so each radio button sits on its own line.
							c.gridwidth = GridBagConstraints.REMAINDER; //end row
							JRadioButton trialLicense = new JRadioButton("Trial License");
							JRadioButton fullLicense = new JRadioButton("Full License");
							
							JPanel typeOptionsPanel = new JPanel();
							typeOptionsPanel.setLayout(new GridBagLayout());
							typeOptionsPanel.setBorder(new TitledBorder("License Type"));
							
							ButtonGroup radioGroup = new ButtonGroup();
							radioGroup.add(trialLicense);
							radioGroup.add(fullLicense);
							
							typeOptionsPanel.add(trialLicense, c);
							typeOptionsPanel.add(fullLicense, c);
							
							// Preselecting the trial option means exactly one type is always
							// selected, and the default expiry below depends on it.
							trialLicense.setSelected(true);
							
							// A null parent centres the dialog on screen. Cancel or closing the
							// dialog returns before any key is generated.
							int action = JOptionPane.showConfirmDialog(null, typeOptionsPanel, "Select License Type", JOptionPane.OK_CANCEL_OPTION);

					        if (action != JOptionPane.OK_OPTION) {
					            return;
					        }
					        
					        // SHOW EXPIRY DATE DIALOG
							LocalDate date = LocalDate.now();
							// thirty days if it is a trial licence
							LocalDate expiryDate = date.plusDays(30);

							
							// Replaces the 30-day trial default. With today as day 0, trial
							// defaults to day 30 and full to one year, both inside the two-year
							// limit.
							if (fullLicense.isSelected()) {
								expiryDate = date.plusYears(1); //1 year from now for full license
							}
							
							JPanel expiryDatePanel = new JPanel();
							// The limit is measured from today, not from the default expiry, so
							// any date up to today plus two years is accepted.
							LocalDate latestAcceptableDate = date.plusYears(2); //add two years from now...we don't want to allow too far in the future
							expiryDatePanel.add(new JLabel("Expiry Date (DD/MM/YYYY)"));
							// The same dd/MM/yyyy pattern is used to format and to parse, so the
							// pre-filled text parses back unchanged when it is left as is.
							String expiryDateStr = expiryDate.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")); 
							JTextField expiryDateJTextField = new JTextField(expiryDateStr);
							expiryDatePanel.add(expiryDateJTextField);
							
							
							// This is a message dialog with no cancel, so closing it in any way
							// continues with whatever text the field holds.
							JOptionPane.showMessageDialog(mw, expiryDatePanel, "Expiry Date", JOptionPane.QUESTION_MESSAGE);

							DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
							try {
								// Text that does not match dd/MM/yyyy throws here and is handled
								// by the catch below, so no key is generated.
								LocalDate localDate = LocalDate.parse(expiryDateJTextField.getText(), formatter);
								// The comparison is strict, so a date exactly two years from today
								// is accepted.
								if(localDate.isAfter(latestAcceptableDate)) {
									// A rejected date ends the action with only this message, and
									// no key is generated.
									System.out.println("Expiry date is too far into the future:"+expiryDateJTextField.getText());
									JOptionPane.showMessageDialog(mw, "Invalid expiry date entered - please enter a date with 2 years",
											"Invalid Expiry Date", JOptionPane.ERROR_MESSAGE);
								}else {
									expiryDate = LocalDate.parse(expiryDateJTextField.getText(), DateTimeFormatter.ofPattern("dd/MM/yyyy"));
									expiryDateStr = expiryDate.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")); 
									// Key generation and the dialog run only for an accepted date.
									// Any exception from them is also reported as an invalid date.
									LicenseManager.encryptKey(userEmail, expiryDate);
									new UpgradeUserLicenseDialog(expiryDateStr);
								}
	
							}catch(Exception ex) {
								ex.printStackTrace();
								System.err.println("Erroneous expiry date entered:"+expiryDateJTextField.getText());
								JOptionPane.showMessageDialog(mw, "Invalid expiry date entered -no license key generated",
										"Invalid Expiry Date", JOptionPane.ERROR_MESSAGE);
							}
								
							
						}
			}
		});
		return(upgradeUserAccountItem);
	}
	
}
