/*
 * Defines a single-method callback receiving a byte array and its size.
 */
package com.android;

public interface PsToH264Callback {
    void callback(byte[] frameBytes, int frameBySize);
}
