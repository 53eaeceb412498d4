/*
 * Robolectric tests for the set-up before EmergencyHome: the hub's Emergency button, the sign-in
 * gate, the intro, the ID card profile filled from a QR scan, and the friends and family contacts.
 * The helpers stand in for other screens' answers: signUp fills in the sign-in screen and passes
 * its result back to the gate, scan answers the scanner request with a SCAN_RESULT extra, and pick
 * answers the contact picker with a set of SimpleContact. State is checked in preferences, in
 * database paths through read and write, and in toasts and started intents. setUp grants
 * READ_CONTACTS, and one test revokes it to exercise the permission request.
 */
package com.lorravan.sivagiri;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.firebase.ui.auth.SignInActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.lorravan.sivagiri.activity.IntroActivity;
import com.lorravan.sivagiri.activity.ProfileActivity;
import com.lorravan.sivagiri.activity.QRCodeActivity;
import com.lorravan.sivagiri.firebase.auth.FirebaseAuthenticationActivity;
import com.lorravan.sivagiri.friendsandfamily.FriendsFamilyRootActivity;
import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeSet;

import mx.com.quiin.contactpicker.SimpleContact;
import mx.com.quiin.contactpicker.ui.ContactPickerActivity;

import static com.lorravan.sivagiri.EmergencyTestSupport.idle;
import static com.lorravan.sivagiri.EmergencyTestSupport.click;
import static com.lorravan.sivagiri.EmergencyTestSupport.follow;
import static com.lorravan.sivagiri.EmergencyTestSupport.forResult;
import static com.lorravan.sivagiri.EmergencyTestSupport.next;
import static com.lorravan.sivagiri.EmergencyTestSupport.open;
import static com.lorravan.sivagiri.EmergencyTestSupport.prefs;
import static com.lorravan.sivagiri.EmergencyTestSupport.read;
import static com.lorravan.sivagiri.EmergencyTestSupport.signIn;
import static com.lorravan.sivagiri.EmergencyTestSupport.touch;
import static com.lorravan.sivagiri.EmergencyTestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in gate, ID card profile and emergency contacts: the set-up before EmergencyHome. */
@RunWith(RobolectricTestRunner.class)
public class EmergencySetUpTest {

    /**
     * Card data in the XML form the scanner returns, whose attributes fill the profile fields;
     * house, lm, loc, vtc and po are joined into the address.
     */
    static final String CARD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><PrintLetterBarcodeData uid=\"123412341234\""
            + " name=\"Asha K\" gender=\"F\" yob=\"1990\" house=\"12\" lm=\"Near Temple\" loc=\"Main Rd\" vtc=\"Townville\""
            + " po=\"Central\" dist=\"North\" state=\"Kerala\" pc=\"600001\"/>";

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    /** Signs in on the sign-in screen the gate opens; returns the gate after the result came back. */
    private FirebaseAuthenticationActivity signUp(FirebaseAuthenticationActivity gate, String email, String name) {
        // Takes the gate's pending request for SignInActivity and opens that screen with the same
        // intent, so its result can be passed back to the request.
        ShadowActivity.IntentForResult request = forResult(gate, SignInActivity.class);
        SignInActivity signIn = open(SignInActivity.class, request.intent);
        ((EditText) signIn.findViewById(android.R.id.text1)).setText(email);
        ((EditText) signIn.findViewById(android.R.id.text2)).setText(name);
        click(signIn, android.R.id.button1);
        // Robolectric does not deliver results between activities, so the sign-in screen's result
        // code and intent are handed to the gate here, and idle runs the work that follows.
        shadowOf(gate).receiveResult(request.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        idle();
        return gate;
    }

    /** Returns the scanner's answer to the QR screen, as the scanner sends it. */
    private void scan(QRCodeActivity qr, String contents) {
        // Clicks scan only when no request for a result is waiting, so each call answers exactly
        // one scanner request.
        if (shadowOf(qr).peekNextStartedActivityForResult() == null) {
            click(qr, R.id.scanButton);
        }
        ShadowActivity.IntentForResult request = forResult(qr, CaptureActivity.class);
        // The answer goes under SCAN_RESULT with RESULT_OK, as the scanner sends it.
        shadowOf(qr).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", contents));
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void pick(FriendsFamilyRootActivity contacts, SimpleContact... picked) {
        ShadowActivity.IntentForResult request = forResult(contacts, ContactPickerActivity.class);
        // The picker must be opened with a selection that filters contacts by mimetype.
        assertEquals("(mimetype=?)", request.intent.getStringExtra("CP_EXTRA_SELECTION"));
        // The picked contacts go back as a TreeSet under CP_SELECTED_CONTACTS, the extra the
        // screen reads.
        shadowOf(contacts).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("CP_SELECTED_CONTACTS", new TreeSet<>(Arrays.asList(picked))));
        idle();
    }

    /**
     * Counts the adapter's items rather than the visible child views.
     */
    private int rows(Activity contacts, int recycler) {
        return ((RecyclerView) contacts.findViewById(recycler)).getAdapter().getItemCount();
    }

    @Test
    public void wholeSetUpFromTheStart() {
        HomeActivity home = open(HomeActivity.class);
        click(home, R.id.openEmergency);
        // While signed out, the hub's Emergency button leads to the gate, and signing up there
        // returns control to it.
        FirebaseAuthenticationActivity gate = signUp(follow(home, FirebaseAuthenticationActivity.class), "asha@example.org", "Asha");

        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The user record at Users/uid matches the signed-in account and the stored preferences,
        // and has an FCM token.
        Map<?, ?> user = (Map<?, ?>) read("Users/" + uid);
        assertEquals(uid, user.get("uid"));
        assertEquals("asha@example.org", user.get("email"));
        assertEquals("Asha", user.get("disp_name"));
        assertEquals(prefs().getSPValue("profile_url"), user.get("profile_url"));
        // The first FirebaseMessaging log ends with the topic built from "pushNotification" plus
        // the new uid.
        assertTrue(ShadowLog.getLogsForTag("FirebaseMessaging").get(0).msg.endsWith("pushNotification" + uid));
        assertNotNull(user.get("fcm_token"));
        assertEquals(uid, prefs().getSPValue("uid"));
        assertEquals("Asha", prefs().getSPValue("disp_name"));
        assertEquals("asha@example.org", prefs().getSPValue("email"));

        // After sign-in the gate opens the intro, whose next button leads to the QR profile
        // screen.
        IntroActivity intro = follow(gate, IntroActivity.class);
        click(intro, R.id.introNextButton);
        QRCodeActivity qr = follow(intro, QRCodeActivity.class);
        // A full card plus the ticked terms box lets proceed open the contacts screen.
        scan(qr, CARD);
        ((CheckBox) qr.findViewById(R.id.checkBoxTerms)).setChecked(true);
        click(qr, R.id.proceedButton);

        FriendsFamilyRootActivity contacts = follow(qr, FriendsFamilyRootActivity.class);
        // The floating button on the first tab adds Mum to family; after selecting the second tab,
        // it adds Pal to friends.
        contacts.findViewById(R.id.fab).performClick();
        pick(contacts, new SimpleContact("Mum", "111"));
        ((android.support.design.widget.TabLayout) contacts.findViewById(R.id.tabs)).getTabAt(1).select();
        idle();
        contacts.findViewById(R.id.fab).performClick();
        pick(contacts, new SimpleContact("Pal", "333"));
        click(contacts, R.id.proceedButton);
        // With both lists filled, proceed sets the requirements flag and opens EmergencyHome.
        assertEquals("true", prefs().getSPValue("emergency_requirements_met"));
        EmergencyHome emergency = follow(contacts, EmergencyHome.class);
        assertTrue(emergency.findViewById(R.id.emergencyButton).isShown());

        // set up: the hub's Emergency goes straight to EmergencyHome, and to the gate once signed out
        click(home, R.id.openEmergency);
        // Once set up, the hub skips straight to EmergencyHome, and after sign-out it goes back to
        // the gate.
        next(home, EmergencyHome.class);
        FirebaseAuth.getInstance().signOut();
        click(home, R.id.openEmergency);
        next(home, FirebaseAuthenticationActivity.class);
    }

    @Test
    public void signedInGoesStraightToTheProfileAndCancelShowsTheToast() {
        // A user who is already signed in passes the gate without a sign-in screen, goes straight
        // to the QR screen, and has a token and preferences stored; with no photo, profile_url is
        // empty.
        signIn("u7", "Uma");
        FirebaseAuthenticationActivity gate = open(FirebaseAuthenticationActivity.class);
        next(gate, QRCodeActivity.class);
        assertNotNull(read("Users/u7/fcm_token"));
        assertEquals("u7", prefs().getSPValue("uid"));
        assertEquals("Uma", prefs().getSPValue("disp_name"));
        assertEquals("", prefs().getSPValue("profile_url"));
        assertEquals("u7@example.org", prefs().getSPValue("email"));

        FirebaseAuth.getInstance().signOut();
        gate = open(FirebaseAuthenticationActivity.class);
        ShadowActivity.IntentForResult request = forResult(gate, SignInActivity.class);
        // A cancelled sign-in shows a toast and starts nothing.
        shadowOf(gate).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals("You need to sign-in to use the emergency service", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(gate).getNextStartedActivity());
    }

    @Test
    public void idCardFillsTheProfileWhichIsSavedAndShown() {
        signIn("u1", "Asha");
        QRCodeActivity qr = open(QRCodeActivity.class);
        // Text that is not card XML is rejected with a toast.
        scan(qr, "not a card");
        assertEquals("Not a valid aadhar!", ShadowToast.getTextOfLatestToast());

        // missing parts of the address are left out; po ends it
        scan(qr, CARD.replace(" lm=\"Near Temple\" loc=\"Main Rd\"", ""));
        assertEquals("12,Townville,Central", text(qr, R.id.address1EditText));
        scan(qr, CARD);
        // The expected values and fields are matched by index; the same values are checked again
        // on the profile screen.
        String[] shown = {"123412341234", "Asha K", "12,Near Temple,Main Rd,Townville,Central", "North", "Kerala", "600001"};
        int[] fields = {R.id.uidEditText, R.id.nameEditText, R.id.address1EditText, R.id.districtEditText, R.id.stateEditText, R.id.pinEditText};
        for (int i = 0; i < fields.length; i++) {
            assertEquals(shown[i], text(qr, fields[i]));
        }

        // Proceed without the terms box ticked only shows a toast.
        click(qr, R.id.proceedButton);
        assertEquals("Please agree to the terms and policy!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(qr).getNextStartedActivity());
        ((CheckBox) qr.findViewById(R.id.checkBoxTerms)).setChecked(true);
        click(qr, R.id.proceedButton);
        next(qr, FriendsFamilyRootActivity.class);
        // Proceeding records that the profile was updated and writes the address and pin code
        // under Users/u1.
        assertEquals("true", prefs().getSPValue("profileUpdated"));
        assertEquals("12,Near Temple,Main Rd,Townville,Central", read("Users/u1/home_address"));
        assertEquals("600001", read("Users/u1/pincode"));

        // The email is written into the database so that the profile screen can show it from
        // there.
        write("Users/u1/email", "u1@example.org");
        ProfileActivity profile = open(ProfileActivity.class,
                new Intent(qr, ProfileActivity.class).putExtra("parentActivity", "EmergencyHome"));
        int[] values = {R.id.profileIdNumber, R.id.profileName, R.id.profileAddress, R.id.profileDistrict, R.id.profileState, R.id.profilePin};
        for (int i = 0; i < values.length; i++) {
            assertEquals(shown[i], text(profile, values[i]));
        }
        assertEquals("u1@example.org", text(profile, R.id.profileEmail));

        QRCodeActivity again = open(QRCodeActivity.class);
        // Back on the QR screen finishes it.
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void contactsArePickedWithoutDuplicatesDeletedAndRequiredToProceed() {
        signIn("u1", "Asha");
        // With READ_CONTACTS denied, the floating button asks for it; granting it and passing the
        // result with request code 16 lets the picker open.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        FriendsFamilyRootActivity contacts = open(FriendsFamilyRootActivity.class);
        contacts.findViewById(R.id.fab).performClick();
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(contacts).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        contacts.onRequestPermissionsResult(16, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        pick(contacts, new SimpleContact("Mum", "111"), new SimpleContact("Dad", "222"));
        contacts.findViewById(R.id.fab).performClick();
        // Mum again and a contact with no number: the missing number gives a toast, the list stays
        // at two, and entries are stored under family keyed by number.
        pick(contacts, new SimpleContact("Mum", "111"), new SimpleContact("Nobody", null));
        assertEquals("Contacts without a phone number can not be added !", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows(contacts, R.id.recycler_view_family));
        assertEquals(2, ((Map<?, ?>) read("Users/u1/family")).size());
        assertEquals("{contact=111, name=Mum}", String.valueOf(read("Users/u1/family/111")));

        // With no friends yet, proceed is refused with a toast.
        click(contacts, R.id.proceedButton);
        assertEquals("Please add atleast one contact to friends and family", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(contacts).getNextStartedActivity());

        RecyclerView family = contacts.findViewById(R.id.recycler_view_family);
        // Touching a row with true brings up a confirmation dialog; its positive button deletes
        // the row from the list, the database and the family preference, and only Mum remains.
        touch(family, 0, true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, rows(contacts, R.id.recycler_view_family));
        assertEquals(1, ((Map<?, ?>) read("Users/u1/family")).size());
        assertTrue(prefs().getSPValue("family").contains("Mum") && !prefs().getSPValue("family").contains("Dad"));
        // Deleting the last family contact is refused, so the list keeps its one row.
        touch(family, 0, true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Atleast one contact is mandatory!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows(contacts, R.id.recycler_view_family));

        // Back still finishes the screen, but the requirements flag is never set to "true".
        contacts.onBackPressed(); // no friends yet
        assertTrue(contacts.isFinishing());
        assertFalse("true".equals(prefs().getSPValue("emergency_requirements_met")));
    }

    /** With the preferences empty (a new install), the lists come back from the database. */
    @Test
    public void contactsComeBackFromTheDatabaseAndTheEditorHidesProceed() {
        // With empty preferences, both lists load from Users/u1, and the friends list is copied
        // back into preferences.
        signIn("u1", "Asha");
        write("Users/u1/family/111", new com.lorravan.sivagiri.json.EmergencyContact("111", "Mum"));
        write("Users/u1/friends/333", new com.lorravan.sivagiri.json.EmergencyContact("333", "Pal"));
        FriendsFamilyRootActivity contacts = open(FriendsFamilyRootActivity.class);
        assertEquals(1, rows(contacts, R.id.recycler_view_family));
        ((ViewPager) contacts.findViewById(R.id.container)).setCurrentItem(1);
        idle();
        assertEquals(1, rows(contacts, R.id.recycler_view_friends));
        assertTrue(prefs().getSPValue("friends").contains("Pal"));
        assertEquals(View.VISIBLE, contacts.findViewById(R.id.proceed_block).getVisibility());

        // Opened from EmergencyHome with previousActivity, the screen hides the proceed block and
        // starts nothing by itself.
        FriendsFamilyRootActivity editor = open(FriendsFamilyRootActivity.class,
                new Intent(contacts, FriendsFamilyRootActivity.class).putExtra("previousActivity", "EmergencyHome"));
        assertEquals(View.GONE, editor.findViewById(R.id.proceed_block).getVisibility());
        assertNull(shadowOf(editor).getNextStartedActivity());
        // the set-up screen with both lists stored goes on by itself
        next(open(FriendsFamilyRootActivity.class), EmergencyHome.class);
    }
}
