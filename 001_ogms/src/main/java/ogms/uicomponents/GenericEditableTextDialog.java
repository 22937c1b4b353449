/*
 * Shows a large, editable, word-wrapped text area seeded with an initial value, and reports
 * whether the user accepted an edit. OK copies the area's text into value and sets apply. Cancel
 * clears apply and hides the dialog, while Escape only hides it, so apply keeps its previous
 * value. The constructor does not make the dialog visible, so the caller must show it and then
 * check applied() before using getValue().
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import ogms.context.SessionWorkspace;
import ogms.utilities.ResourceLoader;

public class GenericEditableTextDialog extends GenericDialog
{

  private String value;
  
  private boolean apply = false;
  
  public GenericEditableTextDialog(String title, String value)
  {
    super();
    this.value = value;
    setIconImage(ResourceLoader.getInstance().getImage(SessionWorkspace.getApplicationIcon()));
    setTitle(title);
    buildUI();
    setBounds(0,0,800,700);
    
    
  }
  
  private void buildUI()
  {
    
    setLayout(new BorderLayout());
    JPanel pnl = new JPanel(new BorderLayout());
    // The text area is final so the OK listener can read its text at click time.
    final JTextArea jta = new JTextArea();
    jta.setFont(new Font("Courier", Font.PLAIN, 13));
    jta.setBackground(Color.white);
    jta.setForeground(Color.black);
    jta.setLineWrap(true);
    jta.setWrapStyleWord(true);
    jta.setEditable(true);
    pnl.add(new JScrollPane(jta), BorderLayout.CENTER);
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
    
    JButton ok = new JButton("OK");
    ok.addActionListener(new ActionListener(){

      public void actionPerformed(ActionEvent e)
      {
         GenericEditableTextDialog.this.value = jta.getText();
         System.out.println("VALUE: "+value);
         apply = true;
         System.out.println("Apply is  "+apply);
         setVisible(false);
         
      }
      
    });
    JButton cancel = new JButton("Cancel");
    cancel.addActionListener(new ActionListener(){

      public void actionPerformed(ActionEvent e)
      {
         apply = false;
         setVisible(false);
         
      }
      
    });
 
    buttons.add(ok);
    buttons.add(cancel);
    add(pnl, BorderLayout.CENTER);
    add(buttons, BorderLayout.SOUTH);

    String newline = System.getProperty("line.separator");

    // With a null value the area starts empty, and getValue() keeps returning null unless OK is
    // pressed.
    if (value != null)
      jta.append(value);
  }
  
  /**
   * This is false until OK is pressed, and Cancel sets it back to false.
   */
  public boolean applied()
  {
    System.out.println("Apply = "+apply);
    return apply;
  }
  
  public String getValue()
  {
    return value;
  }

}
