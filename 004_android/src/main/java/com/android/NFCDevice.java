/*
 * Drives an NFC reader over a serial port through native methods from the "nfc" library. NFC_Open
 * opens the port and starts a background thread that keeps reading, storing each reply in
 * readbuffer and readlen, fields shared with NFC_SendAndRecv. Each API_ method fills a payload and
 * command code and calls NFC_SendAndRecv, which frames it with a checksum, writes it, waits one
 * second, then copies whatever the read thread stored. NFC_Open must run first so the port is open
 * and the reader is running; NFC_Close sets the stop flag and closes the port.
 */
package com.android;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Arrays;

public  class NFCDevice {
    /**
     * Latest reply shared between the read thread and NFC_SendAndRecv; same 2560-byte size as the
     * thread's read buffer, so a full read fits.
     */
    private byte[] readbuffer = new byte[2560];
    /**
     * volatile so the read thread sees NFC_Close's stop request at its next loop check.
     */
    private volatile boolean m_bReadThreadStop = false;
    public Handler m_handler=null;
    /**
     * Byte count of the latest reply; 0 means nothing arrived since NFC_SendAndRecv cleared it.
     */
    private int readlen=0;
    private int sendlen=0;
	int res=0;
    private static Thread threadRead = null;
    private Message m_msgRecv = null;

	static {
		System.loadLibrary("nfc");
	}

	public native int OpenComm();//打开串口

	public native void CloseComm();//关闭串口

	public native int write(byte[] data);//发送数据

	public native int read(byte[] data);//读取数据


	public void NFC_Open(){
		OpenComm();//打开串口

        // Reset before starting so a thread started after an earlier NFC_Close does not exit at
        // once.
        m_bReadThreadStop = false;//标志位置0
        threadRead = new Thread(new ReadSerialRunnable(), ReadSerialRunnable.class.getSimpleName());
        threadRead.start();
	}

	public void NFC_Close(){
        // The loop checks this only between reads, so the thread stops after its current read call
        // returns.
        m_bReadThreadStop = true;//标志置1
        threadRead = null;
		CloseComm();//关闭串口
	}

	//NFC读线程
	class ReadSerialRunnable implements Runnable
	{
		public void run()
		{
            byte[] NfcData  = new byte[2560];
            Arrays.fill(NfcData, (byte) 0);
            int nBytesRead = 0;
            // Reads returning zero or less are skipped, leaving readbuffer and readlen unchanged.
            while (!m_bReadThreadStop)
            {
                nBytesRead = read(NfcData);//读取数据
                if (nBytesRead > 0) 
                {
                    // 填充数据
                    System.arraycopy(NfcData, 0, readbuffer, 0, nBytesRead);
                    // Set after the copy; NFC_SendAndRecv treats any non-zero value as a reply.
                    readlen = nBytesRead;
                    Log.d("012","NFCdevice——readlen："+readlen);
                    // 收到数据回调
                    onDataReceived(NfcData, nBytesRead);
                    Log.d("012","NFCDevice:"+toHexString(NfcData, nBytesRead));
                }
            }
		}
	}



    public void API_NFC_ModeChange(int Mode)
    {
        byte[] Buffer = new byte[256];
        byte[] Senddata = new byte[50];
        // Only the low byte of Mode is sent, as the single data byte of command 0x90.
        Senddata[0]=(byte)Mode;
        NFC_SendAndRecv((byte)0,(byte)0x90,Senddata,(byte)1,Buffer);
    }

    public  void API_NFC_TagClean()
    {
        byte[] Buffer = new byte[256];
        // Sent with a count of 0, so none of these bytes enter the frame; only command 0x92 goes
        // out.
        byte[] Senddata = new byte[20];
        NFC_SendAndRecv((byte)0,(byte)0x92,Senddata,(byte)0,Buffer);
    }

    public void API_NFC_TagRWControl(int Mode)
    {
        byte[] Buffer = new byte[256];
        byte[] Senddata = new byte[50];
        Senddata[0]=(byte)Mode;
        NFC_SendAndRecv((byte)0,(byte)0x93,Senddata,(byte)1,Buffer);
    }

    public void API_NFC_TagFormatting()
    {
        byte[] Buffer = new byte[256];
        byte[] Senddata = new byte[20];
        NFC_SendAndRecv((byte)0,(byte)0x91,Senddata,(byte)0,Buffer);
    }


    public void API_NFC_WriteNdefMessage(byte[] Msg, int MsgLen)
    {
        byte[] Buffer = new byte[500];
        byte[] Senddata = new byte[1024];
        Senddata[0]=1;
        // Byte 0 is fixed at 1 and the message follows it. MsgLen+1 must fit the 1024-byte buffer
        // and stay within 254, the frame's one-byte length.
        System.arraycopy(Msg, 0, Senddata, 1,MsgLen);
        int res= NFC_SendAndRecv((byte)0,(byte)0x94,Senddata,(byte)(MsgLen+1),Buffer); // NFC Write
        Log.d("111","res"+res);
        // Logs the first six bytes of Buffer, which stay zero if no reply came.
        Log.d("111","dddddd"+toHexString(Buffer,6));

    }

    public void API_NFC_Write(byte[] Msg, int MsgLen)
    {
        byte[] Buffer = new byte[500];
        byte[] Senddata = new byte[1024];
        // Unlike API_NFC_WriteNdefMessage there is no leading 1 byte; the copy is clipped to both
        // arrays, but the frame still carries MsgLen bytes, cut to one byte.
        if (Msg != null && MsgLen > 0)
            System.arraycopy(Msg, 0, Senddata, 0, Math.min(MsgLen, Math.min(Msg.length, Senddata.length)));
        NFC_SendAndRecv((byte)0,(byte)0x94,Senddata,(byte)(MsgLen),Buffer); // NFC Write
    }

    public void API_NFC_Read()
    {
        byte[] Buffer = new byte[2048];
        byte[] tmpbuf = new byte[20];
        NFC_SendAndRecv((byte)0,(byte)0x95,tmpbuf,(byte)0,Buffer); // NFC Read
    }

    //NFC 发送指令并接收反馈数据
    public int NFC_SendAndRecv(byte addr,byte cmd,byte[] pbSendBuffer,byte sendBytes,byte[] pbRecvBuffer)
    {
        int i = 0;
        // The frame is 0xAA, addr, length, cmd, the dwSendBytes data bytes, checksum, 0xBB, so it
        // is six bytes longer than the data. The count byte is read unsigned, 0..254.
        int dwSendBytes = sendBytes & 0xFF;
        byte[] temp = new byte[6 + dwSendBytes];

        // readbuffer and readlen are cleared before sending, so the copy below only holds bytes the
        // read thread stored after this point.
        Arrays.fill(readbuffer,(byte)0);
        readlen = 0;
        temp[0] = (byte) 0xAA;
        temp[1] = addr;//地址
        // Counts the command byte plus the data, e.g. one data byte gives 0x02.
        temp [2] = (byte) (dwSendBytes + 1);//长度为指令长度加数据长度
        temp [3] = cmd;//0x95 NFC Read 0x94 NFC Write
        for (i = 0; i < dwSendBytes; i++) {
            temp[4 + i] = pbSendBuffer[i];
        }
        // Example: the read frame AA 00 01 95 gets checksum 00^01^95 = 0x94, giving AA 00 01 95 94
        // BB.
        temp[4+dwSendBytes] = generate_crc(temp,4 + dwSendBytes);//校验
        temp[5+dwSendBytes] = (byte)0xBB;
        sendlen = 6 + dwSendBytes;
        Log.d("012","write:"+toHexString(temp,6+dwSendBytes));
        write(temp);//发送数据

        try {
            // Fixed one-second wait; the reply is whatever the read thread stored in that time.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // readlen is set by the read thread when a read returns data; -1 means no reply came within
        // the wait.
        if(readlen!=0)
        {
            // pbRecvBuffer must hold readlen bytes; the callers here pass 256 to 2048.
            System.arraycopy(readbuffer, 0, pbRecvBuffer, 0, readlen);
            return readlen;

        }
        else
            return -1;
    }

    protected void onDataReceived(byte[] data,int size) {
        // Copies readlen bytes rather than size; the read thread sets readlen to size just before
        // calling.
        System.arraycopy(data, 0, readbuffer, 0, readlen);
        Log.d("012","readlen:"+readlen+"onDataReceived："+toHexString(data, readlen));
    }

    /**
     * XOR of pbuf[1] through pbuf[len-1], skipping the 0xAA start byte; len must be at least 1.
     */
    byte generate_crc(byte[] pbuf, int len)
    {
        int i = 0;
        byte[] ptr = new byte[len-1];
        byte crc = 0;
        System.arraycopy(pbuf, 1, ptr, 0, len-1);
        for(i = 0 ;i < len-1;i++)
            crc = (byte)(crc^ptr[i]);

        return crc;
    }


    /**
     * Example: {0x0B, 0xAA} with size 2 gives "0B AA"; size must not exceed the array length.
     */
    public String toHexString(byte[] byteArray, int size) {
        if (byteArray == null || byteArray.length < 1) {
            throw new IllegalArgumentException("this byteArray must not be null or empty");
        }

        final StringBuilder hexString = new StringBuilder(2 * size);
        for (int i = 0; i < size; i++) {
            if ((byteArray[i] & 0xff) < 0x10)//小于0x10前面补零
                hexString.append("0");
            hexString.append(Integer.toHexString(0xFF & byteArray[i]));
            // 除最后一个字节外，每个字节后添加一个空格
            if (i != size - 1)
                hexString.append(" ");
        }
        return hexString.toString().toUpperCase();
    }

    public byte[] toByteArray(String hexString){
        hexString = hexString.toUpperCase();
        // "AA 0B" (5 characters) yields (5+1)/3 = 2 bytes; the separator positions are skipped,
        // not checked.
        final byte[] byteArray = new byte[(hexString.length() +1)/3];// 每个字节占三个字符（两位十六进制加一个空格）
        int k = 0;
        for (int i = 0; i < byteArray.length; i++) {
            // 因为是16进制，最多只会占用4位，转换成字节需要一个字节byte
            byte high = (byte) (Character.digit(hexString.charAt(k), 16) & 0xff);
            byte low = (byte) (Character.digit(hexString.charAt(k + 1), 16) & 0xff);
            byteArray[i] = (byte) (high << 4 | low);//把高四位左移到相应的高位，与低位进行或运算，得到十进制的数值
            k += 3;
        }
        return byteArray;
    }
}
