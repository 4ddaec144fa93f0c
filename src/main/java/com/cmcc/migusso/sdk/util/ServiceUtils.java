/*
 * Declares an empty public class with no fields, methods or constructors of its own.
 */
package com.cmcc.migusso.sdk.util;

public class ServiceUtils {
}
