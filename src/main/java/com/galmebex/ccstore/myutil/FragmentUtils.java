/*
 * Moves the app between pages inside the single container R.id.fragment_layout, using one fragment
 * transaction per call. switchPage runs ApiRequestTask.execute and clears the loading views and
 * content root held on the MyGlobalValue application object. It records the previous and new
 * reader type there, then walks an ordered chain of origin/target tests in which the first match
 * decides between add, replace, hide or show and which animations to use. Add with addToBackStack
 * keeps the old page beneath the new one so Back can reverse it, while replace discards the old
 * page. pendingFlag, isLoggedIn and network state on the shared object also steer the choice, and
 * one commit ends the call.
 */
package com.galmebex.ccstore.myutil;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import com.galmebex.ccstore.BookBuyChapterFragment;
import com.galmebex.ccstore.EditorBookInformationFragment;
import com.galmebex.ccstore.EditorHomeFragment;
import com.galmebex.ccstore.MyGlobalValue;
import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.PageTypes.PageType;
import com.galmebex.ccstore.net.ApiRequestTask;

public final class FragmentUtils {

    public static final class FragmentSwitcher {
        private static String logTag = "MyTool";

        /**
         * The activity's application context must be a MyGlobalValue, or the cast below throws
         * ClassCastException. gv.fragmentManager and gv.contentRoot must already be set.
         * toFragment must be non-null, because its class name becomes the tag for every add and
         * replace here. Because of that tag, the findFragmentByTag lookups further down can find a
         * page by its class name.
         */
        public static void switchPage(
                Activity activity,
                PageTypes.PageType origin,
                Fragment toFragment,
                PageTypes.PageType target) {
            // Runs on every page switch, before any UI work, whichever branch follows.
            ApiRequestTask.execute();
            final MyGlobalValue gv = (MyGlobalValue) activity.getApplicationContext();
            gv.hideLoadingViews();

            // Every branch below only queues operations on this one transaction; nothing takes
            // effect until the single commit at the end.
            final FragmentTransaction transaction = gv.fragmentManager.beginTransaction();
            // The content root is hidden on every switch, whatever the page pair.
            gv.contentRoot.setVisibility(View.GONE);
            // Read before readerType is overwritten with target on the next line, so
            // lastReaderType keeps what getReaderType reported before this switch; swapping the
            // two lines would lose that value.
            gv.lastReaderType = MyGlobalValue.getReaderType();
            MyGlobalValue.readerType = target;
            Log.d("MyTool", "20180730 換頁：" + origin + " to " + target);

            gv.fragmentManager.getBackStackEntryCount();
            // Home to Home adds rather than replaces, so any fragment already in the container
            // stays attached under the new one.
            if (origin == PageType.HomeFragment && target == PageType.HomeFragment) {
                transaction.add(
                        R.id.fragment_layout,
                        toFragment,
                        toFragment.getClass().getName());
                // pendingFlag is cleared only in this branch and the next one; every later branch
                // leaves it as it was.
                gv.pendingFlag = false;
            } else if ((origin == PageType.HomeFragment && target == PageType.EditorHomeFragment) ||
                    (origin == PageType.EditorHomeFragment && target == PageType.HomeFragment) ||
                    (target == PageType.UserInformationOther) ||
                    (origin == PageType.UserInformationOther) ||
                    (gv.pendingFlag && (target == PageType.UserInformation_v1 || target == PageType.LoginTermsOfService)) ||
                    (origin == PageType.LoginTermsOfService && target == PageType.UserInformation_v1) ||
                    (origin == PageType.BookInformation && target == PageType.BookInformation)) {
                // Any switch to or from UserInformationOther lands here whatever the other side
                // is, because this test runs before the finer ones. For example,
                // UserInformationOther to BookInformation gives a plain replace with no animation
                // and no back stack entry. pendingFlag only matters here for a target of
                // UserInformation_v1 or LoginTermsOfService, and it is then cleared.
                transaction.replace(
                        R.id.fragment_layout,
                        toFragment,
                        toFragment.getClass().getName());
                gv.pendingFlag = false;
            } else {
                // From here the first matching pair wins, so a pair listed in two tests only ever
                // gets the earlier one. BookInformation to BookInformation never reaches this
                // chain because the test above already took it.
                if (origin == PageType.EditorHomeFragment && target == PageType.CreatorDataModify) {   // 創作者資料編輯
                    // The two-argument form sets only enter and exit animations. With replace and
                    // no back stack entry, the editor home is removed and Back cannot return to it
                    // through this transaction.
                    transaction.setCustomAnimations(
                            R.anim.fragment_slide_left_enter,
                            R.anim.fragment_slide_right_exit);
                    transaction.replace(R.id.fragment_layout, toFragment, toFragment.getClass().getName());
                } else if (origin == PageType.EditorChapter && target == PageType.EditorBookInformation) {   // 書籍編輯
                    transaction.setCustomAnimations(
                            R.anim.translate_r2,
                            R.anim.translate_r1);
                    transaction.replace(R.id.fragment_layout, toFragment, toFragment.getClass().getName());
                } else if (origin == PageType.CreatorDataModify && target == PageType.EditorHomeFragment) {   // 創作者資料編輯
                    // Uses the same animation pair as the chapter to book editing case above, for
                    // the return from profile editing to the editor home.
                    transaction.setCustomAnimations(
                            R.anim.translate_r2,
                            R.anim.translate_r1);
                    transaction.replace(R.id.fragment_layout, toFragment, toFragment.getClass().getName());
                } else if (origin == PageType.BookInformationDirectory && target == PageType.BookInformationBuyChapter) {    // 從書籍目錄到購買頁
                    // The page currently in the layout, the directory being left, is hidden
                    // beneath the new one.
                    transaction.setCustomAnimations(R.anim.translate_t2, R.anim.nomove)
                            .add(R.id.fragment_layout, toFragment, toFragment.getClass().getName())
                            .hide(gv.fragmentManager.findFragmentById(R.id.fragment_layout));
                } else if (origin == PageType.UserInformation_v1 && target == PageType.UserInformation_v1_Payment) {
                    // The current page is looked up before the add, so fc is the page being left
                    // and not the payment page. show(fc) keeps it visible under the new page; no
                    // back stack entry is made.
                    Fragment fc = gv.fragmentManager.findFragmentById(R.id.fragment_layout);
                    Log.d(logTag, "新頁面 右入，舊頁面 不動");
                    // An exit animation of 0 means the page underneath does not move while the new
                    // one slides in from the right.
                    transaction.setCustomAnimations(R.anim.fragment_slide_right_enter, 0)
                            .add(R.id.fragment_layout, toFragment, toFragment.getClass().getName())
                            .show(fc);
                } else if ((origin == PageType.BookInformation && target == PageType.BookInformationAuthorData) ||
                        (origin == PageType.BookInformation && target == PageType.BookInformationDirectory) ||
                        (origin == PageType.BookInformation && target == PageType.SearchFragment1) ||
                        (origin == PageType.HomeFragment && target == PageType.HomeSeeMore) ||
                        (origin == PageType.HomeFragment && target == PageType.NovelCategoryMain) ||
                        (origin == PageType.HomeFragment && target == PageType.HomeStoreNoTab) ||
                        (origin == PageType.HomeFragment && target == PageType.HomeStoreTab) ||
                        (origin == PageType.HomeFragment && target == PageType.SearchFragment1) ||
                        (origin == PageType.EditorCreativeToolsStickyNotesEdit && target == PageType.EditorCreativeToolsStickyNotesEditTag) ||
                        (origin == PageType.EditorCreativeToolsRolesEdit && target == PageType.EditorCreativeToolsRolesEditCategory) ||
                        (origin == PageType.MessageFragment && target == PageType.MessageReaderSend) ||
                        (origin == PageType.MessageFragment && target == PageType.BookInformationAuthorData) ||
                        (origin == PageType.MessageReaderSend && target == PageType.MessageReaderSend_MeBook_List) ||
                        (origin == PageType.MessageReaderSend_MeBook_List && target == PageType.MessageReaderSend_MeBook_Add) ||
                        (origin == PageType.EditorAddBookClass && target == PageType.EditorAddBookName) ||
                        (origin == PageType.EditorHomeFragment && target == PageType.EditorBookInformation) ||
                        (origin == PageType.EditorBookInformation && target == PageType.EditorBookInformationEdit) ||
                        (origin == PageType.EditorBookInformation && target == PageType.EditorBookInformationChapterPoint) ||
                        (origin == PageType.EditorBookInformation && target == PageType.EditorChapter) ||
                        (origin == PageType.EditorBookInformation && target == PageType.EditorCreativeToolsStickyNotes) ||
                        (origin == PageType.EditorBookInformation && target == PageType.EditorCreativeToolsRoles) ||
                        (origin == PageType.EditorCreativeToolsStickyNotes && target == PageType.EditorCreativeToolsStickyNotesEdit) ||
                        (origin == PageType.EditorCreativeToolsRoles && target == PageType.EditorCreativeToolsRolesEdit) ||
                        (origin == PageType.NovelChapterContent && target == PageType.NovelChapterContentMore) ||
                        (origin == PageType.HomeFragment && target == PageType.BookInformationAuthorData) ||
                        (origin == PageType.SecondBookCase && target == PageType.SearchFragment1)) {
                    // The four-argument form sets enter, exit, pop-enter and pop-exit. On Back the
                    // new page slides out to the right and the page underneath stays still. The
                    // back stack entry is named with the origin type's string, so popBackStack by
                    // that name can return to it.
                    Log.d("20180817", "20180817 : " + origin + " to " + target);
                    gv.fragmentManager.findFragmentById(R.id.fragment_layout);
                    Log.d(logTag, "新頁面 右入，舊頁面 不動");
                    transaction.setCustomAnimations(
                            R.anim.fragment_slide_right_enter,
                            0, 0,
                            R.anim.fragment_slide_right_exit)
                            .add(R.id.fragment_layout, toFragment, toFragment.getClass().getName())
                            .addToBackStack(origin.toString());
                } else if ((origin == PageType.BookInformationAuthorData && target == PageType.BookInformation) ||
                        (origin == PageType.HomeStoreTab && target == PageType.BookInformation) ||
                        (origin == PageType.HomeStoreNoTab && target == PageType.BookInformation) ||
                        (origin == PageType.HomeSeeMore && target == PageType.BookInformation) ||
                        (origin == PageType.NovelCategoryMain && target == PageType.NovelCategoryStore) ||
                        (origin == PageType.NovelCategoryStore && target == PageType.BookInformation) ||
                        (origin == PageType.BookCategoryMain && target == PageType.BookCategoryStore) ||
                        (origin == PageType.BookCategoryStore && target == PageType.BookInformation) ||
                        (origin == PageType.UserInformation_v1 && target == PageType.BookInformation) ||
                        (origin == PageType.SearchFragment1 && target == PageType.BookInformation) ||
                        (origin == PageType.NovelChapterContent && target == PageType.BookInformation) ||
                        (origin == PageType.HomeFragment && target == PageType.BookInformation) ||
                        (origin == PageType.HomeFragment && target == PageType.BookCategoryMain) ||
                        (origin == PageType.MessageFragment && target == PageType.MessageFollowManagement) ||
                        (origin == PageType.MessageFragment && target == PageType.BookInformation) ||
                        (origin == PageType.HomeFragment && target == PageType.UserInformation_v1_ReserveValue) ||
                        (origin == PageType.HomeFragment && target == PageType.BookCategoryStore) ||
                        (origin == PageType.HomeFragment && target == PageType.NovelCategoryStore) ||
                        (origin == PageType.NovelChapterContent && target == PageType.UserInformation_v1_ReserveValue) ||
                        (origin == PageType.UserInformation_v1 && target == PageType.UserInformation_v1_ReserveValue) ||
                        (origin == PageType.UserInformation_v1 && target == PageType.UserInformation_v1_ConsumerRecords) ||
                        (origin == PageType.UserInformation_v1 && target == PageType.UserInformation_v1_SalesStatistics) ||
                        (origin == PageType.HomeFragment && target == PageType.UserInformation_v1_ConsumerRecords) ||
                        (origin == PageType.EditorBookInformation && target == PageType.EditorNovelCategory) ||
                        (origin == PageType.SecondBookCase && target == PageType.BookInformation)) {
                    gv.fragmentManager.findFragmentById(R.id.fragment_layout);
                    Log.d(logTag, "新頁面 右入，舊頁面 不動 delay");
                    // Same as the branch above except the enter animation is the delayed variant.
                    transaction.setCustomAnimations(
                            R.anim.fragment_slide_right_enter_delay,
                            0, 0,
                            R.anim.fragment_slide_right_exit)
                            .add(R.id.fragment_layout, toFragment, toFragment.getClass().getName())
                            .addToBackStack(origin.toString());
                } else if (origin == PageType.EditorBookInformation && target == PageType.EditorBookCategory) {
                    gv.fragmentManager.findFragmentById(R.id.fragment_layout);
                    Log.d(logTag, "新頁面 右入，舊頁面 不動 delay");
                    // Only EditorBookInformation to EditorBookCategory uses this second delayed
                    // enter animation; the pop behaviour matches the branches above.
                    transaction.setCustomAnimations(
                            R.anim.fragment_slide_right_enter_delay_2,
                            0, 0,
                            R.anim.fragment_slide_right_exit)
                            .add(R.id.fragment_layout, toFragment, toFragment.getClass().getName())
                            .addToBackStack(origin.toString());
                } else if ((origin == PageType.UserInformation_v1_ReserveValue && target == PageType.HomeFragment) ||
                        origin == PageType.UserInformation_v1_Payment && target == PageType.UserInformation_v1 ||
                        origin == PageType.BookInformation && target == PageType.UserInformation_v1 ||
                        origin == PageType.EditorBookInformation && target == PageType.EditorHomeFragment) {
                    Log.d(logTag, "新頁面 不動，舊頁面 右出");
                    // Enter 0 and right-slide exit with replace: the old page slides away and is
                    // removed, and no back stack entry is kept.
                    transaction.setCustomAnimations(
                            0,
                            R.anim.fragment_slide_right_exit)
                            .replace(R.id.fragment_layout, toFragment, toFragment.getClass().getName());
                } else if ((origin == PageType.EditorHomeFragment && target == PageType.VerificationPersonal) ||
                        (origin == PageType.EditorHomeFragment && target == PageType.VerificationCompany) ||
                        (origin == PageType.UserInformation_v1_Payment && target == PageType.VerificationPersonal) ||
                        (origin == PageType.UserInformation_v1_Payment && target == PageType.VerificationCompany)) {
                    Fragment fc = gv.fragmentManager.findFragmentById(R.id.fragment_layout);
                    Log.d(logTag, "新頁面 下入，舊頁面 不動");
                    // The new page enters from below over the still-visible current page fc, with
                    // no back stack entry. The matching return pairs further down use replace with
                    // a downward exit.
                    transaction.setCustomAnimations(
                            R.anim.fragment_slide_under_enter,
                            0)
                            .add(R.id.fragment_layout, toFragment, toFragment.getClass().getName())
                            .show(fc);
                } else if ((origin == PageType.UserInformation_v1 && target == PageType.UserInformation_v1_writer_Modify) ||
                        (origin == PageType.UserInformation_v1 && target == PageType.UserInformation_v1_reader_Modify) ||
                        (origin == PageType.BookInformation && target == PageType.BookInformationReport) ||
                        (origin == PageType.BookInformation && target == PageType.BookInformationComment && !gv.pendingFlag) ||
                        (origin == PageType.MessageFragment && target == PageType.BookInformationComment) ||
                        (origin == PageType.BookInformation && target == PageType.NovelChapterContent) ||
                        (origin == PageType.BookInformationDirectory && target == PageType.NovelChapterContent) ||
                        (origin == PageType.SecondBookCase && target == PageType.NovelChapterContent) ||
                        (origin == PageType.HomeFragment && target == PageType.NovelChapterContent && gv.isLoggedIn) ||
                        (origin == PageType.EditorHomeFragment && target == PageType.EditorAddBookClass) ||
                        (origin == PageType.EditorHomeFragment && target == PageType.UserInformation_v1_writer_Modify) ||
                        (origin == PageType.EditorCreativeToolsRoles && target == PageType.EditorCreativeToolsRolesEditSetting) ||
                        (origin == PageType.NovelChapterContentMore && target == PageType.BookInformationReport)) {
                    // The bookcase view is hidden only when leaving SecondBookCase for the reader
                    // page.
                    if (origin == PageType.SecondBookCase && target == PageType.NovelChapterContent) {
                        gv.bookCaseView.setVisibility(View.GONE);
                    }

                    // Connectivity is checked through MyGlobalValue.getActivity() rather than the
                    // activity parameter. Only this offline bookcase-to-reader case gets the
                    // delayed slide-under enter.
                    if (origin == PageType.SecondBookCase && target == PageType.NovelChapterContent && !gv.isNetworkAvailable(MyGlobalValue.getActivity())) {
                        Log.d(logTag, "20181226 書櫃前往閱讀頁 且 沒有網路時 走 delay");
                        gv.fragmentManager.findFragmentById(R.id.fragment_layout);
                        Log.d(logTag, "新頁面 下入，舊頁面 不動");
                        transaction.setCustomAnimations(
                                R.anim.fragment_slide_under_enter_delay,
                                0, 0,
                                R.anim.fragment_slide_under_exit);
                    } else {
                        gv.fragmentManager.findFragmentById(R.id.fragment_layout);
                        Log.d(logTag, "新頁面 下入，舊頁面 不動");
                        transaction.setCustomAnimations(
                                R.anim.fragment_slide_under_enter,
                                0, 0,
                                R.anim.fragment_slide_under_exit);
                    }
                    // Both animation choices above share this add and back stack entry, so Back
                    // slides the reader or editor page down and reveals the page under it.
                    transaction.add(R.id.fragment_layout, toFragment, toFragment.getClass().getName())
                            .addToBackStack(origin.toString());
                } else if ((origin == PageType.UserInformation_v1_reader_Modify && target == PageType.UserInformation_v1) ||
                        (origin == PageType.UserInformation_v1_writer_Modify && target == PageType.UserInformation_v1) ||
                        (origin == PageType.VerificationPersonal && target == PageType.EditorHomeFragment) ||
                        (origin == PageType.VerificationCompany && target == PageType.EditorHomeFragment) ||
                        (origin == PageType.VerificationPersonal && target == PageType.UserInformation_v1_Payment) ||
                        (origin == PageType.VerificationCompany && target == PageType.UserInformation_v1_Payment) ||
                        (origin == PageType.UserInformation_v1_writer_Modify && target == PageType.EditorHomeFragment)) {
                    Log.d(logTag, "新頁面 不動，舊頁面 下出");
                    // Reverses the slide-under pages: the new page appears without animation while
                    // the old one slides down and is removed by replace.
                    transaction.setCustomAnimations(
                            0,
                            R.anim.fragment_slide_under_exit)
                            .replace(R.id.fragment_layout, toFragment, toFragment.getClass().getName());
                } else if ((origin == PageType.EditorBookInformation && target == PageType.EditorBookInformationList) ||
                        (origin == PageType.EditorBookInformation && target == PageType.EditorBookInformationListTow)) {
                    // newInstance is called only to get EditorBookInformationFragment's class
                    // name, which equals the tag given when that page was added or replaced here.
                    // The book information page is thereby hidden under the list without a back
                    // stack entry.
                    transaction.setCustomAnimations(R.anim.translate_l2, R.anim.nomove)
                            .add(R.id.fragment_layout, toFragment, toFragment.getClass().getName())
                            .hide(gv.fragmentManager.findFragmentByTag(EditorBookInformationFragment.newInstance(gv.selectedIndex).getClass().getName()));
                } else if (origin == PageType.BookInformationBuyChapter && target == PageType.BookInformationBuyChapterBatch) {
                    // Same pattern as the list case above: the tag lookup by
                    // BookBuyChapterFragment's class name finds the buy page, which is hidden
                    // under the batch page.
                    transaction.setCustomAnimations(R.anim.translate_t2, R.anim.nomove)
                            .add(R.id.fragment_layout, toFragment, toFragment.getClass().getName())
                            .hide(gv.fragmentManager.findFragmentByTag(BookBuyChapterFragment.newInstance().getClass().getName()));
                } else if (origin == PageType.BookInformationBuyChapterBatch && target == PageType.BookInformationBuyChapter) {
                    // replace removes every fragment in the container, including the buy page
                    // hidden when the batch page opened, and the batch page exits with
                    // translate_b1.
                    transaction.setCustomAnimations(R.anim.nomove, R.anim.translate_b1);
                    transaction.replace(R.id.fragment_layout, toFragment, toFragment.getClass().getName());
                } else {
                    // Fallback for any pair not listed above: plain replace with no animation and
                    // no back stack entry, and pendingFlag is left unchanged.
                    transaction.replace(R.id.fragment_layout, toFragment, toFragment.getClass().getName());
                }
            }
            // Plain commit throws IllegalStateException if called after the activity has saved its
            // state. The change is applied asynchronously, not before this method returns.
            transaction.commit();
        }
    }
}
