package com.adobe.reader;

/**
 * Stand-in for the reader PDF engine's document view manager (the native reader engine cannot be
 * had here). The app only passes it on to ARViewer.trimCache, as null; the stand-in has no
 * document views, so the type has no members.
 */
public class ARDocViewManager {
}
