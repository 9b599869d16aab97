/*
 * Part of the backend stand-in: the app's AES text format (CryptAES.AES_Decrypt), for replies and codes the stand-in
 * hands out encrypted. AES/ECB/PKCS5Padding, Base64; the key's UTF-8 bytes padded with zeros to 16, 24 or 32 bytes.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class Crypt {
    private Crypt() {
    }

    public static String encrypt(String key, String text) {
        try {
            byte[] raw = key.getBytes(StandardCharsets.UTF_8);
            int len = raw.length <= 16 ? 16 : raw.length <= 24 ? 24 : 32;
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(raw, len), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
