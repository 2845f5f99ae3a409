/*
 * Turns PEM text into Java elliptic-curve key objects. loadPem drops the marker lines and
 * Base64-decodes the rest; loadPrivateKey reads the bytes as PKCS#8 and loadPublicKey reads them
 * as X.509, both through the "EC" KeyFactory. The Path, stream and byte-array overloads all end in
 * the stream version of loadPem, so every source is parsed the same way.
 */
package net.melsanex.minetogether.session;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.annotation.WillClose;

public class KeyUtil
{
    public static byte[] loadPem(Path file) throws IOException {
        try (var is = Files.newInputStream(file)) {
            return loadPem(is);
        }
    }
    
    public static byte[] loadPem(byte[] bytes) throws IOException {
        return loadPem(new ByteArrayInputStream(bytes));
    }

    public static byte[] loadPem(@WillClose InputStream is) throws IOException {
        var sb = new StringBuilder();
        // Closing the reader also closes the given stream, which is what @WillClose promises to
        // callers.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
            // readLine strips line terminators, so the joined text holds no newlines, which the
            // basic decoder would reject.
            for (String line; (line = reader.readLine()) != null; ) {
                // Skip the PEM BEGIN/END marker lines.
                if (line.startsWith("--")) {
                    continue;
                }
                sb.append(line);
            }
        }
        // Empty input yields an empty array; a character outside the Base64 alphabet throws
        // IllegalArgumentException rather than IOException.
        return Base64.getDecoder().decode(sb.toString());
    }

    public static PrivateKey loadPrivateKeyPem(Path path) throws IOException {
        return loadPrivateKey(loadPem(path));
    }

    public static PrivateKey loadPrivateKeyPem(InputStream is) throws IOException {
        return loadPrivateKey(loadPem(is));
    }

    public static PrivateKey loadPrivateKeyPem(byte[] bytes) throws IOException {
        return loadPrivateKey(loadPem(bytes));
    }

    public static PrivateKey loadPrivateKey(byte[] data) {
        try {
            // Key data for a non-EC algorithm, such as RSA, fails here with
            // InvalidKeySpecException, and callers see it as an unchecked RuntimeException.
            var keySpec = new PKCS8EncodedKeySpec(data);
            var ec = KeyFactory.getInstance("EC");
            return ec.generatePrivate(keySpec);
        } catch (InvalidKeySpecException | NoSuchAlgorithmException ex) {
            throw new RuntimeException("Failed to load private key.", ex);
        }
    }

    public static PublicKey loadPublicKeyPem(Path path) throws IOException {
        return loadPublicKey(loadPem(path));
    }

    public static PublicKey loadPublicKeyPem(InputStream is) throws IOException {
        return loadPublicKey(loadPem(is));
    }

    public static PublicKey loadPublicKeyPem(byte[] bytes) throws IOException {
        return loadPublicKey(loadPem(bytes));
    }

    public static PublicKey loadPublicKey(byte[] data) {
        try {
            // Expects the SubjectPublicKeyInfo encoding found between "BEGIN PUBLIC KEY" markers.
            var keySpec = new X509EncodedKeySpec(data);
            var ec = KeyFactory.getInstance("EC");
            return ec.generatePublic(keySpec);
        } catch (InvalidKeySpecException | NoSuchAlgorithmException ex) {
            throw new RuntimeException("Failed to load public key.", ex);
        }
    }
}
