package app.availability;

/**
 * The signing certificates the services package may carry, in the order of the shipped
 * assets/known_certificates.pem; the first is the release key. Filled by CertificateRegistry.init.
 */
final class KnownCertificates {
  static volatile CertificateHolder[] certificates = new CertificateHolder[0];

  private KnownCertificates() {
  }
}
