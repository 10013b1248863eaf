/*
 * Builds MPEG program streams in memory and checks that PsToH264Util extracts only video payloads.
 * header() writes a pack header, system header and stream map, and pes() appends one PES packet.
 * convert passes the bytes and a byte count to setPsToH264, records each callback array, and
 * checks that the reported length matches the array length.
 */
package com.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class PsToH264UtilTest {
	private static final byte[] SPS_PPS = {0, 0, 0, 1, 0x67, 0x42, 0, 0x1f, 0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80};
	private static final byte[] IDR = {0, 0, 0, 1, 0x65, (byte) 0x88, (byte) 0x84, 0, 0x21};
	private final List<byte[]> frames = new ArrayList<>();

	private static void pes(ByteArrayOutputStream ps, int streamId, byte[] payload) {
		int headerData = 5;
		// The PES length counts 3 flag/length bytes, 5 header data bytes and the payload; for the
		// 16-byte SPS_PPS that is 24, written big-endian as 00 18.
		int length = 3 + headerData + payload.length;
		// The second 0x80 flag marks a PTS, and its five bytes follow as zeros to match the header
		// data length of 5.
		ps.writeBytes(new byte[] {0, 0, 1, (byte) streamId, (byte) (length >> 8), (byte) length, (byte) 0x80, (byte) 0x80, (byte) headerData});
		ps.writeBytes(new byte[headerData]);
		ps.writeBytes(payload);
	}

	private static ByteArrayOutputStream header() {
		ByteArrayOutputStream ps = new ByteArrayOutputStream();
		// pack header with two stuffing bytes, system header, and a map whose body looks like a start code
		ps.writeBytes(new byte[] {0, 0, 1, (byte) 0xBA, 0x44, 0, 4, 0, 4, 1, 1, (byte) 0x89, (byte) 0xc3, (byte) 0xfa, (byte) 0xff, (byte) 0xff});
		ps.writeBytes(new byte[] {0, 0, 1, (byte) 0xBB, 0, 6, (byte) 0x80, 1, 1, 4, (byte) 0xe1, (byte) 0xff});
		ps.writeBytes(new byte[] {0, 0, 1, (byte) 0xBC, 0, 4, 0, 0, 1, (byte) 0xE0});
		return ps;
	}

	private void convert(byte[] ps, int size) {
		PsToH264Util.getInstance().setPsToH264(ps, size, (bytes, length) -> {
			assertEquals(bytes.length, length);
			frames.add(bytes);
		});
	}

	@Test
	public void videoPayloadsComeOutJoinedInOneCallback() {
		ByteArrayOutputStream ps = header();
		pes(ps, 0xE0, SPS_PPS);
		// This audio packet holds bytes that look like an H.264 start code and slice, so the
		// stream id, not the content, must decide what is kept.
		pes(ps, 0xC0, new byte[] {0, 0, 1, 0x65, 0x11, 0x22});
		pes(ps, 0xE0, IDR);
		convert(ps.toByteArray(), ps.size());

		ByteArrayOutputStream h264 = new ByteArrayOutputStream();
		h264.writeBytes(SPS_PPS);
		h264.writeBytes(IDR);
		// Both video packets come out in order in a single callback, with the audio packet
		// skipped.
		assertEquals(1, frames.size());
		assertArrayEquals(h264.toByteArray(), frames.get(0));
	}

	@Test
	public void streamWithoutVideoGivesNoCallback() {
		ByteArrayOutputStream ps = header();
		pes(ps, 0xC0, new byte[] {1, 2, 3, 4});
		convert(ps.toByteArray(), ps.size());
		assertTrue(frames.isEmpty());
	}

	@Test
	public void onlyFrameBySizeBytesAreReadAndACutPacketGivesWhatItHolds() {
		ByteArrayOutputStream ps = header();
		pes(ps, 0xE0, SPS_PPS);
		// The cut is taken before the IDR packet is added, so it ends 3 bytes short of the SPS_PPS
		// packet. Only 16 - 3 = 13 payload bytes come out.
		int cut = ps.size() - 3;
		pes(ps, 0xE0, IDR);
		convert(ps.toByteArray(), cut);
		assertArrayEquals(Arrays.copyOf(SPS_PPS, SPS_PPS.length - 3), frames.get(0));
	}
}
