/*
 * Base for small always-on-top frames that show or edit something in the 3D scene. The constructor
 * fixes the order of calls: the subclass receives the object through setReferencedObject first,
 * then buildUI runs and can read it, then a Close panel is added at the bottom. Last, the frame is
 * sized to a 200-pixel square and shown. Subclass constructors therefore run after the frame is
 * already visible, and subclass fields set in setReferencedObject must have no initializer, or it
 * would overwrite them.
 */
package ogms.opengl.scene.menu.windows;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

import ogms.context.SessionWorkspace;
import ogms.opengl.glgeologicalobjects.GLGeologicalObject;
import ogms.utilities.ResourceLoader;

/**
 * Generic Dialog Window for returning 3D elements information or settings.
 * 
 */
public abstract class GenericDialogWindow extends JFrame {

	/***/
	private static final long serialVersionUID = 1L;

	/**
	 * Used as both the width and the height in setBounds, and as the width of the Close panel.
	 */
	private static final int width = 200;

	/**
	 * setReferencedObject must come before buildUI, because subclasses read the referenced object
	 * while building their panels.
	 */
	public GenericDialogWindow(String name, int x, int y, GLGeologicalObject gobj) {
		super(name);
		setReferencedObject(gobj);
		getContentPane().add(buildUI(), BorderLayout.CENTER);
		addDefaultContent();
		setBounds(x, y, width, width);
		setVisible(true);
	}

	private void addDefaultContent() {
		// Closing the window only hides it, the same as the Close button, so the frame and its
		// listeners stay alive.
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		setIconImage(ResourceLoader.getInstance().getImage(SessionWorkspace.getApplicationIcon()));
		setAlwaysOnTop(true);
		JPanel close = new JPanel();
		close.setSize(width, 30);
		close.setPreferredSize(close.getSize());
		JButton cb = new JButton("Close");
		cb.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}

		});
		close.add(cb);
		getContentPane().add(close, BorderLayout.SOUTH);
	}

	/**
	 * Construct UI
	 * 
	 * @return component
	 */
	protected abstract JPanel buildUI();

	/**
	 * Set referenced object
	 */
	protected abstract void setReferencedObject(GLGeologicalObject gobj);

	/**
	 * Get referenced object
	 * 
	 * @return reference object.
	 */
	protected abstract GLGeologicalObject getReferencedObject();
}
