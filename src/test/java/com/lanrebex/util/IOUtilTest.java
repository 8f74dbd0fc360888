package com.lanrebex.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IOUtilTest {

	@TempDir
	Path dir;

	@Test
	void writesAppendsAndReadsFilesAndObjects() throws Exception {
		File file = new File(dir.toFile(), "out.txt");
		IOUtil.write(file, "ünïcode");
		IOUtil.append(file, "more");
		String nl = System.lineSeparator();
		assertEquals("ünïcode" + nl + "more", IOUtil.read(file));

		File obj = new File(dir.toFile(), "list.obj");
		ArrayList<String> list = new ArrayList<String>(List.of("a", "b"));
		IOUtil.writeObj(obj, list);
		assertEquals(list, IOUtil.readObj(obj));
	}
}
