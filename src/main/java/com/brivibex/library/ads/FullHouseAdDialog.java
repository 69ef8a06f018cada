/*
 * Shows a downloaded house ad as a full-screen interstitial with a close button; tapping the image
 * opens that app's store listing. Callers can use isHaveAd to check the controller offers a
 * candidate before calling show. show() builds the views through super.show() and then loads the
 * chosen image and reports it to the controller as last shown. Any dismiss reports
 * onInterstitialAdClosed to the controller's callback on the UI thread. setAdPos stores a
 * placement string.
 */
package com.brivibex.library.ads;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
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

public class FullHouseAdDialog extends Dialog {

    private static final String TAG = "FullHouseAdDialog";
    private Activity mActivity;
    private HouseAdsController mHouseAdsController;
    private MaskImageView imageView;
    /**
     * The bitmap on screen; replaced and recycled by loadAd only after the new one is set on the
     * view.
     */
    private Bitmap bitmap;
    private String mFullAd = "";
    private String adPos = "";
    private boolean openLog = true;
    /**
     * Time text from BriviBexUtils.GetCurrentTime, set when an ad loads with autoUMEvent on and
     * put into clickClose's event map.
     */
    private String houseFullAdTime = "";
    public FullHouseAdDialog(Activity activity, HouseAdsController houseAdsController) {
        super(activity);
        mActivity = activity;
        mHouseAdsController = houseAdsController;
    }

    /**
     * Overrides Dialog.onCreate, which the first show() runs, so imageView exists before loadAd.
     */
    protected void onCreate(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_dialog_full, null);
        setContentView(view);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        imageView = view.findViewById(R.id.brivibex_adImageView);
        imageView.setOnClickListener(v -> clickAd());

        MaskImageView closeBtn = view.findViewById(R.id.brivibex_closeBtn);
        closeBtn.setOnClickListener(v -> clickClose());
    }

    @Override
    public void dismiss() {
        // Posting to the UI thread lets dismiss be called from any thread; the dialog is gone
        // before the callback fires.
        mActivity.runOnUiThread(() -> {
            super.dismiss();
            if(mHouseAdsController.mBriviBexPluginCallback != null){
                // Passes a fixed adapter label naming this house dialog as the source.
                mHouseAdsController.mBriviBexPluginCallback.onInterstitialAdClosed("FullHosuse");
            }
        });
    }

    public void setAdPos(String pos){
        adPos = pos;
    }

    /**
     * Close goes through dismiss, so it also reports the closed interstitial.
     */
    private void clickClose(){
        if(BriviBexActivity.autoUMEvent){
            Map<String,String> map=new HashMap<>();
            map.put("showTime",houseFullAdTime);
            map.put("ad",mFullAd);
        }
        dismiss();
    }

    private void clickAd(){
        // Example: the name "com.a.b_full1_3" gives the package "com.a.b". With no ad shown, a
        // tap does nothing.
        int packageEnd = mFullAd.lastIndexOf("_full");
        if(packageEnd < 0) return;
        String packageName = mFullAd.substring(0, packageEnd);
        BriviBexLog.Debug(TAG,"packageName: " + packageName);
        // The store listing is opened on the UI thread through the controller.
        mActivity.runOnUiThread(() -> {
            mHouseAdsController.ClickAd(packageName);
            if(BriviBexActivity.autoUMEvent){
                Map<String,String> map=new HashMap<>();
                map.put("ad",mFullAd);
            }
        });
    }

    /**
     * True needs a non-empty candidate map and a non-empty name from GetHouseAd; it does not load
     * the image, so if getBitmapInternal returns null, show leaves the view as it was.
     */
    public boolean isHaveAd(){
        return mHouseAdsController.GetShowHouseFullAd().size() > 0 && !TextUtils.isEmpty(BriviBexUtils.GetHouseAd(mHouseAdsController.GetShowHouseFullAd()));
    }

    private void loadAd(){
        // The candidate map excludes the last shown ad when more than one remains, so repeated
        // shows rotate.
        String fullAd = BriviBexUtils.GetHouseAd(mHouseAdsController.GetShowHouseFullAd());
        BriviBexLog.Debug(TAG,"loadAd:"+fullAd);
        Bitmap tempInterstitialBitmap = FileUtil.getBitmapInternal(mActivity,fullAd);
        if(tempInterstitialBitmap != null){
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
                houseFullAdTime = BriviBexUtils.GetCurrentTime();
                HashMap<String,String> map=new HashMap<>();
                map.put("ad",mFullAd);
            }
        }
        else {
            // With no image, the old bitmap stays visible and mFullAd still names its ad.
            BriviBexLog.Debug(TAG,"bitmap:" + bitmap);
        }
    }

    @Override
    public void show(){
        // Must come before loadAd so that onCreate has set imageView.
        super.show();
        loadAd();
    }
}
