package nz.valtedor.whisperflow

import android.content.Context

/**
 * The signed-in account, kept in the app's SharedPreferences. Signing in is
 * the sign-in service's job; it hands its result to save.
 */
data class Session(val userId: String, val accessToken: String) {
    companion object {
        private const val FILE = "whisperflow_session"
        private fun sp(c: Context) = c.getSharedPreferences(FILE, Context.MODE_PRIVATE)

        /** The stored session, or null when signed out. */
        fun load(c: Context): Session? {
            val uid = sp(c).getString("user_id", null) ?: return null
            val token = sp(c).getString("access_token", null) ?: return null
            return Session(uid, token)
        }

        fun save(c: Context, s: Session) =
            sp(c).edit().putString("user_id", s.userId).putString("access_token", s.accessToken).apply()
    }
}
