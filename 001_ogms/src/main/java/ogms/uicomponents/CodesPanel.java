/*
 * Shows every code from the rock code library as an alphabetically sorted, single-selection list
 * inside a scroll pane, using the library cell renderer in its simple mode. The list is filled
 * once, during construction.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import ogms.api.stratigraphy.RockCodeLibrary;
import ogms.uicomponents.stratigraphy.LibraryListCellRenderer;

public class CodesPanel extends JPanel{

	private DefaultListModel libraryListModel;
	private JList libraryList;
	private LibraryListCellRenderer libraryRenderer;
	
	public CodesPanel(){
		super();
		init();
	}
	
	private void init(){
		this.setLayout(new BorderLayout());
		
		libraryListModel = new DefaultListModel();
		libraryList = new JList(libraryListModel);
		libraryList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		libraryRenderer = new LibraryListCellRenderer();
		libraryRenderer.setSimple(true);
		libraryList.setCellRenderer(libraryRenderer);
		libraryList.setPreferredSize(new Dimension(400,600));
		// Runs after the renderer is set and replaces the model created just above.
		initializeList();
		
		JScrollPane libraryListScroller = new JScrollPane(libraryList);
		this.add(libraryListScroller,BorderLayout.CENTER);
	}
	
	private void initializeList(){
		ArrayList<String> listRockCodes = RockCodeLibrary.getCodesAsList();
		libraryListModel.clear();		
		// Sorts the returned list in place, so the model receives codes in natural String order,
		// with upper case before lower case.
		Collections.sort(listRockCodes);
		DefaultListModel dfm = new DefaultListModel();
		for (String eachRockCode : listRockCodes){
			dfm.addElement(eachRockCode);
		}	
		libraryListModel = dfm;
		libraryList.setModel(libraryListModel);
	}
	
}
