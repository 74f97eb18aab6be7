/*
 * Defines one named module of an upload, which produces its bytes and says whether UploadRequest
 * should AES-encrypt them; encryption is off by default.
 */
package alex.upload;

public abstract class ModuleBuilder {

  public boolean enableEncrypt() {
    return false;
  }

  public abstract String getModuleName();

  public abstract byte[] build();
}
