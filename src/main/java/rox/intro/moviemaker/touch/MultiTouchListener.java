package rox.intro.moviemaker.touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the touched view under the fingers: one finger drags it, two fingers scale and rotate it.
 * Points are taken in the parent's coordinates, so the view's own transform does not skew them.
 */
public class MultiTouchListener implements View.OnTouchListener {
    float lastX, lastY, lastSpacing, lastAngle;
    int lastCount;

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // A copy, because transform changes the event in place and the original still goes on to
        // other handlers.
        MotionEvent event = MotionEvent.obtain(motionEvent);
        event.transform(view.getMatrix());
        int count = event.getPointerCount();
        float x = event.getX(0), y = event.getY(0), spacing = 0, angle = 0;
        if (count > 1) {
            float dx = event.getX(1) - x, dy = event.getY(1) - y;
            spacing = (float) Math.hypot(dx, dy);
            angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        }
        // A move with as many fingers as the last event goes on from it; after a finger is lifted
        // the count differs, so the next move only takes the remaining fingers' places.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && count == lastCount) {
            // With one finger, a move of 12 pixels right shifts the view 12 pixels right.
            if (count == 1) {
                view.setTranslationX(view.getTranslationX() + x - lastX);
                view.setTranslationY(view.getTranslationY() + y - lastY);
            } else if (lastSpacing > 0) {
                float scale = view.getScaleX() * spacing / lastSpacing;
                view.setScaleX(scale);
                view.setScaleY(scale);
                view.setRotation(view.getRotation() + angle - lastAngle);
            }
        }
        lastCount = count;
        lastX = x;
        lastY = y;
        lastSpacing = spacing;
        lastAngle = angle;
        event.recycle();
        // Consuming the down event is what keeps the move events coming.
        return true;
    }
}
