/*
 * Lays out a list of months, each with a title and its own seven-column grid of days. Binding a
 * month builds a new day adapter for that month's days and wires its day callback to this
 * adapter's listener. A tap on any day in any month therefore arrives here as that day's full date
 * string. The calendar object is only passed through to each day adapter.
 */
package app.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.models.CalendarData;
import com.galvovik.hometeamns.utility.CustomScrollCalendar;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class CalendarMonthAdapter extends RecyclerView.Adapter<CalendarMonthAdapter.CalendarMonthViewHolder> {

    /**
     * Receives the full date of a tapped day. It is read at tap time, so it may be set after the
     * months are bound.
     */
    public Function1<? super String, Unit> listener;
    public final List<CalendarData> months;
    public final CustomScrollCalendar calendar;

    public CalendarMonthAdapter(List<CalendarData> months, CustomScrollCalendar calendar) {
        super();
        this.months = months;
        this.calendar = calendar;
    }

    public static final class CalendarMonthViewHolder extends RecyclerView.ViewHolder {

        public final View view;
        public final TextView monthText;
        public final RecyclerView dayRecycler;

        public CalendarMonthViewHolder(View view) {
            super(view);
            this.view = view;
            monthText = view.findViewById(R.id.txt_month);
            dayRecycler = view.findViewById(R.id.recycler_scroll_day);
        }
    }

    @Override
    public CalendarMonthViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CalendarMonthViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_month_day, parent, false));
    }

    @Override
    public void onBindViewHolder(CalendarMonthViewHolder holder, int position) {

        holder.monthText.setText(months.get(position).getMonth());

        // A new day adapter is made on each bind, so a recycled holder never keeps the previous
        // month's days.
        DateAdapter dayAdapter = new DateAdapter(months.get(position).getDayList(), calendar);
        // Forward a picked day's date to this adapter's listener
        dayAdapter.onDateClickListener = day -> {
            if (listener != null) {
                listener.invoke(day.getFullDate());
            }
            return Unit.INSTANCE;
        };

        RecyclerView dayRecycler = holder.dayRecycler;
        // Seven columns make each grid row one week.
        dayRecycler.setLayoutManager(new GridLayoutManager(dayRecycler.getContext(), 7));
        dayRecycler.setAdapter(dayAdapter);
    }

    @Override
    public int getItemCount() {
        return months.size();
    }
}
