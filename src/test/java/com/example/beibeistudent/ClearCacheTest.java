/*
 * Puts a 3000-byte file in the app's cache directory, checks that the settings screen shows its
 * size, clears it and checks the messages for a full cache and an empty one.
 */
package com.example.beibeistudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class ClearCacheTest {
	@Test
	public void theCacheShowsItsSizeAndClearsToNothing() throws Exception {
		File cache = RuntimeEnvironment.getApplication().getCacheDir();
		FileOutputStream out = new FileOutputStream(new File(cache, "picture.jpg"));
		out.write(new byte[3000]);
		out.close();

		UserSetActivity set = Robolectric.buildActivity(UserSetActivity.class).setup().get();
		final TextView size = (TextView) set.findViewById(R.id.user_set_cacheText);
		TestBackend.waitFor(() -> size.getText().length() > 0);
		// 3000 bytes is 3000 / 1024 ≈ 2.93 KB, which is why the pattern allows any digit after
		// 2.9.
		assertTrue(size.getText().toString().matches("2\\.9\\dKB"));
		set.findViewById(R.id.user_set_removehold).performClick();
		// Clearing runs asynchronously and ends with the label showing "0K".
		TestBackend.waitFor(() -> "0K".equals(size.getText().toString()));
		assertEquals("缓存清理完毕", ShadowToast.getTextOfLatestToast());
		assertEquals(0, cache.list().length);

		// A second tap finds nothing to clear and says so.
		set.findViewById(R.id.user_set_removehold).performClick();
		assertEquals("当前没有可清理的缓存", ShadowToast.getTextOfLatestToast());
	}
}
