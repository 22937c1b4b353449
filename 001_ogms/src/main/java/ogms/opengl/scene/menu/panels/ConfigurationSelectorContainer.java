/*
 * Provides a shared panel that pairs a toolbar with the ConfigurationSelector in a scroll pane.
 * The rename button asks for a new name for the active configuration button and applies any input
 * that is not blank. The trash button removes every configuration. setSize is overridden so that
 * resizing the panel also stretches the toolbar and the scroll pane.
 */
package ogms.opengl.scene.menu.panels;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import ogms.utilities.ResourceLoader;

public class ConfigurationSelectorContainer extends JPanel {
	
	private static final long serialVersionUID = 1L;
	
	private static final int controlHeaderHeight = 30;
	
	private static ConfigurationSelectorContainer singleton;
	
	private ConfigurationSelector configurationSelector;
	private JToolBar toolBar;
	private JScrollPane jsp;
	
	private ConfigurationSelectorContainer(JPanel parent) {
		// For example, a 300x800 parent gives a 300x558 panel and a 300x438 scroll pane. This call
		// runs the setSize override before toolBar and jsp exist.
		setSize(parent.getWidth(), parent.getHeight()-242);
		setPreferredSize(getSize());
		setBackground(Color.white);
		buildUI();
	}

	private void buildUI() {
		add(buildLayerToolBar());
		
		configurationSelector = ConfigurationSelector.getInstance();
		
		jsp = new JScrollPane(configurationSelector);
		jsp.setSize((int)getSize().getWidth(), (int)(getSize().getHeight()-(controlHeaderHeight*4)));
		jsp.setPreferredSize(jsp.getSize());
		
		add(jsp);
	}
	
	private JToolBar buildLayerToolBar() {
		toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.setBackground(Color.WHITE);
		toolBar.setSize(200, controlHeaderHeight);
		toolBar.setPreferredSize(toolBar.getSize());
		
		final JButton renameButton = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("rename.gif")));
		renameButton.setToolTipText("Change the name of the selected configuration");
		renameButton.setBackground(Color.white);
		renameButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// Nothing happens while no configuration button is active.
				if (configurationSelector.getActiveButton() != null) {
					String theName =JOptionPane.showInputDialog(renameButton, "Name", "Rename Configuration", JOptionPane.QUESTION_MESSAGE);
					// Cancelling returns null, and names made only of spaces are rejected. An
					// accepted name is stored untrimmed, so " North " keeps its spaces.
					if (theName != null && theName.trim().length() > 0) {
						configurationSelector.getActiveButton().setName(theName);
						// The button count is unchanged, so this only revalidates and repaints.
						configurationSelector.refresh();
					}
				}
			}
		});
		toolBar.add(renameButton);
		
		toolBar.add(Box.createHorizontalGlue());
		
		JButton clearLayersButton = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("trashCan.gif")));
		clearLayersButton.setToolTipText("Remove all Configurations");
		clearLayersButton.setBackground(Color.white);
		clearLayersButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// removeAll already refreshes, so the extra call only revalidates and repaints
				// again.
				configurationSelector.removeAll();
				configurationSelector.refresh();
			}
		});
		toolBar.add(clearLayersButton);
		
    	return toolBar;
	}
	
	/**
	 * The parent is used only on the first call, which creates the instance.
	 */
	public static ConfigurationSelectorContainer getInstance(JPanel parent) {
		if (singleton == null)
			singleton = new ConfigurationSelectorContainer(parent);
		return singleton;
	}

	public void setSize(int width, int height) {
		super.setSize(width, height);
		if (toolBar != null) {
			toolBar.setSize(width, toolBar.getHeight());
			toolBar.setPreferredSize(toolBar.getSize());
		}
		// The null checks cover the call from the constructor, which runs before buildUI has
		// created these fields.
		if (jsp != null) {
			jsp.setSize(width, height-(controlHeaderHeight*4));
			jsp.setPreferredSize(jsp.getSize());
		}
	}
}
