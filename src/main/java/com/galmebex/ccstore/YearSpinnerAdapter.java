/*
 * Feeds a String array into a Spinner and draws each entry with a leading space and a trailing 年
 * plus space, both in the closed spinner and in its dropdown. The spinner reference is kept so the
 * dropdown can shade the row matching the spinner's current selection.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.galmebex.ccstore.gt.R;

/**
 * 年份 spinner adapter
 */
public final class YearSpinnerAdapter extends ArrayAdapter<CharSequence> {
    private String[] years;
    private Context context;
    private LayoutInflater inflater;
    private Spinner spinner;

    public YearSpinnerAdapter(Context context, String[] years, Spinner spinner) {
        super(context, R.layout.spinner_item, years);
        this.context = context;
        // The inflater is fetched once and reused by both view methods.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.spinner = spinner;
        this.years = years;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row rather than reusing convertView.
        View view = inflater.inflate(R.layout.spinner_dropdown_item, parent, false);
        TextView tvname = view.findViewById(R.id.txt_SpnDropDown);

        tvname.setText(" " + getItem(position).toString() + "年 ");

        // Only the row at the spinner's selected position gets the frame colour; the other rows
        // keep the layout's default background.
        if (position == spinner.getSelectedItemPosition()) {
            view.setBackgroundColor(context.getResources().getColor(R.color.frame));
        }

        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The closed spinner shows the same formatted text, using a different layout and text view
        // id.
        View view = inflater.inflate(R.layout.spinner_item, parent, false);
        TextView tname = view.findViewById(R.id.txtSpn_getView);
        tname.setText(" " + getItem(position).toString() + "年 ");
        return view;
    }
}
