/*
 * Checks Scanner with the scanned text coming from the file named by barcode.input. With input
 * present, a scan hands the text to the callback and clears bScanning. With nothing present,
 * bScanning stays set until StopScan, and after close StartScan delivers nothing.
 */
package com.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScannerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final List<String> decoded = new ArrayList<>();
	private final Scanner scanner = new Scanner();

	@After
	public void clearInput() {
		System.clearProperty("barcode.input");
	}

	@Test
	public void scanHandsTextToCallbackAndEndsTheScan() throws Exception {
		File input = folder.newFile();
		// GB2312 bytes must come back as the same Chinese text, so Scanner has to decode with a
		// charset covering GB2312.
		Files.write(input.toPath(), "条码ABC-123".getBytes("GB2312"));
		System.setProperty("barcode.input", input.getPath());
		scanner.setDecodeCallBack(decoded::add);
		assertTrue(scanner.open());

		scanner.StartScan();
		assertEquals(Arrays.asList("条码ABC-123"), decoded);
		assertFalse(scanner.bScanning);
		// Because the first scan ended, a second StartScan on the same file delivers the text
		// again.
		scanner.StartScan();
		assertEquals(2, decoded.size());

		scanner.close();
		scanner.StartScan();
		assertEquals(2, decoded.size());
	}

	@Test
	public void nothingInViewGivesNoCallback() {
		scanner.setDecodeCallBack(decoded::add);
		scanner.open();
		scanner.StartScan();
		assertTrue(decoded.isEmpty());
		assertTrue(scanner.bScanning);
		scanner.StopScan();
		assertFalse(scanner.bScanning);
		scanner.close();
	}
}
