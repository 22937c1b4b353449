/*
 * Shows a read-only, scrolling text window with details of the widget. The constructor sets the
 * icon and title from the session workspace and widget definition, fills the text with buildUI,
 * then sizes and shows itself, so creating the object is enough to display it.
 */
package ogms.uicomponents.widgets;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import ogms.context.SessionWorkspace;
import ogms.uicomponents.GenericDialog;
import ogms.utilities.ResourceLoader;

public class WidgetAboutDialog extends GenericDialog
{
	private WidgetDefinition wDef;


	public WidgetAboutDialog(WidgetDefinition wDef)
	{
		// Must be set before buildUI, which reads the description again.
		this.wDef = wDef;
		setIconImage(ResourceLoader.getInstance().getImage(SessionWorkspace.getApplicationIcon()));
		setTitle("About Contoso " + SessionWorkspace.getApplicationName() + " Widget :: "
				+ wDef.getDescription() + " v" + SessionWorkspace.getVersion());
		buildUI();

		// Sizing comes after the content is added, so the window opens fully built at the screen's
		// top-left.
		setBounds(0, 0, 800, 700);
		setVisible(true);

	}


	private void buildUI()
	{
		this.setLayout(new BorderLayout());

		JPanel pnl = new JPanel(new BorderLayout());

		JTextArea jta = new JTextArea();
		jta.setFont(new Font("Courier", Font.PLAIN, 13));
		jta.setBackground(Color.white);
		jta.setForeground(Color.black);
		jta.setLineWrap(true);
		jta.setWrapStyleWord(true);
		// Read-only text that wraps at word boundaries, so long lines need only vertical
		// scrolling.
		jta.setEditable(false);

		// The scroll pane lets text longer than the window be read.
		pnl.add(new JScrollPane(jta), BorderLayout.CENTER);

		this.add(pnl, BorderLayout.CENTER);

		// The platform line separator ends each appended line.
		String nl = System.getProperty("line.separator");
		jta.append("Contoso " + SessionWorkspace.getApplicationName() + " Widget :: "
				+ wDef.getDescription() + " v" + SessionWorkspace.getVersion() + nl);
		jta.append("Part of the Contoso " + SessionWorkspace.getApplicationName()
				+ " Desktop GSIS platform" + nl);
		jta.append("--------------------------------------------------" + nl);

		jta.append("Copyright Contoso Holdings (2016)" + nl + nl);
		jta.append("Developed by Contoso Earth Institute (Research Division)" + nl + nl);
		jta.append("http://www.contoso.example/research/groundhogDesktop.html" + nl + nl);

		jta.append("Contact" + nl);
		jta.append("-------" + nl);

		jta.append("groundhog@contoso.example" + nl + nl);
		jta.append("+00 (0)100 000 0000" + nl + nl);

		jta.append("Enquiries" + nl);
		jta.append("Contoso Earth Institute" + nl);
		jta.append("Example Street" + nl);
		jta.append("Sample Town" + nl);
		jta.append("AB1 2CD" + nl + nl);

		jta.append("Licence" + nl);
		jta.append("-------" + nl);
		jta.append("Licensed under the UK Open Government Licence" + nl + nl);
		jta.append("http://www.nationalarchives.gov.uk/doc/open-government-licence/version/3/" + nl
				+ nl);
		jta.append("For full terms and conditions refer to the license agreement included in the installation."
				+ nl + nl);


	}

}
