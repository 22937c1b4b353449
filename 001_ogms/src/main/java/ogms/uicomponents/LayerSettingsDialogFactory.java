/*
 * Opens the settings dialog that matches the runtime type of a window layer's data, or tells the
 * user that none exists. The type checks run in a fixed order and the first match wins, so data
 * matching more than one check gets the earlier dialog. Some dialogs show themselves in their
 * constructors, while others are made visible here.
 */
package ogms.uicomponents;

import javax.swing.JOptionPane;

import ogms.api.image.GeoregisteredImage;
import ogms.context.DrawableMapShapeLayer;
import ogms.context.SessionWorkspace;

import uk.ac.draviren.squirrel.api.annotations.AnnotationCollection;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geometry.MapPointLayer;
import uk.ac.draviren.squirrel.api.model.LayerModel;
import uk.ac.draviren.squirrel.api.session.BasemapLayer;
import uk.ac.draviren.squirrel.api.session.CrossSectionLayer;
import uk.ac.draviren.squirrel.api.session.GraticuleLayer;
import uk.ac.draviren.squirrel.api.session.ProfileWindowLayer;
import uk.ac.draviren.squirrel.api.session.WindowLayer;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;

public class LayerSettingsDialogFactory
{
	public LayerSettingsDialogFactory()
	{
	}
	
	/**
	 * Only the phase, annotation and cross-section dialogs receive controllingWindow. A layer
	 * without data gets an error message instead of any dialog.
	 */
	public static void displaySettingsDialog(WindowLayer wl, MapWindow controllingWindow)
	{			
		if (wl.hasLayerData())
		{
			// Borehole data is checked first; most branches pass the WindowLayer itself, while
			// images and annotations pass the cast layer data.
			if (wl.getLayer() instanceof BoreholeDataset)
				new BoreholeLayerSettingsDialog(wl);
			else if (wl.getLayer() instanceof MapPointLayer)
				new MapPointLayerSettingsDialog(wl);
			else if (wl.getLayer() instanceof DrawableMapShapeLayer)
			{
				new ShapeLayerSettingsDialog(wl);
			}
			else if (wl.getLayer() instanceof GraticuleLayer)
				new GraticuleLayerSettingsDialog(wl);
			else if (wl.getLayer() instanceof GeoregisteredImage)
			{
				GeoregisteredImage gi = (GeoregisteredImage)wl.getLayer();
				new GeoregisteredImageSettingsDialog(gi);
			}
			else if(wl.getLayer() instanceof LayerModel)
			{
				// This dialog shows itself when created, so no setVisible call follows.
				LayerModelLayerSettingsDialog.newInstance(wl);
			}
			else if(wl.getLayer() instanceof Phase)
			{
				new PhaseSettingsDialog(wl, controllingWindow);
			}
			else if(wl.getLayer() instanceof BasemapLayer)
			{
				// Created through its factory method and then shown explicitly.
				BasemapLayerSettingsDialog bmsd = BasemapLayerSettingsDialog.newInstance(wl);
				bmsd.setVisible(true);
			}
			else if (wl.getLayer() instanceof AnnotationCollection)
			{
				AnnotationSettingsDialog b = new AnnotationSettingsDialog((AnnotationCollection)wl.getLayer(), controllingWindow);
				b.setVisible(true);
		}
			else if(wl.getLayer() instanceof CrossSectionLayer)
		{
				CrossSectionLayerSettingsDialog b = new CrossSectionLayerSettingsDialog(wl,controllingWindow);
				b.setVisible(true);
			}
			else
				JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "There are no settings options for this type of layer.", "No Options", JOptionPane.INFORMATION_MESSAGE);
		}
		else
			JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "The layer data is missing, settings cannot be modified.", "No Data", JOptionPane.ERROR_MESSAGE);
	}
	
	public static void displaySettingsDialog(ProfileWindowLayer w)
	{
		// Profile window layers have no settings dialog.
	}
	
}
