/*
 * Lets the user pick the reminder background: one of 74 bundled presets in a two-column grid, a
 * random choice, or a gallery photo. Each choice is stored in the "background_bg" preference as
 * "#BG" plus an id, "#BG_RANDOM" or "USER_BG", and the activity then finishes with RESULT_OK. A
 * gallery pick goes through onActivityResult, a storage permission request if one is needed, and
 * then the crop screen locked to the layout's aspect ratio. It ends in resizeAndSavePhotoImg,
 * which decodes, rotates, scales and center-crops the image to the layout size and writes it as a
 * PNG to the background file path. The layout size is read into static fields on the first window
 * focus change, so cropping and scaling depend on that having happened.
 */
package com.pelrivik.reminder.view.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.reminder.MApp;
import com.pelrivik.reminder.R;
import com.pelrivik.reminder.container.list.BackgroundListAdapter;
import com.pelrivik.reminder.container.listener.MainListClickListener;
import com.pelrivik.reminder.manager.Definition;
import com.pelrivik.reminder.manager.RealPathUtil;
import com.pelrivik.reminder.manager.RecycleUtils;
import com.pelrivik.reminder.manager.UtilManager;
import com.pelrivik.reminder.model.Common.BackgroundData;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BackgroundActivity extends BaseActivity {

    /**
     * Format codes for SaveBitmapToFileCache; any other value leaves an empty file.
     */
    private static final int JPEG_TYPE = 0;
    private static final int PNG_TYPE = 1;

    /**
     * Pixel size of layoutBackground, set once in onWindowFocusChanged. Being static, it is shared
     * by all instances and stays zero until the first focus change; getBitmapSize then falls back
     * to full-size decoding.
     */
    private static int PAINTBOARD_WIDTH;
    private static int PAINTBOARD_HEIGHT;

    RelativeLayout layoutBackground;
    Button btnBack;
    Button btnSelectBackground;
    Button btnRandomBackground;

    TextView textTitle;

    /**
     * Makes sure only the first focus change records the layout size.
     */
    boolean isFirstLoading = true;
    RecyclerView listBG;
    GridLayoutManager gridLayoutManager;
    BackgroundListAdapter bgListAdapter;
    
    /**
     * Holds a picked image while the storage permission request is pending, so
     * onRequestPermissionsResult can start cropping with it.
     */
    Uri mCropImageUri;

    /**
     * Bitmaps made in resizeAndSavePhotoImg are kept in fields so onDestroy can recycle them.
     */
    Bitmap resultBitmap = null;
    Bitmap resized = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_background);
        
        // initView must run first because loadBackgroundImage fills the adapter that it creates.
        initView();
        
        setBtnClickListener();
        
        setImageAndDataFolderName();
        
        loadBackgroundImage();

    }

    /**
     * Overridden so every exit fades out with no enter animation for the screen below: the back
     * button, the back key and each selection.
     */
    public void finish()
    {
        super.finish();
        
        overridePendingTransition(0, R.anim.fade_out);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // Each field is null unless a photo was processed.
        if (resultBitmap != null){
            resultBitmap.recycle();
            resultBitmap = null;
        }

        if (resized != null){
            resized.recycle();
            resized = null;
        }
        
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
            
        System.gc();
    }

    private void initView()
    {
        layoutBackground = findViewById(R.id.layoutBackground);
        
        btnBack = findViewById(R.id.btnBack);
        btnSelectBackground = findViewById(R.id.btnSelectBackground);
        btnRandomBackground = findViewById(R.id.btnRandomBackground);

        textTitle = findViewById(R.id.textTitle);
        MApp.getMAppContext().setNormalFontToView(textTitle);
        
        listBG = findViewById(R.id.listBG);
        
        // Two-column grid of preset thumbnails.
        gridLayoutManager = new GridLayoutManager(this, 2);
        listBG.setLayoutManager(gridLayoutManager);
        
        bgListAdapter = new BackgroundListAdapter(this, new MainListClickListener(){
            @Override
            public void onItemClick(int position, View clickView)
            {
                // Stores for example "#BG12" for the item with bg_id 12, then reports RESULT_OK to
                // the caller.
                BackgroundData item = bgListAdapter.getItem(position);
                String bg_path = "#BG"+item.bg_id;
                MApp.getMAppContext().getDataManager().setPrefString("background_bg", bg_path);
                setResult(RESULT_OK);
                finish();
            }
        });
        
        // Stable ids only take effect when the adapter's getItemId returns a distinct id for each
        // item.
        bgListAdapter.setHasStableIds(true);
        listBG.setAdapter(bgListAdapter);
    }

    private void setBtnClickListener()
    {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        
        btnRandomBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Stores the fixed marker "#BG_RANDOM" instead of a preset id.
                MApp.getMAppContext().getDataManager().setPrefString("background_bg", "#BG_RANDOM");
                setResult(RESULT_OK);
                finish();
            }
        });
        
        btnSelectBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                selectGallery();
            }
        });
        
    }
    
    /**
     * Rebuilds the list from scratch with ids 1 to 74, since the loop stops before 75. Each entry
     * is named "bg_" plus its id, so id 3 gets "bg_3". Clearing first keeps repeated calls from
     * adding duplicates.
     */
    public void loadBackgroundImage()
    {
        bgListAdapter.clear();
        
        for ( int i = 1; i < 75; i++ )
        {
            String bg_name = "bg_" + i;
        
            BackgroundData bgData = new BackgroundData();
            bgData.bg_id = i;
            bgData.bg_name = bg_name;
            
            bgListAdapter.addData(bgData);
        }
        
        bgListAdapter.notifyDataSetChanged();
    }
    
    /**
     * mkdir creates only the last directory level, so the parent folder must already exist.
     */
    public void setImageAndDataFolderName(){

        //photofolder를 초기화한다.
        String tmpFolderPath = UtilManager.getInstance().getBGFolderPath(this);
        UtilManager.ELog("setImageAndDataFolderName", "photoFolder:" + tmpFolderPath);

        File photoFolder = new File(tmpFolderPath);
        if( !photoFolder.isDirectory() ){
            photoFolder.mkdir();
        }

        String filePath = UtilManager.getInstance().getBGFilePath(this);

        UtilManager.ELog("setImageAndDataFolderName", "tmpFilePath:"+filePath);

        // A BG file left from an earlier pick is removed on entry, unless it is the background in
        // use; resizeAndSavePhotoImg replaces it when a new one is written.
        File bgFile = new File(filePath);
        // The check also matches "#BG_RANDOM" and the default "#BG1" used when nothing is stored,
        // so only "USER_BG" keeps the file.
        if(bgFile.exists() && MApp.getMAppContext().getDataManager().getPrefString("background_bg", "#BG1").contains("#BG")){

            UtilManager.ELog("BGActivity", filePath+"=Delete()");
            bgFile.delete();

        }
    }
    
    /**
     * Opens a chooser for any image app; the result arrives in onActivityResult under
     * Definition.REQ_IMAGE_PICKER.
     */
    private void selectGallery()
    {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.add_image_select)), Definition.REQ_IMAGE_PICKER);
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The layout has been measured by the first focus change, so its real width and height can
        // be read here; in onCreate they would still be zero.
        if (isFirstLoading) {
            PAINTBOARD_WIDTH = layoutBackground.getWidth();
            PAINTBOARD_HEIGHT = layoutBackground.getHeight();
            isFirstLoading = false;
        }
    }

    /**
     * Add for rotate
     */
    public static synchronized int GetExifOrientation(String path) {
        // Maps the EXIF orientation tag to clockwise degrees: ROTATE_90 gives 90, ROTATE_180 gives
        // 180 and ROTATE_270 gives 270. A missing tag, an unreadable file or any other value,
        // including flipped or transposed ones, gives 0.
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (exif != null) {
            int orientation_type = 0;
            int orientation =
                    exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1) {
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        orientation_type = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        orientation_type = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        orientation_type = 270;
                        break;
                }
                return orientation_type;
            }
        }
        return 0;
    }

    /**
     * Add for rotate
     */
    public static synchronized Bitmap GetRotatedBitmap(Bitmap bitmap,
            int degrees) {
        // Rotates about the center and returns the input unchanged for a zero angle or a null
        // bitmap. When a new bitmap is made, the input is recycled, so callers must use only the
        // returned one. On OutOfMemoryError the original comes back unrotated.
        if ((degrees != 0) && (bitmap != null)) {
            Matrix m = new Matrix();
            m.setRotate(degrees, bitmap.getWidth() / 2.0f,
                    bitmap.getHeight() / 2.0f);
            try {
                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), m, true);
                if (bitmap != rotatedBitmap) {
                    bitmap.recycle();
                    bitmap = rotatedBitmap;
                }
            } catch (OutOfMemoryError e) {

            }
        }
        return bitmap;
    }

    /**
     * Expects outWidth and outHeight from a bounds-only decode. The side that differs more from
     * the layout picks the ratio, which is then rounded down to a power of two. Example: a
     * 3000x4000 photo on a 1080x1920 layout gives |4000-1920|=2080 against |3000-1080|=1920, so
     * height wins. 4000/1920 is 2 in integer division, log2(2)=1, and inSampleSize becomes 2,
     * decoding 1500x2000.
     */
    public BitmapFactory.Options getBitmapSize(BitmapFactory.Options bitmapOptions) {
        if ((PAINTBOARD_WIDTH != 0) && (PAINTBOARD_HEIGHT != 0)) {
            boolean isOverHeight =
                    Math.abs((bitmapOptions.outHeight - PAINTBOARD_HEIGHT)) >=
                    Math.abs((bitmapOptions.outWidth - PAINTBOARD_WIDTH));
            // Images under 8192 pixels skip subsampling. When the image is smaller than the
            // layout, the integer ratio is 0, the log is negative infinity and inSampleSize
            // becomes 0, which BitmapFactory treats like 1.
            if ((bitmapOptions.outHeight * bitmapOptions.outWidth * 2) >= 16384) {
                double sampleSize = isOverHeight ? (bitmapOptions.outHeight
                        / PAINTBOARD_HEIGHT) : (bitmapOptions.outWidth
                        / PAINTBOARD_WIDTH);
                bitmapOptions.inSampleSize = (int)Math.pow(2d,
                        Math.floor((Math.log(sampleSize) / Math.log(2d))));
            }
            bitmapOptions.inJustDecodeBounds = false;
            bitmapOptions.inTempStorage = new byte[16 * 1024];
        }
        else {
            // Layout size not known yet, so the image is decoded at full size.
            bitmapOptions.inSampleSize = 1;
            bitmapOptions.inJustDecodeBounds = false;
        }
        return bitmapOptions;
    }

    /**
     * Creates the file if needed and overwrites its contents. Exceptions are printed, not
     * rethrown. For PNG the quality value has no effect because PNG is lossless.
     */
    private void SaveBitmapToFileCache(Bitmap bitmap,
            String filepath, int quality, int imgType) {

        UtilManager.ELog("BGActivity", filepath);
        File file = new File(filepath);
        OutputStream out = null;

        try {
            file.createNewFile();
            out = new FileOutputStream(file);

            if (imgType == JPEG_TYPE) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            }
            else if (imgType == PNG_TYPE) {
                bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
            }
            
            out.flush();

        } catch (Exception e) {
            e.printStackTrace();

        } finally {

            try {

                // Closing in finally releases the stream even when compress or flush throws.
                if (out != null)
                    out.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    private void startCropImageActivity(Uri imageUri)
    {
        // Locks the crop frame to the layout's width:height ratio. The output is a JPEG at quality
        // 80, returned to onActivityResult under CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity(imageUri)
                .setAspectRatio(PAINTBOARD_WIDTH, PAINTBOARD_HEIGHT)
                .setOutputCompressQuality(80)
                .setOutputCompressFormat(Bitmap.CompressFormat.JPEG)
                .start(this);
    }
 
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults)
    {
        // 201 is the code used by both requestPermissions calls in onActivityResult. A denial or
        // an empty result shows only a toast.
        if (requestCode == 201)
        {
            if (mCropImageUri != null && grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                startCropImageActivity(mCropImageUri);
            }
            else
            {
                Toast.makeText(this, R.string.add_image_permission_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Turns the cropped file into the stored background in this order: bounds-only decode,
     * subsampled decode, EXIF rotation, scaling to cover the layout, center crop, then saving as
     * PNG. It deletes the source file at photoPath and finishes the activity.
     */
    public void resizeAndSavePhotoImg(String photoPath)
    {
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // A bounds-only decode returns no bitmap but fills outWidth and outHeight for
        // getBitmapSize.
        bitmapOptions.inJustDecodeBounds = true;
        
        resultBitmap = BitmapFactory.decodeFile(photoPath, bitmapOptions);
        
        //bitmap 사이즈를 구한다. 너무 큰걸 로드하면 나중에 memory문제가 생기고 느려진다.
        BitmapFactory.Options tmpBitmapOpt = getBitmapSize(bitmapOptions);
        
        //bitmap을 생성한다.
        resultBitmap = BitmapFactory.decodeFile(photoPath, tmpBitmapOpt);
        
        int orientation =  GetExifOrientation(photoPath);
        // resultBitmap is reassigned because GetRotatedBitmap may recycle the bitmap it was given.
        Bitmap decodeBmp = GetRotatedBitmap(resultBitmap, orientation);
        resultBitmap = decodeBmp;
        
        // Background 사이즈와 맞지 않으므로 Background Size에 맞게 변환한다.
        float percentH = ((float)PAINTBOARD_WIDTH) / ((float)decodeBmp.getWidth());
        float percentV = ((float)PAINTBOARD_HEIGHT) / ((float)resultBitmap.getHeight());
        
        File mOriginFile = new File(photoPath);
        mOriginFile.delete();
                
        String targetFilePath = UtilManager.getInstance().getBGFilePath(this);
        final File targetFile = new File(targetFilePath);
        if(targetFile.exists()){
            UtilManager.ELog("BGActivity", targetFilePath+"=Delete()");
            targetFile.delete();
        }
        
        if(percentH == 1 && percentV == 1){
            //사이즈가 같으므로 변환하지 않는다.
            SaveBitmapToFileCache(resultBitmap, targetFilePath, 100, PNG_TYPE);
        }
        else{  
            Bitmap scaledBitmap = null;
            int startX = 0, startY = 0;
            // Scaling by the larger factor makes one side match the layout exactly and the other
            // overflow; the overflow is split evenly so the crop is centered.
            if(percentH > percentV)
            {
                int scaledSize = (int)(resultBitmap.getHeight() * percentH);
                scaledBitmap = Bitmap.createScaledBitmap(resultBitmap, PAINTBOARD_WIDTH, scaledSize, true);
                startY = (scaledSize - PAINTBOARD_HEIGHT) / 2;
            }
            else
            {
                // Continuing the example, 0.72 < 0.96 lands here: the width becomes 1500*0.96=1440
                // at height 1920, and startX=(1440-1080)/2=180 keeps the middle 1080 columns.
                int scaledSize = (int)(resultBitmap.getWidth() * percentV);
                scaledBitmap = Bitmap.createScaledBitmap(resultBitmap, scaledSize, PAINTBOARD_HEIGHT, true);                            
                startX = (scaledSize - PAINTBOARD_WIDTH) / 2;       
            }        
            
            // zoom 비율에 맞게 bitmap을 뽑아놨다면  Center & Crop 수행
            resized = Bitmap.createBitmap(scaledBitmap, startX, startY, PAINTBOARD_WIDTH, PAINTBOARD_HEIGHT);
            
            SaveBitmapToFileCache(resized, targetFilePath, 100, PNG_TYPE);  
            
            // The scaled copy can go once the crop is saved; resized stays until onDestroy.
            if(scaledBitmap != null){
                scaledBitmap.recycle();
            }
        }
        
        // "USER_BG" does not contain "#BG", so setImageAndDataFolderName keeps the saved file on
        // the next visit.
        MApp.getMAppContext().getDataManager().setPrefString("background_bg", "USER_BG");
        
        setResult(RESULT_OK);
        finish();   
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 200 gets its URI through CropImage.getPickImageResultUri and goes to
        // cropping, with a permission request first if one is needed.
        if (requestCode == 200 && resultCode == RESULT_OK)
        {
            Uri imageUri = CropImage.getPickImageResultUri(this, data);
            
            // check specifically that we have permissions to read external storage.
            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri))
            {
                // request permissions and handle the result in onRequestPermissionsResult()
                mCropImageUri = imageUri;
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 201);
            }
            else {
                // no permissions required
                startCropImageActivity(imageUri);
            }
        }
        else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE)
        {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            // A successful crop resolves its output URI to a file path for resizeAndSavePhotoImg;
            // a crop error shows a toast.
            if (resultCode == RESULT_OK)
            {   
                //크롭이 되었으면 복사한다.
                String cropImagePath = RealPathUtil.getRealPath(this, result.getUri());
                resizeAndSavePhotoImg(cropImagePath);
            }
            else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE)
            {
                result.getError();
                Toast.makeText(this, R.string.add_image_loading_filed, Toast.LENGTH_SHORT).show();
            }
        }
        
        // Results that are not successful end here; only REQ_IMAGE_PICKER continues below.
        if (resultCode != RESULT_OK)
            return;
                    
        Uri selectedImage = null;
        
        switch (requestCode)
        {
            case Definition.REQ_IMAGE_PICKER:
                
                // gallery로 시작시  data의 data에 이미지 정보가 들어옴  
                
                selectedImage = data.getData();
                
                // No URI from the picker leaves nothing to crop.
                if (selectedImage ==  null)
                {
                    Toast.makeText(this, R.string.add_fail_upload_photo, Toast.LENGTH_SHORT).show();
                    return;
                }
                
                // check specifically that we have permissions to read external storage.
                if (CropImage.isReadExternalStoragePermissionsRequired(this, selectedImage))
                {
                    // request permissions and handle the result in onRequestPermissionsResult()
                    mCropImageUri = selectedImage;
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 201);
                }
                else {
                    // no permissions required
                    startCropImageActivity(selectedImage);
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key goes through finish so it gets the same fade-out as the other exits.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
            return true;
        }
        
        return super.onKeyDown(keyCode, event);
    }
    
}
