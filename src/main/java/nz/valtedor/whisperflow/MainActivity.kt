package nz.valtedor.whisperflow

import android.app.Activity
import android.os.Bundle
import android.widget.TextView

/** The launcher screen: runs the one-time settings migration and shows the app's name. */
class MainActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Prefs.migrateEngineV1(this)
        setContentView(TextView(this).apply { setText(R.string.app_name) })
    }
}
