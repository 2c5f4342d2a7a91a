/*
 * Wraps Google Analytics for the game. The constructor gets the GoogleAnalytics singleton, creates
 * the APP tracker through the caching get method, and fits the crash reporter with a custom
 * parser. The track methods turn enum values into text through their toString and send event,
 * screen-view or product hits through that one tracker. StackTraceExceptionParser builds crash
 * descriptions. It either appends the full stack trace to the wrapped parser's text or writes a
 * short line naming the root cause and the nearest app frame.
 */
package com.lanriria.game.cleanit.tools;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.analytics.ExceptionParser;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.lanriria.android.tools.Report;
import com.lanriria.game.cleanit.R;

import java.util.HashMap;
import java.util.Map;

public final class AnalyticsTools {

	private static final boolean DEBUG = false;
	
	// The enum Target identifies available trackers.
	// Use APP to track 'screenviews' and events.

	public enum Target {
	    APP
    }
	private static final Target DEFAULT_TARGET = Target.APP;

	/**
	 * Tracker for the APP target, fetched in the constructor and used by every track method below.
	 */
	private Tracker mDefaultTracker;
	private GoogleAnalytics mAnalytics;
	/**
	 * Caches one tracker per Target; reads and writes happen inside the synchronized get.
	 */
	private final Map<Target,Tracker> mTrackers = new HashMap<Target,Tracker>();
	  
	public AnalyticsTools(Context context) {
	    // The application context keeps the analytics singleton from holding the caller's context,
	    // which may be an activity.
	    mAnalytics = GoogleAnalytics.getInstance(context.getApplicationContext());
	    // Created here so the track methods can send without calling get first.
	    mDefaultTracker = get(DEFAULT_TARGET);
	    
	    // Getting Instance of Default Exception Handler
        Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // If you don't create a default exception handler, you cannot set his parser
        if (defaultHandler instanceof ExceptionReporter && !(defaultHandler instanceof StackTraceExceptionParser)) {
            // Reached only when the default handler is an ExceptionReporter; the reporter's
            // current parser is handed to the new one so its description stays at the head of each
            // crash report.
            ExceptionReporter reporter = (ExceptionReporter)defaultHandler;
        	reporter.setExceptionParser(new StackTraceExceptionParser(context.getPackageName(), reporter.getExceptionParser()));
        }
	}

	/**
	 * Convenience method for getting a Tracker by Target enum.
	 * 
	 * @param target enum value of the Tracker to return.
	 * @return the Tracker for the given Target.

	 * mAnalytics.newTracker allows for tracker configuration overrides.
	 * Note: this uses newTracker instead of getDefaultTracker,
	 * which is typical when instantiating more than one tracker.
	 */
	
	synchronized public Tracker get(Target target) {
	    // Each target's tracker is created once from the R.xml.app_tracker configuration, and the
	    // cached one is returned afterwards.
	    if (!mTrackers.containsKey(target)) {
	      switch (target) {
	        case APP:
	        	Tracker tracker = mAnalytics.newTracker(R.xml.app_tracker);
	        	// Turns on collection of the advertising identifier for hits from this tracker.
	        	tracker.enableAdvertisingIdCollection(true);
	          mTrackers.put(target,tracker);
	          break;
	        // Reached only by a Target with no case above; with APP as the sole value it cannot
	        // happen.
	        default:
	          throw new IllegalArgumentException("Unhandled analytics target " + target);
	      }
	    }
	    return mTrackers.get(target);
	  }

	public void reportActivityStart(Activity activity) {
        mAnalytics.reportActivityStart(activity);
	}
	public void reportActivityStop(Activity activity) {
        mAnalytics.reportActivityStop(activity);
	}


	/*************************************************************************
	 * Track
	 *************************************************************************/
	
	public void trackGame(Action action) {
		// A value of 0 makes trackEvent leave the event value unset.
		trackEvent(Category.GAME, action.toString(), null, 0);
	}
	
	public void trackSettingVibrate(boolean value) {
		trackSetting(Action.VIBRATE, (value ? Label.ON : Label.OFF));
	}
	
	public void trackSetting(Action action, Label label) {
		trackEvent(Category.SETTING, action.toString(), label.toString(), 0);
	}
	
	public void trackShare(Category category) {
		// The caller picks the category while the action is always Share.
		trackEvent(category, Action.SHARE.toString(), null, 0);
	}
	
	public void trackScreenName(ScreenName screenName) {
		// The name stays set on the shared tracker, so later hits sent through it carry the same
		// screen until another one is tracked.
		mDefaultTracker.setScreenName(screenName.toString());
		mDefaultTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	public void trackError(Error error) {
		// A null message leaves the event without a label.
		trackError(error, null);
	}
	public void trackError(Error error, String message) {
		trackEvent(Category.ERROR, error.toString(), message, 0);
	}	
	
	public void trackReview(Action action, long puzzles) {
		// The puzzle count becomes the event value; a count of 0 sends no value.
		trackEvent(Category.REVIEW, action.toString(), null, puzzles);
	}	

	public void trackProductClick(String productId) {
		trackProductAction(productId, "click");
	}
	public void trackProductPurchase(String productId) {
		trackProductAction(productId, "purchase");
	}
	private void trackProductAction(String productId, String action) {
	    // The product and its action, click or purchase, ride on a screen-view hit rather than an
	    // event.
	    HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
        .addProduct(new Product()
            .setId(productId))
		.setProductAction(new ProductAction(action));
	    mDefaultTracker.send(builder.build());			
	}
	
	public void trackEvent(Category category, String action, String label, long value) {
		    HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
            .setCategory(category.toString())
            .setAction(action);
		    // A null label and a zero value are left out, so an explicit value of 0 can never be
		    // sent.
		    if (label != null)
		    	builder.setLabel(label);
		    if (value != 0)
		    	builder.setValue(value);
		    mDefaultTracker.send(builder.build());
	}	
	
	/*************************************************************************
	 * Enum
	 *************************************************************************/
	
	public static enum Action {
		APP("App"), 
		WIDGET("Widget"), 
		START("Start"), 
		PAUSE("Pause"), 
		CLEANED("Cleaned"),	
		SHARE("Share"), 
		VIBRATE("Vibrate"),
		REVIEW_RATED("Review"), 
		REVIEW_NOT_RATED("No_Review"), 
		REVIEW_FEEDBACK("Feedback"), 
		REVIEW_NO_FEEDBACK("No_Feedback")
		;

		/**
		 * Text sent as the event action, returned by toString; e.g. REVIEW_RATED sends Review.
		 */
		String mAction;

		Action(String action) {
			this.mAction = action;
		}

		@Override
		public String toString() {
			return this.mAction;
		}
	}

	public static enum Category {
		GAME("Game"), 
		TIMES("Times"),
		SETTING("Setting"),	
		ERROR("Error"),	
		REVIEW("Review")
		;	
		/**
		 * Category text sent with each event, e.g. SETTING sends Setting.
		 */
		String mName;

		Category(String name) {
			this.mName = name;
		}

		@Override
		public String toString() {
			return this.mName;
		}
	}

	public static enum ScreenName {
		MENU("Menu"), 
		GAME("Game"), 
		ABOUT("About"), 
		TIMES("Times"),
		CLEANED("Cleaned")
		;	
		/**
		 * Text set as the tracker's screen name by trackScreenName.
		 */
		String mName;

		ScreenName(String name) {
			this.mName = name;
		}
		
		@Override
		public String toString() {
			return this.mName;
		}
	}
	
	public static enum Error {
		IAB_UNAVAILABLE("IAB_unavailable"), 
		IAB_DESCRIPTION("IAB_description"),
		IAB_ASYNC("IAB_async")
		;	
		/**
		 * Text sent as the action of an event in the Error category.
		 */
		String mText;

		Error(String text) {
			this.mText = text;
		}
		
		@Override
		public String toString() {
			return this.mText;
		}
	}
	
	public static enum Label {
		ON("ON"), 
		OFF("OFF")
		;	
		/**
		 * Text sent as the event label by trackSettingVibrate.
		 */
		String mLabel;

		Label(String label) {
			this.mLabel = label;
		}
		
		@Override
		public String toString() {
			return this.mLabel;
		}
	}
	
	/*************************************************************************
	 * Parser
	 *************************************************************************/

	public static class StackTraceExceptionParser implements ExceptionParser {

	    /**
	     * Package prefix that marks a stack frame as belonging to the app.
	     */
	    private String mPackageName;
	    /**
	     * Parser that was on the reporter before; when null, the short description below is built
	     * instead.
	     */
	    private ExceptionParser mStandardParser;

	    public StackTraceExceptionParser(String packageName, ExceptionParser standardParser) {
	        this.mPackageName = packageName;
	        this.mStandardParser = standardParser;
	    }

	    @Override
	    public String getDescription(String threadName, Throwable t) {
	        String result;
	    	
	        // With a wrapped parser, its text is followed by a newline and the stack trace text
	        // from Report.getStackTrace.
	        if (mStandardParser != null)    {
	            String description = mStandardParser.getDescription(threadName, t);
	            result = description + "\n" + Report.getStackTrace(t);
	        } else {
	            result = getDescription(t, threadName);
	        }
	        return result;
	    }
	    private String getDescription(Throwable t, String threadName) {
	        // Reports the innermost throwable of the cause chain, not the outer wrapper.
	        final Throwable cause = getCause(t);
	        final StackTraceElement nearestElement = getBestStackTraceElement(cause);

	        final StringBuilder builder = new StringBuilder();
	        builder.append(cause.getClass().getSimpleName());

	        if (nearestElement != null) {
	        	// For "com.lanriria.game.cleanit.MainActivity" this keeps only "MainActivity". A
	        	// name without dots yields itself.
	        	String[] split = nearestElement.getClassName().split("\\.");
	        	String className = "unknown";
	        	if (split != null) {
		        	int length = split.length;
	        		if (length > 0)
	        			className = split[length - 1];
	        	}
	            builder.append(String.format(" (@%s:%s:%s)",
	            							 className,
	                    					 nearestElement.getMethodName(),
	                    					 nearestElement.getLineNumber()));
	        }

	        // A null thread name adds nothing.
	        if (threadName != null) builder.append(String.format(" {%s}", threadName));
	        return builder.toString();
	    }

	    /**
	     * Follows getCause until it returns null and returns that last throwable; one with no
	     * cause is returned itself.
	     */
	    private Throwable getCause(Throwable t) {
	        while (t.getCause() != null) t = t.getCause();
	        return t;
	    }

	    // First stack frame from this app's package, otherwise the top frame
	    protected StackTraceElement getBestStackTraceElement(Throwable t) {
	        final StackTraceElement[] elements = t.getStackTrace();

	        // No frames gives null, and the short description then holds only the exception class
	        // name.
	        if (elements == null || elements.length == 0)
	            return null;

	        for (StackTraceElement element : elements) {
	            final String className = element.getClassName();
	            // Matching is by class name prefix, so classes in subpackages of the app's package
	            // count too.
	            if (className.startsWith(mPackageName)) {
	                return element;
	            }
	        }

	        return elements[0];
	    }
	}
}
