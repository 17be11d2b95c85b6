/*
 * Shows a checkable list for editing one property of the book being edited: its class, its
 * classification or its tags, chosen by the "mytype" argument given to newInstance. onCreateView
 * inflates the layout and takes the shared MyGlobalValue application object. onActivityCreated
 * then runs setupViews before loadBookInfo, because loadBookInfo reads the type and the views that
 * setupViews stores. loadBookInfo reads book fields from globalValue.projectJson, fills the list
 * with the labels for the type, and wires the list, save and close handlers. Each tap limits the
 * picks to maxCount and writes them, joined by commas, into the matching globalValue field; save
 * writes them once more and returns to EditorBookInformationFragment.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.FragmentUtils.FragmentSwitcher;
import com.galmebex.ccstore.myutil.PageTypes.PageType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the selection state for one screen. selectedItems keeps the picked labels in tap order and
 * selectedCount follows its size; both start empty for every new instance, so the list opens with
 * nothing checked.
 */
public final class EditorBookInfoListFragment extends Fragment {
    /**
     * Set from the "mytype" argument in setupViews. Only "bookClass", "bookClassification" and
     * "bookTag" are handled by the switches; any other value leaves items unset.
     */
    String type;
    private View rootView;
    private ImageView closeButton, saveButton;
    private FrameLayout statusBarView;

    private TextView titleView, countView;
    private ListView listView;
    private RecyclerView boyRecycler, girlRecycler;
    /**
     * Boxed counters used by the item click handler. loadBookInfo sets maxCount to 1, 1 or 5
     * depending on the type, and it stays 0 until then.
     */
    Integer selectedCount=0, maxCount=0;
    private String bookCode, bookStatus, isPublished, isFree, bookTitle, contentType, contentRating, bookKey, author, ver, summary, coverUrl;
    private String[] items;
    String selectedTags;
    ArrayList<String> selectedItems= new ArrayList<String >();


    /**
     * The tar value is the type key that setupViews reads back. A fragment made without it gets a
     * null type, and a switch on a null String throws NullPointerException, which
     * onActivityCreated catches and only logs.
     */
    public static EditorBookInfoListFragment newInstance(String tar) {
        EditorBookInfoListFragment fragment = new EditorBookInfoListFragment();

        Bundle args = new Bundle();
        args.putString("mytype", tar);
        fragment.setArguments(args);

        return fragment;

    }
    private MyGlobalValue globalValue;
    /**
     * The save and close handlers pass this same page type to FragmentSwitcher.switchPage as the
     * page being left.
     */
    public static PageType getPageType() {
        return PageType.EditorBookInformationList;
    }


    /**
     * Must run before loadBookInfo, because it stores type and every view that loadBookInfo and
     * its handlers use. It also sets the static readerType and hides the shared content root,
     * which changes state outside this fragment.
     */
    private void setupViews() {
        MyGlobalValue.readerType = PageType.EditorBookInformationEdit;
        globalValue.contentRoot.setVisibility(View.GONE);


        // Looks up the platform status_bar_height dimension so that the placeholder at the top
        // gets the same height as the system status bar.
        int statusBarHeightId = getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
        final int statusBarHeight = getActivity().getResources().getDimensionPixelSize(statusBarHeightId);
        statusBarView = (FrameLayout)rootView.findViewById(R.id.fragment_editor_bookinformationlist_statusbar);
        LinearLayout.LayoutParams mParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        statusBarView.setLayoutParams(mParam);
        // From Lollipop on, the window is laid out fullscreen under a transparent status bar, and
        // the sized placeholder keeps the content from sliding beneath it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            android.view.Window window = getActivity().getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int newUiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;


            window.getDecorView().setSystemUiVisibility(newUiOptions);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);

        }

        type = getArguments().getString("mytype");

        closeButton = (ImageView) rootView.findViewById(R.id.editorBookin_x_btn);
        MyGlobalValue.expandTouchArea(closeButton);
        titleView = (TextView)rootView.findViewById(R.id.title);
        countView = (TextView) rootView.findViewById(R.id.select_list_count);
        // Shared through globalValue so that other code holding the application object can reach
        // the "n/max" counter.
        globalValue.selectedCountView = countView;
        listView = (ListView)rootView.findViewById(R.id.mListView);
        saveButton = (ImageView)rootView.findViewById(R.id.save_img);
        boyRecycler = (RecyclerView) rootView.findViewById(R.id.EditorInformationlist_recycler_boy);
        girlRecycler = (RecyclerView) rootView.findViewById(R.id.EditorInformationlist_recycler_girl);

    }


    private JSONObject bookInfo;
    private JSONArray versions;
    /**
     * Reads the book fields, then builds the list for the current type. Any exception while
     * reading is printed and swallowed, so fields not yet reached keep their earlier values and
     * the list is still built.
     */
    private void loadBookInfo(){
        bookInfo = globalValue.projectJson;
        try {
            bookKey = globalValue.selectedBookKey;
            author = bookInfo.get("author").toString();


            isFree = bookInfo.get("isfree").toString();
            contentRating = bookInfo.get("contentrating").toString();
            contentType = bookInfo.get("contenttype").toString();

            ver = bookInfo.get("ver").toString();

            // "ver" is read twice: once above as the JSON text of the whole array, and here as the
            // array itself.
            versions = bookInfo.getJSONArray("ver");
            float verNoTemp=0;
            float verNoMax=0;
            int maxItem=0;
            // Seeds the maximum with the first entry. An empty array throws here and jumps to the
            // catch, leaving title, summary and cover unset.
            verNoMax=Float.parseFloat(versions.getJSONObject(maxItem).getString("ver_no"));
            Log.d("EditorBookInData", "length : "+versions.length());
            // pick the version with the highest ver_no
            for (int pos=0;pos<versions.length(); pos++)
            {

                verNoTemp = Float.parseFloat(versions.getJSONObject(pos).getString("ver_no"));
                Log.d("EditorBookInData", "verNoTemp : "+verNoTemp+" ,verNoMax : "+verNoMax+" VS : "+ (verNoTemp>verNoMax));
                // Uses a strict comparison, so on equal numbers the earliest entry wins. Example:
                // ver_no values 1.0, 1.2 and 1.1 give maxItem 1. Values are compared as floats, so
                // "1.10" counts as 1.1 and loses to 1.2.
                if(verNoTemp>verNoMax) {
                    maxItem=pos;
                    verNoMax=verNoTemp;
                    Log.d("EditorBookInData", "maxItem : "+String.valueOf(maxItem));
                }
            }

            bookTitle = versions.getJSONObject(maxItem).getString("title").toString();
            summary = versions.getJSONObject(maxItem).getString("summary").toString();
            // org.json getString throws JSONException when imgcover is absent, and the catch below
            // handles it.
            coverUrl = versions.getJSONObject(maxItem).getString("imgcover") != null ? versions.getJSONObject(maxItem).getString("imgcover"): "" ;




            bookCode = "" + globalValue.bookId;

            bookStatus = bookInfo.get("status_status").toString();
            isPublished = bookInfo.get("ispublished").toString();

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
        // Each case sets the heading, the pick limit and the labels. The counter text starts at 0
        // because selectedItems starts empty.
        switch(type)
        {
            case "bookClass":
                titleView.setText("編輯類別");
                maxCount=1;
                countView.setText("0/1");
                items = new String[]{MyGlobalValue.getActivity().createLocalizedContext().getResources().getString(R.string.ContenttypeNovel),
                        MyGlobalValue.getActivity().createLocalizedContext().getResources().getString(R.string.ContenttypeBook),
                        MyGlobalValue.getActivity().createLocalizedContext().getResources().getString(R.string.ContenttypeAudioBook)};

                break;
            case "bookClassification":
                titleView.setText("編輯分類");
                maxCount=1;
                countView.setText("0/1");
                items = new String[]{"武俠歷史","末日懸疑","現代愛情","古典戀情","網遊輕小說","都市冒險","玄幻修真","情慾BL"};

                // Only this case fills the two RecyclerViews, and their click listeners just log
                // the value they receive.
                final EditorBookInformationListAdapter adapter = new EditorBookInformationListAdapter(getActivity(), getContext(), "bookClassification");//for boy
                boyRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
                boyRecycler.setAdapter(adapter);
                adapter.listener = new EditorBookInformationListAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(String position) {
                        Log.d("EditorBookInformationList", "position:"+position);
                    }
                };


                final EditorBookInformationListAdapter2 adapter2 = new EditorBookInformationListAdapter2(getActivity(), getContext(), "bookClassification");
                girlRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
                girlRecycler.setAdapter(adapter2);
                adapter2.itemClickListener = new EditorBookInformationListAdapter2.OnItemClickListener() {
                    @Override
                    public void onItemClick(String position) {
                        Log.d("EditorBookInformationList", "position:"+position);
                    }
                };

                break;

            case "bookTag":
                titleView.setText("編輯標籤");
                maxCount=5;
                countView.setText("0/5");
                items = new String[]{"總裁","前夫","離婚","腹黑","相愛相殺","虐心","單戀","專一","女強","女尊","種田","NP","1v1","悲劇","喜劇","輕鬆","小虐大寵","穿越","同人","BL","GL","逆推（反推）","無CP","黑暗","忠犬系","逆後宮","領便當","網遊","18禁","免費小說","推理","全本小說","異世","爭霸","仙俠","神話","傳奇","校園","創作文學","短篇／散文","靈異","競技"};

                break;
        }
        //設定ListView的選擇模式為多選 CHOICE_MODE_MULTIPLE
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // The adapter gets only a layout id, so the root of my_list_item_checked must be a
        // TextView; the click handler also casts each row view to TextView.
        ArrayAdapter<String> adapterMultiChoice =
                new ArrayAdapter<String>(getActivity(), R.layout.my_list_item_checked , items);

        listView.setAdapter(adapterMultiChoice);


        // In multiple choice mode, ListView flips the row's checked state before it calls this
        // listener, so isItemChecked already shows the state after the tap.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The label comes from the row text, so selectedItems holds labels, not positions,
                // and remove(item) drops the matching label.
                String item = ((TextView) view).getText().toString();
                String sel = parent.getItemAtPosition(position).toString();
                Log.d("item",String.valueOf(item));
                Log.d("sel",String.valueOf(sel));

                // Below the limit, a tap toggles membership. Example for bookTag with two picks
                // shown as 2/5: tapping a new tag adds it and shows 3/5, while tapping a picked
                // tag removes it and shows 1/5.
                if (selectedCount < maxCount) {
                    if(selectedItems.contains(item)){
                        selectedCount--;
                        selectedItems.remove(item);
                        countView.setText(""+selectedCount+"/"+maxCount);
                    }
                    else{
                        selectedCount++;
                        selectedItems.add(item);
                        countView.setText(""+selectedCount+"/"+maxCount);
                    }
                }
                else{
                    //超過上限 only can do it when item is sel
                    Log.d("isItemChecked(position)", ""+listView.isItemChecked(position));

                    // At the limit, a row that has just been checked is unchecked again and the
                    // count stays the same, so a sixth tag leaves 5/5. A row that has just been
                    // unchecked was a pick, so it is removed and the count drops to 4/5. With a
                    // limit of 1, a second label can be picked only after the first is unticked.
                    if(listView.isItemChecked(position)){
                        listView.setItemChecked(position, false);
                    }
                    else {
                        selectedCount--;
                        selectedItems.remove(item);
                        countView.setText("" + selectedCount + "/" + maxCount);
                    }


                }
                // Rebuilt from nothing on every tap: the labels are joined with commas, then the
                // trailing comma is cut. Example: picking NP and then 1v1 gives "NP,1v1", and no
                // picks gives an empty string.
                selectedTags = "";

                if(selectedItems.size() > 0){
                    for (String s : selectedItems) {
                        selectedTags += s + ",";
                    }
                    selectedTags = selectedTags.substring(0, (selectedTags.length())-1);
                    Log.d("sumTag ", selectedTags);


                    // The joined string goes to the globalValue field for this type. For
                    // bookClass, the tapped row index also becomes contentType, for example 2 for
                    // the third label.
                    switch (type){
                        case "bookClass":
                            globalValue.bookClassValue = selectedTags.toString();
                            contentType = String.valueOf(position);
                            break;
                        case "bookClassification":
                            globalValue.bookClassificationValue = selectedTags.toString();
                            break;
                        case "bookTag":
                            globalValue.bookTagValue = selectedTags.toString();
                            break;
                    }
                }else{
                    // With no picks, the field for the type is set to the empty string, which
                    // clears an earlier choice.
                    switch (type){
                        case "bookClass":
                            globalValue.bookClassValue = selectedTags.toString();
                            break;
                        case "bookClassification":
                            globalValue.bookClassificationValue = selectedTags.toString();
                            break;
                        case "bookTag":
                            globalValue.bookTagValue = selectedTags.toString();
                            break;
                    }
                }
            }
        });

        // Builds and stores the joined picks the same way as the item handler, then replaces this
        // page with EditorBookInformationFragment for globalValue.projectUid.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedTags = "";

                if(selectedItems.size() > 0){
                    for (String s : selectedItems) {
                        selectedTags += s + ",";
                    }
                    selectedTags = selectedTags.substring(0, (selectedTags.length())-1);
                    Log.d("sumTag ", selectedTags);


                    switch (type){
                        case "bookClass":
                            globalValue.bookClassValue = selectedTags.toString();
                            break;
                        case "bookClassification":
                            globalValue.bookClassificationValue = selectedTags.toString();
                            break;
                        case "bookTag":
                            globalValue.bookTagValue = selectedTags.toString();
                            break;
                    }
                }else{
                    switch (type){
                        case "bookClass":
                            globalValue.bookClassValue = selectedTags.toString();
                            break;
                        case "bookClassification":
                            globalValue.bookClassificationValue = selectedTags.toString();
                            break;
                        case "bookTag":
                            globalValue.bookTagValue = selectedTags.toString();
                            break;
                    }
                }
                FragmentSwitcher.switchPage(getActivity(), PageType.EditorBookInformationList, EditorBookInformationFragment.newInstance(globalValue.projectUid), EditorBookInformationFragment.getPageType());

            }
        });
        // Does not build the string again; the values that item taps already wrote stay in
        // globalValue.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // clickCount and loadingFlag work as a gate. Only the first tap after the delayed
                // reset in onActivityCreated, while loadingFlag is true, goes on; later taps only
                // raise the count.
                globalValue.clickCount++;
                if (globalValue.loadingFlag == true && globalValue.clickCount == 1) {
                    // Cleared at once so that repeat taps during backDelay are ignored. The
                    // delayed task sets it back before switching page.
                    globalValue.loadingFlag = false;

                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                    // Hides any open keyboard before leaving, using this view's window token.
                    inputMethodManager.hideSoftInputFromWindow(
                            rootView.getWindowToken(),
                            0
                    );
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            globalValue.loadingFlag=true;
                            FragmentSwitcher.switchPage(getActivity(), PageType.EditorBookInformationList, EditorBookInformationFragment.newInstance(globalValue.projectUid), EditorBookInformationFragment.getPageType());

                        }
                    }, globalValue.backDelay);



                }

            }
        });


    }
    /**
     * Registers the handler in globalValue, then builds the screen. Every exception here,
     * including one from a null type, is only logged.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Created on the main thread with no Looper argument, so the rebuild for message 1001
            // runs on that thread too.
            Handler handler = new Handler(){
                @Override
                public void handleMessage(android.os.Message msg) {

                    // Message 1001, sent through globalValue.handler, hides the loading view
                    // and rebuilds the views and the list from the current globalValue data.
                    if (msg.what == 1001) {
                        globalValue.loadingView.setVisibility(View.GONE);
                        globalValue.loadingFlag = true;
                        setupViews();
                        loadBookInfo();
                    }
                }
            };
            globalValue.handler = handler;
            setupViews();
            loadBookInfo();

            // After loadingDelay the close gate opens: loadingFlag becomes true and clickCount
            // goes back to 0, so taps made earlier do not count toward the first-tap check.
            Handler handler1 = new Handler();


            handler1.postDelayed(new Runnable() {
                @Override
                public void run() {
                    globalValue.loadingFlag = true;
                    globalValue.clickCount = 0;
                }
            }, globalValue.loadingDelay);

        }catch (Exception e) {
            Log.d("EditorBookInformationList","onActivityCreated Exception");
        }
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_editor_bookinformationlist, container, false);
        // The cast needs the application class to be MyGlobalValue; any other class throws
        // ClassCastException here.
        globalValue = ((MyGlobalValue)getActivity().getApplication());

        // Starts false so that the close button does nothing until the delayed task in
        // onActivityCreated sets it back to true.
        globalValue.loadingFlag = false;

        return rootView;
    }


}
