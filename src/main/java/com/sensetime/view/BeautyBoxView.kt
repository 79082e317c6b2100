/*
 * Beauty option tile built on BaseBeautyBox, with a preview image, a label and a selection marker.
 * The label text and color come from XML attributes. Its text switches between normal and double
 * wording as mIsDouble changes, and its color switches between normal and checked colors as the
 * checked state changes. setChecked also shows or hides the marker image.
 */
package com.sensetime.view

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.faceunity.R
import com.faceunity.ui.BaseBeautyBox
import com.faceunity.ui.NiceImageView

class BeautyBoxView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    BaseBeautyBox(context!!, attrs, defStyleAttr) {

    /**
     * Label shown when mIsDouble is false; doubleText is shown when it is true.
     */
    private var normalText: String? = null
    private var doubleText: String? = null
    private var normalColor: Int = 0
    private var checkedColor: Int = 0


    /**
     * Inflates the tile and hands its image and text views to the base class fields.
     */
    override fun initView(context: Context?) {
        super.initView(context)
        LayoutInflater.from(context).inflate(R.layout.layout_beauty_box, this)
        setBoxImg(findViewById<NiceImageView>(R.id.imgPreview))
        boxText = findViewById(R.id.tvDesc)

    }

    override fun initAttrs(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.BeautyBox, defStyleAttr, 0)
        this.normalText = typeArray.getString(R.styleable.BeautyBox_text_normal)
        this.doubleText = typeArray.getString(R.styleable.BeautyBox_text_double)
        // With no double text given, the label stays the same in both states.
        if (TextUtils.isEmpty(this.doubleText)) {
            this.doubleText = this.normalText
        }
        // Both colors fall back to the same value, so without attributes checking does not change
        // the color.
        this.normalColor = typeArray.getColor(R.styleable.BeautyBox_textColor_normal, Color.parseColor("#A6FFFFFF"))
        this.checkedColor = typeArray.getColor(R.styleable.BeautyBox_textColor_checked, Color.parseColor("#A6FFFFFF"))
        boxText?.text = this.normalText
        // The first color comes from a resource rather than normalColor, and lasts until
        // updateCheckedState runs.
        boxText?.setTextColor(resources.getColor(R.color.main_color_FF292929))

        typeArray.recycle()
        // Called last, so the text and color fields are already filled when the base setup runs.
        super.initAttrs(context, attrs, defStyleAttr)
    }

    override fun updateBoxText() {
        super.updateBoxText()
        boxText?.text = if (mIsDouble) this.doubleText else this.normalText
    }

    override fun updateCheckedState(checked: Boolean) {
        super.updateCheckedState(checked)
        boxText?.setTextColor(if (checked) this.checkedColor else this.normalColor)
    }

    fun hideDesc(){
        findViewById<TextView>(R.id.tvDesc).visibility=View.GONE
    }

    override fun setChecked(checked: Boolean) {
        super.setChecked(checked)
        // The marker is removed from layout with GONE rather than hidden, so it takes no space
        // while unchecked.
        findViewById<ImageView>(R.id.imgSelect).visibility = if (checked) View.VISIBLE else View.GONE
    }
}
