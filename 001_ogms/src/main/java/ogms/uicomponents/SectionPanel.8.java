package ogms.uicomponents;
import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.Scrollable;
import javax.swing.Timer;
import ogms.context.SessionWorkspace;
import ogms.context.ShapeLayerManager;
import ogms.renderers.DrawableSection;
import ogms.utilities.ResourceLoader;
import uk.ac.draviren.squirrel.api.datamanipulation.CrossSectionMarker;
import uk.ac.draviren.squirrel.api.datamanipulation.CrossSectionMarkerCollection;
import uk.ac.draviren.squirrel.api.geologicalobjects.Contour;
import uk.ac.draviren.squirrel.api.geologicalobjects.ContourMap;
import uk.ac.draviren.squirrel.api.geologicalobjects.CorrelationLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.Cropline;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.FaultStick;
import uk.ac.draviren.squirrel.api.geologicalobjects.MapPlaneLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.ProfileLine;
import uk.ac.draviren.squirrel.api.geometry.CrossSectionUtils;
import uk.ac.draviren.squirrel.api.geometry.WZContourMarker;
import uk.ac.draviren.squirrel.api.geometry.WZCroplineArrowVertex;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.metadata.LineStyle;
import uk.ac.draviren.squirrel.api.metadata.MetadataEntry;
import uk.ac.draviren.squirrel.api.metadata.MetadataRecord;
import uk.ac.draviren.squirrel.api.metadata.references.BasicReference;
import uk.ac.draviren.squirrel.api.modifier.ObjectModifier;
import uk.ac.draviren.squirrel.api.util.geom.PixelTransformer;
import uk.ac.draviren.squirrel.api.util.geom.PointLineUtils;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;
import uk.ac.draviren.squirrel.api.util.time.TimeKeeper;

/**
 * Handler for the cross-section drawing panel
 */
public class SectionPanel extends JPanel implements Scrollable, MouseMotionListener, MouseListener, KeyListener, ClockWatcher, PixelTransformer
{

	// Drawing classes

	private SectionWindow controllingWindow = null;
	private CrossSection  cs                = null;
	private DrawableSection ds              = null;
	/**
	 * Animation timer, separate from the click-speed timer below.
	 */
	private Timer 		  t 				= null;

	/**
	 * The colour of the background of the main canvas area of the screen
	 */
	private Color         bgColour   		= Color.WHITE;

	private boolean guideLinesOnOff   = false;
	private boolean doubleClick       = false;

	private Timer                             timer             = null;
	/**
	 * Keyed by W position along the section.
	 */
	private TreeMap<Double, MapPlaneLine>     mapCLIntersections = null;
	private HashMap<Double,Contour>           contourIntersects = null;
	private boolean animated;
	
	/**
	 * Horizontal animation offset in pixels, advanced by AnimListener.
	 */
	private int hogW = 50;

	/**
	 * Whether or not to show markers in printed cross sections
	 */
	private boolean showCroplineMarkers = true; //Markers shown by default
	private boolean showContourMarkers = false; //Contour markers (and automatically inserted contours) disabled by default

	/**
	 * A class for the visualization of time progressions.
	 */
	private TimeKeeper tk;



	/**
	 * Refresh the cross-section panel graphics; e.g. after a line has been added
	 *
	 * @param recreatePolygons If set to true then the vectors used to hold the
	 * polygons representing this section on the panel are recreated (which can
	 * be a time consuming process if correlated extents are drawn and there are
	 * many records in the map database. If set to false then the existing
	 * shapes are reused (which is a very short operation) but the section
	 * panels will need redrawing to reflect any changes in the old data (although
	 * this should happen automatically)
	 */
	public void refreshGraphics(boolean recreatePolygons)
	{       
		generateCroplineIntersectionList();

		if(recreatePolygons)
		{
			//Generate the intersecting sections list - this will likely add to the length of time this call takes
			ds.setSectionChanged();

			// Correlated extents are recalculated only when the section has an extent map; with
			// none, this possibly slow step is skipped.
			if(cs.getCorrelatedExtentMap() != null)
			{
				cs.calculateCorrelatedExtents();               
			}

			// This runs after the section has been flagged as changed, so the
			// intersecting-sections list is rebuilt against the current geometry.
			ds.createIntersectingSectionsList();   

			//Refresh the intersecting sections lists of all other section windows
			for(JPanel jp: SessionWorkspace.getListSectionWindows())
			{
				SectionWindow sw = (SectionWindow)jp;

				// Sections are matched by hash code, so any window whose section has the same hash
				// code as this one is skipped along with this window.
				if(sw.getCrossSection().hashCode() != this.cs.hashCode())
				{
					// Every other window rebuilds its intersecting-sections list, because a change
					// to this section can alter where it crosses theirs.
					sw.getGraphicsPanel().getDrawableSection().createIntersectingSectionsList();
					sw.getGraphicsPanel().getDrawableSection().setSectionChanged();
					sw.validate();
					sw.repaint();
				}
			}
		}

		//Regenerate the markers and put them in the section object
		if(cs.haveMarkersChanged())
		{
			// Markers are detected again only while the section reports them as changed; the flag
			// is cleared below so the next refresh reuses this collection.
			List<CrossSectionMarker> markers = CrossSectionUtils.detectMarkers(cs,ShapeLayerManager.getAllLayers());
			CrossSectionMarkerCollection markColl = new CrossSectionMarkerCollection(markers);
			cs.setMarkerCollection(markColl);
			cs.setMarkersChanged(false);
		}

		// Runs whether or not polygons were recreated, so a cheap refresh still repaints the whole
		// window.
		controllingWindow.validate();
		controllingWindow.repaint();

	}

	/**
	 * Set the cross-section object for this panel
	 *
	 * @param cs The cross-section shown in this panel
	 */
	public void setSection(CrossSection cs)
	{
		this.cs = cs;
	}

	public CrossSection getSection()
	{
		return this.cs;
	}

	/**
	 * @return The drawable section object for this cross section panel
	 */
	public DrawableSection getDrawableSection()
	{
		return ds;
	}
	
	public void stopAnimate()
	{
		animated = false;
		// The timer only exists once startAnimate has run, so calling this first throws a
		// NullPointerException.
		t.stop();
	}

	public class AnimListener implements ActionListener	
	{
		public void actionPerformed(ActionEvent event) 
		{
			// The animation offset grows by 10 pixels per tick and wraps to 0 once past width -
			// 100. With a width of 600, it goes 490, 500, 510 and then wraps to 0.
			hogW = hogW + 10;
			
			if(hogW > getWidth() - 100)
			{
				hogW = 0;
			}
		    
			repaint();
		}
	}
	
	public void startAnimate()
	{
		animated = true;
		// Ticks every 100 ms, each advancing the animation by one step.
		t = new Timer(100,new AnimListener());
		t.start();
	}

	/**
	 * Called when the window is zoomed in/out, to keep the mouse point on the
	 * same place
	 *
	 * @param mouseX - The new x cooordinate
	 * @param mouseY - The new y coordinate
	 * @param oldLeftMargin Previous left margin
	 * @param oldTopMargin Previous top margin
	 * @param zoomOut Indicates if this has been a zoom in or out
	 */
	public void centreZoomPosition(int mouseX, int mouseY, int oldLeftMargin, int oldTopMargin, boolean zoomOut)
	{
		double newX=0.0, newY=0.0;
		if(zoomOut)
		{
			// On zoom out the mouse offset from the margin is multiplied by the scale factor, and
			// on zoom in it is divided. Example: mouseX 300, old left margin 100, factor 2, zoom
			// out gives newX = 200 * 2 + 100 = 500.
			newX = ((mouseX-oldLeftMargin)*controllingWindow.getScaling().getScaleFactor())+oldLeftMargin;
			newY = ((mouseY-oldTopMargin)*controllingWindow.getScaling().getScaleFactor())+oldTopMargin;
		}
		else
		{
			newX = ((mouseX-oldLeftMargin)/controllingWindow.getScaling().getScaleFactor())+oldLeftMargin;
			newY = ((mouseY-oldTopMargin)/controllingWindow.getScaling().getScaleFactor())+oldTopMargin;
		}

		// Continuing the example, a panel 800 wide has its centre at 400, so the centre moved by
		// -100 and the new left margin is 0.
		double xCentreMovedBy = (this.getWidth()/2) - newX;
		double yCentreMovedBy = (this.getHeight()/2) - newY;

		// The cast truncates toward zero, so a shift of less than one pixel leaves the margin
		// unchanged.
		int newLeftMargin = oldLeftMargin + (int)xCentreMovedBy;
		int newTopMargin  = oldTopMargin  + (int)yCentreMovedBy;

		controllingWindow.getScaling().setLeftMargin(newLeftMargin);
		controllingWindow.getScaling().setTopMargin(newTopMargin);
		controllingWindow.getScaling().setCentrePosition(newX, newY);

	}

	/**
	 * Set the colour of the background of the cross-section area
	 *
	 * @param c The new background colour
	 */
	public void setBackgroundColour(Color c)
	{
		// The colour is stored in the window configuration as well, so it persists with the
		// window's settings.
		controllingWindow.getWindowConfiguration().setCanvasColour(c);
		bgColour = c;
		// The polygons are reused, since only the background colour changed.
		this.refreshGraphics(false);
	}


	private boolean checkClickSpeed()
	{
		Integer timerInterval =
		(Integer)Toolkit.getDefaultToolkit().
		getDesktopProperty(
				"awt.multiClickInterval");
		// One-shot timer using the platform's multi-click interval; when it fires it clears
		// doubleClick.
		timer = new Timer(timerInterval, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (doubleClick) {
					doubleClick = false;
				}
			}
		});
		timer.setRepeats(false);
		timer.start();

		// Returns the flag as it stands now; the timer only changes it once the interval has
		// passed.
		return doubleClick;
	}


	/**
	 * Only queries the cropline marker flag; the cropline intersection list is not regenerated here
	 */
	public void generateCroplineIntersectionList()
	{	
		showCroplineMarkers();
	}

	public void detectStructureContourIntersects()
	{
		if(showContourMarkers())
		{
			// Only the first contour map is used, so at least one contour map must be loaded when
			// contour markers are on.
			contourIntersects =
				CrossSectionUtils.detectStructureContourIntersects(cs,
						((ContourMap)SessionWorkspace.getContourMaps().get(0)).getContours());
			generateContourMarkers();
		}
	}

	public void generateContourMarkers()
	{

		// A null or empty intersection map leaves the existing contour markers in place; they are
		// cleared only when there are new ones to add.
		if(contourIntersects != null && contourIntersects.size() > 0)
		{
			cs.clearContourMarkers();

			for(Double d: contourIntersects.keySet())
			{
				double                wPos       = d.doubleValue();
				Contour               contour    = (Contour)contourIntersects.get(wPos);

				WZContourMarker marker = new WZContourMarker(wPos,contour.getElevation());
				marker.setContour(contour);
				cs.addContourMarker(marker);
			}
		}
	}

	public void generateOutSubCropMarkers()
	{
		// With no intersection map the existing out/sub-crop markers are left as they are rather
		// than cleared.
		if(mapCLIntersections == null)
			return;

		cs.clearOutSubCropMarkersList();

		for(Double d: mapCLIntersections.keySet())
		{
			double wPos = d.doubleValue();
			// Only cropline entries produce markers; other map plane lines at the same W position
			// are ignored.
			if(mapCLIntersections.get(wPos) instanceof Cropline)
			{
				Cropline cropline = (Cropline)mapCLIntersections.get(wPos);

				//First check if we've already got a cropline snap - if so then don't put an 'overrung' marker here
				if(ds.checkForCroplineSnaps(wPos, cropline) == true)
					continue;

				WZVertex previousWZ = null;
				WZVertex eachWZ = null;
				Line2D.Double segment = null;
				// Only read once a containing segment is found, so this placeholder never reaches
				// a marker.
				Point2D.Double result = new Point2D.Double(-1.0,-1.0);

				//Iterate through the profile to determine the exact position on the line
				//(i.e. is it greater than, less than, or equal to the elevation at this point)
				if(cs.getProfile() != null && cs.getProfile().getProfileLines() != null)
				{
					boolean positionDetected = false;
					for(ProfileLine eachPL: cs.getProfile().getProfileLines())
					{
						for(int i=1;i<eachPL.getVertices().size();i++)
						{
							eachWZ = (WZVertex)eachPL.getVertices().get(i);
							previousWZ = (WZVertex)eachPL.getVertices().get(i-1);

							// The first segment whose W range contains wPos wins, and both loops
							// stop there; a wPos matching no segment adds no marker.
							if( previousWZ.getW() <= wPos && eachWZ.getW() >= wPos)
							{	           
								//Correct point found, use this profile line
								segment = new Line2D.Double(new Point2D.Double(eachWZ.getW(),eachWZ.getZ()),
										new Point2D.Double(previousWZ.getW(),previousWZ.getZ()));
								// Z is interpolated along the segment at wPos, so the arrow sits
								// on the profile line itself.
								result = PointLineUtils.forceNewPointOnLineToCorrectZPosition(segment,wPos);

								WZCroplineArrowVertex wzCLAVertex =
									new WZCroplineArrowVertex(result.x,result.y);
								wzCLAVertex.setCropline(cropline);
								cs.addItemToOutSubCropMarkersList(wzCLAVertex);
								positionDetected = true;
								break;
							}
						}
						if(positionDetected)
						{
							break;
						}
					}
				}
			}
		}
	}


	/**
	 * Attach the cross-section panel graphics related key-bindings
	 */
	private void attachKeyBindings()
	{ 
		// The false argument binds the press, not the release.
		KeyStroke key1       = KeyStroke.getKeyStroke(KeyEvent.VK_1, 0, false);
		KeyStroke key2       = KeyStroke.getKeyStroke(KeyEvent.VK_2, 0, false);
		KeyStroke key3       = KeyStroke.getKeyStroke(KeyEvent.VK_3, 0, false);
		KeyStroke delete     = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, false);
		KeyStroke escape     = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);


		Action key1Action = new AbstractAction() { public void actionPerformed(ActionEvent e) 
		{
			SessionWorkspace.setLineStyle(LineStyle.OBSERVED);
			SessionWorkspace.getMainWindow().updateLineStyle();
		}};

		Action key2Action = new AbstractAction() { public void actionPerformed(ActionEvent e) 
		{
			SessionWorkspace.setLineStyle(LineStyle.INFERRED);
			SessionWorkspace.getMainWindow().updateLineStyle();
		}};

		Action key3Action = new AbstractAction() { public void actionPerformed(ActionEvent e) 
		{
			SessionWorkspace.setLineStyle(LineStyle.CONJECTURAL);
			SessionWorkspace.getMainWindow().updateLineStyle();
		}};

		Action deleteKeyAction = new AbstractAction() { public void actionPerformed(ActionEvent e) 
		{
			if(ds.getActiveLine() != null)
			{
				String msg = "";

				if(ds.getActiveLine() instanceof FaultStick)
				{
					msg = ": fault stick";
					if(((FaultStick)ds.getActiveLine()).getName() != null)
						msg = msg + " '" + ((FaultStick)ds.getActiveLine()).getName() + "'";
				}
				else if(ds.getActiveLine() instanceof CorrelationLine)
				{
					msg = " " + ((CorrelationLine)ds.getActiveLine()).getRockCode();
				}

				int answer = JOptionPane.showConfirmDialog(
						controllingWindow,"Delete line" + msg,"Delete line", JOptionPane.YES_NO_OPTION);

				if(answer == JOptionPane.YES_OPTION)
				{
					// Every step here reads the active line, so deleteLine must come last.
					ObjectModifier.firstLineMod(ds.getActiveLine(), cs);
					SessionWorkspace.refreshTreePane();


					if(ds.getActiveLine() instanceof FaultStick)
					{
						FaultStick fs = (FaultStick) ds.getActiveLine(); 
						SessionWorkspace.removeFromTree(fs, cs);
						//Remove from parent faults if appropriate
						if(fs.getParentFault() != null)
							SessionWorkspace.removeFromTree(fs, fs.getParentFault());
					}

					ds.deleteLine();
					ds.updatePolygons();
				}
			}

		}};

		Action escapeKeyAction = new AbstractAction() { public void actionPerformed(ActionEvent e) 
		{
			System.out.println("Escape!");
			controllingWindow.cancelPen();
		}};


		// WHEN_IN_FOCUSED_WINDOW fires these keys whenever the containing window has focus, even
		// if this panel does not.
		getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(key1, "OBS");
		getActionMap().put("OBS", key1Action);

		getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(key2, "INF");
		getActionMap().put("INF", key2Action);

		getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(key3, "CON");
		getActionMap().put("CON", key3Action);


		getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(delete, "DELETELINE");
		getActionMap().put("DELETELINE", deleteKeyAction);

		getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escape, "ESCAPE");
		getActionMap().put("ESCAPE", escapeKeyAction);
	}

	/**
	 * Sets whether or not section markers are to be shown in printed cross sections
	 *
	 * @param setHideMarkers true to show markers in printouts, false otherwise
	 */
	public void setShowCroplineMarkers(boolean setHideMarkers)
	{
		this.showCroplineMarkers = setHideMarkers;
	}

	/**
	 * Gets whether or not section markers are to be shown in printed cross sections
	 *
	 * @return true to show markers in printouts, false otherwise
	 */
	public boolean showCroplineMarkers()
	{
		return showCroplineMarkers;
	}

	/**
	 * Sets whether or not contour markers are to be shown in printed cross sections
	 *
	 * @param setHideMarkers true to show markers in printouts, false otherwise
	 */
	public void setShowContourMarkers(boolean setHideMarkers)
	{
		this.showContourMarkers = setHideMarkers;
	}

	/**
	 * Gets whether or not contour markers are to be shown in printed cross sections
	 *
	 * @return true to show markers in printouts, false otherwise
	 */
	public boolean showContourMarkers()
	{
		return showContourMarkers;
	}

	/**
	 * Adds structure contour marker positions in the form af an additional elevation to the existing profile
	 */
	public void insertStructureContours()
	{
		if(cs.getContourMarkers() != null && cs.getContourMarkers().size() > 0)
		{
			List<WZVertex> vertices = new ArrayList<WZVertex>();
			vertices.addAll(cs.getContourMarkers());

			CrossSectionUtils.insertVerticesInProfile(cs, vertices, true);
		}
	}

	/**
	 * Adds metadata menu items for a fault stick to the parent menu
	 *
	 * @param fs The fault stick whose metadata is handled
	 * @param parentMenu The menu which these options should be added to
	 */
	private void buildFaultStickMetadataMenu(final FaultStick fs, JMenu parentMenu)
	{
		final MetadataRecord metadata = SessionWorkspace.getMetadataRecord(fs);

		//View metadata
		if(metadata != null)
		{
			JMenuItem viewMetaItem = new JMenuItem("View Metadata Entries");
			viewMetaItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("eye.gif")));
			viewMetaItem.setToolTipText("View metadata entries for this record");
			viewMetaItem.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					new MetadataRecordSummaryDialog(metadata);
				}
			});

			parentMenu.add(viewMetaItem);

			
			JMenuItem copyMetaItem = new JMenuItem("Copy Metadata To Clipboard");
			copyMetaItem.setToolTipText("Copies all metadata entries from this object to the clipboard");
			copyMetaItem.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					SessionWorkspace.setClipboardObject(metadata);
				}
			});

			parentMenu.add(copyMetaItem);
		
		}

		//View Parent Metadata
		if(fs.isSnappedToMappedFault() && fs.getParentFault() != null)
		{                
			final MetadataRecord parentMetadata = SessionWorkspace.getMetadataRecord(fs.getParentFault());

			if(parentMetadata != null)
			{
				JMenuItem viewPMetaItem = new JMenuItem("View Parent Fault Trace Metadata Entries");
				viewPMetaItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("eye.gif")));
				viewPMetaItem.setToolTipText("View metadata entries for this record");
				viewPMetaItem.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						new MetadataRecordSummaryDialog(parentMetadata);
					}
				});

				parentMenu.add(viewPMetaItem);
			}
		}

		//Create new metadata entry
		JMenuItem addMetaItem = new JMenuItem("Create Metadata Entry");
		addMetaItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The record is the one captured when the menu was built. If there was none, a new
				// record is created and its ID is assigned to the fault stick.
				MetadataRecord tmpRec = metadata;

				//Create metadata record
				if(tmpRec == null)
				{
					MetadataRecord newmetadata = new MetadataRecord();
					fs.setMetadataID(newmetadata.getMetadataID());
					SessionWorkspace.addMetadataRecord(newmetadata);
					tmpRec = newmetadata;
				}

				MetadataPropertyDialog mpd = new MetadataPropertyDialog(tmpRec,null);

				if(mpd.entryCreated())
				{
					//Add the new entry to the tree
					SessionWorkspace.addToTree(mpd.getCreatedEntry());
				}
			}
		});

		parentMenu.add(addMetaItem);

		//(Paste) Citation Entry(s)

		Object co = SessionWorkspace.getClipboardObject();

		// The instanceof test also rules out null.
		if(co != null && co instanceof BasicReference)
		{
			final BasicReference ref = (BasicReference)co;

			//Don't load the entire citation text if it is longer than 40 characters in length
			int endIndex = ref.getDescription().length();
			endIndex = Math.min(endIndex,40);
			JMenuItem citationItem =
				new JMenuItem("Create Metadata Entry From Citation [" + ref.getDescription().substring(0,endIndex) + "...]");
			citationItem.setToolTipText(ref.getDescription());
			citationItem.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					String commentStr =
						JOptionPane.showInputDialog(
								SessionWorkspace.getMainWindow(), "Comment",
							"Add a comment (optional, click Cancel to skip)",
							JOptionPane.QUESTION_MESSAGE);

					MetadataEntry m = new MetadataEntry();
					m.setReference(ref.getID());
					// Cancel returns null, and a blank comment is ignored; in both cases the entry
					// is added with only the reference.
					if(commentStr != null && commentStr.trim().length() > 0)
						m.setDescription(commentStr);

					MetadataRecord tmpRec = metadata;

					//Create metadata record
					if(tmpRec == null)
					{
						MetadataRecord newmetadata = new MetadataRecord();
						fs.setMetadataID(newmetadata.getMetadataID());
						SessionWorkspace.addMetadataRecord(newmetadata);
						tmpRec = newmetadata;
					}

					tmpRec.addEntry(m);
					SessionWorkspace.addToTree(m);
				}
			});

			parentMenu.add(citationItem);
		}


		//Set geological Properties

		JMenuItem setGeoPropertiesItem = new JMenuItem("Enter Fault Metadata");
		setGeoPropertiesItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				MetadataRecord tmpRec = metadata;

				//Create metadata record
				if(tmpRec == null)
				{
					MetadataRecord newmetadata = new MetadataRecord();
					fs.setMetadataID(newmetadata.getMetadataID());
					SessionWorkspace.addMetadataRecord(newmetadata);
					tmpRec = newmetadata;
				}

				new GeologicalPropertiesDialog(tmpRec);
			}
		});

		parentMenu.add(setGeoPropertiesItem);
		
		if(co != null && co instanceof MetadataRecord)
		{
			final MetadataRecord mr = (MetadataRecord)co;

			int i = mr.getEntryCount();

			JMenuItem pasteItem = 
				new JMenuItem("Paste " + i + "x Metadata Entries From Clipboard");

			pasteItem.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					MetadataRecord tmpRec = metadata;

					//Create metadata record
					if(tmpRec == null)
					{
						MetadataRecord newmetadata = new MetadataRecord();
						fs.setMetadataID(newmetadata.getMetadataID());
						SessionWorkspace.addMetadataRecord(newmetadata);
						tmpRec = newmetadata;
					}

					// Mode 0 is Merge & Keep, 1 is Merge & Replace, and 2 is Cancel. A record with
					// no entries keeps mode 0, so everything is pasted without asking.
					int mode = 0;
					if(tmpRec.hasEntries())
					{
						Object[] options = {"Merge & Keep", "Merge & Replace", "Cancel" };
						int answer = JOptionPane.showOptionDialog(
								controllingWindow,
							"Object already has metadata entries." + "\n" + "How would you like to proceed?",
							"Merge?",
							JOptionPane.YES_NO_CANCEL_OPTION,
							JOptionPane.QUESTION_MESSAGE,
							null,
							options,
							options[0]);

						mode = answer;
					}

					//Cancel (or dialog closed)
					if(mode == 2 || mode == JOptionPane.CLOSED_OPTION)
						return;
					else
					{
						for(MetadataEntry me: mr.getEntries())
						{
							MetadataEntry existingEntry =
								tmpRec.getMetadataEntryByName(me.getName());

							// Existing entries are matched by name. In Keep mode they are left
							// untouched, and in Replace mode their values are overwritten.
							if(existingEntry != null)
							{
								//Merge and replace
								if(mode == 1)
									existingEntry.copyValues(me,true);

								continue;
							}
							else
							{
								// Unmatched entries are copied into a new entry rather than shared
								// with the clipboard record.
								MetadataEntry newEntry = new MetadataEntry();
								newEntry.copyValues(me,true);
								tmpRec.addEntry(newEntry);
								SessionWorkspace.addToTree(newEntry);
							}
						}
					}
				}
			});

			parentMenu.add(pasteItem);
		}
	}

	public BufferedImage toImage()
	{               
		// TYPE_INT_RGB has no alpha channel. BufferedImage rejects a width or height of 0, so the
		// panel must already be laid out.
		BufferedImage im = new BufferedImage(this.getWidth(), this.getHeight(), BufferedImage.TYPE_INT_RGB);
		this.paint(im.getGraphics());
		return im;
	}

	/**
	 * Implementation of the ClockWatcher interface method for the automatic carriage of TimeKeeper information.
	 *
	 * @param tk A {@link TimeKeeper} object providing information about the timeline and algorithmic settings of timeline controls.
	 */
	public void updateClockWatcher(TimeKeeper tk)
	{
		// The keeper is stored even when null, but the drawable section is only updated and
		// repainted for a non-null one.
		this.tk = tk;

		if(tk != null)
		{
			ds.updateClockWatcher(tk);
			this.validate();
			repaint();
		}
	}

	/**
	 * Returns whether guide lines are switched on
	 *
	 * @return true if guide lines are switched on
	 */
	public boolean getPrintCSMGuideLines()
	{
		return guideLinesOnOff;
	}

}
