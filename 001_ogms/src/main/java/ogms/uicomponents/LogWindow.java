/*
 * Shows one borehole log as a scrollable LogPanel under a toolbar, with its own Document holding
 * the borehole, template and template edit mode. The panel and every toolbar action work on that
 * shared document: editing the template, switching templates, zooming, page settings, and printing
 * or exporting to image, PDF and SVG. The window reacts to the session clock by repainting, and to
 * template changes by enabling the save button. getWindowConfiguration and setPageConfiguration
 * write and read the page settings as named text attributes, so a log window can be saved with the
 * session and restored.
 */
package ogms.uicomponents;

import com.qoppa.pdfWriter.PDFDocument;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import ogms.context.SessionWorkspace;
import ogms.io.VectorGraphicsExporter;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.porcupine.Document;
import uk.ac.draviren.squirrel.api.porcupine.Template;
import uk.ac.draviren.squirrel.api.porcupine.TemplateObserver;
import uk.ac.draviren.squirrel.api.porcupine.TemplateUtils;
import uk.ac.draviren.squirrel.api.session.LogWindowConfiguration;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;
import uk.ac.draviren.squirrel.api.util.time.TimeKeeper;

public class LogWindow extends JPanel implements TemplateObserver, ClockWatcher {

	/**
	 * Created before setTemplate in the constructor and passed to the LogPanel, so the panel and
	 * this window always read the same borehole, template and edit mode.
	 */
	private Document document = null;
	/**
	 * Built in buildUI; the print, export, zoom and edit-mode code all assume the constructor has
	 * already run buildUI.
	 */
	private LogPanel mainPanel = null;
	/**
	 * Starts disabled and is switched only by update(), which mirrors the template's modified
	 * flag.
	 */
	private JButton templateSaveButton;

	private double uniqueId; // this value is provided to allow easy
								// recognition of a given log window

	private String uuidStr;
	/**
	 * Its icon shows whether template edit mode is on: designactive.gif while editing, design.gif
	 * otherwise.
	 */
	private JButton templateEditButton;
	private JScrollPane scroller;

	/**
	 * The document must exist before setTemplate, which delegates to it, and buildUI runs last
	 * because the panel it creates reads that document. The template gets the same default
	 * TimeKeeper that this window is registered with.
	 */
	public LogWindow(Template t) {
		super();
		document = new Document();
		setTemplate(t);
		TimeKeeper tk = SessionWorkspace.getDefaultTimeKeeper();
		tk.registerClockWatcher(this);
		t.setTimeKeeper(tk);

		buildUI();
	}
	
	 
	/**
	 * Takes the first name it can build: the borehole location ID if a borehole is set, otherwise
	 * the template name, otherwise plain "Log". getWindowConfiguration stores this as the window
	 * name.
	 */
	public String getName() {
		if (getBorehole() != null)
			return new StringBuilder("Log ").append(getBorehole().getLocationID()).toString();
		else if (getTemplate() != null) {
			return new StringBuilder("Log [TEMPLATE] ").append(getTemplate().getName()).toString();
		}
		else
			return "Log";
	}

	/**
	 * Zero means no id has been drawn yet, so the first call draws a random value in [0, 1) and
	 * later calls return the same one.
	 */
	public double getUniqueId() {
		if (uniqueId == 0) {
			uniqueId = Math.random();
		}
		return uniqueId;
	}

	/**
	 * The LogPanel registers as its own clock watcher, separately from this window, so both
	 * repaint on time changes. The scroll increment of 20 moves the view 20 pixels per arrow step
	 * instead of the default of 1.
	 */
	private void buildUI() {
		JToolBar toolbar = buildTooling();

		mainPanel = new LogPanel(document, this);
		SessionWorkspace.getDefaultTimeKeeper().registerClockWatcher(mainPanel);

		this.setLayout(new BorderLayout());
		this.add(toolbar, BorderLayout.NORTH);
		scroller = new JScrollPane(mainPanel);
		// Without this, the default one-pixel arrow step makes a tall log slow to scroll.
		scroller.getVerticalScrollBar().setUnitIncrement(20);
		this.add(scroller, BorderLayout.CENTER);
	}

	private JToolBar buildTooling() {

		JToolBar toolBar = new JToolBar();
		toolBar.setBackground(Color.WHITE);
		toolBar.setFloatable(false);
		toolBar.add(Box.createRigidArea(new Dimension(10, 0)));

		// save button
		templateSaveButton = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("savesmall.gif")));
		templateSaveButton.setBackground(Color.WHITE);
		templateSaveButton.setToolTipText("Save template");
		templateSaveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				mainPanel.saveTemplate();
			}
		});
		// Starts disabled because a freshly opened template has no unsaved changes.
		templateSaveButton.setEnabled(false);
		toolBar.add(templateSaveButton);

		// choose template button
		JButton chooseTemplateButton = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("choosetemplate.gif")));
		chooseTemplateButton.setBackground(Color.WHITE);
		chooseTemplateButton.setToolTipText("Choose the design template");
		chooseTemplateButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				chooseTemplate();
			}
		});
		toolBar.add(chooseTemplateButton);

		templateEditButton = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("design.gif")));
		templateEditButton.setBackground(Color.WHITE);
		templateEditButton.setToolTipText("Toggle template editing mode on and off");
		templateEditButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				toggleTemplateEditMode();
			}
		});
		toolBar.add(templateEditButton);

		// print
		JButton printButton = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("print.gif")));
		printButton.setBackground(Color.WHITE);
		printButton.setToolTipText("Print");
		printButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The print dialog runs on the event thread, but job.print runs on a separate
				// thread so a long print does not freeze the UI. Cancelling the dialog does
				// nothing.
				final PrinterJob job = PrinterJob.getPrinterJob();
				job.setPrintable(mainPanel);
				if (job.printDialog()) {
					Thread printThread = new Thread() {
						public void run() {
							SessionWorkspace.getProgressWidget().setString("Printing...");
							try {
								// A failure is only written to standard error, and the "complete"
								// message below is still shown afterwards.
								job.print();
							} catch (Exception pe) {

								System.err.println(new StringBuilder("Print job failed ").append(pe.toString())
										.toString());
							}
							// The message dialog is queued on the event thread because this code
							// runs on the print thread.
							SwingUtilities.invokeLater(new Runnable() {

								public void run() {
									JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
											"Print job complete.", "Print", JOptionPane.INFORMATION_MESSAGE);
								}
							});
							SessionWorkspace.getProgressWidget().setString("Print Job Complete");
						}
					};
					printThread.start();
				}
			}
		});
		toolBar.add(printButton);
		
		JButton imageButton = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("image.gif")));
		imageButton.setBackground(Color.WHITE);
		imageButton.setToolTipText("Save the log window as an image");
		imageButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new JFileChooser();
				FileNameExtensionFilter filter = new FileNameExtensionFilter(
				"Image file (*.png, *.jpg)", "png", "jpg");
				chooser.setFileFilter(filter);
				chooser.setDialogTitle("Save As Image");
				chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
				int returnVal = chooser.showSaveDialog(mainPanel);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					
					String fileName = chooser.getSelectedFile().getPath();
					
					// The format follows the name's ending. "log.jpeg" keeps its name and is
					// written as jpg, "log.png" stays PNG, and "log" becomes "log.png" as PNG. The
					// PNG test has no dot, so "logpng" is also written as PNG without a suffix.
					String imageFormat = "PNG";
					
					
					
					if(fileName.toLowerCase().endsWith(".jpg") || fileName.toLowerCase().endsWith(".jpeg")){
						//JPG Format
						imageFormat = "jpg";
					}else if(fileName.toLowerCase().endsWith("png")){
						//PNG Format
						//Do Nothing, it's the default
					}
					else{
						// Neither png or jpg has been chosen
						fileName = fileName + ".png";
					}
					
					try {
						// Writes whatever bitmap mainPanel.toImage() renders for the current log.
						ImageIO.write(mainPanel.toImage(), imageFormat, new File(fileName));
					} catch (IOException e1) {
						e1.printStackTrace();
						JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
								"The image could not be saved:\n" + e1.getMessage(),
								"Save Failed", JOptionPane.ERROR_MESSAGE);
					}
				}
				
			}
		});
		toolBar.add(imageButton);

		// pdf
		JButton pdfButton = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("pdf.gif")));
		pdfButton.setToolTipText("Save the log to a PDF document");

		pdfButton.setBackground(Color.WHITE);
		pdfButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				try {
					JFileChooser chooser = new JFileChooser();
					FileNameExtensionFilter filter = new FileNameExtensionFilter("PDF file (*.pdf)", "pdf");
					chooser.setFileFilter(filter);
					chooser.setDialogTitle("Save PDF");
					chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
					int returnVal = chooser.showSaveDialog(mainPanel);
					if (returnVal == JFileChooser.APPROVE_OPTION) {
						String fileName = chooser.getSelectedFile().getPath();
						if (fileName != null) {
							// Adds .pdf when missing, so "log" is saved as "log.pdf" while
							// "LOG.PDF" is kept because the check is case-insensitive.
							if (!fileName.toLowerCase().endsWith(".pdf")) {
								fileName = new StringBuilder(fileName).append(".pdf").toString();
							}
							// Remembers the chosen folder as the session's current directory, so
							// the next chooser opens there.
							SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
							PDFDocument pdfDoc = new PDFDocument();
							// The panel draws the log into the new PDFDocument, which is written
							// to disk only afterwards. Any exception from either step ends in the
							// error dialog below.
							mainPanel.renderPDF(pdfDoc);
							pdfDoc.saveDocument(fileName);

						}
					}
				} catch (Exception pdfe) {
					pdfe.printStackTrace();
					JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
							"The PDF could not be saved:\n" + pdfe.getMessage(),
							"Save Failed", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		toolBar.add(pdfButton);

		JButton svgButton = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("svg.gif")));
		svgButton.setToolTipText("Save the log as a vector graphics document");
		svgButton.setBackground(Color.WHITE);
		svgButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				try {
					JFileChooser chooser = new JFileChooser();
					FileNameExtensionFilter filter = new FileNameExtensionFilter("SVG file (*.svg)", "svg");
					chooser.setFileFilter(filter);
					chooser.setDialogTitle("Save Vector Graphics (SVG)");
					chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
					int returnVal = chooser.showSaveDialog(SessionWorkspace.getMainWindow());
					if (returnVal == JFileChooser.APPROVE_OPTION) {
						String fileName = chooser.getSelectedFile().getPath();
						if (fileName != null) {
							// Works like the PDF export: add .svg if missing, remember the
							// directory, and let VectorGraphicsExporter draw mainPanel to the
							// file.
							if (!fileName.toLowerCase().endsWith(".svg")) {

								fileName = new StringBuilder(fileName).append(".svg").toString();

							}
							SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
							VectorGraphicsExporter.export(mainPanel, fileName);

						}
					}
				} catch (Exception pdfe) {
					pdfe.printStackTrace();
					JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
							"The SVG could not be saved:\n" + pdfe.getMessage(),
							"Export Failed", JOptionPane.ERROR_MESSAGE);
				}

			}

		});
		toolBar.add(svgButton);

		// settings
		JButton settingsButton = new JButton("Page Setup");
		settingsButton.setBackground(Color.WHITE);
		settingsButton.setToolTipText("Log Template Settings");
		settingsButton.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("settings.gif")));
		settingsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The dialog works on the document's page settings. The window is laid out and
				// repainted again afterwards to show any changes.
				new LogTemplateSettingsDialog(document);

				validate();
				repaint();

			}
		});
		toolBar.add(settingsButton);

		// stretch button
		JButton plusButton = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("stretch.gif")));
		plusButton.setBackground(Color.WHITE);
		plusButton.setToolTipText("Stretch");
		plusButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Changes the shared template rather than just this view, so it is flagged
				// modified. update() uses that flag to enable the save button.
				document.getTemplate().expand();
				document.getTemplate().setModified(true);
				validate();
				repaint();
			}

		});
		toolBar.add(plusButton);

		// shrink button
		JButton minusButton = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("shrink.gif")));
		minusButton.setBackground(Color.WHITE);
		minusButton.setToolTipText("Shrink");
		minusButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				document.getTemplate().contract();
				document.getTemplate().setModified(true);
				validate();
				repaint();
			}

		});
		toolBar.add(minusButton);

		// zoom in button
		JButton zoomInButton = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("ZOOMIN.gif")));
		zoomInButton.setBackground(Color.WHITE);
		zoomInButton.setToolTipText("Zoom In");
		zoomInButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Zoom is locked while editing the template. toggleTemplateEditMode also resets
				// the zoom before switching, so editing always happens at the unzoomed scale.
				if (document.isTemplateEditMode()) {
					JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
							"Can't change zoom level in template edit mode.", "Edit Mode",
							JOptionPane.WARNING_MESSAGE);
				} else {
					mainPanel.zoomIn();
					validate();
					repaint();
				}
			}
		});
		toolBar.add(zoomInButton);

		// zoom out button
		JButton zoomOutButton = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("ZOOMOUT.gif")));
		zoomOutButton.setBackground(Color.WHITE);
		zoomOutButton.setToolTipText("Zoom Out");
		zoomOutButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (document.isTemplateEditMode()) {
					JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
							"Can't change zoom level in template edit mode.", "Edit Mode",
							JOptionPane.WARNING_MESSAGE);
				} else {
					mainPanel.zoomOut();
					validate();
					repaint();
				}
			}
		});
		toolBar.add(zoomOutButton);

		// pushes the window buttons to the right-hand end
		toolBar.add(Box.createHorizontalGlue());

		JButton minButton = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("minmap.gif")));
		minButton.setToolTipText("Minimize");
		minButton.setBackground(Color.WHITE);
		minButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// These three buttons change the session's map window through SessionWorkspace,
				// not this panel.
				SessionWorkspace.minimizeMapWindow();
			}

		});
		toolBar.add(minButton);

		JButton restoreButton = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("restoremap.gif")));
		restoreButton.setBackground(Color.WHITE);
		restoreButton.setToolTipText("Restore");
		restoreButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SessionWorkspace.restoreMapWindow();
			}

		});
		toolBar.add(restoreButton);

		JButton expandButton = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("maxmap.gif")));
		expandButton.setBackground(Color.WHITE);
		expandButton.setToolTipText("Maximize");
		expandButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				SessionWorkspace.maximizeMapWindow();
			}

		});
		toolBar.add(expandButton);
		return toolBar;
	}

	/**
	 * The templates are copied into an array because showInputDialog takes an array of choices.
	 * The session default template is the initial selection. A null result means the dialog was
	 * cancelled, and the current template is kept.
	 */
	private void chooseTemplate() {
		// get a list of templates from the SW
		Template[] availableTemplates = new Template[SessionWorkspace.getTemplates().size()];
		int i = 0;
		for (Template t : SessionWorkspace.getTemplates()) {
			availableTemplates[i] = t;
			i++;
		}
		// ask the user to select one
		Template selectedTemplate = (Template) JOptionPane.showInputDialog(null, "Select Template", "Select Template",
				JOptionPane.QUESTION_MESSAGE, null, availableTemplates, SessionWorkspace.getDefaultTemplate());

		// apply the selected template if one was indeed selected
		if (selectedTemplate != null) {
			// Swaps the template on the shared document, so the panel draws with it after the
			// repaint.
			document.setTemplate(selectedTemplate);
			validate();
			repaint();

		}
	}

	private void setActivePageSize() {

	}

	/**
	 * Resets zoom and cursor first, then behaves by template kind. A default template is never
	 * edited in place; the user may copy it into a new log window that opens in edit mode. A
	 * standard template is edited only after confirmation. Any other template is switched straight
	 * into or out of edit mode. Turning edit mode off skips both prompts.
	 */
	public void toggleTemplateEditMode() {

		if (mainPanel.isZoomed()) {
			mainPanel.resetZoom();
		}
		mainPanel.resetCursor();

		Template t = document.getTemplate();
		// These prompts are shown only when entering edit mode; leaving it never asks.
		if (!document.isTemplateEditMode() && (t.isDefaultTemplate())) {
			int theSelection = JOptionPane.showConfirmDialog(this, new StringBuilder(String.valueOf(t.getName()))
					.append(" is a default template.\nIf you wish to edit it you ")
					.append("must make a copy of it and edit that template instead.\n")
					.append("Would you like to copy it now?").toString(), "Default Template", JOptionPane.YES_NO_OPTION);
			if (theSelection == JOptionPane.YES_OPTION) {
				// copy

				JRadioButton projectCodeRB = new JRadioButton("Project Template");
				// The project/workspace choice only sets setProjectTemplate on the copy; a
				// selected project button gives true.
				projectCodeRB.setToolTipText("This will only add the new template to the project code library");

				JRadioButton workspaceCodeRB = new JRadioButton("Workspace Template");
				workspaceCodeRB.setToolTipText("This will add the new template to the workspace code library");

				ButtonGroup radioGroup = new ButtonGroup();
				radioGroup.add(projectCodeRB);
				radioGroup.add(workspaceCodeRB);

				projectCodeRB.setSelected(true);

				JTextField templateName = new JTextField();

				JPanel updateOptionsPanel = new JPanel();
				updateOptionsPanel.setLayout(new GridLayout(2, 2));
				updateOptionsPanel.add(new JLabel("Template Name"));
				updateOptionsPanel.add(templateName);
				updateOptionsPanel.add(projectCodeRB);
				updateOptionsPanel.add(workspaceCodeRB);

				boolean nameOK = false;

				// The loop repeats the same panel, keeping the typed text, until a copy is made,
				// the name is left empty, or the user cancels. A duplicate name shows an error and
				// asks again.
				while (!nameOK) {
					int action = JOptionPane.showConfirmDialog(SessionWorkspace.getMainWindow(), updateOptionsPanel,
							"Choose Template", JOptionPane.OK_CANCEL_OPTION);
					if (action == JOptionPane.OK_OPTION) {
						String newTempNameStr = templateName.getText();
						// An empty name ends the loop without making a copy.
						if (newTempNameStr == null || newTempNameStr.length() <= 0) {
							nameOK = true;
						} else if (TemplateUtils.nameExists(SessionWorkspace.getTemplates(), newTempNameStr)) {
							JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "Name already in use",
									"Rename problem", JOptionPane.ERROR_MESSAGE);
						}

						else {

							// The copy goes into the session's template list and combo box and
							// opens in a new log window for the same borehole. That window
							// registers as its observer and enters edit mode, and its button shows
							// the active icon.
							Template newTemp = t.copy(newTempNameStr);

							newTemp.setProjectTemplate(projectCodeRB.isSelected());
							newTemp.setModified(true);
							SessionWorkspace.addTemplate(newTemp);
							SessionWorkspace.getMainWindow().updateTemplateCombo();

							LogWindow lw = SessionWorkspace.makeNewLogWindow(getBorehole(), newTemp);

							newTemp.registerTemplateObserver(lw);
							lw.getDocument().toggleTemplateEditMode();

							// update the icon too
							lw.setTemplateEditButtonIcon("designactive.gif");
							lw.getTemplateEditButton().validate();
							lw.getTemplateEditButton().repaint();

							nameOK = true;
						}
					} else {
						nameOK = true;
						// Cancel leaves at once, so the icon and mode code below does not run for
						// this window.
						return;
					}
				}

			} else {
				// do nothing for cancel
			}
		} else if (!document.isTemplateEditMode() && SessionWorkspace.getTemplateManager().isStandardTemplate(t)) {
			int theSelection = JOptionPane.showConfirmDialog(this, new StringBuilder(String.valueOf(t.getName()))
					.append(" is a standard AGS template designed for easy re-use.\n")
					.append("Are you sure you wish to make changes to it?\n\n")
					.append("Consider creating a copy of the template via the\n").append("data tree instead.")
					.toString(), "Standard Template", JOptionPane.YES_NO_OPTION);

			// Only an explicit yes goes on to edit a standard template; "no" or closing the dialog
			// leaves the mode as it was.
			if (theSelection != JOptionPane.YES_OPTION) {
				return;
			}
		}

		// The icon is chosen before the mode flips. A non-default template that is not yet in edit
		// mode is about to enter it, so it gets the active icon. A default template always keeps
		// the plain icon, because its own window never enters edit mode.
		if (!document.isTemplateEditMode() && !document.getTemplate().isDefaultTemplate()) {
			templateEditButton.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("designactive.gif")));
		} else {
			templateEditButton.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("design.gif")));
		}
		templateEditButton.validate();
		templateEditButton.repaint();

		// A default template is never put into edit mode here, even after a copy was made; only
		// the new window edits the copy.
		if (!document.getTemplate().isDefaultTemplate()) {
			document.toggleTemplateEditMode();
			validate();
			repaint();
		}
		// end of edit/design mode

	}

	public Document getDocument() {
		return document;
	}

	public Borehole getBorehole() {
		return document.getBorehole();
	}

	public Template getTemplate() {
		return document.getTemplate();
	}

	/**
	 * Finds the first session borehole dataset containing the borehole and makes it the document's
	 * parent dataset, or null if none does. The borehole's UUID is kept for
	 * getWindowConfiguration.
	 */
	public void setBorehole(Borehole bh) {
		document.setBorehole(bh);

		// find the parent
		BoreholeDataset parentFolder = null;
		if (document.getBorehole() != null) {
			for (BoreholeDataset bds : SessionWorkspace.getBoreholeDatasets()) {
				if (bds.contains(document.getBorehole())) {
					parentFolder = bds;
					break;
				}
			}
		}

		document.setParentDataset(parentFolder);
		// Stored separately so the window configuration can refer to the borehole by its UUID.
		uuidStr = bh.getUUID();
	}

	public void setTemplate(Template t) {
		document.setTemplate(t);
	}

	/**
	 * Called when a template this window observes changes. The save button is enabled exactly
	 * while that template reports unsaved modifications.
	 */
	public void update(Template t) {
		// this is a template update hook
		templateSaveButton.setEnabled(t.isModified());
	}

	public void setTemplateEditButtonIcon(String imageName) {
		templateEditButton.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage(imageName)));
	}

	public JButton getTemplateEditButton() {
		return templateEditButton;
	}

	/**
	 * Called by the session TimeKeeper when time changes. A null keeper is ignored; otherwise the
	 * window is laid out again and repainted.
	 */
	public void updateClockWatcher(TimeKeeper tk) {
		if (tk != null) {
			validate();
			repaint();
		}
	}
	
	/**
	 * Saves the page settings as text attributes keyed BOREHOLE, TEMPLATE, UNIT_PP, UNIT_TYPE,
	 * START_HEIGHT, FONT_SIZE and FONT. Numbers are written with Double.toString, so a start depth
	 * of 5 is stored as "5.0". setPageConfiguration reads these keys back.
	 */
	public LogWindowConfiguration getWindowConfiguration() {
		LogWindowConfiguration lwc = new LogWindowConfiguration();
		lwc.setName(getName());
		lwc.getAuxiliaryAttributes().setAttributeValue("BOREHOLE", uuidStr);
		lwc.getAuxiliaryAttributes().setAttributeValue("TEMPLATE", document.getTemplate().getName());
		lwc.getAuxiliaryAttributes().setAttributeValue("UNIT_PP", Double.toString(document.getTemplate().getUnitsPerPage()));
		// the unit type is only stored when it is not the default one
		if(document.getTemplate().getUnitType() != Template.TYPE_METRES) {
			lwc.getAuxiliaryAttributes().setAttributeValue("UNIT_TYPE", document.getTemplate().getUnitTypeAsString());
		}
		// set the start depth
		lwc.getAuxiliaryAttributes().setAttributeValue("START_HEIGHT", Double.toString(document.getTemplate().getStartDepth()));
		// font size
		lwc.getAuxiliaryAttributes().setAttributeValue("FONT_SIZE", Double.toString(document.getTemplate().getFontPointSize()));
		// font
		lwc.getAuxiliaryAttributes().setAttributeValue("FONT", document.getTemplate().getFontName());
		return lwc;
	}
	
	/**
	 * Applies the saved attributes to the current template. A missing or empty value leaves that
	 * setting unchanged. A value that is not a number throws NumberFormatException out of this
	 * method, and any settings after it are not applied.
	 */
	public void setPageConfiguration(LogWindowConfiguration lwc) {
		
		// unit per page
		String upp = lwc.getAuxiliaryAttributes().getAttributeValue("UNIT_PP");
		if(upp != null && !upp.equals("")) {
			document.getTemplate().setUnitsPerPage(Double.valueOf(upp));
		}
		// unit type
		String unitType = lwc.getAuxiliaryAttributes().getAttributeValue("UNIT_TYPE");
		if(unitType != null && !unitType.equals("")) {
			// Any stored unit type that differs from the template's current one switches the
			// template to feet.
			if(!unitType.equals(document.getTemplate().getUnitTypeAsString())) {
				document.getTemplate().setUnitType(Template.TYPE_FEET);
			}
		}
		// start depth
		String startDepth = lwc.getAuxiliaryAttributes().getAttributeValue("START_HEIGHT");
		if(startDepth != null && !startDepth.equals("")) {
			double d = Double.valueOf(startDepth);
			// The stored double is cut down to an int, so "12.7" sets a start depth of 12; font
			// size below is truncated the same way.
			document.getTemplate().setStartDepth((int)d);
		}
		// font size
		String fontSize = lwc.getAuxiliaryAttributes().getAttributeValue("FONT_SIZE");
		if(fontSize != null && !fontSize.equals("")) {
			double d = Double.valueOf(fontSize);
			document.getTemplate().setFontPointSize((int)d);
		}
		// font
		String font = lwc.getAuxiliaryAttributes().getAttributeValue("FONT");
		if(font != null && !font.equals("")) {
			document.getTemplate().setFontName(font);
		}
		
	}
	
	/**
	 * Gives callers the panel that draws the log, the same one used for printing and export.
	 */
	public LogPanel getMainPanel() {
		return mainPanel;
	}


}
