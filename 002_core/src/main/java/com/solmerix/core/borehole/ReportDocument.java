/*
 * Holds a report's title, a list of section names, BoreholeReports entries keyed by table name and
 * LogSvgRenderer sections keyed by name. Both maps are TreeMaps sorted by key. A BoreholeReports
 * entry's column names select renderers from sectionsByName, filtered by isSpecial when names are
 * wanted or isRock when renderers are wanted. addSection must run before section lookups.
 * convertSvgToPdf stands apart and transcodes an SVG file to PDF with Batik and FOP.
 */
package com.solmerix.core.borehole;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.solmerix.core.borehole2.BoreholeReports;

import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.fop.svg.PDFTranscoder;

public class ReportDocument {
	
	private List sections = null;
	private String title;
	
	private Map entries;
	/** section name, section*/
	private Map sectionsByName;

	
	/**
	 * The SVG is read from a file: URI; the output stream is closed in finally, and transcoding
	 * exceptions propagate to the caller.
	 */
	public static void convertSvgToPdf(String svgFilePath, String pdfFilePath) throws Exception {
		
		  // Create a PDF transcoder
        PDFTranscoder transcoder = new PDFTranscoder();
        // Opening the stream creates or truncates the PDF file before transcoding starts.
        OutputStream outStream = new FileOutputStream(pdfFilePath);
        try {
	        TranscoderOutput output = new TranscoderOutput(outStream);
	
	        // Convert file path to URI
	        File file = new File(svgFilePath);
	        String svgURI = file.toURI().toString();
	        
	        // Input SVG file as URI
	        TranscoderInput input = new TranscoderInput(svgURI);
	
	        // Transcode SVG to PDF
	        transcoder.transcode(input, output);
        } finally {
	        // Close output stream to ensure all data is written
	        outStream.close();
        }
	}
	
	public List getSections() {
		return sections;
	}
	
	public void setSections(List sections) {
		this.sections = sections;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	/** returns a Map of table name to entry. */
	public Map getEntries() {
		return entries;
	}
	
	/** returns the entry for the given table name, or null if there is none. */
	public BoreholeReports getEntry(String name) {
		if (hasEntries()) {
			if (getEntries().containsKey(name))
				return (BoreholeReports)getEntries().get(name);
		}
		return null;
	}
	
	public void addEntry(BoreholeReports item) {
		if (entries == null)
			entries = new TreeMap();
		
		// A second entry with the same table name replaces the first.
		entries.put(item.getTableName(), item);
	}
	
	public boolean hasEntries() {
		if (entries != null) {
			if (entries.size() > 0)
				return true;
		}
		return false;
	}
	
	public void addSection(LogSvgRenderer section) {
		if (sectionsByName == null)
			sectionsByName = new TreeMap();
		
		// A second section with the same name replaces the first.
		sectionsByName.put(section.getName(), section);
	}
	
	public LogSvgRenderer getSection(String name) {
		return (LogSvgRenderer)sectionsByName.get(name);
	}
	
	public List getSectionsFor(BoreholeReports log) {
		return getSectionsNamed(log.getColumnNames());
	}
	
	/**
	 * Returns null, not an empty list, when names is null or empty or nothing matches; matches
	 * keep the order of names.
	 */
	public List getSectionsNamed(List names) {
		
		List filters = null;
		
		if (names == null || names.size() <= 0)
			return filters;
		
		Iterator it = names.iterator();
		while (it.hasNext()) {
			String string = (String) it.next();
			if (sectionsByName.containsKey(string)) {
				if (filters == null)
					filters = new ArrayList();
				
				filters.add((LogSvgRenderer)sectionsByName.get(string));
			}
				
		}
		return filters;
	}
	
	
	/**
	 * Returns null when no column qualifies, otherwise the column names whose renderer isSpecial,
	 * in column order.
	 */
	public ArrayList findPopulatedNames(BoreholeReports entry) {
		ArrayList list = null;
		
		if (entry.hasColumnNames()) {
			Iterator it = entry.getColumnNames().iterator();
			while (it.hasNext()) {
				String string = (String) it.next();
				LogSvgRenderer s = getSection(string);
				if (s.isSpecial()) {
					if (list == null)
						list = new ArrayList();
					list.add(string);
				}
			}
		}
		return list;
	}
	
	/**
	 * Null for a null or empty table name, an unknown table, or no special columns.
	 */
	public ArrayList getPopulatedNames(String tableName) {
		if (tableName != null && tableName.length() > 0) {
			BoreholeReports bt = getEntry(tableName);
			if (bt == null)
				return null;
			
			return this.findPopulatedNames(bt);
			
		}
		return null;
	}
	
	/**
	 * Like findPopulatedNames, but returns the renderers whose isRock holds and skips column names
	 * with no section.
	 */
	public List findPopulatedSections(BoreholeReports entry) {
		List list = null;
		
		if (entry.hasColumnNames()) {
			Iterator it = entry.getColumnNames().iterator();
			while (it.hasNext()) {
				String string = (String) it.next();
				LogSvgRenderer s = getSection(string);
				if (s != null && s.isRock()) {
					if (list == null)
						list = new ArrayList();
					list.add(s);
				}
			}
		}
		return list;
	}

	public boolean hasSectionNamed(String name) {
		// The name is trimmed and upper-cased before lookup, so only upper-case entries in the
		// sections list match; a null name checks for the empty string.
		String cn = "";
		if (name != null)
			cn = name.trim().toUpperCase();
		
		if (getSections().contains(cn))
			return true;
		return false;
	}
	
	public boolean hasSectionValue(String name, String value) {
		if (name == null)
			return false;
		
		
		// Compares the section's unit with value ignoring case; an unknown name gives false.
		LogSvgRenderer s = getSection(name);
		if (s != null) {
			if (s.getUnit().equalsIgnoreCase(value))
				return true;
		}
		return false;
	}

}
