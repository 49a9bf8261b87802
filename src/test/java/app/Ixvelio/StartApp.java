package app.Ixvelio;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (see README): starts the shop stand-in, launches the app from its launcher
 * under Robolectric, lets the splash pass and prints what GridMenu shows. Not part of `mvn test`.
 */
public class StartApp extends ShopTest {

	@Test
	public void start() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("app.Ixvelio");
		Introduce intro = Robolectric.buildActivity(Introduce.class, launcher).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		Intent next = shadowOf(intro).getNextStartedActivity();
		GridMenu menu = Robolectric.buildActivity(GridMenu.class, next).setup().get();
		settle();

		GridView grid = menu.findViewById(R.id.MyGrid);
		System.out.println("GridMenu: " + grid.getAdapter().getCount() + " products, " + grid.getChildCount() + " cells on screen:");
		for (int i = 0; i < grid.getChildCount(); i++) {
			View cell = grid.getChildAt(i);
			System.out.println("  " + ((TextView) cell.findViewById(R.id.txt_name)).getText()
					+ "  " + ((TextView) cell.findViewById(R.id.txt_price)).getText());
		}
	}
}
