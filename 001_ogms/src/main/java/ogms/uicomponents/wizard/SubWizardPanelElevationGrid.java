/*
 * A Swing wizard panel that lets the user choose, import or generate a two-dimensional elevation
 * grid to serve as the session's model cap. The form is built once in the constructor. Grid names
 * from SessionWorkspace fill one combo, and borehole dataset names fill another that can be
 * refreshed later. Each of the three actions does the same steps in order: it asks for a HOME or
 * PROJECT folder, and PROJECT may force a project save first. It then copies or writes an ASCII
 * .asc grid into that folder, reads it back through ASCIIGridImportFilter, registers it with
 * SessionWorkspace and makes it the model cap. HOME grids get level 1 and PROJECT grids level 2,
 * and IOExceptions reach the user through error dialogs in the button listeners.
 */
package ogms.uicomponents.wizard;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

import ogms.api.chaffinch.Grid2DDataObject;
import ogms.api.chaffinch.GridDataObject;
import ogms.context.SessionWorkspace;
import ogms.context.ShapeLayerManager;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.MapShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.PointCloud;
import uk.ac.draviren.squirrel.api.geometry.Vertex3d;
import uk.ac.draviren.squirrel.api.interpolation.NaturalNeighbour;
import uk.ac.draviren.squirrel.api.io.filters.ASCIIGridImportFilter;

public class SubWizardPanelElevationGrid extends JPanel
{
	private WizardWorkflow wizardlyWays;
	
	private JComboBox<String> gridCombo;	
	private JComboBox<String> boreholeCombo;
	/**
	 * Sentinel placed in the borehole combo when no datasets are loaded; generateBoreholeTopsGrid
	 * compares the selected item with it, ignoring case, and refuses to build a grid when it
	 * matches.
	 */
	private String NO_BOREHOLE_DATA_VALUE = "<<< NO BOREHOLE DATA AVAILABLE >>>";

	/**
	 * The UI is built here, so SessionWorkspace must already be readable at construction; the grid
	 * combo is filled from the grids loaded at that moment and is not refreshed later.
	 */
	public SubWizardPanelElevationGrid(WizardWorkflow w)
	{
		wizardlyWays = w;
		buildUI();		
	}
	
	private void buildUI()
	{
		setBackground(Color.WHITE);
		setLayout(new BoxLayout(this,BoxLayout.PAGE_AXIS));

		setBorder(new EmptyBorder(10,10,10,10));
		add(buildSelectionPanel());
	}
	
	/**
	 * Lays the form out as two columns: labels in column 0 weighted 0.3 and controls in column 1
	 * weighted 0.7, while headings span both. A single GridBagConstraints is reused for every add,
	 * so each component resets the fields it depends on. ipady is set only once, so its extra 5
	 * pixels of height carries over to every later component.
	 */
	private JPanel buildSelectionPanel()
	{
		JPanel p = new JPanel();
		p.setBackground(Color.WHITE);
		p.setLayout(new GridBagLayout());
		
		GridBagConstraints c = new GridBagConstraints();
	
		JLabel label = new JLabel("Select or Import a Topographic Elevation/Terrain Grid");
		Font stdFont = label.getFont();
		Font boldFont = stdFont.deriveFont(Font.BOLD);
		label.setFont(boldFont);
		c.ipady = 5;
		c.weightx = 1;
		c.weighty = 0;
		c.gridwidth = 2;
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		p.add(label,c);

		
		JLabel label2 = new JLabel("Choose, import or create a grid layer to act as the ground surface for your project");
		c.weightx = 1;
		c.weighty = 0;
		c.gridwidth = 2;
		c.gridx = 0;
		c.gridy = 1;
		c.anchor = GridBagConstraints.LINE_START;
		p.add(label2,c);
		
		
		JLabel label55 = new JLabel("Choose a Grid");
		label55.setFont(boldFont);
		c.weightx = 1;
		c.weighty = 0;
		c.gridwidth = 2;
		c.gridx = 0;
		c.gridy = 2;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		p.add(label55,c);

		JLabel label3 = new JLabel("Choose an existing grid layer");
		c.weightx = 0.3;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 3;
		c.anchor = GridBagConstraints.LINE_START;
		p.add(label3,c);

		gridCombo = new JComboBox<String>();
		gridCombo.setPreferredSize(new Dimension(300,24));
		gridCombo.setBackground(Color.WHITE);
		
		// Only Grid2DDataObject instances are listed; a null grid list leaves the combo empty.
		List<String> availableGridNames = new ArrayList<String>();
		
		if (SessionWorkspace.getLoadedGrids() != null)
		{		
			for (GridDataObject gdo : SessionWorkspace.getLoadedGrids())
			{
				if (gdo instanceof Grid2DDataObject)
               	{
               		String gridName = gdo.getName();
           			availableGridNames.add(gridName);
               	}			
			}
		}

		Grid2DDataObject cap = SessionWorkspace.getModelCap();
		String modelCapName = null; 
		if (cap != null)
		{
			modelCapName = cap.getName();
		}
		
		// Names are sorted before they are added. The entry that matches the model cap name,
		// ignoring case, becomes selected. If nothing matches, the combo keeps its default
		// selection of the first item added. With several matches, the last one in sorted order
		// wins.
		Collections.sort(availableGridNames);
		for (String s : availableGridNames)
		{
			gridCombo.addItem(s);
			if ((modelCapName != null) && (modelCapName.length() > 0) &&
			    (modelCapName.equalsIgnoreCase(s)))
			{
				gridCombo.setSelectedItem(s);
			}
		}
		gridCombo.setToolTipText("Choose from currently available grids)");
		gridCombo.setBackground(Color.WHITE);
		c.weightx = 0.7;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridx = 1;
		c.gridy = 3;
		c.anchor = GridBagConstraints.LINE_START;
		p.add(gridCombo,c);
				
		JLabel label4 = new JLabel("Import a new grid from a file (*.asc)");
		c.weightx = 0.3;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 4;
		c.anchor = GridBagConstraints.LINE_START;
		p.add(label4,c);

		JButton importButton = new JButton("Browse for File");
		importButton.setToolTipText("Choose an ASCII grid file to import");
		importButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				// IOExceptions from the import are printed and reported to the user in a dialog.
				try
				{
					importGrid();
				}
				catch (IOException e)
				{
					e.printStackTrace();
					JOptionPane.showMessageDialog(SubWizardPanelElevationGrid.this,
							"The grid could not be imported.\n\n"+e.getMessage(),"Import Failed",JOptionPane.ERROR_MESSAGE);
				}			
			}			
		});
		c.weightx = 0.3;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridx = 1;
		c.gridy = 4;
		c.anchor = GridBagConstraints.LINE_START;
		p.add(importButton,c);
		
		JLabel label5 = new JLabel("Create a Grid");
		label5.setFont(boldFont);
		c.weightx = 1;
		c.weighty = 0;
		c.gridwidth = 2;
		c.gridx = 0;
		c.gridy = 5;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		p.add(label5,c);
	
		JLabel label6 = new JLabel("If you do not have a grid data file you can create one from fixed values or borehole tops");
		c.weightx = 1;
		c.weighty = 0;
		c.gridwidth = 2;
		c.gridx = 0;
		c.gridy = 6;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		p.add(label6,c);
		
		JLabel label7 = new JLabel("Create a grid at a fixed elevation");
		c.weightx = 0.3;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 7;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		p.add(label7,c);		
		
		JPanel fixedValuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		fixedValuePanel.setBackground(Color.WHITE);
		c.weightx = 0.7;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridx = 1;
		c.gridy = 7;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		p.add(fixedValuePanel,c);
		
		// Initial value 0.0, limits of plus or minus 99999 and step 1.0. Because the initial value
		// is a double, the model holds Double values, and generateZGrid relies on that when it
		// casts the value it receives.
		final JSpinner zField = new JSpinner(new SpinnerNumberModel(0.0, -99999.0, 99999.0, 1.0));
		zField.setToolTipText("Set the elevation of the grid (metres)");
		fixedValuePanel.add(zField);
		fixedValuePanel.add(new JLabel("m (AOD)"));

		
		JButton zApplyButton = new JButton("Apply");
		zApplyButton.setToolTipText("Create the grid");
		zApplyButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{	
				try
				{
					// The name gives the file "FIXED ELEVATION GRID.asc" in the chosen folder, so
					// each Apply rewrites that same file with the current spinner value.
					generateZGrid("FIXED ELEVATION GRID",zField.getValue());				
				}
				catch (IOException e1)
				{
					e1.printStackTrace();
					JOptionPane.showMessageDialog(SubWizardPanelElevationGrid.this,
							"The grid could not be created.\n\n"+e1.getMessage(),"Grid Not Created",JOptionPane.ERROR_MESSAGE);
				}				
			}	
		});	
		fixedValuePanel.add(zApplyButton);
		
		JLabel label8 = new JLabel("Create a grid from borehole tops");
		c.weightx = 0.3;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 8;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		p.add(label8,c);
		
		JPanel boreholesPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		boreholesPanel.setBackground(Color.WHITE);
		c.weightx = 0.7;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridx = 1;
		c.gridy = 8;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		p.add(boreholesPanel,c);

		boreholeCombo = new JComboBox<String>();
		// The combo must exist before this call, because the refresh method clears and refills the
		// field in place.
		updateBoreholeDatasetCombo();
		boreholesPanel.add(boreholeCombo);
		
		JButton applyBoreholes = new JButton("Apply");
		applyBoreholes.setToolTipText("Create the grid from the borehole tops in the selected borehole dataset");
		applyBoreholes.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{	
				try
				{
					generateBoreholeTopsGrid();
				}
				catch (IOException e1)
				{
					e1.printStackTrace();
					JOptionPane.showMessageDialog(SubWizardPanelElevationGrid.this,
							"The grid could not be created.\n\n"+e1.getMessage(),"Grid Not Created",JOptionPane.ERROR_MESSAGE);
				}				
			}	
		});	
		boreholesPanel.add(applyBoreholes);
		
		// An empty label on row 9 with weighty 1 takes up all spare vertical space, keeping the
		// rows above packed at the top of the panel.
		JLabel fillLabel = new JLabel("");
		c.weightx = 1;
		c.weighty = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 9;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		p.add(fillLabel,c);

		return p;
	}
	
	
	/**
	 * Rebuilds the borehole combo from SessionWorkspace and clears the old items first, so it can
	 * be called again after datasets change. A null or empty list leaves only the sentinel entry.
	 * Names are sorted, and datasets with the same name appear more than once.
	 */
	public void updateBoreholeDatasetCombo()
	{
		boreholeCombo.removeAllItems();

		List<String> datasetNames = new ArrayList<String>();
		ArrayList<BoreholeDataset> datasets = SessionWorkspace.getBoreholeDatasets();
		if (datasets == null || datasets.size() == 0)
		{
			boreholeCombo.addItem(NO_BOREHOLE_DATA_VALUE);
			return;
		}
		for (BoreholeDataset bds : datasets)
		{
			datasetNames.add(bds.getName());
		}
		Collections.sort(datasetNames);
		
		for (String s : datasetNames)
		{
			boreholeCombo.addItem(s);
		}
	}
	
	private void importGrid() throws IOException
	{
		// A grid stored in the PROJECT folder needs the project to have been saved first.
		
		Object[] modeOptions = {"Add to HOME folder","Add to PROJECT folder"};
		// showOptionDialog returns 0 or 1 for the two buttons and -1 when the dialog is closed;
		// only 0 and 1 continue, so closing the dialog abandons the import silently.
		int modeAnswer = JOptionPane.showOptionDialog(this,
				"Choose where to store the imported grid\n\n" +
		        "Choose HOME folder if you want the grid to be available to all projects\n\n" +
				"Choose PROJECT folder if you want the grid to be avaiable to just this project\n\n",
				"Choose a Folder",
				JOptionPane.YES_NO_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE,
				null,modeOptions,modeOptions[0]);	
		
		if ((modeAnswer == 0) ||
		    (modeAnswer == 1))
		{
			String destinationFolder = SessionWorkspace.getWorkspacePath();
			int level = 1;
			
			String folderStr = "HOME";
			if (modeAnswer == 1)
			{
				// Storing in the PROJECT folder needs a saved project directory, so an unsaved
				// project triggers the main window's save. If that save is refused, the import
				// stops before any file is chosen.
				if (SessionWorkspace.isProjectDirectorySet() == false)
				{
					JOptionPane.showMessageDialog(this,
							                      "You have not saved this project yet. You will need to do this\n"+
								                  "first, so that the grid data file can be placed in the correct folder.\n\n"+ 
								                  "You will now be prompted to save the project...","Save Project",JOptionPane.WARNING_MESSAGE);
					boolean projectSaved = SessionWorkspace.getMainWindow().saveProject();
					if (projectSaved == false)
					{
						// User cancelled grid import at the point of saving the project
						return;
					}
					JOptionPane.showMessageDialog(this,
	                      								"Thank you\n\n" +
	                      								"You will now be prompted to choose the ASCII grid file\n" +
	                                                    "to import to the project.","Project Saved",JOptionPane.INFORMATION_MESSAGE);							
				}
					
	            // Read after any save above, so it reflects the directory that save has just set.
	            destinationFolder = SessionWorkspace.getCurrentProjectDirectory().getPath();  // assume we're using project directory 
				level = 2;
				folderStr = "PROJECT";
			}
					
			// When the chosen folder is null or missing on disk, nothing further happens and no
			// message is shown.
			if ((destinationFolder != null) &&
				 (new File(destinationFolder)).exists())
			{
	            JFileChooser chooser = new JFileChooser();
	            FileNameExtensionFilter filter = new FileNameExtensionFilter("ASCII Grid File (*.asc)","asc");
	            chooser.setFileFilter(filter);
	            chooser.setDialogTitle("Select ASCII Grid File");
	            chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
	    		int returnVal = chooser.showOpenDialog(this);
	             
	    		if (returnVal == JFileChooser.APPROVE_OPTION) 	
	    		{
	    			String fileName = chooser.getSelectedFile().getPath();
	    			File f = new File(fileName);
	    			
	    			// The extension check ignores case, so "dem.ASC" and "dem.asc" both pass; any
	    			// other file only produces the error dialog.
	    			if ((fileName != null) &&
	    				 f.exists() &&
	    				 fileName.toUpperCase().endsWith(".ASC"))
	    			{
	    				// The chooser's directory is remembered so the next file dialog opens in
	    				// the same place.
	    				SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
	    				
	    				// The copy keeps the source file's name, for example C:/data/dem.asc
	    				// copied into folder F becomes F/dem.asc.
	    				String newGridPath = destinationFolder + File.separator + f.getName();
	    				
	    				System.out.println("Loading from "+fileName+" to "+newGridPath);
	    				Path src = Paths.get(fileName);
	    				Path dest = Paths.get(newGridPath);
	    				JOptionPane.showMessageDialog(this,
                                "The grid will now be loaded into the "+folderStr+" folder. If the file\n"+
                                "is large this may take some time. Please be patient as you will not\n" +
                                "be able to do anything else whilst the data is imported.\n\n" +
	    						"A message will be displayed when the load is complete.",
	    										"Start Loading",JOptionPane.INFORMATION_MESSAGE);
	    				// REPLACE_EXISTING overwrites any same-named grid already in the
	    				// destination folder. The copy runs on the calling thread, which is why
	    				// the dialog above warns the user to wait.
	    				Files.copy(src, dest, StandardCopyOption.REPLACE_EXISTING);
	    				// The grid is read from the copy, not the original, so the loaded object
	    				// refers to the file in the chosen folder. If the filter returns null, the
	    				// copied file stays in place and no message is shown.
	    				Grid2DDataObject grid = ASCIIGridImportFilter.importGrid(newGridPath,null);
	    				if (grid != null)
	    				{
	    					// Level 1 marks a HOME grid and level 2 a PROJECT grid; the grid is
	    					// added to the workspace and then set as the model cap.
	    					grid.setLevel(level);
	    					SessionWorkspace.addGridDataObject(grid);
	    					SessionWorkspace.setModelCap(grid);
	    					JOptionPane.showMessageDialog(this,
	    							                      "Grid loading complete.","Grid Loaded",JOptionPane.INFORMATION_MESSAGE);
	    				}
	    			}
	    			else
	    			{
	    				JOptionPane.showMessageDialog(this, "Choose an ASCII grid file (*.asc).","File Not Suitable",JOptionPane.ERROR_MESSAGE);
	    			}
	    		}
			}
		}
			
	}
	
	/**
	 * Writes a constant-value grid covering the "Project Boundary" layer's extent plus a margin,
	 * then loads it as the model cap. The value must be a Double, as the spinner supplies.
	 */
	private void generateZGrid(String name, Object value) throws IOException
	{
		MapShapeLayer projectBoundary = ShapeLayerManager.getLayer("Project Boundary");
		if (projectBoundary == null)
		{
			JOptionPane.showMessageDialog(this,
			                              "Fixed value grids cannot be created until the project extent has been\n"+
					                      "defined. Use the \"Project and Location\" tab to set the project\n"+
                                          "location and boundary first.","Project Extent Unavailable",JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		Object[] modeOptions = {"Add to HOME folder","Add to PROJECT folder"};
		int modeAnswer = JOptionPane.showOptionDialog(this,
				"Choose where to store the generated grid\n\n" +
		        "Choose HOME folder if you want the grid to be available to all projects\n\n" +
				"Choose PROJECT folder if you want the grid to be avaiable to just this project\n\n",
				"Choose a Folder",
				JOptionPane.YES_NO_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE,
				null,modeOptions,modeOptions[0]);	
		
		String destinationFolder = SessionWorkspace.getWorkspacePath();
		int level = 1;
		
		String folderStr = "HOME";
		// Unlike importGrid, any answer other than 1 selects HOME here, so closing the folder
		// dialog still creates the grid in the workspace folder.
		if (modeAnswer == 1)
		{
			if (SessionWorkspace.isProjectDirectorySet() == false)
			{
				JOptionPane.showMessageDialog(this,
				                              "You have not saved this project yet. You will need to do this\n"+
								              "first, so that the grid data file can be placed in the correct folder.\n\n"+ 
								              "You will now be prompted to save the project...","Save Project",JOptionPane.WARNING_MESSAGE);
				boolean projectSaved = SessionWorkspace.getMainWindow().saveProject();
				if (projectSaved == false)
				{
					// User cancelled grid creation at the point of saving the project
					return;
				}
			}
				
            destinationFolder = SessionWorkspace.getCurrentProjectDirectory().getPath();  // assume we're using project directory 
			level = 2;
			folderStr = "PROJECT";
		}
	
		if ((destinationFolder != null) &&
		    (new File(destinationFolder)).exists())
		{
			JOptionPane.showMessageDialog(this,
                      								"Thank you\n\n"+
			                                        "The grid will now be generated and added to the project.","Project Saved",JOptionPane.INFORMATION_MESSAGE);	

			double minX = projectBoundary.getMinX();
			double maxX = projectBoundary.getMaxX();
			double minY = projectBoundary.getMinY();
			double maxY = projectBoundary.getMaxY();
			
			double xRange = maxX - minX;
			double yRange = maxY - minY;
			double minRange = Math.min(xRange, yRange);
			// Cells are square, one tenth of the shorter side. For example, a 1000 by 600 boundary
			// gives a minRange of 600 and a cellDim of 60.
			double cellDim = minRange / 10.0;	
			
			// Pad the grid by two cells on each side of the project boundary
			double xllCentre = minX - (cellDim * 2.0);
			double yllCentre = minY - (cellDim * 2.0);
			// Math.ceil rounds the range, not the quotient, before the cast truncates. With the
			// example numbers this gives ncols = 4 + (int)(1000/60) = 4 + 16 = 20 and nrows = 4 +
			// (int)(600/60) = 14. The lower-left corner sits at minX - 120, so the columns reach
			// minX + 1080, past maxX.
			int ncols = 4+(int)(Math.ceil(xRange) / cellDim);
			int nrows = 4+(int)(Math.ceil(yRange) / cellDim);
								
			String asciiOut = destinationFolder + File.separator + name+".asc";
			
			String nl = System.getProperty("line.separator");
				
			// FileWriter truncates any existing file of the same name before writing.
			FileWriter filew = new FileWriter(asciiOut);
			BufferedWriter buffw = new BufferedWriter(filew);
				
			// Write grid file header lines
				
			buffw.write("ncols"+"\t"+ncols+nl);
			buffw.write("nrows"+"\t"+nrows+nl);
			// The header records cell centres, so half a cell is added to the padded corner: with
			// cellDim 60 the xllcentre written is minX - 120 + 30 = minX - 90.
			buffw.write("xllcentre"+"\t"+(xllCentre+(cellDim/2.0))+nl);
			buffw.write("yllcentre"+"\t"+(yllCentre+(cellDim/2.0))+nl);
			buffw.write("cellsize"+"\t"+cellDim+nl);
			buffw.write("NODATA_VALUE"+"\t-9999.9999"+nl);
			
			// Double's string form, such as 0.0 or 12.5, is written for every cell, so the file
			// holds no NODATA cells.
			String outputValue = ""+((Double)value);
			
			// Each row holds ncols values separated by single spaces with no leading space, and
			// every row is the same because the value is constant.
			for (int i = 0; i < nrows; i++)
			{
				for (int j = 0; j < ncols; j++)
				{
					if (j == 0)
					{
						buffw.write(outputValue);
					}
					else
					{
						buffw.write(" "+outputValue);
					}
				}
				buffw.write(nl);
			}
				
			// Closing before the import ensures the whole file is on disk before
			// ASCIIGridImportFilter reads it back.
			buffw.flush();
			buffw.close();
				
			// Registration matches importGrid: set the level, add the grid to the workspace and
			// make it the model cap, and only when the filter returns a grid.
			Grid2DDataObject grid = ASCIIGridImportFilter.importGrid(asciiOut,null);
			if (grid != null)
			{
				grid.setLevel(level);
				SessionWorkspace.addGridDataObject(grid);
				SessionWorkspace.setModelCap(grid);
				JOptionPane.showMessageDialog(this,
						                      "Grid generation complete.","Grid Created",JOptionPane.INFORMATION_MESSAGE);
			}
		}
	}
	
	/**
	 * Interpolates borehole collar heights with natural neighbour onto a square grid over the
	 * usable boreholes' extent, writes it as an .asc file and loads it as the model cap.
	 */
	private void generateBoreholeTopsGrid() throws IOException
	{
		// Concatenation turns a null selection into the text "null", which no dataset name is
		// expected to match, so bds stays null below.
		String datasetName = ""+boreholeCombo.getSelectedItem();
		
		ArrayList<BoreholeDataset> datasets = SessionWorkspace.getBoreholeDatasets();
		if (datasets == null || datasets.size() == 0 || datasetName.equalsIgnoreCase(NO_BOREHOLE_DATA_VALUE))
		{
			JOptionPane.showMessageDialog(this,
			                              "In order to create a grid from borehole tops you will first need to\n"+
					                      "load some borehole data. Use the \"Boreholes\" tab to import your\n"+
                                          "borehole data.","No Borehole Data Available",JOptionPane.ERROR_MESSAGE);
			return;
		}
	
		BoreholeDataset bds = null;
		
		// The first dataset whose name matches, ignoring case, is used; if none matches, bds stays
		// null and the dataset is rejected below.
		for (BoreholeDataset b : datasets)
		{
			if (b.getName().equalsIgnoreCase(datasetName))
			{
				bds = b;
				break;
			}
		}
	
		// The extent starts inverted so the first usable borehole sets both the minimum and the
		// maximum.
		double minX = Double.MAX_VALUE;
		double maxX = - Double.MAX_VALUE;
		double minY = Double.MAX_VALUE;
		double maxY = - Double.MAX_VALUE;
		double xRange;
		double yRange;
		
		boolean datasetUsable = true;
		if ((bds == null) ||
			(bds.getBoreholeCount() < 3))
		{
			datasetUsable = false;
		}

		// Only boreholes with a collar height contribute to the grid
		List<Vertex3d> zValues = new ArrayList<Vertex3d>();
		// The bounding box is built only from boreholes that pass the collar test, so it is
		// exactly the extent of the interpolated points.
		if (bds != null)
		for (Borehole b : bds.getBoreholes())
		{
			if (b.getZ() > -Double.MAX_VALUE)
			{
				minX = Math.min(minX, b.getX());
				maxX = Math.max(maxX, b.getX());
				minY = Math.min(minY, b.getY());
				maxY = Math.max(maxY, b.getY());
				
				zValues.add(new Vertex3d(b.getX(),b.getY(),b.getZ()));
			}
		}
		xRange = maxX - minX;
		yRange = maxY - minY;

		// At least three usable collars are needed even when the dataset holds three or more
		// boreholes, since boreholes without a collar height are skipped.
		if (zValues.size() < 3)
		{
			datasetUsable = false;
		}
		
		if (datasetUsable == false)
		{
			JOptionPane.showMessageDialog(this,
			                              "The boreholes in this dataset are not usable for grid generation. This\n"+
					                      "may because there are too few boreholes (3 min) and/or because not\n"+
                                          "enough of the boreholes have a Z attribute (collar height).","Borehole Data Not Usable",JOptionPane.ERROR_MESSAGE);
		}
		else
		{
			// Ask the user where to store the generated grid
			
			Object[] modeOptions = {"Add to HOME folder","Add to PROJECT folder"};
			int modeAnswer = JOptionPane.showOptionDialog(this,
					"Choose where to store the generated grid\n\n" +
			        "Choose HOME folder if you want the grid to be available to all projects\n\n" +
					"Choose PROJECT folder if you want the grid to be avaiable to just this project\n\n",
					"Choose a Folder",
					JOptionPane.YES_NO_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE,
					null,modeOptions,modeOptions[0]);	
			
			String destinationFolder = SessionWorkspace.getWorkspacePath();
			int level = 1;
			
			String folderStr = "HOME";
			// As in generateZGrid, any answer other than 1, including closing the dialog, stores
			// the grid in the HOME folder.
			if (modeAnswer == 1)
			{
				if (SessionWorkspace.isProjectDirectorySet() == false)
				{
					JOptionPane.showMessageDialog(this,
					                              "You have not saved this project yet. You will need to do this\n"+
									              "first, so that the grid data file can be placed in the correct folder.\n\n"+ 
									              "You will now be prompted to save the project...","Save Project",JOptionPane.WARNING_MESSAGE);
					boolean projectSaved = SessionWorkspace.getMainWindow().saveProject();
					if (projectSaved == false)
					{
						// User cancelled grid creation at the point of saving the project
						return;
					}
				}
					
	            destinationFolder = SessionWorkspace.getCurrentProjectDirectory().getPath();  // assume we're using project directory 
				level = 2;
				folderStr = "PROJECT";
				
				JOptionPane.showMessageDialog(this,
						                      "Thank you\n\n"+
						                      "The grid will now be generated and added to the project.","Project Saved",JOptionPane.INFORMATION_MESSAGE);	
			}
				
			if ((destinationFolder != null) &&
				 (new File(destinationFolder)).exists())
			{
				// The cloud is built from the usable collars, and duplicate points are removed
				// before its points are passed to the interpolator.
				PointCloud input = PointCloud.newInstance(zValues, false);
				input.removeDuplicates();
									
				// Bounds are ordered minX, minY, maxX, maxY and match the box gathered from the
				// usable boreholes.
				double[] interpolatorBounds = new double[4];
				interpolatorBounds[0] = minX;
				interpolatorBounds[1] = minY;
				interpolatorBounds[2] = maxX;
				interpolatorBounds[3] = maxY;
				
				System.out.println("minx: "+minX+", miny: "+minY+", maxx: "+maxX+", maxy: "+maxY);
					
				NaturalNeighbour nn = NaturalNeighbour.initializeInterpolatorFromPoints(input.getPoints(), interpolatorBounds); 
				
				// Cells are one fiftieth of the shorter side. For example, a 2000 by 500 extent
				// gives a cellDim of 10, ncols = ceil(2000/10) = 200 and nrows = ceil(500/10) =
				// 50.
				double cellDim = Math.min(xRange, yRange) / 50.0;		// Use large number for high resolution grid
				
				System.out.println("xrange: "+xRange+", yrange: "+yRange+", Cellsize = "+cellDim);
				
				int ncols = (int)Math.ceil(xRange / cellDim);
				int nrows = (int)Math.ceil(yRange / cellDim);
									
				// The file name includes the dataset name, so generating from the same dataset
				// again overwrites the earlier file.
				String asciiOut = destinationFolder + File.separator + "GRID FROM COLLARS - "+datasetName+".asc";
				
				String nl = System.getProperty("line.separator");
					
				FileWriter filew = new FileWriter(asciiOut);
				BufferedWriter buffw = new BufferedWriter(filew);
					
				// Write grid file header lines
				
				buffw.write("ncols"+"\t"+ncols+nl);
				buffw.write("nrows"+"\t"+nrows+nl);
				// The header puts the lower-left cell centre on minX and the lowest sampled row. Sampling below
				// starts at minX and maxY, so the first value written is the top-left cell centre.
				buffw.write("xllcentre"+"\t"+minX+nl);
				// With the example numbers, yllcentre is written as maxY - 49 * 10 = maxY - 490,
				// the centre of the bottom sampled row.
				buffw.write("yllcentre"+"\t"+(maxY-((nrows-1)*cellDim))+nl);
				buffw.write("cellsize"+"\t"+cellDim+nl);					// Use Square cells
				buffw.write("NODATA_VALUE"+"\t-9999.9999"+nl);
				
				// Rows are written from the top (maxY) downwards
				double currX = minX;
				double currY = maxY;
				
				for (int i = 0; i < nrows; i++)
				{
					// X is reset at the start of each row. With the example numbers, columns are
					// sampled at minX, minX + 10 and so on up to minX + 1990.
					currX = minX;
					for (int j = 0; j < ncols; j++)
					{
						// Each cell holds the interpolator's double at that cell centre, written
						// as Double's string form.
						String outputValue = ""+nn.getValueAt(new Coord(currX,currY));
						
						if (j == 0)
						{
							buffw.write(outputValue);
						}
						else
						{
							buffw.write(" "+outputValue);
						}
						currX += cellDim;
					}
					// Y steps down one cell after each row, matching the top-down row order the
					// ASCII grid format expects.
					currY -= cellDim;
					buffw.write(nl);
				}
					
				buffw.flush();
				buffw.close();
					
				// As with the fixed grid, the writer is closed first and the file is read back,
				// set to its level, registered and made the model cap only when the filter returns
				// a grid.
				Grid2DDataObject grid = ASCIIGridImportFilter.importGrid(asciiOut,null);
				if (grid != null)
				{
					grid.setLevel(level);
					SessionWorkspace.addGridDataObject(grid);
					SessionWorkspace.setModelCap(grid);
					JOptionPane.showMessageDialog(this,
	                      								  "Grid generation complete.","Grid Created",JOptionPane.INFORMATION_MESSAGE);
				}
			}
		}
	}

}
