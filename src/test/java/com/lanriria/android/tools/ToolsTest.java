/*
 * Exercises the shared Android tools one at a time under Robolectric: email and share intents with
 * their chooser or no-app message, the crash report's text and its mailing, a file that keeps its
 * old contents until a write closes, moving preferences between tables, directions, array
 * insertion, and the bitmap and font caches. The tests that need a receiving app install one
 * through AppTest first, because with none the helpers return false and show a toast.
 */
package com.lanriria.android.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;

import com.lanriria.android.R;
import com.lanriria.game.cleanit.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void emailsGoThroughAChooserOrAMessageSaysThatNoAppTakesThem() throws Exception {
		Intent email = IntentTools.createEmail(new String[] {"a@example.org", "b@example.org"}, "Subject", "Text");
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		// Each address is followed by a semicolon, the last one included.
		assertEquals("mailto:a@example.org;b@example.org;", email.getDataString());
		assertEquals("Subject", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Text", email.getStringExtra(Intent.EXTRA_TEXT));
		Intent empty = IntentTools.createEmail(null, null, null);
		assertEquals("mailto:", empty.getDataString());
		// Null addresses, subject and text give a bare mailto: and no extras at all.
		assertNull(empty.getExtras());

		// Nothing handles these intents yet, so both helpers return false and each toasts its own
		// no-app string.
		assertFalse(IntentTools.showEmailChooser(app, email));
		assertEquals(app.getString(R.string.lib_email_no_app), ShadowToast.getTextOfLatestToast());
		assertFalse(Share.shareLink(app, "https://example.org", "Look"));
		assertEquals(app.getString(R.string.lib_share_no_app), ShadowToast.getTextOfLatestToast());

		AppTest.installMailApp();
		assertTrue(IntentTools.showEmailChooser(app, email));
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(app.getString(R.string.lib_email_send), chooser.getStringExtra(Intent.EXTRA_TITLE));
		// The chooser wraps the very intent it was given, so its data Uri is the same object.
		assertSame(email.getData(), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
	}

	@Test
	public void aReportTellsTheAppTheDeviceAndTheTraceAndIsMailed() throws Exception {
		Exception crash = new IllegalStateException("boom");
		Report report = new Report(app, crash);
		String text = report.toString();
		// The report opens with an APP section that holds the package and the version as name with
		// the code in brackets, followed by a DEVICE section.
		assertTrue(text, text.startsWith("APP:\n  pkg=\"com.lanriria.game.cleanit\"\n  v=\"1.0 (1)\"\n\nDEVICE:\n  model=\""));
		assertTrue(text, text.endsWith("\n\n----------\n\n" + Report.getStackTrace(crash)));
		assertTrue(Report.getStackTrace(crash).startsWith("java.lang.IllegalStateException: boom\n\tat "));
		// Without a throwable there is neither a separator nor a trace, and getStackTrace of null
		// is null; a null context is refused with IllegalArgumentException.
		assertFalse(new Report(app, null).toString().contains("----------"));
		assertNull(Report.getStackTrace(null));
		assertThrows(IllegalArgumentException.class, () -> new Report(null, crash));

		AppTest.installMailApp();
		report.send(new String[] {"crash@example.org"}, "Crash", "What I did");
		Intent chooser = shadowOf(app).getNextStartedActivity();
		// sent from the application, not an Activity: the chooser needs a task of its own
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto:crash@example.org;", email.getDataString());
		// The mailed text is the caller's note, then the separator, then the whole report.
		assertEquals("What I did\n\n----------\n\n" + text, email.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aBackedUpFileIsReplacedOnlyOnCloseAndALeftBackupIsRecovered() throws Exception {
		File file = new File(app.getFilesDir(), "data");
		File backup = new File(file.getPath() + ".bak");
		Files.write(file.toPath(), "old".getBytes(StandardCharsets.UTF_8));
		BackedUpFile backedUp = new BackedUpFile(file);
		OutputStream out = backedUp.getOutputStream();
		out.write("new".getBytes(StandardCharsets.UTF_8));
		// Until the stream is closed the written bytes are kept apart, so the file still reads
		// old.
		assertEquals("old", read(file));
		out.close();
		// A second close does no harm and leaves the new contents in place.
		out.close();
		assertEquals("new", read(file));
		assertFalse(backup.exists());

		// a write that never closed leaves the file as it was
		Files.write(backup.toPath(), "part".getBytes(StandardCharsets.UTF_8));
		try (FileInputStream in = backedUp.getInputStream()) {
			// When both the file and a .bak are present, reading keeps the file's contents and
			// deletes the backup.
			assertEquals("new", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		assertFalse(backup.exists());

		// a write that finished but was never put in place
		file.delete();
		Files.write(backup.toPath(), "left".getBytes(StandardCharsets.UTF_8));
		try (FileInputStream in = backedUp.getInputStream()) {
			// When only the backup is left, its contents are what gets read, and afterwards no
			// backup exists under that name.
			assertEquals("left", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		assertFalse(backup.exists());
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void movingPreferencesCopiesTheirValuesAndEmptiesTheOldTable() {
		SharedPreferences old = app.getSharedPreferences("old", Context.MODE_PRIVATE);
		old.edit().putBoolean("b", true).putFloat("f", 1.5f).putInt("i", 7).putLong("l", 8L).putString("s", "text")
				.putStringSet("set", new HashSet<>(Collections.singleton("x"))).commit();
		SharedPreferencesTools.move(app, "old", "new");
		Map<String, ?> moved = app.getSharedPreferences("new", Context.MODE_PRIVATE).getAll();
		// Six values were stored but five arrive; the five plain types are checked below, so the
		// string set is the one that is not carried over.
		assertEquals(5, moved.size());
		assertEquals(true, moved.get("b"));
		assertEquals(1.5f, moved.get("f"));
		assertEquals(7, moved.get("i"));
		assertEquals(8L, moved.get("l"));
		assertEquals("text", moved.get("s"));
		// The old table ends up with no entries.
		assertTrue(old.getAll().isEmpty());
	}

	@Test
	public void directionsHaveOppositesAndMoves() {
		for (Direction direction : Direction.values()) {
			assertTrue(direction.isOposite(direction.opposite()));
			assertFalse(direction.isOposite(direction));
			// Moving by 3 in a direction and in its opposite gives negated steps on both axes.
			assertEquals(-direction.moveX(3), direction.opposite().moveX(3));
			assertEquals(-direction.moveY(3), direction.opposite().moveY(3));
			assertNotNull(Direction.getRandom());
		}
		assertEquals(-3, Direction.LEFT.moveX(3));
		assertEquals(0, Direction.LEFT.moveY(3));
		// BOTTOM increases y, as in screen coordinates where y grows downward.
		assertEquals(3, Direction.BOTTOM.moveY(3));
		assertEquals(0, Direction.BOTTOM.moveX(3));
	}

	@Test
	public void insertingIntoAnArrayShiftsTheRestAndDropsTheLast() {
		// Insert shifts everything from the index one place to the right and drops the last
		// element, so the length stays the same: {1,2,3} with 9 at index 1 gives {1,9,2}.
		assertArrayEquals(new int[] {1, 9, 2}, ArraysTools.insert(new int[] {1, 2, 3}, 1, 9));
		assertArrayEquals(new String[] {"a", "b", "z"}, ArraysTools.insert(new String[] {"a", "b", "c"}, 2, "z"));
		// An index equal to the length, or below zero, throws ArrayIndexOutOfBoundsException; a
		// null array throws IllegalArgumentException.
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> ArraysTools.insert(new int[] {1}, 1, 9));
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> ArraysTools.insert(new String[] {"a"}, -1, "z"));
		assertThrows(IllegalArgumentException.class, () -> ArraysTools.insert((int[]) null, 0, 9));
	}

	@Test
	public void cachesHandBackWhatTheyHoldAndBitmapsAreRecycledOnRemoval() {
		BitmapSoftCache<String> bitmaps = new BitmapSoftCache<String>();
		Bitmap first = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		Bitmap second = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		bitmaps.put("key", first);
		bitmaps.put(null, second);
		assertSame(first, bitmaps.get("key"));
		bitmaps.put("key", second);
		// Replacing the bitmap under a key recycles the one it held; the bitmap put under a null
		// key is kept apart and does not touch "key".
		assertTrue(first.isRecycled());
		assertSame(second, bitmaps.get("key"));
		bitmaps.delete("key");
		// Deleting recycles the bitmap and leaves the key empty.
		assertTrue(second.isRecycled());
		assertNull(bitmaps.get("key"));

		Typeface font = FontCache.get(app, "fonts/mono.ttf");
		assertNotNull(font);
		// The font cache gives back the same Typeface for the same asset path, and null for an
		// asset that does not exist.
		assertSame(font, FontCache.get(app, "fonts/mono.ttf"));
		assertNull(FontCache.get(app, "fonts/none.ttf"));
	}
}
