/*
 * Runs unZipApk as a child JVM on this test's class path and captures its combined output and exit
 * code. Before each test, two APKs are built under in, one at depth a/ and one at depth b/c/. The
 * tests check that each APK is repacked without its lib entries into a folder named after the file
 * (com.foo.bar.apk gives Bar, app.apk gives App). They also check that only the chosen
 * architecture's libraries are extracted beside it, and that bad arguments exit with 1 or 2 and a
 * message.
 */
package com.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class unZipApkTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private File in;
	private File out;
	private String output;

	/**
	 * Names ending in / become directory entries with no data. The manifest gets a minimal valid
	 * body, and every other entry holds its own name as bytes, so an extracted file shows which
	 * entry it came from.
	 */
	private static void apk(File file, String... names) throws Exception {
		file.getParentFile().mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			for (String name : names) {
				zip.putNextEntry(new ZipEntry(name));
				if (!name.endsWith("/"))
					zip.write((name.equals("META-INF/MANIFEST.MF") ? "Manifest-Version: 1.0\r\n\r\n" : name).getBytes());
			}
		}
	}

	@Before
	public void inputFolder() throws Exception {
		in = folder.newFolder("in");
		out = new File(folder.getRoot(), "out");
		// The x86 and arm64 copies are present so the test can prove that only the chosen
		// architecture is extracted.
		apk(new File(in, "a/com.foo.bar.apk"), "META-INF/MANIFEST.MF", "AndroidManifest.xml", "classes.dex",
				"lib/armeabi-v7a/libfoo.so", "lib/x86/libfoo.so", "lib/arm64-v8a/libfoo.so", "lib/x86/libbar.so");
		// The directory entries check that lib/ folders are dropped from the repacked APK while
		// res/ is kept.
		apk(new File(in, "b/c/app.apk"), "AndroidManifest.xml", "lib/", "lib/armeabi-v7a/", "lib/armeabi-v7a/libapp.so", "res/", "res/a.xml");
	}

	private int run(String... args) throws Exception {
		List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "com.android.unZipApk"));
		command.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// Output is read fully before waitFor, so a child that fills the pipe cannot block; stderr
		// is merged into it.
		output = new String(process.getInputStream().readAllBytes());
		return process.waitFor();
	}

	private static List<String> entries(File apk) throws Exception {
		List<String> names = new ArrayList<>();
		try (ZipFile zip = new ZipFile(apk)) {
			Collections.list(zip.entries()).forEach(entry -> names.add(entry.getName()));
		}
		return names;
	}

	private static List<String> files(File dir) {
		// The list is sorted because File.list gives no fixed order.
		List<String> names = Arrays.asList(dir.list());
		Collections.sort(names);
		return names;
	}

	@Test
	public void repacksEveryApkWithItsLibraries() throws Exception {
		assertEquals(output, 0, run(in.getPath(), out.getPath(), "-c"));
		// Only the lib entries are removed, and the remaining entries keep their order.
		assertEquals(Arrays.asList("META-INF/MANIFEST.MF", "AndroidManifest.xml", "classes.dex"), entries(new File(out, "Bar/Bar.apk")));
		assertEquals(Arrays.asList("libfoo.so"), files(new File(out, "Bar/lib/arm")));
		// The content equals the source entry name, so the default architecture armeabi-v7a lands
		// in lib/arm.
		assertArrayEquals("lib/armeabi-v7a/libfoo.so".getBytes(), Files.readAllBytes(new File(out, "Bar/lib/arm/libfoo.so").toPath()));
		assertEquals(Arrays.asList("AndroidManifest.xml", "res/", "res/a.xml"), entries(new File(out, "App/App.apk")));
		assertEquals(Arrays.asList("libapp.so"), files(new File(out, "App/lib/arm")));
	}

	@Test
	public void optionsChooseArchAndFolderLevel() throws Exception {
		// With -arm64, arm64-v8a goes to lib/arm64. With -s, each APK's output sits under its
		// immediate parent folder: a/Bar, and c/App for b/c/app.apk.
		assertEquals(output, 0, run(in.getPath(), out.getPath(), "-c", "-arm64", "-s"));
		assertArrayEquals("lib/arm64-v8a/libfoo.so".getBytes(), Files.readAllBytes(new File(out, "a/Bar/lib/arm64/libfoo.so").toPath()));
		assertEquals(Arrays.asList("libfoo.so"), files(new File(out, "a/Bar/lib/arm64")));
		assertTrue(new File(out, "c/App/App.apk").isFile());
	}

	@Test
	public void errors() throws Exception {
		// Without -c, a missing output directory is an error with exit code 2, and so is a missing
		// input directory.
		assertEquals(2, run(in.getPath(), out.getPath()));
		assertTrue(output, output.contains("output directory does not exist"));
		assertEquals(2, run(new File(folder.getRoot(), "none").getPath(), out.getPath(), "-c"));
		assertTrue(output, output.contains("input directory does not exist"));
		assertEquals(1, run(in.getPath(), out.getPath(), "-x"));
		assertTrue(output, output.contains("Invalid arguments"));
		// -v alone prints the version and exits with 1, the same code as invalid arguments.
		assertEquals(1, run("-v"));
		assertTrue(output, output.contains("unZipApk ver. 1.1.2"));
	}
}
