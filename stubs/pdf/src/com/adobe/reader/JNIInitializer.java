package com.adobe.reader;

/**
 * Stand-in for the reader PDF engine's native library loader (the native reader engine cannot be
 * had here). The stand-in engine renders with Apache PDFBox in Java and loads no native library,
 * so it is ready when PDFBox's renderer is on the class path.
 */
public class JNIInitializer {

    /**
     * @param soPath where the native engine library would be; the stand-in loads none
     * @return whether the engine can render
     */
    public static boolean ensureInit(String soPath) {
        try {
            Class.forName("org.apache.pdfbox.rendering.PDFRenderer");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
