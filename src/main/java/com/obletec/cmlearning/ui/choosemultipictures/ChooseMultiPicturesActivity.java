/*
 * Runs a picture picker on three levels: a folder list fragment, a grid fragment for one folder,
 * and a full-screen pager overlay (v_gallery) over the same folder's files. The fragments and the
 * gallery share one chosen list through addPicture, containPicture and deletePicture, and the done
 * button always shows its size. Finishing returns the chosen paths in the order they were picked.
 */
package com.obletec.cmlearning.ui.choosemultipictures;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractActivity;
import com.obletec.cmlearning.ui.choosemultipictures.ChooseMultiPicturesFolderListFragment.FileInfo;

import java.util.ArrayList;

/**
 * The picture picker (ImagePicker): picture folders, then the pictures of one folder, then a
 * gallery of them; up to "maxCountLimit" pictures are chosen. The result carries the chosen
 * paths as "chosen" (a list of strings). With a limit of 1 the first choice returns at once.
 */
public class ChooseMultiPicturesActivity extends AbstractActivity implements View.OnClickListener {

    /**
     * Read from the intent; with no extra it is Integer.MAX_VALUE, so any number of pictures can
     * be chosen.
     */
    int maxCountLimit;
    /**
     * Keeps the order in which pictures were added; membership is decided by FileInfo's equals.
     */
    private final ArrayList<FileInfo> chosen = new ArrayList<FileInfo>();
    private TextView title;
    private Button done;
    private View gallery;
    private ViewPager galleryPager;
    private CheckBox galleryCheck;
    /**
     * The files of the folder open in the gallery. switchToGalleryFragment sets it; the page
     * listener, the check box and onBackPressed read it, so they can only act once a gallery has
     * been opened.
     */
    private ArrayList<FileInfo> galleryFiles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_multi_pictures);
        maxCountLimit = getIntent().getIntExtra("maxCountLimit", Integer.MAX_VALUE);
        findViewById(R.id.ibtn_back).setOnClickListener(this);
        title = (TextView) findViewById(R.id.tv_title);
        done = (Button) findViewById(R.id.btn_send);
        done.setOnClickListener(this);
        gallery = findViewById(R.id.v_gallery);
        galleryPager = (ViewPager) findViewById(R.id.view_pager);
        galleryCheck = (CheckBox) findViewById(R.id.check_status);
        galleryCheck.setOnClickListener(this);
        galleryPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                galleryCheck.setChecked(containPicture(galleryFiles.get(position)));
            }
        });
        // Shows a count of zero and disables done until something is chosen.
        refreshDone();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, ChooseMultiPicturesFolderListFragment.newInstance()).commit();
    }

    /**
     * Refuses when the list is already full and returns false, so the caller can undo its check
     * mark. For example, with a limit of 9 and 9 chosen it returns false. With a limit of 1 the
     * first add finishes the activity at once with that path.
     */
    public boolean addPicture(FileInfo fileInfo) {
        if (chosen.size() >= maxCountLimit) {
            return false;
        }
        chosen.add(fileInfo);
        refreshDone();
        if (maxCountLimit == 1) {
            finishWithChosen();
        }
        return true;
    }

    public boolean containPicture(FileInfo fileInfo) {
        return chosen.contains(fileInfo);
    }

    public void deletePicture(FileInfo fileInfo) {
        chosen.remove(fileInfo);
        refreshDone();
    }

    /**
     * The grid is added to the back stack so that back returns to the folder list. The title keeps
     * the folder name, which onBackPressed reads later.
     */
    public void switchToFileGridFragment(String folderName, ArrayList<FileInfo> files) {
        title.setText(folderName);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, ChooseMultiPicturesFileGridFragment.newInstance(folderName, files))
                .addToBackStack(null).commit();
    }

    /** Shows the folder's pictures full size from the given one, each with its choice box. */
    public void switchToGalleryFragment(String folderName, final ArrayList<FileInfo> files, int position) {
        // A fresh adapter is set on every call, so the pager always shows this folder's files.
        galleryFiles = files;
        galleryPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return files.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(ChooseMultiPicturesActivity.this);
                ChooseMultiPicturesUtility.loadBitmap(ChooseMultiPicturesActivity.this, getResources(),
                        files.get(position), imageView, false);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // The check box is set here for the first page shown, whether or not a page-change event
        // follows.
        galleryPager.setCurrentItem(position);
        galleryCheck.setChecked(containPicture(files.get(position)));
        gallery.setVisibility(View.VISIBLE);
    }

    /**
     * Called after every change to chosen, so the count and the enabled state never lag behind it.
     */
    private void refreshDone() {
        done.setText(getString(R.string.pictures_done, chosen.size()));
        done.setEnabled(!chosen.isEmpty());
    }

    /**
     * Only the paths leave the activity; FileInfo itself is not put into the result.
     */
    private void finishWithChosen() {
        ArrayList<String> paths = new ArrayList<String>();
        for (FileInfo fileInfo : chosen) {
            paths.add(fileInfo.path);
        }
        setResult(RESULT_OK, new Intent().putExtra("chosen", paths));
        finish();
    }

    @Override
    public void onBackPressed() {
        // With the gallery open, back only closes the overlay. The old grid entry is popped and a
        // new one pushed for the same folder, so back from that grid still reaches the folder
        // list.
        if (gallery.getVisibility() == View.VISIBLE) {
            gallery.setVisibility(View.GONE);
            // The grid shows the choices made in the gallery.
            getSupportFragmentManager().popBackStack();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, ChooseMultiPicturesFileGridFragment.newInstance(title.getText().toString(), galleryFiles))
                    .addToBackStack(null).commit();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == done) {
            finishWithChosen();
        } else if (v == galleryCheck) {
            // The CheckBox has already toggled itself when onClick runs. A refused add therefore
            // has to uncheck it again, while a delete needs no fix-up.
            FileInfo fileInfo = galleryFiles.get(galleryPager.getCurrentItem());
            if (containPicture(fileInfo)) {
                deletePicture(fileInfo);
            } else if (!addPicture(fileInfo)) {
                galleryCheck.setChecked(false);
            }
        } else {
            // The only other view with this listener is the back button.
            onBackPressed();
        }
    }
}
