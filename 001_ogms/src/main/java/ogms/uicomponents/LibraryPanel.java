package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import ogms.api.stratigraphy.LayerEntry;
import ogms.api.stratigraphy.LayerScheme;
import ogms.api.stratigraphy.RockCodeLibrary;
import ogms.context.SessionWorkspace;
import ogms.uicomponents.stratigraphy.CheckListener;
import ogms.uicomponents.stratigraphy.LibraryListCellRenderer;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.geologicalobjects.CorrelationLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;

/**
 * GENERATED TO CONTROL THE BOREHOLE LIBRARY PANEL - WHICH HOUSES THE STRATA INTERPRETATIONS FOR ALL LOADED CORRELATION LINES
 *         
 */

public class LibraryPanel extends JPanel implements MouseMotionListener, MouseListener{
	

	/**
	 * THE LIST HOLDS UPPER-CASE CODE STRINGS. EVERY REBUILD REPLACES ITS MODEL RATHER THAN EDITING
	 * IT, SO READ THE CURRENT ONE FROM libraryList.getModel() AND DO NOT KEEP AN OLD REFERENCE.
	 */
	private JList libraryList;
	//THIS IS THE TEXT AREA WHICH WILL DISPLAY THE CORRECT LEGEND INFORMATION
	private JTextArea legendInfoArea;
	//THIS IS THE CUSTOM MODEL THAT HAS BEEN DEFINED TO DEAL WITH THE ITEMS WITHIN THE LIST
	private DefaultListModel libraryListModel;
	//THIS IS THE CUSTOM CELL RENDERER TO DISPLAY / FORMAT / COLOR ITEMS WITHIN THE LIST
	private LibraryListCellRenderer libraryRenderer;
	
	private JButton recentEntriesButton;
	private JButton allEntriesButton;
	
	//THE LABEL FOR THE SEARCH
	private JLabel searchLabel;
	//THE TEXT FIELD ON WHICH THE USER CAN TYPE INTO TO SEARCH
	private JTextField searchField;
	
	//THIS PANEL IS THE ONE THAT HOUSES THE MAIN LIBRARY
	private JPanel libraryListPanel = null;
	//THE GENERIC LINES PANEL IS THE LIBRARY OF GENERIC GIS LINES
	private GenericLinesPanel genericLinesPanel = null;
	
	// THIS LIST WILL BE USED TO STORE RECENTLY USED ITEMS IN THE CODE SCHEME LIBRARY
	private ArrayList<String> recentList = new ArrayList<String>();
	// THIS STRING IS USED TO DISPLAY THE USER'S PREFERENCE: IE ALL OR RECENT
	private String setting = "All";
	// THIS OBJECT WILL KEEP A TRACK OF THE PARENT DIALOG THAT IT IS A PART OF
	private GenericDialog callingDialog;
	
	//THE CHECKLISTENER IS GIVEN THE LIBRARYPANEL JAVA OBJECT
	//THIS ENABLES IT TO CALL BACK INTO THE LibraryPanel OBJECT
	//(AND UPDATE BOTH THE CROSSSECTION AND PROFILE TREES)
	

	public LibraryPanel(){
		// THE LIST IS FILLED FROM THE ROCK CODE LIBRARY WHILE THE PANEL IS BUILT. LATER CHANGES TO
		// THE LIBRARY ONLY SHOW AFTER updateCodingScheme() IS CALLED.
		this.addMouseListener(this);
        this.addMouseMotionListener(this);
        //set the overall layout to be a border layout
        setLayout(new BorderLayout());

        //set the overall titled border
        setBorder(new TitledBorder("Drawing Codes"));
        
        //BUILD THE MAIN CONTENT PANEL IN ITSELF
        //AND PUT IT IN A SCROLLPANE
        add(new JScrollPane(buildMainPanel()), BorderLayout.CENTER);
		
	}
	/**
	 * THIS IS THE CENTRAL METHOD THAT IS USED TO BUILD THE MAIN CONTENT PANEL
	 * [LIBRARY LIST & TOOLBAR]
	 * 
	 * @return a JPanel that will hold the main content of the section
	 */
	private JPanel buildMainPanel(){
		//USED TO HOUSE THE ROCK CODES PANEL
		JPanel mainPanel = new JPanel(new BorderLayout());
		
		//USED TO HOUSE THE LIBRARY LIST + THE TOOLBAR ABOVE IT
		JPanel rockCodesPanel = new JPanel(new BorderLayout());
		//BUILD THE LIBRARY PANEL AND ADD IT TO THE ROCK CODES PANEL
		rockCodesPanel.add(buildLibraryPanel(), BorderLayout.CENTER);
		//BUILD THE TOOL BAR AND ADD IT TO THE ROCK CODES PANEL
		rockCodesPanel.add(buildToolBarPanel(), BorderLayout.NORTH);
		
		//ADD THE ROCKCODES PANEL TO THE MAIN PANEL
		mainPanel.add(rockCodesPanel, BorderLayout.CENTER);
		//RETURN THE MAIN PANEL OBJECT
		return mainPanel;
		
		
		
	}
	/**
	 * THIS METHOD IS PRIMARILY USED TO ADD THE MAIN JLIST OBJECT
	 * AND FILL IT WITH THE CODING SCHEME
	 * 
	 * @return a JPanel that holds the library list and nothing else
	 */
	private JPanel buildLibraryPanel(){
		
		//INSTANTIATE THE LIBRARY LIST MODEL
		libraryListModel = new DefaultListModel();
					
		//INSTANTIATE THE LIBRARY LIST- BUILT FROM THE MODEL OBJECT
		libraryList = new JList(libraryListModel);
		
		//SET THE SELECTION MODE TO SINGLE / RADIO [REALLY NB FOR THE MOMENT!!]
		libraryList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		//DEFINE A CUSTOM RENDERED FOR THE LIST
		libraryRenderer = new LibraryListCellRenderer();
		//SET THE LIST LAYER CELL RENDERERER
		libraryList.setCellRenderer(libraryRenderer);
		
		//THIS METHOD WILL INITIALIZE THE LIST BY ADDING THE CODING SCHEME ITEMS, FAULT, SHAPE ETC...
		initializeList();
		
		//IF THE panel EXISTS, REMOVE IT BEFORE ADDING THE NEW lITHOLOGIES PANEL!!
		if (libraryListPanel!=null)
			this.remove(libraryListPanel);
		
		//INSTANTIATE THE TABLE PANEL NEEDED TO CONTAIN THE LAYERS / WILL BE RETURNED
		libraryListPanel = new JPanel(new GridBagLayout());
		//TO BE USED TO ENABLE CHECKABLE ITEMS IN THE USER INTERFACE GUIs
        //THIS IS IN ORDER FOR THE USER TO TICK THE DRAWABLE ITEMS IN THE GIS
        CheckListener listener = new CheckListener(this);
        // THE CHECK LISTENER IS ATTACHED TO THE LIST ITSELF, NOT TO THIS PANEL, SO IT RECEIVES
        // CLICKS ON THE LIST CELLS.
        libraryList.addMouseListener(listener);
        
        //MAKE A SCROLL PANEL, AND ADD THE LIST TO IT
		JScrollPane libraryListScroller = new JScrollPane();
		libraryListScroller.getViewport().add(libraryList);

		//DEFINE THE CONSTRAINTS TO APPLY TO THE GRIDBAGLAYOUT
        GridBagConstraints c = new GridBagConstraints();
        // THE WEIGHTS OF 1.0 AND FILL BOTH LET THE SCROLLER TAKE ALL SPARE SPACE IN THE SINGLE
        // GRID CELL, LESS A 5 PIXEL MARGIN ON EACH SIDE.
        c.gridwidth = 1;
        c.insets = new Insets(5, 5, 5, 5);
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        c.gridx = 0; c.gridy = 0;
		
        libraryListPanel.add(libraryListScroller, c);

		libraryListPanel.validate();
		libraryListPanel.repaint();

		return libraryListPanel;
		
	}
	/**
	 * THIS METHOD IS USED TO BUILD THE TOOLBAR PANEL THAT HOUSES THE CONTROLS TO ENABLE
	 * THE USER TO CREATE AND SAVE BOTH THE CODING SCHEME CODES AND THEIR PAIRED COLOURS
	 * IT ALSO CONTAINS THE DIFFERENT BUTTONS THAT WILL TRIGGER THE DIFFERENT LIBRARY LISTING
	 * THIS IS ON OFFER FOR THE USER
	 * 
	 * @return a JPanel object object that will later be used as the ToolBar for the drawing codes panel
	 */
	@SuppressWarnings("serial")
	private JPanel buildToolBarPanel(){
		JPanel mainPanel = new JPanel();
		// TWO ROWS: THE ICON BUTTONS IN optionsPanel ARE ADDED FIRST AND SIT ON TOP. THE SEARCH
		// FIELD AND THE RECENT / ALL BUTTONS ARE IN THE ROW BELOW.
		mainPanel.setLayout(new GridLayout(2, 1));
		//INSTANTIATE + ADD THE LABEL ADDING COMPONENTS TO THE PANEL
		final JPanel choicesPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		final JPanel optionsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		mainPanel.add(optionsPanel);
		mainPanel.add(choicesPanel);
		
		
		
		//INSTANTIATE + ADD THE LABELS TO INITIALIZE THE SEARCHING MECHANISM
		searchLabel = new JLabel("Search:");
		searchField = new JTextField();
		// FLOWLAYOUT KEEPS THE PREFERRED SIZE, SO THE FIELD STAYS 80 BY 25 PIXELS WHATEVER THE
		// TOOLBAR WIDTH.
		searchField.setPreferredSize(new Dimension(80,25));
		//SET THE DOCUMENT LISTENER FOR THE SEARCH FIELD
		searchField.getDocument().addDocumentListener(searchFieldDocumentListener());
		
		choicesPanel.add(searchLabel);
		choicesPanel.add(searchField);
		
		
		
		//INSTANTIATE + ADD THE BUTTONS TO INITIALIZE THE OBTAINING ALL / RECENT LISTS
		recentEntriesButton = new JButton("Recent");
		recentEntriesButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// THE SETTING IS STORED BEFORE THE LIST IS REBUILT BECAUSE LATER SEARCHES READ IT.
				// WHILE IT IS "Recent", A SEARCH FILTERS ONLY THE RECENT LIST. THE RECENT VIEW
				// NEVER SHOWS SHAPE OR FAULT.
				setting = "Recent";
				buildLibraryList(setting);
				update();
				
			}
			
		});
		choicesPanel.add(recentEntriesButton);
		
		// ADD THE ALL ENTRIES BUTTON
		allEntriesButton = new JButton("All");
		allEntriesButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				setting = "All";
				// initializeList IS USED HERE RATHER THAN buildLibraryList("All") SO THAT SHAPE
				// AND FAULT COME BACK AT THE TOP.
				initializeList();
				update();
				
			}
			
		});
		choicesPanel.add(allEntriesButton);	
		
		//INITIALIZE THE SAVE ROCK CODES BUTTON
		final JButton saveCodesButton = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("saveCode.gif")));
		// THESE TWO SAVE BUTTONS ARE FINAL AND ARE CREATED BEFORE THE ADD BUTTONS SO THAT THE ADD
		// LISTENERS CAN TURN THEM RED. RED MARKS UNSAVED CHANGES, AND EACH SAVE TURNS ITS OWN
		// BUTTON BLACK AGAIN.
		saveCodesButton.setToolTipText("Save geology codes");
		//INITIALIZE THE SAVE LEGEND BUTTON
		final JButton saveColoursButton = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("saveColour.gif")));
		saveColoursButton.setToolTipText("Save colours");
		
		// CREATE A JBUTTON TO ALLOW A NEW CODE TO BE ADDED TO THE EXISTING CODE LIBRARY
		JButton addCodeBtn = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("addCode.gif")));
		addCodeBtn.setToolTipText("Add a new geology code (and optionally a colour)");
		addCodeBtn.addActionListener(new ActionListener() {
	
			@Override
			public void actionPerformed(ActionEvent e) {
				//SHOW THE NEW ROCK ENTRY DIALOG
				CodeDescriptionAndColourDialog rcd=new CodeDescriptionAndColourDialog("Add Rock Layer Code", true, true);
				if (rcd.hasCode()){
					// CODES ARE STORED IN UPPER CASE. WITHOUT A DESCRIPTION THE CODE IS USED AS
					// THE DESCRIPTION, SO AN ENTRY OF "till" GIVES CODE AND DESCRIPTION "TILL".
					String code = rcd.getCode().toUpperCase();
					String description = code;
					if (rcd.hasDescription()){
						description = rcd.getDescription();
					}
					// addRockCode RETURNS FALSE FOR A DUPLICATE AND NOTHING ELSE IS CHANGED THEN.
					// THE PROJECT SCHEME, THE LEGEND AND THE SAVE MARKERS ONLY RECEIVE CODES THAT
					// WERE ACCEPTED HERE.
					if (!SessionWorkspace.addRockCode(code, description, rcd.isProjectCode())){
						JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "Duplicate rock code.  Not added to coding scheme\n\n", "Add Rock Code Rejected", JOptionPane.INFORMATION_MESSAGE);
					}
					else {
						// A PROJECT CODE IS ALSO ADDED TO THE PROJECT LAYER SCHEME, CARRYING ITS
						// COLOUR THERE. THE COLOUR IS ADDED TO THE LEGEND BELOW IN EITHER CASE.
						if (rcd.isProjectCode()){
							LayerScheme ls = RockCodeLibrary.getProjectLayerScheme();
							LayerEntry entry = LayerEntry.newInstance(code);
							if (rcd.hasColour()){
								entry.setColour(rcd.getColour());
							}
							ls.addEntry(entry);
						}
						saveCodesButton.setForeground(Color.RED);
						saveCodesButton.validate();
						if (rcd.hasColour()){
							SessionWorkspace.addColour(code, rcd.getColour());
							
							saveColoursButton.setForeground(Color.RED);
							saveColoursButton.validate();
						}
						
						//UPDATE THE CODING SCHEME
						updateCodingScheme();
						// THE LIST IS REBUILT FROM THE LIBRARY, BACK TO THE FULL VIEW WITH SHAPE
						// AND FAULT, BEFORE THE TREE IS REFRESHED. THE setting FIELD IS NOT RESET.
						SessionWorkspace.updateTree();
					}
				}
			}
		});
		
		optionsPanel.add(addCodeBtn);
		
		
		// ADD A NEW TOOLBAR BUTTON TO ALLOW NEW COLOURS
		//ALONE TO BE ADDED
		JButton addColBtn = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("addColour.gif")));
		addColBtn.setToolTipText("Add a colour");
		addColBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				CodeDescriptionAndColourDialog rcd=new CodeDescriptionAndColourDialog("Add Named Colour", true, false);
				// HERE THE CODE IS THE COLOUR NAME AND IS KEPT AS TYPED, NOT UPPER-CASED. NO CODE
				// IS ADDED, SO THE LIST IS ONLY REPAINTED, NOT REBUILT.
				if (rcd.hasCode() && rcd.hasCode() && rcd.hasColour()){
					SessionWorkspace.addColour(rcd.getCode(), rcd.getColour());
					saveColoursButton.setForeground(Color.RED);
					saveColoursButton.validate();
					update();
				}
			}
			
		});
		optionsPanel.add(addColBtn);

		
		//HARDCODE ASSOCIATED WITH SAVING BOTH THE CODING SCHEME AND THE LEGEND
		saveCodesButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {				
				SessionWorkspace.saveCodingScheme();
				saveCodesButton.setForeground(Color.BLACK);
				saveCodesButton.validate();
				// THE MESSAGE IS CHOSEN FROM isNewWorkspaceCodes AND isNewProjectCodes, AND BOTH
				// ARE READ AFTER saveCodingScheme() HAS RUN. PROJECT CODES ARE ONLY WRITTEN WHEN
				// THE PROJECT ITSELF IS SAVED.
				if (RockCodeLibrary.isNewWorkspaceCodes()){
					if (!RockCodeLibrary.isNewProjectCodes()){
						JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "The rock codes were saved to the workspace coding scheme file.\n\n"
								+ SessionWorkspace.getWorkspacePath()+"\\CODING_SCHEME.godic", "Rock Codes Saved", JOptionPane.INFORMATION_MESSAGE);
					}
					else {
						JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "The rock codes were saved to the workspace coding scheme file.\n\n"
								+ SessionWorkspace.getWorkspacePath()+"\\CODING_SCHEME.godic \n\n"+"To save the project specific codes, please make sure you save the project.\n\n", 
								"Rock Codes Saved", JOptionPane.INFORMATION_MESSAGE);
					}
				}
				else if (RockCodeLibrary.isNewProjectCodes()){
					JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "To save the project specific codes, please make sure you save the project.\n\n", "Rock Codes Not Saved", JOptionPane.WARNING_MESSAGE);
				}
			}
			
		});
		optionsPanel.add(saveCodesButton);
		saveColoursButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {				
				// COLOURS ARE SAVED APART FROM CODES, SO THIS CLEARS ONLY THE COLOUR BUTTON'S RED
				// MARK.
				SessionWorkspace.saveLegend();
				saveColoursButton.setForeground(Color.BLACK);
				saveColoursButton.validate();
				JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "The legend values were saved to the workspace legend file.\n\n"
						+ SessionWorkspace.getWorkspacePath()+"\\LEGEND.txt", "Legend Values Saved", JOptionPane.INFORMATION_MESSAGE);
			}
			
		});
		
		optionsPanel.add(saveColoursButton);
		
		// RETURN THE JPANEL OBJECT THAT HOUSES THE TOOLBAR
		return mainPanel;
		
	}
	/**
	 * THIS METHOD IS USED TO REBUILD THE LIBRARY LIST FOR THE GIVEN SELECTION:
	 * "All", "Recent" OR A SEARCH TERM
	 * 
	 * @param selection
	 */
	private void buildLibraryList(String selection) {
		//FIRST REMOVE ALL ELEMENTS FROM THE LIBRARY LIST
		libraryListModel.clear();
		
		//INSTANTIATE THE DEFAULTLISTMODEL THAT WILL CONTAIN THE LATEST LIBRARY - BUT ONLY THE LATEST ONE
		ArrayList<String> listRockCodes = new ArrayList<String>();
		// ANY SELECTION OTHER THAN EXACTLY "All" OR "Recent" (CASE-SENSITIVE) IS TREATED AS A
		// SEARCH TERM. TYPING EXACTLY "All" THEREFORE SHOWS THE FULL CODE LIST.
		if(selection.equals("All")){
			//ONLY ADD ALL THE ADDITIONAL BOREHOLE CODES
			listRockCodes = buildCompleteRockCodeList();
		}
		else if (!selection.equals("Recent")){
			//USED TO STORE THE WHOLE MASTERLIST FROM WHICH THE SEARCH WILL
			//CARRY OUT ITS FUNCTION
			ArrayList<String>tempMasterList = buildCompleteRockCodeList();
			//CHECK WHETHER THE PREVIOUS SETTING FOR THE RECENT / ALL HAVE LANDED ON RECENT
			if(setting.equalsIgnoreCase("Recent"))
				tempMasterList = recentList;
			//CARRY OUT THE SEARCH THROUGH THE MASTER LIST
			//FOR EVERYTHING THAT CONTAINS THE TERM WITHIN IT [DESIRED SELECTION]
			for (String element : tempMasterList){
				//PUT IN THE INITIAL CHECK TO ESNURE THAT THE SELECTION IS NOT LONGER THAN THE ELEMENT
				if(selection.length()<=element.length() && element.toUpperCase().contains(selection.toUpperCase())){
					// THE MATCH IS A CASE-INSENSITIVE SUBSTRING TEST, SO "and" FINDS BOTH "SAND"
					// AND "SANDSTONE". AN EMPTY TERM MATCHES EVERY CODE.
					listRockCodes.add(element.toUpperCase());
				}
			}
		}
		//ELSE IF THE SETTING IS TO DISPLAY THE RECENT LIST [ACTUALL USED FOR THE LINES - BUT HAS BEEN
		//PUT OVER HERE FOR THE LLC ONLY]
		else if(selection.equals("Recent")){
			// THE RECENT LIST IS SHOWN AS IT IS, IN ORDER OF FIRST USE.
			listRockCodes = recentList;
		}
		
		// SHAPE AND FAULT ARE NEVER ADDED HERE. ONLY initializeList PUTS THEM IN THE LIST.
		DefaultListModel dfm = new DefaultListModel();
		//ADD THE CODE LIBRARY ALLOCATED ITEMS LAST, THEREFORE IDENTIFIABLE BY THE USER AND PAINTED
		//IN THE UI SO!!
		for (String s: listRockCodes){
			dfm.addElement(s.toUpperCase());
		}
		 
   		// THE NEW MODEL REPLACES THE OLD ONE, WHICH WAS ALREADY CLEARED AT THE START.
   		libraryListModel = dfm;
   		libraryList.setModel(libraryListModel);
		
	}
	
	/**
	 * THIS METHOD IS USED TO ADD THE MAIN CODING SCHEME TO THE LIBRARY
	 * PRECEDED BY THE FIXED 'SHAPE' AND 'FAULT' ENTRIES
	 */
	private void initializeList() {

		//APPEND THE ROCK CODES TO THE LISTMODEL OBJECT
		//WRITE ITEMS TO THE CHOOSER
		List<String> allRockCodes = buildCompleteRockCodeList();
		libraryListModel.clear();
		DefaultListModel dfm = new DefaultListModel();
		// SHAPE AND FAULT ALWAYS HEAD THE FULL LIST, AHEAD OF EVERY ROCK CODE, AND THEY APPEAR
		// EVEN WHEN THE LIBRARY HOLDS NO CODES.
		dfm.addElement("SHAPE");
		dfm.addElement("FAULT");
		//ADD THE CODE LIBRARY ALLOCATED ITEMS LAST, THEREFORE IDENTIFIABLE BY THE USER AND PAINTED
		//IN THE UI SO!!
		for (String s: allRockCodes){
			dfm.addElement(s.toUpperCase());
		}
		 
   		libraryListModel = dfm;
   		libraryList.setModel(libraryListModel);
   		
		
		
	}
	/**
	 * THIS LITTLE METHOD IS USED TO COLLECT THE PROJECT LAYER SCHEME CODES
	 * FOLLOWED BY THE SORTED WORKSPACE CODES (UPPER CASE, WITHOUT DUPLICATES)
	 * 
	 * @return the complete list of rock codes
	 */
 	private ArrayList<String> buildCompleteRockCodeList(){
		//IT SEEMS THAT WE'LL ALSO NEED TO ADD THE CODING SCHEME CODE LIBRARY TO AMMEND THINGS ACCORDINGLY
		ArrayList<String> allRockCodes = new ArrayList<String>();
	
		// ADD THE PROJECT LAYER SCHEME DESCRIPTIONS TO THE LIST
		LayerScheme projectScheme = RockCodeLibrary.getProjectLayerScheme();
		// PROJECT CODES COME FIRST, IN SCHEME ORDER AND EXACTLY AS STORED. A NULL OR EMPTY PROJECT
		// SCHEME ADDS NOTHING.
		if (projectScheme != null && projectScheme.hasEntries()){
			for (LayerEntry entry : projectScheme.getEntries()){
				allRockCodes.add(entry.getCode());
			}
		}
		ArrayList<String> workspaceCodes = RockCodeLibrary.getCodesAsList();
		// WITH NO WORKSPACE CODE LIST, ONLY THE PROJECT CODES ARE RETURNED.
		if (workspaceCodes != null){
			Collections.sort(workspaceCodes);
			if (RockCodeLibrary.getCodesAsList()!=null){
				for (String rockCode : RockCodeLibrary.getCodesAsList()){
					// WORKSPACE CODES ARE UPPER-CASED AND SKIPPED WHEN ALREADY PRESENT, SO PROJECT
					// CODES TAKE PRECEDENCE. PROJECT [TILL] WITH WORKSPACE [sand, till] GIVES
					// [TILL, SAND].
					if (!allRockCodes.contains(rockCode.toUpperCase())){
						allRockCodes.add(rockCode.toUpperCase());
					}
					
				}	
			}	
		}
		return allRockCodes;
	
	}
 	
 	private boolean existsInLoadedObjects(String rockCode){
 		
 		//WILL NEED TO PASS THROUGH THE ENTIRE LISTS OF LINES, AND KEEP
 		//A DEDUCTION TABLE OF SORTS!!
 		if(SessionWorkspace.getCrossSections() != null){
	 		for (CrossSection eachCS : SessionWorkspace.getCrossSections()){
	 			if (eachCS.getCorrelationLines()!=null){
	 				for (CorrelationLine eachCorr : eachCS.getCorrelationLines()){
	 					if (eachCorr.getRockCode().equalsIgnoreCase(rockCode))
	 						return true;
	 				}
	 			}
	 		}
 		}
 		return false;
 	}
	
	
	//THIS METHOD ENABLES ME TO CHANGE THE CELLRENDERER OF THE LIS
	//IN ORDER TO TAKE IN ACCOUNT A NEW PARAM [CHECKED OR NOT]
	private void applyLegend(){

		libraryRenderer = new LibraryListCellRenderer();
		//SET THE LIST LAYER CELL RENDERERER
		libraryList.setCellRenderer(libraryRenderer);
		
	}
	
	
	//getters + setters
	public JList getlibraryList() {
		return libraryList;
	}
	
	/**
	 * @return the genericLinesPanel
	 */
	public GenericLinesPanel getGenericLinesPanel() {
		return genericLinesPanel;
	}
	
	
	/**
	 * @param genericLinesPanel the genericLinesPanel to set
	 */
	private void setGenericLinesPanel(GenericLinesPanel genericLinesPanel) {
		this.genericLinesPanel = genericLinesPanel;
	}
	
	//UPDATE THE UI FOR THE PERTINENT VISUAL CHANGES TO TAKE TAKE
	private void update(){
		validate();
		repaint();
	} // private void update()
	
	
	//UPTDATE THE CODING SCHEME - i.e. THE LIBRARY LIST
	public void updateCodingScheme(){
		
		// THIS ALWAYS RESTORES THE FULL LIST, WHATEVER THE SEARCH FIELD OR setting HOLDS.
		initializeList();
		update();
	}
	
	//
	// PUT IN ALL THE MOUSEMOTIONLISTENER AND MOUSELISTENER HOVERS
	//
	
	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		
	}
	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseEntered(MouseEvent e) {
		
	}
	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseExited(MouseEvent e) {
		
	}
	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		
	}
	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
		
	}
	/**
	 * HOOK FOR MOUSE HOVER DETECTION; CURRENTLY DOES NOTHING.
	 * 
	 * @param e
	 */
	public void detectHovers(MouseEvent e){
		
	}
	/* (non-Javadoc)
	 * @see java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseDragged(MouseEvent e) {
		
	}
	/* (non-Javadoc)
	 * @see java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseMoved(MouseEvent e) {
		
	}
	//
	// PUT IN ALL THE MOUSEMOTIONLISTENER AND MOUSELISTENER HOVERS
	//
	
	/**
	 * THIS METHOD IS USED AS A PART OF THE SEARCHING DEVICE IN THE LIBRARY
	 * THIS IS AN UPDATE USED TO change (in an online manner) the library list subject 
	 * to what the user has entered in the SEARCH listener 
	 * 
	 * @return a DocumentListener that will make a change to the llc
	 */
	private DocumentListener searchFieldDocumentListener()
	{
		
	    DocumentListener docListener = new DocumentListener()
	                                   {
	    	
	    	
	            public void changedUpdate(DocumentEvent e)
	            {
	            	
	                //
	                //  Plain text components don't fire these events so we don't need to code for them.
	                //  The method must be defined but the implementation can be empty.
	                //
	                	
	            }

	            public void insertUpdate(DocumentEvent e)
	            {
	                String searchText = searchField.getText();
	                	                
                	// ONLY NON-EMPTY TEXT TRIGGERS A REBUILD. THE TEXT IS TRIMMED FIRST, SO A
                	// FIELD OF ONLY SPACES SEARCHES FOR "" AND LISTS EVERY CODE WITHOUT SHAPE OR
                	// FAULT.
                	if (searchText!=null && searchText.length()>0){
                		// launch the search
                		buildLibraryList(searchText.trim());
                		libraryList.revalidate();
                		libraryList.repaint();
                		update();
                	}
                	
	            }

	            public void removeUpdate(DocumentEvent e)
	            {
	            	System.out.println("DocumentListener.removeUpdate");	                
	                String searchText = searchField.getText();
	                	                
                	// SAME RULE AS FOR INSERTION. DELETING DOWN TO A SHORTER, NON-EMPTY TERM
                	// WIDENS THE RESULTS AGAIN, BUT CLEARING THE FIELD LEAVES THE LAST RESULTS IN
                	// PLACE UNTIL ALL OR RECENT IS PRESSED.
                	if (searchText!=null && searchText.length()>0){
                		// launch the search
                		System.out.println("removeUpdate using: "+searchText);
                		buildLibraryList(searchText.trim());
                		System.out.println("done librarybuild");
                		libraryList.revalidate();
                		libraryList.repaint();
                		update();
                		System.out.println("leaving documentListener.update");
                		
                	}
	            }

	            private void enableButton(DocumentEvent e)
	            {
	            }
	        };
	        
	        return docListener;
	}
	
	/**
	 * THIS METHOD WILL BE USED TO FURTHER UPDATE THE RECENT LIST OF ITEMS
	 * @param rockCode The rock code that will potentially be added as a new entry to the list of recent entries
	 */
	public void addRecent(String rockCode) {
		
		//BEGIN BY CHECKING THAT IF THE ENTRY ALREADYT EXISTS
		boolean exists=false;
		// DUPLICATES ARE FOUND WITHOUT REGARD TO CASE AND ENTRIES ARE STORED IN UPPER CASE, SO
		// "till" AFTER "TILL" ADDS NOTHING. THE LIST KEEPS FIRST-USE ORDER AND HAS NO SIZE LIMIT.
		for (String eachRockCode : recentList){
			if(rockCode.equalsIgnoreCase(eachRockCode))
				exists=true;
		}		
		if (!exists)
			recentList.add(rockCode.toUpperCase());
		
	}
	/**
	 * @return the callingDialog
	 */
	public GenericDialog getCallingDialog() {
		return callingDialog;
	}
	/**
	 * @param callingDialog the callingDialog to set
	 */
	public void setCallingDialog(GenericDialog callingDialog) {
		this.callingDialog = callingDialog;
	}
	
}
