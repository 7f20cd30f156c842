/*
 * Binds a list of DateData cells into day views and draws a date-range selection over them. Each
 * cell shows its day text and is enabled or disabled with a matching text color. When a cell is
 * selected, it also shows one of eight background shapes. The shape depends on whether the cell is
 * the range start (calendarView.getTempStartDate), the range end (getTempEndDate) or a day between
 * them, on its index in the list, and on whether it is the first or last day of its month. The
 * start and end are matched by comparing full-date strings, and every path sets the selected card
 * and all eight shapes, because holders are reused.
 */
package app.ui.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.models.DateData;
import com.galvovik.hometeamns.utility.CustomScrollCalendar;

import java.util.Calendar;
import java.util.List;

import app.util.AppUtilsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class DateAdapter extends RecyclerView.Adapter<DateAdapter.DateHolder> {
    /**
     * Cells are addressed by index. The shape logic treats indices 0, 7, …, 35 as the first and 6,
     * 13, …, 41 as the last of each group of seven, so the order of this list decides where the
     * rounded ends appear.
     */
    public final List<DateData> dates;
    /**
     * Supplies the current range start and end. They are read on every bind, so a change to them
     * shows only after the affected cells are bound again.
     */
    public final CustomScrollCalendar calendarView;
    public Function1<? super DateData, Unit> onDateClickListener;

    public static final class DateHolder extends RecyclerView.ViewHolder {
        public final TextView dayText;
        public final RelativeLayout dayLayout;
        public final CardView selectedCard;
        public final LinearLayout fullRounded;
        public final RelativeLayout fullShape;
        public final LinearLayout leftHalfFilled;
        public final LinearLayout leftHalfRounded;
        public final RelativeLayout leftRounded;
        public final View rootView;
        public final LinearLayout rightHalfFilled;
        public final LinearLayout rightHalfRounded;
        public final RelativeLayout rightRounded;

        public DateHolder(View view) {
            super(view);
            this.rootView = view;
            View findViewById = view.findViewById(R.id.txt_scroll_date);
            this.dayText = (TextView) findViewById;
            this.dayLayout = view.findViewById(R.id.rlt_scroll_date);
            this.selectedCard = view.findViewById(R.id.card_scroll_date_selected);
            this.leftRounded = view.findViewById(R.id.rlt_left_rounded);
            this.rightRounded = view.findViewById(R.id.rlt_right_rounded);
            this.fullShape = view.findViewById(R.id.rlt_full_shape);
            this.leftHalfFilled = view.findViewById(R.id.ln_left_half_filled);
            this.rightHalfFilled = view.findViewById(R.id.ln_right_half_filled);
            this.leftHalfRounded = view.findViewById(R.id.ln_left_half_rounded);
            this.rightHalfRounded = view.findViewById(R.id.ln_right_half_rounded);
            this.fullRounded = view.findViewById(R.id.ln_full_rounded);
        }
    }

    /**
     * Hides all eight range-shape views. It is used for cells with an empty full date and for a
     * start day that has no end yet.
     */
    private static void hideRangeShapes(DateHolder holder) {
        holder.leftRounded.setVisibility(View.GONE);
        holder.rightRounded.setVisibility(View.GONE);
        holder.fullShape.setVisibility(View.GONE);
        holder.leftHalfFilled.setVisibility(View.GONE);
        holder.rightHalfFilled.setVisibility(View.GONE);
        holder.leftHalfRounded.setVisibility(View.GONE);
        holder.rightHalfRounded.setVisibility(View.GONE);
        holder.fullRounded.setVisibility(View.GONE);
    }

    public DateAdapter(List<DateData> list, CustomScrollCalendar customScrollCalendar) {
        this.dates = list;
        this.calendarView = customScrollCalendar;
    }

    @Override
    public int getItemCount() {
        return this.dates.size();
    }

    @Override
    public DateHolder onCreateViewHolder(ViewGroup parent, int i) {
        return new DateHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_date, parent, false));
    }

    @Override
    public void onBindViewHolder(DateHolder holder, int i) {
        TextView textView;
        int color;
        LinearLayout linearLayout;
        holder.dayText.setText(this.dates.get(i).getDay());
        // A new listener is created on every bind, so it carries this bind's index i.
        holder.dayLayout.setOnClickListener(new CalendarDayClickListener(this, i));
        DateData dateData = this.dates.get(i);
        // The enabled state and text color are reset on each bind, because the holder may have
        // shown another date before.
        if (dateData.isDisable()) {
            holder.dayLayout.setEnabled(false);
            textView = holder.dayText;
            color = Color.parseColor("#898989");
        } else {
            holder.dayLayout.setEnabled(true);
            textView = holder.dayText;
            color = Color.parseColor("#282828");
        }
        textView.setTextColor(color);
        // Cells with an empty full date stop here. No date is parsed for them and the selected
        // card and selection shapes are hidden.
        if (Intrinsics.areEqual(this.dates.get(i).getFullDate(), "")) {
            holder.selectedCard.setVisibility(View.GONE);
            hideRangeShapes(holder);
            return;
        }
        if (this.dates.get(i).isSelected()) {
            Calendar calendar = Calendar.getInstance();
            // The full-date string is parsed into a Date. dayOfMonth is then compared with the
            // month's actual minimum and maximum (field 5 is Calendar.DAY_OF_MONTH) to tell
            // whether this cell is the first or last day of its month. Example: on the 30th of a
            // 30-day month, dayOfMonth 30 equals actualMaximum 30.
            calendar.setTime(AppUtilsKt.parseDateSlash(this.dates.get(i).getFullDate()));
            int dayOfMonth = calendar.get(5);
            int actualMinimum = calendar.getActualMinimum(5);
            int actualMaximum = calendar.getActualMaximum(5);
            // The range start gets the selected card and white text. This test comes before the
            // end test, so a start equal to the end is drawn as a start.
            if (Intrinsics.areEqual(this.dates.get(i).getFullDate(), this.calendarView.getTempStartDate())) {
                holder.selectedCard.setVisibility(View.VISIBLE);
                holder.dayText.setTextColor(Color.WHITE);
                // With no end date chosen yet, the start is drawn as a single selected day and
                // every range shape is hidden.
                if (this.calendarView.getTempEndDate() == null) {
                    hideRangeShapes(holder);
                    return;
                }
                // Indices 6, 13, …, 41 are those where i % 7 == 6, the last of a group of seven.
                // At these indices the start shows rightHalfRounded. linearLayout is set to
                // fullRounded so that the final line of the method hides it.
                if (i == 6 || i == 13 || i == 20 || i == 27 || i == 34 || i == 41) {
                    holder.leftRounded.setVisibility(View.GONE);
                    holder.rightRounded.setVisibility(View.GONE);
                    holder.fullShape.setVisibility(View.GONE);
                    holder.leftHalfFilled.setVisibility(View.GONE);
                    holder.rightHalfFilled.setVisibility(View.GONE);
                    holder.leftHalfRounded.setVisibility(View.GONE);
                    holder.rightHalfRounded.setVisibility(View.VISIBLE);
                    linearLayout = holder.fullRounded;
                } else {
                    holder.leftRounded.setVisibility(View.GONE);
                    holder.rightRounded.setVisibility(View.GONE);
                    holder.fullShape.setVisibility(View.GONE);
                    holder.leftHalfFilled.setVisibility(View.GONE);
                    holder.leftHalfRounded.setVisibility(View.GONE);
                    holder.fullRounded.setVisibility(View.GONE);
                    // At other indices, a start that is not the month's last day shows
                    // rightHalfFilled. On the last day the half is rounded instead. Example:
                    // dayOfMonth 31 with actualMaximum 31 selects rightHalfRounded.
                    if (dayOfMonth != actualMaximum) {
                        holder.rightHalfFilled.setVisibility(View.VISIBLE);
                        holder.rightHalfRounded.setVisibility(View.GONE);
                    } else {
                        holder.rightHalfFilled.setVisibility(View.GONE);
                        holder.rightHalfRounded.setVisibility(View.VISIBLE);
                    }
                    return;
                }
            } else if (Intrinsics.areEqual(this.dates.get(i).getFullDate(), this.calendarView.getTempEndDate())) {
                holder.selectedCard.setVisibility(View.VISIBLE);
                holder.dayText.setTextColor(Color.WHITE);
                // Indices 0, 7, …, 35 are those where i % 7 == 0, the first of a group of seven.
                // An end at one of these indices shows leftHalfRounded, and the final line hides
                // fullRounded.
                if (i == 0 || i == 7 || i == 14 || i == 21 || i == 28 || i == 35) {
                    holder.leftRounded.setVisibility(View.GONE);
                    holder.rightRounded.setVisibility(View.GONE);
                    holder.fullShape.setVisibility(View.GONE);
                    holder.leftHalfFilled.setVisibility(View.GONE);
                    holder.rightHalfFilled.setVisibility(View.GONE);
                    holder.leftHalfRounded.setVisibility(View.VISIBLE);
                    holder.rightHalfRounded.setVisibility(View.GONE);
                    linearLayout = holder.fullRounded;
                } else {
                    holder.leftRounded.setVisibility(View.GONE);
                    holder.rightRounded.setVisibility(View.GONE);
                    holder.fullShape.setVisibility(View.GONE);
                    holder.rightHalfFilled.setVisibility(View.GONE);
                    holder.rightHalfRounded.setVisibility(View.GONE);
                    holder.fullRounded.setVisibility(View.GONE);
                    // Elsewhere, the end shows leftHalfFilled unless it is the month's first day
                    // (dayOfMonth equal to actualMinimum). In that case leftHalfRounded is shown
                    // instead.
                    if (dayOfMonth != actualMinimum) {
                        holder.leftHalfFilled.setVisibility(View.VISIBLE);
                        holder.leftHalfRounded.setVisibility(View.GONE);
                    } else {
                        holder.leftHalfFilled.setVisibility(View.GONE);
                        holder.leftHalfRounded.setVisibility(View.VISIBLE);
                    }
                    return;
                }
            } else {
                // A selected day that is neither the start nor the end has no selected card and
                // uses the normal text color. Its band shape is chosen by index and day of month.
                holder.dayText.setTextColor(Color.parseColor("#282828"));
                holder.selectedCard.setVisibility(View.GONE);
                // At the last index of a group of seven, the band ends with rightRounded. If the
                // day is also the first of its month, fullRounded is shown instead. Example: i 13
                // on day 1 shows fullRounded, while i 13 on day 15 shows rightRounded.
                if (i == 41 || i == 6 || i == 13 || i == 20 || i == 27 || i == 34) {
                    holder.leftRounded.setVisibility(View.GONE);
                    holder.fullShape.setVisibility(View.GONE);
                    holder.leftHalfFilled.setVisibility(View.GONE);
                    holder.rightHalfFilled.setVisibility(View.GONE);
                    holder.leftHalfRounded.setVisibility(View.GONE);
                    holder.rightHalfRounded.setVisibility(View.GONE);
                    if (dayOfMonth == actualMinimum) {
                        holder.rightRounded.setVisibility(View.GONE);
                        holder.fullRounded.setVisibility(View.VISIBLE);
                    } else {
                        holder.rightRounded.setVisibility(View.VISIBLE);
                        holder.fullRounded.setVisibility(View.GONE);
                    }
                    return;
                } else if (i == 0 || i == 7 || i == 14 || i == 21 || i == 28 || i == 35) {
                    holder.rightRounded.setVisibility(View.GONE);
                    holder.fullShape.setVisibility(View.GONE);
                    holder.leftHalfFilled.setVisibility(View.GONE);
                    holder.rightHalfFilled.setVisibility(View.GONE);
                    holder.leftHalfRounded.setVisibility(View.GONE);
                    holder.rightHalfRounded.setVisibility(View.GONE);
                    if (dayOfMonth == actualMaximum) {
                        holder.leftRounded.setVisibility(View.GONE);
                        holder.fullRounded.setVisibility(View.VISIBLE);
                        return;
                    }
                    holder.leftRounded.setVisibility(View.VISIBLE);
                    linearLayout = holder.fullRounded;
                } else {
                    // At other indices, the month's first day opens the band with leftRounded and
                    // its last day closes it with rightRounded. Any other day shows the plain
                    // fullShape. The first-day test runs first, so it decides the shape whenever
                    // it matches.
                    if (dayOfMonth == actualMinimum) {
                        holder.leftRounded.setVisibility(View.VISIBLE);
                        holder.rightRounded.setVisibility(View.GONE);
                        holder.fullShape.setVisibility(View.GONE);
                    } else if (dayOfMonth != actualMaximum) {
                        holder.leftRounded.setVisibility(View.GONE);
                        holder.rightRounded.setVisibility(View.GONE);
                        holder.fullShape.setVisibility(View.VISIBLE);
                    } else {
                        holder.leftRounded.setVisibility(View.GONE);
                        holder.rightRounded.setVisibility(View.VISIBLE);
                        holder.fullShape.setVisibility(View.GONE);
                    }
                    holder.leftHalfFilled.setVisibility(View.GONE);
                    holder.rightHalfFilled.setVisibility(View.GONE);
                    holder.leftHalfRounded.setVisibility(View.GONE);
                    holder.rightHalfRounded.setVisibility(View.GONE);
                    holder.fullRounded.setVisibility(View.GONE);
                    return;
                }
            }
        } else {
            // An unselected cell hides the card and all shapes. fullRounded is hidden through
            // linearLayout by the final line.
            holder.selectedCard.setVisibility(View.GONE);
            DateData dateData2 = this.dates.get(i);
            if (dateData2.isDisable()) {
                holder.dayLayout.setEnabled(false);
                textView = holder.dayText;
                color = Color.parseColor("#898989");
            } else {
                holder.dayLayout.setEnabled(true);
                textView = holder.dayText;
                color = Color.parseColor("#282828");
            }
            textView.setTextColor(color);
            holder.leftRounded.setVisibility(View.GONE);
            holder.rightRounded.setVisibility(View.GONE);
            holder.fullShape.setVisibility(View.GONE);
            holder.leftHalfFilled.setVisibility(View.GONE);
            holder.rightHalfFilled.setVisibility(View.GONE);
            holder.leftHalfRounded.setVisibility(View.GONE);
            holder.rightHalfRounded.setVisibility(View.GONE);
            linearLayout = holder.fullRounded;
        }
        // The shared last step for the branches that set linearLayout. In each of them it holds
        // fullRounded.
        linearLayout.setVisibility(View.GONE);
    }
}
