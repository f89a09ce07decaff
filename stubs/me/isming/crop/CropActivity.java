// Stand-in for me.isming.crop.CropActivity: scales the picture in the intent's data to the asked width,
// saves it as a JPEG in the app's files dir and answers RESULT_OK with the extra "imgurl" (the file's path).
package me.isming.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CropActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try (InputStream in = getContentResolver().openInputStream(getIntent().getData())) {
            Bitmap src = BitmapFactory.decodeStream(in);
            int w = getIntent().getIntExtra("width", src.getWidth());
            Bitmap out = Bitmap.createScaledBitmap(src, w, Math.max(1, src.getHeight() * w / src.getWidth()), true);
            File file = new File(getFilesDir(), "crop_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream os = new FileOutputStream(file)) {
                out.compress(Bitmap.CompressFormat.JPEG, 90, os);
            }
            setResult(RESULT_OK, new Intent().putExtra("imgurl", file.getPath()));
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
