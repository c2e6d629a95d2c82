/*
 * Starts the program and holds its shared tables. main runs init, which scans the working
 * directory for .set files and gives each set one bit and one slot in the parallel arrays sets,
 * setBits, setAbbrv and setIDs, where slot 0 is "All". init then feeds each .lotd collection file
 * through a DeckReader into CardManager, and main builds the main and info windows. As a
 * WindowAdapter it keeps deck windows ordered by most recent activation, and addCardsToDoc and
 * saveDeck act on the first one.
 */
import com.apple.mrj.MRJApplicationUtils;
import com.apple.mrj.MRJQuitHandler;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.LinkedList;

import org.apache.xerces.utils.Base64;

public class LotDApp extends WindowAdapter implements MRJQuitHandler {
	/**
	 * Names and bit masks are parallel by index, and "All" maps to 0xFF so it covers every
	 * single-bit flag; rarity and types follow the same pattern.
	 */
	public static String colors[] = {"All", "Black","Blue","Green","Red","White",
							"Colorless", "Multicolor"};
	public static char colorBits[] = {0xFF, 0x01, 0x02, 0x04, 0x08, 0x10, 0x20, 0x40};
	public static String rarity[] = {"All", "Common", "Uncommon", "Rare"};
	public static Character rarityAbbrv[] = {'A','C','U','R'};
	public static char rarityBits[] = {0xFF, 0x01, 0x02, 0x04};
	public static String types[] = {"All","Creature","Enchant","Sorcery", "Instant", "Land", "Artifact"};
	public static char typeBits[] = {0xFF, 0x01, 0x02, 0x04, 0x08, 0x10, 0x20};
	/**
	 * Index 5 of types is "Land", whose mask is 0x10.
	 */
	public static int kLandType = 5;
	/**
	 * These four arrays stay null until init sizes them to one more than the number of .set files.
	 */
	public static String[] sets = null;
	public static long[] setBits = null;
	public static String setAbbrv[] = null;
	public static short setIDs[] = null;

	
	public static String columns[] = { "Name", "Cost", "Rarity", "Set", "#" };
	static final int kNameColumn = 0;
	static final int kCostColumn = 1;
	static final int kRarityColumn = 2;
	static final int kSetColumn = 3;
	static final int kQtyColumn = 4;
		
	static final int kNoQtyColumn = 1;
	static final int kYesQtyColumn = 0;
	
	private static LotDApp app = new LotDApp();
	private static MainWindow mainWindow = null;
	private static CardInfoWindow infoWindow;
	/**
	 * Ordered with the most recently activated DeckWindow first.
	 */
	private static LinkedList deckWindowList = new LinkedList();

	
	/**
	 * The suffix may appear anywhere in the name, so for ".set" a file named "a.set.bak" is
	 * accepted too.
	 */
	public static FilenameFilter filter(final String fileSuffix) {
		return new FilenameFilter() {	
			String suffix = fileSuffix;
			public boolean accept(File dir, String name) {
				return (new File(name).getName().indexOf(suffix) != -1);
			}
		};
	}
	
	private void init() {
		Preferences prefs = new Preferences();
		File[] setPathNames = null;
		short i;
		
		ProgressWindow pw = null;
		
		MRJApplicationUtils.registerQuitHandler(this);
		//Read the set files of the current directory, then the collection.
		try {
			System.out.println(System.getProperty("user.dir"));
			File f = new File(".");
			System.out.println(f.getAbsolutePath());
			// listFiles returns null if the directory can't be read, and the following .length
			// then throws the NullPointerException caught below.
			setPathNames = f.listFiles(filter(".set"));
			System.out.println("Found " + setPathNames.length + " set files.");
	
			sets = new String[1+setPathNames.length];
			setBits = new long[1+setPathNames.length];
			setAbbrv = new String[1+setPathNames.length];
			setIDs = new short[1+setPathNames.length];
			
			sets[0] = "All";
			setBits[0] = 0xffffffffffffffffl;
			
			LotDParser setParser = new LotDParser();
			
			pw = new ProgressWindow();
			pw.setMinimum(0);
			pw.setMaximum(setPathNames.length);
			for(i = 0; i < setPathNames.length; i++) {
				// Drops everything from ".set" on and turns underscores into spaces, so
				// "Fifth_Edition.set" becomes "Fifth Edition".
				sets[i+1] = (setPathNames[i].getName().
						  		substring(0,setPathNames[i].getName().indexOf(".set"))).replace('_',' ');
				pw.setString("Reading " + sets[i+1]);
				// File i gets bit 1<<i in slot i+1; the third file (i=2) gets bit 4 in slot 3.
				setBits[i+1] = 1l<<i;
				setParser.parse(setPathNames[i].getAbsolutePath(), 1l<<i, true);
				pw.setValue(i+1);
			}

			System.out.println(CardManager.getInstance());
	
			pw.setTitle("Reading Collection...");
			File collectionFiles[] = (new File(Preferences.getCollectionPath())).
											listFiles(filter(".lotd"));
			System.out.println("Found " + collectionFiles.length + " collection files.");
			
			pw.setString("Reading Collection...");
			pw.setMaximum(collectionFiles.length);
			// The reader's cards go into the collection; the id argument is ignored.
			DeckReader collectionReader = new DeckReader(new Deck() {
				public void addCard(int id, String name, 
									long setBit, short qty) {
					CardManager.getInstance().addCardToCollection(name, setBit, qty);
				}
			});
			
			for(int k=0;k<collectionFiles.length;k++) {
				pw.setString("Reading " + collectionFiles[k].getName());
				collectionReader.parse(collectionFiles[k].getAbsolutePath(), true);
				pw.setValue(k+1);
			}
		} catch (NullPointerException nullEx) {
			System.out.println("NullPointerException in LotDApp.init()");
		} 
		if (pw != null) {
			pw.dispose();
		}
	}
	
	/**
	 * Clears the collection and then reloads it the same way the second half of init does.
	 */
	public static void refreshCollection() {
		CardManager.getInstance().clearCollection();
		
		ProgressWindow pw = new ProgressWindow();
		pw.setMinimum(0);
		pw.setString("Reading Collection...");
		try {
			File collectionFiles[] = (new File(Preferences.getCollectionPath())).
											listFiles(filter(".lotd"));
			System.out.println("Found " + collectionFiles.length + " collection files.");
						
			pw.setString("Reading Collection...");
			pw.setMaximum(collectionFiles.length);
			DeckReader collectionReader = new DeckReader(new Deck() {
				public void addCard(int id, String name, 
									long setBit, short qty) {
					CardManager.getInstance().addCardToCollection(name, setBit, qty);
				}
			});
			
			for(int i=0;i<collectionFiles.length;i++) {
				pw.setString("Reading " + collectionFiles[i].getName());
				collectionReader.parse(collectionFiles[i].getAbsolutePath(), true);
				pw.setValue(i+1);
			}
		} catch (NullPointerException nullEx) {
			System.out.println("NullPointerException in refreshCollection().");
		}
		pw.dispose();
	}
	
	/**
	 * Linear match on the exact mask; slot 0 holds all bits set, so only a full mask selects it.
	 */
	public static void setAbbrv(long setBit, String abbrv) {
		for (int i = 0; i < setBits.length; i++) {
			if (setBits[i] == setBit) {
				setAbbrv[i] = abbrv;
			}
		}
	}

	public static String getSetAbbrv(long setBit) {
		for (int i = 0; i < setBits.length; i++) {
			if (setBits[i] == setBit) {
				return setAbbrv[i];
			}
		}
		return null;
	}

	/**
	 * Integer.valueOf throws on non-numeric text, and shortValue wraps values past the short
	 * range, so 70000 becomes 4464.
	 */
	public static void setSetID(long setBit, String setID) {
		Integer setInt = Integer.valueOf(setID);
		for (int i = 0; i < setBits.length; i++) {
			if (setBits[i] == setBit) {
				setIDs[i] = setInt.shortValue();
			}
		}
	}
	
	/**
	 * Returns 0 when no slot matches.
	 */
	public static short getSetID(long setBit) {
		for (int i = 0; i < setBits.length; i++) {
			if (setBits[i] == setBit) {
				 return setIDs[i];
			}
		}
		return 0;
	}
	
	/**
	 * Unassigned slots, including slot 0, hold 0, so an ID of 0 matches slot 0 first and returns
	 * the all-sets mask.
	 */
	public static long getSetFromID(short setID) {
		for (int i = 0; i < setIDs.length; i++) {
			if (setIDs[i] == setID) {
				 return setBits[i];
			}
		}
		return 0;
	}

	
	/**
	 * The window is removed before being re-added so it appears in the list only once.
	 */
	public void windowActivated(WindowEvent e) {
		Window curWindow = e.getWindow();
		if (!(curWindow instanceof DeckWindow))
			return;

		if (deckWindowList.contains(curWindow)) {
			deckWindowList.remove(curWindow);
		}
		deckWindowList.addFirst((DeckWindow) curWindow);
	}
	
	public void windowClosed(WindowEvent e) {
		Window curWindow = e.getWindow();
		if (!(curWindow instanceof DeckWindow))
			return;

		if (deckWindowList.contains(curWindow)) {
			deckWindowList.remove(curWindow);
		}
	}

	/**
	 * getFirst throws NoSuchElementException when no deck window is in the list. The array is
	 * copied shallowly, so the window gets its own array holding the same Card objects.
	 */
	public void addCardsToDoc(Card[] cards, int qty) {
		DeckWindow curDeckWindow = (DeckWindow)deckWindowList.getFirst();
		Card[] cardsCopy = new Card[cards.length];
		System.arraycopy(cards, 0, cardsCopy, 0, cards.length);
		curDeckWindow.addCards(cardsCopy, qty);
	}
		
	public void saveDeck() {
		((DeckWindow)deckWindowList.getFirst()).save();
	}

	private LotDApp() {
		//Disallow instantiation
	}

	public static LotDApp getInstance() {
		return app;
	}

	/**
	 * 0xFF yields 'A'; any other value not in rarityBits yields null.
	 */
	public static Character getRarityAbbrv(char r) {
		for (int i = 0; i < rarityBits.length; i++) {
			if (r == rarityBits[i]) {
				return rarityAbbrv[i];
			}
		}
		return null;
	}
			
	/**
	 * infoWindow is null until main creates it.
	 */
	public static void setCardInfoWindow(Card card) {
		infoWindow.setInfo(card);
	}

	public static MainWindow getMainWindow() {
		return mainWindow;
	}
	
	/**
	 * Java-serializes the window bounds and Base64-encodes the bytes. If writing fails, whatever
	 * bytes were written are still encoded.
	 */
	public static String getMainWindowSerialization() {
		ObjectOutputStream objOut;
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		
		try {
			objOut = new ObjectOutputStream(byteOut);
			objOut.writeObject(mainWindow.getBounds());
			objOut.flush();
		} catch (IOException e) {
			System.out.println("IOException thrown in getMainWindowSerialization()");
		}
		
		
		// Base64, as Preferences writes the mainWindow element.
		return new String(Base64.encode(byteOut.toByteArray()));
	}
	
	/**
	 * Preferences are written before the process exits.
	 */
	public void handleQuit() {
		//Write out the Prefs
		Preferences.writePrefs();
		System.exit(0);
	}
	
	/**
	 * init runs before the windows are built, so the set tables and collection are filled first.
	 */
	public static void main(String[] args) {
		app.init();
		mainWindow = new MainWindow();
		infoWindow = new CardInfoWindow();
		mainWindow.toFront();
	}
}
