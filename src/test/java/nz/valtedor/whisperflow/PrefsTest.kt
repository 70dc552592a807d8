package nz.valtedor.whisperflow

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PrefsTest {
    private val c: Context = RuntimeEnvironment.getApplication()

    @Test fun settingsReadDefaultsUntilWritten() {
        assertEquals(Prefs.ENGINE_PARAKEET, Prefs.engine(c))
        assertEquals(Prefs.DEFAULT_API_BASE, Prefs.apiBase(c))
        assertEquals(Prefs.SCOPE_LIFE, Prefs.statsScope(c))
        assertTrue(Prefs.liveMode(c))
        assertFalse(Prefs.historyEnabled(c))
        assertEquals(240, Prefs.bubbleY(c))
        Prefs.setStatsScope(c, Prefs.SCOPE_MONTH)
        Prefs.setBubblePos(c, 10, 20)
        assertEquals(Prefs.SCOPE_MONTH, Prefs.statsScope(c))
        assertEquals(20, Prefs.bubbleY(c))

        Prefs.setPenMode(c, true)
        assertTrue(Prefs.penMode(c))
        assertFalse(Prefs.imeOnly(c))

        Prefs.setApiBase(c, "http://x/")
        assertEquals("http://x", Prefs.apiBase(c))
    }

    @Test fun proOnlySettingsAndPolishFallback() {
        Prefs.setMode(c, Prefs.MODE_CORRECTING)
        assertEquals(Prefs.POLISH_FULL, Prefs.polishLevel(c))
        assertFalse(Prefs.cloudFinish(c))
        assertFalse(Prefs.correcting(c))
        Prefs.setTier(c, Prefs.TIER_PRO)
        assertTrue(Prefs.cloudFinish(c))
        assertTrue(Prefs.correcting(c))

        c.getSharedPreferences("whisperflow", Context.MODE_PRIVATE).edit().putBoolean("cleanup", false).apply()
        assertEquals(Prefs.POLISH_VERBATIM, Prefs.polishLevel(c))
        assertFalse(Prefs.cloudFinish(c))
        Prefs.setCloudFinish(c, true)
        assertEquals(Prefs.POLISH_FULL, Prefs.polishLevel(c))
    }

    private fun migrated(baseUrl: String?): String {
        val raw = c.getSharedPreferences("whisperflow", Context.MODE_PRIVATE)
        raw.edit().clear().putString("engine", Prefs.ENGINE_HTTP).apply()
        if (baseUrl != null) Prefs.setBaseUrl(c, baseUrl)
        Prefs.migrateEngineV1(c)
        return Prefs.engine(c)
    }

    @Test fun engineMigrationMovesOnlyDefaultHttpOnce() {
        assertEquals(Prefs.ENGINE_PARAKEET, migrated(null))
        assertEquals(Prefs.ENGINE_PARAKEET, migrated(" "))
        assertEquals(Prefs.ENGINE_PARAKEET, migrated(Prefs.LEGACY_BASE_URL + "/"))
        assertEquals(Prefs.ENGINE_HTTP, migrated("http://192.0.2.1:9000"))

        Prefs.setEngine(c, Prefs.ENGINE_HTTP); Prefs.setBaseUrl(c, "")
        Prefs.migrateEngineV1(c)
        assertEquals(Prefs.ENGINE_HTTP, Prefs.engine(c))
    }
}
