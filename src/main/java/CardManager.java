/*
 * Singleton that keeps two name-keyed, static TreeMaps: the catalogue of all known cards and the
 * user's collection. add merges further printings of a known name into the catalogue entry.
 * addCardToCollection clones a catalogue card down to one set and records its quantity.
 * getFilteredArray walks either map and returns clones of the cards that pass a filter card,
 * sorted by name.
 */
import java.util.Iterator;
import java.util.TreeMap;
import java.util.TreeSet;

public class CardManager {

   public static CardManager cm = new CardManager();
   /**
    * Keys are names exactly as given, so lookups here are case-sensitive, unlike Card.equals.
    */
   static TreeMap mainCardMap = new TreeMap();
   static TreeMap collectionMap = new TreeMap();
   /**
    * Selector values for getFilteredArray's mapIndex; any other value yields an empty array.
    */
   static int mainMapIndex = 0, collectionMapIndex = 1;

   private CardManager() {
   }

   public static CardManager getInstance() { return cm; }
   public TreeMap getMainTree() { return mainCardMap; }
   public TreeMap getCollectionTree() { return collectionMap; }
   public void clearCollection() { collectionMap.clear(); }
   public Card[] getMainArray() {
      Card[] arr = new Card [mainCardMap.size()];
      Object[] tmp = mainCardMap.values().toArray();
      // toArray gives an Object[], which cannot be cast to Card[], so the elements are copied into
      // a typed array.
      System.arraycopy(tmp, 0, arr, 0, tmp.length);
      return arr;
   }
   public Card[] getCollectionArray() {
      Card[] arr = new Card [collectionMap.size()];
      Object[] tmp = collectionMap.values().toArray();
      System.arraycopy(tmp, 0, arr, 0, tmp.length);
      return arr;
   }
/*
 * color, set, type and rarity of the filter card are bitmasks; a set of -1
 * or a rarity of 0xFF means no restriction
*/
   public Card[] getFilteredArray(int mapIndex, Card filter, int flags) {
      TreeSet set = new TreeSet();
      Iterator i;
      if (mapIndex == mainMapIndex)
         i = mainCardMap.values().iterator();
      else if (mapIndex == collectionMapIndex)
         i = collectionMap.values().iterator();
      else return new Card[0];

      while (i.hasNext()) {
         boolean filterBySet = filter.getCurrentSet() != -1,
                 filterByRarity = filter.getCurrentRarity() != 0xFF;
         Card card = (Card) i.next();
         // A card passes only if every mask AND is nonzero; a filter set of -1 has all bits set,
         // so any set passes. When a set is chosen, the card's rarity in that exact set is tested,
         // and a card without that set has rarity 0 and fails.
         if (((card.getColor()     & filter.getColor())        != 0) && 
             ((card.getAllSets()   & filter.getCurrentSet())   != 0) &&
             ((card.getType()      & filter.getType())         != 0) &&
             ((filterBySet ? (card.getRarityForSet(filter.getCurrentSet()) & filter.getCurrentRarity()) :
                             (card.getAllRarities()         & filter.getCurrentRarity()))  != 0)) {
            // An empty filter name accepts every card; otherwise the name is looked for, ignoring
            // case, in name, type string and text joined by spaces.
            if ((filter.getName().length() == 0) ||
                ((card.getName().toLowerCase() + " " + card.getTypeString().toLowerCase() + " " +
                 card.getText().toLowerCase()).indexOf(filter.getName().toLowerCase()) != -1)) {
               // The clone is reordered so the chosen rarity and set show as current, without
               // changing the stored card.
               Card pCard = (Card) card.clone();
               if (filterByRarity) pCard.setCurrentRarity(filter.getCurrentRarity());
               if (filterBySet) pCard.setCurrentSet(filter.getCurrentSet());
               // TreeSet orders by Card.compareTo, so two cards whose names differ only in case
               // keep just the first.
               set.add(pCard);
            }
         }
      }

      Object[] tmp = set.toArray();
      Card[] arr = new Card[tmp.length];
      System.arraycopy(tmp, 0, arr, 0, tmp.length);
      return arr;
   }
   public void add(Card card)  { 
      // if the card is already known, record this card's set and rarity on it
      String name = card.getName();
      Card c = (Card) mainCardMap.get(name); 
      if (c != null) { 
       // Only the incoming card's current set and rarity are appended, even if the known card
       // already lists that set.
       c.setSet(card.getCurrentSet(), card.getCurrentRarity()); 
      } else {
         mainCardMap.put(name, card); 
      }
   }
   public Card get(String name) { return (Card) mainCardMap.get(name); }
   public void addCardToCollection(String name, long set, short qty) {
      Card cc = (Card) collectionMap.get(name);
      if (cc != null) { 
         // A set whose bits overlap none of the card's sets gets a new entry whose rarity comes
         // from the catalogue card.
         if ((cc.getAllSets() & set) == 0) cc.setSet(set, get(name).getRarityForSet(set));
         cc.addQty(qty, set);
         cc.setCurrentSet(set);
      } else {
         Card mc = get(name);
         if (mc != null) {
            char rarity = mc.getRarityForSet(set);
            cc = (Card) mc.clone();
            // The clone keeps the catalogue card's name, text and cost but starts with only the
            // one set being added.
            cc.removeAllSets();
            cc.setSet(set, rarity);
            cc.setQty(qty, set);
            cc.setCurrentSet(set);
            collectionMap.put(name, cc);
         } else {
            // An unknown name is only reported; the collection is left unchanged.
            System.out.println("ERROR: couldn't find card \"" + name + "\"");
         }
      }
   }
   public String toString() {
      return mainCardMap.size() + " cards";
   }
}
