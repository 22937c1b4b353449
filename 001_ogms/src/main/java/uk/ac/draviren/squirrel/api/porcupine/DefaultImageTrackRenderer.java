package uk.ac.draviren.squirrel.api.porcupine;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeMarker;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.io.ags.TestReading;
import uk.ac.draviren.squirrel.api.io.ags.TestReadings;
import uk.ac.draviren.squirrel.api.io.ags.TestResult;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;

/**
 * Track renderer for sample intervals. It draws an image scaled into each interval whose test
 * result carries the configured field, remembers the drawn rectangles per page for mouse hit
 * tests, and builds the interval editing context menu.
 */
public class DefaultImageTrackRenderer implements TrackRenderer{
	
	private ImageIcon icon = null;
	
	//test only - read in image at runtime
	private BufferedImage testImage = null;
	
	/**
	 * Rectangles drawn by renderLog, keyed by page number and then by interval; getActiveObject
	 * hit-tests mouse points against them. Each render replaces the whole map for its page, and a
	 * page that was never rendered has no entry.
	 */
	Map<Integer, Map<BoreholeInterval, Rectangle2D.Double>>pagedIntervalBounds = new HashMap<Integer, Map<BoreholeInterval, Rectangle2D.Double>>();
	
	private Object dataObject;

	/**
	 * Draws the outline, the icon in template edit mode, and a centred label. A non-null
	 * trackDefinition must have at least one object, or get(0) throws.
	 */
	public void renderHeader(Document document, Graphics2D g2d, Rectangle2D bounds, TrackDefinition trackDefinition, int page){
		//paint the outline of the header area
		g2d.draw(bounds);
		if (document.isTemplateEditMode()==true){
			g2d.drawImage(this.getIcon().getImage(), (int)bounds.getMinX()+3, (int)bounds.getMinY()+3,null);
		}
		
		//write the name of the attribute contained in the "properties".
		double trackWidth = bounds.getWidth();
		
		//use default label if nothing else available
		String label = "Images";
		
		//get label from trackDefinition
		if (trackDefinition!=null){
			
			//get first track definition object
			TrackDefinitionObject tdo = trackDefinition.getTrackDefinitionObjects().get(0);
			
			//get label from track definition object
			label = tdo.getLabel();
			
			//get test/result name combination, if present
			AuxiliaryAttribute resultFieldAttr = tdo.getAuxiliaryAttributes().getAuxiliaryAttribute("SAMPLE_RESULT_FIELD");
			// For example, label "X" with result field "Y" becomes "X.Y".
			if (resultFieldAttr != null){
				//name / result is present - use as label
				label = label + "." + resultFieldAttr.getValue();
			}
		}

		double labelWidth = g2d.getFontMetrics().stringWidth(label);
		// Centres horizontally with the baseline 10 px above the bottom. For example, minX 100,
		// width 80 and label width 30 give x = 125.
		g2d.drawString(label, (int)(bounds.getMinX()+trackWidth/2.0-labelWidth/2.0), (int)(bounds.getMaxY()-10));

	}
	

	/**
	 * trackBounds must really be a Rectangle2D.Double or the cast throws. With no borehole or no
	 * interval tests, the method returns early and leaves pagedIntervalBounds as it was.
	 */
	public void renderLog(Document document, Graphics2D g2d, Rectangle2D trackBounds, TrackDefinition trackDefinition, int page){
		//cast Rectangle2D to Rectangle2D.Double
		Rectangle2D.Double bounds = (Rectangle2D.Double)trackBounds;
		
		//paint the outline of the log area
		g2d.draw(bounds);
		
		//obtain the page index and template object
		int pageIndex=page;
		Template t = document.getTemplate();
		
		//get references to the Borehole object and log object
		g2d.setPaint(Color.BLACK);
		Borehole bh = document.getBorehole();
		
		//obtain the list of markers
		if (bh==null || bh.getCoreSampleIntervalTests()==null) return;
		
		/* GENERATE THE LOG */
		
		//calculate the top and bottom of this page, in borehole depth units
		double topVal = (double)pageIndex*document.getTemplate().getUnitsPerPage() + document.getTemplate().getStartDepth();
		// Page limits in depth units. For example, page 2 with 10 units per page and start depth 5
		// gives a top of 25 and a base of 35.
		double baseVal = topVal + document.getTemplate().getUnitsPerPage();
		// The range always equals unitsPerPage. With a height of 500 px and 10 units,
		// pixelsPerUnit is 50.
		double range = baseVal-topVal;
	
		//calculate the number of pixels per unit, assuming page is digitising height
		double pixelsPerUnit = bounds.getHeight()/range;
		
		//set up the list of rectangles
		Map<BoreholeInterval, Rectangle2D.Double>boundsMap = new HashMap<BoreholeInterval, Rectangle2D.Double>();
		
		//get list of sample intervals
		List<BoreholeMarker> sampleMarkers = bh.getCoreSampleIntervalTests().getIntervalTests();
		// Only markers that are BoreholeIntervals and flagged as samples are drawn; other markers
		// are ignored.
		List<BoreholeInterval> samples = new ArrayList<BoreholeInterval>();
		for (BoreholeMarker marker: sampleMarkers) {
			if (marker instanceof BoreholeInterval) {
				if (marker.isSample()) {
					samples.add((BoreholeInterval) marker);
				}
			}
		}
		// for each interval in range
		
		for (BoreholeInterval interval : samples) {
			//process this interval
			if (BoreholeLogHelper.inRange(topVal, baseVal, interval)) {
				
				//calculate the top and base in pixels for this rectangle based upon the limits of the printable area (bounds)
				double topPos = bounds.getMinY()+pixelsPerUnit*(interval.getTop()-topVal);
				//cap the top at the top of the print bounds
				topPos = Math.max(topPos, bounds.getMinY());
				
				// An interval that crosses a page edge is clipped to the page. For example, 27 to
				// 40 with top 25 and 50 px per unit gives 100 to 750, and the base is capped at
				// the bounds bottom.
				double basePos = bounds.getMinY()+pixelsPerUnit*(interval.getBase()-topVal);
				//cap the base at the bottom of the print bounds
				basePos = Math.min(basePos, bounds.getMaxY());
				
				//create the rectangle bounding the interval
				//use the X and width values from bounds, and the top and height values calculated above
				Rectangle2D.Double intervalBox = new Rectangle2D.Double(bounds.getMinX(),topPos,bounds.getWidth(),(basePos-topPos));
				
				
				//draw the attribute
				//get the label of the attribute
				List<TrackDefinitionObject>trackDefs = trackDefinition.getTrackDefinitionObjects();
				// trackDefinition is dereferenced without a null check, unlike in renderHeader.
				// With no definition objects, the interval outline is still drawn and stored, but
				// no image is drawn.
				if (trackDefs!=null && trackDefs.size()>0){
					
					TrackDefinitionObject tdo = trackDefs.get(0);
					
					// The field mapping is used as the test name and matched case-insensitively
					// against each reading.
					String groupName = tdo.getFieldMapping();
					
					//get sample result info
					AuxiliaryAttribute resultAttr = tdo.getAuxiliaryAttributes().getAuxiliaryAttribute("SAMPLE_RESULT_FIELD");
					if (resultAttr != null){
						
						System.out.println("Rendering " + groupName + "." + resultAttr.getValue());
						
						//name / result is present - display this
						TestReadings readings = interval.getTestReadings();
						if (readings!=null){
							List<TestReading> readingObjects = readings.getTestReadings();
							if (readingObjects != null){
								
								for (TestReading reading: readingObjects){
									// Each non-null reading must have a non-null test name.
									if (reading != null && reading.getTestName().equalsIgnoreCase(groupName)==true){
										List<TestResult> tests = reading.getTestResults();
										if (tests != null && !tests.isEmpty()==true){
											//assume 1st object is only one for this result
											TestResult theResult = tests.get(0);
											AuxiliaryAttributes attrs = theResult.getAuxiliaryAttributes();
											if (attrs != null){
												// The attribute looked up is the one named by the
												// value of SAMPLE_RESULT_FIELD. The image is drawn
												// only when the first result carries it.
												AuxiliaryAttribute attr =  attrs.getAuxiliaryAttribute(resultAttr.getValue());
												if (attr != null){
													System.out.println("Value of the field is " + attr.getValue());
													
													//now we finally have the bounds to use and the graphics to work
													//with in which to draw the image - so draw the image if not null
													if (testImage == null){
														try {
															testImage = ImageIO.read(new File("E:\\DATA\\Corescan\\Melbourne\\Hog\\GROUNDHOG_FILES\\BOX 1\\Box1.jpg"));
														} catch (IOException e) {
															e.printStackTrace();
														}
													}
													
													//draw the image scaled to the interval box
													if (testImage != null){
														// The int casts truncate, so a box can lose up to a
														// pixel. Every matching reading draws the image
														// again into the same box.
														g2d.drawImage(testImage, (int)intervalBox.getMinX(), (int)intervalBox.getMinY(),(int)intervalBox.getWidth(),(int)intervalBox.getHeight() ,null);
													
													}	
												}
											}
										}
									}
								}
							}
						}
					}
				}



				//draw the bounding rectangle for the interval
				g2d.setPaint(Color.ORANGE);
				
				// The outline is drawn after the image so it stays visible on top of it.
				g2d.setPaint(Color.BLACK);
				g2d.draw(intervalBox);
				//store the position and interval for this rectangle
				boundsMap.put(interval, intervalBox);
			}
		}//end of loop
		
		//store the bounds for this page number
		pagedIntervalBounds.put(page, boundsMap);
		
		//reset paint
		g2d.setPaint(Color.BLACK);

	}

	/**
	 * Builds a 16x16 ARGB icon on first use and caches it. It has three bands, 4, 7 and 4 px high,
	 * inside a white square.
	 */
	public ImageIcon getIcon(){
		if (icon == null){
			BufferedImage bufferedImage = new BufferedImage(16,16,BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2d = (Graphics2D)bufferedImage.getGraphics();


			//create image of box containing
			Rectangle2D.Double border = new Rectangle2D.Double(0.0, 0.0, 15.0, 15.0);

			//draw white background
			g2d.setPaint(Color.WHITE);
			// The square is 15 px rather than 16 so its right and bottom stroke still falls inside
			// the 16 px image.
			g2d.fill(border);

			//draw border around box
			g2d.setPaint(Color.BLACK);
			g2d.draw(border);

			//draw small boxes on to represent graphs
			Rectangle2D.Double box1 = new Rectangle2D.Double(0.0, 0.0, 15.0, 4.0);
			Rectangle2D.Double box2 = new Rectangle2D.Double(0.0, 4.0, 15.0, 7.0);
			Rectangle2D.Double box3 = new Rectangle2D.Double(0.0, 11.0, 15.0, 4.0);

			//fill box1 with hot pink
			g2d.setColor(new Color(255,153,204));
			g2d.fill(box1);

			//fill box2 with purple
			g2d.setColor(new Color(204,204,255));
			g2d.fill(box2);

			//fill box3 with sea green
			g2d.setColor(new Color(153,204,153));
			g2d.fill(box3);

			//draw boundaries around boxes
			g2d.setColor(Color.BLACK);
			g2d.draw(box1);
			g2d.draw(box2);
			g2d.draw(box3);

			//make icon out of this
			icon = new ImageIcon(bufferedImage);
		}

		return icon;

	}

	/**
	 * "Column Settings" is added only for editable templates, but the interval items are added
	 * whenever the click hits an interval, whatever templateIsEditable is. The track definition
	 * must then hold at least one object.
	 */
	public JMenu getContextMenu(final TrackDefinition trackDefinition, final Template template, MouseEvent e,final boolean templateIsEditable, final JComponent component,final Borehole bh,final BoreholeDataset dataset){
		final TrackDefinition trackDefinitionCopy = trackDefinition;
		final Template templateCopy = template;
		JMenu menu = new JMenu("Edit Image Column");
		menu.setIcon(getIcon());

		//create column settings item
		JMenuItem settings = new JMenuItem("Column Settings");
		if (templateIsEditable){
			menu.add(settings);
		}
		settings.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				DefaultIntervalTrackRendererSettingsDialog settingsDialog = new DefaultIntervalTrackRendererSettingsDialog(trackDefinitionCopy,templateCopy,component,bh,dataset);
				settingsDialog.pack();
				settingsDialog.setIconImage(getIcon().getImage());
				settingsDialog.setVisible(true);
				component.validate();
				component.repaint();

			}
		});

		// Uses the rectangles from the most recent renderLog, so the click point must be in the
		// same coordinate space the log was drawn in.
		Object activeObject = this.getActiveObject(e);
		if (activeObject != null && activeObject instanceof BoreholeInterval){
			final TrackDefinitionObject tdo = trackDefinition.getTrackDefinitionObjects().get(0);
			if (tdo != null){
				final BoreholeInterval bi = (BoreholeInterval)activeObject;
				// The interval's auxiliary attributes must be non-null here.
				AuxiliaryAttribute fieldAttr = bi.getAuxiliaryAttributes().getAuxiliaryAttribute(tdo.getFieldMapping());
				String fieldValue = "NOT SPECIFIED";
				if (fieldAttr != null){
					fieldValue = fieldAttr.getValue();
				}

				//add ability to edit the interval - it is only possible to edit the top and base depths
				//as it would be too complex to add the ability to set the attributes
				String intervalString = "Edit Interval [" + bi.getTop() + "m to " + bi.getBase() + "m]";
				JMenuItem editIntervalItem = new JMenuItem(intervalString);
				editIntervalItem.setToolTipText("Edit the currently selected interval");
				menu.add(editIntervalItem);
				editIntervalItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						IntervalPropertiesDialog intervalPropertiesDialog = new IntervalPropertiesDialog(bi,component,tdo.getFieldMapping(),' ');
						intervalPropertiesDialog.setVisible(true);
						//notify the log that the log rendering needs to be updated
						//(the current intervals served by the logs need to be updated with the new values for the modified interval)
						bi.getParentLog().setCurrentChange(BoreholeLog.CURRENT_CHANGE_EDIT);
						//trigger validation/revalidation - otherwise new button(s) not realised
						component.validate();
						component.repaint();
					}
				});

				//add ability to insert a new interval above the current one
				JMenuItem insertNewIntervalAboveItem = new JMenuItem("Insert Interval Above");
				insertNewIntervalAboveItem.setToolTipText("Insert an interval above the currently selected interval");
				menu.add(insertNewIntervalAboveItem);
				insertNewIntervalAboveItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e) {

						// This is an exact comparison, so any top above 0 is allowed through.
						if (bi.getTop()==0){
							//top of currently selected interval is at surface, so we cannot generate another interval above it
							JOptionPane.showMessageDialog(component,
									"You cannot insert a new interval above this interval. \n" +
									"If you would like to do this, please edit this interval first \n" +
									"changing the top value for this interval to a value greater than 0",
									"Insert interval problem",
									JOptionPane.ERROR_MESSAGE);
							return;
						}

						IntervalPropertiesDialog intervalPropertiesDialog = new IntervalPropertiesDialog(bi,component,tdo.getFieldMapping(),'A');
						intervalPropertiesDialog.setVisible(true);
						
						// The change is signalled only when the dialog reports success. Plain
						// editing signals its change without that check.
						if (intervalPropertiesDialog.isUpdateSuccess()==true){
							//notify the parent object that the list of members has changed
							//notify the MVC object that the list object needs to be updated
							bi.getParentLog().setCurrentChange(BoreholeLog.CURRENT_CHANGE_INSERT);
							//trigger validation/revalidation - otherwise new button is not realised
							component.validate();
							component.repaint();
						}

					}
				});

				//add ability to insert a new interval below the current one
				JMenuItem insertNewIntervalBelowItem = new JMenuItem("Insert Interval Below");
				insertNewIntervalBelowItem.setToolTipText("Insert an interval below the currently selected interval");
				menu.add(insertNewIntervalBelowItem);
				insertNewIntervalBelowItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						//the dialog will automatically set the new interval top at the base of the current interval
						IntervalPropertiesDialog intervalPropertiesDialog = new IntervalPropertiesDialog(bi,component,tdo.getFieldMapping(),'B');
						intervalPropertiesDialog.setVisible(true);
						
						if (intervalPropertiesDialog.isUpdateSuccess()==true){
							//notify the parent object that the list of members has changed
							//notify the MVC object that the list object needs to be updated
							bi.getParentLog().setCurrentChange(BoreholeLog.CURRENT_CHANGE_INSERT);
							//trigger validation/revalidation - otherwise new button is not realised
							component.validate();
							component.repaint();
						}
					}
				});

				//add ability to insert a new interval within the current one
				JMenuItem insertNewIntervalWithinItem = new JMenuItem("Insert Interval Within");
				insertNewIntervalWithinItem.setToolTipText("Insert an interval within the currently selected interval");
				menu.add(insertNewIntervalWithinItem);
				insertNewIntervalWithinItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						//the dialog will automatically set the top of the new interval and the top of the next interval
						IntervalPropertiesDialog intervalPropertiesDialog = new IntervalPropertiesDialog(bi,component,tdo.getFieldMapping(),'W');
						intervalPropertiesDialog.setVisible(true);
						
						if (intervalPropertiesDialog.isUpdateSuccess()==true){							
							//notify the parent object that the list of members has changed
							//notify the MVC object that the list object needs to be updated
							bi.getParentLog().setCurrentChange(BoreholeLog.CURRENT_CHANGE_INSERT);
							//trigger validation/revalidation - otherwise new button is not realised
							component.validate();
							component.repaint();
						}
					}
				});

				//add ability to delete the interval
				JMenuItem deleteIntervalItem = new JMenuItem("Delete Interval");
				deleteIntervalItem.setToolTipText("Delete the current interval");
				menu.add(deleteIntervalItem);
				deleteIntervalItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e){
						//ask if user is sure about deleting the interval
						int theSelection = JOptionPane.showConfirmDialog(
								component,
								"Delete interval?",
								"Delete Interval?",
								JOptionPane.YES_NO_OPTION);

						// Any answer other than Yes, including closing the dialog, cancels.
						if (theSelection != JOptionPane.YES_OPTION){
							return ;
						}

						//get this as an IntervalBasedBoreholeLog // cast as necessary
						if (bi.getParentLog() instanceof IntervalBasedBoreholeLog == false){
							//not an interval based log, do not proceed
							return ;
						}

						// Deletion is refused when the log holds a single marker.
						if (bi.getParentLog().getMarkers().size()== 1){
							//only one marker - cannot delete
							JOptionPane.showMessageDialog(component,
									"You cannot delete this interval, as it is the only interval in the log",
									"Delete problem",
									JOptionPane.ERROR_MESSAGE);
							return ;
						}
						IntervalBasedBoreholeLog log = (IntervalBasedBoreholeLog)bi.getParentLog();

						//let the dialog handle the deletion - a valid refresh should follow
						DeleteIntervalDialog deleteIntervalDialog = new DeleteIntervalDialog(log,bi,component);
						deleteIntervalDialog.setVisible(true);

						//retrieve the new interval that was manipulated
						BoreholeInterval newInterval = deleteIntervalDialog.getNewInterval();

						//hide the intermission between the 2 dialogs
						deleteIntervalDialog.setVisible(false);

						// This check and the success check below are independent. If both hold,
						// change 1 and then change 3 are signalled, with two repaints.
						if (newInterval != null){
							//notify the MVC object that the list object needs to be updated
							bi.getParentLog().setCurrentChange(BoreholeLog.CURRENT_CHANGE_INSERT);
							//trigger validation/revalidation
							component.validate();
							component.repaint();
						}
						//check whether the existing interval was deleted
						boolean success = deleteIntervalDialog.isSuccess();
						if (success==true){
							//notify the MVC object that the list object needs to be updated
							bi.getParentLog().setCurrentChange(BoreholeLog.CURRENT_CHANGE_DELETE);
							//trigger validation/revalidation
							component.validate();
							component.repaint();
						}
					}
				});
			}
		}
		return menu;
	}

	/**
	 * Scans every stored page and returns the first interval whose rectangle contains the point.
	 * HashMap order is unspecified, so if rectangles from different pages overlap, which interval
	 * wins is not fixed.
	 */
	public Object getActiveObject(MouseEvent e){
		Object result = null;

		//if the mouse event is null, return null as there will be no active object
		if (e == null){
			return null;
		}
		//get all rectangles
		for (Integer page : this.pagedIntervalBounds.keySet()){
			//check see if mouse point in any of the rectangles for this page
			Map<BoreholeInterval, Rectangle2D.Double>boxes = pagedIntervalBounds.get(page);
			if (boxes != null && boxes.isEmpty()==false){
				for (BoreholeInterval key : boxes.keySet()){
					Rectangle2D.Double box = boxes.get(key);
					if (box.contains(e.getPoint()) == true){
						//contains mouse point - return object that relates to this rectangle
						return key;
					}
				}
			}
		}
		//else: mouse pointer not in any of the rectangles
		return result;
	}

	public boolean hasDataObject(){
		if (this.getDataObject()!=null){
			return true;
		}
		return false;
	}

	public Object getDataObject(){
		return this.dataObject;
	}

	public void setDataObject(Object ob){
		this.dataObject = ob;
	}

	/**
	 * Draws a fixed label rotated 270 degrees about a point 3 px right of and 5 px above
	 * labelBase, so the text reads bottom to top.
	 */
	public void renderRotatedHeader(Document document, Graphics2D g2d, Point2D labelBase, TrackDefinition trackDefinition, int page){
		//use default label if nothing else available
		String label = "Imagery";

		g2d.setPaint(Color.BLACK);

		//save current transform
		AffineTransform origTrans = g2d.getTransform();

		double xPos = labelBase.getX()+3.0;
		double yPos = labelBase.getY()-5.0;

		// The rotation is about the drawing point, so the text starts exactly there.
		g2d.rotate(Math.toRadians(270.0), xPos, yPos);
		g2d.drawString(label, (int)xPos, (int)yPos);

		//restore original transform
		g2d.setTransform(origTrans);

	}

}
