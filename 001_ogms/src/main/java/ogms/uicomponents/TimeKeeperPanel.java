/*
 * Shows and drives a TimeKeeper's current timestamp from one horizontal bar: a date-and-time
 * label, previous and next buttons, a 0–100 slider spanning the keeper's start-to-end range, a
 * settings button, an enable checkbox and a play/pause toggle. Each control changes the keeper
 * first and then calls refresh, which redraws the label from the keeper. Play starts a 100 ms
 * Swing Timer whose AnimListener advances the keeper on each tick. Replacing the keeper, or
 * closing the options dialog with changes, goes through synchWithTimeKeeper, which rereads the
 * range labels and recalibrates the slider.
 */
package ogms.uicomponents;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import ogms.context.SessionWorkspace;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.util.time.TimeKeeper;

public class TimeKeeperPanel extends JPanel {

	/**
	 * True while the animation timer runs; playPause uses it to choose between starting and
	 * stopping.
	 */
	private boolean animated;
	/**
	 * Stays null until the first startAnimate, so stopAnimate needs startAnimate to have run
	 * before it.
	 */
	private Timer t = null;

	private int min = 0;
	/**
	 * Also the divisor in the slider-to-timestamp formula, so the slider has 101 positions across
	 * the keeper's range.
	 */
	private int max = 100;
	private JLabel label;
	private JSlider timeSlider;
	private JLabel startLabel;
	private JLabel endLabel;
	private TimeKeeper tk;

	private SimpleDateFormat dayFormat = new SimpleDateFormat("dd-MM");
	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
	private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

	public TimeKeeperPanel(TimeKeeper tk) {
		this.tk = tk;
		buildUI();
	}

	/**
	 * The listeners read the tk field when an event fires, so after the swap they act on the new
	 * keeper.
	 */
	public void setTimeKeeper(TimeKeeper tk) {
		this.tk = tk;
		synchWithTimeKeeper();
	}

	private void buildUI() {
		setLayout(new FlowLayout(FlowLayout.LEFT));

		label = new JLabel();
		// The label must exist before this call, because updateLabelValue writes to it.
		updateLabelValue();
		add(label);

		JButton b = new JButton("<");
		b.setToolTipText("Previous");
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				previous();
			}
		});
		add(b);

		timeSlider = new JSlider(min, max, 0);

		calibrateSlider();

		timeSlider.setPaintLabels(false);
		timeSlider.setMinimumSize(new Dimension(100, 24));
		timeSlider.setMaximumSize(new Dimension(100, 24));
		timeSlider.setPreferredSize(new Dimension(100, 24));

		timeSlider.setToolTipText("Drag to change time");
		// These setValue calls run before the change listener is attached, so building the panel
		// does not move the keeper's timestamp.
		timeSlider.setValue(max);
		timeSlider.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				System.out.println(timeSlider.getValue());
				// Maps the slider position linearly onto the keeper's range, multiplying before
				// dividing; with start 1000, range 10000 ms and value 25 this gives 1000 + 250000
				// / 100 = 3500.
				long sliderEpochPosition = tk.getStart() + ((tk.getEpochRangeMS() * timeSlider.getValue()) / max);
				tk.setTimestamp(sliderEpochPosition);
				refresh();
			}
		});

		startLabel = new JLabel(tk.getFormattedStartDate());
		add(startLabel);

		add(timeSlider);

		endLabel = new JLabel(tk.getFormattedEndDate());
		add(endLabel);

		b = new JButton(">");
		b.setToolTipText("Next");
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				next();
			}
		});
		add(b);

		JButton b3 = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("settings.gif")));
		b3.setToolTipText("Time settings");
		b3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				options();
			}
		});
		add(b3);

		// The initial tick comes from the keeper at build time, and clicking writes the new state
		// straight back to it.
		final JCheckBox timeActive = new JCheckBox("Enable Time", tk.isEnabled());
		timeActive.setToolTipText("Enable/disable time controls in the session");
		timeActive.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tk.setEnabled(timeActive.isSelected());

			}
		});
		add(timeActive);

		JButton b2 = new JButton("Play/Pause");
		b2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				playPause();
			}
		});
		add(b2);

	}

	private void options() {
		System.out.println("TimeKeeper Options");
		TimeKeeperOptionsDialog tkod = new TimeKeeperOptionsDialog(tk, SessionWorkspace.getMainWindow());
		tkod.setVisible(true);
		// changes() is read as soon as setVisible returns, and the labels and slider are resynced
		// only when it reports edits.
		if (tkod.changes()) {
			synchWithTimeKeeper();
		}
	}

	public void synchWithTimeKeeper() {
		startLabel.setText(tk.getFormattedStartDate());
		endLabel.setText(tk.getFormattedEndDate());

		startLabel.validate();
		startLabel.repaint();
		endLabel.validate();
		endLabel.repaint();

		// calibrateSlider sets the slider to 0; if it was elsewhere, the change listener fires and
		// sets the timestamp to the range start before refresh.
		calibrateSlider();
		repaintSlider();
		refresh();
	}

	private void updateLabelValue() {
		String labelText = tk.getFormattedDate() + " " + tk.getFormattedTime();
		label.setText(labelText);

		label.validate();
		label.repaint();
	}

	private void next() {
		System.out.println("NEXT");

		tk.next();

		// A value change fires the slider's change listener, which sets the timestamp again from
		// the new slider position.
		timeSlider.setValue(timeSlider.getValue() + 1);

		refresh();
	}

	private void previous() {
		System.out.println("PREVIOUS");

		tk.previous();
		timeSlider.setValue(timeSlider.getValue() - 1);
		refresh();
	}

	private void refresh() {
		updateLabelValue();
	}

	private void calibrateSlider() {
		timeSlider.setValue(0);

		Hashtable<Integer, JLabel> labels = new Hashtable<Integer, JLabel>();
		labels.put(new Integer(0), new JLabel(tk.getFormattedStartDate()));
		// The labels sit at 0 and max - 1, but they are not drawn because setPaintLabels(false) is
		// set during building.
		labels.put(new Integer(max - 1), new JLabel(tk.getFormattedEndDate()));

		timeSlider.setLabelTable(labels);
	}

	private void repaintSlider() {
		timeSlider.validate();
		timeSlider.repaint();
	}

	public void stopAnimate() {
		animated = false;
		t.stop();
	}

	public class AnimListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// Each tick advances the keeper, redraws the label and nudges the slider one step.
			tk.nextForever();
			refresh();
			timeSlider.setValue(timeSlider.getValue() + 1);
			repaint();
		}
	}

	public void startAnimate() {
		animated = true;
		// A 100 ms delay gives at most ten ticks per second; each call creates a new Timer.
		t = new Timer(100, new AnimListener());
		t.start();
	}

	public void playPause() {
		if (animated)
			stopAnimate();
		else
			startAnimate();
	}

}
