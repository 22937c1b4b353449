package ogms.porcupine;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import ogms.porcupine.uicomponents.PorcupineDocument;
import ogms.porcupine.uicomponents.PorcupineDocumentFrame;

import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;

/**
 * Process-wide session state held in static collections: open documents, their frames and the logs
 * in edit mode.
 */
public class PorcupineSession {

	/**
	 * Whether this is the full version. Will differ for different editions of Porcupine.
	 */
	private static final boolean isFullVersion = true;
	
	private static ArrayList<PorcupineDocumentFrame> docFrames = new ArrayList<PorcupineDocumentFrame>();
	
	private static ArrayList<PorcupineDocument> documents = new ArrayList<PorcupineDocument>();
	
	public static String TEXTURE_LIBRARY_PATH = "texture_library" + File.separator + "legend.txt";
	
	/**
	 * BoreholeInterpretations that are in `edit mode' - when an interpretation is in
	 * edit mode it may be directly manipulated in the log which it is attached to.
	 */
	private static HashMap<IntervalBasedBoreholeLog, IntervalBasedBoreholeLog> editableLogs = 
		new HashMap<IntervalBasedBoreholeLog, IntervalBasedBoreholeLog>();
	
	//TODO Probably should add all properties to one class for editable logs
	public static boolean isEditable(IntervalBasedBoreholeLog log) {
		// Membership is by key equality, unlike interpInEditModeContains, which compares hash
		// codes.
		return editableLogs.containsKey(log);
	}
	
	public static void setEditable(IntervalBasedBoreholeLog log, boolean editable) {
		if (editable) {
			// The map is used as a set, with each log as both key and value. Adding the same log
			// again has no effect.
			editableLogs.put(log, log);
		}
		else {
			editableLogs.remove(log);
		}
	}
	
	/**
	 * Adds a BoreholeInterpretation to the set of Interpretations that are in `edit mode'
	 * and may therefore be directly manipulated in its current log. A given interpretation
	 * may be attached to a log, so there is a one-to-one relationship between
	 * Interpretations in the editableLogs map and logs which are in edit mode
	 * @param bi
	 */
	public static void addInterpInEditMode(IntervalBasedBoreholeLog bi) {
		System.out.println("BoreholeInterpretation " + bi.hashCode() + " has been placed in edit list");
		// This shares the map with setEditable, so both APIs read and write the same edit-mode
		// set.
		editableLogs.put(bi, bi);
	}
	
	/**
	 * Removes a BoreholeInterpretation from the set of Interpretations that are in `edit mode'
	 * and may therefore be directly manipulated in its current log. A given interpretation
	 * may be attached to a log, so there is a one-to-one relationship between
	 * Interpretations in the editableLogs map and logs which are in edit mode
	 * @param bi
	 */
	public static void removeInterpInEditMode(IntervalBasedBoreholeLog bi) {
		System.out.println("BoreholeInterpretation " + bi.hashCode() + " has been removed from edit list");
		int count = 0;
		// Matching is by hashCode, so any log with an equal hash is removed, and only the first
		// such log.
		for (IntervalBasedBoreholeLog value : editableLogs.values()) {
			if (value.hashCode() == bi.hashCode()) {
				editableLogs.remove(value);	
				// Stopping right after the removal avoids continuing to iterate a map that was
				// modified during the loop.
				break;
			}
			count++;
		}
	}
	
	public static boolean interpInEditModeContains(IntervalBasedBoreholeLog bi) {
		boolean contains = false;
		for (IntervalBasedBoreholeLog value : editableLogs.values()) {
			// True if any entry shares the hash code, even when isEditable would report false.
			if (value.hashCode() == bi.hashCode()) {
				contains = true;
			}
		}
		return contains;
	}
	
	/**
	 * @return the documents
	 */
	public static ArrayList<PorcupineDocument> getDocuments() {
		// Returns the live list, so callers' changes alter the session itself.
		return documents;
	}

	/**
	 * @param doc the document to add
	 */
	public static void addDocument(PorcupineDocument doc) {
		documents.add(doc);
	}

	/**
	 * @return the isFullVersion
	 */
	public static final boolean isFullVersion() {
		return isFullVersion;
	}
	
	public static void addDocFrame(PorcupineDocumentFrame pdf) {
		docFrames.add(pdf);
	}
	
	public static PorcupineDocumentFrame getDocFrame(PorcupineDocument doc) {
		
		PorcupineDocumentFrame pdf = null;
		
		for (PorcupineDocumentFrame frame : docFrames) {
			// If several frames hold the document, the last one wins. The result is null if none
			// match.
			if (frame.getDoc().equals(doc)) {
				pdf = frame;
			}
		}
		
		return pdf;
	}
	
}
