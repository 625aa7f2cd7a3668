/*
 * Declares a final class with no fields or methods.
 */
package com.evmeRen.misc;

public final class EmptyHolder {
}
