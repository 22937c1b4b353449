/*
 * Shows a borehole log document on a Swing panel and lets the user edit its template in place. A
 * DocumentRenderer created for the document draws everything into whatever graphics context it is
 * handed, so screen painting, printing, PDF export and image snapshots all go through it. Mouse
 * events are passed to the renderer first so its hit tests and header-drag state stay current; in
 * template edit mode this lets track headers be dragged to reorder tracks. A right-click builds a
 * context menu whose items depend on edit mode and on where the click landed, and most actions
 * change the template, mark it modified, then validate and repaint. A TimeKeeper passed in through
 * the clock-watcher callback adds a date and time badge in the top right corner.
 */
package ogms.uicomponents;

import com.qoppa.pdfWriter.PDFDocument;
import com.qoppa.pdfWriter.PDFPage;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.filechooser.FileNameExtensionFilter;

import ogms.api.image.ImageManager;
import ogms.context.SessionWorkspace;
import ogms.porcupine.filters.uicomponents.CascadingListFilterDialog;
import ogms.porcupine.uicomponents.BoreholeDialog;
import ogms.porcupine.uicomponents.TabularFieldMappingInputDialog;
import ogms.utilities.BareBonesBrowserLauncher;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.datamanipulation.BoreholeUtilities;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.io.GOWriter;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.porcupine.DefaultInstallationTrackRendererSettingsDialog;
import uk.ac.draviren.squirrel.api.porcupine.DefaultSampleTrackRendererSettingsDialog;
import uk.ac.draviren.squirrel.api.porcupine.DefaultTrackRenderer;
import uk.ac.draviren.squirrel.api.porcupine.DefaultWaterStrikeTrackRendererSettingsDialog;
import uk.ac.draviren.squirrel.api.porcupine.Document;
import uk.ac.draviren.squirrel.api.porcupine.DocumentRenderer;
import uk.ac.draviren.squirrel.api.porcupine.LayoutConfig;
import uk.ac.draviren.squirrel.api.porcupine.PageSize;
import uk.ac.draviren.squirrel.api.porcupine.RendererDefinition;
import uk.ac.draviren.squirrel.api.porcupine.Template;
import uk.ac.draviren.squirrel.api.porcupine.TemplateField;
import uk.ac.draviren.squirrel.api.porcupine.TemplateFooter;
import uk.ac.draviren.squirrel.api.porcupine.TemplateHeader;
import uk.ac.draviren.squirrel.api.porcupine.TrackDefinition;
import uk.ac.draviren.squirrel.api.porcupine.TrackDefinitionObject;
import uk.ac.draviren.squirrel.api.porcupine.TrackRenderer;
import uk.ac.draviren.squirrel.api.porcupine.TrackRendererDefinition;
import uk.ac.draviren.squirrel.api.tabular.FieldMappingInputPanel;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;
import uk.ac.draviren.squirrel.api.util.time.TimeKeeper;

/**
 * The panel is both the on-screen component and the Printable, so printing and display share one
 * renderer and one page count.
 */
public class LogPanel extends JPanel implements Printable, MouseListener, MouseMotionListener, ClockWatcher {
	
	/**
	 * The log being shown; its template is edited directly by the menu actions.
	 */
	private Document document;
	/**
	 * Shared by painting, printing and PDF export, and it also keeps the last mouse event,
	 * header-drag state and zoom, so every entry point first sets its graphics context or event on
	 * it.
	 */
	private DocumentRenderer renderer;
	/**
	 * Owner window, used as the parent of dialogs and as the place where template edit mode is
	 * switched on and off.
	 */
	private LogWindow parent;
	/**
	 * Stays null until updateClockWatcher supplies one; paintComponent draws the time badge only
	 * when it is non-null and enabled.
	 */
	private TimeKeeper tk;

	/**
	 * The renderer is bound to this component and the document gets the session's dictionary
	 * manager before any painting happens; the panel registers itself for both kinds of mouse
	 * events so they can be forwarded to the renderer.
	 */
	public LogPanel(Document d, LogWindow parent){
		document = d;
		this.parent = parent;
		renderer = new DocumentRenderer(document);
		renderer.setComponent(this);
		document.setDictionaryManager(SessionWorkspace.getDictionaryManager());
		addMouseListener(this);
		addMouseMotionListener(this);
	}
	
	
	/**
	 * Convert to a buffered image
	 * @return the rendered panel, including non-visible pages
	 */
	
	public BufferedImage toImage(){
		// Non-visible pages are switched on only for this one paint and then switched off again,
		// so normal screen painting is not affected.
		renderer.setRenderNonVisiblePages(true);
		// The image takes the panel's current size, so the panel must already be laid out;
		// BufferedImage rejects a zero or negative width or height.
		BufferedImage im = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB);
		// paint runs through paintComponent, so the time badge is captured in the image too
		// whenever the clock is enabled.
		paint(im.getGraphics());
		renderer.setRenderNonVisiblePages(false);
		return im;
	}


	/**
	 * The superclass call clears the background before the renderer draws the whole document, and
	 * the badge is drawn last so it sits on top of the log.
	 */
	public void paintComponent(Graphics g){
		super.paintComponent(g);
		Graphics2D g2d = (Graphics2D) g;
		renderer.setGraphicsContext(g2d);
		renderer.render();
		if (tk != null && tk.isEnabled()) {
			// The badge width is the icon width plus the text width plus three 5-pixel margins.
			// For example, a 16-pixel icon and 100-pixel text give a 131-pixel box, 30 pixels
			// high, fixed to the right edge.
			final int leftMargin = 5, topBottomMargin = 8;
			String s = tk.getFormattedDate() + " " + tk.getFormattedTime();
			Image timeIcon = ResourceLoader.getInstance().getImage("time.gif");
			int imgWidth = timeIcon.getWidth(null), imgHeight = timeIcon.getHeight(null);
			int textWidth = g2d.getFontMetrics().stringWidth(s);
			double boxWidth = imgWidth+textWidth+leftMargin*3;
			Rectangle2D.Double timeBG = new Rectangle2D.Double((this.getWidth()-boxWidth), 0, boxWidth, 30 );
			g2d.setPaint(Color.WHITE);
			//alpha transparency
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.75f));
			g2d.fill(timeBG);
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
			g2d.drawImage(timeIcon, (int) (this.getWidth()-boxWidth+leftMargin), topBottomMargin, imgWidth, imgHeight, null);
			g2d.setPaint(Color.BLACK);
			g2d.draw(timeBG);
			// The text starts a fixed 25 pixels in from the box's left edge, with its baseline 20
			// pixels from the top.
			g2d.drawString(s, (int) (this.getWidth()-boxWidth+25.0), topBottomMargin+12);
		}
	}
	
	@Override
	public void mouseDragged(MouseEvent e) {
		// The renderer gets the event in every mode, but the drag only moves anything and triggers
		// a repaint in template edit mode.
		renderer.setMouseEvent(e);
		if (document.isTemplateEditMode()){
			renderer.drag();
			this.validate();
			this.repaint();
		}
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		// The event is recorded so that later hit tests use the current pointer position;
		// repainting happens only in edit mode, so plain viewing does not repaint on every move.
		renderer.setMouseEvent(e);
		if (document.isTemplateEditMode()){
			this.validate();
			this.repaint();
		}

	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Only a single right-button click opens the context menu; a double click just logs a
		// message.
		if (e.getClickCount() == 1 && e.getButton() == MouseEvent.BUTTON3) doPopup(e);
		else if (e.getClickCount() == 2){
			System.out.println("Double click");
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// setDraggingHeader() decides whether the press landed on a track header; if it did, the
		// track under the pointer is recorded as the start track that mouseReleased compares
		// against.
		renderer.setMouseEvent(e);
		if (document.isTemplateEditMode()){
			renderer.setDraggingHeader();
			if (renderer.isDraggingHeader()) renderer.getCurrentTrackPosition(this.getMousePosition());		
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		// Works out the track under the drop point. The track definition is moved only when it
		// differs from the start track and is not -1 (outside every track); for example, dragging
		// the header of track 0 onto track 2 calls moveTrackDefinition(0, 2).
		renderer.setMouseEvent(e);
		if (renderer.isDraggingHeader()){
			renderer.getCurrentTrackPosition(this.getMousePosition());
			if (renderer.getCurrentTrackNumber() != renderer.getPreviousTrackNumber() && 
					renderer.getCurrentTrackNumber() != -1){
				document.getTemplate().moveTrackDefinition(
						renderer.getPreviousTrackNumber(), 
						renderer.getCurrentTrackNumber());
			}
		}
		// Drag state is cleared on every release, in any mode, so a later press starts fresh.
		renderer.setDraggingHeader(false);
		this.validate();
		this.repaint();
	}
	
	/**
	 * Both size methods report the renderer's size, so a surrounding scroll pane sizes itself to
	 * the rendered document instead of to the panel's layout.
	 */
	public Dimension getPreferredScrollableViewportSize(){
		return renderer.getPreferredSize();
	}
	
	@Override
	public Dimension getPreferredSize(){
		return renderer.getPreferredSize();
	}
	
	public void resetCursor(){
		renderer.resetCursor();
	}
	
	/**
	 * Builds a new menu on every right-click, adding sections in a fixed order: footer, title,
	 * logo, header field, fit to page, page setup, watermark, log-header column tools, the track
	 * renderer's own menu, borehole items, and finally the edit-mode toggle. Only Page Setup and
	 * the toggle appear every time.
	 */
	private void doPopup(MouseEvent e){
		JPopupMenu pm = new JPopupMenu();

		if (document.isTemplateEditMode()
				&& renderer.isPositionInFooter(e.getPoint())) {
			JMenuItem editFieldItem = new JMenuItem("Edit Footer Label");
			editFieldItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					TemplateFooter footer = document.getTemplate().getFooter();
					// Create a field from the footer label
					TemplateField fieldMatch = new TemplateField();
					fieldMatch.setFieldName("");
					fieldMatch.setValue(footer.getLabel());
					BoreholeDataset parentFolder = null;
					// The first dataset that contains the document's borehole becomes the parent
					// folder; if none contains it, null is passed to the editor.
					for (BoreholeDataset bds : SessionWorkspace
							.getBoreholeDatasets()) {
						if (bds.contains(document.getBorehole())) {
							parentFolder = bds;
							break;
						}
					}
					FieldEditorDialog fed = new FieldEditorDialog(document, fieldMatch, parent, parentFolder);
					if (fed.editMade()) {
						document.getTemplate().setModified(true);
						footer.setLabel(fieldMatch.getValue());
					}
				}

			});
			pm.add(editFieldItem);
			JMenuItem addDictionaryToFooterItem = new JMenuItem("Display Dictionaries");
			addDictionaryToFooterItem.setToolTipText("Add code loookup dictionaries as a legend in the footer");
			addDictionaryToFooterItem.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent arg0) {
					TemplateFooter footer = document.getTemplate().getFooter();	
					Set<String> dicNames = SessionWorkspace.getDictionaryManager().getAvailableDictionaryNames();
					CascadingListFilterDialog filter = new CascadingListFilterDialog(dicNames, "Select Dictionaries To Show", false);
					// When the filter is applied, the footer's dictionaries are replaced wholesale
					// by the selection. The template is marked modified even when the dialog is
					// not applied.
					if (filter.isApplied()){
						footer.removeAllDictionaries();
						for (String s: filter.getCascadingPreferences()){
							footer.addDictionary(s);
						}
					}			
					document.getTemplate().setModified(true);
				}			
			});
			pm.add(addDictionaryToFooterItem);
		}

		if (document.isTemplateEditMode()
				&& renderer.isPositionInTitle(e.getPoint())) {
			JMenuItem editTitleItem = new JMenuItem("Edit Title");
			editTitleItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					TemplateHeader header = document.getTemplate().getHeader();
					// The title string is edited through a temporary field in the same way as the
					// footer label, and is written back only if the editor reports a change.
					TemplateField temp = new TemplateField();
					temp.setValue(header.getTitleString());
					BoreholeDataset parentFolder = null;
					for (BoreholeDataset bds : SessionWorkspace.getBoreholeDatasets()) {
						if (bds.contains(document.getBorehole())) {
							parentFolder = bds;
							break;
						}
					}
					FieldEditorDialog fed = new FieldEditorDialog(document, temp, parent, parentFolder);
					if (fed.editMade()) {
						header.setTitleString(temp.getValue());
						document.getTemplate().setModified(true);
					}
				}

			});
			pm.add(editTitleItem);
		}
		
		// Logo items appear whenever the click is on the logo, whether or not template edit mode
		// is on.
		if (renderer.isPositionInLogo(e.getPoint())){

			JMenuItem importLogoFromFileItem = new JMenuItem("Choose Logo");
			importLogoFromFileItem.setToolTipText("Choose or change your company logo");
			importLogoFromFileItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					// Confirmation is asked only when a logo already exists, because replacing it
					// changes the logo for the whole workspace.
					if (ImageManager.hasCompanyLogo()){
						int answer = JOptionPane.showConfirmDialog(SessionWorkspace.getMainWindow(), "This operation will change your company logo within the "+SessionWorkspace.getApplicationName()+ " workspace." +
								" \nAre you sure you wish to continue?", "Change Logo?", JOptionPane.YES_NO_OPTION);
						if (answer != JOptionPane.YES_OPTION) return;	
					}
					JFileChooser chooser = new JFileChooser();
					FileNameExtensionFilter  filter = new FileNameExtensionFilter("Image files (*.png, *.gif, *.jpg)", "png", "gif", "jpg");
					chooser.setFileFilter(filter);
					chooser.setDialogTitle("Choose Company Logo");
					int returnVal = chooser.showSaveDialog(null);
					if(returnVal == JFileChooser.APPROVE_OPTION) {
						String fileName = chooser.getSelectedFile().getPath();
						// After the logo is stored in the workspace, the header is made visible
						// and refreshed so the new image is loaded and shown.
						ImageManager.updateCompanyLogo(fileName, SessionWorkspace.getWorkspacePath());
						document.getTemplate().getHeader().setLogoVisible(true);
						document.getTemplate().getHeader().refreshLogo();
						document.getTemplate().setModified(true);
					}
				}
			});
			pm.add(importLogoFromFileItem);
			final Template t = document.getTemplate();
			// The Show/Hide label reflects visibility at the moment the menu is built, while the
			// action flips whatever state it finds when clicked; the item is offered only when a
			// company logo exists.
			boolean companyLogoVisible = t.getHeader().isLogoVisible();
			String itemText = "Show Logo";
			if (companyLogoVisible) itemText = "Hide Logo";
			if (ImageManager.hasCompanyLogo()){
				JMenuItem deleteLogoItem = new JMenuItem(itemText);
				deleteLogoItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e){	
						t.getHeader().setLogoVisible(!t.getHeader().isLogoVisible());
						t.getHeader().refreshLogo();
						t.setModified(true);
					}
				});
				pm.add(deleteLogoItem);
			}
		}
		
		if (document.isTemplateEditMode()){
			// A negative index means the click is not on a header cell; otherwise the index is
			// captured by each field action below.
			int activeFieldIndex = renderer.getActiveFieldPosition(e.getPoint());
			if (activeFieldIndex >= 0){
				JMenuItem editFieldItem = new JMenuItem("Edit Field");
				editFieldItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e){
						TemplateField fieldMatch = document.getTemplate().getHeader().getFields().get(activeFieldIndex);
						boolean fieldIsNew = false;
						// A null entry marks an empty cell. A new field is created for it and
						// stored at that index only if the editor reports a change, so cancelling
						// leaves the cell empty.
						if (fieldMatch == null) {
							fieldIsNew = true;
							fieldMatch = new TemplateField();
						}
						BoreholeDataset parentFolder = null;
						for (BoreholeDataset bds : SessionWorkspace
								.getBoreholeDatasets()) {
							if (bds.contains(document.getBorehole())) {
								parentFolder = bds;
								break;
							}
						}
						FieldEditorDialog fed = new FieldEditorDialog(document, fieldMatch,parent, parentFolder);
						if (fed.editMade())
						{
							if (fieldIsNew) document.getTemplate().getHeader().getFields().set(activeFieldIndex, fieldMatch);
							document.getTemplate().setModified(true);
						}
					}
				});
				pm.add(editFieldItem);
				JMenu insertMenu = new JMenu("Insert");
				JMenuItem insertColLeftItem = new JMenuItem("Insert Column To Left");
				insertColLeftItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e){
						// Each insert is given the clicked cell's index, and the header works out
						// which row or column that is.
						document.getTemplate().getHeader().insertColumnLeft(activeFieldIndex);
						LogPanel.this.validate();
						LogPanel.this.repaint();
					}
					
				});
				insertMenu.add(insertColLeftItem);
				JMenuItem insertColRightItem = new JMenuItem("Insert Column To Right");
				insertColRightItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e){
						document.getTemplate().getHeader().insertColumnRight(activeFieldIndex);
						LogPanel.this.validate();
						LogPanel.this.repaint();
					}
				});
				insertMenu.add(insertColRightItem);
				JMenuItem insertRowAboveItem = new JMenuItem("Insert Row Above");
				insertRowAboveItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e){
						document.getTemplate().getHeader().insertRowAbove(activeFieldIndex);
						LogPanel.this.validate();
						LogPanel.this.repaint();
					}
				});
				insertMenu.add(insertRowAboveItem);
				JMenuItem insertRowBelowItem = new JMenuItem("Insert Row Below");
				insertRowBelowItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e){
						document.getTemplate().getHeader().insertRowBelow(activeFieldIndex);
						LogPanel.this.validate();
						LogPanel.this.repaint();
					}
				});
				insertMenu.add(insertRowBelowItem);
				pm.add(insertMenu);
				
				JMenu deleteMenu = new JMenu("Delete");
				final TemplateHeader header = document.getTemplate().getHeader();
				// Row and column deletion are offered only when more than one row or column
				// exists, so the header can never be emptied. The cell index is turned into a row
				// or column index at the moment of clicking.
				if (header.getNumRows() > 1){
					JMenuItem deleteRowItem = new JMenuItem("Delete Row");
					deleteRowItem.addActionListener(new ActionListener(){
						
						public void actionPerformed(ActionEvent e){
							header.deleteRow(header.getRowIndex(activeFieldIndex));
							LogPanel.this.validate();
							LogPanel.this.repaint();
						}
					});			
					deleteMenu.add(deleteRowItem);
				}
				
				if (header.getNumColumns() > 1){
					JMenuItem deleteColumnItem = new JMenuItem("Delete Column");
					deleteColumnItem.addActionListener(new ActionListener(){
						public void actionPerformed(ActionEvent e){
							header.deleteColumn(header.getColumnIndex(activeFieldIndex));
							LogPanel.this.validate();
							LogPanel.this.repaint();
						}
	
					});
					deleteMenu.add(deleteColumnItem);
				}
				pm.add(deleteMenu);				
			}
			
		}
		
		// Fit To Page is offered only for paginated templates.
		if (document.isTemplateEditMode() && document.getTemplate().isPaginated()){
			JMenuItem fitPageItem = new JMenuItem("Fit To Page");
			fitPageItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					document.fitToPage();
					LogPanel.this.validate();
					LogPanel.this.repaint();
				}
			});
			pm.add(fitPageItem);
		}
		
		JMenuItem settingsItem = new JMenuItem("Page Setup");
		settingsItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("settings.gif")));
		settingsItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// Panel is validated and repainted once the settings dialog call returns, so any
				// page settings that changed are shown.
				new LogTemplateSettingsDialog(document);
				LogPanel.this.validate();
				LogPanel.this.repaint();
			}
		});
		pm.add(settingsItem);
		
		if (document.isTemplateEditMode()){
			// Watermark
			JMenuItem watermarkItem = new JMenuItem("Watermark");
			watermarkItem.setToolTipText("Set a page watermark");
			watermarkItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					String s = JOptionPane.showInputDialog(
							SessionWorkspace.getMainWindow(),
							"Enter watermark text",
							"Watermark",
							JOptionPane.QUESTION_MESSAGE);
					// A null result means the user cancelled; an empty string is accepted and
					// stored as the watermark text.
					if (s == null) return;
					document.getTemplate().setWatermarkText(s);
					document.getTemplate().setModified(true);
				}
			});
			pm.add(watermarkItem);
		}

		
		// The column tools below are offered only when the mouse is over the log header.
		if (document.isTemplateEditMode() && renderer.isMouseInLogHeader()){
			JMenuItem resetItem = new JMenuItem("Reset All Column Widths");
			resetItem.setToolTipText("Evenly reset all column widths");
			resetItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					int opt = JOptionPane.showConfirmDialog(SessionWorkspace.getMainWindow(), "Reset all column widths?", "Reset", JOptionPane.OK_CANCEL_OPTION);
					if (opt == JOptionPane.OK_OPTION){
						document.getTemplate().resetTrackSizes();
					}
				}
			});
			pm.add(resetItem);	
			
			JMenuItem specifyTrackSizeItem = new JMenuItem("Set Column To a Specified Width");
			specifyTrackSizeItem.setToolTipText("Enter the % for the chosen column");
			specifyTrackSizeItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					// Widths are percentages. The partner column is the right-hand neighbour, or
					// the left-hand one for the last column. The maximum is own width plus partner
					// width minus 5, so the partner keeps at least 5%: with widths 30 and 20, the
					// maximum is 45.0.
					int trackNumber = renderer.whichTrackBoxIsMouseIn();
					if (trackNumber < 0 || document.getTemplate().getTrackDefinitions().size() < 2) return;
					int otherTrackNumber;
					String side = "right";
					if (trackNumber < (document.getTemplate().getTrackDefinitions().size()-1)) {
						otherTrackNumber = (trackNumber+1);
					} 
					else {
						otherTrackNumber = (trackNumber-1);
						side = "left";
					}
					double maxInputValue = document.getTemplate().getTrackDefinitions().get(otherTrackNumber).getWidth().getValue() - 5 + document.getTemplate().getTrackDefinitions().get(trackNumber).getWidth().getValue();
					//format to 1 d.p.
					maxInputValue = Double.parseDouble(String.format(Locale.ROOT, "%.1f%n", maxInputValue));
					String message = "New column width (%) \n(note, this will also alter the width of the column to the "+side+")" +
							"\n Acceptable values are between 5.0 and "+String.format("%.1f%n", maxInputValue);
					double newTrackWidth = -1;
					if (trackNumber > -1) {
						String opt = JOptionPane.showInputDialog(
								SessionWorkspace.getMainWindow(), 
								message,
								"Set Column Width",
								JOptionPane.QUESTION_MESSAGE);
						if (opt != null) {
							// Input that is not a number becomes -1 and is then clamped up to 5,
							// so any answer that is not a cancel leads to a resize.
							try {
								newTrackWidth = Double.parseDouble(opt);
							}
							catch (Exception ex) {
								newTrackWidth = -1;								
							}
							
							//ensure that all input values are within relevant boundary
							if (newTrackWidth > maxInputValue) newTrackWidth = maxInputValue;
							else if (newTrackWidth < 5) newTrackWidth  = 5.0;
							TrackDefinition td = document.getTemplate().getTrackDefinitions().get(trackNumber);	
							// The partner absorbs the difference so the two widths keep the same
							// sum. With own 30, partner 20 and an entry of 40: diff is 10, the
							// partner becomes max(10, 5) = 10, and own becomes 30 + (20 − 10) =
							// 40. An entry of 10 gives diff −20, partner 40 and own 10.
							double diff = newTrackWidth - td.getWidth().getValue();
							double otherTrackWidth = document.getTemplate().getTrackDefinitions().get(otherTrackNumber).getWidth().getValue();
							double calcTrackWidth = 0;
							//if wider, take the difference from the other column, keeping it at least 5
							if (diff > 0) {
								calcTrackWidth = Math.max((otherTrackWidth - diff), 5);							
							}
							//if narrower, give the difference to the other column
							else {
								calcTrackWidth = Math.max((otherTrackWidth - diff), -95);								
							}
											
							// Own width must be set first because it reads the partner's old
							// width, which the next line overwrites.
							td.getWidth().setValue((td.getWidth().getValue() + (document.getTemplate().getTrackDefinitions().get(otherTrackNumber).getWidth().getValue() - calcTrackWidth)));
							document.getTemplate().getTrackDefinitions().get(otherTrackNumber).getWidth().setValue(calcTrackWidth);

							document.getTemplate().setModified(true);
						}
					}
				}
			});
			pm.add(specifyTrackSizeItem);	
						
			JMenuItem insertLItem = new JMenuItem("Insert Column on Left");
			insertLItem.setToolTipText("Insert column to left of this column, cutting current column in half");
			insertLItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					insertNewTrack(true);
				}
			});
			pm.add(insertLItem);
			
			JMenuItem insertRItem = new JMenuItem("Insert Column on Right");
			insertRItem.setToolTipText("Insert new column to right of this column, cutting current column in half");
			insertRItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					insertNewTrack(false);
				}
			});
			pm.add(insertRItem);
			// The delete item is offered only when more than one track exists.
			if (document.getTemplate().getTrackCount()>1) {
				//dont allow last track to be deleted
				JMenuItem deleteItem = new JMenuItem("Delete Column");
				deleteItem.setToolTipText("Deletes this column from the template");
				deleteItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e){
						int opt = JOptionPane.showConfirmDialog(SessionWorkspace.getMainWindow(), "Delete this column?", "Delete Column", JOptionPane.OK_CANCEL_OPTION);
						 if (opt == JOptionPane.OK_OPTION){
							int trackNumber = renderer.whichTrackBoxIsMouseIn();
							// The deleted width goes to the neighbours so the total is preserved.
							// A middle track's width is split in half: deleting 20 between 30 and
							// 50 gives 40 and 60. A last track's width all goes to its left
							// neighbour, and a first track's all goes to its right neighbour.
							double trackWidth = document.getTemplate().getTrackDefinitions().get(trackNumber).getWidth().getValue();
							//Middle column, add width to the one next to and before in tracks
							if (trackNumber>0 && trackNumber < (document.getTemplate().getTrackDefinitions().size()-1)) {
								document.getTemplate().getTrackDefinitions().get(trackNumber-1).getWidth().setValue(document.getTemplate().getTrackDefinitions().get(trackNumber-1).getWidth().getValue() + (trackWidth/2));
								document.getTemplate().getTrackDefinitions().get(trackNumber+1).getWidth().setValue(document.getTemplate().getTrackDefinitions().get(trackNumber+1).getWidth().getValue() + (trackWidth/2));
							}
							//end column, add width to one before it 
							else if (trackNumber>0) {
								document.getTemplate().getTrackDefinitions().get(trackNumber-1).getWidth().setValue(document.getTemplate().getTrackDefinitions().get(trackNumber-1).getWidth().getValue() + (trackWidth));
							}
							//first column, add width to one after
							else if (trackNumber<(document.getTemplate().getTrackDefinitions().size() -1)) {
								document.getTemplate().getTrackDefinitions().get(trackNumber+1).getWidth().setValue(document.getTemplate().getTrackDefinitions().get(trackNumber+1).getWidth().getValue() + (trackWidth));
							}
							//remove the trackDefinition
							document.getTemplate().getTrackDefinitions().remove(trackNumber);	
							document.getTemplate().setModified(true);
						 }
					}
				});
				pm.add(deleteItem);
			}
		}
		
		if (renderer.isMouseInLog() || renderer.isMouseInLogHeader()){
			TrackDefinition td = renderer.getTrackByPosition(e.getPoint());
			// Starts with a default renderer and swaps in the one the renderer already holds for
			// this track, or a new instance created from the implementation name. If that lookup
			// throws, the error is printed and the default's menu is used.
			TrackRenderer tr = new DefaultTrackRenderer();
			if (td.getRendererDefinition() != null){
				try {
					// Retrieve existing or create a new one
					tr = renderer.getRenderer(td);
					if (tr == null) tr = LayoutConfig.createRendererInstance(td.getRendererDefinition().getImplementation());
				} catch (Exception ee) {
					System.err.println("Couldn't find track renderer "+td.getRendererDefinition().getImplementation());
					
				}
			}
			Borehole bh = document.getBorehole();
			BoreholeDataset bds = BoreholeUtilities.getParentDataset(bh, SessionWorkspace.getBoreholeDatasets());
			// The track renderer builds its own submenu from the track, template, edit mode and
			// borehole context; a null result adds nothing.
			JMenu contextMenu = tr.getContextMenu(td, document.getTemplate(), e, document.isTemplateEditMode(), parent, bh, bds);
			
			if (contextMenu != null) pm.add(contextMenu);
		}
	
		if (document.getBorehole() != null){		
			final Borehole bh = document.getBorehole();
			JMenuItem editCollarItem = new JMenuItem("Edit Borehole");
			editCollarItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					new BoreholeDialog(bh);
				}
			});
			pm.add(editCollarItem);
			
			JMenuItem scanItem = new JMenuItem("View Scan");
			scanItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The scan address is the session's scans URL with the borehole's uid appended
					// directly.
					String url = SessionWorkspace.getScansUrl() + bh.getGeoObjectIdentifier().getUid();
					BareBonesBrowserLauncher.openURL(url);
				}
			});
			pm.add(scanItem);
		}

		// Switch in and out of template edit mode
		String editLabel = "Edit Template";	
		// The label and icon show the current mode, and the owner window does the actual switch.
		if (document.isTemplateEditMode()) editLabel = "Stop Editing Template";
		JMenuItem editModeItem = new JMenuItem(editLabel);
		if (document.isTemplateEditMode()) editModeItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("designactive.gif")));
		else editModeItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("design.gif")));
		editModeItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				parent.toggleTemplateEditMode();
			}
		});
		pm.add(editModeItem);
		
		// The menu opens at the click point, in this panel's coordinates.
		pm.show(this, e.getX(), e.getY());
	}
	
	
	private void insertNewTrack_OBSOLETE(boolean left){
		// Find the renderer name in the template
		if (LayoutConfig.getRendererDefinitions() == null || LayoutConfig.getRendererDefinitions().size() < 1) return;
		String[] rendererNames = new String[LayoutConfig.getRendererDefinitions().size()];
		for (int i = 0; i < LayoutConfig.getRendererDefinitions().size(); i++) 
			rendererNames[i] = LayoutConfig.getRendererDefinitions().get(i).getName();
		String rendererName = (String)JOptionPane.showInputDialog(
				parent,
				"Choose a column type",
				"Available Column Types",
				JOptionPane.QUESTION_MESSAGE,
				null,
				rendererNames,
				null);
		if (rendererName == null) return;
		String fieldName = "left";
		RendererDefinition renDef = LayoutConfig.getRendererDefinition(rendererName);
		String logLabel = "1";
		Borehole bh = document.getBorehole();
		BoreholeDataset parentFolder = null;
		for (BoreholeDataset bds : SessionWorkspace.getBoreholeDatasets()) {
			if (bds.contains(document.getBorehole())) {
				parentFolder = bds;
				break;
			}
		}
		if (bh != null && ! renDef.isInSitu() && ! renDef.isSample() && bh.getNumLogs() > 1) { 
			logLabel = JOptionPane.showInputDialog(
					parent, 
					"Label of the log containing the data for this column",
					"Specify Log",
					JOptionPane.QUESTION_MESSAGE).toUpperCase();
		}
		if (renDef != null && rendererName != null && renDef.isMeasurementRequired()){
			System.out.println("Renderer is in-situ? " +renDef.isInSitu() + ", renderer is sample "+renDef.isSample());
			String testGroupPromptLabel = "Select or enter a field name";
			List<String> fieldNames = null;
			if (document.getBorehole() != null){
				if (renDef.isInSitu()){
					// In situ test group field
					fieldNames = new ArrayList<String>();
					if (BoreholeUtilities.getInSituGroups(document.getBorehole()) != null){
						fieldNames.addAll(BoreholeUtilities.getInSituGroups(document.getBorehole()));
						testGroupPromptLabel = "Select an in-situ test group";
					}
				}
				else if (renDef.isSample()) {
					// Sample test group field
					fieldNames = new ArrayList<String>();
					if (BoreholeUtilities.getSampleGroups(document.getBorehole()) != null){
						fieldNames.addAll(BoreholeUtilities.getSampleGroups(document.getBorehole()));
						testGroupPromptLabel = "Select a sample test group";
					}
				}
				else {// Find field list in the borehole
					if (BoreholeUtilities.getFlexiParameters(document.getBorehole(), true) != null) {
						fieldNames = BoreholeUtilities.getFlexiParameters(document.getBorehole(), true);
					}
				}
			
				// Choose field name from list
				if (fieldNames.size() <= 0){
					JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "The borehole does not contain any test\nresult fields to pick from.", "No Data Fields", JOptionPane.WARNING_MESSAGE);
					return;
				}
				
				JComboBox fieldsCombo = new JComboBox<Object>(fieldNames.toArray());
				fieldsCombo.setEditable(true); // This allows new field names to be added
				JOptionPane.showMessageDialog(
						parent, 
						fieldsCombo, 
						testGroupPromptLabel,
						JOptionPane.QUESTION_MESSAGE);
				fieldName = ((String)fieldsCombo.getSelectedItem()).toUpperCase();
			}
			else fieldName = 
				JOptionPane.showInputDialog(
						parent, 
						"Measurements field name",
						"Measurements Field Name",
						JOptionPane.QUESTION_MESSAGE).toUpperCase();
		}
		if (fieldName == null) return;
		String inSituResultsName = null;
		String sampleResultsName = null;
		Map<String, String> multiFieldMap = new HashMap<String, String>();
		if (renDef.isInSitu()){
			Set<String> availableResultFields = BoreholeUtilities.getInSituResultFieldsByGroup(document.getBorehole(), fieldName);
			JComboBox resultsCombo = new JComboBox<Object>(availableResultFields.toArray());
			resultsCombo.setEditable(true); // This allows new field names to be added
			JOptionPane.showMessageDialog(
					parent, 
					resultsCombo, 
					"Select or enter a test result field",
					JOptionPane.QUESTION_MESSAGE);
			inSituResultsName = ((String)resultsCombo.getSelectedItem()).toUpperCase();
			
			// Find additional info for multi field definitions
			if (renDef.hasMultiFields()){
				for (String s: renDef.getMultiFields()){
					JComboBox extraFieldCombo = new JComboBox<Object>(availableResultFields.toArray());
					extraFieldCombo.setEditable(true); // This allows new field names to be added
					JOptionPane.showMessageDialog(
							parent, 
							extraFieldCombo, 
							"Select field for "+s,
							JOptionPane.QUESTION_MESSAGE);
					multiFieldMap.put(s, ((String)extraFieldCombo.getSelectedItem()).toUpperCase());
				}
			}
		}
		else if (renDef.isSample()){
			Set<String> availableResultFields = BoreholeUtilities.getSampleResultFieldsByGroup(document.getBorehole(), fieldName);
			JComboBox resultsCombo = new JComboBox<Object>(availableResultFields.toArray());
			resultsCombo.setEditable(true); // This allows new field names to be added
			JOptionPane.showMessageDialog(
					parent, 
					resultsCombo, 
					"Select or enter a sample test result field",
					JOptionPane.QUESTION_MESSAGE);
			sampleResultsName = ((String)resultsCombo.getSelectedItem()).toUpperCase();
		}
				
		int trackNumber = renderer.whichTrackBoxIsMouseIn();
		TrackDefinition originalTD = null;
		if (trackNumber>-1){
			// Create the track definition
			originalTD = document.getTemplate().getTrackDefinitions().get(trackNumber);
			double newWidth = originalTD.getWidth().getValue()  / 2;
			originalTD.getWidth().setValue(newWidth);
			TrackDefinition td = new TrackDefinition();
			TrackDefinitionObject tdo = new TrackDefinitionObject();
			td.setWidth(originalTD.getWidth().toString());
			TrackRendererDefinition trd1 = new TrackRendererDefinition();
			trd1.setImplementation(rendererName);
			td.setRendererDefinition(trd1);
			tdo.setFieldMapping(fieldName);
			tdo.setLogLabel(logLabel);
			if (renDef.isInSitu() && inSituResultsName != null){
				tdo.setFolderMapping("INSITU");
				tdo.setFieldMapping(inSituResultsName);
				tdo.setGroupMapping(fieldName);
			}
			else if (renDef.isSample() && sampleResultsName != null){
				tdo.setFolderMapping("SAMPLE");
				tdo.setFieldMapping(sampleResultsName);
				tdo.setGroupMapping(fieldName);
			}
			
			// Add default aux attributes
			else if (rendererName.equalsIgnoreCase("Depth Scale")){
				AuxiliaryAttribute unitAttr = new AuxiliaryAttribute("units", "metres");
				unitAttr.deduceDataTypeFromValue();
				tdo.getAuxiliaryAttributes().setAuxiliaryAttribute(unitAttr);
				AuxiliaryAttribute majAttr = new AuxiliaryAttribute("majordivision", "1.0");
				majAttr.deduceDataTypeFromValue();
				tdo.getAuxiliaryAttributes().setAuxiliaryAttribute(majAttr);
				AuxiliaryAttribute visibleAttr = new AuxiliaryAttribute("visible", "true");
				visibleAttr.deduceDataTypeFromValue();
				tdo.getAuxiliaryAttributes().setAuxiliaryAttribute(visibleAttr);
			}
			
			// Add additional multi field definitions
			if (multiFieldMap.size() > 0){
				for (String key: multiFieldMap.keySet()) tdo.addMultiFieldMapping(key, multiFieldMap.get(key));
			}
			
			td.addTrackDefinitionObject(tdo);
			
			if (left) document.getTemplate().insertNewTrackDefinition(td, trackNumber);
			else document.getTemplate().insertNewTrackDefinition(td, trackNumber+1);
		}
	}
	
	
	/**
	 * Runs every dialog before changing anything: a column type is picked, the borehole's parent
	 * dataset must exist, and then either a specialised settings dialog returns a ready track
	 * definition or the tabular mapping dialog supplies table, field and label names. Only after
	 * that is the clicked track halved and the new track inserted beside it with the same half
	 * width; for example, a 40% track becomes two 20% tracks.
	 */
	private void insertNewTrack(boolean left){
		// Find the renderer name in the template
		if (LayoutConfig.getRendererDefinitions() == null || LayoutConfig.getRendererDefinitions().size() < 1) 
			return;
		
		String[] rendererNames = new String[LayoutConfig.getRendererDefinitions().size()];
		for (int i = 0; i < LayoutConfig.getRendererDefinitions().size(); i++) 
			rendererNames[i] = LayoutConfig.getRendererDefinitions().get(i).getName();
		
		// The sort affects only the order shown in the chooser, because the chosen entry is later
		// matched by name.
		Arrays.sort(rendererNames);
		// Choose a renderer
		String rendererName = (String)JOptionPane.showInputDialog(
				parent,
				"Choose a column type",
				"Available Column Types",
				JOptionPane.QUESTION_MESSAGE,
				null,
				rendererNames,
				null);
		
		if (rendererName == null) 
			return;

		LayoutConfig.getRendererDefinition(rendererName);

		Borehole bh = document.getBorehole();
		BoreholeDataset parentFolder = null;
		for (BoreholeDataset bds : SessionWorkspace.getBoreholeDatasets()) {
			if (bds.contains(bh)) {
				parentFolder = bds;
				break;
			}
		}
		// Without a dataset containing the borehole, no mapping or settings dialog can be built,
		// so the insert stops here.
		if (parentFolder == null) {
			JOptionPane.showMessageDialog(parent, "The parent dataset for the borehole is missing.", "Dataset Missing", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// These defaults stay unchanged for Depth Scale, which skips every mapping dialog.
		String fieldName = "left";
		String tableName = "";
		String labelName = "";
		boolean applyMapping = true;
		TrackDefinition preconfiguredTrackDefinition = null;
		// Renderer names are compared case-insensitively. These three types configure their whole
		// track in their own dialogs, so the generic mapping below is turned off.
		if (rendererName.equalsIgnoreCase("Samples")) {
			DefaultSampleTrackRendererSettingsDialog sampleDialog =
				new DefaultSampleTrackRendererSettingsDialog(null, document.getTemplate(),this, document.getBorehole(),parentFolder,null);
			applyMapping = false;
			preconfiguredTrackDefinition = sampleDialog.getTrackDefinition();
		} else if (rendererName.equalsIgnoreCase("Borehole Installation")) {
			DefaultInstallationTrackRendererSettingsDialog dialog =
				new DefaultInstallationTrackRendererSettingsDialog(null, document.getTemplate(),this, document.getBorehole(),parentFolder );
			applyMapping = false;
			preconfiguredTrackDefinition = dialog.getTrackDefinition();
		} else if (rendererName.equalsIgnoreCase("Water Strikes")) {
			DefaultWaterStrikeTrackRendererSettingsDialog dialog =
				new DefaultWaterStrikeTrackRendererSettingsDialog(null, document.getTemplate(),this, document.getBorehole(),parentFolder);
			applyMapping = false;
			preconfiguredTrackDefinition = dialog.getTrackDefinition();
		} else if (!rendererName.equalsIgnoreCase("Depth Scale")) {
			TabularFieldMappingInputDialog mappingDialog = TabularFieldMappingInputDialog.newInstance(parentFolder,null);
			mappingDialog.setVisible(true);
			// Cancelling the mapping dialog returns before the template has been touched.
			if (mappingDialog.cancelled()) return;
			FieldMappingInputPanel inputs = mappingDialog.getInputsPanel();
			tableName = inputs.getTableMapping();
			fieldName = inputs.getFieldMapping();
			labelName = inputs.getLabelMapping();
		}
		
		// If the mouse is not over any track box (-1), nothing is inserted, even after the dialogs
		// have been answered.
		int trackNumber = renderer.whichTrackBoxIsMouseIn();
		TrackDefinition originalTD = null;
		if (trackNumber>-1){
			// Create the track definition
			originalTD = document.getTemplate().getTrackDefinitions().get(trackNumber);
			double newWidth = originalTD.getWidth().getValue()  / 2;
			originalTD.getWidth().setValue(newWidth);
			TrackDefinition td = null;
			if (applyMapping) {
				td = new TrackDefinition();
				TrackDefinitionObject tdo = new TrackDefinitionObject();
				// The new track copies the already-halved width of the clicked track, so the two
				// together fill the original space.
				td.setWidth(originalTD.getWidth().toString());
				TrackRendererDefinition trd1 = new TrackRendererDefinition();
				trd1.setImplementation(rendererName);
				td.setRendererDefinition(trd1);
				tdo.setFolderMapping(tableName);
				tdo.setFieldMapping(fieldName);
				tdo.setLabel(labelName);
				// Add default aux attributes
				if (rendererName.equalsIgnoreCase("Depth Scale")) {
					AuxiliaryAttribute unitAttr = new AuxiliaryAttribute("units", "metres");
					unitAttr.deduceDataTypeFromValue();
					tdo.getAuxiliaryAttributes().setAuxiliaryAttribute(unitAttr);
					AuxiliaryAttribute majAttr = new AuxiliaryAttribute("majordivision", "1.0");
					majAttr.deduceDataTypeFromValue();
					tdo.getAuxiliaryAttributes().setAuxiliaryAttribute(majAttr);
					AuxiliaryAttribute visibleAttr = new AuxiliaryAttribute("visible", "true");
					visibleAttr.deduceDataTypeFromValue();
					tdo.getAuxiliaryAttributes().setAuxiliaryAttribute(visibleAttr);
				}	
				td.addTrackDefinitionObject(tdo);
			} // In this case the trackDefinition has already been preconfigured / mapped
			else {
				// The preconfigured definition is still given the halved width so it fits the
				// space taken from the clicked track.
				td = preconfiguredTrackDefinition;
				td.setWidth(originalTD.getWidth().toString());
			}
			// Left inserts at the clicked index, pushing the clicked track one place right; right
			// inserts just after it.
			if (left)
				document.getTemplate().insertNewTrackDefinition(
					td, trackNumber);
			else
				document.getTemplate().insertNewTrackDefinition(
					td, trackNumber + 1);
		}
	}



	/**
	 * Project-level templates are saved with the project, so this method only explains that and
	 * writes nothing.
	 */
	protected void saveTemplate() {
		if (document.getTemplate().isProjectTemplate()) {
			JOptionPane.showMessageDialog(parent, 
					"This is a project-level template. \n\nSave the project to save any edits to this template.",
					"Template Not Saved",
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}
	
		// Other templates are written to the workspace folder as the template name plus
		// ".template.goml", replacing any file of that name.
		File fileName = new File(SessionWorkspace.getWorkspacePath(), document.getTemplate().getName()+".template.goml");
		// The writer is used as open, write, then close with the target path. The modified flag is
		// cleared before close.
		GOWriter.open(14);
		GOWriter.write(document.getTemplate());
		document.getTemplate().setModified(false);
		GOWriter.close(fileName.getAbsolutePath());
		System.out.println("Template saved to:" +fileName.getAbsolutePath());
		JOptionPane.showMessageDialog(parent, "The template was saved.", "Template Saved", JOptionPane.INFORMATION_MESSAGE);
	}



	@Override
	public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException {
		System.out.println("Printing page "+(pageIndex+1)+" of a "+renderer.getNumPages()+" page document");
		// pageIndex starts at zero, so with a 3-page document indexes 0 to 2 print and index 3
		// returns NO_SUCH_PAGE, which tells the print system to stop.
		if (pageIndex +1 > renderer.getNumPages()) return Printable. NO_SUCH_PAGE;
		Graphics2D g2d = (Graphics2D) g;
        renderer.setGraphicsContext(g2d);
        renderer.printPage(pageIndex);       
		return Printable.PAGE_EXISTS;
	}


	@Override
	public void updateClockWatcher(TimeKeeper tk) {
		// The reference is stored even when it is null, which stops the badge from showing; a
		// repaint is forced only when a TimeKeeper is given.
		this.tk = tk;
		if (tk != null){
			System.out.println("Section Window responding to clock update");
			this.validate();
			this.repaint();
		}
	}

	/**
	 * PDF renderer
	 * @param pdfDoc the document the pages are added to
	 */

	public void renderPDF(PDFDocument pdfDoc) {	
		// Create a page format
		Paper p = new Paper();
		// Used only when the template has no page size; otherwise the template's size is used,
		// with width and height swapped for landscape.
		double w = 595.4399999999999, h = 841.68;// Set dims to A4
		PageSize pageSize = document.getTemplate().getPageSize();
		if (pageSize != null) {
			w = pageSize.getWidthPixels();
			h = pageSize.getHeightPixels();
			if (!document.getTemplate().isPortrait()) {
				// Swap round for landscape format
				h = pageSize.getWidthPixels();
				w = pageSize.getHeightPixels();
			}
		}
		p.setSize(w, h);
		// The imageable area covers the whole paper, so the renderer gets the full page with no
		// margins.
		p.setImageableArea(0, 0, w, h);
		PageFormat pf = new PageFormat();
		pf.setPaper(p);
		
		// Each page gets its own PDF graphics context with the template's font. A named font is
		// created plain with its size cut to a whole number (9.5 becomes 9), while the derived
		// default keeps the fractional size.
		for (int i = 0; i < renderer.getNumPages(); i++) { // Create a page from the renderer
			PDFPage newPage = pdfDoc.createPage(pf);
			Graphics2D g2d = newPage.createGraphics();
			float fSize = document.getTemplate().getFontPointSize();
			Font f = g2d.getFont().deriveFont(fSize);
			if (document.getTemplate().getFontName() != null) {
				f = new Font(document.getTemplate().getFontName(), Font.PLAIN, (int) fSize);
			}
			g2d.setFont(f);
			renderer.setGraphicsContext(g2d);
			// Draws page i on its own into this page's graphics, using the context set on the line
			// before.
			renderer.renderPageInIsolation(i);
			pdfDoc.addPage(newPage);
		}
	}


	/**
	 * Zoom state is kept in the renderer; these methods only pass calls through to it.
	 */
	public void zoomIn() {
		renderer.zoomIn();
	}
	
	
	public void zoomOut() {
		renderer.zoomOut();
	}
	
	
	public boolean isZoomed() {
		return renderer.isZoomed();
	}

	
	public void resetZoom() {
		renderer.resetZoom();
	}
	
	
	/**
	 * Reads the same document flag that every edit-mode check in this panel uses.
	 */
	public boolean isTemplateEditMode() {
		return document.isTemplateEditMode();
	}
}
