/*
 * Lets the user build the set of files to import and mark each one as collar, survey or property
 * data, showing the model's chosen files in a table. The button, table and checkbox handlers pass
 * each user action to the model through getModel, and each of those calls also disables the
 * registered entry controls. The table and the vertical-only checkbox are redrawn from a FilesMap
 * only when localUpdatePanel is called. Rows are tied to the model by the file path in column 4,
 * so every toggle and removal is addressed by path rather than by row number.
 */
package ogms.uicomponents.widgets.vulcanWizard;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

import uk.ac.draviren.squirrel.api.io.vulcan.FileChooserModel;
import uk.ac.draviren.squirrel.api.io.vulcan.FilePreview;
import uk.ac.draviren.squirrel.api.io.vulcan.FilesMap;
import uk.ac.draviren.squirrel.api.io.vulcan.SupportedFileTypes;

public class FileChooserPanel extends PanelUpdate {

	private static final long serialVersionUID = 1L;
	private JTable filesTable;
	private DefaultTableModel filesTableModel;
	private JCheckBox verticalOnlyCheckBox;

	private JButton btnAddFile;
	private JButton btnAddProjectFolder;
	private JButton btnRemoveFile;

	/**
	 * Last directories browsed in each chooser. They stay null until a dialog is first approved,
	 * and in that case the chooser opens at its default directory.
	 */
	private File currentFile;
	private File currentProjectFolder;
	/**
	 * Latest map passed to localUpdatePanel. tableUpdate reads it, so it must be set before the
	 * table is rebuilt.
	 */
	private FilesMap filesMap;

	/**
	 * Create the panel.
	 *
	 * @param guiModel
	 */
	public FileChooserPanel(final FileChooserModel guiModel) {
		super(guiModel);
		this.setLayout(new BorderLayout(0, 0));

		JPanel northPanel = new JPanel();
		this.add(northPanel, BorderLayout.NORTH);
		northPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));

		JTextPane welcomeTextPane = new JTextPane();
		welcomeTextPane.setEnabled(false);
		welcomeTextPane
				.setText("Please select the files you would like to import.\r\nSelect whether the file is a collar, survey or property file.");
		welcomeTextPane.setEditable(false);
		northPanel.add(welcomeTextPane);

		JPanel eastPanel = new JPanel();
		this.add(eastPanel, BorderLayout.EAST);
		eastPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 15, 15));

		JPanel buttonPanel = new JPanel();
		eastPanel.add(buttonPanel);
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));

		btnAddFile = new JButton("Add file");
		buttonPanel.add(btnAddFile);

		btnAddProjectFolder = new JButton("Add Project Folder");
		buttonPanel.add(btnAddProjectFolder);

		btnRemoveFile = new JButton("Remove File");
		buttonPanel.add(btnRemoveFile);

		// In the vertical BoxLayout each button can grow only to its maximum size, which for a
		// JButton defaults to its preferred size. Copying the Add Project Folder button's maximum
		// lets the other two buttons stretch to that width, so the column lines up.
		btnAddFile.setMaximumSize(btnAddProjectFolder.getMaximumSize());
		btnRemoveFile.setMaximumSize(btnAddProjectFolder.getMaximumSize());

		btnAddFile.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final Window parentWindow = (Window) SwingUtilities
						.getRoot(btnAddFile);
				JFileChooser chooser = new ProjectChooser("Add file",
						currentFile);
				chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				SupportedFileTypes.addSupportedFileFilters(chooser);
				chooser.setAcceptAllFileFilterUsed(true);
				chooser.setMultiSelectionEnabled(true);
				chooser.setDragEnabled(true);

				final int result = chooser.showOpenDialog(parentWindow);
				if (result == JFileChooser.APPROVE_OPTION) {
					// Stores the directory rather than the chosen files, so the next Add file
					// dialog opens where this one ended.
					currentFile = chooser.getCurrentDirectory();

					final File[] selectedFiles = chooser.getSelectedFiles();

					// All selected files are sent in one call. The table is not changed here; it
					// changes only when localUpdatePanel is next called.
					getModel().addChosenFiles(selectedFiles);
				}
			}
		});

		btnAddProjectFolder.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final Window parentWindow = (Window) SwingUtilities
						.getRoot(btnAddProjectFolder);
				final ProjectChooser chooser = new ProjectChooser(
						"Add project folder", currentProjectFolder);
				chooser.setLocation(parentWindow.getLocation().x + 250,
						parentWindow.getLocation().y + 250);
				chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

				final int result = chooser.showOpenDialog(parentWindow);
				if (result == JFileChooser.APPROVE_OPTION) {
					currentProjectFolder = chooser.getCurrentDirectory();

					final File selectedFolder = chooser.getSelectedFile();

					// listFiles returns only the folder's direct entries, and subfolders come back
					// as File entries too, so the contents of nested folders are not added.
					getModel().addChosenFiles(selectedFolder.listFiles());
				}
			}
		});

		btnRemoveFile.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final List<String> filePath = new ArrayList<String>();
				// getSelectedRows gives view indices, which are read directly against the model.
				// They match the model rows only while the table has no sorter or filter.
				for (final int i : filesTable.getSelectedRows()) {
					filePath.add((String) filesTableModel.getValueAt(i, 4));
				}

				getModel().removeFiles(filePath);
				// The button stays disabled after each removal until a mouse release over a
				// non-empty selection enables it again.
				btnRemoveFile.setEnabled(false);
			}
		});

		btnRemoveFile.setEnabled(false);

		filesTable = new JTable(new DefaultTableModel(new Object[] {
				"collar File", "surv File", "property File", "File Name",
				"File Path" }, 0)) {
			private static final long serialVersionUID = 1L;

			// Returning Boolean for the first three columns makes JTable draw and edit them as
			// checkboxes, while the name and path columns stay plain text.
			@Override
			public Class getColumnClass(int column) {
				switch (column) {
				case 0:
					return Boolean.class;
				case 1:
					return Boolean.class;
				case 2:
					return Boolean.class;
				case 3:
					return String.class;
				case 4:
					return String.class;
				default:
					return String.class;
				}
			}

			// Only the three type flags can be edited, so the path in column 4, which identifies
			// each row to the model, cannot be changed from the table.
			@Override
			public boolean isCellEditable(final int row, final int column) {
				if (column == 0 || column == 1 || column == 2) {
					return true;
				} else {
					return false;
				}
			}
		};
		// Registered so that each getModel call disables the table until updatePanel enables it
		// again.
		addUserEntryComponent(filesTable);
		filesTable.setShowGrid(true);
		filesTable.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseReleased(MouseEvent e) {
				final int s = filesTable.getSelectedRows().length;
				if (filesTable.isEnabled() && s > 0) {
					btnRemoveFile.setEnabled(true);
				}
			}
		});

		filesTableModel = (DefaultTableModel) filesTable.getModel();
		filesTableModel.addTableModelListener(new TableModelListener() {

			@Override
			public void tableChanged(final TableModelEvent e) {
				// The enabled check stops checkbox edits from reaching the model while user entry
				// is switched off.
				if (filesTable.isEnabled()) {
					final int row = e.getFirstRow();
					final int column = e.getColumn();

					// Rows that tableUpdate adds or removes report column ALL_COLUMNS (-1), which
					// matches none of these branches, so rebuilding the table never calls a
					// toggle. Ticking the collar box on a row sends that row's path together with
					// true.
					if (column == 0) {
						getModel().toggleCollarFile(
								(String) filesTable.getValueAt(row, 4),
								(Boolean) filesTable.getValueAt(row, 0));
					} else if (column == 1) {
						getModel().toggleSurvFile(
								(String) filesTable.getValueAt(row, 4),
								(Boolean) filesTable.getValueAt(row, 1));
					} else if (column == 2) {
						getModel().togglePropertyFile(
								(String) filesTable.getValueAt(row, 4),
								(Boolean) filesTable.getValueAt(row, 2));
					}
				}
			}

		});
		filesTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		final JScrollPane scrollPane = new JScrollPane(filesTable);
		// Sets a fixed 16-pixel step for each arrow click or wheel notch, replacing the increment
		// the table would report.
		scrollPane.getVerticalScrollBar().setUnitIncrement(16);
		this.add(scrollPane);

		JPanel southPanel = new JPanel();
		final FlowLayout flowLayout = (FlowLayout) southPanel.getLayout();
		flowLayout.setAlignment(FlowLayout.LEFT);
		this.add(southPanel, BorderLayout.SOUTH);

		verticalOnlyCheckBox = new JCheckBox(
				"Vertical only boreholes (No Geometry File needed)");
		addUserEntryComponent(verticalOnlyCheckBox);
		// Listens for mouse clicks rather than selection changes, so the setSelected call in
		// tableUpdate does not send a toggle back to the model.
		verticalOnlyCheckBox.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (verticalOnlyCheckBox.isEnabled())
					getModel().toggleVerticalOnly(
							verticalOnlyCheckBox.isSelected());
			}
		});
		southPanel.add(verticalOnlyCheckBox);
	}

	@Override
	public void localUpdatePanel(final FilesMap filesMap) {
		this.filesMap = filesMap;
		tableUpdate();
	}

	/**
	 * Rebuilds every row from scratch, adding one row per chosen file in the map's key iteration
	 * order, so the order on screen follows the map.
	 */
	private void tableUpdate() {
		final Map<String, FilePreview> chosenFiles = filesMap.getChosenFiles();
		// Clearing the rows first makes removed files disappear and prevents surviving files from
		// being listed twice.
		filesTableModel.setRowCount(0);
		for (String k : chosenFiles.keySet()) {
			final FilePreview fP = chosenFiles.get(k);
			filesTableModel.addRow(new Object[] { fP.isCollarFile(),
					fP.isSurvFile(), fP.isPropertyFile(), fP.getFileName(),
					fP.getFilePath() });
		}
		filesTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		verticalOnlyCheckBox.setSelected(filesMap.isVerticalOnly());

		revalidate();
		repaint();
	}

	/**
	 *
	 * Modified JFileChooser, with title customisation
	 */
	private class ProjectChooser extends JFileChooser {

		/**
		 * Dialog title. When it is null, the dialog keeps the title that JFileChooser gives it.
		 */
		private String name;

		private ProjectChooser() {
			this.name = null;
		}

		/**
		 *
		 * @param name
		 * @param dir
		 */
		private ProjectChooser(final String name, final File dir) {
			// this() leaves name null. A null dir keeps the chooser's default starting directory.
			this();
			this.name = name;
			if (dir != null)
				setCurrentDirectory(dir);
		}

		/**
		 * Overridden method to make a title name to the dialog
		 */
		@Override
		protected JDialog createDialog(final Component parent)
				throws HeadlessException {
			final JDialog dlg = super.createDialog(parent);
			if (name != null)
				dlg.setTitle(name);

			// Places the dialog 50 pixels right of and below the parent's top-left corner. The
			// parent is the root window passed to showOpenDialog.
			dlg.setLocation(parent.getLocation().x + 50, parent.getLocation().y
					+ 50);
			return dlg;
		}

	}
}
