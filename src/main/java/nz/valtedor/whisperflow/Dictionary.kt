/*
 * Keeps the user's word list and snippet cues as one JSON document in private shared preferences,
 * and rewrites finished transcripts with them. Mutators load the whole document, change it with
 * the pure JSON helpers and save it back. Saving clears the cached rule list and phonetic
 * corrector, so the next apply rebuilds both. Apply checks rules in order: a whole-utterance
 * snippet cue, then whole-word replacements, then the phonetic layer.
 */
package nz.valtedor.whisperflow

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import org.json.JSONArray
import org.json.JSONObject

object Dictionary {
    private const val FILE = "fastspoken_dict"
    private val EMPTY = """{"version":2,"words":[],"snippets":[],"settings":{}}"""
    private fun sp(c: Context) = c.getSharedPreferences(FILE, Context.MODE_PRIVATE)
    /**
     * A missing blob or one that fails to parse falls back to the empty document, so callers
     * always get a usable object.
     */
    fun load(c: Context): JSONObject = try { JSONObject(sp(c).getString("blob", null) ?: EMPTY) } catch (e: Exception) { JSONObject(EMPTY) }
    fun save(c: Context, blob: JSONObject) {
        sp(c).edit().putString("blob", blob.toString()).apply()
        // Clears the caches so that edits take effect on the next apply.
        cached = null; corrector = null; correctorBuilt = false
    }

    /**
     * Cue is true for snippet rules and false for word rules.
     */
    private data class Rule(val term: String, val replacement: String?, val cue: Boolean)
    private var cached: List<Rule>? = null
    private var corrector: VocabCorrector? = null
    /**
     * Lets a corrector that was built as null count as built, so a failed or empty build is not
     * retried until the next save.
     */
    private var correctorBuilt = false

    private fun rules(c: Context): List<Rule> {
        cached?.let { return it }
        val out = mutableListOf<Rule>()
        try {
            val blob = load(c)
            val words = blob.optJSONArray("words") ?: JSONArray()
            val starred = mutableListOf<Rule>(); val rest = mutableListOf<Rule>()
            for (i in 0 until words.length()) {
                val o = words.optJSONObject(i) ?: continue
                val t = o.optString("term").trim(); if (t.isEmpty()) continue
                val r = o.optString("replacement").takeIf { it.isNotBlank() }
                val rule = Rule(t, r, false)
                if (o.optBoolean("star")) starred.add(rule) else rest.add(rule)
            }
            // Rules are applied in list order, so starred words get the first chance to match.
            out.addAll(starred + rest)   // starred beat non-starred
            val snips = blob.optJSONArray("snippets") ?: JSONArray()
            for (i in 0 until snips.length()) {
                val o = snips.optJSONObject(i) ?: continue
                val cue = o.optString("").trim(); if (cue.isEmpty()) continue
                out.add(Rule(cue, o.optString("text").takeIf { it.isNotBlank() }, true))
            }
        } catch (_: Exception) { }
        cached = out
        return out
    }

    /** Phonetic layer built from the user's replacement-less words, over the bundled common-word list. */
    private fun corrector(c: Context): VocabCorrector? {
        if (correctorBuilt) return corrector
        corrector = try {
            val words = load(c).optJSONArray("words") ?: JSONArray()
            val hotwords = (0 until words.length()).mapNotNull {
                val o = words.optJSONObject(it) ?: return@mapNotNull null
                val t = o.optString("term").trim(); if (t.isEmpty()) return@mapNotNull null
                // Only words without a replacement become hotwords. Words that have one are
                // handled by the regex pass.
                if (o.optString("replacement").isNotBlank()) null else t
            }
            if (hotwords.isEmpty()) null
            else VocabCorrector(hotwords, c.assets.open("zipf_common.json").bufferedReader().use { it.readText() })
        } catch (e: Throwable) {
            // Any failure, such as a missing asset, leaves the phonetic layer off until the next
            // save.
            Log.i("WFDict", "phonetic layer unavailable: ${e.javaClass.simpleName}"); null
        }
        correctorBuilt = true
        return corrector
    }

    /** Apply replacements + snippet cues to a finished transcript. */
    fun apply(c: Context, text: String): String {
        if (text.isBlank()) return text
        val rs = rules(c); if (rs.isEmpty()) return text
        val trimmed = text.trim()
        // whole-utterance cue → snippet beats everything
        rs.firstOrNull { it.cue && it.replacement != null && trimmed.equals(it.term, ignoreCase = true) }
            ?.let { return it.replacement!! }
        var out = text
        for (r in rs) {
            if (r.cue) continue
            // A word with no replacement rewrites each match to the stored term, which fixes its
            // casing. For example, "kotlin" becomes "Kotlin".
            val with = r.replacement ?: r.term
            // The lookarounds stop a match when a letter or digit touches either side. For
            // example, the term "cat" leaves "concat" alone.
            out = out.replace(Regex("(?<![\\p{L}\\p{N}])" + Regex.escape(r.term) + "(?![\\p{L}\\p{N}])", RegexOption.IGNORE_CASE)) { m ->
                var v = with
                // For example, "Gonna" with the replacement "going to" becomes "Going to".
                if (r.replacement != null) {                 // preserve leading capital when replacing
                    val first = m.value.firstOrNull()
                    if (first != null && first.isUpperCase() && v.isNotEmpty())
                        v = v.substring(0, 1).uppercase() + v.substring(1)
                }
                v
            }
        }
        // phonetic layer: near-miss rescue of dictionary terms
        try { out = corrector(c)?.correct(out) ?: out } catch (_: Throwable) { }
        return out
    }

    // ---- mutations ----
    fun addWord(c: Context, term: String, replacement: String?, src: String? = null) {
        // Each context mutator runs a full load, change and save cycle on the stored document.
        val blob = load(c); addWord(blob, term, replacement, src); save(c, blob)
    }
    fun removeWord(c: Context, index: Int) { val blob = load(c); removeWord(blob, index); save(c, blob) }
    fun toggleStar(c: Context, index: Int) { val blob = load(c); toggleStar(blob, index); save(c, blob) }
    fun addSnippet(c: Context, cue: String, text: String) { val blob = load(c); addSnippet(blob, cue, text); save(c, blob) }
    fun removeSnippet(c: Context, index: Int) { val blob = load(c); removeSnippet(blob, index); save(c, blob) }

    // Pure JSON mutators.
    fun addWord(d: JSONObject, term: String, replacement: String?, src: String? = null) {
        // Creates the array and attaches it to the document when it is absent.
        val arr = d.optJSONArray("words") ?: JSONArray().also { d.put("words", it) }
        val o = JSONObject().put("term", term.trim())
        if (!replacement.isNullOrBlank()) o.put("replacement", replacement.trim())
        if (!src.isNullOrBlank()) o.put("src", src)
        arr.put(o)
    }
    fun removeWord(d: JSONObject, index: Int) { d.optJSONArray("words")?.remove(index) }
    fun toggleStar(d: JSONObject, index: Int) {
        // Turning the star off removes the key instead of storing false.
        d.optJSONArray("words")?.optJSONObject(index)?.let { if (it.optBoolean("star")) it.remove("star") else it.put("star", true) }
    }
    fun addSnippet(d: JSONObject, cue: String, text: String) {
        val arr = d.optJSONArray("snippets") ?: JSONArray().also { d.put("snippets", it) }
        arr.put(JSONObject().put("", cue.trim()).put("text", text.trim()))
    }
    fun removeSnippet(d: JSONObject, index: Int) { d.optJSONArray("snippets")?.remove(index) }
}
