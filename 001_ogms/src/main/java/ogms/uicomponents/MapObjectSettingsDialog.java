/*
 * Builds a dialog whose controls write straight into the GraphicObjectSettings object passed in,
 * each change followed by a redraw of the map window's graphics panel. A transparency slider is
 * always added. A coverage check box is added for TriangleMesh and ShapeGroup objects, and
 * triangle and contour check boxes only for TriangleMesh. There is no OK or Cancel step: every
 * slider move or tick takes effect at once.
 */
package ogms.uicomponents;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import uk.ac.draviren.squirrel.api.geometry.ShapeGroup;
import uk.ac.draviren.squirrel.api.geometry.TriangleMesh;

/**
 * A dialog for settings of map objects: transparency for all, and coverage, triangles and contours
 * where the map renderers read them. The map twin of SectionObjectSettingsDialog.
 *
 */
public class MapObjectSettingsDialog extends GenericDialog {
    /**
     * Held by reference, so the listeners change the caller's settings object itself rather than a
     * copy.
     */
    private GraphicObjectSettings settings;
    private MapWindow mw;

    public MapObjectSettingsDialog(final MapWindow mw, Object mapObject, GraphicObjectSettings settings) {
        this.settings = settings;
        this.mw = mw;
        setTitle(String.valueOf(mapObject));
        setLocationRelativeTo(mw);

        // The range is 0 to 100 with a start of 50; the start value is replaced just below by the
        // stored transparency.
        final JSlider transSlider = new JSlider(JSlider.HORIZONTAL,0, 100, 50);
        transSlider.setMajorTickSpacing(10);
        transSlider.setPaintTicks(true);
        transSlider.setPaintLabels(true);
        transSlider.setPreferredSize(new Dimension(200, 50));
        transSlider.setToolTipText("Set transparency (%)");
        // Settings hold fractions from 0.0 to 1.0, the slider whole percent.
        transSlider.setValue((int)Math.round(settings.getTransparency() * 100));
        transSlider.addChangeListener(new ChangeListener(){
            public void stateChanged(ChangeEvent changeEvent){
                // The cast to double makes this real division, so a slider at 35 stores 0.35;
                // integer division would store 0.
                MapObjectSettingsDialog.this.settings.setTransparency(((double)transSlider.getValue()) / 100);
                refresh();
            }
        });
        // One column with as many rows as needed, so the optional check boxes stack below the
        // slider in the order they are added.
        setLayout(new GridLayout(0,1));
        add(transSlider);

        // A ShapeGroup gets only the coverage box, while a TriangleMesh passes both tests and gets
        // coverage, triangles and contours.
        if(mapObject instanceof TriangleMesh || mapObject instanceof ShapeGroup){
            final JCheckBox coverageBox = new JCheckBox("Show coverage", settings.getCoverage());
            coverageBox.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    MapObjectSettingsDialog.this.settings.setCoverage(coverageBox.isSelected());
                    refresh();
                }
            });
            add(coverageBox);
        }
        if(mapObject instanceof TriangleMesh){
            final JCheckBox trianglesBox = new JCheckBox("Show triangles", settings.trianglesVisible());
            trianglesBox.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    MapObjectSettingsDialog.this.settings.setTriangles(trianglesBox.isSelected());
                    refresh();
                }
            });
            add(trianglesBox);
            final JCheckBox contoursBox = new JCheckBox("Show contours", settings.contoursVisible());
            contoursBox.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    MapObjectSettingsDialog.this.settings.setContours(contoursBox.isSelected());
                    refresh();
                }
            });
            add(contoursBox);
        }
        pack();
        // Creating the dialog is enough to show it.
        setVisible(true);
    }

    /**
     * Each listener calls this after changing a setting so the map redraws with the new value.
     */
    private void refresh() {
        mw.getGraphicsPanel().refreshGraphics();
    }
}
