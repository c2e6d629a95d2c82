/** Stores card set information.
*	<code><pre>
*	getSet()    - returns a long with the ID of the card set
*	getRarity() - returns a char with the rarity of the card in the set.
*	getQty()    - returns a short with the quantity of the card from the set
*	<code><pre>
*/
class SetInfo implements Cloneable {
	long set;
	char rarity;
	short qty;

	/** Creates a <code>SetInfo</code> object and sets the ID for the set.
	*	Also sets the appropriate rarity bits for the characters in rarities.
	*	@param set	long containing the ID for the set.
	*   @param rarities String containing valid rarities for the card set
	*/
	public SetInfo(long set, String rarities) {
		super();
		this.set = set;
		this.qty = 0;
		this.rarity = 0;
		for (int i = 0; i < LotDApp.rarity.length; i++) {
			if (rarities.indexOf(LotDApp.rarity[i]) != -1)
				rarity |= LotDApp.rarityBits[i];
		}
	}

	/** Creates a <code>SetInfo</code> object, sets the ID for the set,
	*   and sets the rarity of the card in the set.
	*   @param set long containing the ID for the set.
	*   @param rarity char indicating which rarity of the card in the set.
	*/
	public SetInfo(long set, char rarity) {
	  super();
	  this.set = set;
	  this.qty = 0;
	  this.rarity = rarity;
	}

	/** Gets the ID for the card set.
	*	@return long containing the ID for the card set.
	*/
	public long getSet() { return set; }

	/** Gets the rarity of the card in the set.
	*	@return char indicating which rarity of the card in the set.
	*/
	public char getRarity() { return rarity; }

	/** Gets the quantity of the card from the card set in the user's
	*   collection.
	*	@return short containing the quantity.
	*/
	public short getQty() { return qty; }

	// setQty(short qty)
	public void setQty(short qty) { this.qty = qty; }
	// addQty(short qty)
	public void addQty(short qty) { this.qty += qty; }
	// subtractQty(short qty)
	public void subtractQty(short qty) { this.qty -= qty; if (this.qty < 0) this.qty = 0; }
	//	incrementQty()
	public void incrementQty() { this.qty++; }
	//	decrementQty()
	public void decrementQty() { this.qty--; }

	public Object clone() {
		SetInfo newSetInfo = null;
		try	{
			newSetInfo = (SetInfo) super.clone();
		}
		catch ( CloneNotSupportedException e ) {
			System.err.println( "ERROR: Cannot clone SetInfo" );
		}
		return newSetInfo;
	}
}
