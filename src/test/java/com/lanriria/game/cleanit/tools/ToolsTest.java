/*
 * Checks AnalyticsTools' crash descriptions and AdTools' limit on interstitials. Descriptions name
 * the deepest cause, its first frame inside the app package and the thread; the interstitial check
 * depends on a static timestamp compared with System.nanoTime.
 */
package com.lanriria.game.cleanit.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.analytics.ExceptionReporter;
import com.lanriria.android.tools.Report;
import com.lanriria.game.cleanit.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

	/**
	 * Package prefix the parser uses to pick the app's own frame.
	 */
	private static final String APP = "com.lanriria.game.cleanit";

	@Test
	public void crashesAreDescribedByTheirDeepestCauseAtTheAppsFrame() {
		new AnalyticsTools(RuntimeEnvironment.getApplication());
		ExceptionReporter reporter = (ExceptionReporter) Thread.getDefaultUncaughtExceptionHandler();
		// Constructing AnalyticsTools installs an ExceptionReporter as the default handler, using
		// this parser.
		assertTrue(reporter.getExceptionParser() instanceof AnalyticsTools.StackTraceExceptionParser);

		Exception cause = new IllegalStateException("deep");
		cause.setStackTrace(new StackTraceElement[] {
				new StackTraceElement("java.util.ArrayList", "get", "ArrayList.java", 4),
				new StackTraceElement(APP + ".Screen", "reset", "Screen.java", 12)});
		// The cause sits two wrappers deep; the description must name it, not the outer
		// RuntimeException.
		Exception crash = new RuntimeException(new Exception(cause));
		AnalyticsTools.StackTraceExceptionParser parser = new AnalyticsTools.StackTraceExceptionParser(APP, null);
		// Simple class name, the first frame in the app package as class, method and line, then
		// the thread in braces.
		assertEquals("IllegalStateException (@Screen:reset:12) {main}", parser.getDescription("main", crash));

		cause.setStackTrace(new StackTraceElement[] {new StackTraceElement("java.util.ArrayList", "get", "ArrayList.java", 4)});
		// With no app frame the first frame is used, and a null thread drops the braces.
		assertEquals("IllegalStateException (@ArrayList:get:4)", parser.getDescription(null, crash));
		cause.setStackTrace(new StackTraceElement[0]);
		// With no frames, no location is given.
		assertEquals("IllegalStateException {main}", parser.getDescription("main", crash));

		// With a second argument, its text plus a newline and the full stack trace replace the
		// short form.
		parser = new AnalyticsTools.StackTraceExceptionParser(APP, (thread, t) -> "short " + thread);
		assertEquals("short main\n" + Report.getStackTrace(crash), parser.getDescription("main", crash));
	}

	@Test
	public void anInterstitialShowsAtMostEveryFourMinutes() throws Exception {
		AppTest.setStatic(AdTools.class, "sLastInterstitial", 0L);
		// A zero timestamp refuses the interstitial on both calls.
		assertFalse(AdTools.canShowInterstitial());
		assertFalse(AdTools.canShowInterstitial());
		// A timestamp one second past the limit ago, in nanoseconds, allows one show; the next
		// call right after is refused.
		AppTest.setStatic(AdTools.class, "sLastInterstitial", System.nanoTime() - AdTools.LIMIT_INTERSTITIAL - 1000000000L);
		assertTrue(AdTools.canShowInterstitial());
		assertFalse(AdTools.canShowInterstitial());
	}
}
