/*
 * Adds a dropdown of SearchSuggestionItems to the search field and turns a picked entry into a
 * submitted query. setSearchSuggestionItems refills the list instance the suggestion adapter was
 * built over. onItemClick, registered on the autocomplete field in init, reports a picked
 * suggestion item to the OnSearchListener.
 */
package cz.syrerio.app.view.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.SearchSuggestionItem;
import cz.syrerio.app.utils.DimensionsUtils;
import cz.syrerio.app.view.adapter.SearchSuggestionAdapter;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class SyrerioSearchView extends SearchView implements AdapterView.OnItemClickListener {
    private List<SearchSuggestionItem> mSearchSuggestionItems;

    private OnSearchListener mOnSearchListener;

    public SyrerioSearchView(Context context) {
        super(context);
        init();
    }

    private void init() {
        setQueryHint(getContext().getString(R.string.search_hint));

        mSearchSuggestionItems = new ArrayList<>();

        SearchSuggestionAdapter adapter = new SearchSuggestionAdapter(getContext(), mSearchSuggestionItems);
        // The inner autocomplete field is found by its appcompat id; if it is missing, no
        // suggestions are attached and only an error is logged.
        final SearchAutoComplete sourceText = findViewById(androidx.appcompat.R.id.search_src_text);

        if (sourceText != null) {
            sourceText.setThreshold(0);
            sourceText.setTextSize(15.0f);
            sourceText.setMovementMethod(null);
            sourceText.setAdapter(adapter);
            sourceText.setOnItemClickListener(this);
        } else {
            Timber.e("Search Source text was not found");
        }

        LinearLayout searchEditFrame = findViewById(R.id.search_edit_frame);

        // Margins are changed on the existing layout params; the right one is 32 dp converted to
        // pixels for the current density.
        if (searchEditFrame != null) {
            ((LinearLayout.LayoutParams) searchEditFrame.getLayoutParams()).leftMargin = 0;
            ((LinearLayout.LayoutParams) searchEditFrame.getLayoutParams()).rightMargin = DimensionsUtils.pxFromDp(getContext(), 32);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A plain String only sets and submits the query; a SearchSuggestionItem also reports its
        // section id, article id and text when a listener is set; other types are ignored.
        Object value = parent.getAdapter().getItem(position);

        if (value instanceof String) {
            String text = (String) value;
            setQuery(text, true);
        } else if (value instanceof SearchSuggestionItem) {
            SearchSuggestionItem searchSuggestionItem = (SearchSuggestionItem) value;
            setQuery(searchSuggestionItem.getText(), true);

            if (mOnSearchListener != null) {
                mOnSearchListener.onSearch(searchSuggestionItem.getSectionId(), searchSuggestionItem.getArticleId(), searchSuggestionItem.getText());
            }
        }
    }

    /**
     * Replaces the contents of the list the adapter holds while keeping the same instance; the
     * adapter is not notified here.
     */
    public void setSearchSuggestionItems(List<SearchSuggestionItem> items) {
        mSearchSuggestionItems.clear();
        mSearchSuggestionItems.addAll(items);
    }

    public void setOnSearchListener(OnSearchListener onSearchListener) {
        mOnSearchListener = onSearchListener;
    }

    public interface OnSearchListener {
        void onSearch(int sectionId, int articleId, String text);
    }
}
