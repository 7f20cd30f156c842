/*
 * Shows payment methods as rows with an image, a radio button and a name, and reports row taps
 * through the optional onItemClick callback. The holder is an inner class so that its click
 * listener can read the adapter's callback and items, and that listener is attached once when the
 * holder is made, not on each bind. The adapter sets the radio only from each item's isChecked
 * value and never changes the items itself, so a tap changes the stored selection only if the
 * callback does.
 */
package app.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.models.PaymentMethodData;

import java.util.List;

import app.util.AppUtilsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class PaymentMethodAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null until the owner assigns it, and while it is null, taps do nothing.
     */
    public Function1<? super PaymentMethodData, Unit> onItemClick;
    public final List<PaymentMethodData> items;
    public final Activity activity;

    public PaymentMethodAdapter(List<PaymentMethodData> items, Activity activity) {
        super();
        this.items = items;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_layout_payment_method, parent, false);
        return new PaymentMethodViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        PaymentMethodViewHolder holder = (PaymentMethodViewHolder) viewHolder;
        AppUtilsKt.loadImage(holder.image, items.get(position).getImage(), activity);
        holder.radio.setChecked(items.get(position).isChecked());
        holder.nameText.setText(items.get(position).getName());
    }

    public final class PaymentMethodViewHolder extends RecyclerView.ViewHolder {
        public final View view;
        public final ImageView image;
        public final RadioButton radio;
        public final TextView nameText;
        public final RelativeLayout layout;

        public PaymentMethodViewHolder(View view) {
            super(view);
            this.view = view;
            image = (ImageView) view.findViewById(R.id.img_payment_method);
            radio = (RadioButton) view.findViewById(R.id.radio_payment_method);
            nameText = (TextView) view.findViewById(R.id.txt_payment_method);
            layout = (RelativeLayout) view.findViewById(R.id.rlt_payment_method);

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // The callback is copied to a local so the null check and the call use the
                    // same value even if the field is reassigned in between.
                    Function1<? super PaymentMethodData, Unit> callback = onItemClick;
                    // The position is read at click time rather than at bind time, so the item
                    // matches the holder's current place. NO_POSITION, which is returned for
                    // example after the item has been removed, is skipped.
                    int position = getAdapterPosition();
                    if (callback != null && position != RecyclerView.NO_POSITION) {
                        callback.invoke(items.get(position));
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
