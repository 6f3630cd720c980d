/*
 * Stand-in for the stock Browser's Browser.getAllBookmarks as older Android had it (SDK 35's
 * returns an empty cursor): the urls of the rows with bookmark = 1 in the "browser" provider.
 */
package phone;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.Browser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Browser.class)
public class ShadowBrowser {
	@Implementation
	protected static Cursor getAllBookmarks(ContentResolver resolver) {
		return resolver.query(Browser.BOOKMARKS_URI, new String[] { Browser.BookmarkColumns.URL },
				Browser.BookmarkColumns.BOOKMARK + " = 1", null, null);
	}
}
