/*
 * Feeds a list of BusModel items to an AdapterView, one bus_list_custom_layout row per item
 * showing its name and number. The list is held by reference, so changes to it appear once the
 * host calls notifyDataSetChanged.
 */
package com.lorravan.sivagiri.bus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorravan.sivagiri.R;

import java.util.List;

public class BusCustomAdapter extends BaseAdapter {
    Context mContext;
    List<BusModel> busmodels;
    String mVehiclenumber;
    public BusCustomAdapter(Context mContext, List<BusModel> busmodels){
        this.mContext = mContext;
        this.busmodels = busmodels;
    }

    @Override
    public int getCount() {
        return busmodels.size();
    }

    @Override
    public Object getItem(int i) {
        return busmodels.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids do not stay with an item when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Inflates only when no recycled row is offered; a recycled row is refilled below with the
        // item at position i.
        if(view == null)
        {
            view = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bus_list_custom_layout,viewGroup,false);
        }
        TextView txtNumber = view.findViewById(R.id.textview_vehicle_number);
        TextView txtType = view.findViewById(R.id.textview_vehicle_name);

        final BusModel busdata = (BusModel) getItem(i);
        txtType.setText(busdata.getName());
        txtNumber.setText(busdata.getNumber());

        return view;


    }

}
