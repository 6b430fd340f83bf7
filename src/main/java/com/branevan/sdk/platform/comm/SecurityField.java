/*
 * Keeps a field's plaintext, turning a hex DES ciphertext into plaintext at construction when the
 * caller flags it secure, and back into hex ciphertext on every getSecurityFieldValue call. Both
 * directions look up the same named key in PlatformKeyStore, so a round trip only matches while
 * that key is unchanged. A null value passes through both directions untouched.
 */
package com.branevan.sdk.platform.comm;

import com.branevan.sdk.comm.des.DESCode;
import com.branevan.sdk.comm.hex.Hex;

/**
 * 保存安全字段的类,支持自动加密与解密
 * 构造时可把密文解密为明文保存,读取安全值时再把明文加密
 */

public class SecurityField {
    private String fieldValue;
    

    public SecurityField(boolean isSecurity, String v) {
        if (v == null) {
            this.fieldValue = v;
            return;
        }

        if (isSecurity) {
            // A decryption failure surfaces as a RuntimeException from the constructor, so no
            // partly built object is returned.
            this.fieldValue = decrypt(v);
        } else {
            this.fieldValue = v;
        }

    }


    /**
     * 返回加密后的字段值(十六进制密文)
     * 
     * @return 字段值为null时返回null
     */
    public String getSecurityFieldValue() {
        if (this.fieldValue == null) {
            return fieldValue;
        }
        return encrypt(this.fieldValue);
    }

    public String getFieldValue() {
        return fieldValue;
    }

    /***************************************************************************
     * 以下是一些帮助 函数
     **************************************************************************/

    /**
     * 对十六进制密文进行解密
     * 
     * @param securityValue
     * @return 明文
     */
    private String decrypt(String securityValue) {
        byte[] data = Hex.hex2byte(securityValue);
        byte[] codeData;
        try {
            codeData = DESCode.decrypt(
                    data,
                    PlatformKeyStore.getDesKey("_SECURITY_FIELD_DES_KEY_NAME"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // Bytes are decoded with the platform default charset, matching getBytes() in encrypt, so
        // non-ASCII text round-trips only when both sides run with the same default.
        return new String(codeData);
    }

    /**
     * 把明文进行加密
     * 
     * @param v
     * @return 十六进制密文
     */
    private String encrypt(String v) {

        byte[] srcData = v.getBytes();
        byte[] codeData;
        try {
            codeData = DESCode.encrypt(
                    srcData,
                    PlatformKeyStore.getDesKey("_SECURITY_FIELD_DES_KEY_NAME"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return Hex.byte2hex(codeData);

    }

}
