/*
 * Shows a fixed-size, screen-centered frame for editing the collection path, either by typing or
 * by picking a directory. Done stores the text in Preferences and writes the preferences file;
 * Cancel just closes the frame.
 */
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class PreferencesDialog extends JFrame {

  JTextField collectionPath = null;
      
  public PreferencesDialog() {
    
    Container dir = Box.createHorizontalBox();
    dir.add(new JLabel("Collection Path:"));
    collectionPath = new JTextField();
    collectionPath.setFont(new Font(null, Font.PLAIN, 12));
    collectionPath.setEditable(true);
    collectionPath.setPreferredSize(new Dimension(200,24));
    collectionPath.setMaximumSize(new Dimension(1000,24));
    // Starts from the current stored path.
    collectionPath.setText(Preferences.getCollectionPath());
    dir.add(collectionPath);
    JButton browse = new JButton("Choose"+"\u2026");
    browse.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        JFileChooser dirChooser = new JFileChooser();
        // Only directories can be picked; cancelling the chooser leaves the text unchanged.
        dirChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int returnVal = dirChooser.showDialog(PreferencesDialog.this,"Choose");
        if (returnVal == JFileChooser.APPROVE_OPTION) {
          File dir = dirChooser.getSelectedFile();
          collectionPath.setText(dir.getAbsolutePath());
        }
      }
    });
    dir.add(browse);
    Container buttons = Box.createHorizontalBox();
    buttons.add(Box.createHorizontalGlue());
    JButton cancel = new JButton("Cancel");
    cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dispose();
      }
    });
    buttons.add(cancel);
    JButton done = new JButton("Done");
    done.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The text is stored as typed; writePrefs also saves the main window bounds.
        Preferences.setCollectionPath(collectionPath.getText());
        Preferences.writePrefs();
        dispose();
      }
    });
    buttons.add(done);
    Container preferences = Box.createVerticalBox();
    preferences.add(Box.createVerticalGlue());
    preferences.add(dir);
    preferences.add(Box.createVerticalGlue());
    preferences.add(buttons);
    Dimension mainScreenSize = Toolkit.getDefaultToolkit().getScreenSize();
    this.setSize(450,200);
    // Half the 450x200 size is subtracted to centre it; a 1920x1080 screen gives 735, 440.
    this.setLocation(mainScreenSize.width/2 - 225,mainScreenSize.height/2 - 100);
    this.getContentPane().add(preferences);
    this.setTitle("Preferences");
    this.setResizable(false);
    this.setVisible(true);

  }
  
}
