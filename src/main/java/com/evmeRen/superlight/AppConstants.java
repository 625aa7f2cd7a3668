/*
 * Empty final class that declares no members.
 */
package com.evmeRen.superlight;

public final class AppConstants {
}
