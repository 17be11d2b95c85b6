package com.galmebex.ccstore;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.galmebex.ccstore.customclass.CircleTransformation;
import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.net.ApiRequestTask;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the PointRecord reply: nickname and avatar, then point balance and list, then the GT
 * status query.
 */
final class UserInformationFragment$3 implements ApiRequestTask.ResponseListener {
    final UserInformationFragment fragment;
    final Context context;

    UserInformationFragment$3(UserInformationFragment userinformationfragment, Context context1) {
        fragment = userinformationfragment;
        context = context1;
    }

    @Override
    public final void onResponse( String response) {
        String avatar;
        JSONObject jsonObject;
        JSONObject bo;
        RequestCreator requestCreator;
        double a;
        DecimalFormat df;
        double dd;
        Handler handler;
        try {
            // A null reply means no response arrived. A network hint is shown and nothing else on
            // the page is filled.
            if (response == null) {
                Toast.makeText(fragment.getActivity(), "\u8ACB\u78BA\u8A8D\u7DB2\u8DEF\u9023\u7DDA\u72C0\u614B", 0).show();
                return;
            }
            jsonObject = new JSONObject(response);
            if (!jsonObject.getString("status").equals("200")) {
                Toast.makeText(fragment.getActivity(), "Something Went Wrong", 0).show();
                return;
            }
            // Nickname and avatar come from globalValue.memberInfo, not from this reply; the reply
            // only gates them through its status.
            bo = fragment.globalValue.memberInfo;
            // An empty nickname shows a prompt text instead.
            if (bo.get("reader_nickname").toString().equals(""))
                fragment.nameText.setText("\u8a2d\u5b9a\u66b1\u7a31\u53ca\u8096\u50cf");
            else
                fragment.nameText.setText(bo.get("reader_nickname").toString());
            fragment.attentionCountText.setText("37");
        }
        catch (JSONException e) {
            e.printStackTrace();
            // These returns also keep bo and jsonObject definitely assigned for the two blocks
            // below.
            return;
        }
        catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // A separate try block, so an avatar failure does not stop the point balance, list and GT
        // query below.
        try {
            if (bo.get("reader_avatar").toString().equals("")) {
                requestCreator = Picasso.with(fragment.getContext()).load(R.drawable.default_member).memoryPolicy(MemoryPolicy.NO_CACHE).transform(new CircleTransformation()).resize(300, 300).centerCrop();
            }
            else {
                avatar = bo.get("reader_avatar").toString();
                String currenttTimestamp1 = MyGlobalValue.dateStringToTimestamp(UserInformationFragment.getCurrentTimeString(fragment));
                // The last three characters of the timestamp string are dropped. The random part
                // added below is an int from 1 to 999, so two loads within the same timestamp
                // still get different URLs.
                String currenttTimestamp2 = currenttTimestamp1.substring(0, currenttTimestamp1.length() - 3);
                // Picasso caches by URL, so the avatar URL gets a timestamp and random suffix
                fragment.avatarUrl = avatar.toString() + "?=" + currenttTimestamp2 + (int) (Math.random() * 999.0 + 1.0) + " ";
                Log.d("UserInformation_v1_reader", "20180522 R : " + fragment.avatarUrl);
                requestCreator = Picasso.with(fragment.getContext()).load(fragment.avatarUrl).error(R.drawable.default_member).memoryPolicy(MemoryPolicy.NO_CACHE).transform(new CircleTransformation()).resize(300, 300).centerCrop();
            }
            requestCreator.into(fragment.userImage);
            fragment.userImage.setVisibility(View.VISIBLE);
            fragment.editButton.setImageResource(R.drawable.icon_revisebig);
            // Only reached when the avatar request was set up without an exception; otherwise
            // loadingFlag stays FALSE as the edit button left it.
            fragment.globalValue.loadingFlag = Boolean.TRUE;
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        try {
            a = Double.parseDouble(jsonObject.getString("remain_u_point").toString());
            df = new DecimalFormat("##.0");
            // Rounds to one decimal with DecimalFormat's default half-even mode, e.g. 12.345 gives
            // "12.3". A whole 7 becomes 7.0, and 0.04 formats as ".0", which parses to 0.0.
            dd = Double.parseDouble(df.format(a));
            // remainPoint is stored before the adapter is created and published to globalValue.
            fragment.globalValue.remainPoint = String.valueOf(dd);
            LinearLayoutManager layoutManager = new LinearLayoutManager(fragment.getContext());
            fragment.recyclerView.setLayoutManager(layoutManager);
            ItemAdapter listAdapter = new ItemAdapter(fragment.getActivity(), fragment.getContext());
            fragment.globalValue.itemAdapter = listAdapter;
            fragment.recyclerView.setAdapter(listAdapter);
            fragment.getActivity().getSystemService("input_method");
            handler = new Handler();
            // The version label appears 200 ms later, through UserInformationFragment$3$1.
            handler.postDelayed(new UserInformationFragment$3$1(this), 200L);
            if (Constants.TRUE) {
                // The GT panel is filled only after a successful point record reply. Any exception
                // above skips this query.
                UserInformationFragment.requestGtService(fragment, context, "query");
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
