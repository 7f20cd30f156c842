/*
 * Flips one FAQ row between collapsed and expanded, using the question layout's Integer tag as the
 * state: a tag of 0 expands, and anything else, including a missing tag, collapses. It reads the
 * tag from the clicked view but writes it to the holder's question layout, so it must be attached
 * to that same layout for the state to stay consistent.
 */
package app.ui.adapters;

import android.view.View;

import com.galvovik.hometeamns.R;

public final class FaqToggleClickListener implements View.OnClickListener
{
    public final FaqAdapter.FaqViewHolder holder;

    public FaqToggleClickListener(FaqAdapter.FaqViewHolder faqViewHolder)
    {
        this.holder = faqViewHolder;
    }

    @Override
    public final void onClick(View view)
    {
        if (Integer.valueOf(0).equals(view.getTag()))
        {
            this.holder.questionLayout.setTag(Integer.valueOf(1));
            this.holder.arrowImage.setImageResource(R.drawable.ic_down_arrow);
            this.holder.answerLayout.setVisibility(View.VISIBLE);
            return;
        }
        this.holder.questionLayout.setTag(Integer.valueOf(0));
        this.holder.arrowImage.setImageResource(R.drawable.ic_chevron_right);
        this.holder.answerLayout.setVisibility(View.GONE);
    }
}
