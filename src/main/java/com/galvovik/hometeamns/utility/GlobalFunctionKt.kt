/*
 * Screen helpers shared across the app: toasts, bottom navigation, page dots, a booking calendar
 * overlay, profile JSON conversion, logout by revoking the device token, a keyboard-aware bottom
 * bar, several custom dialogs and a date-of-birth picker. Most helpers take the calling Activity
 * and look up views by id in its layout, so they only work on screens whose layout contains those
 * ids. showCalendar and hideCalendar toggle the overlay that showCustomCalendar fills, and
 * selections reach the caller through its completion handler. The custom dialogs follow one
 * pattern: inflate a layout, make the dialog non-cancelable with a transparent window, show it,
 * then fill its views. The dialogs that are returned leave button handling and dismissal to the
 * caller.
 */
@file:JvmName("GlobalFunctionKt")

package com.galvovik.hometeamns.utility

import android.annotation.SuppressLint
import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galvovik.hometeamns.GlobalApp
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.DependentMember
import com.galvovik.hometeamns.models.FamilyMember
import com.galvovik.hometeamns.models.MemberProfile
import com.galvovik.hometeamns.models.MembershipInfo
import com.galvovik.hometeamns.view.WebViewActivity
import com.galvovik.hometeamns.view.clubhouse.ClubhouseActivity
import com.galvovik.hometeamns.view.facilities.FacilitiesActivity
import com.galvovik.hometeamns.view.frontline.FrontLineMagazineActivity
import com.galvovik.hometeamns.view.login.LoginActivity
import com.galvovik.hometeamns.view.registration.RegistrationActivity
import com.galvovik.hometeamns.view.villa.VillaActivity
import app.biometric.AvailableDates
import app.biometric.CalendarGrid
import unnamed.CalendarMonthClickListener
import app.network.ApiClient
import app.storage.SharedPrefManager
import app.util.dpToPx
import app.util.formatDateSlash
import app.util.formatHour
import app.util.formatIso
import app.util.formatMonthAbbrev
import app.util.formatMonthYear
import app.util.logScreenView
import app.util.parseDateDayMonthAbbrev
import app.util.parseDateSlash
import app.util.parseIsoDate
import app.util.setHtmlText
import app.util.toMutableList
import kotlin.jvm.internal.Ref
import org.json.JSONObject
import java.text.ParseException
import java.util.Calendar
import java.util.Date

fun showShortToast(context: Context, title: String) {
    Toast.makeText(context, title, Toast.LENGTH_SHORT).show()
}

/** Receiver form of [showShortToast], as the screens call it. */
@JvmName("showShortToastOn")
fun Context.showShortToast(title: String) = showShortToast(this, title)

fun showLongToast(context: Context, title: String) {
    Toast.makeText(context, title, Toast.LENGTH_LONG).show()
}

/**
 * Installs one listener that maps each bottom-bar item to the screen it opens and starts that
 * activity from the given one. Returning true makes the navigation view show the tapped item as
 * selected. Ids not handled here also return true but start nothing.
 */
fun setupBottomNavigation(activity: Activity, bottomNavigationView: BottomNavigationView) {
    bottomNavigationView.setOnItemSelectedListener { item ->
        val intent: Intent = when (item.itemId) {
            R.id.bottom_facilities -> Intent(activity, FacilitiesActivity::class.java)
            R.id.bottom_clubhouse -> Intent(activity, ClubhouseActivity::class.java)
            R.id.bottom_frontline -> Intent(activity, FrontLineMagazineActivity::class.java)
            // Events has no native screen: it opens the shared web view activity and passes a
            // module tag, the localized title and the page address as extras.
            R.id.bottom_events -> Intent(activity, WebViewActivity::class.java).apply {
                putExtra("firebase_module", "event")
                putExtra("title", activity.getString(R.string.events))
                putExtra("url", "https://www.members-club.example/events/")
            }
            else -> return@setOnItemSelectedListener true
        }
        activity.startActivity(intent)
        true
    }
}

/**
 * Marks only the dot at currentIndex as selected and every other dot as default, so an index
 * outside dotList leaves all dots default. Each view in dotList must contain an ImageView with id
 * img_dot_layout, or findViewById returns null and the call fails.
 */
fun updatePageDots(currentIndex: Int, dotList: List<View>) {
    for (index in dotList.indices) {
        dotList[index].findViewById<ImageView>(R.id.img_dot_layout).setImageResource(0)
        dotList[index].findViewById<ImageView>(R.id.img_dot_layout)
            .setImageResource(if (index == currentIndex) R.drawable.selected_dot_2 else R.drawable.default_dot_2)
    }
}

/**
 * Fills the calendar overlay already in the activity's layout and wires its callbacks; it does not
 * make the overlay visible. Type "booking" gives a plain pick-and-close calendar. Any other type
 * is a modify flow that shows the original booking, the fee row, the cancel row and an update
 * button that is enabled only while the chosen range differs from the original. completionHandler
 * receives the current start and end, and either may be null.
 */
@SuppressLint("SetTextI18n")
fun showCustomCalendar(activity: Activity, originalStart: String?, originalEnd: String?, startDate: Date?, endDate: Date?, selectedDefault: Boolean, unavailableArray: Array<String>, peakArray: Array<String>, superPeakArray: Array<String>, defaultCount: Int, type: String, futureBookingDays: Int, completionHandler: (Date?, Date?) -> Unit) {
    val rltClose = activity.findViewById<RelativeLayout>(R.id.rlt_calendar_close)
    val rltOriginalBooking = activity.findViewById<RelativeLayout>(R.id.rlt_original_booking)
    val txtOriginalBooking = activity.findViewById<TextView>(R.id.txt_original_booking)
    val rltBookingFee = activity.findViewById<RelativeLayout>(R.id.rlt_booking_fee)
    val btnUpdateSchedule = activity.findViewById<Button>(R.id.btn_update_schedule)
    val rltCalendarCancel = activity.findViewById<RelativeLayout>(R.id.rlt_calendar_cancel)
    // Latest selection, updated by the grid callback and reported by the close button; it starts
    // as the dates passed in.
    var newToDate = endDate
    var newFromDate = startDate
    // Slash-formatted days of the original booking, built below for the modify flow and passed to
    // CalendarGrid; it stays empty for booking.
    var isModify = arrayOf<String>()
    if (type == "booking") {
        rltClose.setVisibility(View.VISIBLE)
    } else {
        rltClose.setVisibility(View.GONE)
    }
    if (type == "booking") {
        rltOriginalBooking.setVisibility(View.GONE)
        rltBookingFee.setVisibility(View.GONE)
        btnUpdateSchedule.setVisibility(View.GONE)
        rltCalendarCancel.setVisibility(View.GONE)
    } else {
        // Unless both original dates are present, the original booking row keeps whatever
        // visibility the layout gives it.
        if ((originalStart != null) && (originalEnd != null)) {
            rltOriginalBooking.setVisibility(View.VISIBLE)
            txtOriginalBooking.setText("Original Booking: " + originalStart + " - " + originalEnd)
        }
        btnUpdateSchedule.setEnabled(false)
        rltBookingFee.setVisibility(View.VISIBLE)
        btnUpdateSchedule.setVisibility(View.VISIBLE)
        rltCalendarCancel.setVisibility(View.VISIBLE)
        try {
            // Each original date is parsed from the day-month-abbrev form, formatted as a slash
            // date and parsed again, so it goes through the slash format before it is compared
            // with startDate and endDate. The button is enabled unless both ends equal the
            // original.
            btnUpdateSchedule.setEnabled(!(startDate == parseDateSlash(formatDateSlash(parseDateDayMonthAbbrev(originalStart.toString()))) && endDate == parseDateSlash(formatDateSlash(parseDateDayMonthAbbrev(originalEnd.toString())))))
            // Walks the original stay day by day from originalStart and stops before originalEnd
            // or after defaultCount days, whichever comes first. Example: an original stay from
            // the 10th to the 13th with defaultCount 5 yields the 10th, 11th and 12th; with
            // defaultCount 2 it yields only the 10th and 11th.
            var i = 0
            while (i < defaultCount) {
                val cal = Calendar.getInstance()
                cal.setTime(parseDateDayMonthAbbrev(originalStart.toString()))
                cal.add(Calendar.DAY_OF_MONTH, i)
                if (formatDateSlash(cal.getTime()) == formatDateSlash(parseDateDayMonthAbbrev(originalEnd.toString()))) {
                    break
                }
                isModify = appendToArray(isModify, formatDateSlash(cal.getTime()))
                ++i
            }
        } catch (e: ParseException) {
            // An unparsable original date leaves the update button disabled, and isModify keeps
            // whatever days were added before the failure.
            e.printStackTrace()
            btnUpdateSchedule.setEnabled(false)
        }
    }

    // The close icon is shown only for booking. It reports the latest selection even if the grid
    // never signalled success, then hides the overlay.
    rltClose.setOnClickListener(View.OnClickListener {
        completionHandler(newFromDate, newToDate)
        hideCalendar(activity)
    })

    // Calendar grid that reports the selected range back
    val calendarUtils: CalendarGrid = CalendarGrid(activity, type, isModify, { newStartDate: Date?, newEndDate: Date?, isSuccess: Boolean ->
        newFromDate = newStartDate
        newToDate = newEndDate
        // A successful selection reports the range and closes the overlay at once; otherwise the
        // overlay stays open.
        if (isSuccess) {
            completionHandler(newFromDate, newToDate)
            hideCalendar(activity)
        }
        // In the modify flow every change is reported to the caller and the update button is
        // re-evaluated. It is disabled while either end is missing; otherwise it is enabled only
        // when the range differs from the original, using the same slash round trip as above.
        if (type != "booking") {
            completionHandler(newFromDate, newToDate)
            if ((newFromDate == null) || (newToDate == null)) {
                btnUpdateSchedule.setEnabled(false)
            } else {
                try {
                    btnUpdateSchedule.setEnabled(!(newStartDate == parseDateSlash(formatDateSlash(parseDateDayMonthAbbrev(originalStart.toString()))) && newEndDate == parseDateSlash(formatDateSlash(parseDateDayMonthAbbrev(originalEnd.toString())))))
                } catch (e: ParseException) {
                    e.printStackTrace()
                    btnUpdateSchedule.setEnabled(false)
                }
            }
        }
    })

    // Initialize the calendar with the given data and actions
    AvailableDates.holidays = unavailableArray
    // AvailableDates is a global object, so each call overwrites the values left by the previous
    // calendar. They are assigned before buildCalendar runs below, and maxBookingDate reads
    // startDate, endDate and maxDaysAhead from here.
    AvailableDates.blackoutDates = peakArray
    AvailableDates.bookedDates = superPeakArray
    AvailableDates.defaultCount = defaultCount
    AvailableDates.maxDaysAhead = futureBookingDays
    AvailableDates.startDate = startDate
    AvailableDates.endDate = endDate


    // The grid's view fields are filled from the activity layout here, before any code below uses
    // them.
    calendarUtils.lnCalendarWeek = activity.findViewById(R.id.ln_calendar_week)
    calendarUtils.lnCalendarDay = activity.findViewById(R.id.ln_calendar_day)
    calendarUtils.txtCurrentMonth = activity.findViewById(R.id.txt_current_month)
    calendarUtils.txtPrevMonth = activity.findViewById(R.id.txt_prev_month)
    calendarUtils.txtNextMonth = activity.findViewById(R.id.txt_next_month)

    calendarUtils.imgCalendarPrev = activity.findViewById(R.id.img_calendar_prev)
    calendarUtils.imgCalendarNext = activity.findViewById(R.id.img_calendar_next)
    calendarUtils.rltCalendarPrev = activity.findViewById(R.id.rlt_calendar_prev)
    calendarUtils.rltCalendarNext = activity.findViewById(R.id.rlt_calendar_next)

    calendarUtils.imgCalendarNext.setVisibility(View.VISIBLE)
    calendarUtils.imgCalendarPrev.setVisibility(View.VISIBLE)


    // Clears weekday labels left by an earlier call, because the loop at the end adds a fresh set
    // every time.
    calendarUtils.lnCalendarWeek.removeAllViews()

    // Set up the calendar

    val currentDate = Calendar.getInstance()
    currentDate.setTime(Date())
    val baseMonth = Calendar.getInstance()
    val monthBeforeBase = Calendar.getInstance()
    val monthAfterBase = Calendar.getInstance()
    // The grid opens on the preselected start when selectedDefault is set and a start exists;
    // otherwise it opens on today.
    val baseDate = if (selectedDefault) AvailableDates.startDate else null
    val finalBaseDate = if (baseDate != null) baseDate else Date()
    baseMonth.setTime(finalBaseDate)
    monthBeforeBase.setTime(finalBaseDate)
    // The neighbouring months of the base, used only for the previous and next labels.
    monthBeforeBase.add(Calendar.MONTH, -1)
    monthAfterBase.setTime(finalBaseDate)
    monthAfterBase.add(Calendar.MONTH, 1)
    val maxBookingDate = Calendar.getInstance()
    maxBookingDate.setTime(Date())
    // The last bookable day is today plus maxDaysAhead, with one more day when a start is picked
    // but no end yet. Example: maxDaysAhead 90 with only a start gives a limit 91 days from today.
    // Only its month and year are used below.
    maxBookingDate.add(
        Calendar.DAY_OF_MONTH,
        if (AvailableDates.startDate != null && AvailableDates.endDate == null)
            AvailableDates.maxDaysAhead + 1
        else
            AvailableDates.maxDaysAhead
    )
    // Shared with the month navigation listeners
    val monthOffset = Ref.IntRef()

    try {
        if (!selectedDefault) {
            // Without a preselected date, an hour of 18 or later from formatHour moves the base to
            // tomorrow, which can change the opening month. Example: on the last day of a month at
            // 19:00 the grid opens on the next month.
            val currentHour = formatHour(baseMonth.getTime()).toInt()
            if (currentHour >= 18) baseMonth.add(
                Calendar.DAY_OF_YEAR,
                1
            )
        }

        var selectedDate: String
        // Counts how many months baseMonth lies after the current month by stepping currentDate
        // forward one month at a time until their month-year texts match. Example: today in March
        // and a base in May give monthOffset 2; the same month gives 0.
        while (true) {
            selectedDate = formatMonthYear(currentDate.getTime())
            if (!(selectedDate == formatMonthYear(
                    baseMonth.getTime()
                ))
            ) {
                currentDate.add(Calendar.MONTH, 1)
                monthOffset.element++
            } else {
                break
            }
        }

        val monthYear = formatMonthYear(baseMonth.getTime())
        calendarUtils.txtCurrentMonth.setText(monthYear)
        // Builds the day grid for the base month with the offset just counted.
        calendarUtils.buildCalendar(baseMonth.getTime(), monthOffset.element)

        calendarUtils.txtPrevMonth.setText(formatMonthAbbrev(monthBeforeBase.getTime()))
        calendarUtils.txtNextMonth.setText(formatMonthAbbrev(monthAfterBase.getTime()))

        val maxDateTxt = formatMonthYear(maxBookingDate.getTime())

        // When the grid opens on the current month (offset 0), the previous arrow is hidden and
        // its area disabled.
        if (monthOffset.element > 0) {
            calendarUtils.imgCalendarPrev.setVisibility(View.VISIBLE)
            calendarUtils.rltCalendarPrev.setEnabled(true)
        } else {
            calendarUtils.imgCalendarPrev.setVisibility(View.GONE)
            calendarUtils.rltCalendarPrev.setEnabled(false)
        }

        // When the opening month is the month of the last bookable day, the next arrow is hidden
        // and disabled. Both sides use the same month-year format as the header.
        if (monthYear == maxDateTxt) {
            calendarUtils.imgCalendarNext.setVisibility(View.GONE)
            calendarUtils.rltCalendarNext.setEnabled(false)
        } else {
            calendarUtils.imgCalendarNext.setVisibility(View.VISIBLE)
            calendarUtils.rltCalendarNext.setEnabled(true)
        }

        // The first argument is 0 for next and 1 for previous. Both listeners receive the same
        // IntRef and max month text, so an offset change made by one is seen by the other.
        calendarUtils.rltCalendarNext
            .setOnClickListener(CalendarMonthClickListener(0, calendarUtils, monthOffset, maxDateTxt))
        calendarUtils.rltCalendarPrev
            .setOnClickListener(CalendarMonthClickListener(1, calendarUtils, monthOffset, maxDateTxt))
    } catch (e: ParseException) {
        // A ParseException leaves the header, arrows and month listeners as far as they got, and
        // the weekday labels below are still built.
        e.printStackTrace()
    }

    // The previous-month label is painted with a white-to-black gradient across its measured text
    // width, and the next-month label below gets the reverse. The width is measured from the text
    // set above, so this must run after those setText calls.
    val monthPaint = calendarUtils.txtPrevMonth.getPaint()
    val width = monthPaint.measureText(calendarUtils.txtPrevMonth.getText().toString())
    val textShader: Shader = LinearGradient(
        0f,
        0f,
        width,
        calendarUtils.txtPrevMonth.getTextSize(),
        intArrayOf(Color.WHITE, Color.BLACK),
        null,
        Shader.TileMode.REPEAT
    )
    monthPaint.shader = textShader

    val titlePaint = calendarUtils.txtNextMonth.getPaint()
    val widthTitle =
        titlePaint.measureText(calendarUtils.txtNextMonth.getText().toString())
    val textShaderTitle: Shader = LinearGradient(
        0f,
        0f,
        widthTitle,
        calendarUtils.txtNextMonth.getTextSize(),
        intArrayOf(Color.BLACK, Color.WHITE),
        null,
        Shader.TileMode.REPEAT
    )
    titlePaint.shader = textShaderTitle

    // Set up day-of-week labels
    for (d in AvailableDates.dayInitials.indices) {
        // One label is added for each entry of AvailableDates.dayInitials. Equal weight 1 on the
        // same 32dp base width shares the row evenly.
        val dayTextView = TextView(activity)
        dayTextView.setTextSize(
            TypedValue.COMPLEX_UNIT_DIP,
            15f
        ) // Set text size in dp
        dayTextView.setTextColor(Color.parseColor("#404040")) // Set text color
        dayTextView.setTypeface(activity.getResources().getFont(R.font.helvetica_neue_bold), Typeface.NORMAL)
        dayTextView.setText(AvailableDates.dayInitials[d])
        val layoutParams = LinearLayout.LayoutParams(
            32.dpToPx(),
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.weight = 1f
        dayTextView.setLayoutParams(layoutParams)
        dayTextView.setGravity(Gravity.CENTER)
        calendarUtils.lnCalendarWeek.addView(dayTextView)
    }
}


/**
 * Shows the calendar overlay and its background together. On the villa screen it also logs a
 * screen view for the calendar.
 */
fun showCalendar(activity: Activity) {
    val rltCalendar: RelativeLayout = activity.findViewById(R.id.rlt_calendar_parent)
    val rltCalendarBackground: RelativeLayout = activity.findViewById(R.id.rlt_calendar_background)

    if (activity is VillaActivity) {
        logScreenView(activity.firebaseAnalytics, "villa_booking_calendar")
    }
    rltCalendar.setVisibility(View.VISIBLE)
    rltCalendarBackground.setVisibility(View.VISIBLE)
}

/**
 * Hides both overlay layers. On the villa screen it logs the date-selection screen view.
 */
fun hideCalendar(activity: Activity) {
    val rltCalendar: RelativeLayout = activity.findViewById(R.id.rlt_calendar_parent)
    val rltCalendarBackground: RelativeLayout = activity.findViewById(R.id.rlt_calendar_background)

    if (activity is VillaActivity) {
        logScreenView(activity.firebaseAnalytics, "villa_booking_date_selection")
    }
    rltCalendar.setVisibility(View.GONE)
    rltCalendarBackground.setVisibility(View.GONE)
}

// Converts the profile payload into a JSON list holding one MemberProfile
fun buildProfileListJson(data: JSONObject): String {
    // Reads one member record into a single-element list and serializes it with Gson, which gives
    // a JSON array holding one MemberProfile. getJSONObject throws JSONException when profile is
    // absent. Every other field uses an opt read, so a missing key becomes 0, false or empty text.
    val profileList = ArrayList<MemberProfile>()
    val profile = data.getJSONObject("profile")
    val memberId = profile.optInt("member_id")
    val crmMemberId = profile.optString("crm_member_id", "")
    val membershipNumber = profile.optString("membership_number", "")
    val nric = profile.optString("nric", "")
    val maritalStatus = profile.optString("marital_status", "")
    val email = profile.optString("email", "")
    val fullName = profile.optString("full_name", "")
    val handphone = profile.optString("handphone", "")
    val dob = profile.optString("date_of_birth", "")
    val nationality = profile.optString("nationality", "")
    val gender = profile.optString("gender", "")
    val blockNo = profile.optString("residential_address_block", "")
    val street = profile.optString("residential_address_street", "")
    val unit = profile.optString("residential_address_unit", "")
    val postalCode = profile.optString("residential_address_postal_code", "")
    val membershipType = profile.optString("membership_type", "")
    val membershipRegistrationType = profile.optString("membership_registration_type", "")
    val membershipExpiryDate = profile.optString("membership_expiry_date", "")
    val membershipSourceGroup = profile.optString("membership_source_group", "")
    // The activation flags, user_type_desc and member_type_desc come from the top-level payload,
    // not from profile; the verified flags come from profile.
    val emailActivated = data.optBoolean("email_activated")
    val mobileActivated = data.optBoolean("mobile_activated")
    val emailVerified = profile.optBoolean("email_verified")
    val mobileVerified = profile.optBoolean("mobile_verified")
    val paCanNumber = profile.optString("pa_can_number")
    val race = profile.optString("race")
    val userTypeDesc = data.optString("user_type_desc")
    val memberTypeDesc = data.optString("member_type_desc")
    val username = profile.optString("username")
    val htd = profile.optString("htd")
    val canActivateCorporate = profile.optBoolean("can_activate_corporate", false)
    val canUpgradeAssociate = profile.optBoolean("can_upgrade_associate", false)
    val corporateMemberStatus = profile.optString("corporate_member_status", "")

    // membership_info is read inside profile, while family_member and affiliate_dependent_members
    // below are top-level. Each is optional, and a missing array leaves its list empty.
    val membershipInfoArray = profile.optJSONArray("membership_info")
    val membershipInfoList = ArrayList<MembershipInfo>()
    if (membershipInfoArray != null) {
        for (i in 0 until membershipInfoArray.length()) {
            val item = membershipInfoArray.optJSONObject(i)
            val type = item.optString("type", "")
            val expiredDate = item.optString("expired_date", "")
            val registrationType = item.optString("registration_type", "")
            membershipInfoList.add(MembershipInfo(type, expiredDate, registrationType))
        }
    }

    val familyMemberList = ArrayList<FamilyMember>()
    val familyMemberArray = data.optJSONArray("family_member")
    if (familyMemberArray != null) {
        for (i in 0 until familyMemberArray.length()) {
            val item = familyMemberArray.optJSONObject(i)
            val familyMemberId = item.optInt("family_member_id")
            val name = item.optString("fullname", "")
            val crmID = item.optString("crm_family_member_id", "")
            val relationship = item.optString("relationship", "")
            familyMemberList.add(FamilyMember(familyMemberId, name, crmID, relationship))
        }
    }

    val dependentMemberList = ArrayList<DependentMember>()
    val dependentMemberArray = data.optJSONArray("affiliate_dependent_members")
    if (dependentMemberArray != null) {
        for (i in 0 until dependentMemberArray.length()) {
            val item = dependentMemberArray.optJSONObject(i)
            val id = item.optString("id", "")
            val name = item.optString("name", "")
            dependentMemberList.add(DependentMember(id, name))
        }
    }

    // The arguments are positional, so their order must match the MemberProfile constructor's
    // parameter order.
    profileList.add(
        MemberProfile(
            memberId, crmMemberId, membershipNumber, nric, maritalStatus, email, fullName, handphone, dob,
            nationality, gender, blockNo, street, unit, postalCode, membershipType, membershipRegistrationType,
            familyMemberList, dependentMemberList, emailActivated, mobileActivated, emailVerified, mobileVerified,
            membershipExpiryDate, membershipSourceGroup, paCanNumber, race, userTypeDesc, memberTypeDesc,
            username, htd, canActivateCorporate, canUpgradeAssociate, corporateMemberStatus, membershipInfoList
        )
    )

    // A list is produced so that readers such as getSharedUserTypeDesc can parse it as
    // List<MemberProfile> and take element 0.
    return Gson().toJson(profileList)
}

/**
 * Returns a new array one longer, with element at the end. arr itself is unchanged, so callers
 * must keep the returned array.
 */
fun appendToArray(arr: Array<String>, element: String): Array<String> {
    val list = arr.toMutableList<String>()
    list.add(element)
    return list.toTypedArray<String>()
}

/** Receiver form of [appendToArray], as the screens call it. */
@JvmName("appendToArrayOn")
fun Array<String>.appendToArray(element: String): Array<String> = appendToArray(this, element)

/**
 * Converts density-independent pixels to pixels for this device. Example: 200 at density 2.75
 * gives 550.
 */
fun dpToPx(context: Context, f: Float): Float {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, f, context.getResources().getDisplayMetrics())
}

/** Receiver form of [dpToPx], as the screens call it. */
@JvmName("dpToPxOn")
fun Context.dpToPx(f: Float): Float = dpToPx(this, f)

/**
 * Logs the user out. It posts the stored device token to the revoke endpoint with the access
 * token. In the response callback it clears local auth and restarts on the login screen when type
 * is "login", and on registration for any other type.
 */
fun revokeDeviceToken(activity: Activity, type: String) {
    val apiClient = ApiClient(activity)

    val params = HashMap<String, String>()
    params["token"] = SharedPrefManager.getInstance(activity).getToken().toString()

    apiClient.post(
        SharedPrefManager.getInstance(activity).accessToken,
        "/notification/revoke_device_token",
        true,
        params,
        false
    ) { _, _, _ ->
        GlobalApp.getInstance()?.cancelPendingWifiChecks()

        // The callback ignores its three arguments, so clearing and navigation run for whatever
        // result the client reports. Wi-Fi checks are cancelled first, then the push token and
        // auth are cleared before the new screen starts.
        SharedPrefManager.getInstance(activity).clearToken()
        SharedPrefManager.getInstance(activity).clearAuth()

        val intent: Intent =
            if (type == "login") {
                Intent(activity, LoginActivity::class.java)
            } else {
                Intent(activity, RegistrationActivity::class.java)
            }

        // CLEAR_TASK together with NEW_TASK removes every existing activity in the task, so back
        // cannot return to a signed-in screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        activity.startActivity(intent)
    }
}

/**
 * Hides the bottom app bar and FAB while the soft keyboard is open, detected from layout sizes
 * rather than a keyboard event. The listener runs on every layout pass and is not removed here.
 */
fun hideBottomBarOnKeyboard(activity: Activity, bottom_app_bar: BottomAppBar, ic_fab: FloatingActionButton) {
    val topView = activity.window.decorView
        .findViewById<View>(android.R.id.content)

    topView.viewTreeObserver.addOnGlobalLayoutListener {
        // This is the height difference between the root view and the content view. Example: a
        // root of 2400 px and content of 1300 px give 1100, which is above the 550 px threshold at
        // density 2.75, so the bars hide.
        val heightDiff = topView.rootView.height - topView.height
        val isKeyboardVisible = heightDiff > dpToPx(activity, 200f) // 200dp threshold

        if (isKeyboardVisible) {
            bottom_app_bar.visibility = View.GONE
            ic_fab.visibility = View.GONE
        } else {
            // Showing the bars again is delayed by 80 ms. Each layout pass with the keyboard
            // closed posts another delayed show.
            Handler(Looper.getMainLooper()).postDelayed({
                bottom_app_bar.visibility = View.VISIBLE
                ic_fab.visibility = View.VISIBLE
            }, 80)
        }
    }
}

/**
 * Returns the user type of the first stored profile. It returns empty text when no profile JSON is
 * stored or the list is empty. The stored value must be a JSON array of MemberProfile, the shape
 * buildProfileListJson produces.
 */
fun getSharedUserTypeDesc(activity: Activity): String {
    val sharedProfileValue = SharedPrefManager.getInstance(
        activity
    ).getProfileList()

    var userTypeDesc = ""

    if (sharedProfileValue != null) {
        val type = object : TypeToken<List<MemberProfile>>() {
        }.type

        val memberProfileList: List<MemberProfile> = Gson().fromJson(sharedProfileValue, type)

        if (memberProfileList.size > 0) {
            userTypeDesc = memberProfileList.get(0).userTypeDesc
        }
    }

    return userTypeDesc
}

/**
 * Promo dialog whose login and register actions both log out through revokeDeviceToken, each
 * choosing the screen it restarts on; close only dismisses. The dialog is not cancelable, so one
 * of the three actions is needed to leave it.
 */
fun showPromoDealsDialog(activity: Activity, title: String, message: String) {
    val mDialogView =
        LayoutInflater.from(activity).inflate(R.layout.dialog_promo_deals, null)

    val mBuilder = AlertDialog.Builder(activity)
        .setView(mDialogView)
    mBuilder.setCancelable(false)

    val mAlertDialog = mBuilder.create()

    // A transparent window background lets the inflated layout's own background form the dialog's
    // visible shape.
    val window = mAlertDialog.getWindow()
    if (window != null) {
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    mAlertDialog.show()

    // The views are filled after show(). They belong to the inflated view, so findViewById on it
    // works either way.
    mDialogView.findViewById<TextView>(R.id.txt_promo_title).setText(title)
    mDialogView.findViewById<TextView>(R.id.txt_promo_message).setText(message)

    val btn_promo_login = mDialogView.findViewById<Button>(R.id.btn_promo_login)
    btn_promo_login.setOnClickListener {
        revokeDeviceToken(activity, "login")

        mAlertDialog.dismiss()
    }

    val rlt_promo_register = mDialogView.findViewById<RelativeLayout>(R.id.rlt_promo_register)
    rlt_promo_register.setOnClickListener {
        revokeDeviceToken(activity, "register")

        mAlertDialog.dismiss()
    }

    val rlt_promo_error_close = mDialogView.findViewById<RelativeLayout>(R.id.rlt_promo_error_close)
    rlt_promo_error_close.setOnClickListener {
        mAlertDialog.dismiss()
    }
}

/**
 * One-button error dialog. Title, message and button are each made visible only when their
 * argument is non-null. No click listener is set here and the dialog is not cancelable, so the
 * caller must wire the button through the returned dialog and dismiss it.
 */
fun showErrorWithPositive(activity: Activity, title: String?, message: String?, positive: String?): AlertDialog {
    val mDialogView =
        LayoutInflater.from(activity).inflate(R.layout.dialog_error3, null)

    val mBuilder = AlertDialog.Builder(activity)
        .setView(mDialogView)
    mBuilder.setCancelable(false)

    val mAlertDialog = mBuilder.create()

    val window = mAlertDialog.getWindow()
    if (window != null) {
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    mAlertDialog.show()

    if (title != null) {
        val txt_error_title = mDialogView.findViewById<TextView>(R.id.txt_error3_title)
        txt_error_title.setVisibility(View.VISIBLE)
        txt_error_title.setText(title)
    }

    if (message != null) {
        val txt_error_message = mDialogView.findViewById<TextView>(R.id.txt_error3_message)
        txt_error_message.setVisibility(View.VISIBLE)
        txt_error_message.setText(message)
    }

    if (positive != null) {
        val btn_dialog_error3_positive = mDialogView.findViewById<TextView>(R.id.btn_dialog_error3_positive)
        btn_dialog_error3_positive.setVisibility(View.VISIBLE)
        btn_dialog_error3_positive.setText(positive)
    }

    return mAlertDialog
}

/**
 * Two-button form of showErrorWithPositive on a different layout. The negative text is shown by
 * making its container rlt_dialog_error2_negative visible. As there, no listeners are attached, so
 * the caller must wire and dismiss the returned dialog.
 */
fun showErrorWithActions(activity: Activity, title: String?, message: String?, positive: String?, negative: String?): AlertDialog {
    val mDialogView =
        LayoutInflater.from(activity).inflate(R.layout.dialog_error2, null)

    val mBuilder = AlertDialog.Builder(activity)
        .setView(mDialogView)
    mBuilder.setCancelable(false)

    val mAlertDialog = mBuilder.create()

    val window = mAlertDialog.getWindow()
    if (window != null) {
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    mAlertDialog.show()

    if (title != null) {
        val txt_error_title = mDialogView.findViewById<TextView>(R.id.txt_error2_title)
        txt_error_title.setVisibility(View.VISIBLE)
        txt_error_title.setText(title)
    }

    if (message != null) {
        val txt_error_message = mDialogView.findViewById<TextView>(R.id.txt_error2_message)
        txt_error_message.setVisibility(View.VISIBLE)
        txt_error_message.setText(message)
    }

    if (positive != null) {
        val btn_dialog_error2_positive = mDialogView.findViewById<TextView>(R.id.btn_dialog_error2_positive)
        btn_dialog_error2_positive.setVisibility(View.VISIBLE)
        btn_dialog_error2_positive.setText(positive)
    }

    if (negative != null) {
        mDialogView.findViewById<RelativeLayout>(R.id.rlt_dialog_error2_negative).setVisibility(View.VISIBLE)
        val txt_error2_negative = mDialogView.findViewById<TextView>(R.id.txt_error2_negative)
        txt_error2_negative.setText(negative)
    }

    return mAlertDialog
}

/**
 * Notice dialog with two buttons that are always visible. A tap only calls that button's
 * completion with the dialog, so the completion must dismiss it, and a null completion leaves the
 * button doing nothing. A null label leaves its button blank.
 */
fun showCustomNoticeDialog(activity: Activity, title: String?, message: String?, isCenter: Boolean, isHtml: Boolean, positive: String?, negative: String?, positiveCompletion: ((AlertDialog?) -> Unit)?, negativeCompletion: ((AlertDialog?) -> Unit)?) {
    // Inflate a layout
    val mDialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_custom_notice, null)

    // Create a builder instance
    val mBuilder = AlertDialog.Builder(activity).setView(mDialogView)
    mBuilder.setCancelable(false)

    // Create a dialog
    val mAlertDialog = mBuilder.create()

    // Set background to transparent
    val window = mAlertDialog.getWindow()
    if (window != null) {
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    mAlertDialog.show()

    // Set dialog title
    if (title != null) {
        val txt_dialog_error_title = mDialogView.findViewById<TextView>(
            R.id.txt_dialog_custom_title
        )
        txt_dialog_error_title.setVisibility(View.VISIBLE)
        txt_dialog_error_title.setText(title)
    }

    // Set dialog message
    if (message != null) {
        // isCenter chooses which of the two message views becomes visible. Both views receive the
        // text, as HTML through setHtmlText when isHtml is set, but only the chosen one is shown.
        val txt_error_message = if (isCenter) mDialogView.findViewById<TextView>(R.id.txt_dialog_custom_content_center) else mDialogView.findViewById<TextView>(R.id.txt_dialog_custom_content)
        txt_error_message.setVisibility(View.VISIBLE)

        val txt_dialog_custom_content = mDialogView.findViewById<TextView>(R.id.txt_dialog_custom_content)
        val txt_dialog_custom_content_center = mDialogView.findViewById<TextView>(R.id.txt_dialog_custom_content_center)

        if (isHtml) {
            txt_dialog_custom_content.setHtmlText(message)
            txt_dialog_custom_content_center.setHtmlText(message)
        } else {
            txt_dialog_custom_content.setText(message)
            txt_dialog_custom_content_center.setText(message)
        }
    }

    // Button labels
    val txt_dialog_custom_ok = mDialogView.findViewById<TextView>(R.id.txt_dialog_custom_ok)
    txt_dialog_custom_ok.setVisibility(View.VISIBLE)
    txt_dialog_custom_ok.setText(positive)
    val txt_dialog_custom_cancel = mDialogView.findViewById<TextView>(R.id.txt_dialog_custom_cancel)
    txt_dialog_custom_cancel.setVisibility(View.VISIBLE)
    txt_dialog_custom_cancel.setText(negative)

    mDialogView.findViewById<TextView>(R.id.txt_dialog_custom_ok).setOnClickListener {
        positiveCompletion?.invoke(mAlertDialog)
    }
    mDialogView.findViewById<TextView>(R.id.txt_dialog_custom_cancel).setOnClickListener {
        negativeCompletion?.invoke(mAlertDialog)
    }

    mAlertDialog.show()
}

/**
 * Error dialog that renders the message as HTML. Both the close icon and the cancel button dismiss
 * it. It takes any Context, unlike the Activity-based dialogs.
 */
fun showErrorDialog(context: Context, title: String, message: String): AlertDialog {
    // inflater a layout
    val mDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_error, null)

    // create a builder instance
    val mBuilder = AlertDialog.Builder(context).setView(mDialogView)
    mBuilder.setCancelable(false)

    // create a dialog
    val mAlertDialog = mBuilder.create()

    // set background to transparent
    val window = mAlertDialog.getWindow()
    if (window != null) {
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    mAlertDialog.show()

    // set dialog title
    mDialogView.findViewById<TextView>(R.id.txt_error_title).setText(title)

    // set dialog message
    val txt_error_message = mDialogView.findViewById<TextView>(R.id.txt_error_message)
    txt_error_message.setHtmlText(message)

    // close dialog
    mDialogView.findViewById<RelativeLayout>(R.id.rlt_error_close).setOnClickListener {
        mAlertDialog.dismiss()
    }

    mDialogView.findViewById<Button>(R.id.btn_dialog_error_cancel).setOnClickListener {
        mAlertDialog.dismiss()
    }

    return mAlertDialog
}

/**
 * Result dialog with a button. The image shows success or failure according to isSuccess, and the
 * button calls completionHandler with "close" before dismissing. The title view is made visible
 * even when title is null; the message view only when message is non-null.
 */
fun showVerifyDialogWithButton(activity: Activity, title: String?, message: String?, positive: String?, isSuccess: Boolean, completionHandler: ((String) -> Unit)): AlertDialog {
    val mDialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_verify, null)

    val mBuilder = AlertDialog.Builder(activity).setView(mDialogView)
    mBuilder.setCancelable(false)

    val mAlertDialog = mBuilder.create()

    val window = mAlertDialog.window
    window?.let { it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) }

    mAlertDialog.show()

    // Show the positive button
    val btnPositive = mDialogView.findViewById<TextView>(R.id.btn_dialog_verify_positive)
    btnPositive.visibility = View.VISIBLE
    mDialogView.findViewById<TextView>(R.id.btn_dialog_verify_positive).text = positive
    mDialogView.findViewById<TextView>(R.id.btn_dialog_verify_positive).setOnClickListener {
        completionHandler("close")
        mAlertDialog.dismiss()
    }

    // Set dialog title
    val txtTitle = mDialogView.findViewById<TextView>(R.id.txt_dialog_verify_title)
    txtTitle.visibility = View.VISIBLE
    mDialogView.findViewById<TextView>(R.id.txt_dialog_verify_title).text = title

    // Set dialog message
    if (message != null) {
        val txtMessage = mDialogView.findViewById<TextView>(R.id.txt_dialog_verify_message)
        txtMessage.visibility = View.VISIBLE
        txtMessage.text = message
    }

    // Show success or failure image
    mDialogView.findViewById<ImageView>(R.id.img_verify)
        .setImageResource(if (isSuccess) R.drawable.ic_dialog_success else R.drawable.ic_dialog_failed)

    return mAlertDialog
}

/**
 * Same result layout without a button. It calls completionHandler with "close" and dismisses
 * itself 3000 ms after showing.
 */
fun showVerifyDialog(activity: Activity, title: String?, message: String?, isSuccess: Boolean, completionHandler: ((String) -> Unit)): AlertDialog {
    val mDialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_verify, null)

    val mBuilder = AlertDialog.Builder(activity).setView(mDialogView)
    mBuilder.setCancelable(false)

    val mAlertDialog = mBuilder.create()

    val window = mAlertDialog.window
    window?.let { it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) }

    mAlertDialog.show()

    // The task is posted right after show(), so the 3-second timer counts from when the dialog
    // appears, and it is posted whatever happens to the dialog afterwards.
    Handler(Looper.getMainLooper()).postDelayed({
        completionHandler("close")
        mAlertDialog.dismiss()
    }, 3000)

    // Set dialog title
    val txtTitle = mDialogView.findViewById<TextView>(R.id.txt_dialog_verify_title)
    txtTitle.visibility = View.VISIBLE
    txtTitle.text = title

    // Set dialog message
    if (message != null) {
        val txtMessage = mDialogView.findViewById<TextView>(R.id.txt_dialog_verify_message)
        txtMessage.visibility = View.VISIBLE
        txtMessage.text = message
    }

    // Show success or failure image
    mDialogView.findViewById<ImageView>(R.id.img_verify).setImageResource(
        if (isSuccess) R.drawable.ic_dialog_success else R.drawable.ic_dialog_failed
    )

    return mAlertDialog
}

/** Receiver form of [showDismissableAlert], as the registration steps call it. */
@JvmName("showDismissableAlertOn")
fun Activity?.showDismissableAlert(title: String, message: String) = showDismissableAlert(this, title, message)

/**
 * Standard alert with a single Ok button that closes it. It is skipped when activity is null or
 * finishing, so no dialog is attached to an activity that is going away.
 */
fun showDismissableAlert(activity: Activity?, title: String, message: String) {
    // Display the alert dialog if the activity is still alive
    if (activity != null && !activity.isFinishing) {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setPositiveButton("Ok", DismissListener)
        val dialog = builder.create()
        dialog.show()
    }
}

/**
 * Two-button confirm dialog that back or outside taps cannot cancel, so the user must choose a
 * button. Each listener receives the dialog and the button id. Unlike showAlertDialog, it has no
 * finishing check.
 */
fun showConfirmDialog(context: Context, title: String, message: String, positiveButton: String, negativeButton: String, onClickListener: DialogInterface.OnClickListener, onCancelListener: DialogInterface.OnClickListener) {
    val builder = AlertDialog.Builder(context)
    builder.setCancelable(false)
    builder.setTitle(title)
    builder.setMessage(message)
    builder.setPositiveButton(positiveButton, onClickListener)
    builder.setNegativeButton(negativeButton, onCancelListener)
    val dialog = builder.create()
    // display dialog
    dialog.show()
}

/**
 * Single Ok button whose listener defaults to DismissListener, with the same null and finishing
 * guard as showDismissableAlert.
 */
fun showAlertDialog(activity: Activity?, title: String, message: String, onClickListener: DialogInterface.OnClickListener = DismissListener) {
    if (activity != null && !activity.isFinishing) {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setPositiveButton("Ok", onClickListener)
        val dialog = builder.create()
        // display dialog
        dialog.show()
    }
}

/** Receiver form of [createProgressDialog]. */
@JvmName("createProgressDialogOn")
fun Activity?.createProgressDialog(): AlertDialog? = createProgressDialog(this)

/**
 * Builds a non-cancelable progress dialog but does not show it. It returns null when activity is
 * null or finishing, so callers must null-check before calling show() and must dismiss it
 * themselves.
 */
fun createProgressDialog(activity: Activity?): AlertDialog? {
    var progressDialog: AlertDialog? = null

    if (activity != null && !activity.isFinishing) {
        val builder = AlertDialog.Builder(activity)
        val dialogView = activity.getLayoutInflater()
            .inflate(R.layout.progress_dialog, null)
        builder.setView(dialogView)
        builder.setCancelable(false)

        progressDialog = builder.create()

        val window = progressDialog.getWindow()
        if (window != null) {
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    return progressDialog
}

/**
 * The tag on view records the state, and 1 means the text is currently masked. A null or any other
 * tag takes the else branch, so the first call masks the text and sets 1, and the next call
 * reveals it and sets 0. Both branches move the cursor to the end of the text.
 */
fun togglePasswordVisibility(view: View, editText: EditText, imageView: ImageView) {
    if (view.getTag() == 1) {
        // Visible
        view.setTag(0)
        imageView.setImageResource(R.drawable.ic_eye_visible)
        editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance())
        editText.setSelection(editText.getText().toString().length)
    } else {
        // Hidden
        view.setTag(1)
        imageView.setImageResource(R.drawable.ic_eye_hidden)
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance())
        editText.setSelection(editText.getText().toString().length)
    }
}

/**
 * Opens a date picker for a birth-date field. type chooses the default date and the allowed range.
 * The pick is written to editText as slash text, and its ISO form is kept in the tag for
 * reopening.
 */
fun showDatePicker(editText: EditText, context: Context, type: String, min_dob: String?) {
    val c = Calendar.getInstance()
    var year = c.get(Calendar.YEAR)
    var month = c.get(Calendar.MONTH)
    var day = c.get(Calendar.DAY_OF_MONTH)

    // For parentDOB with a min_dob, the default date and the latest selectable date are 16 years
    // and one day before min_dob. Example: 15/06 of year Y gives 14/06 of Y-16. If min_dob is null
    // or cannot be parsed, the year stays the current one and the month and day stay today's.
    if (min_dob != null && type == "parentDOB") {
        try {
            val minDobDate = parseDateSlash(min_dob)
            val yearMinusLessOne = Calendar.getInstance()
            yearMinusLessOne.setTime(minDobDate)
            yearMinusLessOne.add(Calendar.YEAR, -16)
            yearMinusLessOne.add(Calendar.DAY_OF_MONTH, -1)
            year = yearMinusLessOne.get(Calendar.YEAR)
            month = yearMinusLessOne.get(Calendar.MONTH)
            day = yearMinusLessOne.get(Calendar.DAY_OF_MONTH)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
    }

    // Default year: 18, 13 or 16 years back for guestDOB, socialDOB and mainDOB. parentDOB keeps
    // the value set above, and every other type uses the current year. Month and day are today's
    // except for parentDOB.
    when (type) {
        "guestDOB" -> year = c.get(Calendar.YEAR) - 18
        "socialDOB" -> year = c.get(Calendar.YEAR) - 13
        "mainDOB" -> year = c.get(Calendar.YEAR) - 16
        "parentDOB" -> {
        }
        else -> year = c.get(Calendar.YEAR)
    }

    val cMonth = if (type == "parentDOB") month else c.get(Calendar.MONTH)
    val cDay = if (type == "parentDOB") day else c.get(Calendar.DAY_OF_MONTH)

    // Reopen the picker on the previously chosen date, if any
    var pickerYear = year
    var pickerMonth = cMonth
    var pickerDay = cDay
    // A non-empty tag holds the ISO date of an earlier pick, written by the callback below, and
    // the picker opens on that date instead of the default.
    if (editText.getTag() != null && editText.getTag().toString() != "") {
        val chosen = Calendar.getInstance()
        chosen.setTime(parseIsoDate(editText.getTag().toString()))
        pickerMonth = chosen.get(Calendar.MONTH)
        pickerDay = chosen.get(Calendar.DAY_OF_MONTH)
        pickerYear = chosen.get(Calendar.YEAR)
    }

    // For DOB reverse calendar
    val dialog = DatePickerDialog(
        context, R.style.customDatePickerStyle,
        { view: DatePicker, pickedYear: Int, monthOfYear: Int, dayOfMonth: Int ->
            val pickedDateTime = Calendar.getInstance()
            // Starts from now and overrides day, month and year, so only the date fields change
            // from the current instant.
            pickedDateTime.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            pickedDateTime.set(Calendar.MONTH, monthOfYear)
            pickedDateTime.set(Calendar.YEAR, pickedYear)
            editText.setText(formatDateSlash(pickedDateTime.getTime()))
            editText.setTag(formatIso(pickedDateTime.getTime()))
        },
        pickerYear,
        pickerMonth,
        pickerDay
    )


    // childDOB and childDOB2 allow dates from one day after 19 or 21 years ago up to now. Example:
    // if today is 10 May, childDOB's earliest date is 11 May nineteen years ago. A lenient
    // Calendar rolls cDay + 1 past the end of a month into the next month.
    if (type == "childDOB2" || type == "childDOB") {
        // For Start Date calendar
        val cMaxDate = Calendar.getInstance()
        val minAllowedDate = (if (type == "childDOB2") year - 21 else year - 19)
        cMaxDate.set(minAllowedDate, cMonth, cDay + 1)
        dialog.getDatePicker().setMinDate(cMaxDate.getTimeInMillis())
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis())
    } else if (type == "allDOB" || type == "guestDOB" || type == "socialDOB" || type == "mainDOB" || type == "parentDOB") {
        // For Start Date calendar
        val cMaxDate = Calendar.getInstance()
        // Adult and parent types get only an upper bound, the default date computed above, and no
        // lower bound. For mainDOB, nothing later than exactly 16 years before today can be
        // picked.
        cMaxDate.set(year, cMonth, cDay)
        dialog.getDatePicker().setMaxDate(cMaxDate.getTimeInMillis())
    }


    dialog.show()
}
