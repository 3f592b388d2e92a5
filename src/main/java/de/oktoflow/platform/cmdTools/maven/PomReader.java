/*
 * Prints groupId:artifactId:version of each POM, taking what a module leaves out from its parent.
 */
package de.oktoflow.platform.cmdTools.maven;

import java.io.FileReader;

import org.apache.maven.model.io.xpp3.MavenXpp3Reader;

public class PomReader {
	public static void main(String[] args) throws Exception {
		// Without arguments only the usage is printed, because the loop below then has nothing to
		// read.
		if (args.length == 0) {
			System.out.println("Usage: PomReader <pom.xml>...");
		}
		for (var file : args) {
			try (var reader = new FileReader(file)) {
				var model = new MavenXpp3Reader().read(reader);
				var parent = model.getParent();
				// Group and version fall back to the parent's; a POM lacking a value and also
				// lacking a parent fails with a NullPointerException.
				var group = model.getGroupId() != null ? model.getGroupId() : parent.getGroupId();
				var version = model.getVersion() != null ? model.getVersion() : parent.getVersion();
				System.out.println(group + ":" + model.getArtifactId() + ":" + version);
			}
		}
	}
}
