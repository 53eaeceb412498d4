package com.lorravan.sivagiri.activity;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The rules of the in-process database (stubs/com/google/firebase/database) that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseDatabaseRulesTest {

    private final DatabaseReference root = FirebaseDatabase.getInstance().getReference();
    private final List<String> events = new ArrayList<>();

    private ValueEventListener recorder(final String name) {
        return new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                events.add(name + "=" + snapshot.getValue());
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
    }

    @Before
    public void startFromAnEmptyTree() {
        root.setValue(null); // without the shipped content
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void listenersArePostedAndFollowChangesAtOrBelowTheirNode() {
        root.child("videos/a").setValue("x");
        ValueEventListener videos = FirebaseDatabase.getInstance().getReference("/videos").addValueEventListener(recorder("videos"));
        assertTrue("not called inside the registering call", events.isEmpty());
        idle();
        assertEquals(Arrays.asList("videos={a=x}"), events);

        root.child("photos/p").setValue("y");
        root.child("videos/a").setValue("z");
        assertEquals(1, events.size());
        idle();
        assertEquals("only the change below /videos", Arrays.asList("videos={a=x}", "videos={a=z}"), events);

        FirebaseDatabase.getInstance().getReference("videos").removeEventListener(videos);
        root.child("videos/b").setValue("w");
        idle();
        assertEquals(2, events.size());

        root.child("bus/k2/name").setValue("two");
        root.child("bus/k1/name").setValue("one");
        events.clear();
        root.child("bus").addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
                events.add("added " + snapshot.getKey() + " after " + previousChildName);
            }

            @Override
            public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
                events.add("changed " + snapshot.getKey());
            }

            @Override
            public void onChildRemoved(DataSnapshot snapshot) {
                events.add("removed " + snapshot.getKey());
            }

            @Override
            public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        root.child("bus/k1/name").setValue("uno");
        root.child("bus/k2").removeValue();
        root.child("bus/k3/name").setValue("three");
        idle();
        assertEquals(Arrays.asList("added k1 after null", "added k2 after k1", "changed k1", "removed k2",
                "added k3 after k1"), events);
    }

    @Test
    public void singleValueSnapshotKeepsTheDataOfItsRegistration() {
        root.child("missing_kids/k/reports/r1/name").setValue("Ann");
        root.child("missing_kids/k/reports").addListenerForSingleValueEvent(recorder("once"));
        root.child("missing_kids/k").removeValue();
        idle();
        root.child("missing_kids/k/reports/r2/name").setValue("Bob");
        idle();
        assertEquals(Arrays.asList("once={r1={name=Ann}}"), events);

        root.child("gone").addListenerForSingleValueEvent(recorder("absent"));
        idle();
        assertEquals("absent=null", events.get(1));
    }

    @Test
    public void childrenComeInKeyOrderAndPushKeysInCreationOrder() {
        DatabaseReference messages = root.child("messages");
        for (int i = 0; i < 50; i++) messages.push().setValue(i);
        root.child("order").setValue(new HashMap<String, Object>() {{
            put("b", 1); put("10", 1); put("a", 1); put("2", 1);
        }});
        final List<Object> seen = new ArrayList<>();
        ValueEventListener children = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot child : snapshot.getChildren()) seen.add(snapshot.getKey().equals("order") ? child.getKey() : child.getValue());
                seen.add(snapshot.getChildrenCount());
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
        root.child("order").addListenerForSingleValueEvent(children);
        messages.orderByKey().limitToLast(2).addListenerForSingleValueEvent(children);
        messages.addListenerForSingleValueEvent(children);
        idle();
        List<Object> expected = new ArrayList<Object>(Arrays.asList("2", "10", "a", "b", 4L, 48L, 49L, 2L));
        for (long i = 0; i < 50; i++) expected.add(i);
        expected.add(50L);
        assertEquals(expected, seen);
    }

    @Test
    public void keysWithForbiddenCharactersThrowDatabaseException() {
        for (String key : new String[]{"a.b", "#1", "$x", "[0", "0]", null}) {
            try {
                root.child("Users").child(key);
                fail("accepted " + key);
            } catch (DatabaseException expected) {
            }
        }
        root.child("Users").child("u1").child("home_address:").setValue("here");
        try {
            Map<String, String> map = new HashMap<>();
            map.put("+91 98.76", "Ann");
            root.child("Users").setValue(map);
            fail("accepted a map key with a dot");
        } catch (DatabaseException expected) {
        }
    }

    @Test
    public void wholeNumbersReadAsLongOthersAsDoubleAndListsAsChildren() {
        root.child("n").setValue(new HashMap<String, Object>() {{
            put("int", 5); put("half", 2.5); put("whole", 3.0); put("l", Arrays.asList(10.25, 76));
        }});
        root.child("n").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                events.add("read");
                assertEquals(5L, snapshot.child("int").getValue());
                assertEquals(2.5, snapshot.child("half").getValue());
                assertEquals(3L, snapshot.child("whole").getValue());
                assertEquals(Double.valueOf(5), snapshot.child("int").getValue(Double.class));
                assertEquals(10.25, snapshot.child("l").child("0").getValue());
                assertEquals(Double.valueOf(76), snapshot.child("l/1").getValue(Double.class));
                assertEquals(Arrays.asList(10.25, 76L), snapshot.child("l").getValue());
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        assertEquals(1, events.size());
    }

    static class Report {
        public String description;
        private String mKey;
        private String location;
        private HashMap<String, String> images;

        public String getmKey() { return mKey; }
        public void setmKey(String mKey) { this.mKey = mKey; }
        public String getLocation() { return location; }
        public void setLocation(String location) { this.location = location; }
        public HashMap<String, String> getImages() { return images; }
        public void setImages(HashMap<String, String> images) { this.images = images; }
    }

    @Test
    public void beansMapBothWaysThroughFieldsAndAccessorsWithoutNulls() {
        Report report = new Report();
        report.description = "seen";
        report.setmKey("k1");
        report.setImages(new HashMap<String, String>());
        report.getImages().put("image0", "file:///a.png");
        root.child("reports").push().setValue(report);

        root.child("thasmai_categories/c1/description").setValue("Text");
        root.child("thasmai_categories/c1/extra").setValue("ignored");
        root.child("thasmai_categories").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                ThasmaiDescription description = snapshot.child("c1").getValue(ThasmaiDescription.class);
                events.add(description.description);
                assertNull(snapshot.child("none").getValue(ThasmaiDescription.class));
                assertNull("the parent node has no matching keys", snapshot.getValue(ThasmaiDescription.class).description);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        root.child("reports").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                DataSnapshot stored = snapshot.getChildren().iterator().next();
                assertEquals("k1", stored.child("mKey").getValue());
                assertFalse("null property not written", stored.child("location").exists());
                Report read = stored.getValue(Report.class);
                events.add(read.description + " " + read.getmKey() + " " + read.getLocation() + " " + read.getImages());
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        assertEquals(Arrays.asList("Text", "seen k1 null {image0=file:///a.png}"), events);
    }
}
