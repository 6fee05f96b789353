/*
 * Runs the app in Robolectric's native graphics mode with a StandInServer running. The launcher
 * activity is resolved from the manifest and set up, and the main looper is drained. The content
 * view tree is then printed one line per view, and the whole window is drawn at 480 by 800 into a
 * PNG file.
 */
package com.lenovo.lenovomain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (not a test; surefire's default includes leave it out):
 * mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * Starts the stand-in server, lets CrashApplication start, launches the launcher activity, prints
 * the views of its screen and writes target/login.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	/**
	 * Shared by the class-level hooks: started before the single test and stopped after it.
	 */
	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// The launcher activity is looked up in the manifest rather than named; a missing launcher
		// entry throws here.
		String name = app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name;
		// Makes the intent explicit, so the built activity receives the intent a launcher would
		// send.
		launcher.setClassName(app, name);
		System.out.println(app.getClass().getName() + " started; launching " + name);
		Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher).setup().get();
		// Drains work posted during setup, so the printout and the image show the settled screen.
		shadowOf(Looper.getMainLooper()).idle();

		View decor = activity.getWindow().getDecorView();
		print(activity.findViewById(android.R.id.content), "");
		// The decor view is measured and laid out by hand at exact sizes equal to the bitmap's,
		// because drawing needs a laid-out view.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The relative path resolves against the working directory, so the target directory must
		// already exist.
		FileOutputStream out = new FileOutputStream("target/login.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen written to target/login.png");
	}

	private static void print(View view, String indent) {
		// Views with a non-positive id, such as View.NO_ID, print as "-"; the others print their
		// resource entry name.
		String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "-";
		// TextViews add their text in quotes and, when a hint is set, the hint too; other views
		// add nothing.
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\""
				+ (((TextView) view).getHint() != null ? " hint \"" + ((TextView) view).getHint() + "\"" : "") : "";
		System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
		// Recurses into each child with two more spaces of indent, which gives a depth-first
		// outline of the tree.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
