/*
 * Holds one card's name, text, type string and cost, bitmasks for its colors and types, and a list
 * of SetInfo entries, one per set, each with a rarity and a quantity. The head of that list is the
 * current set: getCurrentSet and getCurrentRarity read it, while setCurrentSet, setCurrentRarity,
 * ensureCurrentSetHasQty and cycleSet reorder the list to bring another entry to the front.
 * Quantity methods find an entry by exact set value and change its count; subtracting or
 * decrementing then moves an entry with stock to the front if the current one has none. Order and
 * equality use the name, ignoring case.
 */
import java.util.Iterator;
import java.util.LinkedList;

public class Card implements Comparable, Cloneable {
   String name;
   /**
    * Both are bit sets held in a char, built by OR-ing bits from LotDApp's tables.
    */
   char color = 0, type = 0;
   String typeString, text, cost;
   LinkedList setList = null;

   public Card() {
      setList = new LinkedList();
   }

   public void filterInit() {
      // Setting the low eight bits lets a filter card match any color whose bits lie in that
      // range, since filtering tests (card & filter) != 0.
      color = 0xFF;
   }

   public void setColor(String c) {
      // Every LotDApp.colors entry found as a substring of c ORs its bit into color, so bits add
      // to whatever was already set rather than replacing it.
      for (int i = 0; i < LotDApp.colors.length; i++)
         if (c.indexOf(LotDApp.colors[i]) != -1)
            color |= LotDApp.colorBits[i];
   }
   public void setColor(char c) { color = c; }
   public char getColor() { return color; }
   public long getAllSets() { 
      long ret = 0;
      for (Iterator i = setList.iterator(); i.hasNext(); ) 
         ret |= ((SetInfo) i.next()).getSet();
      return ret;
   }
   public long getSet(int ind) {
      // LinkedList.get throws for an index outside the list; the null check covers only a null
      // element.
      SetInfo si = (SetInfo) setList.get(ind);
      if (si != null) return si.getSet();
      return 0;
   }
   public int getNumberOfSets() { return setList.size(); }
   /**
    * A one-entry list is already current, so it returns at once; with no matching set the order
    * stays as it is. Example: entries [A, B, C] with set equal to C's gives [C, A, B].
    */
   public void setCurrentSet(long set) { 
      if (setList.size() == 1) return;
      for (Iterator i = setList.iterator(); i.hasNext(); ) {
         SetInfo si = (SetInfo) i.next();
         if (si.getSet() == set) {
            i.remove();
            setList.addFirst(si);
            return;
         }
      }
   }
   /**
    * getFirst throws NoSuchElementException when the card has no sets.
    */
   public long getCurrentSet() { return ((SetInfo) setList.getFirst()).getSet(); }
   public String getSetAbbrv() { 
      return LotDApp.getSetAbbrv(getCurrentSet()); 
   }
   public void setSet(long set, String rarityString) {
      setList.add(new SetInfo(set, rarityString));
   }
   public void setSet(long set, char rarity) {
      setList.add(new SetInfo(set, rarity));
   }
   public void setSet(SetInfo si) {
      setList.add((SetInfo) si.clone());
   }
   public void removeAllSets() { setList.clear(); }
   public void setText(String text) { this.text = text; }
   public String getText() { return text; }
   public void setName(String name) { this.name = name; }
   public String getName() { return new String(name); }
   public void setTypeString(String type) { this.typeString = type; }
   public String getTypeString() { return typeString; }
   public void setType(String t) {
      for (int i = 0; i < LotDApp.types.length; i++)
         if (t.indexOf(LotDApp.types[i]) != -1)
            type |= LotDApp.typeBits[i];
   }
   public void setType(char t) { type = t; }
   public char getType() { return type; }
   public void setCost(String cost) { this.cost = cost; }
   public String getCost() { return cost; }

   /**
    * ORs the rarity of every set entry, so the result holds each rarity the card was printed at.
    */
   public char getAllRarities() {
      char ret = 0;
      for (Iterator i = setList.iterator(); i.hasNext(); ) 
         ret |= ((SetInfo) i.next()).getRarity();
      return ret;
   }
   /**
    * Works like setCurrentSet but matches on rarity, moving the first entry with that rarity to
    * the front.
    */
   public void setCurrentRarity(char rarity) {
      if (setList.size() == 1) return;
      for (Iterator i = setList.iterator(); i.hasNext(); ) {
         SetInfo si = (SetInfo) i.next();
         if (si.getRarity() == rarity) {
            i.remove();
            setList.addFirst(si);
            break;
         }
      }
   }
   public char getCurrentRarity() { return ((SetInfo) setList.getFirst()).getRarity(); }
   /**
    * Returns 0 when the card has no entry for that exact set value.
    */
   public char getRarityForSet(long set) { 
      char rarity = 0; 
      for (Iterator i = setList.iterator(); i.hasNext(); ) {
         SetInfo si = (SetInfo) i.next();
         if (set == si.getSet()) {
            rarity = si.getRarity();
            break;
         }
      }
      return rarity; 
   }
   /**
    * Sums quantities over all sets in a short, so totals above 32767 wrap around.
    */
   public short getQty() {
      short qty = 0;
      for (Iterator i = setList.iterator(); i.hasNext(); ) 
         qty += ((SetInfo) i.next()).getQty();
      return qty;
   }
   public short getQtyForSet(long set) {
      for (Iterator i = setList.iterator(); i.hasNext(); ) {
         SetInfo si = (SetInfo) i.next();
         if (si.getSet() == set) {
            return si.getQty();
         }
      }
      return 0;
   }
   public short getQtyForRarity(char rarity) {
      for (Iterator i = setList.iterator(); i.hasNext(); ) {
         SetInfo si = (SetInfo) i.next();
         if (si.getRarity() == rarity) {
            return si.getQty();
         }
      }
      return 0;
   }
   /**
    * Changes only an entry whose set equals the argument; a card without that set is left
    * untouched.
    */
   public void setQty(short qty, long set) {
      for (Iterator i = setList.iterator(); i.hasNext(); ) {
         SetInfo si = (SetInfo) i.next();
         if (si.getSet() == set) {
            si.setQty(qty);
            break;
         }
      }
   }
   public void addQty(short qty, long set) {
      for (Iterator i = setList.iterator(); i.hasNext(); ) {
         SetInfo si = (SetInfo) i.next();
         if (si.getSet() == set) {
            si.addQty(qty);
            break;
         }
      }
   }
   /**
    * After subtracting, the current set may lose its stock, so ensureCurrentSetHasQty may move
    * another entry to the front.
    */
   public void subtractQty(short qty, long set) {
      for (Iterator i = setList.iterator(); i.hasNext(); ) {
         SetInfo si = (SetInfo) i.next();
         if (si.getSet() == set) {
            si.subtractQty(qty);
            ensureCurrentSetHasQty();
            break;
         }
      }
   }
   public void incrementQty(long set) {
      for (Iterator i = setList.iterator(); i.hasNext(); ) {
         SetInfo si = (SetInfo) i.next();
         if (si.getSet() == set) {
            si.incrementQty();
            break;
         }
      }
   }
   public void decrementQty(long set) {
      for (Iterator i = setList.iterator(); i.hasNext(); ) {
         SetInfo si = (SetInfo) i.next();
         if (si.getSet() == set) {
            si.decrementQty();
            ensureCurrentSetHasQty();
            break;
         }
      }
   }
   public void zeroQty() {
      for (Iterator i = setList.iterator(); i.hasNext(); ) {
         SetInfo si = (SetInfo) i.next();
         si.setQty((short) 0);
      }
   }
   /**
    * Example: entries [A qty 0, B qty 0, C qty 2] become [C, A, B]; if no entry has stock the
    * order is unchanged.
    */
   public void ensureCurrentSetHasQty() {
   // if the current SetInfo has a qty of 0, switch to the next one with a qty > 0
      Iterator i = setList.iterator();
      SetInfo si;
      boolean setGood = false;
   // check if current one is still meaningful
      if (i.hasNext()) {
         si = (SetInfo) i.next();
         if (si.getQty() > 0) setGood = true;
      }
   // if it's not, find the next one that is good
      if ((! setGood) && (i.hasNext())) {
         si = (SetInfo) i.next();
         while (true) {
            if (si.getQty() > 0) {
               // The loop breaks right after addFirst, so the iterator is never used again once
               // the list has been changed behind it.
               i.remove();
               setList.addFirst(si);
               setGood = true;
               break;
            }
            if (i.hasNext()) si = (SetInfo) i.next();
            else break;
         }
      }
   }
   /**
    * Example: [A qty 1, B qty 0, C qty 3] rotates to [B, C, A], then C is moved up, giving [C, B,
    * A]. removeFirst throws on an empty list.
    */
   public void cycleSet() {
   // gets the current set and cycle it to the end
      Object sie = setList.removeFirst();
      setList.addLast(sie);
   // find the first set with qty > 0 and move that to the front
      for (Iterator i = setList.iterator(); i.hasNext(); ) {
         SetInfo si = (SetInfo) i.next();
         if (si.getQty() > 0) {
            i.remove();
            setList.addFirst(si);
            return;
         }
      }
   }
   public String toString() {
      return name;
   }
   public int compareTo(Object o) {
      // Cards sort by name, ignoring case, which agrees with equals below.
      return name.compareToIgnoreCase(((Card) o).name);
   }
   public boolean equals(Object o) {
      if ((o instanceof Card) && (name.equalsIgnoreCase(((Card) o).name))) return true;
      return false;
   }
   public Object clone() {
      Card newCard = null;
      try {
         newCard = (Card) super.clone();
         // super.clone shares the list reference, so a new list of cloned SetInfo entries is
         // built; reordering the copy's sets leaves the original alone.
         newCard.setList = new LinkedList();
         for (Iterator i = setList.iterator(); i.hasNext(); ) 
            newCard.setList.addLast(((SetInfo) i.next()).clone());
      } catch (CloneNotSupportedException e) {
         System.err.println("ERROR: Cannot clone Card");
      }
      return newCard;
   }

}
