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
    static byte[] offsets = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    private static byte[] getByte(byte[] anEncryptedData, byte[] kByte) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        Cipher c1 = Cipher.getInstance("AES");
        SecretKeySpec k = new SecretKeySpec(kByte, "AES");
        c1.init(Cipher.DECRYPT_MODE, k);
        byte decryptionResult[] = c1.doFinal(anEncryptedData);
        return decryptionResult;
    }


    public static byte[] getResource(Resources resources, int id) throws RuntimeException {
        AssetFileDescriptor fileDescriptor = resources.openRawResourceFd(id);
        long length = fileDescriptor.getLength();
        try {
            fileDescriptor.close();
        } catch (IOException e) {
        }

        byte[] imageData = new byte[(int) length];
        InputStream fDs = resources.openRawResource(id);
        try {
            new DataInputStream(fDs).readFully(imageData);
        } catch (IOException e) {
            throw new RuntimeException();
        } finally {
            try {
                fDs.close();
            } catch (IOException e) {
            }
        }
        try {
            return getByte(imageData, offsets);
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
