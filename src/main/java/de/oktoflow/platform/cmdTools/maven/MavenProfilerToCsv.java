/*
 * Writes the milliseconds of each mojo of each project in a maven-profiler JSON report as CSV.
 */
package de.oktoflow.platform.cmdTools.maven;

import com.fasterxml.jackson.databind.ObjectMapper;

public class MavenProfilerToCsv {
	public static void main(String[] args) throws Exception {
		CsvCommand.run(args, "MavenProfilerToCsv <profiler-report.json>", "project,mojo,millis", (lines, rows) -> {
			for (var project : new ObjectMapper().readTree(String.join("\n", lines)).path("projects")) {
				for (var mojo : project.path("mojos")) {
					rows.add(CsvCommand.quote(project.path("project").asText()) + ","
							+ CsvCommand.quote(mojo.path("mojo").asText()) + ","
							+ mojo.path("time").asText().replace(" ms", ""));
				}
			}
		});
	}
}
