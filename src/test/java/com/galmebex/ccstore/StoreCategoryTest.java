package com.galmebex.ccstore;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.galmebex.ccstore.myutil.PageTypes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StoreCategoryTest {

    @Before
    public void setUp() throws Exception {
        StubServer.ensureRunning();
    }

    /** A category notification opens the category's ranking page with its books; another tab lists them too. */
    @Test
    public void categoryPageListsBooks() throws Exception {
        MyGlobalValue.readerType = PageTypes.PageType.HomeFragment;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        StartApp.settle(activity.getWindow().getDecorView(), 15000);

        controller.newIntent(new Intent().putExtra("ext1", "cata").putExtra("pushId", "111").putExtra("ext2", ""));
        StartApp.settle(activity.getWindow().getDecorView(), 15000);
        assertTrue(String.valueOf(StoreHomeTest.page(activity)), StoreHomeTest.page(activity) instanceof NovelCategoryFragment);
        List<String> texts = StartApp.visibleTexts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("The Harbour Lights"));

        StoreHomeTest.tap(activity, "熱門");
        texts = StartApp.visibleTexts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("The Harbour Lights"));
    }
}
