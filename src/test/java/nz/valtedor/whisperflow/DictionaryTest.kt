package nz.valtedor.whisperflow

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DictionaryTest {
    private val c: Context = RuntimeEnvironment.getApplication()

    @Test fun snippetsReplacementsStarsAndNearMisses() {
        Dictionary.addWord(c, "Kubernetes", null)
        Dictionary.addWord(c, "gpt", "GPT")
        Dictionary.addWord(c, "wf", "whisperflow")
        Dictionary.addSnippet(c, "my address", "12 Example Street")
        assertEquals("12 Example Street", Dictionary.apply(c, " My address "))
        assertEquals("i deploy Kubernetes with GPT", Dictionary.apply(c, "i deploy kubernetis with gpt"))
        assertEquals("Whisperflow is on", Dictionary.apply(c, "Wf is on"))
        assertEquals("an awful whisperflow", Dictionary.apply(c, "an awful wf"))

        Dictionary.addWord(c, "colour", "color")
        Dictionary.addWord(c, "colour", "hue")
        assertEquals("the color", Dictionary.apply(c, "the colour"))
        Dictionary.toggleStar(c, 4)
        assertEquals("the hue", Dictionary.apply(c, "the colour"))

        Dictionary.removeWord(c, 0)
        Dictionary.removeSnippet(c, 0)
        assertEquals("kubernetis", Dictionary.apply(c, "kubernetis"))
        assertEquals("My address", Dictionary.apply(c, "My address"))
    }

    @Test fun phoneticLayerLeavesCommonWordsAndPunctuation() {
        Dictionary.addWord(c, "Thera", null)
        Dictionary.addWord(c, "Tauranga Moana", null)
        assertEquals("there it is", Dictionary.apply(c, "there it is"))
        assertEquals("Ask Thera, then  Tauranga Moana!", Dictionary.apply(c, "Ask therra, then  toranga  mona!"))
        assertEquals("toranga, mona", Dictionary.apply(c, "toranga, mona"))
    }
}
