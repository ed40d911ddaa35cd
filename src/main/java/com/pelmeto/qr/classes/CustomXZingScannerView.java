/*
 * A ZXing scanner view that installs the custom viewfinder and records values the library hands
 * it, so callers can read them afterwards. Each preview frame overwrites the stored frame bytes
 * and camera, and each framing-rectangle calculation overwrites the stored preview size. Until the
 * library makes those calls, the getters return null or 0.
 */
package com.pelmeto.qr.classes;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.Log;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class CustomXZingScannerView extends ZXingScannerView {

    private final static String TAG = "CustomScannerView";
    public CustomXZingScannerView(Context context) {
        super(context);
    }

    /**
     * Holds only the most recent frame; every onPreviewFrame call replaces it.
     */
    private byte[] mImageData;
    public Camera mCamera;
    /**
     * Both sizes stay 0 until getFramingRectInPreview has run at least once.
     */
    private int pHeight = 0;
    private int pWidth = 0;

    @Override
    protected IViewFinder createViewFinderView(Context context) {
        return new CustomViewFinderXZing(context);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        super.onPreviewFrame(data, camera);
        // The frame is stored after the superclass has handled it, so the library's decoding is
        // unchanged.
        mImageData = data;
        mCamera = camera;
    }

    @Override
    public void setResultHandler(ResultHandler resultHandler) {
        super.setResultHandler(resultHandler);
    }

    public byte[] getImageData() {
        return mImageData;
    }

    public Camera getCamera() {
        return mCamera;
    }

    @Override
    public synchronized Rect getFramingRectInPreview(int previewWidth, int previewHeight) {
        // The size is recorded before delegating, so getPreviewWidth and getPreviewHeight report
        // the size of the latest framing request.
        pWidth = previewWidth;
        pHeight = previewHeight;
        Log.d(TAG, "getFramingRectInPreview: previewWidth = " + previewWidth);
        Log.d(TAG, "getFramingRectInPreview: previewHeight = " + previewHeight);
        return super.getFramingRectInPreview(previewWidth, previewHeight);
    }
    public int getPreviewWidth(){
        return pWidth;
    }

    public int getPreviewHeight(){
        return pHeight;
    }


}
