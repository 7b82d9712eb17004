/*
 * Lists phone regions from Const.getRegions in a RecyclerView, showing each region's display name
 * with its code prefixed by "+". One adapter serves as both the data binder and the click listener
 * for every row. Each row's container carries its Const.Region as a view tag, so the shared
 * listener can recover the tapped region. A tap returns that region's code as the "regionCode"
 * extra with RESULT_OK and closes the screen.
 */
package im.xinda.youdu.ui.activities;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import im.xinda.youdu.sdk.utils.Const;
import im.xinda.youdu.ui.adapter.viewholders.ListSimpleTextViewHolder;
import im.xinda.youdu.ui.decorations.ListGroupDecoration;

import java.util.List;

import im.xinda.youdu.R;

public class PhoneRegionListActivity extends BaseActivity {

    private RegionAdapter adapter;
    private RecyclerView regionList;
    /**
     * A raw List loaded once in loadDataAndBindListeners; elements are cast to Const.Region when
     * bound.
     */
    private List regions;


    @Override
    public boolean handleIntent(Intent intent) {
        return false;
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_phone_region_list;
    }

    @Override
    public void findViewsId() {
        regionList = findViewById(R.id.region_list);
    }

    @Override
    public void initSetting(ToolbarConfig config) {
        config.navigationIcon = NavigationIcon.BACK;
        config.title = getString(R.string.phone_region);
    }

    @Override
    public void loadDataAndBindListeners() {
        regions = Const.getRegions();
        adapter = new RegionAdapter();
        regionList.setLayoutManager(new LinearLayoutManager(this));
        regionList.setHasFixedSize(true);
        regionList.addItemDecoration(new ListGroupDecoration());
        regionList.setAdapter(adapter);
    }

    @Override
    public void initSecondaryIfOvermuch() {

    }

    /**
     * Reads the outer regions field directly, and one adapter instance is the click listener for
     * every row.
     */
    private class RegionAdapter extends RecyclerView.Adapter<ListSimpleTextViewHolder> implements View.OnClickListener{


        @Override
        public int getItemCount() {
            return regions.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ListSimpleTextViewHolder holder, int position) {
            bindItem(holder,position);
        }

        public void bindItem(final ListSimpleTextViewHolder holder, int position) {
            bindRegionView(holder, (Const.Region) regions.get(position), position);
        }

        private void bindRegionView(final ListSimpleTextViewHolder holder, final Const.Region item, int position) {
            holder.titleView.setText(item.getShowRegion());
            // For a region whose code is 1 the detail text becomes "+1".
            holder.detailView.setText("+"+item.getCode());
            // Stores the region on the container so onClick can read it back without tracking
            // positions.
            holder.container.setTag(R.id.tag_region, item);
            holder.container.setOnClickListener(this);
        }

        @NonNull
        @Override
        public ListSimpleTextViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ListSimpleTextViewHolder(PhoneRegionListActivity.this,parent);
        }

        @Override
        public void onClick(View v) {
            // Only clicks on the row container are handled; the listener ignores any other view
            // id.
            if(v.getId() == R.id.simple_text_container) {
                Const.Region uiInfo = (Const.Region) v.getTag(R.id.tag_region);
                Intent data = new Intent();
                // The caller reads the chosen code from the "regionCode" extra of the RESULT_OK
                // result.
                data.putExtra("regionCode",uiInfo.getCode());
                setResult(RESULT_OK,data);
                PhoneRegionListActivity.this.finish();
            }
        }
    }



}
