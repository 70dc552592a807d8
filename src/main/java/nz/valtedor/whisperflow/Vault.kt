package nz.valtedor.whisperflow

import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject

/**
 * End-to-end encryption of synced settings.
 *
 *   - A random 32-byte Data Encryption Key (the DEK) encrypts the settings
 *     blob with AES-256-GCM.
 *   - The DEK is then wrapped (encrypted) by a Key Encryption Key (the KEK),
 *     which is derived from the user's passphrase with PBKDF2-SHA256. The
 *     wrapped DEK is kept as vault metadata.
 *   - The recovery code is the DEK itself rendered as 52 base32 characters,
 *     so a lost passphrase is recoverable.
 *
 * So: change the passphrase and only the wrap changes, the DEK and thus the
 * data stay.
 */
object Vault {

    const val ITERATIONS = 600_000
    private const val GCM_TAG_BITS = 128
    private val rng = SecureRandom()

    // ---- shapes ----
    data class Meta(val salt: String, val iterations: Int, val wrapIv: String, val wrappedDek: String)
    data class Blob(val dataIv: String, val ciphertext: String)
    data class NewVault(val meta: Meta, val dek: ByteArray, val recoveryCode: String)
    class WrongKeyException : Exception("Passphrase or recovery code is not right.")

    // ---- KDF ----
    private fun deriveKek(passphrase: String, salt: ByteArray, iterations: Int): SecretKeySpec {
        val spec = PBEKeySpec(passphrase.toCharArray(), salt, iterations, 256)
        val f = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
        return SecretKeySpec(f.generateSecret(spec).encoded, "AES")
    }

    /** Set up a brand-new vault from a passphrase. Returns vault metadata, an
     *  in-memory DEK (to encrypt the first upload with), and the recovery code. */
    fun createVault(passphrase: String): NewVault {
        val salt = rand(16)
        val wrapIv = rand(12)
        val kek = deriveKek(passphrase, salt, ITERATIONS)

        val dek = rand(32)
        // GCM appends a 16-byte tag, so the 32-byte DEK wraps to 48 bytes.
        val wrappedDek = gcmEncrypt(kek, wrapIv, dek)      // AES-GCM(KEK, wrapIv, DEK)

        return NewVault(
            Meta(b64(salt), ITERATIONS, b64(wrapIv), b64(wrappedDek)),
            dek,
            base32(dek)   // the recovery code: the DEK rendered as 52 base32 chars
        )
    }

    /** Derive the KEK from a passphrase and unwrap the DEK. Throws
     *  WrongKeyException on a bad passphrase (GCM tag check fails). */
    fun unlock(passphrase: String, meta: Meta): ByteArray {
        // Uses the stored iteration count rather than ITERATIONS, so changing the constant does
        // not lock out existing metadata.
        val kek = deriveKek(passphrase, ub64(meta.salt), meta.iterations)
        return try {
            gcmDecrypt(kek, ub64(meta.wrapIv), ub64(meta.wrappedDek))
        } catch (e: Exception) {
            // Any failure, including a tag mismatch, is reported as a wrong key.
            throw WrongKeyException()
        }
    }

    /** Recover the DEK from a recovery code. Throws WrongKeyException if it
     *  doesn't decode to exactly 32 bytes. */
    fun unlockWithRecovery(recoveryCode: String): ByteArray {
        // No tag guards the DEK here, so any 52-character code passes; a wrong one only fails
        // later in decryptBlob.
        val dek = unbase32(recoveryCode)
        if (dek.size != 32) throw WrongKeyException()
        return dek
    }

    /** Re-wrap the unchanged DEK under a new passphrase (fresh salt + wrapIv). */
    fun rewrap(dek: ByteArray, newPassphrase: String): Meta {
        val salt = rand(16)
        val wrapIv = rand(12)
        val kek = deriveKek(newPassphrase, salt, ITERATIONS)
        return Meta(b64(salt), ITERATIONS, b64(wrapIv), b64(gcmEncrypt(kek, wrapIv, dek)))
    }

    // ---- bulk data ----
    fun encryptBlob(dek: ByteArray, obj: JSONObject): Blob {
        // The same DEK encrypts every upload, so each blob needs a fresh IV; reusing an IV under
        // one GCM key breaks both secrecy and the tag.
        val iv = rand(12)
        val key = SecretKeySpec(dek, "AES")
        val ct = gcmEncrypt(key, iv, obj.toString().toByteArray(Charsets.UTF_8))
        return Blob(b64(iv), b64(ct))
    }

    fun decryptBlob(dek: ByteArray, dataIv: String, ciphertext: String): JSONObject {
        val key = SecretKeySpec(dek, "AES")
        val plain = try {
            gcmDecrypt(key, ub64(dataIv), ub64(ciphertext))
        } catch (e: Exception) {
            throw WrongKeyException()
        }
        return JSONObject(String(plain, Charsets.UTF_8))
    }

    // ---- recovery code display helper (groups of 4 base32 chars) ----
    fun formatRecovery(code: String): String =
        code.chunked(4).joinToString("-")

    // ---- AES-GCM (output = ciphertext || tag) ----
    private fun gcmEncrypt(key: SecretKeySpec, iv: ByteArray, plain: ByteArray): ByteArray =
        Cipher.getInstance("AES/GCM/NoPadding").also {
            it.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(GCM_TAG_BITS, iv))
        }.doFinal(plain)

    private fun gcmDecrypt(key: SecretKeySpec, iv: ByteArray, ct: ByteArray): ByteArray =
        Cipher.getInstance("AES/GCM/NoPadding").also {
            it.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(GCM_TAG_BITS, iv))
        }.doFinal(ct)

    // ---- helpers ----
    private fun rand(n: Int): ByteArray = ByteArray(n).also { rng.nextBytes(it) }

    private fun b64(b: ByteArray): String = Base64.getEncoder().encodeToString(b)
    private fun ub64(s: String): ByteArray = Base64.getDecoder().decode(s)

    // RFC 4648 base32, uppercase, no padding
    private const val B32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567"

    fun base32(bytes: ByteArray): String {
        var bits = 0; var value = 0L
        val out = StringBuilder()
        for (b in bytes) {
            value = (value shl 8) or (b.toLong() and 0xFF)
            bits += 8
            // Only the low 13 bits of value are ever read, so high bits shifted out of the Long do
            // no harm. Example: 32 bytes are 256 bits, giving 51 full characters with 1 bit left
            // over.
            while (bits >= 5) { out.append(B32[((value ushr (bits - 5)) and 31).toInt()]); bits -= 5 }
        }
        // Leftover bits are padded with zero bits on the right, so 32 bytes always give 52
        // characters.
        if (bits > 0) out.append(B32[((value shl (5 - bits)) and 31).toInt()])
        return out.toString()
    }

    fun unbase32(s: String): ByteArray {
        var bits = 0; var value = 0L
        val out = ArrayList<Byte>()
        // Dashes from formatRecovery, spaces and lowercase input are skipped or folded, so the
        // formatted code can be typed back as shown.
        for (c in s.uppercase().filter { it in B32 }) {
            value = (value shl 5) or B32.indexOf(c).toLong()
            bits += 5
            // 52 characters carry 260 bits, which make 32 bytes; the last 4 padding bits never
            // fill a byte and are dropped.
            if (bits >= 8) { out.add(((value ushr (bits - 8)) and 0xFF).toByte()); bits -= 8 }
        }
        return out.toByteArray()
    }
}
