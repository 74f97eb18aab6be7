package alex.config;

import org.galsatia.ZeusKeys.RsaPublicKeyHolder;
import org.galsatia.model.ZeusKeyInfo;

/**
 * The RSA public key that wraps the AES key of each upload, unless a newer one is stored in the
 * "alex_public_key" file.
 */
public class KeyConfig {
    public static final ZeusKeyInfo DEFAULT_PUBLIC_KEY = new ZeusKeyInfo((byte) 1, RsaPublicKeyHolder.encodedPublicKey);
}
