package ogms.opengl.scene.menu.panels;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import ogms.utilities.ResourceLoader;

/**
 * Panel holding the back/forward toolbar above a scrolling object explorer.
 */
public class ObjectExplorerContainer extends JPanel {
	
	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

	/** The Constant controlHeaderHeight. */
	private final static int controlHeaderHeight = 30;
	
	/** The singleton. */
	private static ObjectExplorerContainer singleton;
	
	/** The object explorer. */
	private ObjectExplorer objectExplorer;
	
	/** The back button. */
	private JButton backButton;
	
	/** The fwd button. */
	private JButton fwdButton;
	
	private JToolBar toolBar;
	private JScrollPane jsp;
	
	/**
	 * Instantiates a new object explorer container.
	 *
	 * @param parent the parent
	 */
	private ObjectExplorerContainer(JPanel parent){
		// setSize is overridden below. When it runs here, before buildUI, toolBar and jsp are
		// still null, which is why the override checks them.
		setSize(parent.getWidth(), parent.getHeight()-242);
		setPreferredSize(getSize());
		setBackground(Color.white);
		buildUI();
	}
	
	/**
	 * Gets the single instance of ObjectExplorerContainer.
	 *
	 * @param parent the parent
	 * @return single instance of ObjectExplorerContainer
	 */
	public static ObjectExplorerContainer getInstance(JPanel parent){
		// The parent is used only on the first call. Later calls return the existing panel and
		// ignore their argument.
		if(singleton == null){
			singleton = new ObjectExplorerContainer(parent);
		}
		return singleton;
	}
	
	/**
	 * Builds the ui.
	 */
	private void buildUI() {
		add(buildLayerToolBar());
		
		objectExplorer = ObjectExplorer.getInstance(this);
		// Add scroll bar
		jsp = new JScrollPane(objectExplorer);
		// The scroll pane is 120 px shorter than this panel, and setSize below keeps that same
		// offset.
		jsp.setSize((int)getSize().getWidth(), (int)(getSize().getHeight()-120));
		jsp.setPreferredSize(jsp.getSize());
		add(jsp);
	}
	
	/**
	 * Builds the layer tool bar.
	 *
	 * @return the j tool bar
	 */
	private JToolBar buildLayerToolBar(){
		toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.setBackground(Color.WHITE);
		
		toolBar.setSize(200, controlHeaderHeight);
		toolBar.setPreferredSize(toolBar.getSize());
		backButton = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("BACK.gif")));
		backButton.setToolTipText("Step out of current object");
		backButton.setBackground(Color.white);
		backButton.setEnabled(false);
		// Back steps down the explorer's view stack and forward steps up it. Both buttons start
		// disabled.
		backButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				objectExplorer.stepDownViewStack();
			}
			
		});
		toolBar.add(backButton);
		fwdButton = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("FORWARD.gif")));
		fwdButton.setToolTipText("Step back into the last object");
		fwdButton.setBackground(Color.white);
		fwdButton.setEnabled(false);
		fwdButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				objectExplorer.stepUpViewStack();
			}
			
		});
		toolBar.add(fwdButton);
		// The glue pushes the undo and redo buttons to the right end of the toolbar.
		toolBar.add(Box.createHorizontalGlue());
		JButton undoButton = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("undo.gif")));
		undoButton.setToolTipText("Undo last change to active layer");
		undoButton.setBackground(Color.white);
		undoButton.setEnabled(false);
		undoButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
			}
			
		});
		toolBar.add(undoButton);
		JButton redoButton = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("redo.gif")));
		redoButton.setToolTipText("Redo last change to active layer");
		redoButton.setBackground(Color.white);
		redoButton.setEnabled(false);
		redoButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
			}
			
		});
		toolBar.add(redoButton);
		return toolBar;
	}

	/**
	 * Gets the back button.
	 *
	 * @return the back button
	 */
	public JButton getBackButton() {
		return backButton;
	}

	/**
	 * Sets the back button.
	 *
	 * @param backButton the new back button
	 */
	public void setBackButton(JButton backButton) {
		this.backButton = backButton;
	}

	/**
	 * Gets the fwd button.
	 *
	 * @return the fwd button
	 */
	public JButton getFwdButton() {
		return fwdButton;
	}

	/**
	 * Sets the fwd button.
	 *
	 * @param fwdButton the new fwd button
	 */
	public void setFwdButton(JButton fwdButton) {
		this.fwdButton = fwdButton;
	}
	
	@Override
	public void setSize(int width, int height) {
		super.setSize(width, height);
		// The toolbar keeps its own height and only follows the new width.
		if(toolBar != null) {
			toolBar.setSize(width, toolBar.getHeight());
			toolBar.setPreferredSize(toolBar.getSize());
		}
		if(jsp != null) {
			jsp.setSize(width, height-120);
			jsp.setPreferredSize(jsp.getSize());
		}
	}
}
