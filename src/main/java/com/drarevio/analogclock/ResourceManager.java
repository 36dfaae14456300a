/*
 * Loads a raw resource into memory and decrypts it with AES before returning it. getResource reads
 * the resource's length through a file descriptor and reads the whole stream into an array of that
 * size. It then passes the bytes to decrypt with the shared static key. Every checked failure
 * along the way reaches the caller as a bare RuntimeException.
 */
package com.drarevio.analogclock;

import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class ResourceManager {
    // AES key for the encrypted raw resources (placeholder)
    static byte[] key = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * The bare "AES" name leaves mode and padding to the provider's defaults. doFinal decrypts the
     * whole buffer in one pass, so the input must be the complete ciphertext.
     */
    private static byte[] decrypt(byte[] encryptedData, byte[] keyBytes) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        Cipher cipher = Cipher.getInstance("AES");
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
        cipher.init(Cipher.DECRYPT_MODE, keySpec);
        return cipher.doFinal(encryptedData);
    }


    public static byte[] getResource(Resources resources, int id) throws RuntimeException {
        AssetFileDescriptor fileDescriptor = resources.openRawResourceFd(id);
        // The size comes from the descriptor because the stream from openRawResource does not
        // report one. The descriptor is closed at once because only the length is needed.
        long length = fileDescriptor.getLength();
        try {
            fileDescriptor.close();
        } catch (IOException e) {
        }

        byte[] imageData = new byte[(int) length];
        InputStream stream = resources.openRawResource(id);
        try {
            // readFully fills exactly length bytes and throws an EOFException, an IOException, if
            // the stream ends sooner, so a short read never reaches decrypt.
            new DataInputStream(stream).readFully(imageData);
        } catch (IOException e) {
            throw new RuntimeException();
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
        try {
            return decrypt(imageData, key);
        } catch (InvalidKeyException e) {
            throw new RuntimeException();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException();
        } catch (NoSuchPaddingException e) {
            throw new RuntimeException();
        } catch (IllegalBlockSizeException e) {
            throw new RuntimeException();
        } catch (BadPaddingException e) {
            throw new RuntimeException();
        }
    }
}
