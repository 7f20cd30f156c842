/*
 * Sets up the back camera for barcode scanning on the verification fragment when run. It stores
 * the camera provider on the fragment and attaches a preview to the view's preview_view. It then
 * builds an image analysis use case whose BarcodeAnalyzer forwards each decoded clubhouse ID to
 * the fragment's gym or check-in validation.
 */
package com.galvovik.hometeamns.view.villa.access.fragment

import app.villa.access2.VillaVerificationFragment
import app.biometric.BarcodeAnalyzer
import com.google.common.util.concurrent.ListenableFuture
import android.util.Size
import android.view.View
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.view.villa.access.VillaAccessActivity

class StartCameraRunnable(
    private val fragment: VillaVerificationFragment,
    private val cameraProviderFuture: ListenableFuture<*>,
    private val currentView: View
) :
    Runnable {
    override fun run() {
        // get() blocks until the provider future completes; the result is then cast and kept on
        // the fragment, where the binding below reads it.
        fragment.cameraProvider = cameraProviderFuture.get() as ProcessCameraProvider
        val preview = Preview.Builder().build()
        var previewView = currentView.findViewById<PreviewView>(R.id.preview_view)
        preview.setSurfaceProvider(previewView.surfaceProvider)
        // Scanned clubhouse IDs are redeemed for the gym or checked in, depending on the activity's mode
        val imageAnalysis: ImageAnalysis = if (fragment.screenWidth != -1) {
            val size = Size(fragment.screenWidth, fragment.screenWidth)
            val builder = ImageAnalysis.Builder().apply {
                // Keeping only the latest frame drops frames that arrive while the analyzer is
                // busy, so scans follow the current camera view.
                setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                setTargetResolution(size)
            }
            builder.build()
                .also {
                    it.setAnalyzer(
                        fragment.cameraExecutor,
                        BarcodeAnalyzer { clubhouseID ->
                            if ((fragment.activity as VillaAccessActivity).gymRedeemPending){
                                fragment.validateGymClubhouseId(clubhouseID)
                            }
                            else{
                                fragment.validateClubhouseId(clubhouseID)
                            }
                        })
                }
        } else {
            val builder = ImageAnalysis.Builder().apply {
                setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            }
            builder.build()
                .also {
                    it.setAnalyzer(
                        fragment.cameraExecutor,
                        BarcodeAnalyzer { clubhouseID ->
                            if ((fragment.activity as VillaAccessActivity).gymRedeemPending){
                                fragment.validateGymClubhouseId(clubhouseID)
                            }
                            else{
                                fragment.validateClubhouseId(clubhouseID)
                            }
                        })
                }
        }
        val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
        try {
            // Unbinding first releases use cases from any earlier run. Binding to the fragment
            // lets the camera stop and start with the fragment's lifecycle, and a bind failure is
            // only logged, which leaves no preview.
            fragment.cameraProvider.unbindAll()
            fragment.cameraProvider.bindToLifecycle(
                fragment, cameraSelector, preview, imageAnalysis
            )
        } catch (exc: Exception) {
            exc.printStackTrace()
        }
    }
}
