/*
 * Encrypts and decrypts strings with AES in CFB8 mode, carrying the ciphertext as Base64. Both
 * methods build the same cipher from a key padded to 16 characters and a fixed IV taken from
 * STRING_IV, so decrypt reverses only text that encrypt produced with the same key. Any failure is
 * printed and turned into a null return.
 */
package info.jalvorix.servigestion.smart.util.segur;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {

    private static final String STRING_TRANSFORMATION = "AES/CFB8/NoPadding";
    private static final String STRING_ALGORITHM = "AES";
    private static final String STRING_IV = "ServiGestion-013";

    public static String encrypt(String key, String dataToBeEncrypted) {
        try {

            byte[] ivText = STRING_IV.getBytes();

            Cipher cipher = Cipher.getInstance(STRING_TRANSFORMATION);
            SecretKeySpec keySpec = new SecretKeySpec(padKey(key).getBytes(), STRING_ALGORITHM);
            byte[] iv = new byte[16];
            // The IV is always 16 bytes: shorter text leaves trailing zero bytes, and longer text
            // is cut at 16.
            System.arraycopy(ivText, 0, iv, 0, ivText.length <= 16 ? ivText.length : 16);
            IvParameterSpec ivSpec = new IvParameterSpec(iv);

            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);

            // CFB8 with NoPadding keeps the length, e.g. 5 UTF-8 bytes in give 5 bytes out, before
            // Base64.
            byte[] encrypted = cipher.doFinal(dataToBeEncrypted.getBytes("UTF-8"));
            return Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String decrypt(String key, String dataToBeDecrypted) {
        try {
            byte[] ivText = STRING_IV.getBytes();
            Cipher cipher = Cipher.getInstance(STRING_TRANSFORMATION);
            SecretKeySpec keySpec = new SecretKeySpec(padKey(key).getBytes(), STRING_ALGORITHM);
            byte[] iv = new byte[16];
            System.arraycopy(ivText, 0, iv, 0, ivText.length <= 16 ? ivText.length : 16);
            IvParameterSpec ivSpec = new IvParameterSpec(iv);

            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

            byte[] encryptedBytes = Base64.decode(dataToBeDecrypted, Base64.DEFAULT);
            byte[] original = cipher.doFinal(encryptedBytes);

            return new String(original);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // Completa la clave por la izquierda con el prefijo de STRING_IV hasta 16 caracteres
    private static String padKey(String key) {
        // Prefixes the key with the start of STRING_IV so the total reaches its 16 characters,
        // e.g. a 10-character key gets 6 prefix characters. A key longer than STRING_IV makes
        // substring throw, which ends in a null return.
        return STRING_IV.substring(0, STRING_IV.length() - key.length()) + key;
    }

}
