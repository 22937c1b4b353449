/*
 * Opens a settings dialog for one object drawn in a section, titled by its kind and name, with
 * controls chosen by its type: a transparency slider for images, a line colour button for 2D
 * grids, and transparency, minimum and maximum threshold sliders for raster transects. Slider
 * changes write fractions into the GraphicObjectSettings handed in and redraw the section window's
 * graphics panel straight away. The grid colour goes to the session workspace's graphics settings
 * instead. The constructor builds the controls before showing the dialog.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import ogms.api.chaffinch.Grid2DDataObject;
import ogms.api.chaffinch.GridDataObject;
import ogms.api.image.VerticalRegisteredImage;
import ogms.context.SessionWorkspace;

import uk.ac.draviren.squirrel.api.geologicalobjects.RasterTransect;

/**
 * A dialog for settings of section objects.
 *
 */
public class SectionObjectSettingsDialog extends GenericDialog {
    private GraphicObjectSettings settings;
    private SectionWindow sw;
    private Object sectionObject;

    public SectionObjectSettingsDialog(final SectionWindow sw, Object sectionObject, GraphicObjectSettings settings) {
        this.settings = settings;
        this.sw = sw;
        this.sectionObject = sectionObject;
        setTitle(getObjectName(sectionObject));
        setLocationRelativeTo(sw);
        setSize(400,400);
        // The type checks run in a fixed order and the first match wins; an object of none of the
        // three types gets the title "UNKNOWN OBJECT" and a dialog with no controls.
        if(sectionObject instanceof VerticalRegisteredImage){
            buildUIImage();
        }else if(sectionObject instanceof Grid2DDataObject){
            buildUIGrid();
        }else if(sectionObject instanceof RasterTransect){
            buildUITransect();
        }
        // The dialog is shown only after the controls are added, so its first paint already holds
        // them.
        setVisible(true);
    }

    /**
     * Make UI for settings of section objects of raster transects.
     */
    private void buildUITransect() {
        // The slider covers whole percent from 0 to 100; the initial 50 is only a placeholder,
        // replaced from the settings below.
        final JSlider transSlider = new JSlider(JSlider.HORIZONTAL,0, 100, 50);
        transSlider.setMajorTickSpacing(10);
        transSlider.setPaintTicks(true);
        transSlider.setPaintLabels(true);
        transSlider.setMinimumSize(new Dimension(200, 50));
        transSlider.setMaximumSize(new Dimension(200, 50));
        transSlider.setPreferredSize(new Dimension(200, 50));
        transSlider.setToolTipText("Set transparency (%)");
        // Settings hold fractions from 0.0 to 1.0, and the slider holds whole percent. For
        // example, 0.35 becomes 35, and 0.359 is rounded to 36. The value is set before the
        // listener is added, so this initial sync writes nothing back and does not refresh.
        transSlider.setValue((int)Math.round(settings.getTransparency() * 100));
        transSlider.addChangeListener(new ChangeListener(){
            public void stateChanged(ChangeEvent changeEvent){
                // Each change, including every step while dragging, writes the fraction back, so
                // 72 becomes 0.72, and the section is redrawn at once.
                settings.setTransparency(((double)transSlider.getValue()) / 100);
                sw.getGraphicsPanel().refreshGraphics(false);
            }
        });

        // The minimum threshold uses the same percent-to-fraction mapping; its placeholder 0 is
        // replaced by the stored value, so a threshold of 0.1 shows as 10.
        final JSlider minSlider = new JSlider(JSlider.HORIZONTAL,0, 100, 0);
        minSlider.setMajorTickSpacing(10);
        minSlider.setPaintTicks(true);
        minSlider.setPaintLabels(true);
        minSlider.setMinimumSize(new Dimension(200, 50));
        minSlider.setMaximumSize(new Dimension(200, 50));
        minSlider.setPreferredSize(new Dimension(200, 50));
        minSlider.setToolTipText("Set min threshold (%)");
        minSlider.setValue((int)Math.round(settings.getMinThreshold() * 100));
        minSlider.addChangeListener(new ChangeListener(){
            public void stateChanged(ChangeEvent changeEvent){
                System.out.println("Min slider " + minSlider.getValue());
                settings.setMinThreshold(((double)minSlider.getValue()) / 100);
                sw.getGraphicsPanel().refreshGraphics(false);
            }
        });

        // The maximum threshold starts at a placeholder of 100 and is then set from the stored
        // value, so 0.9 shows as 90.
        final JSlider maxSlider = new JSlider(JSlider.HORIZONTAL,0, 100, 100);
        maxSlider.setMajorTickSpacing(10);
        maxSlider.setPaintTicks(true);
        maxSlider.setPaintLabels(true);
        maxSlider.setMinimumSize(new Dimension(200, 50));
        maxSlider.setMaximumSize(new Dimension(200, 50));
        maxSlider.setPreferredSize(new Dimension(200, 50));
        maxSlider.setToolTipText("Set max threshold (%)");
        maxSlider.setValue((int)Math.round(settings.getMaxThreshold() * 100));
        maxSlider.addChangeListener(new ChangeListener(){
            public void stateChanged(ChangeEvent changeEvent){
                System.out.println("Max slider " + maxSlider.getValue());
                settings.setMaxThreshold(((double)maxSlider.getValue()) / 100);
                sw.getGraphicsPanel().refreshGraphics(false);
            }
        });

        // Three equal rows stack transparency, minimum and maximum in that order.
        setLayout(new GridLayout(3,1));
        add(transSlider);
        add(minSlider);
        add(maxSlider);
    }

    /**
     * Make UI for settings of section objects of images.
     */
    private void buildUIImage() {
        // Uses the same transparency mapping as for transects, alone in a one-cell grid.
        final JSlider transSlider = new JSlider(JSlider.HORIZONTAL,0, 100, 50);
        transSlider.setMajorTickSpacing(10);
        transSlider.setPaintTicks(true);
        transSlider.setPaintLabels(true);
        transSlider.setMinimumSize(new Dimension(200, 50));
        transSlider.setMaximumSize(new Dimension(200, 50));
        transSlider.setPreferredSize(new Dimension(200, 50));
        transSlider.setToolTipText("Set transparency (%)");
        transSlider.setValue((int)Math.round(settings.getTransparency() * 100));
        transSlider.addChangeListener(new ChangeListener(){
            public void stateChanged(ChangeEvent changeEvent){
                settings.setTransparency(((double)transSlider.getValue()) / 100);
                sw.getGraphicsPanel().refreshGraphics(false);
            }
        });
        setLayout(new GridLayout(1,1));
        add(transSlider);
    }

    /**
     * Make UI for settings of section objects of grids.
     */
    private void buildUIGrid() {
        JButton switchLC=new JButton("Set Line Colour");
        switchLC.setBackground(Color.gray);
        switchLC.setToolTipText("Set the line colour of this grid");
        switchLC.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        switchLC.setMaximumSize(new Dimension(50,50));
        switchLC.setMinimumSize(new Dimension(50,50));
        switchLC.setPreferredSize(new Dimension(50,50));
        switchLC.addActionListener(new ActionListener(){
             public void actionPerformed(ActionEvent ee){
                 // The chooser has no parent and no starting colour; cancelling returns null and
                 // leaves the stored colour unchanged.
                 Color tmpColour = JColorChooser.showDialog(null,"Select Colour",null);
                 if(tmpColour!=null){
                     // The colour is stored in the session-wide graphics settings, keyed by the
                     // object cast to GridDataObject, and not in the settings handed to this
                     // dialog.
                     SessionWorkspace.getGraphicsSettings().setColour((GridDataObject) sectionObject, tmpColour);
                 }
             }
        });
        // The button sits at the top of a BorderLayout, and the rest of the 400 by 400 dialog
        // stays empty.
        setLayout(new BorderLayout());
        add(switchLC, BorderLayout.NORTH);
    }

    /**
     * Build the print string for all graphical objects at the sections.
     * @param o the graphical object at the sections
     * @return the print string for this object
     */
    private String getObjectName(Object o){
        // The checks follow the same order as in the constructor, so the title matches the
        // controls that were built; any other type yields "UNKNOWN OBJECT".
        if(o instanceof VerticalRegisteredImage){
            return "Image: "+((VerticalRegisteredImage)o).getName();
        }else if(o instanceof Grid2DDataObject){
            return "Grid: "+((Grid2DDataObject)o).getName();
        }else if(o instanceof RasterTransect){
            return "Transect: "+((RasterTransect)o).getName();
        }
        return "UNKNOWN OBJECT";
    }
}
