/*
 * Builds buffered file streams, zip readers and an MD5 digest. MonitoredInputStream wraps any
 * input stream and tallies the bytes its reads return. createMonitoredFileInputStream layers it
 * over a buffered file stream, so the tally counts bytes handed to the caller, not bytes fetched
 * from disk. The open methods throw FileNotFoundException when a file cannot be opened. Nothing
 * here closes the streams, so the caller owns them.
 */
package com.adobe.dpspub.engage.android.utils.factories;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipInputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class StreamFactory
{

    public static class MonitoredInputStream extends InputStream
    {
        private int _bytesRead = 0;
        private final InputStream _wrapped;

        public MonitoredInputStream(InputStream wrapped) throws FileNotFoundException
        {
            super();
            _wrapped = wrapped;
        }

        @Override
        public int read() throws IOException
        {
            int b = _wrapped.read();
            // End of stream gives -1, which must not be counted.
            if (b != -1)
            {
                _bytesRead++;
            }
            return b;
        }

        @Override
        public int read(byte[] buffer) throws IOException
        {
            int b = _wrapped.read(buffer);
            // Bulk reads return -1 at end of stream and may return 0, so only positive counts are
            // added; reads of 512, then 200, then -1 leave the tally at 712.
            if (b > 0)
            {
                _bytesRead += b;
            }
            return b;
        }

        @Override
        public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException
        {
            int b = _wrapped.read(buffer, byteOffset, byteCount);
            if (b > 0)
            {
                _bytesRead += b;
            }
            return b;
        }

        @Override
        public void close() throws IOException
        {
            // Closing the wrapper closes the wrapped stream too, so callers close only the outer
            // stream.
            _wrapped.close();
            super.close();
        }
    }
    @Inject
    public StreamFactory()
    {
    }

    public InputStream createFileInputStream(final File file) throws FileNotFoundException
    {
        return new BufferedInputStream(new FileInputStream(file));
    }

    public InputStream createFileInputStream(final File file, int bufSize)
        throws FileNotFoundException
    {
        return new BufferedInputStream(new FileInputStream(file), bufSize);
    }

    public MonitoredInputStream createMonitoredFileInputStream(final File file, int bufSize)
        throws FileNotFoundException
    {
        return new MonitoredInputStream(createFileInputStream(file, bufSize));
    }

    public OutputStream createFileOutputStream(final File file, boolean append)
        throws FileNotFoundException
    {
        // With append false an existing file is truncated; with true, writes go to its end.
        return new BufferedOutputStream(new FileOutputStream(file, append));
    }

    public OutputStream createFileOutputStream(final File file, boolean append, int bufSize)
        throws FileNotFoundException
    {
        return new BufferedOutputStream(new FileOutputStream(file, append), bufSize);
    }

    public ZipInputStream createZipInputStream(InputStream is)
    {
        return new ZipInputStream(is);
    }

    public MessageDigest getMD5Digest() throws NoSuchAlgorithmException
    {
        // Each call returns a new digest object, so callers need not share or reset one.
        return MessageDigest.getInstance("MD5");
    }
}
