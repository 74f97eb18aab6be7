package org.galsatia;

/**
 * 存放一些秘钥信息
 */
public class ZeusKeys {

    /**
     * 存放公钥的对象
     */
    public static class RsaPublicKeyHolder{

        /**
         * RSA公钥（X.509编码），此处为占位，需替换为实际的公钥
         */
        public static final byte[] encodedPublicKey = new byte[0];
    }



}
