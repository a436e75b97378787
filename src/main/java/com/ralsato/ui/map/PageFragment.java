/*
 * Shows one app notification as a page. newInstance packs the page position, the page count and
 * the notification into the fragment's arguments. onCreateView reads them back, inflates the page
 * layout and fills in its title and body. Keeping the data in the arguments bundle rather than in
 * fields lets it survive when the system recreates the fragment.
 */
package com.ralsato.ui.map;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsato.R;
import com.ralsato.model.AppNotification;

public class PageFragment extends Fragment
{
    private static final String KEY_POSITION = "pagefragment.position";
    private static final String KEY_COUNT = "pagefragment.count";
    private static final String KEY_APP_NOTIFICATION = "pagefragment.app_notification";

    public static PageFragment newInstance(int _position, int _count, AppNotification _appNotification)
    {
        PageFragment fragment = new PageFragment();

        Bundle bundle = new Bundle();

        bundle.putInt(KEY_POSITION, _position);
        // putSerializable requires AppNotification to be Serializable, since the bundle may be
        // written out when the fragment's state is saved.
        bundle.putSerializable(KEY_APP_NOTIFICATION, _appNotification);
        bundle.putInt(KEY_COUNT, _count);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout =  inflater.inflate(R.layout.appnotification_default_page, container, false);

        LinearLayout fragmentRootView = (LinearLayout)layout.findViewById(R.id.fragment_page_rootview);

        // Either lookup returns null if the layout lacks that id, which is why each view is
        // checked before use below.
        TextView title = (TextView) fragmentRootView.findViewById(R.id.TextView_AppNotif_Title);
        TextView body = (TextView) fragmentRootView.findViewById(R.id.TextView_AppNotif_Body);

        int position = getArguments().getInt(KEY_POSITION);

        int count = getArguments().getInt(KEY_COUNT);

        AppNotification appNotification = (AppNotification) getArguments().getSerializable(KEY_APP_NOTIFICATION);

        if (title != null){

            title.setText(appNotification.getTitle());
        }
        if (body != null){

            // TextUtils.isEmpty is true for both null and an empty string, so a notification with
            // no body hides the body view with GONE, which also removes the space it would take in
            // the layout.
            boolean showIt = !TextUtils.isEmpty(appNotification.getBody());

            if (showIt)
                body.setText(appNotification.getBody());

            body.setVisibility(showIt ? View.VISIBLE : View.GONE);
        }

        return layout;
    }
}
