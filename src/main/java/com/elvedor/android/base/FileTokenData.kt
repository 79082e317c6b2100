package com.elvedor.android.base

import com.welnotix.android.sdk.lib.request.BaseResult
import java.io.Serializable

/**
 * 上传token返回数据
 *
 * @property domain String? 域
 * @property token String? token
 * @property filekey String? 文件唯一标识
 */
class FileTokenData: BaseResult(), Serializable {
    /**
     * Each field stays null unless set, so check before using it for an upload.
     */
    var domain: String? = null
    var token: String? = null
    var filekey: String? = null
}
