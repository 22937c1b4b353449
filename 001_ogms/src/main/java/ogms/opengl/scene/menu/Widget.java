/*
 * Implements a draggable, resizable, collapsible panel made of a Header and a Body placed directly
 * below it. Mouse handlers on the header and on the body's background set flags and record the
 * last pointer position. Later move events call moveWidget or stretchWidget, which act on the
 * change since the last event and then store the new position. UI components added through addNode
 * are routed into the body, while the header and body themselves become direct children of this
 * group.
 */
package ogms.opengl.scene.menu;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import ogms.opengl.scene.Drawable;
import ogms.opengl.scene.GLGroup;
import ogms.opengl.scene.GLSceneBuilder;
import ogms.opengl.scene.menu.components.GLButton;
import ogms.opengl.scene.menu.components.GLCheckBox;
import ogms.opengl.scene.menu.components.GLCompass;
import ogms.opengl.scene.menu.components.GLLabel;
import ogms.opengl.scene.menu.components.GLLoadingBar;
import ogms.opengl.scene.menu.components.GLSlider;
import ogms.opengl.scene.selection.SelectionScene;
import ogms.opengl.shapes.GLNode;

public class Widget extends GLGroup {

	private Header header;
	private Body body;
	/**
	 * Set by a primary press on the header or on the body's resize area, and cleared on release;
	 * move events act only while a flag is true.
	 */
	private boolean dragWidget=false,resizeWidget=false;
	/**
	 * Last pointer position, updated after every drag or stretch step so each step uses only the
	 * incremental movement.
	 */
	private int mouseX,mouseY;
	private static final Color ORANGE = new Color(255,102,0);
	public static final Color GREEN = new Color(19,52,18);
	public static final Color GRAY = new Color(50,50,50);
	private final float hoverTransparency = 0.2f;
	private final float defualtTransparency = 0.7f;

	public Widget(String header,int x, int y,int width,int height){
		this.header = new Header(ORANGE,true,header,x,y,width,this);
		// The body starts at the header's bottom edge.
		this.body = new Body(x,(int)(y+this.header.getHeight()),width,height,ORANGE,header,this);
		
		addListeners();
		addNode(this.header);
		addNode(this.body);
	}
	
	private void addListeners(){
		header.onMousePrimaryClicked(new Runnable(){
			@Override
			public void run() {
				body.setVisible(!body.isVisible());
				// The header shows a bottom bevel only while the body is hidden.
				header.setBevelBottom(!body.isVisible());
			}
		});

		header.onMousePrimaryPressed(new Runnable(){
			@Override
			public void run() {
				dragWidget = true;
				mouseX = (int) SelectionScene.getMouseX();
				mouseY = (int) SelectionScene.getMouseY();
			}
		});

		header.onMousePrimaryReleased(new Runnable(){
			@Override
			public void run() {
				dragWidget = false;
			}
		});

		header.onMouseMoved(new Runnable(){
			@Override
			public void run() {
				//drag widget
				if(dragWidget) moveWidget();
			}
		});
		header.onMouseSecondaryClicked(new Runnable(){
			@Override
			public void run() {
				final JPopupMenu pm = new JPopupMenu();
				JMenuItem mi = new JMenuItem("Delete Widget");
				mi.addActionListener(new ActionListener(){
					@Override
					public void actionPerformed(ActionEvent e) {
						header.setVisible(false);
						body.setVisible(false);
						pm.setVisible(false);
						// Deleting hides both parts and drops the map entry in the scene menu, but
						// the widget is not removed from the overlay's groups.
						GLSceneBuilder.getMenu().getWidgMap().remove(header.getName());
					}
				});
				pm.add(mi);
				pm.show(GLSceneBuilder.getParent(),(int)SelectionScene.getMouseX(),(int)SelectionScene.getMouseY());
			}
		});

		header.onMouseEntered(new Runnable(){
			@Override
			public void run() {
				setHover();
			}
		});
		header.onMouseExited(new Runnable(){
			@Override
			public void run() {
				setDefault();
			}
		});
		header.MouseExited();

		body.getBackground().onMouseEntered(new Runnable(){
			@Override
			public void run() {
				setHover();
			}
		});
		body.getBackground().onMouseExited(new Runnable(){
			@Override
			public void run() {
				setDefault();
			}
		});
		body.getBackground().onMousePrimaryPressed(new Runnable(){
			@Override
			public void run() {
				mouseX = (int) SelectionScene.getMouseX();
				mouseY = (int) SelectionScene.getMouseY();
				// A press starts resizing only inside the background's resize area; elsewhere it
				// just records the position.
				if(body.getBackground().resizeContains(mouseX, mouseY)){
					resizeWidget = true;
				}
			}
		});
		body.getBackground().onMousePrimaryReleased(new Runnable(){
			@Override
			public void run() {
				resizeWidget = false;
			}
		});

		body.getBackground().onMouseMoved(new Runnable(){
			@Override
			public void run() {
				//resize widget
				if(resizeWidget) stretchWidget();
			}
		});
	}

	/**
	 * sets components as hover out/in effect
	 */
	public synchronized void setHover(){
		header.setTransparency(hoverTransparency);
		body.setTransparency(hoverTransparency);
	}
	public synchronized void setDefault(){
		header.setTransparency(defualtTransparency);
		body.setTransparency(defualtTransparency);
	}
	
	private synchronized void moveWidget(){
		int mX = (int) SelectionScene.getMouseX();
		int mY = (int) SelectionScene.getMouseY();
		int dx = mX-mouseX;
		int dy = mY-mouseY;
		
		// The header and body move by the same dx and dy; only the y values differ.
		int nx = (int) (header.getPosX()+dx);
		int nhy = (int) (header.getPosY()+dy);
		int nby = body.getPosY()+dy;
		
		//collision techniq - set to canvas limit
		if(nx<0) nx=0;
		// if header goes above the top, shift body down by the overshoot
		if(nhy<0) {nby=nby-nhy;nhy=0;}
		// Clamping keeps the widget inside the parent. For example, a header at x=5 dragged by
		// dx=-10 gives nx=-5, which becomes 0. If nhy=-4, the body moves down by 4 and the header
		// sits at 0.
		if((nx+header.getWidth())>GLSceneBuilder.getParent().getWidth()) nx=(int) (GLSceneBuilder.getParent().getWidth()-header.getWidth());
		// At the bottom edge the body is fitted to the parent's height, and the header is placed
		// directly above it.
		if((nby+body.getHeight())>GLSceneBuilder.getParent().getHeight()) {nby=(int) (GLSceneBuilder.getParent().getHeight()-body.getHeight());nhy=(int) (nby-header.getHeight()) ;}


		header.setPosX(nx);
		body.setPosX(nx);
		header.setPosY(nhy);
		body.setPosY(nby);
		// The pointer is stored even after clamping, so the next step measures from here and not
		// from where the widget stopped.
		mouseX=mX;
		mouseY=mY;
	}
	// increase size of widget
	private synchronized void stretchWidget(){
		int mX = (int) SelectionScene.getMouseX();
		int mY = (int) SelectionScene.getMouseY();
		// Moves that go past the parent's right or bottom edge are ignored entirely.
		if(mX<GLSceneBuilder.getParent().getWidth() && mY<GLSceneBuilder.getParent().getHeight()){
			
			int dx = mX-mouseX;
			int dy = mY-mouseY;
			int nx = (int) (header.getWidth()+dx);
			int ny = (int) (body.getHeight()+dy);
			// Each axis is checked on its own against the body's minimum. For example, with width
			// 200, minimum 200 and dx=-30, the width stays 200, while the height can still change.
			if(nx>=body.getMinWidth()) {header.setWidth(nx);body.setWidth(nx);}
			if(ny>=body.getMinHeight()) {body.setHeight(ny);}
			// The pointer is stored even when a size was rejected, so the next step measures from
			// the new position.
			mouseX=mX;
			mouseY=mY;
		}
	}
	
	public Header getHeader(){
		return this.header;
	}
	public Body getBody(){
		return this.body;
	}
	
	@Override
	public synchronized void addNode(Drawable n){
		// Only these component types are placed in the body and take its current transparency;
		// anything else, including the header and body, joins this group directly.
		if(n instanceof GLButton || n instanceof GLCheckBox || n instanceof GLLabel || n instanceof GLSlider || n instanceof GLCompass || n instanceof GLLoadingBar) {
			body.addNode(n);
			((GLNode) n).setTransparency(body.getTransparency());
		}
		else
			super.addNode(n);
	}
	
	//x,y,width,height,visible
	@Override
	public String toString(){
		String s="";
		
		// Position and width come from the header, height from the body, and the visibility flag
		// from the body only.
		s=s+this.getHeader().getPosX()+",";
		s=s+this.getHeader().getPosY()+",";
		s=s+this.getHeader().getWidth()+",";
		s=s+this.getBody().getHeight()+",";
		s=s+this.getBody().isVisible();
		
		return s;
	}
	
}
