package ogms.uicomponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.Scrollable;
import ogms.api.image.GenericImage;
import ogms.api.image.GeoregisteredImage;
import ogms.context.DrawableMapShapeLayer;
import ogms.context.SessionWorkspace;
import ogms.context.ShapeLayerManager;
import ogms.licensing.LicenseManager;
import ogms.uicomponents.translate.PanelCoordinateTranslation;
import ogms.utilities.BareBonesBrowserLauncher;
import ogms.utilities.ResourceLoader;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.MapShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.PrimitiveShape;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;
import uk.ac.draviren.squirrel.api.util.geom.CoordinateConverter;
import uk.ac.draviren.squirrel.api.util.geom.PixelTransformer;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;

public class MapPanel extends JPanel implements Scrollable, MouseMotionListener, MouseListener, KeyListener, ClockWatcher, PixelTransformer
{

	private static ImageIcon proIcon = new ImageIcon(ResourceLoader.getInstance().getImage("pro.gif"));
	private MapWindow controllingWindow = null;
	private GeoregisteredImage activeImage = null;
		
	// MouseListener stuff 
	private PrimitiveShape activePrimitiveShape = null;

	/**
	 * Builds the Site Investigation submenu. The listener keeps the triggering mouse event so the
	 * portal opens at the point that was clicked, not where the pointer is when the item is
	 * chosen.
	 */
	private JMenu buildWhitespaceSIMenu(final MouseEvent me)
	{
		JMenu menu = new JMenu("Site Investigation");
		menu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("site.gif")));

		JMenuItem histItem = new JMenuItem("Browse Historic Maps", proIcon);
		histItem.setForeground(SessionWorkspace.GROUNDHOG_GREEN_DARK);
		histItem.setToolTipText("Browse for historic maps in this location on the National Library of Scotland maps portal");
		histItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				// The item is shown in every edition, and the edition is only checked when it is
				// chosen.
				if(SessionWorkspace.isProfessionalEdition() == false)
				{
					SessionWorkspace.promptProfessionalOnly("");
					return;
				}
				
				int answer = JOptionPane.showConfirmDialog(null, "Please check the license conditions of any 3rd party data before using", "3rd Party Site", JOptionPane.OK_CANCEL_OPTION);
				// Only Cancel stops here. Closing the dialog returns CLOSED_OPTION, so that
				// carries on to open the portal.
				if (answer == JOptionPane.CANCEL_OPTION)
					return;

				// The click point gives the map centre. The top and bottom edges at the same x
				// give the visible north-south extent, which sets the zoom.
				Point2D.Double bngPos = PanelCoordinateTranslation.translatePanelXYToBNG(me.getX(), me.getY(), controllingWindow.getScope(), controllingWindow.getScaling());
				Point2D.Double topPos = PanelCoordinateTranslation.translatePanelXYToBNG(me.getX(), 0, controllingWindow.getScope(), controllingWindow.getScaling());
				Point2D.Double basePos = PanelCoordinateTranslation.translatePanelXYToBNG(me.getX(),(int) MapPanel.this.getHeight(), controllingWindow.getScope(), controllingWindow.getScaling());
				
				double coordRange = 0;

				// Pick the portal zoom level from the visible north-south extent in km
				coordRange = (double) (topPos.getY() - basePos.getY()) / (double) 1000;
				// Worked example: top northing 253000 and base 250000 give 3 km, which is zoom 14.
				// Any extent under 1 km, including a negative one, gives zoom 16.
				int zoom = 17;
				if (coordRange < 1)
					zoom = 16;
				else if (coordRange < 2)
					zoom = 15;
				else if (coordRange < 5)
					zoom = 14;
				else if (coordRange < 10)
					zoom = 13;
				else if (coordRange < 20)
					zoom = 12;
				else if (coordRange < 40)
					zoom = 11;
				else if (coordRange < 40)
					zoom = 11;
				else if (coordRange < 80)
					zoom = 10;
				else if (coordRange < 160)
					zoom = 9;
				else if (coordRange < 320)
					zoom = 8;
				else if (coordRange < 640)
					zoom = 7;
				else
					zoom = 6;

				// The converted Coord's X is sent as lat and its Y as lon.
				Coord latLon = CoordinateConverter.BNG_to_WGS84(bngPos.getX(), bngPos.getY());
				String url = "https://maps.nls.uk/geo/find/#zoom=" + zoom + "&lat=" + latLon.getX() + "&lon=" + latLon.getY() + "&layers=102&b=1&point=0,0";
				BareBonesBrowserLauncher.openURL(url);
			}
		});
		menu.add(histItem);
		return menu;
	}

	// ##########  IMAGE STUFF ##########

	/**
	 * Shows a popup menu when the user clicks on a Georegistered image
	 * 
	 * @see MouseListener
	 * 
	 * @param me The MouseEvent that triggered the menu
	 */
	private void showImageMenu(MouseEvent me)
	{
		JPopupMenu pm = new JPopupMenu();
		JMenuItem changeImageCoordItem = new JMenuItem("Change Image Co-ordinates");
		changeImageCoordItem.setToolTipText("Manually change the co-ordinates used for geo-registering this image");
		changeImageCoordItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				new GeoregisteredImageSettingsDialog(activeImage);
				refreshGraphics();
			}
		});
		pm.add(changeImageCoordItem);
		pm.show(this, me.getX(), me.getY());
	}

	// ########## PRIMITIVE SHAPE STUFF ##########
	/**
	 * Shows a popup menu when the user clicks on a primitive shape
	 * 
	 * @see MouseListener
	 * 
	 * @param e
	 *            The MouseEvent that triggered the menu
	 */
	
	private void showPrimitiveShapePopupMenu(MouseEvent e)
	{
		JPopupMenu pm = new JPopupMenu();
		// The CSM submenu is only added in the professional version, and only when the active
		// layer wraps a Phase.
		if (LicenseManager.isProfessionalVersion() && controllingWindow.getActiveLayer() != null && controllingWindow.getActiveLayer().getLayer() instanceof Phase)
		{
			JMenu siteMenu = buildCSMMenu(activePrimitiveShape);
			pm.add(siteMenu);

		}

		JMenuItem copyShapeItem = new JMenuItem("Copy Shape");
		copyShapeItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				copyPrimitiveShape();
			}
		});
		pm.add(copyShapeItem);

		JMenuItem moveShapeItem = new JMenuItem("Move Shape to Layer");
		moveShapeItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				// The clicked shape is held before copying. It is removed only if the copy reports
				// success, so a failed copy leaves the shape where it was.
				PrimitiveShape origPS = activePrimitiveShape;
				boolean success = copyPrimitiveShape();
				if (success)
				{
					SessionWorkspace.removePrimitiveShape(origPS);
				}
			}
		});
		pm.add(moveShapeItem);

		JMenuItem deleteItem = new JMenuItem("Delete Shape");
		deleteItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("trashCan.gif")));
		deleteItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				int answer = JOptionPane.showConfirmDialog(controllingWindow, "Are you sure you want to delete this shape", "Delete shape", JOptionPane.YES_NO_OPTION);
				// OK_OPTION has the same value as YES_OPTION, so this branch runs on Yes.
				if (answer == JOptionPane.OK_OPTION)
				{
					MapShapeLayer msl = null;
					// Undo state goes to the parent of a drawable layer, or otherwise to the CSM
					// layer.
					if (controllingWindow.getActiveLayer().getLayer() instanceof DrawableMapShapeLayer)
						msl = ((DrawableMapShapeLayer) controllingWindow.getActiveLayer().getLayer()).getParentLayer();
					else
						msl = ShapeLayerManager.getCSMLayer();
					// The layer is stacked before the removal, so an undo restores the shape.
					stackUndoable(msl, "delete primitive shape");

					SessionWorkspace.removePrimitiveShape(activePrimitiveShape);
					activePrimitiveShape = null;				
				}
				refreshGraphics();
			}
		});
		pm.add(deleteItem);

		JMenuItem attributeShapeItem = new JMenuItem("Attribute Shape");
		attributeShapeItem.setToolTipText("Set the value of an attribute on this shape");
		attributeShapeItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				MapShapeLayer msl = null;
				if (controllingWindow.getActiveLayer().getLayer() instanceof DrawableMapShapeLayer)
					msl = ((DrawableMapShapeLayer) controllingWindow.getActiveLayer().getLayer()).getParentLayer();
				else
					msl = ShapeLayerManager.getCSMLayer();

				new AttributeDialog(activePrimitiveShape, msl);
			}
		});
		pm.add(attributeShapeItem);

		JMenuItem changeShapeCoordItem = new JMenuItem("Change Shape Co-ordinates");
		changeShapeCoordItem.setToolTipText("Manually change the co-ordinates used for this shape");
		changeShapeCoordItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				// Adding 0.5 before the int cast rounds non-negative values to the nearest
				// integer, e.g. 12.6 becomes 13. Negative values are truncated toward zero, e.g.
				// -2.4 becomes -1.
				int tlx = (int) (activePrimitiveShape.getOrigin().getX() + 0.5);
				int tly = (int) (activePrimitiveShape.getOrigin().getY() + 0.5);

				int brx;
				int bry;
				try
				{
					brx = (int) (activePrimitiveShape.getOrigin().getX() + activePrimitiveShape.getWidth() + 0.5);
					bry = (int) (activePrimitiveShape.getOrigin().getY() + activePrimitiveShape.getHeight() + 0.5);
				}
				catch (Exception ex)
				{
					System.out.println("Problem getting shape co-ordinates");
					return;
				}

				SpatialExtentPanel spe = new SpatialExtentPanel(tlx, tly, brx, bry);
				// An extent whose four corners are all zero is treated as no input and leaves the
				// shape unchanged.
				if (spe.getTopLeftX() != 0 || spe.getTopLeftY() != 0 || spe.getBottomRightX() != 0 || spe.getBottomRightY() != 0)
				{
					Coord tl = new Coord(spe.getTopLeftX(), spe.getTopLeftY());
					Coord br = new Coord(spe.getBottomRightX(), spe.getBottomRightY());
					// Width and height come from the corners, e.g. (100,200) to (150,260) gives 50
					// by 60.
					double width = br.getX() - tl.getX();
					double height = br.getY() - tl.getY();

					// This requires the active layer to be a DrawableMapShapeLayer. The cast fails
					// for any other layer type.
					MapShapeLayer msl = ((DrawableMapShapeLayer) controllingWindow.getActiveLayer().getLayer()).getParentLayer();
					stackUndoable(msl, "Change primitive shape co-ordinates");

					activePrimitiveShape.setOrigin(tl);
					activePrimitiveShape.setWidth(width);
					activePrimitiveShape.setHeight(height);

					refreshGraphics();
				}
			}
		});
		pm.add(changeShapeCoordItem);


		// Image association is offered only for rectangular shapes.
		if (activePrimitiveShape.isRectangle())
		{
			JMenuItem attachImageItem = new JMenuItem("Associate/Disassociate Image");
			attachImageItem.setToolTipText("Attach an image to this shape");
			attachImageItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e)
				{
					// With no loaded images the item does nothing, and no refresh happens.
					if (SessionWorkspace.getLoadedImages() != null && SessionWorkspace.getLoadedImages().size() > 0)
					{
						ImageSelectionDialog isd = new ImageSelectionDialog(SessionWorkspace.getLoadedImages());
						if (isd.getSelectedImage() != null && isd.isAssociated())
						{
							GenericImage gi = isd.getSelectedImage();
							System.out.println("Image name = " + gi.getName());
							MapShapeLayer msl = ((DrawableMapShapeLayer) controllingWindow.getActiveLayer().getLayer()).getParentLayer();
							stackUndoable(msl, "Associate image to primtive shape");
							activePrimitiveShape.setImage(gi);
						}
						else if (isd.getSelectedImage() != null && isd.isAssociated() == false)
						{
							GenericImage gi = isd.getSelectedImage();
							// An image is detached only when the selected one matches the shape's
							// current image by name, ignoring case.
							if (activePrimitiveShape.getImage() != null && activePrimitiveShape.getImage().getName().equalsIgnoreCase(gi.getName()))
							{
								MapShapeLayer msl = ((DrawableMapShapeLayer) controllingWindow.getActiveLayer().getLayer()).getParentLayer();
								stackUndoable(msl, "Dissassociate image from primtive shape");
								activePrimitiveShape.setImage(null);
							}
						}
						refreshGraphics();
					}
				}
			});
			pm.add(attachImageItem);
		}
		
		
		pm.show(this, e.getX(), e.getY());
		
	}
	
}
