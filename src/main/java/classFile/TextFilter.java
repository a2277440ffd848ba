/*
 * Lets a Swing file chooser list directories, so the user can browse, and files ending in .chr in
 * any letter case.
 */
package classFile;

import java.io.File;
import javax.swing.filechooser.FileFilter;

// 転生キャラクターファイル（*.chr）用のファイルフィルタ
class TextFilter extends FileFilter {
	public boolean accept(File f) {
		return f.isDirectory() || f.getName().toLowerCase().endsWith(".chr");
	}

	public String getDescription() {
		return "Character file (*.chr)";
	}
}
