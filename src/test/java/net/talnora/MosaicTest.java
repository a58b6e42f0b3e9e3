/*
 * Drives the mosaic flow end to end: main picture, a built-in gallery or a phone album, the start
 * dialog's OK, then waiting until DoneActivity starts and checking the saved JPEG under home. A
 * phone album comes through a second picker with request code 222 and is cached under home/.cache
 * followed by the album's absolute path. That cache is built once behind an uncancellable dialog
 * and reused later. Also covered are cancelling the start dialog and the qiantu preference
 * DialogNotAgain that skips the album notice. The last two tests cover refusing a picture in a
 * missing folder and DoneActivity's display, media scan and back button.
 */
package net.talnora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MosaicTest extends AppTest {

	private static AlertDialog startDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Checking the message tells the start dialog apart from the notices and build dialogs
		// shown before it.
		assertEquals("准备就绪，是否开始？", shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	/** Presses OK in the start dialog and waits for the done screen. */
	private void makeMosaic(MainActivity activity) throws Exception {
		// A dialog must be up at once after OK; runUntilStarted then sleeps and idles until an
		// activity with a component starts.
		click(startDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		Intent done = runUntilStarted(activity);
		assertEquals(DoneActivity.class.getName(), done.getComponent().getClassName());
		// Once the mosaic is done, bigImgPath names the saved result instead of the picked
		// picture.
		File saved = new File(MainActivity.bigImgPath);
		assertEquals(home, saved.getParentFile());
		// The saved name is one to eight digits plus .jpg, directly inside home.
		assertTrue(saved.getName().matches("\\d{1,8}\\.jpg"));
		Bitmap result = BitmapFactory.decodeFile(saved.getPath());
		// The 100x80 main picture becomes 2500x2000, 25 times each side; x 300 falls in the red
		// half, x 2200 in the blue half, y 1000 at mid-height.
		assertEquals(2500, result.getWidth());
		assertEquals(2000, result.getHeight());
		assertTrue(reddish(result.getPixel(300, 1000)));
		assertTrue(bluish(result.getPixel(2200, 1000)));
	}

	/** Picks a picture of an album whose cache isn't built yet, and waits for the start dialog. */
	private void buildAlbum(MainActivity activity, File picture) throws Exception {
		// shown counts dialogs before the pick, so index shown is the build dialog the pick opens.
		int shown = ShadowDialog.getShownDialogs().size();
		pick(activity, 222, picture.getPath());
		assertFalse(shadowOf(ShadowDialog.getShownDialogs().get(shown)).isCancelable());
		// The loop waits until one more dialog, the start dialog, has appeared, for at most 600
		// rounds of 50 ms, about 30 s.
		for (int i = 0; i < 600 && ShadowDialog.getShownDialogs().size() == shown + 1; i++) {
			Thread.sleep(50);
			idle();
		}
		startDialog();
	}

	@Test
	public void builtInGalleryMakesTheMosaicAndOpensTheDoneScreen() throws Exception {
		MainActivity activity = startWithPicture();
		click(activity, R.id.zhang);
		click(activity, R.id.cardview2);
		AlertDialog start = startDialog();
		// After cancelling, 200 ms of waiting must bring no new dialog and no .cache/1.jpg, so
		// nothing was started.
		click(start, DialogInterface.BUTTON_NEGATIVE);
		Thread.sleep(200);
		idle();
		assertEquals(start, ShadowDialog.getLatestDialog());
		assertFalse(new File(home, ".cache/1.jpg").exists());

		// cardview2 is pressed again to bring the start dialog back, this time to confirm it.
		click(activity, R.id.cardview2);
		makeMosaic(activity);
		// The strips under the overlay are made of the chosen gallery's tiles.
		int cell = BitmapFactory.decodeFile(home + "/.cache/1.jpg").getPixel(100, 60);
		boolean fromGallery = false;
		for (int tile : new PicTool().获得小图颜色信息(home + "/.pic/zhang/").keySet()) {
			// A summed channel distance under 12 counts as a match: tile (200,10,10) against cell
			// (205,12,8) gives 5+2+2=9 and matches.
			fromGallery |= Math.abs(Color.red(tile) - Color.red(cell)) + Math.abs(Color.green(tile) - Color.green(cell))
					+ Math.abs(Color.blue(tile) - Color.blue(cell)) < 12;
		}
		assertTrue(fromGallery && reddish(cell));
	}

	@Test
	public void phoneAlbumIsCachedOnceAndMakesTheMosaic() throws Exception {
		File album = new File(root, "DCIM/Album");
		// Two reddish and two bluish pictures of unlike sizes; b.PNG tests an upper-case extension
		// and c.png is really PNG data.
		writePicture(new File(album, "a.jpg"), 300, 200, Color.RED, Color.RED);
		writePicture(new File(album, "b.PNG"), 200, 300, Color.BLUE, Color.BLUE);
		writePicture(new File(album, "c.png"), 50, 50, Color.rgb(200, 0, 30), Color.rgb(200, 0, 30));
		writePicture(new File(album, "d.jpg"), 80, 80, Color.rgb(20, 0, 220), Color.rgb(20, 0, 220));
		MainActivity activity = startWithPicture();
		click(activity, R.id.cardview2);
		// Pressing the notice's negative button must store DialogNotAgain as true under qiantu.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(activity.getSharedPreferences("qiantu", Context.MODE_PRIVATE).getBoolean("DialogNotAgain", false));
		// Picking b.PNG builds the cache for every picture in its folder, not just the one picked.
		buildAlbum(activity, new File(album, "b.PNG"));
		// album.getPath() is absolute, so the cache folder is home/.cache with the album's whole
		// path appended.
		File cache = new File(home, ".cache" + album.getPath());
		assertEquals(4, new PicTool().获得小图颜色信息(cache + "/").size());
		Bitmap tile = BitmapFactory.decodeFile(new File(cache, "a.jpg").getPath());
		// The 300x200 a.jpg must become a 40x40 tile.
		assertEquals(40, tile.getWidth());
		assertEquals(40, tile.getHeight());
		long built = new File(cache, "pixelcache.txt").lastModified();
		// Declining the start dialog here leaves the album cached for the second round.
		click(startDialog(), DialogInterface.BUTTON_NEGATIVE);

		// DialogNotAgain is set, so no notice comes this time and cardview2 goes straight to the
		// album picker.
		click(activity, R.id.cardview2);
		pick(activity, 222, new File(album, "a.jpg").getPath());
		// An unchanged modification time shows the second pick in the same album reused
		// pixelcache.txt rather than rebuilding it.
		assertEquals(built, new File(cache, "pixelcache.txt").lastModified());
		makeMosaic(activity);
	}

	@Test
	public void albumWithOnePictureMakesTheMosaic() throws Exception {
		// Every tile is white here, yet makeMosaic's red and blue checks must still hold.
		File picture = writePicture(new File(root, "DCIM/One/a.jpg"), 60, 60, Color.WHITE, Color.WHITE);
		MainActivity activity = startWithPicture();
		click(activity, R.id.cardview2);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		buildAlbum(activity, picture);
		makeMosaic(activity);
	}

	@Test
	public void pickInAMissingFolderIsRefused() throws Exception {
		MainActivity activity = startWithPicture();
		click(activity, R.id.cardview2);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// The positive button leaves DialogNotAgain false, so the notice must show again before
		// the next pick.
		assertFalse(activity.getSharedPreferences("qiantu", Context.MODE_PRIVATE).getBoolean("DialogNotAgain", false));
		pick(activity, 222, root + "/gone/x.jpg");
		// A path in a folder that does not exist is refused with a toast and opens no dialog.
		assertEquals("请选择有效的图片！", ShadowToast.getTextOfLatestToast());

		File album = new File(root, "DCIM/Album");
		writePicture(new File(album, "a.jpg"), 40, 40, Color.RED, Color.RED);
		writePicture(new File(album, "b.jpg"), 40, 40, Color.BLUE, Color.BLUE);
		File cache = new File(home, ".cache" + album.getPath());
		cache.mkdirs();
		// An existing, even empty, pixelcache.txt makes the album count as built, so the pick goes
		// straight to the start dialog with no build dialog.
		new File(cache, "pixelcache.txt").createNewFile();
		click(activity, R.id.cardview2);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		pick(activity, 222, new File(album, "a.jpg").getPath());
		startDialog();
	}

	@Test
	public void doneScreenShowsTheSavedPictureAndGoesBack() throws Exception {
		File saved = writePicture(new File(home, "1234.jpg"), 2500, 2000, Color.RED, Color.BLUE);
		MainActivity.bigImgPath = saved.getPath();
		DoneActivity done = Robolectric.buildActivity(DoneActivity.class).setup().get();

		assertEquals("图片已保存在 " + saved.getPath() + "\n可以在手机图库中找到",
				((TextView) done.findViewById(R.id.textView1)).getText().toString());
		Bitmap shown = ((BitmapDrawable) ((ImageView) done.findViewById(R.id.img)).getDrawable()).getBitmap();
		// The picture is shown at 1250 wide, half the file's 2500, so x 100 lies in the red half
		// and x 1200 in the blue half.
		assertEquals(1250, shown.getWidth());
		assertTrue(reddish(shown.getPixel(100, 500)) && bluish(shown.getPixel(1200, 500)));
		// The first broadcast must ask the media scanner to add the saved file.
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(saved), scan.getData());

		Toolbar toolbar = done.findViewById(R.id.toolbar);
		// Every ImageButton child of the toolbar is clicked, which reaches the navigation button;
		// that click must finish the activity.
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			if (toolbar.getChildAt(i) instanceof ImageButton) {
				toolbar.getChildAt(i).performClick();
			}
		}
		assertTrue(done.isFinishing());
	}
}
