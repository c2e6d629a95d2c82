/*
 * Builds and shows a fixed-size, centered window of statistics for the deck held by a DeckWindow.
 * It shows card counts and percentages by color, by type and by mana production. The constructor
 * creates three titled columns of name, count and percent labels, then calls gatherDeckInfo. That
 * method reads the deck's TreeMap of Card objects, tallies quantities and fills the labels,
 * finding mana production by matching regular expressions against each card's text. Both the title
 * and the deck come from the DeckWindow passed in, so it must be non-null.
 */
import gnu.regexp.RE;
import gnu.regexp.REException;
import gnu.regexp.REMatch;
import gnu.regexp.RESyntax;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.util.Iterator;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DeckInfoDialog extends JFrame
{
	JLabel [] 	colorNames,
				colorCounts,
				colorPercents,
				typeNames,
				typeCounts,
				typePercents,
				manaNames,
				manaCounts,
				manaPercents;
	JLabel		totalCards;

	DeckWindow deckWnd = null;
	
	public DeckInfoDialog( DeckWindow wnd )
	{
		totalCards = new JLabel();
		// gatherDeckInfo relies on this fixed order. Slot 0 counts every mana producer and slot 1
		// only the lands among them. Slots 2 to 6 are the five colors, in the same order as the
		// search strings, and slot 7 is colorless.
		manaNames = new JLabel[] 
			{
				new JLabel( "Mana Producing" ),
				new JLabel( "Lands" ),
				new JLabel( "Black" ),
				new JLabel( "Blue" ),
				new JLabel( "Green" ),
				new JLabel( "Red" ),
				new JLabel( "White" ),
				new JLabel( "Colorless" )
			};
		deckWnd = wnd;
		
		// The color and type arrays leave slot 0 empty and follow the LotDApp arrays by index; the
		// mana arrays use every slot.
		colorNames = new JLabel[LotDApp.colors.length];
		colorCounts = new JLabel[LotDApp.colors.length];
		colorPercents = new JLabel[LotDApp.colors.length];
		typeNames = new JLabel[LotDApp.types.length];
		typeCounts = new JLabel[LotDApp.types.length];
		typePercents = new JLabel[LotDApp.types.length];
		manaCounts = new JLabel[manaNames.length];
		manaPercents = new JLabel[manaNames.length];
		
		Container mainContainer = Box.createVerticalBox();
		
		Container totalCardsContainer = new JPanel();
		totalCardsContainer.add( totalCards );

		mainContainer.add( totalCardsContainer );

		Container columnsContainer = Box.createHorizontalBox();
		
		JPanel LeftColumnPanel = new JPanel();
		LeftColumnPanel.setBorder( BorderFactory.createTitledBorder( "Colors" ) );

		Container colorNamesContainer = new JPanel( new GridLayout( LotDApp.colors.length - 1, 2, 5, 0 ), true );
		Container colorCountsContainer = new JPanel( new GridLayout( LotDApp.colors.length - 1, 2, 5, 0 ), true );
		Container colorPercentsContainer = new JPanel( new GridLayout( LotDApp.colors.length - 1, 2, 5, 0 ), true );
		LeftColumnPanel.add( colorNamesContainer );
		LeftColumnPanel.add( colorCountsContainer );
		LeftColumnPanel.add( colorPercentsContainer );
		
		for( int i = 1; i < LotDApp.colors.length; i++ )
        {
			colorNames[i] = new JLabel( LotDApp.colors[i], JLabel.LEFT );
			colorCounts[i] =  new JLabel( "", JLabel.RIGHT );
			colorPercents[i] = new JLabel( "", JLabel.RIGHT );
			colorNamesContainer.add( colorNames[i] );
			colorCountsContainer.add( colorCounts[i] );
			colorPercentsContainer.add( colorPercents[i] );
        }
		
		JPanel MiddleColumnPanel = new JPanel();
		MiddleColumnPanel.setBorder( BorderFactory.createTitledBorder( "Types" ) );
		
		Container typeNamesContainer = new JPanel( new GridLayout( LotDApp.types.length - 1, 2, 5, 0 ), true );
		Container typeCountsContainer = new JPanel( new GridLayout( LotDApp.types.length - 1, 2, 5, 0 ), true );
		Container typePercentsContainer = new JPanel( new GridLayout( LotDApp.types.length - 1, 2, 5, 0 ), true );
		MiddleColumnPanel.add( typeNamesContainer );
		MiddleColumnPanel.add( typeCountsContainer );
		MiddleColumnPanel.add( typePercentsContainer );
		
		for( int i = 1; i < LotDApp.types.length; i++ )
		{
			typeNames[i] = new JLabel( LotDApp.types[i], JLabel.LEFT );
			typeCounts[i] =  new JLabel( "", JLabel.RIGHT );
			typePercents[i] = new JLabel( "", JLabel.RIGHT );
			typeNamesContainer.add( typeNames[i] );
			typeCountsContainer.add( typeCounts[i] );
			typePercentsContainer.add( typePercents[i] );
		}
		
		JPanel RightColumnPanel = new JPanel();
		RightColumnPanel.setBorder( BorderFactory.createTitledBorder( "Mana Production" ) );
		
		Container manaNamesContainer = new JPanel( new GridLayout( manaNames.length, 3, 5, 0 ), true );
		Container manaCountsContainer = new JPanel( new GridLayout( manaNames.length, 3, 5, 0 ), true );
		Container manaPercentsContainer = new JPanel( new GridLayout( manaNames.length, 3, 5, 0 ), true );
		RightColumnPanel.add( manaNamesContainer );
		RightColumnPanel.add( manaCountsContainer );
		RightColumnPanel.add( manaPercentsContainer );
		
		for( int i = 0; i < manaNames.length; i++ )
		{
			manaCounts[i] = new JLabel( "", JLabel.RIGHT );
			manaPercents[i] = new JLabel( "", JLabel.RIGHT );
			manaNamesContainer.add( manaNames[i] );
			manaCountsContainer.add( manaCounts[i] );
			manaPercentsContainer.add( manaPercents[i] );
		}
		
		columnsContainer.add( LeftColumnPanel );
		columnsContainer.add( MiddleColumnPanel );
		columnsContainer.add( RightColumnPanel );
		
		mainContainer.add( columnsContainer );
		
		// Must run before sizing, because the minimum size depends on the label text; 22 pixels
		// are then added to that height.
		gatherDeckInfo();
		
		Dimension laySize = mainContainer.getMinimumSize();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		setSize( laySize.width, laySize.height + 22 );
		setLocation( screenSize.width / 2 - laySize.width / 2, screenSize.height / 2 - laySize.height / 2 );
		
		getContentPane().add( mainContainer );
		
		setTitle( "Deck Stats for " + deckWnd.getTitle() );
		setResizable( false );
		setVisible( true );
	}
	
	private void gatherDeckInfo()
	{
		// Counts are weighted by each card's quantity. noLands sums only cards without the land
		// type bit and is the base for the color percentages.
		TreeMap deck = deckWnd.getDeck();
		int total = 0, noLands = 0;

		int [] colorCount = new int[ colorCounts.length ];
		int [] typeCount = new int[ typeCounts.length ];
		int [] manaCount = new int[ manaNames.length ];

		for( Iterator I = deck.values().iterator(); I.hasNext(); )
		{
			Card tmpCard = (Card) I.next();
			total += tmpCard.getQty();
			
			if( ( LotDApp.typeBits[LotDApp.kLandType] & tmpCard.getType() ) == 0 )
				noLands += tmpCard.getQty();
				
			char colors = tmpCard.getColor();
			char types = tmpCard.getType();
			String cardText = tmpCard.getText();

			for( int i = 1; i < LotDApp.colorBits.length; i++ )
			{
				// Lands are left out of the color tally, which matches the noLands denominator.
				if( ( LotDApp.colorBits[i] & colors ) != 0 && ( LotDApp.typeBits[LotDApp.kLandType] & types ) == 0 )
					colorCount[i] += tmpCard.getQty();
			}
			
			for( int i = 1; i < LotDApp.typeBits.length; i++ )
			{
				if( ( LotDApp.typeBits[i] & types ) != 0 )
					typeCount[i] += tmpCard.getQty();
			}

			try
			{
				// Any card whose text contains this phrase counts as mana producing, and also as a
				// producing land when it has the land type bit.
				RE tapRegExp = new RE( "mana pool" );

				REMatch tap = tapRegExp.getMatch( cardText );
				
				if( tap != null )
				{
					manaCount[0] += tmpCard.getQty();
					
					if( ( types & LotDApp.typeBits[LotDApp.kLandType] ) != 0 )
						manaCount[1] += tmpCard.getQty();
				}
				
				//C: Eliminate dup calculations. If a card has a line to +add+ an{blank} mana
				//   make sure we only catch it once
				boolean [] manaCounted = new boolean[] { false, false, false, false, false, false, false };
				// Index j here lines up with manaNames index j + 2. Each flag is set at most once
				// per card however many Add phrases match, so a color is never counted twice for
				// one card.
				String [] checkFor = { new String( "B" ), new String( "U" ), new String( "G" ), new String( "R" ), new String( "W" ), new String( "colorless" ), new String( "any color" ) };
				
				// Matches phrases such as "Add G", "Add BR or W", "Add B and two colorless" or
				// "Add one mana of any color". The tests below only check whether each search
				// string appears anywhere inside the matched text.
				RE addRegExp = new RE( "[Aa]dd (([BUGRW]+( (or|and) ([BUGRW]+|((one|two|three|four|[0-9]|X) colorless)))?)|((one|two|three|four|[0-9]|X)( mana of any color| colorless)))", 0, RESyntax.RE_SYNTAX_EGREP );

				REMatch[] add = addRegExp.getAllMatches( cardText );

				for( int i = 0; i < add.length; i++ )
				{
					for( int j = 0; j < checkFor.length; j++ )
					{
						if( add[i].toString().indexOf( checkFor[j] ) >= 0 )
							manaCounted[j] = true;
					}
				}
				
				// Slots 2 to 6 take the card's quantity when their color was named or when "any
				// color" matched, while colorless in slot 7 counts only when named. Example: "Add
				// G or W" credits Green and White, and "Add one mana of any color" credits all
				// five colors but not Colorless.
				for( int i = 2; i < manaNames.length; i++ )
				{
					if( manaCounted[i - 2] == true
					|| ( manaCounted[6] == true
					 && i != manaNames.length - 1 ) )
						manaCount[i] += tmpCard.getQty();
				}
			}
			catch( REException e )
			{
				// A pattern failure skips only this card's mana tally; its total, color and type
				// counts were already added above.
				System.out.println( "REException in gatherDeckInfo()" );
			}
		}
		
		totalCards.setText( "Total Cards: " + String.valueOf( total ) );

		for( int i = 1; i < colorCounts.length; i++ )
        {
			colorCounts[i].setText( String.valueOf( colorCount[i] ) );
			// Integer percent, truncated: 7 non-land cards of a color out of 20 gives 700 / 20 =
			// 35%, and it shows 0% when there are no non-land cards. A multicolored card counts in
			// each of its colors, so these rows can sum past 100%.
			colorPercents[i].setText( String.valueOf( noLands > 0 ? ( colorCount[i] * 100 ) / noLands : 0 ) + "%" );
        }
		
		for( int i = 1; i < typeCounts.length; i++ )
		{
			typeCounts[i].setText( String.valueOf( typeCount[i] ) );
			typePercents[i].setText( String.valueOf( total > 0 ? ( typeCount[i] * 100 ) / total : 0 ) + "%" );
		}
		
		for( int i = 0; i < manaCounts.length; i++ )
		{
			int denominator;
			
			// The producer and land rows are shares of the whole deck, while the color rows are
			// shares of the mana producers: 3 green producers among 8 give 300 / 8 = 37%.
			if( i < 2 )
				denominator = total;
			else
				denominator = manaCount[0];
			
			manaCounts[i].setText( String.valueOf( manaCount[i] ) );
			manaPercents[i].setText( String.valueOf( denominator > 0 ? ( manaCount[i] * 100 ) / denominator : 0 ) + "%" );
		}
	}
}
