/*
 * Stand-in for BackgroundLibrary (com.noober.background:core, not served): builds background drawables in
 * code. build() gives a GradientDrawable (solid colour or gradient, corner radii, stroke), or a
 * StateListDrawable when pressed colours are set. Only the builder members the app calls.
 */
package com.noober.background.drawable;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

public class DrawableCreator {

    public enum Gradient {
        Linear, Radial, Sweep
    }

    public static class Builder {
        private Integer solidColor;
        private Integer pressedSolidColor;
        private Integer unPressedSolidColor;
        private float cornersRadius;
        private float[] radii;
        private Integer strokeColor;
        private float strokeWidth;
        private Gradient gradient = Gradient.Linear;
        private int gradientAngle = -1;
        private int[] gradientColors;

        public Builder setSolidColor(int solidColor) {
            this.solidColor = solidColor;
            return this;
        }

        public Builder setPressedSolidColor(int pressedSolidColor, int unPressedSolidColor) {
            this.pressedSolidColor = pressedSolidColor;
            this.unPressedSolidColor = unPressedSolidColor;
            return this;
        }

        public Builder setCornersRadius(float cornersRadius) {
            this.cornersRadius = cornersRadius;
            this.radii = null;
            return this;
        }

        public Builder setCornersRadius(float bottomLeftRadius, float bottomRightRadius, float topLeftRadius, float topRightRadius) {
            this.radii = new float[]{topLeftRadius, topLeftRadius, topRightRadius, topRightRadius,
                    bottomRightRadius, bottomRightRadius, bottomLeftRadius, bottomLeftRadius};
            return this;
        }

        public Builder setStrokeColor(int strokeColor) {
            this.strokeColor = strokeColor;
            return this;
        }

        public Builder setStrokeWidth(float strokeWidth) {
            this.strokeWidth = strokeWidth;
            return this;
        }

        public Builder setGradient(Gradient gradient) {
            this.gradient = gradient;
            return this;
        }

        public Builder setGradientAngle(int gradientAngle) {
            this.gradientAngle = gradientAngle;
            return this;
        }

        public Builder setGradientColor(int startColor, int endColor) {
            this.gradientColors = new int[]{startColor, endColor};
            return this;
        }

        public Builder setGradientColor(int startColor, int centerColor, int endColor) {
            this.gradientColors = new int[]{startColor, centerColor, endColor};
            return this;
        }

        private GradientDrawable shape(Integer color) {
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.RECTANGLE);
            if (radii != null) {
                d.setCornerRadii(radii);
            } else if (cornersRadius > 0) {
                d.setCornerRadius(cornersRadius);
            }
            if (gradientColors != null && color == null) {
                d.setColors(gradientColors);
                switch (gradient) {
                    case Radial:
                        d.setGradientType(GradientDrawable.RADIAL_GRADIENT);
                        break;
                    case Sweep:
                        d.setGradientType(GradientDrawable.SWEEP_GRADIENT);
                        break;
                    default:
                        d.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                        d.setOrientation(orientation(gradientAngle == -1 ? 0 : gradientAngle));
                        break;
                }
            } else if (color != null) {
                d.setColor(color);
            }
            if (strokeWidth > 0 && strokeColor != null) {
                d.setStroke((int) strokeWidth, strokeColor);
            }
            return d;
        }

        /** The angle as in a shape's gradient: 0 left to right, 90 bottom to top, 180 right to left, 270 top to bottom. */
        private static GradientDrawable.Orientation orientation(int angle) {
            switch (((angle % 360) + 360) % 360) {
                case 45:
                    return GradientDrawable.Orientation.BL_TR;
                case 90:
                    return GradientDrawable.Orientation.BOTTOM_TOP;
                case 135:
                    return GradientDrawable.Orientation.BR_TL;
                case 180:
                    return GradientDrawable.Orientation.RIGHT_LEFT;
                case 225:
                    return GradientDrawable.Orientation.TR_BL;
                case 270:
                    return GradientDrawable.Orientation.TOP_BOTTOM;
                case 315:
                    return GradientDrawable.Orientation.TL_BR;
                default:
                    return GradientDrawable.Orientation.LEFT_RIGHT;
            }
        }

        public Drawable build() {
            if (pressedSolidColor == null) {
                return shape(solidColor);
            }
            StateListDrawable states = new StateListDrawable();
            states.addState(new int[]{android.R.attr.state_pressed}, shape(pressedSolidColor));
            states.addState(new int[]{}, shape(unPressedSolidColor != null ? unPressedSolidColor : solidColor));
            return states;
        }
    }
}
