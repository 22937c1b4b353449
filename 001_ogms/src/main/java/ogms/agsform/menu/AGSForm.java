/*
 * Every input is built as a field when the frame is made, laid out in one scrolling column, and
 * the frame is shown from the constructor. Submit runs submit, which reads the current state of
 * those components, refuses to send until all are complete, then gathers them into a key-value map
 * for AGSUploadHandler. The server's reply is the only thing written back into the form, through
 * linkPanel.
 */
package ogms.agsform.menu;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

import org.json.JSONObject;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;

/**
 * Form for donating a borehole dataset: the donor's details, the data source, ownership and
 * access restrictions, a title and description. Submitting posts them with the dataset's name and
 * borehole names to the submission server given in the form; the server's reply names where the
 * AGS files are to be sent, which is shown as a link.
 */
public class AGSForm extends JFrame {

	private final BoreholeDataset dataset;
	private InputField serverField = new InputField("Submission server URL");
	private InputField tokenField = new InputField("Submission access token");
	private TextForm donorForm = new TextForm(new String[] { "Name", "Email" }, new int[] { 30, 30 },
			new String[] { "Your name", "Your email address" }, new String[] { "donorName", "donorEmail" });
	/**
	 * The last array gives the character limits, 100 for the title and 1000 for the description,
	 * which submit checks through isFieldCharacterLimitExceeded.
	 */
	private DataForm descriptionForm = new DataForm(new String[] { "Title", "Description" }, new int[] { 40, 40 },
			new String[] { "A title for the data", "What the data are and where they come from" },
			new String[] { "title", "description" }, new int[] { 100, 1000 });
	private JComboBox<DataSource> sourceCombo = new JComboBox<DataSource>(DataSource.values());
	private RadioButtonPanel ownershipPanel = new RadioButtonPanel(RadioButtonPanel.HORIZONTAL, "Ownership",
			new JRadioButton(Ownership.OWNER.toString()), new JRadioButton(Ownership.PERMISSION.toString()));
	private RadioButtonPanel restrictionsPanel = new RadioButtonPanel("Restrictions",
			new JRadioButton(Restrictions.OPEN.getName()), new JRadioButton(Restrictions.RESTRICTED.getName()));
	private JPanel linkPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

	/**
	 * Shows the form for the dataset.
	 */
	public AGSForm(BoreholeDataset bds) {
		super("Donate Borehole Data: " + bds.getName());
		this.dataset = bds;
		JPanel form = new JPanel();
		form.setLayout(new BoxLayout(form, BoxLayout.Y_AXIS));
		form.add(serverField);
		form.add(tokenField);
		form.add(donorForm);
		form.add(sourceCombo);
		form.add(ownershipPanel);
		form.add(restrictionsPanel);
		form.add(descriptionForm);
		form.add(linkPanel);
		JButton submit = new JButton("Submit");
		submit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				submit();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttons.add(submit);
		setLayout(new BorderLayout());
		add(new JScrollPane(form), BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setSize(600, 750);
		// This is done last so the frame appears fully laid out; constructing an AGSForm is enough
		// to show it.
		setVisible(true);
	}

	/**
	 * Every field must be filled in and within its character limit before anything is sent.
	 */
	private void submit() {
		String restriction = restrictionsPanel.getSelectedButtonText();
		// A radio panel with nothing selected gives null text, so a null ownership or restriction
		// counts as incomplete; DataSource.CHOICE in the combo does too.
		boolean complete = !serverField.getText().isEmpty() && !tokenField.getText().isEmpty()
				&& sourceCombo.getSelectedItem() != DataSource.CHOICE && ownershipPanel.getSelectedButtonText() != null
				&& restriction != null;
		// The bound 2 matches the two fields of both donorForm and descriptionForm; adding a field
		// to either means changing it here and in the copying loop below.
		for (int i = 0; i < 2; i++) {
			complete &= !donorForm.isFieldEmpty(i) && !descriptionForm.isFieldEmpty(i)
					&& !descriptionForm.isFieldCharacterLimitExceeded(i);
		}
		if (!complete) {
			JOptionPane.showMessageDialog(this, "Please fill in every field", "Form Incomplete", JOptionPane.WARNING_MESSAGE);
			return;
		}
		Map<String, String> data = new HashMap<String, String>();
		data.put("userAccessToken", tokenField.getText());
		for (int i = 0; i < 2; i++) {
			data.put(donorForm.getIDName(i), donorForm.getText(i));
			data.put(descriptionForm.getIDName(i), descriptionForm.getText(i));
		}
		data.put("dataSource", ((DataSource) sourceCombo.getSelectedItem()).getIDForMap());
		data.put("ownership", ownershipPanel.getSelectedButtonText());
		// The chosen button's text is mapped back to a Restrictions value through getTag, and its
		// ID value is sent, turned to text by the empty-string append.
		data.put("restrictions", Restrictions.OPEN.getTag(restriction).getIDValue() + "");
		data.put("datasetName", dataset.getName());
		StringBuilder names = new StringBuilder();
		for (Borehole bh : dataset.getBoreholes()) {
			// A separator goes only before later names, so boreholes A, B and C give "A;B;C", and
			// an empty dataset gives an empty string.
			names.append(names.length() > 0 ? ";" : "").append(bh.getName());
		}
		data.put("boreholes", names.toString());
		try {
			JSONObject reply = new AGSUploadHandler().uploadToServer(serverField.getText(), data);
			// A null reply is reported as a send failure and leaves the link panel untouched.
			if (reply == null) {
				JOptionPane.showMessageDialog(this, "The submission could not be sent", "Submission Failed", JOptionPane.ERROR_MESSAGE);
				return;
			}
			// The panel is cleared first so repeated submissions do not pile up links.
			linkPanel.removeAll();
			// With no url key, the default null leaves the panel empty.
			String url = reply.optString("url", null);
			if (url != null) linkPanel.add(new LinkLabel("Send the AGS files here", url));
			linkPanel.revalidate();
			JOptionPane.showMessageDialog(this, reply.toString(2), "Submission Received", JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(this, "The server's reply could not be read", "Submission Failed", JOptionPane.ERROR_MESSAGE);
		}
	}
}
