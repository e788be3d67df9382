// Stand-in for the zxing capture sample's mining.app.zxing.decoding.InactivityTimer (not served by any Maven
// registry). Closes the scan screen after five minutes without a scan: the countdown starts on creation and
// restarts on onActivity(); shutdown() stops it.
package mining.app.zxing.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class InactivityTimer {

	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable finisher;

	public InactivityTimer(final Activity activity) {
		finisher = new Runnable() {
			@Override
			public void run() {
				Log.i("InactivityTimer", "no scan for 5 minutes, closing");
				activity.finish();
			}
		};
		onActivity();
	}

	public void onActivity() {
		handler.removeCallbacks(finisher);
		handler.postDelayed(finisher, INACTIVITY_DELAY_MS);
	}

	public void shutdown() {
		handler.removeCallbacks(finisher);
	}

}
