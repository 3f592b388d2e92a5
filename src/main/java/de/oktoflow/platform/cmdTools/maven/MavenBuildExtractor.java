/*
 * Writes the result and seconds of each module in the reactor summary of a Maven log as CSV.
 */
package de.oktoflow.platform.cmdTools.maven;

public class MavenBuildExtractor {
	public static void main(String[] args) throws Exception {
		CsvCommand.run(args, "MavenBuildExtractor <build.log>", "module,result,seconds",
				CsvCommand.matching("\\[INFO\\] (.+?) \\.+ (SUCCESS|FAILURE|SKIPPED)(?: \\[ *([\\d.:]+) (s|min|h)\\])?",
						match -> CsvCommand.quote(match.group(1)) + "," + CsvCommand.quote(match.group(2)) + ","
								+ seconds(match.group(3), match.group(4))));
	}

	// Maven writes seconds, minutes and seconds, or hours and minutes.
	private static String seconds(String time, String unit) {
		if (time == null || unit.equals("s")) {
			return time == null ? "" : time;
		}
		var parts = time.split(":");
		return Integer.toString((Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1])) * (unit.equals("h") ? 60 : 1));
	}
}
