/*
 * Hands a deck window's close request to attemptClose, which may ask to save first and can keep
 * the window open.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DeckWindowListener extends WindowAdapter {
    private final DeckWindow window;

    DeckWindowListener(DeckWindow deckWindow){
        this.window = deckWindow;
    }

    public void windowClosing(WindowEvent we) {
        // The frame does nothing on close by itself, so the window stays open unless attemptClose
        // disposes it.
        window.attemptClose();
    }
}
