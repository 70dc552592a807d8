package nz.valtedor.whisperflow

import android.content.Context

object Auth {
    /** The stored session's access token, or null when signed out. */
    fun accessToken(c: Context): String? = Session.load(c)?.accessToken
}
