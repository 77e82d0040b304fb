/*
 * Checks SplashActivity's timed hand-off on the main looper. Nothing starts before two seconds
 * pass, and then MainActivity is started and the splash finishes. A MainActivity built from that
 * intent must show the home screen.
 */
package com.telrovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.telrovo.activity.MainActivity;
import com.telrovo.activity.SplashActivity;
import com.telrovo.fragment.HomeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class SplashActivityTest extends HostSupport {

	@Test
	public void splashOpensMainActivityShowingHomeAfterTwoSeconds() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// idleFor advances the looper clock, and at 1900 ms the delayed start must still be
		// pending, while peek leaves any intent unconsumed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(shadowOf(splash).peekNextStartedActivity());

		// The extra 100 ms reach 2000 ms, when the start must fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertTrue(shown() instanceof HomeFragment);
		assertNotNull(main.findViewById(R.id.iv_take_photo));
	}
}
