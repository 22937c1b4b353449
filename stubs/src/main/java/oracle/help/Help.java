// Stand-in for oracle.help.Help (Oracle Help for Java, not served by any registry here): only
// the members the project calls. A plain Swing viewer of the helpsets' HTML pages.
package oracle.help;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.HyperlinkEvent;

import oracle.help.library.helpset.HelpSet;

/**
 * A help system: a window listing the topics of the added helpsets beside an HTML pane that
 * shows the chosen topic and follows its links.
 */
public class Help {

    private final List<HelpSet> books = new ArrayList<HelpSet>();
    private JFrame frame;

    /**
     * Creates an empty help system. The flags (combine books, use label info, docked by
     * default) only concern the original's navigator layout and are not used here.
     */
    public Help(boolean combineBooks, boolean useLabelInfo, boolean dockedByDefault) {
    }

    public void addBook(HelpSet book) {
        books.add(book);
    }

    /** Opens the help window on the home page of the first helpset. */
    public void showNavigatorWindow() {
        final JEditorPane page = new JEditorPane();
        page.setEditable(false);
        page.addHyperlinkListener(e -> {
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                show(page, e.getURL());
            }
        });
        final DefaultListModel<String> names = new DefaultListModel<String>();
        final List<URL> pages = new ArrayList<URL>();
        for (HelpSet book : books) {
            for (Map.Entry<String, URL> topic : book.getTopics().entrySet()) {
                names.addElement(topic.getKey());
                pages.add(topic.getValue());
            }
        }
        final JList<String> topicList = new JList<String>(names);
        topicList.addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting() && topicList.getSelectedIndex() >= 0) {
                show(page, pages.get(topicList.getSelectedIndex()));
            }
        });
        if (frame != null) {
            frame.dispose();
        }
        frame = new JFrame(books.isEmpty() || books.get(0).getTitle() == null ? "Help" : books.get(0).getTitle());
        frame.getContentPane().add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(topicList),
                new JScrollPane(page)));
        frame.setSize(900, 650);
        frame.setLocationRelativeTo(null);
        if (!books.isEmpty() && books.get(0).getHomePage() != null) {
            show(page, books.get(0).getHomePage());
        }
        frame.setVisible(true);
    }

    private static void show(JEditorPane page, URL url) {
        try {
            page.setPage(url);
        } catch (IOException e) {
            page.setContentType("text/plain");
            page.setText("Cannot open help page " + url + ": " + e.getMessage());
        }
    }
}
