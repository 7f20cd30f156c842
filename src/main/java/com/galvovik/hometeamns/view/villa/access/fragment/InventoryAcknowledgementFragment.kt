/*
 * Shows the inventory acknowledgement step of the villa access flow. It reads terms, description,
 * PDF URL, a deposit flag and a JSON image list from its arguments, then renders them as HTML
 * text, a collapsible terms section and an image pager. The PDF can be downloaded after asking for
 * whichever permissions apply to the running SDK level, or opened through a text link that also
 * makes onResume tick the acceptance checkbox. The continue button hands control to
 * InventoryCheckInListener. DoCheckInCallback handles the reply and, on success, openNextStep
 * stacks either a booking-details step or a share-access step, depending on the deposit flag.
 */
package com.galvovik.hometeamns.view.villa.access.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import app.ui.adapters.SliderAdapter2
import app.biometric.HttpFileDownloader
import app.villa.access2.InventoryCheckInListener
import app.villa.access2.PageIndicatorListener
import app.villa.access2.VillaBookingDetailsCPFragment
import app.util.makeTextLinks
import app.util.setHtmlText
import com.android.volley.AuthFailureError
import com.android.volley.VolleyError
import com.galvovik.hometeamns.GlobalApp
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.SliderData
import com.galvovik.hometeamns.utility.createProgressDialog
import com.galvovik.hometeamns.utility.showDismissableAlert
import com.galvovik.hometeamns.utility.showLongToast
import com.galvovik.hometeamns.utility.showShortToast
import com.galvovik.hometeamns.view.GuestHomeActivity
import com.galvovik.hometeamns.view.PDFActivity
import com.galvovik.hometeamns.view.villa.access.VillaAccessActivity
import io.reactivex.BackpressureStrategy
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.util.concurrent.TimeUnit

class InventoryAcknowledgementFragment : Fragment() {

    /**
     * Filled from arguments in onCreate and null when a key is absent. Later calls to toString()
     * turn null into the text "null".
     */
    private var tncText: String? = null
    private var descriptionText: String? = null
    /**
     * Public field so the companion's openNextStep can read it from the instance it is given.
     */
    @JvmField var pdfUrl: String? = null
    private var imagesJson: String? = null
    /**
     * Defaults to true and stays true when DEPOSIT_ENABLE_PARAM is missing. It chooses both the
     * next step and the continue button's label.
     */
    private var depositEnabled: Boolean = true
    private lateinit var viewPager: ViewPager2
    /**
     * Appended to in onCreateView and handed to the pager adapter as is.
     */
    @JvmField
    val sliderItems: MutableList<SliderData> = mutableListOf()
    /**
     * Set on each download click before any permission request, because the launcher callbacks
     * receive only grant results and read the URL from here.
     */
    @JvmField var downloadUrl = ""
    /**
     * Both launchers are registered in onCreate because AndroidX requires
     * registerForActivityResult before the fragment reaches the started state.
     */
    lateinit var multiplePermissionsLauncher: ActivityResultLauncher<Array<String>>
    lateinit var permissionLauncher: ActivityResultLauncher<String>
    /**
     * Set once the inventory PDF has been opened from the link and never reset, so every later
     * onResume re-ticks the checkbox.
     */
    private var termsPdfOpened = false

    /**
     * The OkHttp client and downloader are built on the first download only, then reused for later
     * ones.
     */
    private val fileDownloader: HttpFileDownloader by lazy {
        val client = OkHttpClient()
        HttpFileDownloader(client)
    }

    companion object {
        const val INITIAL_STATE = 0
        /**
         * Static helper that works on the fragment passed in. With a deposit it needs a "data"
         * object in the reply and returns without navigating if it is absent. A missing
         * transaction_reference becomes "" through optString, and the PDF URL is forwarded for the
         * booking-details step.
         */
        fun openNextStep(instance: InventoryAcknowledgementFragment, rootObject: JSONObject) {
            if (instance.depositEnabled) {
                val data = rootObject.optJSONObject("data") ?: return

                val transactionReference: String = data.optString("transaction_reference")
                val inventoryPdf: String = instance.pdfUrl.toString()

                val villaBookingDetailsCPFragment = VillaBookingDetailsCPFragment()
                val bundle = Bundle()
                bundle.putString("TRANSACTION_REFERENCE_PARAM", transactionReference)
                bundle.putString("INVENTORY_PDF_PARAM", inventoryPdf)
                villaBookingDetailsCPFragment.arguments = bundle

                // add() keeps this fragment underneath, and the back-stack entry lets Back remove
                // the new step using the last two (pop) animations.
                instance.requireActivity().supportFragmentManager.beginTransaction().setCustomAnimations(
                    R.anim.slide_in_right,
                    R.anim.slide_out_left,
                    android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right
                ).add(R.id.fl_villa_access, villaBookingDetailsCPFragment).addToBackStack(null)
                    .commit()
            } else {
                // Without a deposit the payment step is skipped and the share-access step is
                // stacked the same way.
                instance.requireActivity().supportFragmentManager.beginTransaction().setCustomAnimations(
                    R.anim.slide_in_right,
                    R.anim.slide_out_left,
                    android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right
                ).add(R.id.fl_villa_access, ShareAccessFragment()).addToBackStack(null)
                    .commit()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            tncText = it.getString("INVENTORY_TNC_PARAM")
            descriptionText = it.getString("INVENTORY_DESCRIPTION_PARAM")
            pdfUrl = it.getString("INVENTORY_PDF_PARAM")
            // A missing flag counts as deposit enabled, matching the field's default.
            depositEnabled = it.getBoolean("DEPOSIT_ENABLE_PARAM", true)
            imagesJson = it.getString("IMAGES_PARAM")
        }

        // Sets a process-wide RxJava error handler, replacing any earlier one. Errors that cannot
        // reach a subscriber are only logged instead of going to the thread's uncaught-exception
        // handler.
        RxJavaPlugins.setErrorHandler(Consumer<Throwable> {
            Log.e("Error", it.localizedMessage ?: "Something wrong")
        })

        multiplePermissionsLauncher =
            registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
                val granted = permissions.entries.all { it.value == true }
                if (granted) {
                    downloadInventoryPdf(downloadUrl)
                } else {
                    showShortToast(requireContext(), "Permission denied")
                }
            }

        permissionLauncher =
            registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
                if (isGranted) {
                    downloadInventoryPdf(downloadUrl)
                } else {
                    showShortToast(requireContext(), "Permission denied")
                }
            }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The casts below require the host to be VillaAccessActivity and throw ClassCastException
        // otherwise. The steps adjust that activity's shared toolbar and title.
        val view =
            inflater.inflate(R.layout.fragment_inventory_acknowledgement, container, false)

        (activity as VillaAccessActivity).findViewById<TextView>(R.id.txt_villa_access_title).text =
            getString(R.string.inventory_acknowledgement)

        (activity as VillaAccessActivity).findViewById<View>(R.id.view_villa_access).visibility =
            View.GONE

        (activity as VillaAccessActivity).findViewById<RelativeLayout>(R.id.rlt_villa_access_toolbar).visibility =
            View.VISIBLE

        view!!.findViewById<RelativeLayout>(R.id.rlt_inventory_terms_conditions_header)
            .setOnClickListener {
                // Visibility is read before it is flipped. So hidden == true means the terms are
                // now being shown and the arrow turns up.
                val hidden =
                    view.findViewById<TextView>(R.id.txt_inventory_terms_conditions).visibility == View.GONE
                view.findViewById<TextView>(R.id.txt_inventory_terms_conditions).visibility =
                    if (!hidden) View.GONE else View.VISIBLE
                if (hidden) {
                    view.findViewById<ImageView>(R.id.img_expand)
                        .setImageResource(R.drawable.ic_arrow_up)
                } else {
                    view.findViewById<ImageView>(R.id.img_expand)
                        .setImageResource(R.drawable.ic_arrow_down)
                }
            }

        // The check-in listener receives this fragment and the root view.
        view.findViewById<Button>(R.id.btn_continue_to_payment)
            .setOnClickListener(InventoryCheckInListener(this, view))

        view.findViewById<RelativeLayout>(R.id.rlt_download_pdf).setOnClickListener {
            downloadUrl = pdfUrl.toString()
            // From Android 13 the storage permission no longer applies, so notification and media
            // permissions are asked instead. From M to 9 storage write is a runtime permission.
            // From 10 to 12 MediaStore needs none (the manifest caps it at 28), and below M it is
            // granted at install, so the download starts directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

                // On Android 13+ both entries must be granted before downloadInventoryPdf runs.
                multiplePermissionsLauncher.launch(
                    arrayOf(
                        Manifest.permission.POST_NOTIFICATIONS,
                        Manifest.permission.READ_MEDIA_IMAGES,
                    )
                )

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {

                // Only SDK 23–28 reach this branch. SDK 29–32 and pre-23 devices fall through to a
                // direct download.
                permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)

            } else {
                downloadInventoryPdf(downloadUrl)
            }
        }

        // If imagesJson is null it becomes "null", and JSONArray throws. The catch then leaves
        // sliderItems as is, and the pager is hidden when it is empty.
        try {
            // Parse the JSON string into a JSONArray
            val imagesArray = JSONArray(imagesJson.toString())

            // Loop through the array and extract each image URL
            val length = imagesArray.length()
            for (i in 0 until length) {
                // optString yields the element's string form, or "" for null, so every array slot
                // produces one slide with an empty second value.
                val imageUrl = imagesArray.optString(i)
                sliderItems.add(SliderData(imageUrl, ""))
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        viewPager = view.findViewById(R.id.viewPager_inventory_acknowledgement)
        viewPager.adapter = SliderAdapter2(requireActivity(), sliderItems)
        // With three images the counter starts at "1/3". With none, the pager and the counter row
        // are both hidden.
        if (sliderItems.isEmpty()) {
            viewPager.visibility = View.GONE
        } else {
            viewPager.visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.txt_page_number).text =
                "1/${sliderItems.size}"
        }

        view.findViewById<RelativeLayout>(R.id.rlt_page_number).visibility =
            if (!sliderItems.isEmpty()) View.VISIBLE else View.GONE

        // The page listener gets the root view so it can reach the views of this layout.
        viewPager.registerOnPageChangeCallback(PageIndicatorListener(this, view))

        view.findViewById<TextView>(R.id.txt_inventory_desc).setHtmlText(
            descriptionText.toString()
        )

        view.findViewById<TextView>(R.id.txt_inventory_terms_conditions).setHtmlText(
            tncText.toString()
        )

        // The bold phrase must match the "Inventory List" text passed to makeTextLinks below for
        // the link to be found.
        val txt = "I acknowledge that I have read and accept the <b>Inventory List</b> of (East/West Villa), Harborview."
        view.findViewById<TextView>(R.id.txt_inventory_terms).setHtmlText(txt)

        view!!.findViewById<TextView>(R.id.txt_inventory_terms).makeTextLinks(
            requireContext(),
            Triple(true, Triple("Inventory List", null, null), View.OnClickListener {
                // Recorded before the viewer starts so that onResume, which runs on return, can
                // tick the acceptance checkbox.
                termsPdfOpened = true

                requireActivity().startActivity(
                    Intent(
                        requireContext(),
                        PDFActivity::class.java
                    ).putExtra("pdf_url", pdfUrl.toString())
                        .putExtra("title", "Inventory List")
                )
            })
        )

        // The label follows the same deposit flag that openNextStep uses to pick the next screen.
        view.findViewById<Button>(R.id.btn_continue_to_payment).text =
            if (depositEnabled) "Continue to Payment" else "Check-in"

        return view
    }

    /**
     * Runs on the main thread from the click handler or a permission callback. It only starts the
     * transfer; results arrive asynchronously as toasts.
     */
    fun downloadInventoryPdf(fileUrl: String) {

        try {
            val subStringIndex = fileUrl.lastIndexOf("/")
            val fileName = fileUrl.substring(subStringIndex + 1)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // RELATIVE_PATH exists only from Android 10, which is why this branch is gated on
                // Q. The file lands in a subfolder of Documents.
                val relativeLocation = Environment.DIRECTORY_DOCUMENTS + File.separator + "Harborview"

                val resolver = requireActivity().contentResolver
                val contentValues = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                    put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf")
                    put(MediaStore.MediaColumns.RELATIVE_PATH, relativeLocation)
                }

                // Inserting creates the MediaStore row first. The downloader then writes the bytes
                // into that URI.
                val uri = resolver.insert(MediaStore.Files.getContentUri("external"), contentValues)

                // A null URI means the row could not be created. The method stops before showing
                // any dialog.
                if (uri == null) {
                    showShortToast(requireContext(), "Failed to download file.")
                    return
                }

                val dialog = createProgressDialog(requireActivity())
                dialog?.show()

                // throttleFirst passes at most one Int per 2 seconds. Work runs on the IO
                // scheduler and results come back on the main thread, where toasts and dialog
                // calls must happen. The Int values themselves are ignored.
                fileDownloader
                    .downloadToUri(fileUrl, resolver, uri)
                    .throttleFirst(2, TimeUnit.SECONDS)
                    .toFlowable(BackpressureStrategy.LATEST)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        Consumer<Int> { },
                        Consumer<Throwable> {
                            // On failure the throwable's message is shown as a long toast. If the
                            // message is null, no toast appears.
                            dialog?.dismiss()
                            it.localizedMessage?.let { it1 -> showLongToast(requireContext(), it1) }
                        },
                        Action {
                            dialog?.dismiss()
                            showShortToast(
                                requireContext(),
                                "$fileName Downloaded"
                            )
                        }
                    )

                // Close the progress dialog after 15 seconds whatever the download state
                Handler(Looper.getMainLooper()).postDelayed({
                    dialog?.dismiss()
                }, 15000)

            } else {
                // Pre-Android 10 path writes straight into the public Downloads folder, which
                // relies on the storage permission asked for on SDK 23–28.
                val downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)

                // A null directory ends the download silently, with no dialog or toast.
                if (downloadsDir == null) return

                val file = File(downloadsDir.toString() + File.separator + fileName)
                val dialog = createProgressDialog(requireActivity())
                dialog?.show()

                fileDownloader
                    .download(fileUrl, file)
                    .throttleFirst(2, TimeUnit.SECONDS)
                    .toFlowable(BackpressureStrategy.LATEST)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        Consumer<Int> { },
                        Consumer<Throwable> {
                            dialog?.dismiss()
                            it.localizedMessage?.let { it1 -> showLongToast(requireContext(), it1) }
                        },
                        Action {
                            dialog?.dismiss()
                            showShortToast(
                                requireContext(),
                                "$fileName Downloaded"
                            )
                        }
                    )

                // Close the progress dialog after 15 seconds whatever the download state
                Handler(Looper.getMainLooper()).postDelayed({
                    dialog?.dismiss()
                }, 15000)
            }
        } catch (e: Exception) {
            // Any exception while setting up, such as requireActivity() on a detached fragment, is
            // only printed.
            e.printStackTrace()
        }
    }

    /**
     * Acts as a function value taking an action string, an optional body and an optional
     * VolleyError. Only "success" and "error" are handled; other actions do nothing.
     */
    class DoCheckInCallback(private val fragment: InventoryAcknowledgementFragment) :
        (String, String?, VolleyError?) -> Unit {
        override fun invoke(action: String, data: String?, error: VolleyError?) {

            when (action) {

                "success" -> {
                    // A success with a null body does nothing.
                    data?.let { responseData ->
                        try {
                            val rootObject = JSONObject(responseData)
                            // A reply with is_success false shows the server's response_message in
                            // an alert with an empty title.
                            if (rootObject.optBoolean("is_success")) {
                                openNextStep(fragment, rootObject)
                            } else {
                                showDismissableAlert(
                                    fragment.activity,
                                    "",
                                    rootObject.optString("response_message")
                                )
                            }
                        } catch (e: JSONException) {
                            // A body that is not valid JSON falls back to the generic API error
                            // message.
                            e.printStackTrace()
                            showDismissableAlert(
                                fragment.activity,
                                "",
                                fragment.getString(R.string.general_api_error_message)
                            )
                        }
                    }
                }

                "error" -> {
                    // Only the guest module reacts to errors. Any error other than an
                    // authentication failure passes without UI feedback.
                    if ((fragment.activity as VillaAccessActivity).module == "guest") {
                        if (error is AuthFailureError) {
                            // Clears the stored login state and the in-progress flag before
                            // sending the user to the guest home screen.
                            GlobalApp.saveLoginState("", "", "")
                            GlobalApp.requestInProgress = false

                            val intent = Intent(
                                fragment.requireContext(),
                                GuestHomeActivity::class.java
                            ).apply {
                                // CLEAR_TASK with NEW_TASK empties the current task, so Back
                                // cannot return to the villa access screens.
                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            }
                            fragment.requireActivity().startActivity(intent)
                        }
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Once the PDF has been opened, the checkbox is checked on this and every later resume,
        // even if the user unticked it in between.
        if (termsPdfOpened) {
            view?.findViewById<CheckBox>(R.id.cb_inventory_terms)?.isChecked = true
        }
    }
}
