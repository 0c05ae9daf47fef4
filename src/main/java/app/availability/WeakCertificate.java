package app.availability;

import java.lang.ref.WeakReference;

/**
 * Computed bytes are held only weakly, so they may be recomputed after garbage collection.
 */
abstract class WeakCertificate extends CertificateHolder {
  private static final WeakReference EMPTY_REF = new WeakReference(null);
  private WeakReference cachedBytes = EMPTY_REF;

  WeakCertificate(byte[] bytes) {
    super(bytes);
  }

  protected abstract byte[] computeCertificateBytes();

  // super class method
  @Override
  final byte[] getCertificateBytes() {
      byte[] computeCertificateBytes;
      // The lock stops concurrent callers from both computing the bytes. The local strong
      // reference keeps the result alive until it is returned.
      synchronized (this) {
          computeCertificateBytes = (byte[]) this.cachedBytes.get();
          if (computeCertificateBytes == null) {
              computeCertificateBytes = computeCertificateBytes();
              this.cachedBytes = new WeakReference(computeCertificateBytes);
          }
      }
      return computeCertificateBytes;
  }
}
