/*
 * Supplies Android search with suggestions drawn from queries the user entered before.
 */
package com.lanrerex.app.vnotes;

import android.content.SearchRecentSuggestionsProvider;

public class CM_VnoteSearchSuggestionProvider extends SearchRecentSuggestionsProvider
{

    public CM_VnoteSearchSuggestionProvider()
    {
        // Query-only mode stores a single text line for each saved suggestion.
        setupSuggestions("com.lanrerex.app.vnotes.SuggestionProvider", DATABASE_MODE_QUERIES);
    }
}
