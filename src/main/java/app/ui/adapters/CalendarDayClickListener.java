/*
 * Click handler for one day cell; it passes that cell's data to the owning adapter's date
 * callback.
 */
package app.ui.adapters;

import android.view.View;

public final class CalendarDayClickListener implements View.OnClickListener {

    public final DateAdapter adapter;
    public final int position;

    public CalendarDayClickListener(DateAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {

        // A cell whose day is the empty string never fires the callback, and no tap does anything
        // while the callback is null.
        if (!"".equals(adapter.dates.get(position).getDay())) {
            if (adapter.onDateClickListener != null) {
                adapter.onDateClickListener.invoke(adapter.dates.get(position));
            }
        }
    }
}
