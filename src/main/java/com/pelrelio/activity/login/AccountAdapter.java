/*
 * Shows the accounts through shown, a copy taken at construction. A lazily built Filter narrows it
 * to the accounts that start with the typed prefix. Filtering builds a new list and publishResults
 * swaps it in, so accounts itself is never changed here.
 */
package com.pelrelio.activity.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.pelrelio.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved accounts under the account field: a row per account with a delete control.
 * The listener gets the account's position in the list that the adapter was given.
 */
public class AccountAdapter extends BaseAdapter implements Filterable {

    public interface AccountAdapterListener {
        void onAccountDelete(View view, int position);
    }

    private final Context context;
    private final List<String> accounts;
    private final AccountAdapterListener listener;
    /**
     * Rows currently visible; each filter result replaces the whole list.
     */
    private List<String> shown;
    private Filter filter;

    public AccountAdapter(Context context, List<String> accounts, AccountAdapterListener listener) {
        this.context = context;
        this.accounts = accounts;
        this.listener = listener;
        this.shown = new ArrayList<String>(accounts);
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public String getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_account, parent, false);
        }
        final String account = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_account)).setText(account);
        convertView.findViewById(R.id.btn_account_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The index is looked up in accounts, not in shown: with a1, b2, a3 filtered
                    // to a1, a3, deleting the second row reports 2, and a duplicate account gives
                    // its first index.
                    listener.onAccountDelete(v, accounts.indexOf(account));
                }
            }
        });
        return convertView;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence prefix) {
                    // Runs on the Filter's worker thread; it only reads accounts and returns a
                    // fresh list.
                    List<String> found = new ArrayList<String>();
                    for (String account : accounts) {
                        // A null prefix keeps every account; the prefix is lowercased, while the
                        // accounts are compared as stored.
                        if (prefix == null || account.startsWith(prefix.toString().toLowerCase())) {
                            found.add(account);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = found;
                    results.count = found.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // publishResults runs on the UI thread, where swapping the list and notifying
                    // the view is allowed.
                    shown = (List<String>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }
}
