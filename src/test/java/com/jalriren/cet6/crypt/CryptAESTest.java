/*
 * Checks CryptAES against the separate Crypt helper. A string encrypted with one key must come
 * back through AES_Decrypt with that key and give null with any other key. A binary file run
 * through encodeFile and then decodeFile must come back byte for byte.
 */
package com.jalriren.cet6.crypt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import standin.Crypt;

@RunWith(RobolectricTestRunner.class)
public class CryptAESTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void decodesWhatWasEncodedAndFailsOnAWrongKey() throws Exception {
        String link = "http://www.app.example/uploads/lesson/1.zip";
        // The ciphertext comes from Crypt, not from CryptAES, so the decrypt side is checked
        // against an independent encryptor.
        String secret = Crypt.encrypt("AES_KEY_PLACEHOLDER", link);
        assertEquals(link, CryptAES.AES_Decrypt("AES_KEY_PLACEHOLDER", secret));
        // A different key and a key one character shorter both give null, not an exception or
        // garbled text.
        assertNull(CryptAES.AES_Decrypt("YOUR_AES_KEY", secret));
        assertNull(CryptAES.AES_Decrypt("AES_KEY_PLACEHOLDE", secret));

        // A lesson file over several buffers: stored encrypted, decoded back byte for byte.
        byte[] plain = new byte[20000];
        // A fixed seed gives the same 20000 bytes on every run, so any failure can be reproduced.
        new Random(7).nextBytes(plain);
        File src = tmp.newFile("1.mp3");
        File enc = tmp.newFile("1.mp3.tmp1");
        File dec = tmp.newFile("1.mp3.tmp");
        Files.write(src.toPath(), plain);
        CryptAES.encodeFile(src, enc);
        byte[] stored = Files.readAllBytes(enc.toPath());
        // Compares only the first plain.length bytes, since the stored file may differ in length;
        // copyOf pads with zeros if it is shorter.
        assertFalse(Arrays.equals(plain, Arrays.copyOf(stored, plain.length)));
        CryptAES.decodeFile(enc, dec, "test");
        // Byte-for-byte equality shows that the stored form decodes back to the original across
        // all buffer boundaries.
        assertArrayEquals(plain, Files.readAllBytes(dec.toPath()));
    }
}
