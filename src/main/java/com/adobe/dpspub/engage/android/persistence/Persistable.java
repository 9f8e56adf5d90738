package com.adobe.dpspub.engage.android.persistence;

/*
 * Marker interface for persistable model objects
 */
public interface Persistable {
}
