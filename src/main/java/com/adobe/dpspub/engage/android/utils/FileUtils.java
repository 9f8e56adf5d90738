package com.adobe.dpspub.engage.android.utils;

import android.os.StatFs;
import android.util.Pair;

import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.Normalizer;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * File system operations, kept behind an injectable class so callers can be tested without disk
 * access.
 */
@Singleton
public class FileUtils
{
    private static final String[] SIZE_UNITS = { "B", "KB", "MB", "GB", "TB" };

    @Inject
    public FileUtils()
    {
    }

    public File createFile(File parent, String name)
    {
        return new File(parent, name);
    }

    public File createFile(String path)
    {
        return new File(path);
    }

    /**
     * @return the file for the relative path under the given directory
     */
    public File appendPathToFile(File dir, String path)
    {
        return new File(dir, path);
    }

    /**
     * Creates the directory and any missing parents.
     *
     * @throws IOException when the directory does not exist afterwards
     */
    public void ensureDirExists(File dir) throws IOException
    {
        if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory())
        {
            throw new IOException("Unable to create directory " + dir);
        }
    }

    /**
     * Creates an empty file, or updates the modification time of an existing one.
     */
    public void touch(File file) throws IOException
    {
        Files.touch(file);
    }

    /**
     * Replaces the file's content with the bytes.
     */
    public void write(byte[] bytes, File file) throws IOException
    {
        Files.write(bytes, file);
    }

    /**
     * @return the first line without its terminator, or null when the file is empty
     */
    public String readFirstLine(File file, Charset charset) throws IOException
    {
        return Files.asCharSource(file, charset).readFirstLine();
    }

    /**
     * File.canWrite only reads the permission bits, which do not tell whether a secondary storage
     * volume accepts writes from this app. For a directory this creates and deletes a probe file;
     * for anything else it uses File.canWrite. A null file cannot be written.
     */
    public boolean canWriteCompat(File file)
    {
        if (file == null)
        {
            return false;
        }
        if (!file.isDirectory())
        {
            return file.canWrite();
        }

        try
        {
            File probe = File.createTempFile("write", ".probe", file);
            probe.delete();
            return true;
        }
        catch (IOException e)
        {
            return false;
        }
    }

    public StatFs createStatFs(String path)
    {
        return new StatFs(path);
    }

    /**
     * Splits a byte count into a display value and its unit, in steps of 1024. Example: 1536
     * gives ("1.5", "KB") and 0 gives ("0", "B").
     */
    public Pair<String, String> getReadableFileSize(long size)
    {
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < SIZE_UNITS.length - 1)
        {
            value /= 1024;
            unit++;
        }
        return new Pair<String, String>(new DecimalFormat("#,##0.#").format(value), SIZE_UNITS[unit]);
    }

    /**
     * Brings the path to Unicode composed form (NFC), so a name written with combining marks
     * (as some archives store them) names the same file as its precomposed spelling.
     */
    public String normalizeUnicodeInFilePath(String path)
    {
        return path == null ? null : Normalizer.normalize(path, Normalizer.Form.NFC);
    }
}
