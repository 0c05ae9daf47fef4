/*
 * Represents a certificate that compares by content with any CertificateData. The constructor
 * fixes the hash from a 25-byte array. Subclasses supply the full bytes through
 * getCertificateBytes; getWrappedCertificate wraps those bytes and equals compares them.
 */
package app.availability;

import android.os.RemoteException;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import common.CertificateData;
import common.CertificateDataStub;
import common.Checks;
import dynamic.ObjectHandle;
import dynamic.ObjectHandles;

abstract class CertificateHolder extends CertificateDataStub {
  private final int hash;

  protected CertificateHolder(byte[] bytes) {
    // Any array that is not exactly 25 bytes fails the argument check. Only these bytes feed the
    // hash, not the full certificate.
    Checks.checkArgument(bytes.length == 25);
    this.hash= Arrays.hashCode(bytes);
  }

  protected static byte[] getBytes(String str) {
    try {
      // ISO-8859-1 maps each char from 0 to 255 to one byte, so a string converts byte for byte.
      // Every Java platform must support this charset, so reaching the catch is treated as
      // impossible.
      return str.getBytes("ISO-8859-1");
    } catch (UnsupportedEncodingException e) {
      throw new AssertionError(e);
    }
  }

  abstract byte[] getCertificateBytes();

  @Override
  public final ObjectHandle getWrappedCertificate() {
    return ObjectHandles.wrap(getCertificateBytes());
  }

  @Override
  public final boolean equals(Object obj) {
    if (obj instanceof CertificateData) {
      try {
        CertificateData other = (CertificateData) obj;
        // The hash check comes first, so mismatches are rejected before the other side's bytes are
        // fetched.
        if (other.getCertificateHash() != hashCode()) {
          return false;
        }
        ObjectHandle handle = other.getWrappedCertificate();
        if (handle == null) {
          return false;
        }
        byte[] certificateBytes = (byte[]) ObjectHandles.unwrap(handle);
        return Arrays.equals(getCertificateBytes(), certificateBytes);
      } catch (RemoteException e) {
        Log.e("GoogleCertificates", "Failed to get Google certificates from remote", e);
        return false;
      }
    }
    return false;
  }

  @Override
  public final int hashCode() {
    return this.hash;
  }

  @Override
  public final int getCertificateHash() {
    return hash;
  }
}
