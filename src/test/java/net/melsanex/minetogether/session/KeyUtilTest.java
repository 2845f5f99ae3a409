/*
 * Tests KeyUtil's PEM handling with keys generated at run time. The pem helper wraps DER bytes in
 * BEGIN/END lines, and each test checks that KeyUtil turns them back into equal bytes or equal key
 * objects. The tests also check rejections: encrypted PEM must fail, and so must an RSA private
 * key and three bytes that are no public key, each with the exception type and message shown.
 * Another check confirms that the stream-based public-key loader closes its input.
 */
package net.melsanex.minetogether.session;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import org.junit.Test;

public class KeyUtilTest
{
    private static String pem(String type, byte[] der) {
        // The MIME encoder breaks Base64 into 64-character lines joined by bare newlines: 200
        // bytes become 268 characters, so four full lines and one of 12.
        return "-----BEGIN " + type + "-----\n" + Base64.getMimeEncoder(64, new byte[] {'\n'}).encodeToString(der)
                + "\n-----END " + type + "-----\n";
    }

    private static KeyPair generate(String algorithm) throws Exception {
        return KeyPairGenerator.getInstance(algorithm).generateKeyPair();
    }

    @Test
    public void decodesPem() throws Exception {
        // Bytes 0 to 199 give every position a distinct value, so a dropped or shifted byte fails
        // the array comparison.
        var der = new byte[200];
        for (int i = 0; i < der.length; i++) {
            der[i] = (byte) i;
        }
        assertArrayEquals(der, KeyUtil.loadPem(pem("DATA", der).getBytes(US_ASCII)));
        assertEquals(0, KeyUtil.loadPem("-----BEGIN DATA-----\n-----END DATA-----\n".getBytes(US_ASCII)).length);
        // The first "-\n" is the end of the BEGIN line, so the Proc-Type header goes directly
        // after it.
        var encrypted = pem("DATA", der).replaceFirst("-\n", "-\nProc-Type: 4,ENCRYPTED\n");
        assertThrows(IllegalArgumentException.class, () -> KeyUtil.loadPem(encrypted.getBytes(US_ASCII)));
    }

    @Test
    public void loadsEcPrivateKey() throws Exception {
        var key = generate("EC").getPrivate();
        Path file = Files.createTempFile("private", ".pem");
        try {
            Files.writeString(file, pem("PRIVATE KEY", key.getEncoded()));
            assertEquals(key, KeyUtil.loadPrivateKeyPem(file));
        } finally {
            Files.delete(file);
        }
        var rsa = generate("RSA").getPrivate().getEncoded();
        // A well-formed RSA PKCS#8 encoding must still fail here, so the private-key loader is
        // expected to reject keys other than EC.
        var ex = assertThrows(RuntimeException.class, () -> KeyUtil.loadPrivateKey(rsa));
        assertEquals("Failed to load private key.", ex.getMessage());
    }

    @Test
    public void loadsEcPublicKey() throws Exception {
        var key = generate("EC").getPublic();
        var closed = new boolean[1];
        // The close override records the call in a one-element array, because the anonymous class
        // can only capture effectively final locals.
        var in = new ByteArrayInputStream(pem("PUBLIC KEY", key.getEncoded()).getBytes(US_ASCII)) {
            @Override
            public void close() {
                closed[0] = true;
            }
        };
        assertEquals(key, KeyUtil.loadPublicKeyPem(in));
        assertTrue(closed[0]);
        var ex = assertThrows(RuntimeException.class, () -> KeyUtil.loadPublicKey(new byte[] {1, 2, 3}));
        assertEquals("Failed to load public key.", ex.getMessage());
    }
}
