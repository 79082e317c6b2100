/*
 * Builds a serialized nine-patch chunk for a bitmap, with the single pixel column and row at its
 * centre as the stretchable region, so a plain bitmap can stretch like a nine-patch.
 */
package com.welnotix.android.utils

import android.graphics.Bitmap

import java.nio.ByteBuffer
import java.nio.ByteOrder

object NineChunkUtils {

    fun buildNinePatchChunk(bitmap: Bitmap): ByteArray {

        val xDivs: IntArray
        val yDivs: IntArray

        // For a width of 100 the x divs are 50 and 51, a one-pixel band.
        xDivs = intArrayOf(bitmap.width / 2, bitmap.width / 2 + 1)
        yDivs = intArrayOf(bitmap.height / 2, bitmap.height / 2 + 1)

        // 84 bytes: four header bytes, six ints of skip and padding, one skip int, four div ints
        // and nine color ints (4+24+4+16+36).
        val buffer =
                ByteBuffer.allocate(84).order(ByteOrder.nativeOrder())

        buffer.put(0x01)//was translated
        buffer.put(2.toByte())//divx size
        buffer.put(2.toByte())//divy size
        buffer.put(9.toByte())//color size

        buffer.putInt(0)//skip
        buffer.putInt(0)

        buffer.putInt(0)//padding
        buffer.putInt(0)
        buffer.putInt(0)
        buffer.putInt(0)

        buffer.putInt(0)//skip
        buffer.putInt(xDivs[0])
        buffer.putInt(xDivs[1])
        buffer.putInt(yDivs[0])
        buffer.putInt(yDivs[1])
        for (i in 0 until 9) {
            buffer.putInt(1)
        }
        return buffer.array()
    }

}
