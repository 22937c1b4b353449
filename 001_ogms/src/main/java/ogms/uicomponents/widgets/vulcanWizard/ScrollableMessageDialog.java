package ogms.uicomponents.widgets.vulcanWizard;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.UIManager;

import uk.ac.draviren.squirrel.api.io.vulcan.ErrorMessage;
import uk.ac.draviren.squirrel.api.io.vulcan.FieldErrorMessages;
import uk.ac.draviren.squirrel.api.io.vulcan.ScrollMessage;

/**
 * Displays warnings/errors in a child dialog. Errors are appended
 * in the panel with a scrollable window. The dialog is unmodal - the user
 * is still able to interact with the parent window when the dialog is displayed.
 * 
 */
public class ScrollableMessageDialog extends JDialog {

	/**
	 * True while the dialog window is open.
	 */
	private boolean errorDialogOpen;
	private JPanel messagePanel;
	private JTextPane errorTextPane;
	private JPanel closeButtonPanel;
	private JButton btnClose;
	private JTextPane messageTextPane;
	private JScrollPane errorScrollPane;
	private JPanel errorMessagePanel;
	private JPanel errorIconPanel;
	private JLabel lblErrorIconLabel;

	private Icon icon;

	private String errorSummaryMessage;

	private String scrolledErrors;

	/**
	 * Default private constructor. The class instance are to be created using the public constructor only
	 * 
	 * @see ScrollableMessageDialog#ScrollableMessageDialog(Window, ScrollMessage)
	 * @see ScrollableMessageDialog#ScrollableMessageDialog(Window, FieldErrorMessages)
	 */
	private ScrollableMessageDialog(Window parentWindow) {
		// The dialog is made visible before the public constructors set the title and build the
		// content. They revalidate and repaint afterwards for that reason.
		super(parentWindow);
		setIconImages(parentWindow.getIconImages());
		// Placed 100 px right and below the parent's top-left corner, with a fixed size of 400 x
		// 300.
		setBounds(parentWindow.getBounds().x + 100, parentWindow.getBounds().y + 100, 400, 300);
		// errorDialogOpen is set when the window first opens. It is cleared when the window is
		// disposed, either by the title bar close or by the Close button.
		addWindowListener(new WindowListener() {

			@Override
			public void windowOpened(WindowEvent e) {
				errorDialogOpen = true;
			}

			@Override
			public void windowIconified(WindowEvent e) {
			}

			@Override
			public void windowDeiconified(WindowEvent e) {
			}

			@Override
			public void windowDeactivated(WindowEvent e) {
			}

			@Override
			public void windowClosing(WindowEvent e) {
			}

			@Override
			public void windowClosed(WindowEvent e) {
				errorDialogOpen = false;
			}

			@Override
			public void windowActivated(WindowEvent e) {
			}
		});
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// JDialog(Window) creates a modeless dialog, so this returns at once and construction
		// continues while the dialog is showing.
		setVisible(true);
	}

	/**
	 * Initialises the dialog instance
	 * 
	 * @param parentWindow
	 *            parent window to host the widget
	 * @param scrollMessage
	 *            instance of {@link ScrollMessage} containing both the details of the occurred exception and the stack of
	 *            errors to be displayed
	 */
	public ScrollableMessageDialog(Window parentWindow, ScrollMessage scrollMessage) {
		this(parentWindow);
		setTitle("Errors while parcing file(s)");
		// retrieve relevant error messages
		errorSummaryMessage = scrollMessage.getMessage();
		scrolledErrors = scrollMessage.getAdditionalMessage();
		// if error is an instance of ErrorMessage class then icon is error, otherwise information
		if (scrollMessage instanceof ErrorMessage) {
			icon = UIManager.getIcon("OptionPane.errorIcon");
		} else {
			icon = UIManager.getIcon("OptionPane.informationIcon");
		}
		createDialog();
		// Components were added after the dialog became visible, so the layout must be recomputed.
		revalidate();
		repaint();

	}

	/**
	 * Initialises the dialog instance for the purpose of displaying the list of spotted field errors
	 * 
	 * @param parentWindow
	 *            parent window to host the widget
	 * @param errorMessages
	 *            instance of {@link FieldErrorMessages} containing all the errors to be displayed
	 */
	public ScrollableMessageDialog(Window parentWindow, FieldErrorMessages errorMessages) {
		this(parentWindow);
		setTitle("Field errors spoted!");
		// The \r\n produces two lines in the summary text pane.
		errorSummaryMessage = "The following errors have been spotted in your files!\r\nPlease make sure all restictions are met.";
		scrolledErrors = parseErrorString(errorMessages);

		// icon is error
		icon = UIManager.getIcon("OptionPane.errorIcon");
		createDialog();
		revalidate();
		repaint();

	}

	/**
	 * Parses instance of {@link FieldErrorMessages} into a concatanated error messages {@link String}
	 * 
	 * @param errorMessages
	 *            the field errors to concatenate
	 * @return the file names and their errors, separated by line breaks
	 */
	private String parseErrorString(FieldErrorMessages errorMessages) {
		// Each file name is followed by its errors on the next line, and blocks are separated by
		// an empty line. For files a and b this gives "a\r\nE1\r\n\r\nb\r\nE2\r\n". An empty list
		// gives "".
		StringBuffer errorBuffer = new StringBuffer();
		String prefix = "";
		for (FieldErrorMessages.FileError error : errorMessages.getErrorList()) {
			errorBuffer.append(prefix);
			// The prefix stays empty for the first entry, so the text has no leading line break.
			prefix = "\r\n";
			errorBuffer.append(error.getFilename());
			errorBuffer.append(prefix);
			errorBuffer.append(error.getErrors());
			errorBuffer.append(prefix);
		}
		return errorBuffer.toString();
	}

	/**
	 * Utility method to initialise the dialog UI components
	 */
	private void createDialog() {
		getContentPane().setLayout(new BorderLayout(0, 0));

		messagePanel = new JPanel();
		getContentPane().add(messagePanel, BorderLayout.NORTH);
		messagePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));

		// panel with the error icon
		errorIconPanel = new JPanel();
		messagePanel.add(errorIconPanel);
		lblErrorIconLabel = new JLabel();
		lblErrorIconLabel.setIcon(icon);
		errorIconPanel.add(lblErrorIconLabel);

		// put summary error message next to the icon
		messageTextPane = new JTextPane();
		errorIconPanel.add(messageTextPane);

		// The summary pane is both disabled and non-editable, so it takes no input.
		messageTextPane.setEnabled(false);
		messageTextPane.setEditable(false);
		messageTextPane.setText(errorSummaryMessage);

		// panel and pane with details for the error
		errorMessagePanel = new JPanel();
		// JPanel's default layout is FlowLayout, so this cast holds.
		FlowLayout flowLayout = (FlowLayout) errorMessagePanel.getLayout();
		flowLayout.setAlignment(FlowLayout.LEFT);

		errorTextPane = new JTextPane();
		errorMessagePanel.add(errorTextPane);
		errorTextPane.setEditable(false);
		errorTextPane.setText(scrolledErrors);
		// Caret at 0 so the view opens at the first error instead of the end of the text.
		errorTextPane.setCaretPosition(0);

		// The text pane sits in a FlowLayout panel, so it keeps its preferred size. Long lines
		// scroll horizontally instead of wrapping.
		errorScrollPane = new JScrollPane(errorMessagePanel);
		errorScrollPane.getVerticalScrollBar().setUnitIncrement(16);
		getContentPane().add(errorScrollPane, BorderLayout.CENTER);

		// panel with close button
		closeButtonPanel = new JPanel();
		getContentPane().add(closeButtonPanel, BorderLayout.SOUTH);
		closeButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));
		btnClose = new JButton("Close");
		btnClose.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// dispose fires windowClosed, which clears errorDialogOpen.
				dispose();
			}
		});
		closeButtonPanel.add(btnClose);
	}
}
