package com.solmerix.core.borehole2;

import com.solmerix.core.borehole.BoreholeIntervalBuilder;
import com.solmerix.core.borehole.BoreholeReportWriter;
import com.solmerix.core.borehole.IntervalEntry;
import com.solmerix.core.borehole.LabelText;
import com.solmerix.core.borehole.LogSvgRenderer;
import com.solmerix.core.borehole.ReportDocument;
import com.solmerix.core.borehole.TextLine;
import com.solmerix.core.report.symbols.PatternLibrary;
import com.solmerix.core.borehole.order.BoreholeIntervalComparator;
import com.solmerix.core.ags.GroupRegistry;
import com.solmerix.core.ags.SchemaRegistry;
import com.solmerix.core.ags.TemplateLoader;
import com.solmerix.core.ui.appstart.AppConfig;
import com.solmerix.core.ui.publish.PublishSettings;
import com.solmerix.core.ui.dialogs.ImagePreview;
import com.solmerix.core.ui.dialogs.StartPanel;
import com.solmerix.core.ui.fileimport.DataFileLoader;
import com.solmerix.core.ui.fileimport.FileLauncher;
import com.solmerix.core.ui.files.ImageExporter;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.math.MathContext;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Pattern;

import javax.imageio.IIOException;
import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageTree;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeMarker;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholePick;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.PickBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.tabular.Column;
import uk.ac.draviren.squirrel.api.tabular.Row;
import uk.ac.draviren.squirrel.api.tabular.Table;
import uk.ac.draviren.squirrel.api.tabular.TableManager;
import uk.ac.draviren.squirrel.api.tabular.TableQueryUtilities;

public class BoreholeReports {
	
	
	/**
	 * Group name this entry describes; set by the constructor and used as the key for
	 * getTable(getTableName()) throughout the validators and builders.
	 */
	private String tableName;
	
	private String description;
	
	/**
	 * Name of the group whose rows each row of this entry's table must match; checkParentRecords
	 * reports a table-level error when it is set but no table can be found for it, and skips the
	 * check when it is null.
	 */
	private String parentTableName;
	
	/**
	 * Column names in the order addColumnName received them, duplicates kept; stays null until the
	 * first add, so getColumnNames can return null while hasColumnNames returns false for both
	 * null and empty.
	 */
	private List columnNames;
	
	/**
	 * Shared by every caller through the static getter and setter; nothing else in this class
	 * reads it.
	 */
	private static ImageExporter reportWindow;
	
	private static PublishSettings uiContext;
	
	/**
	 * Filled only as a side effect of isLicenseValid, so getLicenseEmail returns null until that
	 * check has got past the expiry test with a readable three-field key.
	 */
	private static String licenseEmail;
	
	
	/**
	 * A missing stored key, an unreadable expiry or an expiry that is not strictly after today
	 * gives false, so a key that expires today already fails here. Each of the getters used below
	 * decrypts the stored key again through loadLicenseParts.
	 */
	public static boolean isLicenseValid() {
	
		if ( LicenceManager.readLicenceKey() == null || getLicenseExpiry() == null || !getLicenseExpiry().isAfter(LocalDate.now())) return false;
		
		// load the email associated with the license
		String[] parts = loadLicenseParts();
		if ( parts != null && parts.length >= 3 ) {
			licenseEmail = parts[0];
		}
		
		// Only the type letters S, P and T are accepted; any other letter, or null from an
		// unreadable key, falls through to false.
		if ( (getLicenseType() != null && getLicenseType().equals("S")) || isProfessionalLicense() || isTrialLicense()) return true;
		
		
		return false;
	}
	
	/**
	 * Returns null on success and otherwise a message ending in a blank line. The decrypted key
	 * must be at least 30 characters and split on "~~~" into exactly four fields: email, type,
	 * expiry and creation date, both dates as ddMMyyyy. On success the creation field is dropped
	 * and the other three are re-encrypted and stored, which is the exact shape loadLicenseParts
	 * later accepts. userEmail must not be null, since it is compared with equalsIgnoreCase.
	 */
	public static String registerLicense(String licenseKey, String userEmail) {
		
		String errMessage = null;
		
		// validate the license key and its contents
				
		String decryptedKey = "";
		// Any exception from decryption becomes the corrupted-key message instead of propagating
		// to the caller.
		try {
			decryptedKey = LicenceCipher.decrypt(licenseKey);
		} catch (Exception e) {
			errMessage  = "License key is empty/corrupted.\n\n";
			return errMessage;
		}

		if ( decryptedKey == null ) {
			errMessage  = "License key is empty/corrupted.\n\n";
			return errMessage;
		}
		
		if ( decryptedKey.length() < 30 ) {
			errMessage  = "License key is invalid (too short).\n\n";
			return errMessage;
		}
		
		if ( !decryptedKey.contains("~~~")) {
			// the key fields must be separated with "~~~"
			System.out.println("key separator invalid");
			errMessage  = "License key is corrupted.\n\n";
			return errMessage;
		}
		
		// all seems ok, now split into the key fields: email, type, expiry, creation
		String parts[] = decryptedKey.split("~~~");
		// String.split drops trailing empty strings, so a key ending in an empty creation field
		// yields three parts and lands in the field-count error at the end.
		if ( parts != null && parts.length == 4 ) {
			String licensedEmail = parts[0];
			String licenseType = parts[1];
			String licenseExpiry = parts[2];
			String licenseCreation = parts[3];
			
			// The match ignores case, so a key issued to a mixed-case address still registers when
			// the address is typed in lower case.
			boolean isRegisteredEmail = userEmail.equalsIgnoreCase(licensedEmail);
			
			if ( licensedEmail == null || !isRegisteredEmail ) {
				// the license is valid but it has not been issued for a user with this email address
				errMessage  = "Entered email does not match email associated with the license key.\n\n";
				return errMessage;
			}
			
			if ( licenseCreation == null || licenseCreation.length() < 8){
			
			System.out.println("creation date null or , 8");
			errMessage  = "License key is corrupted.\n\n";
			return errMessage;
			
			} else {
				
				try {
				
					LocalDate creationDate = LocalDate.parse(licenseCreation, DateTimeFormatter.ofPattern("ddMMyyyy"));
					
					// The key must be created within the last two days: with today as day D, a
					// creation date of D-2 passes and D-3 is rejected, since only dates strictly
					// before D-2 fail.
					if (creationDate.isBefore(LocalDate.now().minusDays(2)) ) {
						// generated more than 2 days ago; reject key
						errMessage  = "License key was generated more than 2 days ago - it has now expired. \nPlease generate a new license key using you Strata Online account.\n\n";
						return errMessage;
					}				
					
					
				} catch (Exception e) {
					
					System.out.println("creation date corrupted");
					
					errMessage  = "License key is corrupted.\n\n";
					return errMessage;
					
				}
				
			}
			
			
				if ( licenseExpiry == null || licenseExpiry.length() < 8 ) {
					
					errMessage  = "License key is corrupted.\n\n";
					return errMessage;
					
				} else {
				
					try {
					
						// Uses the same ddMMyyyy pattern as the creation date; an expiry of today
						// passes here, since only dates before today are rejected.
						LocalDate expiryDate = LocalDate.parse(licenseExpiry, DateTimeFormatter.ofPattern("ddMMyyyy"));
						
						if ( expiryDate.isBefore(LocalDate.now()) ) {
							// expiry date has expired - reject
							errMessage  = "Expiry date has already expired.\n\n";
							return errMessage;
						}
						
						System.out.println("expiry date:" + licenseExpiry);
						
						} catch (Exception e) {
						// license key is manipulated; reject
						errMessage  = "License key is corrupted.\n\n";
						return errMessage;
					}
					
				}
			
			// Rebuilt without the creation field, so the stored key splits into the three parts
			// that loadLicenseParts requires.
			String combinedLicenseKey = licensedEmail + "~~~" + licenseType + "~~~" + licenseExpiry;
			String encryptedKey = LicenceCipher.encrypt(combinedLicenseKey);
			
			// The encrypted key and the app version are written both to AppConfig and to the
			// LicenceManager preferences under the same names; a failure here is only printed and
			// the method still returns null.
			try {
				AppConfig.saveSetting("LK", encryptedKey, false);
				LicenceManager.getPreferences().put("LK", encryptedKey);
				
				AppConfig.saveSetting("LV", AppConfig.getVersion(), false);
				LicenceManager.getPreferences().put("LV", AppConfig.getVersion());
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			LicenceManager.appendProductKey(encryptedKey);
			
			return errMessage;
		
		} else {
			// Any field count other than four, such as three or five, ends here.
			System.out.println("less than 4 key fields");
			// license is corrupted
			errMessage  = "License key is corrupted.\n\n";
			return errMessage;
		}

	
	}
	
	public static String getLicenseEmail() {
		return licenseEmail;
	}
	
		
	/**
	 * parts[1] is the type letter; loadLicenseParts returns only three-element arrays, so the
	 * length test passes whenever parts is not null.
	 */
	private static String getLicenseType() {
		String[] parts = loadLicenseParts();
		if ( parts != null && parts.length >= 3 ) {
			return parts[1];
		}
		
		return null;
	}
	
	
	public static boolean isProfessionalLicense() {
		if (getLicenseType() != null && getLicenseType().equals("P")) return true;
		
		return false;
	}
	
	public static boolean isTrialLicense() {
		if (getLicenseType() != null && getLicenseType().equals("T")) return true;
		
		return false;
	}
	
	/**
	 * Parses the third field as ddMMyyyy; an unparsable field is printed and gives null, which
	 * isLicenseValid treats as invalid.
	 */
	static LocalDate getLicenseExpiry() {
		String[] parts = loadLicenseParts();
		if ( parts != null && parts.length >= 3 ) {
			try {
				return LocalDate.parse(parts[2], DateTimeFormatter.ofPattern("ddMMyyyy"));
			} catch (Exception e) {
				System.err.println("Invalid expiry date");
				return null;
			}
		} 
		
		return null;
	}
	
	/**
	 * Inserts slashes into the stored ddMMyyyy text without parsing it, giving dd/MM/yyyy; the
	 * field must be at least four characters long or substring throws.
	 */
	public static String getLicenseExpiryText() {
		String[] parts = loadLicenseParts();
		if ( parts != null && parts.length >= 3 ) {
			return parts[2].substring(0, 2) + "/" + parts[2].substring(2, 4) + "/" + parts[2].substring(4);
		} 
		
		return null;
	}
	
	/**
	 * Reads the stored key, decrypts it and returns its email, type and expiry fields, or null
	 * when there is no key, decryption yields null, the "~~~" separator is absent or the field
	 * count is not exactly three.
	 */
	private static String[] loadLicenseParts( ) {
		
		// read license key string from preferences
		String licenseKeyString = LicenceManager.readLicenceKey();
		if (licenseKeyString == null) {
			
			return null;
			
		}
		
		// decrypt the key string into email, license type, and license expiry
		String decryptedKey = LicenceCipher.decrypt(licenseKeyString);
		
		if ( decryptedKey == null ) return null; // license is invalid
		
			
		if ( !decryptedKey.contains("~~~")) {
			System.out.println("License key is corrupted");
			return null; // license key is corrupted
		}

		// all seems ok, now split into the keys: email, type, expiry
		String parts[] = decryptedKey.split("~~~");
		if ( parts != null && parts.length == 3 ) {
			
			return parts; // contains the email, license type, and license expiry
			
		} else {
			
			System.out.println("License key is corrupted.");
			return null;  // license key is corrupted
		}
		
	}
	
	
	/**
	 * Only tests that decryption does not throw; a key that decrypts to null or to the wrong
	 * number of fields still returns true, so registerLicense carries the full checks.
	 */
	public static boolean isValidLicenseKey(String licenseKeyString) {
		
		try {
		LicenceCipher.decrypt(licenseKeyString);
		} catch (Exception e) {
			// license key is invalid
			return false;
		}
		return true;
		
	}
		

	
	/**
	 * Builds one ABBR row for a heading and code, copying description, list, remarks and file set
	 * from the first template row whose heading and code both match ignoring case. With no
	 * template table the row keeps just heading and code; with a table but no match the code is
	 * reused as the description.
	 */
	private static Row buildAbbrRow(String abbreviationHeading, String abbreviation) {
		
		Row abbrRow = Row.newInstance();
		abbrRow.setValue("ABBR_HDNG", abbreviationHeading);
		abbrRow.setValue("ABBR_CODE", abbreviation);
		
		Table abbrTable = TemplateLoader.getAbbreviations();
		if ( abbrTable == null || abbrTable.isTableEmpty() ) {
				return abbrRow;
		} 

		boolean hasAbbrMatch = false;
		
		for ( Row row : abbrTable.getData() ) {
			
			if ( row.getValue("ABBR_HDNG").equalsIgnoreCase(abbreviationHeading)
					&& row.getValue("ABBR_CODE").equalsIgnoreCase(abbreviation) ) {

				abbrRow.setValue("ABBR_DESC", row.getValue("ABBR_DESC"));
				abbrRow.setValue("ABBR_LIST", row.getValue("ABBR_LIST"));
				abbrRow.setValue("ABBR_REM", row.getValue("ABBR_REM"));
				abbrRow.setValue("FILE_FSET", row.getValue("FILE_FSET"));
				
				hasAbbrMatch = true;
				break;
				
			}
		} 
		
		if ( !hasAbbrMatch ) {
			abbrRow.setValue("ABBR_DESC", abbrRow.getValue("ABBR_CODE"));
			abbrRow.setValue("ABBR_LIST", abbrRow.getValue(""));
			abbrRow.setValue("ABBR_REM", abbrRow.getValue(""));
			abbrRow.setValue("FILE_FSET", abbrRow.getValue(""));
		}
		
		return abbrRow;
		
	}
	
	
	/**
	 * Creates a TYPE table shaped by the schema's TYPE entry and adds one row per distinct type
	 * code used by columns of the schema entries whose tables exist in the dataset. The type code
	 * is the section's getUnit value, the same value createSchemaTable stores as a column's type.
	 * Returns null when there is no schema or the TYPE entry cannot be built.
	 */
	private static Table buildTypeTable(ReportDocument schemaDocument, BoreholeDataset dataset) {
		
		if ( schemaDocument == null ) return null;
		
		Table typeTable = createSchemaTable("TYPE", schemaDocument);
		
		if ( typeTable == null ) return null;
		
		if (  schemaDocument.hasEntries()) {
			
			Set groupHeadingSet = new HashSet();
			
			Iterator entries = schemaDocument.getEntries().values().iterator();
			
			while ( entries.hasNext() ) {
				
				BoreholeReports entry = (BoreholeReports) entries.next();
				
				Table dataTable = dataset.getTableManager().getTable(entry.getTableName());
				
				if ( dataTable == null ) continue;
				
				Iterator columnNames = entry.getColumnNames().iterator();
				
				while ( columnNames.hasNext() ) {
					
					String columnName = (String) columnNames.next();
					
					LogSvgRenderer schemaSection = schemaDocument.getSection(columnName);
					String typeCode = schemaSection.getUnit();
					
					// The seen set spans all tables, so a code such as 2DP used by many columns
					// gets one row, made when the first column using it is reached.
					if ( groupHeadingSet.contains(typeCode)) continue;
					
					groupHeadingSet.add(typeCode);
					
					// get the pattern for this key
					PatternLibrary symbol = SchemaRegistry.lookup(typeCode);
					
					// buildTypeRow falls back to the code itself when SchemaRegistry has no symbol
					// for it, and returns null, adding nothing, when the code is blank as well.
					Row typeRow = buildTypeRow(symbol, typeCode, typeTable);
					if ( typeRow != null ) {
						typeTable.addRow(typeRow);
					}				

				}
			}
		}
		
		return typeTable;
		
	}
	
	/**
	 * Mirrors buildTypeTable for UNIT rows, keyed by each section's getDescription value, which
	 * createSchemaTable stores as a column's unit; GroupRegistry supplies the details when it
	 * knows the heading.
	 */
	private static Table buildUnitTable(ReportDocument schemaDocument, BoreholeDataset dataset) {
		
		if ( schemaDocument == null ) return null;
		
		Table unitTable = createSchemaTable("UNIT", schemaDocument);
		
		if ( unitTable == null ) return null;
		
		if (  schemaDocument.hasEntries()) {
			
			Set groupHeadingSet = new HashSet();
			
			Iterator entries = schemaDocument.getEntries().values().iterator();
			
			while ( entries.hasNext() ) {
				
				BoreholeReports entry = (BoreholeReports) entries.next();
								
				Table dataTable = dataset.getTableManager().getTable(entry.getTableName());
				
				if ( dataTable == null ) continue;
				
				Iterator columnNames = entry.getColumnNames().iterator();
				
				while ( columnNames.hasNext() ) {
					
					String columnName = (String) columnNames.next();
				
					LogSvgRenderer schemaSection = schemaDocument.getSection(columnName);
					String groupHeading = schemaSection.getDescription();
					
					if ( groupHeadingSet.contains(groupHeading)) continue;
					
					groupHeadingSet.add(groupHeading);
					
					// The looked-up object's getLicenceKey, getLicenceType and getLicenceOwner
					// values fill UNIT_UNIT, UNIT_DESC and UNIT_REM in buildUnitRow.
					LicenceStatus unitGroup = GroupRegistry.lookup(groupHeading);
					
					Row unitRow = buildUnitRow(unitGroup, groupHeading, unitTable);
					if ( unitRow != null ) {
						unitTable.addRow(unitRow);
					}				

				}
			
				
				
			}
		}
		
		return unitTable;
		
	}
	
	
	/**
	 * Returns null when there is no table, or when there is neither a symbol nor a non-blank code;
	 * a known symbol supplies name and description, otherwise the code fills both fields.
	 */
	private static Row buildTypeRow(PatternLibrary symbol, String typeCode, Table typeTable) {
		
		if ( typeTable == null ) return null;
		
		if ( symbol == null && (typeCode == null || typeCode.length() == 0) ) return null;
		
		Row typeRow = Row.newInstance();


		if ( symbol != null ) {
			
			typeRow.setValue("TYPE_TYPE", symbol.getSymbolName());
			typeRow.setValue("TYPE_DESC", symbol.getDescription());
			typeRow.setValue("FILE_FSET", "");
			
		} else {
			
			typeRow.setValue("TYPE_TYPE", typeCode);
			typeRow.setValue("TYPE_DESC", typeCode);
			typeRow.setValue("FILE_FSET", "");
			
		}
		
		
		return typeRow;
		
	}
	
	/**
	 * Same pattern as buildTypeRow: with no group found, the heading fills both UNIT_UNIT and
	 * UNIT_DESC and the remarks stay blank.
	 */
	private static Row buildUnitRow(LicenceStatus unitGroup, String groupHeading, Table unitTable) {
		
		if ( unitTable == null ) return null;
		
		if ( unitGroup == null && (groupHeading == null || groupHeading.length() == 0) ) return null;
		
		Row unitRow = Row.newInstance();


		if ( unitGroup != null ) {
			
			unitRow.setValue("UNIT_UNIT", unitGroup.getLicenceKey());
			unitRow.setValue("UNIT_DESC", unitGroup.getLicenceType());
			unitRow.setValue("UNIT_REM", unitGroup.getLicenceOwner());
			unitRow.setValue("FILE_FSET", "");
			
		} else {
			
			unitRow.setValue("UNIT_UNIT", groupHeading);
			unitRow.setValue("UNIT_DESC", groupHeading);
			unitRow.setValue("UNIT_REM", "");
			unitRow.setValue("FILE_FSET", "");
			
		}

		
		return unitRow;
		
	}
	

	
	/**
	 * Returns true for values that are not usable for the given type, so callers keep a value when
	 * this is false. Null, empty and the text null are always invalid; for 1DP, 2DP and 3DP the
	 * value must parse as a double that is neither NaN nor -Double.MAX_VALUE, so "NaN" is
	 * rejected; for 0DP it must parse as an int, so "1.5" is rejected. Any other non-null type
	 * code accepts every non-blank value, and a null type code throws.
	 */
	public static boolean isInvalidDecimal(String value, String typeCode) {
		
		if ( value == null || value.equalsIgnoreCase("") || value.equalsIgnoreCase("null")) return true;

		if ( typeCode.equalsIgnoreCase("1DP") || typeCode.equalsIgnoreCase("2DP") || typeCode.equalsIgnoreCase("3DP") ) {
		
			try {
				if ( Double.isNaN(Double.parseDouble(value))) return true;				
				if ( Double.parseDouble(value) == -Double.MAX_VALUE ) return true;
				
			} catch (Exception e) {
				return true;
				
			}
		
		}
		
		if (typeCode.equalsIgnoreCase("0DP") ) {
			
			try {
			
			Integer.parseInt(value);
			
			} catch (NumberFormatException nfe) {
			return true;
			}
			
		}
		
		
		return false;
	}

	/**
	 * Builds an empty table whose columns follow the schema entry for the name, trimmed and
	 * upper-cased first, so " type " finds TYPE. Each column takes its unit from the section's
	 * description and its type from the section's unit. A missing entry, or any column without a
	 * section, returns null instead of a partial table.
	 */
	private static Table createSchemaTable(String tableName, ReportDocument schemaDocument) {
		
		tableName = tableName.trim().toUpperCase();
		
		BoreholeReports schemaTable = schemaDocument.getEntry(tableName);
		if ( schemaTable == null ) {
			return null;
		}
		
		Table table = Table.newInstance(tableName);
	
		List columns = schemaTable.getColumnNames();
		
		Iterator iterator = columns.iterator();
		
		while (iterator.hasNext() ) {
			
			String columnName = (String) iterator.next();
			
			LogSvgRenderer schemaColumn = schemaDocument.getSection(columnName);
			
			if ( schemaColumn == null ) {
				return null;
			} 

			// add column to table
			table.addColumn(columnName);
			Column column = table.getColumnByName(columnName);
			
			column.setUnit(schemaColumn.getDescription());
			column.setType(schemaColumn.getUnit());
		
		}
		
		return table;
	}
	


	
	/**
	 * Adds descrTable when one is given, then adds the ABBR, TYPE and UNIT tables built by the
	 * three builders from the schema and dataset; the result is true whenever the method
	 * completes.
	 */
	public static boolean updateDatasetLookups(List locations, BoreholeDataset dataset, Table descrTable, ReportDocument schemaDocument) {
		
		
		// update tables
		
		if ( descrTable != null  ) dataset.getTableManager().addTable(descrTable, true);
		
		// update ABBR table
		Table abbrTable = dataset.getTableManager().getTable("ABBR");
		// ABBR codes come from rows of the given locations plus every DICT row, so the locations
		// list decides which data codes are kept.
		abbrTable = buildABBR4Dataset(dataset, locations, schemaDocument);

		// update TYPE table
		Table typeTable = dataset.getTableManager().getTable("TYPE");
		typeTable = buildTypeTable(schemaDocument, dataset);

		// update UNIT table
		Table unitTable = dataset.getTableManager().getTable("UNIT");
		unitTable = buildUnitTable(schemaDocument, dataset);
				
		dataset.getTableManager().addTable(abbrTable, true);
		dataset.getTableManager().addTable(typeTable, true);
		dataset.getTableManager().addTable(unitTable, true);
		
		
		return true;
		
	}
	
	/**
	 * Collects abbreviation codes from every value in columns whose schema section has the value
	 * PA, read from rows of the chosen locations in tables the schema has entries for and from
	 * every DICT row, then builds one ABBR row per heading and code pair.
	 */
	private static Table buildABBR4Dataset(BoreholeDataset dataset, List locations, ReportDocument schemaDocument) {
		
		// upper-cased ids of the locations whose data is collected
		Set locationIds = new HashSet();
		
		// A null or empty list leaves the set empty, so no row from the location tables passes the
		// filter and only DICT codes remain.
		if ( locations != null && !locations.isEmpty() ) {
			Iterator iterator = locations.iterator();
			while ( iterator.hasNext() ) {
				Borehole borehole = (Borehole) iterator.next();
				locationIds.add(borehole.getLocationID().toUpperCase().trim());
			}
		}
		
		Table abbrTable = Table.newInstance("ABBR");
		
		// The schema must have an ABBR entry; its column names become the columns of the new
		// table.
		if ( schemaDocument.getEntry("ABBR").getColumnNames().size() > 0 ) {
			Iterator iterator = schemaDocument.getEntry("ABBR").getColumnNames().iterator();
			while ( iterator.hasNext() ) {
				abbrTable.addColumn((String) iterator.next());
			}
		}
		
		// seenCodes keeps the first occurrence of each column and code; abbrCodes is a TreeMap
		// keyed by heading, comma and code, so the rows come out sorted by heading and then by
		// code as strings.
		Set seenCodes = new TreeSet();
		// keyed by "heading,code"
		Map abbrCodes = new TreeMap();
		
		Iterator tables = dataset.getTableManager().getAllTables().iterator();
		
		while ( tables.hasNext() ) {
			
			Table table = (Table) tables.next();
			
			// Skips tables whose name is also a section name and tables the schema has no entry
			// for.
			if ( schemaDocument.getSections().contains(table.getName()) || schemaDocument.getEntry(table.getName()) == null ) continue;
			
			// Only tables with a column aliased LOCATION ID can be filtered by location; others
			// are skipped.
			Column locationColumn = table.getColumnByAlias("LOCATION ID");
			
			if ( table.getRowCount() <= 0 || locationColumn == null ) continue;
			
			Iterator rows = table.getData().iterator();
			
			while ( rows.hasNext() ) {
				
				Row row = (Row) rows.next();
				
				String locationId = row.getValue(locationColumn);
				
				// Ids are compared upper-cased and trimmed, the same way the location set was
				// filled, so " bh1" matches BH1.
				if ( locationId == null || !locationIds.contains(locationId.toUpperCase().trim()) ) continue;
				
				Iterator columnNames = row.getAvailableColumnsNames().iterator();
				
				while ( columnNames.hasNext() ) {
					
					String columnName = (String) columnNames.next();
					Column column = table.getColumnByName(columnName);
					String value = row.getValue(column);
					
					// isInvalidDecimal with the column's type drops blank and null-text values
					// and, for numeric types, values that do not parse.
					if ( column != null && schemaDocument.hasSectionValue(columnName, "PA") && !isInvalidDecimal(value, column.getType()) ) {
						
						// combined codes such as "A+B" also register each part
						List codes = new ArrayList();
						// With a column ABC_CODE holding "B+U", the codes B, U and B+U are each
						// registered, under the keys ABC_CODE,B and ABC_CODE,U and ABC_CODE,B+U.
						if ( value.contains("+") ) {
							codes.addAll(Arrays.asList(value.split("\\+")));
						}
						codes.add(value);
						
						Iterator codeIterator = codes.iterator();
						while ( codeIterator.hasNext() ) {
							String code = (String) codeIterator.next();
							if ( !seenCodes.contains(columnName + code) ) {
								seenCodes.add(columnName + code);
								abbrCodes.put(columnName + "," + code, code);
							}
						}
					}
				}
			}
		}
		
		// DICT rows are not filtered by location, so every qualifying code in them is added.
		Table dictTable = dataset.getTableManager().getTable("DICT");
		
		if ( dictTable != null && dictTable.getRowCount() > 0 ) {
			
			Iterator rows = dictTable.getData().iterator();
			
			while ( rows.hasNext() ) {
				
				Row row = (Row) rows.next();
				
				Iterator columnNames = row.getAvailableColumnsNames().iterator();
				
				while ( columnNames.hasNext() ) {
					
					String columnName = (String) columnNames.next();
					Column column = dictTable.getColumnByName(columnName);
					String value = row.getValue(column);
					
					if ( column != null && schemaDocument.hasSectionValue(columnName, "PA") && !isInvalidDecimal(value, column.getType()) ) {
						
						List codes = new ArrayList();
						if ( value.contains("+") ) {
							codes.addAll(Arrays.asList(value.split("\\+")));
						}
						codes.add(value);
						
						Iterator codeIterator = codes.iterator();
						while ( codeIterator.hasNext() ) {
							String code = (String) codeIterator.next();
							if ( !seenCodes.contains(columnName + code) ) {
								seenCodes.add(columnName + code);
								abbrCodes.put(columnName + "," + code, code);
							}
						}
					}
				}
			}
		}
		
		Iterator keys = abbrCodes.keySet().iterator();
		
		while ( keys.hasNext() ) {
			String key = (String) keys.next();
			// The heading is the text before the first comma, which is the column name, and the
			// code comes from the map value, so a code containing a comma is kept whole.
			abbrTable.addRow(buildAbbrRow(key.substring(0, key.indexOf(",")), (String) abbrCodes.get(key)));
		}
		
		return abbrTable;
	}

	/**
	 * Returns the location ids found in datasetToCheckAgainst but not in boreholeDataset, compared
	 * through getBoreholeByLocationID. Null means either dataset is missing or has no boreholes,
	 * or that nothing is missing; an empty set is never returned.
	 */
	public static Set getMissingLocationIds(BoreholeDataset boreholeDataset, BoreholeDataset datasetToCheckAgainst) {
		
		Set missingLocationIdSet = null;
		
		if ( boreholeDataset == null || !boreholeDataset.hasBoreholes()) return missingLocationIdSet;
		
		if ( datasetToCheckAgainst == null || !datasetToCheckAgainst.hasBoreholes()) return missingLocationIdSet;
		
		List boreholes = datasetToCheckAgainst.getBoreholes();
		Iterator iterator = boreholes.iterator();
		
		while ( iterator.hasNext() ) {
			Borehole borehole = (Borehole) iterator.next();
			
			Borehole match = boreholeDataset.getBoreholeByLocationID(borehole.getLocationID());
			
			if ( match == null  ) {
				
				if (missingLocationIdSet == null ) {
					missingLocationIdSet = new HashSet();
				}
				
				missingLocationIdSet.add(borehole.getLocationID());
			}
			
		}
		
		return missingLocationIdSet;
		
	}
	
	
	/**
	 * Returns copies of the input tables the borehole dataset lacks, skipping empty tables and
	 * tables named as schema sections, or null when there are none. For a table both datasets
	 * have, only DICT is touched: each input row is appended to the existing DICT table when no
	 * row there has the same DICT_TYPE, DICT_GRP and DICT_HDNG.
	 */
	public static List copyNewTables(BoreholeDataset boreholeDataset, BoreholeDataset inputDataset, ReportDocument schemaDocument) {
		
		TableManager boreholeDatasetTableManager = boreholeDataset.getTableManager();
		
		TableManager inputTableManager = inputDataset.getTableManager();
		
		List tableList = null;
		
		Collection tables = inputTableManager.getAllTables();
		Iterator iterator = tables.iterator();
		
		while (iterator.hasNext() ) {
			
			Table table = (Table) iterator.next();
			
			if ( boreholeDatasetTableManager.containsTable(table.getName()) ) {
				
				// merge in any DICT data as this may have been added to
				if ( table.getName().equalsIgnoreCase("DICT") ) {
					
					Table boreholeTable = boreholeDatasetTableManager.getTable("DICT");
					Table inputTable = table;
					Table updateTable = boreholeTable;
					
					if ( inputTable.getRowCount() > 0 ) {
					
					for ( Row row : inputTable.getData() ) {
						
						boolean rowExists = false;
						
						if ( updateTable.getRowCount() > 0 ) {
							
							for ( Row row2 : updateTable.getData() ) {
								
								// Rows appended earlier in this loop are compared too, so a triple
								// repeated within the input is added once.
								if ( row2.getValue("DICT_TYPE").equals(row.getValue("DICT_TYPE")) &&	row2.getValue("DICT_GRP").equals(row.getValue("DICT_GRP")) &&
										row2.getValue("DICT_HDNG").equals(row.getValue("DICT_HDNG")) ) {

									rowExists = true;
									break;
									
								}
								
								
							}
							
						}
						if ( !rowExists ) {
							updateTable.addRow(row);
						}
						
						
					}
					
					}

					
				}

				continue;

			}
			
			if ( table == null || table.isTableEmpty() ) continue;
			
			// Tables whose names match a schema section are left out of the copy list.
			if ( schemaDocument.hasSectionNamed(table.getName())) continue;
			
			Table tableCopy = null;
			
			if ( table != null && !table.isTableEmpty() ) {
				
				
				// The copy gets new columns carrying over name, alias, type and unit, while the
				// input's Row objects are passed to addRow as they are.
				tableCopy = Table.newInstance(table.getName());
				
				// add columns
				if ( table.getColumnCount() > 0 ) {
					
					List columns = table.getColumns();
					Iterator iterator2 = columns.iterator();
					
					while ( iterator2.hasNext() ) {
						
						Column column = (Column) iterator2.next();
						
						Column column2 = tableCopy.addColumn(column.getName());
						
						column2.setAlias(column.getAlias());
						column2.setType(column.getType());
						column2.setUnit(column.getUnit());
						
					}

					
				}
				
				// add rows
				if ( table.getRowCount() > 0 ) {
					
					List rows = table.getData();
					Iterator iterator2 = rows.iterator();
					
					while ( iterator2.hasNext() ) {
						
						Row row2 = (Row) iterator2.next();
						
						Row row3 = Row.newInstance();
						
						tableCopy.addRow(row2);
						
					}

					
				}

			}
			
			// The list is created on the first copied table, so a caller sees null rather than an
			// empty list when nothing is new.
			if ( tableList == null ) {
				tableList = new ArrayList();
			}
			
			
			tableList.add(tableCopy);
			
		}
		
		
		
		return tableList;
	}
	
	/**
	 * Replaces every value in columnName that equals oldValue exactly with newValue, changing the
	 * rows in place. Nothing happens when oldValue or newValue is null or empty, and a table
	 * lacking the named column is skipped.
	 */
	public static void replaceValues(List tables, String oldValue, String newValue, String columnName) {
		
		if ( tables == null || tables.isEmpty() ) return;
		
		Iterator iterator = tables.iterator();
		
		while ( iterator.hasNext() ) {
			
			Table table = (Table) iterator.next();
		
			if ( oldValue == null || oldValue.equals("") ) continue;
			
			if ( newValue == null || newValue.equals("") ) continue;
			
			if ( table == null || table.getRowCount() == 0 ) continue;
			
			if ( columnName != null && !columnName.equals("")  ) {
				Column column = table.getColumnByName(columnName);
				if ( column == null ) continue;
			}
			
			List rows = table.getData();
			Iterator iterator2 = rows.iterator();
			
			while ( iterator2.hasNext() ) {
				
				Row row = (Row) iterator2.next();
				
				if ( row != null && row.getValue(columnName) != null && row.getValue(columnName).equals(oldValue) ) {
					row.setValue(columnName, newValue);
				}
				
			}
			
			
		}
		

		
	}
	
	
	
	/**
	 * Looks up each unmatched id's coordinates in sourceLocationTable and returns one FileLauncher
	 * per id that finds a row at the same position in locationTable, with the unmatched id as
	 * target and the found LOCA_ID as label; returns null when nothing matches or an input is
	 * empty.
	 */
	public static List matchLocationsByCoordinates(Set unmatchedLocationSet, Table locationTable, Table sourceLocationTable) {
		
		List matchedLocationList = null;
		
		if ( unmatchedLocationSet == null || unmatchedLocationSet.size() <= 0 ) return matchedLocationList;
		
		if ( locationTable == null || locationTable.isTableEmpty() ) return matchedLocationList;
		
		if ( sourceLocationTable == null || sourceLocationTable.isTableEmpty() ) return matchedLocationList;
		
		Iterator iterator = unmatchedLocationSet.iterator();
		
		while ( iterator.hasNext() ) {
			
			String locationId = (String) iterator.next();
			
			FileLauncher location = findCoordinateMatch(locationId, locationTable, sourceLocationTable);
				
			if ( location != null ) {
				
				if ( matchedLocationList == null ) {
					matchedLocationList = new ArrayList();
				}
				
				matchedLocationList.add(location);

					
				
			}
			
		}
		
		
		return matchedLocationList;
		
	}
	
	/**
	 * Returns the first row of locationTable whose LOCA_NATE and LOCA_NATN equal the source
	 * location's coordinates, exactly or after truncation to whole numbers, or null.
	 */
	private static FileLauncher findCoordinateMatch(String locationId, Table locationTable,
			Table sourceTable) {
		
		if ( locationId == null || locationId.trim().length() <= 0 ) return null;
		
		if ( locationTable == null || locationTable.isTableEmpty() ) return null;
		
		if ( sourceTable == null || sourceTable.isTableEmpty() ) return null;
		
		// Double.MIN_VALUE, the smallest positive double, marks the coordinates as not yet found.
		double targetX = Double.MIN_VALUE;
		double targetY = Double.MIN_VALUE;
		
		List rows = sourceTable.getData();
		Iterator iterator = rows.iterator();
		
		while ( iterator.hasNext() ) {
			
			Row row = (Row) iterator.next();
		
			// Every source row with this id is read and the last one with usable coordinates wins;
			// zero or unparsable coordinates count as not supplied.
			if ( row.getValue("LOCA_ID").equals(locationId)) {
				// get the x/y coordinates
				try {
					double easting = Double.parseDouble(row.getValue("LOCA_NATE"));
					double northing = Double.parseDouble(row.getValue("LOCA_NATN"));
					
					if ( easting != Double.MIN_VALUE && easting != 0.0d && northing != Double.MIN_VALUE && northing != 0.0d ) {
						targetX = easting;
						targetY = northing;
					}
					
				} catch (Exception e) {
					System.out.println("no x/y value supplied");
				}
				 
			}
			
		}

		if ( targetX == Double.MIN_VALUE || targetY == Double.MIN_VALUE ) return null;

		rows = locationTable.getData();
		iterator = rows.iterator();
		
		while ( iterator.hasNext() ) {
			
			Row row = (Row) iterator.next();
			
			
			// Each row is tested for an exact match before a truncated one, so an earlier row that
			// matches only after truncation wins over a later exact match.
			try {
				double easting = Double.parseDouble(row.getValue("LOCA_NATE"));
				double northing = Double.parseDouble(row.getValue("LOCA_NATN"));
				
				if ( easting == targetX && northing == targetY  ) {
					
					FileLauncher location = new FileLauncher();
					
					location.setTarget(locationId);
					location.setLabel(row.getValue("LOCA_ID") );
					location.setTooltip("Exact match on Easting/Northing");
					
					return location;
					
					
				}
				
				// Casting to int truncates toward zero: 412345.7 and 412345.2 both give 412345 and
				// match, while 412345.9 and 412346.1 give different values and do not, though they
				// are closer together.
				if ( (int) easting == (int) targetX && (int) northing == (int) targetY  ) {
					
					FileLauncher location = new FileLauncher();
					
					location.setTarget(locationId);
					location.setLabel(row.getValue("LOCA_ID"));
					location.setTooltip("Near match on Easting/Northing (within 1 metre)");
					
					return location;
					
					
				}
				
			} catch (Exception e) {
				System.out.println("no x/y value supplied");
			}
			
		}
		
		
		return null;
		
	}
	
	
	/**
	 * Returns the source rows for which no sample row matches on all of LOCA_ID, SAMP_TOP,
	 * SAMP_REF, SAMP_TYPE and SAMP_ID, compared as exact strings; returns null when either table
	 * is empty or every source row matches.
	 */
	public static List findNewSampleRows(Table sourceSampleTable, Table sampleTable) {
		
		List newRowList = null;
		
		if ( sourceSampleTable == null || sourceSampleTable.isTableEmpty() ) return null;
		
		if ( sampleTable == null || sampleTable.isTableEmpty() ) return null;
		
		List sourceRows = sourceSampleTable.getData();
		Iterator iterator = sourceRows.iterator();
		
		while ( iterator.hasNext() ) {
			
			Row sourceRow = (Row) iterator.next();
			boolean rowMatchFound = false;

			List targetRows = sampleTable.getData();
			Iterator iterator2 = targetRows.iterator();
			
			while ( iterator2.hasNext() ) {
				
				Row targetRow = (Row) iterator2.next();
				
				// A null key in either row stops the search over the remaining sample rows and
				// counts the source row as new, even if a later sample row would match it.
				if ( targetRow.getValue("LOCA_ID") == null || sourceRow.getValue("LOCA_ID") == null  ) {
					rowMatchFound = false;
					break;
				}
				
				if ( targetRow.getValue("SAMP_TOP") == null || sourceRow.getValue("SAMP_TOP") == null  ) {
					rowMatchFound = false;
					break;
				}
				
				if ( targetRow.getValue("SAMP_REF") == null || sourceRow.getValue("SAMP_REF") == null  ) {
					rowMatchFound = false;
					break;
				}
				
				if ( targetRow.getValue("SAMP_TYPE") == null || sourceRow.getValue("SAMP_TYPE") == null  ) {
					rowMatchFound = false;
					break;
				}
				
				if ( targetRow.getValue("SAMP_ID") == null || sourceRow.getValue("SAMP_ID") == null  ) {
					rowMatchFound = false;
					break;
				}
				
				if ( targetRow.getValue("LOCA_ID").equals(sourceRow.getValue("LOCA_ID")) &&
						targetRow.getValue("SAMP_TOP").equals(sourceRow.getValue("SAMP_TOP")) &&
						targetRow.getValue("SAMP_REF").equals(sourceRow.getValue("SAMP_REF")) &&
						targetRow.getValue("SAMP_TYPE").equals(sourceRow.getValue("SAMP_TYPE")) &&
						targetRow.getValue("SAMP_ID").equals(sourceRow.getValue("SAMP_ID"))) {
					
					rowMatchFound = true;
					break;
										
				}
				
			}
			
			if ( !rowMatchFound ) {
				
				if ( newRowList == null ) {
					newRowList = new ArrayList();
				}
				
				newRowList.add(sourceRow);				
				
			}
		}
		
		
		return newRowList;
	}
	

	/**
	 * Tries to pair each candidate new row with an existing sample row at the same LOCA_ID that
	 * shares two of its key fields, then overwrites the candidate's SAMP_TOP, SAMP_TYPE, SAMP_ID
	 * and SAMP_REF with that row's values and removes it from newSampleRowList. Returns one line
	 * per kind of pairing used, with its count, or null when no candidate was paired;
	 * sourceSampleTable only supplies the name for those lines.
	 */
	public static StringBuffer autoFixSampleKeys(Table sourceSampleTable, Table sampleTable, List newSampleRowList) {
		
		List resolvedRowList = null;
		StringBuffer resolutionMsg = null;
		
		if ( newSampleRowList == null || newSampleRowList.size() == 0 ) return null;
		
		if ( sourceSampleTable == null || sourceSampleTable.isTableEmpty() ) return null;
		
		if ( sampleTable == null || sampleTable.isTableEmpty() ) return null;
		
		int countDuplicateTopType = 0;
		int countDuplicateRefType = 0;
		int countDuplicateRefTop = 0;
		
		Iterator iterator = newSampleRowList.iterator();
		
		while ( iterator.hasNext() ) {
			
			Row sourceRow = (Row) iterator.next();
			boolean duplicateRowFound = false;
			Row matchedRow = null;
			
			List rows = sampleTable.getData();
			Iterator iterator2 = rows.iterator();
			
			while ( iterator2.hasNext() ) {
				
				Row row = (Row) iterator2.next();
				
				// Per sample row the pairs are tried in the order SAMP_TYPE with SAMP_TOP,
				// SAMP_REF with SAMP_TYPE, then SAMP_REF with SAMP_TOP, and the first row meeting
				// any of them ends the search. A candidate BH1, top 1.00, type B, ref 2 against an
				// existing BH1, 1.00, B, ref 3 pairs on type and top, and the candidate takes ref
				// 3 and the existing SAMP_ID.
				if ( row.getValue("LOCA_ID").equals(sourceRow.getValue("LOCA_ID") )) {
					// remove from list of new rows
					if ( row.getValue("SAMP_TYPE").equals(sourceRow.getValue("SAMP_TYPE")) &&
							row.getValue("SAMP_TOP").equals(sourceRow.getValue("SAMP_TOP"))) {
							duplicateRowFound = true;
							matchedRow = row;
							
							countDuplicateTopType++;
							
							break;
													
					}
					
					// remove from list of new rows
					if ( row.getValue("SAMP_REF").equals(sourceRow.getValue("SAMP_REF")) &&
							row.getValue("SAMP_TYPE").equals(sourceRow.getValue("SAMP_TYPE"))) {
						duplicateRowFound = true;
						matchedRow = row;
						
						countDuplicateRefType++;
						
						break;
												
					}
					
					// remove from list of new rows
					if ( row.getValue("SAMP_REF").equals(sourceRow.getValue("SAMP_REF")) &&
							row.getValue("SAMP_TOP").equals(sourceRow.getValue("SAMP_TOP"))) {
						duplicateRowFound = true;
						matchedRow = row;
						
						countDuplicateRefTop++;
						
						break;
												
					}
					
				}
			
			}
			
			if ( duplicateRowFound ) {
				
				if ( resolvedRowList == null ) {
					resolvedRowList = new ArrayList();
				}
				
				resolvedRowList.add(sourceRow);
				
				sourceRow.setValue("SAMP_TOP", matchedRow.getValue("SAMP_TOP"));
				sourceRow.setValue("SAMP_TYPE", matchedRow.getValue("SAMP_TYPE"));
				sourceRow.setValue("SAMP_ID", matchedRow.getValue("SAMP_ID"));
				sourceRow.setValue("SAMP_REF", matchedRow.getValue("SAMP_REF"));

				
			}
			
		}
		
		if ( newSampleRowList != null && newSampleRowList.size() > 0 ) {
			
			if ( resolvedRowList != null && resolvedRowList.size() > 0 ) {
				
				// removeAll edits the caller's list, so after the call it holds only the
				// candidates still unpaired.
				newSampleRowList.removeAll(resolvedRowList);
				
			}

		}
		
		if ( countDuplicateTopType > 0 ) {
			if ( resolutionMsg == null ) {
				resolutionMsg = new StringBuffer();
			}
			resolutionMsg.append(countDuplicateTopType + " record(s) were auto fixed in the " + sourceSampleTable.getName() + " table by matching the SAMP_TYPE & SAMP_TOP values" + "\n");
		}
		if ( countDuplicateRefType > 0 ) {
			if ( resolutionMsg == null ) {
				resolutionMsg = new StringBuffer();
			}
			resolutionMsg.append(countDuplicateRefType + " record(s) were auto fixed in the " + sourceSampleTable.getName() + " table by matching the SAMP_REF & SAMP_TYPE values" + "\n");
		}
		if ( countDuplicateRefTop > 0 ) {
			if ( resolutionMsg == null ) {
				resolutionMsg = new StringBuffer();
			}
			resolutionMsg.append(countDuplicateRefTop + " record(s) were auto fixed in the " + sourceSampleTable.getName() + " table by matching the SAMP_REF & SAMP_TOP values" + "\n");
		}
		
		return resolutionMsg;
	}

	/**
	 * Creates a schema entry for the named group; description, parent and columns are set
	 * afterwards through the setters and addColumnName.
	 */
	public BoreholeReports(String name) {
		this.tableName = name;
	}
	
	public String getTableName() {
		return tableName;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	

	public List getColumnNames() {
		return columnNames;
	}
	
	/**
	 * Appends in call order without checking for duplicates; this order is the one the validators
	 * and table builders walk.
	 */
	public void addColumnName(String columnName) {
		if ( this.columnNames == null ) {
			this.columnNames = new ArrayList();
		}
		this.columnNames.add(columnName);
	}
	
	public boolean hasColumnNames() {
		if ( this.columnNames != null && this.columnNames.size() > 0  ) {
			return true;
		}
		return false;
	}
	
	public String getParentTableName() {
		return parentTableName;
	}
	
	public void setParentTableName(String parentTableName) {
		this.parentTableName = parentTableName;
	}
	
	
	/**
	 * Runs the checks in a fixed order, unique keys, required fields, parent records, the PROJ,
	 * TRAN, UNIT and TYPE group checks and then value types, and formats the messages in that
	 * order. Returns null when a schema is loaded and no check finds anything, and a one-line
	 * notice when no schema with entries is given.
	 */
	public static StringBuffer buildValidationReport(ReportDocument schemaDocument, BoreholeDataset boreholeDataset) {
		
		StringBuffer errorReportLocal = null;
		
		if ( schemaDocument != null && schemaDocument.hasEntries() ) {
			
			List parsingMessages = new ArrayList();
			
			List uniqueMessageList = validateUniqueKeys(schemaDocument, boreholeDataset);
			
			if ( uniqueMessageList != null ) {
				parsingMessages.addAll(uniqueMessageList);
			}
			
			// check required
			List requiredMessageList = validateRequiredFields(schemaDocument, boreholeDataset);
						
			if ( requiredMessageList != null ) {
				parsingMessages.addAll(requiredMessageList);
			}
			
			// check parents
			List parentMessageList = validateParentRecords(schemaDocument, boreholeDataset);
						
			if ( parentMessageList != null ) {
				parsingMessages.addAll(parentMessageList);
			}
			
			
			// run additional checks:
			if ( boreholeDataset != null ) {
			
			// PROJ is reported when missing or when it holds more than one row; an existing PROJ
			// with no rows passes.
			List projMessageList = null;
			
			Table projTable = boreholeDataset.getTableManager().getTable("PROJ");
			if ( projTable == null ) {
				DataFileLoader parsingMsg = DataFileLoader.create();
				parsingMsg.setFailure("Group does not exist");
				parsingMsg.setGroup("PROJ");
				parsingMsg.setDataRow("0");
				parsingMsg.setRule("13");
								
				if ( projMessageList == null ) {
					projMessageList = new ArrayList();
				}
				
				projMessageList.add(parsingMsg);
								
			} else if ( projTable.getRowCount() > 1 ) {
				DataFileLoader parsingMsg = DataFileLoader.create();
				parsingMsg.setFailure("Group contains more than one data row");
				parsingMsg.setGroup("PROJ");
				parsingMsg.setDataRow("0");
				parsingMsg.setRule("13");
								
				if ( projMessageList == null ) {
					projMessageList = new ArrayList();
				}
				
				projMessageList.add(parsingMsg);
								
			}
			
			if ( projMessageList != null ) {
				parsingMessages.addAll(projMessageList);
			}
			
			// check TRAN
			List tranMessageList = null;
			
			// TRAN follows the same rules as PROJ.
			Table tranTable = boreholeDataset.getTableManager().getTable("TRAN");
			if ( tranTable == null ) {
				DataFileLoader parsingMsg = DataFileLoader.create();
				parsingMsg.setFailure("Group does not exist");
				parsingMsg.setGroup("TRAN");
				parsingMsg.setDataRow("0");
				parsingMsg.setRule("14");
								
				if ( tranMessageList == null ) {
					tranMessageList = new ArrayList();
				}
				
				tranMessageList.add(parsingMsg);
								
			} else if ( tranTable.getRowCount() > 1 ) {
				DataFileLoader parsingMsg = DataFileLoader.create();
				parsingMsg.setFailure("Group contains more than one data row");
				parsingMsg.setGroup("TRAN");
				parsingMsg.setDataRow("0");
				parsingMsg.setRule("14");
								
				if ( tranMessageList == null ) {
					tranMessageList = new ArrayList();
				}
				
				tranMessageList.add(parsingMsg);
								
			}
			
			if ( tranMessageList != null ) {
				parsingMessages.addAll(tranMessageList);
			}
			
			// check UNIT
			List unitMessageList = null;
			
			// UNIT is checked only for presence; its row count is not examined here.
			Table unitTable = boreholeDataset.getTableManager().getTable("UNIT");
			if ( unitTable == null ) {
				DataFileLoader parsingMsg = DataFileLoader.create();
				parsingMsg.setFailure("Group does not exist");
				parsingMsg.setGroup("UNIT");
				parsingMsg.setDataRow("0");
				parsingMsg.setRule("15");
								
				if ( unitMessageList == null ) {
					unitMessageList = new ArrayList();
				}
				
				unitMessageList.add(parsingMsg);
								
			}
			
			if ( unitMessageList != null ) {
				parsingMessages.addAll(unitMessageList);
			}
			
			// check TYPE
			List typeMessageList = null;
			
			Table typeTable = boreholeDataset.getTableManager().getTable("TYPE");
			if ( typeTable == null ) {
				DataFileLoader parsingMsg = DataFileLoader.create();
				parsingMsg.setFailure("Group does not exist");
				parsingMsg.setGroup("TYPE");
				parsingMsg.setDataRow("0");
				parsingMsg.setRule("17");
								
				if ( typeMessageList == null ) {
					typeMessageList = new ArrayList();
				}
				
				typeMessageList.add(parsingMsg);
								
			} else {
				// With a TYPE table present, every column type of every schema table is checked
				// against its TYPE_TYPE values instead.
				typeMessageList = validateTableTypes(schemaDocument, boreholeDataset, typeTable);
			}
			
			if ( typeMessageList != null ) {
				parsingMessages.addAll(typeMessageList);
			}
			
			}
			
			
			// Runs even when boreholeDataset is null, in which case validateDataTypes returns null
			// and adds nothing.
			List typeCheckMessages = validateDataTypes(schemaDocument, boreholeDataset);

			if ( typeCheckMessages != null ) {
				parsingMessages.addAll(typeCheckMessages);
			}
			
			errorReportLocal = formatMessages(parsingMessages);
			
			
		} else {
			
			if ( errorReportLocal == null ) {
				errorReportLocal = new StringBuffer("");			
			}
			
			errorReportLocal.append("<--No valid schema configuration has been loaded-->\n");
			
		}
		
		return errorReportLocal;
		
	}
	
	
	
	
	/**
	 * Joins the messages' toString output, one per line; an empty list gives null, which
	 * buildValidationReport passes on as its result.
	 */
	private static StringBuffer formatMessages(List parsingMessageList) {
		
		if ( parsingMessageList.size() == 0 ) return null;
		
		StringBuffer errorReport = new StringBuffer();
		
			Iterator iterator2 = parsingMessageList.iterator();
			
			while ( iterator2.hasNext() ) {
				
				DataFileLoader parserMessage = (DataFileLoader) iterator2.next();
				
				errorReport.append(parserMessage.toString() + "\n");
				
			}
		
		return errorReport;
	}


	/**
	 * Returns null only for a null schema or dataset; otherwise a possibly empty list gathered
	 * from checkValueTypes for each schema entry whose table exists and has rows.
	 */
	public static List validateDataTypes(ReportDocument schemaDocument, BoreholeDataset boreholeDataset) {
		
		if ( schemaDocument == null || boreholeDataset == null ) return null;
		
		List typeCheckMessages = new ArrayList();
		
		Iterator iterator = schemaDocument.getEntries().values().iterator();
		
		while ( iterator.hasNext() ) {
			
			BoreholeReports entry = (BoreholeReports) iterator.next();
			
			Table dataTable = boreholeDataset.getTableManager().getTable(entry.getTableName());
			
			if ( dataTable == null ) continue;
			
			List typeErrors = null;
			
			if ( schemaDocument == null || entry == null || dataTable == null || dataTable.isTableEmpty() ) {
				typeErrors = null;
			} else {
				typeErrors = checkValueTypes(entry, dataTable, schemaDocument);
			}
			
			if ( typeErrors != null ) {
				
				typeCheckMessages.addAll(typeErrors);
			}
			
			
		}
		
		
		return typeCheckMessages;
	}
	
	

	/**
	 * Same walk as validateDataTypes, collecting duplicate-key messages from checkUniqueKeys.
	 */
	public static List validateUniqueKeys(ReportDocument schemaDocument, BoreholeDataset boreholeDataset) {
		
		if ( schemaDocument == null || boreholeDataset == null ) return null;
		
		List uniqueMessages = new ArrayList();
		
		Iterator iterator = schemaDocument.getEntries().values().iterator();
		
		while ( iterator.hasNext() ) {
			
			BoreholeReports entry = (BoreholeReports) iterator.next();
			
			Table dataTable = boreholeDataset.getTableManager().getTable(entry.getTableName());
			
			if ( dataTable == null ) continue;
			
			List uniqueErrors = null;
			
			if ( schemaDocument == null || entry == null || dataTable == null || dataTable.isTableEmpty() ) {
				uniqueErrors = null;
			} else {
				uniqueErrors = checkUniqueKeys(entry, dataTable, schemaDocument);
			}
			 
			if ( uniqueErrors != null ) {
				
				uniqueMessages.addAll(uniqueErrors);
			}
			
			
		}
		
		
		return uniqueMessages;
		
	}
	
	/**
	 * Same walk again, collecting blank required-field messages from checkRequiredValues.
	 */
	public static List validateRequiredFields(ReportDocument schemaDocument, BoreholeDataset boreholeDataset) {
		
		if ( schemaDocument == null || boreholeDataset == null ) return null;
		
		List requiredMessages = new ArrayList();
		
		Iterator iterator = schemaDocument.getEntries().values().iterator();
		
		while ( iterator.hasNext() ) {
			
			BoreholeReports entry = (BoreholeReports) iterator.next();
			
			Table dataTable = boreholeDataset.getTableManager().getTable(entry.getTableName());
			
			if ( dataTable == null ) continue;
			
			List requiredErrors = null;
			
			if ( schemaDocument == null || entry == null || dataTable == null || dataTable.isTableEmpty() ) {
				requiredErrors = null;
			} else {
				requiredErrors = checkRequiredValues(entry, dataTable, schemaDocument);
			}
			 
			if ( requiredErrors != null ) {
				
				requiredMessages.addAll(requiredErrors);
			}
			
			
		}
		
		
		return requiredMessages;
		
	}
	
	/**
	 * Same walk, collecting missing-parent messages from checkParentRecords; tables without rows
	 * are skipped here, so they are not checked for a missing parent table either.
	 */
	public static List validateParentRecords(ReportDocument schemaDocument, BoreholeDataset boreholeDataset) {
		
		if ( schemaDocument == null || boreholeDataset == null ) return null;
		
		List parentMessages = new ArrayList();
		
		Iterator iterator = schemaDocument.getEntries().values().iterator();
		
		while ( iterator.hasNext() ) {
			
			BoreholeReports entry = (BoreholeReports) iterator.next();
			
			Table dataTable = boreholeDataset.getTableManager().getTable(entry.getTableName());
			
			if ( dataTable == null ) continue;
			
			List parentErrors = new ArrayList();
			
			if ( schemaDocument == null || entry == null || dataTable == null || dataTable.isTableEmpty() ) {
				parentErrors = null;
			} else {
				parentErrors = checkParentRecords(entry, dataTable, schemaDocument, boreholeDataset);
			}
			 
			if ( parentErrors != null ) {
				
				parentMessages.addAll(parentErrors);
			}
			
			
		}
		
		
		return parentMessages;
		
	}

	
	/**
	 * Reports each row whose compound key repeats one from an earlier row, numbering data rows
	 * from 1; the first occurrence is kept, so three identical rows give two messages, for rows 2
	 * and 3. The key columns come from the schema's findPopulatedNames for the entry.
	 */
	public static List checkUniqueKeys(BoreholeReports entry, Table table, ReportDocument schemaDocument) {
		
		if ( schemaDocument == null || entry == null || table == null || table.isTableEmpty() ) return null;
		
		List uniqueErrors = new ArrayList();
		
		Set uniqueKeys = new HashSet();
		
		int index = 1;
		
		List rows = table.getData();
		Iterator iterator = rows.iterator();
		
		while ( iterator.hasNext() ) {
			
			Row row = (Row) iterator.next();
			
			String compoundKey = "";
			boolean hasKeyValue = false;
			
			if ( entry.hasColumnNames() ) {
				
				
				ArrayList keys = schemaDocument.findPopulatedNames(entry); 			

				Iterator iterator2 = keys.iterator();
				
				while( iterator2.hasNext() ) {
					
					String columnName = (String) iterator2.next();
					
					String value = row.getValue(columnName);
					compoundKey = compoundKey + "_____";
					
					if ( value != null && value.trim().length() > 0 ) {
						// Each key value is preceded by "_____", so "BH1" and "1.00" give
						// "_____BH1_____1.00". A blank value adds only its separator, so
						// ("BH1", "", "A") and ("BH1", "A", "") give different keys. Rows with
						// every key blank are not checked.
						compoundKey = compoundKey + value.trim();
						hasKeyValue = true;
					} 
					
				}
				
				if ( hasKeyValue ) {
					
					if ( uniqueKeys.contains(compoundKey) ) {
						
						DataFileLoader uniqueMsg = DataFileLoader.create();
						uniqueMsg.setFailure("Non-Unique Compound Key");
						uniqueMsg.setGroup(entry.getTableName());
						uniqueMsg.setDataRow(String.valueOf(index));
						uniqueMsg.setRule("10a");
						
						uniqueErrors.add(uniqueMsg);
						
					} else {
						uniqueKeys.add(compoundKey);
					}
					
				
				}
				
			} 

			
			// The row number advances for every row, including rows skipped for having no key
			// value, so numbers follow the table's row positions.
			index++;
			
		}
		
		
		
		return uniqueErrors;
	}
	
	
	/**
	 * For each row, every section returned by getSectionsFor for this entry must have a non-blank
	 * value; each blank field gives its own message, so two blank fields in one row give two
	 * messages with the same row number.
	 */
	public static List checkRequiredValues(BoreholeReports entry, Table table, ReportDocument schemaDocument) {
		
		if ( schemaDocument == null || entry == null || table == null || table.isTableEmpty() ) return null;
		
		ArrayList requiredErrors = null; 
		
		List columns = schemaDocument.getSectionsFor(entry);
		
		if(columns == null) {
			return null;
		} else {
			requiredErrors = new ArrayList();
		}
		
		
		int index = 1;
		
		List rows = table.getData();
		Iterator iterator = rows.iterator();
		
		while ( iterator.hasNext() ) {
			
			Row row = (Row) iterator.next();
		
			
			Iterator iterator2 = columns.iterator();

			while ( iterator2.hasNext() ) {
				
				LogSvgRenderer requiredSection = (LogSvgRenderer) iterator2.next();

				String value = row.getValue(requiredSection.getName());
			
				if ( value == null || value.trim().length() <= 0 ) {
				
					DataFileLoader requiredMsg = DataFileLoader.create();			
					requiredMsg.setFailure("Missing REQUIRED value for field " + requiredSection.getName() );
					requiredMsg.setGroup(entry.getTableName());
					requiredMsg.setDataRow(String.valueOf(index));
					requiredMsg.setRule("10b");
					
					requiredErrors.add(requiredMsg);
						
				} 

				
			}
			
			index++;
			
		}
		
		return requiredErrors;
	}
	
	/**
	 * Checks that every row has a row in the parent table agreeing on all the parent's key
	 * columns. A parent name that is set but cannot be resolved to a table, including an empty
	 * name, yields one message with row N/A; a null parent name means no check and a null result.
	 */
	private static List checkParentRecords(BoreholeReports entry, Table table, ReportDocument schemaDocument, BoreholeDataset dataset) {
		
		if ( schemaDocument == null || entry == null || table == null || table.isTableEmpty() ) return null;
		
		List parentErrors = null;
		
		List columns = schemaDocument.getSectionsFor(entry);
		
		if(columns == null) {
			return null;
		} else {
			parentErrors = new ArrayList();
		}
		
		Table parentTable = null;
		int index = 0;

		String parentTableName = entry.getParentTableName();
		
		BoreholeReports parentEntry = null;
		
		if ( parentTableName != null && parentTableName.length() > 0 ) {
			parentEntry = schemaDocument.getEntry(parentTableName);	
			if ( parentEntry != null ) {
				
				parentTable = dataset.getTableManager().getTable(parentEntry.getTableName());
				
			} 
		} 
		
		if ( parentTable == null ) {
					
				if ( entry.getParentTableName() != null ) {
	
					DataFileLoader parentMsg = DataFileLoader.create();			
					parentMsg.setFailure("Parent record does not exist");
					parentMsg.setGroup(entry.getTableName());
					parentMsg.setDataRow("N/A");
					parentMsg.setRule("10c");
					
					parentErrors.add(parentMsg);
					
					return parentErrors;
					
				} else {
					return null;
				}
		}
		
		
		List rows = table.getData();
		Iterator iterator = rows.iterator();
		
		while ( iterator.hasNext() ) {
			
			Row row = (Row) iterator.next();
		
			// Incremented before use, so row numbers start at 1 like the other checks.
			index++;
			boolean parentValueMatchFound = false;
			
			// check parent record exists
			if ( parentTable != null && parentTable.getRowCount() > 0 ) {
				
				List rows2 = parentTable.getData();
				Iterator iterator2 = rows2.iterator();
				
				while ( iterator2.hasNext() ) {
					
					Row row2 = (Row) iterator2.next();
					
					// Key columns come from the parent table's populated names, so the child is
					// matched on the parent's key, not on its own.
					ArrayList keys = schemaDocument.getPopulatedNames(parentTable.getName());
					
					boolean rowMatch = false;
					
					Iterator iterator3 = keys.iterator();
					
					while( iterator3.hasNext() ) {
						
						String columnName = (String) iterator3.next();
						
						String columnName2 = columnName;
						
						// A key column counts as agreeing when either row lacks a value, so only
						// two non-null, unequal values rule a parent row out. With no key columns
						// at all, rowMatch stays false and every row is reported.
						if ( columnName2 != null && row2 != null && row != null && row2.getValue(columnName2) != null && 
								row.getValue(columnName2) != null	&&
								!row2.getValue(columnName2).equals(row.getValue(columnName2))) {
							rowMatch = false;
							break;
						}
						
						rowMatch = true;

					}
																				
					if ( rowMatch ) {
						parentValueMatchFound = true;
						break;
					}

				}
						
			}
	
			// An empty parent table leaves the flag false, so every row of the child is reported.
			if ( !parentValueMatchFound ) {
				
				DataFileLoader parentMsg = DataFileLoader.create();			
				parentMsg.setFailure("Parent record does not exist"); 
				parentMsg.setGroup(entry.getTableName());
				parentMsg.setDataRow(String.valueOf(index));
				parentMsg.setRule("10c");
				
				parentErrors.add(parentMsg);
			
			}
			
			
		}
		
		return parentErrors;
	}
	
	
	/**
	 * Checks column type codes for every schema table present in the dataset, including tables
	 * without rows, against the TYPE table's rows.
	 */
	private static List validateTableTypes(ReportDocument schemaDocument, BoreholeDataset dataset, Table typeTable) {
		
		if ( schemaDocument == null || dataset == null ) return null;
		
		List typeMessages = new ArrayList();
		
		Iterator iterator = schemaDocument.getEntries().values().iterator();
		
		while ( iterator.hasNext() ) {
			
			BoreholeReports entry = (BoreholeReports) iterator.next();
			
			Table dataTable = dataset.getTableManager().getTable(entry.getTableName());
			
			if ( dataTable == null ) continue;
			
			List uniqueErrors = null;
			
			uniqueErrors = validateColumnTypes(dataTable, schemaDocument, typeTable);
			
			if ( uniqueErrors != null ) {
				
				typeMessages.addAll(uniqueErrors);
			}
			
			
		}
		
		
		return typeMessages;
	}
	
	
	/**
	 * Each column's type code is checked separately, so one table can contribute a message per
	 * column.
	 */
	private static List validateColumnTypes(Table table, ReportDocument schemaDocument, Table typeTable) {
		
		if ( schemaDocument == null || table == null ) return null;
		
		List typeMessages = new ArrayList();
		
		if ( table.getColumnCount() == 0 ) return null;
		
		List columns = table.getColumns();
		
		Iterator iterator = columns.iterator();
		
		while ( iterator.hasNext() ) {
			
			Column column = (Column) iterator.next();
			
			String type = column.getType();
			
			List typeMessages2 = validateTypeCode(type, typeTable, table.getName());
			if ( typeMessages2 != null ) {
				
				typeMessages.addAll(typeMessages2);
				
			}
		
		}
		
		
		return typeMessages;
		
	}

	/**
	 * Blank or null codes are skipped. A code must equal a TYPE_TYPE value exactly, case included;
	 * if TYPE has no rows, each checked column adds its own TYPE group is empty message, so 12
	 * typed columns give 12 identical messages.
	 */
	private static List validateTypeCode(String typeCode, Table typeTable, String tableName) {
	
		if ( typeTable == null || typeCode == null || typeCode.length() == 0 ) return null;
	
		List typeMessages = new ArrayList();
		
		if ( typeTable.getRowCount() > 0 ) {
			
				boolean hasTypeMatch = false;
				
				List rows = typeTable.getData();
				Iterator iterator = rows.iterator();
				
				while ( iterator.hasNext() ) {
					
					Row row = (Row) iterator.next();
					
					String type2 = row.getValue("TYPE_TYPE");
					
					if ( row.getValue("TYPE_TYPE").equals(typeCode) ) {
						hasTypeMatch = true;
						break;
					}
					
					
				}
				
				if ( !hasTypeMatch ) {
					
					DataFileLoader typeMsg = DataFileLoader.create();
					typeMsg.setFailure("Invalid type [" + typeCode + "] found");
					typeMsg.setGroup(tableName);
					typeMsg.setDataRow("N/A");
					typeMsg.setRule("17");
					
					typeMessages.add(typeMsg);
					
				}
				

				
		} else {
			DataFileLoader typeMsg = DataFileLoader.create();
			typeMsg.setFailure("TYPE group is empty");
			typeMsg.setGroup("TYPE");
			typeMsg.setDataRow("0");
			typeMsg.setRule("17");
			
			typeMessages.add(typeMsg);
			
		}
		

		
		return typeMessages;
	}
	
	
	/**
	 * For each schema column present in the table, validates every row's value with isValueValid,
	 * using the section's unit as the type code and its description as the date unit. Row numbers
	 * restart at 1 for each column, and columns whose type code is null are skipped, which keeps
	 * null codes out of isValueValid's switch.
	 */
	public static List checkValueTypes(BoreholeReports entry, Table table, ReportDocument schemaDocument) {
		
		if ( schemaDocument == null || entry == null || table == null || table.isTableEmpty() ) return null;
		
		List typeErrors = new ArrayList();
		
		if ( entry.hasColumnNames() ) {
			
			List columnNames = entry.getColumnNames();
			
			Iterator columnNameIterator = columnNames.iterator();
			
			while ( columnNameIterator.hasNext() ) {
				
				String columnName = (String) columnNameIterator.next();
				
				LogSvgRenderer schemaColumn = schemaDocument.getSection(columnName);
				
				String typeCode = schemaColumn.getUnit();
				
				String dateUnit = schemaColumn.getDescription();
				
				if ( typeCode == null ) continue;
				
				Column column = table.getColumnByName(columnName);
				
				if ( column == null ) {					
					continue;
				}
				
				int index = 1;
				
				List rows = table.getData();
				Iterator iterator = rows.iterator();
				
				while ( iterator.hasNext() ) {
					
					Row row = (Row) iterator.next();
					if ( row == null ) continue;
				
					String value = row.getValue(column.getName());
					
					if ( !isValueValid(value, typeCode, dateUnit) ) {
					
						DataFileLoader typeMessage = DataFileLoader.create();
						typeMessage.setFailure("Invalid data for [FIELD = " + column.getName() + "] [VALUE = " + value + "] [TYPE = " + typeCode +
								"] [UNIT = " + dateUnit +  "]");
						typeMessage.setGroup(entry.getTableName());
						typeMessage.setDataRow(String.valueOf(index));
						typeMessage.setRule("8");
						
						typeErrors.add(typeMessage);
						
					} 
					
					index++;
					
				}
				
			}
			
			return typeErrors;
			
		} 
		
		return typeErrors;
		
	}


	/**
	 * Empty values and the text "null" are valid, so only populated values
	 * are judged here. Type codes with no case below are always accepted, as are DT units other
	 * than the three listed.
	 */
	public static boolean isValueValid(String value, String typeCode, String dateUnit) {
		
		
		if ( value == null || value.trim().length() <= 0 ) return true;

		if ( value.equalsIgnoreCase("null") ) return true;
		
		// Switching on a null type code would throw, which is why checkValueTypes skips null codes
		// first.
		switch ( typeCode ) {
			
			// hasDecimalPlaces requires exactly the stated number of digits after the point, so
			// for 1DP "12.3" passes while "12.30" and "12" fail.
			case "1DP" : if ( hasDecimalPlaces(value, 1) ) {
					
				return true;
			} 
			return false;
			
			case "2DP" : if ( hasDecimalPlaces(value, 2) ) {
				
				return true;
				
			}
			
			return false;
			
			case "3DP" : if ( hasDecimalPlaces(value, 3) ) {
				
				return true;
				
			}
		
			return false;
			
			
			case "DMS" : 
				
				return true;
		
			
			// Any char above 0x7F fails, so a value containing a degree sign is rejected for X and
			// XN.
			case "XN" : case "X" : 
				
				// only 7-bit ASCII characters are allowed
				
				for (int i = 0; i < value.length(); ++i) 
		        {
		            char c = value.charAt(i);
		            if (c > 0x7F) return false;
		        }
		        return true;
				
		        
			case "T" :
				
				try {
					 
				    // ISO_TIME needs hours and minutes separated by a colon and accepts optional
				    // seconds, fractions and an offset, so "14:30" and "14:30:05" pass while
				    // "1430" fails.
				    LocalTime.parse(value, DateTimeFormatter.ISO_TIME);
				} catch (DateTimeParseException ex) {
				    return false;
				}
				
				return true;
				
				
			case "DT" :
				
				DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyy-MM-dd");
				
				try {
					
					// Both hour-minute units use LocalDateTime.parse with its ISO format, in which
					// seconds are optional, so either unit accepts values with or without seconds.
					// A dateUnit matching none of the three strings accepts the value without
					// parsing it.
					if ( dateUnit.equals("yyyy-mm-ddThh:mm") ) {
						LocalDateTime.parse(value);
					} else if ( dateUnit.equals("yyyy-mm-ddThh:mm:ss") ) {
						LocalDateTime.parse(value);
					} else if ( dateUnit.equals("yyyy-MM-dd") ) {
						LocalDate date = LocalDate.parse(value, dtf);
					}
					
					
				} catch (DateTimeParseException ex) {
				    return false;
				}

				return true;
		
			case "YN" :
				
				// Only upper-case Y and N are accepted, so "y" fails.
				if ( value.equals("Y") || value.equals("N") ) {
					return true;
				} else {
					return false;
				}
				
				
			case "0DP" :
				
				try {
					   // Integer.parseInt accepts a leading sign, so "+5" passes, and rejects
					   // "5.0" and values outside the int range.
					   int i = Integer.parseInt(value);
					} catch (NumberFormatException nfe) {
					   return false;
					}
				
				return true;
			
				
		}
		
		return true;
		
	}


	/**
	 * Trims the value, requires it to parse as a double and then counts the characters after the
	 * first point. Examples: ("1.50", 2) is true, ("1.5", 2) and ("1.", 1) are false, and ("1e3",
	 * 0) is true because it has no point. A negative expected count is treated as 0.
	 */
	public static boolean hasDecimalPlaces(String value, int expectedDPs) {
		
		if ( value == null ) return false;
		
		String mValue = value.trim();
	
		int dpCount = expectedDPs;
		
		if ( expectedDPs < 0 ) dpCount = 0;
		
		try {
			// Double.parseDouble also accepts text such as NaN and Infinity, and with a count of 0
			// they pass because they contain no point.
			double dec = Double.parseDouble(mValue);
			
			if ( dpCount == 0 ) {
				
				if ( mValue.contains(".") ) return false;
				
				return true;
				
			}
			
				if ( mValue.endsWith(".") ) return false;
			
				if ( !mValue.contains(".") ) return false;
					
				String decPlaces = mValue.substring(mValue.indexOf(".") + 1);
				
				if ( decPlaces.length() == dpCount ) {
					return true;
				}
				
				return false;
				
		} catch (NumberFormatException nfe) {
			return false;
			}
		
	}
	
	/**
	 * Rounds to decimalPlaces significant digits through MathContext, then asks for enough
	 * fraction digits that integer and fraction digits of the input reach decimalPlaces. Traces:
	 * ("12.345", 3) rounds to 12.3 with 3 - 5 + 3 = 1 fraction digit, giving "12.3"; ("9.99", 2)
	 * rounds to 10 with 2 - 3 + 2 = 1, giving "10.0"; ("12345", 2) gives 12000 once grouping
	 * commas are removed. decimalPlaces 0 means unlimited precision, keeping the value as given.
	 * Text that is not a number comes back unchanged.
	 */
	public static String formatToDecimals(String value, int decimalPlaces) {

		try {
			Double number = Double.valueOf(value);

			// no formatting required for zeros
			if(number.doubleValue() == 0d) {
				// Zero skips the rounding and gets decimalPlaces minus one zeros after the point,
				// so 3 gives "0.00" and 2 gives "0.0", while 0 or 1 give "0".
				String zeroResult = "0";
				if(decimalPlaces > 1) {
					zeroResult += ".";
					for(int i = 1; i < decimalPlaces; i++) {
						zeroResult += "0";
					}
					return zeroResult;
				}
				return zeroResult;
			}

			BigDecimal d = new BigDecimal(value);

			BigDecimal rounded = d.round(new MathContext(decimalPlaces));

			DecimalFormat format = new DecimalFormat();

			// the default is 3 it seems
			format.setMaximumFractionDigits(Integer.MAX_VALUE);

			int minDecimalPlaces = Math.max(0, decimalPlaces - d.precision() + d.scale());
			format.setMinimumFractionDigits(minDecimalPlaces);

			String result = format.format(rounded);

			// rm commas
			if(result.contains(",")) {
				result = result.replaceAll(",", "");
			}

			return result;
		}
		catch(NumberFormatException e) {
			return value;
		}
	}
	
	
	
	public static ImageExporter getReportWindow() {
		return reportWindow;
	}
	
	public static void setReportWindow(ImageExporter reportWindow) {
		BoreholeReports.reportWindow = reportWindow;
	}


	
		/**
		 * Returns drawing units per depth unit for a page whose depth span is the given factor: 10
		 * gives 75.59 and 20 gives 37.795. Callers pass the page height, so a full page spans
		 * 755.9 units, which the 3.7795 divisor turns into 200, whatever depth range the page
		 * covers.
		 */
		public static double computeScale(double verticalScaleFactor) {
			
			return 75.59 * (10d / verticalScaleFactor);
		}
	
		
		/**
		 * Writes the description column of one page as SVG: the heading, each interval's visible
		 * text lines, a baseline under each interval whose base falls on the page, end-of-hole
		 * text after the last interval and a continuation note. Text lines are hidden and entries
		 * flagged as they are written, so a later page call resumes where this one ran out of
		 * room; pages must be built in order with the same builder.
		 */
		public static StringBuffer buildDescriptionSvg(BoreholeIntervalBuilder descriptionIntervalBuilder, double xPathStartCoordinate, double yPathStartCoordinate, double colWidth, double totalPageHeight, int currentPage, int totalPageCount, Borehole borehole, boolean hasDrillersDescription) {
			
			double yPos = currentPage * totalPageHeight;
			
			double yPosStart = (yPos  - totalPageHeight);

			
			String fontStyle = "style=\"font-style:normal;font-variant:normal;font-weight:normal;font-stretch:normal;font-size:2.11667px;font-family:Arial, sans-serif;\"";
			String itallicStyle = "style=\"font-style:italic;font-variant:normal;font-weight:normal;font-stretch:normal;font-size:2.11667px;font-family:Arial, sans-serif;\"";
			
			StringBuffer svgBlob = new StringBuffer();
			
			String descriptionHeadingSvg = "<text style=\"font-style:normal;font-variant:normal;font-weight:normal;font-stretch:normal;font-size:2.11667px;font-family:Arial, sans-serif;fill:#000000;fill-opacity:1;stroke:none\" x=\"150.0\" y=\"52.5\" id=\"description_label\">Description</text>";
			if ( hasDrillersDescription ) {
				descriptionHeadingSvg = "<text style=\"font-style:normal;font-variant:normal;font-weight:normal;font-stretch:normal;font-size:2.11667px;font-family:Arial, sans-serif;fill:#000000;fill-opacity:1;stroke:none\" x=\"145.0\" y=\"52.5\" id=\"description_label\">Driller's Description</text>";
			}
			svgBlob.append(descriptionHeadingSvg + BoreholeReportWriter.LINE_SEPARATOR);

			// text is indented from the column edge, baselines start at the edge
			double xTextCoordinate = (xPathStartCoordinate + 5d) / 3.7795d;
			// The x and y start values and the column width arrive in pixel-scale units and are
			// divided by 3.7795 once here, while depths are scaled with computeScale and divided
			// at each use.
			double xLineCoordinate = xPathStartCoordinate / 3.7795d;
			
			yPathStartCoordinate = yPathStartCoordinate / 3.7795d;
			colWidth = colWidth / 3.7795d;
			
			double lineYBaseStart = yPathStartCoordinate;
			// Following the computeScale figures, lineYBaseEnd sits 200 units below the column
			// top; text that would pass it stops the page.
			double lineYBaseEnd = yPathStartCoordinate + (((totalPageHeight * computeScale(totalPageHeight))) / 3.7795d);
			
			double minSep = BoreholeReportWriter.relativeLineHeight(); 

			if ( descriptionIntervalBuilder != null && descriptionIntervalBuilder.hasIntervals() ) {
				
				// flag whether we have filled the page with text
				boolean exitAll = false;
				
				double lineYPos = lineYBaseStart + minSep;
				
				List descriptionList = descriptionIntervalBuilder.getIntervals();
				Iterator it = descriptionList.iterator();
				
				while ( it.hasNext() ) {
					
					IntervalEntry entry = (IntervalEntry) it.next();
					if ( entry.getInterval() == null ) continue;
				
					// Intervals are walked in builder order and the loop stops at the first whose
					// top is at or below the page bottom, so the builder's list must be sorted by
					// top.
					if ( entry.getInterval().getTop()  >= yPos ) {
						break;
					}

					// An entry that has a label, reports isBlank and is not yet flagged gets the
					// text As previous page.; if its base is not on this page the rest of its
					// handling is skipped.
					if ( !entry.isLabelMissing() && entry.isBlank() && !entry.isFlagged() ) {
						
						svgBlob.append("<text " + fontStyle + " x=\"" + xTextCoordinate + "\" y =\"" + lineYPos + "\">" + "As previous page." + "</text>" + BoreholeReportWriter.LINE_SEPARATOR);
						
						if ( entry.getInterval().getBase() <= yPosStart || entry.getInterval().getBase() > yPos ) continue;
						
						double base = entry.getInterval().getBase();
						
						// The baseline goes half a line above the next text position. When the
						// base's true scaled depth lies lower, the line is drawn straight at that
						// depth; otherwise it becomes a bracket whose ends rise from 1 unit inside
						// each edge up to the true depth, or to the column top when no scaled
						// depth was found, so the line still points at the depth it marks.
						double lineYPosCorrected = lineYPos - (minSep / 2d); 
						double lineYPosScaled = -1d; 
						boolean drawScaledBaseline = false;
						
						// check whether the line y position has to be adjusted
						if ( base > yPosStart  && base <= yPos ) {

							double scaledY = yPathStartCoordinate + ((base - yPosStart ) * computeScale(totalPageHeight) / 3.7795d);
							lineYPosScaled = scaledY;
							
							if ( scaledY > lineYPosCorrected ) {
								lineYPosCorrected = scaledY;
								drawScaledBaseline = true;
							}

						}
						
						String svgBaseline = "M" + xLineCoordinate + " " + lineYPosCorrected + " L" + (xLineCoordinate + colWidth) + " " + lineYPosCorrected;
						
						if ( !drawScaledBaseline ) {
							double startingLineY = yPathStartCoordinate;
							if ( lineYPosScaled > -1d ) {
								startingLineY = lineYPosScaled;
							}
							svgBaseline = "M" + xLineCoordinate + " " + startingLineY + " L" + (xLineCoordinate + 1d) + " " + lineYPosCorrected + " L" 
									+ (xLineCoordinate + colWidth - 1d) + " " + lineYPosCorrected + " L" + (xLineCoordinate + colWidth) + " " + startingLineY;
						}
						
						svgBlob.append("<path" + BoreholeReportWriter.LINE_SEPARATOR);
						svgBlob.append("style=\"opacity:1;fill:none;stroke:#000000;stroke-width:0.132;stroke-opacity:1\"" + BoreholeReportWriter.LINE_SEPARATOR);
						svgBlob.append("d=\"" + svgBaseline + "\"" + BoreholeReportWriter.LINE_SEPARATOR);
						svgBlob.append("id=\"intervaldescbaseline\" />" + BoreholeReportWriter.LINE_SEPARATOR);

						// check whether this is last record
						if ( entry == descriptionIntervalBuilder.getIntervals().get((descriptionIntervalBuilder.getIntervals().size()- 1)) ) {
							
							String endOfBorehole = "Borehole";
							
							if ( isTrialPit(borehole) ) {
								endOfBorehole = "Trial Pit";
							}
							
							String endOfBoreholeDescription = "End of " + endOfBorehole + " at " + String.format("%.2f", base) + "m";

							String locaTerm = borehole.getAuxiliaryAttributes().getAttributeValue("LOCA_TERM").trim();
							
							if ( locaTerm.length() > 0 ) {
								endOfBoreholeDescription = endOfBoreholeDescription + " (" + locaTerm + ")";
							}
							
							// check that the text will fit on one line
							double strWidth = BoreholeReportWriter.textWidthMm(endOfBoreholeDescription, 6);
																
							String secondLine = "";
							if ( strWidth > colWidth ) {
								String[] words = endOfBoreholeDescription.split(" ");
								endOfBoreholeDescription= "";										

								for ( String word : words ) {

									double mStrWidth = BoreholeReportWriter.textWidthMm(endOfBoreholeDescription + " " + word, 6);

									if ( mStrWidth < colWidth ) {
										endOfBoreholeDescription = endOfBoreholeDescription + word + " ";
									} else {
										secondLine = secondLine + word + " ";
									}
								}

							}	

							// Both end-of-hole lines are centred in the column from their measured
							// width.
							double startX = (xLineCoordinate + ((colWidth) / 2d)) - (BoreholeReportWriter.textWidthMm(endOfBoreholeDescription, 6) / 2);

							svgBlob.append("<text " + itallicStyle + " x=\"" + startX + "\" y =\"" + (lineYPosCorrected + minSep) + "\">" + BoreholeReportWriter.escapeXml(endOfBoreholeDescription) + "</text>" + BoreholeReportWriter.LINE_SEPARATOR);
							
							if ( secondLine != null && secondLine.trim().length() > 0) {
								
								startX = (xLineCoordinate + ((colWidth) / 2d)) - (BoreholeReportWriter.textWidthMm(secondLine, 6) / 2);
								svgBlob.append("<text " + itallicStyle + " x=\"" + startX + "\" y =\"" + (lineYPosCorrected + minSep + minSep) + "\">" + BoreholeReportWriter.escapeXml(secondLine) + "</text>" + BoreholeReportWriter.LINE_SEPARATOR);
								
							}
							
						}
						
						// Flagging stops the final baseline block below, and later pages, from
						// drawing this entry's base again.
						entry.markFlagged(true);	

					}
						
					
					if ( entry.isVisible() ) {
						
						// A visible entry's text starts one line below its scaled top, unless
						// earlier text already reaches past that point, in which case it starts
						// half a line below the previous text.
						double mLineYPos = yPathStartCoordinate + ((entry.getInterval().getTop() - yPosStart ) * computeScale(totalPageHeight) / 3.7795d) + minSep;
						
						if ( (lineYPos + (minSep / 2d)) <= mLineYPos  ) {
							lineYPos = mLineYPos;
						} else {
							lineYPos = lineYPos + (minSep / 2d);
						}
						
						entry.hide(false);						
						
					}
					
					List descriptionText = entry.getVisibleTexts();
					Iterator descriptionTextIterator = descriptionText.iterator();
					
					while ( descriptionTextIterator.hasNext() ) {
						LabelText text = (LabelText) descriptionTextIterator.next();
						
						if ( text.isAllHidden() ) continue;
						
						// Text with a note is moved down to the position given by its getWidth
						// value, scaled like an interval top, unless the text is already lower.
						if ( entry.hasNote(text) ) {
							
							double mLineYPos = yPathStartCoordinate + ((text.getWidth() - yPosStart ) * computeScale(totalPageHeight) / 3.7795d) + minSep;
							
							if ( lineYPos <= mLineYPos  ) {
								lineYPos = mLineYPos;
							} else {
								lineYPos = lineYPos + (minSep / 2d);
							}
							
						}
						
						List textLines = text.getLines();
						Iterator textIterator = textLines.iterator();
						
						while ( textIterator.hasNext() ) {
							
							TextLine textLine = (TextLine) textIterator.next();
							
							if ( textLine.isHidden() ) continue;
							
							double lineYPosCheck = lineYPos + minSep;
							
							// A line whose following baseline would pass the page bottom ends the
							// whole page; it and the lines after it stay unhidden, so the next
							// page prints them.
							if ( lineYPosCheck > lineYBaseEnd ) {
								exitAll = true;
								break;
							}
							
							String strText = textLine.getText();
							strText = BoreholeReportWriter.escapeXml(strText);
								
							svgBlob.append("<text " + fontStyle + " x=\"" + xTextCoordinate + "\" y =\"" + lineYPos + "\">" + strText + "</text>" + BoreholeReportWriter.LINE_SEPARATOR);
							
							// Hiding the written line is what keeps the next page call from
							// printing it again.
							textLine.setHidden(true);
							
							lineYPos = lineYPos + minSep;
							
						}
						
						if ( exitAll ) break;
						
						
					}
				
					if ( exitAll ) break;
					
					
					// An unflagged blank entry whose base is on or above the page bottom gets its
					// baseline here, placed as in the block above; the last interval's line is
					// dashed.
					if ( !entry.isFlagged() && entry.isBlank() && entry.getInterval().getBase()  <= yPos ) {
						
						double base = entry.getInterval().getBase();
						
						double lineYPosAdjusted = lineYPos - (minSep / 2d);
						double lineYPosScaled = -1d;
						boolean drawScaledBaseline = false;

						if ( base > yPosStart  && base <= yPos ) {

							double scaledY = yPathStartCoordinate + ((base - yPosStart ) * computeScale(totalPageHeight) / 3.7795d); 
							lineYPosScaled = scaledY;
							
							if ( scaledY > lineYPosAdjusted ) {
								lineYPosAdjusted = scaledY;
								drawScaledBaseline = true;
							}

						}
							
						String svgBaseline = "M" + xLineCoordinate + " " + lineYPosAdjusted + " L" + (xLineCoordinate + colWidth) + " " + lineYPosAdjusted;
						
						if ( !drawScaledBaseline ) {
							double startingLineY = yPathStartCoordinate;
							if ( lineYPosScaled > -1d ) {
								startingLineY = lineYPosScaled;
							}
							svgBaseline = "M" + xLineCoordinate + " " + startingLineY + " L" + (xLineCoordinate + 1d) + " " + lineYPosAdjusted + " L" 
									+ (xLineCoordinate + colWidth - 1d) + " " + lineYPosAdjusted + " L" + (xLineCoordinate + colWidth) + " " + startingLineY;
						}

						String dashStyle = "";
						// check whether this is last record
						if ( entry == descriptionIntervalBuilder.getIntervals().get((descriptionIntervalBuilder.getIntervals().size()- 1)) ) {
							
							dashStyle = ";stroke-dasharray:1,0.5";
							
						}
						
						svgBlob.append("<path" + BoreholeReportWriter.LINE_SEPARATOR);
						svgBlob.append("style=\"opacity:1;fill:none;stroke:#000000;stroke-width:0.132;stroke-opacity:1" + dashStyle + "\"" + BoreholeReportWriter.LINE_SEPARATOR);
						svgBlob.append("d=\"" + svgBaseline + "\"" + BoreholeReportWriter.LINE_SEPARATOR);
						svgBlob.append("id=\"intervaldescbaseline\" />" + BoreholeReportWriter.LINE_SEPARATOR);

						// check whether this is last record
						if ( entry == descriptionIntervalBuilder.getIntervals().get((descriptionIntervalBuilder.getIntervals().size()- 1)) ) {
							
							String endOfBorehole = "Borehole";
							
							if ( isTrialPit(borehole) ) {
								endOfBorehole = "Trial Pit";
							}
							
							String endOfBoreholeDescription = "End of " + endOfBorehole + " at " + String.format("%.2f", base) + "m";

							String locaTerm = borehole.getAuxiliaryAttributes().getAttributeValue("LOCA_TERM").trim();
							
							if ( locaTerm.length() > 0 ) {
								endOfBoreholeDescription = endOfBoreholeDescription + " (" + locaTerm + ")";
							}
							
							// check that the text will fit on one line
							double strWidth = BoreholeReportWriter.textWidthMm(endOfBoreholeDescription, 6);
							
							String secondLine = "";
							if ( strWidth > colWidth ) {
								String[] words = endOfBoreholeDescription.split(" ");
								endOfBoreholeDescription= "";										

								for ( String word : words ) {

									double mStrWidth = BoreholeReportWriter.textWidthMm(endOfBoreholeDescription + " " + word, 6);

									if ( mStrWidth < colWidth ) {
										endOfBoreholeDescription = endOfBoreholeDescription + word + " ";
									} else {
										secondLine = secondLine + word + " ";
									}
								}

							}
							
							double startX = (xLineCoordinate + ((colWidth) / 2d)) - (BoreholeReportWriter.textWidthMm(endOfBoreholeDescription, 6) / 2);

							svgBlob.append("<text " + itallicStyle + " x=\"" + startX + "\" y =\"" + (lineYPosAdjusted + minSep) + "\">" + BoreholeReportWriter.escapeXml(endOfBoreholeDescription) + "</text>" + BoreholeReportWriter.LINE_SEPARATOR);
							
							if ( secondLine != null && secondLine.trim().length() > 0) {
								
								startX = (xLineCoordinate + ((colWidth) / 2d)) - (BoreholeReportWriter.textWidthMm(secondLine, 6) / 2);
								svgBlob.append("<text " + itallicStyle + " x=\"" + startX + "\" y =\"" + (lineYPosAdjusted + minSep + minSep) + "\">" + BoreholeReportWriter.escapeXml(secondLine) + "</text>" + BoreholeReportWriter.LINE_SEPARATOR);
								
							}
							
						}
						
						entry.markFlagged(true);	
							
					}
					
					
				} // end of interval iterator loop
		
				// Every page before the last ends with a dashed line at the page bottom and a
				// centred Continued on next page note one line below it.
				if ( currentPage < totalPageCount ) {
					
					String svgBaseline = "M" + xLineCoordinate + " " + lineYBaseEnd + " L" + (xLineCoordinate + colWidth) + " " + lineYBaseEnd;
					
					svgBlob.append("<path" + BoreholeReportWriter.LINE_SEPARATOR);
					svgBlob.append("style=\"opacity:1;fill:none;stroke:#000000;stroke-width:0.132;stroke-opacity:1;stroke-dasharray:1,0.5\"" + BoreholeReportWriter.LINE_SEPARATOR);
					svgBlob.append("d=\"" + svgBaseline + "\"" + BoreholeReportWriter.LINE_SEPARATOR);
					svgBlob.append("id=\"intervaldescbaseline\" />" + BoreholeReportWriter.LINE_SEPARATOR);
					
					String strText = "Continued on next page";
					double startX = (xLineCoordinate + (colWidth / 2d)) - (BoreholeReportWriter.textWidthMm(strText, 6) / 2);

					svgBlob.append("<text " + itallicStyle + " x=\"" + startX + "\" y =\"" + (lineYBaseEnd + minSep) + "\">" + strText + "</text>" + BoreholeReportWriter.LINE_SEPARATOR);
					
				}
				
			} 
			
			return svgBlob;
			
		}

		
		/**
		 * Writes the depth labels of one page for an interval log's markers; other log kinds, or a
		 * log without markers, give an empty buffer. labelMode 1 prints the base depth with the
		 * thickness in brackets, 2 prints groundLevel minus the base, so 25.00 and 3.40 give
		 * 21.60, and any other mode prints the thickness alone.
		 */
		public static StringBuffer buildDepthLabelsSvg(int labelMode, BoreholeLog log, double xPathStartCoordinate, double yPathStartCoordinate, double colWidth, double groundLevel, double totalPageHeight, int currentPage) {
			
			double yPos = currentPage * totalPageHeight;
			double yPosStart = yPos - totalPageHeight;
			
			StringBuffer svgBlob = new StringBuffer();
			
			double halfLineHeight = BoreholeReportWriter.fontHeight() / 2d;
			
			if ( log != null && log instanceof IntervalBasedBoreholeLog && log.hasMarkers() ) {
				
				String fontStyle = "style=\"font-style:normal;font-variant:normal;font-weight:normal;font-stretch:normal;font-size:1.76389px;font-family:Arial, sans-serif;\"";
				String thicknessStyle = "style=\"font-style:normal;font-variant:normal;font-weight:normal;font-stretch:normal;font-size:1.76389px;font-family:Arial, sans-serif;\"";
				
				IntervalBasedBoreholeLog intervalLog = (IntervalBasedBoreholeLog) log;
				Iterator iterator = intervalLog.getMarkers().iterator();
				
				while ( iterator.hasNext() ) {
					
					BoreholeInterval interval = (BoreholeInterval) iterator.next();
					
					// Intervals lying entirely above or below the page are skipped.
					if ( interval.getBase() <= yPosStart || interval.getTop() >= yPos ) continue;
					
					String thicknessText = null;
					String depthText;
					
					// 1 = depth with thickness, 2 = level, otherwise thickness only
					if ( labelMode == 1 ) {
						depthText = String.format("%.2f", interval.getBase());
						thicknessText = "(" + String.format("%.2f", interval.getThickness()) + ")";
					} else if ( labelMode == 2 ) {
						depthText = String.format("%.2f", groundLevel - interval.getBase());
					} else {
						depthText = String.format("%.2f", interval.getThickness());
					}
					
					double visibleBase = Math.min(interval.getBase(), yPos);
					double thicknessY = -1d;
					
					// The thickness label appears only on the page holding the interval's top and
					// is centred on the part visible there: an interval from 8.0 to 12.0 on a page
					// ending at 10.0 shows its full thickness 4.00 centred at depth 9.0.
					if ( thicknessText != null && interval.getTop() >= yPosStart && interval.getTop() < yPos ) {
						
						double startX = (xPathStartCoordinate + colWidth / 2d - Math.max(BoreholeReportWriter.textWidthPoints(thicknessText, 5), 1d) / 2d) / 3.7795d;
						
						double thickness = interval.getThickness();
						if ( interval.getTop() < yPosStart ) {
							thickness -= yPosStart - interval.getTop();
						}
						if ( interval.getBase() > yPos ) {
							thickness -= interval.getBase() - yPos;
						}
						
						thicknessY = (yPathStartCoordinate + (visibleBase - thickness / 2d - yPosStart) * computeScale(totalPageHeight) + halfLineHeight / 2d) / 3.7795d;
						
						String svgText = "<text " + thicknessStyle + " x=\"" + startX + "\" y =\"" + (thicknessY + 0.25d) + "\">" + thicknessText + "</text>";
						svgBlob.append(svgText + BoreholeReportWriter.LINE_SEPARATOR);
					}
					
					double startX = (xPathStartCoordinate + colWidth / 2d - Math.max(BoreholeReportWriter.textWidthPoints(depthText, 5), 1d) / 2d) / 3.7795d;
					double depthY = (yPathStartCoordinate + (visibleBase - yPosStart) * computeScale(totalPageHeight) + halfLineHeight) / 3.7795d - 0.25d;
					
					// keep the depth label clear of the thickness label
					if ( thicknessY > -1d && depthY - thicknessY < BoreholeReportWriter.relativeLineHeight() ) {
						depthY = thicknessY + BoreholeReportWriter.relativeLineHeight();
					}
					
					if ( labelMode == 1 ) {
						startX -= 0.2d;
					}
					
					String svgText = "<text " + fontStyle + " x=\"" + startX + "\" y =\"" + depthY + "\">" + depthText + "</text>";
					
					// The depth label is written only on the page where the base lies; a base
					// exactly on the page bottom counts as on this page.
					if ( !(interval.getBase() > yPos) ) {
						svgBlob.append(svgText + BoreholeReportWriter.LINE_SEPARATOR);
					}
				}
				
				return svgBlob;
			}
			
			return svgBlob;
		}
		
		
		/**
		 * Returns an SVG image element for the file scaled to fit a maxWidth by maxHeight box with
		 * its aspect ratio kept and centred in both directions, or an empty string when the path
		 * is empty, the file is missing or it cannot be read as an image.
		 */
		public static String buildImageSvg(double xCoordinate, double yCoordinate, double maxWidth, double maxHeight, String imagePath) {
			
			File file;
			
			if ( imagePath != null && imagePath.length() > 0 && (file = new File(imagePath)).exists() ) {
				
				try {
					
					BufferedImage image = ImageIO.read(file);
					if ( image == null ) return "";
					
					double imageWidth = image.getWidth();
					double imageHeight = image.getHeight();
					double widthMm = imageWidth / 3.7795d;
					double heightMm = imageHeight / 3.7795d;
					
					double width;
					double height;
					
					// scale to fit the box, keeping the aspect ratio
					if ( imageWidth > imageHeight ) {
						// Wider images fill the width first: 400 by 200 pixels in a 50 by 50 box
						// gives a ratio of about 2.117, width 50 and height 25, then y moves down
						// 12.5; if the height still overflows, both sides shrink to fit it.
						double ratio = widthMm / maxWidth;
						width = maxWidth;
						height = heightMm / ratio;
						if ( height > maxHeight ) {
							double shrink = height / maxHeight;
							height = maxHeight;
							width /= shrink;
						}
					} else if ( imageWidth < imageHeight ) {
						double ratio = heightMm / maxHeight;
						height = maxHeight;
						width = widthMm / ratio;
						if ( width > maxWidth ) {
							double shrink = width / maxWidth;
							width = maxWidth;
							height /= shrink;
						}
					} else {
						// A square image takes the smaller box side for both dimensions, which can
						// enlarge it.
						double min = Math.min(maxWidth, maxHeight);
						height = min;
						width = min;
					}
					
					// centre vertically
					if ( height < maxHeight ) {
						yCoordinate += (maxHeight - height) / 2d;
					}
					
					return "<image xlink:href='" + file.toURI() + "' x=" + "'" + (xCoordinate + (maxWidth / 2d - width / 2d)) + "' y=" + "'" + yCoordinate
							+ "' width=" + "'" + width + "' height=" + "'" + height + "' preserveAspectRatio=" + "'xMinYMin meet" + "' xmlns="
							+ "'http://www.w3.org/2000/svg" + "' xmlns:xlink=" + "'http://www.w3.org/1999/xlink" + "'/>";
					
				} catch (IOException e) {
					e.printStackTrace();
					return "";
				}
			}
			
			return "";
		}
		
		
		/**
		 * Inserts every page of the source PDF into the target starting at the zero-based
		 * insertIndex, keeping their order, and saves the result to outputPdfPath. insertIndex
		 * must lie from 0 to the target's page count, where the count means append. Example: a
		 * 3-page target with insertIndex 1 and a 2-page source gives T1, S1, S2, T2, T3.
		 */
		public static void insertPdfPages(String sourcePdfPath, String targetPdfPath, String outputPdfPath, int insertIndex) throws IOException {
			
			PDDocument sourceDocument = PDDocument.load(new File(sourcePdfPath));
			PDDocument targetDocument = null;
			try {
			targetDocument = PDDocument.load(new File(targetPdfPath));
			
			PDPageTree pages = sourceDocument.getPages();
			
			for ( PDPage page : pages ) {
				
				boolean appendAtEnd = false;
				// Recomputed for every page, since each insertion raises the page count; index 3
				// on a 3-page target appends after the last page, and the next index 4 again
				// equals the new count.
				if ( insertIndex == targetDocument.getNumberOfPages() ) {
					appendAtEnd = true;
				}
				
				if ( appendAtEnd ) {
					targetDocument.getPages().insertAfter(page, targetDocument.getPage(insertIndex - 1));
				} else {
					targetDocument.getPages().insertBefore(page, targetDocument.getPage(insertIndex));
				}
				
				insertIndex++;
			}
			
			targetDocument.save(outputPdfPath);
			} finally {
			// The source stays open until after the save, since the inserted pages come from it;
			// both documents are closed even when saving fails.
			sourceDocument.close();
			if ( targetDocument != null ) targetDocument.close();
			}
		}
		
		
		/**
		 * Returns the page count of an existing file whose name ends in .pdf in any case, or -1
		 * for any other path or a load failure.
		 */
		public static int getPdfPageCount(String pdfPath) {
			
			if ( pdfPath != null && new File(pdfPath).exists() && pdfPath.toUpperCase().endsWith(".PDF") ) {
				try {
					PDDocument document = PDDocument.load(new File(pdfPath));
					int numberOfPages = document.getNumberOfPages();
					document.close();
					return numberOfPages;
				} catch (IOException e) {
					e.printStackTrace();
					return -1;
				}
			}
			
			return -1;
		}
		
		
		/**
		 * Writes sample depth and label text for one page from a map of top depth to sorted sample
		 * intervals, as built by getSampleIntervals. Depths are handled in ascending order, and a
		 * label is pushed down when it would sit closer than lineHeight minus 1 to the label
		 * written before it.
		 */
		public static StringBuffer buildSampleLabelsSvg(HashMap samplesByDepth, double xPathStartCoordinate, double yPathStartCoordinate, double colWidth, double totalPageHeight, int currentPage) {
			
			double yPos = currentPage * totalPageHeight;
			double yPosStart = yPos - totalPageHeight;
			
			StringBuffer svgBlob = new StringBuffer();
			
			if ( samplesByDepth != null ) {
				
				String fontStyle = "style=\"font-style:normal;font-variant:normal;font-weight:normal;font-stretch:normal;font-size:1.76389px;font-family:Arial, sans-serif, sans-serif;\"";
				
				double lineHeight = BoreholeReportWriter.fontHeight();
				double halfLineHeight = lineHeight / 2d;
				double lastLineY = -1d;
				
				List depths = new ArrayList();
				depths.addAll(samplesByDepth.keySet());
				Collections.sort(depths);
				
				Iterator iterator = depths.iterator();
				
				while ( iterator.hasNext() ) {
					
					double depth = (Double) iterator.next();
					
					// Keys are Double depths; those from the page start up to but not including
					// the page end are drawn on this page.
					if ( depth < yPosStart || depth >= yPos ) continue;
					
					List samples = (List) samplesByDepth.get(depth);
					
					// push labels down so they do not overlap the previous ones
					double offset = 0d;
					double firstLineY = yPathStartCoordinate + Math.max(0d, depth - yPosStart) * computeScale(totalPageHeight) + halfLineHeight;
					// Example: with lineHeight 5, a previous label at 100 and a new one computed
					// at 102, the minimum is 104 and the offset becomes 104 - 102 = 2.
					if ( firstLineY - lastLineY < lineHeight - 1d ) {
						double minLineY = lastLineY + (lineHeight - 1d);
						offset = minLineY - firstLineY;
					}
					
					Iterator sampleIterator = samples.iterator();
					
					while ( sampleIterator.hasNext() ) {
						
						BoreholeInterval interval = (BoreholeInterval) sampleIterator.next();
						
						double relativeTop = Math.max(0d, interval.getTop() - yPosStart);
						Math.min(yPos, interval.getBase() - yPosStart);
						
						String topText = String.format("%.2f", interval.getTop());
						String baseText = String.format("%.2f", interval.getBase());
						String sampleText = interval.getAttributeValue("SAMP_TYPE");
						
						String depthText = topText;
						// The depth shows as a range only when top and base differ at two
						// decimals, so a point sample shows a single depth.
						if ( !topText.equalsIgnoreCase(baseText) ) {
							depthText = depthText + " - " + baseText;
						}
						
						if ( sampleText == null ) {
							sampleText = "";
						}
						
						String sampleRef = interval.getAttributeValue("SAMP_REF");
						if ( sampleRef != null ) {
							sampleText = sampleText + " " + sampleRef;
						}
						
						// Every occurrence of the text null is removed, including inside a longer
						// word, so a missing type or reference leaves no null in the label.
						String sampleLabel = sampleText.replaceAll("null", "");
						
						double depthX = (xPathStartCoordinate + colWidth / 2d - Math.max(BoreholeReportWriter.textWidthPoints(depthText, 5), 1d) / 2d) / 3.7795d;
						double labelWidth = Math.max(BoreholeReportWriter.textWidthPoints(sampleLabel, 5), 1d);
						double labelColumnStart = xPathStartCoordinate + colWidth * 2d;
						// The label is centred on the third column's midpoint but kept at least 1
						// unit inside that column's left edge.
						double labelX = Math.max(labelColumnStart + 1d, xPathStartCoordinate + colWidth + colWidth + colWidth / 2d - labelWidth / 2d) / 3.7795d;
						
						double lineY = yPathStartCoordinate + relativeTop * computeScale(totalPageHeight) + offset + halfLineHeight;
						// A sample at the very top of the page gets an extra half line so its text
						// clears the page's top edge.
						if ( relativeTop < 0.05d ) {
							lineY += halfLineHeight;
						}
						
						lastLineY = lineY;
						double textY = lineY / 3.7795d;
						
						String depthSvg = "<text " + fontStyle + " x=\"" + depthX + "\" y =\"" + textY + "\">" + depthText + "</text>";
						svgBlob.append(depthSvg + BoreholeReportWriter.LINE_SEPARATOR);
						
						// squeeze labels that are wider than the column
						String textLength = "";
						// A label wider than the column less 2 units is squeezed to the column
						// width with textLength and spacing adjustment.
						if ( labelWidth > colWidth - 2d ) {
							textLength = " textLength=\"" + (colWidth / 3.7795d) + "\" lengthAdjust=\"spacing\"";
						}
						
						String labelSvg = "<text " + fontStyle + " x=\"" + labelX + "\" y =\"" + textY + "\"" + textLength + ">" + BoreholeReportWriter.escapeXml(sampleLabel) + "</text>";
						svgBlob.append(labelSvg + BoreholeReportWriter.LINE_SEPARATOR);
						
						// Further samples at the same depth stack one line lower each.
						offset += lineHeight;
					}
				}
				
				return svgBlob;
			}
			
			return svgBlob;
		}
		
		
		public static void setUiContext(PublishSettings uiContext) {
			BoreholeReports.uiContext = uiContext;
		}
		
		public static PublishSettings getUiContext() {
			return uiContext;
		}
		
		
		/**
		 * Draws water strike symbols for one page: an open triangle at the strike depth, a filled
		 * one at the depth the water rose to (WSTD_POST) and a vertical line joining them. The log
		 * must be a PickBasedBoreholeLog, and its readings are first reduced by
		 * keepLatestWaterReadings; null comes back only for a null log.
		 */
		public static StringBuffer buildWaterStrikeSvg(BoreholeLog log, double xPathStartCoordinate, double yPathStartCoordinate, double colWidth, double totalPageHeight, int currentPage) {
			
			if ( log == null ) return null;
			
			double yPos = currentPage * totalPageHeight;
			double yPosStart = yPos - totalPageHeight;
			
			StringBuffer svgBlob = new StringBuffer();
			
			PickBasedBoreholeLog pickLog = (PickBasedBoreholeLog) log;
			PickBasedBoreholeLog waterLog = keepLatestWaterReadings(pickLog);
			
			if ( waterLog != null && waterLog.hasMarkers() ) {
				
				double xStart = xPathStartCoordinate / 3.7795d;
				double width = colWidth / 3.7795d;
				
				Iterator iterator = waterLog.getMarkers().iterator();
				
				while ( iterator.hasNext() ) {
					
					BoreholePick pick = (BoreholePick) iterator.next();
					
					try {
						
						double strikeDepth = pick.getDepth();
						
						// depth the water rose to, if recorded
						double postDepth = -1d;
						try {
							postDepth = Double.valueOf(pick.getAttributeValue("WSTD_POST"));
						} catch (Exception e) {}
						
						double relativeStrike = Math.max(0d, strikeDepth - yPosStart);
						double relativePost = -1d;
						if ( postDepth > -1d ) {
							relativePost = Math.max(0d, postDepth - yPosStart);
						}
						
						// The strike counts as on the page from just after the page start up to
						// and including the page end, while the standing level counts from the
						// page start up to but not including the end.
						boolean strikeOnPage = strikeDepth > yPosStart && strikeDepth <= yPos;
						boolean postOnPage = postDepth >= yPosStart && postDepth < yPos;
						
						if ( !strikeOnPage && !postOnPage ) {
							
							// water level passes through the whole page
							if ( postDepth > -1d && (strikeDepth > yPos && postDepth < yPosStart || postDepth > yPos && strikeDepth < yPosStart) ) {
								
								double lineTop = (yPathStartCoordinate + 0d * computeScale(totalPageHeight)) / 3.7795d - 0.075d;
								double lineBottom = (yPathStartCoordinate + totalPageHeight * computeScale(totalPageHeight)) / 3.7795d + 0.075d;
								
								String svgPath = "M" + (xStart + 0.068d + width / 6d) + " " + lineTop + " L" + (xStart + 0.068d + width / 6d) + " " + lineBottom;
								
								svgBlob.append("<g id=\"watersymbols\">" + BoreholeReportWriter.LINE_SEPARATOR);
								svgBlob.append("<path" + BoreholeReportWriter.LINE_SEPARATOR);
								svgBlob.append("style=\"opacity:1;fill:none;stroke:#000000;stroke-width:0.15;stroke-opacity:1\"" + BoreholeReportWriter.LINE_SEPARATOR);
								svgBlob.append("d=\"" + svgPath + "\"" + BoreholeReportWriter.LINE_SEPARATOR);
								svgBlob.append("id=\"waterstriketriangle\" /></g>" + BoreholeReportWriter.LINE_SEPARATOR);
							}
							
							continue;
						}
						
						// first pass draws the strike, second the standing level
						for ( int pass = 0; pass < 2; pass++ ) {
							
							double triangleLeft = xStart + width / 3d;
							double triangleRight = xStart + width - width / 6d;
							double triangleMiddle = triangleLeft + (triangleRight - triangleLeft) / 2d;
							// The triangle spans from a third to five sixths of the column width,
							// its height is about two thirds of that span, and its point sits 0.15
							// above the level line.
							double triangleHeight = (triangleRight - triangleLeft) * 0.666d;
							
							double symbolY = (yPathStartCoordinate + relativeStrike * computeScale(totalPageHeight)) / 3.7795d;
							
							boolean isPostLevel = false;
							// Pass 1 moves to the standing level only when one was recorded;
							// without it nothing more is drawn for this pick.
							if ( pass > 0 && !(relativePost < 0d) ) {
								symbolY = (yPathStartCoordinate + relativePost * computeScale(totalPageHeight)) / 3.7795d;
								isPostLevel = true;
							}
							
							if ( pass == 0 && strikeOnPage || pass == 1 && postOnPage ) {
								
								String svgTriangle = "M" + triangleLeft + " " + (symbolY - triangleHeight) + " L" + triangleRight + " " + (symbolY - triangleHeight)
										+ " L" + triangleMiddle + " " + (symbolY - 0.15d) + " Z";
								
								svgBlob.append("<g id=\"watersymbols\">" + BoreholeReportWriter.LINE_SEPARATOR);
								svgBlob.append("<path" + BoreholeReportWriter.LINE_SEPARATOR);
								
								if ( pass == 0 ) {
									svgBlob.append("style=\"opacity:1;fill:none;stroke:#000000;stroke-width:0.15;stroke-opacity:1\"" + BoreholeReportWriter.LINE_SEPARATOR);
								} else if ( isPostLevel ) {
									svgBlob.append("style=\"opacity:1;fill:#000000;stroke:#000000;stroke-width:0.15;stroke-opacity:1\"" + BoreholeReportWriter.LINE_SEPARATOR);
								}
								
								svgBlob.append("d=\"" + svgTriangle + "\"" + BoreholeReportWriter.LINE_SEPARATOR);
								svgBlob.append("id=\"waterstriketriangle\" /></g>" + BoreholeReportWriter.LINE_SEPARATOR);
								
								String svgLevel = "M" + (xStart + width / 6d) + " " + symbolY + " L" + triangleRight + " " + symbolY;
								
								svgBlob.append("<g id=\"watersymbols\">" + BoreholeReportWriter.LINE_SEPARATOR);
								svgBlob.append("<path" + BoreholeReportWriter.LINE_SEPARATOR);
								svgBlob.append("style=\"opacity:1;fill:none;stroke:#000000;stroke-width:0.15;stroke-opacity:1\"" + BoreholeReportWriter.LINE_SEPARATOR);
								svgBlob.append("d=\"" + svgLevel + "\"" + BoreholeReportWriter.LINE_SEPARATOR);
								svgBlob.append("id=\"waterstriketriangle\" /></g>" + BoreholeReportWriter.LINE_SEPARATOR);
							}
							
							if ( isPostLevel ) {
								
								// vertical line between the strike and the standing level
								double lineStart = Math.max(0d, relativePost);
								double lineEnd = Math.min(totalPageHeight, relativeStrike);
								if ( lineStart > totalPageHeight ) {
									lineStart = totalPageHeight;
								}
								
								double lineTop = (yPathStartCoordinate + lineStart * computeScale(totalPageHeight)) / 3.7795d - 0.075d;
								double lineBottom = (yPathStartCoordinate + lineEnd * computeScale(totalPageHeight)) / 3.7795d + 0.075d;
								
								String svgPath = "M" + (xStart + 0.068d + width / 6d) + " " + lineTop + " L" + (xStart + 0.068d + width / 6d) + " " + lineBottom;
								
								svgBlob.append("<g id=\"watersymbols\">" + BoreholeReportWriter.LINE_SEPARATOR);
								svgBlob.append("<path" + BoreholeReportWriter.LINE_SEPARATOR);
								svgBlob.append("style=\"opacity:1;fill:none;stroke:#000000;stroke-width:0.15;stroke-opacity:1\"" + BoreholeReportWriter.LINE_SEPARATOR);
								svgBlob.append("d=\"" + svgPath + "\"" + BoreholeReportWriter.LINE_SEPARATOR);
								svgBlob.append("id=\"waterstriketriangle\" /></g>" + BoreholeReportWriter.LINE_SEPARATOR);
							}
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				return svgBlob;
			}
			
			return svgBlob;
		}
		
		
		/**
		 * Returns a new log holding every pick without a WSTD_NMIN value plus, for each depth, the
		 * pick with the largest WSTD_NMIN; readings at 5 and 20 minutes at one depth keep the
		 * 20-minute one. A tie keeps the first seen, an unparsable value is printed and leaves the
		 * stored pick in place, and a null or empty log gives null. The kept readings follow the
		 * other picks in no set depth order.
		 */
		public static PickBasedBoreholeLog keepLatestWaterReadings(PickBasedBoreholeLog log) {
			
			if ( log != null && log.hasMarkers() ) {
				
				// per depth, the reading with the largest WSTD_NMIN
				Map picksByDepth = new HashMap();
				List otherPicks = new ArrayList();
				
				Iterator iterator = log.getMarkers().iterator();
				
				while ( iterator.hasNext() ) {
					
					BoreholePick pick = (BoreholePick) iterator.next();
					
					if ( pick.getAttributeValue("WSTD_NMIN") != null && !pick.getAttributeValue("WSTD_NMIN").equalsIgnoreCase("") ) {
						
						if ( picksByDepth.get(pick.getDepth()) == null ) {
							picksByDepth.put(pick.getDepth(), pick);
							continue;
						}
						
						try {
							int storedMinutes = Integer.valueOf(((BoreholePick) picksByDepth.get(pick.getDepth())).getAttributeValue("WSTD_NMIN"));
							int minutes = Integer.valueOf(pick.getAttributeValue("WSTD_NMIN"));
							if ( minutes > storedMinutes ) {
								picksByDepth.put(pick.getDepth(), pick);
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						
						continue;
					}
					
					otherPicks.add(pick);
				}
				
				PickBasedBoreholeLog result = new PickBasedBoreholeLog();
				
				Iterator otherIterator = otherPicks.iterator();
				while ( otherIterator.hasNext() ) {
					result.addMarker((BoreholePick) otherIterator.next());
				}
				
				Iterator depthIterator = picksByDepth.values().iterator();
				while ( depthIterator.hasNext() ) {
					result.addMarker((BoreholePick) depthIterator.next());
				}
				
				return result;
			}
			
			return null;
		}
		
		
		/**
		 * Wraps queryIntervalLog for a single column.
		 */
		public static BoreholeLog getIntervalLogForColumn(BoreholeDataset dataset, String locationId, String tableName, String columnName) {
			
			if ( dataset == null ) return null;
			
			HashSet columnNames = new HashSet();
			columnNames.add(columnName);
			
			return queryIntervalLog(dataset, locationId, tableName, columnNames);
		}
		
		public static BoreholeLog getIntervalLog(BoreholeDataset dataset, String locationId, String tableName, Set columnNames) {
			return queryIntervalLog(dataset, locationId, tableName, columnNames);
		}
		
		/**
		 * Returns null when the dataset, location id, table or borehole is missing. The table's
		 * DEPTH alias is cleared first and only the requested columns that exist in the table are
		 * passed to the query.
		 */
		public static BoreholeLog queryIntervalLog(BoreholeDataset dataset, String locationId, String tableName, Set columnNames) {
			
			if ( dataset != null && locationId != null ) {
				
				Borehole borehole = dataset.getBoreholeByLocationID(locationId);
				Table table = dataset.getTableManager().getTable(tableName);
				
				if ( table != null && borehole != null ) {
					clearDepthAlias(table);
					return TableQueryUtilities.generateLogFromQuery(table, borehole, filterExistingColumns(table, columnNames));
				}
			}
			
			return null;
		}
		
		// interval tables must not also expose a single depth column
		private static void clearDepthAlias(Table table) {
			
			if ( table == null ) return;
			
			Column fromColumn = table.getColumnByAlias("FROM");
			Column toColumn = table.getColumnByAlias("TO");
			Column depthColumn = table.getColumnByAlias("DEPTH");
			
			// Acts only when FROM, TO and DEPTH aliases are all present, and the cleared alias
			// stays off the dataset's column after the query.
			if ( fromColumn != null && toColumn != null && depthColumn != null ) {
				depthColumn.clearAlias();
			}
		}
		
		/**
		 * Keeps the requested names that the table has as columns; the result is an empty set, not
		 * null, when nothing qualifies or an input is missing.
		 */
		private static Set filterExistingColumns(Table table, Set columnNames) {
			
			Set existingColumns = new HashSet();
			
			if ( table != null && columnNames != null && !columnNames.isEmpty() ) {
				
				Iterator iterator = columnNames.iterator();
				
				while ( iterator.hasNext() ) {
					String columnName = (String) iterator.next();
					if ( table.getColumnByName(columnName) != null ) {
						existingColumns.add(columnName);
					}
				}
				
				return existingColumns;
			}
			
			return existingColumns;
		}
		
		/**
		 * Same lookups as queryIntervalLog but builds a pick log and leaves the table's aliases
		 * unchanged.
		 */
		public static PickBasedBoreholeLog queryPickLog(BoreholeDataset dataset, String locationId, String tableName, Set columnNames) {
			
			if ( dataset != null && locationId != null ) {
				
				Borehole borehole = dataset.getBoreholeByLocationID(locationId);
				Table table = dataset.getTableManager().getTable(tableName);
				
				if ( table != null && borehole != null ) {
					return TableQueryUtilities.generatePickLogFromQuery(table, borehole, filterExistingColumns(table, columnNames));
				}
			}
			
			return null;
		}
		
		/**
		 * Returns the named column from the first row for this borehole's location, or from the
		 * table's first row when it has no location field. A missing dataset or table gives an
		 * empty string, while no row or a null value gives null.
		 */
		public static String getFirstValue(BoreholeDataset dataset, Borehole borehole, String tableName, String columnName) {
			
			if ( dataset == null ) return "";
			
			Table table = dataset.getTableManager().getTable(tableName);
			
			if ( table == null ) return "";
			
			AuxiliaryAttributes attributes = new AuxiliaryAttributes();
			
			if ( table.hasLocationField() ) {
				attributes.setAuxiliaryAttribute(new AuxiliaryAttribute(table.getColumnByAlias("LOCATION ID").getName(), borehole.getLocationID()));
			}
			
			ArrayList columns = new ArrayList();
			columns.add(columnName);
			
			List rows = TableQueryUtilities.getRowsByFilter(table, attributes, columns);
			
			if ( rows != null && rows.size() > 0 ) {
				String value = ((Row) rows.get(0)).getValue(columnName);
				if ( value != null ) {
					return value;
				}
			}
			
			return null;
		}
		
		/**
		 * Returns the borehole's samples grouped by top depth, each group sorted with
		 * BoreholeIntervalComparator; this map is the input buildSampleLabelsSvg expects. Null
		 * means the dataset, location id, table or borehole is missing; an empty map means no
		 * samples.
		 */
		public static HashMap getSampleIntervals(BoreholeDataset dataset, String locationId, String tableName, Set columnNames) {
			
			if ( dataset != null && locationId != null ) {
				
				Borehole borehole = dataset.getBoreholeByLocationID(locationId);
				Table table = dataset.getTableManager().getTable(tableName);
				
				if ( table != null && borehole != null ) {
					
					// samples without a base are treated as point samples
					for ( int i = 0; i < table.getRowCount(); i++ ) {
						Row row = table.getRow(i);
						String top = row.getValue("SAMP_TOP");
						String base = row.getValue("SAMP_BASE");
						if ( base == null || base.trim().length() <= 0 ) {
							row.setValue("SAMP_BASE", top);
						}
						row.getValue("SAMP_TYPE");
					}
					
					IntervalBasedBoreholeLog log = (IntervalBasedBoreholeLog) TableQueryUtilities.generateLogFromQuery(table, borehole, filterExistingColumns(table, columnNames));
					
					if ( log != null && log.hasMarkers() ) {
						
						Iterator iterator = log.getMarkers().iterator();
						
						while ( iterator.hasNext() ) {
							
							BoreholeInterval interval = (BoreholeInterval) iterator.next();
							
							// A RESULT attribute is built from blow count and recovery, such as
							// Blows: 12, Recovery: 80%, and is left unset when both are blank.
							String blows = interval.getAttributeValue("SAMP_UBLO");
							String recovery = interval.getAttributeValue("SAMP_RECV");
							
							if ( blows == null ) {
								blows = "";
							}
							if ( recovery == null ) {
								recovery = "";
							}
							
							if ( blows.length() <= 0 && recovery.length() <= 0 ) continue;
							
							String result = "";
							if ( blows.length() > 0 ) {
								result = result + "Blows: " + blows;
							}
							if ( recovery.length() > 0 ) {
								if ( result.length() > 0 ) {
									result = result + ", ";
								}
								result = result + "Recovery: " + recovery + "%";
							}
							
							if ( result.length() > 0 ) {
								interval.setAttributeValue("RESULT", result);
							}
						}
					}
					
					HashMap intervalsByTop = new HashMap();
					
					if ( log != null && log.hasMarkers() ) {
						
						Iterator iterator = log.getMarkers().iterator();
						
						while ( iterator.hasNext() ) {
							
							BoreholeInterval interval = (BoreholeInterval) iterator.next();
							double top = interval.getTop();
							
							List intervals = (List) intervalsByTop.get(top);
							if ( intervals == null ) {
								intervals = new ArrayList();
								intervalsByTop.put(top, intervals);
							}
							intervals.add(interval);
						}
						
						Iterator lists = intervalsByTop.values().iterator();
						while ( lists.hasNext() ) {
							Collections.sort((List) lists.next(), new BoreholeIntervalComparator());
						}
						
						return intervalsByTop;
					}
					
					return intervalsByTop;
				}
				
				return null;
			}
			
			return null;
		}
		
		// full types are given as "TABLE.COLUMN"
		public static HashMap getPickResults(BoreholeDataset dataset, String locationId, Set fullTypes) {
			
			HashMap picksByDepth = new HashMap();
			
			Iterator iterator = fullTypes.iterator();
			
			while ( iterator.hasNext() ) {
				
				String fullType = (String) iterator.next();
				String[] parts;
				
				if ( fullType.contains(".") && (parts = fullType.split(Pattern.quote("."))).length == 2 ) {
					
					String groupName = parts[0];
					String columnName = parts[1];
					
					HashSet columns = new HashSet();
					columns.add(columnName);
					
					PickBasedBoreholeLog log = queryPickLog(dataset, locationId, groupName, columns);
					
					if ( log != null && log.hasMarkers() ) {
						
						Iterator markers = log.getMarkers().iterator();
						
						while ( markers.hasNext() ) {
							
							BoreholeMarker marker = (BoreholeMarker) markers.next();
							
							List picks = (List) picksByDepth.get(marker.getDepth());
							if ( picks == null ) {
								picks = new ArrayList();
								picksByDepth.put(marker.getDepth(), picks);
							}
							
							boolean typeExists = false;
							Iterator pickIterator = picks.iterator();
							while ( pickIterator.hasNext() ) {
								BoreholeMarker existing = (BoreholeMarker) pickIterator.next();
								// Types are compared ignoring case, so repeats of a type at one
								// depth are dropped while different types at the same depth are
								// listed together.
								if ( existing.getAttribute("FULLTYPE") != null && existing.getAttribute("FULLTYPE").getValue().equalsIgnoreCase(fullType) ) {
									typeExists = true;
								}
							}
							
							if ( !typeExists ) {
								BoreholePick pick = new BoreholePick();
								pick.setDepth(marker.getDepth());
								pick.setAttributeValue("TYPE", groupName);
								pick.setAttributeValue("RESULT", marker.getAttributeValue(columnName));
								pick.setAttributeValue("FULLTYPE", fullType);
								picks.add(pick);
							}
						}
					}
				}
			}
			
			return picksByDepth;
		}
		
		// full types are given as "TABLE.COLUMN"
		public static HashMap getTestResults(BoreholeDataset dataset, String locationId, Set fullTypes) {
			
			HashMap resultsByDepth = new HashMap();
			
			Iterator iterator = fullTypes.iterator();
			
			while ( iterator.hasNext() ) {
				
				String fullType = (String) iterator.next();
				String[] parts;
				
				if ( fullType.contains(".") && (parts = fullType.split(Pattern.quote("."))).length == 2 ) {
					
					String groupName = parts[0];
					String columnName = parts[1];
					String type = fullType;
					
					Set columns = new HashSet();
					columns.add(columnName);
					
					if ( groupName != null && groupName.equalsIgnoreCase("ISPT") ) {
						columns.add("ISPT_TYPE");
					}
					
					PickBasedBoreholeLog log = queryPickLog(dataset, locationId, groupName, columns);
					
					if ( log != null && log.hasMarkers() ) {
						
						Iterator markers = log.getMarkers().iterator();
						
						while ( markers.hasNext() ) {
							
							BoreholeMarker marker = (BoreholeMarker) markers.next();
							
							String result = marker.getAttributeValue(columnName);
							
							if ( result == null || result.trim().length() <= 0 ) continue;
							
							List results = (List) resultsByDepth.get(marker.getDepth());
							if ( results == null ) {
								results = new ArrayList();
								resultsByDepth.put(marker.getDepth(), results);
							}
							
							// IVAN results may repeat at a depth; they are averaged later
							boolean typeExists = false;
							Iterator resultIterator = results.iterator();
							while ( resultIterator.hasNext() ) {
								BoreholeMarker existing = (BoreholeMarker) resultIterator.next();
								// The IVAN exclusion lets repeated IVAN readings at one depth
								// through so that averageResults can combine them.
								if ( existing.getAttribute("FULLTYPE") != null && existing.getAttribute("FULLTYPE").getValue().equalsIgnoreCase(fullType)
										&& !existing.getAttribute("FULLTYPE").getValue().startsWith("IVAN") ) {
									typeExists = true;
								}
							}
							
							if ( !typeExists ) {
								
								BoreholeInterval interval = new BoreholeInterval();
								interval.setTop(marker.getDepth());
								interval.setBase(marker.getDepth());
								interval.setAttributeValue("TYPE", type);
								interval.setAttributeValue("RESULT", marker.getAttributeValue(columnName));
								interval.setAttributeValue("FULLTYPE", fullType);
								
								String method;
								if ( groupName != null && groupName.equalsIgnoreCase("ISPT")
										&& (method = marker.getAttributeValue("ISPT_TYPE")) != null && method.trim().length() > 0 ) {
									interval.setAttributeValue("METHOD", method.trim());
								}
								
								results.add(interval);
							}
						}
					}
				}
			}
			
			List averagedTypes = new ArrayList();
			averagedTypes.add("IVAN.IVAN_IVAN");
			averagedTypes.add("IVAN.IVAN_IVAR");
			
			Iterator typeIterator = averagedTypes.iterator();
			
			while ( typeIterator.hasNext() ) {
				
				String averagedType = (String) typeIterator.next();
				
				// averageResults matches on the TYPE attribute, which here equals the full type,
				// ignoring case.
				HashMap averagedResults = averageResults(resultsByDepth, averagedType);
				
				Iterator depths = averagedResults.keySet().iterator();
				
				while ( depths.hasNext() ) {
					
					double depth = (Double) depths.next();
					
					List results = (List) resultsByDepth.get(depth);
					
					// replace the individual readings with the averaged one
					List keptResults = new ArrayList();
					Iterator resultIterator = results.iterator();
					while ( resultIterator.hasNext() ) {
						BoreholeInterval interval = (BoreholeInterval) resultIterator.next();
						if ( interval.getAttributeValue("FULLTYPE") != null && !interval.getAttributeValue("FULLTYPE").equalsIgnoreCase(averagedType) ) {
							keptResults.add(interval);
						}
					}
					
					List averaged = (List) averagedResults.get(depth);
					if ( averaged != null && averaged.size() > 0 ) {
						keptResults.addAll(averaged);
					}
					
					results.clear();
					results.addAll(keptResults);
				}
			}
			
			return resultsByDepth;
		}
		
		/**
		 * Collects the RESULT strings of the given type per depth and returns, per depth, a
		 * one-element list holding a new zero-thickness interval. One value is kept as it is;
		 * several numeric values give their mean to two decimals, so 10, 14 and 15 give 13.00; if
		 * any value is not numeric the values are joined with commas instead, as in 10,abc.
		 */
		private static HashMap averageResults(HashMap resultsByDepth, String type) {
			
			HashMap valuesByDepth = new HashMap();
			
			Iterator depths = resultsByDepth.keySet().iterator();
			
			while ( depths.hasNext() ) {
				
				Double depth = (Double) depths.next();
				
				List results = (List) resultsByDepth.get(depth);
				
				if ( results == null || results.size() <= 0 ) continue;
				
				Iterator iterator = results.iterator();
				
				while ( iterator.hasNext() ) {
					
					BoreholeInterval interval = (BoreholeInterval) iterator.next();
					String intervalType = interval.getAttributeValue("TYPE");
					
					if ( intervalType != null && intervalType.equalsIgnoreCase(type) ) {
						if ( valuesByDepth.get(depth) == null ) {
							valuesByDepth.put(depth, new ArrayList());
						}
						((List) valuesByDepth.get(depth)).add(interval.getAttributeValue("RESULT"));
					}
				}
			}
			
			HashMap averagedByDepth = new HashMap();
			
			depths = valuesByDepth.keySet().iterator();
			
			while ( depths.hasNext() ) {
				
				Double depth = (Double) depths.next();
				List values = (List) valuesByDepth.get(depth);
				
				String result = "";
				
				if ( values.size() != 1 ) {
					
					List numbers = new ArrayList();
					Iterator valueIterator = values.iterator();
					while ( valueIterator.hasNext() ) {
						String value = (String) valueIterator.next();
						try {
							numbers.add(Double.valueOf(value));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
					
					if ( numbers.size() == values.size() ) {
						
						double sum = 0d;
						Iterator numberIterator = numbers.iterator();
						while ( numberIterator.hasNext() ) {
							sum += (Double) numberIterator.next();
						}
						
						double average = sum / numbers.size();
						result = String.format("%.2f", average);
						
					} else {
						
						// not all numeric: list the values instead
						valueIterator = values.iterator();
						while ( valueIterator.hasNext() ) {
							String value = (String) valueIterator.next();
							if ( result.length() <= 0 ) {
								result = result + value;
								continue;
							}
							result = result + "," + value;
						}
					}
					
				} else {
					result = (String) values.get(0);
				}
				
				BoreholeInterval interval = new BoreholeInterval();
				interval.setTop(depth);
				interval.setBase(depth);
				interval.setAttributeValue("TYPE", type);
				interval.setAttributeValue("FULLTYPE", type);
				interval.setAttributeValue("RESULT", result);
				
				ArrayList averaged = new ArrayList();
				averaged.add(interval);
				averagedByDepth.put(depth, averaged);
			}
			
			return averagedByDepth;
		}
		
		/**
		 * Replaces each char from U+0080 upward with a question mark in the named attributes of
		 * every marker, in place; a character stored as a surrogate pair becomes two question
		 * marks. Attributes a marker lacks are left alone.
		 */
		public static void replaceNonAsciiCharacters(BoreholeLog log, Set attributeNames) {
			
			if ( log != null && log.hasMarkers() && attributeNames != null && attributeNames.size() > 0 ) {
				
				Iterator markers = log.getMarkers().iterator();
				
				while ( markers.hasNext() ) {
					
					BoreholeMarker marker = (BoreholeMarker) markers.next();
					
					Iterator iterator = attributeNames.iterator();
					
					while ( iterator.hasNext() ) {
						
						String attributeName = (String) iterator.next();
						
						if ( marker.getAttribute(attributeName) != null ) {
							
							String attributeValue = marker.getAttributeValue(attributeName);
							StringBuilder builder = new StringBuilder();
							
							for ( int i = 0; i < attributeValue.length(); i++ ) {
								char c = attributeValue.charAt(i);
								if ( c < '\u0080' ) {
									builder.append(c);
								} else {
									builder.append("?");
								}
							}
							
							marker.setAttributeValue(attributeName, builder.toString());
						}
					}
				}
				
				return;
			}
		}
		
		/**
		 * Uses LOCA_TYPE, or HOLE_TYPE when LOCA_TYPE is blank, and returns true only for one of
		 * the listed probe codes matched whole and ignoring case, so dpsh-a passes and DP1 does
		 * not.
		 */
		public static boolean isDynamicProbe(Borehole borehole) {
			
			if ( borehole == null ) return false;
			
			String holeType = borehole.getAuxiliaryAttributes().getAttributeValue("LOCA_TYPE");
			if ( holeType.length() <= 0 ) {
				holeType = borehole.getAuxiliaryAttributes().getAttributeValue("HOLE_TYPE");
			}
			
			if ( holeType == null ) return false;
			
			if ( !holeType.equalsIgnoreCase("DP") && !holeType.equalsIgnoreCase("DP-")
					&& !holeType.equalsIgnoreCase("DPL") && !holeType.equalsIgnoreCase("DPM")
					&& !holeType.equalsIgnoreCase("DPH") && !holeType.equalsIgnoreCase("DPSH")
					&& !holeType.equalsIgnoreCase("DPSHA") && !holeType.equalsIgnoreCase("DPSHB")
					&& !holeType.equalsIgnoreCase("DPSH-A") && !holeType.equalsIgnoreCase("DPSH-B")
					&& !holeType.equalsIgnoreCase("DPNS") && !holeType.equalsIgnoreCase("SHDP") ) {
				return false;
			}
			
			return true;
		}
		
		/**
		 * Same hole-type lookup; TP, IP, OP, HA and HP, ignoring case, count as trial pits, which
		 * buildDescriptionSvg uses to word the end-of-hole text.
		 */
		public static boolean isTrialPit(Borehole borehole) {
			
			if ( borehole == null ) return false;
			
			String holeType = borehole.getAuxiliaryAttributes().getAttributeValue("LOCA_TYPE");
			if ( holeType.length() <= 0 ) {
				holeType = borehole.getAuxiliaryAttributes().getAttributeValue("HOLE_TYPE");
			}
			
			return holeType.equalsIgnoreCase("TP") || holeType.equalsIgnoreCase("IP")
					|| holeType.equalsIgnoreCase("OP") || holeType.equalsIgnoreCase("HA")
					|| holeType.equalsIgnoreCase("HP");
		}
		
		/**
		 * Maps each requested column name, upper-cased, to getFirstValue for this borehole, so
		 * values can be empty strings or null. Returns null when the dataset or location id is
		 * null or no borehole has that id.
		 */
		public static HashMap getLocationValues(BoreholeDataset dataset, String locationId, String tableName, Set columnNames) {
			
			HashMap valuesByColumn = null;
			
			if ( dataset != null && locationId != null ) {
				
				Borehole borehole = dataset.getBoreholeByLocationID(locationId);
				
				if ( borehole != null ) {
					
					valuesByColumn = new HashMap();
					
					Iterator iterator = columnNames.iterator();
					while ( iterator.hasNext() ) {
						String columnName = (String) iterator.next();
						valuesByColumn.put(columnName.toUpperCase(), getFirstValue(dataset, borehole, tableName, columnName));
					}
					
					return valuesByColumn;
				}
				
				return valuesByColumn;
			}
			
			return null;
		}
		
		/**
		 * Returns a new map holding every depth from both maps, each with a new list of the second
		 * map's entries followed by the first map's; the input maps are not changed. Example:
		 * first {1.0=[a]} and second {1.0=[b], 2.0=[c]} give {1.0=[b, a], 2.0=[c]}.
		 */
		public static HashMap mergeDepthMaps(HashMap firstMap, HashMap secondMap) {
			
			HashMap mergedMap = new HashMap();
			
			if ( firstMap != null && !firstMap.isEmpty() ) {
				Iterator iterator = firstMap.keySet().iterator();
				while ( iterator.hasNext() ) {
					Double depth = (Double) iterator.next();
					if ( !mergedMap.containsKey(depth) ) {
						mergedMap.put(depth, new ArrayList());
					}
				}
			}
			
			if ( secondMap != null && !secondMap.isEmpty() ) {
				Iterator iterator = secondMap.keySet().iterator();
				while ( iterator.hasNext() ) {
					Double depth = (Double) iterator.next();
					if ( !mergedMap.containsKey(depth) ) {
						mergedMap.put(depth, new ArrayList());
					}
				}
			}
			
			if ( mergedMap.isEmpty() ) return mergedMap;
			
			if ( secondMap != null && !secondMap.isEmpty() ) {
				Iterator iterator = secondMap.keySet().iterator();
				while ( iterator.hasNext() ) {
					Double depth = (Double) iterator.next();
					List merged = (List) mergedMap.get(depth);
					if ( merged != null ) {
						merged.addAll((Collection) secondMap.get(depth));
					}
				}
			}
			
			if ( firstMap != null && !firstMap.isEmpty() ) {
				Iterator iterator = firstMap.keySet().iterator();
				while ( iterator.hasNext() ) {
					Double depth = (Double) iterator.next();
					List merged = (List) mergedMap.get(depth);
					if ( merged != null ) {
						merged.addAll((Collection) firstMap.get(depth));
					}
				}
				return mergedMap;
			}
			
			return mergedMap;
		}
		
		/**
		 * Returns true when any HDPH interval of the borehole has an HDPH_TYPE of RO, RC or SC,
		 * trimmed and ignoring case, and otherwise falls back to the hole type. The HDPH query
		 * also clears that table's DEPTH alias through queryIntervalLog.
		 */
		public static boolean isRotaryHole(BoreholeDataset dataset, Borehole borehole) {
			
			if ( dataset == null && borehole == null ) return false;
			
			// check the hole depth records for rotary methods
			if ( borehole != null && dataset != null && dataset.hasBoreholes() ) {
				
				BoreholeLog log = getIntervalLogForColumn(dataset, borehole.getLocationID(), "HDPH", "HDPH_TYPE");
				
				if ( log != null && log.hasMarkers() ) {
					
					IntervalBasedBoreholeLog intervalLog = (IntervalBasedBoreholeLog) log;
					Iterator iterator = intervalLog.getMarkers().iterator();
					
					while ( iterator.hasNext() ) {
						
						BoreholeInterval interval = (BoreholeInterval) iterator.next();
						String method = interval.getAttributeValue("HDPH_TYPE");
						
						if ( method != null && (method.toUpperCase().trim().equals("RO")
								|| method.toUpperCase().trim().equals("RC")
								|| method.toUpperCase().trim().equals("SC")) ) {
							return true;
						}
					}
				}
			}
			
			if ( borehole != null ) {
				
				String holeType = borehole.getAuxiliaryAttributes().getAttributeValue("LOCA_TYPE");
				if ( holeType.length() <= 0 ) {
					holeType = borehole.getAuxiliaryAttributes().getAttributeValue("HOLE_TYPE");
				}
				
				// && binds tighter than ||, so the SCP exclusion applies only to the SC test: SCP
				// gives false, but ROSCP still gives true through RO.
				if ( holeType.trim().toUpperCase().contains("RO") || holeType.trim().toUpperCase().contains("RC")
						|| holeType.trim().toUpperCase().contains("SC")
						&& !holeType.trim().toUpperCase().contains("SCP") ) {
					return true;
				}
			}
			
			return false;
		}
		
		// a name starting with "****" matches every column ending with the rest of it
		public static void setAliasForColumns(Table table, String columnName, String alias) {
			
			// The suffix after the four asterisks is compared as given against upper-cased column
			// names, so ****_TYPE matches ABC_TYPE while ****_type matches nothing.
			if ( columnName.startsWith("****") ) {
				
				Iterator iterator = table.getColumns().iterator();
				
				while ( iterator.hasNext() ) {
					Column column = (Column) iterator.next();
					if ( column.getName().toUpperCase().endsWith(columnName.substring(4, columnName.length())) ) {
						table.setAlias(column.getName(), alias);
					}
				}
				
				return;
			}
			
			table.setAlias(columnName, alias);
		}
		
		/**
		 * A null row, a row without column names or a row whose values are all blank counts as
		 * empty.
		 */
		public static boolean isEmptyRow(Row row) {
			
			if ( row != null && row.getAvailableColumnsNames() != null ) {
				
				Iterator iterator = row.getAvailableColumnsNames().iterator();
				
				while ( iterator.hasNext() ) {
					
					String columnName = (String) iterator.next();
					if ( columnName == null ) continue;
					
					String value = row.getValue(columnName);
					if ( value != null && value.trim().length() > 0 ) {
						return false;
					}
				}
				
				return true;
			}
			
			return true;
		}
		
		/**
		 * Handles dropped files by name ending: xlsx files are imported after the spreadsheet
		 * import is prepared, ags files are imported directly, and both refresh the main frame and
		 * start panel. JPG, JPEG and PNG files become the stored LOGO setting after a test read;
		 * any other file shows an error. Declining to overwrite an existing logo returns at once,
		 * so files after it in the list are not handled.
		 */
		public static void handleDroppedFiles(List files, StartPanel startPanel) {
			
			if ( files.size() == 0 ) return;
			
			Iterator iterator = files.iterator();
			
			while ( iterator.hasNext() ) {
				
				File file = (File) iterator.next();
				
				if ( !file.exists() ) continue;
				
				String fileName = file.getName().toLowerCase();
				
				if ( fileName.endsWith("xlsx") ) {
					DataFileLoader.prepareSpreadsheetImport();
					DataFileLoader.importFile(file);
					AppConfig.getMainFrame().refresh();
					startPanel.refresh();
					continue;
				}
				
				if ( fileName.endsWith("ags") ) {
					DataFileLoader.importFile(file);
					AppConfig.getMainFrame().refresh();
					startPanel.refresh();
					continue;
				}
				
				if ( !fileName.endsWith("jpg") && !fileName.endsWith("jpeg") && !fileName.endsWith("png") ) {
					JOptionPane.showMessageDialog(AppConfig.getMainFrame(),
							"Drag and drop not supported for this file type", "File Not Supported", JOptionPane.ERROR_MESSAGE);
					continue;
				}
				
				// image files become the company logo
				try {
					ImageIO.read(file);
				} catch (IIOException e) {
					JOptionPane.showMessageDialog(AppConfig.getMainFrame(),
							"This type of image is not supported.", "Image File Unsupported", JOptionPane.ERROR_MESSAGE);
					continue;
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				
				if ( hasLogoFile() && JOptionPane.showConfirmDialog(AppConfig.getMainFrame(),
						"Logo file : " + getLogoFile() + " already assigned. Overwrite?",
						"Logo Assigned", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION ) {
					return;
				}
				
				try {
					AppConfig.saveSetting("LOGO", file.getPath(), true);
					JOptionPane.showMessageDialog(AppConfig.getMainFrame(),
							"The logo image file has been successfully updated", "Logo Image Updated", JOptionPane.INFORMATION_MESSAGE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Returns true when the first three bytes are the UTF-8 byte order mark; Java bytes are
		 * signed, so EF, BB and BF read as -17, -69 and -65. Read errors are printed and give
		 * false.
		 */
		public static boolean hasUtf8Bom(String filePath) {
			
			try {
				
				FileInputStream fileStream = new FileInputStream(filePath);
				BufferedInputStream stream = new BufferedInputStream(fileStream);
				stream.mark(3);
				
				byte[] bom = new byte[3];
				
				// UTF-8 byte order mark EF BB BF
				if ( stream.read(bom) == 3 && bom[0] == -17 && bom[1] == -69 && bom[2] == -65 ) {
					stream.close();
					return true;
				}
				
				System.out.println("File is already in ASCII format or does not contain UTF-8 BOM.");
				stream.close();
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return false;
		}
		
		/**
		 * When the file starts with a UTF-8 byte order mark, writes a copy beside it under its
		 * path plus a fixed suffix and returns that path; otherwise returns null.
		 */
		public static String convertToAscii(String filePath) {
			
			boolean converted = false;
			String outputPath = filePath + ".STRATA_VIEWER_ASCII_CONVERSION.ags";
			
			try {
				
				FileInputStream fileStream = new FileInputStream(filePath);
				BufferedInputStream stream = new BufferedInputStream(fileStream);
				stream.mark(3);
				
				byte[] bom = new byte[3];
				
				// UTF-8 byte order mark EF BB BF
				if ( stream.read(bom) == 3 && bom[0] == -17 && bom[1] == -69 && bom[2] == -65 ) {
					
					System.out.println("UTF-8 BOM detected. Converting to ASCII...");
					converted = true;
					// reset returns to byte 0, so the copy rereads the mark bytes, which the
					// filter drops like every other byte above 127; a two-byte character such as
					// the degree sign, C2 B0, vanishes completely.
					stream.reset();
					
					OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(outputPath), "US-ASCII");
					
					// non-ASCII bytes, including the BOM, are dropped
					int read;
					while ( (read = stream.read()) != -1 ) {
						if ( read <= 127 ) {
							writer.write(read);
						}
					}
					
					writer.flush();
					writer.close();
					System.out.println("File converted successfully.");
					
				} else {
					System.out.println("File is already in ASCII format or does not contain UTF-8 BOM.");
				}
				
				stream.close();
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			if ( converted ) {
				return outputPath;
			}
			
			return null;
		}
		
		/**
		 * Copies source to destination in 1024-byte blocks, replacing any existing destination
		 * file; both streams close even when a read or write fails.
		 */
		public static void copyFile(File source, File destination) throws IOException {
			
			try ( FileInputStream input = new FileInputStream(source);
					FileOutputStream output = new FileOutputStream(destination) ) {
				
				byte[] buffer = new byte[1024];
				int read;
				while ( (read = input.read(buffer)) > 0 ) {
					output.write(buffer, 0, read);
				}
			}
		}
		
		/**
		 * After an overwrite confirmation and an information dialog, lets the user pick a JPG,
		 * JPEG or PNG file, starting in the data folder when one is set, and stores its path in
		 * the LOGO setting. The path must be at least five characters, contain none of ' " ! ? or
		 * a comma, and end in one of the three extensions; an existing file must also read as an
		 * image. Cancelling the chooser does nothing.
		 */
		public static void chooseLogoFile() {
			
			if ( hasLogoFile() && JOptionPane.showConfirmDialog(AppConfig.getMainFrame(),
					"Logo file : " + getLogoFile() + " already set.\n\nOverwrite?",
					"Logo Assigned", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION ) {
				return;
			}
			
			JOptionPane.showMessageDialog(AppConfig.getMainFrame(),
					"You will be prompted to choose an image file\nto use as your company logo in the log template.\n\nStrata Viewer will remember this setting across all\nsessions, unless you choose a new image file.\n\nPlease note that Strata Viewer supports JPG, JPEG\nand PNG format images.",
					"Choose Logo File", JOptionPane.INFORMATION_MESSAGE);
			
			JFileChooser chooser = new JFileChooser();
			chooser.setFileFilter(new FileNameExtensionFilter("JPG, JPEG, PNG (*.jpg, *.jpeg, *.png)", "jpg", "jpeg", "png"));
			chooser.setAccessory(new ImagePreview(chooser));
			chooser.setDialogTitle("Load image file");
			
			if ( AppConfig.getDataFolder(false) != "" ) {
				chooser.setCurrentDirectory(new File(AppConfig.getDataFolder(false)));
			}
			
			if ( chooser.showOpenDialog(AppConfig.getMainFrame()) == JFileChooser.APPROVE_OPTION ) {
				
				String path = chooser.getSelectedFile().getPath();
				
				if ( path != null && path.length() >= 5 && !path.contains("'")
						&& !path.contains("\"") && !path.contains("!") && !path.contains("?") && !path.contains(",") ) {
					
					if ( path != null && path.length() > 0 ) {
						
						if ( !path.toUpperCase().endsWith(".PNG") && !path.toUpperCase().endsWith(".JPG")
								&& !path.toUpperCase().endsWith(".JPEG") ) {
							JOptionPane.showMessageDialog(AppConfig.getMainFrame(),
									"Logo image must be a PNG or JPG/JPEG file", "Unsupported File Type", JOptionPane.ERROR_MESSAGE);
							return;
						}
						
						File file = new File(path);
						
						// A path to a file that does not exist skips the image test and is still
						// saved.
						if ( file.exists() ) {
							try {
								ImageIO.read(file);
							} catch (IIOException e) {
								JOptionPane.showMessageDialog(AppConfig.getMainFrame(),
										"This type of image is not supported", "Image Type Unsupported", JOptionPane.ERROR_MESSAGE);
								return;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					
					try {
						AppConfig.saveSetting("LOGO", path, true);
						JOptionPane.showMessageDialog(AppConfig.getMainFrame(),
								"The logo image file has been successfully updated", "Logo Image Updated", JOptionPane.INFORMATION_MESSAGE);
						return;
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
				}
				
				JOptionPane.showMessageDialog(AppConfig.getMainFrame(),
						"There is a problem with the file name. Remove any\nspecial characters from the file name and try again.",
						"File Name Unsupported", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		
		/**
		 * True when the LOGO setting holds a non-empty path; a failure reading it is printed and
		 * gives false.
		 */
		public static boolean hasLogoFile() {
			
			try {
				String logoFile = AppConfig.getSetting("LOGO");
				if ( logoFile == null || logoFile.length() <= 0 ) {
					return false;
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		
		/**
		 * Returns null instead of throwing when the setting cannot be read.
		 */
		public static String getLogoFile() {
			
			try {
				return AppConfig.getSetting("LOGO");
			} catch (Exception e) {
				return null;
			}
		}
		
}
