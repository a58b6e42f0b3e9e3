/*
 * Checks MainActivity's screens through the AppTest helpers. Covered are: what a first start shows
 * and deletes, what granting the permission unpacks under home, how picking the main picture
 * reveals the rows and the restart item, and how gallery choices resize icons and swap tab texts
 * for icons. The restart and about menu items come last. Each test builds a fresh activity, and
 * only the permission tests call grant or pre-grant.
 */
package net.talnora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class MainActivityTest extends AppTest {

	@Test
	public void startShowsMainScreenAsksForPermissionAndRemovesOldFolders() {
		// Undotted pic and cache folders are laid out beforehand so the test can see the start
		// remove them; the unpacked galleries later live in the dotted .pic and .cache.
		new File(home, "pic/old").mkdirs();
		new File(home, "cache").mkdirs();
		MainActivity activity = start();

		assertNotNull(activity.getSupportActionBar());
		assertTrue(activity.findViewById(R.id.toolbar) instanceof Toolbar);
		assertNotNull(activity.findViewById(R.id.ll));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.hor).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.linearlayout2).getVisibility());
		// The notice is up because start() answers no permission request.
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(notice.isShowing());
		assertEquals("如果缺少权限，软件将无法正常运行，请允许权限。", shadowOf(notice).getMessage().toString());
		// Each ad stub logs once per call, so one entry per tag shows AdManager.init and
		// SpotManager.showSpot each ran exactly once.
		assertEquals(1, ShadowLog.getLogsForTag("AdManager").size());
		assertEquals(1, ShadowLog.getLogsForTag("SpotManager").size());
		// Only the two listed folders may go; home itself must still exist.
		assertFalse(new File(home, "pic").exists());
		assertFalse(new File(home, "cache").exists());
		assertTrue(home.exists());
	}

	@Test
	public void grantingPermissionUnpacksTheBuiltInGalleries() {
		MainActivity activity = start();
		grant(activity);

		// A .nomedia file tells Android's media scanner to skip that folder, so unpacked tiles
		// stay out of the phone gallery.
		assertTrue(new File(home, ".cache/.nomedia").exists());
		assertTrue(new File(home, ".pic/.nomedia").exists());
		for (String gallery : new String[]{"lu", "wu", "zhang", "yang", "reba"}) {
			File folder = new File(home, ".pic/" + gallery);
			assertTrue(new File(folder, "pixelcache.txt").isFile());
			// Each gallery folder must have 16 entries including pixelcache.txt, and 获得小图颜色信息 must
			// read 15 entries back from it.
			assertEquals(16, folder.list().length);
			assertEquals(15, new PicTool().获得小图颜色信息(folder + "/").size());
		}
	}

	@Test
	public void startWithPermissionsAlreadyGrantedUnpacksTheGalleries() {
		// With both permissions already held by the application, start alone must unpack the
		// galleries with no notice pressed.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
		start();

		assertTrue(new File(home, ".cache/.nomedia").exists());
		assertTrue(new File(home, ".pic/lu/pixelcache.txt").isFile());
	}

	@Test
	public void pickingThePictureShowsItWithTheRows() throws Exception {
		MainActivity activity = startWithPicture();

		// The path comes from MediaProvider answering the activity's query for the picked URI.
		assertEquals(root + "/DCIM/main.jpg", MainActivity.bigImgPath);
		Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.img)).getDrawable()).getBitmap();
		assertEquals(100, shown.getWidth());
		// Width 100 and red at column 10 with blue at column 90 show the picture is shown at full
		// size and not mirrored.
		assertTrue(reddish(shown.getPixel(10, 40)) && bluish(shown.getPixel(90, 40)));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.hor).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.linearlayout1).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.linearlayout2).getVisibility());
		Toolbar toolbar = activity.findViewById(R.id.toolbar);
		// The restart item, hidden on the first screen, must appear once a picture is shown.
		assertTrue(toolbar.getMenu().findItem(R.id.restart).isVisible());
	}

	@Test
	public void choosingAGalleryGrowsItShrinksThePreviousAndShowsTabIcons() {
		MainActivity activity = start();
		// dip2px converts dp to pixels for the test display's density, so the expected sizes
		// follow whatever density Robolectric runs with.
		int big = MainActivity.dip2px(activity, 65);
		int small = MainActivity.dip2px(activity, 50);
		click(activity, R.id.lu);
		assertEquals(big, activity.findViewById(R.id.iv_lu).getLayoutParams().width);
		// A second choice must shrink the first gallery's icon back to 50 dp and grey its label,
		// while the new one grows to 65 dp with black text.
		click(activity, R.id.reba);

		assertEquals(small, activity.findViewById(R.id.iv_lu).getLayoutParams().height);
		assertEquals(Color.parseColor("#909090"), ((TextView) activity.findViewById(R.id.tv_lu)).getCurrentTextColor());
		assertEquals(big, activity.findViewById(R.id.iv_reba).getLayoutParams().height);
		assertEquals(Color.BLACK, ((TextView) activity.findViewById(R.id.tv_reba)).getCurrentTextColor());
		// Choosing a gallery hides the tab texts and shows the tab icons.
		assertEquals(View.GONE, activity.findViewById(R.id.tv1).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_iv_2).getVisibility());
	}

	@Test
	public void tabOneSwitchesIconsBackToTextOrShowsTheGalleryRow() {
		MainActivity activity = start();
		// With no gallery chosen yet, tab one only reveals the gallery row linearlayout1.
		click(activity, R.id.cardview1);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.linearlayout1).getVisibility());

		click(activity, R.id.yang);
		// Once a choice has put icons on the tabs, the same click restores both texts and hides
		// tab one's icon instead.
		click(activity, R.id.cardview1);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tv1).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tv2).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.tab_iv_1).getVisibility());
	}

	@Test
	public void restartGoesBackToTheFirstScreen() throws Exception {
		MainActivity activity = startWithPicture();
		shadowOf(activity).clickMenuItem(R.id.restart);
		// The menu click is delivered directly; idling lets the work it posts finish before the
		// checks.
		idle();

		assertNotNull(activity.findViewById(R.id.ll));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.hor).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.linearlayout2).getVisibility());
		Toolbar toolbar = activity.findViewById(R.id.toolbar);
		assertFalse(toolbar.getMenu().findItem(R.id.restart).isVisible());
		click(activity, R.id.ll);
		// Request code 111 shows the restored ll again starts the main-picture picker.
		assertEquals(111, shadowOf(activity).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void aboutShowsTheAboutDialog() {
		MainActivity activity = start();
		shadowOf(activity).clickMenuItem(R.id.about);
		idle();

		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(about.isShowing());
		// The about dialog is identified by its title, not its body.
		assertEquals("关于", shadowOf(about).getTitle().toString());
	}
}
