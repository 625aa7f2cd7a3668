/*
 * Declares an empty final class with no members or behavior.
 */
package com.evmeRen.light;

public final class Placeholder {
}
