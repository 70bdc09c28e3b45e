/*
 * Runs RaiseDisputeSummary against the local server, using page to build the replies, whose keys
 * include the page number. One test checks that the first page binds and that scrolling to the end
 * adds a progress row and fetches page 2. The other checks that no request follows an empty page.
 */
package com.norvevex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.norvevex.Activitys.RaiseDisputeSummary;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RaiseDisputeSummaryTest extends ServerTest {

    private static String page(int first, int count) {
        StringBuilder disputes = new StringBuilder();
        // For example, page(11, 10) gives T11 to T20 joined by commas, and a count of 0 gives an
        // empty array.
        for (int i = first; i < first + count; i++) {
            disputes.append(i == first ? "" : ",").append("{\"TransID\":\"T").append(i).append("\",\"DateTime\":\"d\",\"DisputeRemark\":\"r\",\"Message\":\"m\",\"DisputeStatus\":\"Open\"}");
        }
        return reply("TXN", "OK", "[" + disputes + "]");
    }

    private RecyclerView open() throws Exception {
        RecyclerView list = (RecyclerView) Robolectric.setupActivity(RaiseDisputeSummary.class).findViewById(R.id.recyclerView);
        await(() -> !requests.isEmpty());
        // The first request asks for page 1.
        assertEquals("1", requests.get(0).getString("PageNo"));
        return list;
    }

    @Test
    public void firstPageIsBoundAndScrollingToTheEndLoadsTheNext() throws Exception {
        replies.put("RaiseDisputeSummary1", page(1, 10));
        replies.put("RaiseDisputeSummary2", page(11, 10));
        RecyclerView list = open();
        await(() -> list.getChildCount() > 0);
        assertEquals("T1", ((TextView) list.getChildAt(0).findViewById(R.id.trans_id)).getText().toString());
        assertEquals(1, requests.size());
        list.scrollBy(0, 10000);
        // Ten disputes plus the null progress row make 11 items. The row at index 10 has view type
        // 0, while a dispute row such as index 19 below has type 1.
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals(0, list.getAdapter().getItemViewType(10));
        await(() -> requests.size() == 2);
        assertEquals("2", requests.get(1).getString("PageNo"));
        // After page 2 the placeholder is gone and 20 disputes remain.
        await(() -> list.getAdapter().getItemCount() == 20);
        assertEquals(1, list.getAdapter().getItemViewType(19));
    }

    @Test
    public void anEmptyPageEndsThePaging() throws Exception {
        replies.put("RaiseDisputeSummary1", page(1, 3));
        replies.put("RaiseDisputeSummary2", page(1, 0));
        RecyclerView list = open();
        // Page 2 is requested here without a scroll. It is empty, so the count stays at 3.
        await(() -> requests.size() == 2 && list.getAdapter().getItemCount() == 3);
        list.scrollBy(0, 10000);
        // The sleep and idle give any further request time to arrive before the count is checked.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, requests.size());
    }
}
