/*
 * Checks the auction list and detail screens against the server data: the list loads 10 rows, its
 * footer loads 10 more, and a row opens the detail screen, which is built by itself to check its
 * price and time views are filled.
 */
package com.jy.heguo.activity.home.auction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jy.heguo.R;
import com.jy.heguo.TestSupport;
import com.jy.heguo.common.views.pull.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The auction screens: the list (10 rows a load, more from its footer) and the detail layout. */
@RunWith(RobolectricTestRunner.class)
public class AuctionMainActivityTest {

    @Test
    public void theListLoadsMoreFromItsFooterAndARowOpensTheDetail() throws Exception {
        AuctionMainActivity activity = Robolectric.buildActivity(AuctionMainActivity.class).setup().get();
        final ListView rows = ((PullToRefreshListView) activity.findViewById(R.id.pl_auction)).getRefreshableView();
        TestSupport.waitUntil(() -> rows.getAdapter() != null && loaded(rows) == 10);
        // With 10 of 100 loaded, the list shows one footer for loading more.
        assertEquals(1, rows.getFooterViewsCount()); // "load more": 10 of 100
        // The last adapter position is the footer, which is clicked to load the next 10.
        rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows).performClick();
        TestSupport.waitUntil(() -> loaded(rows) == 20);

        rows.performItemClick(null, 1, 1);
        assertEquals(AuctionDetailActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The detail screen is built with no extras and must still fill its price rows and time
        // text.
        AuctionDetailActivity detail = Robolectric.buildActivity(AuctionDetailActivity.class).setup().get();
        assertTrue(((LinearLayout) detail.findViewById(R.id.lyout_price)).getChildCount() > 0);
        assertTrue(((TextView) detail.findViewById(R.id.txt_auction_time)).getText().length() > 0);
    }

    private static int loaded(ListView rows) {
        // A list with a footer wraps its adapter in a HeaderViewListAdapter, so the data rows are
        // counted on the wrapped adapter, not including the footer.
        return rows.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount() : rows.getAdapter().getCount();
    }
}
