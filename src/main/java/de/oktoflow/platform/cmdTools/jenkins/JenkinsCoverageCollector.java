/*
 * Collects the JaCoCo coverage of the Jenkins jobs whose names have a prefix: for each job's last
 * successful build, its own (local) and all jobs' merged (global) coverage, as CSV, XML and exec files.
 */
package de.oktoflow.platform.cmdTools.jenkins;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.jacoco.core.analysis.Analyzer;
import org.jacoco.core.analysis.CoverageBuilder;
import org.jacoco.core.analysis.IBundleCoverage;
import org.jacoco.core.analysis.ICoverageNode.CounterEntity;
import org.jacoco.core.tools.ExecFileLoader;
import org.jacoco.report.MultiSourceFileLocator;
import org.jacoco.report.xml.XMLFormatter;
import org.w3c.dom.Element;

/**
 * collect works in two passes. The first loads each job's exec files into that job's own loader
 * and into one shared loader, then analyzes local coverage at once. The second runs after the
 * shared loader holds every job's data and analyzes each job's classes again against it. Results
 * go to coverage.csv, jacoco-local.xml, jacoco-global.xml and jacoco-global.exec.
 */
public class JenkinsCoverageCollector {
	// Sends a request to Jenkins and returns the response body.
	public interface Fetcher {
		byte[] fetch(HttpRequest request) throws IOException, InterruptedException;
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 4) {
			System.out.println("Usage: <jenkinsUrl> <jenkinsHome> <jobPrefix> <outputFolder> [exclusion]");
			return;
		}
		var client = HttpClient.newHttpClient();
		collect(args, request -> client.send(request, BodyHandlers.ofByteArray()).body());
	}

	/**
	 * Arguments by position: Jenkins URL, Jenkins home folder read from local disk, job name
	 * prefix, output folder, and an optional name part to exclude.
	 */
	public static void collect(String[] args, Fetcher fetcher) throws Exception {
		var output = Files.createDirectories(Path.of(args[3]));
		// Keyed and sorted by job name, so CSV rows and XML bundles come out in name order.
		var urls = new TreeMap<String, String>();
		var jobs = fetch(fetcher, args[0].replaceAll("/?$", "/api/xml?tree=jobs%5Bname%2Curl%5D")).getElementsByTagName("job");
		for (var i = 0; i < jobs.getLength(); i++) {
			var job = (Element) jobs.item(i);
			var name = text(job, "name");
			// An empty prefix keeps every job. With prefix ok- and exclusion docs, ok-core is kept
			// and ok-docs is dropped.
			if (name.startsWith(args[2]) && (args.length < 5 || args[4].isEmpty() || !name.contains(args[4]))) {
				urls.put(name, text(job, "url"));
			}
		}
		var classes = new ArrayList<Path>();
		var localBundles = new ArrayList<IBundleCoverage>();
		var global = new ExecFileLoader();
		for (var job : urls.entrySet()) {
			var build = fetch(fetcher, job.getValue().replaceAll("/?$", "/lastSuccessfulBuild/api/xml?tree=number%2Ctimestamp"));
			// The build is read from disk, e.g. home /jh, job core and build 17 give
			// /jh/jobs/core/builds/17.
			var folder = Path.of(args[1], "jobs", job.getKey(), "builds", text(build, "number"));
			var local = new ExecFileLoader();
			// Every .exec file at any depth under the build folder goes into both loaders, and
			// loading several files into one loader merges their data.
			try (var files = Files.walk(folder)) {
				for (var exec : files.filter(p -> p.toString().endsWith(".exec")).toList()) {
					local.load(exec.toFile());
					global.load(exec.toFile());
				}
			}
			// classes and localBundles stay index-aligned, which the second loop relies on.
			classes.add(folder.resolve("jacoco/classes"));
			localBundles.add(bundle(job.getKey(), classes.get(classes.size() - 1), local));
		}
		// Global coverage needs the data of all jobs, so it follows once all is loaded.
		var header = "job";
		for (var counter : CounterEntity.values()) {
			// E.g. LINE adds lineLocalCovered, lineLocalMissed, lineGlobalCovered and
			// lineGlobalMissed, and each row below follows the same order.
			header += ",xLocalCovered,xLocalMissed,xGlobalCovered,xGlobalMissed".replace("x", counter.name().toLowerCase());
		}
		var csv = new ArrayList<>(List.of(header));
		var globalBundles = new ArrayList<IBundleCoverage>();
		for (var i = 0; i < classes.size(); i++) {
			var localBundle = localBundles.get(i);
			// Same classes but merged data, so a class counts as covered here if any selected job
			// ran it.
			var globalBundle = bundle(localBundle.getName(), classes.get(i), global);
			var row = "\"" + localBundle.getName() + "\"";
			for (var counter : CounterEntity.values()) {
				for (var bundle : List.of(localBundle, globalBundle)) {
					row += "," + bundle.getCounter(counter).getCoveredCount() + "," + bundle.getCounter(counter).getMissedCount();
				}
			}
			csv.add(row);
			globalBundles.add(globalBundle);
		}
		Files.write(output.resolve("coverage.csv"), csv);
		writeXml(output, "local", global, localBundles);
		writeXml(output, "global", global, globalBundles);
		// false overwrites any existing file rather than appending to it.
		global.save(output.resolve("jacoco-global.exec").toFile(), false);
	}

	private static Element fetch(Fetcher fetcher, String url) throws Exception {
		var body = fetcher.fetch(HttpRequest.newBuilder(URI.create(url)).build());
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body))
				.getDocumentElement();
	}

	/**
	 * Takes the first descendant with that tag; without one, item(0) is null and the call throws a
	 * NullPointerException.
	 */
	private static String text(Element element, String tag) {
		return element.getElementsByTagName(tag).item(0).getTextContent();
	}

	private static IBundleCoverage bundle(String job, Path classes, ExecFileLoader data) throws IOException {
		var builder = new CoverageBuilder();
		// Without classes a job gets zero counts.
		if (Files.isDirectory(classes)) {
			new Analyzer(data.getExecutionDataStore(), builder).analyzeAll(classes.toFile());
		}
		return builder.getBundle(job);
	}

	private static void writeXml(Path output, String name, ExecFileLoader data, List<IBundleCoverage> bundles)
			throws IOException {
		try (var out = Files.newOutputStream(output.resolve("jacoco-" + name + ".xml"))) {
			var visitor = new XMLFormatter().createVisitor(out);
			// Both reports take session and execution data from the shared loader; this info is
			// written before the group, and visitEnd closes the report.
			visitor.visitInfo(data.getSessionInfoStore().getInfos(), data.getExecutionDataStore().getContents());
			var group = visitor.visitGroup(name);
			for (var bundle : bundles) {
				group.visitBundle(bundle, new MultiSourceFileLocator(4));
			}
			visitor.visitEnd();
		}
	}
}
