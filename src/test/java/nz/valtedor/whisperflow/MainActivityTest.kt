package nz.valtedor.whisperflow

import android.content.Intent
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test fun launchMigratesTheEngineAndShowsTheAppName() {
        val app = RuntimeEnvironment.getApplication()
        Prefs.setEngine(app, Prefs.ENGINE_HTTP)
        val launch: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        Robolectric.buildActivity(MainActivity::class.java, launch).setup().use {
            val activity = it.get()
            assertEquals(Prefs.ENGINE_PARAKEET, Prefs.engine(activity))
            val shown = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as TextView
            assertEquals("WhisperFlow", shown.text.toString())
        }
    }
}
