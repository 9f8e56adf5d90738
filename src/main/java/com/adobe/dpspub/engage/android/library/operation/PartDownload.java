/*
 * Runs one folio part through fetch, check and unpack as a pausable, cancelable operation. doWork
 * gets the part's temp file and then calls download, validate and extract in that order. Only when
 * all three return does it record the server version, mark the part installed and persist it. The
 * temp file is the state the phases share: its length tells download where to resume, validate
 * reads it whole for size and MD5, and extract streams it into the part's root. Each phase reports
 * its byte counters through a fresh Progress, and cleanUp decides whether the temp file outlives a
 * stopped run.
 */
package com.adobe.dpspub.engage.android.library.operation;

import com.adobe.dpspub.engage.android.ViewerExceptionCode;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.distribution.DistributionService;
import com.adobe.dpspub.engage.android.library.operation.exceptions.DistributionException;
import com.adobe.dpspub.engage.android.library.operation.exceptions.PartDownloadException;
import com.adobe.dpspub.engage.android.logging.LoggingService;
import com.adobe.dpspub.engage.android.model.FolioPart;
import com.adobe.dpspub.engage.android.utils.HttpUtils;
import com.adobe.dpspub.engage.android.utils.factories.StreamFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.inject.Inject;

/**
 * Downloads, validates and extracts one part (article or other part) of a folio:
 * <ol>
 * <li>the part archive is fetched into the part's temp file; a partly downloaded temp file is
 * continued with a ranged request,</li>
 * <li>its size and its MD5 are checked against the part's descriptor,</li>
 * <li>it is unzipped into the part's root, and the part is marked installed.</li>
 * </ol>
 * The part is the owner, so the part's modification key comes with the registration.
 */
public class PartDownload extends Operation<PartDownload.Progress> {

    /**
     * Byte counters of one part download. Each update is a new instance.
     */
    public static class Progress extends DownloadProgress {
        public Progress(long totalBytes) {
            super(totalBytes);
        }

        /**
         * A copy with the given counters replaced (null keeps a counter).
         */
        Progress update(Long bytesDownloaded, Long bytesExtracted, Long bytesValidated) {
            Progress progress = new Progress(getTotalBytes());
            override(progress, null, bytesDownloaded, bytesExtracted, bytesValidated);
            return progress;
        }
    }

    /**
     * 16 KiB serves both as the buffered stream size and as the chunk each loop reads. With
     * PROGRESS_STEP at 64 KiB, a steady run of full reads reports on every fourth read.
     */
    private static final int BUFFER_SIZE = 16 * 1024;

    /**
     * Progress is reported at most once per this many bytes, and at the end of each phase.
     */
    private static final long PROGRESS_STEP = 64 * 1024;

    @Inject DistributionService _distributionService;
    @Inject StreamFactory _streamFactory;
    @Inject LoggingService _loggingService;

    private final FolioPart<?> _part;
    /**
     * Stays null until doWork's getTempFile call succeeds, which is why cleanUp tests it for null.
     */
    private File _tempFile = null;

    PartDownload(FolioPart<?> part) {
        super(true);
        _part = part;
        // The three flags are set once here. The loops in download and validate call
        // checkForInterruption once per chunk, and extract calls it once per entry.
        _isCancelable = true;
        _isPausable = true;
        _isDeterminate = true;
    }

    @Override
    public void postConstruct() {
        super.postConstruct();
        setOwner(_part);
    }

    @Override
    protected void doWork() throws Throwable {
        // Read once and handed to both download and validate, so both compare the temp file
        // against the same value. A value of zero or less turns off the size checks in both.
        long expectedSize = _part.getDownloadSize();
        try {
            // A failing getTempFile is reported as a filesystem error before any Progress exists,
            // and _tempFile then stays null.
            _tempFile = _part.getTempFile(_key);
        } catch (IOException e) {
            throw new PartDownloadException(ViewerExceptionCode.INTERNAL_FILESYSTEM_EXCEPTION, "Unable to create the temp file of part " + _part.getLocalStorageId(), e);
        }
        // The first Progress carries only the total. Every later update in the phases is built
        // from getProgress(), starting from this one.
        updateProgress(new Progress(expectedSize));

        // Each phase throws on failure, so reaching the lines after extract means the archive was
        // fetched, matched and unpacked.
        download(expectedSize);
        validate(expectedSize);
        extract();

        // Installed while still the part's operation, so listeners of "isInstalled" find this
        // download as the part's current operation.
        _part.setInstalledVersion(_key, _part.getCurrentServerVersion());
        _part.setInstalled(_key, true);
        _part.persist();
        // The temp file is removed only after the install is persisted. If deletion fails, the
        // part still counts as installed and only a warning is logged.
        if (!_tempFile.delete()) {
            DpsLog.w(DpsLogCategory.DOWNLOAD, "Unable to delete temp file [%s]", _tempFile);
        }
    }

    /**
     * Continues a partly downloaded temp file from its length. A server that answers a ranged
     * request with the whole file (200 instead of 206) makes the download start over.
     */
    private void download(long expectedSize) throws PartDownloadException, DistributionException, InterruptedException {
        // The temp file's length is the resume point. With expectedSize 1000, a 400-byte file
        // requests from byte 400 and a 1000-byte file skips the network entirely. A 1200-byte file
        // is too long to be a prefix, so it is fetched again from byte 0.
        long startByte = _tempFile.length();
        if (expectedSize > 0 && startByte >= expectedSize) {
            if (startByte == expectedSize) {
                // Already complete from an earlier attempt
                updateProgress(getProgress().update(startByte, null, null));
                return;
            }
            startByte = 0;
        }

        HttpURLConnection connection = _distributionService.getConnectionForPartDownload(_part, startByte);
        // A null connection is reported the same way as having no network.
        if (connection == null) {
            throw new PartDownloadException(ViewerExceptionCode.NETWORK_UNAVAILABLE, "No connection for part " + _part.getLocalStorageId());
        }
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            int responseCode;
            try {
                connection.connect();
                responseCode = connection.getResponseCode();
                // A status that isHttpSuccessful rejects becomes a DistributionException carrying
                // the URL and code, and the body is never read.
                if (!HttpUtils.isHttpSuccessful(responseCode)) {
                    throw new DistributionException(ViewerExceptionCode.FULFILLMENT_ERROR, "Part download of " + _part.getLocalStorageId() + " failed. ", null, connection.getURL(), responseCode);
                }
                inputStream = connection.getInputStream();
            } catch (IOException e) {
                throw new PartDownloadException(ViewerExceptionCode.NETWORK_UNAVAILABLE, "Unable to connect for part " + _part.getLocalStorageId(), e);
            }
            // Appends only when a ranged request was both made and honoured with 206. With
            // startByte 400 and a 200 reply, the file is reopened for overwrite and counting
            // restarts at 0, since the body is then the whole archive.
            boolean append = startByte > 0 && responseCode == HttpURLConnection.HTTP_PARTIAL;
            long bytesDownloaded = append ? startByte : 0;
            try {
                outputStream = _streamFactory.createFileOutputStream(_tempFile, append, BUFFER_SIZE);
            } catch (IOException e) {
                throw new PartDownloadException(ViewerExceptionCode.INTERNAL_FILESYSTEM_EXCEPTION, "Unable to write temp file of part " + _part.getLocalStorageId(), e);
            }
            // Reported before the first read, so a resumed download shows its existing bytes at
            // once, for example 400 of 1000.
            updateProgress(getProgress().update(bytesDownloaded, null, null));

            byte[] buffer = new byte[BUFFER_SIZE];
            long lastReported = bytesDownloaded;
            while (true) {
                // Checked before every read, so an interruption is noticed between chunks. The
                // finally block still closes both streams and disconnects.
                checkForInterruption();
                int count;
                try {
                    count = inputStream.read(buffer);
                } catch (IOException e) {
                    throw new PartDownloadException(ViewerExceptionCode.NETWORK_UNAVAILABLE, "Download of part " + _part.getLocalStorageId() + " was interrupted", e);
                }
                if (count == -1) {
                    break;
                }
                try {
                    outputStream.write(buffer, 0, count);
                } catch (IOException e) {
                    throw new PartDownloadException(ViewerExceptionCode.INTERNAL_FILESYSTEM_EXCEPTION, "Unable to write temp file of part " + _part.getLocalStorageId(), e);
                }
                bytesDownloaded += count;
                // With 16 KiB reads, a report goes out after every 64 KiB (about every fourth full
                // read), plus one after the loop with the final count.
                if (bytesDownloaded - lastReported >= PROGRESS_STEP) {
                    lastReported = bytesDownloaded;
                    updateProgress(getProgress().update(bytesDownloaded, null, null));
                }
            }
            try {
                // Closed explicitly so that a failure while closing is reported as a write error.
                // Setting the stream to null keeps the finally block from closing it a second
                // time.
                outputStream.close();
                outputStream = null;
            } catch (IOException e) {
                throw new PartDownloadException(ViewerExceptionCode.INTERNAL_FILESYSTEM_EXCEPTION, "Unable to write temp file of part " + _part.getLocalStorageId(), e);
            }
            updateProgress(getProgress().update(bytesDownloaded, null, null));
        } finally {
            closeQuietly(outputStream);
            closeQuietly(inputStream);
            // Runs on every path, including the throws that follow a successful connect.
            connection.disconnect();
        }
    }

    /**
     * A wrong size or MD5 deletes the temp file, so the next attempt starts from scratch. Without
     * an MD5 in the descriptor only the size is checked.
     */
    private void validate(long expectedSize) throws PartDownloadException, InterruptedException {
        // Measured after download has closed the file, so a stream that ended early without an
        // error shows up here as a size mismatch.
        long fileSize = _tempFile.length();
        // Example: expectedSize 1000 and a 998-byte file fail here. Deleting the file makes the
        // next download start at byte 0 instead of resuming from byte 998.
        if (expectedSize > 0 && fileSize != expectedSize) {
            _tempFile.delete();
            logArticleError(LoggingService.ClientEventErrorType.VALIDATE, LoggingService.ClientEventUnderlyingReason.ARTICLE_SIZE_MISMATCH);
            throw new PartDownloadException(ViewerExceptionCode.INVALID_MD5, "Part " + _part.getLocalStorageId() + " has " + fileSize + " bytes instead of " + expectedSize);
        }

        // The MD5 comes from the part's installation descriptor. When it is absent, the validated
        // counter jumps straight to the full file size in one update.
        String expectedMd5 = _part.createArticleInstallationDescriptor(false).md5;
        if (expectedMd5 == null || expectedMd5.length() == 0) {
            updateProgress(getProgress().update(null, null, fileSize));
            return;
        }

        MessageDigest digest;
        try {
            // An MD5 algorithm that is not available fails validation rather than skipping it.
            digest = _streamFactory.getMD5Digest();
        } catch (NoSuchAlgorithmException e) {
            throw new PartDownloadException(ViewerExceptionCode.INVALID_MD5, "MD5 is not available", e);
        }
        InputStream inputStream = null;
        try {
            inputStream = _streamFactory.createFileInputStream(_tempFile, BUFFER_SIZE);
            byte[] buffer = new byte[BUFFER_SIZE];
            long bytesValidated = 0;
            long lastReported = 0;
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                checkForInterruption();
                digest.update(buffer, 0, count);
                bytesValidated += count;
                if (bytesValidated - lastReported >= PROGRESS_STEP) {
                    lastReported = bytesValidated;
                    updateProgress(getProgress().update(null, null, bytesValidated));
                }
            }
            updateProgress(getProgress().update(null, null, bytesValidated));
        } catch (IOException e) {
            throw new PartDownloadException(ViewerExceptionCode.INTERNAL_FILESYSTEM_EXCEPTION, "Unable to read temp file of part " + _part.getLocalStorageId(), e);
        } finally {
            closeQuietly(inputStream);
        }

        // The digest is rendered as lowercase hex and compared, ignoring case, with the trimmed
        // expected value. An upper-case expected value with surrounding spaces therefore still
        // matches.
        String actualMd5 = toHex(digest.digest());
        if (!actualMd5.equalsIgnoreCase(expectedMd5.trim())) {
            _tempFile.delete();
            logArticleError(LoggingService.ClientEventErrorType.VALIDATE, LoggingService.ClientEventUnderlyingReason.MD5_MISMATCH);
            throw new PartDownloadException(ViewerExceptionCode.INVALID_MD5, "MD5 of part " + _part.getLocalStorageId() + " is " + actualMd5 + " instead of " + expectedMd5);
        }
    }

    /**
     * Unzips the temp file into the part's root. Unreadable archives are extraction failures,
     * files that cannot be written are storage failures.
     */
    private void extract() throws PartDownloadException, InterruptedException, IOException {
        // A null root, or one that is not a directory and cannot be created, fails before the
        // archive is opened.
        File root = _part.getRoot();
        if (root == null || (!root.isDirectory() && !root.mkdirs())) {
            logArticleError(LoggingService.ClientEventErrorType.EXTRACTION, LoggingService.ClientEventUnderlyingReason.FILE_SYSTEM_ERROR);
            throw new PartDownloadException(ViewerExceptionCode.SD_FILESYSTEM_ERROR, "Unable to create the root [" + root + "] of part " + _part.getLocalStorageId());
        }
        // The trailing separator makes the prefix test below exact. With root /data/p, a sibling
        // path such as /data/p2/x does not start with /data/p/.
        String rootPath = root.getCanonicalPath() + File.separator;

        ZipInputStream zipInputStream = null;
        try {
            try {
                zipInputStream = _streamFactory.createZipInputStream(_streamFactory.createFileInputStream(_tempFile, BUFFER_SIZE));
            } catch (IOException e) {
                throw new PartDownloadException(ViewerExceptionCode.INTERNAL_FILESYSTEM_EXCEPTION, "Unable to read temp file of part " + _part.getLocalStorageId(), e);
            }
            byte[] buffer = new byte[BUFFER_SIZE];
            long bytesExtracted = 0;
            int entryCount = 0;
            while (true) {
                // Checked once per entry only. The copy loop inside an entry has no such check, so
                // each entry is copied whole first.
                checkForInterruption();
                ZipEntry entry;
                try {
                    entry = zipInputStream.getNextEntry();
                } catch (IOException e) {
                    // Deleting the temp file forces a fresh download on retry. If it were kept at
                    // full size, download would return at once and the same archive would be
                    // unpacked again.
                    _tempFile.delete();
                    logArticleError(LoggingService.ClientEventErrorType.EXTRACTION, LoggingService.ClientEventUnderlyingReason.ARCHIVE_UNPACKING_FAILED);
                    throw new PartDownloadException(ViewerExceptionCode.EXTRACTION_EXCEPTION, "Unable to unpack part " + _part.getLocalStorageId(), e);
                }
                if (entry == null) {
                    break;
                }
                entryCount++;
                File target = new File(root, entry.getName());
                // An entry whose canonical path leaves the root, such as ../p2/x resolving to
                // /data/p2/x, is rejected before anything is written for it.
                if (!target.getCanonicalPath().startsWith(rootPath)) {
                    throw new PartDownloadException(ViewerExceptionCode.EXTRACTION_EXCEPTION, "Entry [" + entry.getName() + "] of part " + _part.getLocalStorageId() + " is outside its root");
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parents are created here too, because a file entry can come without a directory
                // entry before it.
                File parent = target.getParentFile();
                if (parent != null && !parent.isDirectory()) {
                    parent.mkdirs();
                }
                OutputStream outputStream = null;
                try {
                    try {
                        outputStream = _streamFactory.createFileOutputStream(target, false, BUFFER_SIZE);
                    } catch (IOException e) {
                        // Storage errors leave the temp file in place. A retry then finds it at
                        // full size, skips the network, validates it again and unpacks it again.
                        logArticleError(LoggingService.ClientEventErrorType.EXTRACTION, LoggingService.ClientEventUnderlyingReason.FILE_SYSTEM_ERROR);
                        throw new PartDownloadException(ViewerExceptionCode.SD_FILESYSTEM_ERROR, "Unable to create [" + target + "]", e);
                    }
                    while (true) {
                        int count;
                        try {
                            count = zipInputStream.read(buffer);
                        } catch (IOException e) {
                            _tempFile.delete();
                            logArticleError(LoggingService.ClientEventErrorType.EXTRACTION, LoggingService.ClientEventUnderlyingReason.ARCHIVE_UNPACKING_FAILED);
                            throw new PartDownloadException(ViewerExceptionCode.EXTRACTION_EXCEPTION, "Unable to unpack part " + _part.getLocalStorageId(), e);
                        }
                        if (count == -1) {
                            break;
                        }
                        try {
                            outputStream.write(buffer, 0, count);
                        } catch (IOException e) {
                            logArticleError(LoggingService.ClientEventErrorType.EXTRACTION, LoggingService.ClientEventUnderlyingReason.FILE_SYSTEM_ERROR);
                            throw new PartDownloadException(ViewerExceptionCode.SD_FILESYSTEM_ERROR, "Unable to write [" + target + "]", e);
                        }
                    }
                    try {
                        outputStream.close();
                        outputStream = null;
                    } catch (IOException e) {
                        throw new PartDownloadException(ViewerExceptionCode.SD_FILESYSTEM_ERROR, "Unable to write [" + target + "]", e);
                    }
                } finally {
                    closeQuietly(outputStream);
                }
                // The compressed size is known once the entry has been read
                if (entry.getCompressedSize() > 0) {
                    // ZipEntry reports -1 for an unknown size, which the test above skips. The
                    // summed sizes only drive progress; the end of the method sets the counter to
                    // the total anyway.
                    bytesExtracted += entry.getCompressedSize();
                    updateProgress(getProgress().update(null, bytesExtracted, null));
                }
            }
            // ZipInputStream yields no entry, rather than failing, for input without a local file
            // header. A count of zero is therefore how a non-archive or an empty archive is
            // caught.
            if (entryCount == 0) {
                _tempFile.delete();
                logArticleError(LoggingService.ClientEventErrorType.EXTRACTION, LoggingService.ClientEventUnderlyingReason.CANNOT_OPEN_ARCHIVE);
                throw new PartDownloadException(ViewerExceptionCode.EXTRACTION_EXCEPTION, "Part " + _part.getLocalStorageId() + " is not an archive or is empty");
            }
            // Sets the extracted counter to the total, for example 1000 of 1000, even when
            // compressed sizes were missing or summed to less.
            updateProgress(getProgress().update(null, getProgress().getTotalBytes(), null));
        } finally {
            closeQuietly(zipInputStream);
        }
    }

    /**
     * A cancelled download or an unreadable archive throws away what it fetched; another failed
     * download keeps the temp file so the next attempt continues it.
     */
    @Override
    protected void cleanUp() {
        // _tempFile is still null if the operation was cancelled before getTempFile returned.
        if (isCancelled() && _tempFile != null) {
            _tempFile.delete();
        }
    }

    private void logArticleError(LoggingService.ClientEventErrorType errorType, LoggingService.ClientEventUnderlyingReason reason) {
        // Sends one event per failure, tagged with the folio id as the issue and the part id as
        // the article. Every caller sends it before throwing the matching exception.
        _loggingService.createLogBuilder()
                .setIssueId(_part.getFolio().getId())
                .setClientEvent(LoggingService.ClientEvent.VIEWER_ARTICLE_ERROR)
                .setClientEventErrorType(errorType)
                .setArticleId(_part.getId())
                .setClientEventUnderlyingReason(reason)
                .send();
    }

    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // b & 0xff widens the signed byte to 0–255, so -1 prints as ff rather than a
            // sign-extended value. %02x pads 10 to 0a, keeping two digits per byte.
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        // Null is accepted because a stream may never have been opened. Close errors are swallowed
        // so they never replace the exception already leaving the try block.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // Nothing to do
            }
        }
    }
}
