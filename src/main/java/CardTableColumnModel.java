/*
 * Sets headers and width limits for a card table's columns. qty is the number of trailing
 * LotDApp.columns entries the table leaves out; when it equals kYesQtyColumn the table is the
 * collection view and its quantity column is sized and moved to the front.
 */
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

class CardTableColumnModel extends DefaultTableColumnModel {
   int qty;
   public CardTableColumnModel(int qty) {    
      this.qty = qty;
   }

   /**
    * The columns must already exist, since getColumn throws for an index it does not hold.
    */
   public void setupColumns() {
      for (int i = 0; i < LotDApp.columns.length - qty; i++) {
         getColumn(i).setHeaderValue(LotDApp.columns[i]);
      }
      TableColumn tc = getColumn(LotDApp.kNameColumn);
      tc.setPreferredWidth(225);
      tc.setMinWidth(100);
      tc = getColumn(LotDApp.kCostColumn);
      tc.setPreferredWidth(75);
      tc.setMinWidth(50);
      tc.setMaxWidth(100);
      tc = getColumn(LotDApp.kRarityColumn); 
      tc.setPreferredWidth(50);
      tc.setMinWidth(25);
      tc.setMaxWidth(50);
      tc = getColumn(LotDApp.kSetColumn); 
      tc.setPreferredWidth(50);
      tc.setMinWidth(25);
      tc.setMaxWidth(50);
      if (qty == LotDApp.kYesQtyColumn) { // this is a way we can denote that this is the collection table model
         tc = getColumn(LotDApp.kQtyColumn); 
         tc.setPreferredWidth(28);
         tc.setMinWidth(25);
         tc.setMaxWidth(50);
         // moveColumn changes only the displayed position; the column keeps its model index.
         moveColumn(LotDApp.kQtyColumn, 0);
      }
   }
}
