package com.solmerix.core.ui.fileimport;

import com.solmerix.core.ags.TemplateLoader;
import com.solmerix.core.borehole.BoreholeImages;
import com.solmerix.core.borehole.BoreholeReportWriter;
import com.solmerix.core.borehole.ReportDocument;
import com.solmerix.core.borehole2.BoreholeReports;
import com.solmerix.core.borehole2.LicenceStatus;
import com.solmerix.core.ui.appstart.AppConfig;
import com.solmerix.core.ui.dialogs.DateCorrectionDialog;
import com.solmerix.core.ui.dialogs.ExportOptionsPanel;
import com.solmerix.core.ui.dialogs.MergeSelectDialog;
import com.solmerix.core.ui.dialogs.PublishOptionsPanel;
import com.solmerix.core.ui.dialogs.StartPanel;
import com.solmerix.core.ui.files.ImageExporter;
import com.solmerix.core.ui.files.SpreadsheetHelper;
import com.solmerix.core.ui.files.SpreadsheetImporter;
import com.solmerix.core.ui.shapes.BoreholeMarker;
import com.solmerix.core.ui.shapes.ButtonShape;
import com.solmerix.core.ui.shapes.PlotSelection;
import com.solmerix.core.ui.shapes.ScrollArea;
import com.solmerix.core.ui.shapes.ShapeStyle;
import com.solmerix.core.ui.shapes.TextShape;
import com.solmerix.core.ui.shapes.ToggleShape;
import com.solmerix.core.ui.state.Bootstrap;
import com.solmerix.core.ui.publish.PublishSettings;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.geom.RoundRectangle2D;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.filechooser.FileNameExtensionFilter;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.tabular.Column;
import uk.ac.draviren.squirrel.api.tabular.Row;
import uk.ac.draviren.squirrel.api.tabular.Table;
import uk.ac.draviren.squirrel.api.tabular.TableImporter;
import uk.ac.draviren.squirrel.api.tabular.TableManager;

/**
 * Static helpers for importing, listing, publishing and exporting locations. Each instance also
 * holds one rule failure record, with a rule, failure text, group and data row.
 */
public class DataFileLoader
{
	/**
	 * All four fields start as empty strings, so toString never prints null for a new instance.
	 */
	private String failure = "";
	private String group = "";
	private String dataRow = "";
	private String rule = "";

	/**
	 * Shows a File Open dialog and imports the chosen AGS or Excel file
	 */
	public static void chooseImportFile()
	{
		JFileChooser fc = new JFileChooser();
		FileNameExtensionFilter rtfFilter = new FileNameExtensionFilter(
				"AGS/Excel Data File (*.ags, *.xlsx)", "ags", "xlsx");
		fc.setFileFilter(rtfFilter);
		fc.setDialogTitle("Select an AGS or a Strata Viewer Excel file");
		String dataFolder = AppConfig.getDataFolder(false);
		if (dataFolder != "")
		{
			fc.setCurrentDirectory(new File(dataFolder));
		}
		int ret = fc.showOpenDialog(AppConfig.getMainFrame());
		if (ret == JFileChooser.APPROVE_OPTION)
		{
			String inputDataFile = fc.getSelectedFile().getPath();
			File dFile = new File(inputDataFile);
			importFile(dFile);

			// The secondary editor is refreshed after every approved choice, whether or not the
			// import succeeded.
			AppConfig.getMainFrame().getPanel().refresh();
		}
	}

	/**
	 * Imports an AGS or Excel data file into the current dataset
	 * 
	 * @param importFile
	 *            the file to import
	 */
	public static void importFile(File importFile)
	{
		BoreholeDataset dataset = null;
		String path = "";
		String message = "";

		// Handle both .ags and Excel formatted files here
		if ((path = importFile.getPath()) != null && path.length() > 0)
		{
			String fileType = "";

			// The file type is taken from the last three characters of the path, compared
			// case-insensitively. The Excel check below uses the last four.
			fileType = path.substring(path.length() - 3);
			if (fileType.equalsIgnoreCase("ags"))
			{
				// We check first whether the file is plain ASCII
				boolean foundUTF8BOM = false;
				// A file with a UTF-8 byte order mark is converted to an ASCII copy. From here on,
				// path refers to that copy, so the import and the saved settings use it.
				if (foundUTF8BOM = BoreholeReports.hasUtf8Bom(path))
				{
					// We notify the user by popup panel
					JOptionPane
							.showMessageDialog(
									AppConfig.getMainFrame(),
									"This is not a valid AGS file because it is not a valid ASCII file (it might be UTF-8).\n\n"
											+ "This means it may contain unreadable characters, some of which may also\n"
											+ "be invisible if you look at the file in a text editor (e.g. UTF-8 characters).\n\n"
											+ "Strata Viewer will now try to convert the file to ASCII format, and save it\n"
											+ "as a copy of the file with the suffix [.STRATA_VIEWER_ASCII_CONVERSION.ags]\n\n"
											+ "Strata Viewer will then import the saved copy.\n\n"
											+ "If this step fails, you could try opening the AGS file in a text editor, and\n"
											+ "then use Save As function to export in ANSI/ASCII format (do not use UTF-8).",
									"Import Issue", JOptionPane.WARNING_MESSAGE);

					// Now we try a conversion on the file

					String copyPath = BoreholeReports.convertToAscii(path);
					// A failed conversion stops the import before any dataset is replaced.
					if (copyPath == null)
					{
						// Then the conversion has failed:
						JOptionPane
								.showMessageDialog(
										AppConfig.getMainFrame(),
										"Strata Viewer could not convert the AGS file to ASCII format.",
										"Import Failed", JOptionPane.ERROR_MESSAGE);
						return;
					}

					// Otherwise we have the path of a corrected file that
					// should be ready to load in.

					path = copyPath;
				}

				// Load the AGS data file
				if ((dataset = TableImporter.loadAGS(path)) == null)
				{
					// Then the import failed, probably because the file is
					// corrupted
					JOptionPane
							.showMessageDialog(
									AppConfig.getMainFrame(),
									"Strata Viewer could not import this AGS file.\n\nIt may be corrupted, or in an unreadable character\n"
											+ "encoding. Try opening it in a text editor to look for\nproblems.\n\n"
											+ "If issues persist, contact the Strata Viewer team for help.",
									"Import Failed", JOptionPane.ERROR_MESSAGE);
					return;
				}

				//Remove suffixes on LOCA_TYPE for some files
				Table locaTable = dataset.getTableManager().getTable("LOCA");
				// LOCA_TYPE values ending in "-" or "+" lose that one character and any trailing
				// space. For example, "CP +" becomes "CP", while "CP++" becomes "CP+". Values that
				// are null or have no such suffix are left as they are.
				if(locaTable!=null) 
				{
					String columnName = "LOCA_TYPE";
					Column column = locaTable.getColumnByName(columnName);
					if(column!=null) 
					{
						for(Row currentRow : locaTable.getData())
						{
							String currentValue = currentRow.getValue(columnName);
							if (currentValue != null) 
							{
								currentValue = currentValue.trim();

								if (currentValue.endsWith("-") || currentValue.endsWith("+"))
								{
									currentValue = currentValue.substring(0, currentValue.length()-1).trim();

									currentRow.setValue(columnName, currentValue);
								}
							}
						}
					}
					
					//Once LOCA_TYPE values have all been corrected, also try correcting BoreholeAttributes loaded data
					if(dataset.hasBoreholes()) 
					{
						for(Borehole currentBorehole : dataset.getBoreholes())
						{
							// Each borehole keeps its own copy of the LOCA_TYPE attribute. The
							// same trim is therefore applied here, as well as to the table rows.
							// This only runs when a LOCA table exists.
							String currentValue = currentBorehole.getAttributeValueByName(columnName, false);
							if (currentValue != null)
							{
								currentValue = currentValue.trim();

								if(currentValue.endsWith("-") || currentValue.endsWith("+")) 
								{
									currentValue = currentValue.substring(0, currentValue.length()-1).trim();

									currentBorehole.getAuxiliaryAttributes().setAttributeValue(columnName, currentValue);									
								}
							}
						}						
					}
				}
								
				//fix and update any items on BKFL if needed
				Table bkflTable = dataset.getTableManager().getTable("BKFL");
				if(bkflTable!=null) 
				{					
					//Check for the presence of the BKFL_DESC field
					Column bkflDesc = bkflTable.getColumnByName("BKFL_DESC");
					if(bkflDesc!=null) 
					{
						//HOWEVER we also need to check for BKFL_LEG field
						Column bkflLegCheck = bkflTable.getColumnByName("BKFL_LEG");
						// BKFL_LEG is added only when BKFL_DESC exists, so that the legend lookup
						// below has a column to write to.
						if(bkflLegCheck==null) 
						{
							//If this field is missing, we add this field as a new column
							bkflTable.addColumn("BKFL_LEG");
						}
						
						for(Row currentRow : bkflTable.getData()) 
						{
							//First - need to check that the top values aren't larger than the base values
							try 
							{
								// The top and base columns are found by their FROM and TO aliases,
								// not by fixed column names.
								Column columnTo = bkflTable.getColumnByAlias("FROM");
								Column columnBase = bkflTable.getColumnByAlias("TO");

								double top = Double.valueOf(currentRow.getValue(columnTo));
								double base = Double.valueOf(currentRow.getValue(columnBase));

								// Reversed depths are swapped and written back as Java double
								// text. For example, top "3" and base "1.5" become "1.5" and
								// "3.0". Rows in the right order keep their original text.
								if(top > base) 
								{
									//We want to swap these values if 'top' is larger than 'base'
									currentRow.setValue(columnTo.getName(), base+"");
									currentRow.setValue(columnBase.getName(), top+"");
								}
							}
							catch (Exception e) 
							{
								// A missing alias, or a value that Double.valueOf cannot parse,
								// throws. The row's depths are then left untouched, and the legend
								// check still runs for that row.
								System.err.println("top-base BKFL issue");
							}							
							
							//Then we check if the row's legend code is missing
							String stratumLegend = currentRow.getValue("BKFL_LEG");
							String stratumDescription = currentRow.getValue("BKFL_DESC");
							
							// Only blank legends are filled in, and an existing BKFL_LEG value is
							// never overwritten. A description that contains none of the terms
							// leaves the legend blank.
							if(stratumLegend==null || stratumLegend.trim().length()<=0) 
							{
								//Then we need to suggest something based on the description
								if(stratumDescription!=null && stratumDescription.trim().length()>0) 
								{
									//Then we'll compare the description against known terms for lookup values
									stratumDescription = stratumDescription.toUpperCase();
									
									// The first matching term wins, so "SAND AND GRAVEL" gets the
									// SAND code. Reordering these tests changes the codes that are
									// assigned.
									if(stratumDescription.contains("SAND")) 
									{
										currentRow.setValue("BKFL_LEG", "901");
									}
									else if(stratumDescription.contains("GRAVEL")) 
									{
										currentRow.setValue("BKFL_LEG", "902");
									}
									else if(stratumDescription.contains("BENTONITE")) 
									{
										currentRow.setValue("BKFL_LEG", "903");
									}
									else if(stratumDescription.contains("GROUT")) 
									{
										currentRow.setValue("BKFL_LEG", "904");
									}
									else if(stratumDescription.contains("ARISINGS")) 
									{
										currentRow.setValue("BKFL_LEG", "905");
									}
									else if(stratumDescription.contains("CONCRETE")) 
									{
										currentRow.setValue("BKFL_LEG", "906");
									}
									
								}
							}
						}
					}
				}
				
				//Report the file's AGS version, and set the depth column aliases for AGS3 files
				String agsVersion = dataset.getAuxiliaryAttributes().getAttributeValue("AGS_VERSION");

				message = "AGS data imported.";

				if(agsVersion!=null) 
				{
					// A version must be at least two characters long before it is reported. Only
					// versions starting with "3" get the depth alias applied.
					if(agsVersion.length() > 1) 	
					{
						message = message + "\n\nAGS version "+agsVersion+".";
						
						if(agsVersion.startsWith("3")) 
						{
							//Loop through all tables and fix up any ****_DPTH column alias fields.
							for (Table table : dataset.getTableManager().getAllTables())
							{
								// The alias maps every ****_DPTH column to DEPTH in each table.
								// This lets later code find depth columns by alias in AGS3 files.
								BoreholeReports.setAliasForColumns(table, "****_DPTH", "DEPTH");
							}							
						}
					}
				}
				
			}
			else if (path.substring(path.length() - 4).equalsIgnoreCase("xlsx"))
			{
				// Import the spreadsheet data from a custom XLSX file
				SpreadsheetImporter importer = new SpreadsheetImporter(true);
				// The importer is given a null dataset here, so the result is whatever it builds
				// from the file.
				dataset = importer.load(dataset, importFile);

				// We also now check the XLSX version and flag up an error
				// if it's old or not found.
				if (!SpreadsheetHelper.isVersionCurrent(path))
				{
					// The version stays UNKNOWN when readFileVersion returns null or throws
					// IOException.
					String savedVersionName = "UNKNOWN";
					// Read the saved Excel table section heading:
					try
					{
						String xlsxVersion = SpreadsheetHelper.readFileVersion(path);
						if (xlsxVersion != null)
						{
							savedVersionName = xlsxVersion;
						}
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}

					// If it's unknown then put up a warning..
					if (savedVersionName == null || savedVersionName.equalsIgnoreCase("UNKNOWN"))
					{
						// We notify the user by popup panel
						JOptionPane
								.showMessageDialog(
										AppConfig.getMainFrame(),
										"Strata Viewer didn't recognise the format of the Excel\n"
												+ "file you just loaded.\n\n"
												+ "Please note that Strata Viewer requires Excel files to\n"
												+ "be created using the custom template.\n\n"
												+ "Contact the Strata Viewer team if you require assistance\n"
												+ "with file formats. support@strataviewer.example",
										"Unrecognised Format", JOptionPane.INFORMATION_MESSAGE);
						// An unrecognised template aborts the import even though the data was
						// read. An old but known version only shows a notice, and the import
						// continues.
						return;
					}
					else
					{
						// If it's not the latest version then relay that
						// info to the user and explain how to convert the
						// file to the latest version
						String mess = "";
						mess = "The Excel file you just loaded was created using a\n"
								+ "previous version of the Strata Viewer template.\n\n"
								+ "Your XLSX version: " + savedVersionName + ", latest version: "
								+ AppConfig.getVersion() + "\n\n"
								+ "This is not a problem, but if you would like to upgrade\n"
								+ "this data file to the latest version of the Strata Viewer\n"
								+ "Excel template, simply use the \'Export / Convert\' option\n"
								+ "under the main menu (top-right) and save it out to a new\n"
								+ "Excel file.\n\n"
								+ "All of your data will be preserved, but the XLSX file\n"
								+ "will be generated using the latest template, giving you\n"
								+ "access to template improvements such as additional data\n"
								+ "sheets and lookup values.";
						JOptionPane.showMessageDialog(AppConfig.getMainFrame(), mess,
								"Old XLSX Version", JOptionPane.INFORMATION_MESSAGE);
					}
				}

				message = "Excel file successfully loaded";
			}
		}

		// A null dataset means the load failed or the file was neither .ags nor .xlsx. Nothing is
		// replaced in that case.
		if (dataset != null)
		{
			// First we need to check if there's an existing AGS file loaded
			if (!path.substring(path.length() - 4).equalsIgnoreCase("xlsx")
					&& AppConfig.getDataFile() != null)
			{
				// A merge is prompted only when doMerge is set and a dataset is already published.
				// Otherwise the new dataset replaces the current one.
				boolean doMerge = false;

				// Check for a different path here, acknowledging that the
				// path may be empty
				File originalFile = AppConfig.getDataFile();
				File newFile = new File(path);
				String newPath = newFile.getPath();
				// A merge is offered only when a different .ags path is being loaded, a data file
				// is already set, and the licence check passes.
				if (originalFile != null && !originalFile.getPath().equals(newPath)
						&& (newPath != null && newPath.length() > 0)
						&& newPath.substring(newPath.length() - 3).equalsIgnoreCase("ags")
						&& LicenceStatus.isLicensed())
				{
					// A file of the same size is treated as the same file
					long originalLength = 0L;
					if (originalFile.exists() && originalFile.isFile())
					{
						originalLength = originalFile.length();
					}
					// Two files of equal byte length are treated as the same file even when their
					// paths differ, and no merge is offered. When the original file no longer
					// exists its length counts as 0, so only an empty new file would then match.
					boolean sameSize = newFile.exists() && newFile.isFile()
							&& originalLength == newFile.length();

					doMerge = !sameSize;
				}

				if (doMerge)
				{
					String option2 = "No";
					String option1 = "Yes";
					String[] mergeOptions = new String[]
							{ option1, option2 };

					BoreholeDataset existingDataset = PublishSettings.getDataset();
					BoreholeDataset newDataset = dataset;

					if (existingDataset != null)
					{
						// Check the Project ID, then ask the user if they
						// want to do a merge

						TableManager firstManager = existingDataset.getTableManager();
						TableManager secondManager = newDataset.getTableManager();

						Table existingProject = firstManager.getTable("PROJ");
						Table importedProject = secondManager.getTable("PROJ");
						boolean projectsMatch = false;
						if (existingProject != null && importedProject != null
								&& !existingProject.getData().isEmpty()
								&& !importedProject.getData().isEmpty())
						{
							// Only the first row of each PROJ table is compared. PROJ_ID values
							// are compared case-insensitively, and a missing value on either side
							// counts as no match.
							Row existingProjectRow = existingProject.getData().get(0);
							Row importedProjectRow = importedProject.getData().get(0);

							if (existingProjectRow != null
									&& importedProjectRow != null
									&& existingProjectRow.getValue("PROJ_ID") != null
									&& importedProjectRow.getValue("PROJ_ID") != null
									&& existingProjectRow.getValue("PROJ_ID").equalsIgnoreCase(
											importedProjectRow.getValue("PROJ_ID")))
							{
								projectsMatch = true;
							}
						}

						// Closing the dialog returns CLOSED_OPTION, which matches neither YES nor
						// NO. It therefore falls into the cancel branch.
						int userChoice = -1;

						if (projectsMatch)
						{
							// Ask the user if they want to merge the datasets
							userChoice = JOptionPane
									.showOptionDialog(
											AppConfig.getMainFrame(),
											"Based on the Project ID, it looks like the new file you\n"
													+ "are importing contains data for the same project as\n"
													+ "the dataset that\u2019s already loaded into Strata Viewer.\n\n"
													+ "Do you want to merge the data from the incoming\n"
													+ "file with the one that\u2019s already loaded?\n\n"
													+ "If you click Yes you will be prompted to choose which\n"
													+ "new data tables to import from the incoming file.\n\n",
											"Merge or Fresh Import?", JOptionPane.YES_NO_OPTION,
											JOptionPane.QUESTION_MESSAGE, null, mergeOptions,
											mergeOptions[0]);
						}
						else
						{
							// Project IDs are different so ask the user if they
							// want to merge the datasets
							userChoice = JOptionPane
									.showOptionDialog(
											AppConfig.getMainFrame(),
											"The new file you are importing does not have the same\n"
													+ "Project ID as the dataset that\u2019s already loaded into\n"
													+ "Strata Viewer. However, you may still merge the two files\n"
													+ "if you wish. Do you want to merge the data from the\n"
													+ "incoming file with the one that\u2019s already loaded?\n\n"
													+ "If you click Yes you will be prompted to choose which\n"
													+ "new data tables to import from the incoming file.\n\n",
											"Merge or Fresh Import?", JOptionPane.YES_NO_OPTION,
											JOptionPane.QUESTION_MESSAGE, null, mergeOptions,
											mergeOptions[0]);
						}

						if (userChoice == JOptionPane.YES_OPTION)
						{
							// The user wants to merge the datasets:
							// We need to access the appropriate AGS schema here:
							ReportDocument selectedSchema = TemplateLoader.findSchema("4.0.4");
							// The merge always looks up the "4.0.4" schema, whatever AGS version
							// the incoming file reports.
							if (selectedSchema != null)
							{
								// A null or empty list of new tables abandons the merge. The
								// existing dataset is left unchanged in that case.
								List<Table> newTables = null;

								// Next we'll let the appropriate library routines
								// find any new tables
								if ((newTables = BoreholeReports.copyNewTables(existingDataset,
										newDataset, selectedSchema)) == null || newTables.size() <= 0)
								{
									// Then no new tables were found and we should
									// inform the user of this
									JOptionPane
											.showMessageDialog(
													AppConfig.getMainFrame(),
													"No new data tables were found\n"
															+ "in the imported file.\n\n"
															+ "The import/merge will be abandoned.\n\n",
													"Merge Cancelled", JOptionPane.INFORMATION_MESSAGE);
									return;
								}

								// We then list which LOCA_IDs are missing and use
								// this to find coordinates for new LOCA_IDs
								Set<String> newLocaIds = null;
								// LOCA_IDs in the incoming file that are not in the existing
								// dataset must be resolved before the table selection. If the
								// resolution is cancelled, the import is abandoned.
								if ((newLocaIds = BoreholeReports.getMissingLocationIds(
										existingDataset, newDataset)) != null && newLocaIds.size() > 0)
								{
									if (!resolveMergeConflicts(newLocaIds, existingDataset,
											newDataset, newTables))
									{
										return;
									}
								}

								// Now we allow the user to choose which of these
								// new tables they want to add
								MergeSelectDialog mDialog = new MergeSelectDialog(
										AppConfig.getMainFrame(), newTables);
								mDialog.setVisible(true);

								// Then check the result:
								if (mDialog.isConfirmed())
								{
									List<Table> selectedTables = mDialog.getSelectedTables();

									// Check the incoming sample tables against
									// the existing SAMP table
									Table existingSampTable = existingDataset.getTableManager()
											.getTable("SAMP");
									if (existingSampTable != null)
									{
										StringBuffer logReport = null;

										// Go through each selected table and see if
										// there's sampling keys
										for (Table newTable : selectedTables)
										{
											// A table counts as sample data only if it has a
											// SAMP_REF column. Other selected tables are merged
											// without key checks.
											boolean sampleTable = false;
											if (newTable.getColumnByName("SAMP_REF") != null)
											{
												sampleTable = true;
											}

											if (sampleTable)
											{
												// Then we can look for conflicted
												// rows and for issues
												List<Row> csmples = BoreholeReports.findNewSampleRows(
														newTable, existingSampTable);
												// autoFixSampleKeys returns null when it has nothing
												// to report. The log buffer is created only when
												// there is text to add, so the results dialog
												// appears only if something was fixed or removed.
												StringBuffer fixResults = BoreholeReports
														.autoFixSampleKeys(newTable,
																existingSampTable, csmples);
												if (fixResults != null)
												{
													if (logReport == null)
													{
														logReport = new StringBuffer();
													}
													logReport.append(fixResults);
												}

												// If rows can't be auto-fixed they
												// should be removed
												List<Row> missingData = csmples;
												// Any rows still in csmples after the auto-fix are
												// treated as unfixable. They are listed by LOCA_ID,
												// SAMP_TOP, SAMP_REF and SAMP_TYPE, then removed
												// from the incoming table before it is merged.
												if (missingData != null && missingData.size() > 0)
												{
													if (logReport == null)
													{
														logReport = new StringBuffer();
													}
													logReport.append(missingData.size()
															+ " record(s) could not be auto-fixed in the "
															+ newTable.getName()
															+ " table, and have been removed from the dataset\n");
													for (Row missingRow : missingData)
													{
														logReport
																.append("\t--> "
																		+ missingRow.getValue("LOCA_ID")
																		+ " / "
																		+ missingRow.getValue("SAMP_TOP")
																		+ " / "
																		+ missingRow.getValue("SAMP_REF")
																		+ " / "
																		+ missingRow.getValue("SAMP_TYPE")
																		+ "\n");
													}

													// Then we can delete these rows
													// here, and report accordingly
													// to the user at the end.
													newTable.getData().removeAll(missingData);
												}
											}
										}

										// Then we can report any auto-fix encounters
										// to the user:
										if (logReport != null)
										{
											// Put up a scrollable pane item to
											// report the necessary information
											JTextArea textArea = new JTextArea(10, 85);
											textArea.setText(logReport.toString());
											textArea.setWrapStyleWord(true);
											textArea.setLineWrap(true);
											textArea.setCaretPosition(0);
											textArea.setEditable(false);
											JScrollPane scrollPane = new JScrollPane(textArea);
											JOptionPane.showMessageDialog(AppConfig.getMainFrame(),
													scrollPane, "SAMP Tables Cleanup Results",
													JOptionPane.INFORMATION_MESSAGE);
										}
									}

									// Then we add these tables into the existing
									// dataset
									for (Table t : selectedTables)
									{
										// The selected tables are added only after the SAMP
										// cleanup, so rows that could not be fixed never reach the
										// existing dataset.
										existingDataset.getTableManager().addTable(t, true);
									}

									// Inform user that the process is complete:
									JOptionPane
											.showMessageDialog(
													AppConfig.getMainFrame(),
													"The merge is complete.\n\n"
															+ "If you want to create a new AGS file\n"
															+ "containing the merged dataset, make sure\n"
															+ "to use the Export / Convert option under\n"
															+ "the main menu and save out a new AGS file.\n\n",
													"Import Finished", JOptionPane.INFORMATION_MESSAGE);

									// We also reset the output file to avoid
									// over-writing the existing dataset
									AppConfig.setOutputFile(new File(AppConfig.getDataFile().getName()));
								}
								else
								{
									JOptionPane.showMessageDialog(AppConfig.getMainFrame(),
											"Merge action has been cancelled", "Import Cancelled",
											JOptionPane.INFORMATION_MESSAGE);
									return;
								}
							}
							else
							{
								// There's no schema, so can't continue...
								JOptionPane
										.showMessageDialog(
												AppConfig.getMainFrame(),
												"There is no AGS schema config available. Try re-starting Strata Viewer.\n\n"
														+ "If this problem persists, contact the Strata Viewer team for advice.",
												"Missing AGS Schema", JOptionPane.ERROR_MESSAGE);
								return;
							}
						}
						else if (userChoice == JOptionPane.NO_OPTION)
						{
							// The user wants to perform a fresh import, so we just
							// update the 'dataset'
							PublishSettings.setDataset(newDataset);

							// Report the successful import
							JOptionPane.showMessageDialog(AppConfig.getMainFrame(), message,
									"Import Finished", JOptionPane.INFORMATION_MESSAGE);

							// Clear the output file
							AppConfig.setOutputFile(null);
						}
						else
						{
							// Someone clicked cancel or otherwise bailed on the
							// import...
							JOptionPane.showMessageDialog(AppConfig.getMainFrame(),
									"Import action has been cancelled", "Import Cancelled",
									JOptionPane.INFORMATION_MESSAGE);
							// On cancel the method returns before the recent-file history and the
							// data file settings are updated. The previous dataset stays loaded.
							return;
						}
					}
				}
				else
				{
					// No merge, so the imported dataset replaces the current one
					PublishSettings.setDataset(dataset);

					// Report the successful import
					JOptionPane.showMessageDialog(AppConfig.getMainFrame(), message, "Import Finished",
							JOptionPane.INFORMATION_MESSAGE);

					// Clear the output file
					AppConfig.setOutputFile(null);
				}
			}
			else
			{
				// This is a fresh dataset, so we just update using 'dataset'
				PublishSettings.setDataset(dataset);

				// Report the successful import
				JOptionPane.showMessageDialog(AppConfig.getMainFrame(), message, "Import Finished",
						JOptionPane.INFORMATION_MESSAGE);
			}

			String recentFile = path;

			try
			{
				// The recent-file history is stored as one comma-separated setting, as split in
				// updateRecentFiles. A path that contains a comma would be read back as two
				// entries, so it is not saved.
				if (recentFile.contains(","))
				{
					JOptionPane
							.showMessageDialog(
									AppConfig.getMainFrame(),
									"The file that was just loaded has a comma character\n"
											+ "in the file name. This does not affect the ability of\n"
											+ "Strata Viewer to publish logs from the file, but the\n"
											+ "file cannot be added to the 'recent files' menu.",
									"Unexpected Comma", JOptionPane.WARNING_MESSAGE);
				}
				else
				{
					AppConfig.saveSetting("RECENT_FILE_HISTORY", recentFile, true);
				}

				// The data folder and data file are set from the path actually loaded. After a
				// UTF-8 conversion, that path is the converted copy, not the file the user chose.
				AppConfig.setDataFolder(recentFile);
				AppConfig.setDataFile(new File(recentFile));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// Reset the current index
			AppConfig.setCurrentIndex(1);

			AppConfig.resetStartTime();

			// Clean up any previous previewed boreholes
			AppConfig.clearSelectedBoreholes();

			// Refresh the location list
			refreshAfterImport(dataset);
		}
		else
		{
			// Handle the error
			JOptionPane.showMessageDialog(AppConfig.getMainFrame(),
					"There was a problem with the data file.\n\n" + "No locations were loaded.",
					"Data Load Info", JOptionPane.ERROR_MESSAGE);
		}

		AppConfig.getMainFrame().refresh();
	}

	// Method to handle the resolving of merge conflicts in the case of new LOCA
	// tables need to be added in from the incoming file
	private static boolean resolveMergeConflicts(Set<String> newLocaIds,
			BoreholeDataset existingDataset, BoreholeDataset newDataset, List<Table> newTables)
	{
		// Returns false to abandon the merge and true to continue. Null datasets return true. A
		// missing LOCA table on either side returns false.
		if (existingDataset != null && newDataset != null)
		{
			Table existingLocationTable = existingDataset.getTableManager().getTable("LOCA");
			Table newLocationTable = newDataset.getTableManager().getTable("LOCA");

			// First, we should compare the coordinates of the new file against
			// the pre-existing project locations
			if (existingLocationTable != null && newLocationTable != null)
			{
				// Presuming both datasets have location data, we call the
				// following BoreholeReports method to compare and work out
				// which are matching, non-matching, etc.
				List coordinateChecks = BoreholeReports.matchLocationsByCoordinates(
						newLocaIds, existingLocationTable, newLocationTable);

				// This stays null when the existing LOCA table is empty. The correction dialog is
				// then skipped, and the merge continues unchanged.
				TreeSet<String> existingLocaIds = null;

				// Build the existing project's LOCA_ID values into a complete
				// list - we will need this for automatically suggesting
				// adjustments to any new LOCA_ID values where required
				if (existingLocationTable != null && !existingLocationTable.isTableEmpty()
						&& existingLocationTable.getRowCount() != 0)
				{
					TreeSet<String> existingLocationIds = new TreeSet<String>();
					for (Row r : existingLocationTable.getData())
					{
						if (r.getValue("LOCA_ID") != null)
						{
							existingLocationIds.add(r.getValue("LOCA_ID"));
						}
					}
					existingLocaIds = existingLocationIds;
				}

				// Now we can launch a dialog that will show the details of the
				// matches from this routine and allow the user to make
				// corrections
				if (newLocaIds != null && newLocaIds.size() > 0 && existingLocaIds != null)
				{
					// The dialog has three outcomes. An applied result continues with renames. "No
					// change required" continues without renames. Any other close cancels the
					// whole merge.
					DateCorrectionDialog dCorrection = new DateCorrectionDialog(
							AppConfig.getMainFrame(), newLocaIds, coordinateChecks,
							existingLocaIds);
					dCorrection.setVisible(true);

					// We then need to check for success:
					if (!dCorrection.isApplied())
					{
						// Something has gone wrong, but we need to find out
						// exactly what:
						// #1, they may have selected "No Location Changes
						// Required"
						if (dCorrection.isNoChangeRequired())
						{
							// Then we simply present a message to mention that
							// no changes were made, but we continue the merge
							JOptionPane.showMessageDialog(AppConfig.getMainFrame(),
									"No data changes made, but merge will continue",
									"Date Correction Operation Cancelled",
									JOptionPane.INFORMATION_MESSAGE);

							return true;
						}
						else
						{
							// #2, they may have opted to cancel the ENTIRE
							// merge from this dialog
							JOptionPane.showMessageDialog(AppConfig.getMainFrame(),
									"Merge action has been cancelled", "Import Cancelled",
									JOptionPane.INFORMATION_MESSAGE);
							return false;
						}
					}

					// So now we know it's successful, we can pull the complete
					// list of changes to be made from the dialog
					Map<String, String> ids = dCorrection.getLocationIdChanges();
					// Renames are applied only to the incoming tables, and entries with a null
					// replacement are skipped. An empty map still counts as success.
					if (ids != null && ids.size() > 0)
					{
						// Finally, we can go through our newTables list and
						// find + replace all the old LOCA_ID values with the
						// new LOCA_ID as per the user's selection
						for (String oldLocaId : ids.keySet())
						{
							// Get the new LOCA_ID as well, we'll check and
							// assign this in a moment
							String newValue = ids.get(oldLocaId);

							// Check it's valid before trying to assign it (we
							// need a valid value!)
							if (newValue != null)
							{
								// Then we do the find + replace on the newTables
								// item:
								BoreholeReports.replaceValues(newTables, oldLocaId, newValue,
										"LOCA_ID");
							}
						}

						// We treat this like a successful outcome:
						return true;
					}
					else
					{
						return true;
					}
				}
				else
				{
					// The merge process can continue because there were no new
					// LOCA IDs to resolve
					return true;
				}
			}
			else
			{
				// One of the datasets does not have a LOCA table
				return false;
			}
		}
		else
		{
			// Merge process can continue because nothing is broken....
			return true;
		}
	}

	/**
	 * Common code that handles the display of a set of boreholes in the Swing
	 * GUI
	 */
	private static void refreshAfterImport(BoreholeDataset dataset)
	{
		boolean fixedPhotos = false;

		for (Borehole b : dataset.getBoreholes())
		{
			// The rename is called for every borehole. The flag only latches the first true
			// result, so later boreholes are still processed after one rename succeeds.
			final boolean blnPhotoFixed = BoreholeImages.renameImageForBorehole(b);

			if (!fixedPhotos)
			{
				fixedPhotos = blnPhotoFixed;
			}
		}

		// Hide the photos option
		Bootstrap.findSelection("MANAGEPHOTOS").setShown(false);

		// #1 get the number of loaded locations!
		if (PublishSettings.getDataset() != null)
		{
			int totalLocations = PublishSettings.getDataset().size();

			PlotSelection slider = Bootstrap.findSelection("LOCATIONSCROLLER");

			// The scroller is shown only when there are more locations than fit on one page.
			// Otherwise it is hidden, so a stale slider from a previous dataset does not remain.
			if (totalLocations > AppConfig.getFontSize())
			{
				// Then we have a list to display and probably want a slider to
				// change the list
				if (slider != null && slider instanceof ScrollArea)
				{
					((ScrollArea) slider).setShown(true);

					Double sliderSize = ((ScrollArea) slider).getSliderHeightFor(totalLocations);

					// Small sliders get smaller corner arcs
					double arcWidth = ShapeStyle.SCROLLER.getArcWidth();
					double arcHeight = ShapeStyle.SCROLLER.getArcHeight();
					// Slider heights under 20 get 3-pixel corners, because the style's standard
					// arcs would not fit a slider that short.
					if (sliderSize < 20)
					{
						arcWidth = 3;
						arcHeight = 3;
					}

					// Update the location of the slider
					((ScrollArea) slider).setSliderShape(new RoundRectangle2D.Double(
							((ScrollArea) slider).getTrackShape().getBounds2D().getMinX() + 5,
							((ScrollArea) slider).getTrackShape().getBounds2D().getMinY() + 3,
							ShapeStyle.SCROLLER.getWidth() - 8, sliderSize, arcWidth, arcHeight));

					// The slider is placed back at the top of the track, 3 pixels in. The range
					// refresh below then starts again from the first page.
					Double sliderMin = ((ScrollArea) slider).getTrackShape().getBounds2D().getMinY()
							+ 3;

					((ScrollArea) slider).setSliderTop(sliderMin);
				}
			}
			else
			{
				if (slider != null && slider instanceof ScrollArea)
				{
					((ScrollArea) slider).setShown(false);
				}
			}

			// Reset the start index of the displayed list
			AppConfig.setTotalCount(0);

			// The total count is reset to 0 first, so the refresh works from the scroller position
			// and not from a range left over from the previous dataset.
			refreshLocationList(false, false);
		}

		// Tell the user if any photos were renamed
		if (fixedPhotos)
		{
			// Then the photos were fixed
			JOptionPane
					.showMessageDialog(
							AppConfig.getMainFrame(),
							"One or more photo or image files were renamed in the\n"
									+ "folder to bring them in line with new file naming\n"
									+ "conventions in Strata Viewer.",
							"Photos/Images Auto-Fixed", JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * Method to refresh the borehole display to show all or some of the loaded
	 * locations
	 * 
	 * @param fromStart
	 *            whether the range is stepped from the current start index
	 *            instead of being read from the scroller position
	 * @param fromForward
	 *            whether the range is stepped forwards from the current start
	 *            index
	 */
	public static void refreshLocationList(boolean fromStart, boolean fromForward)
	{
		// #1 remove all the previous textshapes from the display
		Bootstrap.removeShape("NUMOFBH");

		// #2 go through the boreholes and remove their selection shapes and
		// markers
		Bootstrap.setBoreholeSelections((ArrayList<PlotSelection>) null);

		// Then we add the current list of location ID items to the GUI, matching
		// up with the current position in the displayed list...
		if (PublishSettings.getDataset() != null && PublishSettings.getDataset().hasBoreholes())
		{
			// This counter is reset for each refresh, so the visible page always starts at slot 1.
			int fontsize = 0;

			// #1 create a textshape for the picklist
			double tsWidth = ShapeStyle.WIDEBASIC.getWidth();
			double tsHeight = ShapeStyle.WIDEBASIC.getHeight();
			TextShape tLabel = new TextShape(new RoundRectangle2D.Double(AppConfig.getColumnWidth() - 20,
					640, tsWidth, tsHeight, 3, 3));
			tLabel.setFillColor(AppConfig.getWhiteColor());
			tLabel.setBorderColor(AppConfig.getWhiteColor());
			tLabel.setTextColor(Color.black);
			tLabel.setLabelOnly(true);

			// #2 add the select and clear all 'buttons' just above
			addSelectionButtons();

			// #3 get the total number of locations
			int totalLocs = PublishSettings.getDataset().size();

			// #4 determine the range in handling these locations
			// based on the current total displayed and current position
			// work out the count range to display...
			int rangeStart = 0;
			int rangeEnd = 0;

			if (fromStart)
			{
				if (fromForward)
				{
					// This steps forwards from the stored start index. With a stored start of 1
					// and a page size of 10 it gives 11 to 20, and the end is capped at the
					// location count.
					rangeStart = AppConfig.getTotalCount() + AppConfig.getFontSize();
					rangeEnd = Math.min(totalLocs, rangeStart + AppConfig.getFontSize() - 1);
				}
				else
				{
					// This steps backwards from the stored start index and never goes below 1. A
					// stored start of 21 with a page size of 10 gives 11 to 20.
					rangeStart = Math.max(1,
							AppConfig.getTotalCount() - AppConfig.getFontSize());
					rangeEnd = Math.min(totalLocs, rangeStart + AppConfig.getFontSize() - 1);
				}
			}
			else
			{
				// this works out the current positioning from the current
				// actual visible location within the list (using position
				// locator here)
				int[] ranges = computeVisibleRange();

				// This reads the range from the scroller's current position instead of from the
				// stored start index.
				rangeStart = ranges[0];
				rangeEnd = ranges[1];
			}

			// #4 create a display string for number of locations
			String displayStr = "Locations " + rangeStart + "-" + rangeEnd + " of "
					+ PublishSettings.getDataset().size();

			tLabel.setLabel(displayStr);
			tLabel.setTooltip("");
			tLabel.setKey("NUMOFBH");
			tLabel.setClickable(false);

			Font tmpFont = new Font("san-serif", Font.PLAIN, 12);
			tLabel.setFont(tmpFont);

			Bootstrap.addShape(tLabel);

			// #5 Now go through and put the visible items into the display
			AppConfig.setTotalCount(rangeStart);

			// #6 We go through again and display only the right number of items
			int ins = 0;
			// ins is the 1-based position of each borehole in dataset order. Only positions
			// rangeStart to rangeEnd inclusive are drawn.
			for (Borehole b : PublishSettings.getDataset().getBoreholes())
			{
				ins++;

				// Make sure we add the first labels in correct order
				if (ins < rangeStart)
				{
					// Boreholes before the start of the range are skipped, so the first visible
					// slot holds location rangeStart.
					continue;
				}

				if (ins > rangeEnd)
				{
					break;
				}

				// fontsize is the 1-based row within the visible page, not the position in the
				// dataset. It tells addBoreholeShape which slot to draw in.
				fontsize++;

				Bootstrap.addBoreholeShape(b, fontsize);
			}
		}
	}

	/**
	 * Method to work out the range of locations currently displayed in the
	 * scroller and returns these numbers as an integer array (start and end
	 * values of locations)
	 * 
	 * @return int[] As an integer array giving the currently displayed location
	 *         range
	 */
	private static int[] computeVisibleRange()
	{
		// this works out the current actual visible location within the list
		// (using position locator here)

		int rangeStart = 1;
		// AppConfig.getFontSize() is used throughout this class as the number of locations listed
		// per page, not as a text size.
		int rangeEnd = rangeStart + AppConfig.getFontSize() - 1;

		// Go through the selection list and find the scroller
		double trackY = -1;
		double yLocation = -1;
		double sHeight = -1;
		double trackHeight = -1;

		for (PlotSelection s : Bootstrap.getSelections())
		{
			if (s instanceof ScrollArea && s.getKey().equals("LOCATIONSCROLLER"))
			{
				trackY = ((ScrollArea) s).getTrackTop();
				yLocation = ((ScrollArea) s).getSliderTop();
				sHeight = ((ScrollArea) s).getSliderHeight();
				trackHeight = ((ScrollArea) s).getTrackHeight();

				// A slider still sitting at the track top keeps the defaults of 1 to page size.
				// The same defaults apply when no LOCATIONSCROLLER shape is present.
				if (trackY != yLocation)
				{
					// Need to calculate values where a scroller bar move has
					// occurred. bottom move will have same Y location as top
					// move
					if (yLocation + sHeight >= trackHeight)
					{
						// Then we must have reached the bottom of the list so
						// display the last page of values
						rangeEnd = PublishSettings.getDataset().size();
						// Shows the last full page. With 50 locations and a page size of 10 this
						// is 41 to 50. Math.max keeps the start at 1 when there are fewer
						// locations than fit on a page.
						rangeStart = Math.max(1, PublishSettings.getDataset().size()
								- (AppConfig.getFontSize() - 1));
					}
					else
					{
						// trackHeight is treated as the bottom y coordinate of the track, both
						// here and in the end-of-list test above. It is not used as a length
						// measured from trackY.
						double trackRemainder = (trackHeight - trackY - sHeight);
						// The divisor trackRemainder + sHeight equals trackHeight - trackY, so p
						// is the slider's offset as a fraction of the whole track. For example,
						// with trackY 100, trackHeight 500 and the slider top at 300, p is 200 /
						// 400 = 0.5.
						double p = (yLocation - trackY) / (trackRemainder + sHeight);

						// The fraction is scaled to a 1-based location number. With 50 locations
						// and p = 0.5 this gives round(25) + 1 = 26, and with a page size of 10
						// the range becomes 26 to 35.
						int rangeStarti = (int) Math.round(PublishSettings.getDataset().size() * p) + 1;

						rangeStart = Math.max(1, rangeStarti);
						rangeEnd = Math.min(PublishSettings.getDataset().size(), rangeStart
								+ AppConfig.getFontSize() - 1);
					}
				}

				break;
			}
		}

		// Clamps the default range for short lists. With 4 locations and a page size of 10, the
		// range 1 to 10 becomes 1 to 4.
		if (rangeEnd > PublishSettings.getDataset().size())
		{
			rangeEnd = PublishSettings.getDataset().size();
		}

		return new int[]
				{ rangeStart, rangeEnd };
	}

	/**
	 * Method to make sure all data that has been loaded by this point is
	 * removed and everything resets on the display to an initial state
	 */
	public static void resetProject()
	{
		// Order matters here. Data and indexes are cleared before the shapes that display them are
		// removed and the view is refreshed.
		AppConfig.removeBorehole(null);
		AppConfig.setBorehole(null);
		PublishSettings.clearDataset();

		// Reset the current index
		AppConfig.setCurrentIndex(0);
		AppConfig.setTotalCount(0);

		// Also unset the output file to prevent overwrite
		AppConfig.setDataFile(null);
		// Both files are cleared, so a later save cannot write over the file loaded before the
		// reset.
		AppConfig.setOutputFile(null);

		// Remove the location shapes and controls from the display
		Bootstrap.setBoreholeSelections((ArrayList<PlotSelection>) null);
		Bootstrap.removeShape("NUMOFBH");
		Bootstrap.removeShape("SELECTALL");
		Bootstrap.removeShape("CLEARALL");
		Bootstrap.removeShape("SELECTLABEL");
		Bootstrap.removeShape("SLASHLABEL");
		Bootstrap.removeShape("OPENMW");
		Bootstrap.removeShape("PUBLISHCS");

		// Hide the scroller and the photos option
		Bootstrap.findSelection("LOCATIONSCROLLER").setShown(false);

		Bootstrap.findSelection("MANAGEPHOTOS").setShown(false);

		// Clean up any previous previewed boreholes
		AppConfig.clearSelectedBoreholes();

		// Preview and selection modes are switched off, so the reset display starts in its initial
		// state.
		DisplayState.setPreviewMode(false);

		DisplayState.setSelectionMode(false);

		AppConfig.getMainFrame().refresh();
	}

	/**
	 * Method to go to the previous list of locations, when list exceeds the
	 * font size quantity per page
	 */
	public static void previousPage()
	{
		// Prevent from going lower than one
		if (AppConfig.getCurrentIndex() > 1)
		{
			// The current index is a 1-based page number. It never goes below 1 here, and nextPage
			// never takes it above getPageCount().
			AppConfig.setCurrentIndex(AppConfig.getCurrentIndex() - 1);
			refreshLocationList(true, false);
		}
	}

	/**
	 * Method to go to the next list of locations, when list exceeds the font
	 * size quantity per page
	 */
	public static void nextPage()
	{
		// Prevent from going higher than the last page
		if (AppConfig.getCurrentIndex() < getPageCount())
		{
			AppConfig.setCurrentIndex(AppConfig.getCurrentIndex() + 1);
			refreshLocationList(true, true);
		}
	}

	/**
	 * Returns the number of pages needed to list the loaded locations
	 */
	public static int getPageCount()
	{
		int rem = 0;
		if (PublishSettings.getDataset() != null
				&& PublishSettings.getDataset().size() % AppConfig.getFontSize() > 0)
		{
			rem = 1;
		}

		int size = 0;
		if (PublishSettings.getDataset() != null)
		{
			// Ceiling division: 25 locations at 10 per page gives 2 full pages plus 1 partial
			// page, so 3. An empty or missing dataset gives 0. The page size must not be zero,
			// because both % and / throw ArithmeticException on zero.
			size = PublishSettings.getDataset().size() / AppConfig.getFontSize();
		}

		if (rem > 0)
		{
			size++;
		}

		return size;
	}

	/**
	 * Method to extract groups of capitalised words from a given text string
	 */
	public static String extractUpperWords(String text)
	{
		String sString = "";
		String[] iOut = null;

		if (text != null)
		{
			// In the character class, " -." is a range from space to full stop, so it covers
			// characters such as ! " # ' ( ) * + , and -. Digits and brackets also split the text.
			iOut = text
					.split("[ -.,:?^)<>(0-9\\[\\]]");
		}

		// Check for problems
		if (iOut == null || iOut.length == 0)
		{
			// Null text returns null. Text with no qualifying words returns an empty string,
			// because split always yields at least one element for non-null input.
			return null;
		}

		// Otherwise we can add these to a string list
		for (int i = 0; i <= iOut.length - 1; i++)
		{
			// A word is kept only if it has no lower-case letter and is at least 3 characters
			// long. "Firm brown CLAY with SAND (10%)" gives "CLAY SAND".
			if (!iOut[i].matches(".*[a-z].*") && iOut[i].length() >= 3)
			{
				// Don't add a space if the string's just begun
				if (sString.length() > 0)
				{
					sString = sString + " ";
				}
				sString += iOut[i];
			}
		}
		return sString;
	}

	/**
	 * Method to truncate a string of text to fit a given pixel width
	 */
	public static String truncateToWidth(FontMetrics metrics, int maxWidth, String label)
	{
		boolean truncated = false;
		// Characters are removed from the end until the label fits maxWidth.
		while (metrics.stringWidth(label) > maxWidth)
		{
			label = label.substring(0, label.length() - 1);
			truncated = true;
		}
		if (truncated)
		{
			// After any trimming, two more characters are dropped and "..." is added. The label
			// therefore needs at least two characters left at this point.
			label = label.substring(0, label.length() - 2) + "...";
		}
		return label;
	}

	/**
	 * Method to take a string of text and contract chunks of repeated text to
	 * fit a given pixel width
	 */
	public static String abbreviateRepeatedText(FontMetrics metrics, double expectedWidth,
			String currentText, String repeatingSnip)
	{
		int repeats = 0;
		if (currentText.contains(repeatingSnip))
		{
			// Repeats are counted by comparing each single character with repeatingSnip. For
			// example, "A/B/C/D/E" with "/" counts 4.
			for (int i = 0; i <= currentText.lastIndexOf(repeatingSnip); i++)
			{
				if (currentText.substring(i, i + 1).equalsIgnoreCase(repeatingSnip))
				{
					repeats++;
				}
			}
		}
		else
		{
			return currentText;
		}

		// Text with two or fewer repeats is returned unchanged, whatever its width.
		if (repeats > 2)
		{
			int lastInd = currentText.lastIndexOf(repeatingSnip);
			int firstInd = currentText.indexOf(repeatingSnip);

			// Each pass replaces one middle segment with "..." and keeps the first and last
			// segments. For example, "A/B/C/D/E" first becomes "A/B/.../D/E". It stops as soon as
			// the text fits expectedWidth.
			for (int i = firstInd + 1; i < lastInd; i++)
			{
				if (currentText.substring(i, i + 1).equals(repeatingSnip))
				{
					int nextInd = currentText.indexOf(repeatingSnip, i + 1);
					// When there is no further separator, the text is returned as it stands, even
					// if it is still too wide.
					if (nextInd <= 0)
					{
						return currentText;
					}

					// Replace the text up to the next repeat with "..."
					currentText = currentText.substring(0, i) + repeatingSnip + "..."
							+ currentText.substring(nextInd);

					if (metrics.stringWidth(currentText) <= expectedWidth)
					{
						return currentText;
					}
				}
			}
			return currentText;
		}
		else
		{
			return currentText;
		}
	}

	/**
	 * Use a file chooser dialog to let the user select a folder to publish into
	 * 
	 * @param frame
	 * @return chosen publication settings
	 */
	public static PublishSettings chooseExportFolder(StartPanel frame)
	{
		JFileChooser fc = new JFileChooser();
		String outDir = AppConfig.getDataFolder(true);

		// Defaults that point into an install folder or the sample data are redirected to the
		// user's Documents folder.
		if (outDir.contains("Program Files") || outDir.endsWith("sampledata"))
		{
			outDir = System.getProperty("user.home") + File.separator + "Documents";
		}

		fc.setCurrentDirectory(new File(outDir));
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fc.setDialogTitle("Select a folder to publish into");

		PublishOptionsPanel publishOptions;
		publishOptions = new PublishOptionsPanel(BoreholeReports.getUiContext());

		fc.setAccessory(publishOptions);

		int ret = fc.showSaveDialog(frame);
		if (ret == JFileChooser.APPROVE_OPTION)
		{
			String selectedFolder = fc.getSelectedFile().getPath();

			if (selectedFolder != null)
			{
				File f = new File(selectedFolder);

				if (f.exists())
				{
					// We should check as well if we are able to create files
					// in the folder
					File writeTest = new File(f, "write_test.txt");

					try
					{
						// createNewFile also returns false when write_test.txt already exists in
						// the folder, and that case is reported as blocked.
						if (!writeTest.createNewFile())
						{
							JOptionPane
									.showMessageDialog(
											frame,
											"Strata Viewer has been blocked from writing to this folder. Please publish to a different folder.",
											"Check Folder Name", JOptionPane.ERROR_MESSAGE);

							return null;
						}
						else
						{
							// Delete this test file immediately
							writeTest.delete();
						}
					}
					catch(IOException e) 
					{
						JOptionPane
						.showMessageDialog(
								frame,
								"You are unable to create a file in this folder.  Please publish to a different folder",
								"Check Folder Name", JOptionPane.ERROR_MESSAGE);

						return null;
					}

					// if the folder exists check if the user wants to publish
					// a previous location
					File previousFolder = new File(selectedFolder);

					// previousFolder is the same path as f, so this prompt appears for every
					// existing folder chosen. Answering anything but Yes cancels the publish.
					if (previousFolder.exists())
					{
						int sel = JOptionPane
								.showConfirmDialog(
										frame,
										"If you have published logs to this folder before they may be over-written.",
										"Folder exists", JOptionPane.YES_NO_OPTION);

						if (sel != JOptionPane.YES_OPTION)
						{
							return null;
						}
					}
				}
				else
				{
					// if the folder does not exist and we are not able to
					// create it show a warning
					if (!f.mkdirs())
					{
						JOptionPane
								.showMessageDialog(
										frame,
										"You are unable to create a folder.  Please publish to a different folder",
										"Check Folder Name", JOptionPane.ERROR_MESSAGE);

						return null;
					}
				}
				// Now that we've gone through the folder selection and
				// checking process, we can store the 'last published
				// folder' setting here:
				AppConfig.setDataFolder(selectedFolder);
				PublishSettings pOptions = new PublishSettings(
						selectedFolder,
						publishOptions.isColour(),
						publishOptions.isSinglePdf(),
						publishOptions.isBoreholesIncluded(),
						publishOptions.isTrialPitsIncluded(),
						publishOptions.isDynamicProbesIncluded(),
						publishOptions.isDraftWatermark(),
						publishOptions.isStatusFinal(),
						publishOptions.isCombinedTemplate(),
						publishOptions.isKeyPageIncluded(),
						publishOptions.isPhotosIncluded(),
						publishOptions.isFourPhotosPerPage(),
						publishOptions.isSupplementaryInfoIncluded(),
						publishOptions.getOutputScale(),
						publishOptions.getCheckedBy(),
						publishOptions.getApprovedBy());

				// The chosen options are stored so that the next options panel opens with them.
				BoreholeReports.setUiContext(pOptions);

				return pOptions;
			}
		}
		return null;
	}

	/**
	 * Method to publish the currently loaded boreholes
	 */
	public static void publishLogs(PublishSettings pOptions)
	{
		// Validate the settings
		if (pOptions.isBoreholesIncluded() || pOptions.isTrialPitsIncluded() || pOptions.isDynamicProbesIncluded())
		{
			// Then the checks are valid and we can go ahead
		}
		else
		{
			// We need to inform the user something is wrong
			JOptionPane.showMessageDialog(AppConfig.getMainFrame(),
					"Select at least one location type to include\n" + "in the export.",
					"No Options Selected", JOptionPane.WARNING_MESSAGE);
			return;
		}

		// figure out which boreholes should be published
		// if no specific boreholes selected then work on the entire location
		// set

		// First we check for currently selected locations...
		List<Borehole> selectedLocs = new ArrayList<Borehole>();

		// Get the preview boreholes here
		List<Borehole> previewedLocations = AppConfig.getMatchingBoreholes();

		// Previewed boreholes take priority. The whole dataset is used only when nothing is
		// previewed. If there are neither, nothing is published and no message is shown.
		if (previewedLocations.size() > 0)
		{
			selectedLocs.addAll(previewedLocations);
		}
		else if (PublishSettings.getDataset() != null && PublishSettings.getDataset().hasBoreholes())
		{
			selectedLocs.addAll(PublishSettings.getDataset().getBoreholes());
		}

		if (selectedLocs.size() > 0)
		{
			// Apply the publish settings at this point to shortlist the
			// selected locations

			List<Borehole> preResults = new ArrayList<Borehole>();
			for (Borehole bh : selectedLocs)
			{
				if (BoreholeReportWriter.shouldPublish(bh, pOptions))
				{
					preResults.add(bh);
				}
			}

			// Carry on if any boreholes remain
			if (!preResults.isEmpty())
			{
				BoreholeReportWriter writer = null;
				// The writer's PDF list is cleared before the thread starts, so output from an
				// earlier publish is not carried over.
				writer = new BoreholeReportWriter(PublishSettings.getDataset(),
						BoreholeReports.getLogoFile());
				writer.resetPdfList();

				// Launch the publishing thread
				PublishThread pt = new PublishThread(pOptions, writer, preResults);
				// Publishing runs on its own thread, so the Swing event thread is not blocked
				// while logs are written.
				pt.start();
			}
			else
			{
				// Say the help message and return
				JOptionPane.showMessageDialog(AppConfig.getMainFrame(),
						"There are no locations that match the requested\n"
								+ "location type(s).",
						"No Matching Location Types", JOptionPane.WARNING_MESSAGE);
			}
		}
	}

	// This method will generate a string that contains the updated version of a
	// previous set of recent files and returns this
	public static String updateRecentFiles(String fileSettingName, String currentFile,
			boolean addFile, String newFile)
	{
		// Only the RECENT_FILE_HISTORY setting is handled. Any other name returns newFile
		// unchanged.
		if (fileSettingName.equalsIgnoreCase("RECENT_FILE_HISTORY"))
		{
			try
			{
				if (addFile)
				{
					String recentFiles = AppConfig.getSetting(fileSettingName);

					ArrayList<String> updatedEntries = new ArrayList<String>();

					if (recentFiles != null)
					{
						// Check if there is more than one item
						if (recentFiles.contains(","))
						{
							// Entries matching currentFile are dropped, ignoring case, so the file
							// is moved to the end. For example, "a,b,c" with "b" added becomes
							// "a,c,b".
							String[] friendlyValues = recentFiles.split(",");

							for (String rFile : friendlyValues)
							{
								// We check for duplicates here to remove any
								// previous entries
								if (!currentFile.equalsIgnoreCase(rFile))
								{
									updatedEntries.add(rFile);
								}
							}

							// Cut off any excess entries
							if (updatedEntries.size() == 8)
							{
								// When 8 other entries remain, the oldest is dropped before the
								// new file is appended, so the list holds at most 8 entries.
								updatedEntries.remove(0);
							}

							// Add our latest additional file
							updatedEntries.add(currentFile);

							// Now we can reset the array list into a single
							// entry
							int i = 0;
							for (String s : updatedEntries)
							{
								// The entries are appended to the newFile passed in, not to a
								// fresh string, so callers control any prefix.
								newFile += s;

								// Separate the entries with commas
								if (i < updatedEntries.size() - 1)
								{
									newFile += ",";
								}

								i++;
							}
						}
						else
						{
							// Then we know there's only one entry, so we check
							// if it matches or not and add accordingly
							if (!currentFile.equalsIgnoreCase(recentFiles))
							{
								updatedEntries.add(recentFiles);
							}

							updatedEntries.add(currentFile);

							// Now we can reset the array list into a single
							// entry
							int i = 0;
							for (String s : updatedEntries)
							{
								newFile += s;

								// Separate the entries with commas
								if (i < updatedEntries.size() - 1)
								{
									newFile += ",";
								}

								i++;
							}
						}
					}
					else
					{
						// There's no existing list entry for the recent
						// files, so just add the current file
						newFile += currentFile;
					}
				}
				else
				{
					// With addFile false, the result is just currentFile, and the stored history
					// is not read.
					newFile = currentFile;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		// On an exception, whatever was built so far is returned.
		return newFile;
	}

	/**
	 * Brings the drawn items in line with a loaded dataset: the start-page buttons are hidden and
	 * every location toggle shows whether its location is in the cross-section.
	 */
	public static void refreshShapes()
	{
		hideLicenseButtons();
		for (PlotSelection shape : Bootstrap.getShapes())
		{
			ToggleShape toggle = Bootstrap.findToggle((Borehole) shape.getBorehole());
			if (toggle != null)
			{
				toggle.setOn(AppConfig.getSelectedBoreholes().contains(toggle.getBorehole()));
			}
		}
	}

	/**
	 * Switches the toggles of all listed locations on or off
	 */
	public static void setAllToggles(boolean on)
	{
		for (PlotSelection shape : Bootstrap.getShapes())
		{
			ToggleShape toggle = Bootstrap.findToggle((Borehole) shape.getBorehole());
			if (toggle != null)
			{
				toggle.setOn(on);
			}
		}
	}

	/**
	 * Clears the selected location and resets the cross-section panel before a dropped
	 * spreadsheet is imported, as the Import button does
	 */
	public static void prepareSpreadsheetImport()
	{
		AppConfig.setSelectedBorehole(null);
		CrossSectionPainter.setHidden(false);
		CrossSectionPainter.setExpanded(false);
		AppConfig.getMainFrame().getPanel().closeIntervalPanel();
	}

	/**
	 * Method that hides the license related buttons when a license has been
	 * registered
	 */
	public static void hideLicenseButtons()
	{
		// Hide the top-left buttons
		PlotSelection websiteOrBuyButton = Bootstrap.findSelection("WEBSITE");
		if (websiteOrBuyButton != null)
		{
			websiteOrBuyButton.setShown(false);
		}

		PlotSelection licenseButton = Bootstrap.findSelection("ENTERLICENSE");
		if (licenseButton != null)
		{
			licenseButton.setShown(false);
		}

		PlotSelection trialButton = Bootstrap.findSelection("TRIAL");
		if (trialButton != null)
		{
			trialButton.setShown(false);
		}

		PlotSelection importButton = Bootstrap.findSelection("EXCEL");
		if (importButton != null)
		{
			importButton.setShown(false);
		}

		PlotSelection excelSampleButton = Bootstrap.findSelection("SAMPLEEXCEL");
		if (excelSampleButton != null)
		{
			excelSampleButton.setShown(false);
		}

		PlotSelection agsSampleButton = Bootstrap.findSelection("SAMPLEAGS");
		if (agsSampleButton != null)
		{
			agsSampleButton.setShown(false);
		}
	}

	/**
	 * Asks the user for a path to save an AGS file to
	 * 
	 * @return the AGS output file path, or null if cancelled
	 */
	public static String chooseAgsOutputFile()
	{
		String outputFile = null;
		boolean cancel = false;
		// The chooser reopens only when the user answers No to the overwrite prompt.
		while (!cancel)
		{
			JFileChooser fc = new JFileChooser();
			fc.setDialogTitle("AGS Output File");
			fc.setFileFilter(new FileNameExtensionFilter("AGS File (*.ags)", "ags"));
			String agsDataFolder = AppConfig.getDataFolder(false);
			if (agsDataFolder != "")
				fc.setCurrentDirectory(new File(agsDataFolder));

			int ret = fc.showSaveDialog(AppConfig.getMainFrame());

			if (ret != JFileChooser.APPROVE_OPTION)
			{
				return null;
			}
			else
			{
				String potentialOutputFile = fc.getSelectedFile().getPath();

				// ".ags" is appended when the name lacks that extension, checked
				// case-insensitively, so "site" becomes "site.ags".
				if (!potentialOutputFile.toUpperCase().endsWith(".AGS"))
				{
					potentialOutputFile += ".ags";
				}

				if (new File(potentialOutputFile).exists())
				{
					String fileExists = "File already exists.\n\nWould you like to overwrite the pre-existing file?\n";
					System.out.println("FILE ALREADY EXISTS");
					String option2 = "No";
					String option1 = "Overwrite";
					String[] options = new String[]
							{ option1, option2 };

					// Now we ask the user whether to overwrite the file:
					int userChoice = JOptionPane.showOptionDialog(AppConfig.getMainFrame(),
							fileExists, "Overwrite?", JOptionPane.YES_NO_OPTION,
							JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
					// Only an explicit No reopens the chooser. Closing the prompt proceeds with
					// the existing file.
					if (userChoice == JOptionPane.NO_OPTION)
					{
						continue;
					}
				}
				System.out.println("Exporting AGS to: " + potentialOutputFile);
				if (potentialOutputFile != null)
				{
					outputFile = potentialOutputFile;
					break;
				}
			}
		}
		return outputFile;
	}

	/**
	 * Method to copy the photographs of the given boreholes from the data
	 * file's folder into the output file's folder
	 */
	public static StringBuffer copyPhotos(File dataFile, List<Borehole> targetBholes, String outFile)
	{
		StringBuffer result = null;

		File targetFile = new File(outFile);
		File dataDirectory = dataFile.getParentFile();

		File targetDirectory = targetFile.getParentFile();
		// Folders are compared case-insensitively as text. A null parent on both sides compares as
		// "null", which also counts as the same folder.
		if ((String.valueOf(dataDirectory)).equalsIgnoreCase(String.valueOf(targetDirectory)))
		{
			// Nothing to copy when both files are in the same folder
			return null;
		}

		// If we find the folder and it's a directory, we can copy the photos
		if (dataDirectory != null && dataDirectory.exists() && dataDirectory.isDirectory())
		{
			File[] photos = dataDirectory.listFiles();
			for (File f : photos)
			{
				String name = f.getName().toUpperCase();
				if (name.endsWith(".PNG") || name.endsWith(".JPG") || name.endsWith("JPEG"))
				{
					for (Borehole b : targetBholes)
					{
						// The location ID is the file name before its first dot, in upper case.
						// For example, "BH01.JPG" matches borehole "bh01".
						String locaId = name.substring(0, name.indexOf("."));
						if (locaId.equalsIgnoreCase(b.getLocationID()))
						{
							try
							{
								// The source path uses the file's own name, and the target path is
								// built from the upper-cased file name.
								Files.copy(Paths.get(dataFile.getParent() + File.separator + f.getName()),
										Paths.get(targetFile.getParent() + File.separator + name),
										StandardCopyOption.REPLACE_EXISTING);
							}
							catch (Exception e)
							{
								// Problem
								if (result == null)
								{
									result = new StringBuffer();
								}
								result.append("An error occurred copying\n"
										+ "images to the export folder.\n"
										+ "Please check your export folder");
								throw new RuntimeException(e.getMessage(), e);
							}

							// Each photo is copied once, for the first matching location
							break;
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * Routine to add the 'select all / none' links and the 'open map' link to
	 * the location picklist
	 */
	private static void addSelectionButtons()
	{
		// We only add these selection 'buttons' if there aren't already
		// buttons on the display
		
		if (Bootstrap.hasShape("SELECTALL") || Bootstrap.hasShape("CLEARALL"))
		{
			return;
		}

		// set up these options on the top of the picklist
		double arrowHeight = ShapeStyle.PRIMARY.getHeight();
		double arrowWidth = ShapeStyle.PRIMARY.getArcWidth();
		double arrStem = ShapeStyle.PRIMARY.getArcHeight();

		double yPos = 140;
		double tsHeight = arrowHeight;

		// #1 create the 'Select' label
		TextShape selectLabel = new TextShape(new RoundRectangle2D.Double(AppConfig.getColumnWidth() - 20,
				yPos, 25, tsHeight, arrowWidth, arrStem));
		selectLabel.setFillColor(AppConfig.getWhiteColor());
		selectLabel.setFont(ShapeStyle.HYPERLINK.createFont());
		selectLabel.setTextColor(Color.BLACK);
		selectLabel.setBorderColor(AppConfig.getWhiteColor());
		selectLabel.setLabel("Select");
		selectLabel.setKey("SELECTLABEL");
		selectLabel.setLabelOnly(true);
		selectLabel.setClickable(false);

		// #2 create a 'slash'
		TextShape slashLabel = new TextShape(new RoundRectangle2D.Double(AppConfig.getColumnWidth() + 42,
				yPos, 12, tsHeight, arrowWidth, arrStem));
		slashLabel.setFillColor(AppConfig.getWhiteColor());
		slashLabel.setFont(ShapeStyle.HYPERLINK.createFont());
		slashLabel.setTextColor(Color.BLACK);
		slashLabel.setBorderColor(AppConfig.getWhiteColor());
		slashLabel.setLabel("/");
		slashLabel.setKey("SLASHLABEL");
		slashLabel.setLabelOnly(true);
		slashLabel.setClickable(false);

		// #3 create the select all link here
		ButtonShape allButton = new ButtonShape(new RoundRectangle2D.Double(AppConfig.getColumnWidth() + 20,
				yPos, 18, tsHeight, arrowWidth, arrStem));
		allButton.setFillColor(AppConfig.getWhiteColor());
		allButton.setFont(ShapeStyle.HYPERLINK.createFont());
		allButton.setTextColor(Color.BLACK);
		allButton.setBorderColor(AppConfig.getWhiteColor());
		allButton.setLabel("All");
		allButton.setKey("SELECTALL");
		allButton.setType("BASIC");
		allButton.setClickable(true);

		// #4 create the clearall link here
		ButtonShape noneButton = new ButtonShape(new RoundRectangle2D.Double(AppConfig.getColumnWidth() + 50,
				yPos, 30, tsHeight, 3, 3));
		noneButton.setFillColor(AppConfig.getWhiteColor());
		noneButton.setFont(ShapeStyle.HYPERLINK.createFont());
		noneButton.setTextColor(Color.black);
		noneButton.setBorderColor(AppConfig.getWhiteColor());
		noneButton.setLabel("None");
		noneButton.setKey("CLEARALL");
		noneButton.setType("BASIC");
		noneButton.setClickable(true);

		// Add open map as well
		ButtonShape mapButton = new ButtonShape(new RoundRectangle2D.Double(AppConfig.getColumnWidth() + 125,
				yPos, 60, tsHeight, 3, 3));
		mapButton.setFillColor(AppConfig.getWhiteColor());
		mapButton.setFont(ShapeStyle.HYPERLINK.createFont());
		mapButton.setTextColor(Color.black);
		mapButton.setBorderColor(AppConfig.getWhiteColor());
		mapButton.setLabel("Open Map");
		mapButton.setKey("OPENMW");
		mapButton.setType("BASIC");
		mapButton.setClickable(true);

		// The selection buttons are added only once. Later refreshes return early while SELECTALL
		// or CLEARALL is present, so the controls are not duplicated.
		Bootstrap.addShape(slashLabel);
		Bootstrap.addShape(selectLabel);
		Bootstrap.addShape(allButton);
		Bootstrap.addShape(noneButton);
		Bootstrap.addShape(mapButton);
	}

	/**
	 * Sets the highlight state of all currently loaded borehole markers
	 */
	public static void setHighlightVisible(boolean newStatus)
	{
		// Go through the borehole highlight markers
		if (Bootstrap.getBoreholeMarkers() != null)
		{
			for (Borehole existingBh : Bootstrap.getBoreholeMarkers().keySet())
			{
				BoreholeMarker m = Bootstrap.getBoreholeMarkers().get(existingBh);
				if (m != null)
				{
					m.setHighlighted(newStatus);
				}
			}
		}
	}

	/**
	 * Use a file chooser dialog to let the user select a folder to publish into
	 * 
	 * @param frame
	 * @return chosen publication settings
	 */
	public static ImageExporter chooseLogPublishFolder(StartPanel frame)
	{
		JFileChooser fc = new JFileChooser();
		String outDir = AppConfig.getDataFolder(true);

		// This uses the same Documents redirect as chooseExportFolder.
		if (outDir.contains("Program Files") || outDir.endsWith("sampledata"))
		{
			outDir = System.getProperty("user.home") + File.separator + "Documents";
		}

		fc.setCurrentDirectory(new File(outDir));
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fc.setDialogTitle("Select a folder to publish into");

		ExportOptionsPanel publishOptions;
		publishOptions = new ExportOptionsPanel(BoreholeReports.getReportWindow());

		fc.setAccessory(publishOptions);

		int ret = fc.showSaveDialog(frame);
		if (ret == JFileChooser.APPROVE_OPTION)
		{
			String selectedFolder = fc.getSelectedFile().getPath();

			if (selectedFolder != null)
			{
				File f = new File(selectedFolder);

				if (f.exists())
				{
					// We should check as well if we are able to create files
					// in the folder
					File writeTest = new File(f, "write_test.txt");

					try
					{
						// As in chooseExportFolder, a leftover write_test.txt makes this check
						// report the folder as blocked.
						if (!writeTest.createNewFile())
						{
							JOptionPane
									.showMessageDialog(
											frame,
											"Strata Viewer has been blocked from writing to this folder. Please publish to a different folder.",
											"Check Folder Name", JOptionPane.ERROR_MESSAGE);

							return null;
						}
						else
						{
							// Delete this test file immediately
							writeTest.delete();
						}
					}
					catch (IOException ex)
					{
						JOptionPane
								.showMessageDialog(
										frame,
										"You are unable to create a file in this folder.  Please publish to a different folder",
										"Check Folder Name", JOptionPane.ERROR_MESSAGE);

						return null;
					}

					// if the folder exists check if the user wants to publish
					// a previous location
					File previousFolder = new File(selectedFolder);

					// This prompt is shown for every existing folder chosen.
					if (previousFolder.exists())
					{
						int sel = JOptionPane
								.showConfirmDialog(
										frame,
										"If you have published logs to this folder before they may be over-written.",
										"Folder exists", JOptionPane.YES_NO_OPTION);

						if (sel != JOptionPane.YES_OPTION)
						{
							return null;
						}
					}
				}
				else
				{
					// if the folder does not exist and we are not able to
					// create it show a warning
					if (!f.mkdirs())
					{
						JOptionPane
								.showMessageDialog(
										frame,
										"You are unable to create a folder.  Please publish to a different folder",
										"Check Folder Name", JOptionPane.ERROR_MESSAGE);

						return null;
					}
				}
				// Now that we've gone through the folder selection and
				// checking process, we can store the 'last published
				// folder' setting here:
				AppConfig.setDataFolder(selectedFolder);

				// Carry exporting options across to local variables
				ImageExporter pOptions = new ImageExporter(selectedFolder,
						publishOptions.isColour(), publishOptions.isHorizontalScaling(),
						publishOptions.getVerticalScale(), publishOptions.getLabelType(),
						publishOptions.isBorder(), publishOptions.getCaption(),
						publishOptions.getApprovedBy(), publishOptions.getCheckedBy(),
						publishOptions.isFinal(), publishOptions.isDraft(),
						publishOptions.isDepthLabels(),
						publishOptions.isBackfill(),
						publishOptions.isPipes());

				// Store it again in case it changed
				BoreholeReports.setReportWindow(pOptions);

				return pOptions;
			}
		}
		return null;
	}

	/**
	 * Method to export cross-section images of the currently loaded boreholes
	 */
	public static void exportLocations(ImageExporter iExporter)
	{
		List<Borehole> selectedLocs = AppConfig.getSelectedBoreholes();

		// Only explicitly selected boreholes are exported, not previewed ones. With no selection
		// nothing happens.
		if (selectedLocs != null && !selectedLocs.isEmpty())
		{
			CrossSectionRenderThread thread = new CrossSectionRenderThread(iExporter);
			thread.start();
		}
	}

	@Override
	public String toString()
	{
		// Formats the record as "Rule <rule> fail: <failure> in group <group>, data row <row>".
		return "Rule " + getRule() + " fail: " + getFailure() + " in group " + getGroup()
				+ ", data row " + getDataRow();
	}

	/**
	 * don't allow instantiation
	 */
	private DataFileLoader()
	{
	}

	/**
	 * Returns a new instance with empty values
	 * 
	 * @return a new instance
	 */
	public static DataFileLoader create()
	{
		// Instances can only be made here, because the constructor is private.
		return new DataFileLoader();
	}

	public String getFailure()
	{
		return failure;
	}

	public void setFailure(String failure)
	{
		this.failure = failure;
	}

	public String getGroup()
	{
		return group;
	}

	public void setGroup(String group)
	{
		this.group = group;
	}

	public String getDataRow()
	{
		return dataRow;
	}

	public void setDataRow(String dataRow)
	{
		this.dataRow = dataRow;
	}

	public String getRule()
	{
		return rule;
	}

	public void setRule(String rule)
	{
		this.rule = rule;
	}

}
