package ogms.uicomponents;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import ogms.context.SessionWorkspace;
import ogms.licensing.LicenseManager;
import ogms.porcupine.filters.uicomponents.CascadingListFilterDialog;
import ogms.utilities.ResourceLoader;
import uk.ac.draviren.squirrel.api.datamanipulation.BoreholeUtilities;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.CrossSectionUtils;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.metadata.IDGenerator;
import uk.ac.draviren.squirrel.api.model.LayerModel;
import uk.ac.draviren.squirrel.api.model.ModelUtilities;
import uk.ac.draviren.squirrel.api.porcupine.BoreholeLogObserver;
import uk.ac.draviren.squirrel.api.porcupine.TemplateObserver;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;

public class DataTreePanel extends JPanel implements MouseListener, TemplateObserver, BoreholeLogObserver, ClockWatcher {

	/**
	 * The order of this list fixes the switch case numbers used when a chart type is chosen, so
	 * reordering or inserting entries changes which chart is drawn.
	 */
	private static List<String> geotechnicalChartTypes = new ArrayList<>(Arrays.asList(new String[] {"Box and Whisker", "Scatter Plot & Regression Line"}));

	/**
	 * The icon is loaded once, when the class is initialised, and shared by every menu.
	 */
	private static ImageIcon proIcon = new ImageIcon(ResourceLoader.getInstance().getImage("pro.gif"));

	/**
	 * Builds the "Tools" menu for one borehole dataset; which items appear depends on edition,
	 * licence and legacy mode at the time of the call.
	 */
	private JMenu buildBDSToolsMenu(final BoreholeDataset bds)
	{
		JMenu menu = new JMenu("Tools");
		menu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("hammer.gif")));

		JMenuItem createBHItem = new JMenuItem("Create Borehole");
		createBHItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				// A new borehole is always placed at the origin (0, 0).
				PointXY editedPoint = new Coord(0D, 0D);
				if(editedPoint != null) {
					SessionWorkspace.createNewBorehole(editedPoint, bds);
				}
			}
		});
		menu.add(createBHItem);

		JMenuItem addAttrItem = new JMenuItem("Set Attribute");
		addAttrItem.setToolTipText("Manually enter a new attribute for this object");
		addAttrItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				new AttributeDialog(bds);
				// The tree is refreshed once the dialog constructor returns.
				SessionWorkspace.refreshTreePane();
			}
		});
		menu.add(addAttrItem);

		JMenuItem popAttrItem = new JMenuItem("Set Attribute Conditionally");
		popAttrItem.setToolTipText("Set the value of an attribute based on the value of an existing attribute");
		popAttrItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				new ConditionalBoreholeAttributeDialog(bds.getBoreholes());
				SessionWorkspace.refreshTreePane();
			}
		});
		menu.add(popAttrItem);

		JMenuItem populateMissingCollarHeightsItem = new JMenuItem("Populate Collar Heights Using Surface Layer");
		populateMissingCollarHeightsItem.setToolTipText("Populates the collar height Z value of the borehole using the currently set surface layer elevation grid");
		populateMissingCollarHeightsItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// With no model cap or no boreholes the action returns without any message.
				if (SessionWorkspace.getModelCap() == null) {
					return;
				}
				if (!bds.hasBoreholes()) {
					return;
				}
				Object[] options={ "Populate Missing Values", "Populate All Values", "Cancel" };
				int answer=JOptionPane.showOptionDialog(
						SessionWorkspace.getMainWindow(),
						"How would you like to proceed?",
						"Populate Collar Heights From Grid",
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
						null,options,options[0]);

				// Option 2 is "Cancel"; 0 keeps existing heights and 1 overwrites them.
				if (answer == 2) {
					return;
				}
				boolean overWriteExistingValuesTMP = false;
				if (answer == 1) {
					overWriteExistingValuesTMP = true;
				}
				// The flag is reassigned above, so a final copy is needed for the anonymous thread
				// below to capture it.
				final boolean overWriteExistingValues = overWriteExistingValuesTMP;
				// Grid sampling runs off the Swing event thread, and every UI update inside goes
				// back through invokeLater.
				Thread loaderThread = new Thread() {
					public void run() {

						SwingUtilities.invokeLater(new Runnable() {public void run() {SessionWorkspace.getProgressWidget().setString("Populating borehole collar heights...");}});

						final List<Borehole> boreholesWithMissingHeights = BoreholeUtilities.populateCollarHeightsFromGridLayer(bds.getBoreholes(), SessionWorkspace.getModelCap(), overWriteExistingValues);

						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								// The count shown is the size of the list returned by the populate
								// call, out of all boreholes in the dataset.
								JOptionPane.showMessageDialog(null, "Borehole Collar Heights Populated \n" + boreholesWithMissingHeights.size() + " boreholes out of " + bds.getBoreholeCount() + " had no height values", "Done", JOptionPane.INFORMATION_MESSAGE);
							}
						});
					}
				};
				loaderThread.start();
			}
		});
		menu.add(populateMissingCollarHeightsItem);

		JMenuItem copyMarkerAttrItem = new JMenuItem("Copy/Rename Borehole Marker Attribute");
		copyMarkerAttrItem.setToolTipText("Copy or rename a borehole marker attribute");
		copyMarkerAttrItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (bds!=null && bds.hasBoreholes()) {
					Set<String> markerNames = BoreholeUtilities.getMarkerNames(bds.getBoreholes());
					RenameAttributeDialog rad = new RenameAttributeDialog(markerNames, "Rename/Copy Borehole Marker Attribute");
					if (rad.ok()) {
						String newName = rad.getNewName();
						String selectedAttribute = rad.getSelectedAttribute();
						boolean replace = rad.isReplace();
						// A null or blank new name leaves the markers unchanged even after the
						// dialog is confirmed.
						if (newName != null && newName.trim().length() > 0) {
							BoreholeUtilities.copyAttribute(bds.getBoreholes(), selectedAttribute, newName, replace);
						}
					}
				}
			}
		});
		menu.add(copyMarkerAttrItem);

		JMenuItem reattributeMarkerItem = new JMenuItem("Re-attribute Markers");
		reattributeMarkerItem.setToolTipText("Re-attribute specific values of markers (e.g. re-label \"SAND\" as \"S\")");
		reattributeMarkerItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (bds!=null && bds.hasBoreholes()) {
					Set<String> markerNames = BoreholeUtilities.getMarkerNames(bds.getBoreholes());
					RenameAttributeDialog rad = new RenameAttributeDialog(markerNames, "Rename/Copy Borehole Marker Attribute");
					if (rad.ok()) {
						String newName = rad.getNewName();
						String selectedAttribute = rad.getSelectedAttribute();
						boolean replace = rad.isReplace();
						if (newName != null && newName.trim().length() > 0) {
							BoreholeUtilities.copyAttribute(bds.getBoreholes(), selectedAttribute, newName, replace);
						}
					}
				}
			}
		});
		menu.add(reattributeMarkerItem);

		JMenuItem idsItem = new JMenuItem("Generate ID's");
		idsItem.setToolTipText("Generate sequential or random identifiers for the boreholes in this dataset");
		idsItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Object[] options={ "Sequential","Random" };
				int answer=JOptionPane.showOptionDialog(
						SessionWorkspace.getMainWindow(),
						"Type",
						"Generate ID's",
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
						null,options,options[0]);
				// Only the first option gives sequential IDs; "Random" or closing the dialog gives
				// random ones.
				boolean sequential = (answer == 0);

				// The counter advances for every borehole even in random mode, so sequential IDs
				// run 1..n in iteration order, for example 1, 2, 3 for three boreholes.
				int sequenceNumber = 1;
				for (Borehole b : bds.getBoreholes()) {
					// This -1 is always replaced by one of the branches below.
					long id = -1;
					if (sequential) {
						id = sequenceNumber;
					}
					else {
						id = IDGenerator.generatePseudoRandomNumericUID();
					}
					b.getGeoObjectIdentifier().setUid(id);
					sequenceNumber++;
				}
				refresh();
			}
		});
		menu.add(idsItem);

		JMenuItem modelPrognosisItem = new JMenuItem("Create Prognosis Logs From Layer Model", proIcon);
		modelPrognosisItem.setForeground(SessionWorkspace.GROUNDHOG_GREEN_DARK);
		modelPrognosisItem.setToolTipText("Generate logs from available geological/layer models");
		modelPrognosisItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The edition is checked again at click time because some of these items are added
				// to the menu whatever the edition.
				if (!SessionWorkspace.isProfessionalEdition()) {
					SessionWorkspace.promptProfessionalOnly("");
					return;
				}
				LayerModel queryModel = SessionWorkspace.chooseLayerModel();
				ModelUtilities.createPrognosisLogs(queryModel, bds.getBoreholes(), "GEOLOGY", SessionWorkspace.getModelCap());
			}
		});
		// This item is shown only in the professional edition, unlike the two prognosis and
		// summary items below.
		if (SessionWorkspace.isProfessionalEdition()) {menu.add(modelPrognosisItem);}


		JMenuItem prognosisItem = new JMenuItem("Create Prognosis Logs", proIcon);
		prognosisItem.setForeground(SessionWorkspace.GROUNDHOG_GREEN_DARK);
		prognosisItem.setToolTipText("Generate logs from available layers (GRID and TIN objects)");
		prognosisItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!SessionWorkspace.isProfessionalEdition()) {
					SessionWorkspace.promptProfessionalOnly("");
					return;
				}
				SessionWorkspace.doBoreholePrognosis(bds.getBoreholes());
			}
		});
		menu.add(prognosisItem);

		JMenuItem summarizeItem = new JMenuItem("Summarize From Cross-Sections", proIcon);
		summarizeItem.setForeground(SessionWorkspace.GROUNDHOG_GREEN_DARK);
		summarizeItem.setToolTipText("Create summary logs by sampling nearby cross-sections");
		summarizeItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!SessionWorkspace.isProfessionalEdition()) {
					SessionWorkspace.promptProfessionalOnly("");
					return;
				}
				if (bds.hasBoreholes()) {
					for (Borehole bh : bds.getBoreholes()) {
						CrossSectionUtils.generateSummaryLog(SessionWorkspace.getCrossSections(), bh);
					}
				}
			}
		});
		menu.add(summarizeItem);

		JMenuItem interpolateItem = new JMenuItem("Interpolate Property");
		interpolateItem.setToolTipText("Interpolate a property value from the borehole dataset");
		interpolateItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				if(bds.hasBoreholes())
				{
					InterpolatorDialog id = new InterpolatorDialog(bds.getBoreholes(), SessionWorkspace.getMainWindow());
					id.setVisible(true);
					// The interpolator from the dialog is registered under the name "WATER".
					SessionWorkspace.addGeologicalInterpolator(id.getInterpolator(), "WATER");
				}
			}
		});
		// This item appears only in legacy mode.
		if(SessionWorkspace.isLegacyMode()) menu.add(interpolateItem);

		JMenuItem csItem = new JMenuItem("Create Cross-Section From Boreholes");
		csItem.setToolTipText("Generate a cross-section from the borehole dataset");
		csItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				if(bds.hasBoreholes())
				{
					CrossSection cs = new CrossSection();
					cs.setName("AUTO-GEN - " + bds.getName());
					// The section line follows the boreholes in dataset order.
					for(Borehole b: bds.getBoreholes())
						cs.getMapLine().addPosition(b);
					SessionWorkspace.addGeologicalObject(cs);
				}
			}
		});
		// This item appears only in the internal version.
		if(LicenseManager.isInternalVersion()) menu.add(csItem);

		// Chart drawing needs both the internal version and legacy mode.
		if (LicenseManager.isInternalVersion() && SessionWorkspace.isLegacyMode()) {
			JMenuItem graphGeotechMeasurements = new JMenuItem("Draw Statistical Charts Based On Geotechnical Measurements");
			graphGeotechMeasurements.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("log.gif")));
			graphGeotechMeasurements.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Charts are offered only for dataset types 9 and 1; any other type makes this
					// item do nothing.
					if (bds.getType() == 9 || bds.getType() == 1) {
						boolean ok = false;
						String choiceStr = null;
						CascadingListFilterDialog filter = null;

						// Prompt for chart type (currently supported: Box & Whisker; Regression Line)
						while (!ok) {
							filter = new CascadingListFilterDialog(geotechnicalChartTypes, "Chart type? Choose single entry ONLY", true);
							if (filter.getCascadingPreferences() == null) {
								ok = true;
								continue;
							}
							if (filter.getCascadingPreferences().size() != 1) {
								ok = false;
							}
							else {
								ok = true;
							}
						}
						// A null preference list ends the loop without a choice, so it must be
						// checked again here before taking element 0.
						if (filter.isApplied() && filter.getCascadingPreferences() != null) {
							choiceStr = (String) filter.getCascadingPreferences().get(0);
							// The list position plus one picks the case, so "Box and Whisker"
							// (index 0) gives 1 and "Scatter Plot & Regression Line" (index 1)
							// gives 2; a string not in the list gives -1 + 1 = 0 and falls to
							// default.
							int choice = geotechnicalChartTypes.indexOf(choiceStr) + 1;
							switch (choice) {

								case 1:
									doGeotechnicalBoxAndWhiskerChartDrawingDialogue(bds);
								break;
								case 2:
									doGeotechnicalGraphRegressionDrawingDialogue(bds);
								break;
								default :
								break;
							}
						}


					}
				}
			});
			menu.add(graphGeotechMeasurements);
		}

		return menu;
	}

}
