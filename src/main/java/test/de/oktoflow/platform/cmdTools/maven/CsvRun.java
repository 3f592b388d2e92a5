/*
 * Runs a CSV tool on the given input lines and returns the lines it writes.
 */
package test.de.oktoflow.platform.cmdTools.maven;

import java.nio.file.Files;
import java.util.List;

import org.junit.rules.TemporaryFolder;

class CsvRun {
	interface Tool {
		void main(String[] args) throws Exception;
	}

	static List<String> run(TemporaryFolder temp, Tool tool, String... lines) throws Exception {
		var input = Files.write(temp.newFile().toPath(), List.of(lines));
		var csv = temp.newFile().toPath();
		tool.main(new String[] {input.toString(), csv.toString()});
		return Files.readAllLines(csv);
	}
}
