package nz.valtedor.whisperflow

import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

class VaultTest {
    @Test fun passphraseRecoveryAndRewrapAllReachTheSameDek() {
        val v = Vault.createVault("correct horse")
        assertArrayEquals(v.dek, Vault.unlock("correct horse", v.meta))
        try { Vault.unlock("wrong horse", v.meta); throw AssertionError("wrong passphrase unlocked") } catch (_: Vault.WrongKeyException) { }

        val shown = Vault.formatRecovery(v.recoveryCode)
        assertEquals(52, v.recoveryCode.length)
        assertEquals(v.recoveryCode, shown.replace("-", ""))
        assertArrayEquals(v.dek, Vault.unlockWithRecovery(shown.lowercase()))
        try { Vault.unlockWithRecovery(shown.take(20)); throw AssertionError("short code unlocked") } catch (_: Vault.WrongKeyException) { }

        val meta = Vault.rewrap(v.dek, "battery staple")
        assertArrayEquals(v.dek, Vault.unlock("battery staple", meta))
        try { Vault.unlock("correct horse", meta); throw AssertionError("old passphrase unlocked") } catch (_: Vault.WrongKeyException) { }
    }

    @Test fun blobsDecryptOnlyUnderTheirDek() {
        val dek = Vault.createVault("p").dek
        val blob = Vault.encryptBlob(dek, JSONObject().put("engine", "local-parakeet"))
        assertEquals("local-parakeet", Vault.decryptBlob(dek, blob.dataIv, blob.ciphertext).getString("engine"))
        val other = Vault.createVault("p").dek
        try { Vault.decryptBlob(other, blob.dataIv, blob.ciphertext); throw AssertionError("wrong key decrypted") } catch (_: Vault.WrongKeyException) { }
    }
}
