package ogms.uicomponents.widgets.vulcanWizard;

import java.awt.CardLayout;
import java.util.List;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;

import uk.ac.draviren.squirrel.api.io.vulcan.FileChooserModel;
import uk.ac.draviren.squirrel.api.io.vulcan.FilePreview;
import uk.ac.draviren.squirrel.api.io.vulcan.FilesMap;

/**
 * Implements {@link PanelUpdate} for a tabbed panel that displays previews of data and options for conversion on separate tabs.
 * Each {@link FilesMap#getChosenFiles()} preview of file content is displayed inside a tab pane and a
 * Conversion Setup panel for each collar, survey and property file.
 * 
 */
public class PreviewDataTabbedPanel extends PanelUpdate {

	private JTabbedPane tabbedPane;

	private JPanel conversionCards;

	private CardLayout cards;

	private int selectedTab;

	/**
	 * Initialises instance of the class.
	 * @param model
	 *            the {@link FileChooserModel}
	 * @param filesMap
	 *            the map of {@link FilePreview}s that are going to get previewed
	 * @param conversionCards
	 *            the parent container panel to which Conversion Setup panel for each file in {@code filesMap} get added to.
	 *            It uses CardLayout allowing to show different Conversion Setup panel for the corresponding previewed data on
	 *            a tab pane.
	 */
	public PreviewDataTabbedPanel(FileChooserModel model, Map<String, FilePreview> filesMap, JPanel conversionCards) {
		// Called from the constructor, createTabs also switches this panel to a vertical
		// BoxLayout, replacing the horizontal one set here.
		super(model);
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		this.conversionCards = conversionCards;
		createTabs(filesMap);
		add(tabbedPane);
	}

	/**
	 * Creates instances of a data preview panel ({@link JTable}) and a corresponding
	 * {@link ConversionSetupPanel} and binds them together, so they are aligned on each tab
	 * 
	 * @param filesMap
	 *            the map of {@link FilePreview}s that get previewed
	 */
	public void createTabs(Map<String, FilePreview> filesMap) {
		// initialise the tabbed pane
		tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		tabbedPane.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				// Card names are tab indexes as strings, so tab i shows card "i". The field cards
				// is read on each event, so the layout from the latest rebuild is used.
				cards.show(conversionCards, String.valueOf(tabbedPane.getSelectedIndex()));
			}
		});
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(tabbedPane);
		addTabs(filesMap);
	}

	/**
	 * Adds tabs to the tabbed pane - each tab contains an instance of {@link JScrollPane} with a {@link JTable} that display
	 * the first rows of the file content and an instance of {@link ConversionSetupPanel} for
	 * setting up file conversion.
	 * 
	 * @param filesMap
	 *            a map of files chosen by a user for conversion
	 */
	private void addTabs(Map<String, FilePreview> filesMap) {
		// Removing all tabs fires a change event with index -1. CardLayout.show ignores a name
		// that has no card, so nothing changes there.
		tabbedPane.removeAll();
		tabbedPane.revalidate();

		conversionCards.removeAll();
		// This is a new layout for the rebuilt cards. The tab listener reads this field, so it
		// follows the new layout.
		cards = new CardLayout();
		conversionCards.setLayout(cards);
		// Counts only the files that get a tab, so card names stay equal to tab indexes even when
		// files are skipped.
		int index = 0;
		for (String key : filesMap.keySet()) {
			FilePreview fP = filesMap.get(key);
			// Only collar, survey and property files get a tab and a card. Other files use no
			// index.
			if (fP.isCollarFile() || fP.isSurvFile() || fP.isPropertyFile()) {
				// set up table with columns
				JTable tableF = new JTable(new DefaultTableModel(fP.getColumns(), 0)) {
					private static final long serialVersionUID = 1L;

					@Override
					// prohibit cells editing
					public boolean isCellEditable(int row, int column) {
						return false;
					}
				};
				// disable automatic column resizing
				tableF.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
				// Asks for 10 sample rows of the file for the preview table.
				addDataRows((DefaultTableModel) tableF.getModel(), fP.getSampleData(10));

				// add components to the tabbed pane
				JScrollPane scrollP = new JScrollPane(tableF);
				scrollP.getVerticalScrollBar().setUnitIncrement(16);
				tabbedPane.addTab(fP.getFileName(), scrollP);
				JPanel p = new ConversionSetupPanel(getModel(), fP);
				conversionCards.add(p, String.valueOf(index));
				index++;
			}
		}
		// only restore a selection that still exists
		if (selectedTab < tabbedPane.getTabCount()) {
			tabbedPane.setSelectedIndex(selectedTab);
		}
		revalidate();
		repaint();
	}

	/**
	 * Populates table model with sample data rows.
	 * 
	 * @param tableModel
	 *            table model
	 * @param data
	 *            array with data
	 */
	private void addDataRows(DefaultTableModel tableModel, List<String[]> data) {
		for (String[] s : data) {
			tableModel.addRow(s);
		}
	}

	@Override
	/**
	 * 
	 * {@inheritDoc}
	 * The overriding method adds or removes corresponding tabs and preview content for the file list retrieved from the
	 * {@link FilesMap}.
	 * It maintains the current selected tab so, if possible, {@link ConversionSetupPanel}
	 * stays unchanged.
	 */
	public void localUpdatePanel(FilesMap filesMap) {
		// reset selected tab if new preview has less files
		if (filesMap.getChosenFiles().size() > tabbedPane.getSelectedIndex()) {
			selectedTab = tabbedPane.getSelectedIndex();
		} else {
			selectedTab = 0;
		}
		// Every tab and every ConversionSetupPanel is rebuilt from the new file map.
		addTabs(filesMap.getChosenFiles());
		revalidate();
		repaint();
	}

	@Override
	protected void toggleUserEntry(boolean toggle) {
		// this panel is generated from data, so it never disabled and hence toggling user entry is not implemented
	}

}
