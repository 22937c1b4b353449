/*
 * Builds a 35-pixel Swing strip, laid out left to right, holding a loading progress bar, a Z-scale
 * label and slider, record and play buttons for the camera, and a message label. The constructor
 * builds the widgets and then registers the strip with the scene manager through setHotBar, so the
 * manager can call back into updateProgressBar, updateScaleBar and updateMessageLabel. Every read
 * and write of scene state goes through LayerControl3D.getInstance().getSceneManager(). Starting a
 * recording first stops any playback that is running.
 */
package ogms.opengl.scene.menu.components;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import ogms.opengl.scene.menu.panels.LayerControl3D;
import ogms.utilities.ResourceLoader;

public class SceneInformationHotbar extends JPanel {
	
	private static final long serialVersionUID = 1L;

	private JSlider scale;
	
	private JProgressBar progressBar;
	
	private JLabel messageLabel;
	
	/**
	 * Each click flips these flags, so they match the button icons only while every start and stop
	 * passes through the buttons. That is why stopPlayback uses doClick.
	 */
	private boolean recording = false;
	private boolean playback = false;
	private JButton play;
	
	public SceneInformationHotbar(int width) {
		setSize(width, 35);
		setPreferredSize(getSize());
		setLayout(new FlowLayout(FlowLayout.LEFT));
		((FlowLayout)getLayout()).setVgap(5);
		((FlowLayout)getLayout()).setHgap(15);
		buildUI();
		// Registration comes after buildUI, so any call the manager makes back finds the widgets
		// already built.
		LayerControl3D.getInstance().getSceneManager().setHotBar(this);
	}
	
	private void buildUI() {
		progressBar = new JProgressBar(0, 100);
		progressBar.setBackground(Color.WHITE);
		progressBar.setForeground(new Color(0, 153, 0));
		progressBar.setString("No Items Loading : 0%");
		progressBar.setSize(200, 24);
		progressBar.setPreferredSize(progressBar.getSize());
		progressBar.setStringPainted(true);
		progressBar.setValue(0);
		add(progressBar);
		
		// Rounds to one decimal for display, e.g. 2.37 becomes round(23.7) = 24, shown as 2.4.
		float zs = Math.round(LayerControl3D.getInstance().getSceneManager().getScaleZ() * 10);
		final JLabel tLab = new JLabel("Z Scale : " + (zs/10));
		tLab.setSize(75, 24);
		tLab.setPreferredSize(tLab.getSize());
		add(tLab);
		
		// The range of 1 to 2000 hundredths covers Z scales up to 20.0. The slider model clamps
		// any later setValue into this range.
		scale = new JSlider(1, 2000, (int)LayerControl3D.getInstance().getSceneManager().getScaleZ());
		scale.setSize(150, 24);
		scale.setPreferredSize(scale.getSize());
		// slider works in hundredths of the Z scale
		scale.setValue((int)(LayerControl3D.getInstance().getSceneManager().getScaleZ()*100));
		scale.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				float v = scale.getValue();
				// Slider values under 100 are raised to 100, so the scale never goes below 1.0: a
				// value of 50 gives 1.0 and a value of 250 gives 2.5.
				if (v < 100)
					v = 100;
				v = v/100;
				LayerControl3D.getInstance().getSceneManager().setScaleZ(v);
				// The label reads the value back from the manager rather than using v, so it shows
				// whatever setScaleZ actually kept.
				float zs = Math.round(LayerControl3D.getInstance().getSceneManager().getScaleZ() * 10);
				tLab.setText("Z Scale : " + (zs/10));
				LayerControl3D.getInstance().getSceneManager().refresh3D();
			}
		});
		add(scale);
		
		final JButton record = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("record.gif")));
		play = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("play.gif")));
		// Play stays disabled until a recording has ended.
		play.setEnabled(false);
		
		record.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				recording = !recording;
				if (recording) {
					stopPlayback();
					play.setEnabled(false);
					record.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("stop.gif")));
					LayerControl3D.getInstance().getSceneManager().beginCameraRecording();
				} else {
					record.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("record.gif")));
					LayerControl3D.getInstance().getSceneManager().endCameraRecording();
					play.setEnabled(true);
				}
			}
		});
		play.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				playback = !playback;
				if (playback) {
					play.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("stop.gif")));
					LayerControl3D.getInstance().getSceneManager().beginCameraPlayback();
				} else {
					play.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("play.gif")));
					LayerControl3D.getInstance().getSceneManager().endCameraPlayback();
				}
			}
		});
		add(record);
		add(play);
		
		add(Box.createHorizontalGlue());
		
		messageLabel = new JLabel();
		add(messageLabel);
	}
	
	public void refresh() {
		validate();
		repaint();
	}
	
	public void updateProgressBar(final int value, final String text) {
		// invokeLater lets any thread call this while the Swing updates run on the event thread.
		// For example, value 42 with text "Loading" shows "Loading : 42%".
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				progressBar.setValue(value);
				progressBar.setString(text + " : " + value + "%");
			}
		});
	}
	
	public void updateScaleBar() {
		// When the value changes, setValue fires the slider listener. That writes the scale back
		// to the manager, so a Z scale of 0.5 becomes 1.0, and triggers refresh3D.
		scale.setValue((int)(LayerControl3D.getInstance().getSceneManager().getScaleZ()*100));
		refresh();
	}
	
	public void updateMessageLabel(String message) {
		this.messageLabel.setText(message);
		refresh();
	}
	
	/**
	 * The setter takes hundredths, but the getter below returns whole units through integer
	 * division: a maximum of 2050 reads back as 20.
	 */
	public void setScaleMaxiumum(int maximum) {
		this.scale.setMaximum(maximum);
	}
	
	public int getScaleMaxiumum() {
		return this.scale.getMaximum() / 100;
	}
	
	public boolean isOnPlayback() {
		return playback;
	}
	
	public void stopPlayback() {
		// doClick runs play's listener, which clears the flag, restores the play icon and ends
		// camera playback.
		if (playback)
			play.doClick();
	}
	
	/**
	 * True once a recording has ended and no new recording has started.
	 */
	public boolean hasPlayback() {
		return play.isEnabled();
	}
}
