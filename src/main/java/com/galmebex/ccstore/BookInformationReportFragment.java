/*
 * Shows a form for reporting a whole book or a single chapter and posts the report to the server.
 * onCreateView inflates the layout and reads the book and chapter IDs and names from the arguments
 * that newInstance stored. onActivityCreated then runs initViews and initListeners, and after a
 * delay re-enables the back button through the shared MyGlobalValue flags. Picking one of five
 * radio buttons or their labels calls syncReportType, which copies the checked button's text into
 * reportType. The send button asks for confirmation, records an analytics event and runs an
 * ApiRequestTask; a "200" status closes the page.
 */
package com.galmebex.ccstore;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.GaTracker;
import com.galmebex.ccstore.myutil.PageTypes;
import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

public final class BookInformationReportFragment extends Fragment {

    /**
     * Set to the Application cast to MyGlobalValue in onCreateView, which runs before
     * onActivityCreated. It holds the shared loadingFlag, clickCount, delays, login token and
     * progress views that this fragment reads and changes.
     */
    MyGlobalValue appState;
    private View rootView;
    private RelativeLayout mainLayout;
    private ImageView backButton;
    private FrameLayout statusBarView;
    private ImageView searchButton;
    private TextView titleView;
    private TextView sendButton;
    private TextView bookNameView;
    private TextView sendContentView;

    /**
     * These four defaults are overwritten in onCreateView with whatever newInstance stored.
     * chapterId must not be null, because it is trimmed before every send. An empty or blank
     * chapterId means the report is about the whole book.
     */
    private String bookId = ""; // 作品 ID
    private String bookName = ""; // 作品名稱
    private String chapterId = ""; // 章節 ID
    private String chapterName = ""; // 章節名稱

    private RadioGroup radioGroup; // 舉被檢舉題目 & 內容
    private RadioButton radioButton1;
    private RadioButton radioButton2;
    private RadioButton radioButton3;
    private RadioButton radioButton4;
    private RadioButton radioButton5;
    private TextView radioLabel1;
    private TextView radioLabel2;
    private TextView radioLabel3;
    private TextView radioLabel4;
    private TextView radioLabel5;
    /**
     * Holds the visible text of the checked radio button, not an ID or code. initListeners sets it
     * to the first button's text, syncReportType updates it, and it is sent both as the "type"
     * parameter and inside the analytics action.
     */
    private String reportType = "";

    /**
     * Runs from onActivityCreated and again whenever message 1001 reaches the shared handler. It
     * marks this page as the current reader page type, hides the shared contentRoot, sizes the
     * status-bar placeholder and looks up every view that initListeners needs.
     */
    private void initViews() {
        MyGlobalValue.readerType = PageTypes.PageType.BookInformationReport;
        appState.contentRoot.setVisibility(View.GONE);

        // Create StatusBarView


        int resourceId = getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The platform's status_bar_height dimension, in pixels, becomes the placeholder's height.
        // Content laid out below the placeholder therefore starts under the system status bar.
        final int statusBarHeight = getActivity().getResources().getDimensionPixelSize(resourceId);
        statusBarView = rootView.findViewById(R.id.BookInformationReport_statusbar);
        final RelativeLayout.LayoutParams statusBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
        statusBarView.setLayoutParams(statusBarParams);


        // On Lollipop and later the window lays out behind the status bar. setStatusBarColor only
        // takes effect when FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set and FLAG_TRANSLUCENT_STATUS
        // is cleared, which is why the two flag calls come before it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Window window = getActivity().getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(

                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);


            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);


            window.setStatusBarColor(Color.TRANSPARENT);
        }


        // View
        mainLayout = rootView.findViewById(R.id.BookInformationReport_mainLayout);
        backButton = rootView.findViewById(R.id.BookInformationReport_TopLayout_back);

        MyGlobalValue.expandTouchArea(backButton);

        searchButton = rootView.findViewById(R.id.BookInformationReport_TopLayout_search);
        titleView = rootView.findViewById(R.id.BookInformationReport_TopLayout_title);
        sendButton = rootView.findViewById(R.id.BookInformationReport_TopLayout_send);
        bookNameView = rootView.findViewById(R.id.BookInformationReport_BookName);
        // Book name and chapter name are joined by one space. For a book-only report the chapter
        // name is empty, so the label ends in a trailing space, e.g. "Title ".
        bookNameView.setText(bookName + " " + chapterName);

        sendContentView = rootView.findViewById(R.id.BookInformationReport_SendContent);

        // 舉被檢舉題目 & 內容 View
        // radioGroup
        radioGroup = getActivity().findViewById(R.id.BookInformationReport_radioGroup);

        // radioButton
        radioButton1 = getActivity().findViewById(R.id.BookInformationReport_RadioButton1);
        radioButton2 = getActivity().findViewById(R.id.BookInformationReport_RadioButton2);
        radioButton3 = getActivity().findViewById(R.id.BookInformationReport_RadioButton3);

        radioButton4 = getActivity().findViewById(R.id.BookInformationReport_RadioButton4);
        radioButton5 = getActivity().findViewById(R.id.BookInformationReport_RadioButton5);

        // radioLabel
        radioLabel1 = getActivity().findViewById(R.id.BookInformationReport_RadioButton1_tv);
        radioLabel2 = getActivity().findViewById(R.id.BookInformationReport_RadioButton2_tv);
        radioLabel3 = getActivity().findViewById(R.id.BookInformationReport_RadioButton3_tv);
        radioLabel4 = getActivity().findViewById(R.id.BookInformationReport_RadioButton4_tv);
        radioLabel5 = getActivity().findViewById(R.id.BookInformationReport_RadioButton5_tv);
    }

    // --------------------------------------- Listener --------------------------------------->
    private void initListeners() {

        // 返回鍵：收起鍵盤後延遲返回上一頁
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("BookInformationReport", "onClick --> 左上角返回 ");

                // Every tap adds one to the shared clickCount, but only the first tap after the
                // count is reset in onActivityCreated acts, and only while loadingFlag is true.
                // For example, on two quick taps the count reaches 1 and then 2, so the second tap
                // is ignored. loadingFlag is also cleared at once so no later tap can act.
                appState.clickCount++;
                if (appState.loadingFlag) {
                    if (appState.clickCount == 1) {
                        appState.loadingFlag = false;

                        final InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        manager.hideSoftInputFromWindow(rootView.getWindowToken(), 0); // 鍵盤熄滅

                        final Handler handler = new Handler();
                        // After backDelay the flag is restored and the activity goes back.
                        // getActivity() is checked for null because the fragment may be detached
                        // during the delay.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                appState.loadingFlag = true;
                                final MainActivity activity = (MainActivity) getActivity();
                                if (activity != null) {
                                    activity.onBackPressed();
                                }
                            }
                        }, appState.backDelay);
                    }
                }
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("BookInformationReport", "onClick --> 右上角搜尋 ");
            }
        });

        // 攔截背景的點擊事件
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("BookInformationReport", "擋住背後所有事件");
            }
        });


        // 右上角送出舉被檢舉的作品(或章節)內容給後台
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (appState.isNetworkAvailable(getActivity())) {
                    Log.d("BookInformationReport", "有網路");
                    // 送出報導資訊
                    Log.d("BookInformationReport", "20180717  onClick --> 右上角送出 ----------- ");
                    Log.d("BookInformationReport", "20180717 作品 ID : " + bookId);
                    Log.d("BookInformationReport", "20180717 作品名稱 : " + bookName);
                    Log.d("BookInformationReport", "20180717 章節 ID : " + chapterId);
                    Log.d("BookInformationReport", "20180717 章節名稱 : " + chapterName);
                    Log.d("BookInformationReport", "20180717 舉被類型 : " + reportType);
                    Log.d("BookInformationReport", "20180717 舉報描述 : " + sendContentView.getText().toString());
                    // A blank chapterId, after trim, selects a book-level report. The same test is
                    // repeated in the dialog's analytics code and in both ParamsProvider methods,
                    // so all four places must stay in step.
                    if (chapterId.trim().length() == 0) { // 只有作品被檢舉
                        Log.d("BookInformationReport", "20180717   舉報  作品  ");
                    } else {
                        Log.d("BookInformationReport", "20180717   舉報  章節  ");
                    }
                    Log.d("BookInformationReport", "20180717 ----------------------------------");

                    //키보드 내림
                    final InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    manager.hideSoftInputFromWindow(v.getWindowToken(), 0);


                    AlertDialog.Builder aDialog = new AlertDialog.Builder(getActivity());

                    aDialog.setMessage("確認送出?");

                    // On confirm, the analytics event is recorded first and the request is built
                    // afterwards. A JSONException from reading bookDetailJson skips only the
                    // analytics event, because it is caught before the request code.
                    aDialog.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 送出報導資訊

                            try {

                                // ga 需要的內容
                                String contentType = "";
                                // Maps contenttype "1", "2" or "3" to a Chinese label. Any other
                                // value leaves contentType empty, so the label path gets an empty
                                // segment, e.g. "市集//作品頁/...". A missing key throws JSONException
                                // and lands in the catch below.
                                switch (appState.bookDetailJson.get("contenttype").toString()) {
                                    case "1":
                                        contentType = "讀小說";
                                        break;
                                    case "2":
                                        contentType = "出版創作";
                                        break;
                                    case "3":
                                        contentType = "有聲書";
                                        break;
                                }

                                if (chapterId.trim().length() == 0) {
                                    Log.d("BookInformationReport", "20180717   舉報  作品  ");
                                    Log.d("BookInformationReport", "20180717 ----------------------------------");

                                    // 送出報導資訊 GA
                                    GaTracker.trackEvent(getContext(),
                                            "作品頁",
                                            "作品舉報/" + reportType,
                                            bookName,
                                            "市集/" + contentType + "/作品頁/" + appState.bookDetailJson.get("main_category").toString() + "/" + appState.bookDetailJson.get("sub_category").toString() + "/" + bookName
                                    );
                                } else {
                                    Log.d("BookInformationReport", "20180717   舉報  章節  ");
                                    Log.d("BookInformationReport", "20180717 ----------------------------------");

                                    // 送出報導資訊 GA
                                    GaTracker.trackEvent(getContext(),
                                            "作品頁",
                                            "文章舉報/" + reportType,
                                            bookName + "/" + chapterName,
                                            "市集/" + contentType + "/作品頁/" + appState.bookDetailJson.get("main_category").toString() + "/" + appState.bookDetailJson.get("sub_category").toString() + "/" + bookName + "/" + chapterName
                                    );
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Type and description are captured when the user confirms, so later
                            // changes to the radios or the text box do not change what the
                            // provider returns.
                            final String type = reportType;
                            final String description = sendContentView.getText().toString();
                            // getParamNames and getParamValues must return arrays of equal length
                            // in matching order. Book reports send 4 entries: account, id, type,
                            // desc. Chapter reports send 5, with chapter_id inserted third. A
                            // mismatch would pair values with the wrong names.
                            ApiRequestTask   apiRequestTask = new ApiRequestTask(getContext(), MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
                                @Override
                                public String[] getParamNames() {
                                    if (chapterId.trim().length() == 0) {  // 只有作品被檢舉
                                        return new String[]{"account", "id", "type", "desc"};
                                    } else {
                                        return new String[]{"account", "id", "chapter_id", "type", "desc"};
                                    }
                                }

                                @Override
                                public String[] getParamValues() {

                                    if (chapterId.trim().length() == 0) {  // 只有作品被檢舉
                                        return new String[]{"" + appState.account, bookId, type, description};
                                    } else {
                                        return new String[]{"" + appState.account, bookId, chapterId, type, description};
                                    }
                                }
                            });

                            // A null content shows a network toast. Otherwise the body is parsed
                            // as JSON, and a status of "200" goes back out of this page. Any other
                            // status shows a failure toast and hides the shared progressView.
                            // Parse errors are only printed.
                            apiRequestTask.responseListener = new ApiRequestTask.ResponseListener() {
                                @Override
                                public void onResponse(final String content) {
                                    try {
                                        if (content != null) {
                                            Log.d("BookInformationReport", "content : " + content);
                                            JSONObject resultJson = new JSONObject(content);
                                            final String feedbackMessage = resultJson.get("status").toString(); // 讀出 status
                                            if ((feedbackMessage.equals("200"))) {
                                                MyGlobalValue.getActivity().onBackPressed();
                                            } else {
                                                Toast.makeText(MyGlobalValue.getActivity(), "發送失敗，請確認網路連線狀態", Toast.LENGTH_SHORT).show();

                                                appState.progressView.setVisibility(View.GONE);
                                            }

                                        } else {
                                            Toast.makeText(MyGlobalValue.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            };

                            // The progress display and login cookie are set before execution.
                            // THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks
                            // instead of waiting in the default serial queue.
                            apiRequestTask.showProgress = true;
                            apiRequestTask.cookie = appState.loginToken;

                            apiRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://story.example/dcstore/Complaint");
                        }
                    });
                    aDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    // Sets the shared dialogDismissed flag whichever way the dialog closes,
                    // whether by confirm, cancel or dismissal.
                    aDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            appState.dialogDismissed = true;
                        }
                    });

                    // Create the AlertDialog
                    AlertDialog dialog = aDialog.create();
                    dialog.show();


                    // AlertDialog creates its buttons during show(), so the text colours can only
                    // be changed after dialog.show().
                    Button nButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    nButton.setTextColor(getResources().getColor(R.color.orange));

                    Button pButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    pButton.setTextColor(getResources().getColor(R.color.orange));

                    Button neButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                    neButton.setTextColor(getResources().getColor(R.color.orange));
                } else {
                    Log.d("BookInformationReport", "沒網路");
                    appState.showToast("請檢查您的網路連線或稍後再試");
                }
            }
        });
        // 舉報 點選事件

        reportType = radioButton1.getText().toString(); // 預設一、「侵權抄襲」


        // 舉報 - 一、「侵權抄襲」
        radioButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The RadioGroup has already moved the check to this button when the click fires,
                // so syncReportType reads the new selection.
                syncReportType();
            }
        });

        // 舉報 - 一、「侵權抄襲」
        radioLabel1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The labels are separate TextViews outside the button's own click area. Tapping
                // one checks its button and unchecks the others by hand, which also updates the
                // group's checked ID that syncReportType reads.
                radioButton1.setChecked(true);
                radioButton2.setChecked(false);
                radioButton3.setChecked(false);
                radioButton4.setChecked(false);
                radioButton5.setChecked(false);

                syncReportType();
            }
        });
        // 舉報 - 二、「違反平台言論規範」
        radioButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncReportType();
            }
        });
        // 舉報 - 二、「違反平台言論規範」
        radioLabel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as label one, with the second button checked. Labels three to five
                // below follow it with their own button.
                radioButton1.setChecked(false);
                radioButton2.setChecked(true);
                radioButton3.setChecked(false);
                radioButton4.setChecked(false);
                radioButton5.setChecked(false);

                syncReportType();
            }
        });

        // 舉報 - 三、「內文空白或亂碼」
        radioButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncReportType();
            }
        });

        // 舉報 - 三、「內文空白或亂碼」
        radioLabel3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioButton1.setChecked(false);
                radioButton2.setChecked(false);
                radioButton3.setChecked(true);
                radioButton4.setChecked(false);
                radioButton5.setChecked(false);

                syncReportType();
            }
        });

        // 舉報 - 四、「章節重複」
        radioButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncReportType();
            }
        });

        // 舉報 - 四、「章節重複」
        radioLabel4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioButton1.setChecked(false);
                radioButton2.setChecked(false);
                radioButton3.setChecked(false);
                radioButton4.setChecked(true);
                radioButton5.setChecked(false);

                syncReportType();
            }
        });

        // 舉報 - 五、「其他」
        radioButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncReportType();
            }
        });

        // 舉報 - 五、「其他」
        radioLabel5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioButton1.setChecked(false);
                radioButton2.setChecked(false);
                radioButton3.setChecked(false);
                radioButton4.setChecked(false);
                radioButton5.setChecked(true);

                syncReportType();
            }
        });
    }

    // 依目前選取的選項更新舉報類型
    public void syncReportType() {


        // Maps the group's checked ID to that button's text. If no ID matches, for example -1 when
        // nothing is checked, reportType keeps its previous value, which starts as the first
        // button's text.
        switch (radioGroup.getCheckedRadioButtonId()) {
            case R.id.BookInformationReport_RadioButton1:
                Log.d("BookInformationReport", "侵權抄襲 " + radioButton1.getText());
                reportType = radioButton1.getText().toString();
                break;
            case R.id.BookInformationReport_RadioButton2:
                Log.d("BookInformationReport", "違反平台言論規範 " + radioButton2.getText());
                reportType = radioButton2.getText().toString();
                break;
            case R.id.BookInformationReport_RadioButton3:
                Log.d("BookInformationReport", "內文空白或亂碼 " + radioButton3.getText());
                reportType = radioButton3.getText().toString();
                break;
            case R.id.BookInformationReport_RadioButton4:
                Log.d("BookInformationReport", "章節重複 " + radioButton4.getText());
                reportType = radioButton4.getText().toString();
                break;
            case R.id.BookInformationReport_RadioButton5:
                Log.d("BookInformationReport", "其他 " + radioButton5.getText());
                reportType = radioButton5.getText().toString();
                break;
        }
    }

    // --------------------------------------- Listener ---------------------------------------<


    public static BookInformationReportFragment newInstance(final String bookid, final String bookname, final String chapterid, final String chaptername) {
        // The four strings go into the fragment's arguments under the keys that onCreateView reads
        // back. Arguments are kept when the system recreates the fragment, unlike plain fields.
        BookInformationReportFragment bookInformationReportFragment = new BookInformationReportFragment();
        Bundle bundle = new Bundle();
        bundle.putString("bookId", bookid);
        bundle.putString("bookName", bookname);
        bundle.putString("chapterId", chapterid);
        bundle.putString("chapterName", chaptername);
        bookInformationReportFragment.setArguments(bundle);
        return bookInformationReportFragment;
    }

    /**
     * Returns the same page type that initViews writes into MyGlobalValue.readerType.
     */
    public static PageTypes.PageType getPageType() {
        return PageTypes.PageType.BookInformationReport;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {

            // region Loading
            Handler messageHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1001:
                            appState.loadingView.setVisibility(View.GONE);
                            appState.loadingFlag = true;
                            initViews();
                            initListeners();

                            appState.hideLoadingViews();
                            break;
                    }
                }
            };
            appState.messageHandler = messageHandler;
            // endregion

            initViews();
            // Views are looked up before listeners are attached, because initListeners uses the
            // fields that initViews fills.
            initListeners();


            final Handler loadingRequestHandler = new Handler();
            // After loadingDelay the back button is enabled and clickCount goes back to 0. Until
            // then the loadingFlag cleared in onCreateView makes the back button ignore taps.
            loadingRequestHandler.postDelayed(new Runnable() {
                public void run() {
                    appState.loadingFlag = Constants.TRUE;
                    appState.clickCount = 0;
                    appState.hideLoadingViews();
                }
            }, appState.loadingDelay);

        } catch (Exception e) {
            // Any exception during setup is only logged, so the page stays shown with whatever
            // setup finished before the failure.
            Log.d("BookInformationReport", "onActivityCreated Exception");
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // attachToRoot is false, so the container only supplies layout parameters and the fragment
        // manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_bookinformationreport, container, false);

        appState = ((MyGlobalValue) getActivity().getApplication());


        // Clears loadingFlag so the back button does nothing until the delayed runnable in
        // onActivityCreated sets it again.
        appState.loadingFlag = false;

        // bundle  start
        Bundle bundle = getArguments();
        // getArguments() is only non-null when the fragment was built through newInstance. A key
        // with no value gives null here, which then replaces the empty-string defaults.
        bookId = bundle.getString("bookId"); // 作品 ID
        bookName = bundle.getString("bookName"); // 作品名稱
        chapterId = bundle.getString("chapterId"); // 章節 ID
        chapterName = bundle.getString("chapterName"); // 章節名稱
        // bundle  end

        return rootView;
    }
}
