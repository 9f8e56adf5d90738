package com.adobe.dpspub.engage.android.foliomodel.parser;

import com.adobe.dpspub.engage.android.utils.Version;

/**
 * Final, package-private holder for parser defaults; its members are static.
 */
final class FolioXmlParserConstants {
    /** If targetViewerVersion is not found in folio.xml, this is the default value */
    static final Version DEFAULT_TARGET_VIEWER_VERSION = new Version(20, 0);
}
