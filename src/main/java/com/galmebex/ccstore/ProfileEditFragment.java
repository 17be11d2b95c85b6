/*
 * Shows and edits the writer profile held in the application-wide MyGlobalValue state: nickname,
 * introduction, a read-only ID and account, and a circular avatar. onActivityCreated builds the
 * views and binds the listeners, and does so again whenever the shared handler receives message
 * 1001. Picking an image comes back through onActivityResult, which redraws avatarView. On submit,
 * SaveProfileRunnable copies the form into appState.formParams and the avatar's drawing cache into
 * avatarBitmap, then starts UploadAvatarTask. That task posts a multipart form, then sends a
 * select request whose ProfileSaveCallback stores the returned profile and leaves the screen,
 * while appState.loadingFlag and clickCount gate the back button between these steps.
 */
package com.galmebex.ccstore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.customclass.CircleTransformation;
import com.galmebex.ccstore.myeditor.EditorToolsUtil;
import com.galmebex.ccstore.myutil.GaTracker;
import com.galmebex.ccstore.myutil.PageTypes;
import com.galmebex.ccstore.net.ApiRequestTask;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;

public final class ProfileEditFragment extends Fragment {
    /**
     * Set by SaveProfileRunnable from avatarView's drawing cache just before UploadAvatarTask
     * starts, and compressed to PNG by that task for the upload; it stays null until the first
     * submit.
     */
    Bitmap avatarBitmap;
    ImageView avatarView;
    EditText introInput;
    EditText nicknameInput;
    /**
     * Application object cast to MyGlobalValue in onCreateView. It holds the profile JSON,
     * account, login cookie, loading flags and progress views, and the helper classes in this
     * package read it through this package-private field.
     */
    MyGlobalValue appState;
    /**
     * Character limit for the introduction, shown as the counter's denominator (for example
     * "12/300") and enforced by its TextWatcher; nicknameMaxLength (30) does the same for the
     * nickname.
     */
    private int introMaxLength = 300;
    private Calendar calendar;
    private ImageView searchButton;
    /**
     * Written on a worker thread in initViews and read by the UI runnable that the same thread
     * posts right after the assignment.
     */
    private String avatarUrl;
    private TextView userIdLabel;
    private TextView userIdHint;
    private EditText userIdInput;
    private TextView editAvatarLabel;
    private Button submitButton;
    private FrameLayout statusBar;
    private TextView submitLabel;
    private Uri pickedUri;
    private ImageView backButton;
    private TextView introLabel;
    private TextView introHint;
    private TextView introCounter;
    private TextView nicknameLabel;
    private TextView nicknameHint;
    private TextView nicknameCounter;
    private TextView accountLabel;
    private EditText accountInput;
    private TextView accountHint;
    private int nicknameMaxLength = 30;
    /**
     * Request code handed to the image picker and matched in onActivityResult.
     */
    private static int REQUEST_PICK_IMAGE = 2;
    private View rootView;
    /**
     * Kept in a field because Picasso holds Targets only weakly, so a Target referenced nowhere
     * else could be garbage-collected before the bitmap arrives.
     */
    private Target avatarTarget;

    public static ProfileEditFragment newInstance() {
        return(new ProfileEditFragment());
    }

    /**
     * Static page-type constant; initViews stores the same value in MyGlobalValue.readerType.
     */
    public static PageTypes.PageType getPageType() {
        return PageTypes.PageType.UserInformation_v1_writer_Modify;
    }

    // Current date and time as "yyyy-MM-dd HH:mm:59"
    private String getNowDate() {
        // Calendar.MONTH is zero-based, hence the +1. Each field below 10 gets a leading zero, so
        // month 3 and minute 5 become "03" and "05".
        calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        String monthText = String.valueOf(month);
        if (month < 10) {
            monthText = "0" + month;
        }
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String dayText = String.valueOf(day);
        if (day < 10) {
            dayText = "0" + day;
        }
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        String hourText = String.valueOf(hour);
        if (hour < 10) {
            hourText = "0" + hour;
        }
        int minute = calendar.get(Calendar.MINUTE);
        String minuteText = String.valueOf(minute);
        if (minute < 10) {
            minuteText = "0" + minute;
        }
        // Seconds are fixed at 59 instead of read from the calendar, so two calls within the same
        // minute return the same string.
        String nowDate = year + "-" + monthText + "-" + dayText + " " + hourText + ":" + minuteText + ":59";
        Log.d("現在日期時間", year + monthText + dayText + hourText + minuteText);
        return nowDate;
    }

    /**
     * Finds and configures the views, then loads the current avatar. Runs from onActivityCreated
     * and again on message 1001, so each call reassigns the view fields.
     */
    private void initViews() {
        // Marks this page as the current reader type and hides appState.contentRoot.
        MyGlobalValue.readerType = PageTypes.PageType.UserInformation_v1_writer_Modify;
        appState.contentRoot.setVisibility(View.GONE);

        // Reads the platform dimension status_bar_height and gives the spacer view exactly that
        // height. On Lollipop and later the window then lays out under a transparent status bar,
        // so this spacer is what keeps the top bar below the system status bar.
        int resourceId = getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = getActivity().getResources().getDimensionPixelSize(resourceId);
        statusBar =  rootView.findViewById(R.id.UserInformation_v1_writer_Modify_statusbar);
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
        statusBar.setLayoutParams(params);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0x00000000);
        }
        backButton = rootView.findViewById(R.id.UserInformation_v1_writer_Modify_TopLayout_back);
        MyGlobalValue.expandTouchArea(backButton);
        searchButton = rootView.findViewById(R.id.UserInformation_v1_writer_Modify_TopLayout_search);
        submitButton =rootView.findViewById(R.id.UserInformation_v1_writer_Modify_submit);

        submitLabel = rootView.findViewById(R.id.UserInformation_v1_writer_Modify_submit_tv);
        nicknameInput = rootView.findViewById(R.id.UserName_et);
        nicknameLabel = rootView.findViewById(R.id.UserName_tv1);
        nicknameHint = rootView.findViewById(R.id.UserName_tv2);
        nicknameCounter = rootView.findViewById(R.id.UserName_tv3);

        introInput = rootView.findViewById(R.id.UserIntroduction_et);
        introLabel = rootView.findViewById(R.id.UserIntroduction_tv1);
        introHint = rootView.findViewById(R.id.UserIntroduction_tv2);
        introCounter = rootView.findViewById(R.id.UserIntroduction_tv3);

        userIdInput = rootView.findViewById(R.id.UserID_et);
        // ID and account are display-only: both inputs are disabled here and filled from
        // appState.account in bindListeners.
        userIdInput.setEnabled(false);
        userIdLabel = rootView.findViewById(R.id.UserID_tv1);
        userIdHint = rootView.findViewById(R.id.UserID_tv2);

        accountInput = rootView.findViewById(R.id.UserAccount_et);
        accountInput.setEnabled(false);
        accountLabel = rootView.findViewById(R.id.UserAccount_tv1);
        accountHint = rootView.findViewById(R.id.UserAccount_tv2);

        AlphaAnimation hide = new AlphaAnimation(1.0f, 0.0f);
        AnimationSet s = new AnimationSet(true);
        s.addAnimation(hide);
        s.setDuration(1);
        s.setFillAfter(true);

        // ADJUST_RESIZE shrinks the window when the soft keyboard opens, instead of panning it, so
        // the lower inputs and the submit button stay reachable.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        avatarView = rootView.findViewById(R.id.UserInformation_v1_writer_Modify_image);
        editAvatarLabel = rootView.findViewById(R.id.UserInformation_v1_writer_Modify_image_edit);

        // The avatar URL is built on an inner worker thread, and the Picasso call and layout
        // changes are posted back to the UI thread; the outer thread and UI hop only decide where
        // that worker is started.
        new Thread(new Runnable() {
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        new Thread()
                        {
                            public void run()
                            {
                                // Stays empty if userInfo is null or lacks writer_avatar
                                // (JSONObject.get throws), which selects the fixed fallback image
                                // below.
                                String avatarValue = "";
                                try {
                                    avatarValue = appState.userInfo.get("writer_avatar").toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                if(avatarValue.equals(""))
                                    avatarUrl = "https://encrypted-tbn1.gstatic.com/images?q=tbn:ANd9GcShP0pC0S4H57dZ9gm1ZqBqKubmZpeP1hfLMH5yALPq73vJ-5_T2Q";
                                else
                                {
                                    // A non-empty avatar URL gets a query suffix built from three
                                    // pieces: the timestamp from
                                    // MyGlobalValue.dateStringToTimestamp minus its last three
                                    // characters, a random integer from 1 to 999
                                    // (Math.random()*999+1 truncated to int), and a trailing
                                    // space. Each call therefore yields a different URL, and
                                    // together with MemoryPolicy.NO_CACHE, Picasso fetches the
                                    // image again rather than reusing a copy stored under an
                                    // earlier URL.
                                    String nowDate = getNowDate();
                                    String nowDateTimeStamp = MyGlobalValue.dateStringToTimestamp(nowDate);
                                    nowDateTimeStamp = nowDateTimeStamp.substring(0,nowDateTimeStamp.length()-3);
                                    int s = (int) (Math.random() * 999 + 1);
                                    avatarUrl = avatarValue + "?=" + nowDateTimeStamp + s + " ";
                                }
                                new Thread(new Runnable() {
                                    public void run() {
                                        getActivity().runOnUiThread(new Runnable() {
                                            public void run() {
                                                // Loads the avatar into avatarView through a 300×300
                                                // center-crop and a circle transform; a failed load
                                                // shows R.drawable.default_member.
                                                Picasso.with(
                                                        getContext())
                                                        .load(avatarUrl)
                                                        .error(R.drawable.default_member)
                                                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                                                        .transform(new CircleTransformation())
                                                        .resize(300, 300)
                                                        .centerCrop()
                                                        .into(avatarView);
                                                // The view itself is fixed at 80dp square and
                                                // centered horizontally, replacing the layout params
                                                // the XML gave it; onActivityResult applies the same
                                                // size.
                                                final int imgWidth = Math.round(MyGlobalValue.dpToPx(80, getContext()));
                                                final int imgHeight = Math.round(MyGlobalValue.dpToPx(80, getContext()));
                                                final RelativeLayout.LayoutParams params =
                                                        new RelativeLayout.LayoutParams(imgWidth, imgHeight);
                                                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                                avatarView.setLayoutParams(params);
                                                avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                            }
                                        });
                                    }
                                }).start();
                            }
                        }.start();
                    }
                });
            }
        }).start();
    }

    /**
     * Attaches the click, editor and text listeners, then fills the form from appState.userInfo.
     * It must run after initViews, because these listeners are attached to the view fields that
     * initViews assigns.
     */
    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("UserInformation_v1_writer_Modify", "onClick --> 左上角返回 ");
                // Only the first click after clickCount is reset to 0 (by the delayed runnable in
                // onActivityCreated), and only while loadingFlag is true, goes back; for example,
                // click counts 1, 2, 3 navigate on 1 and ignore 2 and 3. loadingFlag is cleared
                // for backDelay ms and set again just before onBackPressed. The getActivity()
                // check skips navigation if the fragment was detached in the meantime.
                appState.clickCount += 1;
                if (appState.loadingFlag&& appState.clickCount==1) {
                    appState.loadingFlag = false;
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            appState.loadingFlag = true;
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).onBackPressed();
                            }
                        }
                    }, appState.backDelay);
                }
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.e("UserInformation_v1_writer_Modify", "onClick --> 右上角搜尋 ");
            }
        });

        // Both the edit label and the avatar image open the picker.
        editAvatarLabel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openImagePicker();
            }
        });

        avatarView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openImagePicker();
            }
        });

        // Returning true consumes editor actions raised by a hardware Enter key. When event is
        // null, as for soft-keyboard action buttons, returning false lets the default handling
        // run.
        nicknameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });

        nicknameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                }
        });

        nicknameInput.addTextChangedListener(new TextWatcher() {
            // 记录EditText的字符变化
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the text as it stands after this change, so afterTextChanged can compare
                // its length with the limit.
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = nicknameMaxLength - s.length();
                nicknameCounter.setText(s.length() +  "/" + nicknameMaxLength);
                // Worked example: with 30 characters present and a 31st typed at the end, the
                // counter first shows "31/30" and the cursor sits at 31. The delete below removes
                // the range 30–31, leaving 30 characters. setText then runs this watcher again,
                // which finds 30 is not over the limit and stops.
                selectionStart = nicknameInput.getSelectionStart();
                selectionEnd = nicknameInput.getSelectionEnd();
                // 判断输入字在許可字符內
                if (temp.length() > nicknameMaxLength) {
                    // 删除多余输入的字
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    nicknameInput.setText(s);
                    nicknameInput.setSelection(tempSelection);//设置光标在最后
                }
            }
        });


        introInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        // Same length limiting and counter as the nickname watcher, measured against
        // introMaxLength (300).
        introInput.addTextChangedListener(new TextWatcher() {
            // 记录EditText的字符变化
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = introMaxLength - s.length();
                introCounter.setText(s.length() +  "/" + introMaxLength);
                selectionStart = introInput.getSelectionStart();
                selectionEnd = introInput.getSelectionEnd();
                // 判断输入字在許可字符內
                if (temp.length() > introMaxLength) {
                    // 删除多余输入的字
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    introInput.setText(s);
                    introInput.setSelection(tempSelection);//设置光标在最后
                }
            }
        });



        userIdInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        // Same Enter handling as the nickname field; the account field below repeats it.
        userIdInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });



        accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        accountInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });

        // Hides the keyboard, then starts SaveProfileRunnable, which hops back to the UI thread to
        // gather the form and start UploadAvatarTask; the submit button below does exactly the
        // same.
        submitLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("UserInformation_v1_writer_Modify", "onClick --> 確認修改 ");
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                ((new Thread(new SaveProfileRunnable(ProfileEditFragment.this)))).start();

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("UserInformation_v1_writer_Modify", "onClick --> 確認修改 ");
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                ((new Thread(new SaveProfileRunnable(ProfileEditFragment.this)))).start();
            }
        });
        // Fills the form on the UI thread from appState.userInfo. Empty nickname or description
        // values leave those inputs and counters as the layout set them. JSONObject.get throws on
        // a missing key, and that aborts the rest of the block, so the ID, account and loadingFlag
        // are then left unset.
        new Thread(new Runnable() {
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            if(!appState.userInfo.get("writer_nickname").equals(""))
                            {
                                nicknameInput.setText(appState.userInfo.get("writer_nickname").toString());
                                nicknameCounter.setText(nicknameInput.getText().toString().length() + "/" + nicknameMaxLength);
                            }

                            if(!appState.userInfo.get("writer_description").equals(""))
                            {
                                String descriptionValue = appState.userInfo.get("writer_description").toString();
                                // U+FFFD replacement characters are removed from the stored
                                // description before it is shown.
                                descriptionValue = descriptionValue.replace("\uFFFD","");
                                introInput.setText(descriptionValue);
                                introCounter.setText(introInput.getText().toString().length() + "/" + introMaxLength);
                            }
                            userIdInput.setText(appState.account);
                            accountInput.setText(appState.account);
                            // The form is filled, so loadingFlag is set, which the back button
                            // also requires.
                            appState.loadingFlag = true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Delegates to EditorToolsUtil with the host activity and REQUEST_PICK_IMAGE, the code that
     * onActivityResult checks for.
     */
    public void openImagePicker() {
        Log.e("UserInformation_v1_writer_Modify", "onClick --> 修改頭像 ");

        EditorToolsUtil.openImagePicker(getActivity(), REQUEST_PICK_IMAGE);
    }

    /**
     * Builds the screen once and registers appState.handler, so that a 1001 message rebuilds it.
     * After loadingDelay ms it sets loadingFlag, resets clickCount to 0 and hides the loading
     * views; that reset is what lets the back button's next click count as the first.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Created on the main thread, so handleMessage runs there and can safely touch views.
            Handler mHandler = new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    if(msg.what==1001)
                    {
                        appState.loadingView.setVisibility(View.GONE);
                        appState.loadingFlag = true;
                        initViews();
                        bindListeners();
                        appState.hideLoadingViews();
                    }
                }
            };
            appState.handler = mHandler;
            initViews();
            bindListeners();
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    appState.loadingFlag = true;
                    appState.clickCount = 0;
                    appState.hideLoadingViews();
                }
            }, appState.loadingDelay);
        }catch (Exception e)
        {
                Log.d("UserInformation_v1_writer_Modify", "onActivityCreated Exception");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Only an OK pick with data under REQUEST_PICK_IMAGE replaces the avatar. The progress
        // view shown here is hidden 1500 ms after the new bitmap lands in avatarView.
        if (requestCode == REQUEST_PICK_IMAGE
                && resultCode == Activity.RESULT_OK
                && data != null) {
            appState.progressView.setVisibility(View.VISIBLE);
            new Thread(new Runnable() {
                public void run() {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            // The Target puts the loaded bitmap straight into avatarView instead
                            // of using Picasso's into(ImageView).
                            avatarTarget = new Target() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                    avatarView.setImageBitmap(bitmap);
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {

                                            appState.progressView.setVisibility(View.GONE);
                                        }
                                    }, 1500);
                                }
                                @Override
                                public void onBitmapFailed(Drawable errorDrawable) {
                                }
                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) {
                                }
                            };
                            new Thread(new Runnable() {
                                public void run() {
                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            // The picked content is decoded, saved, reloaded
                                            // through EditorToolsUtil.loadRotatedBitmap and saved
                                            // again. Picasso then loads that second saved Uri with
                                            // the same 300×300 circle crop as the initial avatar.
                                            Bitmap bitmap = EditorToolsUtil.getBitmapFromUri(getActivity(), data.getData());

                                            Uri imagePath = EditorToolsUtil.saveBitmap(bitmap, getActivity());
                                            Bitmap correctedBmp = EditorToolsUtil.loadRotatedBitmap(getActivity(), imagePath);

                                            Uri imagePath2 = EditorToolsUtil.saveBitmap(correctedBmp, getActivity());
                                            Picasso.with(
                                                    getContext())
                                                    .load(imagePath2)
                                                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                                                    .transform(new CircleTransformation())
                                                    .resize(300, 300)
                                                    .centerCrop()
                                                    .into(avatarTarget);
                                            final int imgWidth = Math.round(MyGlobalValue.dpToPx(80, getContext()));
                                            final int imgHeight = Math.round(MyGlobalValue.dpToPx(80, getContext()));
                                            final RelativeLayout.LayoutParams params =
                                                    new RelativeLayout.LayoutParams(imgWidth, imgHeight);
                                            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                            avatarView.setLayoutParams(params);
                                            avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                                        }
                                    });
                                }
                            }).start();
                        }
                    });
                }
            }).start();

        } else if(requestCode == REQUEST_PICK_IMAGE
                && resultCode == Activity.RESULT_OK
                && data != null)
        {
            pickedUri = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Log.d("UserInformation_v1_writer_Modify", "Uri : " +pickedUri.toString());
            // Get the cursor
            Cursor cursor = getActivity().getContentResolver().query(pickedUri,
                    filePathColumn, null, null, null);
            // Move to first row
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String imgDecodableString = cursor.getString(columnIndex);
            Uri imgUri =  Uri.parse("file://"+cursor.getString(columnIndex));
            Log.d("UserInformation_v1_writer_Modify", "imgUri : " +imgUri.toString());

            cursor.close();
            Log.d("UserInformation_v1_writer_Modify", "picturePath : " +imgDecodableString.toString());
            final Uri imageUri = imgUri;
            final String picturePath = imgDecodableString;
            new Thread(new Runnable() {
                public void run() {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            Bitmap bitmap1 = BitmapFactory.decodeFile(picturePath);
                            Bitmap bitmap = MyGlobalValue.compressBitmap(bitmap1);
                            avatarTarget = new Target() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                    avatarView.setImageBitmap(bitmap);

                                }
                                @Override
                                public void onBitmapFailed(Drawable errorDrawable) {
                                }
                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) {
                                }
                            };
                            new Thread(new Runnable() {
                                public void run() {
                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            Picasso.with(
                                                    getContext())
                                                    .load(imageUri)
                                                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                                                    .transform(new CircleTransformation())
                                                    .resize(300, 300)
                                                    .centerCrop()
                                                    .into(avatarTarget);
                                            final int imgWidth = Math.round(MyGlobalValue.dpToPx(120, getContext()));
                                            final int imgHeight = Math.round(MyGlobalValue.dpToPx(120, getContext()));
                                            final RelativeLayout.LayoutParams params =
                                                    new RelativeLayout.LayoutParams(imgWidth, imgHeight);
                                            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                            avatarView.setLayoutParams(params);
                                            avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                        }
                                    });
                                }
                            }).start();
                        }
                    });
                }
            }).start();
        }
        else {
            // Other request codes, cancelled picks and null data go to the superclass.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Uploads the profile as multipart/form-data in three steps. onPreExecute shows
     * appState.progressView. doInBackground posts avatarBitmap plus appState.formParams and
     * returns the response text, or "" on any exception. onPostExecute follows with a select
     * request for the saved profile. As an inner class, it reads the fragment's avatarBitmap,
     * appState and rootView directly.
     */
    public class UploadAvatarTask extends AsyncTask {
        ProgressDialog dialog;

        @Override
        protected Object doInBackground(Object[] params) {
            String summit = "";
            try {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 100 is ignored. The bytes are wrapped in a
                // stream so they can be copied to the connection in chunks.
                avatarBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] imageByte = stream.toByteArray();
                ByteArrayInputStream inputStreamImg = new ByteArrayInputStream(imageByte);
                HttpURLConnection conn1 = null;
                // The same boundary is named in Content-Type and starts every part; its form with
                // a trailing "--" ends the body.
                final String boundary = "Boundary-E6833B05-2F85-4E10-8F10-4D6CD118CE32";
                DataOutputStream output;
                URL url = new URL("https://shop.example/dcstore/AccountData");
                conn1 = (HttpURLConnection) url.openConnection();
                // Sends only the first cookie parsed from appState.loginToken, joined into a single
                // Cookie header.
                if (appState.loginToken!=null && appState.loginToken!="") {
                    CookieManager cookieManager = new CookieManager();
                    CookieStore cookieStore = cookieManager.getCookieStore();
                    List<HttpCookie> cookies = HttpCookie
                            .parse(appState.loginToken);
                    cookieStore.add(null, cookies.get(0));
                    conn1.setRequestProperty("Cookie", TextUtils.join(";", cookieStore.getCookies()));
                    Log.d("getCookieum2", " 有帶著 cookie 去要資料");
                }
                conn1.setDoInput(true);
                conn1.setDoOutput(true);
                conn1.setUseCaches(false);
                conn1.setRequestMethod("POST");
                // Below KitKat the connection is closed after the request instead of kept alive.
                conn1.setRequestProperty("Connection",
                        Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? "close" : "Keep-Alive");
                conn1.setRequestProperty("Charset", "UTF-8");
                conn1.setRequestProperty("ENCTYPE", "multipart/form-data");
                conn1.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

                // Body order: the file part first (boundary, Content-Disposition with filename,
                // Content-Type, blank line, raw bytes, CRLF), then one text part per formParams
                // entry, then the closing boundary.
                output = new DataOutputStream(conn1.getOutputStream());
                output.writeBytes("--" + boundary + "\r\n");
                output.writeBytes("Content-Disposition: form-data; name=\"writer_avatar\"; filename=\"writer_avatar.jpg\""
                        + "\r\n");
                StringBuilder headerBuilder = new StringBuilder("");
                String boundaryLine = headerBuilder.append("--").append(boundary).append("\r\n").toString();
                String dispositionHeader = boundaryLine + "Content-Disposition: form-data; name=\"writer_avatar\"; filename=\"writer_avatar.jpg\"\r\n";
                output.writeBytes("Content-Type: image/jpg" + "\r\n");
                output.writeBytes("\r\n");
                String contentTypeHeader = dispositionHeader + ("Content-Type: image/jpg" + "\r\n");
                // Copies in chunks of at most 262144 bytes. For a 600000-byte PNG the reads are
                // 262144, 262144 and 75712 bytes. Once the stream is drained, the next read
                // returns -1, which ends the loop.
                int bytesAvailable = inputStreamImg.available();
                int bufferSize = Math.min(bytesAvailable, 262144);
                byte[] buffer = new byte[bufferSize];

                for (int bytesRead = inputStreamImg.read(buffer, 0, bufferSize); bytesRead > 0; bytesRead = inputStreamImg.read(buffer, 0, bufferSize)) {
                    output.write(buffer, 0, bufferSize);
                    bytesAvailable = inputStreamImg.available();
                    bufferSize = Math.min(bytesAvailable, 262144);
                }


                output.writeBytes("\r\n");
                // Text copy of the request body, used only for logging
                String requestLog = contentTypeHeader + "\r\n";

                // One text part per entry. HashMap iteration order is unspecified, so part order
                // can vary. Values are encoded with the platform default charset via getBytes().
                for (String key : appState.formParams.keySet()) {

                    String value = appState.formParams.get(key);
                    output.writeBytes("--" + boundary + "\r\n");
                    output.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"\r\n");
                    output.writeBytes("\r\n");
                    output.write(value.getBytes());
                    output.writeBytes("\r\n");
                    String withBoundary = requestLog + "--" + boundary + "\r\n";
                    String withDisposition = withBoundary + "Content-Disposition: form-data; name=\"" + key + "\"\r\n";
                    String withBlankLine = withDisposition + "\r\n";
                    String withValue = withBlankLine + value;
                    String withLineEnd = withValue + "\r\n";
                    requestLog = withLineEnd;
                }

                output.writeBytes("--" + boundary + "--" + "\r\n");
                requestLog = requestLog + "--" + boundary + "--" + "\r\n";
                // getResponseCode sends the request and waits for the status. For a status of 400
                // or more, getInputStream throws, and the catch turns that into an empty result.
                if (HttpURLConnection.HTTP_OK != conn1.getResponseCode()) {
                    Log.d("UserInformation_v1_writer_Modify", " 失敗狀態 " + conn1.getResponseCode());
                }
                Log.d("UserInformation_v1_writer_Modify", " 狀態 " + conn1.getResponseCode());
                Log.d("UserInformation_v1_writer_Modify", "summit : " + requestLog);
                InputStream in = conn1.getInputStream();
                Log.d("UserInformation_v1_writer_Modify", "summit : 1");

                summit = this.readStream(in);
                Log.d("UserInformation_v1_writer_Modify", "summit : 2");
                Log.d("UserInformation_v1_writer_Modify", " result " + summit);

                Log.d("UserInformation_v1_writer_Modify", "summit : " + requestLog);
                inputStreamImg.close();
                in.close();
                output.flush();
                output.close();
                return summit;
            } catch (Exception e) {
                Log.d("UserInformation_v1_writer_Modify", "error :" + e );
                return summit;
            }
        }

        /**
         * Joins the response lines with no separators, so a body "a\nb" reads as "ab". A read
         * error keeps what was read so far, and the stream is closed either way.
         */
        private String readStream(InputStream is) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line = "";
            StringBuilder total = new StringBuilder();

            try {
                while ((line = reader.readLine()) != null) {
                    total.append(line);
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

            return total.toString();
        }

        /**
         * Runs whether or not the upload succeeded, because the result is never inspected. It
         * dismisses the dialog, hides the keyboard and sends an ApiRequestTask to the same
         * endpoint with ProfileRequestParams (account plus action "select"), ProfileSaveCallback
         * and appState.loginToken as the cookie.
         */
        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute((String) o);
            if (dialog != null) {
                dialog.dismiss();
            }
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
            ApiRequestTask requestTask = new ApiRequestTask(getContext(), MyGlobalValue.getActivity(),new ProfileRequestParams(ProfileEditFragment.this)
            );
            requestTask.responseListener = new ProfileSaveCallback(ProfileEditFragment.this);
            ApiRequestTask configuredTask = requestTask.setRequestType("1");
            configuredTask.cookie = appState.loginToken;
            // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
            // waiting on the default serial executor.
            configuredTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"https://shop.example/dcstore/AccountData"});
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.dialog = new ProgressDialog(getActivity());
            this.dialog.setMessage("Please Wait....");
            // appState.progressView stays visible until ProfileSaveCallback hides it on a "200"
            // reply.
            appState.progressView.setVisibility(View.VISIBLE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Binds appState before any other lifecycle step, because initViews and the listeners use
        // it. loadingFlag starts false, so the back button does nothing until loading completes.
        rootView = inflater.inflate(R.layout.fragment_userinformation_v1_writer_modify, container, false);
        appState = (((MyGlobalValue) getActivity().getApplication()));
        appState.loadingFlag =false;
        GaTracker.trackScreenView(getContext(),"我的/作者/編輯作者資料");
        return rootView;
    }


}
