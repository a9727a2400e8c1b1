/*
 * Lets the user browse folders, starting at the export directory, and pick a .txt or .xls file to
 * return to the caller. showDir fills fileList and the list adapter in step, so a tapped row's
 * position finds the matching File. Tapping a folder or ".." calls showDir again, and tapping a
 * file ends the activity with its path as the result. Each showDir call sets currentDir, and
 * onBackPressed compares currentDir with startDir to decide between going up and closing.
 */
package com.dalnovan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnovan.utils.FileUtil;
import com.example.jxc.R;
import com.example.jxc.constant.Constants;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件选择：从导出目录开始浏览，只列出文件夹和 .txt / .xls 文件。
 * 选中文件后以结果码 2 返回，extra "filepath" 为文件的绝对路径。
 */
public class Explorer_TestActivity extends Activity {
	private TextView tv_path;
	private ListView lv_file;
	private File startDir;
	private File currentDir;
	/** 与列表各行对应的文件，有上一级时第 0 行为 ".." */
	private List<File> fileList = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.explorer);
		tv_path = (TextView) findViewById(R.id.tv_path);
		lv_file = (ListView) findViewById(R.id.lv_file);
		lv_file.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes fileList directly. This works because showDir adds to
				// fileList and to the adapter's names in the same order.
				File file = fileList.get(position);
				if (file.isDirectory()) {
					showDir(file);
				} else {
					Intent intent = new Intent();
					intent.putExtra("filepath", file.getAbsolutePath());
					// ImportActivity、ImportKCActivity 只处理结果码 2
					setResult(2, intent);
					finish();
				}
			}
		});
		// 导入模板导出在这里，从这里开始
		startDir = new File(Constants.EXPORT_DIR);
		// The directory is not created here. If it is missing, listFiles returns null and the list
		// shows only "..".
		showDir(startDir);
	}

	/**
	 * 列出 dir，按 FileComparator 排序（先文件夹后文件）；文件夹名后加 "/"。
	 * 读不了的文件夹（listFiles 返回 null）显示为空。
	 */
	private void showDir(File dir) {
		currentDir = dir;
		tv_path.setText(dir.getAbsolutePath());
		File[] files = dir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				String name = file.getName();
				// The extension check is case-sensitive, so a file named "A.XLS" is not listed.
				return file.isDirectory() || name.endsWith(".txt") || name.endsWith(".xls");
			}
		});
		if (files == null) {
			files = new File[0];
		}
		// Sorting happens before the ".." row is added, so ".." always stays at position 0.
		files = FileUtil.sort(files);

		fileList.clear();
		List<String> names = new ArrayList<String>();
		// getParentFile() is null only at the filesystem root. There no ".." row is added, and
		// position 0 is the first entry.
		if (dir.getParentFile() != null) {
			fileList.add(dir.getParentFile());
			names.add("..");
		}
		// FileComparator 已把文件夹排在文件前面
		for (File f : files) {
			fileList.add(f);
			names.add(f.isDirectory() ? f.getName() + "/" : f.getName());
		}
		lv_file.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	/**
	 * 在起始目录的子文件夹里返回上一级；在起始目录（或用 ".." 到了它的上面）时关闭，不返回文件。
	 */
	@Override
	public void onBackPressed() {
		// The added separator keeps startDir itself from matching, and also keeps a sibling such
		// as ".../export2" from matching ".../export". For example, ".../export/a" goes up one
		// level, while ".../export" or anything above it closes the activity.
		if (currentDir.getAbsolutePath().startsWith(startDir.getAbsolutePath() + File.separator)) {
			showDir(currentDir.getParentFile());
		} else {
			super.onBackPressed();
		}
	}
}
