/*
 * Robolectric tests for the payout and promo bonus history screens and for two date converters
 * they use. Each test signs in against a backend of its own and restores the shared one
 * afterwards. The tests pick From and To dates through the date picker dialogs and compare the
 * screen texts with the totals the earnings report gives for the same days. Dates are worked out
 * relative to this week's Sunday, so results do not depend on the day the suite runs. One test
 * switches the default locale to Germany to check amounts still read with a dot.
 */
package com.garriza.drivilldriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.garriza.drivilldriver.activity.PayOutHistory;
import com.garriza.drivilldriver.activity.PromoBonusHistory;
import com.garriza.drivilldriver.Utilities.DateConvertor;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import server.EarningsApi;


@RunWith(RobolectricTestRunner.class)
public class PayoutHistoryTest extends AppTest {

    /** Payouts requested in other tests would show in this week's history, so these tests get a backend of their own. */
    @Before
    public void onAServerOfItsOwn() {
        // The private server must be in place before signIn, so the sign-in and every later call
        // reach it.
        ownServer();
        signIn();
    }

    @After
    public void sharedServer() {
        // JUnit runs this even when a test fails, so later classes never keep a private server.
        backToSharedServer();
    }

    /** Opens the screen as Earn & Pay does (no extras) and waits for the stand-in's answer. */
    private static Activity open(Class<? extends Activity> type) {
        Activity activity = Robolectric.buildActivity(type).setup().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    /** Taps the From or To field and sets that day in the date picker. */
    private static void pick(Activity activity, int field, Calendar day) {
        activity.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, as updateDate expects, so the value passes through
        // unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming a date makes the screen fetch again, and the next read must wait until the
        // dialog it shows has closed.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** This week's Sunday plus the given days. */
    private static Calendar sundayPlus(int days) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        // Setting DAY_OF_WEEK stays within the locale's week. If that week starts on Monday, then
        // on a Wednesday this lands on the coming Sunday, which is after now, so it steps back 7
        // days. On a Sunday it keeps today's date with an instant a moment earlier than now, so
        // nothing is subtracted.
        if (day.after(Calendar.getInstance())) day.add(Calendar.DATE, -7);
        // With this base, -7 is last week's Sunday and -1 last week's Saturday, so (-7, -1) spans
        // the whole previous week and (0, 6) the current one.
        day.add(Calendar.DATE, days);
        return day;
    }

    private static String format(String pattern, Calendar day) {
        // Locale.US keeps month names in English even when a test changes the default locale.
        return new SimpleDateFormat(pattern, Locale.US).format(day.getTime());
    }

    /** What Earn & Pay's report counts of this figure for these days, as the histories show an amount. */
    private static String counted(String figure, Calendar from, Calendar to) {
        // The range runs from the From day at 00:00:15 to the last second of the To day, and the
        // report's field is read as a double.
        JsonObject report = EarningsApi.report(server, DRIVER_MOBILE, LocalDateTime.parse(format("yyyy-MM-dd'T'00:00:15", from)),
                LocalDateTime.parse(format("yyyy-MM-dd'T'23:59:59", to)));
        // Double concatenation always writes a dot, so 55 becomes "BDT 55.0" whatever the default
        // locale.
        return "BDT " + report.get(figure).getAsDouble();
    }

    @Test
    public void payoutHistoryListsThePayoutsEarnAndPayCountsForPickedDates() {
        Activity screen = open(PayOutHistory.class);
        List<String> texts = texts(screen);   // nothing paid out yet this week
        // This week has no payouts on a private server yet, so the empty message and a zero total
        // both show.
        assertTrue(texts.toString(), texts.contains(screen.getString(R.string.no_history_found)) && texts.contains("BDT 0.0"));
        assertFalse(texts.toString(), texts.contains("COMPLETED"));

        pick(screen, R.id.llFromDate, sundayPlus(-7));
        pick(screen, R.id.llToDate, sundayPlus(-1));
        // The whole screen is compared in order: title, From, To, period total, the single
        // payout's amount, its date with time, and its status.
        assertEquals(List.of("Payout History", format("MMM dd yyyy", sundayPlus(-7)), format("MMM dd yyyy", sundayPlus(-1)),
                counted("balancePaidOut", sundayPlus(-7), sundayPlus(-1)), "BDT 55.0",
                format("dd MMM yyyy", sundayPlus(-3)) + " at 12:00 PM", "COMPLETED"), texts(screen));
    }

    /** Converters beside the date fields': a month-day-year date keeps its month, a 12-hour PM time its marker. */
    @Test
    public void datesKeepTheirMonthAndAfternoonTimesTheirMarker() throws Exception {
        // The input is month, day and year separated by spaces, so "03" becomes "Mar" and the day
        // and year stay as they are.
        assertEquals("Mar 15 2024", DateConvertor.Companion.changeMonthFormatRecieved("03 15 2024"));
        // The expected value is epoch seconds (millis / 1000) for 14:30 in the default time zone,
        // so "02:30 PM" must be read as the afternoon hour.
        assertEquals(new SimpleDateFormat("MMM dd yyyy HH:mm", Locale.US).parse("Mar 15 2024 14:30").getTime() / 1000,
                DateConvertor.Companion.getCurrentTimeStamp("Mar 15 2024 02:30 PM"));
    }

    @Test
    public void historiesShowTheAmountsWhereTheDeviceWritesADecimalComma() {
        Locale device = Locale.getDefault();
        // German formatting writes decimals with a comma, and both screens must still show the
        // amount with a dot and list their entries. The finally block restores the device locale
        // even if an assertion fails.
        Locale.setDefault(Locale.GERMANY);
        try {
            Activity payouts = open(PayOutHistory.class);
            pick(payouts, R.id.llFromDate, sundayPlus(-7));
            pick(payouts, R.id.llToDate, sundayPlus(-1));
            assertTrue(texts(payouts).toString(), texts(payouts).contains("BDT 55.0"));
            Activity bonuses = open(PromoBonusHistory.class);
            pick(bonuses, R.id.llFromDate, sundayPlus(-7));
            pick(bonuses, R.id.llToDate, sundayPlus(-1));
            assertTrue(texts(bonuses).toString(), texts(bonuses).contains("Jamal Sheikh"));
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void toDateBeforeFromDateIsRefused() {
        Activity screen = open(PayOutHistory.class);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // From is today and To is yesterday, so To comes before From and must be refused with a
        // toast while the To field stays empty.
        pick(screen, R.id.llFromDate, Calendar.getInstance());
        pick(screen, R.id.llToDate, yesterday);
        assertEquals("From Date should always be less than to date", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) screen.findViewById(R.id.tvToDate)).getText().toString());
    }

    @Test
    public void promoBonusHistoryListsThePromosAndBonusesEarnAndPayCountsForPickedDates() {
        // A referral that joins now adds a promo entry to this week's history before the screen
        // opens.
        EarningsApi.referralJoined(server, DRIVER_MOBILE, "Tanvir", "Ahmed", "provider");
        Activity screen = open(PromoBonusHistory.class);
        List<String> texts = texts(screen);
        // Index 3 holds the period total, which must match the report for this Sunday to Saturday;
        // index 4 is the newest entry's amount and index 5 its name.
        assertEquals(texts.toString(), counted("bonusFromDrivel", sundayPlus(0), sundayPlus(6)), texts.get(3));
        assertEquals(texts.toString(), "Tanvir Ahmed", texts.get(5));   // the newest: the driver who just joined
        assertEquals(texts.toString(), "BDT 50.0", texts.get(4));

        // Today is not before the default From date, so the pick is accepted, shown in MMM dd yyyy
        // form, and the new referral stays listed.
        pick(screen, R.id.llToDate, Calendar.getInstance());
        assertEquals(format("MMM dd yyyy", Calendar.getInstance()), ((TextView) screen.findViewById(R.id.tvToDate)).getText().toString());
        assertTrue(texts(screen).toString(), texts(screen).contains("Tanvir Ahmed"));
        pick(screen, R.id.llFromDate, sundayPlus(-7));
        pick(screen, R.id.llToDate, sundayPlus(-1));
        // For last week only the older seeded bonus appears, after the title, both dates and the
        // report's total.
        assertEquals(List.of("Promo Bonus History", format("MMM dd yyyy", sundayPlus(-7)), format("MMM dd yyyy", sundayPlus(-1)),
                counted("bonusFromDrivel", sundayPlus(-7), sundayPlus(-1)), "BDT 50.0", "Jamal Sheikh",
                format("dd MMM yyyy", sundayPlus(-4)) + " at 10:30 AM"), texts(screen));
    }
}
