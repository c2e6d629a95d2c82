/*
 * Table model over an array of cards, where row i is cardArray[i] and the column count is
 * LotDApp.columns.length minus qty. Cells read the card's current set and rarity, so reordering a
 * card's sets changes what its row shows. setData swaps the array and tells listening tables to
 * reload.
 */
import javax.swing.table.AbstractTableModel;

public class CardTableModel extends AbstractTableModel {
   Card[] cardArray = null;
   boolean useCurrentQty = false;
   int qty;
   public CardTableModel(Card[] cardArray, int qty) { 
      this.cardArray = cardArray; 
      this.qty = qty;
   }
   public void setData(Card[] cardArray) {
      this.cardArray = cardArray;
      // Listening tables re-read every row only after this event.
      fireTableDataChanged();
   }
   public Card[] getData() { return cardArray; }
   /**
    * Returns null for an out-of-range row instead of throwing, so getCards can hold nulls.
    */
   public Card getCard(int i) { 
      try {
         return cardArray[i];
      } catch (ArrayIndexOutOfBoundsException e) {
         return null;
      }
   }
   public Card[] getCards(int[] rows) {
      Card[] ret = new Card[rows.length];
      for (int i = 0; i < rows.length; i++) {
         ret[i] = getCard(rows[i]);
      }
      return ret;
   }

   public int getRowCount() {
      return cardArray.length;
   }

   public int getColumnCount() {
      return LotDApp.columns.length - qty;
   }
   
   public Object getValueAt(int row, int col) {
      Object ret = null;
      switch (col) {
         case LotDApp.kNameColumn: 
            // The Card itself is the cell value, so a default renderer shows its name through
            // toString.
            ret = cardArray[row];
            break;
         case LotDApp.kCostColumn: 
            ret = cardArray[row].getCost();
            break;
         case LotDApp.kRarityColumn: 
            ret = LotDApp.getRarityAbbrv(cardArray[row].getCurrentRarity());
            break;
         case LotDApp.kSetColumn: 
            String qtyString = "";
            // In the collection table the set cell gets the current set's count appended, as the
            // abbreviation followed by ": 3".
            if (qty == LotDApp.kYesQtyColumn) qtyString = ": " + cardArray[row].getQtyForSet(cardArray[row].getCurrentSet());
            ret = cardArray[row].getSetAbbrv() + qtyString;
            break;
         case LotDApp.kQtyColumn: 
            // Example: a card with 2 in its current set and 3 in another shows 2 when
            // useCurrentQty is set and 5 otherwise.
            if (useCurrentQty) 
               ret = new Short(cardArray[row].getQtyForSet(cardArray[row].getCurrentSet()));
            else
               ret = new Short(cardArray[row].getQty());
            break;
      }
      // A column outside the handled cases yields null.
      return ret;
   }

   public void useCurrentQtyOnly(boolean tf) {
      useCurrentQty = tf;
   }
}
