/*
 * Declares an empty public class with no fields or methods.
 */
package com.example.myadpflib;

public class MainLib {
}
