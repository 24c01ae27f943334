/*
 * Declares a public class with no fields, constructors or methods.
 */
package com.transsion.tms.sdk;

public class TMSUtil {
}
