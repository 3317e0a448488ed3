/*
 * Shows a dialog listing device and app details as name/value rows, followed by a footer with a
 * logo link and an optional button that emails the same details. When the activity is created,
 * initViews builds a DeviceInfoCollector from the fragment arguments and hands its list to
 * InfoAdapter, which appends one footer row after the entries. Info rows are filled in bindItem,
 * while the footer holder wires its click handlers once at creation and binds no item. The email
 * handler reads the list again from the infoProvider field that initViews sets before the adapter
 * exists.
 */
package com.garlavo.app.core.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.app.core.R;
import com.garlavo.app.core.misc.DeviceInfoCollector;
import com.garlavo.engine.application.configuration.ConfigurationManager.ConfigurationAccess;
import com.garlavo.engine.ui.fragment.BaseDialogFragment;
import com.garlavo.engine.ui.view.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class AppInfoFragment extends BaseDialogFragment{

    private DeviceInfoCollector infoProvider;
    private RecyclerView listView;

    /**
     * The adapter reports one row more than there are entries: with 3 entries getItemCount is 4,
     * positions 0 to 2 get view type 0 and position 3 gets type 1, the footer.
     */
    private class InfoAdapter extends RecyclerView.Adapter{

        private List<DeviceInfoCollector.DeviceInfoEntry> items;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((BaseInfoViewHolder)holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createInfoViewHolder(parent, viewType);
        }

        public InfoAdapter(List<DeviceInfoCollector.DeviceInfoEntry> appInfoList) {
            items = new ArrayList<>();
            items = appInfoList;
        }

        // Type 0 is an info row, any other type is the footer
        public BaseInfoViewHolder createInfoViewHolder(ViewGroup parent, int viewType) {
            return viewType == 0 ? new InfoViewHolder(getActivity().getLayoutInflater().inflate(R.layout.item_appinfo, parent, false)) : new FooterViewHolder(getActivity().getLayoutInflater().inflate(R.layout.comp_appinfo_list_footer, parent, false));
        }

        public void bindViewHolder(BaseInfoViewHolder contentHolder, int position) {
            // The footer has no entry behind it, so its position is skipped here; calling
            // items.get on it would run past the list.
            if (getItemViewType(position) == 0) {
                contentHolder.bindItem(items.get(position));
            }
        }

        @Override
        public int getItemViewType(int position) {
            return position < items.size() ? 0 : 1;
        }

        @Override
        public int getItemCount() {
            return items.size() + 1;
        }

    }

    private abstract class BaseInfoViewHolder extends RecyclerView.ViewHolder {
        public BaseInfoViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Lets the adapter bind rows and the footer through one type; the footer's implementation
         * is empty.
         */
        public abstract void bindItem(DeviceInfoCollector.DeviceInfoEntry item);
    }

    private class InfoViewHolder extends BaseInfoViewHolder{
        private TextView nameView;
        private TextView valueView;

        public InfoViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView)itemView.findViewById(R.id.name);
            valueView = (TextView)itemView.findViewById(R.id.value);
        }

        @Override
        public void bindItem(DeviceInfoCollector.DeviceInfoEntry item) {
            nameView.setText(item.getName());
            valueView.setText(item.getValue());
        }
    }

    private class FooterViewHolder extends BaseInfoViewHolder{
        public FooterViewHolder(View itemView) {
            super(itemView);
            ImageView garlavoLogo = (ImageView)itemView.findViewById(R.id.app_info_garlavo_logo);
            Button sendEmail = (Button)itemView.findViewById(R.id.app_info_send_btn);
            ViewUtils.setTextSafe(sendEmail, ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.ui.sentusemail"));

            garlavoLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The link target is read from the "nlurl" key of the "nl.app.info"
                    // configuration each time the logo is tapped.
                    openUrl(getActivity(), ConfigurationAccess.getStringForKey("nl.app.info", "nlurl"));
                }
            });
            // The flag is read once, when the footer is created. Only "false" (any case) hides the
            // button, while a click only sends mail for "true", so a missing or other value leaves
            // a visible button that does nothing.
            final String isEmailEnable = ConfigurationAccess.getStringForKey("nl.app.info", "email.enable");
            if ("false".equalsIgnoreCase(isEmailEnable)) {
                ViewUtils.setVisibility(sendEmail, View.GONE);
            }
            sendEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isEmailEnable != null && isEmailEnable.equalsIgnoreCase("true")) {


                        String EmailAddress = ConfigurationAccess.getStringForKey("nl.app.info",
                                "email.to");
                        String EmailSubject = ConfigurationAccess.getStringForKey("nl.app.info",
                                "email.subject");

                        String[] recipients = new String[]{EmailAddress};

                        StringBuilder mailTextBuilder = new StringBuilder();

                        List<DeviceInfoCollector.DeviceInfoEntry> appInfoList = infoProvider.getInfoList();
                        for (DeviceInfoCollector.DeviceInfoEntry item : appInfoList) {
                            // Each entry becomes one "name: value" line ended by CRLF, so the mail
                            // body mirrors the rows shown in the list.
                            mailTextBuilder.append(item.getName()).append(": ").append(item.getValue()).append("\r\n");
                        }

                        String mailText = mailTextBuilder.toString();

                        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                        emailIntent.setType("text/html");
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, EmailSubject);
                        emailIntent.putExtra(Intent.EXTRA_TEXT, mailText);
                        // EXTRA_EMAIL takes a String array of recipients, hence the one-element
                        // array; the chooser lets the user pick a mail app each time.
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
                        startActivity(Intent.createChooser(emailIntent, "Send Email"));

                    }
                }
            });
        }

        @Override
        public void bindItem(DeviceInfoCollector.DeviceInfoEntry item) {

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_appinfo, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews(getView());
    }

    private void initViews(View view) {
        // Guards the case where the fragment has no dialog to put a title on.
        if (getDialog() != null)
        {
            getDialog().setTitle(ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.ui.appinfotitle"));
        }

        // getArguments must be non-null here; missing keys yield a null location or channel id,
        // which are passed to the collector as they are.
        String rLocation = getArguments().getString("appinfo_resolved_location");
        String channelId = getArguments().getString("appinfo_channel_id");
        infoProvider = new DeviceInfoCollector(getActivity(), rLocation, channelId);
        listView = (RecyclerView)view.findViewById(R.id.list_view);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        listView.setAdapter(new InfoAdapter(infoProvider.getInfoList()));
    }

    /**
     * A URL that no installed app can open raises ActivityNotFoundException, which is caught, so
     * tapping the logo then only logs the stack trace.
     */
    private void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            context.startActivity(intent);
        }catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

}
