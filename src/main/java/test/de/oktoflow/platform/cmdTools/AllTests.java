/*
 * Groups six test classes from the maven and jenkins test packages into one JUnit 4 suite, so that
 * a single run executes all of them.
 */
package test.de.oktoflow.platform.cmdTools;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

import test.de.oktoflow.platform.cmdTools.jenkins.JenkinsCoverageCollectorTest;
import test.de.oktoflow.platform.cmdTools.maven.MavenBuildExtractorTest;
import test.de.oktoflow.platform.cmdTools.maven.MavenProfilerToCsvTest;
import test.de.oktoflow.platform.cmdTools.maven.MavenTestTimeExtractorTest;
import test.de.oktoflow.platform.cmdTools.maven.PluginLoadingTimeExtractorTest;
import test.de.oktoflow.platform.cmdTools.maven.PomReaderTest;

@RunWith(Suite.class)
@Suite.SuiteClasses({
	// The listed classes run in this order, and a new test class in these packages is only run by
	// the suite once it is added here.
	PomReaderTest.class,
	MavenProfilerToCsvTest.class,
	MavenTestTimeExtractorTest.class,
	PluginLoadingTimeExtractorTest.class,
	MavenBuildExtractorTest.class,
	JenkinsCoverageCollectorTest.class
})
public class AllTests {
    // This class does nothing, it just serves as a holder for the above annotations.
}
