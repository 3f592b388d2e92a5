/*
 * Shared by the CSV tools: reads the input's lines and writes the rows made of them under a header.
 */
package de.oktoflow.platform.cmdTools.maven;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class CsvCommand {
	interface Rows {
		void add(List<String> lines, List<String> rows) throws IOException;
	}

	static void run(String[] args, String tool, String header, Rows rows) throws IOException {
		if (args.length < 2) {
			System.out.println("Usage: " + tool + " <output.csv>");
			return;
		}
		var csv = new ArrayList<>(List.of(header));
		rows.add(Files.readAllLines(Path.of(args[0])), csv);
		Files.write(Path.of(args[1]), csv);
	}

	// One row for each line that the pattern finds.
	static Rows matching(String pattern, Function<Matcher, String> row) {
		var compiled = Pattern.compile(pattern);
		return (lines, rows) -> lines.stream().map(compiled::matcher).filter(Matcher::find).map(row)
				.forEach(rows::add);
	}

	static String quote(String text) {
		return "\"" + text + "\"";
	}
}
