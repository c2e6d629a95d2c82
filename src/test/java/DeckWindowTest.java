/*
 * Drives deck windows made by Fixture through their menus, keys, dialogs and printing, and checks
 * the labels, quantities, files and window states that result. A class-level start runs the
 * program once and looks up the bits of the two sample sets. Each test then gets a fresh deck
 * window, which is closed afterwards with its changes dropped. Tests that meet a modal dialog arm
 * Fixture.answer before the click, so a background thread finds and answers the dialog while the
 * click blocks. Tests run in name order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 15 to 21: the deck window, its menu, and AlertDialog. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DeckWindowTest {
   /**
    * Set bits of the sample sets abbreviated SC and SX, looked up once for every test.
    */
   static long core, expansion;
   /**
    * The deck window of the running test, replaced before each test and closed after it.
    */
   DeckWindow d;

   @BeforeClass
   public static void start() throws Exception {
      // Fixture.start returns at once after its first call, so this class shares one running
      // program with the other test classes.
      Fixture.start();
      core = Fixture.set("SC");
      expansion = Fixture.set("SX");
   }

   @Before
   public void newDeck() throws Exception {
      // Fixture.deck also activates the window, which makes it the front deck that the main window
      // adds cards to.
      d = Fixture.deck();
   }

   @After
   public void closeDeck() throws Exception {
      // close clears dirty before disposing, so no save question blocks the teardown.
      Fixture.close(d);
   }

   /**
    * Selects the tab first because addCards puts cards into the tab shown; both steps run together
    * on the event thread, and the card is a clone set to the given set.
    */
   void add(final int tab, final String name, final long set, final int qty) throws Exception {
      Fixture.onEdt(() -> {
         d.deckTabbedPane.setSelectedIndex(tab);
         d.addCards(new Card[] { Fixture.card(name, set) }, qty);
      });
   }

   @Test
   public void job15_labelCountsTheShownTab() throws Exception {
      assertEquals("Deck", d.deckTabbedPane.getTitleAt(0));
      assertEquals("Sideboard", d.deckTabbedPane.getTitleAt(1));
      // Counts add up over the entries: 3 Forest plus 2 Storm Bolt give 5 on the deck tab.
      add(0, "Forest", core, 3);
      add(0, "Storm Bolt", core, 2);
      Fixture.onEdt(() -> d.deckTabbedPane.setSelectedIndex(0));
      assertEquals("5 cards", d.deckCount.getText());
      // With the sideboard shown, the label gives its single card; the wording stays plural even
      // for one.
      add(1, "Forest", core, 1);
      assertEquals("1 cards", d.deckCount.getText());
   }

   @Test
   public void job16_deleteAndBackspaceRemoveTheSelectedCards() throws Exception {
      add(0, "Forest", core, 4);
      add(0, "Storm Bolt", core, 1);
      // Selects the first row, which holds Forest, as the quantity checks below show.
      Fixture.onEdt(() -> d.deckTable[0].setRowSelectionInterval(0, 0));
      // Delete with no digit held removes one copy, so 4 becomes 3.
      Fixture.press(d.deckTable[0], KeyEvent.VK_DELETE);
      assertEquals(3, ((Card) d.getDeck().get("Forest")).getQty());
      // Holding the 2 key while Backspace is pressed removes two copies, so 3 becomes 1; the
      // release afterwards ends the held digit.
      Fixture.key(d.deckTable[0], KeyEvent.KEY_PRESSED, KeyEvent.VK_2, '2');
      Fixture.press(d.deckTable[0], KeyEvent.VK_BACK_SPACE);
      Fixture.key(d.deckTable[0], KeyEvent.KEY_RELEASED, KeyEvent.VK_2, '2');
      assertEquals(1, ((Card) d.getDeck().get("Forest")).getQty());
      // With the digit released, Backspace removes one copy again; Forest's last copy goes, and
      // its row leaves the table.
      Fixture.press(d.deckTable[0], KeyEvent.VK_BACK_SPACE);
      assertEquals(Arrays.asList("Storm Bolt"), Fixture.names(d.deckTable[0]));
      // The sideboard table answers the same keys, and its map ends up empty.
      add(1, "Forest", core, 1);
      Fixture.onEdt(() -> d.deckTable[1].setRowSelectionInterval(0, 0));
      Fixture.press(d.deckTable[1], KeyEvent.VK_BACK_SPACE);
      assertTrue(d.getSideboard().isEmpty());
   }

   @Test
   public void job17_firstSaveAsksForAFileAndAppendsLotd() throws Exception {
      // The chosen file has no extension; save appends .lotd, which is why the expected file is
      // job17.lotd.
      final File f = new File("job17").getAbsoluteFile();
      // Removes any file left from an earlier run, so the first save does not meet an existing
      // file.
      new File("job17.lotd").delete();
      add(0, "Forest", core, 2);
      add(1, "Storm Bolt", expansion, 1);
      // Armed before the click, because the modal chooser blocks doClick until the background
      // thread approves it.
      Fixture.answer(JFileChooser.class, c -> { c.setSelectedFile(f); c.approveSelection(); });
      Fixture.menuItem(d, "Save").doClick();
      File saved = new File("job17.lotd").getAbsoluteFile();
      // A successful save records the file, titles the window with the file name and clears dirty.
      assertEquals(saved, d.saveFile);
      assertEquals("job17.lotd", d.getTitle());
      assertFalse(d.dirty);
      // The sideboard card is written too, as a name element.
      assertTrue(new String(Files.readAllBytes(saved.toPath())).contains("<name>Storm Bolt</name>"));

      // Another deck saved under the same name asks first; Cancel keeps the file and asks again next time.
      DeckWindow other = Fixture.deck();
      Fixture.answer(JFileChooser.class, c -> { c.setSelectedFile(f); c.approveSelection(); });
      // Two answers are armed: the chooser picks the same name, then the question about the
      // existing file gets Cancel.
      Fixture.answer(JOptionPane.class, p -> p.setValue("Cancel"));
      // save is called directly rather than through the menu, so its boolean result can be
      // checked.
      assertFalse(other.save());
      assertNull(other.saveFile);
      assertTrue(saved.length() > 0);
      Fixture.close(other);
   }

   @Test
   public void job18_closingAChangedDeckAsksFirst() throws Exception {
      add(0, "Forest", core, 1);
      // Cancel on the save question leaves the window open.
      Fixture.answer(JOptionPane.class, p -> p.setValue("Cancel"));
      Fixture.menuItem(d, "Close").doClick();
      assertTrue(d.isDisplayable());
      Fixture.answer(JOptionPane.class, p -> p.setValue("Don't Save"));
      // A closing event from the window system takes the same path; Don't Save disposes the window
      // without writing.
      d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING));
      assertFalse(d.isDisplayable());
      // A clean deck closes without asking.
      DeckWindow clean = Fixture.deck();
      Fixture.menuItem(clean, "Close").doClick();
      assertFalse(clean.isDisplayable());
   }

   @Test
   public void job19_printDrawsDeckAndSideboardRows() throws Exception {
      // Storm Bolt from the expansion and Forest from the core, so the page shows both set
      // abbreviations.
      add(0, "Storm Bolt", expansion, 2);
      add(1, "Forest", core, 1);
      // Fixture.print records every drawString call and puts print's result first.
      List<String> page = Fixture.print(d, new PageFormat(), 0);
      assertEquals("PAGE_EXISTS", page.get(0));
      assertTrue(page.containsAll(Arrays.asList("Qty", "Name", "Cost", "Rarity", "Set", "Deck", "Sideboard")));
      // Each row gives qty, name, cost, rarity and set, in the order of the header.
      assertTrue(page.containsAll(Arrays.asList("2", "Storm Bolt", "R", "U", "SX", "1", "Forest", "0", "C", "SC")));
      // Everything fits on one page, so page index 1 does not exist.
      assertEquals("NO_SUCH_PAGE", Fixture.print(d, new PageFormat(), 1).get(0));
   }

   @Test
   public void job20_deckInfoCountsColorsTypesAndMana() throws Exception {
      add(0, "Forest", core, 2);
      add(0, "Grove Sentinel", core, 1);
      add(0, "Mana Stone", core, 1);
      // Fixture.opens waits for a newly shown window holding a DeckInfoDialog.
      DeckInfoDialog info = Fixture.opens(DeckInfoDialog.class,
         () -> Fixture.onEdt(() -> Fixture.menuItem(d, "Deck Info...").doClick()));
      // Only the deck tab counts: 2 + 1 + 1 = 4.
      assertEquals("Total Cards: 4", info.totalCards.getText());
      assertEquals("1", info.colorCounts[3].getText());
      // One card gives 50%, so the base of this percentage is two cards, not the total of four.
      assertEquals("50%", info.colorPercents[3].getText());
      // Both Forests count under the land type.
      assertEquals("2", info.typeCounts[LotDApp.kLandType].getText());
      // Expected value for each mana row in manaNames order; the row's name labels any failing
      // assertion.
      String[] mana = { "4", "2", "0", "0", "3", "0", "0", "1" };
      for (int i = 0; i < mana.length; i++)
         assertEquals(info.manaNames[i].getText(), mana[i], info.manaCounts[i].getText());
      Fixture.onEdt(() -> info.dispose());
   }

   @Test
   public void job21_alertDialogShowsItsButtonsAndHidesOnOK() throws Exception {
      final List<String> buttons = new ArrayList<String>();
      // The answer runs while the constructor blocks in its modal show; it records every button
      // beside OK, then clicks OK.
      Fixture.answer(AlertDialog.class, a -> {
         for (Component c : a.okButton.getParent().getComponents())
            if (c instanceof JButton) buttons.add(((JButton) c).getText());
         a.okButton.doClick();
      });
      // The constructor returns only after OK has hidden the dialog.
      AlertDialog a = new AlertDialog(d, "Save changes?", AlertDialog.saveDialog);
      // The save kind shows three buttons, in this order.
      assertEquals(Arrays.asList("Don't Save", "Cancel", "OK"), buttons);
      assertTrue(a.isModal());
      assertFalse(a.isVisible());
   }
}
