package nz.valtedor.whisperflow

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class EditCommandsTest {
    private val last = "first line\nsecond line here"

    @Test fun commandsEditTheLastTranscript() {
        assertEquals("first line", EditCommands.apply(last, "Delete the last line"))
        assertEquals("first line\nsecond line", EditCommands.apply(last, "scratch the last word"))
        assertEquals("First line\nsecond line here", EditCommands.apply(last, "capitalize that"))
        assertEquals(last.uppercase(), EditCommands.apply(last, " all caps "))
        assertEquals("", EditCommands.apply(last, "scratch that"))
        assertNull(EditCommands.apply(last, "translate to french"))
        assertTrue(EditCommands.matches("make it lowercase"))
    }

    @Test fun instructionsAreTellFromDictation() {
        assertTrue(EditCommands.looksLikeInstruction("delete that"))
        assertTrue(EditCommands.looksLikeInstruction("make the second line bold"))
        assertTrue(EditCommands.looksLikeInstruction("please  could Rewrite this"))
        assertFalse(EditCommands.looksLikeInstruction("please could you rewrite this"))
        assertFalse(EditCommands.looksLikeInstruction("meet me at noon"))
    }
}
