/*
 * Supplies the beauty UI with lists of BeautyBaseData: face and tone parameters, filter model
 * entries, and stickers found on disk. An optional BeautyDataInterface, installed through
 * setDataInterface, acts as a key-value store. get and put forward to it, and getBasicParameters,
 * getFilter and getSticker read from it first, or only from it. Without a store,
 * getBasicParameters builds fresh defaults on every call, put drops its value, and getFilter and
 * getSticker return null. Stickers are scanned from the app's private libs/sticker folder and kept
 * in the stickers field, so later calls reuse that list.
 */
package com.sensetime.utils.cache

import android.content.Context
import com.faceunity.R
import com.sensetime.data.BeautyBaseData
import com.sensetime.view.defaultSize
import java.io.File

object BeautyDataHelper : BeautyDataInterface {
    /**
     * Keys under which values are looked up in dataInterface; other code that puts values must use
     * the same strings.
     */
    const val BASIC_PARAMETER_KEY: String = "beauty_basic_parameter"
    const val FILTER_KEY: String = "beauty_fliter"
    const val STICKER_KEY: String = "beauty_sticker"

    /**
     * Backing store for get and put; while null, every read misses and every write is ignored.
     */
    private var dataInterface: BeautyDataInterface? = null

    /**
     * Sticker list kept by getStickers(context) and setStickers; a null or empty value makes the
     * next getStickers(context) rescan the folder.
     */
    private var stickers: List<BeautyBaseData>? = null

    /**
     * 默认美颜参数
     */
    @JvmStatic
    fun getBasicParameters(): ArrayList<BeautyBaseData> {
        // A list stored under BASIC_PARAMETER_KEY wins, and callers receive that same list object.
        // The cast is unchecked, so a stored value of another list type only fails later, when an
        // element is used.
        dataInterface?.let {
            val get = it.get(BASIC_PARAMETER_KEY)
            if (get != null) {
                return get as ArrayList<BeautyBaseData>
            }
        }
        // Builds defaults on each call; 34 is only the initial capacity. Entries that never call
        // setStrength keep whatever strength BeautyBaseData starts with.
        val values = ArrayList<BeautyBaseData>(34)

        // Section headers (view type 1) and dividers (view type 2) sit between the parameter
        // entries in the same list, so consumers must check the view type before treating an entry
        // as an adjustable parameter.
        values.add(createTitleItem("美肤"))
        values.add(
            BeautyBaseData("美白").apply {
                setType(4)
                setIcon(R.drawable.icon_beautify_whiten)
                setStrength(0.110f)
            }
        )
        values.add(
            BeautyBaseData("红润").apply {
                setType(1)
                setIcon(R.drawable.icon_beautify_redden)
            }
        )
        values.add(
            BeautyBaseData("磨皮").apply {
                setType(3)
                setIcon(R.drawable.icon_beautify_smooth)
                setStrength(0.600f)
            }
        )
        values.add(createDivider())
        values.add(createTitleItem("美形"))
        values.add(
            BeautyBaseData("大眼").apply {
                setType(5)
                setIcon(R.drawable.icon_beautify_enlarge_eye)
                setStrength(0.690f)
            }
        )
        values.add(
            BeautyBaseData("圆眼").apply {
                setType(12)
                setIcon(R.drawable.icon_beautify_round_eye)
                setStrength(0.340f)
            }
        )
        values.add(
            BeautyBaseData("开眼角").apply {
                setType(29)
                setIcon(R.drawable.icon_beautify_round_eye)
            }
        )
        values.add(
            BeautyBaseData("开外眼角").apply {
                setType(36)
                setIcon(R.drawable.icon_beautify_3d_open_external)
            }
        )
        values.add(
            BeautyBaseData("眼距").apply {
                setType(27)
                setIcon(R.drawable.icon_beautify_3d_eye_distance)
                // Sets a minimum strength of -1 for this entry; entries without setMinStrength
                // keep BeautyBaseData's default minimum.
                setMinStrength(-1f)
            }
        )
        values.add(
            BeautyBaseData("眼睛角度").apply {
                setType(28)
                setIcon(R.drawable.icon_beautify_3d_eye_angle)
            }
        )
        values.add(
            BeautyBaseData("亮眼").apply {
                setType(31)
                setIcon(R.drawable.icon_beautify_3d_bright_eye)
                setStrength(0.140f)
            }
        )
        values.add(
            BeautyBaseData("祛黑眼圈").apply {
                setType(32)
                setIcon(R.drawable.icon_beautify_plastic_remove_dark)
            }
        )
        values.add(
            BeautyBaseData("瘦脸").apply {
                setStrength(0.510f)
                setType(6)
                setIcon(R.drawable.icon_beautify_reshape_shrink_face)
            }
        )
        values.add(
            BeautyBaseData("小脸").apply {
                setType(7)
                setIcon(R.drawable.icon_beautify_reshape_shrink_jaw)
                setStrength(0.100f)
            }
        )
        values.add(
            BeautyBaseData("窄脸").apply {
                setType(11)
                setIcon(R.drawable.icon_beautify_narrow_face)
                setStrength(0.760f)
            }
        )

        values.add(
            BeautyBaseData("脸颊").apply {
                setType(26)
                setIcon(R.drawable.icon_beautify_plastic_thin_face)
            }
        )
        values.add(
            BeautyBaseData("苹果肌").apply {
                setType(35)
                setIcon(R.drawable.icon_beautify_apple_musle)
            }
        )
        values.add(
            BeautyBaseData("瘦鼻").apply {
                setStrength(0.050f)
                setType(20)
                setIcon(R.drawable.icon_beautify_narrow_nose)
            }
        )
        values.add(
            BeautyBaseData("侧脸隆鼻").apply {
                setType(30)
                setIcon(R.drawable.icon_beautify_profile_rhinoplasty)
            }
        )
        values.add(
            BeautyBaseData("长鼻").apply {
                setMinStrength(-1f)
                setType(21)
                setIcon(R.drawable.icon_beautify_nose_length)
            }
        )
        values.add(
            BeautyBaseData("祛法令纹").apply {
                setType(33)
                setIcon(R.drawable.icon_beautify_remove_nasolabial_folds)
            }
        )
        values.add(
            BeautyBaseData("缩人中").apply {
                setType(24)
                setIcon(R.drawable.icon_beautify_philtrum_length)
                setMinStrength(-1f)
            }
        )
        values.add(
            BeautyBaseData("嘴型").apply {
                setType(23)
                setIcon(R.drawable.icon_beautify_mouth_size)
                setStrength(0.720f)
            }
        )
        values.add(
            BeautyBaseData("小头").apply {
                setType(15)
                setIcon(R.drawable.icon_beautify_hinner_head)
                setStrength(0.760f)
            }
        )
        values.add(
            BeautyBaseData("额头").apply {
                setMinStrength(-1f)
                setType(25)
                setIcon(R.drawable.icon_beautify_hairline_height)
            }
        )
        values.add(
            BeautyBaseData("白牙").apply {
                setType(34)
                setIcon(R.drawable.icon_beautify_white_teeth)
            }
        )
        values.add(
            BeautyBaseData("下巴").apply {
                setType(22)
                setIcon(R.drawable.icon_beautify_chin_length)
                setStrength(0.210f)
            }
        )
        values.add(
            BeautyBaseData("瘦下颔").apply {
                setType(19)
                setIcon(R.drawable.icon_beautify_shrink_jawbone)
            }
        )
        values.add(createDivider())
        values.add(createTitleItem("调整"))
        values.add(
            BeautyBaseData("对比度").apply {
                setType(8)
                setIcon(R.drawable.icon_beautify_tone_contrast)
            }
        )
        values.add(
            BeautyBaseData("饱和度").apply {
                setType(9)
                setIcon(R.drawable.icon_beautify_tone_saturation)
            }
        )
        values.add(
            BeautyBaseData("锐化").apply {
                setType(14)
                setIcon(R.drawable.icon_beautify_tone_sharpen)
            }
        )
        values.add(
            BeautyBaseData("清晰度").apply {
                // The type here comes from defaultSize in com.sensetime.view, not from a literal
                // like the other entries.
                setType(defaultSize)
                setIcon(R.drawable.icon_beautify_tone_clear)
            }
        )
        return values
    }

    @JvmStatic
    fun getFilter() = get(FILTER_KEY) as? BeautyBaseData

    private fun createDivider() = BeautyBaseData("分割线").apply { setViewType(2) }

    /**
     *   滤镜
     */
    @JvmStatic
    fun getFilters(context: Context?): ArrayList<BeautyBaseData>? {
        // The !! throws a NullPointerException for a null context, even though the parameter is
        // declared nullable.
        val dir = context!!.getDir("libs", Context.MODE_PRIVATE)
        // Filter model paths are absolute paths under the app-private directory
        // libs/filter_portrait; this method does not check whether the files exist.
        val portrait = File(dir, "filter_portrait").absolutePath
        val values = ArrayList<BeautyBaseData>(11)
        // The first entry has an empty path and stands for the "no filter" choice.
        values.add(BeautyBaseData("", R.drawable.icon_beauty_none, "无"))
        values.add(
            BeautyBaseData(
                portrait + "/filter_style_lovely_1.5.0_v1.model",
                R.drawable.icon_beauty_filter_lovely,
                "可爱"
            )
        )
        values.add(
            BeautyBaseData(
                portrait + "/filter_style_warm_1.4.0_v1.model",
                R.drawable.icon_beauty_filter_warm,
                "温暖"
            )
        )
        values.add(
            BeautyBaseData(
                portrait + "/filter_style_star_1.4.0_v1.model",
                R.drawable.icon_beauty_filter_star,
                "明星"
            )
        )
        values.add(
            BeautyBaseData(
                portrait + "/filter_style_peach_1.5.0_v1.model",
                R.drawable.icon_beauty_filter_peach,
                "桃红"
            )
        )
        values.add(
            BeautyBaseData(
                portrait + "/filter_style_babypink_1.5.0_v1.model",
                R.drawable.icon_beauty_filter_babypink,
                "婴儿粉"
            )
        )
        values.add(
            BeautyBaseData(
                portrait + "/filter_style_modern_1.5.0_v1.model",
                R.drawable.icon_beauty_filter_modern,
                "摩登"
            )
        )
        values.add(
            BeautyBaseData(
                portrait + "/filter_style_bright_1.5.0_v1.model",
                R.drawable.icon_beauty_filter_bright,
                "明亮"
            )
        )
        values.add(
            BeautyBaseData(
                portrait + "/filter_style_ruby_1.5.0_v1.model",
                R.drawable.icon_beauty_filter_ruby,
                "红宝石"
            )
        )
        values.add(
            BeautyBaseData(
                portrait + "/filter_style_sakura_1.5.0_v1.model",
                R.drawable.icon_beauty_filter_sakura,
                "樱花"
            )
        )
        values.add(
            BeautyBaseData(
                portrait + "/filter_style_ol_1.5.0_v1.model",
                R.drawable.icon_beauty_filter_ol,
                "白领"
            )
        )
        // Applied after the list is built, so every entry, including the "no filter" one, starts
        // at strength 0.7.
        values.forEach { item ->
            item.setStrength(0.7f)
        }
        return values
    }

    @JvmStatic
    fun getSticker() = get(STICKER_KEY) as? BeautyBaseData

    private fun createTitleItem(title: String) =
        BeautyBaseData(title).apply { setViewType(1) }

    override fun put(name: String, obj: Any) {
        dataInterface?.put(name, obj)
    }

    /**
     * Copies strengths by matching name: each entry of getBasicParameters takes the strength of
     * every config item with an equal name, so when names repeat, the last match wins. The changes
     * go to the objects getBasicParameters returns, which persist across calls only when those
     * objects come from dataInterface. A null config does nothing.
     */
    fun applyConfig(config: List<BeautyBaseData>?) {
        config?.let {
            getBasicParameters().forEach { item ->
                config.forEach { configItem ->
                    if (configItem.name == item.name) {
                        item.setStrength(configItem.getStrength())
                    }
                }
            }
        }
    }

    /**
     * After this call, get returns null, put is ignored and getBasicParameters falls back to
     * building defaults.
     */
    fun resetDataInterface() {
        dataInterface = null
    }

    /**
     * Returns only the kept list and never scans the folder; it is null until getStickers(context)
     * succeeds or setStickers is called.
     */
    fun getStickers(): List<BeautyBaseData>? = stickers

    override fun get(name: String): Any?  {
        // Same result as dataInterface?.get(name): a stored null and a missing store both give
        // null.
        dataInterface?.get(name)?.let {
            return it
        }
        return null
    }


    fun getDataInterface() = dataInterface

    /**
     * 加载贴纸
     */
    fun getStickers(context: Context): List<BeautyBaseData>? {
        // Returns the kept list when it is non-empty. A null result from an earlier scan is not
        // stored, so a missing or empty folder is checked again on every call.
        if (!stickers.isNullOrEmpty()) {
            return stickers
        }
        val tempFolder = context.getDir("libs", Context.MODE_PRIVATE)
        val stickerFolder = File(tempFolder, "sticker")
        if (!stickerFolder.exists() || !stickerFolder.isDirectory) {
            return null
        }
        val listFiles = stickerFolder.listFiles()
        if (listFiles.isNullOrEmpty()) {
            return null
        }
        // Groups files by the part of the file name before the first dot, so cat.zip and cat.png
        // become one entry. A file named a.b.zip is grouped under "a".
        val stickerList = mutableMapOf<String, BeautyBaseData>()
        listFiles.forEach { file ->
            if (!file.isDirectory) {
                val filePath = file.absolutePath
                if (filePath.endsWith(".zip") || filePath.endsWith(".png")) {
                    val name = file.name.split(".")[0]
                    if (stickerList[name] == null) {
                        // Created by whichever of the pair is listed first, so the zip and png
                        // branches can fill in the same entry in either order.
                        stickerList[name] = BeautyBaseData("")
                    }
                    stickerList[name]?.let { item ->
                        if (filePath.endsWith(".zip")) {
                            // Only a .zip file gives the entry its path, its sticker id and view
                            // type 3; an entry built from a lone .png keeps only its icon path.
                            item.setPath(filePath)
                            item.setStickerId(name)
                            item.setViewType(3)
                        } else if (filePath.endsWith(".png")) {
                            item.setIconPath(filePath)
                        }
                    }
                }
            }
        }
        val list = stickerList.values.toMutableList()
        // Adds an entry with id "-1" and the "none" icon to every scanned list, so a successful
        // scan is never empty and is kept from then on.
        list.add(BeautyBaseData("").apply {
            setStickerId("-1")
            setViewType(3)
            setIcon(R.drawable.icon_beauty_none)
        })
        // listFiles gives no guaranteed order, so the list is sorted by sticker id as strings.
        // "-1" sorts ahead of any id starting with a digit or a letter, because '-' compares lower
        // than those characters.
        this.stickers = list.sortedBy { it.getStickerId() }
        return stickers
    }

    fun setStickers(stickers: List<BeautyBaseData>?) {
        // Replaces the kept list. Passing null or an empty list makes the next
        // getStickers(context) scan the folder again.
        this.stickers = stickers
    }

    fun setDataInterface(dataInterface: BeautyDataInterface?) {
        this.dataInterface = dataInterface
    }
}
