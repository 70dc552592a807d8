package nz.valtedor.whisperflow

import android.content.Context
import android.util.Log

/**
 * Single source of truth for user settings, kept in the app's
 * SharedPreferences file.
 */
object Prefs {
    private const val FILE = "whisperflow"

    const val DEFAULT_BASE_URL = ""
    // Base URL of older installs; the one-time engine migration below treats
    // it like an unset base_url.
    const val LEGACY_BASE_URL = "https://legacy.example/whisperflow"

    const val ENGINE_HTTP = "http"
    const val ENGINE_LOCAL = "local"
    // The default engine.
    const val ENGINE_PARAKEET = "local-parakeet"

    const val DEFAULT_API_BASE = "https://api.example"
    const val DEFAULT_MODEL_BASE = "https://models.example"
    const val TIER_FREE = "free"; const val TIER_PRO = ""

    // Stats scope (which numbers the bubble + IME show). Local value; the
    // account-side value is read and written by Profile.
    const val SCOPE_TODAY = "today"; const val SCOPE_MONTH = "month"; const val SCOPE_LIFE = "life"

    private fun sp(c: Context) = c.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    fun baseUrl(c: Context): String = sp(c).getString("base_url", DEFAULT_BASE_URL)!!.trimEnd('/')
    fun setBaseUrl(c: Context, v: String) = sp(c).edit().putString("base_url", v.trim().trimEnd('/')).apply()

    // Overridable like base_url so another back end can be used without a rebuild.
    fun apiBase(c: Context): String = sp(c).getString("api_base", DEFAULT_API_BASE)!!.trimEnd('/')
    fun setApiBase(c: Context, v: String) = sp(c).edit().putString("api_base", v.trim().trimEnd('/')).apply()
    fun modelBase(c: Context): String = sp(c).getString("model_base", DEFAULT_MODEL_BASE)!!.trimEnd('/')
    fun setModelBase(c: Context, v: String) = sp(c).edit().putString("model_base", v.trim().trimEnd('/')).apply()
    // Time of the last license check (0 = never).
    fun licenseCheckedAt(c: Context): Long = sp(c).getLong("license_checked_at", 0L)
    fun setLicenseCheckedAt(c: Context, v: Long) = sp(c).edit().putLong("license_checked_at", v).apply()

    fun penMode(c: Context): Boolean = sp(c).getBoolean("pen_mode", false)
    fun setPenMode(c: Context, v: Boolean) = sp(c).edit().putBoolean("pen_mode", v).apply()

    fun engine(c: Context): String = sp(c).getString("engine", ENGINE_PARAKEET)!!
    fun setEngine(c: Context, v: String) = sp(c).edit().putString("engine", v).apply()

    // One-time migration: a stored ENGINE_HTTP whose base_url is unset, blank
    // or the legacy default is moved to the on-device Parakeet engine.
    fun migrateEngineV1(c: Context) {
        val s = sp(c)
        if (s.getBoolean("engine_migrated_v1", false)) return
        s.edit().putBoolean("engine_migrated_v1", true).apply()
        val engine = s.getString("engine", null)
        val base = s.getString("base_url", null)?.trimEnd('/')
        if (engine == ENGINE_HTTP && (base.isNullOrBlank() || base == LEGACY_BASE_URL)) {
            setEngine(c, ENGINE_PARAKEET)
            Log.i("WFPrefs", "engine migrated http -> parakeet (default base_url)")
        }
    }

    fun tier(c: Context): String = sp(c).getString("tier", TIER_FREE)!!
    fun setTier(c: Context, v: String) = sp(c).edit().putString("tier", v).apply()
    fun isPro(c: Context): Boolean = tier(c) == TIER_PRO

    // Polish levels. Without a stored level, the legacy boolean `cleanup`
    // decides: true (default) = POLISH_FULL, false = POLISH_VERBATIM.
    const val POLISH_VERBATIM = "verbatim"; const val POLISH_PUNCT = "punctuation"; const val POLISH_FULL = "polish"
    fun polishLevel(c: Context): String =
        sp(c).getString("polish_level", null)
            ?: if (sp(c).getBoolean("cleanup", true)) POLISH_FULL else POLISH_VERBATIM
    fun setPolishLevel(c: Context, v: String) = sp(c).edit().putString("polish_level", v).apply()
    // True once a polish level has ever been stored.
    fun polishLevelChosen(c: Context): Boolean = sp(c).contains("polish_level")

    // Pro user has seen the one-time Pro welcome.
    fun proWelcomed(c: Context): Boolean = sp(c).getBoolean("pro_welcomed", false)
    fun setProWelcomed(c: Context, v: Boolean) = sp(c).edit().putBoolean("pro_welcomed", v).apply()

    // Boolean view of the polish level: Pro and anything but verbatim.
    fun cloudFinish(c: Context): Boolean = isPro(c) && polishLevel(c) != POLISH_VERBATIM
    fun setCloudFinish(c: Context, v: Boolean) =
        setPolishLevel(c, if (v) POLISH_FULL else POLISH_VERBATIM)

    // Live partial transcript while recording. Default on.
    fun liveMode(c: Context): Boolean = sp(c).getBoolean("live_mode", true)
    fun setLiveMode(c: Context, v: Boolean) = sp(c).edit().putBoolean("live_mode", v).apply()
    fun immersiveHide(c: Context): Boolean = sp(c).getBoolean("immersive_hide", true)
    fun setImmersiveHide(c: Context, v: Boolean) = sp(c).edit().putBoolean("immersive_hide", v).apply()
    // Opt-in (default false).
    fun liveStreaming(c: Context): Boolean = sp(c).getBoolean("live_streaming", false)
    fun setLiveStreaming(c: Context, v: Boolean) = sp(c).edit().putBoolean("live_streaming", v).apply()

    // Correcting mode only takes effect for Pro users.
    fun correcting(c: Context): Boolean =
        isPro(c) && mode(c) == MODE_CORRECTING

    const val MODE_VOICE = "voice"
    const val MODE_CORRECTING = "correcting"

    fun mode(c: Context): String = sp(c).getString("mode", MODE_VOICE)!!
    fun setMode(c: Context, v: String) = sp(c).edit().putString("mode", v).apply()

    fun imeOnly(c: Context): Boolean = sp(c).getBoolean("ime_only", false)
    fun setImeOnly(c: Context, v: Boolean) = sp(c).edit().putBoolean("ime_only", v).apply()

    fun onboarded(c: Context): Boolean = sp(c).getBoolean("onboarded", false)
    fun setOnboarded(c: Context, v: Boolean) = sp(c).edit().putBoolean("onboarded", v).apply()

    // Which window the IME + bubble stats show (local value).
    fun statsScope(c: Context): String = sp(c).getString("stats_scope", SCOPE_LIFE)!!
    fun setStatsScope(c: Context, v: String) = sp(c).edit().putString("stats_scope", v).apply()

    // History is opt-in: default off.
    fun historyEnabled(c: Context): Boolean = sp(c).getBoolean("history_enabled", false)
    fun setHistoryEnabled(c: Context, v: Boolean) = sp(c).edit().putBoolean("history_enabled", v).apply()

    // Bubble position survives app close.
    fun bubbleX(c: Context): Int = sp(c).getInt("bubble_x", 0)
    fun bubbleY(c: Context): Int = sp(c).getInt("bubble_y", 240)
    fun setBubblePos(c: Context, x: Int, y: Int) =
        sp(c).edit().putInt("bubble_x", x).putInt("bubble_y", y).apply()
}
