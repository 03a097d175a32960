package com.obsazo.wifitrack;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

/**
 * Read-only provider that feeds search suggestions from DBManager. Insert, delete and update
 * always throw.
 */
public class SuggestionProvider extends ContentProvider {
    // The URI scheme used for content URIs
    public static final String SCHEME = "content";
    // The provider's authority
    public static String AUTHORITY = "com.obsazo.wifitrack.SuggestionProvider";
    // A content URI for the records in the provider
    public static final Uri CONTENT_URI = Uri.parse(SCHEME + "://" + AUTHORITY + "/records");
    // Mime types
    public static final String DEFINITION_MIME_TYPE = "vnd.android.cursor.item/vnd.example.android.searchabledict";
    public static final String WORDS_MIME_TYPE = "vnd.android.cursor.dir/vnd.example.android.searchabledict";
    // Constants for the Uri matcher to determine the query
    private static final int SEARCH_WORDS = 0;
    private static final int GET_WORD = 1;
    private static final int SEARCH_SUGGEST = 2;
    private static final int REFRESH_SHORTCUT = 3;
    // Stores the Uri matcher that matches a content Uri to one of the integer constants
    private static final UriMatcher sURIMatcher = buildUriMatcher();
    private DBManager database;
    String TAG = "SuggestionProvider";

    /**
     * Maps the content URIs handled by this provider to the integer codes above.
     * "*" matches any path segment, "#" matches a numeric segment.
     */
    private static UriMatcher buildUriMatcher() {
        UriMatcher matcher =  new UriMatcher(UriMatcher.NO_MATCH);
        // Dictionary search
        matcher.addURI(AUTHORITY, "dictionary", SEARCH_WORDS);
        // Single dictionary entry by numeric id
        matcher.addURI(AUTHORITY, "dictionary/#", GET_WORD);
        // Search suggestions, with or without the query string at the end
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);
        // Shortcut refresh
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT, REFRESH_SHORTCUT);
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/*", REFRESH_SHORTCUT);
        return matcher;
    }

    @Override
    public boolean onCreate() {
        // Nothing is opened here; the DBManager singleton is fetched on each suggestion query.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,String sortOrder) {
        switch (sURIMatcher.match(uri)) {
            case SEARCH_SUGGEST:
                // The query text is read from selectionArgs[0], not from the URI path, so the
                // search setup must pass it as a selection argument.
                if (selectionArgs == null) {
                    throw new IllegalArgumentException("selectionArgs must be provided for the Uri: " + uri);
                }
                return getSuggestions(selectionArgs[0]);
            // The dictionary and shortcut codes known to getType are not served here and end up in
            // this exception too.
            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri+"("+sURIMatcher.match(uri));
        }
    }

    private Cursor getSuggestions(String query) {
        database=DBManager.instance();
        return database.loadSuggestions(query);
    }

    @Override
    public String getType(Uri uri) {
        switch (sURIMatcher.match(uri)) {
            case SEARCH_WORDS:
                return WORDS_MIME_TYPE;
            case GET_WORD:
                return DEFINITION_MIME_TYPE;
            case SEARCH_SUGGEST:
                return SearchManager.SUGGEST_MIME_TYPE;
            case REFRESH_SHORTCUT:
                return SearchManager.SHORTCUT_MIME_TYPE;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(
            Uri uri,
            ContentValues values,
            String selection,
            String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
