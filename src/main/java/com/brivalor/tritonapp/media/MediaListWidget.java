package com.brivalor.tritonapp.media;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brivalor.tritonapp.R;
import com.brivalor.util.Assert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A base class for a widget that shows a list of media (title and artist name) under a label,
 * its "Label" argument (a string id), with a loading state until its items are set.
 */
public abstract class MediaListWidget extends Fragment {
    /**
     * The adapter's backing list. It is changed in place and never replaced, so the adapter keeps
     * showing it.
     */
    private final ArrayList<Bundle> mItems = new ArrayList<>();
    /** The order that the list keeps; none until sortList is called. */
    private Comparator<Bundle> mComparator;
    private ArrayAdapter<Bundle> mAdapter;
    private View mLoadingView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tritonapp_medialist, container, false);

        // Needs arguments. A "Label" of 0, or none, leaves the layout's label text as it is.
        int labelId = getArguments().getInt("Label");
        if (labelId != 0)
            ((TextView)view.findViewById(R.id.tritonApp_mediaList_textView_label)).setText(labelId);

        mLoadingView = view.findViewById(R.id.tritonApp_mediaList_progressBar_loading);

        mAdapter = new ArrayAdapter<Bundle>(inflater.getContext(), android.R.layout.simple_list_item_2, android.R.id.text1, mItems) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super fills text1 from the Bundle's toString, and both texts are set again
                // below.
                View row = super.getView(position, convertView, parent);
                Bundle media = getItem(position);
                ((TextView)row.findViewById(android.R.id.text1)).setText(media.getString("Title"));
                ((TextView)row.findViewById(android.R.id.text2)).setText(MediaBundle.getArtistName(media));
                return row;
            }
        };
        ((ListView)view.findViewById(R.id.tritonApp_mediaList_listView_items)).setAdapter(mAdapter);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshListData();
    }

    /** Loads the list; by default shows the "Bundles" argument. */
    protected void refreshListData() {
        // A missing "Bundles" shows an empty list and still ends the loading state.
        showItems(getArguments().<Bundle>getParcelableArrayList("Bundles"));
    }

    /** Replaces the items (null clears them) and ends the loading state. */
    public void setItems(ArrayList<Bundle> items) {
        showItems(items);
    }

    private void showItems(ArrayList<Bundle> items) {
        // The given list is copied, so later changes to it don't show.
        mItems.clear();
        if (items != null)
            mItems.addAll(items);

        refreshList();
        setListLoading(false);
    }

    /** The list shown; changes to it show after {@link #refreshList()}. */
    public ArrayList<Bundle> getItems() {
        return mItems;
    }

    public void addItem(Bundle item) {
        mItems.add(item);
        refreshList();
    }

    /** Removes the items with the same "Id" as the given one. */
    public void removeItem(Bundle item) {
        final String id = item.getString("Id");
        // TextUtils.equals treats two nulls as equal, so a null "Id" removes every item without
        // one.
        mItems.removeIf(media -> TextUtils.equals(id, media.getString("Id")));
        refreshList();
    }

    /** Sorts the list, and keeps it in that order: "Id" = "SortByTitle". */
    public void sortList(Bundle sortBundle) {
        String sortId = sortBundle.getString("Id");
        // Any other id is only logged. The previous order, if any, stays and the list is still
        // refreshed.
        if ("SortByTitle".equals(sortId))
            mComparator = (a, b) -> a.getString("Title", "").compareToIgnoreCase(b.getString("Title", ""));
        else
            Assert.failUnhandledValue(getTag(), sortId);

        refreshList();
    }

    /**
     * Only valid after onCreateView has made the adapter. Collections.sort is stable, so equal
     * titles keep their relative order.
     */
    public void refreshList() {
        if (mComparator != null)
            Collections.sort(mItems, mComparator);
        mAdapter.notifyDataSetChanged();
    }

    public void setListLoading(boolean loading) {
        mLoadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * Check if the widget is to be displayed or not; see its overrides for the parameters.
     */
    public boolean shouldBeDisplayed(Bundle data, Bundle activeStation, Bundle visibleCondition) {
        return true;
    }
}
