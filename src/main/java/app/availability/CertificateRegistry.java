/*
 * Parses every X.509 certificate in the PEM asset, wraps each one's encoded bytes in
 * CertificateBytes and publishes the array in KnownCertificates. init is synchronized and returns
 * early once that array is non-empty, so later calls do not read the asset again.
 */
package app.availability;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Collection;

/**
 * Loads KnownCertificates from the PEM file the app ships in its assets.
 */
final class CertificateRegistry {
  static final String ASSET = "known_certificates.pem";

  private CertificateRegistry() {
  }

  static synchronized void init(Context context) {
    // An asset that holds no certificates leaves the array empty, so the next call reads the asset
    // again.
    if (KnownCertificates.certificates.length > 0) {
      return;
    }
    try (InputStream in = context.getAssets().open(ASSET)) {
      Collection<? extends Certificate> found = CertificateFactory.getInstance("X.509").generateCertificates(in);
      CertificateHolder[] holders = new CertificateHolder[found.size()];
      int i = 0;
      for (Certificate certificate : found) {
        holders[i++] = new CertificateBytes(certificate.getEncoded());
      }
      // The array is filled completely before it is assigned to the volatile field, so readers see
      // either the empty array or the full one.
      KnownCertificates.certificates = holders;
    } catch (IOException | CertificateException e) {
      // A read or parse failure leaves KnownCertificates empty and surfaces as an unchecked
      // exception.
      throw new IllegalStateException("Cannot read " + ASSET, e);
    }
  }
}
