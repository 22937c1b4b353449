package ogms.uicomponents;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.Scrollable;
import javax.swing.SpinnerNumberModel;
import ogms.context.SessionWorkspace;
import ogms.uicomponents.translate.PanelCoordinateTranslation;
import ogms.utilities.ResourceLoader;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.MapPoint;
import uk.ac.draviren.squirrel.api.geometry.MapPointLayer;
import uk.ac.draviren.squirrel.api.geometry.MapPointUtilities;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.interpolation.Interpolator;
import uk.ac.draviren.squirrel.api.interpolation.QueryableLayer;
import uk.ac.draviren.squirrel.api.metadata.references.BGSAccession;
import uk.ac.draviren.squirrel.api.util.geom.PixelTransformer;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;

/**
 * Map view panel. It draws interpolated layers and builds the right-click menus for map points and
 * accessions.
 */
public class MapPanel extends JPanel implements Scrollable, MouseMotionListener, MouseListener, KeyListener, ClockWatcher, PixelTransformer {

    /**
     * Loaded once, when the class loads, and shared by every panel.
     */
    private static ImageIcon modellingIcon = new ImageIcon(ResourceLoader.getInstance().getImage("feature.gif"));
    private MapWindow controllingWindow = null;
    private MapPanel self;

    private void showInterpolation(Graphics2D g2d) throws IOException {
        List<Double> dtmValues = null;

        int layeri = 0;
        for (Interpolator interpolator : SessionWorkspace.getGeologicalInterpolators()){
            // Interpolators and layer names are paired by position, so both workspace lists must
            // hold the same layers in the same order.
            String layerName = (String) SessionWorkspace.getGeologicalInterpolatorLayerNames().get(layeri);

            System.out.println("SHOWING INTERPOLATOR FOR " + layerName);

            Color randomColour = SessionWorkspace.getRockColour(layerName);
            layeri++;

            // A null interpolator returns from the whole method, so no later layer in the list is
            // drawn.
            if (interpolator == null) return;
            QueryableLayer queryLayer = (QueryableLayer)interpolator;

        // -- split up into grid
        // -- sample interpolation at each grid location
        // -- draw square of 'pixel' boxes

        List<PointXY> bngPositions = new ArrayList<PointXY>();
        List<PointXY> screenPositions = new ArrayList<PointXY>();
        List<Double> values = new ArrayList<Double>();

        double maxDim = Math.max(getWidth(), getHeight());
        int res = 100;
        res = SessionWorkspace.getInterpolatorDefaultRes();
        // The grid is square and sized on the longer panel side. An 800 x 600 panel with res 100
        // gives 8-pixel cells covering 800 x 800.
        double increment = maxDim / (0.0 + res);
        double x = 0.0, y = 0.0;
        
        int count = 0;

        // -- grid is also written out as an ASCII grid file
        FileWriter filew = new FileWriter("E:\\SCRATCH\\" + layerName + ".asc");
        // One file is written per layer, named after the layer, so two layers with the same name
        // write to the same file.
        BufferedWriter buffw = new BufferedWriter(filew);
        // The header gives a res x res grid with its origin at zero and the cell size in panel
        // pixels, not map units.
        buffw.write("ncols\t" + res + "\n");
        buffw.write("nrows\t" + res + "\n");
        buffw.write("xllcenter\t0\n");
        buffw.write("yllcenter\t0\n");
        buffw.write("cellsize\t" + increment + "\n");
        buffw.write("NODATA_value\t-9999\n");

            // Sampling runs column by column: the outer loop steps x and the inner loop steps y
            // down the panel. Each res consecutive values therefore belong to one panel column.
            for (int ix = 0; ix < res; ix++) {
                y = 0.0;

                System.out.println(count + " of " + (res*res));
                
                for (int iy=0; iy<res; iy++) {
                    count++;

                    Point2D.Double bngPos = PanelCoordinateTranslation.translatePanelXYToBNG(x, y, controllingWindow.getScope(), controllingWindow.getScaling());
                    Coord c = new Coord(bngPos.x, bngPos.y);
                    double val = queryLayer.getValueAt(c);

                    System.out.println("Sampling interpolant at " + bngPos.getX() + "," + bngPos.getY() + " - value = " + val);

                    values.add(val);

                    bngPositions.add(new Coord(bngPos.getX(), bngPos.getY()));
                    screenPositions.add(new Coord(x,y));

                    
                    y += increment;
                }
                x += increment;
            }

            // Every layer samples the same grid positions, so ground elevations are fetched once
            // on the first layer and reused by index for the rest.
            if (dtmValues == null) {
                dtmValues = SessionWorkspace.getModelCap().getElevationsAt(bngPositions);
            }

            //Establish range
            double min = Double.MAX_VALUE;
            double max = -1*Double.MAX_VALUE;

            for (Double d :values) {
                if (d.isNaN()) continue;

                min = Math.min(min, d);
                max = Math.max(max, d);
            }
            // NaN samples are left out of the range. If every sample is NaN, min and max keep
            // their starting extremes and range is negative infinity. A single distinct value
            // gives a range of zero.
            double range = max - min;

            double colourStep = 255 / range ;

            double contourStep = (range) / 10.0;

            boolean newRow = true;
            for (int i =0; i<screenPositions.size(); i++) {
                PointXY p = screenPositions.get(i);
                Rectangle2D.Double dot  = new Rectangle2D.Double(p.getX(), p.getY(), increment, increment);
                double val = values.get(i);

                double dtmVal = dtmValues.get(i);

                String valStr = val + "";
                // Values above the ground surface are written as the NODATA value. NaN values are
                // written as the text "NaN".
                if (val > dtmVal) valStr = "-9999";
                if (newRow) buffw.write(valStr + "");
                else buffw.write(" " + valStr);
                newRow = false;
                // A line break every res values means each line of the grid file holds one panel
                // column, top to bottom.
                if ((i + 1) % res ==0 ) {
                    buffw.write("\n");
                    newRow = true;
                }

                //Draw below surface only
                if (Double.isNaN(val) || Double.isNaN(dtmVal) || val > dtmVal) continue;

                double rangeOffset = (val-min) / range;
                double transSetting = rangeOffset;
                
                double redD = (val-min) / colourStep;
                int red = (int)redD;

                double offset = (val - min);
                double power = offset / range;
                // A zero or non-finite range makes power NaN or out of bounds, so it falls back to
                // 0.
                if (Double.isNaN(power) || power < 0 || power > 1) {
                    power = 0;
                }

                // Hue runs from 0 to 0.4 across the value range. A value halfway between min and
                // max gets hue 0.2.
                double H = 0.40 * power;
                double S = 0.9;
                double B = 0.9;
                
                H = Math.min(1,H);

                Color c = Color.getHSBColor((float)H, (float)S, (float)B);
                g2d.setColor(c);

                g2d.setColor(SessionWorkspace.getRockColour(SessionWorkspace.getActiveDrawingCode()));
                // Only the last setColor before fill takes effect, so cells are filled with the
                // colour returned by getRockColour(layerName).
                g2d.setColor(randomColour);
                g2d.fill(dot);
                g2d.setColor(Color.BLACK);
            }
            buffw.flush();
            buffw.close();
            filew.close();
        }
        //RESTORE
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,1));
    }


    /**
     * Creates a context menu at the specified point containing
     * special functions for the selected feature
     * @param acc the selected feature
     * @param e the point at which the menu should be displayed
     */
    private void showAccessionContextPopupMenu(final BGSAccession acc, final MouseEvent e){
        JPopupMenu pm = new JPopupMenu();

        JMenuItem scanItem = new JMenuItem("View Record");
        scanItem.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                new BGSAccessionRecordDialog(acc);
            }
        });
        pm.add(scanItem);

        // The popup is placed at the click position in this panel's coordinates.
        pm.show(this, e.getX(), e.getY());
    }

    /**
     * Create a context menu at the position of a supplied
     * event, allowing the user to select an action to
     * apply to a map point
     * @param layer the layer holding the point
     * @param p the point
     * @param e the point at which the menu should appear
     */
    private void showMapPointContextMenu(final MapPointLayer layer, final MapPoint p, final MouseEvent e) {
        // If the layer or the point is null, no menu is shown.
        if (layer==null||p==null) return;
        JPopupMenu pm = new JPopupMenu();

        JMenuItem editXY = new JMenuItem("Edit (X,Y)");
        editXY.setToolTipText("Edit the X and Y location of the point");
            editXY.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent ae) {

                    // The dialog is prefilled with the clicked position from the original mouse
                    // event, not with the point's stored coordinates.
                    Point2D.Double bngPos =
                            PanelCoordinateTranslation.translatePanelXYToBNG(e.getX(), e.getY(),
                            controllingWindow.getScope(),
                            controllingWindow.getScaling());
                    PointXY mousePosition =
                            new Coord(bngPos.getX(), bngPos.getY());

                    // -- display dialog
                    PointXY inputPoint = new CoordinateInputDialog(
                            mousePosition,
                            "Edit Coordinate",
                            SessionWorkspace.getMainWindow(),
                            true).getCoordinate();

                    // A null coordinate means the dialog was dismissed, and the point is left
                    // unchanged.
                    if (inputPoint != null) {
                        // -- set point coordinate to new coordinates
                        p.setX( inputPoint.getX() );
                        p.setY( inputPoint.getY() );

                        // -- redraw all
                        refreshGraphics();
                    }
                }
        });
        pm.add(editXY);

        // -- move point
        JMenuItem moveItem = new JMenuItem("Move Location");
        moveItem.setToolTipText("Move this location to a different layer (cannot undo)");
        moveItem.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e) {

                    movePoint(layer, p);
                    refreshGraphics();
        }
        });
        pm.add(moveItem);

        // -- specify attribute
        JMenuItem attrItem = new JMenuItem("Attribute Location");
        attrItem.setToolTipText("Set the value of an attribute on this point");
        attrItem.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e) {

                    new AttributeDialog(p, layer);
                    refreshGraphics();
        }
        });
        pm.add(attrItem);

        // -- specify dip measurements
        JMenuItem dipItem = new JMenuItem("Add Dip Measurement");
        dipItem.setToolTipText("Convert this point to a dip and strike measurement");
        dipItem.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                    double dip = 0, azimuth = 0, radius = 0;
                    String geology = "";
                    // If one attribute fails to parse, all four are removed. Values parsed before
                    // the failure still prefill the dialog.
                    try {
                        if  (p.getAuxiliaryAttributes().getAuxiliaryAttribute("dip") != null)
                            dip = Double.parseDouble(p.getAuxiliaryAttributes().getAuxiliaryAttribute("dip").getValue());
                        if  (p.getAuxiliaryAttributes().getAuxiliaryAttribute("azimuth") != null)
                            azimuth = Double.parseDouble(p.getAuxiliaryAttributes().getAuxiliaryAttribute("azimuth").getValue());
                        if  (p.getAuxiliaryAttributes().getAuxiliaryAttribute("radius") != null)
                            radius = Double.parseDouble(p.getAuxiliaryAttributes().getAuxiliaryAttribute("radius").getValue());
                        if  (p.getAuxiliaryAttributes().getAuxiliaryAttribute("geology") != null)
                            geology = p.getAuxiliaryAttributes().getAuxiliaryAttribute("geology").getValue();
                    } catch (Exception ex) {
                        // -- unreadable stored values are discarded
                        p.getAuxiliaryAttributes().removeAuxiliaryAttribute("dip");
                        p.getAuxiliaryAttributes().removeAuxiliaryAttribute("azimuth");
                        p.getAuxiliaryAttributes().removeAuxiliaryAttribute("radius");
                        p.getAuxiliaryAttributes().removeAuxiliaryAttribute("geology");
                    }
                    
                    JSpinner dipSpinner = new JSpinner(new SpinnerNumberModel(0.0,0.0,179.0,1.0));
                    dipSpinner.setToolTipText("Set dip value in degrees");

                    dipSpinner.setValue(dip);
                    
                    dipSpinner.setMaximumSize(new Dimension(100,70));

                    JSpinner azimuthSpinner = new JSpinner(new SpinnerNumberModel(0.0,0.0,359.0,1.0));
                    azimuthSpinner.setToolTipText("Set azimuth value in degrees");
                    
                    azimuthSpinner.setValue(azimuth);

                    azimuthSpinner.setMaximumSize(new Dimension(100,70));

                    JSpinner radiusSpinner = new JSpinner(new SpinnerNumberModel(0.0,0.0,1000000.0,10.0));
                    radiusSpinner.setToolTipText("Set radius distance in metres");
                    
                    radiusSpinner.setValue(radius);

                    radiusSpinner.setMaximumSize(new Dimension(100,70));

                    // -- add inputs to panel
                    JPanel inputDipPanel = new JPanel();
                    // Because the row count is fixed at 2, GridLayout derives the columns from the
                    // component count. The eight components lay out as two rows of four.
                    inputDipPanel.setLayout(new GridLayout(2,2));
                    inputDipPanel.add(new JLabel("Dip"));
                    inputDipPanel.add(dipSpinner);
                    inputDipPanel.add(new JLabel("Azimuth"));
                    inputDipPanel.add(azimuthSpinner);
                    inputDipPanel.add(new JLabel("Radius"));
                    inputDipPanel.add(radiusSpinner);
                    inputDipPanel.add(new JLabel("Geology"));

                    JTextField geologyText = new JTextField();
                    geologyText.setText(geology);
                    inputDipPanel.add(geologyText);

                    // -- show option pane
                    int action = JOptionPane.showConfirmDialog(self,
                            inputDipPanel,
                            "Enter Dip & Azimuth Measurements",
                            JOptionPane.OK_CANCEL_OPTION);

                    // Returning before stacking the undo means a cancelled dialog leaves no undo
                    // entry.
                    if (action != JOptionPane.OK_OPTION) return;

                    // -- stack before making changes
                    stackUndoable(layer, "Add Dip Measurement to Point");

                    // Values are stored as text, for example "45.0", and are read back with
                    // Double.parseDouble the next time the dialog opens.
                    p.getAuxiliaryAttributes().setAttributeValue("dip", dipSpinner.getValue()+"");
                    p.getAuxiliaryAttributes().setAttributeValue("azimuth", azimuthSpinner.getValue()+"");
                    p.getAuxiliaryAttributes().setAttributeValue("radius", radiusSpinner.getValue()+"");
                    p.getAuxiliaryAttributes().setAttributeValue("geology", geologyText.getText());

                    refreshGraphics();
        }
        });
        pm.add(dipItem);

        // -- delete point
        JMenuItem deleteItem = new JMenuItem("Delete");

        deleteItem.setToolTipText("Delete the point from the layer permanently");
        deleteItem.addActionListener(new ActionListener(){
                        public void actionPerformed(ActionEvent e) {

            // The undo entry is stacked before the removal, so it captures the layer with the
            // point still present.
            stackUndoable(layer, "Delete Point");
            // -- delete
            layer.removeMapPoint(p);
            refreshGraphics();
        }
        });
        pm.add(deleteItem);

        // -- point surface & doc modelling options
        pm.add(buildPointModellingMenu(p));
        
        pm.show(this, e.getX(), e.getY());

    }

    /**
     * This returns a JMenu, which is a JMenuItem, so the popup shows it as a cascading submenu.
     */
    private JMenuItem buildPointModellingMenu(final MapPoint p) {

        p.getAuxiliaryAttributes();
        
        JMenu pointModellingMenu = new JMenu("Modelling Tools");
        pointModellingMenu.setToolTipText("Use point as control on a 3D model layer");
        pointModellingMenu.setIcon(modellingIcon);

        // -- clean up
        JMenuItem cleanUpPointItem = new JMenuItem("Clean Up");
        cleanUpPointItem.setToolTipText("Use this point to clean up an unwanted area of a calculated model layer");

        cleanUpPointItem.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                    // This only marks the point. The map is not redrawn here.
                    MapPointUtilities.setModelCleanUpPoint(p, true);
                }
        });

        pointModellingMenu.add(cleanUpPointItem);
        
        return pointModellingMenu;
    }
    
    // ---------------------------
    // -- interface action operations

    /**
     * Move a location from the current layer to a new layer
     */
    private void movePoint(MapPointLayer layer, MapPoint p) {
        // This delegates to the workspace. The caller redraws afterwards.
        SessionWorkspace.movePoint(layer, p);
    }
}
