package com.adobe.dpspub.engage.android.library.operation;

/**
 * This class is used to report the download progress for an entire {@code Folio}.
 * Besides the fields of a {@code DownloadProgress}, it also provides a value for the
 * total number of requested bytes and the {@code State} of the download.
 */
public class FolioDownloadProgress extends DownloadProgress {
    /**
     * The state of the {@code Folio} download at the time this instance was created.
     */
    public static enum State {
        QUOTA_PENDING,
        QUOTA,
        ENTITLEMENT,
        METADATA,
        DOWNLOADING,
        NONCE,
        COMPLETED
    }

    /**
     * A new progress starts in QUOTA_PENDING with zero requested bytes.
     */
    private State _state = State.QUOTA_PENDING;

    /**
     * The total number of bytes requested for download.
     */
    private long  _totalRequestedBytes = 0;

    /**
     * Class constructor.
     * @param totalBytes the total number of bytes
     */
    public FolioDownloadProgress(long totalBytes) {
        // Only the total is set here. The requested bytes and the state keep their defaults unless
        // cloneForUpdate sets them.
        super(totalBytes);

    }

    /**
     * Returns the state of the {@code Folio} download at the time this instance was created.
     *
     * @see FolioDownloadProgress.State
     */
    public State getState() {
        return _state;
    }

    public long getTotalRequestedBytes() {
        return _totalRequestedBytes;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((_state == null) ? 0 : _state.hashCode());
        // Folds the 64-bit count into an int by XORing its high and low halves. For example,
        // 0x100000001 gives 1 ^ 1 = 0.
        result = prime * result + (int) (_totalRequestedBytes ^ (_totalRequestedBytes >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        // An exact class match keeps equals symmetric when subclasses exist.
        if (getClass() != obj.getClass())
            return false;
        FolioDownloadProgress other = (FolioDownloadProgress) obj;
        if (_state != other._state)
            return false;
        if (_totalRequestedBytes != other._totalRequestedBytes)
            return false;
        return true;
    }

    /**
     * This creates a clone of this instance while allowing values to be updated in the clone.
     * @param totalBytes a new total number of bytes (if null the original value is used)
     * @param totalRequestedBytes a new total number of requested bytes (if null the original value is used)
     * @param bytesDownloaded a new value for the number of bytes downloaded (if null the original value is used)
     * @param bytesSkipped a new value for the number of bytes skipped (if null the original value is used)
     * @param bytesFailed a new value for the number of bytes failed (if null the original value is used)
     * @param state a new state (if null the original value is used)
     * @return A new instance of the same class with the values appropriately initialized
     */
    public FolioDownloadProgress cloneForUpdate(Long totalBytes, Long totalRequestedBytes, Long bytesDownloaded, Long bytesSkipped, Long bytesFailed, State state) {
        // An update produces a new instance and leaves this one unchanged. For example,
        // cloneForUpdate(null, null, 500L, null, null, DOWNLOADING) keeps both totals, sets bytes
        // downloaded to 500, and sets the state to DOWNLOADING.
        FolioDownloadProgress newInstance = new FolioDownloadProgress((totalBytes != null) ? totalBytes : this.getTotalBytes());
        super.override(newInstance, totalBytes, bytesDownloaded, bytesSkipped, bytesFailed);
        this.override(newInstance, totalRequestedBytes, state);
        return newInstance;
    }

    /**
     * A null argument keeps this instance's value.
     */
    protected void override(FolioDownloadProgress instance, Long totalRequestedBytes, State state) {
        instance._totalRequestedBytes = (totalRequestedBytes != null) ? totalRequestedBytes : _totalRequestedBytes;
        instance._state               = (state != null)               ? state               : _state;
    }
}
