/*
 * Shows a fixed message in a read-only, word-wrapped, monospaced text area inside an 800 by 700
 * dialog, which becomes visible as soon as it is constructed.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import ogms.context.SessionWorkspace;
import ogms.utilities.ResourceLoader;

public class GenericTextDialog extends GenericDialog
{

  private String message;
  
  public GenericTextDialog(String title, String message)
  {
    // The no-argument JDialog constructor makes the dialog non-modal, so this constructor returns
    // while the dialog is still on screen.
    super();
    
    this.message = message;
    
    setIconImage(ResourceLoader.getInstance().getImage(SessionWorkspace.getApplicationIcon()));
    setTitle(title);
    buildUI();
    setBounds(0,0,800,700);
    setVisible(true);
    
  }
  
  private void buildUI()
  {
    
    setLayout(new BorderLayout());
    JPanel pnl = new JPanel(new BorderLayout());
    JTextArea jta = new JTextArea();
    jta.setFont(new Font("Courier", Font.PLAIN, 13));
    jta.setBackground(Color.white);
    jta.setForeground(Color.black);
    jta.setLineWrap(true);
    jta.setWrapStyleWord(true);
    jta.setEditable(false);
    pnl.add(new JScrollPane(jta), BorderLayout.CENTER);
    
    add(pnl, BorderLayout.CENTER);

    String newline = System.getProperty("line.separator");

    // The message is placed in the area only here, so later changes to the field do not show.
    jta.append(message);

  }

}
