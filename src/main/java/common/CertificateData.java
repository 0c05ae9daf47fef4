package common;

import android.os.RemoteException;

import dynamic.ObjectHandle;

/**
 * A signing certificate, possibly held in another process: its hash and its wrapped bytes.
 */
public interface CertificateData {

    int getCertificateHash() throws RemoteException;

    ObjectHandle getWrappedCertificate() throws RemoteException;
}
