/*
 * Walks the VIP purchase screen against the local stub server. A logged-in user opens the mine tab
 * through helpers from MeDouDianFragmentTest, taps the VIP hint, and waits for the plan list. The
 * row and selected helpers lay out the RecyclerView so that every position has a view holder, then
 * read text and backgrounds. The test checks plan texts and selection, sends an order that the
 * server leaves unpaid, and expects vipState to change only after server.markPaid and a pause and
 * resume of the mine screen.
 */
package com.ls2021.androidinforecover.activity;

import static com.ls2021.androidinforecover.TestSupport.waitFor;
import static com.ls2021.androidinforecover.fragment.MeDouDianFragmentTest.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import android.view.View;
import android.widget.*;
import androidx.recyclerview.widget.RecyclerView;
import com.ls2021.androidinforecover.*;
import com.ls2021.androidinforecover.util.SharedPreferencesSettings;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import java.util.ArrayList;
import java.util.List;
import stubserver.AppServer;

/** J15: plans from the server, one selected, payment answered unpaid, VIP only through markPaid. */
@RunWith(RobolectricTestRunner.class)
public class VipPayActivityTest {
    private static final String PHONE = "13700000001";
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        ZZApplication.isShowAd = true;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the whole row when id is 0, otherwise the child view with that id.
     */
    private static View row(RecyclerView rv, int position, int id) {
        // An exact 1080 by 5000 measure and layout make the list bind all five rows;
        // findViewHolderForAdapterPosition returns null for a row that was never laid out.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 5000);
        View item = rv.findViewHolderForAdapterPosition(position).itemView;
        return id == 0 ? item : item.findViewById(id);
    }

    private static String text(RecyclerView rv, int position, int id) {
        return ((TextView) row(rv, position, id)).getText().toString();
    }

    /** Positions whose plan row shows the selected background. */
    private static List<Integer> selected(RecyclerView rv) {
        List<Integer> out = new ArrayList<>();
        // Position 0 (the header) and the last position (the footer) are skipped, so with 5 items
        // only positions 1 to 3, the plans, are checked.
        for (int i = 1; i < rv.getAdapter().getItemCount() - 1; i++) {
            // The background is identified by the drawable resource it was created from, not by
            // how it looks.
            if (shadowOf(row(rv, i, R.id.cs_pay).getBackground()).getCreatedFromResId() == R.drawable.shape_vip_payment_selected) {
                out.add(i);
            }
        }
        return out;
    }

    @Test
    public void listsPlansPaysChosenOneAndStaysNonVipUntilMarkedPaid() throws Exception {
        TestSupport.login(PHONE, "pw");
        var c = openMineTab(NewMainActivity.class);
        VipPayActivity pay = Robolectric.buildActivity(VipPayActivity.class, tap(c, R.id.tv_vip_hint)).setup().get();
        RecyclerView rv = pay.findViewById(R.id.rv_vip);
        // The list fills only after the plan request returns: one header row, three plan rows and
        // one footer row make 5.
        waitFor(() -> rv.getAdapter().getItemCount() == 5);
        SharedPreferencesSettings sps = new SharedPreferencesSettings(pay);

        // The header name is the app name followed by the stored userCode, and the line below it
        // shows the phone number.
        assertEquals(pay.getString(R.string.app_name) + sps.getPreferenceValue("userCode", ""), text(rv, 0, R.id.tv_nick));
        assertEquals(PHONE, text(rv, 0, R.id.tv_vip_hint));
        assertEquals("19.90", text(rv, 1, R.id.tv_pay_value));
        assertEquals("39.80", text(rv, 1, R.id.tv_value_desc2));
        assertEquals("仅需0.66元/天", text(rv, 1, R.id.tv_value_desc1));
        assertEquals("终身永久使用", text(rv, 3, R.id.tv_value_desc1));
        assertEquals(View.GONE, row(rv, 4, R.id.tv_agreement).getVisibility());
        // The first plan is selected before any tap.
        assertEquals(List.of(1), selected(rv));

        row(rv, 2, 0).performClick();
        assertEquals(List.of(2), selected(rv));
        pay.findViewById(R.id.btn_pay).performClick();
        waitFor(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
        // The server records one order, "2", made after the second plan row was chosen.
        assertEquals(List.of("2"), server.orders);

        // Logging in again refreshes the stored user, and vipState is still "0" because the order
        // was never paid.
        TestSupport.login(PHONE, "pw");
        assertEquals("0", sps.getPreferenceValue("vipState", ""));
        server.markPaid(PHONE);
        // Pausing and resuming the main activity makes the mine tab load the user again, which
        // picks up the paid state.
        c.pause().resume();
        waitFor(() -> mine(c, R.id.cs_opened_vip).getVisibility() == View.VISIBLE);
        assertEquals("1", sps.getPreferenceValue("vipState", ""));
    }
}
