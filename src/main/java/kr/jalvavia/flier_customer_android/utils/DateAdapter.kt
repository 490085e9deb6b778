/*
 * Converts java.util.Date to and from JSON strings for Gson, using the pattern "EEE, dd MMM yyyy
 * HH:mm:ss z" with English day and month names. The formatter is set to UTC in init, so serialized
 * times are written in UTC whatever the device's zone. Each adapter instance holds its own
 * SimpleDateFormat, which serialize and deserialize share.
 */
package kr.jalvavia.flier_customer_android.utils

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class DateAdapter : JsonSerializer<Date>, JsonDeserializer<Date> {

    private var dateFormat: SimpleDateFormat

    init {
        dateFormat = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH)
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
    }

    @Throws(JsonParseException::class)
    override fun deserialize(json: JsonElement?, typeOfT: Type, context: JsonDeserializationContext): Date {
        try {
            // Parse failures are rethrown as JsonParseException, so Gson reports them as JSON
            // errors rather than as ParseException.
            return this.dateFormat.parse(json?.asString)
        } catch (e: ParseException) {
            throw JsonParseException(e)
        }
    }

    override fun serialize(src: Date, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        return JsonPrimitive(this.dateFormat.format(src))
    }
}
