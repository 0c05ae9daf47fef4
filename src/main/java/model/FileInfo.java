package model;

/** The agency server's answer to the update check: this version's standing and the filing switch. */
public final class FileInfo {

    public enum Status { UNKNOWN, UP_TO_DATE, UPDATE_AVAILABLE, FORCE_UPDATE }

    public final boolean serverFilingEnabled;
    public final Status status;

    public FileInfo(boolean serverFilingEnabled, Status status) {
        this.serverFilingEnabled = serverFilingEnabled;
        this.status = status;
    }

    /** Before an answer: filing off, status unknown. */
    public static FileInfo empty() {
        return new FileInfo(false, Status.UNKNOWN);
    }

    /** The server says a forced update applies to this version. */
    public boolean isForceUpdate() {
        return status == Status.FORCE_UPDATE;
    }
}
