/*
 * Runs MavenBuildExtractor on a success, a failure and a skipped module.
 */
package test.de.oktoflow.platform.cmdTools.maven;

import de.oktoflow.platform.cmdTools.maven.MavenBuildExtractor;

import java.util.List;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MavenBuildExtractorTest {
	@Rule
	public final TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void writesOneRowPerModule() throws Exception {
		// 01:02 min becomes (1*60+2)*1 = 62 seconds, while 1.993 s is kept as written. SKIPPED
		// without a time leaves seconds empty, the timestamped line still matches, and BUILD
		// FAILURE has no dots, so it gives no row.
		Assert.assertEquals(List.of("module,result,seconds", "\"a\",\"SUCCESS\",1.993", "\"My Module\",\"FAILURE\",62",
				"\"c\",\"SKIPPED\","), CsvRun.run(temp, MavenBuildExtractor::main, "[INFO] a ........ SUCCESS [  1.993 s]",
						"10:00:01 [INFO] My Module ..... FAILURE [01:02 min]", "[INFO] c ..... SKIPPED", "[INFO] BUILD FAILURE"));
	}
}
