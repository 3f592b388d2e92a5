/*
 * Runs PluginLoadingTimeExtractor on a timestamped log of two modules.
 */
package test.de.oktoflow.platform.cmdTools.maven;

import de.oktoflow.platform.cmdTools.maven.PluginLoadingTimeExtractor;

import java.util.List;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PluginLoadingTimeExtractorTest {
	@Rule
	public final TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void writesOneRowPerPluginExecution() throws Exception {
		// Millis come from the next line's time: 15:29:07.966 minus 15:29:07.687 is 279, and
		// 15:29:09.000 minus 15:29:08.100 is 900. Module is the text after @, plugin is the text
		// between --- and @, and other lines give no row.
		Assert.assertEquals(List.of("module,plugin,millis", "\"a\",\"maven-compiler-plugin:3.1:compile (default-compile)\",279",
				"\"b\",\"jar:3.4.1:jar (j)\",900"), CsvRun.run(temp, PluginLoadingTimeExtractor::main,
						"15:29:07.687 [INFO] --- maven-compiler-plugin:3.1:compile (default-compile) @ a ---",
						"15:29:07.966 [INFO] Changes detected - recompiling the module!",
						"15:29:08.100 [INFO] --- jar:3.4.1:jar (j) @ b ---", "15:29:09.000 [INFO] Building jar"));
	}
}
