/*
 * Tests the model beneath the windows directly: CardManager filtering and the collection, Card
 * bookkeeping of sets and quantities, adding to and deleting from decks, reading and writing deck,
 * set and preference files, deck info mana counts, and print paging. It shares the program that
 * Fixture starts. Tests that change the shared card manager or the preferences put them back
 * before they end. Test order is not fixed in this class.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on: filtering, sets and quantities, the collection, decks, files, stats and paging. */
public class RulesTest {
   /**
    * Set bits of the sample sets SC and SX.
    */
   static long core, expansion;
   /**
    * The card manager that the program loaded at start.
    */
   static CardManager cm = CardManager.getInstance();

   @BeforeClass
   public static void start() throws Exception {
      Fixture.start();
      core = Fixture.set("SC");
      expansion = Fixture.set("SX");
   }

   /** A filter card as MainWindow.popupAction builds it, from popup indexes. */
   static Card filter(String text, long set, int rarity, int color, int type) {
      // Each popup index is turned into a bit from LotDApp's tables; index 0 is the All entry.
      Card c = new Card();
      c.setName(text);
      // A set of -1 is how these tests ask for no chosen set, and the rarity bit is stored with
      // it.
      c.setSet(set, LotDApp.rarityBits[rarity]);
      c.setColor(LotDApp.colorBits[color]);
      c.setType(LotDApp.typeBits[type]);
      return c;
   }

   @Test
   public void filteringMatchesEveryBitmaskAndTheText() {
      // A rarity with no set chosen makes the matching set's entry current.
      Card[] uncommon = cm.getFilteredArray(CardManager.mainMapIndex, filter("", -1, 2, 0, 0), 1);
      assertEquals(Arrays.asList("Mana Stone", "Night Stalker", "Storm Bolt"), Fixture.names(uncommon));
      // Storm Bolt's matching entry is its SX one, so SX becomes current on the clone.
      assertEquals(expansion, uncommon[2].getCurrentSet());
      // With a set chosen, only the rarity in that set counts.
      assertEquals(Arrays.asList("Forest"), Fixture.names(cm.getFilteredArray(0, filter("", expansion, 1, 0, 0), 1)));
      Card[] coreCards = cm.getFilteredArray(0, filter("", core, 0, 0, 0), 1);
      // Eight of the nine database cards are in the core set, and each clone starts on SC.
      assertEquals(8, coreCards.length);
      assertEquals(core, coreCards[0].getCurrentSet());
      // A card of several types matches each of them.
      assertTrue(Fixture.names(cm.getFilteredArray(0, filter("", -1, 0, 0, 1), 1)).contains("Iron Golem"));
      assertTrue(Fixture.names(cm.getFilteredArray(0, filter("", -1, 0, 0, 6), 1)).contains("Iron Golem"));
      assertEquals(Arrays.asList("Twin Dragon"), Fixture.names(cm.getFilteredArray(0, filter("", -1, 0, 7, 0), 1)));
      // The text is searched in name, type line and rules text, ignoring case.
      assertEquals(Arrays.asList("Grove Sentinel"), Fixture.names(cm.getFilteredArray(0, filter("ELF", -1, 0, 0, 0), 1)));
      assertEquals(Arrays.asList("Iron Golem"), Fixture.names(cm.getFilteredArray(0, filter("cannot block.", -1, 0, 0, 0), 1)));
      assertEquals(Arrays.asList("Storm Bolt"), Fixture.names(cm.getFilteredArray(1, filter("bolt", -1, 0, 0, 0), 1)));
      // Map 2 gives an empty array even for a filter that restricts nothing.
      assertEquals(0, cm.getFilteredArray(2, filter("", -1, 0, 0, 0), 1).length);
      // Filtering clones: the database card keeps its order of sets.
      assertEquals(LotDApp.setBits[1], cm.get("Forest").getCurrentSet());
   }

   @Test
   public void setCyclingMovesToTheNextSetWithStock() {
      // Sets 1 and 2 at rarity 1 and set 4 at rarity 2, with 2 copies in set 1, 1 in set 4 and
      // none in set 2.
      Card c = new Card();
      c.setName("Test");
      c.setSet(1, (char) 1);
      c.setSet(2, (char) 1);
      c.setSet(4, (char) 2);
      c.setQty((short) 2, 1);
      c.setQty((short) 1, 4);
      // Cycling skips set 2, which has no stock, and goes from 1 to 4; getQty still totals all
      // sets, 2 + 1 = 3.
      c.cycleSet();
      assertEquals(4, c.getCurrentSet());
      assertEquals(3, c.getQty());
      // Taking the current set to none moves a set with stock up.
      c.subtractQty((short) 5, 4);
      assertEquals(1, c.getCurrentSet());
      assertEquals(2, c.getQty());
      // Rarity 1 covers sets 1 and 2 with 2 copies, and getAllRarities joins bits 1 and 2 into 3.
      assertEquals(2, c.getQtyForRarity((char) 1));
      assertEquals((char) 3, c.getAllRarities());
      // With no stock anywhere, cycling only rotates.
      Card none = (Card) c.clone();
      none.zeroQty();
      none.cycleSet();
      assertEquals(4, none.getCurrentSet());
      assertEquals(1, c.getCurrentSet());
   }

   @Test
   public void collectionAddsQuantitiesPerSetAndSkipsUnknownCards() {
      // Adding to a card already held adds the quantities: 2 + 1 = 3 Healing Light.
      cm.addCardToCollection("Healing Light", core, (short) 2);
      cm.addCardToCollection("Healing Light", core, (short) 1);
      cm.addCardToCollection("Storm Bolt", core, (short) 2);
      // The same card and set read again, with another set between: one entry, both quantities.
      cm.addCardToCollection("Storm Bolt", expansion, (short) 1);
      cm.addCardToCollection("Nothing Like It", core, (short) 1);
      Card light = (Card) cm.getCollectionTree().get("Healing Light");
      assertEquals(3, light.getQty());
      Card storm = (Card) cm.getCollectionTree().get("Storm Bolt");
      // 6 is these 3 adds plus what the sample collection held; 4 in SX means it already held 3
      // there.
      assertEquals(6, storm.getQty());
      assertEquals(expansion, storm.getCurrentSet());
      assertEquals(4, storm.getQtyForSet(expansion));
      assertEquals(2, storm.getNumberOfSets());
      // A name missing from the database is skipped, not added.
      assertNull(cm.getCollectionTree().get("Nothing Like It"));
      // A card held at two rarities is counted per rarity.
      new CollectionDialog().dispose();
      // The rarity counts rise by the copies added above, each counted under the rarity of the set
      // it was added in.
      assertEquals("29", CollectionDialog.rarityNumbers[1].getText());
      assertEquals("4", CollectionDialog.rarityNumbers[2].getText());
      // Refreshing rereads the folder and drops the additions made in memory, so later tests see
      // the sample collection again.
      LotDApp.refreshCollection();
      assertNull(cm.getCollectionTree().get("Healing Light"));
   }

   @Test
   public void deckAddAndDeleteKeepQuantitiesAndReselect() throws Exception {
      final DeckWindow d = Fixture.deck();
      Fixture.onEdt(() -> {
         // Two copies each of two cards, then one each of Forest in SX and Twin Dragon, so Forest
         // totals 3 with 1 in SX.
         d.addCards(new Card[] { Fixture.card("Forest", core), Fixture.card("Mana Stone", core) }, 2);
         d.addCards(new Card[] { Fixture.card("Forest", expansion), Fixture.card("Twin Dragon", core) }, 1);
      });
      Card forest = (Card) d.getDeck().get("Forest");
      assertEquals(3, forest.getQty());
      assertEquals(1, forest.getQtyForSet(expansion));
      // Rows: Forest 3, Mana Stone 2, Twin Dragon 1. With 2 held, Forest keeps 1 and the others go.
      Fixture.onEdt(() -> {
         d.deckTable[0].setRowSelectionInterval(0, 2);
         // deleteQty is static, so it is put back to 1 inside the same event-thread task.
         DeckWindow.deleteQty = 2;
         d.deleteSelected();
         DeckWindow.deleteQty = 1;
      });
      assertEquals(Arrays.asList("Forest"), Fixture.names(d.deckTable[0]));
      assertEquals(1, forest.getQty());
      // The surviving Forest stays selected at row 0.
      assertEquals(0, d.deckTable[0].getSelectedRow());
      // A removed first row moves the selection of the rows after it up.
      Fixture.onEdt(() -> {
         // The rows become Forest 1, Iron Golem 2 and Storm Bolt 2; deleting one copy from rows 0
         // and 2 removes Forest, and Storm Bolt moves from row 2 to row 1, still selected.
         d.addCards(new Card[] { Fixture.card("Iron Golem", expansion), Fixture.card("Storm Bolt", core) }, 2);
         d.deckTable[0].setRowSelectionInterval(0, 0);
         d.deckTable[0].addRowSelectionInterval(2, 2);
         d.deleteSelected();
      });
      assertEquals(Arrays.asList("Iron Golem", "Storm Bolt"), Fixture.names(d.deckTable[0]));
      assertEquals(1, d.deckTable[0].getSelectedRow());
      assertEquals(1, d.deckTable[0].getSelectedRowCount());
      // Edits leave the deck dirty; close clears that flag.
      assertTrue(d.dirty);
      Fixture.close(d);
   }

   @Test
   public void savedDeckReadsBackSetBySet() throws Exception {
      final DeckWindow d = Fixture.deck();
      Fixture.onEdt(() -> {
         d.addCards(new Card[] { Fixture.card("Storm Bolt", core) }, 2);
         d.addCards(new Card[] { Fixture.card("Storm Bolt", expansion) }, 3);
         d.deckTabbedPane.setSelectedIndex(1);
         d.addCards(new Card[] { Fixture.card("Iron Golem", expansion) }, 1);
      });
      File f = new File("readback.lotd");
      // writeData writes the deck to any Writer; here it writes a file that DeckReader reads into
      // a second window.
      d.writeData(new FileWriter(f));
      DeckWindow read = Fixture.deck();
      new DeckReader(read).parse(f.getAbsolutePath(), true);
      Card storm = (Card) read.getDeck().get("Storm Bolt");
      assertEquals(2, storm.getQtyForSet(core));
      assertEquals(3, storm.getQtyForSet(expansion));
      assertEquals(1, ((Card) read.getSideboard().get("Iron Golem")).getQty());
      // The two Storm Bolt adds merge into one deck entry.
      assertEquals(1, read.getDeck().size());
      // A failed write reaches save, which then keeps the deck unsaved.
      try {
         // Writing to /dev/full fails for lack of space on Linux and similar systems; the exact
         // class of the exception is then checked.
         d.writeData(new FileWriter("/dev/full"));
         fail();
      } catch (Exception e) {
         assertEquals("java.io.IOException", e.getClass().getName());
      }
      Fixture.close(d);
      Fixture.close(read);
   }

   @Test
   public void indentedFilesWithoutADoctypeReadWholeValues() throws Exception {
      // The set file is indented, has no DOCTYPE, and holds an escaped ampersand in the card name.
      File set = new File("plain.xml");
      Files.write(set.toPath(), ("<set>\n  <abbrv>SC</abbrv>\n  <setid>1</setid>\n  <card>\n    <name>Fire &amp; Ice</name>\n"
         + "    <rarity>Uncommon</rarity>\n    <typeText>Instant</typeText>\n    <type>Instant</type>\n    <cost>1R</cost>\n"
         + "    <color>Red</color>\n    <text>Deal 2 damage.</text>\n  </card>\n</set>\n").getBytes());
      // Parsing puts the card into the main tree under the core set.
      new LotDParser().parse(set.getAbsolutePath(), core, true);
      // Removed at once so the database stays at nine cards for the other tests; it is put back
      // only while the deck file below is read.
      Card fire = (Card) cm.getMainTree().remove("Fire & Ice");
      assertEquals("Deal 2 damage.", fire.getText());
      // The type element Instant maps to typeBits[4].
      assertEquals(LotDApp.typeBits[4], fire.getType());
      cm.add(fire);
      File deck = new File("plain.lotd");
      Files.write(deck.toPath(), ("<deck>\n  <table id=\"0\">\n    <card>\n      <name>Fire &amp; Ice</name>\n"
         + "      <setid>1</setid>\n      <qty>2</qty>\n    </card>\n  </table>\n</deck>\n").getBytes());
      DeckWindow read = Fixture.deck();
      new DeckReader(read).parse(deck.getAbsolutePath(), true);
      cm.getMainTree().remove("Fire & Ice");
      assertEquals(2, ((Card) read.getDeck().get("Fire & Ice")).getQtyForSet(core));
      Fixture.close(read);
      String path = Preferences.getCollectionPath();
      Rectangle bounds = Preferences.getMainWindowRect();
      // A hand-written preferences file without a window rectangle; the path read from it is
      // checked, and the real values are restored afterwards.
      Files.write(new File("LotDPrefs").toPath(), "<LotDPrefs>\n   <collectionPath>mine</collectionPath>\n</LotDPrefs>\n".getBytes());
      new Preferences();
      // Deleted right after reading, so no later read finds it.
      new File("LotDPrefs").delete();
      assertEquals("mine", Preferences.getCollectionPath());
      Preferences.setCollectionPath(path);
      Preferences.setMainWindowRect(bounds);
   }

   @Test
   public void manaOfAnyColorCountsForEveryColorButColorless() throws Exception {
      final DeckWindow d = Fixture.deck();
      // A renamed clone of Mana Stone with any-color text, put straight into the deck map rather
      // than through addCards.
      Card any = (Card) cm.get("Mana Stone").clone();
      any.setName("Prism");
      any.setText("T: Add one mana of any color to your mana pool.");
      // One copy in core, so the card counts once.
      any.setQty((short) 1, core);
      d.getDeck().put("Prism", any);
      // The labels are read without the dialog being shown.
      DeckInfoDialog info = new DeckInfoDialog(d);
      String[] mana = { "1", "0", "1", "1", "1", "1", "1", "0" };
      for (int i = 0; i < mana.length; i++)
         assertEquals(info.manaNames[i].getText(), mana[i], info.manaCounts[i].getText());
      // Row 2 shows 100% because its single card is the whole deck.
      assertEquals("100%", info.manaPercents[2].getText());
      info.dispose();
      Fixture.close(d);
   }

   @Test
   public void printBreaksPagesAndPutsTheSideboardTitleOnItsOwnPage() throws Exception {
      final DeckWindow d = Fixture.deck();
      Fixture.onEdt(() -> {
         // Every database card goes into the deck once, then four Forest go onto the sideboard.
         d.addCards(cm.getMainArray(), 1);
         d.deckTabbedPane.setSelectedIndex(1);
         d.addCards(new Card[] { Fixture.card("Forest", core) }, 4);
      });
      Paper paper = new Paper();
      // An imageable area only 150 points high forces several pages.
      paper.setImageableArea(0, 0, 400, 150);
      PageFormat pf = new PageFormat();
      pf.setPaper(paper);
      // 150 points hold the title, the column header and six rows; the sideboard needs a page of its own.
      List<String> first = Fixture.print(d, pf, 0);
      assertEquals("PAGE_EXISTS", first.get(0));
      assertTrue(first.contains("Forest"));
      // With rows in name order, the seventh to ninth cards, Night Stalker, Storm Bolt and Twin
      // Dragon, go to page 2.
      assertFalse(first.contains("Storm Bolt"));
      assertFalse(first.contains("Sideboard"));
      List<String> second = Fixture.print(d, pf, 1);
      assertTrue(second.containsAll(Arrays.asList("Qty", "Storm Bolt", "Twin Dragon")));
      // The second page repeats the column header but does not start the sideboard.
      assertFalse(second.contains("Sideboard"));
      List<String> third = Fixture.print(d, pf, 2);
      assertTrue(third.containsAll(Arrays.asList("Sideboard", "Qty", "4", "Forest")));
      // Three pages hold everything, so page index 3 does not exist.
      assertEquals("NO_SUCH_PAGE", Fixture.print(d, pf, 3).get(0));
      Fixture.close(d);
   }
}
