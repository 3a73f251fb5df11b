/*
 * Robolectric tests of XQGEActivity and its cached XQGEEditText: reuse across activities,
 * whole-text forwarding to XQGEEngine, the Back and Enter markers, the soft keyboard, and a field
 * that draws nothing. Each test starts from a new activity, an empty field and an empty received
 * list.
 */
package com.dallerel.xqgelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import com.testin.agent.crash.CrashHandler;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class XQGEActivityTest {
	private XQGEEditText field;

	@Before
	public void start() {
		Activity activity = Robolectric.buildActivity(XQGEActivity.class).setup().get();
		field = XQGEEditText.getInstance(activity);
		field.setText("");
		// Cleared after setText so that whatever the reset sends to the engine does not count.
		XQGEEngine.received.clear();
	}

	@Test
	public void secondActivityTakesTheCachedFieldAndBindsItOnce() {
		Activity second = Robolectric.buildActivity(XQGEActivity.class).setup().get();
		assertSame(field, XQGEEditText.getInstance(second));
		// The field's root is now the second activity's decor view, so onCreate moved it out of
		// the first window.
		assertSame(second.getWindow().getDecorView(), field.getRootView());
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
		field.setText("hi");
		// One entry, not two: the second onCreate dropped the first binding before binding again.
		assertEquals(Arrays.asList("hi"), XQGEEngine.received);
	}

	@Test
	public void typedTextReachesTheEngineWholeUntilRemoved() {
		field.setText("ab");
		// Each change sends the whole text, so the appended "c" arrives as "abc".
		field.append("c");
		field.removeListener();
		field.setText("gone");
		assertEquals(Arrays.asList("ab", "abc"), XQGEEngine.received);
	}

	@Test
	public void backAndEnterSendTheirMarkersAndKeepTheirDefaultHandling() {
		field.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		field.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// the default handling of Enter types a new line
		assertEquals(Arrays.asList("\n\r", "\n\n", "\n"), XQGEEngine.received);
	}

	@Test
	public void keyboardOpensAndCloses() {
		InputMethodManager manager = (InputMethodManager) field.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		field.openIMEKeyboard();
		assertTrue(field.isFocused());
		assertTrue(shadowOf(manager).isSoftInputVisible());
		field.closeIMEKeyboard();
		assertFalse(shadowOf(manager).isSoftInputVisible());
	}

	/**
	 * NATIVE mode makes Robolectric render real pixels; without it the blank-bitmap check would
	 * pass regardless.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void fieldDrawsNothing() {
		field.setText("text");
		field.layout(0, 0, 100, 50);
		Bitmap bitmap = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
		field.draw(new Canvas(bitmap));
		// Even with text set, every pixel matches a fresh, fully transparent bitmap.
		assertTrue(bitmap.sameAs(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888)));
	}
}
