/*
 * Checks that MemberDBHelper keeps one row per member id: a second insertData for the same id
 * replaces the stored values instead of adding a row. It also checks that deleteMemberData reports
 * whether it removed anything.
 */
package com.galmebex.tools.snslogin.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MemberDBHelperTest {

    /**
     * Only the member id, um2 and e-mail vary between calls; the other columns get fixed values.
     */
    private static void insert(MemberDBHelper helper, String memberId, String um2, String email) {
        helper.insertData(memberId, um2, "dev", "big", "udn", "acc", "tfb", "no", "Name", "link",
                "pic", email, "0900", "2000-01-01", "M", "app", "old", "TW", "hash", "android");
    }

    @Test
    public void insertThenUpdateKeepsOneRowAndDeleteRemovesIt() {
        MemberDBHelper helper = new MemberDBHelper(RuntimeEnvironment.getApplication());
        insert(helper, "m1", "cookie-1", "a@example.com");
        // Same id m1 with a new um2 and e-mail; the count of 1 below shows this became an update.
        insert(helper, "m1", "cookie-2", "b@example.com");

        try (Cursor c = helper.getMemberData("m1")) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("cookie-2", c.getString(c.getColumnIndexOrThrow(MemberDBHelper.MemberEntry.COLUMN_NAME_UM2)));
            assertEquals("b@example.com", c.getString(c.getColumnIndexOrThrow(MemberDBHelper.MemberEntry.COLUMN_NAME_EMAIL)));
        }
        assertTrue(helper.deleteMemberData("m1"));
        // A second delete of the same id finds no row and returns false.
        assertFalse(helper.deleteMemberData("m1"));
        try (Cursor c = helper.getTotalMemberData()) {
            // Robolectric gives each test a fresh application, so no rows remain from other tests.
            assertEquals(0, c.getCount());
        }
    }
}
