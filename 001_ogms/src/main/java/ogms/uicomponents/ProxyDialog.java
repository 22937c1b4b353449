package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ogms.context.SessionWorkspace;

/**
 * A dialog allowing the user to change the proxy settings for accessing a
 * service from outside the local network. This normally involves knowing the
 * host and port number and then switching on the use of these settings. Or
 * alternatively the user can be instructed to allow the system settings to be
 * used - allowing locally set settings to be used.
 *
 */
public class ProxyDialog extends GenericDialog {

    private JCheckBox sysCheck;
    private JTextField hostField, portField;

    /**
     * Modal is set before buildUI shows the dialog, so this constructor returns only after OK or
     * Cancel hides it.
     */
    public ProxyDialog() {
        this.setLocationRelativeTo(SessionWorkspace.getMainWindow());
        this.setModal(true);
        this.toFront();
        this.setTitle("Proxy Settings");
        buildUI();
    }

    private void buildUI() {
        JPanel mainPanel = new JPanel(new java.awt.GridLayout(3, 2));

        mainPanel.add(new JLabel("HOST"));
        hostField = new JTextField();
        mainPanel.add(hostField);
        mainPanel.add(new JLabel("PORT"));
        portField = new JTextField();
        mainPanel.add(portField);

        // The fields start from the current JVM proxy properties, so reopening the dialog shows
        // the last values applied.
        String hostSetting = System.getProperty("http.proxyHost");
        String portSetting = System.getProperty("http.proxyPort");

        if (hostSetting != null) {
            hostField.setText(hostSetting);
        }
        if (portSetting != null) {
            portField.setText(portSetting);
        }

        // The checkbox fills the fifth cell of the 3x2 grid; the sixth stays empty.
        sysCheck = new JCheckBox("Use default system settings", false);
        mainPanel.add(sysCheck);

        JPanel buttonPanel = new JPanel();

        JButton okButton = new JButton("OK");
        okButton.setToolTipText("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // When system settings are chosen, the existing http.proxyHost and http.proxyPort
                // values are cleared so they no longer override the system settings.
                if (sysCheck.isSelected()) {
                    System.out.println("Using system settings for proxy");
                    System.setProperty("java.net.useSystemProxies", "true");
                    System.clearProperty("http.proxyHost");
                    System.clearProperty("http.proxyPort");
                } else {
                    // Otherwise the trimmed field text becomes the JVM-wide HTTP proxy. Empty
                    // fields store empty strings, and the port is stored as unparsed text.
                    System.setProperty("java.net.useSystemProxies", "false");
                    System.out.println("Setting host:port " + hostField.getText().trim() + ":" + portField.getText().trim());
                    System.setProperty("http.proxyHost", hostField.getText().trim());
                    System.setProperty("http.proxyPort", portField.getText().trim());
                }
                System.out.println("Host:port " + System.getProperty("http.proxyHost") + ":" + System.getProperty("http.proxyPort"));
                setVisible(false);
            }
        });
        buttonPanel.add(okButton);

        JButton cancelButton = new JButton("Cancel");
        cancelButton.setToolTipText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Cancel leaves every system property untouched.
                setVisible(false);
            }
        });
        buttonPanel.add(cancelButton);

        getContentPane().add(mainPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        this.pack();
        setVisible(true);

    }
}
