// Stand-in for the ad SDK's AdManager: ads are a service that is not rebuilt here. It only takes
// the calls the app makes and logs them.
package nsd.jwe.rt;

import android.content.Context;
import android.util.Log;

public class AdManager {
	private static final AdManager INSTANCE = new AdManager();

	public static AdManager getInstance(Context context) {
		return INSTANCE;
	}

	public void init(String appId, String appSecret, boolean isTestModel) {
		Log.i("AdManager", "init " + appId);
	}
}
