/*
 * Builds a GradientDrawable from RoundButton XML attributes and keeps its fill and stroke colors
 * in step with view state. create reads the attributes once and applies them in order: fill,
 * stroke, corners, then the flag for automatic pill corners. Before Lollipop the color lists are
 * kept in fields and resolved by hand in onStateChange. From Lollipop on, GradientDrawable takes
 * the lists directly and those fields stay null. While radiusAdjustBounds is on, onBoundsChange
 * recomputes the corner radius on every bounds change.
 */
package com.elvedor.android.widget.roundview

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.AttributeSet
import com.zallevan.android.R
import kotlin.math.min

class RoundButtonDrawable : GradientDrawable() {
    companion object {
        @JvmStatic
        fun create(context: Context, attrs: AttributeSet?, defStyleAttr: Int): RoundButtonDrawable {
            val typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.RoundButton, defStyleAttr, 0)
            val backgroundColor = typedArray.getColorStateList(R.styleable.RoundButton_rb_01_background_color)
            val strokeColor = typedArray.getColorStateList(R.styleable.RoundButton_rb_02_stroke_color)
            val strokeWidth = typedArray.getDimensionPixelSize(R.styleable.RoundButton_rb_03_stroke_width, 0)
            var isRadiusAdjustBounds = typedArray.getBoolean(R.styleable.RoundButton_rb_06_radius_adjust_bounds, false)
            val cornerRadius = typedArray.getDimensionPixelSize(R.styleable.RoundButton_rb_07_radius, 0)
            val cornerRadiusTopStart = typedArray.getDimensionPixelSize(R.styleable.RoundButton_rb_10_radius_top_start, 0)
            val cornerRadiusTopEnd = typedArray.getDimensionPixelSize(R.styleable.RoundButton_rb_11_radius_top_end, 0)
            val cornerRadiusBottomStart = typedArray.getDimensionPixelSize(R.styleable.RoundButton_rb_08_radius_bottom_start, 0)
            val cornerRadiusBottomEnd = typedArray.getDimensionPixelSize(R.styleable.RoundButton_rb_09_radius_bottom_end, 0)
            val gradientStartColor = typedArray.getColor(R.styleable.RoundButton_rb_12_gradient_start_color, 0)
            val gradientCenterColor = typedArray.getColor(R.styleable.RoundButton_rb_01_background_color, 0)
            val gradientEndColor = typedArray.getColor(R.styleable.RoundButton_rb_04_gradient_end_color, 0)
            val gradientAngle = typedArray.getInteger(R.styleable.RoundButton_rb_05_gradient_angle, 0)
            typedArray.recycle()
            return RoundButtonDrawable().apply {
                // A color value of 0 counts as unset. A gradient needs both start and end
                // non-zero, and a non-zero center adds a third stop; otherwise the solid color
                // list is used. For example, a start color with an end of 0 gives the plain
                // background.
                if (gradientStartColor != 0 && gradientEndColor != 0) {
                    if (gradientCenterColor != 0) {
                        setGradient(intArrayOf(gradientStartColor, gradientCenterColor, gradientEndColor), gradientAngle)
                    } else {
                        setGradient(intArrayOf(gradientStartColor, gradientEndColor), gradientAngle)
                    }
                } else {
                    setColorStateList(backgroundColor)
                }
                setStrokeColorStateList(strokeWidth, strokeColor)
                // Any per-corner radius wins over the single radius. Any explicit radius above
                // zero turns off the pill adjustment, so onBoundsChange cannot overwrite it.
                if (cornerRadiusTopStart > 0 || cornerRadiusTopEnd > 0 || cornerRadiusBottomStart > 0 || cornerRadiusBottomEnd > 0) {
                    setPerCornerRadius(cornerRadiusTopStart.toFloat(), cornerRadiusTopEnd.toFloat(), cornerRadiusBottomEnd, cornerRadiusBottomStart)
                    isRadiusAdjustBounds = false
                } else {
                    setCornerRadius(cornerRadius.toFloat())
                    if (cornerRadius > 0) {
                        isRadiusAdjustBounds = false
                    }
                }
                setRadiusAdjustBoundsEnabled(isRadiusAdjustBounds)
            }
        }
    }

    /**
     * From Lollipop, GradientDrawable accepts ColorStateList fill and stroke; below it, this class
     * resolves the colors itself.
     */
    private val isLollipopOrLater: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

    private var tintList: ColorStateList? = null
    private var strokeWidth = 0
    private var strokeColors: ColorStateList? = null
    /**
     * True by default, but create always sets it from the attribute, which defaults to false.
     */
    private var radiusAdjustBounds = true
    fun setColorStateList(colors: ColorStateList?) {
        if (isLollipopOrLater) {
            super.setColor(colors)
        } else {
            tintList = colors
            // Picks the color for the drawable's current state, or transparent when the list is
            // null. onStateChange repeats this each time the state changes.
            setColor(
                colors?.getColorForState(
                    state,
                    Color.TRANSPARENT
                ) ?: Color.TRANSPARENT
            )
        }
    }

    fun setPerCornerRadius(
        radiusTopLeft: Float,
        radiusTopRight: Float,
        radiusBottomRight: Int,
        radiusBottomLeft: Int
    ) {
        // GradientDrawable reads eight values, an x and a y radius per corner, clockwise from top
        // left. Each corner gets the same value twice so it stays circular.
        val radii = FloatArray(8)
        radii[0] = radiusTopLeft
        radii[1] = radiusTopLeft
        radii[2] = radiusTopRight
        radii[3] = radiusTopRight
        radii[4] = radiusBottomRight.toFloat()
        radii[5] = radiusBottomRight.toFloat()
        radii[6] = radiusBottomLeft.toFloat()
        radii[7] = radiusBottomLeft.toFloat()
        this.cornerRadii = radii
    }

    fun setGradient(gradientColors: IntArray?, angel: Int) {
        colors = gradientColors
        // Codes 1 to 4 choose a direction, so 3 gives TOP_BOTTOM. Any other code, including the
        // attribute default 0, falls back to LEFT_RIGHT.
        orientation = when (angel) {
            1 -> Orientation.LEFT_RIGHT
            2 -> Orientation.RIGHT_LEFT
            3 -> Orientation.TOP_BOTTOM
            4 -> Orientation.BOTTOM_TOP
            else -> Orientation.LEFT_RIGHT
        }
    }

    fun setRadiusAdjustBoundsEnabled(isRadiusAdjustBounds: Boolean) {
        radiusAdjustBounds = isRadiusAdjustBounds
    }


    fun setStrokeColorStateList(width: Int, colors: ColorStateList?) {
        if (isLollipopOrLater) {
            super.setStroke(width, colors)
        } else {
            strokeWidth = width
            strokeColors = colors
            setStroke(
                width,
                colors?.getColorForState(
                    state,
                    Color.TRANSPARENT
                ) ?: Color.TRANSPARENT
            )
        }
    }

    /**
     * Reporting stateful when either stored list varies by state makes the view pass its state
     * changes on to onStateChange.
     */
    override fun isStateful(): Boolean {
        if (tintList?.isStateful == true) {
            return true;
        }
        if (strokeColors?.isStateful == true) {
            return true;
        }
        return super.isStateful()
    }


    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        if (radiusAdjustBounds) {
            // Half the shorter side gives fully rounded ends; for example, bounds of 200 by 60
            // give a radius of 30.
            setCornerRadius((min(bounds.width(), bounds.height()) / 2).toFloat())
        }
    }

    override fun onStateChange(stateSet: IntArray): Boolean {
        var isChanged = super.onStateChange(stateSet)
        tintList?.let {
            setColor(
                it.getColorForState(
                    stateSet,
                    Color.TRANSPARENT
                )
            )
            // Marked as changed whenever a list is present, even if the resolved color is the
            // same, so the drawable is redrawn on each state change.
            isChanged = true
        }
        strokeColors?.let {
            val strokeCurrColor =
                it.getColorForState(stateSet, Color.TRANSPARENT)
            setStroke(strokeWidth, strokeCurrColor)
            isChanged = true
        }
        return isChanged
    }
}
