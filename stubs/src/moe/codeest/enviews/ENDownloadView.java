// Stand-in for the enviews library (codeest): a plain loading indicator view that keeps its state
// (0 = idle, 1 = started) and draws a circle (an arc once started), without the animation; not the
// real library.
package moe.codeest.enviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ENDownloadView extends View {
    private static final int STATE_IDLE = 0;
    private static final int STATE_STARTED = 1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int state = STATE_IDLE;

    public ENDownloadView(Context context) {
        this(context, null);
    }

    public ENDownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
    }

    public int getCurrentState() {
        return state;
    }

    public void start() {
        state = STATE_STARTED;
        invalidate();
    }

    public void reset() {
        state = STATE_IDLE;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight(), r = Math.min(w, h) / 2f - 4f;
        if (r <= 0) {
            return;
        }
        if (state == STATE_STARTED) {
            canvas.drawArc(w / 2f - r, h / 2f - r, w / 2f + r, h / 2f + r, -90f, 270f, false, paint);
        } else {
            canvas.drawCircle(w / 2f, h / 2f, r, paint);
        }
    }
}
