// Stand-in for the device's "AndroidKeyStore" JCA provider, which Robolectric lacks.
// KeyStore "AndroidKeyStore" holds the secret keys by alias for the life of the process;
// KeyGenerator "AES" (initialised with a KeyGenParameterSpec) makes a real AES key of the spec's
// size and keeps it under the spec's alias. The keys are plain AES keys, so the JDK's
// Cipher "AES/GCM/NoPadding" encrypts and decrypts with them (fresh IV on each encryption).
// A test run calls AndroidKeyStoreStandIn.install() before the app touches the keystore.
package stubs.keystore

import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey

object AndroidKeyStoreStandIn {
    private const val NAME = "AndroidKeyStore"
    /**
     * Keys live only in this map, so a new process starts with none, while the device's keystore
     * keeps them across restarts.
     */
    private val keys = ConcurrentHashMap<String, SecretKey>()

    /** Registers the provider as the device has it; a second call keeps the installed one and its keys. */
    @JvmStatic
    fun install() {
        val present = Security.getProvider(NAME)
        if (present is StandInProvider) return
        // A provider from another Robolectric sandbox has a class of its own loader: replace it.
        if (present != null) Security.removeProvider(NAME)
        Security.addProvider(StandInProvider())
    }

    private class StandInProvider : Provider(NAME, "1.0", "AndroidKeyStore stand-in for tests") {
        init {
            putService(object : Service(this, "KeyStore", NAME, StoreSpi::class.java.name, null, null) {
                override fun newInstance(constructorParameter: Any?): Any = StoreSpi()
            })
            putService(object : Service(this, "KeyGenerator", "AES", AesGeneratorSpi::class.java.name, null, null) {
                override fun newInstance(constructorParameter: Any?): Any = AesGeneratorSpi()
            })
        }
    }

    private class AesGeneratorSpi : KeyGeneratorSpi() {
        private var alias: String? = null
        private var size = 128
        private var random: SecureRandom? = null

        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            // KeyGenParameterSpec is read by reflection: its class may come from another sandbox loader.
            val spec = params ?: throw java.security.InvalidAlgorithmParameterException("KeyGenParameterSpec required")
            alias = spec.javaClass.getMethod("getKeystoreAlias").invoke(spec) as String
            val requested = spec.javaClass.getMethod("getKeySize").invoke(spec) as Int
            if (requested > 0) size = requested
            this.random = random
        }

        override fun engineInit(random: SecureRandom?) =
            throw IllegalStateException("AndroidKeyStore needs a KeyGenParameterSpec")

        override fun engineInit(keysize: Int, random: SecureRandom?) =
            throw IllegalStateException("AndroidKeyStore needs a KeyGenParameterSpec")

        override fun engineGenerateKey(): SecretKey {
            val name = alias ?: throw IllegalStateException("not initialised")
            val generator = KeyGenerator.getInstance("AES", "SunJCE")
            if (random != null) generator.init(size, random) else generator.init(size)
            // The JDK's AES key is stored and returned as is, so its getEncoded gives the raw key
            // bytes, while an AndroidKeyStore key gives null.
            return generator.generateKey().also { keys[name] = it }
        }
    }

    private class StoreSpi : KeyStoreSpi() {
        /**
         * Any stream and password are ignored, while the device's keystore throws
         * IllegalArgumentException for a non-null one.
         */
        override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
        override fun engineStore(stream: OutputStream?, password: CharArray?) =
            throw UnsupportedOperationException("AndroidKeyStore cannot be exported")
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
            keys[alias] = key as? SecretKey ?: throw java.security.KeyStoreException("only secret keys")
        }
        override fun engineSetKeyEntry(alias: String, key: ByteArray?, chain: Array<out Certificate>?) =
            throw java.security.KeyStoreException("encoded keys are not accepted")
        override fun engineSetCertificateEntry(alias: String, cert: Certificate?) =
            throw java.security.KeyStoreException("certificates are not kept")
        override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys.toList())
        override fun engineContainsAlias(alias: String) = keys.containsKey(alias)
        override fun engineSize() = keys.size
        override fun engineIsKeyEntry(alias: String) = keys.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificateAlias(cert: Certificate?): String? = null
        /**
         * Gives the time of this call, not when the key was made as the device's keystore does.
         */
        override fun engineGetCreationDate(alias: String): Date? = if (keys.containsKey(alias)) Date() else null
    }
}
