/*
 * Shows a frame at the top right of the screen with a read-only type line above an editable
 * card-text area. setInfo copies a card's text and type string into these two areas.
 */
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JTextArea;

public class CardInfoWindow extends JFrame {
   JTextArea typeArea = new JTextArea(1, 1), textArea; 

   public CardInfoWindow() {
      typeArea.setBorder(BorderFactory.createCompoundBorder(
         BorderFactory.createEmptyBorder(5, 5, 5, 5),
         BorderFactory.createEtchedBorder()
      ));
      typeArea.setLineWrap(true);
      typeArea.setWrapStyleWord(true);
      typeArea.setFont(new Font(null, Font.PLAIN, 12));
      typeArea.setEditable(false);
      // Capping the height keeps the vertical box from giving the type line the spare height; the
      // text area below takes it instead.
      typeArea.setMaximumSize(new Dimension(1000, 10));  

      textArea = new JTextArea(1, 20);
      textArea.setBorder(BorderFactory.createCompoundBorder(
         BorderFactory.createEmptyBorder(0, 5, 5, 5),
         BorderFactory.createEtchedBorder()
      ));
      textArea.setLineWrap(true);
      textArea.setWrapStyleWord(true);
      textArea.setFont(new Font(null, Font.PLAIN, 12));

      Container cont = Box.createVerticalBox();
      cont.add(typeArea);
      cont.add(textArea);
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      setSize(300, 250);
      // The x offset equals the frame's width of 300, so its right edge lines up with the screen's
      // right edge.
      setLocation(screenSize.width - 300, 0);
      getContentPane().add(cont);
      setTitle("Card Info");
      setVisible(true);
   }
   public void setText(String text) { textArea.setText(text); }
   public void setType (String type) { typeArea.setText(type); }
   public void setInfo(Card card) {
      setText(card.getText());
      setType(card.getTypeString());
   }
}
