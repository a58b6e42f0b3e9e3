// Stand-in for the ad SDK's SpotManager: ads are a service not rebuilt here. No ad can be had,
// so every showSpot reports a failure through the listener it is handed.
package nsd.jwe.rt.nm.sp;

import android.content.Context;
import android.util.Log;

public class SpotManager {
	/** The error code handed to onShowFailed: no ad to show. */
	private static final int NO_AD = 0;
	private static final SpotManager INSTANCE = new SpotManager();

	public static SpotManager getInstance(Context context) {
		return INSTANCE;
	}

	public void setImageType(int imageType) {
	}

	public void setAnimationType(int animationType) {
	}

	public void showSpot(Context context, SpotListener listener) {
		Log.i("SpotManager", "showSpot: no ad here");
		listener.onShowFailed(NO_AD);
	}
}
