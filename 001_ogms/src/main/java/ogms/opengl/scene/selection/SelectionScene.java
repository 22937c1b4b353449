package ogms.opengl.scene.selection;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL4bc;
import com.jogamp.opengl.awt.GLJPanel;
import com.jogamp.opengl.glu.GLU;

import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Collections;

import ogms.opengl.ColourMap;
import ogms.opengl.camera.Camera;
import ogms.opengl.glgeologicalobjects.layermodel.GLLayerModel;
import ogms.opengl.scene.GLGroup;
import ogms.opengl.scene.GLMouseable;
import ogms.opengl.scene.Parent;
import ogms.opengl.scene.menu.Overlay2D;
import ogms.opengl.shapes.GLNode;
import ogms.opengl.shapes.GLUINode;

/**
 * A selection pass over this scene: all selectable {@link GLNode}s and {@link GLGroup}s are drawn in OpenGL selection mode,
 * restricted to a small area around the mouse position. From the resulting hits the node nearest to the viewplane becomes
 * the selected node, which then receives the mouse events (entered, exited, pressed, released, clicked, wheel, moved).
 */
public class SelectionScene extends Parent implements GLMouseable
{
	//number of required slots for buffer
	private final int capacity = 512;
	
	//openGL utilities
	private GLU glu;
	
	//screen bounds & mouse location
	private static float mouseX;
	private static float mouseY;
	private float width = 1;
	private float height = 1;
	
	//selection is used as input to tools
	private static GLNode selectedNode;
	
	//used to factor out any dependencies of the current perspective dimensions
	private Camera camera;
	
	//Mouse pressed check duration flags
	private boolean mousePrimaryDown = false;
	private boolean mouseSecondaryDown = false;
	private boolean mouseWheelDown = false;
	
	//nodes that received a press, so the matching release reaches them even if the selection changes in between
	private GLNode primPressAlert;
	private GLNode wheelPressAlert;
	private GLNode secondPressAlert;
	
	//GUI
	private Overlay2D menu;
	
	//size of scan pixels (i.e. number of pixels around the mouse's pixel position to check for overlapping objects
	private int raySize = 2;
	
	public SelectionScene(GLJPanel glCanvas, GLU glu, Camera camera)
	{
		setGlu(glu);
		width = glCanvas.getWidth();
		height = glCanvas.getHeight();
		this.camera = camera;
	}
	
	/**
	 * Runs the pick pass once per frame. selectedNode is cleared first, so while the camera is in
	 * action nothing is selected, and the previous node receives MouseExited.
	 */
	@Override
	public void draw(GL4bc gl)
	{
		//store node from previous picking
		GLNode prevNode = selectedNode;
		selectedNode = null;
		
		//change in camera perspective wipes selected node
		if(!camera.isInAction() && !(selectedNode instanceof GLUINode) && !camera.isInAction())
		{
			int viewport[] = new int[4];
			//selection OpenGL prep
			IntBuffer selectBuffer =  Buffers.newDirectIntBuffer(capacity);
			gl.glGetIntegerv(GL4bc.GL_VIEWPORT, viewport, 0);
			gl.glSelectBuffer(capacity, selectBuffer);
			gl.glRenderMode(GL4bc.GL_SELECT);
			
			//initialise name-stack
			gl.glInitNames();
				
			//selection perspective
			//std opengl called
			gl.glMatrixMode(GL4bc.GL_PROJECTION);
			gl.glPushMatrix();
			gl.glLoadIdentity();
				
			//restrict area around the mouse position drawn into
			glu.gluPickMatrix((double)mouseX, (double)(viewport[3] - mouseY), raySize, raySize, viewport, 0);
				
			//ensures that objects being deleted or change aren't run in the camera's selection scene
			if(!camera.isInAction())
			{
				//Adding camera perspective to the pick matrix
				camera.setPerspective(gl, glu, width/height);

				//draw only the planes
				drawPlanes(gl);

				//selects only the group structure
				drawGroupsSelectable(gl);

				//draws only the nodes
				drawNodesSelectable(gl);

				//selection OpenGL ends
				disablePlanes(gl);
				gl.glMatrixMode(GL4bc.GL_PROJECTION);
				gl.glPopMatrix();
				gl.glFlush();
				int hits;
				// Returning to render mode gives the hit count. It is negative when the 512-slot
				// buffer overflowed, which the check below treats as no hit.
				hits = gl.glRenderMode(GL4bc.GL_RENDER);


				if(hits > 0 && !camera.isInAction())
					processHits(hits, selectBuffer, getAllNodes());
				else if(selectedNode != null)
					selectedNode = null;
			}
		}
		
		// A node held with the primary button stays selected until release, even if the pointer
		// leaves it.
		if(primPressAlert != null)
			selectedNode = primPressAlert;

		if(prevNode != null && !prevNode.equals(selectedNode))
			prevNode.MouseExited();
			
		if(selectedNode != null && (!selectedNode.equals(prevNode)))
        {
			selectedNode.MouseEntered();
        }
		
		if(selectedNode != null)
			System.out.println(selectedNode.getName()+" : "+ColourMap.getLithoName(selectedNode.getLightMaterial()));
	}
	
	private void processHits(int hits, IntBuffer buffer, ArrayList<GLNode> ns)
	{
		if(camera.isInAction())
			return;
					
		int offset = 0;
		int id, names;

		float nearest = Float.MAX_VALUE;
		// Each hit record is: name count, min depth, max depth, then that many name ids. offset
		// walks these records in order.
		for (int i=0; i<hits; i++)
		{
			names = buffer.get(offset);
			offset++;
			// Depths are unsigned ints, masked to long before dividing. Dividing by 0x7fffffff
			// maps them to about 0..2 (0xffffffff gives about 2.0), and only their order is used.
			float zMin = (buffer.get(offset) & 0xffffffffL) / (float)0x7fffffff;
			offset++;
			float zMax = (buffer.get(offset) & 0xffffffffL) / (float)0x7fffffff;
			offset++;

			//search all the name IDs of the object for a match to the viewplane search drawn at the mouse point
			for(int j=0;j<names;j++)
			{
				id = buffer.get(offset);

				if(camera.isInAction())
					break;

				// The first node with a matching name id wins. The inner break stops the scan of
				// the other nodes for this id.
				for(GLNode n : ns)
				{
					if(n.getNameId() == id )
					{
						float closest;

						if (zMin < zMax)
							closest = zMin;
						else
							closest = zMax;

						// With <=, a later hit at equal depth replaces an earlier one.
						if (closest <= nearest)
						{
							nearest = closest;
							selectedNode= n;
						}

						break;
					}

					if(camera.isInAction())
						break;
				}

				offset++;
			}
		}
	}
	
	/** 
	 * Reverses the child groups of every {@link GLLayerModel} while {@link GLGroup#drawGroupsSelectable(GL4bc)} runs,
	 * and restores their order afterwards.
	 */
	@Override
	public synchronized void drawGroupsSelectable(GL4bc gl)
	{
		// Child groups of every GLLayerModel are reversed only for the selection draw. The second
		// reversal restores the order.
		for(GLGroup g : getGroups())
			if(g instanceof GLLayerModel)
				Collections.reverse(g.getGroups());
		
		super.drawGroupsSelectable(gl);
		
		for(GLGroup g : getGroups())
			if(g instanceof GLLayerModel)
				Collections.reverse(g.getGroups());
	}
	
	
	public GLU getGlu() {
		return glu;
	}

	public void setGlu(GLU glu) {
		this.glu = glu;
	}

	public static float getMouseX() {
		return mouseX;
	}

	public void setMouseX(float mouseX) {
		SelectionScene.mouseX = mouseX;
	}

	public static float getMouseY() {
		return mouseY;
	}

	public void setMouseY(float mouseY) {
		SelectionScene.mouseY = mouseY;
	}

	/**
	 * mouseX and mouseY are static, so every SelectionScene shares the same pick position.
	 */
	@Override
	public void mouseMove(MouseEvent e) 
	{
		setMouseX(e.getX());
		setMouseY(e.getY());
		
		// Trigger GLNode functions on move, when hovering over nodes.
 		if(selectedNode != null)
 			selectedNode.MouseMoved();
 		else if(primPressAlert != null)
 			primPressAlert.MouseMoved();
	}

	public static GLNode getSelectedNode()
	{
		return selectedNode;
	}


	@Override
	public void mousePressed(MouseEvent e) 
	{
		// BUTTON1 is primary, BUTTON2 is the wheel and BUTTON3 is secondary. Each press remembers
		// the node so that the release reaches it.
		if(e.getButton() == MouseEvent.BUTTON1)
		{
			mousePrimaryDown = true;
			
			if(selectedNode != null)
			{
				selectedNode.MousePrimaryPressed();
				primPressAlert = selectedNode;
			}
		}
		else if(e.getButton() == MouseEvent.BUTTON2)
		{
			mouseWheelDown = true;
			
			if(selectedNode != null)
			{
				selectedNode.MouseWheelPressed();
				wheelPressAlert = selectedNode;
			}
		}
		else if(e.getButton() == MouseEvent.BUTTON3)
		{
			mouseSecondaryDown = true;
			
			if(selectedNode != null)
			{
				selectedNode.MouseSecondaryPressed();
				secondPressAlert = selectedNode;
			}
		}
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		// Releases are matched by the event's button together with its down flag, so each
		// release reaches the node that received the matching press.
		if(e.getButton() == MouseEvent.BUTTON1 && mousePrimaryDown)
		{
			mousePrimaryDown = false;
			
			if(primPressAlert != null)
			{
				primPressAlert.MousePrimaryReleased();
				primPressAlert = null;
			}
		}
		else if(e.getButton() == MouseEvent.BUTTON2 && mouseWheelDown)
		{
			mouseWheelDown = false;
			
			if(wheelPressAlert != null)
			{
				wheelPressAlert.MouseWheelReleased();
				wheelPressAlert = null;
			}
		}
		else if(e.getButton() == MouseEvent.BUTTON3 && mouseSecondaryDown)
		{
			mouseSecondaryDown = false;
			
			if(secondPressAlert != null)
			{
				secondPressAlert.MouseSecondaryReleased();
				secondPressAlert = null;
			}
		}
	}

	@Override
	public void mouseClicked(MouseEvent e)
	{
		if(e.getButton() == MouseEvent.BUTTON1)
		{
			if(selectedNode != null)
				selectedNode.MousePrimaryClicked();
			
		}
		else if(e.getButton() == MouseEvent.BUTTON2)
		{
			if(selectedNode != null)
				selectedNode.MouseWheelClicked();
		}
		else if(e.getButton() == MouseEvent.BUTTON3)
		{
			if(selectedNode != null)
				selectedNode.MouseSecondaryClicked();

		}
	}

	// run mousewheel functions
	@Override
	public void mouseWheelUp(MouseWheelEvent e) 
	{
		if(selectedNode != null)
			selectedNode.MouseWheelUp();
		
	}

	@Override
	public void mouseWheelDown(MouseWheelEvent e) 
	{
		if(selectedNode != null)
			selectedNode.MouseWheelDown();		
	}
	
	public Overlay2D getMenu() {
		return menu;
	}

	public void setMenu(Overlay2D menu) {
		this.menu = menu;
	}

	/**
	 * Replaces the node and group lists with new empty ones; the static selectedNode is not
	 * touched.
	 */
	public void clear()
	{
		this.setNodes(new ArrayList<>());
		this.setGroups(new ArrayList<>());
	}

}
