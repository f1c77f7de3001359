/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using a key and IV that
 * are fixed strings inside each method, taken as ISO-8859-1 bytes. encrypt returns Base64 text and
 * decrypt expects that text back. Both return null if any step throws, such as on malformed Base64
 * or bad padding.
 */
package altevel.k_v_a.com.altevel;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionDecryption {

    private static String CIPHER_NAME = "AES/CBC/PKCS5PADDING";
    /**
     * Sixteen characters give 16 bytes under ISO-8859-1, the AES-128 key size; each method pads
     * the key string with "0" characters or cuts it to this length.
     */
    private static int CIPHER_KEY_LEN = 16; //128 bits

    public static String encrypt(String plainText) {

        String encryptedString;
        String CIPHER_KEY = "0123456789abcdef";
        String IV="fedcba9876543210";
        if (CIPHER_KEY.length() < CIPHER_KEY_LEN) {
            int numPad = CIPHER_KEY_LEN - CIPHER_KEY.length();

            for (int i = 0; i < numPad; i++) {
                CIPHER_KEY += "0"; //0 pad to len 16 bytes
            }

        } else if (CIPHER_KEY.length() > CIPHER_KEY_LEN) {
            CIPHER_KEY = CIPHER_KEY.substring(0, CIPHER_KEY_LEN); //truncate to 16 bytes
        }

        IvParameterSpec initVector;


        try {
            initVector = new IvParameterSpec(IV.getBytes("ISO-8859-1"));
            SecretKeySpec skeySpec = new SecretKeySpec(CIPHER_KEY.getBytes("ISO-8859-1"), "AES");

            Cipher cipher = Cipher.getInstance(CIPHER_NAME);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, initVector);
            // getBytes() here and new String() in decrypt both use the platform default charset,
            // so round trips depend on that charset being the same on both sides.
            byte[] encrypted = cipher.doFinal(plainText.getBytes());
            encryptedString = Base64.encodeToString(encrypted, Base64.DEFAULT);

            // trim drops the trailing line break that Base64.DEFAULT adds; line breaks inside
            // longer output remain, and decode accepts them.
            return encryptedString.trim();
        } catch (Exception ex) {
            ex.printStackTrace();

        }
        return null;
    }

    public static String decrypt(String encrypted) {

        String CIPHER_KEY = "0123456789abcdef";
        String IV="fedcba9876543210";
        try {
            // The IV is Base64-encoded here and decoded back below, which gives the same bytes
            // that encrypt uses.
            String values = Base64.encodeToString(IV.getBytes("ISO-8859-1"), Base64.DEFAULT);
            if (CIPHER_KEY.length() < CIPHER_KEY_LEN) {
                int numPad = CIPHER_KEY_LEN - CIPHER_KEY.length();

                for (int i = 0; i < numPad; i++) {
                    CIPHER_KEY += "0"; //0 pad to len 16 bytes
                }

            } else if (CIPHER_KEY.length() > CIPHER_KEY_LEN) {
                CIPHER_KEY = CIPHER_KEY.substring(0, CIPHER_KEY_LEN); //truncate to 16 bytes
            }

            // decryption.
            IvParameterSpec initVector;
            initVector = new IvParameterSpec(android.util.Base64.decode(values, Base64.DEFAULT));

            SecretKeySpec skeySpec = new SecretKeySpec(CIPHER_KEY.getBytes("ISO-8859-1"), "AES");
            Cipher cipher = Cipher.getInstance(CIPHER_NAME);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, initVector);

            byte[] original = cipher.doFinal(android.util.Base64.decode(encrypted, Base64.DEFAULT));

            String originalString = new String(original);
            return originalString;

        } catch (Exception ex) {
            ex.printStackTrace();

        }
        return null;
    }

}
