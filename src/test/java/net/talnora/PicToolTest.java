/*
 * Unit checks of PicTool's image steps and of static helpers in MainActivity, Fragment2 and
 * DoneActivity. Test pictures come from AppTest.writePicture on Robolectric's external storage.
 * The tile-matching test builds a small album cache with createPhoneAlbumCache and writes the
 * returned text to pixelcache.txt itself. It then runs setConfig and start on a two-colour picture
 * and samples each cell.
 */
package net.talnora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PicToolTest extends AppTest {
	private final PicTool picTool = new PicTool();

	@Test
	public void sampleSizeTakesTheSmallerRoundedRatio() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = 4000;
		options.outHeight = 3000;
		// 4000x3000 into 1080 and 1280: the ratios 4000/1080≈3.7 and 3000/1280≈2.3 round to 4 and
		// 2, and the smaller, 2, is expected; 1000x1200 rounds both to 1.
		assertEquals(2, Fragment2.getFitInSampleSize(1080, 1280, options));
		// DoneActivity's copy must give the same answer as Fragment2's for the same input.
		assertEquals(2, DoneActivity.getFitInSampleSize(1080, 1280, options));
		options.outWidth = 1000;
		options.outHeight = 1200;
		assertEquals(1, Fragment2.getFitInSampleSize(1080, 1280, options));
	}

	@Test
	public void squareCropKeepsTheTopLeftSquare() throws Exception {
		Bitmap wide = BitmapFactory.decodeFile(writePicture(new File(root, "w.png"), 400, 300, Color.RED, Color.BLUE).getPath());
		// A 400x300 picture keeps its top-left 300x300, so column 299 still lies in the blue part,
		// which starts at column 200.
		Bitmap square = picTool.等宽高切割(wide);
		assertEquals(300, square.getWidth());
		assertEquals(300, square.getHeight());
		assertEquals(Color.BLUE, square.getPixel(299, 0));
		// A tall 30x50 bitmap is cut to its top 30x30.
		Bitmap tall = picTool.等宽高切割(Bitmap.createBitmap(30, 50, Bitmap.Config.ARGB_8888));
		assertEquals(30, tall.getHeight());
		// 缩放图片 must scale the 300x300 square to 40 wide.
		assertEquals(40, picTool.缩放图片(square, 40).getWidth());
	}

	@Test
	public void mosaicAveragesEachCellAndTheEdgeStrips() throws Exception {
		Bitmap bitmap = BitmapFactory.decodeFile(writePicture(new File(root, "m.png"), 100, 50, Color.RED, Color.BLUE).getPath());
		// Cells of 40 over 100x50 give full cells at x 0 to 39 and 40 to 79 for y 0 to 39. The
		// middle cell's 63 and 191 are 255·10/40 and 255·30/40, truncated.
		Bitmap mosaic = picTool.getMosaicsBitmap(bitmap, 40);
		assertEquals(Color.RED, mosaic.getPixel(0, 0));
		// The middle cell is ten red columns and thirty blue ones.
		assertEquals(Color.rgb(63, 0, 191), mosaic.getPixel(79, 39));
		// The edge strips, twenty pixels wide and ten high, are all blue.
		assertEquals(Color.BLUE, mosaic.getPixel(99, 0));
		assertEquals(Color.BLUE, mosaic.getPixel(99, 49));
		// The bottom-left corner stays red, so the 10-high bottom strip is split at the same
		// 40-wide columns rather than averaged as one piece.
		assertEquals(Color.RED, mosaic.getPixel(0, 49));
	}

	@Test
	public void eachCellGetsOneOfTheTwoClosestTiles() throws Exception {
		File album = new File(root, "album");
		// Two near-equal reds, two near-equal blues and a green that matches neither, so each cell
		// can come out right whichever of its two closest tiles is used.
		int[] colours = {Color.RED, Color.rgb(200, 0, 0), Color.BLUE, Color.rgb(0, 0, 200), Color.GREEN};
		List<String> paths = new ArrayList<>();
		for (int i = 0; i < colours.length; i++) {
			paths.add(writePicture(new File(album, i + ".jpg"), 60, 60, colours[i], colours[i]).getPath());
		}
		String cache = root + "/cache/";
		// The test writes the returned text to pixelcache.txt itself, so the cache folder holds it
		// before setConfig reads it.
		byte[] pixelcache = picTool.createPhoneAlbumCache(paths, cache, true).toString().getBytes();
		try (FileOutputStream out = new FileOutputStream(cache + "pixelcache.txt")) {
			out.write(pixelcache);
		}
		picTool.setConfig(BitmapFactory.decodeFile(writePicture(new File(root, "big.png"), 160, 80, Color.RED, Color.BLUE).getPath()), cache, 40);
		Bitmap result = picTool.start();

		assertEquals(160, result.getWidth());
		// Samples are cell centres: x 20, 60, 100 and 140 with y 20 and 60; the first two columns
		// must be reddish and the last two bluish.
		for (int x = 20; x < 160; x += 40) {
			for (int y = 20; y < 80; y += 40) {
				assertTrue(x < 80 ? reddish(result.getPixel(x, y)) : bluish(result.getPixel(x, y)));
			}
		}
	}

	@Test
	public void albumListKeepsOnlyJpgAndPngInAnyCase() throws Exception {
		File album = new File(root, "list");
		new File(album, "sub").mkdirs();
		// Only a.jpg, b.PNG and c.Jpg may be listed; d.gif, e.jpeg, f.png.txt and the sub folder
		// must be left out.
		for (String name : new String[]{"a.jpg", "b.PNG", "c.Jpg", "d.gif", "e.jpeg", "f.png.txt"}) {
			new File(album, name).createNewFile();
		}
		List<String> images = picTool.getImagePathFromSD(album.getPath());
		assertEquals(3, images.size());
		assertTrue(images.contains(album + "/b.PNG") && images.contains(album + "/c.Jpg"));
		// A folder that does not exist must give an empty list.
		assertTrue(picTool.getImagePathFromSD(root + "/none").isEmpty());
	}

	@Test
	public void deletingFoldersEmptiesAndRemovesTheTree() throws Exception {
		File top = new File(root, "top");
		new File(top, "a/b").mkdirs();
		new File(top, "a/b/x.jpg").createNewFile();
		new File(top, "y.jpg").createNewFile();
		// delAllFile must empty top, nested a/b included, return true, and leave top itself in
		// place.
		assertTrue(MainActivity.delAllFile(top.getPath()));
		assertEquals(0, top.list().length);
		new File(top, "z.jpg").createNewFile();
		// With a trailing slash, or for a missing folder, the expected result is false.
		assertFalse(MainActivity.delAllFile(top.getPath() + "/"));
		assertFalse(MainActivity.delAllFile(root + "/missing"));
		new File(top, "c/d").mkdirs();
		// delFolder must remove top together with what is still inside it.
		MainActivity.delFolder(top.getPath());
		assertFalse(top.exists());
	}
}
