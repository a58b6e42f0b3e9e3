/*
 * Shows the finished picture stored at MainActivity.bigImgPath. The screen names the saved path,
 * decodes a reduced copy into R.id.img, asks the media scanner to index the file and then calls
 * SpotManager.showSpot. The toolbar's back arrow just finishes the activity. The log and toast
 * helpers run the message through String.format before output.
 */
package net.talnora;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import nsd.jwe.rt.nm.sp.SpotListener;
import nsd.jwe.rt.nm.sp.SpotManager;

public class DoneActivity extends AppCompatActivity {
	private String TAG = "***********";

	/**
	 * Only ERROR, INFO and DEBUG produce output; any other level is dropped without formatting the
	 * message.
	 */
	private void logMessage(int level, String message, Object... vars) {
		switch (level) {
			case Log.ERROR:
				Log.e(TAG, String.format(message, vars));
				break;
			case Log.INFO:
				Log.i(TAG, String.format(message, vars));
				break;
			case Log.DEBUG:
				Log.d(TAG, String.format(message, vars));
				break;
			default:
				//Todo: Add more levels
				break;
		}
	}

	private void showToast(final int duration, String message, Object... vars) {
		final String content = String.format(message, vars);
		Toast.makeText(this, content, duration).show();
	}

	protected void logDebug(String message, Object... vars) {
		logMessage(Log.DEBUG, message, vars);
	}

	protected void logError(String message, Object... vars) {
		logMessage(Log.ERROR, message, vars);

	}

	protected void logInfo(String message, Object... vars) {
		logMessage(Log.INFO, message, vars);
	}

	protected void showLongToast(String message, Object... vars) {
		showToast(Toast.LENGTH_LONG, message, vars);
	}

	protected void showShortToast(String message, Object... vars) {
		showToast(Toast.LENGTH_SHORT, message, vars);
	}

	/**
	 * Picks the BitmapFactory sample size from bounds already read into options: 1 when the
	 * picture fits in width x height, otherwise the smaller rounded ratio. Example: 4000x3000 into
	 * 1080x1280 gives min(round(3.70), round(2.34)) = 2. A very flat picture can yield 0, e.g.
	 * 1100x500 gives min(1, 0); BitmapFactory treats any value of 1 or less as 1.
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

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.done);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);//显示返回箭头
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv = findViewById(R.id.textView1);
		tv.setText("图片已保存在 " + MainActivity.bigImgPath + "\n可以在手机图库中找到");

		ImageView imageView = findViewById(R.id.img);
		//压缩
		String path = MainActivity.bigImgPath;//资源图片路径
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;//不进行图片抽取
		// This pass returns no bitmap and only fills outWidth and outHeight, which
		// getFitInSampleSize needs.
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		options.inSampleSize = getFitInSampleSize(1080, 1280, options);
		// Reset so that the second decode returns pixels, reduced by inSampleSize.
		options.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(path, options);
		imageView.setImageBitmap(bitmap);

		Uri uri = Uri.fromFile(new File(path));
		// The scan broadcast asks the media scanner to index the new file so it appears in the
		// gallery, as the text above tells the user.
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
		sendBroadcast(intent);


		SpotManager spotManager = SpotManager.getInstance(this);
		spotManager.setImageType(2);
		spotManager.setAnimationType(3);
		// Every listener callback is empty, so showing, failing, closing or clicking changes
		// nothing on this screen.
		spotManager.showSpot(this, new SpotListener() {
			@Override
			public void onShowSuccess() {
			}

			@Override
			public void onShowFailed(int i) {
			}

			@Override
			public void onSpotClosed() {

			}

			@Override
			public void onSpotClicked(boolean b) {


			}
		});
	}
}
