/*
 * Runs MavenProfilerToCsv on a profiler report with two projects.
 */
package test.de.oktoflow.platform.cmdTools.maven;

import de.oktoflow.platform.cmdTools.maven.MavenProfilerToCsv;

import java.util.List;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MavenProfilerToCsvTest {
	@Rule
	public final TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void writesOneRowPerMojo() throws Exception {
		// Two projects with three mojos in all; each mojo becomes one row, in JSON order.
		var report = "{\"projects\":[{\"project\":\"a\",\"mojos\":[{\"mojo\":\"m:1:compile\",\"time\":\"639 ms\"},"
				+ "{\"mojo\":\"m:1:jar\",\"time\":\"5 ms\"}]},{\"project\":\"b\",\"mojos\":[{\"mojo\":\"m:1:test\",\"time\":\"70 ms\"}]}]}";
		// The time text loses its trailing space and ms, so 639 ms is written as 639, and each row
		// repeats its project's name.
		Assert.assertEquals(List.of("project,mojo,millis", "\"a\",\"m:1:compile\",639", "\"a\",\"m:1:jar\",5",
				"\"b\",\"m:1:test\",70"), CsvRun.run(temp, MavenProfilerToCsv::main, report));
	}
}
