/*
 * Declares an empty public class with no fields or methods.
 */
package com.dorlevo.nettool;

public class NetworkDefine {
}
