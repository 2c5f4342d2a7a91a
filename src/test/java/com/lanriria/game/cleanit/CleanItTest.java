package com.lanriria.game.cleanit;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CleanItTest {

	@Test
	public void startsOnTheMenu() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		CleanIt activity = Robolectric.buildActivity(CleanIt.class, launcher).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.menu).getVisibility());
	}
}
