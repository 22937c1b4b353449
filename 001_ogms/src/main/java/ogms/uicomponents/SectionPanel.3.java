package ogms.uicomponents;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.Scrollable;
import ogms.context.SessionWorkspace;
import ogms.porcupine.uicomponents.BoreholeDialog;
import ogms.renderers.DrawableSection;
import ogms.sitemodel.ModelComponentFactory;
import ogms.utilities.BareBonesBrowserLauncher;
import ogms.utilities.ResourceLoader;
import uk.ac.draviren.squirrel.api.annotations.AnnotationCollection;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.CorrelationLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.ProfileLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.ShapeLine;
import uk.ac.draviren.squirrel.api.geometry.PrimitiveShape;
import uk.ac.draviren.squirrel.api.geometry.ProfileShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.VertexSnapper;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.modifier.ObjectModifier;
import uk.ac.draviren.squirrel.api.porcupine.Template;
import uk.ac.draviren.squirrel.api.session.ProfileWindowLayer;
import uk.ac.draviren.squirrel.api.session.SpecialistCodeBroker;
import uk.ac.draviren.squirrel.api.session.TerrainProfileLayer;
import uk.ac.draviren.squirrel.api.sitemodel.CSMManager;
import uk.ac.draviren.squirrel.api.sitemodel.Contaminant;
import uk.ac.draviren.squirrel.api.sitemodel.Pathway;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;
import uk.ac.draviren.squirrel.api.sitemodel.Receptor;
import uk.ac.draviren.squirrel.api.sitemodel.Source;
import uk.ac.draviren.squirrel.api.style.Stylable;
import uk.ac.draviren.squirrel.api.util.geom.PixelTransformer;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;

public class SectionPanel extends JPanel implements Scrollable, MouseMotionListener, MouseListener, KeyListener,ClockWatcher, PixelTransformer

{	
	/**
	 * Loaded once and shared by every panel for the style menu item icon.
	 */
	private static ImageIcon cocoChanel = new ImageIcon(ResourceLoader.getInstance().getImage("style.gif"));
	private SectionWindow controllingWindow = null;
	private CrossSection cs = null;
	
	// The DrawableSection object, an object that performs the vast majority of the drawing
	private DrawableSection ds = null;
	
	private ImageIcon proIcon = new ImageIcon(ResourceLoader.getInstance().getImage("pro.gif"));
	
	/*
	 * Indicates whether the user has clicked inside the correlation line setting button
	 */
	private boolean clickedOnSyleSettings(MouseEvent e){

		/*
		 * Check if the active layer is a shape, phase or terrain layer
		 */
		if(controllingWindow.getActiveLayer().getLayer() instanceof ProfileShapeLayer || 
				controllingWindow.getActiveLayer().getLayer() instanceof Phase ||
				controllingWindow.getActiveLayer().getLayer() instanceof TerrainProfileLayer){
			
			/*
			 * If it is, then do the check
			 */
			if (ds.getActiveLine() == null ) {
				// Without an active line there is no settings button to hit.
				return false ;
			}
			else {
				// Returns true only when the styling dialog was opened; a click on the button in a
				// non-professional edition still returns false.
				if (ds.detectSettingsButtonClick(new Point2D.Double(e.getX(), e.getY()))) {
					
					/*
					 * Professional feature. Check edition of the software
					 */
					if(!SessionWorkspace.isProfessionalEdition()){
						
						/*
						 * Report if we are not a professional product
						 */
						SessionWorkspace.promptProfessionalOnly(null);
						return false;
					}
					else{
						
						/*
						 * All is OK, pop up the styling dialog
						 */
						new StylingDialog(this, (Stylable)ds.getActiveLine());
						// Polygons are rebuilt after the dialog closes so the new style is drawn,
						// then the change is stacked for undo.
						ds.updatePolygons();
						stackUndoable("Style line");
						return true ;
					}
				}
				
			}
			
		}
		return false ;
	}
	
	/**
	 * Determines if the active profile layer of this window has an associated marker layer.
	 * If it doesn't nothing happens. If it has one and only one a profile window layer will
	 * be used and the window will not prompt the user to select a marker layer. If it has
	 * more than one then the user will be prompted to choose. The resulting association is
	 * stored in the configuration object of the window and can be selected if the active
	 * layer is changed.
	 */
	public void requestAssociatedMarkerLayer() {
		
		// Only show association requests for the profile layer type.
		if (controllingWindow.getActiveLayer() != null 
				&& (controllingWindow.getActiveLayer().getType().intValue() ==  1001)) {
						
			ProfileWindowLayer[] markerAttributes = controllingWindow.getMarkerLayers();
			
			// No point popping up a dialog if we only have one to choose from
			if (markerAttributes != null && markerAttributes.length > 1) {
				JPanel markerPanel = new JPanel();
				markerPanel.setLayout(new FlowLayout());
				JComboBox<ProfileWindowLayer> pwlCombo = new JComboBox<ProfileWindowLayer>(markerAttributes);
				JCheckBox rememberCB = new JCheckBox("Remember this Selection");
				markerPanel.add(pwlCombo);
				markerPanel.add(rememberCB);
				int result = JOptionPane.showConfirmDialog(controllingWindow, markerPanel, "Choose Marker Layer", javax.swing.JOptionPane.OK_CANCEL_OPTION);
				// Cancelling leaves any existing association unchanged.
				if (result == JOptionPane.OK_OPTION) {
					controllingWindow.setAssocMarkerWindowProfileLayer((ProfileWindowLayer)pwlCombo.getSelectedItem(), rememberCB.isSelected());
				}
			}
			// If there is only one selectable marker layer, set that as the association
			else if(markerAttributes != null){
				// A single marker layer is stored and remembered without prompting the user.
				controllingWindow.setAssocMarkerWindowProfileLayer(markerAttributes[0], true);
			}
		}
	}

	/**
	 * Returns the relevant popup menu items for the context of a right click on a borehole position indicator. 
	 */
	private List<JMenuItem> getRClickBoreholePositionPopupOptions(final Borehole bh) {
		if (bh == null) {
			return null;
		}
		List<JMenuItem> items = new ArrayList<JMenuItem>();
		String bhLabel = "";
		if (bh.getName() != null && bh.getName().trim().length() > 0) {
			bhLabel += bh.getName();
		}
		long id = bh.getGeoObjectIdentifier().getUid();
		// An identifier of -1 adds no suffix to the label.
		if (id != -1) {
			bhLabel += " [1] ";
		}
		JMenuItem showItem = new JMenuItem("View Borehole " + bhLabel + " In Log Window");
		showItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Template selectedTemplate = SessionWorkspace.allocateTemplate(bh);
				// A null template opens no log window.
				if (selectedTemplate != null) {
					LogWindow lw = SessionWorkspace.makeNewLogWindow(bh, selectedTemplate);
					// The new log window observes the template, and the tree pane observes the
					// first interval-based log, which is cast without a type check.
					selectedTemplate.registerTemplateObserver(lw);
					((IntervalBasedBoreholeLog) bh.getIntervalBasedLogs().get(0)).registerBoreholeLogObserver(SessionWorkspace.getTreePane());
				}
			}
		});
		items.add(showItem);
		
		JMenuItem editCollarItem = new JMenuItem("Edit Borehole");
		editCollarItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new BoreholeDialog(bh);
			}			
		});
		items.add(editCollarItem);
		
		JMenuItem scanItem = new JMenuItem("View Scan");
		scanItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The uid is appended directly to the scans URL with no separator added.
				String url = SessionWorkspace.getScansUrl() + bh.getGeoObjectIdentifier().getUid();
				BareBonesBrowserLauncher.openURL(url);
			}
		});
		items.add(scanItem);
		
		return items;
	}
	
	
	/**
	 * Returns the relevant popup menu items for the context of a right click on a crossing section indicator. 
	 * Default behaviour is to view the section.
	 */
	private List<JMenuItem> getRClickCrossingSectionPopupOptions(final CrossSection cs){
		if (cs == null) {
			return null;
		}
		JMenuItem showItem = new JMenuItem("View Section " + cs.getName());
		showItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SessionWorkspace.showCrossSectionWindow(cs);
			}
		});

		List<JMenuItem> items = new ArrayList<JMenuItem>();
		
		items.add(showItem);

		return items;
	}
	
	/**
	 * Shows a default popup menu which gives the option to create a line at a fixed elevation or depth,
	 * or a new shape or annotation layer.
	 */
	private void showDefaultPopup(MouseEvent e){
		// The menu is built fresh on every call and shown at the click position.
		JPopupMenu pm = new JPopupMenu();
		JMenuItem createLineItem = new JMenuItem("Create Line [" + SessionWorkspace.getNewLineName() + "]");
		createLineItem.setToolTipText("Create a new line at a fixed elevation or depth");
		
		createLineItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String[] buttons = new String[] {"Fixed Elevation", "Fixed Depth", "Cancel"};
				// The button index is the result: 0 is elevation, 1 is depth, 2 is cancel. Closing
				// the dialog gives CLOSED_OPTION, which is treated as cancel.
				int action = JOptionPane.showOptionDialog(controllingWindow, "Line can be created at a fixed elevation or depth.", 
						"Create Line [" + SessionWorkspace.getNewLineName() + "]", -1, JOptionPane.QUESTION_MESSAGE, null,
								buttons, buttons[0]);
				if (action == 2 || action == JOptionPane.CLOSED_OPTION) {
					return; // Cancel
				}
				String valueLabel = "Specify Elevation";
				if (action == 1) {
					valueLabel = "Specify Depth";
				}
				String input = (String)JOptionPane.showInputDialog(controllingWindow, "Metres", valueLabel, JOptionPane.QUESTION_MESSAGE);
				if (input != null && input.trim().length() != 0) {
					try {
						double inputValue = Double.parseDouble(input.trim());
						CorrelationLine newLine = new CorrelationLine();
						newLine.setRockCode(SessionWorkspace.getNewLineName());
						WZVertex v1;
						
					
						// Only 1 (depth) can reach here besides 0, because cancel and close have
						// already returned.
						if (action !=0 ) {
							// Depth mode copies every vertex of the first profile line and lowers
							// it by the input, so the new line follows the profile; e.g. a vertex
							// at z 50 with depth 5 becomes z 45.
							ProfileLine profile = (ProfileLine) cs.getProfile().getProfileLines().get(0);
							for (WZVertex pvrtx : profile.getVertices()){
								v1 = new WZVertex(pvrtx.getW(),pvrtx.getZ() - inputValue);
								newLine.addVertex(v1);								
							}		
							
						}else{
							// Elevation mode makes a flat three-vertex line across the whole
							// section; e.g. length 200 and input 10 give (0,10), (100,10),
							// (200,10).
							v1 = new WZVertex(0.0,  inputValue);
							WZVertex v2 = new WZVertex(cs.getLength() / 2.0,  inputValue);
							WZVertex v3 = new WZVertex(cs.getLength(),  inputValue);
							newLine.addVertex(v1);
							newLine.addVertex(v2);
							newLine.addVertex(v3);						
						}
					
						// Only the first and last vertices are snapped to the section extent;
						// inner vertices keep their positions.
						VertexSnapper.snapToSectionExtent(newLine.getFirstVertex());
						VertexSnapper.snapToSectionExtent(newLine.getLastVertex());
						
						// Unlike the other actions in this class, the undo entry here is stacked
						// before the line is modified and added.
						stackUndoable("Create Correlation Line");
						ObjectModifier.firstLineMod(newLine, cs);
						cs.addCorrelationLine(newLine);
						controllingWindow.updateVisibilityOfLines(newLine.getRockCode(), true);
						refreshGraphics(true);
					}  catch (NumberFormatException nfe) {
						// A non-numeric value is only logged; no line is created and the user sees
						// no message.
						System.err.println("Value must be a number");
					}
				}
			}
		});
		pm.add(createLineItem);
		JMenuItem createShapeLayerItem = new JMenuItem("New Shape Layer");
		createShapeLayerItem.setToolTipText("Create a new layer for shapes");
		createShapeLayerItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String input = (String)JOptionPane.showInputDialog(controllingWindow, "Name", "Layer Name", JOptionPane.QUESTION_MESSAGE);
				// Blank or cancelled names create no layer.
				if (input != null && input.trim().length() != 0) {
					ProfileShapeLayer psl = cs.addShapeLayer(input);
					ProfileWindowLayer pwl = new ProfileWindowLayer();
					// Shape and annotation layers are both inserted with type 7; the new layer
					// becomes the active one.
					pwl.setType(7);
					pwl.setLayer(psl);
					pwl.setName(input);
					pwl.setVisible(true);
					controllingWindow.getWindowConfiguration().insertLayer(pwl);
					controllingWindow.setActiveLayer(pwl);
					controllingWindow.refresh();
				}				
			}
		});
		pm.add(createShapeLayerItem);
		JMenuItem createAnnotationLayerItem = new JMenuItem("New Annotation Layer", proIcon);
		createAnnotationLayerItem.setForeground(SessionWorkspace.GROUNDHOG_GREEN_DARK);
		createAnnotationLayerItem.setToolTipText("Create a new layer for annotations");
		createAnnotationLayerItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				// Professional feature
				if(!SessionWorkspace.isProfessionalEdition()){
					SessionWorkspace.promptProfessionalOnly("EDIT CSM");
					return;
				}else{
					String input = (String)JOptionPane.showInputDialog(controllingWindow, "Name", "Layer Name", JOptionPane.QUESTION_MESSAGE);
					if (input != null && input.trim().length() != 0) {
						AnnotationCollection ac = SessionWorkspace.addAnnotationLayer(cs, input);
						ProfileWindowLayer pwl = new ProfileWindowLayer();
						pwl.setType(7);
						pwl.setLayer(ac);
						pwl.setName(input);
						pwl.setVisible(true);
						controllingWindow.getWindowConfiguration().insertLayer(pwl);
						controllingWindow.setActiveLayer(pwl);
						controllingWindow.refresh();
					}
				}
			}
		});
		pm.add(createAnnotationLayerItem);
		pm.show(this, e.getX(), e.getY());
	}
	
	/**
	 * Each item links the shape to a conceptual site model component only when the active layer is
	 * a Phase and a model exists for it.
	 */
	private JMenu buildSiteAssessmentMenu(final FlexibleAttribution shape){
		
		JMenu siteMenu = new JMenu("Site Investigation");
		siteMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("site.gif")));

		JMenuItem item1 = new JMenuItem("Source");
		item1.setToolTipText("Set as a SOURCE object in the CSM");
		
		item1.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				
				Source s = null;
				Phase ph = null;
				
				// Check if CSM and phase active
				if(controllingWindow.getActiveLayer().getLayer() instanceof Phase){
					ph = (Phase)controllingWindow.getActiveLayer().getLayer();
					if(ModelComponentFactory.csmModelExists(controllingWindow, ph))
					{
						// The component is requested by its simple class name and cast back to the
						// matching type.
						s = (Source)ModelComponentFactory.getModelComponent(Source.class.getSimpleName(), 
								controllingWindow, ph, false);
						CSMManager.linkShapeToModelComponent(shape, s);
					}
					// Stacked whenever a phase is active, even if no model existed and nothing was
					// linked.
					stackUndoable("Tag Shape as CSM Source");
				}				
			}
		});
		siteMenu.add(item1);
		
		
		JMenuItem item2 = new JMenuItem("Pathway");
		item2.setToolTipText("Set as a PATHWAY object in the CSM");
		
		item2.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){

				Pathway pw = null;
				Phase ph = null;
				
				// Check if CSM and phase active
				if(controllingWindow.getActiveLayer().getLayer() instanceof Phase){
					ph = (Phase)controllingWindow.getActiveLayer().getLayer();
					if(ModelComponentFactory.csmModelExists(controllingWindow, ph))
					{
						pw = (Pathway)ModelComponentFactory.getModelComponent(Pathway.class.getSimpleName(), 
								controllingWindow, ph, false);
						CSMManager.linkShapeToModelComponent(shape, pw);
					}
					stackUndoable("Tag Shape as CSM Pathway");
				}	
				
			}
		});
		siteMenu.add(item2);
		
		JMenuItem item31 = new JMenuItem("Receptor");
		item31.setToolTipText("Set as a RECEPTOR object in the CSM");
		
		item31.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){

				Receptor r = null;
				Phase ph = null;
				
				// Check if CSM and phase active
				if(controllingWindow.getActiveLayer().getLayer() instanceof Phase)
				{
					ph = (Phase)controllingWindow.getActiveLayer().getLayer();
					if(ModelComponentFactory.csmModelExists(controllingWindow, ph))
					{
						r = (Receptor)ModelComponentFactory.getModelComponent(Receptor.class.getSimpleName(), 
								controllingWindow, ph, false);
						CSMManager.linkShapeToModelComponent(shape, r);
					}
					stackUndoable("Tag Shape as CSM Receptor");
				}
				
			}
		});
		siteMenu.add(item31);

		JMenuItem item41 = new JMenuItem("Contaminant");
		item41.setToolTipText("Set as a CONTAMINANT object in the CSM");
		
		item41.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				
				Contaminant c = null;
				Phase ph = null;
				
				// Check if CSM and phase active
				if(controllingWindow.getActiveLayer().getLayer() instanceof Phase){
					ph = (Phase)controllingWindow.getActiveLayer().getLayer();
					if(ModelComponentFactory.csmModelExists(controllingWindow, ph))
					{
						c = (Contaminant)ModelComponentFactory.getModelComponent(Contaminant.class.getSimpleName(), 
								controllingWindow, ph, false);
						CSMManager.linkShapeToModelComponent(shape, c);
					}
					stackUndoable("Tag Shape as CSM Contaminant");
				}
				
			}
		});
		siteMenu.add(item41);
		
		return siteMenu;
		
	}

	/**
	 * Builds a context menu for shapes or shape lines
	 */
	private void buildShapeLayerMenu(final FlexibleAttribution shape, JPopupMenu pm, final MouseEvent e){
		JMenuItem styleShapeItem = new JMenuItem("Style Shape", cocoChanel);
		styleShapeItem.setForeground(SessionWorkspace.GROUNDHOG_GREEN_DARK);
		styleShapeItem.setToolTipText("Style line with colour, weight and dash pattern");
		styleShapeItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				if(!SessionWorkspace.isProfessionalEdition()){
					SessionWorkspace.promptProfessionalOnly(null);
				}
				else{
					// Styles the drawable section's active line, whatever the shape argument is.
					new StylingDialog(controllingWindow.getGraphicsPanel(), (Stylable)ds.getActiveLine());
					ds.updatePolygons();
					stackUndoable("Style line");
				}
			}
		});
		pm.add(styleShapeItem);

		JMenuItem copyShapeItem = new JMenuItem("Duplicate Shape");
		copyShapeItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Primitive shapes and shape lines are copied by separate routines; copyShape
				// takes true here and false when moving.
				if(shape instanceof PrimitiveShape){
					copyPrimitiveShape();
				}
				else{
					copyShape(true);
				}
			}
		});
		pm.add(copyShapeItem);
		JMenuItem moveShapeItem = new JMenuItem("Move Shape to Layer");
		moveShapeItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				boolean success = false;
				if(shape instanceof PrimitiveShape){
					success = copyPrimitiveShape();
				}
				else{
					success = copyShape(false);
				}
				// The original is removed only when the copy reported success, so a failed move
				// leaves the shape where it was.
				if(success){
					if(shape instanceof PrimitiveShape){
						cs.removePrimitiveShape((PrimitiveShape)shape);
					}
					else{
						cs.removeShapeLine((ShapeLine)shape);
					}
				}
			}
		});
		pm.add(moveShapeItem);

		JMenuItem deleteItem = new JMenuItem("Delete Shape");
		deleteItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("trashCan.gif")));
		deleteItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				int answer = JOptionPane.showConfirmDialog(null, "Are you sure you want to delete this shape",
						"Delete shape", JOptionPane.YES_NO_OPTION);

				if (answer == JOptionPane.YES_OPTION) {
					if(shape instanceof PrimitiveShape){
						// Removes the drawable section's active shape or line, picking which by
						// the type of the shape argument.
						cs.removePrimitiveShape(ds.getActivePrimitiveShape());
					}
					else{
						cs.removeShapeLine((ShapeLine)ds.getActiveLine());
					}
				}
				// Polygons are updated and the view refreshed even when the user answers No.
				ds.updatePolygons();
				refreshGraphics(true);
			}
		});
		pm.add(deleteItem);

		JMenuItem attributeShapeItem = new JMenuItem("Attribute Shape");
		attributeShapeItem.setToolTipText("Set the value of an attribute on this shape");
		attributeShapeItem.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				new AttributeDialog(shape);	
			}
		});
		pm.add(attributeShapeItem);

		// Tag Shape As...
		JMenuItem tagItem = new JMenuItem("Tag Shape As...");
		tagItem.setToolTipText("Tag this object as a special object, e.g. \"Water Level\"");
		tagItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String code = SessionWorkspace.chooseSpecialistCode();
				// The chosen code is attached as returned, with no check here.
				SpecialistCodeBroker.attachCode(shape, code);
				stackUndoable("Tag Shape");
			}
		});
		pm.add(tagItem);

		// Un-tag Shape
		JMenuItem untagItem = new JMenuItem("Un-Tag Shape");
		untagItem.setToolTipText("Clears any specialist tags from this object");
		untagItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SpecialistCodeBroker.clearTags(shape);
				stackUndoable("Un-Tag Shape");
			}
		});
		pm.add(untagItem);
		
		JMenuItem split = new JMenuItem("Split");
		split.setToolTipText("Split the line at this point");
		split.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ae) {
				// Uses the right-click MouseEvent captured from the enclosing method, not this
				// ActionEvent, so the line is split where the menu was opened; the parameter is
				// named ae so it does not shadow that event.
				split(ds.getActiveLine(), e);
				stackUndoable("Split line");
			}
		});
		pm.add(split);
		
	}
}
