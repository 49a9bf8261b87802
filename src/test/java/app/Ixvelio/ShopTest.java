package app.Ixvelio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.View.BackProgressDialog;
import app.WebController.Session;
import shopstub.ShopServer;

/** Runs the shop server's stand-in for a test class and points the app's HTTP at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTest {
	static ShopServer shop;

	@BeforeClass
	public static void startShop() throws Exception {
		shop = new ShopServer(Paths.get("stubs/shopstub"), 0);
		useProxyPort(shop.port());
	}

	@AfterClass
	public static void stopShop() {
		shop.stop();
	}

	static void useProxyPort(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** a server that answers every call with an empty body */
	static HttpServer blankServer() throws IOException {
		HttpServer blank = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		blank.createContext("/", ex -> { ex.sendResponseHeaders(200, -1); ex.close(); });
		blank.start();
		return blank;
	}

	/** the host's part: a device makes the app's data folder, Robolectric does not */
	@Before
	public void makeDataFolder() {
		new File("/data/data/app.Ixvelio").mkdirs();
	}

	/** a login saved as the app saves it */
	static void saveLogin(String id, String pw) {
		Bundle login = new Bundle();
		login.putString("ID", id);
		login.putString("PW", pw);
		Session.saveSession(RuntimeEnvironment.getApplication(), "LOGIN", login);
	}

	/** idles the main looper until every server call's spinner is gone */
	static void settle() {
		waitUntil(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d instanceof BackProgressDialog && d.isShowing()) return false;
			return true;
		});
	}

	/** idles the main looper, which other threads post to, until done holds */
	static void waitUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}
}
