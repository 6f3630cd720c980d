/*
 * Holds one exported bookmark as five strings and joins them, comma-separated and newline-ended,
 * into one line of the export file.
 */
package cn.quavilix.bookmark.model;

/**
 * One line of the bookmark export: index,title,url,visits,created and a line break.
 */
public final class BookMarkCsvRow {
	public String index = "";
	public String title = "";
	public String url = "";
	public String visits = "";
	public String created = "";

	@Override
	public final String toString() {
		// Fields are written without quoting or escaping; with every field left at its default the
		// line is four commas and a newline.
		return index + "," + title + "," + url + "," + visits + "," + created + "\n";
	}
}
