package cn.com.solletia.bbs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.solletia.bbs.activity.MainActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/** Reaching the home screen and logging in, and asking the server stand-in, for the account and settings tests. */
public abstract class AccountTestBase extends AppTestBase {

	/** The app opened again after its first start (registration and guide): splash, then home. */
	protected MainActivity home() throws Exception {
		launch();
		nextIntent();
		launch();
		later(2000);
		return next();
	}

	/** Home, then the left menu's login form. */
	protected MainActivity login(String name, String password) throws Exception {
		MainActivity main = home();
		click(main, R.id.head_left_button1);
		type((EditText) main.findViewById(R.id.username), name);
		type((EditText) main.findViewById(R.id.password), password);
		click(main, R.id.loginButton);
		return main;
	}

	protected MainActivity login(String name) throws Exception {
		MainActivity main = login(name, "123456");
		waitFor(() -> name.equals(text(main, R.id.mine_uname)));
		return main;
	}

	protected static String text(Activity a, int id) {
		View v = a.findViewById(id);
		return v instanceof TextView ? ((TextView) v).getText().toString() : null;
	}

	/** The server's answer (JSON) to a GET of path. */
	protected JSONObject api(String path) throws Exception {
		return new JSONObject(fetch(server.baseUrl() + path));
	}

	static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Hands the finished activity's result to the one that started it with intent. */
	static void returnResult(Activity from, Activity to, Intent intent) {
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}
}
