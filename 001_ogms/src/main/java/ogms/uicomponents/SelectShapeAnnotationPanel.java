package ogms.uicomponents;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;

import uk.ac.draviren.squirrel.api.annotations.AnnotationCollection;
import uk.ac.draviren.squirrel.api.annotations.AnnotationRenderer;
import uk.ac.draviren.squirrel.api.annotations.AnnotationsLibrary;
import uk.ac.draviren.squirrel.api.annotations.Shape;
import uk.ac.draviren.squirrel.api.annotations.ShapePath;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.util.geom.PixelTransformer;

/**
 * Panel showing every shape of the annotations library; a click selects one. The shape twin of
 * SelectPicturePanel.
 */
public class SelectShapeAnnotationPanel extends JPanel implements PixelTransformer, MouseListener {

  private AnnotationCollection ac = AnnotationCollection.newInstance("", "MAP_LAYER");
  private Map<Shape, Boolean> shapes;
  // Shapes are built at their default size of 50 px
  private static final double SHAPE_SIZE = 50;

  public SelectShapeAnnotationPanel()
  {
    ac.setAttrValue("RESIZE_ON_ZOOM", "FALSE");
    shapes = new HashMap<Shape, Boolean>();
    // Shapes are laid out in three columns at x 100, 250 and 400, with rows 150 px apart.
    int x = 100;
    int y = 100;
    for(ShapePath sp : AnnotationsLibrary.getShapes())
    {
      Shape s = new Shape();
      s.setPath(sp);
      s.setAnchorPoint(x,y);
      x = x + 150;
      if(x >= 500) 
      {
        x = 100;
        y = y +150;
      } 
      shapes.put(s,false);
    }
    setSize(550, y+200);
    setMinimumSize(this.getSize());
    setPreferredSize(this.getSize());
    setBackground(Color.WHITE);
    addMouseListener(this);
  }

  /**
   * The box around a shape used for the highlight and the hit test: its size padded 10 px.
   */
  private Rectangle2D.Double getBox(Shape s)
  {
    return new Rectangle2D.Double(s.getAnchorPoint().getX()-SHAPE_SIZE/2-10, s.getAnchorPoint().getY()-SHAPE_SIZE/2-10, SHAPE_SIZE+20, SHAPE_SIZE+20);
  }

  protected void paintComponent(Graphics g) 
  {
    super.paintComponent(g);
    Graphics2D g2d = (Graphics2D)g;

    for(Shape s : shapes.keySet()) 
    {
      if(shapes.get(s)) 
      {
        Rectangle2D.Double box = getBox(s);
        g2d.setColor(new Color(204,230,255));
        g2d.fill(new RoundRectangle2D.Double(box.getX(), box.getY(), box.getWidth(), box.getHeight(), 2, 2));
      }
      AnnotationRenderer.render(s,g2d,this,false,ac,null);
      g2d.setColor(Color.black);
      String name = s.getPath().getName().split(".ghsp")[0];
      g2d.drawString(name, (float)s.getAnchorPoint().getX()-(name.length()*3), (float)(s.getAnchorPoint().getY()+75));
    }
  }

  @Override
  public PointXY toScreen(PointXY real) 
  {
    // Anchor points are set in panel pixels, so the input is returned unchanged.
    return real;
  }

  @Override
  public PointXY toReal(PointXY screen)
  {
    return null;
  }

  @Override
  public double getScale() 
  {
    return 0;
  }

  @Override
  public boolean isResizeOnZoom() 
  {
    return false;
  }

  /**
   * The shape whose box contains the click is selected and all others cleared.
   */
  @Override
  public void mouseClicked(MouseEvent e) 
  {
    for(Shape s : shapes.keySet()) 
    {
      shapes.put(s, getBox(s).contains(e.getX(), e.getY()));
    }
    this.validate();
    this.repaint();        
  }

  @Override
  public void mouseEntered(MouseEvent e) {}

  @Override
  public void mouseExited(MouseEvent e) {}

  @Override
  public void mousePressed(MouseEvent e) {}

  @Override
  public void mouseReleased(MouseEvent e) {}

  public Map<Shape, Boolean> getshapes() {
    return shapes;
  }

}
