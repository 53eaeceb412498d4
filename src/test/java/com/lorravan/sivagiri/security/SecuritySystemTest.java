/*
 * Exercises the security system's screens under Robolectric, entering through the home screen's
 * button and building each next screen from the intent the previous one started. The tests cover
 * browsing missing-kid posts and the crime list, posting, reporting, editing and deleting, and the
 * form checks that gate each save. Every test starts signed out with an emptied database and three
 * small files in the public Pictures folder. The photo picker is stood in for by handing back
 * absolute paths as its result. Data is seeded and read back through FirebaseDatabase, and the
 * main looper is advanced 500 ms after each step. The 2000dp height qualifier gives each window
 * room for several list rows.
 */
package com.lorravan.sivagiri.security;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.lorravan.sivagiri.HomeActivity;
import com.lorravan.sivagiri.R;
import com.lorravan.sivagiri.activity.SecuritySystemActivity;

import me.iwf.photopicker.PhotoPickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import static com.lorravan.sivagiri.EmergencyTestSupport.field;
import static com.lorravan.sivagiri.EmergencyTestSupport.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The security system's jobs, driven through its screens from the hub. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SecuritySystemTest {

    /**
     * Uid of the signed-in user; a post seeded with it counts as that user's own, which shows the
     * settings control on its card instead of the report row.
     */
    private static final String ME = "uid-me";
    private File pictures;
    /**
     * file: URI of c.png, used both as the user's photo and as the first image of every seeded
     * post, so stored copies under the app's files folder can be told apart from it.
     */
    private String photoUrl;

    @Before
    public void setUp() throws IOException {
        // Signing out first means each test decides for itself whether anyone is signed in; the
        // signed-out test relies on this.
        FirebaseAuth.getInstance().signOut();
        FirebaseDatabase.getInstance().getReference().removeValue();
        pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // Writes the same few bytes into a.png, b.png and c.png; gone.png is never written, so
        // picking it yields a path with no file behind it.
        for (String name : new String[]{"a.png", "b.png", "c.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(pictures, name))) {
                out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
            }
        }
        photoUrl = Uri.fromFile(new File(pictures, "c.png")).toString();
        // Settles anything the sign-out and the database reset queued before the test starts.
        idle();
    }

    private void signIn() {
        // Sets the current user directly with uid ME, an email, a display name and photoUrl as the
        // photo; the forms prefill their contact fields from these.
        FirebaseAuth.getInstance().updateCurrentUser(new FirebaseUser(ME, "ann@mail.com", "Ann", Uri.parse(photoUrl)));
    }

    private static void idle() {
        // Advances the main looper's clock by 500 ms and runs every task that falls due, so posts
        // delayed up to that long run too, not only tasks due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Builds a map from alternating key and value arguments; a repeated key keeps its last value,
     * and an odd argument count throws when kv[i + 1] is read.
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /**
     * Formats the time the given number of hours before now in UTC with a numeric zone. For
     * example, hoursAgo(2) at 12:00:00 UTC gives that date at 10:00:00 +0000, which the cards are
     * expected to show as "2 hours ago".
     */
    private static String hoursAgo(int hours) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss ZZZ");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date(System.currentTimeMillis() - hours * 3600000L));
    }

    /**
     * Keys the URLs as image0, image1 and so on, each holding a map with one "image" entry. This
     * is the shape assertStoredUnder and the edit tests read back, so two URLs give two children,
     * image0 and image1.
     */
    private static Map<String, Object> images(String... urls) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < urls.length; i++) m.put("image" + i, map("image", urls[i]));
        return m;
    }

    /**
     * Writes one post with fourteen fields under missing_kids/key. Its two images are photoUrl and
     * a file: URI with no file behind it, and it is dated two hours back. A null reports value
     * leaves that child out, since Firebase stores no child for null.
     */
    private void seedPost(String key, String uid, String kid, Object reports) {
        FirebaseDatabase.getInstance().getReference("missing_kids").child(key).setValue(map(
                "kidname", kid, "description", "Last seen at the market", "contactname", "Ravi",
                "email", "ravi@mail.com", "phone", "9876543210", "address", "Main Road 1", "pin", "695001",
                "posted", "Police", "date", hoursAgo(2), "profiledp", photoUrl, "postedname", "Ravi",
                "posted_uid", uid, "images", images(photoUrl, "file:///x/old.png"), "reports", reports));
    }

    /**
     * A sighting dated the given number of hours back, with eight fields, the same count a report
     * saved through the report screen is expected to have.
     */
    private static Map<String, Object> report(String name, int hoursAgo) {
        return map("name", name, "description", "Near the bus stand", "location", "Bus stand", "email", "s@mail.com",
                "phone", "9123456780", "date", hoursAgo(hoursAgo), "profiledp", "file:///x/p.png", "images", images("file:///x/r.png"));
    }

    /** The one child of a node, as a map. */
    private static Map<String, Object> only(String path) {
        // Fails unless the node holds exactly one child, then returns that child; an absent node
        // makes node null, so the size call throws.
        Map<?, ?> node = (Map<?, ?>) read(path);
        assertEquals(1, node.size());
        return (Map<String, Object>) node.values().iterator().next();
    }

    /**
     * Enters through the home screen's button so the hub's own intent is used, checks that it
     * targets SecuritySystemActivity, then builds that screen from it and idles so its lists load
     * from the database.
     */
    private SecuritySystemActivity openSecurity() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.securitySystemButton).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SecuritySystemActivity.class.getName(), intent.getComponent().getClassName());
        SecuritySystemActivity activity = Robolectric.buildActivity(SecuritySystemActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Takes the next intent the screen started, checks its target class, then builds and idles
     * that screen, so each test walks the same hand-offs a user would.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Taps the picker control and hands back the Pictures files as the photo picker returns them. */
    private void pick(Activity activity, int control, int maxCount, String... names) {
        activity.findViewById(control).performClick();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("me.iwf.photopicker.PhotoPickerActivity", started.getComponent().getClassName());
        // The screen must ask the picker for at most maxCount photos; -1 would mean the extra was
        // never set.
        assertEquals(maxCount, started.getIntExtra("MAX_COUNT", -1));
        ArrayList<String> paths = new ArrayList<>();
        for (String name : names) paths.add(new File(pictures, name).getAbsolutePath());
        // Hands back the chosen absolute paths under SELECTED_PHOTOS with RESULT_OK, as the picker
        // library returns them, then idles so the screen shows them.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", paths));
        idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        // Searches from the decor view, so any view in the activity's window is found.
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The card of the given adapter position in the missing-kids list. */
    private static View card(Activity activity, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // callers only ask for positions on screen.
        RecyclerView list = activity.findViewById(R.id.recycleMissingKids);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The card drawn at the top of a list. */
    private static View top(RecyclerView list) {
        // Picks the child with the smallest top rather than child 0, since child order need not
        // match on-screen order; on a tie the earlier child is kept.
        View top = list.getChildAt(0);
        for (int i = 1; i < list.getChildCount(); i++) if (list.getChildAt(i).getTop() < top.getTop()) top = list.getChildAt(i);
        return top;
    }

    /**
     * Checks that image0 through image(count - 1) each point to an existing file whose folder ends
     * in /files/ followed by the given folder. This shows the uploads were copied under the app's
     * files area; each URL doubles as the failure message.
     */
    private static void assertStoredUnder(String folder, Object imagesNode, int count) {
        Map<?, ?> images = (Map<?, ?>) imagesNode;
        assertEquals(count, images.size());
        for (int i = 0; i < count; i++) {
            String url = (String) ((Map<?, ?>) images.get("image" + i)).get("image");
            File file = new File(Uri.parse(url).getPath());
            assertTrue(url, file.isFile() && file.getParent().endsWith("/files/" + folder));
        }
    }

    @Test
    public void browseShowsPostsNewestFirstWithReportsAndCrimeList() {
        signIn();
        // k1 belongs to another user and has two reports, five and one hours old; k2 is the
        // signed-in user's own post and has none.
        seedPost("k1", "uid-other", "Arun", map("-A1", report("Old Sighter", 5), "-A2", report("New Sighter", 1)));
        seedPost("k2", ME, "Bala", null);
        FirebaseDatabase.getInstance().getReference("crime_list").setValue(map(
                "c1", map("name", "Thief One", "description", "Bag snatching", "date", "01-01-2020", "images", images(photoUrl)),
                "c2", map("name", "Thief Two", "description", "Pickpocket", "date", "02-01-2020", "images", images(photoUrl))));
        SecuritySystemActivity activity = openSecurity();

        RecyclerView list = activity.findViewById(R.id.recycleMissingKids);
        assertEquals(2, list.getAdapter().getItemCount());
        // The card drawn on top is k2, while adapter position 0 holds k1, so the list draws its
        // adapter order bottom up.
        View mine = top(list);
        assertEquals("Bala", text(mine, R.id.tv_kidsname));
        // Own posts show the settings control and hide the report row with GONE. Other users'
        // posts keep the control's space as INVISIBLE and show the report row.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.missing_kid_settings).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.linear_layout_report).getVisibility());
        assertEquals("Reports(0)", text(mine, R.id.reported_count));

        View other = card(activity, 0);
        assertEquals("Arun", text(other, R.id.tv_kidsname));
        assertEquals("2 hours ago", text(other, R.id.tv_date));
        assertEquals("Police", text(other, R.id.tv_postedby));
        assertEquals("695001", text(other, R.id.tv_pin));
        assertEquals(2, ((RecyclerView) other.findViewById(R.id.imageswitching_recycler)).getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, other.findViewById(R.id.missing_kid_settings).getVisibility());
        // The count covers both reports, and the row shows the one-hour-old sighting rather than
        // the first key, -A1.
        assertEquals("Reports(2)", text(other, R.id.reported_count));
        assertEquals(View.VISIBLE, other.findViewById(R.id.linear_layout_report).getVisibility());
        assertEquals("New Sighter", text(other, R.id.reorter_name__kid));
        assertEquals("1 hour ago", text(other, R.id.reported_date));

        // A sighting of mine comes in as the other post is taken down
        FirebaseDatabase.getInstance().getReference("missing_kids").child("k2").child("reports").push().setValue(report("Third Sighter", 0));
        FirebaseDatabase.getInstance().getReference("missing_kids").child("k1").removeValue();
        idle();
        assertEquals("Third Sighter", text(card(activity, 0), R.id.reorter_name__kid));

        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // The second tab shows the crime list; c2, dated later, is expected to be drawn on top,
        // with its one image in the card's strip.
        idle();
        RecyclerView crimes = activity.findViewById(R.id.recyclerCrimelist);
        assertEquals(2, crimes.getAdapter().getItemCount());
        View newest = top(crimes);
        assertEquals("Thief Two", text(newest, R.id.tv_crime_name));
        assertEquals("Pickpocket", text(newest, R.id.tv_crime_description));
        assertEquals("Posted on : 02-01-2020", text(newest, R.id.tv_crime_date));
        assertEquals(1, ((RecyclerView) newest.findViewById(R.id.crime_images)).getAdapter().getItemCount());
    }

    @Test
    public void postMissingKidStoresPhotosAndPost() {
        signIn();
        SecuritySystemActivity security = openSecurity();
        security.findViewById(R.id.addKid).performClick();
        MissingKidsPostActivity post = follow(security, MissingKidsPostActivity.class);
        // The form is prefilled with the signed-in user's display name and email.
        assertEquals("Ann", text(post, R.id.edt_missing_contactname));
        assertEquals("ann@mail.com", text(post, R.id.edt_missing_email));
        pick(post, R.id.iv_missingkidimage, 5, "a.png", "b.png");
        // After a pick the picker control hides, and the strip shows the two chosen photos.
        assertEquals(View.INVISIBLE, post.findViewById(R.id.iv_missingkidimage).getVisibility());
        assertEquals(2, ((RecyclerView) post.findViewById(R.id.image_viewing)).getAdapter().getItemCount());
        type(post, R.id.edt_missing_kidname, "Chinnu");
        type(post, R.id.edt_missing_kid_description, "Red shirt");
        type(post, R.id.edt_missing_address, "Lake View");
        type(post, R.id.edt_missing_pincode, "695002");
        type(post, R.id.edt_missing_phone_number, "9876501234");
        post.findViewById(R.id.btn_missingkid_post).performClick();
        idle();

        // A successful save finishes the form and writes one post with poster type "Parent" and
        // the user's uid, photo and name. It also carries a UTC date, thirteen fields in all, and
        // both photos copied under files/missing_kids.
        assertTrue(post.isFinishing());
        Map<String, Object> kid = only("missing_kids");
        assertEquals("Chinnu", kid.get("kidname"));
        assertEquals("Parent", kid.get("posted"));
        assertEquals(ME, kid.get("posted_uid"));
        assertEquals(photoUrl, kid.get("profiledp"));
        assertEquals("Ann", kid.get("postedname"));
        assertTrue(((String) kid.get("date")).matches("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d:\\d\\d \\+0000"));
        assertEquals(13, kid.size());
        assertStoredUnder("missing_kids", kid.get("images"), 2);
        // Each post also writes one missing_notification entry carrying the kid's name, and the
        // open list shows the new post on top.
        assertEquals("Chinnu", only("missing_notification").get("kid_name"));
        assertEquals("Chinnu", text(top((RecyclerView) security.findViewById(R.id.recycleMissingKids)), R.id.tv_kidsname));
    }

    @Test
    public void postFormChecksFieldsInOrderWithPhonePinAndEmailRules() {
        signIn();
        MissingKidsPostActivity post = Robolectric.buildActivity(MissingKidsPostActivity.class).setup().get();
        View button = post.findViewById(R.id.btn_missingkid_post);
        post.findViewById(R.id.iv_missingkidimage).performClick();   // the picker's Done with nothing ticked
        Intent started = shadowOf(post).getNextStartedActivityForResult().intent;
        // Builds the real picker screen from the intent the form started, taps the first view of
        // its content, then passes the picker's own result code and intent back to the form
        // unchanged.
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, started).setup().get();
        ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
        shadowOf(post).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        button.performClick();
        // With no photo chosen, the image is checked first and reported by a toast rather than by
        // a field error.
        assertEquals("Pls choose an image", ShadowToast.getTextOfLatestToast());
        pick(post, R.id.iv_missingkidimage, 5, "a.png");
        // Clears the two fields prefilled from the account, so their checks can be reached.
        type(post, R.id.edt_missing_contactname, "");
        type(post, R.id.edt_missing_email, "");
        int name = R.id.edt_missing_kidname, pin = R.id.edt_missing_pincode, phone = R.id.edt_missing_phone_number, mail = R.id.edt_missing_email;
        Object[][] steps = { // field set, its value -> field that must show the error, the error
                {0, null, name, "Please fill name"},
                {name, "Chinnu", R.id.edt_missing_kid_description, "Please Fill Description Field"},
                {R.id.edt_missing_kid_description, "Red shirt", R.id.edt_missing_contactname, "Please fill contact person name"},
                {R.id.edt_missing_contactname, "Ann", R.id.edt_missing_address, "Plese Enter Your Address"},
                {R.id.edt_missing_address, "Lake View", pin, "Please enter valid pin number"},
                {pin, "69500", pin, "Please enter valid pin number"},
                {pin, "695001", phone, "Please Enter valid Number"},
                {phone, "987654321", phone, "Please Enter valid Number"},
                {phone, "98765432101", mail, "Fill Email Field"},
                {mail, "ann@mail", mail, "Fill Email Field"},
        };
        // Each step sets one field, clears the error on the field expected to complain so a stale
        // error cannot pass, clicks, and compares the new error. The order shows the checks run
        // top to bottom and stop at the first failure. A five-digit pin and a nine-digit phone
        // fail, while 695001 and the eleven-digit 98765432101 pass.
        for (Object[] step : steps) {
            if ((Integer) step[0] != 0) type(post, (Integer) step[0], (String) step[1]);
            EditText field = post.findViewById((Integer) step[2]);
            field.setError(null);
            button.performClick();
            assertEquals(step[3], String.valueOf(field.getError()));
        }
        // None of the failed clicks may have written a post.
        idle();
        assertNull(read("missing_kids"));
        // An email with dots, an underscore, digits, capitals and a two-part domain passes, and
        // the post saves with the eleven-digit phone as typed.
        type(post, mail, "ann.b_1@Mail2.co.in");
        button.performClick();
        idle();
        assertTrue(post.isFinishing());
        assertEquals("98765432101", only("missing_kids").get("phone"));
    }

    @Test
    public void detailShowsPostImagesReportsAndCalls() {
        signIn();
        seedPost("k1", "uid-other", "Arun", map("-A1", report("Old Sighter", 5), "-A2", report("New Sighter", 1)));
        seedPost("k2", "uid-other", "Bala", null);
        FirebaseDatabase.getInstance().getReference("missing_kids").child("k2").child("images").setValue(images(photoUrl));
        SecuritySystemActivity security = openSecurity();
        // k2's images are replaced by one URL, so card 1 passes one image key, while card 0 (k1)
        // passes two.
        card(security, 1).performClick();
        assertEquals(1, shadowOf(security).getNextStartedActivity().getStringArrayListExtra("Image_key").size());
        card(security, 0).performClick();
        // peek leaves the intent queued, so follow can build the detail screen from it.
        assertEquals(2, shadowOf(security).peekNextStartedActivity().getStringArrayListExtra("Image_key").size());
        MissingKidDetailViewPageActivity detail = follow(security, MissingKidDetailViewPageActivity.class);

        assertEquals("Arun", text(detail, R.id.tv_detail_kidsname));
        assertEquals("Ravi", text(detail, R.id.tv_contactname));
        assertEquals("2 hours ago", text(detail, R.id.tv_detail_date));
        assertEquals(2, ((RecyclerView) detail.findViewById(R.id.imageswitching_recycler)).getAdapter().getItemCount());
        RecyclerView reports = detail.findViewById(R.id.rv_reports_display);
        assertEquals(2, reports.getAdapter().getItemCount());
        View newest = top(reports);
        assertEquals("New Sighter", text(newest, R.id.tv_report_current_user));
        assertTrue(text(newest, R.id.tv_detail_desccription).contains("Location : Bus stand"));

        // Without CALL_PHONE, the first tap requests it and starts no call; once the permission is
        // granted, the tap dials the post's phone as a tel: URI.
        detail.findViewById(R.id.tv_call).performClick();
        assertEquals(android.Manifest.permission.CALL_PHONE, shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);
        assertNotEquals(Intent.ACTION_CALL, shadowOf(detail).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        detail.findViewById(R.id.tv_call).performClick();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel", call.getData().getScheme());
        assertEquals("9876543210", call.getData().getSchemeSpecificPart().trim());

        // The report button hands the post's key, k1, to the report screen.
        detail.findViewById(R.id.tv_report).performClick();
        assertEquals("k1", follow(detail, MissingReportActivity.class).getIntent().getStringExtra("key"));
    }

    @Test
    public void cardStripsKeepTheirOwnPhotosWhenTheListJumps() {
        // Post k holds k % 5 + 1 photos, so k7 holds 3; a strip showing another row's count would
        // reveal a recycled view still bound to old photos.
        for (int k = 0; k < 10; k++) {
            seedPost("k" + k, "uid-other", "Kid" + k, null);
            FirebaseDatabase.getInstance().getReference("missing_kids").child("k" + k).child("images")
                    .setValue(images(Collections.nCopies(k % 5 + 1, photoUrl).toArray(new String[0])));
        }
        RecyclerView list = openSecurity().findViewById(R.id.recycleMissingKids);
        // Jumping to the end and back forces rows to be recycled and bound again before the strips
        // are checked.
        for (int position : new int[]{0, 9, 0}) {
            list.scrollToPosition(position);
            idle();
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder row = list.getChildViewHolder(list.getChildAt(i));
            RecyclerView strip = row.itemView.findViewById(R.id.imageswitching_recycler);
            assertEquals(row.getAdapterPosition() % 5 + 1, strip.getAdapter().getItemCount());
        }
    }

    @Test
    public void reportSightingFromCardIsStoredAndCounted() {
        signIn();
        seedPost("k1", "uid-other", "Arun", map("-A1", report("Old Sighter", 5)));
        SecuritySystemActivity security = openSecurity();
        assertEquals("Reports(1)", text(card(security, 0), R.id.reported_count));
        card(security, 0).findViewById(R.id.btn_report).performClick();
        MissingReportActivity report = follow(security, MissingReportActivity.class);
        assertEquals("Ann", text(report, R.id.edt_contact_person_name));

        // With no photo picked, the toast is the first complaint.
        report.findViewById(R.id.btn_report).performClick();
        assertEquals("Please pick a image", ShadowToast.getTextOfLatestToast());
        pick(report, R.id.iv_reported_kid_image, 5, "a.png");
        type(report, R.id.edt_report_location_name, "Beach");
        type(report, R.id.edt_report_kid_description, "With a woman");
        // A five-digit phone is refused with a field error on the phone box.
        type(report, R.id.edt_parent_report_phone, "12345");
        report.findViewById(R.id.btn_report).performClick();
        assertEquals("Enter Valid Number", String.valueOf(((EditText) report.findViewById(R.id.edt_parent_report_phone)).getError()));
        type(report, R.id.edt_parent_report_phone, "9123456789");
        report.findViewById(R.id.btn_report).performClick();
        idle();

        // The new report is whichever key is not -A1. It has eight fields, carries the signed-in
        // user's name and email with the typed location and phone, and its photo is copied under
        // files/missing_kids_reports.
        assertTrue(report.isFinishing());
        Map<?, ?> reports = (Map<?, ?>) read("missing_kids/k1/reports");
        assertEquals(2, reports.size());
        reports.remove("-A1");
        Map<?, ?> added = (Map<?, ?>) reports.values().iterator().next();
        assertEquals("Beach", added.get("location"));
        assertEquals("Ann", added.get("name"));
        assertEquals("9123456789", added.get("phone"));
        assertEquals("ann@mail.com", added.get("email"));
        assertEquals(8, added.size());
        assertStoredUnder("missing_kids_reports", added.get("images"), 1);
        // The open card updates its count to 2 and shows the new reporter as the newest sighting.
        View card = card(security, 0);
        assertEquals("Reports(2)", text(card, R.id.reported_count));
        assertEquals("Ann", text(card, R.id.reorter_name__kid));
    }

    /**
     * Opens the settings popup on card 0 and calls the menu's listener with the chosen item
     * directly; card 0 must be an own post, since only those show the control.
     */
    private static void chooseFromCardMenu(Activity security, int item) {
        card(security, 0).findViewById(R.id.missing_kid_settings).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    @Test
    public void editOwnPostKeepsStoredPhotosAndAddsNewOnes() {
        signIn();
        seedPost("k1", ME, "Arun", map("-A1", report("Old Sighter", 5)));
        SecuritySystemActivity security = openSecurity();
        chooseFromCardMenu(security, R.id.item_edit);
        UpdationActivity edit = follow(security, UpdationActivity.class);
        assertEquals("Arun", text(edit, R.id.edt_missing_kidname));
        // The stored poster type "Police" checks the police radio button and relabels the contact
        // field as "Station Name"; both stored images appear in the strip.
        assertTrue(((RadioButton) edit.findViewById(R.id.radioPolice)).isChecked());
        assertEquals("Station Name", text(edit, R.id.tv_cname));
        assertEquals(2, ((RecyclerView) edit.findViewById(R.id.image_viewing)).getAdapter().getItemCount());

        // The add control offers 3 slots, five minus the two stored images; the later tests get 2
        // after three images and 5 after none.
        pick(edit, R.id.iv_add_images, 3, "b.png");
        assertEquals(3, ((RecyclerView) edit.findViewById(R.id.image_viewing)).getAdapter().getItemCount());
        type(edit, R.id.edt_missing_kidname, "Arun Kumar");
        // The edit form accepts a phone with a plus sign and a space and stores it as typed.
        type(edit, R.id.edt_missing_phone_number, "+91 98765");
        edit.findViewById(R.id.btn_missingkid_updation).performClick();
        idle();

        // Saving finishes the editor and reopens the security screen. The single report is kept,
        // and both stored URLs stay as image0 and image1 even though one has no file behind it.
        // The new photo is appended as image2 and points to a real file.
        assertTrue(edit.isFinishing());
        assertEquals(SecuritySystemActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        Map<?, ?> kid = (Map<?, ?>) read("missing_kids/k1");
        assertEquals("Arun Kumar", kid.get("kidname"));
        assertEquals("+91 98765", kid.get("phone"));
        assertEquals(1, ((Map<?, ?>) kid.get("reports")).size());
        Map<?, ?> images = (Map<?, ?>) kid.get("images");
        assertEquals(photoUrl, ((Map<?, ?>) images.get("image0")).get("image"));
        assertEquals("file:///x/old.png", ((Map<?, ?>) images.get("image1")).get("image"));
        assertTrue(new File(Uri.parse((String) ((Map<?, ?>) images.get("image2")).get("image")).getPath()).isFile());
    }

    @Test
    public void editUploadsEveryPickedPhotoAfterASecondPickAndARemove() {
        signIn();
        seedPost("k1", ME, "Arun", null);
        SecuritySystemActivity security = openSecurity();
        chooseFromCardMenu(security, R.id.item_edit);
        UpdationActivity edit = follow(security, UpdationActivity.class);
        // Two picks of one photo each, the second offered two slots, then the removal of position
        // 1, must leave photoUrl plus both new photos.
        pick(edit, R.id.iv_add_images, 3, "a.png");
        pick(edit, R.id.iv_add_images, 2, "b.png");
        RecyclerView strip = edit.findViewById(R.id.image_viewing);
        strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_remove_image).performClick();   // file:///x/old.png
        edit.findViewById(R.id.btn_missingkid_updation).performClick();
        idle();

        Map<?, ?> images = (Map<?, ?>) read("missing_kids/k1/images");
        assertEquals(3, images.size());
        assertEquals(photoUrl, ((Map<?, ?>) images.get("image0")).get("image"));
        for (String key : new String[]{"image1", "image2"}) {
            String url = (String) ((Map<?, ?>) images.get(key)).get("image");
            // Both new photos must be stored under the app's files folder, which shows that the
            // first pick was not dropped by the second.
            assertTrue(url, url.startsWith(Uri.fromFile(edit.getFilesDir()).toString()));
        }
    }

    @Test
    public void editWithEveryPhotoRemovedAsksForOne() {
        signIn();
        seedPost("k1", ME, "Arun", null);
        SecuritySystemActivity security = openSecurity();
        chooseFromCardMenu(security, R.id.item_edit);
        UpdationActivity edit = follow(security, UpdationActivity.class);
        RecyclerView strip = edit.findViewById(R.id.image_viewing);
        // Removes position 0 twice, idling between so the strip rebinds, which empties it.
        for (int i = 0; i < 2; i++) {
            strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_remove_image).performClick();
            idle();
        }
        edit.findViewById(R.id.btn_missingkid_updation).performClick();
        idle();
        // With no image left, saving is refused with the same toast the post form uses; one pick
        // then lets the edit save with a single image.
        assertEquals("Pls choose an image", ShadowToast.getTextOfLatestToast());
        pick(edit, R.id.iv_add_images, 5, "a.png");
        edit.findViewById(R.id.btn_missingkid_updation).performClick();
        idle();
        assertTrue(edit.isFinishing());
        assertEquals(1, ((Map<?, ?>) read("missing_kids/k1/images")).size());
    }

    @Test
    public void closedScreensStopListening() throws Exception {
        signIn();
        seedPost("k1", "uid-other", "Arun", null);
        // Takes the database's registrations list via field; its size counts the listeners
        // attached.
        List<?> listening = (List<?>) field(FirebaseDatabase.getInstance(), "registrations");
        int before = listening.size();
        ActivityController<SecuritySystemActivity> security = Robolectric.buildActivity(SecuritySystemActivity.class).setup();
        idle();
        int open = listening.size();
        security.recreate();   // the device is turned
        idle();
        // Recreating the screen must release the old instance's listeners, so the count matches
        // the first open.
        assertEquals(open, listening.size());
        card(security.get(), 0).performClick();
        Intent intent = shadowOf(security.get()).getNextStartedActivity();
        // Once the detail screen and the list are both destroyed, the count must return to its
        // value before either opened.
        Robolectric.buildActivity(MissingKidDetailViewPageActivity.class, intent).setup().pause().stop().destroy();
        security.pause().stop().destroy();
        assertEquals(before, listening.size());
    }

    @Test
    public void deleteOwnPostArchivesItFirst() {
        signIn();
        seedPost("k1", ME, "Arun", map("-A1", report("Old Sighter", 5)));
        // Read before deleting, so the archived copy can be compared with the whole post, reports
        // included.
        Object before = read("missing_kids/k1");
        SecuritySystemActivity security = openSecurity();
        chooseFromCardMenu(security, R.id.item_delete);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirms the delete in the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertNull(read("missing_kids/k1"));
        assertEquals(before, read("missing_deleted/k1"));
        assertEquals("Successfully Deleted", ShadowToast.getTextOfLatestToast());
        // The post is gone from its node, copied unchanged under missing_deleted, and removed from
        // the open list.
        assertEquals(0, ((RecyclerView) security.findViewById(R.id.recycleMissingKids)).getAdapter().getItemCount());
    }

    @Test
    public void postToCrimeListStoresItAndListsIt() {
        signIn();
        SecuritySystemActivity security = openSecurity();
        security.findViewById(R.id.addCriminal).performClick();
        CrimeListPostActivity post = follow(security, CrimeListPostActivity.class);
        assertEquals("Ann", text(post, R.id.edt_reporter_name1));
        post.findViewById(R.id.btn_crime_post).performClick();
        // With no photo chosen, the crime form refuses with a toast before checking any field.
        assertEquals("Please Upload an image", ShadowToast.getTextOfLatestToast());
        pick(post, R.id.iv_crime_posing_image, 5, "a.png", "b.png");
        type(post, R.id.edt_suspect_name, "Thief");
        type(post, R.id.edt_suspect_description, "Tall, blue cap");
        type(post, R.id.edt_reporter_address1, "Station Road");
        type(post, R.id.edt_reporter_pin1, "695003");
        type(post, R.id.edt_reporter_phone1, "98765");
        post.findViewById(R.id.btn_crime_post).performClick();
        assertEquals("Enter valid number", String.valueOf(((EditText) post.findViewById(R.id.edt_reporter_phone1)).getError()));
        type(post, R.id.edt_reporter_phone1, "9876543210");
        // Choosing police relabels the contact field, as the edit form does for stored police
        // posts.
        post.findViewById(R.id.radioPolice).performClick();
        assertEquals("Station Name", text(post, R.id.tv_cname));
        post.findViewById(R.id.btn_crime_post).performClick();
        idle();

        // The stored crime carries poster type "Police", the user's name, the checked phone and
        // today's date as day-month-year. Its reporter email is empty, and its two photos are
        // copied under files/crime_list.
        assertTrue(post.isFinishing());
        Map<String, Object> crime = only("crime_list");
        assertEquals("Thief", crime.get("name"));
        assertEquals("Police", crime.get("posted"));
        assertEquals("Ann", crime.get("reporter_name"));
        assertEquals("9876543210", crime.get("reporter_phone"));
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()), crime.get("date"));
        assertEquals("", crime.get("reporter_email"));
        assertStoredUnder("crime_list", crime.get("images"), 2);
        RecyclerView crimes = security.findViewById(R.id.recyclerCrimelist);
        assertEquals("Thief", text(crimes.findViewHolderForAdapterPosition(0).itemView, R.id.tv_crime_name));
    }

    @Test
    public void signedOutAddAndReportOpenSignIn() {
        seedPost("k1", "uid-other", "Arun", null);
        SecuritySystemActivity security = openSecurity();
        int[] buttons = {R.id.addKid, R.id.addCriminal};
        // Signed out, each add button and the card's report button open the sign-in screen instead
        // of a form.
        for (int id : buttons) {
            security.findViewById(id).performClick();
            assertEquals("com.firebase.ui.auth.SignInActivity", shadowOf(security).getNextStartedActivity().getComponent().getClassName());
        }
        card(security, 0).findViewById(R.id.btn_report).performClick();
        assertEquals("com.firebase.ui.auth.SignInActivity", shadowOf(security).getNextStartedActivity().getComponent().getClassName());

        // A report screen opened directly still takes a full, valid report, then on submit starts
        // sign-in for a result instead of saving.
        MissingReportActivity report = Robolectric.buildActivity(MissingReportActivity.class, new Intent().putExtra("key", "k1")).setup().get();
        pick(report, R.id.iv_reported_kid_image, 5, "a.png");
        fillReport(report);
        // The email is typed by hand, since no account is there to prefill it.
        type(report, R.id.edt_parent_report_email, "ann@mail.com");
        report.findViewById(R.id.btn_report).performClick();
        assertEquals("com.firebase.ui.auth.SignInActivity", shadowOf(report).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /**
     * Fills every report field except the email and the photo; callers pick the photo themselves.
     */
    private static void fillReport(Activity report) {
        type(report, R.id.edt_report_location_name, "Beach");
        type(report, R.id.edt_report_kid_description, "With a woman");
        type(report, R.id.edt_contact_person_name, "Ann");
        type(report, R.id.edt_parent_report_phone, "9123456789");
    }

    /**
     * Fills every text field of a post except the email; callers pick the photo themselves.
     */
    private static void fillPost(Activity post) {
        type(post, R.id.edt_missing_kidname, "Chinnu");
        type(post, R.id.edt_missing_kid_description, "Red shirt");
        type(post, R.id.edt_missing_contactname, "Ravi");
        type(post, R.id.edt_missing_address, "Lake View");
        type(post, R.id.edt_missing_pincode, "695002");
        type(post, R.id.edt_missing_phone_number, "9876501234");
    }

    @Test
    public void emailAccountWithoutPhotoPostsReportsAndEdits() {
        // An account with an email but no display name or photo.
        FirebaseAuth.getInstance().updateCurrentUser(new FirebaseUser(ME, "ravi@police.gov.in", null, null));
        SecuritySystemActivity security = openSecurity();
        security.findViewById(R.id.addKid).performClick();
        MissingKidsPostActivity post = follow(security, MissingKidsPostActivity.class);
        pick(post, R.id.iv_missingkidimage, 5, "a.png");
        fillPost(post);
        post.findViewById(R.id.btn_missingkid_post).performClick();
        idle();
        assertTrue(post.isFinishing());
        assertEquals("ravi@police.gov.in", only("missing_kids").get("email"));
        // Without an account photo, the post stores no profiledp.
        assertNull(only("missing_kids").get("profiledp"));

        card(security, 0).findViewById(R.id.btn_report).performClick();
        MissingReportActivity report = follow(security, MissingReportActivity.class);
        pick(report, R.id.iv_reported_kid_image, 5, "b.png");
        fillReport(report);
        report.findViewById(R.id.btn_report).performClick();
        idle();
        assertTrue(report.isFinishing());
        // The post's generated key, needed to read its reports and name.
        String key = ((Map<?, ?>) read("missing_kids")).keySet().iterator().next().toString();
        assertEquals("ravi@police.gov.in", only("missing_kids/" + key + "/reports").get("email"));

        // Editing with only the name changed must still save.
        chooseFromCardMenu(security, R.id.item_edit);
        UpdationActivity edit = follow(security, UpdationActivity.class);
        type(edit, R.id.edt_missing_kidname, "Chinnu K");
        edit.findViewById(R.id.btn_missingkid_updation).performClick();
        idle();
        assertTrue(edit.isFinishing());
        assertEquals("Chinnu K", read("missing_kids/" + key + "/kidname"));
    }

    /** Picks a photo that is gone by now first, taps, lets its failed upload report, then taps again and lets all finish. */
    private void tapAgainAfterAFailedUpload(Activity screen, int picker, int maxCount, int button) {
        pick(screen, picker, maxCount, "gone.png", "a.png", "b.png");
        // Clearing toasts means only a "Failure" from this tap can end the wait.
        ShadowToast.reset();
        screen.findViewById(button).performClick();
        // Runs main-looper tasks one at a time, at most 50, stopping as soon as the failure toast
        // shows, so the second tap comes right after the failure rather than after everything
        // queued has run.
        for (int i = 0; i < 50 && !"Failure".equals(ShadowToast.getTextOfLatestToast()); i++) shadowOf(Looper.getMainLooper()).runOneTask();
        screen.findViewById(button).performClick();
        idle();
    }

    @Test
    public void tappingAgainAfterAFailedUploadSavesNothingIncomplete() {
        signIn();
        seedPost("k1", ME, "Arun", null);
        MissingKidsPostActivity post = Robolectric.buildActivity(MissingKidsPostActivity.class).setup().get();
        fillPost(post);
        tapAgainAfterAFailedUpload(post, R.id.iv_missingkidimage, 5, R.id.btn_missingkid_post);
        // Only the seeded k1 remains, so neither tap saved a post while the pick still held the
        // path with no file.
        assertEquals(1, ((Map<?, ?>) read("missing_kids")).size());

        MissingReportActivity report = Robolectric.buildActivity(MissingReportActivity.class, new Intent().putExtra("key", "k1")).setup().get();
        fillReport(report);
        tapAgainAfterAFailedUpload(report, R.id.iv_reported_kid_image, 5, R.id.btn_report);
        // No report is stored for k1.
        assertNull(read("missing_kids/k1/reports"));

        CrimeListPostActivity crime = Robolectric.buildActivity(CrimeListPostActivity.class).setup().get();
        type(crime, R.id.edt_suspect_name, "Thief");
        type(crime, R.id.edt_suspect_description, "Tall, blue cap");
        type(crime, R.id.edt_reporter_address1, "Station Road");
        type(crime, R.id.edt_reporter_pin1, "695003");
        type(crime, R.id.edt_reporter_phone1, "9876543210");
        tapAgainAfterAFailedUpload(crime, R.id.iv_crime_posing_image, 5, R.id.btn_crime_post);
        // No crime is stored.
        assertNull(read("crime_list"));

        SecuritySystemActivity security = openSecurity();
        chooseFromCardMenu(security, R.id.item_edit);
        UpdationActivity edit = follow(security, UpdationActivity.class);
        tapAgainAfterAFailedUpload(edit, R.id.iv_add_images, 3, R.id.btn_missingkid_updation);
        // k1 keeps exactly its two seeded images.
        assertEquals(2, ((Map<?, ?>) read("missing_kids/k1/images")).size());
    }
}
