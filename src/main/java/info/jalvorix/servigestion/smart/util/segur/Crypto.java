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

            byte[] IV = STRING_IV.getBytes();

            Cipher cipher = Cipher.getInstance(STRING_TRANSFORMATION);
            SecretKeySpec keySpec = new SecretKeySpec(padKey(key).getBytes(), STRING_ALGORITHM);
            byte[] numivo = new byte[16];
            System.arraycopy(IV, 0, numivo, 0, IV.length <= 16 ? IV.length : 16);
            IvParameterSpec ivSpec = new IvParameterSpec(numivo);

            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);

            byte[] encrypted = null;
            encrypted = cipher.doFinal(dataToBeEncrypted.getBytes("UTF-8"));
            String encryptedBase64 = Base64.encodeToString(encrypted, Base64.DEFAULT);

            return encryptedBase64;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String decrypt(String key, String dataToBeDecrypted) {
        try {
            byte[] IV = STRING_IV.getBytes();
            Cipher cipher = Cipher.getInstance(STRING_TRANSFORMATION);
            SecretKeySpec keySpec = new SecretKeySpec(padKey(key).getBytes(), STRING_ALGORITHM);
            byte[] numivo = new byte[16];
            System.arraycopy(IV, 0, numivo, 0, IV.length <= 16 ? IV.length : 16);
            IvParameterSpec ivSpec = new IvParameterSpec(numivo);

            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

            byte[] original = null;
            byte[] encryptedBytes = Base64.decode(dataToBeDecrypted, Base64.DEFAULT);
            original = cipher.doFinal(encryptedBytes);

            String originalString = new String(original);

            return originalString;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // Completa la clave por la izquierda con el prefijo de STRING_IV hasta 16 caracteres
    private static String padKey(String key) {
        String result = STRING_IV.substring(0, STRING_IV.length() - key.length()) + key;
        return result;
    }

}
