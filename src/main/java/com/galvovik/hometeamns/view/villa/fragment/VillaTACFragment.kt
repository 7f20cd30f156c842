/*
 * Runs the villa booking rules step: booking details arrive as arguments, the rules text is
 * fetched from the server and rendered as HTML, and the continue button stays disabled until
 * termsAccepted is true. navigateToPayment, called from PostConfirmBookingCallback after a
 * confirmed booking, swaps in VillaCPFragment with the returned transaction reference. A separate
 * PDF path starts in the permission callbacks: downloadPdf opens an existing copy, or streams the
 * file through HttpFileDownloader into MediaStore (Android 10+) or the public Downloads folder and
 * then hands it to a viewer. Each download replaces downloadSubscription, and onDestroyView
 * disposes it. The host must be VillaActivity, because several casts assume it.
 */
package com.galvovik.hometeamns.view.villa.fragment

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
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
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.biometric.HttpFileDownloader
import app.network.ApiClient
import app.storage.SharedPrefManager
import app.ui.villa.TacCheckedChangeListener
import app.ui.villa.VillaTacConfirmClickListener
import app.util.logScreenView
import app.util.setHtmlText
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.FileData
import com.galvovik.hometeamns.utility.createProgressDialog
import com.galvovik.hometeamns.utility.showDismissableAlert
import com.galvovik.hometeamns.utility.showShortToast
import com.galvovik.hometeamns.view.villa.VillaActivity
import io.reactivex.BackpressureStrategy
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

class VillaTACFragment : Fragment() {

    private lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * Set from arguments in onCreate. Bundle.getString gives null for a missing key, so these
     * fields can become null, while getInt gives 0 for missing counts.
     */
    var villaId: String? = ""
    var villaStartDate: String? = ""
    var villaEndDate: String? = ""
    var adultNo = 0
    var childNo = 0

    @JvmField var termsAccepted: Boolean = false

    //facilities PDF
    private val facilitiesFiles = mutableListOf<FileData>()
    private var pdfUrl: String = ""
    /**
     * Starts out already disposed so onDestroyView can call dispose() even if no download ever
     * began.
     */
    private var downloadSubscription: Disposable = Disposables.disposed()
    /**
     * lazy builds the OkHttp client once, on the first download, and reuses it for later ones.
     */
    private val fileDownloader by lazy {
        HttpFileDownloader(OkHttpClient.Builder().build())
    }

    /**
     * Both launchers are assigned in onCreate because the Activity Result API requires
     * registration before the fragment reaches STARTED.
     */
    private lateinit var requestPermissionLauncher: ActivityResultLauncher<Array<String>>
    private lateinit var requestSinglePermissionLauncher: ActivityResultLauncher<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            villaId = it.getString("VILLA_ID_PARAM")
            villaStartDate = it.getString("VILLA_START_DATE_PARAM")
            villaEndDate = it.getString("VILLA_END_DATE_PARAM")
            adultNo = it.getInt("VILLA_ADULT_NO_PARAM")
            childNo = it.getInt("VILLA_CHILD_NO_PARAM")
        }

        firebaseAnalytics = Firebase.analytics

        //V2 GLOBE HANDLER
        RxJavaPlugins.setErrorHandler {
            // setErrorHandler is process-wide and replaces any handler set before it. Errors
            // RxJava cannot deliver, such as one raised after a subscription is disposed, are
            // logged here instead of going to the default handler, which would crash the app.
            Log.e("Error", it.localizedMessage ?: "Something wrong")
        }

        // Register for several permissions
        requestPermissionLauncher =
            registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
                if (permissions.entries.all { it.value == true }) {
                    // Permission was granted, proceed with downloading the file
                    downloadPdf(pdfUrl)
                } else {
                    // Reached when any requested permission was refused. Kotlin's all() over an
                    // empty result map is true, so an empty result goes to the download instead.
                    requireContext().showShortToast("Permission denied")
                }
            }

        // Register for one permission
        requestSinglePermissionLauncher =
            registerForActivityResult(ActivityResultContracts.RequestPermission()) { permissions ->
                if (permissions) {
                    downloadPdf(pdfUrl)
                } else {
                    requireContext().showShortToast("Permission denied")
                }
            }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_villa_tac, container, false)

        // The booking countdown is started only for a logged-in user, and the header changes below
        // run either way.
        if (SharedPrefManager.getInstance(requireContext()).isLoggedIn) {
            (activity as VillaActivity).startCountdown()
        }

        // These views live in the activity's layout, not in this fragment's, so they are looked up
        // on the activity. The cast throws ClassCastException if another activity hosts this
        // fragment.
        val txtTitle = (activity as VillaActivity).findViewById<TextView>(R.id.txt_facilities_title)
        txtTitle.text = "Villa Booking"

        val rltTimeLeft = (activity as VillaActivity).findViewById<RelativeLayout>(R.id.rlt_time_left)
        rltTimeLeft.visibility = View.VISIBLE

        val rltShare = (activity as VillaActivity).findViewById<RelativeLayout>(R.id.rlt_share)
        rltShare.visibility = View.GONE

        val rltBack = (activity as VillaActivity).findViewById<RelativeLayout>(R.id.rlt_back_parent)
        rltBack.visibility = View.VISIBLE

        //update continue button
        updateContinueButton(view)

        //checkbox agree TnC
        val checkTerms = view.findViewById<CheckBox>(R.id.cb_facilities_terms)
        // updateContinueButton has already run with the inflated view, so the button starts
        // disabled while termsAccepted is false. The listener receives that same view because
        // getView() stays null until onCreateView returns.
        checkTerms.setOnCheckedChangeListener(TacCheckedChangeListener(this, view))

        //button continue
        val btnContinue = view.findViewById<Button>(R.id.btn_facilities_tac_continue)
        btnContinue.setOnClickListener(VillaTacConfirmClickListener(this))

        //TNC
        val client = ApiClient(activity)
        // The callback may run after the user has left this screen, so showRules is called only
        // while isAdded. Only the "success" result with a non-null body is handled, and other
        // results leave the rules area as it was inflated.
        client.get(SharedPrefManager.getInstance(requireContext()).accessToken, "/villas/get_villa_rules_condition", true, false) { result, response, error ->
            when (result) {
                "success" -> {
                    if (response != null) {
                        try {
                            val respJson = JSONObject(response)
                            val success = respJson.optBoolean("is_success")
                            val responseMsg = respJson.optString("response_message")
                            if (success) {
                                if (isAdded) {
                                    showRules(respJson, view)
                                }
                            } else {
                                showDismissableAlert(activity,"", responseMsg)
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            showDismissableAlert(activity,"", this.getString(R.string.general_api_error_message))
                        }
                    }
                }
            }
        }
        return view
    }

    /**
     * Takes the view as a parameter so it also works inside onCreateView, before getView() is set.
     * Example: termsAccepted false gives a disabled button, and true gives an enabled one.
     */
    fun updateContinueButton(view: View) {
        if (termsAccepted) {
            val btnContinue = view.findViewById<Button>(R.id.btn_facilities_tac_continue)
            btnContinue.isEnabled = true
        } else {
            val btnContinue = view.findViewById<Button>(R.id.btn_facilities_tac_continue)
            btnContinue.isEnabled = false
        }
    }

    /**
     * Empties facilitiesFiles, then copies the title and HTML description from data.tnc into the
     * two rules views. If data or tnc is absent, the views keep their layout text.
     */
    private fun showRules(respJson: JSONObject, view:  View) {
        facilitiesFiles.clear()

        respJson.optJSONObject("data")?.let { data: JSONObject ->
            //TnC
            data.optJSONObject("tnc")?.let {
                val title = it.optString("title")
                val description = it.optString("description")
                view.findViewById<TextView>(R.id.txt_villa_rules_title).text = title
                view.findViewById<TextView>(R.id.txt_villa_rules).setHtmlText(description)
            }
        }
    }

    /**
     * Does nothing when the body has no data object. Otherwise the transaction reference is passed
     * to VillaCPFragment, which replaces this fragment in fl_villa. addToBackStack lets Back
     * return here, and the four animations are, in order, enter, exit, pop enter and pop exit.
     */
    fun navigateToPayment(respJson: JSONObject) {
        val data = respJson.optJSONObject("data")
        data?.let { json_data ->
            val transactionReference = json_data.optString("transaction_reference")
            val fragment = VillaCPFragment()
            fragment.arguments = Bundle().apply {
                putString("TRANSACTION_REFERENCE_PARAM", transactionReference)
            }
            val fragmentTransaction =
                    requireActivity().supportFragmentManager.beginTransaction()
            fragmentTransaction.setCustomAnimations(
                    R.anim.slide_in_right,
                    R.anim.slide_out_left,
                    android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right
            )
            fragmentTransaction.replace(R.id.fl_villa, fragment)
            fragmentTransaction.addToBackStack(null)
            fragmentTransaction.commit()
        }
    }

    /**
     * Opens the PDF at fileUrl, downloading it first when no copy with the same file name is
     * found. On Android 10+ the copy lives in MediaStore under Documents, and on earlier versions
     * in the public Downloads folder. The download runs on an io thread and its callbacks run on
     * the main thread. Only completion and error matter, since onNext is empty. The outer catch
     * handles exceptions thrown while setting up, not download errors, which arrive in onError.
     */
    @SuppressLint("CheckResult")
    private fun downloadPdf(fileUrl: String) {
        // Keeps everything after the last "/". For example, "docs/rules.pdf" gives "rules.pdf".
        // With no "/", lastIndexOf is -1, so the whole string is kept.
        val fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1)

        try {
            // MediaStore is used since Android 10 (Q)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                //Scoped Storage Based

                val foundUri: Uri? = findPdfUri(fileName) // Function to find the file
                // Check if the file exists before downloading
                val fileExists = foundUri?.let { uri ->
                    try {
                        // The file counts as present only if it can actually be opened: a null
                        // stream or an IOException gives false, and use closes the stream at once.
                        requireActivity().contentResolver.openInputStream(uri)?.use { true } ?: false
                    } catch (e: IOException) {
                        e.printStackTrace()
                        false
                    }
                } ?: false

                if (fileExists) {
                    // If file exists, open it immediately
                    foundUri?.let { openPdfUri(it) }
                    return
                }

                // File doesn't exist, proceed with download
                val pdfPath = "${Environment.DIRECTORY_DOCUMENTS}${File.separator}HomeTeamNS"
                val resolver = requireActivity().contentResolver
                // RELATIVE_PATH places the entry in an app subfolder of Documents. This column
                // exists only from Android 10 onward, which is why it sits in the Q branch.
                val contentValues = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                    put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf")
                    put(MediaStore.MediaColumns.RELATIVE_PATH, pdfPath)
                }

                // insert creates the empty entry that the download writes into. On null the method
                // returns before any dialog is shown.
                val uri = resolver.insert(MediaStore.Files.getContentUri("external"), contentValues)
                if (uri == null) {
                    requireContext().showShortToast("Failed to download file.")
                    return
                }

                // Show Progress Dialog
                val progressDialog = createProgressDialog(requireActivity())
                progressDialog?.show()

                // throttleFirst passes at most one progress item per two seconds, and LATEST keeps
                // only the newest item when the main thread lags. Neither changes when completion
                // or an error arrives.
                downloadSubscription = fileDownloader
                        .downloadToUri(fileUrl, resolver, uri)
                        .throttleFirst(2, TimeUnit.SECONDS)
                        .toFlowable(BackpressureStrategy.LATEST)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            { },
                            { error ->
                                progressDialog?.dismiss()
                                // Deleting the partly written entry keeps the next call's
                                // existence check from finding and opening an incomplete file.
                                resolver.delete(uri, null, null)
                                error.printStackTrace()
                                requireContext().showShortToast("Download failed: ${error.message}")
                            },
                            {
                                progressDialog?.dismiss()
                                requireContext().showShortToast("$fileName downloaded successfully.")

                                // Open the downloaded file
                                openPdfUri(uri)
                            }
                        )

                // Dismiss after 15 seconds
                Handler(Looper.getMainLooper()).postDelayed({
                    // Runs 15000 ms after the download starts, whether or not it has finished, so
                    // a long download continues with no dialog shown.
                    progressDialog?.dismiss()
                }, 15000)

            } else {
                // Before Android 10 the file goes to the public Downloads folder. If that
                // directory is unavailable, the method returns without any message.
                val downloadsFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) ?: return
                val destinationFile = File("${downloadsFolder}${File.separator}$fileName")

                // Check if the file exists before downloading
                if (destinationFile.exists()) {
                    // On this path, existence alone counts as downloaded, and the file is shown
                    // through FileProvider rather than by its path.
                    openPdfFile(destinationFile)
                    return
                }

                // Show Progress Dialog
                val progressDialog = createProgressDialog(requireActivity())
                progressDialog?.show()

                downloadSubscription = fileDownloader
                        .download(fileUrl, destinationFile)
                        .throttleFirst(2, TimeUnit.SECONDS)
                        .toFlowable(BackpressureStrategy.LATEST)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            { },
                            { error ->
                                progressDialog?.dismiss()
                                // Removing the partial file matters because the exists() check
                                // above would otherwise open it on the next call.
                                destinationFile.delete()
                                error.printStackTrace()
                                requireContext().showShortToast("Download failed: ${error.message}")
                            },
                            {
                                progressDialog?.dismiss()
                                requireContext().showShortToast("$fileName downloaded successfully.")

                                // Open the downloaded file
                                openPdfFile(destinationFile)
                            }
                        )

                // Dismiss after 15 seconds
                Handler(Looper.getMainLooper()).postDelayed({
                    progressDialog?.dismiss()
                }, 15000)
            }

        } catch (e: Exception) {
            // Catches synchronous failures, such as the !! in findPdfUri or a failing resolver
            // call. context?. avoids a second exception when the fragment is already detached.
            e.printStackTrace()
            context?.showShortToast("Unable to open file.")
        }
    }

    /**
     * findViewById yields null when the layout has no such RecyclerView, and the ?. chain then
     * skips clearing the adapter. Disposing the download here stops its callbacks, which call
     * requireContext and would throw once the fragment is detached.
     */
    override fun onDestroyView() {
        // Clear RecyclerView adapter
        view?.findViewById<RecyclerView>(R.id.recycler_facilities_pdf)?.adapter = null

        // Dispose of Rx subscription
        downloadSubscription.dispose()
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Runs on every resume, including when Back returns from VillaCPFragment, so the screen view
     * is logged and the activity's bottom layout is hidden each time.
     */
    override fun onResume() {
        super.onResume()
        firebaseAnalytics.logScreenView("villa_booking_rules_review")
        (activity as VillaActivity).hideBottomLayout()
    }

    private fun findPdfUri(fileName: String): Uri? {
        val contentResolver = requireActivity().contentResolver

        val collection = MediaStore.Files.getContentUri("external")
        val projection = arrayOf(MediaStore.Files.FileColumns._ID)
        val selection = "${MediaStore.Files.FileColumns.DISPLAY_NAME} LIKE ?"
        val selectionArgs = arrayOf(fileName)

        val cursor = contentResolver.query(
            collection,
            projection,
            selection,
            selectionArgs,
            null
        )!!

        val fileUri: Uri

        cursor.moveToFirst()
        val fileIdColumn = cursor.getColumnIndex(projection[0])

        if (cursor.count > 0) {
            val fileId = cursor.getLong(fileIdColumn)
            cursor.close()
            fileUri = Uri.parse("$collection/$fileId")
        } else {
            cursor.close()
            // No match found: the collection path without an id
            fileUri = Uri.parse("$collection/")
        }

        return fileUri
    }

    /**
     * The authority must match a FileProvider declared for the app, or getUriForFile throws
     * IllegalArgumentException. FLAG_GRANT_READ_URI_PERMISSION lets the chosen viewer read the
     * content URI without holding a storage permission.
     */
    fun openPdfFile(file: File) {
        val pdfUri: Uri = FileProvider.getUriForFile(requireContext(), "com.galvovik.hometeamns.provider", file)
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(pdfUri, "application/pdf")
            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        }
        requireActivity().startActivity(intent)
    }

    /**
     * Used for MediaStore URIs, which are already content URIs, so no FileProvider step is needed.
     */
    fun openPdfUri(uri: Uri) {
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/pdf")
            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        }
        requireActivity().startActivity(intent)
    }

    companion object {

        const val defaultCode = 0

        /**
         * The bundle keys must stay identical to the ones onCreate reads. A mismatch leaves the
         * fields null or 0 without any error.
         */
        @JvmStatic
        fun newInstance(villaId: String, villaStartDate: String, villaEndDate: String, adultNo: Int, childNo: Int) =
                VillaTACFragment().apply {
                    arguments = Bundle().apply {
                        putString("VILLA_ID_PARAM", villaId)
                        putString("VILLA_START_DATE_PARAM", villaStartDate)
                        putString("VILLA_END_DATE_PARAM", villaEndDate)
                        putInt("VILLA_ADULT_NO_PARAM", adultNo)
                        putInt("VILLA_CHILD_NO_PARAM", childNo)
                    }
                }
    }
}
