/*
 * Stand-in for the SE4500 scan engine's decoder SDK, which no registry serves. It holds only the
 * members that 001's MotoSE4500Device calls. What is in front of the imager is the file named by
 * the system property barcode.input, decoded as the symbology in barcode.symbology (0 when unset);
 * the last decode image is the file named by barcode.image.
 */
package com.motorolasolutions.adc.decoder;

import android.hardware.Camera;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class BarCodeReader {

	public interface DecodeCallback {
		void onDecodeComplete(int symbology, int length, byte[] data, BarCodeReader reader);

		void onEvent(int event, int info, byte[] data, BarCodeReader reader);
	}

	private DecodeCallback mDecodeCallback;
	private final Map<Integer, Integer> mParameters = new HashMap<Integer, Integer>();

	private BarCodeReader() {
	}

	/**
	 * Returns null when the device has no camera with this id.
	 */
	public static BarCodeReader open(int cameraId) {
		if (cameraId >= Camera.getNumberOfCameras()) {
			return null;
		}
		return new BarCodeReader();
	}

	public void setDecodeCallback(DecodeCallback callback) {
		mDecodeCallback = callback;
	}

	/**
	 * Decodes what is in front of the imager; with nothing there the decode times out (length 0).
	 */
	public void startDecode() {
		byte[] data = readFile("barcode.input");
		if (mDecodeCallback == null) {
			return;
		}
		if (data.length == 0) {
			mDecodeCallback.onDecodeComplete(0, 0, null, this);
		} else {
			int symbology = Integer.getInteger("barcode.symbology", 0);
			mDecodeCallback.onDecodeComplete(symbology, data.length, data, this);
		}
	}

	public void stopDecode() {
	}

	public void stopPreview() {
	}

	public void takePicture(Object callback) {
	}

	public void release() {
		mDecodeCallback = null;
	}

	public byte[] getLastDecImage() {
		return readFile("barcode.image");
	}

	/**
	 * Returns -1 for a parameter never set.
	 */
	public int getNumParameter(int num) {
		Integer value = mParameters.get(num);
		return value == null ? -1 : value;
	}

	public int setParameter(int num, int value) {
		mParameters.put(num, value);
		return 0;
	}

	private static byte[] readFile(String property) {
		String name = System.getProperty(property);
		try {
			return name == null ? new byte[0] : Files.readAllBytes(Paths.get(name));
		} catch (IOException e) {
			return new byte[0];
		}
	}
}
