/*
 * Robolectric tests of the About screen, each run on a freshly set-up activity. They cover the
 * shown name and version, the policy and terms links opened as VIEW intents, and the back button
 * finishing the screen. They also check that a gesture of repeated logo taps opens nothing.
 */
package com.jb.networkelf.function.menu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.jb.networkelf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    private final AboutActivity about = Robolectric.setupActivity(AboutActivity.class);

    @Test
    public void showsNameAndVersionOpensPolicyAndTermsAndBackCloses() {
        assertEquals("Network Helper V1.0",
                ((TextView) about.findViewById(R.id.activity_new_about_versions)).getText().toString());
        about.findViewById(R.id.activity_new_about_policy).performClick();
        Intent policy = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("https://example.com/privacy", policy.getDataString());
        about.findViewById(R.id.activity_new_about_termsuse).performClick();
        assertEquals("https://example.com/terms", shadowOf(about).getNextStartedActivity().getDataString());
        about.findViewById(R.id.activity_new_about_back).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void hiddenTestEntryStaysClosedAfterItsTestPeriod() {
        // Five logo taps are the gesture under test. After the looper runs, neither a dialog nor a
        // new activity may appear.
        for (int i = 0; i < 5; i++) {
            about.findViewById(R.id.iv_about_logo).performClick();
        }
        ShadowLooper.idleMainLooper();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(about).getNextStartedActivity());
    }
}
