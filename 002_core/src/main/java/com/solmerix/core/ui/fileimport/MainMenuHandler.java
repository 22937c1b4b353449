/*
 * Turns clicks on the application's menu shapes into actions: opening the spreadsheet template,
 * showing about and licence details, entering licence keys, exporting the active boreholes to AGS
 * or .xlsx, generating a lab schedule, managing the company logo and reopening recent files.
 * handleMenuEvent is the single entry point; it matches the clicked item's text without regard to
 * case and hands off to the helpers below, which show modal dialogs on the shared main frame and
 * panel. Recent-file entries are recognised by a leading space: loadRecentFileHistory reads them,
 * handleMenuEvent prefixes each one with a space and showRecentFilesMenu registers a new menu, so
 * a later click on one of them reaches importFile. The export and import paths share state held in
 * AppConfig and PublishSettings: the active boreholes, the current dataset and the data file. A
 * licence update that succeeds ends the process through System.exit.
 */
package com.solmerix.core.ui.fileimport;

import com.solmerix.core.ui.dialogs.ExportDialog;
import com.solmerix.core.ui.dialogs.ExportDialog2;
import com.solmerix.core.ui.dialogs.StartPanel;
import com.solmerix.core.ui.appstart.AppConfig;
import com.solmerix.core.ui.state.Bootstrap;
import com.solmerix.core.ui.publish.PublishSettings;
import com.solmerix.core.ui.shapes.MenuShape;
import com.solmerix.core.ui.shapes.ShapeStyle;
import com.solmerix.core.ui.shapes.StyledShape;
import com.solmerix.core.ui.files.ExcelExporter;
import com.solmerix.core.ui.files.LabScheduleExporter;
import com.solmerix.core.ui.files.SpreadsheetHelper;
import com.solmerix.core.ags.BoreholeExporter;
import com.solmerix.core.ags.TemplateLoader;
import com.solmerix.core.borehole.ReportDocument;
import com.solmerix.core.borehole2.BoreholeReports;
import com.solmerix.core.borehole2.LicenceManager;
import com.solmerix.core.borehole2.LicenceStatus;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import ogms.utilities.BareBonesBrowserLauncher;

import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.tabular.Row;
import uk.ac.draviren.squirrel.api.tabular.Table;

/**
 * Has only static members, so every branch works on the shared frame, panel and application state,
 * and the JOptionPane dialogs block the calling thread until the user answers.
 */
public final class MainMenuHandler
{
	/**
	 * Platform line separator, used only to build the licence status text; the other messages
	 * break lines with "\n" or a local copy of this property.
	 */
	private final static String lineSeparator = System.getProperty("line.separator");
	
	/**
	 * Read once, when the class is initialised, so AppConfig.getMainFrame must already return a
	 * frame at first use; a null frame here would make class initialisation fail before any menu
	 * action could run.
	 */
	private static StartPanel parentFrame = AppConfig.getMainFrame().getPanel();

	public static void openExcelTemplate()
	{
		// open the excel template (.xltx), so that the user can enter data directly
		//if they want to
		JOptionPane.showMessageDialog(AppConfig.getMainFrame(), "Strata Desk will now open the Excel template (.xltx)." + "\n\n" +
		  "After entering data, please make sure to save the\n" +
		  "Excel file as an .xlsx ('Save As'), and with a unique\n" +
		  "name for your project. Do not just use the default name\n" +
		  "of the template." + "\n\n" +
		  "Once you have entered data and saved in Excel, use the\n" +
		  "'Import' button in Strata Desk (or just drag in)\n" +
		  "to load the borehole data and to produce log PDFs." + "\n\n" + 
		  "We recommend saving the spreadsheet to a local folder\n" +
		  "rather than a cloud folder (e.g. OneDrive folder).",
			      "Excel File Save Reminder", 
			      JOptionPane.WARNING_MESSAGE);
		
		// The relative "templates" folder resolves against the process working directory, and
		// getCanonicalPath can throw IOException, which the catch below handles together with
		// launch errors.
		File file = new File("templates", AppConfig.templateFileName);
		try
		{
			BareBonesBrowserLauncher.openURL("file://"+file.getCanonicalPath());
		}
		catch(Exception ex)
		{
			// Failures are only printed, so the user sees the reminder but gets no error dialog if
			// the template cannot be opened.
			ex.printStackTrace();
		}

	}
	

	
	/**
	 * Handles keys that LicenceStatus does not class as non-trial keys; it checks and applies the
	 * key without its first three characters. enterLicenseKey only calls it for keys of at least
	 * four characters. When applyLicence succeeds the process exits inside this method, so a
	 * caller only ever gets false back.
	 */
	private static boolean applyLicenseKey(String licKey)
	{
		boolean bRet = false;
		
		// A key that is already registered is refused before any apply attempt, so entering an old
		// key never changes the current licence.
		if(LicenceManager.isProductRegistered(licKey.substring(3)))
		{
			Object[] options = { 
			          "OK",
			          "Visit Website"
			          };
			 
			// n is the index of the button pressed, with "Visit Website" as the default; any
			// answer other than 0, including closing the dialog (-1), opens the website.
			int n = JOptionPane.showOptionDialog(parentFrame, 
					"Sorry, you can't reuse a key you've used before." +
					"\n\n" +
					"If your license has expired, you will need to purchase " +
					"a new key to continue using Strata Desk." +
					"\n\n" +
					"For more information, and to purchase license keys, please visit www.stratadesk.example" +
					"\n\n",
					"Duplicate Key Entered", 
					JOptionPane.DEFAULT_OPTION,
					JOptionPane.QUESTION_MESSAGE,
					null,
					options,
					options[1]);
			if( n==0 )
			{
				//do nothing
			}
			else
			{
				FileLauncher.browseUrl("http://www.stratadesk.example/");
			}	
		}
		else
		{
			// applyLicence decides whether the key is accepted, and bRet keeps that result for the
			// branches below.
			bRet = LicenceManager.applyLicence(licKey.substring(3));
			
			if(bRet)
			{
				JOptionPane.showMessageDialog(parentFrame, 
						"License successfully updated. New expiry date: " + 
						LicenceStatus.getExpiryText() +
						"\n\nStrata Desk needs to close to apply the changes." + 
						"\n\nPlease start the software again afterwards." + 
						"\n\n",
						"Key Updated", 
						JOptionPane.INFORMATION_MESSAGE);
				
				// The licence is marked valid before the exit, and the process ends so the new
				// licence is only in use after a restart.
				LicenceManager.setLicenceValid(true);

				System.exit(0);
			}
			else
			{
				
				// After a rejected key, checkLicence chooses the message: trial, full or no valid
				// licence. Nothing here alters the existing licence.
				if(LicenceManager.checkLicence())
				{
					if(LicenceStatus.isTrial())
					{
						JOptionPane.showMessageDialog(parentFrame, 
								"Invalid key entered. " +
								"However, your current trial license is still active.",
								"Invalid Key Entered", 
								JOptionPane.INFORMATION_MESSAGE);
						
					}
					else
					{

						JOptionPane.showMessageDialog(parentFrame, 
								"Invalid key entered. " +
								"However, your existing full license is unaffected.",
								"Invalid Key Entered", 
								JOptionPane.INFORMATION_MESSAGE);
					}
				}
				else
				{
					JOptionPane.showMessageDialog(parentFrame, 
							"You will need to supply a valid license key in order to use Strata Desk.",
							"Invalid Key Entered", 
							JOptionPane.INFORMATION_MESSAGE);
				}
			}
			
		}	
		
		return bRet;
	}
	
	/**
	 * show the user a neat dialog in which they can enter their
	 * license key.
	 */
	public static boolean enterLicenseKey()
	{
		
		// The method returns false on every cancel or failure path. The only success path ends the
		// process, either here after online registration or inside applyLicenseKey.
		String productKey;
		// check to see if we have a valid/current license already applied.
		// if the license is a trial license, or expires soon,
		// show up a normal entry input dialog.
		if (LicenceStatus.isValid() && !LicenceStatus.isTrial() && !LicenceStatus.isExpiringSoon())
		{
			// if we already have a commercial/working/full license in place, just check
			// that the user really wants to enter a license key now
			int confirm = JOptionPane.showConfirmDialog(parentFrame, 
					"You already have a valid license. Are you sure you wish to assign a new license key now?",
					"Confirm Input New License Key", 
					JOptionPane.YES_NO_OPTION);
			
			// Only an explicit No stops here; closing the confirm dialog gives CLOSED_OPTION, and
			// key entry then continues.
			if ( confirm == JOptionPane.NO_OPTION )
			{
				return false;
			}
		}

		// The loop repeats only when the "not recognised" dialog is answered with something other
		// than Cancel, or when online registration fails while no licence is valid; every other
		// path returns.
		do 
		{
			productKey = JOptionPane.showInputDialog(parentFrame, 
					"Please enter your license key." +
					"\n\n" +
					"You should have received your key when you purchased your license. Please" +
					"\n" +
					"check your purchase confirmation email for details, or contact your internal" +					
					"\n" +
					"license administrator if you did not make the purchase yourself." +
					"\n\n",
					"Enter License Key", 
					JOptionPane.INFORMATION_MESSAGE);
			
			// showInputDialog returns null when the dialog is cancelled or closed, which is
			// treated as a silent cancel with no message.
			if(productKey == null)
			{
				return false;
			}
			else if(productKey.equals(""))
			{
				
				JOptionPane.showMessageDialog(parentFrame, 
						  "No license key entered - operation cancelled.",
						  "No License Key Entered", 
						  JOptionPane.INFORMATION_MESSAGE);
				return false;
			}
			else
			{
				// Trimming happens after the empty check, so input made only of spaces passes that
				// check and is then judged by the length tests below.
				productKey = productKey.trim();
				
				// Non-trial keys need at least 30 characters and must pass
				// BoreholeReports.isValidLicenseKey; other keys need only 4. A 25-character
				// non-trial key is rejected without the validity call, and a 4-character key that
				// isNonTrialKey rejects goes on to applyLicenseKey.
				if ((LicenceStatus.isNonTrialKey(productKey) && (productKey.length() < 30 || !BoreholeReports.isValidLicenseKey(productKey))) || 
			       (!LicenceStatus.isNonTrialKey(productKey) && (productKey.length() < 4)))
				{
					// The option type is JOptionPane.CANCEL_OPTION, which has the same value as
					// OK_CANCEL_OPTION, so the dialog shows OK and Cancel. Cancel returns false,
					// while OK or closing the dialog loops back to the key prompt.
					int choice = JOptionPane.showConfirmDialog(parentFrame, 
							  "The license was not recognised.",
							  "Invalid License Key", 
							  JOptionPane.CANCEL_OPTION);
					
					if(choice == JOptionPane.CANCEL_OPTION)
					{
						return false;
					}	
				}
				else
				{
					if (!LicenceStatus.isNonTrialKey(productKey))
					{
						// Keys that are not non-trial keys take the local apply path, and the
						// answer from applyLicenseKey becomes the result here.
						return applyLicenseKey(productKey);
					}
					else
					{
						// Non-trial keys are registered online, so an owner email is needed first;
						// cancelling or leaving it empty abandons the whole entry.
						String ownerEmail = JOptionPane.showInputDialog(parentFrame, 
								"Please enter your email address." +
								"\n\n" +
								"This should be the email address used" +
								"\n" +
								"as your login account for Strata Web."+
								"\n\n",
								"Enter Email Address", 
								JOptionPane.INFORMATION_MESSAGE);
						
						if(ownerEmail == null)
						{
							return false;
						}
						else if(ownerEmail.equals(""))
						{
							
							JOptionPane.showMessageDialog(parentFrame, 
									  "No user email entered - operation cancelled.",
									  "No Email Entered", 
									  JOptionPane.INFORMATION_MESSAGE);
							return false;
						}
						else
						{
							// The email is lower-cased and trimmed before registration.
							// registerLicense returns problem text, and a null or empty result
							// means the licence was registered and applied.
							String problem = BoreholeReports.registerLicense(productKey.trim(), ownerEmail.toLowerCase().trim());
							
							// The license was successfully registered and new licence applied
							if(problem==null || problem.length()<=0)
							{
								JOptionPane.showMessageDialog(parentFrame,
										"License successfully updated. New expiry date: " +
										BoreholeReports.getLicenseExpiryText() +
										"\n\nStrata Desk needs to close to apply the changes."+
										"\n\nPlease start the software again afterwards."+
										"\n\n",
										"Key Updated",
										JOptionPane.INFORMATION_MESSAGE);
								
								// System.exit does not return, so the return statement after it is
								// never reached.
								System.exit(0); 
								return true;
							}
							// It wasn't possible to apply the new license
							else
							{
								// The problem text is joined directly to the status sentence with
								// no separator, so any spacing must come from the returned text
								// itself.
								if(LicenceStatus.isValid())
								{
									if(LicenceStatus.isTrial())
									{
										JOptionPane.showMessageDialog(parentFrame,
												problem +
												"However, your current trial license is still active.",
												"Invalid Entry",
												JOptionPane.ERROR_MESSAGE);
										return false;
									}
									else
									{
										JOptionPane.showMessageDialog(parentFrame,
												problem +
												"However, your existing full license is unaffected.",
												"Invalid Entry",
												JOptionPane.ERROR_MESSAGE);
										return false;
									}
								}
								else
								{
									// This branch has no return, so the loop asks for another key
									// while no licence is valid.
									JOptionPane.showMessageDialog(parentFrame,
											problem +
											"You will need to supply a valid license key in order to use Strata Desk.",
											"Invalid Key Entered",
											JOptionPane.ERROR_MESSAGE);
								}
							}
						}
					}
				}
			}
		} while(productKey != null);

		// productKey is never null when the loop test runs, because null input already returned,
		// so the loop only ends through one of the returns above.
		return false;
	}
	
	/**
	 * read the recently opened files from the settings, most recent first.
	 */
	private static List loadRecentFileHistory()
	{
		// The setting holds a comma-separated list that is reversed below to put the most recent
		// file first; for example "a.xlsx,b.ags" becomes [b.ags, a.xlsx].
		String recentFiles = null;
				
		try
		{
			// A failed lookup is only printed, and recentFiles stays null, which is treated the
			// same as having no history.
			recentFiles = AppConfig.getSetting("RECENT_FILE_HISTORY");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
				
		if(recentFiles!=null)
		{
			String array[] = recentFiles.split(",");
			// String.split drops trailing empty strings, so this is true only for a value made
			// entirely of commas such as ",,"; an empty setting splits to one empty string and
			// gives a one-item list.
			if(array.length==0)
			{
				//nothing in History
				return null;
			}
			
			List stringArray = new ArrayList();
			for(String value : array)
			{
				stringArray.add(value);	
			}
			
			// The stored order is reversed, so the file added last is shown first.
			Collections.reverse(stringArray);
			return stringArray;
		}
		else
		{
			//no recentFileHistory found
			return null;
		}		
	}
	
	/**
	 * check which menu item was clicked on and process it.
	 * 
	 * @param menu the MenuShape which was clicked on.
	 * @param event the MouseEvent that caused this call.
	 */
	public static void handleMenuEvent(MenuShape menu, MouseEvent event)
	{
		// getClickedItem gives the text of the item under the event, or null when the click missed
		// every item; in that case nothing happens.
		String selectedItem = menu.getClickedItem(event);
		
		if(selectedItem==null)
		{
			return;
		}
		
		// Items are matched by their text without regard to case. Recent-file entries, which begin
		// with a space, fall through to the last branch.
		if(selectedItem.equalsIgnoreCase("Open Excel Template"))
		{
			openExcelTemplate();
		}
		else if(selectedItem.equalsIgnoreCase("About"))
		{
				String newline = System.getProperty("line.separator");

		        Object[] options = { "Visit Website", "View License", "Close"};
		        StringBuffer message =  new StringBuffer("Strata Desk is made in the UK by a friendly team of specialists who are here to\n" +
		        		"support you and your business. If you would like to talk to us, just send us\n" +
		        		"an email, and we'll be in touch.\n\n" +
		        		"hello@stratadesk.example\n\n" +
		        		"Version " + AppConfig.getVersion() + newline +
		        		"Copyright ? 2024 stratadesk.example" + newline + newline +
		        		"For more information, and to purchase license keys, please visit www.stratadesk.example" + newline +
		        		newline);
		        
	    		AppConfig.isExpired();
		         
		        // n is the button index: 0 opens the website, 1 opens the licence text, and 2 or
		        // -1 (dialog closed) does nothing.
		        int n = JOptionPane.showOptionDialog(AppConfig.getMainFrame(), 
		        		message.toString(), "About Strata Desk",
		                JOptionPane.DEFAULT_OPTION,
		                JOptionPane.QUESTION_MESSAGE,
		                null,
		                options,
		                options[0]);
		        if( n == 0 )
		        {
					FileLauncher.browseUrl("http://www.stratadesk.example/");
		        }
		        else if( n == 1 )
		        {
		        	Desktop desktop = Desktop.getDesktop();  
		        	// The agreement file is resolved against the working directory, in the same
		        	// way as the template folder.
		        	File dirToOpen = new File("LICENSES", "END USER LICENSE AGREEMENT.txt");
		        	FileLauncher.openFile(dirToOpen);

		        }
		}
		else if(selectedItem.equalsIgnoreCase("Recently Opened Files"))
		{			
			// Each history entry gets a leading space so that a later click on it is routed to the
			// recent-file branch below; an absent or empty history shows no menu.
			List stringArray = loadRecentFileHistory();
			
			if(stringArray!=null && stringArray.size()>0)
			{
				List stringArray2 = new ArrayList();
				for(Object value : stringArray)
				{
					System.out.println((String)value);
					stringArray2.add(" " + (String)value);
				}
			
				// true asks for the coloured, larger multi-line menu style.
				showRecentFilesMenu(stringArray2, true);
			}
		}
		else if(selectedItem.equalsIgnoreCase("Enter License Key"))
		{
			enterLicenseKey();
		}
		
		else if(selectedItem.equalsIgnoreCase("Show License Status"))
		{
			// The stored key is read again before the status queries, so the message reflects the
			// current licence file.
			LicenceManager.readLicenceKey();
			
			String info;
			
			// Checks run in priority order: an invalid licence wins, then trial mode, and only a
			// valid non-trial licence shows its expiry date, with an extra Plus line when
			// isLicensed is true.
			if ( ! LicenceStatus.isValid() )
			{
				info = "Strata Desk is currently unlicensed." + lineSeparator + lineSeparator + "Visit stratadesk.example to explore licensing options.";
			}
			else if ( LicenceStatus.isTrial() )
			{
				info =
				   "Strata Desk is currently in trial mode."
				
				   + lineSeparator + lineSeparator +
		
				   "Your trial expires on " + LicenceStatus.getExpiryText()
				   
				   + lineSeparator + lineSeparator +
				   
				   "In trial mode you can produce watermarked logs from Excel and AGS format files.";
			}
			else
			{
				String additionalInfo = "";
				if ( LicenceStatus.isLicensed() )
				{
					additionalInfo = lineSeparator + lineSeparator
					   + "Strata Desk Plus+ License ";
				}

				info = "Strata Desk is currently licensed until " + LicenceStatus.getExpiryText() + additionalInfo;
			}
			
			JOptionPane.showMessageDialog(parentFrame, 
					info.toString(), 
					  "License Status", 
					  JOptionPane.INFORMATION_MESSAGE);
		}
		else if ( selectedItem.equalsIgnoreCase("Export") ||
				selectedItem.equalsIgnoreCase("Export / Convert"))
		{
			// The active boreholes are fetched before the licence check, but they are only used
			// once the licence is valid.
			List locations = AppConfig.getActiveBoreholes();

			if ( ! LicenceStatus.isValid() )
			{
				JOptionPane.showMessageDialog(parentFrame, 
						"You cannot export data, as this is\nan unlicensed copy of Strata Desk.", 
						  "Unlicensed Version", 
						  JOptionPane.ERROR_MESSAGE);
			}
			else
			{
				if(locations != null && !locations.isEmpty())
				{
					// The name is upper-cased so the extension test ignores case; with no data
					// file it stays empty and the source type stays 0.
					String sourceFileName = "";
					File dataFile = AppConfig.getDataFile();
					
					if(dataFile != null)
					{
						sourceFileName = AppConfig.getDataFile().toString().toUpperCase();
					}

					// 0 = Excel source file, 1 = AGS source file
					int sourceFileType = 0;

					// For example, "SITE.AGS" sets type 1, while ".xlsx" and any other or missing
					// extension leave type 0.
					if (sourceFileName.endsWith(".AGS"))
					{
					   sourceFileType = 1;
					}
					else if (sourceFileName.endsWith(".XLSX"))
					{
					   sourceFileType = 0;
					}
					
					// The dataset is dereferenced without a check, so it must exist whenever there
					// are active boreholes.
					BoreholeDataset dataset = PublishSettings.getDataset();
					String ags4Ver = dataset.getAuxiliaryAttributes().getAttributeValue("AGS_VERSION");
					
					// Only AGS sources with a non-blank version are checked: "3.1" is refused,
					// "4.0.4" passes, and a blank or missing version passes. startsWith runs on
					// the untrimmed value, so " 4.0" with a leading space is refused.
					if (sourceFileType == 1 && ags4Ver != null && !ags4Ver.startsWith("4") && ags4Ver.trim().length() > 0)
					{
						JOptionPane.showMessageDialog(AppConfig.getMainFrame(), 
								"Unfortunately we are currently unable to export\nor convert version 3.x AGS files.",
								  "Can't Export", JOptionPane.WARNING_MESSAGE);
						return;
						
					}

					String[] options = {"AGS", "Excel"};
					// Without a Plus licence the format choice is skipped, and .xlsx export is the
					// only option.
					if ( !LicenceStatus.isLicensed() )
					{
						exportToExcel(locations);
					}
					else
					{
						int n =
						  JOptionPane.showOptionDialog(parentFrame,
				    		   "Choose a format to export to:",
				    		   "Export Current Dataset",
				    		   JOptionPane.DEFAULT_OPTION,
				    		   JOptionPane.QUESTION_MESSAGE,
				    		   null, options, options[0]);
					
					    // -1 means the format dialog was closed, which cancels the export.
					    if (n < 0)
					    {
					    	return;
					    }
					    else
					    {
						    // Export AGS button
						    if (options[n].equals("AGS"))
							{
									
									dataset = PublishSettings.getDataset();
							
									List activeBoreholes = locations;
									
									if(!LicenceStatus.isLicensed())
									{
										JOptionPane.showMessageDialog(AppConfig.getMainFrame(), 
												"Sorry, but AGS export is only available with a\nStrata Desk Plus+ license.",
												  "Can't Export", JOptionPane.WARNING_MESSAGE);
										return;
									}
									
									// AGS export always targets the "4.0.4" schema; a null result
									// means no schema configuration could be found.
									ReportDocument schema = TemplateLoader.findSchema("4.0.4");
									if(schema == null) {
										
										JOptionPane.showMessageDialog(parentFrame,
								    				    "There is no AGS schema config available. Try re-starting Strata Desk.\n\nIf this problem persists, contact the Strata Desk team for advice.",
								    				    "Missing AGS Schema",
								    				    JOptionPane.ERROR_MESSAGE);
									    return;
									}
					
									// When present, the dataset's TRAN table is passed to the
									// dialog as its starting mapping; otherwise the dialog gets
									// null.
									Table agsMap = null;
									if ( PublishSettings.getDataset() != null )
									   agsMap = PublishSettings.getDataset().getTableManager().getTable("TRAN");
									
									ExportDialog2 dialog = new ExportDialog2(AppConfig.getMainFrame(), schema,
							    		agsMap);
									dialog.setVisible(true);
								    
			
								    // only continue if the user confirmed the export settings
								    if ( dialog.isConfirmed() )
								    {
			
								    	{
								    		// The mapping built from the dialog is applied to the
								    		// dataset for the active boreholes before validation,
								    		// so the validation report and the export both see the
								    		// updated values.
								    		Table dataMap = dialog.buildTable();
											StringBuffer report;

								    		BoreholeReports.updateDatasetLookups(activeBoreholes, dataset, dataMap, schema);
								    		// validate the updated dataset against the schema
								    		if ( (report = BoreholeReports.buildValidationReport(schema, dataset)) != null )
								    		{
								    			ExportDialog feedback = new ExportDialog(AppConfig.getMainFrame(), report,
								    					"AGS Validation [NOTE: Pebble Geo can usually auto-fix these if you proceed]", "CANCEL");
								    			
								    			feedback.setVisible(true);
								    			
									    		if ( ! feedback.isConfirmed() )
									    		{
													JOptionPane.showMessageDialog(AppConfig.getMainFrame(), 
															"Export cancelled", 
															  "Export Fail", JOptionPane.ERROR_MESSAGE);
													
									    			return;
									    		}
									    		else
									    		{
								    				JOptionPane.showMessageDialog(AppConfig.getMainFrame(), 
								    						"You have elected to continue\n" +
								    				        "with the export. Strata Desk\n" +
								    				        "will attempt to correct some\n" + 
								    				        "errors. This may result in data\n" +
								    				        "being slightly modified, e.g.\n" +
								    				        "decimal places being lost, so\n" +
								    				        "please check your export file.",
								    						  "Export Continued", JOptionPane.WARNING_MESSAGE);				    											
									    		}
								    		}
								    		
								    		//warn about tables that will not be exported
								    		StringBuffer buf = BoreholeExporter.unmappedTablesReport(schema, dataset);
								    		
								    		// A non-null report lists tables that will not be
								    		// exported; any answer other than "Continue with
								    		// Export", including closing the dialog, abandons the
								    		// export.
								    		if(buf!=null)
								    		{
								    			Object[] options2 = { 
								    			          "Continue with Export",
								    			          "Cancel Export"
								    			          };
								    			 int n2 = JOptionPane.showOptionDialog(AppConfig.getMainFrame(), 
								    					 buf.toString(),
								    					  "AGS Export Problem", 
														  JOptionPane.DEFAULT_OPTION,
														  JOptionPane.QUESTION_MESSAGE,
								    					  null,
								    					  options2,
								    					  options2[0]);	
								    			
								    			if(n2!=0) return;
								    		}			    					    					    		
								    		String outputFile = DataFileLoader.chooseAgsOutputFile();

											// A failed write stops the export here, before photos
											// are copied or an import is offered.
											if(!BoreholeExporter.exportDataset(schema, dataset, outputFile, activeBoreholes))
									    	{
									    		JOptionPane.showMessageDialog(AppConfig.getMainFrame(), 
									    				  "There was a problem with the export.\n" + 
									    				  "Could not write to output file.",
														  "Export Fail", JOptionPane.ERROR_MESSAGE);		
									    		return;
									    	}
								    		
								    		// The active boreholes are read again for the photo
								    		// copy, which writes alongside the chosen output file.
								    		activeBoreholes = AppConfig.getActiveBoreholes();
								    		buf = DataFileLoader.copyPhotos(AppConfig.dataFile, activeBoreholes, outputFile);
								    		
								    		// Messages from the photo copy are shown only when
								    		// there are any.
								    		if(buf!=null && buf.length()>0)
								    		{
								    			ExportDialog feedback = new ExportDialog(AppConfig.getMainFrame(), buf,
								    					"Export Validation Messages", "Continue");
								    			
								    			feedback.setVisible(true);
								    		}
								    		
											int confirm = JOptionPane.showConfirmDialog(AppConfig.getMainFrame(), 
													"Strata Desk has successfully exported the\n" + 
													"current dataset to the specified AGS file.\n\n" + 
													new File(outputFile).getName() + "\n\n" + 
													"Would you now like to import\n" + 
										    			"that new file into Strata Desk?\n",																			
										    			"Import AGS File?", 
										    			JOptionPane.YES_NO_OPTION);
										    		
											    	if ( confirm == JOptionPane.YES_OPTION )
											    	{
											    		// The project is reset before the new file is
											    		// imported, so the exported data loads into an empty
											    		// project.
											    		DataFileLoader.resetProject();
											    		importFile(outputFile);
											    	}
								    	}
								    }
								    // The AGS path always returns here, whether or not the
								    // settings were confirmed, so the .xlsx branch below is never
								    // reached after choosing AGS.
								    return;
						    }
							
						    // Export Excel button
						    if(options[n].equals("Excel"))

						    {
					    		exportToExcel(locations);
						    }
					    }
					}
				}
				else
				{
					JOptionPane.showMessageDialog(parentFrame, 
							"There are no locations available.",
							  "Empty Dataset or Selection", 
							  JOptionPane.ERROR_MESSAGE);					
				}
			}
		}
		else if(selectedItem.equalsIgnoreCase("Generate Lab Schedule"))
		{
			// The dataset is used without a null check once the licence and locations checks pass.
			List locations = AppConfig.getActiveBoreholes();
			
			BoreholeDataset dataset = PublishSettings.getDataset();
			
			if(!LicenceStatus.isLicensed())
			{
				JOptionPane.showMessageDialog(parentFrame, 
						"Generating a Lab Schedule is only available\nwhen you have a Strata Desk plus license.",
						  "Strata Desk Plus Feature", 
						  JOptionPane.ERROR_MESSAGE);

			}
			else if(locations==null || locations.isEmpty())
			{
				JOptionPane.showMessageDialog(parentFrame, 
						"There are no locations available.",
						  "Empty Dataset or Selection", 
						  JOptionPane.ERROR_MESSAGE);
			}
			else
			{
				String projName="";
				// The suggested file name comes from PROJ_NAME in the first PROJ row, or is empty;
				// for example "Ridge" gives "Ridge lab schedule", which the extension rule below
				// turns into "Ridge lab schedule.xlsx".
				Table proj = dataset.getTableManager().getTable("PROJ");
				if ( proj != null )
				{
					Row row = proj.getRow(0);
					if(row != null)
						projName = row.getValue("PROJ_NAME");
				}

				JFileChooser fc = new JFileChooser();
			    fc.setDialogTitle("Export to Excel");
			    fc.setFileFilter(new FileNameExtensionFilter("Excel File (*.xlsx)", "xlsx"));
				if ( AppConfig.getDataFolder(false) != "" )
				   fc.setCurrentDirectory(new File(AppConfig.getDataFolder(false)));
				fc.setSelectedFile(new File(projName + " lab schedule"));
				int returnVal = fc.showSaveDialog(AppConfig.getMainFrame());
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					String xlsOut = fc.getSelectedFile().getPath();
					if (xlsOut == null) return;
					// The extension test ignores case: "out.XLSX" is kept as it is, while "out"
					// becomes "out.xlsx".
					if ( ! xlsOut.toUpperCase().endsWith(".XLSX") )
					   xlsOut += ".xlsx";
					try {
						// This runs before LabScheduleExporter, so the file at xlsOut is prepared
						// before the exporter writes to the same path; an IOException from either
						// step shows the same failure message.
						SpreadsheetHelper.copyLabSchedule(xlsOut, locations);

						LabScheduleExporter exporter = new LabScheduleExporter();
						StringBuffer warnings = exporter.export(xlsOut, locations, dataset);
						if ( warnings != null && warnings.length() > 0 )
						{
							ExportDialog feedback = new ExportDialog(AppConfig.getMainFrame(), warnings,
											"Export Validation Messages", "Continue");

							feedback.setVisible(true);
						}
						
						JOptionPane.showMessageDialog(AppConfig.getMainFrame(), 
								"The Lab Schedule has been successfully generated",
								  "Lab Schedule generated", JOptionPane.INFORMATION_MESSAGE);					
						
						// The result opens only when Desktop is supported; otherwise the success
						// dialog is the only feedback.
						if (Desktop.isDesktopSupported()) {
				            Desktop desktop = java.awt.Desktop.getDesktop ();
				            desktop.open(new File(xlsOut));
							return;
				        }
					} catch (IOException e) {
						e.printStackTrace();
							
						JOptionPane.showMessageDialog(AppConfig.getMainFrame(), 
								"Strata Desk could not export to the specified file.\nPlease check that this file is not already open",
								  "Export Failure", 
								  JOptionPane.ERROR_MESSAGE);					
							
					}
				}
				return;
			}
		}
		else if(selectedItem.equalsIgnoreCase("Set Company Logo") || selectedItem.equalsIgnoreCase("Change Company Logo"))
		{
			// BoreholeReports.chooseLogoFile handles the whole selection for both the set and
			// change items.
			BoreholeReports.chooseLogoFile();
					
		}
		else if(selectedItem.equalsIgnoreCase("Remove Company Logo"))
		{
			if(BoreholeReports.hasLogoFile())
			{
				int confirm = JOptionPane.showConfirmDialog(AppConfig.getMainFrame(), 
							"Logo file : " + 
							BoreholeReports.getLogoFile() + " assigned. Are you sure you wish to remove it?",
							"Remove Logo", 
							JOptionPane.YES_NO_OPTION);
					
				if(confirm==JOptionPane.YES_OPTION) 
				{
					try
					{
						// Removing the LOGO setting is the whole removal; a failure is only logged
						// and the success message is skipped.
						AppConfig.removeSetting("LOGO");
								
						JOptionPane.showMessageDialog(AppConfig.getMainFrame(), 
								      "The logo image file has been successfully removed",
								      "Logo Image Removed", 
								      JOptionPane.INFORMATION_MESSAGE);
					}
					catch(Exception ex)
					{
						System.err.println("unable to remove Logo - property not available");
						ex.printStackTrace();
					}
				}
			}		
		}
		else if(selectedItem.startsWith(" "))
		{			

			/*
			check whether one of the shapes drawn next to the filename was
			clicked on, or the filename itself.  this will determine what
			action to perform.
			*/
			
			if(menu.getItemShapes(selectedItem)!=null)
			{
				// These are the small shapes drawn beside a filename. The hit test compares the
				// raw event coordinates with each shape's geometry, so both must be in the same
				// coordinate space.
				List shapes = menu.getItemShapes(selectedItem);
				if(shapes.size()>0)
				{
					Iterator shapeIterator = shapes.iterator();
					while(shapeIterator.hasNext())
				    {
						StyledShape shape = (StyledShape) shapeIterator.next();
						
						//test to see if the user clicked on this shape.
						if(shape.getShape().contains(new Point2D.Double(event.getX(), event.getY())))
						{
							// OPENFOLDER opens the file's parent folder; the item text is trimmed
							// to remove the leading space marker first.
							if(shape.getKey().equals("OPENFOLDER"))
							{
								try
								{
									//open the folder containing the data file
									Desktop.getDesktop().open(new File(selectedItem.trim()).getParentFile());
								}
								catch(Exception ex)
								{
									JOptionPane.showMessageDialog(parentFrame, 
											"Unable to open this folder.  Please check that it still exists",
											  "Folder Problem", 
											  JOptionPane.ERROR_MESSAGE);
									
									System.err.println("problem opening folder containing file: " + selectedItem.trim());
						        }
								// The panel is redrawn after the folder action whether or not it
								// succeeded.
								parentFrame.refresh();
								return;
							}
							else if(shape.getKey().equals("OPENINEXCEL"))
							{
								// The leading space that marks a recent-file item is removed
								// before the existence check.
								String filePath = selectedItem.trim();
								
								//now make sure that the excel file still exists
								File excel = new File(filePath);
								if(!excel.exists())
								{
									JOptionPane.showMessageDialog(parentFrame, 
											"This file no longer exists", 
									        "File Problem", 
									        JOptionPane.ERROR_MESSAGE);
									return;
								}
								int confirm = 
								JOptionPane.showConfirmDialog(AppConfig.getMainFrame(), 
										"Strata Desk will now open the file in Excel. "+
										"Would you also like to import the data to Strata Desk at the same time?",
								    	"Import File?", 
								    	JOptionPane.YES_NO_OPTION);
								// The import runs before the file is opened, and importFile trims
								// the path itself, so passing the untrimmed item is fine.
								if(confirm == JOptionPane.YES_OPTION)
								{
									//also import the data file before opening it in excel
									importFile(selectedItem);
								}
								try 
								{
					 
									// When Desktop is unsupported, the method returns without the
									// panel refresh that the other outcomes perform.
									if (!Desktop.isDesktopSupported()) 
									{
										System.out.println("Desktop is not supported");
										return;
									}
						 
									Desktop desktop = Desktop.getDesktop();
						 					 
									desktop.open(excel);
							
								} 
								catch (IOException e) 
								{
									e.printStackTrace();
									JOptionPane.showMessageDialog(parentFrame, 
											"Unable to open this file in Excel.  Please check that it is not already open",
											  "File Problem", 
											  JOptionPane.ERROR_MESSAGE);
								}

								parentFrame.refresh();
								return;
							}
						}
					}
				}
			}

			/* none of the shapes next to the filename was clicked on, so
			import the corresponding file. */
			importFile(selectedItem);
		}
	}

	/**
	 * Chooses a warning from the dataset's AGS_VERSION, trimmed and with null treated as "": "3.1"
	 * is refused, "4.0.4" gets the warning about unsupported groups, and "" gets the warning for
	 * data that came from .xlsx. A version of exactly "4" is refused here, because it lacks "4.".
	 */
	private static void exportToExcel(List locations) {
		String version = PublishSettings.getDataset().getAuxiliaryAttributes().getAttributeValue("AGS_VERSION");
		if ( version == null )
		   version = "";
		else
		   version = version.trim();

		if (version != null && version.trim().length() > 0 && ! version.startsWith("4.") )
		{
			JOptionPane.showMessageDialog(AppConfig.getMainFrame(), 
					"The dataset in the session was loaded from an AGS file\n" + 
					"but unfortunately Strata Desk is not capable of exporting\n" +
					"this version of AGS to an Excel file.\n\n" +
					"AGS version = " + version,
					  "Can't Export", JOptionPane.WARNING_MESSAGE);
			return;	
		}
		else if (version != null && version.trim().length() > 0)
		{
			JOptionPane.showMessageDialog(AppConfig.getMainFrame(), 
					"Strata Desk is about to export a dataset that was imported as\n" +
			        "an AGS file out to an Excel format.\n\n" +
					"Please note that only the data groups and fields supported by\n" + 
			        "the current version of the Strata Desk Excel template will be\n" +
					"populated into the resulting Excel file.\n\n" +
					"Any AGS data groups or fields that are not supported will be\n" +
			        "omitted from the export.\n\n" +
					"Also, if the AGS file is large, some of the data rows may not\n" +
			        "fit into the Excel sheets, and will also be truncated.",
					  "Important", JOptionPane.WARNING_MESSAGE);			        	
		}
		
		// After the normalisation above, version is never null, so this is the spreadsheet-source
		// case.
		if (version == null || version.trim().length() <= 0 )
		{
			JOptionPane.showMessageDialog(AppConfig.getMainFrame(), 
					"It looks like the dataset you are exporting came from an\n" +
   				    "Excel file.\n\n" +
					"We recommend exporting out to a new .xlsx file, rather than\n" + 
					"over-writing the existing file, just in case of data issues.",
					  "Important", JOptionPane.WARNING_MESSAGE);	
		}
		
		JFileChooser fc = new JFileChooser();
	    fc.setDialogTitle("Export to Excel");
	    fc.setFileFilter(new FileNameExtensionFilter("Excel File (*.xlsx)", "xlsx"));
		if ( AppConfig.getDataFolder(false) != "" )
		   fc.setCurrentDirectory(new File(AppConfig.getDataFolder(false)));
		int returnVal = fc.showSaveDialog(AppConfig.getMainFrame());
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String xlsOut = fc.getSelectedFile().getPath();
			if (xlsOut == null) return;
			if ( ! xlsOut.toUpperCase().endsWith(".XLSX") )
			   xlsOut += ".xlsx";
			try {
				// The exporter may return null warnings; photo messages are merged in below so
				// that one dialog shows both.
				ExcelExporter exporter = new ExcelExporter(PublishSettings.getDataset());
    			StringBuffer warnings = exporter.export(xlsOut, locations);
				
    			StringBuffer photosBuffer = DataFileLoader.copyPhotos(AppConfig.dataFile, locations, xlsOut);
    			
    			if(photosBuffer!=null && photosBuffer.length()>0)
    			{
    				// A buffer is created only when the export returned no warnings but the photo
    				// copy did report something.
    				if ( warnings == null ) warnings = new StringBuffer();
    				warnings.append(photosBuffer);
    			}
    			
    			if ( warnings != null && warnings.length() > 0 )
				{
					ExportDialog feedback = new ExportDialog(AppConfig.getMainFrame(), warnings,
									"Export Validation Messages", "Continue");

					feedback.setVisible(true);
				}														 
				
    			
				// Any answer other than Yes, including closing the dialog, leaves the written file
				// on disk and stops; Yes imports the file and then opens it.
				int confirm = JOptionPane.showConfirmDialog(AppConfig.getMainFrame(), 
						"Strata Desk has exported the current dataset to the specified\n" + 
						"Excel (XLSX) file.\n\n" + 
						new File(xlsOut).getName() + "\n\n" + 
						"Would you now like to import that new file into Strata Desk, and\n" + 
						"also open it in Excel, so that you can work into it directly?",
			    		"Import and Open File?", 
			    		JOptionPane.YES_NO_OPTION);
			    		
			    if ( confirm != JOptionPane.YES_OPTION )
			       return;
			    else if(confirm == JOptionPane.YES_OPTION)
				{			  
			    	// The import comes before the desktop open, so the application has loaded the
			    	// file before another program opens it.
			    	importFile(xlsOut);
				}
			    
			    if (!Desktop.isDesktopSupported()) 
				{
					return;
		        }
			 
				Desktop desktop = Desktop.getDesktop();
		 					 
				desktop.open(new File(xlsOut));

			}
			catch (IOException e)
			{
				e.printStackTrace();
				
				JOptionPane.showMessageDialog(AppConfig.getMainFrame(), 
					"Strata Desk could not export to the specified file.\nPlease check that this file is not already open",
					  "Export Failure", 
					  JOptionPane.ERROR_MESSAGE);
				
			}
		}
	}
	 
	/**
	 * 
	 * @param filePath the file path that should now be imported / opened by the application.
	 */
	public static void importFile(String filePath)
	{
		// Trimming removes the leading space that marks recent-file items, so menu text can be
		// passed in directly.
		filePath = filePath.trim();
		File dataFile = new File(filePath);
		
		if(!dataFile.exists())
		{
			// A missing file shows an error and leaves the current project untouched.
			JOptionPane.showMessageDialog(parentFrame, "This file no longer exists", "File Problem", JOptionPane.ERROR_MESSAGE);
			return;
		}

		// The current borehole selection is cleared before DataFileLoader loads the new file.
		AppConfig.setBorehole(null);
		DataFileLoader.importFile(dataFile);

		// clear down any active tool selections when a new file is imported
		CrossSectionPainter.setRulerActive(false);
		CrossSectionPainter.setPanActive(false);
		
		// The interval panel is closed once the import has been started.
		parentFrame.closeIntervalPanel();
	}

	/**
	 * Builds a menu with one item per name and registers it; an empty list shows nothing. With
	 * colour, each item gets its position as its colour index, so the first name gets 0 and the
	 * second gets 1.
	 */
	public static void showRecentFilesMenu(final List fileNames, boolean withColour)
	{
		MenuShape menu = new MenuShape();
		
		if(fileNames.size() > 0)
		{			
			int count = 0;
			for(final String name : (List<String>) fileNames)
			{
				menu.addItem(name);

				if(withColour)
				{
					menu.setItemColour(name, count);
				}
				count++;
			}
			
			double menuWidth = ShapeStyle.MENU.getWidth();
			// Height scales with the item count: five names give a menu five row heights tall, and
			// the larger style below replaces both sizes.
			double menuHeight = ShapeStyle.MENU.getHeight() * menu.getItems().size();
			menu.setStyle("SINGLE");
			
			if ( withColour )
			{
				menuWidth = ShapeStyle.LARGEMENU.getWidth();				
				menuHeight = ShapeStyle.LARGEMENU.getHeight() * menu.getItems().size();
				menu.setStyle("MULTI");
			}
			
			// The menu's right edge sits 90 pixels inside the frame's right edge, and its top sits
			// at y 90; for example, a 1200-pixel frame and a 300-pixel menu give x 810, spanning
			// 810 to 1110.
			menu.setBounds(new Rectangle2D.Double(AppConfig.getMainFrame().getWidth() - 90 - menuWidth, 90.0, menuWidth, menuHeight ));
			menu.setBackground(AppConfig.getPanelColor());
			menu.setFont(ShapeStyle.MENU.createFont());
			menu.setFillColor(Color.LIGHT_GRAY);
			menu.setTextColor(Color.BLACK);
			menu.setLabel("");
			menu.setKey("PAGOPTMENU");
			menu.setShown(true);
			
			// The menu is registered and made the active item only after its bounds, style,
			// colours and font are set, so it is complete when other code picks it up.
			Bootstrap.addMenu(menu);
			AppConfig.setActiveItem(menu);
		}	
	}
}
