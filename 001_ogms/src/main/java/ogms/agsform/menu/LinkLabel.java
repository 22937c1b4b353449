/*
 * A label drawn as an HTML link that opens its URL in the default desktop browser when clicked.
 * The label is its own mouse listener, showing a hand cursor while hovered; press and release do
 * nothing.
 */
package ogms.agsform.menu;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.JLabel;

public class LinkLabel extends JLabel implements MouseListener {

	private String URL;
	public LinkLabel(String title, String aURL) {
		URL = aURL;
		this.setText("<html><body><a href='"+aURL+"'>"+title+"</a></body></html>");
		this.addMouseListener(this);
	}
	
	
	@Override
	public void mouseClicked(MouseEvent e) {
		// The stored string is converted to a URI on every click.
		openLink(toUri(URL));
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		this.setCursor(new Cursor(Cursor.HAND_CURSOR));
	}

	@Override
	public void mouseExited(MouseEvent e) {
		this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		
	}

	@Override
	public void mousePressed(MouseEvent e) {
		
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		
	}

	/**
	 * Open specified URI in the default browser.
	 * @param uri
	 */
	private void openLink(URI uri){
		// Where the desktop is unsupported, only a message is printed and nothing opens.
		if (Desktop.isDesktopSupported()){
			System.out.println("Desktop IS supported");

			try {
				Desktop.getDesktop().browse(uri);
				System.out.println("Browsing URI");
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			System.out.println("Desktop IS NOT supported");
		}
	}
	
	/**
	 * Convert a URL to a URI.
	 * @param url
	 * @return the URI, or null if the URL is malformed
	 */
	private URI toUri(String url){
		// Stays null when the string is not a valid URI.
		URI uri = null;
		try {
			uri = new URI((url));
			System.out.println("Converting " + url + " to URI");
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return uri;
	}

		
}
