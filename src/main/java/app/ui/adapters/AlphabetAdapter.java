/*
 * Shows a list of strings, one per row, and reports which string was tapped through a callback.
 * Each row gets its click handler when the holder is created. At tap time the handler looks up the
 * string by the holder's current adapter position, so a recycled row still reports the string it
 * now shows.
 */
package app.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvovik.hometeamns.R;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class AlphabetAdapter extends RecyclerView.Adapter<AlphabetAdapter.AlphabetViewHolder> {

    /**
     * Read on every tap, not at bind time, so it can be set or replaced after the list is shown;
     * while it is null, taps do nothing.
     */
    public Function1<? super String, Unit> listener;
    public final List<String> items;

    public AlphabetAdapter(List<String> items, Activity activity) {
        super();
        this.items = items;
    }

    /**
     * Kept non-static so its click handler can reach the adapter's listener and items.
     */
    public final class AlphabetViewHolder extends RecyclerView.ViewHolder {

        public final View view;
        public final TextView alphabetText;
        public final LinearLayout alphabetLayout;

        public AlphabetViewHolder(View view) {
            super(view);
            this.view = view;
            alphabetText = view.findViewById(R.id.txt_alphabet);
            alphabetLayout = view.findViewById(R.id.ln_alphabet);

            alphabetLayout.setOnClickListener(v -> {
                int position = getAdapterPosition();
                // A holder whose item was removed but not yet laid out reports NO_POSITION;
                // passing that to items.get would throw.
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.invoke(items.get(position));
                }
            });
        }
    }

    @Override
    public AlphabetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AlphabetViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_alphabet, parent, false));
    }

    @Override
    public void onBindViewHolder(AlphabetViewHolder holder, int position) {
        holder.alphabetText.setText(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
