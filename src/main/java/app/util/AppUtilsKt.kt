/*
 * Collects top-level helpers for an Android app: Firebase Analytics event logging, date formatting
 * and parsing with fixed patterns, text, image and bitmap helpers for views, and low-level
 * routines in the style of okhttp, okio and RxJava internals, such as host canonicalisation, IPv6
 * decoding, request counting and error routing. Most functions are stateless. The one piece of
 * shared state is the volatile errorHandler, which reportError reads; subtractRequested also
 * reaches it through reportError when more is produced than requested. toCanonicalHost sends any
 * host containing a colon through decodeIpv6 and then prints the bytes back in compressed form.
 * The named date functions at the end each delegate to one pattern helper, so changing a pattern
 * changes every caller of both names.
 */
@file:JvmName("AppUtilsKt")

package app.util

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Looper
import android.text.Html
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.Base64
import android.view.View
import android.webkit.URLUtil
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import app.biometric.ImageViewTarget
import app.biometric.FontSpan
import app.biometric.StyledClickableSpan

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader

import com.google.firebase.analytics.FirebaseAnalytics

import io.reactivex.Scheduler
import io.reactivex.exceptions.CompositeException
import io.reactivex.exceptions.MissingBackpressureException
import io.reactivex.exceptions.OnErrorNotImplementedException
import io.reactivex.exceptions.UndeliverableException
import io.reactivex.functions.Consumer
import io.reactivex.internal.util.ExceptionHelper

import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.InputStream
import java.net.IDN
import java.net.InetAddress
import java.net.Socket
import java.text.SimpleDateFormat
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Arrays
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.Objects
import java.util.concurrent.Callable
import java.util.concurrent.atomic.AtomicLong

import kotlin.math.max

import okhttp3.internal.concurrent.Task
import okhttp3.internal.concurrent.TaskQueue
import okhttp3.internal.concurrent.TaskRunner
import okhttp3.internal.parseHexDigit

import okio.Buffer
import okio.Sink
import okio.Source
import okio.sink as okioSink
import okio.source as okioSource

fun logDealClick(
    mFirebaseAnalytics: FirebaseAnalytics?,
    dealType: String,
    title: String
) {
    // Maps a deal type to a fixed event name. Any type not listed maps to the empty string, which
    // the check below treats as "don't log". For example, "promo_code" is logged as
    // "promo_code_click" with the title under "htns_title".
    val eventName: String = when (dealType) {
        "voucher" -> {
            "evoucher_click"
        }
        "internal_voucher" -> {
            "internal_voucher_click"
        }
        "flash_benefits" -> {
            "card_redemption_click"
        }
        "token" -> {
            "token_partner_click"
        }
        "promo_code" -> {
            "promo_code_click"
        }
        "contest_giveaways" -> {
            "giveaways_click"
        }
        else -> {
            ""
        }
    }
    if (eventName != "") {
        // A null analytics instance turns the whole call into a no-op, so callers may pass null.
        mFirebaseAnalytics?.let {
            val params = Bundle()
            params.putString("htns_title", title)
            it.logEvent(eventName, params)
        }
    }
}

/**
 * Logs "banner_click" with both the URL and the module, and does nothing when analytics is null.
 */
fun logBannerClick(
    mFirebaseAnalytics: FirebaseAnalytics?,
    url: String,
    module: String
) {
    mFirebaseAnalytics?.let {
        val params = Bundle()
        params.putString("htns_url", url)
        params.putString("htns_module", module)
        it.logEvent("banner_click", params)
    }
}

/**
 * The copied code is sent under the same "htns_item" key that the two notification-tap events use.
 */
fun logPromoCodeCopied(
    mFirebaseAnalytics: FirebaseAnalytics?,
    promoCode: String
) {
    mFirebaseAnalytics?.let {
        val params = Bundle()
        params.putString("htns_item", promoCode)
        it.logEvent("promo_code_copied", params)
    }
}

fun logNotificationInboxTap(
    mFirebaseAnalytics: FirebaseAnalytics?,
    param: String
) {
    mFirebaseAnalytics?.let {
        val params = Bundle()
        params.putString("htns_item", param)
        it.logEvent("notification_inbox_tap", params)
    }
}

fun logPushNotificationTap(
    mFirebaseAnalytics: FirebaseAnalytics?,
    param: String
) {
    mFirebaseAnalytics?.let {
        val params = Bundle()
        params.putString("htns_item", param)
        it.logEvent("push_notification_tap", params)
    }
}

/**
 * Screen name and screen class carry the same value. The Bundle is built even when analytics is
 * null, but nothing is logged in that case.
 */
fun logScreenView(
    mFirebaseAnalytics: FirebaseAnalytics?,
    screenName: String
) {
    val bundle = Bundle()
    // Lower-casing with Locale.ENGLISH keeps the result independent of the device locale, for
    // example of the Turkish dotted and dotless i.
    bundle.putString("screen_name", screenName.lowercase(Locale.ENGLISH))
    bundle.putString("screen_class", screenName.lowercase(Locale.ENGLISH))
    mFirebaseAnalytics?.logEvent("screen_view", bundle)
}

/** Logs an event that carries no parameters. */
fun logEvent(firebaseAnalytics: FirebaseAnalytics?, eventName: String) {
    firebaseAnalytics?.logEvent(eventName, Bundle())
}

/** Creates a thread-safe lazy value. */
fun <T> synchronizedLazy(initializer: () -> T): Lazy<T> = lazy(initializer)

/**
 * Keeps the remainder's sign in line with a positive divisor, so the result lies in 0 until y. For
 * example, floorMod(-7, 3): -7 % 3 is -1, which is negative, so -1 + 3 gives 2.
 */
fun floorMod(x: Int, y: Int): Int {
    val r: Int = x % y
    return if (r >= 0) r else r + y
}

/**
 * The list is immutable, so add or set on it throws UnsupportedOperationException.
 */
fun <T> singletonListOf(element: T): List<T> = Collections.singletonList(element)

/**
 * A null receiver does nothing. With no pending exception, a failure in close() propagates. With
 * one, the close failure is attached to it as suppressed, so the first error is not replaced.
 */
fun Closeable?.closeQuietly(rethrown: Throwable?) {
    if (this == null) return
    if (rethrown == null) {
        close()
    } else {
        try {
            close()
        } catch (suppressed: Throwable) {
            // Throwable.addSuppressed rejects a throwable suppressing itself, so that case is
            // skipped.
            if (rethrown !== suppressed) {
                rethrown.addSuppressed(suppressed)
            }
        }
    }
}

fun Socket.source(): Source {
    // okio's public Socket.source() builds the same timeout-wrapped stream.
    return this.okioSource()
}

/**
 * Counterpart of source(), delegating to okio's own Socket.sink().
 */
fun Socket.sink(): Sink {
    return this.okioSink()
}

/**
 * Is true only when the error has a cause and a message containing "getsockname failed". A null
 * message gives false.
 */
val AssertionError.isAndroidGetsocknameError: Boolean
    get() = cause != null && (message?.contains("getsockname failed") ?: false)

/**
 * Returns the index of the segment holding byte pos. With directory [3, 5], pos 2 searches for 3
 * and finds index 0. pos 3 searches for 4, misses, and the insertion point gives segment 1.
 */
// SegmentedByteString and its segments/directory are internal to okio and no public API exposes
// them, so the suppression lets this copy (which has no callers) compile against okio's jar.
@Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_RECEIVER_TYPE")
fun okio.SegmentedByteString.segment(pos: Int): Int {
    // The directory holds cumulative segment sizes, so search for (pos + 1).
    val value = pos + 1
    var left = 0
    var right = segments.size - 1
    var index: Int
    while (true) {
        if (left <= right) {
            val middle = (left + right) ushr 1
            val middleValue = directory[middle]
            if (middleValue < value) {
                left = middle + 1
                continue
            }
            if (middleValue > value) {
                right = middle - 1
                continue
            }
            // An exact hit means pos + 1 is the cumulative end of segment middle, so pos is that
            // segment's last byte.
            index = middle
        } else {
            // On a miss, left is the insertion point, encoded as a negative number the way
            // binarySearch does it.
            index = -left - 1
        }
        // inv() of -left - 1 is left, the first segment whose cumulative end exceeds pos. So both
        // a hit and a miss yield a segment index.
        return if (index < 0) index.inv() else index
    }
}

fun logTaskEvent(task: Task, queue: TaskQueue, message: String) {
    // The message is left-justified to 22 characters so task names line up in the log.
    // A TaskQueue's toString() is its name.
    TaskRunner.logger.fine("$queue ${String.format("%-22s", message)}: ${task.name}")
}

/**
 * After an exact match fails, case-insensitive mode compares upper-cased forms and then the
 * lower-cased forms of those. The second test catches characters whose upper-case forms differ
 * while their lower-case forms agree.
 */
fun regionMatchesChar(value: Char, otherValue: Char, ignoreCase: Boolean): Boolean {
    if (value == otherValue) return true
    if (!ignoreCase) return false
    val upperChar = Character.toUpperCase(value)
    val otherUpperChar = Character.toUpperCase(otherValue)
    return upperChar == otherUpperChar || Character.toLowerCase(upperChar) == Character.toLowerCase(otherUpperChar)
}

/**
 * No range is checked up front. Any index outside either array throws
 * ArrayIndexOutOfBoundsException, and a byteCount of 0 returns true.
 */
fun arrayRangeEquals(
    a: ByteArray, aOffset: Int, b: ByteArray, bOffset: Int, byteCount: Int): Boolean {
    for (i in 0 until byteCount) {
        if (a[i + aOffset] != b[i + bOffset]) return false
    }
    return true
}

/** Throws an [ArrayIndexOutOfBoundsException] if the range `[0..size)` doesn't fully contain `[offset..offset+byteCount)`. */
inline fun checkOffsetAndCount(size: Long, offset: Long, byteCount: Long) {
    // OR-ing offset and byteCount gives a negative value if either is negative, which tests both
    // signs at once. Comparing size - offset with byteCount avoids the overflow that offset +
    // byteCount could cause. Example: size 10, offset 4, byteCount 7 gives 6 < 7, which throws.
    if ((offset or byteCount) < 0 || offset > size || size - offset < byteCount) {
        throw ArrayIndexOutOfBoundsException("size=$size offset=$offset byteCount=$byteCount")
    }
}

/**
 * Takes nanoseconds, judging by the divisors. The thresholds move to the next unit once rounding
 * would reach 1000. For example, 999_600 ns skips the µs branch, and (999_600 + 500_000) /
 * 1_000_000 gives "1 ms". The trailing space after "s" keeps every unit two characters wide.
 */
fun formatDuration(duration: Long): String {
    // Rounds to the nearest whole unit.
    val u = when {
        // Negative values subtract half a unit because integer division truncates toward zero, so
        // they round away from zero. For example, -1_500_000 gives -2_000_000 / 1_000_000 = -2 ms.
        duration <= -999_500_000 -> "${(duration - 500_000_000) / 1_000_000_000} s "
        duration <= -999_500 -> "${(duration - 500_000) / 1_000_000} ms"
        duration <= 0 -> "${(duration - 500) / 1_000} \u00b5s"
        duration < 999_500 -> "${(duration + 500) / 1_000} \u00b5s"
        duration < 999_500_000 -> "${(duration + 500_000) / 1_000_000} ms"
        else -> "${(duration + 500_000_000) / 1_000_000_000} s "
    }
    // Right-aligns the result in six characters, so "1 ms" becomes "  1 ms".
    return String.format("%6s", u)
}

fun Int.dpToPx(): Int {
    // Uses the system display density and truncates the result. For example, 10 dp at density 2.75
    // gives 27.5, which becomes 27 px.
    return (this * Resources.getSystem().displayMetrics.density).toInt()
}

/**
 * A Collection goes to the member addAll in one call. Any other Iterable is added item by item.
 * The result is true if at least one add changed the receiver.
 */
fun <T> MutableCollection<in T>.addAll(elements: Iterable<T>): Boolean {
    if (elements is Collection<T>) {
        return this.addAll(elements)
    } else {
        var result = false
        for (item in elements)
            if (add(item)) result = true
        return result
    }
}

/**
 * The order of the branches matters. A transform always wins; a CharSequence or null goes straight
 * to append, and Appendable writes "null" for null. A Char is appended as a single character, and
 * everything else through toString().
 */
fun <T> Appendable.appendElement(element: T, transform: ((T) -> CharSequence)?) {
    when {
        transform != null -> append(transform(element))
        element is CharSequence? -> append(element)
        element is Char -> append(element)
        else -> append(element.toString())
    }
}

fun Char.isWhitespaceOrSpace(): Boolean {
    // Also accepts Unicode space characters such as the no-break space, which
    // Character.isWhitespace rejects.
    return Character.isWhitespace(this) || Character.isSpaceChar(this)
}

/**
 * Reads until read returns -1 and leaves the stream open. The initial capacity is the larger of
 * available() and Kotlin's DEFAULT_BUFFER_SIZE.
 */
fun InputStream.readBytes(): ByteArray {
    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
    var bytesRead: Int
    val out = ByteArrayOutputStream(max(DEFAULT_BUFFER_SIZE, this.available()))

    // A read that returns 0 writes nothing, and the loop simply continues.
    while (read(buffer).also { bytesRead = it } >= 0) {
        out.write(buffer, 0, bytesRead)
    }

    return out.toByteArray()
}

/**
 * A null result fails the requireNonNull check inside the try. That failure, like any other thrown
 * from the callable, is thrown again only after passing through ExceptionHelper.wrapOrThrow.
 */
fun callRequireNonNull(callable: Callable<Scheduler>): Scheduler {
    try {
        val result = callable.call()
        Objects.requireNonNull(result, "Scheduler Callable result can't be null")
        return result
    } catch (e: Throwable) {
        throw ExceptionHelper.wrapOrThrow(e)
    }
}

/**
 * Rethrows VM errors such as OutOfMemoryError, ThreadDeath and LinkageError. For anything else it
 * returns normally, so the caller can go on to handle the error.
 */
fun throwIfFatal(error: Throwable) {
    if (error is VirtualMachineError) {
        throw error
    }
    if (error is ThreadDeath) {
        throw error
    }
    if (error is LinkageError) {
        throw error
    }
}

fun verifyMainThread() {
    // On a thread without a Looper, myLooper() is null, so such threads are rejected too.
    if (Looper.getMainLooper() !== Looper.myLooper()) {
        throw IllegalStateException("Must be called from the main thread.")
    }
}

/** Returns the smallest power of two that is not less than [value]. */
fun roundToPowerOfTwo(value: Int): Int {
    // Example: 5 - 1 = 4 has 29 leading zeros, so 1 shl 3 gives 8. For 8, the value 7 also has 29
    // leading zeros and gives 8. For 1, the value 0 has 32 leading zeros and gives 1.
    return 1 shl (32 - Integer.numberOfLeadingZeros(value - 1))
}

fun Date.dateFormatterISOToString(): String {
    // Each call builds its own SimpleDateFormat, so calls from different threads share no
    // formatter state. 'Z' is quoted, so the time is written in the formatter's default zone and Z
    // is appended as plain text.
    return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).format(this)
}

fun LocalDateTime.dateFormatterISOToString(): String {
    // LocalDateTime carries no zone, so the quoted Z here is literal text only.
    return this.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"))
}

fun Date.dateFormatter4ToString(): String {
    return SimpleDateFormat("dd MMM yyyy", Locale.US).format(this)
}

fun Date.dateFormatter3ToString(): String {
    return SimpleDateFormat("dd MMMM yyyy", Locale.US).format(this)
}

fun Date.dateFormatter20ToString(): String {
    // "a" with Locale.US gives only the AM or PM marker.
    return SimpleDateFormat("a", Locale.US).format(this)
}

fun Date.timeFormatterToString(): String {
    // Month comes first, then day, then a 24-hour time.
    return SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.US).format(this)
}

fun LocalDateTime.timeFormatterToString(): String {
    return this.format(DateTimeFormatter.ofPattern("MM-dd-yyyy HH:mm:ss"))
}

fun Date.dateFormatter15ToString(): String {
    return SimpleDateFormat("yyyy", Locale.US).format(this)
}

fun Date.dateFormatter13ToString(): String {
    return SimpleDateFormat("MMM", Locale.US).format(this)
}

fun Date.dateFormatter2ToString(): String {
    return SimpleDateFormat("dd MMM", Locale.US).format(this)
}

fun Date.dateFormatter12ToString(): String {
    return SimpleDateFormat("MMM yyyy", Locale.US).format(this)
}

fun Date.dateFormatterToString(): String {
    return SimpleDateFormat("dd/MM/yyyy", Locale.US).format(this)
}

fun Date.dateFormatter19ToString(): String {
    // "hh" is the 12-hour clock, so the trailing "a" marker is what tells morning from afternoon.
    return SimpleDateFormat("dd MMMM yyyy, hh:mm a", Locale.US).format(this)
}

fun Date.dateFormatter24ToString(): String {
    return SimpleDateFormat("MMM yy", Locale.US).format(this)
}

fun Date.dateFormatter6ToString(): String {
    return SimpleDateFormat("dd", Locale.US).format(this)
}

fun Date.dateFormatter5ToString(): String {
    // "EEE" gives the abbreviated English weekday name, such as "Mon".
    return SimpleDateFormat("EEE", Locale.US).format(this)
}

fun Date.dateFormatter10ToString(): String {
    // A 12-hour time without a marker. For example, 14:05 is written as "02:05"; formatAmPm
    // supplies the marker.
    return SimpleDateFormat("hh:mm", Locale.US).format(this)
}

fun Date.dateFormatter14ToString(): String {
    // Two-digit hour on the 24-hour clock, "00" to "23".
    return SimpleDateFormat("HH", Locale.US).format(this)
}

fun String.stringToDateFormatter23(): Date {
    // SimpleDateFormat is lenient by default, so out-of-range fields roll over, such as day 32
    // rolling into the next month. Text that doesn't begin with the pattern throws ParseException,
    // while trailing text is ignored.
    return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(this) as Date
}

fun String.stringToDateFormatter25(): Date {
    return SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(this) as Date
}

fun String.stringToDateFormatter(): Date {
    return SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(this) as Date
}

fun String.stringToDateFormatter18(): Date {
    return SimpleDateFormat("dd MMMM yyyy HH:mm:ss", Locale.US).parse(this) as Date
}

fun String.stringToDateFormatter4(): Date {
    return SimpleDateFormat("dd MMM yyyy", Locale.US).parse(this) as Date
}

fun String.stringToDateFormatter21(): Date {
    // A full month name and an AM/PM marker must both be present, because the hours are on the
    // 12-hour clock.
    return SimpleDateFormat("EEE, MMMM dd, yyyy hh:mm a", Locale.US).parse(this) as Date
}

fun String.stringToDateFormatterISO(): Date {
    // The quoted Z is matched as literal text, so the time is read in the default zone, not as
    // UTC.
    return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).parse(this) as Date
}

fun String.stringToTimeFormatter(): Date {
    return SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.US).parse(this) as Date
}

/**
 * Adds n to the outstanding request count in a compare-and-set loop and returns the value from
 * before the add. Long.MAX_VALUE means unbounded and is never changed.
 */
fun AtomicLong.addRequested(n: Long): Long {
    var r: Long
    while (true) {
        r = this.get()
        if (r == Long.MAX_VALUE) {
            return Long.MAX_VALUE
        }
        // Saturate at Long.MAX_VALUE on overflow.
        var u = Long.MAX_VALUE
        // If the addition overflows, the sum turns negative, and the result stays at
        // Long.MAX_VALUE. For example, r = Long.MAX_VALUE - 1 with n = 5 stores Long.MAX_VALUE.
        val sum = r + n
        if (sum >= 0L) {
            u = sum
        }
        // If another thread changed the value since get(), the CAS fails and the loop retries with
        // the fresh value.
        if (this.compareAndSet(r, u)) {
            return r
        }
    }
}

/**
 * Unlike addRequested, this returns the value after the subtraction, and an unbounded
 * Long.MAX_VALUE count is left as it is.
 */
fun AtomicLong.subtractRequested(n: Long): Long {
    var current: Long
    var next: Long
    while (true) {
        current = this.get()
        if (current == Long.MAX_VALUE) {
            return Long.MAX_VALUE
        }
        next = current - n
        // Going below zero is reported through reportError and clamped to 0. For example, current
        // 3 and n 5 give -2, which is reported, and 0 is stored.
        if (next < 0) {
            reportError(IllegalStateException("More produced than requested: $next"))
            next = 0
        }
        if (this.compareAndSet(current, next)) {
            return next
        }
    }
}

fun checkRadix(radix: Int): Int {
    // Accepts exactly Character.MIN_RADIX to MAX_RADIX, that is 2 to 36, and returns the radix
    // unchanged.
    if (radix !in Character.MIN_RADIX..Character.MAX_RADIX) {
        throw IllegalArgumentException("radix $radix was not in valid range ${IntRange(Character.MIN_RADIX, Character.MAX_RADIX)}")
    }
    return radix
}

/**
 * Returns an IPv6 host in compressed lower-case hex, any other host as lower-case ASCII after IDN
 * conversion, and null when the input cannot be parsed or holds forbidden characters.
 */
fun String.toCanonicalHost(): String? {
    val host = this

    // If the input contains a :, it’s an IPv6 address.
    if (":" in host) {
        // If the input is encased in square braces "[...]", drop 'em.
        val inetAddress = (if (host.startsWith("[") && host.endsWith("]")) {
            decodeIpv6(host, 1, host.length - 1)
        } else {
            decodeIpv6(host, 0, host.length)
        }) ?: return null
        // getByAddress gives an Inet4Address for IPv4-mapped input, so the byte array may have 4
        // entries instead of 16.
        val address = inetAddress.address

        // Convert the canonical address bytes back to a string.
        if (address.size == 16) {
            // Find the longest run of at least two zero groups, which is written as "::".
            var longestRunOffset = -1
            var longestRunLength = 0
            var i = 0
            while (i < address.size) {
                val currentRunOffset = i
                // Skips zero groups two bytes at a time. The i < 16 test stops the scan at the end
                // of the address.
                while (i < 16 && address[i].toInt() == 0 && address[i + 1].toInt() == 0) {
                    i += 2
                }
                val currentRunLength = i - currentRunOffset
                // A single zero group is never written as "::". Because the comparison is strict,
                // a tie keeps the first run. For example, 2001:db8:0:0:1:0:0:1 has runs at offsets
                // 4 and 10, and offset 4 wins.
                if (currentRunLength > longestRunLength && currentRunLength >= 4) {
                    longestRunOffset = currentRunOffset
                    longestRunLength = currentRunLength
                }
                // Steps past the non-zero group that ended the run.
                i += 2
            }

            val result = Buffer()
            i = 0
            while (i < address.size) {
                if (i == longestRunOffset) {
                    result.writeByte(':'.code)
                    i += longestRunLength
                    // A run that reaches the end needs a second colon. All zeros print as "::",
                    // while a leading run such as in ::1 gets its second colon from the separator
                    // of the next group.
                    if (i == 16) result.writeByte(':'.code)
                } else {
                    if (i > 0) result.writeByte(':'.code)
                    val group = (address[i].toInt() and 0xff) shl 8 or (address[i + 1].toInt() and 0xff)
                    // okio writes the group in lower-case hex without leading zeros, so 0x0db8
                    // becomes "db8".
                    result.writeHexadecimalUnsignedLong(group.toLong())
                    i += 2
                }
            }
            return result.readUtf8()
        }

        if (address.size == 4) {
            return inetAddress.hostAddress // An IPv4-mapped IPv6 address.
        }

        throw AssertionError("Invalid IPv6 address: '$host'")
    }

    try {
        // IDN.toASCII throws IllegalArgumentException for input it cannot convert, and the catch
        // below turns that into null.
        val result = IDN.toASCII(host).lowercase(Locale.US)
        // An empty conversion result is rejected.
        if (result.isEmpty()) return null

        // Confirm that the IDN ToASCII result doesn't contain any illegal characters.
        for (i in 0 until result.length) {
            val c = result[i]
            // Control characters, non-ASCII characters and forbidden host symbols are rejected.
            if (c <= '\u001f' || c >= '\u007f' || " #%/:?@[\\]".indexOf(c) != -1) {
                return null
            }
        }
        return result
    } catch (e: IllegalArgumentException) {
        return null
    }
}

fun <T : Comparable<*>> compareNullable(a: T?, b: T?): Int {
    // Identical references, including two nulls, compare as 0, and null sorts before any value. If
    // b is not comparable to a, the unchecked cast fails with ClassCastException at compareTo.
    if (a === b) return 0
    if (a == null) return -1
    if (b == null) return 1
    return (a as kotlin.Comparable<Any>).compareTo(b)
}

/**
 * A plain Iterable gives the default, because its size isn't known without iterating it.
 */
fun <T> Iterable<T>.collectionSizeOrDefault(default: Int): Int = if (this is Collection<*>) this.size else default

fun TextView.changeFontAndColor(fullText: String, textToChange: String, font1: Typeface, font2: Typeface, colorCode: String, subTextSize2: Int? = null) {
    // textToChange is located by its length from the end, not by searching, so it must be the tail
    // of fullText. For "Total 100" with tail "100", the first span covers 0 until 5 and the tail
    // spans cover 6 until 9, which leaves the space at 5 in neither.
    val ss = SpannableStringBuilder(fullText)

    // initialize character styling span
    val boldSpan1 = FontSpan("" , font1)
    val boldSpan2 = FontSpan("" , font2)

    // Span to set text color to some RGB value
    val foregroundSpan = ForegroundColorSpan(Color.parseColor(colorCode))

    // first font on the leading text
    ss.setSpan(boldSpan1, 0, fullText.length-textToChange.length -1, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
    // second font and color on the changed text
    ss.setSpan(boldSpan2, fullText.length-textToChange.length, fullText.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
    ss.setSpan(foregroundSpan, fullText.length-textToChange.length, fullText.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
    if (subTextSize2!=null){
        // With dip set to true, the size is read as dp rather than pixels.
        ss.setSpan(AbsoluteSizeSpan(subTextSize2,true),fullText.length-textToChange.length, fullText.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
    }
    setText(ss, TextView.BufferType.SPANNABLE)
}

fun TextView.makeTextLinks(
    context: Context,
    vararg links: Triple<Boolean, Triple<String, String?, Int?>, View.OnClickListener>
) {
    // Each Triple holds a flag, then the link text with two optional values, then the listener.
    // All of them go to StyledClickableSpan except the link text, which is only used for the
    // search.
    val spannableString = SpannableString(this.text)
    var startIndexOfLink = -1
    for (link in links) {
        val linkText = link.second.first
        val clickableSpan = StyledClickableSpan(this, link.second.second, link.second.third, link.first, link.third)
        // Each link is searched after the previous one.
        startIndexOfLink = this.text.toString().indexOf(linkText, startIndexOfLink + 1)
        spannableString.setSpan(clickableSpan, startIndexOfLink, startIndexOfLink + linkText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    // Clickable spans only receive taps when LinkMovementMethod is set.
    movementMethod = LinkMovementMethod.getInstance()
    setText(spannableString, TextView.BufferType.SPANNABLE)
}

fun TextView.readHTMLString(html: String) {
    // Compact mode separates block elements with single newlines. The movement method set next
    // makes the <a> links clickable.
    setText(Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT))
    movementMethod = LinkMovementMethod.getInstance()
}

fun EditText.canEdit(editable: Boolean) {
    // All four flags follow one value, so false blocks typing, focus and the long-press menu
    // together.
    setEnabled(editable)
    setFocusableInTouchMode(editable)
    setLongClickable(editable)
    setFocusable(editable)
}

fun Bitmap.resizeByHeight(targetHeight: Int): Bitmap {
    // The new width is targetHeight divided by the height-to-width ratio, which keeps the aspect
    // ratio. For example, 400x200 (width x height) resized to height 100 gives a ratio of 0.5 and
    // a width of 200. With filter false, no bilinear smoothing is applied.
    return Bitmap.createScaledBitmap(
        this,
        Math.round(targetHeight / (this.height.toFloat() / this.width)),
        targetHeight,
        false
    )
}

fun Bitmap.resizeByWidth(targetWidth: Int): Bitmap {
    // The new height is targetWidth divided by the width-to-height ratio. For example, 400x200
    // resized to width 100 gives a ratio of 2 and a height of 50.
    return Bitmap.createScaledBitmap(
        this,
        targetWidth,
        Math.round(targetWidth / (this.width.toFloat() / this.height)),
        false
    )
}

/** Argument form of [resizeByHeight], as the registration screens call it. */
@JvmName("resizeBitmapByHeight")
fun resizeByHeight(bitmap: Bitmap, targetHeight: Int): Bitmap = bitmap.resizeByHeight(targetHeight)

/**
 * Argument form of resizeByWidth, seen from Java as resizeBitmapByWidth.
 */
@JvmName("resizeBitmapByWidth")
fun resizeByWidth(bitmap: Bitmap, targetWidth: Int): Bitmap = bitmap.resizeByWidth(targetWidth)

fun ImageView.loadImage(url: String, activity: Activity) {
    // Empty strings and anything URLUtil rejects are skipped without touching the view.
    if (url != "" && URLUtil.isValidUrl(url)) {
        try {
            // Sets a 60000 ms HTTP timeout and caches every variant on disk while bypassing the
            // memory cache, so each load is decoded again. The catch covers only errors thrown
            // while building the request, not failures of the load that follows.
            Glide.with(activity).asBitmap()
                .set(HttpGlideUrlLoader.TIMEOUT, 60000)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .into(ImageViewTarget(this))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

fun ImageView.loadImageBase64(base64: String) {
    try {
        // The literal text "null" is skipped as well as the empty string.
        if (base64 != "" && base64 != "null") {
            // A data URI prefix ends with the first comma.
            val bytes = Base64.decode(
                if (base64.contains(",")) base64.split(",")[1] else base64,
                Base64.DEFAULT
            )
            // BitmapFactory returns null for bytes it cannot decode, and setImageBitmap(null) then
            // clears the view. Invalid Base64 throws IllegalArgumentException, which is caught
            // below.
            setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.size))
        }
    } catch (e: IllegalArgumentException) {
        e.printStackTrace()
    }
}

/**
 * Volatile, so a handler installed on one thread is seen by reportError on any other. When it is
 * null, errors go to the thread's uncaught-exception handler.
 */
@Volatile
@JvmField
var errorHandler: Consumer<in Throwable>? = null

/**
 * A null error becomes a NullPointerException. Errors other than the listed bug types are wrapped
 * in UndeliverableException before they are routed.
 */
fun reportError(error: Throwable?) {
    val local = errorHandler
    var e: Throwable
    if (error == null) {
        e = NullPointerException("onError called with null. Null values are generally not allowed in 2.x operators and sources.")
    } else {
        e = error
        // Only exceptions that point to a bug are passed on unwrapped.
        if (!(e is OnErrorNotImplementedException || e is MissingBackpressureException
                    || e is IllegalStateException || e is NullPointerException
                    || e is IllegalArgumentException || e is CompositeException)) {
            e = UndeliverableException(e)
        }
    }

    // The local copy is read once, so a concurrent change to errorHandler can't swap handlers
    // between the null check and the call.
    if (local != null) {
        try {
            local.accept(e)
            return
        } catch (inner: Throwable) {
            inner.printStackTrace()
            val thread = Thread.currentThread()
            thread.uncaughtExceptionHandler.uncaughtException(thread, inner)
        }
    }

    e.printStackTrace()
    val thread = Thread.currentThread()
    // Thread.getUncaughtExceptionHandler falls back to the thread's group when no handler is set,
    // so this call always has a target.
    thread.uncaughtExceptionHandler.uncaughtException(thread, e)
}

/**
 * Parses host[pos, limit) into 16 bytes, or returns null if the text is malformed. b counts bytes
 * written, compress is the byte offset where "::" appeared, and groupOffset is the start of the
 * current group in the text, so an IPv4 tail can rewind to it.
 */
fun decodeIpv6(host: String, pos: Int, limit: Int): InetAddress? {
    val address = ByteArray(16)
    var b = 0
    var compress = -1
    var groupOffset = -1

    var i = pos
    while (i < limit) {
        if (b == address.size) return null // Too many groups.

        // Read a delimiter.
        if (i + 2 <= limit && host.regionMatches(i, "::", 0, 2)) {
            // Compression "::" delimiter, which is anywhere in the input, including its prefix.
            if (compress != -1) return null // Multiple "::" delimiters.
            i += 2
            // b also advances by 2 at "::", so the compression always stands for at least one zero
            // group. Seven groups plus "::" therefore hit the 16-byte limit and return null.
            b += 2
            compress = b
            groupOffset = i
            // A trailing "::" leaves nothing to read, so the loop ends instead of demanding a
            // group.
            if (i == limit) break
        } else if (b != 0) {
            // Group separator ":" delimiter.
            if (host.regionMatches(i, ":", 0, 1)) {
                i++
            } else if (host.regionMatches(i, ".", 0, 1)) {
                // If we see a '.', rewind to the beginning of the previous group and parse as IPv4.
                val addressOffset = b - 2
                var ipv4Pos = groupOffset
                var ipv4B = addressOffset
                var ipv4Valid = false
                ipv4@ while (true) {
                    if (ipv4Pos < limit) {
                        if (ipv4B == address.size) break@ipv4 // Too many groups.

                        // Read a '.' between octets.
                        if (ipv4B != addressOffset) {
                            if (host[ipv4Pos] != '.') break@ipv4
                            ipv4Pos++
                        }

                        // Read one octet of up to three decimal digits.
                        var value = 0
                        var j = ipv4Pos
                        while (j < limit) {
                            val c = host[j]
                            if (c < '0' || c > '9') break
                            // Rejects "01" and "00": after a first '0' the value is still 0 while
                            // j has moved past ipv4Pos. A lone "0" is accepted.
                            if (value == 0 && ipv4Pos != j) break@ipv4 // Leading zeros are not allowed.
                            value = value * 10 + c.code - '0'.code
                            if (value > 255) break@ipv4 // Value out of range.
                            j++
                        }
                        if (j - ipv4Pos == 0) break@ipv4 // No digits.

                        address[ipv4B++] = value.toByte()
                        ipv4Pos = j
                    } else {
                        // Exactly four octets must have been read.
                        ipv4Valid = ipv4B == addressOffset + 4
                        break@ipv4
                    }
                }
                if (!ipv4Valid) return null
                b += 2 // We rewound two bytes and then added four.
                break
            } else {
                return null // Wrong delimiter.
            }
        }

        // Read a group, one to four hex digits.
        var value = 0
        // Records where the group starts, so a '.' found next can rewind here.
        groupOffset = i
        while (i < limit) {
            val hexDigit = host[i].parseHexDigit()
            if (hexDigit == -1) break
            // Five or more digits can push value past 16 bits, but the length check below rejects
            // such groups.
            value = (value shl 4) + hexDigit
            i++
        }
        val groupLength = i - groupOffset
        if (groupLength == 0 || groupLength > 4) return null // Group is the wrong size.

        // We've successfully read a group. Assign its value to our byte array.
        address[b++] = (value ushr 8 and 0xff).toByte()
        address[b++] = (value and 0xff).toByte()
    }

    // All done. Confirm the output byte array size.
    if (b != address.size) {
        if (compress == -1) return null // Too few groups.

        // There was a compression sequence. Shift the necessary bytes.
        val shift = b - compress
        // Example "1::2": b is 6 and compress is 4, so shift is 2. Bytes 4 to 5 move to 14 to 15,
        // and bytes 4 until 14 are zeroed, giving 1 and 2 as the first and last groups.
        System.arraycopy(address, compress, address, address.size - shift, shift)
        address.fill(element = 0, fromIndex = compress, toIndex = compress - b + address.size)
    }

    // getByAddress makes no DNS lookup; it only wraps the bytes.
    return InetAddress.getByAddress(address)
}

fun <T> Array<T>.toMutableList() : MutableList<T> {
    // The ArrayList copies the elements, so changes to the returned list don't write back to the
    // array.
    return ArrayList(Arrays.asList(*this))
}

fun <T> Array<T>.contains(element: T): Boolean {
    return indexOf(element) >= 0
}

/**
 * Returns the first matching index or -1. Non-null elements compare by equals, so equal but
 * distinct objects match.
 */
fun <T> Array<out T>.indexOf(element: T): Int {
    if (element == null) {
        for (index in indices) {
            if (this[index] == null) return index
        }
    } else {
        for (index in indices) {
            if (element == this[index]) return index
        }
    }
    return -1
}

/**
 * An empty array throws NoSuchElementException, while two or more elements throw
 * IllegalArgumentException.
 */
fun CharArray.single(): Char {
    return this.size.let { size ->
        when (size) {
            0 -> throw NoSuchElementException("Array is empty.")
            1 -> this[0]
            else -> throw IllegalArgumentException("Array has more than one element.")
        }
    }
}

// Names the callers use for the date helpers above. Each delegates to its twin. Kotlin calls both
// forms, f(x) and x.f(); Java reaches the plain form as AppUtilsKt.f(x), so the receiver forms get
// another JVM name.
fun formatDateSlash(date: Date): String = date.dateFormatterToString()
@JvmName("formatDateSlashOf")
fun Date.formatDateSlash(): String = dateFormatterToString()

/**
 * Reads "dd/MM/yyyy", the pattern formatDateSlash writes, so the two round-trip at day precision.
 */
fun parseDateSlash(text: String): Date = text.stringToDateFormatter()
@JvmName("parseDateSlashOf")
fun String.parseDateSlash(): Date = stringToDateFormatter()

fun formatIso(date: Date): String = date.dateFormatterISOToString()
@JvmName("formatIsoOf")
fun Date.formatIso(): String = dateFormatterISOToString()

fun formatIsoLocal(dateTime: LocalDateTime): String = dateTime.dateFormatterISOToString()
/**
 * Goes through the argument form, which ends at the same ISO pattern helper.
 */
@JvmName("formatIsoLocalOf")
fun LocalDateTime.formatIsoLocal(): String = formatIsoLocal(this)

fun parseIsoDate(text: String): Date = text.stringToDateFormatterISO()
@JvmName("parseIsoDateOf")
fun String.parseIsoDate(): Date = parseIsoDate(this)

fun formatTimeLocal(dateTime: LocalDateTime): String = dateTime.timeFormatterToString()
@JvmName("formatTimeLocalOf")
fun LocalDateTime.formatTimeLocal(): String = timeFormatterToString()

fun formatTimeMdy(date: Date): String = date.timeFormatterToString()
@JvmName("formatTimeMdyOf")
fun Date.formatTimeMdy(): String = timeFormatterToString()

/**
 * Reads "MM-dd-yyyy HH:mm:ss", the pattern formatTimeMdy writes.
 */
fun parseTimeMdy(text: String): Date = text.stringToTimeFormatter()

/**
 * Reads "yyyy-MM-dd HH:mm:ss" with seconds. No formatter here writes that pattern.
 */
fun parseDateTimeSeconds(text: String): Date = text.stringToDateFormatter23()

fun parseDateDashes(text: String): Date = text.stringToDateFormatter25()

fun parseDateDayMonthAbbrev(text: String): Date = text.stringToDateFormatter4()

/**
 * Expects full month names and a 24-hour time with seconds.
 */
fun parseDateTime(text: String): Date = text.stringToDateFormatter18()

/**
 * Needs the weekday, the full month name and an AM/PM marker, because the hour is on the 12-hour
 * clock.
 */
fun parseDateWeekdayAmPm(text: String): Date = text.stringToDateFormatter21()

fun formatMonthYear(date: Date): String = date.dateFormatter12ToString()

fun formatMonthShortYear(date: Date): String = date.dateFormatter24ToString()
@JvmName("formatMonthShortYearOf")
fun Date.formatMonthShortYear(): String = dateFormatter24ToString()

fun formatDayMonth(date: Date): String = date.dateFormatter2ToString()

/** "dd MMM yyyy", the pattern parseDateDayMonthAbbrev reads back. */
fun formatDateShortYear(date: Date): String = date.dateFormatter4ToString()

fun formatDayOfMonth(date: Date): String = date.dateFormatter6ToString()

fun formatWeekday(date: Date): String = date.dateFormatter5ToString()

fun formatMonthAbbrev(date: Date): String = date.dateFormatter13ToString()

fun formatYear(date: Date): String = date.dateFormatter15ToString()
@JvmName("formatYearOf")
fun Date.formatYear(): String = dateFormatter15ToString()

/**
 * Returns the 24-hour hour alone, unlike formatTime12.
 */
fun formatHour(date: Date): String = date.dateFormatter14ToString()

fun formatTime12(date: Date): String = date.dateFormatter10ToString()

/**
 * Gives the marker that pairs with formatTime12's 12-hour time.
 */
fun formatAmPm(date: Date): String = date.dateFormatter20ToString()

fun formatDateLong(date: Date): String = date.dateFormatter3ToString()

fun formatDateTimeAmPm(date: Date): String = date.dateFormatter19ToString()

/** Receiver form of [logScreenView], as most screens call it. */
@JvmName("logScreenViewOn")
fun FirebaseAnalytics?.logScreenView(screenName: String) = logScreenView(this, screenName)

/** The name the callers use for [readHTMLString], in both call forms. */
fun setHtmlText(textView: TextView, html: String) = textView.readHTMLString(html)
/**
 * Java sees this receiver form as setHtmlTextOn, next to the argument form setHtmlText.
 */
@JvmName("setHtmlTextOn")
fun TextView.setHtmlText(html: String) = readHTMLString(html)
