/*
 * Wraps a barcode scanner behind open, close, start and stop calls that go either to a
 * MotoSE4500Device decoder or to native methods from the "barcode" library. Barcode_open picks the
 * route once: on platform 4 it tries the decoder and stores the outcome in Scanner2D_Soft, and
 * otherwise, or when the decoder fails to open, it calls setScannerOn. Every later call branches
 * on Scanner2D_Soft, so Barcode_open has to run first. Results reach the ScanCallBack given to the
 * constructor, either through the decoder or through ScanResults.
 */
package com.android;

import android.content.Context;
import android.hardware.Camera;

public class BarcodeJNI {
	private static boolean bScanning=false;
	boolean Scanner2D_Soft=false;
	public boolean isScanner2D_Soft() {
	  // Returns true only when the decoder route was chosen and at least one camera exists; with
	  // Scanner2D_Soft true but zero cameras it returns false.
	  int num=Camera.getNumberOfCameras();
	  if(Scanner2D_Soft){
	      if(num==0){
	          return false;
	      }
		  return true;	
	  }else{
		  return false;
	  }
	}
	byte[] mScanCode=null;
	boolean bScaning=false;
	public interface ScanCallBack{
		void onScanResults(byte[] data);
	}
	ScanCallBack mScanCB;
	/**
	 * Created lazily and handed mScanCB at creation, so a later setmScanCB does not reach a
	 * decoder that already exists.
	 */
	MotoSE4500Device mScanner=null;
	int mScanModel=1;
	static{
        System.loadLibrary("barcode");
	}
    public native int GetPlatform(); 
	public native void setScannerOn();
	public native void setScannerOff();
	public native void setScannerFlg(int flag);
	public native int setScannerParameter(int code, int value);
	private native void SetScannerStart();
	private native void SetScannerStop();
	public native int write(byte[] data);
	Context mContext=null;
	public BarcodeJNI(ScanCallBack	callback)
	{	
		setmScanCB(callback);
	}
	private int IO_STATE_HIGH=3;
	private int IO_STATE_LOW=4;
	
	public void Barcode_open(){
	  // platform 4 uses the SE4500 soft decoder, falling back to the native scanner
	  if(GetPlatform() == 4){		
	        if(mScanner==null)
	        	mScanner=new MotoSE4500Device(mScanCB);
	        Scanner2D_Soft=mScanner.doOpen();
	        if(!Scanner2D_Soft){
	            setScannerOn();  
	        }
       }
	   else{
		    Scanner2D_Soft=false;
		    setScannerOn();
       }	
	}

    public void Barcode_Close(){
        if(Scanner2D_Soft){
	        if(mScanner==null)
	        	mScanner=new MotoSE4500Device(mScanCB);
            mScanner.doClose();
            // Dropping the instance makes the next Barcode_open create and open a fresh decoder.
            mScanner=null;
            bScaning=false;
        }else{
		    setScannerOff();
        }
    }   	
 
    public void Barcode_StartScan(){
        if(Scanner2D_Soft){
        	// bScaning lets only the first start through until a stop clears it, so repeated start
        	// calls do not restart decoding.
        	if(!bScaning){
		        if(mScanner==null)
		        	mScanner=new MotoSE4500Device(mScanCB);
	            mScanner.doStart();
	            bScaning=true;
        	}

        }
        else{
		    SetScannerStart();
        }
    }
      
    public void Barcode_StopScan(){
        if(Scanner2D_Soft){
        	if(bScaning){
		        if(mScanner==null)
		        	mScanner=new MotoSE4500Device(mScanCB);
	            mScanner.doStop();
	            bScaning=false;
        	}
        }
        else{
			SetScannerStop();
        }
    }   
	
    public void setmScanCB(ScanCallBack	callback)
    {
        mScanCB = callback;
    }
    
    /**
     * Keeps the last result in mScanCode and forwards it to the callback when one is set.
     */
    public void ScanResults(byte[] data){
        mScanCode=data;
        if(mScanCB!=null)
        	mScanCB.onScanResults(mScanCode);
    }
    
	public int Barcode_Write(byte[] data)
	{
		return write(data);
	}	   

}
