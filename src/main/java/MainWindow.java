/*
 * Builds the main browsing window: a tabbed pair of card tables (the full card list and the
 * collection), four filter combo boxes, a text filter and an Add button. Every filter change,
 * Enter in the text field and every tab switch calls popupAction, which builds a template Card
 * from the filter state and replaces the shown table's data with CardManager's filtered array.
 * Selecting a row in either table pushes that card to LotDApp's card info window. Keys typed in a
 * table are forwarded to this window's processKeyEvent, where Enter clicks Add, Right cycles sets
 * and a held digit sets the quantity. All widgets and key state are static fields.
 */
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.NoSuchElementException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class MainWindow extends JFrame {

  // GUI Widgets
  static JTable[]        mainTable          = new JTable[2];
  /**
   * Its selected index is used directly to index mainTable and as the pane argument to
   * getFilteredArray, so tab order must match the array order (0 database, 1 collection).
   */
  static JTabbedPane     mainTabbedPane     = null;
  static JButton         addButton          = null;

  /**
   * popupAction uses each combo's selected index to index the matching LotDApp bit array, so those
   * arrays need an entry for every item added from LotDApp's lists.
   */
  static JComboBox       colorPopup         = null;
  static JComboBox       typePopup          = null;
  static JComboBox       rarityPopup        = null;
  static JComboBox       setPopup           = null;
  static JTextField      filterText         = null;

  /**
   * Letters typed less than 750 ms apart, used as the type-ahead search name.
   */
  static String          keyBuffer;
  /**
   * Time of the last type-ahead letter in milliseconds; it starts at 0, so the first letter always
   * starts a new buffer.
   */
  static long            keyTime;
  /**
   * Copies added per Add; 1 unless a digit key is held, with 0 meaning 10.
   */
  static int             addQty             = 1;
  /**
   * Only read here, as the sort argument to getFilteredArray.
   */
  static int             sortMethod         = 1;

  /**
   * Menus come first, then widgets and layout; bounds are set and the frame shown only once
   * everything is added.
   */
  public MainWindow() {
    
    initMenus();

      mainTable[0] = new JTable() {
      
      public void processKeyEvent(KeyEvent e) {
        // Enter and Right never reach the table's own key handling, so its built-in bindings for
        // them (such as moving the selection) do not act. In this window Enter adds cards and
        // Right cycles sets; every key the table leaves unconsumed goes on to the window.
        if (e.getKeyCode() != KeyEvent.VK_ENTER && e.getKeyCode() != KeyEvent.VK_RIGHT)
          super.processKeyEvent(e);
        if (!e.isConsumed()) MainWindow.this.processKeyEvent(e);
      }
    };
      
    mainTable[0].getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        try {
          // getSelectedRow gives -1 when nothing is selected; a NoSuchElementException or
          // NullPointerException from the lookup is swallowed, leaving the info window as it was.
          LotDApp.setCardInfoWindow(((CardTableModel)mainTable[0].getModel()).getCard(mainTable[0].getSelectedRow()));
        } catch (NoSuchElementException x) {
        } catch (NullPointerException x) {}
      }
    });
    
    // The same LotDApp flag goes to the column model and the table model so both agree on the
    // columns. setupColumns runs after setModel because setting a model on a JTable with
    // auto-created columns rebuilds the columns.
    mainTable[0].setColumnModel(new CardTableColumnModel(LotDApp.kNoQtyColumn));
    mainTable[0].setModel(new CardTableModel(CardManager.getInstance().getMainArray(), LotDApp.kNoQtyColumn));
    ((CardTableColumnModel) mainTable[0].getColumnModel()).setupColumns();
    JScrollPane mainScroller = new JScrollPane(mainTable[0]);
    
    BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10,10,10,10), BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "Card Database",TitledBorder.DEFAULT_JUSTIFICATION,TitledBorder.DEFAULT_POSITION, new Font(null,Font.BOLD,9)));
    
    // Collection table, with the same Enter/Right key forwarding as the database table.
    mainTable[1] = new JTable() {
    
      public void processKeyEvent(KeyEvent e) {
        if (e.getKeyCode() != KeyEvent.VK_ENTER && e.getKeyCode() != KeyEvent.VK_RIGHT)
          super.processKeyEvent(e);
        if (!e.isConsumed()) MainWindow.this.processKeyEvent(e);
      }
    };
    
    mainTable[1].getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        try {
          LotDApp.setCardInfoWindow(((CardTableModel)mainTable[1].getModel()).getCard(mainTable[1].getSelectedRow()));
        } catch (NoSuchElementException x) {
        } catch (NullPointerException x) {}
      }
    });
    
    // kYesQtyColumn gives this table a quantity column, unlike the database table.
    mainTable[1].setColumnModel(new CardTableColumnModel(LotDApp.kYesQtyColumn));
    mainTable[1].setModel(new CardTableModel(CardManager.getInstance().getCollectionArray(),LotDApp.kYesQtyColumn));
    ((CardTableColumnModel) mainTable[1].getColumnModel()).setupColumns();
    JScrollPane collScroller = new JScrollPane(mainTable[1]);
    
    mainTabbedPane = new JTabbedPane();
    mainTabbedPane.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
    mainTabbedPane.addTab("Card Database", mainScroller);
    mainTabbedPane.addTab("Collection", collScroller);

    // Switching tabs re-filters the newly shown table, since popupAction only replaces the data of
    // the selected tab.
    mainTabbedPane.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        popupAction();
      }
    });
    
    // Only Tab events reach the combo box's normal handling; every other key event is dropped
    // here, so key bindings such as arrow-key selection do not act, and those keys are not
    // forwarded to the window.
    setPopup = new JComboBox() {
      public void processKeyEvent(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_TAB)
          super.processKeyEvent(e);
      }
    };
      
    // Items are added before the action listener so the selection events fired while filling do
    // not run popupAction while filterText and the other combos are still null.
    for (int i = 0; i < LotDApp.sets.length; i++)
      setPopup.addItem(LotDApp.sets[i]);

    setPopup.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        popupAction();
      }
    });
    
    Container setRow = Box.createHorizontalBox();
    setRow.add(Box.createRigidArea(new Dimension(13, 1)));
    setRow.add(new JLabel("Set: "));
    setRow.add(setPopup);
    
    colorPopup = new JComboBox() {
      public void processKeyEvent(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_TAB)
          super.processKeyEvent(e);
      }
    };
      
    for (int i = 0; i < LotDApp.colors.length; i++)
      colorPopup.addItem(LotDApp.colors[i]);
    
    colorPopup.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        popupAction();
      }
    });
    
    Container colorRow = Box.createHorizontalBox();
    colorRow.add(Box.createRigidArea(new Dimension(3, 1)));
    colorRow.add(new JLabel("Color: "));
    colorRow.add(colorPopup);

    typePopup = new JComboBox() {
      public void processKeyEvent(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_TAB)
          super.processKeyEvent(e);
      }
    };
      
    for (int i = 0; i < LotDApp.types.length; i++)
      typePopup.addItem(LotDApp.types[i]);
    
    typePopup.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        popupAction();
      }
    });
    
    Container typeRow = Box.createHorizontalBox();
    typeRow.add(Box.createRigidArea(new Dimension(6, 1)));
    typeRow.add(new JLabel("Type: "));
    typeRow.add(typePopup);
    
    rarityPopup = new JComboBox() {
      public void processKeyEvent(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_TAB)
          super.processKeyEvent(e);
      }
    };
      
    for (int i = 0; i < LotDApp.rarity.length; i++)
      rarityPopup.addItem(LotDApp.rarity[i]);
    
    rarityPopup.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        popupAction();
      }
    });
    
    Container rarityRow = Box.createHorizontalBox();
    rarityRow.add(Box.createRigidArea(new Dimension(1, 1)));
    rarityRow.add(new JLabel("Rarity: "));
    rarityRow.add(rarityPopup);

    filterText = new JTextField();
    // The maximum height keeps the box layout from stretching the field vertically; the large
    // width lets it fill its row.
    filterText.setMaximumSize(new Dimension(5000,20));
    filterText.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        if (e.getID() == KeyEvent.KEY_PRESSED) {
          switch (e.getKeyCode()) {
            case KeyEvent.VK_ENTER:
              popupAction();
              // Consuming the press keeps the field's own Enter binding from also acting.
              e.consume();
              break;
          }
        }
      }
    });
    
    Container filterRow = Box.createHorizontalBox();
    filterRow.add(new JLabel("Filter against:"));
    filterRow.add(filterText);
    
    Container buttonRow = Box.createHorizontalBox();
    buttonRow.add(Box.createHorizontalGlue());
    addButton = new JButton("Add");
    addButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The tab index picks the table; every selected row is added with the current addQty.
        int currPane = mainTabbedPane.getSelectedIndex();
        int[] rows = mainTable[currPane].getSelectedRows();
        Card[] cards = ((CardTableModel)mainTable[currPane].getModel()).getCards(rows);
        LotDApp.getInstance().addCardsToDoc(cards, addQty);
      }
    });
    buttonRow.add(addButton);
    buttonRow.add(Box.createHorizontalGlue());
    
    Container deckPane = Box.createVerticalBox();
    deckPane.add(setRow);
    deckPane.add(colorRow);
    deckPane.add(typeRow);
    deckPane.add(rarityRow);
    deckPane.add(Box.createVerticalStrut(5));
    deckPane.add(filterRow);
    deckPane.add(mainTabbedPane);
    deckPane.add(buttonRow);

    // Type-ahead: jump to the first card whose name matches the typed letters
    addKeyListener(new KeyAdapter() {
      // Typed events reach this listener through processKeyEvent's final branch, including those
      // forwarded from the tables.
      public void keyTyped(KeyEvent e) {
        if (!Character.isLetter(e.getKeyChar())) return;
        // "f" then "i" within 750 ms gives "fi"; a longer pause starts over with "i".
        if ((System.currentTimeMillis() - keyTime) > 750)
          keyBuffer = String.valueOf(e.getKeyChar());
        else
          keyBuffer += String.valueOf(e.getKeyChar());
        keyTime = System.currentTimeMillis();
        // A Card with only its name set serves as the search key; binarySearch needs getData
        // sorted in an order consistent with Card's comparison.
        Card c = new Card();
        c.setName(keyBuffer);
        int row = Arrays.binarySearch(((CardTableModel)mainTable[mainTabbedPane.getSelectedIndex()].getModel()).getData(),c);
        // When not found, binarySearch returns -(insertion point) - 1, so -4 becomes row 3, the
        // first card sorting after the typed name.
        if (row < 0) row = Math.abs(row)-1;
        try {
          // An IndexOutOfBoundsException here is ignored and the key is left unconsumed.
          mainTable[mainTabbedPane.getSelectedIndex()].changeSelection(row,0,false,false);
          e.consume();
        } catch (IndexOutOfBoundsException x) {}
      }
    });

    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        // With DO_NOTHING_ON_CLOSE set in initMenus, closing only writes the preferences; the
        // window stays open.
        Preferences.writePrefs();
      }
    });

    // getMainWindowRect is null until a Preferences instance has been constructed, so that must
    // happen before this window is built.
    setBounds(Preferences.getMainWindowRect());
    setTitle("Lord of the Deck");
    
    getContentPane().add(deckPane);

    setVisible(true);

  }
  
  private void initMenus() {
    JMenuBar mbar = new JMenuBar();
    
    JMenu fileMenu = new JMenu("File");
    JMenu editMenu = new JMenu("Edit");
    
    JMenuItem newDeckMenuItem = new JMenuItem("New");
    // The platform menu shortcut modifier, used for every accelerator below.
    int accelKey = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
    newDeckMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, accelKey));
    newDeckMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        new DeckWindow();
      }
    });
    
    JMenuItem openDeckMenuItem = new JMenuItem("Open...");
    openDeckMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, accelKey));
    openDeckMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        DeckWindow.open();
      }
    });
     
    JMenuItem refreshCollectionMenuItem = new JMenuItem("Refresh Collection");
    refreshCollectionMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, accelKey));
    refreshCollectionMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        LotDApp.refreshCollection();
        ((CardTableModel)mainTable[1].getModel()).setData(CardManager.getInstance().getCollectionArray());
      }
    });
        
    JMenuItem preferencesMenuItem = new JMenuItem("Preferences"+"\u2026");
    preferencesMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_SEMICOLON, accelKey));
    preferencesMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        new PreferencesDialog();
      }
    });
    
    JMenuItem collStatsMenuItem = new JMenuItem("Collection Stats"+"\u2026");
    collStatsMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, accelKey));
    collStatsMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        new CollectionDialog();
      }
    });
    
    fileMenu.add(newDeckMenuItem);
    fileMenu.add(openDeckMenuItem);
    fileMenu.addSeparator();
    fileMenu.add(collStatsMenuItem);
    fileMenu.add(refreshCollectionMenuItem);
    
    editMenu.add(preferencesMenuItem);
    
    mbar.add(fileMenu);
    mbar.add(editMenu);
    
    this.setJMenuBar(mbar);
    
    // Closing the window is left entirely to the window listener added in the constructor.
    setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    
  }
  
  /**
   * All filter widgets must already exist. The set combo's state is passed to the collection model
   * whichever tab is shown; only the shown table gets new data, the other keeps its old rows until
   * its tab is selected.
   */
  final void popupAction() {
    Card c = new Card();
    c.setName(filterText.getText());
    c.setSet(LotDApp.setBits[setPopup.getSelectedIndex()], LotDApp.rarityBits[rarityPopup.getSelectedIndex()]);
    c.setColor(LotDApp.colorBits[colorPopup.getSelectedIndex()]);
    c.setType(LotDApp.typeBits[typePopup.getSelectedIndex()]);
    if (setPopup.getSelectedIndex() > 0)
      ((CardTableModel)mainTable[1].getModel()).useCurrentQtyOnly(true);
    else
      ((CardTableModel)mainTable[1].getModel()).useCurrentQtyOnly(false);
    ((CardTableModel)mainTable[mainTabbedPane.getSelectedIndex()].getModel()).setData(CardManager.getInstance().getFilteredArray(mainTabbedPane.getSelectedIndex(), c, sortMethod));
  }
  
  /**
   * Digit key codes are contiguous, so holding 4 sets addQty to 4 and Enter then adds four copies;
   * releasing any digit resets it to 1. Typed events go to super for the type-ahead listener;
   * other pressed or released keys are not passed on.
   */
  public void processKeyEvent(KeyEvent e) {
    if (e.getID() == KeyEvent.KEY_PRESSED) {
      if (e.getKeyCode() == KeyEvent.VK_ENTER) {
        addButton.doClick();
        e.consume();
      } else if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
        cycleSelected();
        e.consume();
      } else if (e.getKeyCode() >= KeyEvent.VK_0 && e.getKeyCode() <= KeyEvent.VK_9) {
        addQty = e.getKeyCode() - KeyEvent.VK_0;
        if (addQty == 0) addQty = 10;
        e.consume();
      }
    } else if (e.getID() == KeyEvent.KEY_RELEASED) {
      switch (e.getKeyCode()) {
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
          addQty = 1;
          break;
      }
    } else
       super.processKeyEvent(e);
  }
  
  public void cycleSelected() {
    // Cycling is disabled while a specific set is chosen in the set combo.
    if (setPopup.getSelectedIndex() > 0) return;
    int currPane = mainTabbedPane.getSelectedIndex();
    Card[] cards = ((CardTableModel)mainTable[currPane].getModel()).getCards(mainTable[currPane].getSelectedRows());
    // cycleSet changes the Card objects in place; the data is not re-filtered, only repainted so
    // the tables show the change.
    for (int i = 0; i < cards.length; i++)
      cards[i].cycleSet();
    mainTable[mainTabbedPane.getSelectedIndex()].repaint();
  }
  
  public Card getFirstSelectedCard() {
    try {
      return ((CardTableModel)mainTable[mainTabbedPane.getSelectedIndex()].getModel()).getCard(mainTable[mainTabbedPane.getSelectedIndex()].getSelectedRow());
    } catch (NullPointerException e) {
      // Returns null when the lookup throws NullPointerException.
      return null;
    }
  }

}
