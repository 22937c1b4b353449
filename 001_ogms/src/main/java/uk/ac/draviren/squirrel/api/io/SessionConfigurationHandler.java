/*
 * SAX handler that gathers map, section, 3D and log window configurations and an optional
 * TimeKeeper from a session document. startElement creates each configuration, appends it to its
 * list at once and keeps it as the current one, so nested layers and attribute elements attach to
 * it. endElement clears only the layer, 3D and log pointers, which decides where later attribute
 * elements go. Once parsing is complete, getSessionConfiguration copies everything into a new
 * SessionConfiguration.
 */
package uk.ac.draviren.squirrel.api.io;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.session.LogWindowConfiguration;
import uk.ac.draviren.squirrel.api.session.MapWindowConfiguration;
import uk.ac.draviren.squirrel.api.session.ProfileWindowLayer;
import uk.ac.draviren.squirrel.api.session.SectionWindowConfiguration;
import uk.ac.draviren.squirrel.api.session.SessionConfiguration;
import uk.ac.draviren.squirrel.api.session.ThreeDeeWindowConfiguration;
import uk.ac.draviren.squirrel.api.session.WindowLayer;
import uk.ac.draviren.squirrel.api.util.time.TimeKeeper;

public class SessionConfigurationHandler extends DefaultHandler {
	private List<MapWindowConfiguration> mapWindowConfigurations = new ArrayList<MapWindowConfiguration>();
	private List<SectionWindowConfiguration> sectionWindowConfigurations = new ArrayList<SectionWindowConfiguration>();
	private List<ThreeDeeWindowConfiguration> threeDeeWindowConfigurations = new ArrayList<ThreeDeeWindowConfiguration>();
	private List<LogWindowConfiguration> logWindowConfigurations = new ArrayList<LogWindowConfiguration>();
	/**
	 * Last map window opened; endElement never clears it, so a windowlayer attaches to the most
	 * recent map window, even one already closed.
	 */
	private MapWindowConfiguration currentMWC = null;
	/**
	 * Last section window opened; like the map window it is never cleared, and profilewindowlayer
	 * elements attach to it.
	 */
	private SectionWindowConfiguration currentSWC = null;
	private ThreeDeeWindowConfiguration currentTWC = null;
	private LogWindowConfiguration currentLWC = null;
	/**
	 * Layer open at the moment; set to null at its end tag so that later attributes go elsewhere.
	 */
	private WindowLayer wl = null;
	private ProfileWindowLayer pwl = null;
	/**
	 * TimeKeeper from the last TimeKeeper element parsed, or null when the document has none.
	 */
	private TimeKeeper t = null;
	
	private double minX = 0.0, minY = 0.0, maxX = 0.0, maxY = 0.0;
	
	public SessionConfigurationHandler() {}
	
	@Override
	public void startElement(String uri, String localName,
			 String qName, Attributes attributes) throws SAXException {
		if(qName.equalsIgnoreCase("mapwindowconfiguration")) {
			currentMWC = new MapWindowConfiguration();
			
			String name = attributes.getValue("name");
			String centrePointXStr = attributes.getValue("centrepointx");
			String centrePointYStr = attributes.getValue("centrepointy");
			String pixelMetreRatioStr = attributes.getValue("pixelmetreratio");
			String canvasColourStr = attributes.getValue("canvasColour");
			String docked = attributes.getValue("docked");
			String pixelSizeX = attributes.getValue("pixelSizex");
			String pixelSizeY = attributes.getValue("pixelSizey");
			String settingsTab = attributes.getValue("settingstab");
			
			currentMWC.setName(name);
			
			// A centre point is set only when both coordinates are present, because one alone
			// cannot form a point.
			if(centrePointXStr != null && centrePointYStr != null)
				currentMWC.setCentrePoint(new Point2D.Double(Double.parseDouble(centrePointXStr), Double.parseDouble(centrePointYStr)));
			
			if(pixelMetreRatioStr != null)
				currentMWC.setPixelMetreRatio(Double.parseDouble(pixelMetreRatioStr));
			
			// The colour is a decimal integer of packed RGB passed to Color(int), e.g. 16777215 is
			// 0xFFFFFF, which gives white.
			if(canvasColourStr != null)
				currentMWC.setCanvasColour(new Color(Integer.valueOf(canvasColourStr).intValue()));
			
			if(mapWindowConfigurations == null)
				mapWindowConfigurations = new ArrayList<MapWindowConfiguration>();
			
			mapWindowConfigurations.add(currentMWC);
		}
		else if(qName.equalsIgnoreCase("sectionwindowconfiguration")) {
			currentSWC = new SectionWindowConfiguration();
			
			String name = attributes.getValue("name");
			String centrePointXStr = attributes.getValue("centrepointx");
			String centrePointYStr = attributes.getValue("centrepointy");
			String pixelMetreRatioStr = attributes.getValue("pixelmetreratio");
			String canvasColourStr = attributes.getValue("canvasColour");
			String verticalExagStr = attributes.getValue("verticalexaggeration");
			String docked = attributes.getValue("docked");
			String pixelSizeX = attributes.getValue("pixelSizex");
			String pixelSizeY = attributes.getValue("pixelSizey");
			String settingsTab = attributes.getValue("settingstab");
			
			currentSWC.setName(name);
			
			if(centrePointXStr != null && centrePointYStr != null)
				currentSWC.setCentrePoint(new Point2D.Double(Double.parseDouble(centrePointXStr), Double.parseDouble(centrePointYStr)));
			
			if(pixelMetreRatioStr != null)
				currentSWC.setPixelMetreRatio(Double.parseDouble(pixelMetreRatioStr));
			
			if(canvasColourStr != null)
				currentSWC.setCanvasColour(new Color(Integer.valueOf(canvasColourStr).intValue()));
			
			// Vertical exaggeration exists only for section windows, so it is read here but not in
			// the map branch.
			if(verticalExagStr != null)
				currentSWC.setVerticalExag(Double.valueOf(verticalExagStr));
			
			if(sectionWindowConfigurations == null)
				sectionWindowConfigurations = new ArrayList<SectionWindowConfiguration>();
			
			sectionWindowConfigurations.add(currentSWC);
		}
		else if(qName.equalsIgnoreCase("windowlayer")) {
			wl = new WindowLayer();
			
			String layerName = attributes.getValue("name");
			
			wl.setName(layerName);
			
			// A windowlayer needs a map window opened earlier in the document, because it is added
			// to currentMWC straight away.
			currentMWC.addLayer(wl);
		}
		else if(qName.equalsIgnoreCase("profilewindowlayer")) {
			pwl = new ProfileWindowLayer();
			
			String layerName = attributes.getValue("name");
			
			pwl.setName(layerName);
			
			// A profilewindowlayer likewise needs a section window opened earlier.
			currentSWC.addLayer(pwl);
		}
		else if(qName.equalsIgnoreCase("attribute") || qName.equalsIgnoreCase("flexiattribute")) {
			String nameStr = attributes.getValue("name");
			String valueStr = attributes.getValue("value");
			
			// Both name and value must be non-blank. The data type is then deduced from the value
			// text. The attribute goes to the first open target, in this order: window layer,
			// profile layer, 3D window, log window. If none is open, it is dropped.
			if(nameStr != null && nameStr.trim().length() > 0 && valueStr != null && valueStr.trim().length() > 0) {
				AuxiliaryAttribute aAttr = new AuxiliaryAttribute(nameStr, valueStr);
				aAttr.deduceDataTypeFromValue();
				
				if(wl != null) {
					wl.getAuxiliaryAttributes().setAuxiliaryAttribute(aAttr);
				}
				else if(pwl != null) {
					pwl.getAuxiliaryAttributes().setAuxiliaryAttribute(aAttr);
				}
				else if(currentTWC != null) {
					currentTWC.getAuxiliaryAttributes().setAuxiliaryAttribute(aAttr);
				}
				else if(currentLWC != null) {
					currentLWC.getAuxiliaryAttributes().setAuxiliaryAttribute(aAttr);
				}
			}
		}
		else if(qName.equalsIgnoreCase("TimeKeeper")) {
			t = new TimeKeeper();
			// Cumulative is false unless the attribute reads "true" in any case and with
			// surrounding spaces ignored.
			t.setCumulative(false);
			
			String startStr = attributes.getValue("start");
			String endStr = attributes.getValue("end");
			String unitStr = attributes.getValue("chronounit");
			String stepsStr = attributes.getValue("steps");
			String cumuStr = attributes.getValue("cumulative");
			String posStr = attributes.getValue("position");
			String formatStr = attributes.getValue("format");
			
			// Start, end and position are parsed as long values and steps as an int, so a
			// non-numeric value makes parsing throw.
			if(startStr != null)
				t.setStart(Long.valueOf(startStr));
			
			if(endStr != null)
				t.setEnd(Long.valueOf(endStr));
			
			if(stepsStr != null)
				t.setIntervalStep(Integer.valueOf(stepsStr));
			
			if(cumuStr != null) {
				if(cumuStr.trim().equalsIgnoreCase("TRUE"))
					t.setCumulative(true);
			}
			
			if(posStr != null)
				t.setTimestamp(Long.valueOf(posStr));
			
			if(formatStr != null)
				t.setDateFormat(formatStr);
			
			// The unit name is trimmed and upper-cased before ChronoUnit.valueOf, so " days " maps
			// to DAYS, and a name that is not a ChronoUnit constant throws.
			if(unitStr != null)
				t.setIntervalChronoUnit(ChronoUnit.valueOf(unitStr.trim().toUpperCase()));
		}
		else if(qName.equalsIgnoreCase("threedeewindowconfiguration")) {
			currentTWC = new ThreeDeeWindowConfiguration();
			
			String name = attributes.getValue("name");
			
			currentTWC.setName(name);
			
			threeDeeWindowConfigurations.add(currentTWC);
		}
		else if(qName.equalsIgnoreCase("logwindowconfiguration")) {
			currentLWC = new LogWindowConfiguration();
			
			String name = attributes.getValue("name");
			
			currentLWC.setName(name);
			
			logWindowConfigurations.add(currentLWC);
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if( qName.equalsIgnoreCase("windowlayer") ) {
			wl = null;
		}
		else if(qName.equalsIgnoreCase("profilewindowlayer")) {
			pwl = null;
		}
		else if(qName.equalsIgnoreCase("threedeewindowconfiguration")) {
			currentTWC = null;
		}
		else if(qName.equalsIgnoreCase("logwindowconfiguration")) {
			currentLWC = null;
		}
	}
	
	/**
	 * Builds a new SessionConfiguration on each call and adds each kind of window in document
	 * order; the time keeper is included only if one was parsed.
	 */
	public SessionConfiguration getSessionConfiguration() {
		SessionConfiguration configCarrier = SessionConfiguration.newInstance();
		
		for(MapWindowConfiguration mwc : getMapWindowConfigurations())
			configCarrier.addMapWindow(mwc);
		
		for(SectionWindowConfiguration swc : getSectionWindowConfigurations())
			configCarrier.addSectionWindow(swc);
		
		for(ThreeDeeWindowConfiguration twc : getThreeDeeWindowConfigurations())
			configCarrier.addThreeDeeWindow(twc);
		
		for(LogWindowConfiguration lwc : getLogWindowConfigurations())
			configCarrier.addLogWindow(lwc);
		
		if(hasTimeKeeper())
			configCarrier.setTimeKeeper(getTimeKeeper());
		
		return configCarrier;
	}
	
	private List<MapWindowConfiguration> getMapWindowConfigurations() {
		return mapWindowConfigurations;
	}
	private List<SectionWindowConfiguration> getSectionWindowConfigurations() {
		return sectionWindowConfigurations;
	}
	
	private List<ThreeDeeWindowConfiguration> getThreeDeeWindowConfigurations() {
		return threeDeeWindowConfigurations;
	}
	
	private List<LogWindowConfiguration> getLogWindowConfigurations() {
		return logWindowConfigurations;
	}
	
	/**
	 * True once a TimeKeeper element has been parsed.
	 */
	public boolean hasTimeKeeper() {
		if(t != null)
			return true;
		else
			return false;
	}
	
	public TimeKeeper getTimeKeeper() {
		return t;
	}
}
