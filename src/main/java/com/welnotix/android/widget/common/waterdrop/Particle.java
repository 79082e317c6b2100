package com.welnotix.android.widget.common.waterdrop;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

/**
 * One fragment of the burst a dropped badge breaks into: it starts at the burst point, flies
 * outwards at a random angle and speed, and fades and shrinks over its life. {@link #setCount}
 * sets how many fragments each burst has.
 */
public class Particle {

    private static final Random RANDOM = new Random();
    private static int count = 20;

    private float x;
    private float y;
    private final float vx;
    private final float vy;
    private final float radius;
    private final int color;

    public Particle(float x, float y, int color, float maxSpeed, float maxRadius) {
        this.x = x;
        this.y = y;
        this.color = color;
        double angle = RANDOM.nextDouble() * Math.PI * 2;
        float speed = maxSpeed * (0.3f + 0.7f * RANDOM.nextFloat());
        this.vx = (float) (Math.cos(angle) * speed);
        this.vy = (float) (Math.sin(angle) * speed);
        this.radius = maxRadius * (0.4f + 0.6f * RANDOM.nextFloat());
    }

    public static void setCount(int count) {
        Particle.count = Math.max(0, count);
    }

    public static int getCount() {
        return count;
    }

    /**
     * Draws the fragment at the given point of its life (0 = just burst, 1 = gone).
     */
    public void draw(Canvas canvas, Paint paint, float fraction) {
        float f = Math.min(1f, Math.max(0f, fraction));
        paint.setColor(color);
        paint.setAlpha((int) (255 * (1f - f)));
        canvas.drawCircle(x + vx * f, y + vy * f, radius * (1f - f * 0.7f), paint);
    }
}
