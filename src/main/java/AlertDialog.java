/*
 * Builds a modal message dialog and shows it from inside the constructor, so construction returns
 * only after the dialog is dismissed. The type code picks the buttons: OK alone, Cancel and OK, or
 * Don't Save, Cancel and OK. Each button and the close box only hide the dialog.
 */
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JTextArea;

public class AlertDialog extends Dialog {
   JTextArea label = new JTextArea();
   JButton okButton, cancelButton, dontSaveButton;

   /**
    * Type codes compared against dialogType in the constructor; any other value gets the OK button
    * alone.
    */
   public static int okDialog = 1;
   public static int okCancelDialog = 2;
   public static int saveDialog = 3;

   public AlertDialog(Frame parent, String text, int dialogType) {
      // Passing true makes the dialog modal, which is why show() at the end blocks until hide() is
      // called.
      super(parent, true);
      label.setBorder(BorderFactory.createEmptyBorder(20, 10, 0, 10));
      label.setFont(new Font(null, Font.PLAIN, 12));
      label.setText(text);
      label.setLineWrap(true);
      label.setWrapStyleWord(true);
      // A read-only, word-wrapping text area stands in for a multi-line label.
      label.setEditable(false);

      okButton = new JButton("OK");
      okButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent ae) { hide(); }
      });
      cancelButton = new JButton("Cancel");
      cancelButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent ae) { hide(); }
      });
      dontSaveButton = new JButton("Don't Save");
      dontSaveButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent ae) { hide(); }
      });

      Container buttonCont = Box.createHorizontalBox();
      // Glue goes in first so the buttons sit at the right edge, ordered Don't Save, Cancel, OK
      // from left to right.
      buttonCont.add(Box.createHorizontalGlue());
      if (dialogType == saveDialog) buttonCont.add(dontSaveButton);
      if ((dialogType == okCancelDialog) || (dialogType == saveDialog)) 
         buttonCont.add(cancelButton);
      buttonCont.add(okButton);

      Container cont = Box.createVerticalBox();
      cont.add(label);
      cont.add(buttonCont);
      add(cont);
      setTitle("");
      setResizable(false);
      setSize(300, 150);
      // The close box hides the dialog, as its buttons do.
      addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent we) { hide(); }
      });
      // On a modal dialog this call blocks the calling thread until a button or the close box
      // hides the dialog.
      show();
   }
}
