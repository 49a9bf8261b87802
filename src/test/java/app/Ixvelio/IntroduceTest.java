/*
 * Robolectric test that the launcher entry is the Introduce splash and that the splash hands over
 * to GridMenu after two seconds. It does not extend ShopTest and uses the Robolectric runner
 * directly, because it makes no shop requests.
 */
package app.Ixvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntroduceTest {

	@Test
	public void launcherSplashStartsGridMenuAfterTwoSecondsAndFinishes() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("app.Ixvelio");
		// Resolving a launcher intent limited to this package finds the activity the manifest
		// marks as the launcher.
		String launched = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0).activityInfo.name;
		assertEquals(Introduce.class.getName(), launched);

		Introduce intro = Robolectric.buildActivity(Introduce.class, launcher).setup().get();
		// At 1.9 seconds nothing has started yet. The next 0.1 second reaches 2 seconds, when the
		// delayed start fires and the splash finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(shadowOf(intro).peekNextStartedActivity());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(GridMenu.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
		assertTrue(intro.isFinishing());
	}
}
