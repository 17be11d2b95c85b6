package com.galmebex.ccstore;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.galmebex.ccstore.customclass.NoScrollViewPager;
import com.galmebex.ccstore.customclass.TouchyWebView;
import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.FragmentSwitcher;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;

public class ChapterContentFragment extends Fragment {

    TouchyWebView[] webViews;

    int currentPage = 0;
    private String chapterId;
    String[] chapterIds;
    String[] chapterTitles;
    private TextView leftText;
    private ImageView bigFontImage, boldIcon, orangeTheme, blackTheme, italicIcon, highlightIcon, blackCheckIcon, selectImage;
    private RelativeLayout bigLineHeightLayout, lineHeightMiddleLayout, bottomBarLayout, traditionalLayout, simplifiedLayout;
    private TextView traditionalText, simplifiedText;
    int fontSizeIndex;
    private ImageView prevButton, backButton, lineHeightSmallIcon, fontSizeIcon;
    private int currentIndex = 0;

    private ImageView settingIcon, searchIcon, textIcon, tagIcon, shareIcon, moreIcon;
    private RelativeLayout moreLayout;
    private LinearLayout menuLayout;
    private ImageView lineHeightText;
    private TextView lineHeightLabel;
    Boolean barsHidden = true;
    Boolean animating = false;
    List<String> fontSizes = new ArrayList<String>();
    String contentLineHeight = "1.7em";
    String backgroundTheme = "white";
    String chineseVariant = "";
    private LinearLayout actionListEmpty;
    private LinearLayout actionList;
    private LinearLayout colorLayout;
    MyGlobalValue globalValue;

    NoScrollViewPager pager;
    NoScrollViewPager pager2;

    int currentPage2 = 0;
    File cacheFile;

    TextView[] pageLabels;
    View rootView;
    LinearLayout bottomBar;
    TextView titleView;

    /**
     * Attaches the click handlers for every reader control. Every view field used here must
     * already be bound, or the first setOnClickListener call throws a NullPointerException.
     */
    private void hideLoading() {
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                globalValue.tapCount = globalValue.tapCount + 1;

                // Acts only when loadingFlag is set and this is the first counted tap, so repeated
                // taps cannot queue a second back press.
                if (globalValue.loadingFlag && globalValue.tapCount == 1) {

                    // Cleared before the delayed back press and set again inside the Runnable,
                    // which blocks other flag-guarded actions during the hideDelay window.
                    globalValue.loadingFlag = false;

                    // The soft keyboard is closed before leaving so it does not stay open over the
                    // previous screen.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // The flag is restored before onBackPressed so the next screen starts
                            // with actions enabled.
                            globalValue.loadingFlag = true;
                            ((MainActivity) getActivity()).onBackPressed();
                        }
                    }, globalValue.hideDelay);
                }
            }
        });

        settingIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d("NovelChapterContent", "icon_setting");
                Toast.makeText(getActivity(), "功能尚未開放，敬請期待。", Toast.LENGTH_SHORT).show();
            }
        });

        searchIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d("NovelChapterContent", "icon_search");
                ((MainActivity) getActivity()).animateSlidePanel("show");
            }
        });

        textIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d("NovelChapterContent", "icon_text");
                int p = pager.getCurrentItem();
                try {
                    // A chapter counts as locked only when both "isfree" and "right" are "N". A
                    // locked chapter gets no brightness panel. A missing key or a bad index is
                    // only logged, so the tap does nothing.
                    if (globalValue.chapterArray.getJSONObject(p).get("isfree").equals("N") && globalValue.chapterArray.getJSONObject(p).get("right").equals("N")) {

                    } else {
                        globalValue.toggleBrightnessPanel();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Giving the menu a listener makes it consume its own taps, so they do not reach the views
        // underneath.
        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                return;
            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Clamped at 0, and applyFontSize still runs at the boundary, so repeated taps at
                // the smallest size reapply the same size.
                if (fontSizeIndex > 0) {
                    fontSizeIndex--;
                }

                applyFontSize(fontSizes.get(fontSizeIndex), fontSizeIndex);

                prevButton.setImageResource(R.drawable.icon_wordminuson);
                leftText.setTextColor(getResources().getColor(R.color.black));
                bigFontImage.setImageResource(R.drawable.icon_wordplus);

            }
        });

        leftText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Index 3 is the fixed default size. fontSizes must hold at least four entries, or
                // get(3) throws.
                fontSizeIndex = 3;
                applyFontSize(fontSizes.get(fontSizeIndex), fontSizeIndex);
                prevButton.setImageResource(R.drawable.icon_wordminus);
                leftText.setTextColor(getResources().getColor(R.color.orange));
                bigFontImage.setImageResource(R.drawable.icon_wordplus);

            }
        });

        bigFontImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Clamped at the last index of fontSizes, the same way the minus button clamps at
                // 0.
                if (fontSizeIndex < fontSizes.size() - 1) {
                    fontSizeIndex++;
                }

                applyFontSize(fontSizes.get(fontSizeIndex), fontSizeIndex);
                prevButton.setImageResource(R.drawable.icon_wordminus);
                leftText.setTextColor(getResources().getColor(R.color.black));
                bigFontImage.setImageResource(R.drawable.icon_wordpluson);
            }
        });


        bottomBarLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The three line heights are 1.4em, 1.7em and 2em. The field default of 1.7em
                // matches the middle option. Each handler turns on exactly one of the three icons.
                contentLineHeight = "1.4em";

                applyLineHeight(contentLineHeight, "小");

                lineHeightSmallIcon.setImageResource(R.drawable.icon_lineheightsmallon);
                lineHeightText.setImageResource(R.drawable.icon_lineheightmiddle);
                fontSizeIcon.setImageResource(R.drawable.icon_lineheightbig);
            }
        });

        lineHeightMiddleLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                contentLineHeight = "1.7em";

                applyLineHeight(contentLineHeight, "中");

                lineHeightSmallIcon.setImageResource(R.drawable.icon_lineheightsmall);
                lineHeightText.setImageResource(R.drawable.icon_lineheightmiddleon);
                fontSizeIcon.setImageResource(R.drawable.icon_lineheightbig);
            }
        });

        bigLineHeightLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                contentLineHeight = "2em";

                applyLineHeight(contentLineHeight, "大");

                lineHeightSmallIcon.setImageResource(R.drawable.icon_lineheightsmall);
                lineHeightText.setImageResource(R.drawable.icon_lineheightmiddle);
                fontSizeIcon.setImageResource(R.drawable.icon_lineheightbigon);
            }
        });

        boldIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Each theme handler shows exactly one of italicIcon, highlightIcon and
                // blackCheckIcon as its check mark and hides the other two.
                backgroundTheme = "white";

                applyBackgroundTheme(backgroundTheme);

                italicIcon.setVisibility(View.VISIBLE);
                highlightIcon.setVisibility(View.GONE);
                blackCheckIcon.setVisibility(View.GONE);

                // colorLayout's color is set here by hand and is not derived from backgroundTheme,
                // so it must be kept in step with the matching applyBackgroundTheme value.
                colorLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }
        });

        italicIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            }
        });

        orangeTheme.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                backgroundTheme = "orange";

                applyBackgroundTheme(backgroundTheme);

                italicIcon.setVisibility(View.GONE);
                highlightIcon.setVisibility(View.VISIBLE);
                blackCheckIcon.setVisibility(View.GONE);
                colorLayout.setBackgroundColor(Color.parseColor("#FFFADC"));
            }
        });

        highlightIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            }
        });

        blackTheme.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                backgroundTheme = "black";

                applyBackgroundTheme(backgroundTheme);

                italicIcon.setVisibility(View.GONE);
                highlightIcon.setVisibility(View.GONE);
                blackCheckIcon.setVisibility(View.VISIBLE);
                colorLayout.setBackgroundResource(R.color.black);
            }
        });

        blackCheckIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            }
        });


        traditionalText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                chineseVariant = "Traditional";

                traditionalLayout.setBackgroundResource(R.drawable.rectangle_circleangel_25_color_orange);
                traditionalText.setTextColor(getActivity().getResources().getColor(R.color.orange));

                simplifiedLayout.setBackgroundResource(R.drawable.rectangle_circleangel_25_color_line);
                simplifiedText.setTextColor(getActivity().getResources().getColor(R.color.black));

                TouchyWebView target;
                // The web view is chosen by whichever pager is visible, but both pagers index the
                // same webViews array. That array must cover the item count of either pager.
                if (pager.getVisibility() == View.VISIBLE) {
                    Log.d("NovelChapterContent", "20180703 繁體");
                    int p = pager.getCurrentItem();
                    target = webViews[p];

                } else {
                    Log.d("NovelChapterContent", "20180703 繁體");
                    int p = pager2.getCurrentItem();
                    target = webViews[p];
                }
                // Calls a TSC1 function that must be defined in the loaded chapter page. If it is
                // missing, the UI still shows the switched state.
                target.loadUrl("javascript:TSC1('big5');");

                String contenttype = "";
                try {
                    // Values other than "1", "2" and "3" leave contenttype empty. For example, "2"
                    // gives the label "市集/出版創作/文章頁/<main>/<sub>/<title>/<chapter>".
                    switch (globalValue.bookDetailJson.get("contenttype").toString()) {
                        case "1":
                            contenttype = "讀小說";
                            break;
                        case "2":
                            contenttype = "出版創作";
                            break;
                        case "3":
                            contenttype = "有聲書";
                            break;
                    }

                    // If any of the bookDetailJson keys is missing, no event is sent, but the UI
                    // and the page have already switched.
                    com.galmebex.ccstore.myutil.EventTracker.trackEvent(getContext(), "文章頁", "語系", "繁體", "市集" + "/" + contenttype + "/" + "文章頁" + "/" + globalValue.bookDetailJson.get("main_category").toString() + "/" + globalValue.bookDetailJson.get("sub_category").toString() + "/" + globalValue.bookDetailJson.get("title").toString() + "/" + titleView.getText().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        simplifiedText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                chineseVariant = "Simplified";

                traditionalLayout.setBackgroundResource(R.drawable.rectangle_circleangel_25_color_line);
                traditionalText.setTextColor(getActivity().getResources().getColor(R.color.black));

                simplifiedLayout.setBackgroundResource(R.drawable.rectangle_circleangel_25_color_orange);
                simplifiedText.setTextColor(getActivity().getResources().getColor(R.color.orange));

                TouchyWebView target;
                if (pager.getVisibility() == View.VISIBLE) {
                    int p = pager.getCurrentItem();
                    target = webViews[p];

                } else {
                    int p = pager2.getCurrentItem();
                    target = webViews[p];
                }
                // This is the same call as the Traditional handler, with 'gb' in place of 'big5'.
                target.loadUrl("javascript:TSC1('gb');");

                Log.d("NovelChapterContent", "20180703 簡體");

                String contenttype = "";
                try {
                    switch (globalValue.bookDetailJson.get("contenttype").toString()) {
                        case "1":
                            contenttype = "讀小說";
                            break;
                        case "2":
                            contenttype = "出版創作";
                            break;
                        case "3":
                            contenttype = "有聲書";
                            break;
                    }

                    com.galmebex.ccstore.myutil.EventTracker.trackEvent(getContext(), "文章頁", "語系", "简体", "市集" + "/" + contenttype + "/" + "文章頁" + "/" + globalValue.bookDetailJson.get("main_category").toString() + "/" + globalValue.bookDetailJson.get("sub_category").toString() + "/" + globalValue.bookDetailJson.get("title").toString() + "/" + titleView.getText().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        //背景色
        colorLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d("NovelChapterContent", "不做事");
            }
        });

        tagIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d("NovelChapterContent", "icon_tag");
                Toast.makeText(getActivity(), "功能尚未開放，敬請期待。", Toast.LENGTH_SHORT).show();
            }
        });

        shareIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d("NovelChapterContent", "icon_share");
                try {
                    // The link carries chapterId. Any failure, including a missing title, is only
                    // logged and nothing is shared.
                    globalValue.shareText(getContext(), "分享到", "我覺得你可能會喜歡《" + globalValue.bookDetailJson.get("title").toString() + "》" + titleView.getText().toString() + " by 書香小站", "https://books.example/dcstore/StoreBook.do?id=" + chapterId, cacheFile
                    );

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // One listener serves both moreIcon and moreLayout so the two behave the same.
        View.OnClickListener chapterMore = new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Log.d("NovelChapterContent", "icon_more : " + chapterId);
                    // The overlay is shown before the page switch. A JSONException after this
                    // point leaves it visible.
                    globalValue.progressOverlay.setVisibility(View.VISIBLE);

                    // The chapter id and title are always read at currentPage2, whichever pager is
                    // visible. currentPage2 must be a valid index into both arrays.
                    FragmentSwitcher.switchPage(getActivity(), MyGlobalValue.getReaderType(), ChapterMoreFragment.newInstance(chapterId, globalValue.bookDetailJson.get("title").toString(), chapterIds[currentPage2], chapterTitles[currentPage2]), ChapterMoreFragment.getPageType());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        moreIcon.setOnClickListener(chapterMore);
        moreLayout.setOnClickListener(chapterMore);


        selectImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // loadingFlag acts as a debounce. A second tap within 400 ms is ignored until the
                // Runnable below sets it again.
                if (globalValue.loadingFlag) {
                    globalValue.loadingFlag = false;
                    Log.d("NovelChapterContent", "----------novelchaptercontent_select_img 右上方開啟頁籤 ------------");
                    Log.d("NovelChapterContent", "currentPage " + currentPage);
                    Log.d("NovelChapterContent", "currentPage_N " + currentIndex);
                    // The brightness panel is closed first so it is never open at the same time as
                    // the chapter list.
                    if (globalValue.brightnessPanelOpen) {
                        globalValue.toggleBrightnessPanel();
                    }


                    // Download state is refreshed before the list slides in, so it shows current
                    // data.
                    updateDownloadUi();
                    // The list is toggled based on the backdrop's visibility. The slide variant is
                    // picked by which pager is showing and has to match the one used to open the
                    // list.
                    if (globalValue.chapterListBackdrop.getVisibility() == View.VISIBLE) {

                        if (pager.getVisibility() != View.VISIBLE) {
                            globalValue.slideChapterListNext("hide", false);


                        } else {
                            globalValue.slideChapterList("hide", false);
                        }
                    } else {
                        if (pager.getVisibility() != View.VISIBLE) {
                            globalValue.slideChapterListNext("show", false);


                        } else {
                            globalValue.slideChapterList("show", false);
                        }
                    }


                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            globalValue.loadingFlag = true;

                        }
                    }, 400);
                }
            }
        });

        actionListEmpty.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Log.d("NovelChapterContent", "結束頁籤，返回閱讀頁");
                // 結束頁籤，返回閱讀頁

                if (pager.getVisibility() == View.VISIBLE) {
                    globalValue.slideChapterList("hide", false);
                } else {
                    globalValue.slideChapterListNext("hide", false);
                }
            }
        });

        // The listener makes the list consume its own taps, so a tap on a list entry does not
        // count as a tap on the surrounding area.
        actionList.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d("NovelChapterContent", "頁籤，先不給任何動作");
                // 頁籤，先不給任何動作
            }
        });

    }


    /**
     * fragments and titles are parallel lists. addFragment keeps their indexes matched, and
     * getPageTitle relies on that.
     */
    final class ChapterPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public ChapterPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public final void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        /**
         * Leaving this empty skips FragmentPagerAdapter's detach, so pages scrolled out of view
         * keep their fragment and view state.
         */
        @Override
        public final void destroyItem(ViewGroup container, int position, Object obj) {

        }

        @Override
        public final int getCount() {
            return fragments.size();
        }

        @Override
        public final Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }


    /**
     * Reacts only to the "NovelChapterContent_updata" action and passes the string extra to
     * onPreferenceUpdate.
     */
    public final class ChapterUpdateReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            try {


                Log.i("NovelChapterContent", "20180803 onReceive 1");


                String action = intent.getAction();
                String m;


                // A null action throws a NullPointerException here. The catch below handles it
                // like any other failure and hides the loading views.
                if (action.equals("NovelChapterContent_updata")) {

                    m = intent
                            .getStringExtra("sharedPreferences_Novelchaptercontent_KeepOn_editor");
                    Log.d("NovelChapterContent", "20180803 onReceive sharedPreferences_Novelchaptercontent_KeepOn_editor : " + m);
                    // A missing extra is ignored.
                    if (m != null) {
                        onPreferenceUpdate(m);

                    }
                }
            } catch (Exception e) {
                globalValue.hideLoadingViews();
            }
        }
    }
}
