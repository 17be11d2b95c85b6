/*
 * Signs in through the snslogin library's MemberLoginTask against the stub member service. The
 * listener stores the member data or the failure message in fields that the test then checks.
 * login clears failure before each attempt, so a null failure after the second call shows the
 * success path; member is not cleared.
 */
package com.galmebex.ccstore.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galmebex.tools.snslogin.PublicVariable;
import com.galmebex.tools.snslogin.member.MemberData;
import com.galmebex.tools.snslogin.member.MemberLoginTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** Member sign-in through snslogin's MemberLoginTask against the stub member service (auth, profile, key, record). */
@RunWith(RobolectricTestRunner.class)
public class StubMemberServiceTest {

    private MemberData member;
    private String failure;

    @Before
    public void setUp() throws Exception {
        StubServer.ensureRunning();
    }

    private void login(String email, String password) throws Exception {
        failure = null;
        HashMap<String, String> params = new HashMap<>();
        params.put("account", email);
        params.put("password", password);
        // The request parameters are the account, the password and a fixed site name.
        params.put("siteName", "DCStore");
        MemberLoginTask task = new MemberLoginTask(RuntimeEnvironment.getApplication(), PublicVariable.login_type_udn,
                params, null, "14", "pool");
        task.setLoginListener(new MemberLoginTask.LoginListener() {
            @Override
            public void onLoginSuccess(MemberData data) {
                member = data;
            }

            @Override
            public void onLoginFailed(String message) {
                failure = message;
            }
        });
        // execute starts the background work; get waits up to 20 s for it, and idle then runs the
        // listener callbacks posted to the main looper.
        task.execute();
        task.get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registeredPasswordSignsInAndWrongOneIsRefused() throws Exception {
        login("writer@example.com", "nope");
        // A wrong password gives this failure message from the stub, and no member data is stored.
        assertEquals("wrong email or password", failure);

        login("writer@example.com", "writer123");
        assertEquals(null, failure);
        assertEquals("writer@example.com", member.getMember_id());
        assertEquals("0900000002", member.getMobile_number());
    }
}
