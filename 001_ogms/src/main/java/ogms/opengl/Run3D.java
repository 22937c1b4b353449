/*
 * Builds and shows the 3D window: run chooses an OpenGL profile and capabilities, creates the
 * control panel, the 3D canvas and an information hotbar, and places them in a split pane inside a
 * frame held in static fields. init must run before show and the other static helpers, since they
 * use the frame and panels that run creates. An instance is registered as the frame's resize
 * listener to keep the control panel's height tied to the frame.
 */
package ogms.opengl;

import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLProfile;

import java.awt.BorderLayout;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JFrame;
import javax.swing.JSplitPane;

import ogms.context.SessionWorkspace;
import ogms.opengl.scene.menu.components.SceneInformationHotbar;
import ogms.utilities.ResourceLoader;

/**
 * i. Entry point of program (If running 3D as the application)
 * ii. Image capture at request
 * iii. Splitpane between control panel and 3D window
 * iv. Handles resizes of the control panel
 */
public class Run3D implements ComponentListener
{
	public static JFrame frame;
	private static Window3D panel3D;
	private static ControlPanel cPanel;
	private static JSplitPane jsp;
	private static SceneInformationHotbar hotBar;
	
	
	public static void run() throws Exception{
		
		SessionWorkspace.writeStartupLogEntry(new StringBuffer("Beginning 3D initialization"));
		
		// Requests the highest programmable profile, favouring hardware; a missing GL4 is only
		// reported and startup continues.
		GLProfile profile = GLProfile.getMaxProgrammable(true);
		
		if(!profile.isGL4()){
			System.out.println("Requested profile GL4 is not available, got: "+profile);
		}
		
		SessionWorkspace.writeStartupLogEntry(new StringBuffer("Generated 3D Profile"));
		
		GLCapabilities capabilities = new GLCapabilities(profile);
		
		//Set Bits
		capabilities.setRedBits(8);
		capabilities.setBlueBits(8);
		capabilities.setGreenBits(8);
		capabilities.setAlphaBits(8);
		
		SessionWorkspace.writeStartupLogEntry(new StringBuffer("Understood Capabilities"));
		System.out.println("System Capabilities:"+capabilities.toString());
		System.out.println("Profile Details: "+capabilities.getGLProfile().toString());
		System.out.println("Is GL4bc Supported?: "+capabilities.getGLProfile().isGL4bc());
	
		//Build the GUIs in the respective panels first
		cPanel = new ControlPanel(1000);
		// The 1000 height is shared by the control panel, canvas and hotbar and matches the frame
		// height set below.
		panel3D = new Window3D(1600, 1000, capabilities);
		hotBar = new SceneInformationHotbar(1000);
		
		SessionWorkspace.writeStartupLogEntry(new StringBuffer("3D UI Generated"));
		
		jsp = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, cPanel, panel3D);
		jsp.setOneTouchExpandable(true);
		// The divider sits just to the right of the control panel's 204-pixel width.
		jsp.setDividerLocation(208);
		jsp.setDividerSize(8);
		
		frame = new JFrame(SessionWorkspace.getApplicationName()+" 3D (Beta)");
		
		frame.addComponentListener(new Run3D());
		frame.getContentPane().add(jsp, BorderLayout.CENTER);
		frame.getContentPane().add(hotBar, BorderLayout.SOUTH);
		
		frame.setSize(1800, 1000);
		// Hiding rather than disposing lets show bring the same frame back later.
		frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		frame.setIconImage(ResourceLoader.getInstance().getImage(SessionWorkspace.getApplicationIcon()));
		synchronized(panel3D){
			panel3D.requestFocus();
		}
		
		SessionWorkspace.writeStartupLogEntry(new StringBuffer("3D Frame Ready"));
	}
	
	public static void show(){
		// Toggling visibility and always-on-top brings the existing frame to the front without
		// rebuilding it.
		frame.setVisible(false);
		frame.setVisible(true);
		frame.requestFocus();
		//Ensures that the GUI is refreshed and focus is requested
		frame.setAlwaysOnTop(true); 
		frame.setAlwaysOnTop(false);
	}
	
	public static void init() throws Exception{
		run();
		// Keeps the built frame hidden until show is called.
		frame.setVisible(false);
	}
	
	public static void refresh3D(){
		panel3D.refresh();
	}
	
	public static void refreshControls(){
		cPanel.refresh();
	}
	
	public static void refreshAll(){
		refreshControls();
		refresh3D();
	}
	
	public static String get3DScreenshot(String sceneName){
		return panel3D.saveScreenshot(sceneName);
	}
	
	public void componentHidden(ComponentEvent e) {
		
		
	}

	public void componentMoved(ComponentEvent e) {
		
	}

	public void componentResized(ComponentEvent e) {
		
		// Only the control panel is resized: its height is the frame height minus 40, so a
		// 1000-high frame gives 960.
		cPanel.setSize(cPanel.getWidth(), frame.getHeight()-40);
		cPanel.setPreferredSize(cPanel.getSize());
		cPanel.validate();
		cPanel.repaint();
	}

	public void componentShown(ComponentEvent e) {
		
	}
	
	public static void setAnimate(boolean animate){
		if(animate){
			// Animation is switched by calling the canvas's mouse enter and exit handlers with a
			// null event.
			panel3D.mouseEntered(null);
		}else{
			panel3D.mouseExited(null);
		}
	}
	
	public static void main(String[] args){
		try {
			// init has to come before show, because show uses the frame that run creates.
			Run3D.init();
			Run3D.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
