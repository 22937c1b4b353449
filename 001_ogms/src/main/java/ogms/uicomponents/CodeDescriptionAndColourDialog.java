/*
 * A modal dialog that asks for a code, an optional description and an optional colour, plus
 * whether the code is project level or workspace level. The constructor lays out the rows, shows
 * the dialog and returns only when ok() or cancel() hides it, after which the caller reads the
 * getters. Only ok() copies the field values into the result fields, so after cancel the results
 * stay null or false and every has* method returns false. The colour is typed or chosen as
 * space-separated "R G B" text and is parsed in ok().
 */
package ogms.uicomponents;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ogms.context.SessionWorkspace;
import ogms.utilities.ResourceLoader;

/**
 * A dialog which accepts a code, a description and a colour from the user and
 * returns them to the caller.
 *
 */
public class CodeDescriptionAndColourDialog extends GenericDialog {
	
	private JTextField codeField;
	private JTextField descField;	
	private JTextField colourField;
	
	/**
	 * Stay null until ok() runs, so callers should test hasCode, hasDescription or hasColour
	 * before using them.
	 */
	private String code = null;
	private String description = null;
	private Color c = null;
	
	private JRadioButton projectCodeRB;
	private JRadioButton workspaceCodeRB;
	
	/**
	 * Copied from the radio button in ok(); stays false after a cancel.
	 */
	private boolean projectCode = false;	
	
	/**
	 * These flags decide only which rows are shown; the description and colour fields are built
	 * either way so ok() can always read them.
	 */
	private boolean includeDescription = true;
	private boolean includeColour = true;
	
	
	public CodeDescriptionAndColourDialog(String title, boolean includeColour, boolean includeDescription) {
		// Starts with empty code and description text.
		this(title,includeColour,includeDescription,"","");		
	}
	
	public CodeDescriptionAndColourDialog(String title, boolean includeColour, boolean includeDescription, String code, String description) {
		setTitle(title);
		setIconImage(ResourceLoader.getInstance().getImage("dictionary.gif"));
		setModal(true);
		toFront();
		setLocationRelativeTo(SessionWorkspace.getMainWindow());
		
		this.includeDescription = includeDescription;
		this.includeColour = includeColour;
		
		// The controls must exist before pack() sizes the dialog, and setVisible(true) then blocks
		// because the dialog is modal.
		buildUI(code,description);
		
		pack();
		setVisible(true);
	}
	
	private void buildUI(String defaultCode, String defaultDescription) {
		Dimension dim = new Dimension(300,24);
		codeField = new JTextField(defaultCode);
		descField = new JTextField(defaultDescription);
		
		colourField = new JTextField();
		codeField.setMinimumSize(dim);
		codeField.setPreferredSize(dim);
		descField.setMinimumSize(dim);
		descField.setPreferredSize(dim);
		colourField.setMinimumSize(dim);
		colourField.setPreferredSize(dim);
		
		//Layout the panel
		GridLayout gl = new GridLayout(5,1);
		
		JPanel codePanel = new JPanel();
		codePanel.add(new JLabel("Code"));
		codePanel.add(codeField);
		
		JPanel descPanel = new JPanel();
		descPanel.add(new JLabel("Description"));
		descPanel.add(descField);
		
		final JPanel colourPanel = new JPanel();
		colourPanel.add(new JLabel("Colour [R G B]"));
		colourPanel.add(colourField);
		JButton cButton = new JButton("Choose");
		cButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				// The chooser opens with no initial colour, and its result is written with single
				// spaces, e.g. red becomes "255 0 0", which is the form ok() splits on.
				Color tmpColour = JColorChooser.showDialog(colourPanel,"Select Colour", null);
				if (tmpColour != null) {
					colourField.setText(""+tmpColour.getRed()+" "+tmpColour.getGreen()+" "+tmpColour.getBlue());				
				}				
			}
		});
		colourPanel.add(cButton);
		
		JPanel projectChoicePanel = new JPanel(); 
		projectChoicePanel.setLayout(new GridBagLayout());
		projectChoicePanel.setBorder(new TitledBorder("Code Level"));

		projectCodeRB = new JRadioButton("Project Code");
		projectCodeRB.setToolTipText("This will only add the new code to the project code library");
		workspaceCodeRB = new JRadioButton("Workspace Code");
		workspaceCodeRB.setToolTipText("This will add the new code to the workspace code library");
		ButtonGroup radioGroup = new ButtonGroup();
		radioGroup.add(projectCodeRB);
		radioGroup.add(workspaceCodeRB);
		
		projectChoicePanel.add(projectCodeRB,c);
		projectChoicePanel.add(workspaceCodeRB,c);
		
		// Project Code starts selected, so projectCode comes out true unless the user switches to
		// Workspace Code.
		projectCodeRB.setSelected(true);
		

		JPanel buttonPanel = new JPanel();

		JButton okButton = new JButton("Ok");
		okButton.addActionListener(new ActionListener() {			
			public void actionPerformed(ActionEvent e) {
				ok();
			}
		});
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {			
			public void actionPerformed(ActionEvent e) {
				cancel();				
			}
		});

		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);


		JPanel mainPanel = (JPanel)getContentPane();
		
		mainPanel.setLayout(gl);
		mainPanel.add(codePanel);
		// A hidden description row still has its field read by ok(), so any default description
		// passed in is returned.
		if (includeDescription) {
			mainPanel.add(descPanel);
		}
		// When this row is hidden the colour text stays empty, so hasColour returns false.
		if (includeColour) {
			mainPanel.add(colourPanel);
		}
		mainPanel.add(projectChoicePanel);
		mainPanel.add(buttonPanel);
	}



	
	protected void cancel() {
		setVisible(false);		
	}



	protected void ok() {
		System.out.println("ok()");
		// Trimming means whitespace-only input becomes empty, and hasCode then returns false.
		code = codeField.getText().trim();
		description = descField.getText().trim();
		projectCode = projectCodeRB.isSelected();
		String cStr = colourField.getText();
		// The text is split on single spaces, e.g. "0 128 255" gives Color(0,128,255). An empty
		// field, which is always the case when the colour row is hidden, fails parseInt and leaves
		// c null. Fewer than three values also leave c null. Values outside 0 to 255 make the
		// Color constructor throw IllegalArgumentException, which is caught and leaves c null.
		if (cStr != null && !cStr.equalsIgnoreCase("UNSPECIFIED")) {
			// Because the split is on single spaces, a doubled space as in "0  128 255" yields an
			// empty part that fails parseInt.
			String[] vals = cStr.split(" ");
			// NumberFormatException is a subclass of IllegalArgumentException, so it must be
			// caught before the broader catch to get its own message; values past the third, as in
			// "1 2 3 4", are ignored.
			try {
				int r = Integer.parseInt(vals[0]);
				int g = Integer.parseInt(vals[1]);
				int b = Integer.parseInt(vals[2]);
				
				c = new Color(r,g,b);
				
			} catch (NumberFormatException e) {
				System.out.println("Colour values must be integers");
			} catch (ArrayIndexOutOfBoundsException e) {
				System.out.println("Colour requires three values");
			} catch (IllegalArgumentException e) {
				System.out.println("Colour values must be between 0 and 255");
			}

		} 
		
		
		
		System.out.println(code);
		System.out.println(description);
		System.out.println(c);
		
		// Hiding the dialog releases the constructor, after which the caller reads the results.
		setVisible(false);
	}
	
	public String getCode() {		
		return code;
	}
	
	public boolean hasCode() {
		// An empty code counts the same as no code.
		if (code != null && code.length() > 0) {
			return true;
		}
		return false;
	}
	
	public boolean hasDescription() {
		if (description != null && description.length() > 0) {
			return true;
		}
		return false;
	}
	
	public boolean hasColour() {
		if (c != null) {
			return true;
		}
		return false;
	}
	
	public String getDescription() {
		return description;
	}
	
	public Color getColour() {
		return c;
	}
	
	public boolean isProjectCode() {
		return projectCode;
	}
	

}
