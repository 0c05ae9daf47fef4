/*
 * Decides whether a package's signing certificate matches one in KnownCertificates. getInstance
 * creates one process-wide instance and runs CertificateRegistry.init once under the class lock.
 * isSignatureValid picks the set of candidate certificates. matchSignature compares the package's
 * single signature against that set and returns the first equal certificate, or null.
 */
package app.availability;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.util.Log;

import common.Checks;

public class SignatureVerifier {
  private static SignatureVerifier instance = null;
  private final Context appContext;

  public SignatureVerifier(Context context) {
    this.appContext = context.getApplicationContext();
  }

  public static SignatureVerifier getInstance(Context context) {
    Checks.checkNotNull(context);
    synchronized (SignatureVerifier.class) {
      if (instance == null) {
        CertificateRegistry.init(context);
        instance = new SignatureVerifier(context);
      }
    }
    // Later calls return the first instance; their context is only null-checked.
    return instance;
  }

  static final CertificateHolder matchSignature(PackageInfo packageInfo, CertificateHolder... certificates) {
    Signature[] signatures = packageInfo.signatures;
    if (signatures == null) {
      return null;
    }
    // Zero signatures also fail this test, so only a package with exactly one signature can match.
    if (signatures.length != 1) {
      Log.w("GoogleSignatureVerifier", "Package has more than one signature.");
      return null;
    }
    // The signature is wrapped in CertificateBytes so CertificateHolder.equals can compare it by
    // hash and then by content.
    CertificateBytes candidate = new CertificateBytes(packageInfo.signatures[0].toByteArray());
    for (int i = 0; i < certificates.length; i++) {
      if (certificates[i].equals(candidate)) {
        return certificates[i];
      }
    }
    return null;
  }

  public static final boolean isSignatureValid(PackageInfo packageInfo, boolean useAllCertificates) {
    // Only for these two package names is a true request checked against applicationInfo. If
    // applicationInfo is missing, or none of the bits in 129 are set, only the first certificate
    // is tried. Other packages keep the value passed in.
    if (useAllCertificates && packageInfo != null && ("com.android.vending".equals(packageInfo.packageName) || "com.google.android.gms".equals(packageInfo.packageName))) {
      ApplicationInfo applicationInfo = packageInfo.applicationInfo;
      if (applicationInfo == null || (applicationInfo.flags & 129) == 0) {
        useAllCertificates = false;
      } else {
        useAllCertificates = true;
      }
    }
    return packageInfo != null && packageInfo.signatures != null
        && (useAllCertificates ? matchSignature(packageInfo, KnownCertificates.certificates) : matchSignature(packageInfo, KnownCertificates.certificates[0])) != null;
  }

}
