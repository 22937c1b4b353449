package ogms.stratigraphy;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * One legend row: a colour, an optional texture image and a value range from valueFrom to valueTo.
 */
public class LegendEntry implements Comparable{
	// A single entry/row of a legend file

    private String name = null;
	private String description = null;
	private Color colour = null;
    private String theTP = null; // Texture file path
    private BufferedImage buffImage;


    private double valueFrom = 0;
    private double valueTo = 0;


	
	private LegendEntry(){
		super();
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Color getColour() {
        
        // A colour that was never set is reported as black, so callers never get null.
        if(colour == null){
            return Color.black;
        }
		return colour;
	}

	public void setColour(Color colour) {
		this.colour = colour;
	}


    public String getTP() {
        return theTP;
    }

    /**
     * filePath must not be null; slashes become backslashes, e.g. "../Legend/Foo.png" becomes
     * "..\\Legend\\Foo.png".
     */
    public void setTP(String filePath) {
        //Ensure a windows file separator ex: ..\\..\\Legend\\Foo.png not ../..Legend/Foo.png
        if(filePath.indexOf("/") != -1){
            filePath = filePath.replace("/", "\\");
        }
        this.theTP = filePath;
        //Create a texture as soon as the texture file path is defined
        createTexture();
    }

    public BufferedImage getBuffImage() {
        return buffImage;
    }

    public void setBuffImage(BufferedImage b) {
        this.buffImage = b;
    }
    
    private void createTexture(){
        // Create a texture paint for this entry
        BufferedImage img = null;
        TexturePaint tp = null;
        //if theTP is absolute then this works as before
        //if it is relative search for it with reference to the current directory (app dir)
        String theTP = this.getTP();
        boolean isAbsolute = new File(this.getTP()).isAbsolute();
        //if is relative (ie does not start \)
        if (!isAbsolute) {
            //prepend the current directory
            theTP = new File(".") + File.separator + this.getTP();
        } else {
            //just copy the existing
            theTP = this.getTP();
        }
        FileInputStream in = null;
        try{
            in = new FileInputStream(theTP);
            img = ImageIO.read( new BufferedInputStream( in ) );
            this.setBuffImage(img);
        }catch (FileNotFoundException e) {
        }catch (Exception e) {
           e.printStackTrace();
        }finally{
            if(in != null){
                try{
                    in.close();
                }catch (IOException e) {
                }
            }
        }
    }
    
     public TexturePaint getTexturePaint() {

        // Null until an image is loaded; one texture tile covers the whole image.
        if (this.getBuffImage() != null) {
            return new TexturePaint(this.getBuffImage(), new Rectangle(0, 0, this.getBuffImage().getWidth(), this.getBuffImage().getHeight()));
        } else {
            return null;
        }
    }


    public double getValueFrom() {
        return valueFrom;
    }

    public void setValueFrom(double valueFrom) {
        this.valueFrom = valueFrom;
    }

    public double getValueTo() {
        return valueTo;
    }

    public void setValueTo(double valueTo) {
        this.valueTo = valueTo;
    }



    /**
     * Both names must contain '-' and o must be a LegendEntry. Names with different text before
     * the first '-' sort by full name; otherwise by valueFrom ascending, with equal valueFrom
     * giving 0.
     */
    @Override
    public int compareTo(Object o) {
        // Compare this LegendEntry with an provided LegendEntry YY
        LegendEntry tmpLegendEntry = (LegendEntry) o;

        // Get YY from legendEntry
        if(!this.getName().substring(0, this.getName().indexOf('-')).equals(tmpLegendEntry.getName().substring(0, tmpLegendEntry.getName().indexOf('-')))){
            return this.getName().compareTo(tmpLegendEntry.getName());
        }else{
            if(this.getValueFrom() < tmpLegendEntry.getValueFrom()){
                return -1;
            }else if(this.getValueFrom() > tmpLegendEntry.getValueFrom()){
                return 1;
            }else{
                return 0;
            }
        }
    }
}
