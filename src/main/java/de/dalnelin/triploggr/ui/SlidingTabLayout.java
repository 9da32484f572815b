/*
 * setTripData rebuilds the strip from the trip's places, one TextView per place. The listener
 * collections are kept by index and only ever grow, so listeners registered through
 * getRegisteredCollections survive a rebuild, and a removed place leaves its collection to
 * whichever place takes that position. Selection is only visual: markTab swaps blue and white.
 * Each tab's handlers capture its position, not its place.
 */
package de.dalnelin.triploggr.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.dalnelin.triploggr.Place;
import de.dalnelin.triploggr.R;
import de.dalnelin.triploggr.Trip;

import java.util.ArrayList;
import java.util.List;

/**
 * A scrolling row of tabs, one per place of a trip, with the Place as each tab's tag. A click on
 * a tab selects it and reaches the listeners registered on that position's collection; a long
 * press asks to delete the place.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * The listeners of one tab position; they stay when setTripData rebuilds the tabs.
     */
    public static class TabClickListenerCollection {

        /**
         * Read only by the click handler in createTab, which calls the listeners in the order they
         * were registered.
         */
        private ArrayList<View.OnClickListener> listeners = new ArrayList<>();

        public void registerListener(View.OnClickListener listener) {
            listeners.add(listener);
        }
    }

    private LinearLayout tabStrip;
    private ArrayList<TabClickListenerCollection> collections = new ArrayList<>();

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // The strip is the scroll view's only child, and every tab goes into it.
        tabStrip = new LinearLayout(context);
        addView(tabStrip);
    }

    public void setTripData(Trip trip) {
        // Dropping the old tabs drops their handlers too, but the collections list is left as it
        // is.
        tabStrip.removeAllViews();
        ArrayList<Place> places = trip.getPlacesList();
        for (int i = 0; i < places.size(); i++) {
            // A collection is added only when this position has none yet; going from 3 places to 2
            // keeps 3 collections, and the third waits until a third place returns.
            if (collections.size() <= i) {
                collections.add(new TabClickListenerCollection());
            }
            tabStrip.addView(createTab(places.get(i), i));
        }
    }

    public List<TabClickListenerCollection> getRegisteredCollections() {
        // Returns the live list, not a copy, and it may be longer than the number of tabs;
        // listeners can be registered before or after setTripData.
        return collections;
    }

    private TextView createTab(Place place, final int position) {
        // 16 dp of padding converted to pixels.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        TextView tab = new TextView(getContext());
        tab.setText(place.getLocationName());
        tab.setTag(place);
        tab.setGravity(Gravity.CENTER);
        tab.setPadding(padding, padding, padding, padding);
        markTab(tab, false);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tab is marked as selected before the listeners run, so they already see it
                // selected.
                selectTab(position);
                for (View.OnClickListener listener : collections.get(position).listeners) {
                    listener.onClick(v);
                }
            }
        });
        tab.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                DialogFragment deleteDialog = new DeleteDialogFragment();
                Bundle args = new Bundle();
                args.putString("deleteMessage", getContext().getString(R.string.delete_place));
                // Only the position goes to DeleteDialogFragment as "index" for the host, not the
                // Place.
                args.putInt("index", position);
                deleteDialog.setArguments(args);
                // The context must be an Activity, or this cast throws ClassCastException.
                deleteDialog.show(((Activity) getContext()).getFragmentManager(), "delete");
                return true;
            }
        });
        return tab;
    }

    private void markTab(TextView tab, boolean selected) {
        tab.setSelected(selected);
        tab.setBackgroundColor(getResources().getColor(selected ? R.color.blue : R.color.white));
        tab.setTextColor(getResources().getColor(selected ? R.color.white : R.color.blue));
    }

    public void selectTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            // Any position outside 0 to count-1 leaves every tab unselected, which is how
            // deselectTabs works with -1.
            markTab((TextView) tabStrip.getChildAt(i), i == position);
        }
    }

    public void deselectTabs() {
        selectTab(-1);
    }

    public void scrollToTab(int position) {
        View tab = tabStrip.getChildAt(position);
        if (tab != null) {
            // A position without a tab is ignored; otherwise the strip scrolls until the tab's
            // left edge is at the left.
            smoothScrollTo(tab.getLeft(), 0);
        }
    }
}
