/*
 * Runs the Jenkins coverage collector against a temporary Jenkins home and a fake HTTP responder,
 * then checks its CSV, XML and merged exec output. Setup instruments a small sample class with
 * JaCoCo and records one execution file for each of two jobs, each covering a different branch of
 * the same conditional. The collect helper answers only the job-list and last-successful-build
 * queries and asserts the exact request sequence, so the tests can show which jobs a prefix and an
 * optional exclusion select.
 */
package test.de.oktoflow.platform.cmdTools.jenkins;

import de.oktoflow.platform.cmdTools.jenkins.JenkinsCoverageCollector;

import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.jacoco.core.data.SessionInfo;
import org.jacoco.core.instr.Instrumenter;
import org.jacoco.core.runtime.LoggerRuntime;
import org.jacoco.core.runtime.RuntimeData;
import org.jacoco.core.tools.ExecFileLoader;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JenkinsCoverageCollectorTest {
	private static final String JENKINS_URL = "http://jenkins.invalid";
	private static final String STABLE_JOB = "team-stable";
	private static final String EXPERIMENTAL_JOB = "team-experimental-ci";
	private static final String OTHER_JOB = "other-stable";
	/**
	 * This is the raw, percent-encoded path and query, the same form the responder builds from
	 * each request URI; it decodes to tree=jobs[name,url].
	 */
	private static final String JOB_LIST = "/api/xml?tree=jobs%5Bname%2Curl%5D";
	/**
	 * Build number 1 matches the builds/1 folders written in setUp.
	 */
	private static final String BUILD = "<build><number>1</number><timestamp>1</timestamp></build>";

	@Rule
	public final TemporaryFolder temp = new TemporaryFolder();

	private Path home;

	@Before
	public void setUp() throws IOException, ExecutionException {
		home = temp.newFolder("jenkins").toPath();
		var jacoco = home.resolve("jobs").resolve(STABLE_JOB).resolve("builds/1/jacoco");
		var archive = home.resolve("jobs").resolve(EXPERIMENTAL_JOB).resolve("builds/1/archive");
		byte[] original;
		// The compiled bytes of Sample are both stored as the job's class files and instrumented
		// to record coverage.
		try (var input = Sample.class.getResourceAsStream("JenkinsCoverageCollectorTest$Sample.class")) {
			original = input.readAllBytes();
		}
		var classes = Files.createDirectories(jacoco.resolve("classes"));
		Files.write(classes.resolve("JenkinsCoverageCollectorTest$Sample.class"), original);
		// The stable job takes the true branch and keeps its data under jacoco/execFiles. The
		// experimental job takes the false branch and keeps its data only as an archived artifact,
		// so together they cover both branches.
		writeExecutionData(original, STABLE_JOB, true, jacoco.resolve("execFiles/local.exec"));
		writeExecutionData(original, EXPERIMENTAL_JOB, false, archive.resolve("archived.exec"));
	}

	@Test
	public void excludesMatchingJobAndItsArchivedCoverage() throws IOException, ExecutionException {
		// The exclusion drops team-experimental-ci, so only the stable build is requested. The
		// other-stable job is never requested because it lacks the team- prefix.
		var output = collect(List.of(buildRequest(STABLE_JOB)), "experimental");

		var csv = Files.readString(output.resolve("coverage.csv"));
		Assert.assertFalse(csv.contains(EXPERIMENTAL_JOB));
		Assert.assertFalse(csv.contains(OTHER_JOB));
		Assert.assertTrue(Files.readString(output.resolve("jacoco-local.xml")).contains(STABLE_JOB));
		Assert.assertTrue(Files.readString(output.resolve("jacoco-global.xml")).contains(STABLE_JOB));
		assertCoverage(output, 1, List.of(STABLE_JOB));
	}

	@Test
	public void collectsByPrefixWithNoExclusion() throws IOException, ExecutionException {
		var builds = List.of(buildRequest(EXPERIMENTAL_JOB), buildRequest(STABLE_JOB));
		// Omitting the exclusion argument and passing an empty one must behave alike, collecting
		// both prefixed jobs.
		for (var output : List.of(collect(builds), collect(builds, ""))) {
			var csv = Files.readString(output.resolve("coverage.csv"));
			Assert.assertTrue(csv.contains(EXPERIMENTAL_JOB));
			assertCoverage(output, 2, List.of(STABLE_JOB, EXPERIMENTAL_JOB));
		}
	}

	private Path collect(List<String> builds, String... exclusion) throws IOException, ExecutionException {
		var output = temp.newFolder().toPath();
		// The argument order is Jenkins URL, Jenkins home, job-name prefix, output folder, then
		// the optional exclusion.
		var args = new ArrayList<>(List.of(JENKINS_URL, home.toString(), "team-", output.toString()));
		args.addAll(List.of(exclusion));
		var jobs = "<jenkins>" + jobXml(STABLE_JOB) + jobXml(EXPERIMENTAL_JOB) + jobXml(OTHER_JOB) + "</jenkins>";
		var responses = Map.of(
				JOB_LIST, jobs,
				buildRequest(STABLE_JOB), BUILD,
				buildRequest(EXPERIMENTAL_JOB), BUILD);
		var requests = new ArrayList<String>();
		try {
			// An unknown path fails inside the callback with an AssertionError, which is an Error
			// and so passes the catch clauses below unchanged.
			JenkinsCoverageCollector.collect(args.toArray(String[]::new), request -> {
				var path = request.uri().getRawPath() + "?" + request.uri().getRawQuery();
				requests.add(path);
				Assert.assertTrue("Unexpected Jenkins request: " + request.uri(), responses.containsKey(path));
				return responses.get(path).getBytes(StandardCharsets.UTF_8);
			});
		} catch (IOException | RuntimeException e) {
			throw e;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new ExecutionException("Jenkins coverage collection was interrupted", e);
		} catch (Exception e) {
			throw new ExecutionException("Jenkins coverage collection failed", e);
		}

		var expected = new ArrayList<>(List.of(JOB_LIST));
		expected.addAll(builds);
		// The job list must come first, followed by the build queries in exactly the order given
		// in builds, with no extra requests.
		Assert.assertEquals(expected, requests);
		return output;
	}

	private static void assertCoverage(Path output, int globalBranches, List<String> sessions) throws IOException {
		var csv = Files.readAllLines(output.resolve("coverage.csv"));
		var columns = Arrays.asList(csv.get(0).split(","));
		// The stable job's row is found by its quoted name. Its branchLocalCovered is 1 because
		// that job ran only the true branch. Its branchGlobalCovered is 1 when that job stands
		// alone and 2 when the experimental job's false branch is merged in.
		var row = csv.stream().filter(line -> line.contains("\"" + STABLE_JOB + "\"")).findFirst().orElseThrow()
				.split(",");
		Assert.assertEquals("1", row[columns.indexOf("branchLocalCovered")]);
		Assert.assertEquals(Integer.toString(globalBranches), row[columns.indexOf("branchGlobalCovered")]);
		// The session IDs come from setSessionId in writeExecutionData, so they show whose data
		// was merged.
		var merged = new ExecFileLoader();
		merged.load(output.resolve("jacoco-global.exec").toFile());
		Assert.assertEquals(sessions.stream().sorted().toList(), merged.getSessionInfoStore().getInfos().stream()
				.map(SessionInfo::getId).sorted().toList());
	}

	private static String jobXml(String job) {
		return "<job><name>" + job + "</name><url>" + JENKINS_URL + "/job/" + job + "</url></job>";
	}

	private static String buildRequest(String job) {
		return "/job/" + job + "/lastSuccessfulBuild/api/xml?tree=number%2Ctimestamp";
	}

	private static void writeExecutionData(byte[] original, String session, boolean branch, Path execFile)
			throws IOException, ExecutionException {
		var runtime = new LoggerRuntime();
		var data = new RuntimeData();
		data.setSessionId(session);
		try {
			runtime.startup(data);
		} catch (Exception e) {
			throw new ExecutionException("Cannot start the JaCoCo runtime for " + session, e);
		}
		try {
			// The runtime must be started before this step. Defining the instrumented bytes as a
			// hidden class makes its probes report to this runtime, not to the normally loaded
			// Sample.
			byte[] instrumented = new Instrumenter(runtime).instrument(original, Sample.class.getName());
			var fixture = MethodHandles.lookup().defineHiddenClass(instrumented, true).lookupClass();
			fixture.getMethod("choose", boolean.class).invoke(null, branch);
			var loader = new ExecFileLoader();
			// The probes and session info are copied without a reset, then the exec file is
			// overwritten.
			data.collect(loader.getExecutionDataStore(), loader.getSessionInfoStore(), false);
			loader.save(execFile.toFile(), false);
		} catch (ReflectiveOperationException e) {
			throw new ExecutionException("Cannot execute the instrumented fixture for " + session, e);
		} finally {
			runtime.shutdown();
		}
	}

	/**
	 * Its single conditional yields two branch outcomes, so each job's one call covers exactly one
	 * of them.
	 */
	public static class Sample {
		public static int choose(boolean branch) {
			return branch ? 1 : 2;
		}
	}
}
