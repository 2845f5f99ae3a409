/*
 * Reads a private-key PEM file named by the first argument and a public-key PEM file named by the
 * second, prints each key's algorithm and encoding format, then signs "hello" with SHA256withECDSA
 * and reports whether the public key verifies that signature.
 */
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.Signature;

import net.melsanex.minetogether.session.KeyUtil;

/** Loads a PEM key pair through KeyUtil, signs a message with the private key and verifies it with the public one. */
public class KeyInfo
{
    public static void main(String[] args) throws Exception {
        // Both arguments must be given, or indexing args throws ArrayIndexOutOfBoundsException
        // before any file is read.
        var privateKey = KeyUtil.loadPrivateKeyPem(Path.of(args[0]));
        var publicKey = KeyUtil.loadPublicKeyPem(Path.of(args[1]));
        System.out.println("private key: " + privateKey.getAlgorithm() + ", " + privateKey.getFormat());
        System.out.println("public key: " + publicKey.getAlgorithm() + ", " + publicKey.getFormat());

        var message = "hello".getBytes(StandardCharsets.UTF_8);
        var signer = Signature.getInstance("SHA256withECDSA");
        signer.initSign(privateKey);
        signer.update(message);
        var signature = signer.sign();

        var verifier = Signature.getInstance("SHA256withECDSA");
        verifier.initVerify(publicKey);
        verifier.update(message);
        // Prints true only when the public key belongs to the private key that signed these same
        // bytes.
        System.out.println("signature verifies: " + verifier.verify(signature));
    }
}
