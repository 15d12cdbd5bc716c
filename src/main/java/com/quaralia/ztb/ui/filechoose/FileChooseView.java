/*
 * Lets the user browse external storage and pick a file. showFolder refills the parallel files and
 * names lists and notifies the adapter, so one row position indexes both. A tap opens a folder, or
 * hands the file's absolute path to choose. choose either returns the path as the result or
 * forwards it to ChangeHeadIconView, then finishes.
 */
package com.quaralia.ztb.ui.filechoose;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.ztb.ui.superview.SuperPhonePage;
import com.quaralia.ztb.ui.xxxg.ChangeHeadIconView;
import com.quaralia.ztbhb.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * File chooser starting at external storage: a tap on a folder opens it, ".." goes up, a tap on a
 * file returns its path in the "path" extra (RESULT_OK). With an "EnterClassName" extra the file
 * goes to ChangeHeadIconView instead, as the camera route does.
 */
public class FileChooseView extends SuperPhonePage {
	private File root;
	/**
	 * Same length and order as names; the item listener looks a tapped row up here by its
	 * position.
	 */
	private List<File> files = new ArrayList<File>();
	private List<String> names = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private TextView tvPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.tvTitle)).setText("选择文件");
		LinearLayout box = new LinearLayout(this);
		box.setOrientation(LinearLayout.VERTICAL);
		tvPath = new TextView(this);
		box.addView(tvPath);
		ListView lv = new ListView(this);
		box.addView(lv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		getLlContent().addView(box, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File f = files.get(position);
				if (f.isDirectory()) {
					showFolder(f);
				} else {
					choose(f.getAbsolutePath());
				}
			}
		});
		// root is where browsing starts and is the only readable folder shown without a .. row.
		root = Environment.getExternalStorageDirectory();
		showFolder(root);
	}

	private void showFolder(File folder) {
		tvPath.setText(folder.getAbsolutePath());
		files.clear();
		names.clear();
		// There is no .. row at root or at the file-system top, so this list never leads above the
		// starting folder.
		if (!folder.equals(root) && folder.getParentFile() != null) {
			files.add(folder.getParentFile());
			names.add("..");
		}
		// listFiles gives null for an unreadable folder; then only the .. row shows.
		File[] list = folder.listFiles();
		if (list != null) {
			Arrays.sort(list, new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					// Folders sort before files, then names compare ignoring case, giving for
					// example Docs/, music/, a.txt, B.txt.
					if (a.isDirectory() != b.isDirectory()) {
						return a.isDirectory() ? -1 : 1;
					}
					return a.getName().compareToIgnoreCase(b.getName());
				}
			});
			for (File f : list) {
				files.add(f);
				names.add(f.isDirectory() ? f.getName() + "/" : f.getName());
			}
		}
		adapter.notifyDataSetChanged();
	}

	private void choose(String path) {
		String enterClassName = getIntent().getStringExtra("EnterClassName");
		// With EnterClassName set, the path goes to ChangeHeadIconView along with that extra, and
		// setResult is never called, so the caller sees RESULT_CANCELED; either way this screen
		// closes.
		if (enterClassName != null) {
			Intent mintent = new Intent(this, ChangeHeadIconView.class);
			mintent.putExtra("path", path);
			mintent.putExtra("EnterClassName", enterClassName);
			startActivity(mintent);
		} else {
			Intent data = new Intent();
			data.putExtra("path", path);
			setResult(RESULT_OK, data);
		}
		finish();
	}
}
