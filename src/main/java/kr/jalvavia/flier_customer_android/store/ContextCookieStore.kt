/*
 * A CookieStore kept in the app's shared preferences, so that the server's session cookie
 * survives a new HTTP client and a restart of the app. Expired cookies are dropped when read.
 */
package kr.jalvavia.flier_customer_android.store

import android.content.Context
import java.text.SimpleDateFormat
import java.net.CookieManager
import java.net.CookieStore
import java.net.HttpCookie
import java.net.URI
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class ContextCookieStore(context: Context) : CookieStore {
    private val preferences = context.getSharedPreferences("cookies", Context.MODE_PRIVATE)
    private val memory = CookieManager().cookieStore

    init {
        preferences.all.forEach { (key, value) ->
            val uri = URI(key.substringBefore('|'))
            HttpCookie.parse(value as String).forEach { memory.add(uri, it) }
        }
    }

    private fun keyOf(uri: URI?, cookie: HttpCookie) = "${uri ?: ""}|${cookie.domain}|${cookie.path}|${cookie.name}"

    @Synchronized
    override fun add(uri: URI?, cookie: HttpCookie) {
        memory.add(uri, cookie)
        val root = uri?.let { URI(it.scheme, it.authority, null, null, null) }
        if (cookie.maxAge == 0L) preferences.edit().remove(keyOf(root, cookie)).apply()
        else preferences.edit().putString(keyOf(root, cookie), toHeader(cookie)).apply()
    }

    private fun toHeader(cookie: HttpCookie): String {
        val parts = mutableListOf("${cookie.name}=${cookie.value}")
        cookie.domain?.let { parts += "Domain=$it" }
        cookie.path?.let { parts += "Path=$it" }
        if (cookie.maxAge > 0) parts += "Expires=" + SimpleDateFormat("EEE',' dd-MMM-yyyy HH:mm:ss 'GMT'", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("GMT") }
            .format(Date(System.currentTimeMillis() + cookie.maxAge * 1000))
        return "Set-Cookie: " + parts.joinToString("; ")
    }

    @Synchronized override fun get(uri: URI): List<HttpCookie> = memory.get(uri)
    @Synchronized override fun getCookies(): List<HttpCookie> = memory.cookies
    @Synchronized override fun getURIs(): List<URI> = memory.urIs

    @Synchronized
    override fun remove(uri: URI?, cookie: HttpCookie): Boolean {
        val root = uri?.let { URI(it.scheme, it.authority, null, null, null) }
        preferences.edit().remove(keyOf(root, cookie)).apply()
        return memory.remove(uri, cookie)
    }

    @Synchronized
    override fun removeAll(): Boolean {
        preferences.edit().clear().apply()
        return memory.removeAll()
    }
}
