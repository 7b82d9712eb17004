package im.xinda.youdu.ui.activities;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import im.xinda.youdu.R;

/**
 * The album's big-picture view (AppNavigator.openGallery): pages through one group of the album,
 * starting at "index", and lets the user select up to "maxCount" of its pictures. Its result
 * gives the album the selection ("list"), the page shown ("index") and whether it was sent from
 * here ("send"). Given one picture ("path", "single"), as a camera's photo is confirmed before it is
 * sent, it shows that one, selected, and gives it back as "path" when confirmed.
 */
public class GalleryActivity extends BaseActivity {
    private ArrayList<String> paths;
    private ArrayList<String> selected;
    private int index;
    private int maxCount;
    private String confirmText;
    private ViewPager pager;
    private CheckBox selectBox;
    /** One picture to confirm (AppNavigator.openSinglePhoto: "path"), which the result gives back as "path". */
    private boolean single;

    @Override
    public int getContentViewId() {
        return R.layout.activity_gallery;
    }

    @Override
    public boolean handleIntent(Intent intent) {
        paths = intent.getStringArrayListExtra("paths");
        selected = intent.getStringArrayListExtra("list");
        single = intent.getBooleanExtra("single", false);
        if (single && intent.getStringExtra("path") != null) {
            paths = new ArrayList<>(java.util.List.of(intent.getStringExtra("path")));
            selected = new ArrayList<>(paths);
        }
        if (paths == null || paths.isEmpty()) {
            return true;
        }
        if (selected == null) {
            selected = new ArrayList<>();
        }
        index = Math.min(intent.getIntExtra("index", 0), paths.size() - 1);
        maxCount = intent.getIntExtra("maxCount", single ? 1 : 9);
        confirmText = intent.getStringExtra("confirmText");
        if (confirmText == null) {
            confirmText = getString(R.string.confirm_default);
        }
        return false;
    }

    @Override
    public void initSetting(ToolbarConfig config) {
        config.title = (index + 1) + "/" + paths.size();
        config.navigationIcon = NavigationIcon.BACK;
    }

    @Override
    public void findViewsId() {
        pager = findViewById(R.id.gallery_pager);
        selectBox = findViewById(R.id.gallery_select);
    }

    @Override
    public void loadDataAndBindListeners() {
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(GalleryActivity.this);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                Glide.with(GalleryActivity.this).load(paths.get(position)).into(image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(index, false);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                index = position;
                setActionBarTitle((index + 1) + "/" + paths.size());
                selectBox.setChecked(selected.contains(paths.get(index)));
            }
        });
        selectBox.setChecked(selected.contains(paths.get(index)));
        selectBox.setOnClickListener(v -> toggle());
    }

    @Override
    public void initSecondaryIfOvermuch() {
    }

    /** Selects or deselects the picture shown; no more than maxCount are selected. */
    private void toggle() {
        String path = paths.get(index);
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() < maxCount) {
            selected.add(path);
        } else {
            selectBox.setChecked(false);
            showHint(getString(R.string.gallery_select_limit, maxCount), false);
        }
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        String text = selected.isEmpty() ? confirmText : confirmText + "(" + selected.size() + "/" + maxCount + ")";
        menu.add(Menu.NONE, R.id.menuConfirm, Menu.NONE, text).setEnabled(!selected.isEmpty())
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuConfirm) {
            finishWith(true);
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            finishWith(false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finishWith(false);
    }

    /** Hands the selection back to the album: sent from here, or to go on choosing there. */
    private void finishWith(boolean send) {
        if (single) {
            setResult(send ? RESULT_OK : RESULT_CANCELED, new Intent().putExtra("path", paths.get(0)));
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("list", selected).putExtra("index", index)
                .putExtra("send", send));
        finish();
    }
}
