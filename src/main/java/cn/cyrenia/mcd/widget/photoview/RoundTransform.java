/*
 * Picasso transformation that redraws a bitmap with rounded corners of a fixed pixel radius.
 */
package cn.cyrenia.mcd.widget.photoview;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso 图片变换：圆角（半径 radius，像素）
 */
public class RoundTransform implements Transformation {

    private final float radius;

    public RoundTransform(float radius) {
        this.radius = radius;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // ARGB_8888 keeps an alpha channel, so the cut-off corners stay transparent.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(result).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        // Picasso expects the source to be recycled when a transformation returns a new bitmap.
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        // Picasso caches results by this key, so transforms with different radii do not share
        // cached bitmaps.
        return "round(" + radius + ")";
    }
}
