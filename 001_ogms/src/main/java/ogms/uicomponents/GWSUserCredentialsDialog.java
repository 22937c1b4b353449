/*
 * Collects a username, product key and service URL in a modal dialog that builds itself, fills in
 * the values GWSClient already holds and blocks inside its constructor until it is closed. OK
 * copies the username and key into this dialog's fields and pushes the URL straight into
 * GWSClient. Cancel or Escape only hides the dialog, so the fields stay null unless an earlier OK
 * set them. Callers read the results through the getters once construction returns.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ogms.webservices.GWSClient;

public class GWSUserCredentialsDialog extends GenericDialog 
{

  private String username = null;

  private String productKey = null;
  
  private JTextField usernameField = new JTextField();

  private JTextField productKeyField = new JTextField();
  
  private JTextField urlField = new JTextField();
  
  public GWSUserCredentialsDialog()
  {

    // Modality is set before the setVisible(true) at the end, so the constructor does not return
    // until the user dismisses the dialog.
    setModal(true);
    this.toFront();

    setTitle("Customer User Credentials");

    JPanel mainPanel = new JPanel(new GridLayout(3, 2));
    mainPanel.add(new JLabel("Customer Username"));
    mainPanel.add(usernameField);
    mainPanel.add(new JLabel("Product Key"));
    mainPanel.add(productKeyField);
    mainPanel.add(new JLabel("GWS Url"));
    mainPanel.add(urlField);
    // This is the default URL; populate() replaces it when GWSClient already has one.
    urlField.setText("http://127.0.0.1:8080/GWS");

    JPanel buttonPanel = new JPanel();
    JButton okButton = new JButton("OK");
    okButton.setToolTipText("OK");
    okButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        setUsername(usernameField.getText());

        setProductKey(productKeyField.getText());

        setUrl(urlField.getText());
        
        setVisible(false);
      }
    });

    buttonPanel.add(okButton);

    JButton cancelButton = new JButton("Cancel");

    cancelButton.setToolTipText("Cancel");
    cancelButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        setVisible(false);
      }
    });

    buttonPanel.add(cancelButton);

    getContentPane().add(mainPanel, BorderLayout.CENTER);
    getContentPane().add(buttonPanel, BorderLayout.SOUTH);

    // Prefilling has to happen before pack() and setVisible(true), because the modal show blocks
    // and any later field change would arrive after the user has already answered.
    populate();
    
    pack();
    setVisible(true);

    
  }

  private void populate() {
	System.out.println("user credentials:"+GWSClient.getUserName()+" "+(GWSClient.getProductKey()!=null ? "********" : null));
	if(GWSClient.getUserName()!=null)
	  usernameField.setText(GWSClient.getUserName());
		
	if(GWSClient.getProductKey()!=null)
	  productKeyField.setText(GWSClient.getProductKey());
		
	if(GWSClient.getGwsUrl()!=null)
	  urlField.setText(GWSClient.getGwsUrl());
		
	
  }

/**
   * @return Returns the username.
   */
  public String getUsername()
  {
    return username;
  }

  /**
   * @param username
   *          The username to set.
   */
  private void setUsername(String username)
  {
    this.username = username;
  }

  /**
   * @return Returns the productKey.
   */
  public String getProductKey()
  {
    return productKey;
  }

  /**
   * @param prodKey
   *          The productKey to set.
   */
  private void setProductKey(String prodKey)
  {
    this.productKey = prodKey;
  }

  /**
   * The URL is not held on the dialog. It is read from and written to GWSClient's static value, so
   * setUrl changes what every caller of GWSClient.getGwsUrl() sees.
   */
  public String getUrl()
  {
    return GWSClient.getGwsUrl();
  }

  public void setUrl(String url)
  {
    GWSClient.setGwsUrl(url);
  }

}
