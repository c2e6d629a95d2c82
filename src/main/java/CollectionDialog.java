/*
 * Builds and shows a fixed-size, centered window that summarizes the card collection. It shows
 * quantities per set, per color, per type and per rarity, plus an overall total. The constructor
 * lays out a name label and an empty number label for each entry of the LotDApp name arrays,
 * skipping index 0. It then calls gatherCollectionStats, which walks every Card in the CardManager
 * collection tree, tallies quantities against the matching LotDApp bit masks and writes the
 * tallies into the number labels. The stats must be filled before the window is sized, because the
 * size comes from the layout's minimum size, which depends on the label text.
 */
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.util.Iterator;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CollectionDialog extends JFrame
{
	/**
	 * Shared by every instance, and each construction replaces these arrays. Slot i of a number
	 * array shows the count for name i of the matching LotDApp array; slot 0 is never filled.
	 */
	static JLabel 	[]	setLabels, setNumbers,
						colorLabels, colorNumbers, 
						typeLabels, typeNumbers,
						rarityLabels, rarityNumbers;
	/**
	 * Static, so one label object is reused by every dialog built; adding it to a new panel moves
	 * it out of any earlier dialog.
	 */
	static JLabel 	totalCards = new JLabel( "", JLabel.LEFT );

	
	public CollectionDialog()
	{
		setLabels = new JLabel[ LotDApp.sets.length ];
		setNumbers = new JLabel[ LotDApp.sets.length ];

		colorLabels = new JLabel[ LotDApp.colors.length ];
		colorNumbers = new JLabel[ LotDApp.colors.length ];
		typeLabels = new JLabel[ LotDApp.types.length ];
		typeNumbers = new JLabel[ LotDApp.types.length ];
		rarityLabels = new JLabel[ LotDApp.rarity.length ];
		rarityNumbers = new JLabel[ LotDApp.rarity.length ];

		totalCards.setFont( new Font( null, Font.PLAIN, 12 ) );

		Container setsLabelsContainer = new JPanel();
		Container attributesLabelsContainer =  new JPanel();

		Container mainContainer = Box.createVerticalBox();
		
		Container totalCardsContainer = new JPanel();
		totalCardsContainer.add( totalCards );

		mainContainer.add( totalCardsContainer );

		JPanel setsLabelsPanel = new JPanel();

		//C: Given how many sets we have, figure out how many panels we need
		int setsPerPanel = 23;
		// Ceiling of the set count over 23, leaving out index 0: with sets.length 50 there are 49
		// sets, and 49 / 23 = 2 remainder 3, so 3 column pairs.
		int numberOfPanels = ( ( LotDApp.sets.length - 1 ) / setsPerPanel);
		if( (LotDApp.sets.length - 1) % setsPerPanel > 0 )
			numberOfPanels++;

		JPanel [] setLabelPanels = new JPanel[ numberOfPanels ];
		JPanel [] setNumbersPanels = new JPanel[ numberOfPanels ];
		
		for( int i = 0; i < numberOfPanels; i++ )
		{
			// Each column has 23 rows, so a partly filled last column keeps the same row height as
			// the full ones.
			setLabelPanels[i] = new JPanel( new GridLayout( setsPerPanel, 1, 5, 0 ) );
			setNumbersPanels[i] = new JPanel( new GridLayout( setsPerPanel, 1, 5, 0 ) );
		}
		
		//C: Populate all those arrays with label goodness
		int pCounter = 0;
		// Sets 1 to 23 go to panel 0, and the panel index advances after each multiple of 23; with
		// 49 sets, set 24 starts panel 1 and set 47 starts panel 2. When the set count is an exact
		// multiple of 23, the last advance comes after the final set and is never used.
		for( int i = 1; i < LotDApp.sets.length; i++ )
		{
			setLabels[i] = new JLabel( LotDApp.sets[i], JLabel.LEFT );
			setNumbers[i] = new JLabel( "", JLabel.LEFT );

			setLabelPanels[pCounter].add( setLabels[i] );
			setNumbersPanels[pCounter].add( setNumbers[i] );

			if( i % setsPerPanel == 0 )
				pCounter++;
		}
		
		//C: Assemble a single BIG panel with the label panels,
		//  throwing in thin gray JPanels as separators
		for( int i = 0; i < numberOfPanels; i++ )
		{
			if( i > 0 )
			{
				// A 1-pixel-wide gray bar sits between neighbouring column pairs. Its height is
				// the panel's minimum height at this point, after the earlier columns were added,
				// less 12.
				JComponent tempSpacer = new JPanel();
				tempSpacer.setOpaque( true );
				tempSpacer.setBackground( Color.gray );
				Dimension tempDim = setsLabelsPanel.getMinimumSize();
				tempDim.width = 1;
				tempDim.height -= 12;
				tempSpacer.setPreferredSize( tempDim );
				setsLabelsPanel.add( tempSpacer );
			}
			
			setsLabelsPanel.add( setLabelPanels[i] );
			setsLabelsPanel.add( setNumbersPanels[i] );
		}
		
		//C: Attach the appropriate border and add to our container
		setsLabelsPanel.setBorder( BorderFactory.createTitledBorder( "Sets" ) );
		setsLabelsContainer.add( setsLabelsPanel );

		JPanel colorLegendPanel = new JPanel();
		Container colorLabelsPanel = new JPanel( new GridLayout( LotDApp.colors.length - 1, 2, 5, 0 ), true );
		Container colorNumbersPanel = new JPanel( new GridLayout( LotDApp.colors.length - 1, 2, 5, 0 ), true );

		for( int i = 1; i < LotDApp.colors.length; i++ )
		{
			colorLabels[i] = new JLabel( LotDApp.colors[i], JLabel.LEFT );
			colorNumbers[i] = new JLabel( "", JLabel.LEFT );

			colorLabelsPanel.add( colorLabels[i] );
			colorNumbersPanel.add( colorNumbers[i] );
		}

		colorLegendPanel.add( colorLabelsPanel );
		colorLegendPanel.add( colorNumbersPanel );

		colorLegendPanel.setBorder( BorderFactory.createTitledBorder( "Colors" ) );

		Container colLabelsContainer = Box.createVerticalBox();
		colLabelsContainer.add( colorLegendPanel );

		JPanel typeLegendPanel = new JPanel();
		Container typeLabelsPanel = new JPanel( new GridLayout( LotDApp.types.length - 1, 2, 5, 0 ), true );
		Container typeNumbersPanel = new JPanel( new GridLayout( LotDApp.types.length - 1, 2, 5, 0 ), true );
		
		for( int i = 1; i < LotDApp.types.length; i++ )
		{
			typeLabels[i] = new JLabel( LotDApp.types[i], JLabel.LEFT );
			typeNumbers[i] = new JLabel( "", JLabel.LEFT );

			typeLabelsPanel.add( typeLabels[i] );
			typeNumbersPanel.add( typeNumbers[i] );
		}
		
		typeLegendPanel.add( typeLabelsPanel );
		typeLegendPanel.add( typeNumbersPanel );

		typeLegendPanel.setBorder( BorderFactory.createTitledBorder( "Types" ) );

		colLabelsContainer.add( typeLegendPanel );

		JPanel rarityLegendPanel = new JPanel();
		Container rarityLabelsPanel = new JPanel( new GridLayout( LotDApp.rarity.length - 1, 2, 5, 0 ), true );
		Container rarityNumbersPanel = new JPanel( new GridLayout( LotDApp.rarity.length - 1, 2, 5, 0 ), true );

		for( int i = 1; i < LotDApp.rarity.length; i++ )
		{
			rarityLabels[i] = new JLabel( LotDApp.rarity[i], JLabel.LEFT );
			rarityNumbers[i] = new JLabel( "", JLabel.LEFT );

			rarityLabelsPanel.add( rarityLabels[i] );
			rarityNumbersPanel.add( rarityNumbers[i] );
		}

		rarityLegendPanel.add( rarityLabelsPanel );
		rarityLegendPanel.add( rarityNumbersPanel );

		rarityLegendPanel.setBorder( BorderFactory.createTitledBorder( "Rarities" ) );
		
		colLabelsContainer.add( rarityLegendPanel );
		
		attributesLabelsContainer.add( colLabelsContainer );

		Container metaHorizontalContainer = Box.createHorizontalBox();
		metaHorizontalContainer.add( setsLabelsContainer );
		metaHorizontalContainer.add( attributesLabelsContainer );

		mainContainer.add( metaHorizontalContainer );

		// Must run before sizing so the minimum size accounts for the count text; 20 pixels are
		// then added to that height.
		gatherCollectionStats();

		Dimension laySize = mainContainer.getMinimumSize();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		setSize( laySize.width, laySize.height + 20 );
		// Centers using the layout size rather than the padded frame size.
		setLocation( screenSize.width / 2 - laySize.width / 2, screenSize.height / 2 - laySize.height / 2 );
		
		getContentPane().add( mainContainer );

		setTitle( "Collection" );
		setResizable( false );
		setVisible( true );
	}

	/**
	 * Each card adds its full quantity to the total, and to a category only when its bit mask
	 * shares a bit with that category's mask. A card matching several colors or types counts in
	 * each, so those columns can sum past the total. Sets add the per-set quantity rather than the
	 * full quantity.
	 */
	private void gatherCollectionStats()
	{
		TreeMap lot = CardManager.getInstance().getCollectionTree();
		int total = 0;

		int [] setCount = new int[ setNumbers.length ];
		int [] colorCount = new int[ colorNumbers.length ];
		int [] typeCount = new int[ typeNumbers.length ];
		int [] rarityCount = new int[ rarityNumbers.length ];
		
		for( Iterator I = lot.values().iterator(); I.hasNext(); )
		{
			Card tmpCard = (Card) I.next();
			total += tmpCard.getQty();

			long sets = tmpCard.getAllSets();
			char colors = tmpCard.getColor();
			char types = tmpCard.getType();
			char rarities = tmpCard.getAllRarities();
			
			for( int i = 1; i < LotDApp.setBits.length; i++ )
			{
				if( ( LotDApp.setBits[i] & sets ) != 0 )
					setCount[i] += tmpCard.getQtyForSet( LotDApp.setBits[i] );
			}

			// Example: a card of quantity 3 whose color bits match colorBits[1] and colorBits[2]
			// adds 3 to both counts.
			for( int i = 1; i < LotDApp.colorBits.length; i++ )
			{
				if( ( LotDApp.colorBits[i] & colors ) != 0 )
					colorCount[i] += tmpCard.getQty();
			}
			
			for( int i = 1; i < LotDApp.typeBits.length; i++ )
			{
				if( ( LotDApp.typeBits[i] & types ) != 0 )
					typeCount[i] += tmpCard.getQty();
			}

			//C: A card printed at a single rarity counts its whole quantity there,
			//   otherwise count per rarity
			boolean simpleRarity = false;
			// This is an equality test, not an overlap test: it matches only when the card's
			// rarity mask is exactly one rarity's bit, and that rarity then takes the whole
			// quantity.
			for( int i = 1; i < LotDApp.rarityBits.length; i++ )
			{
				if( LotDApp.rarityBits[i] == rarities )
				{
					rarityCount[i] += tmpCard.getQty();
					simpleRarity = true;
				}
			}
			
			if( !simpleRarity )
			{
				// For mixed rarities, each rarity gets the card's per-rarity quantity instead.
				for( int i = 1; i < LotDApp.rarityBits.length; i++ )
					rarityCount[i] += tmpCard.getQtyForRarity( LotDApp.rarityBits[i] );
			}
		}

		for( int i = 1; i < setNumbers.length; i++ )
			setNumbers[i].setText( String.valueOf( setCount[i] ) );

		for( int i = 1; i < colorNumbers.length; i++ )
			colorNumbers[i].setText( String.valueOf( colorCount[i] ) );

		for( int i = 1; i < typeNumbers.length; i++ )
			typeNumbers[i].setText( String.valueOf( typeCount[i] ) );

		for( int i = 1; i < rarityNumbers.length; i++ )
			rarityNumbers[i].setText( String.valueOf( rarityCount[i] ) );
			
		totalCards.setText( "Total cards: " + String.valueOf( total ) );
	}
}
