package com.garvatec.ble;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * BLE鉴权码相关的辅助方法
 * <p/>
 */
public class AuthCode {

    private static RSAPrivateKey privateKey;

    /**
     * Loads and parses the key only on first use, then keeps it for every later call. The class
     * lock makes concurrent first callers parse it once.
     */
    private static RSAPrivateKey getPrivateKey() throws Exception {
        if (privateKey == null) {
            synchronized (AuthCode.class) {
                if (privateKey == null) {
                    privateKey = parsePrivateKey(loadKeyString());
                }
            }
        }
        return privateKey;
    }

    /**
     * 将鉴权码根据类型解析为二进制
     * <p/>
     * 当鉴权码为base64编码时(长度为24或25), 直接解析为二进制数据返回; 当鉴权码为16進制编码时(长度为128), 将其进行RSA解密为packageCode, 然后将packageCode解析为二进制数据返回.
     *
     * @param authCode 鉴权码
     */
    public static byte[] decode(String authCode) throws IllegalAuthCodeError {
        // Stays null when the hex path fails, so callers must handle a null result as well as the
        // thrown error.
        byte[] response = null;
        // A 24 or 25 character code is taken as Base64 of the raw bytes. The 25-character case
        // allows for a trailing line break.
        if (authCode.length() == 24 || authCode.length() == 25) {
            response = Base64.decode(authCode, Base64.DEFAULT);
        } else if (authCode.matches("^[0-9a-fA-F]{128}$")) {
            try {
                // Decrypting the block gives Base64 text, which is then decoded into the final
                // bytes.
                byte[] encodeData = HexUtil.hexToBytes(authCode);
                byte[] decodeData = decrypt(getPrivateKey(), encodeData);
                String authCodeStr = new String(decodeData);
                response = Base64.decode(authCodeStr, Base64.DEFAULT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Only inputs of neither form reach this point. A null authCode fails earlier, with a
            // NullPointerException from length().
            throw new IllegalAuthCodeError("非法的鉴权码");
        }

        return response;
    }

    /**
     * 得到私钥
     *
     * @param key 密钥字符串
     * @return 私钥
     * @throws Exception
     */
    private static RSAPrivateKey parsePrivateKey(String key) throws Exception {
        try {
            // The key string must be Base64 of a PKCS#8 encoded RSA private key. The Base64
            // decoder skips the '\r' separators.
            byte[] buffer = Base64.decode(key, Base64.DEFAULT);
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(buffer);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return (RSAPrivateKey) keyFactory.generatePrivate(keySpec);
        } catch (NoSuchAlgorithmException e) {
            throw new Exception("无此算法");
        } catch (InvalidKeySpecException e) {
            throw new Exception("私钥非法");
        } catch (NullPointerException e) {
            throw new Exception("私钥数据为空");
        }
    }

    /**
     * RSA 解密
     *
     * @param key  解密密钥, 只能为私钥.
     * @param data 待解密数据
     * @return byte[] 解密数据
     * @throws Exception
     */
    private static byte[] decrypt(RSAPrivateKey key, byte[] data) throws Exception {

        if (key == null) {
            throw new Exception("解密私钥为空, 请设置");
        }

        try {
            // BouncyCastle is passed directly, so the platform's own default padding for plain
            // "RSA" is not used.
            Cipher cipher = Cipher.getInstance("RSA", new BouncyCastleProvider());
            cipher.init(Cipher.DECRYPT_MODE, key);

            return cipher.doFinal(data);
        } catch (NoSuchAlgorithmException e) {
            throw new Exception("无此解密算法");
        } catch (NoSuchPaddingException e) {
            // This case falls through to return null instead of throwing.
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            throw new Exception("解密私钥非法,请检查");
        } catch (IllegalBlockSizeException e) {
            throw new Exception("密文长度非法");
        } catch (BadPaddingException e) {
            throw new Exception("密文数据已损坏");
        }

        return null;

    }

    // 由多个片段拼接出私钥字符串, 各行之间以'\r'分隔
    private static String loadKeyString() {
        // Each piece is decoded and then cut with fixed substring offsets. Changing any literal or
        // offset changes the resulting key, and parsePrivateKey will then fail.
        StringBuilder sb = new StringBuilder();

        sb.append(new String(Base64.decode("TUlJQlZRSUJBREFOQmdrcWg0cmZp", Base64.DEFAULT)).substring(0, 17));
        sb.append(new String(Base64.decode("dHFraUc5dzBCQVFFRkFBU0NBVDh3Z2dFN0FnRUFBa0VBeWRpeENVdzhYV3ltR2VWdDV3aQ==", Base64.DEFAULT)).substring(2, 49));
        // The '\r' characters break the key text into lines.
        sb.append('\r');
        String part3 = new String(Base64.decode("Znl1Qk5LODVjcW1DcktOZHVnUG8wRFV2d2kwT1VHV20zSEtwbHQ=", Base64.DEFAULT));
        sb.append(part3.substring(3, 19)).append(part3.substring(21, 35));
        sb.append(new String(Base64.decode("S1QrYTdpZkxIMmR5VDRmSHFxcW5EYXpqcXJjd05yU2srdm8wb2Qw", Base64.DEFAULT)).substring(0, 34));
        sb.append('\r');
        sb.append(new String(Base64.decode("eHdjdTMzL3l3SURBUUFCQWtCTEd5", Base64.DEFAULT)).substring(3, 21));
        String part6 = new String(Base64.decode("aDA3enNmQUVpbUppcDB1djJ5Kzc3aENkV2xDTi9kVVgwaXFkTkNxNVc3Y2J1RXIwZA==", Base64.DEFAULT));
        sb.append(part6.substring(0, 23)).append(part6.substring(26, 49));
        sb.append('\r');
        String part8 = new String(Base64.decode("WUN5RDNwRkd4c1dUNThRR2pIRzB3OGl1c1czRFJqdDFkSFppWVYrUkFpRUEvOGNSSHh1Rm4yMURnYXI4Y0ZuakZvYzE5MjAx", Base64.DEFAULT));
        sb.append(part8.substring(0, 22)).append(part8.substring(26, 51)).append(part8.substring(55, 72));
        sb.append('\r');
        String part10 = new String(Base64.decode("WmtqSHFlY0lHL1M5bWFVeWhUOU02cHkwQ0lRREtCWjdHdW93Yk45ZHcya0o4NGVXakwzVEpqZFJncVM4blNPS1RFb3FBS21k", Base64.DEFAULT));
        sb.append(part10.substring(0, 1)).append(part10.substring(6, 46)).append(part10.substring(49, 72));
        sb.append('\r');
        String part12 = new String(Base64.decode("MXdJaEFNTnl1enVla2xaQzZsbkhoVkFLbzRKYmd5T3ovSGREUGdsWTAxdGVBcUlrQkdiMWhWQWlCaG9ZV3lGTVZSQWhPag==", Base64.DEFAULT));
        sb.append(part12.substring(0, 11)).append(part12.substring(14, 46)).append(part12.substring(49, 70));
        sb.append('\r');
        sb.append(new String(Base64.decode("ZGtVbi9sYlRjdWxKK2RZU0ZrajJ2aHBHNDhlVHRPNUQwUUloQUphbCtkMjNBN2RKZklwZVQ4ellHMVNtQ3NjUEV3ZDZlcmRWSg==", Base64.DEFAULT)).substring(4, 68));
        sb.append('\r');
        sb.append(new String(Base64.decode("ZFlTRmtqMmp2ZUVpdkdEMFFJaEFKYWxHMTBSU1J6bnhRZHJkMjNBN2RKZkZpbG5KaFZoZmlDc2NQRXdkNg==", Base64.DEFAULT)).substring(23, 35));

        return sb.toString();
    }

}
