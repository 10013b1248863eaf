/*
 * Checks NFCDevice frames by overriding onDataReceived to record each received frame as hex. The
 * frames asserted here run AA, a two-byte length counting command and data, the command, the data,
 * a checksum, then BB. The checksum is the XOR of the length bytes, command and data: for AA 00 02
 * 90 01, 00^02^90^01 = 93.
 */
package com.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NFCDeviceTest {
	private final List<String> received = new ArrayList<>();
	private final NFCDevice device = new NFCDevice() {
		@Override
		protected void onDataReceived(byte[] data, int size) {
			super.onDataReceived(data, size);
			received.add(toHexString(Arrays.copyOf(data, size), size));
		}
	};

	@After
	public void close() {
		device.NFC_Close();
	}

	@Test
	public void sendAndRecvGetsTheReplyToItsFrame() {
		device.NFC_Open();
		byte[] reply = new byte[256];
		// The return value 7 is the reply length, and the reply equals the frame built for command
		// 0x90 with data 01.
		assertEquals(7, device.NFC_SendAndRecv((byte) 0, (byte) 0x90, new byte[] {1}, (byte) 1, reply));
		assertEquals("AA 00 02 90 01 93 BB", device.toHexString(reply, 7));
		device.API_NFC_WriteNdefMessage(new byte[127], 127);
		// Command 94, the 01 byte and 127 data bytes give length 129 = 0x81, and 00^81^94^01 = 14.
		assertEquals("AA 00 81 94 01" + " 00".repeat(127) + " 14 BB", received.get(received.size() - 1));
		device.NFC_Close();
		// Once closed, write refuses to send and returns -1.
		assertEquals(-1, device.write(new byte[] {1}));
	}

	@Test
	public void eachCallSendsItsFrameWithChecksum() {
		device.NFC_Open();
		device.API_NFC_ModeChange(1);
		device.API_NFC_TagClean();
		device.API_NFC_TagRWControl(2);
		device.API_NFC_TagFormatting();
		device.API_NFC_WriteNdefMessage(new byte[] {0x44, 0x55}, 2);
		device.API_NFC_Write(new byte[] {0x44, 0x55}, 2);
		device.API_NFC_Read();
		assertEquals(Arrays.asList("AA 00 02 90 01 93 BB", "AA 00 01 92 93 BB", "AA 00 02 93 02 93 BB",
				"AA 00 01 91 90 BB", "AA 00 04 94 01 44 55 80 BB", "AA 00 03 94 44 55 86 BB", "AA 00 01 95 94 BB"),
				received);
	}

	@Test
	public void hexHelpers() {
		assertEquals("0A FF 10", device.toHexString(new byte[] {0x0A, (byte) 0xFF, 0x10}, 3));
		assertArrayEquals(new byte[] {0x0A, (byte) 0xFF, 0x10}, device.toByteArray("0a ff 10"));
		// An empty array with size 0 raises IllegalArgumentException rather than returning an
		// empty string.
		assertThrows(IllegalArgumentException.class, () -> device.toHexString(new byte[0], 0));
	}
}
