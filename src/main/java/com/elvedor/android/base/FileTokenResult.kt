package com.elvedor.android.base

import com.welnotix.android.sdk.lib.request.BaseResult
import java.io.Serializable

/**
 * 文件上传token返回
 *
 * @property data FileTokenData? 数据
 */
class FileTokenResult: BaseResult(), Serializable {
    /**
     * Null when not set; check it before reading the token.
     */
    var data: FileTokenData? = null
}
