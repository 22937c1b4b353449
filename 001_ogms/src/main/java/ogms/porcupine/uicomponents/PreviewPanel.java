package ogms.porcupine.uicomponents;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import ogms.api.stratigraphy.RockCodeTexture;

/**
 * Petrophysical interval preview panel to render a small scale graphic showing
 * the selected texture and colour. Similar to the main PorcupineGraphicsInterval
 * but fixed size rendering.
 */
public class PreviewPanel extends JPanel 
{    
    PorcupineGraphicsInterval interval;
    BufferedImage img;
    Color colour;
    double intervalWidth;
    
    /**
     * Default constructor.
     *
     * @param gi
     *      PorcupineGraphicsInterval to copy attributes from.
     */
    public PreviewPanel (PorcupineGraphicsInterval gi)
    { 
        // Opaque is true because paintComponent fills the whole panel background.
        setOpaque(true);
        
        interval = gi;
        // Painting uses these fields, and the setters below change only them, never the interval.
        img = interval.getTexturePaint();
        colour = interval.getColour();
        intervalWidth = interval.getWidth();
    }
    
    /**
     * Method to refresh graphics.
     *
     */
    public void refreshGraphics()
    {
        // revalidate queues layout, validate runs it now, and repaint redraws with the updated
        // fields.
        revalidate();
        validate();
        repaint();
    }

    
    /**
     * Paints the preview panel background and the interval rectangle.
     *
     * @param g 
     *      Graphics context to paint into.
     */
    @Override
    public void paintComponent(Graphics g) 
    {
        Graphics2D g2d = (Graphics2D) g;
        
        /* Creating background light grey rectangle. */
        Rectangle2D.Double background = new Rectangle2D.Double(0, 0, this.getWidth(), this.getHeight());
        Color c = new Color(240,240,240);
        g2d.setPaint(c);
        g2d.fill(background);
   
        // The box is fixed at (20, 50) and is 100 high; its width comes from intervalWidth.
        double x = 20;
        double y = 50;
        double width = 100;
        double height = 100;
        
        /* Drawing interval rectangle. */
        Rectangle2D.Double box1 = new Rectangle2D.Double(x, y, intervalWidth , height);
        
        //Draw colour.
        g2d.setPaint(colour);
        // The colour is filled first so that any transparent parts of the texture drawn over it
        // show the colour.
        g2d.fill(box1);  
              
        // With no texture only the colour is shown.
        if (img != null)
        {
            int imgHeight = img.getHeight();
            int imgWidth = img.getWidth();

            //Create and apply texture.
            TexturePaint tp = new TexturePaint(img, new Rectangle(0, 0, imgWidth, imgHeight));
            g2d.setPaint(tp);
            g2d.fill(box1);     
        }
        
        //Interval border
        g2d.setPaint(Color.black);
        // The border is drawn last so the fills never cover it.
        g2d.draw(box1);          
    }
    
    
    /**
     * Method to set preview panel texture.
     *
     * @param texture
     *      RockCodeTexture to be displayed.
     */
    public void setTexture (RockCodeTexture texture)
    {
        if (texture == null)
            img = null;
        else
            img = texture.getTexture();
        
        //Refresh.
        refreshGraphics();
    }
    
    /**
     * Method to set preview panel colour.
     *
     * @param c
     *      Colour to be displayed.
     */
    public void setColour (Color c)
    {
        colour = c;
        //Refresh.
        refreshGraphics();
    }
    
    /**
     * Method to set interval preview grainsize.
     *
     * @param grainSize
     *      Interval scale increment.
     */
    public void setGrainsize (int grainSize)
    {
        //Apply grainsize value.
        int step = grainSize;
  
        //Ensure grainsize updates.
        if (step == 1)
            intervalWidth = 20;
        else if (step == 2)
            intervalWidth = 40;
        else if (step == 3)
            intervalWidth = 60;
        else if (step == 4)
            intervalWidth = 80;
        else if (step == 5)
            intervalWidth = 100;
        
        //Refresh.
        refreshGraphics();
    }
}
