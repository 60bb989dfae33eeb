package com.pelnonix.schoolinfocore.infrastructure;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.util.DisplayUtils;
import com.pelnonix.schoolinfocore.util.StringUtils;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import java.util.List;

/**
 * Builds a dialog that lists items under a filter field; typing narrows the list to the items
 * whose text (their toString()) has a word starting with what was typed. The click listener gets
 * the filtered list, so parent.getAdapter().getItem(position) is the item that was tapped. The
 * caller shows the dialog and dismisses it on a click.
 */
@EBean
public class FilteredItemSelectorDialogFactory {

    @RootContext
    protected Context context;

    public <T> AlertDialog.Builder getBuilder(List<T> items, AdapterView.OnItemClickListener onItemClickListener) {
        return getBuilder(null, null, items, onItemClickListener);
    }

    /**
     * title may be null for no title. filterText, when given, is put in the filter field, so the
     * list opens already narrowed to it.
     */
    public <T> AlertDialog.Builder getBuilder(String title, String filterText, List<T> items, AdapterView.OnItemClickListener onItemClickListener) {
        int padding = DisplayUtils.dpToPx(16, context);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding / 2, padding, 0);

        EditText filter = new EditText(context);
        filter.setSingleLine(true);
        filter.setHint(android.R.string.search_go);
        layout.addView(filter, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        ListView listView = new ListView(context);
        final ArrayAdapter<T> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);
        layout.addView(listView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        filter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        if (!StringUtils.isNullOrEmpty(filterText)) {
            filter.setText(filterText);
            filter.setSelection(filterText.length());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!StringUtils.isNullOrEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setView(layout);
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        return builder;
    }
}
