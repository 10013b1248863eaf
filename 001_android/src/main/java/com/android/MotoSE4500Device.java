/*
 * Opens the decoder through BarCodeReader.open and registers itself as its decode callback. It
 * tracks a small state machine in state and mIsDecoding that decides whether doStart and doStop
 * act. onDecodeComplete trims or unpacks each result and passes the bytes to the BarcodeJNI
 * callback. Images from the last decode and video frames are turned into Bitmaps and passed to the
 * listener's getPreview. doOpen must succeed before doStart or doStop do anything, and doClose
 * returns the state to idle before releasing the reader.
 */
package com.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import com.motorolasolutions.adc.decoder.BarCodeReader;

import java.io.UnsupportedEncodingException;

/**
 * Drives the BarCodeReader decoder; results go to the BarcodeJNI callback, except symbology 105,
 * which goes to the OnScanListener as text when one is set.
 */
public class MotoSE4500Device implements BarCodeReader.DecodeCallback{

    private static final String TAG = "012";
    private static final boolean DEBUG = true;

    private Context mContext;
    private boolean mScanEnable = false;
	private BarCodeReader mBarCodeReader;
    private boolean mIsDecoding = false;
    private OnScanListener mOnScanListener;
	private int trigMode = 0;
		
    private static final int STATE_IDLE	= 0;
    private static final int STATE_DECODE  = 1;
    private static final int STATE_HANDSFREE  = 2;
    
    private static final int STATE_PREVIEW  = 3;
    private static final int STATE_SNAPSHOT = 4;
    private static final int STATE_VIDEO  = 5;
    
    private static int decCount = 0;    
    private static final int STATE_FALSE = 6;
    private	int state = STATE_IDLE;
	private	long decode_count = 0;
	
	BarcodeJNI.ScanCallBack mScan;
    
    static   // load the library
    {
    	// A failed load is only logged, so the class still loads, and a later open can fail and be
    	// handled in doOpen.
    	try {
    		System.loadLibrary("IAL");
    		System.loadLibrary("SDL");
    		System.loadLibrary("barcodereader");
        } catch (UnsatisfiedLinkError ule) {
          if (DEBUG) Log.d(TAG,"WARNING: Could not loadLibrary");
        }
    }

    public MotoSE4500Device(BarcodeJNI.ScanCallBack scan) {
    	mScan=scan;
    }

    public void setOnScanListener(OnScanListener listener) {
    	mOnScanListener = listener;
    }

    public interface OnScanListener {
        void getData(String lastBarcodeData);
    	public void getPreview(Bitmap preview);
    }

    /**
     * If already open, returns true without reopening. A null reader returns false, and an
     * exception goes through doClose, which also leaves mScanEnable false.
     */
    public boolean doOpen() {
        if(mScanEnable) {
            if (DEBUG) Log.d(TAG, "already opened");
            return mScanEnable;
        }

        mScanEnable = true;
        try {
			mBarCodeReader = BarCodeReader.open(1);
			
            if(mBarCodeReader == null) {
                if (DEBUG) Log.d(TAG, "open failed");
                mScanEnable = false;
                return mScanEnable;
            }
            mBarCodeReader.setDecodeCallback(this);
            doSetParam(765, 0);
            doSetParam(905, 1);
        } catch (Exception e) {
            if (DEBUG) Log.d(TAG, "open excp:" + e);
            doClose();
        }
        return mScanEnable;
    }
    
    public void getLastDecImage()
	{
		byte buffer[] = mBarCodeReader.getLastDecImage();
		if(buffer.length>0){
			Bitmap bmSnap=BitmapFactory.decodeByteArray(buffer, 0,buffer.length);
            if(mOnScanListener!=null)
            	mOnScanListener.getPreview(rotated(bmSnap,0));
		}
	}

    public boolean doClose() {
    	setIdle();
        // release resource
        if (DEBUG) Log.d(TAG, "close");
        // setIdle runs first, while the reader still exists, so an active decode is stopped before
        // release.
        mScanEnable = false;
        mIsDecoding=false;
        if(mBarCodeReader!=null){
        	mBarCodeReader.release();
        	mBarCodeReader = null;
        }
        return true;
    }

	/**
	 * Decoding starts only when open, idle and not already decoding; a non-idle state becomes
	 * STATE_FALSE, which makes the next doStop only return to idle.
	 */
	public void doStart()
	{
		if (mScanEnable != true){
            if (DEBUG) Log.d(TAG, "scan not opened");
            return;
		}

	
		if (state != STATE_IDLE) {
			if (DEBUG) Log.d(TAG, "state not STATE_IDLE");
			state = STATE_FALSE;
			return;
		}
		
		if(mIsDecoding){
            if (DEBUG) Log.d(TAG, "decoding, please wait");
			return;
		}

		try {
			if (DEBUG) Log.d(TAG, "startDecode");
			state = STATE_DECODE;
			mIsDecoding = true;
			// Clears any count left by the previous session so it cannot affect how this decode's
			// results are handled.
			decCount = 0;
			decode_count++;
			mBarCodeReader.startDecode();
		} catch (Exception ex){
			if (DEBUG) Log.d(TAG, "excp:"+ex);
			// Rolls the state back so that a later doStart can try again.
			decode_count = 0;
			state = STATE_IDLE;
			mIsDecoding = false;
		}
		return;
	}
	public void doStop()
	{
		if (DEBUG) Log.d(TAG, "stopDecode");
		if (mScanEnable != true){
            if (DEBUG) Log.d(TAG, "scan not open ");
            return;
		}
		// This check comes before the mIsDecoding check, so a rejected start is cleared even when
		// nothing is decoding.
		if(state == STATE_FALSE){
			state = STATE_IDLE;
			return;
		}
		if( mIsDecoding == false ){
			if (DEBUG) Log.d(TAG, "not Decoding");
			return;
		}
		// mIsDecoding stays true here; every branch of onDecodeComplete clears it when the reader
		// reports the result or the cancel.
		setIdle();
	}

    /**
     * With trigMode at 0, isHandsFree and isAutoAim both report false, so each decode is stopped
     * after its first result.
     */
    void resetTrigger() { 
        doSetParam(138, 0);
        trigMode = 0;
	}

	private boolean isHandsFree() {
		if(trigMode == 7){
			return true;
		}
		return false;
    }
    
     private boolean isAutoAim() {
		if(trigMode == 9){
			return true;
		}
		return false;
    }
    
	/**
	 * The state becomes idle before the switch, so it is idle even if stopDecode throws. Returns
	 * the previous state, for example 1 after a decode, but idle after a snapshot or an unknown
	 * state.
	 */
	private int setIdle()
	{
		int prevState = state;
		state = STATE_IDLE;
		int ret = prevState;

		switch (prevState) {
		case STATE_DECODE:
		case STATE_HANDSFREE:
                    try {
       	                decCount = 0;
		        mBarCodeReader.stopDecode();
		        if (DEBUG) Log.d(TAG, "stopDecode");
                    } catch (Exception ex){
                        if (DEBUG) Log.d(TAG, "excp:"+ex);
                        decode_count = 0;
                    }

			break;

		case STATE_PREVIEW:
			mBarCodeReader.stopPreview();
			mBarCodeReader.takePicture(null);

			break;

		case STATE_SNAPSHOT:
			ret = STATE_IDLE;

			break;

		case STATE_VIDEO:
			mBarCodeReader.stopPreview();
			break;

		default:
			ret = STATE_IDLE;
			break;
		}

		return ret;
	}

    /**
     * Returns -1 only on NumberFormatException; any other exception reaches the caller.
     */
    public int doGetParam(int num) {
        int val = -1;
        try {
            val = mBarCodeReader.getNumParameter(num);
        } catch (NumberFormatException nx) {
            if (DEBUG) Log.d(TAG, "get param Exception:" + nx);
            val = -1;
        }
        return val;
    }

    public int doSetParam(int num, int val) {
        int ret = 0;
        try {
            ret = mBarCodeReader.setParameter(num, val);
        } catch (NumberFormatException nx) {
            if (DEBUG) Log.d(TAG, "set param Exception:" + nx);
            ret = -1;
        }
        return ret;
    }

    public void onDecodeComplete(int symbology, int length, byte[] data, BarCodeReader reader) {
           // A length of -3 carries a count in the symbology argument, and that count is kept in
           // decCount.
           if (length == -3) {
               decCount = symbology;
           }

           if (DEBUG) Log.d(TAG, "decCount:" + decCount);
           if (decCount > 1) {
            if (DEBUG) Log.d(TAG, "decCount>1");
             decode_count = 0;
           }

           // With at most one pending result, a plain decode drops back to idle so doStart can run
           // again.
           if (decCount <= 1) {
              if (state==STATE_DECODE) {
               state=STATE_IDLE;
              }
           }
	
        if (length > 0) {
                getLastDecImage();
            // Decoding is stopped unless trigMode is 7 or 9, where the reader keeps scanning.
            if (!isHandsFree() && !isAutoAim()) {
                   mBarCodeReader.stopDecode();
            }
            // Symbology 105 goes to the listener as text decoded with mCodingFormat, or as raw
            // bytes to the callback when no listener is set.
            if(symbology==105) {
                if(mOnScanListener!=null)
                	mOnScanListener.getData(this.decodeByteToString(data));
                else if(mScan!=null)
                	mScan.onScanResults(data);
            	mIsDecoding = false;
            }else{
            	byte[] decodeBuff;
            	
            	// For example, data [s,2,h,h,3,a,b,c,h,h,1,d] sets symbology to s and copies abc
            	// from index 5 and d from index 11. Buff becomes abcd, followed by a 0 at index 4,
            	// and stays 12 bytes long.
            	if(symbology==153){
					// multi-symbol result: [symbology][count], then per symbol two header bytes, a length byte and the data
					int index=0;
					int SymbolNum;
					int SymbolLen;
					int totalLen=0;
					
					byte[] Buff=new byte[data.length];
					
					if(data.length>=2){
						symbology = data[0];
						SymbolNum=data[1] & 0xFF;
						index=2;
						for(int k=0;k<SymbolNum;k++){
							index=index+2;
							// The bounds checks stop unpacking at the first truncated header or
							// length, keeping the symbols already copied.
							if(index>=data.length){
								break;
							}
							SymbolLen=data[index] & 0xFF;
							index++;
							if(SymbolLen>data.length-index || SymbolLen>Buff.length-totalLen){
								break;
							}
							System.arraycopy(data,index,Buff,totalLen,SymbolLen);
							index=index+SymbolLen;
							totalLen=totalLen+SymbolLen;
						}
					}
					if(totalLen<Buff.length){
						Buff[totalLen]=0;
					}
	            	data=Buff;					
            	}else{
                    // Exactly length bytes are passed on; if data is shorter, for example length
                    // 10 with 8 bytes, the last 2 stay zero.
                    decodeBuff=new byte[length];
            		System.arraycopy(data, 0, decodeBuff, 0, Math.min(length, data.length));
                    data= decodeBuff;
            	}
                if(mScan!=null){
                	mScan.onScanResults(data);
                }
            		
             	mIsDecoding = false;
            }
       } else {
            // Each non-positive length, whether a timeout (0), a cancel (-1) or another code,
            // clears mIsDecoding and decCount so a new doStart is allowed.
            switch(length) {
	            case 0:
                if (DEBUG) Log.d(TAG, "decode timed out");
                mIsDecoding = false; 
                decCount = 0;
                break;
                
	            case -1:
                if (DEBUG) Log.d(TAG, "decode cancelled");
                mIsDecoding = false; 
                decCount = 0;
                break;
	
                default:
              	mIsDecoding = false; 
                decCount = 0;
                }
        }
    }

	
    public void onEvent(int event, int info, byte[] data, BarCodeReader reader) {
        switch (event) {
            default:
                // nothing
        }
    }

	public void onVideoFrame(int format, int width, int height, byte[] buff,BarCodeReader reader) 
	{
		Bitmap bmSnap=BitmapFactory.decodeByteArray(buff, 0,buff.length);
        // decodeByteArray returns null for bytes it cannot decode, so such frames are skipped.
        if(bmSnap!=null && mOnScanListener!=null)
        	mOnScanListener.getPreview(rotated(bmSnap,0));
	}
    
    /**
     * Returns 0 for a known format and -1 otherwise, and keeps the previous format on -1.
     */
    public int setCodingFormat(int codingFormat)
    {
            if(codingFormat == CODING_FORMAT_UNICODE){
                mCodingFormat = CODING_FORMAT_UNICODE;
                return 0;
            }else if(codingFormat == CODING_FORMAT_GBK){
                mCodingFormat = CODING_FORMAT_GBK;
                return 0;
            }else{
                return -1;
            }
    }
    
    private int mCodingFormat = CODING_FORMAT_UNICODE;
    public static final int CODING_FORMAT_UNICODE = 0;
    public static final int CODING_FORMAT_GBK = 1;
    /**
     * Anything other than GBK uses the platform default charset. GBK also falls back to the
     * default charset if the platform lacks it.
     */
    private String decodeByteToString(byte[] data)
	{
		String str = "";
			if(mCodingFormat == CODING_FORMAT_UNICODE){
				str = new String(data);
			}
			else if(mCodingFormat == CODING_FORMAT_GBK){
				try {
					str = new String(data, "GBK");
				} catch (UnsupportedEncodingException e) {
					str = new String(data);
				}
			}else{
				str = new String(data);
			}
		return str;
	}
	 /**
	  * Returns a rotated copy, or the original bitmap if createBitmap returns null; callers pass
	  * 0, which gives an unrotated copy.
	  */
	 private Bitmap rotated(Bitmap bmSnap, int rotation)
	  {
	    Matrix matrix = new Matrix();
	    matrix.postRotate(rotation);
	    Bitmap bmr = Bitmap.createBitmap(bmSnap, 0, 0, bmSnap.getWidth(), bmSnap.getHeight(), matrix, true);
	    if (bmr != null)
	      return bmr;
	    return bmSnap;
	  }

}
