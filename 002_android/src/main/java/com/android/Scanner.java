/*
 * Drives one scan session. open powers the scanner on, and StartScan and StopScan use bScanning so
 * the native start or stop is not sent twice in a row. Each result is decoded as GB2312 text and
 * passed to the DecodeCallback if one is set.
 */
package com.android;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.UnsupportedEncodingException;

public class Scanner implements ScanCallBack{

	BarcodeJNI mScan;
	public boolean bScanning = false;
	public static  Handler mHandler = null;
	public Context mcontext = null;
	public static final int BARCODE_READ = 0xad;
	public Scanner(){
		mScan = new BarcodeJNI(this);
	}
	
	public interface DecodeCallback{
		void onDecodeComplete(String value);
	}

	DecodeCallback callback = null;
	
	public void setDecodeCallBack(DecodeCallback callback)
	{
		this.callback = callback;
	}
	
	public boolean open()
	{
		bScanning = false;
		return mScan.doOpen();
	}
	  
	public void close()
	{
		StopScan();
		mScan.doClose();
	}
	  
	public void StartScan()
	{
		if(!bScanning)
		{
			bScanning = true;
			 mScan.doStart();
		}
	}

	public void StopScan()
	{
		if(bScanning){
			bScanning = false;
			mScan.doStop();
		}
	}
	
	@Override
	public void onScanResults(byte[] btData) {
		try {
			Log.d("012", "SS:" + new String(btData, "GB2312"));
			if(callback != null)
				callback.onDecodeComplete(new String(btData, "GB2312"));
			// Stopping here makes each StartScan yield at most one decoded value; a further scan
			// needs StartScan again.
			StopScan();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

}
