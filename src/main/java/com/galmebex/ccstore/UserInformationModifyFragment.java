/*
 * Lets the reader edit nickname, description and avatar, keeping shared state in the MyGlobalValue
 * application object: userInfo, formParams, loadingFlag, clickCount and the loading and progress
 * views. onCreateView inflates the layout and blocks the back button. onActivityCreated then calls
 * initViews before bindListeners, because the listeners use the views that initViews looks up, and
 * a 1001 message on the stored uiHandler repeats both calls. initViews loads the current avatar
 * through Picasso after a background download, while bindListeners wires the buttons, the floating
 * hint animations and the prefill of both text fields from userInfo. Picking a picture goes
 * through ACTION_PICK and onActivityResult, which decodes the picture and shows it in the avatar
 * view. Submitting copies the fields into formParams and the avatar view's drawing cache into
 * avatarBitmap, and UploadAvatarTask posts both, returning to UserInformationFragment only when
 * the upload did not fail.
 */
package com.galmebex.ccstore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.galmebex.ccstore.customclass.CircleTransformation;
import com.galmebex.ccstore.customclass.ShapedImageView;
import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.FragmentUtils;
import com.galmebex.ccstore.myutil.PageTypes;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Screen for editing the reader's nickname, description and avatar. Current values come from
 * globalValue.userInfo, and one multipart POST sends the changes before returning to
 * UserInformationFragment.
 */
public final class UserInformationModifyFragment extends Fragment {
    /**
     * Request code passed to startActivityForResult in openImagePicker and matched in
     * onActivityResult. It is static and not final, so every instance shares it, and a change here
     * must keep both uses equal.
     */
    private static int pickRequestCode = 1;
    /**
     * Application object cast in onCreateView; initViews, bindListeners and the upload task all
     * read and write its fields, so nothing here may run before onCreateView has set it.
     */
    private MyGlobalValue globalValue;
    /**
     * Inflated layout set in onCreateView; every findViewById in initViews goes through it, and
     * its window token is used to hide the keyboard.
     */
    private View rootView;
    /**
     * Spacer whose height initViews sets to the system status bar height, so content starts below
     * the bar while the window draws under it.
     */
    private FrameLayout statusBarLayout;
    private ImageView backButton;
    private ImageView searchButton;
    private ShapedImageView avatarImage;
    private TextView avatarEditLabel;
    private EditText nicknameEdit;
    private EditText introEdit;
    /**
     * Nickname hint shown above the field. initViews hides it at start, and the focus animations
     * fade it in when an empty field gains focus.
     */
    private TextView nicknameHintTop;
    /**
     * Nickname hint shown inside the field; it fades out, shrinks and moves up when an empty field
     * gains focus, and returns when focus leaves.
     */
    private TextView nicknameHintBottom;
    private TextView introHintTop;
    private TextView introHintBottom;
    private Button submitButton;

    /**
     * Content URI of the picture picked last, set in onActivityResult and used to decode the
     * picture when the media store gives no file path.
     */
    private Uri selectedImageUri;
    /**
     * Bitmap sent by UploadAvatarTask. The submit handler fills it from the avatar view's drawing
     * cache, so it holds the image as rendered in the view at its on-screen size, not the picked
     * file.
     */
    private Bitmap avatarBitmap;
    /**
     * URL that Picasso loads in initViews: either the fixed fallback image or reader_avatar with a
     * time and random query suffix.
     */
    private String avatarUrl;
    /**
     * Clock snapshot used only in initViews to build the query suffix of avatarUrl.
     */
    private Calendar calendar;


    /**
     * Factory used when another page switches to this one; no arguments are stored, since all
     * starting data comes from globalValue.
     */
    public static UserInformationModifyFragment newInstance() {
        return new UserInformationModifyFragment();
    }

    /**
     * Page type passed to FragmentUtils.FragmentSwitcher.switchPage by the pages that open this
     * one.
     */
    public static PageTypes.PageType getPageType() {
        return PageTypes.PageType.UserInformationModify;
    }


    /**
     * Sets up the status bar and the window, looks up every view the listeners use, hides the top
     * hints, and starts the avatar load. It must run before bindListeners, which dereferences
     * these view fields.
     */
    private void initViews()
    {
        // Records this screen in the static readerType field of MyGlobalValue.
        MyGlobalValue.readerType = PageTypes.PageType.UserInformationModify;
        // Hides the shared contentRoot view while this page is shown.
        this.globalValue.contentRoot.setVisibility(View.GONE);

        // Looks up the framework status bar height. If the resource is absent, getIdentifier
        // returns 0, getDimensionPixelSize throws, and the catch in onActivityCreated stops the
        // rest of the setup.
        int resourceId = this.getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = this.getActivity().getResources().getDimensionPixelSize(resourceId);
        this.statusBarLayout = (FrameLayout) rootView.findViewById(R.id.UserInformationModify_statusbar);
        // Gives the spacer exactly the status bar height, which the fullscreen layout flags below
        // would otherwise let content slide under.
        RelativeLayout.LayoutParams statusBarLayoutLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
        this.statusBarLayout.setLayoutParams(statusBarLayoutLp);

        // setStatusBarColor and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS exist only from API 21, so older
        // devices keep their default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getActivity().getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The layout extends under the status bar, and the spacer sized above keeps the top
            // bar of the page clear of it.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.color1));
        }

        this.backButton = (ImageView) this.rootView.findViewById(R.id.UserInformationModify_TopLayout_back);
        MyGlobalValue.expandTouchArea(this.backButton);
        this.searchButton = (ImageView) this.rootView.findViewById(R.id.UserInformationModify_TopLayout_search);
        this.submitButton = (Button) this.rootView.findViewById(R.id.UserInformationModify_submit);

        this.nicknameEdit = (EditText) rootView.findViewById(R.id.UserName_et);
        this.nicknameHintTop = (TextView) rootView.findViewById(R.id.UserName_tv1);
        this.nicknameHintBottom = (TextView) rootView.findViewById(R.id.UserName_tv2);

        this.introEdit = (EditText) rootView.findViewById(R.id.UserIntroduction_et);
        this.introHintTop = (TextView) rootView.findViewById(R.id.UserIntroduction_tv1);
        this.introHintBottom = (TextView) rootView.findViewById(R.id.UserIntroduction_tv2);

        // A 1 ms fade to alpha 0 with fillAfter hides both top hints at once but keeps them in the
        // layout, so the focus animations can fade them in later without changing the layout.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1,0);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(1);
        animationSet.setFillAfter(true);
        nicknameHintTop.startAnimation(animationSet);
        introHintTop.startAnimation(animationSet);

        // Resizes the window when the keyboard opens, so the fields and the submit button stay
        // reachable.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.avatarImage = (ShapedImageView) this.rootView.findViewById(R.id.UserInformationModify_image);
        this.avatarEditLabel = (TextView) this.rootView.findViewById(R.id.UserInformationModify_image_edit);

        // The outer thread only posts to the UI thread, which starts the inner thread; the
        // download and userInfo reads therefore run off the UI thread, and Picasso is later called
        // back on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        new Thread() {
                            @Override public void run()
                            {
                                try {
                                    String avatarSource = globalValue.userInfo.get("reader_avatar").toString();
                                    // reading these entries makes a missing one throw before the avatar is loaded
                                    globalValue.userInfo.get("reader_nickname").equals("");
                                    globalValue.userInfo.get("reader_description").equals("");

                                    // An empty reader_avatar uses the fixed fallback image for
                                    // both the download and the Picasso load.
                                    if (avatarSource.equals("")) {
                                        avatarSource = "https://encrypted-tbn1.gstatic.com/images?q=tbn:ANd9GcShP0pC0S4H57dZ9gm1ZqBqKubmZpeP1hfLMH5yALPq73vJ-5_T2Q";
                                        avatarUrl = "https://encrypted-tbn1.gstatic.com/images?q=tbn:ANd9GcShP0pC0S4H57dZ9gm1ZqBqKubmZpeP1hfLMH5yALPq73vJ-5_T2Q";
                                    } else {
                                        // Builds "year-MM-dd HH:mm:59" from the current local time
                                        // with two-digit fields. For example, day 7 of month 3 at
                                        // 9:05 gives "…-03-07 09:05:59", since 3, 7 and 9 each get
                                        // a leading zero while 5 becomes "05".
                                        calendar = Calendar.getInstance();
                                        int year = calendar.get(Calendar.YEAR);
                                        int month = 1 + calendar.get(Calendar.MONTH);
                                        String monthStr = String.valueOf(month);
                                        if (month < 10) {
                                            monthStr = "0" + String.valueOf(month);
                                        }
                                        int day = calendar.get(Calendar.DAY_OF_MONTH);
                                        String dayStr = String.valueOf(day);
                                        if (day < 10) {
                                            dayStr = "0" + String.valueOf(day);
                                        }
                                        int hour = calendar.get(Calendar.HOUR_OF_DAY);
                                        String hourStr = String.valueOf(hour);
                                        if (hour < 10) {
                                            hourStr = "0" + String.valueOf(hour);
                                        }
                                        int minute = calendar.get(Calendar.MINUTE);
                                        String minuteStr = String.valueOf(minute);
                                        if (minute < 10) {
                                            minuteStr = "0" + String.valueOf(minute);
                                        }

                                        // The seconds are fixed at 59, so the string, and the
                                        // timestamp derived from it, changes only once a minute.
                                        String dateInString = year + "-" + monthStr + "-" + dayStr + " " + hourStr + ":" + minuteStr + ":59";
                                        Log.d("現在日期時間", year + monthStr + dayStr + hourStr + minuteStr);
                                        String timestampTime = MyGlobalValue.dateStringToTimestamp(dateInString);

                                        // Drops the last three characters of the timestamp string.
                                        // A string shorter than three characters makes substring
                                        // throw, which the catch below handles.
                                        String result1 = timestampTime.substring(0, timestampTime.length() - 3);
                                        // Math.random() * 999 + 1 lies in [1, 1000), so the cast
                                        // gives 1 to 999. It is appended with no separator, so the
                                        // suffix length varies from one load to the next.
                                        int random = (int) (Math.random() * 999 + 1);

                                        // The query suffix makes avatarUrl change from one load to
                                        // the next, and with MemoryPolicy.NO_CACHE Picasso fetches
                                        // the image again instead of reusing an old one.
                                        avatarUrl = avatarSource + "?=" + result1 + random + " ";

                                    }

                                    // The downloaded bitmap is compressed and recycled here, and
                                    // the view gets its image from the Picasso load below. If the
                                    // download gives null, recycle throws, the catch hides the
                                    // progress view, and Picasso is never called.
                                    Bitmap receiveBitmap = globalValue.downloadBitmapWithTimeout(avatarSource.toString());
                                    BitmapFactory.decodeResource(getResources(), R.drawable.ic_img_user_default);
                                    MyGlobalValue.compressBitmap(receiveBitmap);
                                    receiveBitmap.recycle();
                                    // Picasso's into() must run on the main thread, so the load is
                                    // posted back to the UI thread.
                                    new Thread(new Runnable() {
                                                   @Override
                                                   public void run() {
                                                       getActivity().runOnUiThread(new Runnable() {
                                                           public void run() {
                                                               // Resizes to 300x300 with centerCrop before
                                                               // CircleTransformation, so the circle is cut from a
                                                               // square. default_member is shown if the URL fails
                                                               // to load.
                                                               Picasso.with(getContext())
                                                                       .load(avatarUrl)
                                                                       .error(R.drawable.default_member)
                                                                       .memoryPolicy(MemoryPolicy.NO_CACHE)
                                                                       .transform(new CircleTransformation())
                                                                       .resize(300, 300).centerCrop()
                                                                       .into(avatarImage);

                                                               // Fixes the avatar view at 120 dp square, centred
                                                               // horizontally, the same size onActivityResult gives
                                                               // it for a picked picture.
                                                               int width = Math.round(MyGlobalValue.dpToPx(120, getContext()));
                                                               int height = Math.round(MyGlobalValue.dpToPx(120, getContext()));
                                                               RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(width, height);
                                                               rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                                               avatarImage.setLayoutParams(rlp);
                                                               avatarImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

                                                           }
                                                       });
                                                   }
                                               }
                                    ).start();

                                }
                                catch (JSONException e) {
                                    // The error path runs on a background thread, so the progress
                                    // view is hidden through the main looper.
                                    hideProgressViewOnUiThread();
                                    e.printStackTrace();
                                } catch (Exception e)
                                {
                                    hideProgressViewOnUiThread();
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    }
                });
            }
        }).start();
    }

    /**
     * Wires every click, editor and focus listener and then prefills the nickname and description
     * fields from userInfo. It reads the view fields set by initViews, so it must be called after
     * it; onActivityCreated and the 1001 message both keep that order.
     */
    private void bindListeners()
    {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("UserInformationModify", "onClick --> 左上角返回 ");
                // Guards against repeated taps: only the tap that makes clickCount 1 while
                // loadingFlag is true acts. A second tap makes the count 2 and is ignored until
                // onActivityCreated's delayed reset sets it back to 0.
                globalValue.clickCount += 1;
                if (globalValue.loadingFlag && globalValue.clickCount == 1) {
                    // loadingFlag is cleared at once and set again only when the delayed switch
                    // runs, so other loading-flag checks stay blocked during backDelay.
                    globalValue.loadingFlag = false;
                    // Hides the keyboard before leaving, since it would otherwise stay open over
                    // the next page.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                    // The Handler is created inside a click callback on the main thread, so the
                    // page switch runs on the main thread after backDelay.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            globalValue.loadingFlag = true;
                            FragmentUtils.FragmentSwitcher.switchPage(
                                    getActivity(),
                                    PageTypes.PageType.UserInformationModify,
                                    UserInformationFragment.newInstance(),
                                    UserInformationFragment.getPageType()
                            );
                        }
                    }, globalValue.backDelay);
                }
            }
        });


        // Search only logs; it has no other effect.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("UserInformationModify", "onClick --> 右上角搜尋 ");
            }
        });

        // The edit label and the avatar view both open the same picker, so either tap leads to
        // onActivityResult.
        avatarEditLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImagePicker();
            }
        });

        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImagePicker();
            }
        });

        // Returns true, consuming the event, only for a non-null key event with the Enter key
        // code. IME action buttons arrive with a null event, return false, and keep their default
        // handling.
        nicknameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (event != null) event.getAction();
                if((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))

                    return true;
                return false;
            }
        });
        // Floating-hint logic, applied only while the trimmed text is empty. A field with text
        // keeps whatever hint state it had, so typed text never gets a hint over it.
        nicknameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(nicknameEdit.getText().toString().trim().length()==0)
                {
                    if(hasFocus)
                    {
                        Log.d("FocusChangeListener: ", "選取");
                        // On focus gain, the top hint fades in over 500 ms and keeps its final
                        // alpha through fillAfter.
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0,1);
                        AnimationSet animationSet = new AnimationSet(true);
                        animationSet.addAnimation(alphaAnimation);

                        animationSet.setDuration(500);
                        animationSet.setFillAfter(true);

                        nicknameHintTop.startAnimation(animationSet);

                        AlphaAnimation alphabottomAnimation = new AlphaAnimation(1,0);
                        // The inside hint fades out, shrinks to half size around its top-left
                        // corner and moves up by one of its own heights, all over 500 ms.
                        ScaleAnimation scaleAnimation = new ScaleAnimation(1,.5f,1,.5f, Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0);
                        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,-1);
                        AnimationSet bottomanimationSet = new AnimationSet(true);
                        bottomanimationSet.addAnimation(alphabottomAnimation);
                        bottomanimationSet.addAnimation(scaleAnimation);
                        bottomanimationSet.addAnimation(translateAnimation);

                        bottomanimationSet.setDuration(500);
                        bottomanimationSet.setFillAfter(true);

                        bottomanimationSet.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                Log.d("onAnimationEnd ","onAnimationEnd ");

                                nicknameHintBottom.animate().translationYBy(0).setDuration(10);
                                // An alpha 0 to 0 set with fillAfter, started when the move ends,
                                // holds the inside hint invisible at its original place, so it
                                // cannot reappear when the earlier set is replaced.
                                AlphaAnimation alphatopAnimation = new AlphaAnimation(0,0);
                                TranslateAnimation translatetopAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0);
                                AnimationSet topanimationSet = new AnimationSet(true);
                                topanimationSet.addAnimation(translatetopAnimation);
                                topanimationSet.addAnimation(alphatopAnimation);
                                topanimationSet.setDuration(10);
                                topanimationSet.setFillAfter(true);
                                nicknameHintBottom.startAnimation(topanimationSet);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        nicknameHintBottom.startAnimation(bottomanimationSet);

                    }
                    else {
                        // On focus loss with an empty field, the inside hint fades back in, and
                        // the top hint fades out while growing to 1.5 times its size and moving
                        // down by 0.7 of its height.
                        Log.d("FocusChangeListener: ", "離開");

                        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                        AnimationSet animationSet = new AnimationSet(true);
                        animationSet.addAnimation(alphaAnimation);

                        animationSet.setDuration(500);
                        animationSet.setFillAfter(true);

                        nicknameHintBottom.startAnimation(animationSet);

                        AlphaAnimation alphabottomAnimation = new AlphaAnimation(1, 0);
                        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.5f, 1, 1.5f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
                        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, .7f);
                        AnimationSet bottomanimationSet = new AnimationSet(true);
                        bottomanimationSet.addAnimation(alphabottomAnimation);
                        bottomanimationSet.addAnimation(scaleAnimation);
                        bottomanimationSet.addAnimation(translateAnimation);

                        bottomanimationSet.setDuration(500);
                        bottomanimationSet.setFillAfter(true);

                        bottomanimationSet.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                Log.d("onAnimationEnd ", "onAnimationEnd ");

                                // The same alpha 0 hold now keeps the top hint hidden after the
                                // move, matching its state at start.
                                AlphaAnimation alphatopAnimation = new AlphaAnimation(0, 0);
                                TranslateAnimation translatetopAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
                                AnimationSet topanimationSet = new AnimationSet(true);
                                topanimationSet.addAnimation(translatetopAnimation);
                                topanimationSet.addAnimation(alphatopAnimation);
                                topanimationSet.setDuration(10);
                                topanimationSet.setFillAfter(true);
                                nicknameHintTop.startAnimation(topanimationSet);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        nicknameHintTop.startAnimation(bottomanimationSet);
                    }
                }
            }
        });

        // Same floating-hint logic as the nickname field, applied to the description field and its
        // two hints.
        introEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(introEdit.getText().toString().trim().length()==0)
                {
                    if(hasFocus)
                    {
                        Log.d("FocusChangeListener: ", "選取");
                        // Fades the description top hint in over 500 ms when the empty field gains
                        // focus.
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0,1);
                        AnimationSet animationSet = new AnimationSet(true);
                        animationSet.addAnimation(alphaAnimation);

                        animationSet.setDuration(500);
                        animationSet.setFillAfter(true);

                        introHintTop.startAnimation(animationSet);

                        AlphaAnimation alphabottomAnimation = new AlphaAnimation(1,0);
                        // The inside hint shrinks to half size around its top-left corner and
                        // rises one of its own heights while fading out.
                        ScaleAnimation scaleAnimation = new ScaleAnimation(1,.5f,1,.5f, Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0);
                        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,-1);
                        AnimationSet bottomanimationSet = new AnimationSet(true);
                        bottomanimationSet.addAnimation(alphabottomAnimation);
                        bottomanimationSet.addAnimation(scaleAnimation);
                        bottomanimationSet.addAnimation(translateAnimation);

                        bottomanimationSet.setDuration(500);
                        bottomanimationSet.setFillAfter(true);

                        bottomanimationSet.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                Log.d("onAnimationEnd ","onAnimationEnd ");

                                introHintBottom.animate().translationYBy(0).setDuration(10);
                                // Keeps the inside description hint hidden at its original place
                                // once the move ends.
                                AlphaAnimation alphatopAnimation = new AlphaAnimation(0,0);
                                TranslateAnimation translatetopAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0);
                                AnimationSet topanimationSet = new AnimationSet(true);
                                topanimationSet.addAnimation(translatetopAnimation);
                                topanimationSet.addAnimation(alphatopAnimation);
                                topanimationSet.setDuration(10);
                                topanimationSet.setFillAfter(true);
                                introHintBottom.startAnimation(topanimationSet);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        introHintBottom.startAnimation(bottomanimationSet);

                    }
                    else {
                        // On focus loss with empty description text, the hints return: the inside
                        // one fades in while the top one grows, moves down by 0.7 of its height
                        // and fades out.
                        Log.d("FocusChangeListener: ", "離開");

                        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                        AnimationSet animationSet = new AnimationSet(true);
                        animationSet.addAnimation(alphaAnimation);

                        animationSet.setDuration(500);
                        animationSet.setFillAfter(true);

                        introHintBottom.startAnimation(animationSet);

                        AlphaAnimation alphabottomAnimation = new AlphaAnimation(1, 0);
                        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.5f, 1, 1.5f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
                        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, .7f);
                        AnimationSet bottomanimationSet = new AnimationSet(true);
                        bottomanimationSet.addAnimation(alphabottomAnimation);
                        bottomanimationSet.addAnimation(scaleAnimation);
                        bottomanimationSet.addAnimation(translateAnimation);

                        bottomanimationSet.setDuration(500);
                        bottomanimationSet.setFillAfter(true);

                        bottomanimationSet.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                Log.d("onAnimationEnd ", "onAnimationEnd ");

                                // Holds the top description hint at alpha 0 after the move, as it
                                // was before the field was focused.
                                AlphaAnimation alphatopAnimation = new AlphaAnimation(0, 0);
                                TranslateAnimation translatetopAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
                                AnimationSet topanimationSet = new AnimationSet(true);
                                topanimationSet.addAnimation(translatetopAnimation);
                                topanimationSet.addAnimation(alphatopAnimation);
                                topanimationSet.setDuration(10);
                                topanimationSet.setFillAfter(true);
                                introHintTop.startAnimation(topanimationSet);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        introHintTop.startAnimation(bottomanimationSet);
                    }
                }
            }
        });

        // Collects the form on the UI thread and starts UploadAvatarTask. The background thread
        // only posts back to the UI thread, where the EditText and drawing-cache calls must run.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("UserInformationModify", "onClick --> 確認修改 ");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                // formParams is a HashMap, so the text parts are written in the
                                // map's iteration order, not in the order they are put here.
                                Map<String, String> postParams = new HashMap<>(5);
                                // String concatenation turns a null account into the text "null"
                                // instead of throwing.
                                postParams.put("account", ""+globalValue.account);
                                postParams.put("action", "edit");
                                postParams.put("reader_nickname", nicknameEdit.getText().toString());
                                // An empty reader_avatar text field goes along with the file part
                                // of the same name that uploadAvatar writes first.
                                postParams.put("reader_avatar", "");
                                // Turns each line feed into CR LF: "a\nb" becomes "a\r\nb". The
                                // replacement holds real CR and LF characters, not backslashes, so
                                // replaceAll inserts them as they are.
                                postParams.put("reader_description", introEdit.getText().toString().replaceAll("\\n", "\r\n"));
                                globalValue.formParams = postParams;
                                // The drawing cache holds what the avatar view currently shows, so
                                // the upload carries the circle-cropped Picasso image or the
                                // picked picture at view size.
                                avatarImage.setDrawingCacheEnabled(true);
                                avatarBitmap = avatarImage.getDrawingCache();

                                // execute() runs onPreExecute on the UI thread, then
                                // doInBackground on an AsyncTask worker thread.
                                new UploadAvatarTask().execute();
                            }
                        });
                    }
                }).start();

            }
        });

        // Prefills both fields from userInfo on the UI thread. If a stored value is not empty and
        // its field is blank, the focus-gained hint animation plays first, so the hint sits above
        // the text that setText then puts in.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        try {

                            {
                                // A missing reader_nickname throws here; the catch below then
                                // skips the description block too.
                                boolean NameFlag = globalValue.userInfo.get("reader_nickname").equals("");
                                if (!NameFlag) {

                                    if (nicknameEdit.getText().toString().trim().length() == 0) {
                                        Log.d("FocusChangeListener: ", "選取");
                                        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                                        AnimationSet animationSet = new AnimationSet(true);
                                        animationSet.addAnimation(alphaAnimation);

                                        animationSet.setDuration(500);
                                        animationSet.setFillAfter(true);

                                        nicknameHintTop.startAnimation(animationSet);

                                        AlphaAnimation alphabottomAnimation = new AlphaAnimation(1, 0);
                                        ScaleAnimation scaleAnimation = new ScaleAnimation(1, .5f, 1, .5f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
                                        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
                                        AnimationSet bottomanimationSet = new AnimationSet(true);
                                        bottomanimationSet.addAnimation(alphabottomAnimation);
                                        bottomanimationSet.addAnimation(scaleAnimation);
                                        bottomanimationSet.addAnimation(translateAnimation);

                                        bottomanimationSet.setDuration(500);
                                        bottomanimationSet.setFillAfter(true);

                                        bottomanimationSet.setAnimationListener(new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation animation) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animation animation) {
                                                Log.d("onAnimationEnd ", "onAnimationEnd ");

                                                nicknameHintBottom.animate().translationYBy(0).setDuration(10);
                                                AlphaAnimation alphatopAnimation = new AlphaAnimation(0, 0);
                                                TranslateAnimation translatetopAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
                                                AnimationSet topanimationSet = new AnimationSet(true);
                                                topanimationSet.addAnimation(translatetopAnimation);
                                                topanimationSet.addAnimation(alphatopAnimation);
                                                topanimationSet.setDuration(10);
                                                topanimationSet.setFillAfter(true);
                                                nicknameHintBottom.startAnimation(topanimationSet);
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) {

                                            }
                                        });

                                        nicknameHintBottom.startAnimation(bottomanimationSet);

                                    }
                                    // setText does not fire the focus listener, so the hint state
                                    // set just above stays in place.
                                    nicknameEdit.setText(globalValue.userInfo.get("reader_nickname").toString());
                                }
                            }
                            {
                                // Same prefill for reader_description, with the same hint
                                // animation before the text is set.
                                boolean DesFlag = globalValue.userInfo.get("reader_description").equals("");
                                if (!DesFlag) {
                                    if (introEdit.getText().toString().trim().length() == 0) {
                                        Log.d("FocusChangeListener: ", "選取");
                                        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                                        AnimationSet animationSet = new AnimationSet(true);
                                        animationSet.addAnimation(alphaAnimation);

                                        animationSet.setDuration(500);
                                        animationSet.setFillAfter(true);

                                        introHintTop.startAnimation(animationSet);

                                        AlphaAnimation alphabottomAnimation = new AlphaAnimation(1, 0);
                                        ScaleAnimation scaleAnimation = new ScaleAnimation(1, .5f, 1, .5f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
                                        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
                                        AnimationSet bottomanimationSet = new AnimationSet(true);
                                        bottomanimationSet.addAnimation(alphabottomAnimation);
                                        bottomanimationSet.addAnimation(scaleAnimation);
                                        bottomanimationSet.addAnimation(translateAnimation);

                                        bottomanimationSet.setDuration(500);
                                        bottomanimationSet.setFillAfter(true);

                                        bottomanimationSet.setAnimationListener(new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation animation) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animation animation) {
                                                Log.d("onAnimationEnd ", "onAnimationEnd ");

                                                introHintBottom.animate().translationYBy(0).setDuration(10);
                                                AlphaAnimation alphatopAnimation = new AlphaAnimation(0, 0);
                                                TranslateAnimation translatetopAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
                                                AnimationSet topanimationSet = new AnimationSet(true);
                                                topanimationSet.addAnimation(translatetopAnimation);
                                                topanimationSet.addAnimation(alphatopAnimation);
                                                topanimationSet.setDuration(10);
                                                topanimationSet.setFillAfter(true);
                                                introHintBottom.startAnimation(topanimationSet);
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) {

                                            }
                                        });

                                        introHintBottom.startAnimation(bottomanimationSet);

                                    }
                                    // Drops every U+FFFD replacement character from the stored
                                    // description before it is shown.
                                    String intro = globalValue.userInfo.get("reader_description").toString().replace("\ufffd","");
                                    introEdit.setText(intro);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                });
            }
        }).start();

    }

    /**
     * Opens the system picker for external images. It uses the fragment's startActivityForResult,
     * so the result comes back to this fragment's onActivityResult with pickRequestCode.
     */
    public void openImagePicker() {
        Log.e("UserInformationModify", "onClick --> 修改頭像 ");
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickIntent, pickRequestCode);
    }

    /**
     * Hides the shared progress view from any thread by posting to the main looper.
     */
    private void hideProgressViewOnUiThread() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                globalValue.progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Decodes a picked picture straight from its content URI. It returns null when the resolver
     * gives no stream, when opening or reading throws an IOException (including a missing file),
     * or when BitmapFactory cannot decode the data, and it closes the stream in every case.
     */
    private Bitmap decodePickedImage(Uri uri) {
        try {
            InputStream in = getActivity().getContentResolver().openInputStream(uri);
            if (in == null)
                return null;
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // The Handler is created on the main thread and handles message 1001 by hiding the
            // loading view, setting loadingFlag and running initViews and bindListeners again in
            // that order.
            Handler uiHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1001) {
                        // 初始載入資料...
                        globalValue.loadingView.setVisibility(View.GONE);
                        globalValue.loadingFlag = true;
                        initViews();
                        bindListeners();
                    }
                }
            };
            // Stored in globalValue so code holding the application object can send message 1001
            // to this page.
            globalValue.uiHandler = uiHandler;

            // initViews must come before bindListeners, since the listeners use the view fields it
            // assigns.
            initViews();
            bindListeners();

            // After loadingDelay the back button becomes active: loadingFlag is set and clickCount
            // returns to 0, undoing the false set in onCreateView.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    globalValue.loadingFlag = true;
                    globalValue.clickCount = 0;
                }
            }, globalValue.loadingDelay);
        }
        catch(Exception e)
        {
            // Any exception during setup is only logged, so the page may show with some listeners
            // unset.
            Log.d("UserInformationModify","onActivityCreated Exception");
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reacts only to this fragment's own pick request that finished with RESULT_OK and
        // returned data; every other result goes to the superclass.
        if (requestCode == pickRequestCode && resultCode == Activity.RESULT_OK && data != null) {
            //the image URI
            selectedImageUri = data.getData();

            // Asks the media store for the file path of the picked row through the DATA column.
            String[] filePathColumn ={MediaStore.Images.Media.DATA};
            Log.d("UserInformationModify","Uri : "+selectedImageUri.toString());
            Cursor cursor = getActivity().getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);

            // picturePath can be null when the picked URI has no file path, and that null selects
            // the URI-based decode below.
            final String picturePath = cursor.getString(columnIndex);

            // imgUri is only logged. The bitmap shown is decoded from picturePath, or from the
            // picked URI when the path is null.
            Uri imgUri=Uri.parse("file://"+cursor.getString(columnIndex));
            Log.d("UserInformationModify","imgUri : "+imgUri.toString());


            // The cursor is closed before the decode starts, so only picturePath and
            // selectedImageUri carry the pick forward.
            cursor.close();
            Log.d("UserInformationModify","picturePath : "+picturePath);

            // The picture is decoded on the UI thread; a second thread then posts again to the UI
            // thread to set the bitmap and the view size.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            // The full file is decoded on the UI thread before compressBitmap reduces
                            // it.
                            Bitmap bitmap = picturePath != null ? BitmapFactory.decodeFile(picturePath) : decodePickedImage(selectedImageUri);
                            // compressBitmap reduces the decoded picture before it is shown, and
                            // that reduced bitmap is what the drawing cache later captures for
                            // upload.
                            final Bitmap bm = MyGlobalValue.compressBitmap(bitmap);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            avatarImage.setImageBitmap(bm);
                                            // Same 120 dp square, centred, centre-cropped size as
                                            // the Picasso load in initViews, so a picked picture
                                            // fills the view the same way.
                                            int width = Math.round(MyGlobalValue.dpToPx(120, getContext()));
                                            int height = Math.round(MyGlobalValue.dpToPx(120, getContext()));
                                            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(width, height);
                                            rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                            avatarImage.setLayoutParams(rlp);
                                            avatarImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                        }
                                    });
                                }
                            }).start();

                        }
                    });
                }
            }).start();

        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to its
        // container.
        this.rootView = inflater.inflate(R.layout.fragment_userinformationmodify, container, false);

        this.globalValue = (MyGlobalValue)getActivity().getApplication();
        // Keeps the back button inactive until onActivityCreated's delayed runnable sets
        // loadingFlag true again.
        this.globalValue.loadingFlag = false;

        return rootView;
    }

    /**
     * Uploads the profile edit as one hand-built multipart/form-data POST. The body holds one file
     * part named reader_avatar with the PNG bytes of avatarBitmap, then one text part for each
     * entry of globalValue.formParams, then the closing delimiter. doInBackground returns the
     * response text, or an empty string if any step throws.
     */
    public final class UploadAvatarTask extends AsyncTask {
        /**
         * Created in onPreExecute and dismissed in onPostExecute; the visible wait indicator is
         * globalValue.progressView.
         */
        ProgressDialog progressDialog;
        /**
         * Set on the worker thread when the status is not 200 or any step throws, and read in
         * onPostExecute to choose between the toast and the page switch.
         */
        boolean uploadFailed;

        /**
         * Writes the whole body by hand to the connection's output stream and returns the response
         * text. It leaves the result as the empty string when anything throws.
         */
        private String uploadAvatar() {
            String result = "";
            try {
                String lineEnd = "\r\n";
                String twoHyphens = "--";
                // Fixed multipart boundary; it must match the one in the Content-Type header and
                // must not occur inside any part's content.
                String boundary = "Boundary-E6833B05-2F85-4E10-8F10-4D6CD118CE32";
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value of 100 has no effect; the whole encoded
                // image is held in memory before sending.
                avatarBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                byte[] avatarContent = bos.toByteArray();
                InputStream is = new ByteArrayInputStream(avatarContent);
                URL url = new URL("https://bookstore.example/dcstore/AccountData");
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                // Sends only the first cookie that HttpCookie.parse finds in loginToken. A token
                // it cannot parse throws IllegalArgumentException, which the outer catch turns
                // into a failed upload.
                if(globalValue.loginToken!=null&&!globalValue.loginToken.equals(""))
                {
                    CookieManager manager = new CookieManager();
                    List<HttpCookie> httpCookieList = HttpCookie.parse(globalValue.loginToken);
                    manager.getCookieStore().add(null, httpCookieList.get(0));
                    // The store holds the one cookie just added, so the header is that cookie's
                    // text form with no separator.
                    String outputCookie = TextUtils.join(";", manager.getCookieStore().getCookies());
                    connection.setRequestProperty("Cookie", outputCookie);

                    Log.d("getCookieum2"," 有帶著 cookie 去要資料");
                }
        /*
         * 設置傳入參數，具體引數查閱 HttpURLConnection 類。
         * 這裡除了第一句外，都是設置 Post 方式傳送的。
         */
                connection.setDoInput(true);
                // Every request property and setting must be applied before getOutputStream
                // connects; setting them afterwards throws IllegalStateException.
                connection.setDoOutput(true);
                connection.setUseCaches(false);

                connection.setRequestMethod("POST");

                // Asks for a closing connection below KitKat and Keep-Alive from KitKat on.
                connection.setRequestProperty("Connection", Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? "close" : "Keep-Alive");

                connection.setRequestProperty("Charset", "UTF-8");
                connection.setRequestProperty("ENCTYPE", "multipart/form-data");
                // The boundary in this header tells the server where each part written below
                // starts and ends.
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + (boundary));


                // getOutputStream opens the connection, so from here on only body bytes can be
                // written.
                DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
                // Opens the file part with "--", the boundary and CR LF, as each part must start.
                dos.writeBytes(twoHyphens + boundary + lineEnd);
                dos.writeBytes("Content-Disposition: form-data; name=\"reader_avatar\"; filename=\"reader_avatar.jpg\"" + lineEnd);
                // text form of the request without the image bytes, used for logging only
                String requestLog = twoHyphens + boundary + lineEnd
                        + "Content-Disposition: form-data; name=\"reader_avatar\"; filename=\"reader_avatar.jpg\"" + lineEnd;
                dos.writeBytes("Content-Type: image/jpg" + lineEnd);

                // An empty line ends the part headers; the image bytes follow directly.
                dos.writeBytes(lineEnd);
                requestLog += "Content-Type: image/jpg" + lineEnd;

                // For a ByteArrayInputStream, available() is the number of bytes left, so each
                // read takes at most 256 KiB. A 300 KiB image is sent as 262144 and then 45056
                // bytes, and the next read of length 0 returns 0 and ends the loop.
                byte[] buffer = new byte[256 * 1024];
                int count;
                int bufferSize = Math.min(is.available(), 256 * 1024);
                while ((count = is.read(buffer, 0, bufferSize)) > 0) {
                    dos.write(buffer, 0, count);
                    bufferSize = Math.min(is.available(), 256 * 1024);
                }

                // CR LF ends the file content before the next boundary line.
                dos.writeBytes(lineEnd);
                requestLog += lineEnd;


                // One text part per formParams entry. writeBytes keeps only the low byte of each
                // char, so keys must be ASCII, while values go through getBytes and keep their
                // encoded bytes; a null value throws and fails the upload.
                Iterator<String> keys = globalValue.formParams.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String val = globalValue.formParams.get(key);
                    // 每個引數都使用以下 boundary 作為開始
                    dos.writeBytes(twoHyphens + boundary + lineEnd);
                    dos.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"" + lineEnd);
                    dos.writeBytes(lineEnd);
                    dos.write(val.getBytes());
                    dos.writeBytes(lineEnd);
                    requestLog += ( twoHyphens + boundary + lineEnd);
                    requestLog += ( "Content-Disposition: form-data; name=\"" + key + "\"" + lineEnd);
                    requestLog += ( lineEnd);

                    requestLog += (val);
                    requestLog += ( lineEnd);
                }


                // The closing delimiter is the boundary followed by two extra hyphens, after which
                // the server expects no more parts.
                dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
                requestLog += ( twoHyphens + boundary + twoHyphens + lineEnd);



        /*
         * 獲取響應碼 200=成功
         */
                int responseCode = connection.getResponseCode();
                // A non-200 status marks the upload failed, but reading continues; for statuses of
                // 400 and up getInputStream throws and the catch leaves the result empty.
                if (HttpURLConnection.HTTP_OK != responseCode) {
                    uploadFailed = true;
                    Log.d("UserInformationModify", " 失敗狀態 " + responseCode);
                }
                Log.d("UserInformationModify", " 狀態 " + responseCode);


                Log.d("UserInformationModify", "summit : " + requestLog);
                // The response is read only after the whole body has been written and the status
                // received.
                InputStream responseStream = connection.getInputStream();
                Log.d("UserInformationModify", "summit : 1");
                result = readStream(responseStream);
                Log.d("UserInformationModify", "summit : 2");
                Log.d("UserInformationModify"," result " +result);
                Log.d("UserInformationModify", "summit : " + requestLog);

                // Closes the image stream, the response stream and the request stream once the
                // response has been read.
                is.close();
                responseStream.close();
                dos.flush();
                dos.close();
                return result;
            } catch (Exception e) {
                // Any failure from encoding to reading marks the upload failed, and the empty
                // result is returned.
                uploadFailed = true;
                Log.d("UserInformationModify", "error :" + e);


            }
            return result;
        }
        /**
         * Joins the response lines without their line breaks, so "a\nb" comes back as "ab". It
         * closes the stream in every case and, after a read error, returns whatever it had read.
         */
        private String readStream(InputStream is) {
            BufferedReader reader = null;
            StringBuilder sb = new StringBuilder();
            reader = new BufferedReader(new InputStreamReader(is));
            String inputLine;
            try {
                while ((inputLine = reader.readLine()) != null) {
                    sb.append(inputLine);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return sb.toString();
        }
        @Override
        protected Object doInBackground(Object[] params) {
            String result = uploadAvatar();
            return result;
        }

        @Override
        protected void onPostExecute(Object s) {
            super.onPostExecute(s);
            if (progressDialog != null)
                progressDialog.dismiss();
            globalValue.progressView.setVisibility(View.GONE);
            Activity activity = getActivity();
            // A null activity means the fragment is no longer attached, so neither the toast nor
            // the page switch can run.
            if (activity == null)
                return;
            // On failure the page stays open with the fields as typed, so the reader can submit
            // again.
            if (uploadFailed) {
                Toast.makeText(activity, "Update failed, please try again.", Toast.LENGTH_SHORT).show();
                return;
            }
            // On success the keyboard is hidden and the page switches to UserInformationFragment,
            // with no delay and no click guard.
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
            FragmentUtils.FragmentSwitcher.switchPage(
                    activity,
                    PageTypes.PageType.UserInformationModify,
                    UserInformationFragment.newInstance(),
                    UserInformationFragment.getPageType()
            );
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please Wait....");
            globalValue.progressView.setVisibility(View.VISIBLE);
        }

    }

}
