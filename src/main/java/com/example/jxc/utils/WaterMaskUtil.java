package com.example.jxc.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 图片水印
 */
public class WaterMaskUtil {

    /**
     * Draws text (one line per "\n") in white with a dark shadow onto the picture at srcPath and
     * saves the result as JPEG at dstPath; the source file is left as it is. position 0 puts the
     * text in the lower-left corner, any other value in the upper-left corner. The text height is
     * a 25th of the shorter side of the picture, so it looks the same on every resolution.
     * Returns false when the source cannot be decoded or the result cannot be written.
     */
    public static boolean saveWaterMask(Context context, int position, String text, String srcPath, String dstPath) {
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            in = new FileInputStream(srcPath);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (bitmap == null) {
                return false;
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            float textSize = Math.min(width, height) / 25f;

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTextSize(textSize);
            paint.setShadowLayer(textSize / 8f, 1f, 1f, Color.BLACK);

            String[] lines = text.split("\n");
            float margin = textSize / 2f;
            float lineHeight = paint.getFontSpacing();
            // y is the baseline of the first line.
            float y;
            if (position == 0) {
                y = height - margin - paint.descent() - lineHeight * (lines.length - 1);
            } else {
                y = margin - paint.ascent();
            }
            Canvas canvas = new Canvas(bitmap);
            for (String line : lines) {
                canvas.drawText(line, margin, y, paint);
                y += lineHeight;
            }

            out = new FileOutputStream(dstPath);
            boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            bitmap.recycle();
            return saved;
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
