package logging

import android.util.Log
import okhttp3.Interceptor
import okhttp3.Response

/** Logs each request and its answer under tag, and passes both on unchanged. */
class HttpLogInterceptor(private val tag: String) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        Log.i(tag, "--> ${request.method} ${request.url}")
        val response = chain.proceed(request)
        Log.i(tag, "<-- ${response.code} ${request.url} ${response.peekBody(Long.MAX_VALUE).string()}")
        return response
    }
}
