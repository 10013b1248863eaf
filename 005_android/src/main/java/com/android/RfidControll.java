/*
 * Wraps a native RFID reader library for ISO 14443-style (the MF_ methods) and ISO 15693 card
 * commands. Each public method packs its arguments into a byte payload, calls the native
 * SendAndReceive with a command code, and maps the result the same way: 101 becomes 1, usually
 * with one status byte copied to the caller, and any other positive value becomes 0 with response
 * bytes copied out. A zero or negative result is returned unchanged. No state is shared between
 * calls: every method allocates its own request and response arrays, and API_OpenComm and
 * API_CloseComm simply forward to native methods.
 */
package com.android;

import android.util.Log;

public class RfidControll {

	private static final String TAG = "SerialPort";
	static{
        System.loadLibrary("rfid");
    }

	/**
	 * Sends command 0x80 with a one-byte payload holding the new address, keeping only its low 8
	 * bits (300 becomes 44). On both 101 and a positive result, the first response byte is copied
	 * into Buffer, which must hold at least one byte.
	 */
	public int API_SetDeviceAddress(int DeviceAddress,int newAddr, byte[] Buffer)
	{
		byte[] buf = new byte[1];
		byte[] buffer = new byte[256];
		int res;
		buf[0] = (byte) newAddr;
		
		res = SendAndReceive(DeviceAddress, 0x80, buf, 1, buffer, buffer.length);
		if(res == 101)
		{
			System.arraycopy(buffer,0,Buffer,0,1);
			return 1;
		}
		else if(res > 0)
		{
			System.arraycopy(buffer,0,Buffer,0, 1);
			return 0;
		}
		else
		{
			return res;
		}
	}	

	/**
	 * Passes a send length of 8 with command 0x82, so newValue is expected to hold 8 bytes. Only
	 * the 101 branch writes to Buffer; a positive result returns 0 without copying anything.
	 */
	public int API_SetSerNum(int DeviceAddress, byte[] newValue, byte[] Buffer)
	{
		byte[] buffer = new byte[256];
		int res;
		
		res = SendAndReceive(DeviceAddress, 0x82, newValue, 8, buffer, buffer.length);
		if(res == 101)
		{
			System.arraycopy(buffer,0,Buffer,0,1);
			return 1;
		}
		else if(res > 0)
		{
			return 0;
		}
		else
		{
			return res;
		}
	}	
	
	/**
	 * The one-byte buf is only a placeholder, because the send length is 0. On success 9 bytes are
	 * copied, so Buffer must be at least 9 long or arraycopy throws.
	 */
	public int API_GetSerNum(int DeviceAddress, byte[] Buffer)
	{
		byte[] buffer = new byte[256];
		byte[] buf = new byte[1];
		int res;
		
		res = SendAndReceive(DeviceAddress, 0x83, buf, 0, buffer, buffer.length);
		if(res == 101)
		{
			System.arraycopy(buffer,0,Buffer,0,1);
			return 1;
		}
		else if(res > 0)
		{
			System.arraycopy(buffer,0,Buffer,0,9);
			return 0;
		}
		else
		{
			return res;
		}
	}	
	
	
	/**
	 * Builds the payload [num_blk, num_length, user_info bytes], so num_length=4 gives a 6-byte
	 * request. user_info shorter than num_length throws IndexOutOfBoundsException before anything
	 * is sent.
	 */
	public int API_WriteUserInfo(int DeviceAddress, int num_blk,int num_length,  byte[] user_info, byte[] Buffer)
	{
		byte[] buffer = new byte[256];
		byte[] buf = new byte[num_length + 2];
		int res;
		
		buf[0] = (byte)num_blk;
		buf[1] = (byte)num_length;
		System.arraycopy(user_info,0,buf,2,num_length);

		res = SendAndReceive(DeviceAddress, 0x84, buf, num_length + 2, buffer, buffer.length);
		if(res == 101)
		{
			System.arraycopy(buffer,0,Buffer,0,1);
			return 1;
		}
		else if(res > 0)
		{
			return 0;
		}
		else
		{
			return res;
		}
	}
	/**
	 * Requests num_length bytes starting at block num_blk with command 0x85. On success exactly
	 * num_length bytes from the start of the response are copied, so Buffer must be at least that
	 * long.
	 */
	public int API_ReadUserInfo(int DeviceAddress, int num_blk, int num_length, byte[] Buffer)
	{
		byte[] buffer = new byte[256];
		byte[] buf = new byte[2];
		int res;
		
		buf[0] = (byte)num_blk;
		buf[1] = (byte)num_length;
		res = SendAndReceive(DeviceAddress, 0x85, buf, 2, buffer, 256);
		// Logs the raw native result under the tag "rfid" before it is interpreted.
		Log.d("rfid",res +"");
		if(res == 101)
		{
			System.arraycopy(buffer,0,Buffer,0,1);
			return 1;
		}
		else if(res > 0)
		{
			System.arraycopy(buffer,0,Buffer,0,num_length);
			return 0;
		}
		else
		{
			return res;
		}
	}
	/**
	 * Unlike most methods, the receive limit here is VersionNum.length rather than the 256-byte
	 * local buffer. Success copies 16 bytes, so VersionNum must be at least 16 long, and the 101
	 * branch copies nothing.
	 */
	public int API_GetVersionNum(int DeviceAddress, byte[] VersionNum)
	{
		byte[] buffer = new byte[256];
		byte[] buf = new byte[2];
		int res;
		
		res = SendAndReceive(DeviceAddress, 0x86, buf, 0, buffer, VersionNum.length);
		if(res == 101)
		{
			return 1;
		}
		else if(res > 0)
		{
			System.arraycopy(buffer,0,VersionNum,0,16);
			return 0;
		}
		else
		{
			return res;
		}
	}
	
	/**
	 * Sends the mode as a single byte with command 0x03. Success copies two response bytes into
	 * Buffer, while the 101 branch leaves Buffer untouched.
	 */
	public int API_MF_Request(int DeviceAddress, int inf_mode,byte[] Buffer)
	{
		byte[] buf = new byte[1];
		byte[] buffer = new byte[256];
		int res;
		buf[0] = (byte) inf_mode;
		res = SendAndReceive(DeviceAddress, 0x03, buf, 1, buffer, buffer.length);
		
		if(res == 101)
		{
			return 1;
		}
		else if(res > 0)
		{
			System.arraycopy(buffer,0,Buffer,0,2);
			return 0;
		}
		else
		{
			return res;
		}
	}	

	
	/**
	 * Sends an empty payload. On success the response is split: byte 0 goes to flag[0] and bytes 1
	 * to 4 go to Buffer, so a reply [f, a, b, c, d] yields flag={f} and Buffer={a, b, c, d}.
	 */
	public int API_MF_Anticoll(int DeviceAddress, byte[] flag, byte[] Buffer)
	{
		byte[] buf = new byte[5];
		byte[] buffer = new byte[256];
		int res;
		
		res = SendAndReceive(DeviceAddress, 0x04, buf, 0, buffer, buffer.length);
		if(res == 101)
		{
			System.arraycopy(buffer,0,Buffer,0,1);
			return 1;
		}
		else if(res > 0)
		{	System.arraycopy(buffer,0,flag,0,1);
			System.arraycopy(buffer,1,Buffer,0, 4);

			return 0;
		}
		else
		{
			return res;
		}
	}	
	
	/**
	 * Sends the first 4 bytes of Uid and, on success, copies 4 response bytes back into Buffer.
	 */
	public int API_MF_Select(int DeviceAddress, byte[] Uid, byte[] Buffer)
	{
		byte[] buffer = new byte[256];
		int res;
		
		res = SendAndReceive(DeviceAddress, 0x05, Uid, 4, buffer, buffer.length);
		if(res == 101)
		{
			System.arraycopy(buffer,0,Buffer,0,1);
			return 1;
		}
		else if(res > 0)
		{
			System.arraycopy(buffer,0,Buffer,0,4);
			return 0;
		}
		else
		{
			return res;
		}
	}
	
	/**
	 * Request layout is [mode, num_blk, blk_add, snr 6 bytes]; note that num_blk precedes blk_add,
	 * unlike the parameter order. snr is both input and output: its first 4 bytes are overwritten
	 * by the response header on success.
	 */
	public int API_MF_Read(int DeviceAddress, int mode, int blk_add,int num_blk, byte[] snr, byte[] Buffer)
	{
		byte[] buf = new byte[9];
		byte[] buffer = new byte[256];
		int res;
		
		buf[0] = (byte)mode;
		buf[1] = (byte)num_blk;
		buf[2] = (byte)blk_add;
		System.arraycopy(snr,0,buf,3,6);
		res = SendAndReceive(DeviceAddress, 0x20, buf, 9, buffer, buffer.length);
		if(res == 101)
		{
			System.arraycopy(buffer,0,Buffer,0,1);
			return 1;
		}
		else if(res > 0)
		{
			System.arraycopy(buffer,0,snr,0,4);
			// Data follows a 4-byte header at 16 bytes per block, so num_blk=2 copies response
			// bytes 4 to 35 and Buffer must hold 32 bytes.
			System.arraycopy(buffer,4,Buffer,0,16 * num_blk);
			return 0;
		}
		else
		{
			return res;
		}
	}
	
	/**
	 * Request is [mode, num_blk, blk_add, snr 6 bytes, data], sized 9+16*num_blk. Because
	 * Buffer.length bytes are copied in, Buffer must not exceed 16*num_blk bytes. Buffer also
	 * receives the reply: 1 byte on 101, 4 bytes on success.
	 */
	public int API_MF_Write(int DeviceAddress, int mode, int blk_add,int num_blk, byte[] snr, byte[] Buffer)
	{
		byte[] buf = new byte[9 + 16 * num_blk];
		byte[] buffer = new byte[256];
		int res;
		
		buf[0] = (byte)mode;
		buf[1] = (byte)num_blk;
		buf[2] = (byte)blk_add;
		System.arraycopy(snr,0,buf, 3, 6);
		System.arraycopy(Buffer,0,buf, 9, Buffer.length);
		res = SendAndReceive(DeviceAddress, 0x21, buf, 9 + 16*num_blk, buffer, buffer.length);
		Log.d("rfid",res+"");
		if(res == 101)
		{
			System.arraycopy(buffer,0,Buffer,0,1);
			return 1;
		}
		else if(res > 0)
		{
			System.arraycopy(buffer,0,Buffer,0,4);
			return 0;
		}
		else
		{
			return res;
		}
	}
	
	/**
	 * One 7-byte array serves as both the empty payload and the receive buffer with a limit of 7.
	 * Only the result code reaches the caller.
	 */
	public int API_MF_Halt(int DeviceAddress)
	{
		byte[] buf = new byte[7];
		int res;
		
		res = SendAndReceive(DeviceAddress, 0x06, buf, 0, buf, buf.length);
		if(res == 101)
		{
			return 1;
		}
		else if(res > 0)
		{
			return 0;
		}
		else
		{
			return res;
		}
	}
	
	/**
	 * Packs [mode, sec_num, snr 6 bytes, value] into 12 bytes, so value may hold at most 4 bytes
	 * or arraycopy throws. The reply is capped at 10 bytes.
	 */
	public int API_MF_InitVal(int DeviceAddress,int mode,int sec_num, byte[] snr, byte[] value,byte[] Buffer)
	{	
		byte[] buf = new byte[12];
		byte[] buffer = new byte[256];
		int res;
		buf[0] = (byte) mode;
		buf[1] = (byte) sec_num;
		
		System.arraycopy(snr,0,buf,2,6);
		System.arraycopy(value,0,buf,8, value.length);
		res = SendAndReceive(DeviceAddress, 0x22, buf, 12, buffer, 10);
		if(res == 101)
		{
			System.arraycopy(buffer,0,Buffer,0,1);
			return 1;
		}
		else if(res > 0)
		{
			System.arraycopy(buffer,0,Buffer,0,4);
			return 0;
		}
		else
		{
			return res;
		}
	}
	
	/**
	 * Uses the same 12-byte layout as API_MF_InitVal, with key in the 6-byte slot and exactly 4
	 * value bytes. On success, response bytes 0 to 3 go to Buffer and bytes 4 to 7 go to result.
	 */
	public int API_MF_Dec(int DeviceAddress,int mode,int sec_num,byte[] key,  byte[] value, byte[] result, byte[] Buffer)
	{	
		byte[] buf = new byte[12];
		byte[] buffer = new byte[256];
		int res;
	
		buf[0] = (byte) mode;
		buf[1] = (byte) sec_num;
		
		System.arraycopy(key,0,buf,2,6);
		System.arraycopy(value,0,buf,8, 4);
		res = SendAndReceive(DeviceAddress, 0x23, buf, 12, buffer, buffer.length);
		if(res == 101)
		{
			System.arraycopy(buffer,0,Buffer,0,1);
			return 1;
		}
		else if(res > 0)
		{
			System.arraycopy(buffer,0,Buffer,0,4);
			System.arraycopy(buffer,4,result,0,4);
			return 0;
		}
		else
		{
			return res;
		}
	}
	
	/**
	 * Identical to API_MF_Dec except for command 0x24, including the 12-byte request and the split
	 * of the reply into Buffer and result.
	 */
	public int API_MF_Inc(int DeviceAddress,int mode,int sec_num,byte[] key,  byte[] value, byte[] result, byte[] Buffer)
	{	
		byte[] buf = new byte[12];
		byte[] buffer = new byte[256];
		int res;
	
		buf[0] = (byte) mode;
		buf[1] = (byte) sec_num;
		
		System.arraycopy(key,0,buf,2,6);
		System.arraycopy(value,0,buf,8, 4);
		res = SendAndReceive(DeviceAddress, 0x24, buf, 12, buffer, buffer.length);
		if(res == 101)
		{
			System.arraycopy(buffer,0,Buffer,0,1);
			return 1;
		}
		else if(res > 0)
		{
			System.arraycopy(buffer,0,Buffer,0,4);
			System.arraycopy(buffer,4,result,0,4);
			return 0;
		}
		else
		{
			return res;
		}
	}
	
	/**
	 * Only the first 2 of the 12 allocated bytes are sent. With a receive limit of 11, success
	 * yields one flag byte followed by 4 bytes into Buffer.
	 */
	public int API_MF_GET_SNR(int DeviceAddress,int mode,int cmd,byte[] flag, byte[] Buffer)
	{	
		byte[] buf = new byte[12];
		byte[] buffer = new byte[256];
		int res;
		
		buf[0] = (byte) mode;
		buf[1] = (byte) cmd;
		
		res = SendAndReceive(DeviceAddress, 0x25, buf, 2, buffer, 11);
		if(res == 101)
		{
			System.arraycopy(buffer,0,Buffer,0,1);
			return 1;
		}
		else if(res > 0)
		{	System.arraycopy(buffer,0,flag, 0,1);
			System.arraycopy(buffer,1,Buffer,0,4);		
			return 0;
		}
		else
		{
			return res;
		}
	}
	
	/**
	 * Only pdata[0] is sent, after flag and afi. On success, response byte 0 is the card count and
	 * 10 bytes per card follow, so a count of 3 copies response bytes 1 to 30 into pBuffer.
	 */
	public int API_ISO15693_Inventory(int deviceAddress,int flag,int afi,int datalen,byte[] pdata,byte[] nrOfCard,byte[] pBuffer)
	{	
		byte[] buf = new byte[3];
		byte[] buffer = new byte[128];
		int res = -1;
		buf[0] = (byte) flag;
		buf[1] = (byte) afi;
		buf[2] = pdata[0];
				
				res = SendAndReceive(deviceAddress, 0x10, buf, 3, buffer, buffer.length);  
		

		if(res == 101){
			System.arraycopy(buffer,0,pBuffer,0,1);
			return 1;
		}
		else if(res > 0){
			System.arraycopy(buffer,0,nrOfCard,0,1);
			System.arraycopy(buffer,1,pBuffer,0,(nrOfCard[0] * 10));
			return 0;
		}
		else{
			return res;
		}
	}
		
	/**
	 * When flags equals 0x22, the 8-byte uid is appended, giving an 11-byte request; any other
	 * value sends only the 3-byte header.
	 */
	public int API_ISO15693_Read(int deviceAddress,int flags,int blk_add,int num_blk,byte[] uid,byte[] returnlen,byte[] Buffer)
	{
		byte[] buf = new byte[11];
		byte[] buffer = new byte[512];
		int res;
		buf[0] = (byte) flags;
		buf[1] = (byte) blk_add;
		buf[2] = (byte) num_blk;
		int len=0;
		if(flags == 0x22)
		{System.arraycopy(uid,0,buf, 3,8);
		len=11;
		}
		else
		{
			len=3;
		}
		
		res = SendAndReceive(deviceAddress, 0x11, buf, len, buffer, buffer.length);
		if(res == 101){
			System.arraycopy(buffer,0,Buffer,0,1);
			return 1;
		}
		else if(res > 0){
			// The native result counts the leading status byte, so res=9 stores 8 in returnlen[0]
			// and copies response bytes 1 to 8. Values above 127 wrap when cast to byte.
			returnlen[0]=(byte)(res-1);
			System.arraycopy(buffer,1,Buffer,0,res-1);
			return 0;
		}
		else{
			return res;
		}
	}	
		
	/**
	 * Block data is 4 bytes per block. In the 0x22 path the request is [flags, blk_add, num_blk,
	 * uid 8, data], and otherwise [flags, blk_add, num_blk, data] with length 3+4*num_blk. No
	 * response bytes reach the caller.
	 */
	public int API_ISO15693_Write(int deviceAddress,int flags, int blk_add, int num_blk, byte[] uid,byte[] data)
	{	
		byte[] buf = new byte[11 + 4*num_blk];
		byte[] buffer = new byte[256];
		int res;
		buf[0] = (byte)flags;
		buf[1] = (byte)blk_add;
		buf[2] = (byte)num_blk;
		int len=0;
		if(flags == 0x22)
		{
			System.arraycopy(uid,0,buf, 3,8);
			System.arraycopy(data,0,buf, 11,4*num_blk);
			len=11+4*num_blk;
		}
		else
		{
			System.arraycopy(data,0,buf, 3,data.length);
			len=3+4*num_blk;
		}
		res = SendAndReceive(deviceAddress, 0x12, buf, len, buffer, buffer.length);
		if(res == 101){
			System.arraycopy(buffer,0,buffer,0,1);
			return 1;
		}
		else if(res > 0){
			return 0;
		}
		else{
			return res;
		}
	}
		
	/**
	 * Request is [flags, num_blk], followed by the 8-byte uid only when flags equals 0x22. The
	 * receive limit is 128 even though buffer1 holds 256.
	 */
	public int API_ISO15693_Lock(int DeviceAddress, int flags,int num_blk,byte[] uid,byte[] buffer)
    {    
        byte[] buf = new byte[10];
        buf[0] = (byte)flags;
        buf[1] = (byte)num_blk;
        int len = 0;
        if(flags == 0x22) {
            System.arraycopy(uid,0,buf, 2,8);
            len = 10;
        }
        else {
            len = 2;
        }
        byte[] buffer1 = new byte[256];
        int res = SendAndReceive(DeviceAddress, 0x13, buf, len, buffer1, 128);
        if (res ==101){ //rfid_command_ok
            System.arraycopy(buffer1,0,buffer,0,1);
            return 1;
        } else if (res>0) {//rfid_success
            return 0;
        } else {
            return res;
        }
    }	
	
	/**
	 * Always sends the flag byte 0x22 followed by the 8-byte uid, so uid must hold at least 8
	 * bytes.
	 */
	public int API_ISO15693_StayQuiet(int DeviceAddress,byte[] uid,byte[] buffer)
    {    
        byte[] buffer1 = new byte[256];
        byte[] buf=new byte[9];
        int len = 0;
        buf[0] = (byte) 0x22;
        System.arraycopy(uid,0,buf, 1,8);
        len = 9;    
      
      
        int res = SendAndReceive(DeviceAddress, 0x14, buf, len, buffer1, 128);
        if (res ==101){ //rfid_command_ok
            System.arraycopy(buffer1,0,buffer,0,1);
            return 1;
        } else if (res>0) {//rfid_success
            return 0;
        } else {
            return res;
        }
    }	
	
	/**
	 * Same 9-byte request shape as API_ISO15693_StayQuiet, but with command 0x15.
	 */
	public int API_ISO15693_Select(int DeviceAddress,byte[] uid,byte[] buffer)
    {    
        byte[] buffer1 = new byte[256];
        byte[] buf=new byte[9];
        buf[0] = (byte) 0x22;
        System.arraycopy(uid,0,buf, 1,8);
                  
        int res = SendAndReceive(DeviceAddress, 0x15, buf, 9, buffer1, 128);
        if (res ==101){ //rfid_command_ok
            System.arraycopy(buffer1,0,buffer,0,1);
            return 1;
        } else if (res>0) {//rfid_success
            return 0;
        } else {
            return res;
        }
    }	
	
	/**
	 * Sends only the flag byte, or the flag byte plus the 8-byte uid when flags equals 0x22. On
	 * 101 one status byte is copied into buffer.
	 */
	public int API_ISO15693_ResetToReady(int DeviceAddress, int flags,byte[] uid,byte[] buffer)
    {    
        byte[] buf = new byte[9];
        buf[0] = (byte)flags;
        int len = 0;
        if(flags == 0x22) {
            System.arraycopy(uid,0,buf, 1,8);
            len = 9;
        }
        else {
            len = 1;
        }
        byte[] buffer1 = new byte[256];
        int res = SendAndReceive(DeviceAddress, 0x16, buf, len, buffer1, 128);
        if (res ==101){ //rfid_command_ok
            System.arraycopy(buffer1,0,buffer,0,1);
            return 1;
        } else if (res>0) {//rfid_success
            return 0;
        } else {
            return res;
        }
    }	
	
	/**
	 * Request is [flags, afi], followed by the uid when flags equals 0x22, with command 0x17.
	 */
	public int API_ISO15693_WriteAFI(int DeviceAddress, int flags,int afi,byte[] uid,byte[] buffer)
    {    
        byte[] buffer1 = new byte[256];
        byte[] buf = new byte[10];
        buf[0] = (byte) flags;
        buf[1] = (byte) afi;
        int len = 0;
        if(flags == 0x22) {
            System.arraycopy(uid,0,buf, 2,8);
            len = 10;
        }
        else {
            len = 2;
        }
            
        int res = SendAndReceive(DeviceAddress, 0x17, buf, len, buffer1, 128);
        if (res ==101){ //rfid_command_ok
            System.arraycopy(buffer1,0,buffer,0,1);
            return 1;
        } else if (res>0) {//rfid_success
            return 0;
        } else {
            return res;
        }
    }
	/**
	 * Neither branch writes to buffer, so the caller gets only the result code.
	 */
	public int API_ISO15693_LockAFI(int DeviceAddress, int flags,byte[] uid,byte[] buffer)
    {    
        byte[] buffer1 = new byte[256];
        byte[] buf=new byte[9];
        buf[0] = (byte) flags;
        int len = 0;
        if(flags == 0x22) {
            System.arraycopy(uid,0,buf, 1,8);
            len = 9;
        }
        else {
            len = 1;
        }
        int res = SendAndReceive(DeviceAddress, 0x18, buf, len, buffer1, 128);
        if (res ==101){ //rfid_command_ok
            return 1;
        } else if (res>0) {//rfid_success
            return 0;
        } else {
            return res;
        }
    }	
	
	/**
	 * Same layout as API_ISO15693_WriteAFI, with the DSFID byte in place of afi and command 0x19.
	 */
	public int API_ISO15693_WriteDSFID(int DeviceAddress, int flags,int DSFID,byte[] uid,byte[] buffer)
    {    
        byte[] buffer1 = new byte[256];
        byte[] buf = new byte[10];
        buf[0] = (byte) flags;
        buf[1] = (byte) DSFID;
        int len = 0;
        if(flags == 0x22) {
            System.arraycopy(uid,0,buf, 2,8);
            len = 10;
        }
        else {
            len = 2;
        }
        int res = SendAndReceive(DeviceAddress, 0x19, buf, len, buffer1, 128);
        if (res ==101){ //rfid_command_ok
            System.arraycopy(buffer1,0,buffer,0,1);
            return 1;
        } else if (res>0) {//rfid_success
            return 0;
        } else {
            return res;
        }
    }	
	
	/**
	 * Same request shape as API_ISO15693_LockAFI with command 0x1A, but on 101 this method does
	 * copy one status byte into buffer.
	 */
	public int API_ISO15693_LockDSFID(int DeviceAddress, int flags,byte[] uid,byte[] buffer)
    {    
        byte[] buffer1 = new byte[256];
        byte[] buf=new byte[9];
        buf[0] = (byte) flags;
        int len = 0;
        if(flags == 0x22) {
            System.arraycopy(uid,0,buf, 1,8);
            len = 9;
        }
        else {
            len = 1;
        }
        int res = SendAndReceive(DeviceAddress,  0x1A, buf, len, buffer1, 128);
        if (res ==101){ //rfid_command_ok
            System.arraycopy(buffer1,0,buffer,0,1);
            return 1;
        } else if (res>0) {//rfid_success
            return 0;
        } else {
            return res;
        }
    }	
	
	/**
	 * On success 15 response bytes are copied, so buffer must be at least 15 long. The 101 branch
	 * copies nothing.
	 */
	public int API_ISO15693_GetSysInfo(int DeviceAddress,int flags,byte[] uid,byte[] buffer)
    {    
        byte[] buf=new byte[9];
        buf[0] = (byte) flags;
		int len=0;
        if(flags == 0x22)
		{
		System.arraycopy(uid,0,buf,1,8);
		len=9;
		}
		else
		{
			len=1;
		}
       
        byte[] buffer1 = new byte[256];
        int res = SendAndReceive(DeviceAddress,  0x1B, buf, len, buffer1, 128);
        if (res ==101){ //rfid_command_ok
            return 1;
        } else if (res>0) {//rfid_success
            System.arraycopy(buffer1,0,buffer,0,15);
            return 0;
        } else {
            return res;
        }
    }	
	
	/**
	 * Builds the same addressed or unaddressed 3- or 11-byte header as API_ISO15693_Read and
	 * strips the leading response byte the same way, storing the remaining count in returnlen[0].
	 */
	public int API_ISO15693_GetMulSecurity(int DeviceAddress, int flag,int blkAddr, int blkNum,byte[] uid,byte[] flags,byte[] returnlen,byte[] pBuffer)
	{
		int res;
		byte[] buf = new byte[11];
		
		buf[0] = (byte)flag;
        buf[1] = (byte)blkAddr;
        buf[2] = (byte)blkNum;
		int len =0;
		
		if(flag == 0x22) 
		{
            System.arraycopy(uid,0,buf, 3,8);
            len = 11;
        }
        else{
            len =3;
        }
		
		byte[] buffer = new byte[256];
		
		res = SendAndReceive(DeviceAddress,  0x1c, buf, len, buffer,buffer.length);

		if(res == 101){ //rfid_command_ok
            System.arraycopy(buffer,0,pBuffer,0,1);
            return 1;
        } 
		else if(res > 0){
			returnlen[0] = (byte)(res-1);
            System.arraycopy(buffer,1,pBuffer,0, res-1);
            return 0;
        } 
		else{
            return res;
        }
	}
	
	/**
	 * Sends the caller's bytes prefixed by their count, so dataSize=5 sends 6 bytes [5, d0..d4].
	 * dataSize above 255 is truncated in the prefix byte only.
	 */
	public int API_ISO15693_TransCmd(int DeviceAddress,byte[] data,int dataSize,byte[] returnlen,byte[] pbuffer){
		byte[] buf = new byte[dataSize + 1];
		int res;
		buf[0] = (byte) dataSize;
		System.arraycopy(data,0,buf, 1,dataSize);
		byte[] buffer = new byte[256];
        res = SendAndReceive(DeviceAddress,  0x1D, buf, dataSize + 1, buffer,buffer.length);
        if(res == 101){ //rfid_command_ok
            System.arraycopy(buffer,0,pbuffer,0,1);
            return 1;
        } else if(res > 0) {
			returnlen[0] = (byte)(res-1);	
            System.arraycopy(buffer, 1, pbuffer, 0, res-1);
            return 0;
        } else {
            return res;
        }   
	}


	/**
	 * Returns the native result unchanged.
	 */
	public int API_OpenComm()
	{
		return OpenComm();
	}
	
    public void API_CloseComm()
	{
        CloseComm();
    } 
	
	private native int OpenComm();
	
	private native void CloseComm();
	/**
	 * Every API_ method interprets the return value the same way: 101 is treated as command-ok,
	 * another positive value as success (the Read, GetMulSecurity and TransCmd methods use it as
	 * the response length), and anything else is passed back to the caller.
	 */
	private native int SendAndReceive(int deviceAddress, int cmd, byte[] sendData, int sendLen, byte[] recvData, int recvMax);                                                              
		
		
	
}
