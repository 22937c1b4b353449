/*
 * Provides a Swing panel with a header button that shows or hides a contents panel. The button's
 * icon doubles as the open/closed state: expandCollapse compares it to the collapsed icon to
 * decide which way to toggle. When expanded, the panel takes the parent's height minus a fixed
 * 30-pixel strip for each component in the parent. When collapsed, it shrinks back to that strip.
 * The overridden setSize keeps the button and contents 10 pixels narrower than the panel.
 */
package ogms.opengl.scene.menu;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

import ogms.utilities.ResourceLoader;

public class CollapsiblePanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Both icons are loaded once, when the class initializes, and are shared by every panel; the
	 * identity comparison in expandCollapse depends on these exact instances.
	 */
	private static final ImageIcon collapsedIcon = new ImageIcon(ResourceLoader.getInstance().getImage("optionsArrowClosed.gif"));
	private static final ImageIcon expandedIcon = new ImageIcon(ResourceLoader.getInstance().getImage("optionsArrow.gif"));

	public static final int height = 30;
	
	private String header;
	private int width;
	private JPanel contents;
	private JButton headerButton;

	public CollapsiblePanel(String header, int width, JPanel contents ) {
		this.header = header;

		this.width = width;
		this.contents = contents;
		// This runs before buildUI, when no header button exists yet, which is why setSize checks
		// the button for null.
		this.setSize(width, height);
		this.setPreferredSize(getSize());
		this.setBackground(Color.white);

		buildUI();
	}

	private void buildUI() {
		JButton hb = new JButton(this.header, CollapsiblePanel.collapsedIcon);
		hb.setSize(this.width, 20);
		hb.setPreferredSize(hb.getSize());
		hb.setHorizontalAlignment(JButton.LEFT);
		hb.addActionListener(
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						CollapsiblePanel.this.expandCollapse(true);
					}
				}
		);
		this.setHeaderButton(hb);
		this.add( this.getHeaderButton() );

		if( this.contents != null ) {
			this.add( this.contents );
			// Contents start hidden, matching the collapsed icon the button is created with.
			this.contents.setVisible( false );
		}
	}

	private void refresh() {
		this.validate();
		this.repaint();
	}

	public void expandCollapse(boolean refresh) {
		boolean expand =  this.getHeaderButton().getIcon().equals( CollapsiblePanel.collapsedIcon );
		if( expand ) {
			this.getHeaderButton().setIcon(CollapsiblePanel.expandedIcon) ;
		} else {
			this.getHeaderButton().setIcon(CollapsiblePanel.collapsedIcon) ;
		}
		if( this.contents != null ) {
			this.contents.setVisible(expand);
			if( expand ) {
				// Calling this with contents requires a parent. For example, a parent 600 high
				// holding 4 components leaves 600-4*30=480 for this panel.
				this.setSize(this.getWidth(), this.getParent().getHeight() - (this.getParent().getComponentCount() * CollapsiblePanel.height));
			} else {
				this.setSize(this.getWidth(), CollapsiblePanel.height);
			}
			this.setPreferredSize(this.getSize());
		}

		if( refresh ) {
			this.refresh();
		}

	}

	public JButton getHeaderButton() {
		return headerButton;
	}

	public void setHeaderButton(JButton headerButton) {
		this.headerButton = headerButton;
	}

	@Override
	public void setSize(int width, int height) {
		super.setSize(width, height);
		if(this.getHeaderButton() != null) {
			this.getHeaderButton().setSize(width - 10, this.getHeaderButton().getHeight());
			this.getHeaderButton().setPreferredSize(this.getHeaderButton().getSize());
		}
		if( this.contents != null ) {
			// Contents receive the full panel height, not the height minus the button.
			this.contents.setSize(width - 10, height);
			this.contents.setPreferredSize(this.contents.getSize());
		}
	}
}
