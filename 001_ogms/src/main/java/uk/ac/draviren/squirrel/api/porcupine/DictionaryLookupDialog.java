package uk.ac.draviren.squirrel.api.porcupine;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import ogms.api.reference.Dictionary;
import ogms.api.reference.DictionaryEntry;
import ogms.api.reference.SearchableDictionaryListing;

/**
 * Dialog that allows user to lookup dictionary items. Can be used for 
 * other dictionaries. Please connect to SearchableDictionaryListing for this.
 */
public class DictionaryLookupDialog extends JDialog {
    
    /**
     * Search index over the dictionary entries; it is rebuilt whenever the code/name toggle
     * changes.
     */
    private SearchableDictionaryListing searchableListing;
    
    private String field;
    
    private JButton okButton, cancelButton;
    
    private JTextField searchField;
    
    private DefaultListModel searchListModel;
    private JList searchList;
    
    // the results of the search
    private List <DictionaryEntry> selectionList = new ArrayList<DictionaryEntry>();;
    
    // the list cell renderer
    private SelectionListCellRenderer listRenderer;
    
    // the selected value
    private String sel;
    
    private DefaultListModel theListValues;
    
    private JCheckBox sortByCodeCheck;
    private JCheckBox matchStartCheck;
    
    private boolean searchByCode = true; // default when dialog is built. 
    private int searchGeneration = 0;
    
    private Dictionary dic;
    
    /**
     * Construct the dialog for searching.
     * @param fieldName the name of the field shown in the title
     * @param dic the dictionary listing to use
     * @param searchByCode specifies if the search will be performed on codes or
     * items
     */
    public DictionaryLookupDialog(String fieldName, Dictionary dic, boolean searchByCode) {
        
        // set the dictionary
        this.dic = dic;
        
        // This must be set before buildToolbar, which reads it to initialise the "Search by codes"
        // checkbox.
        this.searchByCode = searchByCode;
        
        this.field = fieldName;
        
        this.searchableListing = new SearchableDictionaryListing();
        
        this.setModal(true);
        this.setTitle("Dictionary lookup" + " (" + field + ")");
        this.toFront();
        
        JToolBar jtb = buildToolbar();
        
        JPanel searchPanel = buildSearchPanel();
        
        // The selection panel is seeded with recent codes looked up by dictionary name, so dic
        // must already be set.
        JPanel selectionPanel = buildSelectionPanel();
        
        JPanel mainPanel = new JPanel(new GridBagLayout());
        
        // set up the dictionary trie
        this.buildTrieDictionary(searchByCode);
        
        Insets panelInsets = new Insets(5, 5, 5, 5);
        Insets toolbarInsets = new Insets(5, 12, 5, 5);
        
        mainPanel.add(searchPanel, createGBC(0, 0, 1, panelInsets));
        mainPanel.add(jtb, createGBC(0, 1, 1, toolbarInsets));
        mainPanel.add(selectionPanel, createGBC(0, 2, 2, panelInsets));
        
        JPanel buttonPanel = new JPanel();
        
        this.okButton = new JButton("OK");
        // OK stays disabled until a list row is selected, because okTool reads the selected index.
        this.okButton.setEnabled(false);
        this.okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                okTool();
                // okTool runs before hiding so the selection is stored before the modal setVisible
                // call returns to the caller.
                DictionaryLookupDialog.this.setVisible(false);
            }
        });
        buttonPanel.add(okButton);
        
        this.cancelButton = new JButton("Cancel");
        this.cancelButton.setEnabled(true);
        this.cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Cancel leaves sel unchanged, which is null if OK was never pressed.
                DictionaryLookupDialog.this.setVisible(false);
            }
        });
        buttonPanel.add(cancelButton);

        this.getContentPane().setLayout(new BorderLayout());
        this.getContentPane().add(mainPanel, BorderLayout.CENTER);
        this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        
        this.setResizable(false);
        this.pack();
    }
    
    /**
     * Builds the toolbar.
     * @return the tool bar.
     */
    private JToolBar buildToolbar() {
        
        // Setup toolbar
        JToolBar jtb = new JToolBar();
        jtb.setFloatable(false);
        jtb.setRollover(true);
        
        this.sortByCodeCheck = new JCheckBox("Search by codes");
        this.sortByCodeCheck.setSelected(searchByCode);
        this.sortByCodeCheck.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Either state rebuilds the index for the chosen key and reruns the current
                // search, so the results always match the checkbox.
                if (e.getStateChange() == ItemEvent.DESELECTED) {
                    buildTrieDictionary(false);
                    String searchText = searchField.getText();
                    if (searchText != null) {
                        doSearch(searchText.trim());
                    }
                }
                else {
                    buildTrieDictionary(true);
                    String searchText = searchField.getText();
                    if (searchText != null) {
                        doSearch(searchText.trim());
                    }
                }
            }
        });
        jtb.add(this.sortByCodeCheck);
        
        this.matchStartCheck = new JCheckBox("Match start of word");
        // Matching from the start of the word is on by default; toggling it reruns the current
        // search.
        this.matchStartCheck.setSelected(true);
        this.matchStartCheck.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                String searchText = searchField.getText();
                if (searchText != null) {
                    doSearch(searchText.trim());
                }
            }
        });
        jtb.add(this.matchStartCheck);
        
        return jtb;
    }
    
    /**
     * Builds the search panel.
     * @return the panel.
     */
    private JPanel buildSearchPanel() {
        
        JPanel searchPanel = new JPanel(new GridBagLayout());

        JLabel searchLabel = new JLabel("Search:");
        
        Dimension tfDim = new Dimension(330, 20);
        this.searchField = new JTextField("Type to search. Use * to show all entries");
        this.searchField.setSelectionStart(0);
        // 41 is the length of the hint text, so the whole hint is selected and the first keystroke
        // replaces it; keep the two in step if the hint changes.
        this.searchField.setSelectionEnd(41);
        this.searchField.getDocument().addDocumentListener(searchFieldDocumentListener());
        this.searchField.setPreferredSize(tfDim);
        
        Insets labelInsets = new Insets(10, 10, 5, 25);
        Insets fieldInsets = new Insets(5, 5, 5, 10);
        
        searchPanel.add(searchLabel, createGBC(0, 0, 1, labelInsets));
        searchPanel.add(searchField, createGBC(1, 0, 1, fieldInsets));
        
        return searchPanel;
    }
    
    /**
     * Builds the selection panel
     * @return the panel
     */
    private JPanel buildSelectionPanel() {
        
        // The model holds String recent codes at first and DictionaryEntry search results later;
        // okTool handles both types.
        this.searchListModel = new DefaultListModel();
        this.initializeSelectionList();

        this.searchList = new JList(searchListModel);
        
        this.searchList.addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                // Intermediate adjusting events are ignored; OK is enabled exactly when a row is
                // selected.
                if (!e.getValueIsAdjusting()) {
                    
                    if (searchList.getSelectedIndex() == -1) {
                        okButton.setEnabled(false);
                    }
                    else {
                        okButton.setEnabled(true);
                    }
                }
            }
        });
        
        this.searchList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        Dimension dim = new Dimension(400, 250);
        
        JScrollPane selectionListScroller = new JScrollPane();
        selectionListScroller.setPreferredSize(dim);
        selectionListScroller.getViewport().add(this.searchList);
        
        JPanel selectionPanel = new JPanel(new GridBagLayout());
        
        Insets insets = new Insets(5, 5, 5, 5);
        
        selectionPanel.add(selectionListScroller, createGBC(0, 0, 1, insets));
        
        this.listRenderer = new SelectionListCellRenderer();
        this.searchList.setCellRenderer(listRenderer);
        searchList.revalidate();
        searchList.repaint();
        
        return selectionPanel;
    } 
    
    /**
     * Fills the trie dictionary listing with entries.
     * @param isCode switches searching by code
     */
    private void buildTrieDictionary(boolean isCode) {

        // The index is cleared first so that entries keyed in the previous mode do not remain.
        this.searchableListing.clear();
        for (DictionaryEntry entry: this.dic.getEntriesAsList()) {
            // Each entry is flagged with the chosen mode before it is inserted.
            entry.setCode(isCode);
            this.searchableListing.insert(entry);
        }
    }
    
    /**
     * Builds the initial selection list containing recent codes used. If 
     * not possible to access or no recent codes then empty is displayed.
     * This list is used as the default when dialog shown.
     */
    private void initializeSelectionList() {
        
        ArrayList<String> recentCodesMasterList = SessionInfo.getRecentCodes(this.dic.getName());

        // If there are no recent codes (null or empty), the list starts empty.
        if (recentCodesMasterList == null || recentCodesMasterList.size() <= 0) {
            return;
        }
        
        // Recent codes are shown in alphabetical order; the list is sorted in place.
        Collections.sort(recentCodesMasterList);
        
        for (String code : recentCodesMasterList) {
            searchListModel.addElement(code);            
        }
    }
    
    /**
     * Builds the selection list.
     */
    private void buildSelectionList() {

        // Refilling replaces everything, including the initial recent codes.
        searchListModel.clear();
        for (DictionaryEntry entry : this.selectionList) {
            searchListModel.addElement(entry);
        }
    }
    
    /**
     * Document listener on the search field. This allows for incremental 
     * searching.
     * @return listener.
     */
    private DocumentListener searchFieldDocumentListener() {
        
        DocumentListener docListener = new DocumentListener() {
            
            // Attribute changes do not alter the text, so no search is run.
            public void changedUpdate(DocumentEvent e) {
            }
            
            public void insertUpdate(DocumentEvent e) {
                String searchText = searchField.getText();
                if (searchText != null) {
                    doSearch(searchText.trim());
                }
            }
            public void removeUpdate(DocumentEvent e) {
                String searchText = searchField.getText();
                if (searchText != null) {
                    doSearch(searchText.trim());
                }
            }
            
            private void enableButton(DocumentEvent e) {
            }
        };
        return docListener;
    }
    
    /**
     * Sync the dictionary entries with the list that are being displayed.
     */
    private void updateList() {
        
        this.buildSelectionList();
        searchList.revalidate();
        searchList.repaint();      
    }
    
    /**
     * Show the dialog. This is done as a seperate call to allow dialog to be 
     * built but not shown.
     * @param globalParent parent component
     */
    public void showDialog(Component globalParent) {
        
        this.setLocationRelativeTo(globalParent);
        this.setVisible(true);
    } 
    
    /**
     * Perform the search.
     * @param searchString the string to try to complete
     */
    private void doSearch(final String searchString) {
        final int generation = ++searchGeneration;
        
        // return empty if nothing in search field.
        if (searchString.length() == 0) {
            // Empty text clears the results synchronously, without a search thread.
            this.selectionList.clear();
            this.updateList();
            return;
        }
        
        // return all items in dictionary if * is entered
        if (searchString.trim().equals("*")) {
            // "*" lists the whole dictionary directly, bypassing the index.
            this.selectionList.clear();
            this.selectionList.addAll(this.dic.getEntriesAsList());
            this.updateList();
            return;
        }
        
        // The index search runs off the event thread. The result is then shown through
        // invokeLater, because the Swing list model must be updated on the event thread.
        Thread searchThread = new Thread(new Runnable() {
            public void run() {
                
                final List<DictionaryEntry> results = searchableListing.search(searchString, matchStartCheck.isSelected());
                
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        
                        if (generation == searchGeneration) {
                            selectionList = results;
                            updateList();
                        }
                    }
                });
            }
        });
        searchThread.start();
    }
    
    /**
     * Process ok button pressed. 
     */
    public void okTool() {
        
        // Reached from the OK button, which is enabled only while a row is selected, so the index
        // is not -1 there.
        int selectedIx = this.searchList.getSelectedIndex();
        
        // if right type of object then get the code and then add it to the persistent list of recently used codes.
        if (this.searchList.getModel().getElementAt(selectedIx) instanceof DictionaryEntry) {
            sel = ((DictionaryEntry) this.searchList.getModel().getElementAt(selectedIx)).getName();
            SessionInfo.addRecentCode(dic.getName(), sel);
        }
        else { // get the the string
            sel = (String) this.searchList.getModel().getElementAt(selectedIx);
        }
    }
    
    /**
     * Gets the selection. This should only be called after ok.
     * @return the selected dictionary entry.
     */
    public String getSelectedDictionaryEntry() {
        // Null until OK has been pressed.
        return this.sel;
    }

    /**
     * A handler for setting constrains on GridBagLayout. This utility reduces 
     * the amount of code.
     * @param x
     * @param y
     * @param gridwidth
     * @param insets
     */
    private GridBagConstraints createGBC(int x, int y, int gridwidth, Insets insets) {

        GridBagConstraints c = new GridBagConstraints();
        
        c.insets = insets;

        c.gridx = x;
        c.gridy = y;
        c.gridwidth = gridwidth;
        c.gridheight = 1;

        // Column 0 is anchored west and fills both ways; other columns are anchored east and fill
        // horizontally.
        c.anchor = (x == 0) ? GridBagConstraints.WEST : GridBagConstraints.EAST;
        c.fill = (x == 0) ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
        
        return c;
    }
}
