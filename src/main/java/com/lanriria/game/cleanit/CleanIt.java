/*
 * Runs the main game activity, which switches between menu, game, pause, about, times and result
 * panels stacked in one layout by hiding the current panel and showing the next in show(). The
 * erase Screen reports cleaning progress to a listener that updates the progress ring. Once 95% is
 * cleaned, the listener posts the finishing time through a Handler to showTimes, which stores it
 * and opens the result panel. The current panel is held in mViewState, carried across
 * configuration changes as the retained instance, and forced to PAUSE when the activity pauses or
 * loses focus. Preferences drive the first-start and widget tips, vibration and difficulty, and
 * banner and interstitial ads load unless the app is ad-free.
 */
package com.lanriria.game.cleanit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.design.widget.FloatingActionButton;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.lanriria.android.tools.IntentTools;
import com.lanriria.android.tools.Share;
import com.lanriria.game.cleanit.erase.EraseEnginePolygons;
import com.lanriria.game.cleanit.tools.AdTools;
import com.lanriria.game.cleanit.tools.AnalyticsTools;

import java.util.List;

/**
 * CleanIt App Main Activity
 *
 */
public class CleanIt extends Activity {

	/**
	 * Keys in this activity's private preferences; FIRST_START and USE_WIDGET_ALERT both default
	 * to true when absent.
	 */
	private final static String FIRST_START = "first_start";
	private final static String USE_WIDGET_ALERT = "use_widget_alert";
	/**
	 * Bundle key for the finishing time carried by a HANDLE_TIME message.
	 */
	private final static String MILLIS = "millis";
	private final static int HANDLE_TIME = 1;

	public final static String STARTED_FROM_WIDGET = "widget";
	/**
	 * Cleaned fraction at which a game counts as won; the progress ring uses the same value as its
	 * maximum, so it is full at 95% rather than 100%.
	 */
	public final static float NEED_CLEAR = 0.95F;

	/**
	 * Each value maps to one panel in the layout, and show() hides the panel of the old state and
	 * reveals the new one.
	 */
	private enum ViewState {GAME, MENU, ABOUT, TIMES, PAUSE, CLEANED}

	private ViewState mViewState = ViewState.MENU;
	/**
	 * Assumed true until loadSettings can ask the system, which is only possible from Honeycomb
	 * on.
	 */
	private boolean mHasVibrator = true;

	private final static String[] FEEDBACK_EMAILS = new String[] {"games@studio.example"};
	private final static String FEEDBACK_SUBJECT = "FEEDBACK - Clean It";

	private View mMenuLayout,mAboutLayout,mTimesLayout,mPauseLayout,mCleanedLayout;
	private TextView mTimesTitle;
	private View mTimesButtonShare,mPauseButtonCancel,mPauseButtonContinue,mPauseText;
	private View mCleanedTextLayout,mCleanedButtonTimes,mCleanedButtonShare,mCleanedButtonPlay;
	private View mCleanedStarLeft,mCleanedStarRight;
	private TextView mCleanedText,mCleanedTime;
	private View mDifficultyEasy,mDifficultyMedium,mDifficultyHard;

	private View mBeginLayout;
	private RelativeLayout mGameLayout;

	private TextView mTimeLast;
	private TimeItem[] mTimeItems;

	private Progress mProgress;
	private Screen mScreen;

	private Settings mSettings;
	private float mDensity;
	private String mSec;
	private int mColorTime1,mColorTime2,mColorTimeLast;

	private AdView mAdView;
	private boolean mAdLoaded = false;
	private InterstitialAd mInterstitialAd = null;

    private AnalyticsTools mAnalytics;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Fades between activities both here and in onNewIntent, so a relaunch from the widget
		// looks the same as a fresh start.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

		Resources res = getResources();
		mDensity = res.getDisplayMetrics().density;
		mColorTime1 = res.getColor(R.color.time1);
		mColorTime2 = res.getColor(R.color.time2);
		mColorTimeLast = res.getColor(R.color.timeLast);

		setContentView(R.layout.activity_main);

        mAnalytics = new AnalyticsTools(this);

        mAdView = (AdView) findViewById(R.id.adView);
        setUpAds();

		mMenuLayout = findViewById(R.id.menu);
		mAboutLayout = findViewById(R.id.about);
		mTimesLayout = findViewById(R.id.times);
		mTimesButtonShare = mTimesLayout.findViewById(R.id.buttonShare);
		mTimesTitle = (TextView) mTimesLayout.findViewById(R.id.times_title);
		mPauseLayout = findViewById(R.id.pause);
		mPauseText = mPauseLayout.findViewById(R.id.text);
		mPauseButtonCancel = mPauseLayout.findViewById(R.id.buttonCancel);
		mPauseButtonContinue = mPauseLayout.findViewById(R.id.buttonContinue);
		mCleanedLayout = findViewById(R.id.cleaned);
		mCleanedTextLayout = mCleanedLayout.findViewById(R.id.textLayout);
		mCleanedText = (TextView) mCleanedLayout.findViewById(R.id.text);
		mCleanedTime = (TextView) mCleanedLayout.findViewById(R.id.textTime);
		mCleanedButtonTimes = mCleanedLayout.findViewById(R.id.buttonTimes);
		mCleanedButtonShare = mCleanedLayout.findViewById(R.id.buttonShare);
		mCleanedButtonPlay = mCleanedLayout.findViewById(R.id.buttonPlay);
		mCleanedStarLeft = mCleanedLayout.findViewById(R.id.starLeft);
		mCleanedStarRight = mCleanedLayout.findViewById(R.id.starRight);
		mDifficultyEasy = mMenuLayout.findViewById(R.id.difficulty_easy);
		mDifficultyMedium = mMenuLayout.findViewById(R.id.difficulty_medium);
		mDifficultyHard = mMenuLayout.findViewById(R.id.difficulty_hard);

		mGameLayout = (RelativeLayout) findViewById(R.id.game);
		mBeginLayout = findViewById(R.id.begin);

		// The times rows and the game views must exist before loadSettings, because setDifficulty
		// passes the stored difficulty to mScreen.
		initTimesLayout();
		initGameLayout();

		loadSettings();

		// Restores the panel that was showing before a configuration change;
		// onRetainNonConfigurationInstance hands back mViewState.
		Object obj = getLastNonConfigurationInstance();
		if (obj != null || obj instanceof ViewState) {
			show((ViewState) obj);
		}

		// Runs after the state restore, so a widget launch can still move a restored menu straight
		// into the game.
		checkIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		checkIntent(intent);
	}

	/**
	 * On the very first start isFirstStart shows the intro dialog and returns true, so nothing
	 * else is tracked or shown. Otherwise a widget launch opens the game without animation unless
	 * a paused game is waiting, and a normal launch that lands on the menu may show the widget
	 * tip.
	 */
	private void checkIntent(Intent intent) {
		if (!isFirstStart()) {
			if (isStartedFromWidget(intent)) {
                mAnalytics.trackGame(AnalyticsTools.Action.WIDGET);

				if (mViewState != ViewState.PAUSE) {
					show(ViewState.GAME,false);
				}
			} else {
                mAnalytics.trackGame(AnalyticsTools.Action.APP);

				if (mViewState == ViewState.MENU) {
					showWidgetInfo();
				}
			}
		}
	}

	@Override
	protected void onPause() {
		// Leaving the activity mid-game always parks it in the paused panel, so returning never
		// resumes play on its own.
		if (mViewState == ViewState.GAME) {
			show(ViewState.PAUSE);
		}
		super.onPause();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Losing focus to a dialog or the notification shade also pauses. show() ignores a request
		// for the state already current, so onPause pausing again is harmless.
		if (!hasFocus) {
			if (mViewState == ViewState.GAME)
				show(ViewState.PAUSE);
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the erase screen and detaches it with the progress ring before the activity
		// goes away; mAdView may already be null if setUpAds removed it for ad-free users.
		mScreen.release();
		mScreen = null;
		mGameLayout.removeAllViews();
		if (mAdView != null) {
			mAdView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return mViewState;
	}

	@Override
	public void onBackPressed() {
		// From the pause panel or the menu, Back asks before finishing; in a game it pauses; from
		// about, times or the result panel it returns to the menu.
		switch (mViewState) {
		case PAUSE:
		case MENU:
			new AlertDialog.Builder(this)
					.setTitle(R.string.app_name)
					.setMessage(R.string.exit_question)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							finish();
						}

					})
					.setNegativeButton(R.string.no, null)
					.show();
			break;

		case GAME:
			show(ViewState.PAUSE);
			break;

		default:
			show(ViewState.MENU);
			break;
		}
	}

	/**
	 * Click handlers from here down take the pressed View as their only parameter, as layout
	 * onClick attributes require.
	 */
	public void cleanIt(View button) {
		show(ViewState.GAME);
	}

	/**
	 * Toggles the stored vibration flag. Turning it on plays the single 150 ms pulse and a toast
	 * as a preview, then saves the value and redraws the button.
	 */
	public void changeVibrate(View button) {
		boolean newValue = !mSettings.getVibrate();

        mAnalytics.trackSettingVibrate(newValue);

		if (newValue) {
			vibrate(false);
			Toast.makeText(this, R.string.vibrate, Toast.LENGTH_SHORT).show();
		}
		Settings.setVibrate(this,newValue);
		setVibrateButton(button,newValue);
	}

	public void setVibrateButton(View button, boolean vibrate) {
		// The caller must pass a FloatingActionButton; the cast fails for any other view.
		FloatingActionButton fab = (FloatingActionButton) button;

		fab.setImageResource(vibrate ? R.drawable.ic_vibration_36dp : R.drawable.ic_vibrate_no);
		int color = vibrate ? R.color.btn : R.color.btn_no;

		// Tints the button through a one-entry color list built from the chosen color resource.
		fab.setBackgroundTintList(new ColorStateList(new int[][] { new int[] {0} }, new int[] { getResources().getColor(color) }));
	}

	/**
	 * Greys out all three difficulty buttons, then highlights the chosen one, so exactly one stays
	 * highlighted. save is false during loadSettings so the stored value is not rewritten on every
	 * start.
	 */
	private void setDifficulty(Difficulty difficulty, boolean save) {
		mDifficultyEasy.setBackgroundResource(R.color.btn_disabled);
		mDifficultyMedium.setBackgroundResource(R.color.btn_disabled);
		mDifficultyHard.setBackgroundResource(R.color.btn_disabled);

		switch (difficulty) {
		case EASY:
			mDifficultyEasy.setBackgroundResource(R.color.btn);
			break;
		case MEDIUM:
			mDifficultyMedium.setBackgroundResource(R.color.btn);
			break;
		case HARD:
			mDifficultyHard.setBackgroundResource(R.color.btn);
			break;
		}

		mScreen.setDifficulty(difficulty);

		if (save) {
			Settings.setDifficulty(this,difficulty);
		}
	}

	public void difficultyEasy(View button) {
		setDifficulty(Difficulty.EASY,true);
	}

	public void difficultyMedium(View button) {
		setDifficulty(Difficulty.MEDIUM,true);
	}

	public void difficultyHard(View button) {
		setDifficulty(Difficulty.HARD,true);
	}

	public void showAbout(View button) {
		show(ViewState.ABOUT);
	}

	public void showTimes(View button) {
		// Zero means there is no fresh result, so showTimes opens the stored list instead of the
		// result panel.
		showTimes(0);
	}

	public void continueGame(View button) {
		show(ViewState.GAME);
	}

	public void backToMenu(View button) {
		show(ViewState.MENU);
	}

	/**
	 * Clears the board first; leaving CLEANED for GAME goes through no branch of show() that would
	 * reset it.
	 */
	public void playAgain(View button) {
		resetScreen();
		show(ViewState.GAME);
	}

	/**
	 * On the result panel the last time is shared, and anywhere else the best one. The text is
	 * share text, time, seconds label, then app name and upper-cased difficulty in brackets.
	 */
	public void share(View button) {
		Difficulty difficulty = mSettings.getDifficulty();

		long millis;
		if (mViewState == ViewState.CLEANED) {
            mAnalytics.trackShare(AnalyticsTools.Category.GAME);

			millis = Times.getLastTimeMillis(this,difficulty);
		} else {
            mAnalytics.trackShare(AnalyticsTools.Category.TIMES);

			millis = Times.getBestTimeMillis(this,difficulty);
		}
		Share.shareLink(
            this,
            getString(R.string.playstore_url),
            getString(R.string.share_text)+" "+Times.getTimeText(millis,null)+" "+getString(R.string.sec)+
                " ("+ getString(R.string.app_name)+" "+difficulty.getName(this).toUpperCase()+")"
        );
	}

	public void sendFeedback(View button) {
		Intent emailIntent = IntentTools.createEmail(FEEDBACK_EMAILS,FEEDBACK_SUBJECT,null);
		IntentTools.showEmailChooser(this,emailIntent);
	}

	/**
	 * Does nothing on devices without a vibrator. Patterns start at once (leading 0 ms delay) and
	 * do not repeat (-1). Success gives 100 ms on, 50 ms off, 150 ms on; otherwise a single 150 ms
	 * pulse.
	 */
	private void vibrate(boolean success) {
		if (mHasVibrator) {
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null) {
                mAnalytics.trackGame(AnalyticsTools.Action.VIBRATE);

				if (success) {
					vibrator.vibrate(new long[] {0,100,50,150}, -1);
				} else {
					vibrator.vibrate(new long[] {0,150}, -1);
				}
			}
		}
	}

	private void loadSettings() {
		mSettings = Settings.getInstance(this);

		// Only from Honeycomb on can the system say whether a vibrator exists; if none does, the
		// toggle button is hidden and never styled.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null) {
				mHasVibrator = vibrator.hasVibrator();
				if (!mHasVibrator) {
					findViewById(R.id.btn_vibrate).setVisibility(View.GONE);
				}
			}
		}

		if (mHasVibrator) {
			setVibrateButton(findViewById(R.id.btn_vibrate),mSettings.getVibrate());
		}

		setDifficulty(mSettings.getDifficulty(),false);
	}

	private void initGameLayout() {
		Resources res = getResources();
		// Progress ring whose maximum is the win threshold, so a value of 0.95 draws it full.
		mProgress = new Progress(this,res.getColor(R.color.progress),
				res.getColor(R.color.progress_border),50*mDensity);
		mProgress.setMaxValue(NEED_CLEAR);

		// The erase screen stays disabled until the GAME panel enables it, so touches on the menu
		// do not erase.
		mScreen = new Screen(this,new EraseEnginePolygons(mDensity));
		mScreen.setOnCleanChangedListener(_onCleanChangedListener);
		mScreen.setEnabled(false);

		// Added before the ring, so the ring draws above the erase screen; the 200 dp square is
		// centered in the game area.
		mGameLayout.addView(mScreen);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(200*mDensity), (int)(200*mDensity));
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		mGameLayout.addView(mProgress,params);
	}

	private void initTimesLayout() {
		LayoutInflater inflater = getLayoutInflater();
		LinearLayout timesList = (LinearLayout) mTimesLayout.findViewById(R.id.timeList);

		// The row for the last time uses the included layout, not the inflated rows, and has its
		// own color and label.
		View timeView = mTimesLayout.findViewById(R.id.timeLast);
		TextView tvTmp;
		tvTmp = (TextView) timeView.findViewById(R.id.time_number);
		tvTmp.setText(R.string.last_time);
		tvTmp.setTextColor(mColorTimeLast);
		mTimeLast = (TextView) timeView.findViewById(R.id.time_value);
		mTimeLast.setTextColor(mColorTimeLast);

        // One row per stored time; showTimes reads exactly this many entries from the stored list.
        mTimeItems = new TimeItem[Times.COUNT];
        for (int i = 0; i < mTimeItems.length; i++) {
            timeView = inflater.inflate(R.layout.time_item, null);
			TimeItem item = new TimeItem();
			item.number = (TextView) timeView.findViewById(R.id.time_number);
			item.value = (TextView) timeView.findViewById(R.id.time_value);
			// The first (best) row gets 1.25 times the text size, computed in pixels from the
			// inflated size.
			if (i == 0) {
				item.number.setTextSize(TypedValue.COMPLEX_UNIT_PX,item.number.getTextSize()*1.25F);
				item.value.setTextSize(TypedValue.COMPLEX_UNIT_PX,item.value.getTextSize()*1.25F);
			}
			// Rows are numbered from 1, e.g. index 0 shows "1." and index 4 shows "5.".
			item.number.setText(String.valueOf(i+1)+".");

			mTimeItems[i] = item;
			timesList.addView(timeView);
        }
		mSec = getString(R.string.sec);
	}

	/**
	 * Returns true only on the first launch and then shows the intro dialog. The flag is written
	 * at once, so the dialog appears once even if it is dismissed without a choice.
	 */
	private boolean isFirstStart() {
		boolean result = true;
		final SharedPreferences prefs = getPreferences(MODE_PRIVATE);

		if (prefs.getBoolean(FIRST_START,true)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.app_name);
			builder.setMessage(R.string.description_short);
			builder.setIcon(R.mipmap.ic_launcher);

			builder.setPositiveButton(R.string.more_info, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					show(ViewState.ABOUT);
				}
			});

			builder.setNegativeButton(R.string.clean_it, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					show(ViewState.GAME);
				}
			});

			AlertDialog alert = builder.create();
			alert.show();

			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(FIRST_START, false);
			editor.commit();
		} else {
			result = false;
		}

		return result;
	}

	/**
	 * A widget launch is recognised by a "widget" query parameter on the intent's data URI; its
	 * value is not read.
	 */
	private boolean isStartedFromWidget(Intent intent) {
		Uri uri = intent.getData();
		return (uri != null && uri.getQueryParameter(STARTED_FROM_WIDGET) != null);
	}

	/**
	 * Shows the widget tip until its checkbox is ticked; each tick or untick is written to
	 * preferences at once. Returns whether the dialog was shown.
	 */
	private boolean showWidgetInfo() {
		boolean result = false;
		final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs.getBoolean(USE_WIDGET_ALERT, true)) {
			View checkboxView = LayoutInflater.from(this).inflate(R.layout.dont_show, null);
			CheckBox checkBox = (CheckBox) checkboxView.findViewById(R.id.dont_show);
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					SharedPreferences.Editor editor = prefs.edit();
					if (isChecked) {
						editor.putBoolean(USE_WIDGET_ALERT, false);
					} else {
						editor.putBoolean(USE_WIDGET_ALERT, true);
					}
					editor.commit();
				}
			});
			AlertDialog alert = new AlertDialog.Builder(this)
					.setView(checkboxView)
					.setTitle(R.string.tip)
					.setMessage(R.string.use_widget)
					.setIcon(R.mipmap.ic_launcher)
					.setCancelable(true)
					.create();
			alert.setCanceledOnTouchOutside(true);
			alert.show();
			result = true;
		}
		return result;
	}

	/**
	 * Empties the ring along with the board so a new game starts from zero.
	 */
	private void resetScreen() {
		mProgress.setProgress(0);
		mScreen.reset();
	}

	private Screen.OnCleanChangedListener _onCleanChangedListener = new Screen.OnCleanChangedListener() {

		// Touching the paused game resumes it; the listener returns true.
		@Override
		public boolean onPauseTouch() {
			show(ViewState.GAME);
			return true;
		}

		@Override
		public void onCleanStarted(boolean fromPause) {
			mBeginLayout.clearAnimation();
			mBeginLayout.setVisibility(View.INVISIBLE);

			if (!fromPause) {
                mAnalytics.trackGame(AnalyticsTools.Action.START);
			}
		}

		@Override
		public boolean onCleanChanged(float value, long millis) {
			boolean result = true;
			mProgress.setProgress(value);

			if (value >= NEED_CLEAR) {
                mAnalytics.trackGame(AnalyticsTools.Action.CLEANED);

				if (mSettings.getVibrate()) {
					vibrate(true);
				}

				Message msg = _handler.obtainMessage(HANDLE_TIME);
				Bundle data = new Bundle();
				data.putLong(MILLIS, millis);
				msg.setData(data);
				_handler.sendMessage(msg);
			} else {
				result = false;
			}
			return result;
		}
	};

	// Passes the finishing time to the UI thread, which then shows the result
	Handler _handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case HANDLE_TIME:
					long millis = 0;
					Bundle data = msg.getData();
					// A message without data gives 0, which makes showTimes open the stored list
					// instead of the result panel.
					if (data != null) {
						millis = data.getLong(MILLIS);
					}

					showTimes(millis);
					break;
			}
		}
	};

	private Animation loadAnimation(int id) {
		return AnimationUtils.loadAnimation(this,id);
	}

	private void show(ViewState viewState) {
		show(viewState,true);
	}

	/**
	 * Leaves the current state in the first switch and enters the new one in the second;
	 * mViewState changes only afterwards, so the first switch still sees the old state. A request
	 * for the current state does nothing. canAnimate false skips entry and exit animations, except
	 * the pulse on the start hint.
	 */
	private void show(ViewState viewState, boolean canAnimate) {
		if (mViewState != viewState) {

			switch (mViewState) {
			case PAUSE:
				// Leaving pause for anything except the game abandons the round, so the board and
				// ring are cleared.
				if (viewState != ViewState.GAME) {
					mProgress.setProgress(0);
					mScreen.reset();
				}
				if (canAnimate) {
					mPauseText.startAnimation(loadAnimation(R.anim.to_top));

					mPauseButtonCancel.startAnimation(loadAnimation(R.anim.to_left));
					mPauseButtonContinue.startAnimation(loadAnimation(R.anim.to_right));

					mPauseLayout.startAnimation(loadAnimation(R.anim.fade_out));
				}
				mPauseLayout.setVisibility(View.INVISIBLE);
				break;

			case MENU:
				if (canAnimate)	mMenuLayout.startAnimation(loadAnimation(R.anim.fade_out));
				mMenuLayout.setVisibility(View.INVISIBLE);
				break;

			case GAME:
				// Going from game to pause keeps the board for resuming; every other exit from the
				// game clears it. The banner is shown again outside the game.
				if (viewState != ViewState.PAUSE) {
					resetScreen();
				}
				mScreen.setEnabled(false);
				mBeginLayout.clearAnimation();
				mBeginLayout.setVisibility(View.INVISIBLE);
				showAdView(true,canAnimate);
				break;

			case ABOUT:
				if (canAnimate)	mAboutLayout.startAnimation(loadAnimation(R.anim.to_right));
				mAboutLayout.setVisibility(View.INVISIBLE);
				break;

			case TIMES:
				if (canAnimate) mTimesLayout.startAnimation(loadAnimation(R.anim.to_left));
				mTimesLayout.setVisibility(View.INVISIBLE);
				break;

			case CLEANED:
                // An interstitial may appear whenever the result panel is left.
                showInterstitial();

				if (canAnimate) {
					mCleanedTextLayout.startAnimation(loadAnimation(R.anim.to_top));

					mCleanedButtonTimes.startAnimation(loadAnimation(R.anim.to_left));
					mCleanedButtonShare.startAnimation(loadAnimation(R.anim.to_right));
					mCleanedButtonPlay.startAnimation(loadAnimation(R.anim.fade_out));

					mCleanedLayout.startAnimation(loadAnimation(R.anim.fade_out));

					mProgress.startAnimation(loadAnimation(R.anim.fade_in));
				}
				mCleanedLayout.setVisibility(View.INVISIBLE);
				// The ring, hidden on the result panel, comes back for the next game.
				mProgress.setVisibility(View.VISIBLE);
				break;
			}

			switch (viewState) {
			case PAUSE:
				// The screen is told to pause before the pause panel appears.
				mScreen.pause();
				if (canAnimate) {
					mPauseText.startAnimation(loadAnimation(R.anim.from_top));

					mPauseButtonCancel.startAnimation(loadAnimation(R.anim.from_left));
					mPauseButtonContinue.startAnimation(loadAnimation(R.anim.from_right));
				}
				mPauseLayout.setVisibility(View.VISIBLE);
                mAnalytics.trackGame(AnalyticsTools.Action.PAUSE);
				break;

			case MENU:
				if (canAnimate) mMenuLayout.startAnimation(loadAnimation(R.anim.fade_in));
				mMenuLayout.setVisibility(View.VISIBLE);
                mAnalytics.trackScreenName(AnalyticsTools.ScreenName.MENU);
				break;

			case GAME:
				mScreen.setEnabled(true);
				mBeginLayout.setVisibility(View.VISIBLE);
				// The pulse on the start hint runs even when canAnimate is false; onCleanStarted
				// clears it.
				mBeginLayout.startAnimation(loadAnimation(R.anim.pulse));
				showAdView(false,canAnimate);
                mAnalytics.trackScreenName(AnalyticsTools.ScreenName.GAME);
				break;

			case ABOUT:
				if (canAnimate) mAboutLayout.startAnimation(loadAnimation(R.anim.from_right));
				mAboutLayout.setVisibility(View.VISIBLE);
                mAnalytics.trackScreenName(AnalyticsTools.ScreenName.ABOUT);
				break;

			case TIMES:
				if (canAnimate) mTimesLayout.startAnimation(loadAnimation(R.anim.from_left));
				mTimesLayout.setVisibility(View.VISIBLE);
                mAnalytics.trackScreenName(AnalyticsTools.ScreenName.TIMES);
				break;

			case CLEANED:
				if (canAnimate) {
					mCleanedTextLayout.startAnimation(loadAnimation(R.anim.from_top));

					mCleanedButtonTimes.startAnimation(loadAnimation(R.anim.from_left));
					mCleanedButtonShare.startAnimation(loadAnimation(R.anim.from_right));
					mCleanedButtonPlay.startAnimation(loadAnimation(R.anim.fade_in));

					mProgress.startAnimation(loadAnimation(R.anim.fade_out));
					mGameLayout.startAnimation(loadAnimation(R.anim.fade_in));
				}
				mCleanedLayout.setVisibility(View.VISIBLE);
				mProgress.setVisibility(View.INVISIBLE);
                mAnalytics.trackScreenName(AnalyticsTools.ScreenName.CLEANED);
				break;
			}

			mViewState = viewState;
		}
	}

	/**
	 * Acts only once a banner has loaded, so an unloaded banner is never made visible.
	 */
	private void showAdView(boolean show, boolean animate) {
		if (mAdLoaded && mAdView != null) {
			mAdView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
			if (animate)
				mAdView.startAnimation(loadAnimation(show ? R.anim.from_top : R.anim.to_top));
		}
	}

	private void showTimes(long millis) {
		Difficulty difficulty = mSettings.getDifficulty();
		// A nonzero time comes from a finished game: it is saved and shown on the result panel.
		// Position 0 means it ranks first, and it is called a best time only if slot 1 also holds
		// a nonzero time, so the first time ever recorded gets the plain text.
		if (millis != 0) {
			int position = Times.saveTime(millis,this,difficulty);
			if (position == 0 && Times.getTime(this,1,difficulty) != 0) {
				mCleanedText.setText(R.string.best_time);
				mCleanedStarLeft.setVisibility(View.VISIBLE);
				mCleanedStarRight.setVisibility(View.VISIBLE);
			} else {
				mCleanedText.setText(R.string.cleaned);
				mCleanedStarLeft.setVisibility(View.GONE);
				mCleanedStarRight.setVisibility(View.GONE);
			}
			mCleanedTime.setText(Times.getTimeText(millis,mSec));
			show(ViewState.CLEANED);
		} else {
			// Expects at least Times.COUNT entries, one per row. A stored time of 0 in the first
			// row hides the share button, since there is no best time to share.
			List<Long> list = Times.getTimes(this,difficulty);
			long time;
			TimeItem item;
			for (int i = 0; i < mTimeItems.length; i++) {
				time = list.get(i);
				item = mTimeItems[i];
				item.value.setText(Times.getTimeText(time, mSec));

				if (i > 0) {
					// Later rows alternate colors by index: i = 1 gets time2, i = 2 gets time1, i
					// = 3 gets time2.
					int color = i % 2 == 0 ? mColorTime1 : mColorTime2;
					item.number.setTextColor(color);
					item.value.setTextColor(color);
				} else {
					if (time == 0) {
						mTimesButtonShare.setVisibility(View.GONE);
					} else {
						mTimesButtonShare.setVisibility(View.VISIBLE);
					}
				}
			}
			mTimeLast.setText(Times.getTimeText(Times.getLastTimeMillis(this,difficulty),mSec));
			mTimesTitle.setText(difficulty.getName(this));
			show(ViewState.TIMES);
		}
	}

	private class TimeItem {

		TextView number;
		TextView value;

	}

    /**
     * For ad-free users the banner is taken out of the layout and destroyed and no interstitial is
     * kept; returns false then and true otherwise. The banner listener reveals the banner only on
     * its first load and not during a game.
     */
    private boolean setUpAds() {
        boolean result;
        if (Settings.hasAdFree()) {
            if (mAdView != null) {
                ((ViewGroup) mAdView.getParent()).removeView(mAdView);
                mAdView.destroy();
                mAdView = null;
            }
            mInterstitialAd = null;
            result = false;
        } else {
            if (mAdView != null) {
                mAdView.setAdListener(
                        new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                if (!mAdLoaded) {
                                    mAdLoaded = true;
                                    if (mViewState != ViewState.GAME) {
                                        showAdView(true,true);
                                    }
                                }
                            }
                        }
                );
            }

            // Both ads are requested only while no interstitial exists yet, so a repeated call
            // does not load them again.
            if(mInterstitialAd == null) {
                if (mAdView != null) {
                    mAdView.loadAd(AdTools.newAdRequest());
                }

                mInterstitialAd = new InterstitialAd(this);
                mInterstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial));
                mInterstitialAd.loadAd(AdTools.newAdRequest());
                mInterstitialAd.setAdListener(mAdListener);
            }

            result = true;
        }
        return result;
    }

    /**
     * Shows an interstitial only if ads are on, one has loaded, and AdTools allows it now; returns
     * whether it was shown.
     */
    private boolean showInterstitial() {
        boolean result = false;
        if (!Settings.hasAdFree() && mInterstitialAd != null && mInterstitialAd.isLoaded()
                && AdTools.canShowInterstitial()) {

            mInterstitialAd.show();

            result = true;
        }
        return result;
    }

    private AdListener mAdListener = new AdListener() {
        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);

            mMenuLayout.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        if (mInterstitialAd != null) {
                            mInterstitialAd.loadAd(AdTools.newAdRequest());
                        }
                    }
                }, 60000
            );
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();

            if (mInterstitialAd != null) {
                mInterstitialAd.loadAd(AdTools.newAdRequest());
            }
        }
    };
}
