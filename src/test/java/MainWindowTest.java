/*
 * Checks the running program's main window: what start loads, how the popups and filter text fill
 * the database and collection tables, key handling in the tables, the File menu's deck windows,
 * collection refresh and stats, and the preferences. The main window's state is static, so a
 * before-each step puts every popup back on its first entry, clears the filter text and shows the
 * database tab. Tests run in name order, and their files go in the working folder that Fixture
 * fills with the sample sets and collection. The quit test runs QuitProbe in a child JVM, since
 * handleQuit ends the process.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.swing.JFileChooser;
import javax.swing.JTable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 1 to 14: the start, the main window and its menus, and the preferences. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainWindowTest {
   /**
    * The window that start opened, shared by every test.
    */
   static MainWindow main;
   /**
    * Tables of the database tab and the collection tab, taken by tab index.
    */
   static JTable database, collection;

   @BeforeClass
   public static void start() throws Exception {
      Fixture.start();
      main = LotDApp.getMainWindow();
      database = MainWindow.mainTable[0];
      collection = MainWindow.mainTable[1];
   }

   /** Every popup back on "All", no filter text, the database tab shown. */
   @Before
   public void showAll() throws Exception {
      Fixture.onEdt(() -> {
         MainWindow.mainTabbedPane.setSelectedIndex(0);
         MainWindow.filterText.setText("");
         MainWindow.setPopup.setSelectedIndex(0);
         MainWindow.colorPopup.setSelectedIndex(0);
         MainWindow.typePopup.setSelectedIndex(0);
         MainWindow.rarityPopup.setSelectedIndex(0);
      });
   }

   /**
    * Builds the bytes of a deck file whose inline DTD declares deck, table, card, name, setid and
    * qty, wrapping the given card elements.
    */
   static byte[] lotd(String cards) {
      return ("<?xml version=\"1.0\"?>\n<!DOCTYPE deck [\n<!ELEMENT deck (table*)>\n<!ELEMENT table (card*)>\n"
         + "<!ATTLIST table id CDATA #REQUIRED>\n<!ELEMENT card (name,setid,qty)>\n<!ELEMENT name (#PCDATA)>\n"
         + "<!ELEMENT setid (#PCDATA)>\n<!ELEMENT qty (#PCDATA)>\n]>\n<deck>" + cards + "</deck>").getBytes();
   }

   /**
    * setid is the set's number as getSetID gives it (2 for SX), not its bit.
    */
   static String card(String name, int setid, int qty) {
      return "<card><name>" + name + "</name><setid>" + setid + "</setid><qty>" + qty + "</qty></card>";
   }

   @Test
   public void job01_startReadsSetsAndCollectionAndOpensBothWindows() throws Exception {
      // The set names read from the sample set files sit in sets together with All.
      assertTrue(Arrays.asList(LotDApp.sets).containsAll(Arrays.asList("All", "Sample Core", "Sample Expansion")));
      assertEquals(2, LotDApp.getSetID(Fixture.set("SX")));
      // The nine cards of the two sample sets together fill the database table.
      assertEquals(9, database.getRowCount());
      // The collection tree keys each card once, giving four distinct cards across the sample
      // collection files.
      assertEquals(4, CardManager.getInstance().getCollectionTree().size());
      assertTrue(main.isShowing());
      assertEquals("Lord of the Deck", main.getTitle());
      boolean info = false;
      // CardInfoWindow is found among all frames, since start does not return it.
      for (Frame f : Frame.getFrames())
         info |= f instanceof CardInfoWindow && f.isShowing() && "Card Info".equals(f.getTitle());
      assertTrue(info);
   }

   @Test
   public void job02_popupsAndFilterTextRefillTheTable() throws Exception {
      // Changing a popup refills the table straight away, without Enter.
      Fixture.onEdt(() -> MainWindow.colorPopup.setSelectedItem("Red"));
      assertEquals(Arrays.asList("Storm Bolt"), Fixture.names(database));
      Fixture.onEdt(() -> { MainWindow.colorPopup.setSelectedIndex(0); MainWindow.typePopup.setSelectedItem("Land"); });
      assertEquals(Arrays.asList("Forest"), Fixture.names(database));
      Fixture.onEdt(() -> { MainWindow.typePopup.setSelectedIndex(0); MainWindow.rarityPopup.setSelectedItem("Rare"); });
      // Each expected list is in name order, as the table rows are.
      assertEquals(Arrays.asList("Iron Golem", "Mind Shroud", "Twin Dragon"), Fixture.names(database));
      Fixture.onEdt(() -> { MainWindow.rarityPopup.setSelectedIndex(0); MainWindow.setPopup.setSelectedItem("Sample Expansion"); });
      assertEquals(Arrays.asList("Forest", "Iron Golem", "Storm Bolt"), Fixture.names(database));
      // The filter text is applied by the Enter key event sent next.
      Fixture.onEdt(() -> { MainWindow.setPopup.setSelectedIndex(0); MainWindow.filterText.setText("Mana Pool"); });
      Fixture.key(MainWindow.filterText, KeyEvent.KEY_PRESSED, KeyEvent.VK_ENTER, '\n');
      // The text matches rules text too; Grove Sentinel's text, for one, mentions the mana pool,
      // with case ignored.
      assertEquals(Arrays.asList("Forest", "Grove Sentinel", "Mana Stone"), Fixture.names(database));
   }

   @Test
   public void job03_collectionTabShowsQuantitiesAndSetCounts() throws Exception {
      Fixture.onEdt(() -> MainWindow.mainTabbedPane.setSelectedIndex(1));
      assertEquals(Arrays.asList("Forest", "Grove Sentinel", "Storm Bolt", "Twin Dragon"), Fixture.names(collection));
      // Column 0 of the view is headed #, while the values read below come from model columns 3
      // and 4.
      assertEquals("#", collection.getColumnModel().getColumn(0).getHeaderValue());
      int forest = Fixture.row(collection, "Forest");
      // With all sets shown, the count is 20 (12 in SC plus 8 in SX), returned as a short; column
      // 3 gives one set's abbreviation and count, SX here.
      assertEquals((short) 20, collection.getModel().getValueAt(forest, 4));
      assertEquals("SX: 8", collection.getModel().getValueAt(forest, 3));
      // With one set chosen, "#" counts that set only.
      Fixture.onEdt(() -> MainWindow.setPopup.setSelectedItem("Sample Core"));
      // The row is looked up again because the refill can change the rows.
      forest = Fixture.row(collection, "Forest");
      assertEquals((short) 12, collection.getModel().getValueAt(forest, 4));
      assertEquals("SC: 12", collection.getModel().getValueAt(forest, 3));
   }

   @Test
   public void job04_selectingARowShowsTheCardInfo() throws Exception {
      final int row = Fixture.row(database, "Grove Sentinel");
      // Selecting a row updates the Card Info window at once.
      Fixture.onEdt(() -> database.setRowSelectionInterval(row, row));
      CardInfoWindow info = null;
      // The last CardInfoWindow among the frames is taken.
      for (Frame f : Frame.getFrames())
         if (f instanceof CardInfoWindow) info = (CardInfoWindow) f;
      assertEquals("Creature - Elf", info.typeArea.getText());
      assertEquals("T: Add G to your mana pool.", info.textArea.getText());
   }

   @Test
   public void job05_typedLettersSelectTheFirstCardAtOrAfterThem() throws Exception {
      MainWindow.keyTime = 0;
      Fixture.key(database, KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, 'm');
      assertEquals("Mana Stone", database.getValueAt(database.getSelectedRow(), 0).toString());
      // The second letter extends the first: "mi" passes Mana Stone and lands on Mind Shroud.
      Fixture.key(database, KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, 'i');
      assertEquals("Mind Shroud", database.getValueAt(database.getSelectedRow(), 0).toString());
   }

   @Test
   public void job06_rightCyclesTheSelectedCardsSet() throws Exception {
      final int row = Fixture.row(database, "Forest");
      // The row's card object is kept, so its current set can be checked after the key.
      Card forest = ((CardTableModel) database.getModel()).getCard(row);
      long before = forest.getCurrentSet();
      Fixture.onEdt(() -> database.setRowSelectionInterval(row, row));
      // Right changes the selected card's current set while All sets are shown.
      Fixture.press(database, KeyEvent.VK_RIGHT);
      assertNotEquals(before, forest.getCurrentSet());
      // With a set chosen, Right leaves the card alone.
      Fixture.onEdt(() -> MainWindow.setPopup.setSelectedItem("Sample Core"));
      final int coreRow = Fixture.row(database, "Forest");
      Fixture.onEdt(() -> database.setRowSelectionInterval(coreRow, coreRow));
      Fixture.press(database, KeyEvent.VK_RIGHT);
      // The card stays on the chosen set, SC.
      assertEquals(Fixture.set("SC"), ((CardTableModel) database.getModel()).getCard(coreRow).getCurrentSet());

      DeckWindow d = Fixture.deck();
      // One clone is added twice, once in SC and then twice more after switching to SX, so the
      // deck entry holds two sets for Right to move between.
      final Card storm = Fixture.card("Storm Bolt", Fixture.set("SC"));
      Fixture.onEdt(() -> d.addCards(new Card[] { storm }, 1));
      Fixture.onEdt(() -> { storm.setCurrentSet(Fixture.set("SX")); d.addCards(new Card[] { storm }, 2); });
      Fixture.onEdt(() -> d.deckTable[0].setRowSelectionInterval(0, 0));
      Card inDeck = (Card) d.getDeck().get("Storm Bolt");
      long first = inDeck.getCurrentSet();
      // Right works in a deck table as well.
      Fixture.press(d.deckTable[0], KeyEvent.VK_RIGHT);
      assertNotEquals(first, inDeck.getCurrentSet());
      Fixture.close(d);
   }

   @Test
   public void job07_enterAndAddPutTheSelectedCardsInTheFrontDeck() throws Exception {
      // The new deck becomes the front deck, which the main window's Enter and Add send cards to.
      DeckWindow d = Fixture.deck();
      final int grove = Fixture.row(database, "Grove Sentinel");
      Fixture.onEdt(() -> database.setRowSelectionInterval(grove, grove));
      // Holding 3 while Enter is pressed adds three copies; the release follows.
      Fixture.key(database, KeyEvent.KEY_PRESSED, KeyEvent.VK_3, '3');
      Fixture.press(database, KeyEvent.VK_ENTER);
      Fixture.key(database, KeyEvent.KEY_RELEASED, KeyEvent.VK_3, '3');
      assertEquals(3, ((Card) d.getDeck().get("Grove Sentinel")).getQty());
      final int storm = Fixture.row(database, "Storm Bolt");
      // Showing the sideboard tab makes Add put the card there instead of in the deck.
      Fixture.onEdt(() -> { database.setRowSelectionInterval(storm, storm); d.deckTabbedPane.setSelectedIndex(1); });
      // Add with no digit held adds one copy.
      Fixture.onEdt(() -> MainWindow.addButton.doClick());
      assertEquals(1, ((Card) d.getSideboard().get("Storm Bolt")).getQty());
      assertFalse(d.getDeck().containsKey("Storm Bolt"));
      Fixture.close(d);
   }

   @Test
   public void job08_fileNewOpensAnUntitledDeckBesideTheMainWindow() throws Exception {
      // The menu click runs on the event thread, and opens then waits for the new window.
      DeckWindow d = Fixture.opens(DeckWindow.class, () -> Fixture.onEdt(() -> Fixture.menuItem(main, "New").doClick()));
      assertEquals("Untitled", d.getTitle());
      // The deck window's left edge sits at the main window's right edge.
      assertEquals(main.getX() + main.getWidth(), d.getX());
      assertTrue(d.getDeck().isEmpty());
      Fixture.close(d);
   }

   @Test
   public void job09_fileOpenReadsDeckAndSideboardSkippingUnknownCards() throws Exception {
      final File f = new File("job09.lotd").getAbsoluteFile();
      // Table 0 holds Forest twice, with set numbers 1 and 2, plus a name not in the database;
      // table 1 holds Storm Bolt.
      Files.write(f.toPath(), lotd("<table id=\"0\">" + card("Forest", 1, 2) + card("Forest", 2, 1) + card("No Such Card", 1, 4)
         + "</table><table id=\"1\">" + card("Storm Bolt", 2, 3) + "</table>"));
      Fixture.answer(JFileChooser.class, c -> { c.setSelectedFile(f); c.approveSelection(); });
      // The chooser is answered with the file just written.
      DeckWindow d = Fixture.opens(DeckWindow.class, () -> Fixture.menuItem(main, "Open...").doClick());
      assertEquals("job09.lotd", d.getTitle());
      // The unknown card is dropped, leaving one deck row, and both Forest lines merge into one
      // entry with a quantity for each set.
      assertEquals(Arrays.asList("Forest"), Fixture.names(d.deckTable[0]));
      Card forest = (Card) d.getDeck().get("Forest");
      assertEquals(2, forest.getQtyForSet(Fixture.set("SC")));
      assertEquals(1, forest.getQtyForSet(Fixture.set("SX")));
      assertEquals(3, ((Card) d.getSideboard().get("Storm Bolt")).getQtyForSet(Fixture.set("SX")));
      // A freshly read deck is not dirty.
      assertFalse(d.dirty);
      Fixture.close(d);
   }

   @Test
   public void job10_refreshCollectionReadsTheFolderAgain() throws Exception {
      // A file in the collection folder is read like a deck file, and its table 0 carries the
      // cards.
      File extra = new File(Fixture.collection, "extra.lotd");
      Files.write(extra.toPath(), lotd("<table id=\"0\">" + card("Mind Shroud", 1, 2) + "</table>"));
      // Refresh rereads the whole folder, so the added card appears and, once the file is deleted,
      // disappears again.
      Fixture.onEdt(() -> Fixture.menuItem(main, "Refresh Collection").doClick());
      assertTrue(Fixture.names(collection).contains("Mind Shroud"));
      extra.delete();
      Fixture.onEdt(() -> Fixture.menuItem(main, "Refresh Collection").doClick());
      assertFalse(Fixture.names(collection).contains("Mind Shroud"));
   }

   @Test
   public void job11_collectionStatsCountPerSetColorTypeAndRarity() throws Exception {
      CollectionDialog c = Fixture.opens(CollectionDialog.class,
         () -> Fixture.onEdt(() -> Fixture.menuItem(main, "Collection Stats\u2026").doClick()));
      // The total equals the two set counts checked next, 17 in SC plus 11 in SX.
      assertEquals("Total cards: 28", CollectionDialog.totalCards.getText());
      // Row i of setNumbers follows sets and setAbbrv; row 0 is skipped.
      for (int i = 1; i < LotDApp.sets.length; i++)
         assertEquals(LotDApp.setAbbrv[i].equals("SC") ? "17" : "11", CollectionDialog.setNumbers[i].getText());
      assertEquals("20", CollectionDialog.colorNumbers[6].getText());
      assertEquals("4", CollectionDialog.colorNumbers[3].getText());
      assertEquals("1", CollectionDialog.colorNumbers[7].getText());
      // The land count of 20 matches Forest's 20 copies on the collection tab.
      assertEquals("20", CollectionDialog.typeNumbers[LotDApp.kLandType].getText());
      assertEquals("5", CollectionDialog.typeNumbers[1].getText());
      assertEquals("24", CollectionDialog.rarityNumbers[1].getText());
      assertEquals("3", CollectionDialog.rarityNumbers[2].getText());
      assertEquals("1", CollectionDialog.rarityNumbers[3].getText());
      Fixture.onEdt(() -> c.dispose());
   }

   @Test
   public void job12_preferencesDoneStoresThePathAndCancelDropsIt() throws Exception {
      // The earlier path is restored at the end so that later tests see it.
      String before = Preferences.getCollectionPath();
      final File dir = new File("chosen").getAbsoluteFile();
      dir.mkdirs();
      PreferencesDialog p = Fixture.opens(PreferencesDialog.class,
         () -> Fixture.onEdt(() -> Fixture.menuItem(main, "Preferences\u2026").doClick()));
      assertEquals(before, p.collectionPath.getText());
      // Choose… opens a modal chooser, and the answer thread picks dir.
      Fixture.answer(JFileChooser.class, c -> { c.setSelectedFile(dir); c.approveSelection(); });
      Fixture.button(p, "Choose\u2026").doClick();
      assertEquals(dir.getAbsolutePath(), p.collectionPath.getText());
      // Done stores the path, writes LotDPrefs and disposes the dialog, as the checks below show.
      Fixture.onEdt(() -> Fixture.button(p, "Done").doClick());
      assertEquals(dir.getAbsolutePath(), Preferences.getCollectionPath());
      assertTrue(new String(Files.readAllBytes(new File("LotDPrefs").toPath()))
         .contains("<collectionPath>" + dir.getAbsolutePath() + "</collectionPath>"));
      assertFalse(p.isDisplayable());

      PreferencesDialog q = Fixture.opens(PreferencesDialog.class,
         () -> Fixture.onEdt(() -> Fixture.menuItem(main, "Preferences\u2026").doClick()));
      // Cancel drops the edited text, so the stored path stays dir.
      Fixture.onEdt(() -> { q.collectionPath.setText("elsewhere"); Fixture.button(q, "Cancel").doClick(); });
      assertEquals(dir.getAbsolutePath(), Preferences.getCollectionPath());
      Preferences.setCollectionPath(before);
   }

   @Test
   public void job13_preferencesWrittenOnCloseAreReadAtStart() throws Exception {
      String path = Preferences.getCollectionPath();
      // Markup in the path is escaped when written and read back whole.
      Preferences.setCollectionPath(path + "/a&b<c>");
      // These bounds must come back from the file read below.
      Fixture.onEdt(() -> main.setBounds(10, 20, 300, 700));
      // Closing the main window writes the preferences but leaves the window showing.
      Fixture.onEdt(() -> main.dispatchEvent(new WindowEvent(main, WindowEvent.WINDOW_CLOSING)));
      assertTrue(main.isShowing());
      // Both values are overwritten in memory, so only the file read below can bring them back.
      Preferences.setCollectionPath("elsewhere");
      Preferences.setMainWindowRect(null);
      // Constructing Preferences reads LotDPrefs again into the static values.
      new Preferences();
      assertEquals(path + "/a&b<c>", Preferences.getCollectionPath());
      assertEquals(new Rectangle(10, 20, 300, 700), Preferences.getMainWindowRect());
      Preferences.setCollectionPath(path);
   }

   /** handleQuit ends the JVM, so it runs in a program of its own in an empty folder. */
   @Test
   public void job14_quitWritesThePreferencesAndExits() throws Exception {
      // A fresh folder for the child, which writes its LotDPrefs there.
      File dir = Files.createTempDirectory("quit").toFile();
      // Surefire can run tests with a class path other than java.class.path, so its property is
      // tried first.
      String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
      // Output and errors go to a file in that folder, so the child cannot block on a full pipe.
      Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", cp, "QuitProbe")
         .directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "out")).start();
      // waitFor with a limit returns false if the child is still running after 60 seconds.
      assertTrue(p.waitFor(60, TimeUnit.SECONDS));
      assertEquals(0, p.exitValue());
      String prefs = new String(Files.readAllBytes(new File(dir, "LotDPrefs").toPath()));
      // With no preferences in the fresh folder, the stored path is mtg/Collection under it,
      // compared in canonical form.
      assertTrue(prefs, prefs.contains("<collectionPath>" + new File(dir, "mtg/Collection").getCanonicalPath()));
      // The closing tag at the very end shows the file was written whole before the exit.
      assertTrue(prefs, prefs.endsWith("</LotDPrefs>"));
   }
}
