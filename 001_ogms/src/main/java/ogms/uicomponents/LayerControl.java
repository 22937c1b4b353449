/*
 * Paints one row per layer of the owning map window's configuration. During each paint it records
 * the buttons, row rectangles and slider bars it drew, and the mouse handlers hit-test against
 * those records, so they act on the layout of the last paint. Clicking a button invokes it, and
 * clicking a row makes its layer active or opens its menu. Dragging a slider bar sets the layer's
 * transparency, and dragging a row reorders the layers. Most handlers end with refresh(true),
 * which repaints this panel and the map window.
 */
package ogms.uicomponents;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import ogms.api.image.GeoregisteredImage;
import ogms.context.DrawableMapShapeLayer;
import ogms.net.wms.WebMapServiceLayer;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.annotations.AnnotationCollection;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geometry.MapPointLayer;
import uk.ac.draviren.squirrel.api.model.LayerModel;
import uk.ac.draviren.squirrel.api.session.BasemapLayer;
import uk.ac.draviren.squirrel.api.session.CrossSectionLayer;
import uk.ac.draviren.squirrel.api.session.GraticuleLayer;
import uk.ac.draviren.squirrel.api.session.MapWindowConfiguration;
import uk.ac.draviren.squirrel.api.session.SiteBoundaryLayer;
import uk.ac.draviren.squirrel.api.session.WindowLayer;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;

/**
 * Panel listing the layers of a map window, one row each with a visibility check box, icon, label,
 * transparency slider and slider/filter/settings/delete buttons; the map twin of ProfileLayerControl.
 *
 */
public class LayerControl extends JPanel implements MouseListener, MouseMotionListener {

	  // layer images
	  private Image csIcon = ResourceLoader.getInstance().getImage("cs.gif");
	  private Image bhIcon = ResourceLoader.getInstance().getImage("boreholes.gif");
	  private Image imIcon = ResourceLoader.getInstance().getImage("image.gif");
	  private Image gratIcon = ResourceLoader.getInstance().getImage("gridgraticule.gif");
	  private Image lmIcon = ResourceLoader.getInstance().getImage("feature.gif");
	  private Image rmIcon = ResourceLoader.getInstance().getImage("roadmap.gif");
	  private Image sbIcon = ResourceLoader.getInstance().getImage("site.gif");
	  private Image wmsIcon = ResourceLoader.getInstance().getImage("wms.gif");
	  private Image allsortIcon = ResourceLoader.getInstance().getImage("allsort.gif");
	  private Image shapesIcon = ResourceLoader.getInstance().getImage("shapes.gif");
	  private Image locationsIcon = ResourceLoader.getInstance().getImage("loca.gif");
	  private Image phaseIcon = ResourceLoader.getInstance().getImage("phases.gif");
	  private Image labelIcon = ResourceLoader.getInstance().getImage("label.gif");

	  // Row height
	  private static int rowHeight = 45;
	  // Buttons of the last paint, tested by the mouse handlers
	  private List<GenericButton> buttons = new ArrayList<GenericButton>();
	  // Rectangle areas of a row, by layer
	  private Map<Rectangle2D.Double, WindowLayer> rowAreas = new HashMap<Rectangle2D.Double, WindowLayer>();
	  // Rectangle map of transparency slider bars
	  private Map<RoundRectangle2D.Double, WindowLayer> sliderBarAreas = new HashMap<RoundRectangle2D.Double, WindowLayer>();

	  // The active layer handled by this control
	  private WindowLayer activeLayer;
	  // Layer whose transparency bar is being dragged
	  private WindowLayer activeBarLayer;
	  // Draggable layer during row re-ordering, and its moving box
	  private WindowLayer draggableLayer;
	  /**
	   * A copy of the pressed row's box that moves vertically with the mouse and is drawn
	   * half-transparent; it is null when no row is being dragged.
	   */
	  private Rectangle2D.Double draggableBox;
	  // The previous point of the mouse
	  private Point prevMouse;
	  // Pointer position while it is over a button
	  private Point hoverPoint;
	  // Width and x position of the transparency slider
	  private int sliderWidth = 75;
	  /**
	   * Set during paint from the row's check box, which always starts at x 10, so every row gets
	   * the same value; mouseDragged uses it to turn the pointer position into a transparency.
	   */
	  private int sliderXPos;

	  // The parent window
	  private MapWindow controllingWindow;

	  private LayerControl(MapWindow mw){
		  controllingWindow = mw;
		  addMouseListener(this);
		  addMouseMotionListener(this);
	  }

	  /**
	   * Returns a control bound to the given map window, which supplies the layers.
	   */
	  public static LayerControl newInstance(MapWindow mw){
		  return new LayerControl(mw);
	  }

	  /** Override to paint. */
	  @Override
	  public void paintComponent(Graphics g) {
		  Graphics2D g2d = (Graphics2D)g;
		  RenderingHints defaultHints = g2d.getRenderingHints();
		  RenderingHints antiAlias = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		  // The hit-test records are cleared first, so a layer removed since the last paint can no
		  // longer be clicked.
		  buttons.clear();
		  sliderBarAreas.clear();
		  rowAreas.clear();
		  GenericButton hoverButton = null;

		  int w = getWidth();
		  g2d.setPaint(Color.WHITE);
		  g2d.fill(new Rectangle2D.Double(0, 0, w, getHeight()));
		  // With no layers the panel stays plain white and the records stay empty, so every mouse
		  // handler finds nothing to act on.
		  if(!controllingWindow.getMapWindowConfiguration().hasLayers())
			  return;

		  int maxTextPos = w-50;
		  int checkSize = 24;
		  int buttonSize = 16;
		  int rowIndex = 0;
		  for(WindowLayer layer : controllingWindow.getMapWindowConfiguration().getLayers()){
			  // With rowHeight 45, the third row (index 2) runs from y 90 to 135, with its centre
			  // at 112.
			  int rowTopY = rowIndex * rowHeight;
			  int rowBottomY = rowTopY + rowHeight;
			  int rowCentreY = rowTopY + (rowHeight / 2);

			  Rectangle2D.Double rowBox = new Rectangle2D.Double(0, rowTopY, w, rowHeight-1);
			  rowAreas.put(rowBox, layer);

			  // Even rows are grey and odd rows are blue; the active layer is orange
			  Color top = (rowIndex%2==0) ? new Color(225, 225, 225) : new Color(205, 230, 247);
			  if(layer==activeLayer)
				  top = Color.ORANGE;
			  g2d.setPaint(new GradientPaint((float)rowBox.getCenterX(), (float)rowBox.getMinY(), top,
					  (float)rowBox.getCenterX(), (float)rowBox.getMaxY(), Color.WHITE));
			  g2d.setRenderingHints(antiAlias);
			  g2d.fill(new RoundRectangle2D.Double(rowBox.getX(), rowBox.getY(), rowBox.getWidth(), rowBox.getHeight(), 10, 10));

			  CheckboxButton cbb = new CheckboxButton(10, rowCentreY - checkSize/2, checkSize, checkSize, layer);
			  addButton(cbb, g2d);
			  g2d.setRenderingHints(defaultHints);

			  // Example: the check box spans x 10 to 34, so the slider starts at 49 and the icon
			  // at 44.
			  sliderXPos = (int) (cbb.getBounds2D().getMaxX() + 15);
			  int iconXPos = sliderXPos - 5;
			  Image icon = getIcon(layer);
			  g2d.drawImage(icon, iconXPos, (int) (rowBox.getMinY() + 5), icon.getWidth(null), icon.getHeight(null), null);

			  // Trim the label to the space left of the buttons
			  int textSpace = maxTextPos - (iconXPos + 22);
			  String adjustedLabel = layer.getLabel();
			  if(g2d.getFontMetrics().stringWidth(adjustedLabel) > textSpace){
				  // The loop stops at the first prefix wider than textSpace - 10, then ".." is
				  // added. The full label is wider than textSpace, so the loop always ends within
				  // the label.
				  int i = 1;
				  while(g2d.getFontMetrics().stringWidth(layer.getLabel().substring(0, i)) <= textSpace - 10)
					  i++;
				  adjustedLabel = layer.getLabel().substring(0, i) + "..";
			  }
			  g2d.setPaint(Color.BLACK);
			  g2d.drawString(adjustedLabel, iconXPos + 22, rowTopY + 17);

			  // Transparency 0 puts the bar at the right end and 100 at the left
			  g2d.draw(new Line2D.Double(sliderXPos, rowBottomY-12, sliderXPos + sliderWidth, rowBottomY-12));
			  // Transparency 0 puts the bar at 49 + 75 = 124, 40 puts it at 49 + 45 = 94, and 100
			  // puts it at 49.
			  double sliderBarPos = sliderXPos + (sliderWidth-((double)(sliderWidth*layer.getTransparency()))/100.0);
			  RoundRectangle2D.Double sliderBar = new RoundRectangle2D.Double(sliderBarPos-5, rowBottomY-19, 10, 15, 6, 6);
			  sliderBarAreas.put(sliderBar, layer);
			  g2d.setPaint(activeBarLayer == layer ? Color.ORANGE : new Color(62, 128, 24));
			  g2d.setRenderingHints(antiAlias);
			  g2d.fill(sliderBar);

			  // The settings and filter buttons sit in the upper half of the row, and the slider
			  // and delete buttons in the lower half. The hover label goes to the first button
			  // that holds the pointer.
			  GenericButton[] rowButtons = {
					  new SliderButton(w-44, rowCentreY + 2, buttonSize, buttonSize, layer),
					  new FilterButton(w-22, rowCentreY - (buttonSize+2), buttonSize, buttonSize, layer),
					  new SettingsButton(w-44, rowCentreY - (buttonSize+2), buttonSize, buttonSize, layer),
					  new DeleteButton(w-22, rowCentreY + 2, buttonSize, buttonSize, layer)};
			  for(GenericButton b : rowButtons){
				  addButton(b, g2d);
				  if(hoverButton == null && hoverPoint != null && b.contains(hoverPoint))
					  hoverButton = b;
			  }
			  g2d.setRenderingHints(defaultHints);

			  // The dragged box is drawn with the last row, so it lies on top of every row already
			  // painted.
			  if(draggableBox != null && rowIndex == controllingWindow.getMapWindowConfiguration().getLayers().size() - 1){
				  g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
				  g2d.setColor(new Color(62, 128, 24));
				  g2d.fill(draggableBox);
				  g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
			  }
			  rowIndex++;
		  }

		  // Show the label of the button under the pointer
		  if(hoverButton != null){
			  int labelWidth = g2d.getFontMetrics().stringWidth(hoverButton.getLabel());
			  // The tooltip box is placed to the left of the pointer and 20 pixels below it, so it
			  // does not cover the hovered button.
			  double labelXPos = hoverPoint.getX() - labelWidth - 10.0;
			  double labelYPos = hoverPoint.getY() + 20.0;
			  Rectangle2D.Double box = new Rectangle2D.Double(labelXPos - 5.0, labelYPos - g2d.getFontMetrics().getHeight(), labelWidth + 10, 20.0);
			  g2d.setPaint(new Color(255,255,225));
			  g2d.fill(box);
			  g2d.setPaint(Color.BLACK);
			  g2d.draw(box);
			  g2d.drawString(hoverButton.getLabel(), (int)labelXPos, (int)labelYPos);
		  }
	  }

	  /**
	   * Bind a button of a row to the window, remember it for the mouse handlers and draw it
	   */
	  private void addButton(GenericButton b, Graphics2D g2d){
		  b.setControllingWindow(controllingWindow);
		  buttons.add(b);
		  b.draw(g2d);
	  }

	  /**
	   * The icon for the type of the layer
	   */
	  private Image getIcon(WindowLayer layer){
		  // The tests run in order and the first match wins. A BASEMAP type flag also selects the
		  // road map icon, and anything unmatched gets the generic icon.
		  Object l = layer.getLayer();
		  if(l instanceof CrossSectionLayer) return csIcon;
		  if(l instanceof BoreholeDataset) return bhIcon;
		  if(l instanceof GeoregisteredImage) return imIcon;
		  if(l instanceof GraticuleLayer) return gratIcon;
		  if(l instanceof LayerModel) return lmIcon;
		  if(l instanceof BasemapLayer || layer.getType() == WindowLayer.BASEMAP) return rmIcon;
		  if(l instanceof SiteBoundaryLayer) return sbIcon;
		  if(l instanceof WebMapServiceLayer) return wmsIcon;
		  if(l instanceof DrawableMapShapeLayer) return shapesIcon;
		  if(l instanceof Phase) return phaseIcon;
		  if(l instanceof MapPointLayer) return locationsIcon;
		  if(l instanceof AnnotationCollection) return labelIcon;
		  return allsortIcon;
	  }

	  // Repaints this control and optionally refreshes the parent window
	  public void refresh(boolean updateMap){
		  validate();
		  repaint();
		  if(updateMap)
			  controllingWindow.refresh();
	  }

	  public WindowLayer getActiveLayer(){
		  return activeLayer;
	  }

	  /**
	   * Passing the current active layer turns it off. Leaving an annotation layer clears its
	   * active annotation.
	   */
	  public void setActiveLayer(WindowLayer wl){
		  // Leaving an annotation layer clears its active annotation. Passing the same layer again
		  // also runs this, because the active layer is then turned off.
		  if((activeLayer != null) && (activeLayer.getLayer() instanceof AnnotationCollection))
			  ((AnnotationCollection)activeLayer.getLayer()).setActive(null);
		  activeLayer = (activeLayer == wl) ? null : wl;
		  controllingWindow.resetPalette();
	  }

	  @Override
	  public Dimension getPreferredSize(){
		  // Only the height counts here, at 45 pixels per layer, so four layers ask for 180.
		  if(controllingWindow.getMapWindowConfiguration().hasLayers())
			  return new Dimension(1, controllingWindow.getMapWindowConfiguration().getLayers().size()*rowHeight);
		  return super.getPreferredSize();
	  }

	  /**
	   * Popup menu for a layer row
	   */
	  private void showPopupMenu(final WindowLayer w, int x, int y){
		  JPopupMenu pm = new JPopupMenu();
		  JMenuItem item1 = new JMenuItem("Options for " + w.getLayer().getLayerLabel());
		  item1.addActionListener(new ActionListener(){
			  public void actionPerformed(ActionEvent e) {
				  LayerSettingsDialogFactory.displaySettingsDialog(w, controllingWindow);
				  refresh(true);
			  }
		  });
		  pm.add(item1);
		  pm.show(this, x, y);
	  }

	  public void mouseClicked(MouseEvent e){
		  // Buttons are tested before rows because each button lies inside a row; a button click
		  // must not also select the row.
		  for(GenericButton b : buttons){
			  if(b.contains(e.getPoint())){
				  b.invoke();
				  refresh(true);
				  return;
			  }
		  }
		  for(Rectangle2D.Double r : rowAreas.keySet()){
			  if(r.contains(e.getPoint())){
				  WindowLayer w = rowAreas.get(r);
				  // A right click leaves the row selected and shows its menu
				  if(e.getButton() == MouseEvent.BUTTON3){
					  if(activeLayer != w)
						  setActiveLayer(w);
					  showPopupMenu(w, e.getX(), e.getY());
				  }else{
					  setActiveLayer(w);
				  }
				  // Any row click drops the slider highlight.
				  activeBarLayer = null;
				  refresh(true);
				  return;
			  }
		  }
	  }

	  public void mousePressed(MouseEvent e){
		  // Slider bars are tested first and with any mouse button. A press on a bar starts a
		  // transparency drag and never a row drag.
		  for(RoundRectangle2D.Double bar : sliderBarAreas.keySet()){
			  if(bar.contains(e.getPoint())){
				  activeBarLayer = sliderBarAreas.get(bar);
				  refresh(true);
				  return;
			  }
		  }
		  if(e.getButton() != MouseEvent.BUTTON1)
			  return;
		  // A left press on a button starts no row drag, so the click that follows reaches the
		  // button.
		  for(GenericButton b : buttons){
			  if(b.contains(e.getPoint()))
				  return;
		  }
		  for(Rectangle2D.Double r : rowAreas.keySet()){
			  if(r.contains(e.getPoint())){
				  draggableLayer = rowAreas.get(r);
				  draggableBox = new Rectangle2D.Double(r.getX(), r.getY(), r.getWidth(), r.getHeight());
				  prevMouse = e.getPoint();
			  }
		  }
	  }

	  /**
	   * Dropping on another row moves the dragged layer before that row; dropping below the last
	   * row moves it to the end.
	   */
	  public void mouseReleased(MouseEvent e){
		  if(draggableLayer != null && e.getButton() == MouseEvent.BUTTON1){
			  MapWindowConfiguration mwc = controllingWindow.getMapWindowConfiguration();
			  double maxY = 0;
			  boolean dropped = false;
			  // Dropping on another row removes the dragged layer and inserts it before that row's
			  // layer. Releasing over the layer's own row changes nothing.
			  for(Rectangle2D.Double r : rowAreas.keySet()){
				  if(r.contains(e.getPoint()) && rowAreas.get(r) != draggableLayer){
					  mwc.removeLayer(draggableLayer);
					  mwc.insertLayerAt(draggableLayer, rowAreas.get(r));
					  dropped = true;
				  }
				  // maxY ends at the centre of the lowest row. A release below it and inside the
				  // panel that hit no other row moves the layer to the end.
				  maxY = Math.max(maxY, r.getCenterY());
			  }
			  if(!dropped && e.getPoint().getY() > maxY && e.getPoint().getY() < getHeight()){
				  mwc.removeLayer(draggableLayer);
				  mwc.addLayer(draggableLayer);
			  }
		  }
		  // The drag state is reset after every release, whether or not a drop happened.
		  activeBarLayer = null;
		  draggableLayer = null;
		  draggableBox = null;
		  prevMouse = null;
		  refresh(true);
	  }

	  public void mouseDragged(MouseEvent e){
		  if(activeBarLayer != null){
			  // Dragging the transparency bar of a hidden layer makes it visible
			  if(!activeBarLayer.isVisible())
				  activeBarLayer.setVisible(true);
			  // Example with slider start 49 and width 75: x 94 gives offset 45 and transparency
			  // 100 - 60 = 40. A pointer left of the slider gives 100, and one right of it gives
			  // 0.
			  int mouseX = Math.max(sliderXPos, Math.min(sliderXPos + sliderWidth, e.getX()));
			  int offset = mouseX - sliderXPos;
			  activeBarLayer.setTransparency(100 - (int)(100.0 * ((double)offset/(double)sliderWidth)));
			  refresh(true);
		  }
		  if(draggableLayer != null && draggableBox != null && prevMouse != null){
			  // The box moves only vertically, by the pointer's change since the last drag event.
			  draggableBox.setRect(draggableBox.getX(), draggableBox.getY() + e.getY() - prevMouse.getY(),
					  draggableBox.getWidth(), draggableBox.getHeight());
			  // refresh(false) repaints only this panel, so the map is not redrawn on every drag
			  // step.
			  refresh(false);
			  prevMouse = e.getPoint();
		  }
	  }

	  public void mouseMoved(MouseEvent e){
		  // hoverPoint is kept only while the pointer is over a button, so paint shows a label
		  // only then.
		  hoverPoint = null;
		  for(GenericButton b : buttons){
			  if(b.contains(e.getPoint())){
				  hoverPoint = e.getPoint();
				  break;
			  }
		  }
		  refresh(false);
	  }

	  public void mouseEntered(MouseEvent e){
	  }

	  public void mouseExited(MouseEvent e){
	  }
}
