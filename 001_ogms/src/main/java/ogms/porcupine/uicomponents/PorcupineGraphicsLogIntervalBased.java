/*
 * Draws an interval-based borehole log as coloured boxes placed by depth, with depth and elevation
 * labels and wrapped description text, and lets the user add, split, fill, snap and remove its
 * intervals. The constructor loads the log's markers through initialize and addInterval. draw
 * sorts the list through getIntervals, lays each box out with the borehole scale and hands off to
 * drawTexture and drawDescription. Those two share the y, yPos, f, fm and textHeight fields with
 * draw, so they only work inside a draw pass. The boxes recorded there are what detectHit later
 * tests, while the editing methods change both the log's markers and the local interval list.
 */
package ogms.porcupine.uicomponents;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;

import ogms.api.stratigraphy.RockCodeLibrary;
import ogms.api.stratigraphy.RockCodeTexture;
import ogms.context.SessionWorkspace;
import ogms.porcupine.PorcupineSession;
import ogms.uicomponents.translate.Scaling;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;

public class PorcupineGraphicsLogIntervalBased extends PorcupineGraphicsLog {
	
	/**
	 * Source log: initialize reads its markers, and every editing method adds new markers to it so
	 * the interpretation stays in step with the drawn intervals.
	 */
	private IntervalBasedBoreholeLog log;
	/**
	 * Running minimum top and maximum base over the intervals, widened by addInterval and
	 * recomputed from scratch by updateDrilledDepthAndCollarHeight.
	 */
	private double collarHeight = Double.MAX_VALUE;
	private double totalDrilledDepth = Double.MIN_VALUE;
	/**
	 * Created lazily and sorted in place on every getIntervals call; the above and below neighbour
	 * lookups depend on its current order.
	 */
	private ArrayList<PorcupineGraphicsInterval> intervals;
	private boolean dropTarget = false;
	
	private boolean descriptionWasDrawn=false;
	private boolean descriptionInLog=true;

	/**
	 * Rebuilt on every draw, pairing each drawn box with its interval for detectHit; stays null
	 * after a draw in which no interval is drawn.
	 */
	private ArrayList<GraphicsIntervalRectangles> intervalRectangles;
	
	private int x=220; //Variable used to shift log horizontally
	private double y;  //Variable used by draw() to put intervals in the right vertical position
	private double yPos; //Variable used by drawDescription() to put description in right vertical position
	private double height;
	private double base;
	
	/**
	 * Captured at the start of draw and read by drawDescription, which therefore must only be
	 * called from within a draw pass.
	 */
	private Font f; 		
	private FontMetrics fm;
	private float textHeight;
	
	private Line2D.Double depth;
	
	private boolean fullLithsInLog=true;
	private boolean fullStratsInLog=true;
	private boolean lithCodeInLog=false;
	private boolean stratCodeInLog=false;
	
	public PorcupineGraphicsLogIntervalBased(PorcupineDocument document, IntervalBasedBoreholeLog log, Borehole parent) {
		this.document=document;
		this.log=log;
		this.parent=parent;
		// The header also supplies the visibility switches that drawDescription checks for each
		// text part.
		header = new PorcupineHeader(log, parent);
		initialize();
	}
	
	/**
	 * Never returns null; it returns the live list after sorting it by PorcupineGraphicsInterval's
	 * natural ordering, so changes made by callers affect this log directly.
	 */
	public ArrayList<PorcupineGraphicsInterval> getIntervals(){
		if (intervals==null){
			intervals = new ArrayList<PorcupineGraphicsInterval>();
		}
		Collections.sort(intervals);
		return intervals;
	}
	
	public void initialize(){
		// With no markers, intervals stays null until the first addInterval or getIntervals call.
		if (log.getMarkers()==null || log.getMarkers().size()<=0){
			return;
		}
		for (BoreholeInterval bi : log.getMarkers()){
			PorcupineGraphicsInterval gi = new PorcupineGraphicsInterval(bi);
			// Colour and texture are derived from the lithology code only when one is present;
			// otherwise the interval keeps whatever its constructor set.
			if (bi.getLithology()!=null && bi.getLithology().getValue()!=null){
				gi.autoUpdateColourAndTexture(bi.getLithology().getValue());
			}
			addInterval(gi);
		}	
	}
	
	/**
	 * Appends without sorting; sorting happens on the next getIntervals call. Example: adding
	 * intervals 1.0–2.0 then 0.5–1.5 leaves collarHeight 0.5 and totalDrilledDepth 2.0.
	 */
	private void addInterval(PorcupineGraphicsInterval gi){
		if (intervals==null){
			intervals = new ArrayList<PorcupineGraphicsInterval>();
		}
		intervals.add(gi);
		collarHeight=Math.min(collarHeight, gi.getTopIntersection());
		totalDrilledDepth=Math.max(totalDrilledDepth, gi.getBaseIntersection());
	}
	
	@Override
	public void draw(Graphics2D g2d, int xTrans, int yTrans, Scaling bScale) {
		// Cleared so that boxes from the previous pass cannot be hit if nothing is drawn this
		// time.
		intervalRectangles = null;
		// The log body starts 50 px down, below the header row drawn at 40 px.
		y=50;
		int interval=1;
		double ratio = bScale.getBoreholeScale();
		
		f = g2d.getFont();
		
		fm = g2d.getFontMetrics(f);
		
		textHeight = fm.getHeight();
		// The first description baseline sits one text line below the log's top edge.
		yPos = y + yTrans + textHeight;

		//SCALE HEADER
		g2d.setPaint(Color.black);
		g2d.drawString("Elevation", 20 + xTrans, 40+yTrans);	
		g2d.drawString("Drilled depth", 105 + xTrans,  40+yTrans);
		if (PorcupineSession.isEditable(log)){
			g2d.setPaint(Color.RED);	
			Font bigFont = f.deriveFont((float)24.0);
			g2d.setFont(bigFont);
			FontMetrics bigFM=g2d.getFontMetrics(bigFont);
			float bigHeight = bigFM.getHeight();
			g2d.drawString("EDIT MODE", xTrans+200, 40+yTrans);
			g2d.setPaint(Color.BLACK);	
			g2d.setFont(f);
		}

		//CREATE INTERVALS AND POPULATE INTERVALRECTANGLES
		for (PorcupineGraphicsInterval gi : getIntervals()){
			// Intervals flagged as deleted stay in the list when loaded from markers, so they are
			// filtered out here and get no box, label or hit rectangle.
			if (!gi.getBoreholeInterval().getGeoObjectModifications().isDeleted()){
				Color colour = gi.getColour();
				// Depths are rounded to three decimals for labels and layout, e.g. 2.34567 becomes
				// 2.346.
				double top = Math.round(gi.getTopIntersection()*1000)/1000.0;
				base = Math.round(gi.getBaseIntersection()*1000)/1000.0;
				int width = gi.getWidth();
				

				// With steppings hidden, every box gets the same STEP_5 width instead of its own
				// width.
				if (!document.isShowSteppings()){
					width = PorcupineGraphicsInterval.STEP_5;
				}

				// Example: with a scale ratio of 10, an interval from 2.0 to 3.5 gives height 15
				// and y = 20 + 50 = 70.
				double thickness = base-top;	
				height = ratio*(thickness);
				
				double topHeight = ratio*top;
				y = topHeight + 50;
				
				Rectangle2D.Double box1 = new Rectangle2D.Double(x+xTrans, y+yTrans, width, height);		
				g2d.setPaint(colour);
				String lithostratCode=null;
				if(gi.getLithostrat()!=null){
					lithostratCode=gi.getLithostrat().getValue();
				}
				// A 20 px strip left of the lithology box is filled with the lithostratigraphy
				// colour.
				Color lithostratColour= SessionWorkspace.getRockColour(lithostratCode);

				if (intervalRectangles==null){
					intervalRectangles = new ArrayList<GraphicsIntervalRectangles>();
				}
				intervalRectangles.add(new GraphicsIntervalRectangles(box1, gi));				
				g2d.fill(box1);
				g2d.setPaint(lithostratColour);
				Rectangle2D.Double stratBox = new Rectangle2D.Double(x-20+xTrans, y+yTrans, 20, height);		
				g2d.fill(stratBox);

				
				if (document.isShowTexture()){
					drawTexture(g2d, box1, gi);
				}			
				
				g2d.setPaint(Color.black);
				g2d.draw(box1);
				
				// Neighbours come from the sorted list; if the one above ends below this top or
				// the one below starts above this base, the strip is outlined in thick red.
				boolean intervalOverlaps=false;
				PorcupineGraphicsInterval intervalAbove=getGraphicsIntervalAbove(gi);
				if (intervalAbove!=null && intervalAbove.getBaseIntersection()>gi.getTopIntersection()){
					intervalOverlaps=true;
				}
				PorcupineGraphicsInterval intervalBelow=getGraphicsIntervalBelow(gi);
				if (intervalBelow!=null && intervalBelow.getTopIntersection()<gi.getBaseIntersection()){
					intervalOverlaps=true;
				}
				if (intervalOverlaps){
					g2d.setPaint(Color.red);
					g2d.setStroke(new BasicStroke(3.0f));
				}
				g2d.draw(stratBox);
				// The stroke and paint are reset so the red outline does not carry over to later
				// drawing.
				g2d.setStroke(new BasicStroke(1.0f));				
				g2d.setPaint(Color.black);
												
				//Draw a depth from top of first interval
				if (interval==1 || (yPos-textHeight<y+yTrans || yPos-textHeight >y+yTrans)) {
					depth = new Line2D.Double(90+xTrans,y+yTrans, 100+xTrans, y+yTrans);
					g2d.draw(depth);
					String intervalDepth = Double.toString(top) + "m";				 			 	
					g2d.drawString(intervalDepth,  105+xTrans,(int)y+yTrans+5);
					
					String elevationLabel = "";
					// A start height above 9999 is shown as UNKNOWN; otherwise elevation is start
					// height minus depth, e.g. 120.5 − 2.0 = 118.5m.
					if (parent.getStartHeight() > 9999){
						elevationLabel = "UNKNOWN";
					} else {
						double elevation = Math.round((parent.getStartHeight() - top) * 1000)/1000.0;
						elevationLabel = Double.toString(elevation) + "m";
					}				
					g2d.drawString(elevationLabel,  20+xTrans,(int)y+yTrans+5);
				}
				
				//Draw a depth from base of each interval
				depth = new Line2D.Double(90+xTrans,y+yTrans+height, 100+xTrans, y+yTrans+height);
				g2d.draw(depth);
				String intervalDepth = Double.toString(base) + "m";				 			 	
				g2d.drawString(intervalDepth,  105+xTrans,(int)(y+yTrans+height+5));
				
				String elevationLabel = "";
				if (parent.getStartHeight() > 9999){
					elevationLabel = "UNKNOWN";
				} else {
					double elevation = Math.round((parent.getStartHeight() - base) * 1000)/1000.0;
					elevationLabel = Double.toString(elevation) + "m";
				}				
				g2d.drawString(elevationLabel,  20+xTrans,(int)(y+yTrans+height+5));
				
				// The base surface code is written in bold beside the base label, then the font
				// goes back to plain.
				if (gi.getBoreholeInterval().getBaseSurfaceAttribute()!=null &&
						gi.getBoreholeInterval().getBaseSurfaceAttribute().getValue()!=null){
					String bbedCode = gi.getBoreholeInterval().getBaseSurfaceAttribute().getValue();
					g2d.setFont(f.deriveFont(Font.BOLD));
					g2d.drawString(bbedCode, 175+xTrans,(int)(y+yTrans+height+5));
					g2d.setFont(f.deriveFont(Font.PLAIN));
				}

				if (document.isShowDescriptions()){
					drawDescription(g2d, xTrans, yTrans, gi);
					descriptionWasDrawn=true;
				}  else {
					descriptionWasDrawn=false;
					// Without descriptions, y must still move to the base, because drawDescription
					// does this step otherwise and the ruler below is drawn down to the final y.
					yPos = yPos-textHeight;
					y=y+height;	
				}
				interval++;
			}
		}

		// A vertical ruler runs from the log top to the last interval's base.
		Line2D.Double scaleRuler2 = new Line2D.Double(95+xTrans, 50+yTrans, 95+xTrans, y+yTrans);
		g2d.draw(scaleRuler2);		

	}


	/**
	 * The texture is drawn over the already filled colour box. When isTextureTransparent is true
	 * it is drawn opaque; otherwise it is blended at 50% alpha so the fill colour shows through.
	 */
	private void drawTexture(Graphics2D g2d, Rectangle2D.Double box1, PorcupineGraphicsInterval gi){		
		if(gi.getTexturePaint()!=null){
			BufferedImage img = gi.getTexturePaint();
			boolean transparency = gi.isTextureTransparent();
			int imgHeight = img.getHeight();
			int imgWidth = img.getWidth();
			TexturePaint tp = new TexturePaint(img, new Rectangle(0, 0, imgWidth, imgHeight));					
			g2d.setPaint(tp);
			if (transparency){	
				g2d.fill(box1);
			} else if (!transparency) {
				Composite originalComposite = g2d.getComposite();
				g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
				g2d.fill(box1);
				g2d.setComposite(originalComposite);
			}

		}
	}
	
	
	
	/**
	 * Writes an interval's label text and description in a 300 px wide column 150 px right of the
	 * box, wrapping to a few lines. It advances the shared yPos as it writes, then moves y to the
	 * interval base and draws a guide line linking the text to that base.
	 */
	private void drawDescription(Graphics2D g2d, int xTrans, int yTrans, PorcupineGraphicsInterval gi){		

		
		int xPos = x + xTrans + 150;

		g2d.setFont(f.deriveFont(Font.PLAIN));

		// Text never starts above its interval's top; when an earlier description ran further
		// down, yPos is left lower and this text is pushed down too.
		if ((yPos-textHeight)<y+yTrans){
			yPos = y + yTrans + textHeight;
		}
		
		String description = "";
		String text = "";

		// The parts are prepended in turn, so when all are enabled the line reads lith code, full
		// lithology, strat code, full lithostrat, each ending with ". ".
		if (header.isDescriptionVisibleInLog() && gi.getDescription()!= null){
			AuxiliaryAttribute descAttr = gi.getDescription();
			description=descAttr.getValue();
		} 	
		
		if (header.isFullStratVisibleInLog() && gi.getLithostrat()!=null && gi.getLithostrat().getDescription()!=null){
			// String.valueOf turns a missing dictionary entry into "null", which is caught below
			// so the raw code is shown instead.
			String fullStrat = String.valueOf(SessionWorkspace.getDictionaryManager().getEntryByCode("LITHOSTRAT", gi.getLithostrat().getValue()));
			if (fullStrat.equalsIgnoreCase("NULL")){
				fullStrat=gi.getLithostrat().getValue();
			}
			fullStrat = fullStrat+". ";
			text = fullStrat + text;
		} 
		if (header.isStratCodeVisibleInLog() && gi.getLithostrat()!=null && gi.getLithostrat().getName()!=null){
			String stratCode = gi.getLithostrat().getValue() + ". ";
			text = stratCode + text;
		} 
		
		if (header.isFullLithVisibleInLog() && gi.getLithology()!=null){
			String fullLith = String.valueOf(SessionWorkspace.getDictionaryManager().getEntryByCode("LITHOLOGY", gi.getLithology().getValue()));
			if (fullLith.equalsIgnoreCase("NULL")){
				fullLith=gi.getLithology().getValue();
			}
			fullLith = fullLith+". ";
			text = fullLith + text;
		} 
		if (header.isLithCodeVisibleInLog() && gi.getLithology()!=null){
			String lithCode = gi.getLithology().getValue() + ". ";
			text = lithCode + text;
		} 	
		
		// Counts the lines written so far, starting at 1; only from the second line on is yPos
		// moved down one text height before drawing.
		int counter=1;

		if (description==null){
			description="";
		}

		float descriptionWidth =fm.stringWidth(description);
		float descriptionBoxWidth = 300;

		if (text.length()>0){
			float textWidth =fm.stringWidth(text);
			if (textWidth<descriptionBoxWidth){
				g2d.drawString(text, xPos, (int)yPos);
				counter++;
			} else {
				// Greedy wrap on spaces: words are added while the line stays under 300 px. Once
				// the third line would overflow, "..." is appended and the rest is dropped.
				String[] words=text.split(" ");
				String oneLineOfText="";
				for (String word : words){
					if (oneLineOfText=="" && counter<=3){
						oneLineOfText=word;
						continue;
					}
					int wordWidth =fm.stringWidth(oneLineOfText + " " + word);
					if (wordWidth<descriptionBoxWidth){
						oneLineOfText=oneLineOfText + " " + word;
						continue;
					} else if (wordWidth==descriptionBoxWidth){
						oneLineOfText=oneLineOfText + " " + word;
						if (counter==3){
							break;
						} else {
							if (counter>1){
								yPos+=textHeight;		
							}
							g2d.drawString(oneLineOfText, xPos, (int)yPos);
							counter++;
						}
					}else {
						// A line that would overflow is drawn as it stands while fewer than three
						// lines exist, and the overflowing word starts the next line.
						if ((wordWidth>descriptionBoxWidth) & (counter<3)){	
							if (counter>1){
								yPos+=textHeight;
							}
							g2d.drawString(oneLineOfText, xPos, (int)yPos);

							oneLineOfText=word;
							counter++;
						} else if ((wordWidth>descriptionBoxWidth) & (counter==3)){
							oneLineOfText = oneLineOfText + " " + "..." ;
							break;
						}
					}
				}
				if (counter>1){
					yPos+=textHeight;		
				}
				g2d.drawString(oneLineOfText, xPos, (int)yPos);
				counter++;
			}
		} 
		// The description continues the same counter, so it starts on the line after the label
		// text and shares its three-line limit.
		if (descriptionWidth<descriptionBoxWidth){
			if (counter>1){
				yPos+=textHeight;
			}
			g2d.drawString(description, xPos,(int) yPos);
		} else {
			String[] words=description.split(" ");
			String oneLineOfText="";
			for (String word : words){
				if (oneLineOfText=="" && counter<=3){
					oneLineOfText=word;
					continue;
				}
				int wordWidth =fm.stringWidth(oneLineOfText + " " + word);
				if (wordWidth<descriptionBoxWidth){
					oneLineOfText=oneLineOfText + " " + word;
					continue;
				} else if (wordWidth==descriptionBoxWidth){
					oneLineOfText=oneLineOfText + " " + word;
					if (counter==3){
						break;
					} else {
						if (counter>1){
							yPos+=textHeight;		
						}
						g2d.drawString(oneLineOfText, xPos, (int)yPos);
						counter++;
					}
				}else {
					if ((wordWidth>descriptionBoxWidth) & (counter<3)){	
						if (counter>1){
							yPos+=textHeight;
						}
						g2d.drawString(oneLineOfText, xPos, (int)yPos);
						oneLineOfText=word;
						counter++;
					} else if ((wordWidth>descriptionBoxWidth) & (counter==3)){
						oneLineOfText = oneLineOfText + " " + "..." ;
						break;
					}
				}
			}
			if (counter>1){
				yPos+=textHeight;		
			}
			g2d.drawString(oneLineOfText, xPos, (int)yPos);
		}

		int width = gi.getWidth();
		// Moving y to the base here is what lets draw find the base position for the ruler once
		// this returns.
		y=y+height;
		if (!document.isShowSteppings()){
			width = PorcupineGraphicsInterval.STEP_5;
		}
		// If the text fits above the base, a guide runs at base level from the box edge to the
		// column's right end, and yPos resets to one line below the base.
		if (yPos<=(y+yTrans)){
			Line2D.Double widthGuide = new Line2D.Double(x + xTrans + width, y+yTrans, xPos+300, y+yTrans);
			g2d.draw(widthGuide);
			yPos = y + yTrans + textHeight;
		} else if (yPos>(y+yTrans)){
			Line2D.Double widthGuide = new Line2D.Double(xPos, yPos+2, xPos+300, yPos+2);
			g2d.draw(widthGuide);
			Line2D.Double connectInterval = new Line2D.Double(xPos-50, y+yTrans, xPos, yPos+2);
			g2d.draw(connectInterval);
			Line2D.Double connectInterval2 = new Line2D.Double(x+xTrans+width, y+yTrans, xPos-50, y+yTrans);
			g2d.draw(connectInterval2);
			yPos = yPos + textHeight;
		}
	}
			
	/**
	 * Adds a 1 m interval next to the clicked one, or at 0–1 m when nothing was clicked, after the
	 * user confirms it in a properties dialog. Pressing "next" in the dialog repeats the insert
	 * next to the new interval in the same direction.
	 */
	public void insertInterval(PorcupineGraphicsInterval clickedOnInterval, boolean displayNext, boolean insertBelow){
		boolean isDrawn = false;
		BoreholeInterval bi = new BoreholeInterval();
		double top, base;
		if (clickedOnInterval == null){
			top = 0.0;
			base = 1.0;
		} else if (insertBelow){
			top = clickedOnInterval.getBaseIntersection();
			base = top + 1.0;
			isDrawn = true;
		} else {// Insert above.
			base = clickedOnInterval.getTopIntersection();
			// Inserting above an interval starting at 0.4 gives top −0.6, clamped to 0, so the new
			// interval spans 0–0.4.
			top = base - 1.0;
			if (top < 0.0){
				top = 0.0;
			}
			isDrawn = true;
		}
		bi.setTop(top);
		bi.setBase(base);
		bi.setLithology(null);
		bi.setLithostrat(null);
		bi.setBaseSurfaceAttribute(null);

		PorcupineGraphicsInterval newInterval = new PorcupineGraphicsInterval(bi);
		// The dialog's outcome is read right after it is shown; a closed window discards the new
		// interval entirely.
		IntervalPropertiesDialog dialog = new IntervalPropertiesDialog(newInterval, this, PorcupineSession.getDocFrame(document).getRenderer(), displayNext);
		dialog.setVisible(true);
		if (!dialog.wasWindowClosed()){
			//Updates the bgsInterpretation:
			log.addMarker(bi);
			// In "next" mode only the marker is added to the log, not to this view's list.
			if (!displayNext){
				addInterval(newInterval);
			}
			// No refresh happens when the insert was not relative to a clicked interval.
			if (isDrawn) PorcupineSession.getDocFrame(document).refreshLog();
			if (dialog.wasNextIntervalPressed()){
				insertInterval(newInterval, true, insertBelow);							
			}
		}
	}

	/**
	 * Splits the clicked interval into three: its upper part keeps the original object, a new
	 * interval sits within it, and a lower part copies its attributes. Example: clicked 2.0–5.0
	 * with dialog defaults becomes 2.0–2.1, 2.1–2.2 and 2.2–5.0.
	 */
	public void insertIntervalWithin(PorcupineGraphicsInterval clickedOnInterval){
		if(clickedOnInterval==null){
			return;
		}
		boolean isDrawn = false;
		BoreholeInterval newIntervalWithin = new BoreholeInterval();
		BoreholeInterval newIntervalLowerHalf = new BoreholeInterval() ;
		
		double newIntervalWithinTop, newIntervalWithinBase;
		
		// Default new interval starts 0.1 below the clicked top and is 0.1 thick; the user may
		// change both in the dialog.
		newIntervalWithinTop = clickedOnInterval.getTopIntersection()+0.1;
		newIntervalWithinBase = newIntervalWithinTop+0.1;
		
		newIntervalWithin.setTop(newIntervalWithinTop);
		newIntervalWithin.setBase(newIntervalWithinBase);
		newIntervalWithin.setLithology(null);
		newIntervalWithin.setLithostrat(null);
		newIntervalWithin.setBaseSurfaceAttribute(null);
		
		PorcupineGraphicsInterval newWithinInterval = new PorcupineGraphicsInterval(newIntervalWithin);
		IntervalPropertiesDialog dialog = new IntervalPropertiesDialog(newWithinInterval, this,
				PorcupineSession.getDocFrame(document).getRenderer(), false);
		dialog.setVisible(true);
		if (!dialog.wasWindowClosed()){
			//align base of newIntervalWithin: If new interval base is not above clickedOnInterval base, make the new
            //interval base slightly above clickedOnInterval base.
			double originalClickedOnBase = clickedOnInterval.getBaseIntersection();
			// Dialog values are clamped to lie strictly inside the clicked interval by 0.01, e.g.
			// a base of 5.0 on a 2.0–5.0 interval becomes 4.99.
			if(newIntervalWithin.getBase()>=originalClickedOnBase){
				newIntervalWithin.setBase(originalClickedOnBase-0.01);
			}
			//align top of newIntervalWithin: If new interval top is not below clickedOnInterval top, make the new
            //interval top slightly below clickedOnInterval top.
			if(newIntervalWithin.getTop()<=clickedOnInterval.getTopIntersection()){
				newIntervalWithin.setTop(clickedOnInterval.getTopIntersection()+0.01);
			}
			//Updates the bgsInterpretation:
			log.addMarker(newIntervalWithin);
			//updates clickedOnInterval base:
			clickedOnInterval.getBoreholeInterval().setBase(newIntervalWithin.getTop());
			//creates newIntervalLowerHalf top and base:
			double newIntervalLowerHalfTop = newIntervalWithin.getBase();
			double newIntervalLowerHalfBase = originalClickedOnBase;
			newIntervalLowerHalf.setTop(newIntervalLowerHalfTop);
			newIntervalLowerHalf.setBase(newIntervalLowerHalfBase);
			//creates newIntervalLowerHalf:
			PorcupineGraphicsInterval newLowerHalfInterval = new PorcupineGraphicsInterval(newIntervalLowerHalf);
			//populates newIntervalLowerHalf with corresponding attributes of clickedOnInterval:
			newLowerHalfInterval.getBoreholeInterval().setLithology(clickedOnInterval.getLithology().getValue());
			clickedOnInterval.getDescription();
			if(clickedOnInterval.getLithostrat().getValue()!=null&&clickedOnInterval.getLithostrat().getValue().length()>0){
				newLowerHalfInterval.getBoreholeInterval().setLithostrat(clickedOnInterval.getLithostrat().getValue());
			}
			// The base surface code moves to the lower part, because the original base boundary
			// now belongs to it.
			if(clickedOnInterval.getBoreholeInterval().getBaseSurfaceAttribute()!=null &&
					(clickedOnInterval.getBoreholeInterval().getBaseSurfaceAttribute().getValue()!=null)&&
					(clickedOnInterval.getBoreholeInterval().getBaseSurfaceAttribute().getValue().length()>0)){
				newLowerHalfInterval.getBoreholeInterval().setBaseSurfaceAttribute(
						clickedOnInterval.getBoreholeInterval().getBaseSurfaceAttribute().getValue());
				//TODO implement an elegant way to avoid writing BBED in two different places of a Borehole Object:
				//erase BBED from clickedOnInterval:
				clickedOnInterval.getBoreholeInterval().setBaseSurfaceAttribute(null);

			}
			//updates UI
			//Updates the bgsInterpretation:
			log.addMarker(newIntervalLowerHalf);
			addInterval(newWithinInterval);
			addInterval(newLowerHalfInterval);			

			//The following block is to copy clickedOnInterval colour and/or texture paint to the newLowerHalfInterval:
			//If clickedOnInterval colour and/or texture does not correspond to that in library they are still set in newLowerHalfInterval:
			//(1) Copy clickedOnInterval colour (if it differs from the one in the library) to newLowerHalfInterval:
			Color clickedOnColour = clickedOnInterval.getColour();
			Color libraryColour = RockCodeLibrary.getColourByName(clickedOnInterval.getLithology().getValue());
			// A colour that differs from the library's is copied as a new RGB colour; an equal one
			// is left for the lower part's own defaults.
			if(!clickedOnColour.equals(libraryColour)){
				int nr=clickedOnColour.getRed();
				int ng=clickedOnColour.getGreen();
				int nb=clickedOnColour.getBlue();
				newLowerHalfInterval.setColour(new Color(nr,ng,nb));
			}
			//(2) Copy clickedOnInterval texture (if it differs from the one in the library) to newLowerHalfInterval:
			if(clickedOnInterval.getTexture()!=null){
				RockCodeTexture clickedOnTexture = clickedOnInterval.getTexture();
				RockCodeTexture libraryTexture = RockCodeLibrary.getTexture(clickedOnInterval.getLithology().getValue());
                // A texture is copied only when the library has one for the lithology and its file
                // path differs, compared ignoring case.
                if (libraryTexture!=null){
    				if(!libraryTexture.getFilePath().equalsIgnoreCase(clickedOnTexture.getFilePath())){
    					newLowerHalfInterval.setTexture(clickedOnInterval.getTexture());
    				}
                }
			}
			if (isDrawn){
				PorcupineSession.getDocFrame(document).refreshLog();
			}

		}
	}
	
	/**
	 * Fills empty depth ranges with new intervals: one from 0 down to the first interval's top,
	 * and one between each adjacent pair separated by a gap. Overlapping pairs are left alone.
	 */
	public void autoFillGaps(){
		boolean rockHead=false;
		ArrayList<PorcupineGraphicsInterval> gapIntervals = new ArrayList<PorcupineGraphicsInterval>();
		boolean checkedForGapAtTop=false;
		for (PorcupineGraphicsInterval gi : getIntervals()){
			// Once any interval so far has base surface RH, RA, RO or RU, every later gap is
			// filled with ROCK instead of DRFTU.
			if (gi.getBoreholeInterval().getBaseSurfaceAttribute()!=null && 
					gi.getBoreholeInterval().getBaseSurfaceAttribute().getValue()!=null &&
					(gi.getBoreholeInterval().getBaseSurfaceAttribute().getValue().equalsIgnoreCase("RH") ||
					gi.getBoreholeInterval().getBaseSurfaceAttribute().getValue().equalsIgnoreCase("RA") ||
					gi.getBoreholeInterval().getBaseSurfaceAttribute().getValue().equalsIgnoreCase("RO")	||
					gi.getBoreholeInterval().getBaseSurfaceAttribute().getValue().equalsIgnoreCase("RU") )){
				rockHead=true;
			}
			// The top gap is checked only against the first interval in sorted order.
			if (!checkedForGapAtTop){
				if(gi.getTopIntersection()>0){
					BoreholeInterval bi = new BoreholeInterval();				
					bi.setTop(0);
					bi.setBase(gi.getTopIntersection());
					bi.setLithology("DRFTU");
					bi.setLithostrat("");
					PorcupineGraphicsInterval newInterval = new PorcupineGraphicsInterval(bi);
					log.addMarker(bi);
					gapIntervals.add(newInterval);	
				}
				checkedForGapAtTop=true;
			}
			// Example: intervals 0–2 and 3–5 produce a filler from 2 to 3. Markers go into the log
			// at once, but new intervals are kept aside because adding to the list during this
			// loop would break its iteration.
			if (getGraphicsIntervalBelow(gi)!=null){
				PorcupineGraphicsInterval intervalBelow = getGraphicsIntervalBelow(gi);
				if(intervalBelow.getTopIntersection()>gi.getBaseIntersection()){
					double intervalTop = gi.getBaseIntersection();
					double intervalBase = intervalBelow.getTopIntersection();
					BoreholeInterval bi = new BoreholeInterval();				
					bi.setTop(intervalTop);
					bi.setBase(intervalBase);
					if (rockHead){
						bi.setLithology("ROCK");
					} else {
						bi.setLithology("DRFTU");
					}
					
					bi.setLithostrat("");
					PorcupineGraphicsInterval newInterval = new PorcupineGraphicsInterval(bi);
					log.addMarker(bi);
					gapIntervals.add(newInterval);

				}
			}

		}
		// The log is flagged as modified only when at least one gap was filled.
		if (gapIntervals.size()>0){
			for (PorcupineGraphicsInterval gi :  gapIntervals){
				addInterval(gi);
			} 
			setModificationStatus();

		}		
	}
	
	/**
	 * Moves the top up or down to meet the base of the interval above; there must be one, since
	 * the lookup returns null for the first interval.
	 */
	public void snapUp(PorcupineGraphicsInterval clickedOnInterval){	
		PorcupineGraphicsInterval giAbove = getGraphicsIntervalAbove(clickedOnInterval);
		double snapDepth = giAbove.getBaseIntersection();
		clickedOnInterval.getBoreholeInterval().setTop(snapDepth);
	}
	
	/**
	 * Moves the base to meet the top of the interval below; the last interval has no such
	 * neighbour.
	 */
	public void snapDown(PorcupineGraphicsInterval clickedOnInterval){	
		PorcupineGraphicsInterval giBelow = getGraphicsIntervalBelow(clickedOnInterval);
		double snapDepth = giBelow.getTopIntersection();
		clickedOnInterval.getBoreholeInterval().setBase(snapDepth);
	}
	
	
	/**
	 * Finds the subject by identity in the list's current order and returns the element before it.
	 * A subject that is not in the list yields the last element; the first element yields null.
	 */
	public PorcupineGraphicsInterval getGraphicsIntervalAbove(PorcupineGraphicsInterval subject){
		int i = 0;
		for (PorcupineGraphicsInterval currInterval : intervals){
			if (currInterval == subject){
				break;
			}
			i++;
		}
		if (i > 0){
			PorcupineGraphicsInterval giAbove = null;
			int j = 0;
			for (PorcupineGraphicsInterval currInterval : intervals){
				if (j == i - 1){
					giAbove = currInterval;
					return giAbove;
				}
				j++;
			}
			return null;
		} else {
			return null;
		}
	}
	
	/**
	 * Returns the element after the subject by identity; null for the last element or for a
	 * subject not in the list.
	 */
	public PorcupineGraphicsInterval getGraphicsIntervalBelow(PorcupineGraphicsInterval subject){
		int i = 0;
		for (PorcupineGraphicsInterval currInterval : intervals){
			if (currInterval == subject){
				break;
			}
			i++;
		}
		if (i < intervals.size() - 1){
			PorcupineGraphicsInterval giBelow = null;
			int j = 0;
			for (PorcupineGraphicsInterval currInterval : intervals){
				if (j == i + 1){
					giBelow = currInterval;
					return giBelow;
				}
				j++;
			}
			return null;
		} else {
			return null;
		}
	}

	/**
	 * Tests a point against the boxes from the last draw, in the same translated coordinates used
	 * there. Overlapping boxes can all be returned, and the result is empty when nothing has been
	 * drawn.
	 */
	public ArrayList<PorcupineGraphicsInterval> detectHit(int x, int y){
		ArrayList<PorcupineGraphicsInterval> hitIntervals = new ArrayList<PorcupineGraphicsInterval>();
		
		if (intervalRectangles==null){
			return hitIntervals;
		}
		
		for (GraphicsIntervalRectangles intervalBox : intervalRectangles){
			Rectangle2D.Double activeBox = intervalBox.getBoundingBox();	
			if (activeBox.contains(new Point(x, y))){
				hitIntervals.add(intervalBox.getInterval());
			}
		}
		return hitIntervals;
	}
	
	public IntervalBasedBoreholeLog getLogObject() {
		return log;
	}
	
	/**
	 * Recomputed over every listed interval on each call, e.g. intervals 0–2 and 2–7.5 give 7.5.
	 */
	public double getDrilledDepth(){
		updateDrilledDepthAndCollarHeight();
		return totalDrilledDepth;
	}
	
	private void updateDrilledDepthAndCollarHeight(){
		collarHeight = Integer.MAX_VALUE;
		totalDrilledDepth = Integer.MIN_VALUE;
		for (PorcupineGraphicsInterval i : this.getIntervals()){
			collarHeight=Math.min(collarHeight, i.getTopIntersection());
			totalDrilledDepth=Math.max(totalDrilledDepth, i.getBaseIntersection());
		}
	}
	
	/**
	 * Rebuilds the same list object without the interval, so references from getIntervals see the
	 * change. The marker stays in the log, flagged as deleted, and draw filters such markers out.
	 */
	public void removeInterval(PorcupineGraphicsInterval interval){
		BoreholeInterval bInterval = interval.getBoreholeInterval();
		ArrayList<PorcupineGraphicsInterval> tmpList = new ArrayList<PorcupineGraphicsInterval>();
		for (PorcupineGraphicsInterval i : intervals){
			tmpList.add(i);
		}
		tmpList.remove(interval);
		intervals.clear();
		for (PorcupineGraphicsInterval i : tmpList){
			intervals.add(i);
		}
		bInterval.getGeoObjectModifications().setDeleted(true);	
		this.setModificationStatus();		
	}

	/**
	 * Flags the log as modified on the log object itself and with the session's borehole manager.
	 */
	public void setModificationStatus() {
		IntervalBasedBoreholeLog parentInterpretation = log;
		if (parentInterpretation!=null){
			parentInterpretation.getGeoObjectModifications().setModified(true);
			SessionWorkspace.getBoreholeManager().setObjectModified(parentInterpretation, true);
		}
	}
}
