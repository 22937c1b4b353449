package com.solmerix.core.ui.dialogs;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileNameExtensionFilter;

import com.solmerix.core.borehole.BoreholeImages;
import com.solmerix.core.ui.appstart.AppConfig;
import com.solmerix.core.ui.files.ImageExporter;
import com.solmerix.core.ui.shapes.ShapeStyle;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;

/**
 * Draws a grid of the image files associated with a borehole, with buttons
 * to add, reorder, rotate and delete them.
 */
public final class BoreholeImagePanel extends JPanel implements MouseListener, MouseMotionListener{

  /** The currently selected borehole. */
  private Borehole borehole = null;
  /** Drawn as a tooltip next to the cursor over the hovered image */
  private String hoveredFileName = null;

  // Layout variables
  /** Inset between the edge of the dialog and the first image */
  private int margin = 10;
  /** Overall size of the image box 300x300 pixels (max) */
  private int imageSize = 300;  // 300 pixels
  /** Vertical spacing between image rows */
  private int rowSpacing = 350;
  /** Distance in pixels of vertical offset from top of this panel */
  private int topOffset = 70;
  /** Cache of clickable shapes, one per-image */
  private Map moveUpBounds, moveDownBounds, rotateBounds, deleteBounds;
  /** A single shape that users can click to add images */
  private RoundRectangle2D.Double addImageBounds;
  /** Cache of images we've loaded to speed up drawing a bit */
  private Map imageCache;
  /** Track mouse events to know when to highlight image boxes */
  private Point mousePoint;

  /**
   * Construct a panel for a borehole.
   * @param borehole
   */
  public BoreholeImagePanel(Borehole borehole){
    // The panel listens to itself: mouse motion drives the hover highlights, and mouse presses
    // drive the buttons drawn in paintComponent.
    this.addMouseListener(this);
    this.addMouseMotionListener(this);
    this.borehole = borehole;
    this.imageCache = new HashMap();
  }

  /**
   * Draw any image files associated with the selected borehole. This will increase 
   * the preferred size of this panel if enough rows of images are found.
   * @param g 
   */
  protected final void paintComponent(Graphics g) {
    super.paintComponent(g);
    double delX;
    double delY;
    // The hover state and every button-bounds map are rebuilt on each paint, so mousePressed only
    // ever hits the buttons as they were last drawn.
    this.hoveredFileName = null;
    Map overlapBounds = new HashMap();
    this.moveUpBounds = new HashMap();
    this.moveDownBounds = new HashMap();
    this.rotateBounds = new HashMap();
    this.deleteBounds = new HashMap();
    Graphics2D graphics2D = (Graphics2D)g;
    Rectangle2D.Double whiteBounds = new Rectangle2D.Double(0, 0, this.getWidth(), this.getHeight());
    //----------------------------------------
    // Blank out the entire page to white
    graphics2D.setPaint(Color.WHITE);
    graphics2D.fill(whiteBounds);
    graphics2D.setPaint(Color.BLACK);
    // With no borehole, only the white background is drawn and addImageBounds is not set.
    if(this.borehole == null) {
      return;
    }
    //----------------------------------------
    // Print the selected borehole name / ID in top-left corner
    graphics2D.drawString(this.borehole.getLocationID(), 10, 20);

    //----------------------------------------
    // Draw an 'add image' button at top-right
    delX = ShapeStyle.PRIMARY.getWidth() + 40;
    delY = ShapeStyle.PRIMARY.getHeight();
    double arcX = ShapeStyle.PRIMARY.getPaddingX();
    double arcY = ShapeStyle.PRIMARY.getPaddingY();

    // The button is pinned 140 px in from the right edge, so it moves when the panel is resized.
    // Its width is the style width plus 40.
    RoundRectangle2D.Double addImageBtn = new RoundRectangle2D.Double(this.getWidth() - 140, 10, delX, delY, arcX, arcY);
    this.addImageBounds = addImageBtn;

    graphics2D.setPaint(AppConfig.getBackgroundColor());
    graphics2D.fill(addImageBtn);
    graphics2D.setPaint(Color.WHITE);
    // The current font is saved here so the button's style font does not carry over to the
    // filename and button labels drawn later.
    Font font = graphics2D.getFont();
    graphics2D.setFont(ShapeStyle.PRIMARY.createFont());
    graphics2D.drawString("Add Image", (int)(addImageBtn.getMinX()+25), (int)(addImageBtn.getMaxY()-11));
    graphics2D.setFont(font);

    //----------------------------------------
    // Draw any images that relate to this borehole
    List assocFiles = BoreholeImages.listImages(this.borehole);
    double x = this.margin;
    double y = this.topOffset;
    BufferedImage img = null;

    if(assocFiles != null && assocFiles.size()>0) {
      double savedWidth = 0;
      double savedHeight = 0;
      for(Iterator fileIter = assocFiles.iterator();fileIter.hasNext();) {
        File assocImage = (File)fileIter.next();
        // loadImage can return null. Such a file still gets an empty box and a grid slot, but no
        // buttons, so it cannot be moved, rotated or deleted from here.
        img = this.loadImage(assocImage);

        // Paint a box to put the image in
        Shape imageBounds = new RoundRectangle2D.Double(x, y, this.imageSize, this.imageSize, 25, 25);
        graphics2D.setPaint(Color.LIGHT_GRAY);
        graphics2D.draw(imageBounds);
        // Highlight if the mouse is hovering over it
        if(this.mousePoint != null && imageBounds.contains(this.mousePoint)) {
          // Remember the hovered file name for the overlay
          this.hoveredFileName = assocImage.getName();
          // Fill the rectangle around the image light grey
          graphics2D.setPaint(new Color(240, 240, 240));
          graphics2D.fill(imageBounds);
        }
        graphics2D.setPaint(Color.BLACK);

        // And draw the image into our box!
        if(img!= null){
          double desiredWidth = this.imageSize;
          double desiredHeight = this.imageSize;

          double imgWidth = img.getWidth();
          double imgHeight = img.getHeight();

          double offsetX = 0;
          double offsetY = 0;

          // Scale to fit either orientation
          if(imgWidth > imgHeight) {
            double scale = (imgWidth / imgHeight);
            desiredHeight = desiredHeight / scale;
            offsetY = (this.imageSize - desiredHeight) / 2;
          } else if (imgHeight > imgWidth) {
            double scale = (imgHeight / imgWidth);
            desiredWidth = desiredWidth / scale;
            offsetX = (this.imageSize - desiredWidth) / 2;
          } else {
            // Image must be square
          }

          // Draw the image
          g.drawImage(img, (int)(x+ offsetX), (int)(y+ offsetY), (int)desiredWidth, (int)desiredHeight, this);
          // And draw the Move Up/Down, Rotate and Delete buttons at the bottom
          RoundRectangle2D.Double moveUpButton = new RoundRectangle2D.Double(x+10, y+ this.imageSize + 10, 65, 20, 3, 3);
          if(this.mousePoint != null && moveUpButton.contains(this.mousePoint)) {
            graphics2D.setPaint(Color.LIGHT_GRAY);
            graphics2D.fill(moveUpButton);
          }
          graphics2D.setPaint(Color.BLACK);
          graphics2D.draw(moveUpButton);
          graphics2D.drawString("Move Up", (int)(moveUpButton.getMinX()+12), (int)(moveUpButton.getMaxY()-6));
          // Keying by File lets mousePressed map a hit straight back to the image file.
          this.moveUpBounds.put(assocImage, moveUpButton);
          
          RoundRectangle2D.Double moveDownButton = new RoundRectangle2D.Double(x+80, y+ this.imageSize + 10, 65, 20, 3, 3);
          if(this.mousePoint != null && moveDownButton.contains(this.mousePoint)) {
            graphics2D.setPaint(Color.LIGHT_GRAY);
            graphics2D.fill(moveDownButton);
          }
          graphics2D.setPaint(Color.BLACK);
          graphics2D.draw(moveDownButton);
          graphics2D.drawString("Move Down", (int)(moveDownButton.getMinX()+4), (int)(moveDownButton.getMaxY()-6));
          this.moveDownBounds.put(assocImage, moveDownButton);
          
          RoundRectangle2D.Double rotateButton = new RoundRectangle2D.Double(x+150, y+ this.imageSize + 10, 65, 20, 3, 3);
          if(this.mousePoint != null && rotateButton.contains(this.mousePoint)) {
              graphics2D.setPaint(Color.LIGHT_GRAY);
              graphics2D.fill(rotateButton);
            }
            graphics2D.setPaint(Color.BLACK);
            graphics2D.draw(rotateButton);
            graphics2D.drawString("Rotate", (int)(rotateButton.getMinX()+17), (int)(rotateButton.getMaxY()-6));
            this.rotateBounds.put(assocImage, rotateButton);

          RoundRectangle2D.Double deleteButton = new RoundRectangle2D.Double(x+220, y+ this.imageSize + 10, 65, 20, 3, 3);
          if(this.mousePoint != null && deleteButton.contains(this.mousePoint)) {
            graphics2D.setPaint(Color.LIGHT_GRAY);
            graphics2D.fill(deleteButton);
          }
          graphics2D.setPaint(Color.BLACK);
          graphics2D.draw(deleteButton);
          graphics2D.drawString("Delete", (int)(deleteButton.getMinX()+17), (int)(deleteButton.getMaxY()-6));
          this.deleteBounds.put(assocImage, deleteButton);
        }
        
        // Advance to next column unless we're at the margin
        if(x + (this.imageSize<<1) < this.getWidth() - (this.margin<<1)) {
          x+= this.imageSize;
        } else {
          x = this.margin; // Reset position to left-side margin
          y+= this.rowSpacing; // Advance to next row
        }
        // These are taken after x and y have advanced, so they reach the next free slot plus 10
        // px. For example, one image at width 1000 moves x to 310, giving a savedWidth of 620 and
        // a savedHeight of 70+350+10=430.
        savedWidth = Math.max(savedWidth, x+ this.imageSize+10);
        savedHeight = Math.max(savedHeight, y+ this.rowSpacing+10);
      }//..for each image file
      
      //----------------------------------------
      // If there's a hovered filename draw an overlay 
      // right next to the cursor
      if(this.hoveredFileName != null) {
        int mouseX = (int)this.mousePoint.getX();
        int mouseY = (int)this.mousePoint.getY();
        int mouseWidth = graphics2D.getFontMetrics().stringWidth(this.hoveredFileName);
        Shape beside = new RoundRectangle2D.Double(mouseX+5, mouseY-20, mouseWidth + 10, 20, 3, 3);
        graphics2D.setPaint(Color.LIGHT_GRAY);
        // The 75% opaque fill lets the image beneath show through. The composite is reset to fully
        // opaque straight after, or the border and text drawn next would also be translucent.
        graphics2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.75f));
        graphics2D.fill(beside);
        // Reset the paint and opacity
        graphics2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
        graphics2D.setPaint(Color.BLACK);
        // And draw the text within the box
        graphics2D.draw(beside);
        graphics2D.drawString(this.hoveredFileName, mouseX+10, mouseY-6);
      }
      
      // Remember to expand the preferred size so a scrollbar appears if required.
      this.setPreferredSize(new Dimension((int)savedWidth, (int)savedHeight));
      this.revalidate();
    } else {
      //----------------------------------------
      // No images available
      graphics2D.setPaint(Color.BLACK);
      graphics2D.drawString("No images/photos for this location. Click 'Add Image' to load an image.", 10, this.topOffset);
    }
  }
  
  /**
   * The cache is keyed by the upper-cased file name alone, so names that differ only in case share
   * one entry. A null from ImageIO.read is stored too, so an undecodable file is not read again
   * until the cache is cleared. An IOException stores nothing, so that file is read again on every
   * paint.
   */
  private BufferedImage loadImage(File assocImage) {
    if(this.imageCache.containsKey(assocImage.getName().toUpperCase())==false) {
      try {
        // Not found in cache: load from disk and put there now
        BufferedImage temp = ImageIO.read(assocImage);
        this.imageCache.put(assocImage.getName().toUpperCase(), temp);
      } catch (IOException ioe) {
        ioe.printStackTrace();
      }
    }
    return (BufferedImage) this.imageCache.get(assocImage.getName().toUpperCase());
  }
  
  /**
   * Lets the user pick an image and copies it next to the data file, renamed to match
   * the currently selected location.
   */
  private void addImage(){
    // The location ID becomes part of the copied file's name, so a slash in it would be taken as a
    // folder separator.
    if(this.borehole.getLocationID().contains("/") || 
        this.borehole.getLocationID().contains("\\")){
      JOptionPane.showMessageDialog(this, "The name of this location contains a slash character.\n\n" +
          "Unfortunately, Pebble Geo can't currently associate image\n" +
          "files with locations containg these characters, because\n" +
          "Windows will treat the file name as a folder and get confused.\n\n" +
          "To work around this you could consider changing your\n" +
          "location names to use a hypen in place of the slash.", "INCOMPATIBLE LOCATION NAME", JOptionPane.ERROR_MESSAGE);
      return;
    }
    
    // Put up a warning about using our image adding functionality
    JOptionPane.showMessageDialog(this, "When you add an image Pebble Geo will take a copy of\n" +
        "the image file into the same folder as your data\n" +
        "file (.xlsx or .ags file).\n\n" +
        "Pebble Geo will give the copied image file a special\n" +
        "name so that it knows how to associate it with a\n" +
        "particular exploratory hole location.\n\n" +
        "You should not rely on these copied images as your only\n" +
        "version of the image files - you should always keep a\n" +
        "separate archive of your photos away from Pebble Geo.",
        "IMPORTANT", JOptionPane.WARNING_MESSAGE);
    
    JFileChooser chooser = new JFileChooser();
    chooser.setFileFilter(new FileNameExtensionFilter("JPG, JPEG, PNG (*.jpg, *.jpeg, *.png)", "jpg", "jpeg", "png"));
    chooser.setAccessory(new ImagePreview(chooser));
    chooser.setDialogTitle("Load image file");
    // Choose a starting folder depending on whether user's already loaded images,
    // or otherwise default to the data file location
    if(BoreholeImages.lineTerminator.length() > 1) {
      chooser.setCurrentDirectory(new File(BoreholeImages.lineTerminator));
    } else if (!"".equals(AppConfig.getDataFolder(false))) {
      chooser.setCurrentDirectory(new File(AppConfig.getDataFolder(false)));
    }
    
    final int option;
    if((option = chooser.showOpenDialog(this))!=JFileChooser.APPROVE_OPTION) {
      return;
    }

    // User has chosen a file
    final String filePath;
    // The extension is checked again because the chooser still lets the user switch to its
    // all-files filter.
    if ((filePath = chooser.getSelectedFile().getPath())==null || filePath.length()<=0) {
      return;
    } else if (!filePath.toUpperCase().endsWith(".PNG") && 
        !filePath.toUpperCase().endsWith(".JPG") && !filePath.toUpperCase().endsWith(".JPEG")) {
      JOptionPane.showMessageDialog(AppConfig.getMainFrame(), "Images must be a PNG or JPG/JPEG file", 
          "Unsupported File Type", JOptionPane.ERROR_MESSAGE);
      return;
    }

    File importingIvmg;
    // The folder is remembered before any copying, so the next dialog opens here even if the copy
    // is skipped or fails.
    BoreholeImages.lineTerminator = (importingIvmg = new File(filePath)).getParent(); // Use as starting location next time
    if(importingIvmg.exists()){
      File targetData = AppConfig.getDataFile();
      // Without an existing data file there is no target folder, and nothing is copied or
      // reported.
      if(targetData!=null && targetData.exists()) {
        // Copy the image into the same directory as the data, named
        // <location>.<index>.<original name> so it can be matched to the borehole
        String outputFilePath;
        // For example, data in folder proj, location BH1, next index 3 and file core.jpg give
        // proj/BH1.3.core.jpg.
        outputFilePath = targetData.getParentFile() + File.separator + this.borehole.getLocationID() + "." +
          BoreholeImages.nextImageIndex(this.borehole) + "." + importingIvmg.getName();
        try {
          ImageExporter.resizeImage(filePath, outputFilePath, 1410);
        } catch (IOException ioe) {
          ioe.printStackTrace();
          JOptionPane.showMessageDialog(this, "The image could not be added:\n" + ioe.getMessage(),
              "Image Not Added", JOptionPane.ERROR_MESSAGE);
        }
      }
    }
  }

  // MOUSE EVENTS
  /**
   * Unused.
   */
  public final void mouseClicked(MouseEvent e) {
  }

  public final void mousePressed(MouseEvent e) {
    // This handles presses, not clicks. The checks run in the order add, delete, move up, move
    // down, rotate, and each later handler returns after its first hit, so one press triggers at
    // most one of them.
    if(this.addImageBounds != null && this.addImageBounds.contains(e.getPoint())) {
      this.addImage();
      // Refresh since we've potentially just added an image
      this.validate();
      this.repaint();
    }
    if(this.deleteBounds != null && this.deleteBounds.size()>0) {
      for(Iterator assocImageIter = this.deleteBounds.keySet().iterator();assocImageIter.hasNext();) {
        File assocFile = (File)assocImageIter.next();
        Shape bounds = (Shape)this.deleteBounds.get(assocFile);
        if(bounds.contains(e.getPoint())) {
          // User clicked on this one
          final File assocImage = assocFile;
          final BoreholeImagePanel tempSelf = this;
          int response = JOptionPane.showConfirmDialog(this, "Delete operations are permanent and cannot be\n" +
            "undone!\nMake sure this is not your only copy of the\n" +
            "image file before you click YES!", "Delete Image?", JOptionPane.YES_NO_OPTION);
          if(response == JOptionPane.YES_OPTION) {
            // Clearing the cache and repainting rebuilds the bounds maps, so the deleted file's
            // buttons disappear.
            assocImage.delete();
            tempSelf.imageCache.clear(); // Empty cache to ensure we reload from disk
            tempSelf.validate();
            tempSelf.repaint();
          }
          return;
        }
      }
    }
    if(this.moveUpBounds != null && this.moveUpBounds.size()>0) {
      for(Iterator assocImageIter = this.moveUpBounds.keySet().iterator();assocImageIter.hasNext();) {
        File assocFile = (File)assocImageIter.next();
        Shape bounds = (Shape)this.moveUpBounds.get(assocFile);
        if(bounds.contains(e.getPoint())) {
          // User clicked on this one - so move this image so it displays earlier
          try {
            final File assocImage = assocFile;
            final BoreholeImagePanel tempSelf = this;
            // The cache is not cleared here. The repaint reads the new order back through
            // BoreholeImages.listImages.
            BoreholeImages.shiftImageEarlier(assocImage, this.borehole);
            tempSelf.validate();
            tempSelf.repaint();
          } catch (Exception ioe) {
            ioe.printStackTrace();
          }
          return;
        }
      }
    }
    if(this.moveDownBounds != null && this.moveDownBounds.size()>0) {
      for(Iterator assocImageIter = this.moveDownBounds.keySet().iterator();assocImageIter.hasNext();) {
        File assocFile = (File)assocImageIter.next();
        Shape bounds = (Shape)this.moveDownBounds.get(assocFile);
        if(bounds.contains(e.getPoint())) {
          try {
            // User clicked on this one - so move this image so it displays later
            final File assocImage = assocFile;
            final BoreholeImagePanel tempSelf = this;
            BoreholeImages.shiftImageLater(assocImage, this.borehole);
            tempSelf.validate();
            tempSelf.repaint();
          } catch (Exception ioe) {
            ioe.printStackTrace();
          }
          return;
        }
      }
    }
    if(this.rotateBounds != null && this.rotateBounds.size()>0) {
        for(Iterator assocImageIter = this.rotateBounds.keySet().iterator();assocImageIter.hasNext();) {
          File assocFile = (File)assocImageIter.next();
          Shape bounds = (Shape)this.rotateBounds.get(assocFile);
          if(bounds.contains(e.getPoint())) {
            // User clicked on this one
            System.out.println("Rotate "+ assocFile.getName());
            try {
            final File assocImage = assocFile;
            final BoreholeImagePanel tempSelf = this;
            BufferedImage sourceImage = ImageIO.read(assocImage);
            
            int sw = sourceImage.getWidth();
            int sh = sourceImage.getHeight();
            // Rotate a quarter turn clockwise into an image with swapped dimensions
            int rotatedType = sourceImage.getType();
            if(rotatedType == BufferedImage.TYPE_CUSTOM) {
              rotatedType = sourceImage.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB;
            }
            BufferedImage rotatedImage = new BufferedImage(sh, sw, rotatedType);
            Graphics2D g2d = rotatedImage.createGraphics();
            g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            AffineTransform affineTransform = new AffineTransform();
            // The transform moves the source centre to the origin, rotates, then moves it to the
            // new canvas centre. For a 400x300 source, the corner (0,0) goes to (-200,-150), then
            // to (150,-200), then to (300,0): top-left becomes top-right, which is a clockwise
            // quarter turn.
            affineTransform.translate(sh/2.0, sw/2.0);
            affineTransform.rotate(Math.PI/2.0);
            affineTransform.translate(-sw/2.0, -sh/2.0);
                        
            g2d.drawRenderedImage(sourceImage, affineTransform);
            g2d.dispose();
            String imageFilePath = assocImage.getName();
            // The format is taken from the file's own extension so ImageIO writes the same format
            // back over the original file. A name without a dot yields the whole name as the
            // format.
            String imageFormatSuffix = imageFilePath.substring(imageFilePath.lastIndexOf('.')+1);
            ImageIO.write(rotatedImage, imageFormatSuffix, assocImage);

            // The cache is cleared so the rotated pixels are read back from disk on the next
            // paint.
            tempSelf.imageCache.clear(); // Empty cache to ensure we reload from disk
            tempSelf.validate();
            tempSelf.repaint();
            } catch (IOException ioe){
              ioe.printStackTrace();
              JOptionPane.showMessageDialog(this, "The image could not be rotated:\n" + ioe.getMessage(),
                  "Image Not Rotated", JOptionPane.ERROR_MESSAGE);
            }
            // Update the panel
            this.validate();
            this.repaint();
            return;
          }
        }
      }
  }
  
  /** Unused. */
  public final void mouseReleased(MouseEvent e) {
  }
  /** Unused. */
  public final void mouseEntered(MouseEvent e) {
  }
  /** Unused. */
  public final void mouseExited(MouseEvent e) {
  }

  public final void mouseDragged(MouseEvent e) {
  }

  /**
   * Every move triggers a repaint so the highlights and the filename label follow the cursor.
   */
  public final void mouseMoved(MouseEvent e) {
    // Invoked when mouse hovers over the window but no button is down
    this.mousePoint = e.getPoint();
    this.validate();
    this.repaint();
  }
}
