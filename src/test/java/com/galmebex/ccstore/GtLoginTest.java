/*
 * Drives MainActivity under Robolectric through member sign-in. The Mine tab's login button first
 * checks the SIM operator and the READ_PHONE_STATE permission, then loads the partner sign-in page
 * in the shared web view. No page really loads or runs script, so webLogin fetches that page from
 * the local server itself and replays the logo request, the form post and the cookie. It then
 * hands the result to the app's JavaScript interface, as the page's own script would. Each test
 * then checks where the app lands (terms, member page, messages, book page) and what it keeps in
 * MyGlobalValue and the process-wide database.
 */
package com.galmebex.ccstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galmebex.ccstore.db.StoreDbHelper;
import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.PageTypes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

/** The Mine tab's login button: SIM check (operator 46605), then the GT web login. */
@RunWith(RobolectricTestRunner.class)
public class GtLoginTest {
    /**
     * Rebuilt for every test in setUp, so no view or fragment state carries over between tests.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // The server has to be up before the activity is built, because setup already starts the
        // home page's requests.
        StubServer.ensureRunning();
        // Called here as well as after each test, so a Member row left by an earlier test class
        // does not count as a signed-in session when the activity starts.
        clearMembers();
        MyGlobalValue.readerType = PageTypes.PageType.HomeFragment; // static: an earlier test's last page must not count
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StartApp.settle(activity.getWindow().getDecorView(), 10000);
    }

    /** The app's database is one per process: no test starts or leaves a member signed in. */
    @After
    public void clearMembers() {
        // No selection and no arguments are given, so the call is not limited to any one member's
        // rows.
        StoreDbHelper.getInstance(RuntimeEnvironment.getApplication()).delete("Member", null, null);
    }

    private void settle() throws Exception {
        StartApp.settle(activity.getWindow().getDecorView(), 10000);
    }

    private Fragment page() {
        // Tests read the fragment now filling fragment_layout and check its class to learn where a
        // click or back press led.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
    }

    private void setSim(String operator) {
        // The operator string set here decides whether the login button goes on: 46605 is accepted
        // in these tests and 46692 is refused; a fixed subscriber id is set along with it.
        TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setNetworkOperator(operator);
        shadowOf(phone).setSubscriberId("466051234567890");
    }

    private void pressLogin() throws Exception {
        // The login button sits on the Mine page, so that tab is opened first, and each click is
        // settled so the next lookup sees the new page.
        activity.findViewById(R.id.main_tab_mine).performClick();
        settle();
        activity.findViewById(R.id.GT_MemberLogin_button).performClick();
        settle();
    }

    /** Signed out, the login page's 服務條款 row shows the terms in the page's web panel over the loading; back closes it. */
    @Test
    public void termsRowShowsTheTermsAndBackClosesThem() throws Exception {
        activity.findViewById(R.id.main_tab_mine).performClick();
        settle();
        AccountTest.clickText(activity.getWindow().getDecorView(), "服務條款");
        settle();
        View panel = activity.findViewById(R.id.GT_MemberLogin_webView_layout);
        assertTrue(panel.isShown());
        assertEquals("服務條款", ((TextView) activity.findViewById(R.id.GT_MemberLogin_webView_TopLayout_title)).getText().toString());
        WebView terms = activity.findViewById(R.id.GT_MemberLogin_webView);
        // The terms arrive through loadDataWithBaseURL rather than a URL, so their text is read
        // from the shadow's last data load.
        assertTrue(shadowOf(terms).getLastLoadDataWithBaseURL().data.contains("Terms of service (GT)"));
        assertEquals(View.GONE, activity.globalValue.loadingView.getVisibility());
        assertEquals(View.GONE, activity.globalValue.progressView.getVisibility());

        // The activity handles this back press by closing the panel, not by leaving the login
        // page.
        activity.onBackPressed();
        assertFalse(panel.isShown());
        assertTrue(page() instanceof MemberLoginFragment);
        // Reading the version label shows the login page beneath the panel is still in place after
        // it closes.
        assertEquals("ver 1.0", ((TextView) activity.findViewById(R.id.GT_MemberLogin_verName)).getText().toString());
    }

    @Test
    public void otherOperatorIsRefused() throws Exception {
        // Granting the permission first means the button skips the request and goes straight to
        // the operator check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        setSim("46692");
        pressLogin();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith("目前僅支援亞太用戶"));
        // A null last URL shows the web view was never given the sign-in page, so a refused
        // operator never reaches the web login.
        assertNull(shadowOf(activity.globalValue.webView).getLastLoadedUrl());
        assertFalse(activity.globalValue.isLoggedIn);
    }

    @Test
    public void gtSignInTermsOnceThenLogout() throws Exception {
        // No permission has been granted yet, so this first press makes the activity ask for it
        // instead of logging in.
        setSim("46605");
        pressLogin();
        // the button asked for READ_PHONE_STATE; the user grants it and the activity resumes the login
        assertEquals(1001, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The callback is called directly with the same request code; with the grant, the activity
        // goes on to the web login.
        activity.onRequestPermissionsResult(1001, new String[] {Manifest.permission.READ_PHONE_STATE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        settle();
        webLogin("reader@example.com", "reader123");
        // A first sign-in stops on the terms page, and only agreeing moves on to the member page.
        assertTrue(page() instanceof TermsOfServiceFragment);
        activity.findViewById(R.id.TermsOfService_agree).performClick();
        settle();
        assertTrue(page() instanceof UserInformationFragment2);
        assertTrue(StartApp.visibleTexts(activity.getWindow().getDecorView()).contains("Reader One"));
        // One logged-in row shows the session was written to the database and not only kept in
        // memory.
        assertEquals(1, activity.globalValue.memberDao.findLoggedIn().size());

        activity.findViewById(R.id.UserInformation_v1_TopLayout_logout).performClick();
        settle();
        // Logout clears the account string and the logged-in row, then returns to the store home.
        assertEquals("", activity.globalValue.account);
        assertEquals(0, activity.globalValue.memberDao.findLoggedIn().size());
        assertTrue(page() instanceof HomeFragment);

        // the terms were agreed to once: the next sign-in goes straight to the Mine page, keeping the new session
        pressLogin();
        webLogin("reader@example.com", "reader123");
        assertTrue(page() instanceof UserInformationFragment2);
        // The token in memory must be "um2=" plus the cookie stored on the member row, so memory
        // and database hold the same, newer session.
        assertEquals(activity.globalValue.loginToken, "um2=" + activity.globalValue.memberDao.findLoggedIn().get(0).cookieUm2);
    }

    /**
     * Denied READ_PHONE_STATE, the page says it cannot detect the SIM; its 亞太會員登入 logs out of the partner site.
     * Allowed, the writer signs in with no stale logout notice, and 創作入門 on the 作者 tab opens its book.
     */
    @Test
    public void deniedPermissionIsExplainedAndLaterSignInIsKept() throws Exception {
        setSim("46605");
        pressLogin();
        // With the permission denied, the activity shows the explanation dialog instead of loading
        // the web login.
        activity.onRequestPermissionsResult(1001, new String[] {Manifest.permission.READ_PHONE_STATE},
                new int[] {PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("請插入亞太電信SIM卡，或使用亞太會員登入。", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();

        // Now that the permission is granted, a second press of the button goes straight to the
        // web login with no new request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        activity.findViewById(R.id.GT_MemberLogin_button).performClick();
        settle();
        webLogin("writer@example.com", "writer123");
        activity.findViewById(R.id.TermsOfService_agree).performClick();
        settle();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        settle();
        AccountTest.clickText(activity.getWindow().getDecorView(), "創作入門");
        settle();
        assertTrue(page() instanceof BookInformationFragment);
        assertTrue(StartApp.visibleTexts(activity.getWindow().getDecorView()).contains("創作入門"));

        activity.onBackPressed();
        settle();
        activity.findViewById(R.id.main_tab_store).performClick();
        settle();
        // The session still holds after the book page is left and the store tab is chosen.
        assertTrue(activity.globalValue.isLoggedIn);
    }

    /** Signing in from the 訊息 tab, past the terms, lands on the messages; back leads to the store home. */
    @Test
    public void signInFromMessagesLandsOnMessages() throws Exception {
        activity.findViewById(R.id.main_tab_message).performClick();
        settle();
        // The signed-out messages page's button opens the login page, so after sign-in the app
        // goes back to the tab the sign-in started from.
        activity.findViewById(R.id.MessageFragment_button_empty).performClick();
        settle();
        signInNewMember();
        assertTrue(page() instanceof MessageFragment);
        assertFalse(activity.findViewById(R.id.MessageFragment_LoginLayout).isShown());

        activity.onBackPressed();
        settle();
        // Back from the messages page goes to the store home, not to the login page it came
        // through.
        assertTrue(page() instanceof HomeFragment);
    }

    /** 登入評論 on a book page signs in and comes back to that book, now offering 我要評論; back leads to the home. */
    @Test
    public void signInFromBookPageComesBackToTheBook() throws Exception {
        StoreHomeTest.tap(activity, "The Harbour Lights");
        AccountTest.clickText(activity.getWindow().getDecorView(), "登入評論");
        settle();
        signInNewMember();
        assertTrue(page() instanceof BookInformationFragment);
        // Seeing 我要評論 on the returned book page confirms that the page now treats the member as
        // signed in.
        assertTrue(StartApp.visibleTexts(activity.getWindow().getDecorView()).contains("我要評論"));

        activity.onBackPressed();
        settle();
        assertTrue(page() instanceof HomeFragment);
    }

    /** Back on the first sign-in's terms page declines them, as 不同意 does: the member is signed out. */
    @Test
    public void backOnTermsSignsOut() throws Exception {
        activity.findViewById(R.id.main_tab_mine).performClick();
        settle();
        reachTermsAsNewMember();
        assertTrue(page() instanceof TermsOfServiceFragment);
        activity.onBackPressed();
        settle();
        assertTrue(page() instanceof HomeFragment);
        // Declining the terms clears the in-memory token as well as the database row.
        assertEquals("", activity.globalValue.loginToken);
        assertEquals(0, activity.globalValue.memberDao.findLoggedIn().size());
    }

    /** From the login page: a member new to the app (registered as the register page does) signs in and agrees to the terms. */
    private void signInNewMember() throws Exception {
        reachTermsAsNewMember();
        activity.findViewById(R.id.TermsOfService_agree).performClick();
        settle();
    }

    private void reachTermsAsNewMember() throws Exception {
        // System.nanoTime gives a fresh account on every call, so the app has never seen it and
        // shows the terms; a reused account would already have agreed and skip them.
        String email = "new" + System.nanoTime() + "@example.com";
        // The account is registered on the server first, so the web sign-in accepts this password.
        AccountTest.post("MemberRegister.php", "email=" + email + "&password=secret1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        setSim("46605");
        activity.findViewById(R.id.GT_MemberLogin_button).performClick();
        settle();
        webLogin(email, "secret1");
    }

    /**
     * What the web view and the GT pages do (no page loads or JavaScript runs here): load the page the app opened,
     * the partner logo, post the sign-in form, keep the cookie, finish the page, then the app's
     * javascript: URL hands the pre element to java_obj.showSource.
     */
    private void webLogin(String account, String password) throws Exception {
        WebView web = activity.globalValue.webView;
        // The app's own WebViewClient is taken from the shadow so the test can call its callbacks
        // in the order a real web view would.
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The shadow web view loads nothing, so the test fetches over HTTP the page the app asked
        // for.
        String page = http(shadowOf(web).getLastLoadedUrl(), null, null);
        Matcher logo = Pattern.compile("<img src=\"([^\"]+)\"").matcher(page);
        assertTrue(logo.find());
        // The app's client sees the logo request as it would during a real page load; its return
        // value is not used.
        client.shouldInterceptRequest(web, logo.group(1));
        settle();
        Matcher form = Pattern.compile("action=\"([^\"]+)\"").matcher(page);
        assertTrue(form.find());
        // A one-element array lets http hand back the Set-Cookie header along with the body.
        String[] cookie = new String[1];
        // Posts the form to its action URL and keeps both the response page and its Set-Cookie
        // header.
        String done = http(form.group(1), "account=" + URLEncoder.encode(account, "UTF-8") + "&password=" + password, cookie);
        // The cookie is stored in CookieManager under the form URL, as the web view would store it
        // after the post.
        CookieManager.getInstance().setCookie(form.group(1), cookie[0]);
        // Finishing the form URL is what makes the client load its javascript: URL, which the next
        // assertion checks.
        client.onPageFinished(web, form.group(1));
        assertEquals("javascript:window.java_obj.showSource(document.getElementsByTagName('pre')[0].innerHTML);",
                shadowOf(web).getLastLoadedUrl());
        // The non-greedy match takes only the first pre element, just as
        // getElementsByTagName('pre')[0] would in the page.
        Matcher pre = Pattern.compile("<pre>(.*?)</pre>").matcher(done);
        assertTrue(pre.find());
        ((MainActivity.WebAppInterface) shadowOf(web).getJavascriptInterface("java_obj")).showSource(pre.group(1));
        settle();
    }

    private static String http(String url, String post, String[] setCookie) throws Exception {
        // A body makes this a POST; with post null it stays a plain GET.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (post != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(post.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            // The header is read once getInputStream has the response; if several Set-Cookie
            // headers come back, getHeaderField returns only the last.
            if (setCookie != null) setCookie[0] = c.getHeaderField("Set-Cookie");
            // The body is always decoded as UTF-8, whatever charset the response declares.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
