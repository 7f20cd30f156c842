package com.galvovik.hometeamns.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.view.clubhouse.ClubhouseActivity;
import com.galvovik.hometeamns.view.frontline.FrontLineDetailsActivity;
import com.galvovik.hometeamns.view.frontline.FrontLineMagazineActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.function.BooleanSupplier;

import start.DeviceHost;
import testsupport.BackendStandIn;
import testsupport.Waits;
import testsupport.FreshApp;

/** Jobs 33, 34 and 35: clubhouse information, the FrontLine magazine, the FAQ. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class InfoJobsTest {
    private BackendStandIn backend;
    private DeviceHost host;

    @Before
    public void setUp() throws Exception {
        FreshApp.reset();
        backend = new BackendStandIn();
        host = new DeviceHost();
    }

    @After
    public void tearDown() {
        backend.close();
    }

    /**
     * Polls through Waits with this test's host until the condition holds; any timeout behaviour
     * belongs to Waits.
     */
    private void until(BooleanSupplier condition) throws InterruptedException {
        Waits.until(host, condition);
    }

    /**
     * Reads a TextView by resource id from the current activity. String.valueOf turns a null text
     * into the string "null" instead of throwing.
     */
    private String shown(int id) {
        return String.valueOf(((TextView) host.current().findViewById(id)).getText());
    }

    @Test
    public void clubhouseShowsTheDefaultClubhouseItsDirectoryOfferingsAndContacts() throws Exception {
        host.start(new Intent(RuntimeEnvironment.getApplication(), ClubhouseActivity.class));
        // Waits for both the clubhouse name and one of its offerings, so overview and offerings
        // have loaded before any assertion.
        until(() -> host.find("Bukit Example") != null && host.find("Swimming lessons") != null);
        assertEquals("Family clubhouse with pool, gym and bowling.", shown(R.id.txt_clubhouse_overview_desc));
        assertTrue(host.tap("Directory"));
        assertNotNull(host.find("Bowling Centre"));
        // Call, Email and Directions are checked through host.describe(), which must then hold
        // each launched URI: a tel: number, a mailto: with the at sign percent-encoded, and a
        // google.navigation query.
        assertTrue(host.tap("Call"));
        assertTrue(host.describe().contains("tel:61230001"));
        assertTrue(host.tap("Email"));
        assertTrue(host.describe().contains("mailto:bukit%40example.com"));
        assertTrue(host.tap("Directions"));
        assertTrue(host.describe().contains("google.navigation:q=1.3496,103.7496"));
        assertTrue(host.tap("Swimming lessons"));
        // Tapping an offering opens it in WebViewActivity.
        assertTrue(host.current() instanceof WebViewActivity);
    }

    @Test
    public void switchingTheClubhouseShowsTheChosenClubhousesData() throws Exception {
        host.start(new Intent(RuntimeEnvironment.getApplication(), ClubhouseActivity.class));
        until(() -> host.find("Swimming lessons") != null);
        // The spinner is tapped by its view name and the option by its text.
        assertTrue(host.tap("spinner_clubhouse"));
        assertTrue(host.tap("Sample Bay"));
        assertEquals("Sample Bay", shown(R.id.txt_clubhouse_name));
        assertEquals("Waterfront clubhouse with villas.", shown(R.id.txt_clubhouse_overview_desc));
        assertNotNull(host.find("Kayaking"));
        // The default clubhouse's offering must be gone, so the list is replaced rather than added
        // to; the directory check that follows works the same way with Gym.
        assertNull(host.find("Swimming lessons"));
        assertTrue(host.tap("Directory"));
        assertNotNull(host.find("Villas"));
        assertNull(host.find("Gym"));
    }

    @Test
    public void magazineOpensACategoryAGroupASearchAndAnArticle() throws Exception {
        host.start(new Intent(RuntimeEnvironment.getApplication(), FrontLineMagazineActivity.class));
        // "Latest" marks the magazine's first page as loaded.
        until(() -> host.find("Latest") != null);
        assertTrue(host.tap("Lifestyle"));
        until(() -> host.find("Lifestyle picks") != null);
        // Choosing Lifestyle hides the groups of other categories, such as Feature stories.
        assertNull(host.find("Feature stories"));
        assertTrue(host.tap("Lifestyle picks"));
        until(() -> host.current() instanceof FrontLineDetailsActivity && host.find("Easy weekday recipes") != null);
        // The group's articles must come from the by-group endpoint with a 200; the path is
        // matched literally as a prefix of the console line.
        assertTrue(backend.console().stream().anyMatch(l -> l.startsWith("GET /magazine/get_all_articles_by_group/3/6/1 -> 200")));
        // A new search from the group's page
        host.type("ed_search_magazine", "family");
        assertTrue(host.tap("rlt_search_fm"));
        until(() -> host.find("Ten years of family days") != null);
        // The search results replace the group's articles on the same details screen.
        assertNull(host.find("Easy weekday recipes"));
        assertTrue(host.tap("Ten years of family days"));
        assertTrue(host.current() instanceof WebViewActivity);
        assertEquals("http://127.0.0.1:18080/web/article-2", host.current().getIntent().getStringExtra("url"));
    }

    @Test
    public void aMagazineSearchWithNoMatchShowsAnEmptyList() throws Exception {
        host.start(new Intent(RuntimeEnvironment.getApplication(), FrontLineMagazineActivity.class));
        until(() -> host.find("Latest") != null);
        host.type("ed_search_magazine", "no such article");
        assertTrue(host.tap("rlt_search_fm"));
        // Waits for the search request to succeed, then half a second more so the empty result
        // reaches the list.
        until(() -> backend.console().stream().anyMatch(l -> l.startsWith("POST /magazine/search -> 200")));
        host.waitSeconds(0.5);
        assertTrue(host.current() instanceof FrontLineDetailsActivity);
        RecyclerView list = host.current().findViewById(R.id.recycler_view_fm_details);
        assertEquals(0, list.getAdapter().getItemCount());
        // With no results the pagination row is not shown.
        assertNull(host.find("rlt_fm_pagination"));
    }

    @Test
    public void faqStartedByNameListsTheSeededQuestionsByGroup() throws Exception {
        // The FAQ screen is started by a class name relative to the app package, not by a class
        // literal.
        assertTrue(host.startActivity(".view.faq.FAQActivity"));
        until(() -> host.find("How do I renew my membership?") != null);
        assertNotNull(host.find("When can I check in?"));
        assertTrue(host.tap("Villas"));
        assertNotNull(host.find("When can I check in?"));
        // Tapping the Villas group narrows the list to that group's questions.
        assertNull(host.find("How do I renew my membership?"));
    }
}
