import java.awt.event.KeyEvent;

import javax.swing.JTable;

class SideboardTable extends JTable {
    private final DeckWindow window;

    SideboardTable(DeckWindow deckWindow) {
        super();
        this.window = deckWindow;
    }

    /**
     * Unlike the deck table, every key reaches JTable, Backspace and right arrow included. What
     * JTable leaves unconsumed goes on to the deck window.
     */
    public void processKeyEvent(KeyEvent ke) {
        super.processKeyEvent(ke);
        if (!ke.isConsumed()) window.processKeyEvent(ke);
    }
}
