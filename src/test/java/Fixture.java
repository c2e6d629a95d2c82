import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.DebugGraphics;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Starts the program once, as LotDApp.main does, in the tests' working folder (target/work) holding
 * a copy of the sample sets and collection, and drives its windows.
 */
class Fixture {
   static final File collection = new File("mtg/Collection");
   private static boolean started = false;

   static synchronized void start() throws Exception {
      if (started) return;
      File sample = new File(System.getProperty("basedir", ".."), "sample");
      collection.mkdirs();
      new File("LotDPrefs").delete();
      for (File f : new File(".").listFiles(LotDApp.filter(".lotd"))) f.delete();
      for (File f : collection.listFiles()) f.delete();
      for (File f : sample.listFiles(LotDApp.filter(".set")))
         Files.copy(f.toPath(), new File(f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
      for (File f : new File(sample, "mtg/Collection").listFiles())
         Files.copy(f.toPath(), new File(collection, f.getName()).toPath());
      LotDApp.main(new String[0]);
      started = true;
   }

   static void onEdt(Runnable r) throws Exception {
      SwingUtilities.invokeAndWait(r);
   }

   static long set(String abbrv) {
      for (int i = 1; i < LotDApp.setBits.length; i++)
         if (abbrv.equals(LotDApp.setAbbrv[i])) return LotDApp.setBits[i];
      throw new IllegalArgumentException(abbrv);
   }

   static JMenuItem menuItem(JFrame frame, String text) {
      for (int m = 0; m < frame.getJMenuBar().getMenuCount(); m++) {
         JMenu menu = frame.getJMenuBar().getMenu(m);
         for (int i = 0; i < menu.getItemCount(); i++)
            if (menu.getItem(i) != null && text.equals(menu.getItem(i).getText())) return menu.getItem(i);
      }
      throw new IllegalArgumentException(text);
   }

   /** Sends a key event to c as the keyboard focus manager sends it to the focused component. */
   static void key(final Component c, final int id, final int code, final char ch) throws Exception {
      onEdt(() -> c.dispatchEvent(new KeyEvent(c, id, System.currentTimeMillis(), 0, code, ch)));
   }

   static void press(Component c, int code) throws Exception {
      key(c, KeyEvent.KEY_PRESSED, code, KeyEvent.CHAR_UNDEFINED);
      key(c, KeyEvent.KEY_RELEASED, code, KeyEvent.CHAR_UNDEFINED);
   }

   /** A new deck window, made the front one as its activation makes it. */
   static DeckWindow deck() throws Exception {
      final DeckWindow[] d = new DeckWindow[1];
      onEdt(() -> {
         d[0] = new DeckWindow();
         LotDApp.getInstance().windowActivated(new WindowEvent(d[0], WindowEvent.WINDOW_ACTIVATED));
      });
      return d[0];
   }

   static void close(final DeckWindow d) throws Exception {
      onEdt(() -> { d.dirty = false; d.dispose(); });
   }

   static Card card(String name, long set) {
      Card c = (Card) CardManager.getInstance().get(name).clone();
      c.setCurrentSet(set);
      return c;
   }

   static JButton button(Container c, String text) {
      for (Component child : c.getComponents()) {
         if (child instanceof JButton && text.equals(((JButton) child).getText())) return (JButton) child;
         JButton b = child instanceof Container ? button((Container) child, text) : null;
         if (b != null) return b;
      }
      return null;
   }

   static List<String> names(JTable table) {
      return names(((CardTableModel) table.getModel()).getData());
   }

   static List<String> names(Card[] cards) {
      List<String> names = new ArrayList<String>();
      for (int i = 0; i < cards.length; i++) names.add(cards[i].getName());
      return names;
   }

   static int row(JTable table, String name) {
      return names(table).indexOf(name);
   }

   /** What print returns for page pN, then the strings it draws there. */
   static List<String> print(Printable p, PageFormat pf, int pN) throws Exception {
      final List<String> drawn = new ArrayList<String>();
      Graphics g = new DebugGraphics(new BufferedImage(700, 900, BufferedImage.TYPE_INT_RGB).createGraphics()) {
         public void drawString(String s, int x, int y) {
            drawn.add(s);
         }
      };
      drawn.add(0, p.print(g, pf, pN) == Printable.PAGE_EXISTS ? "PAGE_EXISTS" : "NO_SUCH_PAGE");
      return drawn;
   }

   static <T> T find(Component c, Class<T> type) {
      if (type.isInstance(c)) return type.cast(c);
      if (c instanceof Container)
         for (Component child : ((Container) c).getComponents()) {
            T t = find(child, type);
            if (t != null) return t;
         }
      return null;
   }

   interface Action {
      void run() throws Exception;
   }

   /** The window, or what it holds, of the given type that action opens. */
   static <T> T opens(Class<T> type, Action action) throws Exception {
      List<Window> before = Arrays.asList(Window.getWindows());
      action.run();
      return shown(type, before);
   }

   /** A showing window, not among those before, that is or holds a T, waiting up to ten seconds. */
   static <T> T shown(Class<T> type, List<Window> before) throws InterruptedException {
      for (int i = 0; i < 200; i++) {
         for (Window w : Window.getWindows()) {
            T t = w.isShowing() && !before.contains(w) ? find(w, type) : null;
            if (t != null) return t;
         }
         Thread.sleep(50);
      }
      throw new AssertionError("no " + type.getSimpleName() + " shown");
   }

   /**
    * Answers the next modal dialog that is or holds a T, from another thread, while the caller
    * blocks in it.
    */
   static <T> void answer(final Class<T> type, final Consumer<T> answer) {
      final List<Window> before = Arrays.asList(Window.getWindows());
      new Thread(() -> {
         try {
            final T t = shown(type, before);
            SwingUtilities.invokeLater(() -> answer.accept(t));
         } catch (InterruptedException e) {
         }
      }).start();
   }
}
