package nz.valtedor.whisperflow

import android.content.Context
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    private val c: Context = RuntimeEnvironment.getApplication()
    private lateinit var server: Process

    @Before fun startStandIn() {
        // The JVM's own HttpURLConnection refuses PATCH; a device's, Android's okhttp, takes it.
        URL.setURLStreamHandlerFactory { if (it == "http") com.android.okhttp.HttpHandler() else null }
        val java = System.getProperty("java.home") + "/bin/java"
        server = ProcessBuilder(java, "stubs/ProfileServer.java", "0").redirectErrorStream(true).start()
        val port = server.inputStream.bufferedReader().readLine().substringAfterLast(':')
        Prefs.setApiBase(c, "http://127.0.0.1:$port/")
    }

    @After fun stopStandIn() { server.destroy() }

    @Test fun scopeReachesTheAccountOnlyWhenSignedIn() {
        Profile.pushScope(c, Prefs.SCOPE_MONTH)
        assertNull(Profile.fetchScope(c))
        Session.save(c, Session("u1", "token-1"))
        assertNull(Profile.fetchScope(c))
        Profile.pushScope(c, Prefs.SCOPE_MONTH)
        Profile.pushScope(c, "decade")
        assertEquals(Prefs.SCOPE_MONTH, Profile.fetchScope(c))
        Session.save(c, Session("u2", "token-2"))
        Profile.pushScope(c, Prefs.SCOPE_TODAY)
        assertEquals(Prefs.SCOPE_TODAY, Profile.fetchScope(c))
        server.destroy(); server.waitFor()
        assertNull(Profile.fetchScope(c))
    }
}
