/*
 * A stand-in for a Jenkins server, not Jenkins: on 127.0.0.1 it answers the job list and a job's last
 * successful build (its highest build folder) from a Jenkins home, 404 for a job without builds.
 * Start: java stubs/JenkinsStub.java <jenkinsHome> <port>
 */
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.Arrays;

public class JenkinsStub {
	public static void main(String[] args) throws Exception {
		var jobs = new File(args[0], "jobs");
		var server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);
		server.createContext("/", exchange -> {
			var path = exchange.getRequestURI().getPath().split("/");
			var body = "";
			var builds = path.length == 6 ? new File(jobs, path[2] + "/builds").list() : null;
			if (path.length == 3) {
				var names = jobs.list();
				Arrays.sort(names);
				for (var job : names) {
					body += "<job><name>" + job + "</name><url>http://127.0.0.1:" + args[1] + "/job/" + job + "/</url></job>";
				}
				body = "<hudson>" + body + "</hudson>";
			} else if (builds != null) {
				var last = Arrays.stream(builds).filter(n -> n.matches("\\d+")).mapToInt(Integer::parseInt).max();
				if (last.isPresent()) {
					body = "<build><number>" + last.getAsInt() + "</number><timestamp>"
							+ new File(jobs, path[2] + "/builds/" + last.getAsInt()).lastModified() + "</timestamp></build>";
				}
			}
			var bytes = body.getBytes();
			exchange.sendResponseHeaders(body.isEmpty() ? 404 : 200, body.isEmpty() ? -1 : bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
	}
}
