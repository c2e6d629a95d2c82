import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class DeckReader extends DefaultHandler
{

   //
   // Constants
   //

   // default parser name
   private static final String DEFAULT_PARSER_NAME = "org.apache.xerces.parsers.SAXParser";

   // features
   
   private static boolean setValidation = false;
   private static boolean setNameSpaces = true;
   private static boolean setSchemaSupport = true;
   private static char eleType = '\0';
   private static String [] elementList = { "deck", "table", "card", "name", "setid", "qty" };
   private static char [] elementMask = { '\u0001', '\u0002', '\u0004', '\u0008', '\u0010', '\u0020' };
   private static String curName = null;
   private static long curSet = 0;
   private static short curQty = 0;
   private static int curID = 0;
   
   private static short cardCount = 0;
   private static Deck deck = null;

   //
   // Public methods
   //

   public DeckReader( Deck owner )
   {
		deck = owner;
   }

   // read document

   public void parse( String uri, boolean validation )
   {

      // initialize parser
      String parserName = DEFAULT_PARSER_NAME;
      try
      {

         XMLReader parser = 
            (XMLReader)Class.forName(parserName).newInstance();

         parser.setContentHandler(this);
         parser.setErrorHandler(this);
         parser.setFeature( "http://xml.org/sax/features/validation", validation);
         parser.setFeature( "http://xml.org/sax/features/namespaces", setNameSpaces );
         parser.setFeature( "http://apache.org/xml/features/validation/schema", setSchemaSupport );
         parser.setFeature( "http://xml.org/sax/features/external-general-entities", false );
         parser.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
		 
         // parse file
         System.out.print( "Reading " );
         System.out.print( uri );
         long time = System.currentTimeMillis();
         parser.parse(uri);
         time = System.currentTimeMillis() - time;
         printResults(uri, time);
      }
      catch( SAXParseException e){ e.printStackTrace( System.err ); }
      catch( SAXException e )
      {
	      if( e.getException() != null )
			  e.getException().printStackTrace( System.err );
		  else
			  e.printStackTrace( System.err );
      }
      catch( Exception e ){ e.printStackTrace( System.err ); }
   }

   //
   // ContentHandler methods
   //

  	// document methods
   
   public void startDocument(){ cardCount = 0; }

   public void startElement(String namespaceURI, String localName,
                                String qName, Attributes attributes)
   {
	   
	   eleType = 0;
	   for( int i = 0; i < elementList.length; i++ )
	   {
		   if( localName.compareTo( elementList[i] ) == 0 )
		   {
			   eleType = elementMask[i];
			   break;
		   }
	   }
	   if( eleType == '\u0008' ) curName = "";
	   
	   if( localName.compareTo( "card" ) == 0 )
	   {
		   cardCount++;
	   }
	   else if( localName.compareTo( "table" ) == 0 )
	   {
		   curID = Integer.valueOf(attributes.getValue( 0 ));
	   }
   }
   

   	// element methods

   	public void endElement( String namespaceURI, String localName, String qName )
   	{
		eleType = 0;
		if( localName.compareTo( "card" ) == 0 )
		{
			deck.addCard( curID, curName, curSet, curQty );
		}
   	}
   
   	public void characters(char[] ch, int start, int length) 
	{
		switch( eleType )
		{
			// card name
			case '\u0008':
			curName += new String( ch, start, length );
			break;
			
			// card set id
			case '\u0010':
			curSet = LotDApp.getSetFromID( Short.valueOf( new String( ch, start, length ) ) );
			break;
			
			// card quantity
			case '\u0020':
			curQty = Short.valueOf( new String( ch, start, length ) );
			break;
			
			default:
			break;
		}
	}
   	public void ignorableWhitespace(char[] ch, int start, int length) { }

   //
   // ErrorHandler methods
   //

   /** Warning. */
   public void warning(SAXParseException ex)
   {
      System.err.println("[Warning] "+
                         getLocationString(ex)+": "+
                         ex.getMessage());
   } // warning(SAXParseException)

   /** Error. */
   public void error(SAXParseException ex)
   {
      System.err.println("[Error] "+
                         getLocationString(ex)+": "+
                         ex.getMessage());
   } // error(SAXParseException)

   /** Fatal error. */
   public void fatalError(SAXParseException ex)
      throws SAXException
   {
      System.err.println("[Fatal Error] "+
                         getLocationString(ex)+": "+
                         ex.getMessage());
   } // fatalError(SAXParseException)

   //
   // Private methods
   //

   /** Returns a string of the location. */
   private String getLocationString( SAXParseException ex )
   {
      StringBuffer str = new StringBuffer();

      String systemId = ex.getSystemId();
      if (systemId != null)
      {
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

   } // getLocationString(SAXParseException):String

   /** Prints the results of parsing a document. */
   public void printResults( String uri, long time )
   {
	  // print results
	  System.out.print( " (" );
	  System.out.print( cardCount );
	  System.out.print( " cards)" );
	  System.out.print( " : " );
     
	  System.out.print( time );
	  System.out.print( "" );
      
	  System.out.println();
   } // printResults(String,long)

} // class DeckReader
