package zd.doc.baselib.http;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption of the request bodies with the server's public key.
 */
public class RSAEncrypt {

    private static final String CIPHER = "RSA/ECB/PKCS1Padding";

    /**
     * The public key from its base64 X.509 encoding.
     */
    public static PublicKey getPublicKey(String base64X509) throws Exception {
        byte[] encoded = Base64.decode(base64X509, Base64.DEFAULT);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
    }

    /**
     * The UTF-8 bytes of text are cut into blocks of (key size in bytes - 11), each block is
     * encrypted with PKCS#1 padding, and the cipher blocks are joined and base64 encoded (NO_WRAP).
     */
    public static String encrypt(String text, PublicKey key) throws Exception {
        byte[] data = text.getBytes(Charset.forName("UTF-8"));
        int keyBytes = (((RSAPublicKey) key).getModulus().bitLength() + 7) / 8;
        int blockSize = keyBytes - 11;
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += blockSize) {
            out.write(cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset)));
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
