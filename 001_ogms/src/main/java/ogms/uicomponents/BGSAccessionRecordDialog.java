/*
 * Shows one accession record, with a read-only text summary on the left and, on the right, every
 * file found under that record's folder in the accessions root. The constructor gathers the files
 * with addFiles before buildUI fills the list, and the list, its popup menu and the buttons all
 * act on those paths. Downloading copies the files on a worker thread into a sub-folder named
 * after the accession id. Opening a file dispatches on its extension: images, LAS and AGS data are
 * loaded into the session workspace, and anything else goes to the system browser. Long-running
 * loads run off the event thread and post their completion messages back onto it with invokeLater.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import ogms.api.image.GenericImage;
import ogms.api.reference.Dictionary;
import ogms.api.reference.DictionaryEntry;
import ogms.context.SessionWorkspace;
import ogms.io.loaders.LasFileProcessor;
import ogms.utilities.BareBonesBrowserLauncher;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.io.ags.AGSFileLoader;
import uk.ac.draviren.squirrel.api.io.ags.AGSUtilities;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.ExternalProject;
import uk.ac.draviren.squirrel.api.metadata.references.BGSAccession;

public class BGSAccessionRecordDialog extends GenericDialog
{
	private BGSAccession acc = null;
	/**
	 * Filled once in the constructor and only read afterwards, by buildUI and by the download
	 * thread.
	 */
	private List<File> linkedFiles = null;

	public BGSAccessionRecordDialog(final BGSAccession acc)
	{
		this.acc = acc;

		this.setIconImage(ResourceLoader.getInstance().getImage(SessionWorkspace.getApplicationIcon()));
		this.setTitle("Accession #"+acc.getAccessionID()+"   "+acc.getTitle());

		//Create path to possible data
		String possDataPath = SessionWorkspace.getBGSAccessionsURL()+acc.getId()+File.separator;
		// The folder is the accessions root plus the record id and a separator. If this is not a
		// directory, including when it does not exist, the path itself becomes the only list
		// entry.
		File f = new File(possDataPath);

		linkedFiles = new LinkedList<File>();
		// Must run before buildUI, which copies these paths into the list model.
		addFiles(linkedFiles,f);

		this.buildUI();

		this.setBounds(0,0,800,500);
		this.setVisible(true);
	}

	private void buildUI()
	{
		this.setLayout(new BorderLayout());

		JPanel mainPanel = new JPanel(new GridLayout(1,2));

		JPanel pnl = new JPanel(new BorderLayout());

		final JTextArea jta = new JTextArea();
		jta.setFont(new Font("Courier",Font.PLAIN,13));
		jta.setBackground(Color.white);
		jta.setForeground(Color.black);
		jta.setLineWrap(true);
		jta.setWrapStyleWord(true);

		jta.setEditable(false);
		pnl.add(new JScrollPane(jta),BorderLayout.CENTER);
		mainPanel.add(pnl);

		final DefaultListModel<String> listModel = new DefaultListModel<String>();
		final JList<String> fileList = new JList<String>(listModel);

		final JPopupMenu listPop = new JPopupMenu();

		JMenuItem copyItem = new JMenuItem("Copy Path");
		copyItem.addActionListener(new ActionListener(){
				@Override
					public void actionPerformed(final ActionEvent e)
				{
					BGSAccessionRecordDialog.this.copy(fileList.getSelectedValue());
				}
			});
		listPop.add(copyItem);

		JMenuItem openItem = new JMenuItem("Open File");
		openItem.addActionListener(new ActionListener(){
				@Override
					public void actionPerformed(final ActionEvent e)
				{
					BGSAccessionRecordDialog.this.open(fileList.getSelectedValue());
				}
			});
		listPop.add(openItem);

		fileList.addMouseListener(new MouseAdapter(){
				@Override
					public void mouseClicked(final MouseEvent e)
				{
					// Selects the row under the pointer first, so that the popup items and the
					// double-click act on the clicked row rather than on an earlier selection.
					fileList.setSelectedIndex(fileList.locationToIndex(e.getPoint()));

					if(e.getClickCount()==1)
					{
						listPop.show(fileList,e.getX(),e.getY());
					}
					else if(e.getClickCount()==2)
					{
						// Double-click detected
						BGSAccessionRecordDialog.this.open(fileList.getSelectedValue());
					}
				}
			});

		//populate list...
		if(linkedFiles != null && linkedFiles.size()>0)
		{
			for (final File eachF : linkedFiles)
			{
				listModel.addElement(eachF.getAbsolutePath());
			}
		}
		fileList.setBorder(BorderFactory.createLoweredBevelBorder());
		mainPanel.add(new JScrollPane(fileList));

		this.add(mainPanel,BorderLayout.CENTER);

		String nl = System.getProperty("line.separator");
		jta.append("IMPORTANT! - DAD records may relate to multiple map locations, please consider any "
			+"linked data carefully as it may not relate geographically to the map position in "
				+SessionWorkspace.getApplicationName()+"."+nl+nl);

		jta.append("Digital Accession Database (DAD) Record #"+acc.getAccessionID()+nl+nl);
		jta.append("Position: ["+acc.getX()+","+acc.getY()+"]"+nl);
		jta.append("Item Index: "+acc.getId()+nl);
		jta.append("Title: "+acc.getTitle()+nl);
		jta.append("Description: "+acc.getDescription()+nl);

		// The confidentiality code is looked up in the confidentiality dictionary. When found, it
		// is extended with the entry value and any DESCRIPTION attribute, so code C with value
		// Restricted and description D reads "C, Restricted (D)". A code that is not in the
		// dictionary is shown alone.
		DictionaryEntry confidentiality = null;
		if(acc.getConfidentiality()!=null)
		{
			confidentiality = SessionWorkspace.getDictionaryManager().getDictionary("DIC_MET_CONFIDENTIALITY").getEntry(acc.getConfidentiality());
		}

		String confStr = acc.getConfidentiality();

		if(confidentiality!=null)
		{
			confStr += ", " + confidentiality.getValue();
			//check for aux atts
			AuxiliaryAttribute aa = confidentiality.getAuxiliaryAttributes().getAuxiliaryAttribute("DESCRIPTION");
			if(aa!=null)
			{
				confStr += " (" + aa.getValue() + ")";
			}
		}

		jta.append("Confidentiality: "+confStr+nl);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));

		JButton closeButton = new JButton("Close");
		closeButton.setToolTipText("Close this dialog");
		closeButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				BGSAccessionRecordDialog.this.setVisible(false);
			}
		});

		JButton viewButton = new JButton("View Full Record");
		viewButton.setToolTipText("View IDA screen for this record in a web-browser");
		viewButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				BGSAccessionRecordDialog.this.openRecord();
			}
		});

		JButton downloadButton = new JButton("Download Files");
		downloadButton.setToolTipText("Download associated data files (as listed in right-hand panel above)");
		downloadButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				BGSAccessionRecordDialog.this.download();
			}
		});

		buttonPanel.add(closeButton);
		buttonPanel.add(viewButton);
		buttonPanel.add(downloadButton);
		this.add(buttonPanel,BorderLayout.SOUTH);
	}

	/**
	 * Refuses to start when there are no entries or when the only entry is not a regular file,
	 * which is the list the constructor produces for a missing record folder.
	 */
	private void download()
	{
		//if nothing to download
		if(linkedFiles == null || linkedFiles.size()==0 || (linkedFiles.size()==1 && !linkedFiles.get(0).isFile()))
		{
			JOptionPane.showMessageDialog(null,"There are no files to download","No Files",JOptionPane.ERROR_MESSAGE);
			return;
		}

		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.setDialogTitle("Download Files (Choose A Folder)");
		chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());

		int returnVal = chooser.showSaveDialog(null);
		//interpret the user's response and request the file name:
		if(returnVal == JFileChooser.APPROVE_OPTION)
		{
			//get the file path the user has specified:
			String fileName = chooser.getSelectedFile().getPath();
			// Remembers the folder the chooser was showing, for the next chooser in the session.
			SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());

			//try to write the files to disk
			try
			{
				Thread loaderThread = new Thread()
				{
					@Override
					public void run()
					{
						int i = 0;
						int failureCount = 0;
						// Each file goes to the chosen folder, then a sub-folder named after the
						// accession id, then the file's own name. With folder out, id 42 and
						// a.las, the target is out/42/a.las. The mkdir call repeats for each file
						// but creates the folder only once, and existing targets are overwritten.
						for(File f : linkedFiles)
						{
							i++;
							// Percentage after this file, truncated: the third of four files gives
							// 3/4*100 = 75.
							double progress = ((double) i/((double) linkedFiles.size()))*100d;
							final int percent = (int) progress;

							String subFolder = fileName+File.separator+acc.getAccessionID();
							File subFolderFile = new File(subFolder);
							//create sub-folder in specified location
							subFolderFile.mkdir();

							String downloadPath = subFolder+File.separator+f.getName();
							System.out.println("Copying file to "+downloadPath);

							try
							{
								Files.copy(f.toPath(),new File(downloadPath).toPath(),StandardCopyOption.REPLACE_EXISTING);
							}
							catch(Exception e)
							{
								e.printStackTrace();
								// A failed copy is counted and the loop moves on, so one bad file
								// does not stop the rest.
								failureCount++;
							}

							// Progress widget updates are posted to the event thread, and percent
							// is a final copy so the Runnable can capture it.
							if(SessionWorkspace.getProgressWidget()!=null)
							{
								SwingUtilities.invokeLater(new Runnable(){
									@Override
									public void run()
									{
										SessionWorkspace.getProgressWidget().setString("Downloading Files "+percent+"%");
										SessionWorkspace.getProgressWidget().setValue(percent);
									}});
							}
						}
						// The completion message always appears, and it adds the failure count
						// when any copy failed, for example 1 of 4 files failed.
						final int failureCountFinal = failureCount;
						SwingUtilities.invokeLater(new Runnable(){
							@Override
							public void run()
							{
								String msg = "The data files were downloaded.";
								if(failureCountFinal > 0)
								{
									 msg += System.getProperty("line.separator")+failureCountFinal+" of "+linkedFiles.size()+" files failed to download";
								}
								JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),msg,"Download Complete",JOptionPane.INFORMATION_MESSAGE);
							}});
					}
				};
				loaderThread.start();
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Walks the tree depth-first and adds only entries that are not directories, so nested files
	 * appear in the flat list and directories never do. The passed list is filled in place and
	 * also returned.
	 */
	private List<File> addFiles(final List<File> files, final File dir)
	{
		if (!dir.isDirectory())
		{
			files.add(dir);
			return files;
		}

		for (File file : dir.listFiles())
		{
			addFiles(files,file);
		}
		return files;
	}

	/**
	 * The browser page is keyed by the item id from getId, not by the accession number shown in
	 * the title.
	 */
	private void openRecord()
	{
		String url = "http://records.example/accessions/documents/"+this.acc.getId();
		BareBonesBrowserLauncher.openURL(url);
	}



	/**
	 * Asks the user before any open action; a null file, or any answer other than Yes, including
	 * closing the box, returns false.
	 */
	private boolean proceed(final File f)
	{
		//if no file
		if(f==null)
		{
			return false;
		}

		int theSelection = JOptionPane.showConfirmDialog(this,"Open "+f.getName()+"?","Open?",JOptionPane.YES_NO_OPTION);
		if(theSelection==JOptionPane.YES_OPTION)
		{
			return true;
		}

		return false;

	}

	/**
	 * Puts the path on the system clipboard, with the selection acting as its own owner; null,
	 * from an empty selection, is ignored.
	 */
	private void copy(final String s)
	{
		if(s==null)
		{
			return;
		}

		StringSelection selection = new StringSelection(s);
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		clipboard.setContents(selection, selection);
	}

	private void open(final String s)
	{
		if(s==null)
		{
			return;
		}
		//choose how to open the file by its extension
		String path = s;
		File f = new File(path);

		// Upper-casing the path makes the extension checks case-insensitive, so photo.jpg and
		// PHOTO.JPG both take the image branch.
		final String fStr = f.getPath().toUpperCase();
		if(fStr.endsWith(".JPG") || fStr.endsWith(".JPEG") || fStr.endsWith(".PNG") || fStr.endsWith(".GIF"))
		{
			if(proceed(f))
			{
				// The image gets a cache folder under the current project directory, is shown in
				// its own 400 by 400 frame and is also added to the workspace.
				GenericImage ge = new GenericImage(f.getPath(),SessionWorkspace.getCurrentProjectDirectory()+File.separator+"LINKED_DATA_CACHE"+File.separator);
				ImagePreviewPane imagePane = new ImagePreviewPane(ge);
				JFrame frame = new JFrame(f.getName());
				frame.add(imagePane);
				frame.setSize(400,400);
				frame.setVisible(true);
				SessionWorkspace.addImage(ge);

				SwingUtilities.invokeLater(new Runnable(){
					@Override
					public void run()
					{
						JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),"Image loaded into workspace","Done",JOptionPane.INFORMATION_MESSAGE);
					}});
			}
		}
		else if(fStr.endsWith(".LAS"))
		{
			if(proceed(f))
			{
				final LasFileProcessor lFP = new LasFileProcessor();
				// LAS processing runs on its own thread with the session progress widget, and the
				// done message is posted back to the event thread once processFile returns.
				Thread loadLasFileThread = new Thread(){
					@Override
					public void run()
					{
						lFP.processFile(f.getPath(),SessionWorkspace.getProgressWidget());

						SwingUtilities.invokeLater(new Runnable(){
							@Override
							public void run()
							{
								JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),"LAS data loaded into workspace","Done",JOptionPane.INFORMATION_MESSAGE);
							}});
					}
				};
				loadLasFileThread.start();
			}
		}
		else if(fStr.endsWith(".AGS"))
		{	//Load AGS File to workspace
			if(proceed(f))
			{
				Thread loadAGSFileThread = new Thread(){
					@Override
					public void run()
					{
						// The non-standard AGS mapping dictionaries are registered with the
						// session before the file is loaded, and the field description dictionary
						// is passed to the loader.
						Map<String,Dictionary> AGSMappingDics = AGSUtilities.getAllAGSNonStandardMappingDictionaries();
						for (String DictionaryName : AGSMappingDics.keySet())
						{
							SessionWorkspace.addProgrammaticDictionary(AGSMappingDics.get(DictionaryName));

						}
						Dictionary agsColsDic = SessionWorkspace.getDictionaryManager().getDictionary("AGS_FIELD_DESCRIPTION");
						ExternalProject project = AGSFileLoader.loadBoreholesFromAGSFile(f.toString(),agsColsDic);
						BoreholeDataset bds = (BoreholeDataset) project.getBoreholeCollection();
						// When the accession has a confidentiality code, it is copied onto every
						// loaded borehole as a CONFIDENTIALITY attribute before the dataset joins
						// the workspace.
						if(acc.getConfidentiality()!=null)
						{
							for (Borehole b : bds.getBoreholes())
							{
								b.getAuxiliaryAttributes().setAuxiliaryAttribute("CONFIDENTIALITY",acc.getConfidentiality());
							}
						}
						SessionWorkspace.addBoreholeDataset(bds);

						SwingUtilities.invokeLater(new Runnable(){
							@Override
							public void run()
							{
								JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),"AGS data loaded into workspace","Done",JOptionPane.INFORMATION_MESSAGE);
							}});
					}
				};
				loadAGSFileThread.start();
			}
		}

		else
		{
			if(proceed(f))
			{
				try
				{
					// Any other extension is handed to the browser launcher as a file URL built
					// from the canonical path; if that path cannot be resolved, the error is only
					// printed.
					BareBonesBrowserLauncher.openURL("file://"+f.getCanonicalPath());
				}
				catch(final IOException e1)
				{
					e1.printStackTrace();
				}
			}
		}
	}
}
