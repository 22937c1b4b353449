/*
 * Builds the section window's side panel, which lists generic lines in a titled, scrollable,
 * single-selection list. The list is produced by a DrawableGenericLine created in the constructor,
 * drawn by AttributeListCellRenderer, and receives mouse clicks through a CheckListener that is
 * handed this panel. refreshGraphics() validates and repaints the owning SectionWindow so a change
 * shows across the whole window, and getUnitList() exposes the list to other code. The Scrollable
 * methods report a tall fixed preferred size and fixed scroll steps, so an enclosing scroll pane
 * scrolls the panel instead of squeezing it.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.Scrollable;
import javax.swing.border.TitledBorder;

import ogms.renderers.DrawableGenericLine;
import ogms.uicomponents.stratigraphy.AttributeListCellRenderer;
import ogms.uicomponents.stratigraphy.CheckListener;

/**
 * Panel of a section window that shows the general code library of
 * generic lines as a checkable list.
 */
@SuppressWarnings("unchecked")
public class GenericLinesPanel extends JPanel implements Scrollable, MouseMotionListener, MouseListener
{

  /**
   * The owner must be non-null, because refreshGraphics() calls it directly and would throw a
   * NullPointerException otherwise.
   */
  private SectionWindow controllingWindow = null;
  
  private JList unitList = null;
  /**
   * Only the declaration sets this field, so buildComponent() picks the one-row, two-column grid.
   * If it were true, the grid would become two rows in one column.
   */
  private boolean verticalLayout = false;
  
  private DrawableGenericLine dgl = null;

  /**
   * Constructor for GenericLinesPanel.
   */
  public GenericLinesPanel(SectionWindow sectionWindow)
  {
    super();
        
    // The line source must exist before buildComponent() runs, because the list is built from it.
    dgl = new DrawableGenericLine();

    this.controllingWindow = sectionWindow;
    this.addMouseListener(this);
    this.addMouseMotionListener(this);
    this.setAutoscrolls(true);
    
    buildComponent();

  }

  
  private void buildComponent()
  {
    setLayout(new BorderLayout());
    
    final Font f = new Font("Verdana", Font.PLAIN, 11);
    
    
    LayoutManager theLayout;

    if (verticalLayout)
      theLayout = new GridLayout(2, 1);
    else
      theLayout = new GridLayout(1, 2);

    JPanel mainPanel = new JPanel(theLayout);
    
    
    unitList = dgl.buildGenericLinesList();
    unitList.setFont(f);
    AttributeListCellRenderer renderer = new AttributeListCellRenderer();
    unitList.setCellRenderer(renderer);
    // Single selection keeps at most one generic line selected at a time.
    unitList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    CheckListener listener = new CheckListener(this);
    unitList.addMouseListener(listener);

    JScrollPane listScroller = new JScrollPane();
    // The list goes into the viewport so the scroll pane scrolls it when there are more entries
    // than fit.
    listScroller.getViewport().add(unitList);

    JPanel unitPanel = new JPanel(new BorderLayout());
    unitPanel.setBorder(new TitledBorder("General Code Library"));
    unitPanel.add(listScroller, BorderLayout.CENTER);
    
    


    

    mainPanel.add(unitPanel);
    
    
   
    //add unit panel to control panl
    add(mainPanel,BorderLayout.CENTER);
    

  }


  public SectionWindow getControllingWindow()
  {
    return controllingWindow;
  }

  public void mouseClicked(MouseEvent e)
  {

  }

  public void mouseEntered(MouseEvent e)
  {

  }

  public void mouseExited(MouseEvent e)
  {

  }

  public void mousePressed(MouseEvent e)
  {

  }

  public void mouseReleased(MouseEvent e)
  {

  }

  public void detectHovers(MouseEvent e)
  {
   
  }

  public void mouseDragged(MouseEvent e)
  {
    
  }

  public void mouseMoved(MouseEvent e)
  {

  }

  /**
   * @see javax.swing.Scrollable#getPreferredScrollableViewportSize()
   */
  public Dimension getPreferredScrollableViewportSize()
  {
    // The preferred size is 100 wide by 4000 tall. Because neither tracks-viewport flag is set, a
    // surrounding scroll pane shows scrollbars instead of resizing the panel to fit.
    return new Dimension(100,4000);
  }

  /**
   * @see javax.swing.Scrollable#getScrollableBlockIncrement(Rectangle, int, int)
   */
  public int getScrollableBlockIncrement(Rectangle visibleRect,
      int orientation, int direction)
  {
    return 100;
  }

  /**
   * @see javax.swing.Scrollable#getScrollableTracksViewportHeight()
   */
  public boolean getScrollableTracksViewportHeight()
  {
    return false;
  }

  /**
   * @see javax.swing.Scrollable#getScrollableTracksViewportWidth()
   */
  public boolean getScrollableTracksViewportWidth()
  {
    return false;
  }

  /**
   * @see javax.swing.Scrollable#getScrollableUnitIncrement(Rectangle, int, int)
   */
  public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation,
      int direction)
  {
    // Unit and block scrolling both move 100 pixels, whatever the orientation or direction.
    return 100;
  }
  
  public void refreshGraphics()
  {    
    //validate the parent sectionWindow so that the validation goes all the way to the parents
    controllingWindow.validate();
    controllingWindow.repaint();
  }


public JList getUnitList()
{
  return unitList;
}
  
  
  
  
}
