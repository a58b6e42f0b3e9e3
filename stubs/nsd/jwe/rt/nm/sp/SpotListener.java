// Stand-in for the ad SDK's spot (interstitial) callbacks: ads are a service not rebuilt here.
package nsd.jwe.rt.nm.sp;

public interface SpotListener {
	void onShowSuccess();

	void onShowFailed(int errorCode);

	void onSpotClosed();

	void onSpotClicked(boolean isWebPage);
}
