/*
 * Retrofit call adapter factory that accepts only service methods declared to return a
 * parameterized RetrofitRequest and passes their type argument to RetrofitCallAdapter.
 */
package com.welnotix.android.framework.utils.retrofit

import retrofit2.CallAdapter
import retrofit2.Retrofit
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class RetrofitRequestCallFactory : CallAdapter.Factory()  {

    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        if (getRawType(returnType) != RetrofitRequest::class.java) {
            return null;
        }
        if (returnType !is ParameterizedType) {
            return null;
        }

        // For RetrofitRequest<UserResult>, argument 0 resolves to UserResult, and a wildcard
        // resolves to its upper bound; that type becomes the response type.
        val responseType = getParameterUpperBound(0, returnType);
        return RetrofitCallAdapter(responseType);
    }

    companion object {
        /**
         * Create an instance of CallAdapterFactory and return.
         * @return CallAdapterFactory
         */
        fun create(): RetrofitRequestCallFactory {
            return RetrofitRequestCallFactory();
        }
    }
}
