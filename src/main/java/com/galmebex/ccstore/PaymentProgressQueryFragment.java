/*
 * Sets up the payment-progress screen in two lifecycle steps. onCreateView inflates the layout and
 * keeps it in rootView. onActivityCreated, which the fragment lifecycle calls afterward, fills the
 * count label, attaches a year spinner backed by YearSpinnerAdapter, and sets up a single-column
 * vertical list backed by PaymentProgressQueryAdapter. Any exception during that setup is caught
 * and only logged, which can leave the screen partly filled.
 */
package com.galmebex.ccstore;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galmebex.ccstore.gt.R;

/**
 * 功能說明: 付款進度查詢
 */
public final class PaymentProgressQueryFragment extends Fragment {
	
	private TextView countView;
	private Spinner yearSpinner;
    private RecyclerView progressRecycler;
    private View rootView;
    private MyGlobalValue globalValue;

	
	 @Override
	 public void onActivityCreated(@Nullable Bundle savedInstanceState) {
	        super.onActivityCreated(savedInstanceState);
	        // rootView must already be set by onCreateView; the try block catches failures such as
	        // a lookup that returns null.
	        try{
                countView = rootView.findViewById(R.id.UserInformation_v1_Payment_ProgressQuery_Content_count);
                // The count label is fixed text that matches the five rows
                // PaymentProgressQueryAdapter reports.
                countView.setText("5");
                
	            //年份 Spinner	            
                final String[] years = {"2017","2018","2019","2020","2021"};
	            yearSpinner = rootView.findViewById(R.id.UserInformation_v1_Payment_ProgressQuery_Content_Spinner);
	            YearSpinnerAdapter adapter = new YearSpinnerAdapter(getContext(), years ,yearSpinner);
	            // The dropdown resource is set here, but the adapter's own getDropDownView
	            // inflates its dropdown layout directly.
	            adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
	            yearSpinner.setAdapter(adapter);
	            yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	            	
	                @Override
	                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	                    // Selecting a year only logs it; the list below is not reloaded.
	                    Log.d("UserInformation_v1_Payment_ProgressQuery", "Item selected " + years[position]);
	                }

	                @Override
	                public void onNothingSelected(AdapterView<?> parent) {
	                    // Do nothing...
	                }
	            });

                progressRecycler = rootView.findViewById(R.id.UserInformation_v1_Payment_ProgressQuery_recycle);

                // A span count of 1 and orientation 1, which is
                // StaggeredGridLayoutManager.VERTICAL, give a single vertical column.
                StaggeredGridLayoutManager linearLayoutManager = new StaggeredGridLayoutManager(1, 1);
                progressRecycler.setLayoutManager(linearLayoutManager);
                PaymentProgressQueryAdapter adapter2 = new PaymentProgressQueryAdapter(getActivity(), getContext());
                progressRecycler.setAdapter(adapter2);

	        }catch (Exception e){Log.d("UserInformation_v1_Payment_ProgressQuery","onActivityCreated Exception");}		 
	 }
	
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.fragment_userinformation_v1_payment_progressquery, container, false);	
		
		// The cast requires the host activity's application to be MyGlobalValue.
		globalValue = ((MyGlobalValue) getActivity().getApplication());	
	
        return rootView;
    }
	
  
}
