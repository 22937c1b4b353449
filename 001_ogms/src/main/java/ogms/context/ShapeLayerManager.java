/*
 * Keeps one static list of shape layers shared by the whole session and offers lookup, add, remove
 * and selection over it. Most reads go through getAllLayers, which hands out the live list, while
 * getLayers returns a fresh list holding only the non-CSM layers, or null if there are none. The
 * CSM layer lives in the same list but is created lazily by getCSMLayer and is never put in the
 * session tree. selectLayer builds a dialog from map layers or cross-section layers plus eligible
 * phases. extractsBasesFromOutcropMap rewrites the shapes of chosen layers against the layers
 * picked before them.
 */
package ogms.context;

import java.awt.Container;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

import ogms.porcupine.filters.uicomponents.CascadingListFilterDialog;
import ogms.uicomponents.MapPanel;
import ogms.uicomponents.SectionPanel;

import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.MapShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.PrimitiveShape;
import uk.ac.draviren.squirrel.api.geometry.ProfileShapeLayer;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.sitemodel.CSMManager;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;
import uk.ac.draviren.squirrel.api.util.geom.PointLineUtils;

public class ShapeLayerManager
{
	public static final String PROJECT_BOUNDARY_LAYER = "Project Boundary";

	/**
	 * Static, so every caller shares one list; it holds both ordinary layers and the CSM layer.
	 */
	private static List<MapShapeLayer> layers = new ArrayList<MapShapeLayer>();

	public static List<MapShapeLayer> getLayers()
	{
		// Stays null when no non-CSM layer exists, so callers must test for null rather than for
		// an empty list.
		List<MapShapeLayer> nonCSMLayers = null;
		for (MapShapeLayer msl : layers)
		{
			if (!msl.isCSMLayer())
			{
				if (nonCSMLayers == null)
				{
					nonCSMLayers = new ArrayList<MapShapeLayer>();
				}
				nonCSMLayers.add(msl);
			}
		}
		return nonCSMLayers;
	}

	public static MapShapeLayer getCSMLayer()
	{
		for (MapShapeLayer msl : layers)
		{
			if (msl.isCSMLayer())
				return msl;
		}
		// try to add the layer
		if ((CSMManager.getSite().getPhases() != null) && (CSMManager.getSite().getPhases().size() > 0))
		{
			MapShapeLayer csmLayer = MapShapeLayer.newInstance("CSM Layer");
			csmLayer.setAsCSMLayer(true);
			layers.add(csmLayer);
			return csmLayer;
		}
		return null;
	}

	public static List<MapShapeLayer> getAllLayers()
	{
		return layers;
	}

	/**
	 * Name match ignores case, and the first match in list order wins; for an empty list the
	 * result is null.
	 */
	public static MapShapeLayer getLayer(String layerName)
	{
		if ((getAllLayers() != null) && (getAllLayers().size() > 0))
		{
			for (MapShapeLayer msl : getAllLayers())
			{
				if (msl.getName().equalsIgnoreCase(layerName))
					return msl;
			}
			return null;
		}
		return null;
	}

	public static MapShapeLayer addLayer(String layerName)
	{
		MapShapeLayer msl = MapShapeLayer.newInstance(layerName);
		layers.add(msl);
		SessionWorkspace.addToTree(msl);
		return msl;
	}

	public static void addExistingLayer(MapShapeLayer layer)
	{
		MapShapeLayer msl = layer;
		layers.add(msl);
		// CSM layers are kept in the list but left out of the session tree, matching what
		// getCSMLayer does.
		if (!msl.isCSMLayer())
			SessionWorkspace.addToTree(msl);
	}

	public static boolean isValidLayer(MapShapeLayer msl)
	{
		if (getAllLayers().contains(msl))
		{
			return true;
		}
		return false;
	}

	public static FlexibleAttribution selectLayer(Container parentWindow, boolean includePhases, CrossSection cs)
	{
		// Phases are counted first because the combo box array must be sized before it is filled;
		// only phases with both a CSM and model components are counted.
		int numValidPhases = 0;
		if (CSMManager.getSite().hasPhases() && includePhases)
		{
			System.out.println("has phases and include phases");
			for (Phase p : CSMManager.getSite().getPhases())
			{
				if (p.hasCSM() && p.hasModelComponents())
				{
					numValidPhases++;
				}
			}
		}
		int numExistingLayers = numValidPhases;
		// A MapPanel parent lists the global non-CSM layers; any other parent lists the layers of
		// cs, so cs must be non-null in that case.
		if (parentWindow instanceof MapPanel)
		{
			if (getLayers() != null)
			{
				numExistingLayers += getLayers().size();
			}
		}
		else
		{
			if (cs.getShapeLayers() != null)
				numExistingLayers += cs.getShapeLayers().size();
		}
		FlexibleAttribution[] existingLayers = new FlexibleAttribution[numExistingLayers];

		// index ends one past the last layer slot, so phases fill the array after the layers, for
		// example 2 layers and 1 phase give slots 0 and 1 for layers and slot 2 for the phase.
		int index = 0;
		if (parentWindow instanceof MapPanel)
		{
			if (getLayers() != null)
			{
				for (int i = 0; i < getLayers().size(); i++)
				{
					existingLayers[i] = getLayers().get(i);
					index = i + 1;
				}
			}
		}
		else
		{
			if (cs.getShapeLayers() != null)
			{
				for (int i = 0; i < cs.getShapeLayers().size(); i++)
				{
					existingLayers[i] = cs.getShapeLayers().get(i);
					index = i + 1;
				}
			}
		}

		if (CSMManager.getSite().hasPhases() && includePhases)
		{
			for (Phase p : CSMManager.getSite().getPhases())
			{
				if (p.hasCSM() && p.hasModelComponents())
				{
					existingLayers[index] = p;
					index++;
				}
			}
		}

		JComboBox<FlexibleAttribution> layers = new JComboBox<FlexibleAttribution>(existingLayers);
		Object[] options =
		{ "OK", "Create New Shape Layer", "Cancel" };

		int action = JOptionPane.showOptionDialog(parentWindow, layers, "Select a Value", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);

		// Option indexes follow the options array: 0 is OK, 2 is Cancel, and any other result
		// reaches the new-name prompt below.
		if (action == 2)
			return null;
		if (action == 0)
		{
			if (layers.getSelectedItem() instanceof MapShapeLayer)
				return (MapShapeLayer) layers.getSelectedItem();
			if (layers.getSelectedItem() instanceof ProfileShapeLayer)
				return (ProfileShapeLayer) layers.getSelectedItem();
			// if here layers.getSelectedItem() instanceof Phase
			return (Phase) layers.getSelectedItem();
		}
		// completely new layer
		String name = JOptionPane.showInputDialog(parentWindow, "New Layer Name", "Enter Name",
				JOptionPane.QUESTION_MESSAGE);
		// A blank or cancelled name yields null; a SectionPanel parent adds the layer to cs, any
		// other parent adds it to the global list and the tree.
		if ((name != null) && (name.trim().length() > 0))
		{
			if (parentWindow instanceof SectionPanel)
			{
				return cs.addShapeLayer(name);
			}
			else
			{
				return addLayer(name);
			}
		}
		return null;
	}

	public static MapShapeLayer getLayerByUUID(String uuid)
	{
		if (uuid == null)
			return null;
		for (MapShapeLayer layer : getAllLayers())
		{
			FlexibleAttribution attrs = layer;
			// A layer whose UUID attribute is not found cannot match; the comparison ignores case
			// and the first match wins.
			String uuidStr = attrs.getAuxiliaryAttributes().getAttributeValue("UUID");
			if (uuidStr.equalsIgnoreCase(uuid))
				return layer;
		}
		return null;
	}

	public static void removeLayer(MapShapeLayer msl)
	{
		if (msl == null)
			return;
		// Removes from the live shared list, so the layer also disappears from later getLayers and
		// selectLayer calls.
		getAllLayers().remove(msl);
	}

	public static Set<String> getAllAttributesFromSession()
	{
		// Collects attribute names from both map shapes and primitive shapes of non-CSM layers;
		// stays null if there are no such layers or none of their shapes has any names.
		Set<String> atNames = null;
		if (getLayers() != null)
		{
			for (MapShapeLayer msl : getLayers())
			{
				if (msl.hasMapShapes())
				{
					for (MapShape ms : msl.getShapes())
					{
						List<String> names = ms.getAuxiliaryAttributes().getAvailableAttributeNames();
						if (names.size() > 0)
						{
							if (atNames == null)
								atNames = new HashSet<String>();
							atNames.addAll(names);
						}
					}
				}
				if (msl.hasPrimitiveShapes())
				{
					for (PrimitiveShape ps : msl.getPrimitiveShapes())
					{
						List<String> names = ps.getAuxiliaryAttributes().getAvailableAttributeNames();
						if (names.size() > 0)
						{
							if (atNames == null)
								atNames = new HashSet<String>();
							atNames.addAll(names);
						}
					}
				}
			}
			return atNames;
		}
		return atNames;
	}

	public static void extractsBasesFromOutcropMap()
	{
		CascadingListFilterDialog clfd = new CascadingListFilterDialog(getAllLayers(), "Select Input Layers In Sequence", true);
		List<String> vals = clfd.getCascadingPreferences();
		if ((vals == null) || (vals.size() == 0))
			return;
		List<MapShapeLayer> inputs = new ArrayList<MapShapeLayer>();
		for (String s : vals)
		{
			for (MapShapeLayer msl : getAllLayers())
			{
				if (msl.getName().equalsIgnoreCase(s))
				{
					inputs.add(msl);
				}
			}
		}
		// The first chosen layer is only a reference and is left unchanged; each later layer is
		// split against every layer chosen before it.
		for (int i = 1; i < inputs.size(); i++)
		{
			MapShapeLayer layer = inputs.get(i);
			System.out.println(">>> Processing Layer " + layer.getName());
			List<MapShape> newShapes = new ArrayList<MapShape>();
			for (MapShape ms : layer.getShapes())
			{
				MapShape tempShape = new MapShape();
				boolean previousPointBad = false;
				PointXY prevPoint = null;
				// A vertex that coincides with any vertex of an earlier layer ends the current
				// piece and is added as its last point. The next unmatched vertex starts a new
				// piece from that matched point. Example: A,B,C,D,E with only C matched gives the
				// pieces A,B,C and C,D,E.
				for (PointXY p1 : ms.getVertices())
				{
					boolean matchFound = false;
					for (int j = i - 1; j >= 0; j--)
					{
						MapShapeLayer checkingLayer = inputs.get(j);
						for (MapShape cs : checkingLayer.getShapes())
						{
							for (PointXY p2 : cs.getVertices())
							{
								if (PointLineUtils.pointsCoincident(p1, p2, true))
								{
									if (tempShape.getNumVertices() > 0)
									{
										tempShape.addCoord((Coord) p1);
										newShapes.add(tempShape);
										tempShape = new MapShape();
									}
									matchFound = true;
									break;
								}
							}
							if (matchFound)
								break;
						}
						if (matchFound)
							break;
					}
					if (!matchFound)
					{
						// Only after a matched point, so a piece never starts by repeating an
						// unmatched vertex.
						if ((tempShape.getNumVertices() == 0) && (prevPoint != null) && (previousPointBad))
						{
							tempShape.addCoord((Coord) prevPoint);
						}
						tempShape.addCoord((Coord) p1);
					}
					prevPoint = p1;
					previousPointBad = matchFound;
				}
				// after loop through all the points, check validity of the last shape
				if (tempShape.getNumVertices() > 1)
				{
					newShapes.add(tempShape);
				}
			}
			// now aggregate arcs
			Map<MapShape, MapShape> connectedPairs = new HashMap<MapShape, MapShape>();
			// Each piece joins at most one pair, as both key and value are checked; a pair needs
			// one piece's start to coincide with the other's end.
			for (MapShape s1 : newShapes)
			{
				for (MapShape s2 : newShapes)
				{
					if ((s1 != s2) && (!connectedPairs.containsKey(s1)) && (!connectedPairs.containsKey(s2))
							&& (!connectedPairs.containsValue(s1)) && (!connectedPairs.containsValue(s2))
							&& ((PointLineUtils.pointsCoincident(s1.getFirstCoordinate(), s2.getLastCoordinate(), true))
									|| (PointLineUtils.pointsCoincident(s1.getLastCoordinate(), s2.getFirstCoordinate(),
											true))))
					{
						connectedPairs.put(s1, s2);
					}
				}
			}
			for (MapShape s1 : connectedPairs.keySet())
			{
				MapShape s2 = connectedPairs.get(s1);
				MapShape parentShape = s1;
				MapShape childShape = s2;
				// The piece whose end meets the other's start becomes the parent, and the child's
				// vertices are appended to it, so the shared endpoint appears twice. Pairs are
				// handled in HashMap order.
				if (PointLineUtils.pointsCoincident(s1.getFirstCoordinate(), s2.getLastCoordinate(), true))
				{
					parentShape = s2;
					childShape = s1;
				}
				for (PointXY p : childShape.getVertices())
				{
					parentShape.addCoord((Coord) p);
				}
				newShapes.remove(childShape);
			}

			layer.setShapes(newShapes);
		}
	}
}
