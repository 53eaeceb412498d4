/*
 * Binds each missing-kid post in mList to a card showing its details, a horizontal strip of its
 * images, the report entry from rList at the same index and a report count read once from
 * Firebase. Taps on the card, call, report and settings buttons start the detail screen, a phone
 * call, the report screen or sign-in, and the owner's edit or archive-then-delete flow. Per-row
 * state is kept in final locals captured by each bind's listeners and in the holder. Several
 * fields (missingKid, imagePassingList, imagePassing, adapter) are overwritten on every bind and
 * read by later callbacks. The context must be an Activity for the call-permission and sign-in
 * paths, because it is cast to one there.
 */
package com.lorravan.sivagiri.security;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.firebase.ui.auth.AuthUI;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.lorravan.sivagiri.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import me.relex.circleindicator.CircleIndicator;

public class MissingKidsAdapter extends RecyclerView.Adapter<MissingKidsAdapter.MyHolder> {

    /**
     * Request code sent with the sign-in intent; the hosting Activity receives the result in its
     * own onActivityResult, not this adapter.
     */
    private static final int RC_SIGN_IN = 111;
    ViewPager kid_images;
    HorizontalScrollView horizontalScrollView;
    LinearLayout linearLayout;
    RelativeLayout rl;
    private static int currentpage = 0;
    private static int numofpages = 0;
    final String[] count = new String[1];
    /**
     * Read by the report button to choose between opening the report screen and starting sign-in.
     */
    FirebaseAuth auth = FirebaseAuth.getInstance();
    private int dotsCount;
    private int dotcount;
    private ImageView[] dots;
    boolean isChecked = true;
    /**
     * Posts shown as rows; its size sets the row count, and each listener re-reads it by adapter
     * position at tap time.
     */
    List<MissingKidsDetails> mList;
    /**
     * Read by the same index as mList, so entry i is shown on row i when such an entry exists.
     */
    List<ReportedKidDetails> rList;
    MissingKidsDetails missingKid;
    Context context;
    String[] mString;
    List<MissingKidsDetails> mLists;
    String[] imagevalues;
    List<String> mList1 = new ArrayList<>();
    List<String> imagesUrl = new ArrayList<>();
    MissingKidsImageAdapter adapter;
    private PagerImageAdapter mAdapter;
    private Activity mActivity;
    HashMap<String, HashMap<String, String>> imagePassing;
    List <String> imagePassingList;
    String[] imagevaluesEdit;
    private AdapterCallback mAdaptercallback;


    /**
     * Keeps the caller's lists by reference, so changes the caller makes to them appear only after
     * the caller notifies the adapter.
     */
    public MissingKidsAdapter(List<MissingKidsDetails> mList, List<ReportedKidDetails> rList, Context context) {
        this.mList = mList;
        this.rList = rList;
        this.context = context;
    }

    @Override
    public MissingKidsAdapter.MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View v = LayoutInflater.from(context).inflate(R.layout.missing_recyclerview_layout, parent, false);
        return new MissingKidsAdapter.MyHolder(v);
    }

    /**
     * Replaces any callback set earlier.
     */
    public void setAdapterCallback(AdapterCallback callback) {
        mAdaptercallback = callback;
    }

    /**
     * Every bind replaces the adapter-wide imagePassingList, which the edit handler clears and
     * refills from the tapped row before use; the row's image list and strip belong to the row.
     */
    @Override
    public void onBindViewHolder(final MissingKidsAdapter.MyHolder holder, final int position) {

        // missingKid is a field, so the owner check further down reads the item bound in this call
        // rather than one captured per row.
        missingKid = mList.get(position);
        holder.name.setText(missingKid.getKidname());
        holder.date.setText(missingKid.getDate());
        holder.description.setText(missingKid.getDescription());
        holder.current_user.setText(missingKid.getPostedname());
        holder.postedby.setText(missingKid.getPosted());
        holder.contactname.setText(missingKid.getContactname());
        holder.contactaddress.setText(missingKid.getAddress());
        holder.contactpin.setText(missingKid.getPin());
        holder.email.setText(missingKid.getEmail());

        // Final and local so the card's click listener sends this row's own image list rather than
        // one built by a later bind.
        final List<String> imagelist = new ArrayList<>();
        imagePassingList = new ArrayList<>();
        holder.miss_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Position is read at tap time, so a row that moved since binding still dials its
                // current item's number.
                int adapterPosition = holder.getAdapterPosition();
                String no = mList.get(adapterPosition).getPhone();

                // Without CALL_PHONE the permission is requested with code 10 and this tap ends;
                // the call is placed only on a later tap once the permission is granted.
                if (ActivityCompat.checkSelfPermission(context,
                        Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions((Activity)context, new String[]
                            {Manifest.permission.CALL_PHONE}, 10);
                    return;
                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel: " + no));
                        context.startActivity(intent);
                    } catch (android.content.ActivityNotFoundException ex) {
                        Toast.makeText(context, "No app found to place the call", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // The profile picture loads asynchronously from the item bound in this call.
        Glide.with(context).load(missingKid.getProfiledp()).into(holder.profiledp);
        mString = missingKid.getListvalue();
        mLists = new ArrayList<>();
        // One-element array so the value stays writable from code that needs an effectively final
        // variable; here it holds the latest extracted image value.
        final String[] value = {null};
        HashMap<String, String> imageDetails = new HashMap<>();
        // getImages() must not return null, because the TreeMap copy below throws on a null map.
        Map<String, HashMap<String, String>> imageMap = mList.get(position).getImages();
        // Sort the images by key so they show in a stable order
        Map<String, HashMap<String, String>> orderedImageMap = new TreeMap<>(imageMap);
        // Keys sort as strings, so keys img1, img10 and img2 come out in the order img1, img10,
        // img2.
        Collection<HashMap<String, String>> imageCollection = orderedImageMap.values();
        Iterator iterator = imageCollection.iterator();

        while (iterator.hasNext()) {
            // Each inner map must hold at least one value; the one kept is the first that values()
            // yields, so a map with a single entry gives exactly that entry's value.
            imageDetails = (HashMap<String, String>) iterator.next();
            Collection<String> imageValues = imageDetails.values();
            imagevalues = imageValues.toArray(new String[0]);
            value[0] = imagevalues[0].toString();
            imagelist.add(value[0]);
        }



        // A new image adapter per bind ties each row's strip to its own imagelist; the adapter
        // field ends up holding the adapter of the last bound row.
        adapter = new MissingKidsImageAdapter(context, imagelist);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        holder.imageRecyclerView.setLayoutManager(layoutManager);
        holder.imageRecyclerView.setItemAnimator(new DefaultItemAnimator());
        holder.imageRecyclerView.setAdapter(adapter);


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every extra except the images is read from the item at tap time; the images come
                // from the list built at bind time.
                int adapterPosition = holder.getAdapterPosition();
                Intent intent = new Intent(view.getContext(), MissingKidDetailViewPageActivity.class);
                // The cast holds because this row's imagelist is created as an ArrayList in this
                // method.
                intent.putStringArrayListExtra("Image_key", (ArrayList<String>) imagelist);
                intent.putExtra("Name_key", mList.get(adapterPosition).getKidname());
                intent.putExtra("Description_key", mList.get(adapterPosition).getDescription());
                intent.putExtra("Date_key", mList.get(adapterPosition).getDate());
                intent.putExtra("Posted_key", mList.get(adapterPosition).getPosted());
                intent.putExtra("Postedname_key", mList.get(adapterPosition).getPostedname());
                intent.putExtra("key", mList.get(adapterPosition).getmKey());
                intent.putExtra("Profiledp_key",mList.get(adapterPosition).getProfiledp());
                intent.putExtra("Phone_number",mList.get(adapterPosition).getPhone());
                intent.putExtra("contact_name",mList.get(adapterPosition).getContactname());
                intent.putExtra("Contact_address",mList.get(adapterPosition).getAddress());
                intent.putExtra("contact_pin",mList.get(adapterPosition).getPin());
                intent.putExtra("Email_key",mList.get(adapterPosition).getEmail());
                view.getContext().startActivity(intent);
            }
        });

        holder.miss_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signed-in users go straight to the report screen with the post key; others get a
                // sign-in flow offering only Google and Facebook, and this code does not open the
                // report screen after sign-in.
                if (auth.getCurrentUser() != null) {
                    int adapterPosition = holder.getAdapterPosition();
                    Intent intent = new Intent(v.getContext(), MissingReportActivity.class);
                    intent.putExtra("key", (mList.get(adapterPosition)).getmKey());
                    v.getContext().startActivity(intent);
                } else {
                    isChecked = false;
                    ((Activity)context).startActivityForResult(
                            AuthUI.getInstance()
                                    .createSignInIntentBuilder()
                                    .setAvailableProviders(Arrays.asList(
                                            new AuthUI.IdpConfig.Builder(AuthUI.GOOGLE_PROVIDER).build(),
                                            new AuthUI.IdpConfig.Builder(AuthUI.FACEBOOK_PROVIDER).build()
                                    ))
                                    .build(), RC_SIGN_IN);
                }
            }
        });
        // Position is read during bind, and the key it yields is captured by the reports query and
        // by the delete dialog, so delete targets the post bound here even if rows later shift.
        int adapterPosition = holder.getAdapterPosition();
        String key = mList.get(adapterPosition).getmKey();

        // A single read, not a live listener: the count and report preview stay as loaded until
        // the row is bound again.
        FirebaseDatabase.getInstance().getReference("missing_kids").child(key).child("reports").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Example: three children under reports show the section with Reports(3); zero
                // hides the section but still sets the text to Reports(0).
                long count = dataSnapshot.getChildrenCount();
                int st = (int) count;
                if (st == 0) {
                    holder.layoutthird.setVisibility(View.GONE);
                } else {
                    holder.layoutthird.setVisibility(View.VISIBLE);
                }
                holder.reported_count.setText("Reports(" + st + ")");

                // Any exception, such as rList having no entry at this position, is caught and
                // ignored, and the report views keep whatever they held before.
                try {
                    ReportedKidDetails reportedKidDetails = rList.get(position);
                    holder.reported_name_kid.setText(reportedKidDetails.getName());
                    holder.reported_date.setText(reportedKidDetails.getDate());
                    holder.missing_reported_description.setText(reportedKidDetails.getDescription());
                    Glide.with(context).load(reportedKidDetails.getProfiledp()).into(holder.reported_image);
                } catch (Exception ex) {

                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        // The settings button is shown only when the signed-in user's uid equals the post's posted
        // uid; INVISIBLE rather than GONE keeps its space in the layout.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            String currentId = FirebaseAuth.getInstance().getCurrentUser().getUid();
            String posetedId = missingKid.getPosted_uid();
            if (currentId.equals(posetedId)) {
                holder.sButton.setVisibility(View.VISIBLE);
            } else {
                holder.sButton.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.sButton.setVisibility(View.INVISIBLE);
        }
        // Reset on every bind; the edit branch reassigns it from the tapped row before reading it.
        imagePassing = new HashMap<>();
        // One-element array for the same reason as value above: the menu listener writes it from
        // inside an anonymous class.
        final String[] editValue = {null};
        holder.sButton.setOnClickListener(new View.OnClickListener() {

            TextView mEdit,mDelete;
            @Override
            public void onClick(View v) {
                // Cleared on each settings tap so images from an earlier edit are not sent a
                // second time.
                imagePassingList.clear();
                PopupMenu popup = new PopupMenu(context, v);
                MenuInflater inflate = popup.getMenuInflater();
                inflate.inflate(R.menu.missing_kid_settings, popup.getMenu());
                popup.show();

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.item_edit:

                                // Edit rebuilds the image list with the same key-sorted,
                                // first-value rule used for the strip, so UpdationActivity
                                // receives the images in display order.
                                int adapterPosition = holder.getAdapterPosition();
                                imagePassing = mList.get(adapterPosition).getImages();
                                Map<String, HashMap<String, String>> imageEdit = new TreeMap<>(imagePassing);
                                for (HashMap<String, String> image : imageEdit.values()) {
                                    imagevaluesEdit = image.values().toArray(new String[0]);
                                    editValue[0] = imagevaluesEdit[0].toString();
                                    imagePassingList.add(editValue[0]);
                                }
                                Intent intent = new Intent(v.getContext(), UpdationActivity.class);
                                intent.putStringArrayListExtra("Image_key", (ArrayList<String>) imagePassingList);
                                Gson gson = new Gson();
                                intent.putExtra("ProfileDp",mList.get(adapterPosition).getProfiledp());
                                intent.putExtra("PostedName",mList.get(adapterPosition).getPostedname());
                                intent.putExtra("Name_key", mList.get(adapterPosition).getKidname());
                                intent.putExtra("Description_key", mList.get(adapterPosition).getDescription());
                                intent.putExtra("contact_name", mList.get(adapterPosition).getContactname());
                                intent.putExtra("Contact_address", mList.get(adapterPosition).getAddress());
                                intent.putExtra("contact_pin", mList.get(adapterPosition).getPin());
                                intent.putExtra("Phone_number", mList.get(adapterPosition).getPhone());
                                intent.putExtra("Email_key", mList.get(adapterPosition).getEmail());
                                // Radio_key carries the same getPosted() value shown in the
                                // postedby field.
                                intent.putExtra("Radio_key", mList.get(adapterPosition).getPosted());
                                intent.putExtra("key", mList.get(adapterPosition).getmKey());
                                v.getContext().startActivity(intent);
                                break;
                            case R.id.item_delete:
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setMessage("Do you really want to delete the post");
                                // Not cancelable, so the dialog closes only through Yes or No.
                                builder.setCancelable(false);
                                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        // Both references use the key captured at bind time, so
                                        // the post is archived under missing_deleted with the same
                                        // key it had under missing_kids.
                                        final DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference("missing_kids").child(key);
                                        final DatabaseReference deletedDatabase = FirebaseDatabase.getInstance().getReference("missing_deleted").child(key);
                                        // Copy the post to the deleted branch before removing it
                                        firebaseDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                // The whole node value is written as read; on a
                                                // write error the post stays in place and a toast
                                                // reports it.
                                                deletedDatabase.setValue(dataSnapshot.getValue(), new DatabaseReference.CompletionListener() {

                                                    @Override
                                                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                                        if (databaseError != null) {
                                                            Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
                                                        } else {
                                                            // The post is removed only once its archive copy
                                                            // is stored; whether removeValue() succeeded is
                                                            // never checked.
                                                            firebaseDatabase.removeValue();
                                                            Toast.makeText(context, "Successfully Deleted", Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                });
                                            }

                                            // If the read is cancelled, nothing is archived or
                                            // removed and no message is shown.
                                            @Override
                                            public void onCancelled(DatabaseError databaseError) {

                                            }
                                        });
                                    }


                                });
                                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                                break;
                        }
                        return true;
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count follows mList only; rList entries beyond its size are never shown.
        return mList.size();
    }

    /**
     * Ids equal positions, so an item's id changes when rows are inserted or removed above it.
     */
    public long getItemId(int i) {
        return i;
    }

    /**
     * Each position is its own view type, so a recycled holder is reused only for the same
     * position, and each position inflates its own view the first time it is shown.
     */
    public int getItemViewType(int i) {
        return i;
    }

    /**
     * Looks up the row's views once per inflation; fields not assigned here stay null.
     */
    public class MyHolder extends RecyclerView.ViewHolder {
        TextView name, email, contactname, Report, date, description, current_user, postedby, miss_report, miss_call;
        CircleImageView profiledp, reported_image;
        CircleIndicator circleIndicator;
        TextView contactaddress, contactpin;
        TextView reported_name_kid, reported_date, missing_reported_description, reported_count;
        ImageView sButton;
        CardView cv;
        ImageView loadPic;
        RecyclerView mReportView, imageRecyclerView;
        LinearLayout linearLayout, layoutfirst, layoutsecond, layoutthird;

        public MyHolder(View itemView) {
            super(itemView);
            cv = itemView.findViewById(R.id.card_view);
            name = itemView.findViewById(R.id.tv_kidsname);
            email = itemView.findViewById(R.id.tv_email);
            contactname = itemView.findViewById(R.id.tv_contactname);
            miss_report = itemView.findViewById(R.id.btn_report);
            miss_call = itemView.findViewById(R.id.btn_call);
            date = itemView.findViewById(R.id.tv_date);
            description = itemView.findViewById(R.id.tv_desccription);
            current_user = itemView.findViewById(R.id.tv_current_user);
            postedby = itemView.findViewById(R.id.tv_postedby);
            profiledp = itemView.findViewById(R.id.iv_profiledp);
            contactaddress = itemView.findViewById(R.id.tv_address);
            contactpin = itemView.findViewById(R.id.tv_pin);
            reported_image = itemView.findViewById(R.id.img_reportPeoples);
            reported_name_kid = itemView.findViewById(R.id.reorter_name__kid);
            reported_date = itemView.findViewById(R.id.reported_date);
            missing_reported_description = itemView.findViewById(R.id.chilld_reported_description);
            reported_count = itemView.findViewById(R.id.reported_count);
            sButton = itemView.findViewById(R.id.missing_kid_settings);
            linearLayout = itemView.findViewById(R.id.linear_layout1);
            layoutfirst = itemView.findViewById(R.id.linear_layout_first);
            layoutsecond = itemView.findViewById(R.id.linear_layout_second);
            layoutthird = itemView.findViewById(R.id.linear_layout_report);
            imageRecyclerView = itemView.findViewById(R.id.imageswitching_recycler);
            // Writes the adapter-level sliderDots field, so that field holds the dots layout of
            // the most recently created holder.
            sliderDots = itemView.findViewById(R.id.sliderdots);
        }
    }

    LinearLayout sliderDots;

    /**
     * Empty type stored through setAdapterCallback; as an inner class it can only be created from
     * an enclosing adapter instance.
     */
    public class AdapterCallback {
    }

}
