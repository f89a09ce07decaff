/*
 * Scans a QR code from the camera preview. The camera is opened and previewing between onResume
 * and onPause, and the surface callback attaches it to the view once the surface exists. Each
 * preview frame goes to zxing. The first frame that decodes ends the screen with RESULT_OK and the
 * text in the "result" extra; frames that fail to decode are ignored.
 */
package com.fenledex.ddm;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

//扫描二维码：相机预览帧交给zxing解码，成功后以extra "result"返回
public class MipcaActivityCapture extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {
	private Camera camera;
	/**
	 * Preview size read on each open; onPreviewFrame needs it to tell the decoder the frame's
	 * width and height.
	 */
	private Camera.Size size;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
		size = camera.getParameters().getPreviewSize();
		camera.setDisplayOrientation(90);
		camera.setPreviewCallback(this);
		// 预览可先于显示面开始，显示面就绪后再设一次（surfaceCreated）
		camera.startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The callback is cleared before stopping and releasing, so no frame arrives for a camera
		// that has been released.
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// Only the luminance part of the frame is read: the first width*height bytes, with no crop
		// offset and the full preview size.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		try {
			Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
			// Stops further frames at once, so a second decode cannot post another result while
			// the screen is finishing.
			cam.setPreviewCallback(null);
			setResult(RESULT_OK, new Intent().putExtra("result", result.getText()));
			finish();
		} catch (Exception e) {
			// 这一帧没有可识别的二维码，等下一帧
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			if (camera != null)
				camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
