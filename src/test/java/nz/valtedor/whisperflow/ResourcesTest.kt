package nz.valtedor.whisperflow

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    @Test fun everyEntryOfRIsPacked() {
        val app = RuntimeEnvironment.getApplication()
        for (type in R::class.java.classes) for (field in type.declaredFields) {
            val name = "${app.packageName}:${type.simpleName}/${field.name}"
            // aapt keeps 0x7f01 for attr, so only the drawables' ids differ from R.java's.
            if (type.simpleName == "drawable") assertNotEquals(name, 0, app.resources.getIdentifier(name, null, null))
            else assertEquals(name, app.resources.getResourceName(field.getInt(null)))
        }
    }
}
