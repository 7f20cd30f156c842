/*
 * Shows directory entries as cards with an image, a title and up to three detail rows: location,
 * email and phone. The image is loaded through a shared helper together with the owning activity.
 * On every bind, each detail row is shown or hidden according to its own value. No click handling
 * is set here.
 */
package app.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtilsKt;
import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.models.DirectoryData;

import java.util.List;

public final class DirectoryAdapter extends RecyclerView.Adapter<DirectoryAdapter.DirectoryViewHolder> {

    /**
     * Read by position on each bind; rows refresh from a changed list only after a matching
     * adapter notify call.
     */
    public final List<DirectoryData> directories;
    public final Activity activity;

    public DirectoryAdapter(List<DirectoryData> directories, Activity activity) {
        super();
        this.directories = directories;
        this.activity = activity;
    }

    public static final class DirectoryViewHolder extends RecyclerView.ViewHolder {

        public final View view;
        public final ImageView imageView;
        public final TextView titleText;
        public final TextView locationText;
        public final TextView emailText;
        public final TextView phoneText;
        public final RelativeLayout locationLayout;
        public final RelativeLayout emailLayout;
        public final RelativeLayout phoneLayout;

        public DirectoryViewHolder(View view) {
            super(view);
            this.view = view;
            titleText = view.findViewById(R.id.txt_directory_title);
            locationText = view.findViewById(R.id.txt_directory_location);
            emailText = view.findViewById(R.id.txt_directory_email);
            phoneText = view.findViewById(R.id.txt_directory_phone);
            locationLayout = view.findViewById(R.id.rlt_directory_location);
            emailLayout = view.findViewById(R.id.rlt_directory_email);
            phoneLayout = view.findViewById(R.id.rlt_directory_phone);
            imageView = view.findViewById(R.id.img_directory);
        }
    }

    @Override
    public DirectoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DirectoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_directory, parent, false));
    }

    @Override
    public void onBindViewHolder(DirectoryViewHolder holder, int position) {

        // Called on every bind, so a recycled card is handed the new entry's image rather than
        // keeping the old one.
        AppUtilsKt.loadImage(holder.imageView, directories.get(position).getImage(), activity);

        holder.titleText.setText(directories.get(position).getTitle());

        // Each detail row is shown only when it has a real value
        if (!"".equals(directories.get(position).getLocation()) && !"null".equals(directories.get(position).getLocation())) {
            // A value counts as present unless it is the empty string or the literal text "null";
            // for example, a location of "null" hides the row instead of printing the word.
            holder.locationText.setText(directories.get(position).getLocation());
            holder.locationLayout.setVisibility(View.VISIBLE);
        } else {
            // The hide branch is needed because holders are reused: a card that showed a location
            // for one entry would otherwise keep showing it for an entry without one.
            holder.locationLayout.setVisibility(View.GONE);
        }

        if (!"".equals(directories.get(position).getEmail()) && !"null".equals(directories.get(position).getEmail())) {
            holder.emailText.setText(directories.get(position).getEmail());
            holder.emailLayout.setVisibility(View.VISIBLE);
        } else {
            holder.emailLayout.setVisibility(View.GONE);
        }

        // Email and phone pass the same test, each on its own, so an entry with only a phone shows
        // just the phone row.
        if (!"".equals(directories.get(position).getPhone()) && !"null".equals(directories.get(position).getPhone())) {
            holder.phoneText.setText(directories.get(position).getPhone());
            holder.phoneLayout.setVisibility(View.VISIBLE);
        } else {
            holder.phoneLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return directories.size();
    }
}
