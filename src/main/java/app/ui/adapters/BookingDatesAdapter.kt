/*
 * Renders one row per day starting at startDate, where the row at position n shows startDate plus
 * n days as a weekday and a day of month. The first row and the row whose day equals endDate get
 * the selected background, and rows in between get the middle-selection background. Peak and
 * super-peak icons are toggled by matching the day's formatDateSlash string against the two
 * arrays. The row count comes from facilities, not from the date range, so rows reach endDate only
 * when facilities holds one entry per day of the range.
 */
package app.ui.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.models.FacilitiesDateData;

import java.util.Calendar;
import java.util.Date;

import app.util.formatDateSlash;
import app.util.formatDayOfMonth;
import app.util.formatWeekday;

class BookingDatesAdapter(val facilities : MutableList<FacilitiesDateData>, activity: Activity, val startDate : Date, val endDate : Date, val peakDates : Array<String>, val superPeakDates : Array<String>) : RecyclerView.Adapter<BookingDatesAdapter.BookingDateViewHolder>()
{
    inner class BookingDateViewHolder(view : View) : RecyclerView.ViewHolder(view)
    {
        val root = view
        val container : LinearLayout = view.findViewById(R.id.ln_booking_date_item)
        val weekText : TextView = view.findViewById(R.id.txt_item_date_week)
        val dateText : TextView = view.findViewById(R.id.txt_item_date)
        val peakIcon : ImageView = view.findViewById(R.id.img_peak_date)
        val peakSpace : RelativeLayout = view.findViewById(R.id.rlt_peak_space)
        val superPeakIcon : ImageView = view.findViewById(R.id.img_super_peak_date)

        init
        {
            container.setOnClickListener {

            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookingDateViewHolder
    {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_booking_dates, parent, false)

        return BookingDateViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BookingDateViewHolder, position: Int)
    {
        // Position 0 uses startDate directly and is always drawn as selected, whether or not it
        // equals endDate.
        if(position == 0)
        {
            holder.weekText.text = formatWeekday(startDate)
            holder.dateText.text = formatDayOfMonth(startDate)

            holder.dateText.setTextColor(Color.WHITE)
            holder.weekText.setTextColor(Color.WHITE)

            holder.container.setBackgroundResource(R.drawable.item_date_selected)

            // Peak and super-peak dates are matched on the formatDateSlash string, so both arrays
            // must use that same format. A date in both lists shows both icons with the spacer
            // between them. A date in neither list hides the icons and the spacer.
            if(peakDates.contains(formatDateSlash(startDate)) && superPeakDates.contains(formatDateSlash(startDate)))
            {
                holder.peakIcon.visibility = View.VISIBLE
                holder.peakSpace.visibility = View.VISIBLE
                holder.superPeakIcon.visibility = View.VISIBLE
            } else if(peakDates.contains(formatDateSlash(startDate)))
            {
                holder.peakIcon.visibility = View.VISIBLE
                holder.peakSpace.visibility = View.GONE
                holder.superPeakIcon.visibility = View.GONE
            } else if(superPeakDates.contains(formatDateSlash(startDate)))
            {
                holder.peakIcon.visibility = View.GONE
                holder.peakSpace.visibility = View.GONE
                holder.superPeakIcon.visibility = View.VISIBLE
            } else
            {
                // Hiding everything here matters because holders are recycled: a row last bound to
                // a peak day would otherwise keep its icon.
                holder.peakIcon.visibility = View.GONE
                holder.peakSpace.visibility = View.GONE
                holder.superPeakIcon.visibility = View.GONE
            }
        } else
        {
            // Calendar adds whole days in the default time zone and rolls across month and year
            // ends, e.g. startDate 30 Jan with position 3 gives 2 Feb.
            val c = Calendar.getInstance()
            c.time = startDate
            c.add(Calendar.DATE, position)

            holder.weekText.text = formatWeekday(c.time)
            holder.dateText.text = formatDayOfMonth(c.time)

            // Comparing formatted strings ignores time of day, so an endDate at 18:00 still
            // matches the row for that date.
            if(formatDateSlash(c.time) == formatDateSlash(endDate))
            {
                holder.dateText.setTextColor(Color.WHITE)
                holder.weekText.setTextColor(Color.WHITE)
                holder.container.setBackgroundResource(R.drawable.item_date_selected)
            } else
            {
                // Text is white in both branches; only the background tells the end day from the
                // days in between.
                holder.dateText.setTextColor(Color.WHITE)
                holder.weekText.setTextColor(Color.WHITE)
                holder.container.setBackgroundResource(R.drawable.item_date_middle_selection)
            }

            // Same four-way icon choice as for position 0, applied to the computed day.
            if(peakDates.contains(formatDateSlash(c.time)) && superPeakDates.contains(formatDateSlash(c.time)))
            {
                holder.peakIcon.visibility = View.VISIBLE
                holder.peakSpace.visibility = View.VISIBLE
                holder.superPeakIcon.visibility = View.VISIBLE
            } else if(peakDates.contains(formatDateSlash(c.time)))
            {
                holder.peakIcon.visibility = View.VISIBLE
                holder.peakSpace.visibility = View.GONE
                holder.superPeakIcon.visibility = View.GONE
            } else if(superPeakDates.contains(formatDateSlash(c.time)))
            {
                holder.peakIcon.visibility = View.GONE
                holder.peakSpace.visibility = View.GONE
                holder.superPeakIcon.visibility = View.VISIBLE
            } else
            {
                // As above, each branch sets all three views, so nothing stale survives recycling.
                holder.peakIcon.visibility = View.GONE
                holder.peakSpace.visibility = View.GONE
                holder.superPeakIcon.visibility = View.GONE
            }
        }
    }

    /**
     * The day count is taken from facilities, not from the gap between startDate and endDate.
     */
    override fun getItemCount(): Int
    {
        return facilities.size
    }
}
