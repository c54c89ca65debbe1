/*
 * Draws a circle outline, centred and in the navigation branding color, whose radius and alpha are
 * animated in an endless loop. startAnimation builds an ObjectAnimator that drives the "radius"
 * property through setRadius, which redraws the view, together with the view's alpha.
 * stopAnimation cancels and discards the animator, so the next start rebuilds its keyframes from
 * the current height.
 */
package com.zentaro.ipcviewer.common.userinterface;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.zentaro.ipcviewer.common.R;

public class CircleAnimationView extends View {

    /**
     * Current radius of the circle in pixels, written by the animator through setRadius.
     */
    private float radius;
    private ObjectAnimator radiusAnimator;

    public CircleAnimationView(Context context) {

        super(context);
    }

    public CircleAnimationView(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    public CircleAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
    }

    /**
     * The animator finds this setter by the property name "radius", so renaming it breaks the
     * animation. invalidate makes draw run with the new value.
     */
    public void setRadius(float radius) {

        this.radius = radius;
        invalidate();
    }

    public void startAnimation(int duration) {

        // An animation that is already running is left alone, so repeated calls do not restart it.
        if(radiusAnimator == null || !radiusAnimator.isRunning()) {

            // Animationen definieren
            Keyframe kf0Radius = Keyframe.ofFloat(0, 0);
            // The radius keyframes come from the view height at call time, using integer division,
            // so the view must already be laid out. A height of 200 gives 50 and 100, and a height
            // of 0 gives all zeros.
            Keyframe kf1Radius = Keyframe.ofFloat(0.5f, getHeight() / 4);
            Keyframe kf2Radius = Keyframe.ofFloat(1f, getHeight() / 2);

            Keyframe kf0Alpha = Keyframe.ofFloat(0, 0);
            // Alpha fades in to full at the midpoint and back out at the end.
            Keyframe kf1Alpha = Keyframe.ofFloat(0.5f, 1f);
            Keyframe kf3Alpha = Keyframe.ofFloat(1f, 0);

            PropertyValuesHolder radiusHolder = PropertyValuesHolder.ofKeyframe("radius", kf0Radius, kf2Radius, kf1Radius);
            PropertyValuesHolder alphaHolder1 = PropertyValuesHolder.ofKeyframe("alpha", kf0Alpha, kf1Alpha, kf3Alpha);

            radiusAnimator = ObjectAnimator.ofPropertyValuesHolder(this, radiusHolder, alphaHolder1);
            radiusAnimator.setInterpolator(new DecelerateInterpolator(2));

            radiusAnimator.setDuration(duration);
            // -1 is ValueAnimator.INFINITE, so the animation loops until stopAnimation is called.
            radiusAnimator.setRepeatCount(-1);
            radiusAnimator.start();
        }
    }

    public void stopAnimation() {

        if(radiusAnimator != null) {

            radiusAnimator.cancel();
            radiusAnimator = null;
        }
    }

    public boolean getAnimationRunning() {

        if(radiusAnimator == null) {

            return false;

        } else {

            return radiusAnimator.isRunning();
        }
    }

    @Override
    public void draw(Canvas canvas) {

        super.draw(canvas);

        // The circle is centred on the canvas size, clamped to at least 1 pixel. If the bitmap
        // cannot be allocated, the 1x1 fallback puts the centre at 0,0 through integer division.
        int w = canvas.getWidth();
        int h = canvas.getHeight();

        Bitmap bitmap;

        Paint paint = new Paint();

        paint.setColor(getResources().getColor(R.color.branding_color_navigation));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);

        int x = w;
        int y = h;

        if(x < 1) { x = 1; }

        if(y < 1) { y = 1; }

        // In Abhängigkeit der uebergebenen Parameter, Breite und Hoehe. Wird die Flaeche angelegt.
        try {

            bitmap = Bitmap.createBitmap(x, y, Bitmap.Config.RGB_565);
        }
        catch (OutOfMemoryError e) {

            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
        }

        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, radius, paint);
    }
}
