/*
 * Base dialog in which each of the three constructors binds Escape to hide the dialog. It also
 * carries a public Button_HIT string with a fixed starting value, returned by getButtonHit(),
 * which subclasses or callers may change.
 */
package ogms.uicomponents;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

public class GenericDialog extends JDialog 
{
	
  public String Button_HIT         = "Canceld";

  public GenericDialog() 
  {
    super();
    
    enableEscapeToClose();
  }

  public GenericDialog(Frame owner, String title) 
  {
    super(owner,title);

    enableEscapeToClose();
  }

  public GenericDialog(Frame owner, String title, boolean modal) 
  {
    super(owner,title,modal);

    enableEscapeToClose();
  }

  private void enableEscapeToClose() {
    // The key is bound in the root pane's WHEN_IN_FOCUSED_WINDOW map, so it fires whichever child
    // has focus. It hides the dialog rather than disposing it, so the dialog can be shown again.
    KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
    Action escapeAction = new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        setVisible(false);
      }
    };
    getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escape,
        "ESCAPE");
    getRootPane().getActionMap().put("ESCAPE", escapeAction);
  }
  
  public String getButtonHit()
  {
    return Button_HIT;
  }
  

  

}
