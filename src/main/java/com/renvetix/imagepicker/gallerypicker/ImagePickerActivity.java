/*
 * Lets the user pick one or more pictures from the device's media store and returns their file
 * paths to the caller as an activity result. On creation it reads the video and multi-select flags
 * from the starting intent and builds the grid adapter. It then starts a background task that
 * loads every image row and afterwards fills the adapter. A plain tap returns the tapped picture
 * at once. When multi-select is allowed, a long press opens a contextual action mode in which taps
 * toggle selection and the confirm item returns the chosen paths; the up button returns a
 * cancelled result.
 */
package com.renvetix.imagepicker.gallerypicker;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvetix.imagepicker.ImageModel;
import com.renvetix.imagepicker.OnItemClickListener;
import com.renvetix.imagepicker.R;
import com.renvetix.imagepicker.RecyclerViewTouchListener;

import java.util.ArrayList;

public class ImagePickerActivity extends AppCompatActivity implements ActionMode.Callback, OnItemClickListener {

    /**
     * Two input flags and two result extras: KEY_IMAGE_URI carries one path string and KEY_IMAGES
     * an ArrayList of path strings.
     */
    public static final String KEY_ALLOW_MULTIPLE_SELECT = "KEY_ALLOW_MULTIPLE_SELECT";
    public static final String KEY_VIDEO_ENABLED = "KEY_VIDEO_ENABLED";
    public static final String KEY_IMAGE_URI = "KEY_IMAGE_URI";
    public static final String KEY_IMAGES = "KEY_IMAGES";

    private ImageGalleryAdapter imageGalleryAdapter;
    private boolean isVideoEnabled = false;
    /**
     * Starts true, but onCreate overwrites it from the intent extra, whose default is false.
     */
    private boolean allowMultipleSelect = true;
    /**
     * Non-null only while the selection action mode is open; its presence decides whether a tap
     * toggles selection or returns at once.
     */
    private ActionMode actionMode;
    private GetAllImages getAllImages;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_picker);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Gallery");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        RecyclerView recyclerView = findViewById(R.id.activity_image_picker_rcv);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        // This activity is passed as the listener, so the touch events end up in onItemClick and
        // onItemLongClick below.
        recyclerView.addOnItemTouchListener(new RecyclerViewTouchListener(this, recyclerView, this));

        if (getIntent() != null) {
            isVideoEnabled = getIntent().getBooleanExtra(KEY_VIDEO_ENABLED, false);
            allowMultipleSelect = getIntent().getBooleanExtra(KEY_ALLOW_MULTIPLE_SELECT, false);
        }

        ImageGalleryAdapter.Builder builder = new ImageGalleryAdapter.Builder();
        builder.setAllowMultipleSelect(allowMultipleSelect);
        builder.with(this);
        builder.setOnItemClickListener(this);
        builder.setVideoEnabled(isVideoEnabled);
        imageGalleryAdapter = builder.build();

        recyclerView.setAdapter(imageGalleryAdapter);

        // Started after the adapter is attached, so onPostExecute has an adapter to fill.
        getAllImages = new GetAllImages();
        getAllImages.execute();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.menu_item_selection, menu);
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == R.id.menu_clear) {
            // Finishing the mode leads to onDestroyActionMode, which clears the selection.
            actionMode.finish();
            return true;
        } else if (itemId == R.id.menu_ok) {

            // With multi-select off, the confirm item returns nothing but is still reported as
            // handled.
            if (allowMultipleSelect) {
                final ArrayList<Integer> selectedPositions = imageGalleryAdapter.getSelectedItems();
                final ArrayList<ImageModel> imageModels = imageGalleryAdapter.getImageModels();

                // One selected picture is returned as a single path under KEY_IMAGE_URI, the same
                // shape a plain tap returns. Two or more go as a list under KEY_IMAGES, in
                // ascending position order, so selecting positions 4 and then 1 yields the path at
                // 1 first.
                if (selectedPositions.size() == 1) {
                    ImageModel imageModel = imageModels.get(selectedPositions.get(0));
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra(KEY_IMAGE_URI, imageModel.getImagePath());
                    setResult(RESULT_OK, returnIntent);
                    finish();
                } else {
                    final ArrayList<String> imagePaths = new ArrayList<>();
                    for (Integer position : selectedPositions) {
                        ImageModel imageModel = imageModels.get(position);
                        imagePaths.add(imageModel.getImagePath());
                    }
                    imagePaths.trimToSize();
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra(KEY_IMAGES, imagePaths);
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
            }

            return true;
        }


        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Cleared before the selections, so later taps go back to returning a picture at once.
        actionMode = null;
        imageGalleryAdapter.clearSelections();
    }

    @Override
    public void onItemClick(int position, View view) {
        // Reads the entry the adapter tagged under R.string.app_name; a view without that tag
        // gives null and the tap is ignored.
        ImageModel imageModel = (ImageModel) view.getTag(R.string.app_name);
        if (imageModel == null) {
            return;
        }

        if (actionMode != null) {
            myToggleSelection(position);
        } else {
            Intent returnIntent = new Intent();
            returnIntent.putExtra(KEY_IMAGE_URI, imageModel.getImagePath());
            setResult(RESULT_OK, returnIntent);
            finish();
        }

    }

    @Override
    public void onItemLongClick(int position, View view) {
        // A long press does nothing when multi-select is off or a mode is already open, so only
        // one action mode exists at a time.
        if (!allowMultipleSelect) {
            return;
        }
        if (actionMode != null) {
            return;
        }
        // start the CAB using the ActionMode.Callback defined above
        actionMode = startActionMode(this);
        // The long-pressed item becomes the first selection, and the mode title then shows a count
        // of 1.
        myToggleSelection(position);
    }

    @Override
    protected void onDestroy() {
        // cancel(true) keeps onPostExecute from running, so the dialog is dismissed here instead.
        // The field is set, because onPreExecute ran on the main thread inside execute().
        getAllImages.cancel(true);
        getAllImages.progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED, new Intent());
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class GetAllImages extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progressDialog;
        private ArrayList<ImageModel> imageModels;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            imageModels = new ArrayList<>();
            // Shown for the whole load and dismissed in onPostExecute, or in onDestroy if the
            // activity goes first.
            progressDialog = ProgressDialog.show(ImagePickerActivity.this, "", "Getting all images...");
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Cancellation is checked only before the query; a cancel that arrives later does not
            // stop the loop.
            if (isCancelled()) {
                return null;
            }

            Uri uri;
            Cursor cursor;
            String imagePath;
            String imageName;

            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // A null projection asks for every column, a null selection for every row, and a null
            // sort order leaves the order to the provider.
            cursor = getContentResolver().query(
                    uri, null,
                    null,
                    null,
                    null
            );

            if (cursor != null) {
                try {
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        // Each row is reached by explicit position; an empty cursor gives zero
                        // passes and an empty list.
                        cursor.moveToPosition(i);
                        ImageModel imageModel = new ImageModel();
                        imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        imageName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                        imageModel.setImagePath(imagePath);
                        imageModel.setImageName(imageName);
                        imageModels.add(imageModel);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached after success or after a caught exception, so rows read before a failure
                // are still delivered.
                cursor.close();
            }


            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Runs on the main thread, which is why the adapter is filled here and not in
            // doInBackground.
            imageModels.trimToSize();
            imageGalleryAdapter.addImages(imageModels);
        }
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was left unchanged.
        return false;
    }

    /**
     * Callers call this only while actionMode is set: onItemClick checks it and onItemLongClick
     * assigns it first. The title is the selected_count string formatted with the current count.
     */
    private void myToggleSelection(int idx) {
        imageGalleryAdapter.toggleSelection(idx);
        String title = getString(R.string.selected_count, imageGalleryAdapter.getSelectedItemCount());
        actionMode.setTitle(title);
    }
}
