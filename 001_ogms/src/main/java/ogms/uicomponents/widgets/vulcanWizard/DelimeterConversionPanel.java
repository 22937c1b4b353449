package ogms.uicomponents.widgets.vulcanWizard;

import java.awt.FlowLayout;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

import uk.ac.draviren.squirrel.api.io.vulcan.FileChooserModel;
import uk.ac.draviren.squirrel.api.io.vulcan.FilesMap;

/**
 * 
 * Main panel displaying data files selector and a specificer for the delimeter
 * 
 * 
 */
public class DelimeterConversionPanel extends PanelUpdate {

	private PinnedPanel pinnedPanel;
	private PreviewDataTabbedPanel tabbedPane;

	/**
	 * Constructor
	 * 
	 * @param modelo
	 *            //FileChooserModel. Main model which will be updated with user
	 *            editing
	 * @param filesMap
	 *            //FilesMap. Map containing all chosen files in addition to
	 *            other data
	 * 
	 *            Initialises the pinned panel which hold both the
	 *            ConversionSetupPanel and the PreviewDataTabbedPanel. A cards
	 *            panel is created that gets passed to PreviewDataTabbedPanel.
	 *            This is so when multiple file tabs are created the same
	 *            ConversionSetup cards can be viewed
	 */
	public DelimeterConversionPanel(FileChooserModel modelo, FilesMap filesMap) {
		super(modelo);

		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

		pinnedPanel = new PinnedPanel();

		JPanel conversionSetupLablePanel = new JPanel();
		conversionSetupLablePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5,
				5));
		JLabel lblConversionSetup = new JLabel("Conversion Setup");
		conversionSetupLablePanel.add(lblConversionSetup);

		pinnedPanel.addComponent(conversionSetupLablePanel, true);

		// Handed to the tabbed panel below, which supplies its content. It sits with the pinned
		// items above the separator.
		JPanel conversionCards = new JPanel();
		pinnedPanel.addComponent(conversionCards, true);

		pinnedPanel.addPinnedSeparator();

		JPanel previewDataLablePanel = new JPanel();
		previewDataLablePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		JLabel lblPreviewData = new JLabel("Preview data");
		previewDataLablePanel.add(lblPreviewData);

		pinnedPanel.addComponent(previewDataLablePanel, true);

		tabbedPane = new PreviewDataTabbedPanel(getModel(),
				filesMap.getChosenFiles(), conversionCards);

		// Only the tab pane is added with false. Everything above the separator is added with
		// true.
		pinnedPanel.addComponent(tabbedPane, false);

		add(pinnedPanel);

	}

	@Override
	public void localUpdatePanel(FilesMap filesMap) {
		// Tabs are updated from the new files map, then the panel is laid out and painted again.
		tabbedPane.updatePanel(filesMap);
		revalidate();
		repaint();
	}
}
