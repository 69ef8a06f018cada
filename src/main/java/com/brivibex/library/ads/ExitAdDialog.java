/*
 * Shows a full-screen exit dialog with a downloaded house ad image and buttons to quit the
 * process, close, open the developer's store page, or open the shown ad's store listing. show()
 * calls super.show() first, which runs onCreate on the first show and builds the views; loadAd
 * then asks the HouseAdsController for candidates and loads the chosen image from internal
 * storage. It also reports that ad back to the controller, which lowers its weight and avoids
 * repeating it. Every dismiss, including back-press cancel, reports OnExitAdClosed through the
 * controller's callback on the UI thread.
 */
package com.brivibex.library.ads;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivibex.library.R;
import com.brivibex.library.BriviBexActivity;
import com.brivibex.library.utils.FileUtil;
import com.brivibex.library.utils.BriviBexLog;
import com.brivibex.library.utils.BriviBexUtils;

import java.util.HashMap;
import java.util.Map;

public class ExitAdDialog extends Dialog {

    private static final String TAG = "ExitDialog";
    private Activity mActivity;
    private HouseAdsController mHouseAdsController;
    /**
     * Set in onCreate; loadAd writes to it, so loadAd must not run before the dialog is created.
     */
    private MaskImageView imageView;
    /**
     * The bitmap now on screen; loadAd recycles it only after the new one is set on the view, so
     * the view never holds a recycled bitmap.
     */
    private Bitmap bitmap;
    /**
     * Ad name from BriviBexUtils.GetHouseAd. The text before its last "_full" is used as the
     * store package name.
     */
    private String mFullAd = "";
    /**
     * The controller supplies both the ad candidates and the callback that dismiss reports to.
     */
    public ExitAdDialog(Activity activity, HouseAdsController houseAdsController) {
        super(activity);
        mActivity = activity;
        mHouseAdsController = houseAdsController;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_dialog_exit, null);
        setContentView(view);
        // A transparent window background with MATCH_PARENT size lets the layout fill the screen
        // without the default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        imageView = view.findViewById(R.id.brivibex_adImageView);
        imageView.setOnClickListener(v -> clickAd());
        MaskImageView yesBtn = view.findViewById(R.id.brivibex_yesBtn);
        yesBtn.setOnClickListener(v -> clickYes());
        MaskImageView cancelBtn = view.findViewById(R.id.brivibex_cancelBtn);
        cancelBtn.setOnClickListener(v -> clickNo());
        MaskImageView moreBtn = view.findViewById(R.id.brivibex_moreBtn);
        moreBtn.setOnClickListener(v -> clickMore());


    }

    /**
     * Ends the whole process with status 0 instead of only closing the dialog.
     */
    private void clickYes(){
        System.exit(0);
    }

    private void clickNo(){
        dismiss();
    }

    /**
     * Works only after an ad image has loaded, but the page it opens comes from the controller's
     * mMoreUrl, not from mFullAd.
     */
    private void clickMore(){
        if(mFullAd != null && mFullAd.length() > 0)
        {
            BriviBexLog.Debug(TAG,"moreUrl: " + mFullAd);
            mActivity.runOnUiThread(() -> mHouseAdsController.ClickMoreGame());
        }
    }

    @Override
    public void dismiss() {
        // Posting to the UI thread lets dismiss be called from any thread; the callback fires
        // after the dialog is gone.
        mActivity.runOnUiThread(() -> {
            super.dismiss();

            if(mHouseAdsController.mBriviBexPluginCallback != null){
                mHouseAdsController.mBriviBexPluginCallback.OnExitAdClosed();
            }
        });
    }

    private void clickAd(){
        // Example: the name "com.a.b_full1_3" gives the package "com.a.b". With no ad shown, a
        // tap does nothing.
        int packageEnd = mFullAd.lastIndexOf("_full");
        if(packageEnd < 0) return;
        String packageName = mFullAd.substring(0, packageEnd);
        BriviBexLog.Debug(TAG,"packageName : " + packageName);
        // The store listing is opened on the UI thread through the controller.
        mActivity.runOnUiThread(() -> {
            mHouseAdsController.ClickAd(packageName);
            if(BriviBexActivity.autoUMEvent){
                Map<String,String> map=new HashMap<>();
                map.put("ad",mFullAd);
            }
        });
    }

    private void loadAd(){
        // Each call may pick a different ad, since the controller drops the last shown one
        // whenever more than one candidate remains.
        String fullAd = BriviBexUtils.GetHouseAd(mHouseAdsController.GetShowHouseFullAd());
        BriviBexLog.Debug(TAG,"loadAd:"+fullAd);
        Bitmap tempInterstitialBitmap = FileUtil.getBitmapInternal(mActivity,fullAd);
        if(tempInterstitialBitmap != null ){
            mFullAd = fullAd;
            tempInterstitialBitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            imageView.setImageBitmap(tempInterstitialBitmap);
            if(bitmap!=null && !bitmap.isRecycled()){
                bitmap.recycle();
            }
            bitmap = tempInterstitialBitmap;

            // Marks this ad as last shown and lowers its weight by one, never below 1.
            mHouseAdsController.UpdateAdHouseFullAdWeightSum(mFullAd);
            if(BriviBexActivity.autoUMEvent){
                HashMap<String,String> map=new HashMap<>();
                map.put("ad",mFullAd);
            }
        }
        else {
            // With no image, the previous bitmap stays on screen and mFullAd still names its ad.
            BriviBexLog.Debug(TAG,"bitmap:" + bitmap);
        }
    }

    public void show(){
        // Must come before loadAd so that onCreate has set imageView.
        super.show();
        loadAd();
    }
}
