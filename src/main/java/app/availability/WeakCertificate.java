/*
 * Caches the computed certificate bytes behind a weak reference, so the garbage collector can
 * reclaim them and the next call recomputes them. The lock makes callers check and refill the
 * cache one at a time.
 */
package app.availability;

import java.lang.ref.WeakReference;

abstract class WeakCertificate extends CertificateHolder {
  private static final WeakReference<byte[]> EMPTY_REF = new WeakReference<>(null);
  private WeakReference<byte[]> cachedBytes = EMPTY_REF;

  WeakCertificate(byte[] bytes) {
    super(bytes);
  }

  protected abstract byte[] computeCertificateBytes();

  @Override
  final byte[] getCertificateBytes() {
      byte[] bytes;
      synchronized (this) {
          bytes = this.cachedBytes.get();
          if (bytes == null) {
              bytes = computeCertificateBytes();
              this.cachedBytes = new WeakReference<>(bytes);
          }
      }
      return bytes;
  }
}
