/*
 * Shows a bottom-docked grid of share targets over a background view and reads the content, image
 * URLs and date from the launching intent. Tapping the background closes the screen. Tapping a
 * grid item highlights it through the adapter's selected position and logs that item's target to
 * analytics; only the first tap has any effect. A result for permission request code 1 decides
 * whether a pending item is kept once the storage permission is answered.
 */
package com.dalneno.convenientcalerdar.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalneno.convenientcalerdar.R;
import com.dalneno.screenlockcommonlib.View.BaseActivity;
import com.dalneno.screenlockcommonlib.adapter.BaseDataAdapter;
import com.dalneno.screenlockcommonlib.adapter.ViewHolder;
import com.dalneno.screenlockcommonlib.support.PermissionUtils;
import com.dalneno.screenlockcommonlib.support.ToastUtil;
import com.dalneno.screenlockcommonlib.device.CalendarAnalytics;
import com.dalneno.screenlockcommonlib.device.SystemUtil;

import java.util.List;

public class ShareActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private GridView gridView;
    private ShareAdapter adapter;

    private String content;
    private String imageUrl;
    private String fullscreenImageUrl;
    private long date;
    /**
     * This is the item waiting on the write-storage permission. It is set to the last adapter item
     * when the permission is found granted, and cleared when it is not.
     */
    private ShareItem pendingItem = null;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);
        SystemUtil.dockToBottom(this);

        findViewById(R.id.vBg).setOnClickListener(this);
        gridView = (GridView)findViewById(R.id.gvShare);
        gridView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_open_enter));
        adapter = new ShareAdapter(null);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        Intent intent = getIntent();
        content = intent.getStringExtra("content");

        imageUrl = intent.getStringExtra("img_url");
        imageUrl = imageUrl.replace("https", "http");

        fullscreenImageUrl = intent.getStringExtra("img_url_fullscreen");
        // A missing or empty fullscreen URL falls back to the already rewritten imageUrl, so both
        // URLs end up on http either way.
        if (TextUtils.isEmpty(fullscreenImageUrl)){
            fullscreenImageUrl = imageUrl;
        }else {
            fullscreenImageUrl = fullscreenImageUrl.replace("https", "http");
        }

        date = intent.getLongExtra("date", System.currentTimeMillis());
    }

    /**
     * The adapter position starts at -1, so the first tap stores its position, redraws the
     * highlight and logs item.target. Every later tap fails the -1 check.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // only the first click on an item counts
        if (-1 == adapter.getSelectedPosition()){
            adapter.setSelectedPosition(position);
            ShareItem item = (ShareItem)parent.getItemAtPosition(position);
            CalendarAnalytics.logEvent(getApplicationContext(), item.target);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only request code 1 is handled here; other codes go to the superclass. A null permissions
     * array counts as length 0. The current permission state is checked rather than grantResults,
     * and the inner break stops the scan at the first WRITE_EXTERNAL_STORAGE entry. A denial shows
     * a toast saying images cannot be saved to the album.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                int length = permissions == null ? 0 : permissions.length;
                for (int i = 0; i < length; i++) {
                    if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
                        if (PermissionUtils.hasPermission(this.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (pendingItem == null) {
                                pendingItem = adapter.getItem(adapter.getCount() - 1);
                            }
                        } else {
                            ToastUtil.showShort(getApplicationContext(), "存储空间权限，无法保存图片到相册");
                            pendingItem = null;
                        }
                        break;
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vBg:
                finish();
                break;
        }
    }

    /**
     * Grid adapter that tracks one highlighted position, where -1 means none.
     */
    static class ShareAdapter extends BaseDataAdapter<ShareItem>{

        private int selectedPosition = -1;

        public ShareAdapter(List<ShareItem> itemList) {
            super(itemList, R.layout.item_share);
        }

        @Override
        protected void bindView(ViewHolder holder, int position, ShareItem item) {
            ((ImageView)holder.findView(R.id.ivLogo)).setImageResource(item.iconRes);
            ((TextView)holder.findView(R.id.tvName)).setText(item.label);

            // Both branches set a background, so a reused cell that was once selected loses its
            // highlight.
            if (position == selectedPosition){
                holder.getView().setBackgroundResource(R.color.common_15_transparent_black);
            }else {
                holder.getView().setBackgroundResource(R.color.transparent);
            }
        }

        /**
         * The grid is redrawn only when the value changes, so setting the current position again
         * does nothing.
         */
        public void setSelectedPosition(int selectedPosition) {
            if (selectedPosition != this.selectedPosition){
                this.selectedPosition = selectedPosition;
                notifyDataSetChanged();
            }
        }

        public int getSelectedPosition(){
            return selectedPosition;
        }
    }

    /**
     * One share choice: target is the value logged when it is tapped, and iconRes and label fill
     * the cell's logo and name.
     */
    static class ShareItem{

        int target;
        int iconRes;
        String label;

    }
}
