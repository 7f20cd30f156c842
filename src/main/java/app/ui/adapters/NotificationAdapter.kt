/*
 * Shows notifications as expandable rows with a title, HTML content and a date. When the content
 * embeds a JSON object in a hidden input element, the row shows a "click here" area. Its
 * NewTaskClickListener carries an Intent for HomeActivity, filled from the JSON's type, title, url
 * or deeplink fields. Tapping a row with non-blank content hands the row to
 * ExpandToggleClickListener. Each bind then shows or hides the content and sets the arrow from the
 * item's isOpen flag, so the expanded state is read from the data and not kept in the view.
 */
package app.ui.adapters

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.setHtmlText
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.NotificationData
import com.galvovik.hometeamns.view.HomeActivity
import org.json.JSONObject

class NotificationAdapter(val activity: Activity, val notifications: List<NotificationData>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder?>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return NotificationHolder(inflater.inflate(R.layout.row_layout_notification, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val notificationHolder = holder as NotificationHolder

        notificationHolder.titleView.text = notifications[position].title
        setHtmlText(notificationHolder.contentView, notifications[position].content)
        notificationHolder.dateView.text = notifications[position].date

        try {
            // Both markers must be present. The payload is the text between the first "<input
            // value='" and the next "' type='hidden'>". For example, "Hi<input
            // value='{\"type\":\"url\"}' type='hidden'>" yields {"type":"url"}.
            if (notifications[position].content.contains("<input value='") && notifications[position].content.contains(
                    "' type='hidden'>"
                )
            ) {
                // The content carries a JSON payload inside a hidden input field
                val data = notifications[position].content.split("<input value='")[1].split("' type='hidden'>")[0]
                // A malformed payload makes JSONObject throw; the catch below then hides the click
                // area.
                val json = JSONObject(data)
                // optString returns an empty string for a missing key, so absent fields become
                // empty extras rather than errors.
                val webType = json.optString("type")
                val title = json.optString("title")
                val url = json.optString("url")
                val event = json.optString("event")
                val id = json.optString("id")
                val dealType = json.optString("deal_type")

                val intent = Intent(activity, HomeActivity::class.java)
                // "url" adds the webView extras and "deeplink" adds the notification extras. Any
                // other type hides the click area, but the Intent is still built and its listener
                // still attached.
                when (webType.toString()) {
                    "url" -> {
                        intent.putExtra("webView_type", 2)
                        intent.putExtra("webView_title", title)
                        intent.putExtra("webView_url", url)
                        notificationHolder.clickHereLayout.visibility = View.VISIBLE
                    }
                    "deeplink" -> {
                        intent.putExtra("notification_event", event)
                        intent.putExtra("notification_id", id)
                        intent.putExtra("notification_dealType", dealType)
                        intent.putExtra("notification_title", title)

                        notificationHolder.clickHereLayout.visibility = View.VISIBLE
                    }
                    else -> {
                        notificationHolder.clickHereLayout.visibility = View.GONE
                    }
                }

                // These two extras are added for every type, including ones that fall into the
                // else branch.
                intent.putExtra("notification_type", webType)
                intent.putExtra("notification_page", "notification")
                notificationHolder.clickHereLayout.setOnClickListener(NewTaskClickListener(this, intent))
            } else {
                notificationHolder.clickHereLayout.visibility = View.GONE
            }
        } catch (e: Exception) {
            // Any exception during parsing or Intent building hides the click area, and the row
            // still binds normally.
            notificationHolder.clickHereLayout.visibility = View.GONE
            e.printStackTrace()
        }

        // Content that is empty or only whitespace cannot expand, so the arrow and content are
        // hidden.
        if (notifications[position].content.trim().isEmpty()) {
            notificationHolder.arrowView.visibility = View.GONE
            notificationHolder.contentLayout.visibility = View.GONE
            // The click listener is cleared because this holder may be recycled from a row that
            // could expand.
            notificationHolder.parentLayout.setOnClickListener(null)
        } else {
            notificationHolder.arrowView.visibility = View.VISIBLE
            notificationHolder.parentLayout.setOnClickListener(
                ExpandToggleClickListener(this, position, notificationHolder)
            )
        }

        // isOpen decides the arrow icon and the content visibility on every bind, which keeps
        // recycled rows in step with their items.
        if (notifications[position].isOpen) {
            notificationHolder.arrowView.setImageResource(R.drawable.ic_notification_arrow_up)
            notificationHolder.contentLayout.visibility = View.VISIBLE
        } else {
            notificationHolder.arrowView.setImageResource(R.drawable.ic_notification_arrow_down)
            notificationHolder.contentLayout.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int {
        return notifications.size
    }

    /**
     * Looks up each child view once when the holder is created, so binding does not search the
     * layout again.
     */
    class NotificationHolder(val row: View) : RecyclerView.ViewHolder(row) {
        val titleView: TextView = row.findViewById(R.id.txt_notifications_title)
        val contentView: TextView = row.findViewById(R.id.txt_notifications_content)
        val dateView: TextView = row.findViewById(R.id.txt_notifications_date)
        val arrowView: ImageView = row.findViewById(R.id.img_notifications_arrow)
        val parentLayout: RelativeLayout = row.findViewById(R.id.rlt_notifications_parent)
        val contentLayout: RelativeLayout = row.findViewById(R.id.rlt_notifications_content)
        val clickHereLayout: RelativeLayout = row.findViewById(R.id.rlt_notifications_click_here)
    }
}
