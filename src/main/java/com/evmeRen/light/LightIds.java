/*
 * Holds a single public integer constant for use by other code.
 */
package com.evmeRen.light;

public final class LightIds {

    // resource id
    public static final int ls_ce = 2131099651;
}
