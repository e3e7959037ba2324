package com.nortebex.ui.activity;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.nortebex.R;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityVoteActivityTest {

    /** A work in the grid as the user sees it: title, author and votes. */
    static String cell(Activity screen, int i) {
        StaggeredGridView grid = (StaggeredGridView) screen.findViewById(R.id.grid_view);
        View v = grid.getAdapter().getView(i + grid.getHeaderViewsCount(), null, grid);
        return ((TextView) v.findViewById(R.id.vote_item_tv_title)).getText() + "|" + ((TextView) v.findViewById(R.id.vote_item_tv_name)).getText()
                + "|" + ((TextView) v.findViewById(R.id.vote_item_tv_vote)).getText();
    }
}
