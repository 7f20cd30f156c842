/*
 * Shows a read-only list of points transactions, one row per entry. onCreateViewHolder inflates
 * the row layout, and the holder finds the title, date, price and points text views once.
 * onBindViewHolder copies four strings from the entry at the bound position into those views. No
 * click handling is attached, and the row count is the size of the list passed in.
 */
package app.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.models.TransactionHistory;

import java.util.List;


public final class TransactionHistoryAdapter extends RecyclerView.Adapter {
   /**
    * Kept by reference and read on every bind, so the adapter must be notified after the caller
    * changes the list for the rows to update.
    */
   public final List<TransactionHistory> transactions;

   @Override
   public int getItemCount() {
      return this.transactions.size();
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      TransactionHistoryAdapter.TransactionViewHolder holder1 = (TransactionHistoryAdapter.TransactionViewHolder)holder;

      // Each bind overwrites all four views, so reused rows keep no text from earlier entries.
      holder1.titleView.setText(((TransactionHistory)this.transactions.get(position)).getTitle());
      holder1.dateView.setText(((TransactionHistory)this.transactions.get(position)).getDate());
      holder1.priceView.setText(((TransactionHistory)this.transactions.get(position)).getPrice());
      holder1.pointsView.setText(((TransactionHistory)this.transactions.get(position)).getPointText());
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_layout_transaction_history, parent, false);
      return (TransactionHistoryAdapter.TransactionViewHolder)(new TransactionHistoryAdapter.TransactionViewHolder(view));
   }

   public TransactionHistoryAdapter(List<TransactionHistory> list, Activity activity) {
      super();
      this.transactions = list;
   }

   public static final class TransactionViewHolder extends RecyclerView.ViewHolder {
      public final View rootView;
      public final TextView titleView;
      public final TextView dateView;
      public final TextView priceView;
      public final TextView pointsView;

      /**
       * The view lookups run once per holder rather than on every bind. Each cast assumes the
       * layout ids refer to TextViews.
       */
      public TransactionViewHolder(View view) {
         super(view);
         this.rootView = view;
         View child = this.rootView.findViewById(R.id.txt_transaction_title);
         this.titleView = (TextView)child;
         child = this.rootView.findViewById(R.id.txt_transaction_date);
         this.dateView = (TextView)child;
         child = this.rootView.findViewById(R.id.txt_transaction_price);
         this.priceView = (TextView)child;
         child = this.rootView.findViewById(R.id.txt_transaction_points);
         this.pointsView = (TextView)child;
      }
   }
}
