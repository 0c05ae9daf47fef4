package app.availability;

import java.util.Arrays;

/**
 * A certificate held as all its bytes; the holder keys its hash on the first 25.
 */
final class CertificateBytes extends CertificateHolder {
  private final byte[] bytes;

  CertificateBytes(byte[] bytes) {
    super(Arrays.copyOfRange(bytes, 0, 25));
    this.bytes = bytes;
  }

  @Override
  byte[] getCertificateBytes() {
    return bytes;
  }
}
