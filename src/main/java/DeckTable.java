import java.awt.event.KeyEvent;

import javax.swing.JTable;

class DeckTable extends JTable {
    private final DeckWindow window;

    DeckTable(DeckWindow deckWindow) {
        super();
        this.window = deckWindow;
    }

    // Backspace and right arrow are left to the deck window's own key handling, as is every key
    // that JTable leaves unconsumed.
    public void processKeyEvent(KeyEvent ke) {
        // Both pressed and released events for these keys are dropped. Every other key reaches
        // JTable.
        switch (ke.getKeyCode()) {
            case KeyEvent.VK_BACK_SPACE:
            case KeyEvent.VK_RIGHT:
                break;
            default:
                super.processKeyEvent(ke);
        }
        if (!ke.isConsumed()) window.processKeyEvent(ke);
    }
}
