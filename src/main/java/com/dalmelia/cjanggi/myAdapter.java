/*
 * Shows each string in Newg's mstr list as an ncell row, paired with a rating read from
 * sing.chkf1; the count and items are read from ctx.mstr on every call.
 */
package com.dalmelia.cjanggi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

public class myAdapter extends BaseAdapter {
    Newg ctx;
    LayoutInflater inflater;
    myAdapter(Newg ctx2){
	ctx=ctx2;
        inflater=(LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() { return ctx.mstr.size();}
    @Override
    public Object getItem(int position) {return ctx.mstr.get(position);}
    @Override
    public long getItemId(int position) {return position;}
    @Override
    public int getViewTypeCount() {return 2;}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
    	
        // Reuses a recycled row when one is given; a new row is inflated without attaching, since
        // the list adds it itself.
        if (convertView == null) {
        	convertView = inflater.inflate(R.layout.ncell, parent, false);
        }

        TextView textViewL = convertView.findViewById(R.id.textView1);
        textViewL.setText(ctx.mstr.get(position));       
        // Example: pbCount 1000 and sun 23 give block size 10, row 2 and offset 300, so item "5"
        // reads column 304. Each item must parse as an integer or parseInt throws.
        RatingBar ratingBar=convertView.findViewById(R.id.ratingBar1);
        // Row is the current block of problems; column is the item's number offset within that block
        ratingBar.setRating(ctx.sing.chkf1[ctx.sing.sun/(ctx.sing.pbCount/100)][Integer.parseInt(ctx.mstr.get(position))+ctx.sing.sun%(ctx.sing.pbCount/100)*100-1]);
        return convertView;
    }
}
