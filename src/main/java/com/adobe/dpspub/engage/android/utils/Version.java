package com.adobe.dpspub.engage.android.utils;

import java.io.Serializable;

/**
 * A version number major.minor.revision, such as the viewer version 32.3.1 or a folio format
 * version 1.7. Versions order by major, then minor, then revision.
 */
public class Version implements Comparable<Version>, Serializable {

    private static final long serialVersionUID = 1L;

    private final int _major;
    private final int _minor;
    private final int _revision;

    public Version(int major, int minor) {
        this(major, minor, 0);
    }

    public Version(int major, int minor, int revision) {
        _major = major;
        _minor = minor;
        _revision = revision;
    }

    /**
     * Parses "major[.minor[.revision]]"; missing parts are 0.
     * @throws NumberFormatException if a part is not a number
     */
    public static Version fromString(String versionString) {
        String[] parts = versionString.trim().split("\\.");
        int major = Integer.parseInt(parts[0]);
        int minor = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
        int revision = parts.length > 2 ? Integer.parseInt(parts[2]) : 0;
        return new Version(major, minor, revision);
    }

    public int getMajor() {
        return _major;
    }

    public int getMinor() {
        return _minor;
    }

    public int getRevision() {
        return _revision;
    }

    @Override
    public int compareTo(Version other) {
        if (_major != other._major) {
            return _major < other._major ? -1 : 1;
        }
        if (_minor != other._minor) {
            return _minor < other._minor ? -1 : 1;
        }
        if (_revision != other._revision) {
            return _revision < other._revision ? -1 : 1;
        }
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof Version) && compareTo((Version) o) == 0;
    }

    @Override
    public int hashCode() {
        return (_major * 31 + _minor) * 31 + _revision;
    }

    /**
     * @return "major.minor", followed by ".revision" only when the revision is not 0
     */
    public String toCompactString() {
        return _revision == 0 ? _major + "." + _minor : toString();
    }

    /**
     * @return "major.minor.revision", e.g. "32.3.1"
     */
    @Override
    public String toString() {
        return _major + "." + _minor + "." + _revision;
    }
}
