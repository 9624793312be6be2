/*
 * Picks a puzzle from a list of 100 numbered entries and a level from a spinner, keeping both in
 * the shared Singleton. Moving the spinner sets sing.sun and refreshes the list; tapping an entry
 * stores its position, the sound checkbox and a scroll position, returns result 1 and closes.
 */
package com.dalmelia.cjanggi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

public class Newg extends Activity implements AdapterView.OnItemClickListener 
{
     CheckBox cb1;
	 ListView list;
	 Spinner spin1;
	 myAdapter adapter;
	 List<String> mstr=new ArrayList<String>();
	 Singleton sing;
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
	 	super.onCreate(savedInstanceState);
	 	sing=Singleton.CreateInstance();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.newg);
		for(int i=1;i<101;i++){
			mstr.add(i+"");
		}
	
		cb1 = findViewById(R.id.checkBox1);
		list=findViewById(R.id.listView);
		adapter=new myAdapter(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		list.setSelection(sing.scrollp);
	    spin1=findViewById(R.id.spinner1);
	  	String[] arraySpinner = new String[sing.pbCount/100*5];
	  	// Each group of pbCount/100 entries shares one move count, 5, 7, 9 and so on; with 3 per
	  	// group, entries 0 to 2 read 5 and entries 3 to 5 read 7.
	  	for (int i=0;i<(sing.pbCount/100*5);i++)arraySpinner[i]=(i/(sing.pbCount/100)*2+5)+" "+getString(R.string.move);
	  	ArrayAdapter<String> sadapter=new ArrayAdapter<String>(this, R.layout.spinner_item, arraySpinner);
	  	spin1.setAdapter(sadapter);
		spin1.setSelection(sing.sun);
	  	spin1.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
	 	   	public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
	 	   		sing.sun=position;
	 	   		adapter.notifyDataSetChanged();
	 	   	}
	 	 	   public void onNothingSelected(AdapterView<?> parentView) {
	 	 	   }
     	});
	  	cb1.setChecked(sing.soundf);
	 }
	 public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	 {
	 	sing.snum=position;
		sing.soundf=cb1.isChecked();
		// The next open scrolls so the chosen entry shows three rows below the top, clamped at 0.
		sing.scrollp=sing.snum-3;if(sing.scrollp<0)sing.scrollp=0;
		setResult(1);
		finish();
	 }
}
