package nz.valtedor.whisperflow

import android.content.Context
import android.util.Log
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject

/**
 * The stats-scope preference stored on the user's account. Every function is
 * best-effort: failures are logged, never thrown, and callers fall back to
 * the local Prefs.statsScope.
 */
object Profile {
    private const val TAG = "WFProfile"
    private val VALID = setOf(Prefs.SCOPE_TODAY, Prefs.SCOPE_MONTH, Prefs.SCOPE_LIFE)

    /** Account stats scope, or null (signed out / offline / bad row) = use the
     *  local Prefs.statsScope fallback. */
    fun fetchScope(c: Context): String? {
        val token = Auth.accessToken(c) ?: return null // signed out = local scope only
        val uid = Session.load(c)?.userId ?: return null
        return try {
            val conn = (URL("${Prefs.apiBase(c)}/profiles?id=eq.$uid&select=stats_scope")
                .openConnection() as HttpURLConnection).apply {
                connectTimeout = 6_000; readTimeout = 10_000
                setRequestProperty("apikey", "")
                setRequestProperty("Authorization", "Bearer $token")
            }
            try {
                if (conn.responseCode !in 200..299) return null
                val rows = JSONArray(conn.inputStream.bufferedReader().readText())
                val scope = if (rows.length() > 0) rows.getJSONObject(0).optString("stats_scope") else ""
                if (scope in VALID) scope else null
            } finally {
                conn.disconnect()
            }
        } catch (e: Exception) {
            Log.i(TAG, "scope fetch unavailable (${e.javaClass.simpleName})")
            null
        }
    }

    /** Best-effort save of the scope to the account; invalid scopes and
     *  signed-out users are ignored. */
    fun pushScope(c: Context, scope: String) {
        if (scope !in VALID) return
        val token = Auth.accessToken(c) ?: return
        val uid = Session.load(c)?.userId ?: return
        try {
            val body = JSONObject().put("stats_scope", scope).toString()
                .toByteArray(Charsets.UTF_8)
            val conn = (URL("${Prefs.apiBase(c)}/profiles?id=eq.$uid")
                .openConnection() as HttpURLConnection).apply {
                requestMethod = "PATCH"
                doOutput = true
                connectTimeout = 6_000; readTimeout = 10_000
                setRequestProperty("apikey", "")
                setRequestProperty("Authorization", "Bearer $token")
                setRequestProperty("Content-Type", "application/json")
                setRequestProperty("Prefer", "return=minimal")
                setFixedLengthStreamingMode(body.size)
            }
            try {
                conn.outputStream.use { it.write(body) }
                conn.responseCode
            } finally {
                conn.disconnect()
            }
        } catch (e: Exception) {
            Log.i(TAG, "scope push unavailable (${e.javaClass.simpleName})")
        }
    }
}
