/*
 * Models one OpenGL fixed-function clipping plane for the scene, built from an origin point, a dip
 * and an azimuth in degrees. calculate turns those values into an a, b, c, d plane equation
 * through getPlane, and draw loads that equation into the plane's GL clip slot each frame. An
 * optional slice plane is itself a ClippingPlane placed thickness away and turned to the opposite
 * azimuth; the same calculate call keeps it in step, and it is drawn alongside. Clip slots come
 * from a static counter shared by all instances, and switching a plane off reads the scene's plane
 * list through GLSceneBuilder. openSettingsPanel builds an in-scene widget whose arrows, text
 * boxes and sliders change fields and then call calculate, while drawOutline and updateExtents
 * find where the plane's trace meets the scene bounds.
 */
package ogms.opengl.shapes.quad;

import com.jogamp.opengl.GL4bc;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

import ogms.opengl.glgeologicalobjects.layermodel.GLModelSlice;
import ogms.opengl.scene.Drawable;
import ogms.opengl.scene.GLSceneBuilder;
import ogms.opengl.scene.Scene;
import ogms.opengl.scene.menu.GLSettable;
import ogms.opengl.scene.menu.Widget;
import ogms.opengl.scene.menu.components.GLButton;
import ogms.opengl.scene.menu.components.GLCheckBox;
import ogms.opengl.scene.menu.components.GLSlider;
import ogms.opengl.scene.menu.panels.LayerControl3D;
import ogms.opengl.scene.selection.SelectionScene;
import ogms.opengl.shapes.GLVertex;
import ogms.opengl.shapes.round.Cylinder;

/**
 * Every instance takes one clip id from the static counter when it is constructed, and that
 * includes each slice plane, so slice planes use up ids just as user planes do.
 */
public class ClippingPlane implements Drawable, GLSettable
{
	// The next GL clip plane id to hand out
	private static int clippingNumber = GL4bc.GL_CLIP_PLANE0;

	// Indicates the allocated clipping number.
	private int clipNum;
	
	/**
	 * setClipping keeps this flag and the widget check box shows it; draw does not read it.
	 */
	private boolean clipping;
	
	// Plane parameters
	private GLVertex origin;
	/**
	 * Both are in degrees and are converted with Math.toRadians wherever they are used; while a
	 * slice plane is being placed, calculate shifts azimuth by 180 for a moment.
	 */
	private float dip, azimuth;
	
	/**
	 * Helper point one unit from the origin along the azimuth direction in xy; every getPlane call
	 * rebuilds it.
	 */
	private GLVertex azimuthPoint;
	/**
	 * Helper point offset by sin(dip) in x and by 1 + cos(dip) in z, rebuilt by every getPlane
	 * call; together with azimuthPoint it spans the plane.
	 */
	private GLVertex dipPoint;
	
	/**
	 * Coefficients a, b, c, d of a x + b y + c z + d = 0 in the order glClipPlane takes them; each
	 * calculate replaces the array.
	 */
	private double[] plane;
	
	// Sliders for planes control
	private boolean sliders;
	// Slider ranges
	private float[] bounds;
	
	// Slice plane for slicing down the model
	private boolean slice;
	
	// The thickness of the slice
	private float thickness = 100;
	
	// invisible slice plane for slicing the model
	private ClippingPlane slicePlane;
	
	/**
	 * True for a flat plane; z then sets the origin height, and the widget edits z instead of x,
	 * y, dip and azimuth.
	 */
	private boolean horizontal;
	/**
	 * For horizontal planes calculate copies this height into the origin; for other planes only
	 * getZ reports it.
	 */
	private float z;
	
	/**
	 * The slice plane gets this value when it is first built, and setDrawOutline passes later
	 * changes on to it.
	 */
	private boolean drawOutline = false;
	
	/**
	 * drawOutline rebuilds this on every call in which it draws.
	 */
	private Cylinder centreCylinder;
	// The slice of the geology model located on the plane suing the ClippingPlane
	private GLModelSlice modelSlice;
	
	// The extents of the plane in axes within the bounds of the scene
	private float[] extents;
	
	/**
	 * The plane counts as horizontal only when dip is strictly between 175 and 185, so 180
	 * qualifies and 175 does not; the origin's own z then becomes z, and later calculate calls
	 * keep that height.
	 */
	public ClippingPlane(GLVertex xy, float dip, float azimuth) {
		this.origin = xy;
		this.dip = dip;
		this.azimuth = azimuth;
		
		this.horizontal = false;
		if(dip > 175 && dip < 185) {
			this.horizontal = true;
			z = origin.getZ();
		}
		
		init();
	}
	
	/**
	 * Always horizontal whatever the dip; the first calculate puts z into the origin.
	 */
	public ClippingPlane(GLVertex xy, float dip, float azimuth, float z) {
		this.origin = xy;
		this.dip = dip;
		this.azimuth = azimuth;
		this.z = z;
		this.horizontal = true;
		
		init();
	}
	
	/**
	 * The order matters: the clip id is taken first, and the flag is set before calculate builds
	 * the coefficients. setClipping(true) only sets the flag, so the scene plane list is not
	 * touched here.
	 */
	private void init() {
		sliders = false;
		slice = false;
		
		// Set the clipping plane
		setClipNum();
		setClipping(true);
		
		calculate();
	}
	
	/**
	 * Rebuilds this plane's coefficients from origin, dip and azimuth, then, when slicing, moves
	 * and rebuilds the paired slice plane. Every parameter change in this class ends with a call
	 * to it.
	 */
	private void calculate() {
		if(horizontal) origin.setZ(z);
		
		float x = origin.getX();
		float y = origin.getY();
		
		// This runs before the azimuth shift below, so this plane's coefficients use its own
		// azimuth.
		plane = getPlane(x,y);
		
		// Create the slice plane if it has been set. This will be a ClippingPlane opposite to this one
		// with thickness defining the slice.
		if(isSlice()) {
			// 180 out to get other side of plane
			// Get new point on plane to form quad with
			float sliceZ = z;
			if(horizontal) {
				// The slice plane sits thickness above this plane's z.
				sliceZ = z+thickness;
			} else {
				// The slice origin moves thickness units along (cos azimuth, -sin azimuth); with
				// azimuth 0 and thickness 100, an origin at (0,0) gives a slice origin at (100,0).
				x = (float) (x + thickness * Math.cos(Math.toRadians(azimuth)));
				y = (float) (y - thickness * Math.sin(Math.toRadians(azimuth)));
			}
			
			// The -180 shift is what the slice plane receives, and invertZ at the end adds it
			// back; azimuth 30 gives the slice plane -150 and leaves this plane at 30.
			azimuth = azimuth - 180;
			
			// The slice plane is created with slice false, so its own calculate does not recurse
			// any further.
			if(slicePlane == null) {
				// The slice plane takes its own clip id from the shared counter. A horizontal
				// plane's slice plane is horizontal at sliceZ; otherwise it is horizontal only if
				// dip is between 175 and 185.
				if(horizontal) slicePlane = new ClippingPlane(new GLVertex(x,y),dip,(azimuth),sliceZ);
				else slicePlane = new ClippingPlane(new GLVertex(x,y),dip,(azimuth));
				slicePlane.setDrawOutline(drawOutline);
			} else {
				// Reusing the existing slice plane keeps its clip id; its calculate runs twice,
				// once inside setAzimuth and again just after.
				slicePlane.origin = new GLVertex(x,y);
				if(horizontal) slicePlane.z = sliceZ;
				slicePlane.dip = dip;
				slicePlane.setAzimuth(azimuth);
				slicePlane.calculate();
			}
			
			// Restores this plane's azimuth; the coefficients computed above stay as they are.
			invertZ();
		}
	}
	
	/**
	 * The cross product of (azimuthPoint - origin) and (dipPoint - origin) gives the normal (ax,
	 * by, cz), and dt makes the plane pass through the origin. For azimuth 0 and dip 90 the two
	 * vectors are (0,1,0) and (1,0,1) up to rounding, which gives the normal (1,0,-1) and dt = z -
	 * x.
	 */
	private double[] getPlane(float x, float y) {
		float ax, by, cz, dt;
		
		// Make a point on plane depending on azimuth
		float dx = (float) Math.sin(Math.toRadians(azimuth));
		float dy = (float) Math.cos((Math.toRadians(azimuth)));
		// Uses the origin's z, so for horizontal planes calculate must copy z into the origin
		// before calling this.
		azimuthPoint = new GLVertex(x+dx,y+dy, origin.getZ());
		
		// Make a point on the plane in the z direction depending on the dip
		dx = (float) Math.sin(Math.toRadians(dip));
		dy = (float) Math.cos(Math.toRadians(dip));
		// For dip 90 the offset from the origin is about (1,0,1); for dip 0 it is (0,0,2).
		dipPoint = new GLVertex(x+dx,y, origin.getZ()+1+dy);
		
		// Determine the plane equation
		ax = (azimuthPoint.getY() - y)*(dipPoint.getZ() - origin.getZ()) - (dipPoint.getY() - y)*(azimuthPoint.getZ() - origin.getZ());
		by = (azimuthPoint.getZ() - origin.getZ())*(dipPoint.getX() - x) - (dipPoint.getZ() - origin.getZ())*(azimuthPoint.getX() - x);
		cz = (azimuthPoint.getX() - x)*(dipPoint.getY() - y) - (dipPoint.getX() - x)*(azimuthPoint.getY() - y);
		// The constant that makes a x + b y + c z + d zero at the origin.
		dt = -(ax*x + by*y + cz*origin.getZ());
		
		double[] coefficients = { ax, by, cz, dt };
		
		return coefficients;
	}

	// Must be run in a GL Context
	@Override
	public void draw(GL4bc gl)
	{
		// The slot is enabled and the equation reloaded on every call, so a new calculate shows on
		// the next frame; the slice plane's slot is handled the same way.
		gl.glEnable(clipNum);
		gl.glClipPlane(clipNum, plane, 0);
		if(isSlice()) slicePlane.draw(gl);
	}

	public int getClipNum() {
		return clipNum;
	}
	
	/**
	 * Hands out the ids GL_CLIP_PLANE0 through GL_CLIP_PLANE5 in order. Once the counter holds
	 * PLANE5 it is not advanced and only a message is printed, so later instances also get PLANE5.
	 */
	private void setClipNum() {
		clipNum = clippingNumber;
		if(clipNum == GL4bc.GL_CLIP_PLANE0)
			clippingNumber = GL4bc.GL_CLIP_PLANE1;
		else if(clipNum == GL4bc.GL_CLIP_PLANE1)
			clippingNumber = GL4bc.GL_CLIP_PLANE2;
		else if(clipNum == GL4bc.GL_CLIP_PLANE2)
			clippingNumber = GL4bc.GL_CLIP_PLANE3;
		else if(clipNum == GL4bc.GL_CLIP_PLANE3)
			clippingNumber = GL4bc.GL_CLIP_PLANE4;
		else if(clipNum == GL4bc.GL_CLIP_PLANE4)
			clippingNumber = GL4bc.GL_CLIP_PLANE5;
		else 
			System.out.println("No More light sources available!!");
	}
	
	/**
	 * Only rewinds the shared counter to GL_CLIP_PLANE0; planes already built keep their ids.
	 */
	public static void removeAll() {
		clippingNumber = GL4bc.GL_CLIP_PLANE0;
	}

	public boolean isClipping() {
		return clipping;
	}

	/**
	 * Switching off looks up this plane's position in the scene plane list. If it is past the
	 * first entry, every earlier plane is switched on, this one is switched off, and the earlier
	 * ones are restored from last to first. Restoring one of them to false repeats the same steps
	 * for its own predecessors. At index 0, or when the plane is not in the list, only the flag
	 * changes.
	 */
	public void setClipping(boolean clipping) {
		if(!clipping) {
			ArrayList<ClippingPlane> ps = GLSceneBuilder.getInstance().getPlanes();
			int index = ps.indexOf(this);
			
			if(index > 0) {
				// For all clp planes before this one get clip bool. Switch on. Switch off
				boolean[] clippingStates = new boolean[index];
				for(int i = 0; i < index; i++) {
					clippingStates[i] = ps.get(i).isClipping();
					ps.get(i).setClipping(true);
				}

				this.clipping = clipping;

				// Turn back back off the clps that were on
				int j;
				for(int i = 0; i < index; i++) {
					// Walks back from index-1 down to 0.
					j = index-1-i;
					ps.get(j).setClipping(clippingStates[j]);
				}
				
				// Force the camera to redraw
				GLSceneBuilder.getCamera().t.setZoom(GLSceneBuilder.getCamera().t.getZoom());
			}
			
			// Also reached for index 0 or -1, where the branch above is skipped.
			this.clipping = clipping;
			
		} else {
			this.clipping = clipping;
		}
	}
	
	/**
	 * Changes dip only; the coefficients stay as they are until the next calculate.
	 */
	public void invertX() {
		dip += 180;
	}

	public void invertY() {
		// Flips the sign of the b coefficient in place; the next calculate rebuilds the array and
		// drops this change.
		plane[1] *= -1;
	}

	public void invertZ() {
		// Changes azimuth only; calculate relies on this to restore the azimuth after placing the
		// slice plane.
		azimuth += 180;
	}

	/**
	 * Builds a widget titled with the clip id, and remove uses the same title to find it. Rows are
	 * placed by a running offset: 30 for each arrow row, 20 more when sliders are on, and 10 of
	 * spacing. A non-horizontal plane without sliders or slice ends at offset 210, which gives a
	 * body height of 230.
	 */
	@Override
	public void openSettingsPanel()
	{
		// Create a new Vis object
		final Widget vis = new Widget("Plane " + clipNum,50,50,200,400);
		
		// Make it a fixed size
		vis.getBody().setMinSize(200,350);
		
		// Sub menu item x positions awt Settings
		final int minXPos = 55;
		// x positions of the value label and the right arrow; the left arrow sits at minXPos.
		final int valXPos = 85;
		final int maxXPos = 180;
		
		// Two arrows plus the value label make 155, the width every slider is given.
		final int arrWidth = 30;
		final int valWidth = 95;
		
		// Right-clicking the header offers deletion: the widget is hidden, dropped from the menu's
		// widget map, and remove is called.
		vis.getHeader().onMouseSecondaryClicked(new Runnable() {
			@Override
			public void run()
			{
				// Swing right click menu
				JPopupMenu popupMenu = new JPopupMenu();
				JMenuItem menuItem = new JMenuItem("Delete Widget");
				menuItem.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e)
					{
						vis.getHeader().setVisible(false);
						vis.getBody().setVisible(false);
						// Remove from map
						GLSceneBuilder.getMenu().getWidgMap().remove(vis.getHeader().getName());
						
						remove();
					}
				});


				popupMenu.add(menuItem);

				// Shown at the current scene mouse position over the scene's parent component.
				popupMenu.show(GLSceneBuilder.getParent(), (int) SelectionScene.getMouseX(),(int) SelectionScene.getMouseY());
			}
		});
		
		// Starts from the current flag and, on click, passes the box's new state to setClipping.
		final GLCheckBox clip = new GLCheckBox("On/Off", minXPos, 80, vis);
		clip.setSelected(isClipping());
		clip.onMousePrimaryClicked(new Runnable() {
			@Override
			public void run()
			{
				setClipping(clip.isSelected());
			}
		});
		
		// First row below the check box.
		int offset = 40;
		
		// Non-horizontal planes get x, y, dip and azimuth rows; horizontal ones get a single z
		// row.
		if(!horizontal) {
			final GLButton xm = new GLButton(Widget.GREEN, "<-", minXPos, 80 + offset, vis);
			final GLButton xl = new GLButton(Widget.GREEN, "X : " + origin.getX(), valXPos, 80 + offset, vis);
			final GLButton xp = new GLButton(Widget.GREEN, "->", maxXPos, 80 + offset, vis);
			
			xm.setWidth(arrWidth);
			xl.setWidth(valWidth);
			xp.setWidth(arrWidth);
			
			xm.setBevelRight(false);
			xp.setBevelRight(false);

			// Add listener
			xm.onMousePrimaryClicked(new Runnable() {
				@Override
				public void run()
				{
					// Each x arrow moves the origin by 10 scene units and recalculates before the
					// label is refreshed.
					origin.setX(origin.getX() - 10);

					calculate();
						xl.setName("X : " + origin.getX());
					}
				});
			
			xl.onMousePrimaryClicked(new Runnable() {
				@Override
				public void run()
				{
					// Small window for typing a value. Float.parseFloat throws
					// NumberFormatException on text that is not a number, so in that case nothing
					// changes and the window stays open.
					JFrame frame = new JFrame("Set X");
					frame.setSize(100,100);
					final JTextField input = new JTextField();
					JButton okay = new JButton("Apply");
					
					frame.getContentPane().add(input, BorderLayout.CENTER);
					frame.getContentPane().add(okay, BorderLayout.SOUTH);
					okay.addActionListener(new ActionListener() {
						
						@Override
						public void actionPerformed(ActionEvent e) {
							origin.setX(Float.parseFloat(input.getText()));
							
							calculate();
							xl.setName("X : " + origin.getX());
							
							frame.dispose();
						}
					});
					
					frame.setVisible(true);
				}
			});

			xp.onMousePrimaryClicked(new Runnable() {
				@Override
				public void run()
				{
					origin.setX(origin.getX() + 10);
					
					calculate();
					xl.setName("X : " + origin.getX());
				}
			});
					
			offset += 30;

			if(sliders) {
				offset += 20;
				
				// Needs bounds already filled by setSliders; the x range is bounds[0] to
				// bounds[1].
				final GLSlider xsl = new GLSlider(Widget.GREEN,"",minXPos, 80+offset, vis, bounds[0], bounds[1]);
				xsl.setWidth(arrWidth*2 + valWidth);
				xsl.setValue(origin.getX());
				xsl.onMouseMoved(new Runnable() {
					@Override
					public void run()
					{
						origin.setX(xsl.getValue());

						calculate();
						xl.setName("X : " + origin.getX());
					}
				});
				// Each slider is added to the widget here; the arrow rows are added together at
				// the end.
				vis.addNode(xsl);
			}
			
			offset+=10;
			
			final GLButton ym = new GLButton(Widget.GREEN, "<-", minXPos, 80 + offset, vis);
			final GLButton yl = new GLButton(Widget.GREEN, "Y : " + origin.getY(), valXPos, 80 + offset, vis);
			final GLButton yp = new GLButton(Widget.GREEN, "->", maxXPos, 80 + offset, vis);
			
			ym.setWidth(arrWidth);
			yl.setWidth(valWidth);
			yp.setWidth(arrWidth);
			
			ym.setBevelRight(false);
			yp.setBevelRight(false);

			// Add listener
			ym.onMousePrimaryClicked(new Runnable() {
				@Override
				public void run()
				{
					// The y arrows step by 10, like x.
					origin.setY(origin.getY() - 10);
					
					calculate();
						yl.setName("Y : " + origin.getY());
					}
				});
			
			yl.onMousePrimaryClicked(new Runnable() {
				@Override
				public void run()
				{
					JFrame frame = new JFrame("Set Y");
					frame.setSize(100,100);
					final JTextField input = new JTextField();
					JButton okay = new JButton("Apply");
					
					frame.getContentPane().add(input, BorderLayout.CENTER);
					frame.getContentPane().add(okay, BorderLayout.SOUTH);
					okay.addActionListener(new ActionListener() {
						
						@Override
						public void actionPerformed(ActionEvent e) {
							origin.setY(Float.parseFloat(input.getText()));
							
							calculate();
							yl.setName("Y : " + origin.getY());
							
							frame.dispose();
						}
					});
					
					frame.setVisible(true);
				}
			});

			yp.onMousePrimaryClicked(new Runnable() {
				@Override
				public void run()
				{
					origin.setY(origin.getY() + 10);
					
					calculate();
					yl.setName("Y : " + origin.getY());
				}
			});
					
			offset += 30;

			if(sliders) {
				offset += 20;
				
				// The y range comes from bounds[2] and bounds[3].
				final GLSlider ysl = new GLSlider(Widget.GREEN,"",minXPos, 80+offset, vis, bounds[2], bounds[3]);
				ysl.setWidth(arrWidth*2 + valWidth);
				ysl.setValue(origin.getY());
				ysl.onMouseMoved(new Runnable() {
					@Override
					public void run()
					{
						origin.setY(ysl.getValue());

						calculate();
						yl.setName("Y : " + origin.getY());
					}
				});
				vis.addNode(ysl);
			}
			
			offset+=10;
			
			//====Dip====//
			final GLButton dipm = new GLButton(Widget.GREEN, "<-", minXPos, 80 + offset, vis);
			final GLButton dipl = new GLButton(Widget.GREEN, "Dip : " + dip, valXPos, 80 + offset, vis);
			final GLButton dipp = new GLButton(Widget.GREEN, "->", maxXPos, 80 + offset, vis);
	
			dipm.setWidth(arrWidth);
			dipl.setWidth(valWidth);
			dipp.setWidth(arrWidth);
			
			dipm.setBevelRight(false);
			dipp.setBevelRight(false);

			// Add listener
			dipm.onMousePrimaryClicked(new Runnable() {
				@Override
				public void run()
				{
					// Dip and azimuth arrows step by one degree.
					dip -= 1	;
					
					calculate();
						dipl.setName("Dip : " + dip);
					}
				});
			
			dipl.onMousePrimaryClicked(new Runnable() {
				@Override
				public void run()
				{
					JFrame frame = new JFrame("Set Dip");
					frame.setSize(100,100);
					final JTextField input = new JTextField();
					JButton okay = new JButton("Apply");
					
					frame.getContentPane().add(input, BorderLayout.CENTER);
					frame.getContentPane().add(okay, BorderLayout.SOUTH);
					okay.addActionListener(new ActionListener() {
						
						@Override
						public void actionPerformed(ActionEvent e) {
							dip = Float.parseFloat(input.getText());
							
							calculate();
							dipl.setName("Dip : " + dip);
							
							frame.dispose();
						}
					});
					
					frame.setVisible(true);
				}
			});

			dipp.onMousePrimaryClicked(new Runnable() {
				@Override
				public void run()
				{
					dip += 1;
			
					calculate();
					dipl.setName("Dip : " + dip);
				}
			});
			
			offset += 30;
			
			if(sliders) {
				offset += 20;
				
				// The dip slider spans 0 to 360 degrees.
				final GLSlider dsl = new GLSlider(Widget.GREEN,"",minXPos, 80+offset, vis, 0, 360);
				dsl.setWidth(arrWidth*2 + valWidth);
				dsl.setValue(dip);
				dsl.onMouseMoved(new Runnable() {
					@Override
					public void run()
					{
						dip = dsl.getValue();

						calculate();
						dipl.setName("Dip : " + dip);
					}
				});
				vis.addNode(dsl);
			}
			
			offset+=10;
			
			//=====Azimuth=====//
			final GLButton azmm = new GLButton(Widget.GREEN, "<-", minXPos, 80 + offset, vis);
			
			final GLButton azml = new GLButton(Widget.GREEN, "Azimuth : " + azimuth, valXPos, 80 + offset, vis);
			
			final GLButton azmp = new GLButton(Widget.GREEN, "->", maxXPos, 80 + offset, vis);
		
			azmm.setWidth(arrWidth);
			azml.setWidth(valWidth);
			azmp.setWidth(arrWidth);
			
			azmm.setBevelRight(false);
			azmp.setBevelRight(false);

			// Add listener
			azmm.onMousePrimaryClicked(new Runnable() {
				@Override
				public void run()
				{
					azimuth -= 1;
					
					calculate();
					azml.setName("Azimuth : " + azimuth);
				}
			});
			
			azml.onMousePrimaryClicked(new Runnable() {
				@Override
				public void run()
				{
					JFrame frame = new JFrame("Set Azimuth");
					frame.setSize(100,100);
					final JTextField input = new JTextField();
					JButton okay = new JButton("Apply");
					
					frame.getContentPane().add(input, BorderLayout.CENTER);
					frame.getContentPane().add(okay, BorderLayout.SOUTH);
					okay.addActionListener(new ActionListener() {
						
						@Override
						public void actionPerformed(ActionEvent e) {
							azimuth = Float.parseFloat(input.getText());
					
							calculate();
							azml.setName("Azimuth : " + azimuth);
							
							frame.dispose();
						}
					});
					
					frame.setVisible(true);
				}
			});

			azmp.onMousePrimaryClicked(new Runnable() {
				@Override
				public void run()
				{
					azimuth += 1;
					
					calculate();
					azml.setName("Azimuth : " + azimuth);
				}
			});
			
			offset += 30;
			
			if(sliders) {
				offset += 20;
				
				GLSlider asl;
				// With a slice the slider spans 180 to 450, otherwise 0 to 360.
				if(isSlice()) asl = new GLSlider(Widget.GREEN,"",minXPos, 80+offset, vis, 180, 450);
				else asl = new GLSlider(Widget.GREEN,"",minXPos, 80+offset, vis, 0, 360);
				
				asl.setWidth(arrWidth*2 + valWidth);
				asl.setValue(azimuth);
				asl.onMouseMoved(new Runnable() {
					@Override
					public void run()
					{
						azimuth = asl.getValue();

						calculate();
						azml.setName("Azimuth : " + azimuth);
					}
				});
				vis.addNode(asl);
			}
			
			offset+=10;
			
			//=====Slice Plane=====//
			if(isSlice()) {
				// The thickness row appears only while slicing; every change here recalculates and
				// so moves the slice plane.
				final GLButton thicm = new GLButton(Widget.GREEN, "<-", minXPos, 80 + offset, vis);
				final GLButton thic = new GLButton(Widget.GREEN, "Thickness : " + thickness, valXPos, 80 + offset, vis);
				final GLButton thicp = new GLButton(Widget.GREEN, "->", maxXPos, 80 + offset, vis);
				
				thicm.setWidth(arrWidth);
				thic.setWidth(valWidth);
				thicp.setWidth(arrWidth);
				
				thicm.setBevelRight(false);
				thicp.setBevelRight(false);

				// Add listener
				thicm.onMousePrimaryClicked(new Runnable() {
					@Override
					public void run()
					{
						thickness -= 1;
						
						calculate();
							thic.setName("Thickness : " + thickness);
						}
					});
				
				thic.onMousePrimaryClicked(new Runnable() {
					@Override
					public void run()
					{
						JFrame frame = new JFrame("Set Thickness");
						frame.setSize(100,100);
						final JTextField input = new JTextField();
						JButton okay = new JButton("Apply");
						
						frame.getContentPane().add(input, BorderLayout.CENTER);
						frame.getContentPane().add(okay, BorderLayout.SOUTH);
						okay.addActionListener(new ActionListener() {
							
							@Override
							public void actionPerformed(ActionEvent e) {
								thickness = Float.parseFloat(input.getText());
								
								calculate();
								thic.setName("Thickness : " + thickness);
								
								frame.dispose();
							}
						});
						
						frame.setVisible(true);
					}
				});

				thicp.onMousePrimaryClicked(new Runnable() {
					@Override
					public void run()
					{
						thickness += 1;
						
						calculate();
						thic.setName("Thickness : " + thickness);
					}
				});
				
				offset += 30;
				if(sliders) {
					offset += 20;
					
					// Runs from 0 to the x width of the slider bounds; bounds 0 to 1000 give 0 to
					// 1000.
					final GLSlider tsl = new GLSlider(Widget.GREEN,"",minXPos, 80+offset, vis, 0, (bounds[1]-bounds[0]));
					tsl.setWidth(arrWidth*2 + valWidth);
					tsl.setValue(thickness);
					tsl.onMouseMoved(new Runnable() {
						@Override
						public void run()
						{
							// setThickness already recalculates, so no separate calculate call is
							// needed.
							setThickness(tsl.getValue());
							thic.setName("Thickness : " + thickness);
						}
					});
					vis.addNode(tsl);
				}
				
				vis.addNode(thicm);
				vis.addNode(thic);
				vis.addNode(thicp);
			}
			
			offset+=10;
			
			// The check box and the arrow rows are added last, in this order.
			Drawable[] nodes = {clip,xm,xl,xp,ym,yl,yp,dipm,dipl,dipp,azmm,azml,azmp};
			vis.addNodes(nodes);
		} else {
			// Replaces bounds with a two-entry z range padded by 20; scene z from 0 to 500 gives
			// -20 to 520.
			float[] b = {GLSceneBuilder.getInstance().getMinZ()-20,GLSceneBuilder.getInstance().getMaxZ()+20};
			bounds = b;
			
			final GLButton zm = new GLButton(Widget.GREEN, "<-", minXPos, 80 + offset, vis);
			final GLButton zl = new GLButton(Widget.GREEN, "Z : " + z, valXPos, 80 + offset, vis);
			final GLButton zp = new GLButton(Widget.GREEN, "->", maxXPos, 80 + offset, vis);
			
			zm.setWidth(arrWidth);
			zl.setWidth(valWidth);
			zp.setWidth(arrWidth);
			
			zm.setBevelRight(false);
			zp.setBevelRight(false);

			// Add listener
			zm.onMousePrimaryClicked(new Runnable() {
				@Override
				public void run()
				{
					// The z arrows step by one unit.
					z -= 1;
					
					calculate();
						zl.setName("Z : " + z);
					}
				});
			
			zl.onMousePrimaryClicked(new Runnable() {
				@Override
				public void run()
				{
					JFrame frame = new JFrame("Set Z");
					frame.setSize(100,100);
					final JTextField input = new JTextField();
					JButton okay = new JButton("Apply");
					
					frame.getContentPane().add(input, BorderLayout.CENTER);
					frame.getContentPane().add(okay, BorderLayout.SOUTH);
					okay.addActionListener(new ActionListener() {
						
						@Override
						public void actionPerformed(ActionEvent e) {
							z = Float.parseFloat(input.getText());
							
							calculate();
							zl.setName("Z : " + z);
							
							frame.dispose();
						}
					});
					
					frame.setVisible(true);
				}
			});

			zp.onMousePrimaryClicked(new Runnable() {
				@Override
				public void run()
				{
					z += 1;
					
					calculate();
					zl.setName("Z : " + z);
				}
			});
					
			offset += 30;

			if(sliders) {
				offset += 20;
				
				final GLSlider zsl = new GLSlider(Widget.GREEN,"",minXPos, 80+offset, vis, bounds[0], bounds[1]);
				zsl.setWidth(arrWidth*2 + valWidth);
				zsl.setValue(z);
				zsl.onMouseMoved(new Runnable() {
					@Override
					public void run()
					{
						// The stored z is the slider value times the scene z scale, while the
						// label shows the unscaled value; with scale 2, a slider at 50 stores z
						// 100 and shows 50.
						z = zsl.getValue()*GLSceneBuilder.getInstance().getScaleZ();

						calculate();
						zl.setName("Z : " + zsl.getValue());
					}
				});
				vis.addNode(zsl);
			}
			
			offset+=10;
			
			if(isSlice()) {
				final GLButton thicm = new GLButton(Widget.GREEN, "<-", minXPos, 80 + offset, vis);
				final GLButton thic = new GLButton(Widget.GREEN, "Thickness : " + thickness, valXPos, 80 + offset, vis);
				final GLButton thicp = new GLButton(Widget.GREEN, "->", maxXPos, 80 + offset, vis);
				
				thicm.setWidth(arrWidth);
				thic.setWidth(valWidth);
				thicp.setWidth(arrWidth);
				
				thicm.setBevelRight(false);
				thicp.setBevelRight(false);

				// Add listener
				thicm.onMousePrimaryClicked(new Runnable() {
					@Override
					public void run()
					{
						thickness -= 1;
						
						calculate();
						thic.setName("Thickness : " + thickness);
						}
					});
				
				thic.onMousePrimaryClicked(new Runnable() {
					@Override
					public void run()
					{
						JFrame frame = new JFrame("Set Thickness");
						frame.setSize(100,100);
						final JTextField input = new JTextField();
						JButton okay = new JButton("Apply");

						frame.getContentPane().add(input, BorderLayout.CENTER);
						frame.getContentPane().add(okay, BorderLayout.SOUTH);
						okay.addActionListener(new ActionListener() {
							
							@Override
							public void actionPerformed(ActionEvent e) {
								thickness = Float.parseFloat(input.getText());
								
								calculate();
								thic.setName("Thickness : " + thickness);
								
								frame.dispose();
							}
						});

						frame.setVisible(true);
					}
				});

				thicp.onMousePrimaryClicked(new Runnable() {
					@Override
					public void run()
					{
						thickness += 1;
						
						calculate();
						thic.setName("Thickness : " + thickness);
					}
				});
						
				offset += 30;

				if(sliders) {
					offset += 20;
					
					// The range is the padded z span; -20 to 520 gives 0 to 540.
					final GLSlider tsl = new GLSlider(Widget.GREEN,"",minXPos, 80+offset, vis, 0, (bounds[1]-bounds[0]));
					tsl.setWidth(arrWidth*2 + valWidth);
					tsl.setValue(thickness);
					tsl.onMouseMoved(new Runnable() {
						@Override
						public void run()
						{
							// The stored thickness is scaled by the scene z scale, as z is above,
							// while the label shows the raw slider value.
							setThickness(tsl.getValue()*GLSceneBuilder.getInstance().getScaleZ());
							thic.setName("Thickness : " + tsl.getValue());
						}
					});
					vis.addNode(tsl);
				}

				vis.addNode(thicm);
				vis.addNode(thic);
				vis.addNode(thicp);
			}
			
			offset+=10;
			
			Drawable[] nodes = {clip,zm,zl,zp};
			vis.addNodes(nodes);
		}
		
		//Resize the widget to fit the contents
		vis.getBody().setMinSize(vis.getBody().getMinWidth(), offset+20);
		// The height fits the rows placed so far plus 20.
		vis.getBody().setHeight(offset+20);
		
		//Add to menu
		GLSceneBuilder.getMenu().addWidget(vis);
	}
	
	/**
	 * Turns on slider rows and stores the four bounds that the sliders, translate and the percent
	 * getters read; it must run before openSettingsPanel for sliders to appear.
	 */
	public void setSliders(float minx, float maxx, float miny, float maxy) {
		sliders = true;
		float[] b = {minx,maxx,miny,maxy};
		bounds = b;
	}
	
	/**
	 * Recalculates at once, so switching on builds or moves the slice plane immediately; switching
	 * off keeps any slice plane object, but it is no longer drawn or updated.
	 */
	public void setSlice(boolean slice) {
		this.slice = slice;
		calculate();
	}

	public boolean isSlice() {
		return slice;
	}

	public float getThickness() {
		return thickness;
	}

	/**
	 * Affects only where the slice plane sits, through calculate.
	 */
	public void setThickness(float thickness) {
		this.thickness = thickness;
		calculate();
	}
	
	/**
	 * Disable the clip plane if it is not going to be used
	 */
	public void disable(GL4bc gl) {
		// Disable the GL clip plane
		gl.glDisable(clipNum);
		// The slice plane's slot is disabled as well.
		if(isSlice()) slicePlane.disable(gl);
	}
	
	/**
	 * Switching off goes through setClipping, so earlier planes are handled as described there;
	 * the widget is then removed by its title. The GL slot is left as it is; disable is what turns
	 * it off.
	 */
	public void remove() {
		// Disable the plane
		if(isClipping()) {
			setClipping(false);
		}
		
		// Remove from Menu
		GLSceneBuilder.getMenu().remove("Plane " + clipNum);
	}
	
	@Override
	public String toString() {
		// Seven comma-separated fields: x, y, dip, azimuth, clipping, slice and thickness; z is
		// not included.
		String s = "";
		s += origin.getX() + ",";
		s += origin.getY() + ",";
		s += dip + ",";
		s += azimuth + ",";
		s += isClipping() + ",";
		s += isSlice() + ",";
		s += getThickness();
		
		return s;
	}

	public float getZ() {
		return z;
	}

	public void setZ(float z) {
		// Used by calculate only for horizontal planes, which copy z into the origin.
		this.z = z;
		calculate();
	}
	
	/**
	 * Adds i to the current azimuth and recalculates once through setAzimuth.
	 */
	public void stepAzimuth(float i) {
		// Do this so calculations only happen once
		setAzimuth(azimuth + i);
	}
	
	public void setAzimuth(float i) {
		// Do this so calculations only happen once
		azimuth = i;
		calculate();
	}
	
	/**
	 * Each axis moves only if its new value stays strictly inside the bounds; with x bounds 0 to
	 * 1000, an origin at 995 moved by 10 keeps x at 995 while y can still move. Reads the
	 * four-entry bounds set by setSliders.
	 */
	public void translate(float x, float y) {
		// should not be able to move beyond scene bounds
		if ((origin.getX() + x) < bounds[1] && (origin.getX() + x) > bounds[0]) {
			origin.setX(origin.getX() + x);
		}
		if ((origin.getY() + y) < bounds[3] && (origin.getY() + y) > bounds[2]) {
			origin.setY(origin.getY() + y);
		}
		calculate();
	}
	
	public float getXAsPercent() {
		// Position within the x bounds as a percentage; bounds 0 to 1000 and x 250 give 25.
		return ((origin.getX() - bounds[0])/(bounds[1] - bounds[0]))*100;
	}
	
	/**
	 * Same as the x case, using bounds[2] and bounds[3].
	 */
	public float getYAsPercent() {
		return ((origin.getY() - bounds[2])/(bounds[3] - bounds[2]))*100;
	}

	/**
	 * Draws only while the outline flag is on. The plane's trace across the scene's xy box is
	 * worked out as a line and saved as extents, then drawn as an upright rectangle from min z to
	 * max z together with the model slice and a centre cylinder.
	 */
	public void drawOutline(GL4bc gl)
	{
		if(isDrawOutline()) {
			Scene scene = GLSceneBuilder.getInstance();
			
			// Calculate where the plane meets the edge of the scene
			float minx = scene.getMinX();
			float maxx = scene.getMaxX();
			float miny = scene.getMinY();
			float maxy = scene.getMaxY();
			float minz = scene.getMinZ();
			float maxz = scene.getMaxZ();
			
			float dx = (float) Math.sin(Math.toRadians(azimuth));
			float dy = (float) Math.cos(Math.toRadians(azimuth));
			// The direction is (sin azimuth, cos azimuth), so the slope is cos over sin; at
			// azimuth 45 it is about 1.
			float slope = dy / dx;
			float intercept = origin.getY() - slope*origin.getX();
			
			// y = mx + c
			float x1, x2, y1, y2;
			y1 = slope*minx + intercept;
			y2 = slope*maxx + intercept;
			x1 = minx;
			x2 = maxx;
			
			// Clips each end of the line to the y range. With origin (0,0), x from -100 to 100, y
			// from -50 to 50 and azimuth 45: y1 = -100 is below -50, so x1 = -50 and y1 = -50; y2
			// = 100 is above 50, so x2 = 50 and y2 = 50.
			if(y1 > maxy) {
				// Plane goes over top so get new lower x point
				x1 = (maxy - intercept) / slope;
				y1 = maxy;
			} else if(y1 < miny) {
				// Plane goes under bottom so recalc x point at min y
				x1 = (miny - intercept) / slope;
				y1 = miny;
			}
			
			if(y2 > maxy) {
				// Plane goes over top so get new lower x point
				x2 = (maxy - intercept) / slope;
				y2 = maxy;
			} else if(y2 < miny) {
				// Plane goes under bottom so recalc x point at min y
				x2 = (miny - intercept) / slope;
				y2 = miny;
			}
			
			// With a sine of zero the trace runs straight along y through the origin.
			if(dx == 0) {
				// When the sine is exactly zero the slope is infinite, so every value worked out
				// above is replaced here.
				x1 = x2 = origin.getX();
				y1 = miny;
				y2 = maxy;
			}
			
			// Save the plane extents to check if anyody clicks it
			float[] extents = {x1,y1,x2,y2};
			// updateExtents stores the same four values without needing a GL context.
			setExtents(extents);
			
			// Draw cylinder running through plane origin
			centreCylinder = new Cylinder(new Color(1,1,1,0.5f), (maxx-minx)/250.0f, (maxz - minz)+20, origin.getX(), origin.getY(), (minz-10));
			
			// Make the outline visible for clarity
			gl.glPushMatrix();

				// The scene z scale applies to the slice, the cylinder and the outline together,
				// and the push/pop pair keeps it from reaching other drawing.
				gl.glScalef(1,1,scene.getScaleZ());
				if(modelSlice != null) modelSlice.draw(gl);
				centreCylinder.draw(gl);

				// The vertices run along the two trace ends at min z and max z, forming the
				// rectangle's edges.
				gl.glBegin(GL4bc.GL_LINE_LOOP);
				gl.glVertex3f(x1,y1,minz);
				gl.glVertex3f(x2,y2,minz);
				gl.glVertex3f(x2,y2,maxz);
				gl.glVertex3f(x1,y1,maxz);
				gl.glVertex3f(x1,y1,minz);
				gl.glEnd();
		
			gl.glPopMatrix();
			
			// The slice plane draws its own outline, checking its own flag.
			if(isSlice() && slicePlane != null) slicePlane.drawOutline(gl);
		}
	}

	public boolean isDrawOutline()
	{
		return drawOutline;
	}

	public void setDrawOutline(boolean drawOutline)
	{
		this.drawOutline = drawOutline;
		// Keeps the slice plane's flag in step, but only while slicing and once that plane exists.
		if(isSlice() && slicePlane != null) slicePlane.setDrawOutline(drawOutline);
	}
	
	public void setModelSlice(GLModelSlice modelSlice) {
		this.modelSlice = modelSlice;
		// The slice plane's model slice is looked up from the scene manager, not taken from the
		// caller.
		if(isSlice() && slicePlane != null) slicePlane.setModelSlice(LayerControl3D.getInstance().getSceneManager().getModelSlice(slicePlane));
	}
	
	public GLModelSlice getModelSlice() {
		return modelSlice;
	}
	
	/**
	 * Same trace calculation as drawOutline but without drawing or a GL context; it also refreshes
	 * the slice plane's extents.
	 */
	public void updateExtents() {
		// TODO This is a duplicate of the drawOutline method
		Scene scene = GLSceneBuilder.getInstance();

		// Calculate where the plane meets the edge of the scene
		float minx = scene.getMinX();
		float maxx = scene.getMaxX();
		float miny = scene.getMinY();
		float maxy = scene.getMaxY();

		float dx = (float) Math.sin(Math.toRadians(azimuth));
		float dy = (float) Math.cos(Math.toRadians(azimuth));
		float slope = dy / dx;
		float intercept = origin.getY() - slope*origin.getX();

		// y = mx + c
		float x1, x2, y1, y2;
		y1 = slope*minx + intercept;
		y2 = slope*maxx + intercept;
		x1 = minx;
		x2 = maxx;

		if(y1 > maxy) {
			// Plane goes over top so get new lower x point
			x1 = (maxy - intercept) / slope;
			y1 = maxy;
		} else if(y1 < miny) {
			// Plane goes under bottom so recalc x point at min y
			x1 = (miny - intercept) / slope;
			y1 = miny;
		}

		if(y2 > maxy) {
			// Plane goes over top so get new lower x point
			x2 = (maxy - intercept) / slope;
			y2 = maxy;
		} else if(y2 < miny) {
			// Plane goes under bottom so recalc x point at min y
			x2 = (miny - intercept) / slope;
			y2 = miny;
		}

		// With a sine of zero the trace runs straight along y through the origin.
		if(dx == 0) {
			x1 = x2 = origin.getX();
			y1 = miny;
			y2 = maxy;
		}

		// Save the plane extents to check if anyody clicks it
		float[] extents = {x1,y1,x2,y2};
		setExtents(extents);
		if(isSlice() && slicePlane != null) slicePlane.updateExtents();
	}

	public void setExtents(float[] extents)
	{
		// Four values, x1, y1, x2, y2, for the two ends of the trace.
		this.extents = extents;
	}

	public float[] getExtents()
	{
		return extents;
	}
}
