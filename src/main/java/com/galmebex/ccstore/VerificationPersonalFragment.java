/*
 * Builds the personal payee-verification screen inside the main activity and drives it from shared
 * application state, not from arguments. onCreateView inflates the layout, takes MyGlobalValue
 * from the Application and clears loadingFlag. onActivityCreated then runs bindViews, which finds
 * the views and prefills text and remote images from memberData, followed by setListeners, which
 * wires the taps and may lock the form. A Handler stored in appState.handler repeats that pair
 * when message 1001 arrives, and a delayed task re-arms loadingFlag and clickCount, which gate the
 * close button. Picked photos come back through onActivityResult, where pendingImageType chooses
 * the slot, and a submission changes payeeStatus from "" to "0" before popping back.
 */
package com.galmebex.ccstore;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.galmebex.ccstore.customclass.CircleTransformation;
import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myeditor.EditorToolsUtil;
import com.galmebex.ccstore.myutil.PageTypes;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Personal verification form. It is prefilled from appState.memberData, has three image slots
 * filled from the picker, and turns read-only depending on appState.payeeStatus and editStatus.
 */
public final class VerificationPersonalFragment extends Fragment {
    /**
     * Takes no arguments, because everything the form shows is read later from the MyGlobalValue
     * application object.
     */
    public static VerificationPersonalFragment newInstance() {
        return new VerificationPersonalFragment();
    }

    /**
     * Reports the VerificationPersonal page type, the same value that bindViews stores in
     * MyGlobalValue.readerType.
     */
    public static PageTypes.PageType getPageType() {
        return PageTypes.PageType.VerificationPersonal;
    }

    /**
     * Request code that every image-slot tap passes to the picker and that onActivityResult
     * matches. It is static, so all instances share it.
     */
    private static int pickRequestCode = 3;

    //全域狀態 - 主APP
    private MyGlobalValue appState;

    //根View
    private View rootView;

    private static android.widget.FrameLayout statusBar;

    private RelativeLayout titleLayout;
    private ImageView closeButton;

    /**
     * Made visible only by the locking branch of setListeners, which fills it with one of two
     * messages.
     */
    private TextView notModifiedText;

    private TextView name1;
    private TextView name1Star;
    private TextView name2;
    private EditText nameInput;

    private TextView idCardNumber1;
    private TextView idCardNumber1Star;
    private TextView idCardNumber2;
    private EditText idCardNumberInput;

    private TextView address1;
    private TextView address1Star;
    private TextView address2;
    private EditText addressInput;

    private TextView accountContactName1;
    private TextView accountContactName1Star;
    private TextView accountContactName2;
    private EditText accountContactNameInput;

    private TextView contactEmail1;
    private TextView contactEmail1Star;
    private TextView contactEmail2;
    private EditText contactEmailInput;

    private TextView contactTelephone1;
    private TextView contactTelephone1Star;
    private TextView contactTelephone2;
    private EditText contactTelephoneInput;

    private TextView bankCode1;
    private TextView bankCode1Star;
    private TextView bankCode2;
    private EditText bankCodeInput;

    private TextView bankName1;
    private TextView bankName1Star;
    private TextView bankName2;
    private EditText bankNameInput;

    private TextView branchName1;
    private TextView branchName1Star;
    private TextView branchName2;
    private EditText branchNameInput;

    private TextView passbookAccount1;
    private TextView passbookAccount1Star;
    private TextView passbookAccount2;
    private EditText passbookAccountInput;

    private RelativeLayout idCardFrontLayout;
    private ImageView idCardFrontImage;

    private RelativeLayout idCardBackLayout;
    private ImageView idCardBackImage;

    private RelativeLayout passbookCoverLayout;
    private ImageView passbookCoverImage;

    /**
     * Created empty in bindViews. The alert cancel tap clears it.
     */
    private ArrayList<Bitmap> bitmaps;
    /**
     * Holds the three memberData keys of the image slots in slot order: ID card front, ID card
     * back, passbook cover. These are the same keys bindViews reads for the remote image URLs.
     */
    private ArrayList<String> imageKeys;

    private Uri pickedUri;
    /**
     * Picasso keeps only a weak reference to a Target, so this field keeps the callback reachable
     * until the load finishes. Each pick replaces it.
     */
    private Target imageTarget;//圖片 target - 與 Picasso 綁定用
    /**
     * Records which slot was tapped last: "IDCardPositive", "IDCardBack" or "PassbookCover".
     * onBitmapLoaded reads it when the picked image arrives, so tapping another slot before the
     * load ends sends the image to that slot instead. Before any tap it is empty, and then no slot
     * is updated.
     */
    private String pendingImageType = "";

    /**
     * The form has two submit paths. sendButton opens the in-layout cover and alert, and nextView
     * opens a system AlertDialog. Both apply the same payeeStatus rule on confirm.
     */
    private Button sendButton;
    private TextView nextView;

    /**
     * Compared with the literals "true" and "false". Each guarded handler sets it to "false" and a
     * 300 ms delayed task restores it, so a second tap inside that window only logs. nextView
     * resets it directly.
     */
    private String clickGuard = "true";//按鈕連點防呆 - 藉由此標記來阻止連點

    private LinearLayout coverLayout; //遮罩底圖
    private LinearLayout alertLayout; //訊息視窗
    private TextView alertOkView; //訊息確認
    private TextView alertCancelView; //訊息取消

    //縮小圖片尺寸，再逐步降低 JPEG 品質直到小於 500KB
    private static Bitmap compressBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The divisor is an integer, so the long side shrinks only by a whole factor. A 4000x3000
        // landscape gives 4000/960 = 4 and becomes 1000x750. A 3000x4000 portrait gives 4000/1280
        // = 3 and becomes 1000x1333. A square image matches neither branch and keeps scale 1
        // whatever its size.
        int scale;
        if (width > height && width > 960) {
            scale = width / 960;
        } else if (width < height && height > 1280) {
            scale = height / 1280;
        } else {
            scale = 1;
        }
        // Keeps the divisor used in the next two statements at least 1.
        if (scale <= 0) {
            scale = 1;
        }
        // Draws the whole source into a new RGB_565 bitmap of the reduced size. The destination
        // Rect stretches the source to fill it, so the aspect ratio holds only up to integer
        // rounding.
        Bitmap scaled = Bitmap.createBitmap(bitmap.getWidth() / scale, bitmap.getHeight() / scale, Bitmap.Config.RGB_565);
        new Canvas(scaled).drawBitmap(bitmap, null, new Rect(0, 0, bitmap.getWidth() / scale, bitmap.getHeight() / scale), null);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        int quality = 80;
        // The first pass always encodes at quality 80. The quality variable only tracks later
        // passes downward from that value.
        scaled.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        byte[] bytes = stream.toByteArray();
        Bitmap result = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        Log.i("wechat", "压缩后图片的大小" + result.getByteCount() / 1024 / 1024 + "M宽度为" + result.getWidth()
                + "高度为" + result.getHeight() + "bytes.length=  " + bytes.length / 1024 + "KBquality=80");
        // The size test uses whole kilobytes, so 512,999 bytes counts as 500 and ends the loop.
        // Only 501 KB (513,024 bytes) or more triggers another pass.
        while (bytes.length / 1024 > 500) {
            stream.reset();
            quality -= 10;
            quality = Math.max(0, quality);
            // Each pass re-encodes the previously decoded result, not the scaled bitmap, at 10
            // lower quality. Starting from 80, the loop runs at most eight passes, from 70 down to
            // 0.
            result.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            bytes = stream.toByteArray();
            result = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            Log.i("wechat", "壓縮後的圖片大小" + result.getByteCount() / 1024 / 1024 + "M === 寬度為：" + result.getWidth()
                    + " === 高度為：" + result.getHeight() + " bytes.length=  " + bytes.length / 1024 + "KB quality=" + quality);
            // At quality 0 the loop ends even if the data is still above 500 KB, so the output has
            // no guaranteed size bound.
            if (quality == 0) {
                break;
            }
        }
        // Returns a decoded bitmap rather than the JPEG bytes. Callers put it straight into an
        // ImageView.
        return result;
    }

    /**
     * Must run after onCreateView has set rootView and appState. It is called from
     * onActivityCreated and again on handler message 1001, and each call re-finds the views,
     * recreates bitmaps and imageKeys, and reloads member data. It also changes activity-wide
     * state: readerType, the main content's visibility, the status bar flags and the soft-input
     * mode.
     */
    @TargetApi(23)
    private void bindViews() {
        //app全域狀態 - 主程式層
        MyGlobalValue.readerType = PageTypes.PageType.VerificationPersonal;//設定閱讀器樣式變數為 VerificationPersonal
        // Hides the host's main content so that only this fragment's layout is shown.
        appState.contentRoot.setVisibility(View.GONE);//主畫面版面隱藏

        //根據 Resource ID 獲得狀態列高度
        int resourceId = getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = getActivity().getResources().getDimensionPixelSize(resourceId);

        //吃掉View之上狀態列的版面
        statusBar = rootView.findViewById(R.id.fragment_statusbar);
        RelativeLayout.LayoutParams statusLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
        statusBar.setLayoutParams(statusLP);

        // On Lollipop and later, this removes translucency, lets the layout extend under the
        // status bar and makes that bar transparent, so the spacer's background shows through.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//取消半透明狀態列
            window.getDecorView().setSystemUiVisibility(android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE);//讓 UI 延伸到狀態列
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);//由視窗繪製狀態列背景
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        //view 按鈕 bind - 關閉按鈕
        titleLayout = rootView.findViewById(R.id.verification_personal_title_layout);
        closeButton = rootView.findViewById(R.id.verification_personal_x_btn);
        //範圍擴大
        MyGlobalValue.expandTouchArea(closeButton);//範圍擴大元件設定
        notModifiedText = rootView.findViewById(R.id.verification_personal_NotModified);

        name1 = rootView.findViewById(R.id.verification_personal_name1);
        name1Star = rootView.findViewById(R.id.verification_personal_name1_star);
        name2 = rootView.findViewById(R.id.verification_personal_name2);
        nameInput = rootView.findViewById(R.id.verification_personal_et_name);

        idCardNumber1 = rootView.findViewById(R.id.verification_personal_IdentityCardNumber1);
        idCardNumber1Star = rootView.findViewById(R.id.verification_personal_IdentityCardNumber1_star);
        idCardNumber2 = rootView.findViewById(R.id.verification_personal_IdentityCardNumber2);
        idCardNumberInput = rootView.findViewById(R.id.verification_personal_et_IdentityCardNumber);

        address1 = rootView.findViewById(R.id.verification_personal_address1);
        address1Star = rootView.findViewById(R.id.verification_personal_address1_star);
        address2 = rootView.findViewById(R.id.verification_personal_address2);
        addressInput = rootView.findViewById(R.id.verification_personal_et_address);

        accountContactName1 = rootView.findViewById(R.id.verification_personal_AccountContactName1);
        accountContactName1Star = rootView.findViewById(R.id.verification_personal_AccountContactName1_star);
        accountContactName2 = rootView.findViewById(R.id.verification_personal_AccountContactName2);
        accountContactNameInput = rootView.findViewById(R.id.verification_personal_et_AccountContactName);

        contactEmail1 = rootView.findViewById(R.id.verification_personal_ContactEmail1);
        contactEmail1Star = rootView.findViewById(R.id.verification_personal_ContactEmail1_star);
        contactEmail2 = rootView.findViewById(R.id.verification_personal_ContactEmail2);
        contactEmailInput = rootView.findViewById(R.id.verification_personal_et_ContactEmail);

        contactTelephone1 = rootView.findViewById(R.id.verification_personal_ContactTelephone1);
        contactTelephone1Star = rootView.findViewById(R.id.verification_personal_ContactTelephone1_star);
        contactTelephone2 = rootView.findViewById(R.id.verification_personal_ContactTelephone2);
        contactTelephoneInput = rootView.findViewById(R.id.verification_personal_et_ContactTelephone);

        bankCode1 = rootView.findViewById(R.id.verification_personal_BankCode1);
        bankCode1Star = rootView.findViewById(R.id.verification_personal_BankCode1_star);
        bankCode2 = rootView.findViewById(R.id.verification_personal_BankCode2);
        bankCodeInput = rootView.findViewById(R.id.verification_personal_et_BankCode);

        bankName1 = rootView.findViewById(R.id.verification_personal_bankname1);
        bankName1Star = rootView.findViewById(R.id.verification_personal_bankname1_star);
        bankName2 = rootView.findViewById(R.id.verification_personal_bankname2);
        bankNameInput = rootView.findViewById(R.id.verification_personal_et_bankname);

        branchName1 = rootView.findViewById(R.id.verification_personal_branchname1);
        branchName1Star = rootView.findViewById(R.id.verification_personal_branchname1_star);
        branchName2 = rootView.findViewById(R.id.verification_personal_branchname2);
        branchNameInput = rootView.findViewById(R.id.verification_personal_et_branchname);

        passbookAccount1 = rootView.findViewById(R.id.verification_personal_PassbookAccount1);
        passbookAccount1Star = rootView.findViewById(R.id.verification_personal_PassbookAccount1_star);
        passbookAccount2 = rootView.findViewById(R.id.verification_personal_PassbookAccount2);
        passbookAccountInput = rootView.findViewById(R.id.verification_personal_et_PassbookAccount);

        idCardFrontLayout = rootView.findViewById(R.id.R7);
        idCardBackLayout = rootView.findViewById(R.id.R8);
        passbookCoverLayout = rootView.findViewById(R.id.R9);

        idCardFrontImage = rootView.findViewById(R.id.IDCardPositive_image);
        idCardBackImage = rootView.findViewById(R.id.IDCardBack_image);
        passbookCoverImage = rootView.findViewById(R.id.PassbookCover_image);

        // Both lists are recreated on every bindViews call, so a rebind through message 1001 drops
        // whatever they held before.
        bitmaps = new ArrayList<Bitmap>();
        imageKeys = new ArrayList<String>();
        imageKeys.add("id_card_front");
        imageKeys.add("id_card_back");
        imageKeys.add("passbook_front");

        sendButton = rootView.findViewById(R.id.verification_personal_button_send);
        nextView = rootView.findViewById(R.id.verification_personal_next);

        coverLayout = rootView.findViewById(R.id.verification_personal_cover);
        alertLayout = rootView.findViewById(R.id.verification_personal_alert);
        alertOkView = rootView.findViewById(R.id.verification_personal_alert_ok);
        alertCancelView = rootView.findViewById(R.id.verification_personal_alert_cancel);

        AlphaAnimation hide_animation = new AlphaAnimation(1f, 0f);
        AnimationSet hide_animationset = new AnimationSet(true);
        hide_animationset.addAnimation(hide_animation);
        hide_animationset.setDuration(1);
        hide_animationset.setFillAfter(true);

        // Lets the window shrink when the keyboard opens, so the lower fields stay reachable while
        // typing.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        try {
            // memberData must already be loaded. user.get throws JSONException for a missing key,
            // and the outer catch then skips every later step. For example, a missing "address"
            // leaves name and ID number filled but leaves address, the bank fields and all three
            // images untouched.
            JSONObject user = appState.memberData;
            String type = user.get("type").toString();
            if (type.equals("0") && (appState.accountType.equals("1") || appState.accountType.equals("2"))) {
            } else {
            }
            // Values are shown through toString, so a JSON null appears as the text "null".
            nameInput.setText(user.get("name").toString());//姓名
            idCardNumberInput.setText(user.get("id_no").toString());//身分證字號
            addressInput.setText(user.get("address").toString());//地址
            bankNameInput.setText(user.get("bank_name").toString());//銀行名稱
            branchNameInput.setText(user.get("bank_branch_name").toString());//分行名稱
            passbookAccountInput.setText(user.get("passbook_no").toString());//存摺帳號
            accountContactNameInput.setText("API 尚缺");//通訊資訊 - 連絡人姓名
            contactEmailInput.setText("API 尚缺");//通訊資訊 - 電子郵件
            contactTelephoneInput.setText("API 尚缺");//通訊資訊 - 聯絡電話
            bankCodeInput.setText("API 尚缺");//銀行代號

            //取得 圖片位址字串 與 timestamp
            try {
                //身分證正面
                if (!user.get("id_card_front").toString().equals("")) {
                    // Each image has its own try, so a missing or bad field stops only that slot.
                    // An empty string skips loading and leaves the layout's image in place.
                    String imageUrl = user.get("id_card_front").toString();//取得url
                    //拿 timestamp 做出新的 query 串在 url 後添加上去
                    String dateTime = buildTimestamp();
                    String timestamp = MyGlobalValue.dateStringToTimestamp(dateTime);
                    timestamp = timestamp.substring(0, timestamp.length() - 3);
                    // The query adds a random whole number from 1 to 999 (Math.random() times 999
                    // stays below 999, plus 1, then truncated). Two opens in the same minute
                    // therefore normally request different URLs. NO_CACHE also skips Picasso's
                    // memory cache, so the image is fetched again rather than reused.
                    imageUrl += ("?=" + timestamp + ((int) (Math.random() * 999.0 + 1.0))) + " ";
                    Picasso.with(getContext()).load(imageUrl).memoryPolicy(MemoryPolicy.NO_CACHE).into(idCardFrontImage);//直接設定圖
                }
            } catch (JSONException jsone) {
                jsone.printStackTrace();
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            //身分證反面
            try {
                // Same steps as the front image, applied to the back of the ID card and its own
                // try block.
                if (!user.get("id_card_back").toString().equals("")) {
                    String imageUrl = user.get("id_card_back").toString();//取得url
                    //拿 timestamp 做出新的 query 串在 url 後添加上去
                    String dateTime = buildTimestamp();
                    String timestamp = MyGlobalValue.dateStringToTimestamp(dateTime);
                    timestamp = timestamp.substring(0, timestamp.length() - 3);
                    imageUrl += ("?=" + timestamp + ((int) (Math.random() * 999.0 + 1.0))) + " ";
                    Picasso.with(getContext()).load(imageUrl).memoryPolicy(MemoryPolicy.NO_CACHE).into(idCardBackImage);//直接設定圖
                }
            } catch (JSONException jsone) {
                jsone.printStackTrace();
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            //存摺封面
            try {
                // Same steps again for the passbook cover slot.
                if (!user.get("passbook_front").toString().equals("")) {
                    String imageUrl = user.get("passbook_front").toString();//取得url
                    //拿 timestamp 做出新的 query 串在 url 後添加上去
                    String dateTime = buildTimestamp();
                    String timestamp = MyGlobalValue.dateStringToTimestamp(dateTime);
                    timestamp = timestamp.substring(0, timestamp.length() - 3);
                    imageUrl += ("?=" + timestamp + ((int) (Math.random() * 999.0 + 1.0))) + " ";
                    Picasso.with(getContext()).load(imageUrl).memoryPolicy(MemoryPolicy.NO_CACHE).into(passbookCoverImage);//直接設定圖
                }
            } catch (JSONException jsone) {
                jsone.printStackTrace();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        } catch (JSONException jsone) {
            // Only logs. Fields already set keep their values, and later ones keep the layout's
            // text.
            jsone.printStackTrace();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Must run after bindViews, since every listener is attached to views it assigns, and it is
     * rerun with bindViews on message 1001. It ends by deciding from appState.payeeStatus and
     * editStatus whether the form is locked.
     */
    private void setListeners() {
        // An empty listener still makes the title bar clickable, so taps on it are consumed here
        // instead of reaching views underneath.
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) { }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // clickCount rises on every tap, and onActivityCreated's delayed task resets it to
                // 0. Only the first tap after that reset, while loadingFlag is true, closes the
                // page. A tap before the reset is counted but does nothing, because onCreateView
                // cleared loadingFlag. After the reset, the next tap makes clickCount 1 and
                // proceeds.
                appState.clickCount++;
                if (appState.loadingFlag && appState.clickCount == 1) {
                    // Clearing loadingFlag makes further taps fail the check above until the
                    // delayed task sets it back just before onBackPressed.
                    appState.loadingFlag = false;
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                    // The keyboard is hidden first, and the back press then runs
                    // appState.backDelay milliseconds later on the main thread.
                    Handler delayback = new Handler(); //延遲執行 back
                    delayback.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            appState.loadingFlag = true;
                            // The cast assumes the host activity is MainActivity.
                            MainActivity rootActivity = (MainActivity) getActivity();//取得主程式
                            rootActivity.onBackPressed();
                        }
                    }, appState.backDelay);
                }
            }
        });

        nameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true, consuming the action, only when an Enter KeyEvent comes with it,
                // so Enter does not move on from this field. IME actions delivered with a null
                // event return false and get the default handling. The same rule applies to every
                // text field below.
                return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER; //按下enter
            }
        });

        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) { }
        });

        idCardNumberInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER; //按下enter
            }
        });

        idCardNumberInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) { }
        });

        addressInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER; //按下enter
            }
        });

        addressInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) { }
        });

        accountContactNameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER; //按下enter
            }
        });

        accountContactNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) { }
        });

        contactEmailInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER; //按下enter
            }
        });

        contactEmailInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) { }
        });

        contactTelephoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER; //按下enter
            }
        });

        contactTelephoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) { }
        });

        bankCodeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER; //按下enter
            }
        });

        bankCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) { }
        });

        bankNameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER; //按下enter
            }
        });

        bankNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) { }
        });

        branchNameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER; //按下enter
            }
        });

        branchNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) { }
        });

        passbookAccountInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER; //按下enter
            }
        });

        passbookAccountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) { }
        });

        // A slot's container and its image both record the slot in pendingImageType before opening
        // the picker, so onActivityResult knows the target whichever one was tapped. The keyboard
        // is hidden first so it does not stay over the picker.
        idCardFrontLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                Log.d("VerificationPersonal", "上傳身分證正面");
                pendingImageType = "IDCardPositive";
                EditorToolsUtil.openImagePicker(getActivity(), pickRequestCode);
            }
        });

        idCardFrontImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                Log.d("VerificationPersonal", "上傳身分證正面");
                pendingImageType = "IDCardPositive";
                EditorToolsUtil.openImagePicker(getActivity(), pickRequestCode);
            }
        });

        // Back-of-ID-card slot: sets "IDCardBack" and opens the same picker with the shared
        // request code.
        idCardBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                Log.d("VerificationPersonal", "上傳身分證背面");
                pendingImageType = "IDCardBack";
                EditorToolsUtil.openImagePicker(getActivity(), pickRequestCode);
            }
        });

        idCardBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                Log.d("VerificationPersonal", "上傳身分證背面");
                pendingImageType = "IDCardBack";
                EditorToolsUtil.openImagePicker(getActivity(), pickRequestCode);
            }
        });

        // Passbook cover slot: sets "PassbookCover". Its image view repeats the same steps.
        passbookCoverLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                Log.d("VerificationPersonal", "上傳存摺封面");
                pendingImageType = "PassbookCover";
                EditorToolsUtil.openImagePicker(getActivity(), pickRequestCode);
            }
        });

        passbookCoverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                Log.d("VerificationPersonal", "上傳存摺封面");
                pendingImageType = "PassbookCover";
                EditorToolsUtil.openImagePicker(getActivity(), pickRequestCode);
            }
        });

        // Only opens the in-layout confirmation (cover plus alert); nothing is submitted until
        // alertOkView is tapped. An alpha of 200 out of 255 leaves the dimming cover about 78%
        // opaque.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                Log.d("VerificationPersonal", "送出事件");
                if (clickGuard == "true") {
                    clickGuard = "false";
                    coverLayout.getBackground().setAlpha(200);//透明度 0~255透明->不透明
                    coverLayout.setVisibility(View.VISIBLE);
                    alertLayout.setVisibility(View.VISIBLE);
                    // The guard stays "false" for 300 ms, so a quick double tap cannot run this
                    // block twice. Later taps inside that window only log.
                    Handler touchHandler = new Handler(); //延遲解除連點防呆
                    touchHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            clickGuard = "true";
                        }
                    }, 300);
                }
                else {
                    Log.d("觸發動作事件：", "送出事件 -- 動畫執行中");
                }
            }
        });

        // Confirms through a system AlertDialog instead of the in-layout alert. clickGuard is set
        // to "true" unconditionally here, which re-enables the guarded handlers at once.
        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                Log.d("VerificationPersonal", "送出事件");
                clickGuard = "true";
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setMessage("確認送出申請，審核申請需要2~3個工作天，審查期間您不能出版有價內容，請您耐心等待。");
                alert.setPositiveButton("確定", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only a first application, where payeeStatus is "", is recorded: it
                        // becomes "0" and the page closes. Reopening the page then makes
                        // setListeners lock the form with "請款資料審核中無法修改。". With any other status,
                        // the button just dismisses the dialog.
                        if (appState.payeeStatus.equals("")) {
                            appState.payeeStatus = "0";
                            MainActivity rootActivity = (MainActivity) getActivity();//取得主程式
                            rootActivity.onBackPressed();
                        }
                    }
                });
                alert.setNegativeButton("取消", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) { }
                });
                alert.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialog) { }
                });
                AlertDialog dialog = alert.create();
                dialog.show();
                //setButton 後再取得變數
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.orange));
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.orange));
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.orange));
            }
        });

        // Tapping the dimmed cover closes the in-layout alert without submitting, under the same
        // 300 ms guard.
        coverLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                Log.d("VerificationPersonal", "按下 cover 事件");
                if (clickGuard == "true") {
                    clickGuard = "false";
                    coverLayout.setVisibility(View.GONE);
                    alertLayout.setVisibility(View.GONE);
                    Handler touchHandler = new Handler(); //延遲解除連點防呆
                    touchHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            clickGuard = "true";
                        }
                    }, 300);
                }
                else {
                    Log.d("觸發動作事件：", "按下 cover -- 動畫執行中");
                }
            }
        });

        // Taps on the alert box itself only hide the keyboard and log. This listener makes the box
        // consume them.
        alertLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                Log.d("VerificationPersonal", "按下訊息 alert 事件");
            }
        });

        alertOkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                Log.d("VerificationPersonal", "按下訊息 alert 確認 事件");
                // Same status rule as the dialog's confirm button: "" becomes "0" and the page
                // closes while the guard stays "false". With any other status the guard is
                // restored at once so the user can tap again, and nothing else changes.
                if (clickGuard == "true") {
                    clickGuard = "false";
                    if (appState.payeeStatus.equals("")) {
                        appState.payeeStatus = "0";
                        MainActivity rootActivity = (MainActivity) getActivity();//取得主程式
                        rootActivity.onBackPressed();
                    } else {
                        clickGuard = "true";
                    }
                }
                else {
                    Log.d("觸發動作事件：", "按下訊息 alert 確認 -- 動畫執行中");
                }
            }
        });

        alertCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                Log.d("VerificationPersonal", "按下訊息 alert 取消 事件");
                // Runs before the guard check, so bitmaps is emptied on every tap, including taps
                // the guard then ignores.
                bitmaps.clear();
                if (clickGuard == "true") {
                    clickGuard = "false";
                    coverLayout.setVisibility(View.GONE);
                    alertLayout.setVisibility(View.GONE);
                    Handler touchHandler = new Handler(); //延遲解除連點防呆
                    touchHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            clickGuard = "true";
                        }
                    }, 300);
                }
                else {
                    Log.d("觸發動作事件：", "按下訊息 alert 取消 -- 動畫執行中");
                }
            }
        });

        // The form stays editable when payeeStatus is "", "2", or "1" with an editStatus other
        // than "0". Every other combination takes the read-only branch.
        if (appState.payeeStatus.equals("") || (appState.payeeStatus.equals("1") && !appState.editStatus.equals("0")) || appState.payeeStatus.equals("2")) {
        } else {
            // payeeStatus "1" with editStatus "0" shows the first message. Any other locked
            // status, for example "0" after a submission, shows the second.
            if (appState.payeeStatus.equals("1") && appState.editStatus.equals("0")) {
                notModifiedText.setText("請款中無法修改。");
            } else {
                notModifiedText.setText("請款資料審核中無法修改。");
            }
            notModifiedText.setVisibility(View.VISIBLE);
            // Each field is locked in four steps: the input loses focusability, the input is
            // disabled, its label turns black and its star view is hidden. The same steps repeat
            // for all ten fields.
            int disableTextColor = getActivity().getResources().getColor(R.color.black);
            nameInput.setFocusable(false);//焦點設定
            nameInput.setEnabled(false);
            name1.setTextColor(disableTextColor);
            name1Star.setVisibility(View.GONE);

            idCardNumberInput.setFocusable(false);//焦點設定
            idCardNumberInput.setEnabled(false);
            idCardNumber1.setTextColor(disableTextColor);
            idCardNumber1Star.setVisibility(View.GONE);

            addressInput.setFocusable(false);//焦點設定
            addressInput.setEnabled(false);
            address1.setTextColor(disableTextColor);
            address1Star.setVisibility(View.GONE);

            accountContactNameInput.setFocusable(false);//焦點設定
            accountContactNameInput.setEnabled(false);
            accountContactName1.setTextColor(disableTextColor);
            accountContactName1Star.setVisibility(View.GONE);

            contactEmailInput.setFocusable(false);//焦點設定
            contactEmailInput.setEnabled(false);
            contactEmail1.setTextColor(disableTextColor);
            contactEmail1Star.setVisibility(View.GONE);

            contactTelephoneInput.setFocusable(false);//焦點設定
            contactTelephoneInput.setEnabled(false);
            contactTelephone1.setTextColor(disableTextColor);
            contactTelephone1Star.setVisibility(View.GONE);

            bankCodeInput.setFocusable(false);//焦點設定
            bankCodeInput.setEnabled(false);
            bankCode1.setTextColor(disableTextColor);
            bankCode1Star.setVisibility(View.GONE);

            bankNameInput.setFocusable(false);//焦點設定
            bankNameInput.setEnabled(false);
            bankName1.setTextColor(disableTextColor);
            bankName1Star.setVisibility(View.GONE);

            branchNameInput.setFocusable(false);//焦點設定
            branchNameInput.setEnabled(false);
            branchName1.setTextColor(disableTextColor);
            branchName1Star.setVisibility(View.GONE);

            passbookAccountInput.setFocusable(false);//焦點設定
            passbookAccountInput.setEnabled(false);
            passbookAccount1.setTextColor(disableTextColor);
            passbookAccount1Star.setVisibility(View.GONE);

            // Disabling both the image and the container of each slot stops their click listeners
            // from firing, so no picker opens. nextView is hidden, while sendButton stays as it
            // is.
            idCardFrontImage.setEnabled(false);//焦點設定
            idCardFrontLayout.setEnabled(false);//焦點設定
            idCardBackImage.setEnabled(false);//焦點設定
            idCardBackLayout.setEnabled(false);//焦點設定
            passbookCoverImage.setEnabled(false);//焦點設定
            passbookCoverLayout.setEnabled(false);//焦點設定
            nextView.setVisibility(View.GONE);//下一步
        }
    }

    /**
     * Inflates without attaching to the container and caches the Application as MyGlobalValue. It
     * clears loadingFlag so the close button stays inert until onActivityCreated's delayed task
     * sets the flag again.
     */
    @android.support.annotation.Nullable
    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, @android.support.annotation.Nullable android.view.ViewGroup container, @android.support.annotation.Nullable android.os.Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_verification_personal, container, false);//inflate 這個 layout
        appState = ((MyGlobalValue) getActivity().getApplication());
        appState.loadingFlag = false;
        return rootView;
    }

    /**
     * Formats the current local time as "yyyy-MM-dd HH:mm:59". Month, day, hour and minute are
     * zero-padded to two digits and seconds are always "59", so every call within the same minute
     * returns the same text.
     */
    private static String buildTimestamp() {
        //組出現在日期時間字串
        Calendar cd = java.util.Calendar.getInstance();
        int yyyy = cd.get(Calendar.YEAR);//取得年
        // Calendar.MONTH counts from 0, hence the +1. Index 0 becomes "01" after padding.
        int dm = cd.get(Calendar.MONTH) + 1;//取得月份
        String mm = String.valueOf(dm);
        if (dm < 10) {mm = "0" + mm;}//補零
        int dd = cd.get(Calendar.DAY_OF_MONTH);//取得日期
        String d = String.valueOf(dd);
        if (dd < 10) {d = "0" + d;}//補零
        int HH = cd.get(Calendar.HOUR_OF_DAY);//取得小時
        String H = String.valueOf(HH);
        if (HH < 10) {H = "0" + H;}//補零
        int MM = cd.get(Calendar.MINUTE);//取得分
        String M = String.valueOf(MM);
        if (MM < 10) {M = "0" + M;}//補零
        String s = "59"; //初始指定
        String dateTime = (yyyy + "-" + mm + "-" + d + " " + H + ":" + M + ":" + s);
        Log.d("現在日期時間", yyyy + mm + d + H + M);
        return dateTime;
    }

    /**
     * Runs once the host activity exists, so getActivity() and appState are usable by the binding
     * code it calls.
     */
    @Override
    public void onActivityCreated(@Nullable android.os.Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            //handler 的產生與設定
            android.os.Handler ol_handler = new android.os.Handler() {
                @Override
                public void handleMessage(android.os.Message message) {
                    switch (message.what) {
                        case 1001: {
                            appState.loadingView.setVisibility(View.GONE);//設定覆蓋層隱藏
                            appState.loadingFlag = true;
                            bindViews();
                            setListeners();
                            break;
                        }
                    }
                }
            };
            // Replaces the handler appState held before, so messages sent through appState.handler
            // from now on reach this page.
            appState.handler = ol_handler;
            //同頁面初始直接執行
            bindViews();
            setListeners();
            android.os.Handler delayBookCase = new android.os.Handler(); //延遲執行
            // After appState.loadingDelay milliseconds, the close button is re-armed by setting
            // loadingFlag to true and clickCount to 0, as traced at the close listener.
            delayBookCase.postDelayed(new Runnable() {
                @Override
                public void run() {
                    appState.loadingFlag = true;
                    appState.clickCount = 0;
                }
            }, appState.loadingDelay);
        } catch (Exception e) {
            // Any exception during binding is only logged, so the page can be left partly bound,
            // with no listeners past the failure point.
            Log.d("VerificationPersonal", "onActivityCreated Exception");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Handles only a successful pick that returned data. A cancelled pick or another request
        // code falls through to the final branch.
        if (requestCode == pickRequestCode && resultCode == Activity.RESULT_OK && data != null) {
            // The progress view stays visible for the whole load. The Target below hides it both
            // on success and on failure.
            appState.progressView.setVisibility(View.VISIBLE);
            //選完直接載入，載入過程鎖操作到載入完畢
            new Thread(new Runnable() {
                public void run() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The Target is stored in imageTarget before loading starts, so the
                            // weak reference Picasso holds still points to it when a callback
                            // comes.
                            imageTarget = new Target() {
                                @Override
                                public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                                    // pendingImageType still holds the last tapped slot. The
                                    // loaded bitmap goes through compressBitmap before it is
                                    // shown.
                                    switch (pendingImageType) {
                                        case "IDCardPositive":
                                            idCardFrontImage.setImageBitmap(compressBitmap(bitmap));
                                            break;
                                        case "IDCardBack":
                                            idCardBackImage.setImageBitmap(compressBitmap(bitmap));
                                            break;
                                        case "PassbookCover":
                                            passbookCoverImage.setImageBitmap(compressBitmap(bitmap));
                                            break;
                                        default:
                                            break;
                                    }
                                    // The progress view shown at the start of the pick is hidden
                                    // here after a bitmap has loaded, and in onBitmapFailed.
                                    appState.progressView.setVisibility(View.GONE);
                                }

                                @Override
                                public void onBitmapFailed(Drawable errorDrawable) {
                                    appState.progressView.setVisibility(View.GONE);
                                }

                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) {
                                }
                            };

                            new Thread(new Runnable() {
                                public void run() {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // data.getData() is the picked Uri. It passes through
                                            // getBitmapFromUri, saveBitmap, loadRotatedBitmap and
                                            // a second saveBitmap, and only the Uri from the
                                            // second save is loaded.
                                            Uri ori_uri = data.getData();
                                            Bitmap ori_bm = EditorToolsUtil.getBitmapFromUri(getActivity(), ori_uri);
                                            Uri temp = EditorToolsUtil.saveBitmap(ori_bm, getActivity());
                                            Bitmap rot_bm = EditorToolsUtil.loadRotatedBitmap(getActivity(), temp);
                                            temp = EditorToolsUtil.saveBitmap(rot_bm, getActivity());

                                            // Picasso applies resize and centerCrop first, giving
                                            // a 300x300 centre crop, and then
                                            // CircleTransformation. NO_CACHE skips the memory
                                            // cache, so each pick is decoded afresh.
                                            Picasso.with(getContext()).load(temp).memoryPolicy(MemoryPolicy.NO_CACHE).transform(new CircleTransformation()).resize(300, 300).centerCrop().into(imageTarget);

                                        }
                                    });
                                }
                            }).start();
                        }
                    });
                }
            }).start();
        } else if (requestCode == pickRequestCode && resultCode == Activity.RESULT_OK && data != null) {
            pickedUri = data.getData();

            String[] filePath = {MediaStore.Images.Media.DATA};
            Log.d("VerificationPersonal", "Uri : " + pickedUri.toString());
            Cursor c = getActivity().getContentResolver().query(pickedUri, filePath, null, null, null);
            c.moveToFirst();
            int columnIndex = c.getColumnIndex(filePath[0]);
            String picturePath = c.getString(columnIndex);
            String ImagePath = c.getString(columnIndex);
            Uri uri = Uri.parse("file://" + ImagePath);
            Log.d("VerificationPersonal", "imgUri : " + uri.toString());

            c.close();

            Log.d("VerificationPersonal", "picturePath : " + picturePath.toString());

            imageTarget = new Target() {
                @Override
                public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                    switch (pendingImageType) {
                        case "IDCardPositive":
                            idCardFrontImage.setImageBitmap(compressBitmap(bitmap));
                            break;
                        case "IDCardBack":
                            idCardBackImage.setImageBitmap(compressBitmap(bitmap));
                            break;
                        case "PassbookCover":
                            passbookCoverImage.setImageBitmap(compressBitmap(bitmap));
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };

            Picasso.with(getContext()).load(uri).memoryPolicy(MemoryPolicy.NO_CACHE).into(imageTarget);
        } else {
            // Any other request code, a cancelled pick or missing data goes to the Fragment's
            // default handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
