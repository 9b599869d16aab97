/*
 * Wraps one AES transformation for two jobs: Base64 text decrypted with a caller key, and whole
 * files streamed through with the fixed file key. Both paths build their key through keySpec and
 * turn every failure into a log line, so callers see errors only as a null return or a log entry.
 */
package com.jalriren.cet6.crypt;

import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES（ECB，PKCS5 填充）。
 * 文本：AES_Decrypt 把 Base64 密文用调用方的密钥解开（二维码和服务器给的加密链接）。
 * 文件：课程音频和字幕下载后用本类的文件密钥整体加密保存（encodeFile），用时再解密到临时文件（decodeFile）。
 * 密钥取其 UTF-8 字节，用 0 补足到 16、24 或 32 字节，超过 32 字节截断。
 */
public class CryptAES {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final String FILE_KEY = "cet6-lesson-file";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static SecretKeySpec keySpec(String key) {
        byte[] raw = key.getBytes(UTF8);
        // Example: a 20-byte key is zero-padded to 24 bytes (AES-192); a 40-byte key is cut to its
        // first 32.
        int len = raw.length <= 16 ? 16 : raw.length <= 24 ? 24 : 32;
        return new SecretKeySpec(Arrays.copyOf(raw, len), "AES");
    }

    /**
     * 解密文本，密钥不对或密文不合格时返回 null。
     */
    public static String AES_Decrypt(String key, String text) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, keySpec(key));
            // A null key or text, bad Base64, a wrong key or bad padding all end in the catch, so
            // callers must check for null.
            return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), UTF8);
        } catch (Exception e) {
            Log.e("CryptAES", "AES_Decrypt failed: " + e);
            return null;
        }
    }

    /**
     * 把 src 加密写入 dest。
     */
    public static void encodeFile(File src, File dest) {
        crypt(Cipher.ENCRYPT_MODE, src, dest, "CryptAES");
    }

    /**
     * 把 src 解密写入 dest，失败时在 tag 下记日志。
     */
    public static void decodeFile(File src, File dest, String tag) {
        crypt(Cipher.DECRYPT_MODE, src, dest, tag);
    }

    private static void crypt(int mode, File src, File dest, String tag) {
        // Try-with-resources closes both streams even when the cipher throws.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, keySpec(FILE_KEY));
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                // update may hold back bytes until a full 16-byte block is available and then
                // returns null or a short array; doFinal writes the remainder plus padding, so an
                // 8192-byte file encrypts to 8208 bytes.
                byte[] part = cipher.update(buf, 0, n);
                if (part != null) {
                    out.write(part);
                }
            }
            out.write(cipher.doFinal());
        } catch (Exception e) {
            Log.e(tag, "AES file " + (mode == Cipher.ENCRYPT_MODE ? "encode" : "decode") + " failed: " + src + ": " + e);
        }
    }
}
