/*
 * Opens the settings dialog that fits the kind of data a profile window layer holds. The choice is
 * made by testing the layer object's runtime type against a fixed sequence of types; the first
 * match wins. A layer without data gets an error message, and a type that is not listed gets an
 * informational "no options" message. Some branches call `setVisible` on the dialog they create,
 * while others only construct it and rely on the constructor to show it, as
 * `ProfileSettingsDialog` does.
 */
package ogms.uicomponents;

import javax.swing.JOptionPane;

import ogms.api.chaffinch.Grid2DDataObject;
import ogms.api.image.GeoregisteredImage;
import ogms.context.SessionWorkspace;

import uk.ac.draviren.squirrel.api.annotations.AnnotationCollection;
import uk.ac.draviren.squirrel.api.geometry.ProfileShapeLayer;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.model.LayerModel;
import uk.ac.draviren.squirrel.api.session.GraticuleLayer;
import uk.ac.draviren.squirrel.api.session.MarkersProfileLayer;
import uk.ac.draviren.squirrel.api.session.ProfileBoreholeLayer;
import uk.ac.draviren.squirrel.api.session.ProfileGeologyLayer;
import uk.ac.draviren.squirrel.api.session.ProfileWindowLayer;
import uk.ac.draviren.squirrel.api.session.TerrainProfileLayer;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;

public class ProfileLayerSettingsDialogFactory {
	
	/**
	 * The section window is passed to the dialogs that need it; the graticule, georegistered image
	 * and grid dialogs receive only the layer or its data.
	 */
	public static void displaySettingsDialog (ProfileWindowLayer pwl, SectionWindow sw) {
		
		if (pwl.hasLayerData()) {
			// Because the types are tested in this order, a data object matching more than one of
			// them gets the dialog of whichever type comes first.
			if (pwl.getLayer() instanceof GraticuleLayer) {
				ScalebarSettingsDialog d = new ScalebarSettingsDialog(pwl);
				d.setVisible(true);
			} else if (pwl.getLayer() instanceof GeoregisteredImage) {
				GeoregisteredImage gi = (GeoregisteredImage)pwl.getLayer();
				new GeoregisteredImageSettingsDialog(gi);
			}  else if (pwl.getLayer() instanceof Phase) {
				new PhaseSettingsDialog(pwl, sw);
			} else if (pwl.getLayer() instanceof Grid2DDataObject) {
				new ProfileSettingsDialog(pwl);
			} else if (pwl.getLayer() instanceof ProfileBoreholeLayer) {
				BoreholeOptionsDialog b = new BoreholeOptionsDialog(sw);
				b.setVisible(true);
			} else if (pwl.getLayer() instanceof ProfileGeologyLayer) {
				GeologySettingsDialog b = new GeologySettingsDialog(sw);
				b.setVisible(true);
			} else if (pwl.getLayer() instanceof MarkersProfileLayer) {
				// The marker attribute name is passed only when the layer's auxiliary attributes
				// contain the key; otherwise null is passed.
				AuxiliaryAttributes attrs = pwl.getAuxiliaryAttributes();
				String markerAttributeName = null;
				if (attrs.getAuxiliaryAttributes().containsKey("MARKER_ATTRIBUTE_NAME")) {
					markerAttributeName = attrs.getAttributeValue("MARKER_ATTRIBUTE_NAME");				
				}
				AttributeSelectionDialog d = new AttributeSelectionDialog (sw, pwl, markerAttributeName);
				// When the marker dialog reports that no marker was added, a note is printed to
				// standard output and the method returns.
				if (d.wasMarkerAdded() == false) {
					System.out.println("user pressed cancel - marker layer not added");
					return;
				}
			} else if (pwl.getLayer() instanceof TerrainProfileLayer) {
				TerrainSettingsDialog b = new TerrainSettingsDialog(sw.getCrossSection(), sw);
				b.setVisible(true);
			} else if (pwl.getLayer() instanceof AnnotationCollection) {
				AnnotationSettingsDialog b = new AnnotationSettingsDialog((AnnotationCollection)pwl.getLayer(), sw);
				b.setVisible(true);
			} else if (pwl.getLayer() instanceof ProfileShapeLayer) {
				new ShapeOptionsDialog((ProfileShapeLayer)pwl.getLayer(), sw);
			} else if (pwl.getLayer() instanceof LayerModel) {
				new LayerModelProfileSettingsDialog((LayerModel) pwl.getLayer(), sw);
			} else {
				JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "There are no settings options for this type of layer.", "No Options", JOptionPane.INFORMATION_MESSAGE);
			}
		} else {
			// This branch is reached whenever `hasLayerData` is false, before any type checks are
			// made.
			JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "The layer data is missing, settings cannot be modified.", "No Data", JOptionPane.ERROR_MESSAGE);
		}		
	}
}
