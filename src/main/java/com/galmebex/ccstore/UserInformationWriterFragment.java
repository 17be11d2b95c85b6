/*
 * Shows a writer profile page with a name, a fixed fan count, an avatar, an expandable author
 * introduction and a list backed by WriterInfoAdapter. onCreateView inflates the layout and caches
 * the MyGlobalValue application. onActivityCreated relies on both and fills the views from the
 * userInfo JSON stored there. Half a second later it compares the introduction heights to decide
 * whether to show the expand toggle. The toggle's click handler then uses that distance, together
 * with expandState and animating, to animate and swap the short and full texts, and the edit
 * button switches to ProfileEditFragment.
 */
package com.galmebex.ccstore;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.galmebex.ccstore.customclass.CircleTransformation;
import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.FragmentUtils;
import com.galmebex.ccstore.myutil.PageTypes;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserInformationWriterFragment extends Fragment {

  TextView introView,showMoreView, introAllView,introAllTempView;
  FrameLayout introFrame;
  private RecyclerView recyclerView;
  /**
   * The toggle handler flips this between "down" (collapsed, the starting state) and "up"
   * (expanded), and it acts only when the current value matches the move it is about to make.
   */
  String expandState = "down";
  /**
   * True while no expand or collapse is running. A click sets it false and a 400 ms timer sets it
   * back, so taps made during an animation are ignored.
   */
  Boolean animating = true;
  /**
   * The pixel height of the full introduction minus that of the short one, set by the 500 ms
   * measuring job. It stays 0 until that job runs, and while it is 0 the toggle does nothing.
   */
  int moveDistance;
  RelativeLayout introContainer,animContainer;
  MyGlobalValue globalValue;
  private Calendar calendar;
  private String avatarUrl;
  private TextView nameView;
  private TextView fansCountView;
  private ImageView editButton;
  private ImageView avatarView;
  private View rootView;

  public UserInformationWriterFragment() {
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // rootView and globalValue are set here and used by onActivityCreated, so that method depends
    // on this one having run first.
    rootView = inflater.inflate(R.layout.fragment_userinformation_v1_writer, container, false);
    globalValue = (MyGlobalValue) getActivity().getApplication();

    return rootView;
  }

  @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // An exception outside the inner JSON block, such as one caused by a missing view, is only
    // logged by the outer catch. In that case the listeners set later in this method are not
    // attached.
    try{
      // 大頭照
      avatarView = (ImageView) rootView.findViewById(R.id.userinformation_v1_userimage);
      // 編輯按鈕
      editButton = (ImageView) rootView.findViewById(R.id.userinformation_v1_userimage_edit);
      // 姓名
      nameView = (TextView) rootView.findViewById(R.id.userinformation_v1_name);
      // 粉絲數
      fansCountView = (TextView) rootView.findViewById(R.id.userinformation_v1_fans_count);

      // 固定顯示粉絲數
      String fansCount = "5890";
      fansCountView.setText(fansCount);

      // 作者簡介 精華 共同使用一個區塊，第一次會顯示精華、展開之後會顯示全部
      introView = (TextView) rootView.findViewById(R.id.userinformation_v1_tv_introduction);
      // 作家簡介 精華 Frame
      introFrame = (FrameLayout) rootView.findViewById(R.id.userinformation_v1_tv_introduction_framlayout);
      // 作家簡介 全部
      introAllView = (TextView) rootView.findViewById(R.id.userinformation_v1_tv_introduction_all);
      // 作家簡介 暫時全部 會一直隱藏 用來算出 精華與全部的高度差
      introAllTempView = (TextView) rootView.findViewById(R.id.userinformation_v1_tv_introduction_all_temp);
      // 簡介Relative Layout
      introContainer =
          (RelativeLayout) rootView.findViewById(R.id.userinformation_v1_introduction_r);
      // 外面的Relative Layout 用來呼叫動畫
      animContainer =
          (RelativeLayout) rootView.findViewById(R.id.userinformation_v1_anim);
      // 展開 收合 文字
      showMoreView = (TextView) rootView.findViewById(R.id.userinformation_v1_tv_showmore);

      recyclerView = (RecyclerView) rootView.findViewById(R.id.userinformation_v1_recycle);
      LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
      recyclerView.setLayoutManager(layoutManager);

      WriterInfoAdapter mAdapter = new WriterInfoAdapter(getActivity(), getContext());
      recyclerView.setAdapter(mAdapter);

      try {
        JSONObject userInfo;
        // A missing key makes get throw JSONException. That ends this block early and skips the
        // avatar load and the hiding of the loading view, although the listeners below are still
        // attached.
        userInfo = globalValue.userInfo;

        // 使用者姓名
        if(userInfo.get("writer_nickname").toString().equals("")) {
          nameView.setText("筆名/出版單位名稱");
        } else {
          nameView.setText(userInfo.get("writer_nickname").toString());
        }
        // 設定作家簡介部分
        if(userInfo.get("writer_description").toString().equals("")) {
          introView.setText("請變更您的作者簡介");
          introAllView.setText("請變更您的作者簡介");
          introAllTempView.setText("請變更您的作者簡介");
        } else {
          // 把顯示 ? 的字移除
          String tmp = userInfo.get("writer_description").toString().replace("\uFFFD","");
          introView.setText(tmp);
          introAllView.setText(tmp);
          introAllTempView.setText(tmp);
        }

        // 延遲半秒 動畫用區塊
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            // 可以抓寬高
            introView.measure(0,0);
            int width = introView.getMeasuredWidth();
            int height = introView.getMeasuredHeight();
            Log.d("UserInformation_v1_writer", "不同方法五行高 : " + introView.getHeight());
            introAllView.measure(0,0);
            int width2 = introAllView.getMeasuredWidth();
            int height2 = introAllView.getMeasuredHeight();
            Log.d("UserInformation_v1_writer", "不同方法全部高 : " + introAllView.getHeight());
            introAllTempView.measure(0,0);
            int width3 = introAllTempView.getMeasuredWidth();
            int height3 = introAllTempView.getMeasuredHeight();
            Log.d("UserInformation_v1_writer", "不同方法全部高 : " + introAllTempView.getHeight());

            moveDistance = introAllView.getHeight() - introView.getHeight();
            Log.d("UserInformation_v1_writer", "要移動的距離 : " + moveDistance);
            // This second assignment is the value that is kept: the height of the always-hidden
            // temp view minus that of the short view, for example 300 px - 150 px = 150 px. A
            // result of 0 hides the toggle container and keeps the short-text frame. Any other
            // value shows the toggle and hides that frame.
            moveDistance = introAllTempView.getHeight() - introView.getHeight();
            Log.d("UserInformation_v1_writer", "要移動的距離 : " + moveDistance);

            // 有差字就要顯示展開收合按鈕，沒差字不用顯示
            if(moveDistance == 0){
              // 展開收合按鈕
              animContainer.setVisibility(View.GONE);
              // 精華文字
              introFrame.setVisibility(View.VISIBLE);
            }else{
              // 展開收合按鈕
              animContainer.setVisibility(View.VISIBLE);
              // 精華文字
              introFrame.setVisibility(View.GONE);
            }

            // 沒有展開 所以要隱藏全部
            introAllView.setVisibility(View.GONE);
            // 一直隱藏
            introAllTempView.setVisibility(View.GONE);

          }
        }, 500);

        // 設定大頭照
        if(userInfo.get("writer_avatar").toString().equals("")) {
          // With no avatar URL, the bundled default image is loaded with the same circle crop and
          // 300 x 300 size as a downloaded avatar.
          Picasso.with(getContext())
              .load(R.drawable.default_member)
              .memoryPolicy(MemoryPolicy.NO_CACHE)
              .transform(new CircleTransformation())
              .resize(300, 300)
              .centerCrop()
              .into(avatarView);
        } else {
          String writerAvatar = userInfo.get("writer_avatar").toString();

          // The current time is formatted to minute precision with the seconds fixed at 59 and
          // passed to dateStringToTimestamp. As a result, the string passed in is the same for
          // every call within one minute.
          calendar = Calendar.getInstance();     //這部分為取得現在日期時間
          int month = calendar.get(calendar.MONTH) + 1;     //這部分會傳回 0-11 的 calendar.MONTH
          int day = calendar.get(calendar.DATE);    //這部分會傳回月份中 1~31 之間的 calendar.DATE.
          int hour = calendar.get(calendar.HOUR_OF_DAY);        //這部分會傳回 0-23 的 calendar.HOUR_OF_DAY
          int min = calendar.get(calendar.MINUTE);

          String month_string = String.valueOf(month);
          String day_string = String.valueOf(day);
          String hour_string = String.valueOf(hour);
          String min_string = String.valueOf(min);


          // Each field is zero-padded to two digits, so that, for example, minute 7 becomes "07".
          if(month < 10){
            month_string = "0" + String.valueOf(month);
          }
          if(day < 10){
            day_string = "0" + String.valueOf(day);
          }
          if(hour < 10){
            hour_string = "0" + String.valueOf(hour);
          }
          if(min < 10){
            min_string = "0" + String.valueOf(min);
          }

          String current_date =  calendar.get(Calendar.YEAR) + "-"
              + (month_string) + "-"
              + (day_string) + " "
              + (hour_string) + ":"
              + (min_string) + ":59";
          String all = calendar.get(Calendar.YEAR)
              + (month_string)+ (day_string)+ (hour_string)+ (min_string);
          Log.d("現在日期時間",all);
          String timestamp2 = MyGlobalValue.dateStringToTimestamp(current_date);
          // Drops the last three characters of the returned timestamp string.
          timestamp2 = timestamp2.substring(0,timestamp2.length()-3);

          // The query suffix is the trimmed timestamp followed by a random whole number from 1 to
          // 999, since Math.random() * 999 + 1 is cast to int. This means the URL usually differs
          // between loads, and NO_CACHE additionally skips Picasso's memory cache.
          avatarUrl = writerAvatar.toString() + "?=" + (timestamp2)+(int)(Math.random() * 999 + 1)+" ";
          Log.d("UserInformation_v1_writer", "20180522 W : " +avatarUrl);

          // If loading the URL fails, the default image is shown in its place.
          Picasso.with(getContext())
              .load(avatarUrl)
              .error(R.drawable.default_member)
              .memoryPolicy(MemoryPolicy.NO_CACHE)
              .transform(new CircleTransformation())
              .resize(300, 300)
              .centerCrop()
              .into(avatarView);
        }
        avatarView.setVisibility(View.VISIBLE);

        // The shared loading view is hidden only after the profile fields and image requests have
        // been set up.
        globalValue.loadingView.setVisibility(View.GONE);

        //顯示該使用者所同意之服務條款版本
        Log.d("UserInformation_v1_writer","同意之服務條款版本："+userInfo.get("agree_w_term_ver").toString());

      } catch (JSONException e) {
        e.printStackTrace();
      } catch (Exception e) {
        e.printStackTrace();
      }

      // 點選編輯頭像按鈕，前往編輯頁面
      editButton.setOnClickListener(new View.OnClickListener() {
        // Clears loadingFlag and shows the global progress view before switching to the profile
        // edit page under the UserInformation_v1 page type.
        @Override public void onClick(View v) {
          Log.e("UserInformation_v1_writer", "onClick --> 編輯頭像 ");
          globalValue.loadingFlag = false;
          globalValue.progressView.setVisibility(View.VISIBLE);
          globalValue.progressView.setVisibility(View.VISIBLE);

          FragmentUtils.FragmentSwitcher.switchPage(getActivity(), PageTypes.PageType.UserInformation_v1,
              ProfileEditFragment.newInstance(), ProfileEditFragment.getPageType());
        }
      });

      // 展開收合的動作實作
      showMoreView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // 作家簡介有高度差才有展開收合的功能
          if(moveDistance > 0 && animating && expandState.equals("down")) {
            Log.e("BookInformation", "onClick --> 展開動作 ");
            expandState = "up";
            animating = false;
            // The container grows by moveDistance first, which gives the toggle room as it slides
            // down by the same amount over 300 ms.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                introContainer.getHeight() + moveDistance);
            introContainer.setLayoutParams(params);
            animContainer.animate().translationYBy(moveDistance).setDuration(300);

            // 延時0.2秒 展開後調整文字顯示
            new Handler().postDelayed(new Runnable() {
              @Override
              public void run() {
                // 隱藏精華文字
                introView.setVisibility(View.INVISIBLE);
                // 顯示全部內容
                introAllView.setVisibility(View.VISIBLE);
              }
            }, 200);

            // 延時0.4秒 展開動作完成，才可再作動
            new Handler().postDelayed(new Runnable() {
              // At 400 ms the 300 ms slide has finished, and clicks are accepted again.
              @Override
              public void run() {
                animating = true;
              }
            }, 400);
            // 顯示收合文字
            showMoreView.setText("收合");
          }else if(moveDistance > 0 && animating && expandState.equals("up")) {
            // Collapsing reverses the order of expanding. The toggle slides up first, and only
            // after 250 ms does the container shrink by moveDistance and the short text come back.
            Log.e("BookInformation", "onClick --> 收合動作 ");
            expandState = "down";
            animating = false;
            animContainer.animate().translationYBy(-moveDistance).setDuration(300);
            new Handler().postDelayed(new Runnable() {
              @Override
              public void run() {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    introContainer.getHeight() - moveDistance);
                introContainer.setLayoutParams(params);
                introView.setVisibility(View.VISIBLE);
                introAllView.setVisibility(View.GONE);
              }
            }, 250);

            // Applies the same 400 ms lock as on expand, covering both the 300 ms slide and the
            // 250 ms resize.
            new Handler().postDelayed(new Runnable() {
              @Override
              public void run() {
                animating = true;
              }
            }, 400);
            // 顯示展開文字
            showMoreView.setText("展開");
          }
        }
      });
    } catch(Exception e) {
      // Logs only a fixed message, without the exception itself.
      Log.d("UserInformation_v1_writer", "onActivityCreated Exception");
    }
  }
}
