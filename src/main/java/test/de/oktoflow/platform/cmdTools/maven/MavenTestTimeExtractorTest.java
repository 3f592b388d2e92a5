/*
 * Runs MavenTestTimeExtractor on a passing and a failing class.
 */
package test.de.oktoflow.platform.cmdTools.maven;

import de.oktoflow.platform.cmdTools.maven.MavenTestTimeExtractor;

import java.util.List;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MavenTestTimeExtractorTest {
	/**
	 * A fresh temporary folder holds each test's input and output files.
	 */
	@Rule
	public final TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void writesOneRowPerTestClass() throws Exception {
		// The unanchored pattern skips the timestamp prefix and the <<< FAILURE! text, and both
		// one and two dashes before in match. The last line is a summary without elapsed time or
		// class and yields no row.
		Assert.assertEquals(List.of("test,tests,failures,errors,skipped,seconds", "\"a.ATest\",2,0,0,0,0.368",
				"\"b.BTest\",3,1,0,1,1.5"), CsvRun.run(temp, MavenTestTimeExtractor::main,
						"[INFO] Tests run: 2, Failures: 0, Errors: 0, Skipped: 0, Time elapsed: 0.368 s -- in a.ATest",
						"10:00:01 [ERROR] Tests run: 3, Failures: 1, Errors: 0, Skipped: 1, Time elapsed: 1.5 s <<< FAILURE! - in b.BTest",
						"[ERROR] Tests run: 5, Failures: 1, Errors: 0, Skipped: 1"));
	}
}
