package ogms.uicomponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import ogms.context.SessionWorkspace;

import uk.ac.draviren.squirrel.api.geologicalobjects.Cropline;
import uk.ac.draviren.squirrel.api.geometry.CroplineCoord;
import uk.ac.draviren.squirrel.api.geometry.VertexSnapper;

/**
 * A panel housing components for controlling some of the structural
 * properties of a MapWindow
 */
public class MapWindowSettingsPanel extends JPanel {
	
	/** the parent container of this panel */
	private MapWindow parentWindow = null;

	/**
	 * Constructs the content of this panel
	 * @param parent the MapWindow in which this is contained
	 */
	MapWindowSettingsPanel(MapWindow parent) {
		// The parent must be set before buildUI, because the checkboxes read their initial state
		// from its graphics panel.
		parentWindow = parent;
		buildUI();
	}
	
	/**
	 * Builds and initializes UI components
	 */
	private void buildUI() {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		
		// build a checkbox to allow the toggling of elevations display
		JCheckBox showElevations = new JCheckBox("Show Elevations");
		showElevations.setAlignmentX(JComponent.LEFT_ALIGNMENT);
		showElevations.setToolTipText("Display grid elevation values for mouse position in map window status bar");
		// The initial state mirrors the graphics panel, but the listener toggles rather than sets.
		// The two stay in step only while nothing else changes the setting.
		showElevations.setSelected(parentWindow.getGraphicsPanel().isElevationsVisible());
		showElevations.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// display elevations at mouse location over grid, in the status bar
				parentWindow.getGraphicsPanel().toggleElevations();
			}
		});
		add(showElevations);

		// build checkbox to allow the toggling croplines simplification (not added to the panel)
		JCheckBox simpleCrops = new JCheckBox("Show Simplified Croplines");
		simpleCrops.setAlignmentX(JComponent.LEFT_ALIGNMENT);
		simpleCrops.setToolTipText("Simplify croplines graphically to improve map window responsiveness");
		simpleCrops.setSelected(parentWindow.getGraphicsPanel().isCroplinesSimplified());
		simpleCrops.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// graphically simplify croplines in the 2D map window
				parentWindow.getGraphicsPanel().toggleSimplification();
				parentWindow.refresh();
			}
		});
		
		// This starts checked regardless of the workspace setting, so the first click always sends
		// false.
		JCheckBox showMapSnapsCheck = new JCheckBox("Show map snaps", true);
		showMapSnapsCheck.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				SessionWorkspace.showMapSnaps(showMapSnapsCheck.isSelected());
				parentWindow.refresh();
			}
		});
		// enabled for all users
		add(showMapSnapsCheck);

		// build button to snap cropline ends to faults (not added to the panel)
		JButton snapToFaultsButton = new JButton("Snap croplines to faults");
		
		snapToFaultsButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// batch snap the end points of all croplines to the mapped faults
				for(Cropline cl: SessionWorkspace.getCroplines()) {
					// Only croplines with at least three coordinates are snapped; lines with one
					// or two points are skipped.
					if(cl.getCoordinates()!=null && cl.getCoordinates().size()>2) {
						CroplineCoord cStart = cl.getCoordinates().get(0);
						CroplineCoord cEnd = cl.getCoordinates().get(cl.getCoordinates().size()-1);
						// The first and last coordinates are each checked against the current
						// mapped faults.
						VertexSnapper.checkForFaultSnap(cStart, cl, SessionWorkspace.getMappedFaults());
						VertexSnapper.checkForFaultSnap(cEnd, cl, SessionWorkspace.getMappedFaults());
					}
				}
			}
		});
		
		// build checkbox to allow the toggling of grid display (not added to the panel)
		JCheckBox showBNGCheck = new JCheckBox("Show Grid Lines", true);
		showBNGCheck.setToolTipText("Display Local Grid System Squares");
		showBNGCheck.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				parentWindow.setBNGVisible(showBNGCheck.isSelected());
				parentWindow.refresh();
			}
		});
		
		// build checkbox to allow the toggling of the metadata layer
		JCheckBox showMetaCheck = new JCheckBox("Show Metadata Layer", false);
		showMetaCheck.setToolTipText("Show Metadata Layer");
		showMetaCheck.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				SessionWorkspace.showMetadataLayer(showMetaCheck.isSelected());
				parentWindow.refresh();
			}
		});
		// only if internal user
		if(SessionWorkspace.isInternalUser()){
			add(showMetaCheck);
		}
	}
}
