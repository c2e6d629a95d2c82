import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

/**
 * qty is how many trailing entries of LotDApp.columns are left out. 0 marks the collection table,
 * which has the quantity column.
 */
class CardTableColumnModel extends DefaultTableColumnModel {
   int qty;
   public CardTableColumnModel(int qty) {    
      this.qty = qty;
   }

   public void setupColumns() {
      // The columns must already be added, because getColumn throws on a missing index.
      for (int i = 0; i < LotDApp.columns.length - qty; i++) {
         getColumn(i).setHeaderValue(LotDApp.columns[i]);
      }
      TableColumn tc = getColumn(0);
      tc.setPreferredWidth(225);
      tc.setMinWidth(100);
      tc = getColumn(1);
      tc.setPreferredWidth(75);
      tc.setMinWidth(50);
      tc.setMaxWidth(100);
      tc = getColumn(2); 
      tc.setPreferredWidth(50);
      tc.setMinWidth(25);
      tc.setMaxWidth(50);
      tc = getColumn(3); 
      tc.setPreferredWidth(50);
      tc.setMinWidth(25);
      tc.setMaxWidth(50);
      if (qty == 0) { // this is a way we can denote that this is the collection table model
         tc = getColumn(4); 
         tc.setPreferredWidth(28);
         tc.setMinWidth(25);
         tc.setMaxWidth(50);
         // The quantity column is shown first.
         moveColumn(4, 0);
      }
   }
}
