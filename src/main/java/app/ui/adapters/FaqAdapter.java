/*
 * Lists FAQ entries as rows, each with a question and an HTML-formatted answer. Each bind creates
 * a FaqToggleClickListener for the holder and uses the question layout's tag as the expanded flag,
 * which the toggle reads and flips on every tap. Because the expanded state lives only in the
 * views, a row is collapsed again whenever it is rebound.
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
import com.galvovik.hometeamns.models.FAQData;

import java.util.List;

public final class FaqAdapter extends RecyclerView.Adapter<FaqAdapter.FaqViewHolder> {
    public final List<FAQData> faqs;

    public static final class FaqViewHolder extends RecyclerView.ViewHolder {
        public final RelativeLayout answerLayout;
        public final TextView answerText;
        public final ImageView arrowImage;
        public final TextView questionText;
        public final RelativeLayout questionLayout;
        public final View itemView;

        public FaqViewHolder(View view) {
            super(view);
            this.itemView = view;
            View findViewById = view.findViewById(R.id.txt_faq_question);
            this.questionText = (TextView) findViewById;
            this.answerText = view.findViewById(R.id.txt_faq_answer);
            this.arrowImage = view.findViewById(R.id.img_faq_arrow);
            this.questionLayout = view.findViewById(R.id.rlt_faq_question);
            this.answerLayout = view.findViewById(R.id.rlt_faq_answer);
        }
    }

    public FaqAdapter(List<FAQData> list, Activity activity) {
        this.faqs = list;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.faqs.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public FaqViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new FaqViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_layout_faq, viewGroup, false));
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(FaqViewHolder faqViewHolder, int i) {
        faqViewHolder.questionText.setText(this.faqs.get(i).getQuestion());
        // The answer goes through setHtmlText, so markup in the answer string is rendered rather
        // than shown as text.
        AppUtilsKt.setHtmlText(faqViewHolder.answerText, this.faqs.get(i).getAnswer());
        // Tag 0 = collapsed, 1 = expanded
        FaqToggleClickListener faqToggle = new FaqToggleClickListener(faqViewHolder);
        // Trace for a recycled row that was left open: the tag becomes 1, the toggle sees a tag
        // other than 0, hides the answer, restores the right chevron and writes tag 0.
        if (faqViewHolder.answerLayout.getVisibility() == View.VISIBLE) {
            // A reused row may still be open; mark it expanded and let the toggle close it.
            faqViewHolder.questionLayout.setTag(1);
            faqToggle.onClick(faqViewHolder.questionLayout);
        }
        // Tag 0 is written for every row, open or not, so the first tap after binding always
        // expands. The value is autoboxed to Integer, which matches the Integer.valueOf(0)
        // comparison in the toggle.
        faqViewHolder.questionLayout.setTag(0);
        faqViewHolder.questionLayout.setOnClickListener(faqToggle);
    }
}
