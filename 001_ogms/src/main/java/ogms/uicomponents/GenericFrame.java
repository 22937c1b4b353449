/*
 * Wraps a MapWindow, SectionWindow or LogWindow panel in its own top-level frame and shows it at
 * once, choosing the icon, size and title by the panel's runtime type. When the user closes the
 * frame, a listener removes the panel from the matching SessionWorkspace list, so closed windows
 * drop out of those lists. A panel of any other type gets an empty, untitled frame and is neither
 * added to it nor removed from any list.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;

import ogms.context.SessionWorkspace;
import ogms.utilities.ResourceLoader;

/**
 * GenericFrame is a generalised frame which accepts frameable objects and creates a wrapping frame for 
 * to add to the desktop.
 * The frameable objects are: MapWindow, SectionWindow and LogWindow
 * 
 */
public class GenericFrame extends JFrame
{

  public GenericFrame(final JPanel aPanel)
  {
    super();
    setLayout(new BorderLayout());
    if (aPanel instanceof MapWindow)
    {
      MapWindow mapWindow = (MapWindow) aPanel;
      setIconImage(ResourceLoader.getInstance().getImage("MAP.gif"));
      // Map frames open at the screen origin at 1050 by 800, while section and log frames use 1200
      // by 600.
      setBounds(0, 0, 1050, 800);
      setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
      setTitle(mapWindow.getName());
      getContentPane().add(mapWindow);
    }
    else if (aPanel instanceof SectionWindow)
    {
      SectionWindow sectionWindow = (SectionWindow) aPanel;
      setIconImage(ResourceLoader.getInstance().getImage("SECTIONS2.gif"));
      setLayout(new BorderLayout());
      setBounds(0, 0, 1200, 600);
      setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
      setTitle(sectionWindow.getName() + " Section Window");
      getContentPane().add(sectionWindow);
    }
    else if(aPanel instanceof LogWindow)
    {
      LogWindow logWindow = (LogWindow) aPanel;
      setIconImage(ResourceLoader.getInstance().getImage("SECTIONS2.gif"));
      setLayout(new BorderLayout());
      setBounds(0, 0, 1200, 600);
      setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
      setTitle(logWindow.getName());
      getContentPane().add(logWindow);      
      
    }
    // The frame is shown before the close listener is attached. DISPOSE_ON_CLOSE is applied only
    // after windowClosing listeners run, so the removal still happens before disposal.
    setVisible(true);

    this.addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        if (aPanel instanceof MapWindow)
        {
          SessionWorkspace.getListMapWindows().remove(aPanel);
        }
        else if (aPanel instanceof SectionWindow)
        {
          SessionWorkspace.getListSectionWindows().remove(aPanel);
        }
        else if (aPanel instanceof LogWindow)
        {
          SessionWorkspace.getLogWindows().remove(aPanel);
        }

      }
    });

  }

}
