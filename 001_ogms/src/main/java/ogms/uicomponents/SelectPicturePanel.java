/*
 * Draws every vector graphic from the annotations library as a picture, laid out three per row,
 * and lets a click pick one of them. The pictures map pairs each picture with a selected flag:
 * mouseClicked rewrites every flag from the click position, paintComponent draws a highlight
 * behind the flagged ones, and the owning dialog reads the same map. The panel is also its own
 * PixelTransformer, mapping picture anchors straight to pixels.
 */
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
import uk.ac.draviren.squirrel.api.annotations.Picture;
import uk.ac.draviren.squirrel.api.annotations.VectorGraphic;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.util.geom.PixelTransformer;

public class SelectPicturePanel extends JPanel implements PixelTransformer, MouseListener {

  /**
   * Rendering context passed to AnnotationRenderer; its resize-on-zoom attribute is switched off
   * in the constructor.
   */
  private AnnotationCollection ac = AnnotationCollection.newInstance("", "MAP_LAYER");
  /**
   * Live map shared with callers through getPictures; keys are only added in the constructor, and
   * clicks just overwrite their flags.
   */
  private Map<Picture, Boolean> pictures;

  public SelectPicturePanel()
  {
    ac.setAttrValue("RESIZE_ON_ZOOM", "FALSE");
    pictures = new HashMap<Picture, Boolean>();
    // Layout example: anchors are placed at x = 100, 250 and 400, then x reaches 550 and wraps to
    // 100 with y raised by 150, so seven graphics fill rows at y = 100, 250 and 400.
    int x = 100;
    int y = 100;
    for(VectorGraphic vg : AnnotationsLibrary.getVectorGraphics())
    {
      Picture p = new Picture();
      p.setVg(vg);
      p.setAnchorPoint(x,y);
      x = x + 150;
      if(x >= 500) 
      {
        x = 100;
        y = y +150;
      } 

      getPictures().put(p,false);
    }
    // Height leaves 200 pixels below the last y: seven graphics end with y at 400, giving 600,
    // while exactly three have already moved y on to 250, giving 450.
    setSize(550, y+200);
    setMinimumSize(this.getSize());
    // The scroll pane sizes its view from the preferred size, so setting it lets a tall grid
    // scroll.
    setPreferredSize(this.getSize());
    setBackground(Color.WHITE);
    addMouseListener(this);
  }

  protected void paintComponent(Graphics g) 
  {
    super.paintComponent(g);
    Graphics2D g2d = (Graphics2D)g;

    for(Picture p : getPictures().keySet()) 
    {
      if(getPictures().get(p)) 
      {
        // Width and height come from the graphic's bounds array (element 2 minus 0, element 3
        // minus 1); the highlight reaches 10 pixels beyond them on every side of the anchor, the
        // same box mouseClicked tests.
        double w = p.getVg().getBounds()[2]-p.getVg().getBounds()[0];
        double h = p.getVg().getBounds()[3]-p.getVg().getBounds()[1];
        RoundRectangle2D.Double rect = new RoundRectangle2D.Double(p.getAnchorPoint().getX()-w/2-10, p.getAnchorPoint().getY()-h/2-10, w+20, h+20, 2, 2);
        g2d.setColor(new Color(204,230,255));
        g2d.fill(rect);
      }
      AnnotationRenderer.render(p,g2d,this,false,ac,null);
      g2d.setColor(Color.black);
      String name = p.getVg().getName();
      String [] nameSplit = name.split(" ");
      if(nameSplit.length < 4)
      {
        // The label is centred by assuming about 6 pixels per character: a 5-character name starts
        // 15 pixels left of the anchor and sits 75 pixels below it.
        g2d.drawString(name, (float)p.getAnchorPoint().getX()-(name.length()*3), (float)(p.getAnchorPoint().getY()+75));
      }
      else
      {
        // Long names are wrapped onto two lines after the third word
        int splitPoint = nameSplit[0].length() + nameSplit[1].length()+ nameSplit[2].length()+2;
        // splitPoint covers the first three words plus the two spaces between them: for "North
        // Arrow Large Style" it is 5+5+5+2 = 17, so line one reads "North Arrow Large" and line
        // two " Style", drawn 10 pixels lower.
        g2d.drawString(name.substring(0, splitPoint), (float)p.getAnchorPoint().getX()-(splitPoint*3), (float)(p.getAnchorPoint().getY()+75));
        g2d.drawString(name.substring(splitPoint,name.length()), (float)p.getAnchorPoint().getX()-((name.length()/2)*3), (float)(p.getAnchorPoint().getY()+85));
      }
    }
  }

  @Override
  public PointXY toScreen(PointXY real) 
  {
    // Anchor points are already panel pixel coordinates, so they are returned unchanged.
    return real;
  }

  /**
   * The remaining transformer methods return fixed values: no reverse mapping, a scale of 0 and no
   * resizing on zoom.
   */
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

  @Override
  public void mouseClicked(MouseEvent e) 
  {
    int mx = e.getX();
    int my = e.getY();

    // Every picture's flag is rewritten on each click: those whose padded box contains the point
    // become true and all others false, so clicking empty space clears the selection. The box
    // matches the highlight but has square corners.
    for(Picture p : getPictures().keySet()) 
    {
      double w = p.getVg().getBounds()[2]-p.getVg().getBounds()[0];
      double h = p.getVg().getBounds()[3]-p.getVg().getBounds()[1];
      Rectangle2D.Double rect = new Rectangle2D.Double(p.getAnchorPoint().getX()-w/2-10, p.getAnchorPoint().getY()-h/2-10, w+20, h+20);
      if(rect.contains(mx,my)) 
      {
        getPictures().put(p,true);
      } 
      else 
      {
        getPictures().put(p,false);
      }
    }
    // Repaint so the highlight follows the new selection.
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

  public Map<Picture, Boolean> getPictures() {
    return pictures;
  }

}
