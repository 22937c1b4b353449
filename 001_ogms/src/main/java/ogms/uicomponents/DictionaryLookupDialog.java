/*
 * A modal dialog that lets the user pick one DictionaryEntry from a Dictionary. The constructor
 * builds a search field, two option checkboxes and a result list, and indexes every dictionary
 * entry in a SearchableDictionaryListing, by code or by text depending on a flag. Editing the
 * search text or toggling either checkbox calls doSearch. Empty text and "*" are handled at once
 * on the event thread; any other text is queried on a background thread, and a generation counter
 * drops results that arrive after a newer search has started. The list starts with the session's
 * recent codes for this dictionary. OK stores the selected row in sel, records it as a recent code
 * and hides the dialog, which releases the blocked showDialog caller.
 */
package ogms.uicomponents;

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
import ogms.api.reference.DictionaryEntryComparator;
import ogms.api.reference.SearchableDictionaryListing;
import ogms.context.SessionWorkspace;
import ogms.porcupine.uicomponents.SelectionListCellRenderer;

/**
 * Dialog for looking up an entry in a dictionary.
 * Selections are saved as recent codes in the session workspace
 */
public class DictionaryLookupDialog extends GenericDialog {
    
    //for the searching
    private SearchableDictionaryListing searchableListing;
    
    private String field;
    private JButton okButton;
    private JTextField searchField;
    private DefaultListModel searchListModel;
    private JList searchList;
    /**
     * Rows currently shown, copied into searchListModel by buildSelectionList; the empty and "*"
     * paths clear and refill it, while a background search replaces it with its own result list.
     */
    private List<DictionaryEntry> selectionList = new ArrayList<DictionaryEntry>();
    private SelectionListCellRenderer listRenderer;
    /**
     * Entry chosen with OK; stays null until okTool runs, and is what getSelectedDictionaryEntry
     * returns.
     */
    private DictionaryEntry sel = null;
    private DefaultListModel theListValues;
    private JCheckBox sortByCodeCheck;
    private JCheckBox matchStartCheck;
    private boolean searchByCode = true;
    /**
     * Incremented by every doSearch call; a background search applies its results only if no later
     * call has happened since it started.
     */
    private int searchGeneration = 0;

    private Dictionary dic;
    
    /** 
     * Creates a new dictionary lookup dialog
     * @param title an informative title for what you're searching (i.e. Hydrologic Feature)
     */
    public DictionaryLookupDialog(String title, Dictionary dic, boolean searchByCode) {
        this.dic = dic;
        this.searchByCode = searchByCode;
        
        field = title;
        
        searchableListing = new SearchableDictionaryListing();

        this.setModal(true);
        this.setTitle("Dictionary lookup (" + field + ")");
        toFront();
        
        JToolBar jtb = buildToolbar();
        JPanel searchPanel = buildSearchPanel();
        JPanel selectionPanel = buildSelectionPanel();
        JPanel mainPanel = new JPanel(new GridBagLayout());
        
        // Indexes every entry before any search can run, using the same flag the toolbar checkbox
        // was just set to.
        buildTrieDictionary(searchByCode);

        Insets insets1 = new Insets(5, 5, 5, 5);
        Insets insets2 = new Insets(5, 12, 5, 5);
        mainPanel.add(searchPanel, createGBC(0, 0, 1, insets1));
        mainPanel.add(jtb, createGBC(0, 1, 1, insets2));
        mainPanel.add(selectionPanel, createGBC(0, 2, 2, insets1));

        JPanel buttonPanel = new JPanel();
        okButton = new JButton("OK");
        okButton.setEnabled(false); //nothing is selected yet
        // The dialog is modal, so hiding it returns control to the showDialog caller; okTool must
        // run first so sel is already set when the caller reads it.
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                okTool();
                setVisible(false);
            }
        });
        buttonPanel.add(okButton);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        
        // The size is fixed at the packed preferred size, which comes mainly from the search field
        // (330x20) and the list scroller (400x250).
        setResizable(false);
        pack();
    }
    

    /**
     * Build the tool bar for the selection panel
     * @return the tool bar
     */
    private JToolBar buildToolbar() {
        JToolBar jtb = new JToolBar();
        jtb.setFloatable(false);
        jtb.setRollover(true);

        sortByCodeCheck = new JCheckBox("Search by codes");
        // Set before the listener is attached, so construction does not trigger a rebuild; the
        // constructor indexes once on its own.
        sortByCodeCheck.setSelected(this.searchByCode);
        // Either direction rebuilds the index with the new code flag, then reruns the current text
        // so the list matches the new mode.
        sortByCodeCheck.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange()==ItemEvent.DESELECTED) { // search by text
                    buildTrieDictionary(false);
                    String searchText = searchField.getText();
                    if (searchText != null) {
                        doSearch(searchText.trim());
                    }
                } else {
                    buildTrieDictionary(true);
                    String searchText = searchField.getText();
                    if (searchText != null) {
                        doSearch(searchText.trim());
                    }
                }
            }
        });
        jtb.add(sortByCodeCheck);
        
        matchStartCheck = new JCheckBox("Match start of word");
        matchStartCheck.setSelected(true);
        // The match-start state is read when a search starts, so toggling only needs to rerun the
        // current text.
        matchStartCheck.addItemListener(new ItemListener(){

            public void itemStateChanged(ItemEvent e) {
                String searchText = searchField.getText();
                if (searchText != null)
                    doSearch(searchText.trim());
            }});
        jtb.add(matchStartCheck);

        
        return jtb;
    }

    /**
     * Build the searching panel, including text field
     * @return JPanel
     */
    private JPanel buildSearchPanel() {
        JPanel searchPanel = new JPanel(new GridBagLayout());
        JLabel searchLabel = new JLabel("Search:");
        Dimension tfDim = new Dimension(330, 20);
        // The initial text goes in before the document listener is added, so it triggers no
        // search.
        searchField = new JTextField("Type to search. Use * to show all entries");
        searchField.getDocument().addDocumentListener(searchFieldDocumentListener());
        searchField.setPreferredSize(tfDim);

        Insets insets1 = new Insets(10, 10, 5, 25);
        Insets insets2 = new Insets(5, 5, 5, 10);
        searchPanel.add(searchLabel, createGBC(0, 0, 1, insets1));
        searchPanel.add(searchField, createGBC(1, 0, 1, insets2));

        return searchPanel;
    }

    /**
     * Create the selection list model, then build the 
     * selection model panel
     * @return JPanel
     */
    private JPanel buildSelectionPanel() {
        // The model must exist before initializeSelectionList fills it with recent codes.
        searchListModel = new DefaultListModel();
        initializeSelectionList();

        searchList = new JList(searchListModel);
        searchList.addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                // Intermediate events during a selection gesture are skipped; OK is enabled
                // exactly when a row is selected, which okTool relies on.
                if (!e.getValueIsAdjusting()) {
                    if (searchList.getSelectedIndex() == -1) {
                        okButton.setEnabled(false);
                    } else {
                        okButton.setEnabled(true);
                    }
                }
            }
        });
        // okTool reads a single index, so only one row may be selected.
        searchList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        Dimension dim = new Dimension(400, 250);
        JScrollPane selectionListScroller = new JScrollPane();
        selectionListScroller.setPreferredSize(dim);
        selectionListScroller.getViewport().add(searchList);

        JPanel selectionPanel = new JPanel(new GridBagLayout());
        Insets insets = new Insets(5, 5, 5, 5);
        selectionPanel.add(selectionListScroller, createGBC(0, 0, 1, insets));

        listRenderer = new SelectionListCellRenderer();
        searchList.setCellRenderer(listRenderer);
        searchList.revalidate();
        searchList.repaint();

        return selectionPanel;
    }

    /**
     * Clears and refills the index from the full dictionary, calling setCode with the flag on each
     * entry before inserting it, so every mode switch costs one pass over all entries.
     */
    private void buildTrieDictionary(boolean isCode) {
        searchableListing.clear();
        for (DictionaryEntry mdv : dic.getEntriesAsList()) {
            mdv.setCode(isCode);
            searchableListing.insert(mdv);
        }
    }

    /**
     * Initial entries in the selection list are based on recent codes
     */
    private void initializeSelectionList() {
        // The recent codes are copied before sorting so the manager's list keeps its own order; a
        // null or empty list leaves the dialog starting with no rows.
        ArrayList<DictionaryEntry> recentCodesMasterList = SessionWorkspace.getDictionaryManager().getRecentCodes(dic);
        if (recentCodesMasterList!=null && recentCodesMasterList.size() > 0) {
            ArrayList<DictionaryEntry> recentCodes = (ArrayList<DictionaryEntry>) recentCodesMasterList.clone();
            Collections.sort(recentCodes, new DictionaryEntryComparator());
            for (DictionaryEntry mdv : recentCodes) {
                searchListModel.addElement(mdv);
            }
        }
    }

    /**
     * Fill the selection model with relevant entries
     */
    private void buildSelectionList() {
        // Clearing first drops the rows of the previous search; rows are then added in
        // selectionList order.
        searchListModel.clear();
        for (DictionaryEntry mdv : selectionList) {
            searchListModel.addElement(mdv);
        }
    }

    /**
     * Document listener event handler
     * @return DocumentListener
     */
    private DocumentListener searchFieldDocumentListener() {
        DocumentListener docListener = new DocumentListener() {

            // Attribute changes do not alter the text, so no search is needed.
            public void changedUpdate(DocumentEvent e) {
            }

            // Each insertion or removal reruns the search on the trimmed text; a replacement fires
            // both, and the generation check keeps only the later result.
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
     * Updates the selection model
     */
    private void updateList() {
        buildSelectionList();
        searchList.revalidate();
        searchList.repaint();
    }

    /**
     * Show the dialog
     * @param globalParent parent component for centering
     */
    public void showDialog(Component globalParent) {
        // Because the dialog is modal, setVisible blocks here until OK hides it or the dialog is
        // otherwise closed.
        setLocationRelativeTo(globalParent);
        setVisible(true);
    }

    /**
     * Finds the relevant entries; "*" shows all entries
     * @param searchString the text to match with entries
     */
    private void doSearch(String searchString) {
        // The counter is bumped on every path, so an empty or "*" search also voids any background
        // search still running. Example: typing "ab" starts generation 1 and "abc" starts 2; if
        // the results for 1 arrive last, they are dropped because 1 != 2. Both the increment and
        // the check run on the event thread, where the listeners call this method.
        final int generation = ++searchGeneration;
        // Empty text clears the list without querying the index.
        if (searchString.length() == 0) {
            selectionList.clear();
            updateList();
            return;
        }

        // Shows all entries in the dictionary's own list order, unsorted and without a background
        // thread.
        if (searchString.trim().equals("*")) {
            selectionList.clear();
            selectionList.addAll(dic.getEntriesAsList());
            updateList();
            return;
        }

        // The index query runs off the event thread; invokeLater moves the result back onto it
        // before any Swing state is touched.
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
     * Requires a selected row: with none, the index is -1 and the model lookup fails. The choice
     * is added through the same manager that initializeSelectionList reads recent codes from.
     */
    public void okTool() {
        int selectedIx = searchList.getSelectedIndex();
        sel = (DictionaryEntry)searchList.getModel().getElementAt(selectedIx);
        
        //Save this to recent codes
        SessionWorkspace.getDictionaryManager().addRecentCode(dic, sel);
        
    }

    /**
     * Null until OK has been pressed.
     */
    public DictionaryEntry getSelectedDictionaryEntry() {
        return sel;
    }

    /**
     * Class builder method for creating GridBagConstraints for JPanels
     * @param x position in grid
     * @param y position in grid
     * @param gridwidth desired width
     * @param insets insets to add to component
     * @return GridBagConstraints
     */
    private GridBagConstraints createGBC(int x, int y, int gridwidth, Insets insets) {
        // Column 0 anchors west and fills both ways, while other columns anchor east and fill only
        // horizontally; for example, the search label sits at x=0 and its field at x=1. Weights
        // stay at their zero defaults.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = insets;
        c.gridx = x;
        c.gridy = y;
        c.gridwidth = gridwidth;
        c.gridheight = 1;
        c.anchor = (x == 0) ? GridBagConstraints.WEST : GridBagConstraints.EAST;
        c.fill = (x == 0) ? GridBagConstraints.BOTH
                : GridBagConstraints.HORIZONTAL;
        return c;
    }
}
