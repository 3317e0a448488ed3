/*
 * Phone variant of ProgramDetailFragmentTablet that uses the phone layout and builds the detail
 * header from header_program_detail. initHeader fills the inherited title, description, detail,
 * date, related and sponsor views from that header and adds it to the inherited
 * headerRecyclerView.
 */
package com.garlavo.etn.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlavo.etn.R;
import com.garlavo.etn.ui.widget.FixedImageView;

public class ProgramDetailFragmentPhone extends ProgramDetailFragmentTablet {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_program_detail, container, false);
        return rootView;
    }

    @Override
    protected void initHeader(View view) {
        // Inflated with headerRecyclerView as parent only for layout parameters and not attached,
        // because addHeader adds it below.
        View header = LayoutInflater.from(getActivity())
                .inflate(R.layout.header_program_detail, headerRecyclerView, false);

        titleView = (TextView) header.findViewById(R.id.tv_title);
        descriptionView = (TextView) header.findViewById(R.id.tv_des);
        detailView = (TextView) header.findViewById(R.id.tv_detail);
        dateView = (TextView) header.findViewById(R.id.tv_date);
        relatedView = (TextView) header.findViewById(R.id.tv_related);
        sponsorView = (FixedImageView) header.findViewById(R.id.iv_sponsor);

        headerRecyclerView.addHeader(header);
    }

}
