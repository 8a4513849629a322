/*
 * Covers the launch path from WelcomeActivity through SplashActivity to MainActivity. Each test
 * starts from TestHost.launch, and what follows depends on the SettingSP flags stored beforehand.
 * With no consent flag, a consent dialog shows. With consent and the guide flag, the welcome
 * screen moves on by itself after a delay. With consent alone, the four-page guide in
 * SplashActivity stores the guide flag on its last page. assertStarted checks both the target of
 * the next started activity and that the source activity is finishing.
 */
package com.sylatia.TTag;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.sylatia.TTag.db.sharepreference.SettingSP;
import com.sylatia.TTag.ui.activity.MainActivity;
import com.sylatia.TTag.ui.activity.SplashActivity;
import com.sylatia.TTag.ui.activity.WelcomeActivity;
import com.sylatia.TTag.ui.popupwindow.PrivacyPolicyPopupWindows;
import com.sylatia.TTag.ui.popupwindow.UserAgreementPopupWindows;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The welcome screen with its consent dialog, and the four-page guide. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    @After
    public void tearDown() throws Exception {
        TestHost.reset();
    }

    /**
     * getNextStartedActivity consumes the recorded intent. For that reason storedFlagsGoStraightOn
     * peeks first, so it can keep the intent for building SplashActivity.
     */
    private static void assertStarted(Activity from, Class<?> to) {
        assertEquals(to.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
        assertTrue(from.isFinishing());
    }

    @Test
    public void consentConfirmedOpensGuide() {
        WelcomeActivity welcome = TestHost.launch();
        assertEquals("1.0.0", ((TextView) welcome.findViewById(R.id.tv_vision)).getText().toString());
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        consent.findViewById(R.id.tv_confirm).performClick();
        assertTrue(SettingSP.getInstance().getPrivacyPolicy());
        assertFalse(consent.isShowing());
        assertStarted(welcome, SplashActivity.class);
    }

    @Test
    public void cancelOnlyClosesAndLinksComeBackToTheDialog() {
        WelcomeActivity welcome = TestHost.launch();
        Dialog consent = ShadowDialog.getLatestDialog();
        consent.findViewById(R.id.tv_cancel).performClick();
        assertFalse(consent.isShowing());
        assertFalse(SettingSP.getInstance().getPrivacyPolicy());
        assertNull(shadowOf(welcome).getNextStartedActivity());
        assertFalse(welcome.isFinishing());

        // tv_jump brings back the same dialog object that cancel hid, so the original consent
        // reference is checked again.
        welcome.findViewById(R.id.tv_jump).performClick();
        assertTrue(consent.isShowing());
        int[] links = {R.id.tv_privacypolicy, R.id.tv_useragreement};
        Class<?>[] popups = {PrivacyPolicyPopupWindows.class, UserAgreementPopupWindows.class};
        for (int i = 0; i < links.length; i++) {
            consent.findViewById(links[i]).performClick();
            PopupWindow popup = shadowOf(TestHost.app()).getLatestPopupWindow();
            assertEquals(popups[i], popup.getClass());
            assertTrue(popup.isShowing());
            // Opening a link hides the consent dialog and the popup's back button restores it, so
            // each pass ends with the dialog showing.
            assertFalse(consent.isShowing());
            popup.getContentView().findViewById(R.id.iv_back).performClick();
            assertFalse(popup.isShowing());
            assertTrue(consent.isShowing());
        }
    }

    @Test
    public void storedFlagsGoStraightOn() {
        SettingSP.getInstance().setPrivacyPolicy(true);
        SettingSP.getInstance().setLead(true);
        WelcomeActivity welcome = TestHost.launch();
        assertNull(ShadowDialog.getLatestDialog());
        // With both flags stored, the skip control is invisible and no dialog appears; moving on
        // is left to a timer.
        assertEquals(View.INVISIBLE, welcome.findViewById(R.id.tv_jump).getVisibility());
        // 1900 ms of looper time starts nothing and 100 ms more starts SplashActivity, so the
        // delay falls after 1900 ms and no later than 2000 ms.
        TestHost.idle(1900);
        assertNull(shadowOf(welcome).getNextStartedActivity());
        TestHost.idle(100);
        Intent toGuide = shadowOf(welcome).peekNextStartedActivity();
        assertStarted(welcome, SplashActivity.class);
        // Given the intent with the guide flag already stored, SplashActivity finishes straight
        // into MainActivity without its pages being clicked.
        assertStarted(Robolectric.buildActivity(SplashActivity.class, toGuide).setup().get(), MainActivity.class);
    }

    @Test
    public void guidePagesLeadToMainAndStoreTheFlag() {
        SettingSP.getInstance().setPrivacyPolicy(true);
        WelcomeActivity welcome = TestHost.launch();
        // 2000 ms covers the welcome delay measured in storedFlagsGoStraightOn.
        TestHost.idle(2000);
        SplashActivity guide = Robolectric.buildActivity(SplashActivity.class,
                shadowOf(welcome).getNextStartedActivity()).setup().get();
        ViewPager pager = guide.findViewById(R.id.viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        int[] images = {R.id.iv_0, R.id.iv_1, R.id.iv_2, R.id.iv_3};
        int[] mipmaps = {R.mipmap.guide_one, R.mipmap.guide_two, R.mipmap.guide_three, R.mipmap.guide_four};
        for (int page = 0; page < 4; page++) {
            assertEquals(page, pager.getCurrentItem());
            // Each page is reached through its image's parent, so the next button clicked belongs
            // to that page and not to a neighbouring one the pager also holds.
            View view = (View) pager.findViewById(images[page]).getParent();
            ImageView image = view.findViewById(images[page]);
            assertEquals(mipmaps[page], shadowOf(image.getDrawable()).getCreatedFromResId());
            // Pages 0 to 2 advance with iv_next. The last page has tv_next instead, and the guide
            // flag stays false until it is clicked.
            if (page < 3) {
                view.findViewById(R.id.iv_next).performClick();
            } else {
                assertFalse(SettingSP.getInstance().getLead());
                view.findViewById(R.id.tv_next).performClick();
            }
        }
        assertTrue(SettingSP.getInstance().getLead());
        assertStarted(guide, MainActivity.class);
    }
}
