/*
 * Shows the ranking lines from the upload server in a list and caches them in the static
 * topRankData, which every instance shares. onCreate fills the adapter from that cache. Only when
 * the cache is empty does it read the server's reply on a background thread and pass the lines
 * back to the UI thread, which stores them and adds them to the adapter.
 */
package net.meldevex.FunnyFaceFree;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the uploaded pictures, best first, as the upload server ranks them. The list is kept
 * until an upload clears it, and fetched again when empty.
 */
public class TopRankActivity extends ListActivity {

	public static List<String> topRankData = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter gets its own copy, so later changes to topRankData leave a list already
		// shown alone.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				new ArrayList<String>(topRankData));
		setListAdapter(adapter);
		if (topRankData.isEmpty()) {
			new Thread(new Runnable() {
				public void run() {
					fetch();
				}
			}).start();
		}
	}

	private void fetch() {
		try {
			URL url = new URL("http://upload.example/FunnyFace/toprank.php");
			BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
			final List<String> lines = new ArrayList<String>();
			String line;
			while ((line = in.readLine()) != null)
				lines.add(line);
			in.close();
			// The cache and the adapter are changed only on the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					topRankData.clear();
					topRankData.addAll(lines);
					adapter.addAll(lines);
				}
			});
		} catch (final Exception e) {
			runOnUiThread(new Runnable() {
				public void run() {
					MyUtil.showAlert(TopRankActivity.this, "Rank Failure:", 0, e.toString(), "OK", false);
				}
			});
		}
	}
}
