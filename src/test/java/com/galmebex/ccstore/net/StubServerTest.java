package com.galmebex.ccstore.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** The store API of the stub server, driven through the app's own MultipartPostTask (form mode). */
@RunWith(RobolectricTestRunner.class)
public class StubServerTest {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        StubServer.ensureRunning();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private JSONObject post(String url, final String[] names, final String[] values) throws Exception {
        final String[] answer = new String[1];
        MultipartPostTask<String> task = new MultipartPostTask<String>(activity, activity, new HttpPostUtils.PostBodyProvider() {
            @Override
            protected String buildBody() {
                try {
                    return HttpPostUtils.FormEncoder.encode(names, values);
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }) {
            @Override
            protected void onResponse(String result, String sessionCookie) {
                answer[0] = result;
            }
        };
        task.execute(url);
        task.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return new JSONObject(answer[0]);
    }

    private boolean listed(String forumId) throws Exception {
        JSONObject list = post("https://api.example/dcstore/Forum",
                new String[]{"type", "writer_account", "id", "amount_per_page", "page"},
                new String[]{"3", "", "1002", "10", "1"});
        assertEquals("200", list.getString("status"));
        JSONArray rows = list.getJSONArray("list");
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("forum_id").equals(forumId)) {
                assertEquals("Lovely letters", rows.getJSONObject(i).getString("content"));
                assertEquals("Reader One", rows.getJSONObject(i).getString("reader_nickname"));
                return true;
            }
        }
        return false;
    }

    @Test
    public void commentIsListedUntilDeleted() throws Exception {
        JSONObject posted = post("https://store.example/dcstore/Forum",
                new String[]{"type", "account", "id", "content"},
                new String[]{"1", "reader@example.com", "1002", "Lovely letters"});
        assertEquals("200", posted.getString("status"));
        String forumId = posted.getString("forum_id");
        assertTrue(listed(forumId));

        JSONObject deleted = post("https://books.example/api/Forum",
                new String[]{"type", "writer_account", "forum_id"},
                new String[]{"2", "reader@example.com", forumId});
        assertEquals("200", deleted.getString("status"));
        assertTrue(!listed(forumId));
    }

    @Test
    public void paidChapterStaysLockedWithoutPoints() throws Exception {
        String reader = "new" + System.nanoTime() + "@example.com"; // a fresh member has no points
        String[] keys = {"id", "chapter_id", "account", "ver"};
        assertEquals("200", post("https://books.example/dcstore/ShowStoreProductChapterContent", keys,
                new String[]{"2001", "1", reader, ""}).getString("status"));
        assertEquals("ShowStoreProductChapterContent_002", post("https://reader.example/dcstore/ShowStoreProductChapterContent",
                keys, new String[]{"2001", "2", reader, ""}).getString("status"));
        assertEquals("PointAuth_002", post("https://api.bookstore.example/dcstore/PointAuth",
                new String[]{"account", "id", "chapter_id"}, new String[]{reader, "2001", "2"}).getString("status"));
    }
}
