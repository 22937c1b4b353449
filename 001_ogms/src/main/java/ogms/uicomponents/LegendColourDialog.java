/*
 * Builds a modal dialog for entering a legend entry's name and its red, green and blue components,
 * either typed in or filled from a Swing colour chooser. The dialog listens for mouse clicks on
 * itself; a Pick button toggles a pick mode that the click handler only reports on the console. OK
 * and Cancel both just hide the dialog. Instances come only from the two static factory methods,
 * since the constructor is private.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class LegendColourDialog extends GenericDialog implements MouseListener
{
	private JTextField nameField;
	private JTextField rField;
	private JTextField gField;
	private JTextField bField;
	
	/**
	 * Starts off and flips on each press of Pick; it is read only in mouseClicked.
	 */
	private boolean pickMode = false;
	
	private LegendColourDialog()
	{
		buildUI();
	}
	
	private void buildUI()
	{
		this.setModal(true);
		this.addMouseListener(this);
		
		nameField = new JTextField();
		rField = new JTextField();
		gField = new JTextField();
		bField = new JTextField();
		
		final JPanel mainPanel = (JPanel)this.getContentPane();
		mainPanel.setLayout(new BorderLayout());
		
		JPanel controls = new JPanel();
		// Five rows of two cells hold the four label and field pairs plus the Choose and Pick
		// buttons, filling all ten cells in the order they are added.
		controls.setLayout(new GridLayout(5,2));
		controls.add(new JLabel("Name"));
		controls.add(nameField);
		controls.add(new JLabel("R"));
		controls.add(rField);
		controls.add(new JLabel("G"));
		controls.add(gField);
		controls.add(new JLabel("B"));
		controls.add(bField);
		
		JButton choose = new JButton("Choose");
		choose.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Opens with no initial colour. A cancelled chooser returns null and leaves the
				// fields as they were, while a chosen colour fills them with its components, each
				// from 0 to 255.
				Color c = JColorChooser.showDialog( mainPanel, "Choose Colour", null);
				if(c != null)
				{
					rField.setText(Integer.toString(c.getRed()));
					gField.setText(Integer.toString(c.getGreen()));
					bField.setText(Integer.toString(c.getBlue()));
				}
			}
		});
		
		JButton pick = new JButton("Pick");
		pick.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				pickMode = !pickMode;
			}
		});
		
		controls.add(choose);
		controls.add(pick);
		
		mainPanel.add(controls,BorderLayout.CENTER);
		
		JPanel buttons = new JPanel();
		mainPanel.add(buttons,BorderLayout.SOUTH);
		
		JButton ok = new JButton("OK");
		ok.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				LegendColourDialog.this.close();
			}
		});
		
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				LegendColourDialog.this.close();
			}
		});
		
		
		buttons.add(ok);
		buttons.add(cancel);
		
		// Packs after every control is added so the window fits them.
		this.pack();
	}
	private void close()
	{
		this.setVisible(false);
	}
	
	/**
	 * Returns a built but hidden dialog; the caller decides when to show it.
	 */
	public static LegendColourDialog createDialog()
	{
		return new LegendColourDialog();
	}
	
	/**
	 * Because the dialog is modal, setVisible blocks until OK or Cancel hides it, so this method
	 * returns only after the dialog is closed.
	 */
	public static LegendColourDialog createAndShowDialog()
	{
		LegendColourDialog d = new LegendColourDialog();
		d.setVisible(true);
		return d;
	}
	/**
	 * Prints a message for each click the dialog receives, and a second one when pick mode is on.
	 */
	@Override
	public void mouseClicked(MouseEvent e)
	{
		System.out.println("Mouse clicked");
		if(pickMode)
		{
			System.out.println("Picking colour");
		}
		
	}
	@Override
	public void mouseEntered(MouseEvent e){}
	@Override
	public void mouseExited(MouseEvent e){}
	@Override
	public void mousePressed(MouseEvent e){}
	@Override
	public void mouseReleased(MouseEvent e){}
}
