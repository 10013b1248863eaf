/*
 * Wraps a native reader library with one Java method per device command: each method packs its
 * arguments into a fresh byte frame, passes it to the native SendAndReceive with a device address
 * and a command code, and turns the returned int into a status. A result of 101 becomes 1, any
 * other positive result becomes 0 after reply bytes are copied into caller-supplied arrays, and
 * zero or negative results are returned unchanged. The methods fall into reader settings (address,
 * serial, user info, version), the MF_ group of block and value commands, and the ISO15693 group.
 * No state is kept between calls apart from the loaded library; every output goes into arrays the
 * caller owns and sizes.
 */
package com.android;

import android.util.Log;

public class RfidControll {
	  private static final String TAG = "SerialPort";  
	  
  static {
    // Runs once when the class is first initialized; without it every native method below throws
    // UnsatisfiedLinkError.
    System.loadLibrary("rfid");
  }
  
  /**
   * Returns the native result as is, with none of the 101/positive mapping the command wrappers
   * apply.
   */
  public   int API_OpenComm()
   {
	  return  OpenComm();
	  
  }	
  
  public   void API_CloseComm()
  {      
	 
	  CloseComm();
  }
  
  /**
   * Only the low 8 bits of newAddr are sent, so 0x1FF goes out as 0xFF.
   */
  public   int API_SetDeviceAddress(int DeviceAddress, int newAddr, byte[] buffer)
  {
	   byte[] buf = new byte[1];
	   buf[0] = (byte)newAddr;
	   
	   int res =  SendAndReceive(DeviceAddress, 0x80, buf, 1, buffer, buffer.length);
	   // This test must come before res>0, because 101 is itself positive and would otherwise be
	   // reported as 0.
	   if( res==101 )
	   {
		  return 1;
	   }
	   
 		if( res>0 )
 		{
 			return 0; 
 		}
 		else
 		{
 			return res;
 		} 
  }

  
  /**
   * Exactly 8 bytes of newValue are counted as the frame; the reply is written straight into
   * buffer.
   */
  public   int  API_SetSerNum(int DeviceAddress,byte[] newValue,byte[] buffer)
  {
	   int res =  SendAndReceive(DeviceAddress, 0x82, newValue, 8, buffer, buffer.length);
	   if( res==101 )
	   {
		   return 1;
	   }
	   
 		if( res>0 )
 		{
 			return 0; 
 		}
 		else
 		{
 			return res;
 		} 
  }
  
  public   int  API_GetSerNum( int DeviceAddress,byte[] buffer)
  {
	   byte[] buf = new byte[1];
	   
	   // Send length 0 means the one-byte placeholder contributes nothing to the frame.
	   int res =  SendAndReceive(DeviceAddress, 0x83, buf, 0, buffer, buffer.length);
	   if( res==101 )
	   {
		   return 1;
	   }
	   
 		if( res>0 )
 		{
 			return 0; 
 		}
 		else
 		{
 			return res;
 		} 
  }
  
  /**
   * Frame is block number, length, then the data, e.g. num_length 3 gives a 5-byte frame;
   * user_info must hold at least num_length bytes or arraycopy throws IndexOutOfBoundsException.
   */
  public   int  API_WriteUserInfo( int DeviceAddress,int num_blk,int num_length,byte[] user_info,byte[] buffer)
  {
	   byte[] buf = new byte[2+num_length];
	   
	   buf[0] = (byte)num_blk;
	   buf[1] = (byte)num_length;
	   
	   System.arraycopy(user_info, 0, buf, 2, num_length);
	       	   
	   int res =  SendAndReceive(DeviceAddress, 0x84, buf, 2+num_length, buffer, buffer.length);
	   if( res==101 )
	   {
		   return 1;
	   }
	   
 		if( res>0 )
 		{
 			return 0; 
 		}
 		else
 		{
 			return res;
 		} 
  }
  
  public   int  API_ReadUserInfo(int DeviceAddress,int num_blk,int num_length,byte[] Buffer)
  {
	   byte[] buf = new byte[2];
	   
	   buf[0] = (byte)num_blk;
	   buf[1] = (byte)num_length;
	   
	   // The reply lands in a local 256-byte array, so the caller's Buffer is untouched when res
	   // is 101 or not positive.
	   byte[] buffer = new byte[256];
       	   
	   int res =  SendAndReceive(DeviceAddress, 0x85, buf, 2, buffer, buffer.length);
	   Log.d(  "012", "res="+res);
	   if( res==101 )
	   {
		   return 1;
	   }
	   
 		if( res>0 )
 		{
 			// Copies num_length bytes from reply offset 0, so Buffer must be at least that long.
 			System.arraycopy(buffer, 0, Buffer, 0, num_length);
 			return 0; 
 		}
 		else
 		{
 			return res;
 		} 
  }
  
  public   int  API_GetVersionNum( int DeviceAddress,byte[] VersionNum)
  {
	   byte[] buf = new byte[2];
	   
	   // Nothing is sent; the reply goes directly into VersionNum, capped at its length.
	   int res =  SendAndReceive(DeviceAddress, 0x86, buf, 0, VersionNum, VersionNum.length);
	   if( res==101 )
	   {
		   return 1;
	   }
	   
 		if( res>0 )
 		{
 			return 0; 
 		}
 		else
 		{
 			return res;
 		} 
  }
  
  /**
   * The reply goes directly into Buffer; on success its first res bytes are logged as hex.
   */
  public   int  API_MF_Request(int DeviceAddress,int inf_mode,byte[] Buffer)
  {
	   byte[] buf = new byte[1];
	   
	   buf[0] = (byte)inf_mode;
		   
	   int res =  SendAndReceive(DeviceAddress, 0x03, buf, 1, Buffer, Buffer.length);
	   if( res==101 )
	   {
		   return 1;
	   }
	   
 		if( res>0 )
 		{
 			 
 			   Log.d(  "012", toHexString(Buffer,res) );
 			   
 			return 0; 
 		}
 		else
 		{
 			return res;
 		} 
  }
  
  public   int  API_MF_Anticoll( int DeviceAddress,byte[] flag,byte[] Buffer)
  {
	   // The 5-byte array serves as an empty send frame and as the reply area at once.
	   byte[] buf = new byte[5];
	        
	   int res =  SendAndReceive(DeviceAddress, 0x04, buf, 0, buf, Buffer.length);
	   if( res==101 )
	   {
		    System.arraycopy(buf, 0, Buffer, 0, 1);
	  		   
		   return 1;
	   }
	   
 		if( res>0 )
 		{
 			// Reply byte 0 goes to flag and bytes 1 to 4 to Buffer.
 			System.arraycopy(buf, 0, flag, 0, 1);
 			System.arraycopy(buf, 1, Buffer, 0, 4);
 			return 0; 
 		}
 		else
 		{
 			return res;
 		} 
  }
 
  /**
   * Sends the first 4 bytes of Uid; on 101 only reply byte 0 reaches Buffer, on success 4 bytes.
   */
  public   int  API_MF_Select(int DeviceAddress,byte[] Uid,byte[] Buffer)
  {
	   byte[] buffer = new byte[256]; 
	        
	   int res =  SendAndReceive(DeviceAddress, 0x05, Uid, 4, buffer, buffer.length);
	   if( res==101 )
	   {
		    System.arraycopy(buffer, 0, Buffer, 0, 1);
	  		   
		   return 1;
	   }
	   
 		if( res>0 )
 		{
 			System.arraycopy(buffer, 0, Buffer, 0, 4);
 			return 0; 
 		}
 		else
 		{
 			return res;
 		} 
  }
  
  public   int  API_MF_Read(int DeviceAddress,int mode,int blk_add,int num_blk,byte[] snr,byte[] Buffer)
  {
	   byte[] buf = new byte[9];
	   byte[] buffer = new byte[256];
	     
	   // Frame order is mode, num_blk, blk_add, which differs from the parameter order, followed
	   // by 6 snr bytes at offsets 3 to 8.
	   buf[0] = (byte)mode;
	   buf[1] = (byte)num_blk;
	   buf[2] = (byte)blk_add;
	   
	   System.arraycopy(snr, 0, buf, 3, 6);

	   	   
	   int res =  SendAndReceive(DeviceAddress, 0x20, buf, 9, buffer, buffer.length);
	   if( res==101 )
	   {
		    System.arraycopy(buffer, 0, Buffer, 0, 1);
	  		   
		   return 1;
	   }
	   
 		if( res>0 )
 		{
 			Log.d(  "012",  res+"" );
 			Log.d(  "012", toHexString(buffer,res) );
 			   		
 			// snr is both input and output: its first 4 of 6 bytes are overwritten by the reply,
 			// and Buffer gets num_blk*16 bytes from reply offset 4, e.g. num_blk 2 copies reply
 			// bytes 4 to 35.
 			System.arraycopy(buffer, 0, snr, 0, 4);
 			System.arraycopy(buffer, 4, Buffer, 0, num_blk*16);
 			
 			   			
 			return 0; 
 		}
 		else
 		{
 			return res;
 		} 
  }
  
  public   int  API_MF_Write(int DeviceAddress,int mode,int blk_add,int num_blk,byte[] snr,byte[] Buffer)
  {
	   // The frame has a 9-byte header plus 16 bytes per block, so num_blk 1 gives 25 bytes.
	   byte[] buf = new byte[9+num_blk*16];
	   byte[] buffer = new byte[256];
	        
	   buf[0] = (byte)mode;
	   buf[1] = (byte)num_blk;
	   buf[2] = (byte)blk_add;
	   
	   System.arraycopy(snr, 0, buf, 3, 6);
	   // All of Buffer is copied, so its length must not exceed num_blk*16 or arraycopy throws.
	   System.arraycopy(Buffer, 0, buf, 9, Buffer.length);
	   	   
	   // The reply is capped at 10 bytes.
	   int res =  SendAndReceive(DeviceAddress, 0x21, buf, 9+num_blk*16, buffer, 10);
	   if( res==101 )
	   {
		   System.arraycopy(buffer, 0, Buffer, 0, 1);
	  		   
		   return 1;
	   }
	   
 		if( res>0 )
 		{
 			// Buffer doubles as output: after the frame is built, its first 4 bytes are replaced
 			// by the reply.
 			System.arraycopy(buffer, 0, Buffer, 0, 4);
 			 
 			Log.d(  "012", toHexString(buffer,res) );
 			
 			return 0; 
 		}
 		else
 		{
 			return res;
 		} 
  }
  
  public   int API_MF_Halt(int DeviceAddress)
  {
	   byte[] buf = new byte[7];
	   
	   // The 7-byte array is both the empty send frame and the reply area.
	   int res =  SendAndReceive(DeviceAddress, 0x06, buf, 0, buf, buf.length);
	   if( res==101 )
	   {
		   return 1;
	   }
	   
 		if( res>0 )
 		{
 			return 0; 
 		}
 		else
 		{
 			return res;
 		} 
  }
  
  /**
   * Frame is mode, sector number, 6 snr bytes at 2 to 7 and the value from offset 8; a value
   * shorter than 4 bytes leaves the rest zero, a longer one makes arraycopy throw.
   */
  public   int  API_MF_InitVal(int DeviceAddress,int mode,int sec_num,byte[] snr,byte[] value,byte[] Buffer)
  {
	   byte[] buf = new byte[12];
	   byte[] buffer = new byte[256];
	     	   
	   buf[0] = (byte)mode;
	   buf[1] = (byte)sec_num;
	   
	   System.arraycopy(snr, 0, buf, 2, 6);
	   System.arraycopy(value, 0, buf, 8, value.length);
	   	   
	   int res =  SendAndReceive(DeviceAddress, 0x22, buf, 12, buffer, 10);
	   if( res==101 )
	   {
		    System.arraycopy(buffer, 0, Buffer, 0, 1);
	  		   
		   return 1;
	   }
	   
 		if( res>0 )
 		{
 			System.arraycopy(buffer, 0, Buffer, 0, 4);
 			
 			Log.d(  "012", toHexString(buffer,res) );
 			
 			return 0; 
 		}
 		else
 		{
 			return res;
 		} 
  }
  
  /**
   * Same frame and reply handling as API_MF_Inc; only the command code differs (0x23 here, 0x24
   * there). The reply is capped at 10 bytes and Buffer gets its first 4.
   */
  public   int  API_MF_Dec(int DeviceAddress,int mode,int sec_num,byte[] key,byte[] value,byte[] result,byte[] Buffer)
  {
	   byte[] buf = new byte[12];
	   byte[] buffer = new byte[256];
	     
	   buf[0] = (byte)mode;
	   buf[1] = (byte)sec_num;
	   
	   // Key bytes sit at offsets 2 to 7 and the 4 value bytes at 8 to 11. On success result gets
	   // reply bytes 4 to 7.
	   System.arraycopy(key, 0, buf, 2, 6);
	   System.arraycopy(value, 0, buf, 8, 4);
	   	   
	   int res =  SendAndReceive(DeviceAddress, 0x23, buf, 12, buffer, 10);
	   if( res==101 )
	   {
		    System.arraycopy(buffer, 0, Buffer, 0, 1);
	  		   
		   return 1;
	   }
	   
 		if( res>0 )
 		{
 			System.arraycopy(buffer, 0, Buffer, 0, 4);
 			System.arraycopy(buffer, 4, result, 0, 4);
 			
 			Log.d(  "012", toHexString(buffer,res) );
 			
 			return 0; 
 		}
 		else
 		{
 			return res;
 		} 
  }
  
  /**
   * Key must supply 6 bytes and value 4; on success Buffer gets reply bytes 0 to 3 and result gets
   * 4 to 7.
   */
  public   int  API_MF_Inc(int DeviceAddress,int mode,int sec_num,byte[] key,byte[] value,byte[] result,byte[] Buffer)
  {
   
	   byte[] buf = new byte[12];
	   byte[] buffer = new byte[256];
	     
	   buf[0] = (byte)mode;
	   buf[1] = (byte)sec_num;
	   
	   System.arraycopy(key, 0, buf, 2, 6);
	   System.arraycopy(value, 0, buf, 8, 4);
	   	   
	   int res =  SendAndReceive(DeviceAddress, 0x24, buf, 12, buffer, 10);
	   if( res==101 )
	   {
		    System.arraycopy(buffer, 0, Buffer, 0, 1);
	  		   
		   return 1;
	   }
	   
 		if( res>0 )
 		{
 			System.arraycopy(buffer, 0, Buffer, 0, 4);
 			System.arraycopy(buffer, 4, result, 0, 4);
 			
 			Log.d(  "012", toHexString(buffer,res) );
 			
 			return 0; 
 		}
 		else
 		{
 			return res;
 		} 
  }
  
  /**
   * The array holds 12 bytes but only mode and cmd are sent, and the reply is capped at 11 bytes.
   */
  public   int  API_MF_GET_SNR(int DeviceAddress,int mode,int cmd,byte[] flag,byte[] Buffer)
  {
	   byte[] buf = new byte[12];
	   byte[] buffer = new byte[256];
	     
	   buf[0] = (byte)mode;
	   buf[1] = (byte)cmd;
	   	   	   
	   int res =  SendAndReceive(DeviceAddress, 0x25, buf, 2, buffer, 11);
	   if( res==101 )
	   {
		    System.arraycopy(buffer, 0, Buffer, 0, 1);
	  		   
		   return 1;
	   }
	   
 		if( res>0 )
 		{
 			// As in Anticoll, the flag is reply byte 0 and Buffer starts at offset 1.
 			System.arraycopy(buffer, 0, flag, 0, 1);
 			System.arraycopy(buffer, 1, Buffer, 0, 4);
 			
 			Log.d(  "012", toHexString(buffer,res) );
 			  				
 			return 0; 
 		}
 		else
 		{
 			return res;
 		} 
  }
  
  		/**
  		 * The 3-byte frame is flag, afi and only the first byte of pdata.
  		 */
  		public   int  API_ISO15693_Inventory(int deviceAddress,int flag,int afi,int datalen,byte[] pdata,byte[] nrOfCard,byte[] pBuffer)
  		{ 
  			byte[] buf = new byte[3];
  			
  			buf[0] = (byte)flag;
  			buf[1] = (byte)afi;
  			buf[2] = pdata[0];  	   
  			
  			byte[] buffer = new byte[256]; 
	        
  			   int res =  SendAndReceive(deviceAddress, 0x10, buf, 3,buffer , buffer.length);
  			   if( res==101 )
  			   {
  				    System.arraycopy(buffer, 0, pBuffer, 0, 1);
  			  		   
  				   return 1;
  			   }
  			   
  		 		if( res>0 )
  		 		{
  		 			Log.d(  "012", toHexString(buffer,res) );
  		 			
  		 			// Reply byte 0 is the count and pBuffer gets 10 bytes per counted entry from
  		 			// offset 1, e.g. count 3 copies reply bytes 1 to 30; a count byte above 127 is
  		 			// negative and makes arraycopy throw.
  		 			System.arraycopy(buffer, 0, nrOfCard, 0, 1);
  		 			System.arraycopy(buffer, 1, pBuffer, 0, nrOfCard[0]*10);  		 					  		 			
  		 			return 0; 
  		 		}
  		 		else
  		 		{
  		 			return res;
  		 		}    
  		}
  		
  		public   int  API_ISO15693_WriteString(int deviceAddress,int flag,int blk_add,byte[] data)
  		{ 
  			 int num_blk ;
  			 // Block count is (length+1)/4 rounded up, which always leaves room for at least one
  			 // zero byte after the data: length 7 gives 2 blocks with one pad byte, length 5 gives
  			 // 2 blocks with three, and empty data gives one all-zero block.
  			 if( (data.length+1)%4 == 0 )
  			 {
  				 num_blk = (data.length+1)/4;
  			 }
  			 else
  			 {
  				 num_blk = (data.length+1)/4 + 1;
  			 }
  			  
     		  byte[] buf = new byte[4*num_blk]; 
     		  // The tail of buf keeps the zeros from array creation; that zero is what
     		  // API_ISO15693_ReadString stops at.
     		  System.arraycopy(data, 0, buf, 0, data.length);

     		  for( int i=0;i<num_blk;i++ )
     		  {    			      			
     			  int res = 0;
     			  byte[] buf1 = new byte[4];  			  
    			 
    			  System.arraycopy(buf, i*4, buf1, 0, 4);	  
    			 	  		 					  		 			
    			  // Each 4-byte block is written by its own single-block call with a null uid, so
    			  // flag must not be 0x22: that branch copies from uid and would throw
    			  // NullPointerException.
    			  res = API_ISO15693_Write(deviceAddress,flag,blk_add+i,1,null,buf1);
    			  if( res!=0 )
    			  {
    				  // Any failing block ends the loop with -1 rather than its own result; blocks
    				  // already written stay written.
    				  return -1;
    			  }  
     		  }  		  
  				return 0; 
  		 		   
  		}
  		 
  		public   int  API_ISO15693_ReadString(int deviceAddress,int blk_add,byte[] Buffer,int nBufferSize)
  		{ 
  			 
     		  byte[] buf = new byte[11]; 
     		  buf[0] = 2; // 读取内存数据
     		  buf[1] = (byte)blk_add;
     		  // Block count is nBufferSize/4 rounded up, e.g. 10 gives 3 and 8 gives 2; only these
     		  // 3 bytes of the 11-byte array are sent.
     		  buf[2] = (byte)(nBufferSize%4 == 0?nBufferSize/4:nBufferSize/4 + 1);
     		  
     			byte[] buffer = new byte[256]; 
     			int res =  SendAndReceive(deviceAddress, 0x11, buf, 3,buffer , 256);
 			   if( res==101 )
 			   {
 				    System.arraycopy(buffer, 0, Buffer, 0, 1);
 			  		   
 				   return 1;
 			   }
 			   
 		 		if( res>0 )
 		 		{
 		 			// Scans the res reply bytes from index 1 for the first zero; with res 6 and
 		 			// reply {s,'H','i',0,...} len ends at 3 and 2 bytes are copied. With no zero,
 		 			// len reaches res and res-1 bytes are copied; the zero itself is never copied.
 		 			int len = 0;
 		 			for( len=1;len<res;len++ )
 		 			{
 		 				if( buffer[len]==0 )
 		 				{
 		 					break;
 		 				}
 		 			}
 		 			System.arraycopy(buffer, 1, Buffer, 0, len-1); 
 		 			return 0; 
 		 		}
 		 		else
 		 		{
 		 			return res;
 		 		}   
 		}
  		
 		 
  		public   int  API_ISO15693_Read(int deviceAddress,int flags,int blk_add,int num_blk,byte[] uid,byte[] returnlen,byte[] Buffer)
  		{ 
  			 
     		  byte[] buf = new byte[11]; 
     		  
     		  // The 11-byte array fits the 3-byte header plus an optional 8-byte uid.
     		  buf[0] = (byte)flags;
     		  buf[1] = (byte)blk_add;
     		  buf[2] = (byte)num_blk;
     		  
     		  int len = 0;
     		  if( flags == 0x22 ) // 选择卡指令
     		  {
     			 
         		  System.arraycopy(uid, 0, buf, 3, 8);  		  
         		  // The frame length tracks whether the uid was added: 11 with it, 3 without.
         		  len = 11; 
     		  }
     		  else
     		  {
         		  len = 3; 
     		  }
     		  
     			byte[] buffer = new byte[256]; 
     			int res =  SendAndReceive(deviceAddress, 0x11, buf, len,buffer , buffer.length);
 			   if( res==101 )
 			   {
 				    System.arraycopy(buffer, 0, Buffer, 0, 1);
 			  		   
 				   return 1;
 			   }
 			   
 		 		if( res>0 )
 		 		{
 		 			
 		 			Log.d(  "012", toHexString(buffer,res) );
 		 			
 		 			// The count is stored as one byte, so counts above 127 read back negative.
 		 			// The first reply byte is skipped, so the length reported is res - 1.
 		 			returnlen[0] = (byte)(res-1);
 		 			System.arraycopy(buffer, 1, Buffer, 0, res-1); 
 		 			return 0; 
 		 		}
 		 		else
 		 		{
 		 			return res;
 		 		}   
  		}
  		
  		 public   int  API_ISO15693_Write(int deviceAddress,int flags,int blk_add,int num_blk,byte[] uid,byte[] data)
   		{ 
   			 
      		  // The array is sized for the uid case; without a uid its last 8 bytes are simply not
      		  // sent.
      		  byte[] buf = new byte[11+4*num_blk]; 
      		  
      		  buf[0] = (byte)flags; 		   
      		  buf[1] = (byte)blk_add;
      		  buf[2] = (byte)num_blk; 		  
      		  
      		  int len = 0;
      		  if( flags == 0x22 )
      		  { 
          		  System.arraycopy(uid, 0, buf, 3, 8);
          		  // data is copied whole and must not exceed 4*num_blk bytes; num_blk 2 gives a
          		  // 19-byte frame with a uid and 11 without.
          		  System.arraycopy(data, 0, buf, 11, data.length);
          		  
          		  len = 11+4*num_blk; 
      		  }
      		  else
      		  { 
      			  System.arraycopy(data, 0, buf, 3, data.length);
          		  len = 3+4*num_blk; 
      		  }
      		  
      		  
      			byte[] buffer = new byte[256]; 
      			// The reply is capped at 7 bytes and kept local; no reply byte reaches the caller
      			// on any path.
      			int res =  SendAndReceive(deviceAddress, 0x12, buf, len,buffer , 7);
  			   if( res==101 )
  			   {
  				   return 1;
  			   }
  			   
  		 		if( res>0 )
  		 		{
  		 			return 0; 
  		 		}
  		 		else
  		 		{
  		 			return res;
  		 		}   
   		}

  		 
  		public   int  API_ISO15693_Lock(int DeviceAddress,int flags,int num_blk,byte[] uid,byte[] buffer)
  		{ 
     		  // Frame is flags and block count, with the uid at offsets 2 to 9 only when flags is
     		  // 0x22 (length 10, otherwise 2).
     		  byte[] buf = new byte[10]; 
     		  
     		  buf[0] = (byte)flags;
     		  buf[1] = (byte)num_blk;
     		  
     		  int len = 0;
     		  if( flags == 0x22 )
     		  {
         		  System.arraycopy(uid, 0, buf, 2, 8);
         		  len = 10; 
     		  }
     		  else
     		  {
         		  len = 2; 
     		  }
     		  
     		  	byte[] buffer1 = new byte[256]; 
     		  	// The reply is capped at 128 bytes in a local array; only on 101 is byte 0 passed
     		  	// to the caller, and success copies nothing.
     		  	int res =  SendAndReceive(DeviceAddress, 0x13, buf, len,buffer1 , 128);
 			   if( res==101 )
 			   {
 				    System.arraycopy(buffer1, 0, buffer, 0, 1);
 			  		   
 				   return 1;
 			   }
 			   
 		 		if( res>0 )
 		 		{
 		 			return 0; 
 		 		}
 		 		else
 		 		{
 		 			return res;
 		 		}   
  		}
  		
  		 
  		public   int  API_ISO15693_StayQuiet(int DeviceAddress,byte[] uid,byte[] buffer)
  		{ 
     		  // The header is fixed at 0x22 and always followed by the uid, so uid must always
     		  // hold 8 bytes, unlike the flag-driven methods.
     		  byte[] buf = new byte[9]; 
     		  
     		  buf[0] = (byte)0x22;
     		  
     		  System.arraycopy(uid, 0, buf, 1, 8);
     		  
     		  	byte[] buffer1 = new byte[256]; 
     		  	int res =  SendAndReceive(DeviceAddress, 0x14, buf, 9,buffer1 , 128);
 			   if( res==101 )
 			   {
 				    System.arraycopy(buffer1, 0, buffer, 0, 1);
 			  		   
 				   return 1;
 			   }
 			   
 		 		if( res>0 )
 		 		{
 		 			return 0; 
 		 		}
 		 		else
 		 		{
 		 			return res;
 		 		}   
  		}
  
  		 
  		/**
  		 * Same 9-byte layout as API_ISO15693_StayQuiet, sent with command 0x15.
  		 */
  		public   int  API_ISO15693_Select(int DeviceAddress,byte[] uid,byte[] buffer)
  		{ 
     		  byte[] buf = new byte[9]; 
     		  
     		  buf[0] = (byte)0x22;
     		  
     		  System.arraycopy(uid, 0, buf, 1, 8);
     		  
     		  	byte[] buffer1 = new byte[256]; 
     		  	int res =  SendAndReceive(DeviceAddress, 0x15, buf, 9,buffer1 , 128);
 			   if( res==101 )
 			   {
 				    System.arraycopy(buffer1, 0, buffer, 0, 1);
 			  		   
 				   return 1;
 			   }
 			   
 		 		if( res>0 )
 		 		{
 		 			return 0; 
 		 		}
 		 		else
 		 		{
 		 			return res;
 		 		}   
  		}
  		 
  		/**
  		 * Frame is flags, plus the uid only when flags is 0x22, giving 9 or 1 bytes.
  		 */
  		public   int  API_ISO15693_ResetToReady(int DeviceAddress,int flags,byte[] uid,byte[] buffer)
  		{ 
     		  byte[] buf = new byte[9]; 
     		  
     		  buf[0] = (byte)flags;
     		  
     		  int len = 0;
     		  if( flags == 0x22 )
     		  {
         		  System.arraycopy(uid, 0, buf, 1, 8);
         		  len = 9; 
     		  }
     		  else
     		  {
         		  len = 1; 
     		  }
     		  
     		  	byte[] buffer1 = new byte[256]; 
     		  	int res =  SendAndReceive(DeviceAddress, 0x16, buf, len,buffer1 , 128);
 			   if( res==101 )
 			   {
 				    System.arraycopy(buffer1, 0, buffer, 0, 1);
 			  		   
 				   return 1;
 			   }
 			   
 		 		if( res>0 )
 		 		{
 		 			return 0; 
 		 		}
 		 		else
 		 		{
 		 			return res;
 		 		}   
  		}
  		
  		 
  		/**
  		 * Frame is flags and one afi byte, plus the uid at offsets 2 to 9 when flags is 0x22,
  		 * giving 10 or 2 bytes.
  		 */
  		public   int  API_ISO15693_WriteAFI(int DeviceAddress,int flags,int afi,byte[] uid,byte[] buffer)
  		{ 
     		  byte[] buf = new byte[10]; 
     		  
     		  buf[0] = (byte)flags;
     		  buf[1] = (byte)afi;
     		  
     		  int len = 0;
     		  if( flags == 0x22 )
     		  {
         		  System.arraycopy(uid, 0, buf, 2, 8);
         		  len = 10; 
     		  }
     		  else
     		  {
         		  len = 2; 
     		  }
     		  
     		  	byte[] buffer1 = new byte[256]; 
     		  	int res =  SendAndReceive(DeviceAddress, 0x17, buf, len,buffer1 , 128);
 			   if( res==101 )
 			   {
 				    System.arraycopy(buffer1, 0, buffer, 0, 1);
 			  		   
 				   return 1;
 			   }
 			   
 		 		if( res>0 )
 		 		{
 		 			return 0; 
 		 		}
 		 		else
 		 		{
 		 			return res;
 		 		}   
  		}

  		 
  		/**
  		 * The caller's buffer is never written on any path; only the status is returned.
  		 */
  		public   int  API_ISO15693_LockAFI(int DeviceAddress,int flags,byte[] uid,byte[] buffer)
  		{ 
     		  byte[] buf = new byte[9]; 
     		  
     		  buf[0] = (byte)flags;
     		  
     		  int len = 0;
     		  if( flags == 0x22 )
     		  {
         		  System.arraycopy(uid, 0, buf, 1, 8);
         		  len = 9; 
     		  }
     		  else
     		  {
         		  len = 1; 
     		  }
     		  
     		  	byte[] buffer1 = new byte[256]; 
     		  	int res =  SendAndReceive(DeviceAddress, 0x18, buf, len,buffer1 , 128);
 			   if( res==101 )
 			   {
 				   return 1;
 			   }
 			   
 		 		if( res>0 )
 		 		{
 		 			return 0; 
 		 		}
 		 		else
 		 		{
 		 			return res;
 		 		}   
  		}
  		 
  		/**
  		 * Same layout as API_ISO15693_WriteAFI, with the DSFID byte in place of afi and command
  		 * 0x19.
  		 */
  		public   int  API_ISO15693_WriteDSFID(int DeviceAddress,int flags,int DSFID,byte[] uid,byte[] buffer)
  		{ 
     		  byte[] buf = new byte[10]; 
     		  
     		  buf[0] = (byte)flags;
     		  buf[1] = (byte)DSFID;
     		  
     		  int len = 0;
     		  if( flags == 0x22 )
     		  {
         		  System.arraycopy(uid, 0, buf, 2, 8);
         		  len = 10; 
     		  }
     		  else
     		  {
         		  len = 2; 
     		  }
     		  
     		  	byte[] buffer1 = new byte[256]; 
     		  	int res =  SendAndReceive(DeviceAddress, 0x19, buf, len,buffer1 , 128);
 			   if( res==101 )
 			   {
 				    System.arraycopy(buffer1, 0, buffer, 0, 1);
 			  		   
 				   return 1;
 			   }
 			   
 		 		if( res>0 )
 		 		{
 		 			return 0; 
 		 		}
 		 		else
 		 		{
 		 			return res;
 		 		}   
  		}
  		
  		
  		/**
  		 * Frame is flags, plus the uid when flags is 0x22, giving 9 or 1 bytes.
  		 */
  		public   int  API_ISO15693_LockDSFID(int DeviceAddress,int flags,byte[] uid,byte[] buffer)
  		{ 
     		  byte[] buf = new byte[9]; 
     		  
     		  buf[0] = (byte)flags;
     		  
     		  int len = 0;
     		  if( flags == 0x22 )
     		  {
         		  System.arraycopy(uid, 0, buf, 1, 8);
         		  len = 9; 
     		  }
     		  else
     		  {
         		  len = 1; 
     		  }
     		  
     		  	byte[] buffer1 = new byte[256]; 
     		  	int res =  SendAndReceive(DeviceAddress, 0x1A, buf, len,buffer1 , 128);
 			   if( res==101 )
 			   {
 				    System.arraycopy(buffer1, 0, buffer, 0, 1);
 			  		   
 				   return 1;
 			   }
 			   
 		 		if( res>0 )
 		 		{
 		 			return 0; 
 		 		}
 		 		else
 		 		{
 		 			return res;
 		 		}   
  		}
  		
  		
  		
  		/**
  		 * On 101 nothing is copied to buffer, unlike most other ISO15693 methods.
  		 */
  		public   int  API_ISO15693_GetSysInfo(int DeviceAddress,int flags,byte[] uid,byte[] buffer)
  		{ 
     		  byte[] buf = new byte[9]; 
     		  
     		  buf[0] = (byte)flags;
     		  
     		  int len = 0;
     		  if( flags == 0x22 )
     		  {
         		  System.arraycopy(uid, 0, buf, 1, 8);
         		  len = 9; 
     		  }
     		  else
     		  {
         		  len = 1; 
     		  }
     		  
     		  	byte[] buffer1 = new byte[256]; 
     		  	int res =  SendAndReceive(DeviceAddress, 0x1B, buf, len,buffer1 , 128);
 			   if( res==101 )
 			   {
 				   return 1;
 			   }
 			   
 		 		if( res>0 )
 		 		{
 		 			// Always copies 15 bytes from reply offset 0, whatever res is and unlike
 		 			// API_ISO15693_Read, which skips byte 0; buffer must hold 15 bytes.
 		 			System.arraycopy(buffer1, 0, buffer, 0, 15);
 		 			return 0; 
 		 		}
 		 		else
 		 		{
 		 			return res;
 		 		}   
  		}
  		
  		
  		
  		/**
  		 * Frame layout matches API_ISO15693_Read: flag, start block, block count and an optional
  		 * uid.
  		 */
  		public   int  API_ISO15693_GetMulSecurity(int DeviceAddress,int flag,int blkAddr,int blkNum,byte[] uid,byte[] flags,byte[] returnlen,byte[] pBuffer)
  		{ 
     		  byte[] buf = new byte[11]; 
     		  
     		  buf[0] = (byte)flag;
     		  buf[1] = (byte)blkAddr;
     		  buf[2] = (byte)blkNum;
     		  
     		  int len = 0;
     		  if( flag == 0x22 )
     		  {
         		  System.arraycopy(uid, 0, buf, 3, 8);
         		  len = 11; 
     		  }
     		  else
     		  {
         		  len = 3; 
     		  }
     		  
     		  	byte[] buffer = new byte[256]; 
     		  	int res =  SendAndReceive(DeviceAddress, 0x1C, buf, len,buffer , buffer.length);
 			   if( res==101 )
 			   {
 				    System.arraycopy(buffer, 0, pBuffer, 0, 1);
 			  		   
 				   return 1;
 			   }
 			   
 		 		if( res>0 )
 		 		{
 		 			// As in API_ISO15693_Read, reply byte 0 is skipped and returnlen holds res-1
 		 			// as one byte.
 		 			returnlen[0] = (byte)(res-1);
 		 			System.arraycopy(buffer, 1, pBuffer, 0, res-1);
 		 			return 0; 
 		 		}
 		 		else
 		 		{
 		 			return res;
 		 		}   
  		}
  		 
  		public   int  API_ISO15693_TransCmd(int DeviceAddress,byte[] data,int dataSize,byte[] returnlen,byte[] pbuffer)
  		{ 
     		  // The first frame byte is the data length, followed by dataSize bytes of raw data.
     		  byte[] buf = new byte[dataSize+1]; 
     		  
     		  // The length is kept in one byte, so dataSize 300 is sent as 44; data must hold at
     		  // least dataSize bytes.
     		  buf[0] = (byte)dataSize;
     		  System.arraycopy(data, 0, buf, 1, dataSize);
     		  
     		  	byte[] buffer = new byte[256]; 
     		  	int res =  SendAndReceive(DeviceAddress, 0x1D, buf, dataSize+1,buffer , buffer.length);
 			   if( res==101 )
 			   {
 				    System.arraycopy(buffer, 0, pbuffer, 0, 1);
 			  		   
 				   return 1;
 			   }
 			   
 		 		if( res>0 )
 		 		{
 		 			// Reply byte 0 is skipped, so pbuffer gets res-1 bytes and returnlen records
 		 			// that count.
 		 			returnlen[0] = (byte)(res-1);
 		 			System.arraycopy(buffer, 1, pbuffer, 0, res-1);
 		 			return 0; 
 		 		}
 		 		else
 		 		{
 		 			return res;
 		 		}   
  		}
  		   
  /**
   * Renders the first size bytes as two uppercase hex digits each, e.g. {0x0A, (byte)0xFF} with
   * size 2 gives "0AFF"; size 0 gives "", and a size beyond the array length throws
   * ArrayIndexOutOfBoundsException.
   */
  private String toHexString(byte[] byteArray, int size) {  
      if (byteArray == null || byteArray.length < 1) 
          throw new IllegalArgumentException("this byteArray must not be null or empty");  
  
      // Two characters per byte, so the builder never has to grow.
      final StringBuilder hexString = new StringBuilder(2 * size);  
      for (int i = 0; i < size; i++) {  
        if ((byteArray[i] & 0xff) < 0x10) // 0~F前面补零
          hexString.append("0");  
        hexString.append(Integer.toHexString(0xFF & byteArray[i]));  
     } 
      // Integer.toHexString gives lowercase digits, so the result is uppercased here.
      return hexString.toString().toUpperCase();
  }
  
  /**
   * Bound through the library loaded in the static block.
   */
  public native int OpenComm( ); 
  public native void CloseComm( ); 
  /**
   * Callers read a positive return as the reply byte count, using it as a copy and log length, and
   * give 101 its own status.
   */
  public native int SendAndReceive( int deviceAddress, int command,byte[] sendBuffer,int sendLength,byte[] rcvBuffer,int receiveLength); 
  /**
   * Passes state to the native call unchanged and reports no result.
   */
  public   void API_SetPowerState(int state) 
  {
	 SetPowerState(state); 
  }
  public native void SetPowerState(int state);
}
