/*
 * Writes the counts and seconds of each test class in a Maven log's Surefire lines as CSV.
 */
package de.oktoflow.platform.cmdTools.maven;

public class MavenTestTimeExtractor {
	public static void main(String[] args) throws Exception {
		CsvCommand.run(args, "MavenTestTimeExtractor <build.log>", "test,tests,failures,errors,skipped,seconds",
				CsvCommand.matching("Tests run: (\\d+), Failures: (\\d+), Errors: (\\d+), Skipped: (\\d+), "
						+ "Time elapsed: ([\\d.]+) s.* -+ in (\\S+)", match -> CsvCommand.quote(match.group(6)) + ","
								+ match.group(1) + "," + match.group(2) + "," + match.group(3) + ","
								+ match.group(4) + "," + match.group(5)));
	}
}
