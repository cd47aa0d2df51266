/*
 * Runs the main methods of two release-info classes with the same simple name, one in this package
 * and one in another, with the text option. It captures what each prints and checks the project
 * and version lines.
 */
package solvovik;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/** SolvoVik's two release infos, printed as text ("-t"). */
class AppReleaseInfoTest {

	@Test
	void bothReleaseInfosPrintAsText() throws Exception {
		String snapshot = text(() -> AppReleaseInfo.main(new String[] { "-t" }));
		assertTrue(snapshot.matches("(?s).*Project\\s*: SolvoVik.*Version\\s*: TS-3\\.3\\.0-SNAPSHOT.*"), snapshot);
		// Fully qualified, because the unqualified name resolves to this package's class.
		String release = text(() -> com.lanbelor.releaseinfo.solvovik.AppReleaseInfo.main(new String[] { "-t" }));
		assertTrue(release.matches("(?s).*Project\\s*: SolvoVik.*Version\\s*: 5\\.1\\.0.*"), release);
	}

	private interface Main {
		void run() throws Exception;
	}

	/**
	 * Swaps System.out for a buffer only while main runs, then returns what was printed.
	 */
	private static String text(Main main) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Autoflush, so nothing printed stays stuck in the stream's buffer.
		System.setOut(new PrintStream(out, true));
		try {
			main.run();
		} finally {
			// Restored in finally, so a throwing main does not leave standard output redirected
			// for later tests.
			System.setOut(old);
		}
		return out.toString();
	}
}
