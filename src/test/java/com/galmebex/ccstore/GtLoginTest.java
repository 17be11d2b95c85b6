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
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galmebex.ccstore.db.StoreDbHelper;
import com.galmebex.ccstore.gt.R;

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
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        StubServer.ensureRunning();
        clearMembers();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StartApp.settle(activity.getWindow().getDecorView(), 10000);
    }

    /** The app's database is one per process: no test starts or leaves a member signed in. */
    @After
    public void clearMembers() {
        StoreDbHelper.getInstance(RuntimeEnvironment.getApplication()).delete("Member", null, null);
    }

    private void settle() throws Exception {
        StartApp.settle(activity.getWindow().getDecorView(), 10000);
    }

    private Fragment page() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
    }

    private void setSim(String operator) {
        TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setNetworkOperator(operator);
        shadowOf(phone).setSubscriberId("466051234567890");
    }

    private void pressLogin() throws Exception {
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
        assertTrue(shadowOf(terms).getLastLoadDataWithBaseURL().data.contains("Terms of service (GT)"));
        assertEquals(View.GONE, activity.globalValue.loadingView.getVisibility());
        assertEquals(View.GONE, activity.globalValue.progressView.getVisibility());

        activity.onBackPressed();
        assertFalse(panel.isShown());
        assertTrue(page() instanceof MemberLoginFragment);
    }

    @Test
    public void otherOperatorIsRefused() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        setSim("46692");
        pressLogin();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith("目前僅支援亞太用戶"));
        assertNull(shadowOf(activity.globalValue.webView).getLastLoadedUrl());
        assertFalse(activity.globalValue.isLoggedIn);
    }

    @Test
    public void gtSignInTermsOnceThenLogout() throws Exception {
        setSim("46605");
        pressLogin();
        // the button asked for READ_PHONE_STATE; the user grants it and the activity resumes the login
        assertEquals(1001, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        activity.onRequestPermissionsResult(1001, new String[] {Manifest.permission.READ_PHONE_STATE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        settle();
        webLogin();
        assertTrue(page() instanceof TermsOfServiceFragment);
        activity.findViewById(R.id.TermsOfService_agree).performClick();
        settle();
        assertTrue(page() instanceof UserInformationFragment2);
        assertTrue(StartApp.visibleTexts(activity.getWindow().getDecorView()).contains("Reader One"));
        assertEquals(1, activity.globalValue.bookDao.findLoggedIn().size());

        activity.findViewById(R.id.UserInformation_v1_TopLayout_logout).performClick();
        settle();
        assertEquals("", activity.globalValue.account);
        assertEquals(0, activity.globalValue.bookDao.findLoggedIn().size());

        // the terms were agreed to once: the next sign-in goes straight to the Mine page
        pressLogin();
        webLogin();
        assertTrue(page() instanceof UserInformationFragment2);
    }

    /**
     * What the web view and the GT pages do (no page loads or JavaScript runs here): load the page the app opened,
     * the partner logo, post the sign-in form, keep the cookie, finish the page, then the app's
     * javascript: URL hands the pre element to java_obj.showSource.
     */
    private void webLogin() throws Exception {
        WebView web = activity.globalValue.webView;
        WebViewClient client = shadowOf(web).getWebViewClient();
        String page = http(shadowOf(web).getLastLoadedUrl(), null, null);
        Matcher logo = Pattern.compile("<img src=\"([^\"]+)\"").matcher(page);
        assertTrue(logo.find());
        client.shouldInterceptRequest(web, logo.group(1));
        settle();
        Matcher form = Pattern.compile("action=\"([^\"]+)\"").matcher(page);
        assertTrue(form.find());
        String[] cookie = new String[1];
        String done = http(form.group(1), "account=" + URLEncoder.encode("reader@example.com", "UTF-8") + "&password=reader123", cookie);
        CookieManager.getInstance().setCookie(form.group(1), cookie[0]);
        client.onPageFinished(web, form.group(1));
        assertEquals("javascript:window.java_obj.showSource(document.getElementsByTagName('pre')[0].innerHTML);",
                shadowOf(web).getLastLoadedUrl());
        Matcher pre = Pattern.compile("<pre>(.*?)</pre>").matcher(done);
        assertTrue(pre.find());
        ((MainActivity.WebAppInterface) shadowOf(web).getJavascriptInterface("java_obj")).showSource(pre.group(1));
        settle();
    }

    private static String http(String url, String post, String[] setCookie) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (post != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(post.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            if (setCookie != null) setCookie[0] = c.getHeaderField("Set-Cookie");
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
