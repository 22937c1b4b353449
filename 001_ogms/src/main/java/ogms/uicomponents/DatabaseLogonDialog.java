/*
 * Shows a modal logon form with username and password fields prefilled from stored credentials,
 * plus a remember checkbox that starts checked. OK copies the field values and the checkbox state
 * into private fields, while Cancel sets username and password to null and remember to false.
 * Because the dialog is modal and shown at the end of the constructor, a caller can read the
 * getters as soon as construction returns.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import ogms.crypt.LogonEncrypterIII;

public class DatabaseLogonDialog extends GenericDialog {
  private String username = null;
  private String password = null;
  private boolean rememberLogon = false;

  private JTextField usernameField;
  private JPasswordField passwordField;

  public DatabaseLogonDialog() {
    setModal(true);
    toFront();
    setTitle("Logon");
    // Three rows of two cells: the checkbox takes the first cell of the third row, and the second
    // cell stays empty.
    JPanel mainPanel = new JPanel(new GridLayout(3, 2));
    mainPanel.add(new JLabel("Username"));
    usernameField = new JTextField();
    mainPanel.add(usernameField);
    mainPanel.add(new JLabel("Password"));
    passwordField = new JPasswordField();
    mainPanel.add(passwordField);
    final JCheckBox saveCheck = new JCheckBox("Remember this logon", true);
    mainPanel.add(saveCheck);

    JPanel buttonPanel = new JPanel();
    JButton okButton = new JButton("OK");
    okButton.setToolTipText("OK");
    okButton.addActionListener(new ActionListener() {
      /**
       * Invoked when an action occurs.
       */
      public void actionPerformed(ActionEvent e) {
        setUsername(usernameField.getText());
        // The password field returns a char array, which is turned into a String here.
        setPassword(new String(passwordField.getPassword()));
        setRememberLogon(saveCheck.isSelected());
        setVisible(false);
      }
    });
    buttonPanel.add(okButton);
    JButton cancelButton = new JButton("Cancel");
    cancelButton.setToolTipText("Cancel");
    cancelButton.addActionListener(new ActionListener() {
      /**
       * Invoked when an action occurs.
       */
      public void actionPerformed(ActionEvent e) {
        // A null username after construction marks a cancel; OK with an empty field gives an empty
        // string instead.
        setUsername(null);
        setPassword(null);
        setRememberLogon(false);
        setVisible(false);
      }
    });
    buttonPanel.add(cancelButton);

    getContentPane().add(mainPanel, BorderLayout.CENTER);
    getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    // Fields are filled before pack and show, so the stored values are visible when the dialog
    // opens.
    populate();
    pack();
    setVisible(true);
  }

  private void populate() {
    // Index 0 of the returned array is used as the username and index 1 as the password. Either
    // may be null, in which case that field stays empty; otherwise the value is trimmed before
    // display.
    String[] userLogon = LogonEncrypterIII.loadCredentials(false);
    if (userLogon[0] != null)
      usernameField.setText(userLogon[0].trim());
    if (userLogon[1] != null)
      passwordField.setText(userLogon[1].trim());
  }

  public String getUsername() {
    return username;
  }

  private void setUsername(String username) {
    this.username = username;
  }

  public String getPassword() {
    return password;
  }

  private void setPassword(String password) {
    this.password = password;
  }

  public boolean isRememberLogon() {
    return rememberLogon;
  }

  private void setRememberLogon(boolean rememberLogon) {
    this.rememberLogon = rememberLogon;
  }

}
