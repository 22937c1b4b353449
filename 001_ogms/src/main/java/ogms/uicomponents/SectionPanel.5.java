package ogms.uicomponents;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.Scrollable;
import ogms.context.SessionWorkspace;
import ogms.renderers.DrawableSection;
import ogms.uicomponents.translate.PanelCoordinateTranslation;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.annotations.Annotation;
import uk.ac.draviren.squirrel.api.annotations.AnnotationCollection;
import uk.ac.draviren.squirrel.api.annotations.Arrow;
import uk.ac.draviren.squirrel.api.annotations.Callout;
import uk.ac.draviren.squirrel.api.annotations.Label;
import uk.ac.draviren.squirrel.api.annotations.Picture;
import uk.ac.draviren.squirrel.api.annotations.Shape;
import uk.ac.draviren.squirrel.api.geologicalobjects.ShapeLine;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.session.ProfileWindowLayer;
import uk.ac.draviren.squirrel.api.sitemodel.CSMManager;
import uk.ac.draviren.squirrel.api.util.geom.PixelTransformer;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;

@SuppressWarnings("serial")
public class SectionPanel
extends JPanel
implements Scrollable, MouseMotionListener, MouseListener, KeyListener, 
ClockWatcher, PixelTransformer
{
	private SectionWindow controllingWindow = null;						// Pointer to the window that is controlling this panel
	private String hoverText = null;									// Stores the text that should be displayed when cursor pauses over the panel
	private DrawableSection ds = null;									// Overarching class for all graphics (incl. line drawing)
	private Point2D.Double previousMouse = null;						// Stores the mouse position on click (used when dragging)
	private Point zoomStartCorner = null;								// Stores the initial mouse position when zooming
	private boolean nodeSnapped = false;								// Stores whether a line node has been newly snapped
	private boolean guideLinesOnOff = false;			// Boolean to keep the guide lines turned off when a node is being dragged
	private Point2D.Double penStart = null;								// Position where the pen was initially dropped (for drawing lines)
	private Point2D.Double startLineDragPos = null;						// Starting coordinates of a line-drag (ptWZ)
	private boolean sliderIsDraggable;									// Straight line split depth slider
	
	// Annotations:
	private ProfileFloatingPalette palette = null;
	private Label activeLabel;
	private Callout activeCallout;
	private boolean dragCalloutByLabel = false;		// to differentiate between label-drag of callout and on-screen drag of callout
	private Picture activePicture;
	private Arrow activeArrow;
	private Shape activeShape;
	
	private Point2D.Double startLabelDragPos = null;				
	private Point2D.Double startCalloutDragPos = null;				// Starting (anchor point) coordinates of a stand-alone callout-drag
	private boolean pictureMoving = false;
	private boolean pictureResizing = false;
	private boolean arrowMoving = false;
	private boolean arrowResizing = false;
	
	/**
	 * Builds a context menu for one annotation, with items depending on its type, and shows it at
	 * the click point. Each action works on the given collection and refreshes the panel.
	 */
	private void showAnnotationPopupMenu(final Annotation an, 
			final AnnotationCollection ac, 
			MouseEvent e)
	{
		JPopupMenu pm = new JPopupMenu();
		
		// Delete Annotation:
		JMenuItem deleteItem = new JMenuItem("Delete Annotation");
		deleteItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("trashCan.gif")));
		deleteItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				int answer = JOptionPane.showConfirmDialog(
						controllingWindow, 
						"Are you sure you want to delete this Annotation", 
						"Delete Annotation", 
						JOptionPane.YES_NO_OPTION);
				// The annotation is removed and the panel redrawn only on an explicit Yes.
				if(answer == JOptionPane.YES_OPTION){
					ac.removeAnnotation(an);
					refreshGraphics(false);
				}
			}
		});
		pm.add(deleteItem);
		
		// Settings:
		JMenuItem editItem = new JMenuItem("Edit Text");
		editItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				new LabelEditingDialog(an, controllingWindow.getGraphicsPanel());
			}
		});		
		JMenuItem editShapeItem = new JMenuItem(
				"Style and Edit Shape",
				new ImageIcon(ResourceLoader.getInstance().getImage("style.gif")));
		editShapeItem.setToolTipText("Change the appearance, label text and position of the shape");
		editShapeItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The cast holds because this item is only added to the menu for Shapes.
				ShapeSettingsDialog.newInstance((Shape) an, SectionPanel.this);
			}
		});
		JMenuItem duplicateShapeItem = new JMenuItem("Duplicate");
		duplicateShapeItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				Shape copy = (Shape) an.deepCopy();
				// Set the anchor position new object to be 10 panel pixels right and below its source
				PointXY anchor = copy.getAnchorPoint();
				// The offset is applied in screen space, so the copy always lands 10 pixels right
				// and below whatever the zoom. For example, an anchor at screen (200,150) becomes
				// (210,160) and is then converted back to real coordinates.
				anchor = toScreen(anchor);
				anchor.setX(anchor.getX()+10);
				anchor.setY(anchor.getY()+10);
				anchor = toReal(anchor);
				copy.setAnchorPoint(anchor.getX(), anchor.getY());
				// Add the copy to the annotation collection and make it active
				ac.add(copy);
				activeShape = copy;
				ac.setActive(copy);
				refreshGraphics(false);
			}
		});
		
		if((an instanceof Label ||
			an instanceof Callout)){ 
			pm.add(editItem);
		}
		
		if(an instanceof Shape){
			pm.add(editShapeItem);
			pm.add(duplicateShapeItem);
		}
		
		JMenuItem arrowSettingsItem= new JMenuItem("Edit Arrow Text/Settings");
		arrowSettingsItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// The cast holds because this item is only added for Arrows.
				new ArrowSettingsDialog((Arrow)an, controllingWindow.getGraphicsPanel());
			}
		});
		if(an instanceof Arrow){
			pm.add(arrowSettingsItem);
		}
		
		JMenuItem rotationItem= new JMenuItem("Rotate Picture");
		rotationItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				String rotationStr;
				int rotation = 360;
				// The loop starts at 360 so the prompt always shows at least once, and it repeats
				// until a value from 0 to 359 is given. A negative number parses without error and
				// is asked for again.
				while(rotation<0 || rotation >359){
					rotationStr = JOptionPane.showInputDialog(
							controllingWindow, 
							"Rotation", 
									"Enter value (in degrees) between 0 & 359", 
									JOptionPane.QUESTION_MESSAGE);
					try{
						rotation = Integer.parseInt(rotationStr);
					}
					catch(NumberFormatException ex){
						// Cancelling the dialog returns null, and parseInt(null) throws
						// NumberFormatException. That case becomes 0, which clears any stored
						// rotation instead of leaving it untouched.
						if(rotationStr==null){
							rotation = 0;
						}
						else{
							System.out.println("Invalid rotation value entered.  Must be between 0 & 359");
							rotation = 360;
						}
					}
				}
				if(rotation >=0){
					// A rotation of 0 is stored by removing the ROTATION attribute rather than
					// saving "0".
					if(rotation==0){
						an.
						getAuxiliaryAttributes().
						removeAuxiliaryAttribute("ROTATION");
					}
					else{
						((Picture)an).setAttrValue("ROTATION", rotation+"");	
					}
					refreshGraphics(false);
				}
			}
		});
		if(an instanceof Picture){
			pm.add(rotationItem);
		}
		
		JMenu moveMenu = new JMenu("Move Annotation");
		
		JMenuItem backItem = new JMenuItem("Backwards");
		backItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// relative backwards		    
				ac.moveAnnotation(an, -1, true); 
				refreshGraphics(false);
			}
		});
		moveMenu.add(backItem);
		
		pm.add(moveMenu);	
		
		JMenuItem forwardItem = new JMenuItem("Forwards");
		forwardItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// relative forwards
				ac.moveAnnotation(an, 1, true); 
				refreshGraphics(false);
			}
		});
		moveMenu.add(forwardItem);
		
		JMenuItem toBackItem = new JMenuItem("To Back");
		toBackItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// absolute position 0 = back of stack
				ac.moveAnnotation(an, 0, false); 
				refreshGraphics(false);
			}
		});
		moveMenu.add(toBackItem);
		
		JMenuItem toFrontItem = new JMenuItem("To Front");
		toFrontItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// absolute position = front of stack
				ac.moveAnnotation(an, ac.getNumAnnotations()-1, false); 
				refreshGraphics(false);
			}
		});
		moveMenu.add(toFrontItem);
		
		pm.add(moveMenu);
		
		if(an instanceof Picture ||
		   an instanceof Arrow ||
		   an instanceof Shape)
		{
			pm.add(buildAnnotationSIMenu(an));
		}
		
		pm.show(this, e.getX(), e.getY());
	}
	
	/**
	 * Builds the Site Investigation submenu for tagging an annotation as a CSM source, pathway,
	 * receptor or contaminant.
	 */
	private JMenu buildAnnotationSIMenu(final Annotation annotation)
	{
		final JMenu menu = new JMenu("Site Investigation");
		menu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("site.gif")));
		
		// Un-tagging is offered only when the annotation already carries a CSM_HANDLE attribute.
		if(annotation.getAuxiliaryAttributes().getAuxiliaryAttributes().containsKey("CSM_HANDLE"))
		{
			JMenuItem untagItem = new JMenuItem("Un-tag as CSM object");
			untagItem.setToolTipText(
					"Un-tag this annotation from the CSM");
			untagItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					annotation.getAuxiliaryAttributes().removeAuxiliaryAttribute(
							"CSM_HANDLE");
				}				
			});
			menu.add(untagItem);
		}
		
		JMenuItem sourceItem = new JMenuItem("Source");
		sourceItem.setToolTipText("Tag this annotation as a CSM source");
		sourceItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				linkAnnotationToModelComponent(
						annotation, 
						"Source", 
						false);
			}
		});
		menu.add(sourceItem);
		
		JMenuItem pathwayItem = new JMenuItem("Pathway");
		pathwayItem.setToolTipText("Tag this annotation as a CSM pathway");
		pathwayItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				linkAnnotationToModelComponent(
						annotation, 
						"Pathway", 
						false);
			}
		});
		menu.add(pathwayItem);
		
		JMenuItem receptorItem = new JMenuItem("Receptor");
		receptorItem.setToolTipText("Tag this annotation as a CSM receptor");
		receptorItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				linkAnnotationToModelComponent(
						annotation, 
						"Receptor", 
						false);
			}
		});
		menu.add(receptorItem);
		
		JMenuItem contaminantItem = new JMenuItem("Contaminant");
		contaminantItem.setToolTipText("Tag this annotation as a CSM contaminant");
		contaminantItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				linkAnnotationToModelComponent(
						annotation, 
						"Contaminant", 
						false);
			}
		});
		menu.add(contaminantItem);
		
		return menu;
	}

	public void mouseEntered(MouseEvent arg0) {
		// The panel takes focus while the cursor is over it so key events reach it.
		this.setFocusable(true);
		this.grabFocus();
		this.setCursor(this.controllingWindow.getCustomCursor());
	}

	public void mouseExited(MouseEvent arg0) {
		// The panel stops being focusable when the cursor leaves, so keys go elsewhere.
		this.setFocusable(false);
		this.setCursor(this.controllingWindow.getDefaultCursor());
	}

	/**
	 * On a press, palette clicks are handled first. Pen, shape and zoom tools then return early.
	 * Otherwise node, shape or pan dragging is set up, and an active annotation is looked for.
	 */
	public void mousePressed(MouseEvent e) {

		if(this.palette != null && this.paletteRequired()){
			this.palette.checkActive(e);
		}
		
		// The associated marker layer is requested on the first press if the window has none.
		if(this.controllingWindow.getAssocMarkerWindowProfileLayer() == null){
			this.requestAssociatedMarkerLayer();
		}
		
		// Store the start position of a line drag:
		this.startLineDragPos = 
			PanelCoordinateTranslation.translatePanelXYToWZ(e.getX(), e.getY(), 
					this.controllingWindow.getScaling(), 
					this.controllingWindow.getScope());

		// see if the slider is draggable
		this.sliderIsDraggable = false;
		
		// A slider position of -1 means there is no slider. The slider is grabbed only when the
		// press is less than 5 pixels either side of it.
		if (this.controllingWindow.isSliderActive() && (this.getSliderPosition() != -1)) {
			double deltaX = Math.abs(e.getX() - this.getSliderPosition());
			if (deltaX < 5) 
				this.sliderIsDraggable = true;
		} 
		
		if ((this.controllingWindow.getDrawingModes().penTool() 
				|| this.controllingWindow.getDrawingModes().ellipseTool() 
				|| this.controllingWindow.getDrawingModes().rectangleTool())
    		&& (this.palette == null 
    				|| !this.palette.mouseInPalette(e)))
		{
			// Draw directly to active drawable layer
			
			// Check a drawable layer is active (layer types 1001, 8 and 7 are drawable):
			if ((this.controllingWindow.getActiveLayer() == null || 
					(this.controllingWindow.getActiveLayer().getType().intValue() != 1001 && 
					this.controllingWindow.getActiveLayer().getType().intValue() != 8 && 
					this.controllingWindow.getActiveLayer().getType().intValue() != 7))) {
				JOptionPane.showMessageDialog(
						this, 
						"Please ensure a drawable layer is activated before trying to draw", 
						"Select Drawing Layer", 
						JOptionPane.WARNING_MESSAGE);
				
				return;
			}
			
			// Note the start point of the pen (for drawing ellipses)
			this.penStart = new Point2D.Double(e.getX(), e.getY());
			
			// This is a pen stroke
			if (this.controllingWindow.getDrawingModes().penTool()) {
				// Create new line:
				if (this.ds.getActiveLine() == null) {
					this.ds.addLine(e.getX(), e.getY());
				}
			
				// Append another node:
				Point2D.Double mzPos = PanelCoordinateTranslation.translatePanelXYToWZ(
						e.getX(), 
						e.getY(),  
						this.controllingWindow.getScaling(), 
						this.controllingWindow.getScope());
				
				this.ds.appendNodeToActiveLine(mzPos);
				
				if (!this.controllingWindow.isUnitVisible(SessionWorkspace.getNewLineName()))
					this.controllingWindow.updateVisibilityOfLines(SessionWorkspace.getNewLineName(), true);

				// A pen click ends here so it never reaches shape building, zoom or selection.
				return;
			}
		}
			
		// Rectangle and ellipse tools get here only after the drawable-layer check above has
		// passed, since a failed check returns first.
		if ((this.palette == null || (!this.palette.mouseInPalette(e)))) {
	
			// Check the rectangle window tool:
			if (this.controllingWindow.getDrawingModes().rectangleTool()) {
				this.penStart = new Point2D.Double(e.getX(), e.getY());
				this.buildPrimitiveShape("RECTANGLE", e);
				return;
			}
			// Check the ellipse window tool:
			else if (this.controllingWindow.getDrawingModes().ellipseTool()) {
				this.penStart = new Point2D.Double(e.getX(), e.getY());
				this.buildPrimitiveShape("ELLIPSE", e);
				return;
			}
		}

		if (this.controllingWindow.getDrawingModes().zoomIn()) {
			// Start drawing the zoom rectangle
			this.zoomStartCorner = new Point(e.getX(), e.getY());
			return;
		}
		
		// Image and node hits are searched before the mode is chosen. An active node then takes
		// priority over a primitive shape, and both take priority over panning.
		this.ds.findActiveImage(e.getX(), e.getY());		// Check for new active Image
		this.ds.findActiveLineNode(e.getX(), e.getY());			// Check for new active LineNode
		
		if (!this.controllingWindow.getDrawingModes().newLine() && !this.controllingWindow.getDrawingModes().polygonTool()) {

			// Hover text is cleared so it does not stay on screen during a drag.
			this.hoverText = null;
			this.refreshGraphics(false);
			
			// This is the origin for drag deltas taken in the drag handler.
			this.previousMouse = new Point2D.Double(e.getX(), e.getY());
			if (this.ds.getActiveNode() != null) {
				// Initiate moving a node:
				controllingWindow.getDrawingModes().setChangingNode();
				// The undo entry is pushed before the node moves, so undoing restores the position
				// it had before the drag.
				this.stackUndoable("Edit line node");
				// See if the user is dragging one of the VIS nodes of a ShapeLine representing a CSM object
				if (this.ds.getActiveLine() instanceof ShapeLine && 
						CSMManager.isCSMObject((FlexibleAttribution)this.ds.getActiveLine())) 
					this.guideLinesOnOff = true;
				// Reset on every press so a snap from an earlier drag is not carried into this
				// one.
				this.nodeSnapped = false;
				// Holding Ctrl while pressing on a node detaches it from its snap before dragging.
				if(e.isControlDown()){
					this.ds.unsnapLineNode();
				}
			} else if ((this.ds.getActivePrimitiveShape() != null) && 
					(!this.controllingWindow.getDrawingModes().rectangleTool() && 
					(!this.controllingWindow.getDrawingModes().ellipseTool()))) {
				// Start dragging a primitive shape
				// Push undo item:
				this.stackUndoable("Edit primitive shape");
				
				this.setPrimitiveShapeDrawingMode(e.getX(), e.getY());

				// Set the start corner of the dragged primitive shape
				this.ds.getDrawablePrimitiveShape(this.ds.getActivePrimitiveShape()).setStartShapeDragPos(
					PanelCoordinateTranslation.translatePanelXYToWZ(
						e.getX(), 
						e.getY(), 
						this.controllingWindow.getScaling(), 
						this.controllingWindow.getScope()));
				
			} 
			// Dragging the drawable section:
			else 
				this.controllingWindow.getDrawingModes().setDragging(); 
		} 
		
		// Check for active Annotations:
		ProfileWindowLayer al = this.controllingWindow.getActiveLayer();
		// Annotation hit-testing runs only when the active layer holds data that is an
		// AnnotationCollection.
		if(al != null && al.hasLayerData() && al.getLayer() instanceof AnnotationCollection){
		
			// Search order decides which annotation wins: label, then callout anchor, then callout
			// label, then picture body, then picture resize handle, then arrow, then arrow resize
			// handle, then shape. Later searches are skipped once something is active.
			this.activeLabel = 
			this.findActiveLabel(e.getX(), e.getY(), (AnnotationCollection)al.getLayer());
			if(this.activeLabel != null){
				this.startLabelDragPos = 
					new Point2D.Double(e.getX(), e.getY());
			}
			else{
				// Cleared on each press so an earlier grab by label does not carry over.
				this.dragCalloutByLabel = false;
				Callout c = 
					this.findActiveCalloutByAnchor(e.getX(), 
												   e.getY(), 
												   (AnnotationCollection)al.getLayer());
				
				if(c == null){
					c = 
						this.findActiveCalloutByLabel(e.getX(), 
								   					  e.getY(),
								   					  (AnnotationCollection)al.getLayer());
					if(c != null){
						this.dragCalloutByLabel = true;
					}
				}
				this.activeCallout = c;
				
				if(this.activeCallout!=null){
					this.startCalloutDragPos = 
						new Point2D.Double(e.getX(), e.getY());
				}
				else{					
					// Check for Active Picture:
					this.pictureMoving = false;
					this.pictureResizing = false;
					this.activePicture = 
						this.findActivePicture(e.getX(), 
											   e.getY(), 
											   (AnnotationCollection)al.getLayer());
					if(this.activePicture!=null){
						this.pictureMoving = true;
					}
					if(this.activePicture==null){					
						this.activePicture = 
							this.findResizePicture(e.getX(), 
											 	   e.getY(), 
											  	   (AnnotationCollection)al.getLayer());
						if(this.activePicture!=null){
							this.pictureResizing = true;
						}
					}
				}	
				
				// Check for Active Arrow:
				if(this.noActiveAnnotation()){
					this.activeArrow = 
						this.findActiveArrow(e.getX(), 
											 e.getY(), 
											 (AnnotationCollection)al.getLayer());
					if(this.activeArrow!=null){
						this.arrowMoving = true;
						this.arrowResizing = false;
					}
					else{
						this.activeArrow =
							this.findResizeArrow(e.getX(), 
											  	 e.getY(), 
											     (AnnotationCollection)al.getLayer());
						
						if(this.activeArrow!=null){
							this.arrowResizing = true;
							this.arrowMoving = false;
						}
					}
				}
			
			}
			
			// Check for Active Shape:
			if(this.noActiveAnnotation()){
				this.activeShape = 
					this.findActiveShape(e.getX(), 
										 e.getY(), 
										 (AnnotationCollection)this.controllingWindow.getActiveLayer().getLayer());
				if(this.activeShape != null){
					// Store the starting mouse and anchor positions for drags and resizes
					PointXY anchor = this.activeShape.getAnchorPoint();
					anchor = this.toScreen(anchor);
					// The press-time mouse position, screen anchor, WIDTH and HEIGHT are saved on
					// the shape itself. Drags and resizes can then be measured from the press
					// rather than built up step by step.
					this.activeShape.getAuxiliaryAttributes().setAttributeValue("LAST_MOUSE_X", String.valueOf(e.getX()));
					this.activeShape.getAuxiliaryAttributes().setAttributeValue("LAST_MOUSE_Y", String.valueOf(e.getY()));
					this.activeShape.getAuxiliaryAttributes().setAttributeValue("ANCHOR_X_ON_PRESSED", String.valueOf(anchor.getX()));
					this.activeShape.getAuxiliaryAttributes().setAttributeValue("ANCHOR_Y_ON_PRESSED", String.valueOf(anchor.getY()));
					this.activeShape.getAuxiliaryAttributes().setAttributeValue(
							"ANCHOR_W_ON_PRESSED", 
							this.activeShape.getAuxiliaryAttributes().getAuxiliaryAttribute("WIDTH").getValue());
					this.activeShape.getAuxiliaryAttributes().setAttributeValue(
							"ANCHOR_H_ON_PRESSED", 
							this.activeShape.getAuxiliaryAttributes().getAuxiliaryAttribute("HEIGHT").getValue());
				}
			}
		
			// Push undo item:
			if(!this.noActiveAnnotation()){
				// One undo entry is pushed per press that activates any annotation, before any
				// drag changes it.
				this.stackUndoable("Edit annotation");
			}
		}
	}

}
