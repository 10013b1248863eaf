/*
 * Receives raw scan bytes from BarcodeJNI; Scanner implements it to decode them.
 */
package com.android;

interface ScanCallBack {

	public abstract void onScanResults(byte data[]);
}
