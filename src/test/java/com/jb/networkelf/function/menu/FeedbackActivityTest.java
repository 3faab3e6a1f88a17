/*
 * Robolectric tests of the feedback screen. They cover the category popup, the refusal of empty
 * messages, the errors when no email app or network is available, and the email sent on success.
 * They also cover the expandable tutorials with their statistics event, and the tip banner. Each
 * test starts from a set-up FeedbackActivity, and tests that change the device or stored settings
 * rebuild the page so that it picks up the change. Statistics uploads are checked by reading the
 * StatisticsManager log entries as one string.
 */
package com.jb.networkelf.function.menu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.content.pm.*;
import android.net.*;
import android.view.View;
import android.widget.*;

import com.jb.networkelf.R;
import com.jb.networkelf.function.privacy.PrivacyNavigator;
import com.jb.networkelf.manager.PreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Not final because tests replace it with a new activity after changing device state or stored
     * settings.
     */
    private FeedbackActivity page = Robolectric.setupActivity(FeedbackActivity.class);

    /**
     * Fills in the message box and presses the title bar's extra button, which acts as send.
     */
    private void send(String message) {
        ((EditText) page.findViewById(R.id.container_setting_feedback)).setText(message);
        page.findViewById(R.id.common_title_main_extra_btn).performClick();
    }

    private View tip() {
        return page.findViewById(R.id.activity_menu_feedback_tip_layout);
    }

    private static String uploads() {
        return String.valueOf(ShadowLog.getLogsForTag("StatisticsManager"));
    }

    @Test
    public void categoryPopupOffersThreeKindsAndShowsTheChosenOne() {
        page.findViewById(R.id.setting_feedback_menu).performClick();
        // The popup checked is the latest one the application shadow recorded after the menu
        // click.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        View menu = popup.getContentView();
        assertEquals("Suggestion", ((TextView) menu.findViewById(R.id.setting_feedback_suggestion)).getText());
        assertEquals("Forced install", ((TextView) menu.findViewById(R.id.setting_feedback_forceinstall)).getText());
        menu.findViewById(R.id.setting_feedback_problem).performClick();
        // Picking a category dismisses the popup and puts the choice in the selection label.
        assertFalse(popup.isShowing());
        assertEquals("Problem", ((TextView) page.findViewById(R.id.setting_feedback_menu_select)).getText());
    }

    @Test
    public void emptyOrBlankMessageIsRefusedAndThePageStays() {
        // Text made only of whitespace, including a newline, is refused just like an empty
        // message.
        for (String message : new String[] {"", "  \n "}) {
            // Toasts are reset each round so that the check sees this round's toast and not the
            // previous one.
            ShadowToast.reset();
            send(message);
            assertEquals("Please write your feedback first", ShadowToast.getTextOfLatestToast());
        }
        assertFalse(page.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void sendingWithoutEmailAppOrNetworkShowsItsError() {
        // With activity checking on, an intent that no activity resolves fails to start, as on a
        // device with no email app.
        shadowOf(app).checkActivities(true);
        send("slow");
        assertEquals("No email app found", ShadowToast.getTextOfLatestToast());
        // Removing the active network and rebuilding the page makes the next send hit the
        // no-network error instead.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        page = Robolectric.setupActivity(FeedbackActivity.class);
        send("slow");
        assertEquals(app.getString(R.string.checknet_setting_feedback), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void messageAndCategoryAreEmailedAndThePageCloses() {
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "com.mail";
        mailApp.activityInfo.name = "com.mail.Compose";
        Uri address = Uri.parse("mailto:feedback@example.com");
        // Registering a resolver for this exact SENDTO mailto intent lets the send go through
        // while activity checking is on.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, address), mailApp);
        shadowOf(app).checkActivities(true);
        send("It is slow");
        Intent email = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals(address, email.getData());
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("It is slow"));
        // No category was picked in this test, so the subject carries the default, General.
        assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT).contains("General"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void tutorialsExpandAndCollapseAndOpeningTheVirusOneIsReported() {
        // Privacy consent is stored first because a statistics event is checked at the end.
        PreferencesManager.getInstance(app).putBoolean("key_privacy_agreed", true);
        int[] rows = {R.id.activity_menu_feedback_virus_install_ll, R.id.activity_menu_feedback_virus_install_tip,
                R.id.activity_menu_feedback_tricking_ad_ll, R.id.activity_menu_feedback_tricking_ad_tip};
        // Steps by two through the pairs of header row and tip, tapping each header twice to
        // expand and then collapse its tip.
        for (int i = 0; i < 4; i += 2) {
            page.findViewById(rows[i]).performClick();
            assertEquals(View.VISIBLE, page.findViewById(rows[i + 1]).getVisibility());
            page.findViewById(rows[i]).performClick();
            assertEquals(View.GONE, page.findViewById(rows[i + 1]).getVisibility());
        }
        // Splitting on the event name gives two parts only when the name occurs exactly once. So
        // only one virus_open event is expected across both taps of the virus header and the other
        // tutorial.
        assertEquals(2, uploads().split("c000_virus_open").length);
    }

    @Test
    public void tipCloseHidesItAndSendReportsForcedInstallOnceConsentIsGiven() {
        page.findViewById(R.id.activity_menu_feedback_close).performClick();
        assertEquals(View.GONE, tip().getVisibility());
        // A rebuilt page shows the tip again, so the close button hides it only for the current
        // page.
        page = Robolectric.setupActivity(FeedbackActivity.class);
        assertEquals(View.VISIBLE, tip().getVisibility());
        // The send button in the tip hides it too, but nothing with code 103 is uploaded before
        // consent is given.
        page.findViewById(R.id.activity_menu_feedback_send).performClick();
        assertEquals(View.GONE, tip().getVisibility());
        assertFalse(uploads().contains("upload 103 "));
        // Once agreement is posted, the report appears in the uploads.
        PrivacyNavigator.agree();
        assertTrue(uploads().contains("upload 103 973 "));
        // After send, a rebuilt page keeps the tip hidden, unlike after close.
        page = Robolectric.setupActivity(FeedbackActivity.class);
        assertEquals(View.GONE, tip().getVisibility());
    }
}
