/*
 * Hooks a click handler onto the host activity's R.id.ll, which must exist by onActivityCreated,
 * and the host must be a MainActivity for the cast to succeed.
 */
package net.talnora;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class Fragment1 extends Fragment {
	private MainActivity mActivity;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_1, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LinearLayout ll = getActivity().findViewById(R.id.ll);
		ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On each click, checkBigImg runs on the UI thread, then a new background thread
				// runs creatPath, so creatPath runs off the main thread and may finish after the
				// click returns.
				mActivity = (MainActivity) getActivity();
				mActivity.checkBigImg();//判断图片
				//创建文件夹
				new Thread(new Runnable() {
					@Override
					public void run() {
						mActivity.creatPath();
					}
				}).start();
			}
		});
	}
}
