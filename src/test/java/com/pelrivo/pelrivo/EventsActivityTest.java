/*
 * Robolectric tests that drive the events screen's four tabs through their UI: the price totals,
 * the confirmation dialog's payment attempts and the owned-ticket tabs. setUp readies TestBackend
 * and builds a fully set-up EventsActivity. page selects a tab and finds its fragment, and rowsOf,
 * toast and waitFor poll the main looper until rows, totals or toasts arrive. latest fetches the
 * newest dialog. Some steps run inside synchronized blocks on TestBackend.get(), and the tests
 * then assert on the timeouts and late answers that follow.
 */
package com.pelrivo.pelrivo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.pelrivo.pelrivo.Components.NewsDetailAlert;
import com.pelrivo.pelrivo.Components.TicketDetailAlert;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventsActivityTest {

    private ActivityController<EventsActivity> controller;

    @Before
    public void setUp() {
        // Called only for its effect, before the activity is built.
        TestBackend.get();
        // setup() creates, starts and resumes the activity and makes it visible, so its tabs and
        // first page exist when each test begins.
        controller = Robolectric.buildActivity(EventsActivity.class).setup();
    }

    /**
     * Makes at most 200 checks. Each round runs main-looper tasks due within the next 20 ms,
     * checks the condition, then sleeps 50 ms of real time so background threads can deliver. That
     * is about 10 s of sleeping before fail, and a condition that throws ends the wait with its
     * exception.
     */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) return;
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Selecting the tab and idling the looper lets the pager attach that page. The first fragment
     * of the asked type in the activity's fragment manager is returned, so the lookup expects one
     * instance per type.
     */
    private <T extends Fragment> T page(int tab, Class<T> type) {
        ((TabLayout) controller.get().findViewById(R.id.eventsTabLayout)).getTabAt(tab).select();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /**
     * Waits until the adapter reports count items and the list has laid out as many child views,
     * so callers can use getChildAt(i) on rows. A count that never matches fails once waitFor runs
     * out.
     */
    private static RecyclerView rowsOf(Fragment page, int id, int count) throws Exception {
        final RecyclerView list = page.getView().findViewById(id);
        waitFor(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == count
                && list.getChildCount() == count);
        return list;
    }

    /**
     * A newest dialog of another type throws ClassCastException, so the call also checks which
     * dialog a click opened.
     */
    private static <T extends Dialog> T latest(Class<T> type) {
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /**
     * Only the latest toast is compared, so a later toast replacing the expected one before a
     * check makes the wait fail.
     */
    private static void toast(String text) throws Exception {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * An id missing from the dialog gives null here and a NullPointerException on getText.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void fourTabsOpenTheirPagesAndTheSelectedTabIsHighlighted() {
        TabLayout tabs = controller.get().findViewById(R.id.eventsTabLayout);
        assertEquals(4, tabs.getTabCount());
        page(1, MyTickets.class);
        page(2, PelrivoTickets.class);
        page(3, MyPelrivoTickets.class);
        // Tab 0 is selected last, so it is the tab expected to be highlighted.
        page(0, Tickets.class);
        TextView selected = tabs.getTabAt(0).getCustomView().findViewById(R.id.tvtabevent0);
        TextView left = tabs.getTabAt(3).getCustomView().findViewById(R.id.tvtabevent3);
        // Dividing pixel sizes by scaledDensity compares in sp: 18 sp for the selected tab 0, and
        // 14 sp for the unselected tab 3.
        assertEquals(18f, selected.getTextSize() / selected.getResources().getDisplayMetrics().scaledDensity, 0.01);
        assertEquals(14f, left.getTextSize() / left.getResources().getDisplayMetrics().scaledDensity, 0.01);
    }

    @Test
    public void eventTicketIsPricedByTheServerAndPaidOnlyOnceAccepted() throws Exception {
        // Clicking the first of the two event rows opens its NewsDetailAlert.
        RecyclerView list = rowsOf(page(0, Tickets.class), R.id.ticketsRecyclerView, 2);
        list.getChildAt(0).performClick();
        NewsDetailAlert detail = latest(NewsDetailAlert.class);
        Spinner types = detail.findViewById(R.id.sp_ticket_type);
        // One ticket of the first type totals 300, and one VIP, at spinner index 1, totals 800.
        waitFor("the first type's total", () -> "300".equals(text(detail, R.id.tv_total_price)));
        assertEquals("VIP", types.getAdapter().getItem(1));
        types.setSelection(1);
        waitFor("the VIP total", () -> "800".equals(text(detail, R.id.tv_total_price)));
        synchronized (TestBackend.get()) { // both taps wait for the stand-in: the answer for two may come last
            // Both taps, from one ticket to three, happen while the monitor is held, and 300 ms
            // pass before it is released. The check below then needs the total for the last count,
            // 3 × 800 = 2400, whatever order the answers take.
            detail.findViewById(R.id.incr_button).performClick();
            detail.findViewById(R.id.incr_button).performClick();
            Thread.sleep(300);
        }
        waitFor("the total of three", () -> "2400".equals(text(detail, R.id.tv_total_price)));
        // Back to two tickets: 2 × 800 = 1600.
        detail.findViewById(R.id.decr_button).performClick();
        waitFor("the total of two", () -> "1600".equals(text(detail, R.id.tv_total_price)));

        // Payout closes the detail dialog and opens a confirmation that carries the same total. A
        // toast about the code being sent is expected next.
        detail.findViewById(R.id.bt_payout).performClick();
        Dialog confirm = latest(Dialog.class);
        assertFalse(detail.isShowing());
        assertEquals("1600 Birr", text(confirm, R.id.birrValue));
        toast("OTP sent to 0");

        ((EditText) confirm.findViewById(R.id.pinEntry)).setText("1234");
        // The first attempt is refused, and the dialog stays open for another try.
        confirm.findViewById(R.id.sendOtp).performClick();
        toast("Amole did not accept the payment");
        assertTrue(confirm.isShowing());

        // Once acceptPayment has been called with this id, the same button completes the purchase,
        // closes the confirmation and opens a GenerateQrCode dialog.
        TestBackend.get().acceptPayment("5e1a0c0000000000000e0002");
        confirm.findViewById(R.id.sendOtp).performClick();
        toast("Ticket Successfully purchased !!");
        assertFalse(confirm.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof GenerateQrCode);

        // the My Tickets page was made before the purchase, beside the tickets tab
        RecyclerView mine = rowsOf(page(1, MyTickets.class), R.id.myTicketsRecyclerView, 2);
        // Row 0 of the two rows is expected to be the ticket just bought, with type VIP and its
        // hall as location.
        assertEquals("VIP", ((TextView) mine.getChildAt(0).findViewById(R.id.userTypeMyTicket)).getText().toString());
        assertEquals("Millennium_Hall", ((TextView) mine.getChildAt(0).findViewById(R.id.locationMyTicket)).getText().toString());
    }

    @Test
    public void eventTicketCountTappedBeforeTheTypesLoadOrLeftUnpricedIsNotPaidAtAWrongTotal() throws Exception {
        RecyclerView list = rowsOf(page(0, Tickets.class), R.id.ticketsRecyclerView, 2);
        list.getChildAt(0).performClick();
        NewsDetailAlert detail = latest(NewsDetailAlert.class);
        View payout = detail.findViewById(R.id.bt_payout);
        // The tap comes right after the dialog opens, without waiting for the types to load, and
        // the total must still reach 2 × 300 = 600.
        detail.findViewById(R.id.incr_button).performClick();
        waitFor("the total of two", () -> "600".equals(text(detail, R.id.tv_total_price)));

        synchronized (TestBackend.get()) { // the stand-in answers nothing while held: the request times out
            // The third ticket's price request fails while the monitor is held. Afterwards the
            // spinner and the total are hidden and payout is disabled, so the earlier 600 cannot
            // be paid for three tickets.
            detail.findViewById(R.id.incr_button).performClick();
            toast("There is a problem with your connection to the internet,Try again");
        }
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.progressBar2).getVisibility());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.tv_total_price).getVisibility());
        assertFalse(payout.isEnabled());
        // The next tap makes four: 4 × 300 = 1200. It enables payout again, and this is the total
        // the confirmation shows.
        detail.findViewById(R.id.incr_button).performClick();
        waitFor("the total of four", () -> "1200".equals(text(detail, R.id.tv_total_price)));
        assertTrue(payout.isEnabled());
        payout.performClick();
        assertEquals("1200 Birr", text(latest(Dialog.class), R.id.birrValue));
    }

    @Test
    public void aFailedTicketsRefreshStopsItsSpinnerAndOneFailingAfterLeavingIsQuiet() throws Exception {
        // Tab 2's page is used, once its two rows have loaded.
        PelrivoTickets page = page(2, PelrivoTickets.class);
        rowsOf(page, R.id.ticketsRecyclerView, 2);
        SwipeRefreshLayout refresh = page.getView().findViewById(R.id.ticketsSwipeContainer);
        // The private mListener field is read by reflection, so the test can fire the same
        // callback a pull gesture would. A rename of that field in the support library breaks this
        // line.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        synchronized (TestBackend.get()) { // the stand-in answers nothing while held: the requests time out
            // Turning the spinner on first lets the assertion below show that the failure path
            // turns it off.
            refresh.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
            // The newest dialog after onRefresh is taken as the loading dialog, and the wait
            // passes once it is hidden.
            Dialog loading = ShadowDialog.getLatestDialog();
            waitFor("the failed refresh", () -> !loading.isShowing());
            assertFalse(refresh.isRefreshing());

            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Dialog reloading = ShadowDialog.getLatestDialog();
            // The activity is destroyed while the reload is pending, so its later failure must
            // close the loading dialog without failing against the finished screen.
            controller.pause().stop().destroy();
            waitFor("the failed reload", () -> !reloading.isShowing());
        }
    }

    @Test
    public void pelrivoTicketIsPricedByItsVisibleTypeAndShowsItsCodeOnceBought() throws Exception {
        // nanoTime makes the number differ between runs. With a non-negative nanoTime the suffix
        // stays within 10000000 to 99999999, so the phone is 09 followed by eight digits.
        String phone = "09" + (10000000 + System.nanoTime() % 90000000);
        Context app = RuntimeEnvironment.getApplication();
        // Registers the user by a blocking HTTP call on the test thread and reads UID from the
        // JSON reply. A reply without UID throws JSONException.
        String uid = new JSONObject(new OkHttpClient().newCall(new Request.Builder()
                .url(Const.BASE_URL + "/user/create_user")
                .post(new FormBody.Builder().add("phone", phone).add("password", "secret").build())
                .build()).execute().body().string()).getString("UID");
        // commit() writes synchronously, so UID and phone are stored before the page below is
        // opened.
        app.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", Context.MODE_PRIVATE).edit()
                .putString("UID", uid).putString("phone", phone).commit();

        RecyclerView list = rowsOf(page(2, PelrivoTickets.class), R.id.ticketsRecyclerView, 2);
        list.getChildAt(0).performClick();
        TicketDetailAlert detail = latest(TicketDetailAlert.class);
        Spinner types = detail.findViewById(R.id.sp_ticket_type);
        // Only one ticket type is offered, and totals show one decimal.
        assertEquals(1, types.getAdapter().getCount());
        waitFor("the Standard total", () -> "300.0".equals(text(detail, R.id.tv_total_price)));
        detail.findViewById(R.id.incr_button).performClick();
        // This assertion comes right after the tap with no wait, so the total for two, 2 × 300.0 =
        // 600.0, must be set at once.
        assertEquals("600.0", text(detail, R.id.tv_total_price));

        detail.findViewById(R.id.bt_payout).performClick();
        Dialog confirm = latest(Dialog.class);
        assertEquals("600.0 Birr", text(confirm, R.id.birrValue));
        toast("OTP Sent");
        ((EditText) confirm.findViewById(R.id.pinEntry)).setText("1234");
        confirm.findViewById(R.id.sendOtp).performClick();
        toast("Amole did not accept the payment");

        // After acceptPayment, a gift to an unregistered number is still refused with its own
        // toast. Clearing the gift switch lets the same confirmation complete the purchase.
        TestBackend.get().acceptPayment("5e1a0c0000000000000f0001");
        Switch gift = confirm.findViewById(R.id.gift);
        gift.setChecked(true);
        ((EditText) confirm.findViewById(R.id.gift_phone)).setText("0999999999");
        confirm.findViewById(R.id.sendOtp).performClick();
        toast("The gift phone number is not registered");

        gift.setChecked(false);
        confirm.findViewById(R.id.sendOtp).performClick();
        toast("Ticket Successfully purchased !!");

        // The purchase is listed as one row on tab 3, with the ticket count x2 in its name.
        RecyclerView mine = rowsOf(page(3, MyPelrivoTickets.class), R.id.myTicketsRecyclerView, 1);
        assertEquals("Pelrivo Live: Acoustic Evening ( x2 )",
                ((TextView) mine.getChildAt(0).findViewById(R.id.concertNameMyTicket)).getText().toString());
        assertEquals("Standard", ((TextView) mine.getChildAt(0).findViewById(R.id.userTypeMyTicket)).getText().toString());
        mine.getChildAt(0).performClick();
        GenerateQrCode qr = latest(GenerateQrCode.class);
        // The expected text is a leading space, then six digits each followed by a space, such as
        // " 0 4 2 7 1 9 ". The text itself is the failure message.
        assertTrue(text(qr, R.id.seed), text(qr, R.id.seed).matches(" (\\d ){6}"));
        qr.dismiss();
        ((TextView) qr.findViewById(R.id.seed)).setText("");
        // After the dialog is dismissed, the field is cleared by hand and three seconds of looper
        // time pass. It must stay empty, so the code stops updating once the dialog is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("", text(qr, R.id.seed));
    }
}
