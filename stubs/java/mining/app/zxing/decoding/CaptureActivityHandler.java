// Stand-in for the zxing capture sample's mining.app.zxing.decoding.CaptureActivityHandler (not served by any
// Maven registry). Starts the camera preview and a "decode" thread, asks the camera for a frame, decodes it
// there with zxing core (picture read with javax.imageio, then MultiFormatReader), and on the main thread:
//   R.id.decode_succeeded -> activity.handleDecode(result, picture bitmap)
//   R.id.decode_failed    -> asks for the next frame (after a 200 ms pause on the decode thread)
//   R.id.restart_preview  -> scans again after a success
// quitSynchronously() stops the preview and the decode thread.
package mining.app.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.jaldavik.camguardian.R;
import com.jaldavik.camguardian.activity.MipcaActivityCapture;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

import javax.imageio.ImageIO;

import mining.app.zxing.camera.CameraManager;

public final class CaptureActivityHandler extends Handler {

	private static final String TAG = "CaptureHandler";
	private static final long RETRY_PAUSE_MS = 200;

	private final MipcaActivityCapture activity;
	private final MultiFormatReader reader = new MultiFormatReader();
	private final HandlerThread decodeThread;
	private final Handler decodeHandler;
	private boolean scanning;

	public CaptureActivityHandler(MipcaActivityCapture activity, Vector<BarcodeFormat> decodeFormats,
			String characterSet) {
		super(Looper.getMainLooper());
		this.activity = activity;
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		if (decodeFormats != null && !decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		reader.setHints(hints);
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message message) {
				if (message.what == R.id.decode) {
					decode((byte[]) message.obj);
				}
			}
		};
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.restart_preview) {
			restartPreviewAndDecode();
		} else if (message.what == R.id.decode_succeeded) {
			Log.i(TAG, "decode succeeded");
			scanning = false;
			Bitmap barcode = message.getData().getParcelable("barcode_bitmap");
			activity.handleDecode((Result) message.obj, barcode);
		} else if (message.what == R.id.decode_failed) {
			if (scanning) {
				CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
			}
		}
	}

	public void quitSynchronously() {
		scanning = false;
		CameraManager.get().stopPreview();
		decodeThread.quit();
		try {
			decodeThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
	}

	private void restartPreviewAndDecode() {
		if (!scanning) {
			scanning = true;
			CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
			activity.drawViewfinder();
		}
	}

	/** Runs on the decode thread. */
	private void decode(byte[] picture) {
		BufferedImage image = null;
		if (picture != null) {
			try {
				image = ImageIO.read(new ByteArrayInputStream(picture));
			} catch (IOException e) {
				Log.i(TAG, "unreadable picture: " + e);
			}
		}
		if (image != null) {
			int width = image.getWidth();
			int height = image.getHeight();
			int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
			try {
				Result result = reader.decodeWithState(
						new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
				Message message = obtainMessage(R.id.decode_succeeded, result);
				Bundle bundle = new Bundle();
				bundle.putParcelable("barcode_bitmap",
						Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888));
				message.setData(bundle);
				message.sendToTarget();
				return;
			} catch (ReaderException e) {
				// no code in this picture
			} finally {
				reader.reset();
			}
		}
		try {
			Thread.sleep(RETRY_PAUSE_MS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		obtainMessage(R.id.decode_failed).sendToTarget();
	}

}
