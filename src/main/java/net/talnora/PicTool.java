/*
 * Builds a photo mosaic from a folder of small pictures. createPhoneAlbumCache reduces each
 * picture to one average colour and returns a JSON object of file name to colour string. 获得小图颜色信息
 * reads a JSON object of that shape from pixelcache.txt in the folder. After setConfig, start
 * samples the big bitmap once per size x size cell and scores every tile colour against it. It
 * keeps the two best tiles and draws one, cropped square and scaled to size, at the cell's corner.
 */
package net.talnora;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PicTool {

	/**
	 * Side of a cell in pixels, used both to sample the big bitmap and to scale each drawn tile.
	 */
	private int size = 0;
	private Bitmap bigBitmap;

	/**
	 * Holds the result of the last createPhoneAlbumCache call; each call replaces it with a new
	 * object.
	 */
	private JSONObject json;
	/**
	 * Folder prefix that 获得小图颜色信息 joins directly to pixelcache.txt and to each file name, so it
	 * needs a trailing separator.
	 */
	private String smallPicPath = "";


	/**
	 * Takes the text after the last dot and lower-cases it; only jpg and png pass, so a.JPG is
	 * accepted and a.jpeg is not. A name without a dot is compared whole.
	 */
	private boolean checkIsImageFile(String fName) {
		boolean isImageFile = false;
		//获取拓展名
		String fileEnd = fName.substring(fName.lastIndexOf(".") + 1,
				fName.length()).toLowerCase();
		if (fileEnd.equals("jpg") || fileEnd.equals("png")) {
			isImageFile = true;
		} else {
			isImageFile = false;
		}
		return isImageFile;
	}

	/**
	 * Returns 1 when the decoded bounds fit width x height, else the smaller rounded side ratio;
	 * e.g. 3240x2560 into 1080x1280 gives min(3, 2) = 2.
	 */
	public static int getFitInSampleSize(int width, int height, BitmapFactory.Options options) {
		//进行缩放
		int sampleSize = 1;
		int picWidth = options.outWidth;
		int picHeight = options.outHeight;
		if (picWidth > width || picHeight > height) {
			int widthRatio = Math.round((float) picWidth / (float) width);
			int heightRatio = Math.round((float) picHeight / (float) height);
			sampleSize = Math.min(widthRatio, heightRatio);
		}
		return sampleSize;
	}

	/**
	 * Creates the folder and file when absent, then writes bm as JPEG at quality 80;
	 * FileOutputStream truncates an existing file, so a same-named image is overwritten.
	 */
	public static void saveFile(Bitmap bm, String fileName, String path) throws IOException {
		File foder = new File(path);
		if (!foder.exists()) {
			foder.mkdirs();
		}
		File myCaptureFile = new File(path, fileName);
		if (!myCaptureFile.exists()) {
			myCaptureFile.createNewFile();
		}
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
		bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		bos.flush();
		bos.close();
	}

	public JSONObject createPhoneAlbumCache(List<String> imgPathList, String savePath, boolean isSavePic) throws IOException {
		//小图拼接生成的平均大小以便获取像素点
		final int scaleSize = 40;
		json = new JSONObject();
		for (int i = 0; i < imgPathList.size(); i++) {
			Bitmap origin = BitmapFactory.decodeFile(imgPathList.get(i));
			// Cropping square and then scaling to 40 puts every picture on the same 40x40 grid
			// before averaging.
			Bitmap 方图 = 等宽高切割(origin);
			Bitmap 缩放图片 = 缩放图片(方图, scaleSize);
			//取得图像信息
			String[] pathParts = imgPathList.get(i).split("/");
			// The key is only the last path segment, so two files with the same name share one
			// entry and the later one wins.
			String fileName = pathParts[pathParts.length - 1];
			if (isSavePic) {
				try {
					saveFile(缩放图片, fileName, savePath);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			Bitmap moasicsBitmap = getMosaicsBitmap(缩放图片, scaleSize);
			//获得图像色度的像素点
			int pixel = moasicsBitmap.getPixel(1, 1);
			try {
				json.put(fileName, pixel + "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return json;
	}

	/**
	 * Lists only the direct children of path that pass checkIsImageFile; if path is not a readable
	 * folder, listFiles returns null and the list comes back empty.
	 */
	public List<String> getImagePathFromSD(String path) {
		List<String> imagePathList = new ArrayList<>();
		//得到该路径文件夹下所有的文件
		File fileAll = new File(path);
		File[] files = fileAll.listFiles();
		if (files == null) {
			return imagePathList;
		}
		//将所有的文件存入ArrayList中,并过滤所有图片格式的文件
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (checkIsImageFile(file.getPath())) {
				imagePathList.add(file.getPath());
			}
		}
		//返回得到的图片列表
		return imagePathList;
	}

	/**
	 * Paints each pixel x pixel block of a new ARGB_8888 bitmap with the block's mean a, r, g and
	 * b, with narrower blocks on the right and bottom edges. It returns null for a null, empty or
	 * recycled bitmap. Example: a 40x40 bitmap with pixel 40 gives row = column = 1. Block (0,0)
	 * averages all 1600 pixels, and the edge passes find count 0 and break, so the result is one
	 * uniform colour.
	 */
	public Bitmap getMosaicsBitmap(Bitmap bitmap, int pixel) {
		if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0 || bitmap.isRecycled()) {
			return null;
		}
		//原图片的width和height
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		//原图片的色块
		int[] data = new int[pixel * pixel];
		Bitmap icon = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		//行和列
		int color = 0;
		//共w/pixel行，h/pixel列
		int row = w / pixel;
		int column = h / pixel;
		//按照pixel步长进行循环绘图
		for (int i = 0; i <= row; i++) {
			for (int j = 0; j <= column; j++) {
				//该次循环的color总和以及进行w、h边界处理之后的色块总数
				int r = 0, g = 0, b = 0, a = 0, count = data.length;
				//边界处理
				int flag = 0;
				// Right-edge block: only w - i*pixel columns remain, read with that width as
				// stride so data stays packed from index 0. A count of 0 means w divides evenly
				// and the last column of blocks is empty, so break leaves the j loop.
				if (i == row && j != column) {
					count = (w - i * pixel) * pixel;
					if (count == 0) {
						break;
					}
					bitmap.getPixels(data, 0, w - i * pixel, i * pixel, j * pixel, w - i * pixel, pixel);
					flag = 1;
				} else if (i != row && j == column) {
					count = (h - j * pixel) * pixel;
					if (count == 0) {
						break;
					}
					bitmap.getPixels(data, 0, pixel, i * pixel, j * pixel, pixel, h - j * pixel);
					flag = 2;
				} else if (i == row && j == column) {
					count = (w - i * pixel) * (h - j * pixel);
					if (count == 0) {
						break;
					}
					bitmap.getPixels(data, 0, w - i * pixel, i * pixel, j * pixel, w - i * pixel, h - j * pixel);
					flag = 3;
				} else {
					bitmap.getPixels(data, 0, pixel, i * pixel, j * pixel, pixel, pixel);
				}
				//取出每一个像素配色分量
				for (int k = 0; k < count; k++) {
					r = r + Color.red(data[k]);
					g = g + Color.green(data[k]);
					b = b + Color.blue(data[k]);
					a = a + Color.alpha(data[k]);
				}
				//求出平均值获得最终的Color
				color = Color.argb(a / (count), r / (count), g / (count), b / (count));
				//对原色块进行重绘
				for (int k = 0; k < count; k++) {
					data[k] = color;
				}
				//对各边界特别处理
				if (flag == 1) {
					icon.setPixels(data, 0, w - i * pixel, i * pixel, j * pixel, w - i * pixel, pixel);
				} else if (flag == 2) {
					icon.setPixels(data, 0, pixel, i * pixel, j * pixel, pixel, h - j * pixel);
				} else if (flag == 3) {
					icon.setPixels(data, 0, w - i * pixel, i * pixel, j * pixel, w - i * pixel, h - j * pixel);
				} else {
					icon.setPixels(data, 0, pixel, i * pixel, j * pixel, pixel, pixel);
				}
			}
		}
		return icon;
	}

	/**
	 * Must be called before start, which reads all three fields; picPath is the folder prefix
	 * holding pixelcache.txt and the tile files.
	 */
	public void setConfig(Bitmap bigPicBitmap, String picPath, int imgSize) {
		this.bigBitmap = bigPicBitmap;
		this.smallPicPath = picPath;
		this.size = imgSize;
	}

	/**
	 * Returns a new bitmap the size of bigBitmap, tiled with size x size pictures. Cells are keyed
	 * x-y by their top-left corner, and each one gets the paths of its two best tiles. Drawing
	 * picks one of the two by the parity of System.currentTimeMillis(), so repeated runs can
	 * differ.
	 */
	public Bitmap start() {
		//生成大图信息
		Map<String, Integer> targetPicPixel = 获得大图像素格信息(bigBitmap, size);

		//读取小图颜色信息
		Map<Integer, String> originPix = 获得小图颜色信息(smallPicPath);

		//信息对比连接
		Map<String, String> tempDeltaE = new HashMap<>();
		Log.i("start", "start");
		for (Map.Entry<String, Integer> entry : targetPicPixel.entrySet()) {
			// Keyed by score, so two tiles with equal scores keep only the later path, and the top
			// two picks can then name the same file.
			Map<Double, String> ksortMap = new HashMap<>();
			List<Double> insideArray = new ArrayList<>();
			for (Map.Entry<Integer, String> insideentry : originPix.entrySet()) {
				// color similarity, channel differences weighted by eye sensitivity
				double deltaE = (255 - (Math.abs(Color.red(entry.getValue()) - Color.red(insideentry.getKey())) * 0.279) - (Math.abs(Color.green(entry.getValue()) - Color.green(insideentry.getKey())) * 0.593) - (Math.abs(Color.blue(entry.getValue()) - Color.blue(insideentry.getKey())) * 0.110)) / 255;
				// Higher is closer: cell (200,100,50) against tile (190,120,50) gives (255 -
				// 10*0.279 - 20*0.593 - 0)/255 ≈ 0.943, and identical colours give 1.
				ksortMap.put(deltaE, insideentry.getValue());
				insideArray.add(deltaE);
			}
			// This is an ascending sort, so the last two entries are the two most similar tiles.
			// With a single cached tile, both are that tile.
			for (int i = 0; i < insideArray.size() - 1; i++) {
				for (int j = 0; j < insideArray.size() - 1 - i; j++) {
					if (insideArray.get(j) > insideArray.get(j + 1)) {
						double temp = insideArray.get(j);
						insideArray.set(j, insideArray.get(j + 1));
						insideArray.set(j + 1, temp);
					}
				}
			}
			// Stores the best and second-best paths joined by 、; the drawing loop splits on this
			// same character to recover them.
			tempDeltaE.put(entry.getKey(), ksortMap.get(insideArray.get(insideArray.size() - 1)) + "、" + ksortMap.get(insideArray.get(Math.max(insideArray.size() - 2, 0))));
		}
		Log.i("end", "end");
		Bitmap albumMosaBitmap = Bitmap.createBitmap(bigBitmap.getWidth(), bigBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		Canvas canvas = new Canvas(albumMosaBitmap);
		Log.i("canvas", "satrt");
		for (Map.Entry<String, String> entry : tempDeltaE.entrySet()) {
			// s gives the cell's x and y, and s2 gives the two candidate paths.
			String[] s = entry.getKey().split("-");
			String[] s2 = entry.getValue().split("、");
			// Time parity picks index 0 or 1, so the two near-matching tiles are spread across the
			// cells.
			int a = (int) (System.currentTimeMillis() % 2);
			String path = s2[a];
			Bitmap originBitmap = BitmapFactory.decodeFile(path);
			Bitmap scaleimg = 等宽高切割(originBitmap);
			// Each tile is decoded again from disk, cropped square from the top-left and scaled to
			// size; a tile in the last row or column can reach past the canvas edge and is clipped
			// there.
			scaleimg = 缩放图片(scaleimg, size);
			canvas.drawBitmap(scaleimg, Integer.parseInt(s[0]), Integer.parseInt(s[1]), paint);
		}
		canvas.save();
		Log.i("canvas", "end");
		return albumMosaBitmap;
	}

	/**
	 * Crops to a square of side min(w, h) anchored at the top-left corner; e.g. 400x300 gives the
	 * left 300x300. A square input is returned as the full-size copy made first.
	 */
	public Bitmap 等宽高切割(Bitmap originBitmap) {
		int w = originBitmap.getWidth();
		int h = originBitmap.getHeight();
		Bitmap tempBitmap = Bitmap.createBitmap(originBitmap, 0, 0, originBitmap.getWidth(), originBitmap.getHeight(), null, false);
		if (w < h) {
			tempBitmap = Bitmap.createBitmap(originBitmap, 0, 0, w, w, null, false);
		} else if (w > h) {
			tempBitmap = Bitmap.createBitmap(originBitmap, 0, 0, h, h, null, false);
		}
		return tempBitmap;
	}

	/**
	 * Scales both axes by size / width, so only a square input comes out size x size; a 300x300
	 * input with size 40 is scaled by about 0.133. Filtering is on.
	 */
	public Bitmap 缩放图片(Bitmap originalImage, int size) {
		//设置目标尺寸
		final float imageSize = size;
		//根据原图的尺寸创建一个简单矩阵
		Matrix matrix = new Matrix();
		float scaleWidth = imageSize / originalImage.getWidth();
		matrix.postScale(scaleWidth, scaleWidth);
		//根据矩阵调整Bitmap尺寸，用过滤器改善效果
		return Bitmap.createBitmap(originalImage, 0, 0, originalImage.getWidth(), originalImage.getHeight(), matrix, true);
	}

	/**
	 * Samples the one pixel at each cell's top-left corner, stepping by pixel in x and then in y,
	 * and keys it x-y. For a 100x80 bitmap with pixel 40 the keys are 0-0, 0-40, 40-0, 40-40, 80-0
	 * and 80-40. The LinkedHashMap keeps that order.
	 */
	public Map<String, Integer> 获得大图像素格信息(Bitmap bitmap, int pixel) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Map<String, Integer> pixlocInfo = new LinkedHashMap<>();
		String s = "";
		for (int i = 0; i < w; i += pixel) {
			for (int j = 0; j < h; j += pixel) {
				s = i + "-" + j;
				int pixelNumber = bitmap.getPixel(i, j);
				pixlocInfo.put(s, pixelNumber);
			}
		}
		return pixlocInfo;
	}

	public Map<Integer, String> 获得小图颜色信息(String originPath) {
		//读取相册色彩信息的Json-str
		StringBuilder text2 = new StringBuilder();
		try {
			// Any read error is printed and leaves the collected text empty.
			BufferedReader br = new BufferedReader(new FileReader(originPath + "pixelcache.txt"));
			String line_j;
			while ((line_j = br.readLine()) != null) {
				// Each line gets a leading separator, which the JSON parser skips as whitespace.
				text2.append(System.lineSeparator() + line_j);
			}
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		//数据反序列化
		Gson gson = new Gson();
		String str = text2.toString();
		// The raw HashMap class is enough because the cache stores colours as JSON strings, so
		// values arrive as String.
		Type type = new HashMap<String, String>().getClass();
		Map<String, String> originPixInfo = gson.fromJson(str, type);
		Map<Integer, String> originPix = new HashMap<>();
		for (Map.Entry<String, String> intoit : originPixInfo.entrySet()) {
			// Inverts the cache to colour -> full path, so tiles that share one average colour
			// collapse to the last one seen.
			originPix.put(Integer.parseInt(intoit.getValue()), originPath + intoit.getKey());
		}
		return originPix;
	}

	/**
	 * Builds the same colour -> path map by scanning originPath directly instead of reading a
	 * cache. Each picture is cropped square and averaged as a single block as wide as itself, so
	 * (1, 1) holds the mean colour. Unlike createPhoneAlbumCache, it does not scale first, so
	 * every pixel of the square is averaged.
	 */
	public Map<Integer, String> 获得小图颜色信息原版(String originPath) {
		Log.i("start", "start");
		List<String> imageArray = getImagePathFromSD(originPath);
		Map<Integer, String> hashMap = new HashMap<>();
		for (int i = 0; i < imageArray.size(); i++) {
			Bitmap originBitmap = BitmapFactory.decodeFile(imageArray.get(i));
			Bitmap scaleBitmap = 等宽高切割(originBitmap);
			Bitmap moasicsBitmap = getMosaicsBitmap(scaleBitmap, scaleBitmap.getWidth());
			int pixel = moasicsBitmap.getPixel(1, 1);
			hashMap.put(pixel, imageArray.get(i));
		}
		Log.i("end", "end");
		return hashMap;
	}

}
