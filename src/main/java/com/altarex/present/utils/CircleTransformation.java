/*
 * Turns a bitmap into a round avatar: the largest centred square is cut out, painted through a
 * clamped shader onto a new square canvas as a circle, and optionally ringed. The key differs per
 * stroke colour, so Picasso caches each variant separately.
 */
package com.altarex.present.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that crops the image to a centered circle, optionally drawing a stroke around it.
 */
public class CircleTransformation implements Transformation
{

    /**
     * Colour int for the ring; 0, the default from the empty constructor, means no ring is drawn.
     */
    private int mStroke;

    public CircleTransformation()
    {
    }

    public CircleTransformation(int stroke)
    {
        mStroke = stroke;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());

        // The offsets centre the square, e.g. a 300×200 source gives size 200, x 50 and y 0.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
        if (squaredBitmap != source) {
            source.recycle();
        }

        Bitmap bitmap = Bitmap.createBitmap(size, size, source.getConfig());

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);

        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);

        if (mStroke != 0)
        {
            Paint strokePaint = new Paint();
            strokePaint.setColor(mStroke);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setAntiAlias(true);
            strokePaint.setStrokeWidth(4);
            // Radius r - 2 keeps the 4 px stroke, which is centred on its path, inside the
            // bitmap's edges.
            canvas.drawCircle(r, r, r - (4 / 2), strokePaint);
        }

        squaredBitmap.recycle();
        return bitmap;
    }

    @Override
    public String key() {
        if (mStroke == 0)
        {
            return "circle";
        }
        else
        {
            return "circle-stroke-" + mStroke;
        }
    }
}
