/*
 * Builds a QR code for the finish-order address, made from the "mid" and "uid" extras, and shows
 * it as a bitmap.
 */
package com.fenledex.ddm;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

//显示完成订单地址的二维码，由帮助者扫描
public class QRActivity extends ContentBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr);
		setTitle("完成订单");
		// A missing extra gives 0 in the address.
		String url = "http://api.example/index.php/Home/Msg/finishMsg/mid/" + getIntent().getIntExtra("mid", 0)
				+ "/uid/" + getIntent().getIntExtra("uid", 0);
		try {
			BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, 400, 400);
			int w = matrix.getWidth(), h = matrix.getHeight();
			int[] pixels = new int[w * h];
			// Each matrix cell becomes one pixel in row-major order: set cells are opaque black
			// and others opaque white, giving a bitmap of the matrix's size.
			for (int y = 0; y < h; y++)
				for (int x = 0; x < w; x++)
					pixels[y * w + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
			Bitmap bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
			((ImageView) findViewById(R.id.qr_img)).setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}
}
