/*
 * Drives the content screens end to end. Each test first writes publisher data through root, then
 * opens a screen from the hub as a user would, idles the main looper so that database callbacks
 * are delivered, and checks what the views show and the intents they start. The helpers lay out
 * lists at a fixed size and sort their rows by position on screen, so the tests can assert
 * ordering. Several tests also write again after a screen is open, or after it is destroyed, to
 * check whether the screen follows the change.
 */
package com.lorravan.sivagiri;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.lorravan.sivagiri.activity.DetailActivity;
import com.lorravan.sivagiri.activity.FullScreenActivity;
import com.lorravan.sivagiri.activity.GamesActivity;
import com.lorravan.sivagiri.utils.CommonPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.lorravan.sivagiri.EmergencyTestSupport.field;
import static com.lorravan.sivagiri.EmergencyTestSupport.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The content screens, each reached from the hub as a user would, over data a publisher put in the database. */
@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {

    /**
     * Writes made through this reference play the publisher's side of each test.
     */
    private final DatabaseReference root = FirebaseDatabase.getInstance().getReference();

    /**
     * Takes alternating keys and values, so item("a", "1", "b", "2") gives {a=1, b=2}; an odd
     * count runs past the array on the last key.
     */
    private static Map<String, Object> item(String... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** Taps the hub's entry and starts the screen it asks for. */
    private static <T extends Activity> T openFromHome(int entry, Class<T> screen) {
        // Asserts the hub asked for exactly the expected screen before building it from that
        // intent, so the screen receives the hub's extras; the idle afterwards delivers pending
        // database callbacks.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(entry).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, next).setup().visible().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The item views of a list in the order they stand on screen, top first. */
    private static List<View> onScreen(RecyclerView list) {
        // An exact 480 by 4000 measure lets the list lay out without a window, and it is tall
        // enough for every test row to be a child, not just the first few.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<View> views = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            views.add(list.getChildAt(i));
        }
        // Child order need not match the order on screen, so the rows are sorted by their top
        // edge.
        views.sort((a, b) -> Integer.compare(a.getTop(), b.getTop()));
        return views;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void videosListNewestFirstFollowChangesAndPlayOrShare() {
        // Pushed before Evening talk, so its push key sorts earlier and it should be listed below
        // it.
        root.child("videos").push().setValue(item("caption", "Morning talk", "date", "1 May", "url", "https://www.youtube.com/watch?v=abc123", "thumbnail", "t1"));
        root.child("videos").push().setValue(item("caption", "Evening talk", "date", "2 May", "url", "https://youtu.be/xyz789", "thumbnail", "t2"));
        ArchiveActivity archive = openFromHome(R.id.videosButton, ArchiveActivity.class);
        RecyclerView list = archive.findViewById(R.id.recycleArchives);

        List<View> cards = onScreen(list);
        // The two pushed here plus the two videos already in the database the test starts from.
        assertEquals(4, cards.size());
        assertEquals("Evening talk", text(cards.get(0), R.id.archivecaption));
        assertEquals("2 May", text(cards.get(0), R.id.archivedate));
        assertEquals("Morning talk", text(cards.get(1), R.id.archivecaption));
        assertEquals("River clean-up", text(cards.get(2), R.id.archivecaption));
        assertEquals("Welcome talk", text(cards.get(3), R.id.archivecaption));

        // Row 1 is Morning talk, so the play intent must carry its watch URL ending in abc123.
        cards.get(1).findViewById(R.id.playVideoButton).performClick();
        Intent play = shadowOf(archive).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertTrue(play.getDataString().endsWith("abc123"));
        cards.get(0).findViewById(R.id.shareArchiveButton).performClick();
        // The shared text is the caption, a space, then the video's URL.
        assertEquals("Evening talk https://youtu.be/xyz789", shadowOf(archive).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        // Written while the screen is open; after idling, the new video must top the list without
        // reopening.
        root.child("videos").push().setValue(item("caption", "Night talk", "date", "3 May", "url", "u", "thumbnail", "t3"));
        ShadowLooper.idleMainLooper();
        cards = onScreen((RecyclerView) archive.findViewById(R.id.recycleArchives));
        assertEquals(5, cards.size());
        assertEquals("Night talk", text(cards.get(0), R.id.archivecaption));

        // A second list screen is opened and destroyed; after the next push its list must still
        // hold the same adapter object as before.
        ActivityController<ArchiveActivity> closed = Robolectric.buildActivity(ArchiveActivity.class).setup();
        ShadowLooper.idleMainLooper();
        RecyclerView.Adapter<?> shown = ((RecyclerView) closed.get().findViewById(R.id.recycleArchives)).getAdapter();
        closed.destroy();
        root.child("videos").push().setValue(item("caption", "Late talk", "date", "4 May", "url", "u", "thumbnail", "t4"));
        ShadowLooper.idleMainLooper();
        assertSame(shown, ((RecyclerView) closed.get().findViewById(R.id.recycleArchives)).getAdapter());
    }

    @Test
    public void photosOpenFullScreenAndShareWithCaption() throws Exception {
        // Keys p1 and p2 sort in write order, so River is the newest and must come first.
        root.child("photos").child("p1").setValue(item("caption", "Temple", "date", "1 May", "url", "file:///p1.png"));
        root.child("photos").child("p2").setValue(item("caption", "River", "date", "2 May", "url", "file:///p2.png"));
        PhotosActivity photos = openFromHome(R.id.photosButton, PhotosActivity.class);

        List<View> cards = onScreen((RecyclerView) photos.findViewById(R.id.recyclePhotos));
        assertEquals("River", text(cards.get(0), R.id.caption));
        cards.get(0).findViewById(R.id.photoHolderButton).performClick();
        Intent full = shadowOf(photos).getNextStartedActivity();
        assertEquals(FullScreenActivity.class.getName(), full.getComponent().getClassName());
        assertEquals("file:///p2.png", full.getStringExtra("url"));
        View shown = Robolectric.buildActivity(FullScreenActivity.class, full).setup().get().findViewById(R.id.fullScreenImageView);
        // The full-screen view must have been asked to load the same URL, read through the model
        // of the request kept on the view's tag.
        assertEquals("file:///p2.png", field(shown.getTag(), "model"));

        cards.get(0).findViewById(R.id.sharePicButton).performClick();
        Intent chooser = shadowOf(photos).getNextStartedActivity();
        // The share goes through a chooser, and the real share intent sits inside it under
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", share.getType());
        assertEquals("River", share.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void messagesListAndPostingForApproval() {
        root.child("messages").child("m3").setValue(item("author", "Asha", "message", "Be kind"));
        MessagesActivity messages = openFromHome(R.id.messagesButton, MessagesActivity.class);
        List<View> cards = onScreen((RecyclerView) messages.findViewById(R.id.recycleMessages));
        assertEquals("Be kind", text(cards.get(0), R.id.message));
        assertEquals("Asha", text(cards.get(0), R.id.author));

        // With nobody signed in, the post screen closes at once and sends the user back to the
        // messages list.
        PostNewMessage signedOut = Robolectric.buildActivity(PostNewMessage.class).setup().get();
        assertTrue(signedOut.isFinishing());
        assertEquals(MessagesActivity.class.getName(), shadowOf(signedOut).getNextStartedActivity().getComponent().getClassName());

        // Signing in and storing disp_name and email lets the post screen prefill the name field.
        FirebaseAuth.getInstance().updateCurrentUser(new FirebaseUser("u1", "ravi@example.org", "Ravi", null));
        CommonPreference prefs = new CommonPreference(messages);
        prefs.setSPValue("disp_name", "Ravi");
        prefs.setSPValue("email", "ravi@example.org");
        messages.findViewById(R.id.postMessageButton).performClick();
        Intent next = shadowOf(messages).getNextStartedActivity();
        PostNewMessage post = Robolectric.buildActivity(PostNewMessage.class, next).setup().get();
        assertEquals("Ravi", ((EditText) post.findViewById(R.id.nameEditText)).getText().toString());

        // Phone and message are still empty, so posting is refused with a toast and the screen
        // stays open.
        post.findViewById(R.id.submit).performClick();
        assertEquals("Please fill in all fields! ", ShadowToast.getTextOfLatestToast());
        assertFalse(post.isFinishing());

        ((EditText) post.findViewById(R.id.phoneEditText)).setText("9876543210");
        ((EditText) post.findViewById(R.id.messageEditText)).setText("Clean the river");
        post.findViewById(R.id.submit).performClick();
        assertEquals("Message posted for approval", ShadowToast.getTextOfLatestToast());
        assertTrue(post.isFinishing());
        // Takes the first child of newmessages, which assumes this post is the only entry there.
        Map<?, ?> posted = (Map<?, ?>) ((Map<?, ?>) read("newmessages")).values().iterator().next();
        assertEquals("ravi@example.org", posted.get("email"));
        assertEquals("Ravi", posted.get("name"));
        assertEquals("9876543210", posted.get("phone"));
        assertEquals("Clean the river", posted.get("message"));
    }

    @Test
    public void liveShowsCurrentVideoAndNextEvent() {
        // Both nodes are written before the screen opens, so its first read shows the current
        // video and the next event.
        root.child("livevideo").setValue(item("caption", "Puja live", "date", "Today", "thumbnail", "t", "status", "On air", "liveurl", "https://www.youtube.com/watch?v=live42"));
        root.child("nextlivevideo").setValue(item("title", "Festival", "date", "Sunday", "description", "All day", "status", "Soon"));
        LiveActivity live = openFromHome(R.id.liveButton, LiveActivity.class);
        assertEquals("Puja live", ((TextView) live.findViewById(R.id.liveCaption)).getText().toString());
        assertEquals("Festival", ((TextView) live.findViewById(R.id.nextTitle)).getText().toString());
        assertEquals("All day", ((TextView) live.findViewById(R.id.nextDescription)).getText().toString());

        live.findViewById(R.id.playLiveButton).performClick();
        assertTrue(shadowOf(live).getNextStartedActivity().getDataString().endsWith("live42"));
    }

    @Test
    public void categoryShowsItsDescriptionSharesItAndReadsMore() {
        // The key thasmaiindia belongs to the hub label Thasmai; the test node holds the longer
        // text, in which _x marks line breaks.
        root.child("thasmai_categories").child("thasmaiindia").setValue(item("description", "About Thasmai"));
        root.child("thasmai_categories").child("music").setValue(item("description", "Songs"));
        root.child("test").setValue(item("description", "Line one_xLine two"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        LinearLayout categories = home.findViewById(R.id.categories);
        // The hub builds one view per entry of the categories string array.
        assertEquals(home.getResources().getStringArray(R.array.categories).length, categories.getChildCount());
        View thasmai = null;
        for (int i = 0; i < categories.getChildCount(); i++) {
            // If no label reads Thasmai, thasmai stays null and the click below throws.
            if ("Thasmai".equals(((TextView) categories.getChildAt(i)).getText().toString())) {
                thasmai = categories.getChildAt(i);
            }
        }
        thasmai.performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals("Thasmai", next.getStringExtra("category"));
        ActivityController<DetailActivity> opened = Robolectric.buildActivity(DetailActivity.class, next).setup();
        DetailActivity detail = opened.get();
        ShadowLooper.idleMainLooper();
        TextView details = detail.findViewById(R.id.detailsTextView);
        assertEquals("About Thasmai", details.getText().toString());
        assertEquals("Thasmai", detail.getSupportActionBar().getTitle());

        detail.findViewById(R.id.shareDetailsButton).performClick();
        // Expected share text: app name, category label, a colon, then the description.
        assertTrue(shadowOf(detail).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).startsWith("Thasmai Thasmai : About Thasmai"));

        View readMore = detail.findViewById(R.id.showMoreTextView);
        assertEquals(View.VISIBLE, readMore.getVisibility());
        readMore.performClick();
        ShadowLooper.idleMainLooper();
        // Read more swaps in the test node's text, turning "Line one_xLine two" into two lines,
        // and hides itself.
        assertEquals("Line one\nLine two", details.getText().toString());
        assertEquals(View.GONE, readMore.getVisibility());
        // After destroy, changes to both nodes must not reach the text shown.
        opened.destroy();
        root.child("test").setValue(item("description", "Changed"));
        root.child("thasmai_categories").child("thasmaiindia").setValue(item("description", "Changed too"));
        ShadowLooper.idleMainLooper();
        assertEquals("Line one\nLine two", details.getText().toString());

        // Opened directly with the Music extra; its short text needs no read more control.
        DetailActivity music = Robolectric.buildActivity(DetailActivity.class,
                new Intent(home, DetailActivity.class).putExtra("category", "Music")).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("Songs", ((TextView) music.findViewById(R.id.detailsTextView)).getText().toString());
        assertEquals(View.GONE, music.findViewById(R.id.showMoreTextView).getVisibility());
    }

    @Test
    public void everyCategoryOfTheHubOpensWithItsOwnTextOnAFreshStart() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        LinearLayout categories = home.findViewById(R.id.categories);
        Set<String> texts = new HashSet<>();
        for (int i = 0; i < categories.getChildCount(); i++) {
            categories.getChildAt(i).performClick();
            DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
            ShadowLooper.idleMainLooper();
            texts.add(((TextView) detail.findViewById(R.id.detailsTextView)).getText().toString());
        }
        // Each category's text goes into a set, so a duplicate collapses and an empty one is
        // dropped, either making the size fall short of the number of categories.
        texts.remove("");
        assertEquals(categories.getChildCount(), texts.size());
    }

    @Test
    public void gamesGridShowsEachGameOnceNewestFirstAlsoAfterAChange() {
        // Two games are written here, beside the two already in the database, so the grid starts
        // with four.
        root.child("games").child("g1").setValue(item("name", "Egg-Toss", "image", "i1", "play_store", "market://details?id=com.tstgames.eggtoss"));
        root.child("games").child("g2").setValue(item("name", "Tap Chick", "image", "i2", "play_store", "market://details?id=com.tstgames.tapchick"));
        GamesActivity games = openFromHome(R.id.gamesButton, GamesActivity.class);
        GridView grid = games.findViewById(R.id.customgrid);
        assertEquals(4, grid.getAdapter().getCount());

        // Added while the grid is open; the count must become five, with no game repeated, and the
        // newest placed first.
        root.child("games").child("g3").setValue(item("name", "Poppa", "image", "i3", "play_store", "market://details?id=com.tstgames.poppa"));
        ShadowLooper.idleMainLooper();
        assertEquals(5, grid.getAdapter().getCount());
        // A null convertView makes the adapter inflate a fresh cell for position 0.
        View first = grid.getAdapter().getView(0, null, grid);
        assertEquals("Poppa", text(first, R.id.gameName));

        first.performClick();
        Intent store = shadowOf(games).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Tapping the cell must open exactly the game's stored store link.
        assertEquals("market://details?id=com.tstgames.poppa", store.getDataString());
    }
}
