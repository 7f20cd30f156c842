/*
 * Checks the splash screen's root check under Robolectric. With "test-keys" among the build tags
 * the splash finishes at once and starts RootMessageActivity. Without it the splash stays, starts
 * nothing until its delayMillis pass on the main looper, and then starts LoginActivity.
 */
package com.galvovik.hometeamns.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.galvovik.hometeamns.view.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.FreshApp;
import org.robolectric.shadows.ShadowBuild;

import java.time.Duration;

/** Job 1: the splash screen's root check. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Before
    public void setUp() {
        FreshApp.reset();
    }

    @Test
    public void aTestKeysBuildOpensTheRootMessageAndFinishesTheSplash() {
        // Build tags that contain test-keys are the root sign here; release-keys alone is not.
        ShadowBuild.setTags("release-keys,test-keys");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(RootMessageActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withoutRootSignsTheSplashStaysAndThenOpensLogin() {
        ShadowBuild.setTags("release-keys");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertFalse(splash.isFinishing());
        // Nothing has started yet, because the login screen waits for the splash delay.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Robolectric's main looper runs delayed tasks only when it is idled, so advancing by
        // exactly delayMillis releases the pending start of the login screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(splash.delayMillis));
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
