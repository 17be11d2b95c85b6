/*
 * Shows a channel picker with three choices (novel, book, audio book), publishes its mask and
 * progress views into the shared MyGlobalValue application object, and on "next" stores the chosen
 * channel's localized string in globalValue.categoryType before switching to
 * EditorAddBookFragment. onCreateView clears globalValue.loadingFlag. onActivityCreated installs a
 * Handler in globalValue.handler, runs setupViews and then setupListeners, and after
 * globalValue.loadingDelay sets the flag, resets clickCount and hides the loading views. A 1001
 * message on that handler runs the setup again. setupListeners needs the view fields that
 * setupViews assigns, so the two are always called in that order.
 */
package com.galmebex.ccstore;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.GaTracker;
import com.galmebex.ccstore.myutil.PageTypes.PageType;
import com.galmebex.ccstore.myutil.FragmentUtils.FragmentSwitcher;

/**
 * Page for choosing the channel of a new work. The choice is stored in globalValue.categoryType
 * before moving on to EditorAddBookFragment.
 */
public final class EditorAddBookClassFragment extends Fragment {

	private MyGlobalValue globalValue;
	private View rootView;
	private ImageView closeButton;
	private TextView originalNovelText;
	private TextView generalBooksText;
	private TextView audioBookText;
	private TextView nextButton;
	private RadioGroup typeRadioGroup;
	private RadioButton originalNovelRadio;
	private RadioButton generalBooksRadio;
	private RadioButton audioBookRadio;
	private RelativeLayout maskLayout;
	private ProgressBar maskProgress;
	
	private FrameLayout statusBarView;
	
	/**
	 * Identifies this page to FragmentSwitcher, and setupViews also records it in
	 * MyGlobalValue.readerType.
	 */
	public static PageType getPageType() {
        return PageType.EditorAddBookClass;
    }

	public static EditorAddBookClassFragment newInstance() {
		EditorAddBookClassFragment addBookClassFragment = new EditorAddBookClassFragment();
	    return addBookClassFragment;
 	}
	
	private void setupViews() {
		MyGlobalValue.readerType = PageType.EditorAddBookClass;
		globalValue.contentRoot.setVisibility(View.GONE);
		
		// Reads the framework's status_bar_height dimension so the spacer view below can be
		// exactly as tall as the system status bar.
		int resId = getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
		int statusBarHeight = getActivity().getResources().getDimensionPixelSize(resId);
		
		statusBarView = (FrameLayout) rootView.findViewById(R.id.fragment_editor_bookclass_statusbar);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
		statusBarView.setLayoutParams(layoutParams);
		
		// On Lollipop and later, the layout extends under the status bar, which the spacer
		// offsets, and the bar itself is painted with R.color.frame.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getActivity().getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); // clear FLAG_TRANSLUCENT_STATUS flag:
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS); // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
			window.setStatusBarColor(getResources().getColor(R.color.frame));	
		}
		
		maskLayout = (RelativeLayout) rootView.findViewById(R.id.EditorAddBookClass_Mask);
		// Published so other code can show or hide this page's mask; the next button makes it
		// visible.
		globalValue.maskView = maskLayout;
		// The empty handler consumes taps, so while the mask is visible, touches never reach the
		// views beneath it.
		maskLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {				
			}
		});
		
		maskProgress = (ProgressBar) rootView.findViewById(R.id.EditorAddBookClass_Mask_progressbar);
		globalValue.maskProgressBar = maskProgress;
		
		closeButton = (ImageView) getActivity().findViewById(R.id.editorBookin_x_btn);
		MyGlobalValue.expandTouchArea(closeButton);
		
		// These views are found through the activity rather than rootView, so they must already be
		// in the activity's view hierarchy when this runs.
		typeRadioGroup = (RadioGroup) getActivity().findViewById(R.id.EditorAddBookClass_radioGroup); 
		originalNovelRadio = (RadioButton) getActivity().findViewById(R.id.OriginalNovel);
		generalBooksRadio = (RadioButton) getActivity().findViewById(R.id.GeneralBooks);
		audioBookRadio = (RadioButton) getActivity().findViewById(R.id.AudioBook);
		originalNovelText = (TextView) getActivity().findViewById(R.id.OriginalNovel_tv);
		generalBooksText = (TextView) getActivity().findViewById(R.id.GeneralBooks_tv);
		audioBookText = (TextView) getActivity().findViewById(R.id.AudioBook_tv);
		nextButton = (TextView) getActivity().findViewById(R.id.EditorAddBookClass_button_next);
		
	}
	
	private void setupListeners() {
		
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("新增書籍頁面事件", "按左上角的 X 返回 EditorHomeFragment");
				// clickCount resets to 0 in the delayed runnable in onActivityCreated. With
				// loadingFlag true, the first tap raises it to 1 and goes back, and a quick second
				// tap makes it 2 and is ignored.
				globalValue.clickCount = globalValue.clickCount + 1;
				if(globalValue.loadingFlag == true && globalValue.clickCount == 1) { // only the first click after loading has finished goes back
					((MainActivity)getActivity()).onBackPressed();
				}
			}
		});
		
		typeRadioGroup = (RadioGroup) getActivity().findViewById(R.id.EditorAddBookClass_radioGroup); 
		
		// Tapping the radio itself lets the RadioGroup update the checked ID before this handler
		// reads it.
		originalNovelRadio.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				updateContentType();
			}
		});
		
		// The text labels sit outside the radio buttons, so each label checks its own button and
		// clears the other two by hand before reading the choice.
		originalNovelText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				originalNovelRadio.setChecked(true);
				generalBooksRadio.setChecked(false);
				audioBookRadio.setChecked(false);
				updateContentType();
			}
		});
		
		generalBooksRadio.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {			
				updateContentType();
			}
		});
		
		generalBooksText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				originalNovelRadio.setChecked(false);
				generalBooksRadio.setChecked(true);
				audioBookRadio.setChecked(false);
				updateContentType();
			}
		});
		
		audioBookRadio.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				updateContentType();
			}
		});

		audioBookText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				originalNovelRadio.setChecked(false);
				generalBooksRadio.setChecked(false);
				audioBookRadio.setChecked(true);
				updateContentType();
			}
		});
		
		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read again here so that a button checked by default and never clicked is still
				// stored. With none checked, no case matches and categoryType keeps its earlier
				// value.
				updateContentType();
				
				// Shows the mask and progress views to block input while the next page loads.
				globalValue.maskView.setVisibility(View.VISIBLE);
				globalValue.progressView.setVisibility(View.VISIBLE);
				
				FragmentSwitcher.switchPage(getActivity(), PageType.EditorAddBookClass, EditorAddBookFragment.newInstance(), EditorAddBookFragment.getPageType());
			}
		});
		
		trackScreen();
	}
	
	private void trackScreen() {
		// The screen name sent to GaTracker for this page.
		String ScreenName = "創作/新增作品/選擇頻道";
		GaTracker.trackScreenView(getContext(), ScreenName);
	}

	public void updateContentType() {
		// getCheckedRadioButtonId returns -1 when nothing is checked, which matches no case, so
		// categoryType keeps its earlier value.
		switch (typeRadioGroup.getCheckedRadioButtonId()) {
		case R.id.OriginalNovel:
			Log.d("RadioButton : ", "OriginalNovel");
			// The string is resolved through the activity's localized context, so the stored value
			// follows the app's chosen language rather than the system default.
			globalValue.categoryType = MyGlobalValue.getActivity().createLocalizedContext().getResources().getString(R.string.ContenttypeNovel);
			break;
		case R.id.GeneralBooks:
			Log.d("RadioButton : ", "GeneralBooks");
			globalValue.categoryType = MyGlobalValue.getActivity().createLocalizedContext().getResources().getString(R.string.ContenttypeBook);
			break;
		case R.id.AudioBook:
			Log.d("RadioButton : ", "AudioBook");
			globalValue.categoryType = MyGlobalValue.getActivity().createLocalizedContext().getResources().getString(R.string.ContenttypeAudioBook);
			break;
		}
	}
	
	@Override
	@Nullable
    public View onCreateView(final LayoutInflater inflater, final @Nullable ViewGroup parent, final @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_editor_addbookclass, parent, false);
		globalValue = (MyGlobalValue) getActivity().getApplication();
		// Cleared here, so the close button does nothing until the delayed runnable or a 1001
		// message sets it again.
		globalValue.loadingFlag = false;	// use public flag for click event (set when loading is done)
		return rootView;
    }
	
    @Override
    public void onActivityCreated(final @Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			// On message 1001 this handler hides the loading view, sets loadingFlag and runs setup
			// again, which rebinds every listener and sends the screen view a second time.
			Handler loadingHandler = new Handler() {
				@Override
				public void handleMessage(android.os.Message msg) {
					switch (msg.what) {
						case 1001:
							globalValue.loadingView.setVisibility(View.GONE);
							globalValue.loadingFlag = true;	// use public flag for click event (set when loading is done)
							setupViews();
							setupListeners();
							globalValue.hideLoadingViews();
							break;
						default:
					}
				};
			};
			// Stored globally so other code can post the 1001 message to this fragment.
			globalValue.handler = loadingHandler;
			
			setupViews();
			setupListeners();
			
		    // Wait until this method has finished
		    // (not exactly, but "a short moment" will pass until the code runs)
		    Handler handler = new Handler();
		    // Runs on the main thread after globalValue.loadingDelay milliseconds and enables the
		    // close button.
		    handler.postDelayed(new Runnable() {
		        @Override
		        public void run() {
		        	globalValue.loadingFlag = true;
		    		globalValue.clickCount = 0;	// reset double-tap click count
		    		globalValue.hideLoadingViews();
		        }
		    }, globalValue.loadingDelay); // delay taken from MyGlobalValue
		} catch (Exception e) {
			// Any failure during setup is only logged, and the page stays with whatever was wired
			// before the exception.
			Log.d("EditorAddBookClass", "onActivityCreated Exception");
		}
	}
    
}
