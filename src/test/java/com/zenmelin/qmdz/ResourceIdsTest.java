/*
 * Reads every line of the R.txt that aapt wrote and looks up the same field in the compiled R
 * class by reflection. It then asserts that the values are equal, for plain ids and styleable
 * arrays alike.
 */
package com.zenmelin.qmdz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;

/**
 * Every id that aapt gives the resources (target/aapt/R.txt) is the one the first commit's R.java
 * holds, so the compiled R matches the packed resources.
 */
public class ResourceIdsTest {

	@Test
	public void aaptIdsEqualRJava() throws Exception {
		// The path is relative to the working directory, so the test must run from the project
		// root after aapt has written the file.
		List<String> lines = Files.readAllLines(Paths.get("target/aapt/R.txt"));
		for (String line : lines) {
			// "int type name 0x7f..." or "int[] styleable name { 0x7f.., 0x7f.. }"
			String[] parts = line.split(" ", 4);
			// parts[1] is the resource type, which names R's nested class, such as R$drawable.
			Class<?> type = Class.forName("com.zenmelin.qmdz.R$" + parts[1]);
			Object actual = type.getField(parts[2]).get(null);
			// Only styleable arrays are int[]. The limit of 4 in split keeps the whole brace list
			// in parts[3]; e.g. "int[] styleable Foo { 0x1, 0x2 }" gives body "0x1,0x2" and
			// expected {1, 2}.
			if (parts[0].equals("int[]")) {
				String body = parts[3].replaceAll("[{}\\s]", "");
				// An empty array strips to an empty string, and split would then give one empty
				// element that decode rejects, so it is handled apart.
				String[] values = body.isEmpty() ? new String[0] : body.split(",");
				int[] expected = new int[values.length];
				for (int i = 0; i < values.length; i++)
					expected[i] = Integer.decode(values[i]);
				assertArrayEquals(line, expected, (int[]) actual);
			} else {
				// Integer.decode reads the 0x hex form; casting to int and boxing lets it compare
				// equal to the Integer the field returns.
				assertEquals(line, (int) Integer.decode(parts[3]), actual);
			}
		}
	}
}
