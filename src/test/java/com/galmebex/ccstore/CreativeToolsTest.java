/*
 * Robolectric tests of the 創作工具 tab of the seeded work "Letters in Spring": the writing target,
 * sticky notes, characters, character groups and relations, all against the stub server, which is
 * reset after every test. They reuse AuthorToolsTest's WRITER account and its static helpers
 * (waitFor, page, row, assertOpaque), and add local helpers to open the tools, add a note and file
 * a character in a group. Results are checked on screen and in state the app keeps on
 * MyGlobalValue, such as noteJson, noteList, roleList and chartLayout.
 */
package com.galmebex.ccstore;

import static com.galmebex.ccstore.AuthorToolsTest.contains;
import static com.galmebex.ccstore.AuthorToolsTest.page;
import static com.galmebex.ccstore.AuthorToolsTest.row;
import static com.galmebex.ccstore.AuthorToolsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myeditor.RichEditorV2_forEditorCreativeToolsStickyNotes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Creative tools of a work (tab 創作工具): sticky notes, characters, groups and relations. */
@RunWith(RobolectricTestRunner.class)
public class CreativeToolsTest {

    private MainActivity activity;
    private MyGlobalValue app;

    /** The works, chapters and tools changed here go back to the seeded data for the next test. */
    @After
    public void restoreSeed() throws Exception {
        StubServer.reset();
    }

    @Before
    public void setUp() throws Exception {
        // The server is made ready before the activity is built, as in AuthorToolsTest.
        StubServer.ensureRunning();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        app = (MyGlobalValue) activity.getApplication();
        StartApp.settle(activity.getWindow().getDecorView(), 10000);
        // The account is set only after startup has settled, with the token built from the same
        // account.
        app.account = AuthorToolsTest.WRITER;
        app.loginToken = "um2=" + AuthorToolsTest.WRITER;
    }

    RecyclerView list(int id) {
        return (RecyclerView) activity.findViewById(id);
    }

    void click(int id) {
        activity.findViewById(id).performClick();
    }

    void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Key by key at the cursor, as the keyboard does. */
    void typeKeys(int id, String text) {
        // The cursor goes to the end, and each character is inserted separately at the selection
        // end. Any limit the field applies then acts keystroke by keystroke, as with a keyboard:
        // 60 typed characters leave 50.
        EditText edit = (EditText) activity.findViewById(id);
        edit.setSelection(edit.length());
        for (char c : text.toCharArray()) {
            edit.getText().insert(edit.getSelectionEnd(), String.valueOf(c));
        }
    }

    /** Create tab → "Letters in Spring" → 創作工具 → the tool row with this title. */
    void openTool(String tool) throws Exception {
        openTools();
        waitFor(() -> row(list(R.id.EditorCreativeTools_recycle), tool) != null);
        // The tool row is found by its title, and the click goes to its ALLlayout child.
        row(list(R.id.EditorCreativeTools_recycle), tool).findViewById(R.id.EditorCreativeToolsAdapter_ALLlayout).performClick();
    }

    void openTools() throws Exception {
        click(R.id.main_tab_create);
        waitFor(() -> row(list(R.id.EditorHome_recycler), "Letters in Spring") != null);
        StartApp.settle(activity.getWindow().getDecorView(), 3000);
        row(list(R.id.EditorHome_recycler), "Letters in Spring").performClick();
        // Index 2 is the 創作工具 tab, chosen only after the pager has an adapter. Callers wait for
        // the tab's own views.
        waitFor(() -> page(activity) instanceof EditorBookInformationFragment
                && ((ViewPager) activity.findViewById(R.id.EditorBookInformation_container)).getAdapter() != null);
        ((ViewPager) activity.findViewById(R.id.EditorBookInformation_container)).setCurrentItem(2);
    }

    /** Signed in (the Mine page has read the account), a work without a target offers 立即設定; a target set shows at once. */
    @Test
    public void writingTargetIsSetAndShownAtOnce() throws Exception {
        // The Mine tab is opened first, and the test waits for app.userInfo, so the account has
        // been read before the tools tab asks about a target.
        click(R.id.main_tab_mine);
        waitFor(() -> app.userInfo != null);
        openTools();
        // A work without a target shows the 立即設定 layout.
        waitFor(() -> activity.findViewById(R.id.EditorCreativeTools_NoSettingWordCountTarget_layout).isShown());
        click(R.id.EditorCreativeTools_setting);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_et)).setText("100000");
        dialog.findViewById(R.id.editorcreativetoolsdialog_ok).performClick();
        waitFor(() -> activity.findViewById(R.id.EditorCreativeTools_HaveSettingWordCountTarget_MainLayout).isShown()
                && ((TextView) activity.findViewById(R.id.EditorCreativeTools_HaveSettingWordCountTarget)).getText().toString().equals("100000"));
    }

    void back() throws Exception {
        activity.onBackPressed();
        // Every back is followed by a 2-second settle, so the page below is active again before
        // the next step.
        StartApp.settle(activity.getWindow().getDecorView(), 2000);
    }

    /** 新增 → title and text → 下一步 → tag → 儲存: the edit page then shows the saved note. */
    void addNote(String title, String tag) throws Exception {
        // Notes are made in two steps: title and body first, then the tag page, which saves.
        click(R.id.EditorCreativeToolsStickyNotes_AddData_layout);
        waitFor(() -> page(activity) instanceof StickyNoteEditFragment);
        AuthorToolsTest.assertOpaque(activity);
        type(R.id.EditorCreativeToolsStickyNotesEdit_title, title);
        ((RichEditorV2_forEditorCreativeToolsStickyNotes) activity.findViewById(R.id.EditorCreativeToolsStickyNotesEdit_editor))
                .setHtml("The keeper lies.");
        click(R.id.EditorCreativeToolsStickyNotesEdit_next);
        waitFor(() -> page(activity) instanceof StickyNoteEditFragment2);
        AuthorToolsTest.assertOpaque(activity);
        // The tag is typed with a leading '#'. stickyNotesAreAddedDeletedAndEdited expects "plot"
        // to be stored for "#plot".
        type(R.id.EditorCreativeToolsStickyNotesEditTag_et, tag);
        click(R.id.EditorCreativeToolsStickyNotesEditTag_save_tv);
        // Saving returns to the first edit page. app.noteJson holds the saved note there.
        waitFor(() -> page(activity) instanceof StickyNoteEditFragment && app.noteJson != null);
        assertEquals(title, app.noteJson.getString("title"));
        back();
        // After back, the list must show the new note's title.
        waitFor(() -> row(list(R.id.EditorCreativeToolsStickyNotes_recycler), title) != null);
    }

    /** On a work without notes, the first note saved shows in the list at once, not behind 尚無便利貼. */
    @Test
    public void firstNoteShowsAsSoonAsSaved() throws Exception {
        openTool("便利貼");
        waitFor(() -> page(activity) instanceof StickyNotesFragment);
        // The empty-state layout is on screen before the first note and gone right after it.
        assertTrue(activity.findViewById(R.id.EditorCreativeToolsStickyNotes_EmptyLayout).isShown());
        addNote("Clue", "#plot");
        assertTrue(!activity.findViewById(R.id.EditorCreativeToolsStickyNotes_EmptyLayout).isShown());
    }

    /** Two notes are added; the first is deleted (confirmed in the dialog), the other is edited. */
    @Test
    public void stickyNotesAreAddedDeletedAndEdited() throws Exception {
        openTool("便利貼");
        waitFor(() -> page(activity) instanceof StickyNotesFragment);
        AuthorToolsTest.assertOpaque(activity);
        addNote("Clue", "#plot");
        // The stored tag drops the '#' that was typed.
        assertEquals("plot", app.noteJson.getString("tag"));
        addNote("Alibi", "#time");

        // Deleting goes through the row's delete layout and the alert's positive button.
        row(list(R.id.EditorCreativeToolsStickyNotes_recycler), "Clue")
                .findViewById(R.id.adapter_EditorCreativeToolsStickyNotes_delete_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Both the list row and app.noteList must show only the note that is left.
        waitFor(() -> row(list(R.id.EditorCreativeToolsStickyNotes_recycler), "Clue") == null && app.noteList.length() == 1);

        // edit: the row opens the note again
        row(list(R.id.EditorCreativeToolsStickyNotes_recycler), "Alibi").performClick();
        waitFor(() -> page(activity) instanceof StickyNoteEditFragment);
        type(R.id.EditorCreativeToolsStickyNotesEdit_title, "Alibi 2");
        click(R.id.EditorCreativeToolsStickyNotesEdit_next);
        waitFor(() -> page(activity) instanceof StickyNoteEditFragment2);
        click(R.id.EditorCreativeToolsStickyNotesEditTag_save_tv);
        waitFor(() -> app.noteJson != null && app.noteJson.getString("title").equals("Alibi 2"));
        back();
        waitFor(() -> row(list(R.id.EditorCreativeToolsStickyNotes_recycler), "Alibi 2") != null);
    }

    /** New character: its name is cut at 50 characters, it is filed in a new group and then edited and deleted. */
    @Test
    public void characterIsAddedInAGroupEditedAndDeleted() throws Exception {
        openTool("角色關係圖");
        waitFor(() -> page(activity) instanceof RoleManagerFragment);
        AuthorToolsTest.assertOpaque(activity);
        click(R.id.EditorCreativeToolsRoles_AddData_layout);
        waitFor(() -> page(activity) instanceof RolesEditFragment);
        AuthorToolsTest.assertOpaque(activity);
        StringBuilder longName = new StringBuilder();
        // 60 characters, 10 over the 50 the field must keep.
        for (int i = 0; i < 60; i++) longName.append('a');
        typeKeys(R.id.RolesEdit_name, longName.toString());
        assertEquals(50, ((EditText) activity.findViewById(R.id.RolesEdit_name)).getText().length());
        // setText replaces the cut name with the real one.
        type(R.id.RolesEdit_name, "Lamplighter");
        type(R.id.RolesEdit_importance, "8");
        // a range filter keeps a first digit that more digits bring into range (10–20: "1" on the way to "15")
        assertEquals(null, new com.galmebex.ccstore.customclass.RangeInputFilter("10", "20").filter("1", 0, 1, new android.text.SpannedString(""), 0, 0));
        addRoleInGroup("Family");
        waitFor(() -> app.roleList != null && app.roleList.toString().contains("Lamplighter"));
        // After the role is saved the role page is still shown, and the importance typed earlier
        // is kept.
        assertEquals("8", ((EditText) activity.findViewById(R.id.RolesEdit_importance)).getText().toString());
        back();
        waitFor(() -> page(activity) instanceof RoleManagerFragment && row(list(R.id.EditorCreativeToolsRoles_recycler), "Lamplighter") != null);

        // edit the description
        row(list(R.id.EditorCreativeToolsRoles_recycler), "Lamplighter").performClick();
        waitFor(() -> page(activity) instanceof RolesEditFragment);
        type(R.id.RolesEdit_BriefDescription, "Keeps the light.");
        EditText importance = (EditText) activity.findViewById(R.id.RolesEdit_importance);
        // The whole text is replaced at once, so the field must read "5", not "85" or "58".
        importance.getText().replace(0, importance.length(), "5"); // the 8 selected and overtyped
        assertEquals("5", importance.getText().toString());
        activity.findViewById(R.id.save_tv).performClick();
        // The list row must now show the new description.
        waitFor(() -> page(activity) instanceof RoleManagerFragment && row(list(R.id.EditorCreativeToolsRoles_recycler), "Keeps the light.") != null);

        // delete
        row(list(R.id.EditorCreativeToolsRoles_recycler), "Lamplighter").findViewById(R.id.adapter_EditorCreativeToolsRoles_delete_layout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The character must be gone from app.roleList too, not only from the screen.
        waitFor(() -> !app.roleList.toString().contains("Lamplighter"));
    }

    @Test
    public void characterWithoutNameIsRefused() throws Exception {
        // A name is required. An importance alone must not be saved.
        openTool("角色關係圖");
        waitFor(() -> page(activity) instanceof RoleManagerFragment);
        click(R.id.EditorCreativeToolsRoles_AddData_layout);
        waitFor(() -> page(activity) instanceof RolesEditFragment);
        type(R.id.RolesEdit_importance, "3");
        activity.findViewById(R.id.save_tv).performClick();
        StartApp.settle(activity.getWindow().getDecorView(), 1000);
        // The toast names the missing field, and the role page stays open.
        assertEquals("請輸入必填欄位", ShadowToast.getTextOfLatestToast());
        assertTrue(page(activity) instanceof RolesEditFragment);
    }

    /** Two characters of one group are related; the chart overlay then shows both with the relation. */
    @Test
    public void charactersAreRelatedAndCharted() throws Exception {
        openTool("角色關係圖");
        waitFor(() -> page(activity) instanceof RoleManagerFragment);
        // Both characters go into the group "Harbour". The second pass finds the group already
        // there, so addRoleInGroup only checks it.
        for (String name : new String[]{"Keeper", "Sailor"}) {
            click(R.id.EditorCreativeToolsRoles_AddData_layout);
            waitFor(() -> page(activity) instanceof RolesEditFragment);
            type(R.id.RolesEdit_name, name);
            addRoleInGroup("Harbour");
            back();
            waitFor(() -> page(activity) instanceof RoleManagerFragment && row(list(R.id.EditorCreativeToolsRoles_recycler), name) != null);
        }
        // SettingRole on Keeper's row opens the relation page, which lists the other characters.
        row(list(R.id.EditorCreativeToolsRoles_recycler), "Keeper").findViewById(R.id.adapter_EditorCreativeToolsRoles_SettingRole_layout).performClick();
        waitFor(() -> page(activity) instanceof EditorCreativeToolsRolesEditSettingFragment
                && row(list(R.id.EditorCreativeToolsRolesEditSetting_recycler), "Sailor") != null);
        AuthorToolsTest.assertOpaque(activity);
        row(list(R.id.EditorCreativeToolsRolesEditSetting_recycler), "Sailor").performClick();
        // Sailor is selected first, then the relation text is typed and saved. The list row must
        // then show it.
        type(R.id.EditorCreativeToolsRolesEditSetting_et, "friend");
        click(R.id.EditorCreativeToolsRolesEditSetting_save);
        waitFor(() -> row(list(R.id.EditorCreativeToolsRolesEditSetting_recycler), "friend") != null);
        back();
        // The chart is an overlay held in app.chartLayout rather than a new page.
        click(R.id.EditorCreativeToolsRoles_chart);
        waitFor(() -> app.chartLayout.getVisibility() == View.VISIBLE);
        // An inner WebAppInterface tied to the activity is made directly, to read the data the
        // chart page would ask for. It must name both characters and the relation.
        String chart = activity.new WebAppInterface(activity).getChartData();
        assertTrue(chart, chart.contains("Keeper") && chart.contains("Sailor") && chart.contains("friend"));
    }

    /** The group of a saved character is renamed: the group list and the character's group field show the new name at once. */
    @Test
    public void renamedGroupShowsItsNewName() throws Exception {
        openTool("角色關係圖");
        waitFor(() -> page(activity) instanceof RoleManagerFragment);
        click(R.id.EditorCreativeToolsRoles_AddData_layout);
        waitFor(() -> page(activity) instanceof RolesEditFragment);
        type(R.id.RolesEdit_name, "Librarian");
        // addRoleInGroup leaves the test on the saved role's page, so the group page is opened
        // again from there.
        addRoleInGroup("Library");
        click(R.id.RolesEdit_category);
        waitFor(() -> page(activity) instanceof RoleCategoryEditFragment && row(list(R.id.EditorCreativeToolsRolesEditCategory_recycler), "Library") != null);
        // The edit layout of the group's row opens the rename dialog.
        row(list(R.id.EditorCreativeToolsRolesEditCategory_recycler), "Library")
                .findViewById(R.id.adapter_EditorCreativeToolsRolesEditCategory_edit_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editorcreativetoolsroleseditcategory_dialog_dialog_et)).setText("Town Library");
        dialog.findViewById(R.id.editorcreativetoolsroleseditcategory_dialog_dialog_ok).performClick();
        waitFor(() -> row(list(R.id.EditorCreativeToolsRolesEditCategory_recycler), "Town Library") != null);
        back();
        // Back on the role page, the group field shows the new name without reopening the
        // character.
        assertEquals("Town Library", ((EditText) activity.findViewById(R.id.RolesEdit_category)).getText().toString());
    }

    /** From the role page: the group field → group page, a group created there is checked and the role saved. */
    private void addRoleInGroup(String group) throws Exception {
        // Starts on RolesEditFragment. The group field opens the group page.
        click(R.id.RolesEdit_category);
        waitFor(() -> page(activity) instanceof RoleCategoryEditFragment);
        AuthorToolsTest.assertOpaque(activity);
        // A group is created through the dialog only if no row contains its name, so a second call
        // for the same group reuses it.
        if (row(list(R.id.EditorCreativeToolsRolesEditCategory_recycler), group) == null) {
            click(R.id.EditorCreativeToolsRolesEditCategory_tag_add_layout);
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.editorcreativetoolsroleseditcategory_dialog_dialog_et)).setText(group);
            dialog.findViewById(R.id.editorcreativetoolsroleseditcategory_dialog_dialog_ok).performClick();
            waitFor(() -> row(list(R.id.EditorCreativeToolsRolesEditCategory_recycler), group) != null);
        }
        row(list(R.id.EditorCreativeToolsRolesEditCategory_recycler), group)
                .findViewById(R.id.adapter_EditorCreativeToolsRolesEditCategory_action_layout).performClick();
        // Saving on the group page saves the role and returns to the role page.
        click(R.id.EditorCreativeToolsRolesEditCategory_save_tv);
        waitFor(() -> page(activity) instanceof RolesEditFragment);
    }
}
