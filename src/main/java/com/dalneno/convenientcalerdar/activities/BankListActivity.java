/*
 * Shows a list of banks fetched in the background from the address passed in, marks the currently
 * chosen bank and returns the tapped one to the caller. onCreate strips the suffix from the
 * incoming name and builds an empty adapter holding that name. It then either shows the empty hint
 * at once or starts the request. The listener fills the adapter on success and shows the hint on
 * failure or on an empty result. The adapter compares each item's name with the stored one to
 * decide whether to show the check mark.
 */
package com.dalneno.convenientcalerdar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalneno.convenientcalerdar.R;
import com.dalneno.convenientcalerdar.request.BankListRequest.BankListRequest;
import com.dalneno.convenientcalerdar.request.BankListRequest.BankListRequestParams;
import com.dalneno.convenientcalerdar.request.BankListRequest.BankListResult;
import com.dalneno.screenlockcommonlib.View.BaseActivity;
import com.dalneno.screenlockcommonlib.adapter.BaseDataAdapter;
import com.dalneno.screenlockcommonlib.adapter.ViewHolder;
import com.dalneno.screenlockcommonlib.image.ImageLoader;

import java.util.List;

/**
 * Loads the bank list from the "url" extra. The bank named by the "bank_name" extra (with or
 * without the 还款 suffix) is marked. Tapping a bank returns its name as "bank_name".
 */
public class BankListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView listView;
    private BankAdapter adapter;
    private TextView hintView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_list);
        findViewById(R.id.btnBack).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.lvBank);
        hintView = (TextView) findViewById(R.id.tvHint);
        listView.setOnItemClickListener(this);

        String bankName = getIntent().getStringExtra("bank_name");
        // The suffix is removed so that a name such as X银行还款 matches the plain X银行 that the
        // adapter compares against the list.
        if (bankName != null && bankName.endsWith("还款")) {
            bankName = bankName.substring(0, bankName.length() - "还款".length());
        }
        // Items start as null and are set later by the request callback; the adapter is attached
        // before the request starts.
        adapter = new BankAdapter(null, bankName);
        listView.setAdapter(adapter);

        String url = getIntent().getStringExtra("url");
        // With no address there is nothing to load, so the hint replaces the list and no request
        // is made.
        if (TextUtils.isEmpty(url)) {
            showEmptyHint();
            return;
        }
        new BankListRequest().setUrl(url).requestBackground(new BankListRequestParams(), new BankListRequest.BankListOnResponseListener() {
            @Override
            public void onRequestSuccess(BankListResult result) {
                // Every level of the result is checked before use, and a null or empty item list
                // is shown the same way as a failure.
                if (result != null && result.result != null && result.result.items != null
                        && !result.result.items.isEmpty()) {
                    adapter.setItems(result.result.items);
                } else {
                    showEmptyHint();
                }
            }

            @Override
            public void onRequestFail(BankListResult result) {
                // Failure and empty results share one hint, and nothing retries the request.
                showEmptyHint();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener; list taps arrive through
        // onItemClick.
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
        }
    }

    /**
     * The list is hidden whenever the hint appears, so the two are never shown together.
     */
    private void showEmptyHint() {
        hintView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BankListResult.Result.Items bank = (BankListResult.Result.Items) parent.getItemAtPosition(position);
        // Only a bank with a name is returned; the caller builds the title from it.
        if (bank != null && !TextUtils.isEmpty(bank.name)) {
            // The full name from the server is returned without the suffix. A tap on an item with
            // no name leaves the screen open.
            setResult(RESULT_OK, new Intent().putExtra("bank_name", bank.name));
            finish();
        }
    }

    static class BankAdapter extends BaseDataAdapter<BankListResult.Result.Items> {
        private String selectedName;

        public BankAdapter(List<BankListResult.Result.Items> itemList, String selectedName) {
            super(itemList, R.layout.item_bank);
            this.selectedName = selectedName;
        }

        @Override
        protected void bindView(ViewHolder holder, int position, BankListResult.Result.Items item) {
            ImageView ivIcon = (ImageView) holder.findView(R.id.ivIcon);
            ImageLoader.create(ivIcon).load(item.icon).into(ivIcon);
            ((TextView) holder.findView(R.id.tvName)).setText(item.name);
            // A null name never matches, so when no name was passed in, no row is checked.
            // INVISIBLE rather than GONE keeps checked and unchecked rows the same width.
            boolean selected = item.name != null && item.name.equals(selectedName);
            holder.findView(R.id.tvChecked).setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
