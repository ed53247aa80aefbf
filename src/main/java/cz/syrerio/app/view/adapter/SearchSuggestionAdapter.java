/*
 * Filterable drop-down adapter for a mix of plain Strings and SearchSuggestionItem objects. The
 * full list sits in mItems, while rows are read from mFilteredItems, which is set only when
 * ArrayFilter publishes results. getCount is therefore 0 until a filter has run. Matching is a
 * case-insensitive substring test under the default locale.
 */
package cz.syrerio.app.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.SearchSuggestionItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchSuggestionAdapter<T> extends ArrayAdapter<T> {
    private List<T> mItems;
    private List<T> mFilteredItems;
    private ArrayFilter mFilter;

    public SearchSuggestionAdapter(Context context, List<T> objects) {
        // The base class gets an empty list; getItem and getCount are overridden to use the
        // filtered list instead.
        super(context, 0, new ArrayList<>());

        // The list is stored as given, without copying, and each filtering pass reads its current
        // contents.
        mItems = objects;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);

        // Suggestion items use the app's own row layout, and everything else uses the platform
        // spinner drop-down row, whose root is a TextView.
        if (item instanceof SearchSuggestionItem) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.li_suggestion_item, parent, false);
            }

            TextView titleText = convertView.findViewById(R.id.suggestion_item_text);
            titleText.setText(((SearchSuggestionItem) item).getText());
        } else {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            }

            // Items of any other type leave the row text as inflated or as last bound.
            if (item instanceof String) {
                TextView titleText = (TextView) convertView;
                titleText.setText((String) item);
            }
        }

        return convertView;
    }

    @Override
    public T getItem(int position) {
        return mFilteredItems.get(position);
    }

    @Override
    public Filter getFilter() {
        // Created lazily, and the same instance is returned on every later call.
        if (mFilter == null) {
            mFilter = new ArrayFilter();
        }
        return mFilter;
    }

    @Override
    public int getCount() {
        if (mFilteredItems != null) {
            return mFilteredItems.size();
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the position in the filtered list, so ids change whenever the filter result
        // changes.
        return position;
    }

    /**
     * Suggestion items and other entries use different row layouts, so a recycled row is only
     * handed back for an item of its own kind.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 for suggestion items and 1 for the rest, both below the count of 2 from
        // getViewTypeCount.
        return getItem(position) instanceof SearchSuggestionItem ? 0 : 1;
    }

    private class ArrayFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            List<T> filteredItems = new ArrayList<>();

            for (T item : mItems) {
                if (item instanceof String) {
                    if (((String) item).toLowerCase(Locale.getDefault()).contains(prefix.toString().toLowerCase(Locale.getDefault()))) {
                        filteredItems.add(item);
                    }
                } else if (item instanceof SearchSuggestionItem) {
                    if (((SearchSuggestionItem) item).getText().toLowerCase(Locale.getDefault()).contains(prefix.toString().toLowerCase(Locale.getDefault()))) {
                        filteredItems.add(item);
                    }
                }
            }

            results.values = filteredItems;
            results.count = filteredItems.size();

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // This runs on the UI thread and swaps in the new list before the views are told to
            // refresh.
            mFilteredItems = (List<T>) results.values;

            // With zero matches, notifyDataSetInvalidated tells the view that the data is no
            // longer valid, rather than just changed.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
