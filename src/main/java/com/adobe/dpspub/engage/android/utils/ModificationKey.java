package com.adobe.dpspub.engage.android.utils;

/**
 * Has no members, so it can serve only as a type or by identity.
 */
public class ModificationKey {
}
