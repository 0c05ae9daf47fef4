package common;

/**
 * Base of the certificates this process holds itself.
 */
public abstract class CertificateDataStub implements CertificateData {
}
