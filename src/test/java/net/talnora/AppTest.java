/*
 * Gives the Robolectric tests a base that starts the real MainActivity and drives it with helpers:
 * clicks on views and dialog buttons, a fed permission answer, and picker answers routed through
 * the test MediaProvider. setUpStorage runs before every test, registers that provider for
 * MediaStore.AUTHORITY and clears MainActivity's static image paths. Every helper idles the main
 * looper after acting, so work the app posted has run before the test looks at the result.
 */
package net.talnora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Runs the app as a user does: MainActivity from the manifest, real clicks, real results. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected File root;
	protected File home;

	@Before
	public void setUpStorage() {
		root = Environment.getExternalStorageDirectory();
		// home is only named here, not created; tests check what the app writes into it.
		home = new File(root, "星河出品");
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		// These paths are static, so without this reset a path set in one test would still be
		// there in the next.
		MainActivity.bigImgPath = "";
		MainActivity.smallImgPathFromPhone = "";
	}

	protected MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Presses the permission notice's button and answers the request granted. */
	protected void grant(MainActivity activity) {
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
		// Request code 1 with both permissions granted goes straight to the callback; the system's
		// permission state is left as it was, unlike the grantPermissions call in
		// MainActivityTest.
		activity.onRequestPermissionsResult(1, permissions,
				new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
	}

	/** Starts the app, grants the permission and picks a 100x80 picture, red left and blue right. */
	protected MainActivity startWithPicture() throws Exception {
		File picture = writePicture(new File(root, "DCIM/main.jpg"), 100, 80, Color.RED, Color.BLUE);
		MainActivity activity = start();
		grant(activity);
		// Clicking ll must start the picker with request code 111, which pick then checks and
		// answers.
		click(activity, R.id.ll);
		pick(activity, 111, picture.getPath());
		return activity;
	}

	/** Answers the picker that the activity started last with the given file. */
	protected void pick(Activity activity, int requestCode, String path) {
		ShadowActivity shadow = shadowOf(activity);
		// Taking the next result request consumes it, so each pick answers exactly one picker the
		// activity started.
		ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
		assertEquals(requestCode, request.requestCode);
		assertEquals(Intent.ACTION_PICK, request.intent.getAction());
		// The returned URI is fixed; MediaProvider answers any query with pickedPath, so the
		// activity resolves the URI to the given file.
		MediaProvider.pickedPath = path;
		shadow.receiveResult(request.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		idle();
	}

	protected void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	protected void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper run until the activity starts another one (pickers aside), for at most a minute. */
	protected Intent runUntilStarted(Activity activity) throws InterruptedException {
		Intent started = null;
		// 1200 rounds of 50 ms make about a minute; the real sleep lets other threads work and
		// idle runs what they posted. Started intents with no component, such as pickers, are
		// taken and passed over.
		for (int i = 0; i < 1200 && (started == null || started.getComponent() == null); i++) {
			Thread.sleep(50);
			idle();
			started = shadowOf(activity).getNextStartedActivity();
		}
		// Nothing with a component started within the minute fails the test here.
		assertNotNull(started);
		return started;
	}

	/** Writes a picture whose left part is one colour and right part another. */
	protected static File writePicture(File file, int width, int height, int left, int right) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(left);
		Paint paint = new Paint();
		paint.setColor(right);
		// The right colour fills from width/2 to the edge, so a 100-wide picture is left colour in
		// columns 0 to 49 and right colour in 50 to 99.
		new Canvas(bitmap).drawRect(width / 2f, 0, width, height, paint);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A name ending in .png in any case is written as PNG, everything else as JPEG at
			// quality 100, so b.PNG holds PNG data.
			bitmap.compress(file.getName().toLowerCase().endsWith(".png")
					? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
		}
		return file;
	}

	protected static boolean reddish(int color) {
		// The margin of 60 allows for JPEG colour drift: pure red (255,0,0) passes, while a colour
		// with red and blue equal passes neither check.
		return Color.red(color) > Color.blue(color) + 60;
	}

	protected static boolean bluish(int color) {
		return Color.blue(color) > Color.red(color) + 60;
	}
}
