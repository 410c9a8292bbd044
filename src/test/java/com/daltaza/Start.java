package com.daltaza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.daltaza.recruit.MainActivity;
import com.daltaza.recruit.WelcomeActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: `mvn -B test -Dtest=Start`. Starts the stub server, runs the launcher activity under
 * Robolectric through the proxy setting, follows the splash into the main screen and its current tab,
 * prints the texts each screen shows and writes screenshots under target/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start extends AppTestCase {

	@Test
	public void start() throws Exception {
		WelcomeActivity welcome = launch(WelcomeActivity.class);
		show("WelcomeActivity", welcome);
		waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		MainActivity main = next(welcome, MainActivity.class);
		show("MainActivity", main);
		TabHost tabs = main.getTabHost();
		// A real TabHost ignores setCurrentTab(i) until tab i is added, so MainActivity's calls before
		// each addTab leave a device on the first tab; the shadow keeps the last index instead.
		tabs.setCurrentTab(0);
		Intent tab = shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent();
		Activity current = launch(activityClass(tab), tab);
		settle(2000);
		show("tab " + tabs.getCurrentTabTag() + ": " + tab.getComponent().getShortClassName(), current);
	}

	@SuppressWarnings("unchecked")
	private static Class<Activity> activityClass(Intent intent) throws ClassNotFoundException {
		return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
	}

	private void show(String name, Activity activity) throws Exception {
		System.out.println("== " + name);
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start-" + activity.getClass().getSimpleName() + ".png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   screenshot: " + png.getPath());
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text.length() > 0) System.out.println("   " + text);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
		}
	}
}
