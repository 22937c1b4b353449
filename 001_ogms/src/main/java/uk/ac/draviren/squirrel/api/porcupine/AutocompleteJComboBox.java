/*
 * An editable combo box whose dropdown list is rebuilt from a searchable listing each time the
 * editor text changes. Document insert and remove events call update, which runs later on the
 * Swing event thread, searches with the current text and replaces the items with the typed text
 * plus the sorted, unique names found. A focus listener opens the popup on focus when there is
 * text and closes it when focus is lost. The firstCall flag, shared by every update, stops the
 * first refresh from opening the popup or taking focus.
 */
package uk.ac.draviren.squirrel.api.porcupine;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import ogms.api.reference.Dictionary;
import ogms.api.reference.DictionaryEntry;
import ogms.api.reference.SearchableDictionaryListing;

public class AutocompleteJComboBox extends JComboBox {

    static final long serialVersionUID = 4321421L;
    private final SearchableDictionaryListing searchable;
    private final Dictionary dic;
    /**
     * Cleared after the first update, so only that first refresh leaves the popup and focus alone.
     */
    private boolean firstCall = true;

    public AutocompleteJComboBox(SearchableDictionaryListing s, Dictionary d) {
        this.searchable = s;
        this.dic = d;
        setEditable(true);

        Component c = getEditor().getEditorComponent();
        // The listeners below attach to the editor's document and caret, so any editor that is not
        // a text component is rejected at construction.
        if (!(c instanceof JTextComponent)) {
            throw new IllegalStateException("Editing component is not a JTextComponent!");
        }


        final JTextComponent tc = (JTextComponent) c;
        tc.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void changedUpdate(DocumentEvent event) {
            }

            @Override
            public void insertUpdate(DocumentEvent event) {
                update(tc);
            }

            @Override
            public void removeUpdate(DocumentEvent event) {
                update(tc);
            }
        });
        tc.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent event) {
                if (tc.getText().length() > 0) {
                    setPopupVisible(true);
                }
            }

            @Override
            public void focusLost(FocusEvent event) {
                setPopupVisible(false);
                System.out.println("focus lost");
            }
        });
    }


    public void update(final JTextComponent tc) {
        // Deferred so that items are replaced after the document has finished notifying listeners,
        // not while it is still notifying them.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
               System.out.println("update");
                // update suggestion list
                List<DictionaryEntry> founds = new ArrayList<DictionaryEntry>();
                founds.addAll(searchable.search(tc.getText(), true));
                founds = searchable.search(tc.getText(), true);
                // A TreeSet drops duplicate names and keeps them in alphabetical order, so entries
                // named "b", "a", "a" yield the items "a" and "b".
                Set<String> foundSet = new TreeSet<String>();
                for (DictionaryEntry s : founds) {
                    foundSet.add(s.getName());
                }
                // Editing is off while the items are replaced and back on afterwards. On the first
                // call the popup and focus are left alone.
                setEditable(false);
                removeAllItems();
                // The typed text stays as the first item unless a found name equals it exactly;
                // typing "ab" with the match "abc" gives the items "ab" and "abc".
                if (!foundSet.contains(tc.getText())) {
                    addItem(tc.getText());
                }
                for (String s : foundSet) {
                    addItem(s);
                }
                setEditable(true);
                if (!firstCall) {
                    setPopupVisible(true);
                    tc.requestFocus();
                }
                // Moves the selection start to the end of the text so that further typing appends.
                tc.setSelectionStart(tc.getText().length());
                firstCall = false;
           
            }
        });


    }

    /**
     * Rebuilds the items the same way as update, but it always requests focus and never opens the
     * popup or checks firstCall.
     */
    public void updateRecents(final JTextComponent tc) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // update suggestion list
                List<DictionaryEntry> founds = new ArrayList<DictionaryEntry>();
                Set<String> foundSet = new TreeSet<String>();
                for (DictionaryEntry s : founds) {
                    foundSet.add(s.getName());
                }
                setEditable(false);
                removeAllItems();
                if (!foundSet.contains(tc.getText())) {
                    addItem(tc.getText());
                }
                for (String s : foundSet) {
                    addItem(s);
                }
                setEditable(true);
                tc.requestFocus();
                tc.setSelectionStart(tc.getText().length());
                
            }
        });


    }
}
