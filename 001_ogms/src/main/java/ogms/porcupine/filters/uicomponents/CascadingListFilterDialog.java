/*
 * A modal dialog that shows every entry of a supplied collection as a display string on the left
 * and lets the user copy highlighted entries into an ordered selection list on the right. In that
 * list the user can delete entries and, when enabled, move them up or down. The constructor builds
 * and shows the dialog, and because the dialog is modal it blocks until Apply or Cancel hides it.
 * Apply copies the right-hand list into cascadingPreferences and sets the applied flag. Cancel
 * clears the flag, and the preferences stay null unless Apply was pressed, so callers read
 * isApplied before getCascadingPreferences.
 */
package ogms.porcupine.filters.uicomponents;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import ogms.api.reference.DictionaryEntry;
import ogms.context.SessionWorkspace;
import ogms.porcupine.filters.BoreholeDownholeAttribute;
import ogms.porcupine.uicomponents.BoreholeDownholeAttributeString;
import ogms.uicomponents.GenericDialog;

import uk.ac.draviren.squirrel.api.io.ags.AGSGroup;

public class CascadingListFilterDialog extends GenericDialog {

	private JList mainListing;

	private JList selectionListing;

	// Underlying models
	private DefaultListModel mainListingModel = null;

	/**
	 * Holds the strings copied from mainListingModel, in the user's chosen order; its elements are
	 * cast to String wherever they are read.
	 */
	private DefaultListModel selectionListingModel = null;

	/**
	 * True only after Apply; Cancel resets it.
	 */
	private boolean changes = false;

	/**
	 * When false only the Delete button is offered, so the copied order cannot be changed.
	 */
	private boolean addButtons;

	// this is a list of all available entries:
	// available at runtime
	private Collection<? extends Object> completeList = null;

	// cascading preferences: the ordered display strings chosen by the user,
	// determined at runtime
	private ArrayList<String> cascadingPreferences = null;

	/**
	 * A null completeList leaves the left-hand list empty. Elements must not be null, because a
	 * null fails every instanceof test and reaches toString.
	 */
	public CascadingListFilterDialog(Collection<? extends Object> completeList, 
			String title, boolean addButtons) {

		super();
		setModal(true);
		toFront();

		this.completeList = completeList;
		this.addButtons = addButtons;

		setTitle(title);

		JPanel cascadingPanel = buildCascadingPanel();
		getContentPane().add(cascadingPanel, BorderLayout.CENTER);
		pack();
		setLocationRelativeTo(SessionWorkspace.getMainWindow());
		setVisible(true);
	}

	/**
	 * Builds the dialog's main panel
	 * 
	 * @return the completed panel
	 */
	private JPanel buildCascadingPanel() {

		mainListing = new JList();
		mainListingModel = new DefaultListModel();
		BoreholeDownholeAttributeString dhAttributeString = null;

		// Populate the main listing panel
		if (completeList != null) {

			// Each element becomes one or more display strings. Strings are used as they are,
			// DictionaryEntry and AGSGroup use displayEntryString, and any other type uses
			// toString.
			for (Object collectionObject : completeList) {

				if (collectionObject instanceof String) {
					mainListingModel.addElement((String) collectionObject);
				} else
					if (collectionObject instanceof BoreholeDownholeAttribute) {
						// A single attribute expands into one row per attribute name, each wrapped
						// with the attribute's parent identifiers, so an attribute with names a
						// and b adds two rows.
						for (String elementStr : (((BoreholeDownholeAttribute) collectionObject)
								.getAttributeNameList())) {

							dhAttributeString = new BoreholeDownholeAttributeString(elementStr,
									((BoreholeDownholeAttribute) collectionObject).getParentIdentifiers());
							mainListingModel.addElement(dhAttributeString.toString());

						}

					} else
						if (collectionObject instanceof DictionaryEntry) {
							mainListingModel.addElement(((DictionaryEntry) collectionObject)
									.displayEntryString());
						} else
							if (collectionObject instanceof AGSGroup) {

								mainListingModel.addElement(((AGSGroup) collectionObject)
										.displayEntryString());

							} else {
								mainListingModel.addElement(collectionObject.toString());
							}
			}

		}

		// The list is rebuilt here so that it is bound to the populated model.
		mainListing = new JList(mainListingModel);
		mainListing.setBorder(BorderFactory.createLoweredBevelBorder());

		// Object to hold and display a confirmed selection
		selectionListingModel = new DefaultListModel();
		selectionListing = new JList(selectionListingModel);
		selectionListing.setBorder(BorderFactory.createLoweredBevelBorder());

		JPanel parentPanel = new JPanel(new BorderLayout());

		JPanel panel = new JPanel(new java.awt.GridLayout(1, 2));

		// construct list panel
		JPanel listPanel = new JPanel(new BorderLayout());
		JPanel listPanelButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JButton addToSelectionButton = new JButton("Copy to selection >>>");
		addToSelectionButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				copyItem();
			}
		});

		listPanelButtons.add(addToSelectionButton);
		listPanel.add(listPanelButtons, BorderLayout.NORTH);
		listPanel.add(new JScrollPane(mainListing), BorderLayout.CENTER);

		// construct selection panel
		JPanel selectionPanel = new JPanel(new BorderLayout());
		JPanel selectionPanelButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JButton deleteSelectionButton = new JButton("Delete");
		deleteSelectionButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				deleteSelectedItem(selectionListing);
			}
		});

		JButton moveSelectionUpButton = new JButton("Move up");
		moveSelectionUpButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				moveSelectedItemUp(selectionListing);

			}
		});

		JButton moveSelectionDownButton = new JButton("Move down");
		moveSelectionDownButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				moveSelectionDown(selectionListing);

			}
		});

		selectionPanelButtons.add(deleteSelectionButton);

		if (addButtons) {
			selectionPanelButtons.add(moveSelectionUpButton);
			selectionPanelButtons.add(moveSelectionDownButton);
		}

		selectionPanel.add(selectionPanelButtons, BorderLayout.NORTH);
		selectionPanel.add(new JScrollPane(selectionListing), BorderLayout.CENTER);

		// button panel - with apply, cancel and help
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		JButton applyButton = new JButton("Apply");
		applyButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The preferences are built before the dialog is hidden, so they are ready by the
				// time the constructor returns.
				populateCascadingPreferences();
				changes = true;
				setVisible(false);
			}
		});

		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				changes = false;
				setVisible(false);
			}
		});

		JButton helpButton = new JButton("Help");
		helpButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				JOptionPane
				.showMessageDialog(
						selectionPanel,
						"Highlight entries in the left panel by clicking on them."
								+ "\nAdd them to the selection by clicking 'Copy to selection >>>'"
								+ "\nto add highlighted entries to the list on the right.",
								"Help", JOptionPane.INFORMATION_MESSAGE);

			}
		});

		buttonPanel.add(applyButton);
		buttonPanel.add(cancelButton);
		buttonPanel.add(helpButton);

		// list and selection panels side by side
		panel.add(listPanel);
		panel.add(selectionPanel);

		// main panel
		parentPanel.add(panel, BorderLayout.CENTER);
		parentPanel.add(buttonPanel, BorderLayout.SOUTH);

		return parentPanel;
	}

	/**
	 * Replaces any earlier list with a new one, so an empty selection yields an empty list rather
	 * than null.
	 */
	private void populateCascadingPreferences() {

		cascadingPreferences = new ArrayList<String>();

		if (selectionListingModel == null || selectionListingModel.getSize() <= 0) {
			return;
		}

		for (int i = 0; i < selectionListingModel.getSize(); i++) {

			String itemString = (String) selectionListingModel.elementAt(i);

			cascadingPreferences.add(itemString);

		}

	}

	public ArrayList<String> getCascadingPreferences() {
		return cascadingPreferences;
	}

	/**
	 * Copies each highlighted left-hand entry that is not already present. If nothing is
	 * highlighted on the right, entries are appended. Otherwise they go after the highlighted row,
	 * and inserted keeps them in their original order. Example: with [A,B,C] and B at index 1
	 * highlighted, copying X and Y puts X at 1+1+0=2 and Y at 1+1+1=3, giving [A,B,X,Y,C]. Skipped
	 * duplicates do not advance inserted.
	 */
	private void copyItem() {

		int[] selectionIndices = mainListing.getSelectedIndices();

		// leave if there are no selections
		if (selectionIndices.length < 1) {
			return;
		}

		int inserted = 0;

		for (int i = 0; i < selectionIndices.length; i++) {
			// assign the selected value to a temporary string
			int index = selectionIndices[i];

			String selection = (String) mainListingModel.get(index);

			// check if the list already contains the name, and skip it if it does
			if (listAlreadyContainsValue(selectionListingModel, selection)) {
				// Only this entry is skipped; later highlighted entries are still copied.
				continue;
			}

			// determine the target element
			int sindex = selectionListing.getSelectedIndex();

			if (sindex < 0) {
				sindex = selectionListingModel.getSize();
			} else {
				sindex = sindex + 1 + inserted;
			}

			// insert selected material
			selectionListingModel.insertElementAt(selection, sindex);
			selectionListing.ensureIndexIsVisible(sindex);
			inserted++;
		}

	}

	/**
	 * getSelectedIndex returns the smallest highlighted index, so only that row moves. An index
	 * below 1 means either no selection (-1) or the first row, which cannot move higher.
	 */
	private void moveSelectedItemUp(JList list) {

		int index = list.getSelectedIndex();

		if (index < 1) {
			return;
		}

		String selection = (String) ((DefaultListModel) list.getModel()).getElementAt(index);
		((DefaultListModel) list.getModel()).remove(index);
		((DefaultListModel) list.getModel()).insertElementAt(selection, index - 1);
		list.ensureIndexIsVisible(index - 1);

	}

	/**
	 * Returns when nothing is highlighted or the highlighted row is already last.
	 */
	private void moveSelectionDown(JList list) {

		int index = list.getSelectedIndex();

		if (index < 0 || index >= ((DefaultListModel) list.getModel()).getSize() - 1) {
			return;
		}

		String selection = (String) ((DefaultListModel) list.getModel()).getElementAt(index);
		((DefaultListModel) list.getModel()).remove(index);
		((DefaultListModel) list.getModel()).insertElementAt(selection, index + 1);
		list.ensureIndexIsVisible(index + 1);

	}

	/**
	 * Removes only the smallest highlighted index, even when several rows are highlighted.
	 */
	private void deleteSelectedItem(JList list) {

		int index = list.getSelectedIndex();
		if (index < 0) {
			return;
			// nothing to remove
		}
		((DefaultListModel) list.getModel()).remove(index);
	}

	// method to check if a list model contains a data value
	private boolean listAlreadyContainsValue(DefaultListModel dlm, String value) {

		for (int i = 0; i < dlm.getSize(); i++) {
			String item = (String) dlm.getElementAt(i);
			if (item.trim().equals(value.trim())) {
				return true;
			}
		}
		return false;

	}

	public boolean isApplied() {
		return changes;
	}
}
