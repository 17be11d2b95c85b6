/*
 * Robolectric tests drive MainActivity through the Create tab against a local stub server,
 * checking the author's works, new works, work info, categories, covers, chapters, chapter prices
 * and the chapter media library. Each test builds a fresh activity signed in as the seeded writer,
 * and StubServer.reset afterwards brings the seed data back, so no test sees another's changes.
 * The navigation helpers openAuthorHome, openWork, addWork and openNewChapter chain clicks with
 * waitFor, which pumps the main looper until a condition on the current page holds, because server
 * answers arrive asynchronously. The static helpers waitFor, page, row, contains, text and
 * assertOpaque are shared with CreativeToolsTest.
 */
package com.galmebex.ccstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmebex.ccstore.customclass.SwipeBackLayout_V1;
import com.galmebex.ccstore.gt.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Author tools from the Create tab: my works, a new work, work info, chapters and prices. */
@RunWith(RobolectricTestRunner.class)
public class AuthorToolsTest {

    /**
     * The seeded account whose works, "The Harbour Lights" and "Letters in Spring" among them, are
     * opened here. CreativeToolsTest signs in with it too.
     */
    static final String WRITER = "writer@example.com";

    private MainActivity activity;
    private MyGlobalValue app;

    /** The works, chapters and tools changed here go back to the seeded data for the next test. */
    @After
    public void restoreSeed() throws Exception {
        StubServer.reset();
    }

    @Before
    public void setUp() throws Exception {
        // The server is made ready before the activity is built, so requests sent while the
        // activity starts up have something to answer them.
        StubServer.ensureRunning();
        // setup() takes the activity through create, start and resume, so its views exist before
        // any click.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        app = (MyGlobalValue) activity.getApplication();
        // The account fields are set only after this settle, once startup has run.
        StartApp.settle(activity.getWindow().getDecorView(), 10000);
        // signed in as the writer of the seeded works
        app.account = WRITER;
        // The token is built from the same account. chapterPriceIsSet changes both fields together
        // to switch authors.
        app.loginToken = "um2=" + WRITER;
    }

    /** Runs the main looper (and its clock) until the condition holds; background requests answer meanwhile. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Wall-clock deadline of 15 seconds, so a condition that is never reached fails the test
        // instead of hanging it.
        long end = System.currentTimeMillis() + 15000;
        // The condition is tested before any idling, so one that already holds costs nothing. Each
        // pass advances the paused main looper's clock by 100 ms and runs the tasks that are due.
        // The 20 ms real sleep gives background threads and the stub server time to answer.
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // The condition is checked once more here, so one that becomes true right at the deadline
        // still passes. The message uses MyGlobalValue.getActivity() rather than a field, which
        // lets this static helper serve other test classes, and it names the current page and its
        // visible texts.
        assertTrue("condition not reached on " + page(MyGlobalValue.getActivity()) + ": "
                + StartApp.visibleTexts(MyGlobalValue.getActivity().getWindow().getDecorView()), condition.call());
    }

    static Fragment page(MainActivity activity) {
        // The fragment now in the fragment_layout container is what the tests treat as the page on
        // screen.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
    }

    /** The page shown hides the one it was put over: its root (or a swipe-back root's content) is painted and takes touches. */
    static void assertOpaque(MainActivity activity) {
        View root = page(activity).getView();
        // A swipe-back root counts as taking touches whether or not it is clickable, and its
        // background is looked for on its first child instead.
        boolean swipe = root instanceof SwipeBackLayout_V1; // takes every touch itself
        // Both parts must hold: something is painted, and touches are taken. For example, a swipe
        // root with no background but a painted first child passes, while a plain root with a
        // background that is not clickable fails, because touches would go through to the page
        // below.
        assertTrue(page(activity) + " is see-through", (root.getBackground() != null
                || swipe && ((ViewGroup) root).getChildAt(0).getBackground() != null) && (root.isClickable() || swipe));
    }

    /** The row of a RecyclerView that shows text, or null. */
    static View row(RecyclerView list, String text) {
        // Returning null for a missing list or adapter lets callers use this inside waitFor before
        // the list is ready.
        if (list == null || list.getAdapter() == null) return null;
        // RecyclerView binds only rows near the visible area, so each position is scrolled to,
        // then measured and laid out at the list's current size to bind its holder before the
        // lookup.
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            // An unbound position gives a null holder and is skipped. The first row containing the
            // text wins, and the match is a substring match, so "3 點" finds a row whose label
            // merely includes it.
            if (holder != null && contains(holder.itemView, text)) return holder.itemView;
        }
        return null;
    }

    static boolean contains(View view, String text) {
        // Depth-first substring search. EditText is a TextView, so typed text matches as well.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    void click(int id) {
        // findViewById returns null when the id is not in the current hierarchy, and the click
        // then throws a NullPointerException, which fails the test at the step that went wrong.
        activity.findViewById(id).performClick();
    }

    void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    RecyclerView list(int id) {
        return (RecyclerView) activity.findViewById(id);
    }

    /** Create tab → author home listing my works. */
    void openAuthorHome() throws Exception {
        // The seeded work that the writer's list is expected to show.
        openAuthorHome("The Harbour Lights");
    }

    void openAuthorHome(String work) throws Exception {
        click(R.id.main_tab_create);
        // Waiting for the named row as well as the fragment covers the list filling in only after
        // the server answers.
        waitFor(() -> page(activity) instanceof EditorHomeFragment && row(list(R.id.EditorHome_recycler), work) != null);
        StartApp.settle(activity.getWindow().getDecorView(), 3000);
        assertOpaque(activity);
    }

    /** Author home → a work → its editor with tabs 作品資訊 / 作品目錄 / 創作工具 on the given tab. */
    void openWork(String title, int tab) throws Exception {
        // Passing the title makes the wait target this work's row, so a work added earlier in the
        // same test can be opened as well.
        openAuthorHome(title);
        row(list(R.id.EditorHome_recycler), title).performClick();
        // The tab is chosen only after the pager has an adapter. Index 0 is 作品資訊, 1 is 作品目錄 and 2
        // is 創作工具.
        waitFor(() -> page(activity) instanceof EditorBookInformationFragment
                && ((ViewPager) activity.findViewById(R.id.EditorBookInformation_container)).getAdapter() != null);
        ((ViewPager) activity.findViewById(R.id.EditorBookInformation_container)).setCurrentItem(tab);
        StartApp.settle(activity.getWindow().getDecorView(), 3000);
        assertOpaque(activity);
    }

    @Test
    public void myWorksAreListed() throws Exception {
        openAuthorHome();
        View row = row(list(R.id.EditorHome_recycler), "The Harbour Lights");
        // The row must show one of the two status labels.
        assertTrue(contains(row, "連載中") || contains(row, "已完結"));
        assertTrue(row(list(R.id.EditorHome_recycler), "The Harbour Lights") != null);
    }

    /** Author home → 新增作品 → the kind of work → name, author, introduction → 下一步: the work is listed. */
    void addWork(int kind, String title, String introduction) throws Exception {
        // kind is the view id of an option on the kind page, such as OriginalNovel_tv or
        // GeneralBooks_tv.
        openAuthorHome();
        click(R.id.EditorHome_AddBook);
        waitFor(() -> page(activity) instanceof EditorAddBookClassFragment);
        assertOpaque(activity);
        click(kind);
        click(R.id.EditorAddBookClass_button_next);
        waitFor(() -> page(activity) instanceof EditorAddBookFragment);
        assertOpaque(activity);
        type(R.id.addbookName_et, title);
        type(R.id.addbookAuthor_et, "Mei Lin");
        type(R.id.addbookIntroduction_et, introduction);
        click(R.id.EditorAddBookName_button_next);
        // Success is judged by the new title showing up once the app has returned to the author
        // home list.
        waitFor(() -> page(activity) instanceof EditorHomeFragment && row(list(R.id.EditorHome_recycler), title) != null);
    }

    @Test
    public void newWorkIsCreated() throws Exception {
        addWork(R.id.OriginalNovel_tv, "Night Train", "A train that never stops.");
    }

    @Test
    public void emptyWorkNameIsRefused() throws Exception {
        // No kind is chosen and no name typed, only an author, so the refusal must come from the
        // empty name.
        openAuthorHome();
        click(R.id.EditorHome_AddBook);
        waitFor(() -> page(activity) instanceof EditorAddBookClassFragment);
        click(R.id.EditorAddBookClass_button_next);
        waitFor(() -> page(activity) instanceof EditorAddBookFragment);
        type(R.id.addbookAuthor_et, "Mei Lin");
        click(R.id.EditorAddBookName_button_next);
        // A fixed settle instead of waitFor, because the expected result is that nothing
        // navigates.
        StartApp.settle(activity.getWindow().getDecorView(), 2000);
        assertEquals("請填寫書名", ShadowToast.getTextOfLatestToast());
        // Still on the form page, so the refused work did not go through.
        assertTrue(page(activity) instanceof EditorAddBookFragment);
    }

    @Test
    public void workInfoIsEdited() throws Exception {
        // Tab 0 holds the work-info fields. The introduction opens the shared one-field edit page.
        openWork("The Harbour Lights", 0);
        click(R.id.EditorBookInformation2_bookIntroduction_layout);
        waitFor(() -> page(activity) instanceof BookInformationEditFragment);
        assertOpaque(activity);
        type(R.id.edittext, "A keeper, a bottle and a storm.");
        click(R.id.save_tv);
        // The save is checked in app.projectJson, the in-memory copy of the work, before going
        // back. The info tab must then show the new text without a reload.
        waitFor(() -> app.projectJson.toString().contains("A keeper, a bottle and a storm."));
        activity.onBackPressed();
        waitFor(() -> ((TextView) activity.findViewById(R.id.EditorBookInformation2_bookIntroduction)).getText().toString()
                .equals("A keeper, a bottle and a storm."));
    }

    /** The TextView under root that shows exactly text, or null. */
    static TextView text(View root, String text) {
        // Exact match, unlike contains. A category cell "Thriller" must not be confused with a
        // label such as "Thriller Detective". The first hit in depth-first order is returned.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A typed author and the chapter price survive a category save; the work page shows the category's name. */
    @Test
    public void workCategoryIsChanged() throws Exception {
        // The author is changed first, so the later category save can be checked for keeping it.
        openWork("The Harbour Lights", 0);
        click(R.id.EditorBookInformation2_bookAuthor_layout);
        waitFor(() -> page(activity) instanceof BookInformationEditFragment);
        type(R.id.edittext, "M. Lin");
        click(R.id.save_tv);
        waitFor(() -> "M. Lin".equals(app.projectJson.optString("author")));
        activity.onBackPressed();
        StartApp.settle(activity.getWindow().getDecorView(), 2000);
        click(R.id.EditorBookInformation2_category_layout);
        waitFor(() -> page(activity) instanceof EditorNovelCategoryFragment && text(page(activity).getView(), "Thriller") != null);
        assertOpaque(activity);
        ((View) text(page(activity).getView(), "Thriller").getParent()).performClick();
        // "112" is the main_category value the Thriller cell is expected to save.
        waitFor(() -> "112".equals(app.projectJson.optString("main_category")));
        // The server's copy of project 1001 is read directly, so overwrites made by the category
        // save would show even if app state hid them. "5" is the seeded chapter price.
        JSONObject saved = AccountTest.post("ShowProject", "account=" + WRITER + "&project_uid=1001");
        assertEquals("M. Lin", saved.getString("author"));
        assertEquals("5", saved.getString("chapterpoint"));
        activity.onBackPressed();
        waitFor(() -> ((TextView) activity.findViewById(R.id.EditorBookInformation2_category)).getText().toString().equals("Thriller Detective"));
    }

    /**
     * A new 出版創作 work, after the 創作 tab: 分類 lists only the 出版創作 categories, the cell tapped is saved as the
     * work's category, and x (or Android back) returns to the work's page showing it.
     */
    @Test
    public void publishedWorkCategoryIsChosen() throws Exception {
        // A new 出版創作 work, which has no seeded category.
        addWork(R.id.GeneralBooks_tv, "River Atlas", "Maps of a river.");
        StartApp.settle(activity.getWindow().getDecorView(), 3000);
        row(list(R.id.EditorHome_recycler), "River Atlas").performClick();
        waitFor(() -> page(activity) instanceof EditorBookInformationFragment && app.projectJson != null);
        StartApp.settle(activity.getWindow().getDecorView(), 3000);
        click(R.id.EditorBookInformation2_category_layout);
        waitFor(() -> page(activity) instanceof EditorBookCategoryFragment && text(page(activity).getView(), "Mountains") != null);
        assertOpaque(activity);
        // A category of the other kind must not be listed.
        assertNull(text(page(activity).getView(), "Mystery"));
        ((View) text(page(activity).getView(), "Mountains").getParent()).performClick();
        waitFor(() -> "211".equals(app.projectJson.optString("sub_category")));
        // Both ways out are checked: the x button here, and Android back after the page is opened
        // again.
        click(R.id.EditorBookCategory_TopLayout_back);
        waitFor(() -> page(activity) instanceof EditorBookInformationFragment
                && ((TextView) activity.findViewById(R.id.EditorBookInformation2_category)).getText().toString().contains("Mountains"));
        click(R.id.EditorBookInformation2_category_layout);
        waitFor(() -> page(activity) instanceof EditorBookCategoryFragment);
        StartApp.settle(activity.getWindow().getDecorView(), 2000);
        activity.onBackPressed();
        // isShown makes sure the category field is actually on screen, not just present in a
        // hidden page.
        waitFor(() -> page(activity) instanceof EditorBookInformationFragment && activity.findViewById(R.id.EditorBookInformation2_category).isShown());
    }

    /** 更換封面 → option → 確定. */
    void chooseCoverOption(String option) {
        click(R.id.EditorBookInformation2_cover_layout);
        // The cover dialog is the latest one shown. The option is found by its exact text before
        // 確定 is pressed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        text(dialog.getWindow().getDecorView(), option).performClick();
        dialog.findViewById(R.id.radio_group_ok).performClick();
    }

    static String cover() throws Exception {
        // The cover name of the first entry in the work's "ver" array, as the server stores it for
        // project 1001.
        return AccountTest.post("ShowProject", "account=" + WRITER + "&project_uid=1001").getJSONArray("ver").getJSONObject(0).getString("imgcover");
    }

    @Test
    public void presetCoverIsChosen() throws Exception {
        openWork("The Harbour Lights", 0);
        chooseCoverOption("選擇預設封面");
        RecyclerView covers = list(R.id.EditorBookInformation_PresetCover_recyclerView);
        // Waits until the first preset image has loaded a bitmap, so the tap picks a cover that is
        // really shown.
        waitFor(() -> covers.getChildCount() > 0 && ((ImageView) covers.getChildAt(0)
                .findViewById(R.id.editorbookinformation_presetcover_image)).getDrawable() instanceof BitmapDrawable);
        covers.getChildAt(0).performClick();
        click(R.id.EditorBookInformation_PresetCover_TopLayout_uploadImage);
        // The server must now hold a cover named after project 1001.
        waitFor(() -> cover().contains("cover1001_"));
    }

    /** Native graphics, as the launcher draws: decoding the picked file needs java.io opened to the test JVM. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void galleryImageIsUploadedAsCover() throws Exception {
        openWork("The Harbour Lights", 0);
        chooseCoverOption("上傳圖片");
        // Any content Uri works here, because the shadow resolver answers only for what is
        // registered.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // A 60x80 PNG is served when the app opens the picked Uri.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        // The picker intent the app launched is taken and answered with RESULT_OK and the Uri, as
        // if the user had picked that image.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        waitFor(() -> cover().contains("cover1001_"));
    }

    /** Contents tab of the first work → new chapter → its editor. */
    void openNewChapter() throws Exception {
        openWork("The Harbour Lights", 1);
        // Tab 1 is the contents list. The new chapter shows up there with the name 未命名.
        click(R.id.editorbookinformationchapter_addbook_layout);
        RecyclerView chapters = list(R.id.editorbookinformationchapter_recyclerView);
        waitFor(() -> row(chapters, "未命名") != null);
        // the loading overlays go once the new chapter is made
        waitFor(() -> activity.findViewById(R.id.main_loading).getVisibility() == View.GONE);
        // The progress view must be gone too, not just the loading overlay.
        assertEquals(View.GONE, activity.findViewById(R.id.main_progress).getVisibility());
        row(chapters, "未命名").performClick();
        waitFor(() -> page(activity) instanceof EditorChapterFragment);
        assertOpaque(activity);
    }

    @Test
    public void chapterIsCreatedEditedAndPublished() throws Exception {
        openNewChapter();
        type(R.id.EditorChapter_title, "Chapter 9: Fog");
        ((com.galmebex.ccstore.myeditor.RichEditorV2) activity.findViewById(R.id.EditorChapter_editor)).setHtml("<p>The fog rolled in.</p>");
        click(R.id.EditorChapter_publish);
        waitFor(() -> page(activity) instanceof EditorBookInformationFragment
                && row(list(R.id.editorbookinformationchapter_recyclerView), "Chapter 9: Fog") != null);
        // Publishing returns to the work page, where the chapter's row shows 上架.
        assertTrue(contains(row(list(R.id.editorbookinformationchapter_recyclerView), "Chapter 9: Fog"), "上架"));
    }

    @Test
    public void chapterPriceIsSet() throws Exception {
        // Another seeded author owns the work priced here, so the setUp account is replaced, token
        // included.
        app.account = "author2@example.com";
        app.loginToken = "um2=author2@example.com";
        openWork("Tea Roads of the Mountains", 0);
        click(R.id.EditorBookInformation2_chapterPoint_layout);
        // Price rows are labelled by points. Picking "3 點" must save chapterpoint "3".
        waitFor(() -> page(activity) instanceof EditorBookInformationChapterPointFragment
                && row(list(R.id.EditorBookInformationChapterPoint_Recycler), "3 點") != null);
        assertOpaque(activity);
        row(list(R.id.EditorBookInformationChapterPoint_Recycler), "3 點").performClick();
        waitFor(() -> "3".equals(app.projectJson.optString("chapterpoint")));
    }

    /** Row menu "。。。" of a chapter → 下架 → confirm. */
    void unpublish(String chapter) throws Exception {
        RecyclerView chapters = list(R.id.editorbookinformationchapter_recyclerView);
        waitFor(() -> row(chapters, chapter) != null);
        // The row's menu is opened from its image layout, and the dialog it shows is picked up as
        // the latest one.
        row(chapters, chapter).findViewById(R.id.editorbookinformationchapter_phone_image_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        android.widget.RadioGroup group = (android.widget.RadioGroup) dialog.findViewById(R.id.radio_group);
        for (int i = 0; i < group.getChildCount(); i++) {
            // Every child whose text is 下架 is clicked, with no break. The children are
            // RadioButtons, which are TextViews.
            if (((TextView) group.getChildAt(i)).getText().toString().equals("下架")) group.getChildAt(i).performClick();
        }
        dialog.findViewById(R.id.radio_group_ok).performClick();
    }

    /** A public work keeps one published free chapter: the second-last can go off the shelf, the last cannot. */
    @Test
    public void lastPublishedFreeChapterCannotBeUnpublished() throws Exception {
        // "Second Letter" is taken down first, which leaves "First Letter" as the work's last
        // published free chapter.
        openWork("Letters in Spring", 1);
        unpublish("Second Letter");
        // Waits for the row to show 下架 before the second attempt starts.
        waitFor(() -> contains(row(list(R.id.editorbookinformationchapter_recyclerView), "Second Letter"), "下架"));
        StartApp.settle(activity.getWindow().getDecorView(), 2000);
        unpublish("First Letter");
        StartApp.settle(activity.getWindow().getDecorView(), 2000);
        assertEquals("公開作品至少要有一篇上架的免費文章", ShadowToast.getTextOfLatestToast());
        // After the toast the row still shows 上架, so the refusal was kept.
        assertTrue(contains(row(list(R.id.editorbookinformationchapter_recyclerView), "First Letter"), "上架"));
    }

    @Test
    public void mediaLibraryListsTheWorksImagesAndDeletesTheSelectedOne() throws Exception {
        openNewChapter();
        click(R.id.EditorChapter_media_btn);
        RecyclerView media = list(R.id.EditorChapter_media);
        // The work's library is expected to list both seeded images.
        waitFor(() -> row(media, "lighthouse.png") != null && row(media, "bottle.png") != null);
        row(media, "lighthouse.png").performClick();
        // Selecting an image shows the media bar, which the app records in app.mediaBarShown.
        waitFor(() -> app.mediaBarShown);
        click(R.id.EditorChapter_media_delete);
        // Deleting the selected image leaves exactly one item, and the other image is still
        // listed.
        waitFor(() -> media.getAdapter().getItemCount() == 1 && row(media, "bottle.png") != null);
        assertTrue(!app.mediaBarShown);
    }

    @Test
    public void insertImageOffersTheLibraryAndPutsThePickedImageIntoTheText() throws Exception {
        openNewChapter();
        click(R.id.EditorChapter_insertImage);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        android.widget.ListView names = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The picker lists image names, and index 1 is expected to be bottle.png.
        assertEquals("bottle.png", names.getAdapter().getItem(1));
        // the editor page reports itself loaded, as the renderer would
        WebView editor = (WebView) activity.findViewById(R.id.EditorChapter_editor);
        shadowOf(editor).getWebViewClient().onPageFinished(editor, "file:///android_asset/editor.html");
        shadowOf(names).performItemClick(1);
        // Runs the posted work so the JavaScript call has been made before it is read back.
        shadowOf(Looper.getMainLooper()).idle();
        // The inserted mark carries the image's full URL, built from the picked name.
        assertEquals("javascript:RE.insertImageMark('https://books.example/dcstore/img/bottle.png');",
                shadowOf(editor).getLastEvaluatedJavascript());
    }
}
