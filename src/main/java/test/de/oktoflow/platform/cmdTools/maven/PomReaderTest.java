/*
 * Runs PomReader on a parent POM and a module POM.
 */
package test.de.oktoflow.platform.cmdTools.maven;

import de.oktoflow.platform.cmdTools.maven.PomReader;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PomReaderTest {
	@Rule
	public final TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void printsCoordinatesTakingParentValues() throws Exception {
		// The parent POM has these coordinates itself, while the module repeats them only inside
		// parent and sets its own artifactId.
		var coordinates = "<groupId>g</groupId><artifactId>p</artifactId><version>1</version>";
		var parent = Files.writeString(temp.newFile().toPath(), "<project>" + coordinates + "</project>");
		var module = Files.writeString(temp.newFile().toPath(),
				"<project><parent>" + coordinates + "</parent><artifactId>m</artifactId></project>");
		var out = new ByteArrayOutputStream();
		var console = System.out;
		// Output is captured by swapping System.out, and the finally block restores the console
		// even when main throws.
		System.setOut(new PrintStream(out, true));
		try {
			PomReader.main(new String[] {parent.toString(), module.toString()});
		} finally {
			System.setOut(console);
		}
		// %n matches the line separator that println writes, so the module line g:m:1 shows group
		// and version taken from the parent.
		Assert.assertEquals(String.format("g:p:1%ng:m:1%n"), out.toString());
	}
}
