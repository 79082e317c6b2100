/*
 * Encodes a non-empty string as a QR code and paints it into an ARGB_8888 bitmap of the requested
 * size, one colour for set matrix cells and another for clear ones. Character set, error
 * correction level and margin reach the encoder only when non-empty. Empty content, a non-positive
 * size or an encoding failure gives null.
 */
package com.elvedor.android.utils

import android.graphics.Bitmap
import android.text.TextUtils
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import java.util.Hashtable

object ZXingUtils {
    /**
     * 生成二维码
     * @param content 要转换的地址或字符串,可以是中文
     */
    fun generateQrCode(content: String?, width: Int, height: Int, character_set: String?, error_correction_level: String?, margin: String?, color_black: Int, color_white: Int): Bitmap? {
        if (TextUtils.isEmpty(content)) { // 首先判断is否为空
            return null
        }
        // Zero or negative sizes never reach the encoder.
        if (width <= 0 || height <= 0) {
            return null
        }
        try {
            /** 2.设置二维码相关配置  */
            val hints = Hashtable<EncodeHintType, String?>()
            if (!TextUtils.isEmpty(character_set)) {
                hints[EncodeHintType.CHARACTER_SET] = character_set //字符转码格式设置
            }
            if (!TextUtils.isEmpty(error_correction_level)) {
                hints[EncodeHintType.ERROR_CORRECTION] = error_correction_level //容错级别设置
            }
            if (!TextUtils.isEmpty(margin)) {
                hints[EncodeHintType.MARGIN] = margin //空白边距设置
            }
            /** 3.生成二维码  */
            val bitMatrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints) //要转换的地址或字符串,可以是中文
            /** 4.创建像素数组,并根据BitMatrix(位矩阵)对象为数组元素赋颜色值  */
            val pixels = IntArray(width * height)
            for (y in 0 until height) {
                for (x in 0 until width) {
                    if (bitMatrix[x, y]) { //判断是否需要填充颜色
                        pixels[y * width + x] = color_black
                    } else {
                        pixels[y * width + x] = color_white
                    }
                }
            }
            /** 5.创建Bitmap对象,根据像素数组设置Bitmap每个像素点的颜色值,之后返回Bitmap对象  */
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            // Stride equals width because the array has no padding between rows.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
            return bitmap
        } catch (e: WriterException) {
            // Only WriterException is caught; after printing the trace the method falls through to
            // return null.
            e.printStackTrace()
        }
        return null
    }
}
