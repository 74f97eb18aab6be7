package org.galsatia.model;

/**
 * An X.509 encoded RSA public key and its version.
 */
public class ZeusKeyInfo {

    public final byte version;
    public final byte[] key;

    public ZeusKeyInfo(byte version, byte[] key) {
        this.version = version;
        this.key = key;
    }
}
