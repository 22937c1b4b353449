package ogms.uicomponents;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import javax.swing.JPanel;
import javax.swing.Scrollable;
import ogms.api.image.GeoregisteredImage;
import ogms.api.reference.DictionaryEntry;
import ogms.context.SessionWorkspace;
import ogms.renderers.DrawableMapShape;
import ogms.uicomponents.translate.PanelCoordinateTranslation;

import uk.ac.draviren.squirrel.api.annotations.Annotation;
import uk.ac.draviren.squirrel.api.annotations.Shape;
import uk.ac.draviren.squirrel.api.datamanipulation.BoreholeUtilities;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.Cropline;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.FaultProperty;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.MappedFault;
import uk.ac.draviren.squirrel.api.geometry.CrossSectionUtils;
import uk.ac.draviren.squirrel.api.geometry.MapPoint;
import uk.ac.draviren.squirrel.api.geometry.MapShapePolygon;
import uk.ac.draviren.squirrel.api.geometry.MultiMapShapePolygon;
import uk.ac.draviren.squirrel.api.geometry.PrimitiveShape;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.references.BGSAccession;
import uk.ac.draviren.squirrel.api.porcupine.DefaultTrackRenderer;
import uk.ac.draviren.squirrel.api.porcupine.Document;
import uk.ac.draviren.squirrel.api.porcupine.LayoutConfig;
import uk.ac.draviren.squirrel.api.porcupine.Template;
import uk.ac.draviren.squirrel.api.porcupine.TrackDefinition;
import uk.ac.draviren.squirrel.api.porcupine.TrackRenderer;
import uk.ac.draviren.squirrel.api.properties.PhysicalPropertyMeasurement;
import uk.ac.draviren.squirrel.api.util.geom.PixelTransformer;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;
import uk.ac.draviren.squirrel.util.graphics.GraphicsUtilities;

public class MapPanel extends JPanel implements Scrollable, MouseMotionListener, MouseListener,
		KeyListener, ClockWatcher, PixelTransformer	{

	private DecimalFormat oneDPFormat = new DecimalFormat("0"+DecimalFormatSymbols.getInstance().getDecimalSeparator() +"0");

	private MapWindow controllingWindow = null;

	private Object hoverObject = null;
	private int hoverX = 0;
	private int hoverY = 0;
	private WZVertex hoverWPOS = null;


	private boolean pictureResizing = false;
	private boolean arrowResizing = false;

	/**
	 * Selects the attribute list instead of the drawn log in the borehole flyout.
	 */
	private boolean hoverCTRL;

	private boolean dragCalloutByLabel = false;

	public void drawHover(Graphics2D g2d) {

		if(hoverObject == null) { return; }

		if(hoverObject instanceof CrossSection) {

			CrossSection cs = (CrossSection)hoverObject;

			String text = cs.getName();

			if(hoverWPOS != null) {

				text += " w = "+hoverWPOS.getW();

				// Without a model cap nothing is drawn at all, not even the cross-section name.
				if(SessionWorkspace.getModelCap() == null) { return; }

				List<Double> surfaceLevels = cs.getProfile().getFirstProfileGeometry().getElevationAtW(hoverWPOS.getW());

				// An empty elevation list at this W also leaves the hover blank.
				if(surfaceLevels.size() > 0) {

					double surfaceLevel = surfaceLevels.get(0);

					// The generated log is wrapped in a throwaway borehole so the synopsis can
					// read it as that borehole's first log.
					IntervalBasedBoreholeLog ibbh = CrossSectionUtils.generateLog(cs, hoverWPOS.getW(), surfaceLevel);

					Borehole tmpBH = new Borehole();
					tmpBH.setName(cs.getName());
					tmpBH.addLog(ibbh);

					drawCrossSectionSynopsisHover(g2d, tmpBH, cs, hoverWPOS);

				}
			} else {

				drawBasicHover(g2d, text, new Color(204,204,255));

			}

			return;
		}

		if(hoverObject instanceof Cropline) {

			Cropline cl = (Cropline)hoverObject;

			String text = cl.getRockCode()+" ["+cl.getGeoObjectIdentifier().getUid()+" v"+cl.getGeoObjectIdentifier().getVersionNumber()+"]";
		
			drawBasicHover(g2d, text, new Color(66,104,255));
			
			return;
		}

		if(hoverObject instanceof Borehole) {

			Borehole bh = (Borehole)hoverObject;

			Point2D.Double screenPos = PanelCoordinateTranslation.translateBNGToPanelXY(bh, controllingWindow.getScope(), controllingWindow.getScaling());

			String text = "";

			// An identifier of -1 leaves the id out of the label.
			if(bh.getIdentifier() != -1) { text += bh.getIdentifier(); }

			if(!bh.isPositionOnly()) {

				drawLogHover(g2d, bh);

			} else {

				text += " (no logs attached to this location)";
				if(bh.hasWaterstrike()) {
					// Expects a WATERSTRIKE attribute whenever hasWaterstrike is true.
					text += " [WS @ "+bh.getAuxiliaryAttributes().getAuxiliaryAttribute("WATERSTRIKE").getValue()+"]";
				}
				drawBasicHover(g2d, text, new Color(166,55,123), screenPos.getX(), screenPos.getY());
			}

			return;

		}

		if(hoverObject instanceof MapPoint) {

			MapPoint mp = (MapPoint)hoverObject;

			Point2D.Double screenPos = PanelCoordinateTranslation.translateBNGToPanelXY(mp, controllingWindow.getScope(), controllingWindow.getScaling());

			drawBasicHover(g2d, mp.getX()+","+mp.getY(), Color.WHITE, screenPos.getX(), screenPos.getY());

			return;

		}

		if(hoverObject instanceof PhysicalPropertyMeasurement) {

			PhysicalPropertyMeasurement pbr = (PhysicalPropertyMeasurement)hoverObject;

			String text = ""+pbr.getId();

			text += " "+pbr.getName();

			text += " = "+pbr.getValue();

			drawBasicHover(g2d, text, Color.WHITE);

			return;
		}

		if(hoverObject instanceof BGSAccession) {

			BGSAccession acc = (BGSAccession)hoverObject;

			String conf = null;
			if(acc.getConfidentiality() != null) {
				DictionaryEntry de = SessionWorkspace.getDictionaryManager().getDictionary("DIC_MET_CONFIDENTIALITY").getEntry(acc.getConfidentiality());
				// The confidentiality suffix is shown only when the dictionary has an entry for
				// the code.
				if(de != null) { conf = de.getValue(); }
			}

			String confStr = "";
			if(conf != null) { confStr = "  ["+conf+"]"; }

			String text = "BGS DAD #"+acc.getId()+" ["+acc.getTitle()+"]"+confStr;

			drawBasicHover(g2d, text, Color.WHITE);

			return;
		}

		if(hoverObject instanceof MultiMapShapePolygon) {

			MultiMapShapePolygon multiPoly = (MultiMapShapePolygon)hoverObject;

			// Only the first polygon's rock code is shown; at least one polygon is expected.
			String text = ((MapShapePolygon)multiPoly.getPolygons().get(0)).getRockCode();

			drawBasicHover(g2d, text, new Color(123,123,123));

			return;
		}

		if(hoverObject instanceof DrawableMapShape) {

			String text = "Click on style settings button to change line style (activate line first)";

			drawBasicHover(g2d, text, new Color(204,204,255));

			return;
		}

		if(hoverObject instanceof MappedFault) {

			MappedFault mf = (MappedFault)hoverObject;

			String name = "UN-NAMED FAULT";

			// A name equal to "NULL" in any case counts as missing.
			if(mf.getName() != null && !mf.getName().equalsIgnoreCase("NULL")) {
				name = mf.getName();
			}

			String text = name+" ["+mf.getGeoObjectIdentifier().getUid()+" v"+mf.getGeoObjectIdentifier().getVersionNumber()+"]";
			if(mf.getFaultProperties() != null) { drawFaultHover(g2d, mf, text); }
			else { drawBasicHover(g2d, text, Color.LIGHT_GRAY); }

			return;
		}

		// Image and shape checks come before the Annotation check, so the mode-specific text wins
		// for an object matching both branches.
		if(hoverObject instanceof GeoregisteredImage &&
				controllingWindow.getMapDrawingModes().imageResizing()) {

			String text = "Drag to re-size image [Use CTRL to change aspect ratio]";

			drawBasicHover(g2d, text, Color.LIGHT_GRAY);

			return;
		}

		if(hoverObject instanceof GeoregisteredImage &&
				controllingWindow.getMapDrawingModes().imageDragging()) {

			String text = "Drag to re-position image";

			drawBasicHover(g2d, text, Color.LIGHT_GRAY);

			return;
		}

		if(hoverObject instanceof PrimitiveShape &&
				controllingWindow.getMapDrawingModes().shapeResizing()) {

			String text = "Drag to re-size shape [Use CTRL to create square/circle]";

			drawBasicHover(g2d, text, Color.LIGHT_GRAY);

			return;
		}

		if(hoverObject instanceof PrimitiveShape &&
				controllingWindow.getMapDrawingModes().shapeDragging()) {

			String text = "Drag to re-position shape";

			drawBasicHover(g2d, text, Color.LIGHT_GRAY);

			return;
		}

		if(hoverObject instanceof Annotation) {

			String text = "Drag to re-position, right-click for more options";

			// These flags are one-shot: each is cleared on the draw that uses it, so the next
			// repaint shows the default text unless the flag is set again. Label dragging takes
			// precedence over picture resizing, then arrow resizing.
			if(dragCalloutByLabel) {
				text = "Drag to re-position label.";
				dragCalloutByLabel = false;
			}
			else if(pictureResizing) {
				text = "Drag to re-size.";
				pictureResizing = false;
			}
			else if(arrowResizing) {
				text = "Drag to re-size.";
				arrowResizing = false;
			    text = "Drag to re-size.";
			}

			// Shape annotations get no hover box; the chosen text is dropped, but the one-shot
			// flags above are still cleared.
			if(hoverObject instanceof Shape) {

				return;

			} else {

				drawBasicHover(g2d, text, Color.LIGHT_GRAY);
				return;
			}


		}


	}

	private void drawCrossSectionSynopsisHover(Graphics2D g2d, Borehole bh, CrossSection cs, WZVertex wPos) {

		if(g2d == null) { return; }
		if(bh == null) { return; }
		if(cs == null) { return; }

		if(!bh.hasIntervalLogs()) { return; }

		double boxDim = 15;

		// The first box sits 15 px above the hover point and each marker steps 15 px higher; the
		// cross-section label ends up above the top box.
		double vPos = hoverY-boxDim;

		// The cast expects the first log to be interval-based, which holds for the borehole built
		// in drawHover.
		IntervalBasedBoreholeLog ibl = (IntervalBasedBoreholeLog)bh.getLogs().get(0);

		// Collections.reverse works in place on the list getMarkers returns, so the first marker
		// ends up drawn last, in the topmost box, because boxes stack upward from the hover point.
		Collections.reverse(ibl.getMarkers());

		for(BoreholeInterval bi: ibl.getMarkers()) {

			java.awt.geom.Rectangle2D.Double r = new java.awt.geom.Rectangle2D.Double(hoverX,vPos,boxDim,boxDim);

			String layerCode = "";

			AuxiliaryAttribute attr = bi.getLithology();

			if(attr != null) { layerCode = attr.getValue(); }

			Color attrColour = SessionWorkspace.getRockColour(layerCode);

			g2d.setPaint(attrColour);
			g2d.fill(r);
			g2d.setPaint(Color.BLACK);
			g2d.draw(r);

			g2d.drawString(layerCode+" ["+oneDPFormat.format(bi.getThickness())+"m thick]", (int)(r.getMaxX()+5), (int)vPos+g2d.getFontMetrics().getHeight() );

			vPos -= boxDim;

		}

		g2d.drawString(cs.getName()+" @ "+oneDPFormat.format(wPos.getW())+"m", hoverX, (int)(vPos));

	}

	private void drawFaultHover(Graphics2D g2d, MappedFault mf, String text) {

		int hoverHeight = 200;
		int hoverWidth = 100;

		GeneralPath tooltip = new GeneralPath();

		tooltip.moveTo(hoverX+2,hoverY);
		tooltip.lineTo(hoverX+5,hoverY-10);
		tooltip.lineTo(hoverX+5,hoverY-hoverHeight);
		tooltip.lineTo(hoverX+5+hoverWidth,hoverY-hoverHeight);
		tooltip.lineTo(hoverX+5+hoverWidth,hoverY-5);
		tooltip.lineTo(hoverX+12,hoverY-5);
		tooltip.closePath();

		g2d.setPaint(Color.WHITE);
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.8f));
		g2d.fill(tooltip);
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
		g2d.setPaint(Color.BLACK);
		g2d.draw(tooltip);

        double xStart = hoverX+10;
        // yStart is hoverY-180, so the title lands at hoverY-190, 10 px below the box top at
        // hoverY-200. Property rows then step down 20 px each toward the box bottom at hoverY-5.
        double yStart = hoverY+20-hoverHeight;

        double xPos = xStart;
        double yPos = yStart;

        g2d.drawString(text, (int)xPos, (int)(yPos-10));

        java.util.Collection<FaultProperty> faultProps = mf.getFaultProperties().getProperties().values();

        for(FaultProperty prop: faultProps) {

            java.awt.geom.Rectangle2D.Double r = new java.awt.geom.Rectangle2D.Double(xPos, yPos, 10, 10);

            g2d.setColor(SessionWorkspace.getRockColour(prop.getRockCode()));
            g2d.fill(r);
            g2d.setPaint(Color.BLACK);
            g2d.draw(r);

            g2d.drawString(prop.getRockCode(), (int)(xPos+20),(int)(yPos+10));

            yPos += 20;

        }


	}

	private void drawLogHover(Graphics2D g2d, Borehole bh) {

		g2d.setStroke(new BasicStroke(1.0f));

		Template t = SessionWorkspace.getDefaultTemplate();

		// Use the AGS template when the parent dataset carries an AGS version
		BoreholeDataset parentDataset = BoreholeUtilities.getParentDataset(bh, SessionWorkspace.getBoreholeDatasets());
		// Expects a parent dataset to be found and AGS_VERSION to come back non-null; an empty
		// value means no AGS template is tried.
		String agsVersion = parentDataset.getAuxiliaryAttributes().getAttributeValue("AGS_VERSION");
		if (agsVersion.length() > 0)
		{
			Template agsTemplate = SessionWorkspace.getTemplateManager().getAGSTemplate(bh, agsVersion);
			if (agsTemplate != null) t = agsTemplate;
		}
		
		// Template precedence is: default, then the AGS template if the parent dataset has an
		// AGS_VERSION and one is found, then the borehole's preferred template, which overrides
		// both.
		if(bh.hasPreferredTemplate()) {

			String templateName = bh.getPreferredTemplateName();

			Template preferred = SessionWorkspace.getTemplateByName(templateName);

			if(preferred != null) {
				t = preferred;
			}

		}

		// Determine metadata or drawing render (depending on CTRL key status)
		boolean metadata = hoverCTRL;

		// Determine flyout size
		double availableWidth = 200;
		double availableHeight = 300;

		// Holding CTRL swaps the drawn log for an attribute list in a wider, shorter flyout:
		// 400x200 instead of 200x300.
		if(metadata) { availableWidth = 400; availableHeight = 200; }

		double margin = 10;
		double flyoutOffset = 10;

		double tabHeight = g2d.getFontMetrics().getMaxAscent() + (2*margin);

		// Determine basic flyout outline and draw

		double llx = hoverX+flyoutOffset;
		double lly = hoverY-flyoutOffset;

		GeneralPath tooltip = new GeneralPath();

		tooltip.moveTo(llx, lly-flyoutOffset);
		tooltip.lineTo(llx, lly-availableHeight);
		tooltip.lineTo(llx+availableWidth, lly-availableHeight);
		tooltip.lineTo(llx+availableWidth, lly);
		tooltip.lineTo(llx+flyoutOffset, lly);
		tooltip.lineTo(hoverX, hoverY);
		tooltip.closePath();

		// The tab sits directly on top of the flyout body, with the same width.
		Rectangle2D.Double tabnub = new Rectangle2D.Double(llx, lly-availableHeight-tabHeight, availableWidth, tabHeight);

		g2d.setPaint(Color.WHITE);
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7f));
		g2d.fill(tooltip);
		g2d.fill(tabnub);

		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
		g2d.setPaint(Color.BLACK);
		g2d.draw(tooltip);
		g2d.draw(tabnub);

		// Write label into tab
		String label = bh.getLocationID();
		if(label == null || label.trim().length() < 1) { label = "BOREHOLE"; }
		label += " [Page 1]";
		label = GraphicsUtilities.truncateGraphicalString(label, g2d, availableWidth-(2*margin), true);
		g2d.drawString(label, (int)(tabnub.getMinX()+margin), (int)(tabnub.getMaxY()-margin));

		// Render log into flyout
		double logPanelWidth = availableWidth-(2*margin);
		double logPanelHeight = availableHeight-(2*margin);

		double logPanelULX = hoverX+flyoutOffset+margin;
		// The log panel's top edge works out to hoverY-availableHeight, one margin inside the
		// flyout top at hoverY-10-availableHeight.
		double logPanelULY = hoverY-flyoutOffset-availableHeight+margin;

		if(!metadata) {

			double trackOffset = 0;

			// Units-per-page is saved before the tracks render and restored afterwards, so the
			// shared template has the same value afterwards whatever the track renderers do to it.
			double savedTemplateUnitsPerPage = t.getUnitsPerPage();
			double drilledLengthInMetres = bh.getDrilledLength();

			Iterator<TrackDefinition> tds = t.getTrackDefinitions().iterator();

			while(tds.hasNext()) {

				TrackDefinition def = tds.next();

				// Track widths are percentages of the log panel width, e.g. 25% of a 180 px panel
				// (200 minus two 10 px margins) gives 45 px.
				double trackWidth = logPanelWidth*( ((double)def.getWidth().getValue()) / 100d);

				Rectangle2D.Double trackBox = new Rectangle2D.Double (logPanelULX+trackOffset,logPanelULY,trackWidth,logPanelHeight);

				TrackRenderer tr = new DefaultTrackRenderer();

				if(def.getRendererDefinition() != null) {
					// If the renderer cannot be created, the message is printed and the track
					// falls back to DefaultTrackRenderer.
					try {
						tr = LayoutConfig.createRendererInstance(def.getRendererDefinition().getImplementation(),bh);
					} catch (Exception e) {
						System.err.println("Couldn't find track renderer "+def.getRendererDefinition().getImplementation());
					}
				}

				Document document = new Document();
				document.setBorehole(bh);
				document.setTemplate(t);

				// The first dataset containing the borehole becomes the document's parent.
				for(BoreholeDataset bds: SessionWorkspace.getBoreholeDatasets()) {
					if(bds.contains(document.getBorehole())) { document.setParentDataset(bds); break; }
				}

				tr.renderLog(document, g2d, trackBox, def, 0);

				g2d.draw(trackBox);

				trackOffset += trackWidth;

			}

			t.setUnitsPerPage(savedTemplateUnitsPerPage);


		} else {

        // Attributes are listed in two columns
        FontMetrics fm = g2d.getFontMetrics();
        double lineHeight = fm.getMaxAscent() + fm.getHeight();

        double verticalOffset = lineHeight; // do this so we don't draw attributes over the tab..
        double horizontalOffset = 0;

		// NAME, X, Y and Z are added to the result of deepCopy, not to the borehole's own
		// attribute object.
		AuxiliaryAttributes attrs = bh.getAuxiliaryAttributes().deepCopy();
		
		// Add the name and coordinates to the listed attributes
		attrs.setAuxiliaryAttribute("NAME", bh.getName());
		attrs.setAuxiliaryAttribute("X", "" + bh.getX());
		attrs.setAuxiliaryAttribute("Y", "" + bh.getY());
		attrs.setAuxiliaryAttribute("Z", "" + bh.getZ());
		
		if(attrs == null || attrs.isEmpty()) {

            g2d.drawString("No Attributes",(int)logPanelULX,(int)(logPanelULY+verticalOffset));

        }
		else {
        	int columns = 2; // Set number of columns we want to use
        	// With 400 px and two columns each column is 200 px, and text is truncated to 180 px.
        	double columnWidth = availableWidth / columns;
        	boolean outOfSpace = false;
        	int column = 0;
            List<String> sortedAttrNames = new ArrayList<String>();
            sortedAttrNames.addAll(attrs.getAvailableAttributeNames());
            Collections.sort(sortedAttrNames);
            Iterator<String> attributeIterator = sortedAttrNames.iterator();
            while(attributeIterator.hasNext()) {

                String name = attributeIterator.next();

                AuxiliaryAttribute attr = attrs.getAuxiliaryAttribute(name);

                String attributeText = (attr.getName() + " - " + attr.getValue());

                attributeText = GraphicsUtilities.truncateGraphicalString(attributeText, g2d, (columnWidth)-(2*margin), true);

                // If the next line would run off the bottom, mark it; in the last column append " ...+"
                double nextPos = logPanelULY+verticalOffset+lineHeight;
                double maxPos = logPanelULY+availableHeight - (2*margin);
                System.out.println(nextPos + ", " + maxPos);
                // Worked example in metadata mode: maxPos is logPanelULY+200-20, so with
                // lineHeight 27 a line at offset 162 gives nextPos 189 and triggers the column
                // switch.
                if(nextPos > maxPos) {
                	outOfSpace = true;
                	
                	if (column == columns -1)
                	{
                        attributeText = attributeText + " ...+";
                	}
                }

                g2d.drawString(attributeText, (int)(logPanelULX+horizontalOffset), (int)(logPanelULY+verticalOffset));

                // The line that hits the bottom is still drawn before moving on. The next column
                // then starts at lineHeight, the same offset as the first, because verticalOffset
                // is zeroed and then increased below.
                if  (outOfSpace) {
                	// Stop once the last column is full
	                if (column >= columns-1)
	                	break;
                	// If we're out of space then we'll have to skip to the next column
                	outOfSpace = false;
                	verticalOffset = 0; // reset verticalOffset
                	horizontalOffset += columnWidth;
                	column++;
                }
                verticalOffset += lineHeight;
            }

        }
    }


	}

	private void drawBasicHover(Graphics2D g2d, String text, Color c) {

		// This version anchors at the mouse position; boreholes and map points pass their own
		// screen position instead.
		drawBasicHover(g2d, text, c, hoverX, hoverY);

	}

	private void drawBasicHover(Graphics2D g2d, String text, Color c, double x, double y) {

		FontMetrics fm = g2d.getFontMetrics(g2d.getFont());

		// Box width is the text width plus 30 px. The box spans y-20 to y-5, and the text starts
		// at x+18.
		int tooltipBoxWidth = 30 + fm.stringWidth(text);

		GeneralPath tooltip = new GeneralPath();

		tooltip.moveTo(x+2,y);
		tooltip.lineTo(x+5,y-10);
		tooltip.lineTo(x+5,y-20);
		tooltip.lineTo(x+5+tooltipBoxWidth,y-20);
		tooltip.lineTo(x+5+tooltipBoxWidth,y-5);
		tooltip.lineTo(x+12,y-5);
		tooltip.closePath();

		// The original composite is restored after the translucent fill so later drawing is opaque
		// as before.
		Composite origComposite = g2d.getComposite();

		g2d.setPaint(c);
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
		g2d.fill(tooltip);
		g2d.setComposite(origComposite);
		g2d.setPaint(Color.black);
		g2d.draw(tooltip);

		g2d.setPaint(Color.black);
		g2d.drawString(text,(int)(x+18),(int)(y-8));

	}


}
