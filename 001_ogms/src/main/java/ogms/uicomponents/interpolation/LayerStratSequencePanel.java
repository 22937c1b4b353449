package ogms.uicomponents.interpolation;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import uk.ac.draviren.squirrel.api.model.LayerModel;
import uk.ac.draviren.squirrel.api.model.ModelLayer;

/**
 * Panel/renderer that draws the layers of a LayerModel as a list of rows,
 * top to bottom in the order of the model's layer list.
 * 
 * Each row shows a check button, the layer colour, the layer name and
 * settings/delete buttons. Rows can be clicked to select a layer and
 * dragged to re-order the layers in the model.
 *
 */
public class LayerStratSequencePanel extends JPanel implements MouseListener, MouseMotionListener{
	
	/**
	 * Copy of the dragged row's box, moved vertically while dragging and drawn as a translucent
	 * overlay.
	 */
	private Rectangle2D.Double draggableBox;
	private LayerModel model;
	
	
	/**
	 * The fixed row height of each layer in pixels
	 */
	private static final int rowHeight = 50;
	
	
	private List<GenericInputButton> buttons = new ArrayList<GenericInputButton>();
	
	//track the area of each row to detect which layer is clicked
	private Map<Rectangle2D.Double, ModelLayer> rowAreas = new HashMap<Rectangle2D.Double, ModelLayer>();
	
	
	private ModelLayer activeLayer;
	
	//dragged layer
	private ModelLayer draggableLayer;
	
	private Point prevMouse;
	
	
	
	private LayerStratSequencePanel(LayerModel model){
		this.model = model;
		
		addMouseListener(this);
		addMouseMotionListener(this);
	}
	
	public static LayerStratSequencePanel newInstance(LayerModel model){
		return new LayerStratSequencePanel(model);
	}
	
	public void paintComponent(Graphics g){
		
		super.paintComponent(g);
		// Hit areas and buttons are rebuilt on every paint, so they always match the last drawn
		// layout; before the first paint, clicks and presses find nothing.
		rowAreas.clear();
		buttons.clear();
		
		Graphics2D g2d = (Graphics2D) g;
		
		g2d.setPaint(Color.WHITE);
		Rectangle2D.Double bg = new Rectangle2D.Double(0, 0, getWidth(), getHeight());
		g2d.fill(bg);
		
		int cbButtonSize = 24;
		int buttonSize = 16;
		
		int w = this.getWidth();
		int h = this.getHeight();
		// Keeps a rowHeight-wide strip on the right for the settings and delete buttons, e.g.
		// width 300 leaves text ending at 250.
		int maxTextPos = w - rowHeight;
		
		
		int rowIndex = 0;
		if(model == null || !model.hasLayers()){
			return;
		}
		
		//ALWAYS draw in the default order. If a drag and drop in being
		//carried out then needs to refresh to place layer in new place in list
		for(ModelLayer layer:model.getLayers()){
			
			//define a box to draw a row from/to
			int rowTopY = (rowIndex * rowHeight);
			// Row i spans i*50 to i*50+50, e.g. the third row (index 2) covers y 100..150.
			int rowBottomY = rowTopY + rowHeight;
			int rowCentreY = (rowTopY + rowHeight/2);
			Rectangle2D.Double rowBox = new Rectangle2D.Double(0, rowTopY, w, rowHeight);
			rowAreas.put(rowBox, layer);
					
			g2d.setPaint(new Color(225, 225, 225));
			if(rowIndex % 2 == 0){
				g2d.setPaint(Color.WHITE);
			}
			// The active highlight overrides the alternating stripe.
			if(layer == activeLayer){
				g2d.setPaint(Color.ORANGE);
			}
			g2d.fill(rowBox);
			
			InputCheckButton cbb = new InputCheckButton(10,
					rowCentreY - cbButtonSize/2,
					cbButtonSize, cbButtonSize, layer.getAuxiliaryAttributes());
			buttons.add(cbb);
			cbb.draw(g2d);
			
			//Draw a colour into the box
			int iconYPos = (int) (rowBox.getMinY() + rowBox.getHeight()/2 - 8);
			int iconXPos = cbButtonSize + 20;
			ImageIcon icon = getColorLayerAsIcon(layer.getPreferredColour());
			int iw = icon.getImage().getWidth(null);
			int ih = icon.getImage().getHeight(null);
			g2d.drawImage(icon.getImage(), iconXPos, iconYPos, iw, ih, null);
			
			String layerLabel = layer.getName();
			
			//fix the size of the label so that it does not go over too much!
			int textStartPos = iconXPos + 28;
			// Text starts at 44+28 = 72, so a 300 px wide panel leaves 250-72 = 178 px for the
			// name.
			int textSpace = maxTextPos - textStartPos;
			String adjustedSourceTypeLabel = clampLabel(layerLabel, g2d.getFontMetrics().stringWidth(layerLabel), textSpace, g2d);
			
			g2d.setPaint(Color.BLACK);
			g2d.drawString(adjustedSourceTypeLabel, iconXPos + 28, rowCentreY-5);

			
			LayerSettingsButton fb = new LayerSettingsButton(w-22, 
					rowCentreY-buttonSize-2, 
					buttonSize, buttonSize, 
					model, layer);
			buttons.add(fb);
			fb.draw(g2d);
			
			LayerDeleteButton db = new LayerDeleteButton(w-22, 
					rowCentreY+2, 
					buttonSize, buttonSize, 
					model,layer);
			buttons.add(db);
			db.draw(g2d);
			
			
			//Display dragging on top if  active
			if(draggableBox != null && rowIndex == model.getLayers().size() - 1){
				//Draw the dragged area semi-transparently
				g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
				g2d.setColor(new Color(62, 128, 24));
				g2d.fill(draggableBox);
				// Back to opaque so the rows painted after this one are not translucent.
				g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
				
				String dragLabel = "DRAG TO RE-ORDER";
				int labelWidth = g2d.getFontMetrics().stringWidth(dragLabel);
				g2d.setPaint(Color.WHITE);
				g2d.drawString(dragLabel, 
						(int) (draggableBox.getCenterX() - (labelWidth/2)), 
						(int) (draggableBox.getCenterY() + g2d.getFontMetrics().getHeight()/2));
			}
			
			rowIndex ++;
		}
		
		
	}
	
	
	/**
	 * Grows a prefix one character at a time until it is wider than textSpace-10, then appends
	 * "..". Because the full label is wider than textSpace, the loop stops before running past its
	 * end. With textSpace of 10 or less, one character plus ".." is returned.
	 */
	private String clampLabel(String label, int strWidth, int textSpace, Graphics2D g2d){
		String adjustedLabel = label;
		
		if(strWidth > textSpace){
			boolean space = true;
			int i=1;
			while(space){
				String testStr = label.substring(0, i);
				int tmpStrWidth = g2d.getFontMetrics().stringWidth(testStr);
				adjustedLabel = testStr;
				if(tmpStrWidth > (textSpace-10)){
					adjustedLabel += "..";
					return adjustedLabel;
				}else{
					i++;
				}
			}
		}
		
		return adjustedLabel;
	}
	
	@Override
	public void mouseClicked(MouseEvent me) {
		// Buttons lie inside row boxes, so they are checked first; otherwise every button click
		// would also toggle the row.
		Iterator iterator = buttons.iterator();
		//buttons take precedence above the generic row areas
		//so process them first!
		GenericInputButton button;
		while(iterator.hasNext()) {
			button = (GenericInputButton)iterator.next();
			if(button.hitDetect(me.getX(),me.getY())){
				button.invoke();
				redraw();
				return;
			}
		}
	
		//Else check mouse position against row areas and set
		//the corresponding layer as the active layer
		Iterator areaIt = rowAreas.keySet().iterator();
		Rectangle2D rowArea = null;
		while(areaIt.hasNext()){
			rowArea = (Rectangle2D) areaIt.next();
			
			if(rowArea.contains(me.getPoint())){
				System.out.println("Clicked on a row!");
				ModelLayer clickedLayer = rowAreas.get(rowArea);
				// Clicking the active row again clears the selection.
				if(clickedLayer == activeLayer){
					//Deactivate
					activeLayer = null;
				}else{
					activeLayer = clickedLayer;
				}
				redraw();
				return;
			}
		}
	
		
		return;
	}

	@Override
	public void mouseEntered(MouseEvent arg0) {
		
	}

	@Override
	public void mouseExited(MouseEvent arg0) {
		
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// Only the left button starts a drag, and only once rows have been painted.
		if(	e.getButton() != MouseEvent.BUTTON1 || 
				rowAreas.isEmpty()){
			return;
		}
		
		//start dragging the row under the mouse
		Iterator areaIt = rowAreas.keySet().iterator();
		// Rectangle2D.contains excludes the bottom edge, so adjacent rows never both match a
		// point.
		while (areaIt.hasNext()) {
			Rectangle2D.Double r = (Rectangle2D.Double) areaIt.next();
			if(r.contains(e.getPoint())){
				ModelLayer w = rowAreas.get(r);
				draggableLayer = w;
				// A copy, because moving the map's own key would change its hash and break lookups
				// in rowAreas.
				draggableBox = new Rectangle2D.Double(
						r.getX(), r.getY(), r.getWidth(), r.getHeight());
				prevMouse = new Point( e.getX(), e.getY());
			}
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		
		if(draggableLayer != null && 
				e.getButton() == MouseEvent.BUTTON1 && 
				!rowAreas.isEmpty()){
		
			double maxY = 0;
			boolean dropped = false;
			//Find mouse released lies beneath
			Iterator areaIt = rowAreas.keySet().iterator();
			while (areaIt.hasNext()) {
				Rectangle2D.Double r = (Rectangle2D.Double) areaIt.next();
				if(r.contains(e.getPoint())){
					ModelLayer w = rowAreas.get(r);
					//ensure w is not the same as the draggable
					if(w != draggableLayer){
						// The dragged layer takes the target's index after removal: [A,B,C]
						// dragging A onto C gives [B,A,C]; C onto A gives [C,A,B].
						model.getLayers().remove(draggableLayer);
						model.getLayers().add(model.getLayers().indexOf(w),draggableLayer);
						dropped = true;
						refresh();
					}
				}
				// Ends as the centre of the lowest row, whatever order the HashMap iterates in.
				maxY = Math.max(maxY, r.getCenterY());
			}
			// Applies to a release below all rows, or on the lower half of the last row when that
			// row is the dragged layer itself.
			if(!dropped && e.getPoint().getY() > maxY){
				//Dropped below the last row, move to the end
				model.getLayers().remove(draggableLayer);
				model.getLayers().add(draggableLayer);
			}
		}
		// Drag state is cleared on every release, whatever the button.
		draggableLayer = null;
		draggableBox = null;
		prevMouse = null;
		
		refresh();
	}
	
	

	public void redraw(){
		validate();
		repaint();
	}
	
	private ImageIcon getColorLayerAsIcon(Color c){
		ImageIcon icon = null;
		BufferedImage image = new BufferedImage(27, 20, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = (Graphics2D)image.getGraphics();
		
		GeneralPath shadow = new GeneralPath();
		shadow.moveTo(10, 2);
		shadow.lineTo(25, 2);
		shadow.lineTo(19, 18);
		shadow.lineTo(2, 18);
		shadow.closePath();
		
		g2d.setPaint(Color.LIGHT_GRAY);
		g2d.fill(shadow);
		
		GeneralPath gp = new GeneralPath();
		gp.moveTo(8, 0);
		gp.lineTo(23, 0);
		gp.lineTo(17, 16);
		gp.lineTo(0, 16);
		
		gp.closePath();
		g2d.setPaint(c);
		g2d.fill(gp);
		
		g2d.setColor(Color.BLACK);
		g2d.draw(gp);
		icon = new ImageIcon(image);
		return icon;
	}
	
	public Dimension getPreferredSize(){
		int numLayers = 1;
		if(model != null && model.hasLayers()){
			numLayers = model.getLayerCount();
		}
		// At least one row tall, so an empty model still takes 50 px; 4 layers give 200. Width 1
		// leaves the width to the container.
		return new Dimension(1, numLayers * rowHeight);
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if(draggableLayer == null ||
				draggableBox == null ){
			return;
		}
		
		if(prevMouse == null){
			return;
		}
		
		double xTrans = e.getX() - prevMouse.getX();
		double yTrans = e.getY() - prevMouse.getY();
		
		// Only the vertical offset since the last event is applied, so the box stays aligned with
		// the rows.
		draggableBox.setRect(
				draggableBox.getX(), 
				draggableBox.getY() + yTrans, 
				draggableBox.getWidth(), 
				draggableBox.getHeight());
		refresh();
		
		prevMouse = new Point( e.getX(), e.getY());
	}

	@Override
	public void mouseMoved(MouseEvent arg0) {
		
	}

	private void refresh() {
		validate();
		repaint();
	}
}
