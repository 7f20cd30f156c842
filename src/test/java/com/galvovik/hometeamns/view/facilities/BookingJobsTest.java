package com.galvovik.hometeamns.view.facilities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.galvovik.hometeamns.view.HomeActivity;
import com.galvovik.hometeamns.view.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.function.BooleanSupplier;

import start.DeviceHost;
import testsupport.BackendStandIn;
import testsupport.FreshApp;

/** Jobs 24 and 25: book a facility, book a villa. */
@RunWith(RobolectricTestRunner.class)
public class BookingJobsTest {
    private static final String TOMORROW = LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    private BackendStandIn backend;
    private final DeviceHost host = new DeviceHost();

    @Before
    public void setUp() throws Exception {
        FreshApp.reset();
        backend = new BackendStandIn();
    }

    @After
    public void tearDown() {
        backend.close();
    }

    private void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            host.waitSeconds(0.1);
        }
        assertTrue(host.describe(), condition.getAsBoolean());
    }

    private void logInAndOpen(Class<?> screen) throws InterruptedException {
        host.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        host.waitSeconds(0.5);
        host.type("ed_mobile_no", "91234567");
        host.type("ed_password", "Passw0rd!");
        host.tap("btn_login");
        until(() -> host.find("btn_skip") != null);
        host.tap("btn_skip");
        until(() -> host.current() instanceof HomeActivity);
        host.start(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    private void bookFacility(String category, String facility, String filteredOut) throws InterruptedException {
        logInAndOpen(FacilitiesActivity.class);
        until(() -> host.find("Gym") != null);
        assertTrue(host.tap(category));
        until(() -> host.find(filteredOut) == null && host.find(facility) != null);
        host.tap(facility);
        until(() -> host.describe().contains("link: Book " + TOMORROW + " 10:00-11:00AM"));
        assertTrue(host.tap("Book " + TOMORROW + " 10:00-11:00AM"));
        until(() -> host.describe().contains("link: See booking status"));
        assertTrue(host.tap("See booking status"));
        until(() -> host.current() instanceof FacilitiesStatusActivity);
    }

    @Test
    public void aFreeFacilityBookingIsDoneAndListedInMyBookings() throws Exception {
        bookFacility("Sports", "Gym", "Bowling Alley");
        until(() -> host.find("Booking confirmed") != null);
        assertNotNull(host.find("Rate your experience"));
        host.start(new Intent(RuntimeEnvironment.getApplication(), MyBookingActivity.class).putExtra("type", "facilities"));
        until(() -> host.find("Gym") != null);
    }

    @Test
    public void aPricedFacilityStaysPendingWhileTheGatewayHasNotPaid() throws Exception {
        bookFacility("Recreation", "Bowling Alley", "Gym");
        until(() -> host.find("Payment pending") != null);
        assertNull(host.find("btn_back_to_facilities"));
        host.waitSeconds(5.5);
        assertTrue(backend.console().stream().filter(l -> l.contains("/payment/check_facility_paymentstatus/")).count() >= 2);
    }
}
