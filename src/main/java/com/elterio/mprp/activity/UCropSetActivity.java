/*
 * Lets the user crop a gallery pick or a random remote image with the uCrop library, in the chosen
 * format and quality, and shows the result. The destination path and aspect ratio come from intent
 * extras, or from saved state after recreation. startCrop adds the file extension, applies the
 * ratio and compression options, then launches the crop screen. Results come back through
 * onActivityResult: request 1 is the picker and leads to startCrop. The crop reply stores the
 * output file in CacheFiles.croppedImage, shows it and marks the activity's result as OK.
 */
package com.elterio.mprp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elterio.mprp.R;
import com.elterio.mprp.data.CacheFiles;
import com.elterio.mprp.util.BackgroundImageStore;
import com.elterio.mprp.util.Navigator;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.Locale;
import java.util.Random;

public class UCropSetActivity extends AppCompatActivity {

    private ImageView imagePreview;
    private RadioGroup compressionGroup;
    private SeekBar qualitySeekBar;
    private TextView qualityText;

    /**
     * Destination path without extension; startCrop appends the extension that matches the format.
     */
    private String sourcePath;
    /**
     * Both sides of the ratio default to 1 when the extra or saved value is absent.
     */
    private int aspectX;
    private int aspectY;
    private BackgroundImageStore storage;

    /**
     * The constant selector always takes the third case, so aspectX and aspectY serve as both the
     * ratio and the maximum result size.
     */
    private UCrop applyAspectRatio(UCrop uCrop) {
        // The custom aspect ratio passed in the intent is always used
        switch (3) {
            case 1:
                return uCrop.useSourceImageAspectRatio();
            case 2:
                return uCrop.withAspectRatio(1.0F, 1.0F);
            case 3:
                return uCrop.withAspectRatio(aspectX, aspectY).withMaxResultSize(aspectX, aspectY);
            default:
                return uCrop;
        }
    }

    /**
     * The extension follows the checked radio button: "bg" becomes "bg.jpg" for JPEG or "bg.png"
     * for PNG, and stays bare if neither is checked.
     */
    private void startCrop(Uri uri) {
        String destinationFileName = sourcePath;
        switch (compressionGroup.getCheckedRadioButtonId()) {
            case R.id.radio_jpeg:
                destinationFileName += ".jpg";
                break;
            case R.id.radio_png:
                destinationFileName += ".png";
                break;
        }

        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(destinationFileName)));
        uCrop = applyAspectRatio(uCrop);
        uCrop = applyCompression(uCrop);
        // The crop screen replies in onActivityResult with uCrop's request code.
        uCrop.start(this);
    }

    // used for loading cropped image
    private void showResult(Uri uri, File imgData) {
        // ImageView skips reloading a URI equal to the current one, so clearing it first makes an
        // overwritten file at the same path show again.
        imagePreview.setImageURI(null);
        imagePreview.setImageURI(uri);

        // change header name to Result
        getSupportActionBar().setTitle("Result");
    }

    /**
     * PNG is used only when its button is checked, and any other state gives JPEG. Quality is the
     * seek bar value, 0 to 100 and 90 at start, and it is passed even when the bar is disabled for
     * PNG.
     */
    private UCrop applyCompression(UCrop uCrop) {
        UCrop.Options options = new UCrop.Options();
        switch (compressionGroup.getCheckedRadioButtonId()) {
            case R.id.radio_png:
                options.setCompressionFormat(Bitmap.CompressFormat.PNG);
                break;
            default:
                options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
                break;
        }
        options.setCompressionQuality(qualitySeekBar.getProgress());
        options.setHideBottomControls(false);
        options.setFreeStyleCropEnabled(false);
        uCrop = uCrop.withOptions(options);
        return uCrop;
    }

    /**
     * Errors that uCrop reported get the crop error message, and a missing error gets the generic
     * one.
     */
    private void showCropError(Intent data) {
        final Throwable cropError = UCrop.getError(data);
        if (cropError != null) {
            Toast.makeText(this, R.string.ucrop_error, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.toast_unexpected_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses the saved background image when the store has a path, and otherwise the default
     * drawable stretched to fill the view.
     */
    private void loadPreview() {
        imagePreview = (ImageView) findViewById(R.id.image_view_preview);
        if (storage.getBackgroundPath() != null) {
            Bitmap loadedImg = BitmapFactory.decodeFile(storage.getBackgroundPath());
            imagePreview.setImageDrawable(new BitmapDrawable(getResources(), loadedImg));
        } else {
            imagePreview.setScaleType(ImageView.ScaleType.FIT_XY);
            imagePreview.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.bgb));
        }
    }

    private void bindControls() {
        compressionGroup = (RadioGroup) findViewById(R.id.radio_group_compression_settings);
        qualitySeekBar = (SeekBar) findViewById(R.id.seekbar_quality);
        qualityText = (TextView) findViewById(R.id.text_view_quality);
        // The listener is attached before check below, so the initial JPEG selection already runs
        // it and enables the quality bar.
        compressionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                qualitySeekBar.setEnabled(checkedId == R.id.radio_jpeg);
            }
        });
        compressionGroup.check(R.id.radio_jpeg);
        qualitySeekBar.setProgress(90);
        // Set by hand because the seek bar listener is attached only after setProgress, so the
        // first text would not appear otherwise.
        qualityText.setText(String.format(getString(R.string.format_quality_d), qualitySeekBar.getProgress()));
        qualitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                qualityText.setText(String.format(getString(R.string.format_quality_d), progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        findViewById(R.id.button_crop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
            }
        });
        findViewById(R.id.button_random_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Width and height are each picked from 800 to 2399.
                final Random random = new Random();
                startCrop(Uri.parse(String.format(Locale.getDefault(), "https://unsplash.it/%d/%d/?random",
                        random.nextInt(1600) + 800, random.nextInt(1600) + 800)));
            }
        });
    }

    private void pickImage() {
        Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_PICK);
        // Request code 1 is what onActivityResult matches for the picker reply.
        startActivityForResult(Intent.createChooser(galleryIntent, getString(R.string.label_select_picture)), 1);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                // Some pickers return no URI, which shows a toast instead of starting a crop.
                if (data.getData() != null) {
                    startCrop(data.getData());
                } else {
                    Toast.makeText(this, R.string.cannot_selected_image, Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == UCrop.REQUEST_CROP) {
                // result of the crop screen
                final Uri resultUri = UCrop.getOutput(data);
                // Stored in a static field so that other screens can read the cropped file.
                CacheFiles.croppedImage = new File(resultUri.getPath());
                showResult(resultUri, CacheFiles.croppedImage);
                // Tells the calling screen that a crop finished.
                setResult(Activity.RESULT_OK);
            }
        }
        // uCrop's error result is checked apart from the RESULT_OK branch because it is a
        // different result code.
        if (resultCode == UCrop.RESULT_ERROR) {
            // the crop screen reported an error
            showCropError(data);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Navigator.navigateBack runs after the default back handling.
        Navigator.navigateBack(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ucrop);

        // A fresh start reads the intent extras, while a recreation reads the same keys that
        // onSaveInstanceState writes.
        if (savedInstanceState == null) {
            sourcePath = getIntent().getStringExtra("params_data");
            aspectX = getIntent().getIntExtra("params_data1", 1);
            aspectY = getIntent().getIntExtra("params_data2", 1);
        } else {
            sourcePath = savedInstanceState.getString("params_data");
            aspectX = savedInstanceState.getInt("params_data1", 1);
            aspectY = savedInstanceState.getInt("params_data2", 1);
        }

        // Must exist before loadPreview, which asks it for the background path.
        storage = new BackgroundImageStore(UCropSetActivity.this);
        loadPreview();

        // setup the toolbar
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.yellow));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The controls are bound last, after the preview and the toolbar are set up.
        bindControls();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Navigator.navigateBack(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys match the ones onCreate reads back after recreation.
        outState.putString("params_data", sourcePath);
        outState.putInt("params_data1", aspectX);
        outState.putInt("params_data2", aspectY);
    }
}
