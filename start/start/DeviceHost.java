/*
 * Plays the device and the system around the app under Robolectric. It keeps its own back stack of
 * activity controllers, starting, finishing and handing back results as the system would, and it
 * offers screen reading (find, describe, screenshot) and input (tap, type, slide, back, finger,
 * camera, pick, push, location). Most actions end in settle, which drains the main looper, draws a
 * frame, and then starts any activity the app asked for or pops one that is finishing, so the
 * stack follows the app's own requests. Lookups search whatever the top dialog or the current
 * activity shows, and an open drawer comes first. System events are gathered in a buffer that
 * describe reports once and then clears.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSuggestion;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.AbsSeekBar;
import android.widget.EditText;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Plays the device's part for the app under Robolectric: it starts the activities the app asks
 * for, keeps the back stack, finishes what the app finishes, runs the main looper, and is the
 * screen (what views and dialogs show) and the touch screen (tap, type, back).
 */
public final class DeviceHost {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The last entry is the resumed activity; start pushes each new one, and entries leave through
     * pause, stop and destroy.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Number of toasts already reported, so describe mentions a toast only when a newer one has
     * been shown.
     */
    private int toastsSeen;
    /**
     * System events since the last describe (outside screens, permissions, notifications,
     * fingerprints, disabled taps); describe empties it.
     */
    private final StringBuilder system = new StringBuilder();
    /**
     * Title per page address, fetched over the network the first time the address is shown and
     * reused after that.
     */
    private final Map<String, String> pageTitles = new HashMap<>();
    /**
     * The Wi-Fi suggestion list as last reported, so describe logs the list only when it changes.
     */
    private String wifiSuggestions = "";

    public DeviceHost() {
        // Like most phones, this one has a maps app: the app checks for it before it asks for directions.
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        // A view filter in the default category with the navigation scheme, so a resolve query for
        // a navigation intent finds the component registered below.
        IntentFilter navigation = new IntentFilter(Intent.ACTION_VIEW);
        navigation.addCategory(Intent.CATEGORY_DEFAULT);
        navigation.addDataScheme("google.navigation");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(maps, navigation);
        // Captured before the next line registers PhoneMedia under the same authority, so that
        // PhoneMedia forwards to the provider it replaces.
        PhoneMedia.store = ShadowContentResolver.getProvider(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Robolectric.setupContentProvider(PhoneMedia.class, MediaStore.AUTHORITY);
    }

    /** Starts the manifest's launcher activity. */
    public Activity launch() {
        // Asks the package manager for the app's launcher activities and starts the first one
        // found.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("the manifest has no launcher activity");
        }
        main.setClassName(app, found.get(0).activityInfo.name);
        return start(main);
    }

    /** Starts the activity an intent names, as the system would, and lets the app settle. */
    public Activity start(Intent intent) {
        // Permission requests are answered on the spot and never pushed on the stack; the current
        // activity stays on top.
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            answerPermissions();
            return current();
        }
        // An intent without a component is first resolved inside the app's own package; only when
        // nothing there matches is it treated as another app's screen.
        if (intent.getComponent() == null) {
            ResolveInfo own = app.getPackageManager().resolveActivity(intent.cloneFilter().setPackage(app.getPackageName()), 0);
            if (own == null) {
                // Another app's screen (browser, dialer, mail, maps, settings): reported, not opened.
                Intent shown = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
                // For a chooser the wrapped intent is reported, since that is what the person
                // would pick from.
                system.append("system: another app's screen, not opened here: ").append(shown.toUri(0)).append('\n');
                // Work the app posted before the launch still runs, and the current activity stays
                // on top.
                settle();
                return current();
            }
            intent.setClassName(app, own.activityInfo.name);
        }
        // When clearTop returns true, an existing instance took the intent and nothing is built;
        // when it returns false, the stack has been trimmed or had no match, and a new instance is
        // pushed below.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && clearTop(intent)) {
            return current();
        }
        // CLEAR_TASK destroys the whole stack from the top down; otherwise only the old top pauses
        // and stops and stays on the stack for back.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                stack.remove(stack.size() - 1).pause().stop().destroy();
            }
        } else if (!stack.isEmpty()) {
            top().pause().stop();
        }
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup takes the new activity through create, start and resume until it is visible.
            stack.add(Robolectric.buildActivity(cls, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no activity " + intent.getComponent(), e);
        }
        // settle can start further activities in turn, so current() is read only after it returns.
        settle();
        return current();
    }

    /**
     * Starts an activity of the app by class name (a leading '.' is the app's package), as the
     * device's {@code am start} does; extras are KEY=VALUE strings, KEY:i=N ints, KEY:z=B booleans.
     */
    public boolean startActivity(String command) {
        // Example: ".ui.Main count:i=3 on:z=true name=Ann" starts the package's ".ui.Main" with
        // int "count" 3, boolean "on" true and string "name" "Ann". A word without "=" becomes a
        // string extra with an empty value, and values cannot hold spaces because words are split
        // on whitespace.
        String[] words = command.trim().split("\\s+");
        String name = words[0].startsWith(".") ? app.getPackageName() + words[0] : words[0];
        Intent intent = new Intent().setClassName(app, name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // An empty or unresolvable name returns false before any extra is parsed; a non-numeric
        // ":i" value throws NumberFormatException.
        if (name.isEmpty() || app.getPackageManager().resolveActivity(intent, 0) == null) {
            return false;
        }
        for (int i = 1; i < words.length; i++) {
            String[] extra = words[i].split("=", 2);
            String value = extra.length > 1 ? extra[1] : "";
            if (extra[0].endsWith(":i")) {
                intent.putExtra(extra[0].substring(0, extra[0].length() - 2), Integer.parseInt(value));
            } else if (extra[0].endsWith(":z")) {
                intent.putExtra(extra[0].substring(0, extra[0].length() - 2), Boolean.parseBoolean(value));
            } else {
                intent.putExtra(extra[0], value);
            }
        }
        start(intent);
        return true;
    }

    /** CLEAR_TOP: closes the activities above one of the intent's class; with SINGLE_TOP it gets the intent. */
    private boolean clearTop(Intent intent) {
        // Searches down from the top for an activity of the intent's class. Example: with A, B, C
        // on the stack and an intent for A, index 0 is found; without SINGLE_TOP all three are
        // destroyed and false is returned so that start pushes a new A, whereas with SINGLE_TOP
        // only B and C go and A gets the intent.
        int i = stack.size() - 1;
        while (i >= 0 && !stack.get(i).get().getClass().getName().equals(intent.getComponent().getClassName())) {
            i--;
        }
        if (i < 0) {
            return false;
        }
        boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        boolean wasTop = i == stack.size() - 1;
        while (stack.size() > i + (singleTop ? 1 : 0)) {
            stack.remove(stack.size() - 1).pause().stop().destroy();
        }
        if (!singleTop) {
            return false;
        }
        // An activity that was already on top is still resumed, so it pauses for the new intent;
        // one further down was stopped, so it restarts.
        if (wasTop) {
            top().pause().newIntent(intent).resume();
        } else {
            top().newIntent(intent).restart().resume();
        }
        settle();
        return true;
    }

    /** The device's push service hands a message to the manifest's messaging service; the person taps the notification it shows. */
    public void push(Map<String, String> data) throws Exception {
        // The messaging service is found by its action in the app's own package and is created
        // fresh for each push.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveService(event, 0);
        if (info == null) {
            throw new IllegalStateException("the manifest has no messaging service");
        }
        Class<? extends Service> cls = Class.forName(info.serviceInfo.name).asSubclass(Service.class);
        Service service = Robolectric.buildService(cls, event).create().get();
        NotificationManager notifications = service.getSystemService(NotificationManager.class);
        // Notifications left over from earlier pushes are cleared, so only this message's
        // notifications are tapped below.
        notifications.cancelAll();
        ((FirebaseMessagingService) service).onMessageReceived(new RemoteMessage(data));
        // Lets the service's posted work run, so every notification it shows is listed below.
        settle();
        for (Notification shown : shadowOf(notifications).getAllNotifications()) {
            system.append("system: notification \"").append(shown.extras.getCharSequence(Notification.EXTRA_TITLE))
                    .append("\": ").append(shown.extras.getCharSequence(Notification.EXTRA_TEXT)).append(", tapped\n");
            // Sending the content intent queues the activity it names, and the settle that follows
            // pushes it onto the stack.
            shown.contentIntent.send();
            settle();
        }
    }

    /** Sets the device's GPS and network location. */
    public void location(double latitude, double longitude) {
        LocationManager manager = app.getSystemService(LocationManager.class);
        // Turns location on and enables both providers, then sets a last known fix and simulates
        // an update for each, so apps reading the last location and apps listening for updates
        // both see it, with a 5 m accuracy and the current time.
        shadowOf(manager).setLocationEnabled(true);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(manager).setProviderEnabled(provider, true);
            Location fix = new Location(provider);
            fix.setLatitude(latitude);
            fix.setLongitude(longitude);
            fix.setAccuracy(5);
            fix.setTime(System.currentTimeMillis());
            shadowOf(manager).setLastKnownLocation(provider, fix);
            shadowOf(manager).simulateLocation(fix);
        }
        settle();
    }

    /** The system's permission dialog: the person holding the device allows what the app asks. */
    private void answerPermissions() {
        Activity activity = current();
        // The most recent request; with none pending, nothing is answered.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            return;
        }
        // A new int array holds zeros, which is PackageManager.PERMISSION_GRANTED, so every
        // requested permission is reported as granted; granting on the application makes later
        // permission checks pass too.
        int[] results = new int[request.requestedPermissions.length];
        shadowOf(app).grantPermissions(request.requestedPermissions);
        system.append("system: allowed ").append(String.join(", ", request.requestedPermissions)).append('\n');
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        settle();
    }

    public Activity current() {
        // Null when the stack is empty; the lookups and describe check for that.
        return stack.isEmpty() ? null : top().get();
    }

    private ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    /** Runs what is due on the main looper, then starts and finishes what the app asked for. */
    public void settle() {
        // At most 50 rounds. Each round drains the looper and draws a frame, then either hands a
        // requested start to start(), which settles again itself and so ends this loop, or pops
        // one finishing activity and goes round again; an app that finishes two activities in a
        // row takes two rounds.
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            render();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                start(next);
                return;
            }
            if (stack.isEmpty() || !top().get().isFinishing()) {
                return;
            }
            Activity done = stack.remove(stack.size() - 1).pause().stop().destroy().get();
            if (!stack.isEmpty()) {
                // The activity beneath restarts before it receives the result.
                top().restart().resume();
                // The caller that started it for a result gets that result, as the system hands it back.
                ShadowActivity.IntentForResult asked = shadowOf(current()).getNextStartedActivityForResult();
                // The uncovered activity gets a result only if it had started one for a result; it
                // then receives the finished activity's result code and intent.
                if (asked != null) {
                    shadowOf(current()).receiveResult(asked.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                }
            }
        }
    }

    /** Draws a frame of the screen, as the display does: views that animate while drawn move on. */
    private void render() {
        Activity activity = current();
        if (activity != null && activity.getWindow() != null) {
            View decor = activity.getWindow().getDecorView();
            Picture frame = new Picture();
            // The frame is recorded into a picture that is thrown away; only the draw call
            // matters. Sizes are kept at least 1 so that a view not yet laid out can still be
            // recorded.
            decor.draw(frame.beginRecording(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight())));
            frame.endRecording();
        }
    }

    /** Lets time pass: network replies arrive and timers run. */
    public void waitSeconds(double seconds) throws InterruptedException {
        // Steps are the seconds times ten, rounded, and at least one: 0.5 gives five steps, 0.01
        // gives one. Each step sleeps 100 ms of real time for network threads, moves the looper
        // clock on 100 ms and settles.
        long steps = Math.max(1, Math.round(seconds * 10));
        for (long i = 0; i < steps; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            settle();
        }
    }

    /**
     * The topmost dialog still showing over the resumed activity: a later dialog that closed
     * uncovers the one under it; a dialog of an activity further down the stack is hidden with it.
     */
    private Dialog topDialog() {
        // Walks the shown dialogs from the newest back, so when a later dialog closes, the one
        // under it is found.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            // The owner is the dialog's owner activity, or else its context unwrapped through
            // wrappers until an Activity appears.
            android.content.Context owner = dialog.getOwnerActivity() != null ? dialog.getOwnerActivity() : dialog.getContext();
            while (!(owner instanceof Activity) && owner instanceof android.content.ContextWrapper) {
                owner = ((android.content.ContextWrapper) owner).getBaseContext();
            }
            // A dialog whose context leads to no activity counts as over whatever activity is
            // current; one owned by an activity further down is skipped.
            if (dialog.isShowing() && (!(owner instanceof Activity) || owner == current())) {
                return dialog;
            }
        }
        return null;
    }

    /** The showing dialog's views, else the activity's. */
    private View screen() {
        Dialog dialog = topDialog();
        if (dialog != null) {
            // While a dialog is showing, lookups search only its views, never the activity's views
            // under it.
            return dialog.getWindow().getDecorView();
        }
        Activity activity = current();
        return activity == null ? null : activity.getWindow().getDecorView();
    }

    /** Finds a shown view by id name, else by its visible text. */
    public View find(String target) {
        View root = screen();
        if (root == null) {
            return null;
        }
        // Search order: an open drawer's texts, then shown views by id name, then shown texts,
        // then texts scrolled into view in lists.
        View drawer = openDrawer(root);
        // Inside a drawer only text is matched; an id name given there falls through to the screen
        // search below.
        View inDrawer = drawer == null ? null : findText(drawer, target) != null ? findText(drawer, target) : scrollTo(drawer, target);
        if (inDrawer != null) {
            return inDrawer;  // an open drawer covers the screen's own views
        }
        // A target with no id resource of that name yields 0 and goes straight to the text search;
        // "btn_update_schedule" resolves as an id, "Bay Villa B" as a text.
        int id = app.getResources().getIdentifier(target, "id", app.getPackageName());
        View byId = id == 0 ? null : root.findViewById(id);
        // A view found by id but not shown is passed over, and its text may still match below.
        if (byId != null && byId.isShown()) {
            return byId;
        }
        View byText = findText(root, target);
        return byText != null ? byText : scrollTo(root, target);
    }

    /**
     * Returns the first open child of a DrawerLayout that has a gravity set; a child with no
     * gravity is the content, not a drawer. Nested groups are searched depth-first.
     */
    private static View openDrawer(View view) {
        if (view instanceof DrawerLayout) {
            for (int i = 0; i < ((DrawerLayout) view).getChildCount(); i++) {
                View child = ((DrawerLayout) view).getChildAt(i);
                if (((DrawerLayout.LayoutParams) child.getLayoutParams()).gravity != Gravity.NO_GRAVITY && ((DrawerLayout) view).isDrawerOpen(child)) {
                    return child;
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = openDrawer(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The Nth (from 1) shown view with the id name or the text, in screen order, a list's rows scrolled to in turn. */
    private View findNth(String target, int n) {
        // Collects up to n matches in depth-first screen order; "Guest #2" returns the second
        // shown view whose id name or text is "Guest".
        List<View> found = new ArrayList<>();
        View root = screen();
        if (root != null) {
            collect(root, target, app.getResources().getIdentifier(target, "id", app.getPackageName()), n, found);
        }
        return found.size() < n ? null : found.get(n - 1);
    }

    private static void collect(View view, String target, int id, int n, List<View> found) {
        // Stops as soon as n views are found, and skips views that are not shown along with
        // everything under them.
        if (found.size() >= n || !view.isShown()) {
            return;
        }
        // A view counts once even when both its id and its text match; text is trimmed and
        // compared ignoring case.
        if ((id != 0 && view.getId() == id) || (view instanceof TextView && target.equalsIgnoreCase(String.valueOf(((TextView) view).getText()).trim()))) {
            found.add(view);
        }
        // In a RecyclerView each adapter position is scrolled to and the looper idled so that the
        // row is bound, so rows off screen are searched too; a position with no laid-out holder is
        // skipped. The list stays scrolled where the search ended.
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getAdapter().getItemCount() && found.size() < n; i++) {
                list.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
                if (row != null) {
                    collect(row.itemView, target, id, n, found);
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), target, id, n, found);
            }
        }
    }

    /** Scrolls the lists on screen, as a finger would, until a row shows the text. */
    private View scrollTo(View view, String text) {
        // Scrolls each shown RecyclerView position by position, idling so rows bind, and returns
        // the first row view whose text matches; the list is left at that row, so a following tap
        // reaches a bound view.
        if (view instanceof RecyclerView && view.isShown() && ((RecyclerView) view).getAdapter() != null) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                View found = findText(list, text);
                if (found != null) {
                    return found;
                }
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = scrollTo(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search for a shown TextView whose trimmed text equals the target, ignoring case;
     * a view that is not shown stops the search of its subtree.
     */
    private static View findText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) view).getText()).trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The web engine's part: the links (text to address) of the page a shown WebView holds. */
    private static final Pattern LINK = Pattern.compile("<a [^>]*href=['\"]([^'\"]*)['\"][^>]*>([^<]*)</a>");

    /**
     * Fetches the page again from its last loaded address and maps each trimmed link text to its
     * address. Order follows the page, and a repeated text keeps its last address.
     */
    private static Map<String, String> links(WebView web) {
        Map<String, String> found = new java.util.LinkedHashMap<>();
        String url = shadowOf(web).getLastLoadedUrl();
        // Pages not loaded over http(s), such as data or local pages, give no links.
        if (url == null || !url.startsWith("http")) {
            return found;
        }
        try (InputStream in = new URL(url).openStream()) {
            Matcher m = LINK.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            while (m.find()) {
                // A relative href is resolved against the page's address and "&amp;" is turned
                // back into "&"; anchors whose text contains nested tags are not matched by the
                // pattern.
                found.put(m.group(2).trim(), new URL(new URL(url), m.group(1).replace("&amp;", "&")).toString());
            }
        } catch (IOException e) {
            // A failed fetch becomes one entry with an empty address, which describe lists and
            // tapLink refuses because of the empty address.
            found.put("(page not loaded: " + e.getMessage() + ")", "");
        }
        return found;
    }

    /**
     * The first shown WebView in depth-first order, or null.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView && view.isShown()) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether a drop-down row shows the text (rows of data items show a label, not the item's own text). */
    private static boolean showsText(View row, String text) {
        if (row instanceof TextView) {
            return text.equalsIgnoreCase(String.valueOf(((TextView) row).getText()).trim());
        }
        for (int i = 0; row instanceof ViewGroup && i < ((ViewGroup) row).getChildCount(); i++) {
            if (showsText(((ViewGroup) row).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Picks an entry of a shown drop-down list (Spinner) by its text, as a finger on its menu would. */
    private boolean choose(View view, String text) {
        // The first shown Spinner holding the entry wins. An entry matches by its item's string
        // form or by the text of the row its adapter draws.
        if (view instanceof android.widget.Spinner && view.isShown()) {
            android.widget.Spinner spinner = (android.widget.Spinner) view;
            // getView is called without a recycled view, so a fresh row is built for each
            // comparison.
            for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
                if (text.equalsIgnoreCase(String.valueOf(spinner.getAdapter().getItem(i)))
                        || showsText(spinner.getAdapter().getView(i, null, spinner), text)) {
                    spinner.setSelection(i);
                    settle();
                    return true;
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (choose(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Address whose page-finished callbacks were last fired, so that tapLink does not report the
     * same page as finished twice.
     */
    private String finishedPage;

    /** Follows a link of the shown web page as a finger would: the page's client decides first. */
    private boolean tapLink(String text) {
        WebView web = screen() == null ? null : webView(screen());
        String url = web == null ? null : links(web).get(text);
        if (url == null || url.isEmpty()) {
            return false;
        }
        android.net.Uri uri = android.net.Uri.parse(url);
        // Built as a main-frame GET with a user gesture and no headers, the form of request a page
        // link click hands to shouldOverrideUrlLoading.
        WebResourceRequest request = new WebResourceRequest() {
            public android.net.Uri getUrl() { return uri; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        };
        // The page on show is first reported as finished if it has not been yet, so a client that
        // tracks page state sees it loaded before the link.
        if (!shadowOf(web).getLastLoadedUrl().equals(finishedPage)) {
            shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        }
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
        // The client decides first; the web view loads the address only when there is no client or
        // it does not take over.
        if (client == null || !client.shouldOverrideUrlLoading(web, request)) {
            web.loadUrl(url);
        }
        // The page the link opened finishes loading, as a device's web view reports.
        finishedPage = shadowOf(web).getLastLoadedUrl();
        // Reports the address now shown as finished, which is the linked page or, if the client
        // took over, the page that stayed; the settle after it pushes any activity the client
        // started.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        settle();
        return true;
    }

    /**
     * "Guest #2" gives "Guest" and 2; the space before "#" is required, so "Room#2" is taken as
     * plain text.
     */
    private static final Pattern NTH = Pattern.compile("(.*\\S)\\s+#(\\d+)");

    /** Taps a view by id name or text; "TARGET #N" taps the Nth such view on screen, as a finger on the Nth row would. */
    public boolean tap(String target) {
        Matcher nth = NTH.matcher(target.trim());
        // A "#N" suffix picks the Nth match; otherwise find picks the first match by its own
        // order.
        View view = nth.matches() ? findNth(nth.group(1), Integer.parseInt(nth.group(2))) : find(target);
        // With no view found, the tap tries a web page link, then a drop-down entry, then a
        // clickable span in shown text, and stops at the first that works.
        if (view == null && (tapLink(target) || choose(screen(), target) || tapSpan(screen(), target))) {
            return true;
        }
        // Climbs to the nearest clickable ancestor, such as the card around a label, but stops at
        // a direct child of a list so that the list handles the row.
        while (view != null && !view.isClickable() && !(view.getParent() instanceof AbsListView) && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        if (view == null) {
            return false;
        }
        // A disabled target still counts as tapped (true is returned); the only trace is the line
        // in the system log.
        if (!view.isEnabled()) {
            // A finger on a disabled view (the one that takes the tap): nothing happens.
            system.append("disabled, nothing happens: ").append(target).append('\n');
            return true;
        }
        if (!view.isClickable() && view.getParent() instanceof AbsListView) {
            // A row of a list (a spinner's choices): the list takes the tap.
            AbsListView list = (AbsListView) view.getParent();
            // Clicks the row through the list with its position and item id, as a touch on that
            // row would.
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
            settle();
            return true;
        }
        // Gathers the text's clickable spans; a text without spans gets an empty array.
        ClickableSpan[] links = view instanceof TextView && ((TextView) view).getText() instanceof Spanned
                ? ((Spanned) ((TextView) view).getText()).getSpans(0, ((TextView) view).getText().length(), ClickableSpan.class)
                : new ClickableSpan[0];
        // A text with link spans and no click listener of its own runs its first span; anything
        // else gets a normal click.
        if (links.length > 0 && !view.hasOnClickListeners()) {
            links[0].onClick(view); // a finger on the text's link
        } else {
            view.performClick();
        }
        settle();
        return true;
    }

    /** A finger on the words of a link inside a shown text (a clickable span) runs that link. */
    private boolean tapSpan(View view, String words) {
        if (view == null || !view.isShown()) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
            Spanned text = (Spanned) ((TextView) view).getText();
            for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
                // The span's start and end give exactly the words it covers.
                if (words.equalsIgnoreCase(text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString().trim())) {
                    link.onClick(view);
                    settle();
                    return true;
                }
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (tapSpan(((ViewGroup) view).getChildAt(i), words)) {
                return true;
            }
        }
        return false;
    }

    /** Drags a slider's thumb to the slider's far end, as a finger would. */
    public boolean slide(String target) {
        View view = find(target);
        if (view instanceof androidx.viewpager2.widget.ViewPager2 && view.isShown()) {
            // A swipe to the left: the pager shows its next page.
            androidx.viewpager2.widget.ViewPager2 pager = (androidx.viewpager2.widget.ViewPager2) view;
            // Moves the pager on by one item, as a left swipe would.
            pager.setCurrentItem(pager.getCurrentItem() + 1);
            settle();
            return true;
        }
        // Anything that is not a seek bar with a thumb cannot be slid, so false is returned.
        if (!(view instanceof AbsSeekBar) || ((AbsSeekBar) view).getThumb() == null) {
            return false;
        }
        AbsSeekBar bar = (AbsSeekBar) view;
        // The drag starts at the thumb's center and makes ten moves 20 ms apart to x + (width −
        // x)·step/10, then lifts at the far end at 220 ms. Example: a thumb at 20 on a 220-wide
        // bar moves to 40, 60, and so on up to 220.
        float x = bar.getThumb().getBounds().exactCenterX(), y = bar.getThumb().getBounds().exactCenterY();
        long start = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            float to = x + (bar.getWidth() - x) * step / 10f;
            bar.dispatchTouchEvent(MotionEvent.obtain(start, start + 20 * step, MotionEvent.ACTION_MOVE, to, y, 0));
        }
        bar.dispatchTouchEvent(MotionEvent.obtain(start, start + 220, MotionEvent.ACTION_UP, bar.getWidth(), y, 0));
        settle();
        return true;
    }

    /**
     * The target may be a container; the first edit field inside it, depth-first, receives the
     * text. Returns false when nothing matches.
     */
    public boolean type(String target, String text) {
        View view = find(target);
        EditText field = view == null ? null : firstEdit(view);
        if (field == null) {
            return false;
        }
        // Focus is taken before the text is set, as a finger would place it, so focus listeners
        // run before text watchers.
        field.requestFocus();
        field.setText(text);
        settle();
        return true;
    }

    private static EditText firstEdit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = firstEdit(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The picker the app opened (gallery, documents) answers with the given file, as a person choosing it would. */
    public boolean pick(String file) {
        Activity activity = current();
        // The app's pending request for a result is taken; with none pending, or a path that is
        // not a file, false is returned.
        ShadowActivity.IntentForResult asked = activity == null ? null : shadowOf(activity).getNextStartedActivityForResult();
        File chosen = new File(file).getAbsoluteFile();
        if (asked == null || !chosen.isFile()) {
            return false;
        }
        // As on a device, the picker hands over a content address of the documents provider.
        Uri uri = Uri.parse("content://" + PickedFiles.AUTHORITY + "/" + Uri.encode(chosen.getName()));
        // The provider is registered again on each pick; files are keyed by their decoded name, so
        // a second file with the same name replaces the first.
        org.robolectric.Robolectric.setupContentProvider(PickedFiles.class, PickedFiles.AUTHORITY);
        PickedFiles.files.put(uri.getLastPathSegment(), chosen);
        // Lets the app's content resolver open the URI and read the file's bytes.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new java.io.FileInputStream(chosen);
            } catch (IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        });
        // Answers the request with RESULT_OK and the URI as the result's data, as a picker does.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(uri));
        settle();
        return true;
    }

    /** The device's documents provider: the name and size of each picked file. */
    public static class PickedFiles extends android.content.ContentProvider {
        /**
         * Static, so the instance the framework creates reaches the map that pick fills.
         */
        static final String AUTHORITY = "host.documents";
        static final Map<String, File> files = new java.util.HashMap<>();
        @Override public boolean onCreate() { return true; }
        /**
         * Answers one row for the file the URI's last segment names; the projection defaults to
         * display name and size, and any other requested column is null.
         */
        @Override public android.database.Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            File file = files.get(uri.getLastPathSegment());
            String[] columns = p != null ? p : new String[] {
                    android.provider.OpenableColumns.DISPLAY_NAME, android.provider.OpenableColumns.SIZE};
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(columns);
            android.database.MatrixCursor.RowBuilder row = cursor.newRow();
            for (String column : columns) {
                row.add(android.provider.OpenableColumns.SIZE.equals(column) ? (Object) file.length()
                        : android.provider.OpenableColumns.DISPLAY_NAME.equals(column) ? file.getName() : null);
            }
            return cursor;
        }
        /**
         * The type comes from the URI's extension, for example ".png" gives "image/png"; an
         * unknown extension gives null.
         */
        @Override public String getType(Uri uri) { return android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                android.webkit.MimeTypeMap.getFileExtensionFromUrl(uri.toString())); }
        /**
         * The picked files are read only: insert, delete and update change nothing.
         */
        @Override public Uri insert(Uri uri, android.content.ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    public void back() {
        // A showing dialog takes the back press before the activity does; the settle after it pops
        // an activity that finished as a result.
        Dialog dialog = topDialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else if (current() != null) {
            current().onBackPressed();
        }
        settle();
    }

    /** A finger on the sensor while a biometric prompt waits: one that matches, or one that does not. */
    public boolean finger(boolean matches) {
        // Returns false when no biometric prompt is waiting; a finger that does not match fails
        // the session once and is logged.
        if (ShadowBiometricPrompt.getCurrentPrompt() == null) {
            return false;
        }
        if (matches) {
            ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        } else {
            ShadowBiometricPrompt.failCurrentSessionOnce();
            system.append("system: fingerprint not recognised\n");
        }
        settle();
        return true;
    }

    /**
     * The phone's media store: Robolectric's, which refuses a row whose type the device's MIME
     * table doesn't know (a photo's "image/jpg"). As the media store of Android 11 and up does,
     * such a row takes the type of its name's extension.
     */
    public static class PhoneMedia extends android.content.ContentProvider {
        /**
         * Robolectric's own provider, captured by the DeviceHost constructor; static so the
         * instance the framework creates can forward to it.
         */
        static android.content.ContentProvider store;
        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return store.query(uri, p, s, a, o); }
        @Override public String getType(Uri uri) { return store.getType(uri); }
        @Override public Uri insert(Uri uri, android.content.ContentValues v) {
            android.webkit.MimeTypeMap types = android.webkit.MimeTypeMap.getSingleton();
            String type = v.getAsString(MediaStore.MediaColumns.MIME_TYPE);
            String named = types.getMimeTypeFromExtension(
                    android.webkit.MimeTypeMap.getFileExtensionFromUrl(v.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)));
            // The type is replaced only when the given type is unknown and the name's extension
            // has a known one: "image/jpg" on "photo.jpg" becomes the extension's JPEG type. A
            // copy is changed, so the caller's values stay as they were.
            if (type != null && named != null && !types.hasMimeType(type)) {
                v = new android.content.ContentValues(v);
                v.put(MediaStore.MediaColumns.MIME_TYPE, named);
            }
            return store.insert(uri, v);
        }
        @Override public int delete(Uri uri, String s, String[] a) { return store.delete(uri, s, a); }
        @Override public int update(Uri uri, android.content.ContentValues v, String s, String[] a) { return store.update(uri, v, s, a); }
        @Override public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return store.openFile(uri, mode);
        }
    }

    /**
     * Points the device's camera at a picture file. While the app waits on a photo request, the
     * camera app takes it: the photo goes to the request's output and the app gets RESULT_OK.
     * Otherwise the app's camera screen sees it as its next frame.
     */
    public void camera(String file) throws IOException, InterruptedException {
        Activity activity = current();
        // Peeked rather than taken, so a pending request of another kind, such as a picker's, is
        // left for pick.
        ShadowActivity.IntentForResult asked = activity == null ? null : shadowOf(activity).peekNextStartedActivityForResult();
        if (asked != null && MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.intent.getAction())) {
            shadowOf(activity).getNextStartedActivityForResult();
            Uri output = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
            // A capture request without an output address gets the decoded bitmap in the result's
            // "data" extra.
            if (output == null) {
                // Without an output address the camera app hands the photo back in the result's "data".
                shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("data", BitmapFactory.decodeFile(file)));
                settle();
                return;
            }
            // With an output address the photo is written there as JPEG at quality 90, through the
            // content resolver, and the result carries no intent.
            try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
                BitmapFactory.decodeFile(file).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, null);
            settle();
            return;
        }
        // Without a pending capture request the picture goes to the camera provider, and half a
        // second passes in 100 ms steps so the app can act on the frame.
        androidx.camera.lifecycle.ProcessCameraProvider.pointAt(new java.io.File(file));
        waitSeconds(0.5);
    }

    /** Draws the activity, and any dialog over it, into a PNG file. */
    public void screenshot(String file) throws IOException {
        // The activity is drawn on a white background at its laid-out size, with at least 1 pixel
        // on each side.
        View decor = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        Dialog dialog = topDialog();
        if (dialog != null) {
            View dialogView = dialog.getWindow().getDecorView();
            // A half-transparent black layer covers the activity before any dialog is drawn over
            // it.
            canvas.drawColor(0x80000000);
            // Centers the dialog: a 1080-wide screen and an 800-wide dialog give a left offset of
            // 140.
            canvas.translate((decor.getWidth() - dialogView.getWidth()) / 2f, (decor.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The resumed activity, the texts its views (or an open dialog) show, and any new toast. */
    public String describe() {
        // Output order: activity name, its texts (including any under a dialog), the dialog's
        // texts, a biometric prompt, web pages, system lines since the last call, a Wi-Fi
        // suggestion change, then the newest toast.
        StringBuilder out = new StringBuilder();
        Activity activity = current();
        out.append("activity: ").append(activity == null ? "(none)" : activity.getClass().getSimpleName()).append('\n');
        if (activity != null) {
            texts(activity.getWindow().getDecorView(), out, "  ");
        }
        Dialog dialog = topDialog();
        if (dialog != null) {
            out.append("dialog:\n");
            texts(dialog.getWindow().getDecorView(), out, "  ");
        }
        android.hardware.biometrics.BiometricPrompt prompt = ShadowBiometricPrompt.getCurrentPrompt();
        if (prompt != null) {
            out.append("biometric prompt (finger | finger wrong):\n");
            for (CharSequence line : new CharSequence[] {prompt.getTitle(), prompt.getSubtitle(), prompt.getDescription(), prompt.getNegativeButtonText()}) {
                if (line != null) {
                    out.append("  ").append(line).append('\n');
                }
            }
        }
        if (activity != null) {
            webPages(activity.getWindow().getDecorView(), out);
        }
        // The suggested networks' SSIDs joined with commas, compared with the last report so that
        // only a change is logged.
        String suggestions = app.getSystemService(WifiManager.class).getNetworkSuggestions().stream()
                .map(WifiNetworkSuggestion::getSsid).collect(Collectors.joining(", "));
        if (!suggestions.equals(wifiSuggestions)) {
            wifiSuggestions = suggestions;
            system.append("system: Wi-Fi network suggestions: ").append(suggestions.isEmpty() ? "(none)" : suggestions).append('\n');
        }
        out.append(system);
        system.setLength(0);
        // If several toasts appeared since the last call, only the latest one's text is reported.
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return out.toString();
    }

    /** A web view shows the page it loaded: its address and the title the page gives. */
    private void webPages(View view, StringBuilder out) {
        if (view instanceof WebView && view.isShown()) {
            String url = shadowOf((WebView) view).getLastLoadedUrl();
            if (url != null) {
                // The title is fetched once per address; a failed fetch's message is cached the
                // same way.
                out.append("  web: ").append(url).append(" \"").append(pageTitles.computeIfAbsent(url, DeviceHost::pageTitle)).append("\"\n");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                webPages(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static String pageTitle(String url) {
        try (InputStream in = new URL(url).openStream()) {
            // Takes the first title element, across line breaks, and trims it; a page without one
            // gives an empty title.
            Matcher title = Pattern.compile("<title>(.*?)</title>", Pattern.DOTALL).matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            return title.find() ? title.group(1).trim() : "";
        } catch (IOException e) {
            return "page not loaded: " + e;
        }
    }

    private void texts(View view, StringBuilder out, String indent) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = String.valueOf(text.getText());
            boolean edit = view instanceof EditText;
            // Empty texts are skipped, but edit fields are always listed, showing their hint while
            // empty.
            if (!shown.isEmpty() || edit) {
                out.append(indent);
                // Views with a positive id get their resource name in brackets; an id without a
                // name throws, the exception is caught and no name is added.
                if (view.getId() != View.NO_ID && view.getId() > 0) {
                    try {
                        out.append('[').append(app.getResources().getResourceEntryName(view.getId())).append("] ");
                    } catch (RuntimeException ignored) {
                        // an id without a name
                    }
                }
                if (edit) {
                    out.append("(edit) ").append(shown.isEmpty() ? "hint: " + text.getHint() : shown);
                } else {
                    out.append(shown);
                    // Check boxes, switches and other compound buttons add their on or off state
                    // after the text.
                    if (view instanceof android.widget.CompoundButton) {
                        out.append(((android.widget.CompoundButton) view).isChecked() ? " (on)" : " (off)");
                    }
                }
                out.append('\n');
            }
        }
        // Each describe fetches the web view's page again to list its link texts.
        if (view instanceof WebView) {
            out.append(indent).append("web page ").append(shadowOf((WebView) view).getLastLoadedUrl()).append('\n');
            for (String link : links((WebView) view).keySet()) {
                out.append(indent).append("  link: ").append(link).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out, indent);
            }
        }
    }
}
