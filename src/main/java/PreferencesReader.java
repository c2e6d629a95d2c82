import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

import org.apache.xerces.utils.Base64;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class PreferencesReader extends DefaultHandler {
	/** Default parser name. */
	private static final String DEFAULT_PARSER_NAME =
		"org.apache.xerces.parsers.SAXParser";
	// feature ids & defaults
	private static boolean setValidation = false;
	private static boolean setNameSpaces = true;
	private static boolean setSchemaSupport = true;

	// for XML tags
	private static char eleType = (char) 0;
	// list of the xml tags
	private static String[] elementList =
		{ "collectionPath", "mainWindow" };
	// list of the glyph for categorizing the tags
	private static char[] elementMask =
		{ '\u0001', '\u0002' };

	private static String text;
	private static long curSet;
	private static short curQty;
	private static int curID;
	private static short cardCount = 0;
	private static Deck deck;

	public PreferencesReader() {
		super();
	}

	/**
	  * Parse the specified file.
	  *
	  * @param uri location of the preferences file
	  * @param validate whether the parser validates the document
	  */
	public void parse(String uri, boolean validate) {
		String parserName = DEFAULT_PARSER_NAME;
		try {
			Class parserClass = Class.forName(parserName);
			XMLReader parser = (XMLReader)parserClass.newInstance();

			// set parser features
			parser.setContentHandler(this);
			parser.setErrorHandler(this);
			parser.setFeature("http://xml.org/sax/features/validation", validate);
			parser.setFeature("http://xml.org/sax/features/namespaces",
			  setNameSpaces);
			parser.setFeature(
			  "http://apache.org/xml/features/validation/schema",
			  setSchemaSupport);

			// parse file
			System.out.print("Reading ");
			System.out.print(uri);
			long timer = System.currentTimeMillis();
			parser.parse(uri);
			timer = System.currentTimeMillis() - timer;
			printResults(uri, timer);
		}
		catch (SAXParseException spe) {
			// just print parser errors
			spe.printStackTrace(System.err);
		}
		catch (SAXException se) {
			// just print parser errors
			if (se.getException() != null)
				se.getException().printStackTrace(System.err);
			else
				se.printStackTrace(System.err);
		}
		catch (Exception e) {
			// just print errors from parsing
			e.printStackTrace(System.err);
		}
	}

	// SAX Event Handlers
	public void startDocument() {
	}

	public void startElement(
		String namespaceURI,
		String localName,
		String qName,
		Attributes atts) {

		eleType = (char) 0; // reset type
		text = ""; // text that comes in several pieces is joined
		for (int i = 0; i < elementList.length; i++) {
			if (localName.compareTo(elementList[i]) == 0) {
				eleType = elementMask[i];
				break;
			}
		}
	}

	public void endElement(String namespaceURI, String localName, String qName) {
		eleType = (char) 0;
	}

	public void characters(char[] ch, int start, int length) {
		switch (eleType) {
			case 1 :
				text += new String(ch, start, length);
				Preferences.setCollectionPath(text);
				break;

			case 2 : //mainWindow
				// set the serialized object
				Rectangle r = new Rectangle();
				byte[] target =
					Base64.decode((new String(ch, start, length)).getBytes());
				ByteArrayInputStream bais =
					new ByteArrayInputStream(target, 0, target.length);
				try {
					ObjectInputStream ois = new ObjectInputStream(bais) {
						protected Class resolveClass(ObjectStreamClass desc)
							throws IOException, ClassNotFoundException {
							if (!Rectangle.class.getName().equals(desc.getName()))
								throw new InvalidClassException(
									desc.getName(), "unexpected class in mainWindow");
							return super.resolveClass(desc);
						}
					};
					r = (Rectangle) ois.readObject();
					Preferences.setMainWindowRect(r);
				}
				catch (Exception e) {
					System.out.println(
						"Exception thrown while parsing mainWindow serialization");
				}
				break; 

			default :
		}
	}

	public void ignorableWhitespace(char[] ch, int start, int length) {
	}

	// ErrorHandler methods
	public void warning(SAXParseException ex) {
		System.err.println(
			"[Warning] " + getLocationString(ex) + ": " + ex.getMessage());
	}

	public void error(SAXParseException ex) {
		System.err.println(
			"[Error] " + getLocationString(ex) + ": " + ex.getMessage());
	}

	public void fatalError(SAXParseException ex) throws SAXException {
		System.err.println(
			"[Fatal Error] " + getLocationString(ex) + ": " + ex.getMessage());
	}


	/** Returns a string of the location. */
	private String getLocationString(SAXParseException ex) {
		StringBuffer str = new StringBuffer();

		String systemId = ex.getSystemId();
		if (systemId != null) {
			int index = systemId.lastIndexOf('/');
			if (index != -1)
				systemId = systemId.substring(index + 1);
			str.append(systemId);
		}
		str.append(':');
		str.append(ex.getLineNumber());
		str.append(':');
		str.append(ex.getColumnNumber());

		return str.toString();
	}

	// print handler output

	/** Prints the results. */
	public void printResults(String uri, long time) {

		System.out.print(" : ");
		System.out.print(time);
		System.out.print("");
		System.out.println();
	}

}
