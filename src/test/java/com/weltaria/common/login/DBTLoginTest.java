/*
 * Robolectric tests of DBTLogin on top of a resumed GameAct. Each test clears the QQ and WeChat
 * accounts and the channel user, opens a login and reads the outcome from a delegate that keeps
 * the last user or a failure text made of code and message. Meta-data is replaced per test to pick
 * loginType and showComLoginType, and each click is followed by idling the main looper, where
 * answers to the click are posted.
 */
package com.weltaria.common.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.drarator.balls.bounce.GameAct;
import com.wedobest.common.act.ShowWebView;
import com.weltaria.ad.PayManagerTemplate;
import com.weltaria.game.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

@RunWith(RobolectricTestRunner.class)
public class DBTLoginTest {

    private Activity activity;
    /**
     * Null until a login succeeds, so assertNull(user) means nothing signed in.
     */
    private UserInfo user;
    /**
     * Code and message joined by a space, e.g. "0 " followed by the cancel text when the dialog is
     * closed.
     */
    private String failure;

    private final LoginDelegate delegate = new LoginDelegate() {
        @Override
        public void onLoginSuccess(UserInfo userInfo) {
            user = userInfo;
        }

        @Override
        public void onLoginFailed(int code, String msg) {
            failure = code + " " + msg;
        }
    };

    @Before
    public void setUp() {
        // Platforms are shared across tests, so a leftover user id would make isAuthValid true and
        // let a click sign in at once.
        ShareSDK.getPlatform(QQ.NAME).removeAccount(true);
        ShareSDK.getPlatform(Wechat.NAME).removeAccount(true);
        PayManagerTemplate.getInstance().user = null;
        activity = Robolectric.buildActivity(GameAct.class).setup().get();
    }

    /**
     * Replaces the whole meta-data bundle, so only the key set last is present; e.g. setting
     * showComLoginType after loginType drops loginType, which then reads as its default 0.
     */
    private void setMetaData(String key, int value) {
        Bundle metaData = new Bundle();
        metaData.putInt(key, value);
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData = metaData;
    }

    /**
     * Returns the latest dialog Robolectric saw, so a login that shows none yields an earlier
     * dialog, or null in a fresh test.
     */
    private Dialog open(int uiType) {
        new DBTLogin().login(activity, uiType, delegate);
        return ShadowDialog.getLatestDialog();
    }

    private void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The own dialog signs a guest in with the device id. */
    @Test
    public void guestLoginReturnsDeviceId() {
        // The guest path reads ANDROID_ID, so this value must come back as userId.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        Dialog dialog = open(DBTLogin.UI_TYPE_IN);
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dbtlogin_youke_ll).getVisibility());
        click(dialog, R.id.dbtlogin_youke_iv);
        assertEquals("device-1", user.userId);
        assertEquals(UserInfo.UserType.TOURIST, user.type);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void qqLoginReturnsSignedInAccountOnly() {
        Dialog dialog = open(DBTLogin.UI_TYPE_IN);
        // No QQ account yet, so the platform answers with an error: no user, dialog still open.
        // With userId and userName set, the same click completes.
        click(dialog, R.id.dbtlogin_qq_ll);
        assertNull(user);
        assertTrue(dialog.isShowing());

        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        qq.userId = "qq-7";
        qq.userName = "Ann";
        click(dialog, R.id.dbtlogin_qq_ll);
        assertEquals("qq-7", user.userId);
        assertEquals("Ann", user.nickName);
        assertEquals(UserInfo.UserType.QQ, user.type);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void agreementLinkShowsPolicyPage() {
        // The click only sends an intent; the page is then built from it to check title and loaded
        // URL.
        click(open(DBTLogin.UI_TYPE_IN), R.id.dbtlogin_yhxy_tv);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ShowWebView page = Robolectric.buildActivity(ShowWebView.class, intent).setup().get();
        // The WebView is the only child of the content frame, since ShowWebView makes it the whole
        // content view.
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("用户协议", page.getTitle());
        assertEquals(activity.getString(R.string.policy_url), shadowOf(webView).getLastLoadedUrl());
    }

    /** Switching accounts hides the guest and removes valid authorisation first. */
    @Test
    public void switchAccountRemovesAuthorisation() {
        // Planting a valid QQ authorisation first lets the last assertion prove the switch removed
        // it.
        ShareSDK.getPlatform(QQ.NAME).userId = "qq-7";
        Dialog dialog = open(DBTLogin.UI_TYPE_SWITCH);
        assertEquals("切换账户", ((TextView) dialog.findViewById(R.id.dbtlogin_type_tv)).getText().toString());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.dbtlogin_youke_ll).getVisibility());
        assertFalse(ShareSDK.getPlatform(QQ.NAME).isAuthValid());
    }

    /** Login type 2 signs in through the channel SDK. */
    @Test
    public void thirdPartyLoginPassesUser() {
        // loginType 2 sends login through PayManagerTemplate, which is initialised once more and
        // whose user goes straight to the delegate.
        setMetaData("loginType", 2);
        UserInfo signedIn = new UserInfo();
        signedIn.userId = "sdk-1";
        PayManagerTemplate.getInstance().user = signedIn;
        int inits = PayManagerTemplate.getInstance().inits;
        new DBTLogin().login(activity, DBTLogin.UI_TYPE_IN, delegate);
        assertEquals(signedIn, user);
        assertEquals(inits + 1, PayManagerTemplate.getInstance().inits);
    }

    @Test
    public void thirdPartyFailureOffersRetryThenExit() {
        setMetaData("loginType", 2);
        new DBTLogin().login(activity, DBTLogin.UI_TYPE_IN, delegate);
        // With no channel user the failure does not reach the delegate; a prompt offers retry
        // instead.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("登录提示", shadowOf(prompt).getTitle().toString());
        assertNull(failure);

        // Retry fails again and shows a new prompt, not the old one.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(prompt, again);
        assertTrue(again.isShowing());

        // Time is read before the click, so the exit task must be due exactly 2000 ms after it;
        // the paused main looper does not move the clock on its own.
        long clicked = SystemClock.uptimeMillis();
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("登录失败，即将退出", ShadowToast.getTextOfLatestToast());
        // The exit is due 2 s later; it is not run here, as it would end the test JVM.
        assertFalse(activity.isFinishing());
        assertEquals(clicked + 2000, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis());
    }

    @Test
    public void thirdPartyRetryLogsInAgain() {
        setMetaData("loginType", 2);
        new DBTLogin().login(activity, DBTLogin.UI_TYPE_IN, delegate);
        UserInfo signedIn = new UserInfo();
        // The channel user appears only now, so the retry from the prompt is what signs in.
        PayManagerTemplate.getInstance().user = signedIn;
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(signedIn, user);
    }

    @Test
    public void loginTypeOneDoesNothing() {
        setMetaData("loginType", 1);
        new DBTLogin().login(activity, DBTLogin.UI_TYPE_IN, delegate);
        // A fresh test has shown no dialog, so null proves loginType 1 opened none.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void showComLoginTypeDigitsPickRows() {
        // Without showComLoginType only the QQ row shows; the value's digits pick rows, 1 for QQ
        // and 2 for WeChat, so 12 shows both and 2 only WeChat.
        Dialog dialog = open(DBTLogin.UI_TYPE_IN);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dbtlogin_qq_ll).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.dbtlogin_wx_ll).getVisibility());

        setMetaData("showComLoginType", 12);
        dialog = open(DBTLogin.UI_TYPE_IN);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dbtlogin_qq_ll).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dbtlogin_wx_ll).getVisibility());

        setMetaData("showComLoginType", 2);
        dialog = open(DBTLogin.UI_TYPE_IN);
        assertEquals(View.GONE, dialog.findViewById(R.id.dbtlogin_qq_ll).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dbtlogin_wx_ll).getVisibility());
    }

    @Test
    public void uncheckedAgreementOnlyAsksForIt() {
        // A WeChat account is ready and its row shown, so only the unticked agreement can stop
        // these clicks from signing in.
        ShareSDK.getPlatform(Wechat.NAME).userId = "wx-1";
        setMetaData("showComLoginType", 12);
        Dialog dialog = open(DBTLogin.UI_TYPE_IN);
        ((CheckBox) dialog.findViewById(R.id.dbtlogin_checkbox_iv)).setChecked(false);
        for (int id : new int[]{R.id.dbtlogin_qq_ll, R.id.dbtlogin_wx_ll, R.id.dbtlogin_youke_iv}) {
            // Reset before each click, so each of the three clicks must raise the toast itself.
            ShadowToast.reset();
            click(dialog, id);
            assertEquals("请同意用户协议", ShadowToast.getTextOfLatestToast());
        }
        assertNull(user);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void closeReportsCancel() {
        Dialog dialog = open(DBTLogin.UI_TYPE_IN);
        click(dialog, R.id.dbt_close_iv);
        assertEquals("0 登录取消", failure);
        assertFalse(dialog.isShowing());
    }
}
