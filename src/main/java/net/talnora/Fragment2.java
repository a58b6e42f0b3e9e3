/*
 * Shows a reduced decode of MainActivity.bigImgPath in the host activity's R.id.img once the
 * activity is created. The path must already be set by then, and the host must be a MainActivity
 * for the cast to succeed.
 */
package net.talnora;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class Fragment2 extends Fragment {
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_2, container, false);
	}

	/**
	 * Returns 1 when outWidth and outHeight fit the target, else the smaller rounded side ratio;
	 * e.g. 2160x2560 into 1080x1280 gives min(2, 2) = 2.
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
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		MainActivity mActivity = (MainActivity) getActivity();
		//设置
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;//不进行图片抽取
		// This bounds-only pass returns null and fills outWidth and outHeight for the size
		// calculation; the second decode below then reads the pixels.
		Bitmap bm = BitmapFactory.decodeFile(MainActivity.bigImgPath, options);
		options.inSampleSize = getFitInSampleSize(1080, 1280, options);
		options.inJustDecodeBounds = false;
		bm = BitmapFactory.decodeFile(MainActivity.bigImgPath, options);
		ImageView imageView = getActivity().findViewById(R.id.img);
		imageView.setImageBitmap(bm);

	}
}
