import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

/**
 * Window holding two card tables, index 0 for the main deck and 1 for the sideboard. The tab
 * index, deckTable and deckMap all share that index, so tab order must stay Deck then Sideboard.
 */
public class DeckWindow extends JFrame implements Deck, Printable, TableModelListener, ChangeListener {
    //GUI COMPONENTS
    JTable[] deckTable = new JTable[2];
    JTabbedPane deckTabbedPane = null;
    JTextArea deckCount = null;

    //*FILE INFORMATION
    File saveFile = null;
    /**
     * Set by every add or delete, cleared only by a successful save or after open has loaded a
     * file. attemptClose asks about saving only while it is true.
     */
    boolean dirty = false;

    //*DECK TABLE INFORMATION
    static int deleteQty = 1;

    /**
     * Each map is keyed by card name, so a table holds at most one Card per name, and that Card
     * carries its quantities for every set. TreeMap order makes both table rows and printed lines
     * follow name order.
     */
    TreeMap[] deckMap = new TreeMap[]{
        new TreeMap(), new TreeMap()
    };

    /**
     * Written verbatim at the start of every saved file. The inline DTD declares the
     * deck/table/card/name/setid/qty nesting that writeData emits.
     */
    String[] xmlHeader = new String[]{
        new String("<?xml version=\"1.0\"?>"),
        new String("<!DOCTYPE deck ["),
        new String("   <!ELEMENT deck (table*)>"),
        new String("   <!ELEMENT table (card*)>"),
        new String("   <!ATTLIST table id CDATA #REQUIRED>"),
        new String("   <!ELEMENT card (name,setid,qty)>"),
        new String("   <!ELEMENT name (#PCDATA)>"),
        new String("   <!ELEMENT setid (#PCDATA)>"),
        new String("   <!ELEMENT qty (#PCDATA)>"),
        new String("]>")
    }
    ;

    //CONSTRUCTOR
    /**
     * Constructs a new, empty deck(Sideboard and Main Deck)
     */
    public DeckWindow() {
        //DECK TABLE
        deckTable[0] = new DeckTable(this);
        // Shows the selected row's card in the info window. A lookup that throws either caught
        // exception leaves that window as it was. getSelectedRow gives -1 when nothing is
        // selected.
        deckTable[0].getSelectionModel().addListSelectionListener(
            new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent lse) {
                    try {
                        LotDApp.setCardInfoWindow(
                            ( (CardTableModel) deckTable[0].getModel()).getCard(
                            deckTable[0].getSelectedRow()));
                    }
                    catch (NoSuchElementException nsee) {}
                    catch (NullPointerException npe) {}
                }
            });

        deckTable[0].setColumnModel(new CardTableColumnModel(LotDApp.kYesQtyColumn));
        AbstractTableModel tm = new CardTableModel(new Card[0], LotDApp.kYesQtyColumn);
        // The window listens to the model so a data change on this table recalculates the card
        // count label.
        tm.addTableModelListener(this);
        // setupColumns is called only after setModel, because setting the model may rebuild the
        // column model's columns from the new model.
        deckTable[0].setModel(tm);
        ( (CardTableColumnModel) deckTable[0].getColumnModel()).setupColumns();

        JScrollPane deckTableScrollPane = new JScrollPane(deckTable[0]);
        BorderFactory.createCompoundBorder(BorderFactory.
                                           createEmptyBorder(10, 10, 0, 10),
                                           BorderFactory.createTitledBorder(
            BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "Deck", 0,
            0, new Font(null, Font.BOLD, 10)));

        //SIDEBOARD TABLE
        deckTable[1] = new SideboardTable(this);
        deckTable[1].getSelectionModel().addListSelectionListener(
            new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent lse) {
                    try {
                        LotDApp.setCardInfoWindow(
                                ( (CardTableModel) deckTable[1].getModel()).
                                                  getCard(
                                                          deckTable[1].
                                                          getSelectedRow()));
                    }
                    catch (NoSuchElementException nsee) {}
                    catch (NullPointerException npe) {}
                }
            });

        deckTable[1].setColumnModel(new CardTableColumnModel(LotDApp.kYesQtyColumn));
        AbstractTableModel sm = new CardTableModel(new Card[0], LotDApp.kYesQtyColumn);
        sm.addTableModelListener(this);
        deckTable[1].setModel(sm);
        ((CardTableColumnModel) deckTable[1].getColumnModel()).setupColumns();
        JScrollPane sideboardTableScrollPane = new JScrollPane(deckTable[1]);
        BorderFactory.createCompoundBorder(BorderFactory.
                                           createEmptyBorder(10, 10, 0, 10),
                                           BorderFactory.createTitledBorder(
            BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "Sideboard", 0,
            0, new Font(null, Font.BOLD, 10)));

        //OTHER COMPONENTS
        deckTabbedPane = new JTabbedPane();
        // Tab 0 must be the deck and tab 1 the sideboard, since getSelectedIndex is used directly
        // as a deckMap and deckTable index.
        deckTabbedPane.addTab("Deck", deckTableScrollPane);
        deckTabbedPane.addTab("Sideboard", sideboardTableScrollPane);
        deckTabbedPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        // Switching tabs recounts, because the label shows only the table in the selected tab.
        deckTabbedPane.addChangeListener(this);

        deckCount = new JTextArea("0 cards");
        deckCount.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
        deckCount.setEditable(false);
        deckCount.setFont(new Font(null, Font.PLAIN, 10));
        deckCount.setPreferredSize(new Dimension(100, 16));
        deckCount.setMaximumSize(new Dimension(150, 16));
        deckCount.setAlignmentX(JTextArea.RIGHT_ALIGNMENT);

        Container countBox = Box.createHorizontalBox();
        // The glue pushes the count label to the right edge.
        countBox.add(Box.createHorizontalGlue());
        countBox.add(deckCount);

        Container box = Box.createVerticalBox();
        box.add(deckTabbedPane);
        box.add(countBox);

        //WINDOW SETUP
        addWindowListener(new DeckWindowListener(this));

        Component mainWindow = LotDApp.getMainWindow();
        // getSize returns a copy, so widening it below does not resize the main window.
        Dimension mainWindowSize = mainWindow.getSize();
        Point windowPosition = mainWindow.getLocation();

        // Opens flush against the main window's right edge, with the same top. For example, a main
        // window at (100, 50) that is 200 wide puts this one at (300, 50), sized 275 wide.
        setLocation(windowPosition.x + mainWindowSize.width, windowPosition.y);

        if (mainWindowSize.width < 275) {
            mainWindowSize.width = 275;
        }
        setSize(mainWindowSize);
        getContentPane().add(box);
        setTitle("Untitled");

        // The application instance also receives this window's events, alongside
        // DeckWindowListener.
        addWindowListener(LotDApp.getInstance());
        initMenus();
        // Menus are installed before the window is shown.
        setVisible(true);
    }

    /**
     * Initializes the menus for the deck window.
     */
    private void initMenus() {
        //MENU BAR
        JMenuBar deckMenuBar = new JMenuBar();

        //SHORTCUT KEY MASK FOR OS
        int MENU_SHORTCUT_KEY_MASK = Toolkit.getDefaultToolkit().
            getMenuShortcutKeyMask();

        //FILE MENU
        JMenu fileMenu = new JMenu("File");

        JMenuItem fileSave = new JMenuItem("Save");
        fileSave.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,
            MENU_SHORTCUT_KEY_MASK));
        fileSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                LotDApp.getInstance().saveDeck();
            }
        });

        JMenuItem fileClose = new JMenuItem("Close");
        fileClose.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W,
            MENU_SHORTCUT_KEY_MASK));
        fileClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                attemptClose();
            }
        });

        JMenuItem filePrint = new JMenuItem("Print...");
        filePrint.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P,
            MENU_SHORTCUT_KEY_MASK));
        filePrint.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // A cancelled print dialog prints nothing, and a PrinterException is dropped
                // silently.
                PrinterJob pj = PrinterJob.getPrinterJob();
                pj.setPrintable(DeckWindow.this);
                if (pj.printDialog()) {
                    try {
                        pj.print();
                    }
                    catch (PrinterException pe) {}
                }
            }
        });

        JMenuItem deckInfo = new JMenuItem("Deck Info...");
        deckInfo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I,
            MENU_SHORTCUT_KEY_MASK));
        deckInfo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                new DeckInfoDialog(DeckWindow.this);
            }
        });

        fileMenu.add(fileSave);
        fileMenu.add(fileClose);
        fileMenu.add(filePrint);
        fileMenu.add(deckInfo);

        deckMenuBar.add(fileMenu);

        setJMenuBar(deckMenuBar);

        // Closing the frame does nothing by itself. DeckWindowListener routes it through
        // attemptClose, so choosing Cancel keeps the window open.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    }

    //METHODS
    /**
     * This method is overridden to handle key events specific to this window.
     * @param ke the KeyEvent to process.
     */
    public void processKeyEvent(KeyEvent ke) {
        // KEY_PRESSED and KEY_RELEASED events are handled here and never passed to super. Only
        // other event types, such as KEY_TYPED, reach it.
        if (ke.getID() == KeyEvent.KEY_PRESSED) {
            switch (ke.getKeyCode()) {
                case KeyEvent.VK_DELETE:
                case KeyEvent.VK_BACK_SPACE:
                    deleteSelected();
                ke.consume();
                    break;
                case KeyEvent.VK_RIGHT:
                    cycleSelected();
                ke.consume();
                    break;
                case KeyEvent.VK_1:
                case KeyEvent.VK_2:
                case KeyEvent.VK_3:
                case KeyEvent.VK_4:
                case KeyEvent.VK_5:
                case KeyEvent.VK_6:
                case KeyEvent.VK_7:
                case KeyEvent.VK_8:
                case KeyEvent.VK_9:
                case KeyEvent.VK_0:
                    // VK_0 to VK_9 are consecutive codes, so VK_3 gives 3. VK_0 gives 0, which
                    // stands for 10.
                    deleteQty = ke.getKeyCode() - KeyEvent.VK_0;
                    if (deleteQty == 0) {
                        deleteQty = 10;
                    }
                    ke.consume();
                    break;
            }
        }
        else if (ke.getID() == KeyEvent.KEY_RELEASED) {
            switch (ke.getKeyCode()) {
                case KeyEvent.VK_0:
                case KeyEvent.VK_1:
                case KeyEvent.VK_2:
                case KeyEvent.VK_3:
                case KeyEvent.VK_4:
                case KeyEvent.VK_5:
                case KeyEvent.VK_6:
                case KeyEvent.VK_7:
                case KeyEvent.VK_8:
                case KeyEvent.VK_9:
                    // Releasing any digit restores 1, so a count applies only while its digit is
                    // held. Holding 3 and pressing Delete takes off 3 copies.
                    deleteQty = 1;
                    ke.consume();
                    break;
            }
        }
        else {
            super.processKeyEvent(ke);
        }
    }

    /**
     * This method adds an array of Card objects to the currently selected table. Its
     * primary purpose is to add cards returned when a pack is opened.
     * @param tempAdd the array of cards to add to the deck.
     * @param qty the quantity of each card to add, under the card's current set.
     */
    public void addCards(Card[] tempAdd, int qty) {
        // Cards go into whichever table's tab is selected, not always the main deck. qty is
        // narrowed to short, so it must fit in 16 bits.
        int deckNum = deckTabbedPane.getSelectedIndex();

        for (int i = 0; i < tempAdd.length; i++) {
            String cardName = tempAdd[i].getName();
            long setNum = tempAdd[i].getCurrentSet();

            Card updateCard = (Card) deckMap[deckNum].get(cardName);
            if (updateCard != null) {
                // A name already in the table gains qty in the given set, keeping its other sets.
                updateCard.addQty( (short) qty, setNum);
            }
            else {
                // The clone is stored rather than the caller's card. zeroQty drops any quantities
                // it carried, so only qty in setNum remains.
                Card newCard = (Card) tempAdd[i].clone();
                newCard.zeroQty();
                newCard.setQty( (short) qty, setNum);
                deckMap[deckNum].put(cardName, newCard);
            }
        }

        // toArray gives Object[], so the values are copied into a Card[] for the model, still in
        // name order. Only the current table is reset here.
        Object[] tempCards = deckMap[deckNum].values().toArray();
        Card[] tempSort = new Card[tempCards.length];
        System.arraycopy(tempCards, 0, tempSort, 0, tempCards.length);

        ( (CardTableModel) deckTable[deckNum].getModel()).setData(tempSort);
        dirty = true;
    }

    /**
     * This method adds a single card to the deck.  Its primary purpose
     * is to be used by the DeckReader object to setup the deck based on the contents
     * of a .lotd file.
     * @param listNum the deck to add the card to.
     * @param cardName the name of the card to add.
     * @param setNum the set of the card to add.
     * @param qty the quantity of the card in that set.
     */
    public void addCard(int listNum, String cardName, long setNum, short qty) {
        // listNum is 0 for the deck and 1 for the sideboard. Tables are not refreshed here, so
        // callers must call refreshTables after adding.
        Card addCard = null;

        addCard = (Card) deckMap[listNum].get(cardName);
        if (addCard != null) {
            // For a card already present, this replaces the quantity in setNum rather than adding
            // to it, and makes setNum the card's current set.
            addCard.setQty(qty, setNum);
            addCard.setCurrentSet(setNum);
        }
        else {
            addCard = CardManager.getInstance().get(cardName);
            if (addCard != null) {
                Card newCard = (Card) addCard.clone();
                newCard.setQty(qty, setNum);
                newCard.setCurrentSet(setNum);
                deckMap[listNum].put(cardName, newCard);
            }
            else {
                // Names unknown to CardManager are reported and skipped, but dirty is still set
                // below.
                System.out.println("ERROR: couldn't find card \"" + cardName +
                                   "\"");
            }
        }

        dirty = true;
    }

    /**
     * This method cycles the current set of all selected cards in the current table.
     */
    public void cycleSelected() {
        // Only each card's current set changes, in place, so a repaint is enough and the map is
        // left as is.
        int deckNum = deckTabbedPane.getSelectedIndex();

        int[] selRows = deckTable[deckNum].getSelectedRows();

        Card[] changeCards = ( (CardTableModel) deckTable[deckNum].getModel()).
            getCards(selRows);

        for (int i = 0; i < changeCards.length; i++) {
            changeCards[i].cycleSet();
        }
        deckTable[deckTabbedPane.getSelectedIndex()].repaint();
    }

    /**
     * This method deletes the selected cards from the Deck.
     */
    public void deleteSelected() {
        int deckNum = deckTabbedPane.getSelectedIndex();
        //*GET SELECTED ROWS
        int[] selRows = deckTable[deckNum].getSelectedRows();

        // rowList[i] must be the card at selRows[i], because the loop below uses one index for
        // both.
        Card[] rowList = ( (CardTableModel) deckTable[deckNum].getModel()).
            getCards(selRows);

        for (int i = 0; i < rowList.length; i++) {
            // A card whose total qty is at most deleteQty is removed outright. Otherwise deleteQty
            // comes off its current set only. With deleteQty 3, a card of 2 is removed and a card
            // of 4 keeps 1.
            if (rowList[i].getQty() <= deleteQty) {
                deckMap[deckNum].remove(rowList[i].getName());
                // Removing a row moves the rows after it up by one. Later selected indices shift
                // down and the removed one is marked -1. Selection [2, 5] with row 2 removed
                // becomes [-1, 4]; this relies on selRows being ascending.
                selRows[i] = -1;
                for (int j = i + 1; j < selRows.length; j++) {
                    selRows[j]--;
                }
            }
            else {
                rowList[i].subtractQty( (short) deleteQty,
                                       rowList[i].getCurrentSet());
            }
        }

        // Tables are rebuilt before reselecting, because the adjusted indices refer to the rebuilt
        // rows.
        refreshTables();

        //RESELECT REMAINING ROWS
        int startInterval = -1;
        int endInterval = 0;
        for (int i = 0; i < selRows.length; i++) {
            if (selRows[i] >= 0 && startInterval == -1) {
                startInterval = selRows[i];
                endInterval = startInterval;
            }
            else if (selRows[i] >= 0) {
                endInterval = selRows[i];
            }
        }

        // If every selected card was removed, nothing is selected.
        if (startInterval >= 0) {
            deckTable[deckNum].setRowSelectionInterval(startInterval,
                endInterval);
        }

        dirty = true;
    }

    /**
     * This method rebuilds the card tables from the deck maps.  Its primary purpose
     * is to be called after any manipulation to the deck maps
     * to ensure that the deck is accurately reflected in the GUI.
     */
    public void refreshTables() {
        // There are two tabs, matching the two deckMap and deckTable entries.
        for (int i = 0; i < deckTabbedPane.getTabCount(); i++) {
            Object[] tempCards = deckMap[i].values().toArray();
            Card[] tempSort = new Card[tempCards.length];
            System.arraycopy(tempCards, 0, tempSort, 0, tempCards.length);

            ( (CardTableModel) deckTable[i].getModel()).setData(tempSort);
        }
    }

    /**
     * This method attempts to close the deck window.  It checks to
     * see if the deck needs to be saved first and prompts the user
     * accordingly.  If the save procedure is canceled, the deck
     * is not closed.  Otherwise, it is allowed to close regardless,
     * unless the save procedure fails.
     * @return true if the window was closed.
     */
    public boolean attemptClose() {
        // A clean deck closes without asking.
        if (dirty) {
            Object[] options = {
                "Save", "Don't Save", "Cancel"
            };

            String message = null;
            if (saveFile == null) {
                message = "Would you like to save this deck before closing?";
            }
            else {
                message = "Would you like to save changes to \"" +
                    saveFile.getName() + "\"?";
            }

            int closeFile =
                JOptionPane.showOptionDialog(this,
                                             message,
                                             "Save Changes?",
                                             JOptionPane.YES_NO_CANCEL_OPTION,
                                             JOptionPane.QUESTION_MESSAGE, null,
                                             options, options[0]);

            // Option 0 is Save, 1 is Don't Save. Cancel, or closing the dialog, returns another
            // value and keeps the window open. A failed or cancelled save also keeps it open.
            if (closeFile == 0) {
                if (save()) {
                    dispose();
                    return true;
                }
                else {
                    return false;
                }
            }
            else if (closeFile == 1) {
                dispose();
                return true;
            }
            else {
                return false;
            }
        }
        dispose();
        return true;
    }

    /**
     * This method saves the current deck to a file if one has been
     * named.  Otherwise, it will prompt the user for a filename.
     * @return true if the deck was saved.
     */
    public boolean save() {
        // A chooser appears only for a deck not yet saved. Later saves overwrite saveFile without
        // asking.
        if (saveFile == null) {
            JFileChooser deckChooser = new JFileChooser();

            int response = deckChooser.showSaveDialog(this);

            if (response != JFileChooser.APPROVE_OPTION) {
                return false;
            }

            saveFile = deckChooser.getSelectedFile();

            // A missing extension is appended, so "mydeck" becomes "mydeck.lotd".
            if (!saveFile.getName().endsWith(".lotd")) {
                saveFile = new File(saveFile.getParent(),
                                    saveFile.getName() + ".lotd");
            }

            if (saveFile.exists()) {
                Object[] options = {
                    "Overwrite", "Cancel"
                };

                int overwrite =
                    JOptionPane.showOptionDialog(this,
                                                 "The file \"" +
                                                 saveFile.getName() +
                                                 "\" already exists." +
                                                 "Would you like to overwrite it?",
                                                 "Overwrite File?",
                                                 JOptionPane.YES_NO_OPTION,
                                                 JOptionPane.QUESTION_MESSAGE,
                                                 null, options, options[1]);

                // Declining the overwrite clears saveFile, so the next save prompts for a name
                // again. The default button is Cancel.
                if (overwrite != 0) {
                    saveFile = null;
                    return false;
                }
            }
        }

        // The file is deleted and recreated before writing. The title and dirty flag change only
        // if no IOException reaches here.
        if (saveFile.exists()) {
            saveFile.delete();
        }

        try {
            //*CREATE FILE
            saveFile.createNewFile();

            writeData(new FileWriter(saveFile));
            setTitle(saveFile.getName());
            dirty = false;
            return true;
        }
        catch (IOException ioe) {
            System.out.println("IOException in save()");
            return false;
        }
    }

    /**
     * Prompts the user for a filename and opens the file.
     */
    public static void open() {
        // A cancelled chooser or a file that does not exist opens nothing.
        DeckWindow openWindow = null;

        JFileChooser lotdFileChooser = new JFileChooser();
        if (lotdFileChooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) {
            return;
        }

        File selectedFile = lotdFileChooser.getSelectedFile();
        if (selectedFile.exists()) {
            // The window is created, and shown by its constructor, before parsing, because
            // DeckReader fills it through addCard.
            openWindow = new DeckWindow();

            DeckReader openReader = new DeckReader(openWindow);

            openReader.parse(selectedFile.getAbsolutePath(), true);

            openWindow.setTitle(selectedFile.getName());
            // addCard neither refreshes the tables nor leaves the deck clean, so both are done
            // after parsing.
            openWindow.refreshTables();
            openWindow.saveFile = selectedFile;
            openWindow.dirty = false;
        }
    }

    /**
     * This method writes the card data out to  filename specified by the File object saveFile.
     * @param dataOut the FileWriter to use to write to saveFile.
     */
    public void writeData(FileWriter dataOut) throws IOException {
        try {
            String lineSep = System.getProperty("line.separator");
            // Falls back to "\n" when the property is not set.
            if (lineSep == null) {
                lineSep = "\n";
            }

            for (int i = 0; i < xmlHeader.length; i++) {
                dataOut.write(xmlHeader[i] + lineSep);
            }

            dataOut.write("<deck>" + lineSep);

            // One table element per map, id 0 for the deck and 1 for the sideboard. Each set with
            // a nonzero quantity becomes its own card element, so a card held in two sets is
            // written twice under one name.
            for (int i = 0; i < deckMap.length; i++) {
                Iterator cardIterator = deckMap[i].values().iterator();
                dataOut.write("  <table id=\"" + i + "\">" + lineSep);
                while (cardIterator.hasNext()) {
                    Card tempCard = (Card) cardIterator.next();
                    for (int k = 0; k < tempCard.getNumberOfSets(); k++) {
                        short setQty = tempCard.getQtyForSet(tempCard.
                            getSet(k));

                        if (setQty != 0) {
                            dataOut.write("    <card>" + lineSep);
                            dataOut.write("      <name>" + Preferences.escapeXml(tempCard.getName()) +
                                          "</name>" + lineSep);
                            dataOut.write("      <setid>" +
                                          LotDApp.getSetID(tempCard.getSet(k)) +
                                          "</setid>" + lineSep);
                            dataOut.write("      <qty>" + setQty + "</qty>" +
                                          lineSep);
                            dataOut.write("    </card>" + lineSep);
                        }
                    }
                }

                dataOut.write("  </table>" + lineSep);
            }

            dataOut.write("</deck>");

            dataOut.flush();
            // The writer is closed here, so callers must not use it afterwards.
            dataOut.close();
        }
        catch (IOException ioe) {
            System.out.println("IOException in writeData()");
            // The writer is closed and the failure handed on, so save reports it.
            dataOut.close();
            throw ioe;
        }
    }

    /**
     * Prints the deck.
     * @param g the Graphics component to use for writing to the printer device.
     * @param pf the PageFormat component used to represent the printer page.
     * @param pN the page to print.
     */
    public int print(Graphics g, PageFormat pf, int pN) throws
        PrinterException {
        // Each call lays out every card from the start and counts pages, drawing only rows that
        // fall on page pN. The result is PAGE_EXISTS only if some row was drawn for pN.
        double iX = pf.getImageableX();
        double iY = pf.getImageableY();
        double iHeight = pf.getImageableHeight();
        double iWidth = pf.getImageableWidth();

        int leading = 15; //height of a printed line
        int x1, x2, x3, x4, x5; //base x for each column

        x1 = (int) iX;
        // Column offsets 0, 25, 225, 275 and 310 from the imageable left must match printHeader.
        // With iX 72, the columns sit at 72, 97, 297, 347 and 382.
        x2 = (int) iX + 25;
        x3 = (int) iX + 225;
        x4 = (int) iX + 275;
        x5 = (int) iX + 310;

        int y = (int) iY + leading; //current y
        // bFooter is one line above the bottom of the imageable area. Rows break to a new page
        // once y passes it.
        int bFooter = (int) iY + (int) iHeight - leading;

        Iterator cardIterator;
        Card currentCard;

        int page = 0;
        int retval = NO_SUCH_PAGE;
        boolean printHeader = true;

        // The deck title appears only on the first page, and only when the deck has cards. It
        // starts at the horizontal middle. Every page is laid out alike, whichever is drawn.
        if (deckMap[0].size() > 0) {
            if (pN == 0) {
                printDeckHeader(g, (int) iX + (int) iWidth / 2, y);
            }
            y += 2 * leading;
        }

        //DECK
        cardIterator = deckMap[0].values().iterator();
        while (cardIterator.hasNext()) {
            if (y > bFooter) {
                page++;
                // A new page begins its rows two lines below the imageable top, and its column
                // header is printed again.
                y = (int) iY + 2 * leading;
                printHeader = true;
            }
            currentCard = (Card) cardIterator.next();
            if (printHeader) {
                if (page == pN) {
                    printHeader(g, (int) iX, y, (int) iWidth);
                }
                y += leading;
                printHeader = false;
            }
            if (page == pN) {
                g.drawString(currentCard.getQty() + "", x1, y);
                g.drawString(currentCard.getName(), x2, y);
                g.drawString(currentCard.getCost(), x3, y);
                g.drawString(LotDApp.getRarityAbbrv(currentCard.getCurrentRarity()) + "", x4, y);
                g.drawString(LotDApp.getSetAbbrv(currentCard.getCurrentSet()),
                             x5, y);
                retval = PAGE_EXISTS;
            }
            y += leading;
        }

        //SIDEBOARD
        y += (leading);
        if (y + 4 * leading > bFooter) {
            page++;
            y = (int) iY + 2 * leading;
            printHeader = true;
        }
        if (deckMap[1].size() > 0) {
            if (page == pN) {
                printSideboardHeader(g, (int) iX + (int) iWidth / 2, y);
            }
            y += 2 * leading;
            printHeader = true;
        }
        cardIterator = deckMap[1].values().iterator();
        while (cardIterator.hasNext()) {
            if (y > bFooter) {
                page++;
                y = (int) iY + 2 * leading;
                printHeader = true;
            }
            currentCard = (Card) cardIterator.next();
            if (printHeader) {
                if (page == pN) {
                    printHeader(g, (int) iX, y, (int) iWidth);
                }
                y += leading;
                printHeader = false;
            }
            if (page == pN) {
                g.drawString(currentCard.getQty() + "", x1, y);
                g.drawString(currentCard.getName(), x2, y);
                g.drawString(currentCard.getCost(), x3, y);
                g.drawString(LotDApp.getRarityAbbrv(currentCard.getCurrentRarity()) + "", x4, y);
                g.drawString(LotDApp.getSetAbbrv(currentCard.getCurrentSet()),
                             x5, y);
                retval = PAGE_EXISTS;
            }
            y += leading;
        }
        //*END SIDEBOARD

        g.drawLine(x1, bFooter, x1 + (int) iWidth, bFooter);
        // pN is zero-based, so the first page is labelled "Page 1".
        g.drawString("Page " + (pN + 1),
                     x1 + (int) iWidth / 2,
                     bFooter + leading);
        return retval;
    }

    /**
     * This method prints the headers for the card table columns.
     * @param g the Graphics component to use for writing to the printer device.
     * @param x the left margin to print the row.
     * @param y the baseline y position of the row.
     * @param width how much space to allot the header.
     */
    private void printHeader(Graphics g, int x, int y, int width) {
        // These offsets must match the row columns in print.
        int x1, x2, x3, x4, x5; //base x for each column
        x1 = x;
        x2 = x + 25;
        x3 = x + 225;
        x4 = x + 275;
        x5 = x + 310;

        g.drawString("Qty", x1, y);
        g.drawString("Name", x2, y);
        g.drawString("Cost", x3, y);
        g.drawString("Rarity", x4, y);
        g.drawString("Set", x5, y);
        // The underline sits one unit below the header's baseline.
        g.drawLine(x1, y + 1, x1 + width, y + 1);
    }

    /**
     * Prints the deck's title, built from the file name if the deck has been saved.
     * @param g the Graphics component to use for writing to the printer device.
     * @param x the x position to print the title.
     * @param y the baseline y position of the title.
     */
    private void printDeckHeader(Graphics g, int x, int y) {
        String dName = null;
        if (saveFile != null) {
            dName = saveFile.getName() + " Deck";
        }
        else {
            dName = "Deck";
        }
        g.drawString(dName, x, y);
    }

    /**
     * Prints the sideboard's title, built from the file name if the deck has been saved.
     * @param g the Graphics component to use for writing to the printer device.
     * @param x the x position to print the title.
     * @param y the baseline y position of the title.
     */
    private void printSideboardHeader(Graphics g, int x, int y) {
        String dName = null;
        if (saveFile != null) {
            dName = saveFile.getName() + " Sideboard";
        }
        else {
            dName = "Sideboard";
        }
        g.drawString(dName, x, y);
    }

    /**
     * This method is implemented from TableModelListener, to update the deckCount GUI component.
     * @param e the TableModelEvent to listen for.
     */
    public void tableChanged(TableModelEvent e) {
        updateCardCountLabel();
    }

    /**
     * This method is implemented from ChangeListener to call updateCardCountLabel whenever
     * a change occurs to the GUI.
     * @param e the ChangeEvent to listen for.
     */
    public void stateChanged(ChangeEvent e) {
        updateCardCountLabel();
    }

    /**
     * This method is called to ensure that the Card Count label of the deck window is accurate, needing
     * to be updated when tables are changed or the current active tab changes.
     */
    public void updateCardCountLabel() {
        // Sums getQty over the selected tab's table only. Cards of 3 and 2 show "5 cards". A
        // change on the hidden table also recounts the shown one.
        int cardCount = 0;

        int deckNum = deckTabbedPane.getSelectedIndex();
        Card currentCard;

        Iterator listIterator = deckMap[deckNum].values().iterator();
        while (listIterator.hasNext()) {
            currentCard = (Card) listIterator.next();
            cardCount += currentCard.getQty();
        }
        deckCount.setText(cardCount + " cards");
    }

    /**
     * This method returns the TreeMap containing Card objects in the main deck.  It should not be used
     * to add new Cards to the Deck (use addCard() or addCards() instead), only to retrieve information
     * about the cards already added to the deck.
     * @return the TreeMap containing all cards added to the Deck.
     */
    public TreeMap getDeck() {
        // Returns the live map, not a copy. Changes made through it reach neither the tables nor
        // the dirty flag.
        return this.deckMap[0];
    }

    /**
     * This method returns the TreeMap containing Card objects in the sideboard.  It should not be used
     * to add new Cards to the Sideboard (use addCard() or addCards() instead), only to retrieve information
     * about the cards already added to the sideboard.
     * @return the TreeMap containing all cards added to the Sideboard.
     */
    public TreeMap getSideboard() {
        // Returns the live map, not a copy. Changes made through it reach neither the tables nor
        // the dirty flag.
        return this.deckMap[1];
    }
}
