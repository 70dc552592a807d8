package nz.valtedor.whisperflow

/**
 * On-device edit commands applied to the last transcript: capitalisation,
 * deletions, case, line deletion. Anything else returns null.
 */
object EditCommands {

    // An utterance whose first three words include one of these reads as an edit request.
    private val EDIT_VERBS = setOf(
        "make", "change", "fix", "replace", "delete", "remove", "add", "set",
        "turn", "capitalize", "capitalise", "uppercase", "lowercase", "scratch",
        "undo", "rewrite", "reword", "shorten", "expand", "format", "spell")

    fun matches(instruction: String): Boolean = apply("", instruction) != null

    /** True for a recognised command, or when one of the first three words is an edit verb. */
    fun looksLikeInstruction(instruction: String): Boolean {
        if (matches(instruction)) return true
        val words = instruction.trim().lowercase()
            .split(Regex("\\s+")).filter { it.isNotBlank() }.take(3)
        return words.any { it in EDIT_VERBS }
    }

    fun apply(last: String, instruction: String): String? {
        return when (instruction.trim().lowercase()) {
            "capitalize that", "capitalise it", "capitalize it", "capitalise that"
                -> last.trimStart().replaceFirstChar { it.uppercase() }
            "delete that", "undo that", "remove that", "scratch that"
                -> ""
            "scratch the last word", "delete last word", "delete the last word"
                -> last.trimEnd().substringBeforeLast(' ', "").trimEnd()
            "make that lowercase", "make it lowercase"
                -> last.lowercase()
            "make that uppercase", "make it uppercase", "all caps"
                -> last.uppercase()
            "delete last line", "delete the last line"
                -> last.substringBeforeLast('\n', "").trimEnd()
            else -> null
        }
    }
}
