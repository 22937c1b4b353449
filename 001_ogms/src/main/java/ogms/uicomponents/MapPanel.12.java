package ogms.uicomponents;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.Scrollable;
import ogms.context.DrawableMapShapeLayer;
import ogms.context.SessionWorkspace;
import ogms.context.ShapeLayerManager;
import ogms.licensing.LicenseManager;
import ogms.renderers.DrawableMapShape;
import ogms.utilities.ResourceLoader;
import uk.ac.draviren.squirrel.api.geologicalobjects.Cropline;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.MappedFault;
import uk.ac.draviren.squirrel.api.geometry.CompoundMapShapePolygon;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.EnclosedSpatialExtent;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.MapShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.MapShapePolygon;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.SpatialCoverage;
import uk.ac.draviren.squirrel.api.io.GOReader;
import uk.ac.draviren.squirrel.api.session.SpecialistCodeBroker;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;
import uk.ac.draviren.squirrel.api.util.geom.PixelTransformer;
import uk.ac.draviren.squirrel.api.util.geom.PointLineUtils;
import uk.ac.draviren.squirrel.api.util.geom.triangulation.EarClippingTriangulator;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;

/**
 * @description This class provides the geospatial modelling view canvas.
 * Mouse and key listeners control the view to allow drawing features.
 */
public class MapPanel extends JPanel implements Scrollable,
                                                MouseMotionListener,
                                                MouseListener,
                                                KeyListener,
                                                ClockWatcher,
                                                PixelTransformer
{
		public class PolygonNotEnclosedException extends Exception {
			String error; 
			EnclosedSpatialExtent polygonInError;
		 
		    public PolygonNotEnclosedException( String errorMessage ) {
		        error = errorMessage;
		    }
		    
		    public PolygonNotEnclosedException( String errorMessage, EnclosedSpatialExtent extentInError ) {
		        error = errorMessage;
		        polygonInError = extentInError;
		    }
		    
		    public String getMessage() {
		        return error;
		    }
		    
		    /**
		     * Reports the first and last vertices, so the gap between them shows why the extent is
		     * not enclosed.
		     */
		    public String toString() {
		    	List<Point2D> points = polygonInError.getVerticesAs2DList();
		        return getMessage() + "\nPolygon errors: \n"
		        		+ "First vertex: " + points.get(0)
		        		+ "\nLast vertex: " + points.get(points.size()-1);
		        		
		    }
		}
	/**
	 * Loaded once when the class is initialised, and shared by the style item of every popup.
	 */
	private static ImageIcon cocoChanel = new ImageIcon(ResourceLoader.getInstance().getImage("style.gif"));
	private MapWindow controllingWindow = null;
	private MapShapePolygon activePolygon = null;
	/**
	 * Used from anonymous listeners, where this refers to the listener rather than the panel.
	 */
	private MapPanel self;
		/**
		 * Builds a new popup on each call, so the items reflect the current edition, licence,
		 * shape type and coverage list. The shape is captured as final for the listeners.
		 */
		private void showShapeContextPopupMenu( final DrawableMapShape dms, MouseEvent e ) {
				JPopupMenu pm = new JPopupMenu();
				JMenuItem styleShapeItem = new JMenuItem( "Style Shape", cocoChanel );

				styleShapeItem.setToolTipText("Style line with colour, weight and dash pattern"); 
				styleShapeItem.setForeground(SessionWorkspace.GROUNDHOG_GREEN);
				styleShapeItem.addActionListener( new ActionListener(){

					public void actionPerformed( ActionEvent e ) {
						// The edition check comes before any undo is stacked, so a refused request
						// leaves the undo history unchanged.
						if(!SessionWorkspace.isProfessionalEdition()) {
							SessionWorkspace.promptProfessionalOnly(null);
							return;
						}
						// Undo is recorded only for drawable shape layers. For any other layer the
						// styling dialog still opens, but without an undo entry.
						if ( controllingWindow.getActiveLayer().getLayer() instanceof DrawableMapShapeLayer )
					    {
							MapShapeLayer msl = ((DrawableMapShapeLayer)controllingWindow.getActiveLayer().getLayer()).getParentLayer();
					        stackUndoable(msl, "Style shape");
					    }
					else if(controllingWindow.getActiveLayer().getLayer() instanceof Phase) {
					}
					new StylingDialog (self, dms.getShape());
					}
				});
				pm.add( styleShapeItem );

				JMenuItem nameShapeItem = new JMenuItem( "Re-Name Shape");
				nameShapeItem.addActionListener( new ActionListener(){

					public void actionPerformed( ActionEvent e ) {
						String name = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Re-Name Shape", "Enter Name", JOptionPane.QUESTION_MESSAGE );
						// Cancel returns null. Both null and whitespace-only names leave the
						// current name unchanged.
						if(name == null || name.trim().length() <= 0) return;
						dms.getShape().setName(name);
					}
				});
				pm.add( nameShapeItem );
				
				JMenuItem copyShapeItem = new JMenuItem( "Duplicate Shape");
				copyShapeItem.addActionListener( new ActionListener(){

					public void actionPerformed( ActionEvent e ) {
						copyShape(dms, true);
					}
				});
				pm.add( copyShapeItem );
				
				JMenuItem moveShapeItem = new JMenuItem( "Move Shape to Layer");
				moveShapeItem.addActionListener( new ActionListener(){

					public void actionPerformed( ActionEvent e ) {
						// Move is a copy followed by removal. The original is removed only when
						// the copy reports success, so a failed copy leaves the shape where it
						// was.
						boolean success = copyShape(dms, false);
						if (success){
							SessionWorkspace.removeShape(dms.getShape());
						}
					}
				});
				pm.add( moveShapeItem );

				JMenuItem deleteItem = new JMenuItem( "Delete Shape" );

				deleteItem.setIcon( new ImageIcon( ResourceLoader.getInstance().getImage( "trashCan.gif" ) ) );

				deleteItem.addActionListener( new ActionListener() {

					public void actionPerformed( ActionEvent e ) {
						int answer = JOptionPane.showConfirmDialog(null, "Are you sure you want to delete this shape", "Delete shape", JOptionPane.YES_NO_OPTION);
						if (answer == JOptionPane.YES_OPTION){
							MapShapeLayer msl;
							if ( controllingWindow.getActiveLayer().getLayer() instanceof DrawableMapShapeLayer )
					        {
								msl = ((DrawableMapShapeLayer)controllingWindow.getActiveLayer().getLayer()).getParentLayer();
						    }
							else{
								msl = ShapeLayerManager.getCSMLayer();
								}
						// The undo snapshot is stacked before removal, so it still contains the
						// shape. When the active layer is not a drawable shape layer, the CSM
						// layer is the one snapshotted.
						stackUndoable(msl, "Delete shape");
						SessionWorkspace.removeShape( dms.getShape() );
						}
					}
				} );
				
				pm.add( deleteItem );
				JMenuItem attributeShapeItem = new JMenuItem("Attribute Shape");
				attributeShapeItem.setToolTipText("Set the value of an attribute on this shape");
				attributeShapeItem.addActionListener(new ActionListener(){

					public void actionPerformed(ActionEvent e) {
						attributeShape(dms.getShape());
						
					}
					
				});
				pm.add(attributeShapeItem);
				JMenuItem tagItem = new JMenuItem("Tag Shape As...");
				tagItem.setToolTipText("Tag this object as a special object, e.g. \"Site Boundary\" or \"Water Level\"");
				tagItem.addActionListener(new ActionListener(){

						public void actionPerformed(ActionEvent e) {
							String code = SessionWorkspace.chooseSpecialistCode();
							if(code == null) return;
											// This cast assumes the active layer is a
											// DrawableMapShapeLayer. Tagging, un-tagging,
											// splitting and buffering all rely on that.
											MapShapeLayer msl = ((DrawableMapShapeLayer)controllingWindow.getActiveLayer().getLayer()).getParentLayer();
											stackUndoable(msl, "Tag Shape");
										SpecialistCodeBroker.attachCode(dms.getShape(), code);
						}
				});pm.add(tagItem);
				JMenuItem untagItem = new JMenuItem("Un-Tag Shape");
				untagItem.setToolTipText("Clears any specialist tags from this object");
				untagItem.addActionListener(new ActionListener(){

						public void actionPerformed(ActionEvent e) {
								MapShapeLayer msl = ((DrawableMapShapeLayer)controllingWindow.getActiveLayer().getLayer()).getParentLayer();
								stackUndoable(msl, "Un-Tag Shape");
								
							SpecialistCodeBroker.clearTags(dms.getShape());
						}
				});pm.add(untagItem);
				
				// The site assessment menu appears only in the professional version, and only for
				// shapes on the CSM layer.
				if(LicenseManager.isProfessionalVersion()) {
					boolean csm = false;
					if ( dms.getMapShapeLayer() instanceof MapShapeLayer ) {
						if(((MapShapeLayer)dms.getMapShapeLayer()).isCSMLayer()) csm = true;
					}
					if(csm) {
						JMenu siteMenu = buildSiteAssessmentMenu(dms.getShape());
						pm.add(siteMenu);
					}
				}
				// Arrows get the arrow menu in place of Make Polygon, Split, the polygon items and
				// Buffer.
				if ( dms.getShape().isArrow() ) {
		    		JMenu arrowMenu = buildArrowMenu(dms.getShape());
		    		pm.add(arrowMenu);
				} else {
					JMenuItem makePolygonItem = new JMenuItem("Make Polygon");
					makePolygonItem.addActionListener(new ActionListener(){
						public void actionPerformed(ActionEvent arg0) {
							convertShapeToPolygon(dms.getShape());						
						}
								
					});
					pm.add(makePolygonItem);
					JMenuItem splitItem = new JMenuItem("Split");
					splitItem.addActionListener(new ActionListener(){
						public void actionPerformed(ActionEvent ae)
					    {
					        // Only open lines are split. On a polygon this item removes the last
					        // node instead.
					        if ( !dms.getShape().isPolygon() )
					        {
					        	MapShape shape = dms.getShape();
					            List<Coord> nodes = (List<Coord>)shape.getVertices();

					            // Here e is the MouseEvent that opened this popup, not the menu's
					            // ActionEvent ae, so the split is made at the right-clicked point,
					            // converted from pixels to real coordinates.
					            Coord click = (Coord)toReal(new Coord(e.getX(), e.getY()));
					            Coord splitNode = click;
					            
					            Coord next = null, last = null;
					            // Walks the line's segments. The first vertex only seeds last. For
					            // each later vertex p, the click counts as inside segment last-p
					            // when it is nearer to last than p is. For example, with vertices
					            // (0,0), (10,0), (20,0) and a click at (15,0): at p=(10,0) the
					            // distances are 15 and 10, so the walk moves on; at p=(20,0) they
					            // are 5 and 10, so next becomes (20,0).
					            for ( PointXY p : nodes )
					            {
					            if(last == null){
					            	last = (Coord)p;
					            	continue;
					            }
					            	if ( p.getX() == splitNode.getX()
					                    && p.getY() == splitNode.getY() )
					                {
					                    // The snap node is a vertex on the line.
					                    splitNode = (Coord)p;
					                    break;
					                }
					                else
					                {
					                    PointXY p1 = splitNode;
					                    PointXY p2 = last;
					                    PointXY testNode = p;
					                    double a1 = p1.getX() - p2.getX();
					                    double b1 = p1.getY() - p2.getY();
					                    double distanceFromClick = Math.sqrt(a1*a1+b1*b1);
					                    double a2 = testNode.getX() - p2.getX();
					                    double b2 = testNode.getY() - p2.getY();
					                    double distanceFromP = Math.sqrt(a2*a2+b2*b2);
					                    if(distanceFromClick < distanceFromP){
					                    	next = (Coord)p;
					                    	break;
					                    }
					                    last = (Coord)p;
					                }
					            }
					            
					            int insertIndex = nodes.indexOf(next);
					            // With next=(20,0) from the example, insertIndex is 2. That gives
					            // l1 = (0,0),(10,0),click and l2 = click,(20,0). The click point
					            // ends one half and starts the other, so the two halves still
					            // meet.
					            List<Coord> l1 = new ArrayList<Coord>(nodes.subList(0, insertIndex));
								l1.add((Coord)toReal(new Coord(e.getX(), e.getY())));
								List<Coord> l2 = new ArrayList<Coord>();
								l2.add((Coord)toReal(new Coord(e.getX(), e.getY())));
								l2.addAll(nodes.subList(insertIndex, nodes.size()));
								
								MapShape s1 = new MapShape( new ArrayList<Coord>(l1));
								DrawableMapShape d1 = new DrawableMapShape( s1, controllingWindow );
								MapShape s2 = new MapShape( new ArrayList<Coord>(l2));
								DrawableMapShape d2 = new DrawableMapShape( s2, controllingWindow );
								
								// The original is removed before the halves are added. Both halves
								// go into the active drawable layer and are tied to its parent
								// layer, and each takes the original's auxiliary attributes
								// through its own deepCopy call.
								SessionWorkspace.removeShape(shape);
								
								DrawableMapShapeLayer activeMapShapeLayer = (DrawableMapShapeLayer)controllingWindow.getActiveLayer().getLayer();
								activeMapShapeLayer.addDrawableMapShape( d1 );
								activeMapShapeLayer.addDrawableMapShape( d2 );
								MapShapeLayer parentShapeBucket = activeMapShapeLayer.getParentLayer();
								d1.setMapShapeLayer(parentShapeBucket);
								d2.setMapShapeLayer(parentShapeBucket);
								s1.setAuxiliaryAttributes(shape.getAuxiliaryAttributes().deepCopy());
								s2.setAuxiliaryAttributes(shape.getAuxiliaryAttributes().deepCopy());
					        }    
					        else
					        {
					            removeLastNode(dms.getShape());
					        }
					        refreshGraphics();
					    }
					});
					splitItem.setToolTipText("Split a polygon at the point it was snapped");
					pm.add(splitItem);

					// Boundary, parent, coverage and triangulation items are offered only for
					// polygons. Build sessions hide the calculation boundary and triangulation
					// items.
					if(dms.getShape() instanceof MapShapePolygon) {
						JMenuItem setBdyItem = new JMenuItem("Set As Workspace Boundary");
						setBdyItem.addActionListener(new ActionListener(){
	
							public void actionPerformed(ActionEvent e) {
								List<MapShape> bdyTMP = new ArrayList<MapShape>();
								bdyTMP.add(dms.getShape());
								SessionWorkspace.setBoundaryReplaced(true);
	
								controllingWindow.setBoundaryVisible(true);
								
						}});
						pm.add(setBdyItem);
						
						JMenuItem calcBoundaryItem =new JMenuItem("Set As Calculation Boundary");
						calcBoundaryItem.setToolTipText("Set this shape as the boundary condition for calculation routines");
						calcBoundaryItem.addActionListener(new ActionListener(){

								public void actionPerformed(ActionEvent e) {
									SessionWorkspace.setCalculationBoundaryShape((MapShapePolygon)dms.getShape());
								} });
						if(!SessionWorkspace.isBuild())pm.add(calcBoundaryItem);
						
						JMenuItem pickParentItem = new JMenuItem("Pick Parent Polygon");
						pm.add(pickParentItem);
						pickParentItem.addActionListener(new ActionListener(){

								public void actionPerformed(ActionEvent e) {
									JOptionPane.showMessageDialog(controllingWindow,
											"Right-click on the boundary of the polygon you wish to add to\n"+
											"and choose Pick Item",
											"Pick Parent Polygon",
											JOptionPane.INFORMATION_MESSAGE);
									controllingWindow.getMapDrawingModes().setPolygonChooser();
									// Holds this polygon while the panel is in the polygon-chooser
									// mode set on the line above.
									activePolygon = (MapShapePolygon)dms.getShape();
									SessionWorkspace.updateTree();
								} });
						
						JMenu addCoverageItem = new JMenu("Add to Spatial Coverage");
						JMenuItem newWorkspaceCoverage =  new JMenuItem("New");
						addCoverageItem.add(newWorkspaceCoverage);
						newWorkspaceCoverage.addActionListener(new ActionListener() {
	
				            public void actionPerformed(ActionEvent e) {
								String name = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Name coverage", "Enter Name", JOptionPane.QUESTION_MESSAGE );
								
								// Same rule as renaming: nothing is created for a cancelled or
								// blank name.
								if(name == null || name.trim().length() <= 0) return;
								
								SpatialCoverage theCoverage = new SpatialCoverage();
								theCoverage.setName(name);
								CompoundMapShapePolygon cmsp = theCoverage.addMapPolygon( (MapShapePolygon)dms.getShape() );
								removeShapeFromList(dms.getShape());
								addCompoundMapShapePolygon(cmsp, true);
								removeShape(dms.getShape());
								removeShapeFromList(dms.getShape());
								SessionWorkspace.addCoverage(theCoverage);
								addSpatialCoverage( theCoverage );
								SessionWorkspace.updateTree();	
				            }
				        });
						// The submenu always offers New, then one item per existing coverage. When
						// there are no coverages it offers only New.
						if(SessionWorkspace.getCoverages() != null){
							for(final SpatialCoverage coverage : SessionWorkspace.getCoverages() ){
								final JMenuItem addWorkspaceCoverage = new JMenuItem(coverage.getName());
								addCoverageItem.add(addWorkspaceCoverage);
								addWorkspaceCoverage.addActionListener(new ActionListener() {
									
							            public void actionPerformed(ActionEvent e) {
							            	coverage.addMapPolygon((MapShapePolygon)dms.getShape());
											SessionWorkspace.refreshTreePane();
							            }
							        });
								
							}
						}
						pm.add(addCoverageItem);	
					
						JMenuItem triItem  = new JMenuItem("Triangulate");
						triItem.addActionListener(new ActionListener(){

							public void actionPerformed(ActionEvent e) {
								// Holds interleaved x,y floats for every vertex except the final
								// one. For example, 5 vertices give 8 floats (four pairs), and the
								// loop stops once the array is full.
								float[] verts =  new float[2*(dms.getShape().getNumVertices()-1)];
								int i = 0;
								for(PointXY p:dms.getShape().getVertices()) {
									verts[i] = (float)p.getX();
									verts[i+1] = (float)p.getY();
									i += 2;
									if(i > verts.length-1) break;
								}
								EarClippingTriangulator etri = new EarClippingTriangulator();
								// The resulting indices are printed to stdout and then stored on
								// the shape.
								short[] tris = (etri.computeTriangles(verts)).items;
								for(short s:tris) {
									System.out.println(">> " + s);
								}
								dms.getShape().setTriangulationIndices(tris);
							} });
						
					if(!SessionWorkspace.isBuild())pm.add(triItem);
					}
					// Buffer is offered only for shapes that are not polygons.
					if(!(dms.getShape() instanceof MapShapePolygon)) {
					JMenuItem bufferItem = new JMenuItem("Buffer");
					bufferItem.setToolTipText("Create a buffer polygon from this line");
					bufferItem.addActionListener(new ActionListener(){

						public void actionPerformed(ActionEvent e) {
							// A cancelled or blank prompt leaves the distance at 0, which the
							// check below rejects. Text that is not a number returns early. Both
							// cases are reported only on stderr.
							double bufferDist = 0d;
							String bufferStr = JOptionPane.showInputDialog(controllingWindow, "Buffer", "Enter Buffer Distance (m)", JOptionPane.QUESTION_MESSAGE );
							if(bufferStr != null && bufferStr.trim().length() > 0) {
								try {
									bufferDist = Double.parseDouble(bufferStr);
								} catch (Exception ex) {
									System.err.println("Buffer distance must be a number");
									return;
								}
							}
							if(bufferDist <= 0) {
								System.err.println("Buffer distance must be greater than zero");
								return;
							}
							MapShapeLayer msl = ((DrawableMapShapeLayer)controllingWindow.getActiveLayer().getLayer()).getParentLayer();
							// Undo is stacked only after the distance is valid. The buffer polygon
							// is added beside the line, and the line itself is kept.
							stackUndoable(msl, "Buffer Shape");

							MapShapePolygon msp = PointLineUtils.bufferLine(dms.getShape(), bufferDist);
							MapShape ms = (MapShape)msp;
							DrawableMapShape bufferLine = new DrawableMapShape( ms, controllingWindow );
							DrawableMapShapeLayer activeMapShapeLayer = (DrawableMapShapeLayer)controllingWindow.getActiveLayer().getLayer();
							activeMapShapeLayer.addDrawableMapShape( bufferLine );}
						
						});
					pm.add(bufferItem);
					}

				JMenuItem cutShapeItem = new JMenuItem("Use Shape As Cutting Path");
				cutShapeItem.setToolTipText("Cut objects using the shape as the cutting path");
				cutShapeItem.addActionListener(new ActionListener() {
		
					public void actionPerformed( ActionEvent e ) {
						cutObjectsUsingShape( dms.getShape() );
					}
				});
				pm.add( cutShapeItem );
				
				// Borehole retrieval needs both the professional edition and an internal user. A
				// polygon that is not enclosed is reported in a dialog rather than thrown further.
				if(SessionWorkspace.isProfessionalEdition() && SessionWorkspace.isInternalUser()) {	
					JMenuItem retrieveBoreholesByPolygon = new JMenuItem("Retrieve Boreholes By this Polygon Extent");
					retrieveBoreholesByPolygon.setToolTipText("Select Boreholes from this extent");
					retrieveBoreholesByPolygon.addActionListener(new ActionListener() {
			
						public void actionPerformed( ActionEvent e ) {
							try {
								retrieveBoreholesByPolygonExtent( dms.getShape() );
							}catch (PolygonNotEnclosedException e1){
								System.err.print(e1.toString());
								JOptionPane.showMessageDialog(SessionWorkspace.getActiveMapWindow(),
										   "The Polygon must be fully enclosed.\n" + 
										   "Use make polygon in menu to complete the polygon shape (enclose)\n", 
										   "Polygon Drawing Error", JOptionPane.ERROR_MESSAGE);

							}
						}
					});
					pm.add( retrieveBoreholesByPolygon );	}
				
				// Selection by shape is offered only in the internal version.
				if ( LicenseManager.isInternalVersion() ) {
					
					JMenu selectShapeMenu = new JMenu("Use Shape As Selection Path");
					JMenuItem selectShapeItem = new JMenuItem( "Select" );
					selectShapeItem.setToolTipText("Select objects using the shape");
					selectShapeItem.addActionListener(new ActionListener() {
			
						public void actionPerformed( ActionEvent e ) {
							selectObjects( dms.getShape(), true );
						}
					});
					JMenuItem deselectShapeItem = new JMenuItem( "De-Select" );
					deselectShapeItem.setToolTipText("De-Select objects using the shape");
					deselectShapeItem.addActionListener(new ActionListener() {
			
						public void actionPerformed( ActionEvent e ) {
							selectObjects( dms.getShape(), false );
						}
					});
					selectShapeMenu.add( selectShapeItem );
					selectShapeMenu.add( deselectShapeItem );
	
					pm.add( selectShapeMenu );
					}

				// GOS web service queries using the shape outline
				if(SessionWorkspace.isInternalUser() && !SessionWorkspace.isBuild()) {
					JMenu gosWS = new JMenu( "Use Shape To Query GOS Webservice" );
					JMenuItem gosWSPrevGeom = new JMenuItem( "Preview Geometry" );
					gosWSPrevGeom.addActionListener( new ActionListener(){
	
							public void actionPerformed( ActionEvent e ) {
								try {
									String polyCoords = dms.getShape().toCSV();
									System.out.println("calling gos object retrieval web service to get sections in the required area....");
									// The shape's CSV outline is appended as the polygon query
									// parameter. The preview and download items send the same
									// outline to different paths under the same base URL.
									URL url = new URL( SessionWorkspace.getSwdUrl() + "/preview/geometry/sections?polygon=" + polyCoords );
							        System.out.println( url.toString() );
							        List<CrossSection> crossSections = GOReader.readCrossSections( url.toString() );
							        if ( crossSections!=null && crossSections.size() > 0 ){
							        	SessionWorkspace.addGeologicalObjects( (ArrayList)crossSections );
							        }
							        SessionWorkspace.setSwdConnectionOpen(true);
								}
								catch ( MalformedURLException ex ) { ex.printStackTrace(); }
								catch ( IOException ex ) { ex.printStackTrace(); }
							}
						});
					gosWS.add( gosWSPrevGeom );
					
					JMenuItem gosWSPrevGeol = new JMenuItem( "Preview Geology" );
					gosWSPrevGeol.addActionListener( new ActionListener(){
	
							public void actionPerformed( ActionEvent e ) {
								try {
									String polyCoords = dms.getShape().toCSV();
									System.out.println("calling gos object retrieval web service to preview geology...");
									URL url = new URL( SessionWorkspace.getSwdUrl() + "/preview/summary/sections?polygon=" + polyCoords );
							        System.out.println( url.toString() );
							        BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
							        String inputLine;
							        while ( ( inputLine = in.readLine() ) != null ) System.out.println(inputLine);
							        SessionWorkspace.setSwdConnectionOpen(true);
							        in.close();
								}
								catch ( MalformedURLException ex ) { ex.printStackTrace(); }
								catch ( IOException ex ) { ex.printStackTrace(); }
							}
						});
					gosWS.add( gosWSPrevGeol );
					
					JMenuItem gosWSDownlGeom = new JMenuItem( "Download Geometry" );
					gosWSDownlGeom.addActionListener( new ActionListener(){
	
							public void actionPerformed( ActionEvent e ) {
								try {
									String polyCoords = dms.getShape().toCSV();
									System.out.println("calling gos object retrieval web service to get sections in the required area....");
									URL url = new URL( SessionWorkspace.getSwdUrl() + "/download/geometry/sections?polygon=" + polyCoords );
							        System.out.println( url.toString() );
							        List<CrossSection> crossSections = GOReader.readCrossSections( url.toString() );
							        if ( crossSections!=null && crossSections.size() > 0 ){
							        	SessionWorkspace.addGeologicalObjects( (ArrayList)crossSections );
							        }
							        // The three downloads run in order, and an IOException in any
							        // one of them skips the rest. Objects added by earlier
							        // requests stay, and the connection is marked open only when
							        // all three complete.
							        System.out.println("Ok - croplines now.......");
									url = new URL( SessionWorkspace.getSwdUrl() + "/download/geometry/croplines?polygon=" + polyCoords );
							        System.out.println( url.toString() );
							        List<Cropline> croplines = GOReader.readCroplines( url.toString() );
							        if ( croplines!=null && croplines.size() > 0 ){
							        	SessionWorkspace.addGeologicalObjects( (ArrayList)croplines );
							        }
							        System.out.println("faults now.......");
									url = new URL( SessionWorkspace.getSwdUrl() + "/download/geometry/faults?polygon=" + polyCoords );
							        System.out.println( url.toString() );
							        List<MappedFault> mappedFaults = GOReader.readMappedFaults( url.toString() );
							        if ( mappedFaults != null && mappedFaults.size() > 0 ){
							        	SessionWorkspace.addGeologicalObjects( (ArrayList)mappedFaults );
							        }
							        SessionWorkspace.setSwdConnectionOpen(true);
								}
								catch ( MalformedURLException ex ) { ex.printStackTrace(); }
								catch ( IOException ex ) { System.out.println("no data returned by GOS Web service..."); }
							}
						});
					gosWS.add( gosWSDownlGeom );
					pm.add( gosWS );
				}
			}
			
				// Shown at the click position, relative to this panel.
				pm.show(this,e.getX(),e.getY());
			}
}
