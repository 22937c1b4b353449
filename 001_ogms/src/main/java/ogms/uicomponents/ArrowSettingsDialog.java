/*
 * Builds a modal Swing dialog that loads an arrow annotation's stored attributes into colour
 * buttons, a font chooser, a text field, check boxes and spinners, and writes the edited values
 * back when Apply is pressed. The dialog is opened either for a single arrow or for an annotation
 * collection with no arrow. In the collection case it edits a placeholder arrow copied from the
 * collection, and apply also writes most settings to the collection. The applyInAction flag,
 * together with the parent settings dialog's matching flag, decides whether apply hands control to
 * that parent or only hides this dialog.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

import ogms.context.SessionWorkspace;
import ogms.fontChooser.JFontChooser;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.annotations.AnnotationCollection;
import uk.ac.draviren.squirrel.api.annotations.Arrow;

/**
 * Dialog for configuring an arrow annotation: its colours, font, text and shape.
 * When opened for an annotation collection, the settings are also written to that collection.
 */
public class ArrowSettingsDialog extends GenericDialog {
	/**
	 * Arrow whose attributes are read by buildUI and rewritten by apply; in collection mode it is
	 * a placeholder not shown anywhere else.
	 */
	private Arrow arrow;
	private JFontChooser fontChooser;
	/**
	 * Colour chosen in this session, or parsed from the stored attribute; null means neither
	 * exists, and apply then leaves ARROW_COLOUR absent.
	 */
	private Color tmpColour = null;
	private Color tmpTxtColour = null;
	private JTextField textField;
	private JCheckBox openArrowCB;
	private JCheckBox labelInsideCB;
	private JSpinner arrowWidthSpinner = null;
	private JSpinner arrowHeadLengthSpinner = null;
	private JSpinner textRotationSpinner = null;
	private JComponent parentWindow;
	private JPanel mainPanel;
	/**
	 * Non-null only when the dialog was opened for a collection without an arrow; each write in
	 * apply is mirrored to it under that condition.
	 */
	private AnnotationCollection ac;
	/**
	 * Enclosing settings dialog in collection mode; when set, Cancel, Reset and apply hide it
	 * instead of this dialog.
	 */
	private AnnotationSettingsDialog parentTabbedPane;

	/**
	 * True only while apply runs, so the parent dialog can tell that this dialog is already
	 * applying.
	 */
	private boolean applyInAction;
	
	
	/**
	 * Spinner start values; apply stores width or head length only when they differ from these.
	 */
	private final int widthDefault = 10;
	private final int headWidthDefault = 40;

	/**
	 * Opens a visible, stand-alone dialog for one arrow; with no collection, the arrow must not be
	 * null.
	 */
	public ArrowSettingsDialog(Arrow arr, JComponent parentWindow) {
		this(arr, parentWindow, true, null, null);
	}		

	/**
	 * Chooses the arrow to edit, reads both stored colours, builds the widgets and shows the
	 * dialog if vis is true.
	 */
	public ArrowSettingsDialog(Arrow arr, JComponent parentWindow, boolean vis, AnnotationCollection coll, AnnotationSettingsDialog tabPanel) {
		// Without an arrow, edit a placeholder built from the collection's attributes
		if (arr==null && coll!=null){
			this.ac=coll;
			arrow = createPlaceholderArrowFromCollectionAttrs(coll);
			this.parentTabbedPane=tabPanel;
		}
		else {
			arrow = arr;
		}
		
		this.parentWindow = parentWindow;
		// Because the dialog is modal, setVisible(true) at the end blocks, so a caller passing vis
		// true resumes only after the dialog is hidden.
		this.setModal(true);
		// Colours are stored as the decimal form of Color.getRGB(), which includes alpha. Opaque
		// red is therefore stored as "-65536", and new Color(-65536) gives back an opaque red.
		if (arrow.getAttrValue("ARROW_COLOUR")!="") {this.tmpColour =new Color(Integer.parseInt(arrow.getAttrValue("ARROW_COLOUR")));}
		if (arrow.getAttrValue("ARROW_TEXT_COLOUR")!="") {this.tmpTxtColour =new Color(Integer.parseInt(arrow.getAttrValue("ARROW_TEXT_COLOUR")));}
		this.buildUI();
		this.setVisible(vis);		
	}
	
	/**
	 * Lays out, top to bottom: the colour row, the font chooser, the text options, the shape
	 * options and the buttons. Each control starts from the arrow's stored attribute, or from a
	 * default when that attribute is empty.
	 */
	private void buildUI() {
		this.setTitle("Arrow Settings");
		this.setLocationRelativeTo(SessionWorkspace.getMainWindow());
		this.setIconImage(ResourceLoader.getInstance().getImage("label.gif"));
		this.setLayout(new BorderLayout());

		this.mainPanel = new JPanel();
		this.mainPanel.setLayout(new BoxLayout(this.mainPanel, BoxLayout.Y_AXIS));
		add(this.mainPanel, BorderLayout.CENTER);
		
		JButton arrowCol = new JButton("Set Arrow Colour");
		arrowCol.setToolTipText("Set the colour of the arrow");
		arrowCol.setAlignmentX(Component.LEFT_ALIGNMENT);
		arrowCol.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ee){
				// JColorChooser returns null on cancel, and the next line then falls back to the
				// stored colour. As a result, cancelling also drops a colour picked earlier in
				// this session but not yet applied.
				tmpColour = JColorChooser.showDialog(parentWindow, "Select Colour", tmpColour);
				if (tmpColour==null && arrow.getAttrValue("ARROW_COLOUR")!="") {tmpColour = new Color(Integer.parseInt(arrow.getAttrValue("ARROW_COLOUR")));}
			}
		});
		JPanel colourPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		colourPanel.setBackground(Color.white);
		colourPanel.add(new JLabel("Arrow Colour "));
		colourPanel.add(arrowCol);
		
		JButton arrowTC = new JButton("Set Arrow Text Colour");
		arrowTC.setToolTipText("Set the text colour of the arrow");
		arrowTC.setAlignmentX(Component.LEFT_ALIGNMENT);
		arrowTC.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ee){
				tmpTxtColour = JColorChooser.showDialog(parentWindow, "Select Colour", tmpTxtColour);
				if (tmpTxtColour==null && arrow.getAttrValue("ARROW_TEXT_COLOUR")!="") {tmpTxtColour = new Color(Integer.parseInt(arrow.getAttrValue("ARROW_TEXT_COLOUR")));}
			}
		});
		
		colourPanel.add(new JLabel("Text Colour "));
		colourPanel.add(arrowTC);
		this.mainPanel.add(colourPanel);

		fontChooser = new JFontChooser();
		String name = null;
		// Missing font attributes fall back to the parent component's current font, one attribute
		// at a time.
		if (!arrow.getAttrValue("FONT").equalsIgnoreCase("")){
			name = arrow.getAttrValue("FONT");
		}
		else{
			name = parentWindow.getGraphics().getFont().getFontName();
		}
		
		int size = 0;
		if (!arrow.getAttrValue("FONT_SIZE").equalsIgnoreCase("")) {
			size = Integer.parseInt(arrow.getAttrValue("FONT_SIZE"));
		}
		else{
			size = parentWindow.getGraphics().getFont().getSize();
		}
		
		// BOLDITALIC is checked first because apply sets BOLD and ITALIC to true as well for a
		// bold-italic font. The combined style is Font.BOLD + Font.ITALIC = 1 + 2 = 3.
		int style = -1;
		if (arrow.getAttrValue("BOLDITALIC").equalsIgnoreCase("true")){
			style = Font.BOLD + Font.ITALIC;
		}
		else if (arrow.getAttrValue("BOLD").equalsIgnoreCase("true")){
			style = Font.BOLD;
		}
		else if (arrow.getAttrValue("ITALIC").equalsIgnoreCase("true")){
			style = Font.ITALIC;
		}
		else{
			style = parentWindow.getGraphics().getFont().getStyle();
		}
		
		// A stored size of "0" fails size>0, so the chooser keeps its own default font.
		if (name !=null && style>-1 && size>0){
			Font f = new Font(name, style, size);
			fontChooser.setSelectedFont(f);
		}
		
		this.mainPanel.add(fontChooser);
					
		JPanel textOptionsPanel = new JPanel();
		
		this.textField = new JTextField(arrow.getText());
		this.textField.setPreferredSize(new Dimension (195, 20));
		textOptionsPanel.add(this.textField);

		this.labelInsideCB = new JCheckBox("Label Inside Arrow?");
		this.labelInsideCB.setPreferredSize(new Dimension (120, 24));
		if (arrow.getAttrValue("ARROW_TEXT_INSIDE").equalsIgnoreCase("true")){
			this.labelInsideCB.setSelected(true);
		}
		else{
			this.labelInsideCB.setSelected(false);
		}		
		textOptionsPanel.add(this.labelInsideCB);

		JLabel textRotationLabel = new JLabel ("Text Rotation:");
		textRotationLabel.setPreferredSize(new Dimension(70, 24));
		textRotationLabel.setVerticalAlignment(SwingConstants.CENTER);
		// Rotation in whole degrees, from 0 to 359, starting at 0 when nothing is stored.
		this.textRotationSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 359, 1));
		textRotationSpinner.setPreferredSize(new Dimension(40, 24));
		textRotationSpinner.setToolTipText("Width of arrow in section window");
		if (arrow.getAttrValue("TEXT_ROTATION")!="") {textRotationSpinner.setValue(Integer.parseInt(arrow.getAttrValue("TEXT_ROTATION")));}

		textOptionsPanel.add(this.labelInsideCB);
		textOptionsPanel.add(textRotationLabel);
		textOptionsPanel.add(textRotationSpinner);

		this.mainPanel.add(textOptionsPanel);

		JPanel miscOptionsPanel = new JPanel();
		
		this.openArrowCB = new JCheckBox("Arrow Open?");
		this.openArrowCB.setPreferredSize(new Dimension(90, 24));
		if (arrow.getAttrValue("ARROW_OPEN").equalsIgnoreCase("true")){
			this.openArrowCB.setSelected(true);
		}
		else{
			this.openArrowCB.setSelected(false);
		}		
		miscOptionsPanel.add(this.openArrowCB);
		
		JLabel arrowHeadLengthLabel = new JLabel ("Arrow Head Length:");
		arrowHeadLengthLabel.setPreferredSize(new Dimension(100, 24));
		arrowHeadLengthLabel.setVerticalAlignment(SwingConstants.CENTER);
		// Head length runs from 10 to 500 in steps of 10 and starts at headWidthDefault (40); a
		// stored value then replaces it.
		this.arrowHeadLengthSpinner = new JSpinner(new SpinnerNumberModel(headWidthDefault, 10, 500, 10));
		arrowHeadLengthSpinner.setPreferredSize(new Dimension(40, 24));
		arrowHeadLengthSpinner.setToolTipText("Length of arrow head in section window");
		if (arrow.getAttrValue("ARROW_HEAD_LENGTH")!="") {arrowHeadLengthSpinner.setValue(Integer.parseInt(arrow.getAttrValue("ARROW_HEAD_LENGTH")));}
		
		miscOptionsPanel.add(arrowHeadLengthLabel);
		miscOptionsPanel.add(arrowHeadLengthSpinner);

		JLabel arrowWidthLabel = new JLabel ("Arrow Width:");
		arrowWidthLabel.setPreferredSize(new Dimension(70, 24));
		arrowWidthLabel.setVerticalAlignment(SwingConstants.CENTER);
		this.arrowWidthSpinner = new JSpinner(new SpinnerNumberModel(widthDefault, 1, 100, 1));
		arrowWidthSpinner.setPreferredSize(new Dimension(40, 24));
		arrowWidthSpinner.setToolTipText("Width of arrow in section window");
		if (arrow.getAttrValue("ARROW_WIDTH")!="") {arrowWidthSpinner.setValue(Integer.parseInt(arrow.getAttrValue("ARROW_WIDTH")));}

		miscOptionsPanel.add(arrowWidthLabel);
		miscOptionsPanel.add(arrowWidthSpinner);
		
		this.mainPanel.add(miscOptionsPanel);
		
		JPanel buttons = new JPanel();
		buttons.setBackground(Color.white);
		buttons.setLayout(new FlowLayout(FlowLayout.CENTER));
		JButton apply = new JButton("Apply");
		apply.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				apply();
			}
		});
		buttons.add(apply);
		
		JButton cancel = new JButton("Cancel");
			cancel.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Cancel writes nothing; it only hides the outer dialog, or this one when no
				// parent is set.
				if (parentTabbedPane!=null){
					parentTabbedPane.setVisible(false);
				}
				else{
					setVisible(false);
				}
			}
		});
		buttons.add(cancel);

		JButton reset = new JButton("Reset Default");
		reset.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Reset clears the stored attributes on the arrow only, not on the collection, and
				// closes without applying, so the renderer's defaults take effect.
				removeAllAttributes(arrow);
				if (parentTabbedPane!=null){
					parentTabbedPane.setVisible(false);
				}
				else{
					setVisible(false);
				}
			}
		});
		buttons.add(reset);
		
		this.mainPanel.add(buttons);
		pack();
		
	}

	/**
	 * Copies every widget value into the arrow and, when a collection is set, into the collection.
	 * It then closes either the parent dialog or this one.
	 */
	public void apply() {
		this.applyInAction=true;
		// Clearing first means any attribute that is not rewritten below ends up absent: a colour
		// that was never chosen, or a width or head length left at its default.
		this.removeAllAttributes(arrow);
		
		// FONT and FONT_SIZE go through the auxiliary attributes of the arrow only; the collection
		// does not receive them.
		Font font = fontChooser.getSelectedFont();
		String fontName = font.getFontName();
		arrow.getAuxiliaryAttributes().setAttributeValue("FONT", fontName);

		int fontSize = font.getSize();
		arrow.getAuxiliaryAttributes().setAttributeValue("FONT_SIZE", Integer.toString(fontSize));

		// A bold-italic font sets all three flags to true; buildUI relies on this order of checks.
		boolean isBoldAndItalic = font.isBold() && font.isItalic();
		if (isBoldAndItalic){
			arrow.setAttrValue("BOLDITALIC", "true");
			if (ac!=null) {ac.setAttrValue("BOLDITALIC", "true");}
		}
		else{
			arrow.setAttrValue("BOLDITALIC", "false");
			if (ac!=null) {ac.setAttrValue("BOLDITALIC", "false");}
		}

		boolean isItalic = font.isItalic();
		if (isItalic){
			arrow.setAttrValue("ITALIC", "true");
			if (ac!=null) {ac.setAttrValue("ITALIC", "true");}
		}
		else{
			arrow.setAttrValue("ITALIC", "false");
			if (ac!=null) {ac.setAttrValue("ITALIC", "false");}
		}

		boolean isBold = font.isBold();
		if (isBold){
			arrow.setAttrValue("BOLD", "true");
			if (ac!=null) {ac.setAttrValue("BOLD", "true");}
		}
		else{
			arrow.setAttrValue("BOLD", "false");
			if (ac!=null) {ac.setAttrValue("BOLD", "false");}
		}
		
		// Colours are written only when one has been chosen or loaded; otherwise the earlier clear
		// leaves them unset.
		if (tmpColour != null) {
			arrow.setAttrValue("ARROW_COLOUR", Integer.toString(tmpColour.getRGB()));
			if (ac!=null) {ac.setAttrValue("ARROW_COLOUR", Integer.toString(tmpColour.getRGB()));}
		}
		
		if (tmpTxtColour != null) {
			arrow.setAttrValue("ARROW_TEXT_COLOUR", Integer.toString(tmpTxtColour.getRGB()));
			if (ac!=null) {ac.setAttrValue("ARROW_TEXT_COLOUR", Integer.toString(tmpTxtColour.getRGB()));}
		}
		
		// The label text is trimmed and stored on the arrow itself, not as an attribute or on the
		// collection.
		arrow.setText(this.textField.getText().trim());

		if (this.openArrowCB.isSelected()==true){
			arrow.setAttrValue("ARROW_OPEN", "true");
			if (ac!=null) {ac.setAttrValue("ARROW_OPEN", "true");}
		}
		else {
			arrow.setAttrValue("ARROW_OPEN", "false");
			if (ac!=null) {ac.setAttrValue("ARROW_OPEN", "false");}
		}
		
		if (this.labelInsideCB.isSelected()==true){
			arrow.setAttrValue("ARROW_TEXT_INSIDE", "true");
			if (ac!=null) {ac.setAttrValue("ARROW_TEXT_INSIDE", "true");}
		}
		else {
			arrow.setAttrValue("ARROW_TEXT_INSIDE", "false");
			if (ac!=null) {ac.setAttrValue("ARROW_TEXT_INSIDE", "false");}
		}
		

		// Rotation is always stored, even at 0, unlike width and head length below.
		arrow.setAttrValue("TEXT_ROTATION", textRotationSpinner.getValue().toString());
		if (ac!=null) {ac.setAttrValue("TEXT_ROTATION", textRotationSpinner.getValue().toString());}
		
		// Width and head length are only stored when they differ from the defaults; otherwise an
		// earlier value is removed, so the renderer's default applies.
		if (!Integer.valueOf(((Integer)arrowWidthSpinner.getValue()).intValue()).equals(widthDefault)){
			// Example: a width of 12 is stored as "12", while a width of 10 equals widthDefault
			// and goes to the removal branch.
			arrow.setAttrValue("ARROW_WIDTH", arrowWidthSpinner.getValue().toString());
			if (ac!=null) {ac.setAttrValue("ARROW_WIDTH", arrowWidthSpinner.getValue().toString());}
		}
		else {
			arrow.getAuxiliaryAttributes().removeAuxiliaryAttribute("ARROW_WIDTH");
			if (ac!=null) {ac.getAuxiliaryAttributes().removeAuxiliaryAttribute("ARROW_WIDTH");}
		}
		
		if (!Integer.valueOf(((Integer)this.arrowHeadLengthSpinner.getValue()).intValue()).equals(headWidthDefault)){
			arrow.setAttrValue("ARROW_HEAD_LENGTH", this.arrowHeadLengthSpinner.getValue().toString());
			if (ac!=null) {ac.setAttrValue("ARROW_HEAD_LENGTH", this.arrowHeadLengthSpinner.getValue().toString());}
		}
		else {
			arrow.getAuxiliaryAttributes().removeAuxiliaryAttribute("ARROW_HEAD_LENGTH");
			if (ac!=null) {ac.getAuxiliaryAttributes().removeAuxiliaryAttribute("ARROW_HEAD_LENGTH");}
		}

		// If the parent reports it is already applying, the parent is not called again and only
		// this dialog hides. Otherwise the parent applies its own settings and then closes.
		if (this.parentTabbedPane!=null && !parentTabbedPane.isApplyInAction()){
			this.parentTabbedPane.apply();
			this.parentTabbedPane.setVisible(false);
		}
		else{
			this.setVisible(false);
		}
		// The flag is cleared only after the parent hand-off, so the parent sees it as true
		// throughout its own apply.
		this.applyInAction=false;
	}
	
	/**
	 * Removes every arrow attribute this dialog manages. Apply calls it before rewriting, and the
	 * Reset button uses it to fall back to the defaults.
	 */
	private void removeAllAttributes(Arrow arrow){
		arrow.getAuxiliaryAttributes().removeAuxiliaryAttribute("FONT");
		arrow.getAuxiliaryAttributes().removeAuxiliaryAttribute("FONT_SIZE");
		arrow.getAuxiliaryAttributes().removeAuxiliaryAttribute("BOLDITALIC");
		arrow.getAuxiliaryAttributes().removeAuxiliaryAttribute("ITALIC");
		arrow.getAuxiliaryAttributes().removeAuxiliaryAttribute("BOLD");
		arrow.getAuxiliaryAttributes().removeAuxiliaryAttribute("LABEL_COLOUR");
		arrow.getAuxiliaryAttributes().removeAuxiliaryAttribute("LABEL_TEXT_COLOUR");
		arrow.getAuxiliaryAttributes().removeAuxiliaryAttribute("ARROW_WIDTH");
		arrow.getAuxiliaryAttributes().removeAuxiliaryAttribute("ARROW_OPEN");
		arrow.getAuxiliaryAttributes().removeAuxiliaryAttribute("ARROW_TEXT_COLOUR");
		arrow.getAuxiliaryAttributes().removeAuxiliaryAttribute("ARROW_COLOUR");
		arrow.getAuxiliaryAttributes().removeAuxiliaryAttribute("TEXT_ROTATION");
		arrow.getAuxiliaryAttributes().removeAuxiliaryAttribute("ARROW_HEAD_LENGTH");
		arrow.getAuxiliaryAttributes().removeAuxiliaryAttribute("ARROW_TEXT_INSIDE");
	}

	/**
	 * Returns the panel holding all the controls and buttons, so a caller can place it inside
	 * another container.
	 */
	public Component getMainPanel(){
		return this.mainPanel;
	}

	/**
	 * Builds an unattached Arrow whose attributes are copied from the collection, so buildUI can
	 * read collection defaults the same way it reads an arrow. Label text is not copied.
	 */
	private Arrow createPlaceholderArrowFromCollectionAttrs(AnnotationCollection coll){
		Arrow arrow = new Arrow();
		arrow.getAuxiliaryAttributes().setAttributeValue("FONT", coll.getAttrValue("FONT"));
		arrow.getAuxiliaryAttributes().setAttributeValue("FONT_SIZE", coll.getAttrValue("FONT_SIZE"));
		
		arrow.setAttrValue("BOLDITALIC", coll.getAttrValue("BOLDITALIC"));
		arrow.setAttrValue("ITALIC", coll.getAttrValue("ITALIC"));
		arrow.setAttrValue("BOLD", coll.getAttrValue("BOLD"));
		arrow.setAttrValue("ARROW_COLOUR", coll.getAttrValue("ARROW_COLOUR"));
		arrow.setAttrValue("ARROW_TEXT_COLOUR", coll.getAttrValue("ARROW_TEXT_COLOUR"));
		arrow.setAttrValue("ARROW_OPEN", coll.getAttrValue("ARROW_OPEN"));
		arrow.setAttrValue("TEXT_ROTATION", coll.getAttrValue("TEXT_ROTATION"));
		arrow.setAttrValue("ARROW_WIDTH", coll.getAttrValue("ARROW_WIDTH"));
		arrow.setAttrValue("ARROW_HEAD_LENGTH", coll.getAttrValue("ARROW_HEAD_LENGTH"));
		arrow.setAttrValue("ARROW_TEXT_INSIDE", coll.getAttrValue("ARROW_TEXT_INSIDE"));

		return arrow;
	}

	/**
	 * @return Returns the applyInAction.
	 */
	public boolean isApplyInAction() {
		return applyInAction;
	}
	/**
	 * @param applyInAction The applyInAction to set.
	 */
	public void setApplyInAction(boolean applyInAction) {
		// This class never reads the flag itself; other code reads it through isApplyInAction to
		// tell whether an apply is in progress.
		this.applyInAction = applyInAction;
	}
}
