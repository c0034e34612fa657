/*
 * Drives the earnings, free-bonus and wallet screens of the signed-in main activity under
 * Robolectric, and checks each figure against the backend's own report for the same time window.
 * Every test starts from a fresh MainActivity. Helpers tap a bottom-navigation item, wait for the
 * screen's requests to land, read text and visibility off the fragment's view, and step through
 * date pickers. A step that reloads data is followed by answered(), which waits for the loading
 * dialog to close, so the next assertion reads the new figures and no response arrives after the
 * test ends.
 */
package com.garriza.drivilldriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garriza.drivilldriver.Fragment.EarnAndPayFragment;
import com.garriza.drivilldriver.Fragment.FreeBonus;
import com.garriza.drivilldriver.Fragment.Map;
import com.garriza.drivilldriver.Fragment.SummaryFragment;
import com.garriza.drivilldriver.activity.MainActivity;
import com.garriza.drivilldriver.activity.PaymentHistory;
import com.garriza.drivilldriver.ui.activity.referHistory.ReferralHistoryActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.sslwireless.sslcommerzlibrary.view.singleton.IntegrateSSLCommerz;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

import server.EarningsApi;
import server.MainApi;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EarningsTest extends AppTest {
    /**
     * Labels are compared in this zero-padded day-month-year form, so day 4 of month 3 reads 04-03
     * followed by the four-digit year.
     */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    private MainActivity main;

    /**
     * Runs before every test. Signing in comes first so that the activity built afterwards starts
     * with a session, and setup() then carries MainActivity through create, start and resume.
     */
    @Before
    public void signedInOnTheMainScreen() {
        signIn();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps a bottom-navigation item; the screen it shows. */
    private <T extends Fragment> T tap(int item, Class<T> screen) {
        ((BottomNavigationView) main.findViewById(R.id.navigation_bottom)).setSelectedItemId(item);
        // Selecting the item only starts the switch. Waiting until the content container holds an
        // instance of the requested class keeps the cast below from failing on the fragment that
        // was there before.
        waitFor(() -> screen.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.content)));
        return screen.cast(main.getSupportFragmentManager().findFragmentById(R.id.content));
    }

    /** Earn & Pay from the bottom navigation, once today's report and this week's figures are in. */
    private EarnAndPayFragment openEarnAndPay() {
        EarnAndPayFragment f = tap(R.id.navigation_earning, EarnAndPayFragment.class);
        // The balance line and the weekly digital figure come from the weekly report, and the
        // today figure from the daily one. Waiting on all three means both loads have landed
        // before any test reads the screen.
        waitFor(() -> !text(f, R.id.tv_available_balance).isEmpty() && !text(f, R.id.tv_digital_earnings_today).isEmpty()
                && !text(f, R.id.tv_digital_earnings_week).isEmpty());
        return f;
    }

    private static String text(Fragment f, int id) {
        // requireView throws IllegalStateException while the fragment has no view, so callers must
        // wait for the screen to be shown first.
        return ((TextView) f.requireView().findViewById(id)).getText().toString();
    }

    private static boolean shown(Fragment f, int id) {
        // Checks only the view's own flag, so a view marked VISIBLE inside a hidden parent still
        // counts. isShown(), used where ancestors matter, is stricter.
        return f.requireView().findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void tapOn(Fragment f, int id) {
        f.requireView().findViewById(id).performClick();
    }

    /** Waits for the one request under way to be answered (its loader closes), so no answer outlives the test. */
    private static void answered() {
        // Assumes the step just taken opened a dialog. The latest dialog is then the loader, and
        // the wait ends once it is dismissed.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Picks this date in the date picker a chooser opened; waits for what it loads. */
    private static void pick(LocalDate day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0 while LocalDate counts from 1, so month 3 is
        // passed as 2.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        // The positive button hands the date to the picker's listener, which starts the load that
        // answered() then waits out.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        answered();
    }

    private static JsonObject report(LocalDateTime from, LocalDateTime to) {
        // Asks the backend directly, outside the app, so each expected value comes from the same
        // data the screen reads but through a separate path.
        return EarningsApi.report(server, DRIVER_MOBILE, from, to);
    }

    private static LocalDate sunday(int weeksBack) {
        LocalDate today = LocalDate.now();
        // getDayOfWeek runs from Monday 1 to Sunday 7, and modulo 7 turns Sunday into 0. The
        // result is the latest Sunday not after today, moved back one whole week per step. On a
        // Wednesday, 3 % 7 = 3, so sunday(0) is three days back and sunday(2) is 3 + 14 = 17 days
        // back; on a Sunday, sunday(0) is today.
        return today.minusDays(today.getDayOfWeek().getValue() % 7 + 7L * weeksBack);
    }

    /** Whether the daily report shows the day's rides, hours, earnings, commission, cash and payout or deposit due. */
    private static boolean showsDay(EarnAndPayFragment f, LocalDate day) {
        // The window spans the whole calendar day, from midnight to the last second before the
        // next one.
        JsonObject d = report(day.atStartOfDay(), day.atTime(23, 59, 59));
        // Hours arrive as hours and minutes joined by a colon, so "05:30" splits into the parts
        // expected as "05 hours 30 mins".
        String[] hours = d.get("totalHoursWorking").getAsString().split(":");
        // Kept as a double because the deposit amount is compared through Java's double-to-text,
        // so a due of 20 must read "৳ 20.0"; the other amounts are compared as the server sends
        // them.
        double due = d.get("pendingDeposit").getAsDouble();
        // Since > binds tighter than ==, the deposit-due row must be visible exactly when due is
        // above zero. Only then is the deposit amount checked; otherwise the available payout line
        // is checked instead.
        return text(f, R.id.tv_total_digital_completed_ride_today).equals(d.get("totalDigitalCompletedRide").getAsInt() + " Ride")
                && text(f, R.id.tv_total_cash_completed_ride).equals(d.get("totalCashCompletedRides").getAsInt() + " Ride")
                && text(f, R.id.tv_total_working_hours_ride_today).equals(hours[0] + " hours " + hours[1] + " mins")
                && text(f, R.id.tv_digital_earnings_today).equals("৳ " + d.get("digitalEarnings").getAsString())
                && text(f, R.id.tv_door_meals_commissions_today).equals("৳ " + d.get("drivillCommission").getAsString())
                && text(f, R.id.tv_my_total_earnings_today).equals("৳ " + d.get("myTotalEarnings").getAsString())
                && text(f, R.id.tv_cash_payment_received_today).equals("৳ " + d.get("cashPaymentReceived").getAsString())
                && shown(f, R.id.ll_total_deposit_due_today) == due > 0
                && (due > 0 ? text(f, R.id.tv_total_deposits_today_today).equals("৳ " + due)
                : text(f, R.id.tv_total_available_payout_today).equals("৳ " + d.get("totalPayout").getAsString()));
    }

    @Test
    public void dailyReportShowsTodayAndTheTwoDaysBefore() {
        EarnAndPayFragment f = openEarnAndPay();
        assertEquals("Today's earnings report", text(f, R.id.tv_titile_todays_earning));
        assertTrue(showsDay(f, LocalDate.now()));

        // Each tap on the previous arrow moves the daily card one day back and reloads it.
        // answered() keeps the assertions from reading the old day.
        tapOn(f, R.id.iv_previous_todays_earning_details);
        answered();
        assertEquals("Yesterday's earnings", text(f, R.id.tv_titile_todays_earning));
        assertTrue(showsDay(f, LocalDate.now().minusDays(1)));

        tapOn(f, R.id.iv_previous_todays_earning_details);
        answered();
        // After two steps back the card stops stepping and offers a date chooser labelled with the
        // day before yesterday, with the details hidden until a day is picked.
        assertEquals("Select day", text(f, R.id.tv_titile_todays_earning));
        assertEquals(LocalDate.now().minusDays(2).format(DAY), text(f, R.id.tv_date_todays_earning));
        assertTrue(!shown(f, R.id.ll_total_earnings_details) && shown(f, R.id.tv_date_todays_earning));

        tapOn(f, R.id.tv_date_todays_earning);   // a day picked is loaded and labelled
        pick(LocalDate.now().minusDays(4));
        assertEquals(LocalDate.now().minusDays(4).format(DAY), text(f, R.id.tv_date_todays_earning));
        assertTrue(showsDay(f, LocalDate.now().minusDays(4)));
        // isShown() also requires every ancestor to be visible, so this proves the whole details
        // block is on screen, not just flagged.
        assertTrue("the picked day's report is on screen", f.requireView().findViewById(R.id.ll_total_earnings_details).isShown());
    }

    @Test
    public void weeklySummaryAndDetailsBrowseThisWeekAndTheTwoBefore() {
        EarnAndPayFragment f = openEarnAndPay();
        // The expected figures cover Sunday to Saturday of the current week, with the window
        // starting 15 seconds after Sunday's midnight.
        JsonObject week = report(sunday(0).atTime(0, 0, 15), sunday(0).plusDays(6).atTime(23, 59, 59));
        // The weekly total is compared through getAsDouble, so a whole 120 must appear as "৳
        // 120.0". The dues line keeps two decimals, as in "৳ 7.50".
        assertEquals("৳ " + week.get("myTotalEarnings").getAsDouble(), text(f, R.id.tv_amount_weekly));
        assertEquals("৳ " + String.format("%.2f", week.get("pendingDeposit").getAsDouble()), text(f, R.id.tv_amount_current_dues));
        assertEquals("Available payout ৳ " + week.get("totalPayout").getAsString(), text(f, R.id.tv_available_balance));
        assertEquals("৳ " + week.get("digitalEarnings").getAsString(), text(f, R.id.tv_digital_earnings_week));

        tapOn(f, R.id.iv_previous_weekly_earning);   // last week: what was paid out then (the seeded bonuses)
        answered();
        assertEquals("Last week's earnings", text(f, R.id.tv_title_weekly_earnings));
        assertEquals("৳ 55", text(f, R.id.tv_paid_balance));
        // In a past week the paid-balance row replaces the available-payout line, which is hidden.
        assertTrue(shown(f, R.id.ll_paid_balance) && !shown(f, R.id.tv_available_balance));
        assertEquals("the current dues stay", "৳ " + String.format("%.2f", week.get("pendingDeposit").getAsDouble()),
                text(f, R.id.tv_amount_current_dues));

        tapOn(f, R.id.iv_previous_weekly_earning);
        answered();
        assertEquals("Select week", text(f, R.id.tv_title_weekly_earnings));
        // The third step back turns into a week chooser whose ends start at the Sunday two weeks
        // back and the Saturday after it.
        assertEquals(sunday(2).format(DAY), text(f, R.id.ll_from_weekly_chooser));
        assertEquals(sunday(2).plusDays(6).format(DAY), text(f, R.id.ll_to_weekly_chooser));
        tapOn(f, R.id.ll_from_weekly_chooser);   // a date picked loads the week that holds it
        // Picking the Wednesday of three weeks back snaps both ends to that week's Sunday and
        // Saturday, as the next two lines check.
        pick(sunday(3).plusDays(3));
        assertEquals(sunday(3).format(DAY), text(f, R.id.ll_from_weekly_chooser));
        assertEquals(sunday(3).plusDays(6).format(DAY), text(f, R.id.ll_to_weekly_chooser));
        assertTrue("the picked week's report is on screen", f.requireView().findViewById(R.id.ll_weekly_total_earning_layout).isShown());

        // The details card has its own previous arrow, separate from the summary's. It starts
        // again from this week, so one tap reaches last week.
        tapOn(f, R.id.iv_previous_weekly_earning_details);
        answered();
        assertEquals("Last week's earnings", text(f, R.id.tv_title_weekly_earnings_details));
        JsonObject last = report(sunday(1).atTime(0, 0, 15), sunday(1).plusDays(6).atTime(23, 59, 59));
        assertEquals("৳ " + last.get("bonusFromDrivel").getAsString(), text(f, R.id.tv_bonus_from_drivill_week));
        assertEquals("৳ " + last.get("myTotalEarnings").getAsString(), text(f, R.id.tv_my_total_earnings_week));
    }

    @Test
    public void payoutRequestPaysOutTheAvailableBalance() {
        EarningsApi.referralJoined(server, DRIVER_MOBILE, "Tanvir", "Ahmed", "provider");   // ৳ 50 more to pay out
        EarnAndPayFragment f = openEarnAndPay();
        // Strips the fixed prefix so only the amount is left. It is reused as-is in the toast and,
        // parsed as a double, in the history.
        String available = text(f, R.id.tv_available_balance).replace("Available payout ৳ ", "");

        tapOn(f, R.id.tv_available_balance);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Your payout request of ৳ " + available + " has been sent", ShadowToast.getTextOfLatestToast());
        reloadedWithNothingToPayOut(f);

        tapOn(f, R.id.tv_payout_history);
        Activity history = follow(main);
        // The history prints the amount as a double, so an available "50" is looked for as "BDT
        // 50.0".
        String requested = "BDT " + Double.parseDouble(available);
        // The wait ends when the history list has drawn the requested amount; only then is its
        // status read.
        waitFor(() -> texts(history).contains(requested));
        assertTrue(texts(history).contains("PENDING"));
    }

    /** After a payout the screen asks for today's report and the week again: nothing is left to pay out. */
    private static void reloadedWithNothingToPayOut(EarnAndPayFragment f) {
        // Both the weekly balance and today's payout line must reach zero, which needs both
        // reloads to have come back.
        waitFor(() -> text(f, R.id.tv_available_balance).equals("Available payout ৳ 0")
                && text(f, R.id.tv_total_available_payout_today).equals("৳ 0"));
    }

    @Test
    public void payoutBelowTenTakaIsRefused() {
        EarningsApi.referralJoined(server, DRIVER_MOBILE, "Tanvir", "Ahmed", "provider");
        EarnAndPayFragment f = openEarnAndPay();
        tapOn(f, R.id.tv_available_balance);   // everything available is paid out
        reloadedWithNothingToPayOut(f);
        // Leaving for the home tab makes the next openEarnAndPay build a new earnings screen,
        // which loads the balance raised by the next bonus.
        tap(R.id.navigation_home, Map.class);
        EarningsApi.referralJoined(server, DRIVER_MOBILE, "Sadia", "Rahman", "user");   // then a ৳ 5 bonus

        EarnAndPayFragment again = openEarnAndPay();
        assertEquals("Available payout ৳ 5", text(again, R.id.tv_available_balance));
        tapOn(again, R.id.tv_available_balance);
        // The toast is read at once, with no wait, so the refusal happens on the click itself.
        assertEquals("The minimum amount is ৳ 10", ShadowToast.getTextOfLatestToast());
        // Running every pending main-looper task gives any request the click might have started a
        // chance to change the balance; the next line shows it did not.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Available payout ৳ 5", text(again, R.id.tv_available_balance));
    }

    @Test
    public void duesArePaidOnlyWhenTheGatewaySaysPaidThenShowInDuePaymentHistory() {
        EarnAndPayFragment f = openEarnAndPay();
        // Kept exactly as shown, currency prefix included, to compare against later and to derive
        // the amount paid.
        String dues = text(f, R.id.tv_amount_current_dues);

        tapOn(f, R.id.tv_dues_payment);   // the customer leaves the gateway without paying
        // Lets the gateway's return be handled on the main looper before checking that no toast
        // appeared and the dues are unchanged.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(dues, text(f, R.id.tv_amount_current_dues));

        // Arms the gateway so that only the next checkout completes as paid.
        IntegrateSSLCommerz.payNextCheckout("4111 1111 1111 1111");
        tapOn(f, R.id.tv_dues_payment);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // substring(2) drops the currency sign and its space. "৳ 12.50" gives "12.50", which
        // becomes 12.5 as a double for the history line. stripTrailingZeros makes the toast read
        // 12.5, and "20.00" would read 20.
        String paid = String.valueOf(Double.parseDouble(dues.substring(2)));
        assertEquals("Thank you! Your payment of ৳ " + new BigDecimal(dues.substring(2)).stripTrailingZeros().toPlainString()
                + " is received", ShadowToast.getTextOfLatestToast());
        // Today's deposit line is compared in double form ("0.0"), while the weekly dues line
        // keeps two decimals ("0.00").
        waitFor(() -> text(f, R.id.tv_amount_current_dues).equals("৳ 0.00") && text(f, R.id.tv_total_deposits_today_today).equals("৳ 0.0"));

        // another cash ride's dues, paid on the same screen: a checkout of their own
        MainApi.rideFinished(server, DRIVER_MOBILE, LocalDate.now().with(DayOfWeek.MONDAY).atTime(0, 1), "CASH");
        // Stepping back a week and forward again reloads the current week, which picks up the dues
        // of the cash ride just added.
        tapOn(f, R.id.iv_previous_weekly_earning);
        answered();
        tapOn(f, R.id.iv_next_weekly_earning);
        waitFor(() -> !text(f, R.id.tv_amount_current_dues).equals("৳ 0.00"));
        // The second dues payment goes through a checkout of its own, armed the same way as the
        // first.
        IntegrateSSLCommerz.payNextCheckout("4111 1111 1111 1111");
        tapOn(f, R.id.tv_dues_payment);
        waitFor(() -> text(f, R.id.tv_amount_current_dues).equals("৳ 0.00"));

        tapOn(f, R.id.tv_due_payout_history);
        Activity history = follow(main);
        assertTrue(history instanceof PaymentHistory);
        // Waiting for a SUCCESS status ensures the list has loaded before all texts are collected
        // once.
        waitFor(() -> texts(history).contains("SUCCESS"));
        List<String> texts = texts(history);
        // Passing texts.toString() as the message prints everything on screen when the check
        // fails.
        assertTrue(texts.toString(), texts.contains("Due payment history") && texts.contains("BDT " + paid));
    }

    @Test
    public void earningsHistoryListsThisWeeksRidesAndBonuses() {
        // A rider-type referral adds the bonus row checked below, listed as "BDT 5.0" with the
        // BONUS label.
        EarningsApi.referralJoined(server, DRIVER_MOBILE, "Nadia", "Islam", "user");
        EarnAndPayFragment f = openEarnAndPay();
        JsonObject week = report(sunday(0).atTime(0, 0, 15), sunday(0).plusDays(6).atTime(23, 59, 59));

        tapOn(f, R.id.tvEarningHistory);
        Activity history = follow(main);
        RecyclerView rows = history.findViewById(R.id.rcvRides);
        // The adapter is set once the history's data has arrived, so the texts collected after it
        // include the rows.
        waitFor(() -> rows.getAdapter() != null);
        List<String> texts = texts(history);
        assertTrue(texts.toString(), texts.contains("Earning history") && texts.contains("BDT 5.0") && texts.contains("BONUS"));
        // Each ride row carries its payment type. Counting the "CASH" and "CARD" labels must
        // therefore give this week's ride counts from the report.
        assertEquals(week.get("totalCashCompletedRides").getAsInt(), texts.stream().filter("CASH"::equals).count());
        assertEquals(week.get("totalDigitalCompletedRide").getAsInt(), texts.stream().filter("CARD"::equals).count());
    }

    @Test
    public void freeBonusShowsTheReferralCodeAndOpensTheReferralHistory() {
        FreeBonus bonus = tap(R.id.navigation_profile, FreeBonus.class);
        waitFor(() -> !text(bonus, R.id.tvBonusEarned).isEmpty());
        assertEquals("DRV1001", text(bonus, R.id.tvReferralCode));
        assertEquals("Invite riders and drivers with your code: ৳ 5 for each rider, ৳ 50 for each driver who joins",
                text(bonus, R.id.tvBonusRule));
        // The earned text begins with the number of people who joined, followed by a space. That
        // number must match the row count of the referral history.
        int joined = Integer.parseInt(text(bonus, R.id.tvBonusEarned).split(" ")[0]);

        tapOn(bonus, R.id.tvReferralHistory);
        Activity history = follow(main);
        assertTrue(history instanceof ReferralHistoryActivity);
        RecyclerView rows = history.findViewById(R.id.rvNotifications);
        waitFor(() -> rows.getAdapter() != null);
        List<String> texts = texts(history);
        assertTrue(texts.toString(), texts.contains("Referral history") && texts.contains("Jamal Sheikh"));
        assertEquals(joined, rows.getAdapter().getItemCount());
        // The joining time is rendered in the default locale as day, short month and year on the
        // Wednesday of last week (sunday(1) plus three days), followed by a fixed time.
        String joinedAt = sunday(1).plusDays(3).format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.getDefault())) + " at 10:30 AM";
        assertTrue(texts.toString(), texts.contains(joinedAt));
    }

    @Test
    public void walletSummaryShowsRidesEarningsBalanceAndDues() {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_wallet, 0);
        // The drawer item swaps the content container, and the wait holds until the summary is the
        // fragment there.
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof SummaryFragment);
        Fragment summary = main.getSupportFragmentManager().findFragmentById(R.id.content);
        // The dues line is the one waited for, taken as the sign that the summary's figures have
        // arrived.
        waitFor(() -> !text(summary, R.id.tvSummaryDues).isEmpty());
        // Asking from LocalDateTime.MIN to now gives all-time totals.
        JsonObject all = report(LocalDateTime.MIN, LocalDateTime.now());
        // The rides figure is the sum of digital and cash completed rides, shown as a bare number.
        assertEquals(String.valueOf(all.get("totalDigitalCompletedRide").getAsInt() + all.get("totalCashCompletedRides").getAsInt()),
                text(summary, R.id.tvSummaryRides));
        assertEquals("৳ " + all.get("myTotalEarnings").getAsString(), text(summary, R.id.tvSummaryEarnings));
        assertEquals("৳ " + all.get("totalPayout").getAsString(), text(summary, R.id.tvSummaryAvailable));
        assertEquals("৳ " + all.get("pendingDeposit").getAsString(), text(summary, R.id.tvSummaryDues));
    }
}
