/*
 * Runs UploadServer on a free local port, storing into a temporary folder. The app's HTTP goes
 * through it because http.proxyHost and http.proxyPort are set, so its requests reach that server
 * whatever host they name. The tests upload the shown picture and then read the ranking, refuse
 * the demo picture, and fail both when nothing listens.
 */
package net.meldevex.FunnyFaceFree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ListAdapter;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.UploadServer;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

	@Rule
	public TemporaryFolder uploads = new TemporaryFolder();
	private HttpServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port.
		server = UploadServer.start(0, uploads.getRoot());
		proxy(server.getAddress().getPort());
	}

	@After
	public void stopServer() {
		server.stop(0);
		// Clearing the proxy keeps later tests' connections off the stopped server.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	static void proxy(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/**
	 * Waits for an alert with this title, shown from another thread, and returns its message.
	 */
	static String alert(String title) throws Exception {
		// An alert raised from another thread shows only once the main looper runs. Each round
		// idles the looper and then waits 20 ms, giving up after 500 rounds, about 10 seconds.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			ShadowAlertDialog alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
			if (title.equals(alert.getTitle()))
				return alert.getMessage().toString();
			Thread.sleep(20);
		}
		throw new AssertionError("no alert " + title);
	}

	@Test
	public void uploadThenRank() throws Exception {
		// Seeded so that the check below shows a successful upload empties the cache.
		TopRankActivity.topRankData.add("before the upload");
		WarpFaceImageView editor = Editor.start(Editor.picture());
		Editor.click(editor, R.id.cmd_upload);
		Editor.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		String reply = alert("Upload OK:");
		File stored = new File(uploads.getRoot(), "1.png");
		// The expected text is built from the stored file, so the alert carries the server's own
		// answer.
		assertEquals("Stored 1.png, " + stored.length() + " bytes", reply);
		Bitmap shown = ReflectionHelpers.getField(editor, "mImage");
		// The bytes sent are the encoded form of the picture the editor holds.
		assertArrayEquals(editor.bitMapToByte(shown), Files.readAllBytes(stored.toPath()));
		assertEquals(0, TopRankActivity.topRankData.size());

		Editor.click(editor, R.id.cmd_rank);
		TopRankActivity rank = Robolectric.buildActivity(TopRankActivity.class,
				shadowOf(editor).getNextStartedActivity()).setup().get();
		ListAdapter list = rank.getListAdapter();
		// TopRankActivity fetches on its own thread, so the loop idles the looper until the posted
		// lines reach the adapter.
		for (int i = 0; i < 500 && list.getCount() == 0; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, list.getCount());
		// The one stored file is the only ranking line.
		assertEquals("1.png", list.getItem(0));
	}

	@Test
	public void demoPictureIsNotUploaded() throws Exception {
		Editor.click(Editor.start(null), R.id.cmd_upload);
		assertEquals("You can only upload your own funny image, not the demo image!", alert("Warning:"));
		assertEquals(0, uploads.getRoot().list().length);
	}

	@Test
	public void noServerFailsUploadAndRank() throws Exception {
		// Binding and then closing a socket leaves a port nothing listens on, so every proxied
		// connection is refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		proxy(closed.getLocalPort());
		WarpFaceImageView editor = Editor.start(Editor.picture());
		Editor.click(editor, R.id.cmd_upload);
		Editor.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		alert("Upload KO:");

		// An empty cache makes TopRankActivity fetch, which fails through the same dead proxy.
		TopRankActivity.topRankData.clear();
		Robolectric.buildActivity(TopRankActivity.class).setup();
		alert("Rank Failure:");
	}
}
