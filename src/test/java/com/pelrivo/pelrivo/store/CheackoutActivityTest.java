/*
 * Takes the checkout screen through its cart and payments against TestBackend, with a user logged
 * in through StoreTestSupport. It covers pending receipts listed with a total, one receipt removed
 * and the rest paid by PIN entry, a PayPal payment registered by the payment-details screen, and
 * an album bought in the store reaching the library. It also covers the failures when a removal
 * loses its connection or a PayPal payment is not registered. The screens work in the background,
 * so each step waits with waitFor for the state it expects. YourMusic.count is the cart badge
 * number, which removals and payments lower.
 */
package com.pelrivo.pelrivo.store;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.paypal.android.sdk.payments.PayPalPayment;
import com.pelrivo.pelrivo.Music;
import com.pelrivo.pelrivo.R;
import com.pelrivo.pelrivo.StorageUtil;
import com.pelrivo.pelrivo.TestBackend;
import com.pelrivo.pelrivo.TestLibrary;
import com.pelrivo.pelrivo.YourMusic;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.pelrivo.pelrivo.store.StoreTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CheackoutActivityTest {

    @Before
    public void setUp() throws Exception {
        login();
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * total_price is a static field, so it shows the total of the checkout activity built last in
     * the test.
     */
    private String total() {
        return CheackoutActivity.total_price.getText().toString();
    }

    @Test
    public void cartListsReceiptsRemovesOneAndPaysTheRestWithAmole() throws Exception {
        // Two pending receipts of 10 and 8 ETB give the total of 18.0 checked below.
        pendingDownload(SUNRISE, "10");
        pendingDownload(UMBRELLA_STREET, "8");
        // The badge starts at the number of receipts, so its drop to 1 on removal and to 0 on
        // payment can be checked.
        YourMusic.count = 2;
        CheackoutActivity activity = Robolectric.buildActivity(CheackoutActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.receiptList);
        waitFor("the receipts", () -> list.getAdapter().getCount() == 2);
        assertEquals("Total - 18.0 ETB", total());
        // Idles the main looper so the list has laid out its rows before getChildAt reads the
        // first one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View row = list.getChildAt(0);
        assertEquals("Sunrise", text(row, R.id.desc));
        assertEquals("10 ETB", text(row, R.id.amount));
        assertEquals("Pending", text(row, R.id.status));
        // Only the date's length is checked, so the test does not depend on the day it runs.
        assertEquals(10, text(row, R.id.purchase_date).length());

        // Removing the 10 ETB receipt leaves the 8 ETB one, so the total falls to 8.0 and the
        // badge to 1.
        row.findViewById(R.id.delete_rec).performClick();
        waitFor("the removal", () -> ShadowToast.showedToast("Deleted !"));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Total - 8.0 ETB", total());
        assertEquals(1, YourMusic.count);

        activity.findViewById(R.id.btn_pay_amole).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The payment dialog shows the remaining cart total, not the first total of 18.0.
        assertEquals("ETB. 8.0", text(dialog.findViewById(android.R.id.content), R.id.birrValue));
        ((TextView) dialog.findViewById(R.id.pinEntry)).setText("1234");
        dialog.findViewById(R.id.sendOtp).performClick();
        // TestBackend has not accepted this payment yet, so it is refused and the badge stays at
        // 1.
        waitFor("the refusal", () -> ShadowToast.showedToast("Amole did not accept the payment"));
        assertEquals(1, YourMusic.count);

        // Once TestBackend accepts the remaining item, the same button in the still-open dialog
        // pays for and verifies the cart.
        TestBackend.get().acceptPayment(UMBRELLA_STREET);
        dialog.findViewById(R.id.sendOtp).performClick();
        waitFor("the paid cart", () -> list.getAdapter().getCount() == 0 && total().equals("Total - 0.0 ETB"));
        assertTrue(ShadowToast.showedToast("Your Purchase has been Verified !"));
        assertEquals(0, YourMusic.count);
        // The backend holds no pending receipts after the payment.
        assertEquals(0, pendingReceipts().length());
    }

    @Test
    public void approvedPayPalPaymentIsRegisteredByThePaymentDetails() throws Exception {
        pendingDownload(SUNRISE, "10");
        // The receipt id is read from the backend, because the details screen gets it in its
        // "reciptids" extra and the payment is accepted under it.
        String receiptId = pendingReceipts().getJSONObject(0).getString("_id");
        YourMusic.count = 1;
        CheackoutActivity activity = Robolectric.buildActivity(CheackoutActivity.class).setup().get();
        waitFor("the total", () -> total().equals("Total - 10.0 ETB"));

        // approveNextPayment makes the next PayPal payment come back approved, and accepting the
        // receipt lets the details screen register it.
        PayPalPayment.approveNextPayment();
        TestBackend.get().acceptPayment(receiptId);
        activity.findViewById(R.id.btn_pay_paypal).performClick();
        // The click starts the details screen with the payment's JSON in "paymentDetails" and a
        // JSON array of receipt ids in "reciptids"; for one receipt that is ["<id>"].
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(paypal_payment_detail.class.getName(), details.getComponent().getClassName());
        assertEquals("approved", new JSONObject(details.getStringExtra("paymentDetails")).getJSONObject("response").getString("state"));
        assertEquals("[\"" + receiptId + "\"]", details.getStringExtra("reciptids"));
        // The badge is cleared as soon as the approved payment returns, before the details screen
        // registers it.
        assertEquals(0, YourMusic.count);

        // The details screen is built from the very intent the checkout started, so it registers
        // the payment with the backend itself.
        paypal_payment_detail screen = Robolectric.buildActivity(paypal_payment_detail.class, details).setup().get();
        assertEquals("approved", text(screen.getWindow().getDecorView(), R.id.paypal_paymentstatus));
        assertEquals("$ 10.0", text(screen.getWindow().getDecorView(), R.id.paypal_paymentammount));
        // After registering, the screen starts YourMusic; peekNextStartedActivity reads the queue
        // without taking from it, so the check can run again until the intent arrives.
        waitFor("the return to the main screen", () -> {
            Intent next = shadowOf(screen).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(YourMusic.class.getName());
        });
        assertTrue(ShadowToast.showedToast("Purchase Successfull !"));
        assertEquals(0, pendingReceipts().length());
    }

    @Test
    @Config(shadows = LegacyStorageDownloadRequest.class)
    public void anAlbumPaidWithPayPalReachesTheLibrary() throws Exception {
        // Tab 1 of the store holds the album grid.
        Intent store = new Intent(RuntimeEnvironment.getApplication(), StoreActivity.class).putExtra("tab", 1);
        RecyclerView albums = Robolectric.buildActivity(StoreActivity.class, store).setup().get().findViewById(R.id.storeGrid2);
        waitFor("the albums", () -> albums.getAdapter().getItemCount() == 2);
        // Puts the first album in the cart, which downloads its songs and adds a pending receipt
        // whose total of 25.0 is checked below.
        cell(albums, 0).findViewById(R.id.DownloadMusic).performClick();
        // the download's own check of purchases answers before anything is paid
        waitFor("the album's songs and their check", () -> ShadowToast.showedToast("Your Purchase has been Verified !"));
        CheackoutActivity activity = Robolectric.buildActivity(CheackoutActivity.class).setup().get();
        waitFor("the total", () -> total().equals("Total - 25.0 ETB"));

        PayPalPayment.approveNextPayment();
        // The album's receipt is the only pending one, so its id is read at index 0.
        TestBackend.get().acceptPayment(pendingReceipts().getJSONObject(0).getString("_id"));
        activity.findViewById(R.id.btn_pay_paypal).performClick();
        paypal_payment_detail screen = Robolectric.buildActivity(paypal_payment_detail.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // Any started activity means the details screen has finished registering.
        waitFor("the return to the main screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
        // Starting the music service again rescans the library, which now lists the paid album's
        // three songs beside the device songs Alpha and Beta.
        TestLibrary.start();
        StringBuilder titles = new StringBuilder();
        for (Music music : new StorageUtil(RuntimeEnvironment.getApplication()).getSongsList()) titles.append(music.getTitle()).append(',');
        assertEquals("Alpha,Beta,Coffee Ceremony,Open Road,Sunrise,", titles.toString());
    }

    @Test
    public void receiptNotRemovedForALostConnectionStopsItsProgress() throws Exception {
        pendingDownload(SUNRISE, "10");
        ListView list = Robolectric.buildActivity(CheackoutActivity.class).setup().get().findViewById(R.id.receiptList);
        waitFor("the receipt", () -> list.getAdapter().getCount() == 1);
        // The adapter's removal URL is a private field, set by reflection to a local port where
        // nothing listens, so the removal request fails.
        java.lang.reflect.Field url = CheackoutAdapter.class.getDeclaredField("removeReceiptUrl");
        url.setAccessible(true);
        url.set(list.getAdapter(), "http://127.0.0.1:1/store/purchase/remove_recipt");   // nothing listens there
        // Lets the list lay out its row before the row is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View row = list.getChildAt(0);
        row.findViewById(R.id.delete_rec).performClick();
        waitFor("the failure", () -> ShadowToast.showedToast("Unable To Perform Action !"));
        // The failed request hides the row's progress bar again, and the receipt stays in the
        // list.
        assertEquals(View.GONE, row.findViewById(R.id.deleteprogressBar).getVisibility());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void payPalPaymentNotRegisteredOffersToTryAgain() throws Exception {
        // TestBackend is never told to accept this payment, so registering it fails.
        pendingDownload(SUNRISE, "10");
        CheackoutActivity activity = Robolectric.buildActivity(CheackoutActivity.class).setup().get();
        waitFor("the total", () -> total().equals("Total - 10.0 ETB"));
        PayPalPayment.approveNextPayment();
        activity.findViewById(R.id.btn_pay_paypal).performClick();
        // Building the details screen is what makes it try to register the payment.
        Robolectric.buildActivity(paypal_payment_detail.class, shadowOf(activity).getNextStartedActivity()).setup();
        waitFor("the failure", () -> ShadowToast.showedToast("unable to register Purchase !"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog left showing offers to try again, and one of its texts reads "Connection
        // Lost".
        assertTrue(com.pelrivo.pelrivo.TestScreens.texts(dialog.getWindow().getDecorView()).contains("Connection Lost"));
    }
}
