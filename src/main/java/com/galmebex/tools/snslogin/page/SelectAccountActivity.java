/*
 * Lists the saved accounts from MemberDBHelper in a ListView, with one extra "add account" row
 * after them. Tapping an account finishes the screen with result code SELECT_ACCOUNT_RETURN and
 * returns that account's email and member_id. The add row opens AddAccountActivity with this
 * screen's extras passed on, and the list is reloaded when that screen reports success. The manage
 * button toggles per-row remove buttons, which delete an account and refresh the list. The
 * activity and AccountAdapter share a single ArrayList, which loadMemberDataList refills in place,
 * so notifyDataSetChanged is enough to redraw.
 */
package com.galmebex.tools.snslogin.page;

import android.app.ActivityOptions;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmebex.tools.snslogin.R;
import com.galmebex.tools.snslogin.member.GetMemberDataTask;
import com.galmebex.tools.snslogin.member.MemberData;
import com.galmebex.tools.snslogin.sqlite.MemberDBHelper;

import java.util.ArrayList;

public class SelectAccountActivity extends AppCompatActivity {

    /**
     * The same instance is handed to AccountAdapter, so it must be cleared and refilled rather
     * than reassigned, or the adapter would keep showing stale rows.
     */
    ArrayList<MemberData> memberDataList;
    MemberDBHelper        memberDBHelper;
    AccountAdapter        mAccountAdapter;
    ListView              accountListView;
    ImageButton           imgBtn_back;
    Button                icon_manage;

    //管理狀態鎖
    boolean manage_status;
    /**
     * 999 is the result code this screen returns on every exit. 998 is the request code used to
     * start AddAccountActivity.
     */
    int     SELECT_ACCOUNT_RETURN = 999;
    int     ADD_ACCOUNT_RETURN = 998;

    String  siteName;
    int     browser_color;
    String  last_app;
    String  AWS_Cognito_ID;
    /**
     * Holds the email of the tapped account and is sent back under the "selectAccount" extra.
     */
    String  selectAccount;

    void initView(){
        accountListView = (ListView)findViewById(R.id.accountListView);

        imgBtn_back = (ImageButton)findViewById(R.id.imgBtn_back);
            imgBtn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The back button builds the same result as onBackPressed.
                    Intent rs_intent = new Intent();
                    rs_intent.putExtra("selectAccount",selectAccount);
                    // With no saved accounts, the result is sent with no intent at all.
                    if( memberDataList != null && memberDataList.size() != 0 ) SelectAccountActivity.this.setResult(SELECT_ACCOUNT_RETURN, rs_intent);
                    else SelectAccountActivity.this.setResult(SELECT_ACCOUNT_RETURN, null);
                    finish();
                    SelectAccountActivity.this.overridePendingTransition(R.anim.nomove, R.anim.slide_left_to_right);
                }
            });

        icon_manage    = (Button)findViewById(R.id.icon_manage);
            icon_manage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap flips manage_status and swaps the button label between manage and
                    // cancel.
                    if( mAccountAdapter != null ) {
                        manage_status = !manage_status;
                        if( manage_status ) icon_manage.setText(R.string.member_udn_account_manager_title_cancel);
                        else icon_manage.setText(R.string.member_udn_account_manager_title);
                        // The flag is pushed into the adapter before notifyDataSetChanged, so
                        // getView reads the new state when it redraws.
                        mAccountAdapter.setRemoveStatus(manage_status);
                        mAccountAdapter.notifyDataSetChanged();
                    }
                }
            });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list reloads only when AddAccountActivity returns addAccount_status set to true.
        if( requestCode == ADD_ACCOUNT_RETURN ){
                if( data != null ){
                        if( data.getExtras().getBoolean("addAccount_status") ){
                                loadMemberDataList();
                                mAccountAdapter.notifyDataSetChanged();
                        }
                }
        }
    }

    @Override
    public void onBackPressed() {
        Intent rs_intent = new Intent();
        rs_intent.putExtra("selectAccount",selectAccount);
        if( memberDataList != null && memberDataList.size() !=0 ) SelectAccountActivity.this.setResult(SELECT_ACCOUNT_RETURN, rs_intent);
        else SelectAccountActivity.this.setResult(SELECT_ACCOUNT_RETURN, null);
        finish();
        SelectAccountActivity.this.overridePendingTransition(R.anim.nomove, R.anim.slide_left_to_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if( getSupportActionBar() != null ) getSupportActionBar().hide();

        setContentView(R.layout.activity_selectaccount);

        initView();

        if(getIntent().getExtras() != null ) {
            siteName = getIntent().getExtras().getString("siteName");
            last_app = getIntent().getExtras().getString("last_app");
            // browser_color falls back to 0 when the extra is missing.
            browser_color = getIntent().getExtras().getInt("browser_color");
            AWS_Cognito_ID = getIntent().getExtras().getString("AWS_Cognito_ID");
        }

        manage_status = false;

        memberDBHelper = new MemberDBHelper(this);
        memberDataList = new ArrayList<>();
        loadMemberDataList();

        if( memberDataList != null ) {
            // The adapter starts with remove buttons hidden, matching manage_status being false.
            mAccountAdapter = new AccountAdapter(memberDataList, false);
            accountListView.setAdapter(mAccountAdapter);
        }

    }

    class AccountAdapter extends BaseAdapter {
        ArrayList<MemberData> memberDataList;
        boolean account_remove_status;

        AccountAdapter(ArrayList<MemberData> memberDataList, boolean account_remove_status){
            this.memberDataList = memberDataList;
            this.account_remove_status = account_remove_status;
        }

        @Override
        public int getCount() {
            // The extra row is the add-account entry. With 3 accounts there are 4 rows: positions
            // 0 to 2 are accounts and position 3 is the add row.
            return memberDataList.size()+1;
        }

        @Override
        public MemberData getItem(int i) {
            // Valid only for account positions; the add row at position size has no MemberData
            // behind it.
            return memberDataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;

            // Rows are recycled, so each branch below resets the visibility of the icon, the add
            // image and the remove button. Otherwise a reused add row would keep showing account
            // widgets, or the reverse.
            if( convertView ==null ){
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.account_adapter,parent,false);
                viewHolder = new ViewHolder();
                viewHolder.account_layout = (RelativeLayout) convertView.findViewById(R.id.account_layout);
                viewHolder.account_icon = (TextView)convertView.findViewById(R.id.account_icon);
                viewHolder.account_email = (TextView)convertView.findViewById(R.id.account_email);
                viewHolder.account_check = (ImageView)convertView.findViewById(R.id.account_check);
                viewHolder.account_add   = (ImageView)convertView.findViewById(R.id.account_add);
                viewHolder.account_remove = (Button) convertView.findViewById(R.id.account_remove);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

        // Any position below the list size is an account row; the position equal to the size is
        // the add row.
        if( position != memberDataList.size() ){

            //儲存過帳號的Icon.
            viewHolder.account_icon.setVisibility(View.VISIBLE);
            viewHolder.account_add.setVisibility(View.GONE);

            viewHolder.account_email.setText(memberDataList.get(position).getEmail());
            viewHolder.account_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                        // The tapped account's email and member_id become the result, and the
                        // screen finishes immediately.
                        selectAccount = memberDataList.get(position).getEmail();
                        String member_id = memberDataList.get(position).getMember_id();

                    Intent rs_intent = new Intent();
                    rs_intent.putExtra("selectAccount",selectAccount);
                    rs_intent.putExtra("member_id", member_id);
                    SelectAccountActivity.this.setResult(SELECT_ACCOUNT_RETURN, rs_intent);
                    finish();

                }
            });

            if( memberDataList.get(position).getEmail() != null )
            viewHolder.account_icon.setText((memberDataList.get(position).getEmail().substring(0,1)).toUpperCase());

            if( account_remove_status ) {
                viewHolder.account_remove.setVisibility(View.VISIBLE);
                viewHolder.account_remove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            // The position captured when the row was bound picks the member_id to
                            // delete.
                            removeAccount(memberDataList.get(position).getMember_id());
                    }
                });
            }
            else viewHolder.account_remove.setVisibility(View.GONE);

            // Badge colors cycle through four drawables by position. For example, position 5 gives
            // 5 % 4 = 1, which selects icon_account_color2.
            switch (position%4) {
                case 0:
                        viewHolder.account_icon.setBackgroundResource(R.drawable.icon_account_color1);
                        break;
                case 1:
                        viewHolder.account_icon.setBackgroundResource(R.drawable.icon_account_color2);
                        break;
                case 2:
                        viewHolder.account_icon.setBackgroundResource(R.drawable.icon_account_color3);
                        break;
                default:
                        viewHolder.account_icon.setBackgroundResource(R.drawable.icon_account_color4);
                break;
            }

        } else {
            //添加帳號.
            viewHolder.account_icon.setVisibility(View.INVISIBLE);
            viewHolder.account_add.setVisibility(View.VISIBLE);
            viewHolder.account_remove.setVisibility(View.GONE);

            viewHolder.account_email.setText(R.string.member_udn_account_manager_addition );
            viewHolder.account_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // siteName, last_app, browser_color and AWS_Cognito_ID are passed on unchanged
                    // to the add screen.
                    Intent addAccount_intent = new Intent();
                    addAccount_intent.setClass(SelectAccountActivity.this, AddAccountActivity.class);
                    addAccount_intent.putExtra("siteName", siteName);
                    addAccount_intent.putExtra("last_app", last_app);
                    addAccount_intent.putExtra("browser_color", browser_color);
                    addAccount_intent.putExtra("AWS_Cognito_ID", AWS_Cognito_ID);

                    ActivityOptions options =
                            ActivityOptions.makeCustomAnimation(SelectAccountActivity.this, R.anim.slide_bottom_to_top, R.anim.nomove);
                    // Starting with ADD_ACCOUNT_RETURN is what lets onActivityResult recognize
                    // this screen's return and reload the list.
                    startActivityForResult(addAccount_intent, ADD_ACCOUNT_RETURN, options.toBundle());
                }
            });

        }

            return convertView;
        }

        void setRemoveStatus( boolean status){
            this.account_remove_status = status;
        }

        class ViewHolder {
            RelativeLayout account_layout;
            TextView account_icon;
            TextView account_email;
            ImageView account_check;
            ImageView account_add;
            Button    account_remove;
        }
    }

    /**
     * Deletes the row from the database, then rebuilds the shared list and redraws it, so the list
     * matches the table again.
     */
    void removeAccount(String member_id) {
        memberDBHelper.deleteMemberData(member_id);
        loadMemberDataList();
        mAccountAdapter.notifyDataSetChanged();
    }

    /**
     * Refills memberDataList from the member table, newest insert first.
     */
    void loadMemberDataList() {
        // The list is cleared in place because the adapter holds this same object.
        memberDataList.clear();
        Cursor mCursor = memberDBHelper.getTotalMemberData();
        try {
            // If reading a row throws, the loop stops and the rows added so far are kept.
            while (mCursor.moveToNext())
                memberDataList.add(GetMemberDataTask.fromRow(mCursor));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The cursor is closed after the loop, whether or not reading failed.
        mCursor.close();
    }



}
