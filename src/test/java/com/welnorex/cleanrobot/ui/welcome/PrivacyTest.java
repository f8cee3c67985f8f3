/*
 * Covers the consent dialog shown on reaching the login screen: its two links, its accept button
 * and its refuse button. tapLink finds a ClickableSpan by the text it covers and calls its
 * onClick. The refuse test installs a SecurityManager that turns the app's exit into an exception,
 * so the test process survives and the exit status can be checked.
 */
package com.welnorex.cleanrobot.ui.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.welnorex.cleanrobot.AppDriver;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.ui.login.ActivityPrivacyPolicy;
import com.welnorex.cleanrobot.ui.login.ActivityProtocol;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;

/** The privacy consent on the first login screen, with the agreement and privacy pages it links to. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {
    @Rule
    public final AppDriver app = new AppDriver();

    /** Taps the link of the dialog's text that reads as the given string. */
    private static void tapLink(TextView links, String label) {
        Spanned text = (Spanned) links.getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            // The whole covered text must equal the label, so a partial match never counts.
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(label)) {
                span.onClick(links);
                return;
            }
        }
        // Reached only when no span covers exactly that text.
        fail("no link " + label);
    }

    @Test
    public void theConsentLinksToBothPagesAndAgreeingIsRemembered() {
        ActivityWelcome welcome = app.toLogin();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        TextView links = consent.findViewById(R.id.tv_service_protocol);

        tapLink(links, welcome.getString(R.string.sure_protocol_1));
        ActivityProtocol protocol = app.follow(ActivityProtocol.class, 5000);
        // The agreement page must show some text.
        assertTrue(((TextView) protocol.findViewById(R.id.tv_protocol)).getText().length() > 0);
        protocol.findViewById(R.id.ll_back).performClick();
        assertTrue(protocol.isFinishing());

        tapLink(links, welcome.getString(R.string.sure_protocol_2));
        ActivityPrivacyPolicy privacy = app.follow(ActivityPrivacyPolicy.class, 5000);
        WebView page = privacy.findViewById(R.id.web_view);
        // The privacy page loads its English page from the app's assets.
        assertEquals("file:///android_asset/protocol/userPrivacy_en.html", shadowOf(page).getLastLoadedUrl());

        consent.findViewById(R.id.dialog_positive_button).performClick();
        assertFalse(consent.isShowing());
        // Finishing and reopening the login screen would show a new dialog if consent were not
        // kept. The latest dialog being the same object proves no new one was made.
        welcome.finish();
        app.toLogin();
        assertSame("no consent asked again", consent, ShadowDialog.getLatestDialog());
    }

    @Test
    public void notAgreeingQuitsTheApp() {
        app.toLogin();
        Dialog consent = ShadowDialog.getLatestDialog();
        int[] status = {-1};
        SecurityManager before = System.getSecurityManager();
        // checkPermission allows everything, so installing the manager and the rest of the run are
        // not blocked. Only exit is intercepted.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                // The status is kept before throwing, because the throw is what stops the exit
                // from ending the JVM.
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try {
            consent.findViewById(R.id.dialog_negative_button).performClick();
            // Reached only if the tap returned without trying to exit.
            fail("the app went on");
        } catch (SecurityException quit) {
            assertEquals(0, status[0]);
        } finally {
            // The previous manager is restored even when an assertion fails.
            System.setSecurityManager(before);
        }
    }
}
