/*
 * Dialog that asks for an X and a Y value with two integer spinners and returns them as a
 * coordinate. The constructor builds and shows the dialog; when it is modal, the constructor
 * returns only after OK or Cancel hides it, and getCoordinate then gives the entered point or
 * null.
 */
package ogms.uicomponents;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;

import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.PointXY;

/**
 * Displays a dialog to allow coordinates to be input.
 */
public class CoordinateInputDialog extends GenericDialog implements ActionListener{

    /**
     * Initial point, used only to prefill the spinners; may be null.
     */
    private PointXY point = null;
    private JButton okButton;
    /**
     * Set by actionPerformed; stays null unless OK is pressed.
     */
    private PointXY rtnPoint = null;
    private JSpinner xField;
    private JSpinner yField;

    /**
     * Constructs a <CODE>CoordinateInputDialog</CODE>.
     * 
     * @param point the initial point
     * @param title the title for the dialog
     * @param parent the parent Frame
     * @param modal a boolean indicating whether the dialog should be modal.
     */
    public CoordinateInputDialog(PointXY point, String title, Frame parent, boolean modal){

        super(parent, title, modal);
        this.point = point;
        buildDialog();
    }

    /**
     * Returns the entered coordinate.
     * 
     * @return the entered Cordinate.  Will return null if the user pressed cancel.
     */
    public PointXY getCoordinate() {
        return rtnPoint;
    }

    private void buildDialog() {

        JPanel contentPanel = (JPanel) getContentPane();
        contentPanel.setLayout(new GridLayout(3, 1));

        Dimension tDim = new Dimension(250, 24);

        JPanel xPanel = new JPanel();
        xPanel.add(new JLabel("X:"));
        // Whole numbers from 0 to 100000000 in steps of 1, starting at 0 when no initial point is
        // given.
        SpinnerModel xModel = new SpinnerNumberModel(0, 0, 100000000, 1);
        xField = new JSpinner(xModel);
        xField.setPreferredSize(tDim);
        xField.setMinimumSize(tDim);
        xField.setMaximumSize(tDim);
        xField.setPreferredSize(tDim);
        if(point!=null){
            // Prefills from the given point; without one, the spinner shows 0.
            xField.setValue(point.getX());
        }
        xPanel.add(xField);

        JPanel yPanel = new JPanel();
        yPanel.add(new JLabel("Y:"));
        SpinnerModel yModel = new SpinnerNumberModel(0, 0, 100000000, 1);
        yField = new JSpinner(yModel);
        yField.setPreferredSize(tDim);
        yField.setMinimumSize(tDim);
        yField.setMaximumSize(tDim);
        yField.setPreferredSize(tDim);
        if(point!=null){
            yField.setValue(point.getY());
        }
        yPanel.add(yField);

        JPanel buttonPanel = new JPanel();
        okButton = new JButton("OK");
        okButton.addActionListener(this);
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(this);
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        contentPanel.add(xPanel);
        contentPanel.add(yPanel);
        contentPanel.add(buttonPanel);

        pack();
        setVisible(true);
    }

    public void actionPerformed(ActionEvent e) {

        // Any source other than the OK button is treated as Cancel.
        if(e.getSource() == okButton){
            // Spinner values are turned to text and parsed, so an Integer 350 becomes 350.0; the
            // result is a new Coord, not the initial point.
            rtnPoint = new Coord(Double.parseDouble(xField.getValue()+""), Double.parseDouble(yField.getValue()+""));
            setVisible(false);
        }else{
            rtnPoint = null;
            setVisible(false);
        }
    }
}
