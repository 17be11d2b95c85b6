/*
 * Runs only for a non-null member result. It first reports the login to the activity through
 * onMemberLogin. It then copies the member's data into the "MemberAccount" template record and
 * inserts or updates that record under the member's big_udn_id. Finally it hides the top fragment
 * layout and the back action and calls onLoginFinished. A null result does nothing.
 */
package com.galmebex.ccstore;

import android.util.Log;
import android.view.View;

import com.galmebex.ccstore.db.MemberRecord;
import com.galmebex.ccstore.gt.R;
import com.galmebex.tools.snslogin.member.GetMemberDataTask;
import com.galmebex.tools.snslogin.member.MemberData;

import java.util.List;

final class MemberLoginResultListener implements GetMemberDataTask.ResultListener {
	final MainActivity activity;

	MemberLoginResultListener(final MainActivity activity) {this.activity = activity;}

	@Override
	public final void onFinished(final MemberData memberData) {
		MemberData memberData2 = memberData;
		if (memberData2 != null) {
			Log.d("MainActivity",
					"20181008 memberData.getBig_udn_id() : "
							+ memberData2.getBig_udn_id());
			Log.d("MainActivity", "20181008 memberData.getUm2() : "
					+ memberData2.getUm2());
			Log.d("MainActivity", "20181008 memberData.getMember_id() : "
					+ memberData2.getMember_id());
			Log.d("MainActivity", "20181008 memberData.getEmail() : "
					+ memberData2.getEmail());

			// The last argument is always passed as an empty string.
			activity.onMemberLogin(memberData2.getBig_udn_id(),
					memberData2.getUm2(), memberData2.getMember_id(),
					memberData2.getEmail(), "");

			// The template record "MemberAccount" (made with the table) is filled in with this member.
			final List<MemberRecord> memberList = activity.globalValue.memberDao
					.findByAccount("MemberAccount");

			// If the template record is missing, get(0) throws IndexOutOfBoundsException, which is
			// not caught here, and nothing after this point runs.
			Log.d("size", memberList.size() + "");
			// Becomes the account key that the insert-or-update check below looks up.
			memberList.get(0).memberAccount = memberData2.getBig_udn_id();
			memberList.get(0).cookieUm2 = memberData2.getUm2();
			memberList.get(0).loginStatus = "false";

			final String currentDateTime = MyGlobalValue.currentDateTime();
			final String currentDateTime0 = currentDateTime
					.substring(0, currentDateTime.length() - 3);
			memberList.get(0).loginDate = currentDateTime0;
			memberList.get(0).deviceId = memberData2.getDevice_id();
			try {
				// Email and name are stored as empty strings, not as the member's values.
				memberList.get(0).email = "";
			} catch (Exception e) {Log.d("MainActivity", "20181108 null error");}
			memberList.get(0).gender = memberData2.getGender();
			memberList.get(0).link = memberData2.getLink();
			memberList.get(0).location = memberData2.getLocation();
			memberList.get(0).memberId = memberData2.getMember_id();
			memberList.get(0).mobileNumber = memberData2.getMobile_number();
			try {
				memberList.get(0).name = "";
			} catch (Exception e) {Log.d("MainActivity", "20181108 空字串 error");}
			memberList.get(0).profilePicture = memberData2.getProfile_picture();
			// For example, big_udn_id "abc" gives the picture path "abc/".
			memberList.get(0).profilePicturePath = memberData2.getBig_udn_id() + "/";
			memberList.get(0).snsAccount = memberData2.getSns_account();
			memberList.get(0).snsType = memberData2.getSns_type();
			memberList.get(0).testUpgrade = "20181017";

			// Inserts when no record exists yet under the member's big_udn_id and updates
			// otherwise; in both cases the filled template object is what gets written.
			if (activity.globalValue.memberDao.findByAccount(memberData2.getBig_udn_id()).size() == 0) {
				activity.globalValue.memberDao.insertMember(memberList.get(0));
			} else {
				activity.globalValue.memberDao.updateMember(memberList.get(0));
			}
			Log.d("size", activity.globalValue.memberDao.getAll().size() + "");

			// The views are hidden only after the database writes have finished.
			activity.findViewById(R.id.fragment_layout_top)
					.setVisibility(View.GONE);
			activity.backAction.setVisibility(View.GONE);

			activity.onLoginFinished(activity.appContext);
		}
	}
}
