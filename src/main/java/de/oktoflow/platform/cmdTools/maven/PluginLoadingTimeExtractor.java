/*
 * Writes the milliseconds from each plugin execution's header in a timestamped Maven log to the next
 * line, the time to load and start the plugin, as CSV.
 */
package de.oktoflow.platform.cmdTools.maven;

import java.time.Duration;
import java.time.LocalTime;
import java.util.regex.Pattern;

public class PluginLoadingTimeExtractor {
	public static void main(String[] args) throws Exception {
		var header = Pattern.compile("^(\\S+) \\[INFO\\] --- (.+) @ (\\S+) ---");
		CsvCommand.run(args, "PluginLoadingTimeExtractor <build.log>", "module,plugin,millis", (lines, rows) -> {
			for (var i = 0; i + 1 < lines.size(); i++) {
				var match = header.matcher(lines.get(i));
				if (match.find()) {
					var next = LocalTime.parse(lines.get(i + 1).split(" ")[0]);
					rows.add(CsvCommand.quote(match.group(3)) + "," + CsvCommand.quote(match.group(2)) + ","
							+ Duration.between(LocalTime.parse(match.group(1)), next).toMillis());
				}
			}
		});
	}
}
