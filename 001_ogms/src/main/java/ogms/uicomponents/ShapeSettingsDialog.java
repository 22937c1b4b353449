/*
 * A modal dialog edits a Shape in place: each control is seeded from the shape's current text,
 * font, anchor point and its WIDTH, HEIGHT and ROTATION attributes. Each control's listener writes
 * its value back into the shape's auxiliary attributes or font settings as soon as it changes,
 * then revalidates and repaints the owning panel so the shape is redrawn at once. Fonts are the
 * one exception: they reach the shape only when Apply Font is pressed. The layout is text box and
 * buttons at the top, font chooser in the centre, and a style panel plus position spinners at the
 * bottom.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import ogms.context.SessionWorkspace;
import ogms.fontChooser.JFontChooser;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.annotations.Annotation;
import uk.ac.draviren.squirrel.api.annotations.Shape;

/**
 * Dialog to allow the user to modify various attributes of a shape.
 */
public class ShapeSettingsDialog extends GenericDialog {

    /**
     * Instantiate a dialog box to allow the user to adjust the properties of the specified
     * Shape object.
     * 
     * @param shape The shape object.
     * @param panel The panel containing the shape.
     */
	public static void newInstance(final Shape shape, final Component panel){
		// Nothing needs to keep the instance, because the constructor shows the modal dialog and
		// returns only after the user closes it.
		new ShapeSettingsDialog(shape, panel);
	}

	/** Contstuctor. */
    private ShapeSettingsDialog(final Shape shape, final Component panel){
        super(SessionWorkspace.getMainWindow(), "Style and Edit Shape");
        // The UI must be built before sizing and showing, so that the components exist when the
        // dialog is laid out.
        buildUI(shape, panel);
		setSize(550, 700);
	    setLocationRelativeTo(panel);
	    setModal(true);
	    // This must stay the last step: on a modal dialog setVisible(true) blocks until the dialog
	    // closes, so any code placed after it would run only then.
	    setVisible(true);
    }

    /** Initialise the UI components. */
    private void buildUI(final Shape shape, final Component panel){
        // getAttr yields an empty string rather than null when the shape has no TEXT value, so the
        // length check below is always safe.
        String text = getAttr("TEXT", shape);
        final String placeholder = "Add text...";

        // create main panel
        final JPanel mainPanel = (JPanel)this.getContentPane();
        mainPanel.setLayout(new BorderLayout());
        mainPanel.setBackground(Color.WHITE);

        // add text panel
        final JPanel textPanel = new JPanel(new BorderLayout());
        textPanel.setBorder(new LineBorder(Color.WHITE, 10));
        textPanel.setBackground(Color.WHITE);
        mainPanel.add(textPanel, BorderLayout.NORTH);

        // buttons to manipulate panel text
        final JPanel textButtonPanel = new JPanel(new GridLayout(3, 1));
        textButtonPanel.setBackground(Color.WHITE);
        textButtonPanel.setSize(new Dimension(50, 100));
        textPanel.add(textButtonPanel, BorderLayout.EAST);

        final JTextArea textBox = new JTextArea(text);
        // The placeholder is only displayed. It is not written to the shape while it is still in
        // the box.
        if(text.length() < 1) textBox.setText(placeholder);
        textBox.setBorder(new LineBorder(Color.BLACK, 1));
        textBox.setLineWrap(true);
        // The box uses the dialog's own font, not the shape's font, so font changes are not
        // previewed here.
        textBox.setFont(getFont());

        final JScrollPane textArea = new JScrollPane(textBox);
        textArea.setSize(360, 100);
        // BorderLayout ignores setSize, so copying the 360 by 100 size into the preferred size is
        // what actually fixes the scroll pane's dimensions.
        textArea.setPreferredSize(textArea.getSize());
        
        textPanel.add(textArea, BorderLayout.CENTER);

        final JButton clear =
            new JButton("Clear",
            new ImageIcon(ResourceLoader.getInstance().getImage("trashCan.gif")));
        clear.setToolTipText("Clear all text");
        textButtonPanel.add(clear);

        final JPanel alignPanel = new JPanel(new GridLayout(1, 3));
        alignPanel.setBackground(Color.WHITE);
        textButtonPanel.add(alignPanel);

        final JButton leftAlign =
            new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("alignleft.gif")));
        leftAlign.setToolTipText("Align text left");
        alignPanel.add(leftAlign);

        final JButton centerAlign =
            new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("aligncenter.gif")));
        centerAlign.setToolTipText("Align text centrally");
        alignPanel.add(centerAlign);   

        final JButton rightAlign =
            new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("alignright.gif")));
        rightAlign.setToolTipText("Align text right");
        alignPanel.add(rightAlign);

        final JButton applyFont = new JButton("Apply Font");
        applyFont.setToolTipText("Apply the chsen font to the text");
        textButtonPanel.add(applyFont);

        // add font chooser panel to main panel
        final JPanel fontPanel = new JPanel(new BorderLayout());
        fontPanel.setBackground(Color.WHITE);
        mainPanel.add(fontPanel, BorderLayout.CENTER);

        final JFontChooser fontChooser = new JFontChooser();
        // Recursion reaches the chooser's nested sub-panels as well, but only the children that
        // exist at this point, so it must follow construction of the chooser.
        chainBachgroundColour(fontChooser, Color.WHITE);
        // The chooser starts on the shape's font when one is set, otherwise on the dialog's font.
        if (shape.getFont() != null) {
            fontChooser.setSelectedFont(shape.getFont());
        }
        else {
            fontChooser.setSelectedFont(getFont());
        }
        fontPanel.add(fontChooser, BorderLayout.CENTER);
        
        // Style and position panel
        final JPanel lowerPanel = new JPanel(new BorderLayout());
        lowerPanel.setBackground(Color.WHITE);
        mainPanel.add(lowerPanel, BorderLayout.SOUTH);
        
        final JPanel positionPanel = new JPanel(new GridLayout(6, 2));
        positionPanel.setBackground(Color.WHITE);
        positionPanel.setBorder(new LineBorder(Color.WHITE, 10));
        
        // styling
        StylingDialog sd = new StylingDialog((JPanel) panel, shape, false);
        lowerPanel.add(sd.getStylePanel(), BorderLayout.CENTER);
        
        lowerPanel.add(positionPanel, BorderLayout.SOUTH);
        
        // position labels and spinners
        final JLabel xLabel = new JLabel("X position ");
        positionPanel.add(xLabel);
        final JSpinner xPos =
            new JSpinner(new SpinnerNumberModel(shape.getAnchorPoint().getX(), -100000000.0,
                100000000.0, 1.0));
        positionPanel.add(xPos);

        final JLabel yLabel = new JLabel("Y position ");
        positionPanel.add(yLabel);
        final JSpinner yPos =
            new JSpinner(new SpinnerNumberModel(shape.getAnchorPoint().getY(), -100000000.0,
                100000000.0, 1.0));
        positionPanel.add(yPos);

        final JLabel wLabel = new JLabel("Width");
        positionPanel.add(wLabel);
        final JSpinner width =
            new JSpinner(new SpinnerNumberModel(shape.getAuxiliaryAttributes()
                    .getAuxiliaryAttribute("WIDTH").getValueAsFloat().doubleValue(), 0.0, 500000.0, 1.0));
        positionPanel.add(width);

        final JLabel hLabel = new JLabel("Height");
        positionPanel.add(hLabel);
        final JSpinner height =
            new JSpinner(new SpinnerNumberModel(shape.getAuxiliaryAttributes()
                    .getAuxiliaryAttribute("HEIGHT").getValueAsFloat().doubleValue(), 0.0, 500000.0, 1.0));
        positionPanel.add(height);

        final JLabel rLabel = new JLabel("Rotation");
        positionPanel.add(rLabel);
        final JSpinner rotation =
            new JSpinner(new SpinnerNumberModel(Math.max(-360.0, Math.min(360.0,
                Math.toDegrees(shape.getAuxiliaryAttributes()
                    .getAuxiliaryAttribute("ROTATION").getValueAsFloat()))), -360.0, 360.0, 1.0));
        positionPanel.add(rotation);

        textBox.addKeyListener(new KeyListener() {
            public void keyTyped(final KeyEvent e) {}
            public void keyPressed(final KeyEvent event) {}
            // Every released key, including arrows and modifiers, writes the full box text to
            // TEXT; the dialog and the owning panel are both revalidated and repainted so the
            // shape's text redraws immediately.
            public void keyReleased(final KeyEvent event) {
                if (textBox.getText().equals(placeholder)) return;
                shape.getAuxiliaryAttributes().setAttributeValue("TEXT", textBox.getText());
                ShapeSettingsDialog.this.validate();
                ShapeSettingsDialog.this.repaint();
                panel.validate();
                panel.repaint();
            }
        });
        
        textBox.addFocusListener(new FocusListener(){
            public void focusGained(final FocusEvent event){
                // Selecting everything on focus means the first keystroke replaces the
                // placeholder, or the existing text, instead of appending to it.
                textBox.selectAll();
            }
            
            public void focusLost(final FocusEvent e){

            }
        });

        clear.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
                // Clearing leaves the box empty rather than restoring the placeholder, and stores
                // the empty string as the shape's text.
                textBox.setText("");
                shape.getAuxiliaryAttributes().setAttributeValue("TEXT", textBox.getText());
                ShapeSettingsDialog.this.validate();
                ShapeSettingsDialog.this.repaint();
                panel.validate();
                panel.repaint();
            }
        });
        
        leftAlign.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                // Alignment is stored only as the string LEFT, CENTER or RIGHT under TEXT_ALIGN;
                // the buttons hold no state and do not show which alignment is current.
                shape.getAuxiliaryAttributes().setAttributeValue("TEXT_ALIGN", "LEFT");
                ShapeSettingsDialog.this.validate();
                ShapeSettingsDialog.this.repaint();
                panel.validate();
                panel.repaint();
            }
        });

        centerAlign.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                shape.getAuxiliaryAttributes().setAttributeValue("TEXT_ALIGN", "CENTER");
                ShapeSettingsDialog.this.validate();
                ShapeSettingsDialog.this.repaint();
                panel.validate();
                panel.repaint();
            }
        });

        rightAlign.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                shape.getAuxiliaryAttributes().setAttributeValue("TEXT_ALIGN", "RIGHT");
                ShapeSettingsDialog.this.validate();
                ShapeSettingsDialog.this.repaint();
                panel.validate();
                panel.repaint();
            }
        });

        applyFont.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                // The chooser's integer size and style are stored as decimal strings, for example
                // a 12 point size becomes "12", while the family is stored as its name.
                shape.setFontSize(Integer.toString(fontChooser.getSelectedFontSize()));
                shape.setFontStyle(Integer.toString(fontChooser.getSelectedFontStyle()));
                shape.setFontName(fontChooser.getSelectedFontFamily());
                ShapeSettingsDialog.this.validate();
                ShapeSettingsDialog.this.repaint();
                panel.validate();
                panel.repaint();
            }
        });

        xPos.addChangeListener(new ChangeListener() {
            public void stateChanged(final ChangeEvent event) {
                // The spinner value is turned into a Double and back into a string, so a value of
                // 12 is stored as "12.0"; the anchor is read through getAnchorPoint but written to
                // the ANCHOR_X attribute.
                final String val = String.valueOf(Double.valueOf(xPos.getValue().toString()));
                shape.getAuxiliaryAttributes().setAttributeValue("ANCHOR_X", val);
                // Only the owning panel is repainted, since the dialog's own display does not
                // depend on the position.
                panel.validate();
                panel.repaint();
            }
        });

        yPos.addChangeListener(new ChangeListener() {
            public void stateChanged(final ChangeEvent event) {
                final String val = String.valueOf(Double.valueOf(yPos.getValue().toString()));
                shape.getAuxiliaryAttributes().setAttributeValue("ANCHOR_Y", val);
                panel.validate();
                panel.repaint();
            }
        });

        width.addChangeListener(new ChangeListener() {
            public void stateChanged(final ChangeEvent event) {
                final String val = String.valueOf(Double.valueOf(width.getValue().toString()));
                shape.getAuxiliaryAttributes().setAttributeValue("WIDTH", val);
                panel.validate();
                panel.repaint();
            }
        });

        height.addChangeListener(new ChangeListener() {
            public void stateChanged(final ChangeEvent event) {
                final String val = String.valueOf(Double.valueOf(height.getValue().toString()));
                shape.getAuxiliaryAttributes().setAttributeValue("HEIGHT", val);
                panel.validate();
                panel.repaint();
            }
        });
        
        rotation.addChangeListener(new ChangeListener() {
            public void stateChanged(final ChangeEvent event) {
                final String val =
                    String.valueOf(Math.toRadians(Double.valueOf(rotation.getValue().toString())));
                shape.getAuxiliaryAttributes().setAttributeValue("ROTATION", val);
                panel.validate();
                panel.repaint();
            }
        });
    }

    /**
     * Method to return the value of a string attribute, if one exists.
     * 
     * @param attr The name of the attribute.
     * @param annotation The annotation containing the attribute.
     * @return String containing the attribute, or an empty string if no attribute exists
     */
    private String getAttr(final String attr, final Annotation annotation){
        // An empty string is the default both when the annotation has no attribute set and when
        // the named attribute has no value.
        String ret = "";
        
        // The attribute set itself may be absent, so it is checked before any lookup.
        if(annotation.getAuxiliaryAttributes() != null){
            final String tret = annotation.getAuxiliaryAttributes().getAttributeValue(attr);
            if(tret != null){
                ret = tret;            
            }
        }
        return ret;
    }
    
    /**
     * Method to change the background colour of a component and its children recursively.
     * 
     * @param comp The composite component.
     * @param col The colour to set the background to.
     */
    private void chainBachgroundColour(final Component comp, final Color col){
        // The parent is coloured before its children, and each child is handled by a recursive
        // call, so the whole subtree ends up with the same background.
        comp.setBackground(col);
        if(comp instanceof Container){
            // The recursion goes as deep as the components are nested, and a component with no
            // children simply ends it.
            for(Component child : ((Container) comp).getComponents()){
                chainBachgroundColour(child, col);
            }
        }
    }
}
