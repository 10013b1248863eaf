/*
 * Wraps the native barcode library, loaded when the class initializes: open, close, start and stop
 * go to native methods, and the library returns raw scan bytes through ScanResults to the callback
 * given at construction.
 */
package com.android;

public class BarcodeJNI {
	
	ScanCallBack callback = null;
	
	public BarcodeJNI(ScanCallBack callback){
		this.callback = callback;
	}
	
	public boolean doOpen()
	{
		setScannerOn();
		// Reports success every time, since the native call returns nothing to check.
		return true;
	} 
	public boolean doClose()
	{
		setScannerOff();
		return true;
	}
	public void doStart()
	{
		SetScannerStart();
	}
	public void doStop()
	{
		SetScannerStop();
	}
	
	// Called from the native barcode library with the raw scan data
	public void ScanResults(byte[] btData)
	{
		if (callback != null)
		{
			callback.onScanResults(btData);
		}
	}		
	private native void setScannerOn();
	private native void setScannerOff();
	private native void SetScannerStart();
	private native void SetScannerStop();
	static 
	{
		System.loadLibrary("barcode");
	}
	
}
