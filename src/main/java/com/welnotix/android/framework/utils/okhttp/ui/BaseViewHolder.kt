/*
 * Wraps a RecyclerView row and caches its child views by id, so repeated binds skip findViewById.
 * Most setters look up the child through getView, cast it to the widget type they need and return
 * the holder, so calls can be chained. Most setters assert or cast, so a missing id or a wrong
 * widget type throws. The three listener setters return null instead when the id is absent.
 * Protected helpers find the owning adapter through reflection: getItemPosition uses it to
 * subtract header rows, and bindClick sets up click tracking.
 */
package com.welnotix.android.framework.utils.okhttp.ui

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.SparseArray
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.Checkable
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView
import com.welnotix.android.framework.utils.okhttp.adapter.BaseRecycleAdapter
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class BaseViewHolder constructor(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    /**
     * A lazily filled map from id to child view. It stays valid for the holder's lifetime because
     * itemView never changes.
     */
    private val views: SparseArray<View> = SparseArray<View>()

    /**
     * The cast to T is unchecked. The result is null whenever findOwnerRecyclerView returns null.
     */
    private fun <T : RecyclerView.Adapter<*>> findAdapter(): T? {
        val recyclerView: RecyclerView? = findOwnerRecyclerView()
        return recyclerView?.getAdapter() as T?
    }

    // Reads the RecyclerView this holder is attached to through reflection
    private fun findOwnerRecyclerView(): RecyclerView? {
        try {
            // Reads a non-public field by name. If the field is missing or cannot be accessed, the
            // method returns null instead of throwing.
            val field = RecyclerView.ViewHolder::class.java.getDeclaredField("mOwnerRecyclerView");
            field.setAccessible(true);
            return field.get(this) as RecyclerView?;
        } catch (e1: NoSuchFieldException) {
            return null;
        } catch (e1: IllegalAccessException) {
            return null;
        }
    }

    /**
     * The first call for an id runs findViewById and stores the result; later calls return the
     * stored view. An id that is not found stores null, so the search repeats on every call. The
     * cast to T is unchecked, so a wrong T only fails where the result is used.
     */
    fun <T : View> getView(viewId: Int): T? {

        var child: View? = views.get(viewId)

        if (child == null) {
            child = itemView.findViewById(viewId)
            views.put(viewId, child)
        }

        return child as T?
    }

    fun setBackgroundColor(viewId: Int, color: Int): BaseViewHolder {
        // The !! throws NullPointerException when the id is not in this row.
        getView<View>(viewId)!!.setBackgroundColor(color)
        return this
    }

    fun setBackgroundRes(viewId: Int, backgroundRes: Int): BaseViewHolder {
        getView<View>(viewId)!!.setBackgroundResource(backgroundRes)
        return this
    }

    fun setChecked(viewId: Int, checked: Boolean): BaseViewHolder {
        val view = getView<View>(viewId)
        (view as Checkable).setChecked(checked)
        return this
    }

    fun setImageBitmap(viewId: Int, bitmap: Bitmap?): BaseViewHolder {
        val view = getView<View>(viewId)
        (view as ImageView).setImageBitmap(bitmap)
        return this
    }

    fun setImageDrawable(viewId: Int, drawable: Drawable?): BaseViewHolder {
        val view = getView<View>(viewId)
        (view as ImageView).setImageDrawable(drawable)
        return this
    }

    fun setImageResource(viewId: Int, resId: Int): BaseViewHolder {
        val view = getView<View>(viewId)
        (view as ImageView).setImageResource(resId)
        return this
    }

    fun setMax(viewId: Int, max: Int): BaseViewHolder {
        val view = getView<View>(viewId)
        (view as ProgressBar).max = max
        return this
    }

    fun setOnClickListener(
        viewId: Int,
        listener: View.OnClickListener?
    ): BaseViewHolder? {
        // The elvis branch runs only when the view is null, because setOnClickListener returns
        // Unit. That null return tells the caller the id was absent.
        getView<View>(viewId)?.setOnClickListener(listener) ?: return null
        return this
    }

    fun setOnLongClickListener(
        viewId: Int,
        listener: View.OnLongClickListener?
    ): BaseViewHolder? {
        getView<View>(viewId)?.setOnLongClickListener(listener) ?: return null
        return this
    }

    fun setOnTouchListener(viewId: Int, listener: View.OnTouchListener?): BaseViewHolder? {
        getView<View>(viewId)?.setOnTouchListener(listener) ?: return null
        return this
    }

    fun setProgress(viewId: Int, progress: Int): BaseViewHolder {
        val view = getView<View>(viewId)
        (view as ProgressBar).progress = progress
        return this
    }

    fun setProgressWithMax(viewId: Int, progress: Int, max: Int): BaseViewHolder {
        val view = getView<View>(viewId)
        (view as ProgressBar).run {
            // Sets max before progress, since ProgressBar clamps progress to the current max. For
            // example, with an old max of 100, setting progress 150 first would give 100 before
            // max became 200.
            this.max = max
            this.progress = progress
        }
        return this
    }

    fun setRating(viewId: Int, rating: Float): BaseViewHolder {
        val view = getView<View>(viewId)
        (view as RatingBar).rating = rating
        return this
    }

    fun setRatingWithMax(viewId: Int, rating: Float, max: Int): BaseViewHolder {
        val view = getView<View>(viewId)
        (view as RatingBar).run {
            // Uses the same order as setProgressWithMax, so the rating is not cut down to the
            // previous max.
            this.max = max
            this.rating = rating
        }
        return this
    }

    fun setKeyedTag(
        viewId: Int,
        key: Int,
        tag: Any?
    ): BaseViewHolder {
        // Android requires key to be an app resource id; any other int makes setTag throw
        // IllegalArgumentException.
        getView<View>(viewId)!!.setTag(key, tag)
        return this
    }

    fun setTag(viewId: Int, tag: Any?): BaseViewHolder {
        getView<View>(viewId)!!.setTag(tag)
        return this
    }

    fun setText(viewId: Int, text: String?): BaseViewHolder {
        val view = getView<View>(viewId)
        (view as TextView).text = text
        return this
    }

    fun setTextColor(viewId: Int, textColor: Int): BaseViewHolder {
        val view = getView<View>(viewId)
        (view as TextView).setTextColor(textColor)
        return this
    }

    fun setTypefaceWithFlags(typeface: Typeface?, vararg viewIds: Int): BaseViewHolder {
        // Applies the same change to every id given. It ORs in SUBPIXEL_TEXT_FLAG, keeping the
        // flags already set, and each view must be a TextView.
        for (viewId in viewIds) {
            val view = getView<View>(viewId)
            (view as TextView).run {
                setTypeface(typeface)
                paintFlags = paintFlags or Paint.SUBPIXEL_TEXT_FLAG
            }
        }
        return this
    }

    protected fun getItemPosition(): Int {
        // When the adapter is a BaseRecycleAdapter, header rows are excluded. For example,
        // adapterPosition 5 with headCount 2 gives 3. In every other case, including a failed
        // lookup, adapterPosition is returned unchanged.
        val adapter = findAdapter<RecyclerView.Adapter<*>>()
        if (adapter != null && adapter is BaseRecycleAdapter<*>) {
            val headCount = adapter.headCount
            return adapterPosition - headCount
        }
        return adapterPosition
    }

    /**
     * Makes the view clickable if needed, then installs a listener that reports each click to
     * SensorsDataAutoTrackHelper. An id that is not in the row is ignored.
     */
    protected fun bindClick(@IdRes viewId: Int) {
        val v = getView<View>(viewId)
        if (v != null) {
            if (!v.isClickable()) {
                v.isClickable = true
            }
            v.setOnClickListener(object : View.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(v: View) {
                    val adapter: RecyclerView.Adapter<*>? = findAdapter()
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }

            })

        }
    }


    /**
     * 设置透明度
     *
     * @param viewId
     * @param value  0.0f)完全透明，1.0f)完全不透明
     * @return
     */
    @SuppressLint("NewApi")
    fun setAlpha(viewId: Int, value: Float): BaseViewHolder {
        // On newer platforms the view property is set directly. Otherwise a zero-length animation
        // with fillAfter keeps the view drawn at that alpha once it ends.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getView<View>(viewId)!!.setAlpha(value)
        } else {
            // Pre-honeycomb hack to set Alpha value
            val alpha: AlphaAnimation = AlphaAnimation(value, value)
            alpha.duration = 0
            alpha.fillAfter = true
            getView<View>(viewId)!!.startAnimation(alpha)
        }
        return this
    }

    /**
     * 设置是否显示
     *
     * @param viewId
     * @param visible
     * @return
     */
    fun setVisible(viewId: Int, visible: Boolean): BaseViewHolder {
        // Hiding uses GONE rather than INVISIBLE, so the view also gives up its layout space. A
        // missing id throws at the !!.
        val view = getView<View>(viewId)
        view!!.visibility = if (visible) View.VISIBLE else View.GONE
        return this
    }


}
