/*
 * Keeps the collection path and main window rectangle as static state, giving them defaults in the
 * constructor and then letting PreferencesReader override them from a LotDPrefs XML file if one
 * exists. writePrefs rewrites that file with a fixed DOCTYPE header, the escaped collection path,
 * and the live main window's bounds, which are Java-serialized and Base64-encoded inside a CDATA
 * section. The getters return null until the constructor has run.
 */
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectOutputStream;

import org.apache.xerces.utils.Base64;

public class Preferences {

  static String         collectionPath;
  static Rectangle      mainWindowRect;
  /**
   * Inline DTD: LotDPrefs holds collectionPath then mainWindow, matching what writePrefs emits.
   */
  static String[]       xmlHeader = { new String("<?xml version=\"1.0\"?>"),
                                      new String("<!DOCTYPE LotDPrefs ["),
                                      new String("   <!ELEMENT LotDPrefs (collectionPath,mainWindow)>"),
                                      new String("   <!ELEMENT collectionPath (#PCDATA)>"),
                                      new String("   <!ELEMENT mainWindow (#PCDATA)>"),
                                      new String("]>")
                                    };
  
  public Preferences() {
    collectionPath = new File("mtg/Collection").getAbsolutePath();
    Dimension mainScreenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // A rectangle at 0,0, 275 wide and 88 shorter than the screen; a 1080-pixel-high screen gives
    // 992.
    mainWindowRect = new Rectangle(275,mainScreenSize.height - 88);
    // Check for external preferences file
    File prefs = new File("LotDPrefs");
    if (prefs.exists())
      new PreferencesReader().parse(prefs.getAbsolutePath(),true);
  }
  
  public static String getCollectionPath() {
    return collectionPath;
  }
  
  public static void setCollectionPath(String s) {
    collectionPath = s;
  }
  
  public static Rectangle getMainWindowRect() {
    return mainWindowRect;
  }
  
  public static void setMainWindowRect(Rectangle r) {
    mainWindowRect = r;
  }
  
  // Escapes XML markup characters so the value can be written as element text.
  static String escapeXml(String s) {
    if (s == null) return null;
    // & is replaced first so the entities added for < and > are not escaped again. "a<b&c" becomes
    // "a&lt;b&amp;c".
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }
  
  public static void writePrefs() {
    try {
      // Blow away previous prefs.
      File prefs = new File("LotDPrefs");
      // Deleting and recreating means the file holds only what this call writes.
      if (prefs.exists()) prefs.delete();
      prefs.createNewFile();
      FileWriter out = new FileWriter(prefs);
      String newLine = System.getProperty("line.separator");
      if (newLine == null) newLine = "\n";
      // Write XML Header tags.
      for (int i = 0; i < xmlHeader.length; i++)
        out.write(xmlHeader[i] + newLine);
      // Serialize window objects to streams:
      ByteArrayOutputStream s = new ByteArrayOutputStream();
      try {
        // The bounds come from the live main window, not from mainWindowRect.
        new ObjectOutputStream(s).writeObject(LotDApp.getMainWindow().getBounds());
      } catch (IOException e) { System.out.println("IOException thrown in getMainWindowSerialization()"); return; }
      // Encode data to base64.
      byte[] b64Obj = Base64.encode(s.toByteArray());
      // Encapsulate into XML file.
      out.write(newLine);
      out.write("<LotDPrefs>"+newLine);
      out.write("   <collectionPath>"+escapeXml(collectionPath)+"</collectionPath>"+newLine);
      // Base64 output contains no "]]>", so the CDATA section cannot end early.
      out.write("   <mainWindow><![CDATA[" + new String(b64Obj) +"]]>"+"</mainWindow>"+newLine);
      out.write("</LotDPrefs>");
      out.flush();
      out.close();
    } catch (IOException e) { System.out.println("IOException in writePrefs()");
    } catch (NullPointerException x) { System.out.println("NullPointerException in writePrefs()"); }
  }
  
}
