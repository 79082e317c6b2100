/*
 * Retrofit converter factory that returns the raw response text for methods declared to return
 * String. It declines every other type, so Retrofit moves on to the next registered factory. It
 * must be added before a Gson factory, which would otherwise also accept String.
 */
package com.welnotix.android.framework.utils.retrofit

import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * 返回类型为 String 的接口（Flint 配置等）直接取响应原文，其余类型交给后面的 Gson 转换
 */
class StringConverterFactory private constructor() : Converter.Factory() {

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? {
        if (type == String::class.java) {
            // string() reads the whole body into memory and decodes it with the response charset,
            // or UTF-8 when none is given.
            return Converter<ResponseBody, String> { body -> body.string() }
        }
        return null
    }

    companion object {
        @JvmStatic
        fun create(): StringConverterFactory = StringConverterFactory()
    }
}
