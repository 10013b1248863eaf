/*
 * Drives BarcodeJNI under Robolectric. What the imager sees is the file named by the system
 * property barcode.input, decoded as the symbology in barcode.symbology. The last decode image is
 * the file named by barcode.image. The results list collects what BarcodeJNI hands its callback,
 * while texts and previews collect what the MotoSE4500Device listener receives. Each test sets
 * these properties before scanning, and clearProperties removes all four afterwards so no value
 * reaches the next test.
 */
package com.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.hardware.Camera;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class BarcodeJNITest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final List<byte[]> results = new ArrayList<>();
	private final List<String> texts = new ArrayList<>();
	private final List<Bitmap> previews = new ArrayList<>();
	/**
	 * Passing results::add as the callback puts every byte array BarcodeJNI delivers into results,
	 * in delivery order, so tests index results to check each delivery.
	 */
	private final BarcodeJNI jni = new BarcodeJNI(results::add);
	private final MotoSE4500Device.OnScanListener listener = new MotoSE4500Device.OnScanListener() {
		public void getData(String lastBarcodeData) {
			texts.add(lastBarcodeData);
		}

		public void getPreview(Bitmap preview) {
			previews.add(preview);
		}
	};

	@After
	public void clearProperties() {
		for (String name : new String[] {"barcode.platform", "barcode.input", "barcode.symbology", "barcode.image"})
			System.clearProperty(name);
	}

	/**
	 * Each call writes a fresh temporary file and repoints barcode.input at it, so a later inView
	 * replaces what the previous scan saw.
	 */
	private void inView(byte[] data, int symbology) throws Exception {
		File input = folder.newFile();
		Files.write(input.toPath(), data);
		System.setProperty("barcode.input", input.getPath());
		System.setProperty("barcode.symbology", String.valueOf(symbology));
	}

	private void openSoftDecoder() {
		System.setProperty("barcode.platform", "4");
		// Registering cameras 0 and 1 matters because BarCodeReader.open returns null for an id at
		// or above the camera count, and without them the soft decoder cannot open.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
		jni.Barcode_open();
		jni.mScanner.setOnScanListener(listener);
	}

	/**
	 * Both native-scanner tests share this body, and it checks that Barcode_open did not pick the
	 * soft decoder.
	 */
	private void scanWithNativeScanner() throws Exception {
		inView("6901234567892".getBytes(), 0);
		jni.Barcode_open();
		assertFalse(jni.isScanner2D_Soft());
		jni.Barcode_StartScan();
		assertEquals("6901234567892", new String(results.get(0)));
		assertArrayEquals(results.get(0), jni.mScanCode);
		jni.Barcode_StopScan();
		assertEquals(3, jni.Barcode_Write(new byte[] {1, 2, 3}));
		assertEquals(0, jni.setScannerParameter(1, 2));
		jni.Barcode_Close();
		// After Barcode_Close a further StartScan must deliver nothing, so results keeps its
		// single entry.
		jni.Barcode_StartScan();
		assertEquals(1, results.size());
	}

	@Test
	public void nativeScannerScansOnPlatformZero() throws Exception {
		scanWithNativeScanner();
	}

	@Test
	public void platformFourWithoutCameraFallsBackToNativeScanner() throws Exception {
		// Platform 4 is set, but no ShadowCamera info is added, so no camera exists and
		// isScanner2D_Soft stays false inside scanWithNativeScanner.
		System.setProperty("barcode.platform", "4");
		scanWithNativeScanner();
	}

	@Test
	public void softDecoderHandsSymbolTrimmedToItsLength() throws Exception {
		openSoftDecoder();
		assertTrue(jni.isScanner2D_Soft());
		inView("QR-DATA".getBytes(), 34);
		jni.Barcode_StartScan();
		assertEquals("QR-DATA", new String(results.get(0)));

		// The reported length is 2 while the array holds 7 bytes, and only "QR" reaches results,
		// which shows the symbol is cut to the reported length.
		jni.mScanner.onDecodeComplete(34, 2, "QR-DATA".getBytes(), null);
		assertEquals("QR", new String(results.get(1)));
		jni.Barcode_StopScan();
		jni.Barcode_Close();
		// Symbology 34 results went to BarcodeJNI's callback, so the listener's getData was never
		// called.
		assertTrue(texts.isEmpty());
	}

	@Test
	public void multiSymbolResultIsJoined() throws Exception {
		openSoftDecoder();
		// The joined result keeps the input's 13-byte length: the symbol texts ABC and DE are
		// packed at its front and byte 5 is zero.
		inView(new byte[] {3, 2, 0, 0, 3, 'A', 'B', 'C', 0, 0, 2, 'D', 'E'}, 153);
		jni.Barcode_StartScan();
		byte[] joined = results.get(0);
		assertEquals("ABCDE", new String(joined, 0, 5));
		assertEquals(13, joined.length);
		assertEquals(0, joined[5]);
	}

	@Test
	public void symbology105GoesAsTextInUnicodeAndGbk() throws Exception {
		openSoftDecoder();
		// With no listener, symbology 105 arrives in results as raw bytes. Once the listener is
		// set, the same symbology goes to getData as text and results stays empty.
		jni.mScanner.setOnScanListener(null);
		inView("RAW".getBytes(), 105);
		jni.Barcode_StartScan();
		jni.Barcode_StopScan();
		assertEquals("RAW", new String(results.remove(0)));
		jni.mScanner.setOnScanListener(listener);
		inView("HELLO".getBytes(), 105);
		jni.Barcode_StartScan();
		jni.Barcode_StopScan();
		// GBK is accepted with 0 and the unknown format 7 is rejected with -1. After GBK is
		// chosen, GBK-encoded bytes come back as the same Chinese text.
		assertEquals(0, jni.mScanner.setCodingFormat(MotoSE4500Device.CODING_FORMAT_GBK));
		assertEquals(-1, jni.mScanner.setCodingFormat(7));
		inView("条码".getBytes("GBK"), 105);
		jni.Barcode_StartScan();
		assertEquals(List.of("HELLO", "条码"), texts);
		assertTrue(results.isEmpty());
	}

	@Test
	public void decodeImageAndVideoFrameReachPreview() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// One 7x5 PNG serves as the last decode image and as a video frame. Each yields a 7x5
		// preview, which makes two previews in total.
		ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", png);
		File image = folder.newFile();
		Files.write(image.toPath(), png.toByteArray());
		System.setProperty("barcode.image", image.getPath());
		openSoftDecoder();
		inView("X".getBytes(), 34);
		jni.Barcode_StartScan();
		jni.mScanner.onVideoFrame(0, 7, 5, png.toByteArray(), null);
		assertEquals(2, previews.size());
		for (Bitmap preview : previews) {
			assertEquals(7, preview.getWidth());
			assertEquals(5, preview.getHeight());
		}
	}

	@Test
	public void timedOutDecodeAcceptsTheNextScan() throws Exception {
		openSoftDecoder();
		// No barcode.input is set, so startDecode reports a length-0 decode and nothing reaches
		// results; the scan after StopScan must still deliver.
		jni.Barcode_StartScan();
		assertTrue(results.isEmpty());
		jni.Barcode_StopScan();
		inView("NEXT".getBytes(), 34);
		jni.Barcode_StartScan();
		assertEquals("NEXT", new String(results.get(0)));
	}

	@Test
	public void closingDuringAScanLetsTheReopenedDecoderScan() throws Exception {
		openSoftDecoder();
		jni.Barcode_StartScan();
		// Closing mid-scan and reopening must leave exactly one result, "AGAIN", with nothing
		// delivered twice or left over from the closed decoder.
		jni.Barcode_Close();
		openSoftDecoder();
		inView("AGAIN".getBytes(), 34);
		jni.Barcode_StartScan();
		assertEquals(List.of("AGAIN"), results.stream().map(String::new).toList());
	}

	@Test
	public void engineParametersAreKept() {
		openSoftDecoder();
		// Parameter 765 reads 0 here, and a value set through doSetParam reads back unchanged.
		assertEquals(0, jni.mScanner.doGetParam(765));
		assertEquals(0, jni.mScanner.doSetParam(138, 7));
		assertEquals(7, jni.mScanner.doGetParam(138));
	}
}
