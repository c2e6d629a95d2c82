/**
 * Receives one card at a time by id, name, set value and quantity.
 */
interface Deck
{
	public void addCard( int id, String name, long set, short qty );
}
