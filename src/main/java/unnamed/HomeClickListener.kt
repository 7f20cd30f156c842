/*
 * Handles clicks on the home screen by the which code fixed at construction, and always casts
 * target to HomeActivity. Codes 0 and 9 switch between the second and first membership cards. Each
 * sets isPrimaryMembership, swaps the card backgrounds and label opacity, shows that membership's
 * expiry as month and year, and shows or hides the renew row by membership type. Codes 1, 2, 3, 6,
 * 7 and 8 open the navigation drawer or start another activity; code 8 also forwards four link and
 * title extras. Any code outside 0 to 9 throws NullPointerException.
 */
package unnamed

import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import app.util.formatMonthYear
import app.util.parseDateDashes
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.view.HomeActivity
import com.galvovik.hometeamns.view.clubhouse.ClubhouseActivity
import com.galvovik.hometeamns.view.facilities.FacilitiesActivity
import com.galvovik.hometeamns.view.notification.NotificationsActivity
import com.galvovik.hometeamns.view.points.MyPointsActivity
import com.galvovik.hometeamns.view.renew.RenewMembershipActivity
import java.text.ParseException
import java.util.Locale

/**
 * Each instance serves one control: which selects the when branch, and target must be a
 * HomeActivity for every code from 0 to 9, or the cast throws ClassCastException.
 */
class HomeClickListener(@JvmField val which: Int, @JvmField val target: Any) : View.OnClickListener {
  public override fun onClick(v: View) {
        val action: Int = this.which
        // expiry starts empty and is shared by codes 0 and 9; if parsing fails it stays empty, and
        // the label then reads just "Exp: ".
        var expiry: String? = ""

        when (action) {
            0 -> {
                val activity: HomeActivity = target as HomeActivity
                // Code 0 makes the second membership the selected one: its card turns orange with
                // its label at full opacity, while the first card turns blue with its label faded
                // to 0.4.
                activity.isPrimaryMembership = false
                (activity.findViewById<View>(R.id.rlt_membership_2) as RelativeLayout)
                        .setBackgroundResource(R.drawable.bg_orange_right_top_bottom_rounded)
                val secondLabel: TextView = activity.findViewById<View>(R.id.txt_membership_2) as TextView
                secondLabel.setAlpha(1.0f)
                (activity.findViewById<View>(R.id.rlt_membership_1) as RelativeLayout)
                        .setBackgroundResource(R.drawable.bg_blue_left_top_bottom_rounded)
                val firstLabel: TextView = activity.findViewById<View>(R.id.txt_membership_1) as TextView
                firstLabel.setAlpha(0.4f)

                try {
                    // The stored expiry is parsed as a dashed date and reformatted as month and
                    // year; a ParseException is only printed, so the click still updates the label
                    // and the renew row.
                    expiry = formatMonthYear(parseDateDashes(activity.secondMembershipExpiry))
                } catch (e: ParseException) {
                    e.printStackTrace()
                }

                val expiryLabel: TextView = activity.findViewById<View>(R.id.txt_member_expiry) as TextView
                expiryLabel.setText("Exp: " + expiry)
                val membershipLabel: TextView = activity.findViewById<View>(R.id.txt_membership_2) as TextView
                // Locale.ENGLISH keeps the lowercasing independent of the device language, so
                // "STAFF" always becomes "staff" and the comparisons below give the same result on
                // every device.
                val membershipType: String = membershipLabel.getText().toString().toLowerCase(Locale.ENGLISH)
                // Staff and volunteer memberships cannot be renewed
                if (membershipType != "staff") {
                    val currentLabel: TextView = activity.findViewById<View>(R.id.txt_membership_2) as TextView
                    val currentType: String = currentLabel.getText().toString().toLowerCase(Locale.ENGLISH)
                    // Both checks must pass for the renew row to show: "Staff" or "Volunteer" in
                    // any letter case hides it, while any other text, even an empty label, shows
                    // it.
                    if (currentType != "volunteer") {
                        (activity.findViewById<View>(R.id.rlt_renew) as RelativeLayout).setVisibility(View.VISIBLE)
                        return
                    }
                }

                (activity.findViewById<View>(R.id.rlt_renew) as RelativeLayout).setVisibility(View.GONE)
                return
            }
            1 -> {
                val activity: HomeActivity = target as HomeActivity
                (activity.findViewById<View>(R.id.drawer_layout) as DrawerLayout).openDrawer(GravityCompat.START)
                return
            }
            2 -> {
                val activity: HomeActivity = target as HomeActivity
                val intent = Intent(activity, RenewMembershipActivity::class.java)
                activity.startActivity(intent)
                return
            }
            3 -> {
                val activity: HomeActivity = target as HomeActivity
                val intent = Intent(activity, NotificationsActivity::class.java)
                activity.startActivity(intent)
                return
            }
            4 -> {
                val selectedIndex: Int = (target as HomeActivity).lastSelectedIndex
                return
            }
            5 -> {
                val selectedIndex: Int = (target as HomeActivity).lastSelectedIndex
                return
            }
            6 -> {
                val activity: HomeActivity = target as HomeActivity
                val intent = Intent(activity, FacilitiesActivity::class.java)
                activity.startActivity(intent)
                return
            }
            7 -> {
                val activity: HomeActivity = target as HomeActivity
                val intent = Intent(activity, ClubhouseActivity::class.java)
                activity.startActivity(intent)
                return
            }
            8 -> {
                val activity: HomeActivity = target as HomeActivity
                val intent = Intent(activity, MyPointsActivity::class.java)
                // The four extras are copied from the activity's fields under fixed keys:
                // mainReference and mainTitle become faq_url and faq_title, and secondaryReference
                // and secondaryTitle become feedback_url and feedback_title.
                intent.putExtra("faq_url", activity.mainReference)
                intent.putExtra("faq_title", activity.mainTitle)
                intent.putExtra("feedback_url", activity.secondaryReference)
                intent.putExtra("feedback_title", activity.secondaryTitle)
                activity.startActivity(intent)
                return
            }
            9 -> {
                val activity: HomeActivity = target as HomeActivity
                // Code 9 mirrors code 0 for the first membership: the left and right background
                // shapes are swapped, and it reads firstMembershipExpiry and txt_membership_1
                // instead.
                activity.isPrimaryMembership = true
                (activity.findViewById<View>(R.id.rlt_membership_1) as RelativeLayout)
                        .setBackgroundResource(R.drawable.bg_orange_left_top_bottom_rounded)
                val firstLabel: TextView = activity.findViewById<View>(R.id.txt_membership_1) as TextView
                firstLabel.setAlpha(1.0f)
                (activity.findViewById<View>(R.id.rlt_membership_2) as RelativeLayout)
                        .setBackgroundResource(R.drawable.bg_blue_right_top_bottom_rounded)
                val secondLabel: TextView = activity.findViewById<View>(R.id.txt_membership_2) as TextView
                secondLabel.setAlpha(0.4f)

                try {
                    expiry = formatMonthYear(parseDateDashes(activity.firstMembershipExpiry))
                } catch (e: ParseException) {
                    e.printStackTrace()
                }

                val expiryLabel: TextView = activity.findViewById<View>(R.id.txt_member_expiry) as TextView
                expiryLabel.setText("Exp: " + expiry)
                val membershipLabel: TextView = activity.findViewById<View>(R.id.txt_membership_1) as TextView
                val membershipType: String = membershipLabel.getText().toString().toLowerCase(Locale.ENGLISH)
                // Staff and volunteer memberships cannot be renewed
                if (membershipType != "staff") {
                    val currentLabel: TextView = activity.findViewById<View>(R.id.txt_membership_1) as TextView
                    val currentType: String = currentLabel.getText().toString().toLowerCase(Locale.ENGLISH)
                    if (currentType != "volunteer") {
                        (activity.findViewById<View>(R.id.rlt_renew) as RelativeLayout).setVisibility(View.VISIBLE)
                        return
                    }
                }

                (activity.findViewById<View>(R.id.rlt_renew) as RelativeLayout).setVisibility(View.GONE)
                return
            }
            else -> throw NullPointerException()
        }
    }
}
