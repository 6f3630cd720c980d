/*
 * Stand-in for the phone's SQLite content providers that the web app reads and writes: the stock
 * Browser's bookmarks (authority "browser") and the call log (authority "call_log"). Each is one
 * table with an _id, in a database file named after its authority, made when the provider is
 * registered, as a phone's are there before anything asks for them.
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import org.robolectric.shadows.ShadowContentResolver;

final class TableProvider extends ContentProvider {
	private final String authority;
	private final String table;
	private final String columns;
	private SQLiteOpenHelper helper;

	private TableProvider(String authority, String table, String columns) {
		this.authority = authority;
		this.table = table;
		this.columns = columns;
	}

	static void register(Context context, String authority, String table, String columns) {
		ProviderInfo info = new ProviderInfo();
		info.authority = authority;
		TableProvider provider = new TableProvider(authority, table, columns);
		provider.attachInfo(context, info);
		ShadowContentResolver.registerProviderInternal(authority, provider);
	}

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), authority + ".db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + columns + ")");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		helper.getWritableDatabase();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The uri is ignored, so a path with an id after the table still queries the whole table,
		// while the phone's call log provider answers by path.
		return helper.getReadableDatabase().query(table, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = helper.getWritableDatabase().insert(table, null, values);
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().update(table, values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().delete(table, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		// Always null here; the phone's call log provider gives its calls MIME type,
		// CallLog.Calls.CONTENT_TYPE.
		return null;
	}
}
