/*
 * Shows a fixed-size, non-resizable dialog with a bold message field stacked above a progress bar.
 * The constructor builds the layout and makes the dialog visible at once, so callers then set the
 * bar's range with setMinimum and setMaximum, advance it with setValue and change the message with
 * setString.
 */
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JDialog;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

public class ProgressWindow extends JDialog {

	JTextField label = new JTextField();
	JProgressBar bar;

	public ProgressWindow() {
		label.setBorder(BorderFactory.createEmptyBorder(20, 10, 0, 10));
		Font f = new Font(null,Font.BOLD,10);
		label.setFont(f);

		bar = new JProgressBar();
		bar.setBorder(BorderFactory.createEmptyBorder(0, 10, 35, 10));

		Container frame = Box.createVerticalBox();
		frame.add(label);
		frame.add(bar);
		
		Toolkit toolkit = Toolkit.getDefaultToolkit(); 
		Dimension d = toolkit.getScreenSize(); 
		// Place the window in the middle of the screen
		setSize(300,100);
		// Subtracting 150, half the 300-pixel width, centres the dialog horizontally.
		setLocation(d.width/2 - 150, d.height/2 - 100);
		getContentPane().add(frame);
		setTitle("Reading Card Sets...");
		setResizable(false);
		setVisible(true);
	}

	public void setValue(int val) {
		bar.setValue(val);
	}

	public void setMaximum(int max) {
		bar.setMaximum(max);
	}

	public void setMinimum(int min) {
		bar.setMinimum(min);
	}

	public void setString(String name) {
		label.setText(name);
	}
}
