/*
 * Keeps P-256 signing keys in the Android Keystore, asking for StrongBox first, falling back to
 * the TEE, and deleting any key that ends up only in software. hasHardware finds the level by
 * making and deleting a throwaway key once, then caches the result in shared preferences together
 * with the build fingerprint. generate and publicPoint hand out the public key as a 65-byte
 * uncompressed point, sign produces SHA256withECDSA signatures, and delete removes the alias.
 * Every method catches any Throwable, logs it, and returns a sentinel instead of throwing.
 */
package app.ui

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyInfo
import android.security.keystore.KeyProperties
import android.security.keystore.StrongBoxUnavailableException
import android.util.Log
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.security.Signature
import java.security.interfaces.ECPublicKey
import java.security.spec.ECGenParameterSpec
import local.bwb.core.HwKeys

/**
 * EC keys kept in the Android Keystore, in StrongBox where the device has it, else in the TEE.
 */
class HardwareKeyStore(context: Context) : HwKeys {
    /**
     * Holds only the "hw_level" entry, stored as the fingerprint, a colon, then the level digit.
     */
    private val prefs = context.getSharedPreferences("bwb", Context.MODE_PRIVATE)

    /** 0 is software only, 1 is the TEE, and 2 is StrongBox. */
    override fun hasHardware_w2LRezQ(): Byte = hasHardware().toByte()

    @Synchronized
    fun hasHardware(): UByte {
        // Any failure here, including in the probe or the preference read, reports level 0.
        val level = try {
            // The probed level is cached together with the build fingerprint it was found on.
            val fp = android.os.Build.FINGERPRINT
            var cachedLevel: Int? = null
            prefs.getString("hw_level", null)?.let { cached ->
                if (cached.substringBefore(':') == fp) {
                    // A cached value counts only if its prefix equals the current fingerprint and
                    // its suffix parses to 0, 1 or 2, so a stale or corrupt entry forces a new
                    // probe.
                    cachedLevel = cached.substringAfter(':').toIntOrNull()?.takeIf { it in 0..2 }
                }
            }
            // createHardwareKey has already deleted a software-only probe and returned null, which
            // maps to 0. A hardware probe is deleted here. Either result, 0 included, is cached so
            // the probe is not repeated for this fingerprint.
            cachedLevel ?: (createHardwareKey(PROBE_KEY)?.let { probe ->
                KeyStore.getInstance("AndroidKeyStore").run { load(null); deleteEntry(PROBE_KEY) }
                probe.first
            } ?: 0).also { probed ->
                prefs.edit().putString("hw_level", "$fp:$probed").apply()
            }
        } catch (t: Throwable) {
            Log.w("bwb", "hardware key: probe $PROBE_KEY: $t")
            0
        }
        return level.toUByte()
    }

    /**
     * Returns AppUtils.EMPTY_BYTES both when the key was software-only (and so not kept) and when
     * generation threw.
     */
    override fun generate(name: String): ByteArray = try {
        createHardwareKey(name)?.run {
            second.toUncompressedPoint()
        } ?: AppUtils.EMPTY_BYTES
    } catch (t: Throwable) {
        Log.w("bwb", "hardware key: make $name: $t")
        AppUtils.EMPTY_BYTES
    }

    override fun publicPoint(name: String): ByteArray = try {
        val ks = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        // A missing alias gives AppUtils.EMPTY_BYTES, while an alias with no certificate, a non-EC
        // key or a read error gives AppUtils.SINGLE_ZERO, so callers can tell "absent" from
        // "unreadable".
        if (!ks.containsAlias(name)) AppUtils.EMPTY_BYTES
        else (ks.getCertificate(name)?.publicKey as? ECPublicKey)?.toUncompressedPoint() ?: AppUtils.SINGLE_ZERO
    } catch (t: Throwable) {
        Log.w("bwb", "hardware key: read $name: $t")
        AppUtils.SINGLE_ZERO
    }

    /**
     * The key is fetched without a password. A missing or non-private entry yields
     * AppUtils.EMPTY_BYTES. The result is the DER-encoded ECDSA signature over the SHA-256 of msg,
     * matching the only digest the key allows.
     */
    override fun sign(name: String, msg: ByteArray): ByteArray = try {
        val ks = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        (ks.getKey(name, null) as? PrivateKey)?.let { key ->
            Signature.getInstance("SHA256withECDSA").run {
                initSign(key); update(msg); sign()
            }
        } ?: AppUtils.EMPTY_BYTES
    } catch (t: Throwable) {
        Log.w("bwb", "hardware key: sign with $name: $t")
        AppUtils.EMPTY_BYTES
    }

    /**
     * Failures are only logged, so callers cannot tell whether the entry was removed.
     */
    override fun delete(name: String) {
        try {
            KeyStore.getInstance("AndroidKeyStore").run {
                load(null); deleteEntry(name)
            }
        } catch (t: Throwable) {
            Log.w("bwb", "hardware key: delete $name: $t")
        }
    }

    companion object {
        private const val PROBE_KEY = "bwb-probe"

        /**
         * Generate a key in the highest keystore available, and report what it got.
         * Returns null when the key is only in software; it is then deleted.
         */
        fun createHardwareKey(name: String): Pair<Int, ECPublicKey>? {
            // The second element records which attempt succeeded. StrongBoxUnavailableException is
            // the expected failure on devices without StrongBox, so only other exceptions are
            // logged. An exception from the TEE attempt propagates to the caller.
            val pair = try {
                generateKeyPair(name, true) to 2
            } catch (t: Exception) {
                if (t !is StrongBoxUnavailableException) Log.w("bwb", "hardware key $name: StrongBox failed, trying the TEE: $t")
                generateKeyPair(name, false) to 1
            }
            // KeyInfo reports where the key actually lives, which can differ from what was
            // requested.
            val info = KeyFactory.getInstance(pair.first.private.algorithm, "AndroidKeyStore")
                .getKeySpec(pair.first.private, KeyInfo::class.java)
            val level = when {
                // From API 31 the exact security level is known. Below that,
                // isInsideSecureHardware only says yes or no, so the level is taken from which
                // attempt succeeded.
                android.os.Build.VERSION.SDK_INT >= 31 -> when (info.securityLevel) {
                    KeyProperties.SECURITY_LEVEL_STRONGBOX -> 2
                    KeyProperties.SECURITY_LEVEL_TRUSTED_ENVIRONMENT,
                    KeyProperties.SECURITY_LEVEL_UNKNOWN_SECURE -> 1
                    else -> 0
                }

                @Suppress("DEPRECATION") info.isInsideSecureHardware -> pair.second
                else -> 0
            }
            if (level == 0) {
                // it was only in software, this is no help, don't keep it.
                Log.w("bwb", "hardware key $name: only in software, not kept")
                KeyStore.getInstance("AndroidKeyStore").run { load(null); deleteEntry(name) }
                return null
            }
            return level to (pair.first.public as ECPublicKey)
        }

        /**
         * Creates a sign-only key on secp256r1 with SHA-256 as its only digest. A failed StrongBox
         * request throws rather than silently falling back.
         */
        fun generateKeyPair(name: String, strongBox: Boolean): java.security.KeyPair =
            KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore")
                .apply {
                    initialize(
                        KeyGenParameterSpec.Builder(
                            name, KeyProperties.PURPOSE_SIGN
                        )
                            .setAlgorithmParameterSpec(ECGenParameterSpec("secp256r1"))
                            .setDigests(KeyProperties.DIGEST_SHA256)
                            .setIsStrongBoxBacked(strongBox).build()
                    )
                }.generateKeyPair()
    }
}

/** The point as 65 bytes: 0x04, then X and Y, each as 32 big-endian bytes. */
private fun ECPublicKey.toUncompressedPoint(): ByteArray {
    // BigInteger.toByteArray is minimal two's complement, so it may be 33 bytes with a leading
    // 0x00 or shorter than 32. Only the last up to 32 bytes are copied, right-aligned. For
    // example, an X of 33 bytes copies bytes 1..32 into out[1..32]. An X of 31 bytes lands in
    // out[2..32] and leaves out[1] at zero.
    val out = ByteArray(65)
    out[0] = 4
    val x = w.affineX.toByteArray()
    val xLength = minOf(x.size, 32)
    System.arraycopy(x, x.size - xLength, out, 33 - xLength, xLength)
    val y = w.affineY.toByteArray()
    val yLength = minOf(y.size, 32)
    System.arraycopy(y, y.size - yLength, out, 65 - yLength, yLength)
    return out
}
