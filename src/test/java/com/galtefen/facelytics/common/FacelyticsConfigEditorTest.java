/*
 * Exercises FacelyticsConfigEditor directly on a JUnit temporary folder, with no Android runtime.
 * load must map each JSON value to a typed property class. modify must mark a property, and write
 * must persist it so that a fresh editor reads it back. An empty file loads nothing while a
 * missing file throws. getAllFiles applies a name filter and returns an empty array for a
 * directory that does not exist.
 */
package com.galtefen.facelytics.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.galtefen.facelytics.common.FacelyticsConfigEditor.CfgInteger;
import com.galtefen.facelytics.common.FacelyticsConfigEditor.CfgValue;

public class FacelyticsConfigEditorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void loadsTypedPropertiesModifiesAndWrites() throws Exception {
		String dir = folder.getRoot().getPath();
		// "since" is larger than the int maximum of 2147483647, so it must load as CfgLong and not
		// CfgInteger.
		write("face.json", "{\"name\":\"front\",\"render\":true,\"threads\":2,\"scale\":1.5,\"since\":12345678901}");

		FacelyticsConfigEditor editor = new FacelyticsConfigEditor();
		assertTrue(editor.load(dir, "face.json"));
		// The properties are keyed by name so the checks do not depend on the order getProperties
		// returns.
		Map<String, CfgValue<?>> props = new HashMap<>();
		for (CfgValue<?> p : editor.getProperties()) {
			props.put(p.getPropName(), p);
		}
		assertEquals(5, props.size());
		assertEquals("CfgString", props.get("name").getClass().getSimpleName());
		assertEquals("CfgBoolean", props.get("render").getClass().getSimpleName());
		assertEquals("CfgInteger", props.get("threads").getClass().getSimpleName());
		assertEquals("CfgDouble", props.get("scale").getClass().getSimpleName());
		assertEquals("CfgLong", props.get("since").getClass().getSimpleName());
		assertEquals(12345678901L, props.get("since").getValue());

		CfgInteger threads = (CfgInteger) props.get("threads");
		assertFalse(threads.isModified());
		threads.modify(4);
		assertTrue(threads.isModified());
		// write is given the path and file name of the last load, so it overwrites face.json in
		// place.
		assertTrue(editor.write(editor.getLastConfigPath(), editor.getLastFilename()));

		FacelyticsConfigEditor reread = new FacelyticsConfigEditor();
		assertTrue(reread.load(dir, "face.json"));
		for (CfgValue<?> p : reread.getProperties()) {
			if (p.getPropName().equals("threads")) {
				assertEquals(4, p.getValue());
			}
		}
	}

	@Test
	public void emptyFileLoadsNothingAndMissingFileThrows() throws Exception {
		String dir = folder.getRoot().getPath();
		write("empty.json", "");
		FacelyticsConfigEditor editor = new FacelyticsConfigEditor();
		// An empty file makes load return false and leaves the property list empty, without
		// throwing.
		assertFalse(editor.load(dir, "empty.json"));
		assertTrue(editor.getProperties().isEmpty());
		try {
			// A missing file throws FileNotFoundException rather than returning false as the empty
			// file did.
			editor.load(dir, "missing.json");
			fail("a missing file must raise its IOException");
		} catch (FileNotFoundException expected) {
			assertTrue(expected instanceof IOException);
		}
	}

	@Test
	public void listsOnlyFilesPassingTheFilter() throws Exception {
		write("a_face.json", "{}");
		write("b_face.txt", "{}");
		write("c_other.json", "{}");
		// The filter looks only at the name, so b_face.txt passes even though it is not JSON.
		String[] files = FacelyticsConfigEditor.getAllFiles(folder.getRoot().getPath(), (d, name) -> name.contains("face"));
		Arrays.sort(files);
		assertArrayEquals(new String[] { "a_face.json", "b_face.txt" }, files);
		// A directory that does not exist, with a null filter, gives an empty array, not null.
		assertEquals(0, FacelyticsConfigEditor.getAllFiles(new File(folder.getRoot(), "none").getPath(), null).length);
	}

	private void write(String name, String content) throws IOException {
		Files.write(new File(folder.getRoot(), name).toPath(), content.getBytes(StandardCharsets.UTF_8));
	}
}
