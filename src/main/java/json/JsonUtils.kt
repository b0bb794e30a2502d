package json

import com.google.gson.Gson

object JsonUtils {
    private val gson = Gson()

    /** The parsed object, or null where the text does not parse into it. */
    fun <T> fromJson(json: String?, clazz: Class<T>): T? =
        try {
            gson.fromJson(json, clazz)
        } catch (e: Exception) {
            null
        }
}
