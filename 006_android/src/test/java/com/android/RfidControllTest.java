/*
 * Runs RfidControll calls with the port opened before and closed after every test; length is a
 * shared one-byte out array that calls overwrite. Besides the device, Mifare and ISO 15693 read
 * and write calls, it covers string read and write, eight tag control calls gathered by tagCalls,
 * system info and transparent commands. resultRule checks that after API_CloseComm each of these
 * returns -1.
 */
package com.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RfidControllTest {
	private static final byte[] UID = {1, 2, 3, 4, 5, 6, 7, 8};
	private final RfidControll rfid = new RfidControll();
	private final byte[] buffer = new byte[256];
	private final byte[] length = new byte[1];

	@Before
	public void open() {
		assertEquals(0, rfid.API_OpenComm());
	}

	@After
	public void close() {
		rfid.API_CloseComm();
	}

	@Test
	public void deviceCalls() {
		// The power state is set before the device calls, and its return value goes unchecked.
		rfid.API_SetPowerState(1);
		assertEquals(0, rfid.API_SetDeviceAddress(0, 0x105, buffer));
		assertEquals(5, buffer[0]);
		assertEquals(0, rfid.API_SetSerNum(0, UID, buffer));
		assertEquals(0, rfid.API_GetSerNum(0, buffer));
		assertEquals(0, rfid.API_WriteUserInfo(0, 2, 4, new byte[] {9, 9, 9, 9}, buffer));
		byte[] info = new byte[4];
		assertEquals(0, rfid.API_ReadUserInfo(0, 2, 4, info));
		assertArrayEquals(new byte[] {2, 4, 0, 0}, info);
		assertEquals(0, rfid.API_GetVersionNum(0, new byte[16]));
	}

	@Test
	public void mifareCalls() {
		byte[] snr = {0x11, 0x12, 0x13, 0x14, 0x15, 0x16};
		assertEquals(0, rfid.API_MF_Request(0, 0x52, buffer));
		assertEquals(0x52, buffer[0]);
		// Anticoll gets a 5-byte reply array here instead of the 256-byte buffer.
		assertEquals(0, rfid.API_MF_Anticoll(0, new byte[1], new byte[5]));
		assertEquals(0, rfid.API_MF_Select(0, new byte[] {7, 6, 5, 4}, buffer));
		assertEquals(7, buffer[0]);
		byte[] block = new byte[16];
		assertEquals(0, rfid.API_MF_Read(0, 1, 4, 1, snr.clone(), block));
		assertEquals(0x12, block[0]);
		block = new byte[16];
		assertEquals(0, rfid.API_MF_Write(0, 1, 4, 1, snr, block));
		assertArrayEquals(new byte[] {1, 1, 4, 0x11}, Arrays.copyOf(block, 4));
		assertEquals(0, rfid.API_MF_Halt(0));
		assertEquals(0, rfid.API_MF_InitVal(0, 1, 2, snr, new byte[4], buffer));
		byte[] result = new byte[4];
		assertEquals(0, rfid.API_MF_Dec(0, 1, 2, snr, new byte[4], result, buffer));
		assertArrayEquals(new byte[] {0x13, 0x14, 0x15, 0x16}, result);
		result = new byte[4];
		assertEquals(0, rfid.API_MF_Inc(0, 1, 2, snr, new byte[4], result, buffer));
		assertArrayEquals(new byte[] {0x13, 0x14, 0x15, 0x16}, result);
		byte[] flag = new byte[1];
		assertEquals(0, rfid.API_MF_GET_SNR(0, 1, 2, flag, buffer));
		assertEquals(1, flag[0]);
	}

	@Test
	public void iso15693Calls() {
		byte[] cards = new byte[1];
		assertEquals(0, rfid.API_ISO15693_Inventory(0, 1, 0x33, 1, new byte[] {0x44}, cards, buffer));
		assertEquals(1, cards[0]);
		assertArrayEquals(new byte[] {0x33, 0x44, 0}, Arrays.copyOf(buffer, 3));
		assertEquals(0, rfid.API_ISO15693_Read(0, 0x22, 3, 1, UID, length, buffer));
		assertEquals(10, length[0]);
		assertEquals(3, buffer[0]);
		assertEquals(0, rfid.API_ISO15693_Write(0, 0x22, 3, 1, UID, new byte[4]));
		// Writing "HELLO" returns 0 while the port is open; resultRule checks that a write after
		// close returns -1.
		assertEquals(0, rfid.API_ISO15693_WriteString(0, 0x02, 0, "HELLO".getBytes()));
		byte[] text = new byte[8];
		// text must hold AB followed only by bytes String.trim strips, such as zeros.
		assertEquals(0, rfid.API_ISO15693_ReadString(0, 'A', text, 264));
		assertEquals("AB", new String(text).trim());
	}

	/**
	 * Eight calls run in this fixed order, so a failing array index in an assert names the call.
	 */
	private int[] tagCalls() {
		return new int[] {rfid.API_ISO15693_Lock(0, 0x22, 1, UID, buffer), rfid.API_ISO15693_StayQuiet(0, UID, buffer),
				rfid.API_ISO15693_Select(0, UID, buffer), rfid.API_ISO15693_ResetToReady(0, 0x22, UID, buffer),
				rfid.API_ISO15693_WriteAFI(0, 0x22, 5, UID, buffer), rfid.API_ISO15693_LockAFI(0, 0x22, UID, buffer),
				rfid.API_ISO15693_WriteDSFID(0, 0x22, 5, UID, buffer), rfid.API_ISO15693_LockDSFID(0, 0x22, UID, buffer)};
	}

	@Test
	public void iso15693TagCallsSendTheirFrames() {
		assertArrayEquals(new int[8], tagCalls());
		byte[] info = new byte[15];
		assertEquals(0, rfid.API_ISO15693_GetSysInfo(0, 0x22, UID, info));
		// info receives the passed 0x22, the eight UID bytes, then 0.
		assertArrayEquals(new byte[] {0x22, 1, 2, 3, 4, 5, 6, 7, 8, 0}, Arrays.copyOf(info, 10));
		assertEquals(0, rfid.API_ISO15693_GetMulSecurity(0, 0x22, 3, 2, UID, new byte[1], length, buffer));
		assertEquals(10, length[0]);
		// The first two bytes are the passed 3 and 2, followed by 1, and length becomes 10.
		assertArrayEquals(new byte[] {3, 2, 1}, Arrays.copyOf(buffer, 3));
		byte[] reply = new byte[3];
		// A 3-byte command is echoed into reply with length 3 and result 0.
		assertEquals(0, rfid.API_ISO15693_TransCmd(0, new byte[] {7, 8, 9}, 3, length, reply));
		assertEquals(3, length[0]);
		assertArrayEquals(new byte[] {7, 8, 9}, reply);
	}

	@Test
	public void resultRule() {
		byte[] command = new byte[100];
		// The 100-byte command returns 1, as it did in the other RfidControll test.
		assertEquals(1, rfid.API_ISO15693_TransCmd(0, command, 100, length, buffer));
		assertEquals(100, buffer[0]);
		rfid.API_CloseComm();
		int[] closed = new int[8];
		Arrays.fill(closed, -1);
		assertArrayEquals(closed, tagCalls());
		assertEquals(-1, rfid.API_ISO15693_GetSysInfo(0, 0x22, UID, buffer));
		assertEquals(-1, rfid.API_ISO15693_GetMulSecurity(0, 0x22, 3, 2, UID, new byte[1], length, buffer));
		// The same call with count 4 returns -1 once the port is closed.
		assertEquals(-1, rfid.API_ISO15693_TransCmd(0, command, 4, length, buffer));
		assertEquals(-1, rfid.API_SetDeviceAddress(0, 1, buffer));
		assertEquals(-1, rfid.API_ISO15693_WriteString(0, 0x02, 0, "HI".getBytes()));
	}
}
