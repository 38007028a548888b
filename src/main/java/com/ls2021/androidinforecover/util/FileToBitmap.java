package com.ls2021.androidinforecover.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * 按尺寸读取图片文件
 */
public class FileToBitmap {

    /**
     * Decodes the file, halving its size until it fits in width x height, so a large picture
     * does not run out of memory. Returns null when the file is no picture.
     */
    public static Bitmap getBitmapFromFile(File file, int width, int height) {
        String path = file.getAbsolutePath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass reads the size without allocating pixels; for a file that is no
        // picture the sizes stay negative and sampleSize stays 1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int sampleSize = 1;
        // A zero or negative bound would keep the loop going, so the picture is then decoded at
        // full size.
        if (width > 0 && height > 0) {
            // Powers of two only: 4000x3000 into 1080x1920 gives 2000 > 1080 at 2, then 1000x750
            // fits at 4.
            while (options.outWidth / sampleSize > width || options.outHeight / sampleSize > height) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
